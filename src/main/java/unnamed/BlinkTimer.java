/*
 * A Node subclass whose only constructor passes 0 to the Node constructor.
 */
package unnamed;

final class BlinkTimer extends Node {

    BlinkTimer() {
        super(0);
    }
}
