/*
 * Runs as a background thread that polls the GPS reader, passes each fix (or a blank fix after a
 * silence) to processPosition, and sleeps until roughly one second after that fix. processPosition
 * drives a state machine held in session.state: 2 builds fresh guidance buffers and the router, 3
 * fills the first screen, 4 keeps guidance updated, and 5 handles arrival. Each pass fills an
 * ItemModel, copies it into session.item under that object's monitor, and then repaints the
 * guidance view and the map overlay. Three RouteList buffers are rotated by swapping references
 * rather than reallocated. stopAndWait ends the loop and blocks on lock until run notifies it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class NavigationThread extends Thread implements RouteListener, Pausable {

	private NavSession session;
	public RouteDisplay routeDisplay;
	public RouteCalculator router;
	private boolean running;
	private int lastRouteId;
	private RouteList pendingList;
	/**
	 * activeList holds the triggers of the current plan, pendingList receives a freshly planned
	 * route, and cachedList holds a look-ahead plan built in updateTriggers; tryAdvanceRoute
	 * promotes one of the other two by swapping references.
	 */
	private RouteList cachedList, activeList;
	private CursorModel cursorState;
	/**
	 * Synthetic fix placed at the continuation point after the active plan, used only to plan
	 * cachedList ahead of time.
	 */
	private PositionFix snapshot;
	private RecordSet recordBuffer;
	private ItemModel screen;
	private int lastDistance;
	/**
	 * pendingCount, waitCount and idleCount count consecutive fixes in target states 2, 3 and 6
	 * for fillState's debouncing; timeoutCount counts state-4 passes without reception;
	 * repeatCount counts consecutive -3 results from tryAdvanceRoute.
	 */
	private int pendingCount;
	private int waitCount;
	private int idleCount;
	private int timeoutCount;
	private int repeatCount;
	/**
	 * Index returned by gps.read; a packet is unread while this is below gps.count(). It is reset
	 * to 0 whenever the reader is replaced.
	 */
	private int packetCursor;
	/**
	 * One of IDLE, GUIDING or MAP; mapScreen.updateRoute is called in state 4 only while this is
	 * GUIDING, which showDestination sets.
	 */
	private int modeState;
	private boolean offRouteShown, recalcRequested, routeChanged, overlaySlow;
	private boolean gpsWasReceiving;
	/**
	 * Smoothed speed in tenths of target.speed's unit; see the averaging step in processPosition.
	 */
	private int speedAverage;
	private BlinkTimer syncTimer;
	private Object lock;
	/**
	 * Fixed time in milliseconds added to every voice prompt's length in recomputeDistances.
	 */
	private final int promptBaseMs;
	/**
	 * Milliseconds left before the next periodic route update in avoid-tolls or avoid-highways
	 * guidance.
	 */
	private int retryCount, countdown;
	private static boolean initialized = false;
	/**
	 * cautionDistance and warnDistance are the two hysteresis thresholds for the turn alert in
	 * updateScreen, chosen per route piece.
	 */
	private int cautionDistance;
	private int warnDistance;
	private boolean alertSent;
	/**
	 * unitSystem is a copy of Config.unitSystem used to detect a change of units; backlightLevel
	 * is the last level sent, so setBackLight is only called on a change.
	 */
	private byte unitSystem, backlightLevel;
	/**
	 * Set by recomputeDistances so that the next updateTriggers clears the icon unless an icon
	 * trigger has reset this flag.
	 */
	private boolean imageDirty;
	public final int viewWidth, viewHeight, viewScale;
	private NavContext context;
	private DeviceHost midlet;
	private NavPanel navPanel;
	private SpeedCameraLayer mapScreen;
	private boolean streakActive;
	/**
	 * cycleTime measures how long mapScreen.updateRoute takes; elapsedA and elapsedB are zeroed
	 * each loop pass.
	 */
	private long elapsedA, cycleTime, elapsedB;
	private final static int GUIDING = 1;
	private final static int IDLE = 0;
	private final static int MAP = 2;

	public NavigationThread(NavContext context, DeviceHost midlet) {
		modeState = IDLE;
		gpsWasReceiving = false;
		lock = new Object();
		pendingRedraw = false;
		this.midlet = midlet;
		this.context = context;
		this.session = context.session;
		// State 0 is idle; processPosition's switch does nothing in it until another value is set.
		session.state = 0;
		running = true;
		lastRouteId = -1;
		pendingCount = 0;
		repeatCount = 0;
		packetCursor = 0;
		unitSystem = Config.unitSystem;
		backlightLevel = 0;
		routeDisplay = new RouteDisplay();

		final String attribute = this.midlet
				.getAppProperty("SOUND_TIMING_ZERO_LINE");
		// A property that is not a whole number makes parseInt throw, and the constructor does not
		// catch that.
		promptBaseMs = (attribute != null) ? Integer.parseInt(attribute)
				: 1200;
		// These three values are later passed to routeDisplay.setView when state 2 centres the
		// view.
		viewWidth = Config.scrollStepPx;
		viewHeight = Config.mapWidthPx;
		viewScale = Config.mapHeightPx;
	}

	/**
	 * Reason 2 is ignored. Any other reason makes the next state-4 pass clear overlaySlow, so the
	 * map overlay is updated without keeping it snapped.
	 */
	public final void requestRefresh(int reason) {
		if (reason == 2)
			return;
		recalcRequested = true;
	}

	/**
	 * Each collaborator is checked for null because mapScreen is created in run and router only in
	 * state 2.
	 */
	public final void pause() {
		if (mapScreen != null)
			mapScreen.pause();
		if (session != null)
			session.pause();
		if (router != null)
			router.pause();
	}

	public final void resumeGuidance() {
		if (mapScreen != null)
			mapScreen.resume();
		if (session != null)
			session.resume();
		if (router != null)
			router.resume();
	}

	/**
	 * Requires run to have created mapScreen and acquired navPanel first. Setting GUIDING lets
	 * processPosition forward fixes to the returned layer.
	 */
	public final SpeedCameraLayer showDestination() {
		mapScreen.setSaveOnExit(Config.saveOnExit);
		mapScreen.load(navPanel.mapWidth, navPanel.mapHeight, GlobalConfig.defaultFont,
				"/i/general/destination.png");
		modeState = GUIDING;
		return mapScreen;
	}

	/**
	 * Exceptions are swallowed, so callers cannot tell whether setup of the router finished.
	 */
	private void initRouter() {
		try {
			router = new RouteCalculator();
			router.begin(session.routes, true, context.withSound(true));
			router.setMode(Config.displayMode);
			return;
		} catch (Exception _ex) {
			return;
		}
	}

	/**
	 * The timer is cancelled first so syncSettings is not called during shutdown. running is
	 * cleared while lock is held, and run can only reach notifyAll after wait has released lock,
	 * so the wake-up cannot be missed. The wait can last up to one sleep interval of the loop.
	 */
	final void stopAndWait() {
		TimerScheduler.cancel(syncTimer);
		if (isAlive()) {
			synchronized (lock) {
				running = false;
				try {
					lock.wait();
				} catch (InterruptedException _ex) {
				}
			}
			return;
		} else {
			return;
		}
	}

	public final void run() {
		// navPanel stays set for the whole loop and is cleared after the loop ends; many steps in
		// processPosition dereference it.
		navPanel = (NavPanel) context.acquire(400);
		try {
			routeDisplay.setRoutes(session.routes);
			RouteUtils.prepare(session.routes);
		} catch (Exception _ex) {
		}

		syncTimer = TimerScheduler
				.schedule(null, this, 0x7530);
		mapScreen = new SpeedCameraLayer(false);
		mapScreen.init(session.routes, session.routeState);
		mapScreen.setVisible(Config.initialized);
		mapScreen.setListener(this);
		packetCursor = 0;
		// Back-off while no packet is waiting: it grows 50 ms per idle pass up to 500 ms (50, 100
		// … 500) and resets to 0 on the next packet.
		long idleWait = 0L;
		long lastTick = 0L;
		int maxWait = midlet.getMaxPacketWaitTime();
		while (running) {
			try {
				// Swapping readers: GpsRegistry.active is nulled first so the closed reader is not
				// published. The new reader is the simulator in demo mode and the device reader
				// otherwise.
				if (session.gpsChanged) {
					GpsRegistry.active = null;
					if (session.gps != null) {
						session.gps.close();
						session.gps = null;
						// The first replacement only marks gpsReady; later replacements also clear
						// the route display.
						if (session.gpsReady)
							routeDisplay.clear();
						else
							session.gpsReady = true;
					}

					if (Config.demoMode)
						session.gps = new GpsSimulator(
								session.routes);
					else
						session.gps = midlet
								.getGPSReader();
					GpsRegistry.active = session.gps;
					if (session.gps != null)
						session.gps
								.setPriority(DeviceHost.GPS_READER_PRIORITY);
					packetCursor = 0;
					maxWait = midlet.getMaxPacketWaitTime();
					session.gpsChanged = false;
				}
				cycleTime = 0L;
				elapsedB = 0L;
				elapsedA = 0L;
				long systemTime = System.currentTimeMillis();

				long sleepTime;
				if (session.gps != null
						&& packetCursor < session.gps
								.count()) {
					// gps.read writes into lastFix under the same monitor that demo-mode setup
					// uses.
					synchronized (session.lastFix) {
						packetCursor = session.gps.read(session.lastFix);
					}
					processPosition();
					systemTime = System.currentTimeMillis();
					// Aims to wake about 1005 ms after the fix's own timestamp; for a fix stamped
					// 10000 processed at 10300, the sleep is 705 ms.
					sleepTime = session.lastFix
							.timestamp + 1005L - systemTime;
					maxWait = midlet.getMaxPacketWaitTime();
					idleWait = 0L;
				} else {
					// After maxWait ms without a packet, a cleared fix stamped now is processed so
					// the state machine sees the loss of signal. maxWait then drops to 1000 so
					// this repeats every second.
					if (systemTime - session.lastFix.timestamp >= maxWait) {
						session.lastFix.clear();
						session.lastFix.timestamp = systemTime;
						processPosition();
						maxWait = 1000;
					}
					if (idleWait < 500L)
						idleWait += 50L;
					sleepTime = idleWait;
				}
				// tick counts passes. Garbage collection runs once tick is negative and there is
				// more than 300 ms to sleep, or is forced once tick falls below -99. Its reported
				// time is taken from the sleep, and tick restarts at 300.
				session.tick--;
				if (context.session.tick < -99
						|| (sleepTime > 300L && context
								.session.tick < 0)) {
					sleepTime -= midlet.performGC();
					context.session.tick = 300;
				}
				// Pending settings are saved with a budget of 50 ms less than the planned sleep,
				// and the time spent is subtracted.
				if (sleepTime > 300L)
					sleepTime -= context
							.saveDirtySettings(
									(int) sleepTime - 50);
				// In avoid mode during guidance, countdown is reduced by real elapsed time. The
				// route is updated when it has expired and there is spare time, or forcibly once
				// it is 10 s overdue, and only while the target is on route.
				if ((Config.avoidTolls || Config.avoidHighways)
						&& session.state == 4) {
					long currentTime = System.currentTimeMillis();
					countdown -= currentTime - lastTick;
					if (((countdown <= 0 && sleepTime > 300L) || countdown <= -10000)
							&& isGuidanceState(session.target)) {
						long before = System.currentTimeMillis();
						navPanel.model.updateRoute(
								session.target, true);
						sleepTime -= System.currentTimeMillis() - before;
						countdown = GlobalConfig.countdownMs;
					}
				}
				lastTick = System.currentTimeMillis();
				// A floor of 50 ms keeps the thread yielding even when the next fix is already
				// due.
				if (sleepTime < 50L)
					sleepTime = 50L;
				try {
					Thread.sleep(sleepTime);
					continue;
				} catch (InterruptedException _ex) {
					continue;
				}
			} catch (Throwable _ex) {
				try {
					Thread.sleep(50L);
				} catch (InterruptedException _ie) {
				}
			}
		}
		// After the loop: stop the timer, drop the panel and wake any caller blocked in
		// stopAndWait.
		TimerScheduler.cancel(syncTimer);
		navPanel = null;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * Called once per fix or silence. It updates the fix streak and backlight, then runs the state
	 * machine while holding the session.routes monitor. Afterwards it updates the map overlay and
	 * repaints whatever the panel flags request.
	 */
	private void processPosition() {
		// Kind 1 extends or starts a streak of good fixes. Because staleCount is post-incremented,
		// the streak only ends on the fourth kind-2 fix without a kind-1 fix in between.
		if (session.lastFix.kind == 1) {
			session.staleCount = 0;
			session.tracker.update(session.lastFix);
			if (streakActive)
				session.fixCount++;
			else {
				session.fixCount = 1;
				streakActive = true;
			}
		} else if (session.lastFix.kind == 2 && session.staleCount++ >= 3)
			streakActive = false;
		// Backlight mode 0, or a busy context, gives level 0; mode 1 gives 1; mode 2 gives 1 only
		// in states 1 to 4.
		int level = -1;
		if (context.isBusy()
				|| Config.backlightMode == 0)
			level = 0;
		else if (Config.backlightMode == 1)
			level = 1;
		else if (Config.backlightMode == 2)
			if (session.state > 0
					&& session.state < 5)
				level = 1;
			else
				level = 0;
		if (level != backlightLevel) {
			midlet.setBackLight((byte) level);
			backlightLevel = (byte) level;
		}
		boolean pathMoved = false;
		synchronized (session.routes) {
			routeDisplay.update(session.lastFix, session.target);
			if (session.target.state == 1
					|| session.target.state == 4)
				speedAverage = (((session.target.speed + 5) / 10
						+ speedAverage * 3) * 10 + 5) / 10 / 4;
			// On an exit request, a state-1 session adopts the panel's level if it is 4 or more;
			// otherwise guidance drops to idle state 0 and the view is reactivated.
			if (navPanel != null
					&& navPanel.exitRequested) {
				navPanel.exitRequested = false;
				navPanel.refresh = true;
				navPanel.waitForUpdate();
				if (session.state == 1
						&& navPanel.level >= 4)
					session.state = navPanel.level;
				else
					session.state = 0;
				if (session.state == 0) {
					navPanel.setActive(true);
					context.setPaused(false);
					context.ensure(300);
				} else
					context.setPaused(true);
			}
			switch (session.state) {
			case 2:
				// Setup waits until the routes are ready and no reader swap is pending. Every
				// per-guidance buffer and counter is rebuilt so nothing carries over from a
				// previous route.
				if (session.routes.isReady() && !session.gpsChanged) {
					countdown = GlobalConfig.countdownMs;
					session.lastPosition = new PositionFix();
					pendingCount = 0;
					waitCount = 0;
					idleCount = 0;
					timeoutCount = 0;
					repeatCount = 0;
					recordBuffer = new RecordSet();
					cursorState = new CursorModel();
					activeList = new RouteList();
					pendingList = new RouteList();
					cachedList = new RouteList();
					snapshot = new PositionFix();
					lastDistance = -1;
					screen = new ItemModel();
					initRouter();
					routeChanged = false;
					offRouteShown = false;
					lastRouteId = 0;
					resetList(activeList);
					resetList(pendingList);
					resetList(cachedList);
					session.clipsChanged = false;
					session.lastClipCount = 0;
					screen.reset();
					alertSent = false;
					if (!navPanel.hasRoute)
						mapScreen.onStatus(null);
					RouteUtils.resetState();
					if (Config.demoMode) {
						((GpsSimulator) session.gps).rewind();
						// wait up to five seconds for the first simulated fix
						for (int i = 0; i < 10; i++) {
							if (packetCursor < session.gps.count()) {
								synchronized (session.lastFix) {
									packetCursor = session.gps.read(session.lastFix);
									break;
								}
							}
							try {
								Thread.sleep(500L);
							} catch (InterruptedException _ex) {
							}
						}
					}
					int centerX = 0;
					int centerY = 0;
					// Start points of kinds 11 and 12 carry their own coordinates. Otherwise the
					// view centres on the projected destination waypoint and stays at 0,0 if
					// loading or projection fails.
					if (session.startPoint.kind != 12
							&& session.startPoint.kind != 11) {
						int destination = session.routes.getDestinationId();
						RecordSet rs = new RecordSet();
						if (1 == session.routes.loadWaypoint(destination, rs)) {
							int[] position = RouteUtils.findPosition(rs,
									destination > 0,
									session.routes.getProjection());
							int[] screenPos = new int[2];
							try {
								RouteUtils.project(position[0], position[1],
										screenPos);
								centerX = screenPos[0];
								centerY = screenPos[1];
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						centerX = session.startPoint.x;
						centerY = session.startPoint.y;
					}
					routeDisplay.setView(centerX, centerY, viewWidth,
							viewHeight, viewScale, session.getZoom());
					pendingRedraw = false;
					session.state = 3;
				}
				break;

			default:
				break;

			case 3: {
				// The first screen is filled with immediate set, so fillState's debouncing is
				// bypassed. The state only advances once a screen was filled and no exit is
				// pending.
				if (session.target.state == 5)
					break;
				screen.clearChanges();
				elapsedB = 0L;
				boolean filled = true;
				if (isGuidanceState(session.target))
					updateScreen(screen,
							session.target, true,
							true);
				else
					filled = fillState(screen,
							session.target, true);
				if (filled) {
					applyPosition(
							session.target, screen);
					fillScreen(screen);
					if (!navPanel.exitRequested) {
						pendingRedraw = true;
						session.state = 4;
						pathMoved = navPanel.redrawNeeded;
					}
				}
				break;
			}

			// Reception watchdog: timeoutCount is post-incremented, so the alert fires on the
			// tenth consecutive silent pass, and only once per loss because gpsWasReceiving is
			// cleared.
			case 4: {
				if (session.gps != null
						&& session.gps
								.receiving() != 0) {
					gpsWasReceiving = true;
					timeoutCount = 0;
				} else if (timeoutCount++ > 8) {
					if (gpsWasReceiving) {
						context.repaintGuidance(0x10);
						context
								.showAlert(
										null,
										StringTable.getString(85),
										2);
						gpsWasReceiving = false;
					}
					timeoutCount = 0;
				}
				screen.clearChanges();
				// These flags are reset on every pass so values from an earlier screen do not
				// persist.
				screen.visible = false;
				screen.noFix = false;
				boolean filled = true;
				if (isGuidanceState(session.target)) {
					updateScreen(screen,
							session.target, true,
							false);
					navPanel.model.offset = session.target.distance;
				} else {
					filled = fillState(screen,
							session.target, false);
				}
				if (filled) {
					applyPosition(
							session.target, screen);
					fillScreen(screen);
					pathMoved = navPanel.redrawNeeded;
				}
				break;
			}

			// Arrival. In demo mode the thread sleeps 10 s while holding the routes monitor. If
			// the state is still 5 after that, it replays the route or returns to setup. Outside
			// demo mode the panel is only hidden.
			case 5: {
				boolean navActive = context.getState() == 400;
				if (Config.demoMode) {
					if (navActive)
						navPanel.setHidden(false);
					try {
						Thread.sleep(10000L);
					} catch (InterruptedException _ex) {
					}
					if (session.state == 5)
						if (navPanel.hasRoute) {
							navPanel.setActive(false);
							navPanel.start(
									session.routeFlag,
									session.routeIndex,
									Config.demoMode);
						} else {
							session.state = 2;
						}
				} else if (navActive)
					navPanel.setHidden(true);
				break;
			}
			}
		}
		// keepSnapped is forced when the guidance view (400) is not current. In GUIDING it
		// otherwise follows overlaySlow, and a pending first redraw overrides it to false. An
		// update slower than 1500 ms sets overlaySlow until requestRefresh clears it;
		// recalcRequested carries keepSnapped to the next pass.
		if (session.state == 4) {
			cycleTime = System.currentTimeMillis();
			if (recalcRequested || modeState == MAP)
				overlaySlow = false;

			boolean keepSnapped = false;

			int viewState = context.getState();
			if (viewState != 400)
				keepSnapped = true;
			else if (modeState == GUIDING)
				keepSnapped = overlaySlow;
			if (pendingRedraw && modeState == GUIDING)
				keepSnapped = false;
			if (modeState != MAP && modeState == GUIDING)
				mapScreen.updateRoute(
						session.target,
						keepSnapped);
			recalcRequested = keepSnapped;
			cycleTime = System.currentTimeMillis()
					- cycleTime;
			if (!keepSnapped && cycleTime > 1500L)
				overlaySlow = true;
		}
		// pendingRedraw is consumed once, after state 3 produced the first screen; other passes
		// just advance the context.
		if (pendingRedraw) {
			pendingRedraw = false;
			processNotification();
		} else
			context.advance();
		if (navPanel == null
				|| navPanel.model == null)
			return;
		if (navPanel.exitRequested)
			pathMoved = false;
		// Each flag is cleared only when repaintGuidance returns true, so a repaint that fails is
		// retried on the next fix.
		if (pathMoved)
			navPanel.redrawNeeded = !context
					.repaintGuidance(0x16);
		if (navPanel.model.snapToRoute)
			navPanel.model.snapToRoute = !context
					.repaintGuidance(0x14);
		if (navPanel.model.dirty)
			navPanel.model.dirty = false;
		if (navPanel.model.showNearby)
			navPanel.model.showNearby = !context
					.repaintGuidance(0x13);
	}

	/**
	 * A queued alert is shown with this thread as its listener instead of switching views.
	 * Otherwise the guidance view 400 is made current, set explicitly if ensure fails, and the
	 * panel is updated.
	 */
	private void processNotification() {
		context.setPaused(false);
		String alertText;
		if ((alertText = context.pendingAlert()) != null) {
			context.showPendingAlert(alertText, this);
			return;
		}
		if (!context.ensure(400)) {
			context.refresh();
			context.setView(400);
		}
		navPanel.update();
	}

	/**
	 * Target states 1 and 4 are treated as on-route guidance; all other states go through
	 * fillState.
	 */
	private static boolean isGuidanceState(PositionFix pos) {
		if (pos.state != 1 && pos.state != 4)
			return false;
		return true;
	}

	/**
	 * Resets the off-route counters and records the position. It pans the panel, renames the road
	 * on a piece change, advances the plan, fires triggers, and sets the distances and alert mode.
	 */
	private void updateScreen(ItemModel out, PositionFix pos,
			boolean flag, boolean immediate) {
		routeChanged = true;
		retryCount = 0;
		pendingCount = 0;
		waitCount = 0;
		idleCount = 0;
		session.lastPosition.copyFrom(pos);
		if (!navPanel.busy) {
			boolean nearEnd = false;
			if (activeList.complete) {
				int turnDistance = pos.distance - activeList.start;
				if (turnDistance < 1200)
					nearEnd = true;
			}
			if (nearEnd)
				navPanel.moveTo(pos.x, pos.y,
						false);
		}
		// On a new route piece, the subtitle is rebuilt and thresholds of 2500/3000 are chosen for
		// long-range records, or 750/1000 otherwise.
		if (lastRouteId != pos.routeId) {
			session.routeState.setRouteId(pos.routeId);
			lastRouteId = pos.routeId;
			if (navPanel.isInside(lastRouteId))
				navPanel.moveTo(pos.x, pos.y,
						false);
			String s = null;
			RouteRecord secondary = null;
			if (session.routes.loadRecord(lastRouteId,
					recordBuffer) == 1) {
				RouteRecord primary;
				// secondary is only kept when primary has type 1 and record 2 has a distance; in
				// every other case it stays null.
				if ((primary = RouteText.findRecord(recordBuffer)) != null
						&& primary.type == 1
						&& (secondary = recordBuffer
								.get(2)) != null && secondary.distance == -1)
					secondary = null;
				s = RouteText.format(primary, secondary, null);
				if (RouteText.isLongRange(recordBuffer)) {
					warnDistance = 2500;
					cautionDistance = 3000;
				} else {
					warnDistance = 750;
					cautionDistance = 1000;
				}
			}
			out.setSubtitle(s);
		}
		// With -3, a non-immediate pass returns early on the first three consecutive occurrences
		// and shows the no-plan screen on the fourth. -4, -1 and -2 leave the screen as it is.
		int advance = tryAdvanceRoute(pos);
		if (advance == -3) {
			if (!immediate && ++repeatCount < 4)
				return;
			out.setTurnDistance(-1);
			out.setTitle(null);
			out.setIcon(null);
			out.setRange(0, -1);
			out.setMode((byte) 4);
			out.setDistanceToGo(pos.distance);
			out.setElapsed(pos.elapsed);
			return;
		}
		repeatCount = 0;
		if (advance == -4)
			return;
		if (advance == -1 || advance == -2)
			return;
		updateTriggers(activeList, screen, pos);
		updateFocus(pendingList, cachedList, screen);
		out.setMode((byte) 0);
		if (session.state == 5) {
			out.setDistanceToGo(0);
			out.setTurnDistance(0);
			out.setElapsed(0);
			return;
		}
		out.setDistanceToGo(pos.distance);
		int turnDistance = pos.distance - activeList.start;
		if (turnDistance < 0)
			turnDistance = 0;
		out.setTurnDistance(turnDistance);
		out.setElapsed(pos.elapsed);
		// Hysteresis with 750/1000: at 1100 the alert repaints once and mode 4 is set; at 900 mode
		// 4 stays; at 700 the alert clears.
		if (alertSent && turnDistance > warnDistance
				|| !alertSent && turnDistance > cautionDistance
				|| activeList.complete) {
			if (!alertSent) {
				context.repaintGuidance(0xf);
				alertSent = true;
			}
			out.setMode((byte) 4);
		}
		if (alertSent && turnDistance <= warnDistance && !activeList.complete)
			alertSent = false;
	}

	/**
	 * Returns 0 when the active plan still fits, 1 when the cached or newly planned list takes its
	 * place, and otherwise the router's plan result. A change of units discards the active plan
	 * first.
	 */
	private int tryAdvanceRoute(PositionFix pos) {
		if (unitSystem != Config.unitSystem) {
			resetList(activeList);
			unitSystem = Config.unitSystem;
		}
		int result = 0;
		if (router.isCurrent(pos, activeList))
			result = 0;
		else if (router.isCurrent(pos, cachedList)) {
			RouteList swap = activeList;
			activeList = cachedList;
			cachedList = swap;
			recomputeDistances();
			result = 1;
		} else {
			result = router.plan(pos, activeList, pendingList,
					unitSystem == 0, true, 111);
			if (result == 1) {
				// An empty plan falls back to segment 0.
				int lastSegment = (activeList.segmentCount > 0) ? activeList.segmentCount - 1
						: 0;
				// The panel model is invalidated when the new plan's last segment continues onto a
				// different next piece than the current route piece.
				if (session.routes.locate(
						activeList.segments[lastSegment],
						cursorState) == 1) {
					int nextPiece = cursorState.nextPiece;
					if (lastRouteId != nextPiece
							&& session.routes.locate(
									lastRouteId, cursorState) == 1
							&& cursorState.nextPiece != nextPiece
							&& navPanel.model != null)
						navPanel.model.invalidate();
				}
				RouteList swap = activeList;
				activeList = pendingList;
				pendingList = swap;
				recomputeDistances();
			}
		}
		return result;
	}

	/**
	 * Fires every active trigger in list order whose distance window contains the fix. For voice
	 * prompts (kind 2), the window is shifted by the distance covered while the prompt plays.
	 * Fired triggers are deactivated together with earlier same-kind triggers that have a larger
	 * baseDist. It then plans a look-ahead list if none exists.
	 */
	private void updateTriggers(RouteList list, ItemModel out,
			PositionFix pos) {
		boolean rangeSet = false;
		for (int i = 0; i < list.count; i++) {
			Trigger trig = list.items[i];
			if (!trig.active)
				continue;
			boolean inRange = false;
			int triggerDistance = Integer.MAX_VALUE;
			{
				int limit;
				// Example: timeSpan 3000 ms and speedAverage 20 shift the window by 60, so a
				// maxDistance of 500 accepts up to 560. The MAX/MIN checks keep unbounded limits
				// from overflowing.
				if (pos.distance <= (limit = trig.maxDistance)
						+ (limit < Integer.MAX_VALUE
								&& trig.kind == 2 ? trig.timeSpan
										* speedAverage / 1000
										: 0)
						&& pos.distance >= (limit = trig.minDistance)
								+ (limit > Integer.MIN_VALUE
										&& trig.kind == 2 ? trig.timeSpan
												* speedAverage / 1000
												: 0)
						&& (triggerDistance = computeTriggerDistance(trig)) >= pos.distance)
					inRange = true;
			}
			if (trig.kind == 2)
				lastDistance = triggerDistance;
			if (!inRange) {
				// After a range trigger has fired, a later range trigger outside its window still
				// provides the focus if none is set.
				if (rangeSet && trig.kind == 8
						&& out.getFocus() == -1)
					out.setFocus(trig.rangeStart);
				continue;
			}
			boolean done = true;
			if (trig.kind == 64) {
				imageDirty = false;
				Image image = null;
				RecordSet rs = new RecordSet();
				int recordId;
				RouteRecord record;
				if ((recordId = trig.recordId) != 0
						&& session.routes.loadRecord(recordId,
								rs) == 1
						&& (record = rs
								.get(trig.fieldIndex)) != null
						&& record.iconId != -1)
					image = record.getImage();
				out.setIcon(image);
			} else if (trig.kind == 1)
				out.setTitle(trig.title);
			else if (trig.kind == 2) {
				int promptDistance;
				promptDistance = trig.kind == 2 ? pos.distance
						- trig.timeSpan * speedAverage / 1000
						: pos.distance;
				// Conflicting prompts: another active prompt reaching promptDistance wins if this
				// one's priority is not higher. This one is then disabled if they share a group,
				// or skipped once otherwise. A lower same-group rival is disabled.
				int j = 0;
				while (j < list.count) {
					if (list.items[j].active
							&& list.items[j].kind == trig.kind
							&& list.items[j] != trig) {
						int otherDistance;
						if ((otherDistance = computeTriggerDistance(list.items[j])) >= promptDistance) {
							boolean sameGroup = (trig.group == list.items[j].group);
							if (trig.priority <= list.items[j].priority) {
								if (sameGroup)
									trig.active = false;
								else
									trig.skipOnce = true;
								break;
							}
							if (sameGroup)
								list.items[j].active = false;
						}
					}
					j++;
				}

				// A skipped prompt, or one that cannot play yet, stays active for the next pass.
				// Played clips are copied into session.lastClips.
				if (trig.skipOnce) {
					trig.skipOnce = false;
					done = false;
				} else if (trig.active)
					if (!context.canPlaySound())
						done = false;
					else {
						context.playClips(trig.clips,
								trig.clipCount,
								trig.timeSpan);
						session.lastClipCount = trig.clipCount;
						System.arraycopy(trig.clips, 0,
								session.lastClips, 0,
								session.lastClipCount);
						session.clipsChanged = true;
					}
			} else if (trig.kind == 4) {
				mapScreen.onStatus(trig.roadName);
				if (modeState == MAP) {
				}
			} else if (trig.kind == 8) {
				rangeSet = true;
				out.setRange(trig.rangeStart,
						trig.rangeEnd);
			} else if (trig.kind == 32) {
				session.state = 5;
				session.arrivalTime = System.currentTimeMillis();
			} else if (trig.kind == 128)
				System.currentTimeMillis();
			if (done) {
				trig.active = false;
				for (int j = 0; j < list.count
						&& list.items[j] != trig; j++)
					if (list.items[j].kind == trig.kind
							&& list.items[j].baseDist > trig.baseDist)
						list.items[j].active = false;

			}
		}

		// If no icon trigger fired since the plan changed, the stale icon is removed.
		if (imageDirty) {
			imageDirty = false;
			out.setIcon(null);
		}
		// Look-ahead planning needs no cached plan yet and a fix more than 100 from both ends of
		// the active plan. The snapshot marks the point after the plan's last index, or the same
		// piece when there is no next piece, or the start of the next piece.
		if (cachedList.count <= 0 && lastDistance > 100
				&& pos.distance - activeList.start > 100
				&& activeList.end - pos.distance > 100) {
			int pointsLeft = -1;
			int firstPoint = -1;
			int located = 0;
			if ((located = session.routes.locate(
					activeList.segments[activeList.segmentCount - 1],
					cursorState)) == 1)
				if (activeList.lastIndex != -1
						&& activeList.lastIndex != RouteText.lastPointIndex(session.routes,
								cursorState)) {
					firstPoint = activeList.lastIndex + 1;
					pointsLeft = cursorState.pointCount - firstPoint;
				} else if (cursorState.nextPiece == 0) {
					firstPoint = activeList.lastIndex;
					pointsLeft = cursorState.pointCount - firstPoint;
				} else if ((located = session.routes.locate(
						cursorState.nextPiece,
						cursorState)) == 1) {
					firstPoint = 0;
					pointsLeft = cursorState.pointCount;
				}
			if (located == 1) {
				snapshot.state = 1;
				snapshot.routeId = cursorState.routeId;
				snapshot.segment = firstPoint;
				snapshot.distance = pointsLeft;
			}
			if (router.plan(snapshot, activeList,
					cachedList, unitSystem == 0, true, 111) != 1)
				resetList(cachedList);
		}
	}

	/**
	 * Focus comes from the first range trigger in list, then in fallback, or -1; an existing focus
	 * is kept.
	 */
	private void updateFocus(RouteList list, RouteList fallback,
			ItemModel out) {
		if (out.getFocus() != -1)
			return;
		int i = 0;
		for (i = 0; i < list.count; i++)
			if (list.items[i].kind == 8) {
				out.setFocus(list.items[i].rangeStart);
				return;
			}

		for (i = 0; i < fallback.count; i++)
			if (fallback.items[i].kind == 8) {
				out.setFocus(fallback.items[i].rangeStart);
				return;
			}

		out.setFocus(-1);
	}

	/**
	 * Mode 3 is a text-only message screen. Distances and range are set to -1 and the texts to
	 * empty strings.
	 */
	private static void fillMessage(ItemModel out, String s) {
		out.setMode((byte) 3);
		out.setNote(s);
		out.setDistanceToGo(-1);
		out.setElapsed(-1);
		out.setSubtitle("");
		out.setTurnDistance(-1);
		out.setTitle("");
		out.setRange(-1, -1);
	}

	/**
	 * Returns false to keep the previous screen while an off-route state is debounced. State 2
	 * needs 12 consecutive non-immediate fixes, state 3 needs 5, and state 6 shows only on the
	 * 14th pass, because idleCount is post-incremented.
	 */
	private boolean fillState(ItemModel out, PositionFix pos,
			boolean immediate) {
		repeatCount = 0;
		if (pos.state == 2 && !immediate) {
			if (++pendingCount < 12)
				return false;
		} else if (pos.state != 6)
			pendingCount = 0;
		if (pos.state == 3 && !immediate) {
			if (++waitCount < 5)
				return false;
		} else if (pos.state != 6)
			waitCount = 0;
		if (pos.state == 6) {
			if (idleCount++ <= 12)
				return false;
			if (session.gps != null
					&& session.gps.receiving() != 0) {
				// A message already on screen (mode 3) is refreshed; otherwise only the noFix flag
				// is raised.
				if (immediate || session.item.getMode() == 3)
					fillMessage(out, StringTable.getString(611));
				else
					out.noFix = true;
			} else if (timeoutCount > 8 || immediate) {
				fillMessage(out, StringTable.getString(85));
				timeoutCount = 0;
			}
		} else
			idleCount = 0;
		switch (pos.state) {
		case 2:
			out.setMode((byte) 2);
			out.setDistanceToGo(-1);
			out.setElapsed(-1);
			out.setRange(-1, -1);
			out.setSubtitle("");
			out.setNote("");
			out.setTurnDistance(pos.accuracy);
			// The angle is wrapped to 0..359; heading 10 and course 350 give -340, then 20.
			int i = pos.heading - pos.course;
			if (i < 0)
				i += 360;
			out.setArrowAngle(i);
			out.setTitle(StringTable.getString(606));
			break;

		case 3:
			// With voice type 0, this block runs at most once per setup because offRouteShown is
			// only cleared in state 2. Without a route change it returns false; with one it
			// returns true without filling the screen.
			if (Config.voiceType == 0 && !offRouteShown
					&& (routeChanged || retryCount < 5)) {
				offRouteShown = true;
				navPanel.setSnapped(true);
				if (!routeChanged) {
					retryCount++;
					return false;
				}
				retryCount = 0;
				break;
			}
			if (pos.recordId == 0) {
				fillMessage(out, StringTable.getString(609));
				break;
			}
			out.setMode((byte) 1);
			out.setDistanceToGo(-1);
			out.setElapsed(-1);
			out.setRange(-1, -1);
			out.setSubtitle("");
			out.setNote("");
			out.setTurnDistance(pos.accuracy);
			int arrowAngle = pos.heading - pos.course;
			if (arrowAngle < 0)
				arrowAngle += 360;
			out.setArrowAngle(arrowAngle);
			String s = null;
			if (session.routes.loadRecord(pos
					.recordId, recordBuffer) == 1
					&& RouteText.isLongRange(recordBuffer)) {
				RouteRecord record;
				if ((record = recordBuffer.get(1)) != null
						&& record.distance != -1)
					s = record.getName();
			}
			String title = null;
			// The target's name is substituted for "<target>" in the template.
			if (s != null && !s.equals(""))
				title = StringTable.getStringReplaced(608,
						"<target>", s);
			else
				title = StringTable.getString(607);
			out.setTitle(title);
			break;

		case 5:
			if (immediate || session.item.getMode() == 3)
				fillMessage(out, StringTable.getString(610));
			else
				out.visible = true;
			break;

		case 1:
		default:
			break;
		}
		// Off route the plan is discarded, so guidance replans once the fix is back on route.
		resetList(activeList);
		lastRouteId = 0; // the road is named again once back on the route
		return true;
	}

	/**
	 * For each voice prompt, timeSpan is promptBaseMs plus the length of every clip, and any delay
	 * is extended by the same amount. Example: 1200 + 400 + 600 = 2200 ms. The superseded plan,
	 * now in pendingList or cachedList, is then cleared.
	 */
	private void recomputeDistances() {
		alertSent = false;
		RouteList list = activeList;
		SoundBank sounds = AudioManager.getInstance().getSoundBank();
		for (int i = 0; i < list.count; i++) {
			if (list.items[i].kind == 2) {
				int total = promptBaseMs;
				for (int j = 0; j < list.items[i].clipCount; j++) {
					int clip = list.items[i].clips[j];
					// A zero high byte means a sound-bank clip whose duration is looked up. Other
					// clips default to 2000 ms.
					if ((clip & ~0xffffff) == 0) {
						total += sounds.getDuration(clip);
					} else {
						// high byte 1: field (bits 16-23) of a route record (low 16 bits)
						int duration = 2000;
						if (clip >> 24 == 1) {
							int field = clip >> 16 & 0xff;
							int recordId = clip & 0xffff;
							RecordSet rs = new RecordSet();
							RouteRecord record;
							int length;
							if (context.session.routes.loadRecord(recordId, rs) == 1
									&& (record = rs.get(field)) != null
									&& record.textId != -1
									&& (length = record.getTextLength()) != -1)
								duration = (length * GlobalConfig.speechUsPerChar
										+ GlobalConfig.speechBaseUs) / 1000;
						}
						total += duration;
					}
				}
				list.items[i].timeSpan = total;
				if (list.items[i].delay != -1)
					list.items[i].delay += total;
			}
		}
		imageDirty = true;
		lastDistance = -1;
		resetList(pendingList);
		resetList(cachedList);
	}

	/**
	 * Returns the larger of baseDist plus the distance covered while the prompt plays and the
	 * delay-based distance. Example: baseDist 300, timeSpan 2000 and speedAverage 15 give 330;
	 * with no delay the second term is 0.
	 */
	private int computeTriggerDistance(Trigger trig) {
		int extra = 0;
		if (trig.kind == 2 && trig.timeSpan != -1)
			extra = speedAverage * trig.timeSpan / 1000;
		int base = trig.baseDist + extra;
		int delayed = 0;
		if (trig.delay != -1)
			delayed = trig.delay * speedAverage / 1000 + trig.delayOffset;
		if (base > delayed)
			return base;
		return delayed;
	}

	private void applyPosition(PositionFix pos, ItemModel out) {
		out.setCourse(pos.course);
		out.setSpeed(pos.speed);
		// Course and smoothed speed come from the target, and the raw speed from the latest fix.
		out.setRawSpeed(session.lastFix.speed);
	}

	/**
	 * Clears the list and every trigger slot. It also forgets the last played clips, since they
	 * belonged to the discarded plan.
	 */
	private void resetList(RouteList list) {
		list.clear();
		for (int i = 0; i < list.items.length; i++)
			list.items[i].reset();

		session.clipsChanged = false;
		session.lastClipCount = 0;
	}

	private void fillScreen(ItemModel out) {
		// The whole model is copied under session.item's monitor, so a reader holding it sees a
		// complete screen.
		synchronized (session.item) {
			out.copyTo(session.item);
		}
	}

	/**
	 * Copies the tracker position into the settings only when it changed and marks them dirty; the
	 * main loop's saveDirtySettings call writes dirty settings during spare sleep time. It always
	 * returns true.
	 */
	public final boolean syncSettings(int timerId) {
		if (Config.lastPosition.lat != session.tracker.lat
				|| Config.lastPosition.lon != session.tracker.lon) {
			Config.lastPosition.set(session.tracker);
			Config.settingsDirty = true;
		}
		return true;
	}

	public final void pollAlerts() {
		processNotification();
	}

	/**
	 * Reactivates the panel and makes view 300 current.
	 */
	public final void onRouteStopped() {
		navPanel.setActive(true);
		context.ensure(300);
	}

	/**
	 * Set when state 3 reaches state 4, and consumed once in processPosition to run
	 * processNotification.
	 */
	private boolean pendingRedraw;
}
