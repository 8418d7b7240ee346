/*
 * Takes error reports and analytics events from Flutter and passes them to the crash and tracking
 * SDKs. reportException and reportCrash both hand their arguments to reportError. reportError
 * joins the text parts into one FlutterError and gives it a stack trace built frame by frame from
 * the Flutter-side maps. The tracking calls reach the SdkApplication only while a host activity
 * exists, and setUserId goes straight to CrashSdk.
 */
package app.bridge

import com.dorrerix.flutter.sdk.flutter_sdk_base.util.FlutterError
import io.flutter.embedding.engine.plugins.FlutterPlugin
import lf.CrashConfig
import common.showToast
import wf.CrashSdk
import yf.BasePlugin
import yf.SdkApplication
import zf.ErrorReportMessages.ErrorReportApi

class ErrorReportPlugin(val binding: FlutterPlugin.FlutterPluginBinding) : BasePlugin(),
    ErrorReportApi {

    override fun onEventStarted(eventName: String) {}

    override fun initSdk(appKey: String, channel: String) {

    }

    /**
     * 构建单个堆栈元素
     */
    fun buildStackTraceElement(element: Map<String, Any>): StackTraceElement? {
        return try {
            val fileName = element["file"] as String?
            val lineNumber = (element["line"] as String?)?.toInt() ?: 0
            val className = element["class"] as String? ?: ""
            // A null method name makes the StackTraceElement constructor throw, and a non-String
            // value under any key fails its cast, so both frames end as null.
            val methodName = element["method"] as String?

            StackTraceElement(className, methodName, fileName, lineNumber)
        } catch (e: Exception) {
            null // 忽略错误，避免解析问题影响后续元素
        }
    }

    override fun onEventEnded(eventName: String) {}

    fun reportError(
        exception: String,
        stackTraceElements: List<Map<String, Any>>,
        reason: String,
        information: String
    ) {
        // This check only warns through a toast. The report below still goes to CrashSdk either
        // way.
        if (CrashConfig.isEnabled() && !CrashSdk.isInitialized()) {
            hostActivity()?.let { showToast(it, "没有初始化ExampleReporter") }
        }
        // For example, exception "StateError", reason "in build" and information "x" give
        // "StateError. Error thrown in build. information: x".
        val errorSummary = "$exception. Error thrown $reason. information: $information"
        val throwable = FlutterError(errorSummary)

        // mapNotNull skips frames that failed to parse, and the remaining frames keep the order
        // Flutter sent.
        val stackTrace =
            stackTraceElements.mapNotNull { buildStackTraceElement(it) }.toTypedArray()
        throwable.stackTrace = stackTrace

        CrashSdk.report(throwable)

    }

    override fun onErrorMessage(errorMsg: String) {
    }


    override fun reportException(
        exception: String, stackTraceElements: List<Map<String, Any>>, reason: String,
        information: String
    ) {
        reportError(exception, stackTraceElements, reason, information)
    }

    override fun trackEvent(eventName: String) {
        if (hostActivity() != null) {
            // The host activity is only checked for presence, and the event itself goes through
            // the application context cast to SdkApplication.
            val app = binding.applicationContext as SdkApplication
            app.trackEvent(eventName)
        }
    }

    override fun trackEventWithParams(eventName: String, eventParameters: Map<String, Any>) {
        if (hostActivity() != null) {
            val app = binding.applicationContext as SdkApplication
            app.trackEventWithParams(eventName, eventParameters)
        }
    }


    override fun reportCrash(
        exception: String, stackTraceElements: List<Map<String, Any>>, reason: String,
        information: String
    ) {
        reportError(exception, stackTraceElements, reason, information)
    }

    override fun setUserId(userId: String) {
        CrashSdk.setUserId(userId)
    }
}
