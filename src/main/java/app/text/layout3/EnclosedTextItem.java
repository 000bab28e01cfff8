/*
 * Lays out and paints an inline run as a small rounded label box whose label text comes from the
 * content control found at the run's start position. layout() must run before paint(). It picks
 * the font group, metrics and fill style, looks up the control and the line count, caches the
 * label in textChars, and may build a border and background. paint() places the origin from the
 * font ascent and border sizes. It then draws one of three outline shapes chosen by direction, the
 * label in the UI font, and any text-fill or decoration passes. Positions are stored relative to
 * the nearest paragraph-level ancestor, and caret movement and hit tests only ever return the
 * run's start or end. Instances are pooled: reset clears layout state and hands the item back
 * through recycle, guarded by the dirty flag.
 */
package app.text.layout3;

import app.doc.model.DocumentModel;
import app.api.kit.model.RunAttributes;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.CellRef;
import app.geom.render.Container2;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.draw.pattern.PooledFrameBorder;
import app.pool.Poolable;
import app.pool.Segment;
import app.attrs.AttributeSet2;
import app.doc.util.TextEditor;
import app.text.run.BaseLayout;
import app.text.run.CharStyle;
import app.text.run.FillStyle;
import app.text.run.FlagUtil;
import app.text.run.GlyphLayout;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.text.run.TextEffects;
import app.editor.input.DocumentPane;
import app.editor.input.DocumentViewUtils;
import app.contentcontrol.ContentControls;
import app.contentcontrol.ShapeElement;
import app.preview.PreviewController;
import app.style2.AttrStyleManager;
import app.wp.style.PositionUtil;
import app.style2.WpDocument;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontFeatureUtil;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.TextFontMetrics;

import emo.ebeans.UIConstants;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

public class EnclosedTextItem extends BaseLayout implements CellRef, Poolable{
	/**
	 * Lower bound on the font size when the content control is on layer 1 or needsLargeFont asks
	 * for a large font; layout raises smaller sizes to this value.
	 */
	private static float minFontSize = UIConstants.DPIAdjust(22.0f);
	
	/**
	 * These DPI-scaled lengths are the control-point offsets of the outline paths; the box
	 * thickness across the run is boxWidth, while the length along the run comes from stemOffset
	 * or stemLength.
	 */
	private static float arcRadiusLarge = UIConstants.DPIAdjust(18.673485f);
	private static float smallGap = UIConstants.DPIAdjust(10.735365f);
	private static float tailHeight = UIConstants.DPIAdjust(11.982782f);
	private static float cornerRadius = UIConstants.DPIAdjust(4.0068607f);
	private static float controlOffset = UIConstants.DPIAdjust(1.7766271f);
	private static float curveRatio = UIConstants.DPIAdjust(3.3642511f);
	private static float cornerSpan = UIConstants.DPIAdjust(7.4845138f);
	private static float curveSpan = UIConstants.DPIAdjust(11.642577f);
	private static float boxWidth = UIConstants.DPIAdjust(15.006828f);
	private static float curveDelta = UIConstants.DPIAdjust(1.7766258f);
	private static float curveDeltaWide = UIConstants.DPIAdjust(2.1924334f);
	private static float segmentA = UIConstants.DPIAdjust(9.261141f);
	private static float segmentB = UIConstants.DPIAdjust(11.491375f);
	private static float segmentC = UIConstants.DPIAdjust(13.268002f);
	private static float sideHandle = UIConstants.DPIAdjust(2.230234f);
	private static float sideOffset = UIConstants.DPIAdjust(4.006861f);
	private static float strokeInset = UIConstants.DPIAdjust(1.5f);
	/**
	 * Offset of this item from the first position of the paragraph-level ancestor, not an absolute
	 * document position.
	 */
	protected int startOffset;
	/**
	 * Holds the run length, not an end offset: setEndOffset subtracts startOffset before storing.
	 */
	protected int endOffset;
	/**
	 * Set during layout from the chosen font group, and replaced by the replacement font's metrics
	 * when one exists.
	 */
	protected CompositeFontMetrics fontMetrics;
	protected FillStyle glyphRun; //边框式对象渲染时使用的文字属性
	protected Color fillColor;
	private boolean visible;
	private boolean verticalText; //是否纵排
	private boolean useAltMetrics;//是否使用替换字体的度量
	private byte alignment;//对齐方式
	/**
	 * Label cache filled lazily by resolveText; once it is non-null, getParentLine returns null.
	 */
	private char[] textChars;//要绘制的文字内容
	private Segment host;
	private int layerIndex;//图层索引
	/**
	 * Pool guard: only while this is false does recycle hand the item to the pool.
	 */
	private boolean dirty = true;
	public float adjustX;
	public float adjustY;
	public byte lineStyle;
	public int fontStyle;
	private byte decoFlags;
	// 是否多行
	private boolean multiLine;
	/**
	 * Content control found at the start position during layout, or null when there is none.
	 */
	private ShapeElement styleInfo;
	/**
	 * True when the label was replaced by a single space; paint then skips drawing the label text.
	 */
	private boolean emptyText;
	/**
	 * False makes paint return before drawing anything.
	 */
	private boolean hasText;
	/**
	 * Holds the zoomed cell font size taken in layout, before any minimum-size enlargement, not a
	 * measured width.
	 */
	private float measuredWidth;
	private byte flagBits;
	/**
	 * Length of the horizontal box for direction 0; stemLength plays the same role for directions
	 * 2 and 3.
	 */
	private float stemOffset;
	private float stemLength;
	private float leftPad;
	private float rightPad;
	public int textAlign;
	private int spacing;
	private float baselineShift;
	/**
	 * Set in layout when the item closes a run that starts at the start of its containing text
	 * frame; it changes which outline and label resolveText and buildRoundedPath choose.
	 */
	private boolean hasBracketPrefix;

	@Override
	public int typeId() {
		return 68;
	}
	
	
	/**
	 * The run stored as context is where layout later reads the cell attributes and the style key.
	 */
	public EnclosedTextItem(TextRun run) {
		super();
		setContext(run);
	}



