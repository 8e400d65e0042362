package com.zoho.survey.activity.survey;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.zoho.survey.util.common.ZSOfflineDataStorageManager;
import com.zoho.survey.util.custom.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.SurveyServer;

/**
 * What the admin console's tests share: a collector of the seed taken offline on the server with a password,
 * responses stored on the device the way the live form stores them, and the extras the offline settings hub
 * opens the console with.
 */
final class StoredResponses {

    static final String UNIQUE_ID = "zsCSat25Web";
    static final String SURVEY_ID = "800101";
    static final String PASSWORD = "field123";
    /** The end times of the stored responses: 30 Jun 2025 08:00, 08:05, 08:10 UTC, and so on. */
    static final long FIRST_END = 1751270400000L;

    private StoredResponses() {
    }

    /**
     * Takes the collector offline with its password on the server (as the hub's password screen does) and
     * keeps the server's domain as the offline domain, as the hub does when it opens the collector. A device
     * with room to store responses.
     */
    static void takeOffline(SurveyServer server) throws Exception {
        JSONArray collectors = server.getSeed().getJSONObject("collectors").getJSONArray(SURVEY_ID);
        JSONObject collector = collectors.getJSONObject(0);
        collector.put("offlinePassword", PASSWORD);
        collector.getJSONObject("offlineInfo").put("offlineEnabled", true).put("passwordLength", PASSWORD.length());
        PreferenceManager.preferencePutString("offlineDomain", server.getUrl());
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
    }

    /** A response of the live form: one page, a choice, a text and, with fileName, a file question's file. */
    static JSONObject response(int n, String fileName) throws Exception {
        JSONArray answers = new JSONArray()
                .put(new JSONObject().put("QUESTION_ID", "q1").put("QUESTION_TYPE", "radio").put("ANSWER", "Satisfied"))
                .put(new JSONObject().put("QUESTION_ID", "q3").put("QUESTION_TYPE", "textarea").put("ANSWER", "Answer " + n));
        if (fileName != null) {
            answers.put(new JSONObject().put("QUESTION_ID", "q4").put("QUESTION_TYPE", "file_upload")
                    .put("ANSWER", fileName).put("FILE_PATH", attach(fileName, ("content of " + fileName).getBytes(StandardCharsets.UTF_8))));
        }
        return new JSONObject().put("endtime", String.valueOf(FIRST_END + (n - 1) * 300000L))
                .put("responseObj", new JSONArray().put(new JSONObject().put("PAGEID", "p1").put("PAGERESPONSE", answers)));
    }

    /** Keeps a file where the live form keeps the files it attaches to answers. */
    static String attach(String fileName, byte[] content) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File folder = new File(app.getFilesDir(), UNIQUE_ID + "_files");
        folder.mkdirs();
        File file = new File(folder, fileName);
        Files.write(file.toPath(), content);
        return file.getAbsolutePath();
    }

    /** Stores each response as the live form does when it is submitted. */
    static void store(JSONObject... responses) {
        ZSOfflineDataStorageManager store = new ZSOfflineDataStorageManager(RuntimeEnvironment.getApplication(), UNIQUE_ID, false, 0);
        for (JSONObject response : responses) {
            store.storeResponseData(response, true, false);
        }
    }

    static ZSOfflineDataStorageManager device() {
        return new ZSOfflineDataStorageManager(RuntimeEnvironment.getApplication(), UNIQUE_ID, false, 0);
    }

    /** The extras the hub's putCommonExtras gives the admin console. */
    static Intent consoleIntent(SurveyServer server) {
        return new Intent(RuntimeEnvironment.getApplication(), ZSAdminConsoleActivity.class)
                .putExtra("portalId", "600001").putExtra("departmentId", "700011").putExtra("isShared", false)
                .putExtra("surveyId", SURVEY_ID).putExtra("surveyName", "Customer Satisfaction 2025")
                .putExtra("collectorId", "900101").putExtra("live_form_url", server.getUrl() + "offline/" + UNIQUE_ID)
                .putExtra("isFromGuestView", false).putExtra("uniqueId", UNIQUE_ID);
    }

    /**
     * Checks the offline password with the server through the app's password prompt, as the hub does before
     * an automatic upload; the device then keeps what the server hands back for the uploads.
     */
    static void checkPassword(com.zoho.survey.activity.BaseActivity activity) {
        new app.logging.ConfirmDialog(activity, UNIQUE_ID, "autoUpload", null).showPrompt("Offline password", "");
        com.zoho.survey.TestSupport.idle();
        android.app.AlertDialog prompt = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) prompt.findViewById(res.ViewIds.passTxtView)).setText(PASSWORD);
        prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        com.zoho.survey.TestSupport.waitFor(() -> !PreferenceManager.preferenceGetString(UNIQUE_ID + "_password", "").isEmpty());
    }

    /** The lines of the survey's activity log (not signed in). */
    static String log() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "survey_logs/" + UNIQUE_ID + "_log_1.txt");
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }
}
