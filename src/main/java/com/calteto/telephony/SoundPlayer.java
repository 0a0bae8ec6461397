/*
 * Wraps a SoundPool that holds one sound resource. The constructor starts an asynchronous load,
 * and SoundLoadListener sets loaded when it ends; play does nothing until then, and release frees
 * the pool. The context must be an Activity because it is cast to one.
 */
package com.calteto.telephony;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPlayer
{
    private Context context;
    private SoundPool soundPool;
    private int soundId;
    boolean loaded;

    public SoundPlayer(Context context, int resId)
    {
        this.context = context;
        ((Activity) this.context).setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // At most 2 copies can sound at once, on the music stream.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);

        soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
        soundId = soundPool.load(this.context, resId, 1);
    }

    public static int getVolume(Context context)
    {
        AudioManager audioManager =(AudioManager) ((Activity) context).getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public boolean play()
    {
        AudioManager audioManager = (AudioManager) ((Activity) context).getSystemService(Context.AUDIO_SERVICE);

        // Play at the current media volume, only once the sound is loaded
        float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Scales by the media volume ratio: at level 7 of 15 the sound plays at about 0.47 on each
        // side.
        float volume = actualVolume / maxVolume;
        if (loaded)
        {
            soundPool.play(soundId, volume, volume, 1, 0, 1f);
        }
        // Returns false whether or not the sound was started.
        return false;
    }

    public void release()
    {
        soundPool.release();
    }
}
