// Stand-in for the scope maker's bus-decode types, which can't be had here: only the members that
// this program uses.
package com.owon.instr.scope.decode

enum class BusType {
    LIN,
    CAN
}

/**
 * The LIN signal's idle polarity.
 */
enum class LINSType {
    High,
    Low
}

/**
 * Which CAN signal the source channel carries.
 */
enum class CANSType {
    CAN_H,
    CAN_L,
    TX_RX,
    DIFF
}