	@Override
	public void layout(DocumentModel m, TextRun run, CharStyle cs, ShapeStyle ds, ParaStyle par, int flags) {
		// Attributes of this item's own run, plus the attributes of the passed run, feed the
		// zoomed font lookup.
		RunAttributes cell = this.context.getAttributes();
		RunAttributes runCell = run == null ? null : run.getCellRef();
		AttrStyleManager styleMgr = (AttrStyleManager) m.getStyleManager();
		// The effects flag comparison selects the enclosed mode; in that mode the font is not
		// scaled by the shape style, and the bracket-prefix check below runs.
		boolean isEnclosed = cs.effects.flags == 23;
		boolean scalable = !isEnclosed && ds.isRef;
		CompositeFont group = FontCache.getZoomedCellFont(cell, runCell, styleMgr, scalable);
		// measuredWidth keeps this size even if the group is enlarged or swapped further down.
		this.measuredWidth = group.getSize2D();
		boolean defaultMetrics = true;
		app.preview.ShapeStyle renderHints = null;
		TextEditor editor = (TextEditor) getComponent();
		DocumentPane pane = editor instanceof DocumentPane ? (DocumentPane) editor : null;
		if (isEnclosed && pane != null) {
			Container2 ownerFrame = this.getContainer();
			// The run's last position is getEnd - 1, so the test passes only when this item ends
			// exactly at the end of the run.
			if (ownerFrame != null && ownerFrame.typeId() == 18 && ((TextFrame) ownerFrame).getStartPos(m) == run.getStart(m) && this.getEndPos(m) == run.getEnd(m) - 1L) {
				this.hasBracketPrefix = true;
			}
		}
		// For these two unbordered effect flags the font group and fill style come from a print
		// style (index 89 for one flag, 0 for the other), and the default fill style is skipped;
		// the later metrics step still reads this group.
		if (!cs.effects.bordered && (cs.effects.flags == 14 || cs.effects.flags == 27)) {
			int mode = cs.effects.flags == 27 ? 89 : 0;
			group = FontCache.getPrintFontGroup(styleMgr, cell, runCell, cs, mode);
			this.fontMetrics = FontCache.getCompositeMetrics(group);
			AttributeSet2 attrs = new AttributeSet2(styleMgr.getData(styleMgr.findStyleIndex(mode)));
			this.glyphRun = styleMgr.createFillStyle(attrs, attrs, this.context.getStyleKey());
			defaultMetrics = false;
		}
		if (defaultMetrics) {
			this.glyphRun = styleMgr.getFillStyle(cs.effects, cell, runCell, this.context.getStyleKey());
		}
		// Clears any horizontal shift left on the fill style object so it does not move this
		// item's text.
		this.glyphRun.shiftX = 0.0f;
		// More than one line switches the outline to its multi-line shape and shrinks the text gap
		// in paint.
		this.multiLine = m.getStyleManager().getLineCount(this.context) > 1;
		int ctrlIndex = ContentControls.findControlIndex(m, this.getStartPos(m));
		this.styleInfo = ctrlIndex == -1 ? null : ContentControls.getControl(m, ctrlIndex);
		// Enlargement happens only when a control exists and it is on layer 1 or needsLargeFont is
		// true. Example at a DPI factor of 1: a 16 point group becomes 22, and a 30 point group
		// keeps 30.
		if (this.styleInfo == null || this.styleInfo.getLayer() != 1 && !FontFeatureUtil.needsLargeFont((TextEditor) this.getComponent(), m, cs)) {
			this.fontMetrics = FontCache.getCompositeMetrics(group);
		} else {
			float targetSize = (float) (group.getSize2D() > minFontSize ? group.getSize2D() : (double) minFontSize);
			group = (CompositeFont) group.deriveFont(targetSize);
			this.fontMetrics = FontCache.getCompositeMetrics(group);
		}
		// Must follow the styleInfo and multiLine assignments, because resolveText reads both; the
		// result stays cached, so later layouts reuse the label until reset clears it.
		this.textChars = this.resolveText();
		// Border and background are built only for bordered effects that are not hidden.
		if (cs.effects.bordered && !cs.effects.borderHidden) {
			frameBorder = LayoutUtils.createBorder(m, run, this, styleMgr.getBorderData(cell, run));
			background = LayoutUtils.createBackground(m, run, this);
			// In scroll mode 1 the pane's preview render state applies only if its ranges contain
			// this item's whole range.
			if (pane != null && pane.getScrollMode() == 1) {
				renderHints = pane.getRenderState();
				if (!PreviewController.containsRange(pane, renderHints.getRanges(), this.getStartPos(m), this.getEndPos(m))) {
					renderHints = null;
				}
			}
			if (renderHints != null) {
				Paint fill = renderHints.getPaint();
				// A preview paint, or an explicit no-paint, replaces the background; with no paint
				// the background becomes null.
				if (fill != null || renderHints.isNoPaint()) {
					background = fill;
				}
				Color pen = renderHints.getLineColor();
				int style = renderHints.getLineType();
				// A preview pen colour or line type 1 builds a fresh outline array with fixed
				// value, colour and 0.5 percent settings, stores it as the secondary array, and
				// builds the border from it. Line type 2 clears the secondary array and builds the
				// border from null data.
				if (pen != null || style == 1) {
					short[] outline = styleMgr.setValue205(0, new short[0]);
					outline = styleMgr.setColor204(pen, outline);
					outline = styleMgr.setPercent203(0.5f, outline);
					styleMgr.setSecondaryArray(new AttributeSet2(), outline);
					frameBorder = LayoutUtils.createBorder(m, (TextRun) null, this, outline);
				} else if (style == 2) {
					styleMgr.setSecondaryArray(new AttributeSet2(), null);
					frameBorder = LayoutUtils.createBorder(m, (TextRun) null, this, null);
				}
			}
		}
		// With decoration flags set, bullet type 2 hides the glyph run.
		if (this.decoFlags > 0 && this.glyphRun.visible && par.bulletType == 2) {
			this.glyphRun.visible = false;
		}
		CompositeFont replaced = FontUtils.getReplacementFont(group, m, cs);
		// A replacement font supplies the metrics, and bit 23 of textAlign records the switch for
		// later measuring.
		if (replaced != null) {
			this.fontMetrics = FontCache.getCompositeMetrics(replaced);
			this.textAlign = FontLayoutUtil.setBit(this.textAlign, (byte) 23);
		}
	}
	

	@Override
	public void setStartOffset(int start) {
		startOffset = start;
	}

	/**
	 * Example: anchor paragraph at 100 and startOffset 5 give 105.
	 */
	@Override
	public long getStartPos(final DocumentModel document) {
		return this.findAnchorPos(document) + startOffset;
	}


	/**
	 * Call after setStartOffset, since the stored length depends on it. Example: start 5, end 8
	 * store 3, so getEndPos yields 108 for an anchor at 100.
	 */
	@Override
	public void setEndOffset(int end) {
		endOffset = end - startOffset;
	}

	@Override
	public long getEndPos(DocumentModel document) {
		return getStartPos(document) + endOffset;
	}

