/*
 * Persists account data fetched from the web API under DeveloperTools.CRASHLYTICS_DATA_ROOT and
 * rebuilds model objects from it. Features, orgs and the legacy user are plain JSON files named
 * tag + ".json", handled through FileStore. The OAuth user lives in a Hexifier store named by the
 * tag alone, with the serialized token embedded as an extra field. The update methods write the
 * raw JSON when asked and always return the parsed model, so the same code serves fresh responses
 * and cache reloads (shouldWriteCache false). clearUserCache removes the files for one auth type
 * plus the shared orgs file.
 */
package com.crashlytics.api;

import com.crashlytics.api.net.auth.OAuthClient;
import com.crashlytics.api.storage.FileStore;
import com.crashlytics.api.storage.Hexifier;
import com.crashlytics.api.storage.Storage;
import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.com.google.gson.Gson;
import com.crashlytics.reloc.com.google.gson.JsonElement;
import com.crashlytics.reloc.com.google.gson.JsonObject;
import com.crashlytics.reloc.com.google.gson.JsonParseException;
import com.crashlytics.reloc.com.google.gson.JsonParser;
import com.crashlytics.reloc.org.json.simple.JSONArray;
import com.crashlytics.reloc.org.json.simple.JSONAware;
import com.crashlytics.reloc.org.json.simple.JSONObject;
import com.crashlytics.reloc.org.json.simple.JSONValue;
import com.crashlytics.tools.android.DeveloperTools;
import com.crashlytics.tools.utils.Pair;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class RestfulWebApiCache {
  /**
   * Each tag names one cache file under the data root; every tag except USER_TAG_OAUTH gets the
   * .json extension.
   */
  private static final String FEATURES_TAG = "Features";

  private static final String ORGS_TAG = "Orgs";

  private static final String USER_TAG_OAUTH = "User-OAuth";

  private static final String USER_TAG = "User";

  /**
   * Key under which the OAuth token is stored, as a Gson JSON string, inside the cached user
   * object.
   */
  private static final String OAUTH_TOKEN_FIELD_TAG = "oauth-token";
  private static final String JSON_FILE_EXTENSION = ".json";

  public void clearUserCache(RestfulWebApi.AuthType currentAuth) {
    // The OAUTH and LEGACY branches each clear their own user files, and either type then goes on
    // to clear the orgs file.
    switch (currentAuth) {
      case OAUTH: {
        // Delete all of the data stored under USER_TAG_OAUTH, then the cached features.
        deleteFileInCache(USER_TAG_OAUTH, "");
        deleteFileInCache(FEATURES_TAG, JSON_FILE_EXTENSION);
        break;
      }
      case LEGACY:
        // Only the legacy user file is removed; cached features are left in place for this auth
        // type.
        deleteFileInCache(USER_TAG, JSON_FILE_EXTENSION);
    }
    deleteFileInCache(ORGS_TAG, JSON_FILE_EXTENSION);
  }

  public Features updateFeaturesCache(Optional<JSONObject> json, boolean shouldWriteCache) {
    // No response gives a default Features object without touching the cache.
    if (!json.isPresent()) return new Features();

    final String jsonString = json.get().toJSONString();
    if (shouldWriteCache) {
      writeJSONToFile(FEATURES_TAG, json.get());
    }
    // The object is turned back into text and read by Gson into Features.
    return new Features.Parser() {
      @Override
      public <T> Features parse(T json) {
        return new Gson().fromJson((String) json, Features.class);
      }
    }.parse(jsonString);

  }

  public List<Organization> updateOrgsCache(JSONArray json, boolean shouldWriteCache) {
    List<Organization> orgs = new LinkedList<Organization>();
    // A null array writes nothing and returns an empty list.
    if (null != json) {
      if (shouldWriteCache) {
        writeJSONToFile(ORGS_TAG, json);
      }
      for (Object untypedOrg : json) {
        // Every element must be a JSON object; anything else throws ClassCastException.
        JSONObject jsonOrg = (JSONObject) untypedOrg;
        orgs.add(new Organization(jsonOrg));
      }
    }
    return orgs;
  }

  public User updateUserCache(JSONObject json, boolean shouldWriteCache) {
    if (shouldWriteCache) {
      writeJSONToFile(USER_TAG, json);
    }
    String id = (String) json.get("id");
    String name = (String) json.get("name");
    String email = (String) json.get("email");
    String apiToken = (String) json.get("token");
    Object untypedIsSdk = json.get("sdk_account");
    // A missing sdk_account counts as false; a non-Boolean value throws ClassCastException.
    boolean isFabric = untypedIsSdk != null && ((Boolean) untypedIsSdk).booleanValue();
    User user = User.create(id, email, name, apiToken, isFabric);
    return user;
  }

  public User updateUserCache(JSONObject json, OAuthClient.Token token, boolean shouldWriteCache) {
    if (shouldWriteCache) {
      // The OAuth user is stored through Hexifier at a path without the .json extension, matching
      // loadFromEncodedCache.
      Storage<String> userOauthFs = new Hexifier(getCachePathTo(USER_TAG_OAUTH));
      // This mutates the caller's json, adding the token as a JSON string so loadCachedOauthUser
      // can read it back; a failed write is only logged.
      json.put(OAUTH_TOKEN_FIELD_TAG, new Gson().toJson(token));
      try {
        userOauthFs.put(json.toJSONString());
      } catch (IOException e) {
        DeveloperTools.logE("Crashlytics could not write the user", e);
      }
    }

    // Reconstruct the cached User
    String id = (String) json.get("id");
    String name = (String) json.get("name");
    Object untypedIsSdk = json.get("sdk_account");
    boolean isFabric = untypedIsSdk != null && (Boolean) untypedIsSdk;
    String email = null;
    // identities must be present, since a null here throws NullPointerException in the loop.
    JSONArray identities = (JSONArray) json.get("identities");
    for (Object identity_ : identities) {
      JSONObject identity = (JSONObject) identity_;
      // The first identity whose service is "email" (in any case) and that is marked primary
      // supplies the email; without one, email stays null.
      if (((String) identity.get("service")).equalsIgnoreCase("email")
          && ((Boolean) identity.get("primary"))) {
        email = (String) identity.get("token");
        break;
      }
    }
    return User.create(id, email, name, token, isFabric);
  }

  /**
   * Updates the cache of the last OAuth token retrieved and updates the user cache.
   * @param currentUser the current logged in user.
   * @param oauthToken the new OAuth token information.
   */
  public User refreshUserCache(User currentUser, OAuthClient.Token oauthToken) {
    Storage<String> userOauthFs = new Hexifier(getCachePathTo(USER_TAG_OAUTH));
    // Reads the previous hex-stored record so its user fields are kept and only the token changes.
    final Optional<String> prevUserContentOption = userOauthFs.get();
    if (!prevUserContentOption.isPresent()) {
      // No cached OAuth user to refresh
      return currentUser;
    }
    try {
      // Unlike updateUserCache(), we know the cache exists, so re-use the previous user field
      JsonElement prevUserContent = new JsonParser().parse(prevUserContentOption.get());
      ((JsonObject) prevUserContent).addProperty(OAUTH_TOKEN_FIELD_TAG, new Gson().toJson(oauthToken));
      userOauthFs.put(prevUserContent.toString());
    } catch (IOException e) {
      DeveloperTools.logW("Crashlytics couldn't persist the user cache", e);
    } catch (JsonParseException e) {
      DeveloperTools.logW("Crashlytics couldn't read the latest cache", e);
    }

    // Built from currentUser whether or not the cache write succeeded, so the returned user
    // carries the new token even when failures were only logged.
    return User.create(
        currentUser.getId(), currentUser.getEmail(), currentUser.getName(),
        oauthToken, currentUser.isFabricAccount());
  }

  public Optional<Pair<OAuthClient.Token, User>> loadCachedOauthUser() {
    Optional<JSONObject> json = loadFromEncodedCache(USER_TAG_OAUTH);
    if (json.isPresent()) {
      Gson gson = new Gson();
      // The token field holds a JSON string, so toString yields that text for Gson; a record
      // without the field throws NullPointerException.
      OAuthClient.Token oauthToken = gson.fromJson(json.get().get(
          OAUTH_TOKEN_FIELD_TAG).toString(), OAuthClient.Token.class);
      // Rebuilds the user with shouldWriteCache false so that loading does not rewrite the store.
      return Optional.of(new Pair<OAuthClient.Token, User>(oauthToken, updateUserCache(json.get(), oauthToken, false)));
    }
    return Optional.absent();
  }

  public JSONAware loadCachedFeatures() {
    return loadFromCache(FEATURES_TAG);
  }

  public JSONAware loadCachedLegacyUser() {
    return loadFromCache(USER_TAG);
  }

  public JSONAware loadCachedOrgs() {
    return loadFromCache(ORGS_TAG);
  }

  public void deleteCachedLegacyUser() {
    deleteFileInCache(USER_TAG, JSON_FILE_EXTENSION);
  }

  private String getCachePathTo(String file) {
    // Paths are joined with '/', e.g. <root>/Orgs.json.
    return DeveloperTools.CRASHLYTICS_DATA_ROOT.getPath() + "/" + file;
  }

  private void writeJSONToFile(String tag, JSONObject json) {
    String jsonString = json.toJSONString();
    writeJSONToFile(tag, jsonString);
  }

  private void writeJSONToFile(String tag, JSONArray json) {
    String jsonString = json.toJSONString();
    writeJSONToFile(tag, jsonString);
  }

  private void writeJSONToFile(String tag, String jsonString) {
    // Write failures are logged, not thrown, so callers carry on with the data they already
    // parsed.
    FileStore fs = new FileStore(getCachePathTo(tag + JSON_FILE_EXTENSION));
    try {
      fs.put(jsonString);
    } catch (IOException e) {
      DeveloperTools.logE("Could not write " + fs.filename(), e);
    }
  }

  private JSONAware loadFromCache(String tag) {
    FileStore fs = new FileStore(getCachePathTo(tag + JSON_FILE_EXTENSION));

    Optional<String> contents = fs.get();
    if (contents.isPresent()) {
      // Returns whatever JSONValue parses, cast to JSONAware; a missing file gives null.
      return (JSONAware) JSONValue.parse(contents.get());
    } else {
      return null;
    }
  }

  private boolean deleteFileInCache(String tag, String fileExtension) {
    FileStore fs = new FileStore(getCachePathTo(tag + fileExtension));
    // Returns FileStore's purge result, which the callers in this class ignore.
    return fs.purge();
  }

  private Optional<JSONObject> loadFromEncodedCache(String tag) {
    Hexifier store = new Hexifier(getCachePathTo(tag));

    Optional<String> contents = store.get();
    if (contents.isPresent()) {
      // The decoded text must be a JSON object; otherwise the cast throws.
      return Optional.of((JSONObject) JSONValue.parse(contents.get()));
    } else {
      return Optional.absent();
    }
  }
}
