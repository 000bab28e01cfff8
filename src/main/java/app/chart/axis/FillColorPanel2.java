/*
 * A task-pane panel for picking a chart style's fill color, which it writes into the chart's
 * attribute table and commits as an undoable chart edit. bindStyle must run before loadFillColor
 * or any color-box action, because both read the attribute table that bindStyle takes from the
 * style's document. A color-box action calls actionPerformed, which stores the color and passes
 * the returned index to applyFillEffect. applyFillEffect records that index on the style, then
 * commits, refreshes and repaints the chart. layoutSize repositions the controls, and
 * willBeRemoved calls release to drop references.
 */
package app.chart.axis;

import app.chart.edit.ChartEditAction;
import app.fill2.SizeConstants;
import app.align.AutoColorBox;
import app.align.StyleAttributes;
import app.props.ColorScheme;
import ui.LayoutMetrics;
import app.ui.toolbar.ComboSizes;

import emo.chart.control.ChartAccess;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import game.commonkit.CellAttributes3;
import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import emo.dialog.texture.MnemonicLabel;
import emo.doors.AttrTable;
import emo.ebeans.ColorBox;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FillColorPanel2 extends EPanel

		implements ChangeListener, AdjustmentListener,ActionListener,ITaskPanel {
	
	private app.fill2.ObjectTaskPane chartContext;
	
	private ISolidObject[] selectedObjects;
	
	private EPanel parentPanel;

	private emo.system.AppContext2 application;

	private AxisSettings styleInfo;

	private AttrTable document;

	private EPanel effectPanel;

	private ETitle titleLabel;

	protected ColorBox colorBox;
	
	protected Color fillColor;
	
	private int lastEffectLib;
	private int gap;

	/**
	 * Set once in init from the box's first placement; layoutSize does not update it.
	 */
	private int colorBoxBottom;
	/**
	 * Stays 0 until the first layoutSize call, which sets it from the repositioned color box.
	 */
	private int colorBoxRight;

	
	public FillColorPanel2(emo.system.AppContext2 application, EPanel parentPanel, app.fill2.ObjectTaskPane chartContext) {

		this.parentPanel = parentPanel;
		this.application = application;

		this.chartContext = chartContext;

		this.init();
	}
	
	private void init() {

		// With a null layout, every child keeps the exact coordinates given by added or setBounds.
		this.setLayout(null);

		int hu = ComboSizes.comboTextWidth;

		int w = LayoutMetrics.charWidth;

		int h = hu - LayoutMetrics.labelOffset;

		int y = UIConstants.DPIAdjust(2);

		// The drop width minus an outer and an inner margin on each side gives the effect panel's
		// width.
		int wu = ComboSizes.comboDropWidth - 2 * (LayoutMetrics.outerMargin + LayoutMetrics.innerMargin);

		this.effectPanel = new EPanel(null,

				wu, LayoutMetrics.lineHeight * 3 + LayoutMetrics.topMargin * 4);

		effectPanel.added(this, w, y);

		this.titleLabel = new ETitle("", hu);

		this.titleLabel.added(this, 0, 0);

		MnemonicLabel label1 = new MnemonicLabel("颜色(C)");

		label1.setDisplayedMnemonic('C');

		this.colorBox = new AutoColorBox(SizeConstants.colorBoxWidth);

		this.colorBox.setToolTipText("颜色");

		label1.setLabelFor(colorBox);

		int y1 = y + (LayoutMetrics.labelHeight + LayoutMetrics.leftMargin) * 1;

		label1.added(this.effectPanel, 0, y1);

		EBeanUtilities.added(this.colorBox, this, h, y1 - LayoutMetrics.comboHeight / 4, SizeConstants.colorBoxWidth,
				SizeConstants.colorBoxHeight);

		this.colorBox.addActionListener(this);

		// Read right after placement so the value matches the box's bounds from init.
		this.colorBoxBottom = this.colorBox.getY() + this.colorBox.getHeight();

		this.setSize(parentPanel.getWidth(), ComboSizes.comboPopupWidth);

	}
	
	public void bindStyle(AxisSettings styleInfo) {

		this.styleInfo = styleInfo;

		this.document = this.styleInfo.document.getBinder().getAttrTable();

	}
	
	public void layoutSize(int wd, int hi) {

		// Clamps the width to at least DPIAdjust(252); a request of 200 becomes 252, and 300 is
		// kept.
		wd = wd > UIConstants.DPIAdjust(252) ? wd : UIConstants.DPIAdjust(252);

		this.setSize(wd, hi);

		this.effectPanel.setSize(wd, hi);

		// Anchors the box 112 scaled units from the right edge, so at the minimum width of 252 it
		// starts at 140.
		int _x = wd - UIConstants.DPIAdjust(112);
		int y = LayoutMetrics.labelHeight + LayoutMetrics.leftMargin;

		EBeanUtilities.setBounds(this.titleLabel, this, 0, 0, wd - UIConstants.DPIAdjust(68),
				UIConstants.DPIAdjust(20));

		EBeanUtilities.setBounds(this.colorBox, this, _x, y, SizeConstants.colorBoxWidth,
				SizeConstants.colorBoxHeight);

		this.colorBoxRight = this.colorBox.getX() + this.colorBox.getWidth();

	}
	
	public int getColorBoxBottom() {

		return this.colorBoxBottom;

	}

	public int getColorBoxRight() {
		return this.colorBoxRight;
	}
	
	public void loadFillColor() {
		
		// Reads the stored color and uses the bound style's default when the table holds none.
		this.fillColor = CellAttributes3.getColor(document, 0x10000017,  this.styleInfo.defaultColor);

		colorBox.setProperty(9, fillColor);

		colorBox.setColor(fillColor);
		
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
		// Writes the box's color into the table; the returned int becomes the style's effect index
		// in applyFillEffect.
		int n = CellAttributes3.setFillColor(document, 0x10000017, -1, colorBox.getColor());
		
		this.fillColor = colorBox.getColor();
		
		this.applyFillEffect(n);

	}
	
	protected void applyFillEffect(int n) {

		// With no chart view, nothing is committed or refreshed.
		ChartControl chart = ChartAccess.getChartViewWith(application, false, true);

		if (chart != null) {

			SpreadsheetView view = chart.document.getBinder().getActiveSheet();

			// Returns early when the active sheet is locked and flag bit 0x2000 is clear, so no
			// edit is recorded or repainted.
			if (view != null && view.getActiveSheet() != null && view.getActiveSheet().isLocked()
					&& (view.getActiveSheet().getFlags() & 0x2000) == 0) {
				return;
			}

			// The edit action is created before the style's effect index and option are changed.
			ChartEditAction action = ChartActions.createEditAction(chart);

			styleInfo.setEffectIndex(n);

			styleInfo.setEffectOption(2);

			// Commit, refresh and focus return happen only when the style reports a pending
			// effect.
			if (styleInfo.isEffectPending()) {
				// A chart selection is committed against the owner object, a drawing layer goes
				// through the formula path using the view's formula text and selected indices, and
				// any other case fires the edit on the shape mediator.
				if (ChartUtils.isChartSelectionKind()) {
					ChartHelper.commitChartEdit(chart.getSurface(), chart.getOwnerObject(), action, "填充效果");
				} else {
					if (chart.isDrawingLayer()) {
						SheetFormulaUtil.applyFormula(chart.getSurface(),
								action, "填充效果", view.getFormulaText(), view.getSelectedIndices(), true, true, true);
					} else {
						chart.getSurface().getShapeMediator().fireUndoableEditUpdate(action, "填充效果");
					}

				}
				ChartAccess.refreshChart(chart);
				chart.repaint();

				// Marks the document modified for this chart's index so the change counts as
				// unsaved.
				CommonKit.setModified(chart.document,
						chart.chartIndex, true);
				chart.document.getBinder().refreshView();
				chartContext.restoreFocusToView();
			}

		}
	}

	@Override
	public void stateChanged(ChangeEvent event) {
		
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent event) {
		
	}
	
	
	/**
	 * Clears references and empties child containers; the panel cannot be used afterward without a
	 * new bindStyle and layout.
	 */
	protected void release() {

		this.titleLabel = null;

		if (this.effectPanel != null) {
			this.effectPanel.removeAll();
		}

		this.effectPanel = null;

		if (this.colorBox != null) {
			this.colorBox.removeAll();
			this.colorBox = null;
		}

		this.parentPanel = null;
		this.styleInfo = null;
		this.application = null;
		this.document = null;
		this.fillColor = null;

	}

	public void setColorEnabled(boolean b) {

		this.colorBox.setEnabled(b);
	}

	public void setPreviewEnabled(boolean b) {

	}

	protected int getEffectLib() {
		
		return this.colorBox.getEffectLib();
	}
	
	protected void setEffect(int n) {

		applyEffect(n, false);
	}

	protected void applyEffect(int n, boolean b) {

	}

	protected void onEffectChanged(int n) {
		
	}

	public void onDocumentChanged(AttrTable attr) {

	}

	public void setSelectedObjects(ISolidObject[] objects) {

		this.selectedObjects = objects;
	}

	/**
	 * Compares the color box's current effect library against the stored lastEffectLib value.
	 */
	protected boolean isEffectLibChanged() {

		if (this.lastEffectLib != this.colorBox.getEffectLib()) {

			return true;
		}

		return false;

	}

	protected void onStyleLoaded(StyleAttributes style) {

	}
	
	/**
	 * Copies the box's color, scheme index and extra scheme into the given style attributes.
	 */
	protected void saveFillColor(StyleAttributes style) {
		Color color = this.colorBox.getColor();
		int index = this.colorBox.getScheme();
		ColorScheme cs = this.colorBox.getExtra();

		// Automatic means no explicit color and a negative scheme index; for example, a null color
		// with index -1 is automatic.
		boolean isAuto = color == null && index < 0;

		if (color == null) {
			// Falls back to the box's real color, so an automatic choice still stores a concrete
			// color when the box provides one.
			color = this.colorBox.getRealColor();
		}

		// The spacing flag is set, never cleared, and only when a non-null color differs from the
		// style's current color.
		if (!style.isSpacingSet() && color != null && !color.equals(style.getColor())) {
			style.setSpacingSet(true);
		}

		style.setValidated(isAuto);

		style.setColor(color);

		// An automatic choice always saves scheme index 1, whatever the box reported.
		if (isAuto) {
			index = 1;
		}

		style.setLevelAndFont(index, cs);
	}

	@Override
	public JComponent getComponent() {
		return null;
	}

	@Override
	public int getMinHeight(int width) {
		return 0;
	}

	/**
	 * Detaching from the task pane triggers release.
	 */
	@Override
	public void willBeRemoved() {
		this.release();
		
	}

	@Override
	public void hasBeenAdded() {
		
	}

	@Override
	public Object checkInfo(int type, Object info) {
		return null;
	}
	
}
