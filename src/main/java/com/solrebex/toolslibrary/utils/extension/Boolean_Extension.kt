package com.solrebex.toolslibrary.utils.extension

import android.text.TextUtils

// 扩展函数，接收两个函数，根据布尔值选择性执行
fun <T> Boolean.then(function: () -> T, default: () -> T): T = if (this) function() else default()

// 扩展函数，接收一个函数和单个值，根据布尔值选择性执行
fun <T> Boolean.then(function: () -> T, falseValue: T): T = if (this) function() else falseValue

// 扩展函数，接收一个函数，布尔值为 true 执行，false 返回 null
fun <T> Boolean.then(function: () -> T): T? = if (this) function() else null

/**
 * True for both null and "".
 */
fun String?.empty():Boolean = TextUtils.isEmpty(this)

// 扩展函数，根据布尔值返回不同的值
// 当布尔值为 true 时返回 value,否则返回 falseValue
fun <T> Boolean.then(value: T, falseValue: T): T = if (this) value else falseValue
/**
 * The value is evaluated before the call, unlike the lambda overloads, which run their block only
 * when the Boolean is true.
 */
fun <T> Boolean.then(value: T): T? = if (this) value else null
