/*
 * Supplies Compose colors through the companion object, so callers read them as ColorUtility
 * members without creating an instance. Fixed colors are plain vals. The rest choose a light or
 * dark private constant by comparing theme with ThemeType.WHITE, and any value other than WHITE
 * takes the dark branch. Some themed values reuse private constants from other pairs, and
 * phaseBgColor reads another themed value.
 */
package utils

import androidx.compose.ui.graphics.Color

class ColorUtility {
    companion object{
        /**
         * The light and dark private pairs below are reachable only through the lazy accessors
         * further down.
         */
        private val topBgColor_light = Color(0xFFE5E5E5)
        private val pickOnBgColor_light = Color(0xFF97ACC7)
        private val channelInfoBgColor_light = Color(0xFFD6D7D7)
        private val channel1Color_light = Color(0xFFC79707)
        private val channel2Color_light = Color(0xFF02ABC1)
        private val channel3Color_light = Color(0xFFFF00FF)
        private val channel4Color_light = Color(0xFF79AE3C)

        private val topBgColor_dark = Color(0xFF1A1A1A)
        private val pickOnBgColor_dark = Color(0xFF2D5589)
        private val channelInfoBgColor_dark = Color(0xFF3C3737)
        private val channel1Color_dark = Color(0xFFFFFF00)
        private val channel2Color_dark = Color(0xFF00FFFF)
        private val channel3Color_dark = Color(0xFFFF00FF)
        private val channel4Color_dark = Color(0xFF46F800)
        private val whiteColor = Color(0xFFFFFFFF)
        private val blackColor = Color(0xFF000000)
        val drawBgColor = Color(0xFF191819)
        val borderColor = Color(0xff494949)
        /**
         * Compose reads the literal as ARGB, so the zero alpha byte makes this color fully
         * transparent.
         */
        val transparencyColor = Color(0x00000000)
        /**
         * selectBgColor and OffTextColor alias the same white and black constants that the themed
         * accessors return.
         */
        val selectBgColor = whiteColor
        val OffTextColor = blackColor
        val buttonClickColor = Color(0xFF285082)
        val refColor = Color(0xFF6969B9)
        val mathColor = Color(0xFFFF0000)
        val s1Color = Color(0xFFA5620A)
        val s2Color = Color(0xFF004770)
        val topBorder = Color(0xff494949)
        val red_500 = Color(0xFFFF0000)
        val toastBg = Color(0xff494949)
        val busS1Color = Color(0xFFA5620A)
        val busS2Color = Color(0xFF004770)
        val lightBlueColor = Color(0xFF132FE9)
        val cursor_bg = Color(0xFF7BF0D6)

        // Theme-dependent colors are resolved once, on first access.
        val channel1Color : Color by lazy {
            // Because the result is cached, changing theme after the first read does not recolor
            // this accessor or any other themed accessor that has already been read.
            if (theme == ThemeType.WHITE)
                channel1Color_light
            else
                channel1Color_dark
        }

        val channel2Color : Color by lazy {
            if (theme == ThemeType.WHITE)
                channel2Color_light
            else
                channel2Color_dark
        }

        val channel3Color : Color by lazy {
            if (theme == ThemeType.WHITE)
                channel3Color_light
            else
                channel3Color_dark
        }

        val channel4Color : Color by lazy {
            if (theme == ThemeType.WHITE)
                channel4Color_light
            else
                channel4Color_dark
        }

        val topBgColor : Color by lazy {
            if (theme == ThemeType.WHITE)
                topBgColor_light
            else
                topBgColor_dark
        }

        val pickOnBgColor : Color by lazy {
            if (theme == ThemeType.WHITE)
                pickOnBgColor_light
            else
                pickOnBgColor_dark
        }

        val channelInfoBgColor : Color by lazy {
            if (theme == ThemeType.WHITE)
                channelInfoBgColor_light
            else
                channelInfoBgColor_dark
        }

        val backgroundColor : Color by lazy {
            if (theme == ThemeType.WHITE)
                whiteColor
            else
                blackColor
        }

        /**
         * surfaceColor is the inverse of backgroundColor: under WHITE the background is white and
         * the surface black, otherwise the reverse.
         */
        val surfaceColor : Color by lazy {
            if (theme == ThemeType.WHITE)
                blackColor
            else
                whiteColor
        }

        /**
         * The dark branch uses plain black here rather than topBgColor_dark, unlike topBgColor.
         */
        val waveScreenSideBgColor : Color by lazy {
            if (theme == ThemeType.WHITE)
                topBgColor_light
            else
                blackColor
        }

        val phaseBgColor : Color by lazy {
            if (theme == ThemeType.WHITE)
                // Under WHITE this reads the lazy channelInfoBgColor, so it returns whatever that
                // accessor cached, which is 0xFFD6D7D7 if it was first read under WHITE.
                channelInfoBgColor
            else
                topBgColor_dark
        }

        /**
         * This is white under WHITE, otherwise the same dark grey as topBgColor_dark.
         */
        val userDefineFieldColor : Color by lazy {
            if (theme == ThemeType.WHITE)
                whiteColor
            else
                topBgColor_dark
        }

    }
}
