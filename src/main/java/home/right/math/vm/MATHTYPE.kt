/*
 * Defines an enum with exactly two constants, MATH and FFT, carrying no data.
 */
package home.right.math.vm

enum class MATHTYPE {
    MATH, FFT,
}
