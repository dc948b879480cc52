/*
 * Base Activity whose onCreate runs a fixed sequence: it registers with ActivityManagerUtils, sets
 * the layout (optionally resolving a binding), then calls setStatusBar, processLogic and
 * liveDataListener. onDestroy closes the loading dialog and unregisters the activity. request()
 * pairs a fresh LiveData with observeRequest and hands both to requestCoroutine in lifecycleScope.
 * Overlapping requests share one ProgressDialog through a counter, so it stays up until the last
 * loading request ends. The title-bar helpers work on a top_view that the layout must include.
 */
package com.solrebex.toolslibrary.base

import android.app.ProgressDialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.githang.statusbar.StatusBarCompat
import com.jalmedor.basiclib.R
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.net.bean.BasicResultProvider
import com.solrebex.toolslibrary.net.requestCoroutine
import com.solrebex.toolslibrary.utils.ActivityManagerUtils
import com.solrebex.toolslibrary.utils.extension.hide
import com.solrebex.toolslibrary.utils.extension.show
import com.solrebex.toolslibrary.utils.showToast

/**
 * Activity 基类
 *
 * onCreate 中依次：加入 ActivityManagerUtils 的栈、设置 getLayoutId() 的布局
 * （openDataBinding() 为 true 时绑定到 basicBinding）、setStatusBar()、processLogic()、liveDataListener()
 */
abstract class BasicActivity : AppCompatActivity() {

    /**
     * getLayoutId() 布局的 binding（数据绑定或视图绑定），openDataBinding() 为 true 时才有
     */
    lateinit var basicBinding: ViewBinding
        private set

    /** 图片选择，结果交给 picturePickComplete */
    val pictureHelper: PictureHelper = PictureHelper(this)

    /** 请求中显示的加载框与正在显示它的请求数 */
    @Suppress("DEPRECATION")
    private var loadingDialog: ProgressDialog? = null
    /**
     * Counts showLoading calls not yet matched by dismissLoading; each request's observer adds at
     * most one, because of its own loading flag.
     */
    private var loadingCount = 0

    /** 页面布局 */
    abstract fun getLayoutId(): Int

    /** 页面逻辑，布局设置之后调用 */
    abstract fun processLogic(savedInstanceState: Bundle?)

    /** 打开 liveData 监听，processLogic 之后调用 */
    abstract fun liveDataListener()

    /** 是否把布局绑定到 basicBinding */
    open fun openDataBinding(): Boolean = false

