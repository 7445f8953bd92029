package com.caltato.crypto.fmsymmetry;

/**
 * SM1 in CBC mode without padding, 16-byte blocks.
 */
public final class SM1CBCNONEPadding extends SM1Base
{
    /**
     * Block Size for the SM1 Algorithm
     */
    private static final int BLOCK_SIZE = 16;

    /**
     * Constructor
     */
    public SM1CBCNONEPadding() {
        super(AlgDefine.SM1, BLOCK_SIZE,
              AlgDefine.CBC, AlgDefine.NoPadding);
    }

}
