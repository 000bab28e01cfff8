/*
 * Forwards fill and line settings between a caller and three sub-panels taken once from a
 * FillLinePanel: a fill panel, a line colour panel and a line-style editor. Most methods are
 * one-line pass-throughs to one of these panels. Two getters first tell their panel to apply its
 * state and only then read it. After release clears the references, hasCanvas and hasView return
 * false, and most other methods would throw NullPointerException.
 */
package app.fill2;

import emo.doors.AttrTable;
import emo.interfaces.graphics.ISolidObject;

import app.chart.style.ColorPalette;

public class ViewFacade {

	private FillPanel canvas;

	private LineStylePanel view;

	private ArrowStyleEditor settings;

	/**
	 * Layout mode: 0 to 2, or -1 after an out-of-range set; it is 0 until setLayoutMode is called.
	 */
	private int mode;

	public ViewFacade(FillLinePanel panel) {
		canvas = panel.getFillPanel();
		view = panel.getLinePanel();
		settings = panel.getLineStylePanel();
	}

	public void applyObjects(ISolidObject[] objArr) {
		canvas.setSelectedObjects(objArr);
		view.setSelectedObjects(objArr);
		settings.setSelectedObjects(objArr);
	}

	public void applyDocument(AttrTable att) {
		canvas.solidPanel.setSheet(att);
		view.solidPanel.setCellSheet(att);
	}

	public void setOption(int opt) {
		settings.setUnitMode(opt);
	}

	/**
	 * Calls applyFill before reading the colour, so the two calls must stay in this order.
	 */
	protected int readCanvasValue() {
		canvas.applyFill();
		return canvas.solidPanel.getColor();
	}

	protected void writeCanvasValue(int arg0) {
		canvas.solidPanel.setColor(arg0);
	}

	/**
	 * Sets the mode in two places: the solid panel's colour selection and the fill panel's
	 * fillOption field.
	 */
	protected void setCanvasState(int mode, boolean flag) {
		canvas.solidPanel.selectColor(mode, flag);
		canvas.fillOption = mode;
	}

	protected int getCanvasMode() {
		return canvas.getFillValue();
	}

	/**
	 * arg1 picks the target: 1 sends arg0 to the solid panel's effect, 3 to the pattern index, and
	 * any other value does nothing.
	 */
	protected void applyCanvasOption(int arg0, int arg1) {
		if (arg1 == 1) {
			canvas.solidPanel.selectEffect(arg0);
		}
		if (arg1 == 3) {
			canvas.patternPanel.setPatternIndex(arg0);
		}
	}

	protected void setViewOption(int arg0) {
		view.solidPanel.selectEffect(arg0);
	}

	/**
	 * Same order as readCanvasValue: applyEffect runs before the selected colour is read.
	 */
	public int getViewValue() {
		view.applyEffect();
		return view.solidPanel.getSelectedColor();
	}

	public int getViewScale() {
		return (int) view.solidPanel.getAlpha();
	}

	public void setViewIndex(int arg0) {
		view.solidPanel.setSelectedColor(arg0);
	}

	public void setViewFlag(int arg0, boolean flag) {
		view.solidPanel.chooseColor(arg0, flag);
	}

	public int getFormatIndex() {
		return settings.getDashStyleIndex();
	}

	public void setFormatIndex(int index) {
		settings.setDashStyleIndex(index);
	}

	public int getFormatValue() {
		return settings.getCompoundIndex();
	}

	public void setFormatValue(int value) {
		settings.setCompoundIndex(value);
	}

	public float getFormatScale() {
		return settings.getWidthValue();
	}

	public void setFormatScale(float scale) {
		settings.setWidthValue(scale);
	}

	protected int getLayoutMode() {
		return mode;
	}

	protected void setLayoutMode(int layoutMode) {
		// Values in range are kept as given: 2 stays 2, while 3 or -5 become -1.
		mode = layoutMode >= 0 && layoutMode <= 2 ? layoutMode : -1;
	}

