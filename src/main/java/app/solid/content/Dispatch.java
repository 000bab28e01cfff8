package app.solid.content;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.List;

/** 绘制组笔迹轮廓：把一笔的点列变成可填充的路径。 */
public class Dispatch
{
	/**
	 * The outline of the stroke through the shape's points, as wide as the shape's size, with round
	 * ends and joins, mapped through tf (none when tf is null). A curved stroke runs smoothly through
	 * the midpoints between its points; a straight one joins the points with lines. No points give
	 * null.
	 */
	public static GeneralPath createPath(PathShape shape, AffineTransform tf)
	{
		List points = shape.getPoints();
		if(points == null || points.isEmpty())
			return null;
		GeneralPath line = new GeneralPath();
		Point2D.Float pt = ((TimedPoint) points.get(0)).getPoint();
		line.moveTo(pt.x, pt.y);
		int cnt = points.size();
		if(cnt == 1)
		{
			// A single point still leaves a dot of the pen's width.
			line.lineTo(pt.x, pt.y);
		}
		else if(shape.isCurved() && cnt > 2)
		{
			for(int i = 1; i < cnt - 1; i++)
			{
				Point2D.Float cur = ((TimedPoint) points.get(i)).getPoint();
				Point2D.Float next = ((TimedPoint) points.get(i + 1)).getPoint();
				line.quadTo(cur.x, cur.y, (cur.x + next.x) / 2f, (cur.y + next.y) / 2f);
			}
			pt = ((TimedPoint) points.get(cnt - 1)).getPoint();
			line.lineTo(pt.x, pt.y);
		}
		else
		{
			for(int i = 1; i < cnt; i++)
			{
				pt = ((TimedPoint) points.get(i)).getPoint();
				line.lineTo(pt.x, pt.y);
			}
		}
		float width = Math.max(shape.getSize().width, 1);
		Shape outline = new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND).createStrokedShape(line);
		if(tf != null)
			outline = tf.createTransformedShape(outline);
		return new GeneralPath(outline);
	}
}
