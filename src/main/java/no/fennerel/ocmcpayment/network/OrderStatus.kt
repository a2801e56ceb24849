/*
 * Three order states as plain enum constants without fields.
 */
package no.fennerel.ocmcpayment.network

enum class OrderStatus {
    PROCESSING,
    DONE,
    FAILED
}
