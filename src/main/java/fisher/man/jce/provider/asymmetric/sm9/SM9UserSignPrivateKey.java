/*
 * Holds a user signing private key as a copied byte array, optionally linked to the master signing
 * public key it belongs to; toString decodes only the leading 4-byte bits field.
 */
package fisher.man.jce.provider.asymmetric.sm9;

import com.caltato.crypto.util.Util;

import java.security.PublicKey;

public class SM9UserSignPrivateKey implements SM9UserPrivateKey
{
    private byte[] data;
    private SM9MasterSignPublicKey masterSignPublicKey;

    /**
     * Copies prikey; a null argument throws NullPointerException.
     */
    public SM9UserSignPrivateKey(byte[] prikey)
    {
        this.data = new byte[prikey.length];
        System.arraycopy(prikey,0,this.data,0,prikey.length);
    }

    @Override
    public String getAlgorithm() {
        return null;
    }

    @Override
    public String getFormat() {
        return null;
    }

    @Override
    public byte[] getEncoded() {
        return new byte[0];
    }

    @Override
    public String toString()
    {
        int offset=0;
        StringBuilder buffer = new StringBuilder("SM9UserSignPrivateKey:");
        buffer.append("\n");
        // Needs at least 4 bytes of data, otherwise arraycopy throws IndexOutOfBoundsException.
        byte[] tmp = new byte[4];
        System.arraycopy(this.data,offset,tmp,0,tmp.length);
        buffer.append("\t").append("bits:").append(Util.ByteArrayToint(tmp)).append("\n");
        offset += tmp.length;
        return buffer.toString();
    }

    @Override
    public byte[] getData() {
        return data;
    }

    /**
     * Null until setMasterSignPublicKey succeeds.
     */
    public SM9MasterSignPublicKey getMasterSignPublicKey() {
        return masterSignPublicKey;
    }

    /**
     * Accepts any PublicKey but keeps only an SM9MasterSignPublicKey. Other types and null fail
     * the instanceof check and throw IllegalArgumentException, which leaves the previous value in
     * place.
     */
    public void setMasterSignPublicKey(PublicKey masterSignPublicKey) {
        if(!(masterSignPublicKey instanceof SM9MasterSignPublicKey))
            throw new IllegalArgumentException("pubkey is not SM9MasterSignPublicKey");
        this.masterSignPublicKey = (SM9MasterSignPublicKey)masterSignPublicKey;
    }
}
