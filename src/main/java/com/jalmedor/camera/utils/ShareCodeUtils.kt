/*
 * Turns a ShareCodeData record into a portable string and back. encryptShareCode serializes the
 * record to JSON with Gson, encrypts it with AES under the fixed key and Base64-encodes the
 * result. decryptShareCode reverses those steps and rejects records whose expireTime has passed.
 * generateShareText wraps an encrypted code between the start and end tags, and
 * extractShareCodeFromText looks for those tags first, then a "分享码：" label line, then any long
 * Base64-looking run. smartDecryptShareCode chains extraction and decryption, so both directions
 * must keep the same key, transformation and Base64 flags.
 */
package com.jalmedor.camera.utils

import android.util.Base64
import com.google.gson.Gson
import com.solrebex.toolslibrary.utils.LogUtils
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * 分享码工具类
 * 
 * 【功能说明】
 * - 提供分享码的加密和解密功能
 * - 生成分享文本
 * - 支持分享码格式验证
 * 
 * 【加密方式】
 * - AES加密分享码内容
 * - Base64编码传输
 */
object ShareCodeUtils {
    
    // 分享标识符 - 用于标记文本中的分享码
    private const val SHARE_CODE_START_TAG = "[JALMEDOR_SHARE_CODE]"
    /**
     * extractShareCodeFromText matches both tags literally, so changing either one stops
     * extraction from texts that generateShareText has already produced.
     */
    private const val SHARE_CODE_END_TAG = "[/JALMEDOR_SHARE_CODE]"
    
    // AES加密密钥
    private const val AES_KEY = "REPLACE_ME_KEY!!"
    
    /**
     * 分享码数据类
     */
    data class ShareCodeData(
        val shareCode: String,           // 分享码
        val deviceUniqueId: String,      // 设备ID
        val deviceName: String,          // 设备名称
        val ownerUserName: String,       // 拥有者姓名
        val sharePermission: Int,        // 分享权限 (1=仅查看, 2=查看+控制)
        val shareRemark: String?,        // 分享备注
        val createTime: Long,            // 创建时间
        val expireTime: Long            // 过期时间
    )
    
    /**
     * 对分享码进行AES加密
     * @param shareCodeData 分享码数据
     * @return 加密后的分享码字符串，失败时返回null
     */
    fun encryptShareCode(shareCodeData: ShareCodeData): String? {
        /**
         * Failures in Gson serialization, cipher setup or encryption are caught and turned into
         * null, so callers must check for null before building share text.
         */
        return try {
            // 将分享码数据转换为JSON字符串
            val jsonString = Gson().toJson(shareCodeData)
            LogUtils.d("准备加密的分享码数据: $jsonString")
            
            // 使用AES加密
            val key = SecretKeySpec(AES_KEY.toByteArray(), "AES")
            // This transformation string must match the one in decryptShareCode exactly. PKCS5
            // padding rounds the JSON up to whole 16-byte blocks, so a 100-byte JSON becomes 112
            // bytes of ciphertext.
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, key)
            
            // Kotlin's toByteArray encodes as UTF-8, and the String(bytes) call in
            // decryptShareCode decodes as UTF-8, so non-ASCII device and owner names round-trip
            // intact.
            val encryptedBytes = cipher.doFinal(jsonString.toByteArray())
            // 使用Base64编码便于传输和显示
            val encryptedCode = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP)
            
