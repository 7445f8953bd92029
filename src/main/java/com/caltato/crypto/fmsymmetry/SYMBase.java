/*
 * Connects symmetric block ciphers (AES, DES, DES3, SM1, SM4) to a native card library through
 * fm_jni_api, as the core hooks of BlockCipher. coreInit stores the direction, key bytes, IV and a
 * mode code in instance fields. coreCrypt reads those fields on each call, so coreInit must run
 * first, and it writes a new chaining value back to ivData so that consecutive calls continue one
 * stream. ECB and CBC go straight to the native encrypt or decrypt call. OFB and CFB are built in
 * Java from a native CBC or ECB encryption followed by an XOR with the input. The nested classes
 * only fix the algorithm, block size, mode and padding for each combination.
 */
package com.caltato.crypto.fmsymmetry;

import com.caltato.crypto.dev.FMException;
import com.caltato.crypto.dev.FMSym;
import com.fmjnicard.fm_jni_api;

import fisher.man.util.FMLog;

import java.security.InvalidKeyException;
import java.security.Key;

/**
 * This class implements the Symmetric algorithms to work with JCE
 */
public abstract class SYMBase extends BlockCipher {

	/**
	 * true - decrypt, false - encrypt
	 */
	private boolean decrypt = false;

	/**
	 * pass to jni, below is define
	 * FM_SYM_ECB 00
	 * FM_SYM_CBC 01
	 * FM_SYM_OFB 03
	 * FM_SYM_CFB 04
	 */
	protected int u32mode = 0;

	/**
	 * Key bytes passed to every native call together with their length. coreInit replaces them
	 * with the encoded key only when keynum is 0; otherwise the array keeps its earlier contents
	 * and is still passed.
	 */
	protected byte[] keyData = new byte[16];

	/**
	 * Chaining value for the next coreCrypt call. coreInit sets it from the caller's IV, and each
	 * successful call with data overwrites its first block with the value that continues the
	 * stream.
	 */
	protected byte[] ivData = new byte[16];

	/**
	 * Constructor
	 *
	 * @param algo Symmetric algorithm ID
	 * @param blocksize Crypto block size
	 * @param defaultmode Default mode to use
	 * @param defaultpadding Default padding to use
	 */
	public SYMBase (int algo, int blocksize, int defaultmode, int defaultpadding) {
		super(algo, blocksize, defaultmode, defaultpadding);
	}

	/**
	 * Collects the state that coreCrypt reads later. OFB and CFB get the codes 3 and 4. coreCrypt
	 * matches on these codes to run its own keystream logic and never passes them to the native
	 * call.
	 */
	@Override
	protected void coreInit(Key key, boolean opmode, byte[] iv, int ivlen, int mode) throws InvalidKeyException {
		//processa a chave
		if ( keynum == 0) {
			// Key.getEncoded may return null for keys that have no encoding; keyData is then left
			// as it was.
			byte[] userkey = key.getEncoded();
			if (userkey != null) {
				FMLog.printString(0, "userkey length:"+userkey.length);
				// A fresh array sized to the key, so a 24-byte DES3 key gives a keyData.length of
				// 24, and that length is handed to the native call.
				keyData = new byte[userkey.length];
				System.arraycopy(userkey, 0, keyData, 0, userkey.length);
			}
		}
		// true sends coreCrypt down its decrypt branches.
		decrypt = opmode;
		// Copies exactly ivlen bytes. iv must hold at least that many bytes or arraycopy throws.
		ivData = new byte[ivlen];
		System.arraycopy(iv, 0,ivData, 0,ivlen);
		if ( ivData != null) {
			FMLog.printHex(0, "ivData:", ivData, 0, ivData.length);
		}
		switch (mode) {
			case AlgDefine.ECB:
				FMLog.printString(0, "ECB");
				u32mode = FMSym.FM_ALGMODE_ECB;
				break;
			case AlgDefine.CBC:
				FMLog.printString(0, "CBC");
				u32mode = FMSym.FM_ALGMODE_CBC;
				break;
			case AlgDefine.OFB:
				FMLog.printString(0, "OFB");
				u32mode = 3;
				break;
			case AlgDefine.CFB:
				FMLog.printString(0, "CFB");
				u32mode = 4;
				break;
			// Any mode value other than ECB, CBC, OFB or CFB silently uses CBC.
			default:
				FMLog.printString(0, "CBC");
				u32mode = FMSym.FM_ALGMODE_CBC;
				break;
		}
	}

