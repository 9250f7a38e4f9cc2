/*
 * Holds one public untyped ConcurrentHashMap that callers share for concurrent access.
 */
package com.brirovio.accept.internal;

import java.util.concurrent.ConcurrentHashMap;

public final class ConcurrentCache {
    public final ConcurrentHashMap cache = new ConcurrentHashMap<>();
}
