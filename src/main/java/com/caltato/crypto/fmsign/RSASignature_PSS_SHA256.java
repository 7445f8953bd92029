/*
 * Selects SHA-256 as the digest name for the parent PSS RSA signature.
 */
package com.caltato.crypto.fmsign;

public class RSASignature_PSS_SHA256 extends RSASignature_PSS {
	public RSASignature_PSS_SHA256() {
		super("SHA-256");
	}
}
