/*
 * Lays out and paints the computed text of a document field, such as a page number, page count or
 * formatted field result, in place of the characters stored in the model. layout resolves the
 * field's format switches, the font, color, fill, effects and border from the character, shape and
 * paragraph styles, and caches them together with the computed characters. measureRange and
 * breakAt size the run from those cached chars and metrics. paint recomputes the text against the
 * current anchor and draws it with the cached styling. formatText, updateText and refreshText
 * regenerate the text later and pass any width change on to the parent row and the following
 * siblings; offsets are kept relative to the enclosing row, and dispose clears the state before
 * recycle hands the instance back to its pool.
 */
package app.text.layout3;

import app.attrs.AttributeSet2;
import app.fields.CharInfo;
import app.text.run.BaseLayout;
import app.text.run.CharStyle;
import app.text.run.FillStyle;
import app.text.run.FlagUtil;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.text.run.TextEffects;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.data.border.FontBorder;
import app.pool.Segment;
import app.pool.Poolable;
import app.edit.color.ColorScheme;
import app.edit.field.FieldText;
import app.extension.paint.PaintHook;
import app.office.effect.ShapeEffect;
import app.print.sheet.PageView;
import app.render.ParagraphFormat;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.render.layout.view.CaretRegion;
import app.geom.render.LayoutParams;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextFormatUtils;
import app.editor.input.DocumentPane;
import app.text.doc.DocumentAttributes;
import app.text.doc.OffsetType;
import app.text.doc.RichDocumentModel;
import app.fields.FieldCodeUtil;
import app.fields.FieldManager;
import app.text.field.format.FieldFormatter;
import app.text.field.shape.CellTextFormat;
import app.preview.PreviewController;
import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import game.commonkit.ThemeColorUtil;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.TextFontMetrics;
import emo.dialog.texture.TextureFill;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.ColumnInfo;
import emo.interfaces.spreadsheet.ColumnTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Rectangle;
import java.util.regex.Pattern;

/**
 * Pooled layout leaf: the Segment, slot and ready fields serve the Poolable contract, and the rest
 * is filled by layout and cleared by dispose.
 */
public class FieldTextRun extends BaseLayout implements app.geom.render.CellRef, Poolable {

    /**
     * Start offset relative to the enclosing row node; getStartOffset adds getRowOffset to make it
     * absolute.
     */
    protected int baseOffset;
    /**
     * run的长度
     */
    protected int endOffset;
    /**
     * Metrics of the font chosen in layout; measuring, breaking, baseline and descent all read it,
     * so layout must run first.
     */
    protected CompositeFontMetrics metrics;
    /**
     * Underline, outline, shadow and decoration settings; layout assigns this on every path, and
     * paint and measure read it without a null check.
     */
    protected FillStyle textStyle;
    /**
     * 是否有特殊格式的字符
     */
    private boolean hasSpecialChars;
    /**
     * Mirrors textStyle.outline || textStyle.shadowed as computed at the end of layout.
     */
    private boolean flagged;

    private byte kind;

    /**
     * Pool segment this instance belongs to, held only for the Poolable accessors.
     */
    private Segment context;
	/**
	 * Slot within the pool segment, separate from the local index used in paint.
	 */
	private int index;
	/**
	 * Pool flag: recycle returns the object to the frame cache only while this is false, then sets
	 * it true so a second recycle does nothing.
	 */
	private boolean ready= true;
	//字段，为0则为普通text。
	private byte fieldType;
	/**
	 * When true, computeText and formatText run FontUtils.convertCase over the generated
	 * characters.
	 */
	private boolean convertCase;
	public float leadingSpace;//左边空格的宽度
	public float trailingSpace;//右边空格的宽度
	public byte vertAlign;
	/**
	 * Either the document's shared field text (found in layout) or a fresh FieldText; it carries
	 * the format that FieldFormatter applies.
	 */
	private FieldText fieldText; // 对应的字段的文本

	/**
	 * Format index parsed from the field code; -1 when none, which also gates the PAGE/NUMPAGES
	 * handling in layout.
	 */
	private int fieldIndex = -1;

	protected Color fontColor;
	private char[] chars;
	public int renderFlags;
	/**
	 * Packed byte: a non-zero high or low nibble sends measureRange and breakAt down the full
	 * measuring path even for vertical text.
	 */
	private byte formatOffset;
	/**
	 * Added to every numeric value before formatting; parsed from the field code in layout.
	 */
	private int formatOffsetValue = 0;
	/**
	 * Text effects resolved in layout; paint uses its fill type to choose the text paint, and
	 * dispose releases it.
	 */
	private TextEffects shading;
	/**
	 * Gradient paint reused across paints; only its bounds are updated, and layout resets it to
	 * null so new styles rebuild it.
	 */
	private TextureFill texturePaint;
	private float spacingBefore;
	private float spacingAfter;
	public int justifyMode;
	/**
	 * Extra spacing passed to drawing and quick underline; dispose resets it to -1, not 0.
	 */
	private float letterSpacing;
	private int tabStop;
    /**
     * The run must be set before layout, which reads its cell ref and attributes.
     */
    public FieldTextRun(TextRun run){
        setRun(run);
    }
	@Override
	public int getNodeType() {
		return 23;
	}
	
	@Override
	public void setSpaceWidthIndex(int spaceWidthIndex) {
		
	}
	
	@Override
	public void setConvertCase(boolean convertCase) {
		this.convertCase = convertCase;
	}
	
	@Override
	public boolean isConvertCase() {
		return this.convertCase;
	}
	
