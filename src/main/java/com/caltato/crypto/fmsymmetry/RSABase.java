/*
 * Performs RSA encryption and decryption through the fm_jni_api native calls and does the PKCS#1
 * block padding in Java. coreInit records the key parts and, for a caller-supplied key
 * (KEY_GIVEN), writes them into the fixed-layout prikeydata or pubkeydata buffer. coreCrypt then
 * pads or unpads around the native call and passes keynum and that buffer along. coreInit must run
 * before coreCrypt, since coreCrypt reads the decrypt flag, len, padding and the buffer that
 * coreInit fills. A native error code, or bad padding on decryption, yields a result length of 0
 * rather than an exception.
 */
package com.caltato.crypto.fmsymmetry;

import com.caltato.crypto.util.Util;
import com.fmjnicard.fm_jni_api;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;

public abstract class RSABase extends RSABlockCipher
{
    private boolean decrypt = false;

    int u32mode = 0;

    int padding = 0;

    /**
     * Modulus length in bytes; 128 means a 1024-bit key, and it also sets the size of every padded
     * block and scratch buffer.
     */
    private int len = 128;

    /**
     * Key selector passed to every native call; only the value KEY_GIVEN makes coreInit fill the
     * key buffers.
     */
    private int keynum = -1;

    private BigInteger n;

    private BigInteger e;

    private BigInteger d;

    private BigInteger p;

    private BigInteger q;

    private BigInteger p1;

    private BigInteger q1;

    private BigInteger u;

    private byte[] bn;

    private byte[] be;

    private byte[] bd;

    private byte[] bp;

    private byte[] bq;

    private byte[] bp1;

    private byte[] bq1;

    private byte[] bu;

    /**
     * Private key image: a 4-byte bit count at 0, then 256-byte slots for n, e and d at offsets 4,
     * 260 and 516, then 128-byte slots for p, q, p1, q1 and u from 772 to 1284, ending at 1412;
     * the slots therefore fit a modulus of at most 256 bytes.
     */
    byte[] prikeydata = new byte[1412];

    /**
     * Public key image using the first three slots of the private layout: bit count at 0, n at 4
     * and e at 260, 516 bytes in total.
     */
    byte[] pubkeydata = new byte[516];

    public RSABase(int mode, int pad)
    {
        super(mode, pad);
    }

