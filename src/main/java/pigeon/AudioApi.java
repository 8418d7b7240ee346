/*
 * Exposes audio playback to Flutter. setUp binds each Host method to its own channel under
 * "AudioApi" and unpacks its arguments by position from the list. Every method but stop replies
 * later through a PlaybackCallback from callback, which turns the Host's onSuccess or onError into
 * the wire reply; stop replies null as soon as it returns.
 */
package pigeon;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

import java.io.IOException;

import tuner.TunerMessages;

/** Audio playback. A call with a callback replies when the callback is called. */
public final class AudioApi {
    public interface PlaybackCallback {
        void onSuccess(Long result);

        void onError(Throwable error);
    }

    public interface Host {
        void playAsset(String path, PlaybackCallback callback) throws IOException;

        void playAssetAt(String path, Long startTimeMs, PlaybackCallback callback) throws IOException;

        void preloadFile(String path, PlaybackCallback callback);

        void playPackageAsset(String path, String packageName, PlaybackCallback callback) throws IOException;

        void stop();

        void playFile(String path, Long startTimeMs, PlaybackCallback callback) throws IOException;

        void playFilePrepared(String path, PlaybackCallback callback) throws IOException;

        static void setUp(BinaryMessenger messenger, Host api) {
            PigeonChannels c = new PigeonChannels(messenger, "AudioApi");
            c.bindAsync("playAsset", (a, r) -> api.playAsset((String) a.get(0), callback(r)));
            // startTimeMs goes through toLong because the codec may hand a small number over as an
            // Integer.
            c.bindAsync("playAssetAt", (a, r) -> api.playAssetAt((String) a.get(0), PigeonChannels.toLong(a.get(1)), callback(r)));
            c.bindAsync("preloadFile", (a, r) -> api.preloadFile((String) a.get(0), callback(r)));
            c.bindAsync("playPackageAsset", (a, r) -> api.playPackageAsset((String) a.get(0), (String) a.get(1), callback(r)));
            c.bindVoid("stop", a -> api.stop());
            c.bindAsync("playFile", (a, r) -> api.playFile((String) a.get(0), PigeonChannels.toLong(a.get(1)), callback(r)));
            c.bindAsync("playFilePrepared", (a, r) -> api.playFilePrepared((String) a.get(0), callback(r)));
        }
    }

    /**
     * Each callback wraps the reply for a single message, so the Host calls onSuccess or onError
     * once per call.
     */
    static PlaybackCallback callback(BasicMessageChannel.Reply<Object> reply) {
        return new PlaybackCallback() {
            @Override
            public void onSuccess(Long result) {
                // Success sends a one-element list holding the Long, which may be null.
                reply.reply(PigeonChannels.success(result));
            }

            @Override
            public void onError(Throwable error) {
                // Errors use wrapError's format, the same as a throw caught by PigeonChannels.
                reply.reply(TunerMessages.wrapError(error));
            }
        };
    }
}
