/*
 * Turns a flat list of top-up products into grouped catalogue data. Products are split by category
 * into data, balance, top-ups without a country code, and per-country top-ups. Every group except
 * balance is collapsed into one TopupProduct per computed amount, which holds that amount's
 * duration options sorted by days. Country top-ups are first grouped by country code, and each
 * country's first product supplies its image, popularity and included codes. Original amounts and
 * unlimited flags are looked up through ProductComponentService using the product's internal
 * description.
 */
package no.mellalin.mxlib.utils

import no.mellalin.mxlib.models.Country
import no.mellalin.mxlib.models.DataType
import no.mellalin.mxlib.models.ProductDuration
import no.mellalin.mxlib.models.TopupData
import no.mellalin.mxlib.models.TopupProduct
import no.fennerel.ocmc.mycall.models.CounterUnit
import no.fennerel.ocmc.mycall.models.TopUpProductV2
import no.fennerel.ocmc.mycall.models.TopupCategory2

class TopupTransformer {

    companion object {
        /**
         * Balance products stay as raw products, highest user price first, while the other groups
         * are transformed. A product whose category matches none of data, balance or topup is
         * dropped.
         */
        fun transform(products: List<TopUpProductV2>): TopupData {
            val data = products.filter {
                TopupCategory2.raw(it.topUpCategory) == TopupCategory2.data
            }
            val balance = products.filter {
                TopupCategory2.raw(it.topUpCategory) == TopupCategory2.balance
            }.sortedByDescending { it.userPrice }
            // Top-ups split on whether countryCode is null, so each one lands in exactly one of
            // these two lists.
            val norway = products.filter {
                TopupCategory2.raw(it.topUpCategory) == TopupCategory2.topup && it.countryCode == null
            }
            val countries = products.filter {
                TopupCategory2.raw(it.topUpCategory) == TopupCategory2.topup && it.countryCode != null
            }

            val dataProducts = transform(products = data, type = DataType.Data())
                .sortedBy { it.amount }

            val norwayProducts = transform(products = norway, type = DataType.Norway())

            val countryProducts = transformCountries(products = countries)
                .sortedBy { it.countryCode }

            return TopupData(
                countries = countryProducts,
                data = dataProducts,
                norway = norwayProducts,
                balance = balance
            )

        }


        fun transformCountries(products: List<TopUpProductV2>): List<Country> {
            // toSet keeps first-seen order, so countries are built in input order before the
            // caller sorts them by code.
            val uniqueCountryCodes = products.mapNotNull { it.countryCode }.toSet()
            val countries = mutableListOf<Country>()

            for (uniqueCountryCode in uniqueCountryCodes) {
                val countryProducts = products.filter {
                    it.countryCode == uniqueCountryCode
                }

                // first() cannot throw here because each code in the set came from at least one
                // product. A null picture URL becomes an empty string.
                val countryImageUrl = countryProducts.first().productPictureUrl ?: ""

                countries.add(
                    Country(
                        countryCode = uniqueCountryCode,
                        imgPath = countryImageUrl,
                        products = transform(products = countryProducts, type = DataType.MinutesTo(countryCode = uniqueCountryCode)).sortedBy { it.amount },
                        popularity = countryProducts.first().popularity,
                        countryCodesForIncluded = countryProducts.first().getCountryCodesForIncluded()
                    )
                )
            }

            return countries
        }

        private fun transform(products: List<TopUpProductV2>, type: DataType): List<TopupProduct> {
            // Products sharing a computed amount become one entry. For example, three products of
            // amount 5 with durations of 7, 30 and 1 days give one entry with durations ordered 1,
            // 7, 30.
            val uniqueAmounts = products.map { it.getAmountComputed() }.toSet()
            val topups = mutableListOf<TopupProduct>()

            for (uniqueAmount in uniqueAmounts) {
                val filteredProducts = products.filter { it.getAmountComputed() == uniqueAmount }
                val amountProducts = filteredProducts
                    .map {
                        transformToDuration(it)
                    }.sortedBy {
                        it.numberOfDays
                    }
                // The description, unit, unlimited flag and country code of an entry are all taken
                // from the first product in its group. "N/A" is used when that description is
                // null.
                val productDescription =
                    filteredProducts.firstOrNull()?.descriptionInternal ?: "N/A"
                // A null component leaves `originalAmount` and `isOriginalUnlimited` null.
                val component = productComponentFor(productDescription)

                // `isOriginalUnlimited` is true only for the string "1".
                topups.add(
                    TopupProduct(
                        amount = uniqueAmount.toDouble(),
                        originalAmount = component?.counterAmount?.toDoubleOrNull(),
                        unit = filteredProducts.firstOrNull()?.getUnitComputed() ?: CounterUnit.DAYS,
                        durations = amountProducts,
                        isUnlimited = filteredProducts.firstOrNull()?.isUnlimitedComputed() ?: false,
                        isOriginalUnlimited = component?.isUnlimited?.let { it == "1" },
                        dataType = type,
                        countryCode = filteredProducts.firstOrNull()?.countryCode
                    )
                )
            }

            return topups
        }

        private fun productComponentFor(
            internalDescription: String
        ): ProductComponentService.Component? {
            // Replaces each occurrence of the text from the first '(' to the first ')', brackets
            // included, with "all", so "Data (5GB) 30d" becomes "Data all 30d". It then asks the
            // service for the original component with both the edited and the original text.
            // Errors are caught and yield null, such as the out-of-range substring that follows
            // when there is no '(' (index -1).
            return try {
                val subStringStart = internalDescription.indexOf("(")
                val subStringEnd = internalDescription.indexOf(")")
                val subString = internalDescription.substring(subStringStart..subStringEnd)
                val removedTempBundleDataInDescription =
                    internalDescription.replace(subString, "all")
                ProductComponentService.getOriginalComponent(
                    removedTempBundleDataInDescription,
                    internalDescription
                )?.firstOrNull()
            } catch (t: Throwable) {
                null
            }
        }

        /**
         * Maps a product to one of its duration options.
         */
        private fun transformToDuration(product: TopUpProductV2): ProductDuration {
            // id falls back to 0 when productId is null, while a null optionId stays null.
            return ProductDuration(
                numberOfDays = product.getDurationComputed(),
                id = product.productId?.toInt() ?: 0,
                userPrice = product.userPrice.toInt(),
                normalPrice = product.currentPrice.toInt(),
                optionId = product.optionId?.toInt()
            )
        }
    }
}
