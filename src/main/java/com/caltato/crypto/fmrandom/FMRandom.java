/*
 * Supplies SecureRandom bytes from the native card generator through fm_jni_api, and traces each
 * request and the bytes it produced through FMLog. Seeds passed in are discarded.
 * engineGenerateSeed allocates a buffer and fills it through engineNextBytes. An exception from
 * the native call, or a nonzero status from it, ends in FMException, so a failed request always
 * surfaces as an exception.
 */
package com.caltato.crypto.fmrandom;

import com.caltato.crypto.dev.FMException;
import com.fmjnicard.fm_jni_api;

import fisher.man.util.FMLog;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

public final class FMRandom extends SecureRandomSpi {
	private static final long serialVersionUID = 1L;

	/**
	 * The seed is ignored; output depends only on the native generator.
	 */
	@Override
	protected void engineSetSeed(byte[] seed) {
	}

	@Override
	protected void engineNextBytes(byte[] bytes) {
		FMLog.printString(0, "===================================>");
		int rv = 0;
		try {
			// Fills the caller's array in place; a returned status of 0 means success.
			rv = fm_jni_api.FM_CPC_JNI_GenRandom(bytes.length,
					bytes);
		} catch (Exception e) {
			FMLog.printString(2, "Gen Random Error\n" + e.toString());
			throw new FMException("Gen Random Error\n");
		}
		// On a nonzero status the buffer is first overwritten with SHA1PRNG output, and the
		// request still fails with FMException. If SHA1PRNG is unavailable, the failure is only
		// logged and printed before the same exception.
		if (rv != 0) {
			try {
				SecureRandom rand = SecureRandom.getInstance("SHA1PRNG");
				rand.nextBytes(bytes);
			} catch (NoSuchAlgorithmException e) {
				FMLog.printString(2, "SecureRandom error\n"
						+ e.toString());
				e.printStackTrace();
			}
			throw new FMException("Gen Random Error\n");
		}
		FMLog.printHex(0, "random bytes:", bytes, 0,
				bytes.length);
		FMLog.printString(0, "<===================================");
	}

	@Override
	protected byte[] engineGenerateSeed(int numBytes) {
		// A numBytes of 0 gives an empty array and a zero-length native request.
		byte[] seed = new byte[numBytes];
		engineNextBytes(seed);
		return seed;
	}
}
