/*
 * Stand-in for a software SM9 library's curve group (com.sm9alg, not to be had here):
 * it only makes new points.
 */
package com.sm9alg.field.curve;

public class CurveField {
    public CurveElement newElement() {
        return new CurveElement();
    }
}
