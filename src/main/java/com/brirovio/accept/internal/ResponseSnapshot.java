/*
 * Captures an HTTP response together with its type-info holder. It derives the numeric status code
 * and a success flag once, at construction, so later reads do not touch the response status again.
 */
package com.brirovio.accept.internal;

import io.ktor.client.statement.HttpResponse;
import io.ktor.http.Headers;
import io.ktor.http.HttpStatusCode;
import io.ktor.http.HttpStatusCodeKt;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ResponseSnapshot {
    public final HttpResponse response;

    public final TypeInfoHolder context;

    public final int statusCode;

    public final boolean isSuccess;

    public ResponseSnapshot(HttpResponse response, TypeInfoHolder typeInfoHolder) {
        this.response = response;
        this.context = typeInfoHolder;
        HttpStatusCode status = response.getStatus();
        this.statusCode = status.getValue();
        // Follows Ktor's rule that success means a status from 200 to 299, so 204 counts as
        // success and 304 does not.
        this.isSuccess = HttpStatusCodeKt.isSuccess(status);
        Headers headers = response.getHeaders();
        // Header copy is built but not kept.
        Map map = new LinkedHashMap<>();
        for (Map.Entry entry : headers.entries()) {
            map.put(entry.getKey(), entry.getValue());
        }
    }
}
