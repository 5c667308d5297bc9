package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;

public final class DetailForm extends ScrollableList {

    private char[] valueA;
    private char[] valueALong;
    private char[] timeA;
    private char[] timeALong;
    private char[] clockA;
    private char[] clockALong;
    private char[] direction;
    private Date date;
    private Calendar calendar;
    private char[] label1;
    private char[] label2;
    private char[] typeLabelLong;
    private char[] typeLabelShort;
    private char[] statusLabelShort;
    private char[] statusLabelLong;
    private char[] thirdLabel;
    private String labelA;
    private String labelB;
    private TextBuffer drawText;
    private TextBuffer textA;
    private TextBuffer textB;
    private DetailController detailSource;
    private Session detailData;

    public DetailForm(int id, Panel controller) {
        super(id, StringTable.getString(191));
        detailSource = (DetailController) controller;
        detailData = detailSource.session;
        showFrame = false;
    }

    public final void onCreate() {
        super.onCreate();
        this.addElement(6);
        focusedItem = null;
        super.accentColor = 16777215;
        drawText = new TextBuffer();
        textA = new TextBuffer();
        textB = new TextBuffer();
        calendar = Calendar.getInstance();
        date = new Date();
        label1 = UiUtil.processChars(StringTable.getStringAppended(251, ":"));
        label2 = UiUtil.processChars(StringTable.getStringAppended(252, ":"));
        typeLabelLong = UiUtil.processChars(StringTable.getChars(305));
        statusLabelLong = UiUtil.processChars(StringTable.getChars(307));
        thirdLabel = UiUtil.processChars(StringTable.getChars(309));
        typeLabelShort = UiUtil.processChars(StringTable.getChars(311));
        statusLabelShort = UiUtil.processChars(StringTable.getChars(314));
    }

    protected final void onKeyPressed(int keycode) {
        if (Settings.fullMode && keycode == 2) {
            detailSource.editEntry(getSelectedId());
        }

    }

    protected final void onKeyReleased(int keycode) {
        if (Settings.fullMode && keycode == 2) {
            detailSource.deleteEntry(getSelectedId());
        }

    }

    protected final void onBack() {
        detailSource.navigate(400);
    }

    protected final void paint(Graphics g) {
        int contentBottom = 0;
        if (super.beginPaint(g)) {
            Font2 largeFont = Settings.largeFont;
            Font2 smallFont = Settings.smallFont;
            int largeHeight = largeFont.ascent;
            int smallHeight = smallFont.ascent;
            int labelAnchor = Settings.compactLayout ? 20 : 24;
            int adjustedWidth = width - 18;
            int cellHeight = largeHeight + smallHeight + 3 + 1;

            textA.setText(labelA);
            textB.setText(labelB);
            int cell4TextLinesCount = UiUtil.layoutText(textA, smallFont, 4, adjustedWidth - 30) - 1;
            int cell5TextLinesCount = UiUtil.layoutText(textB, smallFont, 4, adjustedWidth - 30) - 1;
            int spareHeight = getContentHeight() - 2 - (cellHeight * 4 + (cell4TextLinesCount + cell5TextLinesCount) * smallHeight);
            int rowHeight = cellHeight;
            int padding = 0;
            // Spread the free height over the cells
            if (spareHeight > 0) {
                rowHeight += spareHeight / 4;
                padding = spareHeight / 12;
            }

            ListItem cell1Rect = new ListItem(2, 1, adjustedWidth - 2 - 1, rowHeight, 0);
            ListItem cell2Rect = new ListItem(2, cell1Rect.bottom + 1, adjustedWidth / 2, cell1Rect.bottom + rowHeight, 1);
            ListItem cell3Rect = new ListItem(cell2Rect.right + 1, cell2Rect.y, adjustedWidth - 2 - 1, cell2Rect.bottom, 2);
            ListItem cell4Rect = new ListItem(2, cell2Rect.bottom + 1, adjustedWidth - 2 - 1, cell2Rect.bottom + rowHeight + cell4TextLinesCount * smallHeight, 3);
            ListItem cell5Rect = new ListItem(2, cell4Rect.bottom + 1, adjustedWidth - 2 - 1, cell4Rect.bottom + rowHeight + cell5TextLinesCount * smallHeight, 4);
            g.setColor(foreground);
            g.drawRect(cell1Rect.x, cell1Rect.y, cell1Rect.width, cell1Rect.height);

            int labelADrawX;
            if (Settings.compactLayout) {
                labelADrawX = 15;
            } else {
                labelADrawX = width - 18 - 15;
            }

            int drawY = padding + 1;
            char[] label1Draw
                    = detailData.kind == 5 ? typeLabelLong : typeLabelShort;
            largeFont.drawString(label1Draw, g, 0, label1Draw.length, labelADrawX, drawY, labelAnchor);
            drawY += largeHeight + padding;

            label1Draw
                    = detailData.kind == 5 ? valueALong : valueA;
            drawText.setText(label1Draw, true);
            UiUtil.layoutText(drawText, smallFont, 1, cell1Rect.width / 2 - 2);
            int drawX = 2 + adjustedWidth / 4;
            drawText.draw(g, smallFont, drawX, drawY, 17);
            drawX += adjustedWidth / 2;

            label1Draw
                    = detailData.kind == 5 ? timeALong : timeA;
            drawText.setText(label1Draw, true);
            UiUtil.layoutText(drawText, smallFont, 1, cell1Rect.width / 2 - 2);
            drawText.draw(g, smallFont, drawX, drawY, 17);

            g.drawRect(cell2Rect.x, cell2Rect.y, cell2Rect.width, cell2Rect.height);
            drawX = cell2Rect.x + cell2Rect.width / 2;
            drawY = cell2Rect.y + padding;
            label1Draw
                    = detailData.kind == 5 ? statusLabelLong : statusLabelShort;
            largeFont.drawString(label1Draw, g, 0, label1Draw.length, drawX, drawY, 17);
            drawY += largeHeight + padding;

            label1Draw
                    = detailData.kind == 5 ? clockALong : clockA;
            drawText.setText(label1Draw, true);
            UiUtil.layoutText(drawText, smallFont, 1, cell1Rect.width - 2);
            drawText.draw(g, smallFont, drawX, drawY, 17);

            g.drawRect(cell3Rect.x, cell3Rect.y, cell3Rect.width, cell3Rect.height);
            drawX = cell3Rect.x + cell3Rect.width / 2;
            drawY = cell3Rect.y + padding;
            label1Draw = thirdLabel;
            largeFont.drawString(label1Draw, g, 0, label1Draw.length, drawX, drawY, 17);
            drawY += largeHeight + padding;

            drawText.setText(direction, true);
            UiUtil.layoutText(drawText, smallFont, 1, cell3Rect.width - 2);
            drawText.draw(g, smallFont, drawX, drawY, 17);

            g.drawRect(cell4Rect.x, cell4Rect.y, cell4Rect.width, cell4Rect.height);
            drawY = cell4Rect.y + padding;
            drawText(label1, largeFont, 15, drawY);
            drawItem(textA, smallFont, 15, drawY + (largeHeight + padding), smallHeight);

            g.drawRect(cell5Rect.x, cell5Rect.y, cell5Rect.width, cell5Rect.height);
            drawY = cell5Rect.y + padding;
            drawText(label2, largeFont, 15, drawY);
            drawItem(textB, smallFont, 15, drawY + (largeHeight + padding), smallHeight);
            contentBottom = cell5Rect.bottom + 2;
        }

        super.paintList(g, contentBottom);
    }