	/**
	 * Runs one native call over inputLen bytes of in, starting at inOffset. It copies the produced
	 * bytes into output at outOffset and returns their count. An exception from the native call is
	 * rethrown at once as FMException. A nonzero rv reaches the shared check at the end and is
	 * also thrown as FMException. On success, ivData holds the chaining value for the next call.
	 */
	@Override
	protected int coreCrypt(byte[] in, int inOffset, int inputLen, byte[] output, int outOffset) {
		int u32alg = algType;
		int[] outlen = new int[1];
		int len = 0;
		// Working copy of the input. The OFB branches overwrite it with zeros, so in itself is
		// never changed.
		byte[] tmp = new byte[inputLen];
		int rv = 0;
		int hkey = 0;
		// Scratch output sized to the space left in output. outlen[0] starts as that capacity, and
		// the native call replaces it with the length it produced.
		byte[] out = new byte[output.length - outOffset];

		outlen[0] = out.length;
		FMLog.printHex(0, "in data:", in, 0, in.length);
		FMLog.printString(0, "inOffset:"+inOffset);
		System.arraycopy(in, inOffset,tmp, 0,inputLen);
		// keynum 0: work with the key bytes held in keyData
		if (keynum == 0) {
			// With no key number, this fixed handle constant is passed in place of keynum.
			hkey = 0x02FFFFFF;
		}
		else {
			// A nonzero keynum becomes the handle, and keyData is still passed alongside it.
			hkey = keynum;
		}

		FMLog.printString(0, "keynum:"+hkey);
		if (keyData != null) {
			FMLog.printString(0, "key data length:"+keyData.length);
		}
		if (ivData != null) {
			FMLog.printHex(0, "iv data:", ivData, 0, ivData.length);
		}
		if (decrypt) {
			//解密
			FMLog.printString(0, "decrypt");
			// Mode 1 is CBC in the u32mode table. CBC over zero blocks with the current IV yields
			// E(IV), E(E(IV)), and so on, which is exactly the OFB keystream. Decryption is
			// therefore the same operation as encryption.
			if (u32mode == 3) {
				// encrypting zeros yields the keystream, XORed with the input below
				for (int i = 0; i < inputLen; i++) {
					tmp[i] = 0x00;
				}
				try{
					rv = fm_jni_api.FM_CPC_JNI_Encrypt(hkey, u32alg, 1,tmp, inputLen,out, outlen,keyData,keyData.length,ivData,ivData.length);
				}
				catch(Exception e){
					FMLog.printString(2, "Decrypt Failure\n"+e.toString());
					throw new com.caltato.crypto.dev.FMException("Decrypt Failure\n");
				}
				if (rv == 0) {
					if ( in != null && inputLen != 0 ) {
						len = inputLen;
						// The last keystream block becomes the next IV. It is taken before the XOR
						// below overwrites out; taken afterwards it would be output data rather
						// than keystream. inputLen must be at least one block, or the offset goes
						// negative.
						System.arraycopy(out, len - BLOCK_SIZE, ivData, 0,  BLOCK_SIZE);
					}
					for (int i = 0; i < inputLen; i++) {
						// Keystream XOR ciphertext gives the plaintext over the first inputLen
						// bytes.
						out[i] ^= in[inOffset + i];
					}
				}
				if (out != null) {
					FMLog.printHex(0, "out data:", out, 0, out.length);
				}
			}
			else if (u32mode == 4) {
				// ECB over IV || data gives the CFB keystream
				int alglen = 16;
				// An extra 16-byte block goes in front and holds the IV. The ECB call (mode 0)
				// then returns E(IV), E(C1), E(C2) lined up with the ciphertext blocks. The fixed
				// 16 matches the block size passed by the SM1 and SM4 CFB classes, which are the
				// only CFB classes below.
				byte[] ptmpdata = new byte[inputLen+alglen];
				byte[] ptmpOutData = new byte[inputLen+alglen];
				System.arraycopy(ivData, 0,ptmpdata, 0,alglen);
				System.arraycopy(tmp, 0,ptmpdata, alglen,inputLen);
				try{
					rv = fm_jni_api.FM_CPC_JNI_Encrypt(hkey, u32alg, 0,ptmpdata, inputLen+alglen,ptmpOutData, outlen,keyData,keyData.length,ivData,ivData.length);
				}
				catch(Exception e){
					FMLog.printString(2, "Encrypt Failure\n"+e.toString());
					throw new com.caltato.crypto.dev.FMException("Encrypt Failure\n");
				}
				if (rv == 0) {
					for (int i = 0; i < inputLen; i++) {
						// Example with 32 input bytes: ECB over IV||C1||C2 gives E(IV), E(C1),
						// E(C2). XOR of the first 32 bytes with C1||C2 yields P1 and P2, and the
						// trailing E(C2) block is dropped.
						ptmpOutData[i] ^= in[inOffset + i];
					}
					System.arraycopy(ptmpOutData, 0,out, 0,inputLen);
					// The next IV is the last ciphertext block. It is read from the input, because
					// in decryption the input is the ciphertext.
					System.arraycopy(in, inOffset + inputLen - alglen, ivData, 0, alglen);

					if ( out != null && outlen[0] != 0 ) {
						// The native length includes the extra leading block, so 48 becomes 32 and
						// matches inputLen.
						outlen[0] -= alglen;
						len = outlen[0];
					}
					if (out != null) {
						FMLog.printHex(0, "out data:", out, 0, out.length);
					}
				}
			}
			else {
				try{
					// ECB and CBC decryption is done entirely by the native call using u32mode.
					rv = fm_jni_api.FM_CPC_JNI_Decrypt(hkey, u32alg, u32mode,tmp, inputLen,out, outlen,keyData,keyData.length,ivData,ivData.length);
				}
				catch(Exception e){
					FMLog.printString(2, "Decrypt Failure\n"+e.toString());
					throw new com.caltato.crypto.dev.FMException("Decrypt Failure\n");
				}
				if (rv == 0) {
					if ( in != null && inputLen != 0 ) {
						len = inputLen;
						// The next IV is the last ciphertext block of this input, which lets the
						// following call continue the CBC chain.
						System.arraycopy(in, inOffset + len - BLOCK_SIZE, ivData, 0, BLOCK_SIZE);
					}
				}
				if (out != null) {
					FMLog.printHex(0, "out data:", out, 0, out.length);
				}
			}
		}
		else {
			FMLog.printString(0, "encrypt");
			// Same keystream construction as OFB decryption. Here the IV offset comes from the
			// native outlen[0] instead of inputLen.
			if (u32mode == 3) {
				// encrypting zeros yields the keystream, XORed with the input below
				for (int i = 0; i < inputLen; i++) {
					tmp[i] = 0x00;
				}
				try{
					rv = fm_jni_api.FM_CPC_JNI_Encrypt(hkey, u32alg, 1,tmp, inputLen,out, outlen, keyData, keyData.length, ivData,ivData.length);
				}
				catch(Exception e){
					FMLog.printString(2, "Encrypt Failure\n"+e.toString());
					throw new com.caltato.crypto.dev.FMException("Encrypt Failure\n");
				}
				if (rv == 0) {
					if ( out != null && outlen[0] != 0 ) {
						len = outlen[0];
						// Saved before the XOR, so ivData gets the last keystream block rather
						// than ciphertext.
						System.arraycopy(out, len - BLOCK_SIZE, ivData, 0, BLOCK_SIZE);
					}
					for (int i = 0; i < inputLen; i++) {
						out[i] ^= in[inOffset + i];
					}
					if (out != null) {
						FMLog.printHex(0, "out data:", out, 0, out.length);
					}
				}
			}
			else if (u32mode == 4) {
				int alglen = 16;
				// The leading block stays zero here instead of holding the IV. With mode 1 (CBC)
				// and ivData as the IV, the native output for that block is E(IV). The next block
				// is then E(E(IV) XOR P1) = E(C1), and so on, so each output block is the
				// keystream for the following input block.
				byte[] ptmpdata = new byte[inputLen+alglen];
				byte[] ptmpOutData = new byte[inputLen+alglen];
				System.arraycopy(tmp, 0,ptmpdata, alglen,inputLen);
				try{
					rv = fm_jni_api.FM_CPC_JNI_Encrypt(hkey, u32alg, 1,ptmpdata, inputLen+alglen,ptmpOutData, outlen, keyData, keyData.length, ivData,ivData.length);
				}
				catch(Exception e){
					FMLog.printString(2, "Encrypt Failure\n"+e.toString());
					throw new com.caltato.crypto.dev.FMException("Encrypt Failure\n");
				}
				if (rv == 0) {
					for (int i = 0; i < inputLen; i++) {
						// Example with 32 bytes: the output blocks are E(IV), E(C1), E(C2). XOR
						// with P1||P2 gives C1 = E(IV)^P1 and C2 = E(C1)^P2, and E(C2) is
						// discarded.
						ptmpOutData[i] ^= in[inOffset + i];
					}
					System.arraycopy(ptmpOutData, 0,out, 0,inputLen);
					// The next IV is the last ciphertext block, which is in out after the copy
					// above.
					System.arraycopy(out, inputLen - alglen, ivData, 0, alglen);

					if ( out != null && outlen[0] != 0 ) {
						outlen[0] -= alglen;
						len = outlen[0];
					}
					if (out != null) {
						FMLog.printHex(0, "out data:", out, 0, out.length);
					}
				}
			}
			else {
				try{
					// ECB and CBC encryption: the native call applies u32mode directly.
					rv = fm_jni_api.FM_CPC_JNI_Encrypt(hkey, u32alg, u32mode,tmp, inputLen,out, outlen, keyData, keyData.length, ivData,ivData.length);
				}
				catch(Exception e){
					FMLog.printString(2, "Encrypt Failure\n"+e.toString());
					throw new com.caltato.crypto.dev.FMException("Encrypt Failure\n");
				}
				if (rv == 0) {
					if ( out != null && outlen[0] != 0 ) {
						len = outlen[0];
						// The last output block becomes ivData, so a following CBC call continues
						// the chain.
						System.arraycopy(out, len - BLOCK_SIZE, ivData, 0, BLOCK_SIZE);
					}
					if (out != null) {
						FMLog.printHex(0, "out data:", out, 0, out.length);
					}
				}
			}
		}
		// Every branch leaves a native error in rv, so one check covers them all; on failure out
		// is never copied to output.
		if (rv != 0) {
			FMLog.printString(2, "Encrypt/Decrypt Failure, rv="+rv);
			throw new com.caltato.crypto.dev.FMException("Encrypt/Decrypt Failure, rv = "+ rv + "\n");
		}
		// outlen[0] must fit in the space after outOffset. For OFB it is the native length, and
		// for CFB it has already been reduced by the extra block.
		System.arraycopy(out, 0, output, outOffset, outlen[0]);
		return outlen[0];
	}

