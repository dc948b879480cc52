package com.solrebex.toolslibrary.net

/**
 * 基础库的文件接口，由 Base_di 中名为 "basiclib" 的 Retrofit 创建
 * 目前没有调用方使用任何接口方法
 */
interface FileApi
