/*
 * Shows one device's album as a three-column grid and lets the user refresh, upload, delete, sync
 * and set a background image through server requests. Every request that changes the album is
 * followed by loadAlbumList, which refills the shared list that the adapter renders. Upload and
 * delete requests are also followed by checkQuota. Quota values fetched by checkQuota bound how
 * many pictures uploadPhotos lets the picker return. Edit mode is a local flag that switches the
 * floating buttons and the adapter's selection mode together.
 */
package com.jalmedor.camera

import android.Manifest
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.hjq.permissions.XXPermissions
import com.jalmedor.camera.adapter.AlbumImageAdapter
import com.jalmedor.camera.base.BaseActivity
import com.jalmedor.camera.bean.AlbumImageBean
import com.jalmedor.camera.databinding.ActivityDeviceAlbumBinding
import com.jalmedor.camera.net.ResultBean
import com.solrebex.toolslibrary.library.picture.ImageBrowserActivity
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.showToast
import com.solrebex.toolslibrary.utils.extension.hide
import com.solrebex.toolslibrary.utils.extension.show
import com.solrebex.toolslibrary.widget.dialog.TipDialog
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class DeviceAlbumActivity : BaseActivity() {
    
    /**
     * The cast only succeeds if the binding the base class creates for getLayoutId's layout is
     * ActivityDeviceAlbumBinding.
     */
    private val binding: ActivityDeviceAlbumBinding by lazy { 
        basicBinding as ActivityDeviceAlbumBinding 
    }
    
    var list = mutableListOf<AlbumImageBean>()
    /**
     * The adapter keeps this same list instance, so loadAlbumList clears and refills it in place
     * rather than reassigning it; a new list object would no longer reach the adapter.
     */
    private val albumAdapter: AlbumImageAdapter by lazy { AlbumImageAdapter(list) }

    private var deviceId = ""
    private var deviceName = ""
    
    private var isEditMode = false
    /**
     * Both quota fields keep these defaults until checkQuota answers, so an upload tapped before
     * then is checked against 100 and 0.
     */
    private var maxLimit = 100 // 最大限制数量
    private var currentCount = 0 // 当前数量

    override fun getLayoutId(): Int {
        return R.layout.activity_device_album
    }


    override fun liveDataListener() {
        
    }

    override fun processLogic(savedInstanceState: Bundle?) {
        // Missing extras become empty strings, which are then passed unchanged to every request
        // below.
        deviceId = intent.getStringExtra("deviceId") ?: ""
        deviceName = intent.getStringExtra("deviceName") ?: ""
        
        initView()
        initListener()
        loadAlbumList()
        // The album and quota requests are started one after the other without waiting, so their
        // responses can arrive in either order.
        checkQuota() // 检查相册配额
    }

    private fun initView() {

        setTopTitle(
           "$deviceName 的相册",
            editClickListener = {
                toggleEditMode()
            }, rightText = "编辑"
        )
        binding.swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent)

        binding.rvAlbum.layoutManager = GridLayoutManager(this, 3)
        binding.rvAlbum.adapter = albumAdapter
    }

    private fun initListener() {
        // 下拉刷新
        binding.swipeRefresh.setOnRefreshListener {
            loadAlbumList()
        }

        // 上传图片
        binding.fabUpload.setOnClickListener {
            uploadPhotos()
        }

        // 同步到设备
        binding.fabSync.setOnClickListener {
            syncToDevice()
        }
        
        // 删除选中图片
        binding.fabDelete.setOnClickListener {
            deleteSelectedImages()
        }

        // 相册点击事件
        albumAdapter.setOnImageActionListener(object : AlbumImageAdapter.OnImageActionListener {
            override fun onImageClick(image: AlbumImageBean, position: Int) {
                // 点击查看大图
                ImageBrowserActivity.showActivity(this@DeviceAlbumActivity, list.map { it.fileUrl },"",position)
            }

            override fun onImageSelected(image: AlbumImageBean, position: Int, isSelected: Boolean) {
                // 选中状态改变，更新删除按钮状态
                updateDeleteButtonState()
            }

            override fun onImageLongClick(image: AlbumImageBean, position: Int) {
                // 长按显示背景菜单
                showBackgroundMenu(image, position)
            }
        })
    }

    private fun loadAlbumList() {
        // Both the success and error handlers turn the spinner off again, including a success
        // whose data is null.
        binding.swipeRefresh.isRefreshing = true

        request<ResultBean<List<AlbumImageBean>>> {
            requestApi {
                // Only page 1 with 100 items is requested, so the grid holds at most the first 100
                // files the server returns.
                api.getDeviceAlbumFiles(deviceId, 1, 100)
            }
            onSuccess {
                binding.swipeRefresh.isRefreshing = false
                // A null payload leaves the previous list and grid untouched.
                data?.let { albums ->
                    list.clear()
                    list.addAll(albums)
                    albumAdapter.setInitEmpty(false)
                    albumAdapter.notifyDataSetChanged()
                }
            }
            onError { _, msgBean ->
                binding.swipeRefresh.isRefreshing = false
                showToast(msgBean.errorMsg ?: "加载相册失败")
            }
        }
    }

    // 检查相册配额
    private fun checkQuota() {
        request<ResultBean<Map<String, Int>>> {
            requestApi {
                api.getAlbumQuota(deviceId)
            }

            onSuccess {
                data?.let { quota ->
                    maxLimit = quota["maxLimit"] ?: 100
                    currentCount = quota["currentCount"] ?: 0
                }
            }
        }
    }

    private fun uploadPhotos() {
        // 检查配额   
        val remainingCount = maxLimit - currentCount
        // Example: maxLimit 100 and currentCount 100 give 0 remaining, so a toast is shown and the
        // permission request never starts.
        if (remainingCount <= 0) {
            showToast("相册已达上限${maxLimit}张，无法继续上传")
            return
        }
        
        // 上传图片
        XXPermissions.with(this)
            .permission(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
            .request { _, _ ->
                // 限制选择的图片数量
                val maxSelectCount = minOf(remainingCount, 9)
                // takePhoto is called without checking either permission callback argument.
                pictureHelper.setMaxSize(maxSelectCount).takePhoto()
            }
    }

    override fun picturePickComplete(list: MutableList<String>, idtag: String?) {
        super.picturePickComplete(list, idtag)
        // The list parameter shadows the activity's list property inside this method.
        LogUtils.e("选择的图片", list.toString())

        if (list.isEmpty()) {
            return
        }

        // 上传图片到服务器
        uploadImagesToServer(list)
    }
    
    /**
     * 上传图片到服务器
     */
    private fun uploadImagesToServer(imagePaths: List<String>) {
        // These counters are captured by every request's callbacks, and each finished request
        // bumps exactly one of them. The refresh runs once, after the last response: with 3 paths
        // it happens when the counts sum to 3.
        var successCount = 0
        var failCount = 0
        
        for (imagePath in imagePaths) {
            // 创建文件请求体
            val file = File(imagePath)
            // The whole file is streamed as the body with the wildcard image media type, and the
            // server sees it under the form field "file" with its local file name.
            val requestFile = file.asRequestBody("image/*".toMediaTypeOrNull())
            val filePart = MultipartBody.Part.createFormData("file", file.name, requestFile)
            
            request<ResultBean<Any>> {
                requestApi {
                    // Each path becomes its own request, so the uploads are issued in a loop
                    // without waiting for each other.
                    api.uploadAlbumFile(filePart, deviceId, "1")
                }
                
                onSuccess {
                    successCount++
                    if (successCount + failCount == imagePaths.size) {
                        showToast("上传成功 $successCount 张")
                        loadAlbumList() // 刷新列表
                        checkQuota() // 刷新配额
                    }
                }
                
                onError { _, _ ->
                    failCount++
                    if (successCount + failCount == imagePaths.size) {
                        showToast("部分图片上传失败")
                        loadAlbumList() // 刷新列表
                        checkQuota() // 刷新配额
                    }
                }
            }
        }
    }

    private fun syncToDevice() {
        // Syncing happens only after the user confirms in the dialog, and a success does not
        // reload the list.
        val tipDialog = TipDialog
            .newInstance("是否同步到设备?", "同步")
            .setListener {
                onSureClick {
                    // 调用接口同步到设备
                    request<ResultBean<String>> {
                        requestApi { 
                            api.syncAlbumToDevice(deviceId)
                        }
                        onSuccess { 
                            showToast("同步成功")
                        }
                        onError { _, msgBean -> 
                            showToast(msgBean.errorMsg ?: "同步失败")
                        }
                    }
                }
            }
        tipDialog.show(supportFragmentManager)
    }

    private fun toggleEditMode() {
        isEditMode = !isEditMode
        // The adapter is told first so the grid's selection UI matches the flag before the buttons
        // change.
        albumAdapter.setEditMode(isEditMode)
        
        if (isEditMode) {
            // 进入编辑模式
            top_right.text = "取消"
            binding.layoutFabGroup.hide()
            binding.fabDelete.show()
            // Selection is cleared on entering and on leaving, so a new edit session never starts
            // with stale picks.
            albumAdapter.clearSelection()
        } else {
            // 退出编辑模式
            top_right.text = "编辑"
            binding.layoutFabGroup.show()
            binding.fabDelete.hide()
            albumAdapter.clearSelection()
        }
        // Runs after clearSelection, so the label always falls back to the plain text with no
        // count.
        updateDeleteButtonState()
    }
    
    /**
     * 删除选中的图片
     */
    private fun deleteSelectedImages() {
        val selectedImages = albumAdapter.getSelectedImages()
        // An empty selection stops here, so no dialog and no request is shown for zero images.
        if (selectedImages.isEmpty()) {
            showToast("请先选择要删除的图片")
            return
        }
        
        val tipDialog = TipDialog
            .newInstance("确定要删除选中的 ${selectedImages.size} 张图片吗？", "删除确认")
            .setListener {
                onSureClick {
                    // 调用接口批量删除
                    batchDeleteImages(selectedImages)
                }
            }
        tipDialog.show(supportFragmentManager)
    }
    
    /**
     * 批量删除图片
     */
    private fun batchDeleteImages(images: List<AlbumImageBean>) {
        // Only the ids are sent; the selection is captured when the dialog opens, not when it is
        // confirmed.
        val fileIds = images.map { it.fileId }
        
        request<ResultBean<String>> {
            requestApi {
                api.batchDeleteAlbumFiles(deviceId, fileIds)
            }
            
            onSuccess {
                showToast("删除成功")
                // toggleEditMode flips the flag, so this relies on edit mode being on, the mode in
                // which toggleEditMode shows the delete button; the call turns it off and clears
                // the selection.
                toggleEditMode() // 退出编辑模式
                loadAlbumList() // 刷新列表
                checkQuota() // 刷新配额
            }
            
            onError { _, msgBean ->
                showToast(msgBean.errorMsg ?: "删除失败")
            }
        }
    }
    
    /**
     * 更新删除按钮状态
     */
    private fun updateDeleteButtonState() {
        val selectedCount = albumAdapter.getSelectedImages().size
        if (selectedCount > 0) {
            // Example: 3 selected images give the label "删除选中 (3)".
            binding.fabDelete.text = "删除选中 ($selectedCount)"
        } else {
            binding.fabDelete.text = "删除选中"
        }
    }
    
    /**
     * 显示背景设置菜单
     */
    private fun showBackgroundMenu(image: AlbumImageBean, position: Int) {
        // Only the value 1 counts as the current background; any other value offers the set action
        // instead.
        val isBackground = image.isBackground == 1
        val action = if (isBackground) "取消背景" else "设为背景"

        val tipDialog = TipDialog
            .newInstance(if (isBackground) "是否取消该图片的背景设置?" else "是否将该图片设为背景?", action)
            .setListener {
                onSureClick {
                    // The branch uses the flag read when the menu opened, not a value re-read at
                    // confirmation time.
                    if (isBackground) {
                        cancelBackground(image, position)
                    } else {
                        setBackground(image, position)
                    }
                }
            }
        tipDialog.show(supportFragmentManager)
    }

    /**
     * 设置设备背景
     */
    private fun setBackground(image: AlbumImageBean, position: Int) {
        request<ResultBean<String>> {
            requestApi {
                // On success the list is reloaded so each item's background flag comes from the
                // server rather than being changed locally.
                api.setDeviceBackground(deviceId, image.fileId)
            }
            
            onSuccess {
                showToast("设置背景成功")
                loadAlbumList() // 刷新列表
            }
            
            onError { _, msgBean ->
                showToast(msgBean.errorMsg ?: "设置背景失败")
            }
        }
    }
    
    /**
     * 取消设备背景
     */
    private fun cancelBackground(image: AlbumImageBean, position: Int) {
        request<ResultBean<String>> {
            requestApi {
                // Sends the same device and file ids as setBackground, then reloads the list the
                // same way.
                api.cancelDeviceBackground(deviceId, image.fileId)
            }
            
            onSuccess {
                showToast("取消背景成功")
                loadAlbumList() // 刷新列表
            }
            
            onError { _, msgBean ->
                showToast(msgBean.errorMsg ?: "取消背景失败")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
