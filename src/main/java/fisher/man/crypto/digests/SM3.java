/*
 * Exposes FMSM3 as a JCE message digest through Bouncy Castle's JDKMessageDigest adapter.
 */
package fisher.man.crypto.digests;

import org.bouncycastle.jce.provider.JDKMessageDigest;

public class SM3 extends JDKMessageDigest
{
    /**
     * Base constructor.
     */
    public SM3()
    {
        super(new fisher.man.crypto.digests.FMSM3());
    }
    
}
