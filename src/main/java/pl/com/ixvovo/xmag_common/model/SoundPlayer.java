/*
 * Plays short success and error sounds, each with optional vibration. The constructor loads ten
 * raw resources into a one-stream SoundPool and keys them by file name. play looks a name up,
 * plays the sound if it is found and vibrates on its own terms. release frees the pool once the
 * player is no longer needed.
 */
package pl.com.ixvovo.xmag_common.model;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

import pl.com.ixvovo.xmag_common.R;

public class SoundPlayer {

    /**
     * Maps a sound name such as "error_3.mp3" to a pair: the SoundPool sample id, then the
     * priority passed to play.
     */
    private final Map<String, Pair<Integer, Integer>> mSounds;
    private final SoundPool mSoundPool;
    private final Context mContext;

    public SoundPlayer(Context context) {
        // Keeps the application context, so the player does not hold a shorter-lived caller
        // context such as an Activity alive.
        mContext = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSoundPool = new SoundPool.Builder().setMaxStreams(1).build();
        } else {
            //noinspection deprecation
            mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }

        mSounds = new HashMap<>();
        // load returns the sample id at once while decoding goes on in the background, so a play
        // right after construction may be silent.
        mSounds.put("success_1.mp3", new Pair<>(mSoundPool.load(mContext, R.raw.success_1, 1), 1));
        mSounds.put("success_2.mp3", new Pair<>(mSoundPool.load(mContext, R.raw.success_2, 1), 1));
        mSounds.put("success_3.mp3", new Pair<>(mSoundPool.load(mContext, R.raw.success_3, 1), 1));
        mSounds.put("success_4.mp3", new Pair<>(mSoundPool.load(mContext, R.raw.success_4, 1), 1));
        mSounds.put("success_5.mp3", new Pair<>(mSoundPool.load(mContext, R.raw.success_5, 1), 1));
        mSounds.put("error_1.mp3", new Pair<>(mSoundPool.load(mContext, R.raw.error_1, 1), 1));
        mSounds.put("error_2.mp3", new Pair<>(mSoundPool.load(mContext, R.raw.error_2, 1), 1));
        mSounds.put("error_3.mp3", new Pair<>(mSoundPool.load(mContext, R.raw.error_3, 1), 1));
        mSounds.put("error_4.mp3", new Pair<>(mSoundPool.load(mContext, R.raw.error_4, 1), 1));
        mSounds.put("error_5.mp3", new Pair<>(mSoundPool.load(mContext, R.raw.error_5, 1), 1));
    }

    public void play(String assetName, long vibrationMs) {
        Pair<Integer, Integer> soundId = mSounds.get(assetName);
        // An unknown name plays nothing, but the device still vibrates if vibrationMs is positive.
        if (soundId != null) {
            // Plays once, with no loop, at rate 1 and 0.6 volume on both channels.
            mSoundPool.play(soundId.first, 0.6f, 0.6f, soundId.second, 0, 1f);
        }
        if (vibrationMs > 0) {
            Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(vibrationMs);
        }
    }

    public void release() {
        mSoundPool.release();
    }

}
