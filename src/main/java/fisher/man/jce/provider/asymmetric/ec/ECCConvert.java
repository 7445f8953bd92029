/*
 * Converts SM2-named EC keys, ciphertexts and signatures between fixed-width raw byte layouts and
 * DER or JCE key objects. The key builders combine raw coordinates or a scalar with the one curve
 * held in the static byte arrays. The X.509 and PKCS#8 parsers strip the ASN.1 wrapping down to
 * those raw bytes and then call the builders. The reverse key encoders left-pad each value to 32
 * bytes behind a 4-byte size field. The cipher and signature pairs map between a fixed layout
 * (sized by FMDevice.MAX_CIPHER_LEN, or 64 bytes) and a DER SEQUENCE of INTEGERs and OCTET
 * STRINGs, while the Base64 helpers hand decoded DER to a KeyFactory for the algorithm name SM2.
 */
package fisher.man.jce.provider.asymmetric.ec;

import com.caltato.crypto.dev.FMDevice;
import com.caltato.crypto.util.Util;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.jce.provider.JCEECPrivateKey;
import org.bouncycastle.jce.provider.JCEECPublicKey;
import org.bouncycastle.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.EllipticCurve;
import java.security.spec.EncodedKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * The curve arrays are public and mutable, and both key builders read them on every call, so
 * writing to them changes every key built afterwards.
 */
public class ECCConvert {

