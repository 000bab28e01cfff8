/*
 * Builds and draws a one-line revision label (a title, optionally with an author and a date) as a
 * text run that cannot be broken. initRevision reads the document's revision records to compose
 * the label, builds bold font metrics, sizes the run and picks its color and fill style.
 * measureVerticalMain or measureBaseline then aligns the run within a horizontal or vertical line,
 * and paintText draws it from the stored metrics, color and flags. Instances come from the static
 * pool through obtain2 and go back through reset or recycle. startX, startY, width3 and height3
 * form the box shared by the setters, the measuring methods and painting.
 */
package app.text.layout3;

import game.commonkit.DlgUtility;
import game.commonkit.ColorUtil;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.ebeans.UIConstants;

import app.attrs.AttributeSet2;
import app.comment.nav.CommentSorter;
import app.doc.util.EditorHelper;
import app.pool.ObjectPool;
import app.pool.Poolable;
import app.pool.Segment;
import app.style2.AttrStyleManager;
import app.text.run.CharStyle;
import app.text.run.FillStyle;
import app.text.run.GlyphLayout;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import g.x.b.OfdExporter;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.image.BufferedImage;

public class RevisionTextRun extends TextObject implements GlyphLayout{

	/**
	 * The run's box. getExtent and getOrigin treat type 1 as the height/y axis and any other type
	 * as the width/x axis.
	 */
	protected float startX, startY, width3, height3;


	protected short styleFlags;


	protected TextRun renderContext;
	private byte alignment2;
	private byte lineIndex;

	/**
	 * textWidth is the label's string width plus 9, set in initRevision. getTextEnd adds descent
	 * to it.
	 */
	private float textWidth, descent;

	/**
	 * Offsets are filled by measureVerticalMain (left/right), by measureBaseline (top/bottom) or
	 * all at once by setBoundsAll.
	 */
	private float topOffset;
	private float bottomOffset;
	private float leftOffset;
	private float rightOffset;
	private long startOffset;
	private long endOffset;
	
	/**
	 * Built by createFont in initRevision. paintText draws nothing while this or text is null.
	 */
	private CompositeFontMetrics fontMetrics;
	
	/**
	 * Fill style passed to the graphics when painting. getSpacingValue reads its shiftY, so it
	 * must be set by initRevision before either measure method runs.
	 */
	private FillStyle revisionStyle;
	
	private LayoutNode container2;
	
	/**
	 * Held as Object but always cast to String when painted. The measure methods skip script
	 * measurement when it is not a String.
	 */
	private Object text;

	/**
	 * Starts true, so recycle() does nothing until setInUse(false) marks the instance as handed
	 * out by the pool. This keeps a run from being released twice.
	 */
	private boolean dirty = true;
	
	private byte revisionType;
	
	private Color textColor;
	
	/**
	 * True for vertical layout. It swaps the axis that gets the ascent in paintText and the order
	 * of width and height in initRevision.
	 */
	private boolean inverted;
	
	private BufferedImage image;

	private Segment listener;
	private int index3;
	
	/**
	 * Pool shared by every run. obtain2 borrows from it and recycle gives back to it.
	 */
	public static ObjectPool cache = new ObjectPool(512, 256);

	/**
	 * Prototype handed to the pool's borrow call. It is created lazily from the node of the first
	 * obtain2 call.
	 */
	private static Poolable sharedInstance;
	
	public RevisionTextRun(TextRun node) {
		super(node);
	}
	
	@Override
	public synchronized void reset() {
		resetState();
		recycle();
	}

	/**
	 * Drops references to metrics, style, container, text, color and image so a pooled run holds
	 * none of them. It also zeroes the position and the four offsets.
	 */
	private void clearFields2() {
		fontMetrics = null;
		revisionStyle = null;
		container2 = null;
		text = null;
		renderContext = null;
		textColor = null;
		image = null;
		startX = 0;
		startY = 0;
		topOffset = 0;
		bottomOffset = 0;
		leftOffset = 0;
		rightOffset = 0;
	}

