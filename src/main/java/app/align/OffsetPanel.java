/*
 * Builds the stretch-option controls: four percent spinners limited to ±100000, in two rows of two
 * on an absolutely positioned panel. Each spinner is stored in a field of the owning
 * TextureFillPanel and starts from the owner's matching last value. All four are enabled according
 * to the owner's editable flag. disableControls and releaseControls act on those owner fields and
 * skip any that are null.
 */
package app.align;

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

public class OffsetPanel extends EPanel implements ChangeListener {
	final TextureFillPanel owner;
	
	public OffsetPanel(final TextureFillPanel panel) {
		owner = panel;
		buildControls();
	}
	private void buildControls() {
		setLayout(null);
		Font f = UIConstants.FONT;
		FontMetrics fm = getFontMetrics(f);
		int x1 = LayoutMetrics.indent;
		int y1 = 0;
		// L_S and R_S are measured for the column widths and then reused as the first-row labels.
		final String L_S = "向左偏移(L)";
		// w1 is the left-column label width and w2 the right-column label width. Each is the
		// widest label plus two indents.
		int w1 = SwingUtils.maxStringWidth(new String[]{L_S, "向上偏移(O)"}, fm, 0);
		w1 = w1 + LayoutMetrics.indent * 2;
		final String R_S = "向右偏移(H)";
		int w2 = SwingUtils.maxStringWidth(new String[]{R_S, "向下偏移(M)"}, fm, 0);
		w2 = w2 + LayoutMetrics.indent * 2;
		
		
		ETitle title = new ETitle("伸展选项", ComboSizes.comboDropWidth - LayoutMetrics.indent * 2 - LayoutMetrics.edgeInset);
		title.added(this, 0, y1);
		y1 += LayoutMetrics.lineHeight;
		
		// A plain caption row above the four spinners.
		ELabel label = new ELabel("偏移量:");
		label.added(this, x1, y1);
		
		y1 += LayoutMetrics.lineHeight;
		int maxWidth = ComboSizes.comboMinWidth;
		owner.offsetXSpinner2 = new ESpinner(0.0, 1.0, maxWidth, 2, "%", this);
		owner.offsetXSpinner2.setLimit(-100000.0, 100000.0, true, false, 0D);
		owner.offsetXSpinner2.enableCheck();
		owner.offsetXSpinner2.enableBlank();
		owner.offsetXSpinner2.setValue(owner.lastOffset2);
		owner.offsetXSpinner2.added(this, x1, y1, new ELabel(L_S, 'L'), w1, owner.parentDialog);
		// The right column's x adds w2, the right label width. For example, indent 8, spinner 80
		// and w2 90 give 8+80+8+90 = 186.
		x1 = x1 + maxWidth + LayoutMetrics.indent + w2;
		owner.offsetYSpinner2 = new ESpinner(0.0, 1.0, maxWidth, 2, "%", this);
		owner.offsetYSpinner2.setLimit(-100000.0, 100000.0, true, false, 0D);
		owner.offsetYSpinner2.enableCheck();
		owner.offsetYSpinner2.enableBlank();
		owner.offsetYSpinner2.setValue(owner.lastOffset3);
		owner.offsetYSpinner2.added(this, x1, y1, new ELabel(R_S, 'H'), w2, owner.parentDialog);
		
		y1 = y1 + LayoutMetrics.spinnerRowHeight;
		x1 = LayoutMetrics.indent;
		// Second row, left column. It starts from lastScale2 and carries the upward-offset label.
		owner.scaleXSpinner2 = new ESpinner(0.0, 1.0, maxWidth, 2, "%", this);
		owner.scaleXSpinner2.setLimit(-100000.0, 100000.0, true, false, 0D);
		owner.scaleXSpinner2.enableCheck();
		owner.scaleXSpinner2.enableBlank();
		owner.scaleXSpinner2.setValue(owner.lastScale2);
		owner.scaleXSpinner2.added(this, x1, y1, new ELabel("向上偏移(O)", 'O'), w1, owner.parentDialog);
		
		owner.scaleYSpinner2 = new ESpinner(0.0, 1.0, maxWidth, 2, "%", this);
		owner.scaleYSpinner2.setLimit(-100000.0, 100000.0, true, false, 0D);
		owner.scaleYSpinner2.enableCheck();
		owner.scaleYSpinner2.enableBlank();
		owner.scaleYSpinner2.setValue(owner.lastScale3);
		// Recomputed from the reset x1 with the same formula, so both rows line up in the right
		// column.
		x1 = x1 + maxWidth + LayoutMetrics.indent + w2;
		owner.scaleYSpinner2.added(this, x1, y1, new ELabel("向下偏移(M)", 'M'), w2, owner.parentDialog);
		
		// Enabling is applied after all four spinners exist, so each one follows the owner's
		// editable flag.
		owner.offsetXSpinner2.setEnabled(owner.editable);
		owner.offsetYSpinner2.setEnabled(owner.editable);
		owner.scaleXSpinner2.setEnabled(owner.editable);
		owner.scaleYSpinner2.setEnabled(owner.editable);
		
		this.setSize(ComboSizes.comboDropWidth - LayoutMetrics.indent - LayoutMetrics.edgeInset, ComboSizes.comboMaxHeight);
	}
	
	public void stateChanged(ChangeEvent evt) {
		
	}
	
	/**
	 * Each spinner is checked for null, so this is harmless after releaseControls.
	 */
	public void disableControls() {
		if(owner.offsetXSpinner2 != null){
			owner.offsetXSpinner2.setEnabled(false);
		}
		if(owner.offsetYSpinner2 != null){
			owner.offsetYSpinner2.setEnabled(false);
		}
		if(owner.scaleXSpinner2 != null){
			owner.scaleXSpinner2.setEnabled(false);
		}
		if(owner.scaleYSpinner2 != null){
			owner.scaleYSpinner2.setEnabled(false);
		}
	}
	
	/**
	 * Also clears the owner's shared parentDialog. Each spinner is detached and its owner field
	 * nulled, so later disableControls calls do nothing.
	 */
	protected void releaseControls() {
		owner.parentDialog = null;
		
        if (owner.offsetXSpinner2 != null) {
        	owner.offsetXSpinner2.clearReference();
        	owner.offsetXSpinner2.removeAll();
        	owner.offsetXSpinner2 = null;
        }
        if (owner.offsetYSpinner2 != null) {
        	owner.offsetYSpinner2.clearReference();
        	owner.offsetYSpinner2.removeAll();
        	owner.offsetYSpinner2 = null;
        }
        if (owner.scaleXSpinner2 != null) {
        	owner.scaleXSpinner2.clearReference();
        	owner.scaleXSpinner2.removeAll();
        	owner.scaleXSpinner2 = null;
        }
        if (owner.scaleYSpinner2 != null) {
        	owner.scaleYSpinner2.clearReference();
        	owner.scaleYSpinner2.removeAll();
        	owner.scaleYSpinner2 = null;
        }
	}
}
