package com.caltato.crypto.fmsymmetry;

/**
 * DES ecb NONE pad
 * 
 *
 */
public final class DESECBNONEPadding extends DESBase {
	//class members
	private static final int BLOCK_SIZE = 8;	//DES block size
	
	/**
	 * constructor: DESECBNONEPadding
	 */
	public DESECBNONEPadding() {
		// The 8-byte block size matches the 8-byte IV tail that DESBase copies after each call.
		super(AlgDefine.DES,BLOCK_SIZE, AlgDefine.ECB, AlgDefine.NoPadding);
	}

}
