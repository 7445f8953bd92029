/*
 * Common type for SM9 user private keys, exposing their raw key bytes.
 */
package fisher.man.jce.provider.asymmetric.sm9;

import java.security.PrivateKey;

public interface SM9UserPrivateKey extends PrivateKey
{
    public byte[] getData();
}
