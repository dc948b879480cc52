/*
 * Exercises the paged list repositories with stubbed request lambdas, recording each page
 * request's parameters and each NetListManager state the repository publishes. The scope runs on
 * Dispatchers.Unconfined, so every request has finished and published before request() returns,
 * which keeps the assertions in order. The tests check when the page number advances, when the
 * list grows or is replaced, and what a failed load or refresh leaves behind.
 */
package com.solrebex.toolslibrary.net

import com.solrebex.toolslibrary.net.bean.*
import kotlinx.coroutines.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class ListRepositoriesTest {
    // SupervisorJob stops one failing request from cancelling the scope for the requests after it.
    private val scope = CoroutineScope(Dispatchers.Unconfined + SupervisorJob())

    private fun page(n: Int, code: Int = 200) = BasicResult<List<String>>().apply {
        this.code = code
        msg = if (code == 200) "ok" else "服务器错误"
        data = List(n) { "item$it" }
    }

    private fun NetListManager.describe() = "$status $isRefresh $hasMore $isEmpty"

    @Test fun listRepositoryPagesAndStepsBackOnEmptyOrFailedPage() {
        val repo = BasicListRepository<String, BasicResult<List<String>>>(scope)
        val results = mutableListOf<String>()
        repo.observeForever { results += it.describe() + " ${it.netMsgBean.errorCode}" }
        val asked = mutableListOf<Map<String, String>>()
        fun load(refresh: Boolean, answer: BasicResult<List<String>>) =
            repo.request(refresh, mapOf("deviceId" to "d1")) { _, params -> asked += params.toMap(); answer }
        load(true, page(10))
        load(false, page(4))
        load(false, page(0))
        load(false, page(0, code = 500))
        load(false, page(2))
        // Pages 1 and 2 load 10 and 4 items; the empty page and the failed one both leave the page
        // at 3, so the next load-more asks for page 3 again and its 2 items bring the list to 16.
        assertEquals(listOf("1", "2", "3", "3", "3"), asked.map { it["pageNum"] })
        // The repository adds pageNum and pageSize 10 to the caller's params.
        assertEquals(mapOf("pageNum" to "1", "pageSize" to "10", "deviceId" to "d1"), asked[0])
        assertEquals(
            listOf(
                "REQUEST_SUCCESS true true false 0",
                "REQUEST_SUCCESS false false false 0",
                "REQUEST_SUCCESS false false true 0",
                "REQUEST_FAILED false true false 500",
                "REQUEST_SUCCESS false false false 0"
            ), results
        )
        assertEquals(16, repo.list.size)
        // A refresh goes back to page 1 and replaces the 16 items with its 3.
        load(true, page(3))
        assertEquals("1", asked.last()["pageNum"])
        assertEquals(3, repo.list.size)
        // a failed refresh keeps the loaded items and their page, so load-more asks for the next one
        load(false, page(10))
        load(true, page(0, code = 500))
        load(false, page(1))
        assertEquals("3", asked.last()["pageNum"])
        assertEquals(14, repo.list.size)
    }

    class Page(override val list: List<String>?) : BasicListResultProvider<String>

    @Test fun beanRepositoryReadsTheListInsideData() {
        val repo = BasicListBeanRepository<String, Page, BasicResult<Page>>(scope)
        val results = mutableListOf<String>()
        repo.observeForever { results += it.describe() }
        repo.request(true) { _, _ -> BasicResult<Page>().apply { code = 200; data = Page(List(10) { "p$it" }) } }
        repo.request(false) { _, _ -> throw IllegalStateException("断网") }
        assertEquals(1, repo.page)
        assertEquals(listOf("REQUEST_SUCCESS true true false", "REQUEST_FAILED false true false"), results)
        /**
         * After the thrown load-more, the page stays 1, the list keeps its 10 items and the live
         * data still holds the last successful result.
         */
        assertEquals(10, repo.list.size)
        assertEquals(10, repo.resultLiveDataBase.value!!.data!!.list!!.size)
        repo.request(false) { _, _ -> BasicResult<Page>().apply { code = 200; data = Page(List(10) { "q$it" }) } }
        repo.request(true) { _, _ -> throw IllegalStateException("断网") }
        assertEquals(2, repo.page)
        /**
         * A failed refresh after page 2 leaves both the page and the 20 items untouched.
         */
        assertEquals(20, repo.list.size)
    }
}
