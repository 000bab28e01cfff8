package chart.render;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.util.HashMap;

/**
 * Paint that shades its bounds as a sphere, using width as the sphere diameter.
 */
public final class SphereShadePaint implements Paint {

	private int x;
	private int y;
	private int width;
	private int height;

	private Color color;

	public static HashMap contextCache = new HashMap();

	/**
	 * Constructs a SphereShadePaint object using the given color
	 * @param color the color
	 */
	public SphereShadePaint(Color color) {
		this.color = color;

	}

	/**
	 * Constructs a SphereShadePaint object using bounds and a color
	 * @param rect the bounds
	 * @param color the color which begin to paint
	 */
	public SphereShadePaint(Rectangle rect,
			Color color) {
		if (rect != null) {
			this.x = rect.x;
			this.y = rect.y;
			this.width = rect.width;
			this.height = rect.height;
		}
		this.color = color;
	}

	/**
	 * Return the color
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * set the color
	 * @param color the new color
	 */
	public void setColor(Color color) {
		this.color = color;
	}

	public void setBounds(int x, int y, int w, int h) {

		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
	}


	/**
	 * Create and return a PaintContext used to generate sphere-shaded color
	 * patterns.
	 */
	@Override
	public PaintContext createContext(ColorModel colorModel,
			Rectangle deviceBounds, Rectangle2D userBounds,
			AffineTransform xform, RenderingHints hints) {
		// Cache key packs red, green and blue into the low 24 bits and width into the top 8.
		// Widths above 255 lose their high bits, so different widths can share a key.
		int code = (color.getRed() & 0xFF)
				| ((color.getGreen() & 0xFF) << 8)
				| ((color.getBlue() & 0xFF) << 16)
				| (width << 24);
		// A new context is built on every call. Height is passed but the context uses only width
		// as the map size.
		SphereShadeContext context = new SphereShadeContext(x, y, width, height,
				color, xform, null);
		// Stores the map under the packed key, replacing any earlier entry with the same key. The
		// context is still built with null, so a new map is computed each time.
		contextCache.put(code, context.getShadeMap());
		return context;
	}

	/**
	 * Return the transparency mode for this class.
	 */
	@Override
	public int getTransparency() {
		// Reported as opaque even though map pixels carry the color's alpha.
		return OPAQUE;

	}
}