	/**
	 * Resolves the text, font, metrics, color, fill style, effects and border for this field run,
	 * in that order, because later steps read the font and metrics set by earlier ones. The
	 * parameters come from the enclosing layout: charStyle.effects picks the view-specific path,
	 * shapeStyle and paraStyle give the background colors for contrast, and level carries bit
	 * flags.
	 */
	@Override
	public void layout(DocumentModel model,
			TextRun parent, CharStyle charStyle,
			ShapeStyle shapeStyle, ParaStyle paraStyle, int level) {
		// Style reference for fonts and colors; it may be redirected below to the leaf in front of
		// the field.
		CellRef ref = run.getCellRef();
		Anchor cellStyle = null;

		// 记录正文当中字段所在的位置
		cellStyle = FieldFormatter.getFieldCell(this);

		TextRun fieldRun = null;
		if (cellStyle != null)
			fieldRun = cellStyle.getAnchorInfo();

		DocumentAttributes id = (DocumentAttributes) model.getDocumentAttributes();

		// Absolute document offset of this run; its type drives both the field-text reuse test and
		// the page-field handling below.
		long offset = getStartOffset(model);//在文档中的偏移量；
		long type = OffsetType.getType(offset);


		// Reuse the document's stored field text only for plain text runs (fieldType 0) whose
		// anchor run carries the attribute or sits in the matching offset type; in every other
		// case a fresh FieldText is used.
		if (fieldRun != null && (id.findAttribute(fieldRun, 144) >= 0 || type == 5764607523034234880L) && fieldType == 0) {
			fieldText = id.getFieldText(fieldRun);
			fieldIndex = -1;
		} else {
			fieldText = new FieldText();
		}
		//引用的段字符的字号
		float pageFlagSize = -1;
		FieldManager intField = (FieldManager) model.getHandler(5);
		// Field that covers this offset, if any; null leaves the format, index and style reference
		// untouched.
		CharInfo bigField = intField.fieldAt(offset);

		if (bigField != null) {

			String fieldName = FieldCodeUtil.getFieldCode(model, bigField);

			if(fieldName != null){
				// The "\#" numeric picture is used only when no "\*" general switch is present;
				// for example "PAGE \# 0.00" gives the format " \# 0.00", trimmed and then
				// prefixed with one space.
				int start = fieldName.indexOf("\\*");
				int formatStart = fieldName.indexOf("\\#");
				if(start==-1 && formatStart != -1){
					String format = " " + fieldName.substring(formatStart).trim();
					fieldText.setFormat(format);
				}
				fieldIndex = FieldCodeUtil.getFormatIndex(fieldName);
				formatOffsetValue = FieldCodeUtil.getOffsetValue(fieldName);

				// For docType 1 and two offset types, page-style fields take their style from the
				// leaf just before the field instead of the run itself.
				if (charStyle.docType == 1
						&& (type == 1152921504606846976L || type == 2305843009213693952L)
						&& (bigField.getType() == 98 || bigField.getType() == 55)) {
	                if (model instanceof RichDocumentModel && ((RichDocumentModel) model).isLinked()) {
	                    ref = model.getLeafElement(bigField.getStart(model) - 1L).getCellRef();
	                    // In a linked model, a bare PAGE or NUMPAGES code, with optional spaces on
	                    // either side, also takes its font size from the leaf after the content
	                    // start, converted from points to pixels; -1 means no override.
	                    if(fieldIndex == -1 && Pattern.compile("^ *(PAGE|NUMPAGES) *$").matcher(fieldName).matches()){
	                    	pageFlagSize = id.getRunFontSize(model.getLeafElement(bigField.getContentStart(model) + 1L), parent) * DlgUtility.POINT_TO_PIXEL;
	                    }
	                } else if(fieldIndex == -1 && Pattern.compile("^(PAGE|NUMPAGES) *$").matcher(fieldName).matches()){
	                	ref = model.getLeafElement(bigField.getContentStart(model) - 1L).getCellRef();
	                }
				}
			}
		}

		// 计算字段内容文本
		chars = computeText(cellStyle);
		CellRef parentRef = (parent == null) ? null : parent.getCellRef();
		boolean styleDone = false;
		boolean withCharStyle = true;
		CellTextFormat shape = null;

		TextEditor editor = (TextEditor) getComponent();
		DocumentPane wSDocument = editor instanceof DocumentPane ? (DocumentPane) editor : null;
		CompositeFont font = null;
		// In data type 1, a cell text format applies only if the preview range covers this run's
		// start and end; otherwise shape stays null and no override is used.
		if (wSDocument != null && wSDocument.getDataType() == 1) {
			shape = wSDocument.getCellTextFormat();
			if (!PreviewController.containsRange(wSDocument, shape.getRange(), getStartOffset(model), getEndOffset(model)))
				shape = null;
		}

		// Non-normal views skip the normal font and color resolution and use fixed page-flag or
		// diagonal fonts instead.
		if (!charStyle.effects.normalText) {
			if (charStyle.effects.viewType == 14 || charStyle.effects.viewType == 27) {
				// View type 27 uses page flag 89 and view type 14 uses 0; the flag selects both
				// the font and the style attributes.
				byte pageFlag = charStyle.effects.viewType == 27 ? (byte) 89 : (byte) 0;
				font = FontCache.createPageFlagFont(id, ref, parentRef, pageFlag);
				metrics = FontCache.getCompositeFontMetrics(font);
				fontColor = id.getPageFlagColor();
				AttributeSet2 auc = new AttributeSet2(id.getStyleAttributes(id.getStyleIndex(pageFlag)));
				shading = id.createEffects(auc, auc, run.getAttributes());
				textStyle = id.createFillStyle(auc, auc, run.getAttributes());
				hasSpecialChars = id.hasComplexScript(ref, parentRef);
				textStyle.shadowed = id.getHiddenFlag(ref, parentRef, charStyle, true);
				textStyle.outline = id.getOutlineFlag(ref);
				textStyle.shadow = id.getShadowFlag(ref);
				// Page-flag styling is complete here, so the char-style fill and effects block
				// below is skipped.
				withCharStyle = false;
			} else {
				// Diagonal views use a fixed 32-unit font in black; styleDone keeps the effects
				// from being resolved later.
				if (charStyle.effects.viewType == 21 || (getScaleInfo().getDocType() == 11 && charStyle.effects.viewType == 18)) {
					font = FontCache.createDiagonalFont(id, ref, parentRef, 32.0F);
					metrics = FontCache.getCompositeFontMetrics(font);
					fontColor = Color.black;
					styleDone = true;
				}
			}
		} else {
			font = FontCache.getFont(ref, parentRef, id);
			// The stored page size replaces every sub-font's size except the Arabic one, which is
			// passed through as is.
			if (pageFlagSize > 0) {
				font = FontCache.compose(font.normalFont.deriveFont(pageFlagSize), font.asianFont.deriveFont(pageFlagSize), font.arabFont, font.fallbackFont.deriveFont(pageFlagSize),
						font.reservedFont.deriveFont(pageFlagSize), font.normalLinkFont.deriveFont(pageFlagSize), font.asianLinkFont.deriveFont(pageFlagSize));
			}
			// Rescales to the size of style 30: a target of 16 px over a current 12 px scales the
			// font by 16/12 ≈ 1.33.
			if (charStyle.effects.viewType == 23) {
				AttributeSet2 auc = new AttributeSet2(id.getStyleAttributes(30));
				float s = id.getFontSize(auc, auc) * DlgUtility.POINT_TO_PIXEL;
				font = FontCache.scale(font, s / font.getSize());
			}

			// A cell text format can override the family and point size; the size is converted to
			// pixels like the rest.
			if (shape != null) {
				String name = shape.getFontName();
				if (name != null) {
					font = (CompositeFont) font.withName(name);
				}
				float size = shape.getFontSize();
				if (size > 0) {
					font = (CompositeFont) font.deriveFont(size * DlgUtility.POINT_TO_PIXEL);
				}
			}

			// Applies the column's zoom percentage in view mode 0 when nothing is selected or the
			// layout mode is 1; a zoom of 150 scales the font by 1.5.
			if(wSDocument != null && wSDocument.getBook().getViewMode() == 0 && (wSDocument.getBook().getSelection().index == -1 || model instanceof RichDocumentModel && ((RichDocumentModel) model).getLayoutMode() ==1)) {
				long thisOffset = getStartOffset(model);
				int col = wSDocument.getCellMapper().getColumn(thisOffset);
				ColumnTable cells = wSDocument.getBook().getWorkbook().getActiveSheet().getColumns();
				ColumnInfo column = cells.getColumn(col);
				// The column count check keeps a column index beyond the sheet's table from
				// scaling the font.
				if(column != null && col < cells.getColumnCount()){
					font = FontCache.scale(font, column.getFormat().getZoom()/100f);
				}
			}

			// Metrics are taken only after every font change, so measuring matches what paint
			// draws.
			metrics = FontCache.getCompositeFontMetrics(font);

			// In shape documents, docTypes 1 and 3 leave fontColor unchanged; the others take it
			// from the enclosing shape view.
			if (EditorHelper.isShapeDocument(model.getDocType())) {
				if (model.getDocType() != 1 && model.getDocType() != 3) {
					fontColor = ShapeUtil.resolveColor(this, (ShapeLayoutView) getShapeView(), model);
				}
			} else {
				if (charStyle != null && charStyle.effects.viewType == 98) {
					fontColor = id.getNoteColor(ref, parentRef, false, shapeStyle.fillColor, paraStyle.background);
				} else {
					fontColor = id.getTextColor(ref, parentRef, false, shapeStyle.fillColor, paraStyle.background, charStyle);
					// With revisions shown, revision types 1 and 2 get the revision color and
					// every other type gets the window font color.
					if (charStyle.effects.showRevisions) {
						byte march = RevisionHelper.getInstance().getRevisionType(charStyle, this);
						if (march == 1 || march == 2)
							fontColor = id.getRevisionColor(ref, parentRef, false, shapeStyle.fillColor, paraStyle.background, true);
						else
							fontColor = UIConstants.WINDOW_FONTCOLOR;
					}
				}
			}

			if (shape != null) {
				Color c = shape.getFontColor();
				boolean autoColor = shape.isAutoColor();
				// Auto color takes a theme scheme color, but only for indices 0 to 11; outside
				// that range c keeps the format's own color.
				if (autoColor) {
					ParagraphFormat fmt = ((RichDocumentModel) model).getFormatTable().getFormat(model.getSectionIndex());
					ColorScheme colorModel = fmt.getColorScheme();
					int colorIndex = ThemeColorUtil.getColorIndex(id, fmt, model, parent.getParagraphIndex(model), -7);
					if (autoColor && colorIndex >= 0){
						if(colorIndex >= 0 && colorIndex <= 11)
							c = colorModel.getColor(null, colorIndex);
					}
				}
				// A default color with no explicit color falls back to the window font color; a
				// null color without the default flag leaves fontColor as resolved above.
				if ((c != null) || shape.isDefaultColor()) {
					fontColor =  shape.isDefaultColor() && c == null ? UIConstants.WINDOW_FONTCOLOR : c;

				}
			}
		}
		if (withCharStyle) {
			textStyle = id.resolveFillStyle(charStyle.effects, ref, parentRef, run.getAttributes());
			if (styleDone == false) {
				shading = id.resolveEffects(charStyle.effects, ref, parentRef, run.getAttributes());

				// A shape effect replaces the resolved effects. Without one, a fill type of -1
				// together with an explicit or default font color drops the fill, so paint falls
				// back to fontColor.
				if(shape != null) {
					ShapeEffect effect = shape.getEffect();
					if(effect != null) {
						shading = PreviewController.applyEffect(shading, effect);
					} else if(shading != null && shape.getFillType() == -1 && (shape.getFontColor() != null || shape.isDefaultColor()))
						shading.fill = null;
				}
			}
			if (shape != null) {
				int sty = shape.getStyleType();
				boolean ssty = shape.isStyleOn();

				// Style types 14 and 4 switch textStyle.kind between 0 and 1 or 2, and type 13
				// switches vertPos, each according to the on state.
				if (sty == 14) {
					textStyle.kind = !ssty ? (byte) 0 : (byte) 1;
				} else if (sty == 4) {
					textStyle.kind = !ssty ? (byte) 0 : (byte) 2;
				} else if (sty == 13) {
					textStyle.vertPos = !ssty ? 0 : 1;
				}
			}
			//获得上划线，下划线颜色；
			if (shape != null) {
				int off = shape.getUnderline();
				// A positive underline value from the shape overrides the fill type.
				if (off > 0) {
					textStyle.fillType = (byte) off;
				}
				Color color = shape.getUnderlineColor();
				// An explicit or auto underline color turns antialias off so paint keeps this
				// color instead of copying the current paint; if no underline type was set, type 2
				// is used.
				if (color != null || shape.isUnderlineAutoColor()) {
					textStyle.fillColor = color;
					textStyle.antialias = false;
					if (textStyle.fillType == 0) textStyle.fillType = 2;
				}
			}
	        hasSpecialChars = id.hasComplexScript(ref, parentRef);
            // Shape documents override the fill color again, fixed black for docTypes 1 and 3, and
            // resolve the underline type against the shape run.
            if(EditorHelper.isShapeDocument(model.getDocType())) {
                if (getScaleInfo().getDocType() != 1 && getScaleInfo().getDocType() != 3)
                    textStyle.fillColor = TextFormatUtils.computeColor(this, (ShapeLayoutView) getShapeView(), model);
                else
                    textStyle.fillColor = Color.BLACK;
                textStyle.fillType = TextFormatUtils.resolveUnderline(textStyle.fillType, this.run, parent, model);
            }
		}
		flagged = textStyle.outline || textStyle.shadowed;
		// Borders and backgrounds exist only for normal text without the noBorder effect.
		if (charStyle.effects.normalText && !charStyle.effects.noBorder) {
			border = LayoutUtils.createBorder(model, parent, this, id.getBorderAttrs(ref, parent));
			background = LayoutUtils.createBackground(model, parent, this);
			if (shape != null) {
				Paint p = shape.getBackground();
				if (p != null || shape.isNoBackground()) {
					background = p;
				}
				Color bgColor = shape.getBorderColor();
				int bgStyle = shape.getBorderStyle();
				// A border color or style 1 builds a half-scaled border in that color; style 2
				// rebuilds the border from null.
				if (bgColor != null || bgStyle == 1) {
					final short[] emptyBorder = id.scaleBorder(0.5f, id.withColor(bgColor, id.createBorder(0, new short[]{})));//获得边框新粗和颜色；
					final AttributeSet2 tableAttr = new AttributeSet2();
					id.setBorder(tableAttr, emptyBorder);
					border = LayoutUtils.createBorder(model, null,
							this, emptyBorder);//生成一个边框；
				} else if (bgStyle == 2) {
					final AttributeSet2 tableAttr = new AttributeSet2();
					id.setBorder(tableAttr, null);
					border = LayoutUtils.createBorder(model, null,
							this, null);//生成一个边框；
				}
			}
		}
		if (textStyle.shadowed)
			textStyle.fillType = 0x12;
		// Clears the cached gradient so the next paint builds one from the new effects.
		texturePaint = null;

		// Rotated runs get render bit 28; paint then skips them while shadowed.
		if (charStyle.rotated) {
			this.renderFlags = FontUtils.setBit(this.renderFlags, 28);
		}
		if(FlagUtil.isSet(level, 29))
			textStyle.scale =0;
		// A scaled font, when present, replaces the metrics and sets justify bit 23.
		CompositeFont cFont = FontUtils.resolveScaledFont(font, model, charStyle);
		if (cFont != null) {
			metrics = FontCache.getCompositeMetrics(cFont);
			justifyMode = FontLayoutUtil.setBit(justifyMode, (byte) 23);
		}
	}

