/*
 * Stand-in for the Fisherman card's JNI library (com.fmjnicard.fm_jni_api).
 * It is not the card: there is no driver and no session, and the key slots are maps in
 * memory. What it computes it computes for real from its inputs: AES, DES and DES3 through
 * javax.crypto, SM4 (GB/T 32907) written here, SM1 (unpublished) run with the SM4 transform,
 * RSA keys from the JDK's generator and RSA with BigInteger, SM2 encryption (GB/T 32918.4) and
 * key exchange (GB/T 32918.3, through SM2Soft) with BouncyCastle's EC arithmetic on the SM2 curve
 * of ECCConvert,
 * hashes through the project's SHA1DigestWithCtx / SHA256DigestWithCtx, SoftSM3Digest and BouncyCastle digests.
 * No package does SM9 pairings, so the SM9 part is plain: key pairs are random or derived bytes
 * in the card's layouts (a user key derived from the master key and the id), and both sides of an
 * SM9 key agreement derive the same key as the SM3 KDF of IDA || IDB || RA || RB; no private key
 * enters it.
 * Each call returns 0 on success and a non-zero code where the card would refuse.
 */
package com.fmjnicard;

import fisher.man.crypto.digests.SHA1DigestWithCtx;
import fisher.man.crypto.digests.SHA256DigestWithCtx;
import fisher.man.crypto.digests.SoftSM3Digest;
import fisher.man.crypto.util.ByteConverter;

import com.caltato.crypto.util.RSAConvert;
import com.caltato.crypto.util.Util;

import fisher.man.jce.provider.asymmetric.ec.ECCConvert;

import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA224Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Imitates the card's calls with all state held in static maps. Symmetric, RSA, ECC and SM9 keys
 * are stored under the slot number the caller passes, and KEY_GIVEN makes a call use the key bytes
 * it is handed instead. The four symmetric encrypt and decrypt calls funnel into symCrypt. SHA-1
 * and SHA-256 keep their state inside ctx itself. SHA-224, SHA-384, SHA-512 and SM3 keep digest
 * objects in the digests map, and each update stores a copy under a new number written into ctx,
 * so a copied ctx carries on from its own point. Agreement calls keep the sponsor's state under a
 * handle from nextHandle until the sponsor's second step removes it, so each handle serves once.
 * Each FM_ call returns 0 on success or one of the ERR_ codes, and the maps are locked on the
 * class.
 */
public class fm_jni_api {
    /** the key number that means "use the key bytes given in this call" */
    static final int KEY_GIVEN = 0x02FFFFFF;
    static final int ERR_KEY = 0x0101;
    static final int ERR_ALG = 0x0102;
    static final int ERR_LEN = 0x0103;
    static final int ERR_FAIL = 0x0104;

    /** "make the key, keep it nowhere" */
    static final int KEY_NOWHERE = 0x01FFFFFF;

    static final Map<Integer, byte[]> symKeys = new HashMap<Integer, byte[]>();
    /** slot -> { public key, private key } in the card's layouts */
    static final Map<Integer, byte[][]> rsaKeys = new HashMap<Integer, byte[][]>();
    static final Map<Integer, Object> digests = new HashMap<Integer, Object>();
    static int nextDigest = 1;
    /** slot -> { type, private key, public key } */
    static final Map<Integer, Object[]> sm9MasterKeys = new HashMap<Integer, Object[]>();
    /** slot -> { type, id, private key } */
    static final Map<Integer, Object[]> sm9UserKeys = new HashMap<Integer, Object[]>();
    /** agreement handle -> { responder id, sponsor's temporary key, key length } */
    static final Map<Integer, Object[]> sm9Agreements = new HashMap<Integer, Object[]>();
    /** slot -> { public key 68 = bits, x, y; private key 36 = bits, d } */
    static final Map<Integer, byte[][]> eccKeys = new HashMap<Integer, byte[][]>();
    /** agreement handle -> { sponsor's temporary key r, its point, sponsor id, sponsor's slot, key bits } */
    static final Map<Integer, Object[]> eccAgreements = new HashMap<Integer, Object[]>();
    static int nextHandle = 1;

    static final BigInteger P = new BigInteger(1, ECCConvert.p);
    static final BigInteger A = new BigInteger(1, ECCConvert.a);
    static final BigInteger B = new BigInteger(1, ECCConvert.b);
    static final BigInteger N = new BigInteger(1, ECCConvert.n);
    static final ECCurve CURVE = new ECCurve.Fp(P, A, B);
    static final ECPoint G = CURVE.createPoint(new BigInteger(1, ECCConvert.gx), new BigInteger(1, ECCConvert.gy), false);
    static final SecureRandom random = new SecureRandom();

    public static int FM_CPC_JNI_OpenDeviceForSym(byte[] id, int flag, int reserved) {
        return 0;
    }

    public static int FM_CPC_JNI_CloseDeviceForSym() {
        return 0;
    }

    public static synchronized int FM_CPC_JNI_ImportKeyForSym(int keyType, byte[] key, int keyLen, int[] hKey) {
        if (key == null || keyLen <= 0 || keyLen > key.length || keyLen > 32)
            return ERR_LEN;
        symKeys.put(hKey[0], copy(key, 0, keyLen));
        return 0;
    }

