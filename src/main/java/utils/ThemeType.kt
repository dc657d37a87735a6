/*
 * Lists the two themes that the image-name lookups choose between.
 */
package utils

enum class ThemeType {
    WHITE,
    BLACK
}
