/*
 * Builds the fill section of a chart-element formatting task pane: six radio buttons pick a fill
 * kind, and the matching sub-pane is shown in a shared content panel and written back to the
 * chart. attachModel must run before refresh, showPane or applyModeSettings, because initContainer
 * reads the model's element type and caches the chart view those methods use. A radio click
 * reaches selected, which runs switchToMode (setMode, then showPane for layout, then
 * applyModeSettings to write defaults); the no-fill and automatic choices, like the area check
 * box, commit through applyFillOption. showPane also moves the owning dialog's border toggle and
 * border settings below the computed contentY. saveState and restoreState copy the selected index
 * and sub-pane settings to and from a FillStyleState.
 */
package app.chart.axis;

import app.chart.edit.ChartEditAction;
import app.object.state.FillStyleState;
import app.fill2.ObjectTaskPane;
import app.shape.picture.ui.ToggleButton;
import app.chart.style.ColorPalette;

import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

import ui.LayoutMetrics;
import ui.pane.PaneMetrics;

/**
 * Group indexes follow the button array order built in createComponent: 0 none, 1 solid, 2
 * gradient, 3 picture or texture, 4 pattern, 5 automatic; showPane, applyModeSettings, saveState
 * and refresh all rely on this mapping.
 */
public class FillTaskPanel extends EPanel implements EButtonGroupListener, ActionListener, ITaskPanel {
    private ERadioButton noFillButton;
    private ERadioButton solidFillButton;
    private ERadioButton gradientFillButton;
    private ERadioButton pictureFillButton;
    private ERadioButton patternFillButton;
    private ERadioButton autoFillButton;
    private ECheckBox fillByAreaCheck;
    private emo.ebeans.EButtonGroup fillModeGroup;
    private emo.system.AppContext2 app;
    private EPanel parentPanel;
    protected FillColorPanel2 solidPane;
    protected FillPanel gradientPane;
    protected TexturePanel picturePane;
    protected FillColorPanel patternPane;
    protected ColorNames autoPane;
    private AxisSettings model;
    private emo.doors.AttrTable document;
    private ISolidObject[] solidObjects;
    private FillBorderPanel dialog;
    private emo.ebeans.EPanel contentPanel;
    private ObjectTaskPane controller;
    private emo.chart.control.ChartControl chart;
    /**
     * Compared with the group's current index in isModified and applySelected to tell whether the
     * chosen fill kind has changed.
     */
    private int lastSelectIndex;
    private ColorPalette palette;
    /**
     * Set by switchToMode to the index just shown and exposed through getMode.
     */
    private int mode;
    /**
     * Vertical offset, in the dialog's content panel, at which showPane places the border toggle;
     * derived from the shown sub-pane's extent.
     */
    private int contentY;
    private int contentWidth;
    /**
     * Holds the per-pane design height chosen in showPane, then is overwritten with its
     * DPI-adjusted value through setPanelHeight.
     */
    private int panelHeight;

    public FillTaskPanel(emo.system.AppContext2 app2, FillBorderPanel dlg, ColorPalette palette2, EPanel parent, ObjectTaskPane task) {
        this.dialog = dlg;
        this.palette = palette2;
        this.app = app2;
        this.parentPanel = parent;
        this.controller = task;
        createComponent();
    }

