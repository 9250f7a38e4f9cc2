/*
 * Mutable single-string box; the field is volatile, so a write on one thread is visible to reads
 * on others.
 */
package com.brirovio.accept.internal;

public final class StringHolder {
   public volatile String value;
}
