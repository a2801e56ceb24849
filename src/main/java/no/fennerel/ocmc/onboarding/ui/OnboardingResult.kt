/*
 * Carries the outcome of onboarding between activities as a Parcelable: a token, optional
 * credentials and whether the app can be used. writeToParcel and CREATOR must handle the fields in
 * the same order: token, a presence flag followed by credentials, then canUseApp as an int.
 */
package no.fennerel.ocmc.onboarding.ui

import android.os.Parcel
import android.os.Parcelable
import no.fennerel.ocmc.network.models.Token

class OnboardingResult(
    val token: Token?,
    val credentials: UserCredentials?,
    val canUseApp: Boolean
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(token, flags)
        // Credentials are written inline rather than as a Parcelable, so a 0 or 1 flag records
        // whether they follow.
        if (credentials == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            credentials.writeToParcel(parcel, flags)
        }
        parcel.writeInt(if (canUseApp) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OnboardingResult> {
            override fun createFromParcel(parcel: Parcel): OnboardingResult {
                // Arguments are evaluated left to right, matching the write order. For example, a
                // flag of 1 makes the reader parse credentials before reading canUseApp.
                return OnboardingResult(
                    parcel.readParcelable(OnboardingResult::class.java.classLoader),
                    if (parcel.readInt() == 0) null else UserCredentials.CREATOR.createFromParcel(parcel),
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<OnboardingResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}
