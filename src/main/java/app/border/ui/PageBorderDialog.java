/*
 * Modal dialog that edits a page border's four margins, its measure-from choice and four check-box
 * options, all held in a RecordSet, with a live preview. The constructor stores the owner and
 * settings and then builds everything: layoutComponents sizes the content width, addSpinners lays
 * out the rows, loads the settings and creates the preview, and addButtons places OK and Cancel.
 * Spinner changes and combo selections are cached in topValue, leftValue, rightValue, bottomValue
 * and unitIndex, and pushed to previewPanel. OK checks every side against 0..31 and then writes
 * back only the fields that differ, each with its changed flag. extraAction drops the component
 * references.
 */
package app.border.ui;

import game.commonkit.DlgUtility;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;

import app.ui.combo.UnitSpinnerPanel;
import doc.measure.units.UnitLabels;
import app.panel.geometry.ZoomGeometry;
import ui.LayoutMetrics;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Handles action events from OK, the measure-from combo and the check boxes, and change events
 * from the four margin spinners; check-box clicks match no branch in actionPerformed, so they are
 * read only when saving.
 */
public class PageBorderDialog extends EDialog implements ActionListener, ChangeListener {

    private ELabel metricLabel;
    private ESpinner topSpinner, bottomSpinner, leftSpinner, rightSpinner;
    private ETitle optionsTitle;
    private PagePreview previewPanel;
    /**
     * Static, so one count is shared by every instance; buildDialog passes it to init and keeps
     * whatever init returns.
     */
    private static int openCount = 0;
    /**
     * First set from text widths in layoutComponents, then possibly widened in addSpinners; later
     * rows, titles and the button positions read it, so it must be final before addButtons runs.
     */
    private int contentWidth;
    public BorderDialog2 owner;
    private RecordSet settings;
    /**
     * Cached margins stay -1 until loadSettings or an event fills them; they are what the preview
     * draws, not what gets saved.
     */
    private int topValue = -1;
    private int leftValue = -1;
    private int rightValue = -1;
    private int bottomValue = -1;
    private int unitIndex = -1;
    private EComboBox unitCombo;
    private ECheckBox alignCheck, headerWrapCheck, topmostCheck, footerWrapCheck;
    /**
     * Fixed height built only from layout constants; the buttons sit at dialogHeight minus
     * buttonOffset.
     */
    private final int dialogHeight = 5 * LayoutMetrics.titleHeight
            + 2 * LayoutMetrics.sectionSpacing + LayoutMetrics.comboHeight
            + 2 * LayoutMetrics.groupSpacing
            + ZoomGeometry.previewHeight
            + LayoutMetrics.buttonAreaHeight
            + 6 * LayoutMetrics.rowSpacing;

    /**
     * These are non-null only when settings.hasUnitLabel() is true; stateChanged tests for null to
     * choose the conversion path.
     */
    private UnitSpinnerPanel leftUnit, topUnit, bottomUnit, rightUnit;

    /**
     * The same key goes to every setLimits and convertUnitValue call, so all four sides convert
     * through one unit.
     */
    final String unitKey = "\u78C5";
    private double[] scaleSteps = {1, 0.1, 0.1, 0.01};

    private int[] decimalPlaces = {2, 2, 2, 3};


    /**
     * Modal parent; both fields must be assigned before buildDialog, since the layout reads
     * settings and the preview reads owner.
     */
    public PageBorderDialog(BorderDialog2 frame, RecordSet chartParams) {
        super(frame, true);
        this.owner = frame;
        this.settings = chartParams;
        buildDialog();
    }

    private void buildDialog() {
        setTitle("页面边框选项");
        layoutComponents();
        // Runs after layoutComponents, so init receives the final contentWidth.
        openCount = init(openCount, contentWidth, dialogHeight);
        pack();
        setResizable(false);
        // show() on a modal dialog blocks, so the constructor returns only after the dialog
        // closes.
        show();
    }

