/*
 * Maps Type.Algorithm service keys for NOEKEON to implementing class names: algorithm parameters
 * and their generator, a key generator, and a cipher entry bound to an ECB class.
 */
package fisher.man.jce.provider.symmetric;

import java.util.HashMap;

public class NoekeonMappings extends HashMap
{
    public NoekeonMappings()
    {
        put("AlgorithmParameters.NOEKEON", "org.bouncycastle.jce.provider.symmetric.Noekeon$AlgParams");
        put("AlgorithmParameterGenerator.NOEKEON", "org.bouncycastle.jce.provider.symmetric.Noekeon$AlgParamGen");

        put("Cipher.NOEKEON", "org.bouncycastle.jce.provider.symmetric.Noekeon$ECB");

        put("KeyGenerator.NOEKEON", "org.bouncycastle.jce.provider.symmetric.Noekeon$KeyGen");
    }
}
