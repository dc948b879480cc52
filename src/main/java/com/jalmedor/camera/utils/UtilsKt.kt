/*
 * Top-level helpers that read an asset text file, keep session values (phone, user id,
 * JSON-serialized user, token, app id, certificate) in PreferenceUtil under keys from Utils, and
 * treat a non-empty stored token as the logged-in state. The login checks either report that state
 * or open LoginActivity when the token is empty. clearUserData resets the user, token and id but
 * leaves phone, app id and certificate stored. The remaining helpers format durations and
 * timestamps, build JSON OkHttp request bodies, and start activities or container fragments from
 * reified type parameters.
 */
@file:JvmName("UtilsKt")

package com.jalmedor.camera.utils

import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import androidx.activity.result.ActivityResultLauncher
import com.google.gson.Gson
import com.jalmedor.camera.auth.LoginActivity
import com.jalmedor.camera.bean.UserInfoBean
import com.solrebex.toolslibrary.base.BasicActivity
import com.solrebex.toolslibrary.base.BasicFragment
import com.solrebex.toolslibrary.base.ContainerActivity
import com.solrebex.toolslibrary.utils.DateUtils
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.PreferenceUtil
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * 读取 assets 中的文本文件，读取失败时返回空串
 */
fun getJson(mContext: Context, fileName: String): String {
    val strBuilder = StringBuilder()
    val assets: AssetManager = mContext.assets
    try {
        BufferedReader(InputStreamReader(assets.open(fileName))).use { bf ->
            var line: String?
            while (bf.readLine().also { line = it } != null) {
                strBuilder.append(line)
            }
        }
    } catch (e: IOException) {
        e.printStackTrace()
        // On a read failure any partly read text is discarded, so the caller gets an empty string,
        // never a fragment.
        strBuilder.delete(0, strBuilder.length)
    }
    // The trim removes every leading and trailing character at or below the space code, including
    // control characters.
    return strBuilder.toString().trim { it <= ' ' }
}


fun getUserPhone(): String = PreferenceUtil.getString(Utils.PHONE)

fun setUserPhone(phone: String?) {
    PreferenceUtil.putString(Utils.PHONE, phone)
}

fun getUserId(): String = PreferenceUtil.getString(Utils.userID)

/**
 * toInt throws NumberFormatException when the stored id is empty, for example after clearUserData,
 * or when it is not numeric.
 */
fun getIntUserId(): Int = getUserId().toInt()

fun setUserId(uid: String?) {
    PreferenceUtil.putString(Utils.userID, uid)
}

fun getUser(): UserInfoBean {
    val gson = Gson()
    val data = PreferenceUtil.getString(Utils.user)
    // An empty stored string returns a default bean instead of being passed to Gson.
    return if (data.isEmpty()) UserInfoBean() else
        gson.fromJson(data, UserInfoBean::class.java)
}

fun setUser(user: UserInfoBean?) {
    val gson = Gson()
    // A null user is stored as an empty string, which getUser then maps back to a default bean.
    PreferenceUtil.putString(Utils.user, user?.let { gson.toJson(it) } ?: "")
}

fun getToken(): String = PreferenceUtil.getString(Utils.TOKEN)

fun setToken(token: String?) {
    PreferenceUtil.putString(Utils.TOKEN, token)
}

fun checkLogin(): Boolean {
    val token = getToken()
    // Only whether a token is present is logged, never its value.
    LogUtils.e("token-->" + if (TextUtils.isEmpty(token)) "empty" else "***")
    return !TextUtils.isEmpty(token)
}

fun getAppID(): String = PreferenceUtil.getString(Utils.appId)

fun setAppID(appid: String) {
    PreferenceUtil.putString(Utils.appId, appid)
}

fun getAppCertificate(): String = PreferenceUtil.getString(Utils.appCertificate)

fun setCertificate(appCertificate: String) {
    PreferenceUtil.putString(Utils.appCertificate, appCertificate)
}


fun checkLogin(context: Context): Boolean {
    return if (TextUtils.isEmpty(getToken())) {
        val intent = Intent(context, LoginActivity::class.java)
        // NEW_TASK lets the login screen start from a non-activity context such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        false
    } else {
        true
    }
}

