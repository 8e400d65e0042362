/*
 * Static registry that creates client keys and client builders and pairs them into named Api
 * descriptors for the proxy and Google sign-in services. It also exposes ready-made proxy and
 * sign-in API objects. Everything is built once in the static initializer, and the proxy entries
 * are read from ProxyAuth, so that class is initialized first.
 */
package app.auth;

import app.auth.api.AuthDefaultApi;
import app.auth.proxyapi.ProxyApi;
import app.auth.signinapi.SignInApi;

import com.google.android.gms.common.api.Api;

public abstract class AuthApi {
   public static final Api.ClientKey credentialsKey;
   public static final Api.ClientKey signInKey;
   public static final Api.AbstractClientBuilder credentialsFactory;
   public static final Api.AbstractClientBuilder signInFactory;
   public static final Api PROXY_AUTH_API;
   public static final Api GOOGLE_SIGN_IN_API;
   public static final ProxyApi PROXY_API;
   public static final SignInApi API;

   static {
      credentialsKey = new Api.ClientKey();
      signInKey = new Api.ClientKey();
      credentialsFactory = new CredentialsClientBuilder();
      signInFactory = new SignInClientBuilder();
      PROXY_AUTH_API = ProxyAuth.API;
      // The credentials API is built but not kept in a field.
      new Api("Auth.CREDENTIALS_API", credentialsFactory, credentialsKey);
      GOOGLE_SIGN_IN_API = new Api("Auth.GOOGLE_SIGN_IN_API", signInFactory, signInKey);
      PROXY_API = ProxyAuth.PROXY_API;
      API = new AuthDefaultApi();
   }
}