    /**
     * Big-endian field prime; the builders read it unsigned through new BigInteger(1, p) to form
     * the ECFieldFp.
     */
    public static byte[] p = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFE,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            0x00, 0x00, 0x00, 0x00,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};

    /**
     * Curve coefficient a, read unsigned like the other tables.
     */
    public static byte[] a = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFE,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            0x00, 0x00, 0x00, 0x00,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFC};

    /**
     * Curve coefficient b, read unsigned.
     */
    public static byte[] b = {0x28, (byte) 0xE9, (byte) 0xFA, (byte) 0x9E,
            (byte) 0x9D, (byte) 0x9F, 0x5E, 0x34,
            0x4D, 0x5A, (byte) 0x9E, 0x4B,
            (byte) 0xCF, 0x65, 0x09, (byte) 0xA7,
            (byte) 0xF3, (byte) 0x97, (byte) 0x89, (byte) 0xF5,
            0x15, (byte) 0xAB, (byte) 0x8F, (byte) 0x92,
            (byte) 0xDD, (byte) 0xBC, (byte) 0xBD, 0x41,
            0x4D, (byte) 0x94, 0x0E, (byte) 0x93};

    /**
     * X coordinate of the generator point passed to ECParameterSpec.
     */
    public static byte[] gx = {0x32, (byte) 0xC4, (byte) 0xAE, 0x2C,
            0x1F, 0x19, (byte) 0x81, 0x19,
            0x5F, (byte) 0x99, 0x04, 0x46,
            0x6A, 0x39, (byte) 0xC9, (byte) 0x94,
            (byte) 0x8F, (byte) 0xE3, 0x0B, (byte) 0xBF,
            (byte) 0xF2, 0x66, 0x0B, (byte) 0xE1,
            0x71, 0x5A, 0x45, (byte) 0x89,
            0x33, 0x4C, 0x74, (byte) 0xC7};
    /**
     * Y coordinate of the generator point.
     */
    public static byte[] gy = {(byte) 0xBC, 0x37, 0x36, (byte) 0xA2,
            (byte) 0xF4, (byte) 0xF6, 0x77, (byte) 0x9C,
            0x59, (byte) 0xBD, (byte) 0xCE, (byte) 0xE3,
            0x6B, 0x69, 0x21, 0x53,
            (byte) 0xD0, (byte) 0xA9, (byte) 0x87, 0x7C,
            (byte) 0xC6, 0x2A, 0x47, 0x40,
            0x02, (byte) 0xDF, 0x32, (byte) 0xE5,
            0x21, 0x39, (byte) 0xF0, (byte) 0xA0};

    /**
     * Order of the generator, passed to ECParameterSpec together with cofactor 1.
     */
    public static byte[] n = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFE,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            0x72, 0x03, (byte) 0xDF, 0x6B,
            0x21, (byte) 0xC6, 0x05, 0x2B,
            0x53, (byte) 0xBB, (byte) 0xF4, 0x09,
            0x39, (byte) 0xD5, 0x41, 0x23};


    // bytes get public key
    //CuX||CuY
    public static ECPublicKey GetPublicKeyFromBytes(byte[] ECpublic) {
        // The input must hold at least 64 bytes, with X in the first 32 and Y in the next 32; a
        // shorter array makes arraycopy throw, and any bytes past 64 are ignored.
        byte[] X1 = new byte[32];
        byte[] Y1 = new byte[32];
        System.arraycopy(ECpublic, 0, X1, 0, 32);
        System.arraycopy(ECpublic, 32, Y1, 0, 32);

        // Signum 1 keeps a coordinate with its top bit set positive, so for example a leading 0xBC
        // byte still gives a value below 2^256.
        BigInteger BnX = new BigInteger(1, X1);
        BigInteger BnY = new BigInteger(1, Y1);
        ECPoint point = new ECPoint(BnX, BnY);
        EllipticCurve EllC = new EllipticCurve(
                new ECFieldFp(new BigInteger(1, p)),
                new BigInteger(1, a),
                new BigInteger(1, b));
        ECPoint Gpoint = new ECPoint(new BigInteger(1, gx), new BigInteger(1, gy));
        ECParameterSpec spec = new ECParameterSpec(EllC, Gpoint, new BigInteger(1, n), 1);
        ECPublicKeySpec pubSpec = new ECPublicKeySpec(point, spec);
        // Wrapped as a provider key whose algorithm string is SM2.
        return new JCEECPublicKey("SM2", pubSpec);
    }


    //bytes to SM2 private key
    //CuS
    public static ECPrivateKey GetPrivateKeyFromBytes(byte[] ECprivate) {
        byte[] CuS = new byte[32];
        // Null, or more than 32 bytes, gives null rather than an exception.
        if (ECprivate == null || ECprivate.length > 32) {
            return null;
        }

        // Shorter input is right-aligned, so its big-endian value is unchanged; for example, 31
        // bytes land at offsets 1..31 and offset 0 stays zero.
        System.arraycopy(ECprivate, 0, CuS, 32 - ECprivate.length, ECprivate.length);
        BigInteger BnS = new BigInteger(1, CuS);
        EllipticCurve EllC = new EllipticCurve(new ECFieldFp(new BigInteger(1, p)), new BigInteger(1, a),
                new BigInteger(1, b));
        ECPoint Gpoint = new ECPoint(new BigInteger(1, gx), new BigInteger(1, gy));
        ECParameterSpec spec = new ECParameterSpec(EllC, Gpoint, new BigInteger(1, n), 1);
        ECPrivateKeySpec ecpriSpec = new ECPrivateKeySpec(BnS, spec);

        return new JCEECPrivateKey("SM2", ecpriSpec);
    }

    public static ECPublicKey ConvertX509DerPublicKeyToPublicKey(byte[] DerStream)
            throws Exception {
        byte[] PubPoint = new byte[64];
        DERObject Seqence = null;
        DEREncodable PublicXY = null;
        DERBitString XY = null;
        ASN1Sequence SeqencePublic = null;
        // Only the first DER object in the stream is read; trailing bytes are not examined.
        ASN1InputStream dIn = new ASN1InputStream(DerStream);
        Seqence = dIn.readObject();
        if (Seqence instanceof ASN1Sequence) {
            SeqencePublic = (ASN1Sequence) Seqence;
        } else {
            throw new Exception("Don't mismatch X.509 PublicKey Format");
        }
        // The last element of a SubjectPublicKeyInfo is the subjectPublicKey BIT STRING; the
        // algorithm identifier before it is not inspected.
        PublicXY = SeqencePublic.getObjectAt(SeqencePublic.size() - 1);

        if (PublicXY instanceof DERBitString) {
            XY = (DERBitString) PublicXY;
        } else {
            throw new Exception("Input Stream Format not X509 Format");
        }
        int padbits = XY.getPadBits();
        byte[] XYPub = XY.getBytes();
        // Only an uncompressed point with no pad bits is accepted: 65 bytes made of a 0x04 prefix,
        // a 32-byte X and a 32-byte Y.
        if (XYPub.length != 65) {
            throw new Exception("Octet Encoded Data isn't satified");
        }
        if (padbits != 0) {
            throw new Exception("pad bits must be null");
        }
        if (XYPub[0] != (byte) 0x04) {
            throw new Exception("pubpoint must be encoded with octet string");

        }
        // Drops the 0x04 prefix, leaving the 64-byte X||Y layout that GetPublicKeyFromBytes
        // expects.
        System.arraycopy(XYPub, 1, PubPoint, 0, PubPoint.length);
        return GetPublicKeyFromBytes(PubPoint);

    }

    public static ECPrivateKey ConvertPKCS8DerPrivateKeyToPrivateKey(byte[] DerStream)
            throws Exception {
        ASN1InputStream dIn = new ASN1InputStream(DerStream);
        ASN1Sequence Sequence = null;
        DEREncodable TmpPrivate = null;
        DEROctetString PrivateKey = null;
        byte[] PsSequence = null;
        byte[] S = null;
        DERObject der = dIn.readObject();
        if (der instanceof ASN1Sequence) {
            Sequence = (ASN1Sequence) der;
        } else {
            throw new Exception("Don't mismatch PKCS8 PrivateKey Format");
        }
        // The last element of PrivateKeyInfo is the privateKey OCTET STRING, whose contents are a
        // second DER structure that is parsed below.
        TmpPrivate = Sequence.getObjectAt(Sequence.size() - 1);
        if (TmpPrivate instanceof DEROctetString) {
            PrivateKey = (DEROctetString) TmpPrivate;
        } else {
            throw new Exception("Don't mismatch PrivateKeyInfo Format");
        }
        PsSequence = OctetParse(PrivateKey);
        dIn = new ASN1InputStream(PsSequence);
        der = dIn.readObject();
        if (der instanceof ASN1Sequence) {
            Sequence = (ASN1Sequence) der;
        } else {
            throw new Exception("Don't mismatch PKCS8 PrivateKey Format");
        }
        DEREncodable PrivateOctet = null;
        // Element 1 of the inner SEQUENCE, which follows the version INTEGER, must be the OCTET
        // STRING holding the scalar; any later elements are ignored.
        PrivateOctet = Sequence.getObjectAt(1);
        if (PrivateOctet instanceof DEROctetString) {
            PrivateKey = (DEROctetString) PrivateOctet;
        } else {
            throw new Exception("Don't mismatch PrivateKeyInfo Format");
        }

        S = OctetParse(PrivateKey);
        // A scalar longer than 32 bytes makes GetPrivateKeyFromBytes return null, and that null is
        // passed on to the caller.
        return GetPrivateKeyFromBytes(S);
    }


    /**
     * Gets the contents of an OCTET STRING by re-encoding it and reading the DER length by hand.
     * It handles short-form lengths and long-form lengths of one or two bytes; any longer length
     * throws.
     */
    private static byte[] OctetParse(DEROctetString PrivateKey) throws Exception {
        byte[] PsSequence = null;
        byte[] derPriKey = PrivateKey.getDEREncoded();
        int length = 0;
        if (derPriKey[0] != 4) {
            throw new Exception("Don't mismatch SubjectPrivateKey Format");
        }
        // This is read as a signed byte, so a long-form byte such as 0x81 becomes negative, but
        // the bit masks below still see the right bits.
        length = derPriKey[1];
        int lengthBytes = 0;
        byte[] lenBytes = null;
        int realLength = 0;
        // Short form: for example, 04 20 means 32 content bytes starting at offset 2.
        if ((length & 0x80) == 0) {
            PsSequence = new byte[length];
            System.arraycopy(derPriKey, 2, PsSequence, 0, length);
        } else {
            // Long form: the low 7 bits count the length bytes that follow, so 04 82 01 02 gives 2
            // length bytes and 0x0102 = 258 content bytes starting at offset 4.
            lengthBytes = length & 0x7f;
            lenBytes = new byte[lengthBytes];
            System.arraycopy(derPriKey, 2, lenBytes, 0, lengthBytes);
            if (lengthBytes == 1) {
                // (b + 256) % 256 maps a signed byte to 0..255, so -127 (0x81) becomes 129.
                realLength = (lenBytes[0] + 256) % 256;
            } else if (lengthBytes == 2) {
                realLength |= ((lenBytes[0] + 256) % 256) << 8;
                realLength |= ((lenBytes[1] + 256) % 256);
            } else {
                throw new Exception(
                        "Very Large PrivateInfo, Contact to Examplesoft");
            }
            PsSequence = new byte[realLength];
            System.arraycopy(derPriKey, 2 + lengthBytes, PsSequence, 0,
                    realLength);
        }
        return PsSequence;
    }

    //return keylen(4byte)|pubkey
    public static byte[] convertPubkeyKeyToBytes(PublicKey pubkey) {
        // Throws ClassCastException if the key is not an ECPublicKey.
        ECPublicKey ecpubkey = (ECPublicKey) pubkey;
        ECPoint ecpoint = ecpubkey.getW();
        BigInteger x = ecpoint.getAffineX();
        BigInteger y = ecpoint.getAffineY();
        // toByteArray gives minimal two's complement, so a coordinate can come back as 33 bytes
        // (with a leading 0x00 sign byte) or as fewer than 32 bytes.
        byte[] bx = x.toByteArray();
        byte[] by = y.toByteArray();

        // Layout: a 4-byte size field, X at offsets 4..35 and Y at offsets 36..67.
        byte[] encPubKey = new byte[68];


        // The size field is always 256 bits, whatever the key.
        int bits = 256;
        byte[] keysize = Util.intToByteArray(bits);
        System.arraycopy(keysize, 0, encPubKey, 0, 4);


        // Keeps the low 32 bytes, which drops a sign byte; a shorter value is right-aligned onto
        // the zero-filled array, so a 31-byte X starts at offset 5.
        if (bx.length > 32) {
            System.arraycopy(bx, bx.length - 32, encPubKey, 4, 32);
        } else {
            System.arraycopy(bx, 0, encPubKey, 4 + (32 - bx.length),
                    bx.length);
        }
        if (by.length > 32) {
            System.arraycopy(by, by.length - 32, encPubKey, 36, 32);
        } else {
            System.arraycopy(by, 0, encPubKey, 36 + (32 - by.length),
                    by.length);
        }

        return encPubKey;
    }

    //return keylen (4byte)|privatekey
    public static byte[] convertPrivateKeyToBytes(PrivateKey prikey) {
        ECPrivateKey ecprikey = (ECPrivateKey) prikey;
        BigInteger d = ecprikey.getS();
        byte[] bd = d.toByteArray();
        // A 4-byte size field followed by the scalar at offsets 4..35, trimmed or left-padded by
        // the same rule as the public key coordinates.
        byte[] encPriKey = new byte[36];


        int bits = 256;
        byte[] keysize = Util.intToByteArray(bits);
        System.arraycopy(keysize, 0, encPriKey, 0, 4);

        if (bd.length > 32) {
            System.arraycopy(bd, bd.length - 32, encPriKey, 4, 32);
        } else {
            System.arraycopy(bd, 0, encPriKey, 4 + (32 - bd.length),
                    bd.length);
        }

        return encPriKey;
    }

    //SM2 privkey der ||bae64
    public static PrivateKey getPrivateKeyFrombase64(byte[] by,
                                                     String provider) {
        PrivateKey privKey = null;
        byte[] qq = null;
        java.security.KeyFactory keyFactory = null;
        try {
            // The input is Base64 text of a PKCS#8 DER encoding; any failure (bad Base64, an
            // unknown algorithm or provider, a bad encoding) is printed and null is returned.
            qq = Base64.decode(by).clone();

            EncodedKeySpec encodedPrivKeySpec = new PKCS8EncodedKeySpec(qq);
            // A null provider lets KeyFactory choose the first registered provider that offers
            // SM2.
            if (provider == null)
                keyFactory = java.security.KeyFactory.getInstance("SM2");
            else
                keyFactory = java.security.KeyFactory.getInstance("SM2", provider);

            privKey = keyFactory.generatePrivate(encodedPrivKeySpec);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return privKey;
    }

    //sm2 pubKey der||base64
    public static PublicKey getPublicKeyFrombase64(byte[] by, String provider) {
        PublicKey pubKey = null;
        byte[] qq = null;
        java.security.KeyFactory keyFactory = null;
        try {
            // The input is Base64 text of an X.509 SubjectPublicKeyInfo; failures are printed and
            // null is returned, as in the private-key helper.
            qq = Base64.decode(by).clone();
            X509EncodedKeySpec encpubkey = new X509EncodedKeySpec(qq);
            if (provider == null)
                keyFactory = java.security.KeyFactory.getInstance("SM2");
            else
                keyFactory = java.security.KeyFactory.getInstance("SM2", provider);
            pubKey = keyFactory.generatePublic(encpubkey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pubKey;
    }


//***********************************************************************************************************************************************
    //convertFMStrCiphertoDER

    //convert fman format to DER ASN1 format .
    //layout: clen(4) | x(32) | y(32) | c(MAX_CIPHER_LEN) | m(32)
    public static byte[] convertFMStrCiphertoDER(byte[] fmcipher) {
        byte[] x = new byte[32];
        byte[] y = new byte[32];
        byte[] m = new byte[32];
        byte[] blen = new byte[4];
        System.arraycopy(fmcipher, 0, blen, 0, 4);
        int length = Util.ByteArrayToint(blen);
        // Rejects a negative or oversized ciphertext length, and any buffer shorter than the full
        // fixed layout of 4 + 64 + MAX_CIPHER_LEN + 32 bytes; null marks a rejected input.
        if (length < 0 || length > FMDevice.MAX_CIPHER_LEN
                || fmcipher.length < FMDevice.MAX_CIPHER_LEN + 64 + 4 + 32) {
            return null;
        }
        byte[] c = new byte[length];

        System.arraycopy(fmcipher, 4, x, 0, 32);
        System.arraycopy(fmcipher, 36, y, 0, 32);
        // m sits after the whole MAX_CIPHER_LEN slot, not straight after c, so its offset does not
        // depend on the actual ciphertext length.
        System.arraycopy(fmcipher, FMDevice.MAX_CIPHER_LEN + 64 + 4, m, 0, 32);
        // Only the first length bytes of the c slot are taken; the rest of the slot is padding.
        System.arraycopy(fmcipher, 68, c, 0, length);

        ASN1EncodableVector v = new ASN1EncodableVector();
        // Coordinates are read unsigned; DERInteger adds a sign byte again whenever the top bit is
        // set.
        BigInteger bx = new BigInteger(1, x);
        BigInteger by = new BigInteger(1, y);
        v.add(new DERInteger(bx));
        v.add(new DERInteger(by));
        // The DER order is x, y, m, c, unlike the raw layout, where c comes before m.
        v.add(new DEROctetString(m));
        v.add(new DEROctetString(c));
        DERSequence s = new DERSequence(v);
        return s.getDEREncoded();
    }


    public static byte[] convertDERCiphertoFMStr(byte[] der) {
        // Uses the same fixed layout that convertFMStrCiphertoDER reads (a 4-byte length, x, y, a
        // MAX_CIPHER_LEN-byte c slot, then a 32-byte m); unused bytes stay zero.
        byte[] out = new byte[FMDevice.MAX_CIPHER_LEN + 96 + 4];
        try {
            ByteArrayInputStream inStream = new ByteArrayInputStream(der);
            ASN1InputStream dis = new ASN1InputStream(inStream);
            DERObject derObj = null;
            derObj = dis.readObject();
            dis.close();

            byte[] x;
            byte[] y;
            byte[] m;
            byte[] c;
            // Wrong element types or a missing element throw, and the catch below turns that into
            // null.
            DERSequence derSeq = (DERSequence) DERSequence.getInstance(derObj);
            //x
            x = ((DERInteger) derSeq.getObjectAt(0)).getValue().toByteArray();
            // Keeps the low 32 bytes, dropping the sign byte; a shorter integer is right-aligned,
            // so a 31-byte x starts at offset 5.
            if (x.length > 32) {
                System.arraycopy(x, x.length - 32, out, 4, 32);
            } else {
                System.arraycopy(x, 0, out, 4
                        + (32 - x.length), x.length);
            }
            //y
            y = ((DERInteger) derSeq.getObjectAt(1)).getValue().toByteArray();
            if (y.length > 32) {
                System.arraycopy(y, y.length - 32, out, 36, 32);
            } else {
                System.arraycopy(y, 0, out, 36
                        + (32 - y.length), y.length);
            }
            //m
            m = ((DEROctetString) derSeq.getObjectAt(2)).getOctets();
            // m is copied to its fixed offset with its own length; an m longer than 32 bytes runs
            // past the end of out and throws, which gives null.
            System.arraycopy(m, 0, out, FMDevice.MAX_CIPHER_LEN
                    + 64 + 4, m.length);

            //c
            c = ((DEROctetString) derSeq.getObjectAt(3)).getOctets();
            System.arraycopy(c, 0, out, 68, c.length);
            // The header records c's real length, so convertFMStrCiphertoDER can later take
            // exactly those bytes back out of the slot.
            byte[] cLen = Util.intToByteArray(c.length);
            System.arraycopy(cLen, 0, out, 0, 4);

        } catch (Exception e) {
            return null;
        }
        return out;
    }

/*********************************************************************************************************************************************************************************************/

    //Sign and verify data to convert
    public static byte[] convertFMStrSigntoDER(byte[] in) {
        // r comes from bytes 0..31 and s from bytes 32..63; fewer than 64 input bytes make
        // arraycopy throw.
        byte[] r = new byte[32];
        byte[] s = new byte[32];

        System.arraycopy(in, 0, r, 0, 32);
        System.arraycopy(in, 32, s, 0, 32);
        BigInteger bnr = new BigInteger(1, r);
        BigInteger bns = new BigInteger(1, s);
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new DERInteger(bnr));
        v.add(new DERInteger(bns));
        try {
            // The result is SEQUENCE { INTEGER r, INTEGER s }; an encoding failure gives null.
            return new DERSequence(v).getEncoded("DER");
        } catch (Exception e) {
            return null;
        }
    }


    public static byte[] convertDERSigntoFMStr(byte[] der) {
        byte[] verifyData = new byte[64];
        BigInteger br = null;
        BigInteger bs = null;
        try {
            // A non-SEQUENCE input or a non-INTEGER element throws, and the exception is printed
            // and turned into null.
            ASN1Sequence sig = (ASN1Sequence) ASN1Object.fromByteArray(der);
            br = ((DERInteger) sig.getObjectAt(0)).getValue();
            bs = ((DERInteger) sig.getObjectAt(1)).getValue();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        byte[] r = br.toByteArray();
        byte[] s = bs.toByteArray();
        // A 33-byte value is taken as a 0x00 sign byte plus 32 bytes, so bytes 1..32 are copied; a
        // shorter value is right-aligned, so a 31-byte r starts at offset 1.
        if (r.length > 32) {
            System.arraycopy(r, 1, verifyData, 0, 32);
        } else {
            System.arraycopy(r, 0, verifyData, 32 - r.length, r.length);
        }
        // s goes to offsets 32..63 by the same rule.
        if (s.length > 32) {
            System.arraycopy(s, 1, verifyData, 32, 32);
        } else {
            System.arraycopy(s, 0, verifyData, 32 + (32 - s.length), s.length);
        }
        return verifyData;
    }
}
