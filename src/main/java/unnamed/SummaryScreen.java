/*
 * Shows a position summary built from the host's Account: a header, latitude and longitude beside
 * an icon, a satellite count, and heading, altitude and speed rows with labels. layout measures
 * fonts, the icon and the labels to fix the geometry. loadDetails, called from update, activate
 * and onReload, turns account fields into char arrays, using dash placeholders for missing values.
 * paintBody only draws those prepared arrays. onEnter records whether the host had a session, and
 * that flag decides whether key 2 and back are forwarded to the session.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Summary screen: a header, an icon with the coordinates beside it, and a labelled
 * info panel below. An action button is added when Settings.showButton is set.
 */
public final class SummaryScreen extends Widget {

    /**
     * Four '-' characters, drawn for latitude and longitude when no value is available.
     */
    private static final char[] dashes = new char[]{45, 45, 45, 45};

    private Button button;
    private char[] bearingText;    // compass point of the heading
    private char[] altitudeText;
    private char[] altitudeLabel;
    /**
     * Icon top plus icon height, one small-font line and 4 pixels; the three info rows are laid
     * out below it.
     */
    private int iconRowBottom;
    /**
     * Set to the full widget height in layout. The info rows share the space between iconRowBottom
     * and this.
     */
    private int infoPanelBottom;
    private Image icon;
    private SummaryHost host;
    private boolean hasSession;    // true if host.session was set when the screen was entered
    private int iconX;
    private int iconRowTop;
    private char[] latText;
    private char[] lonText;
    private char[] speedText;
    private char[] speedLabel;
    private char[] timeText;
    private char[] headingLabel;
    /**
     * Measured label width plus 4, used to offset the heading value from its label.
     * speedLabelWidth and altitudeLabelWidth work the same way for their rows.
     */
    private int headingLabelWidth;
    private char[] headerText;
    private char[] satellitesText;
    private int speedLabelWidth;
    private int altitudeLabelWidth;
    private int headerWidth;
    /**
     * Reused for every satellite-count string, cleared with setLength(0) before each use.
     */
    private StringBuffer textBuffer;

    public SummaryScreen(int mode, Panel panel) {
        super(mode, StringTable.getString(192));
        this.host = (SummaryHost) panel;
        this.hasSession = false;
        this.textBuffer = new StringBuffer(48);
        this.hint = null;
    }

    /**
     * Recompute interior geometry off Settings-selected fonts and icon dims.
     */
    public final void layout() {
        super.layout();
        this.infoPanelBottom = super.height;
        Font2 font;
        if ("he".equals("ar")) {
            font = Settings.largeFontRtl;
        } else {
            font = Settings.largeFont;
        }

        this.icon = ImageCache.getImage(ImageIds.ICON);
        // Places the icon flush against the right edge of the widget.
        this.iconX = super.width - this.icon.getWidth();
        // The icon row starts one large-font line plus 4 pixels below the widget top, leaving room
        // for the header.
        this.iconRowTop = font.height + 4 + this.top;
        if ("he".equals("ar")) {
            font = Settings.smallFontRtl;
        } else {
            font = Settings.smallFont;
        }

        // For example, with iconRowTop 30, a 40-pixel icon and a 12-pixel small font, this gives
        // 30 + 40 + 12 + 4 = 86.
        this.iconRowBottom = this.iconRowTop + this.icon.getHeight() + font.height + 4;
        // Labels get ": " and go through processChars before they are measured, so the widths
        // match the text actually drawn.
        this.speedLabel = UiUtil.processChars(StringTable.getStringAppended(291, ": "));
        this.altitudeLabel = UiUtil.processChars(StringTable.getStringAppended(292, ": "));
        this.headingLabel = UiUtil.processChars(StringTable.getStringAppended(293, ": "));
        if ("he".equals("ar")) {
            font = Settings.smallFontRtl;
        } else {
            font = Settings.smallFont;
        }

        String unitName;
        if (AppSettings.isMetric()) {
            unitName = StringTable.getString(596);
        } else {
            unitName = StringTable.getString(595);
        }

        char[] sample = ("888 " + unitName).toCharArray();
        this.headerWidth = font.measure(sample, 0, sample.length);
        char[] label = this.speedLabel;
        // The 4 extra pixels separate each label from its value.
        this.speedLabelWidth = font.measure(label, 0, label.length) + 4;
        label = this.altitudeLabel;
        this.altitudeLabelWidth = font.measure(label, 0, label.length) + 4;
        label = this.headingLabel;
        this.headingLabelWidth = font.measure(label, 0, label.length) + 4;
    }

    public final void onEnter() {
        // The flag is taken once per entry. The key handlers also check host.session directly
        // before forwarding.
        this.hasSession = this.host.session != null;
        // A new button is created and added on each entry whenever showButton is set.
        if (Settings.showButton) {
            this.button = new Button((short) 412);
            this.addButton(this.button);
        }
        this.addCommand(6);
        this.addCommand(0);
    }

    public final void onKey() {
        this.resetLayout();
    }

    public final void update() {
        this.loadDetails();
    }

