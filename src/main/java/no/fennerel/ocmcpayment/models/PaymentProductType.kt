/*
 * Product categories; PaymentProduct picks a subtitle resource from these.
 */
package no.fennerel.ocmcpayment.models

enum class PaymentProductType {
    DATA, BALANCE, PACKAGE, MIXIT, PACKAGE_RECURRING, NEW_NUMBER, TOPUPIDD
}
