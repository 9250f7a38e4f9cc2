/*
 * Empty marker interface; it declares no methods or constants.
 */
package com.brirovio.accept.internal;

public interface ServiceMarker {
}
