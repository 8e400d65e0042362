package com.zoho.survey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK;

import java.io.File;
import java.io.FileOutputStream;

import config.ApiConfig;
import server.SurveyServer;

/**
 * The README's start command: runs the app under Robolectric as a device would start it (the manifest's
 * Application, then the activity of its MAIN/LAUNCHER intent), saves the screen it shows to
 * target/start.png and prints the activity and its visible texts. The app talks to the survey server's
 * replacement (stubs/server), started here on loopback. With -Dstart.signedIn=true the sign-in stand-in's user
 * is signed in first, so the start goes on to the survey list; by default nobody is, and the tour shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SurveyServer server = SurveyServer.fromSeedFile().start();
        ApiConfig.setServerUrl(app, server.getUrl());
        if (Boolean.getBoolean("start.signedIn")) {
            IAMOAuth2SDK.getInstance(app).presentAccountChooser(null, null);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        settle(activity);
        activity = showing(activity);
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target", "start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Activity: " + activity.getClass().getName());
        printTexts(screen);
        System.out.println("Screen saved to target/start.png");
        server.stop();
    }

    /**
     * Runs the main looper for up to 3 s, so the server's answers (they come on Volley's thread) land;
     * stops early when the activity starts another.
     */
    private static void settle(Activity activity) throws InterruptedException {
        for (int i = 0; i < 60 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The activity in front: the launcher, or the one it went on to. */
    private static Activity showing(Activity launcher) {
        Intent next = shadowOf(launcher).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return launcher;
        }
        try {
            Class<? extends Activity> type =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            settle(activity);
            return activity;
        } catch (ClassNotFoundException | InterruptedException e) {
            return launcher;
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
