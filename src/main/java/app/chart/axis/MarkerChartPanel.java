package app.chart.axis;

import app.chart.edit.ChartEditAction;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.LockedTextHelper;
import app.align.AutoColorBox;
import app.fill2.ObjectTaskPane;
import app.fill2.SizeConstants;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import ui.LayoutMetrics;
import layout.chart.Margins;
import layout.chart.PanelMetrics;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MarkerChartPanel extends EPanel implements ActionListener, EButtonGroupListener,
        ChangeListener, FocusListener, KeyListener {
    private ObjectTaskPane updater;
    private boolean keyEditing;
    private EButtonGroup modeGroup;
    private ELabel styleLabel, foregroundLabel, backgroundLabel, sizeLabel;
    private ERadioButton autoRadio, noneRadio, customRadio;
    private EPanel contentPanel;
    private ColorComboBox borderStyleBox;
    private AutoColorBox foreColorButton, backColorButton;
    private ESpinner sizeSpinner;
    private static final int MIN_FONT_SIZE = 2;
    private static final int MAX_FONT_SIZE = 72;
    private int mode;
    private EPanel parentPanel;
    private ChartEditorPanel layoutHost;
    private AxisSettings settings;
    private int[] sizeChoices = {5, 7, 9, 11};
    private int selectedIndex;
    private int panelHeight;
    private AppContext2 context;

    public MarkerChartPanel(ChartEditorPanel layoutHost, EPanel parentPanel, int mode, AppContext2 context, ObjectTaskPane updater) {
        this.layoutHost = layoutHost;
        this.parentPanel = parentPanel;
        this.mode = mode;
        this.context = context;
        this.updater = updater;
        initComponents(parentPanel);
    }

    private void initComponents(EPanel panel) {
        setLayout(null);
        if (mode == 3) {
            contentPanel = new EPanel();
            contentPanel.setSize(PanelMetrics.width, PanelMetrics.height);
            noneRadio = new ERadioButton(" 无(E)", false, 'e');
            noneRadio.added(contentPanel, PanelMetrics.radioX, LayoutMetrics.gap + LayoutMetrics.topInset);
            customRadio = new ERadioButton(" 自定义", false, '\u0000');
            customRadio.added(contentPanel, PanelMetrics.radioX, LayoutMetrics.top + LayoutMetrics.rowHeight + UIConstants.DPIAdjust(1));
            autoRadio = new ERadioButton(" 自动(U)", false, 'u');
            autoRadio.added(contentPanel, PanelMetrics.radioX, LayoutMetrics.gap + LayoutMetrics.rowHeight * 2);
            modeGroup = new EButtonGroup(new ERadioButton[]{noneRadio, customRadio, autoRadio}, null, this);
            styleLabel = new ELabel("样式(L)", 'L');
            foregroundLabel = new ELabel("前景色(F)", 'F');
            backgroundLabel = new ELabel("背景色(B)", 'B');
            sizeLabel = new ELabel("大小(Z)", 'Z');
            borderStyleBox = new ColorComboBox(PanelMetrics.comboType, 0);
            borderStyleBox.addActionListener(this);
            foreColorButton = new AutoColorBox(PanelMetrics.comboType);
            foreColorButton.addActionListener(this);
            backColorButton = new AutoColorBox(PanelMetrics.comboType);
            backColorButton.addActionListener(this);
            sizeSpinner = new ESpinner(1.0, 1.0, PanelMetrics.spinnerWidth, 0, "点", this);
            sizeSpinner.setLimit(-2.147483648E9, 2.147483647E9, true, false, 5.0);
            sizeSpinner.enableCheck();
            sizeSpinner.getEditor().addFocusListener(this);
            sizeSpinner.getEditor().addKeyListener(this);
            contentPanel.added(this, Margins.left, 0);
        } else {
            EPanel panel2 = new EPanel();
            panel2.setPreferredSize(new Dimension(PanelMetrics.blankSize, PanelMetrics.blankSize));
            panel2.added(this, Margins.left * 2 + PanelMetrics.blankX, 0);
        }
    }

    public void setSettings(AxisSettings settings) {
        this.settings = settings;
        loadSettings();
    }

    public void resizeContent(int width, int height) {
        int newWidth = width > UIConstants.DPIAdjust(235) ? width : UIConstants.DPIAdjust(235);
        setSize(newWidth, height);
        contentPanel.setSize(newWidth, height);
        int val1 = newWidth - UIConstants.DPIAdjust(97);
        int val2 = styleLabel.getY();
        EBeanUtilities.setBounds(borderStyleBox, contentPanel, val1, val2, SizeConstants.comboWidth, SizeConstants.comboHeight);
        val2 += UIConstants.DPIAdjust(32);
        EBeanUtilities.setBounds(foreColorButton, contentPanel, val1, val2, SizeConstants.comboWidth, SizeConstants.comboHeight);
        val2 += UIConstants.DPIAdjust(32);
        EBeanUtilities.setBounds(backColorButton, contentPanel, val1, val2, SizeConstants.comboWidth, SizeConstants.comboHeight);
        EBeanUtilities.setBounds(sizeSpinner, contentPanel, val1 - LayoutMetrics.gap, sizeLabel.getY(), UIConstants.DPIAdjust(60), UIConstants.DPIAdjust(20));
    }

    private void loadSettings() {
        if (mode == 3) {
            int typeIndex = settings.getTypeIndex();
            modeGroup.setSelectIndex(typeIndex == 0 ? 2 : (typeIndex == 1 ? 0 : 1));
            Color foreColor = settings.getForeColor();
            Color backColor = settings.getBackColor();
            Color defaultColor = settings.getDefaultColor();
            foreColorButton.setColor((Color) null);
            backColorButton.setColor((Color) null);
            if (settings.getTypeIndex() > 1) {
                foreColorButton.setProperty(9, foreColor);
                foreColorButton.setColor(foreColor);
                backColorButton.setProperty(9, backColor);
                backColorButton.setColor(backColor);
            } else if (settings.getTypeIndex() == 0) {
                foreColorButton.setProperty(9, defaultColor);
                foreColorButton.setColor(defaultColor);
                backColorButton.setProperty(9, defaultColor);
                backColorButton.setColor(defaultColor);
            }
            borderStyleBox.setBorderColor(foreColor);
            borderStyleBox.setFillColor(backColor);
            int styleIndex = (settings.getStyleIndex() - 1) % 9;
            borderStyleBox.setToolbarItem(borderStyleBox.getModel().getElementAt(styleIndex));
            sizeSpinner.setValue(settings.getSize());
        }
    }

    public void refreshLayout() {
        int typeIndex = settings.getTypeIndex();
        if (typeIndex == 0 || typeIndex == 2) {
            addControls();
        } else {
            removeControls();
        }
        if (context.getViewMode() == 1) {
            TextEditor activeEditor = EditorHelper.getActiveEditor(context);
            if (activeEditor != null && !LockedTextHelper.canEditSelection(activeEditor, false)) {
                setEnabledRecursive(this, false);
            }
        }
    }

    private void setEnabledRecursive(Container container, boolean enabled) {
        int componentCount = container.getComponentCount();
        for (int i = 0; i < componentCount; i++) {
            Container component = (Container) container.getComponent(i);
            if (component instanceof ELabel) {
                if (((ELabel) component).getMnemonic() > 0) {
                    component.setEnabled(enabled);
                }
            } else {
                component.setEnabled(enabled);
            }
            setEnabledRecursive(component, enabled);
        }
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        Object source = actionEvent.getSource();
        if (source.equals(borderStyleBox)) {
            if (settings.getStyleIndex() != borderStyleBox.getSelectedIndex() + 1) {
                applyChange(1, -1, 0);
            }
        } else if (source.equals(foreColorButton)) {
            applyChange(1, -1, 1);
        } else if (source.equals(backColorButton)) {
            applyChange(1, -1, 2);
        }
    }

    // kind 0: marker mode changed, 1: style or color changed (sub picks which), otherwise: size changed
    private void applyChange(int kind, int option, int sub) {
        ChartControl chartView = ChartAccess.getChartViewWith(context, false, true);
        if (chartView != null) {
            SpreadsheetView sheetView = chartView.document.getBinder().getActiveSheet();
            // skip while the sheet editor is busy and does not allow this change
            if (sheetView != null && sheetView.getAppContext().getMediator().getView() != null &&
                    sheetView.getAppContext().getMediator().getView().isEditing() && (sheetView.getAppContext().getMediator().getView().getFlags() & 8192) == 0) {
                return;
            }
            ChartEditAction editAction = ChartActions.createEditAction(chartView, false, new int[]{chartView.chartIndex});
            boolean changed = false;
            if (kind == 0) {
                settings.setTypeIndex(option == 0 ? 1 : (option == 1 ? 2 : 0));
                borderStyleBox.setColorIndex(option == 0 ? 1 : (option == 1 ? 2 : 0));
                settings.setLineStyle(settings.getLineStyle());
                if (option == 1) {
                    settings.setLineStyle(borderStyleBox.getSelectedIndex() + 1);
                    settings.setForeColor(foreColorButton.getColor());
                    settings.setBackColor(backColorButton.getColor());
                } else if (option == 2) {
                    Color defaultColor = settings.getDefaultColor();
                    foreColorButton.setProperty(9, defaultColor);
                    foreColorButton.setColor(defaultColor);
                    foreColorButton.repaint();
                    backColorButton.setProperty(9, defaultColor);
                    backColorButton.setColor(defaultColor);
                    backColorButton.repaint();
                    borderStyleBox.setBorderColor(defaultColor);
                    borderStyleBox.setFillColor(defaultColor);
                    borderStyleBox.setToolbarItem(borderStyleBox.getModel().getElementAt(settings.getLineStyle() - 1));
                    settings.setSize(5);
                    settings.setForeColor((Color) null);
                    settings.setBackColor((Color) null);
                }
                changed = true;
            } else if (kind == 1) {
                if (sub == 0) {
                    settings.setLineStyle(borderStyleBox.getSelectedIndex() + 1);
                    settings.setTypeIndex(2);
                    modeGroup.setSelectIndex(1);
                    borderStyleBox.setColorIndex(2);
                } else if (sub == 1) {
                    Color foreColor = foreColorButton.getColor();
                    settings.setForeColor(foreColor);
                    modeGroup.setSelectIndex(1);
                    if (foreColor == null) {
                        borderStyleBox.setBorderColor(settings.getForeColor());
                    } else {
                        borderStyleBox.setBorderColor(foreColor);
                    }
                    borderStyleBox.repaint();
                    settings.setTypeIndex(2);
                } else {
                    Color backColor = backColorButton.getColor();
                    settings.setBackColor(backColor);
                    modeGroup.setSelectIndex(1);
                    if (backColor == null) {
                        borderStyleBox.setFillColor(settings.getBackColor());
                    } else {
                        borderStyleBox.setFillColor(backColor);
                    }
                    borderStyleBox.repaint();
                    settings.setTypeIndex(2);
                }
                changed = true;
            } else {
                modeGroup.setSelectIndex(1);
                double spinnerValue = sizeSpinner.getValue(true);
                if (spinnerValue < 2.0) {
                    spinnerValue = 2.0;
                    sizeSpinner.setValue(spinnerValue);
                } else if (spinnerValue > 72.0) {
                    spinnerValue = 72.0;
                    sizeSpinner.setValue(spinnerValue);
                }
                if (spinnerValue != settings.getSize()) {
                    settings.setSize((int) spinnerValue);
                    settings.setTypeIndex(2);
                    sizeSpinner.setValue(spinnerValue);
                    changed = true;
                }
            }
            if (settings.isModified() && changed) {
                if (ChartUtils.isChartSelectionKind()) {
                    ChartHelper.commitChartEdit(chartView.getSurface(), chartView.getOwnerObject(), editAction, "更改标记");
                } else if (chartView.isDrawingLayer()) {
                    SheetFormulaUtil.applyFormula(chartView.getSurface(), editAction, "更改标记", sheetView.getPath(), sheetView.getSelectedIndices(), true, true, true);
                } else {
                    chartView.getSurface().getShapeMediator().fireUndoableEditUpdate(editAction, "更改标记");
                }
                CommonKit.setModified(chartView.document, chartView.chartIndex, true);
                chartView.document.getBinder().refreshView();
                updater.restoreFocusToView();
            }
        }
    }

    @Override
    public void selected(EButtonGroup buttonGroup, int index) {
        setSelectedIndex(index);
        if (buttonGroup == modeGroup) {
            applyChange(0, index, -1);
            if (index == 0) {
                removeControls();
            } else if (index == 1) {
                sizeSpinner.setValue(settings.getSize());
                addControls();
            } else if (index == 2) {
                sizeSpinner.setValue(settings.getSize());
                addControls();
            }
            borderStyleBox.repaint();
            contentPanel.updateUI();
        }
        setPanelHeight(panelHeight);
        layoutHost.doLayout();
    }

    private void addControls() {
        int labelX = LayoutMetrics.indent + LayoutMetrics.gap;
        styleLabel.added(contentPanel, labelX, LayoutMetrics.top + LayoutMetrics.lineStep * 11 + LayoutMetrics.labelGap);
        foregroundLabel.added(contentPanel, labelX, styleLabel.getY() + LayoutMetrics.rowStep * 5 + LayoutMetrics.labelGap);
        backgroundLabel.added(contentPanel, labelX, foregroundLabel.getY() + LayoutMetrics.rowStep * 5 + LayoutMetrics.labelGap);
        sizeLabel.added(contentPanel, labelX, backgroundLabel.getY() + LayoutMetrics.rowStep * 5 + LayoutMetrics.labelGap);
        borderStyleBox.added(contentPanel, 0, 0);
        foreColorButton.added(contentPanel, 0, 0, null, 0, null);
        backColorButton.added(contentPanel, 0, 0, null, 0, null);
        sizeSpinner.added(contentPanel, 0, 0);
        panelHeight = UIConstants.DPIAdjust(215);
    }

    private void removeControls() {
        contentPanel.remove(styleLabel);
        contentPanel.remove(foregroundLabel);
        contentPanel.remove(backgroundLabel);
        contentPanel.remove(borderStyleBox);
        contentPanel.remove(foreColorButton);
        contentPanel.remove(backColorButton);
        contentPanel.remove(sizeSpinner);
        contentPanel.remove(sizeLabel);
        panelHeight = UIConstants.DPIAdjust(80);
    }

    public int resolveSize(AxisSettings settings, int index) {
        if (index >= 0 && index <= 3 && settings.getTypeIndex() == 0 && settings.getSize() != sizeChoices[index]) {
            return sizeChoices[index];
        }
        return settings.getSize();
    }

    @Override
    public void stateChanged(ChangeEvent changeEvent) {
        Object source = changeEvent.getSource();
        if (this.keyEditing) return;
        if (source instanceof ESpinner && ((ESpinner) source).isKey()) return;
        validateSpinner(source);
    }

    private void validateSpinner(Object component) {
        if (component.equals(this.sizeSpinner)) {
            int errorCode = this.sizeSpinner.getErrorType();
            if (errorCode != 0) {
                this.sizeSpinner.showError(errorCode);
                if (errorCode == 3) {
                    if ((int) this.sizeSpinner.getValue() <= MIN_FONT_SIZE) {
                        this.sizeSpinner.setValue(2.0);
                    } else {
                        this.sizeSpinner.setValue(72.0);
                    }
                } else {
                    this.sizeSpinner.setValue(this.settings.getSize());
                }
            } else {
                applyChange(2, -1, -1);
            }
        }
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void setPanelHeight(int height) {
        this.panelHeight = height;
    }

    public int getPanelHeight() {
        return this.panelHeight;
    }

    public void release() {
        if (sizeSpinner != null) {
            if (sizeSpinner.getEditor() != null && sizeSpinner.getEditor().getFormatter() != null) {
                sizeSpinner.getEditor().getFormatter().commitEdit();
            }
            sizeSpinner = null;
        }

        if (backColorButton != null) {
            backColorButton.removeActionListener(this);
            backColorButton = null;
        }

        if (foreColorButton != null) {
            foreColorButton.removeActionListener(this);
            foreColorButton = null;
        }

        if (modeGroup != null) {
            modeGroup.removeEButtonGroupListener(this);
            modeGroup = null;
        }

        autoRadio = null;
        noneRadio = null;
        customRadio = null;
        borderStyleBox = null;
        settings = null;
    }

    @Override
    public void focusGained(FocusEvent focusEvent) {
    }

    @Override
    public void focusLost(FocusEvent focusEvent) {
        validateSpinner(((ETextField) focusEvent.getSource()).getParent());
    }

    @Override
    public void keyPressed(KeyEvent keyEvent) {
        Object source = keyEvent.getSource();
        if (keyEvent.getKeyCode() == 8) {
            keyEditing = true;
        } else if (keyEvent.getKeyCode() == 10) {
            keyEditing = false;
            validateSpinner(((ETextField) source).getParent());
        }
    }

    @Override
    public void keyReleased(KeyEvent keyEvent) {
    }

    @Override
    public void keyTyped(KeyEvent keyEvent) {
    }
}
