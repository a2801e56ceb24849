package no.mellalin.mxlib.utils

import androidx.appcompat.app.AppCompatActivity
import backend.StubServer
import no.fennerel.ocmc.mycall.appversion.AppVersionPresentable
import no.mellalin.mxlib.AppStartTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class VersionCheckerTest : AppStartTest() {

    private val seen = mutableListOf<String>()
    private val presentable = object : AppVersionPresentable {
        override fun showVersionBlock(isMaintenance: Boolean) {
            seen += if (isMaintenance) "maintenance" else "block"
        }

        override fun showVersionSuggestion() {
            seen += "suggestion"
        }
    }

    private fun statusRequests() = StubServer.requests.count { it.path == "/api/system/app/version/status" }

    @Test
    fun eachStatusOfTheBackendGivesNothingASuggestionOrABlockAndIsAskedForOnceInTwoMinutes() {
        @Suppress("UNCHECKED_CAST")
        val android = StubServer.state.section("appVersion")["ANDROID"] as MutableMap<String, Any?>
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val cases = listOf<Pair<() -> Unit, List<String>>>(
            {} to emptyList(),                                      // 0: this version (59) is the latest
            { android["latest"] = 60.0 } to listOf("suggestion"),   // 1: a newer one is out
            { android["minimum"] = 60.0 } to listOf("block"),       // 2: this one may no longer be used
            { android["maintenance"] = true } to listOf("maintenance")) // 3
        for ((change, expected) in cases) {
            change()
            Cache.clearAll()
            seen.clear()
            VersionChecker.checkVersion(activity, presentable)
            waitUntil { Cache.lastFetchedVersion != null }
            assertEquals(expected, seen)
        }

        // within two minutes of an answer the backend is not asked again
        val asked = statusRequests()
        VersionChecker.checkVersion(activity, presentable)
        assertEquals(asked, statusRequests())
        assertEquals(4, asked)
    }
}
