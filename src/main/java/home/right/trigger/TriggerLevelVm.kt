/*
 * Keeps the decode trigger level text of both buses as Compose state, formatted with Locale.ROOT
 * so the decimal mark is always a dot.
 */
package home.right.trigger

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import device.Oscilloscope
import java.util.Locale

class TriggerLevelVm(scope: Oscilloscope) {
    /**
     * The decode trigger level of bus S1, e.g. 1.20V; bus S2 starts at the same level.
     */
    var decodeS1LevelText by mutableStateOf(String.format(Locale.ROOT, "%.2fV", scope.decodeTriggerLevel))
    /**
     * Copies S1's starting text once; after that the two texts change independently.
     */
    var decodeS2LevelText by mutableStateOf(decodeS1LevelText)

    /**
     * The level text of bus "S1" or "S2".
     */
    fun decodeLevelText(busText: String) = if (busText == "S1") decodeS1LevelText else decodeS2LevelText
}
