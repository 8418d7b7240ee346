package zf

import io.flutter.plugin.common.BinaryMessenger
import tuner.setUpMethod
import tuner.setUpSyncMethod

/** Handles "dev.flutter.pigeon.flutter_sdk_base.<api>.<method>" on TunerMessages' wire conventions. */
internal fun BinaryMessenger.handle(api: String, method: String, body: (List<Any?>, (Any?) -> Unit) -> Unit) =
    setUpMethod("dev.flutter.pigeon.flutter_sdk_base.$api.$method", body = body)

/** A method that answers at once with what body returns (null for Unit). */
internal fun BinaryMessenger.handleSync(api: String, method: String, body: (List<Any?>) -> Any?) =
    setUpSyncMethod("dev.flutter.pigeon.flutter_sdk_base.$api.$method", body = body)
