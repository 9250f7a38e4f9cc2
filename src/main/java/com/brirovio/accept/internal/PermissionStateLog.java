/*
 * Builds a log line reporting whether fine and coarse location permissions are granted. The
 * constructor takes fine first and coarse second.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class PermissionStateLog implements Function0 {
    public final boolean coarse;
    public final boolean fine;

    public PermissionStateLog(boolean fine2, boolean coarse2) {
        this.fine = fine2;
        this.coarse = coarse2;
    }

    @Override
    public final String invoke() {
        return "LocationProvider: " + String.valueOf("permissions fine=" + this.fine + ", coarse=" + this.coarse);
    }
}
