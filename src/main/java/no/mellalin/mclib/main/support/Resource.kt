/*
 * Models a result as either success with data or failure with a throwable.
 */
package no.mellalin.mclib.main.support

sealed class Resource<out T> {
    data class Success<out T>(val data: T): Resource<T>()
    data class Failure(val error: Throwable): Resource<Nothing>()
}
