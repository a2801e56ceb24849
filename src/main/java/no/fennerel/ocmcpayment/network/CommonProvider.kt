/*
 * Turns failed HTTP responses and transport exceptions into Error values that NetworkExecutor
 * passes to its callbacks.
 */
package no.fennerel.ocmcpayment.network

import java.net.UnknownHostException

class CommonProvider {

    companion object {
        fun <T> handleErrorResponse(response: retrofit2.Response<T>): Error {
            // Branches are tried in order, so 402 and 409 get their own types before the ranges.
            // For example, 404 or 503 becomes NetworkError.Other carrying that code.
            return when (response.code()) {
                204 -> Error.NoContent()
                402 -> Error.PaymentRequired()
                409 -> NetworkError.Conflict
                in 400..499 -> NetworkError.Other(response.code())
                in 500..599 -> NetworkError.Other(response.code())
                in 400..600 -> NetworkError.ServerError
                else -> NetworkError.Other(response.code())
            }
        }

        fun handleFailure(throwable: Throwable): Error {
            // Only UnknownHostException maps to NoInternet. Timeouts and every other exception
            // become Error.Unknown.
            return when(throwable) {
                is UnknownHostException -> NetworkError.NoInternet
                else -> Error.Unknown()
            }
        }
    }
}
