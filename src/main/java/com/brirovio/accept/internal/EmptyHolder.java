/*
 * Declares an empty final class with no members or behavior.
 */
package com.brirovio.accept.internal;

public final class EmptyHolder {
}
