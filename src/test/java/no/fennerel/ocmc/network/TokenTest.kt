/*
 * Checks what the network layer adds to calls and how it handles tokens, using a small Retrofit
 * interface for the user-info endpoint built with Network.createService(false). It covers the
 * common headers and a single renewal and retry after the server rejects a token. It also checks
 * that a user-only call is refused locally with no sign-in, and that NetworkStorage encrypts what
 * it writes to disk, reads it back after the memory copy is dropped and clears it on sign-out.
 */
package no.fennerel.ocmc.network

import backend.StandInTest
import backend.StubServer
import kotlinx.coroutines.runBlocking
import no.fennerel.ocmc.mycall.models.UserInfo
import no.fennerel.ocmc.network.models.UserCredentials
import no.fennerel.ocmc.network.storage.NetworkStorage
import no.fennerel.ocmc.network.util.ResponseException
import no.fennerel.ocmc.network.util.TokenStoreType
import no.fennerel.ocmc.network.util.bodyOrThrow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

class TokenTest : StandInTest() {

    /**
     * The userId path segment selects whose data is requested, which the Forbidden case relies on.
     */
    interface UserApi {
        @GET("api/mcuser/{userId}/getUserinfo")
        suspend fun getUserInfo(@Path("userId") userId: String): Response<UserInfo>
    }

    /**
     * A getter, so each use calls createService afresh.
     */
    private val userApi get() = Network.createService<UserApi>(false)

    @Test
    fun callsCarryTheCommonHeadersAndTheToken() = runBlocking<Unit> {
        val token = Network.auth.loginWithPassword("40000001", "sommer2024", TokenStoreType.MEMORY)

        assertEquals("Kari", userApi.getUserInfo("40000001").bodyOrThrow().firstName)
        val call = StubServer.requests.last()
        assertEquals("Bearer ${token.accessToken}", call.header("Authorization"))
        // Fixed header values; changing the version or source string in the network layer breaks
        // these checks.
        assertEquals("APP.MX/1.4.4", call.header("X-AppVersion"))
        assertEquals("MXAPP", call.header("X-Source"))
        assertEquals("application/x.mc-app.v2+json", call.header("Accept"))
    }

    @Test
    fun aRejectedTokenIsRenewedOnceAndTheCallRetried() = runBlocking<Unit> {
        Network.auth.loginWithPassword("40000001", "sommer2024", TokenStoreType.MEMORY)
        // Revoking on the server makes the stored token fail on the next call.
        StubServer.state.tokens.revoke()

        assertEquals("Kari", userApi.getUserInfo("40000001").bodyOrThrow().firstName)
        // Two tokens issued for the same number: one at sign-in and one at the renewal after the
        // rejection.
        assertEquals(listOf("40000001", "40000001"), StubServer.state.tokens.issued)

        // another subscriber's data stays refused after one renewal
        assertThrows(ResponseException.Forbidden::class.java) {
            runBlocking { userApi.getUserInfo("40000002").bodyOrThrow() }
        }
        // One more token issued and two requests sent show that the layer renews and retries once,
        // then gives up with Forbidden.
        assertEquals(3, StubServer.state.tokens.issued.size)
        assertEquals(2, StubServer.requests.count { it.path == "/api/mcuser/40000002/getUserinfo" })
    }

    @Test
    fun aUserOnlyCallWithoutSignInStopsBeforeTheServer() {
        assertThrows(ResponseException.Unauthorized::class.java) {
            runBlocking { userApi.getUserInfo("40000001").bodyOrThrow() }
        }
        // The empty request log shows the call was stopped before sending.
        assertTrue(StubServer.requests.isEmpty())
    }

    @Test
    fun tokenAndCredentialsOnDiskAreEncryptedReadBackAfterARestartAndClearedOnSignOut() = runBlocking<Unit> {
        Network.auth.loginWithPassword("40000002", "vinter2024", TokenStoreType.MEMORY)
        // The first sign-in used MEMORY, so once the memory copy is dropped nothing of it remains.
        NetworkStorage.clearMemoryUserToken() // a restart: only what is on disk stays
        assertNull(NetworkStorage.token)

        // DISK makes the token and credentials go into the database.
        val token = Network.auth.loginWithPassword("40000001", "sommer2024", TokenStoreType.DISK)
        val row = NetworkStorage.db.encryptedTokenDao().getFirst()!!
        // Neither the plain access token nor the plain password appears in the stored rows.
        assertFalse(row.accessToken.contains(token.accessToken))
        assertFalse(NetworkStorage.db.userCredentialsDao().getFirst()!!.encryptedPassword!!.contains("sommer2024"))

        NetworkStorage.clearMemoryUserToken()
        // With the memory copy dropped again, the token is read back from disk and decoded to the
        // same value.
        assertEquals(token.accessToken, NetworkStorage.token?.accessToken)
        assertTrue(NetworkStorage.token!!.isValid())
        assertEquals(UserCredentials("40000001", "sommer2024"), NetworkStorage.credentials)

        NetworkStorage.clearAll() // sign-out
        assertNull(NetworkStorage.token)
        assertNull(NetworkStorage.credentials)
    }
}
