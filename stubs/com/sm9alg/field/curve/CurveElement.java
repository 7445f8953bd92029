/*
 * Stand-in for a software SM9 library's curve point (com.sm9alg, not to be had here).
 * A point is its 64 bytes, x || y; no curve arithmetic is done.
 */
package com.sm9alg.field.curve;

public class CurveElement {
    private byte[] data = new byte[64];

    public byte[] toBytes() {
        return data.clone();
    }

    public void setFromBytes(byte[] source, int offset) {
        System.arraycopy(source, offset, data, 0, 64);
    }
}
