/*
 * Builds a task-pane panel that edits the 3D view of the active chart: elevation, rotation and
 * perspective spinners with step buttons, right-angle-axes and auto-height check boxes, a height
 * spinner and a defaults button. Values are read from the shared ChartEffectController through
 * updateFromModel and written through applyChange, which sets the chart's View3D, records or
 * merges an undo step and has the model re-read the chart. Button clicks, spinner changes and
 * Enter in a spinner editor all end in applyChange, and each event also passes through
 * markActivity, which restarts a 300 ms background timer ending in commitChanges. The task pane
 * calls hasBeenAdded and willBeRemoved around the panel's life, and willBeRemoved unhooks every
 * listener the constructor added and detaches from the model.
 */
package emo.chart.control;

import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.InsertQueue;
import game.commonkit.SheetFormulaUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonMenu;
import emo.ebeans.ECheckBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;
import emo.system.ImageLoader;
import emo.system.AppContext2;

import app.sheet.border2.ListTableView;

import app.doc.util.ButtonMenuAction;

import app.chart.edit.ChartEditAction;

import app.sheet.view.SheetView;

import chart.render.ChartColors;

import ui.LayoutMetrics;

import ui.layout.LayoutConstants2;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Registers itself as the action, change, key and focus listener of its own controls, and as the
 * Runnable of the delayed-commit thread, so each handler below tells its controls apart by
 * comparing the event source.
 */
public class ChartRotatePanel extends EPanel implements ITaskPanel, ActionListener, ChangeListener, KeyListener, FocusListener, Runnable {

    private ETitle rotateTitle;

    private ELabel elevationLabel;

    private ESpinner elevationSpinner;

    private EButton upButton;

    private EButton downButton;

    private ELabel elevationUnitLabel;

    private ELabel rotationLabel;

    private ESpinner rotationSpinner;

    private EButton leftButton;

    private EButton rightButton;

    private ELabel rotationUnitLabel;

    private ELabel perspectiveLabel;

    private ESpinner perspectiveSpinner;

    private EButton shrinkButton;

    private EButton expandButton;

    private ELabel perspectiveUnitLabel;

    private ETitle scaleTitle;

    private ECheckBox rightAngleCheck;

    private ECheckBox autoHeightCheck;

    private ELabel heightLabel;

    private ESpinner heightSpinner;

    private ELabel heightUnitLabel;

    private EButton defaultButton;

    /**
     * Set by keyPressed so the spinner change caused by typing is not applied at once;
     * stateChanged clears it after each change event, so it suppresses at most one event per key
     * press.
     */
    private boolean ignoreStateChange;

    /**
     * Bottom edge of the default button plus spacing, computed at the end of doLayout and returned
     * by getMinHeight.
     */
    private int minHeight;

    /**
     * Shared per-context controller that holds the current 3D values and layout state; null after
     * willBeRemoved.
     */
    private ChartEffectController model;

    /**
     * Time of the previous user event, compared in markActivity to decide whether a pending
     * delayed commit should be cancelled.
     */
    private long lastEventTime = System.currentTimeMillis();

    /**
     * Background thread that sleeps 300 ms and then commits; replaced whenever events arrive less
     * than 300 ms apart.
     */
    private Thread delayThread;

    /**
     * Set by isInvalidInput only when the text is not an integer, so validateEditor can show the
     * non-number message instead of the range message.
     */
    private boolean invalidInput;

    /**
     * Application context used to find the active chart view, the undo manager and the mediator
     * hub.
     */
    private AppContext2 host;

    /**
     * Change code of the last change recorded through the undo manager; applyChange uses it to
     * merge repeated elevation or rotation edits into one undo step.
     */
    private int lastAction = 0;

    /**
     * Registers with the controller before creating controls, then seeds each spinner from the
     * model and finishes with updateFromModel so enabled states and spinner ranges match the
     * chart's layout state.
     */
    public ChartRotatePanel(AppContext2 context) {
        super(null);
        host = context;
        model = ChartEffectController.getInstance(context);
        model.setTaskPanel(this);
        rotateTitle = new ETitle("图表旋转");
        add(rotateTitle);
        elevationLabel = new ELabel("上下仰角:");
        add(elevationLabel);
        // Elevation, rotation and perspective spinners step by 1; the height spinner below steps
        // by 10.
        elevationSpinner = new ESpinner(model.getElevation(), 1, 3 * LayoutMetrics.fieldUnit);
        elevationSpinner.addEditorKeyListener(this);
        elevationSpinner.addChangeListener(this);
        elevationSpinner.addEditorFocusListener(this);
        add(elevationSpinner);
        elevationUnitLabel = new ELabel("度");
        add(elevationUnitLabel);
        elevationUnitLabel.setLabelFor(elevationSpinner);
        upButton = new EButton(ImageLoader.getScaledBufferedImage(541, context.getIconStyle()), "向上");
        upButton.addActionListener(this);
        add(upButton);
        downButton = new EButton(ImageLoader.getScaledBufferedImage(538, context.getIconStyle()), "向下");
        downButton.addActionListener(this);
        add(downButton);
        rotationLabel = new ELabel("左转角度:");
        add(rotationLabel);
        rotationSpinner = new ESpinner(model.getRotation(), 1, 3 * LayoutMetrics.fieldUnit);
        rotationSpinner.addEditorKeyListener(this);
        rotationSpinner.addChangeListener(this);
        rotationSpinner.addEditorFocusListener(this);
        add(rotationSpinner);
        rotationUnitLabel = new ELabel("度");
        add(rotationUnitLabel);
        rotationUnitLabel.setLabelFor(rotationSpinner);
        leftButton = new EButton(ImageLoader.getScaledBufferedImage(539, context.getIconStyle()), "向左");
        leftButton.addActionListener(this);
        add(leftButton);
        rightButton = new EButton(ImageLoader.getScaledBufferedImage(540, context.getIconStyle()), "向右");
        rightButton.addActionListener(this);
        add(rightButton);
        perspectiveLabel = new ELabel("透视系数:");
        add(perspectiveLabel);
        perspectiveSpinner = new ESpinner(model.getDepth(), 1, 3 * LayoutMetrics.fieldUnit);
        // Perspective is bounded to 0..100 here once; the elevation and rotation bounds depend on
        // the layout state and are set in updateFromModel instead.
        perspectiveSpinner.setMaximumValue(100.0);
        perspectiveSpinner.setMinimumValue(0.0);
        perspectiveSpinner.addEditorKeyListener(this);
        perspectiveSpinner.addChangeListener(this);
        perspectiveSpinner.addEditorFocusListener(this);
        add(perspectiveSpinner);
        perspectiveUnitLabel = new ELabel("度");
        add(perspectiveUnitLabel);
        perspectiveUnitLabel.setLabelFor(perspectiveSpinner);
        shrinkButton = new EButton(ImageLoader.getScaledBufferedImage((int) (0x11FE), context.getIconStyle()), "缩小视野");
        shrinkButton.addActionListener(this);
        add(shrinkButton);
        expandButton = new EButton(ImageLoader.getScaledBufferedImage((int) (0x11FF), context.getIconStyle()), "扩大视野");
        expandButton.addActionListener(this);
        add(expandButton);
        scaleTitle = new ETitle("图表缩放");
        add(scaleTitle);
        rightAngleCheck = new ECheckBox("直角坐标轴", false, 'X');
        rightAngleCheck.addActionListener(this);
        add(rightAngleCheck);
        autoHeightCheck = new ECheckBox("自动调整高度", false, 'S');
        autoHeightCheck.addActionListener(this);
        add(autoHeightCheck);
        heightLabel = new ELabel("高度:");
        add(heightLabel);
        // Height is a percentage bounded to 5..500, the same range isInvalidInput checks under
        // code 0x0004.
        heightSpinner = new ESpinner(model.getScale(), 10, 3 * LayoutMetrics.fieldUnit);
        heightSpinner.setMaximumValue(500.0);
        heightSpinner.setMinimumValue(5.0);
        heightSpinner.addEditorKeyListener(this);
        heightSpinner.addChangeListener(this);
        heightSpinner.addEditorFocusListener(this);
        add(heightSpinner);
        heightUnitLabel = new ELabel("% 基底");
        add(heightUnitLabel);
        defaultButton = new EButton("默认值");
        defaultButton.addActionListener(this);
        add(defaultButton);
        // Must run after all controls exist because it touches every one of them.
        updateFromModel();
    }

