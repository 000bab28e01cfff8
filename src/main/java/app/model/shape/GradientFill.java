/*
 * Holds a linear gradient description: start and end points, stop fractions, stop colors, plus a
 * name, mode and angle. The converting constructor derives the end points from a
 * MultiStopGradientPaint's bounds and start angle. It optionally rotates them about the bounds'
 * center and shifts them into the view's coordinates. It also rewrites each stop color whose index
 * is non-zero by setting its HSL lightness and blending it toward white by its transparency.
 */
package app.model.shape;

import app.fileio.color.ColorMath;
import emo.dialog.texture.MultiStopGradientPaint;

import java.awt.Color;
import java.awt.geom.Point2D;

/**
 * 渐变填充信息
 */
public class GradientFill {
    /**
     * 名称
     */
    private String  name;
    /**
     * 角度
     */
    private double  angle;
    
    /**
     * 渐变类型
     */
    private int     mode = 0;
   /** 
    * 渐变起点位置
    */
    private Point2D startPoint;

    /** 
     * 渐变终点位置
     */
	private Point2D endPoint;
    
    
	/** 
	 * 中间颜色点
	 */
    private float[] stops;
   
    /**
     * 颜色
     */
    private Color[] colors;
    
    /**
     * Leaves every field at its default: mode 0, everything else null or zero, the same state that
     * reset restores.
     */
    public GradientFill(){
        
    }
    
