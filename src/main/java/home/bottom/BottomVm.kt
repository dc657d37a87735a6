/*
 * Holds the bottom bar's state and turns its intents into changes to that state or to the
 * oscilloscope. onDispatch is the single entry point, and several branches call it again. That way
 * a cursor switch also recomputes the arrow orientation, and a timebase step or auto setup
 * refreshes the scale label. The run status is not stored here but derived from the scope's
 * acquire state.
 */
package home.bottom

import device.AcquireState
import device.Oscilloscope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlin.math.roundToLong

enum class RunStatus {
    Wait,
    Stop,
    Run
}

sealed class BottomIntent {
    object GetUpdateScaleLabel : BottomIntent()
    object SetOrientation : BottomIntent()
    object FirstBtnClick : BottomIntent()
    object SecondBtnClick : BottomIntent()
    class HorCursorCheck(val check: Boolean) : BottomIntent()
    class VerCursorCheck(val check: Boolean) : BottomIntent()
    object ConvergeHorizontal : BottomIntent()
    object ExpandHorizontal : BottomIntent()
    object Single : BottomIntent()
    object RunStatus : BottomIntent()
    object Auto : BottomIntent()
}

/**
 * vertical is true while the arrows move the horizontal cursor (up and down).
 */
data class BottomState(
    val scaleLabel: String = "",
    val vertical: Boolean = false,
    val horCursor: Boolean = false,
    val verCursor: Boolean = false,
    val horCursorPos: Int = 0,
    val verCursorPos: Int = 0
)

class BottomVm(private val scope: Oscilloscope) {
    val state = MutableStateFlow(BottomState())
    /**
     * Maps each acquire state to the run status of the same name; valueOf throws unless every
     * AcquireState name is also a RunStatus name.
     */
    val status: Flow<RunStatus> = scope.state.map { RunStatus.valueOf(it.name) }

    // With both cursors open, the arrows move the one opened last.
    private var horOpenedLast = false

    fun isHorCursorOpen() = state.value.horCursor

    fun isVerCursorOpen() = state.value.verCursor

    fun onDispatch(intent: BottomIntent) {
        when (intent) {
            BottomIntent.GetUpdateScaleLabel -> state.update { it.copy(scaleLabel = timeLabel(scope.timebase)) }
            // vertical is true only when the horizontal cursor is the one the arrows move, and
            // false when no cursor is open.
            BottomIntent.SetOrientation -> state.update { it.copy(vertical = horCursorActive(it) == true) }
            BottomIntent.FirstBtnClick -> moveCursor(1)
            BottomIntent.SecondBtnClick -> moveCursor(-1)
            is BottomIntent.HorCursorCheck -> {
                // Only opening records the order; closing leaves the flag, which horCursorActive
                // reads only while both cursors are open.
                if (intent.check) horOpenedLast = true
                state.update { it.copy(horCursor = intent.check) }
                onDispatch(BottomIntent.SetOrientation)
            }
            is BottomIntent.VerCursorCheck -> {
                if (intent.check) horOpenedLast = false
                state.update { it.copy(verCursor = intent.check) }
                onDispatch(BottomIntent.SetOrientation)
            }
            BottomIntent.ConvergeHorizontal -> stepTimebase(1)
            BottomIntent.ExpandHorizontal -> stepTimebase(-1)
            BottomIntent.Single -> scope.single()
            // Any state other than Run, Wait included, starts the scope.
            BottomIntent.RunStatus -> if (scope.state.value == AcquireState.Run) scope.stop() else scope.run()
            BottomIntent.Auto -> {
                scope.auto()
                onDispatch(BottomIntent.GetUpdateScaleLabel)
            }
        }
    }

    /**
     * The first arrow moves the horizontal cursor up or the vertical cursor left.
     */
    private fun moveCursor(step: Int) {
        // With only the vertical cursor open, FirstBtnClick (step 1) takes verCursorPos from 0 to
        // -1 and SecondBtnClick brings it back. With no cursor open nothing moves.
        when (horCursorActive(state.value)) {
            true -> state.update { it.copy(horCursorPos = it.horCursorPos + step) }
            false -> state.update { it.copy(verCursorPos = it.verCursorPos - step) }
            null -> {}
        }
    }

    private fun horCursorActive(s: BottomState): Boolean? = when {
        s.horCursor && s.verCursor -> horOpenedLast
        s.horCursor -> true
        s.verCursor -> false
        else -> null
    }

    private fun stepTimebase(step: Int) {
        // coerceIn keeps the index inside timebases, so a step past either end leaves it on the
        // end entry.
        scope.timebaseIndex = (scope.timebaseIndex + step).coerceIn(scope.timebases.indices)
        onDispatch(BottomIntent.GetUpdateScaleLabel)
    }

    companion object {
        private val UNITS = listOf(1_000_000_000L to "s", 1_000_000L to "ms", 1_000L to "us")

        /**
         * A 1-2-5 time per division as its label, e.g. 5.0E-4 as 500us.
         */
        private fun timeLabel(seconds: Double): String {
            val ns = (seconds * 1e9).roundToLong()
            // Picks the largest unit the value reaches: 0.00005 s is 50000 ns, below 1000000 but
            // not below 1000, so it reads 50us. Anything under 1000 ns stays in ns.
            val (scale, unit) = UNITS.firstOrNull { ns >= it.first } ?: (1L to "ns")
            // Integer division drops any fraction, so only values that are whole in their unit
            // show exactly.
            return "${ns / scale}$unit"
        }
    }
}
