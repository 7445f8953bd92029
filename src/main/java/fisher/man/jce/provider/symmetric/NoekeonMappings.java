package fisher.man.jce.provider.symmetric;

import java.util.HashMap;

public class NoekeonMappings extends HashMap
{
    public NoekeonMappings()
    {
        put("AlgorithmParameters.NOEKEON", "fisher.man.jce.provider.symmetric.Noekeon$AlgParams");
        put("AlgorithmParameterGenerator.NOEKEON", "fisher.man.jce.provider.symmetric.Noekeon$AlgParamGen");

        put("Cipher.NOEKEON", "fisher.man.jce.provider.symmetric.Noekeon$ECB");

        put("KeyGenerator.NOEKEON", "fisher.man.jce.provider.symmetric.Noekeon$KeyGen");
    }
}
