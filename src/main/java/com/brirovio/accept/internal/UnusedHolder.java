/*
 * Declares an empty final class that carries no fields or methods.
 */
package com.brirovio.accept.internal;

public final class UnusedHolder {
}
