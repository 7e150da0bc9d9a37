/*
 * Holds a language tag and a text until the engine can speak them; speak needs the activity's
 * textToSpeech to exist.
 */
package unnamed;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

import com.selmerio.devoo_pos.MainActivity;

/** Speaks one text in the given language on the activity's TextToSpeech engine. */
public final class SpeechTask {
    public final MainActivity activity;
    public final String lang;
    public final String text;

    public SpeechTask(MainActivity activity, String lang, String text) {
        this.activity = activity;
        this.lang = lang;
        this.text = text;
    }

    public final void speak() {
        // The tag is parsed on every call, so a text with "en" switches the engine to English
        // before it speaks.
        activity.textToSpeech.setLanguage(Locale.forLanguageTag(lang));
        // A new text interrupts the one being spoken.
        activity.textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "pos");
    }
}
