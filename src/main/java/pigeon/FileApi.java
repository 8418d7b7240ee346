package pigeon;

import android.util.Log;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.ArrayList;

/** The file host's channels, one per method, on TunerMessages' wire conventions. */
public final class FileApi {
    private FileApi() {
    }

    public interface Host {
        void uploadFile(String filePath, String userId, String businessType, Long maxBytes);

        void setUserQuota(String userId, Long maxBytes);

        void info(String log);

        String getScenePath(String sceneName);
    }

    private interface Method {
        Object call(ArrayList<Object> args);
    }

    /** Sets up the host's channels on the messenger; a null host removes their handlers. */
    public static void setUp(BinaryMessenger messenger, Host host) {
        channel(messenger, "uploadFile", host == null ? null : args -> {
            host.uploadFile((String) args.get(0), (String) args.get(1), (String) args.get(2), toLong(args.get(3)));
            return null;
        });
        channel(messenger, "setUserQuota", host == null ? null : args -> {
            host.setUserQuota((String) args.get(0), toLong(args.get(1)));
            return null;
        });
        channel(messenger, "info", host == null ? null : args -> {
            host.info((String) args.get(0));
            return null;
        });
        channel(messenger, "getScenePath", host == null ? null : args -> host.getScenePath((String) args.get(0)));
    }

    /** An Integer or a Long both become a Long; null stays null. */
    private static Long toLong(Object value) {
        return value == null ? null : ((Number) value).longValue();
    }

    @SuppressWarnings("unchecked")
    private static void channel(BinaryMessenger messenger, String method, Method body) {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(messenger,
                "dev.flutter.pigeon.flutter_sdk_base.FileApi." + method, new StandardMessageCodec());
        if (body == null) {
            channel.setMessageHandler(null);
            return;
        }
        channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
                wrapped.add(0, body.call((ArrayList<Object>) message));
            } catch (Throwable exception) {
                // The three-element error form of TunerMessages.wrapError.
                wrapped = new ArrayList<>();
                wrapped.add(exception.toString());
                wrapped.add(exception.getClass().getSimpleName());
                wrapped.add("Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
            }
            reply.reply(wrapped);
        });
    }
}
