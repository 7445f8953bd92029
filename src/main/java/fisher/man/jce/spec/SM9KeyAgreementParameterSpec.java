/*
 * Carries the inputs for an SM9 key agreement: both parties' IDs, the wanted key length, the
 * master encryption public key, and whether this side is the sponsor.
 */
package fisher.man.jce.spec;

import fisher.man.jce.provider.asymmetric.sm9.SM9MasterEncPublicKey;

import java.security.spec.AlgorithmParameterSpec;

public class SM9KeyAgreementParameterSpec implements AlgorithmParameterSpec
{
    private byte[] sponsorID;
    private byte[] responseID;
    private int keyLen;
    private SM9MasterEncPublicKey publicKey;
    private boolean isSponsor;

    /**
     * Copies both ID arrays, so a null ID throws NullPointerException; the public key is kept by
     * reference and may be null.
     */
    public SM9KeyAgreementParameterSpec(byte[] sponsorID,byte[] responseID,int keyLen,SM9MasterEncPublicKey publicKey,boolean isSponsor)
    {
        this.sponsorID = new byte[sponsorID.length];
        System.arraycopy(sponsorID,0,this.sponsorID,0,sponsorID.length);
        this.responseID = new byte[responseID.length];
        System.arraycopy(responseID,0,this.responseID,0,responseID.length);
        this.keyLen = keyLen;
        this.publicKey = publicKey;
        this.isSponsor = isSponsor;
    }

    /**
     * Returns the stored copy itself, not a new one.
     */
    public byte[] getResponseID() {
        return responseID;
    }

    public byte[] getSponsorID() {
        return sponsorID;
    }

    public int getKeyLen() {
        return keyLen;
    }

    public SM9MasterEncPublicKey getPublicKey() {
        return publicKey;
    }

    public boolean isSponsor() {
        return isSponsor;
    }

}
