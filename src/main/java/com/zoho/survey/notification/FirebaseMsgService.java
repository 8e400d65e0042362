/*
 * Receives push data messages and copies each key and value into a JSON object, keeping the "msg"
 * value. It then reads the "badge" entry to decide whether to post, cancel or leave notifications.
 * When a message is present and the "muteNotify" preference is off, it posts two grouped
 * notifications, a summary and a detail, under random IDs, and each opens the survey list through
 * a back stack. onMessageReceived must run first, because it sets the context, the preferences and
 * the shared static notification manager that the other methods use. A new registration token is
 * announced by broadcast only while the login screen is in front.
 */
package com.zoho.survey.notification;

import res.DrawableIds;
import res.StringIds;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import app.logging.LogUtils;
import app.logging.StringUtils;
import app.logging.ViewUtils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zoho.survey.ZSurveyDelegate;
import com.zoho.survey.activity.login.LoginActivity;
import com.zoho.survey.activity.survey.SurveyListActivity;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirebaseMsgService extends FirebaseMessagingService {

    /**
     * Group key shared by the summary and detail notifications so the system bundles them
     * together.
     */
    public static String summaryKey = "summary_key";
    /**
     * Static and assigned again in each onMessageReceived; handleDataMap and showNotifications
     * dereference it, so they rely on that call having run first.
     */
    private static NotificationManagerCompat notifier;
    Context baseContext;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Read once, when the service instance is created, not on each message.
     */
    private Activity currentActivity = ZSurveyDelegate.getInstance().getCurrentActivity();
    private JSONObject payload = new JSONObject();
    private JSONArray payloadArray = new JSONArray();
    String notificationId = "0";
    private String pushId = "";
    /**
     * Set by handleDataMap from the "msg" entry, with the key matched ignoring case; it stays null
     * when no message is sent, and updateBadge reads that as a silent badge update.
     */
    private String message = null;
    private String groupTag = "";
    private String detailTag = "";
    /**
     * Set in storeNotificationIds for each post: summaryId falls in 20..119 and detailId in
     * 10..109.
     */
    private int summaryId = 0;
    private int detailId = 0;
    private int maxBadgeCount = 30;
    private TaskStackBuilder notificationHelper;

    /**
     * Walks every entry, keeps the last non-null "msg" value in message, and copies every pair
     * into a local JSON object while j counts the entries; any failure is logged and swallowed.
     */
    public void handleDataMap(Map<String, String> dataMap, JSONObject payloadJson) {
        try {
            if (dataMap != null) {
                Set<String> keys = dataMap.keySet();
                Iterator<String> dataIterator = keys.iterator();
                JSONObject dataJSON = new JSONObject();
                int j = 0;
                while (dataIterator.hasNext()) {
                    String key = dataIterator.next();
                    String value = dataMap.get(key);
                    if (key.equalsIgnoreCase("msg") && value != null) {
                        message = value;
                    }
                    try {
                        dataJSON.put(key, value);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                    j++;
                }
                // A payload carrying only the badge entry
                if (j == 1 && dataJSON.has("badge"))
                    notifier.cancelAll();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Builds a PendingIntent for the survey list with the "Notifications" extra; request code 0
     * with FLAG_UPDATE_CURRENT reuses one pending intent and updates its extras.
     * notificationHelper must already exist from showNotifications, and each call appends another
     * intent to that same builder.
     */
    private PendingIntent createContentIntent() {
        PendingIntent contentIntent = null;
        try {
            Intent intent = new Intent(getApplicationContext(), SurveyListActivity.class);
            intent.putExtra("from", "Notifications");
            notificationHelper.addNextIntentWithParentStack(intent);
            contentIntent = notificationHelper.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return contentIntent;
    }

    /**
     * Chooses by the pair (badgeCount, message). A count of zero or more with a message posts
     * unless muted. Zero with no message cancels the pushId notification when pushId is set. Any
     * other count with no message, such as badge "-1", cancels through the system manager when
     * events[0] is 0, which parseBadgeCount always passes.
     */
    public void updateBadge(int badgeCount, int... events) {
        try {
            if (badgeCount >= 0 && message != null) {
                if (!prefs.getBoolean("muteNotify", false))
                    showNotifications(message.toString());
            } else if (badgeCount == 0 && message == null) {
                if (!StringUtils.isBlank(pushId))
                    ViewUtils.cancelNotification(Long.valueOf(pushId).intValue());
            } else if (message == null) {
                NotificationManager manager = (NotificationManager) ZSurveyDelegate.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                // pushId is parsed as a long and cut to an int to serve as the notification ID;
                // text that is not a number throws here and is logged by the outer catch.
                int notificationId = Long.valueOf(pushId).intValue();
                if (events[0] == 0) {
                    manager.cancel(notificationId);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * The "badge" value must be a string that parses as an int; a missing key, a null object or
     * text like "3.0" throws and is only logged, so no notification is posted or cancelled.
     */
    public void parseBadgeCount(JSONObject jsonObject) {
        try {
            int count = Integer.parseInt(jsonObject.getString("badge"));
            updateBadge(count, 0);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void applyBadgeJson(JSONObject badgeJson) {
        handleBadgeJson(badgeJson);
    }

    private void handleBadgeJson(JSONObject badgeJson) {
        parseBadgeCount(badgeJson);
    }

    public void showNotifications(String msg) {
        try {
            // A fresh stack builder for each post, so both content intents of this post are added
            // to an empty stack.
            notificationHelper = TaskStackBuilder.create(this);
            Log.e("message---", msg + "---");
            SecureRandom random = new SecureRandom();
            // Example: nextInt(100) returning 42 gives detail ID 52 and summary ID 62; two pushes
            // drawing offsets that share an ID replace each other's notification.
            int offset = random.nextInt(100);
            storeNotificationIds(notificationId, offset);
            Notification summaryNotification = buildSummaryNotification(msg);
            // The summary is posted before the detail.
            notifier.notify(summaryId, summaryNotification);

            Notification notification = buildDetailNotification(msg);
            notifier.notify(detailId, notification);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * notificationId is parsed only for its exception: if it is not a number, both assignments are
     * skipped and the IDs from the previous call, or 0 at first, are kept.
     */
    public void storeNotificationIds(String notificationId, int offset) {
        try {
            Long.valueOf(notificationId).intValue();
            detailId = offset + 10;
            summaryId = offset + 20;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage firebaseMessage) {
        try {
            this.baseContext = getBaseContext();
            prefs = getSharedPreferences("ZSurveyPrefs", Context.MODE_PRIVATE);
            notifier = NotificationManagerCompat.from(this);
            prefsEditor = prefs.edit();
            Map<String, String> dataMap = null;
            // If getData() is not a Map, dataMap stays null and handleDataMap does nothing.
            if(firebaseMessage.getData() instanceof Map)
                dataMap = firebaseMessage.getData();
            // With no data the payload is null; parseBadgeCount then fails on it and only logs.
            JSONObject payload = dataMap == null ? null : new JSONObject(dataMap);
            handleDataMap(dataMap, payload);
            applyBadgeJson(payload);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private Notification buildNotificationWithIntent(PendingIntent contentIntent, String msg) {
        Notification notification = null;
        try {
            notification = buildNotification(contentIntent, msg);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return notification;
    }

    /**
     * Titled with app_name. Unlike the summary builder it calls setGroupSummary(true) and not setStyle(null). The
     * summaryKey argument must stay identical in both builders.
     */
    private Notification buildNotification(PendingIntent contentIntent, String msg) {
        Notification notification = null;
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(baseContext)
                    .setContentTitle(this.getResources().getString(StringIds.app_name))
                    .setContentText(msg)
                    .setContentIntent(contentIntent)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(DrawableIds.notification_icon)
                    .setShowWhen(true)
                    .setAutoCancel(true)
                    .setGroup(summaryKey)
                    .setGroupSummary(true);
            notification = builder.build();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return notification;
    }

    /**
     * Gets its own content intent, which adds a second survey-list intent to the stack builder
     * after the one added by the summary.
     */
    private Notification buildDetailNotification(String msg) {
        Notification notification = null;
        try {
            PendingIntent contentIntent = createContentIntent();
            notification = buildNotificationWithIntent(contentIntent, msg);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return notification;
    }

    /**
     * Built first in showNotifications, so its createContentIntent call is the first to add to the
     * fresh stack builder; its title is a fixed literal, not the app_name resource.
     */
    private Notification buildSummaryNotification(String msg) {
        Notification notification = null;
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(baseContext)
                    .setContentTitle("Acme Polls")
                    .setContentText(msg)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(createContentIntent())
                    .setSmallIcon(DrawableIds.notification_icon)
                    .setShowWhen(true)
                    .setStyle(null)
                    .setAutoCancel(true)
                    .setGroup(summaryKey);
            notification = builder.build();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return notification;
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        try {
            if (ZSurveyDelegate.getInstance().getCurrentActivity() instanceof LoginActivity) {
                Intent intent = new Intent("firebaseTokenReceiveAction");
                sendBroadcast(intent);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
