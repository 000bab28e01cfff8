/*
 * Builds a pattern-fill editor from a grid of pattern swatches and two AutoColorBox drop-downs for
 * foreground and background, placed at fixed positions. load reads a fill effect from an AttrTable
 * through CellAttributes3, resolves both colors and selects the stored pattern; save encodes the
 * selection and both boxes back into one effect value. Box and grid events reach actionPerformed
 * and propertyChange, which update the color fields and push them to the grid and preview through
 * updateState. applyState and storeState copy the same data to and from a StyleAttributes.
 */
package app.align;

import ui.LayoutMetrics;
import app.dialog.line.widget.SwingUtils;
import app.chart.style.ColorPalette;
import app.format.presets.PatternFills;
import app.panel.geometry.GridBounds;
import app.props.ColorScheme;
import app.ui.toolbar.ComboSizes;
import game.commonkit.CellAttributes3;
import emo.dialog.texture.DefaultColors;
import emo.dialog.texture.MnemonicLabel;
import emo.dialog.texture.PaintSwatch;
import emo.dialog.texture.PatternFactory;
import emo.dialog.texture.TextureGridPanel;
import emo.doors.AttrTable;
import emo.ebeans.ColorBox;
import emo.ebeans.EDialog;
import emo.ebeans.EPanel;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ColorSelectPanel extends EPanel implements PropertyChangeListener, ActionListener {
	/**
	 * Last resolved colors; load, actionPerformed and applyState write them, and updateState
	 * pushes them to the grid.
	 */
	private Color foreground = Color.black, background = Color.white;
	private PaintSwatch preview;
	/**
	 * Encoded effect value given to load and replaced by save; -1 before any load and after
	 * dispose.
	 */
	private int value = -1;
	private Color[] schemeColors;
	private String[] schemeNames;
	private ColorPalette colorSource;
	private int[] schemeIndexes;
	protected ColorBox foregroundBox, backgroundBox;
	TextureGridPanel swatches;
	private EDialog dialog;
	/**
	 * Taken from the constructor's type argument; load uses mode 0 versus other values for
	 * first-use scheme defaults, and mode 1 for its own handling of a missing foreground.
	 */
	private int mode = -1;
	private AttrTable document;
	private int attribute = 268435479;
	private Color lastForeground, lastBackground;
	private int lastValue;

	/**
	 * Creates no boxes or grid; only the dialog is stored.
	 */
	public ColorSelectPanel(EDialog dialog) {
		this.dialog = dialog;
	}

	public ColorSelectPanel(ColorPalette palette, EDialog dialog, int[] fileFormat) {
		this(palette, dialog, 0, fileFormat);
	}

	public ColorSelectPanel(ColorPalette palette, EDialog dialog, int type, int[] fileFormat) {

		this.colorSource = palette;
		this.schemeIndexes = fileFormat;
		this.mode = type;
		this.dialog = dialog;
		FontMetrics fm = getFontMetrics(UIConstants.FONT);
		if (type == 1) {
			foregroundBox = new AutoColorBox(ComboSizes.comboGap);
		} else {
			foregroundBox = new AutoColorBox(ComboSizes.comboGap);
		}
		backgroundBox = new AutoColorBox(ComboSizes.comboGap);
		foregroundBox.setToolTipText("前景色");
		backgroundBox.setToolTipText("背景色");

		// With a palette both boxes start on scheme colors, foreground at index 0 and background
		// at index 5; without one they get plain black and white.
		if(colorSource != null){
			schemeColors = palette.getMappedColors(fileFormat);
			schemeNames = PatternFills.backgroundEffectNames;
			foregroundBox.setScheme(schemeColors, PatternFills.backgroundEffectNames, 0,null);
			backgroundBox.setScheme(schemeColors, PatternFills.backgroundEffectNames, 5,null);
        }else{
        	foregroundBox.setColor(Color.BLACK);
        	backgroundBox.setColor(Color.WHITE);
        }
		foregroundBox.setMore("其他颜色(M)...", "其他颜色", 'M');
		backgroundBox.setMore("其他颜色(M)...", "其他颜色", 'M');
		foregroundBox.addActionListener(this);
		backgroundBox.addActionListener(this);
		setLayout(null);

		// Absolute layout: y grows downward through the title slot, the swatch grid, then one row
		// per label and box.
		int y = LayoutMetrics.gap;
		int w = ComboSizes.comboDropWidth - (LayoutMetrics.inset + LayoutMetrics.inset) - LayoutMetrics.rightMargin;
		ETitle title = new ETitle("", w);
		title.added(this, 0, -8);
		y += LayoutMetrics.gap; // reserve for title
		swatches = new SwatchGrid(this);
		dialog.addMnemonic(swatches, 84);

		swatches.addPropertyChangeListener(this);
		swatches.addListener(this);
		add(swatches);
		swatches.setBounds(GridBounds.left, y, GridBounds.width, GridBounds.height);

		y += ComboSizes.comboIconGap;
		y += LayoutMetrics.gap; // reserve for swatches
		// label width
		int labelWidth = SwingUtils.maxStringWidth(new String[] { "前景(F)", "背景(C)" }, fm, 0) + LayoutMetrics.inset + LayoutMetrics.inset;
		MnemonicLabel foregroundLabel = new MnemonicLabel("前景(F)");
		foregroundLabel.setDisplayedMnemonic('F');
		foregroundLabel.added(this, LayoutMetrics.inset, y);
		// Both boxes start at labelWidth, the wider label text plus an inset on each side, so they
		// line up in one column.
		foregroundBox.added(this, labelWidth, y, null, ComboSizes.comboGap, dialog);
		foregroundLabel.setLabelFor(foregroundBox);

		y += ComboSizes.comboItemHeight;
		y += LayoutMetrics.gap;
		MnemonicLabel background = new MnemonicLabel("背景(C)");
		background.setDisplayedMnemonic('C');
		background.added(this, LayoutMetrics.inset, y);
		backgroundBox.added(this, labelWidth, y, null, ComboSizes.comboGap, dialog);
		background.setLabelFor(backgroundBox);

		setSize(ComboSizes.comboDropWidth - LayoutMetrics.inset - LayoutMetrics.rightMargin, ComboSizes.comboPopupWidth);
	}

	/**
	 * Relays a grid selection as a stateChange event only when a cell is really selected, so
	 * clearing the grid stays silent.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("hasSelected")) {
			if (swatches.getSelected() != -1) {
					firePropertyChange("stateChange", false, true);
			}
		}
	}

	/**
	 * Colors are resolved before the pattern, and the background before the foreground so the
	 * foreground can avoid matching it; the snapshot for isModified is taken last.
	 */
	public void load(AttrTable document, int value) {
		this.document = document;
		this.value = value;
		CellAttributes3.getFillType(document, attribute, this.value);
		int fgIndex = CellAttributes3.getPrimaryColorIndex(document, attribute, this.value);
		ColorScheme fgImage = CellAttributes3.getPrimaryScheme(document, attribute, value);
		int bgIndex = CellAttributes3.getSecondaryColorIndex(document, attribute, value);
		ColorScheme bgImage = CellAttributes3.getSecondaryScheme(document, attribute, value);

		foreground = CellAttributes3.getFillColor(document, attribute, value);
		background = CellAttributes3.getSecondaryColor(document, attribute, value);

		int itemIndex = CellAttributes3.getPictureMode(document, attribute, value);
		
		// special-format dialogs store pattern indexes offset by 10000
		if (dialog != null && dialog instanceof ShapeStyleDialog && ((ShapeStyleDialog)dialog).isWordFormat) {
			// save adds 10000 in this format, so 10007 becomes pattern 7; smaller values use
			// another numbering and are mapped through PatternFactory.
			if(itemIndex >= 10000){
				itemIndex -= 10000;
			}else{
				itemIndex = PatternFactory.mapPatternIndex(itemIndex);
			}
		}
		
		// No stored index and no color marks a fresh fill: mode 0 takes scheme index 0, other
		// modes take 5, with no transform.
		if (colorSource != null && bgIndex == -1 && background == null) { // first init
			if (mode == 0) {
				bgIndex = 0;
				bgImage = null;
			} else {
				bgIndex = 5;
				bgImage = null;
			}
		}
		// Indexes 0 through 11 are scheme slots; any other value, including -1, shows a plain
		// color and passes index -1 to the box.
		if (colorSource != null && bgIndex >= 0 && bgIndex <= 11) { // schemeColor
																		// normal
			backgroundBox.setScheme(schemeColors, schemeNames, bgIndex, bgImage);
			background = backgroundBox.getRealColor();
		} else {
			if (colorSource != null)
				backgroundBox.setScheme(schemeColors, schemeNames, -1, null);
			if (background == null)
				background = DefaultColors.fallbackColor;
			backgroundBox.setColor(background);
		}
		if (colorSource != null && fgIndex == -1 && foreground == null) { // first init
			if (mode == 0) {
				fgIndex = 4;
				fgImage = null;
			} else {
				fgIndex = 0;
				fgImage = null;
			}
		}
		if (colorSource != null && fgIndex >= 0 && fgIndex <= 11) { // schemeColor
																		// normal
			foreground = fgImage != null
					? fgImage.applyColor(colorSource.getMappedColor(schemeIndexes, fgIndex), 0)
					: colorSource.getMappedColor(schemeIndexes, fgIndex);
			// A scheme foreground equal to the background is moved to scheme index 4, unless it is
			// already there.
			if (foreground.equals(background) && fgIndex != 4) {
				fgIndex = 4;
				fgImage = null;
			}
			foregroundBox.setScheme(schemeColors, schemeNames, fgIndex, fgImage); // auto
			foreground = foregroundBox.getRealColor();
		} else {
			if (colorSource != null)
				foregroundBox.setScheme(schemeColors, schemeNames, -1, null);

			if (foreground == null) {
				// A missing plain foreground is chosen for contrast, white on black and black
				// otherwise; in mode 1 the foreground stays unset and the background is flipped
				// between white and black when it matches the window font color.
				if (mode != 1) {
					if (background.equals(Color.BLACK)) {
						foreground = Color.WHITE;
					} else {
						foreground = Color.BLACK;
					}
				} else {
					if (UIConstants.WINDOW_FONTCOLOR.getRGB() == background.getRGB()) {
						if (background.equals(Color.WHITE)) {
							background = Color.BLACK;
						} else {
							background = Color.WHITE;
						}
						backgroundBox.setColor(background);
					}
				}
				foregroundBox.setColor(foreground);
			} else { // some effect not map to scheme
				// A plain foreground equal to the background becomes scheme index 4 when a palette
				// exists, otherwise black if it was white and white in every other case.
				if (foreground.equals(background)) {
					if (colorSource != null) {
						foregroundBox.setScheme(schemeColors, schemeNames, 4, null);
						foreground = foregroundBox.getRealColor();
					} else {
						if (foreground.equals(Color.WHITE)) {
							foreground = Color.BLACK;
						} else {
							foreground = Color.WHITE;
						}
						foregroundBox.setColor(foreground);
					}
				} else {
					foregroundBox.setColor(foreground);
				}
			}
		}
		// conflict, reset the background to the first scheme color
		if (colorSource != null) {
			if (foreground.equals(background)) {
				backgroundBox.setScheme(schemeColors, schemeNames, 0, null);
				background = backgroundBox.getRealColor();
			}
		}

		updateState();
		// Only fill type 2 shows a pattern; a stored index outside 0..47 falls back to the first
		// pattern, so 60 becomes 0, while -1 leaves the grid empty.
		if (CellAttributes3.getFillType(document, attribute, value) == 2) {
			if (itemIndex == -1) {
				swatches.setSelected(-1);
			} else {
				if (itemIndex < 0 || itemIndex >= 48)
					itemIndex = 0;
				swatches.setSelected(itemIndex);
			}
		} else {
			swatches.setSelected(-1);
		}
		
		this.lastValue = itemIndex;
		this.lastForeground = foreground;
		this.lastBackground = background;
		
		foregroundBox.setProperty(0x9,foreground);
		backgroundBox.setProperty(0x9,background);
	}

	/**
	 * Returns -1 without changing value when no pattern is selected; otherwise encodes the pattern
	 * with each box's scheme index, transform and resolved color.
	 */
	public int save() {
		if (swatches.getSelected() < 0)
			return -1;
		int pattern = swatches.getSelected();
		// Mirrors load: word-format dialogs store the pattern offset by 10000, so pattern 7 is
		// saved as 10007.
		if (dialog != null && dialog instanceof ShapeStyleDialog && ((ShapeStyleDialog)dialog).isWordFormat && pattern >= 0) {
			pattern += 10000;
		}
		value = CellAttributes3.encodeEffect(document, attribute, -1, pattern, 
				foregroundBox.getScheme(), foregroundBox.getExtra(), foreground,
				backgroundBox.getScheme(), backgroundBox.getExtra(), background, 0);
		return value;
	}

	/**
	 * A null foreground shows in the grid as the window font color. A null background disables the
	 * foreground box and clears the selection; the box is re-enabled only when both colors are
	 * set.
	 */
	private void updateState() {
		if (foreground == null)
			swatches.setForeColor(UIConstants.WINDOW_FONTCOLOR); // auto
		else
			swatches.setForeColor(foreground);
		swatches.setBackColor(background);

		if (background != null) {
			if (foreground != null) {
				foregroundBox.setEnabled(true);
			}
		} else {
			foregroundBox.setEnabled(false);
			if (swatches.getSelected() != -1)
				swatches.setSelected(-1);
		}
		if (preview != null)
			preview.setPaint(getPreviewPaint());
	}

	@Override
	public Dimension getMinimumSize() {
		return new Dimension(
				ComboSizes.comboDropWidth - LayoutMetrics.inset - LayoutMetrics.rightMargin,
				ComboSizes.comboPopupWidth);
	}

	@Override
	public Dimension getPreferredSize() {
		return this.getMinimumSize();
	}

	@Override
	public Dimension getMaximumSize() {
		return this.getMinimumSize();
	}

	/**
	 * Ignores the requested width and height, so any layout keeps the panel at its fixed preferred
	 * size and only the position changes.
	 */
	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, this.getPreferredSize().width, this.getPreferredSize().height);
	}

	public TexturePaint getPreviewPaint() {
		if (swatches.getSelected() == -1)
			return null;
		return swatches.getSelectedPattern();
	}

	public void setPreview(PaintSwatch preview) {
		this.preview = preview;
		swatches.setCellListener(preview);
	}

	protected TextureGridPanel getSwatches() {
		return swatches;
	}

	/**
	 * With a palette the resolved scheme color is read, so any scheme transform is included;
	 * without one the box's plain color is used.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == foregroundBox) {
			if (colorSource != null)
				foreground = foregroundBox.getRealColor();
			else
				foreground = foregroundBox.getColor();
			updateState();
		} else if (source == backgroundBox) {
			if (colorSource != null)
				background = backgroundBox.getRealColor();
			else
				background = backgroundBox.getColor();
			updateState();
		}
		// When the stored effect has no picture mode, changing a color while no pattern is
		// selected selects the first pattern, so the change has a visible effect.
		if (document != null && swatches.getSelected() == -1
				&& CellAttributes3.getPictureMode(document, attribute, value) == -1) {
			// rectify swatches if foreground or background is changed
			swatches.setSelected(0);
		}
		if(e.getSource() == swatches){
			firePropertyChange("ActionPerformed", false, true);
		}
	}

	/**
	 * Unhooks this panel from the boxes and grid, disposes the cells and nulls the boxes and grid,
	 * so no other method that uses them may be called afterwards.
	 */
	public void dispose() {
		foregroundBox.removeActionListener(this);
		backgroundBox.removeActionListener(this);
		swatches.removePropertyChangeListener(this);
		swatches.removeListener(this);
		foregroundBox = null;
		backgroundBox = null;
		swatches.disposeCells();
		swatches = null;
		removeAll();
		preview = null;
	    value = -1;
	}

	/**
	 * Colors are compared as references, so a different Color object with the same value still
	 * counts as a change.
	 */
	protected boolean isModified() {
		if (lastValue != swatches.getSelected())
			return true;
		if(lastForeground != foreground)
			return true;
		if(lastBackground != background)
			return true;
		return false;
	}
	
	/**
	 * Colors are set before scheme indexes, so the state's scheme index and image are applied
	 * last; the pattern travels in the z-order slot and the foreground scheme in the stroke-width
	 * slot.
	 */
	protected void applyState(StyleAttributes state) {
		swatches.setSelected(state.getZOrder());
		foregroundBox.setColor(state.getBorderColor());
		backgroundBox.setColor(state.getFillColor());
		foregroundBox.setScheme(schemeColors, schemeNames, state.getStrokeWidth(), state.getStrokeImage());
		backgroundBox.setScheme(schemeColors, schemeNames, state.getFillIndex(), state.getFillImage());
		
		foregroundBox.setProperty(0x9, state.getBorderColor());
		backgroundBox.setProperty(0x9, state.getFillColor());

		swatches.setForeColor(state.getBorderColor());
        swatches.setBackColor(state.getFillColor());
        foreground = state.getBorderColor();
        background = state.getFillColor();
	}
	
	/**
	 * Inverse of applyState, except that each box's plain color is stored rather than the resolved
	 * one.
	 */
	protected void storeState(StyleAttributes state) {
		state.setZOrder(swatches.getSelected());
		state.setBorderColor(foregroundBox.getColor());
		state.setFillColor(backgroundBox.getColor());		
		state.setStrokeWidthAndImage(foregroundBox.getScheme(),
				foregroundBox.getExtra());
		state.setFillIndexAndImage(backgroundBox.getScheme(),
				backgroundBox.getExtra());
	}

	public void release() {
		dialog = null;
		foregroundBox = null;
		backgroundBox = null;
		schemeColors = null;
		schemeNames = null;
		colorSource = null;
		schemeIndexes = null;
		foreground = null;
		background = null;
		if (preview != null) {
			preview = null;
		}
		if (swatches != null) {
			swatches = null;
		}
		document = null;
	}
}
