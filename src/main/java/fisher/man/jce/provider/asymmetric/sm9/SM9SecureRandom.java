/*
 * A SecureRandom that also carries a key index and a generation flag, so both can pass through
 * APIs that accept only a SecureRandom.
 */
package fisher.man.jce.provider.asymmetric.sm9;

import java.security.SecureRandom;

public class SM9SecureRandom extends SecureRandom
{
    private boolean isGen;
    private int keyIndex;
    public SM9SecureRandom(int keyIndex,boolean isGen)
    {
        this.isGen = isGen;
        this.keyIndex = keyIndex;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public boolean isGen() {
        return isGen;
    }
}