	/**
	 * Nothing to do here: all chaining state lives in ivData, which coreCrypt updates on each
	 * call.
	 */
	@Override
	protected void coreFinal() {
	}

	/**
	 * AES CBC NoPadding implementation
	 */
	public static class AESCBCNONEPadding extends SYMBase {
		/**
		 * Used only as the block-size argument below. The unqualified BLOCK_SIZE in coreCrypt does
		 * not resolve to this nested private field.
		 */
		final static private int BLOCK_SIZE = 16;
		public AESCBCNONEPadding()
		{
			super(AlgDefine.AES, BLOCK_SIZE, AlgDefine.CBC, AlgDefine.NoPadding);
		}
	}

	/**
	 * AES CBC PKCS5Padding implementation
	 */
	public static class AESCBCPKCS5Padding extends SYMBase {
		final static private int BLOCK_SIZE = 16;
		public AESCBCPKCS5Padding()
		{
			super(AlgDefine.AES, BLOCK_SIZE, AlgDefine.CBC, AlgDefine.PKCS5Padding);
		}
	}

	/**
	 * AES ECB NoPadding implementation
	 */
	public static class AESECBNONEPadding extends SYMBase {
		final static private int BLOCK_SIZE = 16;
		public AESECBNONEPadding()
		{
			super(AlgDefine.AES, BLOCK_SIZE, AlgDefine.ECB, AlgDefine.NoPadding);
		}
	}
	/**
	 * AES ECB PKCS5Padding implementation
	 */
	public static class AESECBPKCS5Padding extends SYMBase {
		final static private int BLOCK_SIZE = 16;
		public AESECBPKCS5Padding()
		{
			super(AlgDefine.AES, BLOCK_SIZE, AlgDefine.ECB, AlgDefine.PKCS5Padding);
		}
	}
	/**
	 * AES ECB ZeroPadding implementation
	 */
	public static class AESECBZeroPadding extends SYMBase {
		final static private int BLOCK_SIZE = 16;
		public AESECBZeroPadding()
		{
			super(AlgDefine.AES, BLOCK_SIZE, AlgDefine.ECB, AlgDefine.ZeroPadding);
		}
	}