	@Override
	public void resetState() {
		super.resetState();
		clearFields2();
		width3 = 0;
		height3 = 0;
		ascent = 0;
		descent = 0;
		textWidth = 0;
		alignment2 = 0;
		styleFlags = 0;
		lineIndex = 0;
		startOffset = 0L;
		endOffset = 0L;
		flags = 0;
	}
	
	@Override
	public void refresh() {
		reset();
	}
	
	@Override
	public float getRightOffset() {
		return rightOffset;
	}

	@Override
	public Component getComponent() {
		if (container2 != null) {
			return container2.getComponent();
		}
		return null;
	}

	@Override
	public DocumentModel getDocument() {
		return container2 != null ? container2.getDocument() : null;
	}
	
	@Override
	public float getHeight() {
		return height3;
	}
	
	@Override
	public float getExtent(byte type) {
		return type == 1 ? height3 : width3;
	}
	
	@Override
	public float getOrigin(byte type) {
		if (type == 1) {
			return startY;
		} else {
			return startX;
		}
	}
	
	@Override
	public float getTopOffset() {
		return topOffset;
	}

	@Override
	public LayoutNode getContainer() {
		return container2;
	}
	
	@Override
	public float getBottomOffset() {
		return bottomOffset;
	}

	@Override
	public float getLeftOffset() {
		return leftOffset;
	}

	@Override
	public Bounds getBounds(Bounds b) {
		if (b == null) {
			b = new Bounds();
		}

		b.setBounds(startX, startY, width3, height3);
		return b;
	}
	
	@Override
	public float getWidth() {
		return width3;
	}

	@Override
	public float getX() {
		return startX;
	}

	@Override
	public float getY() {
		return startY;
	}

	@Override
	public void setRightOffset(float right) {
		rightOffset = right;
	}
	
	@Override
	public void setBounds(Bounds b) {
		startX = b.x;
		startY = b.y;
		width3 = b.width;
		height3 = b.height;
	}

	@Override
	public void setBounds(float x, float y, float w, float h) {
		startX = x;
		startY = y;
		width3 = w;
		height3 = h;
	}

	@Override
	public void setPosition(float x, float y) {
		startX = x;
		startY = y;
	}
	
	@Override
	public void setContainer(LayoutNode parent) {
		this.container2 = parent;
	}
	
	@Override
	public void setX(float x) {
		startX = x;
	}

	@Override
	public void setY(float y) {
		startY = y;
	}

	@Override
	public void setHeight(float h) {
		height3 = h;
	}

	@Override
	public void setWidth(float w) {
		width3 = w;
	}

	@Override
	public void setSize(float w, float h) {
		width3 = w;
		height3 = h;
	}

	@Override
	public void setBottomOffset(float i) {
		bottomOffset = i;
	}
	
	@Override
	public void setTopOffset(float i) {
		topOffset = i;
	}

	@Override
	public void setLeftOffset(float i) {
		leftOffset = i;
	}

	@Override
	public synchronized void paintText(FontConfig g, LayoutParams layoutParams, float startX, float y, float scale) {
		if (text == null || fontMetrics == null) {
			return;
		}
		// The exporter receives the run before the font and color are changed.
		OfdExporter.drawText(g, this);
		// Saved so later painting is not affected by this run's font, fill style or color.
		Font saved = g.getFont();
		Color color = g.getColor();
		Font f = fontMetrics.getFont();
		if(scale != 1.0f) {
			f = FontCache.scale((CompositeFont) f, scale);
		}
		g.applyFont(f, this.revisionStyle);
		g.setColor(this.textColor);
		float x, yPos;
		// With bit 4 of flags clear, the ascent is added along the line's cross axis to reach the
		// baseline. For example, origin (10, 0), startX 5, startY 2 and ascent 12, horizontal: x =
		// 15, yPos = 14. When vertical, the ascent goes to x instead.
		if (inverted) {
			x = startX + this.startX + (FontLayoutUtil.isBit4Set(flags) ? 0 : this.fontMetrics.getAscent());
			yPos = y + this.startY;
		} else {
			x = startX + this.startX;
			yPos = y + this.startY + (FontLayoutUtil.isBit4Set(flags) ? 0 : this.fontMetrics.getAscent());
		}

		char[] textChar = ((String)text).toCharArray();
		// Direction and rotation arguments switch to the vertical values when inverted is true.
		LayoutUtils.paintChars(null, textChar, textChar.length, x, yPos, g, fontMetrics, this, 0,
				0, inverted ? (short) 2 : (short) 0, inverted ? (byte) 1 : (byte) 0, false, 0, 0, flags,
				getIndent(), getDocument(), scale);
		g.setFont(saved);
		g.setColor(color);
	}
	
