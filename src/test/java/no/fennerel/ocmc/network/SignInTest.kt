/*
 * Exercises Network.auth against the stub server. A password sign-in stores both token and
 * credentials in NetworkStorage. A wrong password and an empty number fail with different
 * AuthException types and store nothing. An SMS code requested for a number works for one sign-in
 * only. Forgot-password goes out under a token that is not a user token. The two seeded numbers
 * differ: the first answers true to isMixitCustomer and the second false.
 */
package no.fennerel.ocmc.network

import backend.AuthEndpoints
import backend.StandInTest
import backend.StubServer
import kotlinx.coroutines.runBlocking
import no.fennerel.ocmc.network.models.UserCredentials
import no.fennerel.ocmc.network.storage.NetworkStorage
import no.fennerel.ocmc.network.util.AuthException
import no.fennerel.ocmc.network.util.TokenStoreType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class SignInTest : StandInTest() {

    @Test
    fun signsInWithNumberAndPassword() = runBlocking<Unit> {
        val token = Network.auth.loginWithPassword("40000001", "sommer2024", TokenStoreType.MEMORY)

        assertTrue(token.isValid() && token.isUserToken() && token.isMixitCustomer())
        assertEquals(token.accessToken, NetworkStorage.token?.accessToken)
        assertEquals(UserCredentials("40000001", "sommer2024"), NetworkStorage.credentials)
    }

    @Test
    fun aWrongPasswordAndMalformedInputAreToldApart() {
        // The password tried is the other seeded subscriber's, so it is a real password that does
        // not belong to this number.
        assertThrows(AuthException.WrongUsernameOrPassword::class.java) {
            runBlocking { Network.auth.loginWithPassword("40000001", "vinter2024", TokenStoreType.MEMORY) }
        }
        assertThrows(AuthException.IncorrectFormat::class.java) {
            // An empty number is refused as malformed, not as a wrong pair.
            runBlocking { Network.auth.loginWithPassword("", "sommer2024", TokenStoreType.MEMORY) }
        }
        // Neither failure leaves a token in storage.
        assertNull(NetworkStorage.token)
    }

    @Test
    fun signsInWithTheSmsCodeItRequested() = runBlocking<Unit> {
        assertTrue(Network.auth.requestOneTimeCode("40000002"))
        // The code is the one the server issues for this number in its seed data.
        val token = Network.auth.loginWithSMSCode("40000002", "25806", "", TokenStoreType.MEMORY)

        assertTrue(token.isUserToken())
        assertFalse(token.isMixitCustomer())
        // a code counts once
        assertThrows(AuthException.WrongOnetimeOrPassword::class.java) {
            // Reusing the code gives the one-time-or-password error, not a format error.
            runBlocking { Network.auth.loginWithSMSCode("40000002", "25806", "", TokenStoreType.MEMORY) }
        }
    }

    @Test
    fun forgotPasswordGoesOutWithTheAnonymousToken() = runBlocking<Unit> {
        assertTrue(Network.auth.forgotPassword("40000002"))

        assertEquals(listOf("40000002"), AuthEndpoints.passwordResets(StubServer.state))
        // The token stored after the call is not a user token, since forgot-password runs without
        // signing in.
        val basic = NetworkStorage.token!!
        assertFalse(basic.isUserToken())
        val call = StubServer.requests.single { it.path == "/api/mcuser/forgotPassword" }
        // The recorded request's Authorization header carries that same basic token.
        assertEquals("Bearer ${basic.accessToken}", call.header("Authorization"))
    }
}
