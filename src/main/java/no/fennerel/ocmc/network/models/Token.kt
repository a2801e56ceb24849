/*
 * Holds an access and refresh token pair with their expiry strings, an optional scope, a
 * subscriber hash and a loosely typed MFA flag, and can be passed through an Android Parcel. The
 * validity checks pass the expiry strings to DateHelper.isInFuture. The user, mixit and incorrect
 * checks search the scope for substrings. The MFA value is kept exactly as received, so
 * requiresMFA can interpret whatever type it arrived as.
 */
package no.fennerel.ocmc.network.models

import android.os.Parcel
import android.os.Parcelable
import no.fennerel.ocmc.common.DateHelper

class Token(var accessToken: String,
                 val accessTokenExpires: String,
                 var refreshToken: String,
                 val refreshTokenExpires: String,
                 var scopeValue : String?,
                 var subscriberIDHash : String?, private var REQUIRESMFA: Any?) : Parcelable {

    // The flag may arrive as a string or a number (Moshi reads JSON numbers as Double), and comes
    // back from the disk store as a Boolean
    val requiresMFA: Boolean
        get() = when (REQUIRESMFA) {
            is String -> (REQUIRESMFA as String) == "1"
            is Number -> (REQUIRESMFA as Number).toInt() == 1
            is Boolean -> REQUIRESMFA as Boolean
            else -> false
        }

    /**
     * Checks if Token is valid
     */
    fun isValid(): Boolean {
        // Both access fields are non-null by type, so this test only rejects empty strings before
        // the expiry is checked.
        return if (!accessToken.isNullOrEmpty() && !accessTokenExpires.isNullOrEmpty())
            DateHelper.isInFuture(accessTokenExpires)
        else false
    }

    /**
     * Checks if Token is valid
     */
    fun valid(): Boolean {
        return isValid();
    }

    fun isRefreshTokenValid(): Boolean {
        return if (refreshTokenExpires != null) DateHelper.isInFuture(refreshTokenExpires) else false
    }

    fun isUserToken(): Boolean {
        // A null scope gives false; any scope containing mcuser as a substring counts as a user
        // token.
        return scopeValue?.contains("mcuser") ?: false
    }

    fun isMixitCustomer(): Boolean {
        println("Scope: " + scopeValue)
        return scopeValue?.contains("mixit") ?: false
    }

    fun isIncorrect(): Boolean {
        // Elvis binds tighter than ||, so each half defaults to false on its own, and a null scope
        // gives false overall.
        return scopeValue?.contains("IncorrectCodeUser") ?: false || scopeValue?.contains("InvalidCode") ?: false
    }

    /**
     * Returns a new Token instead of changing this one, copying every other field, including the
     * raw MFA value.
     */
    fun updated(updatedScopeValue: String?): Token {
        println("ScopeValue: $updatedScopeValue")
        return Token(accessToken,
                accessTokenExpires,
                refreshToken,
                refreshTokenExpires,
                updatedScopeValue,
                subscriberIDHash,
                REQUIRESMFA)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(accessToken)
        dest.writeString(accessTokenExpires)
        dest.writeString(refreshToken)
        dest.writeString(refreshTokenExpires)
        dest.writeString(scopeValue)
        dest.writeString(subscriberIDHash)
        // writeValue records the value's type, so a String, Double or Boolean flag keeps its type
        // when it is read back.
        dest.writeValue(REQUIRESMFA)
    }

    companion object CREATOR : Parcelable.Creator<Token> {
        override fun createFromParcel(parcel: Parcel): Token {
            // Reads in the same order as writeToParcel: the four token strings are asserted
            // non-null, while the scope and hash may be null.
            return Token(parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readValue(Token::class.java.classLoader))
        }

        override fun newArray(size: Int): Array<Token?> {
            return arrayOfNulls(size)
        }
    }

}
