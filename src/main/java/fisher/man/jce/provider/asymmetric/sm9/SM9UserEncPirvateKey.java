/*
 * Represents a user encryption private key in one of two forms: raw key bytes, or a key number
 * with no bytes. The constructor that ran decides the form, and toString and getData follow it. A
 * linked user public key can be attached afterwards.
 */
package fisher.man.jce.provider.asymmetric.sm9;

import com.caltato.crypto.util.Util;

public class SM9UserEncPirvateKey implements SM9UserPrivateKey
{
    private byte[] data;
    private SM9UserPublicKey userPublicKey;
    private int keyNum;

    /**
     * Copies prikey; keyNum stays 0 in this form.
     */
    public SM9UserEncPirvateKey(byte[] prikey)
    {
        data = new byte[prikey.length];
        System.arraycopy(prikey,0,this.data,0,this.data.length);
    }

    /**
     * Leaves data null, so getData returns null and toString prints only keyNum.
     */
    public SM9UserEncPirvateKey(int keyNum)
    {
        this.keyNum = keyNum;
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
        StringBuilder buffer = new StringBuilder("SM9MasterSignPublicKey:");
        buffer.append("\n");
        if (this.data == null)
            return buffer.append("\t").append("keyNum:").append(keyNum).append("\n").toString();
        // Reads compressType from bytes 0-3 and bits from bytes 4-7, so data needs at least 8
        // bytes or arraycopy throws IndexOutOfBoundsException.
        byte[] tmp = new byte[4];
        System.arraycopy(this.data,offset,tmp,0,tmp.length);
        buffer.append("\t").append("compressType:").append(Util.ByteArrayToint(tmp)).append("\n");
        offset += tmp.length;
        System.arraycopy(this.data,offset,tmp,0,tmp.length);
        buffer.append("\t").append("bits:").append(Util.ByteArrayToint(tmp)).append("\n");
        offset += tmp.length;
        return buffer.toString();
    }

    /**
     * Null until setUserPublicKey is called.
     */
    public SM9UserPublicKey getUserPublicKey() {
        return userPublicKey;
    }

    public void setUserPublicKey(SM9UserPublicKey userPublicKey) {
        this.userPublicKey = userPublicKey;
    }

    @Override
    public byte[] getData() {
        return data;
    }

    public int getKeyNum() {
        return keyNum;
    }
}
