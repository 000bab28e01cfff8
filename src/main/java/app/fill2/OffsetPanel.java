package app.fill2;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;

import ui.LayoutMetrics;

import app.ui.toolbar.ComboSizes;

/**
 * The stretch offsets of a TexturePanel whose picture is not tiled: how far the picture reaches
 * past the shape to the left, right, top and bottom, in percent. The spinners and labels are the
 * panel's own fields (shapeOffsetX, shapeOffsetY, shapeScaleX and shapeScaleY, in that order), so
 * the panel listens to them and applies them; this panel builds, places, enables and releases them.
 * The texts and limits are those of the chart's texture offsets (TextureOffsetPanel).
 */
class OffsetPanel extends EPanel {
    final TexturePanel owner;

    OffsetPanel(TexturePanel owner) {
        this.owner = owner;
        this.buildLayout();
    }

    /** Absolute positioning: one row a side, labels at labelX, spinners right-aligned at fieldRight. */
    private void buildLayout() {
        this.setLayout(null);
        int labelX = LayoutMetrics.margin + LayoutMetrics.indent;
        int fieldRight = ComboSizes.comboTextWidth - LayoutMetrics.rightInset;
        int y = LayoutMetrics.topMargin - LayoutMetrics.topAdjust;
        owner.shapeOffsetXLabel = new ELabel("向左偏移");
        owner.shapeOffsetXLabel.added(this, labelX, y + LayoutMetrics.topInset / 3);
        owner.shapeOffsetXSpinner = this.createSpinner(fieldRight, y);
        y += LayoutMetrics.rowHeight;
        owner.shapeOffsetYLabel = new ELabel("向右偏移");
        owner.shapeOffsetYLabel.added(this, labelX, y);
        owner.shapeOffsetYSpinner = this.createSpinner(fieldRight, y);
        y += LayoutMetrics.rowHeight;
        owner.shapeScaleXLabel = new ELabel("向上偏移");
        owner.shapeScaleXLabel.added(this, labelX, y);
        owner.shapeScaleXSpinner = this.createSpinner(fieldRight, y);
        y += LayoutMetrics.rowHeight;
        owner.shapeScaleYLabel = new ELabel("向下偏移");
        owner.shapeScaleYLabel.added(this, labelX, y);
        owner.shapeScaleYSpinner = this.createSpinner(fieldRight, y);
        this.setSize(ComboSizes.comboDropWidth - LayoutMetrics.margin - LayoutMetrics.rightMargin,
                ComboSizes.comboMaxHeight + ComboSizes.comboTextWidth);
    }

    /**
     * A percent spinner the owner listens to; an offset may run past the shape on either side,
     * as far as plus or minus 100000 percent.
     */
    private ESpinner createSpinner(int fieldRight, int y) {
        ESpinner spinner = new ESpinner(0.0D, 1.0D, ComboSizes.comboMinWidth - 5, 2, "%", owner);
        spinner.setLimit(-100000.0D, 100000.0D, true, false, 0.0D);
        spinner.enableCheck();
        spinner.enableBlank();
        spinner.addDocumentListener();
        EBeanUtilities.added(spinner, this, fieldRight - SizeConstants.spinnerWidth, y,
                SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);
        return spinner;
    }

    /** Moves the spinners to a new panel width, keeping the height, at x = w - DPIAdjust(179). */
    void resizeControls(int w) {
        int x = w - UIConstants.DPIAdjust(179);
        int y = LayoutMetrics.rowStart - LayoutMetrics.rowStartAdjust;
        setSize(w, getHeight());
        ESpinner[] spinners = {owner.shapeOffsetXSpinner, owner.shapeOffsetYSpinner, owner.shapeScaleXSpinner,
                owner.shapeScaleYSpinner};
        for (int i = 0; i < spinners.length; i++) {
            if (spinners[i] != null) {
                EBeanUtilities.setBounds(spinners[i], this, x, y, SizeConstants.spinnerWidth,
                        SizeConstants.spinnerHeight);
            }
            y += LayoutMetrics.rowHeight;
        }
    }

    /** Enables or disables the four labels and spinners. */
    void setControlsEnabled(boolean enabled) {
        owner.shapeOffsetXLabel.setEnabled(enabled);
        owner.shapeOffsetYLabel.setEnabled(enabled);
        owner.shapeScaleXLabel.setEnabled(enabled);
        owner.shapeScaleYLabel.setEnabled(enabled);
        owner.shapeOffsetXSpinner.setEnabled(enabled);
        owner.shapeOffsetYSpinner.setEnabled(enabled);
        owner.shapeScaleXSpinner.setEnabled(enabled);
        owner.shapeScaleYSpinner.setEnabled(enabled);
    }

    /** Removes the children and lets go of the spinners, dropping the owner's fields. */
    void releaseControls() {
        this.removeAll();
        owner.shapeOffsetXSpinner = ScalePanel.releaseSpinner(owner.shapeOffsetXSpinner);
        owner.shapeOffsetYSpinner = ScalePanel.releaseSpinner(owner.shapeOffsetYSpinner);
        owner.shapeScaleXSpinner = ScalePanel.releaseSpinner(owner.shapeScaleXSpinner);
        owner.shapeScaleYSpinner = ScalePanel.releaseSpinner(owner.shapeScaleYSpinner);
    }
}
