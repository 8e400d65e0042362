/*
 * Holds header names, header values and form-data pieces for building HTTP requests, plus action
 * keys and an auth token prefix.
 */
package com.zoho.survey.constants;

/**
 * <p>
 *     Auth constants helps to define various values that can be used in classes.
 * </p>
 *
 *
 */

public interface AuthConstants {

    String COOKIE_HEADER_KEY = "Cookie";

    String AUTH_HEADER_KEY = "Authorization";

    String USER_AGENT_HEADER_KEY = "User-agent";

    String X_ACCEPT_CONTENT_HEADER_KEY = "x-accept-content";

    String X_ACCEPT_CONTENT_MINI_VAL = "mini";

    String CONTENT_TYPE = "Content-Type";

    String CONTENT_DISPOSITION = "Content-Disposition";

    String MULTIPART_FORM = "multipart/form-data";

    String IMAGE_PNG = "image/png";

    /**
     * Prefix + name + FORM_DATA_FILE_SUFFIX forms a Content-Disposition value; for the name pic it
     * gives form-data; name="image_file"; filename="pic.png".
     */
    String FORM_DATA_FILE_PREFIX = "form-data; name=\"image_file\"; filename=\"";

    String FORM_DATA_FILE_SUFFIX = ".png\"";

    String WAF_ENCRYPTION_ID = "waf-encryption-id";


    String WAF_ENCRYPTION_KEY = "waf-encryption-key";

    String ACTION = "action";

    String ACTION_LOG_OUT = "logOut";

    String ACTION_LOGIN = "login";

    String ACTION_SIGN_UP = "signUp";

    /**
     * The trailing space lets a token be appended directly, so OAUTH_HEADER + "abc" gives a header
     * value with exactly one space before abc.
     */
    String OAUTH_HEADER = "Zoho-oauthtoken ";

}
