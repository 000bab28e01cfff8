package app.dialog.numbering;

import app.chart.style2.CharacterStyle;
import app.attrs.CellFormat;
import doc.paragraph.Paragraph;
import app.text.run.FillStyle;
import app.shape.draw.ShapeUtil;
import game.commonkit.DlgUtility;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Preview cell that draws three sample rows of a single numbering level,
 * left- or right-aligned, inside the numbering dialog.
 */
public class SingleLineCell extends TextPanel {
	/** Width of this cell, in pixels. Set in constructor. */
	private int width;
	/** Height of this cell, in pixels. Set in constructor. */
	private int height;
	/** Horizontal gap (in pixels) after the number text. */
	private int gap = LayoutMetrics.GAP;
	/** Indent in pixels (DPI-adjusted; value 14). Used for positioning. */
	private int indent = UIConstants.DPIAdjust(14);
	/** Alignment mode; 0 means left-aligned. */
	private int alignMode;
	/** True when alignMode equals 0 (left-aligned); used for layout branching. */
	private boolean leftAligned;
	/** Preview kind: 1 draws one text or picture on every row, 2 draws three numbered rows. */
	private int kind;
	/** Font point size (9) multiplied by DPI factor; set in constructor. */
	private float fontPixelSize;
	/** Lines of text to draw; index 0 for kind 1, 0..2 for kind 2. */
	private char[][] textLines;
	/** Indent of the number text from the start position. */
	private float spacing;
	/** Indent of the second rule line on each row. */
	private float secondOffset;
	/** Minimum distance to the rule line when widthMode is 0; 0 otherwise. */
	private float minWidth;
	/** Number alignment (1 = centered, 2 = right). */
	private int textAlign;
	/** Selects how the rule start is computed; 0 applies minWidth. */
	private byte widthMode;
	/** Whether theme scheme colours may be used for the text colour. */
	private boolean useThemeColor;
	/** The paragraph being rendered. */
	private Paragraph item;
	/** Format context parameters used to resolve fonts. */
	private CellFormat ctx;
	/** Text state used for drawing (font, style and color). */
	private FillStyle style;
	/** Chosen paint color: window font color, theme-scheme color, or the style's foreground. */
	private Color color;
	/** Font metrics container holding the resolved composite font. */
	private CompositeFontMetrics font;

	/**
	 * Creates a single-line cell preview.
	 *
	 * @param item     paragraph to render (may be null)
	 * @param width    cell width in pixels
	 * @param height   cell height in pixels
	 * @param kind     preview kind (1 or 2)
	 * @param ctx      format parameters
	 * @param alignVal cell alignment mode (0 = left)
	 * @param useIdx   whether theme scheme colours may be used
	 */
	public SingleLineCell(Paragraph item, int width, int height, int kind, CellFormat ctx, int alignVal, boolean useIdx) {
		this.item = item;
		this.width = width;
		this.height = height;
		this.kind = kind;
		this.ctx = ctx;
		this.alignMode = alignVal;
		this.leftAligned = alignVal == 0;

		this.useThemeColor = useIdx;
		// Nine points converted to pixels; this size is passed to the font builder in applyStyle,
		// so it must be set before applyStyle runs.
		fontPixelSize = 9.0F * DlgUtility.POINT_TO_PIXEL;
		// Text and style are only loaded when an item is supplied
		if (item != null) {
			// loadText must run before applyStyle and before any paint, since drawContent reads
			// textLines[0] (kind 1) or textLines[0..2] (kind 2) without a null check.
			loadText();
			applyStyle(AlignParams.getCharacterStyle(ctx, item));
			widthMode = item.getLowBits();
			spacing = item.getAlignPositionValue();
			secondOffset = item.getIndentValue();
			// The minimum only applies in width mode 0; negative stored values are clamped to 0 so
			// Math.max in drawContent never pulls the rule start left of the text.
			minWidth = widthMode == 0 ? Math.max(item.getTabOffsetValue(), 0.0F) : 0.0F;
		}
		setOpaque(false);
		setBackground(UIConstants.WINDOW_BACKCOLOR);
	}

	/** Paints the cell border and the grey lines, then draws the sample rows. */
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		UI2019.get(g, true)
				.rect(0.0F, 0.0F, this.width - 1, this.height - 1, UIConstants.DPIAdjust(8), 0,
						UIConstants.C2019_GENERAL_BORDER, UIConstants.DPIAdjust(1));

		// Length and start of the grey lines.
		int offset1 = this.width - UIConstants.DPIAdjust(24);
		int offset2 = this.leftAligned ? this.indent : LayoutMetrics.LEFT_MARGIN;

		g.setColor(UIConstants.OBJECT_DARKER_BACKCOLOR);

