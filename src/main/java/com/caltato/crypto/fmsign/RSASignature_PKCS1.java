/*
 * Hashes the message as it arrives, then builds the PKCS#1 v1.5 encoded block and runs raw RSA on
 * it: with the private key to sign, and with the public key to recover the block and compare. An
 * init call must come first, since it sets the cipher and the modulus length k that sizes the
 * block. The digest and RSA helpers come from RSASignature_PSS.
 */
package com.caltato.crypto.fmsign;

import org.bouncycastle.crypto.Digest;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.RSAKey;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * RSA signatures with EMSA-PKCS1-v1_5 (RFC 8017 9.2). The RSA operation itself runs through
 * FishermanJCE's RSA/ECB/NoPadding cipher, so that keys held on the card sign too.
 */
public abstract class RSASignature_PKCS1 extends SignatureSpi {
	private Digest digest;
	private Cipher cipher;
	private int k;

	protected RSASignature_PKCS1(String digestName) {
		digest = RSASignature_PSS.createDigest(digestName);
	}

	/**
	 * @return the DER prefix of the DigestInfo for this digest
	 */
	protected abstract byte[] getAlgorithmEncoding();

	protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
		cipher = RSASignature_PSS.rsaCipher(Cipher.DECRYPT_MODE, privateKey);
		// k is the modulus length in bytes, e.g. a 2048-bit modulus gives 256.
		k = (((RSAKey) privateKey).getModulus().bitLength() + 7) / 8;
		digest.reset();
	}

	protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
		cipher = RSASignature_PSS.rsaCipher(Cipher.ENCRYPT_MODE, publicKey);
		k = (((RSAKey) publicKey).getModulus().bitLength() + 7) / 8;
		digest.reset();
	}

	protected void engineUpdate(byte b) {
		digest.update(b);
	}

	protected void engineUpdate(byte[] b, int off, int len) {
		digest.update(b, off, len);
	}

	/** EM = 00 01 FF..FF 00 || DigestInfo */
	private byte[] encode() throws SignatureException {
		byte[] prefix = getAlgorithmEncoding();
		byte[] hash = new byte[digest.getDigestSize()];
		digest.doFinal(hash, 0);
		int tLen = prefix.length + hash.length;
		// The block needs 00 01, at least eight FF bytes and the 00 separator; e.g. k = 256 with a
		// 51-byte SHA-256 DigestInfo puts FF at 2..203, 00 at 204, the prefix at 205..223 and the
		// hash at 224..255.
		if (k < tLen + 11)
			throw new SignatureException("intended encoded message length too short");
		byte[] em = new byte[k];
		em[1] = 1;
		Arrays.fill(em, 2, k - tLen - 1, (byte) 0xFF);
		System.arraycopy(prefix, 0, em, k - tLen, prefix.length);
		System.arraycopy(hash, 0, em, k - hash.length, hash.length);
		return em;
	}

	protected byte[] engineSign() throws SignatureException {
		return RSASignature_PSS.rsa(cipher, encode());
	}

	protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
		// encode runs first so the digest is finished and reset even when the length check below
		// rejects the signature.
		byte[] expected = encode();
		if (sigBytes.length != k)
			return false;
		return Arrays.equals(expected, RSASignature_PSS.rsa(cipher, sigBytes));
	}

	protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
		throw new InvalidParameterException("No parameters");
	}

	protected Object engineGetParameter(String param) throws InvalidParameterException {
		throw new InvalidParameterException("No parameters");
	}
}
