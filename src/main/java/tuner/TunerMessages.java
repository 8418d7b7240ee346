/*
 * Carries tuner calls between Dart and Android over Flutter basic message channels. TunerApi.setUp
 * registers one channel per host method; each handler unpacks the argument list, calls the
 * TunerApi implementation and replies with a one-element list holding the result, or with the
 * three-element list from wrapError when the call throws. TunerFlutterApi goes the other way,
 * sending audio batches and permission results to Dart on channels of its own. TunerRecordConfig
 * travels as a four-element list, and TunerCodec tags it with 128 so the host channels can encode
 * and decode it; the Dart-bound channels use the plain StandardMessageCodec.
 */
package tuner;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

public abstract class TunerMessages {

    /**
     * Packs a throwable into the three-element error reply: its toString text, the simple class
     * name, and a details string with the cause and Android's formatted stack trace. A null cause
     * is printed as the text null by string concatenation, so the third entry is present even
     * then.
     */
    public static ArrayList<Object> wrapError(Throwable exception) {
        ArrayList<Object> errorList = new ArrayList<>(3);
        errorList.add(exception.toString());
        errorList.add(exception.getClass().getSimpleName());
        errorList.add("Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
        return errorList;
    }

    /**
     * Callback handed to TunerApi.checkRecordPermission; the reply on that channel goes out only
     * when the implementation calls reply, which may be after the channel handler has returned.
     */
    public interface ResultHandler {
        void reply(Object object);
    }

    /**
     * StandardMessageCodec extended with one custom type so TunerRecordConfig values can cross the
     * host channels, while other values keep the standard encoding. INSTANCE is the shared codec
     * returned by TunerApi.getCodec.
     */
    public static class TunerCodec extends StandardMessageCodec {
        public static final TunerCodec INSTANCE = new TunerCodec();

        @Override
        public Object readValueOfType(byte type, ByteBuffer byteBuffer) {
            switch (type) {
                // Type tag 128 marks a TunerRecordConfig.
                case -128:
                    // Decodes the list that follows the tag and rebuilds the record from its four
                    // positions; a list shorter than four entries throws IndexOutOfBoundsException
                    // inside fromList.
                    return TunerRecordConfig.fromList((ArrayList<Object>) readValue(byteBuffer));
                default:
                    // Any other tag, the standard types included, is decoded by
                    // StandardMessageCodec.
                    return super.readValueOfType(type, byteBuffer);
            }
        }

        @Override
        public void writeValue(ByteArrayOutputStream byteArrayOutputStream, Object object) {
            // Null takes the standard path too, because instanceof is false for null, so it is
            // written as the standard null value.
            if (!(object instanceof TunerRecordConfig)) {
                super.writeValue(byteArrayOutputStream, object);
            } else {
                // write(int) keeps only the low eight bits, so 128 goes out as 0x80 and
                // readValueOfType reads it back as -128.
                byteArrayOutputStream.write(128);
                // The record goes out in its four-element toList form through writeValue itself, so
                // the superclass encodes the fields.
                writeValue(byteArrayOutputStream, ((TunerRecordConfig) object).toList());
            }
        }
    }


    /**
     * Host-side operations Dart can call, registered through setUp. Each method except
     * checkRecordPermission answers synchronously, and its return value or thrown exception
     * becomes the channel reply.
     */
    public interface TunerApi {
        void stopMicrophoneTracker();

        void iosPlaySuccessAudio(String path);

        void stopOnlyRecord();

        void pauseOnlyRecord();

        void resumeOnlyRecord();

        void startOnlyRecord(String recordPath);

        void stopMicAndRecord();

        /**
         * Goes back to Dart as a TunerRecordConfig, which is why the host channels use TunerCodec
         * rather than the plain standard codec.
         */
        TunerRecordConfig getRecordConfig();

        void pauseMicAndRecord();

        /**
         * The handler passes a null rate from Dart through as null.
         */
        void startMicrophoneTracker(Long sampleRate);

        void destroy();

        /**
         * Asynchronous: the answer comes back through result rather than a return value, and is
         * sent to Dart as a one-element list when result.reply is called.
         */
        void checkRecordPermission(ResultHandler result);

        /**
         * Boxed, so a null return reaches Dart as a null first element.
         */
        Double getSystemSamprate();

        /**
         * Both arguments come from one two-element message, path first and sample rate second.
         */
        void startMicWithRecord(String recordPath, Long sampleRate);

        void resumeMicAndRecord();

        /** The codec used by TunerApi. */
        static MessageCodec getCodec() {
            // Returns the shared INSTANCE, so every channel registered by setUp encodes
            // TunerRecordConfig the same way.
            return TunerCodec.INSTANCE;
        }
        /** Sets up an instance of `TunerApi` to handle messages through the `binaryMessenger`. */
        static void setUp(BinaryMessenger binaryMessenger, TunerApi api) {

            {
                // Each block builds one channel named by the fixed prefix plus a method name and
                // binds it to that method; with a null api every one of these channels has its
                // handler cleared instead. The channel with the setup suffix dispatches to
                // checkRecordPermission.
                BasicMessageChannel channel =
                        new BasicMessageChannel(
                                binaryMessenger,
                                "dev.flutter.pigeon.flutter_tuner_sdk.TunerApi.setup",
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler(
                            (message, reply) -> {
                                // Filled only inside the ResultHandler, so nothing is replied
                                // until the implementation calls back.
                                ArrayList<Object> wrapped = new ArrayList<>();
                                api.checkRecordPermission(
                                        new ResultHandler() {
                                            @Override
                                            public void reply(Object object) {
                                                // The implementation must reply with a Boolean or
                                                // null; any other type fails this cast with
                                                // ClassCastException.
                                                sendBooleanResult((Boolean) object);
                                            }

                                            public void sendBooleanResult(Boolean result) {
                                                // The result becomes the only element of the reply,
                                                // e.g. [true] when permission is granted.
                                                wrapped.add(0, result);
                                                reply.reply(wrapped);
                                            }
                                        });
                            });
                } else {
                    // Clearing the handler detaches any api bound to this channel by an earlier
                    // setUp call on the same messenger.
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel channel =
                        new BasicMessageChannel(
                                binaryMessenger,
                                "dev.flutter.pigeon.flutter_tuner_sdk.TunerApi.startMicrophoneTracker",
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler(
                            (message, reply) -> {
                                ArrayList<Object> wrapped = new ArrayList<>();
                                // Arguments arrive as a list in the order Dart sends them; here it
                                // has one element, the sample rate.
                                ArrayList<Object> args = (ArrayList<Object>) message;
                                // StandardMessageCodec decodes integers that fit in 32 bits as
                                // Integer and larger ones as Long, so the value is read as Number
                                // and widened with longValue; e.g. Integer 44100 becomes 44100L,
                                // and null stays null.
                                Number sampleRateArg = (Number) args.get(0);
                                try {
                                    api.startMicrophoneTracker(sampleRateArg == null ? null : sampleRateArg.longValue());
                                    // A void call replies with [null], so a success reply stays a
                                    // one-element list, different in length from the three-element
                                    // error list.
                                    wrapped.add(0, null);
                                } catch (Throwable exception) {
                                    // Any throwable from the api call, Errors included, becomes
                                    // the error reply rather than escaping the handler.
                                    wrapped = wrapError(exception);
                                }
                                // Sent once per message, whether the call succeeded or failed.
                                reply.reply(wrapped);
                            });
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel channel =
                        new BasicMessageChannel(
                                binaryMessenger,
                                "dev.flutter.pigeon.flutter_tuner_sdk.TunerApi.stopMicrophoneTracker",
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler(
                            (message, reply) -> {
                                ArrayList<Object> wrapped = new ArrayList<>();
                                try {
                                    // Takes no arguments, so the incoming message is not read.
                                    api.stopMicrophoneTracker();
                                    wrapped.add(0, null);
                                } catch (Throwable exception) {
                                    wrapped = wrapError(exception);
                                }
                                reply.reply(wrapped);
                            });
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel channel =
                        new BasicMessageChannel(
                                binaryMessenger,
                                "dev.flutter.pigeon.flutter_tuner_sdk.TunerApi.getSystemSamprate",
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler(
                            (message, reply) -> {
                                ArrayList<Object> wrapped = new ArrayList<>();
                                try {
                                    Double output = api.getSystemSamprate();

                                    // A rate of 44100.0, for example, is replied as [44100.0].
                                    wrapped.add(0, output);
                                } catch (Throwable exception) {
                                    wrapped = wrapError(exception);
                                }
                                reply.reply(wrapped);
                            });
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel channel =
                        new BasicMessageChannel(
                                binaryMessenger,
                                "dev.flutter.pigeon.flutter_tuner_sdk.TunerApi.getRecordConfig",
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler(
                            (message, reply) -> {
                                ArrayList<Object> wrapped = new ArrayList<>();
                                try {
                                    // The record goes into the reply unconverted; TunerCodec
                                    // writes it as tag 128 followed by its four fields.
                                    TunerRecordConfig output = api.getRecordConfig();

                                    wrapped.add(0, output);
                                } catch (Throwable exception) {
                                    wrapped = wrapError(exception);
                                }
                                reply.reply(wrapped);
                            });
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel channel =
                        new BasicMessageChannel(
                                binaryMessenger,
                                "dev.flutter.pigeon.flutter_tuner_sdk.TunerApi.startOnlyRecord",
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler(
                            (message, reply) -> {
                                ArrayList<Object> wrapped = new ArrayList<>();
                                ArrayList<Object> args = (ArrayList<Object>) message;
                                // Casting null to String succeeds, so a null path reaches
                                // startOnlyRecord unchanged.
                                String recordPathArg = (String) args.get(0);
                                try {
                                    api.startOnlyRecord(recordPathArg);
                                    wrapped.add(0, null);
                                } catch (Throwable exception) {
                                    wrapped = wrapError(exception);
                                }
                                reply.reply(wrapped);
                            });
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel channel =
                        new BasicMessageChannel(
                                binaryMessenger,
                                "dev.flutter.pigeon.flutter_tuner_sdk.TunerApi.pauseOnlyRecord",
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler(
                            (message, reply) -> {
                                ArrayList<Object> wrapped = new ArrayList<>();
                                try {
                                    // Like the other argument-free handlers, the reply carries no
                                    // value, only [null] or the error list.
                                    api.pauseOnlyRecord();
                                    wrapped.add(0, null);
                                } catch (Throwable exception) {
                                    wrapped = wrapError(exception);
                                }
                                reply.reply(wrapped);
                            });
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel channel =
                        new BasicMessageChannel(
                                binaryMessenger,
                                "dev.flutter.pigeon.flutter_tuner_sdk.TunerApi.resumeOnlyRecord",
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler(
                            (message, reply) -> {
                                ArrayList<Object> wrapped = new ArrayList<>();
                                try {
                                    api.resumeOnlyRecord();
                                    wrapped.add(0, null);
                                } catch (Throwable exception) {
                                    wrapped = wrapError(exception);
                                }
                                reply.reply(wrapped);
                            });
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel channel =
                        new BasicMessageChannel(
                                binaryMessenger,
                                "dev.flutter.pigeon.flutter_tuner_sdk.TunerApi.stopOnlyRecord",
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler(
                            (message, reply) -> {
                                ArrayList<Object> wrapped = new ArrayList<>();
                                try {
                                    // Errors while stopping come back to Dart through wrapError
                                    // like any other call.
                                    api.stopOnlyRecord();
                                    wrapped.add(0, null);
                                } catch (Throwable exception) {
                                    wrapped = wrapError(exception);
                                }
                                reply.reply(wrapped);
                            });
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel channel =
                        new BasicMessageChannel(
                                binaryMessenger,
                                "dev.flutter.pigeon.flutter_tuner_sdk.TunerApi.startMicWithRecord",
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler(
                            (message, reply) -> {
                                ArrayList<Object> wrapped = new ArrayList<>();
                                ArrayList<Object> args = (ArrayList<Object>) message;
                                // Path is element 0 and sample rate element 1; the rate gets the
                                // same Integer-or-Long widening as in startMicrophoneTracker.
                                String recordPathArg = (String) args.get(0);
                                Number sampleRateArg = (Number) args.get(1);
                                try {
                                    api.startMicWithRecord(recordPathArg, sampleRateArg == null ? null : sampleRateArg.longValue());
                                    wrapped.add(0, null);
                                } catch (Throwable exception) {
                                    wrapped = wrapError(exception);
                                }
                                reply.reply(wrapped);
                            });
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel channel =
                        new BasicMessageChannel(
                                binaryMessenger,
                                "dev.flutter.pigeon.flutter_tuner_sdk.TunerApi.pauseMicAndRecord",
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler(
                            (message, reply) -> {
                                ArrayList<Object> wrapped = new ArrayList<>();
                                try {
                                    api.pauseMicAndRecord();
                                    wrapped.add(0, null);
                                } catch (Throwable exception) {
                                    wrapped = wrapError(exception);
                                }
                                reply.reply(wrapped);
                            });
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel channel =
                        new BasicMessageChannel(
                                binaryMessenger,
                                "dev.flutter.pigeon.flutter_tuner_sdk.TunerApi.resumeMicAndRecord",
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler(
                            (message, reply) -> {
                                ArrayList<Object> wrapped = new ArrayList<>();
                                try {
                                    api.resumeMicAndRecord();
                                    wrapped.add(0, null);
                                } catch (Throwable exception) {
                                    wrapped = wrapError(exception);
                                }
                                reply.reply(wrapped);
                            });
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel channel =
                        new BasicMessageChannel(
                                binaryMessenger,
                                "dev.flutter.pigeon.flutter_tuner_sdk.TunerApi.stopMicAndRecord",
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler(
                            (message, reply) -> {
                                ArrayList<Object> wrapped = new ArrayList<>();
                                try {
                                    api.stopMicAndRecord();
                                    wrapped.add(0, null);
                                } catch (Throwable exception) {
                                    wrapped = wrapError(exception);
                                }
                                reply.reply(wrapped);
                            });
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel channel =
                        new BasicMessageChannel(
                                binaryMessenger,
                                "dev.flutter.pigeon.flutter_tuner_sdk.TunerApi.destroy",
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler(
                            (message, reply) -> {
                                ArrayList<Object> wrapped = new ArrayList<>();
                                try {
                                    // A failure inside destroy is reported through wrapError as
                                    // well, so Dart learns of it from the reply.
                                    api.destroy();
                                    wrapped.add(0, null);
                                } catch (Throwable exception) {
                                    wrapped = wrapError(exception);
                                }
                                reply.reply(wrapped);
                            });
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel channel =
                        new BasicMessageChannel(
                                binaryMessenger,
                                "dev.flutter.pigeon.flutter_tuner_sdk.TunerApi.iosPlaySuccessAudio",
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler(
                            (message, reply) -> {
                                ArrayList<Object> wrapped = new ArrayList<>();
                                ArrayList<Object> args = (ArrayList<Object>) message;
                                // The path is element 0 of the argument list and is passed on as
                                // received.
                                String pathArg = (String) args.get(0);
                                try {
                                    api.iosPlaySuccessAudio(pathArg);
                                    wrapped.add(0, null);
                                } catch (Throwable exception) {
                                    wrapped = wrapError(exception);
                                }
                                reply.reply(wrapped);
                            });
                } else {
                    channel.setMessageHandler(null);
                }
            }
        }
    }
    /**
     * Sends messages from Android to Dart; it keeps only the messenger, and each send builds a
     * fresh channel with the standard codec.
     */
    public static class TunerFlutterApi {
        public final BinaryMessenger binaryMessenger;

        public TunerFlutterApi(BinaryMessenger argBinaryMessenger) {
            this.binaryMessenger = argBinaryMessenger;
        }
        public interface Reply<T> {
            void reply(T reply);
        }
        /** The codec used by TunerFlutterApi. */
        public static MessageCodec getCodec() {
            // A new plain codec per call suffices because the payloads sent here are byte arrays,
            // doubles and booleans, all standard types; a TunerRecordConfig could not be encoded
            // by it.
            return new StandardMessageCodec();
        }
        /**
         * Sends [data, duration] to Dart. The callback gets null once any reply arrives; the reply
         * content is not inspected.
         */
        public void onReceiveData(byte[] dataArg, Double durationArg, Reply<Void> callback) {
            BasicMessageChannel channel =
                    new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.flutter_tuner_sdk.TunerFlutterApi.onReceiveData", getCodec());
            channel.send(
                    new ArrayList<>(Arrays.asList(dataArg, durationArg)),
                    channelReply -> {
                        callback.reply(null);
                    });
        }
        /**
         * Sends [result] to Dart, e.g. [false] after a denied check; the callback behaves as in
         * onReceiveData.
         */
        public void requestPermissionCallback(Boolean resultArg, Reply<Void> callback) {
            BasicMessageChannel channel =
                    new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.flutter_tuner_sdk.TunerFlutterApi.requestPermissionCallback", getCodec());
            channel.send(
                    new ArrayList<>(Collections.singletonList(resultArg)),
                    channelReply -> {
                        callback.reply(null);
                    });
        }
    }
    /**
     * Audio format record passed between the two sides; all four fields are nullable Longs, and
     * the order sampleRate, channelConfig, bitsPerSample, channelCount is the wire order shared by
     * toList and fromList.
     */
    public static final class TunerRecordConfig {
        public Long sampleRate;

        public void setSampleRate(Long setterArg) {
            this.sampleRate = setterArg;
        }

        public Long channelConfig;

        public void setChannelConfig(Long setterArg) {
            this.channelConfig = setterArg;
        }

        public Long bitsPerSample;

        public void setBitsPerSample(Long setterArg) {
            this.bitsPerSample = setterArg;
        }

        public Long channelCount;

        public void setChannelCount(Long setterArg) {
            this.channelCount = setterArg;
        }

        @SuppressWarnings({"unchecked"})
        public static TunerRecordConfig fromList(ArrayList<Object> list) {
            TunerRecordConfig pigeonResult = new TunerRecordConfig();
            Object sampleRate = list.get(0);
            pigeonResult.setSampleRate(
                    (sampleRate == null)
                            ? null
                            : ((sampleRate instanceof Integer) ? (Integer) sampleRate : (Long) sampleRate));
            Object channelConfig = list.get(1);
            pigeonResult.setChannelConfig(
                    (channelConfig == null)
                            ? null
                            : ((channelConfig instanceof Integer)
                                    ? (Integer) channelConfig
                                    : (Long) channelConfig));
            Object bitsPerSample = list.get(2);
            pigeonResult.setBitsPerSample(
                    (bitsPerSample == null)
                            ? null
                            : ((bitsPerSample instanceof Integer)
                            ? (Integer) bitsPerSample
                            : (Long) bitsPerSample));
            Object channelCount = list.get(3);
            pigeonResult.setChannelCount(
                    (channelCount == null)
                            ? null
                            : ((channelCount instanceof Integer)
                            ? (Integer) channelCount
                            : (Long) channelCount));
            return pigeonResult;
        }

        /**
         * Produces the list in the wire order fromList reads, nulls included, so
         * fromList(toList()) restores the same four values.
         */
        public ArrayList<Object> toList() {
            ArrayList<Object> toListResult = new ArrayList<>(4);
            toListResult.add(sampleRate);
            toListResult.add(channelConfig);
            toListResult.add(bitsPerSample);
            toListResult.add(channelCount);
            return toListResult;
        }
        /** Builder for {@link TunerRecordConfig}. */
        public static final class Builder {
            public Long sampleRate;

            public Builder withSampleRate(Long setterArg) {
                this.sampleRate = setterArg;
                return this;
            }

            public Long channelConfig;

            public Builder withChannelConfig(Long setterArg) {
                this.channelConfig = setterArg;
                return this;
            }

            public Long bitsPerSample;

            public Builder withBitsPerSample(Long setterArg) {
                this.bitsPerSample = setterArg;
                return this;
            }

            public Long channelCount;

            public Builder withChannelCount(Long setterArg) {
                this.channelCount = setterArg;
                return this;
            }
            /** Builds the instance. */
            public TunerRecordConfig build() {
                // Fields are copied as they are; any never set stay null in the built record, and
                // the builder can be reused for more records.
                TunerRecordConfig pigeonReturn = new TunerRecordConfig();
                pigeonReturn.setSampleRate(sampleRate);
                pigeonReturn.setChannelConfig(channelConfig);
                pigeonReturn.setBitsPerSample(bitsPerSample);
                pigeonReturn.setChannelCount(channelCount);
                return pigeonReturn;
            }
        }
    }
}