	/**
	 * Subtracts a fixed offset from the editor's index, so an index of 203 yields 3. The setter
	 * passes its argument through without adding the offset back, and the three getters below do
	 * the same with 400, 300 and 500.
	 */
	protected int getMarginX() {
		return settings.getFrontTypeIndex() - 200;
	}

	protected void setMarginX(int marginTop) {
		settings.setFrontTypeIndex(marginTop);
	}

	protected int getMarginY() {
		return settings.getFrontSizeIndex() - 400;
	}

	protected void setMarginY(int marginLeft) {
		settings.setFrontSizeIndex(marginLeft);
	}

	protected int getMarginW() {
		return settings.getRearTypeIndex() - 300;
	}

	protected void setMarginW(int marginBottom) {
		settings.setRearTypeIndex(marginBottom);
	}

	protected int getMarginV() {
		return settings.getRearSizeIndex() - 500;
	}

	protected void setMarginV(int marginRight) {
		settings.setRearSizeIndex(marginRight);
	}

	public boolean isOptionEnabled() {
		return settings.isTextEmpty();
	}

	protected boolean isCanvasReady() {
		return canvas.isOpaqueFill();
	}

	public int getCanvasCount() {
		return canvas.getRawSelectIndex();
	}

	public void setCanvasFlag(boolean enabled) {
		canvas.solidPanel.setAutoEnabled(enabled);
	}

	public void setCanvasLocked(boolean locked) {
		canvas.solidPanel.setLocked(locked);
	}

	public void setNoOpFlag(boolean enabled) {
	}

	public void setFormatFlag(boolean enabled) {
		settings.setCompoundEnabled(enabled);
	}

	public void setFormatEnabled(boolean enabled) {
		settings.setDashEnabled(enabled);
	}

	public void setFormatVisible(boolean visible) {
		settings.setLineSectionEnabled(visible);
	}

	public void setIgnoredFlag(boolean arg0) {
	}

	public void setFormatLocked(boolean arg0) {
		settings.setFrontTypeEnabled(arg0);
	}

	public void setFormatHidden(boolean arg0) {
		settings.setFrontSizeEnabled(arg0);
	}

	public void setFormatReadOnly(boolean arg0) {
		settings.setRearTypeEnabled(arg0);
	}

	public void setFormatOption(boolean arg0) {
		settings.setRearSizeEnabled(arg0);
	}

	public void clearFormat() {
		settings.addDashListener();
	}

	public void addArrowListener() {
		settings.addArrowListener();
	}

	/**
	 * Both panels receive the same palette and array: the fill side as a texture library, the line
	 * side as its colour palette.
	 */
	public void applyPositions(ColorPalette arg0, int[] arg1) {
		canvas.solidPanel.setTextureLib(arg0, arg1);
		view.solidPanel.setColorPalette(arg0, arg1);
	}

	public javax.swing.JComponent getViewComponent() {
		return view.solidPanel.getColorComponent();
	}

	public int getFormatFlags() {
		return settings.getEndTypeIndex();
	}

	public void setFormatFlags(int flags) {
		// Passes true as the second argument, as setFormatStyle does for the join index.
		settings.setEndTypeIndex(flags, true);
	}

	public int getFormatStyle() {
		return settings.getJoinIndex();
	}

	public void setFormatStyle(int width) {
		settings.setJoinIndex(width, true);
	}

	public void setViewEnabled(boolean flag) {
		view.setReadOnly(flag);
	}

	public void release() {
		canvas = null;
		view = null;
		settings = null;
	}

	public boolean hasCanvas() {
		// True only while the fill panel is present and reports a modification, so it is false
		// after release.
		if (canvas != null && canvas.isModified()) {
			return true;
		}
		return false;
	}

	public boolean hasView() {
		if (view != null && view.hasChanges()) {
			return true;
		}
		return false;
	}

	public LineStylePanel getView() {
		return view;
	}

	/**
	 * Replaces only the line colour panel; the fill panel and style editor stay as the constructor
	 * set them.
	 */
	public void setView(LineStylePanel view) {
		this.view = view;
	}
}
