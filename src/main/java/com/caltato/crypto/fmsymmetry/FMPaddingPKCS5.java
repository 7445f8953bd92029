/*
 * Pads input to a multiple of the algorithm's block size and strips that padding again. corePad
 * appends fill bytes whose value is the pad count minus one. coreUnPad reads the count back from
 * the final byte and checks every fill byte against it, so the two must be used as a pair. The
 * block size comes from the AlgDefine code given at construction.
 */
package com.caltato.crypto.fmsymmetry;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

final class FMPaddingPKCS5 extends Padding {
private int algid;	
	FMPaddingPKCS5(int algid) {
		this.algid = algid;
	}

/**
 * Padding method PKCS5
 */
@Override
final byte[] corePad(byte[] input, int inputLen) throws IllegalBlockSizeException
{
	// The pad count runs from 1 to the block size, and a full block is added when inputLen is
	// already aligned. For example, 13 bytes with block 16 get 3 bytes of value 2, and 16 bytes
	// get 16 bytes of value 15.
	int pad = 0;
	byte[] b;
	// Null input is treated as empty, so inputLen must then be 0.
	if(input==null)
		input = new byte[0];

	pad = this.getPadSize(inputLen);
	b = new byte[pad+inputLen];
	System.arraycopy(input, 0, b, 0, inputLen);
	
	for(int i=0; i<pad; i++)
		b[inputLen+i] = (byte)(pad-1);
	return b;
}

/**
 * UnPadding method PKCS5
 */
@Override
final int coreUnPad(byte[] input, int inputLen) throws BadPaddingException {
	int padlen = 0;
    // The last byte plus one is the pad length; for example, a final byte of 2 means 3 pad bytes,
    // and 32 decrypted bytes return 29.
    padlen = input[inputLen-1]&0xff;
    padlen++;
    // Rejects a count longer than the data, then requires each pad byte to carry the same value.
    if(padlen>inputLen)
        throw new BadPaddingException("Invalid padding in final block.");
    for(int i=0; i<padlen; i++)
    {
        if((input[inputLen-i-1]&0xff)!=padlen-1)
            throw new BadPaddingException("Invalid padding in final block");
    }
    return inputLen-padlen;
}

/**
 * Gives 1 to bs and never 0 for a nonzero bs, so some padding is always added.
 */
@Override
final int getPadSize(int inputLen) {
	int bs = this.getBlockSize();
	return bs - inputLen % bs;
}

/**
 * Block size per AlgDefine code: 8 for DES and 3DES, 16 for AES, SM1, SM4 and unknown codes, and 0
 * for RC4 and RC6.
 */
final int getBlockSize() {
	int size = 0;
	switch(algid)
	{
	case AlgDefine.DES:
		size = 8;
		break;
	case AlgDefine.DES3:
		size = 8;
		break;
	case AlgDefine.AES:
		size = 16;
		break;
	case AlgDefine.SM1:
		size = 16;
		break;
	case AlgDefine.RC4:		
		break;
	case AlgDefine.RC6:
		break;
    case AlgDefine.SM4:
    	size = 16;
    	break;
	default:
		size = 16;
	break;
	}
	return size;
}
}
