// Stand-in for the androidgames.framework audio library, which no registry serves: only the
// members that this app calls, written from those calls.
package androidgames.framework.impl;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import androidgames.framework.Music;

import java.io.IOException;

/**
 * A clip played through {@link MediaPlayer}. A stopped clip is prepared again on the next
 * {@link #play()}, so it can be played any number of times until {@link #dispose()}.
 */
public class AndroidMusic implements Music {

    private final MediaPlayer player = new MediaPlayer();
    private boolean prepared;

    AndroidMusic(AssetFileDescriptor clip) throws IOException {
        try {
            player.setDataSource(clip.getFileDescriptor(), clip.getStartOffset(), clip.getLength());
        } finally {
            clip.close();
        }
        player.prepare();
        prepared = true;
    }

    @Override
    public void play() {
        if (!prepared) {
            try {
                player.prepare();
            } catch (IOException e) {
                throw new IllegalStateException("Cannot prepare the clip again", e);
            }
            prepared = true;
        }
        player.start();
    }

    @Override
    public void stop() {
        player.stop();
        prepared = false;
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void dispose() {
        player.release();
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        player.setOnCompletionListener(listener);
    }
}
