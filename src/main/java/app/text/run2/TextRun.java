package app.text.run2;

import app.attrs.CellFormat;
import app.attrs.DecodedText;
import app.attrs.StyleUtil;
import app.attrs.TextLeaf;
import app.draw.pattern.PooledFrameBorder;
import app.format2.CellStyle2;
import app.style2.SprmUtil;
import app.text.layout.LineBreaker;
import app.text.layout3.LayoutUtils;
import app.text.layout3.LineContext;
import app.text.layout3.ShapedRun;
import app.text.metrics.LineHeightUtil;
import app.text.run.BaseLayout;
import app.text.run.CharStyle;
import app.text.run.FillStyle;
import app.text.run.GlyphLayout;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.text.run.TextEffects;
import app.geom.render.Bounds;
import app.geom.render.CellRef;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.doc.model.DocumentModel;
import doc.api.view.model.TextContent;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontFeatureUtil;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.dialog.texture.MultiStopGradientPaint;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

public class TextRun extends BaseLayout implements CellRef {

	protected int indent;
	protected int spanLength;
	protected CompositeFontMetrics metrics;
	protected FillStyle style;
	protected Color color;
	protected CellStyle2 fontHolder;
	protected float indentWidth;
	protected byte level;
	protected byte flags;
	protected float baseWidth;
	protected float lineHeight;
	protected byte alignment;
	protected int extraFlags; 	
	protected int startIndex = -1;
	protected int markFlags;
	
	public TextEffects effects;
	
	protected MultiStopGradientPaint texture;
	private ShapedRun childLayout;
	private int childOffset;
	private byte wrapMode;
	public int layoutFlags;
	

	public TextRun(TextContent tl) {
		super();
		this.content = tl;
	}

	@Override
	public void initLayout(DocumentModel model, TextContent tl,
			CharStyle charStyle, ShapeStyle shapeStyle, ParaStyle paraStyle,
			int offset) {
		CellFormat attr = model.getEditor();
		int documentType = model.getDocType();
		CompositeFont fontSet = FontCache.getZoomedCellFont(this.content,
				tl, attr, false);
		this.color = attr.getColorPairFull(this.content,
				tl, false, shapeStyle.dirty, paraStyle.lineIndex);

		// Takes the cell style from the nearest SheetRenderer ancestor. Otherwise a new style is
		// built from the model's style source, so fontHolder is never null after this.
		LayoutNode parent = this.getParent();
		while (parent != null) {
			if ((parent instanceof SheetRenderer)) {
				this.fontHolder = ((SheetRenderer) parent).getCellData()
						.getCellStyle();
				break;
			}
			parent = parent.getParent();
		}

		if (this.fontHolder == null) {
			this.fontHolder = new CellStyle2(model
					.getStyleSource());
		}

		// Applies only to the first run (startOffset 1) of documents of type 7. Here bold and
		// italic come from sprms -305 and -306: bit 0 of -305 adds 2 and bit 0 of -306 adds 1, so
		// both set gives style 3.
		if ((charStyle.startOffset == 1)
				&& (documentType == 7)) {

			int fPicSprm = 16610;
			int picStyle = SprmUtil.getStyleValue(this.content
					.getOwner(), fPicSprm);

			short[] pairs = model.getAttrTable()
					.getAttrs(CellFormat.mapKind(this.content), picStyle);

			int sprmValue = SprmUtil.getValue(pairs, -305);

			int fontStyle = 0;
			// Integer.MIN_VALUE marks a sprm that is not present.
			if (sprmValue != -2147483648) {
				fontStyle = (sprmValue & 0x1) == 1 ? 2 : 0;
			}
			sprmValue = SprmUtil.getValue(pairs, -306);
			if (sprmValue != -2147483648) {
				fontStyle += (sprmValue & 0x1) == 1 ? 1 : 0;
			}
			if (fontStyle > 0) {
				fontSet = FontCache.deriveStyle(
						fontSet, fontStyle);
			}

			int defaultColor = StyleUtil.getIntAttribute(-303,
					documentType, model);
			Color targetColor;
			if (defaultColor == -2147483647) {
				targetColor = UIConstants.WINDOW_FONTCOLOR;
			} else {
				targetColor = ColorUtil
						.getColor(defaultColor);
			}

			Color currentColor = attr.getColor303(this.content);

			sprmValue = SprmUtil.getValue(pairs, -303);

			// The colour from sprm -303 is used when no colour is set, or when the current colour
			// equals the default colour and the sprm holds a value. The fontHolder's override
			// colour then wins over both.
			if ((currentColor == null)
					|| ((targetColor.getRed() == currentColor.getRed())
							&& (targetColor.getBlue() == currentColor
									.getBlue())
							&& (targetColor.getGreen() == currentColor
									.getGreen()) && sprmValue != -2147483647)) {
				this.color = ColorUtil.getColor(sprmValue);
			}

			if ((this.fontHolder.overrideColor)
					&& (this.fontHolder.textColor != null)) {
				this.color = this.fontHolder.textColor;
			}
		}

		this.metrics = FontCache.getCompositeFontMetrics(fontSet);
		this.extraFlags |= 0x80000;
		this.extraFlags |= fontSet.styleFlags;

		if (charStyle.startOffset == 1) {
			this.flags |= 32;
			// Special-height fonts, and the listed font id at 8pt or smaller or 14pt or larger,
			// set flag 0x10. Flags 0x20 and 0x10 are both cleared when the run is not first.
			if ((charStyle.startOffset == 1)
					&& ((FontFileParseKit.isAddSpecialHeightFont(fontSet.asianFont.fontId)) || (FontFileParseKit
							.isAddSpecialHeightFont(fontSet.normalFont.fontId)))) {
				this.flags |= 16;
			}

			if ((fontSet.asianFont.fontId == 746792)
					|| (fontSet.normalFont.fontId == 746792)) {
				float fontSize = fontSet.asianFont.getSize();
				if ((fontSize <= 8.0F * DlgUtility.POINT_TO_PIXEL)
						|| (fontSize >= 14.0F * DlgUtility.POINT_TO_PIXEL)) {
					this.flags = ((byte) (this.flags | 0x10));
				}
			}

			this.extraFlags |= 0x6000;
		} else {
			this.flags = ((byte) (this.flags & 0xFFFFFFCF));
		}

		if ((documentType == 15) || (documentType == 16)
				|| (documentType == 17)) {
			this.extraFlags |= 0x200;
		}

		this.style = attr.getFillStyle(charStyle.effects, this.content,
				tl, this.content.getOwner());

		attr.applyFillStyle(this.style,
				this.content, tl, this.content.getOwner());

		this.effects = attr.getTextEffects(charStyle.effects,
				this.content, tl, this.content.getOwner());

		if (attr.isFlag58Pair(this.content, tl)) {
			this.flags = ((byte) (this.flags | 0x1));
		} else {
			this.flags = ((byte) (this.flags & 0xFFFFFFFE));
		}

		if (attr.getAttr478(this.content) == 0) {
			this.style.fillType = ((byte) (this.style.fillType | 0x20));
		}

		this.decoration = LayoutUtils.buildDecoration(model, tl, this);

		// Shadowed styles without a baseline offset are forced to fillType 18.
		if ((this.style.shadowed) && (charStyle.baseline == 0)) {
			this.style.fillType = 18;
		}

		if (attr.getBookmark(this.content) == 1) {
			this.flags = ((byte) (this.flags | 0x8));
			this.layoutFlags = FontLayoutUtil.setBit(this.layoutFlags,
					(byte) 0);
		} else {
			this.flags = ((byte) (this.flags & 0xFFFFFFF7));
		}

		this.texture = null;
		if (attr.getAttr616(this.content
				.getContainer()) == 2) {
			this.layoutFlags = FontLayoutUtil.setBit(this.layoutFlags,
					(byte) 1);
		}
	}

