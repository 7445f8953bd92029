/*
 * Binds a user ID to an SM9 master private key as a parameter spec.
 */
package fisher.man.jce.spec;

import fisher.man.jce.provider.asymmetric.sm9.SM9MasterPrivateKey;

import java.security.PrivateKey;
import java.security.spec.AlgorithmParameterSpec;

public class SM9ParameterSpec implements AlgorithmParameterSpec
{
    private byte[] id;
    private SM9MasterPrivateKey masterPrivateKey;

    public SM9ParameterSpec(byte[] id,PrivateKey privateKey)
    {
        // The type check runs before the ID copy, so a null or wrong-type key throws
        // IllegalArgumentException even when id is also null.
        if(!(privateKey instanceof SM9MasterPrivateKey))
            throw new IllegalArgumentException("privateKey is not SM9MasterPrivateKey");
        this.id = new byte[id.length];
        System.arraycopy(id,0,this.id,0,id.length);
        this.masterPrivateKey = (SM9MasterPrivateKey)privateKey;
    }

    public byte[] getId() {
        return id;
    }

    public SM9MasterPrivateKey getMasterPrivateKey() {
        return masterPrivateKey;
    }

}
