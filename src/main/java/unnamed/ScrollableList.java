/*
 * Base for a framed widget whose content scrolls vertically inside a clipped band between topY and
 * bottomY. Subclasses paint between beginPaint, which draws the background or frame, clips to the
 * band and translates by the scroll offset, and paintList, which undoes that translation, records
 * the content height and draws arrows, frame edges and row frames. While focusIndex is -1 the keys
 * scroll the content by scrollStep; scrollUp and scrollDown move focus among non-null rows once
 * scrolling reaches an end. Downward scrolling is bounded by the contentHeight passed to the last
 * paintList, so a paint must happen before scrolling down can take effect.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A framed list of up to three selectable rows with scrolling arrows.
 */
public abstract class ScrollableList extends Widget implements Scrollable
{
    /**
     * noColor turns off both the accent fill and the inner accent lines.
     */
    protected int accentColor;
    protected boolean showFrame;

    /**
     * Three fixed slots; null entries are skipped by focus movement and painting.
     */
    private ListItem[] rows = new ListItem[3];
    /**
     * -1 means no row has focus and up/down keys scroll the content.
     */
    private int focusIndex;
    /**
     * topY and bottomY bound the visible band inclusively, so its height is bottomY - topY + 1.
     */
    private int topY;
    private int bottomY;
    private int scrollStep;
    private int contentHeight;
    /**
     * Kept between 0 and contentHeight minus the visible band height.
     */
    private int scrollOffset;
    /**
     * Holds the translated and clipped Graphics only between beginPaint and paintList.
     */
    private Graphics paintGraphics;
    private int originX, originY;
    /**
     * When false, drawText and drawItem mirror x positions and anchor text to the right.
     */
    private boolean leftToRight;

    public ScrollableList(int id, String name) {
        super(id, name);

        accentColor = noColor;
    	leftToRight = !Settings.rtl;
        showFrame = true;
        resetLayout();
    }

    /**
     * Puts the band 15 pixels below top and 16 above bottom, e.g. top 0 and bottom 200 give a band
     * from 15 to 184, 170 pixels high; focus and scrolling are reset as well.
     */
    protected final void resetLayout()
    {
        focusIndex = -1;
        topY = top + 9 + 6;
        bottomY = bottom - 9 - 6 - 1;

        // One scroll step is one medium bold line height minus one, e.g. 17 for an 18-pixel font.
        scrollStep = Settings.mediumBoldFont.height - 1;
        contentHeight = 0;
        scrollOffset = 0;
    }

    protected final void resetScroll() {
        scrollOffset = 0;
    }

    protected final void setSize(int width, int height)
    {
        super.setSize(width, height);
        // The band depends on top and bottom, so it is recomputed after every resize, which also
        // clears focus and scroll.
        resetLayout();
    }

