package fisher.man.crypto.params;

import org.bouncycastle.crypto.CipherParameters;

/**
 * An SM2 private key for the card: a key number (0: the key bytes given) and the key in the
 * card's ECC layout (bits, d).
 */
public class ECPrivateKeyParameters implements CipherParameters {
    private int keynum;
    private byte[] key;

    public ECPrivateKeyParameters(int keynum, byte[] key) {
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
