/*
 * Shows a summary that can send a position report and displays the place the answer names. The
 * report goes out as a REPORT message with this object as its sink, and onEvent stores the
 * answer's payload in the session before re-showing the screen.
 */
package unnamed;

public class SummaryHost extends Panel implements Sink {
    public static final byte REPORT = 11;
    public DetailController session;
    public Account account = new Account();

    public SummaryHost(int id, AppController app) {
        super(id, app);
    }

    public final void refreshSummary() {
        listener.session.load(account);
    }

    public final void onSummaryAction() {
        listener.dispatch(new ByteMessage(REPORT), this);
    }

    public final void onSummaryBack() {
        listener.goBack();
    }

    // the answer to a position report names the place there
    public final void onEvent(Packet answer) {
        listener.session.payload = answer.getPayload();
        listener.showScreen(this);
    }

    static Payload position(int lat, int lon) {
        // Longitude goes into x and latitude into y.
        IntPairRecord point = new IntPairRecord();
        point.xValue = lon;
        point.yValue = lat;
        return new Payload().add(point);
    }
}
