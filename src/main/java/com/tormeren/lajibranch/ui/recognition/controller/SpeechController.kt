/*
 * Switches the recognition screen between voice mode and text-input mode in response to InputView
 * expand and collapse callbacks, and forwards each expand-state change to the owning
 * SpeechStateListener. setInputMode(true) runs only in onAnimationPrepared and is undone only in
 * onCollapsed, so the photo and voice entries stay hidden throughout the expanded state. Tapping
 * the speech area toggles listening on the voice view. The cancel button and a keyboard search
 * action both collapse the input view; the search action first opens GarbageActivity with the
 * typed query.
 */
package com.tormeren.lajibranch.ui.recognition.controller

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.tormeren.lajibranch.app.trackContextEvent
import com.tormeren.lajibranch.ui.garbadge.GarbageActivity
import com.tormeren.lajibranch.ui.recognition.widget.InputView
import com.tormeren.lajibranch.ui.recognition.widget.VoiceToView

class SpeechController(
    private val tvTitle: TextView,
    private val tvVoiceTitle: TextView,
    viewInput: InputView,
    private val tvInput: TextView,
    private val tvPicTitle: TextView,
    private val viewPic: View,
    private val ivPic: ImageView,
    private val voice: VoiceToView,
    private val viewSpeech: View,
    private val tvCancel: TextView,
    private val etContent: EditText,
    private val callback: SpeechStateListener,
) {
    /**
     * The photo entry is hidden in input mode. INVISIBLE, rather than GONE, keeps the voice
     * widgets' space, so the surrounding views keep their positions while the input view animates.
     */
    private fun setInputMode(isInputMode: Boolean) {
        tvPicTitle.visibility = if (isInputMode) View.GONE else View.VISIBLE
        viewPic.visibility = if (isInputMode) View.GONE else View.VISIBLE
        ivPic.visibility = if (isInputMode) View.GONE else View.VISIBLE
        tvVoiceTitle.visibility = if (isInputMode) View.INVISIBLE else View.VISIBLE
        tvInput.visibility = if (isInputMode) View.INVISIBLE else View.VISIBLE
        voice.visibility = if (isInputMode) View.INVISIBLE else View.VISIBLE
        viewSpeech.visibility =
            if (isInputMode) View.INVISIBLE else View.VISIBLE
    }

    init {
        viewSpeech.setOnClickListener {
            voice.toggleListening()
        }

        viewInput.setCallback(object : InputView.InputCallback {
            override fun onExpandStateChanged(expanded: Boolean) {
                callback.onModeChanged(expanded)
            }

            override fun onCollapsed() {
                // The edit text and cancel button go GONE and the title returns, reversing what
                // onExpanded and onExpandFinished set.
                etContent.visibility = View.GONE
                tvCancel.visibility = View.GONE
                tvTitle.visibility = View.VISIBLE
                setInputMode(false)
            }

            override fun onExpanded() {
                etContent.visibility = View.VISIBLE
                etContent.requestFocus()
                etContent.isFocusable = true
                etContent.isFocusableInTouchMode = true
                tvCancel.visibility = View.VISIBLE
            }

            override fun onAnimationPrepared() {
                setInputMode(true)
            }

            override fun onExpandFinished() {
                // The title is hidden only in this final callback, so it stays visible until the
                // expansion is reported finished.
                tvTitle.visibility = View.GONE
            }
        })

        tvCancel.setOnClickListener {
            viewInput.collapse()
            trackContextEvent(it.context, "100_shuru", "取消")
        }

        // 输入搜索
        etContent.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                trackContextEvent(v.context, "100_shuru", "搜索")
                // The cast requires the edit text to have been inflated with an Activity context.
                GarbageActivity.start(etContent.context as Activity, v.text.toString().trim())
                viewInput.collapse()
                return@setOnEditorActionListener true
            }
            false
        }
    }

    interface SpeechStateListener {
        fun onModeChanged(inputMode: Boolean)
    }
}
