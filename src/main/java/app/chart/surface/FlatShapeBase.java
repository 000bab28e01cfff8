package app.chart.surface;

import java.awt.Graphics;
import java.awt.Point;

/**
 * One flat part of a three-dimensional chart (a wall or the floor of the plot box): rows of four
 * corners in model space, laid out for the host by {@link #setup()}: the place and scale
 * ({@link #loadParams()}), the corners ({@link #layoutFrame()}) and their projection on screen,
 * the corners moved by offsetY and offsetZ from where the frame lays them.
 */
public abstract class FlatShapeBase {

	protected ChartHost host;
	protected Point3D[][] corners;
	/** Pixels for one model unit. */
	protected double scale;
	protected double offsetY;
	protected double offsetZ;
	protected int fillIndex;
	protected int lineIndex;

	/** Reads the place (offsetY, offsetZ) and the scale of the part from the host. */
	protected abstract void loadParams();

	/** Sets the corners in model space. */
	protected abstract void layoutFrame();

	public abstract void drawOutline(Graphics g, float unitX, float unitY);

	public abstract void drawFace(Graphics g, boolean hit, int silent, float unitX, float unitY);

	/** What part of the shape the mouse is on (0 none). */
	public abstract int hitTest(int type, Point mouse, float unitX, float unitY);

	/** Lays the part out for the host as it stands and projects its corners on screen. */
	public void setup() {
		loadParams();
		layoutFrame();
		Point3D moved = new Point3D();
		for (Point3D[] row : corners) {
			for (Point3D corner : row) {
				moved.set(corner.getX(), corner.getY() + offsetY, corner.getZ() + offsetZ);
				host.project(moved);
				corner.setScreen(moved.getScreenX(), moved.getScreenY());
			}
		}
	}

	/** Drops the corners; the next {@link #setup()} lays them out anew. */
	public void release() {
		corners = null;
	}
}
