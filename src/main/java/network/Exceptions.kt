package network

/** The request failed or its answer could not be used. */
class ResponseException(message: String) : Exception(message)

/** The server answered with an error; code is the HTTP code or the business code. */
class ServerException(message: String, val code: Int) : Exception(message)

/** The answer could not be read into the wanted type. */
class MoshiException(message: String) : Exception(message)
