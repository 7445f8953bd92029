package com.caltato.crypto.fmsymmetry;

/**
 * DES ecb PKCS5 pad
 * 
 *
 */
public final class DESECBPKCS5Padding extends DESBase {
	
	//class members
	private static final int BLOCK_SIZE = 8;	//DES block size

	/**
	 * constructor: DESECBPKCS5Padding
	 */
	public DESECBPKCS5Padding() {
		// The 8-byte block size matches the 8-byte IV tail that DESBase copies after each call.
		super(AlgDefine.DES,BLOCK_SIZE, AlgDefine.ECB, AlgDefine.PKCS5Padding);
	}

}
