/*
 * Checks SM3 hashing through three entry points: the provider's MessageDigest, SM3Digest and
 * FMSM3. Each result must match fixed hex values for "abc" and for "abcd" repeated sixteen times.
 * Two tests loop FMDevice.HASH over 0 and 1; because that field is static and shared by every
 * test, an @AfterEach hook sets it back to 0. Input is fed in split pieces, state is copied
 * mid-message, and digests are reused after doFinal or reset. The expected hashes hold only if
 * state carries over exactly and is cleared when finished.
 */
package fisher.man.crypto.digests;

import static org.junit.jupiter.api.Assertions.*;

import com.caltato.crypto.dev.FMDevice;

import fisher.man.jce.provider.FishermanJCE;

import java.security.MessageDigest;
import java.security.Security;
import java.util.Arrays;
import java.util.HexFormat;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SM3Test {
    static final HexFormat HEX = HexFormat.of();
    static final String ABC = "66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0";
    static final String ABCD16 = "debe9ff92275b8a138604889c18e5a4d6fdb70e5387e5765293dcba39c0c5732";
    /**
     * Sixty-four bytes, one full SM3 block, so the split feeds below cut inside a single block
     * before padding adds a second.
     */
    static final byte[] ABCD16_MSG = "abcd".repeat(16).getBytes();

    @BeforeAll
    static void addProvider() {
        // Registered once per class; every getInstance call names this provider explicitly, so its
        // place in the provider list does not matter.
        Security.addProvider(new FishermanJCE());
    }

    @AfterEach
    void software() {
        // HASH is static, so a test that stops inside its loop with HASH=1 would otherwise leave
        // the next test on that path.
        FMDevice.HASH = 0;
    }

    @Test
    void messageDigestSm3GivesTheVectorsInSoftwareAndOnTheCard() throws Exception {
        for (int hash = 0; hash <= 1; hash++) {
            FMDevice.HASH = hash;
            MessageDigest md = MessageDigest.getInstance("SM3", "FishermanJCE");
            assertEquals(ABC, HEX.formatHex(md.digest("abc".getBytes())), "HASH=" + hash);
            // 10 + 54 = 64 bytes, the whole message cut at index 10; digest() with no further
            // input then finishes it.
            md.update(ABCD16_MSG, 0, 10);
            md.update(ABCD16_MSG, 10, 54);
            assertEquals(ABCD16, HEX.formatHex(md.digest()), "HASH=" + hash);
        }
    }

    @Test
    void sm3DigestPiecesCopiesAndReuse() {
        SM3Digest d = new SM3Digest();
        // 64 is the block length in bytes and 32 the 256-bit output length.
        assertEquals(64, d.getByteLength());
        assertEquals(32, d.getDigestSize());
        d.update(ABCD16_MSG, 0, 30);
        // The copy is taken after 30 of the 64 bytes and the original then gets the other 34, so
        // each must finish on its own state.
        SM3Digest copy = new SM3Digest(d);
        d.update(ABCD16_MSG, 30, 34);
        byte[] out = new byte[40];
        // Written at offset 8 of a 40-byte buffer, so the 32-byte hash fills exactly indices 8 to
        // 39.
        d.doFinal(out, 8);
        assertEquals(ABCD16, HEX.formatHex(out, 8, 40));
        // the copy carries the state it was taken with, byte by byte across the block border
        for (int i = 30; i < 64; i++)
            copy.update(ABCD16_MSG[i]);
        copy.doFinal(out, 0);
        assertEquals(ABCD16, HEX.formatHex(out, 0, 32));
        // doFinal left both ready for the next message; reset drops what was fed
        copy.update("abc".getBytes(), 0, 3);
        copy.doFinal(out, 0);
        assertEquals(ABC, HEX.formatHex(out, 0, 32));
        // Seven bytes are fed and then dropped by reset; the asserted "abc" vector shows none of
        // them survived.
        d.update(ABCD16_MSG, 0, 7);
        d.reset();
        d.update("abc".getBytes(), 0, 3);
        d.doFinal(out, 0);
        assertEquals(ABC, HEX.formatHex(out, 0, 32));
    }

    @Test
    void fmSm3WithKeyAndIdHashesEachMessageFromTheZValue() {
        byte[] x = HEX.parseHex("09F9DF311E5421A150DD7D161E4BC5C672179FAD1833FC076BB08FF356F35020");
        byte[] y = HEX.parseHex("CCEA490CE26775A52DC6EA718CC1AA600AED05FBF35E084A6632F6072DA9AD13");
        // A 68-byte key record: a 4-byte big-endian bit count, then x at index 4 and y at index
        // 36, 32 bytes each.
        byte[] publicKey = new byte[68];
        publicKey[2] = 1; // 256 bits
        System.arraycopy(x, 0, publicKey, 4, 32);
        System.arraycopy(y, 0, publicKey, 36, 32);
        byte[] id = "ALICE123@YAHOO.COM".getBytes();
        byte[] idBuffer = Arrays.copyOf(id, 40); // the ID in a longer buffer, idLen 18
        byte[] msg = "message digest".getBytes();
        // SM3(Z || "abc") with the Z value of DESIGN 8
        SoftSM3Digest direct = new SoftSM3Digest();
        direct.update(HEX.parseHex("26db4bc1839bd22e97e1dab667ec5e0a730d5e16521398b4435c576a93afd7ed"), 0, 32);
        direct.update("abc".getBytes(), 0, 3);
        // zAbc is worked out once in software and serves as the expected value for both HASH
        // settings in the loop.
        byte[] zAbc = new byte[32];
        direct.doFinal(zAbc, 0);
        for (int hash = 0; hash <= 1; hash++) {
            FMDevice.HASH = hash;
            byte[] out = new byte[40];
            FMSM3 plain = new FMSM3();
            plain.update("abc".getBytes(), 0, 3);
            plain.doFinal(out, 8);
            assertEquals(ABC, HEX.formatHex(out, 8, 40), "HASH=" + hash);

            // The call order used here is SetKeyAndID, then reset, then the message; the same
            // instance is reused after doFinal.
            FMSM3 withId = new FMSM3();
            withId.SetKeyAndID(publicKey, idBuffer, id.length);
            withId.reset();
            withId.update(msg, 0, msg.length);
            withId.doFinal(out, 8);
            assertEquals("abf7eb631d94615fd1a941d40e99932ddb1899e1dfae7179b4a79417ea3743e5", HEX.formatHex(out, 8, 40), "HASH=" + hash);
            // the next message starts from Z again
            withId.update("abc".getBytes(), 0, 3);
            // Matching zAbc shows doFinal went back to Z rather than to the plain SM3 start, which
            // would give the ABC value instead.
            withId.doFinal(out, 8);
            assertArrayEquals(zAbc, Arrays.copyOfRange(out, 8, 40), "HASH=" + hash);
        }
    }
}