	@Override
	public void setStartOffset(int offset) {
		baseOffset = offset;
	}

	@Override
	public long getStartOffset(DocumentModel model) {
		return getRowOffset(model) + baseOffset;
	}

	/**
	 * Stores a length, so setStartOffset must come first: start 10 then setEndOffset(14) gives a
	 * length of 4.
	 */
	@Override
	public void setEndOffset(int offset) {
		endOffset = offset - baseOffset;
	}

	@Override
	public long getEndOffset(DocumentModel model) {
		return getStartOffset(model) + endOffset;
	}

	@Override
	public int getLength() {
		return endOffset;
	}

	@Override
	public long getModelStart(DocumentModel model) {
		return model.toModelStart(getStartOffset(model));
	}

	@Override
	public long getModelEnd(DocumentModel model) {
		return model.toModelEnd(getStartOffset(model));
	}

	/**
	 * Walks up to the nearest ancestor of node type 3 or 4 and returns its model start; without
	 * one, offsets are treated as absolute.
	 */
	public long getRowOffset(DocumentModel model) {
		app.geom.render.LayoutNode row = getParent();
		while ((row) != null) {
			if (row.getNodeType() == 3 || row.getNodeType() == 4)
				return row.getModelStart(model);
			row = row.getParent();
		}
		return 0;
	}

