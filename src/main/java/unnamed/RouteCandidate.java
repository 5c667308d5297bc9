/*
 * Represents one map piece, read through MapMatcher.reader, as a node that scores how well the
 * current position and heading fit it. Instances come from and return to the static pool in
 * MapMatcher; pooled slots run from 1 to poolTop. Nodes link into a neighbor graph with reference
 * counts, and addNeighbor can push new nodes onto MapMatcher.openList. computeBestSegment and
 * tryLink both write bestScore, bestIndex and bestCost, using MapMatcher's position, heading,
 * nearBonus and lookahead values.
 */
package unnamed;

/**
 * Candidate road piece used when matching the current position to the map.
 */
public final class RouteCandidate {

	public Info bounds = new Info();
	public Cursor path = new Cursor();
	public boolean closed = false;
	public RouteCandidate[] neighbors = null;
	/**
	 * Best match found by the scoring methods; -1 means no segment has scored yet.
	 */
	public int bestScore = -1;
	public int bestIndex = -1;
	/**
	 * Holds the bearing of the best segment, or for a link the heading, or Integer.MIN_VALUE when
	 * the heading did not qualify.
	 */
	public int bestCost = Integer.MAX_VALUE;
	public boolean isCamera = false;
	public boolean isNear = false;
	public int startDistance = Integer.MAX_VALUE;
	/**
	 * Number of neighbor arrays that point at this node; it is returned to the pool only when this
	 * is not positive.
	 */
	public byte refCount = 0;
	public int cost = 0;
	public int length = 0;
   
	private RouteCandidate() {
	}

    final void clearRefs() {
		this.neighbors = null;
		this.bounds = null;
		this.path = null;
	}

	/**
	 * Pops pool[poolTop] when poolTop is above 0, so slot 0 is never handed out.
	 */
	public static RouteCandidate obtain(int id) {
		RouteCandidate result;
		if (MapMatcher.poolTop > 0) {
			result = MapMatcher.pool[MapMatcher.poolTop];
			MapMatcher.pool[MapMatcher.poolTop] = null;
			--MapMatcher.poolTop;
		} else {
			result = new RouteCandidate();
		}
		
		// Either read failing sends the object back to the pool and returns null.
		if (MapMatcher.reader.readBounds(id, result.bounds) != 1) {
			result.recycle();
			
			result = null;
		} else if (MapMatcher.reader.readPath(id, result.path) != 1) {
			result.recycle();
			result = null;
		} else {
			int flagged = 0;
			Info info = result.bounds;
			int i = 0;
			
			for (; i < info.count; ++i) {
				if (info.flags[i]) {
					++flagged;
				}
			}
			
			// The neighbor array holds at least 3 entries and at least one per flagged entry in
			// bounds; a reused array large enough is emptied instead of replaced.
			if (result.neighbors == null) {
				result.neighbors = new RouteCandidate[Math.max(flagged, 3)];
			} else if (flagged > result.neighbors.length) {
				result.neighbors = new RouteCandidate[Math.max(flagged, 3)];
			} else {
				for (i = 0; i < result.neighbors.length; ++i) {
					result.neighbors[i] = null;
				}
			}
			
			result.length = Measure.measure(result.path);
		}
		
		return result;
	}

	public final void recycle() {
		if (this.refCount <= 0) {
			// large point buffers are dropped before pooling
			if (this.path != null && this.path.xs.length > 5) {
				this.path.xs = Cursor.EMPTY;
				this.path.ys = Cursor.EMPTY;
				this.path.size = 0;
			}
			// Increments before storing, matching obtain, which reads pool[poolTop] before
			// decrementing.
			++MapMatcher.poolTop;
			MapMatcher.pool[MapMatcher.poolTop] = this;
			this.refCount = 0;
		}
	}
   
   /**
    * Returns true when a neighbor with the same pieceId is already present, without touching
    * refCount, or after filling the first empty slot. Returns false only when every slot is taken.
    */
   public final boolean addNeighbor(RouteCandidate candidate, boolean enqueue) {
		int index = -1;
		
		for (int i = 0; i < neighbors.length; i++) {
			if (neighbors[i] == null) {
				if (index == -1) {
					index = i;
				}
			} else if (neighbors[i].bounds.pieceId == candidate.bounds.pieceId) {
				return true;
			}
		}
		
		if (index == -1) {
			return false;
		}
		
		neighbors[index] = candidate;
		candidate.refCount++;
		if (enqueue) {
			MapMatcher.openTop = MapMatcher.openTop + 1;
			MapMatcher.openList[MapMatcher.openTop] = candidate;
		}
		
		return true;
   }
   
