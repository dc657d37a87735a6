package home.right.trigger

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import device.Oscilloscope
import java.util.Locale

class TriggerLevelVm(scope: Oscilloscope) {
    /**
     * The decode trigger level, e.g. 1.20V.
     */
    var decodeS1LevelText by mutableStateOf(String.format(Locale.ROOT, "%.2fV", scope.decodeTriggerLevel))
}
