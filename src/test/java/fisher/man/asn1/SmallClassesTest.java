/*
 * Tests of several small classes: the X509 name tokenizer keeping separators inside values, object
 * identifier values, the DER form of an SM9 signing master public key, and the toString output of
 * SM9 key classes, which read a four-byte big-endian bit count ahead of the key data.
 */
package fisher.man.asn1;

import static org.junit.jupiter.api.Assertions.*;

import fisher.man.asn1.sm9.SM9SignMasterPublicKey;
import fisher.man.asn1.smime.SMIMEAttributes;
import fisher.man.asn1.x509.CertPolicyId;
import fisher.man.asn1.x509.X509Attributes;
import fisher.man.asn1.x509.X509NameTokenizer;
import fisher.man.jce.provider.asymmetric.sm9.SM9MasterEncPublicKey;
import fisher.man.jce.provider.asymmetric.sm9.SM9MasterPrivateKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERBitString;
import org.junit.jupiter.api.Test;

class SmallClassesTest {
    @Test
    void nameTokenizerKeepsSeparatorsInsideValues() {
        // The commas inside the first two values must not split them; only the commas before "O="
        // and "C=" do.
        X509NameTokenizer t = new X509NameTokenizer("CN=Smith, John,O=Acme, Inc.,C=CN");
        List<String> tokens = new ArrayList<String>();
        while (t.hasMoreTokens())
            tokens.add(t.nextToken());
        assertEquals(Arrays.asList("CN=Smith, John", "O=Acme, Inc.", "C=CN"), tokens);
        // The second constructor takes the separator character, and the same rule holds for ';'.
        t = new X509NameTokenizer("CN=Smith; John;O=Acme;C=CN", ';');
        tokens.clear();
        while (t.hasMoreTokens())
            tokens.add(t.nextToken());
        assertEquals(Arrays.asList("CN=Smith; John", "O=Acme", "C=CN"), tokens);
    }

    @Test
    void objectIdentifiersAndSm9PublicKeyDerForm() throws Exception {
        assertEquals("1.2.3.4", new CertPolicyId("1.2.3.4").getId());
        assertEquals("2.5.4.72", X509Attributes.RoleSyntax.getId());
        assertEquals("1.2.840.113549.1.9.15", SMIMEAttributes.smimeCapabilities.getId());
        assertEquals("1.2.840.113549.1.9.16.2.11", SMIMEAttributes.encrypKeyPref.getId());

        byte[] pub = new byte[128];
        for (int i = 0; i < pub.length; i++)
            pub[i] = (byte) i;
        // The encoding is a DER BIT STRING whose bytes are 0x04 followed by the 128 key bytes.
        DERBitString bits = (DERBitString) new ASN1InputStream(new SM9SignMasterPublicKey(pub).getEncoded()).readObject();
        assertEquals(0x04, bits.getBytes()[0]);
        assertArrayEquals(pub, Arrays.copyOfRange(bits.getBytes(), 1, 129));
        // A 64-byte key has the wrong length and must be refused with NumberFormatException.
        assertThrows(NumberFormatException.class, () -> new SM9SignMasterPublicKey(new byte[64]));
    }

    @Test
    void sm9KeyClassesShowTheirFields() {
        byte[] master = new byte[36];
        // A bit count of 256 is 0x00000100, so byte 2 of the four-byte field is 1.
        master[2] = 1; // bits = 256, big-endian
        assertTrue(new SM9MasterPrivateKey(master).toString().contains("bit:256"));
        byte[] enc = new byte[68];
        enc[2] = 1;
        // Byte 4 is the first byte after the four-byte bit count, so x must print as an array
        // starting with 7.
        enc[4] = 7;
        String s = new SM9MasterEncPublicKey(enc).toString();
        assertTrue(s.contains("bits:256") && s.contains("x:[7, 0"), s);
    }
}
