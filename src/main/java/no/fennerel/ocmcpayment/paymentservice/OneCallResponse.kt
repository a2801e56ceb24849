/*
 * Holds the Order body that OneCallApi.paymentOrder returns; OneCallResponse only serves as a
 * namespace for it.
 */
package no.fennerel.ocmcpayment.paymentservice

class OneCallResponse {
    class Order(
        val orderId: Int,
        val transactionId: Int?,
        val subscriberId: Int,
        val ipAddress: String,
        val status: String?,
        val currency: String,
        val amount: Int,
        val merchant: String,
        val product: String,
        val paymentType: String?,
        val acquirer: String?,
        val suspect: String?,
        val fee: String?,
        val signature: String,
    ) {
        companion object {
            /**
             * Each call builds a new Order from fixed values, with every nullable field set to
             * null.
             */
            fun mock(): Order = Order(
                2355701,
                null,
                2753155,
                "203.0.113.10",
                null,
                "578",
                100,
                "12345678",
                "refill",
                null,
                null,
                null,
                null,
                "7831b9b1f122e0b6ee574c83a9a93b64"
            )
        }
    }
}
