/*
 * Stand-in for a software SM9 library's master public key (com.sm9alg, not to be had here).
 */
package com.sm9alg;

public class FMSM9MasterPubkey {
    private byte[] encMastPubkey;

    public void setEncMastPubkey(byte[] xy, SM9KeyGenerator kgc) {
        encMastPubkey = xy.clone();
    }

    byte[] getEncMastPubkey() {
        return encMastPubkey;
    }
}
