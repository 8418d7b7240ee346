package network

// SKELETON (owner: the issue-6 helper).
object ErrorUtil {
    fun convert(e: Exception): Exception = TODO()
}
