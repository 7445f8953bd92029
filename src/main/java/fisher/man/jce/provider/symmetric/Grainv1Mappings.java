/*
 * Maps Type.Algorithm service keys for Grainv1's cipher and key generator to the class names that
 * implement them.
 */
package fisher.man.jce.provider.symmetric;

import java.util.HashMap;

public class Grainv1Mappings
        extends HashMap
{
    public Grainv1Mappings()
    {
        put("Cipher.Grainv1", "org.bouncycastle.jce.provider.symmetric.Grainv1$Base");
        put("KeyGenerator.Grainv1", "org.bouncycastle.jce.provider.symmetric.Grainv1$KeyGen");
    }
}
