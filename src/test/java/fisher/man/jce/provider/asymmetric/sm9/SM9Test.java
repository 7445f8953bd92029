/*
 * Tests the provider's SM9 key pair generators and SM9 key agreement. A master encryption pair is
 * made once in @BeforeAll and shared by the tests. User keys come from the user helper, which
 * passes either an SM9ParameterSpec of ID and master private key, or a null spec with an
 * SM9SecureRandom naming a slot. Agreement runs in a fixed order: the sponsor's doPhase with no
 * key, the responder's doPhase with the sponsor's temporary key, the sponsor's doPhase with the
 * reply, then generateSecret on both. FMDevice.JNITYPE is static and switched between 1 and 4, so
 * @AfterEach sets it back to 1.
 */
package fisher.man.jce.provider.asymmetric.sm9;

import static org.junit.jupiter.api.Assertions.*;

import com.caltato.crypto.dev.FMDevice;
import com.caltato.crypto.dev.FMException;

import fisher.man.jce.provider.FishermanJCE;
import fisher.man.jce.spec.SM9KeyAgreementParameterSpec;
import fisher.man.jce.spec.SM9ParameterSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.KeyAgreement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SM9Test {
    /**
     * Generated once for the class; user keys and agreement specs in several tests derive from it.
     */
    static KeyPair masterEnc;

    @BeforeAll
    static void setUp() throws Exception {
        Security.addProvider(new FishermanJCE());
        masterEnc = KeyPairGenerator.getInstance("SM9-MASTER-ENC", "FishermanJCE").generateKeyPair();
    }

    @AfterEach
    void cardPath() {
        FMDevice.JNITYPE = 1;
    }

    static KeyPair user(String alg, String id, KeyPair master, SecureRandom random) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance(alg, "FishermanJCE");
        // A null id passes a null spec, used with an SM9SecureRandom that reads a stored key back.
        g.initialize(id == null ? null : new SM9ParameterSpec(id.getBytes(), master.getPrivate()), random);
        return g.generateKeyPair();
    }

    @Test
    void masterAndUserKeyPairsInTheCardLayouts() throws Exception {
        KeyPair masterSign = KeyPairGenerator.getInstance("SM9-MASTER-SIGN", "FishermanJCE").generateKeyPair();
        // Master sign public data is 136 bytes and master enc public data 68; the master sign
        // private encoding is 36 bytes.
        assertEquals(136, ((SM9MasterSignPublicKey) masterSign.getPublic()).getData().length);
        assertEquals(36, masterSign.getPrivate().getEncoded().length);
        assertTrue(masterSign.getPublic().toString().contains("bits:256"));
        assertEquals(68, ((SM9MasterEncPublicKey) masterEnc.getPublic()).getData().length);
        assertTrue(masterEnc.getPrivate().toString().contains("bit:256"));
        // toString must not print the key bytes at indices 4 to 35, written as Arrays.toString
        // would write them.
        assertFalse(masterEnc.getPrivate().toString().contains(Arrays.toString(Arrays.copyOfRange(masterEnc.getPrivate().getEncoded(), 4, 36))));

        KeyPair alice = user("SM9-USER-SIGN", "alice", masterSign, null);
        // A user public key holds just the ID bytes.
        assertArrayEquals("alice".getBytes(), ((SM9UserPublicKey) alice.getPublic()).getData());
        assertEquals(68, ((SM9UserSignPrivateKey) alice.getPrivate()).getData().length);
        // The same ID and master give the same private data, while another ID gives different
        // data.
        assertArrayEquals(((SM9UserSignPrivateKey) alice.getPrivate()).getData(),
                ((SM9UserSignPrivateKey) user("SM9-USER-SIGN", "alice", masterSign, null).getPrivate()).getData());
        assertFalse(alice.getPrivate().toString().contains(Arrays.toString(Arrays.copyOfRange(((SM9UserSignPrivateKey) alice.getPrivate()).getData(), 4, 36))));
        assertFalse(Arrays.equals(((SM9UserSignPrivateKey) alice.getPrivate()).getData(),
                ((SM9UserSignPrivateKey) user("SM9-USER-SIGN", "bob", masterSign, null).getPrivate()).getData()));
        KeyPair bob = user("SM9-USER-ENC", "bob", masterEnc, null);
        assertEquals(136, ((SM9UserEncPirvateKey) bob.getPrivate()).getData().length);
        assertArrayEquals("bob".getBytes(), ((SM9UserPublicKey) bob.getPublic()).getData());
        assertFalse(bob.getPrivate().toString().contains(Arrays.toString(Arrays.copyOfRange(((SM9UserEncPirvateKey) bob.getPrivate()).getData(), 8, 40))));
        // A key built from a number alone reports it as keyNum in toString.
        assertTrue(new SM9UserEncPirvateKey(5).toString().contains("keyNum:5"));
    }

    @Test
    void keysKeptInSlotsAreReadBack() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("SM9-MASTER-ENC", "FishermanJCE");
        // A generator given slot 21 and true, then a second given slot 21 and false, must yield
        // the same private key.
        g.initialize(null, new SM9SecureRandom(21, true));
        KeyPair made = g.generateKeyPair();
        g = KeyPairGenerator.getInstance("SM9-MASTER-ENC", "FishermanJCE");
        g.initialize(null, new SM9SecureRandom(21, false));
        assertArrayEquals(made.getPrivate().getEncoded(), g.generateKeyPair().getPrivate().getEncoded());

        KeyPair carol = user("SM9-USER-ENC", "carol", made, new SM9SecureRandom(22, true));
        // With no ID and no master, slot 22 must return both the ID and the private data stored by
        // the call above.
        KeyPair back = user("SM9-USER-ENC", null, null, new SM9SecureRandom(22, false));
        assertArrayEquals("carol".getBytes(), ((SM9UserPublicKey) back.getPublic()).getData());
        assertArrayEquals(((SM9UserEncPirvateKey) carol.getPrivate()).getData(), ((SM9UserEncPirvateKey) back.getPrivate()).getData());

        // This test does not fill slot 23, so a read through either a user sign or a master sign
        // generator must fail with FMException.
        assertThrows(FMException.class, () -> user("SM9-USER-SIGN", null, null, new SM9SecureRandom(23, false)));
        KeyPairGenerator empty = KeyPairGenerator.getInstance("SM9-MASTER-SIGN", "FishermanJCE");
        empty.initialize(null, new SM9SecureRandom(23, false));
        assertThrows(FMException.class, empty::generateKeyPair);
    }

    @Test
    void keyPairGeneratorRefusals() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("SM9-USER-ENC", "FishermanJCE");
        // A null spec with a null random is refused as a parameter error, while a spec with a
        // plain SecureRandom fails with FMException instead.
        assertThrows(InvalidAlgorithmParameterException.class, () -> g.initialize(null, (SecureRandom) null));
        assertThrows(FMException.class, () -> g.initialize(new SM9ParameterSpec("a".getBytes(), masterEnc.getPrivate()), new SecureRandom()));
    }

    /**
     * keyLen is in bytes, as the 24-byte result for 24 shows.
     */
    static byte[][] agree(String responderId, int keyLen) throws Exception {
        KeyPair alice = user("SM9-USER-ENC", "alice", masterEnc, null);
        KeyPair bob = user("SM9-USER-ENC", responderId, masterEnc, null);
        SM9MasterEncPublicKey masterPublic = (SM9MasterEncPublicKey) masterEnc.getPublic();
        KeyAgreement sponsor = KeyAgreement.getInstance("SM9", "FishermanJCE");
        KeyAgreement responder = KeyAgreement.getInstance("SM9", "FishermanJCE");
        // The final flag marks the sponsor: true here, false for the responder. Both specs carry
        // the same two IDs and master public key.
        sponsor.init(alice.getPrivate(), new SM9KeyAgreementParameterSpec("alice".getBytes(), responderId.getBytes(), keyLen, masterPublic, true));
        responder.init(bob.getPrivate(), new SM9KeyAgreementParameterSpec("alice".getBytes(), responderId.getBytes(), keyLen, masterPublic, false));
        Key sponsorTmp = sponsor.doPhase(null, false);
        Key responderTmp = responder.doPhase(sponsorTmp, true);
        // The responder's reply carries a 36-byte hash value, which the sponsor's next doPhase
        // checks.
        assertEquals(36, ((SM9MasterEncPublicKey) responderTmp).getHashVal().length);
        // The sponsor's last doPhase returns null; only the responder's phase yields a key to
        // send.
        assertNull(sponsor.doPhase(responderTmp, true));
        return new byte[][] { sponsor.generateSecret(), responder.generateSecret() };
    }

    @Test
    void keyAgreementOnTheCardAndInSoftware() throws Exception {
        // JNI types 1 and 4 are both run, and the two sides must agree on each.
        for (int jniType : new int[] { 1, 4 }) {
            FMDevice.JNITYPE = jniType;
            byte[][] keys = agree("bob", 24);
            assertEquals(24, keys[0].length);
            assertArrayEquals(keys[0], keys[1], "JNI type " + jniType);
            // A different responder ID must give a different secret.
            byte[][] other = agree("dave", 24);
            assertArrayEquals(other[0], other[1]);
            assertFalse(java.util.Arrays.equals(keys[0], other[0]), "JNI type " + jniType);
        }
    }

    @Test
    void eachAgreementKeepsItsOwnStateAndRefusesAChangedResponderHash() throws Exception {
        SM9KeyAgreementParameterSpec[] specs = new SM9KeyAgreementParameterSpec[2];
        for (int i = 0; i < 2; i++)
            specs[i] = new SM9KeyAgreementParameterSpec("alice".getBytes(), "bob".getBytes(), 16, (SM9MasterEncPublicKey) masterEnc.getPublic(), i == 0);
        KeyPair[] users = { user("SM9-USER-ENC", "alice", masterEnc, null), user("SM9-USER-ENC", "bob", masterEnc, null) };
        for (int jniType : new int[] { 1, 4 }) {
            FMDevice.JNITYPE = jniType;
            KeyAgreement[] ka = new KeyAgreement[4];
            // Even indices are sponsors and odd ones responders; ka[0]/ka[1] and ka[2]/ka[3] are
            // two exchanges run interleaved, so each instance must keep its own state.
            for (int i = 0; i < 4; i++) {
                ka[i] = KeyAgreement.getInstance("SM9", "FishermanJCE");
                ka[i].init(users[i % 2].getPrivate(), specs[i % 2]);
            }
            Key first = ka[0].doPhase(null, false), second = ka[2].doPhase(null, false);
            Key firstReply = ka[1].doPhase(first, true);
            SM9MasterEncPublicKey secondReply = (SM9MasterEncPublicKey) ka[3].doPhase(second, true);
            ka[0].doPhase(firstReply, true);
            assertArrayEquals(ka[1].generateSecret(), ka[0].generateSecret(), "JNI type " + jniType);
            // Flipping one bit of the second reply's hash, changed in place through setHashVal,
            // must make ka[2] refuse it.
            byte[] hash = secondReply.getHashVal().clone();
            hash[10] ^= 1;
            secondReply.setHashVal(hash);
            assertThrows(FMException.class, () -> ka[2].doPhase(secondReply, true), "JNI type " + jniType);
        }
    }

    @Test
    void keyAgreementRefusesOtherKeysAndSpecs() throws Exception {
        KeyAgreement ka = KeyAgreement.getInstance("SM9", "FishermanJCE");
        SM9KeyAgreementParameterSpec spec = new SM9KeyAgreementParameterSpec("a".getBytes(), "b".getBytes(), 16,
                (SM9MasterEncPublicKey) masterEnc.getPublic(), true);
        // A master private key is refused as the agreement key.
        assertThrows(InvalidKeyException.class, () -> ka.init(masterEnc.getPrivate(), spec));
        KeyPair alice = user("SM9-USER-ENC", "alice", masterEnc, null);
        // An SM9ParameterSpec in place of SM9KeyAgreementParameterSpec is refused as a parameter
        // error.
        assertThrows(InvalidAlgorithmParameterException.class, () -> ka.init(alice.getPrivate(), new SM9ParameterSpec("a".getBytes(), masterEnc.getPrivate())));
    }
}