	@Override
	public int getLength() {
		return endOffset;
	}
	/**
	 * 得到段落位置
	 */
	private long findAnchorPos(final DocumentModel model) {
		// Walks up the parent chain to the first node of type 3 or 4. Without one, the anchor is 0
		// and the offsets are used as absolute positions.
		for (LayoutNode lm = getParent(); lm != null; lm = lm.getParent()) {
			if (lm.typeId() == 3 || lm.typeId() == 4) {
				return lm.getFirstPos(model);
			}
		}
		return 0;
	}
	/**
	 * Returns without drawing for a shadowed fill style with font style bit 28 set, or when
	 * resolveText found no visible label. Otherwise it draws the background, the outline, the
	 * label and then the fill or decoration passes, restoring the graphics colour at the end.
	 */
	@Override
	public void paint(FontConfig g, LayoutParams paint_params,
			float originX, float originY, float scale) {
		if (glyphRun.shadowed && FontUtils.hasFlag(fontStyle, 28)) {
			return;
		}
		if (!hasText) {
			return;
		}
		DocumentModel model = getDocument();
		GlyphLayout line = getParentLine();
		// Horizontal directions move the baseline down by the ascent and right past the left
		// border. Vertical directions move x by the ascent, and move y down by the top border for
		// direction 2 or up by the bottom border otherwise. Bit 4 of textAlign suppresses the
		// ascent shift.
		float xPos = x + originX;
		float yPos = y + originY;
		Color oldColor = g.getColor();
		g.setColor(fillColor);
		final boolean isVertical = FontLayoutUtil.isBit4Set(textAlign);
		if (direction == 0 || direction == 1) {
			if (!isVertical) {
				yPos += useAltMetrics ? fontMetrics.fallbackAscent(glyphRun) : fontMetrics.romanAscent(glyphRun);
			}
			xPos += (frameBorder == null) ? 0.0f : ((PooledFrameBorder) frameBorder).getLeftSize();
		} else {
			if (!isVertical) {
				xPos += useAltMetrics ? fontMetrics.fallbackAscent(glyphRun) : fontMetrics.romanAscent(glyphRun);
			}
			if (frameBorder != null) {
				if (direction == 2) {
					yPos += ((PooledFrameBorder) frameBorder).getTopSize();
				} else {
					yPos -= ((PooledFrameBorder) frameBorder).getBottomSize();
				}
			}
		}
		int viewMode = model.getViewMode();
		LayoutUtils.paintBackground(g, originX, originY, this, context, model, this.glyphRun, direction, false, scale);
		char[] text = this.resolveText();
		int glyphIdx = 0;
		// Directions 1 and 3 start from the far edge, so the origin moves by the full width or
		// height.
		if (direction == 1) {
			xPos += width;
		} else if (direction == 3) {
			yPos += height;
		}
		// The outline is built and stroked with the graphics scaled, using a round-cap, round-join
		// stroke of width 1/scale so the line stays one device unit wide; the scale is undone
		// right after.
		g.scale(scale, scale);
		Paint paint = g.getPaint();
		Stroke stroke = g.getStroke();
		Color lineColor = styleInfo.getColor();
		boolean flag7 = styleInfo == null ? false : styleInfo.isFlag7();
		GeneralPath border = null;
		// Direction 0 uses the horizontal shape, 2 the top-anchored vertical shape and 3 the
		// bottom-anchored one; direction 1 builds no outline. The box is pulled up or left by
		// tailHeight and moved by baselineShift.
		if (direction == 0) {
			border = this.buildRoundedPath(xPos, yPos - tailHeight + baselineShift, stemOffset, flag7);
		} else if (direction == 2) {
			border = this.buildTopPath(xPos - tailHeight + baselineShift, yPos, stemLength, flag7);
		} else if (direction == 3) {
			border = this.buildBottomPath(xPos - tailHeight + baselineShift, yPos - stemLength - controlOffset, stemLength, flag7);
		}
		// Default fill is a light blue-grey; a control colour replaces it at alpha 73 of 255,
		// about 29 percent opaque.
		g.setPaint(new Color(236, 242, 247));
		if (lineColor != null) {
			g.setPaint(new Color(lineColor.getRed(), lineColor.getGreen(), lineColor.getBlue(), 73));
		}
		g.fill(border);
		// The outline uses a darker blue by default, or the control colour at full opacity.
		g.setPaint(new Color(163, 192, 217));
		if (lineColor != null) {
			g.setPaint(lineColor);
		}
		if (border != null) {
			g.setStroke(new BasicStroke(1.0f / scale, 1, 1));
			g.draw(border);
			g.setStroke(stroke);
		}
		g.scale(1.0f / scale, 1.0f / scale);
		// Vertical text temporarily turns fill type 1 into 2 and clears kind; both are restored
		// below so the fill style object is left as it was.
		byte saveFillType = glyphRun.fillType;
		byte saveKind = glyphRun.kind;
		if (isVertical) {
			if (glyphRun.fillType > 0) {
				glyphRun.fillType = saveFillType == 1 ? 2 : saveFillType;
			}
			glyphRun.kind = 0;
		}
		// The label is drawn in black with the UI font scaled by scale, moved along the run by
		// cornerRadius for multi-line items or smallGap otherwise; direction 1 draws no label.
		if (text != null && emptyText == false) {
			Font font = g.getFont();
			g.setFont(UIConstants.FONT.deriveFont(UIConstants.FONT.getSize() * scale));
			g.setPaint(Color.black);
			float textGap = multiLine ? cornerRadius : smallGap;
			if(direction == 0) {
				LayoutUtils.drawChars(this, text, text.length, xPos+ textGap, yPos, g, FontCache.getCompositeMetrics(UIConstants.FONT), line, startOffset, glyphIdx, direction, alignment, verticalText, viewMode, fontStyle, textAlign, baselineShift, scale, true);
			} else if(direction == 2) {
				LayoutUtils.drawChars(this, text, text.length, xPos, yPos+ textGap, g, FontCache.getCompositeMetrics(UIConstants.FONT), line, startOffset, glyphIdx, direction, alignment, verticalText, viewMode, fontStyle, textAlign, baselineShift, scale, true);
			} else if(direction == 3) {
				LayoutUtils.drawChars(this, text, text.length, xPos, yPos- textGap, g, FontCache.getCompositeMetrics(UIConstants.FONT), line, startOffset, glyphIdx, direction, alignment, verticalText, viewMode, fontStyle, textAlign, baselineShift, scale, true);
			}
			g.setPaint(paint);
			g.setFont(font);
		}
		glyphRun.kind = saveKind;
		// The text-fill and decoration pass runs only for fill types above 1 or a non-zero kind.
		if (glyphRun.fillType > 1 || glyphRun.kind != 0) {
			if (glyphRun.antialias) {
				glyphRun.paint = g.getPaint();
			}
			if (isVertical && glyphRun.fillType > 1) {
				LayoutUtils.paintTextFill(this, line, glyphRun, g, fontMetrics, xPos, yPos, getEdgeSize((byte) 0), getEdgeSize((byte) 1), adjustX, adjustY, direction, alignment, fontStyle, textAlign, baselineShift, true, scale);
				glyphRun.fillType = 0;
			}
			boolean colorDrawn = false;
			LayoutNode parent = this.getPrevious();
			// scaleFactor is 2 up to scale 1, else 2/scale (scale 2 gives 1). lineWidth, used only
			// with flag bit 0x20, is 1/scale at scale 1 or more, else scale itself (both 2 and 0.5
			// give 0.5).
			float scaleFactor = (float) (scale <= 1.0f ? 2.0 : 2.0 / (double) scale);
			float lineWidth = (flagBits & 0x20) != 0 ? (scale >= 1.0f ? 1.0f / scale : scale) : 0.0f;
			// When the previous sibling has the same fill type and no padding, its fill is treated
			// as already drawn, and the extent grows by scaleFactor to join it.
			if (parent instanceof CellRef) {
				FillStyle parentFill = ((CellRef) parent).getFill();
				if (parentFill != null && glyphRun != null && parentFill.fillType == glyphRun.fillType && ((CellRef) parent).getPadding() <= 0.0f) {
					colorDrawn = true;
				}
			}
			boolean isHorz = direction == 0 || direction == 1;
			// The nested checks reduce to: horizontal gives x = xPos + 1 and y = yPos - lineWidth
			// + baselineShift; vertical gives x = xPos - lineWidth + baselineShift and y = yPos.
			float underlineX = isHorz ? xPos + 1.0f : xPos - lineWidth + (isHorz ? 0.0f : this.baselineShift);
			float underlineY = isHorz ? yPos - lineWidth + (isHorz ? this.baselineShift : 0.0f) : yPos;
			float extentX = width + (colorDrawn && isHorz ? scaleFactor : 0.0f);
			// The cross extent gains scaleFactor only for a vertical item that joins its
			// neighbour; in every other case it loses scaleFactor.
			float extentY = getEdgeSize((byte) 1) + (colorDrawn && !isHorz ? scaleFactor : -scaleFactor);
			LayoutUtils.paintDecoration(this, this.glyphRun, g, fontMetrics, underlineX, underlineY, originX, originY, extentX, extentY, adjustX, adjustY, direction, alignment, fontStyle, scale);
		}
		glyphRun.fillType = saveFillType;
		g.setColor(oldColor);
	}