	/**
	 * Nearest ShapeLayoutView ancestor, or null if the run is not inside a shape.
	 */
	public final app.geom.render.LayoutNode getShapeView() {
		app.geom.render.LayoutNode p = getParent();
		while ((p) != null) {
			if (p instanceof ShapeLayoutView)
				break;
			p = p.getParent();
		}
		return p;
	}

	/**
	 * Draws the background, then sets the paint from the effects, then the text, then the
	 * decorations, restoring the graphics font, color and effects at the end; X and Y are the
	 * parent origin and U is the zoom.
	 */
	@Override
	public synchronized void paint(FontConfig g, LayoutParams in, float X, float Y, float U) {
		// Rotated shadowed runs draw nothing.
		if (textStyle.shadowed && FontUtils.hasFlag(this.renderFlags,28)){
			return;
		}
		PaintHook.record(g, this, chars);

		DocumentModel model = getScaleInfo();

		float realX = this.x + X;
		float realY = this.y + Y;

		// The background is drawn first so the glyphs land on top of it.
		LayoutUtils.paintBackground(g, X, Y, this, run, model,
				textStyle, direction, false, U);

		//处理渐变背景	
		Color oldColor = g.getColor();
		int paintMode = g.getRenderMode();
		// Effect paints are used only in render mode 0; other modes and runs without effects draw
		// in the plain font color.
		if (shading != null && paintMode == 0) {
			float pang = 0;
			// The gradient angle is rotated for the text direction only while the paint is built,
			// and restored after the type 2 branch below.
			if(shading.fill != null && shading.fill.type == 2 && shading.fill.gradient != null ) {
				pang = shading.fill.gradient.angle;
				shading.fill.gradient.angle = LayoutUtils.rotateAngle(direction, pang);
			}
			g.setEffects(shading);
			// The shading gradient is rotated, turned into the shadow paint and restored at once,
			// so the stored angle never drifts across paints.
			if(shading.shading != null && shading.shading.gradient != null){
				float pang1 = shading.shading.gradient.angle;
				shading.shading.gradient.angle = LayoutUtils.rotateAngle(direction, pang1);
				g.setShadowPaint(CellAttributes3.buildTexture(shading.shading.gradient, FontCache.getRectangle(realX, realY, this.width,
						this.height, U)));
				shading.shading.gradient.angle = pang1;
			}

			// Fill types: 1 solid (fontColor if no color), 2 reused gradient resized to the run, 3
			// texture, 4 pattern; any other value leaves the paint unchanged.
			if ( shading.fill != null && shading.fill.type > 0) {
				if (shading.fill.type == 1) {
					if(shading.fill.solid.color != null) {
						g.setPaint(shading.fill.solid.color);
					} else
						g.setPaint(this.fontColor);
				} else if (shading.fill.type == 2) {
					Rectangle rect = FontCache.getRectangle(realX, realY, this.width, this.height, U);
					if (this.texturePaint == null){
						this.texturePaint = CellAttributes3.buildTexture(shading.fill.gradient, rect);
					} else{
						this.texturePaint.setBounds(rect);
					}
					g.setPaint(this.texturePaint);
					if(shading.fill.gradient != null)
						shading.fill.gradient.angle = pang;//设置回之前的方向;
				} else if (shading.fill.type == 3) {
					Rectangle rect = FontCache.getRectangle(realX, realY, this.width, this.height, U);
					g.setPaint(CellAttributes3.buildPaint(shading.fill.texture, rect));
				} else if(shading.fill.type == 4) {
					g.setPaint(CellAttributes3.buildTexturePaint(shading.fill.pattern));
				}
			} else
				g.setColor(this.fontColor);
		} else
			g.setColor(this.fontColor);
		
		// In quick mode glyphs are drawn without the baseline shift, and underlines use the quick
		// path.
		boolean shiftOrQuickCompute = FontLayoutUtil.isQuickMode(justifyMode);
		
		// 方向2、3为竖排
		if (direction != 0 && direction != 1) {
			// Vertical text advances its baseline along X and moves past the top or bottom border;
			// horizontal text moves along Y and past the left border.
			realX += shiftOrQuickCompute ? 0 : this.metrics.getBaseline(textStyle);
			if (border != null)
				realY += direction == 2 ? ((FontBorder) border).getTop()
						: -((FontBorder) border).getBottom();
		} else {
			realY += shiftOrQuickCompute ? 0 : this.metrics.getBaseline(textStyle);
			realX += border == null ? 0 : ((FontBorder) border).getLeft();
		}

		int allwidth = model.getTotalWidth();
		Font font = g.getFont();
		int index = 0;
		Font oldFont = metrics.getFont();
		// Scales the metrics font by the zoom factor U before applying it.
		if (U != 1.0f) {
			oldFont = FontCache.scale((CompositeFont) oldFont, U);
		}
		g.applyFont(oldFont, textStyle);
		// Right-to-left starts at the right edge, and direction 3 starts at the bottom.
		if (direction == 1) {
			realX += width;
		} else if (direction == 3)
			realY += height;
		
		// The mask clears bit 5, so both 1 and 0x21 match; the quick underline then starts after
		// the leading space.
		if (shiftOrQuickCompute && (textStyle.fillType & 0xdf) == 1) {
			textStyle.underlineIndent = leadingSpace;
			textStyle.underlineOrigin = (direction != 0 && direction != 1) ?
					realX + letterSpacing + trailingSpace : realY + letterSpacing + trailingSpace;
		}

		Anchor style = FieldFormatter.getEntryCell(this);

		// Recomputes the text for the current entry anchor so page-dependent values track the page
		// being painted without a relayout.
		char[] temp = computeText(style);
		if (!String.valueOf(temp).equals(String.valueOf(chars)) && !(style instanceof PageView)) {
			Component com = getComponent();
			if (com != null && com instanceof TextEditor) {
				// Formats with the editor's page number; when the result's length differs from
				// temp's, formatText also resizes this run and shifts its siblings.
				temp = formatText(LayoutUtils.getPageNumber((TextEditor) com), temp);
			}
		}

		if (temp != null) {
			LayoutUtils.drawChars(this, temp, temp.length, realX, realY, g, metrics,
					null, baseOffset, index, direction, formatOffset,
					hasSpecialChars, allwidth, 0, justifyMode, letterSpacing,
					model, U);
		}

		// Decorations are drawn for underline types above 1 or a non-zero kind; in quick mode only
		// the underline is drawn.
		if (textStyle.fillType > 1 || textStyle.kind != 0) {
			// With antialias on, decorations use the paint just used for the glyphs.
			if(textStyle.antialias)
				textStyle.paint = g.getPaint();

			if (shiftOrQuickCompute) {
				if (textStyle.fillType > 1)
					LayoutUtils.drawQuickUnderline(this, null, textStyle, g, metrics, realX, realY, width, getScale((byte) 1), leadingSpace, trailingSpace, direction, formatOffset, renderFlags, justifyMode, letterSpacing, true, U);
			} else {
				LayoutUtils.drawDecorations(this, textStyle, g, metrics, realX, realY, X, Y, width, height, leadingSpace, trailingSpace, direction, formatOffset, renderFlags, U);
			}
		}
		// 恢复style信息
		g.setFont(font);
		g.setColor(oldColor);
		if (shading != null)
			g.setEffects(TextEffects.NONE);
	}

