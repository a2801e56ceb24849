/*
 * Carries a title and a PreReceipt between navigation destinations as a Bundle. toBundle writes
 * them under the keys title and receipt, and fromBundle reads the same keys back, so the two must
 * stay in step. Whether the receipt is stored as Parcelable or Serializable is decided at run time
 * from the class of PreReceipt.
 */
package no.fennerel.ocmcpayment.ui.prereceipt

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable
import no.fennerel.ocmcpayment.models.PreReceipt

data class PreReceiptScreenArgs(
    val title: String,
    val receipt: PreReceipt
) : NavArgs {
    /**
     * Parcelable is checked before Serializable, so a class implementing both is stored as
     * Parcelable; one implementing neither makes this throw UnsupportedOperationException.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("title", this.title)
        if (Parcelable::class.java.isAssignableFrom(PreReceipt::class.java)) {
            result.putParcelable("receipt", this.receipt as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(PreReceipt::class.java)) {
            result.putSerializable("receipt", this.receipt as Serializable)
        } else {
            throw UnsupportedOperationException(PreReceipt::class.java.name +                     " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PreReceiptScreenArgs {
            // Setting the class loader lets the bundle rebuild app classes such as PreReceipt when
            // it reads them back.
            bundle.classLoader = PreReceiptScreenArgs::class.java.classLoader
            // A missing title key and a key holding null both throw IllegalArgumentException, each
            // with its own message.
            val __title : String?
            if (bundle.containsKey("title")) {
                __title = bundle.getString("title")
                if (__title == null) {
                    throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
            }
            // The receipt follows the same rules as the title, and a PreReceipt that is neither
            // Parcelable nor Serializable also throws UnsupportedOperationException.
            val __receipt : PreReceipt?
            if (bundle.containsKey("receipt")) {
                if (Parcelable::class.java.isAssignableFrom(PreReceipt::class.java) ||
                    Serializable::class.java.isAssignableFrom(PreReceipt::class.java)) {
                    // Reading with bundle.get plus a cast works for whichever of the two storage
                    // forms toBundle chose.
                    __receipt =
                        bundle.get("receipt") as PreReceipt?
                } else {
                    throw UnsupportedOperationException(PreReceipt::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__receipt == null) {
                    throw IllegalArgumentException("Argument \"receipt\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"receipt\" is missing and does not have an android:defaultValue")
            }
            return PreReceiptScreenArgs(__title, __receipt)
        }
    }
}
