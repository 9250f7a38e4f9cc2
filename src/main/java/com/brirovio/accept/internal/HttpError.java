/*
 * Exception for a failed HTTP response that carries the status code. The message is "HTTP "
 * followed by the code, for example "HTTP 404".
 */
package com.brirovio.accept.internal;

public final class HttpError extends com.brirovio.accept.internal.ProviderException {
    public final int statusCode;

    public HttpError(int statusCode) {
        super("HTTP " + statusCode);
        this.statusCode = statusCode;
    }

    /**
     * Two HttpError values are equal when their status codes match, regardless of cause or stack
     * trace. hashCode agrees with this by hashing only the code.
     */
    @Override
    public final boolean equals(java.lang.Object other) {
        if (this == other)
            return true;
        if (!(other instanceof com.brirovio.accept.internal.HttpError))
            return false;
        return this.statusCode == ((com.brirovio.accept.internal.HttpError) other).statusCode;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.statusCode);
    }

    @Override
    public final java.lang.String toString() {
        return "HttpError(statusCode=" + this.statusCode + ")";
    }
}
