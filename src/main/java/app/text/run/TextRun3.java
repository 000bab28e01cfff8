/*
 * Represents one contiguous run of text inside a layout tree and holds what is needed to lay it
 * out, draw it, and map between pixel positions and document offsets. layoutRun resolves font,
 * color, decoration, effects and border from the attribute manager into fields, and split with
 * copyAttributes makes sub-runs that share those resolved objects. The run stores only an offset
 * and length relative to the nearest ancestor node of type 3 or kind 4, so every absolute position
 * is rebuilt from that ancestor on each call. Character data comes through getChars. Measuring,
 * hit testing, caret placement, line breaking and painting each pass to TextPainter, choosing a
 * vertical, overlay or plain routine from the overlay mode, direction and alignment.
 */
package app.text.run;

import app.draw.border.BorderInfo;
import app.editor.view.block.CaretRect;
import app.editor.view.block.PaintTool;
import app.geom.render.CellRef;
import app.geom.render.LayoutNode;
import app.doc.model.DocumentModel;
import app.editor.view.model.TextAnchor;
import app.layout.util.LayoutArea;
import app.layout.util.LayoutUtil;
import app.text.layout3.LayoutUtils;
import app.layout.util.OverlayInfo;
import app.text.model.AttributeManager;
import app.text.model.AttributeUtil;
import app.text.model.CharSegment;
import app.text.model.TextContent;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import emo.commonkit.font.CharUtil;
import emo.commonkit.font.ExtFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontGroup;
import emo.commonkit.font.FontUtil;
import emo.commonkit.font.LayoutModeUtil;
import emo.commonkit.font.ScriptClassifier;
import emo.dialog.texture.FillPaint;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

/**
 * 一段连续的文本
 */
public class TextRun3 extends BaseLayout implements CellRef
{
	/**
	 * 文本在锚点中的起始偏移量
	 */
	private int startOffset;

	/**
	 * 文本长度
	 */
	private int length;

	/**
	 * 字体信息
	 */
	private FontGroup fontInfo;

	/**
	 * 文字装饰效果
	 */
	private FillStyle style;

	/**
	 * 文字颜色
	 */
	private Color textColor;

	/**
	 * 额外的空白距离
	 */
	private float extraSpace;

	/**
	 * 对齐方式
	 */
	private byte alignment;

	/**
	 * 标志位
	 */
	private byte flags;

	/**
	 * Passed to TextPainter.drawLines when decorations are drawn; set through setLeading and
	 * carried into split runs by copyAttributes.
	 */
	private float leading;

	/**
	 * Also passed to drawLines; copyAttributes carries it into split runs and reset clears it.
	 */
	private float spacingAfter;

	/**
	 * Copied into sub-runs directly by split, because copyAttributes does not carry it.
	 */
	private byte justifyMode;


	/**
	 * 渲染标志位
	 */
	private int renderFlags;

	/**
	 * 绘制缓存文本起始偏移
	 */
	private int cacheOffset = -1;

	/**
	 * 字体成分
	 */
	private int typeFlags;

	/**
	 * 文本效果
	 */
	public TextEffects paintState;

	/**
	 * Gradient paint built by the first drawText with a type 2 fill and reused afterwards by only
	 * moving its bounds; layoutRun and reset drop it so the next draw rebuilds it from current
	 * effects.
	 */
	private FillPaint cachedPaint;

	/**
	 * Overlay layout data, read by measuring, hit testing, advancing and drawing only while
	 * overlayMode is non-zero; getCharsAdvance rebuilds it and split gives each sub-run a new one.
	 */
	private OverlayInfo overlay;

	/**
	 * Position of this run's start inside the overlay; split sets it to the sub-run's start offset
	 * minus the overlay's start.
	 */
	private int overlayOffset;

	/**
	 * Zero selects the plain TextPainter routines; any other value sends measuring, hit testing,
	 * advancing and drawing to the overlay variants.
	 */
	private byte overlayMode;

	private float extraWidth, extraHeight;

	/**
	 * Bit set tested with LayoutModeUtil.hasMode; computeMetrics computes a width and height
	 * factor only for the font slots whose mode is present, and the value is passed through to the
	 * overlay routines.
	 */
	public int layoutMode;

	/**
	 * 构造器
	 *
	 * @param run 文本锚点
	 */
	public TextRun3(TextAnchor run)
	{
		// Only the anchor is stored; font, style and color stay null until layoutRun, copyCommon,
		// copyAttributes or setStyle fills them, and getAscentValue, getDescentValue and
		// getBaselineRatio return 0 until then.
		this.run = run;
	}

	/**
	 * 从锚点创建一个文本块
	 *
	 * @param model 文本块所属的模型对象
	 * @param run   提供文本信息的锚点
	 */
	@Override
	public void layoutRun(DocumentModel model, TextAnchor run,
						  CharStyle cs, ShapeStyle ss, ParaStyle ps, int cookie)
	{
		// this.run is the run's own anchor and the parameter run is the one the caller passes;
		// both go to the attribute lookups in a fixed order, so they must not be swapped.
		AttributeManager atts = model.getEditor();
		int textType = model.getDocType();
		// 读取字体信息
		ExtFont fontType = FontUtil.getFont(this.run, run, atts, false);

		// 读取字体颜色
		textColor = atts.getTextColor(this.run, run, false, ss.shapeTextColor, ps.paraTextColor);
		// Only for document type 7 with cs.startOffset equal to 1: a style entry read from the
		// attribute pool can add derived font style bits and replace the text color.
		if (cs.startOffset == 1 && textType == 7)
		{
			int modeId = AttributeUtil.getValue(this.run.getAttributeIndex(), 16610);
			short[] value = atts.getAttributePool().get(AttributeManager.getStyleIndex(this.run), modeId);
			if (value != null && value.length > 0)
			{
				// font gathers up to two bits: the low bit of value -305 adds 2 and the low bit of
				// value -306 adds 1, so both set gives 3 for deriveStyle; Integer.MIN_VALUE means
				// the value is absent and adds nothing.
				int font = 0;
				int number = AttributeUtil.getValue(value, -305);
				if (number != Integer.MIN_VALUE)
				{
					font = ((number & 1) == 1) ? 2 : 0;
				}
				int size = AttributeUtil.getValue(value, -306);
				if (size != Integer.MIN_VALUE)
				{
					font = font + ((size & 1) == 1 ? 1 : 0);
				}
				if (font > 0)
				{
					fontType = FontUtil.deriveStyle(fontType, font);
				}
				Color defColor = ColorUtil.getColor(AttributeUtil.getDefaultValue(-303,
						textType, model));
				Color color = atts.getFillColor(this.run);
				int colorId = AttributeUtil.getValue(value, -303);
				// Because && binds tighter than ||, a null fill color alone selects the stored
				// color id; otherwise the fill color must match the default in red, green and blue
				// and the id must differ from -2147483647.
				if (color == null || (defColor.getRed() == color.getRed()
						&& defColor.getBlue() == color.getBlue() && defColor.getGreen() == color.getGreen()) && colorId != -2147483647)
				{
					textColor = ColorUtil.getColor(colorId);
				}
			}
		}
		// 计算字体成分
		fontInfo = FontUtil.createFontGroup(fontType);
		// Bit 0x80000 is set on every layout before the font's own render bits are merged in;
		// renderFlags is only OR'ed here, so earlier bits remain until reset clears them.
		renderFlags |= 0x80000;

		// 加入字体类型中的渲染技术
		renderFlags |= fontType.renderFlags;

		// 底端对齐字符处理
		if (cs.startOffset == 1)
		{
			// 加入底端对齐标志
			flags |= 0x20;
			// In the bottom-aligned branch, flag 0x10 is added for a latin or asian face that
			// FontFileParseKit reports, or for face 746792 when the latin size is at most 8pt or
			// at least 14pt in pixels; at 12pt, for example, 0x10 is left as it was.
			if (cs.startOffset == 1 &&
					(FontFileParseKit.isAddSpecialHeightFont(fontType.latinFace.fontId) ||
							FontFileParseKit.isAddSpecialHeightFont(fontType.asianFace.fontId)))
			{
				flags |= 0x10;
			}
			else if (fontType.latinFace.fontId == 746792 || fontType.asianFace.fontId == 746792)
			{
				float fontSize = fontType.latinFace.getSize();
				if (fontSize <= 8 * DlgUtility.POINT_TO_PIXEL || fontSize >= 14 * DlgUtility.POINT_TO_PIXEL)
				{
					flags |= 0x10;
				}
			}
			renderFlags |= 0x6000;
		}
		else
		{
			// Mask 0xCF clears both bottom-alignment bits 0x20 and 0x10 and keeps the rest;
			// renderFlags is left untouched in this branch.
			flags &= 0xCF;
		}
		// Document types 15, 16 and 17 also get render bit 0x200.
		if (textType == 15 || textType == 16
				|| textType == 17)
		{
			renderFlags |= 0x200;
		}
		// The decoration object is fetched first because applyEffects fills it in, and the
		// underline and shadow checks below change its fillType in place.
		style = atts.getDecoration(cs.effects, this.run, run, this.run.getAttributeIndex());
		// 读字体效果
		atts.applyEffects(style, this.run, run, this.run.getAttributeIndex());
		paintState = atts.getTextEffects(cs.effects, this.run, run, this.run.getAttributeIndex());

		// Bit 1 of flags records vertical text; isVertical, the painter calls and the width
		// helpers all read it as (flags & 1).
		if (atts.isVertical(this.run, run))
		{
			flags |= 1;
		}
		else
		{
			flags &= 0xFE;
		}
		// Underline mode 0 ORs 0x20 into the fill type.
		if (atts.getUnderlineMode(this.run) == 0)
		{
			style.fillType |= (byte) 0x20;
		}
		// 获取文本的边框效果
		frame = LayoutUtil.createFrame(model, run, this);
		// A shadowed style with render mode 0 overwrites the whole fill type with 0x12, discarding
		// the 0x20 set just above, so the order of these two checks matters.
		if (style.shadowed && cs.renderMode == 0)
		{
			style.fillType = (byte) 0x12;
		}
		// Bit 8 mirrors latin glyph mode 1 and is set or cleared on every layout.
		if (atts.getLatinGlyphMode(this.run) == 1)
		{
			flags |= 8;
		}
		else
		{
			flags &= ~8;
		}

		// Clearing the cached gradient makes the next drawText build it from the effects just
		// read.
		cachedPaint = null;
	}

