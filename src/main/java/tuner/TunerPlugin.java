/*
 * Implements the tuner host API on Android by forwarding recording and microphone commands to a
 * RecordUtil and streaming its audio back to Dart. The RecordUtil exists only after
 * checkRecordPermission succeeds with an attached activity and a messenger set through
 * setMessenger; before that, and after destroy, every call that needs the recorder skips it. Audio
 * chunks arrive through onRecordData, are appended to pendingBuffer with their durations summed,
 * and go to Dart from the UI thread in batches of at least bufferSize bytes. The start methods set
 * bufferSize from the requested sample rate and clear the pending batch, and the stop methods
 * clear it too.
 */
package tuner;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.example.flutter_tuner_sdk.record.RecordUtil;

import io.flutter.plugin.common.BinaryMessenger;

import logging.AppLogger;

import plugin.ActivityPlugin;

import recorder.RecordDataListener;

import kotlin.collections.ArraysKt;

import kotlin.jvm.internal.Intrinsics;

public final class TunerPlugin extends ActivityPlugin implements TunerMessages.TunerApi, RecordDataListener {
    public BinaryMessenger messenger;
    public RecordUtil recordUtil;

    /**
     * Byte count that triggers a send in onRecordData; 2048 holds until a start method replaces it
     * with the requested sample rate.
     */
    public int bufferSize = 2048;
    /**
     * Audio bytes received since the last batch was sent.
     */
    public byte[] pendingBuffer = new byte[0];
    /**
     * Sum of the durations of the chunks held in pendingBuffer, sent alongside the batch.
     */
    public double bufferedDuration = 0.0;

    public double getDefaultSampleRate() {
        return 44100.0;
    }

    public final void setMessenger(BinaryMessenger messenger) {
        this.messenger = messenger;
    }

    @Override
    public TunerMessages.TunerRecordConfig getRecordConfig() {

        // Fixed values, independent of any sample rate passed to a start method.
        return new TunerMessages.TunerRecordConfig.Builder()
                .withSampleRate(44100L)
                .withChannelConfig(1L)
                .withBitsPerSample(16L)
                .withChannelCount(2L)
                .build();
    }

    @Override
    public void startOnlyRecord(String recordPath) {
        Intrinsics.checkNotNullParameter(recordPath, "recordPath");
        if(recordUtil != null) {
            recordUtil.startRecord(recordPath);
        }
    }

    @Override
    public void pauseOnlyRecord() {
        if(recordUtil != null) {
            recordUtil.pause();
        }
    }

    @Override
    public void resumeOnlyRecord() {
        if(recordUtil != null) {
            recordUtil.resume();
        }
    }

    @Override
    public void startMicWithRecord(String recordPath, Long sampleRate) {
        // The boxed sample rate is unboxed for startRecordingWithPath.
        startRecordingWithPath(recordPath, sampleRate);
    }

    @Override
    public void pauseMicAndRecord() {
        if(recordUtil != null) {
            recordUtil.pause();
        }
    }

    @Override
    public void resumeMicAndRecord() {
        if(recordUtil != null) {
            recordUtil.resume();
        }
    }

    public void startRecordingWithPath(String recordPath, long sampleRate) {
        Intrinsics.checkNotNullParameter(recordPath, "recordPath");
        // The sample rate doubles as the batch threshold in bytes: a rate of 44100 makes
        // onRecordData hold audio until 44100 bytes are buffered, and the recorder gets the same
        // size.
        this.bufferSize = (int)sampleRate;
        // Clearing here keeps bytes left from an earlier session out of the first batch.
        this.pendingBuffer = new byte[0];
        this.bufferedDuration = 0.0;
        if(recordUtil != null) {
            recordUtil.setBufferSize((int)sampleRate);
            recordUtil.startWithRecord(recordPath);
        }
    }

    @Override
    public void stopOnlyRecord() {
        if(recordUtil != null) {
            recordUtil.stopRecord();
        }
    }

    @Override
    public void stopMicAndRecord() {
        if(recordUtil != null) {
            recordUtil.stop();
        }
        // Unsent bytes are dropped on stop, not flushed to Dart.
        this.pendingBuffer = new byte[0];
        this.bufferedDuration = 0.0;
    }

