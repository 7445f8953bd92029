package com.caltato.crypto.fmsymmetry;

/**
 * 3DES ecb PKCS5 pad
 * 
 *
 */
public final class DES3ECBPKCS5Padding extends DES3Base {

	//class members
	private static final int BLOCK_SIZE = 8;	//DES block size
	
	/**
	 * constructor: DES3ECBPKCS5Padding
	 */
	public DES3ECBPKCS5Padding() {
		// The 8-byte block size matches the 8-byte IV tail that DES3Base copies after each call.
		super(AlgDefine.DES3,BLOCK_SIZE, AlgDefine.ECB, AlgDefine.PKCS5Padding);
	}

}
