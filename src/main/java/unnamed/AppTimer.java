/*
 * A Node subclass that only passes its id to the Node constructor.
 */
package unnamed;

final class AppTimer extends Node {

    AppTimer(int id) {
        super(id);
    }
}
