/*
 * Serves as the namespace for the library's resources: the empty nested objects are receivers for
 * resource extension properties. readBytes and getUri prepend the fixed composeResources prefix to
 * a relative path before reading bytes or resolving a URI.
 */
package co.velrario.pos.resources

import java.net.URISyntaxException
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.MissingResourceException
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(InternalResourceApi::class)
public object Res {
  public object drawable

  public object string

  public object array

  public object plurals

  public object font


  /**
   * path is relative to the library root. For example, "drawable/velrario_logo.png" reads
   * composeResources/co.velrario.pos.resources/drawable/velrario_logo.png.
   */
  public suspend fun readBytes(path: String): ByteArray = readResourceBytes("composeResources/co.velrario.pos.resources/$path")

  /**
   * This prefix repeats the MD constant in Drawable0_commonMain.kt, so both must change together
   * to keep paths consistent.
   */
  @Throws(URISyntaxException::class, MissingResourceException::class)
  public fun getUri(path: String): String = getResourceUri("composeResources/co.velrario.pos.resources/$path")}
