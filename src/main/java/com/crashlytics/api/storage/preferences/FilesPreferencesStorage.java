/*
 * Keeps each named preferences set in its own properties file inside one storage directory,
 * running every load and commit as a task on an executor. The public constructor uses a
 * single-thread executor, so tasks run one at a time in submission order and a commit's read,
 * merge and write never interleave with another task. The blocking variants wait on the same
 * futures and report task failures as ExecutionException.
 */
package com.crashlytics.api.storage.preferences;

import com.crashlytics.reloc.com.google.common.util.concurrent.ListenableFuture;
import com.crashlytics.reloc.com.google.common.util.concurrent.ListeningExecutorService;
import com.crashlytics.reloc.com.google.common.util.concurrent.MoreExecutors;
import com.crashlytics.tools.utils.PropertiesUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

class FilesPreferencesStorage implements PreferencesStorage {

  private final ListeningExecutorService _executor;
  private final File _storageDir;

  public FilesPreferencesStorage(File storageDir) throws IOException {
    this(
        MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor()),
        storageDir);
  }

  FilesPreferencesStorage(ListeningExecutorService executor, File storageDir) throws IOException {
    _executor = executor;
    _storageDir = storageDir;
    // Accepts an existing directory or one that mkdirs can create; anything else, such as a plain
    // file at that path, fails construction.
    if (!_storageDir.isDirectory() && !_storageDir.mkdirs()) {
      throw new IOException("Unable to initialize FilesPreferencesStorage for storage dir: "
          + storageDir.getAbsolutePath());
    }
  }

  @Override
  public ListenableFuture<Preferences> loadPreferencesNamed(final String name) {
    return _executor.submit(new Callable<Preferences>() {
      @Override
      public Preferences call() throws Exception {
        final File file = getStorageFileForPropertiesNamed(name);
        // Creates an empty file on first load and does nothing if one exists, so a name never
        // saved before loads as empty preferences.
        file.createNewFile();
        return new DefaultPreferences(name, PropertiesUtils.read(file));
      }
    });
  }

  @Override
  public Preferences blockingLoadPreferencesNamed(String name) throws ExecutionException, InterruptedException {
    return loadPreferencesNamed(name).get();
  }

  @Override
  public ListenableFuture<Void> commitPreferences(final Preferences preferences, final String comment) {
    return _executor.submit(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Read-modify-write: the file's current contents are merged with this object's edits and
        // removals, so keys changed elsewhere since loading are kept unless this commit edits or
        // removes them.
        File file = getStorageFileForPropertiesNamed(preferences.getName());
        PropertiesUtils.write(file,
            PropertiesUtils.resolveEdits(PropertiesUtils.read(file), preferences.getEditedProperties(),
                preferences.getRemovedPropertyKeys()), comment);
        return null;
      }
    });
  }

  @Override
  public void blockingCommitPreferences(Preferences preferences, String comment) throws ExecutionException, InterruptedException {
    commitPreferences(preferences, comment).get();
  }

  private File getStorageFileForPropertiesNamed(String propertiesName) {
    // For example, the name "app" maps to app.properties in the storage directory.
    return new File(_storageDir, propertiesName + ".properties");
  }
}
