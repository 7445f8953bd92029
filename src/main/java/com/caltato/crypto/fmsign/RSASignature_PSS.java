/*
 * Hashes the message as it arrives. To sign, it builds the EMSA-PSS block with a random salt
 * masked by MGF1 and runs raw RSA with the private key; to verify, it runs raw RSA with the public
 * key and unwinds the same steps. One Digest instance serves the message hash, the salted hash H
 * and MGF1 in turn, so each use relies on the previous doFinal having reset it. init must precede
 * update, sign or verify, as it sets the cipher and emBits. The static helpers also serve
 * RSASignature_PKCS1.
 */
package com.caltato.crypto.fmsign;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD2Digest;
import org.bouncycastle.crypto.digests.MD4Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.RSAKey;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * RSA signatures with EMSA-PSS (RFC 8017 9.1): MGF1 over the same digest, a salt as long as the
 * digest, trailer 0xBC. The RSA operation itself runs through FishermanJCE's RSA/ECB/NoPadding
 * cipher, so that keys held on the card sign too.
 */
public abstract class RSASignature_PSS extends SignatureSpi {
	private Digest digest;
	private Cipher cipher;
	private int emBits;
	private SecureRandom random = new SecureRandom();

	protected RSASignature_PSS(String digestName) {
		digest = createDigest(digestName);
	}

	/**
	 * Accepts only these seven exact names; any other spelling throws IllegalArgumentException
	 * from the constructor.
	 */
	static Digest createDigest(String name) {
		if (name.equals("MD2")) return new MD2Digest();
		if (name.equals("MD4")) return new MD4Digest();
		if (name.equals("MD5")) return new MD5Digest();
		if (name.equals("SHA-1")) return new SHA1Digest();
		if (name.equals("SHA-256")) return new SHA256Digest();
		if (name.equals("SHA-384")) return new SHA384Digest();
		if (name.equals("SHA-512")) return new SHA512Digest();
		throw new IllegalArgumentException("unknown digest " + name);
	}

	/**
	 * Key rejections pass through as they are; any other setup failure, such as a missing
	 * provider, becomes an InvalidKeyException with the same message.
	 */
	static Cipher rsaCipher(int opmode, Key key) throws InvalidKeyException {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding", "FishermanJCE");
			cipher.init(opmode, key);
			return cipher;
		} catch (InvalidKeyException e) {
			throw e;
		} catch (GeneralSecurityException e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}

	/** the RSA operation on a whole block, its result k bytes long */
	static byte[] rsa(Cipher cipher, byte[] block) throws SignatureException {
		try {
			byte[] out = cipher.doFinal(block);
			// Raw RSA must return a block as long as its input, the modulus length; a result of
			// any other length counts as a failed operation.
			if (out.length != block.length)
				throw new SignatureException("RSA operation failed");
			return out;
		} catch (GeneralSecurityException e) {
			throw new SignatureException(e.getMessage());
		}
	}

	protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
		cipher = rsaCipher(Cipher.DECRYPT_MODE, privateKey);
		// emBits is one less than the modulus bits, e.g. 2048 bits gives emBits 2047 and emLen
		// 256.
		emBits = ((RSAKey) privateKey).getModulus().bitLength() - 1;
		digest.reset();
	}

	protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
		cipher = rsaCipher(Cipher.ENCRYPT_MODE, publicKey);
		emBits = ((RSAKey) publicKey).getModulus().bitLength() - 1;
		digest.reset();
	}

	protected void engineUpdate(byte b) {
		digest.update(b);
	}

	protected void engineUpdate(byte[] b, int off, int len) {
		digest.update(b, off, len);
	}

	private byte[] hash(byte[] mHash, byte[] salt) {
		// M' = eight zero bytes || mHash || salt, hashed into H.
		digest.update(new byte[8], 0, 8);
		digest.update(mHash, 0, mHash.length);
		digest.update(salt, 0, salt.length);
		byte[] h = new byte[digest.getDigestSize()];
		digest.doFinal(h, 0);
		return h;
	}

	/** MGF1 of seed, XORed into db */
	private void maskWith(byte[] seed, byte[] db) {
		byte[] out = new byte[digest.getDigestSize()];
		// Each round hashes seed || counter as four big-endian bytes and XORs up to one digest
		// length into db, so a 223-byte db with SHA-256 takes 7 rounds.
		for (int counter = 0, off = 0; off < db.length; counter++, off += out.length) {
			digest.update(seed, 0, seed.length);
			for (int shift = 24; shift >= 0; shift -= 8)
				digest.update((byte) (counter >>> shift));
			digest.doFinal(out, 0);
			for (int i = 0; i < out.length && off + i < db.length; i++)
				db[off + i] ^= out[i];
		}
	}

	/** the leftmost 8 * emLen - emBits bits of the encoded message are zero */
	private int topMask() {
		// e.g. emBits 2047 gives a shift of 8 * 256 - 2047 = 1 and mask 0x7F, clearing the top
		// bit; emBits 2048 gives shift 0 and mask 0xFF.
		return 0xFF >>> (8 * ((emBits + 7) / 8) - emBits);
	}

	protected byte[] engineSign() throws SignatureException {
		int hLen = digest.getDigestSize();
		byte[] mHash = new byte[hLen];
		digest.doFinal(mHash, 0);
		int emLen = (emBits + 7) / 8;
		// The salt is as long as the digest, so the block needs room for H, the salt, the 0x01
		// separator and the 0xBC trailer.
		if (emLen < 2 * hLen + 2)
			throw new SignatureException("encoding error: key too short for this digest");
		byte[] salt = new byte[hLen];
		random.nextBytes(salt);
		byte[] h = hash(mHash, salt);
		// db = zero bytes || 0x01 || salt; e.g. emLen 256 with SHA-256 gives 223 bytes, 0x01 at
		// 190 and the salt at 191..222.
		byte[] db = new byte[emLen - hLen - 1];
		db[db.length - hLen - 1] = 1;
		System.arraycopy(salt, 0, db, db.length - hLen, hLen);
		maskWith(h, db);
		// Clears the bits above emBits that MGF1 may have set.
		db[0] &= topMask();
		// EM = maskedDB || H || 0xBC, in a block as long as the modulus
		byte[] em = new byte[(emBits + 8) / 8];
		System.arraycopy(db, 0, em, em.length - emLen, db.length);
		System.arraycopy(h, 0, em, em.length - hLen - 1, hLen);
		em[em.length - 1] = (byte) 0xBC;
		return rsa(cipher, em);
	}

	protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
		int hLen = digest.getDigestSize();
		byte[] mHash = new byte[hLen];
		digest.doFinal(mHash, 0);
		int emLen = (emBits + 7) / 8;
		if (sigBytes.length != (emBits + 8) / 8 || emLen < 2 * hLen + 2)
			return false;
		byte[] block = rsa(cipher, sigBytes);
		// off is 1 only when the modulus bit count is a multiple of eight plus one, and then the
		// leading byte must be zero.
		int off = block.length - emLen;
		if ((off == 1 && block[0] != 0) || block[block.length - 1] != (byte) 0xBC
				|| (block[off] & ~topMask()) != 0)
			return false;
		byte[] db = Arrays.copyOfRange(block, off, off + emLen - hLen - 1);
		byte[] h = Arrays.copyOfRange(block, block.length - hLen - 1, block.length - 1);
		maskWith(h, db);
		db[0] &= topMask();
		// After unmasking, every byte ahead of the 0x01 separator must be zero; the recovered salt
		// is then rehashed with mHash and must reproduce H.
		for (int i = 0; i < db.length - hLen - 1; i++) {
			if (db[i] != 0)
				return false;
		}
		if (db[db.length - hLen - 1] != 1)
			return false;
		byte[] salt = Arrays.copyOfRange(db, db.length - hLen, db.length);
		return Arrays.equals(h, hash(mHash, salt));
	}

	protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
		throw new InvalidParameterException("No parameters");
	}

	protected Object engineGetParameter(String param) throws InvalidParameterException {
		throw new InvalidParameterException("No parameters");
	}
}