	/**
	 * 从另外一个段落块中复制通用信息
	 */
	protected void copyCommon(DocumentModel model, TextAnchor run,
							  CharStyle cs, TextRun3 pt)
	{
		// Font, style and frame are shared by reference with pt, so in-place changes to style,
		// such as drawText writing kind, antialias or fillType, show in both runs; effects are
		// cloned rather than shared, and stay null when pt has none.
		fontInfo = pt.fontInfo;
		style = pt.style;
		textColor = pt.textColor;

		flags = pt.flags;

		renderFlags = pt.renderFlags;

		this.frame = pt.frame;

		// 使用的文本效果
		paintState = pt.paintState != null ? (TextEffects) pt.paintState.clone() : null;
	}

	/*
	 * 复制全部属性
	 */
	private void copyAttributes(TextRun3 pt)
	{

		// Compared with copyCommon, this also carries leading, spacing after, border and the cache
		// offset, so a sub-run made by split reads from the same cached character array.
		fontInfo = pt.fontInfo;
		style = pt.style;
		textColor = pt.textColor;
		flags = pt.flags;

		leading = pt.leading;
		spacingAfter = pt.spacingAfter;
		border = pt.border;
		frame = pt.frame;

		renderFlags = pt.renderFlags;

		cacheOffset = pt.cacheOffset;

		// 使用的文本效果
		paintState = pt.paintState != null ? (TextEffects) pt.paintState.clone() : null;

	}

	/**
	 * 设置装饰属性
	 */
	public void setStyle(Color textColor, FillStyle style, FontGroup fontInfo)
	{
		// Replaces the three resolved objects only; flags and renderFlags keep their values.
		this.textColor = textColor;
		this.style = style;
		this.fontInfo = fontInfo;
	}

	/**
	 * 返回此段文本在模型中的可视起始偏移量
	 */
	@Override
	public long getVisualStart(DocumentModel model)
	{
		// Both visual bounds are derived from the absolute start, which getStartPosition
		// recomputes from the enclosing anchor node on each call.
		return model.toVisualStart(getStartPosition(model));
	}

	/**
	 * 返回此段文本在模型中的可视终止偏移量
	 */
	@Override
	public long getVisualEnd(DocumentModel model)
	{
		return model.toVisualEnd(getStartPosition(model));
	}

	/**
	 * 设置文本起始偏移
	 */
	@Override
	public void setStartOffset(int startOffset)
	{
		this.startOffset = startOffset;
	}

	/**
	 * 返回文本块在模型中的起始位置
	 *
	 * @see CellRef
	 */
	@Override
	public long getStartPosition(DocumentModel model)
	{
		// Ancestor visual start plus startOffset; because it is recomputed each time, moving the
		// ancestor moves the run without touching its fields.
		return getAnchorPosition(model) + startOffset;
	}

	/**
	 * 根据终止偏移设置文本块长度
	 */
	@Override
	public void setLength(int length)
	{
		// The argument is an end offset relative to the anchor, not a length: with startOffset 5,
		// setLength(12) stores 7, so setStartOffset must be called first, as split does.
		this.length = length - startOffset;
	}

	/**
	 * 得到文本块的终止偏移
	 */
	@Override
	public long getEndPosition(DocumentModel model)
	{
		return getStartPosition(model) + length;
	}

	/**
	 * 返回文本块的长度
	 */
	@Override
	public int getLength()
	{
		return length;
	}

	/**
	 * 返回所属文本块（种类为3或4）的起始位置
	 */
	private long getAnchorPosition(DocumentModel model)
	{
		// Walks up the parents to the first node of type 3 or kind 4 and uses its visual start;
		// with no such ancestor, offsets are taken relative to 0.
		LayoutNode branch = getParent();
		while (branch != null)
		{
			if (branch.getType() == 3 || branch
					.getKind() == 4)
			{
				return branch.getVisualStart(model);
			}
			branch = branch.getParent();
		}
		return 0;
	}

