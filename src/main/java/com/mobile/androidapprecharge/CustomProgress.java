package com.mobile.androidapprecharge;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One modal progress dialog for the whole app, shown while a request runs.
 */
public class CustomProgress {

    private static CustomProgress instance;
    private ProgressDialog dialog;

    public static synchronized CustomProgress getInstance() {
        if (instance == null) {
            instance = new CustomProgress();
        }
        return instance;
    }

    public void showProgress(Context context, String message, boolean cancelable) {
        hideProgress();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    public void hideProgress() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (RuntimeException ignored) {
                // its activity is already gone
            }
            dialog = null;
        }
    }
}