    /**
     * The null layout means every child is placed by explicit coordinates in initContainer. The
     * group registers this panel as its listener, so radio clicks arrive in selected.
     * setPicturePane only stores the texture pane again in the same field.
     */
    private void createComponent() {
        setLayout(null);
        // Passing true makes the first button the initial selection.
        this.noFillButton = new ERadioButton("\u65e0\u586b\u5145(N)", true, 'N');
        this.solidFillButton = new ERadioButton("\u7eaf\u8272\u586b\u5145(S)", false, 'S');
        this.gradientFillButton = new ERadioButton("\u6e10\u53d8\u586b\u5145(G)", false, 'G');
        this.pictureFillButton = new ERadioButton("\u56fe\u7247\u6216\u7eb9\u7406\u586b\u5145(P)", false, 'P');
        this.patternFillButton = new ERadioButton("\u56fe\u6848\u586b\u5145(A)", false, 'A');
        this.autoFillButton = new ERadioButton("\u81ea\u52a8", false, 'B');
        this.fillModeGroup = new emo.ebeans.EButtonGroup(new ERadioButton[]{this.noFillButton, this.solidFillButton, this.gradientFillButton, this.pictureFillButton, this.patternFillButton, this.autoFillButton}, null, this);
        this.fillByAreaCheck = new ECheckBox("\u6309\u6247\u533a\u7740\u8272(V)", false, 'V', null, this);
        this.contentPanel = new emo.ebeans.EPanel();
        this.solidPane = new FillColorPanel2(this.app, this.parentPanel, this.controller);
        this.gradientPane = new FillPanel(this.app, this.parentPanel, true, this.controller);
        this.picturePane = new TexturePanel(this.app, this.dialog, this.parentPanel, this.controller);
        this.patternPane = new FillColorPanel(this.app, this.palette, this.parentPanel, 4, this.controller);
        this.autoPane = new ColorNames(this.app, this.parentPanel, this.controller);
        setPicturePane(this.picturePane);
    }

    /**
     * Stacks the radio buttons at one left inset, each rowHeight plus half a rowGap below the
     * previous one. Example with topInset 8, titleHeight 20, rowGap 6 and rowHeight 20: halfGap is
     * 3, the first button sits at 8 + (20 + 8 - 3) = 33 and the next at 33 + 23 = 56.
     */
    private void initContainer() {
        int UI_SEPARATOR_WIDTH = LayoutMetrics.leftInset;
        int top = LayoutMetrics.topInset;
        int halfGap = LayoutMetrics.rowGap / 2;
        int UI_BUTTON_HEIGHT = top + (LayoutMetrics.titleHeight + LayoutMetrics.topInset - halfGap);
        this.noFillButton.added(this, UI_SEPARATOR_WIDTH, UI_BUTTON_HEIGHT);
        int UI_RADIO_SIZE_CURRENT = UI_BUTTON_HEIGHT + (LayoutMetrics.rowHeight + halfGap);
        this.solidFillButton.added(this, UI_SEPARATOR_WIDTH, UI_RADIO_SIZE_CURRENT);
        int UI_RADIO_SIZE_CURRENT2 = UI_RADIO_SIZE_CURRENT + (LayoutMetrics.rowHeight + halfGap);
        this.gradientFillButton.added(this, UI_SEPARATOR_WIDTH, UI_RADIO_SIZE_CURRENT2);
        int UI_CHECKBOX_SIZE_CURRENT = UI_RADIO_SIZE_CURRENT2 + (LayoutMetrics.rowHeight + halfGap);
        this.pictureFillButton.added(this, UI_SEPARATOR_WIDTH, UI_CHECKBOX_SIZE_CURRENT);
        int UI_CHECKBOX_SIZE_CURRENT2 = UI_CHECKBOX_SIZE_CURRENT + (LayoutMetrics.rowHeight + halfGap);
        this.patternFillButton.added(this, UI_SEPARATOR_WIDTH, UI_CHECKBOX_SIZE_CURRENT2);
        // lastRowY is kept without the half gap so the check box and content panel can be placed
        // from it; the automatic button still gets the same spacing as the rows above.
        int lastRowY = UI_CHECKBOX_SIZE_CURRENT2 + LayoutMetrics.rowHeight;
        this.autoFillButton.added(this, UI_SEPARATOR_WIDTH, lastRowY + LayoutMetrics.rowGap / 2);
        // The chart view is cached here and reused by refresh, showPane and applyModeSettings,
        // which is why those need attachModel to have run.
        this.chart = emo.chart.control.ChartAccess.getChartView(this.app);
        int fillMode = this.chart.getFillMode();
        int chartType = this.model.getElementType();
        // The area check box is shown only when the fill mode is 13 or 14 and the element type is
        // 3 or 6; otherwise it is hidden and no vertical space is reserved for it.
        if ((fillMode != 13 && fillMode != 14) || (chartType != 3 && chartType != 6)) {
            this.fillByAreaCheck.setVisible(false);
        } else {
            // Three small gaps are added here; showPane adds the same offset under the same
            // condition so the border toggle stays below the check box.
            lastRowY += LayoutMetrics.smallGap * 3;
            // Checked only when the model reports a fill-by-area value of 1.
            this.fillByAreaCheck.setSelected(this.model.getFillByArea() == 1);
            this.fillByAreaCheck.added(this, UI_SEPARATOR_WIDTH, lastRowY);
            this.fillByAreaCheck.setVisible(true);
        }
        // The content panel starts one row below the last control, indented by panelInset.
        int contentTop = lastRowY + (LayoutMetrics.rowHeight + LayoutMetrics.panelInset);
        this.contentPanel.added(this, UI_SEPARATOR_WIDTH + LayoutMetrics.panelInset, contentTop - LayoutMetrics.panelInset);
        this.contentPanel.setSize(PaneMetrics.paneWidth - LayoutMetrics.rightInset - LayoutMetrics.rowHeight, PaneMetrics.contentHeight + PaneMetrics.extraHeight);
        setSize(this.parentPanel.getWidth(), PaneMetrics.headerHeight + PaneMetrics.extraHeight);
    }

