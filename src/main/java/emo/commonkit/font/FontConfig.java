package emo.commonkit.font;

import app.pool.ObjectPool;
import app.pool.Poolable;
import app.pool.Segment;
import app.text.run.BorderStyle;
import app.text.run.FillStyle;
import app.text.run.ShadingStyle;
import app.text.run.TextEffects;

import java.awt.Color;
import java.awt.Composite;
import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

import sun.font.StandardGlyphVector;

/**
 * A Graphics2D that draws through another one (the target) and carries the text-drawing state of
 * the document views with it: the render mode (0 normal, other values draw in black for printing
 * or previews), the render state that copies take over, and whether fonts are drawn with their
 * own transform kept. Instances are pooled; recycle gives one back.
 */
public class FontConfig extends Graphics2D implements Poolable {

	/** The last wrapper made by fromGraphics for a plain Graphics2D, reused while its target stands. */
	public static FontConfig cachedConfig;
	/** Whether fonts draw with the metrics of the older layout (integer advances). */
	public static boolean legacyMetrics;
	/** Whether text draws with the transform of the font kept (no fractional re-layout). */
	public static boolean keepMatrix;
	/** Whether the wrappers apply their render mode at all. */
	public static boolean enabled = true;

	private static final ObjectPool POOL = new ObjectPool(5, 5);
	private static Poolable spare;

	/** The Graphics2D drawn on. */
	protected Graphics2D target;
	/** The same as target, under the name some subclasses read it by. */
	protected Graphics2D delegate;
	/** 0 normal drawing; other values: black drawing (print preview, grey-scale output). */
	protected int renderMode;
	/** State that copies of this wrapper take over. */
	protected Object renderState;
	/** The kind of wrapper: 0 plain, 1 pooled. */
	protected int graphicsType;
	/** Whether white keeps its colour in a non-zero render mode. */
	protected boolean keepWhite;
	/** Set once the wrapper went back to its pool. */
	protected boolean recycled;
	protected boolean released;

	private boolean inUse;
	private Segment segment;
	private int slot;

	public FontConfig() {
		initPooled();
	}

	public FontConfig(Graphics2D target) {
		this();
		bind(target);
	}

	/** Sets the fields that a pooled kind of wrapper starts with. */
	protected void initPooled() {
		this.graphicsType = 0;
	}

	// ------------------------------------------------------------------ making and binding

	/** A pooled wrapper over g (g itself when it already is one). */
	public static FontConfig wrap(Graphics2D g) {
		if (g instanceof FontConfig) {
			return (FontConfig) g;
		}
		if (spare == null) {
			spare = new FontConfig();
		}
		FontConfig config = (FontConfig) POOL.borrow(spare);
		config.bind(g);
		return config;
	}

	public static FontConfig fromGraphics(Graphics2D g) {
		if (g instanceof FontConfig) {
			return (FontConfig) g;
		}
		if (cachedConfig == null || cachedConfig.target != g) {
			cachedConfig = new FontConfig(g);
		}
		return cachedConfig;
	}

	/** Drops the cached wrapper. */
	public static void clear() {
		cachedConfig = null;
	}

	/** Draws through g from now on; the recycled flags are reset. */
	public void bind(Graphics2D g) {
		this.target = g;
		this.delegate = g;
		this.recycled = false;
		this.released = false;
	}

	public Graphics2D getTarget() {
		return target;
	}

	public Graphics2D getGraphics() {
		return target;
	}

	/**
	 * Whether the target draws on a printer (the graphics of a print job), not on the screen or
	 * into an image: painters leave out what only the screen shows (selections, outlines).
	 */
	public boolean isPrinting() {
		Graphics2D g = target;
		if (g instanceof FontConfig) {
			return ((FontConfig) g).isPrinting();
		}
		if (g instanceof java.awt.print.PrinterGraphics || g instanceof java.awt.PrintGraphics) {
			return true;
		}
		GraphicsConfiguration gc = g == null ? null : g.getDeviceConfiguration();
		return gc != null && gc.getDevice().getType() == java.awt.GraphicsDevice.TYPE_PRINTER;
	}

	public void setRenderState(Object state) {
		this.renderState = state;
	}

	public Object getRenderState() {
		return renderState;
	}

	public void setRenderMode(int mode) {
		this.renderMode = mode;
	}

	public int getRenderMode() {
		return renderMode;
	}