	@Override
	public void drawFontText(FontConfig g, float startX, float y, float scaleX, long charFlags, long alignFlags, AttributeSet2 attrs) {
	}

	@Override
	public void measureFontText(FontConfig g, float startX, float y, float scaleX, AttributeSet2 attrs) {
	}

	private void paintStub(FontConfig g, float startX, float y, float w, float h, float alpha) {
		
	}
	
	/**
	 * Composes the label by type. With type 1 it is author and date fitted into width; with type 2
	 * it is author plus title; otherwise it is the title alone. It then measures the text, sets
	 * the size along the layout direction, and picks the color, fill style and flags.
	 */
	public void initRevision(DocumentModel model, TextRun node, ShapeStyle styleRecord, byte revisionType, CharStyle charStyleRun, ParaStyle paraStyleRun,
			final long offset, byte type, float width, boolean isVertical, String user) {
		AttrStyleManager manager = (AttrStyleManager) model.getStyleManager();
		String text = getRevisionTitle(revisionType);
		fontMetrics = createFont(model, revisionType, node, styleRecord);
		if (type == 1) {
			long mini = 0;
			String user1 = "";
			String date;
			// For ordinary revision types the record whose value equals revisionType supplies time
			// and author; the last match wins. For type 17 the attributes at the end of offset are
			// read and the first record is used.
			if (revisionType != 17) {
				int[] atts1 = manager.getRevisions(model.getAttributesAt(offset));
				int flen1 = manager.countRecords(atts1);
				for (int i = 0; i < flen1; i++) {
					if (manager.getRecordValue(atts1, i) == revisionType) {
						mini = manager.getRevisionTime(atts1, i);
						user1 = manager.getRevisionAuthor(atts1, i);
					}
				}
			} else {
				int[] atts1 = manager.getRevisions(model.getAttrsAtEnd(offset));
				if (manager.countRecords(atts1) > 0) {
					mini = manager.getRevisionTime(atts1, 0);
					user1 = manager.getRevisionAuthor(atts1, 0);
				}
			}
			// Triple spaces in the formatted date are narrowed to double spaces before measuring.
			date = CommentSorter.formatDate(mini).replace("   ", "  ");
			float dateWidth = fontMetrics.stringWidth(date);
			float userWidth = fontMetrics.stringWidth(user1 + ", ");
			// If "user, date" fits, it is used whole. Otherwise the author is cut from the end one
			// character at a time, with "..." added, until it fits. Example: width 100, date 60,
			// "Alice, " 50 gives 110 > 100, so the author must fit in 40 before the date. An empty
			// author gives "..." when the date alone is too wide, or just the date otherwise.
			if (dateWidth + userWidth <= width) {
				text = user1 + ", " + date;
			} else {
				int flen = user1.length();
				if (dateWidth > width) {
					float dateWidth1 = 0;
					int i = 0;
					for (; i < flen; i++) {
						dateWidth1 = fontMetrics.stringWidth(user1.substring(0, flen - i).concat("..."));
						if (dateWidth1 <= width) {
							break;
						}
					}
					// If no prefix fits, i reaches flen and the label is "..." alone, without the
					// date.
					text = user1.substring(0, flen - i).concat("...");
				} else {
					float dateWidth1 = 0;
					int i = 0;
					for (; i < flen; i++) {
						dateWidth1 = fontMetrics.stringWidth(user1.substring(0, flen - i).concat("..."));
						if (dateWidth1 <= (width - dateWidth)) {
							break;
						}
					}
					String bf = (user1.substring(0, flen - i).concat("..."));
					// When the whole author had to be dropped, the ellipsis is dropped too and
					// only the date remains.
					if((flen - i) == 0) {
						bf = "";
					}
					text = bf + date;
				}
			}
		} else if (type == 2) {
			String cuser = "";
			DocumentModel view= model;
			// For type 17 the attributes come from the active editor's document when there is one,
			// otherwise from model.
			if(revisionType == 17 && 
					EditorHelper.getActiveEditor(model.getAppContext()) != null) {
				view = EditorHelper.getActiveEditor(model.getAppContext()).getDocument();
			}
			if(revisionType == 17) {
				int[] atts1 = manager.getRevisions(view.getAttrsAtEnd(offset));
				int flen1 = manager.countRecords(atts1);
				if(flen1 > 0) {
					cuser = manager.getRevisionAuthor(atts1, 0);
				}
			} else if(revisionType != 0){
				int[] atts1 = manager.getRevisions(view.getAttributesAt(offset));
				int flen1 = manager.countRecords(atts1);
				
				for (int i = 0; i < flen1; i++) {
					if (manager.getRecordValue(atts1, i) == revisionType) {
						cuser = manager.getRevisionAuthor(atts1, i);
					}
				}
			}else {
				// Type 0 uses a fixed title and takes the author from the user argument instead of
				// the revision records.
				text ="批注";
				cuser = user;
			}
			// Author, a space, then the title. The author is empty when no matching record is
			// found.
			text = cuser +" "+ text;
		}
		this.revisionType = revisionType;
		inverted = isVertical;
		this.text = (text);
		String strContent = text;
		// The fixed 9 is added to the measured string width. In vertical mode width and height
		// swap, so the extent along the line is always textWidth.
		this.textWidth = fontMetrics.stringWidth(strContent) + 9;
		this.ascent = (fontMetrics.getAscent());
		if(isVertical) {
			this.setSize(fontMetrics.getHeight(),  this.textWidth);
		}else {
			this.setSize(this.textWidth,  fontMetrics.getHeight());
		}
		// Types 1 and 2 take the color from an attribute of this style record, with a sentinel
		// value falling back to the window font color, and resolve the fill from the character
		// effects. Other types use the window font color and a plain fill whose kind becomes 1
		// when a flag attribute equals 1.
		short[] fillattrs = manager.findStyleRecord(153);
		if(revisionType == 1 || revisionType == 2) {
			int fillType =  manager.getAttrValue(fillattrs, -303);;
			if(fillType == -2147483647) {
				textColor = UIConstants.WINDOW_FONTCOLOR;
			}else {
				textColor = ColorUtil.getColor(fillType);
			}
			AttributeSet2 reff = new AttributeSet2(fillattrs);
			revisionStyle = manager.resolveStyle(charStyleRun.effects, reff, reff, null);
		}else {
			textColor = UIConstants.WINDOW_FONTCOLOR;
			revisionStyle = new FillStyle();
			if(manager.getAttrValue(fillattrs, -298) == 1) {
				revisionStyle.kind = 1;
			}
		}
		// Only when type is not 1 and charStyleRun.endOffset is 1: bit 4 (which makes paintText
		// skip the ascent), bit 5 for boxed text, the packed script style and bit 12 for vertical.
		if(type != 1 && charStyleRun.endOffset == 1) {
			flags = FontLayoutUtil.setBit(flags, (byte) 4);
			flags = charStyleRun.boxed ? FontLayoutUtil.setBit(flags, (byte) 5) : flags;
			flags = FontLayoutUtil.packScriptStyle(flags, styleRecord.fillStyle, paraStyleRun.writingMode);
			if(inverted) {
				flags = FontLayoutUtil.setBit(flags, (byte) 12);
			}
		}
	}
	
