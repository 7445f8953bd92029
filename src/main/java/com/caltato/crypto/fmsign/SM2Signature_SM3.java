/*
 * Declares a class with no fields, methods, constructors or parent type.
 */
package com.caltato.crypto.fmsign;

public class SM2Signature_SM3 {
}