	/**
	 * 绘制TextBlock
	 *
	 * @param dc   负责绘制的ExtendedGraphics对象
	 * @param tool 操作此文本块的工具
	 * @param x    文本块绘制时原点x坐标
	 * @param y    文本块绘制时原点y坐标
	 */
	@Override
	public void drawText(FontConfig dc, PaintTool tool,
						 float x, float y, float zoom)
	{
		// Nothing is drawn when the run has no document or when its characters cannot be read.
		DocumentModel model = getDocument();
		if (model == null)
		{
			return;
		}
		RunContainer cell = getRunContainer();
		// orgX and orgY keep the container origin for drawLines, while x and y become the run's
		// own origin.
		float orgX = x, orgY = y;
		x += this.x;
		y += this.y;
		long start = getStartPosition(model);
		long endd = getEndPosition(model);
		char[] chars;
		int treeKind = model.getDocType();
		Font oldf, font;
		Color oldc;

		if ((chars = getChars(model, start, endd)) == null)
		{
			return;
		}

		// Font and color of the graphics are saved and restored at the end; effects are reset to
		// NONE and the shadow paint is cleared instead of restored.
		oldf = dc.getFont();
		oldc = dc.getColor();

		font = fontInfo.getFont();
		// At any zoom other than 1 a scaled font is drawn; fontInfo itself is not changed.
		if (zoom != 1)
		{
			font = FontUtil.scaleFont((ExtFont) font, zoom);
		}
		dc.applyFont(font, style);

		if (paintState != null)
		{
			// outlineScale keeps the fill gradient's original angle; the angle is rotated for the
			// run's direction while effects are set and, in the type 2 branch below, written back
			// after the paint is built.
			float outlineScale = 0;
			if (paintState.fill != null && paintState.fill.type == 2 && paintState.fill.gradient != null)
			{
				outlineScale = paintState.fill.gradient.angle;
				paintState.fill.gradient.angle = LayoutUtils.rotateAngle(direction, outlineScale);
			}

			dc.setEffects(paintState);
			if (paintState.shading != null && paintState.shading.gradient != null)
			{
				// The shading gradient is rotated only while its texture is built and its angle is
				// restored right after, so repeated draws do not add up rotation.
				float scale = paintState.shading.gradient.angle;
				paintState.shading.gradient.angle = LayoutUtils.rotateAngle(direction, scale);
				dc.setShadowPaint(
						CellAttributes3.buildTexture(paintState.shading.gradient, FontCache.getRectangle(x,
								y, width, height, zoom)));
				paintState.shading.gradient.angle = scale;
			}

			// Fill type 1 uses its solid color and falls back to textColor, 2 a gradient, 3 a
			// texture and 4 a pattern; 3 and 4 also set antialias in the shared style, and a
			// missing fill or type 0 draws with textColor.
			if (paintState.fill != null && paintState.fill.type > 0)
			{
				// 填充类型
				if (paintState.fill.type == 1)
				{
					if (paintState.fill.solid.color != null)
					{
						dc.setPaint(paintState.fill.solid.color);
					}
					else
					{
						dc.setPaint(textColor);
					}
				}
				else if (paintState.fill.type == 2)
				{
					Rectangle bounds = FontCache.getRectangle(x, y, width, height, zoom);
					// The gradient paint is built only on the first draw and afterwards just moved
					// to the current bounds.
					if (cachedPaint == null)
					{
						cachedPaint = CellAttributes3.buildTexture(paintState.fill.gradient, bounds);
					}
					else
					{
						cachedPaint.setBounds(bounds);
					}
					dc.setPaint(cachedPaint);
					if (paintState.fill.gradient != null)
					{
						paintState.fill.gradient.angle = outlineScale;
					}
				}
				else if (paintState.fill.type == 3)
				{
					Rectangle bounds = FontCache.getRectangle(x, y, width, height, zoom);
					dc.setPaint(CellAttributes3.buildPaint(paintState.fill.texture, bounds));
					style.antialias = true;
				}
				else if (paintState.fill.type == 4)
				{
					dc.setPaint(CellAttributes3.buildTexturePaint(paintState.fill.pattern));
					style.antialias = true;
				}
			}
			else
			{
				dc.setColor(textColor);
			}
		}
		else
		{
			dc.setColor(textColor);
		}

		// Directions 0 and 1 are horizontal, so the baseline shifts y; 2 and 3 shift x. Direction
		// 1 then starts from the right edge and direction 3 from the bottom edge.
		if (direction == 0 || direction == 1)
		{
			y += getBaselineOffset();
		}
		else
		{
			x += getBaselineOffset();
		}

		if (direction == 1)
		{
			x += width;
		}
		else if (direction == 3)
		{
			y += height;
		}

		// style.kind is zeroed while the glyphs are drawn and restored right after; its original
		// value still decides below whether lines are drawn.
		byte orgPattern = style.kind;
		style.kind = 0;

		// Overlay mode draws through the overlay with its own offset; otherwise the plain routine
		// gets the vertical bit and the document type.
		if (overlayMode != 0)
		{
			TextPainter.drawOverlay(chars, overlay, overlayOffset, chars.length, x, y,
					dc, fontInfo, cell, startOffset,
					direction, alignment, renderFlags, overlayMode, layoutMode, zoom);
		}
		else
		{
			TextPainter.drawChars(chars, chars.length, x, y,
					dc, fontInfo, cell, startOffset,
					0, direction, alignment, (flags & 1) != 0, treeKind, renderFlags, layoutMode, zoom);
		}

		style.kind = orgPattern;

		// 显示下画线和删除线
		float len = getWidthOf((byte) 0);
		// Fill types of 99 or more are drawn as type 2, starting 2 later and 4 shorter; the value
		// is written back as 2 in the shared style.
		if (style.fillType >= 99)
		{
			x += 2;
			len -= 4;
			style.fillType = 2;
		}
		// Lines are drawn for fill types above 1, or whenever the original kind was non-zero.
		if (style.fillType > 1 || orgPattern != 0)
		{
			int lenFix = 0;
			LayoutNode prev = getPrevious();
			// delta is the overlap used to join the previous run's line: 2 at zoom 1 or less,
			// otherwise 2/zoom, e.g. 1 at zoom 2. offset applies only to bottom-aligned runs:
			// 1/zoom at zoom 1 or more, else the zoom itself, e.g. 0.5 at zoom 0.5.
			float delta = zoom <= 1 ? 2 : (2 / zoom);
			float offset = (flags & 0x20) != 0 ?
					(zoom >= 1 ? 1 / zoom : zoom) : 0;

			FillStyle style2;
			// Lines join only when the previous sibling is a TextRun3 whose fill type equals this
			// one and whose extra space is not positive.
			if (prev instanceof TextRun3)
			{
				// 与上一个块装饰相同时衔接
				if ((style2 = ((TextRun3) prev).getFill()) != null && style != null && style2.fillType == style.fillType &&
						((TextRun3) prev).getExtraSpace() <= 0)
				{
					lenFix = 1;
				}
			}
			boolean horizontal = (direction == 0 || direction == 1);
			if (style.antialias)
			{// 如果绘制使用了特有的画笔填充外观，则保留以在补画下画线时使用这个画笔。
				style.paint = dc.getPaint();
			}
			// The first length gains delta only for a joining horizontal run; the second gains
			// delta only for a joining vertical run and loses delta in every other case.
			TextPainter.drawLines(this, style, dc, fontInfo,
					horizontal ? x + 1 : x - offset,
					horizontal ? y - offset : y,
					orgX, orgY, len + ((lenFix != 0 && horizontal) ? delta : 0),
					getWidthOf((byte) 1) + ((lenFix != 0 && !horizontal) ? delta : -delta),
					leading, spacingAfter, direction, alignment, zoom);
		}

		dc.setFont(oldf);
		dc.setColor(oldc);
		if (paintState != null)
		{
			dc.setEffects(TextEffects.NONE);
		}
		dc.setShadowPaint(null);
	}

	/**
	 * 根据一个象素定位符的位置决定该文本块内的当前逻辑位置
	 */
	@Override
	public long computeOffset(long start, boolean includeSpace,
							 boolean[] lead, byte direction, float x, float y, boolean onHeadline,
							 boolean onLeading)
	{

		// onHeadline picks the search direction: true moves backward, false forward.
		if (onHeadline)
		{
			return moveOffsetBackward(start, includeSpace, lead, direction, x, y, onHeadline, onLeading);
		}
		else
		{
			return moveOffsetForward(start, includeSpace, lead, direction, x, y, onHeadline, onLeading);
		}

	}

	/**
	 * Tests the character before pos, not at pos; codes from '\n' (10) through 0x0F (15) count as
	 * line breaks, and the segment is released after reading one character.
	 */
	private boolean isLineBreakAt(long pos)
	{
		// 前一个字符是否为换行类控制字符
		DocumentModel model = getDocument();
		CharSegment cs = model.getSegment(pos - 1, 1);
		char ch = cs.charAt(cs.offset);
		CharSegment.release(cs);
		return ch >= '\n' && ch <= 0x0F;
	}

	/**
	 * A compressed run, or one longer than 2 characters, is never break-only; otherwise every
	 * character must lie in 10..15, so a zero-length run returns true.
	 */
	public boolean isLineBreakOnly()
	{
		if ((flags & 2) != 0 || length > 2)
		{
			return false;
		}
		DocumentModel model = getDocument();
		CharSegment cs = model.getSegment(getStartPosition(model), length);
		boolean ret = true;
		for (int i = 0, count = cs.count; i < count; i++)
		{
			char ch = cs.charAt(cs.offset + i);
			if (ch < '\n' || ch > 0x0F)
			{
				ret = false;
				break;
			}
		}
		CharSegment.release(cs);
		return ret;
	}

	/**
	 * Negative start values are entry markers: -1 enters at the last character with lead cleared,
	 * -2 at the run start plus one. With backward set, the offset grows by one and -2 means it
	 * left past the end; without it, the offset shrinks and -1 means it left before the start.
	 */
	@Override
	public long findNext(long start, boolean backward,
						   boolean includeSpace, boolean[] lead, boolean endWithEOL)
	{
		DocumentModel model = getDocument();

		if (start == -1)
		{    // 从块外指向块内
			lead[0] = false;
			return getEndPosition(model) - 1;
		}
		else if (start == -2)
		{
			start = getStartPosition(model) + 1;
			// Entering from the start, a line break as the first character leaves lead false
			// unless endWithEOL is set.
			if (!endWithEOL && isLineBreakAt(start))
			{
				lead[0] = false;
				return start;
			}
			lead[0] = true;
			return start;
		}
		else if (backward)
		{
			// Example: run 10..20 and start 19 becomes 20, equal to the end, so lead is set,
			// unless the last character is a line break and endWithEOL is off, which gives -2.
			start += 1;
			long pos = getEndPosition(model);
			if (start > pos)
			{
				return -2;
			}
			else if (start == pos)
			{
				if (!endWithEOL && isLineBreakAt(start))
				{
					return -2;
				}
				lead[0] = true;
			}
			pos = getStartPosition(model);
			if (start <= pos)
			{
				// Results in this direction are clamped to at least the run start plus one.
				start = pos + 1;
			}
			return start;
		}
		else
		{
			// Example: run 10..20 and start 11 becomes 10, equal to the start, so lead is cleared;
			// anything at or past the end is clamped to end minus 1.
			start -= 1;
			long pos = getStartPosition(model);
			if (start < pos)
			{
				return -1;
			}
			else if (start == pos)
			{
				lead[0] = false;
			}
			if (start >= (pos = getEndPosition(model)))
			{
				start = pos - 1;
			}
			return start;
		}
	}