	/**
	 * Builds bold metrics from a bold attribute set, scaling the style font by (font size + 0.5) /
	 * point size in pixels. Example: font size 12 and size 16 give 12.5 / 16 = 0.78125. The type,
	 * node and styleRecord arguments are not read.
	 */
	private CompositeFontMetrics createFont(DocumentModel model, long type, TextRun node, ShapeStyle styleRecord) {
		float size = 0f;
		AttrStyleManager manager = (AttrStyleManager) model.getStyleManager();
		AttributeSet2 attrs = new AttributeSet2();
		manager.setBold(attrs, true);
		manager.setAttr284(attrs, true);
		float fontSize304 = manager.getFontSize(attrs, attrs);
		size = fontSize304 * DlgUtility.POINT_TO_PIXEL;
		Font font = FontCache.getStyledFontGroup(manager, 153, attrs);
		float height = (font.getSize() + 0.5f) / size;
		font = FontCache.scale((CompositeFont) font, height);
		font = FontCache.deriveStyle((CompositeFont) font, java.awt.Font.BOLD);
		CompositeFontMetrics metrics = FontCache.getCompositeMetrics((CompositeFont) font);
		return metrics;
	}
	
	/**
	 * Maps revision type 1, types 12/17/19 and type 2 to fixed titles. Any other type keeps the
	 * default title.
	 */
	public String getRevisionTitle(byte type){
		String text = "暂时未实现的修订属性";
		switch (type) {
		case (byte) 1:
			text = "插入的内容:";
			break;
		case (byte) 12:
		case (byte) 17:
		case (byte) 19:
			text = "带格式的:";
			break;
		case (byte) 2:
			text = "删除的内容:";
		default:
			break;
		}
		return text;
	}