	/**
	 * Builds the horizontal outline, boxWidth thick, starting at (x, y). A single-line item spans
	 * width, with a left end rounded outward and a right end curving inward by cornerRadius. A
	 * multi-line item has a left end curving inward. With isR and no bracket prefix it has a fixed
	 * length ending in an outward curve at segmentC. Otherwise it runs to width - cornerRadius and
	 * bulges out by sideOffset.
	 */
	private GeneralPath buildRoundedPath(float x, float y, float width, boolean isR) {
		GeneralPath path = new GeneralPath();
		float right = width - cornerRadius;
		if (!multiLine) {
			path.moveTo(x + cornerRadius, y);
			path.curveTo(x + controlOffset, y, x, y + curveRatio, x, y + cornerSpan);
			path.curveTo(x, y + curveSpan, x + controlOffset, y + boxWidth, x + cornerRadius, y + boxWidth);
			path.lineTo(x + right + cornerRadius, y+boxWidth);
			path.curveTo(x + right + curveDelta, y + boxWidth -strokeInset, x + right , y + curveSpan, x + right, y + cornerSpan);
			path.curveTo(x + right, y + curveRatio, x + right + curveDelta, y + strokeInset, x + right + cornerRadius, y);
			path.lineTo(x + cornerRadius, y);
		} else if (this.multiLine) {
			if (isR && !hasBracketPrefix) {
				path.moveTo(x, y);
				path.curveTo(x + curveDeltaWide, y, x + cornerRadius, y + curveRatio, x + cornerRadius, y + cornerSpan);
				path.curveTo(x + cornerRadius, y + curveSpan, x + curveDeltaWide, y + boxWidth, x, y + boxWidth);
				path.lineTo(x + segmentA, y + boxWidth);
				path.curveTo(x + segmentB, y + boxWidth, x + segmentC, y + curveSpan, x + segmentC, y + cornerSpan);
				path.curveTo(x + segmentC, y + curveRatio, x + segmentB, y, x + segmentA, y);
				path.lineTo(x, y);
			} else {
				path.moveTo(x, y);
				path.curveTo(x + curveDeltaWide, y, x + cornerRadius, y + curveRatio, x + cornerRadius, y + cornerSpan);
				path.curveTo(x + cornerRadius, y + curveSpan, x + curveDeltaWide, y + boxWidth, x, y + boxWidth);
				path.lineTo(x + right, y + boxWidth);
				path.curveTo(x + right + sideHandle, y + boxWidth, x + right + sideOffset, y + curveSpan, x + right + sideOffset, y + cornerSpan);
				path.curveTo(x + right + sideOffset, y + curveRatio, x + right + sideHandle, y, x + right, y);
				path.lineTo(x, y);
			}
		} else {
			return null;
		}
		path.closePath();
		return path;
	}
	
