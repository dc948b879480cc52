package com.solrebex.toolslibrary.net.bean

/**
 * 标记接口：实现它的类（请求回调、网络数据 bean）在混淆时保留类名与成员，
 * 反射（Gson、无参构造的 newInstance）才能找到它们。
 */
interface Keep
