package com.brirovio.accept.internal;

import com.brirovio.accept.AcceptException;
import com.brirovio.accept.Unknown;

import java.util.concurrent.CancellationException;

import kotlin.Result;

public abstract class ResultUnwrapper {
    /**
     * Returns the success value of a Result, rethrowing cancellations and SDK errors as they are
     * and wrapping any other failure in Unknown.
     */
    public static final Object unwrap(Object result) {
        try {
            Throwable error = Result.exceptionOrNull_impl(result);
            if (error == null) {
                // On success the result object is itself the value.
                return result;
            }
            if (error instanceof CancellationException) {
                throw error;
            }
            if (error instanceof AcceptException) {
                throw error;
            }
            // Any other failure, including plain runtime errors, reaches callers as Unknown.
            throw new Unknown(error);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked generic cast lets any Throwable escape without a throws clause; the return
        // type only permits the throw rethrow(...) form.
        throw (T) thrown;
    }
}
