/*
 * Returns a new remote-config banner manager on every call.
 */
package no.mellalin.mrlib

object BannerManagerFactory {
    fun getManager(): BannerManager {
        return BannerManagerImpl()
    }
}
