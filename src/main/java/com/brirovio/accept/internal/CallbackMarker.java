/*
 * Declares no members, so it can serve only as a type tag.
 */
package com.brirovio.accept.internal;

public interface CallbackMarker {}
