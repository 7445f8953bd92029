/*
 * Picks a Padding implementation by a case-insensitive name and declares the pad, unpad and
 * pad-size operations that every implementation provides. The algorithm id passed in lets each
 * implementation work out its block size.
 */
package com.caltato.crypto.fmsymmetry;

import com.caltato.crypto.dev.FMDevice;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

abstract class Padding {

    static Padding getInstance(String padding,int algid)
        throws javax.crypto.NoSuchPaddingException
    {
        if (padding.equalsIgnoreCase("None") ||
            padding.equalsIgnoreCase("NoPadding")) {
            return new PaddingNone(algid);
        } else if (padding.equalsIgnoreCase("PKCS5") ||
                   padding.equalsIgnoreCase("PKCS#5") ||
                   padding.equalsIgnoreCase("PKCS5Padding")) {
              
        	// The PKCS5 and PKCS7 names both lead here; FMDevice.PADDINGTYPE equal to 1 selects
        	// FMPaddingPKCS5, and any other value selects PaddingPKCS5.
        	if(FMDevice.PADDINGTYPE == 1){
        		return new FMPaddingPKCS5(algid);
        	}else{
        		return new PaddingPKCS5(algid);
        	}
            
        } else if (padding.equalsIgnoreCase("PKCS7") ||
                padding.equalsIgnoreCase("PKCS#7") ||
                padding.equalsIgnoreCase("PKCS7Padding")) {
         
     	if(FMDevice.PADDINGTYPE == 1){
     		return new FMPaddingPKCS5(algid);
     	}else{
     		return new PaddingPKCS5(algid);
     	}
         
     }

        throw new NoSuchPaddingException("Padding not available [" +
                                         padding + "]");
    }

    /**
     * Returns a new array holding the first given count of input bytes plus any padding; coreUnPad
     * returns how many leading bytes remain once the padding is removed.
     */
    abstract byte[] corePad(byte[] in,int outlen) throws IllegalBlockSizeException;
    abstract int coreUnPad(byte[] in,int inlen) throws BadPaddingException;
    abstract int getPadSize(int inlen);
}
