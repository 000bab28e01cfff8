package app.chart.surface;

import chart.render.ChartColors;
import emo.doors.DoorData;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;

/**
 * One flat face of a 3-D chart part: its corners in model space and the polygon they project to
 * on screen (screen x = base x + projected x * scale, screen y = base y - projected y * scale). A
 * face whose corners run counter-clockwise on screen faces the viewer.
 */
public class Face {

	private Point3D[] vertices;
	private Polygon polygon;
	/** The colour the face is filled with where its fill record is automatic; null for the record's own. */
	private Color fill;
	/** The colour of the outline where its line record is automatic; null for the record's own. */
	private Color edge;

	public Face(Point3D[] vertices, double baseX, double baseY, double scale) {
		this.vertices = vertices;
		this.polygon = new Polygon();
		for (Point3D v : vertices) {
			polygon.addPoint((int) Math.round(baseX + v.getScreenX() * scale),
					(int) Math.round(baseY - v.getScreenY() * scale));
		}
	}

	public Point3D[] getVertices() {
		return vertices;
	}

	/** The middle of the corners, in model space and on screen. */
	public Point3D getCenter() {
		double x = 0, y = 0, z = 0, sx = 0, sy = 0;
		int n = vertices.length;
		for (Point3D v : vertices) {
			x += v.getX();
			y += v.getY();
			z += v.getZ();
			sx += v.getScreenX();
			sy += v.getScreenY();
		}
		Point3D c = new Point3D(x / n, y / n, z / n);
		c.setScreen(sx / n, sy / n);
		return c;
	}

	/** Whether the face turns towards the viewer (its corners run counter-clockwise on screen). */
	public boolean isFront() {
		long area = 0;
		int n = polygon.npoints;
		for (int i = 0; i < n; i++) {
			int j = (i + 1) % n;
			area += (long) polygon.xpoints[i] * polygon.ypoints[j] - (long) polygon.xpoints[j] * polygon.ypoints[i];
		}
		// Screen y grows downwards, so a counter-clockwise turn gives a negative area here.
		return area < 0;
	}

	/** Whether the point, given in pixels of a view zoomed by unitX and unitY, lies on the face. */
	public boolean containsPoint(Point p, float unitX, float unitY) {
		if (polygon == null) {
			return false;
		}
		return polygon.contains(p.x / (unitX == 0 ? 1 : unitX), p.y / (unitY == 0 ? 1 : unitY));
	}

	public void setFill(Color fill) {
		this.fill = fill;
	}

	public void setEdge(Color edge) {
		this.edge = edge;
	}

	/**
	 * Paints the face on g, zoomed by zoomX and zoomY: filled by fill record fillIndex of the chart
	 * (the face's own fill colour where the record is automatic) and, when outlined, edged by line
	 * record lineIndex (the face's edge colour where that record is automatic).
	 *
	 * @param series the series the face belongs to (-1 for a wall or floor)
	 * @param kind the kind of chart part (-9 a bar, -11 a wall, other negative values the faces of
	 *        a surface)
	 * @param printing whether g prints
	 * @param mode the paint mode of the chart view
	 * @param count the number of series, for the automatic colours
	 */
	public void draw(DoorData doc, int chartIndex, Graphics g, int series, int kind, int fillIndex, int lineIndex,
			boolean printing, int mode, int count, float zoomX, float zoomY, boolean outlined) {
		if (polygon == null) {
			return;
		}
		ChartColors.fillShape(doc, series, fillIndex, g, zoom(zoomX, zoomY), mode, count, -1, 0, fill, null,
				printing, kind, false, false, 0, null);
		if (outlined) {
			drawOutline(doc, chartIndex, g, series, kind, lineIndex, printing, mode, count, zoomX, zoomY);
		}
	}

	/**
	 * Draws the outline of the face on g, zoomed by zoomX and zoomY, by line record lineIndex of
	 * the chart (the face's edge colour where the record is automatic).
	 */
	public void drawOutline(DoorData doc, int chartIndex, Graphics g, int series, int kind, int lineIndex,
			boolean printing, int mode, int count, float zoomX, float zoomY) {
		if (polygon == null) {
			return;
		}
		ChartColors.drawBorder(doc, lineIndex, g, zoom(zoomX, zoomY), -1f, -1, edge, mode, printing, kind,
				Math.min(zoomX, zoomY));
	}

	/** The screen polygon of the face in pixels of a view zoomed by zoomX and zoomY. */
	private Polygon zoom(float zoomX, float zoomY) {
		Polygon zoomed = new Polygon();
		for (int i = 0; i < polygon.npoints; i++) {
			zoomed.addPoint(Math.round(polygon.xpoints[i] * zoomX), Math.round(polygon.ypoints[i] * zoomY));
		}
		return zoomed;
	}

	public void dispose() {
		polygon = null;
		vertices = null;
	}
}
