/*
 * Listens for screenshots of one activity and reports each one to the Flutter side through
 * BridgeEvents. start registers the callback on the activity's main executor and stop unregisters
 * it. The started flag makes both calls idempotent, and failures in registering, unregistering or
 * notifying are caught and logged.
 */
package app.bridge;

import android.app.Activity;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

import logging.Log2;

import pigeon.PlatformApi;

public final class ScreenCaptureObserver {

    public final Activity activity;
    /**
     * True only between a successful registration and the next stop.
     */
    public boolean started;

    /**
     * A single callback instance is kept so that stop unregisters the same object start
     * registered.
     */
    public final Activity.ScreenCaptureCallback captureCallback = new Activity.ScreenCaptureCallback() {
        @Override
        public void onScreenCaptured() {
            ScreenCaptureObserver.handleScreenCaptured(ScreenCaptureObserver.this);
        }
    };

    public ScreenCaptureObserver(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
    }

    public static final void handleScreenCaptured(ScreenCaptureObserver observer) {
        observer.notifyCaptured();
    }

    /**
     * Any error from reaching BridgeEvents is logged instead of escaping into the capture
     * callback.
     */
    public final void notifyCaptured() {
        try {
            BridgeEvents.INSTANCE.events().notifyScreenCapture(new CaptureCallback());
        } catch (Throwable throwable) {
            Log2.error(throwable, "ScreenCaptureObserver: notify failed");
        }
    }

    public final void start() {
        if (this.started) {
            return;
        }
        try {
            // started is set only after registration succeeds, so a failed start can be retried by
            // calling start again.
            this.activity.registerScreenCaptureCallback(ContextCompat.getMainExecutor(this.activity), CallbackCast.asCaptureCallback(this.captureCallback));
            this.started = true;
            Log2.info("ScreenCaptureObserver: started");
        } catch (Throwable throwable) {
            Log2.error(throwable, "ScreenCaptureObserver: start failed");
        }
    }

    public final void stop() {
        if (!this.started) {
            return;
        }
        // started is cleared whether or not unregistering succeeds, and even if logging the
        // failure throws, so a later start registers again.
        try {
            this.activity.unregisterScreenCaptureCallback(CallbackCast.asCaptureCallback(this.captureCallback));
        } catch (Throwable throwable) {
            try {
                Log2.error(throwable, "ScreenCaptureObserver: stop failed");
            } catch (Throwable rethrown) {
                this.started = false;
                throw rethrown;
            }
        }
        this.started = false;
    }

    /**
     * Delivery result for each capture event; only errors are acted on, by logging them.
     */
    public static final class CaptureCallback implements PlatformApi.Callback {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(Throwable error) {
            Intrinsics.checkNotNullParameter(error, "error");
            Log2.error(error, "ScreenCaptureObserver: userTakeScreenshot error");
        }
    }
}