	/**
	 * AES CBC ZeroPadding implementation
	 */
	public static class AESCBCZeroPadding extends SYMBase {
		final static private int BLOCK_SIZE = 16;
		public AESCBCZeroPadding()
		{
			super(AlgDefine.AES, BLOCK_SIZE, AlgDefine.CBC, AlgDefine.ZeroPadding);
		}
	}

	/**
	 * DES3 CBC NoPadding implementation
	 */
	public static class DES3CBCNONEPadding extends SYMBase {
		/**
		 * The DES3 and DES classes pass 8-byte blocks and use only ECB and CBC, which the native
		 * call handles. The fixed 16-byte CFB layout in coreCrypt therefore never applies to them.
		 */
		final static private int BLOCK_SIZE = 8;
		public DES3CBCNONEPadding()
		{
			super(AlgDefine.DES3, BLOCK_SIZE, AlgDefine.CBC, AlgDefine.NoPadding);
		}
	}

	/**
	 * DES3 CBC PKCS5Padding implementation
	 */
	public static class DES3CBCPKCS5Padding extends SYMBase {
		final static private int BLOCK_SIZE = 8;
		public DES3CBCPKCS5Padding()
		{
			super(AlgDefine.DES3, BLOCK_SIZE, AlgDefine.CBC, AlgDefine.PKCS5Padding);
		}
	}

