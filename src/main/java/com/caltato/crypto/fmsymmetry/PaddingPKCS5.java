/*
 * Adds and strips PKCS#5-style padding, in which every pad byte holds the pad count, and logs the
 * input and the padded data in hex.
 */
package com.caltato.crypto.fmsymmetry;

import fisher.man.util.FMLog;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

final class PaddingPKCS5 extends Padding{
	private int algid;
	PaddingPKCS5(int algid){
		this.algid = algid;
	}

	@Override
	final byte[] corePad(byte[] in,int inlen) throws IllegalBlockSizeException{
		if(in == null){
			in=new byte[0];	
		}
		FMLog.printHex(0,"input data to pad",in, 0,inlen);
		// Ranges from 1 up to a full block: with a block size of 8, 13 bytes get three 0x03 bytes
		// and 16 bytes get eight 0x08 bytes.
		int pad = getPadSize(inlen);
		byte[] b = new byte[pad + inlen];
		System.arraycopy(in, 0, b, 0, inlen);
		for(int i=0;i<pad;i++){
			b[inlen+i] = (byte)pad;
		}
		FMLog.printHex(0,"pad data",b,0,b.length);
		return b;
	}
	
	@Override
	final int coreUnPad(byte[] in, int inlen) throws BadPaddingException{
		// The last byte gives the pad length. It must not exceed inlen, and each of that many
		// trailing bytes must equal it, so 16 bytes ending in 03 03 03 return 13.
		int padlen = in[inlen-1]&0xff;
		if(padlen > inlen){
			throw new BadPaddingException("Invalid padding in final block.");
		}
		for(int i=0;i<padlen;i++){
			if((in[inlen-i-1]&0xff) != padlen){
				throw new BadPaddingException("Invalid padding in final block");
			}
		}
		return inlen - padlen;
	}
	
	@Override
	final int getPadSize(int inlen){
		int bs = getBlockSize();
		return bs - inlen%bs;
	}
	
	final int getBlockSize(){
		int size = 0;
		switch(algid){
			case AlgDefine.DES:
				size=8;
				break;
			case AlgDefine.DES3:
				size=8;
				break;
			case AlgDefine.AES:
				size=16;
				break;
			case AlgDefine.SM1:
				size=16;
				break;
			case AlgDefine.RC4:
			case AlgDefine.RC6:
				break;
			case AlgDefine.SM4:
				size=16;
				break;
			default:
				size=16;
		}
		return size;
	}
}
