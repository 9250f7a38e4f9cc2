/*
 * Declares no members of its own; it only extends Android's IInterface.
 */
package com.brirovio.accept.internal;

import android.os.IInterface;

public interface ServiceBinderInterface extends IInterface {}
