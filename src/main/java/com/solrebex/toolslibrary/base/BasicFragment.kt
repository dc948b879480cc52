/*
 * Base Fragment that inflates getLayoutId() in onCreateView, through DataBindingUtil when
 * openDataBinding() is true. It then calls processLogic once the view exists, so subclasses place
 * their setup there rather than in onCreateView.
 */
package com.solrebex.toolslibrary.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

/**
 * Fragment 基类：创建 getLayoutId() 的布局（openDataBinding() 为 true 时用 DataBindingUtil 绑定到
 * basicBinding），视图创建后调用 processLogic()
 */
abstract class BasicFragment : Fragment() {

    /** 布局的数据绑定，openDataBinding() 为 true 时才有 */
    lateinit var basicBinding: ViewDataBinding
        private set

    /** 页面布局 */
    abstract fun getLayoutId(): Int

    /** 页面逻辑，视图创建后调用 */
    abstract fun processLogic(savedInstanceState: Bundle?)

    /** 是否用数据绑定创建布局 */
    open fun openDataBinding(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return if (openDataBinding()) {
            // attachToRoot is false because the FragmentManager adds the returned view itself;
            // basicBinding is assigned only on this path.
            basicBinding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
            basicBinding.root
        } else {
            inflater.inflate(getLayoutId(), container, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view and basicBinding exist at this point, so processLogic can use them.
        processLogic(savedInstanceState)
    }
}
