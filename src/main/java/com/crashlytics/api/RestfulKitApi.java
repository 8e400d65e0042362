/*
 * Fetches kit information from a REST service by building URLs under _baseUrl plus
 * /api/v3/sdk/kits/android and asking WebApi for the JSON body. Each lookup maps a present
 * response into a model object (KitFeaturesDetail, KitDetail[], KitDetail or KitRelease). An
 * absent response stays absent. An AuthenticationException is logged and rethrown as
 * IllegalStateException, while IOException passes through. downloadKitReleaseNotes chains
 * getKitRelease with WebApi.downloadFile to save a release's notes to a local file.
 */
package com.crashlytics.api;

import com.crashlytics.reloc.com.google.common.base.Function;
import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.com.google.gson.GsonBuilder;
import com.crashlytics.reloc.org.json.simple.JSONArray;
import com.crashlytics.reloc.org.json.simple.JSONObject;
import com.crashlytics.tools.android.DeveloperTools;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

public class RestfulKitApi implements KitApi, KitFeatureApi {
  /**
   * Path appended to _baseUrl for the kit list; the other requests extend it with further
   * segments.
   */
  static final String V3_SDK_KITS_URL = "/api/v3/sdk/kits/android";
  /**
   * The two %s slots take the encoded kit identifier and version, giving a path like
   * /api/v3/sdk/kits/android/<id>/<ver>/features.
   */
  static final String V3_SDK_KIT_FEATURES_URL_TEMPLATE = V3_SDK_KITS_URL + "/%s/%s/features";

  private final WebApi _webApi;
  private final String _baseUrl;

  public RestfulKitApi(WebApi webApi, String baseUrl) {
    _webApi = webApi;
    _baseUrl = baseUrl;
  }

  @Override
  public Optional<KitFeaturesDetail> getAvailableFeaturesForKit(final String kitIdentifier, final String kitVersionNumber) throws IOException {
    try {
      // Both values are form-encoded as UTF-8 so spaces and reserved characters survive in a path
      // segment; for example "1.0 beta" becomes "1.0+beta".
      String encodedIdentifier = URLEncoder.encode(kitIdentifier, "UTF-8");
      String encodedVersionNumber = URLEncoder.encode(kitVersionNumber, "UTF-8");
      String requestUrl = _baseUrl + String.format(V3_SDK_KIT_FEATURES_URL_TEMPLATE, encodedIdentifier, encodedVersionNumber);
      // transform runs the parser only on a present response, so an absent body yields absent
      // without any parsing.
      return _webApi.get(requestUrl).transform(new Function<JSONObject, KitFeaturesDetail>() {
        @Override
        public KitFeaturesDetail apply(JSONObject jsonObject) {
          return KitFeaturesDetail.fromJson(jsonObject.toJSONString());
        }
      });
    } catch (AuthenticationException e) {
      // The service is called without authentication, so this exception is treated as a broken
      // invariant: it is logged and rethrown unchecked rather than passed to callers.
      DeveloperTools.logE("Kit Service is unauthenticated, so this error should never occur", e);
      throw new IllegalStateException("Kit Service is unauthenticated but it throws AuthenticationException", e);
    }
  }

  @Override
  public Optional<KitDetail[]> getAvailableKits() throws IOException {
    try {
      final Optional<JSONArray> responseJson = _webApi.get(_baseUrl + V3_SDK_KITS_URL);
      return responseJson.transform(new Function<JSONArray, KitDetail[]>() {
        @Override
        public KitDetail[] apply(JSONArray jsonArray) {
          // Gson has EpochDateAdapter registered for Date so date fields decode, and the whole
          // array is read as KitDetail[]; it reads the present value of responseJson, which is the
          // same array that was passed in.
          KitDetail[] result = new GsonBuilder()
              .registerTypeAdapter(Date.class, new EpochDateAdapter())
              .create()
              .fromJson(responseJson.get().toJSONString(), KitDetail[].class);
          return result;
        }
      });
    } catch (AuthenticationException e) {
      DeveloperTools.logE("Kit Service is unauthenticated, so this error should never occur", e);
      throw new IllegalStateException("Kit Service is unauthenticated but it throws AuthenticationException", e);
    }
  }

  @Override
  public Optional<KitDetail> getKitDetail(final String kitIdentifier) throws IOException {
    try {
      // The kit identifier is appended as given, unlike the encoded segments of the features
      // request.
      final Optional<JSONObject> responseJson = _webApi.get(_baseUrl + V3_SDK_KITS_URL + "/" + kitIdentifier);
      return responseJson.transform(new Function<JSONObject, KitDetail>() {
        @Override
        public KitDetail apply(JSONObject jsonObject) {
          return KitDetail.fromJson(responseJson.get().toJSONString());
        }
      });
    } catch (AuthenticationException e) {
      DeveloperTools.logE("Kit Service is unauthenticated, so this error should never occur", e);
      throw new IllegalStateException("Kit Service is unauthenticated but it throws AuthenticationException", e);
    }
  }

  @Override
  public Optional<KitRelease> getKitRelease(final String kitIdentifier, final String androidVersion) throws IOException {
    try {
      // The path is .../<kitIdentifier>/<androidVersion>, and both values are appended as given.
      final Optional<JSONObject> responseJson = _webApi.get(_baseUrl + V3_SDK_KITS_URL + "/" + kitIdentifier + "/" + androidVersion);
      return responseJson.transform(new Function<JSONObject, KitRelease>() {
        @Override
        public KitRelease apply(JSONObject jsonObject) {
          return KitRelease.fromJson(responseJson.get().toJSONString());
        }
      });
    } catch (AuthenticationException e) {
      DeveloperTools.logE("Kit Service is unauthenticated, so this error should never occur", e);
      throw new IllegalStateException("Kit Service is unauthenticated but it throws AuthenticationException", e);
    }
  }

  @Override
  public boolean downloadKitReleaseNotes(String kitIdentifier, String andoirdVersion, File dest) throws IOException {
    // Stays false when there is no release or no notes URL, so callers get false without any
    // download attempt.
    boolean downloaded = false;
    // An IOException from this lookup propagates before dest is touched.
    Optional<KitRelease> kitRelease = getKitRelease(kitIdentifier, andoirdVersion);
    if (kitRelease.isPresent() && kitRelease.get().releaseNotesUrl != null) {
      URL url = kitRelease.get().releaseNotesUrl;
      DeveloperTools.logD("Downloading kit release notes from " + url.toString() + " to " + dest.getAbsolutePath());
      // The result reports whether WebApi wrote the file to dest.
      downloaded = _webApi.downloadFile(url, dest);
    } else {
      DeveloperTools.logD("No kit release notes available to download for " + kitIdentifier);
    }
    return downloaded;
  }
}
