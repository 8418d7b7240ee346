package network

import java.io.IOException
import org.json.JSONException

/** Maps a request's failure onto the network exceptions before it is reported. */
object ErrorUtil {
    fun convert(e: Exception): Exception = when (e) {
        is IOException -> ResponseException(e.message ?: e.toString())
        is JSONException -> MoshiException(e.message ?: e.toString())
        else -> e
    }
}
