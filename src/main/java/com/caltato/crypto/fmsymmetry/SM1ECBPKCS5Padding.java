package com.caltato.crypto.fmsymmetry;

/**
 * SM1 in ECB mode with PKCS5 padding, 16-byte blocks.
 */
public final class SM1ECBPKCS5Padding extends SM1Base
{
    /**
     * Block Size for the SM1 Algorithm
     */
    private static final int BLOCK_SIZE = 16;

    /**
     * Constructor
     */
    public SM1ECBPKCS5Padding() {
        super(AlgDefine.SM1, BLOCK_SIZE,
              AlgDefine.ECB, AlgDefine.PKCS5Padding);
    }
}
