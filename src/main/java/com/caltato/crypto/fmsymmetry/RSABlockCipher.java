/*
 * Buffers all input from the update calls. In doFinal it checks that input's length against the
 * modulus, hands it in one piece to the subclass's coreCrypt, then calls coreFinal. engineInit
 * takes the direction from the opmode and requires a public key to encrypt and a private key to
 * decrypt. It passes the modulus, exponents and CRT parts to coreInit, with zeros for whatever the
 * key lacks. A private key whose d starts with an "RSA-<n>-" tag goes in with slot number n
 * instead of KEY_GIVEN. Init must come before doFinal, since it sets len and the direction.
 */
package com.caltato.crypto.fmsymmetry;

import com.caltato.crypto.util.Util;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * The JCE side of the RSA ciphers: takes the key apart for coreInit, gathers the input
 * across update calls and hands it to coreCrypt in doFinal.
 */
public abstract class RSABlockCipher extends CipherSpi {
	/** the key number that means "use the key bytes given in this call" */
	static final int KEY_GIVEN = 0x02FFFFFF;
	private int mode;
	private int padding;
	/**
	 * Modulus length in bytes, set by engineInit; it bounds the input in doFinal and is the output
	 * size reported.
	 */
	private int len;
	private boolean decrypt;
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	protected RSABlockCipher(int mode, int padding) {
		this.mode = mode;
		this.padding = padding;
	}

	protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
		// Only ECB or NONE are accepted, and neither changes how the single block is processed.
		if (!mode.equalsIgnoreCase("ECB") && !mode.equalsIgnoreCase("NONE"))
			throw new NoSuchAlgorithmException("Mode not available: " + mode);
	}

	protected void engineSetPadding(String padding) throws NoSuchPaddingException {
		if (padding.equalsIgnoreCase("NoPadding"))
			this.padding = AlgDefine.NoPadding;
		else if (padding.equalsIgnoreCase("PKCS1Padding"))
			this.padding = AlgDefine.PKCS5Padding;
		else
			throw new NoSuchPaddingException("Padding not available: " + padding);
	}

	protected int engineGetBlockSize() {
		// Zero reports to the JCE that this is not a block cipher.
		return 0;
	}

	protected int engineGetOutputSize(int inputLen) {
		// The output is at most one modulus-length block whatever the input length, e.g. 256 bytes
		// for a 2048-bit key.
		return len;
	}

	protected byte[] engineGetIV() {
		return null;
	}

	protected AlgorithmParameters engineGetParameters() {
		return null;
	}

	protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
		// UNWRAP counts as decryption and WRAP as encryption, which decides the key type required
		// below.
		decrypt = opmode == Cipher.DECRYPT_MODE || opmode == Cipher.UNWRAP_MODE;
		// Drops any input left over from an earlier use of this cipher.
		buffer.reset();
		// Zero fills each coreInit argument the key does not supply, such as d and the CRT parts
		// for a public key.
		BigInteger zero = BigInteger.ZERO;
		if (!decrypt && key instanceof RSAPublicKey) {
			RSAPublicKey pub = (RSAPublicKey) key;
			len = (pub.getModulus().bitLength() + 7) / 8;
			coreInit(key, false, mode, padding, len, KEY_GIVEN, pub.getModulus(), pub.getPublicExponent(),
					zero, zero, zero, zero, zero, zero);
		} else if (decrypt && key instanceof RSAPrivateKey) {
			RSAPrivateKey pri = (RSAPrivateKey) key;
			len = (pri.getModulus().bitLength() + 7) / 8;
			// The slot number is read from d for CRT and plain private keys alike; public keys
			// always go in as KEY_GIVEN.
			int keynum = slotOf(pri.getPrivateExponent(), len);
			if (key instanceof RSAPrivateCrtKey) {
				RSAPrivateCrtKey crt = (RSAPrivateCrtKey) key;
				coreInit(key, true, mode, padding, len, keynum, crt.getModulus(), crt.getPublicExponent(),
						crt.getPrivateExponent(), crt.getPrimeP(), crt.getPrimeQ(), crt.getPrimeExponentP(),
						crt.getPrimeExponentQ(), crt.getCrtCoefficient());
			} else {
				coreInit(key, true, mode, padding, len, keynum, pri.getModulus(), zero, pri.getPrivateExponent(),
						zero, zero, zero, zero, zero);
			}
		} else {
			throw new InvalidKeyException((decrypt ? "RSA private key" : "RSA public key") + " needed");
		}
	}

	/**
	 * A private key made for a card slot carries "RSA-&lt;n&gt;-" at the head of d: its slot number n.
	 */
	static int slotOf(BigInteger d, int len) {
		// d is taken as exactly len bytes and at most its first 16 are read as Latin-1 characters,
		// so a head such as "RSA-12-..." yields 12.
		String head = new String(Util.toFixedLenByteArray(d, len), 0, Math.min(len, 16), java.nio.charset.StandardCharsets.ISO_8859_1);
		// Searching from index 4 finds the dash after the number; end > 4 rejects an empty number
		// as in "RSA--", and a non-numeric one falls back to KEY_GIVEN.
		int end = head.indexOf('-', 4);
		if (head.startsWith("RSA-") && end > 4) {
			try {
				return Integer.parseInt(head.substring(4, end));
			} catch (NumberFormatException e) {
				return KEY_GIVEN;
			}
		}
		return KEY_GIVEN;
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		if (params != null)
			throw new InvalidAlgorithmParameterException("RSA takes no parameters");
		engineInit(opmode, key, random);
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		if (params != null)
			throw new InvalidAlgorithmParameterException("RSA takes no parameters");
		engineInit(opmode, key, random);
	}

	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
		// Nothing is produced until doFinal, because the whole input must go to coreCrypt as one
		// block.
		buffer.write(input, inputOffset, inputLen);
		return new byte[0];
	}

	protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) {
		buffer.write(input, inputOffset, inputLen);
		return 0;
	}

	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
			throws IllegalBlockSizeException, BadPaddingException {
		if (input != null)
			buffer.write(input, inputOffset, inputLen);
		byte[] in = buffer.toByteArray();
		// The buffer is emptied before the checks, so the input is discarded even when doFinal
		// throws, and the next operation starts clean.
		buffer.reset();
		// Padded encryption leaves room for at least 11 bytes of padding, so a 256-byte modulus
		// takes up to 245 bytes; decryption and NoPadding take up to len.
		int max = (!decrypt && padding != AlgDefine.NoPadding) ? len - 11 : len;
		if (in.length > max)
			throw new IllegalBlockSizeException("Data too long for this modulus!");
		byte[] out = new byte[len];
		// coreCrypt writes into a modulus-length buffer and returns how much it wrote; only that
		// part is returned.
		int outLen = coreCrypt(in, 0, in.length, out, 0);
		coreFinal();
		byte[] result = new byte[outLen];
		System.arraycopy(out, 0, result, 0, outLen);
		return result;
	}

	protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
			throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		// The result is computed before the room check, so on ShortBufferException the buffered
		// input has already been consumed.
		byte[] result = engineDoFinal(input, inputOffset, inputLen);
		if (output.length - outputOffset < result.length)
			throw new ShortBufferException();
		System.arraycopy(result, 0, output, outputOffset, result.length);
		return result.length;
	}

	protected abstract void coreInit(Key key, boolean decrypt, int mode, int padding, int len, int keynum,
			BigInteger n, BigInteger e, BigInteger d, BigInteger p, BigInteger q, BigInteger p1, BigInteger q1,
			BigInteger u) throws InvalidKeyException;

	protected abstract int coreCrypt(byte[] in, int inOffset, int inputLen, byte[] out, int outOffset);

	protected abstract void coreFinal();
}
