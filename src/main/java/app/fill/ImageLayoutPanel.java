/*
 * Builds and drives the tiling controls of an image fill: two offset spinners limited to
 * -1584..1584, two percentage spinners limited to 0..100, and two combo boxes. All of them are
 * stored on the shared TextureImagePanel rather than on this panel, and each starts from a cached
 * value there. stateChanged validates the spinner that changed, calls applyToSelection, and then
 * copies the spinner's value into the matching settings field. Enter and focus loss write a
 * spinner's value back through setValue. releaseComponents detaches everything and nulls the
 * settings fields, so layoutForWidth and the listeners rely on it not having run yet.
 */
package app.fill;

import game.commonkit.DlgUtility;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;

import app.fill2.UiState;
import app.fill2.SizeConstants;

import ui.LayoutMetrics;

import app.ui.toolbar.ComboSizes;
import app.dialog.line.widget.SwingUtils;

import java.awt.FontMetrics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ImageLayoutPanel extends EPanel
        implements ChangeListener, KeyListener, FocusListener {
    /**
     * The shared state holder: every control and cached value this panel reads or writes lives on
     * this object.
     */
    final TextureImagePanel settings;

    public ImageLayoutPanel(TextureImagePanel settings) {
        this.settings = settings;
        this.buildLayout();
    }

    /**
     * Lays out the rows top to bottom in fixed rowHeight steps, with labels at labelX and fields
     * right-aligned to fieldRight. Because the fields are assigned into settings here, the
     * constructor must run before any listener method or layoutForWidth.
     */
    private void buildLayout() {
        this.setLayout(null);
        FontMetrics metrics = this.getFontMetrics(UIConstants.FONT);
        int labelX = LayoutMetrics.margin + LayoutMetrics.indent;
        int top = 0;
        int fieldRight = ComboSizes.comboTextWidth - LayoutMetrics.rightInset;
        String[] labels = new String[]{"偏移量 X(O)", "偏移量 Y(E)", "对齐方式(L)", "镜像类型(M)"};
        int labelWidth = SwingUtils.maxStringWidth(labels, metrics, 0) + LayoutMetrics.margin * 2;
        labels = new String[]{"缩放比例 X(X)", "缩放比例 Y(Y)"};
        int scaleLabelWidth = SwingUtils.maxStringWidth(labels, metrics, 0) + LayoutMetrics.margin * 2;
        // y starts at topMargin less topAdjust, and only the first label is lowered a further
        // third of topInset.
        int y = top + (LayoutMetrics.topMargin - LayoutMetrics.topAdjust);
        (new ELabel("偏移量 X(O)", 'O')).added(this, labelX, y + LayoutMetrics.topInset / 3);
        // Offsets show DlgUtility unit text 3 and accept -1584 to 1584; the spinner's right edge
        // sits at fieldRight.
        this.settings.hSpinner = new ESpinner(0.0D, 1.0D, ComboSizes.comboMinWidth, 2,
                DlgUtility.getUnitText(3), this);
        this.settings.hSpinner.setLimit(-1584.0D, 1584.0D, true, false, 0.0D);
        this.settings.hSpinner.enableCheck();
        this.settings.hSpinner.enableBlank();
        // The spinner starts at the value stateChanged last stored in settings.
        this.settings.hSpinner.setValue(this.settings.tileOffsetX);
        // The key and focus listeners go on the editor rather than the spinner, which is why
        // keyPressed and focusLost compare the event source with getEditor().
        this.settings.hSpinner.getEditor().addKeyListener(this);
        this.settings.hSpinner.getEditor().addFocusListener(this);
        // Paired with removeDocumentListener in releaseComponents.
        this.settings.hSpinner.addDocumentListener();
        EBeanUtilities.added(
                this.settings.hSpinner, this, fieldRight - SizeConstants.spinnerWidth,
                y, SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);
        int scaleLabelRight = labelX + ComboSizes.comboMinWidth + LayoutMetrics.margin + scaleLabelWidth;
        y += LayoutMetrics.rowHeight;
        (new ELabel("偏移量 Y(E)", 'E')).added(this, labelX, y);
        this.settings.vSpinner = new ESpinner(0.0D, 1.0D, ComboSizes.comboMinWidth, 2,
                DlgUtility.getUnitText(3), this);
        this.settings.vSpinner.setLimit(-1584.0D, 1584.0D, true, false, 0.0D);
        this.settings.vSpinner.enableCheck();
        this.settings.vSpinner.enableBlank();
        this.settings.vSpinner.setValue(this.settings.tileOffsetY);
        this.settings.vSpinner.getEditor().addKeyListener(this);
        this.settings.vSpinner.getEditor().addFocusListener(this);
        this.settings.vSpinner.addDocumentListener();
        EBeanUtilities.added(
                this.settings.vSpinner, this, fieldRight - SizeConstants.spinnerWidth,
                y, SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);
        y += LayoutMetrics.rowHeight;
        (new ELabel("缩放比例 X(X)", 'X')).added(this, labelX, y);
        // The scale spinners pass a width five pixels narrower, show a percent sign and accept 0
        // to 100.
        this.settings.hSpacingSpinner = new ESpinner(0.0D, 1.0D,
                ComboSizes.comboMinWidth - 5, 2, "%", this);
        this.settings.hSpacingSpinner.setLimit(0.0D, 100.0D, true, false, 0.0D);
        this.settings.hSpacingSpinner.enableCheck();
        this.settings.hSpacingSpinner.enableBlank();
        this.settings.hSpacingSpinner.setValue(this.settings.tileScaleX);
        this.settings.hSpacingSpinner.getEditor().addKeyListener(this);
        this.settings.hSpacingSpinner.getEditor().addFocusListener(this);
        this.settings.hSpacingSpinner.addDocumentListener();
        EBeanUtilities.added(
                this.settings.hSpacingSpinner, this,
                fieldRight - SizeConstants.spinnerWidth, y, SizeConstants.spinnerWidth,
                SizeConstants.spinnerHeight);
        y += LayoutMetrics.rowHeight;
        (new ELabel("缩放比例 Y(Y)", 'Y')).added(this, labelX, y);
        this.settings.vSpacingSpinner = new ESpinner(0.0D, 1.0D,
                ComboSizes.comboMinWidth - 5, 2, "%", this);
        this.settings.vSpacingSpinner.setLimit(0.0D, 100.0D, true, false, 0.0D);
        this.settings.vSpacingSpinner.enableCheck();
        this.settings.vSpacingSpinner.enableBlank();
        this.settings.vSpacingSpinner.setValue(this.settings.tileScaleY);
        this.settings.vSpacingSpinner.getEditor().addKeyListener(this);
        this.settings.vSpacingSpinner.getEditor().addFocusListener(this);
        this.settings.vSpacingSpinner.addDocumentListener();
        EBeanUtilities.added(
                this.settings.vSpacingSpinner, this,
                fieldRight - SizeConstants.spinnerWidth, y, SizeConstants.spinnerWidth,
                SizeConstants.spinnerHeight);
        y += LayoutMetrics.rowHeight;
        (new ELabel("对齐方式(L)", 'L')).added(this, labelX, y);
        this.settings.tileModeCombo = new EComboBox();

        // The first combo lists settings.alignLabels and starts at cachedTileMode, so that cached
        // index must be valid for this list.
        for (int index = 0; index < this.settings.alignLabels.length; ++index) {
            this.settings.tileModeCombo
                    .addItem(this.settings.alignLabels[index]);
        }

        EBeanUtilities.added(
                this.settings.tileModeCombo, this,
                fieldRight - SizeConstants.comboWidth, y, SizeConstants.comboWidth,
                SizeConstants.comboHeight);
        this.settings.tileModeCombo.setSelectedIndex(this.settings.cachedTileMode);
        y += LayoutMetrics.rowHeight;
        (new ELabel("镜像类型(M)", 'M')).added(this, labelX, y);
        this.settings.alignCombo = new EComboBox();

        // The second combo lists settings.modeLabels and starts at cachedAlign. It is narrower and
        // moves left by labelGap plus comboOffset.
        for (int index = 0; index < this.settings.modeLabels.length; ++index) {
            this.settings.alignCombo
                    .addItem(this.settings.modeLabels[index]);
        }

        EBeanUtilities.added(
                this.settings.alignCombo, this,
                fieldRight - LayoutMetrics.labelGap - LayoutMetrics.comboOffset, y,
                SizeConstants.shortComboWidth, SizeConstants.comboHeight);
        this.settings.alignCombo.setSelectedIndex(this.settings.cachedAlign);
        // The size comes from ComboSizes rather than from the rows placed; layoutForWidth later
        // changes only the width.
        this.setSize(ComboSizes.comboDropWidth - LayoutMetrics.margin - LayoutMetrics.rightMargin,
                ComboSizes.comboMaxHeight + ComboSizes.comboTextWidth);
    }

    /**
     * Repositions all six controls into one column for a new panel width while keeping the current
     * height. The column starts DPIAdjust(179) from the right edge, so w = 400 at scale 1 puts it
     * at 221, and the combos get extra indents. It needs the controls created by buildLayout, so
     * it cannot run after releaseComponents.
     */
    public void layoutForWidth(int w) {
        int x = w - UIConstants.DPIAdjust(179);
        int y = LayoutMetrics.rowStart - LayoutMetrics.rowStartAdjust;
        setSize(w, getHeight());
        EBeanUtilities.setBounds(this.settings.hSpinner, this,
                                 x, y, SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);
        y += LayoutMetrics.rowHeight;
        EBeanUtilities.setBounds(this.settings.vSpinner, this,
                                 x, y, SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);
        y += LayoutMetrics.rowHeight;
        EBeanUtilities.setBounds(this.settings.hSpacingSpinner, this,
                                 x, y, SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);
        y += LayoutMetrics.rowHeight;
        EBeanUtilities.setBounds(this.settings.vSpacingSpinner, this,
                                 x, y, SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);
        y += LayoutMetrics.rowHeight;
        EBeanUtilities.setBounds(this.settings.tileModeCombo, this,
                                 x + LayoutMetrics.comboIndent, y, SizeConstants.comboWidth,
                                 SizeConstants.comboHeight);
        y += LayoutMetrics.rowHeight;
        EBeanUtilities.setBounds(this.settings.alignCombo, this,
                                 x + LayoutMetrics.comboOffset + LayoutMetrics.rightInset, y,
                                 SizeConstants.shortComboWidth, SizeConstants.comboHeight);
    }

    public void stateChanged(ChangeEvent event) {
        // updating is raised before validation and lowered only at the end of the success path. An
        // invalid value returns early, which skips applyToSelection and marks UiState as invalid
        // with its error shown.
        this.settings.updating = true;
        Object source;
        int errorType;
        // Each branch checks only the spinner that fired; a source that is none of the four
        // spinners goes straight to applyToSelection.
        if ((source = event.getSource()) == this.settings.hSpinner) {
            this.settings.updating = true;
            // a lone minus sign is accepted while a negative offset is being typed
            if ((errorType = this.settings.hSpinner.getErrorType()) != 0 &&
                !this.settings.hSpinner.getEditor().getText().equals("-")) {
                this.settings.hSpinner.showError(errorType);
                UiState.setInputValid(false);
                UiState.setErrorShown(true);
                return;
            }
        } else if (source == this.settings.vSpinner) {
            // vSpinner skips validation entirely while its text is a lone minus sign, the same
            // allowance hSpinner makes inside its own condition.
            if (!this.settings.vSpinner.getEditor().getText().equals("-")) {
                this.settings.updating = true;
                if ((errorType = this.settings.vSpinner.getErrorType()) != 0) {
                    this.settings.vSpinner.showError(errorType);
                    UiState.setInputValid(false);
                    UiState.setErrorShown(true);
                    return;
                }
            }
        } else if (source == this.settings.hSpacingSpinner) {
            this.settings.updating = true;
            if ((errorType = this.settings.hSpacingSpinner.getErrorType()) != 0) {
                this.settings.hSpacingSpinner.showError(errorType);
                UiState.setInputValid(false);
                UiState.setErrorShown(true);
                return;
            }
        } else if (source == this.settings.vSpacingSpinner) {
            this.settings.updating = true;
            if ((errorType = this.settings.vSpacingSpinner.getErrorType()) != 0) {
                this.settings.vSpacingSpinner.showError(errorType);
                UiState.setInputValid(false);
                UiState.setErrorShown(true);
                return;
            }
        }

        // applyToSelection runs before the new value is copied into the settings field, so during
        // that call the field still holds the previous value.
        this.settings.applyToSelection();
        if (source == this.settings.hSpinner) {
            // Spinner values are Doubles narrowed to float; for example, typing 12.5 in the X
            // offset stores 12.5f in tileOffsetX.
            this.settings.tileOffsetX = ((Double) this.settings.hSpinner.getValue()).floatValue();
        } else if (source == this.settings.vSpinner) {
            this.settings.tileOffsetY = ((Double) this.settings.vSpinner.getValue()).floatValue();
        } else if (source == this.settings.hSpacingSpinner) {
            this.settings.tileScaleX = ((Double) this.settings.hSpacingSpinner.getValue()).floatValue();
        } else if (source == this.settings.vSpacingSpinner) {
            this.settings.tileScaleY = ((Double) this.settings.vSpacingSpinner.getValue()).floatValue();
        }

        // Lowered only here, after the value has been stored.
        this.settings.updating = false;
    }

    public void keyPressed(KeyEvent event) {
        int keyCode = event.getKeyCode();
        Object source = event.getSource();
        // Key code 10 is Enter; the matching spinner's current value is passed back to its own
        // setValue.
        if (keyCode == 10) {
            if (source == this.settings.hSpinner.getEditor()) {
                this.settings.hSpinner.setValue(this.settings.hSpinner.getValue());
            } else if (source == this.settings.vSpinner.getEditor()) {
                this.settings.vSpinner.setValue(this.settings.vSpinner.getValue());
            } else if (source == this.settings.hSpacingSpinner.getEditor()) {
                this.settings.hSpacingSpinner.setValue(this.settings.hSpacingSpinner.getValue());
            } else if (source == this.settings.vSpacingSpinner.getEditor()) {
                this.settings.vSpacingSpinner.setValue(this.settings.vSpacingSpinner.getValue());
            }
        }

    }

    public void keyReleased(KeyEvent event) {
    }

    public void keyTyped(KeyEvent event) {
    }

    /**
     * First removes the panel's children and clears settings.parentPanel. It then detaches this
     * panel's listeners from each spinner editor, clears each control's references and nulls its
     * settings field; the null checks make a second call skip controls that are already released.
     */
    protected void releaseComponents() {
        this.removeAll();
        this.settings.parentPanel = null;
        if (this.settings.hSpinner != null) {
            this.settings.hSpinner.getEditor().removeKeyListener(this);
            this.settings.hSpinner.getEditor().removeFocusListener(this);
            this.settings.hSpinner.removeDocumentListener();
            this.settings.hSpinner.removeAll();
            this.settings.hSpinner.clearReference();
            this.settings.hSpinner = null;
        }

        if (this.settings.hSpacingSpinner != null) {
            this.settings.hSpacingSpinner.getEditor().removeKeyListener(this);
            this.settings.hSpacingSpinner.getEditor().removeFocusListener(this);
            this.settings.hSpacingSpinner.removeDocumentListener();
            this.settings.hSpacingSpinner.clearReference();
            this.settings.hSpacingSpinner.removeAll();
            this.settings.hSpacingSpinner = null;
        }

        if (this.settings.vSpinner != null) {
            this.settings.vSpinner.getEditor().removeKeyListener(this);
            this.settings.vSpinner.getEditor().removeFocusListener(this);
            this.settings.vSpinner.removeDocumentListener();
            this.settings.vSpinner.clearReference();
            this.settings.vSpinner.removeAll();
            this.settings.vSpinner = null;
        }

        if (this.settings.vSpacingSpinner != null) {
            this.settings.vSpacingSpinner.getEditor().removeKeyListener(this);
            this.settings.vSpacingSpinner.getEditor().removeFocusListener(this);
            this.settings.vSpacingSpinner.removeDocumentListener();
            this.settings.vSpacingSpinner.clearReference();
            this.settings.vSpacingSpinner.removeAll();
            this.settings.vSpacingSpinner = null;
        }

        // The combos received no listeners from this panel, so they are only cleared and emptied.
        if (this.settings.tileModeCombo != null) {
            this.settings.tileModeCombo.clearReference();
            this.settings.tileModeCombo.removeAll();
            this.settings.tileModeCombo = null;
        }

        if (this.settings.alignCombo != null) {
            this.settings.alignCombo.clearReference();
            this.settings.alignCombo.removeAll();
            this.settings.alignCombo = null;
        }

    }

    public void focusGained(FocusEvent event) {
    }

    /**
     * Only a spinner whose editor lost focus with error type 0 has its value written back; invalid
     * text is left as typed.
     */
    public void focusLost(FocusEvent event) {
        Object source;
        if ((source = event.getSource()) == this.settings.hSpinner.getEditor() &&
            this.settings.hSpinner.getErrorType() == 0) {
            this.settings.hSpinner.setValue(this.settings.hSpinner.getValue());
        } else if (source == this.settings.vSpinner.getEditor() &&
                   this.settings.vSpinner.getErrorType() == 0) {
            this.settings.vSpinner.setValue(this.settings.vSpinner.getValue());
        } else if (source == this.settings.hSpacingSpinner.getEditor() &&
                   this.settings.hSpacingSpinner.getErrorType() == 0) {
            this.settings.hSpacingSpinner.setValue(this.settings.hSpacingSpinner.getValue());
        } else if (source == this.settings.vSpacingSpinner.getEditor() &&
                   this.settings.vSpacingSpinner.getErrorType() == 0) {
            this.settings.vSpacingSpinner.setValue(this.settings.vSpacingSpinner.getValue());
        }

    }
}
