package com.caltato.crypto.fmsymmetry;

/**
 * DES cbc NONE pad
 * 
 *
 */
public final class DESCBCNONEPadding extends DESBase {

	private static final int BLOCK_SIZE = 8;	//DES block size
	
	/**
	 * constructor: DESCBCNONEPadding
	 */
	public DESCBCNONEPadding() {
		// The 8-byte block size matches the 8-byte IV tail that DESBase copies after each call.
		super(AlgDefine.DES,BLOCK_SIZE, AlgDefine.CBC, AlgDefine.NoPadding);
	}

}
