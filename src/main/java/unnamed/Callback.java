/*
 * Declares two callbacks, one taking a text string and one taking an Item2.
 */
package unnamed;

public interface Callback {

    public void onText(String text);

    public void onItem(Item2 item);
}
