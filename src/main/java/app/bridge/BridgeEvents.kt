package app.bridge

import io.flutter.plugin.common.BinaryMessenger
import pigeon.PlatformApi

/** The Flutter side's PlatformApi on the engine's messenger, which the registrant hands in. */
object BridgeEvents {
    private var events: PlatformApi.PlatformFlutterApi? = null

    fun setUp(messenger: BinaryMessenger) {
        events = PlatformApi.PlatformFlutterApi(messenger)
    }

    fun events(): PlatformApi.PlatformFlutterApi = checkNotNull(events) { "BridgeEvents is not set up" }
}
