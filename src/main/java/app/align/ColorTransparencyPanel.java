/*
 * Builds a two-row style panel for a ShapeStyleDialog, with a color chooser on the first row and a
 * transparency scroll bar paired with a percent spinner on the second. The spinner and scroll bar
 * mirror each other through this panel's own listener methods, which detach the listener while
 * writing so that changes do not echo back. Callers pass in the document with setDocument and move
 * values in and out through loadStyle/saveStyle and setTransparency/getTransparency. isModified
 * compares against recorded baselines, and release must come last because it unhooks the listeners
 * and drops the references.
 */
package app.align;

import emo.dialog.texture.ScrollBarUI2;
import game.commonkit.AttrStyleApplier;
import emo.dialog.texture.MnemonicLabel;
import emo.doors.AttrTable;
import emo.doors.DoorsUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EDialog;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import ui.LayoutMetrics;

import app.chart.style.ColorPalette;
import app.props.ColorScheme;
import app.shape.draw.ShapeUtil;
import app.ui.toolbar.ComboSizes;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ColorTransparencyPanel extends EPanel implements ChangeListener, AdjustmentListener, ActionListener {

	private ISolidObject[] solidObjects;

	private EDialog dialog;

	protected AttrTable document;

	private ESpinner transparencySpinner;

	private JSlider slider;

	private JScrollBar scrollBar;

	protected ChartPreview colorChooser;

	/**
	 * Preview updates in adjustmentValueChanged happen only when this is not -1, its starting
	 * value.
	 */
	private int colorIndex = -1;

	private MnemonicLabel transparencyLabel;

	/**
	 * Effect index last applied by applyEffectLib; isModified compares the chooser's current
	 * effect against it.
	 */
	private int effectLib;

	/**
	 * Baseline transparency that isModified compares with the spinner's integer value.
	 */
	private int savedValue;

	/**
	 * The dialog must be a ShapeStyleDialog, because refreshEnabled casts it during construction.
	 */
	public ColorTransparencyPanel(EDialog dlg) {
		dialog = dlg;
		initLayout();
	}

	private void initLayout() {
		// Controls must exist before refreshEnabled toggles them, so layout runs first.
		initLayout0();
		refreshEnabled();
		postInit();
	}

	private void initLayout0() {
		// With a null layout, every control is placed at absolute coordinates computed below.
		setLayout(null);

		FontMetrics fontMetrics = getFontMetrics(UIConstants.FONT);
		String text = "\u989c\u8272(C)";
		int y = 0, x = 0;

		MnemonicLabel label = new MnemonicLabel(text);
		label.setDisplayedMnemonic('C');
		label.added(this, x, y);

		colorChooser = new ChartPreview(ComboSizes.comboGap, !ShapeUtil.isSlideViewActive());
		colorChooser.setFillMode(1, true, false);
		colorChooser.setToolTipText("\u989c\u8272");
		label.setLabelFor(colorChooser);
		// The chooser starts right of the label text plus four gaps; a 40-pixel label with a gap
		// of 3 puts it at x = 52.
		x += fontMetrics.stringWidth(text) + 4 * LayoutMetrics.gap;
		colorChooser.added(this, x, y, null, ComboSizes.comboGap, dialog);

		colorChooser.addActionListener(this);

		y += LayoutMetrics.rowHeight + LayoutMetrics.rowSpacing;

		transparencyLabel = new MnemonicLabel("\u900f\u660e\u5ea6(T):");
		transparencyLabel.setDisplayedMnemonic('T');
		EBeanUtilities.added(transparencyLabel, this, 0, y, LayoutMetrics.labelWidth, LayoutMetrics.rowHeight);

		x = fontMetrics.stringWidth("\u900f\u660e\u5ea6(T):") + 4 * LayoutMetrics.gap;

		int sy = 0;
		// Extent 1 with maximum 101 limits the reachable value to 0..100, matching the spinner's
		// 0-100 limit.
		scrollBar = new JScrollBar(JScrollBar.HORIZONTAL, 0, 1, 0, 101);
		scrollBar.setUI(new ScrollBarUI2());
		scrollBar.setBlockIncrement(10);
		scrollBar.addAdjustmentListener(this);

		EBeanUtilities.added(scrollBar, this, x, y, ComboSizes.comboRadius, scrollBar.getPreferredSize().height);

		x += ComboSizes.comboRadius + 2 * LayoutMetrics.gap;
		transparencySpinner = new ESpinner(0.0, 1.0, ComboSizes.comboLabelGap, 0, "%", this);
		transparencySpinner.setLimit(0.0, 100.0, true, false, 0.0);
		transparencySpinner.enableCheck();
		transparencySpinner.enableBlank();

		transparencySpinner.added(this, x, y, null, -1, dialog);
		transparencyLabel.setLabelFor(transparencySpinner);

		setSize(ComboSizes.comboDropWidth - LayoutMetrics.gap - LayoutMetrics.rightMargin, ComboSizes.comboPopupHeight);
	}

	private void refreshEnabled() {
		// Only the transparency row is disabled while the dialog reports a table selection; the
		// color chooser is left as it is.
		setControlsEnabled(!((ShapeStyleDialog) dialog).isTableSelected());
	}

	private void postInit() {
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Only spinner events are mirrored; other change sources are ignored.
		if (e.getSource() == transparencySpinner) {
			syncScrollFromSpinner();
		}
	}

	private void syncScrollFromSpinner() {
		// The spinner value is truncated to an int, so 45.7 moves the scroll bar to 45.
		int value = (int) transparencySpinner.getValue();
		// The listener is detached while writing so that the scroll bar does not fire
		// adjustmentValueChanged and write back into the spinner and preview.
		scrollBar.removeAdjustmentListener(this);
		scrollBar.setValue(value);
		scrollBar.addAdjustmentListener(this);
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		int value = scrollBar.getValue();
		// If the spinner reports this change, syncScrollFromSpinner writes the same value with
		// this listener detached, so no loop forms.
		transparencySpinner.setValue(value);
		if (colorIndex != -1) {
			colorChooser.setPreviewValue(value);
		}
	}

	protected void release() {
		// After release, every other method would hit null fields, so release must be the last
		// call.
		dialog = null;
		solidObjects = null;
		document = null;

		transparencyLabel = null;

		if (transparencySpinner != null) {
			// Listeners are removed before the references are cleared and nulled.
			transparencySpinner.removeChangeListener(this);
			transparencySpinner.clearReference();

			transparencySpinner = null;
		}

		if (scrollBar != null) {
			scrollBar.removeAdjustmentListener(this);
			scrollBar = null;
		}

		if (slider != null) {
			slider.removeChangeListener(this);
			slider = null;
		}

		if (colorChooser != null) {
			colorChooser.removeActionListener(this);
			colorChooser.clearReference();
			colorChooser = null;
		}
	}

	public JComponent getColorComponent() {
		return colorChooser;
	}

	public void setPalette(ColorPalette palette, int[] indices) {
		colorChooser.refreshScheme(palette, indices);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}

	public void setColorEnabled(boolean enabled) {
		colorChooser.setEnabled(enabled);
	}

	public int getEffectLib() {
		return colorChooser.getEffectLib();
	}

	public void setEffectLibIndex(int index) {
		applyEffectLib(index, false);
	}

	public void applyEffectLib(int index, boolean allowOther) {
		// The chooser receives the current document before the index is checked, so setDocument is
		// expected to have been called first.
		colorChooser.setDocument(document, allowOther, false);

		// An index other than -1 is applied only when a valid attribute is found for it in the
		// document; otherwise the selection is cleared.
		if (index != -1 && DoorsUtil.isValid(AttrStyleApplier.findAttributeInRange(document, 268435479, index, -233))) {
			colorChooser.applyEffectIndex(index);
		} else {
			colorChooser.clearSelected();
		}
		// The index is recorded even when the selection was cleared, and it becomes isModified's
		// baseline.
		effectLib = index;
	}

	public void setDocument(AttrTable document) {
		this.document = document;

		// Auto color is entry 1 of the chooser's palette mapping, or the window font color when no
		// palette is set.
		ColorPalette colorPanel = colorChooser.getColorScheme();
		Color color;
		if (colorPanel == null) {
			color = UIConstants.WINDOW_FONTCOLOR;
		} else {
			color = colorPanel.getMappedColor(colorChooser.getPaletteIndex(), 1);
		}
		colorChooser.setAutoColor(color);
	}

	public void setSolidObjects(ISolidObject[] solidObjects) {
		this.solidObjects = solidObjects;
	}

	protected boolean isModified() {
		// Either a changed effect or a changed integer transparency counts as a modification.
		if (effectLib != colorChooser.getEffectLib()) {
			return true;
		}

		if (savedValue != (int) transparencySpinner.getValue()) {
			return true;
		}

		return false;
	}

	protected void setTransparency(float value) {
		// NaN or a negative value leaves the field blank
		if (value != value || value < 0) {
			transparencySpinner.getEditor().setText("");
		} else {
			transparencySpinner.setValue(value);

			// The scroll bar gets the truncated value, so 33.9 becomes 33; its listener stays
			// attached, so this can fire adjustmentValueChanged and write 33 back into the
			// spinner.
			scrollBar.setValue((int) value);
		}
	}

	private void setControlsEnabled(boolean enabled) {
		transparencyLabel.setEnabled(enabled);
		scrollBar.setEnabled(enabled);
		transparencySpinner.setEnabled(enabled);
	}

	protected float getTransparency() {
		// A blank editor reads as NaN, matching what setTransparency blanks; otherwise the value
		// is truncated, so 12.6 returns 12.0.
		if (transparencySpinner.getEditorValue().trim().length() == 0) {
			return Float.NaN;
		} else {
			return (int) transparencySpinner.getValue();
		}
	}

	protected void loadStyle(StyleAttributes styleAttributes) {
		// Auto color is derived as in setDocument before the stored background is applied.
		ColorPalette colorPanel = colorChooser.getColorScheme();
		int[] indices = colorChooser.getPaletteIndex();
		Color color;
		if (colorPanel == null) {
			color = UIConstants.WINDOW_FONTCOLOR;
		} else {
			color = colorPanel.getMappedColor(colorChooser.getPaletteIndex(), 1);
		}

		colorChooser.setAutoColor(color);
		color = styleAttributes.getBackground();
		colorChooser.setColor(color);
		if (styleAttributes.getBackground() != null) {
			// When a background is present, the chooser's property 9 gets it, and the branch below
			// may replace it.
			colorChooser.setProperty(9, styleAttributes.getBackground());
			color = null;

			AppContext2 appContext = ((ShapeStyleDialog) dialog).getApp();
			int mode = appContext == null ? 0 : appContext.getMode();
			int shadowIndex = styleAttributes.getShadowIndex();
			// In app mode 2, with a palette and a non-negative shadow index, the scheme is applied
			// and property 9 is recomputed from the palette entry at that index, adjusted by the
			// shadow image when there is one.
			if (mode == 2 && colorPanel != null && shadowIndex >= 0) {
				ColorScheme scheme = styleAttributes.getShadowImage();
				colorChooser.applyScheme(colorPanel, shadowIndex, indices, scheme);
				color = colorPanel.getMappedColor(colorChooser.getPaletteIndex(), shadowIndex);
				if (scheme != null) {
					color = scheme.applyColor(color, 0);
				}
				colorChooser.setProperty(9, color);
			}
		}

		// A negative min width leaves the spinner blank.
		if (styleAttributes.getMinWidth() >= 0) {
			transparencySpinner.setValue(styleAttributes.getMinWidth());
		} else {
			transparencySpinner.getEditor().setText("");
		}

		// The scroll bar is synced once at the end with its listener detached, so loading does not
		// trigger preview updates.
		syncScrollFromSpinner();
	}

	protected void saveStyle(StyleAttributes styleAttributes) {
		Color color = colorChooser.getColor();
		int scheme = colorChooser.getScheme();
		ColorScheme extra = colorChooser.getExtra();
		// This is computed from the chooser's own color before any fallback, so a chooser with no
		// color and a negative scheme saves its real color together with scheme 1.
		boolean useDefaultScheme = color == null && scheme < 0;
		// Nothing is written when the attributes report a font as set.
		if (!styleAttributes.isFontSet()) {
			if (color == null) {
				color = colorChooser.getRealColor();
			}

			styleAttributes.setBackground(color);
			// Transparency is stored as the spinner value truncated to an int.
			styleAttributes.setMinWidth((int) transparencySpinner.getValue());

			if (useDefaultScheme) {
				scheme = 1;
			}

			styleAttributes.setShadowIndexAndImage(scheme, extra);
		}
	}

}
