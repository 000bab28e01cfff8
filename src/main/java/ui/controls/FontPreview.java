/*
 * A read-only text editor that shows a preview of character formatting, a dropped clip item or a
 * bordered string. Every constructor first calls initLayout, which sets up the view and stores the
 * document and its style handler; most later methods use those fields. For a character preview,
 * applyCharacterStyle normalizes a copy of the incoming style in applyDefaults and resolves theme
 * colors through colorTable and colorMap. It then writes paragraph and character attributes over
 * the sample range and picks a paragraph format from the laid-out width. paint sets text
 * anti-aliasing, draws a rounded frame, paints the content inside a 4-pixel inset and, for type 0,
 * draws its own underline for large text and two short guide lines.
 */
package ui.controls;

import game.commonkit.DlgUtility;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;
import emo.system.link.ClipItem;

import app.align.StyleAttributes;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.chart.style.ColorPalette;
import app.chart.style2.CharacterStyle;
import app.chart.style2.NumberUtils2;
import app.doc.model.DocumentModel;
import app.doc.util.CellUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.props.ColorScheme;
import app.text.stat.format.FormatUtil;
import app.doc.border.BorderUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.util.List;

import javax.swing.border.LineBorder;

public class FontPreview extends TextEditor {

	/**
	 * Selects behaviour: 0 is the character preview with custom underline and guide painting, 1
	 * inserts a clip item and uses vertical alignment 0, and 2 and 3 skip the sample text at
	 * construction.
	 */
	private int previewType;
	private String sampleText;
	private CellFormat docStyle;
	private CharacterStyle charAttrs;
	/**
	 * Holds the underline type taken from the current style; applyCharacterStyle restores it after
	 * applying the style with the underline cleared, and paint may change 1 to 2.
	 */
	private int alignment;
	private DocumentModel document6;
	/**
	 * Four values handed to FormatUtil.applyTheme and CellUtil.applyStyleChange; only initSample
	 * fills it, so the clip constructor leaves it null.
	 */
	private long[] range;
	private AttributeSet2 attrSet;
	private TextFontMetrics renderFont;
	private ColorPalette colorTable;
	/**
	 * Passed to colorTable.getMappedColor together with a scheme index when resolving font and
	 * underline colors.
	 */
	private int[] colorMap;
	private ClipItem clipItem;

	private static final long serialVersionUID = 1L;

	/**
	 * Only type 0 gets a default character style at construction; types 2 and 3 start empty with
	 * sampleText null.
	 */
	public FontPreview(int previewType, String sampleText) {
		super(15);
		tabStore(false);
		this.previewType = previewType;
		initLayout(previewType);
		if (previewType != 2 && previewType != 3)
			initSample(sampleText);
		switch (this.previewType) {
		case 0:
			applyCharacterStyle(CharacterStyle.createDefault());
			break;
		default:
			break;
		}
	}

	/**
	 * The palette and map are assigned after the delegated constructor, so the default style
	 * applied there for type 0 is built while colorTable is still null and no scheme index is
	 * resolved.
	 */
	public FontPreview(int previewType, ColorPalette colorTable, String sampleText, int[] colorMap) {
		this(previewType, sampleText);
		this.colorTable = colorTable;
		this.colorMap = colorMap;
	}

	/**
	 * Skips tabStore and initSample, so sampleText and range stay null; only type 1 inserts the
	 * clip at offset 0.
	 */
	public FontPreview(int previewType, ClipItem clipItem) {
		super(15);
		this.previewType = previewType;
		this.clipItem = clipItem;
		initLayout(previewType);
		if (previewType == 1) {
			document6.insertClip(0L, clipItem);
		}
	}

	@Override
	public void resizeView(int w, int h) {
		setBounds(getX(), getY(), w, h);
	}

	/**
	 * Removes the old sample by its stored length starting at offset 0, so it relies on the
	 * document still holding that text at the start; null or empty text falls back to the built-in
	 * sample.
	 */
	public void setSampleText(String text) {
		if (sampleText != null) {
			remove(0L, sampleText.length());
		}
		initSample(text);
	}

