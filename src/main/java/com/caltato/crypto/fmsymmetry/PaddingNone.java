/*
 * Applies no padding: corePad copies the input only when its length is a whole number of blocks,
 * coreUnPad returns the length unchanged, and getPadSize reports 0.
 */
package com.caltato.crypto.fmsymmetry;

import javax.crypto.IllegalBlockSizeException;

final class PaddingNone extends Padding{
	private int algid;
	
	PaddingNone(int algid){
		this.algid = algid;
	}

	@Override
	final int coreUnPad(byte[] in, int inlen){
		return inlen;	
	}
	
	@Override
	final byte[] corePad(byte[] in,int inlen) throws IllegalBlockSizeException{
		// A null input becomes an empty array, so a length of zero passes the block check.
		if(in == null){
			in=new byte[0];	
		}
		// For AES, 20 bytes leave a remainder of 4 and throw, while 32 bytes are copied.
		if(inlen % getBlockSize() != 0){
			throw new IllegalBlockSizeException("Input buffer not a multiple of BlockSize(" 
					+ getBlockSize() + ")");
		}
		byte[] t = new byte[inlen];
		System.arraycopy(in,0,t,0,inlen);
		return t;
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
