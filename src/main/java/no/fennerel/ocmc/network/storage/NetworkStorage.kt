/*
 * Keeps the current token and user credentials both in memory and in an encrypted Room database.
 * Readers use the in-memory copy first and fall back to the first stored row, decrypted. Writers
 * choose where a value goes by TokenStoreType: DISK writes both database and memory, MEMORY writes
 * memory only, and any other type stores nothing.
 */
package no.fennerel.ocmc.network.storage

import androidx.room.Room
import no.fennerel.ocmc.network.Network
import no.fennerel.ocmc.network.models.Token
import no.fennerel.ocmc.network.models.UserCredentials
import no.fennerel.ocmc.network.storage.models.EncryptedToken
import no.fennerel.ocmc.network.storage.models.EncryptedUserCredentials
import no.fennerel.ocmc.network.util.TokenStoreType

object NetworkStorage {

    /**
     * Built when the object is first used. Main-thread queries are allowed, and a schema change
     * without a migration wipes the tables, including the stored token and credentials.
     */
    val db = Room.databaseBuilder(Network.configuration.context,
        AppDatabase::class.java, "database-name"
    ).allowMainThreadQueries().fallbackToDestructiveMigration().build()

    /**
     * These take precedence over the database in the getters, and a database read does not fill
     * them.
     */
    private var cachedToken: Token? = null
    private var cachedUserCredentials: UserCredentials? = null

    fun storeCredentials(userCredentials: UserCredentials, storeType: TokenStoreType = TokenStoreType.DISK) {
        when(storeType) {
            TokenStoreType.DISK -> {
                val encryptedUserCredentials = EncryptedUserCredentials.from(userCredentials)
                // Deleting all rows before the insert keeps a single stored entry, which getFirst
                // then returns.
                db.userCredentialsDao().deleteAll()
                db.userCredentialsDao().insertAll(encryptedUserCredentials)
                cachedUserCredentials = userCredentials
            }
            TokenStoreType.MEMORY -> {
                cachedUserCredentials = userCredentials
            }
            else -> {
                // Deliberately ignore this, do nothing here, we don't store it anywhere.
            }
        }
    }

    val credentials: UserCredentials?
        @JvmName("credentials") get() = getCredentials()

    fun getCredentials(): UserCredentials? {
        return cachedUserCredentials ?: db.userCredentialsDao().getFirst()?.decrypted
    }

    fun storeToken(token: Token, storeType: TokenStoreType = TokenStoreType.DISK) {
        when(storeType) {
            TokenStoreType.DISK -> {
                val encryptedToken = EncryptedToken.from(token)
                // The same single-row replacement as for credentials.
                db.encryptedTokenDao().deleteAll()
                db.encryptedTokenDao().insertAll(encryptedToken)
                cachedToken = token
            }
            TokenStoreType.MEMORY -> {
                cachedToken = token
            }
            else -> {

            }
        }
    }

    val token: Token?
        @JvmName("token") get() = getToken()

    fun getToken(): Token? {
        return cachedToken ?: db.encryptedTokenDao().getFirst()?.decrypted
    }

    fun clearUserToken() {
        clearAll()
    }

    /**
     * Clears only the in-memory copies. The next getter call reads the database again, so values
     * stored with DISK come back.
     */
    fun clearMemoryUserToken() {
        cachedToken = null
        cachedUserCredentials = null
    }

    fun clearAll() {
        db.encryptedTokenDao().deleteAll()
        db.userCredentialsDao().deleteAll()
        cachedToken = null
        cachedUserCredentials = null
    }
}
