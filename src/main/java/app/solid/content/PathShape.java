/*
 * Models one stroke as a list of TimedPoints with color, stroke size, flags, a RangeTable and an
 * optional AffineTransform. Dispatch.createPath builds the drawable GeneralPath lazily, and the
 * path stays cached until clearPoints drops it. draw either fills that cached path or builds a
 * temporary one matched to the Graphics2D scale. Only finalize sets bounds, widening the box of
 * the polyline by the stroke width.
 */
package app.solid.content;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/** 绘制组基本元素，单笔独立绘制内容。 */
public class PathShape
{
	private Rectangle bounds;
	private Color color;
	/**
	 * False lets finalize recompute bounds. setPoints and setSize set it to false, and finalize
	 * sets it back to true.
	 */
	private boolean dirty = true;
	private int flags;
	/**
	 * Becomes true once any point has a nonzero time; of these methods, only setCurved turns it
	 * back off.
	 */
	private boolean curved;
	private RangeTable format = null;
	private Dimension size;
	private List points;
	private AffineTransform transform = null;
	private GeneralPath path;
	private String name;
	
	public PathShape()
	{
		this.points = new ArrayList();
	}

	/**
	 * Needs bounds, color, format, size and transform all non-null on the source. Points are
	 * copied into new TimedPoint objects and the transform is rebuilt from its six matrix values,
	 * but bounds is the same Rectangle as the source's.
	 */
	public PathShape(PathShape shape)
	{
		this();
		this.bounds = shape.bounds;
		this.bounds.x = shape.bounds.x;
		this.bounds.y = shape.bounds.y;
		this.bounds.width = shape.bounds.width;
		this.bounds.height = shape.bounds.height;
		this.color = new Color(shape.color.getRGB());
		this.dirty = shape.dirty;
		this.flags = shape.flags;
		this.curved = shape.curved;
		this.format = shape.format.clone();
		this.size = new Dimension();
		this.size.width = shape.size.width;
		this.size.height = shape.size.height;
		TimedPoint tp = null;
		for(int i = 0; i < shape.points.size(); i++)
		{
			TimedPoint pts = (TimedPoint) shape.points.get(i);
			tp = new TimedPoint();
			tp.setPosition(pts.getX(), pts.getY());
			tp.setTime(pts.getTime());
			this.points.add(tp);
		}
		this.transform = new AffineTransform();
		this.transform.setTransform(shape.transform.getScaleX(), shape.transform.getShearY(), shape.transform.getShearX(), shape.transform.getScaleY(), shape.transform.getTranslateX(), shape.transform.getTranslateY());
	}
	
	protected void clearPoints()
	{
		if(this.points != null)
		{
			this.points.clear();
			this.points = null;
		}
		this.path = null;
	}
	
	protected void addPoint(TimedPoint tp)
	{
		this.points.add(tp);
		if(this.curved || tp.getTime() == 0)
		{}
		else
			this.curved = true;
	}
	
	/**
	 * Keeps the given list itself. The scan for timed points is skipped when curved is already
	 * true.
	 */
	protected void setPoints(List pointList)
	{
		this.points = pointList;
		if(!this.curved)
		{
			for(int i = 0; i < pointList.size(); i++)
			{
				if(((TimedPoint) pointList.get(i)).getTime() != 0)
				{
					this.curved = true;
					break;
				}
			}
		}
		this.dirty = false;
	}
	
	protected List getPoints()
	{
		return this.points;
	}
	
	protected boolean isCurved()
	{
		return this.curved;
	}
	
	protected void setCurved(boolean isCurved)
	{
		this.curved = isCurved;
	}

	/**
	 * Runs only while dirty is false, needs at least one point, and then marks dirty true.
	 * Example: a transformed box of (0, 0, 100, 50) with size width 6 becomes (-3, -3, 106, 56).
	 */
	@Override
	protected void finalize()
	{
		if(this.dirty)
			return;
		GeneralPath gp = new GeneralPath();
		Point2D.Float pt = ((TimedPoint) this.points.get(0)).getPoint();
		gp.moveTo(pt.x, pt.y);
		int cnt = this.points.size();
		for(int i = 1; i < cnt; i++)
		{
			pt = ((TimedPoint) this.points.get(i)).getPoint();
			gp.lineTo(pt.x, pt.y);
		}
		Shape shape = gp;
		if(this.transform != null)
			shape = this.transform.createTransformedShape(gp);
		float offset = this.size.width / 2f;
		if(shape != null)
		{
			this.bounds = shape.getBounds();
			this.bounds.setRect(this.bounds.getX() - offset, this.bounds.getY() - offset, this.bounds.getWidth() + this.size.width, this.bounds.getHeight() + this.size.width);
		}
		this.dirty = true;
	}
	