	@Override
	public long findPrevious(long start, boolean backward,
						   boolean includeSpace, boolean[] lead, boolean endWithEOL)
	{
		DocumentModel model = getDocument();

		// Entry markers map to an edge by direction: -1 starts from the run start in directions 1
		// and 3, other negatives in directions 0 and 2; the remaining cases enter at the last
		// character.
		if (start < 0)
		{
			boolean fromStart;
			if (start == -1)
			{
				fromStart = direction == 1 || direction == 3;
			}
			else
			{
				fromStart = direction == 0 || direction == 2;
			}
			if (fromStart)
			{
				start = getStartPosition(model) + 1;
				if (!endWithEOL && isLineBreakAt(start))
				{
					lead[0] = false;
					return start;
				}
				lead[0] = true;
				return start;
			}
			lead[0] = false;
			return getEndPosition(model) - 1;
		}
		else if (direction == 1)
		{
			// Directions 1 and 3 run reversed, so the backward flag is flipped before delegating
			// to findNext.
			backward = !backward;
		}
		else if (direction == 3)
		{
			backward = !backward;
		}
		return findNext(start, backward, includeSpace, lead, endWithEOL);
	}

	/**
	 * Starts from the run's bounds via copyBounds, then narrows them to a caret one ascent long
	 * and zero thick, placed by measuring text or by snapping to an edge.
	 */
	@Override
	public synchronized CaretRect getCaretBounds(long start, boolean onFrontLine,
												 CaretRect target)
	{
		DocumentModel model = getDocument();
		target = copyBounds(target);

		// 判断指向的偏移是否在当前块的中间
		long position = getStartPosition(model);
		long eposition = getEndPosition(model);
		// Only an offset strictly inside the run is measured, from the run start up to start;
		// offsets at or beyond either end snap to an edge outside the margin.
		if (position < start && start < eposition)
		{
			RunContainer cell = getRunContainer();
			int treeKind = model.getDocType();
			float offset = 0;
			char[] chars;

			if ((chars = getChars(model, position, start)) == null)
			{
				return target;
			}

			if (direction != 0 && direction != 1)
			{
				// Vertical runs with both alignment nibbles zero use the vertical measure; other
				// alignments use the overlay or plain measure along y.
				if ((byte) (alignment >> 4) == 0 && (alignment & 0x0F) == 0)
				{
					offset += TextPainter.measureVertical(chars, fontInfo, style,
							this.y, cell, startOffset,
							(flags & 1) != 0, direction, treeKind, Float.MAX_VALUE, renderFlags);
				}
				else
				{
					if (overlayMode != 0)
					{
						offset += TextPainter.measureOverlay(chars, overlay,
								overlayOffset, (int) (start - position), fontInfo, style,
								this.x, Float.MAX_VALUE, renderFlags, overlayMode, layoutMode);
					}
					else
					{
						offset += TextPainter.measure(chars, fontInfo, style, model, null, null,
								this.y, cell, startOffset,
								(flags & 1) != 0, direction, treeKind, Float.MAX_VALUE, renderFlags);
					}
				}
				// Direction 3 measures from the bottom, so the offset is counted back from the
				// height; direction 1 below does the same from the width.
				if (direction == 3)
				{
					offset = height - offset;
				}
				target.set(target.x, target.y + offset,
						getAscentValue(model), 0);
			}
			else
			{
				if (overlayMode != 0)
				{
					offset += TextPainter.measureOverlay(chars, overlay,
							overlayOffset, (int) (start - position), fontInfo, style,
							this.x, Float.MAX_VALUE, renderFlags, overlayMode, layoutMode);
				}
				else
				{
					offset += TextPainter.measure(chars, fontInfo, style, model, null, null,
							this.x, cell, startOffset,
							(flags & 1) != 0, direction, treeKind, Float.MAX_VALUE, renderFlags);
				}
				// Horizontal carets also move past the left border inset before mirroring.
				if (getBorder() != null)
				{
					offset += ((BorderInfo) getBorder()).getInsetLeft();
				}
				if (direction == 1)
				{
					offset = width - offset;
				}
				target.set(target.x + offset, target.y,
						0, getAscentValue(model));
			}
		}
		else
		{
			// At or before the start the caret sits on the leading side outside the margin; past
			// the end it sits on the trailing side beyond extraSpace and the margin, with
			// directions 1 and 3 swapping sides.
			if (start <= position)
			{
				float ascent = getAscentValue(model);
				if (direction == 0)
				{
					target.set(target.x - marginLeft,
							target.y, 0, ascent);
				}
				else if (direction == 1)
				{
					target.set(target.x + target.width + marginRight,
							target.y, 0, ascent);
				}
				else if (direction == 2)
				{
					target.set(target.x, target.y - marginTop,
							ascent, 0);
				}
				else
				{
					target.set(target.x, target.y + target.height + marginBottom,
							ascent, 0);
				}
			}
			else
			{
				float ascent = getAscentValue(model);
				if (direction == 0)
				{
					target.set(target.x + target.width + extraSpace +
							marginRight, target.y, 0, ascent);
				}
				else if (direction == 1)
				{
					target.set(target.x - extraSpace -
							marginLeft, target.y, 0, ascent);
				}
				else if (direction == 2)
				{
					target.set(target.x, target.y + target.height + extraSpace +
							marginBottom, ascent, 0);
				}
				else
				{
					target.set(target.x, target.y - extraSpace -
							marginTop, ascent, 0);
				}
			}
		}
		return target;
	}

	/**
	 * Maps a point to an absolute offset and writes a side flag into onHeadline[0]; returns -1 for
	 * a run without document or characters.
	 */
	@Override
	public synchronized long hitTest(float x, float y,
									 boolean[] onHeadline, boolean onLeading)
	{
		DocumentModel model = getDocument();
		if (model == null)
		{
			return -1;
		}
		long start = getStartPosition(model);
		long position = getEndPosition(model);
		RunContainer cell = getRunContainer();
		char[] buffer;
		char endChar;
		int offset;
		float xOffset = this.x, yOffset = this.y;

		// An unreadable or empty run gives -1, the same value as a run without a document.
		if ((buffer = getChars(model, start, position)) == null ||
				buffer.length < 1)
		{
			return -1;
		}
		endChar = buffer[buffer.length - 1];

		// The origin moves to the right or bottom edge for directions 1 and 3, then in by the
		// border inset on the side the direction uses.
		if (direction == 1)
		{
			xOffset += width;
		}
		else if (direction == 3)
		{
			yOffset += height;
		}

		if (border != null)
		{
			if (direction == 0 || direction == 1)
			{
				xOffset += border == null ? 0 : ((BorderInfo) border).getInsetLeft();
			}
			else if (direction == 2)
			{
				yOffset += border == null ? 0 : ((BorderInfo) border).getInsetTop();
			}
			else
			{
				yOffset -= border == null ? 0 : ((BorderInfo) border).getInsetBottom();
			}
		}

		// 水平方向时需求x坐标, 垂直方向时需求y坐标
		if (direction == 2 || direction == 3)
		{
			// A compressed run hit-tests as one unit: 0 when the point is nearer the leading edge,
			// else 1; e.g. y 4 in a run at 0 with height 10 compares 4 with 6 and gives 0.
			if ((flags & 2) != 0)
			{// 整块压缩
				offset = Math.abs(y - this.y)
						<
						Math.abs(this.y + height - y) ? 0 : 1;
			}
			else if ((byte) (alignment >> 4) == 0 && (alignment & 0x0F) == 0)
			{
				offset = TextPainter.hitTestVertical(buffer, fontInfo, style,
						yOffset, y, cell, startOffset, direction,
						(flags & 1) != 0, model.getDocType(), renderFlags);
			}
			else
			{
				if (overlayMode != 0)
				{
					offset = TextPainter.hitTestOverlay(buffer, overlay, overlayOffset, length,
							this, fontInfo, style, model, yOffset, cell, true, y, renderFlags,
							alignment, direction, overlayMode, layoutMode);
				}
				else
				{
					offset = TextPainter.hitTest(
							buffer, fontInfo, style, yOffset, y, cell, startOffset,
							direction, (flags & 1) != 0, model.getDocType(), renderFlags);
				}
			}
		}
		else
		{
			if ((flags & 2) != 0)
			{// 整块压缩
				offset = Math.abs(x - this.x)
						<
						Math.abs(this.x + width - x) ? 0 : 1;
			}
			else if (overlayMode != 0)
			{
				offset = TextPainter.hitTestOverlay(buffer, overlay, overlayOffset, length,
						this, fontInfo, style, model, xOffset, cell, true, x, renderFlags,
						alignment, direction, overlayMode, layoutMode);
			}
			else
			{// 一般匹配查找
				offset = TextPainter.hitTest(
						buffer, fontInfo, style, xOffset, x, cell, startOffset,
						direction, (flags & 1) != 0, model.getDocType(), renderFlags);
			}
		}
		start += offset;

		// At the very end, a final line break keeps the end with onHeadline true when onLeading is
		// set, otherwise steps back before the break with onHeadline false.
		if (start == position)
		{
			if (endChar >= '\n' && endChar <= 0x0F)
			{
				if (onLeading)
				{
					start = position;
					onHeadline[0] = true;
				}
				else
				{
					// 指向换行标记之前
					start = position - 1;
					onHeadline[0] = false;
				}
			}
			else
			{
				onHeadline[0] = true;
			}
		}
		else
		{
			// Inside the run, a position equal to the parent's or the run's start clears
			// onHeadline; elsewhere it is true only when getStateCount returns 0.
			if (start == getParent().getStartPosition(model) ||
					start == getStartPosition(model))
			{
				onHeadline[0] = false;
			}
			else
			{
				onHeadline[0] = getStateCount() == 0;
			}
		}

		return start;
	}

