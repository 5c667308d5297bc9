/*
 * A lifecycle that can also pause and resume guidance.
 */
package unnamed;

public interface Pausable extends Lifecycle {

    void pause();

    void resumeGuidance();
}
