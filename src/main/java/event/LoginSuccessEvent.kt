package event

/** Posted on EventBus when WeChat login gives an auth code. */
data class LoginSuccessEvent(val authCode: String)
