package app.dialog.numbering;

import app.chart.style2.CharacterStyle;
import app.constants2.NumberingFormats;
import app.attrs.CellFormat;
import doc.paragraph.Paragraph;
import app.text.run.FillStyle;
import app.doc.util.CellUtil;
import game.commonkit.DlgUtility;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;
import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;

/** Preview cell that draws the nine levels of a multi-level list. */
public class MultiLineCell extends TextPanel {
	/** Panel width in pixels, captured at construction. */
	private int width;
	/** Panel height in pixels, captured at construction. */
	private int height;
	/**
	 * Vertical pixel spacing between successive level lines when nine rows are drawn.
	 * Hard-coded to 13 (DPI-adjusted). Used in {@link #drawContent(Graphics, byte)}
	 * and {@link #rowAt(Point)} to map click positions to rows.
	 */
	private int rowHeight = UIConstants.DPIAdjust(13);
	/** Horizontal gap after the number text and the secondary text. */
	private int gap = LayoutMetrics.GAP;
	/** True when alignment is left (alignVal == 0). */
	private boolean leftAligned;
	/** Cached alignment mode (0 = left). */
	private int alignMode;
	/** Row index of the currently selected (highlighted) level. */
	private int selectedIndex;
	/** Font point size scaled to pixel units via DlgUtility.POINT_TO_PIXEL. */
	private float fontPixelSize;
	/** Color of the rule lines of unselected levels, set at the top of {@link #drawContent}. */
	private Color normalColor;
	/** Font of the secondary texts. */
	private Font font;
	/** Metrics of the secondary text font. */
	private CompositeFontMetrics secondaryFont;
	/** Text state of the secondary texts. */
	private FillStyle secondaryStyle;
	/** Number text of each level. */
	private char[][] lineTexts;
	/** Horizontal offsets from indent for each row's text origin. */
	private float[] leftOffsets;
	/** Offsets of the selected level's second rule line. */
	private float[] rightOffsets;
	/** Per-level minimum distance to the rule line when the width mode is 0. */
	private float[] minWidths;
	/** Per-level number alignment (1 = centered, 2 = right). */
	private int[] alignments;
	/** Per-level width modes; 0 applies minWidths. */
	private byte[] widthModes;
	/** Per-level text drawn after the number, before the rule line. */
	private char[][] secondaryTexts;
	/** The nine paragraphs rendered by this component. */
	private Paragraph[] items;
	/** First label strings of each level, filled by {@link AlignParams#fillLabels}. */
	private String[] labels = new String[9];
	/** Second label strings of each level, filled by {@link AlignParams#fillLabels}. */
	private String[] subLabels = new String[9];
	/** Format context used to resolve fonts. */
	private CellFormat ctx;

	/** Per-row rendering styles applied in {@link #drawContent}. */
	private FillStyle[] styles;
	/** Per-row text color. */
	private Color[] colors;
	/** Per-row composite font metrics. */
	private CompositeFontMetrics[] fonts;

	/**
	 * Creates a preview of nine list levels.
	 *
	 * @param items       the nine paragraph rows to display
	 * @param selectIdx   index of the currently selected level (0..8)
	 * @param width       cell width in pixels
	 * @param height      cell height in pixels
	 * @param ctx         formatting context; used for font lookups
	 * @param alignVal    alignment mode (0 = left); stored as {@link #alignMode}
	 */
	public MultiLineCell(Paragraph[] items, int selectIdx, int width, int height, CellFormat ctx, int alignVal) {
		this.items = items;
		this.selectedIndex = selectIdx;
		this.width = width;
		this.height = height;
		this.lineTexts = new char[9][];
		this.ctx = ctx;
		this.alignMode = alignVal;
		this.leftAligned = alignVal == 0;
		setOpaque(false);
		setBackground(UIConstants.WINDOW_BACKCOLOR);
		fontPixelSize = 9.0F * DlgUtility.POINT_TO_PIXEL;
		// Font of the secondary texts, derived from the UI font
		font = UIConstants.FONT.deriveFont(0, NumberingFormats.FLOAT_SCALED_EIGHT);
		secondaryFont = FontCache.getCompositeMetrics(font);
		this.secondaryStyle = new FillStyle();
		// The arrays must exist before refreshTexts, since loadLabels writes secondaryTexts.
		this.allocateArrays();
		this.refreshTexts();

		// Only items[0] is checked; every later item is dereferenced, so all entries must be
		// non-null.
		if (items != null && items[0] != null) {
			for (int arrayIdx = 0; arrayIdx < items.length; arrayIdx++) {
				applyStyle(AlignParams.getCharacterStyle(ctx, items[arrayIdx]), arrayIdx);
				widthModes[arrayIdx] = items[arrayIdx].getLowBits();
				alignments[arrayIdx] = items[arrayIdx].getAlignment();

				// The preview shows the offsets at a third of their size
				leftOffsets[arrayIdx] = Math.max(items[arrayIdx].getAlignPositionValue() / 3.0F, 0.0F);

				rightOffsets[arrayIdx] = Math.max(items[arrayIdx].getIndentValue() / 3.0F, 0.0F);

				minWidths[arrayIdx] = widthModes[arrayIdx] == 0
						? Math.max(items[arrayIdx].getTabOffsetValue() / 3.0F, 0.0F) : 0.0F;
			}
		}
	}

