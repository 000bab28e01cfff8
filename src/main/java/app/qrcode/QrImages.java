package app.qrcode;

import com.google.zxing.common.BitMatrix;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

/**
 * Image utilities for QR code rendering.
 */
public abstract class QrImages {

	/**
	 * Parses a hexadecimal RGB color with optional leading '#', defaulting to white when no value is supplied.
	 */
	public static final Color parseColor(String hexColor) {
		// Null or empty yields white; any other value must be hexadecimal RGB or parseInt throws
		// NumberFormatException.
		if (hexColor == null || "".equals(hexColor)) {
			return Color.WHITE;
		}
		String color = hexColor;
		if (color.startsWith("#")) {
			// Only the leading '#' is stripped. For example "#808080" becomes "808080", which
			// parses to 0x808080.
			color = color.replaceFirst("#", "");
		}
		return new Color(Integer.parseInt(color, 16));
	}

	/**
	 * Returns a new matrix cropped to the set modules, with a margin of the given width on each side.
	 */
	public static BitMatrix addQuietZone(BitMatrix matrix, int quietZoneWidth) {
		int doubleWidth = quietZoneWidth * 2;
		int[] enclosing = matrix.getEnclosingRectangle();
		// The enclosing rectangle is {left, top, width, height}. For example a 21-module code with
		// a quiet zone of 4 gives a 29 by 29 output.
		int outputWidth = enclosing[2] + doubleWidth;
		int outputHeight = enclosing[3] + doubleWidth;
		BitMatrix output = new BitMatrix(outputWidth, outputHeight);
		output.clear();

		int left = enclosing[0];
		int top = enclosing[1];
		for (int x = quietZoneWidth; x < outputWidth - quietZoneWidth; x++) {
			for (int y = quietZoneWidth; y < outputHeight - quietZoneWidth; y++) {
				// Shift each output cell back by the quiet zone and forward to the enclosing
				// origin, so output (4,4) reads the top-left set module.
				if (matrix.get(x + left - quietZoneWidth, y + top - quietZoneWidth)) {
					output.set(x, y);
				}
			}
		}
		return output;
	}

	/**
	 * Draws the rounded image on a white rounded panel, with an optional border line around the image.
	 */
	public static BufferedImage addBorder(BufferedImage image, int arc, int lineSize, String lineColor, int adjust, int padding) {
		int width = image.getWidth();
		int height = image.getHeight();
		int outputWidth = width + 2 * padding;
		int outputHeight = height + 2 * padding;

		BufferedImage output = new BufferedImage(outputWidth, outputHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = output.createGraphics();
		// Src writes the white panel over the transparent canvas; SrcAtop then keeps the image
		// only where the panel is opaque, so the image never draws outside the rounded panel.
		graphics.setComposite(AlphaComposite.Src);
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		graphics.setColor(Color.WHITE);
		graphics.fill(new RoundRectangle2D.Float(0, 0, outputWidth, outputHeight, arc, arc));
		graphics.setComposite(AlphaComposite.SrcAtop);
		graphics.drawImage(roundCorners(image, arc), padding, padding, null);

		if (lineSize > 0) {
			BasicStroke stroke = new BasicStroke(lineSize);
			graphics.setColor(parseColor(lineColor));
			graphics.setStroke(stroke);
			// One pixel is subtracted from each size so the outline stays inside the image area.
			graphics.drawRoundRect(padding, padding, width - 1, height - 1, arc, arc);
		}

		graphics.dispose();
		// The input image is flushed, so callers should not rely on it afterwards.
		image.flush();
		return output;
	}

	/**
	 * Clips the image to a rounded rectangle, or to an ellipse when the radius equals the larger side.
	 */
	public static BufferedImage roundCorners(BufferedImage image, int cornerRadius) {
		int width = image.getWidth();
		int height = image.getHeight();
		int maxRadius = Math.max(width, height);
		RectangularShape clip = null;
		// Only an exact match with the larger side switches to an ellipse; any other radius gives
		// a rounded rectangle.
		if (maxRadius == cornerRadius) {
			clip = new Ellipse2D.Float(0, 0, width, height);
		} else {
			clip = new RoundRectangle2D.Float(0, 0, width, height, cornerRadius, cornerRadius);
		}

		BufferedImage output = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = output.createGraphics();
		graphics.setClip(clip);
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		graphics.drawImage(image, 0, 0, null);
		graphics.dispose();
		image.flush();
		return output;
	}
}
