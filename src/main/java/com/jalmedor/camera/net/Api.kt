package com.jalmedor.camera.net

import com.jalmedor.camera.bean.AgoraTokenBean
import com.jalmedor.camera.bean.AlbumImageBean
import com.jalmedor.camera.bean.DeviceBean
import com.jalmedor.camera.bean.DeviceShareBinding
import com.jalmedor.camera.bean.DeviceShareCodeInfo
import com.jalmedor.camera.bean.DeviceWithShareInfo
import com.jalmedor.camera.bean.OtaUpdateInfo
import com.jalmedor.camera.bean.RemoveShareRequest
import com.jalmedor.camera.bean.ShareCodeBindRequest
import com.jalmedor.camera.bean.ShareCodeRequest
import com.jalmedor.camera.bean.ShareToUserRequest
import com.jalmedor.camera.bean.UploadBean
import com.jalmedor.camera.bean.UserInfoBean
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * 接口组包
 */
interface Api {
    /** 获取验证码 */
    @FormUrlEncoded
    @POST("phone/sendCode")
    suspend fun sendVerificationCode(@Field("phoneNumber") phoneNumber: String): ResultBean<String>

    /** 手机号登录 */
    @POST("phone/login")
    suspend fun phoneLogin(@Body body: RequestBody): ResultBean<UserInfoBean>

    /** 查询App地址 */
    @GET("")
    suspend fun getApp(@Url url: String): ResultBean<String>

    /** 生成激活码 */
    @FormUrlEncoded
    @POST("device/bind/generateActivationCode")
    suspend fun generateActivationCode(@Field("deviceUniCode") deviceUniCode: String): ResultBean<String>

    /** 获取我的设备列表 */
    @GET("device/device/myDevices")
    suspend fun getMyDevices(): ResultBean<List<DeviceBean>>

    /** 获取声网token */
    @FormUrlEncoded
    @POST("device/agora/token")
    suspend fun generateAgoraToken(@Field("deviceId") deviceId: String): ResultBean<AgoraTokenBean>

    /** 单文件上传 */
    @Multipart
    @POST("file/upload")
    suspend fun uploadFile(@Part file: MultipartBody.Part): ResultBean<UploadBean>

    /**
     * 设置设备背景
     *
     * @param deviceId 设备ID
     * @param fileId 文件ID
     */
    @POST("device/album/setBackground")
    suspend fun setDeviceBackground(
        @Query("deviceId") deviceId: String,
        @Query("fileId") fileId: String
    ): ResultBean<String>

    /**
     * 取消设备背景
     *
     * @param deviceId 设备ID
     * @param fileId 文件ID
     */
    @POST("device/album/cancelBackground")
    suspend fun cancelDeviceBackground(
        @Query("deviceId") deviceId: String,
        @Query("fileId") fileId: String
    ): ResultBean<String>

    /**
     * 获取设备专辑列表（分页）
     *
     * @param deviceId 设备ID
     * @param pageNum 页码
     * @param pageSize 每页大小
     */
    @GET("device/album/files")
    suspend fun getDeviceAlbumFiles(
        @Query("deviceId") deviceId: String,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): ResultBean<List<AlbumImageBean>>

    /**
     * 删除文件
     *
     * @param deviceId 设备ID
     * @param fileId 文件ID
     */
    @DELETE("device/album/file")
    suspend fun deleteAlbumFile(
        @Query("deviceId") deviceId: String,
        @Query("fileId") fileId: String
    ): ResultBean<String>

    /**
     * 批量删除文件
     *
     * @param deviceId 设备ID
     * @param fileIds 文件ID列表
     */
    @HTTP(method = "DELETE", path = "device/album/files", hasBody = true)
    suspend fun batchDeleteAlbumFiles(
        @Query("deviceId") deviceId: String,
        @Body fileIds: List<String>
    ): ResultBean<String>

    /**
     * 专辑上传(根据专辑类型)
     *
     * @param file 文件
     * @param deviceId 设备ID（可选）
     * @param fileUsageType 文件用途类型（可选）
     */
    @Multipart
    @POST("file/upload")
    suspend fun uploadAlbumFile(
        @Part file: MultipartBody.Part,
        @Query("deviceId") deviceId: String?,
        @Query("fileUsageType") fileUsageType: String?
    ): ResultBean<Any>

    /**
     * 获取专辑容量
     *
     * @param deviceId 设备ID
     */
    @GET("device/album/quota")
    suspend fun getAlbumQuota(@Query("deviceId") deviceId: String): ResultBean<Map<String, Int>>

