/*
 * Static holder for the active GPS reader and the login state: user name, password, session, and
 * the last failed request with its sink. Instances resend one request. obtain falls back to the
 * stored failed packet and sink when given null. resend copies the credentials onto the packet
 * when a user name is set, records it as signIn, and dispatches it through the application
 * controller.
 */
package unnamed;

final class GpsRegistry {
    static GpsReader active;
    static String userName;
    static String password;
    static int promptCount;
    static boolean authenticated;
    static Session session;
    static Packet failed;
    static Sink failedSink;
    // the request sent again after the login form: it describes the handset
    static Packet signIn;

    private final Packet packet;
    private final Sink sink;

    private GpsRegistry(Packet packet, Sink sink) {
        this.packet = packet;
        this.sink = sink;
    }

    static GpsRegistry obtain(Packet packet, Sink sink, int n) {
        return new GpsRegistry(packet != null ? packet : failed, sink != null ? sink : failedSink);
    }

    void resend(Item2 item, Payload payload, Callback cb) {
        // With no packet given and none stored as failed, nothing is sent.
        if (packet == null) return;
        if (userName != null) {
            packet.user = userName;
            packet.token = password;
        }
        signIn = packet;
        ((AppController) Prompts.getApplication()).dispatch(packet, sink);
    }
}