	// Fits the run into a horizontal line using the metrics of every script its text contains.
	@Override
	protected float measureVerticalMain(CharStyle charStyle, ShapeStyle styleRecord, float lineAscent, float lineDescent, boolean fitGrid, boolean strictAscent) {
		// For each of the five script bits present in the text, the largest height and ascent are
		// kept. lineAscent is raised to the shifted ascent, clamped at zero, plus padding.
		float maxHeight = 0.0F;
		float maxAscent = 0.0F;
		float padding = getAscentPadding();
		float shift = getSpacingValue();
		if (text instanceof String) {
			int scripts = FontUtils.getScriptMask(((String) text).toCharArray(), 0, ((String) text).length(), fontMetrics, FontUtils.defaultBold(), getLanguageContext(), flags, true, false);
			if (FontLayoutUtil.testBit(scripts, (byte) 0)) {
				float height = FontUtils.getScriptHeight(fontMetrics.firstScriptMetrics, fitGrid, charStyle.boxed, charStyle.startOffset);
				maxHeight = height > maxHeight ? height : maxHeight;
				float scriptAscent = FontUtils.getScriptAscent(fontMetrics.firstScriptMetrics, styleRecord.fillStyle, fitGrid, charStyle.boxed, charStyle.startOffset, strictAscent);
				maxAscent = scriptAscent > maxAscent ? scriptAscent : maxAscent;
				float shifted = scriptAscent + shift;
				float top = shifted < 0.0F ? 0.0F : shifted;
				lineAscent = top + padding > lineAscent ? top + padding : lineAscent;
			}
			if (FontLayoutUtil.testBit(scripts, (byte) 1)) {
				float height = FontUtils.getScriptHeight(fontMetrics.secondScriptMetrics, fitGrid, charStyle.boxed, charStyle.startOffset);
				maxHeight = height > maxHeight ? height : maxHeight;
				float scriptAscent = FontUtils.getScriptAscent(fontMetrics.secondScriptMetrics, styleRecord.fillStyle, fitGrid, charStyle.boxed, charStyle.startOffset, strictAscent);
				maxAscent = scriptAscent > maxAscent ? scriptAscent : maxAscent;
				float shifted = scriptAscent + shift;
				float top = shifted < 0.0F ? 0.0F : shifted;
				lineAscent = top + padding > lineAscent ? top + padding : lineAscent;
			}
			if (FontLayoutUtil.testBit(scripts, (byte) 2)) {
				float height = FontUtils.getScriptHeight(fontMetrics.thirdScriptMetrics, fitGrid, charStyle.boxed, charStyle.startOffset);
				maxHeight = height > maxHeight ? height : maxHeight;
				float scriptAscent = FontUtils.getScriptAscent(fontMetrics.thirdScriptMetrics, styleRecord.fillStyle, fitGrid, charStyle.boxed, charStyle.startOffset, strictAscent);
				maxAscent = scriptAscent > maxAscent ? scriptAscent : maxAscent;
				float shifted = scriptAscent + shift;
				float top = shifted < 0.0F ? 0.0F : shifted;
				lineAscent = top + padding > lineAscent ? top + padding : lineAscent;
			}
			if (FontLayoutUtil.testBit(scripts, (byte) 3)) {
				float height = FontUtils.getScriptHeight(fontMetrics.fourthScriptMetrics, fitGrid, charStyle.boxed, charStyle.startOffset);
				maxHeight = height > maxHeight ? height : maxHeight;
				float scriptAscent = FontUtils.getScriptAscent(fontMetrics.fourthScriptMetrics, styleRecord.fillStyle, fitGrid, charStyle.boxed, charStyle.startOffset, strictAscent);
				maxAscent = scriptAscent > maxAscent ? scriptAscent : maxAscent;
				float shifted = scriptAscent + shift;
				float top = shifted < 0.0F ? 0.0F : shifted;
				lineAscent = top + padding > lineAscent ? top + padding : lineAscent;
			}
			if (FontLayoutUtil.testBit(scripts, (byte) 4)) {
				float height = FontUtils.getScriptHeight(fontMetrics.fifthScriptMetrics, fitGrid, charStyle.boxed, charStyle.startOffset);
				maxHeight = height > maxHeight ? height : maxHeight;
				float scriptAscent = FontUtils.getScriptAscent(fontMetrics.fifthScriptMetrics, styleRecord.fillStyle, fitGrid, charStyle.boxed, charStyle.startOffset, strictAscent);
				maxAscent = scriptAscent > maxAscent ? scriptAscent : maxAscent;
				float shifted = scriptAscent + shift;
				float top = shifted < 0.0F ? 0.0F : shifted;
				lineAscent = top + padding > lineAscent ? top + padding : lineAscent;
			}
			// flags is overwritten with the returned mask. Text that is not a String leaves the
			// height and ascent at 0.
			flags = scripts;
		}
		height3 = maxHeight;
		setBaselineOffset(maxAscent);
		// Moves the run down so its baseline meets the line's. Example: lineAscent 20, shift 0,
		// maxAscent 15 gives offset 5; with lineDescent 5 and maxHeight 18, rightOffset = 20 + 5 -
		// 5 - 18 = 2.
		float offset = lineAscent - shift - maxAscent;
		startY += offset;
		leftOffset = offset;
		rightOffset = lineAscent + lineDescent - offset - maxHeight;
		return lineAscent;
	}

