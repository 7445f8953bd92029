/*
 * Fixes RSABase to mode 3; any padding other than NoPadding makes coreCrypt apply PKCS#1.
 */
package com.caltato.crypto.fmsymmetry;

public final class RSAECBPKCS1Padding extends RSABase
{

    private static final int BLOCK_SIZE = 128;

    public RSAECBPKCS1Padding()
    {
        super(3, AlgDefine.PKCS5Padding);
    }

}
