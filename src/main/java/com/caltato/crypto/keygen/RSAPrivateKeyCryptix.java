/*
 * Holds an RSA private key as a modulus and private exponent only, and encodes them as two MPI
 * values, n followed by d, into a byte array.
 */
package com.caltato.crypto.keygen;

import com.caltato.crypto.util.MPIOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.RSAPrivateKey;

public final class RSAPrivateKeyCryptix implements RSAPrivateKey {
    private static final long serialVersionUID = 1L;
    private final BigInteger n;
    private final BigInteger d;

    public RSAPrivateKeyCryptix(BigInteger n, BigInteger d)
    {
        this.n = n;
        this.d = d;
    }

    @Override
    public String getAlgorithm() {
        return "RSA";
    }

    @Override
    public byte[] getEncoded() {
        // Writes n before d, so a decoder must read them in that order; the stream is flushed and
        // closed before the bytes are taken.
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            MPIOutputStream mos = new MPIOutputStream(baos);
            mos.write(n);
            mos.write(d);
            mos.flush();
            mos.close();
            return baos.toByteArray();
        }
        catch(IOException ioe)
        {
            // The IOException is rethrown unchecked because getEncoded declares no checked
            // exceptions.
            throw new RuntimeException("PANIC");
        }
    }

    @Override
    public String getFormat() {
        return "MPI";
    }

    @Override
    public BigInteger getModulus() {
        return n;
    }

    @Override
    public BigInteger getPrivateExponent() {
        return d;
    }
}
