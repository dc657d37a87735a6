/*
 * Resolves each UI image file name from the single theme setting. Each lazy value picks the
 * light-variant file when the theme is WHITE and the default file otherwise, computing the name
 * once on first read.
 */
package utils

/**
 * Fixed at BLACK, so every name below resolves to its non-light file, and each lazy value keeps
 * the result of its first read.
 */
val theme = ThemeType.BLACK

val btn_normal by lazy { if (theme == ThemeType.WHITE) "btn_normal_light.9.png" else "btn_normal.9.png" }
val btn_click by lazy { if (theme == ThemeType.WHITE) "btn_click_light.9.png" else "btn_click.9.png" }
/**
 * The two file names here differ in word order, not only by a _light suffix.
 */
val trigger_bus by lazy { if (theme == ThemeType.WHITE) "bus_trigger_light.png" else "trigger_bus.png" }
val time_base_left by lazy { if (theme == ThemeType.WHITE) "time_base_left_normal_light.png" else "time_base_left_normal.png" }
val time_base_right by lazy { if (theme == ThemeType.WHITE) "time_base_right_normal_light.png" else "time_base_right_normal.png" }
val trigger_x by lazy { if (theme == ThemeType.WHITE) "trigger_x_light.png" else "trigger_x.png" }
val trigger_d by lazy { if (theme == ThemeType.WHITE) "trigger_d_light.png" else "trigger_d.png" }
val trigger_s by lazy { if (theme == ThemeType.WHITE) "trigger_s_light.png" else "trigger_s.png" }
val phase_icon by lazy { if (theme == ThemeType.WHITE) "phase_icon_light.png" else "phase_icon.png" }
val cursor_ver by lazy { if (theme == ThemeType.WHITE) "cursor_ver_icon_light.png" else "cursor_ver_icon.png" }
val cursor_hor by lazy { if (theme == ThemeType.WHITE) "cursor_hor_icon_light.png" else "cursor_hor_icon.png" }
val ch_slipup by lazy { if (theme == ThemeType.WHITE) "ch_slipup_light.png" else "ch_slipup.png" }
val ch_slipdown by lazy { if (theme == ThemeType.WHITE) "ch_slipdown_light.png" else "ch_slipdown.png" }
val btn2_normal by lazy { if (theme == ThemeType.WHITE) "btn2_normal_light.png" else "btn_normal.9.png" }
