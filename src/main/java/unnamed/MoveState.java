/*
 * Holds a position along a polyline Path: the segment reached, the distance into it, the point
 * itself and the segment's direction scaled to 100. computeSegment fills these fields by walking
 * the path. copyFrom duplicates another state but clears the target set by setTarget, and reset
 * clears the walk fields.
 */
package unnamed;

final class MoveState {

    int pieceId;
    int segment;
    int remaining;
    int distance;
    int curX;
    int curY;
    int flags;
    int targetIndex;
    int targetStep;
    int prevFlags;
    private int reserved;
    int segX;
    int segY;
    int segDx;
    int segDy;
    int accum;
    int lastIndex;
    int stepX;
    int stepY;

    final void reset() {
        pieceId = 0;
        segment = 0;
        remaining = 0;
        // Distance is reset to -1, not 0, while coordinates and steps keep their values.
        distance = -1;
        flags = 0;
        lastIndex = -1;
    }

    final void copyFrom(MoveState sourceState) {
        this.pieceId = sourceState.pieceId;
        this.segment = sourceState.segment;
        this.remaining = sourceState.remaining;
        this.distance = sourceState.distance;
        this.curX = sourceState.curX;
        this.curY = sourceState.curY;
        this.flags = sourceState.flags;
        this.targetStep = -1;
        this.targetIndex = -1;
        this.prevFlags = sourceState.prevFlags;
        this.reserved = sourceState.reserved;
        this.segX = sourceState.segX;
        this.segY = sourceState.segY;
        this.lastIndex = sourceState.lastIndex;
        this.stepX = sourceState.stepX;
        this.stepY = sourceState.stepY;
    }

    // Walks the path by offset and stores the reached point and the direction of that segment
    final void computeSegment(int offset, int distance, int pieceId, Path path) {
        int nextX = 0;
        int nextY = 0;
        this.pieceId = pieceId;
        this.segment = 0;
        this.remaining = 0;
        this.flags = 0;
        int clampedDistance = distance > 0 ? distance : 0;
        // Negative inputs count as zero here: distance 100 with offset 30 stores 70.
        this.distance = clampedDistance - (offset > 0 ? offset : 0);
        int pointsLeft = path.size - 1;
        int pointIndex;
        int indexStep = 0;
        // A negative pieceId walks the path backwards, starting from its last point.
        if (pieceId < 0) {
            pointIndex = pointsLeft;
            indexStep = -1;
        } else {
            pointIndex = 0;
            indexStep = 1;
        }

        int segmentPart = 0;
        this.curX = path.xs[pointIndex];
        this.curY = path.ys[pointIndex];
        this.targetStep = -1;
        this.targetIndex = -1;
        int prevX = this.curX;
        int prevY = this.curY;
        int dx = 0;
        int dy = 0;
        int segmentLength = 1;
        int offsetLeft = offset;

        while (pointsLeft-- > 0) {
            pointIndex += indexStep;
            int pointX = path.xs[pointIndex];
            int pointY = path.ys[pointIndex];
            dx = pointX - prevX;
            dy = pointY - prevY;
            segmentLength = MathUtil.sqrt(dx * dx + dy * dy);
            // The walk stops once the offset is used up or on the last segment, and segmentPart is
            // then the distance into this segment. Points (0,0), (30,40), (30,100) with offset 70
            // skip the 50-long first segment and stop 20 into the second, at (30,60). On the last
            // segment, any leftover offset pushes the point past its end.
            if ((offsetLeft -= segmentLength) <= 0 || pointsLeft == 0) {
                segmentPart = segmentLength + offsetLeft;
                if (segmentPart > 0 && segmentLength > 0) {
                    nextX = segmentPart * dx / segmentLength;
                    nextY = segmentPart * dy / segmentLength;
                }
                break;
            }

            prevX = pointX;
            prevY = pointY;
            segment++;
        }

        // Bit 268435456 is set when the walk has run out of points with no positive offset along
        // either axis.
        if (pointsLeft <= 0 && nextX <= 0 && nextY <= 0) {
            flags |= 268435456;
        }

        remaining = segmentPart;
        int endX = prevX + nextX;
        int endY = prevY + nextY;
        // A zero-length segment, or a single-point path, gets the +y direction with stepY 100.
        if (dx == 0 && dy == 0) {
            dy = 1;
        }

        this.curX = endX;
        this.curY = endY;
        if (dy == 0) {
            this.stepX = dx > 0 ? 100 : -100;
            this.stepY = 0;
        } else if (dx == 0) {
            this.stepX = 0;
            this.stepY = dy > 0 ? 100 : -100;
        } else {
            // Diagonal steps are the unit direction times 100: dx 30, dy 40 and length 50 give 60
            // and 80.
            this.stepX = 100 * dx / segmentLength;
            this.stepY = 100 * dy / segmentLength;
        }

    }

    final void setTarget(int targetIndex, int targetStep) {
        this.targetIndex = targetIndex;
        this.targetStep = targetStep;
    }
}
