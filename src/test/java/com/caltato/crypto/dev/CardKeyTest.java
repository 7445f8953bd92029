/*
 * Tests of the card's symmetric key slots through the FishermanJCE provider and FMSym. A key
 * imported into a slot is what a cipher uses when it is given a SecureRandom whose name ends in
 * that slot number, and it can be read back through InternalKeyParameterSpec. FMSym is driven
 * through open, import, export, encrypt, decrypt and close, and slot 99, where no key is imported,
 * must make each path throw FMException.
 */
package com.caltato.crypto.dev;

import static org.junit.jupiter.api.Assertions.*;

import fisher.man.jce.provider.FishermanJCE;
import fisher.man.jce.spec.InternalKeyParameterSpec;

import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CardKeyTest {
    /**
     * The key imported into the card in two tests; IV is all zero and is shared by every CBC call.
     */
    static final byte[] KEY = HexFormat.of().parseHex("0123456789abcdeffedcba9876543210");
    static final byte[] IV = new byte[16];

    @BeforeAll
    static void addProvider() {
        // Registers the provider so that getInstance(..., "FishermanJCE") resolves in every test
        // of the class.
        Security.addProvider(new FishermanJCE());
    }

    @Test
    void aCipherUsesTheSlotKeyTheSecureRandomNames() throws Exception {
        // Puts KEY into slot 1 as 16 bytes; every random name in the loop below ends in 1, so each
        // cipher should use this key.
        new FMSym().FMSym_ImportKey(KEY, 16, 1);
        byte[] other = new byte[16];
        for (String random : new String[] { "RandomSM1InnerKey1", "RandomSM4InnerKey1", "RandomSM41" }) {
            String alg = random.startsWith("RandomSM1") ? "SM1" : "SM4";
            Cipher slot = Cipher.getInstance(alg + "/CBC/PKCS5Padding", "FishermanJCE");
            // The SecretKeySpec passed here is not the slot's key, so a ciphertext that decrypts
            // under KEY in the plain cipher shows the cipher took its key from the slot named by
            // the random's algorithm.
            slot.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(other, alg), new IvParameterSpec(IV),
                    SecureRandom.getInstance(random, "FishermanJCE"));
            byte[] ct = slot.doFinal("held on the card".getBytes());
            Cipher plain = Cipher.getInstance(alg + "/CBC/PKCS5Padding", "FishermanJCE");
            plain.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, alg), new IvParameterSpec(IV));
            assertEquals("held on the card", new String(plain.doFinal(ct)), random);
        }
        // Reading slot 1 back through the spec must return the exact bytes imported at the start
        // of the test.
        assertArrayEquals(KEY, new InternalKeyParameterSpec(1, 16).getKeyBytes());
    }

    @Test
    void fmSymOpensImportsExportsEncryptsDecryptsAndCloses() {
        FMSym sym = new FMSym();
        assertEquals(0, sym.FMSym_OpenDevice());
        byte[] aesKey = Arrays.copyOf(KEY, 16);
        sym.FMSym_ImportKey(aesKey, 16, 7);
        byte[] key = new byte[32];
        int[] keyLen = new int[1];
        // Export writes the key into the 32-byte buffer and its length into keyLen[0], so only the
        // first keyLen[0] bytes are compared.
        sym.FMSym_ExportKey(7, key, keyLen);
        assertArrayEquals(aesKey, Arrays.copyOf(key, keyLen[0]));

        byte[] in = "thirty-two bytes of plain text!!".getBytes();
        byte[] ct = new byte[32], back = new byte[32];
        int[] len = new int[1];
        // Encrypts by slot number 7 with a null key array; the decryption below passes the
        // exported key bytes directly, so getting the plain text back shows slot 7 held those
        // bytes.
        sym.FMSym_Encrypt(7, FMSym.FM_ALG_AES, FMSym.FM_ALGMODE_CBC, in, 32, ct, len, null, 0, IV, 16);
        assertEquals(32, len[0]);
        sym.FMSym_Decrypt(0x02FFFFFF, FMSym.FM_ALG_AES, FMSym.FM_ALGMODE_CBC, ct, 32, back, len, aesKey, 16, IV, 16);
        assertArrayEquals(in, back);
        assertEquals(0, sym.FMSym_CloseDevice());
    }

    @Test
    void theCardRefusingSurfacesAsFMException() throws Exception {
        FMSym sym = new FMSym();
        // Slot 99 has nothing imported, and the card's refusal must surface as FMException whether
        // it comes from FMSym or from the key spec.
        assertThrows(FMException.class, () -> sym.FMSym_ExportKey(99, new byte[32], new int[1]));
        assertThrows(FMException.class, () -> new InternalKeyParameterSpec(99, 16).getKeyBytes());
        assertThrows(FMException.class, () -> sym.FMSym_Encrypt(99, FMSym.FM_ALG_AES, FMSym.FM_ALGMODE_ECB,
                new byte[16], 16, new byte[16], new int[1], null, 0, IV, 16));
        Cipher c = Cipher.getInstance("SM4/ECB/NoPadding", "FishermanJCE");
        // The anonymous SecureRandom only overrides getAlgorithm to name slot 99; init accepts it,
        // and the refusal is expected only at doFinal, when the card is first asked to use the
        // slot.
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "SM4"), new SecureRandom() {
            @Override
            public String getAlgorithm() {
                return "RandomSM499";
            }
        });
        assertThrows(FMException.class, () -> c.doFinal(new byte[16]));
    }

    @Test
    void everySecureRandomNameGivesFreshBytes() throws Exception {
        // Covers the plain name and the three slot names; each must give two different, non-zero
        // 32-byte draws and a seed of exactly the requested 16 bytes.
        for (String name : new String[] { "Random", "RandomSM1InnerKey1", "RandomSM4InnerKey1", "RandomSM41" }) {
            SecureRandom r = SecureRandom.getInstance(name, "FishermanJCE");
            byte[] a = new byte[32], b = new byte[32];
            r.nextBytes(a);
            r.nextBytes(b);
            assertFalse(Arrays.equals(a, b), name);
            assertFalse(Arrays.equals(a, new byte[32]), name);
            assertEquals(16, r.generateSeed(16).length, name);
        }
    }
}
