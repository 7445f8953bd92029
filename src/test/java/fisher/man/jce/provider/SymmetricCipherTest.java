/*
 * Tests the provider's symmetric ciphers in several ways. SM4 is checked against fixed vectors and
 * AES, DES and DES3 against the JDK's own ciphers; every listed algorithm, mode and padding must
 * round-trip, return its IV and parameters, reject bad padding, and pad in the card form set
 * through FMDevice.PADDINGTYPE. The helper cipher builds and initialises an instance from a
 * transformation name. inPieces drives a cipher through two update calls and a doFinal, so each
 * test can compare piecewise output with a one-shot doFinal. PADDINGTYPE is static, so the test
 * that changes it restores it in a finally block.
 */
package fisher.man.jce.provider;

import static org.junit.jupiter.api.Assertions.*;

import com.caltato.crypto.dev.FMDevice;

import java.security.AlgorithmParameters;
import java.security.Security;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SymmetricCipherTest {
    static final HexFormat HEX = HexFormat.of();
    static final byte[] KEY = HEX.parseHex("0123456789abcdeffedcba9876543210");
    static final byte[] IV = HEX.parseHex("000102030405060708090a0b0c0d0e0f");
    /**
     * 48 bytes, three 16-byte SM4 blocks, so NoPadding accepts it.
     */
    static final byte[] FOX = "The quick brown fox jumps over the lazy dog.....".getBytes();

    @BeforeAll
    static void addProvider() {
        Security.addProvider(new FishermanJCE());
    }

    static Cipher cipher(String name, int opmode, byte[] key, byte[] iv) throws Exception {
        Cipher c = Cipher.getInstance(name, "FishermanJCE");
        // The key algorithm is the text before the first slash, so a bare name such as "AES" works
        // as well.
        String alg = name.split("/")[0];
        // A null IV is used for ECB and for bare names, which are initialised without parameters.
        if (iv == null)
            c.init(opmode, new SecretKeySpec(key, alg));
        else
            c.init(opmode, new SecretKeySpec(key, alg), new IvParameterSpec(iv));
        return c;
    }

    /** update with 5 bytes, then half the rest, then doFinal */
    static byte[] inPieces(Cipher c, byte[] in) throws Exception {
        // For the 48-byte FOX, half = 21, so the three calls take 5, 21 and 22 bytes.
        int half = (in.length - 5) / 2;
        byte[] a = c.update(in, 0, 5), b = c.update(in, 5, half), d = c.doFinal(in, 5 + half, in.length - 5 - half);
        // Cipher.update may return null when the input does not yet complete a block, as with 5
        // bytes of a 16-byte block, so null parts count as empty.
        byte[] out = new byte[(a == null ? 0 : a.length) + (b == null ? 0 : b.length) + d.length];
        int off = 0;
        for (byte[] part : new byte[][] { a, b, d }) {
            if (part != null) {
                System.arraycopy(part, 0, out, off, part.length);
                off += part.length;
            }
        }
        return out;
    }

    @Test
    void sm4GivesThePublishedVectorsInOneCallAndInPieces() throws Exception {
        // One block: the key encrypted under itself, with no IV.
        assertEquals("681edf34d206965e86b3e94f536e4246",
                HEX.formatHex(cipher("SM4/ECB/NoPadding", Cipher.ENCRYPT_MODE, KEY, null).doFinal(KEY)));
        String[][] vectors = {
            { "ECB", "088c41beac31615d33c94face62404a66ecf036539a35ddb288c6a82bfe937db4949dde3f8c49b0b217dacb90f7ed0d6" },
            { "CBC", "b6556613480f80c2a4c4beadbdc795ced203d6945466924b4faa7bf47bfb4034eb36aec8f5c74800a8fded3fe9d95d80" },
            { "OFB", "52f0f9414cd301ce41ad95f08edf974a95803a6cddf6370d127f83e2b851c8543322b824ee737e08548163080a9e70cc" },
            { "CFB", "52f0f9414cd301ce41ad95f08edf974aebdab6ed9ce21b3172640c3512ebed77dc634ef8e55749e62a86e5b1e1ad3c12" } };
        // Each vector is checked three ways: one doFinal, inPieces, and decryption split into 16
        // bytes through update and 32 through doFinal.
        for (String[] v : vectors) {
            String name = "SM4/" + v[0] + "/NoPadding";
            byte[] iv = v[0].equals("ECB") ? null : IV;
            assertEquals(v[1], HEX.formatHex(cipher(name, Cipher.ENCRYPT_MODE, KEY, iv).doFinal(FOX)), name);
            assertEquals(v[1], HEX.formatHex(inPieces(cipher(name, Cipher.ENCRYPT_MODE, KEY, iv), FOX)), name);
            Cipher d = cipher(name, Cipher.DECRYPT_MODE, KEY, iv);
            byte[] ct = HEX.parseHex(v[1]);
            byte[] first = d.update(ct, 0, 16);
            byte[] rest = d.doFinal(ct, 16, 32);
            assertEquals(new String(FOX), new String(first) + new String(rest), name);
        }
        // Three bytes under PKCS5 padding grow to one 16-byte block.
        assertEquals("4301693c448c7da7cff13f84690f7dea",
                HEX.formatHex(cipher("SM4/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, KEY, IV).doFinal("abc".getBytes())));
    }

    @Test
    void aesDesAndDes3GiveTheSameBytesAsTheJdk() throws Exception {
        Random r = new Random(7);
        byte[] in = new byte[48];
        r.nextBytes(in);
        for (String alg : new String[] { "AES", "DES", "DES3" }) {
            // bs is the block size: 16 for AES, 8 for both DES forms.
            int bs = alg.equals("AES") ? 16 : 8;
            // DES takes 8 key bytes; AES and DES3 take 24, which means AES-192 and three-key DES3.
            byte[] key = new byte[alg.equals("DES") ? 8 : 24];
            byte[] iv = new byte[bs];
            r.nextBytes(key);
            r.nextBytes(iv);
            // The JDK names triple DES DESede.
            String jdk = alg.equals("DES3") ? "DESede" : alg;
            for (String mode : new String[] { "ECB", "CBC" }) {
                for (String pad : new String[] { "NoPadding", "PKCS5Padding" }) {
                    // 48 bytes divide by both block sizes for NoPadding; 37 bytes end 5 bytes past
                    // a block boundary for both sizes, leaving PKCS5 a partial block to fill.
                    byte[] data = pad.equals("NoPadding") ? in : Arrays.copyOf(in, 37);
                    Cipher j = Cipher.getInstance(jdk + "/" + mode + "/" + pad);
                    if (mode.equals("ECB"))
                        j.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, jdk));
                    else
                        j.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, jdk), new IvParameterSpec(iv));
                    byte[] expected = j.doFinal(data);
                    String name = alg + "/" + mode + "/" + pad;
                    byte[] civ = mode.equals("ECB") ? null : iv;
                    // The JDK result is the reference for one-shot encryption, piecewise
                    // encryption, and decryption back to data.
                    assertArrayEquals(expected, cipher(name, Cipher.ENCRYPT_MODE, key, civ).doFinal(data), name);
                    assertArrayEquals(expected, inPieces(cipher(name, Cipher.ENCRYPT_MODE, key, civ), data), name);
                    assertArrayEquals(data, cipher(name, Cipher.DECRYPT_MODE, key, civ).doFinal(expected), name);
                }
            }
        }
    }

    @Test
    void everyRegisteredNameRoundTrips() throws Exception {
        // 36 bytes, a multiple of neither 8 nor 16, so the padded modes always add bytes.
        byte[] in = "sixteen byte msg, and then some more".getBytes();
        for (String alg : new String[] { "AES", "DES3", "DES", "SM1", "SM4" }) {
            // Every name but DES gets a 16-byte key, so DES3 runs with a two-key key; DES takes
            // the first 8 bytes.
            byte[] key = Arrays.copyOf(KEY, alg.equals("DES") ? 8 : 16);
            int bs = alg.startsWith("DES") ? 8 : 16;
            // Only SM1 and SM4 are also run in OFB and CFB.
            String[] modes = alg.startsWith("SM") ? new String[] { "ECB", "CBC", "OFB", "CFB" } : new String[] { "ECB", "CBC" };
            for (String mode : modes) {
                for (String pad : new String[] { "NoPadding", "PKCS5Padding", "ZeroPadding" }) {
                    String name = alg + "/" + mode + "/" + pad;
                    // NoPadding gets the first 2 * bs bytes, 16 or 32, so its input is whole
                    // blocks.
                    byte[] data = pad.equals("NoPadding") ? Arrays.copyOf(in, 2 * bs) : in;
                    // The IV is cut to the block size, which is 8 bytes for the DES forms.
                    byte[] iv = mode.equals("ECB") ? null : Arrays.copyOf(IV, bs);
                    Cipher e = cipher(name, Cipher.ENCRYPT_MODE, key, iv);
                    byte[] ct = e.doFinal(data);
                    // No JDK reference here; the one-shot ciphertext is the reference for the
                    // piecewise run.
                    assertArrayEquals(ct, inPieces(cipher(name, Cipher.ENCRYPT_MODE, key, iv), data), name);
                    assertArrayEquals(data, cipher(name, Cipher.DECRYPT_MODE, key, iv).doFinal(ct), name);
                }
            }
            // A bare algorithm name must produce the same bytes as ECB with PKCS5Padding.
            byte[] ct = cipher(alg, Cipher.ENCRYPT_MODE, key, null).doFinal(in);
            assertArrayEquals(cipher(alg + "/ECB/PKCS5Padding", Cipher.ENCRYPT_MODE, key, null).doFinal(in), ct, alg);
        }
    }

    @Test
    void ivAndParametersComeBack() throws Exception {
        Cipher c = cipher("SM4/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, KEY, IV);
        // getIV and the AlgorithmParameters must both hand back the IV given at init.
        assertArrayEquals(IV, c.getIV());
        AlgorithmParameters params = c.getParameters();
        assertArrayEquals(IV, params.getParameterSpec(IvParameterSpec.class).getIV());
        Cipher d = Cipher.getInstance("SM4/CBC/PKCS5Padding", "FishermanJCE");
        // Decryption is set up from the parameters object alone, with no raw IV.
        d.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "SM4"), params);
        assertEquals("abc", new String(d.doFinal(c.doFinal("abc".getBytes()))));
    }

    @Test
    void paddingRulesAndTheirErrors() throws Exception {
        // The first 8 bytes of KEY serve as the DES key.
        byte[] key = Arrays.copyOf(KEY, 8);
        // PKCS5 adds a whole block to a full one; zero padding fills with zeros and strips them
        assertEquals(16, cipher("DES/ECB/PKCS5Padding", Cipher.ENCRYPT_MODE, key, null).doFinal(new byte[8]).length);
        byte[] zeroPadded = cipher("DES/ECB/ZeroPadding", Cipher.ENCRYPT_MODE, key, null).doFinal("abc".getBytes());
        assertArrayEquals(Arrays.copyOf("abc".getBytes(), 8),
                cipher("DES/ECB/NoPadding", Cipher.DECRYPT_MODE, key, null).doFinal(zeroPadded));
        assertEquals("abc", new String(cipher("DES/ECB/ZeroPadding", Cipher.DECRYPT_MODE, key, null).doFinal(zeroPadded)));

        // A raw block ending in 3, 2: the final 2 claims two pad bytes of value 2, but the byte
        // before holds 3, so PKCS5 decryption must throw.
        byte[] badPad = cipher("DES/ECB/NoPadding", Cipher.ENCRYPT_MODE, key, null)
                .doFinal(new byte[] { 1, 2, 3, 4, 5, 6, 3, 2 });
        assertThrows(BadPaddingException.class,
                () -> cipher("DES/ECB/PKCS5Padding", Cipher.DECRYPT_MODE, key, null).doFinal(badPad));
        // A last byte of 9 claims more pad bytes than the 8-byte block holds.
        byte[] tooLong = cipher("DES/ECB/NoPadding", Cipher.ENCRYPT_MODE, key, null)
                .doFinal(new byte[] { 9, 9, 9, 9, 9, 9, 9, 9 });
        assertThrows(BadPaddingException.class,
                () -> cipher("DES/ECB/PKCS5Padding", Cipher.DECRYPT_MODE, key, null).doFinal(tooLong));
        // 20 bytes is not a multiple of the 16-byte SM4 block, and NoPadding adds nothing.
        assertThrows(IllegalBlockSizeException.class,
                () -> cipher("SM4/CBC/NoPadding", Cipher.ENCRYPT_MODE, KEY, IV).doFinal(new byte[20]));
    }

    @Test
    void cardPaddingTypePadsInTheCardsPkcs5Form() throws Exception {
        // A static switch; the finally block restores 0 so later tests get the usual padding.
        FMDevice.PADDINGTYPE = 1;
        try {
            // With the switch on for both directions, the round trip still returns "abc".
            byte[] ct = cipher("SM4/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, KEY, IV).doFinal("abc".getBytes());
            assertEquals("abc", new String(cipher("SM4/CBC/PKCS5Padding", Cipher.DECRYPT_MODE, KEY, IV).doFinal(ct)));
            // 13 pad bytes, each holding 13 - 1
            byte[] padded = Arrays.copyOf("abc".getBytes(), 16);
            Arrays.fill(padded, 3, 16, (byte) 12);
            // Decrypting with NoPadding exposes the pad bytes the card form wrote.
            assertArrayEquals(padded, cipher("SM4/CBC/NoPadding", Cipher.DECRYPT_MODE, KEY, IV).doFinal(ct));
        } finally {
            FMDevice.PADDINGTYPE = 0;
        }
    }
}
