/*
 * Stand-in for a software SM9 library's sponsor state in a key agreement (com.sm9alg, not to be had here).
 */
package com.sm9alg;

import com.sm9alg.field.curve.CurveElement;

public class SM9SponsorData {
    CurveElement ra;
    CurveElement rb;
    byte[] sponsorId;
    byte[] responseId;
    int klenBits;
    byte[] sb;
    private int klen;

    public CurveElement getRa() {
        return ra;
    }

    public int getKlen() {
        return klen;
    }

    public void setKlen(int klen) {
        this.klen = klen;
    }
}
