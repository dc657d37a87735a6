// Stand-in for the oscilloscope that this front panel drives, which can't be had here: a plain
// simulated instrument. It is attached unless the system property scope.attached=false says it is
// unplugged. CH1 carries a 1 kHz sine and CH2 a 1 kHz square wave; run, stop, single capture,
// timebase and auto act on that simulated signal.
package device

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlin.math.PI
import kotlin.math.pow
import kotlin.math.sign
import kotlin.math.sin

enum class AcquireState {
    Run,
    Stop,
    Wait
}

class Oscilloscope(private val attached: Boolean = System.getProperty("scope.attached") != "false") {
    var connected = false
        private set

    /**
     * The open channels, as indices counted from CH1.
     */
    val openChannels = listOf(0, 1)

    /**
     * Time per division in seconds, a 1-2-5 series from 1 ns to 50 s.
     */
    val timebases = (-9..1).flatMap { exp -> listOf(1.0, 2.0, 5.0).map { it * 10.0.pow(exp) } }
    var timebaseIndex = 12 // 10 us
    val timebase get() = timebases[timebaseIndex]

    val state = MutableStateFlow(AcquireState.Run)

    /**
     * The level of the decode trigger, in volts.
     */
    var decodeTriggerLevel = 1.2

    private val acquisition = CoroutineScope(Dispatchers.Default)
    private var capture: Job? = null

    fun connect(): Boolean {
        connected = attached
        return connected
    }

    fun run() = setState(AcquireState.Run)

    fun stop() = setState(AcquireState.Stop)

    /**
     * Waits for one frame (its ten divisions plus the transfer from the device), then stops.
     */
    fun single() {
        setState(AcquireState.Wait)
        capture = acquisition.launch {
            delay((DIVISIONS * timebase * 1000).toLong() + TRANSFER_MILLIS)
            state.value = AcquireState.Stop
        }
    }

    /**
     * Takes the shortest timebase whose screen holds at least two and a half periods, and runs.
     */
    fun auto() {
        timebaseIndex = timebases.indexOfFirst { it * DIVISIONS >= 2.5 / SIGNAL_HZ }
        run()
    }

    /**
     * One screen of the channel's signal at the present timebase, in ADC counts.
     */
    fun samples(channel: Int, count: Int = 1000): ShortArray = ShortArray(count) { i ->
        val wave = sin(2 * PI * SIGNAL_HZ * i * DIVISIONS * timebase / count)
        (if (channel == 0) 100 * wave else 50 * wave.sign).toInt().toShort()
    }

    private fun setState(value: AcquireState) {
        capture?.cancel()
        state.value = value
    }

    companion object {
        const val SIGNAL_HZ = 1000.0
        const val DIVISIONS = 10
        const val TRANSFER_MILLIS = 1000L
    }
}
