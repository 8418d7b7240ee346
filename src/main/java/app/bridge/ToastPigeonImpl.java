/*
 * Shows toasts and a single loading dialog on the current activity for the Flutter side. The
 * dialog field holds the dialog shown by showLoading until hideLoading dismisses it and clears the
 * field.
 */
package app.bridge;

import android.app.Activity;
import android.util.Log;

import base.BaseApi;

import common.ToastKt;

import kotlin.jvm.internal.Intrinsics;

import pigeon.ToastApi;

import widget.LoadingDialog;

public final class ToastPigeonImpl extends BaseApi implements ToastApi.Host {
    public LoadingDialog dialog;

    @Override
    public void showToast(String msg, Double duration) {
        // Unboxes duration, so a null duration throws NullPointerException.
        showToastForDuration(msg, duration);
    }

    public void showToastForDuration(String message, double duration) {
        Intrinsics.checkNotNullParameter(message, "message");
        // A duration of 2.0 or more picks the long toast by passing false for short, while 1.5
        // picks the short one. With no activity, neither branch shows anything.
        if (duration >= 2.0d) {
            Activity activity = currentActivity();
            if (activity != null) {
                ToastKt.showToast(activity, message, false);
            }
            return;
        }
        Activity activity = currentActivity();
        if (activity != null) {
            ToastKt.showToast(activity, message, true);
        }
    }

    @Override
    public void showLoading() {
        // While a dialog is showing, a further call does nothing, so repeated calls do not stack
        // dialogs.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        Activity activity = currentActivity();
        // Throws when no activity is attached, whereas the toast methods simply skip.
        Intrinsics.checkNotNull(activity);
        LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        this.dialog = loadingDialog;
    }

    @Override
    public void hideLoading() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // The field is cleared even when nothing was showing, so the next showLoading creates a
        // new dialog.
        this.dialog = null;
    }

    @Override
    public void showMessage(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        Log.d("ToastPigeonImpl", " message: " + message + " " + currentActivity());
        Activity activity = currentActivity();
        if (activity != null) {
            // The two-argument showToast leaves short at its default, true.
            ToastKt.showToast(activity, message);
        }
    }
}
