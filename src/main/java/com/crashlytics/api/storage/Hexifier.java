/*
 * Stores one string in a file and reads it back. put encodes the value with Transform, builds a
 * Header from the encoded length, and writes the header and text together through Overlay,
 * replacing any earlier file content. get reverses this: it reads the header, accepts only version
 * 1, reads exactly header.length characters of text and decodes them. Missing, unreadable or
 * malformed files are logged and reported as Optional.absent() instead of being thrown.
 */
package com.crashlytics.api.storage;

import com.crashlytics.api.storage.conversion.Overlay;
import com.crashlytics.api.storage.conversion.Transform;
import com.crashlytics.api.storage.detail.Header;
import com.crashlytics.api.storage.exception.InvalidFormatException;
import com.crashlytics.api.storage.exception.UnsupportedVersionException;
import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.org.apache.commons.io.IOUtils;
import com.crashlytics.tools.android.DeveloperTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Hexifier implements Storage<String> {

  private final String _filename;

  public Hexifier(String filename) {
    _filename = filename;
  }

  @Override
  public void put(String value) throws IOException {
    OutputStream output = null;
    try {
      String encoded = Transform.encode(value);
      // The header records the length of the encoded text, not of the original value, because get
      // reads back exactly that much before decoding.
      Header header = Header.get(encoded.length());
      output = new BufferedOutputStream(new FileOutputStream(_filename));
      output.write(Overlay.bytes(header, encoded));
      // Closing here lets a failed close surface as an IOException; the quiet close in finally
      // only covers the paths where an exception was already thrown.
      output.close();
    } finally {
      IOUtils.closeQuietly(output);
    }
  }

  @Override
  public Optional<String> get() {
    BufferedInputStream input = null;
    try {
      input = new BufferedInputStream(new FileInputStream(_filename));
      Header header = Overlay.extractHeader(input);
      // Any header version other than 1 is rejected before its payload is read.
      if (header.version != 1) {
        throw new UnsupportedVersionException();
      }

      return Optional.of(Transform.decode(Overlay.extractText(input, header.length)));

    } catch (FileNotFoundException e) {
      DeveloperTools.logI("Crashlytics couldn't find file " + _filename);
    } catch (InvalidFormatException e) {
      DeveloperTools.logE("Crashlytics couldn't recognize the format of " + _filename, e);
    } catch (IOException e) {
      DeveloperTools.logE("Crashlytics couldn't read " + _filename, e);
    } finally {
      IOUtils.closeQuietly(input);
    }
    // Reached only after one of the logged failures above.
    return Optional.absent();
  }

  @Override
  public boolean purge() {
    // Returns false when the file could not be deleted, including when it does not exist.
    return new File(_filename).delete();
  }

  @Override
  public String filename() {
    return _filename;
  }
}
