/*
 * Builds a table that turns each AcceptLogLevel constant's ordinal into a fixed case number from 1
 * to 6, so a switch over the level branches on those numbers rather than on ordinals.
 */
package com.brirovio.accept.internal;

public abstract class AcceptLogLevelSwitchMap {
    public static final int[] $SwitchMap$com$brirovio$accept$AcceptLogLevel;

    static {
        int[] iArr = new int[com.brirovio.accept.AcceptLogLevel.values().length];
        try {
            // Each assignment has its own try. If a constant is missing at run time,
            // NoSuchFieldError is skipped and that slot stays 0, which matches no case.
            iArr[com.brirovio.accept.AcceptLogLevel.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[com.brirovio.accept.AcceptLogLevel.ERROR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[com.brirovio.accept.AcceptLogLevel.WARN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[com.brirovio.accept.AcceptLogLevel.INFO.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[com.brirovio.accept.AcceptLogLevel.DEBUG.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[com.brirovio.accept.AcceptLogLevel.VERBOSE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$brirovio$accept$AcceptLogLevel = iArr;
    }
}
