/*
 * Computes SHA-1 incrementally while the whole hashing state lives in a caller-held byte array
 * instead of a long-lived object. hashInit serializes a fresh state. Each hashUpdate call rebuilds
 * a SHA1Ctx from the array, buffers or compresses the new bytes, and returns a new serialized
 * array. hashFinal pads the data, compresses it and returns the 20-byte digest. Calls must run in
 * that order, each taking the array returned by the previous call; hashUpdate and hashFinal only
 * read the array they are given. sha1Block runs the 80-round compression on 16 big-endian words,
 * using one-element int arrays as mutable registers and the body_* helpers per round range.
 */
package fisher.man.crypto.digests;

import fisher.man.crypto.util.ByteConverter;

import java.security.InvalidParameterException;

public class SHA1DigestWithCtx {

    /**
     * Minimum accepted serialized size: 24 ints (5 chaining values, 2 bit-count halves, 16 buffer
     * words, 1 byte count) take 96 bytes, and a 16-byte algorithm name field follows, giving 112.
     */
    static final int SHA1_CTX_LENGTH = 112;

    static final int SHA1_LBLOCK = 16;
    /**
     * 16 words shifted left by 2 gives 64 bytes per block; SHA_LAST_BLOCK is 64 - 8 = 56, the last
     * byte offset that still leaves room for the 8-byte length in the same block.
     */
    static final int SHA1_CBLOCK = (SHA1_LBLOCK << 2);
    static final int SHA_LAST_BLOCK = (SHA1_CBLOCK - 8);
    static final int SHA_BLOCK = 16;

    /**
     * Standard SHA-1 round constants, one for each group of 20 rounds.
     */
    static final int K_00_19 = 0x5a827999;
    static final int K_20_39 = 0x6ed9eba1;
    static final int K_40_59 = 0x8f1bbcdc;
    static final int K_60_79 = 0xca62c1d6;

    static final String ALGORITHM_NAME = "SHA-1";

    /**
     * Mutable SHA-1 state: h0..h4 are the chaining values, nl/nh are the low and high halves of
     * the total message length in bits, data buffers an unfinished block as big-endian words, and
     * num counts how many bytes of data are filled (0..63).
     */
    static class SHA1Ctx {
        int h0, h1, h2, h3, h4;
        int nl, nh;
        /**
         * Bytes of a partly filled word sit in its high positions and the unused low bytes stay
         * zero, so later bytes can be OR-ed in without clearing first.
         */
        int[] data = new int[SHA_BLOCK];
        int num;

        /**
         * Starts from the standard SHA-1 initial chaining values with an empty buffer and a zero
         * length.
         */
        public SHA1Ctx() {
            this.h0 = 0x67452301;
            this.h1 = 0xefcdab89;
            this.h2 = 0x98badcfe;
            this.h3 = 0x10325476;
            this.h4 = 0xc3d2e1f0;
            this.nl = 0;
            this.nh = 0;
            this.num = 0;

            for (int i = 0; i < SHA_BLOCK; i++) {
                this.data[i] = 0;
            }
        }

        /**
         * Reads the fields back in the same order toByteArray writes them, 4 bytes per int via
         * ByteConverter, then checks the name field. A length below 112 throws a checked Exception
         * and a wrong name throws InvalidParameterException; both are caught by the callers below,
         * which then return null.
         */
        public SHA1Ctx(byte[] ctx) throws Exception {

            if(ctx.length < SHA1_CTX_LENGTH){
                throw new Exception("ctx length error");
            }

            int offset = 0;
            this.h0 = ByteConverter.byteArrayToInt(ctx, offset);
            offset += 4;
            this.h1 = ByteConverter.byteArrayToInt(ctx, offset);
            offset += 4;
            this.h2 = ByteConverter.byteArrayToInt(ctx, offset);
            offset += 4;
            this.h3 = ByteConverter.byteArrayToInt(ctx, offset);
            offset += 4;
            this.h4 = ByteConverter.byteArrayToInt(ctx, offset);
            offset += 4;
            this.nl = ByteConverter.byteArrayToInt(ctx, offset);
            offset += 4;
            this.nh = ByteConverter.byteArrayToInt(ctx, offset);
            offset += 4;

            for (int i = 0; i < SHA_BLOCK; i++) {
                this.data[i] = ByteConverter.byteArrayToInt(ctx, offset);
                offset += 4;
            }

            this.num = ByteConverter.byteArrayToInt(ctx, offset);
            offset += 4;

            // the algorithm name follows the state fields
            String alg = new String(ctx, offset, 16).trim();
            // The 16-byte field holds "SHA-1" followed by zero bytes; trim strips those trailing
            // zero characters before the comparison.
            if(!alg.equals(ALGORITHM_NAME)){
                throw new InvalidParameterException("ctx algorithm not match");
            }
        }
        