	/**
	 * DES3 ECB NoPadding implementation
	 */
	public static class DES3ECBNONEPadding extends SYMBase {
		final static private int BLOCK_SIZE = 8;
		public DES3ECBNONEPadding()
		{
			super(AlgDefine.DES3, BLOCK_SIZE, AlgDefine.ECB, AlgDefine.NoPadding);
		}
	}

	/**
	 * DES3 ECB PKCS5Padding implementation
	 */
	public static class DES3ECBPKCS5Padding extends SYMBase {
		final static private int BLOCK_SIZE = 8;
		public DES3ECBPKCS5Padding()
		{
			super(AlgDefine.DES3, BLOCK_SIZE, AlgDefine.ECB, AlgDefine.PKCS5Padding);
		}
	}
	/**
	 * DES3 ECB ZeroPadding implementation
	 */
	public static class DES3ECBZeroPadding extends SYMBase {
		final static private int BLOCK_SIZE = 8;
		public DES3ECBZeroPadding()
		{
			super(AlgDefine.DES3, BLOCK_SIZE, AlgDefine.ECB, AlgDefine.ZeroPadding);
		}
	}

	/**
	 * DES3 CBC ZeroPadding implementation
	 */
	public static class DES3CBCZeroPadding extends SYMBase {
		final static private int BLOCK_SIZE = 8;
		public DES3CBCZeroPadding()
		{
			super(AlgDefine.DES3, BLOCK_SIZE, AlgDefine.CBC, AlgDefine.ZeroPadding);
		}
	}

