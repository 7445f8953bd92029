/*
 * Maps algorithm names to the names of their implementation classes. It registers block ciphers in
 * every mode and padding combination, the card's random sources, SM3, RSA ciphers, key pairs and
 * signatures, SM9 key generation and agreement, an SM2 key factory, and the entries of three
 * mapping classes. The classes are named only as strings, so each is loaded only when getInstance
 * asks for it.
 */
package fisher.man.jce.provider;

import fisher.man.jce.provider.symmetric.Grain128Mappings;
import fisher.man.jce.provider.symmetric.Grainv1Mappings;
import fisher.man.jce.provider.symmetric.NoekeonMappings;

import java.security.Provider;

/**
 * The JCE provider of the Fisherman crypto card.
 *
 * <pre>
 * Security.addProvider(new FishermanJCE());
 * </pre>
 */
public final class FishermanJCE extends Provider
{
    private static final long serialVersionUID = 1L;

    public static final String PROVIDER_NAME = "FishermanJCE";

    private static final String SYM = "com.caltato.crypto.fmsymmetry.SYMBase$";
    private static final String RANDOM = "com.caltato.crypto.fmrandom.FM";

    public FishermanJCE()
    {
        super(PROVIDER_NAME, 1.0, "FishermanJCE Provider for the Fisherman crypto card");

        String[] algs = { "AES", "DES3", "DES", "SM1", "SM4" };
        String[] pads = { "NoPadding", "PKCS5Padding", "ZeroPadding" };
        String[] padClasses = { "NONE", "PKCS5", "Zero" };
        for (String alg : algs)
        {
            // SM1 and SM4 get four modes and the others two, so with three paddings each that
            // makes 12 or 6 names per algorithm, 42 in all.
            String[] modes = alg.startsWith("SM") ? new String[] { "ECB", "CBC", "OFB", "CFB" }
                    : new String[] { "ECB", "CBC" };
            for (String mode : modes)
            {
                for (int i = 0; i != pads.length; i++)
                {
                    // e.g. SM4, CBC and PKCS5Padding map to SYMBase$SM4CBCPKCS5Padding, the class
                    // behind Example's cipher.
                    put("Cipher." + alg + "/" + mode + "/" + pads[i], SYM + alg + mode + padClasses[i] + "Padding");
                }
            }
            // A bare name such as Cipher.AES defaults to ECB with PKCS5 padding.
            put("Cipher." + alg, SYM + alg + "ECBPKCS5Padding");
            put("AlgorithmParameters." + alg, "org.bouncycastle.jce.provider.JDKAlgorithmParameters$IVAlgorithmParameters");
        }

        put("SecureRandom.Random", RANDOM + "Random");
        put("SecureRandom.RandomSM1InnerKey1", RANDOM + "RandomSM1InnerKey1");
        put("SecureRandom.RandomSM4InnerKey1", RANDOM + "RandomSM4InnerKey1");
        put("SecureRandom.RandomSM41", RANDOM + "RandomSM41");

        put("MessageDigest.SM3", "fisher.man.crypto.digests.SM3");

        put("Cipher.RSA", "com.caltato.crypto.fmsymmetry.RSAECBPKCS1Padding");
        put("Cipher.RSA/ECB/PKCS1Padding", "com.caltato.crypto.fmsymmetry.RSAECBPKCS1Padding");
        put("Cipher.RSA/ECB/NoPadding", "com.caltato.crypto.fmsymmetry.RSAECBNONEPadding");
        put("KeyPairGenerator.RSA", "com.caltato.crypto.keygen.RSAKeyPairGenerator");
        // PKCS#1 v1.5 signatures are registered only with SHA-512, while the PSS ones below cover
        // seven digests.
        put("Signature.SHA512withRSA", "com.caltato.crypto.fmsign.RSASignature_PKCS1_SHA512");
        for (String digest : new String[] { "MD2", "MD4", "MD5", "SHA1", "SHA256", "SHA384", "SHA512" })
        {
            // e.g. SHA256 maps SHA256withRSA/PSS to RSASignature_PSS_SHA256.
            put("Signature." + digest + "withRSA/PSS", "com.caltato.crypto.fmsign.RSASignature_PSS_" + digest);
        }

        String sm9 = "fisher.man.jce.provider.asymmetric.sm9.";
        put("KeyPairGenerator.SM9-MASTER-SIGN", sm9 + "SM9KeyPairGenerator$MasterSign");
        put("KeyPairGenerator.SM9-MASTER-ENC", sm9 + "SM9KeyPairGenerator$MasterEnc");
        put("KeyPairGenerator.SM9-USER-SIGN", sm9 + "SM9KeyPairGenerator$UserSign");
        put("KeyPairGenerator.SM9-USER-ENC", sm9 + "SM9KeyPairGenerator$UserEnc");
        put("KeyAgreement.SM9", sm9 + "SM9KeyAgreement");

        put("KeyFactory.SM2", "org.bouncycastle.jce.provider.asymmetric.ec.KeyFactory$EC");

        putAll(new Grain128Mappings());
        putAll(new Grainv1Mappings());
        putAll(new NoekeonMappings());
    }
}