    @Override
    protected void coreInit(Key key, boolean decrypt, int mode, int padding, int len, int keynum, BigInteger n, BigInteger e, BigInteger d, BigInteger p, BigInteger q, BigInteger p1, BigInteger q1, BigInteger u) throws InvalidKeyException
    {
        this.decrypt = decrypt;
        this.len = len;
        this.u32mode = mode;
        this.padding = padding;
        this.keynum = keynum;
        this.n = n;
        this.e = e;
        this.d = d;
        this.p = p;
        this.q = q;
        this.p1 = p1;
        this.q1 = q1;
        this.u = u;

        int i = 0;
        // Bit length written at the start of the key image; for example, len 128 gives 1024.
        int bits = len * 8;
        byte[] keysize = null;

        if (keynum == KEY_GIVEN)
        {
            if (decrypt == true)
            {
                bn = Util.toFixedLenByteArray(n, len);
                be = Util.toFixedLenByteArray(e, 4);
                bd = Util.toFixedLenByteArray(d, len);
                // The CRT parts are converted at half the modulus length, matching the 128-byte
                // slots they are copied into.
                bp = Util.toFixedLenByteArray(p, len / 2);
                bp1 = Util.toFixedLenByteArray(p1, len / 2);
                bq = Util.toFixedLenByteArray(q, len / 2);
                bq1 = Util.toFixedLenByteArray(q1, len / 2);
                bu = Util.toFixedLenByteArray(u, len / 2);

                keysize = Util.intToByteArray(bits);

                System.arraycopy(keysize, 0, prikeydata, 0, 4);
                // The modulus is left-aligned in its slot at offset 4; with len below 256 the rest
                // of the slot stays zero.
                System.arraycopy(bn, 0, prikeydata, 4, len);
                // Finds the first non-zero byte of the 4-byte exponent, so the exponent is stored
                // without leading zeros and left-aligned in its slot: e = 65537 is 00 01 00 01, i
                // stops at 1, and bytes 01 00 01 land at 260..262. An all-zero exponent leaves i
                // at 4 and copies nothing.
                for (i = 0; i < 4; i++)
                {
                    if (be[i] == 0)
                        continue;
                    else
                        break;
                }
                System.arraycopy(be, i, prikeydata, 260, 4 - i);

                System.arraycopy(bd, 0, prikeydata, 516, len);
                System.arraycopy(bp, 0, prikeydata, 772, len / 2);
                System.arraycopy(bq, 0, prikeydata, 900, len / 2);
                System.arraycopy(bp1, 0, prikeydata, 1028, len / 2);
                System.arraycopy(bq1, 0, prikeydata, 1156, len / 2);
                System.arraycopy(bu, 0, prikeydata, 1284, len / 2);

            }
            else
            {
                bn = Util.toFixedLenByteArray(n, len);
                be = Util.toFixedLenByteArray(e, 4);
                // Same leading-zero strip as in the private path.
                for (i = 0; i < 4; i++)
                {
                    if (be[i] == 0)
                        continue;
                    else
                        break;
                }

                keysize = Util.intToByteArray(bits);

                System.arraycopy(keysize, 0, pubkeydata, 0, 4);
                System.arraycopy(bn, 0, pubkeydata, 4, len);

                System.arraycopy(be, i, pubkeydata, 260, 4 - i);
            }
        }

    }

    @Override
    protected int coreCrypt(byte[] in, int inOffset, int inputLen, byte[] out, int outOffset)
    {
        int rv = 0;
        int relen = 0;
        int length = 0;
        byte[] pkcs = null;

        if (decrypt == true)
        {
            byte[] tmpdata = new byte[len];
            int[] tmpdatalen = new int[1];
            int unpadDataLen = 0;
            byte[] unpadData = new byte[len];

            // The ciphertext goes into a modulus-length buffer that is zero-filled after inputLen
            // bytes, and the native call is told only inputLen.
            pkcs = new byte[len];
            System.arraycopy(in, 0, pkcs, 0, inputLen);
            length = inputLen;

            rv = fm_jni_api.FM_CPC_JNI_RSADecrypt(keynum, pkcs, length, tmpdata, tmpdatalen, prikeydata);
            // A native error code becomes a result length of 0, not an exception.
            if (rv != 0)
            {
                return 0;
            }
            else if (padding == AlgDefine.NoPadding)
            {
                System.arraycopy(tmpdata, 0, out, 0, tmpdatalen[0]);
                relen = tmpdatalen[0];
            }
            else
            {
                try
                {
                    // Offset 1 skips the leading 00 of the decrypted block, so unpad reads the
                    // block type first; a BadPaddingException is swallowed and leaves the result
                    // length at 0.
                    unpadDataLen = unpad(tmpdata, tmpdatalen[0], 1, unpadData, 0);
                    System.arraycopy(unpadData, 0, out, 0, unpadDataLen);
                    relen = unpadDataLen;
                }
                catch (BadPaddingException e)
                {
                }
            }
        }
        else
        {
            if (padding != AlgDefine.NoPadding)
            {
                // padding
                try
                {
                    // Encryption uses block type 2, a random non-zero filler, and yields a
                    // len-byte block.
                    pkcs = pad(in, inputLen, 0, 2);
                }
                catch (BadPaddingException e)
                {
                }
            }
            else
            {
                pkcs = new byte[len];
                System.arraycopy(in, 0, pkcs, 0, inputLen);
            }

            // Both branches build a len-byte block, so the native call receives exactly len bytes.
            length = pkcs.length;

            byte[] tmpdata = new byte[len];
            int[] tmpdatalen = new int[1];

            rv = fm_jni_api.FM_CPC_JNI_RSAEncrypt(keynum, pkcs, length, tmpdata, tmpdatalen, pubkeydata);
            if (rv != 0)
            {
                return 0;
            }
            else
            {

                // The native routine reports the ciphertext length in tmpdatalen, and that is the
                // length returned to the caller.
                System.arraycopy(tmpdata, 0, out, 0, tmpdatalen[0]);
                relen = tmpdatalen[0];
            }
        }
        return relen;
    }

