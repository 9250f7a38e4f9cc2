/*
 * Stores a composable lambda that draws the outlined search icon; the null content description
 * marks it as decorative.
 */
package co.velrario.pos

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

private val SearchIcon = @Composable { Icon(Icons.Outlined.Search, null) }
