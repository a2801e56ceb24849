package no.fennerel.ocmc.mycall.voucher

import android.os.Bundle

object BundleUtil {
    /**
     * The keys VoucherSuccessActivity and VoucherFailedFragment read their title and message from.
     */
    fun bundleDataFromVoucher(title: String, message: String): Bundle {
        val bundle = Bundle()
        bundle.putString("receiptTitle", title)
        bundle.putString("productSubtitle", message)
        return bundle
    }
}
