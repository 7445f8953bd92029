/*
 * Selects SHA-1 as the digest name for the parent PSS RSA signature.
 */
package com.caltato.crypto.fmsign;

public class RSASignature_PSS_SHA1 extends RSASignature_PSS {
	public RSASignature_PSS_SHA1() {
		super("SHA-1");
	}
}
