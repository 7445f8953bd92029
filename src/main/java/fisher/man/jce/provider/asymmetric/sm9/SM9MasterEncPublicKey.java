/*
 * Holds an encryption master public key, or a temporary key-agreement point in the same layout: a
 * 4-byte bit count, a 32-byte x and a 32-byte y. The optional hash value is set by the
 * key-agreement responder and read by the sponsor. getAlgorithm and getFormat return null and
 * getEncoded returns an empty array, so the raw bytes are only available through getData.
 */
package fisher.man.jce.provider.asymmetric.sm9;

import com.caltato.crypto.util.Util;

import java.util.Arrays;

public class SM9MasterEncPublicKey implements SM9MasterPublicKey{
    private byte[] data;

    private byte[] hashVal;

    /**
     * The input is copied, so later changes to the caller's array do not reach this key.
     */
    public SM9MasterEncPublicKey(byte[] pubkey){
        data = new byte[pubkey.length];
        System.arraycopy(pubkey,0,data,0,data.length);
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
    public String toString() {
        // Assumes at least 68 bytes of data; a shorter array makes the copies throw.
        int offset = 0;
        StringBuilder buffer = new StringBuilder("SM9MasterEncPublicKey:");
        buffer.append("\n");
        byte[] tmp ;
        tmp = new byte[4];
        System.arraycopy(data,offset,tmp,0,tmp.length);
        buffer.append("\t").append("bits:").append(Util.ByteArrayToint(tmp)).append("\n");
        offset += tmp.length;
        tmp = new byte[32];
        System.arraycopy(data,offset,tmp,0,tmp.length);
        buffer.append("\t").append("x:").append(Arrays.toString(tmp)).append("\n");
        offset += tmp.length;
        System.arraycopy(data,offset,tmp,0,tmp.length);
        buffer.append("\t").append("y:").append(Arrays.toString(tmp)).append("\n");
        offset += tmp.length;
        return buffer.toString();
    }

    @Override
    public byte[] getData() {
        // Returns the internal array, so callers can change the key's bytes.
        return data;
    }

    public byte[] getHashVal() {
        return hashVal;
    }

    public void setHashVal(byte[] hashVal) {
        this.hashVal = new byte[hashVal.length];
        System.arraycopy(hashVal,0,this.hashVal,0,hashVal.length);
    }
}