    /**
     * Returns 0 to request key repeat when a full step was taken and more may follow, otherwise
     * -1. Example with contentHeight 300, visible 170 and step 17: at offset 0 DOWN moves 17 and
     * returns 0; at offset 119 only 300 - 289 = 11 remain, so it moves 11 and returns -1. UP from
     * offset 10 clamps to 0 and returns -1.
     */
    public final int handleKey(int key)
    {
        int keyRepeat = -1;
        if (focusIndex < 0) {
            if (key == KEY_UP) {
                if (scrollOffset > 0) {
                    scrollOffset -= scrollStep;
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    } else {
                        keyRepeat = 0;
                    }
                    canvas.flushRepaint();
                }
            } else if (key == KEY_DOWN)  { 
                int amount = contentHeight - (scrollOffset + bottomY - topY + 1);
                if (amount > 0) {
                    if (amount > scrollStep) {
                        amount = scrollStep;
                        keyRepeat = 0;
                    }
                    scrollOffset += amount;
                    canvas.flushRepaint();
                }
            }
        }
        return keyRepeat;
    }

    /**
     * State 1 is a press; any other state stops the key repeater. The focus moves to the previous
     * non-null row and only the strip below the band is marked dirty; without such a row, focus
     * becomes -1 and the content scrolls up with repeat starting after 500 ms at 100 ms intervals.
     */
    protected final void scrollUp(int state)
    {
        if (state == 1)
        {
            int focus = focusIndex;
            while (--focusIndex >= 0)
            {
                if (rows[focusIndex] != null)
                {
                    canvas.markDirty(0, bottomY + 1, width, bottom - bottomY);
                    break;
                }
            }
            if (focusIndex < 0)
            {
                focusIndex = -1;
                if (scrollOffset > 0) {
                    scrollOffset -= scrollStep;
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    } else {
                        keyRepeater.start(KEY_UP, 500, 100);
                    }
                    canvas.flushRepaint();
                } else if (focusIndex != focus) {
                    canvas.flushRepaint();
                }
            }
        }
        else
        {
            keyRepeater.stop();
        }
    }

    /**
     * With no focus the content scrolls down until its end; once nothing is left (amount <= 0) the
     * search for a focusable row starts at row 0, and otherwise at the row after the current one.
     * If no non-null row is found, focusIndex stays unchanged.
     */
    protected final void scrollDown(int state)
    {
        if (state == 1)
        {
            int focus = focusIndex;
            if (focus < 0)
            {
                int amount = contentHeight - (scrollOffset + bottomY - topY + 1);
                if (amount > 0)
                {
                    if (amount > scrollStep)
                    {
                        amount = scrollStep;
                    }
                    scrollOffset += amount;
                    canvas.flushRepaint();
                    keyRepeater.start(KEY_DOWN, 500, 100);
                }
                else
                {
                    focus = 0;
                }
            }
            else
            {
                ++focus;
            }
            if (focus >= 0 && focus < rows.length)
            {
                for (int i = focus; i < rows.length; ++i)
                {
                    if (rows[i] != null)
                    {
                        focusIndex = i;
                        canvas.flushRepaint();
                        break;
                    }
                }
            }
        }
        else
        {
            keyRepeater.stop();
        }
    }

    /*
     * content related methods
     */

    protected void onSelectCommand(int type) {}

    /**
     * Returns false when the clipped band is empty. After the translate, content y equals
     * scrollOffset at the band top, e.g. topY 15 and offset 30 give originY -15, so content y 30
     * lands on screen y 15.
     */
    protected final boolean beginPaint(Graphics g)
    {
        super.paintBackground(g);

        // The anti-gap lines six pixels outside the band carry the frame edges and scroll arrows.
        int topAntiGapY = topY - 6;
        int bottomAntiGapY = bottomY + 6;
        int frameWidth = width - 18;

        if (Settings.useRoundFrame) {
            super.drawFrame(g, 1, 9, topY - 2, frameWidth, bottomAntiGapY - topAntiGapY -1);
        }
        else if (accentColor != noColor)
        {
            // Fill background including the antigaps
            g.setColor(accentColor);
            // The fill covers the band and part of both anti-gaps, inset one pixel from the
            // frame's left line.
            g.fillRect(10, topAntiGapY + 3, frameWidth - 1, bottomAntiGapY - topAntiGapY - 5);
        }
        
        g.clipRect(9, topY, frameWidth, bottomY - topY + 1);
        boolean ok = g.getClipHeight() > 0;
        originX = 9;
        originY = topY - scrollOffset;
        g.translate(originX, originY);
        paintGraphics = g;
        return ok;
    }

    /**
     * The translation is undone first so the overlay, arrows and frame use widget coordinates. The
     * contentHeight passed here is stored and later bounds handleKey and scrollDown.
     */
    protected final void paintList(Graphics g, int contentHeight)
    {
        g.translate(-originX, -originY);
        paintOverlay(g);
        // True when content remains below the visible band, e.g. 300 > 0 + 170 at offset 0.
        boolean canScrollDown = contentHeight > scrollOffset + bottomY - topY + 1;
        this.contentHeight = contentHeight;

        g.setColor(foregroundColor);

        int topAntiGapY =     topY - 6;
        int bottomAntiGapY = bottomY + 6;
        int horizontalCenter = width>>1;

        if (scrollOffset > 0) {
            g.setColor(foregroundColor);
            UiUtil.drawArrow(g, horizontalCenter, topAntiGapY, 13, 1);
        }
        if (canScrollDown) {
            g.setColor(foregroundColor);
            UiUtil.drawArrow(g, horizontalCenter, bottomAntiGapY, 13 , 2);
        }

        if (showFrame)
        {
            // Frame lines are drawn in colour 0 while no row has focus and in focusColor once one
            // has.
            g.setColor(focusIndex < 0 ? 0 : focusColor);

            g.drawLine(9, topAntiGapY, 9, bottomAntiGapY );
            g.drawLine(width - 9 - 1, topAntiGapY, width - 9 - 1, bottomAntiGapY);

            int xLeftRightTopEdge = 0,
            xRightLeftTopEdge = 0,
            xLeftRightBottomEdge = 0,
            xRightLeftBottomEdge = 0,
            xAccentLeftRightTopEdge = 0,
            xAccentRightLeftTopEdge = 0,
            xAccentLeftRightBottomEdge = 0,
            xAccentRightLeftBottomEdge = 0,
            xTopEdgeMid = 0,
            xBottomEdgeMid = 0,
            xAccentTopEdgeMid = 0,
            xAccentBottomEdgeMid = 0;

			xLeftRightTopEdge =  9;
			xRightLeftTopEdge = width - 9 - 1;

			xTopEdgeMid = (width >> 1) - 13;

			xLeftRightBottomEdge =  9;
			xRightLeftBottomEdge = width - 9 - 1;

			xBottomEdgeMid = (width >> 1) - 13;

			xAccentLeftRightTopEdge = 10;
			xAccentRightLeftTopEdge = width - 9 - 2;

			xAccentTopEdgeMid = (width >> 1) - 13;

			xAccentLeftRightBottomEdge = 10;
			xAccentRightLeftBottomEdge = width - 9 - 2;

			xAccentBottomEdgeMid = (width >> 1) - 13;
            // top edge
            if (scrollOffset > 0)
            {
			    // When an arrow is shown, the edge leaves a 26-pixel gap from centre - 13 to
			    // centre + 13 for it.
			    g.drawLine(xLeftRightTopEdge, topAntiGapY, xTopEdgeMid, topAntiGapY);
                g.drawLine((width >> 1) + 13, topAntiGapY, xRightLeftTopEdge, topAntiGapY);
                // Accent lines run two pixels inside the frame edges, one pixel in from each side.
                if (accentColor != noColor)
                {
                    g.setColor(accentColor);
                    g.drawLine(xAccentLeftRightTopEdge, topAntiGapY + 2, xAccentTopEdgeMid, topAntiGapY + 2);
                    g.drawLine((width >> 1) + 13, topAntiGapY + 2, xAccentRightLeftTopEdge, topAntiGapY + 2);
                }
            }
            else
            {
                g.drawLine(xLeftRightTopEdge, topAntiGapY, xRightLeftTopEdge, topAntiGapY);
                if (accentColor != noColor)
                {
                    g.setColor(accentColor);
                    g.drawLine(xAccentLeftRightTopEdge, topAntiGapY + 2, xAccentRightLeftTopEdge, topAntiGapY + 2);
                }
            }

            // bottom edge
            g.setColor(focusIndex < 0 ? 0 : focusColor);
            if (canScrollDown)
            {
                g.drawLine(xLeftRightBottomEdge, bottomAntiGapY, xBottomEdgeMid, bottomAntiGapY);
                g.drawLine((width >> 1) + 13, bottomAntiGapY, xRightLeftBottomEdge, bottomAntiGapY);
                if (accentColor != noColor)
                {
                    g.setColor(accentColor);
                    g.drawLine(xAccentLeftRightBottomEdge, bottomAntiGapY - 2, xAccentBottomEdgeMid, bottomAntiGapY - 2);
                    g.drawLine((width >> 1) + 13, bottomAntiGapY - 2, xAccentRightLeftBottomEdge, bottomAntiGapY - 2);
                }
            }
            else
            {
                g.drawLine(xLeftRightBottomEdge, bottomAntiGapY, xRightLeftBottomEdge, bottomAntiGapY);
                if (accentColor != noColor)
                {
                    g.setColor(accentColor);
                    g.drawLine(xAccentLeftRightBottomEdge, bottomAntiGapY - 2, xAccentRightLeftBottomEdge, bottomAntiGapY - 2);
                }
            }
		}

        // Each non-null row gets its own frame, highlighted when it holds focus.
        for (int i = 0; i < rows.length; ++i)
        {
            ListItem item = rows[i];
            // flag 2 hides the row frame
            if (item != null && (item.flags & 2) == 0) {
                UiUtil.drawFrame(g, item.left, item.top, item.left + item.width, item.top + item.height, 4, focusIndex == i ? 1 : 0);
            }
        }
    }

    /**
     * One less than the visible band height used by the scrolling code.
     */
    protected final int getContentHeight() { return bottomY - topY; }

    /**
     * x and y are content coordinates inside the translated frame; topY - originY equals
     * scrollOffset, so text above the scrolled-off part or beyond yMax is skipped. In
     * right-to-left mode xEdge is mirrored within the frame width, e.g. width 240 and xEdge 10
     * give 212 with a RIGHT anchor.
     */
    protected final void drawText(char[] text, Font2 font, int xEdge, int y)
    {
        int yMax = (topY - originY) + bottomY - (font.height >> 2);
        if (text == null || y < (topY - originY - font.height) || y > yMax) {return;}

        int anchor;
        if (leftToRight) anchor = (Graphics.TOP | Graphics.LEFT);
        else {
            anchor = (Graphics.TOP | Graphics.RIGHT);
            xEdge = width - 18 - xEdge;
        }
        font.drawChars(text, paintGraphics, 0, text.length, xEdge,y,anchor);
    }

    protected final int drawItem(TextBuffer text, Font2 font, int xEdge, int y, int h)
    {
        return drawItem(text, font, xEdge, y, h, false);
    }

    /**
     * Draws each line of the buffer and returns the y below the last one. Lines outside yMin..yMax
     * are skipped with skipLine but still advance y, and a line of width 0 advances only half a
     * line. A non-positive h falls back to the font height.
     */
    protected final int drawItem(TextBuffer text, Font2 font, int xEdge, int y, int h, boolean centered)
    {
        if (!text.hasText()) {return y;}
        if (h <= 0) {h = font.height;}
        int anchor = Graphics.TOP;
        if (centered)
        {
            anchor |= Graphics.HCENTER;
            // Centring uses the middle of the frame in translated coordinates, e.g. width 240
            // gives 120 - 9 = 111.
            xEdge = (width>>1) - 9;
        }
        else if (leftToRight)
        {
            anchor |= Graphics.LEFT;
        }
        else
        {
            anchor |= Graphics.RIGHT;
            xEdge = width - 18 - xEdge;
        } 
        int yMax = (topY - originY) + bottomY - (font.height >> 2);
        int yMin = (topY - originY) - h;
        do
        {
            int lineWidth = 0;
            if (y >= yMin && y <= yMax)
                lineWidth = text.drawLine(paintGraphics, font, xEdge, y, anchor);
            else
                lineWidth = text.skipLine();
            y += (lineWidth == 0 ? (h >> 1) : h);
        }
        while (text.nextLine());
        return y;
    }
}
