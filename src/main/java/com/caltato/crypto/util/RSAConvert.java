/*
 * Serializes RSA keys into the card's fixed-size layouts: a 4-byte big-endian bit count, then each
 * number left-aligned in a zero-filled field sized from FMDevice.maxBits. n, e and d take full
 * fields and the five CRT values take half fields. A private key that is not a CRT key leaves e
 * and the CRT fields zero.
 */
package com.caltato.crypto.util;

import com.caltato.crypto.dev.FMDevice;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * RSA keys in the card's layout (fields of maxBits/8 or maxBits/16 bytes, each value left-aligned):
 * public = bits, n, e; private = bits, n, e, d, p, q, dp, dq, qinv.
 */
public class RSAConvert {
	public static byte[] convertPubkeyKeyToBytes(PublicKey pubkey) {
		RSAPublicKey key = (RSAPublicKey) pubkey;
		int field = FMDevice.maxBits / 8;
		byte[] out = new byte[2 * field + 4];
		int len = length(key.getModulus());
		// The bit count is the modulus byte length times eight, so a 2047-bit n is recorded as
		// 2048.
		System.arraycopy(Util.intToByteArray(len * 8), 0, out, 0, 4);
		put(out, 4, key.getModulus(), len);
		put(out, 4 + field, key.getPublicExponent(), length(key.getPublicExponent()));
		return out;
	}

	public static byte[] convertPrivateKeyToBytes(PrivateKey prikey) {
		RSAPrivateKey key = (RSAPrivateKey) prikey;
		int field = FMDevice.maxBits / 8;
		// With maxBits 2048 the field is 256 bytes, giving 1412 bytes: n at 4, e at 260, d at 516,
		// then p, q, dp, dq and qinv every 128 bytes from 772.
		byte[] out = new byte[11 * (field / 2) + 4];
		int len = length(key.getModulus());
		System.arraycopy(Util.intToByteArray(len * 8), 0, out, 0, 4);
		put(out, 4, key.getModulus(), len);
		put(out, 4 + 2 * field, key.getPrivateExponent(), len);
		if (key instanceof RSAPrivateCrtKey) {
			RSAPrivateCrtKey crt = (RSAPrivateCrtKey) key;
			put(out, 4 + field, crt.getPublicExponent(), length(crt.getPublicExponent()));
			BigInteger[] parts = { crt.getPrimeP(), crt.getPrimeQ(), crt.getPrimeExponentP(),
					crt.getPrimeExponentQ(), crt.getCrtCoefficient() };
			for (int i = 0; i < parts.length; i++) {
				put(out, 4 + 3 * field + i * (field / 2), parts[i], len / 2);
			}
		}
		return out;
	}

	private static int length(BigInteger value) {
		return (value.bitLength() + 7) / 8;
	}

	private static void put(byte[] out, int off, BigInteger value, int len) {
		System.arraycopy(Util.toFixedLenByteArray(value, len), 0, out, off, len);
	}
}
