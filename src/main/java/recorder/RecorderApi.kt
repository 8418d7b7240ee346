/*
 * Defines the recording calls that Flutter makes on the host, which are bound through setUpHost
 * under the dev.flutter.pigeon.recorder.RecorderApi prefix. RecorderChannel holds the one call the
 * host makes back to Flutter. Each path-taking host call reads its path as the first list element,
 * and every host call replies null.
 */
package recorder

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import tuner.setUpHost

/** The sampler's calls from Flutter; AudioSampler implements them. */
interface RecorderApi {
    fun startRecording(path: String)

    fun stopRecording()

    fun shareFile(path: String)

    companion object {
        // A null api makes setUpHost remove all three handlers, so the api!! inside the lambdas is
        // reached only when api was non-null.
        fun setUp(messenger: BinaryMessenger, api: RecorderApi?) {
            messenger.setUpHost("dev.flutter.pigeon.recorder.RecorderApi", api, mapOf(
                "startRecording" to { args -> api!!.startRecording(args!![0] as String); null },
                "stopRecording" to { _ -> api!!.stopRecording(); null },
                "shareFile" to { args -> api!!.shareFile(args!![0] as String); null },
            ))
        }
    }
}

/** The Flutter-side call: the elapsed recording time in milliseconds. */
class RecorderChannel(private val messenger: BinaryMessenger) {
    fun sendElapsed(ms: Long, callback: () -> Unit) {
        // A new channel is made on each send, and callback runs once Flutter answers, whatever the
        // reply holds.
        BasicMessageChannel(messenger, "dev.flutter.pigeon.recorder.RecorderChannel.sendElapsed", StandardMessageCodec())
            .send(listOf(ms)) { callback() }
    }
}
