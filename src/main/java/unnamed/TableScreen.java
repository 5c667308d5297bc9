package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Single text screen: a TextBuffer laid out in one font and centered vertically
 * in a framed box above the bottom item row.
 */
public final class TableScreen extends Widget {

    private TextBuffer buffer;
    private GameHost host;
    private int bottomY;
    private int itemX;
    private int itemAreaWidth;

    public TableScreen(int mode, Panel panel) {
        super(mode, Settings.title);
        this.host = (GameHost) panel;
        this.buffer = new TextBuffer();
    }

    /**
     * Recompute the item margins and the bottom line of the text box.
     */
    public final void layout() {
        super.layout();
        this.itemX = super.width * 6 / 100 + 8;
        this.itemAreaWidth = super.width - this.itemX - this.itemX;
        this.bottomY = super.height - 8 - 31;
    }

    /**
     * Screen size changed. Update the geometry; if the screen was visible, reload its text and items.
     */
    protected final void resize(int width, int height) {
        boolean wasVisible = false;
        if (this.isVisible()) {
            wasVisible = true;
            this.setVisible(false);
        }
        super.resize(width, height);
        this.itemX = super.width * 6 / 100 + 8;
        this.itemAreaWidth = super.width - this.itemX - this.itemX;
        this.bottomY = super.height - 8 - 31;
        if (wasVisible) {
            this.buffer.setText(this.host.getText());
            this.loadItems(this.host.getItems(), this.itemX, this.bottomY, this.itemAreaWidth,
                    null, this.host.getSelection());
        }
    }

    /**
     * Update model and selection state and reload the widget items.
     */
    public final void update() {
        this.buffer.setText(this.host.getText());
        this.loadItems(this.host.getItems(), this.itemX, this.bottomY, this.itemAreaWidth,
                null, this.host.getSelection());
    }

    /**
     * Update model text and reload the widget items.
     */
    public final void activate() {
        this.buffer.setText(this.host.getText());
        this.reloadItems();
    }

    /**
     * Paint body. Lays out the TextBuffer in one font on first paint and draws it centered.
     */
    protected final void paintBody(Graphics graphics) {
        this.paintBackground(graphics);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, this.top, super.width, super.height - this.top);
        int boxTop = this.top + 8;
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(6, boxTop, super.width - 6 - 6, super.height - 8 - boxTop);
        graphics.setColor(9611967);
        graphics.drawRect(6, boxTop, super.width - 6 - 6 - 1, super.height - 8 - boxTop - 1);
        Font2 font = Settings.largeFont;
        graphics.setColor(0);
        int textWidth = super.width - 10;
        int textHeight = this.bottomY - 4 - 4;
        TextBuffer text = this.buffer;
        if (text.lineCount == 0) {
            int maxLines = (textHeight + 1 - 16 - 2) / (font.height + 2);
            UiUtil.layoutText(text, font, maxLines, textWidth - 10);
        }
        if (!this.buffer.hasMore()) {
            return;
        }
        int lineHeight = font.height;
        int centerX = super.width / 2;
        int y = 16 + (textHeight - 16 - this.buffer.lineCount * lineHeight) / 2;
        int result;
        // a positive result is a drawn line, zero an empty line, a negative one the end
        do {
            result = this.buffer.drawLine(graphics, font, centerX, y, 17);
            if (result > 0) {
                y += lineHeight;
            } else {
                y += lineHeight >> 1;
            }
        } while (result >= 0);
    }
}