	protected void copyStyleFrom(DocumentModel model,
			TextContent tl, CharStyle charStyle, TextRun ref) {
		this.metrics = ref.metrics;
		this.style = ref.style;
		this.color = ref.color;
		this.flags = ref.flags;
		this.extraFlags = ref.extraFlags;
		this.layoutFlags = ref.layoutFlags;
		this.decoration = ref.decoration;
		this.effects = (ref.effects != null ? (TextEffects) ref.effects
				.clone() : null);
	}

	protected void copyFrom(TextRun ref) {
		this.metrics = ref.metrics;
		this.style = ref.style;
		this.color = ref.color;
		this.flags = ref.flags;
		this.baseWidth = ref.baseWidth;
		this.lineHeight = ref.lineHeight;
		this.border = ref.border;
		this.decoration = ref.decoration;
		this.extraFlags = ref.extraFlags;
		this.layoutFlags = ref.layoutFlags;
		this.startIndex = ref.startIndex;
		this.fontHolder = ref.fontHolder;
		this.effects = (ref.effects != null ? (TextEffects) ref.effects
				.clone() : null);
	}

	public void setStyle(Color color, FillStyle fillStyle,
			CompositeFontMetrics fontInfo) {
		this.color = color;
		this.style = fillStyle;
		this.metrics = fontInfo;
	}

	@Override
	public long getStartPosition(DocumentModel model) {
		return model.toStartPosition(getStartOffset(model));
	}

	@Override
	public long getEndPosition(DocumentModel model) {
		return model.toEndPosition(getStartOffset(model));
	}

	@Override
	public void setStartOffset(int indent) {
		this.indent = indent;
	}

	@Override
	public long getStartOffset(DocumentModel model) {
		// Offsets are relative to the nearest ancestor of kind 3 or 4. With no such ancestor the
		// anchor is 0, and the indent becomes an absolute offset.
		return findAnchorOffset(model) + this.indent;
	}

	@Override
	public void setLength(int charCount) {
		// Stores the length relative to the indent, so setStartOffset must be called first. split
		// keeps that order: indent 5 and charCount 12 give a span of 7.
		this.spanLength = (charCount - this.indent);
	}

	@Override
	public long getEndOffset(DocumentModel model) {
		return getStartOffset(model) + this.spanLength;
	}

	@Override
	public int getLength() {
		return this.spanLength;
	}

	/**
	 * Walks up the parents to the first node of kind 3 or 4 and returns its start position.
	 * Returns 0 when no such node exists.
	 */
	protected long findAnchorOffset(DocumentModel model) {
		LayoutNode parent = getParent();
		while (parent != null) {
			if ((parent.getType() == 3)
					|| (parent.getType() == 4)) {
				return parent.getStartPosition(model);
			}
			parent = parent.getParent();
		}

		return 0L;
	}

	@Override
	public void paint(FontConfig g, LayoutParams caretPos, float offsetX,
			float offsetY, float scale) {
		DocumentModel model = getDocument();

		if (model == null) {
			return;
		}
		GlyphLayout blockInfo = getParentBlock();

		// The roman height less ascent+descent is split evenly above and below, centring the
		// glyphs. Example: height 20 with ascent 14 and descent 4 shifts y by 1.
		float baselineAdjust = this.metrics.romanHeight(this.style)
				- (this.metrics.roman.getAscent() + this.metrics.roman
						.getDescent());

		float halfAdjust = baselineAdjust / 2.0F;

		float x = this.boxX + offsetX;

		float y = this.boxY + offsetY + halfAdjust;

		long adjustLong = getStartOffset(model);
		long positionLong = getEndOffset(model);
		int documentType = model.getDocType();

		char[] buffer = getChars(model, adjustLong, positionLong);
		if (buffer == null) {
			return;
		}

		Font savedFont = g.getFont();
		Color savedColor = g.getColor();
		Font layoutFont = this.metrics.getFont();
		// The font group is rescaled only when not drawing at 1:1.
		if (scale != 1.0F) {
			layoutFont = FontCache.scale(
					(CompositeFont) layoutFont, scale);
		}
		g.applyFont(layoutFont, this.style);

		if (this.effects != null) {
			float originalAngle = 0.0F;
			// The gradient angle is rotated for the run's direction while the effects are set,
			// then restored after the texture is built. Restoring it keeps the shared effects
			// object unchanged across repaints.
			if ((this.effects.fill != null)
					&& (this.effects.fill.type == 2)
					&& (this.effects.fill.gradient != null)) {
				originalAngle = this.effects.fill.gradient.angle;
				this.effects.fill.gradient.angle = LayoutUtils.rotateAngle(this.direction,
						originalAngle);
			}

			g.setEffects(this.effects);

			if ((this.effects.shading != null)
					&& (this.effects.shading.gradient != null)) {
				float originalStrokeAngle = this.effects.shading.gradient.angle;
				this.effects.shading.gradient.angle = LayoutUtils.rotateAngle(this.direction,
						originalStrokeAngle);
				g.setShadowPaint(CellAttributes3.buildTexture(
						this.effects.shading.gradient, FontCache
								.getRectangle(x, y, this.boxWidth,
										this.boxHeight, scale)));

				this.effects.shading.gradient.angle = originalStrokeAngle;
			}

			if ((this.effects.fill != null)
					&& (this.effects.fill.type > 0)) {
				if (this.effects.fill.type == 1) {
					if (this.effects.fill.solid.color != null) {
						g.setPaint(this.effects.fill.solid.color);
					} else {
						g.setPaint(this.color);
					}
				} else if (this.effects.fill.type == 2) {
					Rectangle area = FontCache.getRectangle(
							x, y, this.boxWidth, this.boxHeight, scale);
					// The gradient texture is built once and reused; later paints only move its
					// bounds.
					if (this.texture == null) {
						this.texture = CellAttributes3.buildTexture(
								this.effects.fill.gradient, area);
					} else {
						this.texture.setBounds(area);
					}
					g.setPaint(this.texture);

					if (this.effects.fill.gradient != null) {
						this.effects.fill.gradient.angle = originalAngle;
					}
				} else if (this.effects.fill.type == 3) {
					Rectangle area = FontCache.getRectangle(
							x, y, this.boxWidth, this.boxHeight, scale);
					g.setPaint(CellAttributes3.buildPaint(
							this.effects.fill.texture, area));
				} else if (this.effects.fill.type == 4) {
					g.setPaint(CellAttributes3
							.buildTexturePaint(this.effects.fill.pattern));
				}
				g.setColor(this.color);
			} else {
				g.setColor(this.color);
			}
		} else {
			g.setColor(this.color);
		}

		// The baseline offset from Q() is added along y for horizontal directions and along x for
		// vertical ones. Directions 1 and 3 then start from the far edge of the box.
		if ((this.direction == 0) || (this.direction == 1)) {
			y += Q();
		} else {
			x += Q();
		}

		if (this.direction == 1) {
			x += this.boxWidth;
		} else if (this.direction == 3) {
			y += this.boxHeight;
		}

		// style.kind is cleared while glyphs are laid out and restored afterwards, so text drawing
		// ignores it. The decoration test below then sees the original value.
		byte baseKind = this.style.kind;
		this.style.kind = 0;

		if (this.wrapMode != 0) {
			LineBreaker.layoutByAlignment(buffer, this.childLayout,
					this.childOffset, buffer.length, x, y, g, this.metrics,
					blockInfo, this.indent, this.direction, this.level,
					this.extraFlags, this.wrapMode, this.layoutFlags, null,
					scale);
		} else {
			LineBreaker.layoutLineByMode(buffer, buffer.length, x, y, g,
					this.metrics, blockInfo, this.indent, 0, this.direction,
					this.level, (this.flags & 0x1) != 0, documentType,
					this.extraFlags, this.layoutFlags, scale, this.fontHolder);
		}

		this.style.kind = baseKind;

		float x_world = getExtent((byte) 0);
		// A fillType of 99 or more is narrowed by 2 on each side and then stored back as 2. This
		// permanently rewrites the shared style.
		if (this.style.fillType >= 99) {
			x += 2.0F;
			x_world -= 4.0F;
			this.style.fillType = 2;
		}

		if ((this.style.fillType > 1)
				|| (this.style.kind != 0)) {
			float lineOffset = 0.0F;

			LayoutNode siblingNode = getNext();

			float lineAdjust = 2.0F;
			// The 2-unit adjustment is divided by the zoom only when zoomed in, so it stays 2
			// units on screen.
			if (scale > 1.0F) {
				lineAdjust /= scale;
			}

			// Flag 0x20 gives a gap of 1/scale when scale is at least 1, and otherwise the scale
			// itself; without the flag the gap is 0. Example: scale 2 gives 0.5.
			float gap = (this.flags & 0x20) != 0 ? scale >= 1.0F ? 1.0F / scale
					: scale
					: 0.0F;

			// neighbouring run with the same fill and no indent: extend the decoration
			if (siblingNode instanceof CellRef) {
				FillStyle siblingStyle = ((CellRef) siblingNode)
						.getFill();
				if ((siblingStyle != null)
						&& (this.style != null)) {
					if ((siblingStyle.fillType == this.style.fillType)
							&& (((CellRef) siblingNode)
									.getIndentWidth() <= 0.0F)) {
						lineOffset = 1;
					}
				}
			}

			boolean isHorizontal = (this.direction == 0)
					|| (this.direction == 1);

			LineBreaker.paintDecoration(this, this.style, g,
					this.metrics, x - (isHorizontal ? -1.0F : gap), y
							- (isHorizontal ? gap : 0.0F), offsetX, offsetY,
					x_world
							+ (((lineOffset != 0)) && (isHorizontal) ? lineAdjust
									: 0.0F),
					getExtent((byte) 1)
							+ (((lineOffset != 0)) && (!isHorizontal) ? lineAdjust
									: -lineAdjust), this.baseWidth,
					this.lineHeight, this.direction, this.level, scale);
		}

		// Restores the caller's font, colour, effects and stroke so later runs are unaffected.
		g.setFont(savedFont);
		g.setColor(savedColor);
		if(this.effects != null)
			g.setEffects(TextEffects.NONE);
		g.setShadowPaint(null);
	}

