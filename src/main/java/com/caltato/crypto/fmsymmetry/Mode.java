/*
 * Maps a mode name to a Mode subclass and holds the IV handling those subclasses share.
 * getInstance compares the name case-insensitively against CBC, ECB, OFB and CFB, and throws
 * NoSuchAlgorithmException for any other name. Callers use the final getIV and getParamSpec, which
 * forward to each subclass's GetIV and GetParamSpec. Subclasses that read an IV from a parameter
 * spec do so through extractIV.
 */
package com.caltato.crypto.fmsymmetry;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.RC5ParameterSpec;

abstract class Mode{
	protected boolean decrypt;
	protected int bufCount;

    static Mode getInstance(String mode)
        throws java.security.NoSuchAlgorithmException
    {
        // An IndexOutOfBoundsException from a constructor is swallowed here, so it ends in the
        // same NoSuchAlgorithmException as an unknown name.
        try {
            if (mode.equalsIgnoreCase("CBC")) {
                return new ModeCBC();
            } else if (mode.equalsIgnoreCase("ECB")) {
                return new ModeECB();
            }else if (mode.equalsIgnoreCase("OFB")) {
                return new ModeOFB();
            }else if (mode.equalsIgnoreCase("CFB")) {
                return new ModeCFB();
            }
        } catch (IndexOutOfBoundsException e) {
        }
        throw new java.security.NoSuchAlgorithmException("Mode ("
                                                         + mode +
                                                         ") not available.");
    }

    abstract byte[] GetIV(AlgorithmParameterSpec params)
            throws InvalidKeyException, InvalidAlgorithmParameterException;

    abstract AlgorithmParameterSpec GetParamSpec(byte[] iv);
    
    /**
     * Never throws: a checked failure from GetIV is printed to standard output and null is
     * returned, so a null result can mean either an error or a mode that has no IV.
     */
    final byte[] getIV(AlgorithmParameterSpec params){
    	byte[] iv = null;
    	try{
    		iv = GetIV(params);
    	}catch (InvalidAlgorithmParameterException e){
    		System.out.printf(e.toString());
    	}catch (InvalidKeyException e){
    		System.out.printf(e.toString());
    	}
    	return iv;
    }
    
    final AlgorithmParameterSpec getParamSpec(byte[] iv){
    	return GetParamSpec(iv);
    }
    
    /**
     * Only IvParameterSpec, RC2ParameterSpec and RC5ParameterSpec yield an IV; any other spec type
     * throws an exception that names its class.
     */
    protected final byte[] extractIV(AlgorithmParameterSpec params)
            throws InvalidAlgorithmParameterException
        {
            if (params instanceof IvParameterSpec) {
                return ((IvParameterSpec) params).getIV();
            }
            if (params instanceof RC2ParameterSpec) {
                return ((RC2ParameterSpec) params).getIV();
            }
            if (params instanceof RC5ParameterSpec) {
                return ((RC5ParameterSpec) params).getIV();
            }
            throw new InvalidAlgorithmParameterException
                ("Don't know how to get an IV from a " +
                 params.getClass().getName());
        }
}
