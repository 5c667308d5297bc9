package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Summary screen: a header, an icon with the coordinates beside it, and a labelled
 * info panel below. An action button is added when Settings.showButton is set.
 */
public final class SummaryScreen extends Widget {

    private static final char[] dashes = new char[]{45, 45, 45, 45};

    private Button button;
    private char[] bearingText;    // compass point of the heading
    private char[] speedText;
    private char[] bitrateLabel;
    private int bottomContentLimit; // bottom of the icon row
    private int bottomLimit;       // bottom of the info panel
    private Image icon;
    private SummaryHost host;
    private boolean hasSession;    // true if host.session was set when the screen was entered
    private int iconX;
    private int infoPanelStart;    // top of the icon row
    private char[] latText;
    private char[] lonText;
    private char[] sizeText;
    private char[] sizeLabel;
    private char[] timeText;
    private char[] yearLabel;
    private int yearLabelWidth;
    private char[] headerText;
    private char[] countText;
    private int sizeLabelWidth;
    private int bitrateLabelWidth;
    private int headerWidth;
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
        this.bottomLimit = super.height;
        Font2 font;
        if ("he".equals("ar")) {
            font = Settings.largeFontRtl;
        } else {
            font = Settings.largeFont;
        }

        this.icon = ImageCache.getImage(ImageIds.ICON);
        this.iconX = super.width - this.icon.getWidth();
        this.infoPanelStart = font.height + 4 + this.top;
        if ("he".equals("ar")) {
            font = Settings.smallFontRtl;
        } else {
            font = Settings.smallFont;
        }