    /**
     * 专辑同步（手机专辑，同步到硬件）
     *
     * @param deviceId 设备ID
     */
    @POST("device/album/sync")
    suspend fun syncAlbumToDevice(@Query("deviceId") deviceId: String): ResultBean<String>

    /**
     * 解绑设备专辑
     *
     * @param deviceId 设备ID
     */
    @DELETE("device/album/unbind")
    suspend fun unbindDeviceAlbum(@Query("deviceId") deviceId: String): ResultBean<String>

    /**
     * 注销账户
     */
    @POST("system/user/profile/delete")
    suspend fun deleteAccount(): ResultBean<String>

    /**
     * 反馈
     *
     * @param content 反馈内容
     */
    @FormUrlEncoded
    @POST("system/user/feedback")
    suspend fun submitFeedback(@Field("content") content: String): ResultBean<String>

    /**
     * 删除设备
     *
     * @param deviceId 设备ID
     */
    @FormUrlEncoded
    @POST("device/bind/unbindDevice")
    suspend fun deleteDevice(@Field("deviceId") deviceId: String): ResultBean<String>

    /**
     * 修改设备名称
     *
     * @param deviceId 设备ID
     * @param deviceName 设备名称
     */
    @FormUrlEncoded
    @POST("device/bind/updateDeviceName")
    suspend fun updateDeviceName(
        @Field("deviceId") deviceId: String,
        @Field("deviceName") deviceName: String
    ): ResultBean<String>

    /**
     * OTA更新检查
     *
     * @param deviceId 设备ID
     * @param deviceType 设备类型
     * @param currentVersion 当前版本
     */
    @GET("api/version/check")
    suspend fun checkOtaUpdate(
        @Query("deviceId") deviceId: String,
        @Query("deviceType") deviceType: String,
        @Query("currentVersion") currentVersion: String
    ): ResultBean<OtaUpdateInfo>

    /** 创建分享码 */
    @POST("device/share/createShareCode")
    suspend fun createShareCode(@Body request: ShareCodeRequest): ResultBean<String>

    /** 检查设备访问权限 */
    @GET("device/share/checkAccess")
    suspend fun checkDeviceAccess(@Query("deviceUniqueId") deviceUniqueId: String): ResultBean<Map<String, Any>>

    /** 获取设备所有分享码列表 */
    @GET("device/share/deviceShareCodes")
    suspend fun getDeviceShareCodes(@Query("deviceUniqueId") deviceUniqueId: String): ResultBean<List<DeviceShareCodeInfo>>

    /** 删除设备的分享码 */
    @DELETE("device/share/deleteShareCodes")
    suspend fun deleteShareCodes(@Query("deviceUniqueId") deviceUniqueId: String): ResultBean<String>

    /** 获取设备分享列表 */
    @GET("device/share/deviceShareList")
    suspend fun getDeviceShareList(@Query("deviceUniqueId") deviceUniqueId: String): ResultBean<List<DeviceShareBinding>>

    /** 移除分享 */
    @HTTP(method = "DELETE", path = "device/share/removeShare", hasBody = true)
    suspend fun removeShare(@Body request: RemoveShareRequest): ResultBean<String>

    /** 获取我自己拥有的设备 */
    @GET("device/device/myDevices")
    suspend fun getMyOwnDevices(): ResultBean<List<DeviceWithShareInfo>>

    /** 获取分享给我的设备 */
    @GET("device/device/sharedDevices")
    suspend fun getSharedDevices(): ResultBean<List<DeviceWithShareInfo>>

    /** 获取所有可访问的设备（包括自己拥有和分享给自己的） */
    @GET("device/device/allAccessibleDevices")
    suspend fun getAllAccessibleDevices(): ResultBean<List<DeviceWithShareInfo>>

    /** 通过分享码绑定设备 */
    @POST("device/share/bindByShareCode")
    suspend fun bindByShareCode(@Body request: ShareCodeBindRequest): ResultBean<DeviceWithShareInfo>

    /** 分享给用户 */
    @POST("device/share/shareToUser")
    suspend fun shareToUser(@Body request: ShareToUserRequest): ResultBean<String>

    /** 解绑被分享的设备 */
    @DELETE("device/share/unbindShared")
    suspend fun unbindShared(@Query("deviceUniqueId") deviceUniqueId: String): ResultBean<String>

}