    public static synchronized int FM_CPC_JNI_ExportKeyForSym(int hKey, byte[] key, int[] keyLen) {
        byte[] k = symKeys.get(hKey);
        if (k == null)
            return ERR_KEY;
        if (key.length < k.length)
            return ERR_LEN;
        System.arraycopy(k, 0, key, 0, k.length);
        keyLen[0] = k.length;
        return 0;
    }

    public static int FM_CPC_JNI_ExportKey(int hKey, byte[] key, int[] keyLen) {
        return FM_CPC_JNI_ExportKeyForSym(hKey, key, keyLen);
    }

    public static int FM_CPC_JNI_GenRandom(int len, byte[] out) {
        if (out == null || len < 0 || len > out.length)
            return ERR_LEN;
        byte[] r = new byte[len];
        random.nextBytes(r);
        System.arraycopy(r, 0, out, 0, len);
        return 0;
    }

    public static int FM_CPC_JNI_Encrypt(int hKey, int alg, int mode, byte[] in, int inLen, byte[] out, int[] outLen,
            byte[] key, int keyLen, byte[] iv, int ivLen) {
        return symCrypt(true, hKey, alg, mode, in, inLen, out, outLen, key, keyLen, iv, ivLen);
    }

    public static int FM_CPC_JNI_Decrypt(int hKey, int alg, int mode, byte[] in, int inLen, byte[] out, int[] outLen,
            byte[] key, int keyLen, byte[] iv, int ivLen) {
        return symCrypt(false, hKey, alg, mode, in, inLen, out, outLen, key, keyLen, iv, ivLen);
    }

    public static int FM_CPC_JNI_EncryptForSym(int hKey, int alg, int mode, byte[] in, int inLen, byte[] out,
            int[] outLen, byte[] key, int keyLen, byte[] iv, int ivLen) {
        return symCrypt(true, hKey, alg, mode, in, inLen, out, outLen, key, keyLen, iv, ivLen);
    }

    public static int FM_CPC_JNI_DecryptForSym(int hKey, int alg, int mode, byte[] in, int inLen, byte[] out,
            int[] outLen, byte[] key, int keyLen, byte[] iv, int ivLen) {
        return symCrypt(false, hKey, alg, mode, in, inLen, out, outLen, key, keyLen, iv, ivLen);
    }

    /** alg: 2 SM1, 3 DES3, 4 AES, 5 DES, 8 SM4; mode: 0 ECB, 1 CBC */
    static int symCrypt(boolean encrypt, int hKey, int alg, int mode, byte[] in, int inLen, byte[] out, int[] outLen,
            byte[] key, int keyLen, byte[] iv, int ivLen) {
        byte[] k;
        if (hKey == KEY_GIVEN) {
            k = copy(key, 0, keyLen);
        } else {
            synchronized (fm_jni_api.class) {
                k = symKeys.get(hKey);
            }
            if (k == null)
                return ERR_KEY;
        }
        int bs = (alg == 3 || alg == 5) ? 8 : 16;
        if (alg != 2 && alg != 3 && alg != 4 && alg != 5 && alg != 8)
            return ERR_ALG;
        if ((mode != 0 && mode != 1) || (mode == 1 && ivLen < bs))
            return ERR_ALG;
        if (inLen % bs != 0 || out.length < inLen)
            return ERR_LEN;
        try {
            byte[] data = copy(in, 0, inLen);
            byte[] result;
            // Alg 2 runs the same SM4 code as alg 8, so its output is SM4 output. SM1 is a
            // separate cipher, so these bytes will not match those of an SM1 engine in either
            // direction.
            if (alg == 2 || alg == 8) {
                if (k.length != 16)
                    return ERR_LEN;
                result = sm4(encrypt, mode, k, iv, data);
            } else {
                String name = alg == 4 ? "AES" : alg == 5 ? "DES" : "DESede";
                if (alg == 3 && k.length == 16)
                    k = concat(k, copy(k, 0, 8));
                Cipher c = Cipher.getInstance(name + (mode == 0 ? "/ECB/NoPadding" : "/CBC/NoPadding"));
                SecretKeySpec spec = new SecretKeySpec(k, name);
                int op = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
                if (mode == 0)
                    c.init(op, spec);
                else
                    c.init(op, spec, new javax.crypto.spec.IvParameterSpec(iv, 0, bs));
                result = c.doFinal(data);
            }
            System.arraycopy(result, 0, out, 0, result.length);
            outLen[0] = result.length;
            return 0;
        } catch (java.security.GeneralSecurityException e) {
            return ERR_LEN;
        }
    }

    /* ---------------- SM4, GB/T 32907 ---------------- */

    static final int[] SBOX = hexBytes(
            "d690e9fecce13db716b614c228fb2c052b679a762abe04c3aa44132649860699"
          + "9c4250f491ef987a33540b43edcfac62e4b31ca9c908e89580df94fa758f3fa6"
          + "4707a7fcf37317ba83593c19e6854fa8686b81b27164da8bf8eb0f4b70569d35"
          + "1e240e5e6358d1a225227c3b01217887d40046579fd327524c3602e7a0c4c89e"
          + "eabf8ad240c738b5a3f7f2cef96115a1e0ae5da49b341a55ad933230f58cb1e3"
          + "1df6e22e8266ca60c02923ab0d534e6fd5db3745defd8e2f03ff6a726d6c5b51"
          + "8d1baf92bbddbc7f11d95c411f105ad80ac13188a5cd7bbd2d74d012b8e5b4b0"
          + "8969974a0c96777e65b9f109c56ec68418f07dec3adc4d2079ee5f3ed7cb3948");
    static final int[] FK = {0xa3b1bac6, 0x56aa3350, 0x677d9197, 0xb27022dc};