    @Override
    public void stopMicrophoneTracker() {
        if(recordUtil != null) {
            recordUtil.stop();
        }
        this.pendingBuffer = new byte[0];
        this.bufferedDuration = 0.0;
    }

    @Override
    public void startMicrophoneTracker(Long sampleRate) {
        startTracker(sampleRate);
    }

    public void startTracker(long sampleRate) {
        // Same setup as startRecordingWithPath, but the recorder is started through start with no
        // record path.
        this.bufferSize = (int)sampleRate;
        this.pendingBuffer = new byte[0];
        this.bufferedDuration = 0.0;
        if(recordUtil != null) {
            recordUtil.setBufferSize((int)sampleRate);
            recordUtil.start();
        }
    }

    @Override
    public void destroy() {
        if(recordUtil != null) {
            recordUtil.release();
        }
        // With recordUtil null, later calls skip the recorder until a granted
        // checkRecordPermission creates a new one.
        this.recordUtil = null;
    }

    @Override
    public void checkRecordPermission(TunerMessages.ResultHandler result) {
        Intrinsics.checkNotNullParameter(result, "result");
        Activity activity = getActivity();
        // Throws NullPointerException when no activity is attached.
        Intrinsics.checkNotNull(activity);
        if(ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            AppLogger.log("RoomController checkRecordPermission success");
            // The first granted check builds the RecordUtil with this plugin as its listener; a later
            // one keeps it, so a recorder under way is not left running out of reach.
            if(this.recordUtil == null) {
                this.recordUtil = new RecordUtil();
            }
            recordUtil.setListener(this);
            BinaryMessenger messenger = this.messenger;
            Intrinsics.checkNotNull(messenger);
            // Dart hears the outcome twice: through this callback channel and through the reply to
            // the permission call.
            new TunerMessages.TunerFlutterApi(messenger).requestPermissionCallback(Boolean.TRUE, TunerPlugin::onPermissionGranted);
            result.reply(Boolean.TRUE);
        } else {
            BinaryMessenger messenger = this.messenger;
            Intrinsics.checkNotNull(messenger);
            new TunerMessages.TunerFlutterApi(messenger).requestPermissionCallback(Boolean.FALSE, TunerPlugin::onPermissionDenied);
            result.reply(Boolean.FALSE);
        }
    }

    private static void onPermissionGranted(Void it) {
    }

    private static void onPermissionDenied(Void it) {
    }

    @Override
    public void onRecordData(byte[] bufferArg, double duration) {
        Intrinsics.checkNotNullParameter(bufferArg, "bufferArg");
        // plus returns a new concatenated array; e.g. with bufferSize 44100 and 4096-byte chunks,
        // ten chunks hold 40960 bytes and wait, and the eleventh brings 45056, all of which go out
        // as one batch.
        pendingBuffer = ArraysKt.plus(pendingBuffer, bufferArg);
        bufferedDuration += duration;
        // Forward the collected audio only once at least bufferSize bytes are buffered.
        if(pendingBuffer.length < bufferSize) {
            return;
        }
        final Activity activity = getActivity();
        if(activity != null) {
            // The batch is taken and the buffer reset here, on the recorder's thread: a reset in the
            // posted task raced with the chunks read meanwhile (empty batches, wrong durations).
            final byte[] batch = pendingBuffer;
            final double batchDuration = bufferedDuration;
            pendingBuffer = new byte[0];
            bufferedDuration = 0.0;
            // Flutter channel messages are sent from the platform's main thread, so the send is
            // posted there.
            activity.runOnUiThread(() -> {
                BinaryMessenger messenger = this.messenger;
                Intrinsics.checkNotNull(messenger);
                new TunerMessages.TunerFlutterApi(messenger).onReceiveData(batch, batchDuration, TunerPlugin::onDataSent);
            });
        }
    }

    private static void onDataSent(Void it) {
    }

    @Override
    public Double getSystemSamprate() {
        // Returns the fixed 44100.0, not a value read from the device.
        return getDefaultSampleRate();
    }

    @Override
    public void iosPlaySuccessAudio(String path) {
    }
}
