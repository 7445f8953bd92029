package com.caltato.crypto.fmsymmetry;

/**
 * DES ecb NONE pad
 * 
 *
 */
public final class DESECBNONEPadding extends DESBase {
	//class members
	private static final int BLOCK_SIZE = 8;	//DES block size
	
	/**
	 * constructor: DESECBNONEPadding
	 */
	public DESECBNONEPadding() {
		super(1,BLOCK_SIZE, 1, 1);
	}

}