    static int tau(int a) {
        return (SBOX[(a >>> 24) & 0xff] << 24) | (SBOX[(a >>> 16) & 0xff] << 16)
                | (SBOX[(a >>> 8) & 0xff] << 8) | SBOX[a & 0xff];
    }

    static int[] sm4RoundKeys(byte[] key) {
        int[] k = new int[36];
        int[] rk = new int[32];
        for (int i = 0; i < 4; i++)
            k[i] = ByteConverter.byteArrayToInt(key, 4 * i) ^ FK[i];
        for (int i = 0; i < 32; i++) {
            int ck = 0;
            for (int j = 0; j < 4; j++)
                ck = (ck << 8) | (((4 * i + j) * 7) & 0xff);
            int b = tau(k[i + 1] ^ k[i + 2] ^ k[i + 3] ^ ck);
            k[i + 4] = k[i] ^ b ^ Integer.rotateLeft(b, 13) ^ Integer.rotateLeft(b, 23);
            rk[i] = k[i + 4];
        }
        return rk;
    }

    static void sm4Block(int[] rk, boolean encrypt, byte[] in, int inOff, byte[] out, int outOff) {
        int[] x = new int[36];
        for (int i = 0; i < 4; i++)
            x[i] = ByteConverter.byteArrayToInt(in, inOff + 4 * i);
        for (int i = 0; i < 32; i++) {
            int b = tau(x[i + 1] ^ x[i + 2] ^ x[i + 3] ^ rk[encrypt ? i : 31 - i]);
            x[i + 4] = x[i] ^ b ^ Integer.rotateLeft(b, 2) ^ Integer.rotateLeft(b, 10)
                    ^ Integer.rotateLeft(b, 18) ^ Integer.rotateLeft(b, 24);
        }
        for (int i = 0; i < 4; i++)
            ByteConverter.intToByteArray(x[35 - i], out, outOff + 4 * i);
    }

    static byte[] sm4(boolean encrypt, int mode, byte[] key, byte[] iv, byte[] data) {
        int[] rk = sm4RoundKeys(key);
        byte[] out = new byte[data.length];
        byte[] chain = mode == 1 ? copy(iv, 0, 16) : null;
        byte[] block = new byte[16];
        for (int off = 0; off < data.length; off += 16) {
            if (mode == 1 && encrypt) {
                for (int i = 0; i < 16; i++)
                    block[i] = (byte) (data[off + i] ^ chain[i]);
                sm4Block(rk, true, block, 0, out, off);
                chain = copy(out, off, 16);
            } else {
                sm4Block(rk, encrypt, data, off, out, off);
                if (mode == 1) {
                    for (int i = 0; i < 16; i++)
                        out[off + i] ^= chain[i];
                    chain = copy(data, off, 16);
                }
            }
        }
        return out;
    }

    /* ---------------- hashes: 3 SHA-1, 4 SHA-256, 8 SHA-224, 5 SHA-384, 6 SHA-512 ---------------- */

    public static int FM_CPC_JNI_HashInit(int alg, byte[] ctx) {
        if (alg == 3)
            return putCtx(SHA1DigestWithCtx.hashInit(), ctx);
        if (alg == 4)
            return putCtx(SHA256DigestWithCtx.hashInit(), ctx);
        Digest d = alg == 8 ? new SHA224Digest() : alg == 5 ? new SHA384Digest() : alg == 6 ? new SHA512Digest() : null;
        if (d == null)
            return ERR_ALG;
        keepDigest(d, ctx);
        return 0;
    }

    public static int FM_CPC_JNI_HashUpdate(int alg, byte[] in, int inLen, byte[] ctx) {
        if (alg == 3)
            return putCtx(SHA1DigestWithCtx.hashUpdate(ctx, copy(in, 0, inLen)), ctx);
        if (alg == 4)
            return putCtx(SHA256DigestWithCtx.hashUpdate(ctx, copy(in, 0, inLen)), ctx);
        Digest d = copyDigest(alg, ctx);
        if (d == null)
            return ERR_ALG;
        d.update(in, 0, inLen);
        keepDigest(d, ctx);
        return 0;
    }

    public static int FM_CPC_JNI_HashFinal(int alg, byte[] out, int[] outLen, byte[] ctx) {
        byte[] hash;
        if (alg == 3) {
            hash = SHA1DigestWithCtx.hashFinal(ctx);
        } else if (alg == 4) {
            hash = SHA256DigestWithCtx.hashFinal(ctx);
        } else {
            Digest d = copyDigest(alg, ctx);
            if (d == null)
                return ERR_ALG;
            hash = new byte[d.getDigestSize()];
            d.doFinal(hash, 0);
        }
        if (hash == null)
            return ERR_FAIL;
        System.arraycopy(hash, 0, out, 0, hash.length);
        outLen[0] = hash.length;
        return 0;
    }

    static int putCtx(byte[] state, byte[] ctx) {
        if (state == null)
            return ERR_FAIL;
        System.arraycopy(state, 0, ctx, 0, state.length);
        return 0;
    }

    /** each state is kept under a number of its own, so that a copied ctx goes on from where it was */
    static synchronized void keepDigest(Object d, byte[] ctx) {
        int n = nextDigest++;
        digests.put(n, d);
        ByteConverter.intToByteArray(n, ctx, 0);
    }

