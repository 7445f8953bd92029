/*
 * Selects SHA-512 as the digest name for the parent PSS RSA signature.
 */
package com.caltato.crypto.fmsign;

public class RSASignature_PSS_SHA512 extends RSASignature_PSS {
	public RSASignature_PSS_SHA512() {
		super("SHA-512");
	}
}
