package no.fennerel.ocmcpayment.network

/**
 * `ResponseResult` is a type that represents either success or failure.
 *
 * It represents similar concept to disjoint union aka `switch` statement.
 */
sealed class ResponseResult<out T> {

    /**
     * Represents the `Failure` case.
     *
     * @param error The error (in failure case).
     */
    data class Failure(val error: Error) : ResponseResult<Nothing>()

    /**
     * Represents the `Success` case.
     *
     * @param data The value (in success case).
     */
    data class Success<out T>(val data: T) : ResponseResult<T>()
}
