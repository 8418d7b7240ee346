/*
 * Calls ApiRequestImpl.get against a local HttpServer whose reply is chosen by request path from a
 * fixed table. The tests check how each body becomes an AuthEntity or a ResponseException or
 * ServerException. The server binds a free loopback port and stores its address in the
 * ErrorReporter.BACKEND_URL system property before any request, and the tests rely on requests
 * reaching it through that address.
 */
package http

import com.dorrerix.aliauth.AuthEntity
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import network.ErrorReporter
import network.ResponseException
import network.ServerException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiRequestImplTest {
    /**
     * Request path mapped to (HTTP status, body).
     */
    private val answers = mapOf(
        "/data" to (200 to """{"code":0,"msg":"ok","data":{"key":"k1"}}"""),
        "/plain" to (200 to """{"key":"k2"}"""),
        "/empty" to (200 to ""),
        "/business500" to (500 to """{"code":1001,"msg":"busy"}"""),
        "/500" to (500 to "oops"),
        "/404" to (404 to "{}"),
    )
    /**
     * Port 0 takes a free port; a backlog of 0 leaves the system default.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            val (code, body) = answers.getValue(exchange.requestURI.path)
            // A length of -1 sends no body at all, which is what "/empty" needs.
            exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.toByteArray().size.toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        start()
        System.setProperty(ErrorReporter.BACKEND_URL, "http://127.0.0.1:${address.port}")
    }

    /**
     * get is a suspend function, so runBlocking waits for its result.
     */
    private fun get(path: String) = runBlocking { ApiRequestImpl(ApiParams(path, emptyMap(), true, false)).get<AuthEntity>() }

    /**
     * Gives the thrown exception, or null when the call succeeded.
     */
    private fun failure(path: String) = runCatching { get(path) }.exceptionOrNull()

    /**
     * stop(0) closes at once, without waiting for open exchanges.
     */
    @After
    fun stop() = server.stop(0)

    @Test
    fun readsDataOrElseTheWholeBody() {
        // The "data" object of the envelope is unwrapped.
        assertEquals("k1", get("/data").key)
        // Without a "data" envelope, the whole body is parsed as the entity.
        assertEquals("k2", get("/plain").key)
    }

    @Test
    fun failuresBecomeTheirExceptions() {
        assertEquals("response 数据为空", (failure("/empty") as ResponseException).message)
        val business = failure("/business500") as ServerException
        // A 500 carrying business JSON keeps the body's code, 1001, and its msg, not the HTTP
        // status.
        assertEquals(1001 to "busy", business.code to business.message)
        // A 500 whose body is not JSON falls back to the HTTP status as the code.
        assertEquals(500, (failure("/500") as ServerException).code)
        assertTrue(failure("/404") is ResponseException)
    }
}
