/*
 * Carries a title, a subtitle and an optional button title between Android components as a
 * Parcelable, writing and reading the three strings in one fixed order.
 */
package no.fennerel.ocmc.onboarding.ui

import android.os.Parcel
import android.os.Parcelable

class InfoScreenInfo(val title: String, val subtitle: String, val buttonTitle: String?) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<InfoScreenInfo> {

            // Reads the fields in the order writeToParcel wrote them; a null title or subtitle
            // throws NullPointerException, while buttonTitle may stay null.
            override fun createFromParcel(parcel: Parcel) =
                    InfoScreenInfo(
                            title = parcel.readString()!!,
                            subtitle = parcel.readString()!!,
                            buttonTitle = parcel.readString())

            override fun newArray(size: Int): Array<InfoScreenInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(subtitle)
        parcel.writeString(buttonTitle)
    }
}