    /**
     * Passes the same width and height to this panel, the content panel and every sub-pane, and
     * records the width in contentWidth.
     */
    public void resizeContent(int parentWidth, int containerHeight) {
        setContentWidth(parentWidth);
        setSize(parentWidth, containerHeight);
        this.contentPanel.setSize(parentWidth, containerHeight);
        this.solidPane.layoutSize(parentWidth, containerHeight);
        this.gradientPane.resizeTo(parentWidth, containerHeight);
        this.patternPane.relayout(parentWidth, containerHeight);
        this.picturePane.updateLayout(parentWidth, containerHeight);
        this.autoPane.layoutSize(parentWidth, containerHeight);
    }

    /**
     * Stores the model and the attribute table taken from its document binder, then lays out the
     * controls (which needs the model) before binding each sub-pane to the same settings; the
     * texture pane also receives the chart view cached by initContainer.
     */
    public void attachModel(AxisSettings axisSettings) {
        this.model = axisSettings;
        this.document = axisSettings.document.getBinder().getAttrTable();
        initContainer();
        this.fillModeGroup.setEnabled(true);
        if (this.solidPane != null) {
            this.solidPane.bindStyle(axisSettings);
        }
        if (this.gradientPane != null) {
            this.gradientPane.bindTo(axisSettings);
        }
        if (this.picturePane != null) {
            this.picturePane.bind(axisSettings, this.chart);
        }
        if (this.patternPane != null) {
            this.patternPane.loadParams(axisSettings);
        }
        if (this.autoPane != null) {
            this.autoPane.bindSettings(axisSettings);
        }
    }

    public int getSolidHeight() {
        return this.solidPane.getColorBoxRight();
    }

