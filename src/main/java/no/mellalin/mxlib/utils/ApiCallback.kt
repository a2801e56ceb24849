/*
 * Callback contract that delivers either a result of type T or a failure message.
 */
package no.mellalin.mxlib.utils

interface ApiCallback<T> {
    fun onSuccess(`object`: T)
    fun onFailure(message: String)
}
