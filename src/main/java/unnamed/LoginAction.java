/*
 * Item and payload that Command2 passes, with -4, to Prompts.handleError.
 */
package unnamed;

public final class LoginAction {
    public Payload payload;
    public Item2 item;

    public LoginAction(Marker marker) {
    }
}