	// Same as measureVerticalMain for a vertical line; the run is moved along x.
	@Override
	protected float measureBaseline(CharStyle charStyle, float lineAscent, float lineDescent, boolean fitGrid, boolean strictAscent, byte fillStyle) {
		// Tracks the largest descent (height minus ascent) instead of ascent, and uses the
		// fillStyle argument rather than a style record.
		float maxHeight = 0.0F;
		float maxDescent = 0.0F;
		float padding = getAscentPadding();
		float shift = getSpacingValue();
		if (text instanceof String) {
			int scripts = FontUtils.getScriptMask(((String) text).toCharArray(), 0, ((String) text).length(), fontMetrics, FontUtils.defaultBold(), getLanguageContext(), flags, true, false);
			if (FontLayoutUtil.testBit(scripts, (byte) 0)) {
				float height = FontUtils.getScriptHeight(fontMetrics.firstScriptMetrics, fitGrid, charStyle.boxed, charStyle.startOffset);
				maxHeight = height > maxHeight ? height : maxHeight;
				float scriptAscent = FontUtils.getScriptAscent(fontMetrics.firstScriptMetrics, fillStyle, fitGrid, charStyle.boxed, charStyle.startOffset, strictAscent);
				maxDescent = height - scriptAscent > maxDescent ? height - scriptAscent : maxDescent;
				float shifted = scriptAscent + shift;
				float top = shifted < 0.0F ? 0.0F : shifted;
				lineAscent = top + padding > lineAscent ? top + padding : lineAscent;
			}
			if (FontLayoutUtil.testBit(scripts, (byte) 1)) {
				float height = FontUtils.getScriptHeight(fontMetrics.secondScriptMetrics, fitGrid, charStyle.boxed, charStyle.startOffset);
				maxHeight = height > maxHeight ? height : maxHeight;
				float scriptAscent = FontUtils.getScriptAscent(fontMetrics.secondScriptMetrics, fillStyle, fitGrid, charStyle.boxed, charStyle.startOffset, strictAscent);
				maxDescent = height - scriptAscent > maxDescent ? height - scriptAscent : maxDescent;
				float shifted = scriptAscent + shift;
				float top = shifted < 0.0F ? 0.0F : shifted;
				lineAscent = top + padding > lineAscent ? top + padding : lineAscent;
			}
			if (FontLayoutUtil.testBit(scripts, (byte) 2)) {
				float height = FontUtils.getScriptHeight(fontMetrics.thirdScriptMetrics, fitGrid, charStyle.boxed, charStyle.startOffset);
				maxHeight = height > maxHeight ? height : maxHeight;
				float scriptAscent = FontUtils.getScriptAscent(fontMetrics.thirdScriptMetrics, fillStyle, fitGrid, charStyle.boxed, charStyle.startOffset, strictAscent);
				maxDescent = height - scriptAscent > maxDescent ? height - scriptAscent : maxDescent;
				float shifted = scriptAscent + shift;
				float top = shifted < 0.0F ? 0.0F : shifted;
				lineAscent = top + padding > lineAscent ? top + padding : lineAscent;
			}
			if (FontLayoutUtil.testBit(scripts, (byte) 3)) {
				float height = FontUtils.getScriptHeight(fontMetrics.fourthScriptMetrics, fitGrid, charStyle.boxed, charStyle.startOffset);
				maxHeight = height > maxHeight ? height : maxHeight;
				float scriptAscent = FontUtils.getScriptAscent(fontMetrics.fourthScriptMetrics, fillStyle, fitGrid, charStyle.boxed, charStyle.startOffset, strictAscent);
				maxDescent = height - scriptAscent > maxDescent ? height - scriptAscent : maxDescent;
				float shifted = scriptAscent + shift;
				float top = shifted < 0.0F ? 0.0F : shifted;
				lineAscent = top + padding > lineAscent ? top + padding : lineAscent;
			}
			if (FontLayoutUtil.testBit(scripts, (byte) 4)) {
				float height = FontUtils.getScriptHeight(fontMetrics.fifthScriptMetrics, fitGrid, charStyle.boxed, charStyle.startOffset);
				maxHeight = height > maxHeight ? height : maxHeight;
				float scriptAscent = FontUtils.getScriptAscent(fontMetrics.fifthScriptMetrics, fillStyle, fitGrid, charStyle.boxed, charStyle.startOffset, strictAscent);
				maxDescent = height - scriptAscent > maxDescent ? height - scriptAscent : maxDescent;
				float shifted = scriptAscent + shift;
				float top = shifted < 0.0F ? 0.0F : shifted;
				lineAscent = top + padding > lineAscent ? top + padding : lineAscent;
			}
			flags = scripts;
		}
		// The cross-axis size goes to width3 because the line is vertical.
		width3 = maxHeight;
		setBaselineOffset(maxDescent);
		// Offset is measured from the descent side. Example: lineDescent 6, shift 0, maxDescent 4
		// moves the run 2 along x.
		float offset = lineDescent + shift - maxDescent;
		startX += offset;
		topOffset = offset;
		bottomOffset = lineAscent + lineDescent - offset - maxHeight;
		return lineAscent;
	}

