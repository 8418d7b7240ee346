/*
 * Carries platform state between Android and Flutter in both directions. Host's setUp binds each
 * query to a channel that replies at once with the value, using PlatformCodec so a DeviceInfo
 * travels under its own type tag. PlatformFlutterApi sends events the other way on the same codec
 * and reports each reply to a Callback. DeviceInfo converts to and from the positional list the
 * codec writes.
 */
package pigeon;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * Platform state (Host) and the events that go to the Flutter side (PlatformFlutterApi, on the
 * channels "dev.flutter.pigeon.app.PlatformFlutterApi.<method>").
 */
public final class PlatformApi {
    /** The result of a call to the Flutter side. */
    public interface Callback {
        void onSuccess();

        void onError(Throwable error);
    }

    public static final class DeviceInfo {
        public String device;
        public String model;
        public String brand;
        public Long latency;

        public List<Object> toList() {
            // The order device, model, brand, latency is the wire order and must match fromList.
            return Arrays.asList(device, model, brand, latency);
        }

        public static DeviceInfo fromList(List<Object> list) {
            // Reads by position and casts, so a shorter list or a wrong element type throws.
            return new Builder().setDevice((String) list.get(0)).setModel((String) list.get(1))
                    .setBrand((String) list.get(2)).setLatency(PigeonChannels.toLong(list.get(3))).build();
        }

        public static final class Builder {
            /**
             * build returns this same instance, so a setter called after build still changes the
             * built object.
             */
            private final DeviceInfo info = new DeviceInfo();

            public Builder setDevice(String device) {
                info.device = device;
                return this;
            }

            public Builder setModel(String model) {
                info.model = model;
                return this;
            }

            public Builder setBrand(String brand) {
                info.brand = brand;
                return this;
            }

            public Builder setLatency(Long latency) {
                info.latency = latency;
                return this;
            }

            public DeviceInfo build() {
                return info;
            }
        }
    }

    /** The standard codec plus tag 128 for a DeviceInfo, sent as its list. */
    public static final class PlatformCodec extends StandardMessageCodec {
        @Override
        @SuppressWarnings("unchecked")
        protected Object readValueOfType(byte type, ByteBuffer buffer) {
            // The codec reads its type marker as a signed byte, so 128 is compared as a byte; any
            // other tag falls through to the standard types.
            return type == (byte) 128 ? DeviceInfo.fromList((List<Object>) readValue(buffer)) : super.readValueOfType(type, buffer);
        }

        @Override
        protected void writeValue(ByteArrayOutputStream stream, Object value) {
            if (value instanceof DeviceInfo) {
                // write keeps the int's low eight bits, so 128 goes out as the byte the reader
                // matches.
                stream.write(128);
                // The fields follow the tag as a standard list, which readValueOfType reads back
                // with readValue.
                writeValue(stream, ((DeviceInfo) value).toList());
            } else {
                super.writeValue(stream, value);
            }
        }
    }

    public interface Host {
        Double outputSampleRate();

        Long audioLatency();

        Boolean captureSupported();

        Long sdkVersion();

        DeviceInfo buildDeviceInfo();

        Boolean screenRecording();

        Boolean latencyProbeActive();

        static void setUp(BinaryMessenger messenger, Host api) {
            // The custom codec is needed because buildDeviceInfo replies with a DeviceInfo.
            PigeonChannels c = new PigeonChannels(messenger, new PlatformCodec(), "PlatformApi");
            c.bind("outputSampleRate", a -> api.outputSampleRate());
            c.bind("audioLatency", a -> api.audioLatency());
            c.bind("captureSupported", a -> api.captureSupported());
            c.bind("sdkVersion", a -> api.sdkVersion());
            c.bind("buildDeviceInfo", a -> api.buildDeviceInfo());
            c.bind("screenRecording", a -> api.screenRecording());
            c.bind("latencyProbeActive", a -> api.latencyProbeActive());
        }
    }

    /** Calls to the Flutter side; a reply other than a list of at most one element is an error. */
    public static final class PlatformFlutterApi {
        private final BinaryMessenger messenger;

        public PlatformFlutterApi(BinaryMessenger messenger) {
            this.messenger = messenger;
        }

        public void notifyLatency(Long latency, Callback callback) {
            send("notifyLatency", Arrays.asList(latency), callback);
        }

        public void notifyScreenCapture(Callback callback) {
            // Sending null means the Flutter side gets no argument list.
            send("notifyScreenCapture", null, callback);
        }

        public void notifyRecordingState(Boolean recording, Callback callback) {
            send("notifyRecordingState", Arrays.asList(recording), callback);
        }

        private void send(String method, List<Object> args, Callback callback) {
            String name = PigeonChannels.PREFIX + "PlatformFlutterApi." + method;
            new BasicMessageChannel<>(messenger, name, new PlatformCodec()).send(args, reply -> {
                // An empty list or [null] counts as success; a longer list, such as a
                // three-element error, and a null reply both go to onError.
                if (reply instanceof List && ((List<?>) reply).size() <= 1) {
                    callback.onSuccess();
                } else {
                    callback.onError(new IllegalStateException(name + " failed: " + reply));
                }
            });
        }
    }
}
