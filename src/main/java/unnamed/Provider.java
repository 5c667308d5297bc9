/*
 * Reports a state and a level as two ints.
 */
package unnamed;

public interface Provider {

    int getState();

    int getLevel();
}
