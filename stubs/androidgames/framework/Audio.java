// Stand-in for the androidgames.framework audio library, which no registry serves: only the
// members that this app calls, written from those calls.
package androidgames.framework;

/**
 * Loads clips from the app's assets.
 */
public interface Audio {

    /**
     * Opens the clip stored in the assets under the given name.
     */
    Music newMusic(String filename);
}
