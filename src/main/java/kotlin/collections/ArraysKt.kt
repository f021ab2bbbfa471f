@file:JvmName("ArraysKt")
@file:JvmMultifileClass

package kotlin.collections

import java.util.HashSet
import kotlin.PublishedApi
import kotlin.SinceKotlin
import kotlin.jvm.JvmMultifileClass
import kotlin.jvm.JvmName
import kotlin.ranges.IntRange
import kotlin.sequences.Sequence

/**
 * Java callers see these as static methods of ArraysKt, with the receiver array passed as the
 * first argument.
 */
public fun <T> Array<T>.asList(): List<T> = ArraysKt___ArraysJvmKt.asList(this)

/**
 * Creates a [Sequence] that returns the elements of this array.
 */
public fun <T> Array<out T>.asSequence(): Sequence<T> = ArraysKt___ArraysKt.asSequence(this)

/**
 * Returns `true` if [element] is found in the array.
 */
public operator fun ByteArray.contains(element: Byte): Boolean {
    // Bytes compare by value, so a negative byte such as -1 matches only -1, never 255.
    return ArraysKt___ArraysKt.contains(this, element)
}

/**
 * Returns `true` if [element] is found in the array.
 */
public operator fun CharArray.contains(element: Char): Boolean {
    return ArraysKt___ArraysKt.contains(this, element)
}

/**
 * Returns `true` if [element] is found in the array.
 */
public operator fun IntArray.contains(element: Int): Boolean {
    return ArraysKt___ArraysKt.contains(this, element)
}

/**
 * Returns `true` if [element] is found in the array.
 */
public operator fun LongArray.contains(element: Long): Boolean {
    return ArraysKt___ArraysKt.contains(this, element)
}

/**
 * Returns `true` if [element] is found in the array.
 */
public operator fun ShortArray.contains(element: Short): Boolean {
    return ArraysKt___ArraysKt.contains(this, element)
}

@PublishedApi
@SinceKotlin("1.3")
@JvmName("copyOfRange")
internal fun ByteArray.copyOfRange(fromIndex: Int, toIndex: Int): ByteArray {
    // fromIndex is inclusive and toIndex exclusive, so copyOfRange(1, 3) on a 4-element array
    // returns 2 elements. A range outside the array, or fromIndex past toIndex, throws instead of
    // clipping.
    return ArraysKt___ArraysJvmKt.copyOfRange(this, fromIndex, toIndex)
}

@PublishedApi
@SinceKotlin("1.3")
@JvmName("copyOfRange")
internal fun IntArray.copyOfRange(fromIndex: Int, toIndex: Int): IntArray {
    return ArraysKt___ArraysJvmKt.copyOfRange(this, fromIndex, toIndex)
}

@PublishedApi
@SinceKotlin("1.3")
@JvmName("copyOfRange")
internal fun LongArray.copyOfRange(fromIndex: Int, toIndex: Int): LongArray {
    return ArraysKt___ArraysJvmKt.copyOfRange(this, fromIndex, toIndex)
}

@PublishedApi
@SinceKotlin("1.3")
@JvmName("copyOfRange")
internal fun ShortArray.copyOfRange(fromIndex: Int, toIndex: Int): ShortArray {
    return ArraysKt___ArraysJvmKt.copyOfRange(this, fromIndex, toIndex)
}

/**
 * Fills original array with the provided value.
 *
 * @param fromIndex the start of the range (inclusive) to be filled with the provided value.
 * @param toIndex the end of the range (exclusive) to be filled with provided values.
 */
public fun ByteArray.fill(element: Byte, fromIndex: Int, toIndex: Int): Unit = ArraysKt___ArraysJvmKt.fill(this, element, fromIndex, toIndex)

/**
 * Fills original array with the provided value.
 *
 * @param fromIndex the start of the range (inclusive) to be filled with the provided value.
 * @param toIndex the end of the range (exclusive) to be filled with provided values.
 */
public fun IntArray.fill(element: Int, fromIndex: Int, toIndex: Int): Unit = ArraysKt___ArraysJvmKt.fill(this, element, fromIndex, toIndex)

/**
 * Fills original array with the provided value.
 *
 * @param fromIndex the start of the range (inclusive) to be filled with the provided value.
 * @param toIndex the end of the range (exclusive) to be filled with provided values.
 */
public fun LongArray.fill(element: Long, fromIndex: Int, toIndex: Int): Unit = ArraysKt___ArraysJvmKt.fill(this, element, fromIndex, toIndex)

/**
 * Fills original array with the provided value.
 *
 * @param fromIndex the start of the range (inclusive) to be filled with the provided value.
 * @param toIndex the end of the range (exclusive) to be filled with provided values.
 */
public fun ShortArray.fill(element: Short, fromIndex: Int, toIndex: Int): Unit = ArraysKt___ArraysJvmKt.fill(this, element, fromIndex, toIndex)

/**
 * Returns the range of valid indices for the array.
 */
public val ByteArray.indices: IntRange
    get() = ArraysKt___ArraysKt.getIndices(this)

/**
 * Returns the range of valid indices for the array.
 */
public val IntArray.indices: IntRange
    get() = ArraysKt___ArraysKt.getIndices(this)

/**
 * Returns the range of valid indices for the array.
 */
public val LongArray.indices: IntRange
    get() = ArraysKt___ArraysKt.getIndices(this)

/**
 * Returns the range of valid indices for the array.
 */