	/**
	 * DES CBC NoPadding implementation
	 */
	public static class DESCBCNONEPadding extends SYMBase {
		final static private int BLOCK_SIZE = 8;
		public DESCBCNONEPadding()
		{
			super(AlgDefine.DES, BLOCK_SIZE, AlgDefine.CBC, AlgDefine.NoPadding);
		}
	}

	/**
	 * DES CBC PKCS5Padding implementation
	 */
	public static class DESCBCPKCS5Padding extends SYMBase {
		final static private int BLOCK_SIZE = 8;
		public DESCBCPKCS5Padding()
		{
			super(AlgDefine.DES, BLOCK_SIZE, AlgDefine.CBC, AlgDefine.PKCS5Padding);
		}
	}

	/**
	 * DES ECB NoPadding implementation
	 */
	public static class DESECBNONEPadding extends SYMBase {
		final static private int BLOCK_SIZE = 8;
		public DESECBNONEPadding()
		{
			super(AlgDefine.DES, BLOCK_SIZE, AlgDefine.ECB, AlgDefine.NoPadding);
		}
	}

	/**
	 * DES ECB PKCS5Padding implementation
	 */
	public static class DESECBPKCS5Padding extends SYMBase {
		final static private int BLOCK_SIZE = 8;
		public DESECBPKCS5Padding()
		{
			super(AlgDefine.DES, BLOCK_SIZE, AlgDefine.ECB, AlgDefine.PKCS5Padding);
		}
	}
	/**
	 * DES ECB ZeroPadding implementation
	 */
	public static class DESECBZeroPadding extends SYMBase {
		final static private int BLOCK_SIZE = 8;
		public DESECBZeroPadding()
		{
			super(AlgDefine.DES, BLOCK_SIZE, AlgDefine.ECB, AlgDefine.ZeroPadding);
		}
	}

	/**
	 * DES CBC ZeroPadding implementation
	 */
	public static class DESCBCZeroPadding extends SYMBase {
		final static private int BLOCK_SIZE = 8;
		public DESCBCZeroPadding()
		{
			super(AlgDefine.DES, BLOCK_SIZE, AlgDefine.CBC, AlgDefine.ZeroPadding);
		}
	}

	/**
	 * SM1 CBC NoPadding implementation
	 */
	public static class SM1CBCNONEPadding extends SYMBase {
		final static private int BLOCK_SIZE = 16;
		public SM1CBCNONEPadding()
		{
			super(AlgDefine.SM1, BLOCK_SIZE, AlgDefine.CBC, AlgDefine.NoPadding);
		}
	}

	/**
	 * SM1 CBC PKCS5Padding implementation
	 */
	public static class SM1CBCPKCS5Padding extends SYMBase {
		final static private int BLOCK_SIZE = 16;
		public SM1CBCPKCS5Padding()
		{
			super(AlgDefine.SM1, BLOCK_SIZE, AlgDefine.CBC, AlgDefine.PKCS5Padding);
		}
	}

	/**
	 * SM1 ECB NoPadding implementation
	 */
	public static class SM1ECBNONEPadding extends SYMBase {
		final static private int BLOCK_SIZE = 16;
		public SM1ECBNONEPadding()
		{
			super(AlgDefine.SM1, BLOCK_SIZE, AlgDefine.ECB, AlgDefine.NoPadding);
		}
	}
	/**
	 * SM1 ECB PKCS5Padding implementation
	 */
	public static class SM1ECBPKCS5Padding extends SYMBase {
		final static private int BLOCK_SIZE = 16;
		public SM1ECBPKCS5Padding()
		{
			super(AlgDefine.SM1, BLOCK_SIZE, AlgDefine.ECB, AlgDefine.PKCS5Padding);
		}
	}
	/**
	 * SM1 ECB ZeroPadding implementation
	 */
	public static class SM1ECBZeroPadding extends SYMBase {
		final static private int BLOCK_SIZE = 16;
		public SM1ECBZeroPadding()
		{
			super(AlgDefine.SM1, BLOCK_SIZE, AlgDefine.ECB, AlgDefine.ZeroPadding);
		}
	}

