/*
 * Holds one navigation session's places, times, request options and last payload; load copies the
 * tracker state and stored credentials into an Account.
 */
package unnamed;

public class Session extends NavSession {
    public int kind;
    public PlaceRecord origin = new PlaceRecord();
    public PlaceRecord destination = new PlaceRecord();
    public long startTime;
    public long endTime;
    public boolean changed;
    public int index;
    public Request options = new Request();
    public int[] current = new int[0];
    public Payload payload;

    public final void load(Account account) {
        account.set(tracker);
        // Missing credentials become empty strings rather than null.
        account.name = GpsRegistry.userName == null ? "" : GpsRegistry.userName;
        account.token = GpsRegistry.password == null ? "" : GpsRegistry.password;
    }
}