	/**
	 * Vertical counterpart for direction 2, boxWidth wide and height long. A single-line item has
	 * a rounded top and an inward-curving bottom. A multi-line item has an inward-curving top,
	 * then either a fixed-length end at segmentC when isR is true, or an outward bulge of
	 * sideOffset past height - cornerRadius. Unlike the horizontal shape, isR here ignores
	 * hasBracketPrefix.
	 */
	private GeneralPath buildTopPath(float x, float y, float height,boolean isR) {
		GeneralPath path = new GeneralPath();
		float bottom = height - cornerRadius;
		if (!multiLine) {
			path.moveTo(x, y + cornerRadius);
			path.curveTo(x, y + controlOffset, x + curveRatio, y, x + cornerSpan, y);
			path.curveTo(x + curveSpan, y, x + boxWidth, y + controlOffset, x + boxWidth, y + cornerRadius);
			path.lineTo(x + boxWidth, y + bottom + cornerRadius);
			path.curveTo(x + boxWidth - strokeInset, y + bottom + curveDelta, x + curveSpan, y + bottom, x + cornerSpan, y + bottom);
			path.curveTo(x + curveRatio, y + bottom, x + strokeInset, y + bottom + curveDelta, x, y + bottom + cornerRadius);
			path.lineTo(x, y + cornerRadius);
		} else if (this.multiLine) {
			if (isR) {
				path.moveTo(x, y);
				path.curveTo(x, y + curveDeltaWide, x + curveRatio, y + cornerRadius, x + cornerSpan, y + cornerRadius);
				path.curveTo(x + curveSpan, y + cornerRadius, x + boxWidth, y + curveDeltaWide, x + boxWidth, y);
				path.lineTo(x + boxWidth, y + segmentA);
				path.curveTo(x + boxWidth, y + segmentB, x + curveSpan, y + segmentC, x + cornerSpan, y + segmentC);
				path.curveTo(x + curveRatio, y + segmentC, x, y + segmentB, x, y + segmentA);
				path.lineTo(x, y);
			} else {
				path.moveTo(x, y);
				path.curveTo(x , y + curveDeltaWide, x + curveRatio, y + cornerRadius, x + cornerSpan, y + cornerRadius);
				path.curveTo(x + curveSpan, y + cornerRadius, x + boxWidth, y + curveDeltaWide, x + boxWidth, y);
				path.lineTo(x + boxWidth, y + bottom);
				path.curveTo(x + boxWidth, y + bottom + sideHandle, x + curveSpan, y + bottom + sideOffset, x + cornerSpan, y + bottom + sideOffset);
				path.curveTo(x + curveRatio, y +bottom + sideOffset, x , y + bottom + sideHandle, x, y + bottom);
				path.lineTo(x, y);
			}

		} else {
			return null;
		}
		path.closePath();
		return path;
	}
	/**
	 * Vertical outline for direction 3. A single-line item has an inward-curving top and a bottom
	 * bulging out past height - cornerRadius. In the multi-line isR case the shape is anchored at
	 * y plus the item's own height field rather than the height argument, and grows upward a fixed
	 * segmentC. The remaining case has a rounded top and an inward-curving bottom.
	 */
	private GeneralPath buildBottomPath(float x, float y, float height,boolean isR) {
		GeneralPath path = new GeneralPath();
		float right = height - cornerRadius;
		if (!multiLine) {
			path.moveTo(x, y);
			path.curveTo(x , y + curveDeltaWide, x + curveRatio, y + cornerRadius, x + cornerSpan, y + cornerRadius);
			path.curveTo(x + curveSpan, y + cornerRadius, x + boxWidth, y + curveDeltaWide, x + boxWidth, y);
			path.lineTo(x + boxWidth, y + right);
			path.curveTo(x + boxWidth, y + right + sideHandle, x + curveSpan, y + right + sideOffset, x + cornerSpan, y + right + sideOffset);
			path.curveTo(x + curveRatio, y +right + sideOffset, x, y + right + sideHandle, x, y + right);
			path.lineTo(x, y);
			
		} else if (this.multiLine) {
			if (isR) {
				float bottom = y + this.height;
				path.moveTo(x, bottom);
				path.curveTo(x, bottom - curveDeltaWide, x + curveRatio, bottom - cornerRadius, x + cornerSpan, bottom - cornerRadius);
				path.curveTo(x + curveSpan, bottom - cornerRadius, x + boxWidth, bottom - curveDeltaWide, x + boxWidth, bottom);
				path.lineTo(x + boxWidth, bottom - segmentA);
				path.curveTo(x + boxWidth, bottom - segmentB, x + curveSpan, bottom-segmentC, x + cornerSpan, bottom-segmentC);
				path.curveTo(x + curveRatio, bottom - segmentC, x, bottom - segmentB, x, bottom - segmentA);
				path.lineTo(x, bottom);
			} else {
				path.moveTo(x, y + cornerRadius);
				path.curveTo(x, y + controlOffset, x + curveRatio, y, x + cornerSpan, y);
				path.curveTo(x + curveSpan, y, x + boxWidth, y + controlOffset, x + boxWidth, y + cornerRadius);
				path.lineTo(x + boxWidth, y + right + cornerRadius);
				path.curveTo(x + boxWidth - strokeInset, y + right + curveDelta, x + curveSpan, y + right, x + cornerSpan, y + right);
				path.curveTo(x + curveRatio, y + right, x + strokeInset, y + right + curveDelta, x, y + right + cornerRadius);
				path.lineTo(x, y + cornerRadius);
			}

		} else {
			return null;
		}
		path.closePath();
		return path;
	}
	/**
	 * Position -1 asks for the start and -2 for the end. Otherwise the caret jumps straight to the
	 * far edge, or returns -2 or -1 to leave the item. Example with start 105 and end 108: 105
	 * moving toward the end gives 108; 108 moving toward the end gives -2.
	 */
	@Override
	public long findNext(long currentPos, boolean toEnd, boolean moveLine, boolean[] affinity, boolean includeWhitespace) {
		DocumentModel model = getDocument();
		long nextPos;
		if (currentPos == -1) {
			affinity[0] = false;
			return getStartPos(model);
		} else if (currentPos == -2) {
			affinity[0] = true;
			return getEndPos(model);
		}
		if (toEnd) {
			nextPos = getEndPos(model);
			if (currentPos + 1 > nextPos) {
				return -2;
			}
			affinity[0] = true;
		} else {
			nextPos = getStartPos(model);
			if (currentPos - 1 < nextPos) {
				return -1;
			}
			affinity[0] = false;
		}
		return nextPos;
	}
	/**
	 * Since resolveText fills textChars, this returns null once the label has been resolved, as in
	 * measureRange and breakAt.
	 */
	private GlyphLayout getParentLine() {
		if (textChars != null) {
			return null;
		} else {
			return (GlyphLayout) getParent();
		}
	}
	
