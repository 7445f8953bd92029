package com.caltato.crypto.fmsymmetry;

/**
 * AES ecb NONE pad
 * 
 *
 */
public final class AESECBNONEPadding extends AESBase {
	
	//class members
	private static final int BLOCK_SIZE = 16;	//AES block size
	
	/**
	 * constructor: AESECBNONEPadding
	 *
	 */
	public AESECBNONEPadding() {
		// The 16-byte block size matches the 16-byte IV tail that AESBase copies after each call.
		super(AlgDefine.AES,BLOCK_SIZE, AlgDefine.ECB, AlgDefine.NoPadding);
	}

}
