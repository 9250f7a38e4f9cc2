/*
 * Declares two drawable resources as lazy extension properties on Res.drawable, each with one file
 * under the MD prefix. It also provides a collector that registers both under their short names in
 * a caller's map, and ActualResourceCollectors uses that collector to fill its drawable lookup.
 */
package co.velrario.pos.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

private const val MD = "composeResources/co.velrario.pos.resources/"

@OptIn(InternalResourceApi::class)
internal val Res.drawable.velrario_logo: DrawableResource by lazy {
      DrawableResource(
        "drawable:velrario_logo",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/velrario_logo.png", -1, -1),
        )
      )
    }

@OptIn(InternalResourceApi::class)
internal val Res.drawable.velrario_mark: DrawableResource by lazy {
      DrawableResource(
        "drawable:velrario_mark",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/velrario_mark.png", -1, -1),
        )
      )
    }

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // put replaces any entry with the same key, so repeated calls still leave exactly two entries.
  map.put("velrario_logo", Res.drawable.velrario_logo)
  map.put("velrario_mark", Res.drawable.velrario_mark)
}
