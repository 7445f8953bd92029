/*
 * An RSA private key holding the modulus, both exponents and the CRT values (the primes, their
 * exponents and the coefficient), all fixed at construction and returned unchanged by the standard
 * RSAPrivateCrtKey getters.
 */
package com.caltato.crypto.keygen;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;

public final class RSAPrivateCrtKeyCryptix implements RSAPrivateCrtKey {
    private static final long serialVersionUID = 1L;
    private final BigInteger n;
    private final BigInteger e;
    private final BigInteger d;
    private final BigInteger p;
    private final BigInteger q;
    private final BigInteger dP;
    private final BigInteger dQ;
    private final BigInteger qInv;

    /**
     * All eight values are BigIntegers and are stored as given, so a swapped argument still
     * compiles; callers must keep the order n, e, d, p, q, dP, dQ, qInv.
     */
    public RSAPrivateCrtKeyCryptix(BigInteger n, BigInteger e, BigInteger d, BigInteger p, BigInteger q,
                                   BigInteger dP, BigInteger dQ, BigInteger qInv)
    {
        this.n = n;
        this.e = e;
        this.d = d;
        this.p = p;
        this.q = q;
        this.dP = dP;
        this.dQ = dQ;
        this.qInv = qInv;
    }

    @Override
    public String getAlgorithm() {
        return "RSA";
    }

    /**
     * The MPI form of n and d, as RSAPrivateKeyCryptix gives it.
     */
    @Override
    public byte[] getEncoded() {
        return new RSAPrivateKeyCryptix(n, d).getEncoded();
    }

    /**
     * Matches getEncoded, whose bytes are the MPI form built from n and d only; the primes and CRT
     * values are left out of the encoding.
     */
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

    @Override
    public BigInteger getPrivateExponent() {
        return d;
    }

    @Override
    public BigInteger getPrimeP() {
        return p;
    }

    @Override
    public BigInteger getPrimeQ() {
        return q;
    }

    @Override
    public BigInteger getPrimeExponentP() {
        return dP;
    }

    @Override
    public BigInteger getPrimeExponentQ() {
        return dQ;
    }

    @Override
    public BigInteger getCrtCoefficient() {
        return qInv;
    }
}
