/*
 * One payment method entry; subtitle and cardType may be null.
 */
package no.fennerel.ocmcpayment.models

class PaymentMethod(
    val index: Int,
    val type: PaymentMethodType,
    val title: String,
    val subtitle: String?,
    val forceCardSave: Boolean,
    val cardType: CardType?
)
