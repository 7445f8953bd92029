/*
 * Configures the PKCS1 RSA signature parent for SHA-512, passing the digest name and overriding
 * getAlgorithmEncoding with a fixed byte prefix.
 */
package com.caltato.crypto.fmsign;

public class RSASignature_PKCS1_SHA512 extends RSASignature_PKCS1 {
	
	private static final byte[] SHA512_ASN_DATA = new byte[] {
		0x30, 0x51, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte)0x86, 0x48, 0x01, 0x65, 0x03, 0x04,
		0x02, 0x03, 0x05, 0x00, 0x04, 0x40,
	};
	
	public RSASignature_PKCS1_SHA512() {
		super("SHA-512");
	}

	protected byte[] getAlgorithmEncoding() {
		return SHA512_ASN_DATA;
	}
}
