package com.solrebex.toolslibrary.net

import com.solrebex.toolslibrary.net.bean.NetMsgBean

/**
 * 网络请求列表返回的数据
 */
data class NetListManager(
    var status: NetListListenerStatus = NetListListenerStatus.NORMAL,
    var netMsgBean: NetMsgBean,
    var isRefresh: Boolean,
    var hasMore: Boolean,
    var isEmpty: Boolean
)
