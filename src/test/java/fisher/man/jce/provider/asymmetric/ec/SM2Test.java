/*
 * Tests SM2 encryption, cipher-text and key format conversion, and key exchange. Keys are used
 * both as bytes and as keys imported into numbered slots through FmImportKey. Encryption goes
 * through ZeroPaddingCompatible, whose output layout follows the static
 * FMDevice.SM2CipherDataType; tests change that field, so an @AfterEach hook restores layout 2.
 * The fixed private key D, its public point XY and the encoded cipher text OPENSSL tie results to
 * fixed values, and pair derives more key pairs from chosen scalars on the curve built from
 * ECCConvert's constants. Key exchange runs in software through SM2KeyAgreement and on the card
 * through fmKeyAgreement with slot numbers.
 */
package fisher.man.jce.provider.asymmetric.ec;

import static org.junit.jupiter.api.Assertions.*;

import com.caltato.crypto.dev.FMDevice;
import com.caltato.crypto.dev.FMException;
import com.caltato.crypto.dev.FmImportKey;
import com.caltato.crypto.dev.fmKeyAgreement;
import com.caltato.crypto.util.Util;

import fisher.man.crypto.encodings.ZeroPaddingCompatible;
import fisher.man.crypto.params.ECPrivateKeyParameters;
import fisher.man.crypto.params.ECPublicKeyParameters;
import fisher.man.jce.provider.FishermanJCE;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SM2Test {
    static final HexFormat HEX = HexFormat.of();
    /**
     * A 32-byte private scalar; XY below is its public point as x followed by y, 32 bytes each.
     */
    static final byte[] D = HEX.parseHex("3945208F7B2144B13F36E38AC6D39F95889393692860B51A42FB81EF4DF7C5B8");
    static final byte[] XY = HEX.parseHex("09F9DF311E5421A150DD7D161E4BC5C672179FAD1833FC076BB08FF356F35020"
            + "CCEA490CE26775A52DC6EA718CC1AA600AED05FBF35E084A6632F6072DA9AD13");
    static final byte[] OPENSSL = HEX.parseHex("307d022100eab13e2ff05c49d401b6866a3184e2308f8cc4ea8541c7181bd92b7107fa58f0"
            + "022100bd450aac2f90ba58c9a83d231dc73f4af57005fe9d68a7927bbb713acdd55f3c"
            + "042046410bc29e3dca8c9fca80d90d3852f78d0b826f3ca825a2763ddca4e8ca185d"
            + "041384c7178037cc4ff112ba21cb1c1f286fdbd3d7");
    static ECPublicKey pub = ECCConvert.GetPublicKeyFromBytes(XY);
    static ECPrivateKey pri = ECCConvert.GetPrivateKeyFromBytes(D);

    @BeforeAll
    static void addProvider() {
        Security.addProvider(new FishermanJCE());
    }

    @AfterEach
    void standardLayout() {
        // Layout 2 is what the other tests assume; without this, a failed loop would leave another
        // layout set.
        FMDevice.SM2CipherDataType = 2;
    }

    /** the SM2 key pair of private key d */
    static KeyPair pair(BigInteger d) {
        // The curve is built from ECCConvert's p, a and b, and q = d·G with G taken from gx and
        // gy.
        ECCurve curve = new ECCurve.Fp(new BigInteger(1, ECCConvert.p), new BigInteger(1, ECCConvert.a), new BigInteger(1, ECCConvert.b));
        ECPoint q = curve.createPoint(new BigInteger(1, ECCConvert.gx), new BigInteger(1, ECCConvert.gy), false).multiply(d);
        byte[] xy = new byte[64];
        // x and y are written as fixed 32-byte values, so a coordinate with leading zero bytes
        // keeps its place in the 64-byte buffer.
        System.arraycopy(Util.toFixedLenByteArray(q.getX().toBigInteger(), 32), 0, xy, 0, 32);
        System.arraycopy(Util.toFixedLenByteArray(q.getY().toBigInteger(), 32), 0, xy, 32, 32);
        // The private key is likewise a fixed 32-byte scalar.
        return new KeyPair(ECCConvert.GetPublicKeyFromBytes(xy), ECCConvert.GetPrivateKeyFromBytes(Util.toFixedLenByteArray(d, 32)));
    }

    static byte[] encrypt(ECPublicKeyParameters key, byte[] in) throws Exception {
        ZeroPaddingCompatible c = new ZeroPaddingCompatible();
        c.init(true, key);
        // The whole input goes through one processBlock call; the tests set
        // FMDevice.SM2CipherDataType before each call to choose the layout.
        return c.processBlock(in, 0, in.length);
    }

    static byte[] decrypt(ECPrivateKeyParameters key, byte[] in) throws Exception {
        ZeroPaddingCompatible c = new ZeroPaddingCompatible();
        c.init(false, key);
        return c.processBlock(in, 0, in.length);
    }

    @Test
    void encryptionRoundTripsInEveryCipherTextLayout() throws Exception {
        // Index 0 with key bytes gives the key directly; index 31 with null, used below, refers to
        // the key imported into slot 31.
        ECPublicKeyParameters pubBytes = new ECPublicKeyParameters(0, ECCConvert.convertPubkeyKeyToBytes(pub));
        ECPrivateKeyParameters priBytes = new ECPrivateKeyParameters(0, ECCConvert.convertPrivateKeyToBytes(pri));
        new FmImportKey().importKey(new KeyPair(pub, pri), 31);
        byte[] msg = "encryption standard".getBytes();
        // Pairs of layout type and expected cipher-text length for the 19-byte message, where -1
        // skips the length check. For example, type 3 gives 97 + 19 = 116 bytes and type 9 gives 2
        // * (96 + 19) = 230.
        int[][] layouts = { { 2, -1 }, { 3, 97 + 19 }, { 4, 96 + 19 }, { 5, 236 }, { 6, 300 }, { 9, 2 * (96 + 19) }, { 7, 236 } };
        for (int[] layout : layouts) {
            FMDevice.SM2CipherDataType = layout[0];
            byte[] ct = encrypt(pubBytes, msg);
            if (layout[1] > 0)
                assertEquals(layout[1], ct.length, "type " + layout[0]);
            // Each layout is decrypted with the byte key and with the slot key, and slot
            // encryption is decrypted with the byte key, so both paths share one layout.
            assertArrayEquals(msg, decrypt(priBytes, ct), "type " + layout[0]);
            assertArrayEquals(msg, decrypt(new ECPrivateKeyParameters(31, null), ct), "type " + layout[0]);
            assertArrayEquals(msg, decrypt(priBytes, encrypt(new ECPublicKeyParameters(31, null), msg)), "type " + layout[0]);
        }
        // the hex text of layout 9 is twice as long as the cipher text it holds
        FMDevice.SM2CipherDataType = 9;
        // "encryption standard " repeated 7 times is 140 characters, cut to
        // FMDevice.MAX_CIPHER_LEN, the longest message that limit allows.
        byte[] longMsg = "encryption standard ".repeat(7).substring(0, FMDevice.MAX_CIPHER_LEN).getBytes();
        assertArrayEquals(longMsg, decrypt(priBytes, encrypt(pubBytes, longMsg)));
    }

    @Test
    void openSslCipherTextDecryptsAndAChangedOneIsRefused() throws Exception {
        ECPrivateKeyParameters key = new ECPrivateKeyParameters(0, ECCConvert.convertPrivateKeyToBytes(pri));
        // OPENSSL must decrypt to "encryption standard" under key D.
        assertEquals("encryption standard", new String(decrypt(key, OPENSSL)));
        byte[] changedC3 = OPENSSL.clone();
        // Bit flips at index 80, at the last index and at index 10 each hit the part named by its
        // variable; every one must make decryption throw FMException rather than return altered
        // text.
        changedC3[80] ^= 1;
        assertThrows(FMException.class, () -> decrypt(key, changedC3));
        byte[] changedC2 = OPENSSL.clone();
        changedC2[OPENSSL.length - 1] ^= 1;
        assertThrows(FMException.class, () -> decrypt(key, changedC2));
        byte[] changedC1 = OPENSSL.clone();
        changedC1[10] ^= 1;
        assertThrows(FMException.class, () -> decrypt(key, changedC1));
        // The limit is static; at 136, a 137-byte message is one byte too long and must be
        // refused.
        FMDevice.MAX_CIPHER_LEN = 136;
        assertThrows(FMException.class,
                () -> encrypt(new ECPublicKeyParameters(0, ECCConvert.convertPubkeyKeyToBytes(pub)), new byte[137]));
    }

    @Test
    void cardCipherTextConvertsToDerAndBack() throws Exception {
        FMDevice.SM2CipherDataType = 7; // the card's own layout
        byte[] raw = encrypt(new ECPublicKeyParameters(0, ECCConvert.convertPubkeyKeyToBytes(pub)), "abc".getBytes());
        // Layout 7 output converts to DER and back to the same bytes.
        byte[] der = ECCConvert.convertFMStrCiphertoDER(raw);
        assertArrayEquals(raw, ECCConvert.convertDERCiphertoFMStr(der));
        FMDevice.SM2CipherDataType = 2;
        // With layout 2 set, the decrypter accepts the DER form directly.
        assertEquals("abc", new String(decrypt(new ECPrivateKeyParameters(0, ECCConvert.convertPrivateKeyToBytes(pri)), der)));
        assertArrayEquals(OPENSSL, ECCConvert.convertFMStrCiphertoDER(ECCConvert.convertDERCiphertoFMStr(OPENSSL)));
        // A 235-byte buffer, one less than the 236 bytes layout 7 produced for 19 bytes above,
        // gives null rather than an exception.
        assertNull(ECCConvert.convertFMStrCiphertoDER(new byte[236 - 1]));
    }

    @Test
    void keysConvertBetweenBytesDerBase64AndKeys() throws Exception {
        byte[] pubBytes = ECCConvert.convertPubkeyKeyToBytes(pub);
        // The front 4 bytes of the byte form hold the bit length, 256; x and y follow at indices 4
        // to 67.
        assertEquals(256, Util.ByteArrayToint(pubBytes));
        assertArrayEquals(XY, Arrays.copyOfRange(pubBytes, 4, 68));
        // The private byte form has the same 4-byte header, then the 32-byte scalar at indices 4
        // to 35.
        assertArrayEquals(D, Arrays.copyOfRange(ECCConvert.convertPrivateKeyToBytes(pri), 4, 36));

        assertEquals(pub.getW(), ECCConvert.ConvertX509DerPublicKeyToPublicKey(pub.getEncoded()).getW());
        assertEquals(pri.getS(), ECCConvert.ConvertPKCS8DerPrivateKeyToPrivateKey(pri.getEncoded()).getS());
        // Both a named provider and null are tried; each must give the same point and scalar.
        for (String provider : new String[] { "FishermanJCE", null }) {
            PublicKey p = ECCConvert.getPublicKeyFrombase64(Base64.getEncoder().encode(pub.getEncoded()), provider);
            PrivateKey k = ECCConvert.getPrivateKeyFrombase64(Base64.getEncoder().encode(pri.getEncoded()), provider);
            assertEquals(pub.getW(), ((ECPublicKey) p).getW());
            assertEquals(pri.getS(), ((ECPrivateKey) k).getS());
        }

        // r = 5 in the first 32 bytes and s = 32 bytes of 0xAB. DER writes r as 02 01 05 and s,
        // whose top bit is set, as 02 21 00 followed by 32 bytes; 3 + 35 = 38 = 0x26, the sequence
        // length after 30.
        byte[] rs = new byte[64];
        rs[31] = 5;
        Arrays.fill(rs, 32, 64, (byte) 0xAB);
        byte[] der = ECCConvert.convertFMStrSigntoDER(rs);
        assertEquals("30260201050221", HEX.formatHex(der, 0, 7));
        assertArrayEquals(rs, ECCConvert.convertDERSigntoFMStr(der));
    }

    @Test
    void softwareKeyExchangeGivesBothSidesTheSameKey() throws Exception {
        // Four scalars give the static and temporary pairs of both sides.
        KeyPair a = pair(new BigInteger("11111111111111111111111111111111111111111", 16));
        KeyPair aTmp = pair(new BigInteger("2222222222222222222222222222222222", 16));
        KeyPair b = pair(new BigInteger("333333333333333333333333333333333333", 16));
        KeyPair bTmp = pair(new BigInteger("44444444444444444444444444444444444", 16));
        SM2KeyAgreement sponsor = new SM2KeyAgreement(), responder = new SM2KeyAgreement();
        // Argument order: own static public and private key, own temporary public and private key,
        // then the peer's static and temporary public keys.
        sponsor.SetKeyPairs(a.getPublic(), a.getPrivate(), aTmp.getPublic(), aTmp.getPrivate(), b.getPublic(), bTmp.getPublic());
        responder.SetKeyPairs(b.getPublic(), b.getPrivate(), bTmp.getPublic(), bTmp.getPrivate(), a.getPublic(), aTmp.getPublic());
        javax.crypto.SecretKey key = sponsor.SponsorGenSM2(128, "SM4");
        assertEquals("SM4", key.getAlgorithm());
        // the key BouncyCastle 1.78's SM2KeyExchange gives for these keys and IDs
        assertEquals("1737df757111125e3ac83bd2811b4a73", HEX.formatHex(key.getEncoded()));
        // The responder, holding the mirror of the sponsor's keys, must reach the same 16 bytes;
        // asked for 256 bits, it gives 32 bytes.
        assertArrayEquals(key.getEncoded(), responder.ResponsorGenSM2(128, "SM4").getEncoded());
        assertEquals(32, responder.ResponsorGenSM2(256, "AES").getEncoded().length);

        KeyPair c = pair(new BigInteger("5555555555555555555555555555", 16));
        // Swapping in c as the peer's static key, with the temporary key unchanged, must change
        // the sponsor's result.
        sponsor.SetKeyPairs(a.getPublic(), a.getPrivate(), aTmp.getPublic(), aTmp.getPrivate(), c.getPublic(), bTmp.getPublic());
        assertFalse(Arrays.equals(key.getEncoded(), sponsor.SponsorGenSM2(128, "SM4").getEncoded()));
    }

    /**
     * Runs one exchange in three calls. The sponsor first makes its public and temporary data and
     * a handle. The responder uses them to make its own data and its key, and the sponsor then
     * finishes with the responder's data and the handle. Keys are 192 bits, 24 bytes, and each
     * public buffer is 68 bytes.
     */
    static byte[][] cardExchange(int sponsorSlot, int responderSlot, String responderId) {
        fmKeyAgreement ka = new fmKeyAgreement();
        byte[] sponsorPub = new byte[68], sponsorTmp = new byte[68], responderPub = new byte[68], responderTmp = new byte[68];
        byte[] sponsorKey = new byte[24], responderKey = new byte[24];
        // An out parameter filled by the first call and needed by the third.
        int[] handle = new int[1];
        byte[] a = "alice@example.com".getBytes(), b = responderId.getBytes();
        ka.FM_CPC_GenerateAgreementDataWithECC(0, sponsorSlot, 192, a, a.length, sponsorPub, sponsorTmp, handle);
        ka.FM_CPC_GenerateAgreementDataAndKeyWithECC(0, responderSlot, 192, b, b.length, a, a.length, sponsorPub, sponsorTmp,
                responderPub, responderTmp, responderKey);
        ka.FM_CPC_GenerateKeyWithECC(0, b, b.length, responderPub, responderTmp, handle[0], sponsorKey);
        return new byte[][] { sponsorKey, responderKey };
    }

    @Test
    void cardKeyExchangeGivesBothSidesTheSameKey() throws Exception {
        FmImportKey importer = new FmImportKey();
        // Three pairs from small scalars, placed in slots 41, 42 and 43.
        importer.importKey(pair(BigInteger.valueOf(1234567)), 41);
        importer.importKey(pair(BigInteger.valueOf(7654321)), 42);
        importer.importKey(pair(BigInteger.valueOf(999)), 43);
        byte[][] keys = cardExchange(41, 42, "bob@example.com");
        assertArrayEquals(keys[0], keys[1]);
        // An all-zero key would mean the buffer was never filled.
        assertFalse(Arrays.equals(new byte[24], keys[0]));
        byte[][] otherId = cardExchange(41, 42, "carol@example.com");
        assertArrayEquals(otherId[0], otherId[1]);
        assertFalse(Arrays.equals(keys[0], otherId[0]));
        byte[][] otherPair = cardExchange(41, 43, "bob@example.com");
        assertArrayEquals(otherPair[0], otherPair[1]);
        assertFalse(Arrays.equals(keys[0], otherPair[0]));
        // This test does not fill slot 49, so the exchange must fail.
        assertThrows(FMException.class, () -> cardExchange(49, 42, "bob@example.com"));
    }
}
