/*
 * Shows a detail page for a Model: an optional icon and title, then address, phone, note and
 * category/link tag sections, followed by a list of up to eight action buttons. initItems must run
 * before updateEnabled or paintContent, because it creates the button, flag and label arrays those
 * methods use. updateEnabled filters the buttons using the model's phone and the state and level
 * of model.node, then rebuilds the list. handleItem finds the pressed button's index by identity
 * and calls the matching Model action.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemPanel extends ScrollableList {
    private Button[] items;
    private boolean[] enabled;
    private char[] labelPhone;
    private char[] labelAddress;
    private char[] labelNote;
    private char[] labelTags;
    private TextBuffer textBuffer;
    private Model model;

    /**
     * The parent is cast to Model, so a parent of any other Panel type throws ClassCastException
     * here.
     */
    public ItemPanel(int id, Panel parent) {
        super(id, StringTable.getString(181));
        this.model = (Model) parent;
    }

    /**
     * Each button index also selects the Model action in handleItem, so the order of btnIds must
     * match the switch there.
     */
    public final void initItems() {
        super.initItems();
        this.enabled = new boolean[8];
        this.items = new Button[8];
        this.textBuffer = new TextBuffer();
        short[] btnIds = new short[]{458, 459, 394, 370, 393, 372, 385, 386};
        for (int i = 0; i < 8; ++i) {
            this.items[i] = new Button(btnIds[i]);
        }
        // A null slot 3 is never enabled in updateEnabled, and no real button matches it in
        // handleItem, so routeTo is unreachable from the list.
        this.items[3] = null;
        // Each label is a string-table entry with ":" appended, then passed through processChars.
        this.labelPhone = UiUtil.processChars(StringTable.getStringAppended(285, ":"));
        this.labelAddress = UiUtil.processChars(StringTable.getStringAppended(290, ":"));
        this.labelNote = UiUtil.processChars(StringTable.getStringAppended(287, ":"));
        this.labelTags = UiUtil.processChars(StringTable.getStringAppended(288, ":"));
    }

    /**
     * State and level default to 0 when the model has no node. Example: level 4, state 5 and an
     * empty phone leave only buttons 0, 1, 6 and 7 in the list. Slot 3 is null, 2 is cut for
     * lacking a phone, 5 is cut by level 4, and 4 is cut by state 5.
     */
    public final void updateEnabled() {
        super.updateEnabled();
        int state = 0;
        int level = 0;
        if (this.model.node != null) {
            state = this.model.node.getState();
            level = this.model.node.getLevel();
        }
        for (int i = 0; i < 8; ++i) {
            this.enabled[i] = this.items[i] != null;
        }
        if (this.model.phone == null || this.model.phone.length() <= 0) {
            this.enabled[2] = false;
        }
        // Buttons 6 and 7 appear only at level 4.
        this.enabled[6] = false;
        this.enabled[7] = false;
        if (level == 4) {
            this.enabled[6] = true;
            this.enabled[7] = true;
            this.enabled[5] = false;
        } else if (state == 4) {
            this.enabled[5] = false;
        }
        if (state == 5) {
            this.enabled[4] = false;
        }
        // The list is rebuilt in a fixed order: command 6, the enabled buttons in index order,
        // then commands 11 and 0.
        this.clearItems();
        this.addCommand(6);
        for (int i = 0; i < 8; ++i) {
            if (!this.enabled[i]) continue;
            this.addItem(this.items[i]);
        }
        this.addCommand(11);
        this.addCommand(0);
    }

    public final void onActivate() {
        this.model.onUpdate();
        this.resetLayout();
    }

    /**
     * Sections are stacked downwards, with bottom tracking the lowest y drawn so far. Each section
     * leaves a gap of lineSpacing, draws a small-font label, and puts its content one itemHeight
     * below the label. If beginPaint returns false, nothing is drawn and paintList gets a bottom
     * of 0.
     */
    protected final void paintContent(Graphics g) {
        Font2 smallFont = Settings.smallFont;
        Font2 font = Settings.mediumFont;
        // For example, a font height of 15 gives itemHeight 16 and lineSpacing 8.
        int itemHeight = font.height + 1;
        int lineSpacing = itemHeight >> 1;
        int bottom = 0;
        if (super.beginPaint(g)) {
            int width = this.width;
            int textX = 21;
            // divider is the right edge for the white header fill and for text wrapping; width 240
            // gives 215.
            int divider = width - 18 - 7;
            String title = this.model.title;
            Image image = this.model.icon;
            int iconX = 0;
            int iconHeight = 0;
            // The title moves right by the icon width plus 7. Without a title the icon is centred,
            // so width 240 with a 32-wide icon gives iconX 104. In RTL the icon sits 21 pixels
            // from the right edge.
            if (image != null) {
                int n = image.getWidth() + 7;
                iconX = 21;
                textX += n;
                if (title == null) {
                    iconX = (width - image.getWidth()) / 2;
                } else if (Settings.rtl) {
                    iconX = width - 21 - image.getWidth();
                }
                iconHeight = image.getHeight();
            }
            // The one textBuffer is reused for the title, address and note, so each setText must
            // be followed by layout before drawItem.
            this.textBuffer.setText(title);
            if (title != null) {
                UiUtil.layoutText(this.textBuffer, font, 3, divider - textX - 7);
            }
            // The white header fill is as tall as the larger of the wrapped title and the icon.
            int h = itemHeight * this.textBuffer.lineCount;
            if (h < iconHeight) {
                h = iconHeight;
            }
            g.setColor(16777215);
            g.fillRect(7, 0, divider - 7, h);
            if (image != null) {
                g.drawImage(image, iconX, 0, 0);
            }
            g.setColor(0);
            if (title != null) {
                bottom = this.drawItem(this.textBuffer, font, textX, 0, itemHeight);
            }
            // Starting the next section below both the title and the icon keeps it from
            // overlapping a tall icon.
            if (iconHeight > bottom) {
                bottom = iconHeight;
            }
            String address = this.model.address;
            if (address != null) {
                h = bottom + lineSpacing;
                g.setColor(0);
                this.drawText(this.labelAddress, smallFont, 7, h);
                int textY = h + itemHeight;
                this.textBuffer.setText(address);
                UiUtil.layoutText(this.textBuffer, font, 10, divider - 21);
                g.setColor(0);
                bottom = this.drawItem(this.textBuffer, font, 21, textY, itemHeight);
            }
            String phone = this.model.phone;
            if (phone != null) {
                h = bottom + lineSpacing;
                g.setColor(0);
                this.drawText(this.labelPhone, smallFont, 7, h);
                int textY = h + itemHeight;
                g.setColor(0);
                // The phone is drawn as a single unwrapped line, so its bottom is simply one
                // itemHeight below textY.
                this.drawText(phone.toCharArray(), font, 21, textY);
                bottom = textY + itemHeight;
            }
            String note = this.model.note;
            if (note != null) {
                h = bottom + lineSpacing;
                g.setColor(0);
                this.drawText(this.labelNote, smallFont, 7, h);
                int textY = h + itemHeight;
                this.textBuffer.setText(note);
                UiUtil.layoutText(this.textBuffer, font, 10, divider - 21);
                g.setColor(0);
                bottom = this.drawItem(this.textBuffer, font, 21, textY, itemHeight);
            }
            // Tags are drawn only when both category and link are present. The category gets a
            // trailing "," (", " in RTL, where processChars is skipped). The link follows on the
            // same line if it ends before divider, otherwise it goes on the next line at x 21.
            // Example: tagsX 81 plus a link 150 wide reaches 231, which is not below 215, so the
            // link wraps.
            if (this.model.category != null && this.model.link != null) {
                h = bottom + lineSpacing;
                g.setColor(0);
                this.drawText(this.labelTags, smallFont, 7, h);
                int textY = h + itemHeight;
                int tagsX = 21;
                g.setColor(0);
                int n = this.model.category.length;
                char[] chars = null;
                if (Settings.rtl) {
                    chars = new char[n + 2];
                    System.arraycopy(this.model.category, 0, chars, 0, n);
                    chars[n++] = ',';
                    chars[n] = ' ';
                } else {
                    chars = new char[n + 1];
                    System.arraycopy(this.model.category, 0, chars, 0, n);
                    chars[n] = ',';
                    UiUtil.processChars(chars);
                }
                this.drawText(chars, font, tagsX, textY);
                tagsX += font.measureChars(chars, 0, chars.length);
                chars = new char[this.model.link.length];
                if (Settings.rtl) {
                    System.arraycopy(this.model.link, 0, chars, 0, this.model.link.length);
                } else {
                    System.arraycopy(this.model.link, 0, chars, 0, this.model.link.length);
                    UiUtil.processChars(chars);
                }
                // The link's own width is measured after processChars, so the fit test uses the
                // text as drawn.
                if (tagsX + font.measureChars(chars, 0, chars.length) < divider) {
                    this.drawText(chars, font, tagsX, textY);
                } else {
                    textY += itemHeight;
                    this.drawText(chars, font, 21, textY);
                }
                // The tag section ends itemHeight minus 2 below its last line, a little tighter
                // than the other sections.
                bottom = textY + (itemHeight - 2);
            }
        }
        this.paintList(g, bottom);
    }

    /**
     * The pressed button is matched by reference against the eight slots, and anything else falls
     * through to ScrollableList's handling.
     */
    public final void handleItem(Button item) {
        int index = -1;
        for (int i = 0; i < 8; ++i) {
            if (item != this.items[i]) continue;
            index = i;
            break;
        }
        switch (index) {
            case 0: {
                this.model.markRead(false);
                break;
            }
            case 1: {
                this.model.markRead(true);
                break;
            }
            case 2: {
                this.model.send();
                break;
            }
            case 3: {
                this.model.routeTo();
                break;
            }
            case 4: {
                this.model.call();
                break;
            }
            case 5: {
                this.model.addToBook();
                break;
            }
            case 6: {
                this.model.reply();
                break;
            }
            case 7: {
                this.model.move();
                break;
            }
            default: {
                super.handleItem(item);
            }
        }
    }
}
