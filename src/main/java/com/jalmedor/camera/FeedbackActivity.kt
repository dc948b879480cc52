/*
 * Collects feedback text and sends it to the server. processLogic casts the base class's binding
 * and then wires the back and submit buttons. Submitting trims the input, rejects empty text with
 * a toast, and otherwise calls api.submitFeedback through the request block, closing the screen on
 * success and showing a toast on error.
 */
package com.jalmedor.camera

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.jalmedor.camera.base.BaseActivity
import com.jalmedor.camera.databinding.ActivityFeedbackBinding
import com.jalmedor.camera.net.ResultBean
import com.solrebex.toolslibrary.utils.showToast

class FeedbackActivity : BaseActivity() {
    
    private lateinit var binding: ActivityFeedbackBinding
    
    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun liveDataListener() {

    }

    override fun processLogic(savedInstanceState: Bundle?) {
        // This must run before initListener, because the listeners read the lateinit binding.
        binding = basicBinding as ActivityFeedbackBinding
        initListener()
    }
    
    private fun initListener() {
        binding.ivBack.setOnClickListener {
            finish()
        }
        
        binding.tvSubmit.setOnClickListener {
            submitFeedback()
        }
    }
    
    private fun submitFeedback() {
        // Trimming makes whitespace-only input count as empty.
        val content = binding.etFeedbackContent.text.toString().trim()
        
        if (TextUtils.isEmpty(content)) {
            showToast("请输入反馈内容")
            return
        }
        
        // 显示提交中提示
        showToast("正在提交反馈...")
        
        request<ResultBean<String>> {
            requestApi { api.submitFeedback(content) }
            onSuccess { onFeedbackSent() }
            // If errorMsg is null, the fixed failure text is shown instead.
            onError { _, msgBean -> showToast(msgBean.errorMsg ?: "提交反馈失败") }
        }
    }

    private fun onFeedbackSent() {
        // 提交成功后显示感谢信息
        showToast("感谢您的反馈，我们会尽快处理！")
        // The screen closes only on success, so after an error the typed text stays for another
        // try.
        finish()
    }
    
    companion object {
        fun show(context: Context) {
            val intent = Intent(context, FeedbackActivity::class.java)
            context.startActivity(intent)
        }
    }
}
