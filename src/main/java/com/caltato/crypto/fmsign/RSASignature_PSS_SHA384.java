/*
 * Selects SHA-384 as the digest name for the parent PSS RSA signature.
 */
package com.caltato.crypto.fmsign;

public class RSASignature_PSS_SHA384 extends RSASignature_PSS {
	public RSASignature_PSS_SHA384() {
		super("SHA-384");
	}
}
