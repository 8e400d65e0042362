/*
 * Mutable builder for AuthOptions that starts either from defaults or from a copy of an existing
 * instance's flag and session id; setLogSessionId returns the builder for chaining.
 */
package app.auth;

public final class AuthOptionsBuilder {
   public Boolean forceSaveDialog = Boolean.FALSE;
   public String logSessionId;

   public AuthOptionsBuilder() {
   }

   public AuthOptionsBuilder(AuthOptions options) {
      AuthOptions.getConsumerPackage(options);
      this.forceSaveDialog = AuthOptions.isForceSaveDialog(options);
      this.logSessionId = AuthOptions.getLogSessionId(options);
   }

   public final AuthOptionsBuilder setLogSessionId(String logSessionId) {
      this.logSessionId = logSessionId;
      return this;
   }
}
