package com.brirovio.accept.domain.data

/** Side of the device that holds the NFC antenna. */
public enum class OnDeviceSurface { BACK, FRONT_SCREEN }