	/**
	 * 获取所属的容器对象
	 */
	private RunContainer getRunContainer()
	{
		// Assumes the parent is a RunContainer; any other parent throws ClassCastException in
		// every caller that passes cell to the painter.
		return (RunContainer) getParent();
	}

	/**
	 * 返回一个空格的宽度
	 */
	public float getSpaceWidth(boolean needAdvance)
	{
		// Without needAdvance, or when the asian font is special, the asian font's width of ' ' is
		// used; otherwise the latin font's advance width.
		return !needAdvance || CharUtil.isSpecialFont(fontInfo.asianFont.fontData)
				? fontInfo.asianFont.getCharWidth(' ', style, (flags & 1) != 0, renderFlags) :
				fontInfo.latinFont.getAdvanceWidth(style);
	}

	/**
	 * 获取块宽度
	 *
	 * @see CellRef
	 */
	@Override
	public float measureWidth(DocumentModel model, CharStyle cs,
							  ParaStyle ps, ShapeStyle ss)
	{
		// Measures the whole run through measureRange.
		long start = getStartPosition(model);
		return measureRange(model, cs, ps, ss, start, start + length, false);
	}

	/**
	 * 计算指定偏移区间的宽度
	 *
	 * @see CellRef
	 */
	@Override
	public float measureRange(DocumentModel model, CharStyle cs, ParaStyle ps, ShapeStyle ss, long start, long position, boolean leftOvl)
	{
		// A compressed run reports its stored width for any range. offset turns the absolute start
		// into an anchor-relative offset for the painter; e.g. startOffset 5 with start two
		// characters into the run gives 7.
		if ((flags & 2) != 0)
		{
			return width;
		}
		RunContainer cell = getRunContainer();
		char[] chars = getChars(model, start, position);
		long eposition = getStartPosition(model);
		int offset = startOffset + (int) (start - eposition);
		// The vertical measure wins only for directions 2 and 3 with both alignment nibbles zero,
		// and is checked before overlay mode.
		if ((byte) (alignment >> 4) == 0 && (alignment & 0x0F) == 0 &&
				direction != 0 &&
				direction != 1)
		{
			return TextPainter.measureVertical(chars, fontInfo, style, this.y,
					cell, offset, (flags & 1) != 0, direction, cs.rotation, Float.MAX_VALUE, renderFlags);
		}
		else if (overlayMode != 0)
		{
			return TextPainter.measureOverlay(chars, overlay,
					overlayOffset, chars.length, fontInfo, style,
					this.y, Float.MAX_VALUE, renderFlags, overlayMode, layoutMode);
		}
		else
		{
			return TextPainter.measure(chars, fontInfo, style, model, cs, ss,
					this.y, cell, offset,
					(flags & 1) != 0, direction, cs.rotation, Float.MAX_VALUE, renderFlags);
		}


	}

	/**
	 * 获取块起线距
	 *
	 * @see CellRef
	 */
	@Override
	public float getAscentValue(DocumentModel model)
	{
		// Picks metrics by the character mix that classifyDirection stores in typeFlags: bits 1
		// and 2 together take the larger of wide and narrow heights, bit 2 alone the wide height,
		// otherwise the narrow one; fixed metrics (flag 4) override all.
		if (fontInfo == null)
		{
			return 0;
		}
		if ((flags & 4) != 0)
		{
			// 固定值
			return fontInfo.getFixedHeight(style);
		}
		boolean isW = ((typeFlags & 1) != 0);
		boolean isR = ((typeFlags & 2) != 0);
		if (isW && isR)
		{
			return Math.max(fontInfo.getWideHeight(style),
					fontInfo.getNarrowHeight(style));
		}
		else if (isR)
		{
			return fontInfo.getWideHeight(style);
		}
		else
		{
			return fontInfo.getNarrowHeight(style);
		}
	}

	/**
	 * 获取块高度
	 *
	 * @see CellRef
	 */
	@Override
	public float getDescentValue(DocumentModel model)
	{
		// Returns descent plus height for the same choice, so it is a full extent rather than a
		// descent alone; fixed metrics return the fixed height, as getAscentValue does.
		if (fontInfo == null)
		{
			return 0;
		}
		if ((flags & 4) != 0)
		{
			// 固定值
			return fontInfo.getFixedHeight(style);
		}
		boolean isW = ((typeFlags & 1) != 0);
		boolean isR = ((typeFlags & 2) != 0);
		if (isW && isR)
		{
			return Math.max(fontInfo.getWideDescent(style) + fontInfo.getWideHeight(style),
					fontInfo.getNarrowDescent(style) + fontInfo.getNarrowHeight(style));
		}
		else if (isR)
		{
			return fontInfo.getWideDescent(style) + fontInfo.getWideHeight(style);
		}
		else
		{
			return fontInfo.getNarrowDescent(style) + fontInfo.getNarrowHeight(style);
		}
	}

	/**
	 * 获取块编号
	 */
	@Override
	public short getClassId()
	{
		return 10;
	}

	/**
	 * 返回指定偏移的TextBlock
	 *
	 * @param start 起始偏移
	 * @param end   终止偏移
	 */
	@Override
	public LayoutNode split(DocumentModel model,
								 long start, long end)
	{
		// Builds a new run over [start, end) on the same anchor by converting both absolute
		// positions to anchor offsets; e.g. anchor at 100 and split(103, 108) gives startOffset 3
		// and length 5.
		TextRun3 pt = new TextRun3(run);

		// 子串范围
		long anchor = getAnchorPosition(model);
		pt.setStartOffset((int) (start - anchor));
		pt.setLength((int) (end - anchor));

		// 拷贝对齐方式
		pt.alignment = this.alignment;

		// 拷贝绘制方向
		pt.direction = this.direction;

		// 拷贝标志
		pt.flags = this.flags;

		// justifyMode and margins are copied here because copyAttributes does not carry them.
		pt.justifyMode = this.justifyMode;

		// 外部
		pt.marginLeft = this.marginLeft;
		pt.marginRight = this.marginRight;
		pt.marginTop = this.marginTop;
		pt.marginBottom = this.marginBottom;

		// 实际拷贝
		pt.copyAttributes(this);

		pt.overlayMode = overlayMode;

		// Overlay runs get a new overlay for the sub-range, and the overlay offset is measured
		// from that overlay's start; plain runs get neither.
		if (overlayMode != 0)
		{
			pt.setOverlay(LayoutModeUtil.createOverlay(start, pt.getStartOffset(),
					pt.getLength(), getParent(),
					model, fontInfo, overlayMode, layoutMode));

			pt.setOverlayOffset(pt.getStartOffset() - pt.getOverlay().getStart());
		}

		return pt;
	}

