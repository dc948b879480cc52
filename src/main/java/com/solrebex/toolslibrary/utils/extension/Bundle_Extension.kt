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
        val value = pair.second

        when {
            value is Int -> putInt(key, value)
            value is IntArray -> putIntArray(key, value)
            value is Long -> putLong(key, value)
            value is LongArray -> putLongArray(key, value)
            value is CharSequence -> putCharSequence(key, value)
            value is String -> putString(key, value)
            value is Float -> putFloat(key, value)
            value is FloatArray -> putFloatArray(key, value)
            value is Double -> putDouble(key, value)
            value is DoubleArray -> putDoubleArray(key, value)
            value is Char -> putChar(key, value)
            value is CharArray -> putCharArray(key, value)
            value is Short -> putShort(key, value)
            value is ShortArray -> putShortArray(key, value)
            value is Boolean -> putBoolean(key, value)
            value is BooleanArray -> putBooleanArray(key, value)
            // --- Complex Types ---
            value is Serializable -> putSerializable(key, value)
            // A Bundle value is merged into this one under its own keys, and the pair's key is not
            // used. It comes before Parcelable, which a Bundle also is.
            value is Bundle -> putAll(value)
            value is Parcelable -> putParcelable(key, value)

            // --- Array Types ---
            value is Array<*> -> {
                when {
                    // Handles Array<String>, Array<Parcelable>, etc.
                    value.isArrayOf<CharSequence>() -> putCharSequenceArray(key, value as Array<CharSequence>)
                    value.isArrayOf<String>() -> putStringArray(key, value as Array<String>)
                    value.isArrayOf<Parcelable>() -> putParcelableArray(key, value as Array<Parcelable>)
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