	@Override
	public long computeOffset(long anchor, boolean grow, boolean[] leadingFlag, byte dir,
			float x, float y, boolean ltr, boolean lineOnly) {
		if (ltr) {
			return seekVisual(anchor, grow, leadingFlag, dir, x, y, ltr, lineOnly);
		}
		return seekLogical(anchor, grow, leadingFlag, dir, x, y, ltr, lineOnly);
	}

	private boolean isLineBreakAt(long offset) {
		DecodedText segment = getModel().getText(offset - 1L, 1L);
		char ch = segment.charAt(segment.start);
		DecodedText.release(segment);
		// Treats '\n' through '\017' as break or control characters; the same range is tested in
		// isBlankSpan, hitTest and classifyChars. Reads the character just before offset, so
		// offset must be at least one past the text start.
		return (ch >= '\n') && (ch <= '\017');
	}

	public boolean isBlankSpan() {
		// Only unwrapped spans of at most two characters can count as blank. A zero-length span
		// yields true.
		if ((this.flags & 0x2) != 0
				|| (this.spanLength > 2)) {
			return false;
		}
		DocumentModel model = getDocument();
		long anchor = getStartOffset(model);
		DecodedText buffer = model.getText(anchor, this.spanLength);
		boolean allEmpty = true;
		int limit = buffer.length;
		for (int i = 0; i < limit; i++) {
			char ch = buffer.charAt(buffer.start + i);
			if ((ch >= '\n') && (ch <= '\017')) {
				continue;
			}
			allEmpty = false;
			break;
		}

		DecodedText.release(buffer);
		return allEmpty;
	}

	@Override
	public long findNext(long anchor, boolean grow, boolean ltr,
			boolean[] leadingFlag, boolean lineOnly) {
		DocumentModel model = getDocument();
		// -1 and -2 are sentinels for entering from the far or the near end. -1 returns the last
		// position with trailing edge. -2 returns one past the start, leading unless that
		// character is a break and lineOnly is false.
		if (anchor == -1L) {
			leadingFlag[0] = false;
			return getEndOffset(model) - 1L;
		}

		if (anchor == -2L) {
			long next = getStartOffset(model) + 1L;
			if (lineOnly || !isLineBreakAt(next)) {
				leadingFlag[0] = true;

				return next;
			}

			leadingFlag[0] = false;

			return next;
		}

		if (grow) {
			long next = anchor + 1L;
			long rangeEnd = getEndOffset(model);
			// Returns -2 to signal stepping past this run. This also happens on the final position
			// when it follows a break character, unless lineOnly is set.
			if (next > rangeEnd) {
				return -2L;
			}
			if ((next == rangeEnd)
					&& (!lineOnly)
					&& (isLineBreakAt(next))) {
				return -2L;
			}

			if (next == rangeEnd) {
				leadingFlag[0] = true;
			}

			long rangeStart = getStartOffset(model);
			// Growing never yields a position at or before the run start; it is pushed to start +
			// 1.
			if (next <= rangeStart) {
				next = rangeStart + 1L;
			}

			return next;
		}

		long rangeStart = anchor - 1L;
		long rangeEnd = getStartOffset(model);
		// Shrinking before the run start returns -1 so the caller moves to the previous run. The
		// result is clamped to at most end - 1.
		if (rangeStart < rangeEnd) {
			return -1L;
		}

		if (rangeStart == rangeEnd) {
			leadingFlag[0] = false;
		}

		rangeEnd = getEndOffset(model);
		if (rangeStart >= rangeEnd) {
			rangeStart = rangeEnd - 1L;
		}

		return rangeStart;
	}

	@Override
	public long findPrevious(long anchor, boolean grow, boolean ltr,
			boolean[] leadingFlag, boolean lineOnly) {
		DocumentModel model = getDocument();
		// Negative anchors are sentinels. In directions 1 and 3, -1 maps to the start side, and -2
		// maps to the start side in directions 0 and 2. Both mirror nextBoundary's sentinel
		// handling.
		if (anchor < 0L) {
			boolean mirrored = false;
			if (anchor == -1L) {
				mirrored = (this.direction == 1)
						|| (this.direction == 3);
			} else {
				mirrored = (this.direction == 0)
						|| (this.direction == 2);
			}

			if (mirrored) {
				long next = getStartOffset(model) + 1L;
				if (lineOnly || !isLineBreakAt(next)) {
					leadingFlag[0] = true;

					return next;
				}

				leadingFlag[0] = false;

				return next;
			}

			leadingFlag[0] = false;

			return getEndOffset(model) - 1L;
		}

		// Directions 1 and 3 run reversed, so "previous" means growing. The call is then delegated
		// to nextBoundary.
		if (this.direction == 1) {
			grow = !grow;
		} else if (this.direction == 3) {
			grow = !grow;
		}

		return findNext(anchor, grow, ltr, leadingFlag, lineOnly);
	}

