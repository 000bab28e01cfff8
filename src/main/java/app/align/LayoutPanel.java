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

/**
 * Tiling options: offset and scale spinners plus align and mirror combos, all stored on the owning
 * TextureFillPanel.
 */
public class LayoutPanel extends EPanel implements ChangeListener {
	final TextureFillPanel owner;
	
	public LayoutPanel(final TextureFillPanel panel) {
		owner = panel;
		buildControls();
	}
	
	private void buildControls() {
		setLayout(null);
		Font f = UIConstants.FONT;
		FontMetrics fm = this.getFontMetrics(f);
		
		int y1 = 0;
		int x1 = LayoutMetrics.indent;
		// Left label column fits the widest of the offset, align and mirror labels; the right
		// column fits the scale labels; each adds two indents.
		int w1 = SwingUtils.maxStringWidth(new String[]{"偏移量 X(O)", "偏移量 Y(E)", "对齐方式(L)", "镜像类型(M)"}, fm, 0);
		w1 = w1 + LayoutMetrics.indent * 2;
		int w2 = SwingUtils.maxStringWidth(new String[]{"缩放比例 X(X)", "缩放比例 Y(Y)"}, fm, 0);
		w2 = w2 + LayoutMetrics.indent * 2;
		
		ETitle titleBorder = new ETitle("平铺选项", ComboSizes.comboDropWidth - LayoutMetrics.indent * 2 - LayoutMetrics.edgeInset);
		titleBorder.added(this, 0, y1);
		y1 = y1 + LayoutMetrics.lineHeight;
		int maxWidth = ComboSizes.comboMinWidth;
		// Offsets use the unit named by DlgUtility.getUnitName(3), limited to -1584 to 1584.
		owner.spinnerX = new ESpinner(0D, 1.0, maxWidth, 2, DlgUtility.getUnitName(3), this);
		owner.spinnerX.setLimit(-1584.0, 1584.0, true, false, 0D);
        owner.spinnerX.enableCheck();
        owner.spinnerX.enableBlank();
        owner.spinnerX.setValue(owner.valueX);
        owner.spinnerX.added(this, x1, y1, new ELabel("偏移量 X(O)", 'O'), w1, owner.owner);
        x1 = x1 + maxWidth + LayoutMetrics.indent + w1;
		// Scale spinners are 5 pixels narrower and limited to 0 to 100 percent.
		owner.spinnerScaleX = new ESpinner(0D, 1.0, maxWidth - 5, 2, "%", this);
		owner.spinnerScaleX.setLimit(0.0, 100.0, true, false, 0D);
		owner.spinnerScaleX.enableCheck();
		owner.spinnerScaleX.enableBlank();
		owner.spinnerScaleX.setValue(owner.scaleX);
		owner.spinnerScaleX.added(this, x1, y1, new ELabel("缩放比例 X(X)",'X'), w2, owner.owner);
		y1 = y1 + LayoutMetrics.spinnerRowHeight;
		x1 = LayoutMetrics.indent;
		owner.spinnerY = new ESpinner(0D, 1.0, maxWidth, 2, DlgUtility.getUnitName(3), this);
		owner.spinnerY.setLimit(-1584.0, 1584.0, true, false, 0D);
        owner.spinnerY.enableCheck();
        owner.spinnerY.enableBlank();
        owner.spinnerY.setValue(owner.valueY);
        owner.spinnerY.added(this, x1, y1, new ELabel("偏移量 Y(E)", 'E'), w1, owner.owner);
		owner.spinnerScaleY = new ESpinner(0D, 1.0, maxWidth - 5, 2,"%",this);
		owner.spinnerScaleY.setLimit(0.0, 100.0, true, false, 0D);
		owner.spinnerScaleY.enableCheck();
		owner.spinnerScaleY.enableBlank();
		owner.spinnerScaleY.setValue(owner.scaleY);
		// The Y scale spinner is placed in the same column as X scale, using w1 offset; w2 only
		// sizes its label.
		owner.spinnerScaleY.added(this, x1 + maxWidth + LayoutMetrics.indent + w1, y1, new ELabel("缩放比例 Y(Y)",'Y'), w2, owner.owner);
		
		y1 = y1 + LayoutMetrics.spinnerRowHeight + LayoutMetrics.rowGap;
		owner.alignComboBox = new EComboBox();
		// Combo entries come from the owner's name arrays, and the stored index is selected after
		// filling, so it must be within that array.
		int count = owner.alignNames.length;
		for(int i=0; i<count; i++){
			owner.alignComboBox.addItem(owner.alignNames[i]);
		}
		owner.alignComboBox.added(this, x1, y1, new ELabel("对齐方式(L)", 'L'), w1, owner.owner);
		// Size is set after added so the fixed size is the one kept.
		owner.alignComboBox.setSize( ComboSizes.comboLabelGap, LayoutMetrics.comboHeight);
		owner.alignComboBox.setSelectedIndex(owner.alignIndex);
		
		
		y1 = y1 + LayoutMetrics.comboHeight + LayoutMetrics.rowGap;
		owner.tileModeComboBox = new EComboBox();
		count = owner.tileModeNames.length;
		for(int i=0; i<count; i++){
			owner.tileModeComboBox.addItem(owner.tileModeNames[i]);
		}
		owner.tileModeComboBox.added(this, x1, y1, new ELabel("镜像类型(M)", 'M'), w1, owner.owner);
		owner.tileModeComboBox.setSize(ComboSizes.comboMinWidth, LayoutMetrics.comboHeight);
		owner.tileModeComboBox.setSelectedIndex(owner.tileModeIndex);
		
		this.setSize(ComboSizes.comboDropWidth - LayoutMetrics.indent - LayoutMetrics.edgeInset, ComboSizes.comboMaxHeight);
	}
	
