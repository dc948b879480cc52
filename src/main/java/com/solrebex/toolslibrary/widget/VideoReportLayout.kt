package com.solrebex.toolslibrary.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import io.agora.rtc2.IRtcEngineEventHandler

/**
 * A video container that overlays the stream statistics of one uid in its top-left corner.
 *
 * The video view is added by the caller; the statistics text is kept above it. Callers may empty
 * the container with removeAllViews, so the text view is put back on the next update. Remote
 * statistics for another uid than [setReportUid] gave are ignored; local ones always apply.
 */
class VideoReportLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var reportUid = -1
    private var videoLine = ""
    private var audioLine = ""

    private val reportTextView = TextView(context).apply {
        setTextColor(Color.WHITE)
        setBackgroundColor(0x66000000)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        val padding = (4 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
    }

    fun setReportUid(uid: Int) {
        if (uid != reportUid) {
            // Figures of the previous uid no longer apply.
            videoLine = ""
            audioLine = ""
        }
        reportUid = uid
        updateReport()
    }

    fun setLocalVideoStats(stats: IRtcEngineEventHandler.LocalVideoStats?) {
        if (stats == null) return
        videoLine = "视频 ${stats.encodedFrameWidth}x${stats.encodedFrameHeight} ${stats.sentFrameRate}fps ${stats.sentBitrate}kbps"
        updateReport()
    }

    fun setLocalAudioStats(stats: IRtcEngineEventHandler.LocalAudioStats?) {
        if (stats == null) return
        audioLine = "音频 ${stats.sentBitrate}kbps"
        updateReport()
    }

    fun setRemoteVideoStats(stats: IRtcEngineEventHandler.RemoteVideoStats?) {
        if (stats == null || stats.uid != reportUid) return
        videoLine = "视频 ${stats.width}x${stats.height} ${stats.decoderOutputFrameRate}fps ${stats.receivedBitrate}kbps"
        updateReport()
    }

    fun setRemoteAudioStats(stats: IRtcEngineEventHandler.RemoteAudioStats?) {
        if (stats == null || stats.uid != reportUid) return
        audioLine = "音频 ${stats.receivedBitrate}kbps 丢包${stats.audioLossRate}%"
        updateReport()
    }

    private fun updateReport() {
        val text = listOf(videoLine, audioLine).filter { it.isNotEmpty() }.joinToString("\n")
        reportTextView.text = text
        reportTextView.visibility = if (text.isEmpty()) GONE else VISIBLE
        if (reportTextView.parent == null) {
            addView(reportTextView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START))
        } else {
            reportTextView.bringToFront()
        }
    }
}
