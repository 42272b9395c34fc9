package speech

import android.speech.tts.TextToSpeech
import channel.Reply

/** [onCancel] tells the caller that speech was cancelled. */
class SpeechController(@JvmField val textToSpeech: TextToSpeech?, @JvmField val onCancel: Runnable) {
    @JvmField val pendingCallbacks: MutableMap<String, Reply> = HashMap()

    fun onStopped() = onCancel.run()
}
