/*
 * Lists the channels, whose position doubles as the scope's channel number, and gives each its
 * trace colour; the four reference channels share one colour.
 */
package home.draw.widget

import androidx.compose.ui.graphics.Color
import utils.ColorUtility

/**
 * Bus settings index these values from CH1, so the order is fixed.
 */
enum class ChannelType {
    CH1, CH2, CH3, CH4, Math, Ref1, Ref2, Ref3, Ref4;

    val color: Color
        get() = when (this) {
            CH1 -> ColorUtility.channel1Color
            CH2 -> ColorUtility.channel2Color
            CH3 -> ColorUtility.channel3Color
            CH4 -> ColorUtility.channel4Color
            Math -> ColorUtility.mathColor
            else -> ColorUtility.refColor
        }
}
