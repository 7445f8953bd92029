package com.caltato.crypto.fmsymmetry;

/**
 * AES ecb PKCS5 pad
 * 
 *
 */
public final class AESECBPKCS5Padding extends AESBase {

	//class members
	private static final int BLOCK_SIZE = 16;	//AES block size
	
	/**
	 * constructor: AESECBPKCS5Padding
	 */
	public AESECBPKCS5Padding() {
		// The 16-byte block size matches the 16-byte IV tail that AESBase copies after each call.
		super(AlgDefine.AES,BLOCK_SIZE, AlgDefine.ECB, AlgDefine.PKCS5Padding);
	}

}