    public void refresh() {
        // The content panel is emptied even when the condition below skips the reload, so for the
        // excluded fill modes it stays empty.
        this.contentPanel.removeAll();
        int fillMode = this.chart.getFillMode();
        int mark = this.model.getAttrIndex();
        int chartType = this.model.getElementType();
        // the listed chart types leave the current fill pane unchanged
        if (fillMode != 5 && fillMode != 6 && fillMode != 19 && fillMode != 20 && fillMode != 30 && fillMode != 31 && fillMode != 33 && fillMode != 35 && fillMode != 36
                && fillMode != 41 && fillMode != 44 && fillMode != 10 && fillMode != 11 && fillMode != 12 && fillMode != 21
                && (fillMode != 3 || (this.chart.getHandleSize() >> 16) <= 0) && (chartType != 13 || fillMode != 3)) {
            // A fill source of 2 looks up the stored fill type for the model's attribute index: -1
            // shows solid, 0 gradient, 1 or 3 picture, 2 pattern; any other value leaves the panel
            // empty and the selection unchanged. Source 0 shows automatic, and any other source
            // shows no fill.
            if (this.model.getFillSource() == 2) {
                int level = game.commonkit.CellAttributes3.getFillType(this.document, 268435479, mark);
                if (level == -1) {
                    showPane(1);
                    this.solidPane.loadFillColor();
                } else if (level == 0) {
                    showPane(2);
                    // The gradient pane's updating flag is true exactly while it reloads from the
                    // document and is cleared afterwards.
                    this.gradientPane.updating = true;
                    this.gradientPane.loadFromDocument();
                    this.gradientPane.updating = false;
                } else if (level == 1 || level == 3) {
                    showPane(3);
                    this.picturePane.loadFillSelection();
                } else if (level == 2) {
                    showPane(4);
                    this.patternPane.reloadColors();
                }
            } else if (this.model.getFillSource() == 0) {
                showPane(5);
                this.autoPane.loadAutoColor();
            } else {
                showPane(0);
            }
        }
    }

    /**
     * Walks the component tree depth first, enabling or disabling each child; labels change only
     * when they carry a mnemonic above zero, but their children are still visited.
     */
    private void setEnabledRecursive(Container container, boolean enable) {
        int count = container.getComponentCount();
        for (int i = 0; i < count; i++) {
            Container comp = (Container) container.getComponent(i);
            if (comp instanceof ELabel) {
                ELabel label = (ELabel) comp;
                if (label.getMnemonic() > 0) {
                    comp.setEnabled(enable);
                }
            } else {
                comp.setEnabled(enable);
            }
            setEnabledRecursive(comp, enable);
        }
    }

    /**
     * Selects the index in the group, mounts the matching sub-pane at the content panel's origin,
     * and derives contentY from the pane's own extent plus the bottom of the automatic button.
     * Index 0 and any index outside 0 to 5 mount nothing, use bottomGap and a height of 0.
     */
    public void showPane(int index) {
        this.contentPanel.removeAll();
        this.fillModeGroup.setSelectIndex(index);
        // The bottom edge of the last radio button is the baseline every branch adds to.
        int hY = this.autoFillButton.getY() + this.autoFillButton.getHeight();
        if (index == 0) {
            this.contentY = hY + LayoutMetrics.bottomGap;
            this.panelHeight = 0;
        } else if (index == 1) {
            if (this.solidPane != null) {
                this.solidPane.added(this.contentPanel, 0, 0);
            }
            this.contentY = this.solidPane.getColorBoxBottom() + hY + emo.ebeans.UIConstants.DPIAdjust(12);
            // Design heights are 223, 260, 273, 263 and 223 for indexes 1 to 5; they are scaled by
            // DPIAdjust further down.
            this.panelHeight = 223;
        } else if (index == 2) {
            if (this.gradientPane != null) {
                this.gradientPane.added(this.contentPanel, 0, 0);
            }
            // The gradient case subtracts a small gap where the other panes add one.
            this.contentY = (this.gradientPane.getContentBottom() + hY) - LayoutMetrics.smallGap;
            this.panelHeight = 260;
        } else if (index == 3) {
            if (this.picturePane != null) {
                this.picturePane.added(this.contentPanel, 0, 0);
            }
            this.contentY = this.picturePane.computeHeight() + hY + LayoutMetrics.smallGap;
            this.panelHeight = 273;
        } else if (index == 4) {
            if (this.patternPane != null) {
                this.patternPane.added(this.contentPanel, 0, 0);
            }
            this.contentY = this.patternPane.getBottomEdge() + hY + LayoutMetrics.smallGap;
            this.panelHeight = 263;
        } else if (index == 5) {
            if (this.autoPane != null) {
                this.autoPane.added(this.contentPanel, 0, 0);
            }
            this.contentY = this.autoPane.getContentHeight() + hY + LayoutMetrics.smallGap;
            this.panelHeight = 223;
        } else {
            this.contentY = hY + LayoutMetrics.bottomGap;
            this.panelHeight = 0;
        }
        setPanelHeight(emo.ebeans.UIConstants.DPIAdjust(this.panelHeight));
        int chartType = this.chart.getFillMode();
        int modelType = this.model.getElementType();
        // Same condition that makes initContainer show the area check box, so the extra offset
        // matches the space it took there.
        if ((chartType == 13 || chartType == 14) && (modelType == 3 || modelType == 6)) {
            this.contentY += LayoutMetrics.smallGap * 3;
        }
        EPanel dlgPane = this.dialog.getContentPanel();
        ToggleButton box = this.dialog.getBorderCheck();
        ToggleButton fc = this.dialog.getFillCheck();
        IndexMarker bp = this.dialog.getBorderSettings();
        // When the dialog's fill toggle is not selected, the sub-pane height is ignored and the
        // border toggle goes to a fixed DPI-adjusted offset of 25.
        this.contentY = fc.isSelected() ? this.contentY : emo.ebeans.UIConstants.DPIAdjust(25);
        box.added(dlgPane, 0, this.contentY);
        fc.setSize(fc.getWidth(), LayoutMetrics.toggleHeight);
        box.setSize(box.getWidth(), LayoutMetrics.toggleHeight);
        // Border settings are mounted a small gap below the border toggle only when that toggle is
        // selected.
        if (box.isSelected()) {
            bp.added(dlgPane, 0, box.getY() + LayoutMetrics.smallGap);
        }
        this.dialog.doLayout();
    }

