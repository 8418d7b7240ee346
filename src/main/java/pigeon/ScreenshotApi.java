/*
 * Exposes a single host call, clearScreenshots, to Flutter; setUp binds it on the given messenger
 * under the ScreenshotApi name through PigeonChannels.
 */
package pigeon;

import io.flutter.plugin.common.BinaryMessenger;

/** Deletes the screenshots the app keeps. */
public final class ScreenshotApi {
    public interface Host {
        void clearScreenshots();

        static void setUp(BinaryMessenger messenger, Host api) {
            new PigeonChannels(messenger, "ScreenshotApi").bindVoid("clearScreenshots", a -> api.clearScreenshots());
        }
    }
}
