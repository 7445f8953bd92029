package com.caltato.crypto.fmsymmetry;

/**
 * 3DES cbc PKCS5 pad
 * 
 *
 */
public final class DES3CBCPKCS5Padding extends DES3Base {
	
	//class members
	private static final int BLOCK_SIZE = 8;	//DES block size
	
	/**
	 * constructor: DES3CBCPKCS5Padding
	 */
	public DES3CBCPKCS5Padding() {
		// The 8-byte block size matches the 8-byte IV tail that DES3Base copies after each call.
		super(AlgDefine.DES3,BLOCK_SIZE, AlgDefine.CBC, AlgDefine.PKCS5Padding);
	}

}
