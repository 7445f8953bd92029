package fisher.man.crypto.params;

import org.bouncycastle.crypto.CipherParameters;

/**
 * An SM2 public key for the card: a key number (0: the key bytes given) and the key in the
 * card's ECC layout (bits, x, y).
 */
public class ECPublicKeyParameters implements CipherParameters {
    private int keynum;
    private byte[] key;

    public ECPublicKeyParameters(int keynum, byte[] key) {
        this.keynum = keynum;
        this.key = key;
    }

    public int getKeynum() {
        return keynum;
    }

    public byte[] getKey() {
        return key;
    }
}
