/*
 * Client factory for the Google sign-in Api. It casts the options to GoogleSignInOptions and
 * passes them, with the context, looper, settings and callbacks, straight into a new SignInClient;
 * any other options type fails the cast.
 */
package app.auth;

import app.auth.api.SignInClient;
import app.common.ClientSettings;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class SignInClientBuilder extends Api.AbstractClientBuilder {
   @Override
   public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
      GoogleSignInOptions signInOptions = (GoogleSignInOptions) options;
      return new SignInClient(context, looper, settings, signInOptions, callbacks, listener);
   }
}
