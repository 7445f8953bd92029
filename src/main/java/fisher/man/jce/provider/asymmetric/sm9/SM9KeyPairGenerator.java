/*
 * Generates or exports SM9 master and user key pairs through native fm_jni_api calls and wraps the
 * returned bytes in this package's key classes. The constructor parses the algorithm name into
 * master or user and sign or encrypt, and the four nested classes fix those names. Initializing
 * with an SM9SecureRandom sets the key index and whether to generate a new key or export an
 * existing one. Generating a user key also needs an SM9ParameterSpec with the ID and master
 * private key. generateKeyPair picks the native call from these flags and throws FMException on
 * any nonzero return code.
 */
package fisher.man.jce.provider.asymmetric.sm9;

import com.caltato.crypto.dev.FMException;
import com.caltato.crypto.util.Util;
import com.fmjnicard.fm_jni_api;

import org.bouncycastle.jce.provider.JDKKeyPairGenerator;
import fisher.man.jce.spec.SM9ParameterSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public class SM9KeyPairGenerator extends JDKKeyPairGenerator {
    private boolean isMaster = false;
    private boolean isSign = false;
    private SM9ParameterSpec spec = null;
    private int keynum = 0x1ffffff;//GENERATEKEY_INDEX
    /**
     * True generates a key; false exports the key already stored at keynum.
     */
    private boolean isGen = true;

    SM9KeyPairGenerator(String algorithmName) {
        super(algorithmName);
        // E.g. "SM9-USER-ENC" splits into SM9, USER and ENC, leaving both flags false; any second
        // part other than "master" means user and any third part other than "sign" means
        // encryption.
        String[] arr = algorithmName.split("-");
        if (arr[0].toLowerCase().equals("sm9") && arr.length >= 3) {
            if (arr[1].toLowerCase().equals("master"))
                isMaster = true;

            if (arr[2].toLowerCase().equals("sign"))
                isSign = true;
        } else {
            // Reached when the first part is not sm9 or there are fewer than three parts.
            throw new IllegalArgumentException("need sm9 alg");
        }
    }

    @Override
    public void initialize(int keysize) {
        // The key size is ignored.
        initialize(keysize, null);
    }

    @Override
    public void initialize(int strength, SecureRandom random) {
        // The strength is ignored; with null params, generating a user key fails the spec check,
        // and that failure is rethrown as FMException.
        try {
            initialize(null, random);
        } catch (InvalidAlgorithmParameterException e) {
            throw new FMException(e.getMessage());
        }
    }

    @Override
    public void initialize(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        initialize(params, null);
    }

    @Override
    public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
        // A null random keeps the current keynum and isGen.
        if (random != null) {
            if (!(random instanceof SM9SecureRandom))
                throw new FMException("params is not SM9SecureRandom");
            keynum = ((SM9SecureRandom) random).getKeyIndex();
            isGen = ((SM9SecureRandom) random).isGen();
        }
        // In export mode the params are not checked and spec keeps its previous value.
        if (isGen) {
            if (!isMaster && !(params instanceof SM9ParameterSpec))
                throw new InvalidAlgorithmParameterException("params is not SM9ParameterSpec");

            // Master generation never reads spec, so null params are accepted for masters.
            spec = (SM9ParameterSpec) params;
        }

    }

    @Override
    public KeyPair generateKeyPair() {


        // One-element arrays let the native calls take key handles by reference.
        int[] hMastKey = new int[1];
        int[] hKey = new int[1];
        int rv;
        KeyPair keyPair;
        if (isMaster) {//master
            hMastKey[0] = keynum;
            if (isSign) {//sign

                // Sign master keys use a 136-byte public key, encryption master keys a 68-byte
                // one; the type argument is 1 for sign and 2 for encryption.
                byte[] pubkey = new byte[136];
                byte[] prikey = new byte[36];
                if(isGen) {
                    rv = fm_jni_api.FM_CPC_JNI_GenSM9MasterKeypair(0, 1,
                            hMastKey, null, null,
                            prikey, pubkey);
                }else {
                    rv = fm_jni_api.FM_CPC_JNI_ExportSM9MasterKeypair(keynum, 1,
                            null, null,
                            prikey, pubkey);
                }
                if (rv != 0) {
                    throw new FMException("gen sm9 master key failed " + rv);
                }

                keyPair = new KeyPair(new SM9MasterSignPublicKey(pubkey),
                        new SM9MasterPrivateKey(prikey));
            } else {//ENC
                // 68 bytes is the 4-byte prefix plus 64-byte point layout that SM9KeyAgreement
                // reads.
                byte[] pubkey = new byte[68];
                byte[] prikey = new byte[36];
                if(isGen) {
                    rv = fm_jni_api.FM_CPC_JNI_GenSM9MasterKeypair(0, 2,
                            hMastKey, prikey, pubkey, null, null);
                }else {
                    rv = fm_jni_api.FM_CPC_JNI_ExportSM9MasterKeypair(keynum, 2,
                            prikey, pubkey, null, null);
                }
                if (rv != 0) {
                    throw new FMException("gen sm9 master key failed " + rv);
                }
                keyPair = new KeyPair(new SM9MasterEncPublicKey(pubkey),
                        new SM9MasterPrivateKey(prikey));
            }
        } else {//user

            hMastKey[0] = 0x02FFFFFF;
            hKey[0] = keynum;
            int alg;
            byte[] id = null;
            // The default index selects alg 0 and any index set through SM9SecureRandom selects
            // alg 1.
            if (keynum == 0x1ffffff)
                alg = 0;//generatekey
            else
                alg = 1;//getkey
            if (isSign) {

                byte[] prikey = new byte[68];
                if(isGen) {
                    // spec must have been set by initialize with an SM9ParameterSpec.
                    id = spec.getId();
                    byte[] mprikey = spec.getMasterPrivateKey().getEncoded();
                    rv = fm_jni_api.FM_CPC_JNI_GenSM9UserKeypair(alg, 1,
                            id.length, id, hKey,
                            hMastKey, null, mprikey, null,
                            prikey);
                }else {

                    // The export fills temp with a 4-byte ID length followed by the ID, e.g. a
                    // length of 5 means the ID is bytes 4 to 8.
                    byte[] temp = new byte[259];
                    rv = fm_jni_api.FM_CPC_JNI_ExportSM9UserKeypair(keynum, 1,
                            temp, null,
                            prikey);
                    if(rv==0){
                        int len = Util.ByteArrayToint(temp);
                        id = new byte[len];
                        System.arraycopy(temp,4,id,0,len);
                    }
                }
                if (rv != 0) {
                    throw new FMException("gen sm9 user key failed " + rv);
                }
                // A user's public key is just its ID.
                keyPair = new KeyPair(new SM9UserPublicKey(id),
                        new SM9UserSignPrivateKey(prikey));
            } else {//ENC
                // The 136-byte encryption user private key is the form SM9KeyAgreement parses from
                // offset 8.
                byte[] prikey = new byte[136];
                if(isGen) {
                    id = spec.getId();
                    byte[] mprikey = spec.getMasterPrivateKey().getEncoded();
                    rv = fm_jni_api.FM_CPC_JNI_GenSM9UserKeypair(alg, 2,
                            id.length, id, hKey,
                            hMastKey, mprikey,
                            null, prikey,
                            null);
                }else {

                    byte[] temp = new byte[259];
                    rv = fm_jni_api.FM_CPC_JNI_ExportSM9UserKeypair(keynum, 2,
                            temp, prikey,
                            null);
                    if(rv==0){
                        int len = Util.ByteArrayToint(temp);
                        id = new byte[len];
                        System.arraycopy(temp,4,id,0,len);
                    }
                }
                if (rv != 0) {
                    throw new FMException("gen sm9 user key failed " + rv);
                }
                keyPair = new KeyPair(new SM9UserPublicKey(id),
                        new SM9UserEncPirvateKey(prikey));
            }
        }

        return keyPair;
    }

    public static class MasterSign extends SM9KeyPairGenerator {
        public MasterSign() {
            super("SM9-MASTER-SIGN");
        }
    }

    public static class MasterEnc extends SM9KeyPairGenerator {
        public MasterEnc() {
            super("SM9-MASTER-ENC");
        }
    }

    public static class UserSign extends SM9KeyPairGenerator {
        public UserSign() {
            super("SM9-USER-SIGN");
        }
    }

    public static class UserEnc extends SM9KeyPairGenerator {
        public UserEnc() {
            super("SM9-USER-ENC");
        }
    }
}
