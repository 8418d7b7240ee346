/*
 * Tracks whether the app is visible in a screen recording and pushes every change to the Flutter
 * side through BridgeEvents. start registers a callback with the WindowManager on the context's
 * main executor and records the state that call returns. The callback then updates the recording
 * flag on each later change, and stop removes it. The registered flag makes start and stop
 * idempotent, and recording holds the last reported state for isRecording.
 */
package app.bridge;

import android.content.Context;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.util.function.Consumer;

import kotlin.jvm.internal.Intrinsics;

import logging.Log2;

import pigeon.PlatformApi;

public final class ScreenRecordingObserver {

    public final Context context;

    public final Consumer<Integer> callback = new Consumer<Integer>() {
        @Override
        public void accept(Integer state) {
            ScreenRecordingObserver.onRecordingStateChanged(ScreenRecordingObserver.this, state);
        }
    };
    /**
     * Set only after addScreenRecordingCallback succeeds.
     */
    public boolean registered;
    /**
     * Holds the last value passed to setRecording.
     */
    public boolean recording;

    public ScreenRecordingObserver(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    /**
     * Any state other than the visible one, including null, counts as not recording; for example,
     * a not-visible state sets recording to false and sends a notification.
     */
    public static final void onRecordingStateChanged(ScreenRecordingObserver observer, Integer state) {
        int visibleState = observer.getRecordingState();
        observer.setRecording(state != null && state.intValue() == visibleState);
    }

    public final boolean isRecording() {
        return this.recording;
    }

    /**
     * Notifies on every call, even when the value has not changed, and logs instead of throwing if
     * notifying fails.
     */
    public final void setRecording(boolean value) {
        this.recording = value;
        try {
            BridgeEvents.INSTANCE.events().notifyRecordingState(value, new RecordingCallback());
        } catch (Throwable throwable) {
            Log2.error(throwable, "ScreenRecordingObserver: notify failed");
        }
    }

    public final void start() {
        if (this.registered) {
            return;
        }
        // Without a WindowManager, start returns with registered still false, so a later start
        // tries again.
        Object systemService = this.context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager wm = systemService instanceof WindowManager ? (WindowManager) systemService : null;
        if (wm == null) {
            return;
        }
        try {
            // The call returns the current state, which is reported at once rather than waiting
            // for the first change.
            int initial = wm.addScreenRecordingCallback(ContextCompat.getMainExecutor(this.context), this.callback);
            this.registered = true;
            setRecording(initial == getRecordingState());
            Log2.info("ScreenRecordingObserver: started, currentState=%s", initial);
        } catch (Throwable throwable) {
            Log2.error(throwable, "ScreenRecordingObserver: start failed");
        }
    }

    public final void stop() {
        if (!this.registered) {
            return;
        }
        // registered is cleared even when no WindowManager is found or removing the callback
        // fails, so a later start registers again.
        Object systemService = this.context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager wm = systemService instanceof WindowManager ? (WindowManager) systemService : null;
        if (wm != null) {
            try {
                wm.removeScreenRecordingCallback(this.callback);
            } catch (Throwable throwable) {
                try {
                    Log2.error(throwable, "ScreenRecordingObserver: remove callback failed");
                } catch (Throwable rethrown) {
                    this.registered = false;
                    throw rethrown;
                }
            }
        }
        this.registered = false;
    }

    // State value the window manager reports while the app is visible in a recording.
    public final int getRecordingState() {
        return WindowManager.SCREEN_RECORDING_STATE_VISIBLE;
    }

    /**
     * Delivery result for each state push; errors are only logged.
     */
    public static final class RecordingCallback implements PlatformApi.Callback {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(Throwable error) {
            Intrinsics.checkNotNullParameter(error, "error");
            Log2.error(error, "ScreenRecordingObserver: screenCaptureDidChange error");
        }
    }
}
