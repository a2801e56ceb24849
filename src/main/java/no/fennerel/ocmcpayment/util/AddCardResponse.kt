/*
 * Carries the outcome of adding a card (last digits, expiry, card type and a recurring flag) as a
 * Parcelable. writeToParcel and the CREATOR's createFromParcel must handle the four fields in the
 * same order, or the values are read back into the wrong fields.
 */
package no.fennerel.ocmcpayment.util

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

class AddCardResponse(
    val cardLastDigits: String,
    val expire: Date,
    val cardType: String,
    val isRecurring: Boolean
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(cardLastDigits)
        // The Date goes through Java serialization and is cast back to Date when read.
        out.writeSerializable(expire)
        out.writeString(cardType)
        // The flag travels as 1 or 0, and the reader treats any non-zero int as true.
        out.writeInt(if (isRecurring) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AddCardResponse> = object : Parcelable.Creator<AddCardResponse> {
            override fun createFromParcel(parcel: Parcel): AddCardResponse {
                return AddCardResponse(
                    parcel.readString()!!,
                    parcel.readSerializable() as Date,
                    parcel.readString()!!,
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<AddCardResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
