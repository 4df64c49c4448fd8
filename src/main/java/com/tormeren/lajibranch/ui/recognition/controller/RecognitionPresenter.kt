/*
 * Drives the voice-recognition screen from VoiceToView callbacks. Starting speech shows the wave
 * and transcript and hides the text-input, title and photo entries, while cancel, error and result
 * restore them. The wave's animation status is switched in step with each state, and its height
 * follows the reported volume. A recognised result is logged and handed to GarbageActivity, so the
 * voice view must sit in an Activity context for the cast to succeed.
 */
package com.tormeren.lajibranch.ui.recognition.controller

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tormeren.lajibranch.app.trackContextEvent
import com.tormeren.lajibranch.ui.garbadge.GarbageActivity
import com.tormeren.lajibranch.ui.recognition.widget.InputView
import com.tormeren.lajibranch.ui.recognition.widget.VoiceToView
import com.tormeren.lajibranch.ui.recognition.widget.VoiceWaveView
import com.dratetia.support.config.ConfigManager

class RecognitionPresenter(
    voice: VoiceToView,
    val wave: VoiceWaveView,
    val tvContent: TextView,
    private val tvTitle: TextView,
    private val tvVoiceTitle: TextView,
    private val viewInput: InputView,
    private val tvInput: TextView,
    private val ivTakePic: ImageView,
    private val tvPicTitle: TextView,
    private val viewTakePic: View,
) {
    init {
        voice.setCallback(object : VoiceToView.RecognitionCallback {
            override fun onCancelled() {
                updateUi(false)
                wave.setStatus(false)
            }

            override fun onBeginSpeech() {
                tvContent.text = "您请说，我正在听..."
                updateUi(true)
                wave.setStatus(true)
            }


            override fun onError(tips: String) {
                tvContent.text = tips
                // The error tip stays visible for 1000 ms before updateUi(false) hides it, while
                // the wave stops at once.
                voice.postDelayed({ updateUi(false) }, 1000)
                wave.setStatus(false)
            }

            override fun onVolumeChanged(volume: Int) {
                wave.setVolume(volume)
            }

            override fun onResult(content: String) {
                // The transcript is set and then hidden by updateUi(false); the same text is what
                // GarbageActivity receives.
                tvContent.text = content
                wave.setStatus(false)
                updateUi(false)
                trackContextEvent(wave.context, "100_yuyin", "已识别")
                GarbageActivity.start(voice.context as Activity, content)
            }
        })
    }

    /**
     * While listening, the wave and transcript show and the text-input and photo entries hide.
     */
    private fun updateUi(listening: Boolean) {
        wave.visibility =
            if (listening) View.VISIBLE else View.INVISIBLE
        tvContent.visibility =
            if (listening) View.VISIBLE else View.INVISIBLE
        // The photo entries use GONE and give up their space, while the other views use INVISIBLE
        // and keep theirs.
        ivTakePic.visibility = if (listening) View.GONE else View.VISIBLE
        tvPicTitle.visibility = if (listening) View.GONE else View.VISIBLE
        viewTakePic.visibility = if (listening) View.GONE else View.VISIBLE

        // When the remote config value is "1", the voice title stays shown and only its text
        // changes. Any other value, including a missing one, hides the title while listening.
        if (ConfigManager.getInstance()
                .getValue("garbageclassificationandroid", "qcq_show_voice_tech_provider") == "1"
        ) {
            tvVoiceTitle.text = if (listening) "语音技术由 科大讯飞 提供" else "语音识别"
        } else {
            tvVoiceTitle.visibility = if (listening) View.INVISIBLE else View.VISIBLE
        }

        tvInput.visibility =
            if (listening) View.INVISIBLE else View.VISIBLE
        tvTitle.visibility =
            if (listening) View.INVISIBLE else View.VISIBLE
        viewInput.visibility =
            if (listening) View.INVISIBLE else View.VISIBLE
    }
}