	protected Rectangle getBounds()
	{
		return this.bounds;
	}
	
	protected void setColor(Color col)
	{
		this.color = col;
	}
	
	protected Color getColor()
	{
		return this.color;
	}
	
	protected void setFlag(int bit, boolean flag)
	{
		if(flag)
			this.flags |= bit;
		else
			this.flags ^= bit;
	}
	
	protected void setFlags(int flags)
	{
		this.flags = flags;
	}
	
	protected int getFlags()
	{
		return this.flags;
	}
	
	protected void setFormat(RangeTable range)
	{
		this.format = range;
	}
	
	protected RangeTable getFormat()
	{
		return this.format;
	}
	
	protected void setSize(Dimension size)
	{
		this.size = size;
		this.dirty = false;
	}
	
	/**
	 * Creates an empty Dimension on first use, so this never returns null.
	 */
	protected Dimension getSize()
	{
		if(this.size == null)
			this.size = new Dimension();
		return this.size;
	}
	
	protected void setTransform(AffineTransform tf)
	{
		this.transform = tf;
	}
	
	protected AffineTransform getTransform()
	{
		return this.transform;
	}
	
	/**
	 * Without a transform, scales default to 1 and translations to 0.
	 */
	protected float getScaleX()
	{
		return this.transform == null ? 1.0F : (float) this.transform.getScaleX();
	}
	
	protected float getScaleY()
	{
		return this.transform == null ? 1.0F : (float) this.transform.getScaleY();
	}
	
	protected double getTranslateX()
	{
		return this.transform == null ? 0.0D : this.transform.getTranslateX();
	}
	
	protected double getTranslateY()
	{
		return this.transform == null ? 0.0D : this.transform.getTranslateY();
	}
	
	protected String getName()
	{
		return this.name;
	}
	
	protected void setName(String name)
	{
		this.name = name;
	}

	protected GeneralPath getPath()
	{
		buildPath();
		return this.path;
	}

	/**
	 * The cached path is reused until clearPoints sets it to null.
	 */
	protected void buildPath()
	{
		if(this.path == null)
		{
			this.path = Dispatch.createPath(this, this.transform);
		}
	}
	
	/**
	 * When the transform scales, the cached path is filled directly. Otherwise a path is built at
	 * the device scale divided by scaleX and scaleY and filled under a transform scaled by scaleX
	 * and scaleY, so a device scale of 3 with scaleX 1.5 builds at 2 and draws at 1.5. Both the
	 * shape's transform and the graphics transform are restored afterwards.
	 */
	protected void draw(Graphics g, Color ogCol, float scaleX, float scaleY)
	{
		if(getPath() != null)
		{
			Graphics2D g2 = (Graphics2D) g;
			g2.setColor(this.color);
			if(this.transform != null && (this.transform.getScaleX() != 1.0D || this.transform.getScaleY() != 1.0D))
			{
				g2.fill(this.path);
			}
			else
			{
				AffineTransform bakTF = this.transform;
				AffineTransform gTF = g2.getTransform();
				AffineTransform tmpTF = new AffineTransform();
				tmpTF.translate(gTF.getTranslateX(), gTF.getTranslateY());
				tmpTF.scale(gTF.getScaleX() / scaleX, gTF.getScaleY() / scaleY);
            	this.transform = tmpTF;
            	GeneralPath gp = Dispatch.createPath(this, tmpTF);
            	tmpTF = new AffineTransform();
                tmpTF.translate(gTF.getTranslateX(), gTF.getTranslateY());
                tmpTF.scale(scaleX, scaleY);
                g2.setTransform(tmpTF);
                g2.fill(gp);
                g2.setTransform(gTF);
                this.transform = bakTF;
			}
		}
	}
	
	
}