    static synchronized Digest copyDigest(int alg, byte[] ctx) {
        Object d = digests.get(ByteConverter.byteArrayToInt(ctx, 0));
        if (alg == 8 && d instanceof SHA224Digest)
            return new SHA224Digest((SHA224Digest) d);
        if (alg == 5 && d instanceof SHA384Digest)
            return new SHA384Digest((SHA384Digest) d);
        if (alg == 6 && d instanceof SHA512Digest)
            return new SHA512Digest((SHA512Digest) d);
        return null;
    }

    /* ---------------- SM3 ---------------- */

    /** publicKey: the card's ECC layout (bits, x, y); with an id the hash starts from the SM2 Z value */
    public static int FM_CPC_JNI_SM3Init(byte[] publicKey, byte[] id, int idLen, byte[] ctx) {
        SoftSM3Digest d = new SoftSM3Digest();
        if (publicKey != null && id != null) {
            if (publicKey.length < 68 || idLen > id.length)
                return ERR_LEN;
            d.addId(copy(publicKey, 4, 32), copy(publicKey, 36, 32), copy(id, 0, idLen));
        }
        keepDigest(d, ctx);
        return 0;
    }

    public static int FM_CPC_JNI_SM3Update(byte[] in, int inLen, byte[] ctx) {
        SoftSM3Digest d = copySM3(ctx);
        if (d == null)
            return ERR_FAIL;
        d.update(in, 0, inLen);
        keepDigest(d, ctx);
        return 0;
    }

    public static int FM_CPC_JNI_SM3Final(byte[] out, int[] outLen, byte[] ctx) {
        SoftSM3Digest d = copySM3(ctx);
        if (d == null)
            return ERR_FAIL;
        outLen[0] = d.doFinal(out, 0);
        return 0;
    }

    static synchronized SoftSM3Digest copySM3(byte[] ctx) {
        Object d = digests.get(ByteConverter.byteArrayToInt(ctx, 0));
        return d instanceof SoftSM3Digest ? new SoftSM3Digest((SoftSM3Digest) d) : null;
    }

    /* ---------------- RSA: public 516 = bits, n@4, e@260; private 1412 = ..., d@516 ---------------- */