	@Override
	public CompositeFontMetrics getMetrics() {
		return fontMetrics;
	}

	public byte getRevisionType() {
		return revisionType;
	}

	

	@Override
	public float getSpacingValue() {
		// Throws if initRevision has not set revisionStyle.
		return revisionStyle.shiftY;
	}

	@Override
	public float getBaselineShift() {
		return 0;
	}

	@Override
	public boolean isBreakable() {
		return false;
	}

	@Override
	public byte getBreakType() {
		return 0;
	}

	@Override
	public boolean hasCjkChars() {
		return false;
	}

	@Override
	public float getTextStart() {
		 return textWidth;
	}

	@Override
	public float getTextWidth() {
		return ascent;
	}

	@Override
	public float getTextEnd() {
		return textWidth + descent;
	}

	@Override
	public float getAdvance() {
		return descent;
	}

	@Override
	public int getGlyphIndex(int g) {
		return 0;
	}

	@Override
	public int indexAtX(float x) {
		return 0;
	}

	@Override
	public float getBaselineShift(boolean useBaseline) {
		return 0;
	}

	@Override
	public short getType() {
		return 9;
	}

	@Override
	public float getCharWidth(int g) {
		return 0;
	}

	@Override
	public int getCharGlyph(int g) {
		return 0;
	}