    /**
     * Button (412) calls onSummaryAction, no button calls onSummaryBack.
     */
    protected final void onButton(Button pressed) {
        if (pressed == this.button) {
            this.host.onSummaryAction();
            return;
        }

        if (pressed == null) {
            this.host.onSummaryBack();
            return;
        }
        super.onButton(pressed);
    }

    /**
     * Key event. With a session, key 2 is forwarded to host.session.
     */
    protected final void pressKey(int key) {
        // Press and release of key 2 are both forwarded with this screen's id, so the session sees
        // matched pairs.
        if (this.hasSession && key == 2 && this.host.session != null) {
            this.host.session.onPress(this.getId());
        }
    }

    protected final void releaseKey(int key) {
        if (this.hasSession && key == 2 && this.host.session != null) {
            this.host.session.onRelease(this.getId());
        }
    }

    /**
     * Back handling: with a session, hand back(400) to it; else default.
     */
    protected final void onBack() {
        if (this.hasSession) {
            // With a session, the default back handling is skipped entirely.
            this.host.session.back(400);
            return;
        }
        super.onBack();
    }

    public final void activate() {
        this.loadDetails();
        this.reloadItems();
    }

    public final void onReload() {
        this.loadDetails();
        this.reloadItems();
    }

    /**
     * Refreshes host data and formats latitude, longitude, time, bearing,
     * speed, size and count values (or dash fallbacks).
     */
    private void loadDetails() {
        // The header comes from the controller and is formatted before the host refreshes its
        // summary data.
        this.headerText = UiUtil.processChars(GameHost.formatHeader(this.controller, true, -1));
        this.host.refreshSummary();
        Account account = this.host.account;
        // Status 0 dashes every field. Control then falls to the end, which also dashes the
        // satellite count.
        if (account.status == 0) {
            this.latText = dashes;
            this.lonText = dashes;
            this.timeText = UiUtil.dashWithColon;
            this.bearingText = UiUtil.dashes;
            this.altitudeText = UiUtil.dashes;
            this.speedText = UiUtil.dashes;
        } else {
            // Integer.MIN_VALUE marks a missing coordinate. formatDms gets 0 for latitude and 1
            // for longitude.
            if (account.lat != Integer.MIN_VALUE) {
                this.latText = UiUtil.formatDms(account.lat, (byte) 0);
                this.latText = UiUtil.processChars(this.latText);
            } else {
                this.latText = dashes;
            }

            if (account.lon != Integer.MIN_VALUE) {
                this.lonText = UiUtil.formatDms(account.lon, (byte) 1);
                this.lonText = UiUtil.processChars(this.lonText);
            } else {
                this.lonText = dashes;
            }

            if (account.timeOfDay != -1) {
                // timeOfDay is divided by 1000 before formatting, so 45296000 is passed as 45296.
                this.timeText = UiUtil.formatTime(account.timeOfDay / 1000, true, (byte) 1);
            } else {
                this.timeText = UiUtil.dashWithColon;
            }

            if (account.heading != -1) {
                this.bearingText = UiUtil.processChars(UiUtil.getCompassPoint(account.heading));
            } else {
                this.bearingText = UiUtil.dashes;
            }

            if (account.altitude > Integer.MIN_VALUE) {
                this.altitudeText = UiUtil.processChars(
                        UiUtil.formatNumber(AppSettings.isMetric(), account.altitude, (byte) 1, ' ', true));
            } else {
                this.altitudeText = UiUtil.dashes;
            }

            if (account.speed != -1) {
                // Integer division by 10 drops the last digit: a speed of 1234 is formatted as
                // 123.
                this.speedText = UiUtil.formatSpeed(AppSettings.isMetric(), account.speed / 10, ' ');
                this.speedText = UiUtil.processChars(this.speedText);
            } else {
                this.speedText = UiUtil.dashes;
            }

            int count = account.satellites;
            // -1 marks an unknown count. String 294 is used only for exactly 1; 0 and any larger
            // count use 295, for example "5 " followed by string 295.
            if (count != -1) {
                this.textBuffer.setLength(0);
                this.textBuffer.append(count);
                this.textBuffer.append(' ');
                if (count == 1) {
                    this.textBuffer.append(StringTable.getChars(294));
                } else {
                    this.textBuffer.append(StringTable.getChars(295));
                }

                // The text is copied into an array of exact length, because the reused buffer's
                // capacity is larger than its content.
                int length = this.textBuffer.length();
                char[] chars = new char[length];
                this.textBuffer.getChars(0, length, chars, 0);
                this.satellitesText = UiUtil.processChars(chars);
                // Returning here skips the dash fallback below, which every other path reaches.
                return;
            }
        }
        this.satellitesText = UiUtil.dashes;
    }

