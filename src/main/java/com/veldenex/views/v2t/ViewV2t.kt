package com.veldenex.views.v2t

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat

/**
 * Turns speech into text with the device's recogniser. The listener hears when listening starts,
 * the words heard so far, the final words, and when listening stops; without the microphone
 * permission it hears onPermissionDenied instead, and may ask for it and call restart.
 */
class ViewV2t(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), RecognitionListener {

    interface SpeechListener {
        fun onReady()
        fun onPartialResult(text: String)
        fun onResult(text: String)
        fun onRecordingStopped()
        fun onPermissionDenied()
    }

    private var listener: SpeechListener? = null
    private var recognizer: SpeechRecognizer? = null

    fun setListener(listener: SpeechListener) {
        this.listener = listener
    }

    fun startListening() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            listener?.onPermissionDenied()
            return
        }
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            listener?.onRecordingStopped()
            return
        }
        val recognizer = recognizer ?: SpeechRecognizer.createSpeechRecognizer(context).also {
            it.setRecognitionListener(this)
            recognizer = it
        }
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
        recognizer.startListening(intent)
    }

    fun stopListening() {
        recognizer?.stopListening()
        listener?.onRecordingStopped()
    }

    fun restart() {
        recognizer?.cancel()
        startListening()
    }

    override fun onDetachedFromWindow() {
        recognizer?.destroy()
        recognizer = null
        super.onDetachedFromWindow()
    }

    override fun onReadyForSpeech(params: Bundle?) {
        listener?.onReady()
    }

    override fun onPartialResults(partialResults: Bundle?) {
        firstResult(partialResults)?.let { listener?.onPartialResult(it) }
    }

    override fun onResults(results: Bundle?) {
        firstResult(results)?.let { listener?.onResult(it) }
        listener?.onRecordingStopped()
    }

    override fun onError(error: Int) {
        if (error == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) {
            listener?.onPermissionDenied()
        }
        listener?.onRecordingStopped()
    }

    private fun firstResult(results: Bundle?): String? =
        results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()

    override fun onBeginningOfSpeech() {}
    override fun onRmsChanged(rmsdB: Float) {}
    override fun onBufferReceived(buffer: ByteArray?) {}
    override fun onEndOfSpeech() {}
    override fun onEvent(eventType: Int, params: Bundle?) {}
}