	@Override
	public void setHighlighted(boolean b) {
		
	}

	@Override
	public void setMode(int mode) {
		
	}

	@Override
	public boolean canJoin(char first, char second, int position, String context) {
		return false;
	}

	@Override
	public void drawGlyph(FontConfig g, float x, float y, int index, byte type, short rotation, byte direction, float scale, int length) {
		
	}

	@Override
	public void setBoundsAll(float i, float j, float l, float r) {
		topOffset = i;
		bottomOffset = j;
		leftOffset = l;
		rightOffset = r;
	}

	@Override
	public short getStyleFlags() {
		return styleFlags;
	}

	@Override
	public void setStyleFlags(short flags) {
		styleFlags = flags;
	}

	public float hitTest(long atClick, float width, CharStyle justComposite, ParaStyle paraStyle, ShapeStyle styleRecord, DocumentModel documentView) {
		return 0;
	}

	@Override
	public int getLength() {
		return 0;
	}

	public float measureChar(int index, char current, char next, FillStyle style, String content, int start, float width, boolean vertical) {
		return 0;
	}

	@Override
	public Object getContent() {
		return text;
	}

	public void setContent(Object text) {
		this.text = text;
	}

	@Override
	public void setSource(TextRun node) {
		renderContext = node;
	}

	@Override
	public Object copy() {
		RevisionTextRun textObject = new RevisionTextRun(renderContext);
		textObject.startX = this.startX;
		textObject.startY = this.startY;
		textObject.ascent = this.ascent;
		return textObject;
	}

	@Override
	public void recycle() {
		// The flag is set after giving back, so a second call before setInUse(false) does nothing.
		if (!dirty) {
			cache.giveBack(this);
			dirty = true;
		}
	}

	@Override
	public void setInUse(boolean dirty) {
		// Passing false arms recycle so the next reset returns this run to the pool.
		this.dirty = dirty;
	}

	@Override
	public Segment getSegment() {
		return this.listener;
	}

	@Override
	public void setSegment(Segment listener) {
		this.listener = listener;
	}

	@Override
	public int getIndex() {
		return index3;
	}

	@Override
	public void setIndex(int index) {
		this.index3 = index;
	}

	public static RevisionTextRun obtain2(TextRun node) {
		// The pool borrows against the prototype. The borrowed run's source is then set to the
		// caller's node, replacing any previous one.
		if (sharedInstance == null) {
			sharedInstance = new RevisionTextRun(node);
		}
		RevisionTextRun rect = (RevisionTextRun) cache.borrow(sharedInstance);
		rect.setSource(node);
		return rect;
	}
	

	@Override
	public FillStyle getLayoutRun() {
		return revisionStyle;
	}
}
