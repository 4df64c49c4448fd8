/*
 * A microphone button that runs speech dictation through an iFlytek SpeechRecognizer and forwards
 * its events to a RecognitionCallback. The recognizer is created on the view's message queue after
 * construction, or on demand once audio permission is granted. It is configured by
 * applyRecognizerParams and destroyed on detach. toggleListening either stops a running session or
 * requests RECORD_AUDIO and starts one with the shared listener. Each result fragment is turned
 * into text by parseResult and stored in resultMap, which is cleared at every speech start and
 * joined into one string when the last fragment arrives.
 */
package com.tormeren.lajibranch.ui.recognition.widget

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import com.tormeren.lajibranch.R
import com.tormeren.lajibranch.app.stat
import com.dratetia.support.permission.PermissionRequest2
import com.dratetia.support.permission.a.MultiPermissionCallback
import com.dratetia.support.permission.b.Permission
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

@SuppressLint("AppCompatCustomView")
class VoiceToView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ImageView(context, attrs, defStyle) {


    /**
     * Receives the events of one dictation session. cancelListening calls onCancelled directly;
     * the listener's callbacks call the other methods.
     */
    interface RecognitionCallback {
        fun onResult(result: String)

        fun onBeginSpeech()

        fun onError(error: String)

        /**
         * 正在收听
         */
        fun onVolumeChanged(volumeSize: Int)

        /**
         * 取消录入
         */
        fun onCancelled()
    }

    private var speechRecognizer: SpeechRecognizer? = null

    private var callback: RecognitionCallback? = null

    /**
     * Holds the text fragments of the current session, keyed by each fragment's "sn" field.
     * Insertion order decides the join order, so fragments "ab" then "cd" give "abcd". A repeated
     * key replaces the earlier text but keeps its first position.
     */
    private val resultMap = LinkedHashMap<String?, String>()

    private val listener: RecognizerListener = object : RecognizerListener {

        override fun onBeginOfSpeech() {
            resultMap.clear()
            callback?.onBeginSpeech()
        }

        override fun onError(error: SpeechError) {
            callback?.onError(error.errorDescription)
        }

        override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {}

        override fun onResult(results: RecognizerResult, isLast: Boolean) {
            // The result string is parsed twice, once here for the words and once below for the
            // sequence key. If the second parse throws, sn stays null, and every such fragment
            // shares and overwrites the null entry.
            val recog = parseResult(results.resultString)
            var sn: String? = null
            try {
                val resultJson = JSONObject(results.resultString)
                sn = resultJson.optString("sn")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            resultMap[sn] = recog
            // Only the last fragment triggers onResult, and it carries every fragment gathered
            // since onBeginOfSpeech.
            if (isLast) {
                val result = StringBuffer()
                for (key in resultMap.keys) {
                    result.append(resultMap[key])
                }
                callback?.onResult(result.toString())
            }
        }

        override fun onVolumeChanged(volume: Int, data: ByteArray) {
            callback?.onVolumeChanged(volume)
        }

        override fun onEndOfSpeech() {}

    }

    init {
        // Creation is deferred to the view's queue. onGranted creates a recognizer itself if this
        // has not run yet or if detaching dropped it.
        post {
            speechRecognizer = SpeechRecognizer.createRecognizer(context, null)
            applyRecognizerParams()
        }
        setImageResource(R.drawable.ic_recognition_speech)
    }

    /**
     * The onCancelled callback fires before cancel, even when no session is active.
     */
    fun cancelListening() {
        this.callback?.onCancelled()
        speechRecognizer?.cancel()
    }


    fun toggleListening() {
        // Tapping while a session is listening stops that session instead of starting a second
        // one.
        if (speechRecognizer?.isListening == true) {
            speechRecognizer?.stopListening()
            stat("100_yuyin", "取消")
        } else {
            stat("100_yuyin", "首页入口点击")
            // Listening starts only inside onGranted. On denial or rationale nothing happens, so
            // the tap has no visible effect.
            PermissionRequest2.request(
                context,
                arrayOf(Manifest.permission.RECORD_AUDIO),
                object : MultiPermissionCallback {
                    override fun onComplete() {

                    }

                    override fun onGranted(granted: List<Permission>) {
                        // The recognizer is null before the posted creation runs or after
                        // onDetachedFromWindow. Either way it is rebuilt and configured before
                        // use.
                        if (speechRecognizer == null) {
                            speechRecognizer = SpeechRecognizer.createRecognizer(context, null)
                            applyRecognizerParams()
                        }
                        speechRecognizer?.startListening(listener)
                    }

                    override fun onDenied(denied: List<Permission>) {
                    }

                    override fun onRationale(rationale: List<Permission>) {
                    }
                }
            )
        }
    }

    /**
     * The click fires on press rather than release. Returning false leaves the gesture unconsumed,
     * so the rest of its events do not reach this view.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            performClick()
        }
        return false
    }


    /**
     * Joins the first candidate "w" from each "cw" array inside "ws". For example, ws
     * [{cw:[{w:"a"},{w:"b"}]},{cw:[{w:"c"}]}] gives "ac". On any exception it returns the text
     * appended so far, which may be empty.
     */
    private fun parseResult(results: String): String {
        val ret = StringBuffer()
        try {
            val resultJson = JSONObject(JSONTokener(results))
            val words = resultJson.getJSONArray("ws")
            for (i in 0 until words.length()) {
                // 转写结果词，默认使用第一个结果
                val items = words.getJSONObject(i).getJSONArray("cw")
                val obj = items.getJSONObject(0)
                ret.append(obj.getString("w"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ret.toString()
    }

    /**
     * Runs after every creation of the recognizer. All values are passed as strings.
     */
    private fun applyRecognizerParams() {
        // 清空参数
        speechRecognizer?.setParameter("params", null)
        // 设置听写引擎
        speechRecognizer?.setParameter("engine_type", "cloud")
        // 设置返回结果格式
        speechRecognizer?.setParameter("result_type", "json")

        // 设置语言
        speechRecognizer?.setParameter("language", "zh_cn")
        // 设置语言区域
        speechRecognizer?.setParameter("accent", "mandarin")
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        speechRecognizer?.setParameter("vad_bos", "4000")
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        speechRecognizer?.setParameter("vad_eos", "500")
        // 设置录音超时时间
        speechRecognizer?.setParameter("speech_timeout", "20000")
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        speechRecognizer?.setParameter("asr_ptt", "0")
        // 设置音频保存格式和路径
        speechRecognizer?.setParameter("audio_format", "wav")
        // Audio goes to one fixed path under the external storage root, the same for every
        // session.
        speechRecognizer?.setParameter(
            "asr_audio_path",
            Environment.getExternalStorageDirectory()
                .toString() + "/msc/iat.wav"
        )
    }

    /**
     * The recognizer is cancelled, destroyed and dropped here; if the view is attached again, the
     * next listening creates a new one.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        speechRecognizer?.cancel()
        speechRecognizer?.destroy()
        speechRecognizer = null
    }

    /**
     * Replaces any earlier callback, since only one receiver is kept.
     */
    fun setCallback(callback: RecognitionCallback) {
        this.callback = callback
    }

}