	/**
	 * SM1 CBC ZeroPadding implementation
	 */
	public static class SM1CBCZeroPadding extends SYMBase {
		final static private int BLOCK_SIZE = 16;
		public SM1CBCZeroPadding()
		{
			super(AlgDefine.SM1, BLOCK_SIZE, AlgDefine.CBC, AlgDefine.ZeroPadding);
		}
	}

	/**
	 * SM1 OFB NoPadding implementation
	 */
	public static class SM1OFBNONEPadding extends SYMBase {
		/**
		 * OFB classes go through coreCrypt's Java keystream branch, which runs the native call in
		 * mode 1.
		 */
		final static private int BLOCK_SIZE = 16;
		public SM1OFBNONEPadding()
		{
			super(AlgDefine.SM1, BLOCK_SIZE, AlgDefine.OFB, AlgDefine.NoPadding);
		}
	}
	/**
	 * SM1 OFB PKCS5Padding implementation
	 */
	public static class SM1OFBPKCS5Padding extends SYMBase {
		final static private int BLOCK_SIZE = 16;
		public SM1OFBPKCS5Padding()
		{
			super(AlgDefine.SM1, BLOCK_SIZE, AlgDefine.OFB, AlgDefine.PKCS5Padding);
		}
	}
	/**
	 * SM1 OFB ZeroPadding implementation
	 */
	public static class SM1OFBZeroPadding extends SYMBase {
		final static private int BLOCK_SIZE = 16;
		public SM1OFBZeroPadding()
		{
			super(AlgDefine.SM1, BLOCK_SIZE, AlgDefine.OFB, AlgDefine.ZeroPadding);
		}
	}

	/**
	 * SM1 CFB NoPadding implementation
	 */
	public static class SM1CFBNONEPadding extends SYMBase {
		/**
		 * CFB classes depend on coreCrypt's fixed 16-byte leading block, which equals the block
		 * size given here.
		 */
		final static private int BLOCK_SIZE = 16;
		public SM1CFBNONEPadding()
		{
			super(AlgDefine.SM1, BLOCK_SIZE, AlgDefine.CFB, AlgDefine.NoPadding);
		}
	}
	/**
	 * SM1 CFB PKCS5Padding implementation
	 */
	public static class SM1CFBPKCS5Padding extends SYMBase {
		final static private int BLOCK_SIZE = 16;
		public SM1CFBPKCS5Padding()
		{
			super(AlgDefine.SM1, BLOCK_SIZE, AlgDefine.CFB, AlgDefine.PKCS5Padding);
		}
	}
	/**
	 * SM1 CFB ZeroPadding implementation
	 */
	public static class SM1CFBZeroPadding extends SYMBase {
		final static private int BLOCK_SIZE = 16;
		public SM1CFBZeroPadding()
		{
			super(AlgDefine.SM1, BLOCK_SIZE, AlgDefine.CFB, AlgDefine.ZeroPadding);
		}
	}
	/**
	 * SM4 CBC NoPadding implementation
	 */
	public static class SM4CBCNONEPadding extends SYMBase {
		/**
		 * The SM4 classes repeat the SM1 set of modes and paddings with the SM4 algorithm id.
		 */
		final static private int BLOCK_SIZE = 16;
		public SM4CBCNONEPadding()
		{
			super(AlgDefine.SM4, BLOCK_SIZE, AlgDefine.CBC, AlgDefine.NoPadding);
		}
	}

