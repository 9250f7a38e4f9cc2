package com.brirovio.accept.internal

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File
import java.util.UUID

/**
 * Persists theme images to the app's internal cache and serves them over the `FileProvider`
 * declared by the `<package>.accept.fileprovider` authority. `getUriForFile` returns
 * a `content://` URI; the target plugin must still be granted read access (for example via
 * `Intent.FLAG_GRANT_READ_URI_PERMISSION`) before it resolves the URI.
 */
internal class ThemeImageStore(private val context: Context) {

  /**
   * Writes [bytes] into the FileProvider cache directory, best-effort grants read permission on
   * the resulting `content://` URI to [toPackage], and returns the URI string.
   */
  fun saveThemeImage(bytes: ByteArray, toPackage: String, extension: String): String {
    // The directory name has to match a path the FileProvider exposes, or getUriForFile throws
    // IllegalArgumentException.
    val dir = File(context.cacheDir, "accept_theme_images")
    dir.mkdirs()
    // Random UUID names keep repeated saves from overwriting a file a plugin may still be reading.
    val file = File(dir, "${UUID.randomUUID()}.$extension")
    file.writeBytes(bytes)
    val authority = context.packageName + ".accept.fileprovider"
    val uri = FileProvider.getUriForFile(context, authority, file)
    // A failed grant is swallowed and the URI is still returned.
    runCatching { context.grantUriPermission(toPackage, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
    return uri.toString()
  }
}
