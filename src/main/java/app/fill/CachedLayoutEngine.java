package app.fill;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;

import app.fill2.UiState;
import app.fill2.SizeConstants;

import ui.LayoutMetrics;

import app.ui.toolbar.ComboSizes;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Builds and lays out the four stretch offsets of a picture that is not tiled (left, right, top
 * and bottom, in percent of the shape) for a TextureImagePanel, and listens to them; the tile
 * options are ImageLayoutPanel's. Like that panel, the widgets live on the settings object, so
 * this panel and settings share their lifetime. The offsets are, in order, settings.shadowOffsetX,
 * shadowOffsetY, shadowScaleX and shadowAngle, the four values setShadowValues takes.
 */
public class CachedLayoutEngine extends EPanel
        implements ChangeListener, KeyListener, FocusListener {
    final TextureImagePanel settings;

    public CachedLayoutEngine(TextureImagePanel settings) {
        this.settings = settings;
        this.buildLayout();
    }

    /**
     * Uses absolute positioning: one row a side, stepping down by LayoutMetrics.rowHeight in the
     * order left, right, top, bottom, each a label and a percent spinner right-aligned at
     * fieldRight.
     */
    private void buildLayout() {
        this.setLayout(null);
        int labelX = LayoutMetrics.margin + LayoutMetrics.indent;
        int fieldRight = ComboSizes.comboTextWidth - LayoutMetrics.rightInset;
        int y = LayoutMetrics.topMargin - LayoutMetrics.topAdjust;
        (new ELabel("向左偏移")).added(this, labelX, y + LayoutMetrics.topInset / 3);
        this.settings.shadowXSpinner = this.createSpinner(this.settings.shadowOffsetX, fieldRight, y);
        y += LayoutMetrics.rowHeight;
        (new ELabel("向右偏移")).added(this, labelX, y);
        this.settings.shadowYSpinner = this.createSpinner(this.settings.shadowOffsetY, fieldRight, y);
        y += LayoutMetrics.rowHeight;
        (new ELabel("向上偏移")).added(this, labelX, y);
        this.settings.shadowScaleSpinner = this.createSpinner(this.settings.shadowScaleX, fieldRight, y);
        y += LayoutMetrics.rowHeight;
        (new ELabel("向下偏移")).added(this, labelX, y);
        this.settings.shadowAngleSpinner = this.createSpinner(this.settings.shadowAngle, fieldRight, y);
        this.setSize(ComboSizes.comboDropWidth - LayoutMetrics.margin - LayoutMetrics.rightMargin,
                ComboSizes.comboMaxHeight + ComboSizes.comboTextWidth);
    }

    /**
     * A percent spinner for one side, seeded from the stored offset before its listeners are
     * attached, so the seeding reaches neither the key nor the focus handler. An offset may run
     * past the shape on either side, as far as the chart's texture offsets allow (plus or minus
     * 100000 percent).
     */
    private ESpinner createSpinner(float value, int fieldRight, int y) {
        ESpinner spinner = new ESpinner(0.0D, 1.0D, ComboSizes.comboMinWidth - 5, 2, "%", this);
        spinner.setLimit(-100000.0D, 100000.0D, true, false, 0.0D);
        spinner.enableCheck();
        spinner.enableBlank();
        spinner.setValue(value);
        spinner.getEditor().addKeyListener(this);
        spinner.getEditor().addFocusListener(this);
        spinner.addDocumentListener();
        EBeanUtilities.added(spinner, this, fieldRight - SizeConstants.spinnerWidth, y,
                SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);
        return spinner;
    }

    /**
     * Moves the spinners to a new panel width while keeping the current height; as in
     * ImageLayoutPanel they share the left edge x = w - DPIAdjust(179).
     */
    public void setWidth(int w) {
        int x = w - UIConstants.DPIAdjust(179);
        int y = LayoutMetrics.rowStart - LayoutMetrics.rowStartAdjust;
        setSize(w, getHeight());
        ESpinner[] spinners = {this.settings.shadowXSpinner, this.settings.shadowYSpinner,
                this.settings.shadowScaleSpinner, this.settings.shadowAngleSpinner};
        for (int i = 0; i < spinners.length; i++) {
            if (spinners[i] != null) {
                EBeanUtilities.setBounds(spinners[i], this, x, y, SizeConstants.spinnerWidth,
                        SizeConstants.spinnerHeight);
            }
            y += LayoutMetrics.rowHeight;
        }
    }

    /**
     * Checks the spinner that fired. With an input error (other than a lone minus sign while a
     * negative offset is typed) the error is shown and marked in UiState and nothing is applied;
     * otherwise the settings are applied to the selection and the new offset is stored.
     */
    public void stateChanged(ChangeEvent event) {
        Object source = event.getSource();
        if (!(source instanceof ESpinner)) {
            return;
        }
        ESpinner spinner = (ESpinner) source;
        this.settings.updating = true;
        int errorType = spinner.getErrorType();
        if (errorType != 0 && !spinner.getEditor().getText().equals("-")) {
            spinner.showError(errorType);
            UiState.setInputValid(false);
            UiState.setErrorShown(true);
            return;
        }
        this.settings.applyToSelection();
        float value = (float) spinner.getValue();
        if (spinner == this.settings.shadowXSpinner) {
            this.settings.shadowOffsetX = value;
        } else if (spinner == this.settings.shadowYSpinner) {
            this.settings.shadowOffsetY = value;
        } else if (spinner == this.settings.shadowScaleSpinner) {
            this.settings.shadowScaleX = value;
        } else if (spinner == this.settings.shadowAngleSpinner) {
            this.settings.shadowAngle = value;
        }
        this.settings.updating = false;
    }

    /** Enter (key code 10) commits the typed text through the spinner's own value path. */
    public void keyPressed(KeyEvent event) {
        if (event.getKeyCode() == 10) {
            ESpinner spinner = this.spinnerOf(event.getSource());
            if (spinner != null) {
                spinner.setValue(spinner.getValue());
            }
        }
    }

    public void keyReleased(KeyEvent event) {
    }

    public void keyTyped(KeyEvent event) {
    }

    public void focusGained(FocusEvent event) {
    }

    /** On focus loss, text without an error is committed as with Enter; text with one is left. */
    public void focusLost(FocusEvent event) {
        ESpinner spinner = this.spinnerOf(event.getSource());
        if (spinner != null && spinner.getErrorType() == 0) {
            spinner.setValue(spinner.getValue());
        }
    }

    /** The offset spinner whose editor is source, or null. */
    private ESpinner spinnerOf(Object source) {
        ESpinner[] spinners = {this.settings.shadowXSpinner, this.settings.shadowYSpinner,
                this.settings.shadowScaleSpinner, this.settings.shadowAngleSpinner};
        for (int i = 0; i < spinners.length; i++) {
            if (spinners[i] != null && spinners[i].getEditor() == source) {
                return spinners[i];
            }
        }
        return null;
    }

    /**
     * Removes the child components; each spinner has its listeners removed and is then cleared
     * and dropped from settings, so a second call skips the spinners already released.
     */
    public void release() {
        this.removeAll();
        this.settings.shadowXSpinner = this.releaseSpinner(this.settings.shadowXSpinner);
        this.settings.shadowYSpinner = this.releaseSpinner(this.settings.shadowYSpinner);
        this.settings.shadowScaleSpinner = this.releaseSpinner(this.settings.shadowScaleSpinner);
        this.settings.shadowAngleSpinner = this.releaseSpinner(this.settings.shadowAngleSpinner);
    }

    private ESpinner releaseSpinner(ESpinner spinner) {
        if (spinner != null) {
            spinner.getEditor().removeKeyListener(this);
            spinner.getEditor().removeFocusListener(this);
            spinner.removeDocumentListener();
            spinner.clearReference();
            spinner.removeAll();
        }
        return null;
    }
}
