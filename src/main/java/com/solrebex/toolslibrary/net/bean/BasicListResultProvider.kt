/*
 * Common view of list-bearing responses; the item list may be null.
 */
package com.solrebex.toolslibrary.net.bean

/**
 * 分页列表数据的统一接口：data 中的一页条目
 */
interface BasicListResultProvider<T> : Keep {
    val list: List<T>?
}
