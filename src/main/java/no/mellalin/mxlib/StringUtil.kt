/*
 * Turns money amounts, phone numbers and data values into display text. Money gets a ",-" suffix,
 * and null or non-positive amounts show as zero. Phone numbers get a "+47" prefix.
 */
package no.mellalin.mxlib

import java.text.DecimalFormat

object StringUtil {
    fun formatMoney(amount: Double?): String {
        // Rounds half up to a whole number, so 12.5 gives "13,-".
        return if (amount != null && !(amount <= 0.0)) Math.round(amount).toString() + ",-" else "0,-"
    }

    fun formatMoneySimple(amount: Double?): String {
        return if (amount != null && !(amount <= 0.0)) "%.2f".format(amount) else "0"
    }

    fun formatMoney(amount: Int?): String {
        return if (amount != null && amount > 0) amount.toString() + ",-" else "0,-"
    }

    fun formatBalance(amount: Double?): String {
        // A null amount throws here. Whole values drop the decimals, so 50.0 gives "50 kr" while
        // 49.5 gives "49.5 kr".
        amount!!
        return if (amount == Math.floor(amount) && !java.lang.Double.isInfinite(amount)) {
            "${amount.toInt()} kr"
        } else {
            "$amount kr"
        }
    }

    fun formatPhoneNumber(phoneNumber: String): String {
        val formatted = splitPhoneNumber(phoneNumber)
        return "+47 $formatted"
    }

    private fun splitPhoneNumber(phoneNumber: String): String {
        var formatted = phoneNumber
        // Only eight-digit numbers are split after the third digit, so 12345678 becomes "123
        // 45678". Other lengths pass through unchanged.
        if (phoneNumber.length == 8) {
            val first = phoneNumber.substring(0, 3)
            val second = phoneNumber.substring(3, phoneNumber.length)
            formatted = "$first $second"
        }
        return formatted
    }

    fun formattedData(value: Double?): String {
        value!!
        return if (value == Math.floor(value) && !java.lang.Double.isInfinite(value)) {
            "" + value.toInt()
        } else {
            // String.format uses the default locale, so the decimal separator may be a comma.
            String.format("%.1f", value)
        }
    }

    fun formattedDataWithCommaForShortValue(value: Double?): String {
        value!!
        if (value == Math.floor(value) && !java.lang.Double.isInfinite(value)) {
            val valueInt = value.toInt()
            // Whole values below 10 keep one decimal, so 5.0 gives "5.0" while 12.0 gives "12".
            return if (valueInt < 10) {
                String.format("%.1f", value)
            } else {
                "" + valueInt
            }
        } else {
            return String.format("%.1f", value)
        }
    }

    fun formatMinutes(amount: Double): String {
        return roundAndFormatAsIntegerText(amount)
    }

    private fun roundAndFormatAsIntegerText(amount: Double): String {
        return Math.round(amount).toString()
    }

    private val dataFormatter = DecimalFormat("0.0")
}
