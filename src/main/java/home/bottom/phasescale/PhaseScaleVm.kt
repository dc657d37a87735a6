/*
 * Keeps the phase-scale switch in Compose state so that views and snapshotFlow see each change,
 * and sets it only through onDispatch.
 */
package home.bottom.phasescale

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class PhaseScaleModel {
    var switch by mutableStateOf(false)
}

sealed class PhaseScaleIntent {
    class SetSwitch(val switch: Boolean) : PhaseScaleIntent()
}

class PhaseScaleVm {
    val model = PhaseScaleModel()

    fun onDispatch(intent: PhaseScaleIntent) {
        when (intent) {
            is PhaseScaleIntent.SetSwitch -> model.switch = intent.switch
        }
    }
}
