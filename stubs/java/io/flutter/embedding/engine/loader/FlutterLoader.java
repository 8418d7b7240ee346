// Stand-in for the Flutter engine (not available here): where the Flutter assets lie in the APK.
package io.flutter.embedding.engine.loader;

public final class FlutterLoader {
    public String getLookupKeyForAsset(String asset) {
        return "flutter_assets/" + asset;
    }
}
