/*
 * Two compile-time switches: tiles are off and sound is on.
 */
package unnamed;

final class Config3 {
    static final boolean useTiles = false;
    static final boolean enableSound = true;
}
