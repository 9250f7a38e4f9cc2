/*
 * Builds intent action strings by appending a fixed suffix to the given application id, so appId
 * "x" gives "x.action.PAY" or "x.action.STATUS".
 */
package com.brirovio.accept.internal;

public abstract class ActionNames {
    public static String payAction(String appId) {
        return appId + ".action.PAY";
    }

    public static String statusAction(String appId) {
        return appId + ".action.STATUS";
    }

    public static String activateTerminalAction(String appId) {
        return appId + ".action.ACTIVATE_TERMINAL";
    }

    public static String warmUpAction(String appId) {
        return appId + ".action.WARM_UP";
    }
}
