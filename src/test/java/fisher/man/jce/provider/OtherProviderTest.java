/*
 * Round-trips a 32-byte message through the provider's Grain128, Grainv1 and NOEKEON ciphers, each
 * with a key from the provider's own KeyGenerator for that name. Grain128 gets a 12-byte all-zero
 * IV and Grainv1 an 8-byte one, NOEKEON is initialised with the key alone, and the same Cipher
 * object is re-initialised for decryption.
 */
package fisher.man.jce.provider;

import static org.junit.jupiter.api.Assertions.*;

import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OtherProviderTest {
    @BeforeAll
    static void addProvider() {
        Security.addProvider(new FishermanJCE());
    }

    @Test
    void grainAndNoekeonCiphersAndKeyGeneratorsRoundTrip() throws Exception {
        for (String alg : new String[] { "Grain128", "Grainv1", "NOEKEON" }) {
            SecretKey key = KeyGenerator.getInstance(alg, "FishermanJCE").generateKey();
            Cipher c = Cipher.getInstance(alg, "FishermanJCE");
            IvParameterSpec iv = new IvParameterSpec(new byte[alg.equals("Grain128") ? 12 : 8]);
            byte[] msg = "a message of thirty-two bytes!!!".getBytes();
            if (alg.equals("NOEKEON")) c.init(Cipher.ENCRYPT_MODE, key); else c.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] ct = c.doFinal(msg);
            // Only checks that the output differs from the input, not a known vector.
            assertFalse(new String(ct).equals(new String(msg)), alg);
            if (alg.equals("NOEKEON")) c.init(Cipher.DECRYPT_MODE, key); else c.init(Cipher.DECRYPT_MODE, key, iv);
            assertArrayEquals(msg, c.doFinal(ct), alg);
        }
    }
}