	/**
	 * Builds the displayed characters: with no anchor it returns the anchor run's text; otherwise
	 * it derives a number from the anchor by field type, adds formatOffsetValue and formats it.
	 */
	private char[] computeText(Anchor style) {
		if (style == null) {
			return getAnchorInfo().getText().toCharArray();
		}

		int value = style.getValue();
		String str = "";

		if (fieldType == 1 || fieldType == 3) {
			// Types 1 and 3 use the anchor parent's index, or the section's start number for a
			// page view.
			if (style != null && style.getParent() != null) {

				if (style instanceof PageView)
					value = ((PageView) style).page.getSection().getFormat().getStartNumber();
				else
					value = style.getParent().getIndex();
			}
		} else if (fieldType == 2 || fieldType == 4) {
			PageLayoutView pView = (PageLayoutView) style.getParent();

			DocumentModel model = pView.getDocumentModel();
			TextRun fieldRun = style.getAnchorInfo();

			// Types 2 and 4 count the list nodes the field spans: start at index 3 and last
			// character at index 5 gives 5 - 3 + 1 = 3.
			value = LayoutUtils.indexOfNodeInList(pView, fieldRun.getEnd(model) - 1) - LayoutUtils.indexOfNodeInList(pView, fieldRun.getStart(model)) + 1;
		} else if (fieldType == 8) {
			DocumentModel model = ((PageLayoutView) style.getParent()).getDocumentModel();
			if (model != null) {
				// Type 8 turns the zero-based page index of the field start into a one-based
				// number.
				value = model.getPageIndex(style.getAnchorInfo().getStart(model)) + 1;
			}
		}

		value += formatOffsetValue;
		if (fieldType == 3 || fieldType == 4) {
			str = String.valueOf(LayoutUtils.formatNumber(this, value));
		} else if (fieldType == 2) {
			str = String.valueOf(LayoutUtils.formatPageNumber(this, fieldIndex, value));
		} else if (fieldType == 5)
			str = String.valueOf(LayoutUtils.formatNumber(this, Integer.parseInt(FieldFormatter.format(value, fieldText, this, fieldIndex))));
		else if (fieldType == 8)
			str = String.valueOf(LayoutUtils.formatPageCount(this, fieldIndex, value));
		else
			str = FieldFormatter.format(value, fieldText, this, fieldIndex);

		char[] result = str.toCharArray();

		// Case conversion works in place, and the result is then copied into a fresh array.
		if (convertCase) {
			FontUtils.convertCase(result, 0, result.length, 0);
			char[] temp = result;
			result = new char[result.length];
			System.arraycopy(temp, 0, result, 0, result.length);
		}

		return result;
	}

	/**
	 * Moves the caret one position inside this run. An offset of -1 enters from the end and -2
	 * from the start; leaving the run returns -2 to the right or -1 to the left. With start 10 and
	 * end 11: right from 10 gives 11 with side true, and right from 11 gives -2.
	 */
	@Override
	public long findNext(long offset, boolean onright,
			boolean byView, boolean[] side, boolean headingNotVisible) {
		DocumentModel model = getScaleInfo();
		if (offset == -1) {
			side[0] = false;
			offset = getEndOffset(model) - 1;
		} else if (offset == -2) {
			side[0] = true;
			offset = getStartOffset(model) + 1;
		} else if (onright) { // 向右移动
			offset++;
			long end = getEndOffset(model);
			if (offset > end) {
				offset = -2;
			} else if (offset == end) {
				side[0] = true;
			}
		} else {
			offset--;
			long start = getStartOffset(model);
			if (offset < start) {
				offset = -1;
			} else if (offset == start) {
				side[0] = false;
			}
		}
		return offset;
	}

	/**
	 * For sentinel offsets it picks the entry edge by direction, with right-to-left directions 1
	 * and 3 swapping the edges; otherwise it flips the movement for those directions and delegates
	 * to findNext.
	 */
	@Override
	public long findPrevious(long offset, boolean onright,
			boolean dirResisting, boolean[] side,
			boolean dontSupVirtualCursor) {
		if (offset < 0) {
			boolean left = false;
			DocumentModel model = getScaleInfo();
			if (offset == -1) {
				if (direction == 1 || direction == 3)
					left = true;
			} else if (direction == 0 || direction == 2)
				left = true;

			if (left) {
				side[0] = true;
				offset = getStartOffset(model) + 1;
			} else {
				side[0] = false;
				offset = getEndOffset(model) - 1;
			}
			return offset;
		}
		if (direction == 1) {
			onright = !onright;
		} else if (direction == 3) {
			onright = !onright;
		}
		return findNext(offset, onright, dirResisting, side,
				dontSupVirtualCursor);
	}

