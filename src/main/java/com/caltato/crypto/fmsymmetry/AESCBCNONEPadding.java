package com.caltato.crypto.fmsymmetry;

/**
 * AES cbc NONE pad
 * 
 *
 */
public final class AESCBCNONEPadding extends AESBase {

	//class members
	private static final int BLOCK_SIZE = 16;	//AES block size
	
	/**
	 * constructor: AESCBCNONEPadding
	 */
	public AESCBCNONEPadding() {
		// The 16-byte block size matches the 16-byte IV tail that AESBase copies after each call.
		super(AlgDefine.AES,BLOCK_SIZE, AlgDefine.ECB, AlgDefine.NoPadding);
	}

}
