/*
 * Chosen for the name CBC: it takes its IV from a parameter spec through extractIV and wraps an IV
 * array back into an IvParameterSpec, with null giving null.
 */
package com.caltato.crypto.fmsymmetry;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;

final class ModeCBC extends Mode{
	
	@Override
	final byte[] GetIV(AlgorithmParameterSpec params) throws InvalidKeyException,
			InvalidAlgorithmParameterException {
		return extractIV(params);
	}

	@Override
	final AlgorithmParameterSpec GetParamSpec(byte[] iv) {
		if (iv == null) 
			return null;
		return new IvParameterSpec(iv);
	}
}