	/**
	 * Returns a zero-width (or zero-height for vertical text) caret the size of the ascent: at or
	 * before the start it sits on the leading edge, otherwise on the trailing edge, with margins
	 * applied horizontally for direction 0.
	 */
	@Override
	public CaretRegion
	getCaretRegion(long offset, boolean onright,
			CaretRegion region) {
		DocumentModel model = this.getScaleInfo();
		region = this.getBounds(region);
		if (offset <= this.getStartOffset(model)) {
			if (direction == 0)
				region.set(region.x - marginLeft, region.y , 0, this.getAscentValue(model)); // 调整位置
			else if (direction == 1)
				region.set(region.x + region.width , region.y , 0, this.getAscentValue(model)); // 调整位置
			else if(direction == 2)
				region.set(region.x, region.y , this.getAscentValue(model),0); // 调整位置
			else
				region.set(region.x, region.y + region.height , this.getAscentValue(model),0); // 调整位置
		} else {
			if (direction == 0)
				region.set(region.x + region.width + marginRight, region.y , 0, this.getAscentValue(model)); // 调整位置
			else if (direction == 1)
				region.set(region.x , region.y , 0, this.getAscentValue(model)); // 调整位置
			else if(direction == 2)
				region.set(region.x, region.y + region.height , this.getAscentValue(model),0); // 调整位置
			else
				region.set(region.x, region.y , this.getAscentValue(model),0); // 调整位置
		}
		return region;
	}

	/**
	 * Treats the field as one unit: with x 100 and width 40, X 119 hits the start and X 120 hits
	 * the end.
	 */
	@Override
	public long hitTest(float X, float Y,
			boolean[] edgeSide, boolean secondTry) {
		DocumentModel model = getScaleInfo();
		if (X < getX()
				+ getWidth() / 2) {
			edgeSide[0] = true;
			return getStartOffset(model);
		} else {
			edgeSide[0] = false;
			return getEndOffset(model);
		}
	}

	@Override
	public float measureWidth(DocumentModel model, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle) {
		long offset = getStartOffset(model);
		return measureRange(model, charStyle, paraStyle,
				shapeStyle, offset, offset + endOffset, false);
	}

	/**
	 * Measures all of chars whatever start and end are passed. Horizontal runs, or a non-zero
	 * formatOffset nibble, use the full measure; the rest use the simple one. calPos adds the
	 * border edge on the run's leading side.
	 */
	@Override
	public float measureRange(DocumentModel model, CharStyle charStyle,
			ParaStyle paraStyle, ShapeStyle shapeStyle,
			long startOffset, long endOffset, boolean calPos) {
		if (chars == null) {
			return 0.0f;
		}

		float size = 0.0f;
		if ((byte) (formatOffset >> 4) != 0 || (formatOffset & 0xf) != 0
				|| direction == 0
				|| direction == 1) {

			size = LayoutUtils.measure(
					this,
					chars,
					0,
					chars == null ? 0 : chars.length,
					metrics,
					textStyle, model, charStyle, paraStyle, shapeStyle,
					this.y, null,
					this.baseOffset, this.hasSpecialChars, this.formatOffset,
					this.direction, charStyle.maxWidth,
					Float.MAX_VALUE,
					this.renderFlags, (byte) 0, false, justifyMode, false);
			if (calPos) {
				if (direction != 0 && direction != 1){
					size += this.getBorder() == null ? 0 : ((FontBorder) this.getBorder()).getBottom();
				}else{
					size += this.getBorder() == null ? 0
							: ((FontBorder) this.getBorder()).getLeft();
				}
			}
		} else {
			size = LayoutUtils.measureSimple(chars, metrics,
					textStyle, this.y, null, this.baseOffset,
					this.hasSpecialChars, this.direction, charStyle.maxWidth,
					Float.MAX_VALUE, this.renderFlags, justifyMode);
			if (calPos) {
				size += this.getBorder() == null ? 0
						: ((FontBorder) this.getBorder()).getTop();
			}

		}
		return size;
	}

	/**
	 * Chooses the break routine with the same test as measureRange. The complex one can change
	 * endOffset, so it is saved and restored.
	 */
	@Override
	public int breakAt(DocumentModel model, CharStyle charStyle,
			ParaStyle paraStyle, ShapeStyle shapeStyle, float flag,
			int limit, TextRun parent) {
		int flags = 0;
		if ((byte) (formatOffset >> 4) == 0 && (formatOffset & 0xf) == 0
				&& direction != 0
				&& direction != 1) {
			flags = LayoutUtils.breakSimple(chars, metrics, textStyle, flag, null,
					baseOffset, hasSpecialChars, charStyle.maxWidth, this,
					getStartOffset(model), limit, charStyle, paraStyle, 0);
		} else {
			int i = this.endOffset;
			flags = LayoutUtils.breakComplex(chars, metrics, textStyle, flag, null,
					baseOffset, hasSpecialChars, charStyle.maxWidth, this,
					getStartOffset(model), limit, charStyle, paraStyle,
					shapeStyle, model,
					this.formatOffset, direction, 0, justifyMode);
			this.endOffset = i;
		}

		// Bit 4 of limit marks the first run on the line; result 2 collapses a non-first run to
		// zero size, while any other result keeps at least one character so the run is never
		// empty.
		boolean isFirst = FlagUtil.isSet(limit, 4);
		if (flags == 2) {
			if (!isFirst) {
				this.endOffset = 0;
				this.width = 0;
				this.height = 0;
			}
		} else
			if (this.endOffset == 0)
				this.endOffset = 1;
        // fieldState 2 is kept once set; otherwise the paragraph gets 2 for an updated field text
        // and 1 for any other.
        if(fieldText != null && paraStyle.fieldState != 2)
			paraStyle.fieldState = fieldText.isUpdated() ? (byte)2 : (byte)1;
		return flags;
	}

	@Override
	public float getAscentValue(DocumentModel model) {
		return metrics.romanAscent(textStyle);
	}

	/**
	 * Ascent plus descent, i.e. the run's full line extent rather than the descent alone.
	 */
	@Override
	public float getDescentValue(DocumentModel model) {
		return getAscentValue(model) + getDescent();
	}

	@Override
	public short getCharType() {
		return 0;
	}

	@Override
	public app.geom.render.LayoutNode split(DocumentModel model, long position, long modelPosition) {
		return null;
	}

	@Override
	public long hitTest(DocumentModel model, float x, float y) {
		return -1;
	}

	/**
	 * Only height 1 gives a ratio: baseline divided by roman ascent; any other value gives 0.
	 */
	@Override
	public float getBaselineRatio(int height) {
		if (height == 1) {
			float h = metrics.romanAscent(textStyle);
			return metrics.getBaseline(textStyle) / h;
		} else
			return 0f;
	}

	/**
	 * Resets the layout state, with letterSpacing at -1, before recycle; until layout runs again,
	 * chars is null and measureRange returns 0.
	 */
	@Override
	public synchronized void dispose() {
		super.dispose();
		metrics = null;
		fontColor = null;
		baseOffset = 0;
		endOffset = 0;
		width = 0;
		height = 0;
		chars = null;
		fieldText = null;
		fieldIndex = -1;
		if (shading != null) {
			shading.dispose();
			shading = null;
		}
		texturePaint = null;
		spacingBefore = 0;
		spacingAfter = 0;
		justifyMode = 0;
		letterSpacing = -1;
		tabStop = 0;
		recycle();
	}
	
	@Override
	public byte getFormatOffset() {
		return formatOffset;
	}
	
