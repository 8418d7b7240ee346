/*
 * Answers platform queries from the Flutter side, such as SDK level, output sample rate, audio
 * latency, device info and whether the screen is being recorded. It pushes latency, capture and
 * recording events back through BridgeEvents. The observers are created on attach only on new
 * enough SDK levels; otherwise their fields stay null, and the query and stop methods treat null
 * as not running.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import base.BaseApi;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import pigeon.PlatformApi;

import prefs.Prefs;

import utils.LatencyProbe;

/**
 * Owns the screen capture and screen recording observers and the audio latency probe for the
 * current activity. Both attach paths, onAttachedToActivity and
 * onReattachedToActivityForConfigChanges, attach the probe and start the observers, and both
 * detach paths, onDetachedFromActivity and onDetachedFromActivityForConfigChanges, undo all of
 * this before calling super.
 */
public final class PlatformPigeonImpl extends BaseApi implements PlatformApi.Host {

    /**
     * Null before attach, after detach, or below API 35; isRecordingActive then reports false.
     */
    public ScreenRecordingObserver screenRecordingObserver;

    /**
     * Null before attach, after detach, or below API 34.
     */
    public ScreenCaptureObserver screenCaptureObserver;

    /**
     * Created once with the instance and reused: each attach calls attach on it and each detach
     * calls release.
     */
    public final LatencyProbe audioLatencyProbe = new LatencyProbe(ProbeLatencyAction.INSTANCE);

    // Forwards each measured latency value to the Flutter side.
    public static final class ProbeLatencyAction implements Function1<Long, Unit> {
        /**
         * A stateless singleton, so the probe holds one shared action.
         */
        public static final ProbeLatencyAction INSTANCE = new ProbeLatencyAction();

        public final void reportLatency(long value) {
            // The result callback does nothing on success and only null-checks the error, so a
            // failed delivery is dropped.
            BridgeEvents.INSTANCE.events().notifyLatency(value, new ProbeLatencyCallback());
        }

        public static final class ProbeLatencyCallback implements PlatformApi.Callback {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Throwable error) {
                Intrinsics.checkNotNullParameter(error, "error");
            }
        }

        /**
         * Function1 entry point that the probe calls. It unboxes the value, so a null value throws
         * NullPointerException.
         */
        @Override
        public Unit invoke(Long value) {
            reportLatency(value.longValue());
            return Unit.INSTANCE;
        }
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        super.onAttachedToActivity(binding);
        // Read after super.onAttachedToActivity has run. With no current activity, nothing is
        // attached or started.
        Activity activity = currentActivity();
        if (activity != null) {
            this.audioLatencyProbe.attach(activity);
            startScreenCaptureObserver(activity);
            startScreenRecordingObserver(activity);
        }
    }

    @Override
    public Double outputSampleRate() {
        return getSampleRate();
    }

    public long getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public long getLatencyValue() {
        return this.audioLatencyProbe.latency();
    }

    /**
     * Reads the output sample rate property from AudioManager and parses it as a double, so 48000
     * gives 48000.0. No activity, no AudioManager, a missing property, non-numeric text or any
     * exception all leave the -1.0 sentinel.
     */
    public double getSampleRate() {
        double rate = -1.0d;
        try {
            Activity activity = activityOrNull();
            Object systemService = activity != null ? activity.getSystemService(Context.AUDIO_SERVICE) : null;
            AudioManager audioManager = systemService instanceof AudioManager ? (AudioManager) systemService : null;
            String value = audioManager != null ? audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE) : null;
            if (value != null) {
                Double d = StringsKt.toDoubleOrNull(value);
                if (d != null) {
                    rate = d.doubleValue();
                }
            }
        } catch (Exception e) {
        }
        return rate;
    }

    /**
     * Returns false whenever no recording observer is running.
     */
    public boolean isRecordingActive() {
        if (screenRecordingObserver != null) {
            return screenRecordingObserver.isRecording();
        }
        return false;
    }

    /**
     * Always false, and captureSupported reports it as is.
     */
    public boolean isCaptureSupported() {
        return false;
    }

    @Override
    public void onDetachedFromActivity() {
        // Tears down in reverse of attach: observers are stopped and nulled, the probe is
        // released, and only then is super called.
        stopScreenRecordingObserver();
        stopScreenCaptureObserver();
        this.audioLatencyProbe.release();
        super.onDetachedFromActivity();
    }

    public boolean isProbeActive() {
        return this.audioLatencyProbe.isActive();
    }

    public final void startScreenCaptureObserver(Activity activity) {
        // Screen capture callbacks need API 34; below it the field stays null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return;
        }
        // A second attach without a detach keeps the existing observer instead of registering
        // twice.
        if (this.screenCaptureObserver != null) {
            return;
        }
        // The observer is stored even if its start failed, because start catches and logs the
        // error itself.
        ScreenCaptureObserver observer = new ScreenCaptureObserver(activity);
        observer.start();
        this.screenCaptureObserver = observer;
    }

    public final void startScreenRecordingObserver(Context context) {
        // Screen recording callbacks need API 35; below it the field stays null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return;
        }
        if (this.screenRecordingObserver != null) {
            return;
        }
        ScreenRecordingObserver observer = new ScreenRecordingObserver(context);
        observer.start();
        this.screenRecordingObserver = observer;
    }

    public final void stopScreenCaptureObserver() {
        if (screenCaptureObserver != null) {
            screenCaptureObserver.stop();
        }
        // Nulled unconditionally so that a later attach creates a fresh observer.
        this.screenCaptureObserver = null;
    }

    public final void stopScreenRecordingObserver() {
        if (screenRecordingObserver != null) {
            screenRecordingObserver.stop();
        }
        this.screenRecordingObserver = null;
    }

    @Override
    public Long audioLatency() {
        // Gives the live value from the probe, unlike buildDeviceInfo, which reads the stored
        // latency from Prefs.
        return getLatencyValue();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        // After a configuration change the new activity gets the probe and fresh observers, since
        // the preceding detach cleared both fields.
        super.onReattachedToActivityForConfigChanges(binding);
        Activity activity = currentActivity();
        if (activity != null) {
            this.audioLatencyProbe.attach(activity);
            startScreenCaptureObserver(activity);
            startScreenRecordingObserver(activity);
        }
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // Same teardown as onDetachedFromActivity, so a following reattach starts from null
        // fields.
        stopScreenRecordingObserver();
        stopScreenCaptureObserver();
        this.audioLatencyProbe.release();
        super.onDetachedFromActivityForConfigChanges();
    }

    @Override
    public Boolean captureSupported() {
        return isCaptureSupported();
    }

    @Override
    public Long sdkVersion() {
        return getSdkVersion();
    }

    @Override
    public PlatformApi.DeviceInfo buildDeviceInfo() {
        // The device field joins the device name and SDK level with an underscore, giving a device
        // name followed by _34 on API 34.
        return new PlatformApi.DeviceInfo.Builder().setDevice(Build.DEVICE + "_" + Build.VERSION.SDK_INT).setModel(Build.MODEL).setBrand(Build.BRAND).setLatency(Prefs.INSTANCE.getLatency()).build();
    }

    @Override
    public Boolean screenRecording() {
        return isRecordingActive();
    }

    @Override
    public Boolean latencyProbeActive() {
        return isProbeActive();
    }
}
