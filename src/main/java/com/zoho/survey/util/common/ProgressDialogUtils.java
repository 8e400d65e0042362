package com.zoho.survey.util.common;

import android.app.ProgressDialog;

public class ProgressDialogUtils {

    /**
     * Dismisses the dialog when it is showing; a null dialog is left alone.
     */
    public static void dismissDialog(ProgressDialog progressDialog) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }
}
