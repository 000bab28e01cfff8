/*
 * Builds and runs the alignment tab of a cell-format dialog: the constructor prepares the combo
 * models, buildComponents creates and lays out the controls from the shared FormatSettings, and
 * the listener methods write each user change back into that same object. updateState is the
 * central rule engine that enables or disables indent, distributed, shrink and rotation controls
 * from the current selections, and it runs after construction and after alignment or wrap changes.
 * Indent and rotation exclude each other, so each listener resets the other. The verticalMode flag
 * decides whether the vertical or the horizontal combo governs indentation.
 */
package emo.ss.dialog.format;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import ui.LayoutMetrics;
import ui.panel.PanelLayout;

import app.format2.FormatSettings;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The controls hold only display state; every lasting choice is mirrored into attributes, which
 * the caller shares with the dialog.
 */
public class AlignPanel extends EPanel implements ActionListener, ChangeListener, PropertyChangeListener {
    EComboBox horizontalAlignBox;
    /**
     * The plain and "indent" models list the same options in the same order, so a stored index
     * keeps its meaning whichever model is shown.
     */
    DefaultComboBoxModel horizontalModel;
    DefaultComboBoxModel horizontalIndentModel;
    DefaultComboBoxModel verticalModel;
    DefaultComboBoxModel verticalIndentModel;
    EComboBox verticalAlignBox;
    EComboBox directionBox;
    ECheckBox distributedCheck;
    protected ESpinner indentSpinner;
    private ECheckBox wrapCheck;
    private ECheckBox shrinkCheck;
    private ECheckBox mergeCheck;
    private BlinkTextButton dial;
    AnimationListCell rotationPanel;
    private EPanel orientationPanel;
    ESpinner degreeSpinner;
    private ELabel degreeLabel;
    ELabel indentLabel;
    /**
     * True when the stored font style is 0; cleared by any rotation change and by fill or
     * centre-across alignment.
     */
    boolean verticalMode;
    private EDialog dialog;
    FormatSettings attributes;
    /**
     * Set when the stored indent lies outside 0..250 and the spinner is blanked; cleared once the
     * indent spinner fires a change.
     */
    boolean indentInvalid;
    private EButton clearButton;
    /**
     * Value 3 adds the clear button and values 4 and 5 disable merging.
     */
    int type;
    AppContext2 context;
    /**
     * While set, the indent editor's action branch skips its stateChanged call.
     */
    private boolean updating;

    public AlignPanel(AppContext2 context, EDialog dialog, FormatSettings attributes, int type) {
        this.dialog = dialog;
        this.attributes = attributes;
        this.type = type;
        this.context = context;
        this.horizontalModel = new DefaultComboBoxModel(new String[]{"常规", "左对齐", "居中", "右对齐", "填充", "两端对齐", "跨列居中", "分散对齐"});
        this.horizontalIndentModel = new DefaultComboBoxModel(new String[]{"常规", "左对齐(缩进)", "居中", "右对齐(缩进)", "填充", "两端对齐", "跨列居中", "分散对齐"});
        this.verticalModel = new DefaultComboBoxModel(new String[]{"靠上", "居中", "靠下", "上下两端对齐"});
        this.verticalIndentModel = new DefaultComboBoxModel(new String[]{"靠上(缩进)", "居中", "靠下(缩进)", "上下两端对齐"});
    }

