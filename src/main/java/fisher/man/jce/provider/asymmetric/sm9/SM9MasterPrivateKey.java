/*
 * Holds the raw bytes of an SM9 master private key, copied from the input, or 36 zero bytes when
 * the input is null. getEncoded returns the internal array, and toString shows only the leading
 * 4-byte bit count.
 */
package fisher.man.jce.provider.asymmetric.sm9;

import com.caltato.crypto.util.Util;

import java.security.PrivateKey;

public class SM9MasterPrivateKey implements PrivateKey{
    private byte[] data;
    public SM9MasterPrivateKey(byte[] prikey) {
        if(prikey==null){
            data = new byte[36];
        } else {
            data = new byte[prikey.length];
            System.arraycopy(prikey,0,data,0,data.length);
        }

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
        return data;
    }

    @Override
    public String toString() {
        int offset = 0;
        StringBuilder buffer = new StringBuilder("SM9MasterPrivateKey:");
        buffer.append("\n");
        byte[] tmp ;
        tmp = new byte[4];
        System.arraycopy(data,offset,tmp,0,tmp.length);
        buffer.append("\t").append("bit:").append(Util.ByteArrayToint(tmp)).append("\n");
        offset += tmp.length;

        return buffer.toString();
    }
}
