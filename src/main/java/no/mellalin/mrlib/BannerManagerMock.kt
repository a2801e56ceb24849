/*
 * Stands in for the banner manager, with a fixed message and no network access. Its closed flag
 * lives in its own companion object, apart from the real manager's, and all mock instances share
 * it. The async call answers after a delay through Delayer, or at once with null when the banner
 * is closed.
 */
package no.mellalin.mrlib

import android.app.Activity

import no.fennerel.ocmc.common.Delayer

class BannerManagerMock : BannerManager {

    companion object {
        private var bannerIsClosed = false
    }

    override fun clearBannerClosed() {
        bannerIsClosed = false
    }

    override fun markBannerAsClosed() {
        bannerIsClosed = true
    }

    private fun getBannerNoLink(): BannerMessage {
        return BannerMessage("Stay safe, Stay home ❤ Vi har nå redusert prisene på våre datapakker med opp til 50% frem til xx.xx.2020. Vi har også doblet data og minutter i alle BeFree og MultiZone pakker frem til 30. april. Mer informasjon", "nb", null)
    }

    private fun getBannerWithLink(): BannerMessage {
        val link = Link(
            url = "https://brand.example/",
            label = "Mer informasjon",
        )
        return BannerMessage("Stay safe, Stay home ❤ Vi har nå redusert prisene på våre datapakker med opp til 50% frem til xx.xx.2020. Vi har også doblet data og minutter i alle BeFree og MultiZone pakker frem til 30. april. Mer informasjon", "nb", link)
    }

    override fun getLocalBannerMessage(): BannerMessage? {
        if (bannerIsClosed) {
            return null
        }
        return getBannerNoLink()
    }

    override fun getBannerMessageAsync(activity: Activity, then: (BannerMessage?) -> Unit) {
        if (bannerIsClosed) {
            then(null)
            return
        }
        // The flag is checked only before the wait, so closing the banner during the delay does
        // not stop the message from being delivered.
        Delayer.delay(6) {
            then(getBannerNoLink())
        }
    }
}