	/**
	 * initView runs before the caret is reached through the editor UI, and the document is fetched
	 * only after that setup; document6 and docStyle are then used by every later method.
	 */
	private void initLayout(int previewType) {
		setBackground(UIConstants.WINDOW_BACKCOLOR);
		setEditable(false);
		setNoDrawFlag(false);
		initView();
		setRequestFocusEnabled(false);
		getEditorUI().getCaretHandler().getCaret().setState(-1);
		setBounds(0, 0, getWidth(), getHeight());
		setBorder(new LineBorder(Color.black));
		document6 = getDocument();
		document6.setDocumentType(document6.getDefaultDocumentType());
		docStyle = document6.getStyleHandler();
	}

	/**
	 * The text is inserted at offset 0 with an empty attribute set and the caret moved to the
	 * start; for a sample "Hello" range becomes {1, 0, 0, 5}.
	 */
	private void initSample(String sampleText) {
		if (sampleText == null || sampleText.length() == 0) {
			this.sampleText = "\u96c6\u6210\u521b\u65b0 AaBbCc";
		} else {
			this.sampleText = sampleText;
		}
		insertString(0L, this.sampleText, new AttributeSet2());
		getSelectionHandler().moveCaret(0L);
		range = new long[4];
		range[0] = 1L;
		range[1] = 0L;
		range[2] = 0L;
		range[3] = this.sampleText.length();
	}

	public void acceptList(List relations) {

	}

	/**
	 * Element 0 is either a ClipItem or a String and element 1 an Integer: a line style for the
	 * clip, a border color for the string. An empty or null list leaves the content unchanged.
	 */
	public void insertDropped(List relations) {
		if (relations == null || relations.size() == 0) {
			return;
		}
		if (relations.get(0) instanceof ClipItem) {
			ClipItem lineStyleItem = (ClipItem) relations.get(0);
			if (lineStyleItem == null) {
				beginUpdate();
				// With no clip item the whole of area 0 is removed, whereas the path below removes
				// all but its final position before inserting.
				remove(0L, document6.getAreaLength(0L));
				endUpdate();
				return;
			}
			beginUpdate();
			remove(0L, document6.getAreaLength(0L) - 1L);
			// Margins of 20 and 0 are set on the edit component in a separate update before the
			// new content is inserted.
			getContext().getEditComponent().setMargins(20.0F, 0.0F);
			endUpdate();
			beginUpdate();
			document6.insertClip(0L, lineStyleItem);
			int lineStyle = (Integer) relations.get(1);
			BorderUtil.setLineStyle(document6, 0L, document6.getAreaLength(0L) - 1L,
					lineStyle);
			// Because i is also incremented inside the body, applyLineStyle runs nine times, on
			// entry values 0, 2, 4 and so on up to 16.
			for (int i = 0; i <= 16; i++) {
				i++;
				EditorHelper.applyLineStyle(document6, 0L,
						document6.getAreaLength(0L) - 1L, true);
			}
			endUpdate();
			return;
		} else {
			String sampleText = (String) relations.get(0);
			if (sampleText == null || sampleText.length() == 0) {
				beginUpdate();
				remove(0L, document6.getAreaLength(0L));
				endUpdate();
				return;
			}
			beginUpdate();
			remove(0L, document6.getAreaLength(0L) - 1L);
			getContext().getEditComponent().setMargins(20.0F, 0.0F);
			endUpdate();
			beginUpdate();
			// The string path builds fresh attributes with border width 2, font size 21 and the
			// border color from element 1, and inserts the text at offset 0 directly into the
			// document.
			CellFormat docStyleV = document6.getStyleHandler();
			attrSet = new AttributeSet2();
			docStyleV.setBorderWidth(attrSet, 2);
			docStyleV.setFontSize(attrSet, 21.0f);
			int color2 = (Integer) relations.get(1);
			docStyleV.setBorderColor(attrSet, color2);
			document6.insertString(0L, sampleText, attrSet);
			endUpdate();
		}
	}

