/*
 * Room access to the encrypted_token table: deleteAll clears it, insertAll adds rows and getFirst
 * reads one row back.
 */
package no.fennerel.ocmc.network.storage;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import no.fennerel.ocmc.network.storage.models.EncryptedToken;

@Dao
public interface EncryptedTokenDao {
    @Query("DELETE FROM encrypted_token")
    void deleteAll();

    @Insert
    void insertAll(EncryptedToken... tokens);

    /**
     * Room returns null here when the table is empty.
     */
    @Query("SELECT * FROM encrypted_token LIMIT 1")
    EncryptedToken getFirst();
}
