/*
 * Builds the trend-line options panel and writes the user's entries into the shared AxisSettings
 * as they change. It covers the name, forward and backward forecast spinners, an optional
 * intercept, and equation and R-squared check boxes. buildUi lays out two titled subpanels and the
 * check boxes, then loads state from the settings and enables controls by trend type. Spinner
 * changes, Enter, focus loss, radio selection and the intercept check box all run validateInput,
 * then store the name and intercept only if it passes; focus loss touches the intercept only when
 * one is already set. Text listeners keep the cached intercept and custom name current between
 * those commits.
 */
package app.chart.axis;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;

import emo.chart.dialog.wizard.WizardTextField;
import emo.system.MessageBox;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import ui.LayoutMetrics;
import uimetrics.chart.DialogLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TrendLinePanel3 extends EPanel implements TextEventListener, ActionListener, EButtonGroupListener,
        ChangeListener, FocusListener, KeyListener {
    private ELabel defaultNameLabel;
    private WizardTextField customNameField, distanceField;
    private ECheckBox distanceCheck, formulaCheck, rSquaredCheck;
    private ELabel forwardLabel, backwardLabel;
    private ESpinner forwardSpinner, backwardSpinner;
    private ELabel firstUnitLabel, secondUnitLabel;
    /**
     * Set only for trend type 5, so the next updateEnabledState call zeroes the spinners and the
     * intercept once.
     */
    private boolean initializing;
    private ERadioButton radios[] = new ERadioButton[2];
    private EButtonGroup radioGroup;
    private boolean distanceSet;
    /**
     * Last intercept parsed from the field; text events and validateInput update it, and text that
     * does not parse leaves the previous value.
     */
    private double distance;
    private boolean useDefaultName;
    /**
     * Cached name, overwritten both by typing in the custom field and by setCustomName.
     */
    private String customName;
    /**
     * Last spinner texts parsed by validateInput; the getters return them only while the spinners
     * are enabled.
     */
    private double forwardValue, backwardValue;
    /**
     * Receives every committed edit; the panel keeps no separate result.
     */
    private AxisSettings trendSettings;
    private EDialog owner;

    @Override
    public void textReplaced(TextEvent e) {
    }

    public TrendLinePanel3(EDialog owner, AxisSettings trendSettings) {
        this.owner = owner;
        this.trendSettings = trendSettings;
        buildUi(owner);
    }

    /**
     * Places the name subpanel at the top and the forecast subpanel beneath it. The three check
     * boxes follow in rows below both, offset from the sum of the two subpanel heights.
     */
    private void buildUi(EDialog owner) {
        EPanel panel = new EPanel("趋势线名称", DialogLayout.NAME_PANEL_WIDTH,
                LayoutMetrics.BASE_SPACING + LayoutMetrics.ROW_HEIGHT * 2
                        + LayoutMetrics.BASE_SPACING / 4);
        panel.added(this, DialogLayout.PANEL_X, 0);
        radios[0] = new ERadioButton("默认名称(D):", true, 'D');
        radios[0].added(panel, DialogLayout.RADIO_X, DialogLayout.RADIO_Y);
        radios[1] = new ERadioButton("自定义(C):", true, 'C');
        radios[1].added(panel, DialogLayout.RADIO_X, DialogLayout.RADIO_Y + LayoutMetrics.ROW_HEIGHT);
        radios[1].addActionListener(this);
        radioGroup = new EButtonGroup(radios, owner, null);
        radioGroup.setSelectIndex(trendSettings.isAutoName() ? 0 : 1);
        radioGroup.addEButtonGroupListener(this);
        defaultNameLabel = new ELabel();
        EBeanUtilities.added(defaultNameLabel, panel, DialogLayout.NAME_FIELD_X, DialogLayout.NAME_FIELD_Y,
                DialogLayout.NAME_FIELD_WIDTH, LayoutMetrics.BASE_SPACING);
        customNameField = new WizardTextField("", DialogLayout.NAME_FIELD_WIDTH);
        customNameField.added(panel, DialogLayout.NAME_FIELD_X, DialogLayout.NAME_FIELD_Y + LayoutMetrics.ROW_HEIGHT);
        customNameField.getTextModel().addTextEventListener(this);
        customNameField.addFocusListener(this);
        customNameField.addKeyListener(this);
        // 趋势预测需要两个输入框
        EPanel extraPanel = new EPanel("趋势预测", DialogLayout.FORECAST_PANEL_WIDTH, LayoutMetrics.BASE_SPACING
                + LayoutMetrics.SPINNER_ROW_HEIGHT * 2 + LayoutMetrics.BASE_SPACING / 4);
        extraPanel.added(this, DialogLayout.PANEL_X, panel.getHeight());
        forwardLabel = new ELabel("前推(F):", 'F');
        forwardLabel.added(extraPanel, DialogLayout.LABEL_X, DialogLayout.LABEL_Y);
        backwardLabel = new ELabel("倒推(B):", 'B');
        int offset = LayoutMetrics.SPINNER_HEIGHT + LayoutMetrics.SPINNER_GAP;
        backwardLabel.added(extraPanel, DialogLayout.LABEL_X, DialogLayout.LABEL_Y + offset);
        forwardSpinner = new ESpinner(trendSettings.getForward(), 0.5d, DialogLayout.SPINNER_WIDTH, 14, null, null);
        forwardSpinner.added(extraPanel, DialogLayout.LABEL_X, DialogLayout.LABEL_Y, forwardLabel, DialogLayout.SPINNER_X, owner);
        forwardSpinner.addChangeListener(this);
        forwardSpinner.getEditor().addFocusListener(this);
        double backwardVal = trendSettings.getBackward();
        int cat = trendSettings.getChartType();
        // Chart types 4 and 8 lift the 0.5 limit on the backward forecast and switch the unit
        // labels from periods to units. For any other type, a stored backward value above 0.5 is
        // clamped: 2.0 opens as 0.5.
        boolean isDateCat = cat == 4 || cat == 8 ? true : false;
        if (!isDateCat && backwardVal > 0.5)
            backwardVal = 0.5;
        backwardSpinner = new ESpinner(backwardVal, 0.5, DialogLayout.SPINNER_WIDTH, 14, null, null);
        if (!isDateCat) {
            backwardSpinner.setMaximumValue(0.5);
            firstUnitLabel = new ELabel("周期");
            secondUnitLabel = new ELabel("周期");
        } else {
            firstUnitLabel = new ELabel("单位");
            secondUnitLabel = new ELabel("单位");
        }
        backwardSpinner.added(extraPanel, DialogLayout.LABEL_X, backwardLabel.getY(), backwardLabel, DialogLayout.SPINNER_X, owner);
        backwardSpinner.addChangeListener(this);
        backwardSpinner.getEditor().addFocusListener(this);
        firstUnitLabel.added(extraPanel, DialogLayout.UNIT_LABEL_X, DialogLayout.LABEL_Y);
        secondUnitLabel.added(extraPanel, DialogLayout.UNIT_LABEL_X, backwardLabel.getY());
        distanceCheck = new ECheckBox("设置截距(S)=", trendSettings.isInterceptSet(), 'S', owner);
        int offsetY = extraPanel.getHeight() + panel.getHeight();
        distanceCheck.added(this, DialogLayout.PANEL_X, offsetY + LayoutMetrics.BASE_SPACING/4);
        distanceCheck.addActionListener(this);
        distanceField = new WizardTextField("", 70);
        distanceField.added(this, DialogLayout.INTERCEPT_FIELD_X, distanceCheck.getY());
        distanceField.addFocusListener(this);
        distanceField.addKeyListener(this);
        formulaCheck = new ECheckBox("显示公式(E)", trendSettings.isShowEquation(), 'E', owner);
        formulaCheck.added(this, DialogLayout.PANEL_X, offsetY + LayoutMetrics.BASE_SPACING + LayoutMetrics.BASE_SPACING/4);
        formulaCheck.addActionListener(this);
        rSquaredCheck = new ECheckBox("显示 R 平方值(R)", trendSettings.isShowRSquared(), 'R', owner);
        rSquaredCheck.added(this, DialogLayout.PANEL_X, offsetY + LayoutMetrics.BASE_SPACING + LayoutMetrics.BASE_SPACING
                + LayoutMetrics.BASE_SPACING/4);
        rSquaredCheck.addActionListener(this);
        // Trend type 5 disables every option and zeroes values through updateEnabledState. Type 1
        // fixes the intercept at a disabled "0" but keeps the equation and R-squared states. Other
        // types show the stored intercept with 15 digits and tick its box when it is nonzero.
        if (trendSettings.getTrendType() == 5) {
            initializing = true;
            distanceSet = false;
            updateEnabledState(false, false, false);
        } else if (trendSettings.getTrendType() == 1) {
            distanceSet = false;
            distanceCheck.setSelected(false);
            distanceCheck.setEnabled(false);
            try {
                distanceField.getTextModel().insertString(0L, "0", null);
            } catch (Exception x) {
            }
            distanceField.setEnabled(false);
            formulaCheck.setSelected(trendSettings.isShowEquation());
            rSquaredCheck.setSelected(trendSettings.isShowRSquared());
        } else {
            if (trendSettings.getIntercept() != 0.0)
                distanceCheck.setSelected(true);
            {
                distanceField.setText(ESpinner.toString(15, trendSettings.getIntercept()));
                formulaCheck.setSelected(trendSettings.isShowEquation());
                rSquaredCheck.setSelected(trendSettings.isShowRSquared());
            }
        }
        // Registered after the initial text is written, so that text does not pass through
        // textInserted.
        distanceField.getTextModel().addTextEventListener(this);
        // Load values
        forwardValue = trendSettings.getForward();
        backwardValue = trendSettings.getBackward();
        useDefaultName = trendSettings.isAutoName();
        // setText fires textInserted on the custom field, which selects the custom radio; this
        // runs only when the name is not automatic, and that radio is already chosen then.
        if (!useDefaultName) {
            customName = trendSettings.getName();
            customNameField.setText(customName);
        }
        distanceSet = trendSettings.isInterceptSet();
        if (distanceSet) {
            distance = trendSettings.getIntercept();
        }
        // Disabling follows the final radio and check-box state, so it also covers cases the
        // trend-type branches left enabled.
        if (radioGroup.getSelectIndex() != 1) {
            customNameField.setEnabled(false);
        }
        if (!distanceCheck.isSelected()) {
            distanceField.setEnabled(false);
        }
    }

    /**
     * The first argument governs the intercept box and field. The second governs the equation and
     * R-squared boxes, the spinners and their labels. Only a call made while initializing resets
     * values, and it clears the flag, so later calls only toggle enablement. The intercept field
     * stays disabled while its box is unticked, whatever the first argument says.
     */
    public void updateEnabledState(boolean z, boolean p, boolean otherEnabled) {
        if (initializing) {
            forwardSpinner.setValue(0d);
            backwardSpinner.setValue(0d);
            try {
                distanceField.getTextModel().insertString(0L, "0", null);
            } catch (Exception x) {
            }
            distanceCheck.setSelected(z);
        }
        initializing = false;
        distanceCheck.setEnabled(z);
        formulaCheck.setEnabled(p);
        rSquaredCheck.setEnabled(p);
        distanceField.setEnabled(z);
        forwardLabel.setEnabled(p);
        backwardLabel.setEnabled(p);
        forwardSpinner.setEnabled(p);
        backwardSpinner.setEnabled(p);
        firstUnitLabel.setEnabled(p);
        secondUnitLabel.setEnabled(p);
        if (!distanceCheck.isSelected()) {
            distanceField.setEnabled(false);
        }
    }

    public void setDistanceSet(boolean v) {
        distanceSet = v;
    }

    /**
     * Shows the name in the label beside the default-name radio and caches it, then invalidates
     * the panel's layout.
     */
    public void setCustomName(String name) {
        defaultNameLabel.setText(name);
        customName = name;
        invalidate();
    }

    @Override
    public void textInserted(TextEvent e) {
        // Any insertion into the custom name switches the group to the custom radio.
        if (e.getDocument() == customNameField.getTextModel()) {
            radioGroup.setSelectIndex(1);
            customName = customNameField.getText();
        } else if (e.getDocument() == distanceField.getTextModel()) {
            try {
                distance = Double.parseDouble(distanceField.getText());
            } catch (NumberFormatException x) {
            }
        }
    }

    @Override
    public void textRemoved(TextEvent e) {
        if (e.getDocument() == distanceField.getTextModel()) {
            try {
                distance = Double.parseDouble(distanceField.getText());
            } catch (NumberFormatException x) {
            }
        }
    }

    @Override
    public void textChanged(TextEvent e) {
    }

    /**
     * Any spinner change validates both spinners again; if they pass, it stores the name, the
     * auto-name flag and the intercept with its on/off state.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        if (e == null)
            return;
        boolean valid = validateInput();
        if (valid) {
            trendSettings.setName(getCustomNameText());
            trendSettings.setAutoName(isDefaultName());
            trendSettings.setIntercept(getDistance());
            trendSettings.setInterceptSet(isDistanceSelected());
        }
    }

    @Override
    public void keyTyped(KeyEvent evt) {
        if (evt == null)
            return;
        if (evt.getKeyChar() == '\n') {
            boolean valid = validateInput();
            if (valid) {
                trendSettings.setName(getCustomNameText());
                trendSettings.setAutoName(isDefaultName());
                trendSettings.setIntercept(getDistance());
                trendSettings.setInterceptSet(isDistanceSelected());
            }
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (e == null) {
            return;
        }
        if (!owner.isShowing()) {
            return;
        } else {
            boolean valid = validateInput();
            if (valid) {
                trendSettings.setName(getCustomNameText());
                trendSettings.setAutoName(isDefaultName());
                // On focus loss the intercept is written only if the settings already mark it as
                // set, so focus loss alone never turns the intercept on.
                if (trendSettings.isInterceptSet()) {
                    trendSettings.setIntercept(getDistance());
                    trendSettings.setInterceptSet(isDistanceSelected());
                }
            }
        }
    }

    @Override
    public void selected(EButtonGroup group, int index) {
        // The custom field is editable only while the custom radio, index 1, is chosen.
        customNameField.setEnabled(index == 1);
        boolean valid = validateInput();
        if (valid) {
            trendSettings.setName(getCustomNameText());
            trendSettings.setAutoName(isDefaultName());
            trendSettings.setIntercept(getDistance());
            trendSettings.setInterceptSet(isDistanceSelected());
        }
    }

    public boolean isDefaultName() {
        return radios[0].isSelected();
    }

    /**
     * Null signals an automatic name.
     */
    public String getCustomNameText() {
        if (isDefaultName()) {
            return null;
        }
        return customNameField.getText();
    }

    /**
     * A disabled box counts as unticked, so trend types that disable it report no intercept and
     * getDistance returns 0.
     */
    public boolean isDistanceSelected() {
        if (distanceCheck.isEnabled())
            return distanceCheck.isSelected();
        return false;
    }

    public double getDistance() {
        if (isDistanceSelected())
            return distance;
        return 0;
    }

    public double getForwardValue() {
        if (forwardSpinner.isEnabled())
            return forwardValue;
        return 0;
    }

    public double getBackwardValue() {
        if (backwardSpinner.isEnabled())
            return backwardValue;
        return 0;
    }

    /**
     * Checks forward, then backward, then the intercept. It stops at the first failure, selecting
     * and focusing the field and showing a message. Each spinner's value is stored in the settings
     * as soon as it passes, so a later failure still leaves the earlier spinner written.
     */
    protected boolean validateInput() {
        double invalidLimit = 0.5d;
        try {
            forwardValue = Double.parseDouble(forwardSpinner.getEditor().getText());
            if (forwardValue < 0) {
                forwardSpinner.getEditor().selectAll();
                forwardSpinner.requestFocus();
                MessageBox.show("w10769");
                return false;
            }
        } catch (NumberFormatException x) {
            forwardSpinner.getEditor().selectAll();
            forwardSpinner.requestFocus();
            MessageBox.show("w10768");
            return false;
        }
        trendSettings.setForward(forwardSpinner.getValue());
        try {
            backwardValue = Double.parseDouble(backwardSpinner.getEditor().getText());
            int cat = trendSettings.getChartType();
            boolean isDateCat = cat == 4 || cat == 8 ? true : false;
            // The 0.5 cap is tested before the sign: for chart type 1, a backward value of 0.7
            // fails here, and -1 fails the next test.
            if (!isDateCat && backwardValue > invalidLimit) {
                backwardSpinner.getEditor().selectAll();
                backwardSpinner.requestFocus();
                MessageBox.show("w10772");
                return false;
            } else if (backwardValue < 0) {
                backwardSpinner.getEditor().selectAll();
                backwardSpinner.requestFocus();
                MessageBox.show("w10769");
                return false;
            }
        } catch (NumberFormatException x) {
            backwardSpinner.getEditor().selectAll();
            backwardSpinner.requestFocus();
            MessageBox.show("w10768");
            return false;
        }
        trendSettings.setBackward(backwardSpinner.getValue());
        // The intercept is checked only while its box is ticked and the field's first paragraph
        // end exceeds 1; empty text counts as 0 and passes.
        if (distanceField.getTextDocument().getParagraphEnd(0L) > 1L && distanceCheck.isSelected()) {
            try {
                if (distanceField.getText() == null || distanceField.getText().length() == 0) {
                    distance = 0;
                    return true;
                }
                distance = distanceField.getValue(distanceField.getText(), 15);
                if (Double.isNaN(distance)) {
                    distanceField.selectAll();
                    distanceField.requestFocus();
                    MessageBox.show("w10768");
                    return false;
                }
                if (distanceCheck.isSelected()) {
                    // Trend type 4 needs a positive intercept, so 0 and -2 are both rejected.
                    if (trendSettings.getTrendType() == 4 && distance <= 0) {
                        distanceField.selectAll();
                        distanceField.requestFocus();
                        MessageBox.show("w11114");
                        return false;
                    }
                }
            } catch (NumberFormatException x) {
                distanceField.selectAll();
                distanceField.requestFocus();
                MessageBox.show("w10768");
                return false;
            }
        }
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Ticking the intercept box enables its field and commits like the other handlers. The
        // equation and R-squared boxes write their state straight through without validation.
        if (e.getSource() == distanceCheck) {
            distanceField.setEnabled(distanceCheck.isSelected());
            boolean valid = validateInput();
            if (valid) {
                trendSettings.setName(getCustomNameText());
                trendSettings.setAutoName(isDefaultName());
                trendSettings.setIntercept(getDistance());
                trendSettings.setInterceptSet(isDistanceSelected());
            }
        } else if (e.getSource() == formulaCheck) {
            trendSettings.setShowEquation(formulaCheck.isSelected());
        } else if (e.getSource() == rSquaredCheck) {
            trendSettings.setShowRSquared(rSquaredCheck.isSelected());
        }
    }

    /**
     * Releases each text model, clears references and nulls the fields. The handlers and getters
     * dereference these fields, so call this only once the dialog no longer uses the panel.
     */
    public void dispose() {
        if (customNameField != null) {
            customNameField.getTextModel().release();
            customNameField.clearReference();
            customNameField = null;
        }
        if (distanceField != null) {
            distanceField.getTextModel().release();
            distanceField.clearReference();
            distanceField = null;
        }
        if (forwardSpinner != null) {
            forwardSpinner.getEditor().getTextModel().release();
            forwardSpinner.clearReference();
            forwardSpinner = null;
        }
        if (backwardSpinner != null) {
            backwardSpinner.getEditor().getTextModel().release();
            backwardSpinner.clearReference();
            backwardSpinner = null;
        }
    }
}
