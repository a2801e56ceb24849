/*
 * Keeps top-up products in Storage fresh for five minutes and returns them transformed into
 * TopupData. The timestamp, in-progress flag and last error live in the companion object, so every
 * ProductService instance shares one cache and one fetch. Callers arriving during a fetch poll
 * each second until the flag clears, then share its outcome.
 */
package no.mellalin.mxlib.services

import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.delay

import no.mellalin.mxlib.models.TopupData
import no.mellalin.mxlib.utils.TopupTransformer

import unnamed.Storage

class ProductService {
    companion object {
        private var isFetching = false
        private var lastTimeFetched: Date? = null
        private var queue = ArrayList<((Result<TopupData>) -> Unit)>()
        var lastException: Throwable? = null
    }

    private val refetchAfterSeconds = 300 // 5 minutes

    fun getShouldFetchTopup(): Boolean {
        // Null means nothing has been fetched yet or the cache was invalidated, so a fetch is due.
        val lastTimeFetched = ProductService.lastTimeFetched ?: return true
        val now = Date()
        val diff = now.time - lastTimeFetched.time
        val diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(diff)
        // The comparison is strictly greater, so at exactly 300 seconds the cache still counts as
        // fresh and at 301 it refetches.
        return diffInSeconds > refetchAfterSeconds
    }

    private fun getTopupData(): TopupData {
        val allTopupProducts = Storage.getAllTopupProducts()
        return TopupTransformer.transform(allTopupProducts)
    }

    suspend fun getTopupProductsSuspend(): TopupData {

        if (!getShouldFetchTopup()) {
            println("No need to fetch")
            return getTopupData()
        }
        // Prevent multiple calls
        if (!isFetching) {
            // Set before the first suspension point so concurrent callers take the waiting branch.
            isFetching = true
            try {
                val storageSync = StorageSyncV3()
                val products = storageSync.getTopupProducts()
                Storage.saveTopupProducts(products.map { it.toDBModel() })
                lastTimeFetched = Date()
                lastException = null
                // Notify all waiting functions
                isFetching = false
            } catch (e: Throwable) {
                // Kept so waiting callers rethrow this same error; the success branch clears it.
                lastException = e
                // Notify all waiting functions
                isFetching = false
                throw e
            }
            return getTopupData()
        } else {
            // Suspend until we have topup data
            while (isFetching) {
                // To avoid busy loop
                delay(1000)
            }
            if (lastException != null) {
                throw lastException as Throwable
            }
            return getTopupData()
        }
    }


    fun invalidateTopupCache() {
        lastTimeFetched = null
    }
}
