package com.caltato.crypto.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Writes BigIntegers as MPIs: the bit count in two bytes, then the magnitude.
 */
public class MPIOutputStream extends FilterOutputStream {
	public MPIOutputStream(OutputStream out) {
		super(out);
	}

	public void write(BigInteger value) throws IOException {
		int bits = value.bitLength();
		out.write(bits >>> 8);
		out.write(bits);
		out.write(Util.toFixedLenByteArray(value, (bits + 7) / 8));
	}
}