	/**
	 * Precondition: isrotate must not be null, because it is unboxed in the rotation check. The
	 * angle a is in degrees.
	 */
	public GradientFill(MultiStopGradientPaint gradient, CheckBoxUtility view, float a, Boolean isrotate) {
		float x = gradient.getBounds().x;
		float y = gradient.getBounds().y;
		float w = gradient.getBounds().width;
		float h = gradient.getBounds().height;
		// Center of the bounds; both rotation and the quadrant geometry pivot on this point.
		float rf = x + w / 2;
		float rx = y + h / 2;
		// The start index is read as an angle in degrees. Only values from 0 through 360 pick a
		// quadrant below. Anything else leaves all four coordinates at 0.
		float rr = gradient.getStartIndex();
		float x1 = 0, x2 = 0, y1 = 0, y2 = 0;
		float param1 = 0, param2 = 0, param3 = 0, param4 = 0;
		// The bounds' diagonal length. Projecting it onto the gradient direction gives the span
		// tmpV.
		double c = Math.sqrt(w * w + h * h);
		double angleArc = 0.0D;
		double tmpAngleArc = 0.0D;
		double tmpV = 0.0D;
		Point2D.Float v1 = null;
		Point2D.Float v2 = null;
		// Multiplies by pi/180 to turn degrees into radians. When rotation is off, the angle is
		// forced to 0 so the points stay axis-aligned.
		float tmpA = (float) (a * 0.017453292519943295);
		if (!isrotate)
			tmpA = 0.0F;

		// Each quadrant starts the gradient at a different corner: top-left, top-right,
		// bottom-right, bottom-left. Example: angle 0 with width 100 and height 50 gives a
		// diagonal of about 111.8, atan(0.5) is about 0.4636, and tmpV is about 111.8 × 0.894 =
		// 100. The end is therefore (x+100, y), the full width.
		if (rr >= 0.0F && rr < 90.0F) {
			tmpAngleArc = Math.atan(h * 1.0D / w);
			angleArc = (rr - 0.0F) * Math.PI / 180.0D;
			tmpV = c * Math.cos(tmpAngleArc - angleArc);
			x1 = x;
			y1 = y;
			x2 = (float) (x + tmpV * Math.cos(angleArc));
			y2 = (float) (y + tmpV * Math.sin(angleArc));
		} else if (rr >= 90.0F && rr < 180.0F) {
			tmpAngleArc = Math.atan(w * 1.0D / h);
			angleArc = (rr - 90.0F) * Math.PI / 180.0D;
			tmpV = c * Math.cos(tmpAngleArc - angleArc);
			x1 = x + w;
			y1 = y;
			x2 = (float) (x + w - tmpV * Math.sin(angleArc));
			y2 = (float) (y + tmpV * Math.cos(angleArc));
		} else if (rr >= 180.0F && rr < 270.0F) {
			tmpAngleArc = Math.atan(h * 1.0D / w);
			angleArc = (rr - 180.0F) * Math.PI / 180.0D;
			tmpV = c * Math.cos(tmpAngleArc - angleArc);
			x1 = x + w;
			y1 = y + h;
			x2 = (float) (x + w - tmpV * Math.cos(angleArc));
			y2 = (float) (y + h - tmpV * Math.sin(angleArc));
		} else if (rr >= 270.0F && rr <= 360.0F) {
			tmpAngleArc = Math.atan(w * 1.0D / h);
			angleArc = (rr - 270.0F) * Math.PI / 180.0D;
			tmpV = c * Math.cos(tmpAngleArc - angleArc);
			x1 = x;
			y1 = y + h;
			x2 = (float) (x + tmpV * Math.sin(angleArc));
			y2 = (float) (y + h - tmpV * Math.cos(angleArc));
		}
		// 绕中心旋转后的起点和终点
		float startX = (float) ((x1 - rf) * Math.cos(tmpA) - (y1 - rx) * Math.sin(tmpA) + rf) - view.getX();
		float startY = (float) ((x1 - rf) * Math.sin(tmpA) + (y1 - rx) * Math.cos(tmpA) + rx) - view.getY();
		float endX = (float) ((x2 - rf) * Math.cos(tmpA) - (y2 - rx) * Math.sin(tmpA) + rf) - view.getX();
		float endY = (float) ((x2 - rf) * Math.sin(tmpA) + (y2 - rx) * Math.cos(tmpA) + rx) - view.getY();
		v1 = new Point2D.Float(startX, startY);
		v2 = new Point2D.Float(endX, endY);
		float[] fractions = gradient.getFractions();
		Color[] lightness = gradient.getColors();
		int[] indexs = gradient.getIndices();
		for (int i = 0; i < lightness.length; i++) {
			// Index 0 leaves the color untouched. Other indices are clamped to -100..100 and
			// written back into the index array.
			if (indexs[i] != 0) {
				int oldcolorrgb = lightness[i].getRGB();
				// Keeps only the alpha byte so the rebuilt color preserves the original
				// transparency.
				int oldalpha = lightness[i].getRGB() & 0xFF000000;
				if (indexs[i] < -100) {
					indexs[i] = -100;
				} else if (indexs[i] > 100) {
					indexs[i] = 100;
				}
				float[] lchars = ColorMath.toHsl(new Color(oldcolorrgb));
				// Maps the index onto lightness 0..255: -100 gives 0, 50 gives 191.25, and 100
				// gives 255.
				lchars[2] = (indexs[i] + 100) * 255.0F / 200.0F;

				Color midtble = ColorMath.fromHsl(lchars[0], lchars[1], lchars[2]);
				ColorMath.toHsl(midtble);

				int newcolorrgb = oldalpha | (midtble.getRed() << 16)
						| (midtble.getGreen() << 8) | midtble.getBlue();
				int a1 = newcolorrgb >> 24 & 0xFF;
				int r = newcolorrgb >> 16 & 0xFF;
				// Blends each channel toward white by the transparency. Alpha 255 leaves r
				// unchanged, and alpha 0 yields 255. The resulting Color is opaque.
				r = (255 - r) * (255 - a1) / 255 + r;

				int g = newcolorrgb >> 8 & 0xFF;
				g = (255 - g) * (255 - a1) / 255 + g;

				int b = newcolorrgb & 0xFF;
				b = (255 - b) * (255 - a1) / 255 + b;
				lightness[i] = new Color(r, g, b);
			} else {
				lightness[i] = lightness[i];
			}
		}

		this.startPoint = v1;// 起点
		this.endPoint = v2;// 终点
		// Stores the fraction and color arrays by reference, not as copies.
		this.stops = fractions;// 中间点
		this.colors = lightness;// 颜色
		// The angle field is set to tmpV, the projected span computed above.
		this.angle = tmpV;
	}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public Point2D getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(Point2D startPoint) {
        this.startPoint = startPoint;
    }

    public Point2D getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(Point2D endPoint) {
        this.endPoint = endPoint;
    }

    public float[] getStops() {
        return stops;
    }

    public void setStops(float[] stops) {
        this.stops = stops;
    }

    public Color[] getColors() {
        return colors;
    }

    public void setColors(Color[] colors) {
        this.colors = colors;
    }
    
    /**
     * Returns every field to the defaults of the no-argument constructor so the object can be
     * refilled.
     */
    public void reset(){
        name = null;
        angle = 0.0;
        mode = 0;
        startPoint = null;
        endPoint = null;
        stops =null;
        colors = null;
    }
}
