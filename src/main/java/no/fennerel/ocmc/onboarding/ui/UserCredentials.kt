/*
 * Packs a username, an optional password and a login type into a Parcel as three strings so the
 * credentials can travel in an Intent or Bundle. The login type is written by enum name and
 * restored with valueOf.
 */
package no.fennerel.ocmc.onboarding.ui

import android.os.Parcel
import android.os.Parcelable
import no.fennerel.ocmc.onboarding.orderflow.LoginType

class UserCredentials(val username: String, val password: String?, val loginType: LoginType) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserCredentials> {

            // Read in the order writeToParcel writes.
            override fun createFromParcel(parcel: Parcel) =
                    UserCredentials(
                            username = parcel.readString()!!,
                            password = parcel.readString(),
                            loginType = LoginType.valueOf(parcel.readString()!!))

            override fun newArray(size: Int): Array<UserCredentials?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The contents hold no file descriptors, so this is 0.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match createFromParcel's read order. A null password is written as
     * a null string and read back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(username)
        parcel.writeString(password)
        parcel.writeString(loginType.name)
    }
}
