/*
 * Shows the punctuation and layout options of the active document and sends the user's choices
 * back to the document controller. initComponents reads the document's style manager once to
 * preselect one of three radio buttons from getLevelAttr and two checkboxes from isVisibleAttr and
 * isEnabledAttr. On OK the dialog closes and a three-element Vector of Integers goes to the
 * controller with command code 138; Cancel only hides the dialog.
 */
package app.document.upstream;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.doc.util.EditorHelper;

import ui.LayoutMetrics;

import app.panel.geometry.PreviewGeometry;

import app.style2.AttrStyleManager;

import app.doc.model.CellRef;
import app.doc.model.DocumentModel;

import app.doc.api.control.DocumentController;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * 标点设置对话框
 */
public class PunctuationSettingsDialog extends EDialog
        implements ActionListener, EButtonGroupListener {

    private static final long serialVersionUID = 1L;
    /**
     * The value returned by init is kept statically and fed into the next instance's init call, so
     * it is shared by all dialogs of this class.
     */
    private static int initState = 0;

    // 公开组件引用
    public ELabel punctuationLabel;
    public ELabel layoutLabel;
    public ELabel sectionLabel;
    public ELabel sectionLabelTwo;
    public ETextField nameField;
    public ELabel spareLabel;
    public ETextField spareField;
    public EButton helpButton;

    /** 字体度量 */
    private FontMetrics fontMetrics;

    /** 布局坐标 */
    private int leftMargin;
    private int currentY;

    private EPanel contentPanel;

    private DocumentController documentController;
    public AppContext2 mainControl;

    /** 标点设置单选按钮 */
    private ERadioButton openRadio;
    private ERadioButton closedRadio;
    private ERadioButton fullRadio;
    private EButtonGroup radioGroup;

    /** 复选框 */
    private ECheckBox noSplitNameCheck;
    private ECheckBox noWrapSingleCheck;

    /** 返回值列表 */
    private Vector resultValues;

    public PunctuationSettingsDialog(Frame owner, boolean modal,
                                     DocumentController documentController) {
        super(owner, modal);
        this.documentController = documentController;
        this.mainControl = documentController.getIMainControl();

        this.setTitle("公文设置");
        this.setFont(new Font(UIConstants.FONT_NAME, 1, UIConstants.DPIAdjust(20)));

        this.setLayout(null);
        this.setBounds(50, 50, 328, 270);

        this.initComponents();
        this.setVisible(true);
        this.show();
    }

    private void initComponents() {
        // The active editor's document is cast to CellRef for every attribute read, so it must
        // implement CellRef, and its style manager must be an AttrStyleManager, or a
        // ClassCastException is thrown.
        DocumentModel cell = EditorHelper.getActiveEditor(mainControl).getDocument();
        AttrStyleManager attrManager = (AttrStyleManager) cell.getStyleManager();

        this.contentPanel = new EPanel();
        this.leftMargin = PreviewGeometry.START_X;
        this.currentY = PreviewGeometry.START_Y;
        this.fontMetrics = this.getFontMetrics(UIConstants.FONT);

        this.contentPanel.setBorder(EBorder.TEXT_BORDER);
        // The bordered panel is shrunk by a DPI-scaled 30 horizontally and 50 vertically; the
        // controls below are added directly to panel at absolute coordinates, not inside it.
        EBeanUtilities.added(this.contentPanel, panel,
                LayoutMetrics.INSET, LayoutMetrics.INSET,
                PreviewGeometry.DIALOG_WIDTH - 2 * LayoutMetrics.INSET
                        - UIConstants.DPIAdjust(30),
                PreviewGeometry.DIALOG_HEIGHT - 2 * LayoutMetrics.BOTTOM_MARGIN
                        - UIConstants.DPIAdjust(50));

        // ========== 标点设置区域 ==========
        punctuationLabel = new ELabel("标点设置");
        punctuationLabel.added(panel, leftMargin, currentY);
        currentY += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GAP;

        // 标点设置：开明、对开、全身
        openRadio = new ERadioButton("开明",
                attrManager.getLevelAttr((CellRef) cell) == 0, ' ');
        // Each radio starts selected only when the level attribute equals its position 0, 1 or 2,
        // in the same order the buttons are given to the group below.
        closedRadio = new ERadioButton("对开",
                attrManager.getLevelAttr((CellRef) cell) == 1, ' ');
        fullRadio = new ERadioButton("全身",
                attrManager.getLevelAttr((CellRef) cell) == 2, ' ');

        radioGroup = new EButtonGroup(
                new ERadioButton[]{openRadio, closedRadio, fullRadio },
                this, this);

        openRadio.added(panel, leftMargin, currentY);
        // Each next radio's x adds the previous caption's width, the radio icon width, two gaps
        // and a DPI-scaled 20; with a caption of 30, icon 15, gap 5 and extra 20, the next radio
        // starts 75 pixels further right.
        int cx = leftMargin + fontMetrics.stringWidth("开明")
                + LayoutMetrics.RADIO_ICON_WIDTH + 2 * LayoutMetrics.GAP
                + UIConstants.DPIAdjust(20);
        closedRadio.added(panel, cx, currentY);
        cx += fontMetrics.stringWidth("对开")
                + LayoutMetrics.RADIO_ICON_WIDTH + 2 * LayoutMetrics.GAP
                + UIConstants.DPIAdjust(20);
        fullRadio.added(panel, cx, currentY);
        cx += fontMetrics.stringWidth("全身")
                + LayoutMetrics.RADIO_ICON_WIDTH + 2 * LayoutMetrics.GAP;
        currentY += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GAP;

        // ========== 排版设置区域 ==========
        layoutLabel = new ELabel("排版设置");
        layoutLabel.added(panel, leftMargin, currentY);
        currentY += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GAP;

        // 特定名称不跨行显示
        noSplitNameCheck = new ECheckBox("特定名称不跨行显示",
                attrManager.isVisibleAttr((CellRef) cell), ' ');
        // The first checkbox's initial state comes from isVisibleAttr and the second's from
        // isEnabledAttr, both read for the same document.
        noSplitNameCheck.added(panel, leftMargin, currentY);
        int endX = leftMargin
                + fontMetrics.stringWidth("特定名称不跨行显示")
                + LayoutMetrics.CHECK_ICON_WIDTH + 2 * LayoutMetrics.GAP;
        currentY += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GAP;

        // 单字不成行
        noWrapSingleCheck = new ECheckBox("单字不成行",
                attrManager.isEnabledAttr((CellRef) cell), ' ');
        noWrapSingleCheck.added(panel, leftMargin, currentY);
        endX = leftMargin + fontMetrics.stringWidth("单字不成行")
                + LayoutMetrics.CHECK_ICON_WIDTH + 2 * LayoutMetrics.GAP;

        // 确定和取消按钮
        ok = new EButton("确定", panel,
                PreviewGeometry.DIALOG_WIDTH - 2 * LayoutMetrics.BUTTON_WIDTH
                        - LayoutMetrics.BUTTON_GAP - UIConstants.DPIAdjust(40),
                PreviewGeometry.DIALOG_HEIGHT - LayoutMetrics.BOTTOM_MARGIN - UIConstants.DPIAdjust(60),
                this);
        ok.addActionListener(this);

        // OK and Cancel are moved a DPI-scaled 40 left and 60 up from the usual bottom-right spot
        // to fit the smaller area, and init receives the dialog size reduced by 30 and 60.
        cancel = new EButton("取消", panel,
                PreviewGeometry.DIALOG_WIDTH - LayoutMetrics.BUTTON_WIDTH - UIConstants.DPIAdjust(40),
                PreviewGeometry.DIALOG_HEIGHT - LayoutMetrics.BOTTOM_MARGIN - UIConstants.DPIAdjust(60),
                this);
        initState = this.init(initState,
                PreviewGeometry.DIALOG_WIDTH - UIConstants.DPIAdjust(30),
                PreviewGeometry.DIALOG_HEIGHT - UIConstants.DPIAdjust(60));
    }

    // ========== EButtonGroupListener ==========

    @Override
    public void selected(EButtonGroup group, int index) {
        // 无需处理
    }

    // ========== ActionListener ==========

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // Cancel hides the dialog and returns before any values are built; any source other than
        // OK is ignored.
        if (source == cancel) {
            this.setVisible(false);
            return;
        }

        if (!source.equals(ok)) {
            return;
        }

        // After closing, the Vector is filled at fixed positions: 0 holds the group's selected
        // index, 1 and 2 hold 1 or 0 for the two checkboxes, so these positions carry their
        // meaning to the controller.
        this.close();

        // 准备返回值
        resultValues = new Vector(3);

        // 标点设置选择
        resultValues.add(0, Integer.valueOf(radioGroup.getSelectIndex()));

        // 不跨行显示
        resultValues.add(1, Integer.valueOf(
                noSplitNameCheck.isSelected() ? 1 : 0));

        // 单字不成行
        resultValues.add(2, Integer.valueOf(
                noWrapSingleCheck.isSelected() ? 1 : 0));

        // 应用更改
        this.documentController.execute(resultValues, 138, 0);
    }
}
