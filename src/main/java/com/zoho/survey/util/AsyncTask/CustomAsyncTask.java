/*
 * Downloads the text at a URL on a background thread and delivers it to a callback on the main
 * thread. doInBackground opens an HttpURLConnection to params[0] and reads the body line by line.
 * onPostExecute passes the resulting string to asyncResponseCallbackDelegate, which must be set
 * before the task is executed.
 */
package com.zoho.survey.util.AsyncTask;

import android.os.AsyncTask;

import com.zoho.survey.util.Callback.AsyncResponseCallback;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class CustomAsyncTask extends AsyncTask<String, String, String> {

    public AsyncResponseCallback asyncResponseCallbackDelegate = null;

    String resultToDisplay = "";

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        try {
            String muURL = params[0];
            URL url = new URL(muURL);
            urlConnection = (HttpURLConnection) url.openConnection();

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            reader = new BufferedReader(new InputStreamReader(in));

            // For example, the lines "a" and "b" produce "a\nb", with no trailing newline; the
            // original line terminators are dropped.
            String line = "";

            String separator = "";
            while ((line = reader.readLine()) != null) {
                // Lines are rejoined with a newline separator between them.
                resultToDisplay += separator + line;
                separator = "\n";
            }

        } catch (Exception e) {
            // On any failure, such as a bad URL or a connection or read error, the exception
            // message, which may be null, is returned in place of the body and reaches the same
            // callback.
            return e.getMessage();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return resultToDisplay;
    }

    @Override
    protected void onPostExecute(String result) {
        asyncResponseCallbackDelegate.onProcessFinish(result);
    }
}
