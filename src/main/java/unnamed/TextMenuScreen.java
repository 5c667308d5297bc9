/*
 * Scrollable screen that shows text from a GameHost and two command buttons. onEnter creates the
 * buttons with empty labels, and loadItems then gives them the host's labels and wraps the host's
 * text. Either button, or a select release, calls back into the host. The text is drawn above the
 * list and is vertically centered when the host asks for it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextMenuScreen extends ScrollableList {

    private GameHost menuSource;

    private Button firstItem;
    private Button secondItem;

    private TextBuffer textView;

    private Font2 textFont;

    public TextMenuScreen(int id, Panel source) {
        super(id, null);
        this.menuSource = (GameHost) source;
    }

    public final void onEnter() {
        super.onEnter();

        // Empty labels, filled in by loadItems().
        String empty = "";

        firstItem = new Button(empty, 9);
        secondItem = new Button(empty, -1);

        addCommand(firstItem);
        addCommand(secondItem);

        textFont = Settings.defaultFont;

        textView = new TextBuffer();
    }

    public final void loadItems() {
        super.loadItems();

        // Change the menu items
        firstItem.setLabel(StringTable.getString(menuSource.firstLabelId));
        secondItem.setLabel(StringTable.getString(menuSource.secondLabelId));

        // Change the text
        textView.setText(menuSource.text);

        // Example: a 240-pixel-wide screen wraps the text at 210 pixels.
        final int clipWidth = width - 18 - 12;

        UiUtil.layoutText(textView, textFont, 50, clipWidth);
    }

    public final void release() {
        textView.setText(null, false);
    }

    protected final void initLayout() {
        super.initLayout();
        scroller.setPadding(17);
    }

    protected final void paintBody(Graphics g) {
        int y = 0;

        if (super.beginPaint(g)) {
            if (textView.hasText()) {
                g.setColor(foregroundColor);

                // Center the text vertically when it is shorter than the content area.
                if (menuSource.centered) {
                    // Example: 4 lines of 15 pixels give 70; in a 200-pixel content area the text
                    // then starts at y 65.
                    int contentHeightLogical = textView.lineCount * textFont.lineHeight + 10;
                    y = contentHeightLogical < getContentHeight() ? (getContentHeight() - contentHeightLogical) / 2 : 0;
                }

                y = super.drawItem(textView, textFont, 6, y, 0, menuSource.centered);
            }
        }

        // The list is drawn below the text, from the y returned by drawItem, or from 0 when no
        // text was drawn.
        super.paintList(g, y);
    }

    public final void onCommand(Button item) {
        if (item == firstItem) {
            menuSource.selectFirst();
        } else if (item == secondItem) {
            menuSource.selectSecond();
        } else {
            super.onCommand(item);
        }
    }

    /**
     * Only a release (type 2) triggers the first item.
     */
    protected final void onSelectCommand(int type) {
        if (type == 2) menuSource.selectFirst();
    }
}