    public final void onLayout() {
        detailSource.onUpdate();
        labelA = detailData.fromAddress.format(false);
        labelB = detailData.toContact.format(false);
        if (detailData.fromContact.code == 11) {
            labelA = StringTable.getString(258);
        } else if (detailData.fromContact.code == 12) {
            labelA = StringTable.getString(506);
        }

        if (detailData.toContact.code == 11) {
            labelB = StringTable.getString(258);
        } else if (detailData.toContact.code == 12) {
            labelB = StringTable.getString(506);
        }

        if (detailData.kind == 5) {
            int speedLimit = detailSource.getSpeedLimit();
            int duration = (int) ((detailData.endTime - detailData.startTime) / 1000L);
            if (duration <= 0) {
                duration = 1;
            }

            valueALong = UiUtil.formatNumber(AppSettings.isMetric(), speedLimit, (byte) 1, '\u001a', false);
            timeALong = UiUtil.formatTime(duration, false, (byte) 0);
            date.setTime(display.toLocalMillis(detailData.endTime));
            calendar.setTime(date);
            int hour = calendar.get(11);
            int minute = calendar.get(12);
            calendar.get(9);
            clockALong = UiUtil.formatHourMinute(hour, minute);
            return;
        }
        loadDetails();
    }

    public final void refreshDetails() {
        if (detailData.kind != 5) {
            loadDetails();
            updateView();
        }

    }

    public final void onHide() {
        refreshDetails();
    }

    private void loadDetails() {
        Account account;
        if (detailSource.hasSpeed()) {
            int currentSpeed = detailSource.getCurrentSpeed();
            valueA = UiUtil.formatNumber(AppSettings.isMetric(), currentSpeed, (byte) 1, '\u001a', false);
            int elapsedSeconds = detailSource.getElapsedSeconds();
            timeA = UiUtil.formatTime(elapsedSeconds, false, (byte) 0);
            date.setTime(display.toLocalMillis(System.currentTimeMillis() + elapsedSeconds * 1000));
            calendar.setTime(date);
            int hour = calendar.get(11);
            int minute = calendar.get(12);
            calendar.get(9);
            clockA = UiUtil.formatHourMinute(hour, minute);
            account = detailData.primaryAccount;
        } else {
            account = detailData.secondaryAccount;
        }

        if (account.satellites == 0 || account.heading == -1) {
            direction = UiUtil.dashes;
        } else {
            direction = UiUtil.getCompassPoint(account.heading);
        }
    }
}