	@Override
	public synchronized Bounds getCaretBounds(long anchor, boolean leading,
			Bounds recycled) {
		DocumentModel model = getDocument();
		Bounds b = obtainBounds(recycled);
		long start = getStartOffset(model);
		long end = getEndOffset(model);
		// Only anchors strictly inside the run are measured. Anchors at or before the start, or at
		// or after the end, snap to the box edge plus the inset, and to the indent width on the
		// trailing side.
		if ((start < anchor) && (anchor < end)) {
			GlyphLayout blockInfo = getParentBlock();
			int documentType = model.getDocType();
			char[] buffer = getChars(model, start, anchor);
			if (buffer == null) {
				return b;
			}
			float visualOffset = 0.0F;
			float caretOffset = 0.0F;

			if ((this.direction == 0)
					|| (this.direction == 1)) {
				if (this.wrapMode != 0) {
					visualOffset = LineBreaker.measureShaped(this.childLayout,
							this.childOffset, (int) (anchor - start),
							this.metrics, this.style, model, this.boxX,
							blockInfo, this.extraFlags, this.level,
							this.direction, this.wrapMode, this.layoutFlags);
				} else {
					visualOffset = LineBreaker.measureRun(buffer,
							this.metrics, this.style, model, null,
							null, null, this.boxX, blockInfo,
							this.indent, (this.flags & 0x1) != 0,
							this.direction, documentType, 3.4028235E+38F,
							this.extraFlags, this.layoutFlags);
				}
				if (getBorder() != null) {
					caretOffset = ((PooledFrameBorder) getBorder())
							.getLeftGap();
				}
				visualOffset += caretOffset;
				if (this.direction == 1) {
					// For direction 1 the measured advance is taken from the right edge.
					visualOffset = this.boxWidth - visualOffset;
				}

				b.setBounds(b.x + visualOffset, b.y, 0.0F,
						getAscentValue(model));
			} else {
				float loga = 0.0F;
				// A level of zero in both nibbles selects vertical measuring. Nonzero levels go
				// through the shaped or plain run measuring paths.
				if (((this.level & 0xF0) >> 4 == 0)
						&& ((this.level & 0xF) == 0)) {
					loga = LineBreaker.measureVertical(buffer,
							this.metrics, this.style, this.boxY,
							blockInfo, this.indent,
							(this.flags & 0x1) != 0, this.direction,
							documentType, 3.4028235E+38F,
							this.extraFlags, 0);
				} else if (this.wrapMode != 0) {
					loga = LineBreaker.measureShaped(this.childLayout,
							this.childOffset, (int) (anchor - start),
							this.metrics, this.style, model, this.boxY,
							blockInfo, this.extraFlags, this.level,
							this.direction, this.wrapMode, this.layoutFlags);
				} else {
					loga = LineBreaker.measureRun(buffer,
							this.metrics, this.style, model, null,
							null, null, this.boxY, blockInfo,
							this.indent, (this.flags & 0x1) != 0,
							this.direction, documentType, 3.4028235E+38F,
							this.extraFlags, this.layoutFlags);
				}
				if (this.direction == 3) {
					loga = this.boxHeight - loga;
				}
				b.setBounds(b.x, b.y + loga,
						getAscentValue(model), 0.0F);
			}
		} else if (anchor <= start) {
			if (this.direction == 0) {
				b.setBounds(b.x - leftInset, b.y, 0.0F,
						getAscentValue(model));
			} else if (this.direction == 1) {
				b.setBounds(b.x + b.width + rightInset, b.y,
						0.0F, getAscentValue(model));
			} else if (this.direction == 2) {
				b.setBounds(b.x, b.y - topInset,
						getAscentValue(model), 0.0F);
			} else {
				b.setBounds(b.x, b.y + b.height + bottomInset,
						getAscentValue(model), 0.0F);
			}
		} else if (this.direction == 0) {
			b.setBounds(b.x + b.width + this.indentWidth + rightInset, b.y,
					0.0F, getAscentValue(model));
		} else if (this.direction == 1) {
			b.setBounds(b.x - this.indentWidth - leftInset, b.y,
					0.0F, getAscentValue(model));
		} else if (this.direction == 2) {
			b.setBounds(b.x, b.y + b.height + this.indentWidth + bottomInset,
					getAscentValue(model), 0.0F);
		} else {
			b.setBounds(b.x, b.y - this.indentWidth - topInset,
					getAscentValue(model), 0.0F);
		}

		return b;
	}

	@Override
	public synchronized long hitTest(float x, float y, boolean[] isLeading,
			boolean inclusive) {
		DocumentModel model = getDocument();
		if (model == null) {
			return -1L;
		}

		long baseOffset = getStartOffset(model);
		long endOffset = getEndOffset(model);
		GlyphLayout blockInfo = getParentBlock();
		char[] buffer = getChars(model, baseOffset, endOffset);
		if ((buffer == null) || (buffer.length < 1)) {
			return -1L;
		}

		char lastChar = buffer[(buffer.length - 1)];

		float layoutStart = this.boxX;
		float deviationCoord = this.boxY;
		if (this.direction == 1) {
			layoutStart += this.boxWidth;
		} else if (this.direction == 3) {
			deviationCoord += this.boxHeight;
		}
		if (this.border != null) {
			if ((this.direction != 0) && (this.direction != 1)) {
				if (this.direction == 2) {
					deviationCoord += ((PooledFrameBorder) this.border)
							.getTopGap();
				} else {
					deviationCoord -= ((PooledFrameBorder) this.border)
							.getBottomGap();
				}
			} else {
				layoutStart += ((PooledFrameBorder) this.border)
						.getLeftGap();
			}
		}

		int hitIndex;
		if ((this.direction != 2)
				&& (this.direction != 3)) {
			// Wrapped runs (flag 0x2) are a single unit, so the hit snaps to index 0 or 1
			// depending on which edge is closer.
			if ((this.flags & 0x2) != 0) {
				hitIndex = Math.abs(x - this.boxX) < Math.abs(this.boxX + this.boxWidth - x) ? 0 : 1;
			} else if (this.wrapMode != 0) {
				hitIndex = LineBreaker.hitIndexShaped(buffer,
						this.childLayout, this.childOffset,
						this.spanLength, layoutStart, x, this, this.metrics,
						this.style, model, blockInfo, true,
						this.extraFlags, this.level, this.direction, this.wrapMode,
						this.layoutFlags);
			} else {
				hitIndex = LineBreaker.hitIndex(buffer,
						this.metrics, this.style, layoutStart, x, blockInfo,
						this.indent, this.direction,
						(this.flags & 0x1) != 0,
						model.getDocType(), this.extraFlags,
						this.layoutFlags);
			}
		} else if ((this.flags & 0x2) != 0) {
			hitIndex = Math.abs(y - this.boxY) < Math.abs(this.boxY + this.boxHeight - y) ? 0 : 1;
		} else if (((this.level & 0xF0) >> 4 == 0)
				&& ((this.level & 0xF) == 0)) {
			hitIndex = LineBreaker.hitIndexVertical(buffer,
					this.metrics, this.style, deviationCoord, y,
					blockInfo, this.indent, this.direction,
					(this.flags & 0x1) != 0,
					model.getDocType(), this.extraFlags,
					this.layoutFlags);
		} else if (this.wrapMode != 0) {
			hitIndex = LineBreaker.hitIndexShaped(buffer,
					this.childLayout, this.childOffset,
					this.spanLength, deviationCoord, y, this,
					this.metrics, this.style, model, blockInfo,
					true, this.extraFlags, this.level, this.direction,
					this.wrapMode, this.layoutFlags);
		} else {
			hitIndex = LineBreaker.hitIndex(buffer,
					this.metrics, this.style, deviationCoord, y,
					blockInfo, this.indent, this.direction,
					(this.flags & 0x1) != 0,
					model.getDocType(), this.extraFlags,
					this.layoutFlags);
		}

		// Shaped runs use the hit index as is. Otherwise it is clamped so the offset never passes
		// the run's end.
		long offset = this.wrapMode != 0 ? baseOffset + hitIndex
				: baseOffset + Math.min(endOffset - baseOffset, hitIndex);
		// At the end of a run whose last character is in '\n'..'\017', inclusive hits land after
		// that character as leading. Non-inclusive hits step back one position and are trailing,
		// so the caret stays before the break.
		if (offset == endOffset) {
			if ((lastChar >= '\n') && (lastChar <= '\017')) {
				if (inclusive) {
					offset = endOffset;
					isLeading[0] = true;
				} else {
					offset = endOffset - 1L;
					isLeading[0] = false;
				}
			} else {
				isLeading[0] = true;
			}
		} else if ((offset != getParent().getStartOffset(model))
				&& (offset != baseOffset)) {
			isLeading[0] = (getRunIndex() == 0);
		} else {
			isLeading[0] = false;
		}

		return offset;
	}

	protected GlyphLayout getParentBlock() {
		return (GlyphLayout) getParent();
	}

