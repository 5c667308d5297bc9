/*
 * Lists the messages from a MessageController, each with an opened or unopened icon and its
 * subject. Action buttons and item selection are routed to that controller using the selected
 * entry's id. reloadMessages rebuilds the list on layout and on hide, keeps the selection near
 * where it was, and leaves actions disabled while there are no messages. updateActions enables
 * reply and reply-all only when the selected message has a non-blank address for them.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MessageMenu extends BaseScreen {

    private Image icon = null;
    private Image openIcon = null;
    private MessageController mail;
    private Button[] actions;

    public MessageMenu(int id, Panel owner) {
        super(id, StringTable.getString(184), 1);
        this.mail = (MessageController) owner;
    }

    public final void onCreate() {
        super.onCreate();
        super.clear();
        super.setFlags(322);
        icon = ImageCache.getImage("/i/general/sms.png");
        openIcon = ImageCache.getImage("/i/general/sms_open.png");
        actions = new Button[10];
        // Button label ids by action index; this index is what onButton switches on.
        short[] labelIds = new short[]{457, 458, 459, 376, 395, 396, 370, 393, 372, 386};

        int i;
        for (i = 0; i < 10; ++i) {
            actions[i] = new Button(labelIds[i]);
        }

        // Slot 6 is cleared, so only nine buttons are added, and every loop over actions skips
        // nulls.
        actions[6] = null;

        for (i = 0; i < 10; ++i) {
            if (actions[i] != null) {
                addItem(actions[i]);
            }
        }

        addCommand(11);
        addCommand(0);
        addCommand(6);
    }

    protected final void onLayout() {
        reloadMessages();
        super.onLayout();
    }

    public final void onShow() {
        reset();
    }

    public final void onHide() {
        reloadMessages();
        super.onHide();
        updateView();
    }

    protected final void onRefresh() {
        super.onRefresh();
        updateActions(true);
    }

    private void updateActions(boolean refreshScroll) {
        Event item;
        if ((item = getSelectedItem()) != null) {
            MessageInfo message;
            if ((message = mail.getMessage(item.id)) != null) {
                if (actions[4] != null) {
                    actions[4].setEnabled(message.replyTo != null && message.replyTo.trim().length() > 0);
                }

                if (actions[5] != null) {
                    actions[5].setEnabled(message.replyAllTo != null && message.replyAllTo.trim().length() > 0);
                }

                if (refreshScroll) {
                    updateScroll();
                }
            }
        }

    }

    public final void onButton(Button button) {
        int index = -1;

        // Buttons are matched by identity; a button that is not in actions leaves index at -1 and
        // goes to the superclass.
        for (int i = 0; i < 10; ++i) {
            if (button == actions[i]) {
                index = i;
                break;
            }
        }

        Event item = getSelectedItem();
        switch (index) {
            case 0:
                mail.setAll(true);
                break;
            case 1:
                mail.setRead(item.id, false);
                break;
            case 2:
                mail.setRead(item.id, true);
                break;
            case 3:
                mail.confirmDelete(item.id);
                break;
            case 4:
                mail.reply(item.id);
                break;
            case 5:
                mail.replyAll(item.id);
                break;
            case 6:
                mail.forward(item.id);
                break;
            case 7:
                mail.callBack(item.id);
                break;
            case 8:
                mail.copy(item.id);
                break;
            case 9:
                mail.move(item.id);
                break;
            default:
                super.onButton(button);
        }

    }

    public final void onSelect(Event event) {
        mail.open(event.id);
    }

    private void reloadMessages() {
        // The scroll offset and the selected id are captured before reset clears the list.
        int screenItemsOffset = getScrollOffset();
        short selectedId = -1;
        Event item;
        if ((item = getSelectedItem()) != null) {
            selectedId = (short) item.id;
        }
        super.reset();
        int i;
        for (i = 0; i < 10; ++i) {
            if (actions[i] != null) {
                actions[i].setEnabled(false);
            }
        }
        // Action 0 stays enabled even when there are no messages; the others wait until a list is
        // loaded.
        actions[0].setEnabled(true);
        MessageInfo[] messages;
        if ((messages = mail.getMessages()) != null) {
            Event[] events = new Event[messages.length];
            int len = messages.length;

            for (i = 0; i < len; ++i) {
                MessageInfo message = messages[i];
                Image icon = message.opened ? openIcon : this.icon;

                String subject = message.subject;
                if (subject == null || subject.length() == 0) {
                    // When there is no subject, the sender's address is shown instead.
                    subject = message.sender.getAddress(false);
                }

                // The event id is the message's array index, and it is what every controller call
                // receives.
                events[i] = new Event(this, i, icon, subject, 3);
            }
            super.setItems(events);
            if (selectedId >= 0) {
                i = selectedId;
                int screenItemsOffsetAfter;
                // If the list scrolled further than before, the old index moves by the same
                // amount. For example, selected 5 with offset 2 then 4 becomes 7, which is clamped
                // to the last entry, so 5 in a list of 6.
                if ((screenItemsOffsetAfter = getScrollOffset()) > screenItemsOffset) {
                    i += screenItemsOffsetAfter - screenItemsOffset;
                }

                if (i >= 0) {
                    if (i >= len) {
                        i = len - 1;
                    }
                    setSelectedIndex(i, false);
                }
            } else if (getScrollOffset() > 0) {
                setSelectedIndex(0, false);
            }
            for (i = 0; i < 10; ++i) {
                if (actions[i] != null) {
                    actions[i].setEnabled(true);
                }
            }

            updateActions(false);
        }

        updateScroll();

    }
}
