/*
 * Binds the error-report and analytics calls from Flutter to an ErrorReportApi implementation
 * through handleSync, each under dev.flutter.pigeon.flutter_sdk_base.ErrorReportApi.<method>.
 * Every handler casts its positional arguments, calls the api and answers at once. Since each
 * method returns Unit, the reply is a list holding null. A cast that fails throws inside the
 * handler, and setUpMethod turns that into a wrapError reply.
 */
package zf

import io.flutter.plugin.common.BinaryMessenger

object ErrorReportMessages {
    /** Error reports, events and the user id from Flutter. */
    interface ErrorReportApi {
        fun initSdk(appKey: String, channel: String)
        fun onEventStarted(eventName: String)
        fun onEventEnded(eventName: String)
        fun onErrorMessage(errorMsg: String)
        fun reportException(exception: String, stackTraceElements: List<Map<String, Any>>, reason: String, information: String)
        fun reportCrash(exception: String, stackTraceElements: List<Map<String, Any>>, reason: String, information: String)
        fun trackEvent(eventName: String)
        fun trackEventWithParams(eventName: String, eventParameters: Map<String, Any>)
        fun setUserId(userId: String)

        companion object {
            // The suppression covers the casts to List<Map<String, Any>> and Map<String, Any>. At
            // runtime these check only the outer List or Map, so a wrong element type fails later,
            // at the point where an element is used.
            @Suppress("UNCHECKED_CAST")
            fun setUp(messenger: BinaryMessenger, api: ErrorReportApi) {
                val n = "ErrorReportApi"
                messenger.handleSync(n, "initSdk") { api.initSdk(it[0] as String, it[1] as String) }
                messenger.handleSync(n, "onEventStarted") { api.onEventStarted(it[0] as String) }
                messenger.handleSync(n, "onEventEnded") { api.onEventEnded(it[0] as String) }
                messenger.handleSync(n, "onErrorMessage") { api.onErrorMessage(it[0] as String) }
                messenger.handleSync(n, "reportException") {
                    api.reportException(it[0] as String, it[1] as List<Map<String, Any>>, it[2] as String, it[3] as String)
                }
                messenger.handleSync(n, "reportCrash") {
                    api.reportCrash(it[0] as String, it[1] as List<Map<String, Any>>, it[2] as String, it[3] as String)
                }
                messenger.handleSync(n, "trackEvent") { api.trackEvent(it[0] as String) }
                messenger.handleSync(n, "trackEventWithParams") {
                    api.trackEventWithParams(it[0] as String, it[1] as Map<String, Any>)
                }
                messenger.handleSync(n, "setUserId") { api.setUserId(it[0] as String) }
            }
        }
    }
}
