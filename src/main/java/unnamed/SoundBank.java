package unnamed;

// Playing times of the voice prompt clips (top byte 0 ids).
public class SoundBank {

    // 1 turn right, 2 turn left, 3 bear right, 4 bear left, 5 sharp right, 6 sharp left, 7 U-turn,
    // 8 at the roundabout, 9 keep right, 10 keep left, 11 continue straight, 12 arrived, 13 now,
    // 14 then, 15 take the exit, 20 in 100 m, 21 in 300 m, 22 in 500 m, 23 in 1 km, 24 in 2 km,
    // 30 in 1000 ft, 31 in a quarter mile, 32 in half a mile, 33 in 1 mile, 34 in 2 miles
    private static final short[] DURATION = { 0, 700, 700, 700, 700, 800, 800, 900, 1000, 700, 700, 1000, 1900, 400,
            400, 900, 0, 0, 0, 0, 900, 900, 900, 1000, 1000, 0, 0, 0, 0, 0, 900, 1100, 1000, 900, 900 };

    public final int getDuration(int clipId) {
        return clipId > 0 && clipId < DURATION.length && DURATION[clipId] > 0 ? DURATION[clipId] : 1000;
    }
}
