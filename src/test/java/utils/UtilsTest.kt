/*
 * Checks the list, array and ChannelType helpers on small fixed inputs.
 */
package utils

import home.draw.widget.ChannelType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class UtilsTest {
    @Test
    fun listAndArrayHelpers() {
        val list = mutableListOf(1, 2, 3, 4)
        // removeIf2 changes the list in place.
        list.removeIf2 { it % 2 == 0 }
        assertEquals(listOf(1, 3), list)
        assertEquals(3, list.getIf { it > 1 })
        assertNull(list.getIf { it > 5 })
        assertEquals(-2..7, shortArrayOf(3, -2, 7).getValueRange())
        // An empty array gives 0..0 instead of failing.
        assertEquals(0..0, ShortArray(0).getValueRange())
    }

    @Test
    fun channelKinds() {
        val channels = ChannelType.values().toList()
        assertEquals(listOf(ChannelType.Math), channels.filter { it.isMathChannel() })
        // Ref channels sit at indices 5 to 8 and scope channels at 0 to 3 of the enum order.
        assertEquals(channels.subList(5, 9), channels.filter { it.isRefChannel() })
        assertEquals(channels.subList(0, 4), channels.filter { it.isScopeChannel() })
    }
}
