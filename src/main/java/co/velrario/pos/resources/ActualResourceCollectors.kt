/*
 * Keeps one lookup map per resource kind, from key to resource object, and exposes each map as an
 * extension property on Res. Each map is built on the first read of its property, and the same
 * instance is returned after that. Only the drawable map gets entries, which it takes from the
 * drawable collector function. The string, string-array, plural and font maps are created empty.
 */
package co.velrario.pos.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * The following maps and function are used to store and collect all generated resources in the library.
 * Do NOT modify any line of code in this file,
 * as it may cause unexpected behavior or inconsistencies.
 */
@OptIn(InternalResourceApi::class)
private val drawableResourceMap: Map<String, DrawableResource> by lazy {
    // The map is mutable only while it is being filled and is then exposed through the read-only
    // Map type. Its keys are short names such as "velrario_logo", not the "drawable:velrario_logo"
    // ids.
    val map = mutableMapOf<String,DrawableResource>()
    _collectCommonMainDrawable0Resources(map)
    map
}

@OptIn(InternalResourceApi::class)
private val stringResourceMap: Map<String, StringResource> by lazy {
    // Nothing is ever added here or to the array, plural and font maps below, so their properties
    // always yield empty maps.
    mutableMapOf<String,StringResource>()
}

@OptIn(InternalResourceApi::class)
private val stringArrayResourceMap: Map<String, StringArrayResource> by lazy {
    mutableMapOf<String,StringArrayResource>()
}

@OptIn(InternalResourceApi::class)
private val pluralStringResourceMap: Map<String, PluralStringResource> by lazy {
    mutableMapOf<String,PluralStringResource>()
}

@OptIn(InternalResourceApi::class)
private val fontResourceMap: Map<String, FontResource> by lazy {
    mutableMapOf<String,FontResource>()
}

@ExperimentalResourceApi
@InternalResourceApi
val Res.allDrawableResources: Map<String, DrawableResource> get() =  drawableResourceMap
@ExperimentalResourceApi
@InternalResourceApi
val Res.allStringResources get() =  stringResourceMap
@ExperimentalResourceApi
@InternalResourceApi
val Res.allStringArrayResources get() =  stringArrayResourceMap
@ExperimentalResourceApi
@InternalResourceApi
val Res.allPluralStringResources get() =  pluralStringResourceMap
/**
 * Unlike the other four properties, allFontResources carries only InternalResourceApi and not
 * ExperimentalResourceApi.
 */
@InternalResourceApi
val Res.allFontResources get() =  fontResourceMap
