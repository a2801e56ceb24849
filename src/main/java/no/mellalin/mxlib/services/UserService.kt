/*
 * Turns stored usage counters into grouped lists for display, and turns purchased cart products or
 * a balance into new usage records. Every write reads all Usage entities from the ObjectBox box,
 * appends the new records to that list and passes the whole list to Storage.save. The category
 * strings "MO", "SMSMMS", "GPRS", "MORO" and the counter name "SALDO" are the keys shared by
 * grouping, lookup and record creation.
 */
package no.mellalin.mxlib.services

import java.util.ArrayList
import java.util.Date

import no.mellalin.mxlib.models.DataType
import no.mellalin.mxlib.models.DataType.Balance
import no.mellalin.mxlib.models.DataType.Data
import no.mellalin.mxlib.models.DataType.MinutesTo
import no.mellalin.mxlib.models.DataType.Norway
import no.mellalin.mxlib.models.UsageGroupedV2
import no.mellalin.mxlib.utils.I18nUtil
import no.fennerel.ocmc.mycall.MCDateHelper
import no.fennerel.ocmc.mycall.ObjectBox
import no.fennerel.ocmc.mycall.models.CounterUnit
import no.fennerel.ocmc.mycall.models.Usage

import timber.log.Timber

import unnamed.Storage

class UserService {


	/**
	 * Groups come out as balance, data, Norway, then one per international counter name, and
	 * groups with no usages are dropped. Only counters with a positive remaining amount are kept,
	 * except balance, which is matched by the name "SALDO" whatever its amount. Minutes with a
	 * null counter name fall out of every group. Two MORO usages named A and B give two groups.
	 */
	fun usageToGroupedList(usage: List<Usage>): List<UsageGroupedV2> {
		val norway = UsageGroupedV2(usage.filter { it.counterCategory == "MO" || it.counterCategory == "SMSMMS"}.filter { it.amountRemaining > 0.0})
		val data = UsageGroupedV2(usage.filter { it.counterCategory == "GPRS"}.filter { it.amountRemaining > 0.0})
		val minutesTo = usage.filter { it.counterCategory == "MORO"}.filter { it.amountRemaining > 0.0 }
		// One group per distinct counter name among the international minutes
		val minutesToGroups = minutesTo.mapNotNull { it.counterName }.toSet().map { counterName ->
			UsageGroupedV2(minutesTo.filter { it.counterName == counterName})
		}
		val balance = UsageGroupedV2(usage.filter { it.counterName == "SALDO"})
		return (listOf(balance, data, norway) + minutesToGroups)
			.filter { it.usageList.isNotEmpty() }
	}

	/**
	 * Results are compared with the stored counterCategory. Any type other than Data, Norway or
	 * MinutesTo gives "OTHER".
	 */
	private fun transformToCategory(dataType: DataType): String {
        return when (dataType) {
            is Data -> "GPRS"
            is Norway -> "MO"
            is MinutesTo -> "MORO"
            else -> "OTHER"
        }
    }

	private fun countryCodeFrom(type: DataType): String? {
		return when (type) {
			is MinutesTo -> type.countryCode
			else -> null
		}
	}

    fun unlimitedUsageOfType(type: DataType): List<Usage> {
        val category = transformToCategory(type)
        val usages = ObjectBox.boxStore.boxFor(Usage::class.java).all
		// International minutes are matched on product country code, not category, so any
		// unlimited usage with the type's country code counts.
		if (category == "MORO") {
			return usages.filter {
				val countryCode = countryCodeFrom(type)
				val productCountryCode = it.productCountryCode
				Timber.d("countryCode from type/product: %s/%s", countryCode, productCountryCode)
				productCountryCode == countryCode
			}.filter { it.isUnlimited}
		}
        return usages.filter { it.counterCategory == category}.filter { it.isUnlimited}
    }

    /**
     * An expiry that yields no date ranks as the epoch, so any later parsed expiry wins over it.
     */
    fun usageExpiresAtForType(type: DataType): String? {
        // Takes the latest expiry date. Returns null when no unlimited usage of this type has an
        // expiry.
        return unlimitedUsageOfType(type).mapNotNull { it.expires }.maxByOrNull { MCDateHelper.asDateWithServerTimeZone(it) ?: Date(0) }
    }

