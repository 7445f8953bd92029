/*
 * Keeps the eight-word chaining value v and a 64-byte buffer; every byte goes through
 * update(byte), which compresses the buffer each time it fills. doFinal appends 0x80, zero padding
 * and the 64-bit message length in bits along the same path, writes v big-endian and resets, so
 * the instance can be reused. addId sets up an SM2 signing digest by hashing the Z value first,
 * with the curve constants taken from ECCConvert.
 */
package fisher.man.crypto.digests;

import fisher.man.crypto.util.ByteConverter;
import fisher.man.jce.provider.asymmetric.ec.ECCConvert;

/**
 * SM3 (GB/T 32905) in software.
 */
public class SoftSM3Digest {
    private static final int[] IV = { 0x7380166f, 0x4914b2b9, 0x172442d7, 0xda8a0600,
            0xa96f30bc, 0x163138aa, 0xe38dee4d, 0xb0fb0e4e };

    private int[] v = new int[8];
    private byte[] block = new byte[64];
    private int blockLen;
    private long byteCount;

    public SoftSM3Digest() {
        reset();
    }

    /**
     * Copies the full state, so the copy can be finished without disturbing the original.
     */
    public SoftSM3Digest(SoftSM3Digest t) {
        System.arraycopy(t.v, 0, v, 0, 8);
        System.arraycopy(t.block, 0, block, 0, 64);
        blockLen = t.blockLen;
        byteCount = t.byteCount;
    }

    public void reset() {
        System.arraycopy(IV, 0, v, 0, 8);
        blockLen = 0;
        byteCount = 0;
    }

    /**
     * Starts the digest afresh from the SM2 Z value of the public key (x, y) and the id:
     * Z = SM3(ENTL || ID || a || b || xG || yG || x || y).
     */
    public void addId(byte[] x, byte[] y, byte[] id) {
        reset();
        // ENTL is the id length in bits as two big-endian bytes, e.g. a 16-byte id gives 0x00
        // 0x80.
        int bits = id.length * 8;
        update((byte) (bits >> 8));
        update((byte) bits);
        update(id, 0, id.length);
        for (byte[] part : new byte[][] { ECCConvert.a, ECCConvert.b, ECCConvert.gx, ECCConvert.gy, x, y }) {
            update(part, 0, part.length);
        }
        byte[] z = new byte[32];
        doFinal(z, 0);
        // doFinal has reset the state, so the digest that follows starts with Z as its first 32
        // bytes.
        update(z, 0, z.length);
    }

    public void update(byte in) {
        block[blockLen++] = in;
        byteCount++;
        if (blockLen == 64) {
            compress(block);
            blockLen = 0;
        }
    }

    public void update(byte[] in, int inOff, int len) {
        for (int i = 0; i < len; i++) {
            update(in[inOff + i]);
        }
    }

    /**
     * Writes the 32-byte digest at out[outOff] and resets the digest.
     */
    public int doFinal(byte[] out, int outOff) {
        // The length is taken before padding, because the padding bytes also pass through update
        // and raise byteCount.
        long bits = byteCount * 8;
        update((byte) 0x80);
        // Pads with zeros until 8 bytes remain in the block; if the 0x80 byte leaves more than 56
        // bytes used, this runs through a compression into a fresh block.
        while (blockLen != 56) {
            update((byte) 0);
        }
        for (int i = 7; i >= 0; i--) {
            update((byte) (bits >>> (8 * i)));
        }
        ByteConverter.intArrayToByteArray(v, out, outOff);
        reset();
        return 32;
    }

    private void compress(byte[] b) {
        int[] w = new int[68];
        for (int j = 0; j < 16; j++) {
            w[j] = ByteConverter.byteArrayToInt(b, 4 * j);
        }
        for (int j = 16; j < 68; j++) {
            // Message expansion builds W16..W67 from the block's 16 words; W'j is formed inline
            // below as w[j] ^ w[j + 4].
            w[j] = p1(w[j - 16] ^ w[j - 9] ^ Integer.rotateLeft(w[j - 3], 15))
                    ^ Integer.rotateLeft(w[j - 13], 7) ^ w[j - 6];
        }
        int a = v[0], bb = v[1], c = v[2], d = v[3], e = v[4], f = v[5], g = v[6], h = v[7];
        for (int j = 0; j < 64; j++) {
            int t = j < 16 ? 0x79cc4519 : 0x7a879d8a;
            int ss1 = Integer.rotateLeft(Integer.rotateLeft(a, 12) + e + Integer.rotateLeft(t, j % 32), 7);
            int ss2 = ss1 ^ Integer.rotateLeft(a, 12);
            // The boolean functions switch at round 16, from XOR to majority and choose, at the
            // same point as the constant t.
            int ff = j < 16 ? a ^ bb ^ c : (a & bb) | (a & c) | (bb & c);
            int gg = j < 16 ? e ^ f ^ g : (e & f) | (~e & g);
            int tt1 = ff + d + ss2 + (w[j] ^ w[j + 4]);
            int tt2 = gg + h + ss1 + w[j];
            d = c;
            c = Integer.rotateLeft(bb, 9);
            bb = a;
            a = tt1;
            h = g;
            g = Integer.rotateLeft(f, 19);
            f = e;
            e = p0(tt2);
        }
        v[0] ^= a; v[1] ^= bb; v[2] ^= c; v[3] ^= d;
        v[4] ^= e; v[5] ^= f; v[6] ^= g; v[7] ^= h;
    }

    private static int p0(int x) {
        return x ^ Integer.rotateLeft(x, 9) ^ Integer.rotateLeft(x, 17);
    }

    private static int p1(int x) {
        return x ^ Integer.rotateLeft(x, 15) ^ Integer.rotateLeft(x, 23);
    }
}
