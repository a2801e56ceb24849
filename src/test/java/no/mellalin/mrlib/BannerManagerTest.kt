package no.mellalin.mrlib

import android.app.Application
import android.os.Looper
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "nb")
class BannerManagerTest {

    @After
    fun reopenBanner() = BannerManagerFactory.getManager().clearBannerClosed()

    @Test
    fun showsTheBannerInTheUsersLanguageUntilItIsClosed() {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("info_banner_android" to
            """[{"message":"Read this","lang":"en","link":null},
                {"message":"Les dette","lang":"nb","link":{"url":"https://example.org/info","label":"Mer"}}]"""))
        awaitTasks()

        val banner = BannerManagerFactory.getManager().getLocalBannerMessage()!!
        assertEquals("Les dette", banner.message)
        assertEquals("Mer", banner.link?.title)
        assertEquals("https://example.org/info", banner.link?.url)

        BannerManagerFactory.getManager().markBannerAsClosed()
        assertNull(BannerManagerFactory.getManager().getLocalBannerMessage())
    }

    private fun awaitTasks() {
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