        this.bottomContentLimit = this.infoPanelStart + this.icon.getHeight() + font.height + 4;
        this.sizeLabel = UiUtil.processChars(StringTable.getStringAppended(291, ": "));
        this.bitrateLabel = UiUtil.processChars(StringTable.getStringAppended(292, ": "));
        this.yearLabel = UiUtil.processChars(StringTable.getStringAppended(293, ": "));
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
        char[] label = this.sizeLabel;
        this.sizeLabelWidth = font.measure(label, 0, label.length) + 4;
        label = this.bitrateLabel;
        this.bitrateLabelWidth = font.measure(label, 0, label.length) + 4;
        label = this.yearLabel;
        this.yearLabelWidth = font.measure(label, 0, label.length) + 4;
    }

    public final void onEnter() {
        this.hasSession = this.host.session != null;
        if (Settings.showButton) {
            this.button = new Button((short) 412);
            this.addButton(this.button);
        }
        this.addRow(6);
        this.addRow(0);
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
        this.headerText = UiUtil.processChars(GameHost.formatHeader(this.controller, true, -1));
        this.host.refreshSummary();
        Account account = this.host.account;
        if (account.status == 0) {
            this.latText = dashes;
            this.lonText = dashes;
            this.timeText = UiUtil.dashWithColon;
            this.bearingText = UiUtil.dashes;
            this.speedText = UiUtil.dashes;
            this.sizeText = UiUtil.dashes;
        } else {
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

            if (account.duration != -1) {
                this.timeText = UiUtil.formatTime(account.duration / 1000, true, (byte) 1);
            } else {
                this.timeText = UiUtil.dashWithColon;
            }

            if (account.heading != -1) {
                this.bearingText = UiUtil.processChars(UiUtil.getCompassPoint(account.heading));
            } else {
                this.bearingText = UiUtil.dashes;
            }

            if (account.speed > Integer.MIN_VALUE) {
                this.speedText = UiUtil.processChars(
                        UiUtil.formatNumber(AppSettings.isMetric(), account.speed, (byte) 1, ' ', true));
            } else {
                this.speedText = UiUtil.dashes;
            }

            if (account.size != -1) {
                this.sizeText = UiUtil.formatSpeed(AppSettings.isMetric(), account.size / 10, ' ');
                this.sizeText = UiUtil.processChars(this.sizeText);
            } else {
                this.sizeText = UiUtil.dashes;
            }

            int count = account.count;
            if (count != -1) {
                this.textBuffer.setLength(0);
                this.textBuffer.append(count);
                this.textBuffer.append(' ');
                if (count == 1) {
                    this.textBuffer.append(StringTable.getChars(294));
                } else {
                    this.textBuffer.append(StringTable.getChars(295));
                }

                int length = this.textBuffer.length();
                char[] chars = new char[length];
                this.textBuffer.getChars(0, length, chars, 0);
                this.countText = UiUtil.processChars(chars);
                return;
            }
        }
        this.countText = UiUtil.dashes;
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
        graphics.drawImage(this.icon, this.iconX, this.infoPanelStart, 0);
        graphics.setColor(super.textColor);
        int centerX = super.width / 2;
        int headerY = this.top + 2;
        char[] header = this.headerText;
        valueFont.drawText(header, graphics, 0, header.length, centerX, headerY, 17);
        int lineHeight = valueFont.height;
        int gap;
        if (Settings.wideLayout) {
            gap = (this.icon.getHeight() - (lineHeight << 1)) / 3;
        } else {
            gap = (this.bottomContentLimit - this.infoPanelStart - (lineHeight << 1)) / 3;
        }

        int coordX = this.iconX / 2;
        if (this.latText != null && this.lonText != null) {
            int y = this.infoPanelStart + gap;
            valueFont.drawText(this.latText, graphics, 0, this.latText.length, coordX, y, 17);
            valueFont.drawText(this.lonText, graphics, 0, this.lonText.length, coordX, y + (gap + lineHeight), 17);
        }

        int rowBottom = this.bottomContentLimit;
        if (Settings.wideLayout) {
            valueFont.drawText(this.timeText, graphics, 0, this.timeText.length, coordX, rowBottom, 33);
        }

        int countX = (this.iconX + super.width) / 2;
        char[] count = this.countText;
        labelFont.drawText(count, graphics, 0, count.length, countX, rowBottom, 33);
        int anchor = Settings.rightToLeft ? 20 : 24;

        int spare = this.bottomLimit - this.bottomContentLimit - labelFont.height * 3;
        int rowGap;
        if (spare > 0) {
            rowGap = spare / 4;
        } else {
            rowGap = 0;
        }

        int rowY = this.bottomContentLimit + rowGap;
        int labelX = Settings.rightToLeft ? 4 : super.width - 4;
        char[] label = this.yearLabel;
        labelFont.drawText(label, graphics, 0, label.length, labelX, rowY, anchor);
        int valueX = labelX + (Settings.rightToLeft ? this.yearLabelWidth : -this.yearLabelWidth);
        char[] value = this.bearingText;
        valueFont.drawText(value, graphics, 0, value.length, valueX, rowY, anchor);

        int rowStep = rowGap + labelFont.height;
        rowY += rowStep;
        labelX = Settings.rightToLeft ? 4 : super.width - 4;
        label = this.bitrateLabel;
        labelFont.drawText(label, graphics, 0, label.length, labelX, rowY, anchor);
        valueX = labelX + (Settings.rightToLeft ? this.bitrateLabelWidth : -this.bitrateLabelWidth);
        value = this.speedText;
        valueFont.drawText(value, graphics, 0, value.length, valueX, rowY, anchor);

        rowY += rowStep;
        labelX = Settings.rightToLeft ? 4 : super.width - 4;
        label = this.sizeLabel;
        labelFont.drawText(label, graphics, 0, label.length, labelX, rowY, anchor);
        valueX = labelX + (Settings.rightToLeft ? this.sizeLabelWidth : -this.sizeLabelWidth);
        value = this.sizeText;
        valueFont.drawText(value, graphics, 0, value.length, valueX, rowY, anchor);

        graphics.setColor(this.separatorColor);
        graphics.drawLine(0, this.infoPanelStart, super.width, this.infoPanelStart);
        int iconBottom = this.infoPanelStart + this.icon.getHeight();
        if (Settings.wideLayout) {
            graphics.drawLine(0, iconBottom, this.iconX, iconBottom);
        }

        graphics.drawLine(this.iconX, iconBottom, this.iconX + super.width, iconBottom);
        graphics.drawLine(0, this.bottomContentLimit, super.width, this.bottomContentLimit);
        graphics.drawLine(this.iconX, this.infoPanelStart, this.iconX, this.bottomContentLimit);
        graphics.drawLine(0, this.bottomLimit, super.width, this.bottomLimit);
    }
}
