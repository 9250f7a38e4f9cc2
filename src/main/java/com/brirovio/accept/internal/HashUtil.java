/*
 * Combines a string's hash with two ints as (hash + a) * b, wrapping on int overflow.
 */
package com.brirovio.accept.internal;

public abstract class HashUtil {

    public static int combineHash(String value, int a, int b) {
        return (value.hashCode() + a) * b;
    }
}
