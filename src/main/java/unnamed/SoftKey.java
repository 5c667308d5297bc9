/*
 * A Button built from a text id and, optionally, a placement.
 */
package unnamed;

public class SoftKey extends Button {

    public SoftKey(short textId) {
        super(textId);
    }

    public SoftKey(short textId, int placement) {
        super(textId, placement);
    }
}
