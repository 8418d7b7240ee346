/*
 * Plays audio for the Flutter side from bundled assets or file paths, keeping at most one
 * MediaPlayer per path in the players map. Before building a new player, each play path stops and
 * releases any player already stored under that path. It then prepares the new player
 * synchronously and registers two listeners: one starts playback (on prepare, or on seek
 * completion for the seek variants), and the other reports success on completion and drops the map
 * entry. stop and onDetachedFromActivity release every player at once, while preloadFile builds a
 * throwaway player only to report the file's duration.
 */
package app.bridge;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;

import base.BaseApi;

import io.flutter.FlutterInjector;

import java.io.IOException;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import logging.Log2;

import pigeon.AudioApi;

import utils.AssetLoader;

public final class AudioPigeonImpl extends BaseApi implements AudioApi.Host {

    /**
     * Holds players still playing or waiting to start, keyed by the exact path string passed in;
     * for package assets the key is the composed packages/ path. An entry is removed when its
     * player completes, is replaced, or when everything is stopped.
     */
    public final HashMap<String, MediaPlayer> players = new HashMap<>();

    /**
     * Called from playAsset's prepared listener and starts the captured player, which is the
     * player that raised the event.
     */
    public static final void startAssetOnPrepared(MediaPlayer player, MediaPlayer it) {
        player.start();
    }

    /**
     * Completion handler for playAsset. It reports success with a null result if a callback was
     * given, then releases the player and removes it from players through releasePlayer.
     */
    public static final void onAssetCompleted(AudioApi.PlaybackCallback callback, AudioPigeonImpl owner, String path, MediaPlayer it) {
        if (callback != null) {
            callback.onSuccess(null);
        }
        owner.releasePlayer(path);
    }

    /**
     * Prepared-listener starter used by playFilePrepared.
     */
    public static final void startFileOnPrepared(MediaPlayer player, MediaPlayer it) {
        player.start();
    }

    /**
     * Completion handler for playFilePrepared, with the same order as onAssetCompleted: notify
     * success first, then release and unmap the path.
     */
    public static final void onFileCompleted(AudioApi.PlaybackCallback callback, AudioPigeonImpl owner, String path, MediaPlayer it) {
        if (callback != null) {
            callback.onSuccess(null);
        }
        owner.releasePlayer(path);
    }

    /**
     * Called from playFileWithSeek's seek-complete listener, so playback begins at the requested
     * position rather than at zero.
     */
    public static final void startFileOnSeekComplete(MediaPlayer player, MediaPlayer it) {
        player.start();
    }

    /**
     * Completion handler for playFileWithSeek, following the same notify-then-release order.
     */
    public static final void onSeekedFileCompleted(AudioApi.PlaybackCallback callback, AudioPigeonImpl owner, String path, MediaPlayer it) {
        if (callback != null) {
            callback.onSuccess(null);
        }
        owner.releasePlayer(path);
    }

    /**
     * Seek-complete starter used by playAssetWithSeek.
     */
    public static final void startAssetOnSeekComplete(MediaPlayer player, MediaPlayer it) {
        player.start();
    }

    /**
     * Completion handler for playAssetWithSeek.
     */
    public static final void onSeekedAssetCompleted(AudioApi.PlaybackCallback callback, AudioPigeonImpl owner, String path, MediaPlayer it) {
        if (callback != null) {
            callback.onSuccess(null);
        }
        owner.releasePlayer(path);
    }

    /**
     * Prepared handler for preloadFile. It passes the duration in milliseconds to the callback as
     * a Long, then releases the player, which is never stored in players.
     */
    public static final void onPreloadPrepared(AudioApi.PlaybackCallback callback, MediaPlayer it) {
        if (callback != null) {
            callback.onSuccess(Long.valueOf(it.getDuration()));
        }
        it.release();
    }

