/*
 * Sealed set of errors that bodyOrThrow raises for HTTP outcomes, so callers can match them in an
 * exhaustive when. BadRequest and ServerError carry the server's message when it could be read.
 */
package no.fennerel.ocmc.network.util

import no.fennerel.ocmc.network.models.ErrorResponse

sealed class ResponseException : Error() {
    class Unauthorized : ResponseException()
    class Forbidden : ResponseException()
    class Conflict : ResponseException()
    class BadRequest(override val message: String?) : ResponseException()
    data class ServerError(override val message: String?) : ResponseException()
    class NoData : ResponseException()
    class Unknown : ResponseException()

    data class CannotParse(val errorResponse: ErrorResponse) : ResponseException() {
        /**
         * Prints to standard output between star banners: the error body's status and messages
         * when present, then the original exception and the raw JSON.
         */
        fun prettyPrint() {
            println("****************")
            println("Exception:::Cannot parse")
            val error = errorResponse.error
            if (error != null) {
                println("ErrorBody")
                println("status: ${error.status}")
                println("message: ${error.message}")
                println("messages: ${error.messages}")
            } else {
                println("Error: null")
            }

            println("Original Exception: ${errorResponse.originalException}")
            println("Raw JSON string: ${errorResponse.rawJSONResponse}")

            println("****************")
        }
    }
}