	/**
	 * For directions 1 and 3 the sentinel edges and the moving direction are mirrored before
	 * delegating to findNext, with includeAll passed as its moveLine argument.
	 */
	@Override
	public long findPrevious(long currentPos, boolean forward, boolean includeAll, boolean[] affinity, boolean includeWhitespace) {
		DocumentModel model = getDocument();

		if (currentPos < 0) {
			boolean atEndEdge;
			if (currentPos == -1) {
				atEndEdge = direction == 1 || direction == 3;
			} else {
				atEndEdge = direction == 0 || direction == 2;
			}
			if (atEndEdge) {
				affinity[0] = true;
				return getEndPos(model);
			} else {
				affinity[0] = false;
				return getStartPos(model);
			}
		}
		if (direction == 1) {
			forward = !forward;
		} else if (direction == 3) {
			forward = !forward;
		}

		return findNext(currentPos, forward, includeAll, affinity, includeWhitespace);
	}

	
	/**
	 * baseline and textWidth stay 0, so the caret is a zero-width bar of the font height, at the
	 * leading edge for positions up to the start and at the trailing edge after it; directions 1
	 * and 3 swap the edges.
	 */
	@Override
	public Bounds getCaretBounds(long caretPos, boolean trailing, Bounds outBounds) {
		DocumentModel model = getDocument();
		Bounds bounds = getBounds(outBounds);
		float baseline = 0.0f;
		float textWidth = 0.0f;
		long start = getStartPos(model);
		float height = useAltMetrics ? fontMetrics.fallbackHeight(glyphRun) : fontMetrics.romanHeight(glyphRun);
		if (direction == 0) {
			if (caretPos <= start) {
				bounds.setBounds(bounds.x - baseline, bounds.y, 0.0f, height);
			} else {
				bounds.setBounds(bounds.x + bounds.width + textWidth, bounds.y, 0.0f, height);
			}
		} else if (direction == 1) {
			if (caretPos <= start) {
				bounds.setBounds(bounds.x + bounds.width + textWidth, bounds.y, 0.0f, height);
			} else {
				bounds.setBounds(bounds.x - baseline, bounds.y, 0.0f, height);
			}
		} else if (direction == 2) {
			if (caretPos <= start) {
				bounds.setBounds(bounds.x, bounds.y - baseline, 0.0f, height);
			} else {
				bounds.setBounds(bounds.x, bounds.y + bounds.height + textWidth, 0.0f, height);
			}
		} else {
			if (caretPos <= start) {
				bounds.setBounds(bounds.x, bounds.y + bounds.height + textWidth, 0.0f, height);
			} else {
				bounds.setBounds(bounds.x, bounds.y - baseline, 0.0f, height);
			}
		}
		return bounds;
	}
	
	
	/**
	 * Splits the box at its midpoint along the run. Example for direction 0, x 10 and width 40: px
	 * 31 lies past 30, so the end is returned.
	 */
	@Override
	public long hitTest(float px, float py, boolean[] affinity, boolean includeHalf) {
		DocumentModel model = getDocument();
		boolean nearEnd;
		if (direction == 0) {
			nearEnd = px > x + width / 2.0f;
		} else if (direction == 1) {
			nearEnd = px < x + width / 2.0f;
		} else if (direction == 2) {
			nearEnd = py > y + height / 2.0f;
		} else {
			nearEnd = py < y + height / 2.0f;
		}
		if (nearEnd) {
			affinity[0] = true;
			return getEndPos(model);
		} else {
			affinity[0] = false;
			return getStartPos(model);
		}
	}
	
	@Override
	public float measureWidth(DocumentModel m, CharStyle cs, ParaStyle ps, ShapeStyle ds) {
		long startPos = getStartPos(m);
		return measureRange(m, cs, ps, ds, startPos, startPos + endOffset, false);
	}
	/**
	 * start and end are ignored; the whole label is measured. Non-zero alignment nibbles or a
	 * horizontal direction measure along the row, otherwise along a column. fullLength adds the
	 * leading border size, and a fixed 30 units are always added for the box.
	 */
	@Override
	public float measureRange(DocumentModel m, CharStyle cs, ParaStyle ps, ShapeStyle ds, long start, long end,
			boolean fullLength) {
		
		char[] text = resolveText();
		GlyphLayout line = getParentLine();
		float width;
		if ((byte) (this.alignment >> 4) != 0 || (this.alignment & 0xf) != 0 || direction == 0 || direction == 1) {
			width = LayoutUtils.measureText(this, text, 0, text == null ? 0 : text.length, fontMetrics, glyphRun, m, cs, ps, ds, x, line, startOffset, verticalText, alignment, direction,
					cs.rotation, Float.MAX_VALUE, fontStyle, (byte) 0, false, textAlign, true);
			if (fullLength) {
				if (direction == 0 || direction == 1) {
					width += getFrameBorder() != null ? ((PooledFrameBorder) getFrameBorder()).getLeftSize() : 0;
				} else {
					width += getFrameBorder() != null ? ((PooledFrameBorder) getFrameBorder()).getBottomSize() : 0;
				}
			}
		} else {
			width = LayoutUtils.measureColumn(text, fontMetrics, glyphRun, y, line, startOffset, verticalText, direction, cs.rotation, Float.MAX_VALUE, fontStyle, textAlign);
			if (fullLength) {
				width += getFrameBorder() != null ? ((PooledFrameBorder) getFrameBorder()).getTopSize() : 0;
			}
		}
		return width + 30.0f;
	}
	
	/**
	 * Space taken by a font feature at the start is subtracted first. Vertical-bit items are
	 * fitted as rotated text. Otherwise, a fit result of 2 with bit 4 of rngFlag clear empties the
	 * item and returns at once. With bit 4 set the width is remeasured over the saved range, and
	 * any length fitText set on the item is discarded.
	 */
	@Override
	public int breakAt(DocumentModel m, CharStyle cs, ParaStyle ps, ShapeStyle ds, float spaceWidth, int rngFlag,
			TextRun r) {
		long lineStart = getStartPos(m);
		if (FontFeatureUtil.hasFeature(lineStart, cs, ps, ds)) {
			spaceWidth -= FontFeatureUtil.getFeatureWidth(this, (GlyphLayout) getParent(), (byte) 15, ps, ds, PositionUtil.toIndex(lineStart));
		}
		int result;
		if (FontLayoutUtil.isBit4Set(textAlign)) {
			result = LayoutUtils.fitRotated(this.resolveText(), this.fontMetrics, this.glyphRun, spaceWidth, (GlyphLayout) this.getParent(), this.startOffset, this.verticalText, cs.rotation, this, this.getStartPos(m), cs, ps, ds, m, this.alignment, this.direction, this.fontStyle, this.textAlign);
		} else {
			GlyphLayout line = this.getParentLine();
			long savedEndPos = lineStart + (long) this.endOffset;
			int savedEndOffset = this.endOffset;
			int result2 = LayoutUtils.fitText(this.resolveText(), this.fontMetrics, this.glyphRun, spaceWidth, line, this.startOffset, this.verticalText, cs.rotation, this, lineStart, rngFlag, cs, ps, ds, m, this.alignment, this.direction, this.fontStyle, this.textAlign);
			if (result2 == 2 && FlagUtil.isSet(rngFlag, 4) == false) {
				this.endOffset = 0;
				return result2;
			}
			if (result2 == 2) {
				this.width = this.measureRange(m, cs, ps, ds, lineStart, savedEndPos, this.frameBorder != null);
			}
			this.endOffset = savedEndOffset;
			result = result2;
		}
		return result;
	}
	
	/**
	 * The ascent reported is the full font height of the active metrics; the descent adds
	 * getExtraHeight, which is 0.
	 */
	@Override
	public float getAscentValue(DocumentModel model) {
		return useAltMetrics ? fontMetrics.fallbackHeight(glyphRun) : fontMetrics.romanHeight(glyphRun);
	}

	@Override
	public float getDescentValue(DocumentModel m) {
		return getAscentValue(m) + getExtraHeight();
	}
	
	@Override
	public short getKind() {
		return 10;
	}


