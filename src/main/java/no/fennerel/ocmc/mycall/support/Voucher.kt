/*
 * Wraps a voucher reply; non-numeric status text such as "ok" maps to other.
 */
package no.fennerel.ocmc.mycall.support

class Voucher (val accepted: Boolean, val status: String, val description: String) {

    fun getStatusCode(): VoucherStatusCode {
        val code = status.toIntOrNull() ?: return VoucherStatusCode.other
        return VoucherStatusCode.fromInt(code)
    }

}
