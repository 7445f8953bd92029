/*
 * Tests that FmImportKey.importKey writes key pairs into card slots and that the provider's
 * KeyPairGenerator reads them back when its SecureRandom names the slot. RSA pairs are named
 * through the random's algorithm ("RandomRSAPubKey" plus the slot), and SM9 pairs through
 * SM9SecureRandom(slot, false). Master keys are imported first, because the user keys in the
 * second test are derived from them.
 */
package com.caltato.crypto.dev;

import static org.junit.jupiter.api.Assertions.*;

import fisher.man.jce.provider.FishermanJCE;
import fisher.man.jce.provider.asymmetric.sm9.SM9MasterEncPublicKey;
import fisher.man.jce.provider.asymmetric.sm9.SM9MasterSignPublicKey;
import fisher.man.jce.provider.asymmetric.sm9.SM9SecureRandom;
import fisher.man.jce.provider.asymmetric.sm9.SM9UserEncPirvateKey;
import fisher.man.jce.provider.asymmetric.sm9.SM9UserPublicKey;
import fisher.man.jce.provider.asymmetric.sm9.SM9UserSignPrivateKey;
import fisher.man.jce.spec.SM9ParameterSpec;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FmImportKeyTest {
    @BeforeAll
    static void addProvider() {
        Security.addProvider(new FishermanJCE());
    }

    /**
     * Helper passing spec and random straight to initialize; with both null, the SM9 master
     * generators are expected to make a fresh pair.
     */
    static KeyPair generate(String alg, SM9ParameterSpec spec, SecureRandom random) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance(alg, "FishermanJCE");
        g.initialize(spec, random);
        return g.generateKeyPair();
    }

    @Test
    void anImportedRsaPairWorksFromItsSlot() throws Exception {
        KeyPairGenerator jdk = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        jdk.initialize(1024);
        KeyPair kp = jdk.generateKeyPair();
        // The JDK-made 1024-bit pair goes into slot 51, and the return value 0 is taken as
        // success.
        assertEquals(0, new FmImportKey().importKey(kp, 51));

        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "FishermanJCE");
        // With this name the generator reads the pair from slot 51 rather than making a new one,
        // so the same modulus must come back.
        g.initialize(1024, new SecureRandom() {
            @Override
            public String getAlgorithm() {
                return "RandomRSAPubKey51";
            }
        });
        KeyPair back = g.generateKeyPair();
        assertEquals(((RSAPublicKey) kp.getPublic()).getModulus(), ((RSAPublicKey) back.getPublic()).getModulus());
        Cipher jdkCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
        jdkCipher.init(Cipher.ENCRYPT_MODE, kp.getPublic());
        byte[] ct = jdkCipher.doFinal("from slot 51".getBytes());
        // The JDK encrypts with the original public key and the provider decrypts with the private
        // key read back from the slot, showing that the private half was stored too.
        Cipher card = Cipher.getInstance("RSA", "FishermanJCE");
        card.init(Cipher.DECRYPT_MODE, back.getPrivate());
        assertEquals("from slot 51", new String(card.doFinal(ct)));
    }

    @Test
    void importedSm9PairsAreReadBackFromTheirSlots() throws Exception {
        FmImportKey importer = new FmImportKey();
        KeyPair masterSign = generate("SM9-MASTER-SIGN", null, null);
        KeyPair masterEnc = generate("SM9-MASTER-ENC", null, null);
        // Master signing and encryption pairs go into slots 52 and 53, before any user key is made
        // from them.
        importer.importKey(masterSign, 52);
        importer.importKey(masterEnc, 53);
        assertArrayEquals(((SM9MasterSignPublicKey) masterSign.getPublic()).getData(),
                ((SM9MasterSignPublicKey) generate("SM9-MASTER-SIGN", null, new SM9SecureRandom(52, false)).getPublic()).getData());
        KeyPair encBack = generate("SM9-MASTER-ENC", null, new SM9SecureRandom(53, false));
        assertArrayEquals(((SM9MasterEncPublicKey) masterEnc.getPublic()).getData(), ((SM9MasterEncPublicKey) encBack.getPublic()).getData());
        // Only the master encryption key has its private encoding compared as well as its public
        // data.
        assertArrayEquals(masterEnc.getPrivate().getEncoded(), encBack.getPrivate().getEncoded());

        // User pairs are derived from an identity and the matching master private key, then stored
        // in slots 54 and 55.
        KeyPair sign = generate("SM9-USER-SIGN", new SM9ParameterSpec("alice".getBytes(), masterSign.getPrivate()), null);
        KeyPair enc = generate("SM9-USER-ENC", new SM9ParameterSpec("bob".getBytes(), masterEnc.getPrivate()), null);
        importer.importKey(sign, 54);
        importer.importKey(enc, 55);
        KeyPair signBack = generate("SM9-USER-SIGN", null, new SM9SecureRandom(54, false));
        // A user public key read back from a slot carries the identity bytes the pair was derived
        // from.
        assertArrayEquals("alice".getBytes(), ((SM9UserPublicKey) signBack.getPublic()).getData());
        assertArrayEquals(((SM9UserSignPrivateKey) sign.getPrivate()).getData(), ((SM9UserSignPrivateKey) signBack.getPrivate()).getData());
        KeyPair encUserBack = generate("SM9-USER-ENC", null, new SM9SecureRandom(55, false));
        assertArrayEquals("bob".getBytes(), ((SM9UserPublicKey) encUserBack.getPublic()).getData());
        assertArrayEquals(((SM9UserEncPirvateKey) enc.getPrivate()).getData(), ((SM9UserEncPirvateKey) encUserBack.getPrivate()).getData());
    }
}
