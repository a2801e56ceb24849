/*
 * Holds one purchased line with its list and paid prices, VAT, display labels and an optional
 * refunded amount, and makes it Parcelable so it can travel in a Bundle. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order, or values land in the wrong
 * properties.
 */
package no.mellalin.mxlib.purchasehistory

import android.os.Parcel
import android.os.Parcelable

class PurchaseHistory(
    val title: String,
    val subtitle: String?,
    val price: Double,
    val userPrice: Double,
    val vat: Double,
    val prettyType: String,
    val prettyTypeGroup: String,
    val refunded: Double?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(subtitle)
        parcel.writeDouble(price)
        parcel.writeDouble(userPrice)
        parcel.writeDouble(vat)
        parcel.writeString(prettyType)
        parcel.writeString(prettyTypeGroup)
        // The nullable refund is written as an int flag, 1 when present and 0 when null, and the
        // Double follows only when it is present; the reader checks the flag before reading the
        // value.
        parcel.writeInt(refunded?.let { 1 } ?: 0)
        refunded?.let { parcel.writeDouble(it) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PurchaseHistory> = object : Parcelable.Creator<PurchaseHistory> {
            override fun createFromParcel(parcel: Parcel): PurchaseHistory {
                // The three !! reads match the non-null String properties; only subtitle may come
                // back null.
                return PurchaseHistory(
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readDouble(),
                    parcel.readDouble(),
                    parcel.readDouble(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    if (parcel.readInt() == 0) null else parcel.readDouble()
                )
            }

            override fun newArray(size: Int): Array<PurchaseHistory?> {
                return arrayOfNulls(size)
            }
        }
    }
}