	/** Paints the border rectangle and draws each row with numbers and rule lines. */
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		UI2019.get(g, true).rect(0.0F, 0.0F, this.width - 1, this.height - UIConstants.DPIAdjust(2),
				LayoutMetrics.CONTENT_TOP, 0, UIConstants.C2019_GENERAL_BORDER, UIConstants.DPIAdjust(1));
		this.drawContent(g, (byte) this.alignMode);
	}

	private void drawContent(Graphics g, byte alignVal) {
		// The unselected rule colour is refreshed on every paint, so a changed window font colour
		// is picked up.
		normalColor = CellUtil.fadeColor(UIConstants.WINDOW_FONTCOLOR);

		FontConfig fontConfig = FontConfig.fromGraphics((Graphics2D) g);
		Font paveFont = fontConfig.getFont();
		Color paveColor = fontConfig.getColor();
		g.setColor(this.normalColor);

		// paintX indicates the start of text,
		// margin indicates the end of the rule lines.
		int paintX;
		int margin;
		if (this.leftAligned) {
			paintX = UIConstants.DPIAdjust(14);
			margin = this.width - LayoutMetrics.LEFT_MARGIN;
		} else {
			paintX = this.width - UIConstants.DPIAdjust(14);
			margin = LayoutMetrics.LEFT_MARGIN;
		}

		// Set once the selected level has been drawn.
		boolean lastLevel = false;
		// lineTexts always has length 9, so items, offsets and styles must hold at least nine
		// entries.
		for (int i = 0; i < this.lineTexts.length; ++i) {
			int paintX2 = paintX + (int) (this.leftAligned ? leftOffsets[i] : -leftOffsets[i]);

			Font scaledFont = this.fonts[i].getFont();
			fontConfig.applyFont(scaledFont, this.styles[i]);
			fontConfig.setColor(colors[i]);
			// Text baseline sits half the ascent above 13 pixels, so rows with different fonts
			// stay vertically aligned.
			int fontY = (int) (UIConstants.DPIAdjust(13) - fonts[i].romanAscent(this.styles[i]) / 2.0F);

			// Rows after the selected level move down one row to make room for its second rule line
			int offsetY = rowHeight * (i + (lastLevel ? 1 : 0));

			// Use picture to replace text
			int width1;
			if (this.items[i].isWrapped()) {
				int orgWidth = UIConstants.DPIAdjust(12);
				BufferedImage bufferedImage = AlignParams.loadPicture(this.items[i].getPicturePath(), orgWidth,
						this.items[i].isAutoPicture());
				if (bufferedImage != null) {
					width1 = bufferedImage.getWidth();
					g.drawImage(bufferedImage, leftAligned ? paintX2 : paintX2 - width1,
							LayoutMetrics.CONTENT_TOP + offsetY, null);
				}
				else {
					width1 = (int) TextPanel.measureText(this.lineTexts[i], this.fonts[i], scaledFont, this.styles[i],
							0);
					drawText(fontConfig, this.lineTexts[i], paintX2, fontY + offsetY, alignVal);
				}
			}
			else {
				width1 = (int) TextPanel.measureText(this.lineTexts[i], this.fonts[i], scaledFont, this.styles[i], 0);
				int alignShift = 0;
				// Right alignment (2) shifts by the full width and reserves none after paintX2;
				// centred (1) shifts and reserves half.
				if (this.alignments[i] == 2) {
					alignShift = width1;
					width1 = 0;
				}
				else if (this.alignments[i] == 1) {
					alignShift = width1 / 2;
					width1 = alignShift;
				}
				drawText(fontConfig, this.lineTexts[i], paintX2 + (this.leftAligned ? -alignShift : alignShift),
						fontY + offsetY, alignVal);

				int textEndX = paintX2 + (this.leftAligned ? alignShift : -alignShift);
			}

			// Retrieve the number of pixels occupied by the number.
			width1 = (int) (width1 + this.gap + this.leftOffsets[i]);
			width1 = this.widthModes[i] == 0 ? (int) Math.max(width1, this.minWidths[i])
					: width1 + LayoutMetrics.GAP;

			// Calculate the start of the rule line
			int paintX3 = paintX + (this.leftAligned ? width1 : -width1);

			// Draw the secondary text after the number
			if (this.secondaryTexts[i] != null && this.secondaryTexts[i].length > 0) {
				// Color selection
				g.setColor(UIConstants.OBJECT_DARKER_BACKCOLOR);
				Font fontX = this.secondaryFont.getFont();
				fontConfig.applyFont(fontX, this.secondaryStyle);

				int secondaryWidth = (int) TextPanel.measureText(this.secondaryTexts[i], this.secondaryFont, fontX,
						this.secondaryStyle, 0) + this.gap;

				drawText(fontConfig, this.secondaryTexts[i], paintX3, fontY + offsetY, alignVal);
				// The rule start moves past the secondary text plus 3 pixels, towards the margin
				// in the reading direction.
				paintX3 = paintX3 + (this.leftAligned ? secondaryWidth + UIConstants.DPIAdjust(3)
						: -(secondaryWidth + UIConstants.DPIAdjust(3)));
				// The paragraph font is restored after the secondary text; the next row applies
				// its own font anyway.
				fontConfig.setFont(paveFont);
			}

			// Color selection
			g.setColor(i == this.selectedIndex ? UIConstants.WINDOW_FONTCOLOR : this.normalColor);

			// Draw the rule line of the row
			if (this.leftAligned) {
				g.fillRect(paintX3, UIConstants.DPIAdjust(12) + offsetY, margin - paintX3,
						UIConstants.DPIAdjust(3));
				// Second rule line of the selected level
				if (i == this.selectedIndex) {
					// The selected level's second rule sits in the extra row below it, at
					// rowHeight*(i+1), starting rightOffsets from paintX.
					g.fillRect(paintX + (int) this.rightOffsets[i],
							UIConstants.DPIAdjust(11) + this.rowHeight * (i + 1),
							margin - paintX - (int) this.rightOffsets[i], UIConstants.DPIAdjust(3));
					lastLevel = true;
				}
			} else {
				g.fillRect(margin, UIConstants.DPIAdjust(12) + offsetY, paintX3 - margin,
						UIConstants.DPIAdjust(3));
				// Second rule line of the selected level
				if (i == this.selectedIndex) {
					g.fillRect(margin, UIConstants.DPIAdjust(11) + this.rowHeight * (i + 1),
							paintX - (int) this.rightOffsets[i] - margin, UIConstants.DPIAdjust(3));
					lastLevel = true;
				}
			}
		}

		fontConfig.setColor(paveColor);
		fontConfig.setFont(paveFont);
		fontConfig.dispose();
	}

	/**
	 * Rebuilds all nine line texts from the current {@link #items} using
	 * {@link AlignParams#fillLabels} and {@link AlignParams#buildLabel}.
	 * No-op if items is null, empty or starts with null.
	 */
	private void refreshTexts() {
		if (this.items != null && this.items.length > 0 && this.items[0] != null) {
			// Always nine levels, so items must have at least nine entries when the first is
			// non-null.
			for (int arrayIdx = 0; arrayIdx < 9; arrayIdx++) {
				this.loadLabels(arrayIdx);
				this.lineTexts[arrayIdx] = AlignParams.buildLabel(arrayIdx, items[arrayIdx], labels, subLabels,
						alignMode);
			}
		}
	}

	/**
	 * Allocates all per-row parallel arrays to length 9.
	 * Arrays include alignments, offset tables, text arrays, styles, colors, and fonts.
	 */
	private void allocateArrays() {
		this.widthModes = new byte[9];
		this.alignments = new int[9];
		this.leftOffsets = new float[9];
		this.rightOffsets = new float[9];
		this.minWidths = new float[9];
		this.secondaryTexts = new char[9][];
		this.styles = new FillStyle[9];
		this.colors = new Color[9];
		this.fonts = new CompositeFontMetrics[9];
	}

	/**
	 * Populates {@link #labels} and {@link #subLabels} for the given level from
	 * {@code items[index]}. Levels of kind 127 or 23 get empty strings; the
	 * others are filled by {@link AlignParams#fillLabels}.
	 * Also reads the secondary text of the level.
	 *
	 * @param index the level whose labels to rebuild (0..8).
	 */
	private void loadLabels(int index) {
		byte kind = this.items[index].getKind();
		// Kinds 127 (Byte.MAX_VALUE) and 23 get empty labels instead of formatted numbers.
		if (kind == Byte.MAX_VALUE || kind == 23) {
			this.labels[index] = "";
			this.subLabels[index] = "";
		} else {
			AlignParams.fillLabels(index, kind, this.items[index].getStartNumber(), this.labels, this.subLabels);
		}

		String extraText4 = this.items[index].getExtraText4();
		// A null extra text becomes an empty array, so drawContent can rely on a non-null entry
		// here.
		this.secondaryTexts[index] = extraText4 == null ? new char[0] : extraText4.toCharArray();
	}

	protected int rowAt(Point point) {
		if (point == null)
			return -1;
		// Everything down to 18 pixels maps to the first level.
		if (point.y <= UIConstants.DPIAdjust(18)) {
			return 0;
		} else {
			// Rows are rowHeight apart below 18 pixels. Rows after the selected level were drawn
			// one row lower, so those values are shifted back by one; results are capped at 8.
			int value = (point.y - UIConstants.DPIAdjust(18)) / this.rowHeight + 1;
			if (value > 8) {
				return 8;
			} else if (value <= this.selectedIndex) {
				return value;
			} else {
				return value - 1;
			}
		}
	}

	/**
	 * Sets the paragraph for the given row and rebuilds the text and labels for
	 * that row and all subsequent rows.
	 * No-op when {@code index} is outside [0, items.length).
	 *
	 * <p>Postconditions: rows from index onward have updated lineTexts.
	 *
	 * @param itemValue the new paragraph to install at the given level.
	 * @param index     zero-based level index (0-8).
	 */
	public void setItem(Paragraph itemValue, int index) {
		if (index >= 0 && index < this.items.length) {
			this.items[index] = itemValue;
			this.loadLabels(index);

			// Later levels are rebuilt too, since buildLabel gets the shared labels arrays, which
			// may hold earlier levels' values.
			for (int arrayIdx = index; arrayIdx < 9; arrayIdx++) {
				this.lineTexts[arrayIdx] = AlignParams.buildLabel(arrayIdx, items[arrayIdx], labels, subLabels,
						alignMode);
			}
		}
	}

	protected String getText(int index) {
		return String.valueOf(this.lineTexts[index]);
	}

	/**
	 * Resolves and stores the text style for the given level from a CharacterStyle.
	 * Uses the style's foreground color (or the window font color),
	 * and builds the text state and composite font metrics.
	 * When items is null, only a missing text state is created.
	 *
	 * @param localAttrSet the CharacterStyle for this level (may be null for default).
	 * @param index        the level whose style to update (0..8).
	 */
	public void applyStyle(CharacterStyle localAttrSet, int index) {
		if (this.items != null) {
			this.colors[index] = (localAttrSet == null || localAttrSet.getForeground() == null)
					? UIConstants.WINDOW_FONTCOLOR : localAttrSet.getForeground();

			byte kind = this.items[index].getKind();
			this.styles[index] = AlignParams.createFillStyle(localAttrSet, 2, kind == 23,
					this.colors[index]);
			CompositeFont compositeFont = AlignParams.buildFont(ctx, localAttrSet, this.fontPixelSize);
			this.fonts[index] = FontCache.getCompositeFontMetrics(compositeFont);
		} else if (this.styles[index] == null) {
			this.styles[index] = new FillStyle();
		}
	}

	public void setSecondaryText(String middleText, int index) {
		// middleText must not be null here; only loadLabels turns null into an empty array.
		this.secondaryTexts[index] = middleText.toCharArray();
	}

	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}

	public void setWidthMode(byte modeValue, int index) {
		this.widthModes[index] = modeValue;
	}

	public void setAlignment(int alignVal, int index) {
		this.alignments[index] = alignVal;
	}

	public void setLeftOffset(float xOffset, int index) {
		this.leftOffsets[index] = xOffset / 3.0F;
	}

	public void setRightOffset(float xOffset, int index) {
		this.rightOffsets[index] = xOffset / 3.0F;
	}

	public void setMinWidth(float widthValue, int index) {
		// The minimum is kept only if this level is in width mode 0, so setWidthMode must be
		// called first.
		this.minWidths[index] = this.widthModes[index] == 0 ? widthValue / 3.0F : 0.0F;
	}

	public void release() {
		this.removeAll();
		this.ctx = null;
		this.normalColor = null;
		this.font = null;
		this.secondaryFont = null;
		this.secondaryStyle = null;
		this.secondaryTexts = null;
		this.lineTexts = null;
		this.labels = null;
		this.subLabels = null;
		this.leftOffsets = null;
		this.rightOffsets = null;
		this.minWidths = null;
		if (this.items != null) {
			this.items = null;
		}

		int i;
		if (this.styles != null) {
			for (i = 0; i < this.styles.length; ++i) {
				this.styles[i] = null;
			}

			this.styles = null;
		}

		if (this.colors != null) {
			for (i = 0; i < this.colors.length; ++i) {
				this.colors[i] = null;
			}

			this.colors = null;
		}

		if (this.fonts != null) {
			for (i = 0; i < this.fonts.length; ++i) {
				this.fonts[i] = null;
			}

			this.fonts = null;
		}

	}
}
