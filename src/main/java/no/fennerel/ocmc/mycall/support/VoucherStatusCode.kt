/*
 * Known voucher result codes; raw is only a constructor argument and is not stored.
 */
package no.fennerel.ocmc.mycall.support

enum class VoucherStatusCode (raw: Int) {
    success(0),
    alreadyUsed(-2),
    unknownUser(-8),
    invalidVoucher(-9),
    notUsable(-10),
    hasNoProducts(-11),
    other(-1);

    companion object {
        /**
         * Unlisted codes fall through to other, so -3 or 5 both return other, the same as -1.
         */
        fun fromInt(value: Int) : VoucherStatusCode {
            when (value) {
                0 -> return success
                -1 -> return  other
                -2 -> return alreadyUsed
                -8 -> return unknownUser
                -9 -> return invalidVoucher
                -10 -> return notUsable
                -11 -> return  hasNoProducts
            }
            return other
        }
    }
}
