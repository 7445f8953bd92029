package com.caltato.crypto.dev;

/**
 * Settings of the card, set by the application before use.
 */
public class FMDevice {
	/** 1: digests run on the card; otherwise in software */
	public static int HASH = 0;
	/** 1: PKCS5 padding in the card's form (FMPaddingPKCS5) */
	public static int PADDINGTYPE = 0;
	/** layout of SM2 cipher text, the CIPHER_* values of ZeroPaddingCompatible */
	public static int SM2CipherDataType = 2;
	/** largest SM2 plain text the card takes */
	public static int MAX_CIPHER_LEN = 136;
	/** the library behind the card calls: 4 runs SM9 key agreement in software (com.sm9alg) */
	public static int JNITYPE = 1;
	/** the card's largest RSA key, in bits: the fixed offsets of its RSA key layouts */
	public static int maxBits = 2048;

	/**
	 * @return true where the card makes the RSA key pair itself (1024 and 2048 bits)
	 */
	public static boolean getRsaHard(int bits) {
		return bits == 1024 || bits == 2048;
	}

	public static int getJniType() {
		return JNITYPE;
	}
}
