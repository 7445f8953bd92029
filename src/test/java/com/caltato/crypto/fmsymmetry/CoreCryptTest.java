/*
 * Tests the symmetric BlockCipher classes directly through coreCrypt. Data is split into two calls
 * and read and written at non-zero offsets, and the output must match a reference instance fed at
 * offset 0, which checks both offset handling and chaining state carried across calls. A second
 * test expects a wrong-length key to be refused by the card as FMException.
 */
package com.caltato.crypto.fmsymmetry;

import static org.junit.jupiter.api.Assertions.*;

import com.caltato.crypto.dev.FMException;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class CoreCryptTest {
    static final byte[] KEY = new byte[16];
    static final byte[] IV = new byte[16];

    /**
     * Every cipher, SM1 ones included, gets an "SM4" key spec, the all-zero IV and no random.
     */
    static BlockCipher init(BlockCipher c, int opmode, byte[] key) throws Exception {
        c.engineInit(opmode, new SecretKeySpec(key, "SM4"), new IvParameterSpec(IV), null);
        return c;
    }

    static BlockCipher[] ciphers() {
        // Each call returns new instances, so the plain and shifted sets start from the same fresh
        // state.
        return new BlockCipher[] { new SM1CBCNONEPadding(), new SM4CBCNONEPadding(), new SYMBase.SM4CBCNONEPadding(),
                new SYMBase.SM4OFBNONEPadding(), new SYMBase.SM4CFBNONEPadding() };
    }

    @Test
    void coreCryptReadsAndWritesAtTheOffsetsAcrossCalls() throws Exception {
        byte[] data = new byte[48];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (7 * i + 1);
        for (int opmode : new int[] { Cipher.ENCRYPT_MODE, Cipher.DECRYPT_MODE }) {
            BlockCipher[] plain = ciphers(), shifted = ciphers();
            for (int k = 0; k < plain.length; k++) {
                String name = shifted[k].getClass().getSimpleName() + " mode " + opmode;
                init(plain[k], opmode, KEY);
                init(shifted[k], opmode, KEY);
                // The second 16-byte part depends on the chaining state left by the first 32 bytes
                // in CBC, OFB and CFB, so the parts must be fed in this order to both instances.
                for (int[] part : new int[][] { { 0, 32 }, { 32, 16 } }) {
                    byte[] want = new byte[part[1]];
                    plain[k].coreCrypt(Arrays.copyOfRange(data, part[0], part[0] + part[1]), 0, part[1], want, 0);
                    // Input starts at offset 5 and output at 7; the 0x66 fill shows whether
                    // anything was written before offset 7.
                    byte[] in = new byte[5 + part[1]], out = new byte[7 + part[1]];
                    System.arraycopy(data, part[0], in, 5, part[1]);
                    Arrays.fill(out, (byte) 0x66);
                    // coreCrypt must return the number of bytes it processed, here the length of
                    // the part.
                    assertEquals(part[1], shifted[k].coreCrypt(in, 5, part[1], out, 7), name);
                    assertArrayEquals(new byte[] { 0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66 }, Arrays.copyOf(out, 7), name);
                    assertArrayEquals(want, Arrays.copyOfRange(out, 7, out.length), name);
                }
            }
        }
    }

    @Test
    void sm1BaseAndSm4BaseSurfaceTheCardRefusing() throws Exception {
        // The 8-byte key is not accepted when init is called; the refusal is expected only at
        // coreCrypt, when the card runs the operation.
        for (BlockCipher c : new BlockCipher[] { new SM1ECBNONEPadding(), new SM4ECBNONEPadding() })
            for (int opmode : new int[] { Cipher.ENCRYPT_MODE, Cipher.DECRYPT_MODE })
                assertThrows(FMException.class, () -> init(c, opmode, new byte[8]).coreCrypt(new byte[16], 0, 16, new byte[16], 0));
    }
}
