package network

// SKELETON (owner: the issue-6 helper).
object ErrorReporter {
    /** The backend's address, from a setting that points at this machine. */
    fun baseUrl(): String = TODO()

    fun report(e: Exception): Unit = TODO()
}
