package com.caltato.crypto.fmsymmetry;

import com.caltato.crypto.dev.FMSym;
import com.fmjnicard.fm_jni_api;

import java.security.InvalidKeyException;
import java.security.Key;

/**
 * DES base implement, java side
 * child: DESCBCNONEPadding/DESCBCPKCS5Padding/DESECBNONEPadding/DESECBPKCS5Padding
 * 
 *
 */
public abstract class DESBase extends BlockCipher {
	//class members
	//decrypt: true, encrypt: false
	private boolean decrypt = false;
	byte[] keyData;
	byte[] ivData;
	int u32mode = 0;

	/**
	 * constructor: DESBase
	 * 
	 * @param blockSize
	 * @param padding
	 */
	public DESBase(int algID,int blockSize,int mode, int padding) {
		super(algID,blockSize, mode,padding);
	}
	
	/**
	 * Initialize attribute of this object
	 * 
	 * @param key: user key
	 * @param decrypt: decrypt/encrypt mode flag
	 * @param iv: iv data
	 * @param ivTotalLen: total length of iv data
	 * @throws InvalidKeyException 
	 */
	@Override
	protected void coreInit(Key key,boolean decrypt, byte[] iv, int ivTotalLen,int mode) throws InvalidKeyException {
		// A key whose encoding is null is rejected below with InvalidKeyException.
		byte[] userkey=key.getEncoded ();
		// init decrypt/encrypt mode flag
		this.decrypt = decrypt;
		if (null != userkey) {
			// A private copy is kept so the card calls use the key bytes as they were at init
			// time.
			this.keyData = new byte[userkey.length];
			System.arraycopy(userkey, 0, this.keyData, 0, userkey.length);
		} else {
			throw new InvalidKeyException("Null user key");
		}
		// iv must be non-null and hold at least ivTotalLen bytes, or the copy throws.
		this.ivData = new byte[ivTotalLen];
		System.arraycopy(iv, 0, this.ivData, 0, ivTotalLen);

		switch(mode) {
		case AlgDefine.ECB:
			u32mode = FMSym.FM_ALGMODE_ECB;
			break;
		case AlgDefine.CBC:
			u32mode = FMSym.FM_ALGMODE_CBC;
			break;
		case AlgDefine.OFB:
			break;
		case AlgDefine.CFB:
			break;
		// Any mode id not listed falls back to CBC.
		default:
			u32mode = FMSym.FM_ALGMODE_CBC;
			break;
		}
	}
	
	/**
	 * Encrypt/Decrypt buff data
	 * 
	 * @param bIn: input buff
	 * @param iInOfs: offset of input buff
	 * @param iInLength: real first length of input buff
	 * @param bOut: output buff
	 * @param iOutOfs: offset of output buff
	 */
	protected int coreCrypt(byte[] bIn, int iInOfs, int iInLength, byte[] bOut,	int iOutOfs) {
		// init bIn part as tmp bin
		int u32alg=FMSym.FM_ALG_DES;
		int[] poutdatalen=new int[1];
		int iInLen=0;
		
		byte[] bTmpIn=new byte[iInLength];
		// key handle passed to the card API
		int hKey=50331647;
		System.arraycopy(bIn, iInOfs, bTmpIn, 0, iInLength);
		
		if (decrypt) {
			fm_jni_api.FM_CPC_JNI_Decrypt(hKey, u32alg, u32mode, bIn, iInLength, bOut, poutdatalen, keyData, keyData.length, ivData, ivData.length);
			// The last 8 input ciphertext bytes become the next IV, so calls chain. For example, a
			// 16-byte input copies bytes 8 to 15. Input under 8 bytes throws.
			if(null!=bIn && iInLength!=0){
				iInLen=iInLength;
				System.arraycopy(bIn, iInLen-8, ivData, 0, 8);
			}
		} else {
			fm_jni_api.FM_CPC_JNI_Encrypt(hKey, u32alg, u32mode, bIn, iInLength, bOut, poutdatalen, keyData, keyData.length, ivData, ivData.length);
			// When encrypting, the next IV is the last 8 bytes of the produced ciphertext. Nothing
			// is copied when no bytes were written.
			if(null!=bOut && 0!=poutdatalen[0]){
				iInLen=poutdatalen[0];
				System.arraycopy(bOut, iInLen-8, ivData, 0, 8);
			}
		}
		// Returns the number of bytes written to bOut, or 0 if the card wrote nothing.
		return poutdatalen[0];
	}

	/**
	 * Release resource
	 */
	protected void coreFinal() {
	}
}