	public float getSpaceWidth(boolean wordSpace) {
		if (FontLayoutUtil.testBit(this.layoutFlags,
				(byte) 1)) {
			return this.metrics.fallback.getRawCharAdvance(' ', this.style,
					isRtl(), this.extraFlags);
		}
		if ((wordSpace)
				&& (!FontUtils.isLatinFont(this.metrics.roman.family))) {
			return this.metrics.cjk.getEmWidth(this.style);
		}
		return this.metrics.roman.getGlyphAdvance(' ',
				this.style, (this.flags & 0x1) != 0,
				this.extraFlags);
	}

	@Override
	public float measureWidth(DocumentModel model, CharStyle charStyle,
			ParaStyle paraStyle, ShapeStyle shapeStyle) {
		long start = getStartOffset(model);
		return measureRange(model, charStyle, paraStyle, shapeStyle, start,
				start + this.spanLength, false);
	}

	@Override
	public float measureRange(DocumentModel model, CharStyle charStyle,
			ParaStyle paraStyle, ShapeStyle shapeStyle, long start, long end,
			boolean spaces) {
		if ((this.flags & 0x2) != 0) {
			return this.boxWidth;
		}

		GlyphLayout blockInfo = getParentBlock();
		char[] buffer = getChars(model, start, end);
		long baseOffset = getStartOffset(model);

		int indentValue = this.indent + (int) (start - baseOffset);
		float width = 0.0F;

		if (((this.level & 0xF0) >> 4 == 0)
				&& ((this.level & 0xF) == 0) && (this.direction != 0)
				&& (this.direction != 1)) {
			width = LineBreaker.measureVertical(buffer, this.metrics,
					this.style, this.boxY, blockInfo, indentValue,
					(this.flags & 0x1) != 0, this.direction,
					charStyle.layoutMode, 3.4028235E+38F, this.extraFlags,
					this.layoutFlags);
		} else if (this.wrapMode != 0) {
			width = LineBreaker.measureShaped(this.childLayout,
					this.childOffset, buffer.length, this.metrics,
					this.style, model, this.boxY, blockInfo,
					this.extraFlags, this.level, this.direction,
					this.wrapMode, this.layoutFlags);
		} else {
			width = LineBreaker.measureRun(buffer, this.metrics,
					this.style, model, charStyle, paraStyle, shapeStyle,
					this.boxY, blockInfo, indentValue,
					(this.flags & 0x1) != 0, this.direction,
					charStyle.layoutMode, 3.4028235E+38F, this.extraFlags,
					this.layoutFlags);
		}

		return width;
	}

	@Override
	public float getAscentValue(DocumentModel model) {
		if (this.metrics == null) {
			return 0.0F;
		}
		float ascent = 0.0F;

		// The markFlags bits 0x1 (roman) and 0x2 (CJK) are set by classifyChars. With neither set,
		// roman metrics are used.
		if (((this.flags & 0x4) == 0)
				&& (this.wrapMode == 0)) {
			boolean hasRoman = (this.markFlags & 0x1) != 0;
			boolean hasCjk = (this.markFlags & 0x2) != 0;
			if ((hasRoman) && (hasCjk)) {
				float height = Math.max(this.metrics
						.cjkHeight(this.style), this.metrics
						.romanHeight(this.style));
				ascent = LineHeightUtil.splitHeight(this.metrics, this.fontHolder, height, height, null)[1];
			} else if (hasCjk) {
				float height = this.metrics.cjkHeight(this.style);
				ascent = LineHeightUtil.splitHeight(this.metrics, this.fontHolder, height, height, null)[1];
			} else {
				float height = this.metrics
						.romanHeight(this.style);
				ascent = LineHeightUtil.splitHeight(this.metrics, this.fontHolder, height, height, null)[0];
			}
		} else {
			ascent = this.metrics.fallbackHeight(this.style);
		}

		return ascent;
	}

	@Override
	public float getDescentValue(DocumentModel model) {
		if (this.metrics == null) {
			return 0.0F;
		}
		float descent = 0.0F;

		if (((this.flags & 0x4) == 0)
				&& (this.wrapMode == 0)) {
			boolean hasRoman = (this.markFlags & 0x1) != 0;
			boolean hasCjk = (this.markFlags & 0x2) != 0;
			if ((hasRoman) && (hasCjk)) {
				descent = Math.max(this.metrics
						.cjkInternalLeading(this.style)
						+ this.metrics.cjkHeight(this.style), this.metrics
						.romanInternalLeading(this.style)
						+ this.metrics.romanHeight(this.style));
			} else if (hasCjk) {
				descent = this.metrics.cjkInternalLeading(this.style)
						+ this.metrics.cjkHeight(this.style);
			} else {
				descent = this.metrics.romanInternalLeading(this.style)
						+ this.metrics.romanHeight(this.style);
			}
		} else {
			descent = this.metrics.fallbackHeight(this.style);
		}

		return descent;
	}

	@Override
	public short getType() {
		return 10;
	}

	@Override
	public LayoutNode split(DocumentModel model, long boundary,
			long endOffset) {
		// The new run covers boundary..endOffset relative to the shared anchor. The indent must be
		// set before the span length, and copyFrom runs after the layout fields are copied.
		TextRun newRun = new TextRun(this.content);
		long baseOffset = findAnchorOffset(model);
		newRun.setStartOffset((int) (boundary - baseOffset));
		newRun.setLength((int) (endOffset - baseOffset));
		newRun.level = this.level;
		newRun.direction = this.direction;
		newRun.flags = this.flags;
		newRun.alignment = this.alignment;
		newRun.leftInset = this.leftInset;
		newRun.rightInset = this.rightInset;
		newRun.topInset = this.topInset;
		newRun.bottomInset = this.bottomInset;
		newRun.copyFrom(this);
		newRun.wrapMode = this.wrapMode;
		// Shaped runs need their own child layout and the offset of this run within it.
		if (this.wrapMode != 0) {
			newRun.setChildLayout(FontLayoutUtil.findRun(boundary,
					newRun.getStartOffset(), newRun.getLength(), getParent(),
					model, this.metrics, this.wrapMode,
					this.layoutFlags));
			newRun.setChildOffset(newRun.getStartOffset()
					- newRun.getChildLayout().getBaseOffset());
		}
		return newRun;
	}

	@Override
	public long hitTest(DocumentModel model, float anchorX, float targetX) {
		GlyphLayout blockInfo = getParentBlock();
		long runStart = getStartOffset(model);
		char[] buffer = getChars(model, runStart, getEndOffset(model));
		int relative = 0;
		if ((this.direction == 1) || (this.direction == 3)) {
			relative = LineBreaker.indexAtWidth(buffer, this.metrics,
					this.style, targetX + anchorX, anchorX, blockInfo,
					this.indent, false, this.direction,
					(this.flags & 0x1) != 0, model.getDocType(),
					this.extraFlags, 0);
		} else {
			relative = LineBreaker.indexAtWidth(buffer, this.metrics,
					this.style, anchorX, targetX + anchorX, blockInfo,
					this.indent, false, this.direction,
					(this.flags & 0x1) != 0, model.getDocType(),
					this.extraFlags, 0);
		}

		int bufferOffset = 0;
		int length = buffer.length;
		// keep a character that may not start a line on this line
		if ((blockInfo.isKinsokuEnabled()) && (relative + 1 < length)) {
			int localDocType = model.getDocType();
			if ((localDocType == 0)
					&& ((runStart & 0xFFFFFFFF00000000L) == 5764607523034234880L)) {
				localDocType = 13;
			}

			if (FontUtils.isLineStartForbidden(buffer[(relative + 1 + bufferOffset)],
					localDocType)) {
				relative++;
			}

		}

		// In directions 0 and 2, trailing spaces stay on the line. A single '\n' or '\r' after
		// them is also kept.
		while (((this.direction == 0) || (this.direction == 2))
				&& (relative < length)
				&& (buffer[(relative + bufferOffset)] == ' ')) {
			relative++;
		}

		if ((relative < length)
				&& ((buffer[(relative + bufferOffset)] == '\n') || (buffer[(relative + bufferOffset)] == '\r'))) {
			relative++;
		}

		return runStart + relative;
	}

