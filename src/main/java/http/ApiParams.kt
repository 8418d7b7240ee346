package http

// SKELETON (owner: the issue-6 helper).
class ApiParams(
    val url: String,
    val params: Map<String, Any>,
    val autoHandleError: Boolean,
    val encrypted: Boolean,
) {
    val requestId: String = TODO()
}
