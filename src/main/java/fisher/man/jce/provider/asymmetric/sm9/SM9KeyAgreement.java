/*
 * Performs SM9 key agreement as a JCE KeyAgreementSpi, with the role chosen by the parameter
 * spec's isSponsor flag. The sponsor calls engineDoPhase twice: first with last false to get its
 * temporary public value, then with last true and the responder's reply. The responder calls it
 * once with the sponsor's value, gets back its own temporary value with a hash attached, and
 * derives the secret in the same call. Each step either calls the native fm_jni_api or, when the
 * JNI type is 4, runs SM9Engine in Java; the secret ends up in keyHandle for engineGenerateSecret.
 */
package fisher.man.jce.provider.asymmetric.sm9;

import com.caltato.crypto.dev.FMDevice;
import com.caltato.crypto.dev.FMException;
import com.caltato.crypto.util.Util;
import com.fmjnicard.fm_jni_api;
import com.sm9alg.FMSM9MasterPubkey;
import com.sm9alg.SM9Engine;
import com.sm9alg.SM9KeyGenerator;
import com.sm9alg.SM9ReSponsorData;
import com.sm9alg.SM9SponsorData;
import com.sm9alg.SM9UserKeypair;
import com.sm9alg.field.curve.CurveElement;

import fisher.man.jce.spec.SM9KeyAgreementParameterSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Map;
import java.util.WeakHashMap;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

public class SM9KeyAgreement extends KeyAgreementSpi {
    /**
     * Set by engineInit and read by every phase for the role, both IDs, the encryption master
     * public key and the key length in bytes.
     */
    private SM9KeyAgreementParameterSpec spec;
    private SM9UserEncPirvateKey key;
    /**
     * One-element array so the native first sponsor step can write a handle that the native second
     * step reads back.
     */
    private int[] agreementHandle = new int[1];
    /**
     * Receives the derived shared secret; engineGenerateSecret returns this array itself.
     */
    private byte[] keyHandle;

    /**
     * One permit each, so only one thread at a time touches the matching static map below;
     * WeakHashMap is not synchronized.
     */
    public static FMSemaphore sm9AgreeSemaphoreSponsor = new FMSemaphore(1);
    public static FMSemaphore sm9AgreeSemaphoreResopnsor = new FMSemaphore(1);

    /**
     * Keyed by agreement instance, with weak keys so an entry can be dropped once its instance is
     * unreachable. The Java sponsor path puts its state here in phase one and removes it in phase
     * two.
     */
    private static Map<SM9KeyAgreement,SM9SponsorData> sm9SoftSponsorMap = new WeakHashMap<SM9KeyAgreement,SM9SponsorData>();
    private static Map<SM9KeyAgreement,SM9ReSponsorData> sm9SoftReSponsorMap = new WeakHashMap<SM9KeyAgreement,SM9ReSponsorData>();

    @Override
    protected void engineInit(Key key, SecureRandom secureRandom) throws InvalidKeyException {
        throw new FMException("SM9 Key Agreemen need SM9KeyAgreementParameterSpec");
    }

    @Override
    protected void engineInit(Key keyx, AlgorithmParameterSpec algorithmParameterSpec, SecureRandom secureRandom) throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (!(keyx instanceof SM9UserEncPirvateKey))
            throw new InvalidKeyException("SM9 Key Agreemen need SM9UserEncPirvateKey");
        if (!(algorithmParameterSpec instanceof SM9KeyAgreementParameterSpec))
            throw new InvalidAlgorithmParameterException("SM9 Key Agreemen need SM9KeyAgreementParameterSpec");
        key = (SM9UserEncPirvateKey) keyx;
        spec = (SM9KeyAgreementParameterSpec) algorithmParameterSpec;