   /**
    * Returns null for an out-of-range or empty slot. The returned object may already be back in
    * the pool when its count reached zero.
    */
   public final RouteCandidate removeNeighbor(int index) {
		int i = -1;
		RouteCandidate removed = null;
		if (index < 0 || index >= neighbors.length || neighbors[index] == null) {
			return null;
		} else {
			removed = neighbors[index];
			neighbors[index] = null;
			removed.refCount--;
			if (removed.refCount <= 0) {
				i = 0;
				
				for (; i <= MapMatcher.openTop && (MapMatcher.openList[i] == null || MapMatcher.openList[i].bounds.pieceId != removed.bounds.pieceId); i++) {
					;
				}
				
				// A node found on the open list is swapped with the top entry and popped, so list
				// order is not kept, and its own neighbors are released recursively.
				if (i <= MapMatcher.openTop) {
					MapMatcher.openList[i] = MapMatcher.openList[MapMatcher.openTop];
					MapMatcher.openList[MapMatcher.openTop] = null;
					MapMatcher.openTop--;
					
					for (i = 0; i < removed.neighbors.length; i++) {
						if (removed.neighbors[i] != null) {
							removed.removeNeighbor(i);
						}
					}
				}
				
				removed.recycle();
			}
			
			return removed;
		}
	}
   
