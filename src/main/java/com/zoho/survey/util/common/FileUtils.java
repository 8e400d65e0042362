/*
 * Resolves attachment names to files in a fixed media folder on external storage and checks
 * whether they exist. It opens them in another app through a content URI from GenericFileProvider,
 * with the MIME type taken from the extension. It also classifies names as image or GIF by
 * extension, reads whole files into byte arrays, and maps content URIs to file paths. Most methods
 * log errors and fall back to null, false or a generic MIME type.
 */
package com.zoho.survey.util.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.zoho.survey.R;

import app.logging.ToastHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils
{
    static final String MIME_GENERIC = "*/*";

    /**
     * The array is sized from the file length at call time. IOExceptions reach the caller, unlike
     * the other methods here.
     */
    public static byte[] convertFileToBytes(String attachedFileName) throws IOException
    {
        File file = new File(attachedFileName);
        byte[] byteArray = new byte[(int) file.length()];
        try (FileInputStream fis = new FileInputStream(file)) {
            //Read file into bytes[]
            fis.read(byteArray);
        }

        return byteArray;
    }

    public static String getIntentMimeType(Uri uri)
    {
        try {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            String mimeType = getFileMimeTypeFromExtn(fileExtension);
            if (mimeType != null) {
                return mimeType;
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }

        return MIME_GENERIC;
    }

    public static String getFileMimeTypeFromExtn(String extn)
    {
        try {
            if (extn != null) {
                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                return mimeTypeMap.getMimeTypeFromExtension(extn);
            }
        }catch(Exception e){
            LoggerUtil.logException(e);
        }
        return null;
    }

    //=======================
    // Open file
    //=======================
    public static void openFile(Context context, File file)
    {
        try {
            Uri uri = FileProvider.getUriForFile(context,
                    context.getApplicationContext()
                            .getPackageName() + "." + GenericFileProvider.class.getCanonicalName(), file
            );

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, getIntentMimeType(uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        }catch(Exception e){
            LoggerUtil.logException(e);
        }
    }

    /**
     * The name is resolved inside the media folder, and a toast reports a missing file instead of
     * opening it.
     */
    public static void checkAndOpenFile(Context context, String attachedFileName)
    {
        try {
            boolean fileExists = checkFileExists(context, attachedFileName);

            if (fileExists) {
                openFile(context, attachedFileName);
            } else {
                ToastHelper.showToast(R.string.file_not_found);
            }
        } catch(Exception e){
            LoggerUtil.logException(e);
        }
    }

    /**
     * Creates the folder if it is absent and returns a File that may not exist yet. The result is
     * null only when building it fails.
     */
    public static File getFileObject(String attachedFileName)
    {
        try {
            String path = Environment.getExternalStorageDirectory().getPath() + "/Offline Survey/Media";
            File f = new File(path);
            if (!f.exists()) {
                f.mkdirs();
            }

            File targetFile = new File(f, attachedFileName);

            return targetFile;
        } catch (Exception e){
            LoggerUtil.logException(e);
        }
        return null;
    }

    /**
     * A null from getFileObject raises an exception, which is logged and reported as false.
     */
    public static boolean checkFileExists(Context context, String attachedFileName)
    {
        try {
            File file = getFileObject(attachedFileName);

            if (file.exists()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e){
            LoggerUtil.logException(e);
        }
        return false;
    }

    public static void openFile(Context context, String filePath)
    {
        try {
            File file = getFileObject(filePath);

            openFile(context, file);
        } catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    /**
     * Returns the text from the last dot, including the dot. "a.tar.GZ" gives ".GZ". Names without
     * a dot, and empty names, give null.
     */
    public static String getExtension(String filename)
    {
        try {
            if (!StringUtils.isEmpty(filename) && filename.contains(".")) {
                int index2 = filename.lastIndexOf(".");
                return filename.substring(index2);
            }
        } catch (IndexOutOfBoundsException e) {
            LoggerUtil.logException(e);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }

        return null;
    }

    public static boolean isImageFile(String filename)
    {
        try {
            String extn = getExtension(filename);

            // A name without an extension is treated as an image
            boolean imageFile = ((extn == null) || (extn.equalsIgnoreCase(".png") || extn.equalsIgnoreCase(".jpg") || extn.equalsIgnoreCase(".jpeg") || extn.equalsIgnoreCase(".gif"))) ? true : false;

            return imageFile;
        } catch(Exception e){
            LoggerUtil.logException(e);
        }
        return false;
    }

    /**
     * The comparison ignores case, so ".GIF" counts, while a missing extension gives false.
     */
    public static boolean isGifFile(String filename)
    {
        try {
            String extn = getExtension(filename);

            boolean gifFile = ((extn != null) && (extn.equalsIgnoreCase(".gif"))) ? true : false;

            return gifFile;
        } catch(Exception e){
            LoggerUtil.logException(e);
        }
        return false;
    }

    /**
     * Reads the "_data" column of the first row. The URI's own path is returned when the query
     * gives no cursor, no rows or no such column. The cursor is closed on every path after it is
     * obtained, and exceptions from the query itself propagate.
     */
    public static String getRealPathFromURI(Activity activity, Uri contentUri)
    {
        Cursor cursor = activity.getContentResolver().query(contentUri, null, null, null, null);

        if (cursor == null) {
            return contentUri.getPath();
        }

        try {
            if (!cursor.moveToFirst()) {
                return contentUri.getPath();
            }
            int idx = cursor.getColumnIndex("_data");
            if (idx < 0) {
                return contentUri.getPath();
            }
            return cursor.getString(idx);
        } finally {
            cursor.close();
        }
    }
}
