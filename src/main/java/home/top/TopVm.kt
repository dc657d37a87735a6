/*
 * Holds which top or bottom popup is open and the menu's two indices, which change only through
 * onDispatch.
 */
package home.top

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

enum class TopType {
    /**
     * NullTopType means no popup is open.
     */
    NullTopType,
    ChannelBottomType,
    TimebaseBottomType,
    MenuTopType
}

sealed class TopIntent {
    class SetMenuIndex(val index: Int) : TopIntent()
    class SetSettingIndex(val index: Int) : TopIntent()
}

class TopVm {
    var menuIndex by mutableStateOf(0)
        private set
    var settingIndex by mutableStateOf(0)
        private set

    fun onDispatch(intent: TopIntent) {
        when (intent) {
            is TopIntent.SetMenuIndex -> menuIndex = intent.index
            is TopIntent.SetSettingIndex -> settingIndex = intent.index
        }
    }
}
