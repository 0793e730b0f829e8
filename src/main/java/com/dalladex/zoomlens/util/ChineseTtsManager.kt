/*
 * Reads text aloud in Chinese through the platform's TextToSpeech. The callbacks may arrive on the
 * engine's thread: onReady or onError once initialize() has finished, onStart and onFinish around
 * each utterance, and onMessage with a short explanation when speech cannot run.
 */
package com.dalladex.zoomlens.util

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import java.util.Locale

class ChineseTtsManager(private val context: Context) {
    var onStart: () -> Unit = {}
    var onFinish: () -> Unit = {}
    var onMessage: (String) -> Unit = {}
    var onReady: () -> Unit = {}
    var onError: () -> Unit = {}

    private var tts: TextToSpeech? = null
    private var ready = false

    val isSpeaking: Boolean get() = tts?.isSpeaking == true

    fun initialize() {
        tts = TextToSpeech(context.applicationContext) { status ->
            if (status != TextToSpeech.SUCCESS) {
                onError()
                return@TextToSpeech
            }
            val result = tts?.setLanguage(Locale.CHINESE)
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                onMessage("未安装中文语音，请在系统设置中添加")
            }
            tts?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String?) = onStart()
                override fun onDone(utteranceId: String?) = onFinish()
                @Deprecated("Deprecated in Java")
                override fun onError(utteranceId: String?) = onMessage("朗读中断了，请再试一次")
            })
            ready = true
            onReady()
        }
    }

    fun speak(text: String) {
        val engine = tts
        if (engine == null || !ready) {
            onMessage("语音还在准备，请稍候")
            return
        }
        engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, "zoomlens_read")
    }

    fun stop() {
        tts?.stop()
    }

    fun shutdown() {
        tts?.shutdown()
        tts = null
        ready = false
    }

    fun release() {
        stop()
        shutdown()
    }
}
