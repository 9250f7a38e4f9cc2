package com.brirovio.accept.domain.data

import kotlinx.serialization.Serializable

/** Colours of a theme variant; AcceptThemeVariant holds a default instance. */
@Serializable
public class AcceptThemeColors