    @Override
    public void playAsset(final String path, final AudioApi.PlaybackCallback callback) throws IOException {
        Intrinsics.checkNotNullParameter(path, "path");
        // Without an activity the asset cannot be opened, so the call returns without touching
        // players and without invoking the callback.
        if (activityOrNull() == null) {
            return;
        }
        // Stopping the old player first means that replaying a path restarts it instead of
        // layering two players on one sound; players on other paths keep playing.
        stopAndRelease(path);
        // The Flutter lookup key is only logged; the asset itself is opened with path exactly as
        // given.
        Log2.info("nativelog AudioPigeonImpl playAssets " + path + ",  " + FlutterInjector.instance().flutterLoader().getLookupKeyForAsset(path));
        Activity activity = activityOrNull();
        Intrinsics.checkNotNull(activity);
        final AssetFileDescriptor afd = AssetLoader.INSTANCE.openAsset(activity, path);
        final MediaPlayer player = new MediaPlayer();
        // The descriptor can point into a larger file, so the offset and length select just this
        // asset's bytes; the descriptor is closed once setDataSource returns.
        player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        afd.close();
        // Prepares synchronously. If this or setDataSource throws, the IOException propagates to
        // the caller and the player never reaches players.
        player.prepare();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public final void onPrepared(MediaPlayer mediaPlayer) {
                AudioPigeonImpl.startAssetOnPrepared(player, mediaPlayer);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(MediaPlayer mediaPlayer) {
                AudioPigeonImpl.onAssetCompleted(callback, AudioPigeonImpl.this, path, mediaPlayer);
            }
        });
        // Registering the player under path lets a later play of the same path, stop, or the
        // completion handler find and release it.
        this.players.put(path, player);
    }

    @Override
    public void onDetachedFromActivity() {
        super.onDetachedFromActivity();
        // Releases every player after the base class has run its own onDetachedFromActivity
        // handling.
        stop();
    }

    @Override
    public void playAssetAt(String path, Long startTimeMs, AudioApi.PlaybackCallback callback) throws IOException {
        // Unboxes startTimeMs, so a null start time throws NullPointerException before anything is
        // stopped or opened.
        playAssetWithSeek(path, startTimeMs.longValue(), callback);
    }

    /**
     * With no activity, checkNotNull throws, and by then any previous player for path has already
     * been stopped and released.
     */
    public void playAssetWithSeek(final String path, long startTimeMs, final AudioApi.PlaybackCallback callback) throws IOException {
        stopAndRelease(path);
        Activity activity = activityOrNull();
        Intrinsics.checkNotNull(activity);
        final AssetFileDescriptor afd = AssetLoader.INSTANCE.openAsset(activity, path);
        final MediaPlayer player = new MediaPlayer();
        player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        afd.close();
        player.prepare();
        // From API 26 the long overload is used, with MediaPlayer.SEEK_CLOSEST. Older versions take
        // an int position.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            player.seekTo(startTimeMs, MediaPlayer.SEEK_CLOSEST);
        } else {
            player.seekTo((int) startTimeMs);
        }
        // Playback starts from the seek-complete listener rather than on prepare, so audio begins
        // at startTimeMs; for example, 1500 starts 1.5 seconds in.
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public final void onSeekComplete(MediaPlayer mediaPlayer) {
                AudioPigeonImpl.startAssetOnSeekComplete(player, mediaPlayer);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(MediaPlayer mediaPlayer) {
                AudioPigeonImpl.onSeekedAssetCompleted(callback, AudioPigeonImpl.this, path, mediaPlayer);
            }
        });
        this.players.put(path, player);
    }

    @Override
    public void preloadFile(String path, final AudioApi.PlaybackCallback callback) {
        Intrinsics.checkNotNullParameter(path, "path");
        // This player exists only to read the duration and is never added to players, so stop and
        // stopAndRelease do not reach it.
        final MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public final void onPrepared(MediaPlayer mediaPlayer) {
                    AudioPigeonImpl.onPreloadPrepared(callback, mediaPlayer);
                }
            });
        } catch (Exception ex) {
            // Any failure while setting the source or preparing releases the player and reports
            // the exception through onError; success is reported only from onPreloadPrepared.
            player.release();
            if (callback != null) {
                callback.onError(ex);
            }
        }
    }

    @Override
    public void playPackageAsset(String path, String packageName, AudioApi.PlaybackCallback callback) throws IOException {
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        // Package assets get a prefix: path sfx/tap.mp3 in package ui becomes
        // packages/ui/sfx/tap.mp3, which is also the key used in players.
        playAsset("packages/" + packageName + "/" + path, callback);
    }

    @Override
    public void stop() {
        // Stops and releases every stored player without calling their completion callbacks. The
        // map is cleared after the loop rather than by removing entries while iterating.
        for (MediaPlayer player : this.players.values()) {
            player.stop();
            player.release();
        }
        this.players.clear();
    }

    @Override
    public void playFile(String path, Long startTimeMs, AudioApi.PlaybackCallback callback) throws IOException {
        // Same unboxing rule as playAssetAt: a null startTimeMs throws NullPointerException.
        playFileWithSeek(path, startTimeMs.longValue(), callback);
    }

    public void playFileWithSeek(final String path, long startTimeMs, final AudioApi.PlaybackCallback callback) throws IOException {
        stopAndRelease(path);
        // Plays from a file path string with no activity needed; the seek-then-start order matches
        // playAssetWithSeek.
        final MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        // On the older branch the int cast keeps only the low 32 bits, so positions up to
        // Integer.MAX_VALUE milliseconds, about 24.8 days, pass unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            player.seekTo(startTimeMs, MediaPlayer.SEEK_CLOSEST);
        } else {
            player.seekTo((int) startTimeMs);
        }
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public final void onSeekComplete(MediaPlayer mediaPlayer) {
                AudioPigeonImpl.startFileOnSeekComplete(player, mediaPlayer);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(MediaPlayer mediaPlayer) {
                AudioPigeonImpl.onSeekedFileCompleted(callback, AudioPigeonImpl.this, path, mediaPlayer);
            }
        });
        this.players.put(path, player);
    }

    @Override
    public void playFilePrepared(final String path, final AudioApi.PlaybackCallback callback) throws IOException {
        Intrinsics.checkNotNullParameter(path, "path");
        // Works like playAsset but for a file path and with no activity needed; the prepared
        // listener starts playback.
        stopAndRelease(path);
        final MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public final void onPrepared(MediaPlayer mediaPlayer) {
                AudioPigeonImpl.startFileOnPrepared(player, mediaPlayer);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(MediaPlayer mediaPlayer) {
                AudioPigeonImpl.onFileCompleted(callback, AudioPigeonImpl.this, path, mediaPlayer);
            }
        });
        this.players.put(path, player);
    }

    /**
     * Used before every new play. It stops and releases the player under path, if there is one,
     * and removes it; an unknown path does nothing.
     */
    public final void stopAndRelease(String path) {
        MediaPlayer player = this.players.get(path);
        if (player != null) {
            player.stop();
            player.release();
            this.players.remove(path);
        }
    }

    /**
     * Used by the completion handlers, where playback has already ended, so it releases without
     * calling stop; an unknown path does nothing.
     */
    public final void releasePlayer(String path) {
        MediaPlayer player = this.players.get(path);
        if (player != null) {
            player.release();
            this.players.remove(path);
        }
    }
}
