package com.caltato.crypto.fmsymmetry;

/**
 * DES cbc PKCS5 pad
 * 
 *
 */
public final class DESCBCPKCS5Padding extends DESBase {
	
	//class members
	private static final int BLOCK_SIZE = 8;	//DES block size

	/**
	 * constructor: DESCBCPKCS5Padding
	 */
	public DESCBCPKCS5Padding() {
		// The 8-byte block size matches the 8-byte IV tail that DESBase copies after each call.
		super(AlgDefine.DES, BLOCK_SIZE, AlgDefine.CBC, AlgDefine.PKCS5Padding);
	}

}