    /**
     * Must run once after construction and before the panel is shown, since the listeners and
     * updateState use the fields created here.
     */
    public void buildComponents() {
        this.setLayout(null);
        ETitle title = new ETitle("文本对齐", PanelLayout.TITLE_WIDTH);
        title.added(this, PanelLayout.TITLE_X, PanelLayout.TOP_Y);
        this.horizontalAlignBox = new EComboBox(PanelLayout.ALIGN_COMBO_WIDTH);
        // Font style 0 shows the indent wording in the horizontal combo but the plain wording in
        // the vertical one; the vertical combo uses the reverse pairing.
        this.horizontalAlignBox.setModel(this.attributes.getFontStyle() == 0 ? this.horizontalModel : this.horizontalIndentModel);
        this.horizontalAlignBox.setSelectedIndex(this.attributes.getIndent());
        this.horizontalAlignBox.added(this, PanelLayout.LEFT_X, PanelLayout.HORIZONTAL_Y, new ELabel("水平对齐(H):", 'H'), -1, this.dialog);
        this.horizontalAlignBox.addActionListener(this);
        this.indentLabel = new ELabel();
        this.indentLabel.setText("缩进(I):");
        this.indentLabel.setDisplayedMnemonic('I');
        FontMetrics metrics = this.getFontMetrics(UIConstants.FONT);
        // The width adds one average character to the text width; for a 6-character label
        // measuring 60 px this gives 60 + 10 = 70 px.
        EBeanUtilities.added(this.indentLabel, this, PanelLayout.INDENT_X, PanelLayout.VERTICAL_Y - LayoutMetrics.LABEL_HEIGHT, metrics.stringWidth("缩进(I):") + metrics.stringWidth("缩进(I):") / "缩进(I):".length(), LayoutMetrics.LABEL_HEIGHT);
        this.indentSpinner = new ESpinner(0.0D, 1.0D, PanelLayout.INDENT_WIDTH, 0, (String)null, null);
        this.indentSpinner.setLimit(0.0D, 250.0D, true, false, 0.0D);
        this.indentSpinner.setDialog(this.dialog);
        this.indentSpinner.enableBlank();
        this.indentSpinner.enableCheck();
        this.indentLabel.setLabelFor(this.indentSpinner);
        EBeanUtilities.added(this.indentSpinner, this, PanelLayout.INDENT_X, PanelLayout.VERTICAL_Y, PanelLayout.INDENT_WIDTH, LayoutMetrics.SPINNER_HEIGHT);
        this.indentSpinner.addChangeListener(this);
        this.indentSpinner.getEditor().setUpdateListener(this);
        this.verticalAlignBox = new EComboBox(PanelLayout.ALIGN_COMBO_WIDTH);
        this.verticalAlignBox.setModel(this.attributes.getFontStyle() == 0 ? this.verticalIndentModel : this.verticalModel);
        this.verticalAlignBox.setSelectedIndex(this.attributes.getColumns());
        this.verticalAlignBox.added(this, PanelLayout.LEFT_X, PanelLayout.VERTICAL_Y, new ELabel("垂直对齐(V):", 'V'), -1, this.dialog);
        this.verticalAlignBox.addActionListener(this);
        this.distributedCheck = new ECheckBox("两端分散对齐(A)", false, 'A', this.dialog);
        this.distributedCheck.added(this, PanelLayout.LEFT_X, PanelLayout.DISTRIBUTED_Y);
        this.distributedCheck.addActionListener(this);
        title = new ETitle("文本控制", PanelLayout.TITLE_WIDTH);
        title.added(this, PanelLayout.TITLE_X, PanelLayout.TEXT_CONTROL_Y);
        this.wrapCheck = new ECheckBox("自动换行(W)", false, 'W', this.dialog);
        this.wrapCheck.added(this, PanelLayout.LEFT_X, PanelLayout.TEXT_CONTROL_Y + LayoutMetrics.LABEL_HEIGHT);
        this.wrapCheck.addActionListener(this);
        this.shrinkCheck = new ECheckBox("缩小字体填充(K)", false, 'K', this.dialog);
        this.shrinkCheck.added(this, PanelLayout.LEFT_X, PanelLayout.TEXT_CONTROL_Y + 2 * LayoutMetrics.LABEL_HEIGHT);
        this.shrinkCheck.addActionListener(this);
        this.mergeCheck = new ECheckBox("合并单元格(M)", false, 'M', this.dialog);
        this.mergeCheck.added(this, PanelLayout.LEFT_X, PanelLayout.TEXT_CONTROL_Y + 3 * LayoutMetrics.LABEL_HEIGHT);
        this.mergeCheck.addActionListener(this);
        // Merging is disabled when the active sheet is merge-locked or attributes reports itself
        // not visible.
        if (this.context.getDocumentManager().getCurrent().getActiveSheet().isMergeLocked() || !this.attributes.isVisible()) {
            this.mergeCheck.setEnabled(false);
        }

        if (this.type == 4 || this.type == 5) {
            this.mergeCheck.setEnabled(false);
        }

        this.orientationPanel = new EPanel("方向", PanelLayout.ORIENTATION_WIDTH, PanelLayout.ORIENTATION_HEIGHT);
        this.orientationPanel.setLayout(null);
        EBeanUtilities.added(this.orientationPanel, this, PanelLayout.ORIENTATION_X, PanelLayout.TOP_Y, PanelLayout.ORIENTATION_WIDTH, PanelLayout.ORIENTATION_HEIGHT);
        this.dial = new BlinkTextButton(this);
        this.dial.setBackground(UIConstants.WINDOW_BACKCOLOR);
        this.dial.setBorder(new BevelBorder(0, Color.gray, Color.black, Color.white, Color.lightGray));
        EBeanUtilities.added(this.dial, this.orientationPanel, PanelLayout.DIAL_X, PanelLayout.DIAL_Y, PanelLayout.DIAL_WIDTH, PanelLayout.DIAL_HEIGHT);
        this.rotationPanel = new AnimationListCell();
        this.rotationPanel.setBackground(UIConstants.WINDOW_BACKCOLOR);
        this.rotationPanel.setBorder(new BevelBorder(0, Color.gray, Color.black, Color.white, Color.lightGray));
        this.rotationPanel.setBorder(EBorder.TEXT_BORDER);
        EBeanUtilities.added(this.rotationPanel, this.orientationPanel, PanelLayout.ROTATION_X, PanelLayout.DIAL_Y, PanelLayout.ROTATION_WIDTH, PanelLayout.DIAL_HEIGHT);
        this.degreeLabel = new ELabel();
        this.degreeLabel.setText("度(D)");
        this.degreeLabel.setDisplayedMnemonic('D');
        EBeanUtilities.added(this.degreeLabel, this.orientationPanel, PanelLayout.DEGREE_LABEL_X, PanelLayout.DEGREE_Y, PanelLayout.DEGREE_LABEL_WIDTH, LayoutMetrics.LABEL_HEIGHT);
        this.degreeSpinner = new ESpinner(0.0D, 1.0D, PanelLayout.DEGREE_WIDTH, 1, (String)null, null);
        this.degreeSpinner.setLimit(-90.0D, 90.0D, true, false, 0.0D);
        this.degreeSpinner.addDocumentListener();
        this.degreeSpinner.addChangeListener(this);
        this.degreeSpinner.getEditor().setUpdateListener(this);
        this.degreeSpinner.setDialog(this.dialog);
        this.degreeSpinner.enableBlank();
        this.degreeSpinner.enableCheck();
        this.degreeLabel.setLabelFor(this.degreeSpinner);
        EBeanUtilities.added(this.degreeSpinner, this.orientationPanel, PanelLayout.DIAL_X, PanelLayout.DEGREE_Y, PanelLayout.DEGREE_WIDTH, LayoutMetrics.SPINNER_HEIGHT);
        // The text direction row exists only in layout modes 1 and 15; elsewhere directionBox
        // stays null and never matches an event source.
        if (this.context.getOptions().getLayoutMode() == 1 || this.context.getOptions().getLayoutMode() == 15) {
            title = new ETitle("从右向左", PanelLayout.DIRECTION_TITLE_WIDTH);
            title.added(this, PanelLayout.TITLE_X, PanelLayout.TEXT_CONTROL_Y + 4 * LayoutMetrics.ROW_HEIGHT);
            this.directionBox = new EComboBox(new String[]{"从左向右", "从右向左"}, PanelLayout.DIRECTION_COMBO_WIDTH);
            this.directionBox.setSelectedIndex(this.attributes.getKey());
            this.directionBox.added(this, PanelLayout.LEFT_X, PanelLayout.TEXT_CONTROL_Y + 5 * LayoutMetrics.ROW_HEIGHT, new ELabel("文字方向(T):", 'T'), PanelLayout.VERTICAL_Y, this.dialog);
            this.directionBox.addActionListener(this);
        }

        this.rotationPanel.addPropertyChangeListener(this);
        if (this.attributes.getFontStyle() == 0) {
            this.verticalMode = true;
            this.dial.repaint();
        }

        // The stored width holds the rotation in degrees; a value outside -90..90, such as the 100
        // written by the clear button, blanks the spinner and marks the dial degree invalid.
        int degree = this.attributes.getWidth();
        if (degree < -90 || degree > 90) {
            this.degreeSpinner.getEditor().setText("");
            this.rotationPanel.setDegreeValid(false);
        } else {
            this.degreeSpinner.setValue((double)this.attributes.getWidth());
            this.rotationPanel.setDegree(degree);
        }

        // A stored state of 1 means a mixed selection, so the box is made three-state before the
        // value is applied; 0 and 2 keep a normal two-state box.
        if (this.attributes.getSpan() == 1) {
            this.distributedCheck.setThreeState(true);
        }

        this.distributedCheck.setState(this.attributes.getSpan());
        if (this.attributes.getHeight() == 1) {
            this.wrapCheck.setThreeState(true);
        }

        this.wrapCheck.setState(this.attributes.getHeight());
        if (this.attributes.getDepth() == 1) {
            this.shrinkCheck.setThreeState(true);
        }

        this.shrinkCheck.setState(this.attributes.getDepth());
        if (this.attributes.getOffset() == 1) {
            this.mergeCheck.setThreeState(true);
        }

        this.mergeCheck.setState(this.attributes.getOffset());
        if (this.attributes.getRows() >= 0 && this.attributes.getRows() <= 250) {
            this.indentSpinner.setValue((double)this.attributes.getRows());
        } else {
            this.indentInvalid = true;
            this.indentSpinner.getEditor().setText("");
        }

        if (this.type == 3) {
            this.clearButton = new EButton("清除(R)", 'R');
            this.clearButton.added(this, PanelLayout.PANEL_WIDTH - LayoutMetrics.RIGHT_MARGIN - LayoutMetrics.BUTTON_WIDTH, PanelLayout.PANEL_HEIGHT - LayoutMetrics.MARGIN - LayoutMetrics.BUTTON_HEIGHT * 2, this.dialog);
            this.clearButton.setEnabled(false);
            this.clearButton.addActionListener(this);
        }

        // updating is cleared before the first updateState so that the initial pass behaves like a
        // user change.
        this.updating = false;
        this.updateState();
        // focus, key, mouse and mouse-motion events
        this.enableEvents(60L);
        // Completes the focus cycle from the degree editor through the dial back to the horizontal
        // combo.
        this.degreeSpinner.getEditor().setNextFocusableComponent(this.dial);
        this.dial.setNextFocusableComponent(this.horizontalAlignBox);
        this.dial.setBorder(EBorder.TEXT_BORDER);
    }

