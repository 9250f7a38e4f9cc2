/*
 * Supplies one fixed log message, from a static call or lazily through Function0, saying it awaits
 * the first callback.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class Api30WaitingMessage implements Function0 {
	public static String message() {
		return "LocationProvider: API 30 waiting for first location callback";
	}

	@Override
	public final Object invoke() {
		return message();
	}
}
