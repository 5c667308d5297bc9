/*
 * Shows a title and a list of label/value text pairs, chosen by the host's helpTopic and
 * helpVariant fields. layout must run first: it allocates the title and row buffers, the call
 * button and the commands. update then rebuilds the rows only when topic or variant differs from
 * the last build; it fills the rows through addLine and wraps every buffer to the screen width.
 * paintBody draws what update left. Row buffers are reused across rebuilds, and rowCount alone
 * tells how many hold current text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen showing a title and label/value rows chosen by the host's mode and variant.
 * Layout for rows:
 *   [label (title font)]
 *   [value (row font)]
 */
public final class MenuScreen extends ScrollableList {

    /**
     * Number of label/value rows in use.
     */
    private int rowCount;
    /**
     * Heading text wrapped with titleFont. Topic 100 never sets it, so after a rebuild for that
     * topic it stays empty.
     */
    private TextBuffer title;
    /**
     * Label TextBuffers, grown by addLine when needed.
     */
    private TextBuffer[] labelBuffers;
    /**
     * Value TextBuffers, paired 1:1 with labelBuffers.
     */
    private TextBuffer[] valueBuffers;
    /**
     * Cast from the Panel given to the constructor. A panel that is not a GameHost fails there
     * with ClassCastException.
     */
    private GameHost host;
    private Button callButton;
    /**
     * Mode and variant the rows were last built for.
     */
    private int lastTopic;
    private int lastVariant;
    private Font2 titleFont;
    private Font2 rowFont;
    /**
     * Appended to labels of rows added with withSeparator true.
     */
    private String labelSeparator = " :";

    /**
     * Both last values start at 0. If the host also reports topic 0 and variant 0, the first
     * update builds nothing.
     */
    public MenuScreen(int id, Panel host) {
        super(id, StringTable.getString(617));
        this.host = (GameHost) host;
        this.rowCount = 0;
        this.lastVariant = 0;
        this.lastTopic = 0;
        this.titleFont = Settings.largeFont;
        this.rowFont = Settings.smallFont;
    }

    /**
     * Allocates the title and five label/value rows and adds the button.
     */
    public final void layout() {
        super.layout();
        this.reinit();
        this.title = new TextBuffer(null, 4);
        // Topics 100 and 601 add six rows each, so on those topics addLine grows these arrays past
        // five.
        this.labelBuffers = new TextBuffer[5];
        this.valueBuffers = new TextBuffer[5];
        for (int i = 0; i < 5; i++) {
            this.labelBuffers[i] = new TextBuffer(null, 4);
            this.valueBuffers[i] = new TextBuffer(null, 8);
        }
        this.callButton = new Button((short) 447);
        this.addButton(this.callButton);
        this.addCommand(6);
        this.addCommand(0);
    }