    private void layoutComponents() {
        String[] labels = {
            "段落边框和表格边界与页面边框对齐(A)",
            "环绕页眉(H)",
            "总在前面显示(L)",
            "环绕页脚(F)"
        };
        // The widths are measured from the label texts in the dialog font, not from the check
        // boxes themselves.
        FontMetrics fm = getFontMetrics(UIConstants.FONT);
        int alignWidth = fm.stringWidth(labels[0]) + 2 * LayoutMetrics.indent;
        int headerWidth = fm.stringWidth(labels[1]);
        int frontWidth = fm.stringWidth(labels[2]);
        int footerWidth = fm.stringWidth(labels[3]);
        // Width is the larger of the single align row and the three-box row; e.g. align text 200,
        // indent 10 gives 220, while boxes 60+70+60 plus 3×8 spacing plus 60 indent gives 274, so
        // 274 wins.
        contentWidth = Math.max(alignWidth, headerWidth + frontWidth + footerWidth
                + 3 * LayoutMetrics.groupSpacing + 6 * LayoutMetrics.indent);

        // Spinners come first because they may widen contentWidth, which addButtons uses for its x
        // positions.
        addSpinners();
        addButtons();
    }

    private void addSpinners() {
        new ETitle("边距", contentWidth)
                .added(panel, 0, 0);
        float step = 1.0f;
        topSpinner = new ESpinner(1.0, step, LayoutMetrics.spinnerWidth, 2,
                DlgUtility.getDefaultUnitName(), null);

        // Chooses for all four sides at once between wrapping each spinner in a UnitSpinnerPanel
        // and adding the bare spinner.
        boolean hasUnitLabel = settings.hasUnitLabel();

        if (hasUnitLabel) {
            topUnit = new UnitSpinnerPanel(this.topSpinner, -1.0f, UnitLabels.basicUnitNames);

            topUnit.setLimits(0, 31, true, false, 0, unitKey);
            topUnit.addWithLabel(panel, LayoutMetrics.indent,
                    LayoutMetrics.titleHeight, new ELabel("上(O):", 'o'),
                    LayoutMetrics.labelWidth, this);

            // Column width is the larger of the panel's preferred width and the fixed label width
            // plus the part of the panel from the spinner's x to its right edge; e.g. width 150,
            // spinner x 60, label 70 gives max(150, 160) = 160.
            double labelWidth = Math.max(topUnit.getPreferredSize().getWidth(),
                    LayoutMetrics.labelWidth + (topUnit.getPreferredSize().getWidth() - topUnit.getSpinner().getX()));

            // Widens the dialog to fit two such columns; with the example above, indent 10 and
            // column spacing 20, it becomes max(contentWidth, 40 + 320 + 20) = 380.
            contentWidth = (int) Math.max(contentWidth, 2 * LayoutMetrics.indent + 2 * labelWidth
                    + 2 * LayoutMetrics.indent + LayoutMetrics.columnSpacing);
        } else {
            topSpinner.added(panel, LayoutMetrics.indent, LayoutMetrics.titleHeight,
                    new ELabel("上(O):", 'o'),
                    LayoutMetrics.labelWidth, this);
        }

        topSpinner.addChangeListener(this);

        leftSpinner = new ESpinner(1.0, step, LayoutMetrics.spinnerWidth, 2,
                DlgUtility.getDefaultUnitName(), null);

        if (hasUnitLabel) {
            leftUnit = new UnitSpinnerPanel(this.leftSpinner, -1, UnitLabels.basicUnitNames);
            // The right column starts at half of the possibly widened contentWidth and shares the
            // top row's y.
            leftUnit.addWithLabel(panel, contentWidth / 2 + LayoutMetrics.indent,
                    topUnit.getY(), new ELabel("左(E):", 'e'),
                    LayoutMetrics.labelWidth, this);
            leftUnit.setLimits(0, 31, true, false, 0, unitKey);
        } else {
            leftSpinner.added(panel, contentWidth / 2 + LayoutMetrics.indent,
                    topSpinner.getY(), new ELabel("左(E):", 'e'),
                    LayoutMetrics.labelWidth, this);
            leftSpinner.setLimit(0, 31, true, false, 0);
        }

        leftSpinner.addChangeListener(this);
        // The second row sits one spinner height plus row spacing below the first.
        int y = LayoutMetrics.titleHeight + LayoutMetrics.spinnerHeight + LayoutMetrics.rowSpacing;
        bottomSpinner = new ESpinner(1.0, step, LayoutMetrics.spinnerWidth, 2,
                DlgUtility.getDefaultUnitName(), null);

        if (hasUnitLabel) {
            bottomUnit = new UnitSpinnerPanel(this.bottomSpinner, -1, UnitLabels.basicUnitNames);
            bottomUnit.addWithLabel(panel, LayoutMetrics.indent,
                    y, new ELabel("下(M):", 'm'),
                    LayoutMetrics.labelWidth, this);
            bottomUnit.setLimits(0, 31, true, false, 0, unitKey);
        } else {
            bottomSpinner.added(panel, LayoutMetrics.indent,
                    y, new ELabel("下(M):", 'm'),
                    LayoutMetrics.labelWidth, this);
            bottomSpinner.setLimit(0, 31, true, false, 0);
        }

        bottomSpinner.addChangeListener(this);
        rightSpinner = new ESpinner(1.0, step, LayoutMetrics.spinnerWidth, 2,
                DlgUtility.getDefaultUnitName(), null);

        if (hasUnitLabel) {
            rightUnit = new UnitSpinnerPanel(this.rightSpinner, -1, UnitLabels.basicUnitNames);
            rightUnit.addWithLabel(panel,
                    contentWidth / 2 + LayoutMetrics.indent,
                    y, new ELabel("右(G):", 'g'),
                    LayoutMetrics.labelWidth, this);
            rightUnit.setLimits(0, 31, true, false, 0, unitKey);
        } else {
            rightSpinner.added(panel,
                    contentWidth / 2 + LayoutMetrics.indent,
                    y, new ELabel("右(G):", 'g'),
                    LayoutMetrics.labelWidth, this);
            rightSpinner.setLimit(0, 31, true, false, 0);
        }

        rightSpinner.addChangeListener(this);
        int y2 = y + (LayoutMetrics.spinnerHeight + LayoutMetrics.rowSpacing);

        metricLabel = new ELabel("度量依据(R):", 'r');
        unitCombo = new EComboBox(new Object[]{"文字", "页边"}, LayoutMetrics.comboWidth);

        unitCombo.setPreferredSize(new Dimension(LayoutMetrics.comboWidth, LayoutMetrics.comboHeight));

        // -1 is passed as the label width here, unlike the fixed labelWidth used on the spinner
        // rows.
        unitCombo.added(panel, LayoutMetrics.indent, y2, metricLabel, -1, this);
        // Leaves a title height of space below the combo before the options title.
        int y3 = y2 + (LayoutMetrics.titleHeight + LayoutMetrics.comboHeight);

        optionsTitle = new ETitle("选项", contentWidth);
        optionsTitle.added(panel, 0, y3);
        y3 += LayoutMetrics.titleHeight;

        alignCheck = new ECheckBox(
                "段落边框和表格边界与页面边框对齐(A)",
                true, 'A', this);

        alignCheck.added(panel, 2 * LayoutMetrics.indent, y3);
        int y4 = y3 + (LayoutMetrics.titleHeight + LayoutMetrics.rowSpacing);
        topmostCheck = new ECheckBox("总在前面显示(L)", true, 'L', this);
        topmostCheck.added(panel, 2 * LayoutMetrics.indent, y4);

        headerWrapCheck = new ECheckBox("环绕页眉(H)", true, 'H', this);

        // Header and footer boxes are placed to the right of the measured width of the boxes
        // before them, so their x depends on the rendered text.
        headerWrapCheck.added(panel,
                3 * LayoutMetrics.indent + topmostCheck.getWidth(),
                y4);

        footerWrapCheck = new ECheckBox("环绕页脚(F)", true, 'f', this);

        footerWrapCheck.added(panel, 3 * LayoutMetrics.indent + topmostCheck.getWidth()
                + headerWrapCheck.getWidth() + LayoutMetrics.indent, y4);

        // Loading happens before the combo and check-box listeners are attached below, so the
        // selections made here don't reach actionPerformed through them.
        if (settings != null) {
            loadSettings();
        }

        y4 += LayoutMetrics.groupSpacing;

        ETitle previewTitle = new ETitle("预览", contentWidth);
        previewTitle.added(panel, 0, y4);
        int y5 = y4 + (LayoutMetrics.titleHeight + LayoutMetrics.rowSpacing);

        // The preview is created only after loading, and it receives the cached values just below;
        // when settings is null these are still -1.
        previewPanel = new PagePreview(owner,
                ZoomGeometry.previewWidth + 2 * LayoutMetrics.indent, ZoomGeometry.previewHeight, null);

        EBeanUtilities.added(previewPanel, panel,
                2 * LayoutMetrics.indent, y5,
                ZoomGeometry.previewWidth + 2 * LayoutMetrics.indent,
                ZoomGeometry.previewHeight);

        previewPanel.setMargins(topValue,
                leftValue, rightValue, bottomValue, unitIndex);

        // Attached last, because actionPerformed reads previewPanel, which exists only from this
        // point.
        unitCombo.addActionListener(this);
        alignCheck.addActionListener(this);
        headerWrapCheck.addActionListener(this);
        topmostCheck.addActionListener(this);
        footerWrapCheck.addActionListener(this);
    }

