/*
 * Receipt kinds that write themselves to a Parcel as their enum name and are read back with
 * valueOf.
 */
package no.fennerel.ocmcpayment.models

import android.os.Parcel
import android.os.Parcelable

enum class ReceiptType : Parcelable {
    ADD_CARD, BUY;

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<ReceiptType> {
        /**
         * An unknown name makes valueOf throw.
         */
        override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)
        override fun newArray(size: Int): Array<out ReceiptType?> = arrayOfNulls(size)
    }
}
