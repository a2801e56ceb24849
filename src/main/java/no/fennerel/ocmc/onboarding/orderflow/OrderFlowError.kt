/*
 * Order failures as a sealed Throwable made of singleton objects, so they can be matched in when;
 * each object keeps the stack trace from its first creation.
 */
package no.fennerel.ocmc.onboarding.orderflow

sealed class OrderFlowError : Throwable() {
    object Failed : OrderFlowError()
    object Duplicate : OrderFlowError()
    object DuplicateOrder: OrderFlowError()
    object NoAddress: OrderFlowError()
    object DsfFailed : OrderFlowError()
    object ExperianFailed : OrderFlowError()
    object CheckOrderFailed : OrderFlowError()
    object General: OrderFlowError()
}
