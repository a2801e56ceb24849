package no.mellalin.mxlib.profile

import backend.StubServer
import io.objectbox.kotlin.boxFor
import kotlinx.coroutines.runBlocking
import no.fennerel.ocmc.mycall.ObjectBox
import no.fennerel.ocmc.mycall.models.SimInfo
import no.fennerel.ocmc.network.Network
import no.mellalin.mxlib.AppStartTest
import no.mellalin.mxlib.services.FreshObject
import no.mellalin.mxlib.services.StorageSyncV3
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** What the profile and SIM screens show comes from the backend for the signed-in subscriber. */
class ProfileDataTest : AppStartTest() {

    @Test
    fun theSignedInUsersDetailsAndThenTheirSimCardAreFetchedAndStored() = runBlocking<Unit> {
        Network.auth.loginWithPassword("40000001", "sommer2024")
        val viewModel = ProfileViewModel(RuntimeEnvironment.getApplication())
        var shown: FreshObject<ProfileUserInfoViewModel>? = null
        viewModel.profileUserInfoViewModel().observeForever { shown = it }

        viewModel.sync()
        waitUntil { shown?.isFresh == true }
        val user = shown!!.data
        assertEquals(listOf("Kari Nordmann", "Storgata 1", "0155 Oslo", "kari@example.org"),
            listOf(user.getNameDisplayString(), user.getAddressDisplayString(), user.getCityDisplayString(), user.getEmailDisplayString()))
        assertTrue(user.getPhoneNumberDisplayString().replace(" ", "").endsWith("40000001"))
        assertEquals("Versjon 1.4.4 ", viewModel.versionDisplayString.value)

        // the SIM screen's call goes out for the stored user
        StorageSyncV3().syncUserSIM()
        val sim = ObjectBox.boxStore.boxFor<SimInfo>().all.single()
        assertEquals(listOf("8947080012345678901", "1234", "12345678"), listOf(sim.sim, sim.pin, sim.puk))
        assertTrue(StubServer.requests.any { it.path == "/api/mcuser/40000001/getSimInfo" })
    }
}