        // Pre-sized for the native calls, which write the secret into the given buffer.
        keyHandle = new byte[spec.getKeyLen()];
    }


    protected Key engineDoPhase(Key key, boolean last) throws InvalidKeyException, IllegalStateException {
        boolean isSponsor = spec.isSponsor();
        int rv = 0;
        byte[] temp = null;
        if (isSponsor && last == false) {
            if(FMDevice.getJniType()!=4) {
                temp = new byte[68];
                // Native sponsor step one: fills temp with the temporary public value and
                // agreementHandle with the state needed by step two.
                rv = fm_jni_api.FM_CPC_JNI_GenerateAgreementDataWithPAIR_SM9(0,
                        this.key.getKeyNum(), spec.getKeyLen(),
                        spec.getResponseID(), spec.getResponseID().length,
                        spec.getPublicKey().getData(),
                        temp,
                        agreementHandle);
            }else {
                // 68 bytes holds a 4-byte prefix plus a 64-byte point; Ra's encoding must fit in
                // the 64 bytes or the copy below throws.
                temp = new byte[68];
                SM9KeyGenerator sm9kgc = new SM9KeyGenerator();
                SM9Engine sm9agree = new SM9Engine();
                // The value 256 becomes the 4-byte prefix in front of the point, the same prefix
                // SM9MasterEncPublicKey.toString reads as the bit count.
                byte[] bits = Util.intToByteArray(256);
                FMSM9MasterPubkey mpubkey = new FMSM9MasterPubkey();
                byte[] xy = new byte[64];
                // Skips the 4-byte prefix of the master public key and takes the 64 point bytes
                // that follow.
                System.arraycopy(spec.getPublicKey().getData(), 4, xy, 0, 64);
                mpubkey.setEncMastPubkey(xy,sm9kgc);
                try {
                    sm9kgc.setFMMasterPubkey(mpubkey);
                } catch (Exception e ) {
                    throw new FMException("soft SM9KeyAgreement set sm9 publickey error");
                }
                SM9SponsorData sponsordata = sm9agree.processSponsorS1(spec.getResponseID(),sm9kgc);

                byte[] outpubkey = new byte[sponsordata.getRa().toBytes().length + 4];
                System.arraycopy(bits, 0, outpubkey, 0, 4);
                System.arraycopy(sponsordata.getRa().toBytes(), 0, outpubkey, 4, sponsordata.getRa().toBytes().length);
                System.arraycopy(outpubkey, 0, temp, 0, outpubkey.length);

                // Stores the key length so phase two can size the secret from the saved state.
                sponsordata.setKlen(spec.getKeyLen());

                sm9AgreeSemaphoreSponsor.acquire();
                sm9SoftSponsorMap.put(this, sponsordata);
                sm9AgreeSemaphoreSponsor.release();

            }

            if (rv != 0) {
                throw new FMException("GenerateAgreementDataWithPAIR_SM9 failed");
            }
            return new SM9MasterEncPublicKey(temp);

        } else if (isSponsor) {
            // The responder's reply must carry both its temporary point and the hash set by the
            // responder branch.
            if (!(key instanceof SM9MasterEncPublicKey))
                throw new InvalidKeyException("SM9 Key Agreemen need SM9MasterEncPublicKey");
            SM9MasterEncPublicKey responseTmpPubKey = (SM9MasterEncPublicKey) key;
            if(FMDevice.getJniType()!=4) {
                // 36 bytes matches the responder's hash layout: a 4-byte prefix and 32 hash bytes.
                byte[] pucSponsorHashVal = new byte[36];
                rv = fm_jni_api.FM_CPC_JNI_GenerateKey_SM9(0, spec.getSponsorID(),
                        spec.getSponsorID().length, spec.getPublicKey().getData(),
                        responseTmpPubKey.getData(), agreementHandle,
                        responseTmpPubKey.getHashVal(), pucSponsorHashVal,
                        keyHandle);
            }else{
                sm9AgreeSemaphoreSponsor.acquire();
                // Takes back the state saved in phase one, so phase one must have run on this same
                // instance first.
                SM9SponsorData sponsordata = sm9SoftSponsorMap.remove(this);
                sm9AgreeSemaphoreSponsor.release();
                keyHandle = new byte[sponsordata.getKlen()];

                SM9KeyGenerator sm9kgc = new SM9KeyGenerator();
                SM9Engine sm9agree = new SM9Engine();
                FMSM9MasterPubkey mpubkey = new FMSM9MasterPubkey();
                byte[] xy = new byte[64];
                System.arraycopy(spec.getPublicKey().getData(), 4, xy, 0, 64);
                mpubkey.setEncMastPubkey(xy,sm9kgc);
                try {
                    sm9kgc.setFMMasterPubkey(mpubkey);
                } catch (Exception e ) {
                    throw new FMException("GenerateKey_SM9 failed");
                }
                SM9UserKeypair sponsorprikey = new SM9UserKeypair();
                byte[] xydata = new byte[128];
                // The encryption user private key is 136 bytes; the first 8 are skipped and the
                // next 128 are parsed as the key.
                System.arraycopy(this.key.getData(), 8, xydata, 0 , 128);
                sponsorprikey.setFromBytes(xydata,1,sm9kgc);
                int keylen = sponsordata.getKlen();

                CurveElement Rb = sm9kgc.getCurve1().newElement();
                Rb.setFromBytes(responseTmpPubKey.getData(),4);
                byte[] hash = new byte[32];
                // Drops the 4-byte prefix that the responder put in front of its 32-byte hash.
                System.arraycopy(responseTmpPubKey.getHashVal(),4,hash,0,32);
                // The key length is passed in bits, e.g. 16 bytes becomes 128.
                sm9agree.initAgreementSponsor(sponsordata,Rb,sponsorprikey,spec.getSponsorID(),keylen*8,hash);


                try {
                    byte[] tmpkey = sm9agree.processSponsorS2(sm9kgc, null, sponsordata);
                    // A leading zero byte is dropped: with a 16-byte key and a 17-byte result
                    // starting with 0, bytes 1 to 16 are copied; otherwise the whole result is
                    // copied.
                    if(tmpkey[0]==0){
                        System.arraycopy(tmpkey,1,keyHandle,0,tmpkey.length-1);
                    }else {
                        System.arraycopy(tmpkey,0,keyHandle,0,tmpkey.length);
                    }

                } catch (Exception e) {
                    throw new FMException("Sponsor step 2 failed");

                }
            }
            // rv is only set by the native call, so in the Java path it stays 0 and this never
            // fires.
            if (rv != 0) {
                throw new FMException("_GenerateAgreementDataAndKey_SM9 failed " + rv);
            }
            // The last sponsor phase returns no key; the caller reads the secret through
            // generateSecret.
            return null;
        } else {
            if (!(key instanceof SM9MasterEncPublicKey))
                throw new InvalidKeyException("SM9 Key Agreemen need SM9MasterEncPublicKey");
            SM9MasterEncPublicKey sponsorTmpPubKey = (SM9MasterEncPublicKey) key;
            // Filled with a 4-byte prefix followed by the 32-byte Sb value and sent back to the
            // sponsor with the temporary point.
            byte[] hashVal = new byte[36];
            if(FMDevice.getJniType()!=4) {
                temp = new byte[68];
                // Native responder step: produces the responder's temporary value, the hash and
                // the secret in one call.
                rv = fm_jni_api.FM_CPC_JNI_GenerateAgreementDataAndKey_SM9(0,
                        this.key.getKeyNum(), spec.getKeyLen(),
                        spec.getResponseID(), spec.getResponseID().length,
                        spec.getSponsorID(), spec.getSponsorID().length,
                        spec.getPublicKey().getData(),
                        sponsorTmpPubKey.getData(),
                        temp, hashVal,
                        keyHandle);
            }else{
                temp = new byte[68];
                byte[] bits = Util.intToByteArray(256);
                byte[] agreementKey = new byte[spec.getKeyLen()];
                SM9KeyGenerator sm9kgc = new SM9KeyGenerator();
                SM9Engine sm9agree = new SM9Engine();
                SM9ReSponsorData responsordata = new SM9ReSponsorData();
                FMSM9MasterPubkey mpubkey = new FMSM9MasterPubkey();
                byte[] xy = new byte[64];
                System.arraycopy(spec.getPublicKey().getData(),4, xy, 0, 64);
                mpubkey.setEncMastPubkey(xy,sm9kgc);
                try {
                    sm9kgc.setFMMasterPubkey(mpubkey);
                } catch (Exception e ) {
                    throw new FMException("set MasterPubkey failed ");
                }
                CurveElement Ra = sm9kgc.getCurve1().newElement();
                // The sponsor's point is read after its 4-byte prefix.
                Ra.setFromBytes(sponsorTmpPubKey.getData(), 4);
                SM9UserKeypair responsorprikey = new SM9UserKeypair();
                byte[] xydata = new byte[128];
                System.arraycopy(this.key.getData(), 8, xydata, 0, 128);
                responsorprikey.setFromBytes(xydata, 1, sm9kgc);
                // Both IDs are given and the key length is in bits, matching the sponsor's
                // initAgreementSponsor call.
                sm9agree.initAgreementReSponsorS1(responsordata,Ra,responsorprikey,spec.getSponsorID(),
                        spec.getResponseID(),spec.getKeyLen()*8);
                // Passed to processReSponsorS1 and afterwards copied into hashVal as the 32 hash
                // bytes.
                byte[] Sb = new byte[32];
                try {
                    agreementKey =  sm9agree.processReSponsorS1(sm9kgc, Sb, responsordata);
                } catch (Exception e) {
                    throw new FMException("GenerateAgreementDataAndKey processReSponsorS1 failed ");
                }

                // Builds the same 4-byte prefix plus point layout as the sponsor's first step.
                byte[] outpubkey = new byte[responsordata.getRb().toBytes().length + 4];
                System.arraycopy(bits, 0, outpubkey, 0, 4);
                System.arraycopy(responsordata.getRb().toBytes(), 0, outpubkey, 4, responsordata.getRb().toBytes().length);
                System.arraycopy(outpubkey, 0, temp, 0, outpubkey.length);

                //包含长度的哈希S2的数据
                System.arraycopy(bits, 0, hashVal, 0, 4);
                System.arraycopy(Sb, 0, hashVal, 4, 32);

                keyHandle = new byte[spec.getKeyLen()];
                // Same leading-zero handling as on the sponsor side.
                if(agreementKey[0]==0){
                    System.arraycopy(agreementKey,1,keyHandle,0,agreementKey.length-1);
                }else {
                    System.arraycopy(agreementKey,0,keyHandle,0,agreementKey.length);
                }
                sm9AgreeSemaphoreResopnsor.acquire();
                sm9SoftReSponsorMap.put(this, responsordata);
                sm9AgreeSemaphoreResopnsor.release();
            }

            if (rv != 0) {
                throw new FMException("GenerateAgreementDataAndKey SM9 failed ");
            }
            SM9MasterEncPublicKey publicKey = new SM9MasterEncPublicKey(temp);
            // Attaching the hash lets the sponsor read it with getHashVal in its second phase.
            publicKey.setHashVal(hashVal);
            return publicKey;
        }

    }


    @Override
    protected byte[] engineGenerateSecret() throws IllegalStateException {
        // Returns the internal array, not a copy; before any phase has produced a secret it holds
        // the zeros allocated in engineInit.
        return keyHandle;
    }

    @Override
    protected int engineGenerateSecret(byte[] bytes, int i) throws IllegalStateException, ShortBufferException {
        byte[] result = engineGenerateSecret();
        // Throws when fewer than result.length bytes remain in bytes after offset i.
        if (bytes.length - i < result.length)
            throw new ShortBufferException("SM9 Key Agreemen need " + result.length + " bytes");
        System.arraycopy(result, 0, bytes, i, result.length);
        return result.length;
    }

    @Override
    protected SecretKey engineGenerateSecret(String s) throws IllegalStateException, NoSuchAlgorithmException, InvalidKeyException {
        byte[] result = engineGenerateSecret();
        // s becomes the algorithm name of the returned SecretKeySpec.
        return new SecretKeySpec(result, s);
    }




}
