/*
 * Integer codes for cipher algorithm, chaining mode and padding, read by BlockCipher's constructor
 * and by FMPaddingPKCS5's block-size lookup. Values repeat across the three groups, so a code has
 * meaning only in its own parameter slot.
 */
package com.caltato.crypto.fmsymmetry;

public class AlgDefine{
	public final static int DES = 1;
	public final static int DES3 = 2;
	public final static int AES = 3;
	public final static int SM1 = 4;
	public final static int RC2 = 5;
	public final static int RC4 = 6;
	public final static int RC6 = 7;
	public final static int RSA = 8;
	public final static int SM4 = 9;
	
	/**
	 * Mode codes; BlockCipher maps each one to a Mode instance by name.
	 */
	public final static int ECB = 1;
	public final static int CBC = 2;
	public final static int OFB = 3;
	public final static int CFB = 4;
	
	/**
	 * PKCS5Padding and PKCS7Padding select the same PKCS5 padding object in BlockCipher.
	 */
	public final static int NoPadding = 1;
	public final static int PKCS5Padding = 2;
	public final static int PKCS7Padding = 3;
	public final static int ZeroPadding = 4;	
}
