package app.fill2;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;

import game.commonkit.DlgUtility;

import ui.LayoutMetrics;

import app.ui.toolbar.ComboSizes;

/**
 * The tile options of a TexturePanel (the picture is tiled as a texture): offset X and Y, scale X
 * and Y, alignment and mirror type, one row each. The controls are the panel's own fields, so the
 * panel listens to them and applies them; this panel only builds, places, enables and releases
 * them. The texts, units and limits are those of the fill dialog's tile options (ImageLayoutPanel).
 */
class ScalePanel extends EPanel {
    final TexturePanel owner;

    ScalePanel(TexturePanel owner) {
        this.owner = owner;
        this.buildLayout();
    }

    /** Absolute positioning: labels at labelX, controls right-aligned at fieldRight. */
    private void buildLayout() {
        this.setLayout(null);
        int labelX = LayoutMetrics.margin + LayoutMetrics.indent;
        int fieldRight = ComboSizes.comboTextWidth - LayoutMetrics.rightInset;
        int y = LayoutMetrics.topMargin - LayoutMetrics.topAdjust;
        owner.tileOffsetXLabel = new ELabel("偏移量 X(O)", 'O');
        owner.tileOffsetXLabel.added(this, labelX, y + LayoutMetrics.topInset / 3);
        owner.tileOffsetXSpinner = this.createSpinner(DlgUtility.getUnitText(3), -1584.0D, 1584.0D,
                ComboSizes.comboMinWidth, fieldRight, y);
        y += LayoutMetrics.rowHeight;
        owner.tileOffsetYLabel = new ELabel("偏移量 Y(E)", 'E');
        owner.tileOffsetYLabel.added(this, labelX, y);
        owner.tileOffsetYSpinner = this.createSpinner(DlgUtility.getUnitText(3), -1584.0D, 1584.0D,
                ComboSizes.comboMinWidth, fieldRight, y);
        y += LayoutMetrics.rowHeight;
        owner.tileScaleXLabel = new ELabel("缩放比例 X(X)", 'X');
        owner.tileScaleXLabel.added(this, labelX, y);
        owner.tileScaleXSpinner = this.createSpinner("%", 0.0D, 100.0D, ComboSizes.comboMinWidth - 5,
                fieldRight, y);
        y += LayoutMetrics.rowHeight;
        owner.tileScaleYLabel = new ELabel("缩放比例 Y(Y)", 'Y');
        owner.tileScaleYLabel.added(this, labelX, y);
        owner.tileScaleYSpinner = this.createSpinner("%", 0.0D, 100.0D, ComboSizes.comboMinWidth - 5,
                fieldRight, y);
        y += LayoutMetrics.rowHeight;
        owner.tileAlignLabel = new ELabel("对齐方式(L)", 'L');
        owner.tileAlignLabel.added(this, labelX, y);
        owner.alignCombo = new EComboBox();
        for (int i = 0; i < owner.alignNames.length; i++) {
            owner.alignCombo.addItem(owner.alignNames[i]);
        }
        EBeanUtilities.added(owner.alignCombo, this, fieldRight - SizeConstants.comboWidth, y,
                SizeConstants.comboWidth, SizeConstants.comboHeight);
        y += LayoutMetrics.rowHeight;
        owner.tileModeLabel = new ELabel("镜像类型(M)", 'M');
        owner.tileModeLabel.added(this, labelX, y);
        owner.tileModeCombo = new EComboBox();
        for (int i = 0; i < owner.tileModeNames.length; i++) {
            owner.tileModeCombo.addItem(owner.tileModeNames[i]);
        }
        EBeanUtilities.added(owner.tileModeCombo, this,
                fieldRight - LayoutMetrics.labelGap - LayoutMetrics.comboOffset, y,
                SizeConstants.shortComboWidth, SizeConstants.comboHeight);
        this.setSize(ComboSizes.comboDropWidth - LayoutMetrics.margin - LayoutMetrics.rightMargin,
                ComboSizes.comboMaxHeight + ComboSizes.comboTextWidth);
    }

