package com.caltato.crypto.fmsymmetry;

/**
 * SM4 in ECB mode without padding, 16-byte blocks.
 */
public final class SM4ECBNONEPadding extends SM4Base {
    /**
     * Block Size for the SM4 Algorithm
     */
    private static final int BLOCK_SIZE = 16;

    /**
     * Constructor
     */
    public SM4ECBNONEPadding() {
        super(AlgDefine.SM4, BLOCK_SIZE,
              AlgDefine.ECB, AlgDefine.NoPadding);
    }

}
