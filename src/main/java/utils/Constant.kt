/*
 * Exposes string constants, each equal to its property name, via a companion object.
 */
package utils

class Constant {
    companion object {
         val CarType: String = "CarType"
         val CarAltType: String = "CarAltType"
         val MenuType: String = "MenuType"
         val DisplayType: String = "DisplayType"
         val SettingType: String = "SettingType"
    }
}
