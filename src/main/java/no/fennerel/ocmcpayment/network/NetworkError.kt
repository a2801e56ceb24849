/*
 * Network-level Error subtypes: singletons for fixed cases, and Other, which carries the raw HTTP
 * status code.
 */
package no.fennerel.ocmcpayment.network

sealed class NetworkError : Error() {
    object Conflict : NetworkError()
    object ServerError : NetworkError()
    object NoInternet : NetworkError()
    object LostConnection : NetworkError()
    object CannotParse : NetworkError()
    class Other(val code: Int) : NetworkError()
}
