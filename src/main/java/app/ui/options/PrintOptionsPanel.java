/*
 * Builds an options page of check boxes for on-screen marks and for printing, seeds them from the
 * application options and the active editor, and writes back only the values the user changed. The
 * constructor runs loadSettings, which copies the current values into the flag fields. It then
 * runs layoutControls, which creates each box checked from those flags, and refreshControls, which
 * sets the hidden-text mode combo's enabled state. applySettings later compares each box against
 * its flag, so the flags must not change between loading and applying. Each changed value goes to
 * DocumentSettings, PrintSettings or the options object and, when tracking is on, is recorded with
 * DocumentTracker; clearReference detaches the one listener and drops references.
 */
package app.ui.options;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import game.commonkit.ShapeObjectUtils;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.file.print.PrintController;
import emo.file.print.PrintSettings;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;

import app.attrs.ChangeEvent2;
import app.barcode.ShapeEditor;
import app.barcode.ShapeLayoutUtil;
import app.backup.settings.DialogResources;
import app.doc.util.ActionContext;
import app.doc.util.EditorHelper;
import app.macro.support.tracking.DocumentTracker;
import app.options.proofing.OptionDialog;
import app.options.proofing.OptionPanel;
import app.settings.DocumentSettings;
import app.style2.WpDocument;

import app.doc.model.DocumentModel;

import ui.LayoutMetrics;
import ui.dialog.DialogMetrics2;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;

/**
 * 打印选项面板
 * 显示/标记：制表符、隐藏文字、段落符号、空格、格式标记、控制字符
 * 打印选项：背景色/图片、文档属性、隐藏文字模式（不打印/打印/套打）
 * 双面打印选项、其他选项
 *
 */
public class PrintOptionsPanel extends EPanel implements OptionPanel, ActionListener {

    protected int printSetting;

    /**
     * The constructor casts the dialog it receives to OptionDialog, so a dialog of any other type
     * fails there with ClassCastException.
     */
    protected OptionDialog dialog;
    protected AppContext2 appContext;
    /**
     * loadSettings sets these two only when an active editor is found; otherwise they stay null.
     */
    private DocumentModel document;
    private ActionContext docView;

    private ECheckBox tabCheck;
    private ECheckBox hiddenTextCheck;
    private ECheckBox paragraphMarkCheck;
    private ECheckBox spaceCheck;
    private ECheckBox showAllFormatCheck;
    private ECheckBox showControlCheck;
    private ELabel duplexLabel;
    private ECheckBox frontPageCheck;
    private ECheckBox backPageCheck;
    private ECheckBox printBackgroundCheck;
    private ECheckBox updateFieldsCheck;
    private ECheckBox reversePageCheck;
    private ECheckBox printPropsCheck;
    private ECheckBox printHiddenCheck;
    private EComboBox hiddenModeCombo;

    /**
     * These flags hold the values as they were at load time. applySettings treats any box whose
     * state differs from its flag as a change, and a box left as loaded writes nothing.
     */
    private boolean tabMarkFlag;
    private boolean hiddenTextFlag;
    private boolean paragraphMarkFlag;
    private boolean spaceMarkFlag;
    private boolean formatMarkFlag;
    private boolean controlCharFlag;
    private boolean frontPageFlag;
    /**
     * loadSettings replaces this initial true, and it runs in the constructor before any box is
     * built.
     */
    private boolean backPageFlag = true;
    private boolean updateFieldsFlag;
    private boolean printPropsFlag;
    private boolean printHiddenFlag;
    /**
     * This is the combo index at load time: 1 when the stored boolean is true and 0 otherwise.
     * applySettings compares the selected index against it.
     */
    private int hiddenModeIndex;
    private boolean hiddenModeFlag;
    private boolean printBackgroundFlag;
    private boolean reversePageFlag;

    /**
     * 构造函数
     * @param appContext 应用上下文
     * @param dialog 对话框
     */
    public PrintOptionsPanel(AppContext2 appContext, EDialog dialog) {
        this.appContext = appContext;
        this.dialog = (OptionDialog) dialog;

        // The order matters because the boxes read the flags when they are created, and
        // refreshControls reads hiddenModeCombo and printHiddenCheck, which exist only after
        // layoutControls.
        loadSettings();

        layoutControls();

        refreshControls();

        // getSize is overridden to return fixed panel dimensions, so this gives the panel that
        // constant size.
        setSize(getSize());
    }

