// Stand-in for the androidgames.framework audio library, which no registry serves: only the
// members that this app calls, written from those calls.
package androidgames.framework;

/**
 * A clip that can be played, stopped and released.
 */
public interface Music {

    void play();

    void stop();

    boolean isPlaying();

    void dispose();
}