    /**
     * Rebuilds title and rows when the host's mode or variant changed.
     */
    public final void update() {
        // reinit runs on every update, even when nothing is rebuilt.
        this.reinit();
        int topic = this.host.helpTopic;
        int variant = this.host.helpVariant;
        // Comparing both values avoids rewrapping all text on every update. A change in variant
        // alone, as used by topic 650, still forces a rebuild.
        if (this.lastTopic != topic || this.lastVariant != variant) {
            this.title.setText(null, false);
            // Only value buffers are cleared. Label buffers past the new rowCount keep old text,
            // but paintBody never reaches them.
            for (int i = 0; i < this.valueBuffers.length; i++) {
                this.valueBuffers[i].setText(null, false);
            }
            this.rowCount = 0;

            switch (topic) {
                case 100:
                    this.addLine((short) 626, false, (short) 627);
                    this.addLine((short) 489, true, (short) 621);
                    this.addLine((short) 504, true, (short) 624);
                    this.addLine((short) 487, true, (short) 619);
                    this.addLine((short) 490, true, (short) 622);
                    this.addLine((short) 556, true, (short) 625);
                    break;
                case 300:
                    this.title.setText(StringTable.getString(654));
                    this.addLine((short) 251, true, (short) 657);
                    this.addLine((short) 252, true, (short) 655);
                    this.addLine((short) 397, true, (short) 658);
                    this.addLine((short) 373, true, (short) 656);
                    this.addLine((short) 659, false, (short) 660);
                    break;
                case 499:
                    this.title.setText(StringTable.getChars(661));
                    this.addLine((short) 522, true, (short) 663);
                    this.addLine((short) 523, true, (short) 664);
                    this.addLine((short) 541, true, (short) 662);
                    break;
                case 600:
                    this.title.setText(StringTable.getChars(649), false);
                    this.addLine((short) 503, true, (short) 651);
                    this.addLine((short) 504, true, (short) 694);
                    this.addLine((short) 505, true, (short) 653);
                    this.addLine((short) 490, true, (short) 650);
                    break;
                case 601:
                    this.title.setText(StringTable.getChars(633));
                    this.addLine((short) 227, true, (short) 634);
                    this.addLine((short) 228, true, (short) 638);
                    this.addLine((short) 231, true, (short) 640);
                    this.addLine((short) 233, true, (short) 637);
                    this.addLine((short) 226, true, (short) 639);
                    this.addLine((short) 632, false, (short) 635);
                    break;
                case 602:
                    this.title.setText(StringTable.getChars(665));
                    this.addLine((short) 374, true, (short) 667);
                    this.addLine((short) 375, true, (short) 666);
                    this.addLine((short) 393, true, (short) 668);
                    this.addLine((short) 376, true, (short) 669);
                    break;
                case 610:
                    this.title.setText(StringTable.getChars(695), false);
                    this.addLine((short) 215, true, (short) 696);
                    this.addLine((short) 214, false, (short) 697);
                    this.addLine((short) 213, false, (short) 698);
                    this.addLine((short) 387, true, (short) 699);
                    break;
                case 650:
                    this.title.setText(StringTable.getChars(641), false);
                    // Bit 2 adds four rows. Bit 1 adds one row, and two more when bit 2 is also
                    // set. For example, variant 3 gives 4 + 1 + 2 = 7 rows, variant 1 gives one
                    // row, and variant 0 gives only the title.
                    if ((variant & 2) != 0) {
                        this.addLine((short) 458, true, (short) 692);
                        this.addLine((short) 459, true, (short) 693);
                        this.addLine((short) 376, true, (short) 643);
                        this.addLine((short) 393, true, (short) 648);
                    }
                    if ((variant & 1) != 0) {
                        this.addLine((short) 384, true, (short) 642);
                        if ((variant & 2) != 0) {
                            this.addLine((short) 385, true, (short) 645);
                            this.addLine((short) 386, true, (short) 644);
                        }
                    }
                    break;
                case 651:
                    this.title.setText(StringTable.getChars(670));
                    this.addLine((short) 216, true, (short) 671);
                    this.addLine((short) 223, true, (short) 672);
                    break;
                case 910:
                    // One row with no label, so only its value text is painted.
                    this.title.setText("");
                    this.addLine((short) -1, false, (short) 682);
                    break;
                default:
                    break;
            }

            // Wrapping width is the screen width less 18 and 8; for example, a 240-pixel-wide
            // screen wraps at 214.
            int wrapWidth = this.width - 18 - 8;
            UiUtil.layoutText(this.title, this.titleFont, 10, wrapWidth);
            // Only rows filled in this rebuild are wrapped, up to rowCount.
            for (int i = 0; i < this.rowCount; i++) {
                UiUtil.layoutText(this.labelBuffers[i], this.titleFont, 10, wrapWidth);
                UiUtil.layoutText(this.valueBuffers[i], this.rowFont, 10, wrapWidth);
            }
            // Recorded after building, so a later update with the same pair skips all of the work
            // above.
            this.lastTopic = topic;
            this.lastVariant = variant;
        }
    }

