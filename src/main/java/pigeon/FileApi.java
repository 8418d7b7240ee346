/*
 * Binds Flutter's file calls to a Host: the three void methods reply null once they return, and
 * getScenePath replies with its path.
 */
package pigeon;

import io.flutter.plugin.common.BinaryMessenger;

/** Uploads, user quotas, the info log and scene paths. */
public final class FileApi {
    public interface Host {
        void uploadFile(String filePath, String userId, String businessType, Long maxBytes);

        void setUserQuota(String userId, Long maxBytes);

        void info(String log);

        String getScenePath(String sceneName);
    }

    /**
     * setUp sits on the outer class here, so callers use FileApi.setUp.
     */
    public static void setUp(BinaryMessenger messenger, Host api) {
        PigeonChannels c = new PigeonChannels(messenger, "FileApi");
        // maxBytes goes through toLong and may be null.
        c.bindVoid("uploadFile", a -> api.uploadFile((String) a.get(0), (String) a.get(1), (String) a.get(2), PigeonChannels.toLong(a.get(3))));
        c.bindVoid("setUserQuota", a -> api.setUserQuota((String) a.get(0), PigeonChannels.toLong(a.get(1))));
        c.bindVoid("info", a -> api.info((String) a.get(0)));
        c.bind("getScenePath", a -> api.getScenePath((String) a.get(0)));
    }
}
