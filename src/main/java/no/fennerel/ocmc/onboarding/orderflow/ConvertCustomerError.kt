/*
 * Sealed singleton errors thrown when converting a customer to Mixit fails.
 */
package no.fennerel.ocmc.onboarding.orderflow

sealed class ConvertCustomerError : Throwable() {
    object Failed : ConvertCustomerError()
    object ScopeValueNotSet : ConvertCustomerError()
}