        /**
         * Writes h0..h4, nl, nh, the 16 buffer words and num (96 bytes), then the algorithm name
         * at offset 96, into a 256-byte array; bytes after the name stay zero, so the
         * constructor's 16-byte name read still ends in zeros.
         */
        public byte[] toByteArray(){
        	int offset = 0;

            byte[] ctx = new byte[256];

            ByteConverter.intToByteArray(h0, ctx, offset);
            offset += 4;
            ByteConverter.intToByteArray(h1, ctx, offset);
            offset += 4;
            ByteConverter.intToByteArray(h2, ctx, offset);
            offset += 4;
            ByteConverter.intToByteArray(h3, ctx, offset);
            offset += 4;
            ByteConverter.intToByteArray(h4, ctx, offset);
            offset += 4;
            ByteConverter.intToByteArray(nl, ctx, offset);
            offset += 4;
            ByteConverter.intToByteArray(nh, ctx, offset);
            offset += 4;

            for (int i = 0; i < SHA_BLOCK; i++) {
                ByteConverter.intToByteArray(data[i], ctx, offset);
                offset += 4;
            }

            ByteConverter.intToByteArray(num, ctx, offset);
            offset += 4;

            byte[] alg = ALGORITHM_NAME.getBytes();
            
            System.arraycopy(alg,0,ctx,offset,alg.length);
            
            return ctx;
        }
    }

    /**
     * Produces the serialized starting state that the first hashUpdate call must receive.
     */
    public static byte[] hashInit() {
        return (new SHA1Ctx()).toByteArray();
    }
    
