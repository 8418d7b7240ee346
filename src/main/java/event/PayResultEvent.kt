package event

/** Posted on EventBus with WeChat's pay result; errCode 0 is a successful payment. */
data class PayResultEvent(val errCode: Int, val errStr: String?) {
    fun isSuccess() = errCode == 0
}