	@Override
	public void setFormatOffset(byte formatOffset) {
		this.formatOffset = formatOffset;
	}

	@Override
	public void setCached(boolean cch) {
		
	}
	
	@Override
	public boolean isCached() {
		return false;
	}
	
	public void setRun(TextRun run) {
		this.run = run;
	}
	
	/**
	 * Copies offsets, metrics, color and spacing only; chars, the styles, the effects and
	 * fieldType keep their defaults until layout runs on the copy.
	 */
	@Override
	public Object copy() {
		FieldTextRun copy = new FieldTextRun(run);
		copy.baseOffset = baseOffset;
		copy.endOffset = endOffset;

		copy.metrics = metrics;
		copy.fontColor = fontColor;

		copy.justifyMode = justifyMode;
		copy.letterSpacing = letterSpacing;
		copy.tabStop = tabStop;
		return copy;
	}
	
	@Override
	public void recycle() {
		if (!ready) {
			DrawObjectFactory.frameCache.giveBack(this);
			ready = true;
		}
	}

	@Override
	public void setInUse(boolean state) {
		ready = state;
	}
	
	@Override
	public Segment getSegment() {
		return context;
	}

	@Override
	public void setSegment(Segment context) {
		this.context = context;
	}
	
	@Override
	public int getSlot() {
		return index;
	}
	
	@Override
	public void setSlot(int index) {
		this.index = index;
	}
	
	@Override
	public float getFontOffset() {
		return textStyle.offset;
	}
	
	// '\u0640' 为阿拉伯文延长符
	@Override
	public float getKashidaWidth() {
		return metrics.cjkAdvance('\u0640', textStyle, hasSpecialChars,
				renderFlags);
	}
	 
	/**
	 * Adds one kashida advance along the line axis, to width for type 0 and height otherwise, if
	 * the line has room beyond it: advance 3 with lineWidth 5 adds 3; lineWidth 3 adds 0.
	 */
	@Override
	public float getAdjustedWidth(byte type, float lineWidth) {
		float free = metrics.cjkAdvance('\u0640', textStyle,
				hasSpecialChars, renderFlags);
		if (lineWidth - free > 0) {
			if (type == 0) {
				width += free;
			} else {
				height += free;
			}
			return free;
		} else {
			return 0f;
		}
	}

	@Override
	public FillStyle getFill() {
		return textStyle;
	}

    @Override
	public TextEffects getEffects() {
		return shading;
	}

	@Override
	public int getRenderFlags() {
		return renderFlags;
	}

	@Override
	public void setRenderFlags(int flag) {
		renderFlags = flag;
	}

	@Override
	public int getJustifyMode() {
		return justifyMode;
	}

	@Override
	public void setJustifyMode(int m) {
		justifyMode = m;
	}

	@Override
	public byte getBidiLevel() {
		return 0;
	}

	@Override
	public void setBidiLevel(byte domParent) {

	}

	@Override
	public void setLetterSpacing(float letterSpacing) {
		this.letterSpacing = letterSpacing;
	}

	@Override
	public float getLetterSpacing() {
		return letterSpacing;
	}

	@Override
	public int getTabIndex() {
		return -1; // 非停靠点
	}

	@Override
	public float getTrailingSpace() {
		return trailingSpace;
	}

	@Override
	public void setSpacingBefore(float spBefore) {
		spacingBefore = spBefore;
	}

	@Override
	public void setSpacingAfter(float sp) {
		spacingAfter = sp;
	}

	@Override
	public void setTabStop(int tabStop) {
		this.tabStop = tabStop;
	}

	@Override
	public int getTabStop() {
		return tabStop;
	}

	@Override
	public void setExtraAfter(float spAfter) {

	}

	@Override
	public void setExtraBefore(float spBefore) {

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
		return metrics;
	}

	@Override
	public void setLeadingSpace(float leadingSpace) {
		this.leadingSpace = leadingSpace;
	}

	@Override
	public void setTrailingSpace(float q) {
		trailingSpace = q;
	}

	/**
	 * Picks the metrics by the lowest set justify bit from 0 to 4 (roman, cjk, fallback, eudc,
	 * extended), cjk by default. It writes the baseline x and baseLine[1], both multiplied by the
	 * scale for the flow direction, and the scale itself into point.
	 */
	@Override
	public void computeBaseline(float[] point, DocumentModel model, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, BaselineInfo attrs, boolean upDirection, boolean sourceRun, byte axisDown, boolean ignoreMagnified, float[] baseLine, byte moveLineLen) {
		CompositeFontMetrics metrics = getFontMetrics();
		float middle = upDirection ? getX() : getY();

		TextFontMetrics metric = metrics.cjk;
		// The variable middle first holds the position along the flow and is then reused for the
		// scale.
		if (FontLayoutUtil.testBit(justifyMode, (byte) 0)) {
			metric = metrics.roman;
		}else if (FontLayoutUtil.testBit(justifyMode, (byte) 1)) {
			metric = metrics.cjk;
		}else if (FontLayoutUtil.testBit(justifyMode, (byte) 2)) {
			metric = metrics.fallback;
		}else if (FontLayoutUtil.testBit(justifyMode, (byte) 3)) {
			metric = metrics.eudc;
		}else if (FontLayoutUtil.testBit(justifyMode, (byte) 4)) {
			metric = metrics.extended;
		}

		float x = LayoutUtils.computeBaselineX(metric, baseLine, this, charStyle, sourceRun, axisDown, middle, ignoreMagnified);
		middle = upDirection ? getScale((byte) 1) : getScale((byte) 0);

		point[0] = x * middle;
		point[1] = (baseLine[1]) * middle;
		point[2] = middle;
	}

	/**
	 * One complex character is enough to switch the whole run to the complex descent.
	 */
	@Override
	public float getDescent() {
		if (hasComplexChars()) {
			return metrics.getComplexDescent(textStyle);
		} else {
			return metrics.romanDescent(textStyle);
		}
	}
	
