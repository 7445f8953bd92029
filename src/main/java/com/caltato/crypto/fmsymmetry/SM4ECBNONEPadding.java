package com.caltato.crypto.fmsymmetry;

public final class SM4ECBNONEPadding extends SM4Base {
    /**
     * Block Size for the SM4 Algorithm
     */
    private static final int BLOCK_SIZE = 16;

    /**
     * Constructor
     */
    public SM4ECBNONEPadding() {
        super(9, BLOCK_SIZE,
              1, 1);
    }

}