    /**
     * 加载设置
     */
    @Override
    public void loadSettings() {
        DocumentSettings documentSettings = this.appContext.getOptions();
        // The paragraph-mark box is seeded from isSnapEnabled, and applySettings writes it back
        // through setSnapToGrid.
        this.paragraphMarkFlag = documentSettings.isSnapEnabled();

        this.docView = EditorHelper.getActiveEditor(this.appContext);

        // Without an active editor, the five editor-based flags keep their field defaults of false
        // and document stays null.
        if (this.docView != null) {
            this.document = this.docView.getDocument();
            this.formatMarkFlag = documentSettings.isFrozen(this.document);
            this.tabMarkFlag = this.docView.isTabMarksShown();
            this.spaceMarkFlag = this.docView.isSpaceMarksShown();
            this.hiddenTextFlag = this.docView.isHiddenTextShown();
            this.controlCharFlag = documentSettings.isRightToLeft();
        }

        this.frontPageFlag = documentSettings.isDuplexFront();
        this.backPageFlag = documentSettings.isDuplexBack();
        this.updateFieldsFlag = documentSettings.isUpdateFields();

        this.reversePageFlag = this.appContext.getOptions().isReversePrint();
        this.printPropsFlag = documentSettings.isPrintProperties();
        this.printHiddenFlag = documentSettings.isPrintHiddenText();

        // This boolean picks the initial combo entry below.
        this.hiddenModeFlag = documentSettings.getActionListeners();

        // Initialize hidden text mode index from settings
        if (this.hiddenModeFlag) {
            this.hiddenModeIndex = 1;
        } else {
            this.hiddenModeIndex = 0;
        }

        this.printBackgroundFlag = this.appContext.getOptions().isPrintBackground2();
    }