    fun hasUnlimitedUsageOfType(type: DataType): Boolean {
		return unlimitedUsageOfType(type).isNotEmpty()
    }

	/**
	 * Each product becomes one Usage, except a Norway ("MO") product, which becomes three. All are
	 * added after the existing records.
	 */
	fun storeProducts(products: List<ShoppingCartProduct>) {
		val existing = ArrayList(ObjectBox.boxStore.boxFor(Usage::class.java).all)
		val newList = products
			.map { Pair(usageCategoryFrom(it.productType), it) }
			.map {
				if (it.first == "MO") {
					norway(it.second)
				} else
				listOf(transformToUsage(it.second, it.first))
			}.flatten()
		existing.addAll(newList)
		Storage.save(existing)
	}

	fun storeBalance(balance: Double) {

		// usageCategoryFrom gives "other" for Balance, and the counter name "SALDO" is what
		// usageToGroupedList finds the balance by.
		val usage = Usage.newInstance(usageCategoryFrom(Balance()),
			counterNameFromType(Balance()),
			balance,"","",null
			)
		val existing = ArrayList(ObjectBox.boxStore.boxFor(Usage::class.java).all)
		existing.add(usage)
		Storage.save(existing)
	}

	/**
	 * The voice, SMS and MMS records share the amount and a validity from now until now plus
	 * numberOfDays.
	 */
	fun norway(product: ShoppingCartProduct): List<Usage> {
        val date = MCDateHelper.addDaysToDate(Date(), product.numberOfDays)
		return listOf(
			Usage.newInstance("MO", "MO",
			product.amount.toDouble(), MCDateHelper.dateToString(Date()),
			MCDateHelper.dateToString(date), countryNameFromType(product.productType)),
			Usage.newInstance ("SMSMMS", "SMSMO",  product.amount.toDouble(),
				MCDateHelper.dateToString(Date()), MCDateHelper.dateToString(date),
				countryNameFromType(product.productType)),
			Usage.newInstance("SMSMMS","MMSMO",product.amount.toDouble(),
				MCDateHelper.dateToString(Date()), MCDateHelper.dateToString(date),
				countryNameFromType(product.productType))
			)
    }

    private fun transformToUsage(product: ShoppingCartProduct, type: String): Usage {
        // Data amounts are divided by 1000, so 5000 becomes 5.0, matching the GB unit from
        // counterUnit.
        val amount = if (product.productType is Data) product.amount.toDouble() / 1000.0 else product.amount.toDouble()
        val countryName = countryNameFromType(product.productType)
        val date = MCDateHelper.addDaysToDate(Date(), product.numberOfDays)

		return Usage.newInstance(
			type, counterNameFromType(product.productType),
			amount, MCDateHelper.dateToString(Date()), MCDateHelper.dateToString(date), countryName,
			product.countryCode, counterUnit(product.productType)
		)

	}

    private fun counterUnit(dataType: DataType): String {
        // This when has no else branch, so a new DataType subtype stops compilation here until a
        // case is added.
        return when (dataType) {
            is Norway -> CounterUnit.MIN.raw()
            is Balance -> CounterUnit.KR.raw()
            is Data -> CounterUnit.GB.raw()
            is MinutesTo -> CounterUnit.MIN.raw()
        }
    }

    private fun counterNameFromType(productType: DataType): String {
        // For MinutesTo, the country name from I18nUtil is upper-cased between "MORO" and
        // "INTMIN". Each country therefore gets its own counter name, which usageToGroupedList
        // groups international minutes by.
        return when (productType) {
            is Norway -> "MO"
            is Data -> "GPRS"
            is MinutesTo -> "MORO" + I18nUtil.countryNameForCountryCode(productType.countryCode).toUpperCase() + "INTMIN"
            is Balance -> "SALDO"
        }
    }

    private fun countryNameFromType(productType: DataType): String? {
        // The MinutesTo country code itself is returned, and it is stored as the usage's country
        // name.
        return when (productType) {
            is MinutesTo -> productType.countryCode
            else -> null
        }
    }

    private fun usageCategoryFrom(productType: DataType): String {
        return when (productType) {
            is Norway -> "MO"
            is Data -> "GPRS"
            is MinutesTo -> "MORO"
            else -> "other"
        }
    }
}
