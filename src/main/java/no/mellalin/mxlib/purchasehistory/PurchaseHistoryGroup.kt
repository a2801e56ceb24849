/*
 * Groups purchase orders under one date and builds a fixed sample list of such groups in mock().
 * mock creates three orders with placeholder ids and blank payment fields, then returns two
 * groups: orders 1 and 2 in the first, order 3 in the second. Both group dates are the current
 * time, but order 2 is dated twelve days ahead through addingDays. An order's date therefore need
 * not match its group's date.
 */
package no.mellalin.mxlib.purchasehistory

import no.fennerel.ocmc.common.addingDays
import java.util.Date

/**
 * The list adapter turns each group into one header row built from date, followed by one row per
 * entry in purchases, kept in list order.
 */
class PurchaseHistoryGroup(val date: Date, val purchases: List<PurchaseHistoryOrder>) {
    companion object {
        fun mock(): List<PurchaseHistoryGroup> {
            // Order 1 holds two products, so PurchaseHistoryOrder.title shows a product count
            // instead of a product title. Its subtitle joins the products' type groups.
            val purchaseHistoryOrder1 = PurchaseHistoryOrder(
                date = Date(),
                orderId = "fakeORderId",
                paymentMethod = "",
                lastFourDigits = "",
                cardType = "",
                products = listOf(
                    PurchaseHistory(
                        "100 minutes Lebanon",
                        "7 days",
                        99.0,
                        99.0,
                        10.0,
                        "test",
                        "",
                        0.0
                    ),
                    PurchaseHistory(
                        "4 GB data",
                        "30 days",
                        99.0,
                        49.0,
                        10.0,
                        "test2",
                        "",
                        0.0
                    )
                )
            )
            // Order 2 has a single product, so its title and subtitle come straight from that
            // product. Its date is twelve days after now.
            val purchaseHistoryOrder2 = PurchaseHistoryOrder(
                date = addingDays(Date(), 12),
                orderId="fakeORderId",
                paymentMethod = "",
                lastFourDigits = "",
                cardType = "",
                products = listOf(
                    PurchaseHistory(
                        "4 GB data",
                        "30 days",
                        99.0,
                        19.0,
                        10.67,
                        "test3",
                        "",
                        0.0
                    )
                )
            )
            // Order 3 is also a single-product order, placed alone in the second group.
            val purchaseHistoryOrder3 = PurchaseHistoryOrder(
                date = Date(),
                orderId="fakeORderId",
                paymentMethod = "",
                lastFourDigits = "",
                cardType = "",
                products = listOf(
                    PurchaseHistory(
                        "3 products",
                        "Minutes, data, Norway Unlimited",
                        357.0,
                        19.75,
                        5.56,
                        "test4",
                        "",
                        0.0
                    )
                )
            )

            // These groups flatten in the adapter into five rows: header, order 1, order 2,
            // header, order 3.
            return listOf(
                PurchaseHistoryGroup(
                    date = Date(),
                    purchases= listOf(
                        purchaseHistoryOrder1, purchaseHistoryOrder2
                    )
                ),
                PurchaseHistoryGroup(
                    date = Date(),
                    purchases= listOf(
                        purchaseHistoryOrder3
                    )
                )
            )
        }
    }
}
