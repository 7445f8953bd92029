/*
 * Thin wrappers over the symmetric-cipher native calls of fm_jni_api: opening and closing the
 * device, importing and exporting a key by index, and encrypting or decrypting a buffer. The class
 * keeps no state, and every method passes its arguments on unchanged. Either a thrown Exception or
 * a nonzero return code becomes an FMException with a fixed message, so a normal return always
 * yields 0.
 */
package com.caltato.crypto.dev;

import com.fmjnicard.fm_jni_api;

public class FMSym {
	/**
	 * Constants from different groups share values: SCB2_S and SM6 are both 1, and SCB2_G and SM1
	 * are both 2. Only the parameter they are passed to tells them apart.
	 */
	public static final int FM_ALG_SCB2_S = 1;
	public static final int FM_ALG_SCB2_G = 2;
	public static final int FM_ALG_SM6 = 1;  // 对称算法
	public static final int FM_ALG_SM1 = 2;
	public static final int FM_ALG_3DES = 3;
	public static final int FM_ALG_AES = 4;
	public static final int FM_ALG_DES = 5;  
	public static final int FM_ALGMODE_ECB = 0;
	public static final int FM_ALGMODE_CBC = 1; 
	
	public int FMSym_OpenDevice(){
		int rv=0;
		// The native call receives a one-byte id array holding 0 and two zero ints, the same
		// arguments FmImportKey uses before its ECC and RSA imports.
		byte[] id={0};
		try{
			rv= fm_jni_api.FM_CPC_JNI_OpenDeviceForSym(id,0,0);
		}
		catch (Exception e){throw new FMException("OpenDeviceForSym Error\n"); }
		if(rv!=0)	throw new FMException("OpenDeviceForSym Error\n");
		return rv;
	}
	public  int FMSym_CloseDevice(){
		int rv=0;
		try{
			rv= fm_jni_api.FM_CPC_JNI_CloseDeviceForSym();
		}
		catch (Exception e){throw new FMException("CloseDeviceForSym Error\n"); }
		if(rv!=0)	throw new FMException("CloseDeviceForSym Error\n");
		return rv;
	}
	public int FMSym_ImportKey( byte[] KeyData,int KeyLen,int Keynum){
		int rv=0;
		int[] hkey=new int[1];
		// The key index travels in a one-element array, and whatever the native call leaves there
		// is not handed back to the caller.
		hkey[0]=Keynum;
		try{
			rv = fm_jni_api.FM_CPC_JNI_ImportKeyForSym(2, KeyData,KeyLen,hkey);
		}
		catch (Exception e){throw new FMException("ImportKeyForSym Error\n"); }
		if(rv!=0)	throw new FMException("ImportKeyForSym Error\n");
		return rv;
		
	}
	public int FMSym_ExportKey( int Keynum,byte[] KeyData,int[] KeyLen){
		int rv=0;
		
		try{
			// KeyData and KeyLen are the caller's own arrays, passed straight to the native call,
			// so the caller sizes them and reads them afterwards.
			rv = fm_jni_api.FM_CPC_JNI_ExportKeyForSym(Keynum,KeyData,KeyLen);
		}
		catch (Exception e){throw new FMException("ExportKeyForSym Error\n"); }
		if(rv!=0)	throw new FMException("ExportKeyForSym Error\n");
		return rv;
	}
	public int FMSym_Encrypt(int hKey, int u32Alg, int u32WorkMode, 
			           byte[]  pu8InBuf, int u32InLen, byte[]  pu8OutBuf, int[] pu32OutLen, 
					   byte[]  pu8Key , int u32KeyLen, byte[]  pu8IV, int u32IVLen){
        int rv = 0;
		try{rv=fm_jni_api.FM_CPC_JNI_EncryptForSym(hKey,u32Alg,u32WorkMode,pu8InBuf,u32InLen,pu8OutBuf,
				pu32OutLen,pu8Key,u32KeyLen,pu8IV,u32IVLen);}
		catch(Exception e){throw new FMException("EncryptForSym Error\n"); }
		if(rv!=0)	throw new FMException("EncryptForSym Error\n");
		return rv;
		
	}
	public  int FMSym_Decrypt(int hKey, int u32Alg, int u32WorkMode,
			        byte[] pu8InBuf, int u32InLen, byte[]  pu8OutBuf, int[] pu32OutLen,
					byte[]  pu8Key , int u32KeyLen, byte[]  pu8IV, int u32IVLen){
		int rv = 0;
		try{ rv=fm_jni_api.FM_CPC_JNI_DecryptForSym(hKey,u32Alg,u32WorkMode,pu8InBuf,u32InLen,pu8OutBuf,pu32OutLen,
				pu8Key,u32KeyLen,pu8IV,u32IVLen);}
		catch(Exception e){throw new FMException("DecryptForSym Error\n"); }
		if(rv!=0)	throw new FMException("DecryptForSym Error\n");
		return rv;
	}
}