	public void setKeepWhite(boolean keep) {
		this.keepWhite = keep;
	}

	public boolean keepsWhite() {
		return keepWhite;
	}

	public int getGraphicsType() {
		return graphicsType;
	}

	/** A new unbound wrapper of this kind (the pool's factory). */
	public Object copyGraphics() {
		return new FontConfig();
	}

	/** Gives the wrapper back to its pool (once). */
	public void recycle() {
		if (!recycled) {
			POOL.giveBack(this);
			recycled = true;
		}
	}


	// ------------------------------------------------------------------ the state of text drawing

	/** The fill style of the text drawn (scripts, borders). */
	protected FillStyle fillStyle;
	/** The direction of the text (0 left to right, 1 right to left, 2 vertical). */
	protected byte textDirection;
	/** The index of the text fill, the attribute level and the bidi level of the run drawn. */
	protected byte fillIndex;
	protected byte attrLevel;
	protected byte level;
	/** The script (0 normal, 1 superscript, 2 subscript) and the kind of run drawn. */
	protected byte scriptMode;
	protected byte runMode;
	protected byte alignment;
	protected int nestLevel;
	protected boolean clipping;
	protected boolean sscs;
	protected boolean rowFlow;
	protected boolean highlightMode;
	protected boolean xorMode;
	/** Whether the text drawn flows in a text frame of its own (a frame of node type 14 standing alone). */
	protected boolean flowText;
	/** Whether paragraph (return) marks are drawn with the text. */
	protected boolean returnMark;
	/** The effects of the run drawn (null or TextEffects.NONE: plain text). */
	protected TextEffects effects;
	/** The paint of the shading's shadow, built by the run for its bounds. */
	protected Paint shadowPaint;

	/**
	 * The buffers of the glyph vector GlyphLayout built last through this wrapper: the glyph
	 * codes, the glyph positions (x, y pairs) and the vector itself, reused for the next run where
	 * they are large enough.
	 */
	public int[] codes;
	public float[] positions;
	public StandardGlyphVector glyphVector;

	public Graphics2D getGraphics2D() {
		return target;
	}

	public Graphics2D getDelegate() {
		return target;
	}

	public Graphics2D getInnerGraphics() {
		return target;
	}

	public Graphics2D getCanvas() {
		return target;
	}

	/** Draws text in the font with the fill style. */
	public void applyFont(Font font, FillStyle style) {
		setFont(font);
		this.fillStyle = style;
	}

	public void setFillStyle(FillStyle style) {
		this.fillStyle = style;
	}

	public FillStyle getFillStyle() {
		return fillStyle;
	}

	/**
	 * The effects the text drawn next takes (TextEffects.NONE or null: plain text). A run sets its
	 * effects before it draws and NONE after it; the fill itself comes with setPaint. The shadow
	 * paint of the run before is dropped.
	 */
	public void setEffects(TextEffects effects) {
		this.effects = effects;
		// the runs set their effects first and the shadow paint of their bounds after them
		this.shadowPaint = null;
	}

	/**
	 * The paint of the shadow that the effects' shading draws under the glyphs: the shading's
	 * gradient, built by the run for its bounds (null: the shading's own colour).
	 */
	public void setShadowPaint(Paint paint) {
		this.shadowPaint = paint;
	}

	/** Whether the text drawn now takes effects beyond its fill (a shadow or a border line). */
	private boolean drawsEffects() {
		return effects != null && effects != TextEffects.NONE && renderMode == 0
				&& (effects.shading != null || (effects.border != null && effects.border.color != null));
	}

