package com.solrebex.toolslibrary.utils.extension

import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/**
 * 可变参数，将 Pair 列表添加到 Bundle 中
 * bundle.put(
 * "myCharSequence" to "Hello".toString(), // CharSequence is a supertype of String
 * "myFloat" to 3.14f,
 * "myBollean" to true,
 * "myParcelable" to MyParcelable(),
 * "myNested" to Bundle().apply { putString("nestedKey", "nestedValue") }
 * )
 */
fun Bundle.put(vararg params: Pair<String, Any?>): Bundle {
    // Pairs are written in order, so a repeated key keeps the last value. Null values and types
    // matching no branch are skipped without error.
    for (pair in params) {
        val key = pair.first
        val it = pair.second

        when {
            it is Int -> putInt(key, it)
            it is IntArray -> putIntArray(key, it)
            it is Long -> putLong(key, it)
            it is LongArray -> putLongArray(key, it)
            it is CharSequence -> putCharSequence(key, it)
            it is String -> putString(key, it)
            it is Float -> putFloat(key, it)
            it is FloatArray -> putFloatArray(key, it)
            it is Double -> putDouble(key, it)
            it is DoubleArray -> putDoubleArray(key, it)
            it is Char -> putChar(key, it)
            it is CharArray -> putCharArray(key, it)
            it is Short -> putShort(key, it)
            it is ShortArray -> putShortArray(key, it)
            it is Boolean -> putBoolean(key, it)
            it is BooleanArray -> putBooleanArray(key, it)
            // --- Complex Types ---
            it is Serializable -> putSerializable(key, it)
            // A Bundle value is merged into this one under its own keys, and the pair's key is not
            // used. It comes before Parcelable, which a Bundle also is.
            it is Bundle -> putAll(it)
            it is Parcelable -> putParcelable(key, it)

            // --- Array Types ---
            it is Array<*> -> {
                when {
                    // Handles Array<String>, Array<Parcelable>, etc.
                    it.isArrayOf<CharSequence>() -> putCharSequenceArray(key, it as Array<CharSequence>)
                    it.isArrayOf<String>() -> putStringArray(key, it as Array<String>)
                    it.isArrayOf<Parcelable>() -> putParcelableArray(key, it as Array<Parcelable>)
                }
            }

            else -> {
            }
        }

    }
    return this
}

//---------扩展函数

fun <T> List<T>.toArrayList(): kotlin.collections.ArrayList<T> {
    // ArrayList(this) copies the elements, so later changes to either list leave the other
    // unchanged.
    return kotlin.collections.ArrayList(this)
}

/**
 * Converts a Map to an Array of Pairs.
 *
 * This extension function iterates through the entries of the Map and converts each
 * key-value entry into a [Pair] where the key is the `first` element and the value is the `second` element.
 * The resulting list of Pairs is then converted to an array.
 * A null value is not allowed and throws.
 *
 * @return An array of Pair<K, V> where each pair represents a key-value entry from the Map.
 * The Pair's first element is the Map's key, and the second element is the Map's value.
 */
fun <K, V> Map<K, V?>.toVarargArray(): Array<Pair<K, V>> {
    // Example: mapOf("a" to 1) gives arrayOf("a" to 1), ready for
    // bundle.put(*map.toVarargArray()).
    return map { Pair(it.key, it.value!!) }.toTypedArray()
}
