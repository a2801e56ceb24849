/*
 * Builds profile display strings from one UserInfo. Each getter reads the same user object, and
 * most of them fall back to text from the given Context when a field is missing.
 */
package no.mellalin.mxlib.profile

import android.content.Context
import no.mellalin.mxlib.R
import no.mellalin.mxlib.StringUtil
import no.fennerel.ocmc.mycall.models.UserInfo

class ProfileUserInfoViewModel(val userInfo: UserInfo, val context: Context) {

    fun getNameDisplayString(): String {
         // Each space-separated word is lowercased and then capitalized, so "OLA nordmann" becomes
         // "Ola Nordmann". A null name stays null.
         val first = userInfo.firstName?.toLowerCase()?.split(" ")?.map { it.capitalize() }?.joinToString(" ")
         val last = userInfo.lastName?.toLowerCase()?.split(" ")?.map { it.capitalize() }?.joinToString(" ")
        // When neither name is present, a fixed literal is returned rather than a string resource.
        return if (first == null) {
            if (last == null) {
                "Navn ikke registrert"
            } else {
                last
            }
        } else {
            if (last == null) {
                first
            } else {
                "$first $last"
            }
        }
    }

    fun getEmailDisplayString(): String {
        return userInfo.email ?: context.getString(R.string.no_email_txt)
    }

    fun getPhoneNumberDisplayString(): String {
        return StringUtil.formatPhoneNumber(userInfo.userId())
    }

    fun getAddressDisplayString(): String {
        return userInfo.address?.toLowerCase()?.capitalize() ?: context.getString(R.string.no_address)
    }

    fun getCityDisplayString() : String {
        val zipCode = userInfo.zipCode ?: ""
        val city = userInfo.city ?: ""

        // The check uses the raw zipCode. A missing zip gives only the city. A zip with no city
        // gives "0150 " with a trailing space.
        return if (userInfo.zipCode == null) {
            city
        } else {
            "$zipCode $city"
        }
    }

}
