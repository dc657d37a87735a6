/*
 * Holds one bus's decode settings in Compose state so that views redraw when a setting changes.
 */
package home.right.bus

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.owon.instr.scope.decode.BusType
import com.owon.instr.scope.decode.CANSType
import com.owon.instr.scope.decode.CANSType.CAN_H
import com.owon.instr.scope.decode.LINSType.High

/**
 * One decode bus's settings. The sources index ChannelType from CH1.
 */
class BusVM(busType: BusType) {
    var busType by mutableStateOf(busType)
    /**
     * By default LIN reads CH1 and CAN reads CH2. The baud values are plain numbers: 19200 and
     * 500000.
     */
    var linSource by mutableStateOf(0)
    var linSType by mutableStateOf(High)
    var linBaudValue by mutableStateOf(19_200L)
    var canSource by mutableStateOf(1)
    var canSType by mutableStateOf<CANSType?>(CAN_H)
    var canBaudValue by mutableStateOf(500_000L)
}
