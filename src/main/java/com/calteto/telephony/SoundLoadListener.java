/*
 * Marks the owning SoundPlayer as ready when its SoundPool finishes loading, whatever status is
 * reported.
 */
package com.calteto.telephony;

import android.media.SoundPool;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener
{
    final SoundPlayer player;

    SoundLoadListener(SoundPlayer soundPlayer)
    {
        player = soundPlayer;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
    {
        this.player.loaded = true;
    }
}
