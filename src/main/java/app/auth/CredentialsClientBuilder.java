/*
 * Client factory that creates a CredentialsClient, casting the generic options to AuthOptions.
 * Options of any other type fail with ClassCastException, while null passes the cast unchanged.
 */
package app.auth;

import app.auth.credentials.CredentialsClient;
import app.common.ClientSettings;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class CredentialsClientBuilder extends Api.AbstractClientBuilder {
   @Override
   public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
      AuthOptions authOptions = (AuthOptions) options;
      return new CredentialsClient(context, looper, settings, authOptions, callbacks, listener);
   }
}
