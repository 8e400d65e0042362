/*
 * Names shared by the helper, the provider and their callers: the orgusers table and its columns,
 * the provider authority, and the URIs and MIME type built from them.
 */
package com.zoho.survey.database;

import android.content.ContentResolver;
import android.net.Uri;

public class DBContract {

    /**
     * DBHelper's CREATE TABLE spells these column names as literals, so a rename here must be made
     * there too.
     */
    public static final class Table {
        //Table Names
        public static final String ORGUSERS_TABLE = "orgusers";

        //Table Fields
        public static final String ORGUSER_ZUID = "zuid";
        public static final String ORGUSER_DISPLAYNAME = "display_name";
        public static final String ORGUSER_EMAILID = "email";
        public static final String SCOPE_ID = "scopeid";
    }

    /**
     * ZSurveyProvider's UriMatcher registers this authority, so URIs with any other authority
     * match nothing there.
     */
    public static final String AUTHORITY = "com.zoho.pulse.OrgProvider";
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    //CONTENT_TYPE
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.zpulse.data";

    //CONTENT_URI
    public static final Uri ORGUSERS_URI = Uri.parse("content://" + AUTHORITY + "/" + Table.ORGUSERS_TABLE);
}
