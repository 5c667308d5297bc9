/*
 * Holds one package-wide static mode value.
 */
package unnamed;

final class GlobalState {
    static int mode;
}
