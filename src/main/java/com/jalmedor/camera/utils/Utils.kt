/*
 * Holds shared key strings and two helpers. getJson reads a text asset into one string, and
 * formatmillTime renders a millisecond duration as hours:minutes:seconds. Both live in the
 * companion object, so callers use them without creating an instance.
 */
package com.jalmedor.camera.utils

import android.content.Context
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class Utils () {

    companion object{
        val appId = "appId";
        val appCertificate = "appCertificate";
        //用户
        val user="user"
        //手机
        val PHONE="phone"
        //凭证
        val TOKEN="token"
        //用户id
        val userID="userId"



        //读取assets下的文件内容
        @Throws(IOException::class)
        fun getJson(mContext: Context, fileName: String): String {
            // readLine drops line terminators and nothing adds them back, so the file's lines are
            // joined directly into one string.
            val stringBuilder = StringBuilder()
            //获取assets资源管理器
            val manager = mContext.assets
            //通过管理器打开文件并读取
            val bf = BufferedReader(
                InputStreamReader(
                    manager.open(fileName),
                    "UTF-8"
                )
            )
            while (true) {
                val line = bf.readLine() ?: break
                stringBuilder.append(line)
            }
            // An IOException from open or readLine propagates to the caller, as declared by
            // @Throws.
            bf.close()
            return stringBuilder.toString().trim()
        }

        //把毫秒转换成：01:20:56这种形式
        fun formatmillTime(ms: Long): String {
            // Integer division truncates each unit. For example, 3,725,500 ms gives 1 hour, 2
            // minutes and 5 seconds, and the leftover 500 ms are dropped.
            val hours = ms / (1000 * 60 * 60)
            val minutes = (ms - hours * (1000 * 60 * 60)) / (1000 * 60)
            val seconds = (ms - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000
            // Values under 10 get a leading zero. Hours have no upper cap, so 100 hours prints as
            // 100:00:00.
            val hourText = if (hours < 10) {
                "0" + hours
            } else {
                "" + hours
            }
            val minuteText = if (minutes < 10) {
                "0" + minutes
            } else {
                "" + minutes
            }
            val secondText = if (seconds < 10) {
                "0" + seconds
            } else {
                "" + seconds
            }
            return "$hourText:$minuteText:$secondText"
        }




    }

}
