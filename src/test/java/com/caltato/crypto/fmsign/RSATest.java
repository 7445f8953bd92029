/*
 * RSA tests of the FishermanJCE provider, checked against SunJCE and SunRsaSign. They cover PKCS#1
 * and raw encryption, key generation on the card and in software, keys kept in card slots, PSS and
 * PKCS#1 signatures, log output and the MPI key encoding. Two shared pairs are made once: a
 * 1024-bit JDK pair and a 2048-bit provider pair.
 */
package com.caltato.crypto.fmsign;

import static org.junit.jupiter.api.Assertions.*;

import com.caltato.crypto.keygen.RSAPrivateKeyCryptix;
import com.caltato.crypto.util.Util;

import fisher.man.jce.provider.FishermanJCE;
import fisher.man.util.FMLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RSATest {
    static final byte[] MSG = "a message to sign".getBytes();
    /**
     * Made once in setUp and shared by every test; jdkPair's 128-byte modulus fixes the block
     * sizes used below, and cardPair's 256-byte modulus the forged signature's length.
     */
    static KeyPair jdkPair;
    static KeyPair cardPair;

    @BeforeAll
    static void setUp() throws Exception {
        Security.addProvider(new FishermanJCE());
        KeyPairGenerator jdk = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        jdk.initialize(1024);
        jdkPair = jdk.generateKeyPair();
        KeyPairGenerator ours = KeyPairGenerator.getInstance("RSA", "FishermanJCE");
        ours.initialize(2048);
        cardPair = ours.generateKeyPair();
    }

    /** the application's own SecureRandom naming a card slot */
    static SecureRandom named(String name) {
        // Only getAlgorithm is overridden; the provider reads this name to choose a card slot,
        // while the random bytes themselves come from the default SecureRandom.
        return new SecureRandom() {
            @Override
            public String getAlgorithm() {
                return name;
            }
        };
    }

    /**
     * One-shot helper; each call makes a new Cipher, so no state carries over between calls.
     */
    static byte[] crypt(String transformation, String provider, int opmode, java.security.Key key, byte[] in) throws Exception {
        Cipher c = Cipher.getInstance(transformation, provider);
        c.init(opmode, key);
        return c.doFinal(in);
    }

    @Test
    void pkcs1CipherWorksBothWaysWithTheJdk() throws Exception {
        // Both key pairs, both transformation names, and both directions against SunJCE, showing
        // that "RSA" behaves as PKCS#1 padding.
        for (KeyPair kp : new KeyPair[] { jdkPair, cardPair }) {
            for (String name : new String[] { "RSA", "RSA/ECB/PKCS1Padding" }) {
                byte[] ct = crypt(name, "FishermanJCE", Cipher.ENCRYPT_MODE, kp.getPublic(), MSG);
                assertArrayEquals(MSG, crypt("RSA/ECB/PKCS1Padding", "SunJCE", Cipher.DECRYPT_MODE, kp.getPrivate(), ct));
                ct = crypt("RSA/ECB/PKCS1Padding", "SunJCE", Cipher.ENCRYPT_MODE, kp.getPublic(), MSG);
                assertArrayEquals(MSG, crypt(name, "FishermanJCE", Cipher.DECRYPT_MODE, kp.getPrivate(), ct));
            }
        }
        // NoPadding: a full block there and back, the raw block as it is
        byte[] block = new byte[128];
        // block[0] stays 0, so the 128-byte value is below the 1024-bit modulus; raw RSA has no
        // randomness, so the ciphertext must equal SunJCE's byte for byte.
        Arrays.fill(block, 1, 128, (byte) 0x5A);
        byte[] ct = crypt("RSA/ECB/NoPadding", "FishermanJCE", Cipher.ENCRYPT_MODE, jdkPair.getPublic(), block);
        assertArrayEquals(crypt("RSA/ECB/NoPadding", "SunJCE", Cipher.ENCRYPT_MODE, jdkPair.getPublic(), block), ct);
        assertArrayEquals(block, crypt("RSA/ECB/NoPadding", "FishermanJCE", Cipher.DECRYPT_MODE, jdkPair.getPrivate(), ct));
    }

    @Test
    void pkcs1PaddingRules() throws Exception {
        // encryption pads with type 2: 00 02, non-zero random bytes, 00, message
        byte[] ct = crypt("RSA/ECB/PKCS1Padding", "FishermanJCE", Cipher.ENCRYPT_MODE, jdkPair.getPublic(), MSG);
        // Decrypting with NoPadding shows the raw encoded block as the provider padded it.
        byte[] em = crypt("RSA/ECB/NoPadding", "SunJCE", Cipher.DECRYPT_MODE, jdkPair.getPrivate(), ct);
        // MSG is 17 bytes, so sep = 128 - 17 - 1 = 110: bytes 2..109 are the 108 non-zero padding
        // bytes, byte 110 is 0 and bytes 111..127 are the message.
        int sep = 128 - MSG.length - 1;
        assertEquals(0, em[0]);
        assertEquals(2, em[1]);
        for (int i = 2; i < sep; i++)
            assertNotEquals(0, em[i]);
        assertEquals(0, em[sep]);
        assertArrayEquals(MSG, Arrays.copyOfRange(em, sep + 1, 128));
        // at most k - 11 bytes
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", "FishermanJCE");
        c.init(Cipher.ENCRYPT_MODE, jdkPair.getPublic());
        // The limit is k - 11 = 128 - 11 = 117 bytes, so 117 bytes still fit in one block.
        assertEquals(128, c.doFinal(new byte[117]).length);
        // Input given to update is buffered and counts toward the limit: 100 + 18 = 118 bytes is
        // one more than 117.
        c.update(new byte[100]);
        assertThrows(IllegalBlockSizeException.class, () -> c.doFinal(new byte[18]));
    }

    @Test
    void keyPairGeneratorMakesKeysOnTheCardAndInSoftware() throws Exception {
        // 1024 and 2048 are the sizes FMDevice.getRsaHard marks for the card, while 512 and 1536
        // are made in software; 0 skips initialize, and the default modulus is expected to be 2048
        // bits.
        for (int bits : new int[] { 512, 1024, 1536, 2048, 0 }) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "FishermanJCE");
            if (bits != 0)
                g.initialize(bits);
            KeyPair kp = g.generateKeyPair();
            assertEquals(bits == 0 ? 2048 : bits, ((RSAPublicKey) kp.getPublic()).getModulus().bitLength());
            byte[] ct = crypt("RSA/ECB/PKCS1Padding", "SunJCE", Cipher.ENCRYPT_MODE, kp.getPublic(), MSG);
            assertArrayEquals(MSG, crypt("RSA/ECB/PKCS1Padding", "SunJCE", Cipher.DECRYPT_MODE, kp.getPrivate(), ct));
        }
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "FishermanJCE");
        // The generator must keep a public exponent given in the spec, here 3.
        g.initialize(new RSAKeyGenParameterSpec(1024, BigInteger.valueOf(3)));
        KeyPair three = g.generateKeyPair();
        assertEquals(BigInteger.valueOf(3), ((RSAPublicKey) three.getPublic()).getPublicExponent());
        byte[] ct = crypt("RSA/ECB/PKCS1Padding", "SunJCE", Cipher.ENCRYPT_MODE, three.getPublic(), MSG);
        assertArrayEquals(MSG, crypt("RSA/ECB/PKCS1Padding", "SunJCE", Cipher.DECRYPT_MODE, three.getPrivate(), ct));
        // Signing with SunRsaSign shows the card-made private key has values the JDK can compute
        // with.
        Signature s = Signature.getInstance("SHA256withRSA", "SunRsaSign");
        s.initSign(cardPair.getPrivate());
        s.update(MSG);
        byte[] sig = s.sign();
        s.initVerify(cardPair.getPublic());
        s.update(MSG);
        assertTrue(s.verify(sig));
    }

    @Test
    void keyGenerationLogsNoPrivateKey() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        KeyPair kp;
        // Level 0 lets trace messages print; System.err is swapped to capture them, and the
        // finally block restores both so later tests are not affected.
        FMLog.LEVEL = 0;
        System.setErr(new PrintStream(log));
        try {
            kp = KeyPairGenerator.getInstance("RSA", "FishermanJCE").generateKeyPair();
        } finally {
            System.setErr(err);
            FMLog.LEVEL = 2;
        }
        BigInteger p = ((RSAPrivateCrtKey) kp.getPrivate()).getPrimeP();
        assertTrue(log.toString().contains("pubkey data"));
        // The 2048-bit key has 1024-bit primes, so p is written as 128 bytes in hex; the captured
        // log must not contain it.
        assertFalse(log.toString().contains(HexFormat.of().formatHex(Util.toFixedLenByteArray(p, 128))));
    }

    @Test
    void keysKeptInACardSlotDecryptAndSignThroughTheSlot() throws Exception {
        for (int bits : new int[] { 1024, 1536 }) {
            // 1024 bits gives slot 2 and 1536 bits gives slot 3.
            int slot = bits / 512;
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "FishermanJCE");
            g.initialize(bits, named("RandomRSA" + slot));
            KeyPair kp = g.generateKeyPair();
            RSAPrivateKey pri = (RSAPrivateKey) kp.getPrivate();
            // A key kept in a slot carries, in place of a real private exponent, bytes whose first
            // six characters are "RSA-" followed by the slot and "-"; the provider's cipher and
            // signature use these to reach the slot.
            assertEquals("RSA-" + slot + "-", new String(pri.getPrivateExponent().toByteArray(), 0, 6));

            byte[] ct = crypt("RSA/ECB/PKCS1Padding", "SunJCE", Cipher.ENCRYPT_MODE, kp.getPublic(), MSG);
            assertArrayEquals(MSG, crypt("RSA", "FishermanJCE", Cipher.DECRYPT_MODE, pri, ct));
            Signature sign = Signature.getInstance("SHA1withRSA/PSS", "FishermanJCE");
            sign.initSign(pri);
            sign.update(MSG);
            Signature jdk = Signature.getInstance("RSASSA-PSS", "SunRsaSign");
            // Salt length 20 matches the SHA-1 digest length, and trailer field 1 is the standard
            // one.
            jdk.setParameter(new PSSParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1, 20, 1));
            jdk.initVerify(kp.getPublic());
            jdk.update(MSG);
            assertTrue(jdk.verify(sign.sign()));

            // The second name reads the stored pair back from the same slot; its private key must
            // decrypt what the first pair's public key encrypted.
            g.initialize(bits, named("RandomRSAPubKey" + slot));
            KeyPair back = g.generateKeyPair();
            assertEquals(((RSAPublicKey) kp.getPublic()).getModulus(), ((RSAPublicKey) back.getPublic()).getModulus());
            assertArrayEquals(MSG, crypt("RSA", "FishermanJCE", Cipher.DECRYPT_MODE, back.getPrivate(), ct));
        }
    }

    @Test
    void signaturesVerifyWithTheJdkAndRefuseAChangedMessage() throws Exception {
        // Each row gives the provider algorithm, the JDK digest name and the salt length; a null
        // salt means a PKCS#1 v1.5 JDK check, and the one-element MD2, MD4 and MD5 rows are
        // checked only against the provider itself.
        String[][] algs = { { "SHA512withRSA", "SHA512withRSA", null }, { "SHA1withRSA/PSS", "SHA-1", "20" },
            { "SHA256withRSA/PSS", "SHA-256", "32" }, { "SHA384withRSA/PSS", "SHA-384", "48" },
            { "SHA512withRSA/PSS", "SHA-512", "64" }, { "MD2withRSA/PSS" }, { "MD4withRSA/PSS" }, { "MD5withRSA/PSS" } };
        for (String[] alg : algs) {
            Signature ours = Signature.getInstance(alg[0], "FishermanJCE");
            ours.initSign(cardPair.getPrivate());
            ours.update(MSG);
            byte[] sig = ours.sign();
            ours.initVerify(cardPair.getPublic());
            ours.update(MSG);
            assertTrue(ours.verify(sig), alg[0]);
            ours.initVerify(cardPair.getPublic());
            // The changed message differs only in the case of its last letter.
            ours.update("a message to sigN".getBytes());
            assertFalse(ours.verify(sig), alg[0]);
            if (alg.length > 1) {
                Signature jdk = Signature.getInstance(alg[2] == null ? alg[1] : "RSASSA-PSS", "SunRsaSign");
                if (alg[2] != null)
                    jdk.setParameter(new PSSParameterSpec(alg[1], "MGF1", new MGF1ParameterSpec(alg[1]), Integer.parseInt(alg[2]), 1));
                jdk.initVerify(cardPair.getPublic());
                jdk.update(MSG);
                assertTrue(jdk.verify(sig), alg[0]);
            }
        }
    }

    @Test
    void pssVerifyRefusesAWrongTrailerOrSaltLength() throws Exception {
        Signature jdk = Signature.getInstance("RSASSA-PSS", "SunRsaSign");
        // The JDK signs with a 20-byte salt, but the provider's SHA-256 PSS uses a 32-byte salt as
        // in the table above, so its verify must return false.
        jdk.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 20, 1));
        jdk.initSign(cardPair.getPrivate());
        jdk.update(MSG);
        byte[] shortSalt = jdk.sign();
        Signature ours = Signature.getInstance("SHA256withRSA/PSS", "FishermanJCE");
        ours.initVerify(cardPair.getPublic());
        ours.update(MSG);
        assertFalse(ours.verify(shortSalt));

        // a valid signature re-signed with its trailer changed
        ours.initSign(cardPair.getPrivate());
        ours.update(MSG);
        RSAPrivateKey pri = (RSAPrivateKey) cardPair.getPrivate();
        RSAPublicKey pub = (RSAPublicKey) cardPair.getPublic();
        // Raising the signature to e recovers the encoded block; its last byte is the PSS trailer,
        // 0xBC in the standard, and it is replaced by 0xCC.
        byte[] em = new BigInteger(1, ours.sign()).modPow(pub.getPublicExponent(), pub.getModulus()).toByteArray();
        em[em.length - 1] = (byte) 0xCC;
        // Re-signing with the real d gives a value the RSA check accepts, so only the trailer
        // check can refuse it; the value is padded to 256 bytes, the 2048-bit modulus length.
        byte[] forged = Util.toFixedLenByteArray(new BigInteger(1, em).modPow(pri.getPrivateExponent(), pri.getModulus()), 256);
        ours.initVerify(pub);
        ours.update(MSG);
        assertFalse(ours.verify(forged));
    }

    @Test
    void privateKeyCryptixEncodesNAndDAsMpis() {
        RSAPrivateKeyCryptix key = new RSAPrivateKeyCryptix(BigInteger.valueOf(0x1234567), BigInteger.valueOf(5));
        // 0x1234567 has 25 bits, written as 0019 and then 4 bytes; 5 has 3 bits, written as 0003
        // and then 1 byte.
        assertEquals("0019" + "01234567" + "0003" + "05", HexFormat.of().formatHex(key.getEncoded()));
        for (java.security.Key k : new java.security.Key[] { key, cardPair.getPublic(), cardPair.getPrivate() })
            assertEquals("MPI", k.getFormat());
    }
}