    private void loadSettings() {
        // -1 means no stored measure basis: all sides get 24, the combo gets index 1 and the three
        // wrap/align boxes are disabled; topmostCheck is never disabled.
        if (settings.getMeasureFrom() == -1) {
            this.leftSpinner.setValue(24.0D);
            this.rightSpinner.setValue(24.0D);
            this.topSpinner.setValue(24.0D);
            this.bottomSpinner.setValue(24.0D);

            this.unitCombo.setSelectedIndex(1);

            this.alignCheck.setEnabled(false);
            this.headerWrapCheck.setEnabled(false);
            this.footerWrapCheck.setEnabled(false);
        } else {
            this.leftSpinner.setValue(settings.getLeftMargin());
            this.rightSpinner.setValue(settings.getRightMargin());

            this.topSpinner.setValue(settings.getTopMargin());
            this.bottomSpinner.setValue(settings.getBottomMargin());

            // 0 selects index 0 and enables the boxes, 1 selects index 1 and disables them; any
            // other value loads the margins but leaves the combo and the enabled states as they
            // were.
            if (settings.getMeasureFrom() == 0) {
                this.unitCombo.setSelectedIndex(0);

                this.alignCheck.setEnabled(true);
                this.headerWrapCheck.setEnabled(true);
                this.footerWrapCheck.setEnabled(true);
            } else if (settings.getMeasureFrom() == 1) {
                this.unitCombo.setSelectedIndex(1);

                this.alignCheck.setEnabled(false);
                this.headerWrapCheck.setEnabled(false);
                this.footerWrapCheck.setEnabled(false);
            }
        }

        this.alignCheck.setSelected(settings
                .isAlignWithPageBorder());

        this.headerWrapCheck.setSelected(settings
                .isSurroundHeader());

        this.topmostCheck.setSelected(settings
                .isAlwaysInFront());

        this.footerWrapCheck.setSelected(settings
                .isSurroundFooter());

        // The casts truncate, so a spinner holding 24.7 is cached as 24.
        this.topValue = (int) topSpinner.getValue();
        this.leftValue = (int) leftSpinner.getValue();
        this.rightValue = (int) rightSpinner.getValue();
        this.bottomValue = (int) bottomSpinner.getValue();

        this.leftSpinner.setEventFlag(true);
        this.rightSpinner.setEventFlag(true);
        this.topSpinner.setEventFlag(true);
        this.bottomSpinner.setEventFlag(true);

        // Cached after every selectedIndex call above, so it reflects the combo's final state.
        this.unitIndex = unitCombo.getSelectedIndex();
    }

