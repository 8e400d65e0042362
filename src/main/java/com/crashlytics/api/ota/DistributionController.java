/*
 * Publishes an app release to testers in up to three phases, each through WebApi: optional release
 * notes, then batched access grants for emails, tester IDs and group IDs, then an optional APK
 * upload. A Builder checks the required values and collects the optional ones before the
 * controller copies them into final fields. Each phase runs only if the previous one succeeded,
 * and uploadDistribution returns the last success flag. Progress goes to an optional
 * ProgressIndicator. The pre-upload steps share the non-upload part of its range, while the upload
 * listener maps bytes sent into the upload portion.
 */
package com.crashlytics.api.ota;

import com.crashlytics.api.AppRelease;
import com.crashlytics.api.AuthenticationException;
import com.crashlytics.api.DistributionData;
import com.crashlytics.api.WebApi;
import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.com.google.common.base.Preconditions;
import com.crashlytics.reloc.com.google.common.base.Verify;
import com.crashlytics.tools.android.DeveloperTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DistributionController {
  
  /**
   * Callbacks for showing progress; getMaxProgressValue is the full range and
   * getUploadPortionProgressValue the slice reserved for the file upload.
   */
  public interface ProgressIndicator {
    
    void setProgressMessage(String message);
    
    void incrementProgressValue(int delta);

    int getMaxProgressValue();

    int getUploadPortionProgressValue();

    void setProgressValue(int progress);
  }

  public static class Builder {

    // Required
    final WebApi webApi;
    final String apiKey;
    final String apiSecret;
    final AppRelease appRelease;
    /**
     * Largest number of combined emails, tester ids and group ids sent in one access update.
     */
    int maxUpdateAccessEntries;
    
    // Optional
    List<String> testerIds = Collections.emptyList();
    /**
     * The optional lists default to empty so that batching and step counting never see null.
     */
    List<String> groupIds = Collections.emptyList();
    List<String> emails = Collections.emptyList();
    File distributionFile;
    /**
     * Testers are notified on upload unless this is turned off.
     */
    boolean sendNotifications = true;
    ReleaseNotes releaseNotes;
    ProgressIndicator progressIndicator;
    
    /**
     * checkNotNull throws NullPointerException for a null required value, and Verify throws
     * VerifyException when maxUpdateAccessEntries is zero or negative, since step counting divides
     * by it and batching slices by it.
     */
    public Builder(WebApi webApi, String apiKey, String apiSecret, AppRelease appRelease, int maxUpdateAccessEntries) {
      this.webApi = Preconditions.checkNotNull(webApi);
      this.apiKey = Preconditions.checkNotNull(apiKey);
      this.apiSecret = Preconditions.checkNotNull(apiSecret);
      this.appRelease = Preconditions.checkNotNull(appRelease);
      this.maxUpdateAccessEntries = maxUpdateAccessEntries;
      Verify.verify(maxUpdateAccessEntries > 0, "maxUpdateAccessEntries must be > 0");
    }
    
    public Builder setTesterIds(List<String> testerIds) {
      // Null is ignored, leaving the current list (empty by default).
      if (null != testerIds) {
        this.testerIds = testerIds;
      }
      return this;
    }
    
    public Builder setGroupIds(List<String> groupIds) {
      if (null != groupIds) {
        this.groupIds = groupIds;
      }
      return this;
    }
    
    public Builder setEmails(List<String> emails) {
      if (null != emails) {
        this.emails = emails;
      }
      return this;
    }
    
    public Builder setDistributionFile(File distributionFile) {
      this.distributionFile = distributionFile;
      return this;
    }
    
    public Builder setReleaseNotes(ReleaseNotes notes) {
      this.releaseNotes = notes;
      return this;
    }

    public Builder setProgressIndicator(ProgressIndicator progressIndicator) {
      this.progressIndicator = progressIndicator;
      return this;
    }

    public Builder setSendNotifications(boolean sendNotifications) {
      this.sendNotifications = sendNotifications;
      return this;
    }
    
    public DistributionController build() {
      return new DistributionController(this);
    }
  }

  public static final int MAX_UPDATE_ACCESS_ENTRIES = 100;

  private final WebApi _webApi;
  private final String _apiKey;
  private final String _apiSecret;
  private final AppRelease _appRelease;
  private final String _appPackageName;
  private final List<String> _testerIds;
  private final List<String> _groupIds;
  private final List<String> _emails;
  private final int _maxUpdateAccessEntries;
  private final boolean _sendNotifications;
  private final Optional<File> _distributionFileOption;
  private final Optional<ReleaseNotes> _releaseNotesOption;
  private final Optional<ProgressIndicator> _progressIndicatorOption;

  private final WebApi.UploadProgressListener _uploadProgressListener = new WebApi.UploadProgressListener() {
    @Override
    public void bytesWritten(long totalBytes, long bytesWritten) {
      // Maps bytes sent onto the upload slice, rounding up, on top of the pre-upload part: with
      // max 100 and upload portion 40, 50 of 200 bytes gives ceil(0.25 * 40) = 10, plus 60, so 70.
      final int portionProgress = (int) Math.ceil((((double) bytesWritten) / totalBytes) * getUploadPortionProgressValue());
      final int updateAccessProgress = getMaxProgressValue() - getUploadPortionProgressValue();
      setProgressValue(portionProgress + updateAccessProgress);
    }
  };

  private DistributionController(Builder builder) {
    _webApi = builder.webApi;
    _apiKey = builder.apiKey;
    _apiSecret = builder.apiSecret;
    _appRelease = builder.appRelease;
    _appPackageName = _appRelease.packageName;
    // Copies the lists so that later changes to the caller's lists do not alter batching.
    _testerIds = new ArrayList<String>(builder.testerIds);
    _groupIds = new ArrayList<String>(builder.groupIds);
    _emails = new ArrayList<String>(builder.emails);
    _maxUpdateAccessEntries = builder.maxUpdateAccessEntries;
    _sendNotifications = builder.sendNotifications;
    // Nullable optional values become Optional so that later code checks presence instead of null.
    _distributionFileOption = Optional.fromNullable(builder.distributionFile);
    _releaseNotesOption = Optional.fromNullable(builder.releaseNotes);
    _progressIndicatorOption = Optional.fromNullable(builder.progressIndicator);
  }
  
  public boolean uploadDistribution() throws IOException, AuthenticationException {
    // The pre-upload phases get the whole range when there is no file, otherwise what remains
    // after the upload slice.
    final int updateAccessProgressValue = _distributionFileOption.isPresent() ?
        getMaxProgressValue() - getUploadPortionProgressValue() :
        getMaxProgressValue();
    // Example: max 100, upload portion 40, file present, 250 recipients with a limit of 100, and
    // notes gives ceil(60 / (3 + 1)) = 15 per step; when there are zero steps this value is never
    // applied, because no notes and no recipients means no step runs.
    final int progressIncrement = (int) Math.ceil(
        (double) updateAccessProgressValue / calculatePreUploadSteps());
    boolean success = true;

    if (_releaseNotesOption.isPresent()) {
      setProgressMessage("Updating release notes");
      // Without a logged-in user, the build-server call authenticates with apiKey and apiSecret;
      // otherwise the user-session call is used without the secret.
      if (_webApi.getCurrentUser() == null) {
        success = _webApi.setBuildServerReleaseNotes(
          _apiKey, _apiSecret, _appPackageName, _appRelease.instanceIdentifier,
          _appRelease.displayVersion, _appRelease.buildVersion, _releaseNotesOption.get());
      } else {
        success = _webApi.setReleaseNotes(
          _apiKey, _appPackageName, _appRelease.instanceIdentifier,
          _appRelease.displayVersion, _appRelease.buildVersion, _releaseNotesOption.get());
      }
      // Counts the notes step even if the call returned false.
      incrementProgressValue(progressIncrement);
    }
    
    if (success) {
      // Skipped when the notes update failed, and the upload below is skipped with it.
      success = updateAccessInBatches(progressIncrement);
    }
      
    if (success && _distributionFileOption.isPresent()) {
      setProgressMessage("Uploading APK");
      if (_appRelease == null) {
        throw new IllegalArgumentException("File is not an APK file with the Crashlytics SDK properly onboarded.");
      }
      DeveloperTools.logD("Uploading " + _distributionFileOption.get().getAbsolutePath() + " with metadata: " + _appRelease);
      DeveloperTools.logD("Instance identifier is: " + _appRelease.instanceIdentifier);
      // The timestamp is in whole seconds since the epoch.
      DistributionData uploadData = new DistributionData(_distributionFileOption.get(), System.currentTimeMillis() / 1000);
      // The listener drives progress through the upload slice during the transfer.
      success = _webApi.createDistribution(
          _apiKey, _apiSecret, _appRelease, uploadData, _sendNotifications, _uploadProgressListener);
      DeveloperTools.logD("Distribution upload success: " + success);
    }

    DeveloperTools.logD("Distribution success: " + success);
    return success;
  }

  private boolean updateAccessInBatches(int progressIncrement) throws IOException, AuthenticationException {
    // These start as the copied lists and are replaced each round by subList views of what
    // remains.
    List<String> remainingEmails = _emails;
    List<String> remainingTesterIds = _testerIds;
    List<String> remainingGroupIds = _groupIds;

    boolean success = true;
    // Stops at the first failed batch or once all three lists are used up.
    while (success && (!remainingEmails.isEmpty() || !remainingTesterIds.isEmpty() || !remainingGroupIds.isEmpty())) {
      List<String> newEmails;
      List<String> newTesterIds;
      List<String> newGroupIds;
      // Each batch fills its quota with emails first, then tester ids, then group ids: with a
      // limit of 100, 150 emails and 30 testers give a first batch of 100 emails and a second of
      // 50 emails plus 30 testers.
      int remainingAccessEntries = _maxUpdateAccessEntries;

      newEmails = remainingEmails.subList(0, Math.min(remainingEmails.size(), remainingAccessEntries));
      remainingEmails = remainingEmails.subList(newEmails.size(), remainingEmails.size());
      remainingAccessEntries -= newEmails.size();

      newTesterIds = remainingTesterIds.subList(0, Math.min(remainingTesterIds.size(), remainingAccessEntries));
      remainingTesterIds = remainingTesterIds.subList(newTesterIds.size(), remainingTesterIds.size());
      remainingAccessEntries -= newTesterIds.size();

      newGroupIds = remainingGroupIds.subList(0, Math.min(remainingGroupIds.size(), remainingAccessEntries));
      remainingGroupIds = remainingGroupIds.subList(newGroupIds.size(), remainingGroupIds.size());

      success = updateAccess(newEmails, newTesterIds, newGroupIds, progressIncrement);
    }
    return success;
  }

  private boolean updateAccess(List<String> emails, List<String> testerIds, List<String> groupIds,
      int progressIncrement)
      throws IOException, AuthenticationException {
    try {
      DeveloperTools.logD("Updating access for release: " + _appRelease.appName + " with emails: " + emails
          + " testers: " + testerIds + " groups: " + groupIds);
      setProgressMessage("Updating release information");
      // With no file, the server is told that this is an access update only.
      final boolean updatingOnly = !_distributionFileOption.isPresent();
      boolean success;
      // Uses the same choice of endpoint as the release notes step, and both variants request
      // ENABLE.
      if (_webApi.getCurrentUser() == null) {
        success = _webApi.updateBuildServerAccess(
            _apiKey, _apiSecret, _appPackageName, _appRelease.instanceIdentifier, _appRelease.displayVersion,
            _appRelease.buildVersion, emails, testerIds, groupIds, WebApi.AccessChange.ENABLE, updatingOnly);
      } else {
        success = _webApi.updateAccess(
            _apiKey, _appPackageName, _appRelease.instanceIdentifier, _appRelease.displayVersion,
            _appRelease.buildVersion, emails, testerIds, groupIds, WebApi.AccessChange.ENABLE, updatingOnly);
      }
      return success;
    } finally {
      // Runs on success, on false and on exceptions, so each attempted batch advances progress
      // once.
      incrementProgressValue(progressIncrement);
    }
  }

  private int calculatePreUploadSteps() {
    // The number of access batches, rounded up, plus one when notes are sent; e.g. 250 entries
    // with a limit of 100 gives 3, or 4 with notes.
    return (int) Math.ceil(
        ((double) (_emails.size() + _testerIds.size() + _groupIds.size()) / _maxUpdateAccessEntries))
        + (_releaseNotesOption.isPresent() ? 1 : 0);
  }

  private void incrementProgressValue(int increment) {
    if (_progressIndicatorOption.isPresent()) {
      _progressIndicatorOption.get().incrementProgressValue(increment);
    }
  }

  private void setProgressMessage(String message) {
    if (_progressIndicatorOption.isPresent()) {
      _progressIndicatorOption.get().setProgressMessage(message);
    }
  }

  /**
   * Without an indicator these return 0, so the progress math yields 0 and the setters do nothing.
   */
  private int getMaxProgressValue() {
    return _progressIndicatorOption.isPresent() ? _progressIndicatorOption.get().getMaxProgressValue() : 0;
  }

  private int getUploadPortionProgressValue() {
    return _progressIndicatorOption.isPresent() ? _progressIndicatorOption.get().getUploadPortionProgressValue() : 0;
  }

  private void setProgressValue(int updatedProgress) {
    if (_progressIndicatorOption.isPresent()) {
      _progressIndicatorOption.get().setProgressValue(updatedProgress);
    }
  }
}