	/**
	 * SM4 CBC PKCS5Padding implementation
	 */
	public static class SM4CBCPKCS5Padding extends SYMBase {
		final static private int BLOCK_SIZE = 16;
		public SM4CBCPKCS5Padding()
		{
			super(AlgDefine.SM4, BLOCK_SIZE, AlgDefine.CBC, AlgDefine.PKCS5Padding);
		}
	}

	/**
	 * SM4 ECB NoPadding implementation
	 */
	public static class SM4ECBNONEPadding extends SYMBase {
		final static private int BLOCK_SIZE = 16;
		public SM4ECBNONEPadding()
		{
			super(AlgDefine.SM4, BLOCK_SIZE, AlgDefine.ECB, AlgDefine.NoPadding);
		}
	}
	/**
	 * SM4 ECB PKCS5Padding implementation
	 */
	public static class SM4ECBPKCS5Padding extends SYMBase {
		final static private int BLOCK_SIZE = 16;
		public SM4ECBPKCS5Padding()
		{
			super(AlgDefine.SM4, BLOCK_SIZE, AlgDefine.ECB, AlgDefine.PKCS5Padding);
		}
	}
	/**
	 * SM4 ECB ZeroPadding implementation
	 */
	public static class SM4ECBZeroPadding extends SYMBase {
		final static private int BLOCK_SIZE = 16;
		public SM4ECBZeroPadding()
		{
			super(AlgDefine.SM4, BLOCK_SIZE, AlgDefine.ECB, AlgDefine.ZeroPadding);
		}
	}

	/**
	 * SM4 CBC ZeroPadding implementation
	 */
	public static class SM4CBCZeroPadding extends SYMBase {
		final static private int BLOCK_SIZE = 16;
		public SM4CBCZeroPadding()
		{
			super(AlgDefine.SM4, BLOCK_SIZE, AlgDefine.CBC, AlgDefine.ZeroPadding);
		}
	}
	/**
	 * SM4 OFB NoPadding implementation
	 */
	public static class SM4OFBNONEPadding extends SYMBase {
		final static private int BLOCK_SIZE = 16;
		public SM4OFBNONEPadding()
		{
			super(AlgDefine.SM4, BLOCK_SIZE, AlgDefine.OFB, AlgDefine.NoPadding);
		}
	}
	/**
	 * SM4 OFB PKCS5Padding implementation
	 */
	public static class SM4OFBPKCS5Padding extends SYMBase {
		final static private int BLOCK_SIZE = 16;
		public SM4OFBPKCS5Padding()
		{
			super(AlgDefine.SM4, BLOCK_SIZE, AlgDefine.OFB, AlgDefine.PKCS5Padding);
		}
	}
	/**
	 * SM4 OFB ZeroPadding implementation
	 */
	public static class SM4OFBZeroPadding extends SYMBase {
		final static private int BLOCK_SIZE = 16;
		public SM4OFBZeroPadding()
		{
			super(AlgDefine.SM4, BLOCK_SIZE, AlgDefine.OFB, AlgDefine.ZeroPadding);
		}
	}

	/**
	 * SM4 CFB NoPadding implementation
	 */
	public static class SM4CFBNONEPadding extends SYMBase {
		final static private int BLOCK_SIZE = 16;
		public SM4CFBNONEPadding()
		{
			super(AlgDefine.SM4, BLOCK_SIZE, AlgDefine.CFB, AlgDefine.NoPadding);
		}
	}
	/**
	 * SM4 CFB PKCS5Padding implementation
	 */
	public static class SM4CFBPKCS5Padding extends SYMBase {
		final static private int BLOCK_SIZE = 16;
		public SM4CFBPKCS5Padding()
		{
			super(AlgDefine.SM4, BLOCK_SIZE, AlgDefine.CFB, AlgDefine.PKCS5Padding);
		}
	}
	/**
	 * SM4 CFB ZeroPadding implementation
	 */
	public static class SM4CFBZeroPadding extends SYMBase {
		final static private int BLOCK_SIZE = 16;
		public SM4CFBZeroPadding()
		{
			super(AlgDefine.SM4, BLOCK_SIZE, AlgDefine.CFB, AlgDefine.ZeroPadding);
		}
	}
}