    /**
     * Copies the model's values into the controls and derives enabled states and spinner ranges
     * from the layout state and the right-angle and auto-height flags.
     */
    public void updateFromModel() {
        rotateTitle.setEnabled(true);
        elevationLabel.setEnabled(true);
        elevationSpinner.setValue(model.getElevation());
        elevationSpinner.setEnabled(true);
        upButton.setEnabled(true);
        downButton.setEnabled(true);
        rotationLabel.setEnabled(true);
        rotationSpinner.setValue(model.getRotation());
        rotationSpinner.setEnabled(true);
        leftButton.setEnabled(true);
        rightButton.setEnabled(true);
        // Perspective controls are usable only when axes are not right-angled and the layout state
        // is neither 3 nor 4.
        if (model.isRightAngled() || model.getLayoutState() == 3 || model.getLayoutState() == 4) {
            perspectiveLabel.setEnabled(false);
            perspectiveSpinner.setEnabled(false);
            shrinkButton.setEnabled(false);
            expandButton.setEnabled(false);
        } else {
            perspectiveLabel.setEnabled(true);
            perspectiveSpinner.setEnabled(true);
            shrinkButton.setEnabled(true);
            expandButton.setEnabled(true);
        }
        perspectiveSpinner.setValue(model.getDepth());
        scaleTitle.setEnabled(true);
        // In layout state 4 the right-angle box is shown unchecked whatever the model says; in
        // states 3 and 4 it is also disabled below.
        if (model.getLayoutState() == 4) {
            rightAngleCheck.setSelected(false);
        } else {
            rightAngleCheck.setSelected(model.isRightAngled());
        }
        if (model.getLayoutState() == 3 || model.getLayoutState() == 4) {
            rightAngleCheck.setEnabled(false);
        } else {
            rightAngleCheck.setEnabled(true);
        }
        autoHeightCheck.setSelected(model.isAutoHeight());
        // Auto-height can be toggled in every layout state except 4.
        if (model.getLayoutState() == 4) {
            autoHeightCheck.setEnabled(false);
        } else {
            autoHeightCheck.setEnabled(true);
        }
        // Height is editable when auto-height is off, or in layout state 4 regardless of the
        // auto-height box.
        if (autoHeightCheck.isSelected() && model.getLayoutState() != 4) {
            heightLabel.setEnabled(false);
            heightSpinner.setEnabled(false);
            heightUnitLabel.setEnabled(false);
        } else {
            heightLabel.setEnabled(true);
            heightSpinner.setEnabled(true);
            heightUnitLabel.setEnabled(true);
        }
        heightSpinner.setValue(model.getScale());
        defaultButton.setEnabled(true);
        // Elevation range is 0..44 in layout state 3, 10..80 in state 4 and -90..90 otherwise;
        // these match the clamps in actionPerformed.
        if (model.getLayoutState() == 3) {
            elevationSpinner.setMaximumValue(44.0);
            elevationSpinner.setMinimumValue(0.0);
        } else if (model.getLayoutState() == 4) {
            elevationSpinner.setMaximumValue(80.0);
            elevationSpinner.setMinimumValue(10.0);
        } else {
            elevationSpinner.setMaximumValue(90.0);
            elevationSpinner.setMinimumValue(-90.0);
        }
        // Rotation range is 0..44 in layout state 3 and 0..360 in every other state.
        if (model.getLayoutState() == 3) {
            rotationSpinner.setMaximumValue(44.0);
            rotationSpinner.setMinimumValue(0.0);
        } else {
            rotationSpinner.setMaximumValue(360.0);
            rotationSpinner.setMinimumValue(0.0);
        }
    }

    /**
     * Zeros every spinner, unchecks both boxes and disables all controls, leaving the panel blank
     * while no usable chart is available.
     */
    public void disableControls() {
        rotateTitle.setEnabled(false);
        elevationLabel.setEnabled(false);
        elevationSpinner.setValue(0.0);
        elevationSpinner.setEnabled(false);
        upButton.setEnabled(false);
        downButton.setEnabled(false);
        rotationLabel.setEnabled(false);
        rotationSpinner.setValue(0.0);
        rotationSpinner.setEnabled(false);
        leftButton.setEnabled(false);
        rightButton.setEnabled(false);
        perspectiveLabel.setEnabled(false);
        perspectiveSpinner.setValue(0.0);
        perspectiveSpinner.setEnabled(false);
        shrinkButton.setEnabled(false);
        expandButton.setEnabled(false);
        scaleTitle.setEnabled(false);
        rightAngleCheck.setSelected(false);
        rightAngleCheck.setEnabled(false);
        autoHeightCheck.setSelected(false);
        autoHeightCheck.setEnabled(false);
        heightLabel.setEnabled(false);
        heightSpinner.setValue(0.0);
        heightSpinner.setEnabled(false);
        heightUnitLabel.setEnabled(false);
        defaultButton.setEnabled(false);
    }