	public boolean hasComplexChars() {
		if (chars != null) {
			int len = chars.length;
			for (int i = 0; i < len; i++) {
				if (FontUtils.isComplexChar(chars[i], hasSpecialChars)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean isFlagged() {
		return flagged;
	}
	
	@Override
	public void setVertAlign(byte value) {
		vertAlign = value;
	}

	@Override
	public byte getVertAlign() {
		return vertAlign;
	}
	
	@Override
	public void setBreadthScale(float breadthScale) {

	}

	@Override
	public float getBreadthScale() {
		return 0;
	}
	

	/**
	 * Extra extent from the border: its bottom for horizontal text and its right edge for vertical
	 * text.
	 */
	@Override
	public float getExtent(boolean draw) {
		if (border != null) {
			if (direction != 0 && direction != 1){
				return ((FontBorder) border).getRight();
			}
			return ((FontBorder) border).getBottom();
		} else {
			return 0;
		}
	}

	@Override
	public int getStartOffset() {
		return baseOffset;
	}

	/**
	 * Tests overlap only along the flow axis, after widening the run by its margins; empty
	 * rectangles on either side never intersect. With x 10, width 20 and a right margin of 2, a
	 * region starting at X 31 misses and one at X 31.9 hits.
	 */
	@Override
	public boolean intersects(float X, float Y, float width, float height) {
		float sx = this.x - marginLeft;
        float sy = this.y - marginTop;
		float runWidth = this.width;
        float runHeight = this.height;
		
        if (width <= 0 || height <= 0 || runWidth <= 0 || runHeight <= 0)
            return false;

        float eX = width + X;
        float eY = height + Y;
		float ex = runWidth + (this.x + marginRight);
		float ey = runHeight + (this.y + marginBottom);

		if((direction == 0 || direction == 1) && (sx < eX) && (X < ex)){
			return true;
        }
		else if((direction == 2 || direction == 3)
               &&  (sy < eY) && (Y < ey))
			return true;
		return false;
	}
	public FieldText getFieldText() {
		return fieldText;
	}

	public char[] getChars() {
		return chars;
	}

	@Override
	public void setPosition(long ai) {

	}

	@Override
	public int getModelIndex() {
		return 0;
	}

	public byte getFieldType() {
		return fieldType;
	}

	public void setFieldType(int fieldType) {
		this.fieldType = (byte) fieldType;
	}

	/**
	 * Regenerates the stored characters for a new page number or value.
	 */
	public void updateText(int offset) {
		chars = formatText(offset, chars);
	}

	/**
	 * Formats the value for this field type (types 0 and 5 return text as given) after adding
	 * formatOffsetValue; type 4 ignores the value and recounts the nodes its field spans.
	 */
	public char[] formatText(int offset, char[] text) {
		if (fieldType == 0 || fieldType == 5)
			return text;
		offset += formatOffsetValue;

		char[] chars = null;

		if (fieldType == 2) {
			chars = LayoutUtils.formatPageNumber(this, fieldIndex, offset);
		} else if (fieldType == 3) {
			chars = LayoutUtils.formatNumber(this, offset);
		} else if (fieldType == 4) {
			Anchor cellStyle = LayoutUtils.findCellStyle(this);

			PageLayoutView pView = (PageLayoutView) cellStyle.getParent();

			DocumentModel model = pView.getDocumentModel();
			TextRun fieldRun = cellStyle.getAnchorInfo();

			offset = (LayoutUtils.indexOfNodeInList(pView, fieldRun.getEnd(model) - 1) - LayoutUtils.indexOfNodeInList(pView, fieldRun.getStart(model)) + 1);
			chars = LayoutUtils.formatNumber(this, offset);
		} else if (fieldType == 8) {
			chars = LayoutUtils.formatPageCount(this, fieldIndex, offset);
		} else
			chars = FieldFormatter.format(offset, fieldText,
					this, fieldIndex).toCharArray();

		if (convertCase) {
			FontUtils.convertCase(chars, 0, chars.length, 0);
			char[] temp = chars;
			chars = new char[chars.length];
			System.arraycopy(temp, 0, chars, 0, chars.length);
		}
		
		// Only a change in character count triggers a resize: width 20 and a new advance of 28
		// give dif 8, the parent row of type 1 grows by 8, and following siblings shift right
		// until a shrinkable line node 30 wide narrows to 22 and stops the shift.
		if (text != null && chars.length != text.length) {

			float dif = metrics.charsAdvance(chars, 0, chars.length, textStyle, false, renderFlags) - width;
			setWidth(dif + width);

			app.geom.render.LayoutNode row = getParent();
			if (row != null && row.getNodeType() == 1) {
				row.setWidth(row.getWidth() + dif);
			}
			// 后续视图依次平移，遇到可收缩的行视图则吸收宽度差
			app.geom.render.LayoutNode next = getNext();
            // Returns either when a shrinkable node absorbs dif or when the siblings run out.
            do {
                while (next != null) {
                    if (next.getNodeType() == 0
                            && ((LineLayoutView) next).isShrinkable()) {
                        if (next.getWidth() >= dif) {
                            next.setWidth(next.getWidth() - dif);
                            return chars;
                        } else {
                            next.setX(next.getX() + dif);
                            next = next.getNext();
                        }
                    } else {
                        next.setX(next.getX() + dif);
                        next = next.getNext();
                    }
                }
                return chars;
            } while (true);
		}
		
		return chars;
	}
	
	/**
	 * Acts only for fieldType 0. It recomputes the text from the given anchor, passes any width
	 * change on like formatText, and always replaces chars.
	 */
	public void refreshText(Anchor cellStyle) {
		if (fieldType != 0) {
			return;
		}
		char[] temp = computeText(cellStyle);
		if (chars != null && temp.length != chars.length) { // 长度不一样改变

			float dif = metrics.charsAdvance(temp, 0, temp.length, textStyle, false, renderFlags) - width;
			setWidth(dif + width);

			app.geom.render.LayoutNode row = getParent();
            if (row != null && row.getNodeType() == 1) {
                row.setWidth(row.getWidth() + dif);
            }
            for (app.geom.render.LayoutNode next = getNext(); next != null; next = next.getNext()) {
                if (next.getNodeType() == 0
                        && ((LineLayoutView) next).isShrinkable()) {
                    if (next.getWidth() >= dif) {
                        next.setWidth(next.getWidth() - dif);
                        break;
                    }
                    next.setX(next.getX() + dif);
                } else {
                    next.setX(next.getX() + dif);
                }
            }
        }
		chars = temp;
	}
	/**
	 * 根据变化的字段类型，设置flag
	 */
	public void applyFieldFlags() {

		// Walks up to the nearest paragraph (type 7) or frame (type 18). In a paragraph, field
		// types 1 to 5 and 8 mark the field as changed and any other type marks the text; a frame
		// is always marked as changed.
		app.geom.render.LayoutNode layoutView = getParent();
		while (layoutView != null
				&& layoutView.getNodeType() != 7 && layoutView.getNodeType() != 18) {
			layoutView = layoutView.getParent();
		}
		if (layoutView != null) {
			if (layoutView.getNodeType() == 7) {
				if (fieldType == 1 || fieldType == 2
						|| fieldType == 3 || fieldType == 4
						|| fieldType == 5 || fieldType == 8)
					((ParagraphView) layoutView).setFieldChanged(true);

				else
					((ParagraphView) layoutView).setTextChanged(true);
			} else if (layoutView.getNodeType() == 18) {
				((TextFrame) layoutView).setFrameChanged(true);
			}
		}

	}

	@Override
	public boolean hasSpecialCharacters() {
		return hasSpecialChars;
	}

	@Override
	public byte getEmphasis() {
		return 0;
	}

	@Override
	public byte getKind() {
		return kind;
	}

	@Override
	public void setKind(byte kind) {
		this.kind = kind;
	}

	@Override
	public Color getColor() {
		return fontColor;
	}

	@Override
	public void setColor(Color color) {
		fontColor = color;
	}

	@Override
	public byte getHighlightType() {
		return 0;
	}

	@Override
	public void setHighlightType(byte flag) {

	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public void setUnderlineAdded(boolean addUnderline) {

	}
}
