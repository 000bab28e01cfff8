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

/**
 * Stretch options: four percentage offset spinners stored on the owning TextureFillPanel, not on
 * this panel.
 */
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
		final String L_S = "向左偏移(L)";
		// Left-column label width is the wider of the left and up labels plus two indents; the
		// right column uses the right and down labels.
		int w1 = SwingUtils.maxStringWidth(new String[]{L_S, "向上偏移(O)"}, fm, 0);
		w1 = w1 + LayoutMetrics.indent * 2;
		final String R_S = "向右偏移(H)";
		int w2 = SwingUtils.maxStringWidth(new String[]{R_S, "向下偏移(M)"}, fm, 0);
		w2 = w2 + LayoutMetrics.indent * 2;
		
		
		ETitle title = new ETitle("伸展选项", ComboSizes.comboDropWidth - LayoutMetrics.indent * 2 - LayoutMetrics.edgeInset);
		title.added(this, 0, y1);
		y1 += LayoutMetrics.lineHeight;
		
		ELabel label = new ELabel("偏移量:");
		label.added(this, x1, y1);
		
		y1 += LayoutMetrics.lineHeight;
		int maxWidth = ComboSizes.comboMinWidth;
		// Each spinner accepts -100000 to 100000 percent and may be left blank.
		owner.altSpinnerX = new ESpinner(0.0, 1.0, maxWidth, 2, "%", this);
		owner.altSpinnerX.setLimit(-100000.0, 100000.0, true, false, 0D);
		owner.altSpinnerX.enableCheck();
		owner.altSpinnerX.enableBlank();
		owner.altSpinnerX.setValue(owner.offsetLeft);
		owner.altSpinnerX.added(this, x1, y1, new ELabel(L_S, 'L'), w1, owner.owner);
		// The right column starts after the left spinner, an indent and the label width w2.
		x1 = x1 + maxWidth + LayoutMetrics.indent + w2;
		owner.altSpinnerY = new ESpinner(0.0, 1.0, maxWidth, 2, "%", this);
		owner.altSpinnerY.setLimit(-100000.0, 100000.0, true, false, 0D);
		owner.altSpinnerY.enableCheck();
		owner.altSpinnerY.enableBlank();
		owner.altSpinnerY.setValue(owner.offsetRight);
		owner.altSpinnerY.added(this, x1, y1, new ELabel(R_S, 'H'), w2, owner.owner);
		
		y1 = y1 + LayoutMetrics.spinnerRowHeight;
		x1 = LayoutMetrics.indent;
		owner.altSpinnerScaleX = new ESpinner(0.0, 1.0, maxWidth, 2, "%", this);
		owner.altSpinnerScaleX.setLimit(-100000.0, 100000.0, true, false, 0D);
		owner.altSpinnerScaleX.enableCheck();
		owner.altSpinnerScaleX.enableBlank();
		owner.altSpinnerScaleX.setValue(owner.offsetTop);
		owner.altSpinnerScaleX.added(this, x1, y1, new ELabel("向上偏移(O)", 'O'), w1, owner.owner);
		
		owner.altSpinnerScaleY = new ESpinner(0.0, 1.0, maxWidth, 2, "%", this);
		owner.altSpinnerScaleY.setLimit(-100000.0, 100000.0, true, false, 0D);
		owner.altSpinnerScaleY.enableCheck();
		owner.altSpinnerScaleY.enableBlank();
		owner.altSpinnerScaleY.setValue(owner.offsetBottom);
		x1 = x1 + maxWidth + LayoutMetrics.indent + w2;
		owner.altSpinnerScaleY.added(this, x1, y1, new ELabel("向下偏移(M)", 'M'), w2, owner.owner);
		
		// Editability comes from the owner, set once when built.
		owner.altSpinnerX.setEnabled(owner.editable);
		owner.altSpinnerY.setEnabled(owner.editable);
		owner.altSpinnerScaleX.setEnabled(owner.editable);
		owner.altSpinnerScaleY.setEnabled(owner.editable);
		
		// The panel matches the combo drop-down width minus its indent and inset.
		this.setSize(ComboSizes.comboDropWidth - LayoutMetrics.indent - LayoutMetrics.edgeInset, ComboSizes.comboMaxHeight);
	}
	
	public void stateChanged(ChangeEvent evt) {
		
	}
	
	/**
	 * Null checks allow calls before building or after releaseControls.
	 */
	public void disableControls() {
		if(owner.altSpinnerX != null){
			owner.altSpinnerX.setEnabled(false);
		}
		if(owner.altSpinnerY != null){
			owner.altSpinnerY.setEnabled(false);
		}
		if(owner.altSpinnerScaleX != null){
			owner.altSpinnerScaleX.setEnabled(false);
		}
		if(owner.altSpinnerScaleY != null){
			owner.altSpinnerScaleY.setEnabled(false);
		}
	}
	
	/**
	 * Clears the owner's dialog reference first, then detaches each spinner and nulls its field so
	 * later calls hit the null checks.
	 */
	protected void releaseControls() {
		owner.owner = null;
		
        if (owner.altSpinnerX != null) {
        	owner.altSpinnerX.clearReference();
        	owner.altSpinnerX.removeAll();
        	owner.altSpinnerX = null;
        }
        if (owner.altSpinnerY != null) {
        	owner.altSpinnerY.clearReference();
        	owner.altSpinnerY.removeAll();
        	owner.altSpinnerY = null;
        }
        if (owner.altSpinnerScaleX != null) {
        	owner.altSpinnerScaleX.clearReference();
        	owner.altSpinnerScaleX.removeAll();
        	owner.altSpinnerScaleX = null;
        }
        if (owner.altSpinnerScaleY != null) {
        	owner.altSpinnerScaleY.clearReference();
        	owner.altSpinnerScaleY.removeAll();
        	owner.altSpinnerScaleY = null;
        }
	}
}
