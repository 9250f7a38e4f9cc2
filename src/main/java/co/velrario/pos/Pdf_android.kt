package co.velrario.pos

/**
 * Writes the PDF to the cache and opens it in a viewer; when no viewer is
 * available, falls back to the Android share sheet.
 * Returns false if anything along the way fails.
 */
fun openPdf(bytes: ByteArray, fileName: String): Boolean = runCatching {
    // Reusing a file name overwrites the earlier copy in the cache folder.
    val dir = java.io.File(appContext.cacheDir, "reports").apply { mkdirs() }
    val f = java.io.File(dir, fileName)
    f.writeBytes(bytes)
    // The authority must match a FileProvider declared for "<package>.files", or this throws and
    // the result is false.
    val uri = androidx.core.content.FileProvider.getUriForFile(
        appContext, "${appContext.packageName}.files", f,
    )
    val view = android.content.Intent(android.content.Intent.ACTION_VIEW)
        .setDataAndType(uri, "application/pdf")
        .addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION or android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
    if (view.resolveActivity(appContext.packageManager) != null) {
        appContext.startActivity(view)
    } else {
        val send = android.content.Intent(android.content.Intent.ACTION_SEND)
            .setType("application/pdf")
            .putExtra(android.content.Intent.EXTRA_STREAM, uri)
            .addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The chooser is a separate intent, so it needs NEW_TASK of its own.
        appContext.startActivity(android.content.Intent.createChooser(send, fileName).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK))
    }
    true  // delivered; actual viewing is the system's job
}.getOrDefault(false)
