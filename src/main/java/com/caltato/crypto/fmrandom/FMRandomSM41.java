/*
 * Produces SecureRandom output directly from the native generator, with no logging or fallback. An
 * exception or a nonzero status from the call becomes FMException. Seeds are ignored, and
 * engineGenerateSeed fills a fresh array through engineNextBytes.
 */
package com.caltato.crypto.fmrandom;

import com.caltato.crypto.dev.FMException;
import com.fmjnicard.fm_jni_api;

import java.security.SecureRandomSpi;

public class FMRandomSM41   extends SecureRandomSpi{

	private static final long serialVersionUID = 1L;

	@Override
	protected void engineSetSeed(byte[] seed) {

	}

	@Override
	protected void engineNextBytes(byte[] bytes) {
		int rv = 0;
		try {
			// A return of 0 means the array was filled in place.
			rv = fm_jni_api.FM_CPC_JNI_GenRandom(bytes.length, bytes);
		} catch (Exception e) {
			throw new FMException("Gen Random Error\n");
		}
		if(rv != 0){
			throw new FMException("Gen Random Error\n");
		}
	}

	@Override
	protected byte[] engineGenerateSeed(int numBytes) {
		byte[] seed = new byte[numBytes];
		engineNextBytes(seed);
		return seed;
	}
}
