/*
 * Stores integer settings in the user's Java preferences node for this class's package, /utils.
 */
package utils

import java.util.prefs.Preferences

class PreferencesUtility {
    companion object {
        private val preferences = Preferences.userNodeForPackage(PreferencesUtility::class.java)

        fun putInt(key: String, value: Int) = preferences.putInt(key, value)
    }
}