	@Override
	public float getBaselineRatio(int layoutMetric) {
		if ((this.metrics == null) || (layoutMetric != 1)) {
			return 0.0F;
		}

		float internalLeading = 0.0F;
		float height = 0.0F;

		if (((this.flags & 0x4) == 0)
				&& (this.wrapMode == 0)) {
			boolean hasRoman = (this.markFlags & 0x1) != 0;
			boolean hasCjk = (this.markFlags & 0x2) != 0;
			if ((hasRoman) && (hasCjk)) {
				height = this.metrics.cjkHeight(this.style);
				float romanHeight = this.metrics
						.romanHeight(this.style);
				if (height > romanHeight) {
					height = this.metrics.cjkHeight(this.style);
					internalLeading = this.metrics
							.cjkAscent(this.style);
				} else {
					height = romanHeight;
					internalLeading = this.metrics
							.romanAscent(this.style);
				}
			} else if (hasCjk) {
				height = this.metrics.cjkHeight(this.style);
				internalLeading = this.metrics
						.cjkAscent(this.style);
			} else {
				height = this.metrics
						.romanHeight(this.style);
				internalLeading = this.metrics
						.romanAscent(this.style);
			}
		} else {
			height = this.metrics.fallbackHeight(this.style);
			internalLeading = this.metrics
					.fallbackAscent(this.style);
		}

		// Returns ascent/height for the dominant script. Returns 0 unless the metric is 1.
		// Example: ascent 16 over height 20 gives 0.8.
		return internalLeading / height;
	}

	/**
	 * Ascent of whichever script is taller when both are present. Fixed-width or shaped runs use
	 * the fallback ascent.
	 */
	protected float Q() {
		if (this.metrics == null) {
			return 0.0F;
		}

		float internalLeading = 0.0F;

		if (((this.flags & 0x4) == 0)
				&& (this.wrapMode == 0)) {
			boolean hasRoman = (this.markFlags & 0x1) != 0;
			boolean hasCjk = (this.markFlags & 0x2) != 0;
			if ((hasRoman) && (hasCjk)) {
				float cjkHeight = this.metrics.cjkHeight(this.style);
				float romanHeight = this.metrics
						.romanHeight(this.style);
				if (cjkHeight > romanHeight) {
					internalLeading = this.metrics
							.cjkAscent(this.style);
				} else {
					internalLeading = this.metrics
							.romanAscent(this.style);
				}
			} else if (hasCjk) {
				internalLeading = this.metrics.cjkAscent(this.style);
			} else {
				internalLeading = this.metrics
						.romanAscent(this.style);
			}
		} else {
			internalLeading = this.metrics
					.fallbackAscent(this.style);
		}

		return internalLeading;
	}

	@Override
	public synchronized void reset() {
		super.reset();
		this.indent = 0;
		this.spanLength = 0;
		this.metrics = null;
		this.color = null;
		this.style = null;
		this.flags = 0;
		this.baseWidth = 0.0F;
		this.lineHeight = 0.0F;
		this.alignment = 0;
		this.leftInset = 0.0F;
		this.topInset = 0.0F;
		this.rightInset = 0.0F;
		this.bottomInset = 0.0F;
		this.indentWidth = 0.0F;
		this.level = 0;
		this.direction = 0;
		this.extraFlags = 0;
		this.layoutFlags = 0;
		this.startIndex = -1;
		this.markFlags = 0;
		this.childLayout = null;
		this.wrapMode = 0;
		this.childOffset = 0;
		// Effects are released and dropped here, since copies made by copyFrom and copyStyleFrom
		// own their own clones.
		if (this.effects != null) {
			this.effects.dispose();
			this.effects = null;
		}
		this.texture = null;
	}

	@Override
	public boolean intersects(float min_x, float min_y, float width,
			float height) {
		float space_x = this.boxX - this.leftInset;
		float space_y = this.boxY - this.topInset;
		float space_x_world = this.boxWidth;
		float space_y_world = this.boxHeight;

		if (this.direction == 0) {
			space_x_world += this.indentWidth;
		} else if (this.direction == 1) {
			space_x -= this.indentWidth;
			space_x_world += this.indentWidth;
		} else if (this.direction == 2) {
			space_y_world += this.indentWidth;
		} else {
			space_y -= this.indentWidth;
			space_y_world += this.indentWidth;
		}

		if ((width <= 0.0F) || (height <= 0.0F)
				|| (space_x_world < 0.0F) || (space_y_world < 0.0F)) {
			return false;
		}

		float max_x = width + min_x;
		float max_y = height + min_y;

		float max_coord_x = space_x_world + (this.boxX + this.rightInset);
		float max_coord_y = space_y_world + (this.boxY + this.bottomInset);

		if (((this.direction == 0) || (this.direction == 1))
				&& (space_x < max_x) && (min_x < max_coord_x)) {
			return true;
		}

		if (((this.direction == 2) || (this.direction == 3))
				&& (space_y < max_y) && (min_y < max_coord_y)) {
			return true;
		}

		return false;
	}

	@Override
	public void setLevel(byte level) {
		this.level = level;
	}

	@Override
	public byte getLevel() {
		return this.level;
	}

	protected char[] getChars(DocumentModel model, long start, long end) {
		char[] chars = null;
		try {
			// Falls back to reading from the model when no cached start index is set or the cached
			// window would run past the content's current length; otherwise copies straight from
			// the leaf's char array. Any exception yields null, so every caller must handle a null
			// buffer.
			if ((this.startIndex == -1)
					|| (this.startIndex + this.spanLength > this.content
							.getLength(model))) {
				chars = model
						.getText(start, end - start).getChars();
			} else {
				chars = new char[(int) (end - start)];

				// The source index is startIndex plus how far start lies past the run's base
				// offset. Example: startIndex 40, base offset 100, start 103 copies from index 43.
				System.arraycopy(((TextLeaf) this.content).getCharArray(),
						this.startIndex + (int) (start - getStartOffset(model)),
						chars, 0, chars.length);

				// fixed-width runs are drawn with mirrored characters
				if ((this.flags & 0x4) != 0) {
					// With flag 0x4 set, every copied character is replaced by its mirror
					// character. This applies only on the cached path; text read from the model is
					// returned unmirrored.
					int np = chars.length;
					for (int i = 0; i < np; i++)
						chars[i] = FontLayoutUtil.getMirrorChar(chars[i]);
				}
			}
		} catch (Exception e) {
			chars = null;
		}

		return chars;
	}

	@Override
	public int getKind() {
		return 50;
	}

	@Override
	public void setWrapped(boolean bv) {
		if (bv)
			this.flags = ((byte) (this.flags | 0x2));
		else {
			this.flags = ((byte) (this.flags & 0xFFFFFFFD));
		}
	}

	@Override
	public boolean isWrapped() {
		return (this.flags & 0x2) != 0;
	}

	@Override
	public void setFixedWidth(boolean bv) {
		if (bv)
			this.flags = ((byte) (this.flags | 0x4));
		else {
			this.flags = ((byte) (this.flags & 0xFFFFFFFB));
		}
	}

	@Override
	public boolean hasFixedMetrics() {
		return (this.flags & 0x4) != 0;
	}

	@Override
	public int getStartOffset() {
		return this.indent;
	}

	@Override
	public void setPadStart(float padStart) {
	}

	@Override
	public float getPadStart() {
		return 0.0F;
	}

	@Override
	public void setPadEnd(float padEnd) {
	}

	@Override
	public float getScale() {
		return this.style.shiftY;
	}

	@Override
	public float getKashidaWidth() {
		return this.metrics.cjkAdvance('ـ', this.style,
				(this.flags & 0x1) != 0, this.extraFlags);
	}

