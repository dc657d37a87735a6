/*
 * Shows the phase-scale popup centred over the window, with a localized title, a close mark and
 * five phase labels from 0 to 360 degrees spread evenly across its width. The close mark and the
 * popup's dismiss request both call the same onDismiss handler. DialogType names which dialog is
 * open, and its only value, NullDialogType, means none.
 */
package home.custom

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import utils.ColorUtility
import utils.LocalizationManager

enum class DialogType {
    NullDialogType
}

/**
 * The phase-scale dialog: the phase marks of one period. It leaves the rest of the window usable;
 * its close mark hides it.
 */
@Composable
fun PhaseScaleView(onDismiss: () -> Unit) {
    Popup(alignment = Alignment.Center, onDismissRequest = onDismiss) {
        Column(
            Modifier.width(360.dp).background(ColorUtility.phaseBgColor).border(1.dp, ColorUtility.borderColor)
                .padding(12.dp)
        ) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // The title is looked up by key, and a key with no entry shows as itself.
                Text(LocalizationManager.getString("phase_scale"), color = ColorUtility.surfaceColor)
                Text("✕", Modifier.clickable(onClick = onDismiss), color = ColorUtility.surfaceColor)
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                listOf(0, 90, 180, 270, 360).forEach { Text("$it°", color = ColorUtility.cursor_bg) }
            }
        }
    }
}
