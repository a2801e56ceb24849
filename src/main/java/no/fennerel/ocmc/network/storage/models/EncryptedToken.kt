/*
 * Stores a Token as a Room row with its access and refresh token strings encrypted and base64
 * encoded by Crypto, while its expiry, scope, subscriber hash and MFA flag are kept as given. from
 * builds the row, and decrypted and the two single-token getters reverse it.
 */
package no.fennerel.ocmc.network.storage.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import no.fennerel.ocmc.network.crypto.Crypto
import no.fennerel.ocmc.network.models.Token

@Entity(tableName = "encrypted_token")
data class EncryptedToken(
    @PrimaryKey(autoGenerate = true) var id: Long = 0,
    var accessToken: String,
    var accessTokenExpires: String,
    var refreshToken: String,
    var refreshTokenExpires: String,
    var scopeValue: String?,
    var subscriberIDHash: String?,
    var REQUIRESMFA: Boolean
) {

    /**
     * Computed on each read with a fresh Crypto instance, so nothing decrypted is cached in the
     * entity.
     */
    val decryptedAccessToken: String?
        get() = Crypto().decodeBase64AndDecrypt(accessToken)

    val decryptedRefreshToken: String?
        get() = Crypto().decodeBase64AndDecrypt(refreshToken)


    val decrypted: Token
        get() = Token(
            Crypto().decodeBase64AndDecrypt(accessToken),
            accessTokenExpires,
            Crypto().decodeBase64AndDecrypt(refreshToken),
            refreshTokenExpires,
            scopeValue,
            subscriberIDHash,
            REQUIRESMFA
        )

    companion object {
        // Null expiries and null encryption results become empty strings, so the non-null columns
        // always get a value.
        fun from(token: Token) = EncryptedToken(
            accessToken = Crypto().encryptAndBase64Encode(token.accessToken) ?: "",
                        accessTokenExpires = token.accessTokenExpires ?: "",
                        refreshToken = Crypto().encryptAndBase64Encode(token.refreshToken) ?: "",
                        refreshTokenExpires = token.refreshTokenExpires ?: "",
                        scopeValue = token.scopeValue,
                        subscriberIDHash = token.subscriberIDHash,
                        REQUIRESMFA = token.requiresMFA
        )
    }
}
