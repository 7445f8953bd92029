/*
 * Stand-in for a software SM9 library's responder state in a key agreement (com.sm9alg, not to be had here).
 */
package com.sm9alg;

import com.sm9alg.field.curve.CurveElement;

public class SM9ReSponsorData {
    CurveElement ra;
    CurveElement rb;
    byte[] sponsorId;
    byte[] responseId;
    int klenBits;

    public CurveElement getRb() {
        return rb;
    }
}