    /**
     * Only the six radio buttons change enabled state; the area check box and the sub-pane
     * controls keep theirs.
     */
    public void showPaneAndEnable(int index, boolean state) {
        showPane(index);
        this.noFillButton.setEnabled(state);
        this.solidFillButton.setEnabled(state);
        this.gradientFillButton.setEnabled(state);
        this.pictureFillButton.setEnabled(state);
        this.patternFillButton.setEnabled(state);
        this.autoFillButton.setEnabled(state);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.fillByAreaCheck) {
            applyFillOption(1, this.fillByAreaCheck.isSelected() ? 1 : 0);
            this.controller.fireFillChanged();
        }
    }

    /**
     * Type 0 serves the no-fill and automatic buttons, with value being the group index (0 or 5):
     * index 0 sets no-fill to 1 and switches the undo description, index 5 sets it to 0. Type 1
     * serves the area check box and also resets no-fill and fill effect and selects index 2 in the
     * dialog's border style group.
     */
    private void applyFillOption(int type, int value) {
        emo.chart.control.ChartControl cc = emo.chart.control.ChartAccess.getChartViewWith(this.app, false, true);
        // With no chart view nothing happens, not even the model update.
        if (cc != null) {
            emo.interfaces.spreadsheet.SpreadsheetView hook = cc.document.getBinder().getActiveSheet();
            // skip when the sheet is protected against this edit
            if (hook == null || hook.getActiveSheet() == null || !hook.getActiveSheet().isShapeSelected() || (hook.getActiveSheet().getProtectionFlags() & 8192) != 0) {
                ChartEditAction edit = emo.chart.control.ChartActions.createEditAction(cc);
                String des = "填充效果";
                if (type == 0) {
                    this.model.setNoFill(value == 0 ? 1 : 0);
                    if (value == 0) {
                        des = "无填充效果";
                        if (this.model.getFillStyle() == 0) {
                            this.model.setNoFill(1);
                        }
                    }
                } else {
                    // When the chart's origin X is 6 the area value is written after no-fill and
                    // fill effect are reset; otherwise before them.
                    boolean boolPlotArea = cc.getOriginX() == 6;
                    if (!boolPlotArea) {
                        this.model.setFillByArea(value);
                    }
                    this.model.setNoFill(0);
                    this.model.setFillEffect(0);
                    if (boolPlotArea) {
                        this.model.setFillByArea(value);
                    }
                    this.dialog.getBorderSettings().styleGroup.setSelectIndex(2);
                }
                // Changes reach the document only when the model is attached: the edit is
                // committed through the chart-selection route, the drawing-layer formula route or
                // the shape mediator's undo event, then the chart is refreshed, repainted, marked
                // modified and the preview updated.
                if (this.model.isAttached()) {
                    if (game.commonkit.ChartUtils.isChartSelectionKind()) {
                        emo.chart.control.ChartHelper.commitChartEdit(cc.getSurface(), cc.getOwnerObject(), edit, des);
                    } else if (cc.isDrawingLayer()) {
                        game.commonkit.SheetFormulaUtil.applyFormula(cc.getSurface(), edit, des, hook.getPath(), hook.getSelectedIndices(), true, true, true);
                    } else {
                        cc.getSurface().getShapeMediator().fireUndoableEditUpdate(edit, des);
                    }
                    emo.chart.control.ChartAccess.refreshChart(cc);
                    cc.repaint();
                    game.commonkit.CommonKit.setModified(cc.document, cc.chartIndex, true);
                    cc.document.getBinder().refreshView();
                    this.controller.refreshPreview();
                }
            }
        }
    }

    @Override
    public void selected(EButtonGroup g, int index) {
        if (g == this.fillModeGroup) {
            this.contentPanel.removeAll();
            switchToMode(index, false);
            if (index == 0 || index == 5) {
                applyFillOption(0, index);
            }
        }
    }

    /**
     * Order matters: showPane must mount the sub-pane before applyModeSettings writes its
     * defaults; setAnimating then runs the texture pane's repaint timer only for index 3.
     */
    private void switchToMode(int mode2, boolean isRestore) {
        this.contentPanel.removeAll();
        setMode(mode2);
        showPane(mode2);
        applyModeSettings(mode2, isRestore);
        setAnimating(true);
        this.contentPanel.updateUI();
        repaint();
    }

    private void applyModeSettings(int mode2, boolean isRestore) {
        // If the solid pane has no color yet it is seeded from the model's fill color; the color
        // is then stored in the attribute table at position -1 and the returned id handed to
        // applyFillEffect.
        if (mode2 == 1) {
            if (this.solidPane != null) {
                if (this.solidPane.fillColor == null) {
                    this.solidPane.fillColor = this.model.getFillColor();
                    this.solidPane.colorBox.setProperty(9, this.solidPane.fillColor);
                    this.solidPane.colorBox.setColor(this.solidPane.fillColor);
                }
                int id = game.commonkit.CellAttributes3.setFillColor(this.document, 268435479, -1, this.solidPane.fillColor);
                this.solidPane.applyFillEffect(id);
            }
        } else if (mode2 == 2) {
            if (this.gradientPane != null) {
                // Marks the gradient pane dirty and reapplies the gradient mode currently selected
                // in its own group.
                this.gradientPane.dirty = true;
                this.gradientPane.setMode(this.gradientPane.modeGroup.getSelectIndex());
                this.gradientPane.applyColorMode(this.gradientPane.modeGroup.getSelectIndex());
            }
        } else if (mode2 == 3) {
            if (this.picturePane != null) {
                // A texture path takes priority, then a picture path, then the preset chosen in
                // the pane's action group; each is encoded into the attribute table and the
                // resulting id applied with the model's picture options.
                int id2 = -1;
                if (this.picturePane.getTexturePath() != null) {
                    id2 = game.commonkit.CellAttributes3.encodeLabel(this.document, 268435479, -1, this.picturePane.getTexturePath(), 3, 0);
                    // For StyleAttributes or ElementStyle models the pane is switched to a
                    // texture-only state: picture path cleared, fill flag off, no preset selected.
                    if ((this.model instanceof StyleAttributes) || (this.model instanceof ElementStyle)) {
                        this.picturePane.setPicturePath(null);
                        this.picturePane.setTextureName(this.picturePane.getTexturePath());
                        this.picturePane.setFillFlag(false);
                        this.picturePane.actionGroup.setSelectedIndex(-1);
                        this.picturePane.setFillIndex(800);
                    }
                } else if (this.picturePane.getPicturePath() != null) {
                    id2 = game.commonkit.CellAttributes3.encodeText(this.document, 268435479, -1, 32, "", this.picturePane.getPicturePath(), 0);
                } else {
                    id2 = game.commonkit.CellAttributes3.encodeText(this.document, 268435479, -1, this.picturePane.actionGroup.getSelectedIndex(), this.picturePane.textName, "", 0);
                }
                this.picturePane.applyTexture(id2, this.model.pictureOptions);
            }
        } else if (mode2 == 4) {
            // Skipped while restoring, so a restored pattern is not reset to the first choice.
            if (this.patternPane != null && !isRestore) {
                this.patternPane.patternChooser.select(0);
                int value = this.patternPane.computeTextureIndex();
                this.patternPane.applyFill(value);
            }
        } else if (mode2 == 5) {
            // Element type 3 uses the area automatic color; outside the drawing layer with fill
            // mode 0 the color box is cleared to null.
            Color c = this.model.autoColor;
            if (this.model.getElementType() == 3) {
                c = this.model.areaAutoColor;
            }
            if (!this.chart.isDrawingLayer() && this.chart.getFillMode() == 0) {
                c = null;
            }
            this.autoPane.colorBox.setProperty(9, c);
            this.autoPane.colorBox.setColor(c);
        }
        setAnimating(true);
        this.contentPanel.updateUI();
    }

    public int getDefaultIndex() {
        // Returns -1 whatever the group's selection is.
        this.fillModeGroup.getSelectIndex();
        return -1;
    }

    public int getSelectedMode() {
        return this.fillModeGroup.getSelectIndex();
    }

    public boolean isReady() {
        // Returns true whatever the group's selection is.
        this.fillModeGroup.getSelectIndex();
        return true;
    }

    /**
     * The texture pane's repaint timer runs only when play is true and the picture index (3) is
     * selected; in every other case it is stopped.
     */
    public void setAnimating(boolean play) {
        if (play && this.fillModeGroup.getSelectIndex() == 3) {
            this.picturePane.repaintTimer.start();
        } else {
            this.picturePane.repaintTimer.stop();
        }
    }

    /**
     * Indexes 0 and 1 do nothing and index 2 only queries the solid pane's effect library. For
     * index 3 the picture path is used when the fill flag is set, otherwise the texture path; a
     * pair (-104, 0) is added to the pair buffer and the text flag is set at the found position
     * only when that path is not null.
     */
    public void applySelected() {
        int selIndex = this.fillModeGroup.getSelectIndex();
        if (selIndex != 0 && selIndex != 1) {
            if (selIndex == 2) {
                int index = 268435479;
                this.solidPane.colorBox.getEffectLib();
            } else if (selIndex == 3) {
                int index2 = 268435479;
                boolean isFill = this.picturePane.isFillFlag();
                int textureID = -1;
                boolean newTexture = this.lastSelectIndex != this.fillModeGroup.getSelectIndex();
                String picpath = isFill ? this.picturePane.getPicturePath() : this.picturePane.getTexturePath();
                emo.doors.ShortPairBuffer buf = this.document.getPairBuffer();
                buf.putPair(-104, 0);
                int pos = buf.find(index2, textureID);
                if (picpath != null) {
                    game.commonkit.CellAttributes3.setTextFlag(this.document, index2, pos, 1);
                }
            }
        }
    }

    /**
     * The listener is removed before the group is dropped so it can no longer call selected; after
     * this the panel must not be used, as most methods dereference these fields.
     */
    protected void clearReferences() {
        this.noFillButton = null;
        this.solidFillButton = null;
        this.gradientFillButton = null;
        this.pictureFillButton = null;
        this.patternFillButton = null;
        this.autoFillButton = null;
        if (this.fillModeGroup != null) {
            this.fillModeGroup.removeEButtonGroupListener(this);
            this.fillModeGroup = null;
        }
        this.parentPanel = null;
        this.app = null;
        this.contentPanel = null;
        if (this.solidPane != null) {
            this.solidPane = null;
        }
        if (this.gradientPane != null) {
            this.gradientPane = null;
        }
        if (this.picturePane != null) {
            this.picturePane = null;
        }
        if (this.patternPane != null) {
            this.patternPane = null;
        }
    }

    public void setSolidObjects(ISolidObject[] solidobjects) {
        this.solidObjects = solidobjects;
    }

    /**
     * Returns true at the first difference found, checking the group index against lastSelectIndex
     * and then each sub-pane in turn; the panes are dereferenced directly, so call this before
     * clearReferences.
     */
    protected boolean isModified() {
        if (this.fillModeGroup != null && this.lastSelectIndex != this.fillModeGroup.getSelectIndex()) {
            return true;
        }
        if (this.solidPane.isEffectLibChanged()) {
            return true;
        }
        if (this.gradientPane.isModified()) {
            return true;
        }
        if (this.picturePane.isPictureChanged()) {
            return true;
        }
        if (this.patternPane.isChanged()) {
            return true;
        }
        return false;
    }

    /**
     * The mode index travels in the state's spacing slot, matching saveState. switchToMode runs
     * with isRestore true before the panes reload, so the pattern pane keeps its saved choice.
     */
    protected void restoreState(FillStyleState sa) {
        int mode2 = sa.getSpacing();
        this.fillModeGroup.setSelectIndex(mode2);
        switchToMode(mode2, true);
        this.solidPane.onStyleLoaded(sa);
        this.gradientPane.loadFromBean(sa);
        this.picturePane.loadState(sa);
        this.patternPane.restoreState(sa);
    }

    /**
     * Only the selected pane saves its settings; indexes 0 and 5 store the index alone.
     */
    protected void saveState(FillStyleState sa) {
        int mode2 = this.fillModeGroup.getSelectIndex();
        sa.setSpacing(mode2);
        if (mode2 == 1) {
            this.solidPane.saveFillColor(sa);
        } else if (mode2 == 2) {
            this.gradientPane.saveToBean(sa);
        } else if (mode2 == 3) {
            this.picturePane.saveState(sa);
        } else if (mode2 == 4) {
            this.patternPane.saveState(sa);
        }
    }

    public void setPicturePane(TexturePanel panel) {
        this.picturePane = panel;
    }

    public TexturePanel getPicturePane() {
        return this.picturePane;
    }

    public void setMode(int mode2) {
        this.mode = mode2;
    }

    public int getMode() {
        return this.mode;
    }

    public void setContentY(int y) {
        this.contentY = y;
    }

    public int getContentY() {
        return this.contentY;
    }

    public void setContentWidth(int width) {
        this.contentWidth = width;
    }

    public int getContentWidth() {
        return this.contentWidth;
    }

    public void setPanelHeight(int height) {
        this.panelHeight = height;
    }

    public int getPanelHeight() {
        return this.panelHeight;
    }

    @Override
    public JComponent getComponent() {
        return null;
    }

    @Override
    public int getMinHeight(int width) {
        return 0;
    }

    @Override
    public void willBeRemoved() {
        clearReferences();
    }

    @Override
    public void hasBeenAdded() {
    }

    @Override
    public Object checkInfo(int type, Object info) {
        return null;
    }
}