    /** 状态栏：默认白色（图标随之变深） */
    open fun setStatusBar() {
        StatusBarCompat.setStatusBarColor(this, Color.WHITE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The same manager entry is removed again in onDestroy.
        ActivityManagerUtils.getActivityManager().addActivity(this)
        if (openDataBinding()) {
            // basicBinding is only assigned here; when openDataBinding() is false, reading it
            // throws because it is lateinit.
            basicBinding = bindContentView(getLayoutId())
        } else {
            setContentView(getLayoutId())
        }
        setStatusBar()
        // processLogic runs before liveDataListener, so observers are attached only after the page
        // logic has set up its views.
        processLogic(savedInstanceState)
        liveDataListener()
    }

    override fun onDestroy() {
        // Dismissing before the activity is destroyed avoids leaking the dialog's window.
        loadingDialog?.dismiss()
        loadingDialog = null
        ActivityManagerUtils.getActivityManager().finishActivity(this)
        super.onDestroy()
    }

    /**
     * 设置布局并取得它的 binding：布局生成的是数据绑定类（或找不到生成类）时用 DataBindingUtil，
     * 生成的是视图绑定类时调用它的静态 bind(View)
     */
    private fun bindContentView(layoutId: Int): ViewBinding {
        val bindingClass = findBindingClass(layoutId)
        if (bindingClass == null || ViewDataBinding::class.java.isAssignableFrom(bindingClass)) {
            return DataBindingUtil.setContentView<ViewDataBinding>(this, layoutId)
        }
        setContentView(layoutId)
        // After setContentView, the inflated layout root is the first child of
        // android.R.id.content.
        val root = requireViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        // bind is static on the generated class, so it is invoked with a null receiver on that
        // root view.
        return bindingClass.getMethod("bind", View::class.java).invoke(null, root) as ViewBinding
    }

    /**
     * 布局 activity_xxx_yyy 生成的类名为 <包名>.databinding.ActivityXxxYyyBinding；
     * 包名依次尝试应用包名、本 Activity 所在包
     */
    private fun findBindingClass(layoutId: Int): Class<*>? {
        // For example, entry name activity_wifi_list splits into activity, wifi and list, giving
        // ActivityWifiListBinding.
        val className = resources.getResourceEntryName(layoutId).split('_')
            .joinToString("") { part -> part.replaceFirstChar { it.uppercaseChar() } } + "Binding"
        // distinct keeps the lookup from trying the same package twice when the activity lives in
        // the application package.
        for (candidate in listOf(packageName, javaClass.`package`?.name).distinct()) {
            try {
                return Class.forName("$candidate.databinding.$className")
            } catch (e: ClassNotFoundException) {
                // 换下一个包名
            }
        }
        return null
    }

    /** 标题栏 top_view：由布局 include */
    private fun topView(): View = requireViewById(R.id.top_view)

    /** 标题栏右侧文字 */
    val top_right: TextView
        get() = topView().requireViewById(R.id.top_right)

    /**
     * 设置标题栏：标题、右侧文字（为空时隐藏）与右侧点击；左侧返回键返回上一页
     */
    fun setTopTitle(title: String, rightText: String? = null, editClickListener: (() -> Unit)? = null) {
        val bar = topView()
        // Going through the dispatcher lets any registered back callbacks handle the press first.
        bar.requireViewById<View>(R.id.top_left).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        bar.requireViewById<TextView>(R.id.top_title).text = title
        val right = bar.requireViewById<TextView>(R.id.top_right)
        if (rightText.isNullOrEmpty()) {
            right.hide()
        } else {
            right.text = rightText
            right.show()
        }
        // A null editClickListener sets a null listener, which clears any click handler left by an
        // earlier call.
        right.setOnClickListener(editClickListener?.let { listener -> View.OnClickListener { listener() } })
    }

    /**
     * pictureHelper 选图完成：list 为图片文件路径，idtag 为发起选择时的标记（未设置为 null）
     */
    open fun picturePickComplete(list: MutableList<String>, idtag: String?) {
    }

    /**
     * 在本页面的生命周期内发起请求（见 requestCoroutine）：
     * request<ResultBean<X>> { requestApi { api.xxx() }; onSuccess { data }; onError { e, msgBean -> } }
     * 加载中显示加载框，失败时 toast 错误信息
     */
    inline fun <reified T : BasicResultProvider<*>> request(block: RequestLaunch<T>.() -> Unit) {
        // Each request gets its own LiveData, observed with this activity as owner, so the
        // observer ends with the page.
        val liveData = MutableLiveData<T>()
        observeRequest(liveData)
        requestCoroutine(liveData, lifecycleScope, null, block)
    }

    /**
     * 按请求结果的 msgBean.status 显示或关闭加载框，ERROR_TOAST 时 toast 错误信息
     */
    @PublishedApi
    internal fun <T : BasicResultProvider<*>> observeRequest(liveData: LiveData<T>) {
        // This flag is per request, so repeated LOADING_DIALOG values count once, and a later
        // state dismisses only if this request showed the dialog.
        var loading = false
        liveData.observe(this) { result ->
            val msgBean = result.msgBean
            if (msgBean.status == ViewStatus.LOADING_DIALOG) {
                if (!loading) {
                    loading = true
                    showLoading(msgBean.loadingMsg)
                }
            } else {
                if (loading) {
                    loading = false
                    dismissLoading()
                }
                if (msgBean.status == ViewStatus.ERROR_TOAST) {
                    // A null errorMsg produces no toast.
                    msgBean.errorMsg?.let { showToast(it) }
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun showLoading(msg: String?) {
        // The dialog is created once and reused; each new loading request replaces its message
        // with its own.
        loadingCount++
        val dialog = loadingDialog ?: ProgressDialog(this).apply {
            setCancelable(false)
            loadingDialog = this
        }
        dialog.setMessage(msg)
        // When the activity is finishing, the count still rises without showing the dialog, and
        // the later dismiss balances it.
        if (!dialog.isShowing && !isFinishing) {
            dialog.show()
        }
    }

    private fun dismissLoading() {
        // For example, two requests loading give a count of 2; the first ending leaves 1 and the
        // dialog stays; the second brings it to 0 and closes it.
        loadingCount = (loadingCount - 1).coerceAtLeast(0)
        if (loadingCount == 0) {
            loadingDialog?.dismiss()
        }
    }
}
