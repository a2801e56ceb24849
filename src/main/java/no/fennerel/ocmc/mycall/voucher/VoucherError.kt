/*
 * A sealed set of voucher failures, so a when over them can be exhaustive.
 */
package no.fennerel.ocmc.mycall.voucher

sealed class VoucherError : Error() {
    class InvalidCode(val descriptionId: Int): VoucherError()
    class NoUserId(): VoucherError()
}