inline fun checkLogin(context: Context, block: () -> Unit) {
    if (checkLogin(context)) {
        block()
    }
}

fun clearUserData() {
    setUser(null)
    setToken("")
    setUserId("")
}

/**
 * 秒数转为“x小时y分钟”形式的时长文本
 */
fun getTimeText(seconds: Int): String {
    // Starting at 1 means any input under 60 seconds, including zero or negative values, yields
    // one minute.
    var minutes = 1
    if (seconds >= 60) {
        minutes = seconds / 60
    }
    return when {
        minutes <= 0 -> {
            "0分钟"
        }
        minutes < 60 -> {
            "${minutes}分钟"
        }
        else -> {
            // Example: 3725 seconds gives 62 minutes, so h is 1 and m is 2, giving 1小时2分钟; 7200
            // seconds gives exactly 2小时.
            val h = minutes / 60
            val m = minutes % 60
            if (m == 0) "${h}小时" else "${h}小时${m}分钟"
        }
    }
}

inline fun <reified T : BasicActivity> BasicActivity.startKtActivity(intentBlock: Intent.() -> Unit = {}) {
    // The block runs on the Intent before it is started, so extras set there reach the target
    // activity.
    Intent(this, T::class.java).apply(intentBlock).also {
        startActivity(it)
    }
}

inline fun <reified T : BasicActivity> Context.launch(
    launcher: ActivityResultLauncher<Intent>,
    intentBlock: Intent.() -> Unit = {}
) {
    Intent(this, T::class.java).apply(intentBlock).also {
        launcher.launch(it)
    }
}

inline fun <reified T : BasicActivity> BasicFragment.startKtActivity(intentBlock: Intent.() -> Unit = {}) {
    Intent(requireContext(), T::class.java).apply(intentBlock).also {
        startActivity(it)
    }
}

inline fun <reified T : BasicFragment> Context.startContainerActivity(intentBlock: Bundle.() -> Unit = {}) {
    // The fragment is identified by its canonical class name, and its arguments are built in a
    // fresh Bundle.
    ContainerActivity.startContainerActivity(
        this,
        T::class.java.canonicalName, Bundle().apply(intentBlock)
    )
}

inline fun <reified T : BasicFragment> BasicFragment.startContainerActivity(intentBlock: Bundle.() -> Unit = {}) {
    ContainerActivity.startContainerActivity(
        requireContext(),
        T::class.java.canonicalName, Bundle().apply(intentBlock)
    )
}

/**
 * 相对路径补全为 CDN 地址
 */
fun String.vrImagUrl(): String {
    // Any string starting with http, which includes https, is kept as is; all others get the CDN
    // prefix.
    return if (this.startsWith("http")) this else ("https://cdn.media-host.example/" + this)
}

fun JSONObject.toRequestBody(): RequestBody {
    return toString().toRequestBody(("application/json; charset=utf-8").toMediaTypeOrNull())
}

fun Parcelable.toRequestBody(): RequestBody {
    return Gson().toJson(this).toRequestBody(("application/json; charset=utf-8").toMediaTypeOrNull())
}

fun String.toJsonBody(): RequestBody {
    return toRequestBody(("application/json; charset=utf-8").toMediaTypeOrNull())
}

fun Map<String, String>.toRequestBody(): RequestBody {
    val jsonObject = JSONObject()
    // Every entry becomes a string-valued JSON property, and a later duplicate key would overwrite
    // an earlier one.
    forEach {
        jsonObject.put(it.key, it.value)
    }
    return jsonObject.toString().toRequestBody(("application/json; charset=utf-8").toMediaTypeOrNull())
}

fun String?.toShortTime(): String {
    // Null or empty input returns an empty string, and text containing a dash is taken as already
    // formatted and returned unchanged.
    return if (this.isNullOrEmpty() || this.contains("-")) {
        this ?: ""
    } else DateUtils.millis2String(
        toLong() * 1000,
        SimpleDateFormat(
            "MM-dd-yyyy", Locale.getDefault()
        )
    )
}
