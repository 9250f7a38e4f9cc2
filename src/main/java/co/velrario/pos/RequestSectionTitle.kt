/*
 * Lazy-list item content passing the tr-wrapped "my requests" heading to SectionTitle.
 */
package co.velrario.pos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
private fun LazyItemScope.RequestSectionTitle() =
    SectionTitle(tr("Yêu cầu của tôi"))
