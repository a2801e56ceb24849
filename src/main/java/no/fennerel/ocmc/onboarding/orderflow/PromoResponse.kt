/*
 * Holds the result of a promotion redemption and makes it Parcelable; statusCode turns the raw
 * status string into a PromoStatusCode.
 */
package no.fennerel.ocmc.onboarding.orderflow

import android.os.Parcel
import android.os.Parcelable

import java.util.Date

class PromoResponse(
    val status: String,
    val statusDesc: String?,
    val offerId: String?,
    val offerName: String?,
    val fromDate: Date?,
    val toDate: Date?,
    val activePromoCode: String?,
    val replacedPromoCode: String?
): Parcelable {

    /**
     * The write order here must match the read order in createFromParcel, and the dates are
     * written as Serializable.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(statusDesc)
        parcel.writeString(offerId)
        parcel.writeString(offerName)
        parcel.writeSerializable(fromDate)
        parcel.writeSerializable(toDate)
        parcel.writeString(activePromoCode)
        parcel.writeString(replacedPromoCode)
    }

    override fun describeContents(): Int {
        // Returns no flags, since the object holds only strings and dates.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PromoResponse> {
        override fun createFromParcel(parcel: Parcel): PromoResponse {
            // Reads the fields in write order; status is forced non-null because it was always
            // written from a non-null field.
            return PromoResponse(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readSerializable() as Date?,
                parcel.readSerializable() as Date?,
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PromoResponse?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * A non-numeric status such as "abc" becomes -1 and so maps to other, while "3" maps to
     * invalidPromotionCode.
     */
    val statusCode: PromoStatusCode
        get() = PromoStatusCode.fromInt(status.toIntOrNull() ?: -1)

}
