/*
 * Turns a whole number into a shorter decimal text plus the index of its unit.
 */
package home.custom.radixKeyboard

import java.math.BigDecimal
import kotlin.math.abs

/**
 * Scales the value to one of the units "", "k" and "M": the number as text and the unit's index.
 */
fun valueLToValueStrAndUnitIndex(value: Long): Pair<String, Int> {
    val index = when {
        abs(value) >= 1_000_000 -> 2
        abs(value) >= 1_000 -> 1
        else -> 0
    }
    // For example, 1500 gives 1.5 with index 1 and 2000000 gives 2 with index 2. toPlainString
    // keeps 500 as 500 after stripTrailingZeros has made it 5E+2.
    return BigDecimal.valueOf(value).movePointLeft(3 * index).stripTrailingZeros().toPlainString() to index
}
