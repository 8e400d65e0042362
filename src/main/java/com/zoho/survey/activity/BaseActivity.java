/*
 * Base for the app's activities. It applies a colour theme read from stored preferences before the
 * activity is created, and it keeps one lazily made progress dialog that several show and hide
 * methods share. On configuration changes it reapplies a locale given through setLocale. Errors in
 * these steps are logged rather than thrown.
 */
package com.zoho.survey.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zoho.survey.R;
import com.zoho.survey.customview.view.CustomProgressDialog;
import com.zoho.survey.util.common.LoggerUtil;
import com.zoho.survey.util.custom.PreferenceManager;

import java.util.Locale;

/**
 * Base class for activities; applies the selected theme and locale.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public CustomProgressDialog customProgressDialog = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            // The theme is set before super.onCreate so it is in force before any layout of the
            // activity is inflated.
            setAppTheme();
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * Both arguments are ignored; any pop-up result just closes the progress dialog.
     */
    public void handlePopUpCallBack(Boolean isPositive, String operation) {
        if(customProgressDialog!=null)
            customProgressDialog.dismiss();
    }

    /**
     * The first call only constructs the dialog, and show() runs only on later calls, so whether
     * it appears on first use depends on the CustomProgressDialog constructor; showProgress and
     * showLoading follow the same path.
     */
    public void showProgressDialog(){
        if(customProgressDialog==null)
            customProgressDialog=new CustomProgressDialog(this);
        else
            customProgressDialog.show();
    }

    public void hideProgressDialog() {
        if(customProgressDialog!=null)
            customProgressDialog.dismiss();
    }

    /** Shows the activity's loading dialog, made on first use. */
    public void showLoading() {
        if (customProgressDialog == null)
            customProgressDialog = new CustomProgressDialog(this);
        else
            customProgressDialog.show();
    }

    public void hideLoading() {
        if (customProgressDialog != null)
            customProgressDialog.dismiss();
    }

    public void showProgress() {
        showProgressDialog();
    }

    public void hideProgress() {
        hideProgressDialog();
    }

    protected void goToPreviousActivity() {
        try {
            super.onBackPressed();
            // Applied right after going back so the exit uses the hold and slide-out animations
            // instead of the default transition.
            overridePendingTransition(R.anim.hold, R.anim.summary_slide_out_left_to_right);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    protected void setAppTheme(){
        try {
            setTheme(getThemeId());
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }


    /**
     * Maps the stored "currentTheme" to a style: "Blue" and "Pink" have their own, and anything
     * else, such as "Red" or "Green", falls back to Red, as does any error while reading it.
     */
    protected int getThemeId(){
        int themeId = R.style.ZohoSurveyTheme_Red;
        try {
            String theme = PreferenceManager.preferenceGetString("currentTheme","Red");
            switch (theme) {
                case "Blue":
                    themeId = R.style.ZohoSurveyTheme_Blue;
                    break;
                case "Pink":
                    themeId = R.style.ZohoSurveyTheme_Pink;
                    break;
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return themeId;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Locale to enforce on configuration changes; null leaves the configuration untouched.
     */
    Locale locale;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // When a locale was set, it becomes the process default and is written into the base
            // context's configuration before the superclass handles the change.
            if (locale != null) {
                Configuration config = getBaseContext().getResources().getConfiguration();
                Locale.setDefault(locale);
                config.locale = locale;

            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        super.onConfigurationChanged(newConfig);
    }
        public void setLocale(Locale mLocale) {
            locale=mLocale;
        }

        public void applyLocale(Locale mLocale) {
            setLocale(mLocale);
        }



}
