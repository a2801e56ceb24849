/*
 * Numbered view types for counters that can travel in a Parcel; a parcel carries the constant's
 * name, while counters expose the numeric value as viewType.
 */
package no.mellalin.mxlib.models

import android.os.Parcel
import android.os.Parcelable

enum class CounterViewType(val value: Int) : Parcelable {
    PURCHASE(1),
    BALANCE(2),
    CALL_NORWAY(3),
    CALL_INTL(4),
    DATA(5),
    INFO(6),
    REGISTER(7);

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CounterViewType> = object : Parcelable.Creator<CounterViewType> {
            override fun createFromParcel(parcel: Parcel): CounterViewType {
                // Reads back the name written by writeToParcel; a null name fails the assertion
                // and an unknown one makes valueOf throw.
                return valueOf(parcel.readString()!!)
            }
            override fun newArray(size: Int): Array<CounterViewType?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Unknown numbers fall back to BALANCE, so from(9) returns BALANCE.
         */
        fun from(findValue: Int): CounterViewType = values().firstOrNull { it.value == findValue } ?: BALANCE
    }
}
