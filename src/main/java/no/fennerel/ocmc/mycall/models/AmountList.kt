/*
 * Parses a semicolon-separated list of Amount specs into an indexed list that cannot be changed
 * from outside.
 */
package no.fennerel.ocmc.mycall.models

class AmountList(csvListSpec: String) {
    private val amountList: MutableList<Amount> = ArrayList()
    fun size(): Int {
        return amountList.size
    }

    operator fun get(location: Int): Amount {
        return amountList[location]
    }

    init {
        val items = csvListSpec.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (s in items) {
            // Empty entries are skipped, such as the one between the two semicolons in "1,2;;3".
            if (s.isNotEmpty()) amountList.add(Amount(s))
        }
    }
}
