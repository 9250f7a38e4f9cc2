/*
 * Builds two lookup tables, one for OnDeviceSurface and one for ReaderEdge. Each table turns a
 * constant's ordinal into a fixed case number, so switches over either enum branch on those
 * numbers.
 */
package com.brirovio.accept.internal;

public abstract class EnumSwitchMaps {
    public static final int[] $SwitchMap$com$brirovio$accept$domain$data$OnDeviceSurface;
    public static final int[] $SwitchMap$com$brirovio$accept$domain$data$ReaderEdge;

    static {
        // Sized by the enum's current constant count. A constant missing at run time throws
        // NoSuchFieldError inside its try, is skipped, and leaves 0 in its slot.
        int[] iArr = new int[com.brirovio.accept.domain.data.OnDeviceSurface.values().length];
        try {
            iArr[com.brirovio.accept.domain.data.OnDeviceSurface.BACK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[com.brirovio.accept.domain.data.OnDeviceSurface.FRONT_SCREEN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$brirovio$accept$domain$data$OnDeviceSurface = iArr;
        // TOP maps to 1, RIGHT to 2, BOTTOM to 3 and LEFT to 4. Any other constant keeps 0.
        int[] edgeArr = new int[com.brirovio.accept.domain.data.ReaderEdge.values().length];
        try {
            edgeArr[com.brirovio.accept.domain.data.ReaderEdge.TOP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            edgeArr[com.brirovio.accept.domain.data.ReaderEdge.RIGHT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            edgeArr[com.brirovio.accept.domain.data.ReaderEdge.BOTTOM.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            edgeArr[com.brirovio.accept.domain.data.ReaderEdge.LEFT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$brirovio$accept$domain$data$ReaderEdge = edgeArr;
    }
}