    /**
     * 布局控件
     */
    @Override
    public void layoutControls() {
        FontMetrics fontMetrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
        // Both coordinates start one group gap plus one small gap in from the top-left corner, and
        // y grows downward by one row per control.
        int x = LayoutMetrics.groupGap + LayoutMetrics.smallGap;
        int y = LayoutMetrics.groupGap + LayoutMetrics.smallGap;

        // The boxes sit one indent to the right of the section labels, which are placed at x minus
        // that indent.
        x += DialogMetrics2.indent;

        // 显示/标记 标签
        y += this.dialog.addLabel("始终在屏幕上显示这些格式标记", this, x - DialogMetrics2.indent, y);

        this.tabCheck = new ECheckBox("制表符(T)", this.tabMarkFlag, 'T', this.dialog);
        this.hiddenTextCheck = new ECheckBox("隐藏文字(D)", this.hiddenTextFlag, 'd', this.dialog);
        this.paragraphMarkCheck = new ECheckBox("段落标记(M)", this.paragraphMarkFlag, 'M', this.dialog);
        this.spaceCheck = new ECheckBox("空格(S)", this.spaceMarkFlag, 'S', this.dialog);
        this.showAllFormatCheck = new ECheckBox("显示所有格式标记(A)", this.formatMarkFlag, 'A', this.dialog);
        this.showControlCheck = new ECheckBox("显示控制字符(H)", this.controlCharFlag, 'H', this.dialog);

        this.tabCheck.added(this, x, y);
        y += LayoutMetrics.checkBoxHeight;
        this.spaceCheck.added(this, x, y);
        y += LayoutMetrics.checkBoxHeight;
        this.paragraphMarkCheck.added(this, x, y);
        y += LayoutMetrics.checkBoxHeight;
        this.hiddenTextCheck.added(this, x, y);
        y += LayoutMetrics.checkBoxHeight;
        this.showAllFormatCheck.added(this, x, y);
        // The extra group gap separates the marks section from the print section.
        y += LayoutMetrics.checkBoxHeight + LayoutMetrics.groupGap;

        // 打印选项 标签
        y += this.dialog.addLabel("打印选项", this, x - DialogMetrics2.indent, y);

        this.printBackgroundCheck = new ECheckBox("打印背景色和图像(B)", this.printBackgroundFlag, 'B', this.dialog);
        this.printBackgroundCheck.added(this, x, y);
        y += LayoutMetrics.checkBoxHeight;

        this.printPropsCheck = new ECheckBox("打印文档属性(P)", this.printPropsFlag, 'P', this.dialog);
        this.printPropsCheck.added(this, x, y);
        y += LayoutMetrics.checkBoxHeight;

        this.printHiddenCheck = new ECheckBox("打印隐藏文字(X)", this.printHiddenFlag, 'X', this.dialog);
        // y is not advanced after this box, so the combo added below shares its row.
        this.printHiddenCheck.added(this, x, y);

        // 计算隐藏文字模式下拉框宽度
        int comboBoxWidth = Math.max(fontMetrics.stringWidth("不打印隐藏文字"),
                Math.max(fontMetrics.stringWidth("打印隐藏文字"), fontMetrics.stringWidth("套打隐藏文字")))
                + LayoutMetrics.comboPadding * 2;

        // The width is the widest of the three mode strings measured in the dialog font, plus
        // padding on both sides. This lets the longest entry fit.
        this.hiddenModeCombo = new EComboBox(DialogResources.hiddenTextOptions, comboBoxWidth);
        this.hiddenModeCombo.setSelectedIndex(this.hiddenModeIndex);
        // The combo is placed right of the print-hidden box, at indent plus the box width plus a
        // checkbox-height gap, on the same y.
        this.hiddenModeCombo.added(this, DialogMetrics2.indent + this.printHiddenCheck.getWidth()
                + LayoutMetrics.checkBoxHeight, y);
        // This box is the only one with a listener; actionPerformed uses its clicks to enable or
        // disable the combo.
        this.printHiddenCheck.addActionListener(this);
        y += LayoutMetrics.checkBoxHeight;

        this.reversePageCheck = new ECheckBox("逆页序打印(V)", this.reversePageFlag, 'V', this.dialog);
        this.reversePageCheck.added(this, x, y);
        y += LayoutMetrics.checkBoxHeight;

        this.updateFieldsCheck = new ECheckBox("打印前更新域(F)", this.updateFieldsFlag, 'F', this.dialog);
        this.updateFieldsCheck.added(this, x, y);
        y += LayoutMetrics.checkBoxHeight + LayoutMetrics.smallGap;

        // 双面打印选项 标签
        this.duplexLabel = new ELabel("双面打印选项");
        this.duplexLabel.added(this, x, y);
        // The label row takes labelHeight, and a small gap separates it from the two duplex boxes.
        y += LayoutMetrics.labelHeight + LayoutMetrics.smallGap;

        // 正面/背面 单选按钮
        this.frontPageCheck = new ECheckBox("纸张正面(R)", this.frontPageFlag, 'R', this.dialog);
        // The duplex choices are indented one step further than their label.
        this.frontPageCheck.added(this, x + DialogMetrics2.indent, y);
        y += LayoutMetrics.checkBoxHeight;

        this.backPageCheck = new ECheckBox("纸张背面(C)", this.backPageFlag, 'C', this.dialog);
        this.backPageCheck.added(this, x + DialogMetrics2.indent, y);

        // 互斥按钮组
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(this.frontPageCheck);
        buttonGroup.add(this.backPageCheck);
    }

    /**
     * 是否适用
     * @return 是否适用
     */
    @Override
    public boolean isApplicable() {
        // The panel is always offered, whatever document or editor is active.
        return true;
    }

    /**
     * 获取面板尺寸
     * @return 尺寸
     */
    @Override
    public Dimension getSize() {
        return new Dimension(DialogMetrics2.panelWidth, DialogMetrics2.panelHeight);
    }

    /**
     * 刷新控件状态
     */
    @Override
    public void refreshControls() {
        // The combo is enabled only while the print-hidden box is both enabled and checked. The
        // load-time index is then reapplied to it.
        this.hiddenModeCombo.setEnabled(this.printHiddenCheck.isEnabled()
                && this.printHiddenCheck.isSelected());
        this.hiddenModeCombo.setSelectedIndex(this.hiddenModeIndex);
    }

