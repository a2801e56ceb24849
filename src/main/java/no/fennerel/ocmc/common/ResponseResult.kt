/*
 * Wraps a call's outcome as either typed data or an Error.
 */
package no.fennerel.ocmc.common

sealed class ResponseResult<out T> {
    data class Success<T>(val data: T) : ResponseResult<T>()
    data class Failure(val error: Error) : ResponseResult<Nothing>()
}