	/**
	 * 在当前文本块内查找断行位置
	 */
	@Override
	public long getBreakOffset(DocumentModel model, float width, float noSpaceWidth)
	{
		// Finds the index where the run should break to fit width, then moves it past an attached
		// character, past spaces in directions 0 and 2, and past one following \n or \r, and
		// returns it as an absolute position.
		RunContainer cell = getRunContainer();
		long start = getStartPosition(model);
		char[] chars = getChars(model, start, getEndPosition(model));
		int offset;
		// Directions 1 and 3 pass the two width limits to findBreak in the reverse order of
		// directions 0 and 2.
		if (direction == 1 || direction == 3)
		{
			offset = TextPainter.findBreak(chars, fontInfo, style,
					width + noSpaceWidth, width, cell, startOffset, false,
					direction, (flags & 1) != 0, model.getDocType(), renderFlags);
		}
		else
		{
			if (overlayMode != 0)
			{
				offset = TextPainter.hitTestOverlay(chars, overlay,
						overlayOffset, this.length, this, fontInfo, style,
						model, width, cell, false, width + noSpaceWidth,
						renderFlags, alignment, direction, overlayMode, layoutMode);
			}
			else
			{
				offset = TextPainter.findBreak(chars, fontInfo, style,
						width, width + noSpaceWidth, cell, startOffset,
						false, direction, (flags & 1) != 0, model.getDocType(), renderFlags);
			}
		}
		int adjustPointer;
		int length = chars.length;
		adjustPointer = 0;
		if (cell.hasComplexScript() && offset + 1 < length)
		{
			int treeKind = model.getDocType();
			// Document type 0 is checked as type 13 for attached characters when the high 32 bits
			// of start equal 0x50000000.
			if (treeKind == 0 && (start & 0xFFFFFFFF00000000L) ==
					0x5000000000000000L)
			{
				treeKind = 13;
			}
			if (CharUtil.isAttachedChar(chars[offset + 1 + adjustPointer], treeKind))
			{    // 附着字符随前一字符断行
				offset++;
			}
		}
		// Example: text "ab  cd" breaking at 2 in direction 0 moves past both spaces to 4.
		while ((direction == 0 || direction == 2) &&
				offset < length && chars[offset + adjustPointer] == 0x0020)
		{
			offset++;
		}
		if (offset < length && (chars[offset + adjustPointer] == 0x000a ||
				chars[offset + adjustPointer] == 0x000d))
		{
			offset++;
		}
		return start + offset;
	}

	/**
	 * 得到基线位置与高度之比
	 */
	@Override
	public float getBaselineRatio(int type)
	{
		// Only type 1 is answered; other types and a run without fonts return 0. The result is
		// baseline over height for the taller metrics set, e.g. baseline 12 and height 16 give
		// 0.75.
		if (fontInfo == null || type != 1)
		{
			return 0;
		}
		float a, h;
		if ((flags & 4) != 0)
		{

			a = fontInfo.getFixedHeight(style);
			h = fontInfo.getFixedBaseline(style);
		}
		else
		{
			boolean isW = ((typeFlags & 1) != 0);
			boolean isR = ((typeFlags & 2) != 0);
			if (isW && isR)
			{
				a = fontInfo.getWideHeight(style);
				h = fontInfo.getNarrowHeight(style);
				if (a > h)
				{
					h = fontInfo.getWideBaseline(style);
				}
				else
				{
					a = h;
					h = fontInfo.getNarrowBaseline(style);
				}
			}
			else if (isR)
			{
				a = fontInfo.getWideHeight(style);
				h = fontInfo.getWideBaseline(style);
			}
			else
			{
				a = fontInfo.getNarrowHeight(style);
				h = fontInfo.getNarrowBaseline(style);
			}
		}

		return h / a;
	}

	/**
	 * 返回当前块基线在上部的距离
	 */
	private float getBaselineOffset()
	{
		// Same metrics choice as getBaselineRatio but returns the baseline distance itself;
		// drawText adds it to move from the top edge to the baseline.
		if (fontInfo == null)
		{
			return 0;
		}
		float offset;
		if ((flags & 4) != 0)
		{
			offset = fontInfo.getFixedBaseline(style);
		}
		else
		{
			boolean isW = ((typeFlags & 1) != 0);
			boolean isR = ((typeFlags & 2) != 0);
			if (isW && isR)
			{
				if (fontInfo.getWideHeight(style) > fontInfo.getNarrowHeight(style))
				{
					offset = fontInfo.getWideBaseline(style);
				}
				else
				{
					offset = fontInfo.getNarrowBaseline(style);
				}
			}
			else if (isR)
			{
				offset = fontInfo.getWideBaseline(style);
			}
			else
			{
				offset = fontInfo.getNarrowBaseline(style);
			}
		}

		return offset;
	}

	/**
	 * 重置TextBlock中各个成员
	 */
	@Override
	public synchronized void reset()
	{
		// Returns the run to its just-built state for reuse; effects are disposed rather than
		// dropped, and cacheOffset goes back to -1 so getChars reads from the model.
		super.reset();
		fontInfo = null;
		textColor = null;
		style = null;
		startOffset = 0;
		length = 0;
		flags = 0;
		extraSpace = 0;
		alignment = 0;
		leading = 0;
		spacingAfter = 0;
		justifyMode = 0;
		marginLeft = marginTop = marginRight = marginBottom = 0;
		direction = 0;
		renderFlags = 0;
		cacheOffset = -1;
		typeFlags = 0;
		overlay = null;
		layoutMode = overlayMode = 0;
		extraWidth = extraHeight = 0;

		if (paintState != null)
		{
			paintState.dispose();
			paintState = null;
		}
		cachedPaint = null;
	}

	/**
	 * 判断边框是否与一个矩形框有交集, 这里利用边线判断
	 *
	 * @see CellRef
	 */
	@Override
	public boolean intersects(float ux, float uy, float uw,
							  float uh)
	{
		// 注意：这里当作一个框
		float dx = this.x - marginLeft, dy = this.y - marginTop;
		// The box grows by extraSpace on the trailing side, on the left or top for directions 1
		// and 3, and is compared only along the flow axis.
		float dw = width,
				dh = height;
		if (direction == 0)
		{
			dw += extraSpace;
		}
		else if (direction == 1)
		{
			dx -= extraSpace;
			dw += extraSpace;
		}
		else if (direction == 2)
		{
			dh += extraSpace;
		}
		else
		{
			dy -= extraSpace;
			dh += extraSpace;
		}

		// An empty query rectangle, or a negative run extent, never intersects.
		if (uw <= 0 || uh <= 0 || dw < 0 || dh < 0)
		{
			return false;
		}

		uw += ux;
		uh += uy;
		// dw and dh become right and bottom edges including the trailing margin; e.g. x 10, width
		// 20, extraSpace 5 and marginRight 2 in direction 0 give a right edge of 37.
		dw += this.x + marginRight;
		dh += this.y + marginBottom;

		if ((direction == 0 || direction == 1) &&
				dx < uw && ux < dw)
		{
			return true;
		}
		else if ((direction == 2 || direction == 3) &&
				dy < uh && uy < dh)
		{
			return true;
		}
		return false;
	}

	@Override
	public void setAlignment(byte alignment)
	{
		// The high and low nibbles are tested separately; only both zero selects the vertical
		// routines in measuring, hit testing, caret placement and advancing.
		this.alignment = alignment;
	}

	@Override
	public byte getAlignment()
	{
		return alignment;
	}

	protected char[] getChars(DocumentModel model, long start,
							  long end)
	{
		char[] chars;
		try
		{
			// Reads from the anchor's character array when a cache offset is set and still fits
			// the anchor's text, otherwise from a model segment. Any exception gives null, which
			// drawText, getCaretBounds and hitTest check for.
			if (cacheOffset == -1 ||
					cacheOffset + length > run.getTextLength(model))
			{
				chars = model.getSegment(start, end - start).toCharArray();
			}
			else
			{
				chars = new char[(int) (end - start)];
				// The copy starts at cacheOffset plus the distance of start from the run start,
				// e.g. index 43 for cacheOffset 40 and start 3 past the run start; the cast
				// requires the anchor to be a TextContent.
				System.arraycopy(((TextContent) run).getCharArray(),
						cacheOffset + (int) (start - getStartPosition(model)),
						chars, 0, chars.length);
			}
		}
		catch (Exception ex)
		{
			chars = null;
		}
		return chars;
	}

	@Override
	public short getKind()
	{
		return 50;
	}

	@Override
	public void setCompressed(boolean flag)
	{
		// Flag bit 2 marks a compressed run, which measures as its stored width and hit-tests as
		// one unit; 0xFD clears only that bit.
		if (flag)
		{
			flags |= 2;
		}
		else
		{
			flags &= 0xFD;
		}
	}