    /**
     * 应用设置
     */
    @Override
    public void applySettings() {
        DocumentSettings documentSettings = this.appContext.getOptions();

        boolean tabMarkChecked = this.tabCheck.isSelected();
        boolean trackEnabled = this.appContext.isTrackingEnabled();
        // These print settings, obtained for index 1, receive the field, properties, hidden-text
        // and background changes below.
        PrintController printController = new PrintController(this.appContext, 1);
        PrintSettings printSettings = printController.getSettingsFor(1);

        // Every option follows the same pattern: write only when the box differs from its
        // snapshot, then record the new value if tracking was on when this method began.
        if (this.tabMarkFlag != tabMarkChecked) {
            documentSettings.applyAllowDrag(this.appContext, tabMarkChecked);
            if (trackEnabled) {
                DocumentTracker.trackAllowDrag(tabMarkChecked);
            }
        }

        boolean spaceMarkChecked = this.spaceCheck.isSelected();
        if (this.spaceMarkFlag != spaceMarkChecked) {
            documentSettings.applyAllowDrop(this.appContext, spaceMarkChecked);
            if (trackEnabled) {
                DocumentTracker.trackAllowDrop(spaceMarkChecked);
            }
        }

        boolean paragraphMarkChecked = this.paragraphMarkCheck.isSelected();
        if (this.paragraphMarkFlag != paragraphMarkChecked) {
            documentSettings.setSnapToGrid(this.appContext, paragraphMarkChecked);
            if (trackEnabled) {
                DocumentTracker.trackSnap(paragraphMarkChecked);
            }
        }

        boolean hiddenTextChecked = this.hiddenTextCheck.isSelected();
        // The XOR is true exactly when the box changed. It is kept in a variable because the
        // redraw block below also needs it.
        boolean hiddenTextChanged = this.hiddenTextFlag ^ hiddenTextChecked;
        if (hiddenTextChanged) {
            documentSettings.setAutoFilterEnabled(this.appContext, hiddenTextChecked);
            if (trackEnabled) {
                DocumentTracker.trackAutoFilter(hiddenTextChecked);
            }
        }

        boolean formatMarkChecked = this.showAllFormatCheck.isSelected();
        boolean formatMarkChanged = this.formatMarkFlag ^ formatMarkChecked;
        if (formatMarkChanged) {
            documentSettings.applyFrozenTo(this.appContext, this.document, formatMarkChecked);
            if (trackEnabled) {
                DocumentTracker.trackFrozen(formatMarkChecked);
            }
        }

        boolean controlCharChecked = this.showControlCheck.isSelected();
        if (this.controlCharFlag != controlCharChecked) {
            documentSettings.applyRightToLeft(this.appContext, controlCharChecked);
        }

        boolean frontPageChecked = this.frontPageCheck.isSelected();
        if (this.frontPageFlag != frontPageChecked) {
            this.appContext.getOptions().setDuplexFront(frontPageChecked);
            if (trackEnabled) {
                DocumentTracker.recordPrintFront(frontPageChecked);
            }
        }

        // The redraw runs when hidden-text display or the all-marks setting changed. When only
        // hidden text changed, a change event covering 0 to findRunEnd(0) is fired first. When the
        // all-marks setting changed, no event is fired here, since applyFrozenTo already ran
        // above.
        if (hiddenTextChanged || formatMarkChanged) {
            if (!formatMarkChanged) {
                ChangeEvent2 changeEvent = new ChangeEvent2(this.document, 0L, this.document.findRunEnd(0L),
                        4, 1048576);
                ((WpDocument) this.document).fireChangedUpdate(changeEvent);
            }

            // beginUpdate pairs with the endUpdate at the end of this block, and the shape work
            // runs between them.
            this.docView.beginUpdate();

            // Groups are flattened so that shapes nested inside groups also get their text boxes
            // recalculated.
            ISolidObject[] shapes = ShapeObjectUtils.flattenGroupArray(ShapeLayoutUtil.getAllObjects(this.document));

            IShapeMediator shapeMediator = this.docView.getShapeMediator();
            // A null shape array or a missing mediator skips recalculation, but the steps after
            // this block still run.
            if (shapes != null && shapeMediator != null) {
                for (int i = 0; i < shapes.length; i++) {
                    shapeMediator.getView().recalcTextBox(shapes[i], 0);
                }
            }

            // The mediator is cast to ShapeEditor to reach its view, its selection and
            // synchronizeState.
            ShapeView shapeView = ((ShapeEditor) this.docView.getShapeMediator()).getView();
            ISolidObject[] selectedObjects = ((ShapeEditor) this.docView.getShapeMediator()).getSelectedObjects(4);

            if (selectedObjects != null && selectedObjects.length > 0) {
                for (int i = 0; i < selectedObjects.length; i++) {
                    // Objects of type 7 stay selected and all others are deselected. The same
                    // array is then passed to synchronizeState.
                    if (selectedObjects[i].getObjectType() != 7) {
                        selectedObjects[i].setSelected(shapeView, false);
                    }
                }
            }

            ((ShapeEditor) this.docView.getShapeMediator()).synchronizeState(selectedObjects);
            this.docView.endUpdate();
        }

        // The back-side value is checked and written on its own, separately from the front-side
        // value above.
        boolean backPageChecked = this.backPageCheck.isSelected();
        if (this.backPageFlag != backPageChecked) {
            this.appContext.getOptions().setDuplexBack(backPageChecked);
            if (trackEnabled) {
                DocumentTracker.recordPrintBack(backPageChecked);
            }
        }

        boolean updateFieldsChecked = this.updateFieldsCheck.isSelected();
        if (this.updateFieldsFlag != updateFieldsChecked) {
            printSettings.setUpdateFields(this.appContext, updateFieldsChecked);
            if (trackEnabled) {
                DocumentTracker.recordUpdateFields(updateFieldsChecked);
            }
        }

        boolean reversePageChecked = this.reversePageCheck.isSelected();
        if (this.reversePageFlag != reversePageChecked) {
            this.appContext.getOptions().setReversePrint(reversePageChecked);
            if (trackEnabled) {
                DocumentTracker.recordReversePrint(reversePageChecked);
            }
        }

        boolean printPropsChecked = this.printPropsCheck.isSelected();
        if (this.printPropsFlag != printPropsChecked) {
            printSettings.setPrintProperties(this.appContext, printPropsChecked);
            if (trackEnabled) {
                DocumentTracker.recordDocProperties(printPropsChecked);
            }
        }

        boolean printHiddenChecked = this.printHiddenCheck.isSelected();
        if (this.printHiddenFlag != printHiddenChecked) {
            printSettings.setPrintHiddenText(this.appContext, printHiddenChecked);
            if (trackEnabled) {
                DocumentTracker.recordPrintHidden(printHiddenChecked);
            }
        }

        int hiddenModeSelected = this.hiddenModeCombo.getSelectedIndex();
        // Any index other than 0 counts as true. For example, loaded index 0 with 2 selected
        // writes true, and loaded 1 with 0 selected writes false. When the index is unchanged,
        // nothing is written.
        boolean hiddenModeChecked = hiddenModeSelected != 0;
        if (this.hiddenModeIndex != hiddenModeSelected) {
            this.appContext.getOptions().setPrintOverprint(hiddenModeChecked);
            if (trackEnabled) {
                DocumentTracker.recordHiddenTextMode(hiddenModeChecked);
            }
        }

        boolean printBackgroundChecked = this.printBackgroundCheck.isSelected();
        if (this.printBackgroundFlag != printBackgroundChecked) {
            printSettings.setPrintBackgroundColors(this.appContext, printBackgroundChecked);
            if (trackEnabled) {
                DocumentTracker.recordPrintBackground(printBackgroundChecked);
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Unlike refreshControls, this ignores whether the box is enabled and follows only its
        // checked state. Focus is then returned to the box.
        if (e.getSource() == this.printHiddenCheck) {
            this.hiddenModeCombo.setEnabled(this.printHiddenCheck.isSelected());
            this.printHiddenCheck.requestFocus();
        }
    }

    @Override
    public void clearReference() {
        // The null check covers a panel whose box was never created.
        if (this.printHiddenCheck != null) {
            this.printHiddenCheck.removeActionListener(this);
        }

        // Clearing these fields lets the controls, document and context become unreachable from
        // this panel once the dialog drops it.
        this.tabCheck = null;
        this.hiddenTextCheck = null;
        this.paragraphMarkCheck = null;
        this.spaceCheck = null;
        this.showAllFormatCheck = null;
        this.showControlCheck = null;
        this.duplexLabel = null;
        this.frontPageCheck = null;
        this.backPageCheck = null;
        this.updateFieldsCheck = null;
        this.printPropsCheck = null;
        this.printHiddenCheck = null;
        this.hiddenModeCombo = null;
        this.printBackgroundCheck = null;
        this.document = null;
        this.appContext = null;
        this.dialog = null;
    }

}