		// Draw 2px-high grey lines at rows 0-1 and 8-9 with DPI-adjusted spacing.
		for (int itemIndex = 0; itemIndex < 2; itemIndex++) {
			g.fillRect(offset2, LayoutMetrics.TOP_MARGIN + UIConstants.DPIAdjust(11) * itemIndex, offset1, 2);
		}

		for (int valueIndex = 8; valueIndex < 10; valueIndex++) {
			g.fillRect(offset2, LayoutMetrics.TOP_MARGIN + UIConstants.DPIAdjust(11) * valueIndex, offset1, 2);
		}
		this.drawContent(g, (byte) this.alignMode);
	}

	/**
	 * Draws the three sample rows: the number (picture or text) followed by
	 * two rule lines per row. The font and color of the graphics context are
	 * restored before return.
	 */
	private void drawContent(Graphics g, byte currentAlignment) {
		FontConfig fontConfig = FontConfig.fromGraphics((Graphics2D) g);
		Font paveFont = fontConfig.getFont();
		Color paveColor = fontConfig.getColor();
		// drawContent needs applyStyle to have run with a non-null item; with a null item font
		// stays null and this line throws.
		Font scaledFont = this.font.getFont();
		fontConfig.applyFont(scaledFont, this.style);

		// indentX is where the number area starts, margin is where the rule lines end.
		int indentX;
		int margin;
		if (this.leftAligned) {
			indentX = this.indent;
			margin = this.width - LayoutMetrics.LEFT_MARGIN;
		} else {
			indentX = this.width - this.indent;
			margin = LayoutMetrics.LEFT_MARGIN;
		}

		if (this.kind == 1) {
			// The spacing is added in the reading direction: right of indentX when left-aligned,
			// left of it otherwise.
			int paintX = indentX + (int) (this.leftAligned ? this.spacing : -this.spacing);
			int textWidth;

			if (this.item.isWrapped()) {
				int pictureSize = UIConstants.DPIAdjust(12);
				BufferedImage bufferedImage = AlignParams.loadPicture(this.item.getPicturePath(), pictureSize,
						this.item.isAutoPicture());
				if (bufferedImage != null) {
					textWidth = bufferedImage.getWidth();
					int imgHeight = bufferedImage.getHeight();

					for (int i = 0; i < 3; ++i) {
						// Vertically center the image on the row
						int imgY = LayoutMetrics.LEFT_MARGIN
								+ (LayoutMetrics.ROW_HEIGHT * (i + 1) - imgHeight / 2);
						int imgX = this.leftAligned ? paintX : paintX - textWidth;
						g.drawImage(bufferedImage, imgX, imgY, null);
					}
				} else {
					// If the picture cannot be loaded, show the text
					fontConfig.setColor(UIConstants.WINDOW_FONTCOLOR);
					int fontY = (int) (LayoutMetrics.TOP_MARGIN - this.font.romanAscent(this.style) / 2.0F);
					// When the picture fails, textWidth comes from the text instead, so the rule
					// lines still start after what was actually drawn.
					textWidth = (int) TextPanel.measureText(this.textLines[0], this.font, scaledFont, this.style, 0);

					for (int i = 0; i < 3; ++i) {
						drawText(fontConfig, this.textLines[0], paintX,
								fontY + LayoutMetrics.ROW_HEIGHT * (i + 1), currentAlignment);
					}
				}
				int reservedWidth = Math.max(textWidth, UIConstants.DPIAdjust(12)) + this.gap;
			} else {
				textWidth = (int) TextPanel.measureText(this.textLines[0], this.font, scaledFont, this.style, 0);
				// An empty text draws nothing, but textWidth stays 0 and the rule lines below are
				// still drawn.
				if (textWidth > 0) {
					fontConfig.setColor(this.color);
					int drawY = (int) (LayoutMetrics.TOP_MARGIN - this.font.romanAscent(this.style) / 2.0F);

					for (int j = 0; j < 3; ++j) {
						drawText(fontConfig, this.textLines[0], paintX,
								drawY + LayoutMetrics.ROW_HEIGHT * (j + 1), currentAlignment);
					}

					int reservedWidth = Math.max(textWidth, UIConstants.DPIAdjust(12)) + this.gap;
				}
			}

			// Distance from the number area start to the first rule line.
			int textEnd = (int) (textWidth + this.gap + this.spacing);
			// Width mode 0 pushes the rule start out to at least minWidth; any other mode adds a
			// fixed GAP. Example: textWidth 20, gap 4, spacing 10 gives 34, so minWidth 50 yields
			// 50.
			int ruleStart = this.widthMode == 0 ? (int) Math.max(textEnd, this.minWidth)
					: textEnd + LayoutMetrics.GAP;

			// Draw the rule lines of the three rows.
			g.setColor(UIConstants.WINDOW_FONTCOLOR);
			for (int i = 0; i < 3; ++i) {
				int topMargin = LayoutMetrics.TOP_MARGIN + LayoutMetrics.ROW_HEIGHT * (i + 1);
				if (this.leftAligned) {
					// The rule runs from indentX plus ruleStart up to margin; a wide number can
					// make the width zero or negative, and then nothing is drawn.
					g.fillRect(indentX + ruleStart, topMargin, margin - indentX - ruleStart, 2);
					g.fillRect(indentX + (int) this.secondOffset,
							UIConstants.DPIAdjust(20) + LayoutMetrics.ROW_HEIGHT * (i + 1),
							margin - indentX - (int) this.secondOffset, 2);
				} else {
					// Mirror of the left-aligned case: the rule runs from margin up to the point
					// ruleStart before indentX.
					g.fillRect(margin, topMargin, indentX - ruleStart - margin, 2);
					g.fillRect(margin, UIConstants.DPIAdjust(20) + LayoutMetrics.ROW_HEIGHT * (i + 1),
							indentX - (int) this.secondOffset - margin, 2);
				}
			}
		}

		else {	// kind != 1
			for (int i = 0; i < 3; ++i) {
				int position = 0;
				int alignOffset = 0;    // compute center or right align alignOffset
				if (this.textLines[i].length > 0) {
					position = (int) TextPanel.measureText(this.textLines[i], this.font, scaledFont, this.style, 0);
					// Right alignment (2) shifts the text back by its full width and reserves no
					// width after indentX; centred (1) shifts and reserves half each. Example:
					// width 30 centred gives offset 15, position 15.
					if (this.textAlign == 2) {
						alignOffset = position;
						position = 0;
					} else if (this.textAlign == 1) {
						position = position / 2;
						alignOffset = position;
					}
					int paddedWidth = position + this.gap;
				}

				// alignOffset is subtracted in the reading direction so the number ends at (right)
				// or straddles (centred) the spacing point.
				int textX = indentX + (int) (this.leftAligned ? this.spacing - alignOffset : alignOffset - this.spacing);

				fontConfig.setColor(this.color);

				int fontY = (int) (LayoutMetrics.TOP_MARGIN - this.font.romanAscent(this.style) / 2.0F);
				drawText(fontConfig, this.textLines[i], textX, fontY + LayoutMetrics.ROW_HEIGHT * (i + 1),
						currentAlignment);

				// Distance from the number area start to the first rule line.
				int text1End = (int) (position + this.gap + this.spacing);
				int ruleStart = this.widthMode == 0 ? (int) Math.max(text1End, this.minWidth)
						: text1End + LayoutMetrics.GAP;
				g.setColor(UIConstants.WINDOW_FONTCOLOR);
				int yLevel = LayoutMetrics.TOP_MARGIN + LayoutMetrics.ROW_HEIGHT * (i + 1);
				if (this.leftAligned) {
					g.fillRect(indentX + ruleStart, yLevel, margin - indentX - ruleStart, 2);
					g.fillRect(indentX + (int) this.secondOffset,
							UIConstants.DPIAdjust(20) + LayoutMetrics.ROW_HEIGHT * (i + 1),
							margin - indentX - (int) this.secondOffset, 2);
				} else {
					g.fillRect(margin, yLevel, indentX - ruleStart - margin, 2);
					g.fillRect(margin, UIConstants.DPIAdjust(20) + LayoutMetrics.ROW_HEIGHT * (i + 1),
							indentX - (int) this.secondOffset - margin, 2);
				}
			}
		}

		// The original font and colour are restored so painting done after this cell is not
		// affected by the sample fonts.
		fontConfig.setColor(paveColor);
		fontConfig.setFont(paveFont);
		fontConfig.dispose();
	}

	/** Sets the paragraph this cell should render and refreshes derived text. */
	public void setItem(Paragraph localItem) {
		this.item = localItem;
		this.loadText();
	}

	/**
	 * Rebuilds {@link #textLines} from the current {@link #item}.
	 * For kind 1 the character array is copied into index 0;
	 * for kind 2 {@link #splitText} builds the three numbered rows.
	 */
	private void loadText() {
		if (this.item != null) {
			if (this.kind == 1) {
				if (this.textLines == null) {
					this.textLines = new char[1][];
				}

				// Copy of the item's characters
				this.textLines[0] = (char[]) this.item.getText().clone();
			} else if (this.kind == 2) {
				// The current textLines array is passed so splitText can refill it rather than
				// allocate, except on the first call.
				this.textLines = splitText(this.item, this.item.getStartNumber(), this.textLines, alignMode);
			}
		}
	}

	public String getText() {
		return String.valueOf(this.textLines[0]);
	}

	/**
	 * Builds the three preview rows of an item. When the item has a number
	 * position and is not of kind 23, the number of each row is formatted by
	 * {@link FontProvider#formatNumber(int, byte)} and put in place of the
	 * character at that position; otherwise all rows share a copy of the
	 * item text.
	 *
	 * @return {@code textArr}, allocated when it was null
	 */
	protected static char[][] splitText(Paragraph item, int itemIdx, char[][] textArr, int alignVal) {
		if (textArr == null) {
			textArr = new char[3][];
		}

		if (item != null) {
			char[] chars = item.getText();
			if (chars.length == 0) {
				// All three rows share one empty array; an empty text skips number formatting
				// entirely.
				textArr[2] = textArr[1] = textArr[0] = new char[0];
				return textArr;
			}
			byte[] bArray = item.getRawBytes();
			byte kind = item.getKind();
			// bArray[0] is a 1-based position of the number placeholder; 0 means no placeholder,
			// and kind 23 always uses the plain text.
			if (bArray != null && bArray[0] != 0 && kind != 23) {
				String[] itemText = new String[3];
				// Text before the placeholder: chars[0 .. bArray[0]-2]; with position 1 there is
				// no prefix.
				String s1 = bArray[0] > 1 ? String.valueOf(chars, 0, bArray[0] - 1) : "";
				// Text after the placeholder starts at index bArray[0], so the character at
				// bArray[0]-1 is replaced. Example: "(#)" with position 2 gives "(" + number +
				// ")".
				String s2 = bArray[0] < chars.length ? String.valueOf(chars, bArray[0], chars.length - bArray[0])
						: "";
				int i;
				for (i = 0; i < 3; ++i) {
					// Rows show consecutive numbers starting at itemIdx, for example 1, 2 and 3.
					itemText[i] = s1.concat(FontProvider.formatNumber(itemIdx + i, kind));
					if (bArray[0] < chars.length) {
						itemText[i] = itemText[i].concat(s2);
					}
				}

				for (i = 0; i < 3; ++i) {
					textArr[i] = itemText[i].toCharArray();
				}

				return textArr;
			}

			textArr[0] = (char[]) chars.clone();
			// Without a placeholder the three rows share one copied array, so changing one row
			// changes all three.
			textArr[1] = textArr[2] = textArr[0];
		}

		return textArr;
	}

	/** Clears references and child components to allow garbage collection. */
	public void release() {
		this.removeAll();
		this.ctx = null;
		this.textLines = null;
		this.item = null;
		this.style = null;
		this.color = null;
		this.font = null;
	}

	/** Resolves the text color, text state and font metrics from a CharacterStyle. */
	public void applyStyle(CharacterStyle localAttrSet) {
		color = UIConstants.WINDOW_FONTCOLOR;

		if (localAttrSet != null) {
			// Theme colours are only looked up when allowed and when a handler exists; -1 falls
			// through to the foreground colour.
			int themeIdx = useThemeColor && FontProvider.fontSource != null ? localAttrSet.getFontSchemeIdx() : -1;

			if (themeIdx >= 0 && themeIdx <= 7) {
				color = FontProvider.fontSource
						.getMappedColor(ShapeUtil.getSelectionIndexes(AppContext2.findContext(null)), themeIdx);
			} else if (localAttrSet.getForeground() != null)
				color = localAttrSet.getForeground();
		}

		if (this.item != null) {
			// style and font are built only with an item; without one a default FillStyle is kept
			// so drawing has a state, but font stays unset.
			this.style = AlignParams.createFillStyle(localAttrSet, 2, this.item.getKind() == 23, this.color);
			this.font = FontCache.getCompositeFontMetrics(AlignParams.buildFont(ctx, localAttrSet, this.fontPixelSize));

			if (localAttrSet != null) {
				String localName = localAttrSet.getAsiaFontName();
				if (localName != null && !localName.equals("")) {
					this.wrapped = true;
				}

				// The checks run in this order, so a Latin or complex font name always clears the
				// flag set by an Asian name.
				localName = localAttrSet.getLatinFontName();
				if (localName != null && !localName.equals("")) {
					this.wrapped = false;
				}

				localName = localAttrSet.getComplexFontName();
				if (localName != null && !localName.equals("")) {
					this.wrapped = false;
				}
			}
		} else if (this.style == null) {
			this.style = new FillStyle();
		}
	}

	public void setTextAlign(int alignVal) {
		this.textAlign = alignVal;
	}

	public void setWidthMode(byte widthVal) {
		this.widthMode = widthVal;
	}

	public void setSpacing(float spacingVal) {
		this.spacing = spacingVal;
	}

	public void setSecondOffset(float offsetVal) {
		this.secondOffset = offsetVal;
	}

	public void setMinWidth(float widthVal) {
		this.minWidth = widthVal;
	}
}
