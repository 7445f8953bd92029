package com.caltato.crypto.fmsymmetry;

/**
 * SM4 in ECB mode with PKCS5 padding, 16-byte blocks.
 */
public final class SM4ECBPKCS5Padding extends SM4Base {
    /**
     * Block Size for the SM4 Algorithm
     */
    private static final int BLOCK_SIZE = 16;

    /**
     * Constructor
     */
    public SM4ECBPKCS5Padding() {
        super(AlgDefine.SM4, BLOCK_SIZE,
              AlgDefine.ECB, AlgDefine.PKCS5Padding);
    }
}
