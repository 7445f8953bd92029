/*
 * Selects MD2 as the digest name for the parent PSS RSA signature.
 */
package com.caltato.crypto.fmsign;

public class RSASignature_PSS_MD2 extends RSASignature_PSS {
	public RSASignature_PSS_MD2() {
		super("MD2");
	}
}
