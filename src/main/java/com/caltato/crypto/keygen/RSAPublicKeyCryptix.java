/*
 * An RSA public key of modulus and public exponent whose encoded form is the two values written as
 * MPIs, n first and then e.
 */
package com.caltato.crypto.keygen;

import com.caltato.crypto.util.MPIOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

public final class RSAPublicKeyCryptix implements RSAPublicKey {
    private static final long serialVersionUID = 1L;
    private final BigInteger n;
    private final BigInteger e;

    public RSAPublicKeyCryptix(BigInteger n, BigInteger e)
    {
        this.n = n;
        this.e = e;
    }

    @Override
    public String getAlgorithm() {
        return "RSA";
    }

    /**
     * Each value is a two-byte bit count followed by its magnitude; for n = 0x1234567 that is 0019
     * then 01234567, and for e = 5 it is 0003 then 05.
     */
    @Override
    public byte[] getEncoded() {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            MPIOutputStream mos = new MPIOutputStream(baos);
            mos.write(n);
            mos.write(e);
            mos.flush();
            mos.close();
            return baos.toByteArray();
        }
        catch(IOException ioe)
        {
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
    public BigInteger getPublicExponent() {
        return e;
    }
}
