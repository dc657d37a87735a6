/*
 * Copies BottomVm, PhaseScaleVm and SaveVM results into the Compose state that the bottom view
 * draws from. Each collect function returns only when its flow ends, so it runs until the calling
 * coroutine is cancelled. The save task does its blocking file work on the calling thread and
 * posts only the toast and the button re-enable to the given scope.
 */
package home.bottom

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import home.bottom.phasescale.PhaseScaleVm
import home.custom.DialogType
import home.top.menu.save.SaveVM
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun collectBottomState(
    bottomVm: BottomVm,
    scaleLabel: MutableState<String>,
    vertical: MutableState<Boolean>,
    cursorHor: MutableState<Boolean>,
    cursorVer: MutableState<Boolean>
) {
    bottomVm.state.collect {
        scaleLabel.value = it.scaleLabel
        vertical.value = it.vertical
        cursorHor.value = it.horCursor
        cursorVer.value = it.verCursor
    }
}

suspend fun collectRunStatus(bottomVm: BottomVm, status: MutableState<RunStatus>) {
    bottomVm.status.collect { status.value = it }
}

/**
 * Mirrors the view model's phase-scale switch; switching off also clears the caller's dialog type.
 */
suspend fun collectPhaseScaleSwitch(
    phaseScaleVm: PhaseScaleVm,
    clickDialogType: (DialogType) -> Unit,
    phaseSwitch: MutableState<Boolean>,
    showDialog: MutableState<Boolean>
) {
    // snapshotFlow emits the current value on its first collection, so a switch that starts off
    // clears the dialog type once right away.
    snapshotFlow { phaseScaleVm.model.switch }.collect {
        phaseSwitch.value = it
        showDialog.value = it
        if (!it) clickDialogType(DialogType.NullDialogType)
    }
}

/**
 * Runs on a worker thread: saves, then toasts the result and enables the button on the UI side.
 */
fun bottomViewSaveTask(
    onClickToast: (String) -> Unit,
    coroutineScope: CoroutineScope,
    saveVm: SaveVM,
    enabled: MutableState<Boolean>
) {
    val (code, fileName) = saveVm.quickSave()
    coroutineScope.launch {
        // A code with no toast text shows nothing, but the button is still re-enabled.
        getToastStrByCode(code, fileName)?.let(onClickToast)
        enabled.value = true
    }
}