    /**
     * Turning editing off also resets the stored rotation to horizontal text at 0 degrees, so
     * disabled orientation never leaves a stale angle in attributes.
     */
    private void setEditingEnabled(boolean enabled) {
        this.dial.setEnabled(enabled);
        this.rotationPanel.setEnabled(enabled);
        if (enabled) {
            this.rotationPanel.enable(true);
            this.dial.setEnabled(true);
            this.orientationPanel.setEnabled(true);
        } else {
            this.attributes.setFontStyle(1);
            this.attributes.setWidth(0);
            this.orientationPanel.setEnabled(false);
            this.rotationPanel.enable(false);
            this.dial.setEnabled(false);
        }

    }

    /**
     * Runs after every alignment or wrap change; the order matters, because the indent rules reset
     * the stored rows or width before the distributed check reads them.
     */
    private void updateState() {
        this.setEditingEnabled(true);
        // Indent is allowed only for horizontal left (1) or right (3) when not in vertical mode,
        // or for top (0) or bottom (2) in vertical mode; this branch is the case where it is not
        // allowed.
        if ((this.verticalMode || this.horizontalAlignBox.getSelectedIndex() != 1) && (this.horizontalAlignBox.getSelectedIndex() != 3 || this.verticalMode) && (!this.verticalMode || this.verticalAlignBox.getSelectedIndex() != 0 && this.verticalAlignBox.getSelectedIndex() != 2)) {
            this.indentLabel.setEnabled(false);
            // A blank editor is left blank, so a mixed indent from a multi-cell selection survives
            // until the user types.
            if (!this.indentSpinner.getEditor().getText().equals("")) {
                this.indentSpinner.setValue(0.0D);
                this.attributes.setRows(0);
            }
        } else {
            this.indentLabel.setEnabled(true);
            // A nonzero indent cancels any stored rotation.
            if (this.indentSpinner.getValue() != 0.0D) {
                this.attributes.setWidth(0);
            }
        }

        // Distributed spacing is offered only for horizontal index 7 with zero indent, font style
        // 1 and zero rotation; otherwise it is forced to state 1 in type 3 (mixed) or 0 (off) and
        // disabled.
        if (this.horizontalAlignBox.getSelectedIndex() != 7 || this.indentSpinner.getValue() != 0.0D || this.attributes.getFontStyle() != 1 || this.attributes.getWidth() != 0) {
            this.distributedCheck.setState(this.type == 3 ? 1 : 0);
            this.distributedCheck.setEnabled(false);
        } else {
            this.distributedCheck.setEnabled(true);
        }

        // Shrink-to-fit is available only with wrap off (state 0) and none of vertical index 3 or
        // horizontal indices 4, 5 or 7.
        if (this.wrapCheck.getState() == 0 && this.verticalAlignBox.getSelectedIndex() != 3 && this.horizontalAlignBox.getSelectedIndex() != 4 && this.horizontalAlignBox.getSelectedIndex() != 5 && this.horizontalAlignBox.getSelectedIndex() != 7) {
            this.shrinkCheck.setEnabled(true);
        } else {
            this.shrinkCheck.setEnabled(false);
        }

        // Horizontal indices 4 and 6 forbid rotation, so the angle is reset to 0 and vertical mode
        // is dropped.
        if (this.horizontalAlignBox.getSelectedIndex() == 6 || this.horizontalAlignBox.getSelectedIndex() == 4) {
            this.setEditingEnabled(false);
            this.rotationPanel.setDegree(0);
            this.degreeSpinner.setValue(0.0D);
            this.degreeSpinner.setEnabled(false);
            this.verticalMode = false;
            this.dial.repaint();
        } else {
            this.degreeSpinner.setEnabled(true);
        }
    }