    /**
     * Lays out three rows of label, spinner, unit label and two step buttons, choosing per row
     * between one line, two lines or three lines depending on the width left after the margins.
     */
    @Override
    public void doLayout() {
        int tmpWidth = this.getWidth() - LayoutConstants2.margin * 2;
        EBeanUtilities.setBounds(rotateTitle, this, LayoutConstants2.margin, 0, tmpWidth, 0);
        EBeanUtilities.setBounds(elevationLabel, this, LayoutConstants2.margin, LayoutMetrics.rowHeight + LayoutMetrics.spacing, 0, 0);
        // Width needed to put label, spinner, unit and both buttons on the label's own row.
        int oneLineWidth = elevationLabel.getWidth() + elevationSpinner.getWidth() + upButton.getPreferredSize().width + downButton.getPreferredSize().width + elevationUnitLabel.getPreferredSize().width + 7 * LayoutMetrics.buttonGap;
        // Width needed when the label has its own row and spinner, unit and both buttons share the
        // next one.
        int twoLineWidth = elevationSpinner.getWidth() + upButton.getPreferredSize().width + downButton.getPreferredSize().width + elevationUnitLabel.getPreferredSize().width + 5 * LayoutMetrics.buttonGap;
        // Widest of the three row labels, used as a common column so all three spinners line up in
        // the one-line arrangement.
        int tmp = elevationLabel.getPreferredSize().width < rotationLabel.getPreferredSize().width ?
                rotationLabel.getPreferredSize().width : elevationLabel.getPreferredSize().width;
        tmp = tmp < perspectiveLabel.getPreferredSize().width ?
                perspectiveLabel.getPreferredSize().width : tmp;
        // Narrower than a full row: the spinner moves below its label; if still narrower than
        // twoLineWidth, the buttons drop to a third row.
        if (tmpWidth < oneLineWidth) {
            EBeanUtilities.setBounds(elevationSpinner, this, LayoutConstants2.margin, elevationLabel.getY() + LayoutMetrics.rowHeight + LayoutMetrics.gap, 3 * LayoutMetrics.fieldUnit, 0);
            EBeanUtilities.setBounds(elevationUnitLabel, this, elevationSpinner.getX() + elevationSpinner.getWidth() + LayoutMetrics.spacing, elevationLabel.getY() + LayoutMetrics.rowHeight + LayoutMetrics.gap, 0, 0);
            if (tmpWidth < twoLineWidth) {
                EBeanUtilities.setBounds(upButton, this, LayoutConstants2.margin, elevationUnitLabel.getY() + elevationUnitLabel.getHeight() + LayoutMetrics.gap, LayoutMetrics.buttonSize, LayoutMetrics.buttonSize);
                EBeanUtilities.setBounds(downButton, this, upButton.getX() + upButton.getWidth() + LayoutMetrics.buttonGap, elevationSpinner.getY() + elevationSpinner.getHeight() + LayoutMetrics.gap, LayoutMetrics.buttonSize, LayoutMetrics.buttonSize);
            } else {
                EBeanUtilities.setBounds(upButton, this, elevationUnitLabel.getX() + elevationUnitLabel.getWidth() + LayoutMetrics.spacing, elevationLabel.getY() + LayoutMetrics.rowHeight + LayoutMetrics.gap, LayoutMetrics.buttonSize, LayoutMetrics.buttonSize);
                EBeanUtilities.setBounds(downButton, this, upButton.getX() + upButton.getWidth() + LayoutMetrics.buttonGap, elevationLabel.getY() + LayoutMetrics.rowHeight + LayoutMetrics.gap, LayoutMetrics.buttonSize, LayoutMetrics.buttonSize);
            }
        } else {
            EBeanUtilities.setBounds(elevationSpinner, this, LayoutConstants2.margin + elevationLabel.getX() + tmp + LayoutMetrics.gap, elevationLabel.getY(), 3 * LayoutMetrics.fieldUnit, 0);
            EBeanUtilities.setBounds(elevationUnitLabel, this, elevationSpinner.getX() + elevationSpinner.getWidth() + LayoutMetrics.spacing, elevationLabel.getY(), 0, 0);
            EBeanUtilities.setBounds(upButton, this, elevationUnitLabel.getX() + elevationUnitLabel.getWidth() + LayoutMetrics.spacing, elevationLabel.getY(), LayoutMetrics.buttonSize, LayoutMetrics.buttonSize);
            EBeanUtilities.setBounds(downButton, this, upButton.getX() + upButton.getWidth() + LayoutMetrics.buttonGap, elevationLabel.getY(), LayoutMetrics.buttonSize, LayoutMetrics.buttonSize);
        }
        // Each following row starts below the previous row's first step button, so it clears the
        // row whichever arrangement was chosen.
        EBeanUtilities.setBounds(rotationLabel, this, LayoutConstants2.margin, upButton.getY() + upButton.getHeight() + LayoutMetrics.spacing, tmpWidth, 0);
        if (tmpWidth < oneLineWidth) {
            EBeanUtilities.setBounds(rotationSpinner, this, LayoutConstants2.margin, rotationLabel.getY() + rotationLabel.getHeight() + LayoutMetrics.gap, 3 * LayoutMetrics.fieldUnit, 0);
            EBeanUtilities.setBounds(rotationUnitLabel, this, elevationSpinner.getX() + elevationSpinner.getWidth() + LayoutMetrics.spacing, rotationLabel.getY() + LayoutMetrics.rowHeight + LayoutMetrics.gap, 0, 0);
            if (tmpWidth < twoLineWidth) {
                EBeanUtilities.setBounds(leftButton, this, LayoutConstants2.margin, rotationUnitLabel.getY() + rotationUnitLabel.getHeight() + LayoutMetrics.gap, LayoutMetrics.buttonSize, LayoutMetrics.buttonSize);
                EBeanUtilities.setBounds(rightButton, this, upButton.getX() + upButton.getWidth() + LayoutMetrics.buttonGap, rotationSpinner.getY() + rotationSpinner.getHeight() + LayoutMetrics.gap, LayoutMetrics.buttonSize, LayoutMetrics.buttonSize);
            } else {
                EBeanUtilities.setBounds(leftButton, this, rotationUnitLabel.getX() + rotationUnitLabel.getWidth() + LayoutMetrics.spacing, rotationLabel.getY() + LayoutMetrics.rowHeight + LayoutMetrics.gap, LayoutMetrics.buttonSize, LayoutMetrics.buttonSize);
                EBeanUtilities.setBounds(rightButton, this, upButton.getX() + upButton.getWidth() + LayoutMetrics.buttonGap, rotationLabel.getY() + LayoutMetrics.rowHeight + LayoutMetrics.gap, LayoutMetrics.buttonSize, LayoutMetrics.buttonSize);
            }
        } else {
            EBeanUtilities.setBounds(rotationSpinner, this, LayoutConstants2.margin + elevationLabel.getX() + tmp + LayoutMetrics.gap, rotationLabel.getY(), 3 * LayoutMetrics.fieldUnit, 0);
            EBeanUtilities.setBounds(rotationUnitLabel, this, elevationSpinner.getX() + elevationSpinner.getWidth() + LayoutMetrics.spacing, rotationLabel.getY(), 0, 0);
            EBeanUtilities.setBounds(leftButton, this, rotationUnitLabel.getX() + rotationUnitLabel.getWidth() + LayoutMetrics.spacing, rotationLabel.getY(), LayoutMetrics.buttonSize, LayoutMetrics.buttonSize);
            EBeanUtilities.setBounds(rightButton, this, upButton.getX() + upButton.getWidth() + LayoutMetrics.buttonGap, rotationLabel.getY(), LayoutMetrics.buttonSize, LayoutMetrics.buttonSize);
        }
        EBeanUtilities.setBounds(perspectiveLabel, this, LayoutConstants2.margin, leftButton.getY() + leftButton.getHeight() + LayoutMetrics.spacing, tmpWidth, 0);
        if (tmpWidth < oneLineWidth) {
            EBeanUtilities.setBounds(perspectiveSpinner, this, LayoutConstants2.margin, perspectiveLabel.getY() + perspectiveLabel.getHeight() + LayoutMetrics.gap, 3 * LayoutMetrics.fieldUnit, 0);
            EBeanUtilities.setBounds(perspectiveUnitLabel, this, perspectiveSpinner.getX() + perspectiveSpinner.getWidth() + LayoutMetrics.spacing, perspectiveLabel.getY() + LayoutMetrics.rowHeight + LayoutMetrics.gap, 0, 0);
            if (tmpWidth < twoLineWidth) {
                EBeanUtilities.setBounds(shrinkButton, this, LayoutConstants2.margin, perspectiveUnitLabel.getY() + perspectiveUnitLabel.getHeight() + LayoutMetrics.gap, LayoutMetrics.buttonSize, LayoutMetrics.buttonSize);
                EBeanUtilities.setBounds(expandButton, this, shrinkButton.getX() + shrinkButton.getWidth() + LayoutMetrics.buttonGap, perspectiveSpinner.getY() + perspectiveSpinner.getHeight() + LayoutMetrics.gap, LayoutMetrics.buttonSize, LayoutMetrics.buttonSize);
            } else {
                EBeanUtilities.setBounds(shrinkButton, this, perspectiveUnitLabel.getX() + perspectiveUnitLabel.getWidth() + LayoutMetrics.spacing, perspectiveLabel.getY() + LayoutMetrics.rowHeight + LayoutMetrics.gap, LayoutMetrics.buttonSize, LayoutMetrics.buttonSize);
                EBeanUtilities.setBounds(expandButton, this, upButton.getX() + upButton.getWidth() + LayoutMetrics.buttonGap, perspectiveLabel.getY() + LayoutMetrics.rowHeight + LayoutMetrics.gap, LayoutMetrics.buttonSize, LayoutMetrics.buttonSize);
            }
        } else {
            EBeanUtilities.setBounds(perspectiveSpinner, this, LayoutConstants2.margin + elevationLabel.getX() + tmp + LayoutMetrics.gap, perspectiveLabel.getY(), 3 * LayoutMetrics.fieldUnit, 0);
            EBeanUtilities.setBounds(perspectiveUnitLabel, this, perspectiveSpinner.getX() + perspectiveSpinner.getWidth() + LayoutMetrics.spacing, perspectiveLabel.getY(), 0, 0);
            EBeanUtilities.setBounds(shrinkButton, this, perspectiveUnitLabel.getX() + perspectiveUnitLabel.getWidth() + LayoutMetrics.spacing, perspectiveLabel.getY(), LayoutMetrics.buttonSize, LayoutMetrics.buttonSize);
            EBeanUtilities.setBounds(expandButton, this, upButton.getX() + upButton.getWidth() + LayoutMetrics.buttonGap, perspectiveLabel.getY(), LayoutMetrics.buttonSize, LayoutMetrics.buttonSize);
        }
        // The scale section is stacked below the perspective row's shrink button in the same way.
        EBeanUtilities.setBounds(scaleTitle, this, LayoutConstants2.margin, shrinkButton.getY() + shrinkButton.getHeight() + LayoutMetrics.spacing, tmpWidth, 0);
        EBeanUtilities.setBounds(rightAngleCheck, this, LayoutConstants2.margin, scaleTitle.getY() + scaleTitle.getHeight() + 2 * LayoutMetrics.buttonGap, 0, 0);
        EBeanUtilities.setBounds(autoHeightCheck, this, LayoutConstants2.margin, rightAngleCheck.getY() + rightAngleCheck.getHeight() + LayoutMetrics.gap, 0, 0);
        EBeanUtilities.setBounds(heightLabel, this, LayoutConstants2.margin, autoHeightCheck.getY() + autoHeightCheck.getHeight() + LayoutMetrics.spacing, 0, 0);
        // The height spinner and its unit sit beside the label if the three fit in the width,
        // otherwise on the next row.
        if (tmpWidth < heightLabel.getWidth() + heightSpinner.getPreferredSize().width + heightUnitLabel.getPreferredSize().width + 2 * LayoutMetrics.gap) {
            EBeanUtilities.setBounds(heightSpinner, this, LayoutConstants2.margin, heightLabel.getY() + heightLabel.getHeight() + LayoutMetrics.gap, 3 * LayoutMetrics.fieldUnit, 0);
            EBeanUtilities.setBounds(heightUnitLabel, this, heightSpinner.getX() + heightSpinner.getWidth() + LayoutMetrics.gap, heightLabel.getY() + heightLabel.getHeight() + LayoutMetrics.gap, 0, 0);
        } else {
            EBeanUtilities.setBounds(heightSpinner, this, heightLabel.getX() + heightLabel.getWidth() + LayoutMetrics.gap, autoHeightCheck.getY() + autoHeightCheck.getHeight() + LayoutMetrics.spacing, 3 * LayoutMetrics.fieldUnit, 0);
            EBeanUtilities.setBounds(heightUnitLabel, this, heightSpinner.getX() + heightSpinner.getWidth() + LayoutMetrics.gap, autoHeightCheck.getY() + autoHeightCheck.getHeight() + LayoutMetrics.spacing, 0, 0);
        }
        EBeanUtilities.setBounds(defaultButton, this, LayoutConstants2.margin, heightUnitLabel.getY() + heightUnitLabel.getHeight() + LayoutMetrics.spacing * 5, 0, 0);
        // Recorded last so getMinHeight reflects the arrangement just computed.
        minHeight = defaultButton.getY() + defaultButton.getHeight() + LayoutMetrics.spacing;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    /**
     * Runs a full layout at the current width so minHeight is up to date; the available height
     * argument is not used.
     */
    @Override
    public int getMinHeight(int availableHeight) {
        doLayout();
        return minHeight;
    }

    /**
     * Removes this panel from each control's listeners, drops the control references, detaches
     * from the controller and clears the component; after this model is null, so hasBeenAdded on
     * this instance does nothing.
     */
    @Override
    public void willBeRemoved() {
        rotateTitle = null;
        elevationLabel = null;
        if (elevationSpinner != null) {
            elevationSpinner.removeChangeListener(this);
            elevationSpinner.removeEditorFocusListener(this);
            elevationSpinner.removeEditorKeyListener(this);
            elevationSpinner = null;
        }
        if (upButton != null) {
            upButton.removeActionListener(this);
            upButton = null;
        }
        if (downButton != null) {
            downButton.removeActionListener(this);
            downButton = null;
        }
        rotationLabel = null;
        if (rotationSpinner != null) {
            rotationSpinner.removeChangeListener(this);
            rotationSpinner.removeEditorFocusListener(this);
            rotationSpinner.removeEditorKeyListener(this);
            rotationSpinner = null;
        }
        if (leftButton != null) {
            leftButton.removeActionListener(this);
            leftButton = null;
        }
        if (rightButton != null) {
            rightButton.removeActionListener(this);
            rightButton = null;
        }
        perspectiveLabel = null;
        if (perspectiveSpinner != null) {
            perspectiveSpinner.removeChangeListener(this);
            perspectiveSpinner.removeEditorFocusListener(this);
            perspectiveSpinner.removeEditorKeyListener(this);
            perspectiveSpinner = null;
        }
        if (shrinkButton != null) {
            shrinkButton.removeActionListener(this);
            shrinkButton = null;
        }
        if (expandButton != null) {
            expandButton.removeActionListener(this);
            expandButton = null;
        }
        scaleTitle = null;
        if (rightAngleCheck != null) {
            rightAngleCheck.removeActionListener(this);
            rightAngleCheck = null;
        }
        if (autoHeightCheck != null) {
            autoHeightCheck.removeActionListener(this);
            autoHeightCheck = null;
        }
        heightLabel = null;
        if (heightSpinner != null) {
            heightSpinner.removeChangeListener(this);
            heightSpinner.removeEditorFocusListener(this);
            heightSpinner.removeEditorKeyListener(this);
            heightSpinner = null;
        }
        heightUnitLabel = null;
        if (defaultButton != null) {
            defaultButton.removeActionListener(this);
            defaultButton = null;
        }
        // Detach before nulling the field, since the controller still references this panel until
        // then.
        model.detachTaskPanel();
        model = null;
        EBeanUtilities.clearComponent(this);
    }

    /**
     * Re-registers with the controller and has it read the current chart view so the controls
     * reflect the chart when the panel is shown again.
     */
    @Override
    public void hasBeenAdded() {
        if (model != null) {
            model.setTaskPanel(this);
            ChartControl window = ChartAccess.getChartViewWith(host, false, true);
            model.updateChartState(window);
        }
    }

    /**
     * Returns null for every property and value.
     */
    @Override
    public Object checkInfo(int property, Object value) {
        return null;
    }

    /**
     * Handles step buttons, check boxes and the defaults button; step buttons read the editor
     * text, add or subtract a step, clamp or wrap, write the text back and apply it.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Called before dispatch so even clicks restart the delayed commit.
        markActivity();
        Object source = evt.getSource();
        if (source == upButton) {
            try {
                String str = elevationSpinner.getEditor().getText();
                // Up adds the DPI-adjusted step of 5 and clamps to 44 in layout state 3, 80 in
                // state 4 and 90 otherwise.
                int n = Integer.valueOf(str).intValue() + UIConstants.DPIAdjust(5);
                if (model.getLayoutState() == 3) {
                    if (n > 44) {
                        n = 44;
                    }
                } else if (model.getLayoutState() == 13) {
                    if (n > 90) {
                        n = 90;
                    }
                } else if (model.getLayoutState() == 4) {
                    if (n > 80) {
                        n = 80;
                    }
                } else {
                    if (n > 90) {
                        n = 90;
                    }
                }
                elevationSpinner.getEditor().setText(String.valueOf(n));
                applyChange(0x0001, n);
            } catch (NumberFormatException f) {
                // When the editor text is not an integer the text is replaced but nothing is
                // applied to the chart.
                elevationSpinner.getEditor().setText(String.valueOf(5));
            }
        } else if (source == downButton) {
            try {
                // Down subtracts the same step and clamps to 0 in layout state 3, 10 in state 4
                // and -90 otherwise.
                int n = Integer.valueOf(elevationSpinner.getEditor().getText()).intValue() - UIConstants.DPIAdjust(5);
                if (model.getLayoutState() == 3) {
                    if (n < 0) {
                        n = 0;
                    }
                } else if (model.getLayoutState() == 4) {
                    if (n < 10) {
                        n = 10;
                    }
                } else {
                    if (n < -90) {
                        n = -90;
                    }
                }
                elevationSpinner.getEditor().setText(String.valueOf(n));
                applyChange(0x0001, n);
            } catch (NumberFormatException f) {
                elevationSpinner.getEditor().setText(String.valueOf(-5));
            }
        } else if (source == leftButton) {
            try {
                // Left adds 10 degrees; outside layout state 3 values past 360 wrap, for example
                // 355 + 10 = 365 becomes 5, while exactly 360 is kept.
                int n = Integer.valueOf(rotationSpinner.getEditor().getText()).intValue() + 10;
                if (model.getLayoutState() == 3) {
                    if (n > 44) {
                        n = 44;
                    }
                } else {
                    if (n > 360) {
                        n -= 360;
                    }
                }
                rotationSpinner.getEditor().setText(String.valueOf(n));
                applyChange(0x0002, n);
            } catch (NumberFormatException f) {
                rotationSpinner.getEditor().setText(String.valueOf(10));
            }
        } else if (source == rightButton) {
            try {
                int n = Integer.valueOf(rotationSpinner.getEditor().getText()).intValue() - 10;
                // Right subtracts 10 degrees; in layout states 3 and 13 it stops at 0, elsewhere
                // it wraps, for example 5 - 10 = -5 becomes 355.
                if (model.getLayoutState() == 3 || model.getLayoutState() == 13) {
                    if (n < 0) {
                        n = 0;
                    }
                } else {
                    if (n < 0) {
                        n += 360;
                    }
                }
                rotationSpinner.getEditor().setText(String.valueOf(n));
                applyChange(0x0002, n);
            } catch (NumberFormatException f) {
                rotationSpinner.getEditor().setText(String.valueOf(350));
            }
        } else if (source == shrinkButton) {
            try {
                String str = perspectiveSpinner.getEditor().getText();
                // Shrink lowers perspective by the DPI-adjusted step, not below 0; unparsable text
                // is ignored without changing anything.
                int n = Integer.valueOf(str).intValue() - UIConstants.DPIAdjust(5);
                if (n < 0) {
                    n = 0;
                }
                perspectiveSpinner.getEditor().setText(String.valueOf(n));
                applyChange(0x0003, n);
            } catch (NumberFormatException f) {
            }
        } else if (source == expandButton) {
            String str = perspectiveSpinner.getEditor().getText();
            // Expand raises perspective by the same step, not above 100.
            int n = Integer.valueOf(str).intValue() + UIConstants.DPIAdjust(5);
            if (n > 100) {
                n = 100;
            }
            perspectiveSpinner.getEditor().setText(String.valueOf(n));
            applyChange(0x0003, n);
        } else if (source == rightAngleCheck) {
            // Check boxes are encoded as 0 for checked and 1 for unchecked; applyChange turns 0
            // back into true.
            applyChange(0x0004, rightAngleCheck.isSelected() ? 0 : 1);
        } else if (source == autoHeightCheck) {
            applyChange(0x0005, autoHeightCheck.isSelected() ? 0 : 1);
        } else if (source == defaultButton) {
            // The value is unused for the defaults change; applyChange sets every default itself.
            applyChange(0x0006, -1);
        }
    }

    /**
     * Applies one change to the active chart view's View3D by change code (1 elevation, 2
     * rotation, 3 perspective, 4 right-angle axes, 5 auto-height, 6 defaults, 7 height), then
     * records undo, refreshes tool pane and views and has the model re-read the chart.
     */
    private void applyChange(int changeType, int value) {
        ChartControl window = ChartAccess.getChartViewWith(host, false, true);
        int n = 0;
        // With no chart view found nothing happens, not even the undo bookkeeping.
        if (window != null) {
            // Focus moves to the chart view only when it is not a drawing-layer view.
            if (!window.isDrawingLayer()) {
                window.requestFocusInWindow();
            }
            SpreadsheetView view = window.document.getBinder().getActiveSheet();
            // Returns without change when the active sheet has a shape selected and bit 0x2000 of
            // its protection flags is clear.
            if (view != null && view.getActiveSheet() != null && view.getActiveSheet().isShapeSelected() && (view.getActiveSheet().getProtectionFlags() & 0x2000) == 0) {
                return;
            }
            // Created before the View3D setters run, so it is the edit later handed to the undo
            // machinery.
            ChartEditAction ea = ChartActions.createEditAction(window);
            if (changeType == 0x0001) {
                window.getAuxHandles().getView3D().setElevation(value);
                // n becomes 1 only when this elevation change follows another elevation change; it
                // lets the undo code below merge them.
                if (lastAction == 0x0001)
                    n = 1;
            } else if (changeType == 0x0002) {
                // In layout state 4 rotation is stored through CommonKit.setSubValue on the
                // document and chart index instead of through View3D.
                if (model.getLayoutState() == 4) {
                    CommonKit.setSubValue(window.document, window.chartIndex, 196608, 58, -126, value);
                } else {
                    window.getAuxHandles().getView3D().setRotation(value);
                }
                if (lastAction == 0x0002)
                    n = 1;
            } else if (changeType == 0x0003) {
                window.getAuxHandles().getView3D().setPerspective(value);
            } else if (changeType == 0x0004) {
                // Value 0 means checked, matching the encoding in actionPerformed.
                window.getAuxHandles().getView3D().setRightAngleAxes(value == 0 ? true : false);
            } else if (changeType == 0x0005) {
                window.getAuxHandles().getView3D().setAutoHeight(value == 0 ? true : false);
            } else if (changeType == 0x0006) {
                // Layout state captured once; the defaults are elevation 15, rotation 0 in state 4
                // or 20 otherwise, and height 100 for all states, with extra settings for states
                // 0, 2 and 3.
                int n1 = model.getLayoutState();
                elevationSpinner.setValue(15.0);
                window.getAuxHandles().getView3D().setElevation(15);
                if (model.getLayoutState() == 4) {
                    rotationSpinner.setValue(0.0);
                    CommonKit.setSubValue(window.document, window.chartIndex, 196608, 58, -126, 0);
                } else {
                    rotationSpinner.setValue(20.0);
                    window.getAuxHandles().getView3D().setRotation(20);
                }
                // Only layout state 0 resets perspective to 30 and turns right-angle axes off.
                if (n1 == 0) {
                    perspectiveSpinner.setValue(30.0);
                    window.getAuxHandles().getView3D().setPerspective(30);
                    rightAngleCheck.setSelected(false);
                    window.getAuxHandles().getView3D().setRightAngleAxes(false);
                }
                // Layout state 2 turns both right-angle axes and auto-height on; state 3 turns on
                // only auto-height.
                if (n1 == 2) {
                    rightAngleCheck.setSelected(true);
                    window.getAuxHandles().getView3D().setRightAngleAxes(true);
                    autoHeightCheck.setSelected(true);
                    window.getAuxHandles().getView3D().setAutoHeight(true);
                }
                if (n1 == 3) {
                    autoHeightCheck.setSelected(true);
                    window.getAuxHandles().getView3D().setAutoHeight(true);
                }
                heightSpinner.setValue(100.0);
                window.getAuxHandles().getView3D().setHeightPercent(100);
            } else if (changeType == 0x0007) {
                window.getAuxHandles().getView3D().setHeightPercent(value);
            }
            // Marks the view as changed before the edit is recorded.
            window.markDirty();
            // With a chart selection the edit is committed through ChartHelper; otherwise it goes
            // through the sheet's undo manager.
            if (ChartUtils.isChartSelectionKind()) {
                ChartHelper.commitChartEdit(host, window.getOwnerObject(), ea, "设置三维视图格式");
            } else {
                // Looks at the edit just before the undo manager's current index to see whether it
                // is an open edit with the same name.
                Vector vector = new Vector();
                InsertQueue manager = SheetFormulaUtil.getCurrentUndoManager(host);
                vector = manager.getEdits();
                ListTableView edit = null;
                if (vector.size() > 0)
                    edit = (ListTableView) vector.get(manager.getCurrentIndex() - 1);
                // a repeated change of the same kind merges into the previous undo step
                if (edit == null || !edit.getName().equals("设置三维视图格式") || edit.isFinished() || n == 0) {
                    // A new undo step is recorded when there is no previous edit, its name
                    // differs, it is finished, or n is 0; so a second consecutive elevation or
                    // rotation change of an open edit reuses the earlier step.
                    if (window.isDrawingLayer()) {
                        SheetFormulaUtil.applyFormula(host, ea, "设置三维视图格式", view.getPath(), view.getSelectedIndices(), true, true, true);
                    } else {
                        window.getSurface().getShapeMediator().fireUndoableEditUpdate(ea, "设置三维视图格式");
                    }
                }
                // Updated only on this path, so chart-selection edits do not affect merging.
                lastAction = changeType;
            }
            // When the hub is a SheetView its tool pane is refreshed and focus returns to its
            // focus target, taking focus back from the chart.
            ObjectMediatorHub service = host.getMediatorHub();
            if (service instanceof SheetView) {
                if (((SheetView) service).getToolPane() != null) {
                    ((SheetView) service).getToolPane().refresh();
                }
                if (((SheetView) service).getFocusTarget() != null) {
                    ((SheetView) service).getFocusTarget().requestFocusInWindow();
                }
            }
            window.document.getViewManager().updateViews();
            // Has the controller re-read the chart so its values reflect the change just made.
            model.updateChartState(window);
        }
    }

    /**
     * Applies a spinner's new value when its editor text passes isInvalidInput; invalid text is
     * left for validateEditor or focusLost to handle.
     */
    @Override
    public void stateChanged(ChangeEvent evt) {
        Object source = evt.getSource();
        markActivity();
        if (source == elevationSpinner) {
            // Skipped right after a key press so half-typed numbers are not applied; Enter applies
            // them through validateEditor instead.
            if (!ignoreStateChange && !isInvalidInput(elevationSpinner.getEditor().getText(), 0x0001)) {
                applyChange(0x0001, Integer.valueOf(elevationSpinner.getEditor().getText()));
            }
        } else if (source == rotationSpinner) {
            if (!ignoreStateChange && !isInvalidInput(rotationSpinner.getEditor().getText(), 0x0002)) {
                applyChange(0x0002, Integer.valueOf(rotationSpinner.getEditor().getText()));
            }
        } else if (source == perspectiveSpinner) {
            if (!ignoreStateChange && !isInvalidInput(perspectiveSpinner.getEditor().getText(), 0x0003)) {
                applyChange(0x0003, Integer.valueOf(perspectiveSpinner.getEditor().getText()));
            }
        } else if (source == heightSpinner) {
            // Height is validated with code 0x0004, the 5..500 check in isInvalidInput, but
            // applied with code 0x0007, because in applyChange 0x0004 is the right-angle toggle.
            if (!ignoreStateChange && !isInvalidInput(heightSpinner.getEditor().getText(), 0x0004)) {
                applyChange(0x0007, Integer.valueOf(heightSpinner.getEditor().getText()));
            }
        }
        // Cleared for every source, so a key press suppresses only the next change event.
        ignoreStateChange = false;
    }

    @Override
    public void keyTyped(KeyEvent evt) {
    }

    /**
     * Any key in a spinner editor arms ignoreStateChange for the change event that typing may
     * cause.
     */
    @Override
    public void keyPressed(KeyEvent evt) {
        ignoreStateChange = true;
    }

    @Override
    public void keyReleased(KeyEvent evt) {
        Object source = evt.getSource();
        // Enter validates and applies the typed value, showing a message if it is out of range,
        // then commits at once without waiting for the timer.
        if (source != null && evt.getKeyChar() == '\n') {
            validateEditor(source, true);
            commitChanges();
        }
    }

    @Override
    public void focusGained(FocusEvent evt) {
    }

    /**
     * Discards unapplied text by putting the model's value back into the editor that lost focus.
     */
    @Override
    public void focusLost(FocusEvent evt) {
        Object source = evt.getSource();
        Component component = evt.getOppositeComponent();
        // Keeps the text when focus moves to a button menu whose first item carries a
        // ButtonMenuAction.
        if (component != null && component instanceof EButtonMenu && ((EButtonMenu) component).getItemCount() > 0 && ((EButtonMenu) component).getItem(0) != null && ((EButtonMenu) component).getItem(0).getAction() instanceof ButtonMenuAction) {
            return;
        }
        if (source != null)
            restoreEditorText(source);
        else
            return;
    }

    /**
     * Pushes pending chart changes into the document, marks the view modified and repaints charts
     * on the active sheet; run calls it after the delay and keyReleased calls it directly.
     */
    private void commitChanges() {
        // Looks the chart view up with different flags from applyChange.
        ChartControl window = ChartAccess.getChartViewWith(host, true, false);
        if (window != null) {
            CommonKit.applyChartChanges(window.document, window.chartIndex, true);
            window.setModified(true);
            SpreadsheetView view = window.document.getBinder().getActiveSheet();
            ChartHelper.repaintCharts(host, view, true);
        }
    }

    /**
     * Sources are compared to the spinners' editors because the focus listeners are attached to
     * the editors, not the spinners.
     */
    private void restoreEditorText(Object source) {
        if (source == elevationSpinner.getEditor()) {
            elevationSpinner.getEditor().setText(String.valueOf(model.getElevation()));
        } else if (source == rotationSpinner.getEditor()) {
            rotationSpinner.getEditor().setText(String.valueOf(model.getRotation()));
        } else if (source == perspectiveSpinner.getEditor()) {
            perspectiveSpinner.getEditor().setText(String.valueOf(model.getDepth()));
        } else if (source == heightSpinner.getEditor()) {
            heightSpinner.getEditor().setText(String.valueOf(model.getScale()));
        }
    }

    /**
     * Applies the editor's text if isInvalidInput accepts it; otherwise, when isAction is true,
     * shows a message and then resets the editor to the model's value.
     */
    private void validateEditor(Object source, boolean isAction) {
        if (source == elevationSpinner.getEditor()) {
            if (isInvalidInput(elevationSpinner.getEditor().getText(), 0x0001)) {
                if (isAction == true) {
                    // Out-of-range or empty text gets the range message; text that is not an
                    // integer gets the other message.
                    if (!invalidInput) {
                        int endValue, startValue;
                        if (model.getLayoutState() == 3) {
                            endValue = 44;
                            startValue = 0;
                        } else if (model.getLayoutState() == 4) {
                            endValue = 80;
                            startValue = 10;
                        } else {
                            endValue = 90;
                            startValue = -90;
                        }
                        // Builds the range text in a shared buffer, cleared first so earlier
                        // contents do not leak in, for example "0 和 44" in layout state 3.
                        StringBuffer tmp = ChartColors.sharedBuffer;
                        tmp.setLength(0);
                        tmp.append(startValue);
                        tmp.append(" 和 ");
                        tmp.append(endValue);
                        MessageBox.showMessage("w10327", tmp.toString(), "");
                    } else {
                        MessageBox.show("w10085");
                    }

                }
                // Reset happens whether or not a message was shown, so the editor never keeps
                // rejected text.
                elevationSpinner.getEditor().setText(String.valueOf(model.getElevation()));
            } else {
                applyChange(0x0001, Integer.valueOf(elevationSpinner.getEditor().getText()));
            }
        } else if (source == rotationSpinner.getEditor()) {
            if (isInvalidInput(rotationSpinner.getEditor().getText(), 0x0002)) {
                if (isAction == true) {
                    if (!invalidInput) {
                        int endValue, startValue;
                        if (model.getLayoutState() == 3) {
                            endValue = 44;
                            startValue = 0;
                        } else {
                            endValue = 360;
                            startValue = 0;
                        }
                        StringBuffer tmp = ChartColors.sharedBuffer;
                        tmp.setLength(0);
                        tmp.append(startValue);
                        tmp.append(" 和 ");
                        tmp.append(endValue);
                        MessageBox.showMessage("w10327", tmp.toString(), "");
                    } else {
                        MessageBox.show("w10085");
                    }

                }
                rotationSpinner.getEditor().setText(String.valueOf(model.getRotation()));

            } else {
                applyChange(0x0002, Integer.valueOf(rotationSpinner.getEditor().getText()));
            }
        } else if (source == perspectiveSpinner.getEditor()) {
            if (isInvalidInput(perspectiveSpinner.getEditor().getText(), 0x0003)) {
                if (isAction == true) {
                    if (!invalidInput) {
                        int endValue = 100;
                        int startValue = 0;
                        StringBuffer tmp = ChartColors.sharedBuffer;
                        tmp.setLength(0);
                        tmp.append(startValue);
                        tmp.append(" 和 ");
                        tmp.append(endValue);
                        MessageBox.showMessage("w10327", tmp.toString(), "");
                    } else {
                        MessageBox.show("w10085");
                    }
                }
                perspectiveSpinner.getEditor().setText(String.valueOf(model.getDepth()));

            } else {
                applyChange(0x0003, Integer.valueOf(perspectiveSpinner.getEditor().getText()));
            }
        } else if (source == heightSpinner.getEditor()) {
            // Height uses the same validation code 0x0004 as stateChanged and applies with 0x0007.
            if (isInvalidInput(heightSpinner.getEditor().getText(), 0x0004)) {
                if (isAction == true) {
                    if (!invalidInput) {
                        int endValue = 500;
                        int startValue = 5;
                        StringBuffer tmp = ChartColors.sharedBuffer;
                        tmp.setLength(0);
                        tmp.append(startValue);
                        tmp.append(" 和 ");
                        tmp.append(endValue);
                        MessageBox.showMessage("w10327", tmp.toString(), "");
                    } else {
                        MessageBox.show("w10085");
                    }
                }
                heightSpinner.getEditor().setText(String.valueOf(model.getScale()));

            } else {
                applyChange(0x0007, Integer.valueOf(heightSpinner.getEditor().getText()));
            }
        }
    }

    /**
     * Returns true for null, empty, non-integer or out-of-range text; ranges by code are elevation
     * 0..44 in layout state 3 and -90..90 otherwise, rotation 0..44 in state 3 and 0..360
     * otherwise, perspective 0..100, and height 5..500.
     */
    private boolean isInvalidInput(String text, int property) {
        boolean isInvalid = false;
        // Reset on each call so the flag describes only the most recent check.
        invalidInput = false;
        if (text == null) {
            isInvalid = true;
        } else if (text.length() > 0) {
            try {
                int value = Integer.valueOf(text);
                // Codes other than 1 to 4 accept any integer.
                if (property == 0x0001) {
                    if (model.getLayoutState() == 3) {
                        if (value > 44 || value < 0) {
                            isInvalid = true;
                        }
                    } else {
                        if (value > 90 || value < -90) {
                            isInvalid = true;
                        }
                    }
                } else if (property == 0x0002) {
                    if (model.getLayoutState() == 3) {
                        if (value > 44 || value < 0) {
                            isInvalid = true;
                        }
                    } else {
                        if (value > 360 || value < 0) {
                            isInvalid = true;
                        }
                    }
                } else if (property == 0x0003) {
                    if (value > 100 || value < 0) {
                        isInvalid = true;
                    }
                } else if (property == 0x0004) {
                    if (value > 500 || value < 5) {
                        isInvalid = true;
                    }
                }
            } catch (NumberFormatException f) {
                // Only this path sets invalidInput, so empty or null text is reported as out of
                // range rather than as not a number.
                isInvalid = true;
                invalidInput = true;
            }
        } else {
            isInvalid = true;
        }
        return isInvalid;
    }

    /**
     * Debounces commits: an event within 300 ms of the previous one cancels the waiting thread and
     * starts a new one, so the commit runs 300 ms after the last event of a burst; events at 0,
     * 200 and 400 ms give one commit near 700 ms.
     */
    private void markActivity() {
        long now = System.currentTimeMillis();
        // Interrupting wakes the thread's sleep with InterruptedException, so that thread skips
        // its commit.
        if (now - lastEventTime <= 300 && delayThread != null) {
            delayThread.interrupt();
            delayThread = null;
        }
        if (delayThread == null) {
            delayThread = new Thread(this);
        }
        // A fresh thread is started once; a thread still sleeping from an event more than 300 ms
        // earlier is left running.
        if (delayThread != null && !delayThread.isAlive()) {
            delayThread.start();
        }
        lastEventTime = now;
    }

    /**
     * Body of the delay thread: waits 300 ms, commits, then clears the field so the next event
     * creates a new thread.
     */
    @Override
    public void run() {
        try {
            Thread.sleep(300);
            commitChanges();
            // Clearing here lets markActivity create and start a new thread instead of finding one
            // that has already run.
            if (delayThread != null) {
                delayThread.interrupt();
                delayThread = null;
            }
        } catch (InterruptedException ignore) {
        }
    }
}
