package com.caltato.crypto.fmsymmetry;

/**
 * SM4 in CBC mode without padding, 16-byte blocks.
 */
public final class SM4CBCNONEPadding extends SM4Base {
    /**
     * Block Size for the SM4 Algorithm
     */
    private static final int BLOCK_SIZE = 16;

    /**
     * Constructor
     */
    public SM4CBCNONEPadding() {
        super(AlgDefine.SM4, BLOCK_SIZE,
              AlgDefine.CBC, AlgDefine.NoPadding);
    }

}
