/*
 * Turns Double amounts into display strings, dropping the fraction when the amount is whole.
 */
package no.fennerel.ocmcpayment.util

object NumberFormatter {

    fun formatAmount(amount: Double): String {
        // toInt truncates, so 12.5 leaves a rest of 0.5 and prints "12.5", while 12.0 prints "12".
        val intAmount = amount.toInt()
        val rest = amount - intAmount
        return if (rest == 0.0) intAmount.toString()
        else amount.toString()
    }

    fun formatWithTwoDecimals(amount: Double): String {
        val intAmount = amount.toInt()
        val rest = amount - intAmount
        // A whole 5.0 gives "5,00", and 5.256 rounds to "5,26".
        return if (rest == 0.0) "$intAmount,00"
        else String.format("%.2f", amount)
            .replace(".", ",")
    }

    fun formatPrice(price: Double): String {
        val intPrice = price.toInt()
        return "$intPrice,-"
    }

}
