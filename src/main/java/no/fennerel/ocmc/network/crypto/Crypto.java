package no.fennerel.ocmc.network.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import no.fennerel.ocmc.network.Network;

/**
 * AES-GCM encryption of the stored token and credentials, with a 256-bit key made on first use and
 * kept in the app's private preferences. Output: Base64 of a random 12-byte IV followed by the
 * ciphertext and its tag.
 */
public class Crypto {
    private static final String PREFERENCES = "network_crypto";
    private static final String KEY_NAME = "aes_key";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    /** null for null. */
    public String encryptAndBase64Encode(String plain) {
        if (plain == null) return null;
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array();
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Could not encrypt", e);
        }
    }

    /**
     * null for null; a value that does not decrypt with this device's key (damaged, or the key is
     * gone) reads as an empty string, which makes a token invalid.
     */
    public String decodeBase64AndDecrypt(String encoded) {
        if (encoded == null) return null;
        try {
            byte[] in = Base64.decode(encoded, Base64.NO_WRAP);
            if (in.length < IV_LENGTH) return "";
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }

    private static synchronized SecretKey key() throws GeneralSecurityException {
        SharedPreferences preferences = Network.INSTANCE.getConfiguration().getContext()
                .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String stored = preferences.getString(KEY_NAME, null);
        if (stored != null) {
            return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        SecretKey key = generator.generateKey();
        preferences.edit().putString(KEY_NAME, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
        return key;
    }
}
