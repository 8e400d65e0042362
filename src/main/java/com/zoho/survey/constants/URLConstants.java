/*
 * Holds two string names, one for shared and one for scheduled reports.
 */
package com.zoho.survey.constants;

public interface URLConstants {

    String URL_SHARED_REPORTS    = "sharedreports";
    String URL_SCHEDULED_REPORTS = "scheduledreports";
}