    private void addButtons() {
        // OK sits one button width plus indent left of Cancel, and Cancel's right edge lines up
        // with contentWidth; ok and cancel are inherited fields.
        this.ok = new EButton("确定", this.panel,
                contentWidth - 2 * LayoutMetrics.buttonWidth - LayoutMetrics.indent,
                dialogHeight - LayoutMetrics.buttonOffset, this);
        this.cancel = new EButton("取消", this.panel,
                contentWidth - LayoutMetrics.buttonWidth,
                dialogHeight - LayoutMetrics.buttonOffset, this);
        this.ok.addActionListener(this);

    }

    @Override
    protected void processKeyEvent(KeyEvent key) {
        // Keys held with Ctrl or Alt go straight to the base class with no local handling.
        int modifier = key.getModifiers() & (InputEvent.CTRL_MASK | InputEvent.ALT_MASK);
        if (modifier != 0) {
            super.processKeyEvent(key);
            return;
        }
        int type = key.getID();
        int eHashCode = key.getKeyCode();
        if (type == KeyEvent.KEY_PRESSED) {
            // A pressed Escape writes the current values into settings before the base class
            // handles the key.
            if (eHashCode == KeyEvent.VK_ESCAPE) {
                this.saveSettings();
            }
        }
        super.processKeyEvent(key);
    }

