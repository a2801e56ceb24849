package no.fennerel.ocmc.onboarding.orderflow.util

import android.util.Patterns
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.regex.Pattern
import no.fennerel.ocmc.common.DateHelper

internal object InputValidation {
    /**
     * Only the length is checked, so any 8 characters pass, digits or not.
     */
    fun isPhoneNumberValid(phoneNumber: String): Boolean = phoneNumber.length == 8

    fun isEmailValid(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    fun isValidPersonName(name: String): Boolean {
        // First character is a unicode letter or an apostrophe, followed by 1 to 25 letters, apostrophes, spaces or hyphens.
        // \p{L} matches a single code point in the category letter.
        return Pattern.compile("^[\\p{L}'][\\p{L}' -]{1,25}\$").matcher(name).matches()
    }

    fun isValidPortingDate(dateString: String): Boolean {
        val dateFormat = SimpleDateFormat(DateHelper.norwegianStandardPattern)
        // Strict parsing rejects dates like day 31 in a 30-day month instead of rolling them into
        // the next month.
        dateFormat.isLenient = false

        return try {
            val date = dateFormat.parse(dateString)
            PortingDateHelper.isDateValid(date)
        } catch (pe: ParseException) {
            false
        }

    }

    fun isValidPromoCode(text: String): Boolean = text.length > 2

    fun isValidSSN(text: String): Boolean {
        // Non-digit characters are dropped here, so a size mismatch with the input means the text
        // held something other than digits.
        val digits = text.mapNotNull { it.toString().toIntOrNull() }

        if (digits.size != text.length)
            return false// All chars must be digits

        if (digits.size != 11)
            return false// Must have correct digit count

        val d0 = digits[0]
        val d1 = digits[1]
        val d2 = digits[2]
        val d3 = digits[3]
        val d4 = digits[4]
        val d5 = digits[5]
        val d6 = digits[6]
        val d7 = digits[7]
        val d8 = digits[8]
        val d9 = digits[9]
        val d10 = digits[10]

        val day = d0 * 10 + d1
        // Day accepts 1 to 71, so values above 31 pass this check.
        if (day < 1 || day > 71) {
            return false
        }

        val month = (d2 * 10) + d3
        if (month < 1 || month > 12) {
            return false
        }

        // If none of the rules are true, and the 10th and 11th did not match your calculation, you have an invalid number.
        fun First()= 11 - (  ( 3 * d0) + ( 7 * d1) + ( 6 * d2) + ( 1 * d3) + ( 8 * d4) + ( 9 * d5) + ( 4 * d6) + ( 5 * d7) + ( 2 * d8) ) % 11
        // % binds tighter than -, so this is 11 minus the weighted sum mod 11, giving 1..11, and
        // 11 becomes 0. Example: 01010000110 has sum 10, so first is 1. Its second sum is 11,
        // giving 11, so second is 0, and the number is valid.
        val first = if (First() != 11) First() else 0

        fun Second()= 11 - (  ( 5 * d0) + ( 4 * d1) + ( 3 * d2) + ( 2 * d3) + ( 7 * d4) + ( 6 * d5) + ( 5 * d6) + ( 4 * d7) + ( 3 * d8) + ( 2 * first) ) % 11
        val second = if (Second() != 11) Second() else 0

        // A result of 10 cannot be written as one check digit, so such numbers are rejected.
        if (first == 10 || second == 10 ) {
            return false
        }

        return (
            d9 == first && d10 == second
            )
    }

}