	/**
	 * The item is never split; null leaves it whole on one line.
	 */
	@Override
	public LayoutNode split(DocumentModel m, long splitPos, long endPos) {
		return null;
	}
	
	@Override
	public long hitTest(DocumentModel m, float absX, float absY) {
		return getStartPos(m);
	}


	/**
	 * Example: ascent 12 over height 16 gives 0.75; any other index gives 0.
	 */
	@Override
	public float getBaselineRatio(int index) {
		if (index == 1) {
			float height = useAltMetrics ? fontMetrics.fallbackHeight(glyphRun) : fontMetrics.romanHeight(glyphRun);
			float ascent = useAltMetrics ? fontMetrics.fallbackAscent(glyphRun) : fontMetrics.romanAscent(glyphRun);
			return ascent / height;
		}
		return 0.0f;
	}

	/**
	 * Fields not cleared here keep their values until the next layout or setter call.
	 */
	@Override
	public void reset() {
		super.reset();
		fontMetrics = null;
		fillColor = null;
		startOffset = 0;
		endOffset = 0;
		verticalText = false;
		alignment = 0;
		textChars = null;
		fontStyle = 0;
		leftPad = 0;
		rightPad = 0;
		textAlign = 0;
		spacing = 0;
		baselineShift = 0;
		// Dirty is false only while the item is handed out. recycle then releases it to the pool
		// and marks it dirty, so a second release is prevented.
		recycle();
	}


	@Override
	public byte getAlignment() {
		return alignment;
	}
	
	@Override
	public void setAlignment(byte alignment) {
		this.alignment = alignment;
	}
	
	/**
	 * A label is shown only when a control exists and is on layer 1, or the editor view is in
	 * design mode. Control type 11 uses a fixed literal, other types use the control's preview.
	 * Missing or empty text becomes one space flagged empty. Multi-line controls with flag 7 and
	 * no bracket prefix are always blanked this way.
	 */
	private char[] resolveText() {
		if (this.textChars == null) {
			if (this.styleInfo != null && (this.styleInfo.getLayer() == 1 || DocumentViewUtils.isDesignMode(((WpDocument) this.getModel()).getEditorView()))) {
				this.hasText = true;
				String text = this.styleInfo.getType() == 11 ? "\u7ec4\u5408" : this.styleInfo.getPreview();
				if (text == null || text.length() == 0) {
					this.textChars = new char[] { ' ' };
					this.emptyText = true;
				} else {
					this.textChars = text.toCharArray();
					this.emptyText = false;
				}
			} else {
				this.hasText = false;
				this.textChars = new char[] { ' ' };
				this.emptyText = true;
			}
			if (this.styleInfo != null && this.styleInfo.isFlag7() && this.multiLine && !this.hasBracketPrefix) {
				this.textChars = new char[] { ' ' };
				this.emptyText = true;
			}
		}
		return this.textChars;
	}
	
	@Override
	public void setLocked(boolean locked) {
	}

	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public void setDrawOrder(int drawOrder) {
	}

	@Override
	public void setUseAltMetrics(boolean useAltMetrics) {
		this.useAltMetrics = useAltMetrics;
	}

	public void setContext(TextRun para) {
		this.context = para;
	}

	@Override
	public Object copy() {
		// glyphRun, styleInfo and multiLine are not carried over. The copy needs layout
		// before it can paint. The text array is shared rather than duplicated.
		EnclosedTextItem copy = new EnclosedTextItem(context);
		copy.startOffset = startOffset;
		copy.endOffset = endOffset;
		copy.fontMetrics = fontMetrics;
		copy.fillColor = fillColor;
		copy.textChars = textChars;
		copy.spacing = spacing;
		copy.baselineShift = baselineShift;
		copy.fontStyle = fontStyle;
		copy.textAlign = textAlign;
		return copy;
	}

	/**
	 * Releases to the pool only after setInUse(false), then marks the item dirty so a second call
	 * does nothing.
	 */
	@Override
	public void recycle() {
		if (!dirty) {
			LayoutPools.pool.release(this);
			dirty = true;
		}
	}

	/**
	 * Stores the argument directly; storing false arms the next recycle call.
	 */
	@Override
	public void setInUse(boolean dirty) {
		this.dirty = dirty;
	}

	@Override
	public Segment getSegment() {
		return host;
	}

	@Override
	public void setSegment(Segment host) {
		this.host = host;
	}
	
	@Override
	public int getSlot() {
		return layerIndex;
	}

	@Override
	public void setSlot(int layerIndex) {
		this.layerIndex = layerIndex;
	}

	
	@Override
	public boolean isUseAltMetrics() {
		return useAltMetrics;
	}
	

	@Override
	public float getGlyphSpacing() {
		return glyphRun.glyphSpacing;
	}

	/**
	 * The advance is measured through cjkAdvance with the current fill style, vertical flag and
	 * font style.
	 */
	@Override
	public float getKashidaWidth() {
		return fontMetrics.cjkAdvance('\u0640', glyphRun, verticalText, fontStyle);
	}

	/**
	 * The box grows only when space exceeds one advance. Example: space 10 and advance 4 add 4 to
	 * the width (mode 0) or the height, and return 4; space 4 returns 0.
	 */
	@Override
	public float getAdjustedWidth(byte mode, float space) {
		float kashidaWidth = fontMetrics.cjkAdvance('\u0640', glyphRun, verticalText, fontStyle);
		float extra = space - kashidaWidth;
		if (extra > 0) {
			if (mode == 0) {
				width += kashidaWidth;
			} else {
				height += kashidaWidth;
			}
			return kashidaWidth;
		}
		return 0;
	}
	@Override
	public FillStyle getFill() {
		return glyphRun;
	}

	@Override
	public TextEffects getEffects() {
		return null;
	}
	
	@Override
	public int getRenderFlags() {
		return fontStyle;
	}

	@Override
	public void setRenderFlags(int fontStyle) {
		this.fontStyle = fontStyle;
	}
	
	@Override
	public int getTextAlign() {
		return textAlign;
	}
	
	@Override
	public void setTextAlign(int textAlign) {
		this.textAlign = textAlign;
	}
	
	@Override
	public void setSpaceMode(byte spaceMode) {
	}
	
	@Override
	public byte getSpaceMode() {
		return 0;
	}
	@Override
	public void setBaselineShift(float baselineShift) {
		this.baselineShift = baselineShift;
	}

	@Override
	public float getBaselineShift() {
		return baselineShift;
	}

	@Override
	public int getLeadingSpace() {
		return 0;
	}

	@Override
	public float getAdjustY() {
		return adjustY;
	}

	@Override
	public void setLeftPad(float leftPad) {
		this.leftPad = leftPad;
	}
	
