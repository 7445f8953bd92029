package com.caltato.crypto.util;

import java.math.BigInteger;

/**
 * Numbers in the card's byte layouts, big-endian.
 */
public class Util {
	public static byte[] intToByteArray(int value) {
		byte[] b = new byte[4];
		b[0] = (byte) (value >>> 24);
		b[1] = (byte) (value >>> 16);
		b[2] = (byte) (value >>> 8);
		b[3] = (byte) value;
		return b;
	}

	public static int ByteArrayToint(byte[] b) {
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	/**
	 * The unsigned big-endian form of value in exactly len bytes.
	 */
	public static byte[] toFixedLenByteArray(BigInteger value, int len) {
		byte[] src = value.toByteArray();
		byte[] b = new byte[len];
		int srcOff = src.length > len ? src.length - len : 0;
		int n = src.length - srcOff;
		System.arraycopy(src, srcOff, b, len - n, n);
		return b;
	}
}
