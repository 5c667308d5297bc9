/*
 * Shared static defaults: a font, a countdown in milliseconds, and speech timing in microseconds
 * (a base plus an amount per character).
 */
package unnamed;

final class GlobalConfig {
    static Font2 defaultFont;
    static int countdownMs = 30000;
    static int speechUsPerChar = 80000;
    static int speechBaseUs = 300000;
}
