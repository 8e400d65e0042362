package com.zoho.survey.constants;

/**
 * <p>
 *     Permission constants helps to define various values that can be used in classes.
 * </p>
 *
 *
 */

public interface PermissionConstants {

    /**
     * Request codes must stay distinct so that a result can be matched to the request that asked
     * for it.
     */
    int DOWNLOAD_FILE_REQUEST = 0;

    int ACCESS_FILE_REQUEST = 1;
}