    /**
     * Paint body. Draws the header, the icon with the coordinates beside it, the count,
     * and three label/value rows below.
     */
    protected final void paintBody(Graphics graphics) {
        Font2 valueFont;
        if ("he".equals("ar")) {
            valueFont = Settings.largeFontRtl;
        } else {
            valueFont = Settings.largeFont;
        }

        Font2 labelFont;
        if ("he".equals("ar")) {
            labelFont = Settings.smallFontRtl;
        } else {
            labelFont = Settings.smallFont;
        }

        this.paintBackground(graphics);
        graphics.setColor(super.backColor);
        graphics.fillRect(0, this.top, super.width, super.height);
        graphics.drawImage(this.icon, this.iconX, this.iconRowTop, 0);
        graphics.setColor(super.textColor);
        int centerX = super.width / 2;
        int headerY = this.top + 2;
        char[] header = this.headerText;
        valueFont.drawText(header, graphics, 0, header.length, centerX, headerY, 17);
        int lineHeight = valueFont.height;
        int gap;
        // Two value lines and three equal gaps share the height. In wide layout only the icon
        // height counts: a 40-pixel icon with 10-pixel lines gives (40 - 20) / 3 = 6.
        if (Settings.wideLayout) {
            gap = (this.icon.getHeight() - (lineHeight << 1)) / 3;
        } else {
            gap = (this.iconRowBottom - this.iconRowTop - (lineHeight << 1)) / 3;
        }

        // Coordinates are centred in the space left of the icon.
        int coordX = this.iconX / 2;
        if (this.latText != null && this.lonText != null) {
            int y = this.iconRowTop + gap;
            valueFont.drawText(this.latText, graphics, 0, this.latText.length, coordX, y, 17);
            // Longitude sits one gap plus one line height below latitude.
            valueFont.drawText(this.lonText, graphics, 0, this.lonText.length, coordX, y + (gap + lineHeight), 17);
        }

        int rowBottom = this.iconRowBottom;
        if (Settings.wideLayout) {
            // Time is drawn only in wide layout, aligned to the bottom of the icon row.
            valueFont.drawText(this.timeText, graphics, 0, this.timeText.length, coordX, rowBottom, 33);
        }

        // The count is centred between the icon's left edge and the widget's right edge.
        int countX = (this.iconX + super.width) / 2;
        char[] count = this.satellitesText;
        labelFont.drawText(count, graphics, 0, count.length, countX, rowBottom, 33);
        // Right-to-left layouts use anchor 20 with labels at the left edge; otherwise anchor 24
        // with labels at the right edge.
        int anchor = Settings.rightToLeft ? 20 : 24;

        // Space left after three small-font lines is split into four gaps. With a panel bottom of
        // 200, an icon-row bottom of 86 and a 12-pixel font: 200 - 86 - 36 = 78, so rowGap is 19.
        // With no space left, the gap is 0 and rows stack directly.
        int spare = this.infoPanelBottom - this.iconRowBottom - labelFont.height * 3;
        int rowGap;
        if (spare > 0) {
            rowGap = spare / 4;
        } else {
            rowGap = 0;
        }

        int rowY = this.iconRowBottom + rowGap;
        int labelX = Settings.rightToLeft ? 4 : super.width - 4;
        char[] label = this.headingLabel;
        labelFont.drawText(label, graphics, 0, label.length, labelX, rowY, anchor);
        // The value is shifted from the label by the label's measured width, toward the middle of
        // the screen.
        int valueX = labelX + (Settings.rightToLeft ? this.headingLabelWidth : -this.headingLabelWidth);
        char[] value = this.bearingText;
        valueFont.drawText(value, graphics, 0, value.length, valueX, rowY, anchor);

        // Every following row moves down by one gap plus one small-font line.
        int rowStep = rowGap + labelFont.height;
        rowY += rowStep;
        labelX = Settings.rightToLeft ? 4 : super.width - 4;
        label = this.altitudeLabel;
        labelFont.drawText(label, graphics, 0, label.length, labelX, rowY, anchor);
        valueX = labelX + (Settings.rightToLeft ? this.altitudeLabelWidth : -this.altitudeLabelWidth);
        value = this.altitudeText;
        valueFont.drawText(value, graphics, 0, value.length, valueX, rowY, anchor);

        rowY += rowStep;
        labelX = Settings.rightToLeft ? 4 : super.width - 4;
        label = this.speedLabel;
        labelFont.drawText(label, graphics, 0, label.length, labelX, rowY, anchor);
        valueX = labelX + (Settings.rightToLeft ? this.speedLabelWidth : -this.speedLabelWidth);
        value = this.speedText;
        valueFont.drawText(value, graphics, 0, value.length, valueX, rowY, anchor);

        // Separator lines are drawn last, so they sit on top of the text.
        graphics.setColor(this.separatorColor);
        graphics.drawLine(0, this.iconRowTop, super.width, this.iconRowTop);
        int iconBottom = this.iconRowTop + this.icon.getHeight();
        if (Settings.wideLayout) {
            graphics.drawLine(0, iconBottom, this.iconX, iconBottom);
        }

        graphics.drawLine(this.iconX, iconBottom, this.iconX + super.width, iconBottom);
        graphics.drawLine(0, this.iconRowBottom, super.width, this.iconRowBottom);
        // A vertical divider at the icon's left edge, spanning the whole icon row.
        graphics.drawLine(this.iconX, this.iconRowTop, this.iconX, this.iconRowBottom);
        graphics.drawLine(0, this.infoPanelBottom, super.width, this.infoPanelBottom);
    }
}