   /**
    * Walks the path one segment at a time, carrying distance along the piece. A positive pieceId
    * counts up from startDistance, and a negative one starts at startDistance plus length and
    * counts down. Only segments within squared distance 4900 of the position are scored, but every
    * segment advances distance. Ties keep the earlier segment because the comparison is strict.
    */
   public final void computeBestSegment() {
		this.bestScore = -1;
		this.bestIndex = -1;
		int distance = this.startDistance;
		if (this.bounds.pieceId < 0) {
			distance += this.length;
		}

		for (int i = 0; i < this.path.size - 1; i++) {
			int length = GeoMath.segmentLength(this.path.xs[i], this.path.ys[i], this.path.xs[i + 1], this.path.ys[i + 1]);
			int next = 0;
			if (this.bounds.pieceId > 0) {
				next = distance + length;
			} else {
				next = distance - length;
			}
			int score = 0;
			int gap = 0;
			if ((gap = GeoMath.distanceSquaredToSegment(MapMatcher.position[0], MapMatcher.position[1], this.path.xs[i], this.path.ys[i], this.path.xs[i + 1],
					this.path.ys[i + 1])) <= 4900) {
				int distScore = distanceScore(gap);
				int bearing;
				if (this.bounds.pieceId > 0) {
					bearing = GeoMath.bearing(this.path.xs[i], this.path.ys[i], this.path.xs[i + 1], this.path.ys[i + 1]);
				} else {
					bearing = GeoMath.bearing(this.path.xs[i + 1], this.path.ys[i + 1], this.path.xs[i], this.path.ys[i]);
				}

				int angScore = 0;
				if (MapMatcher.heading > -1) {
					angScore = GeoMath.angleBetween(bearing, MapMatcher.heading);
					angScore = angleScore(angScore);
				}

				int cameraBonus = this.isCamera ? 1000 : 0;
				int nearBonus = this.isNear ? MapMatcher.nearBonus : 0;
				int rangeScore = 0;
				// The range bonus applies to a camera piece when either end of the segment lies
				// within 0 to lookahead, or when distance and next differ in sign, so the segment
				// crosses zero.
				if (this.isCamera && (distance >= 0 && distance <= MapMatcher.lookahead || next >= 0 && next <= MapMatcher.lookahead || distance * next <= 0)) {
					rangeScore = 10000;
				}

				// Weights are 20, 45 and 10 percent: with distScore 7500, angScore 5625 and no
				// range bonus, (150000 + 253125) / 100 gives 4031, before the near and camera
				// bonuses are added.
				score = (distScore * 20 + angScore * 45 + rangeScore * 10) / 100;
				score += nearBonus;
				score += cameraBonus;
				if (score > this.bestScore) {
					this.bestScore = score;
					this.bestIndex = i;
					this.bestCost = bearing;
				}
			}

			distance = next;
		}

	}
   /**
    * Scores the link from this piece's exit end to a candidate piece, the last point when pieceId
    * is positive and the first otherwise. It needs at least two points on both paths when a
    * heading is known. It returns true only when the link beats the bestScore already stored, so
    * calling it after computeBestSegment compares against the best segment.
    */
   public final boolean tryLink(RouteCandidate candidate) {
		long gap = 0L;
		
		if (this.bounds.pieceId > 0) {
			gap = GeoMath.distanceSquared(MapMatcher.position[0], MapMatcher.position[1], this.path.xs[this.path.size - 1], this.path.ys[this.path.size - 1]);

		} else {
			gap = GeoMath.distanceSquared(MapMatcher.position[0], MapMatcher.position[1], this.path.xs[0], this.path.ys[0]);
		}

		int linked = 0;
		int distScore;
		if (gap <= 4900L) {
			distScore = distanceScore((int) gap);
			int angScore = 0;
			int heading = Integer.MIN_VALUE;
			if (MapMatcher.heading > -1) {
				int ownBearing = 0;
				
				if (this.bounds.pieceId > 0) {
					ownBearing = GeoMath.bearing(this.path.xs[this.path.size - 2], this.path.ys[this.path.size - 2],
							this.path.xs[this.path.size - 1], this.path.ys[this.path.size - 1]);
				} else {
					ownBearing = GeoMath.bearing(this.path.xs[1], this.path.ys[1], this.path.xs[0], this.path.ys[0]);
				}

				int nextBearing = 0;
				
				if (candidate.bounds.pieceId > 0) {
					nextBearing = GeoMath.bearing(candidate.path.xs[0], candidate.path.ys[0], candidate.path.xs[1],
							candidate.path.ys[1]);
				} else {
					nextBearing = GeoMath.bearing(candidate.path.xs[candidate.path.size - 1], candidate.path.ys[candidate.path.size - 1],
							candidate.path.xs[candidate.path.size - 2], candidate.path.ys[candidate.path.size - 2]);
				}

				// The heading counts only when its clockwise angle to the candidate's entry
				// bearing falls below the turn for turns under 180, and above it otherwise; a
				// qualifying heading earns a fixed angle score of 9850.
				int turn = GeoMath.clockwiseAngle(ownBearing, nextBearing);

				if (turn < 180) {
					if (GeoMath.clockwiseAngle(MapMatcher.heading, nextBearing) < turn) {
						heading = MapMatcher.heading;
					}
				} else if (GeoMath.clockwiseAngle(MapMatcher.heading, nextBearing) > turn) {
					heading = MapMatcher.heading;
				}

				if (heading != Integer.MIN_VALUE) {
					angScore = 9850;
				}
			}

			int cameraBonus = this.isCamera ? 1000 : 0;
			int nearBonus = this.isNear ? MapMatcher.nearBonus : 0;
			int rangeScore = 0;
			// Unlike the per-segment test, the range bonus here requires the far end of the whole
			// piece, startDistance plus length, to be within lookahead.
			if (this.isCamera && this.startDistance + this.length <= MapMatcher.lookahead) {
				rangeScore = 10000;
			}

			int score = (distScore * 20 + angScore * 45 + rangeScore * 10) / 100;
			score += nearBonus;
			score += cameraBonus;
			if (score > this.bestScore) {
				this.bestScore = score;
				if (this.bounds.pieceId > 0) {
					this.bestIndex = this.path.size - 2;
				} else {
					this.bestIndex = 0;
				}

				this.bestCost = heading;
				linked = 1;
			}
		}

		return linked != 0;

	}
   
   /**
    * Falls linearly from 10000 at 0 to 0 at maxDistanceSquared: a value a quarter of the maximum
    * gives 7500.
    */
   public static int distanceScore(int value) {
		return value >= MapMatcher.maxDistanceSquared ? 0 : 10000 - value * 10000 / MapMatcher.maxDistanceSquared;
	}

    /**
     * Zero from 60 upward; below that the falloff is squared: 30 gives 10000 - 2500 = 7500, then
     * 7500 * 7500 / 10000 = 5625. All products stay within int range.
     */
    public static int angleScore(int value) {
		return value >= 60 ? 0 : (10000 - value * value * 10000 / 3600) * (10000 - value * value * 10000 / 3600)
				/ 10000;
	}
}
