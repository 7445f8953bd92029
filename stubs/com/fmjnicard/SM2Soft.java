/*
 * Stand-in for the card maker's native SM2 key exchange (com.fmjnicard.SM2Soft, not to be had
 * here). It computes the GB/T 32918.3 shared key for real on the SM2 curve (w = 127, h = 1):
 * U = tA (PB + x2' RB), key = KDF(xU || yU || ZA || ZB), ZA the sponsor's Z value. The card
 * stand-in's ECC key exchange calls the same code.
 */
package com.fmjnicard;

import org.bouncycastle.math.ec.ECPoint;

import java.math.BigInteger;

public class SM2Soft {
    private static final BigInteger W = BigInteger.ONE.shiftLeft(127);

    /** x' = 2^w + (x mod 2^w) */
    static BigInteger reduced(ECPoint r) {
        return W.add(r.getX().toBigInteger().mod(W));
    }

    /**
     * The shared key of one side: own key d, own temporary key r with point R, the peer's public
     * key P and temporary point RP; za and zb as GB/T 32918.3 orders them. Null where a point is
     * not on the curve.
     */
    static byte[] sharedKey(BigInteger d, BigInteger r, ECPoint R, ECPoint P, ECPoint RP, byte[] za, byte[] zb, int klen) {
        if (R == null || P == null || RP == null)
            return null;
        BigInteger t = d.add(reduced(R).multiply(r)).mod(fm_jni_api.N);
        ECPoint u = P.add(RP.multiply(reduced(RP))).multiply(t);
        if (u.isInfinity())
            return null;
        byte[] xy = fm_jni_api.concat(fm_jni_api.fixed(u.getX().toBigInteger()), fm_jni_api.fixed(u.getY().toBigInteger()));
        return fm_jni_api.kdf(fm_jni_api.concat(xy, fm_jni_api.concat(za, zb)), klen);
    }

    static BigInteger number(byte[] b, int len) {
        return new BigInteger(1, fm_jni_api.copy(b, 0, len));
    }

    static ECPoint point(byte[] x, int xLen, byte[] y, int yLen) {
        return fm_jni_api.point(number(x, xLen), number(y, yLen));
    }

    static int write(byte[] shared, byte[] key, int[] keyLen) {
        if (shared == null)
            return fm_jni_api.ERR_FAIL;
        System.arraycopy(shared, 0, key, 0, shared.length);
        keyLen[0] = shared.length;
        return 0;
    }

    public static int FM_JCE_SponsorGenSM2(int bits, byte[] idA, int idALen, byte[] dA, int dALen, byte[] rA, int rALen,
            byte[] xRA, int xRALen, byte[] yRA, int yRALen, byte[] idB, int idBLen, byte[] xB, int xBLen, byte[] yB,
            int yBLen, byte[] xRB, int xRBLen, byte[] yRB, int yRBLen, byte[] key, int[] keyLen) {
        BigInteger d = number(dA, dALen);
        ECPoint pa = fm_jni_api.G.multiply(d), pb = point(xB, xBLen, yB, yBLen);
        if (pb == null)
            return fm_jni_api.ERR_FAIL;
        byte[] za = fm_jni_api.z(fm_jni_api.copy(idA, 0, idALen), pa);
        byte[] zb = fm_jni_api.z(fm_jni_api.copy(idB, 0, idBLen), pb);
        return write(sharedKey(d, number(rA, rALen), point(xRA, xRALen, yRA, yRALen), pb, point(xRB, xRBLen, yRB, yRBLen),
                za, zb, bits / 8), key, keyLen);
    }

    public static int FM_JCE_ResponsorGenSM2(int bits, byte[] idB, int idBLen, byte[] dB, int dBLen, byte[] rB, int rBLen,
            byte[] idA, int idALen, byte[] xA, int xALen, byte[] yA, int yALen, byte[] xRA, int xRALen, byte[] yRA,
            int yRALen, byte[] key, int[] keyLen) {
        BigInteger d = number(dB, dBLen), r = number(rB, rBLen);
        ECPoint pb = fm_jni_api.G.multiply(d), pa = point(xA, xALen, yA, yALen);
        if (pa == null)
            return fm_jni_api.ERR_FAIL;
        byte[] za = fm_jni_api.z(fm_jni_api.copy(idA, 0, idALen), pa);
        byte[] zb = fm_jni_api.z(fm_jni_api.copy(idB, 0, idBLen), pb);
        return write(sharedKey(d, r, fm_jni_api.G.multiply(r), pa, point(xRA, xRALen, yRA, yRALen), za, zb, bits / 8),
                key, keyLen);
    }
}