    private void saveSettings() {
        // Only fields that differ from settings are written, and each write also sets that field's
        // changed flag, so a reader can tell edited fields from untouched ones; with null settings
        // nothing happens.
        if (settings != null) {
            int top = valueIfChanged(settings.getTopMargin(), topSpinner);
            if (top != Integer.MAX_VALUE) {
                settings.setTopMarginChanged(true);
                settings.setTopMargin(top);
            }
            int bottom = valueIfChanged(settings.getBottomMargin(), bottomSpinner);
            if (bottom != Integer.MAX_VALUE) {
                settings.setBottomMarginChanged(true);
                settings.setBottomMargin(bottom);
            }
            int left = valueIfChanged(settings.getLeftMargin(), leftSpinner);
            if (left != Integer.MAX_VALUE) {
                settings.setLeftMarginChanged(true);
                settings.setLeftMargin(left);
            }
            int right = valueIfChanged(settings.getRightMargin(), rightSpinner);
            if (right != Integer.MAX_VALUE) {
                settings.setRightMarginChanged(true);
                settings.setRightMargin(right);
            }
            if (settings.isSurroundFooter() != this.footerWrapCheck.isSelected()) {
                settings.setSurroundFooterChanged(true);
                settings.setSurroundFooter(footerWrapCheck.isSelected());
            }
            // Measure-from is stored as the combo index, so 0 and 1 match the values loadSettings
            // reads.
            if (settings.getMeasureFrom() != this.unitCombo.getSelectedIndex()) {
                settings.setMeasureFromChanged(true);
                settings.setMeasureFrom(unitCombo.getSelectedIndex());
            }
            if (settings.isAlignWithPageBorder() != this.alignCheck.isSelected()) {
                settings.setAlignWithPageBorderChanged(true);
                settings.setAlignWithPageBorder(alignCheck.isSelected());
            }
            if (settings.isSurroundHeader() != this.headerWrapCheck.isSelected()) {
                settings.setSurroundHeaderChanged(true);
                settings.setSurroundHeader(headerWrapCheck.isSelected());
            }
            if (settings.isAlwaysInFront() != this.topmostCheck.isSelected()) {
                settings.setAlwaysInFrontChanged(true);
                settings.setAlwaysInFront(topmostCheck.isSelected());
            }
        }
    }

