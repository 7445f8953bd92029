package com.caltato.crypto.fmsymmetry;

/**
 * AES cbc PKCS5 pad
 * 
 *
 */
public final class AESCBCPKCS5Padding extends AESBase {
	
	//class members
	private static final int BLOCK_SIZE = 16;	//AES block size
	
	/**
	 * constructor: AESCBCPKCS5Padding
	 */
	public AESCBCPKCS5Padding() {
		// The 16-byte block size matches the 16-byte IV tail that AESBase copies after each call.
		super(AlgDefine.AES,BLOCK_SIZE, AlgDefine.ECB, AlgDefine.PKCS5Padding);
	}

}
