/*
 * Builds the tiling controls (two offset spinners, two scale spinners and two combo boxes) on an
 * absolutely positioned panel. Each control is stored in a field of the owning TextureFillPanel
 * and starts from the owner's matching last value, so the owner reads the results. disableControls
 * and releaseControls work through those same owner fields and null-check each one. They are safe
 * to call before the build or after a release.
 */
package app.align;

import game.commonkit.DlgUtility;
import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;

import app.dialog.line.widget.SwingUtils;
import ui.LayoutMetrics;
import app.ui.toolbar.ComboSizes;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LayoutPanel extends EPanel implements ChangeListener {
	final TextureFillPanel owner;
	
	public LayoutPanel(final TextureFillPanel panel) {
		owner = panel;
		buildControls();
	}
	
	private void buildControls() {
		// The null layout means every control below is placed with explicit x and y values.
		setLayout(null);
		Font f = UIConstants.FONT;
		FontMetrics fm = this.getFontMetrics(f);
		
		int y1 = 0;
		int x1 = LayoutMetrics.indent;
		// w1 is the left-column label width and w2 the right-column label width. Each is the
		// widest label plus two indents.
		int w1 = SwingUtils.maxStringWidth(new String[]{"偏移量 X(O)", "偏移量 Y(E)", "对齐方式(L)", "镜像类型(M)"}, fm, 0);
		w1 = w1 + LayoutMetrics.indent * 2;
		int w2 = SwingUtils.maxStringWidth(new String[]{"缩放比例 X(X)", "缩放比例 Y(Y)"}, fm, 0);
		w2 = w2 + LayoutMetrics.indent * 2;
		
		ETitle titleBorder = new ETitle("平铺选项", ComboSizes.comboDropWidth - LayoutMetrics.indent * 2 - LayoutMetrics.edgeInset);
		titleBorder.added(this, 0, y1);
		y1 = y1 + LayoutMetrics.lineHeight;
		int maxWidth = ComboSizes.comboMinWidth;
		// Offset spinners use the unit name from getUnitName(3), are limited to -1584 to 1584, and
		// start at the owner's last offset.
		owner.offsetXSpinner = new ESpinner(0D, 1.0, maxWidth, 2, DlgUtility.getUnitName(3), this);
		owner.offsetXSpinner.setLimit(-1584.0, 1584.0, true, false, 0D);
        owner.offsetXSpinner.enableCheck();
        owner.offsetXSpinner.enableBlank();
        owner.offsetXSpinner.setValue(owner.lastOffsetX);
        owner.offsetXSpinner.added(this, x1, y1, new ELabel("偏移量 X(O)", 'O'), w1, owner.parentDialog);
        // The right column starts after the left label and spinner. For example, indent 8, spinner
        // 80 and w1 100 give x1 = 8+80+8+100 = 196.
        x1 = x1 + maxWidth + LayoutMetrics.indent + w1;
		// Scale spinners are 5 pixels narrower than the offset spinners and are limited to 0–100
		// percent.
		owner.scaleXSpinner = new ESpinner(0D, 1.0, maxWidth - 5, 2, "%", this);
		owner.scaleXSpinner.setLimit(0.0, 100.0, true, false, 0D);
		owner.scaleXSpinner.enableCheck();
		owner.scaleXSpinner.enableBlank();
		owner.scaleXSpinner.setValue(owner.lastScaleX);
		owner.scaleXSpinner.added(this, x1, y1, new ELabel("缩放比例 X(X)",'X'), w2, owner.parentDialog);
		y1 = y1 + LayoutMetrics.spinnerRowHeight;
		// Resets x to the left column for the second row.
		x1 = LayoutMetrics.indent;
		owner.offsetYSpinner = new ESpinner(0D, 1.0, maxWidth, 2, DlgUtility.getUnitName(3), this);
		owner.offsetYSpinner.setLimit(-1584.0, 1584.0, true, false, 0D);
        owner.offsetYSpinner.enableCheck();
        owner.offsetYSpinner.enableBlank();
        owner.offsetYSpinner.setValue(owner.lastOffsetY);
        owner.offsetYSpinner.added(this, x1, y1, new ELabel("偏移量 Y(E)", 'E'), w1, owner.parentDialog);
		owner.scaleYSpinner = new ESpinner(0D, 1.0, maxWidth - 5, 2,"%",this);
		owner.scaleYSpinner.setLimit(0.0, 100.0, true, false, 0D);
		owner.scaleYSpinner.enableCheck();
		owner.scaleYSpinner.enableBlank();
		owner.scaleYSpinner.setValue(owner.lastScaleY);
		// x1 was reset for this row, so the right-column position is recomputed inline with the
		// same formula as before.
		owner.scaleYSpinner.added(this, x1 + maxWidth + LayoutMetrics.indent + w1, y1, new ELabel("缩放比例 Y(Y)",'Y'), w2, owner.parentDialog);
		
		// An extra row gap separates the spinner rows from the combo boxes.
		y1 = y1 + LayoutMetrics.spinnerRowHeight + LayoutMetrics.rowGap;
		owner.tileTypeCombobox = new EComboBox();
		// The combo items come from the owner's name array. The restored index must therefore be
		// valid for that array.
		int count = owner.tileTypeNames.length;
		for(int i=0; i<count; i++){
			owner.tileTypeCombobox.addItem(owner.tileTypeNames[i]);
		}
		owner.tileTypeCombobox.added(this, x1, y1, new ELabel("对齐方式(L)", 'L'), w1, owner.parentDialog);
		// Resizes the combo after added has placed it.
		owner.tileTypeCombobox.setSize( ComboSizes.comboLabelGap, LayoutMetrics.comboHeight);
		owner.tileTypeCombobox.setSelectedIndex(owner.lastTileTypeIndex);
		
		
		y1 = y1 + LayoutMetrics.comboHeight + LayoutMetrics.rowGap;
		owner.tileDirCombobox = new EComboBox();
		count = owner.tileDirNames.length;
		for(int i=0; i<count; i++){
			owner.tileDirCombobox.addItem(owner.tileDirNames[i]);
		}
		owner.tileDirCombobox.added(this, x1, y1, new ELabel("镜像类型(M)", 'M'), w1, owner.parentDialog);
		// The mirror combo is resized to the minimum combo width, not the alignment combo's width.
		owner.tileDirCombobox.setSize(ComboSizes.comboMinWidth, LayoutMetrics.comboHeight);
		owner.tileDirCombobox.setSelectedIndex(owner.lastTileDirIndex);
		
		// The panel gets a fixed size rather than one measured from its contents.
		this.setSize(ComboSizes.comboDropWidth - LayoutMetrics.indent - LayoutMetrics.edgeInset, ComboSizes.comboMaxHeight);
	}
	
	public void stateChanged(ChangeEvent evt) {
	}
	
	/**
	 * The null checks let this run harmlessly before buildControls or after releaseControls.
	 */
	public void disableControls() {
		if (owner.offsetXSpinner != null) {
			owner.offsetXSpinner.setEnabled(false);
        }
		if (owner.scaleXSpinner != null) {
			owner.scaleXSpinner.setEnabled(false);
        }
		if (owner.offsetYSpinner != null) {
			owner.offsetYSpinner.setEnabled(false);
        }
		if (owner.scaleYSpinner != null) {
			owner.scaleYSpinner.setEnabled(false);
        }
		if (owner.tileTypeCombobox != null) {
			owner.tileTypeCombobox.setEnabled(false);
        }
		if (owner.tileDirCombobox != null) {
			owner.tileDirCombobox.setEnabled(false);
        }
	}
	
	/**
	 * Clears the owner's parentDialog first. OffsetPanel clears the same field, so releasing
	 * either panel affects both. Each control is then detached and its owner field nulled, which
	 * turns later disableControls calls into no-ops.
	 */
	protected void releaseControls() {
		owner.parentDialog = null;
        if (owner.offsetXSpinner != null) {
        	owner.offsetXSpinner.removeAll();
        	owner.offsetXSpinner.clearReference();
        	owner.offsetXSpinner = null;
        }
        if (owner.scaleXSpinner != null) {
        	owner.scaleXSpinner.clearReference();
        	owner.scaleXSpinner.removeAll();
        	owner.scaleXSpinner = null;
        }
        if (owner.offsetYSpinner != null) {
        	owner.offsetYSpinner.clearReference();
        	owner.offsetYSpinner.removeAll();
        	owner.offsetYSpinner = null;
        }
        if (owner.scaleYSpinner != null) {
        	owner.scaleYSpinner.clearReference();
        	owner.scaleYSpinner.removeAll();
        	owner.scaleYSpinner = null;
        }
        if (owner.tileTypeCombobox != null) {
        	owner.tileTypeCombobox.clearReference();
        	owner.tileTypeCombobox.removeAll();
        	owner.tileTypeCombobox = null;
        }
        if (owner.tileDirCombobox != null) {
        	owner.tileDirCombobox.clearReference();
        	owner.tileDirCombobox.removeAll();
        	owner.tileDirCombobox = null;
        }
	}
}
