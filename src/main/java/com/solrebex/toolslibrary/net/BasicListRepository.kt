/*
 * Loads a paged list whose response data is itself the item list and reports each result as a
 * NetListManager emitted by this SingleLiveEvent. Each request call rewrites the shared params map
 * with page and page-size entries, adds the caller's parameters, and runs the caller's suspend
 * callback in the supplied coroutine scope. A response whose code is in the configured success
 * codes is forwarded to resultLiveDataBase and merged into list. Any exception, including the one
 * thrown for a non-success code, reaches a CoroutineExceptionHandler that restores page and emits
 * a failed manager. page stays private here, so callers steer paging only through the isRefresh
 * flag.
 */
package com.solrebex.toolslibrary.net

import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.net.bean.BasicResultProvider
import com.solrebex.toolslibrary.net.bean.NetMsgBean
import com.solrebex.toolslibrary.utils.extension.converterError
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * 只依赖livedata，提供一个列表的基础请求 不依赖UI 基于返回的List 为列表数据
 * coroutineScope 为协程作用域，请求在其中启动
 *
 * 在application中设置网络请求数据用到的翻页key与初始值，可进行设置
 * 在application中设置请求成功标示，可进行配置
 * 提供UI层的基础请求，通过request函数发起请求，结果以NetListManager的形式发送给监听者
 * 本类提供mvvm模式中model to viewModel 层：使用给定类型retrofit返回参数方式进行请求（一般返回code msg data)。
 * viewModel to view，提供给ui层监听数据变化（定义在ViewStatus中）、分页加载逻辑。
 */
open class BasicListRepository<T, R : BasicResultProvider<List<T>>>(private val coroutineScope: CoroutineScope) : SingleLiveEvent<NetListManager>() {


    /**
     * 默认配置属性
     */
    private var netRequestConfig = BaseApplication.application.requestConfig


    /**
     * 默认pageinit
     */
    private var pageInitial = netRequestConfig.pageInitial

    /**
     * 当前页码
     */
     private var page = pageInitial
    /**
     * pagesize
     */
    var pageSize = netRequestConfig.pageSizeInitial

    /**
     * Parameter names for page number and page size, taken from the request config when the
     * repository is created.
     */
    private var pageKey = netRequestConfig.pageKey
    private var pageSizeKey = netRequestConfig.pageSizeKey

    /**
     * 外部监听的请求结果*/

    var  resultLiveDataBase=SingleLiveEvent<R>()
    /**
     * Running collection of loaded items; a refresh clears it only after a successful response
     * carrying non-null data.
     */
    var list: MutableList<T> = arrayListOf()
    var params = mutableMapOf<String, String>()
    /**
     * 请求方法，每次请求会清空params并加入页码与每页数量参数，请求成功后数据会自动加入list
     * 请求成功或失败都会通过setValue发送NetListManager
     * @param
     * isRefresh 是否为刷新，刷新时页码重置为pageInitial
     * requestParams 请求参数
     * requestCallBack 实际请求的协程回调 需要返回 data 为列表的 BasicResultProvider
     * */

    fun request(
        isRefresh: Boolean = true,
        requestParams: Map<String, String>? = null,
        requestCallBack: (suspend CoroutineScope.(isRefresh: Boolean, map: MutableMap<String, String>) -> R)? = null

    ) {
        params.clear()
        // Kept so that a failed refresh can return page to where it was before the reset to
        // pageInitial.
        val lastPage = page
        if (isRefresh) {
            page =pageInitial
        } else {
            ++page
        }
        params[pageKey] = page.toString()
        params[pageSizeKey] = pageSize.toString()

        // Applied after the paging entries, so a matching caller key overwrites them.
        requestParams?.let {
            it.forEach { entry ->
                params[entry.key] = entry.value
            }
        }
        val exceptionHandler = CoroutineExceptionHandler { context: CoroutineContext,
                                                           err: Throwable ->
            val errorBean = err.converterError()
            // Reflects the items already held, not the failed response. The manager below always
            // passes true for hasMore.
            val isEmpty = list.isEmpty()
            if (!isRefresh) {
                page--

            } else {
                // A failed refresh keeps the old items, so page stays on the last loaded page.
                page = lastPage
            }
            val manager: NetListManager = NetListManager(
                NetListListenerStatus.REQUEST_FAILED,
                errorBean,
                isRefresh,
                true,
                isEmpty
            )
            this@BasicListRepository.setValue(manager)
        }
        coroutineScope.launch(exceptionHandler) {

            // A null callback becomes ServerException 100800 and is handled as a failed request.
            val resultProvider: R =
                requestCallBack?.invoke(this, isRefresh, params)
                    ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
            if (BaseApplication.application.requestConfig().successCode.contains(resultProvider.code)) {
                resultLiveDataBase.value = resultProvider
                // A null data skips the merge entirely: nothing is cleared or added, hasMore stays
                // false and isEmpty stays true.
                val itemList = resultProvider.data
                var hasMore = false
                var isEmpty=true
                itemList?.let {
                    // hasMore is true only for a full page; with pageSize 10, 10 items give true
                    // and 4 give false.
                    hasMore = it.size >= pageSize
                    isEmpty=it.isEmpty()
                    if (isRefresh) {
                        list.clear()
                    } else if (isEmpty) {
                        // An empty next page moves page back by one, from 6 to 5 for example, so a
                        // later load-more requests page 6 again.
                        page--
                    }
                    list.addAll(itemList)
                }
                val netMsgBean = NetMsgBean().apply {
                    this.status=ViewStatus.SUCCESS
                }
                val manager: NetListManager = NetListManager(
                    NetListListenerStatus.REQUEST_SUCCESS,
                    netMsgBean,
                    isRefresh = isRefresh,
                    hasMore = hasMore,
                    isEmpty = isEmpty
                )
                setValue(manager)
            } else {
                //返回码不在成功码中，抛出错误交给exceptionHandler处理
                throw NetExceptionHandle.ServerException(resultProvider.code, resultProvider.msg)
            }
        }
    }


}
