package pl.com.ixvovo.scanner;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Short signal tones after a scan: a beep for a good read, an error tone for a failure.
 */
public final class SoundManage {

    public enum SoundType {
        SUCCESS,
        FAILURE
    }

    private static final int TONE_VOLUME = 80;
    private static final int TONE_DURATION_MS = 150;

    private static ToneGenerator sToneGenerator;

    private SoundManage() {}

    public static synchronized void PlaySound(Context context, SoundType type) {
        try {
            if (sToneGenerator == null)
                sToneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, TONE_VOLUME);
            sToneGenerator.startTone(type == SoundType.SUCCESS
                    ? ToneGenerator.TONE_PROP_BEEP : ToneGenerator.TONE_PROP_NACK, TONE_DURATION_MS);
        } catch (RuntimeException e) {
            // No audio output for tones on this device: the scan goes on silently.
            e.printStackTrace();
        }
    }
}
