/*
 * Holds the program's shared channel settings as plain companion fields that any code reads and
 * writes directly.
 */
package home

import home.draw.widget.ChannelType

class RuntimeConfig {
    companion object {
        /**
         * The scope's open channels, taken from it when it connects.
         */
        var openChannelArray: List<ChannelType> = emptyList()
        var selectedChannel = ChannelType.CH1
    }
}