    /**
     * Does nothing until buildComponents has created the dial.
     */
    void refreshDial() {
        if (this.dial != null) {
            this.dial.stopBlink();
        }

    }

    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        // Any control other than the clear button re-enables it, so it is only disabled right
        // after a clear or before any edit.
        if (event.getSource() != this.clearButton && this.clearButton != null) {
            this.clearButton.setEnabled(true);
        }

        if (source == this.horizontalAlignBox) {
            this.attributes.setIndent(this.horizontalAlignBox.getSelectedIndex());
            // The updating flag brackets the update so the indent editor branch skips its
            // stateChanged call while updateState adjusts the indent spinner.
            this.updating = true;
            this.updateState();
            this.updating = false;
        } else if (source == this.verticalAlignBox) {
            this.attributes.setColumns(this.verticalAlignBox.getSelectedIndex());
            this.updating = true;
            this.updateState();
            this.updating = false;
        } else if (source == this.directionBox) {
            this.attributes.setKey(this.directionBox.getSelectedIndex());
        } else if (source == this.distributedCheck) {
            this.attributes.setSpan(this.distributedCheck.getState());
        } else if (source == this.wrapCheck) {
            this.attributes.setHeight(this.wrapCheck.getState());
            // Wrapping affects shrink-to-fit availability, so the rules are re-evaluated.
            this.updateState();
        } else if (source == this.shrinkCheck) {
            this.attributes.setDepth(this.shrinkCheck.getState());
        } else if (source == this.mergeCheck) {
            this.attributes.setOffset(this.mergeCheck.getState());
        } else if (source == this.clearButton) {
            // Resets everything to "unspecified": -1 for the combo indices and indent, 1 (mixed)
            // for the check states, and a width of 100 that lies outside the valid rotation range.
            this.indentSpinner.getEditor().setText("");
            this.attributes.setIndent(-1);
            this.attributes.setColumns(-1);
            this.attributes.setSpan(1);
            this.attributes.setHeight(1);
            this.attributes.setOffset(1);
            this.attributes.setDepth(1);
            this.attributes.setKey(0);
            this.horizontalAlignBox.setSelectedIndex(-1);
            this.verticalAlignBox.setSelectedIndex(-1);
            this.wrapCheck.setThreeState(true);
            this.wrapCheck.setState(1);
            this.mergeCheck.setThreeState(true);
            this.mergeCheck.setState(1);
            this.shrinkCheck.setThreeState(true);
            this.shrinkCheck.setState(1);
            this.shrinkCheck.setEnabled(false);
            this.attributes.setRows(-1);
            this.attributes.setWidth(100);
            this.verticalMode = false;
            this.degreeSpinner.getEditor().setText("");
            this.rotationPanel.setDegreeValid(false);
            this.clearButton.setEnabled(false);
        } else if (source == this.indentSpinner.getEditor()) {
            // Handles text committed in the indent editor; the spinner value can lag behind the
            // typed text.
            String editorValue = this.indentSpinner.getEditorValue();
            double value = this.indentSpinner.getValue();
            // For example a spinner value of 3.0 gives "3"; if the editor holds "5" the strings
            // differ and the change rules run as though the spinner had changed.
            if (!String.valueOf((int)value).equals(editorValue) && !this.updating && this.horizontalAlignBox.getSelectedIndex() > -1) {
                this.stateChanged(new ChangeEvent(this.indentSpinner));
            }

            try {
                // Text that is not an integer, including a blank editor, throws and leaves value
                // at the spinner's own value.
                value = (double)(new Integer(editorValue));
            } catch (Exception e) {
                ;
            }

            this.attributes.setRows((int)value);
        } else if (source == this.degreeSpinner.getEditor()) {
            String editorValue = this.degreeSpinner.getEditorValue();
            double value = this.degreeSpinner.getValue();

            try {
                // Same fallback as the indent editor: unparsable text keeps the spinner value.
                value = (double)(new Integer(editorValue));
            } catch (Exception e) {
                ;
            }

            this.attributes.setWidth((int)value);
        }

    }

    /**
     * Applies spinner changes; indent and rotation each clear the other so only one is active.
     */
    public void stateChanged(ChangeEvent event) {
        Object source = event.getSource();
        if (source == this.indentSpinner) {
            this.indentInvalid = false;
            int indent = (int)this.indentSpinner.getValue();
            this.attributes.setRows(indent);
            // An indent forces an alignment that accepts it: in vertical mode indices 1 and 3
            // become top (0); otherwise any selected index other than 3 or 7 becomes left (1), and
            // -1 (no selection) is left alone.
            if (this.verticalMode) {
                if (this.verticalAlignBox.getSelectedIndex() > 0 && this.verticalAlignBox.getSelectedIndex() != 2) {
                    this.verticalAlignBox.setSelectedIndex(0);
                }
            } else if (this.horizontalAlignBox.getSelectedIndex() >= 0 && this.horizontalAlignBox.getSelectedIndex() != 3 && this.horizontalAlignBox.getSelectedIndex() != 7) {
                this.horizontalAlignBox.setSelectedIndex(1);
            }

            // Both branches re-enable the orientation controls; a nonzero indent also zeroes the
            // angle first.
            if (indent == 0) {
                this.setEditingEnabled(true);
            } else {
                this.rotationPanel.setDegree(0);
                this.degreeSpinner.setValue(0.0D);
                this.setEditingEnabled(true);
            }
        } else if (source == this.degreeSpinner) {
            int degree = (int)this.degreeSpinner.getValue();
            this.attributes.setWidth(degree);
            // Any rotation switches the stored style to 1, which leaves vertical mode.
            this.attributes.setFontStyle(1);
            if (degree == 0) {
                // At 0 degrees the dial is given the raw editor text, so a blank editor stays
                // blank on the dial.
                this.rotationPanel.setDegreeText(this.degreeSpinner.getEditor().getText());
            } else {
                this.attributes.setRows(0);
                this.distributedCheck.setState(0);
                this.distributedCheck.setEnabled(false);
                this.indentSpinner.setValue(0.0D);
            }

            this.rotationPanel.setDegree(degree);
            this.verticalMode = false;
            this.dial.repaint();
        }

    }

    /**
     * Receives changes from the rotation panel, which was registered as its listener; a "degree"
     * change is applied like a degree spinner change.
     */
    public void propertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("degree")) {
            this.dial.applyState(false);
            this.degreeSpinner.requestFocus();
            // The new value is written to the spinner and then read back, and the value read back
            // is the one stored.
            this.degreeSpinner.setValue((double)((Integer)event.getNewValue()).intValue());
            int degree = (int)this.degreeSpinner.getValue();
            this.attributes.setFontStyle(1);
            this.attributes.setWidth(degree);
            if (degree != 0) {
                this.attributes.setRows(0);
                this.distributedCheck.setState(0);
                this.distributedCheck.setEnabled(false);
                this.indentSpinner.setValue(0.0D);
            }
        }

        // Any property change from the rotation panel counts as an edit and re-enables the clear
        // button.
        if (this.clearButton != null) {
            this.clearButton.setEnabled(true);
        }

    }
}