	@Override
	public float getAdjustedWidth(byte side, float avail) {
		float stretch = this.metrics.cjkAdvance('ـ', this.style,
				(this.flags & 0x1) != 0, this.extraFlags);

		// Stretches by one tatweel advance only if it fits strictly within avail, then returns the
		// amount added.
		float remaining = avail - stretch;

		if (remaining > 0.0F) {
			if (side == 0)
				this.boxWidth += stretch;
			else {
				this.boxHeight += stretch;
			}
			return stretch;
		}
		return 0.0F;
	}

	@Override
	public boolean isSpecial() {
		return this.style.shadowed;
	}

	@Override
	public void setPadTop(float arg) {
	}

	@Override
	public void setLineCount(int lc) {
	}

	@Override
	public int getLineCount() {
		return 0;
	}

	@Override
	public CompositeFontMetrics getFontInfo() {
		return null;
	}

	@Override
	public void setExtraBefore(float gapBefore) {
	}

	@Override
	public void setExtraAfter(float gapAfter) {
	}

	@Override
	public float getExtraBefore() {
		return 0.0F;
	}

	@Override
	public float getExtraAfter() {
		return 0.0F;
	}

	@Override
	public void invalidate() {
	}

	@Override
	public void setBaseWidth(float baseWidth) {
		this.baseWidth = baseWidth;
	}

	public CompositeFontMetrics getFontMetrics() {
		return this.metrics;
	}

	@Override
	public float getBaselineShift() {
		return this.lineHeight;
	}

	@Override
	public void setLineHeight(float lh) {
		this.lineHeight = lh;
	}

	@Override
	public FillStyle getFill() {
		return this.style;
	}

	@Override
	public TextEffects getEffects() {
		return this.effects;
	}

	@Override
	public int getRenderFlags() {
		return this.extraFlags;
	}

	@Override
	public void setRenderFlags(int extraFlags) {
		this.extraFlags = extraFlags;
	}

	@Override
	public int getLayoutFlags() {
		return this.layoutFlags;
	}

	@Override
	public void setLayoutFlags(int layoutFlags) {
		this.layoutFlags = layoutFlags;
	}

	@Override
	public int getMarkFlags() {
		return this.markFlags;
	}

	@Override
	public void setPlaceholderValue(int placeholder) {
	}

	@Override
	public void fillPositions(float[] result, DocumentModel dm,
			CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle,
			LineContext container, boolean ltr,
			boolean isVertical, byte mode, boolean layoutRtl, float[] margins,
			byte justificationType) {
		CompositeFontMetrics fonts = getFontInfo();
		float sideBearing = ltr ? getStartMargin() : getEndMargin();

		// Entries 0 to 4 are indexed by script type: cjk, roman, eudc, fallback and extended. Only
		// the scripts enabled in layoutFlags get a height and ascent.
		float[] ascent = new float[5];
		float[] height = new float[5];
		float[] width = new float[5];

		if (FontLayoutUtil.testFlagAt(this.layoutFlags, (byte) 0)) {
			height[0] = LayoutUtils.computeGlyphMetric(fonts.cjk, margins, this,
					charStyle, isVertical, mode, sideBearing, layoutRtl);

			ascent[0] = margins[1];
		}
		if (FontLayoutUtil.testFlagAt(this.layoutFlags, (byte) 1)) {
			height[1] = LayoutUtils.computeGlyphMetric(fonts.roman, margins, this,
					charStyle, isVertical, mode, sideBearing, layoutRtl);

			ascent[1] = margins[1];
		}
		if (FontLayoutUtil.testFlagAt(this.layoutFlags, (byte) 2)) {
			height[2] = LayoutUtils.computeGlyphMetric(fonts.eudc, margins, this,
					charStyle, isVertical, mode, sideBearing, layoutRtl);

			ascent[2] = margins[1];
		}
		if (FontLayoutUtil.testFlagAt(this.layoutFlags, (byte) 3)) {
			height[3] = LayoutUtils.computeGlyphMetric(fonts.fallback, margins, this,
					charStyle, isVertical, mode, sideBearing, layoutRtl);

			ascent[3] = margins[1];
		}
		if (FontLayoutUtil.testFlagAt(this.layoutFlags, (byte) 4)) {
			height[4] = LayoutUtils.computeGlyphMetric(fonts.extended, margins, this,
					charStyle, isVertical, mode, sideBearing, layoutRtl);

			ascent[4] = margins[1];
		}

		long anchor = getStartOffset(dm);
		long limit = anchor + getLength();
		char[] buffer = getChars(dm, anchor, limit);

		boolean rtl = isRtl();
		boolean latinRun = FontLayoutUtil
				.testBit(this.layoutFlags, (byte) 1)
				|| FontLayoutUtil.testBit(this.layoutFlags,
						(byte) 0);

		// buffer[0] is read without a length check, so an empty or null span throws here.
		byte prevType = FontFeatureUtil
				.scriptType(buffer[0], latinRun,
						FontUtils.charCategory(buffer[0], rtl, this.extraFlags), this.extraFlags);

		// sum up the width of each stretch of characters of the same script
		long localAnchor = anchor;
		// Consecutive characters of one script are measured as one stretch, and each width is
		// added to its script's slot.
		for (int i = 0; i < buffer.length; i++) {
			char current = buffer[i];
			byte type = FontFeatureUtil.scriptType(current, latinRun,
					FontUtils.charCategory(current, rtl, this.extraFlags), this.extraFlags);

			if (type == prevType)
				continue;
			width[prevType] += measureRange(dm, charStyle, paraStyle, shapeStyle, localAnchor, anchor + i, true);

			localAnchor = anchor + i;
			prevType = type;
		}

		width[prevType] += measureRange(dm, charStyle, paraStyle, shapeStyle, localAnchor, limit, true);

		// Returns height and ascent weighted by width, and the total width. Dividing the first two
		// by result[2] gives width-weighted averages.
		result[0] = (height[0] * width[0] + height[1] * width[1]
				+ height[2] * width[2] + height[3] * width[3] + height[4]
				* width[4]);
		result[1] = (ascent[0] * width[0] + ascent[1] * width[1]
				+ ascent[2] * width[2] + ascent[3] * width[3] + ascent[4]
				* width[4]);
		result[2] = (width[0] + width[1] + width[2] + width[3] + width[4]);
	}

	@Override
	public float getMaxSize() {
		float maxSizeVal = 0.0F;

		if (((this.flags & 0x4) != 0)
				|| (this.wrapMode != 0)) {
			return 0.0F;
		}

		boolean hasRoman = (this.markFlags & 0x1) != 0;
		boolean hasCjk = (this.markFlags & 0x2) != 0;

		if ((hasRoman) && (hasCjk)) {
			maxSizeVal = Math.max(this.metrics
					.cjkInternalLeading(this.style), this.metrics
					.romanInternalLeading(this.style));
		} else if (hasCjk) {
			maxSizeVal = this.metrics.cjkInternalLeading(this.style);
		} else {
			maxSizeVal = this.metrics.romanInternalLeading(this.style);
		}

		return maxSizeVal;
	}

