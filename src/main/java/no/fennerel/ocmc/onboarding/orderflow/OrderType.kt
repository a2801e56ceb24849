/*
 * Three kinds of order used by the onboarding order flow, carrying no data.
 */
package no.fennerel.ocmc.onboarding.orderflow

enum class OrderType {
    NEW_NUMBER, NOT_ACTIVATED, PORTING
}