    public static int FM_CPC_JNI_GenRSAKeypair(int bits, int[] hKey, byte[] publicKey, byte[] privateKey) {
        if (bits < 512 || bits > 2048 || bits % 8 != 0)
            return ERR_LEN;
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(bits, random);
            KeyPair kp = kpg.generateKeyPair();
            byte[] pub = RSAConvert.convertPubkeyKeyToBytes(kp.getPublic());
            byte[] pri = RSAConvert.convertPrivateKeyToBytes(kp.getPrivate());
            System.arraycopy(pub, 0, publicKey, 0, pub.length);
            System.arraycopy(pri, 0, privateKey, 0, pri.length);
        } catch (java.security.GeneralSecurityException e) {
            return ERR_FAIL;
        }
        return hKey[0] == KEY_NOWHERE ? 0 : FM_CPC_JNI_ImportRSAKeypair(hKey, publicKey, privateKey);
    }

    public static synchronized int FM_CPC_JNI_ImportRSAKeypair(int[] hKey, byte[] publicKey, byte[] privateKey) {
        if (publicKey.length < 516 || privateKey.length < 1412)
            return ERR_LEN;
        rsaKeys.put(hKey[0], new byte[][] { copy(publicKey, 0, 516), copy(privateKey, 0, 1412) });
        return 0;
    }

    public static synchronized int FM_CPC_JNI_ExportRSAKeypair(int hKey, byte[] publicKey, byte[] privateKey) {
        byte[][] pair = rsaKeys.get(hKey);
        if (pair == null)
            return ERR_KEY;
        System.arraycopy(pair[0], 0, publicKey, 0, 516);
        System.arraycopy(pair[1], 0, privateKey, 0, 1412);
        return 0;
    }

    public static int FM_CPC_JNI_RSAEncrypt(int hKey, byte[] in, int inLen, byte[] out, int[] outLen, byte[] publicKey) {
        byte[] key = publicKey;
        if (hKey != KEY_GIVEN) {
            byte[][] pair = rsaPair(hKey);
            if (pair == null)
                return ERR_KEY;
            key = pair[0];
        }
        int len = ByteConverter.byteArrayToInt(key, 0) / 8;
        int eLen = 256;
        while (eLen > 0 && key[260 + eLen - 1] == 0)
            eLen--;
        return modPow(in, inLen, new BigInteger(1, copy(key, 260, eLen)), new BigInteger(1, copy(key, 4, len)), out, outLen);
    }

    public static int FM_CPC_JNI_RSADecrypt(int hKey, byte[] in, int inLen, byte[] out, int[] outLen, byte[] privateKey) {
        byte[] key = privateKey;
        if (hKey != KEY_GIVEN) {
            byte[][] pair = rsaPair(hKey);
            if (pair == null)
                return ERR_KEY;
            key = pair[1];
        }
        int len = ByteConverter.byteArrayToInt(key, 0) / 8;
        return modPow(in, inLen, new BigInteger(1, copy(key, 516, len)), new BigInteger(1, copy(key, 4, len)), out, outLen);
    }

    static synchronized byte[][] rsaPair(int hKey) {
        return rsaKeys.get(hKey);
    }

    /** out = in^exponent mod n, exactly as many bytes as n */
    static int modPow(byte[] in, int inLen, BigInteger exponent, BigInteger n, byte[] out, int[] outLen) {
        int len = (n.bitLength() + 7) / 8;
        BigInteger m = new BigInteger(1, copy(in, 0, inLen));
        if (len == 0 || exponent.signum() == 0 || inLen > len || m.compareTo(n) >= 0 || out.length < len)
            return ERR_LEN;
        System.arraycopy(Util.toFixedLenByteArray(m.modPow(exponent, n), len), 0, out, 0, len);
        outLen[0] = len;
        return 0;
    }

    /* ---------------- SM9 (plain): type 1 sign, 2 enc ---------------- */

    /** master private 36 = bits, s; sign public 136 = type, bits, 128 bytes; enc public 68 = bits, 64 bytes */
    public static int FM_CPC_JNI_GenSM9MasterKeypair(int alg, int type, int[] hMastKey, byte[] encPrivateKey,
            byte[] encPublicKey, byte[] signPrivateKey, byte[] signPublicKey) {
        byte[] s = new byte[32];
        random.nextBytes(s);
        byte[] pri = concat(Util.intToByteArray(256), s);
        // The master public key here is KDF output of s with a tag byte, not the curve point that
        // SM9 forms by multiplying a base point by s. It only has the card's layout and length and
        // cannot be checked against the private key as an SM9 key could.
        byte[] pub = type == 1 ? concat(concat(Util.intToByteArray(4), Util.intToByteArray(256)), kdf(concat(s, new byte[] { 1 }), 128))
                : concat(Util.intToByteArray(256), kdf(concat(s, new byte[] { 2 }), 64));
        if (type != 1 && type != 2)
            return ERR_ALG;
        System.arraycopy(pri, 0, type == 1 ? signPrivateKey : encPrivateKey, 0, 36);
        System.arraycopy(pub, 0, type == 1 ? signPublicKey : encPublicKey, 0, pub.length);
        return hMastKey[0] == KEY_NOWHERE ? 0
                : FM_CPC_JNI_ImportSM9MasterKeypair(hMastKey, type, encPrivateKey, encPublicKey, signPrivateKey, signPublicKey);
    }

    public static synchronized int FM_CPC_JNI_ImportSM9MasterKeypair(int[] hMastKey, int type, byte[] encPrivateKey,
            byte[] encPublicKey, byte[] signPrivateKey, byte[] signPublicKey) {
        byte[] pri = type == 1 ? signPrivateKey : encPrivateKey;
        byte[] pub = type == 1 ? signPublicKey : encPublicKey;
        if ((type != 1 && type != 2) || pri == null || pub == null || pri.length < 36 || pub.length < (type == 1 ? 136 : 68))
            return ERR_LEN;
        sm9MasterKeys.put(hMastKey[0], new Object[] { type, copy(pri, 0, 36), copy(pub, 0, type == 1 ? 136 : 68) });
        return 0;
    }

    public static synchronized int FM_CPC_JNI_ExportSM9MasterKeypair(int hMastKey, int type, byte[] encPrivateKey,
            byte[] encPublicKey, byte[] signPrivateKey, byte[] signPublicKey) {
        Object[] key = sm9MasterKeys.get(hMastKey);
        if (key == null || (Integer) key[0] != type)
            return ERR_KEY;
        byte[] pri = (byte[]) key[1], pub = (byte[]) key[2];
        System.arraycopy(pri, 0, type == 1 ? signPrivateKey : encPrivateKey, 0, pri.length);
        System.arraycopy(pub, 0, type == 1 ? signPublicKey : encPublicKey, 0, pub.length);
        return 0;
    }

    /** user sign private 68 = bits, 64 bytes; user enc private 136 = type, bits, 128 bytes; both derived from s and the id */
    public static int FM_CPC_JNI_GenSM9UserKeypair(int alg, int type, int idLen, byte[] id, int[] hKey, int[] hMastKey,
            byte[] encMasterPrivateKey, byte[] signMasterPrivateKey, byte[] encPrivateKey, byte[] signPrivateKey) {
        byte[] master = type == 1 ? signMasterPrivateKey : encMasterPrivateKey;
        if ((type != 1 && type != 2) || master == null || master.length < 36 || idLen <= 0 || idLen > 255)
            return ERR_LEN;
        // The user private key is KDF output of s, the tag 2 + type and the id. In SM9 it is a
        // curve point built from s and a hash of the id, so these bytes will not sign, verify or
        // decrypt as an SM9 user key would.
        byte[] seed = concat(concat(copy(master, 4, 32), new byte[] { (byte) (2 + type) }), copy(id, 0, idLen));
        byte[] pri = type == 1 ? concat(Util.intToByteArray(256), kdf(seed, 64))
                : concat(concat(Util.intToByteArray(4), Util.intToByteArray(256)), kdf(seed, 128));
        System.arraycopy(pri, 0, type == 1 ? signPrivateKey : encPrivateKey, 0, pri.length);
        if (hKey[0] != KEY_NOWHERE) {
            synchronized (fm_jni_api.class) {
                sm9UserKeys.put(hKey[0], new Object[] { type, copy(id, 0, idLen), pri });
            }
        }
        return 0;
    }

    /** publicKey: 259 = id length (4 bytes, low byte first), id */
    public static synchronized int FM_CPC_JNI_ImportSM9UserKeypair(int type, int[] hKey, byte[] publicKey,
            byte[] encPrivateKey, byte[] signPrivateKey) {
        int idLen = (publicKey[0] & 0xff) | (publicKey[1] & 0xff) << 8 | (publicKey[2] & 0xff) << 16 | (publicKey[3] & 0xff) << 24;
        byte[] pri = type == 1 ? signPrivateKey : encPrivateKey;
        if ((type != 1 && type != 2) || pri == null || idLen <= 0 || idLen > 255)
            return ERR_LEN;
        sm9UserKeys.put(hKey[0], new Object[] { type, copy(publicKey, 4, idLen), copy(pri, 0, type == 1 ? 68 : 136) });
        return 0;
    }

    /** publicKey: 259 = id length (4 bytes, big-endian), id */
    public static synchronized int FM_CPC_JNI_ExportSM9UserKeypair(int hKey, int type, byte[] publicKey,
            byte[] encPrivateKey, byte[] signPrivateKey) {
        Object[] key = sm9UserKeys.get(hKey);
        if (key == null || (Integer) key[0] != type)
            return ERR_KEY;
        byte[] id = (byte[]) key[1], pri = (byte[]) key[2];
        System.arraycopy(concat(Util.intToByteArray(id.length), id), 0, publicKey, 0, 4 + id.length);
        System.arraycopy(pri, 0, type == 1 ? signPrivateKey : encPrivateKey, 0, pri.length);
        return 0;
    }

    /** sponsor, step 1: its temporary key RA (bits, x, y) and a handle that keeps it */
    public static int FM_CPC_JNI_GenerateAgreementDataWithPAIR_SM9(int alg, int keyNum, int keyLen, byte[] responseId,
            int responseIdLen, byte[] masterPublicKey, byte[] sponsorTmpPublicKey, int[] agreementHandle) {
        if (keyLen <= 0 || responseIdLen <= 0 || masterPublicKey == null)
            return ERR_LEN;
        // RA is 64 random bytes rather than the SM9 point made from a random scalar and the
        // responder's id. This call reads no key slot or private key: keyNum and alg are ignored,
        // and masterPublicKey is only checked for null.
        byte[] ra = new byte[64];
        random.nextBytes(ra);
        System.arraycopy(concat(Util.intToByteArray(256), ra), 0, sponsorTmpPublicKey, 0, 68);
        synchronized (fm_jni_api.class) {
            agreementHandle[0] = nextHandle++;
            sm9Agreements.put(agreementHandle[0], new Object[] { copy(responseId, 0, responseIdLen), ra, keyLen });
        }
        return 0;
    }

    /** responder: its temporary key RB, the hash value SB (bits, 32 bytes) and the agreed key */
    public static int FM_CPC_JNI_GenerateAgreementDataAndKey_SM9(int alg, int keyNum, int keyLen, byte[] responseId,
            int responseIdLen, byte[] sponsorId, int sponsorIdLen, byte[] masterPublicKey, byte[] sponsorTmpPublicKey,
            byte[] responseTmpPublicKey, byte[] hashValue, byte[] key) {
        if (keyLen <= 0 || keyLen > key.length || responseIdLen <= 0 || sponsorIdLen <= 0 || masterPublicKey == null)
            return ERR_LEN;
        byte[] rb = new byte[64];
        random.nextBytes(rb);
        byte[] sb = new byte[32];
        byte[] agreed = sm9AgreementKey(copy(sponsorId, 0, sponsorIdLen), copy(responseId, 0, responseIdLen),
                copy(sponsorTmpPublicKey, 4, 64), rb, keyLen, sb);
        System.arraycopy(concat(Util.intToByteArray(256), rb), 0, responseTmpPublicKey, 0, 68);
        System.arraycopy(concat(Util.intToByteArray(256), sb), 0, hashValue, 0, 36);
        System.arraycopy(agreed, 0, key, 0, keyLen);
        return 0;
    }

    /** sponsor, step 2: checks the responder's hash value and gives the agreed key */
    public static int FM_CPC_JNI_GenerateKey_SM9(int alg, byte[] sponsorId, int sponsorIdLen, byte[] masterPublicKey,
            byte[] responseTmpPublicKey, int[] agreementHandle, byte[] responseHashValue, byte[] sponsorHashValue,
            byte[] key) {
        Object[] state;
        synchronized (fm_jni_api.class) {
            state = sm9Agreements.remove(agreementHandle[0]);
        }
        if (state == null)
            return ERR_KEY;
        int keyLen = (Integer) state[2];
        byte[] sb = new byte[32];
        byte[] agreed = sm9AgreementKey(copy(sponsorId, 0, sponsorIdLen), (byte[]) state[0], (byte[]) state[1],
                copy(responseTmpPublicKey, 4, 64), keyLen, sb);
        if (responseHashValue == null || !java.util.Arrays.equals(sb, copy(responseHashValue, 4, 32)))
            return ERR_FAIL;
        System.arraycopy(concat(Util.intToByteArray(256), sm3(concat(new byte[] { (byte) 0x83 }, sb))), 0, sponsorHashValue, 0, 36);
        System.arraycopy(agreed, 0, key, 0, keyLen);
        return 0;
    }

    /**
     * The plain SM9 key agreement of this stand-in: the SM3 KDF of IDA || IDB || RA || RB, klen bytes;
     * with hash given, SB = SM3(0x82 || IDA || IDB || RA || RB) is written there.
     */
    public static byte[] sm9AgreementKey(byte[] sponsorId, byte[] responseId, byte[] ra, byte[] rb, int klen, byte[] hash) {
        byte[] z = concat(concat(sponsorId, responseId), concat(ra, rb));
        if (hash != null)
            System.arraycopy(sm3(concat(new byte[] { (byte) 0x82 }, z)), 0, hash, 0, 32);
        return kdf(z, klen);
    }

    /** the SM3 key derivation function of GB/T 32918.4: SM3(z || counter) for counter 1, 2, ... */
    public static byte[] kdf(byte[] z, int klen) {
        byte[] out = new byte[klen];
        for (int counter = 1, off = 0; off < klen; counter++, off += 32) {
            byte[] block = sm3(concat(z, Util.intToByteArray(counter)));
            System.arraycopy(block, 0, out, off, Math.min(32, klen - off));
        }
        return out;
    }

    static byte[] sm3(byte[] data) {
        SoftSM3Digest d = new SoftSM3Digest();
        d.update(data, 0, data.length);
        byte[] out = new byte[32];
        d.doFinal(out, 0);
        return out;
    }

    /* ---------------- ECC / SM2: public 68 = bits, x, y; private 36 = bits, d ---------------- */

    /** the point (x, y) of the SM2 curve, or null where it is not on the curve */
    static ECPoint point(BigInteger x, BigInteger y) {
        if (x.signum() < 0 || x.compareTo(P) >= 0 || y.signum() < 0 || y.compareTo(P) >= 0
                || !y.pow(2).subtract(x.pow(3).add(A.multiply(x)).add(B)).mod(P).equals(BigInteger.ZERO))
            return null;
        return CURVE.createPoint(x, y, false);
    }

    /** the point of an ECC public key in the card's layout */
    static ECPoint point(byte[] publicKey) {
        return point(new BigInteger(1, copy(publicKey, 4, 32)), new BigInteger(1, copy(publicKey, 36, 32)));
    }

    static byte[] fixed(BigInteger v) {
        return Util.toFixedLenByteArray(v, 32);
    }

    static byte[] layout(ECPoint q) {
        return concat(Util.intToByteArray(256), concat(fixed(q.getX().toBigInteger()), fixed(q.getY().toBigInteger())));
    }

    /** Z = SM3(ENTL || ID || a || b || xG || yG || x || y) */
    static byte[] z(byte[] id, ECPoint q) {
        byte[] entl = { (byte) (id.length * 8 >> 8), (byte) (id.length * 8) };
        byte[] curve = concat(concat(ECCConvert.a, ECCConvert.b), concat(ECCConvert.gx, ECCConvert.gy));
        return sm3(concat(concat(concat(entl, id), curve), copy(layout(q), 4, 64)));
    }

    static BigInteger randomScalar() {
        BigInteger k;
        do {
            k = new BigInteger(256, random);
        } while (k.signum() == 0 || k.compareTo(N) >= 0);
        return k;
    }

    static synchronized byte[][] eccPair(int hKey) {
        return eccKeys.get(hKey);
    }

    public static synchronized int FM_CPC_JNI_ImportECCKeypair(int[] hKey, byte[] publicKey, byte[] privateKey) {
        if (publicKey == null || privateKey == null || publicKey.length < 68 || privateKey.length < 36 || point(publicKey) == null)
            return ERR_LEN;
        eccKeys.put(hKey[0], new byte[][] { copy(publicKey, 0, 68), copy(privateKey, 0, 36) });
        return 0;
    }

    /** cipher 236 = c_len, x, y (C1), c (C2, up to 136 bytes), m (C3 = SM3(x2 || M || y2)) */
    public static int FM_CPC_JNI_ECCEncrypt(int alg, int hKey, byte[] in, int inLen, byte[] publicKey, byte[] cipher) {
        byte[] key = publicKey;
        if (hKey != KEY_GIVEN) {
            byte[][] pair = eccPair(hKey);
            if (pair == null)
                return ERR_KEY;
            key = pair[0];
        }
        ECPoint pb = key == null ? null : point(key);
        if (pb == null)
            return ERR_KEY;
        if (inLen <= 0 || inLen > 136 || cipher.length < 236)
            return ERR_LEN;
        byte[] m = copy(in, 0, inLen);
        while (true) {
            BigInteger k = randomScalar();
            ECPoint s = pb.multiply(k);
            byte[] x2 = fixed(s.getX().toBigInteger()), y2 = fixed(s.getY().toBigInteger());
            byte[] t = kdf(concat(x2, y2), inLen);
            if (new BigInteger(1, t).signum() == 0)
                continue;
            java.util.Arrays.fill(cipher, (byte) 0);
            System.arraycopy(Util.intToByteArray(inLen), 0, cipher, 0, 4);
            System.arraycopy(layout(G.multiply(k)), 4, cipher, 4, 64);
            for (int i = 0; i < inLen; i++)
                cipher[68 + i] = (byte) (m[i] ^ t[i]);
            System.arraycopy(sm3(concat(concat(x2, m), y2)), 0, cipher, 204, 32);
            return 0;
        }
    }

    /** refuses a cipher text whose C1 is off the curve or whose C3 does not match */
    public static int FM_CPC_JNI_ECCDecrypt(int alg, int hKey, byte[] cipher, byte[] privateKey, byte[] out, int[] outLen) {
        byte[] key = privateKey;
        if (hKey != KEY_GIVEN) {
            byte[][] pair = eccPair(hKey);
            if (pair == null)
                return ERR_KEY;
            key = pair[1];
        }
        if (key == null || key.length < 36)
            return ERR_KEY;
        int len = ByteConverter.byteArrayToInt(cipher, 0);
        ECPoint c1 = point(cipher);
        if (len <= 0 || len > 136 || c1 == null || out.length < len)
            return ERR_LEN;
        ECPoint s = c1.multiply(new BigInteger(1, copy(key, 4, 32)));
        byte[] x2 = fixed(s.getX().toBigInteger()), y2 = fixed(s.getY().toBigInteger());
        byte[] t = kdf(concat(x2, y2), len);
        byte[] m = new byte[len];
        for (int i = 0; i < len; i++)
            m[i] = (byte) (cipher[68 + i] ^ t[i]);
        if (!java.util.Arrays.equals(sm3(concat(concat(x2, m), y2)), copy(cipher, 204, 32)))
            return ERR_FAIL;
        System.arraycopy(m, 0, out, 0, len);
        outLen[0] = len;
        return 0;
    }

    /** sponsor, step 1: its public key and temporary public key from slot hKey, and a handle that keeps them */
    public static int FM_CPC_GenerateAgreementDataWithECC(int alg, int hKey, int keyBits, byte[] sponsorId, int sponsorIdLen,
            byte[] sponsorPublicKey, byte[] sponsorTmpPublicKey, int[] agreementHandle) {
        byte[][] pair = eccPair(hKey);
        if (pair == null)
            return ERR_KEY;
        if (keyBits <= 0 || keyBits % 8 != 0 || sponsorIdLen <= 0)
            return ERR_LEN;
        BigInteger r = randomScalar();
        ECPoint ra = G.multiply(r);
        System.arraycopy(pair[0], 0, sponsorPublicKey, 0, 68);
        System.arraycopy(layout(ra), 0, sponsorTmpPublicKey, 0, 68);
        synchronized (fm_jni_api.class) {
            agreementHandle[0] = nextHandle++;
            eccAgreements.put(agreementHandle[0], new Object[] { r, ra, copy(sponsorId, 0, sponsorIdLen), hKey, keyBits });
        }
        return 0;
    }

    /** responder: its public key and temporary public key, and the agreed key written to keyHandle */
    public static int FM_CPC_GenerateAgreementDataAndKeyWithECC(int alg, int hKey, int keyBits, byte[] responseId,
            int responseIdLen, byte[] sponsorId, int sponsorIdLen, byte[] sponsorPublicKey, byte[] sponsorTmpPublicKey,
            byte[] responsePublicKey, byte[] responseTmpPublicKey, byte[] keyHandle) {
        byte[][] pair = eccPair(hKey);
        if (pair == null)
            return ERR_KEY;
        if (keyBits <= 0 || keyBits % 8 != 0 || keyHandle.length < keyBits / 8)
            return ERR_LEN;
        ECPoint pa = point(sponsorPublicKey);
        if (pa == null)
            return ERR_FAIL;
        BigInteger d = new BigInteger(1, copy(pair[1], 4, 32)), r = randomScalar();
        ECPoint rb = G.multiply(r);
        byte[] key = SM2Soft.sharedKey(d, r, rb, pa, point(sponsorTmpPublicKey), z(copy(sponsorId, 0, sponsorIdLen), pa),
                z(copy(responseId, 0, responseIdLen), point(pair[0])), keyBits / 8);
        if (key == null)
            return ERR_FAIL;
        System.arraycopy(pair[0], 0, responsePublicKey, 0, 68);
        System.arraycopy(layout(rb), 0, responseTmpPublicKey, 0, 68);
        System.arraycopy(key, 0, keyHandle, 0, key.length);
        return 0;
    }

    /** sponsor, step 2: the agreed key from the responder's keys, written to keyHandle */
    public static int FM_CPC_GenerateKeyWithECC(int alg, byte[] responseId, int responseIdLen, byte[] responsePublicKey,
            byte[] responseTmpPublicKey, int agreementHandle, byte[] keyHandle) {
        Object[] state;
        synchronized (fm_jni_api.class) {
            state = eccAgreements.remove(agreementHandle);
        }
        if (state == null)
            return ERR_KEY;
        byte[][] pair = eccPair((Integer) state[3]);
        int keyBits = (Integer) state[4];
        ECPoint pb = point(responsePublicKey);
        if (pair == null || pb == null || keyHandle.length < keyBits / 8)
            return ERR_FAIL;
        byte[] key = SM2Soft.sharedKey(new BigInteger(1, copy(pair[1], 4, 32)), (BigInteger) state[0], (ECPoint) state[1], pb,
                point(responseTmpPublicKey), z((byte[]) state[2], point(pair[0])), z(copy(responseId, 0, responseIdLen), pb),
                keyBits / 8);
        if (key == null)
            return ERR_FAIL;
        System.arraycopy(key, 0, keyHandle, 0, key.length);
        return 0;
    }

    /* ---------------- helpers ---------------- */

    static byte[] copy(byte[] b, int off, int len) {
        byte[] r = new byte[len];
        System.arraycopy(b, off, r, 0, len);
        return r;
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    static int[] hexBytes(String hex) {
        int[] r = new int[hex.length() / 2];
        for (int i = 0; i < r.length; i++)
            r[i] = Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return r;
    }
}
