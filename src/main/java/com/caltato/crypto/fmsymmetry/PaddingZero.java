/*
 * Pads with zero bytes up to the next block boundary and unpads by dropping trailing zeros;
 * getPadSize reports 0.
 */
package com.caltato.crypto.fmsymmetry;

import javax.crypto.IllegalBlockSizeException;

final class PaddingZero extends Padding{
	private int algid;
	PaddingZero(int algid){
		this.algid = algid;
	}

	@Override
	final byte[] corePad(byte[] in,int inlen) throws IllegalBlockSizeException{
		int count = inlen % getBlockSize();
		// A whole extra zero block is added when inlen is already a multiple of the block size:
		// with AES, 16 bytes become 32 and 10 bytes become 16.
		byte[] t=new byte[inlen+getBlockSize()-count];
		System.arraycopy(in, 0, t, 0, inlen);
		return t;
	}
	
	@Override
	final int coreUnPad(byte[] in, int inlen){
		// Scans back to the last nonzero byte, so an all-zero input returns 0.
		int i=inlen-1;
		for(i=inlen-1;i>=0 && in[i]==0;i-- );
		return i+1;
	}
	
	@Override
	final int getPadSize(int inlen){
		return 0;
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
