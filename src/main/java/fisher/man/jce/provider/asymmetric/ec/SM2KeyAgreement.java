/*
 * Stores one side's static and temporary SM2 private scalars and public points, plus the peer's
 * two public points, as unsigned byte arrays. It then hands them to SM2Soft to derive a shared key
 * as either the sponsor or the responder. SetKeyPairs must run first, because both generating
 * methods read the fields it sets. The derived bytes go into a shared 128-byte buffer, their
 * length comes back through a one-element array, and they are copied into a SecretKeySpec.
 */
package fisher.man.jce.provider.asymmetric.ec;

import com.fmjnicard.SM2Soft;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SM2KeyAgreement {
    /**
     * Set by SetKeyPairs: oad and oatd from the two own private scalars, oax/oay and oatx/oaty
     * from the own public points, and obx/oby and obtx/obty from the peer's points.
     */
    byte[] oad = null;
    byte[] oax = null;
    byte[] oay = null;
    byte[] oatd = null;
    byte[] oatx = null;
    byte[] oaty = null;
    byte[] obx = null;
    byte[] oby = null;
    byte[] obtx = null;
    byte[] obty = null;
    /**
     * An output buffer reused across calls; SM2Soft writes the byte count into agreedKeyLen[0].
     */
    byte[] agreedKey = new byte[128];
    int[] agreedKeyLen = new int[1];

    /**
     * Strips the single 0x00 sign byte that toByteArray adds when the top bit is set, so 128
     * becomes [0x00,0x80] and then [0x80]. Results are minimal and can be shorter than the field
     * width, which is why each length is passed along with its array.
     */
    public byte[] BigtoByte(BigInteger bx) {
        byte[] Tmp = bx.toByteArray();
        byte[] byte_x = new byte[Tmp.length - 1];
        if (Tmp[0] == 0) {
            System.arraycopy(Tmp, 1, byte_x, 0, Tmp.length - 1);
            return byte_x;
        } else
            return Tmp;
    }

    /**
     * Each cast throws ClassCastException unless the key is an EC key.
     */
    public void SetKeyPairs(PublicKey selfPublicKey,
                            PrivateKey selfPrivateKey,
                            PublicKey selfTmpPublicKey,
                            PrivateKey selfTmpPrivateKey,
                            PublicKey peerPublicKey,
                            PublicKey peerTmpPublicKey) {

        ECPrivateKey ecak = (ECPrivateKey) selfPrivateKey;
        BigInteger boad = ecak.getS();
        oad = BigtoByte(boad);

        ECPrivateKey ecatk = (ECPrivateKey) selfTmpPrivateKey;
        BigInteger boatd = ecatk.getS();
        oatd = BigtoByte(boatd);

        ECPublicKey ecapk = (ECPublicKey) selfPublicKey;
        BigInteger boax = ecapk.getW().getAffineX();
        oax = BigtoByte(boax);
        BigInteger boay = ecapk.getW().getAffineY();
        oay = BigtoByte(boay);

        ECPublicKey ecatpk = (ECPublicKey) selfTmpPublicKey;
        BigInteger boatx = ecatpk.getW().getAffineX();
        oatx = BigtoByte(boatx);
        BigInteger boaty = ecatpk.getW().getAffineY();
        oaty = BigtoByte(boaty);


        ECPublicKey ecbpk = (ECPublicKey) peerPublicKey;
        BigInteger bobx = ecbpk.getW().getAffineX();
        obx = BigtoByte(bobx);
        BigInteger boby = ecbpk.getW().getAffineY();
        oby = BigtoByte(boby);

        ECPublicKey ecbtpk = (ECPublicKey) peerTmpPublicKey;
        BigInteger bobtx = ecbtpk.getW().getAffineX();
        obtx = BigtoByte(bobtx);
        BigInteger bobty = ecbtpk.getW().getAffineY();
        obty = BigtoByte(bobty);

    }

    public SecretKey ResponsorGenSM2(int bits, String algorithm) {
        // The responder call passes both own private scalars and the peer's four coordinates, but
        // no own public coordinates, with the same 16-byte ID literal for both sides.
        SM2Soft.FM_JCE_ResponsorGenSM2(bits, "1234567812345678".getBytes(), 16, oad, oad.length, oatd, oatd.length, "1234567812345678".getBytes(), 16, obx, obx.length, oby, oby.length, obtx, obtx.length, obty, obty.length, agreedKey, agreedKeyLen);
        // Only agreedKeyLen[0] bytes are copied, so the key length follows whatever SM2Soft
        // reports.
        byte[] keyData = new byte[agreedKeyLen[0]];
        System.arraycopy(agreedKey, 0, keyData, 0, agreedKeyLen[0]);
        return new SecretKeySpec(keyData, algorithm);
    }

    public SecretKey SponsorGenSM2(int bits, String algorithm) {
        // The sponsor call also passes the own temporary public coordinates oatx and oaty.
        SM2Soft.FM_JCE_SponsorGenSM2(bits, "1234567812345678".getBytes(), 16, oad, oad.length, oatd, oatd.length, oatx, oatx.length, oaty, oaty.length, "1234567812345678".getBytes(), 16, obx, obx.length, oby, oby.length, obtx, obtx.length, obty, obty.length, agreedKey, agreedKeyLen);
        byte[] keyData = new byte[agreedKeyLen[0]];
        System.arraycopy(agreedKey, 0, keyData, 0, agreedKeyLen[0]);
        return new SecretKeySpec(keyData, algorithm);
    }
}
