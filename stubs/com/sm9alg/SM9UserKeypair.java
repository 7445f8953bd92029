/*
 * Stand-in for a software SM9 library's user key pair (com.sm9alg, not to be had here).
 * It holds the key bytes; the plain key agreement of SM9Engine does not use them.
 */
package com.sm9alg;

public class SM9UserKeypair {
    private byte[] data;

    public void setFromBytes(byte[] source, int type, SM9KeyGenerator kgc) {
        data = source.clone();
    }
}
