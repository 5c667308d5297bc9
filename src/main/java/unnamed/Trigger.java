/*
 * Plain holder for one trigger's settings. reset puts every scalar field back to an inactive
 * default: the distance bounds are opened to MAX_VALUE and MIN_VALUE, and timeSpan, delay and the
 * range are set to -1.
 */
package unnamed;

public class Trigger {

    public boolean active;
    public int kind;
    public int maxDistance, minDistance;
    public int timeSpan;
    public int rangeStart, rangeEnd;
    public int recordId;
    public int fieldIndex;
    public String title;
    public String roadName;
    public int group;
    public int priority;
    public boolean skipOnce;
    /**
     * reset sets clipCount to 0 but leaves this array and its contents as they are.
     */
    public int[] clips = new int[8];
    public int clipCount;
    public int baseDist;
    public int delay;
    public int delayOffset;

    public Trigger() {
        reset();
    }

    public final void reset() {
        active = false;
        kind = 0;
        maxDistance = Integer.MAX_VALUE;
        minDistance = Integer.MIN_VALUE;
        timeSpan = -1;
        delay = -1;
        delayOffset = 0;
        baseDist = 0;
        recordId = 0;
        fieldIndex = 0;
        rangeStart = rangeEnd = -1;
        clipCount = 0;
        group = priority = 0;
        skipOnce = false;
        title = roadName = null;
    }
}
