/*
 * Runs SM4-style block encryption or decryption through the fm_jni_api native calls, handing over
 * the key bytes and the current IV each time. coreInit copies the key and IV and translates the
 * provider mode into a native mode code. coreCrypt feeds them to the native call and afterwards
 * overwrites the IV with the final 16 bytes of ciphertext, which lets successive calls continue
 * one CBC chain. A non-zero native result is raised as an FMException.
 */
package com.caltato.crypto.fmsymmetry;

import com.caltato.crypto.dev.FMException;
import com.caltato.crypto.dev.FMSym;
import com.fmjnicard.fm_jni_api;

import java.security.InvalidKeyException;
import java.security.Key;

public abstract class SM4Base extends BlockCipher {

    private boolean decrypt = false;

    int u32mode = 0;

    byte[] keyData;

    byte[] ivData;

    /**
     * Constructor
     */
    public SM4Base(int algorithm, int blockSize, int mode, int pad)
    {
        super(algorithm, blockSize, mode, pad);
    }

    @Override
    protected void coreInit(Key key, boolean decrypt, byte[] iv, int ivlen, int mode) throws
        InvalidKeyException
    {
        byte[] userkey = key.getEncoded();

        this.decrypt = decrypt;
        if (userkey == null)
        {
            throw new InvalidKeyException("Null user key");
        }

        keyData = new byte[userkey.length];
        System.arraycopy(userkey, 0, keyData, 0, userkey.length);
        ivData = new byte[ivlen];
        System.arraycopy(iv, 0, ivData, 0, ivlen);
        
        // ECB and CBC translate directly; OFB and CFB leave u32mode at its current value (0 on a
        // new instance), and unknown modes default to CBC.
        switch (mode)
        {
            case AlgDefine.ECB:
                u32mode = FMSym.FM_ALGMODE_ECB;
                break;

            case AlgDefine.CBC:
                u32mode = FMSym.FM_ALGMODE_CBC;
                break;

            case AlgDefine.OFB:
            case AlgDefine.CFB:
                // mode left unchanged
                break;

            default:
                u32mode = FMSym.FM_ALGMODE_CBC;
                break;
        }
       
    }

    @Override
    protected int coreCrypt(byte[] in, int inOffset, int inputLen, byte[] output, int outOffset)
    {

        // The algorithm code is passed as the literal 8, where the SM1 class uses an FMSym
        // constant.
        int u32alg = 8;
        int outlen[] = new int[1];
        int rv = 0;
        int len = 0;
        byte[] tmp = new byte[inputLen];
        int hkey = 0x02FFFFFF;
        // The scratch output spans all remaining space in output, and its length seeds outlen as
        // the capacity the native call may fill.
        byte[] out = new byte[output.length - outOffset];
        outlen[0] = out.length;
        System.arraycopy(in, inOffset, tmp, 0, inputLen);

        if (decrypt == true)
        {
            rv = fm_jni_api.FM_CPC_JNI_Decrypt(hkey, u32alg, u32mode, tmp, inputLen, out, outlen,
                                           keyData, keyData.length, ivData, ivData.length);

            if (in != null && inputLen != 0) 
            {
                // 将密文的最后一个分组保存作为向量
                len = inputLen;
                // The input is the ciphertext when decrypting, so its last block is kept; inputLen
                // and the IV length must both be at least 16 for this copy.
                System.arraycopy(in, inOffset + len - 16, ivData, 0, 16);
            }
        } 
        else 
        {
            rv = fm_jni_api.FM_CPC_JNI_Encrypt(hkey, u32alg, u32mode, tmp, inputLen, out,
                                           outlen, keyData, keyData.length, ivData, ivData.length);
            if (rv == 0)
            {
                if (out != null && outlen[0] != 0)
                {
                    len = outlen[0];
                    // When encrypting, the last 16 bytes of the reported output are the final
                    // ciphertext block carried into the next call.
                    System.arraycopy(out, len - 16, ivData, 0, 16);
                }
            } 
            else 
            {
                System.out.print("Encrypt Failure, rv:" + rv + "\n");
            }
        }
        if (rv != 0)
        {
            throw new FMException("Encrypt/Decrypt Failure, rv = " + rv + "\n");
        }
        // The caller receives exactly the native output length, copied in at outOffset.
        System.arraycopy(out, 0, output, outOffset, outlen[0]);
        return outlen[0];

    }

    @Override
    protected void coreFinal()
    {
    }

}
