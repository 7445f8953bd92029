/*
 * Public key spec that pairs an elliptic curve point Q with curve parameters, which the ECKeySpec
 * superclass stores.
 */
package fisher.man.jce.spec;

import org.bouncycastle.jce.spec.ECKeySpec;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.math.ec.ECPoint;

public class ECPublicKeySpec extends ECKeySpec {
    private ECPoint q;

    public ECPublicKeySpec(ECPoint q, ECParameterSpec spec)
    {
        super(spec);
        this.q = q;
    }

    public ECPoint getQ() {
        return q;
    }
}
