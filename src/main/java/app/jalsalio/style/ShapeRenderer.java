/*
 * Draws preset shapes into small ARGB images on a white background and wraps each image as an
 * ImageIcon for pickers. Two render loops build one image per layout index over an inclusive
 * range: renderIcons gets its presets from forTypeLayoutAndFlag and renderFrames from
 * forTypeAndLayout, while renderVariants, renderAll, renderStyle and renderAllIcons only choose
 * the range. For each sub-shape, drawShapes draws a gray outline or an offset shadow, then a solid
 * or two-band gradient fill and an optional stroke. The protected hooks let subclasses change
 * antialiasing and which passes run, and instances keep no state.
 */
package app.jalsalio.style;

import emo.ebeans.UIConstants;

import app.shape.edit.ImageBuffer;
import app.shape.edit.ShapeEffects;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Renders JalsaLioPreset shapes into white-backed ARGB images of 70x52, before DPI adjustment, for
 * picker icons.
 */
public class ShapeRenderer {
	/**
	 * Icon images are 70 by 52 before DPI scaling; JalsaLioTextBuilder reads the preview size when
	 * it scales loaded icons.
	 */
	public static final int iconWidth = UIConstants.DPIAdjust(70); 
	public static final int iconHeight = UIConstants.DPIAdjust(52); 
	public static final int previewWidth = UIConstants.DPIAdjust(75); 
	public static final int previewHeight = UIConstants.DPIAdjust(52); 
	

	public ShapeRenderer() {
	}
	
	/**
	 * Antialiasing is turned on only for presets whose supportsAdjust returns true.
	 */
	protected boolean isAntialiased(JalsaLioPreset preset){ 
		return preset.supportsAdjust();
	} 
	
	private void drawExtras(Graphics2D g, JalsaLioPreset preset) {
		drawShape(g, preset);

		// Type 20 in mode 2 gets a second pass over sub-shapes 0 and 3, so such a preset must have
		// at least four shapes.
		if (preset.getType() == 20 && preset.getMode() == 2) {
			int[] indices = new int[] { 0, 3 };

			drawOutlines(g, preset, indices);
		}
	}
	
	private static void drawOutlines(Graphics2D g, JalsaLioPreset preset, int[] indices){
		int len = indices.length;
		float weight;
		Color color;

		int flag = preset.getFlags();
		for (int i = 0, index = 0; i < len; i++) {
			index = indices == null ? i : indices[i];

			Shape shape = preset.getShapes()[index];
			// Each chosen shape is stroked 2 px wide in light gray and then restroked 1 px wide in
			// a tinted color on top, which leaves a thin gray rim around the color.
			g.setColor(Color.LIGHT_GRAY); 
			g.setStroke(new BasicStroke(2)); 
			g.draw(shape); 
			weight = 1;

			g.setStroke(new BasicStroke(weight)); 
			color = preset.getOverlayColor(index); 
			// When the flag is 2 or more and not special, the overlay color is kept unless it is
			// white or the flag is exactly 2, in which case the tinted fill color is used instead;
			// for every other flag the overlay color itself is tinted.
			if (flag >= 2 && !ColorPalette.isSpecial(flag)) { 
				if (Color.white.equals(color) || flag == 2) {
					color = ColorPalette2.lightTint(preset.getColor(index)); 
				}
			} else {
				color = ColorPalette2.lightTint(color); 
			}

			g.setColor(color); 
			g.draw(shape); 
		}
	}
	
	public ImageIcon[] renderVariants(int type, int preset, int auxMode){
		int paramMin = -1;
		int paramMax = -1;

		int start, end;

		// auxMode 0 renders layouts 0 to 3 and any other value renders 4 to 13; both ranges are
		// inclusive, giving 4 or 10 icons.
		if (auxMode == 0) {
			start = 0;
			end = 3;
		} else {
			start = 4;
			end = 13;
		}

		return renderIcons(type, preset, start, end);
	}
	
	public ImageIcon[] renderAll(int type, int preset){ 
		return renderIcons(type, preset, 0, 13); 
	} 
	
