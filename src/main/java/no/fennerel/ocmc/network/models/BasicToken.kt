/*
 * Holds an access token, its expiry string and an optional subscriber hash, and writes them to and
 * rebuilds them from an Android Parcel.
 */
package no.fennerel.ocmc.network.models

import android.os.Parcel
import android.os.Parcelable

/**
 * Model class for basic token.
 */
class BasicToken (var accessToken : String, var accessTokenExpires : String, var subscriberIDHash : String?) : Parcelable {

    /**
     * The write order here must match the read order in createFromParcel, and subscriberIDHash may
     * be written as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(accessToken)
        dest.writeString(accessTokenExpires)
        dest.writeString(subscriberIDHash)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BasicToken> {
        override fun createFromParcel(parcel: Parcel) : BasicToken {
            // The first two reads are asserted non-null, so a parcel holding null in either place
            // throws.
            return BasicToken(parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<BasicToken?> {
            return arrayOfNulls(size)
        }
    }
}