	public float[] getSizeParts() {
		float[] newSizes = new float[3];

		if (((this.flags & 0x4) != 0)
				|| (this.wrapMode != 0)) {
			newSizes[0] = this.metrics
					.fallbackAscent(this.style);
			newSizes[1] = (this.metrics
					.fallbackHeight(this.style) - newSizes[0]);
			return newSizes;
		}
		boolean hasRoman = (this.markFlags & 0x1) != 0;
		boolean hasCjk = (this.markFlags & 0x2) != 0;
		if ((hasRoman) && (hasCjk)) {
			newSizes[2] = this.metrics.cjkInternalLeading(this.style);
			float romanInternal = this.metrics
					.romanInternalLeading(this.style);
			// Ascent includes 2/5 of the internal leading. Example: ascent 15 with leading 5 gives
			// 17. Descent is the remainder of height + leading.
			float cjkTextAscent = this.metrics.cjkAscent(this.style)
					+ newSizes[2] * 2.0F / 5.0F;
			float romanTextAscent = this.metrics.romanAscent(this.style)
					+ romanInternal * 2.0F / 5.0F;
			newSizes[0] = Math.max(cjkTextAscent, romanTextAscent);
			newSizes[1] = Math.max(this.metrics.cjkHeight(this.style)
					+ newSizes[2] - cjkTextAscent, this.metrics
					.romanHeight(this.style)
					+ romanInternal - romanTextAscent);
		} else if (hasCjk) {
			newSizes[2] = this.metrics.cjkInternalLeading(this.style);
			newSizes[0] = (this.metrics.cjkAscent(this.style) + newSizes[2] * 2.0F / 5.0F);

			newSizes[1] = (this.metrics.cjkHeight(this.style) + newSizes[2] - newSizes[0]);
		} else {
			newSizes[2] = this.metrics.romanInternalLeading(this.style);
			newSizes[0] = (this.metrics.romanAscent(this.style) + newSizes[2] * 2.0F / 5.0F);

			newSizes[1] = (this.metrics.romanHeight(this.style) + newSizes[2] - newSizes[0]);
		}

		return newSizes;
	}

	public boolean hasPrintableChars() {
		DocumentModel model = getDocument();
		long baseOffset = getStartOffset(model);
		char[] buffer = getChars(model, baseOffset, baseOffset + this.spanLength);
		boolean isRtl = (this.flags & 0x1) != 0;
		for (int i = 0; i < buffer.length; i++) {
			// Counts only CJK characters other than the ideographic space.
			if ((buffer[i] == '　') || (!FontUtils.isCjkChar(buffer[i], isRtl)))
				continue;
			return true;
		}
		return false;
	}

	public void classifyChars(DocumentModel model) {
		long baseOffset = getStartOffset(model);
		char[] buffer = getChars(model, baseOffset, baseOffset + this.spanLength);
		boolean isRtl = isRtl();
		boolean hasAsian = false;
		boolean hasLatin = false;
		// Sets bit 0x1 for non-CJK characters (break characters excepted) and 0x2 for CJK
		// characters. The loop stops once both are set. Bits are only ever added, never cleared
		// here.
		for (int i = 0; i < buffer.length; i++) {
			if ((buffer[i] == '　') || (!FontUtils.isCjkChar(buffer[i], isRtl))) {
				if (('\n' <= buffer[i]) && (buffer[i] <= '\017'))
					continue;
				if (!hasLatin) {
					this.markFlags |= 1;
					hasLatin = true;
				}
				else if (hasAsian) {
					break;
				}

			}
			else if (!hasAsian) {
				this.markFlags |= 2;
				hasAsian = true;
			}
			else if (hasLatin)
				break;
		}
	}

	@Override
	public int findBreakIndex(DocumentModel model, CharStyle charStyle,
			ParaStyle paraStyle, ShapeStyle shapeStyle, float maxWidth,
			int codepage, TextContent run) {
		GlyphLayout block = getParentBlock();
		long anchor = getStartOffset(model);
		char[] buffer = getChars(model, anchor, anchor + this.spanLength);

		// The shaped child layout is refreshed before breaking so childOffset matches the current
		// indent.
		if (this.wrapMode != 0) {
			this.childLayout = FontLayoutUtil.findOrReplaceRun(anchor, this.indent,
					this.spanLength, getParent(), shapeStyle, model, charStyle, this.metrics,
					true, this.wrapMode, this.layoutFlags);

			this.childOffset = (this.indent - this.childLayout.getBaseOffset());
		}

		int breakIndex = 0;
		if (((this.level & 0xF0) >> 4 == 0)
				&& ((this.level & 0xF) == 0) && (this.direction != 0)
				&& (this.direction != 1) && (this.wrapMode == 0)) {
			breakIndex = LineBreaker.breakVertical(buffer, this.metrics, this.style,
					maxWidth, block, this.indent, (this.flags & 0x1) != 0,
					charStyle.layoutMode, this, codepage,
					charStyle, paraStyle, this.extraFlags);
		} else if (this.wrapMode != 0) {
			breakIndex = LineBreaker.breakShaped(buffer, this.childLayout, this.childOffset,
					this.metrics, this.style, maxWidth, this, block, this.indent,
					codepage, charStyle, paraStyle, shapeStyle, model, this.extraFlags,
					this.wrapMode, this.layoutFlags);
		} else {
			breakIndex = LineBreaker.breakRun(buffer, this.metrics, this.style,
					maxWidth, block, this.indent, (this.flags & 0x1) != 0,
					charStyle.layoutMode, this, codepage, this.extraFlags);
		}

		return breakIndex;
	}

	@Override
	public void setAlignment(byte alignment) {
		this.alignment = alignment;
	}

	@Override
	public byte getAlignment() {
		return this.alignment;
	}

	@Override
	public void setIndentWidth(float iw) {
		this.indentWidth = iw;
	}

	@Override
	public float getIndentWidth() {
		return this.indentWidth;
	}

	@Override
	public float getExtent(boolean isLeft) {
		float bearing = 0.0F;
		if (this.border != null) {
			if ((this.direction == 0) || (this.direction == 1)) {
				bearing = ((PooledFrameBorder) this.border).getBottomGap();
			}
			else {
				bearing = ((PooledFrameBorder) this.border).getRightGap();
			}
		}
		return bearing;
	}

	@Override
	public float getVerticalOffset() {
		return (this.extraFlags & 0x400) == 0 ? this.boxWidth
				: 0.0F;
	}

	@Override
	public void setPosition(long startIndex) {
		this.startIndex = (int) startIndex;
	}

	@Override
	public int getStartIndex() {
		return this.startIndex;
	}

	@Override
	public boolean isRtl() {
		return (this.flags & 0x1) != 0;
	}

	@Override
	public byte getRawFlags() {
		return this.flags;
	}

	@Override
	public Color getColor() {
		return this.color;
	}

	@Override
	public void setColor(Color color) {
		this.color = color;
	}

	@Override
	public byte getMarkType() {
		// Wrapped runs always report 3, whatever their marks. Otherwise the lowest set mark bit,
		// from 0x4 up to 0x40, decides the result.
		if (isWrapped()) {
			return 3;
		}

		if ((this.markFlags & 0x4) != 0) {
			return 0;
		}
		if ((this.markFlags & 0x8) != 0) {
			return 1;
		}
		if ((this.markFlags & 0x10) != 0) {
			return 2;
		}

		if ((this.markFlags & 0x20) != 0) {
			return 3;
		}
		if ((this.markFlags & 0x40) != 0) {
			return 4;
		}
		return 0;
	}

	@Override
	public void addMark(byte markType) {
		// Unknown mark types fall back to type 0.
		if (markType == 0) {
			this.markFlags |= 4;
		}
		else if (markType == 1) {
			this.markFlags |= 8;
		}
		else if (markType == 2) {
			this.markFlags |= 16;
		}
		else if (markType == 3) {
			this.markFlags |= 32;
		}
		else if (markType == 4) {
			this.markFlags |= 64;
		}
		else
			this.markFlags |= 4;
	}

	@Override
	public byte getWrapMode() {
		return this.wrapMode;
	}

	@Override
	public void setWrapMode(byte wrapMode) {
		this.wrapMode = wrapMode;
	}

	@Override
	public void setBidiLevel(byte bidiLevel) {
	}

	@Override
	public byte getBidiLevel() {
		return 0;
	}

	public void setChildLayout(ShapedRun childLayout) {
		this.childLayout = childLayout;
	}

	public ShapedRun getChildLayout() {
		return this.childLayout;
	}

	public void setChildOffset(int childOffset) {
		this.childOffset = childOffset;
	}

	@Override
	public boolean isFlagged() {
		return (this.markFlags & 0x10000) != 0;
	}

	@Override
	public void setFlagged(boolean flagged) {
		this.markFlags = (flagged ? this.markFlags | 0x10000
				: this.markFlags & 0xFFFEFFFF);
	}
}