	public ImageIcon[] renderIcons(int type, int preset, int start, int end){
		int w = ShapeRenderer.iconWidth;
		int h = ShapeRenderer.iconHeight;

		// end is inclusive, so the array holds end - start + 1 icons, and j indexes it from 0.
		ImageIcon[] icons = new ImageIcon[end - start + 1];
		JalsaLioPreset shape;
		BufferedImage image;
		Graphics2D g;

		for (int i = start, j = 0; i <= end; i++, j++) { 
			shape = JalsaLioPreset.forTypeLayoutAndFlag(type, i, preset);

			image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			g = image.createGraphics();

			if (isAntialiased(shape)) {
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
			}
			g.setRenderingHint(RenderingHints.KEY_RENDERING,
					RenderingHints.VALUE_RENDER_QUALITY);

			g.setColor(Color.white);
			// The white fill comes before any drawing, so uncovered pixels are white instead of
			// transparent.
			g.fillRect(0, 0, w, h); 
			// Layouts 4 and up never have their shapes drawn: clearIfBlank only repaints white
			// when the mode is 4 or more, so those icons stay plain white.
			if (isColorFrame(i)) {
				clearIfBlank(g, shape);
			} else {
				drawExtras(g, shape);
			}

			g.dispose();

			icons[j] = new ImageIcon(image);
		}

		return icons;
	} 

	private static boolean clearIfBlank(Graphics2D g, JalsaLioPreset shape) {
		if (shape.getMode() >= 4 ) { 
			g.setColor(Color.white);
			g.fillRect(0, 0, iconWidth, iconHeight); 
			return false;
		}
		return true;
	}
	
	/**
	 * Code 0 renders layouts 0 to 2, and codes 1 to 7 render five layouts starting at 3 + 5 *
	 * (code - 1), so code 3 covers 13 to 17 and code 7 covers 33 to 37, the last layout that
	 * renderAllIcons draws.
	 */
	public ImageIcon[] renderStyle(int type, int code){ 
		int paramStart = -1;
		int paramEnd = -1;

		switch (code) {
		case 0: 
			paramStart = 0;
			paramEnd = 2;
			break;
		case 1: 
		case 2: 
		case 3: 
		case 4: 
		case 5:
		case 6: 
		case 7: 
			int offset = code - 1;
			paramStart = 3 + 5 * offset;
			paramEnd = paramStart + 4;
			break;
		default:
			break;
		}

		return renderFrames(type, paramStart, paramEnd);
	}
	
	public ImageIcon[] renderAllIcons(int type){ 
		return renderFrames(type, 0, 37);
	} 
	
	private ImageIcon[] renderFrames(int type, int start, int end){
		int w = ShapeRenderer.iconWidth;
		int h = ShapeRenderer.iconHeight;

		ImageIcon[] icons = new ImageIcon[end - start + 1];

		JalsaLioPreset shape;
		BufferedImage image;
		Graphics2D g;

		for (int i = start, j = 0; i <= end; i++, j++) {
			shape = JalsaLioPreset.forTypeAndLayout(type, i);

			image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			g = image.createGraphics();

			if (isAntialiased(shape)) {
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
			}
			g.setRenderingHint(RenderingHints.KEY_RENDERING,
					RenderingHints.VALUE_RENDER_QUALITY);

			g.setColor(Color.white);
			g.fillRect(0, 0, w, h); 
			drawShape(g, shape);

			g.dispose();

			icons[j] = new ImageIcon(image);
		}

		return icons;
	} 
	
	private void drawShape(Graphics2D g, JalsaLioPreset preset) {
		drawShapes(g, preset, null); 
	}
	
	/**
	 * These are overridable hooks: here outlines are always on and shouldDrawFill returns false,
	 * and that false value is what lets drawShapes run the fill and stroke passes.
	 */
	protected boolean shouldDrawOutline(boolean drawShadow){ 
		return true;
	} 
	
	protected boolean shouldDrawFill(boolean outlineOnly){ 
		return false;
	} 
	
