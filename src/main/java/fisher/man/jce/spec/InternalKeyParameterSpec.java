/*
 * Names a key held inside a cryptographic device by number and length, and works both as a JCE
 * parameter spec and as Bouncy Castle CipherParameters. getKeyBytes exports the key material
 * through the native interface each time it is called.
 */
package fisher.man.jce.spec;

import com.caltato.crypto.dev.FMException;
import com.fmjnicard.fm_jni_api;

import org.bouncycastle.crypto.CipherParameters;
import fisher.man.util.FMLog;

import java.security.spec.AlgorithmParameterSpec;

public class InternalKeyParameterSpec implements AlgorithmParameterSpec,
        CipherParameters
{
    private int keylen;
    private int keynum;

    public InternalKeyParameterSpec(int keynum,int keylen)
    {
        this.keynum = keynum;
        this.keylen = keylen;
    }

    // Exports the internal key from the device, truncated or zero-padded to keylen bytes
    public byte[] getKeyBytes()
    {
        int rv = 0;
        int keyLen[]=new int[1];
        byte temp[]=new byte[32];
        // keyLen[0] starts at the buffer size of 32, and after the export its value is taken as
        // the number of valid bytes.
        keyLen[0]=32;
        byte keyBytes[] = new byte[keylen];

        try {
            rv = fm_jni_api.FM_CPC_JNI_ExportKey(keynum, temp, keyLen);
            if (rv != 0)
                throw new FMException("Export Key Error, rv = " + rv + "\n");
            // Copies the smaller of the exported and requested lengths; for example, 32 bytes
            // exported with keylen 16 keeps the first 16 bytes.
            System.arraycopy(temp,0,keyBytes,0,keyLen[0]<keylen?keyLen[0]:keylen);
            return keyBytes;
        } catch (Exception e) {
            FMLog.printString(3, "Export Key Error\n" + e.toString());
            throw new FMException("Export Key Error, rv = " + rv + "\n");
        }
    }

    public int getKeynum() {
        return keynum;
    }

    public void setKeynum(int keynum) {
        this.keynum = keynum;
    }

    public int getKeylen() {
        return keylen;
    }

    public void setKeylen(int keylen) {
        this.keylen = keylen;
    }
}
