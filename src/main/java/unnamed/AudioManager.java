/*
 * Lazily created singleton, synchronized on creation, that owns one SoundBank and hands it out.
 */
package unnamed;

public class AudioManager {

    private static AudioManager instance;
    private final SoundBank bank = new SoundBank();

    public static synchronized AudioManager getInstance() {
        if (instance == null)
            instance = new AudioManager();
        return instance;
    }

    public final SoundBank getSoundBank() {
        return bank;
    }
}
