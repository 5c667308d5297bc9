/*
 * forward stores content to send and shows this screen for a number and name. submit sends a place
 * record holding them, followed by each content item, as a SEND message. The answer goes back only
 * if the input screen is still showing.
 */
package unnamed;

public class InputController extends Panel implements Sink {
    public static final int SEND = 24;
    private String name = "";
    private Payload content = new Payload();

    public InputController(int id, AppController app) {
        super(id, app);
    }

    public final String getName() {
        return name;
    }

    // asks for a number (and name) and sends the content there
    public final void forward(String name, Payload content) {
        // null becomes "", so getName never returns null.
        this.name = name == null ? "" : name;
        this.content = content;
        listener.showScreen(this);
    }

    public final void submit(String number, String name) {
        PlaceRecord to = new PlaceRecord();
        to.title = Handler.text(name);
        to.phone = number;
        Payload body = new Payload().add(to);
        // Items follow the recipient record in their stored order.
        for (int i = 0; i < content.items.size(); ++i) {
            body.add((Item2) content.items.elementAt(i));
        }
        listener.dispatch(new ByteMessage(SEND, body), this);
    }

    public final void onEvent(Packet answer) {
        if (listener.getState() == AppController.INPUT) {
            listener.goBack();
        }
    }
}