    /**
     * Appends a label+value row, growing the arrays when they are full.
     * A key of -1 gives an empty text; the label gets the separator appended when shortTitle is set.
     */
    private void addLine(short labelKey, boolean withSeparator, short valueKey) {
        // The value is looked up with the <APP_NAME> placeholder and Settings.title, so value text
        // can carry the application title.
        char[] valueText = (valueKey == -1)
                ? "".toCharArray()
                : StringTable.getStringReplacedIfSet(valueKey, "<APP_NAME>", Settings.title);

        char[] labelText;
        if (labelKey == -1) {
            labelText = "".toCharArray();
        } else if (withSeparator) {
            labelText = StringTable.getStringAppended(labelKey, labelSeparator);
        } else {
            labelText = StringTable.getChars(labelKey);
        }

        // Growth leaves room for two rows past the current count. At rowCount 5 the arrays go from
        // 5 to 7 entries: the five buffers in use are copied, and fresh buffers are created only
        // for the new slots.
        if (this.rowCount >= this.valueBuffers.length) {
            int oldLabelLen = this.labelBuffers.length;
            TextBuffer[] newLabels = new TextBuffer[this.rowCount + 2];
            System.arraycopy(this.labelBuffers, 0, newLabels, 0, this.rowCount);
            this.labelBuffers = newLabels;
            TextBuffer[] newValues = new TextBuffer[this.rowCount + 2];
            System.arraycopy(this.valueBuffers, 0, newValues, 0, this.rowCount);
            this.valueBuffers = newValues;
            // Starting at the old length fills only the slots the copy left null.
            for (int k = oldLabelLen; k < this.labelBuffers.length; k++) {
                this.labelBuffers[k] = new TextBuffer(null, 4);
                this.valueBuffers[k] = new TextBuffer(null, 8);
            }
        }

        // Existing buffers are refilled with setText rather than replaced, so their allocated
        // capacity is kept across rebuilds.
        TextBuffer labelBuf = this.labelBuffers[this.rowCount];
        labelBuf.setText(labelText, false);
        TextBuffer valueBuf = this.valueBuffers[this.rowCount];
        valueBuf.setText(valueText, false);
        this.rowCount++;
    }

    /**
     * Paints the title, then each label (titleFont) and value (rowFont) row,
     * with half a row-font height between rows.
     */
    protected final void paintBody(Graphics g) {
        int y = 0;
        // When beginPaint returns false, nothing is drawn and y stays 0 for paintList.
        if (super.beginPaint(g)) {
            g.setColor(this.textColor);
            y = super.drawItem(this.title, this.titleFont, 4, 0, this.titleFont.height);
            for (int row = 0; row < this.rowCount; row++) {
                TextBuffer labelBuf = this.labelBuffers[row];
                // Empty buffers are skipped without moving y, for example the blank label of a row
                // added with key -1.
                if (labelBuf.hasMore()) {
                    y = super.drawItem(labelBuf, this.titleFont, 4, y, this.titleFont.height);
                }
                TextBuffer valueBuf = this.valueBuffers[row];
                if (valueBuf.hasMore()) {
                    y = super.drawItem(valueBuf, this.rowFont, 4, y, this.rowFont.height);
                }
                // Spacing between rows is half the row-font height, using integer division; a
                // 13-pixel font gives 6.
                y += this.rowFont.height / 2;
            }
        }
        // Runs whether or not the body was drawn, with y as the bottom of the drawn text.
        super.paintList(g, y);
    }

    /**
     * The call button disables command 209 and binds it as 203; no button dials the support number.
     */
    public final void onButton(Button pressed) {
        if (pressed == this.callButton) {
            // Screen 209 is cast to Command2, disabled, and bound to the controller under 203. The
            // method then returns without passing the button on.
            Command2 command = (Command2) this.controller.getScreen(209);
            command.setEnabled(false);
            this.controller.bind(203, command);
            return;
        }
        // A null button is handled here and never reaches the superclass.
        if (pressed == null) {
            this.controller.dial("1-555-555-0100");
            return;
        }
        // Any other button falls through to ScrollableList.
        super.onButton(pressed);
    }

}
