/*
 * Keeps one drawn annotation as a list of points and paints it by shape type: 0 a rectangle, 1 an
 * oval, 2 a filled arrow, and 3 (the pen) a line through every point. Two-point shapes read index
 * 0 as the start and index 1 as the end; pen strokes grow by appending. Painting uses the
 * annotation's own color and width and then puts back the caller's stroke and paint.
 */
package app.textedit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Iterator;

public class ShapeAnnotation implements Annotation {

	Color color;
	float strokeWidth;
	int shapeType;
	ArrayList points = new ArrayList();

	public ShapeAnnotation(int shapeType, Color color, float strokeWidth) {
		this.shapeType = shapeType;
		this.color = color;
		this.strokeWidth = strokeWidth;
	}

	public void draw(Graphics2D g) {
		// Fewer than two points draw nothing, which also guards the index-1 reads.
		if (points.size() < 2) {
			return;
		}
		Stroke stroke = g.getStroke();
		Paint paint = g.getPaint();
		g.setPaint(color);
		int x = getStartX(), xx = getEndX(), y = getStartY();
		switch (shapeType) {
		case 0:
			g.setStroke(new BasicStroke(strokeWidth));
			// min and abs allow any drag direction: start (50,40) and end (20,10) give a 30 by 30
			// box at (20,10).
			g.drawRect(Math.min(x, xx), Math.min(y, getEndY()), Math.abs(x - xx), Math.abs(y - getEndY()));
			break;
		case 1:
			g.setStroke(new BasicStroke(strokeWidth));
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.drawOval(Math.min(x, xx), Math.min(y, getEndY()), Math.abs(x - xx), Math.abs(y - getEndY()));
			break;
		case 2:
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			int deltaX = xx - x;
			float deltaF = deltaX;
			int deltaY = getEndY() - y;
			float deltaYf = deltaY;
			double length = Math.sqrt(deltaF * deltaF + deltaYf * deltaYf);

			// The arrow is built along the x axis from the origin to length, then rotated by the
			// drag angle and moved to the start point, so its tip lands on the end point. For
			// stroke width 5 and length 100, and is 2, the head is 6 long from x 94 with
			// half-width 2, and the shaft tapers from a point to half-width 1 at the head.
			float and = strokeWidth / (float) 2.5;
			float width = (float) 3.0 * and;
			double cLong = length - width;
			double cShift = -(and / (float) 2.0);
			double Cx = cLong;
			double Cy = -and;
			double Bx = cLong + width;
			double By = 0.0d;
			double Ax = cLong;
			double Ay = and;
			double Dx = cLong;
			double dy = and / (float) 2.0;
			// create arrow head with given x,y as the mid point of the arrow base
			GeneralPath arrowHeadPath = new GeneralPath();
			arrowHeadPath.moveTo(0f, 0f);
			arrowHeadPath.lineTo(cLong, cShift);
			arrowHeadPath.lineTo(Cx, Cy);
			arrowHeadPath.lineTo(Bx, By);
			arrowHeadPath.lineTo(Ax, Ay);
			arrowHeadPath.lineTo(Dx, dy);

			AffineTransform transform = new AffineTransform();
			double angle = Math.atan2(deltaY, deltaX);

			// set rotate center to start point
			transform.translate(x, y);

			transform.rotate(angle);
			arrowHeadPath.transform(transform);

			arrowHeadPath.closePath();

			g.fill(arrowHeadPath);
			
		
			break;
		case ScreenshotPanel.TOOL_PEN:
			g.setStroke(new BasicStroke(strokeWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL));
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			GeneralPath path = new GeneralPath();
			path.moveTo(((Point) points.get(0)).getX(), ((Point) points.get(0)).getY());
			Point p;
			for (Iterator it = points.iterator(); it.hasNext();) {
				p = (Point) it.next();
				path.lineTo(p.x, p.y);
			}
			g.draw(path);
			break;
		}
		g.setStroke(stroke);
		g.setPaint(paint);
	}

	public int getStartX(){
		return (int) ((Point) points.get(0)).getX();
	}

	public int getStartY(){
		return (int) ((Point) points.get(0)).getY();
	}

	public Point getPosition() {
		return (Point) points.get(0);
	}

	/**
	 * Only index 0 changes; a pen's later points stay put.
	 */
	public void setPosition(Point location) {
		if (points.size() == 0) {
			points.add(location);
		} else {
			points.set(0, location);
		}
	}

	public int getEndX(){
		return (int) ((Point) points.get(1)).getX();
	}

	public int getEndY(){
		return (int) ((Point) points.get(1)).getY();
	}

	public void updatePoint(Point point) {
		// A start point must exist; later calls overwrite the end rather than append.
		if (points.size() == 1) {
			points.add(point);
		} else {
			points.set(1, point);
		}
	}
	
	public ArrayList getPoints() {
		return points;
	}

	public void updateEndPoint(Point point) {
		// Consecutive repeats are skipped; the list must already hold a point.
		if (point.equals(points.get(points.size() - 1))) {
			return;
		}
		points.add(point);
	}

	public void finish() {}
	
	public int getType() {
		return shapeType;
	}

	public int getLayer() {
		return points.size();
	}

}