    /**
     * Appends inData to the state in ctx and returns a new serialized state. Bytes first top up a
     * partly filled buffer; each complete 64-byte block is compressed at once, and any remainder
     * under 64 bytes is stored in data with num set to its length. Any exception, including a bad
     * ctx or null arguments, is printed and null is returned.
     */
    public static byte[] hashUpdate(byte[] ctx, byte[] inData) {
		int indexData=0;
        try {
            SHA1Ctx sha1Ctx = new SHA1Ctx(ctx);

            int[] words = sha1Ctx.data;
            int len = inData.length;
            // Empty input leaves the state unchanged, but it is still re-serialized into a new
            // array.
            if (len == 0)
                return sha1Ctx.toByteArray();

            int lval;

            // Adds len * 8 bits to the 64-bit count split across nl and nh. A carry is detected by
            // an unsigned comparison: for example nl = 0xFFFFFFF8 and len = 1 wrap lval to 0,
            // which is below nl unsigned, so nh gains 1.
            lval = sha1Ctx.nl;
            lval = lval + (len << 3);
            if ((lval & 0xffffffffL) < (sha1Ctx.nl & 0xffffffffL))
                sha1Ctx.nh++;
            // len << 3 drops len's top 3 bits; len >>> 29 adds them to the high half.
            sha1Ctx.nh += (len >>> 29);
            sha1Ctx.nl = lval;
            // A non-empty buffer must be filled before any full block can be taken from inData; sw
            // is the word index and sc the byte offset within that word where the next byte goes.
            if (sha1Ctx.num != 0) {
                int sw = sha1Ctx.num >>> 2;
                int sc = sha1Ctx.num & 0x3;

                // The new bytes do not complete the block, so they are only stored and the method
                // returns without compressing.
                if ((sha1Ctx.num + len) < SHA1_CBLOCK) {
                    sha1Ctx.num += len;
                    // The new bytes reach at least the end of the current word. For example, with
                    // num = 6 and len = 9, sc = 2 fills 2 bytes of word 1, words 2 and 3 take 4
                    // bytes each, and the final byte starts word 4 (ew = 3 after the increment of
                    // sw is 4, ec = 3, so one byte remains).
                    if ((sc + len) >= 4) {
                        int ew = (sha1Ctx.num >>> 2);
                        int ec = (sha1Ctx.num & 0x3);

                        // Case 0 replaces the old value; higher cases keep the bytes already in
                        // the high positions and OR the new ones below them, falling through until
                        // the word is full.
                        lval = words[sw];
                        switch (sc) {
                            case 0:
                                lval = ((inData[indexData++] & 0xff) << 24);
                            case 1:
                                lval |= ((inData[indexData++] & 0xff) << 16);
                            case 2:
                                lval |= ((inData[indexData++] & 0xff) << 8);
                            case 3:
                                lval |= (inData[indexData++] & 0xff);
                                break;
                            default:
                                break;
                        }
                        words[sw++] = lval;
                        for (; sw < ew; sw++) {
                            lval = ((inData[indexData++] & 0xff) << 24);
                            lval |= ((inData[indexData++] & 0xff) << 16);
                            lval |= ((inData[indexData++] & 0xff) << 8);
                            lval |= (inData[indexData++] & 0xff);
                            words[sw] = lval;
                        }
                        // indexData jumps past the ec trailing bytes and reads them backwards, so
                        // the last byte lands lowest. For example, ec = 2 gives b0 << 24 | b1 <<
                        // 16.
                        if (ec != 0) {
                            lval = 0;
                            indexData += ec;
                            switch (ec) {
                                case 3:
                                    lval = ((inData[--indexData] & 0xff) << 8);
                                case 2:
                                    lval |= ((inData[--indexData] & 0xff) << 16);
                                case 1:
                                    lval |= ((inData[--indexData] & 0xff) << 24);
                                    break;
                                default:
                                    break;
                            }

                            words[sw] = lval;
                        }
                    } else {
                        // The bytes stay inside the current word (sc + len < 4). len counts down
                        // so the fall-through stops early: sc = 1, len = 2 ORs a byte at << 16 and
                        // one at << 8. sc = 3 cannot occur here, because len would have to be 0,
                        // which returned earlier.
                        lval = words[sw];
                        switch (sc) {
                            case 0:
                                lval = ((inData[indexData++] & 0xff) << 24);
                                if (--len == 0) {
                                    break;
                                }
                            case 1:
                                lval |= ((inData[indexData++] & 0xff) << 16);
                                if (--len == 0) {
                                    break;
                                }
                            case 2:
                                lval |= ((inData[indexData++] & 0xff) << 8);
                                break;
                            default:
                                break;
                        }
                        words[sw] = lval;
                    }

                    return sha1Ctx.toByteArray();
                } else {
                    // The input completes the buffered block: finish the current word, copy whole
                    // words up to word 15, then compress.
                    lval = words[sw];
                    switch (sc) {
                        case 0:
                            lval = ((inData[indexData++] & 0xff) << 24);
                        case 1:
                            lval |= ((inData[indexData++] & 0xff) << 16);
                        case 2:
                            lval |= ((inData[indexData++] & 0xff) << 8);
                        case 3:
                            lval |= (inData[indexData++] & 0xff);
                            break;
                        default:
                            break;
                    }
                    words[sw++] = lval;
                    for (; sw < SHA1_LBLOCK; sw++) {
                        lval = ((inData[indexData++] & 0xff) << 24);
                        lval |= ((inData[indexData++] & 0xff) << 16);
                        lval |= ((inData[indexData++] & 0xff) << 8);
                        lval |= (inData[indexData++] & 0xff);
                        words[sw] = lval;
                    }
                    // num still holds the old byte count here, so 64 - num is exactly how many
                    // input bytes were used to fill the block.
                    len -= (SHA1_CBLOCK - sha1Ctx.num);
                    sha1Block(sha1Ctx, words, SHA1_CBLOCK);
                    sha1Ctx.num = 0;
                }
            }
            words = sha1Ctx.data;

            // Each pass packs 64 input bytes into the 16 words (4 iterations of 4 words) and
            // compresses them; the loop ends with fewer than 64 bytes left.
            while (len >= SHA1_CBLOCK) {
                int currentIndex = 0;
                int sw = (SHA1_LBLOCK >> 2);
                for (; sw != 0; sw--) {
                    lval = ((inData[indexData++] & 0xff) << 24);
                    lval |= ((inData[indexData++] & 0xff) << 16);
                    lval |= ((inData[indexData++] & 0xff) << 8);
                    lval |= (inData[indexData++] & 0xff);
                    words[currentIndex++] = lval;

                    lval = ((inData[indexData++] & 0xff) << 24);
                    lval |= ((inData[indexData++] & 0xff) << 16);
                    lval |= ((inData[indexData++] & 0xff) << 8);
                    lval |= (inData[indexData++] & 0xff);
                    words[currentIndex++] = lval;

                    lval = ((inData[indexData++] & 0xff) << 24);
                    lval |= ((inData[indexData++] & 0xff) << 16);
                    lval |= ((inData[indexData++] & 0xff) << 8);
                    lval |= (inData[indexData++] & 0xff);
                    words[currentIndex++] = lval;

                    lval = ((inData[indexData++] & 0xff) << 24);
                    lval |= ((inData[indexData++] & 0xff) << 16);
                    lval |= ((inData[indexData++] & 0xff) << 8);
                    lval |= (inData[indexData++] & 0xff);
                    words[currentIndex++] = lval;
                }
                sha1Block(sha1Ctx, words, SHA1_CBLOCK);
                len -= SHA1_CBLOCK;
            }
            // The leftover len (0..63) becomes the new buffer: ew whole words and ec (0..3)
            // trailing bytes.
            int ec = len;
            sha1Ctx.num = ec;
            int ew = (ec >>> 2);

            ec &= 0x03;

            int sw = 0;
            for (; sw < ew; sw++) {
                lval = ((inData[indexData++] & 0xff) << 24);
                lval |= ((inData[indexData++] & 0xff) << 16);
                lval |= ((inData[indexData++] & 0xff) << 8);
                lval |= (inData[indexData++] & 0xff);

                words[sw] = lval;
            }

            // Same backward read as above; with ec = 0 the word after the last full one is set to
            // zero, which keeps the zero-low-bytes rule for the next call.
            lval = 0;
            indexData += ec;
            switch (ec) {
                case 3:
                    lval = ((inData[--indexData] & 0xff) << 8);
                case 2:
                    lval |= ((inData[--indexData] & 0xff) << 16);
                case 1:
                    lval |= ((inData[--indexData] & 0xff) << 24);
                    break;
                default:
                    break;
            }

            words[sw] = lval;

            return sha1Ctx.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * Compresses one 64-byte block from words into the chaining values. length is in bytes; every
     * caller here passes SHA1_CBLOCK, so the loop body runs once. schedule holds the 16 most
     * recent expanded message words.
     */
    static void sha1Block(SHA1Ctx sha1Ctx, int[] words, int length) {
        int[] stateA = new int[1];
        int[] stateB = new int[1];
        int[] stateC = new int[1];
        int[] stateD = new int[1];
        int[] stateE = new int[1];
        int[] stateT = new int[1];
        int[] schedule = new int[16];
        stateA[0] = sha1Ctx.h0;
        stateB[0] = sha1Ctx.h1;
        stateC[0] = sha1Ctx.h2;
        stateD[0] = sha1Ctx.h3;
        stateE[0] = sha1Ctx.h4;

        ArrayPointerInt pW = new ArrayPointerInt(words,0);
        ArrayPointerInt pX = new ArrayPointerInt(schedule,0);

        // The six register arrays swap roles each round: a round reads a..e from the first five
        // and writes the new a into the sixth, and the list shifts by one. After 80 rounds, a
        // shift of 80 mod 6 = 2, the final a..e sit in stateE, stateT, stateA, stateB and stateC.
        for (;;) {

            body_00_15(0, stateA, stateB, stateC, stateD, stateE , stateT, pW, schedule);
            body_00_15(1,stateT, stateA, stateB, stateC, stateD,  stateE,pW, schedule);
            body_00_15(2,stateE, stateT, stateA, stateB, stateC,  stateD,pW, schedule);
            body_00_15(3,stateD, stateE, stateT, stateA, stateB,  stateC,pW, schedule);
            body_00_15(4,stateC, stateD, stateE, stateT, stateA,  stateB,pW, schedule);
            body_00_15(5,stateB, stateC, stateD, stateE, stateT,  stateA,pW, schedule);
            body_00_15(6,stateA, stateB, stateC, stateD, stateE,  stateT,pW, schedule);
            body_00_15(7,stateT, stateA, stateB, stateC, stateD,  stateE,pW, schedule);
            body_00_15(8,stateE, stateT, stateA, stateB, stateC,  stateD,pW, schedule);
            body_00_15(9,stateD, stateE, stateT, stateA, stateB,  stateC,pW, schedule);
            body_00_15(10,stateC, stateD, stateE, stateT, stateA, stateB, pW, schedule);
            body_00_15(11,stateB, stateC, stateD, stateE,stateT,  stateA,pW, schedule);
            body_00_15(12,stateA, stateB, stateC, stateD,stateE,  stateT,pW, schedule);
            body_00_15(13,stateT, stateA, stateB, stateC,stateD,  stateE,pW,schedule );
            body_00_15(14,stateE, stateT, stateA, stateB,stateC,  stateD,pW,schedule );
            body_00_15(15,stateD, stateE, stateT, stateA,stateB,  stateC,pW,schedule );

            // From round 16 each word is expanded from four earlier ones. A source index that has
            // already been rewritten in schedule is read through pX, and one not yet rewritten is
            // still read from words through pW. In round 19, for example, source (19 + 13) & 0xf =
            // 0 was rewritten in round 16, so its last pointer is pX.
            body_16_19(16,stateC, stateD, stateE, stateT,stateA,  stateB,pW, pW, pW, pW, schedule);
            body_16_19(17,stateB, stateC, stateD, stateE,stateT,  stateA,pW, pW, pW, pW, schedule);
            body_16_19(18,stateA, stateB, stateC, stateD,stateE,  stateT,pW, pW, pW, pW, schedule);
            body_16_19(19,stateT, stateA, stateB, stateC,stateD,  stateE,pW, pW, pW, pX, schedule);
            // Rounds 20..31 still mix sources; by round 32 all 16 schedule slots have been
            // rewritten, so only pX is needed after that.
            body_20_31(20,stateE, stateT, stateA, stateB,stateC,  stateD,pW, pW, pW, pX, schedule);
            body_20_31(21,stateD, stateE, stateT, stateA,stateB,  stateC,pW, pW, pW,pX,schedule);
            body_20_31(22,stateC, stateD, stateE, stateT,stateA,  stateB,pW, pW, pW, pX, schedule);
            body_20_31(23,stateB, stateC, stateD, stateE,stateT,  stateA,pW, pW, pW, pX, schedule);
            body_20_31(24,stateA, stateB, stateC, stateD,stateE,  stateT,pW, pW, pX, pX, schedule);
            body_20_31(25,stateT, stateA, stateB, stateC,stateD,  stateE,pW, pW, pX, pX, schedule);
            body_20_31(26,stateE, stateT, stateA, stateB,stateC,  stateD,pW, pW, pX, pX, schedule);
            body_20_31(27,stateD, stateE, stateT, stateA,stateB,  stateC,pW, pW, pX,pX,schedule);
            body_20_31(28,stateC, stateD, stateE, stateT,stateA,  stateB,pW, pW, pX,pX,schedule );
            body_20_31(29,stateB, stateC, stateD, stateE,stateT,  stateA,pW, pW, pX,pX,schedule );
            body_20_31(30,stateA, stateB, stateC, stateD,stateE,  stateT,pW,pX,pX,pX,schedule );
            body_20_31(31,stateT, stateA, stateB, stateC,stateD,  stateE,pW,pX,pX,pX,schedule );

            body_32_39(32,stateE, stateT, stateA, stateB,stateC,stateD,pX,schedule );
            body_32_39(33,stateD, stateE, stateT, stateA,stateB,stateC,pX,schedule );
            body_32_39(34,stateC, stateD, stateE, stateT,stateA,stateB,pX,schedule );
            body_32_39(35,stateB, stateC, stateD, stateE,stateT,stateA,pX,schedule );
            body_32_39(36,stateA, stateB, stateC, stateD,stateE,stateT,pX,schedule );
            body_32_39(37,stateT, stateA, stateB, stateC,stateD,stateE,pX,schedule );
            body_32_39(38,stateE, stateT, stateA, stateB,stateC,stateD,pX,schedule );
            body_32_39(39,stateD, stateE, stateT, stateA,stateB,stateC,pX,schedule );

            // Rounds 40..59 use the majority function; body_60_79 goes back to the parity function
            // with the last constant.
            body_40_59(40,stateC, stateD, stateE, stateT,stateA,stateB,pX,schedule );
            body_40_59(41,stateB, stateC, stateD, stateE,stateT,stateA,pX,schedule );
            body_40_59(42,stateA, stateB, stateC, stateD,stateE,stateT,pX,schedule );
            body_40_59(43,stateT, stateA, stateB, stateC,stateD,stateE,pX,schedule );
            body_40_59(44,stateE, stateT, stateA, stateB,stateC,stateD,pX,schedule );
            body_40_59(45,stateD, stateE, stateT, stateA,stateB,stateC,pX,schedule );
            body_40_59(46,stateC, stateD, stateE, stateT,stateA,stateB,pX,schedule );
            body_40_59(47,stateB, stateC, stateD, stateE,stateT,stateA,pX,schedule );
            body_40_59(48,stateA, stateB, stateC, stateD,stateE,stateT,pX,schedule );
            body_40_59(49,stateT, stateA, stateB, stateC,stateD,stateE,pX,schedule );
            body_40_59(50,stateE, stateT, stateA, stateB,stateC,stateD,pX,schedule );
            body_40_59(51,stateD, stateE, stateT, stateA,stateB,stateC,pX,schedule );
            body_40_59(52,stateC, stateD, stateE, stateT,stateA,stateB,pX,schedule );
            body_40_59(53,stateB, stateC, stateD, stateE,stateT,stateA,pX,schedule );
            body_40_59(54,stateA, stateB, stateC, stateD,stateE,stateT,pX,schedule );
            body_40_59(55,stateT, stateA, stateB, stateC,stateD,stateE,pX,schedule );
            body_40_59(56,stateE, stateT, stateA, stateB,stateC,stateD,pX,schedule );
            body_40_59(57,stateD, stateE, stateT, stateA,stateB,stateC,pX,schedule );
            body_40_59(58,stateC, stateD, stateE, stateT,stateA,stateB,pX,schedule );
            body_40_59(59,stateB, stateC, stateD, stateE,stateT,stateA,pX,schedule );

            body_60_79(60,stateA, stateB, stateC, stateD,stateE,stateT,pX,schedule );
            body_60_79(61,stateT, stateA, stateB, stateC,stateD,stateE,pX,schedule );
            body_60_79(62,stateE, stateT, stateA, stateB,stateC,stateD,pX,schedule );
            body_60_79(63,stateD, stateE, stateT, stateA,stateB,stateC,pX,schedule );
            body_60_79(64,stateC, stateD, stateE, stateT,stateA,stateB,pX,schedule );
            body_60_79(65,stateB, stateC, stateD, stateE,stateT,stateA,pX,schedule );
            body_60_79(66,stateA, stateB, stateC, stateD,stateE,stateT,pX,schedule );
            body_60_79(67,stateT, stateA, stateB, stateC,stateD,stateE,pX,schedule );
            body_60_79(68,stateE, stateT, stateA, stateB,stateC,stateD,pX,schedule );
            body_60_79(69,stateD, stateE, stateT, stateA,stateB,stateC,pX,schedule );
            body_60_79(70,stateC, stateD, stateE, stateT,stateA,stateB,pX,schedule );
            body_60_79(71,stateB, stateC, stateD, stateE,stateT,stateA,pX,schedule );
            body_60_79(72,stateA, stateB, stateC, stateD,stateE,stateT,pX,schedule );
            body_60_79(73,stateT, stateA, stateB, stateC,stateD,stateE,pX,schedule );
            body_60_79(74,stateE, stateT, stateA, stateB,stateC,stateD,pX,schedule );
            body_60_79(75,stateD, stateE, stateT, stateA,stateB,stateC,pX,schedule );
            body_60_79(76,stateC, stateD, stateE, stateT,stateA,stateB,pX,schedule );
            body_60_79(77,stateB, stateC, stateD, stateE,stateT,stateA,pX,schedule );
            body_60_79(78,stateA, stateB, stateC, stateD,stateE,stateT,pX,schedule );
            body_60_79(79,stateT, stateA, stateB, stateC,stateD,stateE,pX,schedule );

            // Feeds the round result back into the chaining values, using the register order
            // traced at the loop start.
            sha1Ctx.h0 += stateE[0];
            sha1Ctx.h1 += stateT[0];
            sha1Ctx.h2 += stateA[0];
            sha1Ctx.h3 += stateB[0];
            sha1Ctx.h4 += stateC[0];

            // Any further 64-byte block would be read 16 words further along through pW.
            length -= SHA1_CBLOCK;
            if (length <= 0) {
                return;
            }
            stateA[0] = sha1Ctx.h0;
            stateB[0] = sha1Ctx.h1;
            stateC[0] = sha1Ctx.h2;
            stateD[0] = sha1Ctx.h3;
            stateE[0] = sha1Ctx.h4;

            pW.moveCurrentIndex(16);
        }
    }

    /**
     * Rounds 0..15 use message word index directly and the choice function ((c ^ d) & b) ^ d,
     * which picks c where b has a 1 bit and d elsewhere. The new value goes into stateF, and b is
     * rotated left by 30 in place, as each later round also does.
     */
    static void body_00_15(
            int index,
            int[] stateA,
            int[] stateB,
            int[] stateC,
            int[] stateD,
            int[] stateE,
            int[] stateF,
            ArrayPointerInt ptrA,
            int[] schedule){
        stateF[0] = (ptrA.getValue(index)) +
                stateE[0] +
                K_00_19 +
                rotate(stateA[0], 5) +
                (((stateC[0] ^ stateD[0]) & stateB[0]) ^ stateD[0]);
        stateB[0] = rotate(stateB[0], 30);
    }

    /**
     * Same choice function and constant as rounds 0..15, but the message word first comes from
     * xupdate, which leaves it in stateF.
     */
    static void body_16_19(
            int index,
            int[] stateA,
            int[] stateB,
            int[] stateC,
            int[] stateD,
            int[] stateE,
            int[] stateF,
            ArrayPointerInt ptrA,
            ArrayPointerInt ptrB,
            ArrayPointerInt ptrC,
            ArrayPointerInt ptrD,
            int[] schedule
    ){
        xupdate(stateF, index, ptrA, ptrB, ptrC, ptrD, schedule);
        stateF[0] = stateF[0] + stateE[0] +
                K_00_19 + rotate(stateA[0], 5) +
                (((stateC[0] ^ stateD[0]) & stateB[0]) ^ stateD[0]);
        stateB[0] = rotate(stateB[0], 30);
    }

    /**
     * Parity function b ^ c ^ d with the second round constant; the four pointers let each source
     * word come from words or schedule.
     */
    static void body_20_31(
            int index,
            int[] stateA,
            int[] stateB,
            int[] stateC,
            int[] stateD,
            int[] stateE,
            int[] stateF,
            ArrayPointerInt ptrA,
            ArrayPointerInt ptrB,
            ArrayPointerInt ptrC,
            ArrayPointerInt ptrD,
            int[] schedule
    ){
        xupdate(stateF, index, ptrA, ptrB, ptrC, ptrD, schedule);
        stateF[0] = stateF[0] + stateE[0] +
                K_20_39 + rotate(stateA[0], 5) +
                (stateB[0] ^ stateC[0] ^ stateD[0]);
        stateB[0] = rotate(stateB[0], 30);
    }

    /**
     * Same as body_20_31, with every source read from schedule through one pointer.
     */
    static void body_32_39(
            int index,
            int[] stateA,
            int[] stateB,
            int[] stateC,
            int[] stateD,
            int[] stateE,
            int[] stateF,
            ArrayPointerInt ptrA,
            int[] schedule
    ){
        xupdate(stateF, index, ptrA, ptrA, ptrA, ptrA, schedule);
        stateF[0] = stateF[0] + stateE[0] +
                K_20_39 + rotate(stateA[0], 5) +
                (stateB[0] ^ stateC[0] ^ stateD[0]);
        stateB[0] = rotate(stateB[0], 30);
    }

    /**
     * (b & c) | ((b | c) & d) is 1 wherever at least two of b, c and d are 1.
     */
    static void body_40_59(
            int index,
            int[] stateA,
            int[] stateB,
            int[] stateC,
            int[] stateD,
            int[] stateE,
            int[] stateF,
            ArrayPointerInt ptrA,
            int[] schedule
    ){
        xupdate(stateF, index, ptrA, ptrA, ptrA, ptrA, schedule);
        stateF[0] = stateF[0] + stateE[0] +
                K_40_59 + rotate(stateA[0], 5) +
                ((stateB[0] & stateC[0]) | ((stateB[0] | stateC[0]) & stateD[0]));
        stateB[0] = rotate(stateB[0], 30);
    }

    /**
     * The message word is read back from schedule[index & 0xf], where xupdate has just stored the
     * same value it left in stateF.
     */
    static void body_60_79(
            int index,
            int[] stateA,
            int[] stateB,
            int[] stateC,
            int[] stateD,
            int[] stateE,
            int[] stateF,
            ArrayPointerInt ptrA,
            int[] schedule
    ){
        xupdate(stateF, index, ptrA, ptrA, ptrA, ptrA, schedule);
        stateF[0] = schedule[index & 0xf] + stateE[0] +
                K_60_79 + rotate(stateA[0], 5) +
                (stateB[0] ^ stateC[0] ^ stateD[0]);
        stateB[0] = rotate(stateB[0], 30);
    }

    /**
     * Expands the message word for round index as the left rotation by 1 of the XOR of the words
     * 16, 14, 8 and 3 rounds earlier. Offsets 0, 2, 8 and 13 mod 16 reach those words in the
     * 16-slot window, and the result overwrites the oldest slot.
     */
    static void xupdate(
            int[] target,
            int index,
            ArrayPointerInt ptrA,
            ArrayPointerInt ptrB,
            ArrayPointerInt ptrC,
            ArrayPointerInt ptrD,
            int[] schedule
    ){
        target[0] =
                ((ptrA.getValue(index & 0xf)) ^
                 (ptrB.getValue((index + 2) & 0xf)) ^
                 (ptrC.getValue((index + 8) & 0xf)) ^
                 (ptrD.getValue((index + 13) & 0xf)));
        target[0] = rotate(target[0], 1);
        schedule[index & 0xf] = target[0];
    }

    /**
     * 32-bit left rotation; callers use n of 1, 5 and 30.
     */
    static int rotate(int val, int n){
        return (val << n) | (val >>> (32 - n));
    }

    /**
     * Pads the buffered data, appends the 64-bit bit count and compresses, returning the digest as
     * 20 big-endian bytes from h0..h4, or null on any exception. The passed ctx is only read, so
     * it still holds the pre-final state afterwards.
     */
    public static byte[] hashFinal(byte[] ctx){
        // padding marker followed by zero bytes
        char[] end = new char[]{0x80, 0, 0, 0};
        int i=0;
        int tmp=0;
        int j=0;
        try {
            SHA1Ctx sha1Ctx = new SHA1Ctx(ctx);
            int[] words = sha1Ctx.data;
            // num is the byte offset where the 0x80 marker goes.
            j = sha1Ctx.num;
            
            i = j >>> 2;
            int lval = words[i];
            
            tmp = 0;
            // Writes the marker at byte num and zeros the rest of that word, keeping any buffered
            // bytes above it. For example, num = 5 keeps the top byte of word 1 and sets the next
            // byte to 0x80; num = 8 makes word 2 exactly 0x80000000.
            switch (j & 0x3) {
                case 0:
                    lval = ((end[tmp++] & 0xff) << 24);
                case 1:
                    lval |= ((end[tmp++] & 0xff) << 16);
                case 2:
                    lval |= ((end[tmp++] & 0xff) << 8);
                case 3:
                    lval |= (end[tmp++] & 0xff);
                    break;
                default:
                    break;
            }
            words[i] = lval;
            i++;

            // With num at 56 or more, the marker leaves no room for the 8-byte length, so this
            // block is zero-filled and compressed, and the length goes into an extra all-zero
            // block. num = 56, for example, fills word 15 with zeros and compresses before
            // starting again at word 0.
            if (sha1Ctx.num >= SHA_LAST_BLOCK) {
                for (; i < SHA1_LBLOCK; i++) {
                    words[i] = 0;
                }
                sha1Block(sha1Ctx, words, SHA1_CBLOCK);
                i = 0;
            }
            // Words up to 13 become zero; words 14 and 15 take the high and low halves of the bit
            // count, as SHA-1 padding requires.
            for (; i < SHA1_LBLOCK - 2; i++) {
                words[i] = 0;
            }
            words[i++] = sha1Ctx.nh;
            words[i++] = sha1Ctx.nl;
            sha1Block(sha1Ctx, words, SHA1_CBLOCK);

            int currentIndex=0;
            // Each chaining value is written most significant byte first: 5 ints give 20 bytes.
            byte[] sha1 = new byte[20];
            lval = sha1Ctx.h0;
            sha1[currentIndex++] = (byte) ((lval >>> 24) & 0xff);
            sha1[currentIndex++] = (byte) ((lval >>> 16) & 0xff);
            sha1[currentIndex++] = (byte) ((lval >>> 8) & 0xff);
            sha1[currentIndex++] = (byte) (lval & 0xff);

            lval = sha1Ctx.h1;
            sha1[currentIndex++] = (byte) ((lval >>> 24) & 0xff);
            sha1[currentIndex++] = (byte) ((lval >>> 16) & 0xff);
            sha1[currentIndex++] = (byte) ((lval >>> 8) & 0xff);
            sha1[currentIndex++] = (byte) (lval & 0xff);

            lval = sha1Ctx.h2;
            sha1[currentIndex++] = (byte) ((lval >>> 24) & 0xff);
            sha1[currentIndex++] = (byte) ((lval >>> 16) & 0xff);
            sha1[currentIndex++] = (byte) ((lval >>> 8) & 0xff);
            sha1[currentIndex++] = (byte) (lval & 0xff);

            lval = sha1Ctx.h3;
            sha1[currentIndex++] = (byte) ((lval >>> 24) & 0xff);
            sha1[currentIndex++] = (byte) ((lval >>> 16) & 0xff);
            sha1[currentIndex++] = (byte) ((lval >>> 8) & 0xff);
            sha1[currentIndex++] = (byte) (lval & 0xff);

            lval = sha1Ctx.h4;
            sha1[currentIndex++] = (byte)((lval >>> 24) & 0xff);
            sha1[currentIndex++] = (byte)((lval >>> 16) & 0xff);
            sha1[currentIndex++] = (byte)((lval >>> 8) & 0xff);
            sha1[currentIndex++] = (byte)(lval & 0xff);
            
            sha1Ctx.num = 0;

            return sha1;

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

    }
}
