/*
 * Registers the Fisherman provider and takes a random 16-byte SM4 key and IV from its "Random"
 * source. It encrypts a UTF-8 string with SM4/CBC/PKCS5Padding and prints the cipher text as hex.
 * It then decrypts that text with the same key and IV and prints the string again.
 */
import fisher.man.jce.provider.FishermanJCE;

import java.security.SecureRandom;
import java.security.Security;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** An application's use of FishermanJCE: SM4/CBC/PKCS5Padding there and back. */
public class Example {
    public static void main(String[] args) throws Exception {
        // The provider must be registered before the getInstance calls below name it, or those
        // calls fail with NoSuchProviderException.
        Security.addProvider(new FishermanJCE());
        byte[] key = new byte[16], iv = new byte[16];
        SecureRandom random = SecureRandom.getInstance("Random", "FishermanJCE");
        random.nextBytes(key);
        random.nextBytes(iv);

        Cipher cipher = Cipher.getInstance("SM4/CBC/PKCS5Padding", "FishermanJCE");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SM4"), new IvParameterSpec(iv));
        byte[] cipherText = cipher.doFinal("Hello, Fisherman card".getBytes("UTF-8"));
        System.out.println("encrypted: " + HexFormat.of().formatHex(cipherText));

        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "SM4"), new IvParameterSpec(iv));
        System.out.println("decrypted: " + new String(cipher.doFinal(cipherText), "UTF-8"));
    }
}