	@Override
	public void applyCharacterStyle(CharacterStyle cFS) {
		beginUpdate();
		charAttrs = (CharacterStyle) cFS.clone();
		if (cFS.getTheme() != null) {
			charAttrs.setTheme((StyleAttributes) cFS
					.getTheme().clone());
		}
		alignment = charAttrs.getUnderlineType();
		applyDefaults();
		String fontFamily = charAttrs.getAsiaFontName();
		String family = charAttrs.getLatinFontName();
		if (fontFamily == null || fontFamily.length() == 0) {
			fontFamily = family;
		}
		// The Asian font name wins and the Latin name is the fallback when it is empty; the point
		// size is converted to pixels, and the metrics feed the height checks here and in paint.
		renderFont = FontCache.getFamilyMetrics(FontCache.getFamilyFont(
				fontFamily,
				charAttrs.getFontStyle(),
				DlgUtility.toPixels(charAttrs.getFontSize())));
		// Above 40 points, or when the text is as tall as the component, the underline type is
		// zeroed before the style is applied, leaving paint to draw the underline itself; the
		// saved value is put back after CellUtil.applyStyleChange.
		if (charAttrs.getFontSize() > 40.0f
				|| renderFont.getHeight() >= getHeight()) {
			charAttrs.setUnderlineType(0);
		}
		attrSet = new AttributeSet2();
		// For type 0 the dash pattern of paragraph 0 is copied and a non-zero getBottomMargin
		// value is reset through setPercent46. Above 42 points vertical alignment 2 is used, and
		// above 48 setPercent46 also gets minus a tenth of the size, so 60 points gives -6.0.
		// Otherwise alignment 1 is used.
		if (previewType == 0) {
			float fontSize = charAttrs.getFontSize();
			short[] oldDash = docStyle.getDashPattern(document6.getParagraphElement(0L));
			short[] dash = new short[oldDash.length];
			System.arraycopy(oldDash, 0, dash, 0, oldDash.length);
			if (dash != null && docStyle.getBottomMargin(dash) != 0.0f) {
				dash = docStyle.setPercent46(dash, 0.0f);
			}
			if (fontSize > 42.0f) {
				docStyle.setVerticalAlignment(attrSet, 2);
				if (fontSize > 48.0f) {
					dash = docStyle.setPercent46(dash, -fontSize / 10.0f);
				}
				docStyle.setDashPattern(attrSet, dash);
			} else {
				docStyle.setVerticalAlignment(attrSet, 1);
				docStyle.setDashPattern(attrSet, dash);
			}
		} else if (previewType == 1) {
			docStyle.setVerticalAlignment(attrSet, 0);
		}
		labelText(attrSet, 0L, 1L, false);
		attrSet = new AttributeSet2();
		// A theme background other than the window color marks isSetThemeFore. A theme color equal
		// to the window background is cleared unless that flag is set, and never when emboss or
		// engrave is 2. A theme level other than -1, with a palette present, replaces the color
		// from colorTable.
		StyleAttributes style = charAttrs.getTheme();
		boolean isSetThemeFore = false;
		if (style != null) {
			int themeBack = -1;
			if (style == null) {
				isSetThemeFore = false;
			} else if (style.getBackground() == null) {
				isSetThemeFore = false;
			} else if (style.getBackground().equals(
					UIConstants.WINDOW_BACKCOLOR)) {
				isSetThemeFore = false;
			} else {
				isSetThemeFore = true;
			}
			if (style.getColor() != null) {
				if (cFS.getEmboss() != 2
						&& cFS.getEngrave() != 2) {
					if (style.getColor().equals(UIConstants.WINDOW_BACKCOLOR)
							&& !isSetThemeFore) {
						style.setColor(null);
					}
				}
			}
			themeBack = style.getLevel();
			if (themeBack != -1 && colorTable != null) {
				style.setColor(colorTable.getColor(themeBack));
				if (style.getColor() != null) {
					if (cFS.getEmboss() != 2
							&& cFS.getEngrave() != 2) {
						if (style.getColor().equals(
								UIConstants.WINDOW_BACKCOLOR)) {
							style.setColor(null);
						}
					}
				}
			}
		}
		// The theme is applied before the character attributes over the same range, then the saved
		// underline type is written back into charAttrs.
		FormatUtil.applyTheme(this, range, style, false, false);
		CellUtil.applyStyleChange(this, range, charAttrs, false, false, false);
		charAttrs.setUnderlineType(alignment);
		popupWindow();

		// Format id 0 is used when no layout exists or the laid-out text is wider than the
		// component, so 300 pixels of text in a 200-pixel preview gives 0; otherwise type 1 gets 0
		// and other types 1.
		Bounds aninfo = getPreviewBounds();
		attrSet = new AttributeSet2();
		if (aninfo == null || aninfo.getWidth() > getWidth()) {
			docStyle.setFormatId(attrSet, 0);
		} else {
			if (previewType != 1) {
				docStyle.setFormatId(attrSet, 1);
			} else {
				docStyle.setFormatId(attrSet, 0);
			}
		}
		setParagraphAttributes(attrSet, 0L, 1L, false);
		endUpdate();

	}