            // For the 112-byte example the logged length is 152, because Base64 turns each 3 bytes
            // (rounded up) into 4 characters. NO_WRAP keeps the code on a single line, so the
            // label and regex extraction can find it in one piece.
            LogUtils.d("分享码加密成功，长度: ${encryptedCode.length}")
            encryptedCode
            
        } catch (e: Exception) {
            LogUtils.e(e, "分享码加密失败")
            null
        }
    }
    
    /**
     * 对加密的分享码进行AES解密
     * @param encryptedShareCode 加密的分享码
     * @return 解密后的分享码数据，失败时返回null
     */
    fun decryptShareCode(encryptedShareCode: String): ShareCodeData? {
        // Malformed Base64, a wrong key, bad padding or unparsable JSON all land in the catch and
        // give null. Only the expiry check returns null without an exception.
        return try {
            LogUtils.d("准备解密分享码: $encryptedShareCode")
            
            // 使用AES解密
            val key = SecretKeySpec(AES_KEY.toByteArray(), "AES")
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, key)
            
            // Decoding mirrors the NO_WRAP flag used in encryptShareCode, and input that is not
            // valid Base64 throws and is reported as a decryption failure.
            val encryptedBytes = Base64.decode(encryptedShareCode, Base64.NO_WRAP)
            val decryptedBytes = cipher.doFinal(encryptedBytes)
            val jsonString = String(decryptedBytes)
            
            LogUtils.d("解密后的JSON: $jsonString")
            
            // 解析为ShareCodeData对象
            val shareCodeData = Gson().fromJson(jsonString, ShareCodeData::class.java)
            
            // 验证过期时间
            if (System.currentTimeMillis() > shareCodeData.expireTime) {
                // expireTime is compared with System.currentTimeMillis, so it is read as epoch
                // milliseconds. A code whose expireTime equals the current millisecond is still
                // accepted, because the test is strictly greater.
                LogUtils.w("分享码已过期")
                return null
            }
            
            LogUtils.d("分享码解密成功")
            shareCodeData
            
        } catch (e: Exception) {
            LogUtils.e(e, "分享码解密失败")
            null
        }
    }
    
    /**
     * 验证分享码格式是否正确
     * @param shareCode 分享码字符串
     * @return true 格式正确，false 格式错误
     */
    fun isValidShareCodeFormat(shareCode: String): Boolean {
        // Only checks that the Base64 decoder accepts the string and never decrypts it.
        // Well-formed Base64 with unrelated content therefore still counts as valid.
        return try {
            // 检查是否为有效的Base64格式
            Base64.decode(shareCode, Base64.NO_WRAP)
            true
        } catch (e: Exception) {
            false
        }
    }
    
    /**
     * 生成分享给朋友的文本格式
     * @param shareCodeData 分享码数据
     * @param encryptedCode 加密后的分享码
     * @return 分享文本
     */
    fun generateShareText(shareCodeData: ShareCodeData, encryptedCode: String): String {
        // trimIndent removes the shared indentation, leaving the start tag, the code and the end
        // tag on separate lines, which is the layout the first strategy of
        // extractShareCodeFromText expects.
        return """
            【眸与设备分享】
            设备名称：${shareCodeData.deviceName}
            ${SHARE_CODE_START_TAG}
            $encryptedCode
            ${SHARE_CODE_END_TAG}
            复制此消息后打开眸与APP即可自动绑定设备
            ⚠️ 分享码有效期30分钟，请及时使用
        """.trimIndent()
    }
    
    /**
     * 从分享文本中提取分享码
     * @param shareText 包含分享码的文本
     * @return 提取的分享码，失败时返回原文本
     */
    fun extractShareCodeFromText(shareText: String): String {
        return try {
            // indexOf finds the first occurrence of each tag. If the end tag does not come after
            // the start tag, this strategy is skipped.
            val startIndex = shareText.indexOf(SHARE_CODE_START_TAG)
            val endIndex = shareText.indexOf(SHARE_CODE_END_TAG)
            
            if (startIndex != -1 && endIndex != -1 && endIndex > startIndex) {
                // For text from generateShareText the slice is a newline, the code and a newline,
                // and trim removes the newlines. The slice is returned without a Base64 check.
                val extractedCode = shareText.substring(startIndex + SHARE_CODE_START_TAG.length, endIndex)
                    .trim()
                LogUtils.d("从标识符中提取到分享码，长度: ${extractedCode.length}")
                return extractedCode
            }
            
            // 如果没有找到标识符，尝试取"分享码："标签后的第一行
            val labelIndex = shareText.indexOf("分享码：")
            if (labelIndex != -1) {
                // Takes everything after the label and keeps the part before the first newline, so
                // "分享码：abc\nmore" yields "abc".
                val lines = shareText.substring(labelIndex + "分享码：".length).split("\n")
                if (lines.isNotEmpty()) {
                    val code = lines[0].trim()
                    // The label candidate is returned only if it decodes as Base64; otherwise the
                    // regex search runs next.
                    if (isValidShareCodeFormat(code)) {
                        LogUtils.d("从分享码标签中提取到分享码，长度: ${code.length}")
                        return code
                    }
                }
            }
            
            // 如果都找不到，查找Base64格式的字符串
            val base64Pattern = "[A-Za-z0-9+/]{50,}={0,2}".toRegex()
            // The pattern needs at least 50 Base64 alphabet characters plus up to two "=" signs,
            // so ordinary short words are skipped. Matches are tried in order, and the first one
            // that decodes wins.
            val base64Result = base64Pattern.findAll(shareText)
            for (match in base64Result) {
                val candidate = match.value.trim()
                if (isValidShareCodeFormat(candidate)) {
                    LogUtils.d("从Base64模式中提取到分享码，长度: ${candidate.length}")
                    return candidate
                }
            }
            
            LogUtils.d("未能从文本中提取分享码，返回原文本")
            // When no strategy matches, the whole trimmed text is returned, and decryptShareCode
            // then tries to decode and decrypt it as-is.
            shareText.trim()
        } catch (e: Exception) {
            LogUtils.e(e, "提取分享码时发生错误")
            shareText.trim()
        }
    }
    
    /**
     * 智能解码：自动识别并解密分享文本中的分享码
     * @param text 可能包含分享码的文本
     * @return 解密后的分享码数据，失败时返回null
     */
    fun smartDecryptShareCode(text: String): ShareCodeData? {
        // Blank input returns null before any extraction or decryption is attempted.
        if (text.isBlank()) {
            return null
        }
        
        // 首先尝试从文本中提取分享码
        val extractedCode = extractShareCodeFromText(text)
        
        // 然后尝试解密
        return decryptShareCode(extractedCode)
    }
    
    /**
     * 获取分享权限描述
     * @param permission 权限代码
     * @return 权限描述文本
     */
    private fun getPermissionDescription(permission: Int): String {
        // Maps the sharePermission codes 1 and 2 to labels, and any other value gets the
        // unknown-permission label.
        return when (permission) {
            1 -> "仅查看"
            2 -> "查看+控制"
            else -> "未知权限"
        }
    }
}
