/*
 * Stand-in for a software SM9 library's key generation centre (com.sm9alg, not to be had
 * here). No package does SM9 pairings: it holds the master public key and makes curve points.
 */
package com.sm9alg;

import com.sm9alg.field.curve.CurveField;

public class SM9KeyGenerator {
    private FMSM9MasterPubkey masterPubkey;
    private CurveField curve1 = new CurveField();

    public void setFMMasterPubkey(FMSM9MasterPubkey masterPubkey) throws Exception {
        if (masterPubkey == null || masterPubkey.getEncMastPubkey() == null)
            throw new Exception("no SM9 master public key");
        this.masterPubkey = masterPubkey;
    }

    public CurveField getCurve1() {
        return curve1;
    }
}
