/*
 * Holds an SM9 user's identity as the public key bytes, which getData returns.
 */
package fisher.man.jce.provider.asymmetric.sm9;

import java.security.PublicKey;

/**
 * An SM9 user's public key: the user's id.
 */
public class SM9UserPublicKey implements PublicKey {
    private byte[] data;

    public SM9UserPublicKey(byte[] id) {
        // Copies id, so later changes to the caller's array do not alter the key.
        data = new byte[id.length];
        System.arraycopy(id, 0, data, 0, data.length);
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

    public byte[] getData() {
        return data;
    }
}
