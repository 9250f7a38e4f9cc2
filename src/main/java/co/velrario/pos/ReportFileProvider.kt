/*
 * An empty FileProvider subclass, so all file-sharing behaviour comes from the androidx base
 * class.
 */
package co.velrario.pos

import androidx.core.content.FileProvider

class ReportFileProvider : FileProvider()
