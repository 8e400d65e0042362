/*
 * Immutable options handed to the credentials client: whether to force the save dialog and an
 * optional log session id, both copied from an AuthOptionsBuilder. toBundle writes them under
 * fixed keys with consumer_package set to null. Equality and hashing compare only the save-dialog
 * flag and the session id.
 */
package app.auth;

import app.common.ObjectUtils;

import android.os.Bundle;

import com.google.android.gms.common.api.Api;

public final class AuthOptions implements Api.ApiOptions {
   public static final AuthOptions DEFAULT_OPTIONS;
   public final String consumerPackage = null;
   public final boolean forceSaveDialog;
   public final String logSessionId;

   static {
      AuthOptionsBuilder builder = new AuthOptionsBuilder();
      // Built from a fresh builder, so the defaults are a false flag and a null session id.
      DEFAULT_OPTIONS = new AuthOptions(builder);
   }

   public AuthOptions(AuthOptionsBuilder builder) {
      // The builder holds a Boolean; a null there would throw when unboxed into this primitive
      // field.
      this.forceSaveDialog = builder.forceSaveDialog;
      this.logSessionId = builder.logSessionId;
   }

   public static String getConsumerPackage(AuthOptions options) {
      String consumerPackage = options.consumerPackage;
      return null;
   }

   public static String getLogSessionId(AuthOptions options) {
      return options.logSessionId;
   }

   public static boolean isForceSaveDialog(AuthOptions options) {
      return options.forceSaveDialog;
   }

   public final Bundle toBundle() {
      Bundle bundle = new Bundle();
      bundle.putString("consumer_package", null);
      bundle.putBoolean("force_save_dialog", this.forceSaveDialog);
      bundle.putString("log_session_id", this.logSessionId);
      return bundle;
   }

   @Override
   public final boolean equals(Object other) {
      if (other == this) {
         return true;
      } else if (!(other instanceof AuthOptions)) {
         return false;
      } else {
         AuthOptions options = (AuthOptions) other;
         String otherConsumerPackage = options.consumerPackage;
         return ObjectUtils.equal(null, null) && this.forceSaveDialog == options.forceSaveDialog && ObjectUtils.equal(this.logSessionId, options.logSessionId);
      }
   }

   @Override
   public final int hashCode() {
      return ObjectUtils.hash(null, this.forceSaveDialog, this.logSessionId);
   }
}
