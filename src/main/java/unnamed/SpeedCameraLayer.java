/*
 * Wraps a CameraOverlay together with a tile grid and two marker renderers. load builds or reuses
 * these for a given size; until it succeeds, layer is null and most calls do nothing. Night mode,
 * zoom and visibility are stored here and pushed to the overlay while it is not finished;
 * updateRoute uses the visible flag to choose which renderer draws.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpeedCameraLayer {
	
	String defaultIconPath = "/i/traffic/speed_cameras.png";
	String markerIconPath;
	static int cameraRadius = 40;
	private MapListener listener = null;
	private RouteInfo routeInfo;
	/**
	 * Slot 0, built with true, draws while visible; slot 1, built with false, draws while hidden.
	 * Both are configured with the night flag and the grid size.
	 */
	private MarkerRenderer[] renderers = new MarkerRenderer[2];
	private TileGrid tileGrid = null;
	private OverlayLayer layer = null;
	private int zoomLevel = 0;
	private boolean nightMode = false;
	private boolean active = false;
	private boolean visible = true;
	private boolean mirrored;
	private boolean saveOnExit;
	RouteStore routes;
	private RouteListener routeListener;
	
	public SpeedCameraLayer(boolean mirrored) {
		this.mirrored = mirrored;
		this.active = true;
	}
	
	public final boolean attach(MapListener listener, MapOptions options) {
		this.listener = listener;
		return true;
	}
	
	public final void init(RouteStore routes, Object routeState) {
		this.routes = routes;
	}

	public final void setListener(RouteListener listener) {
		this.routeListener = listener;
	}

	public final void setSaveOnExit(boolean saveOnExit) {
		this.saveOnExit = saveOnExit;
	}

	/**
	 * With saveOnExit only the overlay stops; otherwise stop also clears the tile grid.
	 */
	public final void pause() {
		if (!this.saveOnExit) {
			this.stop();
		} else if (this.layer != null) {
			this.layer.stop();
		}
	}

	public final void resume() {
		this.start();
	}

	public final void start() {
		if (this.layer != null) {
			this.layer.start();
		}
	}
	
	public final void stop() {
		if (this.tileGrid != null) {
			this.tileGrid.clear();
		}
		
		if (this.layer != null) {
			this.layer.stop();
		}
	}
	
	/**
	 * Does nothing unless both sizes are positive. The grid is rebuilt only when the size changes,
	 * and the renderers are created once but reconfigured on every call. A new overlay is built
	 * each time, and its fields must be set before init. Any Throwable abandons the rest, keeping
	 * whatever was assigned before it.
	 */
	public final void load(int width, int height, Font2 font, String iconPath) {
		this.markerIconPath = iconPath;
		if (width > 0 && height > 0) {
			try {
				if (this.tileGrid != null && (width != this.tileGrid.width || height != this.tileGrid.height)) {
					this.tileGrid = null;
				}
				
				if (this.tileGrid == null) {
					this.tileGrid = new TileGrid();
					this.tileGrid.init(width, height);
				}
				
				if (this.renderers[0] == null) {
					this.renderers[0] = new MarkerRenderer(true);
				}
				
				if (this.renderers[1] == null) {
					this.renderers[1] = new MarkerRenderer(false);
				}
				
				if (this.tileGrid != null) {
					this.renderers[0].configure(this.nightMode, this.tileGrid.width, this.tileGrid.height);
					this.renderers[1].configure(this.nightMode, this.tileGrid.width, this.tileGrid.height);
				}
				
				this.renderers[0].font = font;
				this.renderers[1].font = font;
				this.layer = new CameraOverlay(width, height);
				this.layer.owner = this;
				this.layer.listener = this.listener;
				this.layer.tileGrid = this.tileGrid;
				this.layer.renderer = this.renderers[0];
				this.layer.init();
				// zoomLevel is replaced by the level returned by zoom.
				this.zoomLevel = this.layer.zoom(this.nightMode, this.zoomLevel);
				this.layer.setActive(this.active);
			} catch (Throwable e) {
				// Ignore
			}
		}
	}
	
	/**
	 * The flag is always stored, so a layer that is missing or finished picks it up at the next
	 * load.
	 */
	public final void setNightMode(boolean nightMode) {
		this.nightMode = nightMode;
		if (this.layer != null && !this.layer.finished) {
			this.renderers[0].configure(this.nightMode, this.tileGrid.width, this.tileGrid.height);
			this.renderers[1].configure(this.nightMode, this.tileGrid.width, this.tileGrid.height);
			this.zoomLevel = this.layer.zoom(nightMode, this.zoomLevel);
			this.updateRoute(null, false);
		}
	}
	
	/**
	 * The delta is added even without a live layer; with one, the sum goes through zoom. For
	 * example, level 3 with delta -1 passes 2 to zoom and stores the result.
	 */
	public final int zoomBy(int delta) {
		this.zoomLevel += delta;
		if (this.layer != null && !this.layer.finished) {
			this.zoomLevel = this.layer.zoom(this.nightMode, this.zoomLevel);
			this.updateRoute(null, false);
		}
		
		return this.zoomLevel;
	}
	
	public final void setRouteInfo(RouteInfo routeInfo) {
		this.routeInfo = routeInfo;
	}
	
	/**
	 * Acts only on a real change; a layer in mode 1 is rebuilt, since updateRoute skips layers in
	 * that mode.
	 */
	public final void setVisible(boolean visible) {
		boolean changed = this.visible != visible;
		this.visible = visible;
		if (changed && this.layer != null) {
			if (this.layer.mode == 1) {
				this.layer.rebuild();
			}
			
			if (!this.layer.finished) {
				this.updateRoute(null, false);
			}
		}
	}
	
	public final void onLocation(PositionFix fix) {
		if (this.layer != null) {
			this.layer.onLocation(fix);
		}
	}
	
	public final void onStatus(String status) {
		if (this.layer != null) {
			this.layer.update();
		}
	}
	
	/**
	 * Flushes the overlay before asking the route listener to refresh.
	 */
	public final void refresh() {
		if (this.layer != null) {
			this.layer.flush();
		}
		if (this.routeListener != null) {
			this.routeListener.requestRefresh(1);
		}
	}
	
	public final void updateRoute(PositionFix request, boolean force) {
		CameraOverlay overlay;
		// The cast holds because load only ever assigns a CameraOverlay to layer.
		if (this.layer != null && !this.layer.finished && (overlay = (CameraOverlay) this.layer).mode != 1) {
			overlay.renderer = this.visible ? this.renderers[0] : this.renderers[1];
			overlay.apply(request, this.routeInfo, force);
		}
		
	}
	
	public final void paint(Graphics graphics, int x, int y) {
		if (this.layer != null) {
			this.layer.paint(graphics, x, y, this.mirrored);
		}
	}
}
