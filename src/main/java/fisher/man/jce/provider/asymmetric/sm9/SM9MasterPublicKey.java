/*
 * Common type for SM9 master public keys, giving their raw bytes through getData.
 */
package fisher.man.jce.provider.asymmetric.sm9;

import java.security.PublicKey;

public interface SM9MasterPublicKey extends PublicKey {
    byte[] getData();
}