	/**
	 * Marks the copied style's properties as set and fills defaults: negative sizes become 12, a
	 * size below 1 becomes 1 and a scale of zero or less becomes 1.0. A foreground equal to the
	 * window background is cleared under the same rule as the theme color, and font and underline
	 * colors are resolved from scheme indices through colorTable and colorMap.
	 */
	private void applyDefaults() {
		charAttrs.setAsiaFontSet(true);
		charAttrs.setLatinFontSet(true);
		charAttrs.setComplexFontSet(true);
		charAttrs.setFontStyleSet(true);
		charAttrs.setComplexFontStyleSet(true);

		if (charAttrs.getFontSize()< 0)
			charAttrs.applyFontSizeInt(12);
		if (charAttrs.getComplexFontSize()< 0)
			charAttrs.applyComplexFontSizeInt(12);
		charAttrs.setFontSizeSet(true);
		charAttrs.setComplexFontSizeSet(true);

		charAttrs.setUnderlineColorSet(true);
		charAttrs.setForegroundSet(true);
		StyleAttributes style = charAttrs.getTheme();
		int themeBack = -1;
		boolean isSetThemeFore  = false;
		if (style == null) {
			isSetThemeFore =false;
		} else if (style.getBackground() == null) {
			isSetThemeFore =false;
		} else if (style.getBackground().equals(
				UIConstants.WINDOW_BACKCOLOR)) {
			isSetThemeFore = false;
		} else {
			isSetThemeFore = true;
		}

		if (charAttrs.getForeground() != null) {
			if (charAttrs.getEmboss() != 2
					&& charAttrs.getEngrave() != 2) {
				if (charAttrs.getForeground().equals(
						UIConstants.WINDOW_BACKCOLOR)
						&& !isSetThemeFore) {
					charAttrs.setForeground(null);
				}
			}
		}

		if (charAttrs.isForegroundAuto()) {
			charAttrs.setForeground(null);
		}
		themeBack = charAttrs.getFontSchemeIdx();
		if (themeBack != -1 && colorTable != null) {
			ColorScheme cip = charAttrs.getFontExtra();
			// When a ColorScheme extra exists, the mapped palette color is passed through its
			// applyColor with 0 before it becomes the foreground.
			charAttrs.setForeground((cip != null ? cip
					.applyColor(
							colorTable.getMappedColor(colorMap, themeBack),
							0) : colorTable.getMappedColor(colorMap, themeBack)));
			if (charAttrs.getForeground() != null) {
				if (charAttrs.getEmboss() != 2
						&& charAttrs.getEngrave() != 2) {
					if (charAttrs.getForeground().equals(
							UIConstants.WINDOW_BACKCOLOR)
							&& !isSetThemeFore) {
						charAttrs.setForeground(null);
					}
				}
			}

		}

		charAttrs.setFontSchemeSet(true);
		charAttrs.setUnderlineType( alignment);
		charAttrs.setUnderlineTypeSet(true);
		charAttrs.setStrikeThroughSet(true);
		charAttrs.setDoubleStrikeSet(true);
		if (charAttrs.getLineSchemeIdx()!= -1 && colorTable != null) {
			ColorScheme lip = charAttrs.getLineExtra();
			charAttrs.setUnderlineColor((lip != null ? lip
					.applyColor(
							colorTable.getMappedColor(colorMap, charAttrs.getLineSchemeIdx()),
							0) : colorTable.getMappedColor(
							colorMap, charAttrs.getLineSchemeIdx())));
		}

		// Superscript or subscript value 2 scales the size by 0.48, so 20 points becomes 9.6;
		// superscript also sets position unit 1 and position 8.
		if (charAttrs.getSuperScript() == 2) {
			charAttrs.applyFontSize(charAttrs.getFontSize()* 0.480000000000000);
			charAttrs.setPositionUnit(1);
			charAttrs.setCharacterPosition(8.0f);
		} else if (charAttrs.getSubScript() == 2) {
			charAttrs.applyFontSize(charAttrs.getFontSize()* 0.480000000000000);
		}
		if (charAttrs.getFontSize()< 1) {
			charAttrs.applyFontSizeInt(1);
		}
		charAttrs.setFontShadowSet(true);
		charAttrs.setOutlineSet(true);
		charAttrs.setEmbossSet(true);
		charAttrs.setEngraveSet(true);
		charAttrs.setDotSet(true);
		charAttrs.setSmallcapsSet(true);
		charAttrs.setAllcapsSet(true);
		charAttrs.setCharacterScaleSet(true);
		charAttrs.setSpacingUnitSet(true);
		charAttrs.setCharacterSpacingSet(true);
		charAttrs.setPositionUnitSet(true);
		charAttrs.setCharacterPositionSet(true);
		charAttrs.setSnapToGridSet(true);
		charAttrs.setHidden((byte) 0);
		if (charAttrs.getCharacterScale() <= 0) {
			charAttrs.setCharacterScale(1.0f);
		}

		if (charAttrs.getTheme() != null) {
			charAttrs.getTheme().setAllSetFlags(true);
		}
	}

