/*
 * Keeps the inbox list and sends inbox requests. Each request is an (action, message id) record in
 * an INBOX message dispatched with this as receiver, and onEvent rebuilds the whole list from the
 * answer. Delete and move go through a dialog first: ask stores the dialog and the message id, and
 * run later reads the dialog's result and acts on the message with that id. Reply, reply-all and
 * forward hand a record to the input screen instead of dispatching.
 */
package unnamed;

public class MessageController extends Panel implements Sink, Runnable {
    public static final int INBOX = 22;
    /**
     * Set by every request, so getMessages asks only once. It stays set even when an answer brings
     * no inbox.
     */
    private boolean asked;
    private MessageInfo[] messages;
    private GameHost dialog;
    private int dialogId;

    public MessageController(int id, AppController app) {
        super(id, app);
    }

    public final MessageInfo[] getMessages() {
        // Fetching waits until a user name is known. The result is null until the answer arrives.
        if (messages == null && !asked && GpsRegistry.userName != null) {
            asked = true;
            request(0, -1);
        }
        return messages;
    }

    public final MessageInfo getMessage(int index) {
        // Returns null when nothing is loaded yet or the index is out of range.
        return messages != null && index >= 0 && index < messages.length ? messages[index] : null;
    }

    // inbox request: action 0 list, 1 read, 2 unread, 3 delete, 4 move to saved; id -1 = every message
    public final void request(int action, int index) {
        MessageInfo m = getMessage(index);
        asked = true;
        IntPairRecord r = new IntPairRecord();
        r.xValue = action;
        // No message maps to id -1, which setAll uses for every message.
        r.yValue = m == null ? -1 : m.id;
        listener.dispatch(new ByteMessage(INBOX, new Payload().add(r)), this);
    }

    public final void setAll(boolean read) {
        request(read ? 1 : 2, -1);
    }

    public final void setRead(int index, boolean read) {
        request(read ? 1 : 2, index);
    }

    public final void delete(int index) {
        request(3, index);
    }

    // asks before deleting: Delete (376) or Back (380)
    public final void confirmDelete(int index) {
        GameHost d = ask(AppController.CHOICE, index);
        d.firstLabelId = 376;
        d.secondLabelId = 380;
        d.text = StringTable.getString(376) + ": " + getMessage(index).subject + "?";
        listener.showScreen(d);
    }

    // asks for the name of the folder to move the message to
    public final void move(int index) {
        // The folder name field starts empty.
        ask(AppController.VALUE, index).currentValue = "";
        listener.showScreen(dialog);
    }

    private GameHost ask(int hostId, int index) {
        dialog = (GameHost) listener.getScreen(hostId);
        dialog.target = this;
        // The message id is kept rather than the index because onEvent may replace the list while
        // the dialog is up; run looks the message up by this id.
        dialogId = getMessage(index).id;
        return dialog;
    }

    public final void reply(int index) {
        // Actions 5 (reply), 6 (reply all) and 7 (forward, no recipient) pass the message id to
        // the input screen.
        send(getMessage(index), 5, getMessage(index).replyTo);
    }

    public final void replyAll(int index) {
        send(getMessage(index), 6, getMessage(index).replyAllTo);
    }

    public final void forward(int index) {
        send(getMessage(index), 7, "");
    }

    private void send(MessageInfo m, int action, String to) {
        IntPairRecord r = new IntPairRecord();
        r.xValue = action;
        r.yValue = m.id;
        ((InputController) listener.getScreen(AppController.INPUT)).forward(to, new Payload().add(r));
    }

    public final void callBack(int index) {
        listener.dial(getMessage(index).sender.phone);
    }

    public final void copy(int index) {
        ((Model) listener.getScreen(AppController.ITEM)).add(getMessage(index).sender);
    }

    public final void open(int index) {
        MessageInfo m = getMessage(index);
        if (m == null) {
            return;
        }
        // shown before the mark-read answer, which shows the inbox again only while it is on screen
        ((Model) listener.getScreen(AppController.ITEM)).show(this, index);
        // Only the first opening sends mark-read (action 1), and the local flag is set at once.
        if (!m.opened) {
            m.opened = true;
            request(1, index);
        }
    }

    public final void run() {
        // If the remembered message is no longer in the list, nothing happens.
        for (int i = 0; messages != null && i < messages.length; ++i) {
            if (messages[i].id != dialogId) {
                continue;
            }
            // In a choice dialog, choice 1 sends a delete for that message; any other choice does
            // nothing.
            if (dialog.id == AppController.CHOICE) {
                if (dialog.choice == 1) request(3, i);
                return;
            }
            // Otherwise it was the value dialog: a move (action 4) is sent with a folder record
            // titled by the entered name.
            PlaceRecord folder = new PlaceRecord();
            folder.title = dialog.currentValue;
            IntPairRecord r = new IntPairRecord();
            r.xValue = 4;
            r.yValue = dialogId;
            listener.dispatch(new ByteMessage(INBOX, new Payload().add(r).add(folder)), this);
            // Leaves the opened message only if it is still on screen.
            if (listener.getState() == AppController.ITEM) {
                listener.goBack();
            }
            return;
        }
    }

    public final void onEvent(Packet answer) {
        Payload body = answer.getPayload();
        // The inbox is record type 16, item 0. An answer without one keeps the old list.
        RecordData inbox = body == null ? null : (RecordData) body.get(16, 0);
        if (inbox == null) {
            return;
        }
        messages = new MessageInfo[inbox.itemCount];
        for (int i = 0; i < messages.length; ++i) {
            Profile p = inbox.items[i];
            Payload extra = p.packet.getPayload();
            IntPairRecord state = extra == null ? null : (IntPairRecord) extra.get(10, 0);
            PlaceRecord sender = extra == null ? null : (PlaceRecord) extra.get(2, 0);
            MessageInfo m = messages[i] = new MessageInfo();
            m.subject = p.name;
            m.text = p.notes;
            // Without a state record the id falls back to the position. Bit 0 of yValue means
            // opened, so yValue 3 counts as opened.
            m.id = state == null ? i : state.xValue;
            m.opened = state != null && (state.yValue & 1) != 0;
            // A missing sender becomes an empty record, and an empty sender email is filled from
            // the item's author.
            m.sender = sender == null ? new PlaceRecord() : sender;
            if (m.sender.email.length() == 0) {
                m.sender.email = p.author;
            }
            m.replyTo = m.sender.email;
            m.replyAllTo = m.sender.notes;
        }
        // The screen is refreshed only while the inbox or state 100 is showing.
        if (listener.getState() == AppController.INBOX) {
            listener.showScreen(this);
        } else if (listener.getState() == 100) {
            listener.showPanel(100);
        }
    }
}
