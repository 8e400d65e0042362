/*
 * Holds process-wide request key names and a session id, and derives from that id the keys used
 * for offline encryption material. The id is a random UUID when the class loads. setPortalId
 * replaces it and then calls EncryptionHelper.Companion.reset. The nested Companion forwards to
 * the static accessors, and its key builders read the id on each call rather than caching it.
 */
package app.analytics;

import java.util.UUID;

public abstract class SecurityTokens {
    /**
     * This field is mutable and shared, so any call to setSessionId changes the value that every
     * derived key uses from then on.
     */
    public static String sessionId = UUID.randomUUID().toString();
    public static String queryStringKey = "queryString";
    public static String requestBodyKey = "requestBody";
    public static final String encryptionIdKey = "waf-encryption-id";
    public static final SecurityTokens.Companion Companion = new SecurityTokens.Companion();

    public static final String getSessionId() {
        return sessionId;
    }



    public static final String getQueryStringKey() {
        return queryStringKey;
    }



    public static final String getRequestBodyKey() {
        return requestBodyKey;
    }



    public static final String getEncryptionIdHeader() {
        return encryptionIdKey;
    }


    public static final void setSessionId(String value) {
        SecurityTokens.sessionId = value;
    }




    public static final String getQueryParamName() {
        return Companion.getQueryStringParam();
    }

    public static final String getBodyParamName() {
        return Companion.getRequestBodyParam();
    }

    public static final void setPortalId(String id) {
        Companion.setPortalIdValue(id);
    }

    public static final class Companion {
        public Companion() {
        }

        public final String getSessionIdValue() {
            return SecurityTokens.getSessionId();
        }



        public final String getQueryStringParam() {
            return SecurityTokens.getQueryStringKey();
        }


        public final String getRequestBodyParam() {
            return SecurityTokens.getRequestBodyKey();
        }


        public final String getEncryptionIdParam() {
            return SecurityTokens.getEncryptionIdHeader();
        }


        public final String getEncryptionIdKey() {
            // Unlike the keys built below, this one has no trailing dot: with an id of abc, it is
            // the fixed prefix followed by encryptionid.abc.
            return "com.zoho.survey.offline.encryptionid." + getSessionIdValue();
        }


        public final String getOfflinePrefix() {
            // With a session id of abc, this is the fixed prefix, then abc, then a dot. The three
            // tag keys below append keystoretag, clientpublickeytag or serverPublickeyTag to it.
            return "com.zoho.survey.offline." + getSessionIdValue() + ".";
        }


        public final String getKeystoreTagKey() {
            return this.getOfflinePrefix() + "keystoretag";
        }


        public final String getClientPublicKeyTagKey() {
            return this.getOfflinePrefix() + "clientpublickeytag";
        }

        public final String getServerPublicKeyTagKey() {
            return this.getOfflinePrefix() + "serverPublickeyTag";
        }


        public final void setSessionIdValue(String value) {
            SecurityTokens.setSessionId(value);
        }


        public final void setPortalIdValue(String newPortalId) {
            // The new id is stored before reset runs, so any key builder called from then on
            // already sees it.
            this.setSessionIdValue(newPortalId);
            EncryptionHelper.Companion.reset();
        }
    }
}
