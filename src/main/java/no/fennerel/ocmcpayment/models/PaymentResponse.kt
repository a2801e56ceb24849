/*
 * A payment reply with an optional url and raw data, a third-party type and a flag.
 */
package no.fennerel.ocmcpayment.models

class PaymentResponse(
    val url: String?,
    val rawData: Map<String, String>?,
    val type: ThirdPartyType,
    val isAdditionalStepsRequired: Boolean
)
