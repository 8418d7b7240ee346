/*
 * Binds Flutter's clearCache call to the Host, replying null after it returns or the wrapped error
 * if it throws.
 */
package pigeon;

import io.flutter.plugin.common.BinaryMessenger;

/** Clears the app's cache. */
public final class ContainerApi {
    public interface Host {
        void clearCache();

        static void setUp(BinaryMessenger messenger, Host api) {
            new PigeonChannels(messenger, "ContainerApi").bindVoid("clearCache", a -> api.clearCache());
        }
    }
}