	@Override
	public boolean isCompressed()
	{
		if ((flags & 2) != 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public void setFixedMetrics(boolean flag)
	{
		if (flag)
		{
			// Flag bit 4 switches the metric getters to the font group's fixed height and
			// baseline; 0xFB clears only that bit.
			flags |= 4;
		}
		else
		{
			flags &= 0xFB;
		}
	}

	@Override
	public boolean hasFixedMetrics()
	{
		if ((flags & 4) != 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public int getStartOffset()
	{
		return startOffset;
	}

	@Override
	public float getStyleWeight()
	{
		return style.weight;
	}

	@Override
	public float getKashidaWidth()
	{
		// Width of the U+0640 glyph with the current style and vertical flag.
		return fontInfo.getGlyphWidth('\u0640', style, (flags & 1) != 0, renderFlags);
	}

	@Override
	public float getAdjustedWidth(byte type, float width)
	{
		// Grows the run by one U+0640 width, along width for type 0 and height otherwise, only
		// when the offered width exceeds it; e.g. glyph 3 and offered 5 add 3 and return 3,
		// offered 3 adds nothing and returns 0.
		float twlen = fontInfo.getGlyphWidth('\u0640', style, (flags & 1) != 0, renderFlags);
		if (width - twlen > 0)
		{
			float delta = twlen;
			if (type == 0)
			{
				this.width += delta;
			}
			else
			{
				this.height += delta;
			}
			return twlen;
		}
		return 0;
	}

	@Override
	public boolean isFlagged()
	{
		return style.shadowed;
	}

	@Override
	public FontGroup getFontInfo()
	{
		return fontInfo;
	}

	@Override
	public FillStyle getFill()
	{
		return style;
	}

	@Override
	public TextEffects getEffects()
	{
		return paintState;
	}

	@Override
	public int getRenderFlags()
	{
		return renderFlags;
	}

	@Override
	public void setRenderFlags(int flags)
	{
		renderFlags = flags;
	}

	@Override
	public int getLayoutMode()
	{
		return this.layoutMode;
	}

	@Override
	public void setLayoutMode(int layoutMode)
	{
		this.layoutMode = layoutMode;
	}

	@Override
	public int getTypeFlags()
	{
		return typeFlags;
	}

	@Override
	public float getSpacingAfter()
	{
		return spacingAfter;
	}

	@Override
	public void setEmptyFloat(float f)
	{
	}

	@Override
	public float getDefaultSpacing()
	{
		return 0;
	}

	@Override
	public void setExtraWidth(float width)
	{
		this.extraWidth = width;
	}

	@Override
	public void setExtraHeight(float height)
	{
		this.extraHeight = height;
	}

	@Override
	public void setLeading(float leading)
	{
		this.leading = leading;
	}

	@Override
	public void setSpacingAfter(float spacing)
	{
		this.spacingAfter = spacing;
	}

	@Override
	public void computeMetrics(float[] metrics,
							   DocumentModel model, CharStyle cs, ParaStyle ps, ShapeStyle ss,
							   LayoutArea area, boolean isSpanContext, boolean autoLeading, byte autoLeadingRule,
							   boolean throwContextErr, float[] traversalState, byte blockType)
	{

		// Fills metrics[0] with a width-weighted sum, metrics[1] with a height-weighted sum and
		// metrics[2] with the total measured length. Each of the five font slots whose mode is
		// present gets a width factor from computeFactor, and the value left in traversalState[1]
		// becomes its height factor.
		FontGroup tri2fnt = getFontInfo();
		// isSpanContext selects the X extent as scale, otherwise the Y extent.
		float logicalToDeviceScale = isSpanContext ? getExtentX() : getExtentY();
		float[] lengths = new float[5];
		float[] widthFactors = new float[5];
		float[] heightFactors = new float[5];

		if (LayoutModeUtil.hasMode(layoutMode, (byte) 0))
		{
			widthFactors[0] = LayoutUtil.computeFactor(tri2fnt.latinFont, traversalState,
					this, cs, autoLeading, autoLeadingRule, logicalToDeviceScale, throwContextErr);
			heightFactors[0] = traversalState[1];
		}

		if (LayoutModeUtil.hasMode(layoutMode, (byte) 1))
		{
			widthFactors[1] = LayoutUtil.computeFactor(tri2fnt.asianFont, traversalState,
					this, cs, autoLeading, autoLeadingRule, logicalToDeviceScale, throwContextErr);
			heightFactors[1] = traversalState[1];
		}

		if (LayoutModeUtil.hasMode(layoutMode, (byte) 2))
		{
			widthFactors[2] = LayoutUtil.computeFactor(tri2fnt.complexFont, traversalState,
					this, cs, autoLeading, autoLeadingRule, logicalToDeviceScale, throwContextErr);
			heightFactors[2] = traversalState[1];
		}

		if (LayoutModeUtil.hasMode(layoutMode, (byte) 3))
		{
			widthFactors[3] = LayoutUtil.computeFactor(tri2fnt.symbolFont, traversalState,
					this, cs, autoLeading, autoLeadingRule, logicalToDeviceScale, throwContextErr);
			heightFactors[3] = traversalState[1];
		}

		if (LayoutModeUtil.hasMode(layoutMode, (byte) 4))
		{
			widthFactors[4] = LayoutUtil.computeFactor(tri2fnt.otherFont, traversalState,
					this, cs, autoLeading, autoLeadingRule, logicalToDeviceScale, throwContextErr);
			heightFactors[4] = traversalState[1];
		}


		long startPosition = getStartPosition(model);
		long endPosition = startPosition + getLength();
		char[] chars = getChars(model, startPosition, endPosition);
		int currentWritingSystem;
		boolean verticalContextFlag = LayoutModeUtil.hasVerticalMode(layoutMode, (byte) 1)
				|| LayoutModeUtil.hasVerticalMode(layoutMode, (byte) 0);
		int processedLength = 0;
		long segmentStartPosition = startPosition;

		// The text is split into maximal stretches of one writing system from ScriptClassifier;
		// each stretch is measured by measureRange into that system's slot, which must lie in 0..4
		// to index the arrays.
		currentWritingSystem = ScriptClassifier.classify(chars[0], verticalContextFlag,
				CharUtil.isRotatedChar(chars[0], isVertical(), renderFlags), renderFlags);

		for (int i = 0; i < chars.length; i++)
		{
			char currentChar = chars[i];
			int nextWritingSystem = ScriptClassifier.classify(currentChar, verticalContextFlag,
					CharUtil.isRotatedChar(currentChar, isVertical(), renderFlags), renderFlags);

			// When the class changes at index i, the stretch ending just before i is measured,
			// since processedLength still equals i; e.g. "ab中" measures "ab" at i 2, and the call
			// after the loop measures "中".
			if (nextWritingSystem != currentWritingSystem)
			{
				lengths[currentWritingSystem] += measureRange(model, cs, ps, ss,
						segmentStartPosition, startPosition + processedLength, true);

				currentWritingSystem = nextWritingSystem;
				segmentStartPosition = startPosition + processedLength;
			}
			processedLength++;
		}

		lengths[currentWritingSystem] += measureRange(model, cs, ps, ss,
				segmentStartPosition, endPosition, true);

		// Slots without their mode keep factor 0, so their length counts in metrics[2] but adds
		// nothing to metrics[0] or metrics[1].
		metrics[0] = widthFactors[0] * lengths[0] + widthFactors[1] * lengths[1]
				+ widthFactors[2] * lengths[2] + widthFactors[3] * lengths[3] + widthFactors[4] * lengths[4];

		metrics[1] = heightFactors[0] * lengths[0] + heightFactors[1] * lengths[1]
				+ heightFactors[2] * lengths[2] + heightFactors[3] * lengths[3] + heightFactors[4] * lengths[4];

		metrics[2] = lengths[0] + lengths[1] + lengths[2] + lengths[3] + lengths[4];
	}

	@Override
	public float getDescent()
	{
		// Fixed metrics report no descent; otherwise the typeFlags mix picks the larger, wide or
		// narrow descent as in the getters above.
		if ((flags & 4) != 0)
		{
			return 0;
		}
		boolean isW = ((typeFlags & 1) != 0);
		boolean isR = ((typeFlags & 2) != 0);
		if (isW && isR)
		{
			return Math.max(fontInfo.getWideDescent(style),
					fontInfo.getNarrowDescent(style));
		}
		else if (isR)
		{
			return fontInfo.getWideDescent(style);
		}
		else
		{
			return fontInfo.getNarrowDescent(style);
		}
	}

	public float[] computeLayoutMetrics()
	{
		// Returns {above, below, descent}; fixed metrics give baseline and height minus baseline
		// with descent 0. Otherwise above is baseline plus 2/5 of descent and below is height plus
		// descent minus above; e.g. baseline 12, descent 5 and height 16 give 14 and 7.
		float[] a = new float[3];
		if ((flags & 4) != 0)
		{
			a[0] = fontInfo.getFixedBaseline(style);
			a[1] = fontInfo.getFixedHeight(style) - a[0];
			return a;
		}

		boolean containsWChar = ((typeFlags & 1) != 0);
		boolean containsRChar = ((typeFlags & 2) != 0);

		if (containsWChar && containsRChar)
		{

			a[2] = fontInfo.getWideDescent(style);
			float h2 = fontInfo.getNarrowDescent(style);
			float up1 = fontInfo.getWideBaseline(style) + a[2] * 2 / 5;
			float up2 = fontInfo.getNarrowBaseline(style) + h2 * 2 / 5;
			a[0] = Math.max(up1, up2);
			float down1 = fontInfo.getWideHeight(style) + a[2] - up1;
			float down2 = fontInfo.getNarrowHeight(style) + h2 - up2;
			a[1] = Math.max(down1, down2);
		}
		else if (containsRChar)
		{

			a[2] = fontInfo.getWideDescent(style);

			a[0] = fontInfo.getWideBaseline(style) + a[2] * 2 / 5;
			a[1] = fontInfo.getWideHeight(style) + a[2] - a[0];

		}
		else
		{

			a[2] = fontInfo.getNarrowDescent(style);
			a[0] = fontInfo.getNarrowBaseline(style) + a[2] * 2 / 5;
			a[1] = fontInfo.getNarrowHeight(style) + a[2] - a[0];
		}
		return a;
	}

	/**
	 * 判断当前文本块中是否有宽字符
	 */
	public boolean containsWideChar()
	{
		// U+3000 is never counted as wide, so a run of only that character returns false.
		DocumentModel model = getDocument();
		long start = getStartPosition(model);
		char[] text = getChars(model,
				start, start + length);

		boolean isVertical = (flags & 1) != 0;

		for (int i = 0; i < text.length; i++)
		{
			if (text[i] != 0x3000 && CharUtil.isWideChar(
					text[i], isVertical))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 统计当前文本块中的字符成分（宽字符、窄字符）
	 */
	public void classifyDirection(DocumentModel model)
	{
		// ORs bit 2 into typeFlags for a wide character and bit 1 for any other character except
		// codes 10..15, stopping once both are seen; U+3000 skips the wide test and so counts as
		// narrow. Bits are only added, so reset is needed to drop a kind.
		long start = getStartPosition(model);
		char[] text = getChars(model,
				start, start + length);

		boolean isVertical = isVertical();
		boolean isR = false, isW = false;

		for (int i = 0; i < text.length; i++)
		{
			if (text[i] != 0x3000 && CharUtil.isWideChar(
					text[i], isVertical))
			{// 全角空格不考虑
				if (isW)
				{
					if (isR)
					{
						return;
					}
				}
				else
				{
					typeFlags |= 2;
					isW = true;
				}
			}
			else if ('\n' <= text[i] &&
					text[i] <= 0x0F)
			{// 换行不必判断
				continue;
			}
			else
			{
				if (isR)
				{
					if (isW)
					{
						return;
					}
				}
				else
				{
					typeFlags |= 1;
					isR = true;
				}
			}
		}
	}

	@Override
	public int getCharsAdvance(DocumentModel model, CharStyle cs,
							   ParaStyle ps, ShapeStyle ss, float voffset, int currentCp, TextAnchor t3)
	{
		// Overlay runs rebuild their overlay before advancing; then the same three-way choice as
		// measureRange picks the advance routine, and its result is returned unchanged.
		RunContainer cell = getRunContainer();
		long start = getStartPosition(model);
		char[] chars = getChars(model,
				start, start + length);
		int offset;
		if (overlayMode != 0)
		{
			overlay = LayoutModeUtil.buildOverlay(
					start, startOffset, length, getParent(), ss,
					model, cs, fontInfo, true, overlayMode, layoutMode);
		}
		if ((byte) (alignment >> 4) == 0 && (alignment & 0x0F) == 0 &&
				direction != 0 &&
				direction != 1)
		{
			offset = TextPainter.advanceVertical(
					chars, fontInfo, style, voffset,
					cell, startOffset, (flags & 1) != 0, cs.rotation, this, currentCp,
					cs, ps, renderFlags);
		}
		else if (overlayMode != 0)
		{
			offset = TextPainter.advanceOverlay(
					chars, overlay, overlayOffset, fontInfo, style, voffset,
					cell, startOffset, this, currentCp, renderFlags, overlayMode, layoutMode);
		}
		else
		{
			offset = TextPainter.advance(
					chars, fontInfo, style, voffset,
					cell, startOffset, (flags & 1) != 0, cs.rotation, this, currentCp, renderFlags);
		}
		return offset;
	}

	@Override
	public void setJustifyMode(byte mode)
	{
		justifyMode = mode;
	}

	@Override
	public byte getJustifyMode()
	{
		return justifyMode;
	}

	@Override
	public void setExtraSpace(float space)
	{
		this.extraSpace = space;
	}

	@Override
	public float getExtraSpace()
	{
		return extraSpace;
	}

	/**
	 * 返回边框占用的宽度
	 */
	@Override
	public float getExtent(boolean start)
	{
		// With a border, vertical runs report the right inset and horizontal runs the bottom inset
		// whatever the start argument; without a border, 0.
		if (border != null)
		{
			if (direction != 0 && direction != 1)
			{
				return ((BorderInfo) border).getInsetRight();
			}
			return ((BorderInfo) border).getInsetBottom();
		}
		return 0;
	}

	@Override
	public void setCacheOffset(long offset)
	{
		// Narrowed to int; -1 turns off the cached read path in getChars.
		cacheOffset = (int) offset;
	}

	@Override
	public int getCacheOffset()
	{
		return cacheOffset;
	}

	@Override
	public boolean isVertical()
	{
		if ((flags & 1) != 0)
		{
			return true;
		}
		return false;
	}

	@Override
	public byte getFlags()
	{
		return flags;
	}

	@Override
	public Color getColor()
	{
		return textColor;
	}

	@Override
	public void setColor(Color color)
	{
		textColor = color;
	}

	/**
	 * 得到装饰类型
	 */
	@Override
	public byte getDecorationType()
	{

		// Compressed runs always report 3; otherwise the first set bit from 0x04 to 0x40 maps to
		// 0..4 in that order, and none set means 0.
		if (isCompressed())
		{
			return 3;
		}
		else if ((typeFlags & 0x04) != 0)
		{
			return 0;
		}
		else if ((typeFlags & 0x08) != 0)
		{
			return 1;
		}
		else if ((typeFlags & 0x10) != 0)
		{
			return 2;
		}
		else if ((typeFlags & 0x20) != 0)
		{
			return 3;
		}
		else if ((typeFlags & 0x40) != 0)
		{
			return 4;
		}
		else
		{
			return 0;
		}

	}

	/**
	 * 设置装饰类型
	 */
	@Override
	public void setDecorationType(byte decorType)
	{

		// Bits are only OR'ed, so after setting 3 and then 1 the getter reports 1, since 0x08 is
		// checked before 0x20; values outside 0..4 set the same bit as 0.
		if (decorType == 0)
		{
			typeFlags |= 0x04;
		}
		else if (decorType == 1)
		{
			typeFlags |= 0x08;
		}
		else if (decorType == 2)
		{
			typeFlags |= 0x10;
		}
		else if (decorType == 3)
		{
			typeFlags |= 0x20;
		}
		else if (decorType == 4)
		{
			typeFlags |= 0x40;
		}
		else
		{
			typeFlags |= 0x04;
		}
	}

	@Override
	public boolean isMarked()
	{
		if ((typeFlags & 0x10000) != 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public void setMarked(boolean flag)
	{
		if (flag)
		{
			// Bit 0x10000 of typeFlags, apart from the decoration bits and the character mix bits
			// 1 and 2.
			typeFlags |= 0x10000;
		}
		else
		{
			typeFlags &= ~0x10000;
		}
	}

	@Override
	public byte getDefaultMode()
	{
		return 0;
	}

	@Override
	public void setDefaultMode(byte flag)
	{
	}

	@Override
	public void setIgnoredIndex(int idx)
	{
	}

	@Override
	public byte getOverlayMode()
	{
		return overlayMode;
	}

	@Override
	public void setOverlayMode(byte overlayMode)
	{
		this.overlayMode = overlayMode;
	}

	public void setOverlay(OverlayInfo overlay)
	{
		this.overlay = overlay;
	}

	public OverlayInfo getOverlay()
	{
		return overlay;
	}

	public void setOverlayOffset(int position)
	{
		overlayOffset = position;
	}

	@Override
	public void setTabStop(int value)
	{
	}

	@Override
	public int getTabStop()
	{
		return 0;
	}

	@Override
	public void setExtraBefore(float width)
	{
	}

	@Override
	public void setExtraAfter(float height)
	{
	}

	@Override
	public float getExtraBefore()
	{
		return 0;
	}

	@Override
	public float getExtraAfter()
	{
		return 0;
	}

	@Override
	public void invalidate()
	{
	}
}
