package no.fennerel.ocmc.network.storage;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import no.fennerel.ocmc.network.storage.models.EncryptedToken;
import no.fennerel.ocmc.network.storage.models.EncryptedUserCredentials;

/**
 * NetworkStorage's database: at most one encrypted token and one set of encrypted credentials.
 */
@Database(entities = {EncryptedToken.class, EncryptedUserCredentials.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract EncryptedTokenDao encryptedTokenDao();

    public abstract UserCredentialsDao userCredentialsDao();
}