    /**
     * Nothing is buffered between calls, so there is nothing to flush.
     */
    @Override
    protected void coreFinal()
    {
    }

    /**
     * Builds a len-byte PKCS#1 block 00|bt|PS|00|data; the 11-byte limit keeps PS at least 8 bytes
     * long. For len 128 and 100 input bytes, padLen is 25, PS fills indices 2..26, index 27 is the
     * 00 separator and the data occupies 28..127.
     */
    private byte[] pad(byte[] input, int inputLen, int offset, int bt) throws BadPaddingException
    {
        int i;

        int k = this.len;
        if (inputLen > (k - 11))
        {
            throw new BadPaddingException("Data too long for this modulus!");
        }
        byte[] ed = new byte[k];
        int padLen = (k - 3 - inputLen);
        ed[2 + padLen] = 0;
        ed[0] = 0;

        switch (bt)
        {
            case 0:
                // pad with 0
                for (i = 1; i < 2 + padLen; i++)
                {
                    ed[i] = 0;
                }
                break;
            case 1:
                // pad with 0xFF, make PKCS#1 c'=00|01|FF....FF|00|m
                ed[1] = 1;
                for (i = 2; i < 2 + padLen; i++)
                {
                    ed[i] = (byte) 0xFF;
                }
                break;
            case 2:
                // pad with non-zero random
                // make PKCS#1 c=00|02|RAND|00|m
                ed[1] = 2;
                byte[] b = new byte[1];
                SecureRandom sr = new SecureRandom();
                for (i = 2; i < 2 + padLen; i++)
                {
                    b[0] = 0x00;
                    // Redraws until the byte is non-zero, so the only zero after the block type is
                    // the separator, which unpad relies on to find the data.
                    while (b[0] == 0x00)
                    {
                        sr.nextBytes(b);
                    }
                    ed[i] = b[0];
                }
                break;
            default:
                throw new BadPaddingException("Wrong block type!");
        }
        // copy data
        System.arraycopy(input, offset, ed, + padLen + 3, inputLen);
        return ed;
    }

    /**
     * Reverses pad for a block whose first byte sits at inOffset-1; with inOffset 1, the byte at
     * inOffset is the block type. The returned length is inputLen minus everything up to and
     * including the separator, so inputLen must be the full block length.
     */
    private int unpad(byte[] input, int inputLen, int inOffset, byte[] output, int outOffset) throws BadPaddingException
    {
        int bt = input[inOffset];
        int len = 0;
        int size = 1;
        switch (bt)
        {
            case 0:
                // pad with 0
                while (input[inOffset + size + 1] == 0x00)
                {
                    size++;
                }
                size++;
                len = inputLen - inOffset - size;
                System.arraycopy(input, inOffset + size, output, outOffset, len);
                return len;

            case 1:
                // pad with 0xFF, PKCS#1 c'=00|01|FF....FF|00|m
            case 2:
                // pad with non-zero random
                // PKCS#1 c=00|02|RAND|00|m
                while (input[inOffset + size] != 0x00)
                {
                    size++;
                }
                size++;
                len = inputLen - inOffset - size;
                System.arraycopy(input, inOffset + size, output, outOffset, len);
                return len;
            default:
                throw new BadPaddingException("Wrong block type!");
        }
    }
}
