package http

import java.util.UUID

/** One request: its url (relative to the backend or full), query params and how to treat the answer. */
class ApiParams(
    val url: String,
    val params: Map<String, Any>,
    val autoHandleError: Boolean,
    val encrypted: Boolean,
) {
    /** Sent with the request; an encrypted answer must carry it back. */
    val requestId: String = UUID.randomUUID().toString()
}
