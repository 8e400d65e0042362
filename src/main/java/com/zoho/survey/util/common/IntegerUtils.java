/*
 * Checks num against an inclusive range; isInRange(5, 1, 5) is true.
 */
package com.zoho.survey.util.common;

public class IntegerUtils {

    public static boolean isInRange(int num, int min, int max) {
        if(num >= min && num <= max) {
            return true;
        }
        return false;
    }
}
