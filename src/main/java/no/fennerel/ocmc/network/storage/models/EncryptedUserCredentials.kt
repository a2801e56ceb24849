/*
 * Stores user credentials as a Room row whose user id and password are encrypted and base64
 * encoded by Crypto; from encrypts them, and the getters decrypt them again on each read.
 */
package no.fennerel.ocmc.network.storage.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import no.fennerel.ocmc.network.crypto.Crypto
import no.fennerel.ocmc.network.models.UserCredentials

@Entity(tableName = "encrypted_user_credentials")
data class EncryptedUserCredentials(
    @PrimaryKey(autoGenerate = true) var id: Long = 0,
    val encryptedUserId: String?,
    val encryptedPassword: String?
) {

    val userId: String?
        get() = Crypto().decodeBase64AndDecrypt(encryptedUserId)

    val password: String?
        get() = Crypto().decodeBase64AndDecrypt(encryptedPassword)

    // userId and password are already decrypted
    val decrypted: UserCredentials
        get() = UserCredentials(userId, password)

    companion object {
        // Unlike EncryptedToken.from, encryption results are stored as returned, so either column
        // may hold null.
        fun from(userCredentials: UserCredentials) = EncryptedUserCredentials(
            encryptedUserId = Crypto().encryptAndBase64Encode(userCredentials.userId),
            encryptedPassword = Crypto().encryptAndBase64Encode(userCredentials.password)
        )
    }
}
