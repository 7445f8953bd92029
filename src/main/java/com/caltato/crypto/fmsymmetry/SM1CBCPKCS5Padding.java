package com.caltato.crypto.fmsymmetry;

public final class SM1CBCPKCS5Padding extends SM1Base
{
    /**
     * Block Size for the SM1 Algorithm
     */
    private static final int BLOCK_SIZE = 16;

    /**
     * Constructor
     */
    public SM1CBCPKCS5Padding() {
        super(4, BLOCK_SIZE,
              2, 2);
    }
}
