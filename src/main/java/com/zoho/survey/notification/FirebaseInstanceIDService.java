/*
 * Declares a class that has no members or behaviour.
 */
package com.zoho.survey.notification;

public class FirebaseInstanceIDService {
}
