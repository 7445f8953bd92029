package com.caltato.crypto.fmsymmetry;

/**
 * 3DES cbc NONE pad
 * 
 *
 */
public final class DES3CBCNONEPadding extends DES3Base {

	//class members
	private static final int BLOCK_SIZE = 8;	//DES block size
	
	/**
	 * constructor: DES3CBCNONEPadding
	 */
	public DES3CBCNONEPadding() {
		// The 8-byte block size matches the 8-byte IV tail that DES3Base copies after each call.
		super(AlgDefine.DES3,BLOCK_SIZE, AlgDefine.CBC, AlgDefine.NoPadding);
	}

}
