/*
 * Room access to the encrypted_user_credentials table. It has the same three operations as the
 * token DAO, so keeping a single row means clearing before inserting.
 */
package no.fennerel.ocmc.network.storage;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import no.fennerel.ocmc.network.storage.models.EncryptedUserCredentials;

@Dao
public interface UserCredentialsDao {
    @Query("DELETE FROM encrypted_user_credentials")
    void deleteAll();

    @Insert
    void insertAll(EncryptedUserCredentials... credentials);

    /**
     * Returns null when nothing is stored.
     */
    @Query("SELECT * FROM encrypted_user_credentials LIMIT 1")
    EncryptedUserCredentials getFirst();
}
