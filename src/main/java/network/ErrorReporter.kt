package network

import logging.Log2

/** The backend's address and the report of request errors. */
object ErrorReporter {
    /** The setting that holds the backend's address (a system property). */
    const val BACKEND_URL = "backend.url"

    /** The backend's address, from a setting that points at this machine. */
    fun baseUrl(): String = System.getProperty(BACKEND_URL, "http://127.0.0.1:8080").trimEnd('/')

    fun report(e: Exception) {
        Log2.error(e, "request failed")
    }
}
