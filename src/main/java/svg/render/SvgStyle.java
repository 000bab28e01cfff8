package svg.render;

/**
 * The presentation attributes of one SVG element, as the document reads them and SvgRenderer
 * applies them. A null string or array means the attribute is not given; the opacities start at
 * 1 (opaque) and the stroke width at 1, as in SVG.
 */
public class SvgStyle {
	public String fill;
	public String stroke;
	public String display;
	public String clipPath;
	/** Whether the clip path is applied before the element is painted rather than after. */
	public boolean clipFirst;
	public float opacity = 1.0f;
	public float fillOpacity = 1.0f;
	public float strokeOpacity = 1.0f;
	public float strokeWidth = 1.0f;
	public String strokeLinecap;
	public String strokeLinejoin;
	public float miterLimit;
	public float[] dashArray;
	public float dashOffset;
	public String fontFamily;
	public String fontWeight;
	public float fontSize;
	/** The translate(tx, ty) of the transform attribute. */
	public double[] translate;
	/** The scale(sx, sy) of the transform attribute. */
	public double[] scale;
	/** The six values of matrix(a, b, c, d, e, f). */
	public double[] matrix;
	/** rotate(angle) or rotate(angle, cx, cy), the angle in degrees. */
	public double[] rotate;
}
