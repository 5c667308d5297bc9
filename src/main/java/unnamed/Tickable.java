/*
 * Interface for objects that are advanced one step per tick() call.
 */
package unnamed;

public interface Tickable {

    void tick();
}
