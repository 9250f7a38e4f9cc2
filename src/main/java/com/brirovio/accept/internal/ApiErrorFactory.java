package com.brirovio.accept.internal;

/**
 * Maps a backend {@link PublicExceptionPayload} + HTTP status to a {@link ProviderException} subclass.
 *
 * Returns a {@link HttpError} when the payload is null or the status has no dedicated mapping.
 */
public final class ApiErrorFactory {
    public static ProviderException create(int statusCode, PublicExceptionPayload payload) {
        if (payload == null) {
            return new HttpError(statusCode);
        }
        // Only these five statuses become typed errors carrying errorCode and message. Any other
        // status, such as 500, yields HttpError and drops the payload.
        switch (statusCode) {
            case 400:
                return new BadRequest(payload.getErrorCode(), payload.getMessage());
            case 401:
                return new UnauthorizedError(payload.getErrorCode(), payload.getMessage());
            case 403:
                return new Forbidden(payload.getErrorCode(), payload.getMessage());
            case 404:
                return new NotFoundError(payload.getErrorCode(), payload.getMessage());
            case 409:
                return new Conflict(payload.getErrorCode(), payload.getMessage());
            default:
                return new HttpError(statusCode);
        }
    }
}
