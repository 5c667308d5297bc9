/*
 * Shows a trip summary as five boxed cells: distance and time, arrival or estimated clock time,
 * compass heading, origin and destination. onLayout fills the char arrays first: it uses fixed
 * trip figures when the session kind is 5 and otherwise calls loadDetails for live distance and
 * time to go. paint only reads those arrays. refreshDetails and onHide recompute the live values
 * for kinds other than 5 and repaint.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;

public final class DetailForm extends ScrollableList {

    private char[] distanceLeft;
    private char[] tripDistance;
    private char[] timeLeft;
    private char[] tripTime;
    private char[] etaClock;
    private char[] arrivalClock;
    private char[] direction;
    private Date date;
    private Calendar calendar;
    private char[] fromLabel;
    private char[] toLabel;
    private char[] tripLabel;
    private char[] remainingLabel;
    private char[] etaLabel;
    private char[] arrivedLabel;
    private char[] headingLabel;
    private String fromText;
    private String toText;
    private TextBuffer cellBuffer;
    private TextBuffer fromBuffer;
    private TextBuffer toBuffer;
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
        this.addCommand(6);
        focusedItem = null;
        // 16777215 is 0xFFFFFF, which is white.
        super.accentColor = 16777215;
        cellBuffer = new TextBuffer();
        fromBuffer = new TextBuffer();
        toBuffer = new TextBuffer();
        calendar = Calendar.getInstance();
        date = new Date();
        // Labels are converted once here with UiUtil.processChars so that paint can reuse the char
        // arrays on every frame.
        fromLabel = UiUtil.processChars(StringTable.getStringAppended(251, ":"));
        toLabel = UiUtil.processChars(StringTable.getStringAppended(252, ":"));
        tripLabel = UiUtil.processChars(StringTable.getChars(305));
        arrivedLabel = UiUtil.processChars(StringTable.getChars(307));
        headingLabel = UiUtil.processChars(StringTable.getChars(309));
        remainingLabel = UiUtil.processChars(StringTable.getChars(311));
        etaLabel = UiUtil.processChars(StringTable.getChars(314));
    }

    protected final void onKeyPressed(int keycode) {
        // In full mode, key code 2 is forwarded as a press, and its release below, both with the
        // selected id.
        if (Settings.fullMode && keycode == 2) {
            detailSource.onPress(getSelectedId());
        }

    }

    protected final void onKeyReleased(int keycode) {
        if (Settings.fullMode && keycode == 2) {
            detailSource.onRelease(getSelectedId());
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
            // A cell holds one large-font label line over one small-font value line, plus 4 pixels
            // of spacing.
            int cellHeight = largeHeight + smallHeight + 3 + 1;

            fromBuffer.setText(fromText);
            toBuffer.setText(toText);
            // layoutText's result is used as a wrapped line count, so these hold the lines beyond
            // the first that each address needs. Wrapping happens at 30 pixels less than the cell
            // width.
            int fromExtraLines = UiUtil.layoutText(fromBuffer, smallFont, 4, adjustedWidth - 30) - 1;
            int toExtraLines = UiUtil.layoutText(toBuffer, smallFont, 4, adjustedWidth - 30) - 1;
            // Free height left after four cell rows and the extra address lines. With content
            // height 200, cellHeight 30 and single-line addresses this is 78, so rows grow by 19
            // to 49 and padding becomes 6.
            int spareHeight = getContentHeight() - 2 - (cellHeight * 4 + (fromExtraLines + toExtraLines) * smallHeight);
            int rowHeight = cellHeight;
            int padding = 0;
            // Spread the free height over the cells
            if (spareHeight > 0) {
                rowHeight += spareHeight / 4;
                padding = spareHeight / 12;
            }

            // Cells are stacked with one pixel between rows: trip across the top, ETA and heading
            // side by side below it, then origin and destination, each grown by its extra wrapped
            // lines.
            ListItem tripCell = new ListItem(2, 1, adjustedWidth - 2 - 1, rowHeight, 0);
            ListItem etaCell = new ListItem(2, tripCell.bottom + 1, adjustedWidth / 2, tripCell.bottom + rowHeight, 1);
            ListItem headingCell = new ListItem(etaCell.right + 1, etaCell.y, adjustedWidth - 2 - 1, etaCell.bottom, 2);
            ListItem fromCell = new ListItem(2, etaCell.bottom + 1, adjustedWidth - 2 - 1, etaCell.bottom + rowHeight + fromExtraLines * smallHeight, 3);
            ListItem toCell = new ListItem(2, fromCell.bottom + 1, adjustedWidth - 2 - 1, fromCell.bottom + rowHeight + toExtraLines * smallHeight, 4);
            g.setColor(foregroundColor);
            g.drawRect(tripCell.x, tripCell.y, tripCell.width, tripCell.height);

            int labelX;
            // Compact layout anchors the top label at x 15 with flag 20; otherwise the label sits
            // near the right edge with flag 24.
            if (Settings.compactLayout) {
                labelX = 15;
            } else {
                labelX = width - 18 - 15;
            }

            int drawY = padding + 1;
            // Kind 5 shows the completed trip figures; other kinds show what remains.
            char[] cellText
                    = detailData.kind == 5 ? tripLabel : remainingLabel;
            largeFont.drawString(cellText, g, 0, cellText.length, labelX, drawY, labelAnchor);
            drawY += largeHeight + padding;

            cellText
                    = detailData.kind == 5 ? tripDistance : distanceLeft;
            cellBuffer.setText(cellText, true);
            UiUtil.layoutText(cellBuffer, smallFont, 1, tripCell.width / 2 - 2);
            // Distance and time share the top cell, centred at one quarter and three quarters of
            // the width, and each is wrapped to half the cell.
            int drawX = 2 + adjustedWidth / 4;
            cellBuffer.draw(g, smallFont, drawX, drawY, 17);
            drawX += adjustedWidth / 2;

            cellText
                    = detailData.kind == 5 ? tripTime : timeLeft;
            cellBuffer.setText(cellText, true);
            UiUtil.layoutText(cellBuffer, smallFont, 1, tripCell.width / 2 - 2);
            cellBuffer.draw(g, smallFont, drawX, drawY, 17);

            g.drawRect(etaCell.x, etaCell.y, etaCell.width, etaCell.height);
            drawX = etaCell.x + etaCell.width / 2;
            drawY = etaCell.y + padding;
            cellText
                    = detailData.kind == 5 ? arrivedLabel : etaLabel;
            largeFont.drawString(cellText, g, 0, cellText.length, drawX, drawY, 17);
            drawY += largeHeight + padding;

            cellText
                    = detailData.kind == 5 ? arrivalClock : etaClock;
            cellBuffer.setText(cellText, true);
            UiUtil.layoutText(cellBuffer, smallFont, 1, tripCell.width - 2);
            cellBuffer.draw(g, smallFont, drawX, drawY, 17);

            g.drawRect(headingCell.x, headingCell.y, headingCell.width, headingCell.height);
            drawX = headingCell.x + headingCell.width / 2;
            drawY = headingCell.y + padding;
            cellText = headingLabel;
            largeFont.drawString(cellText, g, 0, cellText.length, drawX, drawY, 17);
            drawY += largeHeight + padding;

            cellBuffer.setText(direction, true);
            UiUtil.layoutText(cellBuffer, smallFont, 1, headingCell.width - 2);
            cellBuffer.draw(g, smallFont, drawX, drawY, 17);

            g.drawRect(fromCell.x, fromCell.y, fromCell.width, fromCell.height);
            drawY = fromCell.y + padding;
            drawText(fromLabel, largeFont, 15, drawY);
            // Address lines start one large-font line plus padding below the cell's label.
            drawItem(fromBuffer, smallFont, 15, drawY + (largeHeight + padding), smallHeight);

            g.drawRect(toCell.x, toCell.y, toCell.width, toCell.height);
            drawY = toCell.y + padding;
            drawText(toLabel, largeFont, 15, drawY);
            drawItem(toBuffer, smallFont, 15, drawY + (largeHeight + padding), smallHeight);
            // The bottom of the last cell plus 2 is handed to paintList; it stays 0 when
            // beginPaint returns false.
            contentBottom = toCell.bottom + 2;
        }

        super.paintList(g, contentBottom);
    }

    public final void onLayout() {
        detailSource.onUpdate();
        fromText = detailData.origin.format(false);
        toText = detailData.destination.format(false);
        // Location codes 11 and 12 replace the formatted place with a fixed string from the table.
        if (detailData.origin.code == 11) {
            fromText = StringTable.getString(258);
        } else if (detailData.origin.code == 12) {
            fromText = StringTable.getString(506);
        }

        if (detailData.destination.code == 11) {
            toText = StringTable.getString(258);
        } else if (detailData.destination.code == 12) {
            toText = StringTable.getString(506);
        }

        if (detailData.kind == 5) {
            int routeLength = detailSource.getRouteLength();
            // Trip length is computed in whole seconds from millisecond times and is at least 1:
            // 90500 ms gives 90, and equal times give 1.
            int duration = (int) ((detailData.endTime - detailData.startTime) / 1000L);
            if (duration <= 0) {
                duration = 1;
            }

            tripDistance = UiUtil.formatNumber(AppSettings.isMetric(), routeLength, (byte) 1, '\u001a', false);
            tripTime = UiUtil.formatTime(duration, false, (byte) 0);
            // The arrival time is converted by the controller's toLocalMillis before the calendar
            // splits it into a 24-hour hour and a minute.
            date.setTime(controller.toLocalMillis(detailData.endTime));
            calendar.setTime(date);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            calendar.get(9);
            arrivalClock = UiUtil.formatHourMinute(hour, minute);
            // Returning here keeps loadDetails from replacing the trip figures with live ones.
            return;
        }
        loadDetails();
    }

    public final void refreshDetails() {
        // Kind 5 figures are fixed by onLayout, so only other kinds recompute.
        if (detailData.kind != 5) {
            loadDetails();
            updateView();
        }

    }

    public final void onHide() {
        refreshDetails();
    }

    /**
     * While guiding, fills the remaining distance, time and clock values; the heading is filled in
     * every case.
     */
    private void loadDetails() {
        Account account;
        if (detailSource.isGuiding()) {
            int distanceToGo = detailSource.getDistanceToGo();
            distanceLeft = UiUtil.formatNumber(AppSettings.isMetric(), distanceToGo, (byte) 1, '\u001a', false);
            int secondsToGo = detailSource.getSecondsToGo();
            timeLeft = UiUtil.formatTime(secondsToGo, false, (byte) 0);
            // The ETA is now plus the seconds to go: 600 seconds at 14:05 local time gives 14:15.
            date.setTime(controller.toLocalMillis(System.currentTimeMillis() + secondsToGo * 1000));
            calendar.setTime(date);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            calendar.get(9);
            etaClock = UiUtil.formatHourMinute(hour, minute);
            // The heading comes from the session's tracker while guiding and from the last stored
            // position otherwise.
            account = detailData.tracker;
        } else {
            account = AppSettings.lastPosition;
        }

        // Without satellites, or with heading -1, the heading shows dashes instead of a compass
        // point.
        if (account.satellites == 0 || account.heading == -1) {
            direction = UiUtil.dashes;
        } else {
            direction = UiUtil.getCompassPoint(account.heading);
        }
    }
}
