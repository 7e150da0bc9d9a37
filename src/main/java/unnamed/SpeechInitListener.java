/*
 * Bridges the engine's asynchronous start to the first text: the activity creates the engine with
 * this listener and the first SpeechTask, and onInit speaks that text once the engine is ready.
 */
package unnamed;

import android.speech.tts.TextToSpeech;

import com.selmerio.devoo_pos.MainActivity;

/** Marks the engine ready once it has started, and speaks the text that created it. */
public final class SpeechInitListener implements TextToSpeech.OnInitListener {
    public final MainActivity activity;
    public final SpeechTask firstSpeech;

    public SpeechInitListener(MainActivity activity, SpeechTask firstSpeech) {
        this.activity = activity;
        this.firstSpeech = firstSpeech;
    }

    @Override
    public final void onInit(int status) {
        // Any other status leaves ttsReady false and the first text unspoken.
        if (status == TextToSpeech.SUCCESS) {
            activity.ttsReady = true;
            firstSpeech.speak();
        }
    }
}
