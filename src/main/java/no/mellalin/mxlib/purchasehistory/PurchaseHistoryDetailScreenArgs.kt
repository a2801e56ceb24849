/*
 * Carries the two navigation arguments for the purchase detail screen and converts them to and
 * from a Bundle. toBundle stores the title as a string and the order as a Parcelable, falling back
 * to Serializable. fromBundle reads both back under the same keys, so "title" and "purchaseOrder"
 * must match on both sides. Both directions throw instead of returning partial arguments.
 */
package no.mellalin.mxlib.purchasehistory

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

data class PurchaseHistoryDetailScreenArgs(
    val title: String,
    val purchaseOrder: PurchaseHistoryOrder,
) : NavArgs {

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("title", this.title)
        // PurchaseHistoryOrder is a @Parcelize Parcelable, so this is the branch taken. The
        // Serializable and exception branches apply only if the type stops implementing
        // Parcelable.
        if (Parcelable::class.java.isAssignableFrom(PurchaseHistoryOrder::class.java)) {
            result.putParcelable("purchaseOrder", this.purchaseOrder as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(PurchaseHistoryOrder::class.java)) {
            result.putSerializable("purchaseOrder", this.purchaseOrder as Serializable)
        } else {
            throw UnsupportedOperationException(PurchaseHistoryOrder::class.java.name +
                " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PurchaseHistoryDetailScreenArgs {
            // The class loader is set before any read so the bundle can unparcel
            // PurchaseHistoryOrder, a custom class from this module. Without it, unparcelling a
            // custom Parcelable can fail.
            bundle.classLoader = PurchaseHistoryDetailScreenArgs::class.java.classLoader
            val title : String?
            if (bundle.containsKey("title")) {
                title = bundle.getString("title")
                if (title == null) {
                    throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
            }
            val purchaseOrder : PurchaseHistoryOrder?
            if (bundle.containsKey("purchaseOrder")) {
                if (Parcelable::class.java.isAssignableFrom(PurchaseHistoryOrder::class.java) ||
                    Serializable::class.java.isAssignableFrom(PurchaseHistoryOrder::class.java)) {
                    // bundle.get returns the stored object whether it was put as Parcelable or as
                    // Serializable, so one nullable cast covers both ways of storing it.
                    purchaseOrder = bundle.get("purchaseOrder") as PurchaseHistoryOrder?
                    if (purchaseOrder == null) {
                        throw IllegalArgumentException("Argument \"purchaseOrder\" is marked as non-null but was passed a null value.")
                    }
                } else {
                    throw UnsupportedOperationException(PurchaseHistoryOrder::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"purchaseOrder\" is missing and does not have an android:defaultValue")
            }
            return PurchaseHistoryDetailScreenArgs(title, purchaseOrder)
        }
    }
}
