/*
 * Fixes RSABase to mode 3 with no padding, so raw blocks reach the native call.
 */
package com.caltato.crypto.fmsymmetry;

public final class RSAECBNONEPadding extends RSABase
{

    private static final int BLOCK_SIZE = 128;

    public RSAECBNONEPadding()
    {
        super(3, AlgDefine.NoPadding);
    }

}
