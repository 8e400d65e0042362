/*
 * Creates, once, the proxy client key, its builder, the named Api descriptor and the proxy API
 * implementation that AuthApi republishes.
 */
package app.auth;

import app.auth.proxy.ProxyApiImpl;
import app.auth.proxyapi.ProxyApi;

import com.google.android.gms.common.api.Api;

public abstract class ProxyAuth {
   public static final Api API;
   public static final Api.AbstractClientBuilder FACTORY;
   public static final Api.ClientKey KEY;
   public static final ProxyApi PROXY_API;

   static {
      KEY = new Api.ClientKey();
      FACTORY = new ProxyClientBuilder();
      API = new Api("Auth.PROXY_API", FACTORY, KEY);
      PROXY_API = new ProxyApiImpl();
   }
}
