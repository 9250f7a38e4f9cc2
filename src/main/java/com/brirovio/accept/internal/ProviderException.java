/*
 * Abstract checked exception base carrying a message, with one ApiErrorFactory shared statically.
 */
package com.brirovio.accept.internal;

public abstract class ProviderException extends Exception {
	public static final ApiErrorFactory DEFAULT_HANDLER = new ApiErrorFactory();

	public ProviderException(String str) {
		super(str);
	}
}
