/*
 * Checks the FMSHA1 to FMSHA512 digests and the array-context helpers SHA1DigestWithCtx and
 * SHA256DigestWithCtx against the JDK's MessageDigest on the same input. The FM digests run with
 * FMDevice.HASH at 0 and at 1, a static switch that @AfterEach puts back to 0. Small helpers map
 * an index to a digest, copy a digest of any of the five types, and finish a digest at an offset.
 * The tests cover split input, mid-message copies, reset and reuse after doFinal, lengths around
 * the block border, and a bit count beyond a signed 32-bit int.
 */
package fisher.man.crypto.digests;

import static org.junit.jupiter.api.Assertions.*;

import com.caltato.crypto.dev.FMDevice;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;

import org.bouncycastle.crypto.Digest;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ShaDigestTest {
    static final String[] NAMES = { "SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512" };

    @AfterEach
    void software() {
        FMDevice.HASH = 0;
    }

    /**
     * Index i must follow the order of NAMES; any index other than 0 to 3 gives SHA-512.
     */
    static Digest create(int i) {
        switch (i) {
        case 0: return new FMSHA1();
        case 1: return new FMSHA224();
        case 2: return new FMSHA256();
        case 3: return new FMSHA384();
        default: return new FMSHA512();
        }
    }

    /**
     * Each branch calls that type's copy constructor; an object of none of the first four types is
     * cast to FMSHA512.
     */
    static Digest copy(Digest d) {
        if (d instanceof FMSHA1) return new FMSHA1((FMSHA1) d);
        if (d instanceof FMSHA224) return new FMSHA224((FMSHA224) d);
        if (d instanceof FMSHA256) return new FMSHA256((FMSHA256) d);
        if (d instanceof FMSHA384) return new FMSHA384((FMSHA384) d);
        return new FMSHA512((FMSHA512) d);
    }

    static byte[] doFinal(Digest d) {
        // written at an offset, as a caller with a larger buffer does
        byte[] out = new byte[d.getDigestSize() + 5];
        d.doFinal(out, 5);
        // Cuts the five leading bytes back off, so callers get exactly getDigestSize() bytes.
        return Arrays.copyOfRange(out, 5, out.length);
    }

    @Test
    void fmShaDigestsGiveTheStandardValuesInSoftwareAndOnTheCard() throws Exception {
        // 150 random bytes from a fixed seed, so every run checks the same input.
        byte[] msg = new byte[150];
        new Random(3).nextBytes(msg);
        for (int hash = 0; hash <= 1; hash++) {
            FMDevice.HASH = hash;
            for (int i = 0; i < NAMES.length; i++) {
                String what = NAMES[i] + " HASH=" + hash;
                byte[] expected = MessageDigest.getInstance(NAMES[i]).digest(msg);
                Digest d = create(i);
                // The feeds of 70, 1 and 79 bytes add up to the 150 bytes the JDK hashed.
                d.update(msg, 0, 70);
                Digest c = copy(d);
                d.update(msg[70]);
                d.update(msg, 71, 79);
                assertArrayEquals(expected, doFinal(d), what);
                // the copy goes on from where it was taken, and doFinal leaves the digest reset
                c.update(msg, 70, 80);
                assertArrayEquals(expected, doFinal(c), what);
                // Feeding all 150 bytes again must give the same hash, which holds only if doFinal
                // cleared c.
                c.update(msg, 0, 150);
                assertArrayEquals(expected, doFinal(c), what);
                d.update(msg, 0, 3);
                d.reset();
                d.update(msg, 0, 150);
                assertArrayEquals(expected, doFinal(d), what);
            }
        }
    }

    @Test
    void ctxDigestsMatchTheJdkForPiecesAcrossTheBlockBorderAndEmptyPieces() throws Exception {
        Random r = new Random(5);
        // 55 is the longest tail that leaves room for the padding byte and the 8-byte length in
        // the last 64-byte block, while 56 needs an extra block; 119 is 64 + 55. With 0, the loop
        // never runs.
        for (int n : new int[] { 0, 3, 55, 56, 63, 64, 65, 119, 128, 200 }) {
            byte[] msg = new byte[n];
            r.nextBytes(msg);
            byte[] sha1 = SHA1DigestWithCtx.hashInit(), sha256 = SHA256DigestWithCtx.hashInit();
            // Piece sizes grow 1, 14, 27, 40, 53 and so on; for n = 200 the pieces start at 0, 1,
            // 15, 42, 82 and 135, the last one cut to 65 bytes.
            for (int off = 0, step = 1; off < n; off += step, step += 13) {
                byte[] piece = Arrays.copyOfRange(msg, off, Math.min(n, off + step));
                // hashUpdate returns the context to use next; each piece is followed by an empty
                // update, which must leave the hash unchanged.
                sha1 = SHA1DigestWithCtx.hashUpdate(SHA1DigestWithCtx.hashUpdate(sha1, piece), new byte[0]);
                sha256 = SHA256DigestWithCtx.hashUpdate(SHA256DigestWithCtx.hashUpdate(sha256, piece), new byte[0]);
            }
            assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(msg), SHA1DigestWithCtx.hashFinal(sha1), "n=" + n);
            assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(msg), SHA256DigestWithCtx.hashFinal(sha256), "n=" + n);
        }
    }

    @Test
    void sha1CtxCountsTheBitLengthPast256MiB() throws Exception {
        // 257 chunks of 1 MiB are 257 × 2^23 = 2,155,872,256 bits, past 2^31 − 1; 256 MiB alone is
        // exactly 2^31 bits.
        byte[] chunk = new byte[1 << 20];
        Arrays.fill(chunk, (byte) 'x');
        byte[] ctx = SHA1DigestWithCtx.hashInit();
        MessageDigest jdk = MessageDigest.getInstance("SHA-1");
        for (int i = 0; i < 257; i++) {
            ctx = SHA1DigestWithCtx.hashUpdate(ctx, chunk);
            jdk.update(chunk);
        }
        assertArrayEquals(jdk.digest(), SHA1DigestWithCtx.hashFinal(ctx));
    }
}