	public void stateChanged(ChangeEvent evt) {
	}
	
	/**
	 * Null checks allow calls before building or after releaseControls.
	 */
	public void disableControls() {
		if (owner.spinnerX != null) {
			owner.spinnerX.setEnabled(false);
        }
		if (owner.spinnerScaleX != null) {
			owner.spinnerScaleX.setEnabled(false);
        }
		if (owner.spinnerY != null) {
			owner.spinnerY.setEnabled(false);
        }
		if (owner.spinnerScaleY != null) {
			owner.spinnerScaleY.setEnabled(false);
        }
		if (owner.alignComboBox != null) {
			owner.alignComboBox.setEnabled(false);
        }
		if (owner.tileModeComboBox != null) {
			owner.tileModeComboBox.setEnabled(false);
        }
	}
	
	/**
	 * Clears the owner's dialog reference, then detaches every spinner and combo and nulls its
	 * field on the owner.
	 */
	protected void releaseControls() {
		owner.owner = null;
        if (owner.spinnerX != null) {
        	owner.spinnerX.removeAll();
        	owner.spinnerX.clearReference();
        	owner.spinnerX = null;
        }
        if (owner.spinnerScaleX != null) {
        	owner.spinnerScaleX.clearReference();
        	owner.spinnerScaleX.removeAll();
        	owner.spinnerScaleX = null;
        }
        if (owner.spinnerY != null) {
        	owner.spinnerY.clearReference();
        	owner.spinnerY.removeAll();
        	owner.spinnerY = null;
        }
        if (owner.spinnerScaleY != null) {
        	owner.spinnerScaleY.clearReference();
        	owner.spinnerScaleY.removeAll();
        	owner.spinnerScaleY = null;
        }
        if (owner.alignComboBox != null) {
        	owner.alignComboBox.clearReference();
        	owner.alignComboBox.removeAll();
        	owner.alignComboBox = null;
        }
        if (owner.tileModeComboBox != null) {
        	owner.tileModeComboBox.clearReference();
        	owner.tileModeComboBox.removeAll();
        	owner.tileModeComboBox = null;
        }
	}
}
