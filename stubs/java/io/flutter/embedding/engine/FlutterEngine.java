// Stand-in for the Flutter engine (not available here): no Dart runs. Its messenger routes each
// channel's messages to the handler set on that channel, in this process, so the host side (the
// plugins) and the Flutter side (a caller of this class) talk through real channels and codecs.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FlutterEngine {
    private final Map<String, BinaryMessenger.BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private final BinaryMessenger messenger = new BinaryMessenger() {
        @Override
        public void send(String channel, ByteBuffer message, BinaryReply callback) {
            BinaryMessageHandler handler = handlers.get(channel);
            BinaryReply reply = callback == null ? answer -> { } : callback;
            if (handler == null) {
                // Nobody listens on the channel: the caller gets no answer (null).
                reply.reply(null);
            } else {
                handler.onMessage(message, reply);
            }
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }
    };
    private final FlutterPlugin.FlutterPluginBinding binding;

    public FlutterEngine(Context context) {
        binding = new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), messenger);
    }

    public BinaryMessenger getBinaryMessenger() {
        return messenger;
    }

    public void addPlugin(FlutterPlugin plugin) {
        plugins.add(plugin);
        plugin.onAttachedToEngine(binding);
    }

    public void attachToActivity(Activity activity) {
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(() -> activity);
            }
        }
    }

    public void detachFromActivity() {
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
        }
    }

    public void destroy() {
        detachFromActivity();
        for (FlutterPlugin plugin : plugins) {
            plugin.onDetachedFromEngine(binding);
        }
        plugins.clear();
    }
}
