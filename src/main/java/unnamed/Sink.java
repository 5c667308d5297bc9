/*
 * Receives the answer packet for a message dispatched with this object as its target.
 */
package unnamed;

public interface Sink {

    void onEvent(Packet data);
}
