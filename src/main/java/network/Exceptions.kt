package network

// SKELETON (owner: the issue-6 helper).
class ResponseException(message: String) : Exception(message)

class ServerException(message: String, val code: Int) : Exception(message)

class MoshiException(message: String) : Exception(message)
