/*
 * Small list and array helpers, plus checks that sort ChannelType values into scope (CH1–CH4),
 * reference (Ref1–Ref4) and Math channels.
 */
package utils

import home.draw.widget.ChannelType

/**
 * Removes every matching element in place through the iterator's own remove, which keeps the
 * iteration valid where removing from the list inside a for loop can throw
 * ConcurrentModificationException.
 */
fun <T> MutableList<T>.removeIf2(call:(T)->Boolean){
    val iterator = this.iterator()
    while (iterator.hasNext()){
        val next = iterator.next()
        if (call(next)){
            iterator.remove()
            continue
        }
    }
}

/**
 * Returns the first element the predicate accepts, or null when none does or the list is empty.
 */
fun <T> List<T>.getIf(call:(T)->Boolean):T?{
    val iterator = this.iterator()
    while (iterator.hasNext()){
        val next = iterator.next()
        if (call(next)){
            return next
        }
    }
    return null
}

/**
 * Finds min and max in one pass; an empty array gives 0..0, and [3, -2, 7] gives -2..7.
 */
fun ShortArray.getValueRange(): IntRange {
    if (isEmpty()){
        return 0..0
    }
    var max = this[0]
    var min = this[0]
    for (it in this){
        if (it > max){
            max = it
        }
        if (it < min){
            min = it
        }
    }
    return min.toInt() .. max.toInt()
}

fun ChannelType.isMathChannel(): Boolean {
    return this == ChannelType.Math
}

fun ChannelType.isRefChannel(): Boolean {
    return when (this) {
        ChannelType.Ref1,
        ChannelType.Ref2,
        ChannelType.Ref3,
        ChannelType.Ref4 -> {
            true
        }

        else -> {
            false
        }
    }
}

fun ChannelType.isScopeChannel(): Boolean {
    return when (this) {
        ChannelType.CH1,
        ChannelType.CH2,
        ChannelType.CH3,
        ChannelType.CH4 -> {
            true
        }

        else -> {
            false
        }
    }
}
