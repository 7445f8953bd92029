/*
 * Loads a Java key pair into the crypto card at a given key index and picks the import path from
 * the runtime class of the keys. ECC pairs are packed into fixed-length big-endian buffers, and
 * RSA pairs are converted by RSAConvert. Both are imported between a device open call and a close
 * call. SM9 user and master keys go to their own import calls without that open and close. Each
 * failure, whether thrown or returned as a nonzero code, becomes an FMException.
 */
package com.caltato.crypto.dev;

import com.caltato.crypto.util.RSAConvert;
import com.caltato.crypto.util.Util;
import com.fmjnicard.fm_jni_api;

import fisher.man.jce.provider.asymmetric.sm9.SM9MasterEncPublicKey;
import fisher.man.jce.provider.asymmetric.sm9.SM9MasterSignPublicKey;
import fisher.man.jce.provider.asymmetric.sm9.SM9UserEncPirvateKey;
import fisher.man.jce.provider.asymmetric.sm9.SM9UserPublicKey;
import fisher.man.jce.provider.asymmetric.sm9.SM9UserSignPrivateKey;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECPoint;

public class FmImportKey {
	/**
	 * int转byte
	 */

	public static byte[] intToByteArray(int i) {
		// Writes the int big-endian, most significant byte first; for example, 256 becomes {0x00,
		// 0x00, 0x01, 0x00}.
		byte[] result = new byte[4];
		// 由高位到低位
		result[0] = (byte) ((i >> 24) & 0xFF);
		result[1] = (byte) ((i >> 16) & 0xFF);
		result[2] = (byte) ((i >> 8) & 0xFF);
		result[3] = (byte) (i & 0xFF);
		return result;
	}