	@Override
	public void paint(Graphics g) {

		// With system anti-aliasing off or no style yet, OS_ARCH 0 uses LCD text only above 13
		// points and other values of OS_ARCH always do. Otherwise anti-aliasing is on above 12
		// points, and at 12 or below the hint is left alone and no reset follows painting.
		Graphics2D g2 = (Graphics2D) g;

		boolean isAntiAliasFont = FontUtils.isAntialiasing();
		boolean updateAntiAlias = true;
		if (!isAntiAliasFont || charAttrs == null) {
			if (UIConstants.OS_ARCH == 0) {
				if (charAttrs != null && charAttrs.getFontSize() > 13.0f) {
					g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
							RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
				}
			} else {
				g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
						RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
			}
		} else {
			if (charAttrs.getFontSize() > 12.0f) {
				g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
						RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			} else {
				updateAntiAlias = false;
			}
		}

		// The incoming clip is kept so that the inset clip set below can be undone.
		Shape clip = g2.getClip();

		UI2019 bg = UI2019.get(g2, true);
		paintBackground(bg);
		bg.rect(0, 0,
				getWidth(), getHeight()
		    ,
				UIConstants.DPIAdjust(8), 0,UIConstants.C2019_BUTTON_NORMAL_BORDER, UIConstants.DPIAdjust(1));
		
		// The content is clipped to a 4-pixel inset on every side, so a 200 by 60 preview paints
		// within 4, 4, 192, 52.
		g2.clipRect(4, 4, getWidth()
				- 8, getHeight()
				- 8);
		Font temp = g.getFont();
		if (previewType == 0) {
			g.setFont(renderFont.getFont());
		}
		super.paint(g);
		if (updateAntiAlias) {
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		}
		if (previewType == 0) {
			
			// The custom underline uses the same size test as applyCharacterStyle. It takes the
			// underline color, or the foreground when that is null, and starts at x = (width -
			// textWidth) / 2, so 300 and 180 give 60. It sits 20 pixels above the bottom and is
			// lifted by position minus 7 for a position between 10 and 30, so 20 lifts it by 13.
			Bounds aninfo = getPreviewBounds();
			if (aninfo == null)
				return;
			final int TEXT_HEIGHT = renderFont.getHeight();
			if ((charAttrs != null
					&& charAttrs.getFontSize() > 40.0f)
					|| TEXT_HEIGHT > getHeight()) {

				alignment = alignment == 1 ? 2
						: alignment;

				Color dColor = charAttrs.getUnderlineColor() == null
						? charAttrs.getForeground()
						: charAttrs.getUnderlineColor();

				int x = (getWidth() - (int) aninfo.getWidth()) / 2;

				if (x < getX()) {
					x = 2;
				}

				int y = getHeight() - 20;
				int offset = 2;
				charAttrs.getFontSize();
				if (charAttrs.getPositionUnit() != 0) {
					float position = charAttrs.getCharacterPosition();
					if (position > 10.0f && position < 30.0f) {
						y = (int) (y - (position - 7.0f));
					} else if (position >= 30.0f) {
						y = (int) (y - (position - 5.0f));
					}
				}
				int lineEndX = (int) aninfo.getWidth() + x * 2;
				if (lineEndX > getWidth()) {
					lineEndX = getWidth() - offset;
				}
				if (charAttrs.isFontShadowSet()
						&& (charAttrs.getFontShadow() == 2)) {
					NumberUtils2.drawUnderline(g, x, y, 4.0f,
							dColor, alignment, lineEndX);
					NumberUtils2.drawUnderline(g, x, y + 4, 3.0f,
							Color.LIGHT_GRAY, alignment, getWidth() );
				} else if (charAttrs.isEngraveSet()
						&& (charAttrs.getEngrave() == 2)) {
					if (alignment == 3) {
						NumberUtils2.drawUnderline(g, x, y, 2.7f,
								Color.LIGHT_GRAY, alignment, getWidth());
						NumberUtils2.drawUnderline(g, x, y - 1, 3.5f,
								dColor, alignment, getWidth());
					} else {
						NumberUtils2.drawUnderline(g, x, y, 3.0f,
								Color.LIGHT_GRAY, alignment, getWidth());
						NumberUtils2.drawUnderline(g, x, y - 1, 4.0f,
								dColor, alignment, getWidth());
					}
				} else if (charAttrs.isEmbossSet()
						&& (charAttrs.getEmboss() == 2)) {
					if (alignment == 3) {
						NumberUtils2.drawUnderline(g, x, y, 3.5f,
								Color.LIGHT_GRAY, alignment, getWidth());
						NumberUtils2.drawUnderline(g, x, y + 1, 2.7f,
								dColor, alignment, getWidth());
					} else {
						NumberUtils2.drawUnderline(g, x, y, 4.0f,
								Color.LIGHT_GRAY, alignment, getWidth());
						NumberUtils2.drawUnderline(g, x, y + 1, 3.0f,
								dColor, alignment, getWidth());
					}
				} else {
					NumberUtils2.drawUnderline(g, x, y, 4.0f, dColor,
							alignment, lineEndX);
				}
			}
			int startA = 0;
			int starB =  (getHeight() - TEXT_HEIGHT) / 2 + TEXT_HEIGHT;
			starB = Math.min(starB, getHeight() * 3 / 4);
			int lineLength = (int) ((getWidth() - aninfo.getWidth()) / 4.0f);
			int endA = startA + lineLength;
			g.drawLine(startA, starB, endA, starB);
			startA = getWidth() - lineLength;
			endA = startA + lineLength;
			g.drawLine(startA, starB, endA, starB);
		}
		g2.setClip(clip);
		g.setFont(temp);
	}

	/**
	 * Returns null when the view tree has no node at offset 0 or that node has no first child;
	 * otherwise it fills a new Bounds through setAnchorInfo and returns the result.
	 */
	private Bounds getPreviewBounds() {
		LayoutNode animvec = getContext().getEditComponent().getViewTree().getNodeAt(0L);
		if (animvec == null || animvec.getFirst() == null)
			return null;
		return animvec.getFirst().setAnchorInfo(new Bounds());
	}

	@Override
	public void dispose() {
		super.dispose();
		docStyle = null;
		document6 = null;
		attrSet = null;
		renderFont = null;
		colorTable = null;
		colorMap = null;
		clipItem = null;
	}

	
	/**
	 * Fills the rounded area with the window background color and a zero-width stroke before the
	 * frame is drawn over it.
	 */
	public void paintBackground(UI2019 bg) {
		bg.rect(0, 0,
				getWidth(), getHeight()
				,
				UIConstants.DPIAdjust(8), 0, UIConstants.WINDOW_BACKCOLOR, 0);
				
	}

}
