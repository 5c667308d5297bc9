/*
 * Plain holder for one inbox message, filled by MessageController.onEvent.
 */
package unnamed;

public final class MessageInfo {
    public boolean opened;
    public String subject;
    public String text;
    public PlaceRecord sender;
    public String replyTo;
    public String replyAllTo;
    public int id;
}
