/*
 * Receives speech recognizer callbacks for a HomeFragment and hands the outcome back to it. End of
 * speech schedules stopListening one second later, and errors cancel the recognizer and show the
 * fragment's error view. Final results reset the fragment's found flag, replace its
 * voiceSearchResult list with one unprocessed entry per candidate, then start the search.
 */
package com.belremex.fragments

import android.os.Bundle
import android.os.Handler
import android.speech.RecognitionListener
import android.speech.SpeechRecognizer
import android.util.Log

class VoiceRecognitionListener(private val fragment: HomeFragment) : RecognitionListener {

    override fun onReadyForSpeech(params: Bundle) {
    }

    override fun onBeginningOfSpeech() {
        Log.e("System out", "onBeginningOfSpeech--->")
    }

    override fun onRmsChanged(rmsdB: Float) {
    }

    override fun onBufferReceived(buffer: ByteArray) {
    }

    override fun onEndOfSpeech() {
        Log.e("System out", "onEndOfSpeech--->")
        // Handler() binds to the calling thread's Looper, so stopListening runs on that thread
        // after 1000 ms.
        val handler = Handler()
        handler.postDelayed({ fragment.recognizer.stopListening() }, 1000)
    }

    override fun onError(error: Int) {
        Log.e("System out", "onError---> " + fragment.getErrorText(error))
        fragment.recognizer.cancel()
        fragment.getErrorText(error)
        fragment.visibleErrorView()
    }

    override fun onResults(results: Bundle) {
        // Clearing first keeps candidates from an earlier utterance out of this search.
        fragment.isFound = false
        fragment.voiceSearchResult.clear()
        val result = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
        // result!! throws if the bundle carries no recognition list.
        Log.e("System out", "size--->  " + result!!.size)
        Log.e("System out", "result--->  $result")
        // Candidate order is kept, so ["call home", "cool home"] becomes two entries in that
        // order.
        for (i in result.indices) {
            val voiceResult = fragment.VoiceResult()
            voiceResult.isProcessDone = false
            voiceResult.result = result[i]
            fragment.voiceSearchResult.add(voiceResult)
        }
        // Called only after the list is fully built, so the search sees every candidate.
        fragment.startTheSearchProcess()

    }

    override fun onPartialResults(partialResults: Bundle) {
    }

    override fun onEvent(eventType: Int, eventParams: Bundle) {
    }
}