	@Override
	public void setRightPad(float rightPad) {
		this.rightPad = rightPad;
	}
	
	@Override
	public void setTabStop(int spacing) {
		this.spacing = spacing;
	}
	
	@Override
	public int getTabStop() {
		return spacing;
	}
	
	@Override
	public void setLeading(float indent) {
	}
	
	@Override
	public void setTrailing(float trailing) {
	}
	
	@Override
	public float getExtraBefore() {
		return 0;
	}
	
	@Override
	public float getExtraAfter() {
		return 0;
	}

	@Override
	public void invalidate() {
	}
	
	@Override
	public CompositeFontMetrics getFontMetrics() {
		return fontMetrics;
	}

	@Override
	public void setAdjustX(float adjustX) {
		this.adjustX = adjustX;
	}

	@Override
	public void setAdjustY(float adjustY) {
		this.adjustY = adjustY;;
	}
	
	/**
	 * The font is chosen by the first set textAlign flag among 0 to 4, defaulting to roman. The
	 * character width is then scaled by the edge size along the chosen axis. Example: width 2 and
	 * edge size 10 give lineGeom[0] = 20, lineGeom[1] = bounds[1] * 10 and lineGeom[2] = 10.
	 */
	@Override
	public void computeBounds(float[] lineGeom, DocumentModel m, CharStyle cs, ParaStyle ps, ShapeStyle ds, LeaderResolver lr,
			boolean expandLine, boolean hasTabs, byte alignment, boolean needMeasure, float[] bounds, byte lineFlag) {
		CompositeFontMetrics fontMetrics = getFontMetrics();
		float fontHeight = expandLine ? getVerticalExtent() : getHorizontalExtent();
		TextFontMetrics font = fontMetrics.roman;
		float charWidth;
		float realWidth;
		if (FontLayoutUtil.testFlagAt(textAlign, (byte) 0)) {
			font = fontMetrics.cjk;
		} else if (FontLayoutUtil.testFlagAt(textAlign, (byte) 1)) {
			font = fontMetrics.roman;
		} else if (FontLayoutUtil.testFlagAt(textAlign, (byte) 2)) {
			font = fontMetrics.eudc;
		} else if (FontLayoutUtil.testFlagAt(textAlign, (byte) 3)) {
			font = fontMetrics.fallback;
		} else if (FontLayoutUtil.testFlagAt(textAlign, (byte) 4)) {
			font = fontMetrics.extended;
		}
		charWidth =  LayoutUtils.measureChar(font, bounds, this, cs, hasTabs, alignment, fontHeight, needMeasure);
		final float scaleFactor = expandLine ? getEdgeSize((byte) 1) : getEdgeSize((byte) 0);
		realWidth = charWidth * scaleFactor;
		lineGeom[0] = realWidth;
		lineGeom[1] = bounds[1] * scaleFactor;
		lineGeom[2] = scaleFactor;
	}

	@Override
	public float getExtraHeight() {
		return 0;
	}


	public boolean isAutoBreak() {
		return false;
	}


	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void setLineStyle(byte lineStyle) {
		this.lineStyle = lineStyle;
	}

	@Override
	public byte getLineStyle() {
		return lineStyle;
	}

	@Override
	public void setMargin(float margin) {
	}

	@Override
	public float getPadding() {
		return 0;
	}
	
	/**
	 * The argument is ignored: horizontal items report the bottom border size, vertical ones the
	 * right border size, and 0 without a border.
	 */
	@Override
	public float getExtent(boolean left) {
		return frameBorder != null ? (direction != 0 && direction != 1) ? ((PooledFrameBorder) frameBorder).getRightSize() : ((PooledFrameBorder) frameBorder).getBottomSize() : 0;
	}

	public char[] getTextChars() {
		return textChars;
	}


	@Override
	public int getStartOffset() {
		return startOffset;
	}


	@Override
	public void setPosition(long startPos) {
	}


	@Override
	public int getIndex() {
		return 0;
	}


	@Override
	public boolean intersects(float rx, float ry, float rw, float rh) {
		float left = x - leftInset;
		float top = y - topInset;
		float width = this.width;
		float height = this.height;
		if (!(rw <= 0.0f) && !(rh <= 0.0f) && !(width <= 0.0f) && !(height <= 0.0f)) {
			float rectRight = rw + rx;
			float rectBottom = rh + ry;
			// Example for direction 0, x 10, width 20 and zero insets: a rectangle at rx 25 with
			// rw 10 overlaps, because 10 < 35 and 25 < 30.
			float right = width + (x + rightInset);
			float bottom = height + (y + bottomInset);
			// 横排只比较水平方向，竖排只比较垂直方向
			if ((direction != 0 && direction != 1 || !(left < rectRight) || !(rx < right))
					&& (direction != 2 && direction != 3 || !(top < rectBottom) || !(ry < bottom))) {
				return false;
			}
			return true;
		}
		return false;
	}


	@Override
	public boolean isVertical() {
		return verticalText;
	}


	@Override
	public byte getOrientation() {
		return 0;
	}


	@Override
	public void setDecoFlags(byte decoFlags) {
		this.decoFlags = decoFlags;
	}

	@Override
	public byte getDecoFlags() {
		return decoFlags;
	}
	@Override
	public Color getFillColor() {
		return fillColor;
	}

	@Override
	public void setFillColor(Color color) {
		fillColor = color;
	}
	
	@Override
	public byte getCaretMode() {
		return 0;
	}

	@Override
	public void setCaretMode(byte mode) {
	}

	
	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public void setEditable(boolean editable) {
	}
	

	/**
	 * Mode 1 gives the height plus top and bottom insets; any other mode gives the width plus left
	 * and right insets.
	 */
	@Override
	public float getEdgeSize(byte mode) {
		if (mode == 1) {
			return height + topInset + bottomInset;
		}
		return width + leftInset + rightInset;
	}


	@Override
	public long getFirstPos(DocumentModel model) {
		// Both paragraph bounds are looked up from the start position, so they describe the
		// paragraph holding the item's first character.
		return model.getParagraphStart(getStartPos(model));
	}


	@Override
	public long getLastPos(DocumentModel model) {
		return model.getParagraphEnd(getStartPos(model));
	}
	public float getMeasuredWidth() {
		// Returns the font size captured in layout, not a width.
		return measuredWidth;
	}


	/**
	 * @param stemOffset the stemOffset to set
	 */
	public void setStemOffset(float stemOffset) {
		// paint reads this as the length of the direction 0 box, so set it before painting.
		this.stemOffset = stemOffset;
	}


	/**
	 * @param stemLength the stemLength to set
	 */
	public void setStemLength(float stemLength) {
		// paint reads this as the length of the direction 2 and 3 boxes.
		this.stemLength = stemLength;
	}
}
