/*
 * Client factory for the proxy Api. It runs Preconditions.checkNotNull on the options and then
 * builds a ProxyClient, passing null in the options slot instead of the checked value.
 */
package app.auth;

import app.auth.proxy.ProxyClient;
import app.callbacks.ConnectionCallbacks;
import app.callbacks.ConnectionFailedListener;
import app.check.Preconditions;
import app.common.ClientSettings;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;

public final class ProxyClientBuilder extends Api.AbstractClientBuilder {
   @Override
   public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, ConnectionCallbacks callbacks, ConnectionFailedListener listener) {
      Preconditions.checkNotNull(options);
      return new ProxyClient(context, looper, settings, null, callbacks, listener);
   }
}
