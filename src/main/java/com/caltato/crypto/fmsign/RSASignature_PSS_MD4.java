/*
 * Selects MD4 as the digest name for the parent PSS RSA signature.
 */
package com.caltato.crypto.fmsign;

public class RSASignature_PSS_MD4 extends RSASignature_PSS {
	public RSASignature_PSS_MD4() {
		super("MD4");
	}
}
