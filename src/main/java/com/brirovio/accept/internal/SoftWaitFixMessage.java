/*
 * Supplies one fixed log message, statically or lazily through Function0, saying a fix that
 * arrived during the soft wait is served.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class SoftWaitFixMessage implements Function0 {
	public static String message() {
		return "LocationProvider: a fix landed during the soft wait, serving it";
	}

	@Override
	public final Object invoke() {
		return message();
	}
}
