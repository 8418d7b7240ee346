package network

// SKELETON (owner: the issue-6 helper).
object JsonUtils {
    fun isJson(text: String): Boolean = TODO()
}
