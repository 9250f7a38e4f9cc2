/*
 * Holds the current SdkConfig in a volatile field, so a write on one thread is visible to reads on
 * other threads.
 */
package com.brirovio.accept.internal;

public final class ConfigHolder {
    public volatile com.brirovio.accept.domain.data.SdkConfig config;
}