    // Returns the spinner's value in points, or Integer.MAX_VALUE when it equals currentValue.
    int valueIfChanged(int currentValue, ESpinner spinner) {
        int updatedValue;
        // When the spinner sits in a UnitSpinnerPanel, the value is converted through unitKey;
        // otherwise the raw spinner value is used. Either way it is truncated to int.
        if ((spinner.getParent()) instanceof UnitSpinnerPanel) {
            updatedValue = (int) ((UnitSpinnerPanel) spinner.getParent())
                    .convertUnitValue(unitKey);
        } else {
            updatedValue = (int) spinner.getValue();
        }
        // Integer.MAX_VALUE is the no-change signal; e.g. a stored 24 and a spinner at 24.9
        // truncate to the same 24, so that margin is not written.
        return currentValue != updatedValue ? updatedValue : Integer.MAX_VALUE;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source.equals(ok)) {
            // Sides are checked top, bottom, left, right. The first one out of range returns with
            // nothing saved and the dialog still open. checkOutOfRange takes max before min.
            int min = 0, max = 31;

            if (DlgUtility.checkOutOfRange(this, max, min, this.topSpinner, DlgUtility.getDefaultUnitName(), true)) {
                return;
            }

            if (DlgUtility.checkOutOfRange(this, max, min, this.bottomSpinner, DlgUtility.getDefaultUnitName(), true)) {
                return;
            }
            if (DlgUtility.checkOutOfRange(this, max, min, this.leftSpinner, DlgUtility.getDefaultUnitName(), true)) {
                return;
            }
            if (DlgUtility.checkOutOfRange(this, max, min, this.rightSpinner, DlgUtility.getDefaultUnitName(), true)) {
                return;
            }
            // Reached only when all four sides are within range; settings are written and then the
            // dialog closes.
            this.saveSettings();
            this.close();
        } else if (source.equals(unitCombo)) {

            // Switching the basis resets the margins: index 0 enables the three boxes and sets top
            // and bottom to 1 and left and right to 4; any other index clears and disables align,
            // disables header and footer wrap, and sets every side to 24.
            if (this.unitCombo.getSelectedIndex() == 0) {

                this.alignCheck.setEnabled(true);
                this.headerWrapCheck.setEnabled(true);
                this.footerWrapCheck.setEnabled(true);

                this.topSpinner.setValue(1.0);
                this.bottomSpinner.setValue(1.0);
                this.leftSpinner.setValue(4.0);
                this.rightSpinner.setValue(4.0);
            } else {

                this.alignCheck.setSelected(false);
                this.alignCheck.setEnabled(false);
                this.headerWrapCheck.setEnabled(false);
                this.footerWrapCheck.setEnabled(false);

                this.topSpinner.setValue(24.0);
                this.bottomSpinner.setValue(24.0);
                this.leftSpinner.setValue(24.0);
                this.rightSpinner.setValue(24.0);
            }
            // Re-caches all four sides and the index so the preview redraws with the new defaults
            // at once.
            this.topValue = (int) this.topSpinner.getValue();
            this.leftValue = (int) this.leftSpinner.getValue();
            this.rightValue = (int) this.rightSpinner.getValue();
            this.bottomValue = (int) this.bottomSpinner.getValue();
            this.unitIndex = this.unitCombo.getSelectedIndex();
            this.previewPanel.setMargins(topValue, leftValue, rightValue,
                    bottomValue,
                    unitIndex);
            this.previewPanel.repaint();
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        int max = 31;
        Object source = e.getSource();
        // For the changed side, a unit panel whose showDialog(true) returns false supplies its
        // converted value; otherwise the spinner value is taken only when getValue(true) is at
        // most 31, so typing 40 keeps the old cached value.
        if (source == topSpinner) {

            if (topUnit != null) {
                if (!topUnit.showDialog(true)) {
                    this.topValue = ((int) topUnit.convertUnitValue(unitKey));
                } else {
                    if ((int) topSpinner.getValue(true) <= max) {
                        this.topValue = (int) topSpinner.getValue();
                    }
                }
            } else {
                if ((int) topSpinner.getValue(true) <= max) {
                    this.topValue = (int) topSpinner.getValue();
                }
            }

        } else if (source == leftSpinner) {

            if (leftUnit != null) {
                if (!this.leftUnit.showDialog(true)) {
                    this.leftValue = (int) leftUnit.convertUnitValue(unitKey);
                } else {
                    if ((int) leftSpinner.getValue(true) <= max) {
                        this.leftValue = (int) leftSpinner.getValue();
                    }
                }
            } else {
                if ((int) leftSpinner.getValue(true) <= max) {
                    this.leftValue = (int) leftSpinner.getValue();
                }
            }

        } else if (source == rightSpinner) {

            if (rightUnit != null) {
                if (!this.rightUnit.showDialog(true)) {
                    this.rightValue = ((int) rightUnit.convertUnitValue(unitKey));
                } else {
                    if ((int) rightSpinner.getValue(true) <= max) {
                        this.rightValue = (int) rightSpinner.getValue();
                    }
                }
            } else {
                if ((int) rightSpinner.getValue(true) <= max) {
                    this.rightValue = (int) rightSpinner.getValue();
                }
            }

        } else if (source == bottomSpinner) {

            if (bottomUnit != null) {
                if (!this.bottomUnit.showDialog(true)) {
                    this.bottomValue = (int)bottomUnit.convertUnitValue(unitKey);
                } else {
                    if ((int) bottomSpinner.getValue(true) <= max) {
                        this.bottomValue = (int) bottomSpinner.getValue();
                    }
                }
            } else {
                if ((int) bottomSpinner.getValue(true) <= max) {
                    this.bottomValue = (int) bottomSpinner.getValue();
                }
            }
        }
        // The preview is redrawn after every change event, even when the cached value was kept.
        this.previewPanel.setMargins(topValue, leftValue, rightValue,
                bottomValue, unitIndex);
        this.previewPanel.repaint();
    }

    @Override
    protected void extraAction() {
        // The null check releases the preview only once; after that the field is null and a second
        // call skips it.
        if (previewPanel != null) {
            previewPanel.release();
            previewPanel = null;
        }
        // Drops the references to the components, owner and settings; after this the handlers
        // above can no longer use them.
        topSpinner = rightSpinner = leftSpinner = bottomSpinner = null;
        owner = null;
        optionsTitle = null;
        metricLabel = null;
        settings = null;
        unitCombo = null;
        alignCheck = headerWrapCheck = topmostCheck = footerWrapCheck = null;
    }
}
