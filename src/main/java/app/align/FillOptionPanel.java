/*
 * Builds a fill options panel with a ChartPreview colour box and a transparency row: a scroll bar
 * and a percent spinner kept in step. loadFromState fills the controls from a StyleAttributes, and
 * saveToState writes the colour, scheme level and transparency back. selectEffect and
 * setOpacityValue record baselines that isChanged compares against. The document must be set
 * through setDocumentOnly or setDocumentAndRefresh before effects are selected, and setColorScheme
 * must supply the palette.
 */
package app.align;

import emo.dialog.texture.ScrollBarUI2;
import game.commonkit.AttrStyleApplier;
import game.commonkit.CellAttributes3;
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

import app.chart.style.ColorPalette;
import app.props.ColorScheme;
import app.shape.draw.ShapeUtil;

import ui.LayoutMetrics;
import app.ui.toolbar.ComboSizes;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FillOptionPanel extends EPanel implements ChangeListener, AdjustmentListener, ActionListener {

	private ISolidObject[] solidObjects;
	private EDialog owner;
	private AttrTable document;
	private EPanel panel;
	private ESpinner opacitySpinner;
	private JSlider slider;
	private JScrollBar scrollBar;
	protected ChartPreview colorMenu;
	/**
	 * Stays -1 until an effect is selected. While it is -1, scroll-bar moves do not reach the
	 * preview's line width.
	 */
	private int effectIndex = -1;
	private MnemonicLabel opacityLabel;
	/**
	 * Baselines recorded by applySelection and setOpacityValue for isChanged.
	 */
	private int lastEffectIndex;
	private int lastOpacity;
	/**
	 * While true, actionPerformed leaves the transparency controls' enabled state as it is.
	 */
	private boolean loadingState;

	public FillOptionPanel(EDialog owner) {
		this.owner = owner;
		initComponents();
	}

	private void initComponents() {
		createControls();
		setupListeners();
		setupLayout();

	}

	private void createControls() {
		setLayout(null);
		FontMetrics fm = getFontMetrics(UIConstants.FONT);
		int x = 0, y = 0;
		// Label width plus two gaps; the scroll bar starts one more gap to the right of this.
		int max = fm.stringWidth("透明度(T):") + LayoutMetrics.H_GAP * 2;
		// 填充颜色
		panel = new EPanel("填充颜色", ComboSizes.comboDropWidth - 2 * (LayoutMetrics.H_GAP + LayoutMetrics.BORDER), LayoutMetrics.ROW_HEIGHT * 3 + LayoutMetrics.V_GAP * 4);
		panel.added(this, x, y);
		int xDif = LayoutMetrics.H_GAP * 2;
		int yDif = LayoutMetrics.LABEL_HEIGHT + LayoutMetrics.V_GAP;
		MnemonicLabel l1 = new MnemonicLabel("颜色(C)");
		l1.setDisplayedMnemonic('C');
		boolean slideViewActive = AppContext2.findContext(null).getAppType() == 2;
		// The "auto" row is offered only when the app type is not 2.
		colorMenu = new ChartPreview(ComboSizes.comboGap, !slideViewActive);
		// Fill mode with the fill texts for the "more" item, but without the effect item.
		colorMenu.setFillMode(ChartPreview.MODE_FILL, true, false);
		colorMenu.setToolTipText("颜色");
		l1.setLabelFor(colorMenu);
		y = y + yDif;
		l1.added(panel, xDif, y);
		colorMenu.added(this, fm.stringWidth("颜色(C)") + LayoutMetrics.H_GAP * 4, y, null, ComboSizes.comboGap, owner);
		colorMenu.addActionListener(this);

		//透明度,滚动条,数字
		opacityLabel = new MnemonicLabel("透明度(T):");
		opacityLabel.setDisplayedMnemonic('T');
		y = y + ComboSizes.comboItemHeight + LayoutMetrics.V_GAP;
		EBeanUtilities.added(opacityLabel, panel, xDif, y, LayoutMetrics.LABEL_WIDTH, LayoutMetrics.LABEL_HEIGHT);

		// Value 0, extent 1, range 0 to 101, so the reachable values are 0 to 100, matching the
		// spinner's 0 to 100 percent limit.
		scrollBar = new JScrollBar(JScrollBar.HORIZONTAL, 0, 1, 0, 101);
		scrollBar.setUI(new ScrollBarUI2());

		scrollBar.setBlockIncrement(10);
		scrollBar.addAdjustmentListener(this);
		EBeanUtilities.added(scrollBar, panel, max + LayoutMetrics.H_GAP, y, ComboSizes.comboRadius,
				scrollBar.getPreferredSize().height);
		int xSpace = (max + LayoutMetrics.H_GAP + ComboSizes.comboRadius + LayoutMetrics.H_GAP);
		opacitySpinner = new ESpinner(0.0, 1.0, ComboSizes.comboLabelGap, 0, "%", this);
		opacitySpinner.setLimit(0.0,100.0,true,false,0.0);
		opacitySpinner.enableCheck();
		opacitySpinner.enableBlank();
		
		opacitySpinner.added(panel, xSpace, y, null,-1,owner);
		opacityLabel.setLabelFor(opacitySpinner);
		this.setSize(ComboSizes.comboDropWidth - LayoutMetrics.H_GAP - LayoutMetrics.BORDER, ComboSizes.comboPopupHeight);
	}

	private void setupListeners() {
	}

	private void setupLayout() {
	}

	//*********************ActionListener***********************
	@Override
	public void actionPerformed(ActionEvent e) {
		// Transparency applies only to a visible, non-background fill. It is disabled for "none"
		// and for the background pattern.
		if (!loadingState && e.getSource() == colorMenu) {
			if (!CellAttributes3.isPatternFill(document, 0x10000017, getCurrentEffectLib())
					&& CellAttributes3.isFillVisible(document, 0x10000017, getCurrentEffectLib())) {
				setControlsEnabled(true);
			} else {
				setControlsEnabled(false);
			}
		}
	}
	
	@Override
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == opacitySpinner) {
			syncSliderFromSpinner();
		}
	}
	
	private void syncSliderFromSpinner() {
		int tmp = (int) opacitySpinner.getValue();
		// The listener is detached during setValue so adjustmentValueChanged doesn't write the
		// value straight back into the spinner.
		scrollBar.removeAdjustmentListener(this);
		scrollBar.setValue(tmp);
		scrollBar.addAdjustmentListener(this);
	}

	//************************AdjustmentListener****************
	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		// Copies the scroll value into the spinner and into the preview's line width once an
		// effect is selected.
		int v = scrollBar.getValue();
		opacitySpinner.setValue(v);
		if (effectIndex != -1) {
			colorMenu.setLineWidth(v);
		}
	}

	/**
	 * Drops listeners and child references; the panel cannot be used after this.
	 */
	protected void clearComponents() {
		if (panel != null) {
			panel.removeAll();
		}
		panel = null;
		if (opacitySpinner != null) {
			opacitySpinner.removeChangeListener(this);
			opacitySpinner.clearReference();
			opacitySpinner = null;
		}
		if (scrollBar != null) {
			scrollBar.removeAdjustmentListener(this);
			scrollBar = null;
		}
		if (slider != null) {
			slider.removeChangeListener(this);
			slider = null;
		}
		if (colorMenu != null) {
			colorMenu.removeAll();
			colorMenu = null;
		}
		owner = null;
	}

	public void setColorScheme(ColorPalette table, int[] index) {
		this.colorMenu.refreshScheme(table, index);
	}

	/**
	 * Returns true if the opacity value is empty.
	 */
	protected boolean isSpinnerBlank() {
		// A blank editor lets isChanged ignore the transparency.
		return opacitySpinner.getEditor().getText().trim().equals("");
	}

	public void setColorEnabled(boolean s) {
		this.colorMenu.setEnabled(s);
	}

	public void setControlsEnabled(boolean s) {
		opacityLabel.setEnabled(s);
		scrollBar.setEnabled(s);
		opacitySpinner.setEnabled(s);
	}

	protected int getCurrentEffectLib() {
		return colorMenu.getEffectLib();
	}

	protected void selectEffect(int ef) {
		applySelection(ef, false);
	}

	/**
	 * The effect item stays enabled, and the background item is disabled when isLine is true. An
	 * index that is -1, or whose attribute lookup is not valid, clears the selection instead.
	 * Either way ef becomes the baseline for isChanged.
	 */
	protected void applySelection(int ef, boolean isLine) {
		effectIndex = ef;
		colorMenu.setDocument(document, false, isLine);
		if (ef != -1 && DoorsUtil.isValid(AttrStyleApplier.findAttributeInRange(document, 0x10000017, ef, -233))) {
			colorMenu.applyEffectIndex(ef);
		} else {
			colorMenu.clearSelected();
		}
		lastEffectIndex = ef;
	}

	protected int getSpinnerValue() {
		// -1 signals that transparency does not apply.
		if (!opacitySpinner.isEnabled())  {
			return -1;
		}
		return (int) opacitySpinner.getValue();
	}

	/** 设置透明度的值 */
	protected void setOpacityValue(int value) {
		SpinnerUtil.setScrollValue(scrollBar, slider, opacitySpinner, value);
		// The value -1 updates the controls but not the preview width; it still becomes the
		// baseline.
		if (value != -1 && effectIndex != -1) {
			colorMenu.setLineWidth(value);
		}
		lastOpacity = value;
	}

	public void setDocumentOnly(AttrTable doc) {
		document = doc;
	}

	public void setDocumentAndRefresh(AttrTable doc) {
		document = doc;
		ColorPalette scheme = colorMenu.getColorScheme();
		// The auto colour is palette slot 4 through the current index, or the window background
		// when there is no palette yet.
		colorMenu.setAutoColor(scheme == null ? UIConstants.WINDOW_BACKCOLOR : scheme.getMappedColor(colorMenu.getPaletteIndex(), 4));
	}

	public void setSolidObjects(ISolidObject[] obj) {
		this.solidObjects = obj;
	}

	protected boolean isChanged() {
		// Changed if the effect index moved, or if the spinner is not blank and differs from the
		// stored transparency.
		if (lastEffectIndex != colorMenu.getEffectLib()) {
			return true;
		}
		if (!isSpinnerBlank() && lastOpacity != (int) opacitySpinner.getValue()) {
			return true;
		}
		return false;
	}

	/**
	 * getLevel supplies the scheme index and getFont its modifier. Outside slide view the auto
	 * colour is the window font colour. In slide view it is the palette colour from getRevision
	 * when that is >= 0, and slot 1 otherwise.
	 */
	protected void loadFromState(StyleAttributes st) {
		loadingState = true;
		int type = st.getLevel();
		Color c = st.getColor();
		ColorScheme extra = st.getFont();
		int[] index = colorMenu.getPaletteIndex();
		ColorPalette scheme = colorMenu.getColorScheme();
		if (!ShapeUtil.isSlideViewActive()) {
			colorMenu.setAutoColor(UIConstants.WINDOW_FONTCOLOR);
		} else {
			int is = st.getRevision();
			if (is >= 0) {
				colorMenu.setAutoColor(AppContext2.findContext(null).getColorTable().getMappedColor(index, is));
			} else {
				colorMenu.setAutoColor(scheme.getMappedColor(index, 1));
			}
		}
		if (c != null)
			colorMenu.setProperty(9, c);
		if (st.isFontSet()) {
			colorMenu.setColor(c);
		} else {
			Color color = null;
			// The owner must be a ShapeStyleDialog, or this cast throws ClassCastException.
			AppContext2 ac = ((ShapeStyleDialog) owner).getApp();
			int apptype = ac == null ? 0 : ac.getAppType();
			// In app type 2 with a palette and level >= 0, the scheme colour is mapped through the
			// index and then adjusted by extra when one is given.
			if (apptype == 2 && scheme != null && type >= 0) {
				colorMenu.applyScheme(scheme, type, index, extra);
				color = scheme.getMappedColor(index, type);
				if (extra != null) {
					color = extra.applyColor(color, 0);
				}
				colorMenu.setProperty(9, color);
			}
			if (c == null) {
				if (!(apptype == 2 && scheme != null)) {
					colorMenu.setColor(null);
					color = null;
				}
				// With no stored colour, a solid effect is written from the derived colour and the
				// transparency controls are enabled.
				colorMenu.setEffectColor(color, colorMenu.getScheme(), extra);
				setControlsEnabled(true);
			} else {
				colorMenu.setColor(c);
			}
		}
		// A negative line height leaves the spinner unchanged; the scroll bar is re-synced either
		// way.
		if (st.getLineHeight() >= 0.0F) {
			opacitySpinner.setValue(st.getLineHeight());
		}
		syncSliderFromSpinner();
	}

	protected void saveToState(StyleAttributes st) {
		Color c = colorMenu.getColor();
		int cindex = colorMenu.getScheme();
		ColorScheme extra = colorMenu.getExtra();
		// Auto only when there is neither a colour nor a scheme slot. For example, color null with
		// scheme -1 gives bauto true, and the level is stored as 1.
		boolean bauto = (c == null) && (cindex < 0);
		if (!st.isFontSet()) {
			if (c == null) {
				c = colorMenu.getRealColor();
			}
			// Marks the state changed when the colour differs from the stored one, or when the
			// stored line height differs from the spinner.
			if ((!st.isSpacingSet() && (c != null && !c.equals(st.getColor()))) || st.getLineHeight() != (float) opacitySpinner.getValue()) {
				st.setSpacingSet(true);
			}
			st.setValidated(bauto);
			st.setColor(c);
			st.setLineHeight((float) opacitySpinner.getValue());
			if (bauto) {
				cindex = 1;
			}
			st.setLevelAndFont(cindex, extra);
		}
		// This block runs whatever isFontSet returns, so validated, colour, transparency and level
		// are always written.
		if ((!st.isSpacingSet() && (c != null && !c.equals(st.getColor()))) || st.getLineHeight() != (float) opacitySpinner.getValue()) {
			st.setSpacingSet(true);
		}

		st.setValidated(bauto);
		st.setColor(c);
		st.setLineHeight((float) opacitySpinner.getValue());
		if (bauto) {
			cindex = 1;
		}
		st.setLevelAndFont(cindex, extra);
	}
}