	private void drawShapes(Graphics2D g, JalsaLioPreset preset, int[] indices) {
		Shape[] shapes = preset.getShapes();
		if (shapes == null) {
			return;
		}

		int len = indices == null ? shapes.length //
				: indices.length;
		int index;

		Shape shape, ssa;
		Color color;
		float[] adjVals;
		Color[] gradient;

		boolean drawOutline = shouldDrawOutline(preset.supportsAdjust()); 
		boolean drawFill = shouldDrawFill(preset.supportsAdjust()); 

		AffineTransform t0 = g.getTransform(); 
		for (int i = 0; i < len; i++) {
			index = indices == null ? i : indices[i];

			shape = preset.getSubShape(index); 

			// A non-null sub-shape is drawn as a light gray outline; otherwise, when adjustment
			// values exist, a shadow is drawn, offset by their first two entries and blurred by
			// the third.
			if (shape != null && drawOutline) { 
				g.setColor(Color.lightGray); 
				g.draw(shape); 
			} else {
				adjVals = preset.getAdjValues(index); 
				if (adjVals != null && drawOutline) { 

					ssa = shapes[index];
					float xOffset = adjVals[0], yOffset = adjVals[1];
					float blur = adjVals[2];
					ImageBuffer mask = rasterize(ssa);
					ImageBuffer shadow = renderShadow(ssa, mask, blur);
					int trOffset = ssa.getBounds().x - (int) xOffset;
					int tbOffset = ssa.getBounds().y - (int) yOffset;
					// The shadow is drawn under a fresh translation of 0.3 px down that replaces
					// the current transform, and restoring t0 afterwards keeps later shapes
					// unshifted.
					g.setTransform(AffineTransform.getTranslateInstance(0, 0.3));
					g.drawImage(shadow, trOffset, tbOffset, null);
					g.setTransform(t0);
				}
			}

			if (!drawFill) {
				int fillPattern = preset.getSpan(index); 
				if (fillPattern == 1
						&& (color = preset.getColor(index)) != null) {
					g.setColor(color);
					g.fill(shapes[index]); 
				} else if (fillPattern == 2 && (gradient = preset
						.getGradient(index)) != null) {
					Color[] clrs = gradient;
					float p = 0.3f;
					// The gradient split sits at half the shape height in mode 2 and at 0.3 of it
					// otherwise.
					p = preset.getMode() == 2 ? 0.5f : 0.3f;
					Shape[] pathsToFill = GlyphShapes.getPlacedShapes(preset,
							preset.getType(), index);
					// When no placed glyph shapes exist, the preset's own shape at this index is
					// filled instead.
					if (pathsToFill == null) {
						pathsToFill = new Shape[] { shapes[index] }; 
					}
					fillGradient(g, clrs, p, pathsToFill);
				}

				// The stroke pass only runs for a positive weight and a non-null overlay color,
				// and it uses the weight as the stroke width.
				if (preset.getWeight(index) > 0
						&& (color = preset.getOverlayColor(index)) != null) { 
					g.setStroke(new BasicStroke(preset.getWeight(index))); 
					g.setColor(color); 
					g.draw(shapes[index]); 
				}
			}
		} 
	} 
	
	private static void fillGradient(Graphics2D g, Color[] clrs, float p,
			Shape[] pathsToFill) {
		int x, y, w, h;
		Rectangle r;
		GradientPaint grad;
		Shape clip = g.getClip();
		for (Shape path : pathsToFill) {
			r = path.getBounds(); 

			x = r.x;
			y = r.y;
			w = r.width;
			h = r.height;

			// Each shape is painted in two clipped bands: clrs[0] to clrs[1] from the top down to
			// p of the height, then clrs[1] to clrs[2] below that. With y 10, h 40 and p 0.3 the
			// split falls at 22. clrs needs at least three entries, and the saved clip is restored
			// after each shape.
			int bottom = (int) (y + h * p); 
			grad = new GradientPaint(x, y, clrs[0], x, bottom, clrs[1]);
			g.setPaint(grad);
			g.setClip(new Rectangle(x, y, w, bottom - y)); 
			g.fill(path);

			grad = new GradientPaint(x, bottom, clrs[1], x, y + h, clrs[2]);
			g.setPaint(grad);
			g.setClip(new Rectangle(x, bottom, w, h)); 
			g.fill(path);
			g.setClip(clip);
		}
	}
	
	private static boolean isColorFrame(int frameIndex){
		return frameIndex >= 4;
	}
	  
	private static ImageBuffer rasterize(Shape path) {
		// The mask is fixed at 70 by 55 regardless of DPI, so only outline pixels inside that area
		// reach the shadow.
		ImageBuffer buffer = new ImageBuffer(70, 55, ImageBuffer.TYPE_INT_ARGB);
		Graphics2D bufferg = buffer.createGraphics();
		bufferg.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		bufferg.draw(path); 
		bufferg.dispose();

		return buffer;
	}

	private static ImageBuffer renderShadow(Shape path, ImageBuffer mask, float blur) {
		ShapeEffects fx = new ShapeEffects();
		// The shadow color is fixed at dark gray; only the blur argument varies between calls.
		fx.setShapeParams(1, 1, Color.darkGray,50, 1f,
				1f, 0f, 0f,  blur, 90f, 0f);
		ImageBuffer shadow = fx.createColorOverlay(path, mask);
		return shadow;
	}

}