	/* 输入参数keynum表示密钥在密码卡内部的密钥索引值 */
	public int importKey(KeyPair kp, int keynum) {
		// ECC, RSA and SM9 user pairs are matched by the private key class, and SM9 master pairs
		// by the public key class. A pair that matches none of these falls through and returns 0
		// with nothing imported.
		PrivateKey priKey = kp.getPrivate();
		PublicKey pubKey = kp.getPublic();
		if (priKey instanceof ECPrivateKey) {
			ECPrivateKey ecprikey = (ECPrivateKey) priKey;
			BigInteger d = ecprikey.getS();
			byte[] bd = d.toByteArray();
			ECPublicKey ecpubkey = (ECPublicKey) pubKey;
			ECPoint ecpoint = ecpubkey.getW();
			BigInteger x = ecpoint.getAffineX();
			BigInteger y = ecpoint.getAffineY();
			byte[] bx = x.toByteArray();
			byte[] by = y.toByteArray();
			byte[] id = { 0 };
			int[] phKey = new int[1];
			phKey[0] = keynum;
			int rv = 0;
			// The public buffer holds a 4-byte bit length, then X in 32 bytes and Y in 32 bytes,
			// 68 in all. The private buffer holds the same length field plus 32 bytes of d.
			byte[] EncPubKey = new byte[68];
			byte[] EncPriKey = new byte[36];
			// The length field is always 256 bits, whatever curve the key comes from.
			int KeyBits = 256;
			byte[] keysize = Util.intToByteArray(KeyBits);
			System.arraycopy(keysize, 0, EncPubKey, 0, 4);
			// toByteArray gives the minimal signed form, so a coordinate may be 33 bytes with a
			// leading zero sign byte, or shorter than 32. Longer values keep their last 32 bytes,
			// and shorter ones are right-aligned over zero padding, so a 31-byte X lands at offset
			// 5.
			if (bx.length > 32)
				System.arraycopy(bx, bx.length - 32, EncPubKey, 4, 32);
			else
				System.arraycopy(bx, 0, EncPubKey, 4 + (32 - bx.length),
						bx.length);
			if (by.length > 32)
				System.arraycopy(by, by.length - 32, EncPubKey, 36, 32);
			else
				System.arraycopy(by, 0, EncPubKey, 36 + (32 - by.length),
						by.length);
			System.arraycopy(keysize, 0, EncPriKey, 0, 4);
			if (bd.length > 32)
				System.arraycopy(bd, bd.length - 32, EncPriKey, 4, 32);
			else
				System.arraycopy(bd, 0, EncPriKey, 4 + (32 - bd.length),
						bd.length);

			// The device is opened for this import alone and closed after it.
			try {
				rv = fm_jni_api.FM_CPC_JNI_OpenDeviceForSym(id, 0, 0);
			} catch (Exception e) {
				throw new FMException("open device error\n");
			}
			if (rv != 0)
				throw new FMException("open device error\n");
			try {
				rv = fm_jni_api.FM_CPC_JNI_ImportECCKeypair(phKey, EncPubKey,
						EncPriKey);
			} catch (Exception e) {
				throw new FMException("import ecc key error\n");
			}
			if (rv != 0)
				throw new FMException("import ecc key error\n");
			try {
				rv = fm_jni_api.FM_CPC_JNI_CloseDeviceForSym();
			} catch (Exception e) {
				throw new FMException("close device error\n");
			}
			if (rv != 0)
				throw new FMException("close device error\n");
		} else if (priKey instanceof RSAPrivateKey) {
			byte[] id = { 0 };
			int[] phKey = new int[1];
			phKey[0] = keynum;
			int rv = 0;
			byte[] pubkey = new byte[516];
			byte[] prikey = new byte[1412];
			// RSAConvert builds the public and private byte forms that the native RSA import
			// takes.
			pubkey = RSAConvert.convertPubkeyKeyToBytes((RSAPublicKey) pubKey);
			prikey = RSAConvert.convertPrivateKeyToBytes((RSAPrivateKey) priKey);
			try {
				rv = fm_jni_api.FM_CPC_JNI_OpenDeviceForSym(id, 0, 0);
			} catch (Exception e) {
				throw new FMException("open device error\n");
			}
			if (rv != 0)
				throw new FMException("open device error\n");
			try {
				rv = fm_jni_api.FM_CPC_JNI_ImportRSAKeypair(phKey, pubkey,
						prikey);
			} catch (Exception e) {
				// This branch also prints the error to standard output before throwing.
				System.out.printf("import rsa key error\n");
				throw new FMException("import rsa key error\n");
			}
			if (rv != 0) {
				System.out.printf("import rsa key error\n");
				throw new FMException("import rsa key error\n");
			}
			try {
				rv = fm_jni_api.FM_CPC_JNI_CloseDeviceForSym();
			} catch (Exception e) {
				throw new FMException("close device error\n");
			}
			if (rv != 0)
				throw new FMException("close device error\n");
		} else if (priKey instanceof SM9UserSignPrivateKey) {
			int[] phKey = new int[1];
			phKey[0] = keynum;
			int rv = 0;
			// The public buffer holds a 4-byte length followed by at most 255 data bytes. Longer
			// data makes arraycopy throw.
			byte[] publicKeyByte = new byte[259];
			byte[] privateKeySignByte = new byte[68];
			SM9UserPublicKey publicKey = (SM9UserPublicKey) pubKey;
			SM9UserSignPrivateKey privateKeySign = (SM9UserSignPrivateKey) priKey;
			int len = publicKey.getData().length;
			// The length goes least significant byte first, the reverse of intToByteArray: 128
			// becomes {0x80, 0x00, 0x00, 0x00}.
			publicKeyByte[0] = (byte) (len & 0xFF);
			publicKeyByte[1] = (byte) (len >> 8 & 0xFF);
			publicKeyByte[2] = (byte) (len >> 16 & 0xFF);
			publicKeyByte[3] = (byte) (len >> 24 & 0xFF);
			System.arraycopy(publicKey.getData(), 0, publicKeyByte, 4, len);
			// The private data is copied to the start of the 68-byte buffer, and any tail it does
			// not fill stays zero.
			System.arraycopy(privateKeySign.getData(), 0, privateKeySignByte, 0,privateKeySign.getData().length);
			try {
				// Type 1 marks a signing key: the encryption private slot is null and the signing
				// buffer goes last.
				rv = fm_jni_api.FM_CPC_JNI_ImportSM9UserKeypair(1,phKey, publicKeyByte, null,privateKeySignByte);
			} catch (Exception e) {
				throw new FMException("import sm9 key error\n");
			}
			if (rv != 0)
				throw new FMException("import sm9 key error\n");

		} else if (priKey instanceof SM9UserEncPirvateKey) {
			int[] phKey = new int[1];
			phKey[0] = keynum;
			int rv = 0;
			byte[] publicKeyByte = new byte[259];
			byte[] privateKeyEncByte = new byte[136];
			SM9UserPublicKey publicKey = (SM9UserPublicKey) pubKey;
			SM9UserEncPirvateKey privateKeyEnc = (SM9UserEncPirvateKey) priKey;
			int len = publicKey.getData().length;
			publicKeyByte[0] = (byte) (len & 0xFF);
			publicKeyByte[1] = (byte) (len >> 8 & 0xFF);
			publicKeyByte[2] = (byte) (len >> 16 & 0xFF);
			publicKeyByte[3] = (byte) (len >> 24 & 0xFF);
			System.arraycopy(publicKey.getData(), 0, publicKeyByte, 4, len);
			System.arraycopy(privateKeyEnc.getData(), 0, privateKeyEncByte, 0,privateKeyEnc.getData().length);
			try {
				// With type 2, the 136-byte private buffer fills the encryption slot and the
				// signing slot is null.
				rv = fm_jni_api.FM_CPC_JNI_ImportSM9UserKeypair(2,phKey, publicKeyByte,privateKeyEncByte, null);
			} catch (Exception e) {
				throw new FMException("import sm9 key error\n");
			}
			if (rv != 0)
				throw new FMException("import sm9 key error\n");

		} else if (pubKey instanceof SM9MasterSignPublicKey) {
			int[] phKey = new int[1];
			phKey[0] = keynum;
			int rv = 0;
			try {
				// Type 1 puts the encoded signing master private key and the public data in the
				// last two slots and leaves the encryption pair null.
				rv = fm_jni_api.FM_CPC_JNI_ImportSM9MasterKeypair(phKey,1, null, null, priKey.getEncoded(),
						((SM9MasterSignPublicKey) pubKey).getData());
			} catch (Exception e) {
				throw new FMException("import sm9 master key error\n");
			}
			if (rv != 0)
				throw new FMException("import sm9 master key error\n");

		} else if (pubKey instanceof SM9MasterEncPublicKey){
			int[] phKey = new int[1];
			phKey[0] = keynum;
			int rv = 0;
			try {
				// Type 2 fills the first two slots with the encryption master pair and leaves the
				// signing slots null.
				rv = fm_jni_api.FM_CPC_JNI_ImportSM9MasterKeypair(phKey,2,priKey.getEncoded(), ((SM9MasterEncPublicKey) pubKey)
						.getData(), null, null);
			} catch (Exception e) {
				throw new FMException("import sm9 master key error\n");
			}
			if (rv != 0)
				throw new FMException("import sm9 master key error\n");

		}

		return 0;
	}

}