    /** A spinner the owner listens to, with its limits, a check of the typed text and blank allowed. */
    private ESpinner createSpinner(String unit, double min, double max, int width, int fieldRight, int y) {
        ESpinner spinner = new ESpinner(0.0D, 1.0D, width, 2, unit, owner);
        spinner.setLimit(min, max, true, false, 0.0D);
        spinner.enableCheck();
        spinner.enableBlank();
        spinner.addDocumentListener();
        EBeanUtilities.added(spinner, this, fieldRight - SizeConstants.spinnerWidth, y,
                SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);
        return spinner;
    }

    /**
     * Moves the controls to a new panel width, keeping the height: they share the left edge
     * x = w - DPIAdjust(179), as in the fill dialog's tile options.
     */
    void resizeControls(int w) {
        int x = w - UIConstants.DPIAdjust(179);
        int y = LayoutMetrics.rowStart - LayoutMetrics.rowStartAdjust;
        setSize(w, getHeight());
        ESpinner[] spinners = {owner.tileOffsetXSpinner, owner.tileOffsetYSpinner, owner.tileScaleXSpinner,
                owner.tileScaleYSpinner};
        for (int i = 0; i < spinners.length; i++) {
            if (spinners[i] != null) {
                EBeanUtilities.setBounds(spinners[i], this, x, y, SizeConstants.spinnerWidth,
                        SizeConstants.spinnerHeight);
            }
            y += LayoutMetrics.rowHeight;
        }
        if (owner.alignCombo != null) {
            EBeanUtilities.setBounds(owner.alignCombo, this, x + LayoutMetrics.comboIndent, y,
                    SizeConstants.comboWidth, SizeConstants.comboHeight);
        }
        y += LayoutMetrics.rowHeight;
        if (owner.tileModeCombo != null) {
            EBeanUtilities.setBounds(owner.tileModeCombo, this, x + LayoutMetrics.comboOffset + LayoutMetrics.rightInset, y,
                    SizeConstants.shortComboWidth, SizeConstants.comboHeight);
        }
    }

    /** Enables or disables every label and control of the tile options. */
    void setControlsEnabled(boolean enabled) {
        owner.tileOffsetXLabel.setEnabled(enabled);
        owner.tileOffsetYLabel.setEnabled(enabled);
        owner.tileScaleXLabel.setEnabled(enabled);
        owner.tileScaleYLabel.setEnabled(enabled);
        owner.tileAlignLabel.setEnabled(enabled);
        owner.tileModeLabel.setEnabled(enabled);
        owner.tileOffsetXSpinner.setEnabled(enabled);
        owner.tileOffsetYSpinner.setEnabled(enabled);
        owner.tileScaleXSpinner.setEnabled(enabled);
        owner.tileScaleYSpinner.setEnabled(enabled);
        owner.alignCombo.setEnabled(enabled);
        owner.tileModeCombo.setEnabled(enabled);
    }

    /**
     * Removes the children and lets go of the controls: each spinner loses its document listener
     * and is cleared, each combo loses the owner as its listener, and the owner's fields are
     * dropped, so a second call finds nothing left to release.
     */
    void releaseControls() {
        this.removeAll();
        owner.tileOffsetXSpinner = releaseSpinner(owner.tileOffsetXSpinner);
        owner.tileOffsetYSpinner = releaseSpinner(owner.tileOffsetYSpinner);
        owner.tileScaleXSpinner = releaseSpinner(owner.tileScaleXSpinner);
        owner.tileScaleYSpinner = releaseSpinner(owner.tileScaleYSpinner);
        if (owner.alignCombo != null) {
            owner.alignCombo.removeActionListener(owner);
            owner.alignCombo.clearReference();
            owner.alignCombo = null;
        }
        if (owner.tileModeCombo != null) {
            owner.tileModeCombo.removeActionListener(owner);
            owner.tileModeCombo.clearReference();
            owner.tileModeCombo = null;
        }
    }

    static ESpinner releaseSpinner(ESpinner spinner) {
        if (spinner != null) {
            spinner.removeDocumentListener();
            spinner.clearReference();
            spinner.removeAll();
        }
        return null;
    }
}