public val ShortArray.indices: IntRange
    get() = ArraysKt___ArraysKt.getIndices(this)

/**
 * Returns the last valid index for the array.
 */
public val ByteArray.lastIndex: Int
    get() = ArraysKt___ArraysKt.getLastIndex(this)

/**
 * Returns the last valid index for the array.
 */
public val IntArray.lastIndex: Int
    get() = ArraysKt___ArraysKt.getLastIndex(this)

/**
 * Returns the last valid index for the array.
 */
public val LongArray.lastIndex: Int
    get() = ArraysKt___ArraysKt.getLastIndex(this)

/**
 * Returns the last valid index for the array.
 */
public val ShortArray.lastIndex: Int
    get() = ArraysKt___ArraysKt.getLastIndex(this)

/**
 * Returns first index of [element], or -1 if the array does not contain element.
 */
public fun ByteArray.indexOf(element: Byte): Int = ArraysKt___ArraysKt.indexOf(this, element)

/**
 * Returns first index of [element], or -1 if the array does not contain element.
 */
public fun IntArray.indexOf(element: Int): Int = ArraysKt___ArraysKt.indexOf(this, element)

/**
 * Returns first index of [element], or -1 if the array does not contain element.
 */
public fun LongArray.indexOf(element: Long): Int = ArraysKt___ArraysKt.indexOf(this, element)

/**
 * Returns first index of [element], or -1 if the array does not contain element.
 */
public fun ShortArray.indexOf(element: Short): Int = ArraysKt___ArraysKt.indexOf(this, element)

/**
 * Returns last index of [element], or -1 if the array does not contain element.
 */
public fun ByteArray.lastIndexOf(element: Byte): Int = ArraysKt___ArraysKt.lastIndexOf(this, element)

/**
 * Returns last index of [element], or -1 if the array does not contain element.
 */
public fun IntArray.lastIndexOf(element: Int): Int = ArraysKt___ArraysKt.lastIndexOf(this, element)

/**
 * Returns last index of [element], or -1 if the array does not contain element.
 */
public fun LongArray.lastIndexOf(element: Long): Int = ArraysKt___ArraysKt.lastIndexOf(this, element)

/**
 * Returns last index of [element], or -1 if the array does not contain element.
 */
public fun ShortArray.lastIndexOf(element: Short): Int = ArraysKt___ArraysKt.lastIndexOf(this, element)

/**
 * Reverses elements in the array in-place.
 */
public fun ByteArray.reverse(): Unit = ArraysKt___ArraysKt.reverse(this)

/**
 * Reverses elements in the array in-place.
 */
public fun IntArray.reverse(): Unit = ArraysKt___ArraysKt.reverse(this)

/**
 * Reverses elements in the array in-place.
 */
public fun LongArray.reverse(): Unit = ArraysKt___ArraysKt.reverse(this)

/**
 * Reverses elements in the array in-place.
 */
public fun <T> Array<T>.reverse(): Unit = ArraysKt___ArraysKt.reverse(this)

/**
 * Reverses elements in the array in-place.
 */
public fun ShortArray.reverse(): Unit = ArraysKt___ArraysKt.reverse(this)

/**
 * Returns the single character from this array.
 */
public fun CharArray.single(): Char = ArraysKt___ArraysKt.single(this)

/**
 * Returns single element, or `null` if the array is empty or has more than one element.
 */
public fun <T> Array<T>.singleOrNull(): T? = ArraysKt___ArraysKt.singleOrNull(this)

/**
 * Returns a new array which slices of the original array.
 */
public fun ByteArray.sliceArray(indices: Collection<Int>): ByteArray = ArraysKt___ArraysKt.sliceArray(this, indices)

/**
 * Returns a new array which slices of the original array.
 */
public fun ByteArray.sliceArray(indices: IntRange): ByteArray = ArraysKt___ArraysKt.sliceArray(this, indices)

/**
 * Returns a new array which slices of the original array.
 */
public fun IntArray.sliceArray(indices: Collection<Int>): IntArray = ArraysKt___ArraysKt.sliceArray(this, indices)

/**
 * Returns a new array which slices of the original array.
 */
public fun IntArray.sliceArray(indices: IntRange): IntArray = ArraysKt___ArraysKt.sliceArray(this, indices)

/**
 * Returns a new array which slices of the original array.
 */
public fun LongArray.sliceArray(indices: Collection<Int>): LongArray = ArraysKt___ArraysKt.sliceArray(this, indices)

/**
 * Returns a new array which slices of the original array.
 */
public fun LongArray.sliceArray(indices: IntRange): LongArray = ArraysKt___ArraysKt.sliceArray(this, indices)

/**
 * Returns a new array which slices of the original array.
 */
public fun ShortArray.sliceArray(indices: Collection<Int>): ShortArray = ArraysKt___ArraysKt.sliceArray(this, indices)

/**
 * Returns a new array which slices of the original array.
 */
public fun ShortArray.sliceArray(indices: IntRange): ShortArray = ArraysKt___ArraysKt.sliceArray(this, indices)

/**
 * Returns a [HashSet] of all elements.
 */
public fun <T> Array<out T>.toHashSet(): HashSet<T> {
    // Equal elements collapse into one entry, and the set does not keep array order. Three equal
    // strings give a set of size 1.
    return ArraysKt___ArraysKt.toHashSet(this)
}

/**
 * Returns a [List] containing all elements.
 */
public fun <T> Array<out T>.toList(): List<T> = ArraysKt___ArraysKt.toList(this)