	/**
	 * Draws glyphs with the effects: the shadow first, moved by the shading's columns and rows
	 * (pixels) and filled with the shadow paint or the shading's colour, then the glyphs in the
	 * current paint, then their border line in the border's colour and width. The effect paints
	 * go through setPaint, so that a wrapper that maps colours (ColoredGraphics) maps them too.
	 */
	private void drawEffectGlyphs(GlyphVector gv, float x, float y) {
		Shape glyphs = gv.getOutline(x, y);
		Paint paint = target.getPaint();
		ShadingStyle shading = effects.shading;
		if (shading != null) {
			Paint shadow = shadowPaint != null ? shadowPaint : shading.colorA;
			if (shadow != null) {
				setPaint(shadow);
				target.fill(AffineTransform.getTranslateInstance(shading.columns, shading.rows)
						.createTransformedShape(glyphs));
				target.setPaint(paint);
			}
		}
		target.fill(glyphs);
		BorderStyle border = effects.border;
		if (border != null && border.color != null) {
			Stroke stroke = target.getStroke();
			float width = border.lineWidth > 0 ? border.lineWidth : 1.0f;
			target.setStroke(border.dashLength > 0
					? new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f,
							new float[] { border.dashLength }, border.dashOffset)
					: new BasicStroke(width));
			setPaint(border.color);
			target.draw(glyphs);
			target.setPaint(paint);
			target.setStroke(stroke);
		}
	}

	public int getColorMode() {
		return renderMode;
	}

	public int getMode() {
		return renderMode;
	}

	public int getDrawMode() {
		return renderMode;
	}

	public void setTextDirection(byte direction) {
		this.textDirection = direction;
	}

	public void setDirection(byte direction) {
		this.textDirection = direction;
	}

	public byte getTextDirection() {
		return textDirection;
	}

	public void setFillIndex(byte index) {
		this.fillIndex = index;
	}

	public void setAttrLevel(byte level) {
		this.attrLevel = level;
	}

	public void setLevel(byte level) {
		this.level = level;
	}

	public void setScriptMode(byte mode) {
		this.scriptMode = mode;
	}

	public void setRunMode(byte mode) {
		this.runMode = mode;
	}

	public void setAlignment(byte alignment) {
		this.alignment = alignment;
	}

	public void setNestLevel(int nestLevel) {
		this.nestLevel = nestLevel;
	}

	public int getNestLevel() {
		return nestLevel;
	}

	/** Whether drawing keeps to the clip of the text box. */
	public void setClipping(boolean clipping) {
		this.clipping = clipping;
	}

	public void setClipEnabled(boolean clipping) {
		this.clipping = clipping;
	}

	public void setClipText(boolean clipping) {
		this.clipping = clipping;
	}

	public boolean isClipText() {
		return clipping;
	}

	public void setSSCS(boolean sscs) {
		this.sscs = sscs;
	}

	public boolean isSSCS() {
		return sscs;
	}

	public void setRowFlow(boolean rowFlow) {
		this.rowFlow = rowFlow;
	}

	public boolean isRowFlow() {
		return rowFlow;
	}

	public void setFlowText(boolean flowText) {
		this.flowText = flowText;
	}

	public boolean isFlowText() {
		return flowText;
	}

	public void setReturnMark(boolean returnMark) {
		this.returnMark = returnMark;
	}

	public boolean isReturnMark() {
		return returnMark;
	}

	public void setHighlightMode(boolean highlight) {
		this.highlightMode = highlight;
	}

	public boolean isHighlightMode() {
		return highlightMode;
	}

	public boolean isHighlighting() {
		return highlightMode;
	}

	/** Draws in XOR mode with the background colour (or paint mode again). */
	public void setXorMode(boolean xor) {
		this.xorMode = xor;
		if (xor) {
			setXORMode(getBackground() == null ? java.awt.Color.white : getBackground());
		} else {
			setPaintMode();
		}
	}

	public boolean isXorMode() {
		return xorMode;
	}

	// ------------------------------------------------------------------ rendering hints of the target

	/** Whether shapes draw antialiased (the target's antialiasing hint is on). */
	public boolean isAntialiased() {
		return getRenderingHint(RenderingHints.KEY_ANTIALIASING) == RenderingHints.VALUE_ANTIALIAS_ON;
	}

	/** Whether text is laid out with fractional metrics. */
	public boolean isFractional() {
		return getRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS) == RenderingHints.VALUE_FRACTIONALMETRICS_ON;
	}

	/** Whether strokes are adjusted to the pixels (normalized) rather than drawn pure. */
	public boolean isStrokeAdjusted() {
		return getRenderingHint(RenderingHints.KEY_STROKE_CONTROL) != RenderingHints.VALUE_STROKE_PURE;
	}

	/**
	 * Sets the three hints that isAntialiased, isFractional and isStrokeAdjusted read: painters
	 * turn them off for a part and set the saved values back after it.
	 */
	public void setRenderFlags(boolean antialiased, boolean fractional, boolean strokeAdjusted) {
		setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				antialiased ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
		setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
				fractional ? RenderingHints.VALUE_FRACTIONALMETRICS_ON : RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
				strokeAdjusted ? RenderingHints.VALUE_STROKE_NORMALIZE : RenderingHints.VALUE_STROKE_PURE);
	}

	/** Whether text draws antialiased, in grey or sub-pixel (LCD) antialiasing. */
	public boolean isAntialiasing() {
		Object v = getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
		return v != null && v != RenderingHints.VALUE_TEXT_ANTIALIAS_OFF && v != RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT;
	}

	/** Whether text draws with sub-pixel (LCD, "clear type") antialiasing. */
	public boolean isClearTextAntialiasing() {
		return isLcdRgb() || isLcdBgr();
	}

	/** Whether the sub-pixel antialiasing of text is for RGB ordered pixels. */
	public boolean isLcdRgb() {
		Object v = getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
		return v == RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB || v == RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_VRGB;
	}

	/** Whether the sub-pixel antialiasing of text is for BGR ordered pixels. */
	public boolean isLcdBgr() {
		Object v = getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
		return v == RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HBGR || v == RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_VBGR;
	}

	/**
	 * Sets the antialiasing of text that isAntialiasing, isClearTextAntialiasing and isLcdRgb read:
	 * off without antialias; with it, sub-pixel antialiasing for RGB (lcdRgb) or BGR pixels where
	 * clearText holds, grey antialiasing where it does not.
	 */
	public void setRendering(boolean antialias, boolean clearText, boolean lcdRgb) {
		Object v;
		if (!antialias) {
			v = RenderingHints.VALUE_TEXT_ANTIALIAS_OFF;
		} else if (clearText) {
			v = lcdRgb ? RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB : RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HBGR;
		} else {
			v = RenderingHints.VALUE_TEXT_ANTIALIAS_ON;
		}
		setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, v);
	}

	/** The ascent of the font drawn with. */
	public float getAscent(FillStyle style) {
		return getFontMetrics(getFont()).getAscent();
	}

	public float getHeight(FillStyle style) {
		return getFontMetrics(getFont()).getHeight();
	}

	public float charWidth(char c, FillStyle style, boolean bold, int flags) {
		return getFontMetrics(getFont()).charWidth(c);
	}

	// ------------------------------------------------------------------ Poolable

	public Object copy() {
		return copyGraphics();
	}

	public void reset() {
		target = null;
		delegate = null;
		renderMode = 0;
		renderState = null;
		effects = null;
		shadowPaint = null;
	}

	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}

	public boolean isInUse() {
		return inUse;
	}

	public Segment getSegment() {
		return segment;
	}

	public void setSegment(Segment segment) {
		this.segment = segment;
	}

	public int getSlot() {
		return slot;
	}

	public void setSlot(int slot) {
		this.slot = slot;
	}

	// ------------------------------------------------------------------ Graphics

	public Graphics create() {
		FontConfig copy = (FontConfig) copyGraphics();
		copy.bind((Graphics2D) target.create());
		copy.renderMode = renderMode;
		copy.renderState = renderState;
		return copy;
	}

	public Color getColor() {
		return target.getColor();
	}

	public void setColor(Color c) {
		target.setColor(c);
	}

	public void setPaintMode() {
		target.setPaintMode();
	}

	public void setXORMode(Color c) {
		target.setXORMode(c);
	}

	public Font getFont() {
		return target.getFont();
	}

	public void setFont(Font font) {
		target.setFont(font);
	}

	public FontMetrics getFontMetrics(Font f) {
		return target.getFontMetrics(f);
	}

	public Rectangle getClipBounds() {
		return target.getClipBounds();
	}

	public void clipRect(int x, int y, int width, int height) {
		target.clipRect(x, y, width, height);
	}

	public void setClip(int x, int y, int width, int height) {
		target.setClip(x, y, width, height);
	}

	public Shape getClip() {
		return target.getClip();
	}

	public void setClip(Shape clip) {
		target.setClip(clip);
	}

	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
		target.copyArea(x, y, width, height, dx, dy);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		target.drawLine(x1, y1, x2, y2);
	}

	public void fillRect(int x, int y, int width, int height) {
		target.fillRect(x, y, width, height);
	}

	public void clearRect(int x, int y, int width, int height) {
		target.clearRect(x, y, width, height);
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		target.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		target.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	public void drawOval(int x, int y, int width, int height) {
		target.drawOval(x, y, width, height);
	}

	public void fillOval(int x, int y, int width, int height) {
		target.fillOval(x, y, width, height);
	}

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		target.drawArc(x, y, width, height, startAngle, arcAngle);
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		target.fillArc(x, y, width, height, startAngle, arcAngle);
	}

	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		target.drawPolyline(xPoints, yPoints, nPoints);
	}

	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		target.drawPolygon(xPoints, yPoints, nPoints);
	}

	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		target.fillPolygon(xPoints, yPoints, nPoints);
	}

	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		return target.drawImage(img, x, y, observer);
	}

	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
		return target.drawImage(img, x, y, width, height, observer);
	}

	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
		return target.drawImage(img, x, y, bgcolor, observer);
	}

	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
		return target.drawImage(img, x, y, width, height, bgcolor, observer);
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			ImageObserver observer) {
		return target.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			Color bgcolor, ImageObserver observer) {
		return target.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer);
	}

	public void dispose() {
		if (target != null) {
			target.dispose();
		}
	}

	// ------------------------------------------------------------------ Graphics2D

	public void draw(Shape s) {
		target.draw(s);
	}

	public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
		return target.drawImage(img, xform, obs);
	}

	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
		target.drawImage(img, op, x, y);
	}

	public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
		target.drawRenderedImage(img, xform);
	}

	public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
		target.drawRenderableImage(img, xform);
	}

	public void drawString(String str, int x, int y) {
		drawString(str, (float) x, (float) y);
	}

	public void drawString(String str, float x, float y) {
		if (drawsEffects() && str != null) {
			drawEffectGlyphs(target.getFont().createGlyphVector(target.getFontRenderContext(), str), x, y);
		} else {
			target.drawString(str, x, y);
		}
	}

	public void drawString(AttributedCharacterIterator iterator, int x, int y) {
		target.drawString(iterator, x, y);
	}

	public void drawString(AttributedCharacterIterator iterator, float x, float y) {
		target.drawString(iterator, x, y);
	}

	public void drawGlyphVector(GlyphVector g, float x, float y) {
		if (drawsEffects()) {
			drawEffectGlyphs(g, x, y);
		} else {
			target.drawGlyphVector(g, x, y);
		}
	}

	public void fill(Shape s) {
		target.fill(s);
	}

	public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
		return target.hit(rect, s, onStroke);
	}

	public GraphicsConfiguration getDeviceConfiguration() {
		return target.getDeviceConfiguration();
	}

	public void setComposite(Composite comp) {
		target.setComposite(comp);
	}

	public void setPaint(Paint paint) {
		target.setPaint(paint);
	}

	public void setStroke(Stroke s) {
		target.setStroke(s);
	}

	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
		target.setRenderingHint(hintKey, hintValue);
	}

	public Object getRenderingHint(RenderingHints.Key hintKey) {
		return target.getRenderingHint(hintKey);
	}

	public void setRenderingHints(Map<?, ?> hints) {
		target.setRenderingHints(hints);
	}

	public void addRenderingHints(Map<?, ?> hints) {
		target.addRenderingHints(hints);
	}

	public RenderingHints getRenderingHints() {
		return target.getRenderingHints();
	}

	public void translate(int x, int y) {
		target.translate(x, y);
	}

	public void translate(double tx, double ty) {
		target.translate(tx, ty);
	}

	public void rotate(double theta) {
		target.rotate(theta);
	}

	public void rotate(double theta, double x, double y) {
		target.rotate(theta, x, y);
	}

	public void scale(double sx, double sy) {
		target.scale(sx, sy);
	}

	public void shear(double shx, double shy) {
		target.shear(shx, shy);
	}

	public void transform(AffineTransform tx) {
		target.transform(tx);
	}

	public void setTransform(AffineTransform tx) {
		target.setTransform(tx);
	}

	public AffineTransform getTransform() {
		return target.getTransform();
	}

	public Paint getPaint() {
		return target.getPaint();
	}

	public Composite getComposite() {
		return target.getComposite();
	}

	public void setBackground(Color color) {
		target.setBackground(color);
	}

	public Color getBackground() {
		return target.getBackground();
	}

	public Stroke getStroke() {
		return target.getStroke();
	}

	public void clip(Shape s) {
		target.clip(s);
	}

	public FontRenderContext getFontRenderContext() {
		return target.getFontRenderContext();
	}
}
