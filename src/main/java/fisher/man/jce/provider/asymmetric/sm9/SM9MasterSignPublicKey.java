/*
 * Wraps raw master signing public key bytes as a key object. The constructor copies the caller's
 * bytes and getData hands back the stored array. toString decodes a fixed layout of two 4-byte
 * integers followed by four 32-byte coordinate parts.
 */
package fisher.man.jce.provider.asymmetric.sm9;

import com.caltato.crypto.util.Util;

import java.util.Arrays;

public class SM9MasterSignPublicKey implements SM9MasterPublicKey
{
    private byte[] data;

    /**
     * Copies pubkey so later changes to the caller's array do not alter this key; a null pubkey
     * throws NullPointerException.
     */
    public SM9MasterSignPublicKey(byte[] pubkey)
    {
        data = new byte[pubkey.length];
        System.arraycopy(pubkey,0,data,0,pubkey.length);
    }

    @Override
    public String getAlgorithm()
    {
        return null;
    }

    @Override
    public String getFormat()
    {
        return null;
    }

    @Override
    public byte[] getEncoded()
    {
        return new byte[0];
    }

    @Override
    public String toString()
    {
        // Walks the layout with a running offset: compressType at 0, bits at 4, xa at 8, xb at 40,
        // ya at 72 and yb at 104, ending at 136, so data shorter than 136 bytes makes an arraycopy
        // throw IndexOutOfBoundsException.
        int offset=0;
        StringBuilder buffer = new StringBuilder("SM9MasterSignPublicKey:");
        buffer.append("\n");
        byte[] tmp = new byte[4];
        System.arraycopy(this.data,offset,tmp,0,tmp.length);
        buffer.append("\t").append("compressType:").append(Util.ByteArrayToint(tmp)).append("\n");
        offset += tmp.length;
        System.arraycopy(this.data,offset,tmp,0,tmp.length);
        buffer.append("\t").append("bits:").append(Util.ByteArrayToint(tmp)).append("\n");
        offset += tmp.length;
        // The 32-byte buffer is reused for all four coordinate parts, and each arraycopy
        // overwrites it fully before it is printed.
        tmp = new byte[32];
        System.arraycopy(this.data,offset,tmp,0,tmp.length);
        buffer.append("\t").append("xa:").append(Arrays.toString(tmp)).append("\n");
        offset += tmp.length;
        System.arraycopy(this.data,offset,tmp,0,tmp.length);
        buffer.append("\t").append("xb:").append(Arrays.toString(tmp)).append("\n");
        offset += tmp.length;
        System.arraycopy(this.data,offset,tmp,0,tmp.length);
        buffer.append("\t").append("ya:").append(Arrays.toString(tmp)).append("\n");
        offset += tmp.length;
        System.arraycopy(this.data,offset,tmp,0,tmp.length);
        buffer.append("\t").append("yb:").append(Arrays.toString(tmp)).append("\n");
        offset += tmp.length;
        return buffer.toString();
    }

    @Override
    public byte[] getData() {
        return data;
    }
}
