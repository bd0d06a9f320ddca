// Stand-in for the androidgames.framework audio library, which no registry serves: only the
// members that this app calls, written from those calls.
package androidgames.framework.impl;

import android.app.Activity;
import android.content.res.AssetManager;

import androidgames.framework.Audio;
import androidgames.framework.Music;

import java.io.IOException;

/**
 * Opens clips from an activity's assets as {@link AndroidMusic}.
 */
public class AndroidAudio implements Audio {

    private final AssetManager assets;

    public AndroidAudio(Activity activity) {
        assets = activity.getAssets();
    }

    @Override
    public Music newMusic(String filename) {
        try {
            return new AndroidMusic(assets.openFd(filename));
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot open clip " + filename, e);
        }
    }
}
