/*
 * Builds a non-modal find, replace and locate dialog over a spreadsheet and hands the real work to
 * a FindReplacePanel controller, which it creates before any tab is built. Instances come only
 * from open or showDialog, because both constructors are private. Without a RangeChecker the full
 * tabs are built, with permission checks, and sheet-changing actions first end cell editing
 * through prepareSheet. With a RangeChecker plain tabs are used and edits only set the modified
 * flag. Each tab's controls are built lazily in stateChanged, and mode and text are shared through
 * static fields on FindReplacePanel. On close, extraAction applies the pending undo, keeps the
 * last texts in static fields and releases every reference.
 */
package app.search;

import game.commonkit.SheetFormulaUtil;
import emo.ebeans.EDialog;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.ETabbedPane;
import emo.ebeans.ScreenUtil;
import emo.ebeans.UIConstants;
import emo.doors.CellRange;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.ss.dialog.format.FormatDialog;
import emo.ss.dialog.format.SheetFormatDialog;
import emo.system.ActionManager;
import emo.system.CallbackHandler;

import app.border.ui.BorderDialog;
import app.chart.interaction.CommentShape;
import app.chart.interaction.SheetShapeModel;
import app.doc.util.EditEvent;
import app.doc.util.TextEditor;
import app.fill.BackgroundDialog;
import app.filedialog.CenteredHeaderRenderer;
import app.format2.FormatSettings;
import app.layout6.RulerLayout;
import sheet.edit.CompoundEdit;
import app.sheet.edit.SheetUtil;
import app.sheet.view.SheetView;
import app.view.layout.RangeChecker;

import app.api.edit.listener.CellEditorInterface;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 查找与替换对话框的主控类。
 * <p>
 * 该类继承 EDialog，实现多种监听接口，负责构建包含“查找”、“替换”、“定位”三个标签页的
 * 主对话框框架，并管理各标签页之间的切换、事件转发以及对话框生命周期。实际的具体功能
 * 实现委托给 {@link FindReplacePanel} 控制器类。
 * </p>
 *
 */
public class FindReplaceDialog2 extends EDialog implements ChangeListener, ActionListener,
        ListSelectionListener, FocusListener, ItemListener, DocumentListener,
        CellEditorInterface, ObjectMediatorHub {

    private static final long serialVersionUID = 1L;

    /** 应用程序上下文引用，提供对文档和视图的访问 */
    emo.system.AppContext2 book;

    // ---------- 查找状态 ----------

    /** 对话框关闭时查找框中的文本 */
    protected static String findText;

    /** 对话框关闭时替换框中的文本 */
    protected static String replaceText;

    /** 查找文本或选项已被修改的标记 */
    protected boolean modified;

    /** 当前关联的区域检查器；为 null 时为常规工作表查找 */
    protected RangeChecker target;

    /** 由 {@link RangeHelper} 根据当前工作表得到的搜索范围标记 */
    protected static boolean searchFlag;

    // ---------- 标签页面板 ----------

    /** 查找标签页面板 */
    protected JPanel findPanel;

    /** 替换标签页面板 */
    protected JPanel replacePanel;

    /** 定位标签页面板 */
    protected JPanel localizePanel;

    /** 三个标签页的容器 */
    protected ETabbedPane tabbedPane;

    // ---------- 核心控制器 ----------

    /** 查找/替换/定位的实际功能控制器 */
    protected FindReplacePanel controller;

    /** 父窗口 */
    protected Frame owner;

    /** 对话框尺寸初始化的结果，下次初始化时传回 */
    private static int initResult;

    /** 全部替换操作累积的复合编辑 */
    private CompoundEdit pendingUndo = new CompoundEdit();

    /** “从单元格选取”时接管了绘制器和光标的工作表视图，关闭时恢复 */
    private SheetView previousSheet;

    /**
     * 构造函数。
     * <p>
     * 确定应用上下文，创建控制器，并根据是否带区域检查器构建相应的标签页。
     * </p>
     */
    private FindReplaceDialog2(Frame parent, ObjectMediatorHub target, int activeTabIndex, RangeChecker rangeChecker) {
        // Passing false to the superclass makes the dialog non-modal. The field target is set from
        // rangeChecker, not from the target parameter, which is only used as the SheetView. If
        // both are null, book stays null.
        super(parent, false);

        // 1. 确定 target (RangeChecker)
        this.target = rangeChecker;

        // 2. 确定 book (AppContext2)
        SheetView sheetView = (SheetView) target;
        if (rangeChecker != null) {
            // 指定了区域检查器时，从中获取 book
            this.book = rangeChecker.getActionResult();
        } else if (sheetView != null) {
            // 常规情况从 SheetView 获取
            this.book = sheetView.getAppContext();
        }

        // 3. 创建逻辑控制器，构建标签页时要用到
        this.controller = new FindReplacePanel(this, sheetView, book);

        // 4. 构建 Tabs (UI)
        if (rangeChecker == null) {
            // buildTabs calls controller.initFindControls and the other init methods, so the
            // controller must already exist when this branch runs.
            buildTabs(parent, activeTabIndex);
        } else {
            buildPlainTabs(parent, activeTabIndex);
        }

        // 设置对话框标志
        dialogFlag |= 4;
        // addDialog runs only after the tabs exist and after the inherited dialogFlag has had the
        // bit valued 4 set.
        addDialog();
    }

    // ----------------------------------------------------------------
    // 构造与工厂方法
    // ----------------------------------------------------------------

    /**
     * 构造函数（带预填充定位项列表）。
     * <p>
     * 允许外部传入一组可定位项，并打开“定位”标签页。
     * </p>
     * @param items 需要预加载到定位列表中的字符串项数组
     */
    private FindReplaceDialog2(Frame parent, SheetView sheetView, String[] items) {
        // The locate tab (index 2) is opened with no range checker, so the full buildTabs path is
        // used. The items are loaded only after that constructor has created the controller.
        this(parent, sheetView, 2, null);
        controller.setLocateItems(items);
    }

    /**
     * 显示带预填充定位项的查找替换对话框。
     * <p>
     * 创建对话框前清除工作表视图的绘制器，若正在编辑则先提交编辑。
     * </p>
     * @param parent 父窗口
     * @param sheetView 工作表视图
     * @param items 预填充的可定位项数组
     * @return 已创建的 FindReplaceDialog2 实例
     */
    public static FindReplaceDialog2 open(Frame parent, SheetView sheetView, String[] items) {
        // Any painter on the view is cleared before the dialog opens.
        if (sheetView != null) {
            sheetView.setPainter(null);
        }
        // Unlike showDialog, the result of commitEdit is not checked here, so the dialog opens
        // even if the commit returns false.
        if (sheetView != null && sheetView.hasInstantBarOpen()) {
            sheetView.commitEdit();
        }
        return new FindReplaceDialog2(parent, sheetView, items);
    }

    /**
     * 显示标准查找替换对话框。
     * <p>
     * 首先结束工作表上的编辑状态，然后创建对话框，可指定激活的标签页和区域检查器。
     * </p>
     * @param parent 父窗口
     * @param target 接收查找请求的视图
     * @param returnResult 初始激活的标签页索引（0=查找, 1=替换, 2=定位）
     * @param rangeChecker 可选的区域检查器
     * @return 已创建的 FindReplaceDialog2 实例；若编辑未能结束则返回 null
     */
    public static FindReplaceDialog2 showDialog(Frame parent, ObjectMediatorHub target, int returnResult, RangeChecker rangeChecker) {

        // 检查表格对象的状态和当前正在编辑的单元格情况
        if (!prepareSheet(null, (SheetView) target)) {
            return null;
        }
        // prepareSheet gets a null dialog here, so it only ends editing and does not sync a search
        // sheet.
        return new FindReplaceDialog2(parent, target, returnResult, rangeChecker);
    }

    /**
     * 结束工作表上的编辑状态，以便对话框操作表格。
     * <p>
     * 若编辑器上下文处于对象编辑状态，将其停止并直接返回；否则尝试提交编辑。
     * 编辑结束后，若给出了对话框，则更新其查找所针对的工作表。
     * </p>
     * @param dialog 当前对话框实例，可为 null
     * @param sheetView 要停止编辑的目标视图
     * @return true 表示工作表已就绪；false 表示编辑未结束
     */
    private static boolean prepareSheet(FindReplaceDialog2 dialog, SheetView sheetView) {
        // Editing counts as open only when the view reports an instant bar. With no such bar, the
        // method goes straight to the sync step.
        if (sheetView != null && sheetView.hasInstantBarOpen()) {
            // In object editing the edit is stopped and true is returned at once, so the
            // search-sheet sync below is skipped on this path.
            if (sheetView.getAppContext().isObjectEditing()) {
                sheetView.getAppContext().stopEditing(sheetView, 1);
                return true;
            }
            // A failed commit returns false, which makes showDialog return null and makes every
            // caller in actionPerformed drop the action.
            if (!sheetView.commitEdit()) {
                return false;
            }
        }

        // The sync goes through updateSearchSheet, which uses the context's active view rather
        // than the view passed in.
        if (dialog != null && sheetView != null) {
            dialog.updateSearchSheet((SheetView) sheetView.getAppContext().getActiveView(), sheetView.getSheet());
        }
        return true;
    }

    /**
     * 构建带区域检查器时使用的标签页界面。
     * <p>
     * 创建查找、替换、定位三个普通面板，不按权限禁用标签页，也不预先创建控件。
     * </p>
     * @param parent 父窗口
     * @param returnResult 初始激活的标签页索引
     */
    private void buildPlainTabs(Frame parent, int returnResult) {
        // Used only when a RangeChecker is given. It uses plain JPanels, skips the permission and
        // mode checks, and does not build any controls in advance.
        owner = parent;
        setTitle("\u67e5\u627e\u4e0e\u66ff\u6362"); // "查找与替换"

        tabbedPane = new ETabbedPane();
        tabbedPane.setBounds(0, 0, RulerLayout.dialogWidth, RulerLayout.collapsedHeight + 0);

        findPanel = new JPanel(null);
        findPanel.setOpaque(false);

        replacePanel = new JPanel(null);
        replacePanel.setOpaque(false);

        localizePanel = new JPanel(null);
        localizePanel.setOpaque(false);

        tabbedPane.add("\u67e5\u627e", findPanel); // "查找"
        tabbedPane.add("\u66ff\u6362", replacePanel); // "替换"
        tabbedPane.add("\u5b9a\u4f4d", localizePanel); // "定位"
        // 添加监听器，以便在标签切换时布局相应控件
        tabbedPane.addChangeListener(this);
        // The focus listener lets focusGained run stateChanged once, when the pane first gets
        // focus. That is where the controls for the visible tab are first laid out in this path.
        tabbedPane.addFocusListener(this);

        // 设置初始激活的标签页
        tabbedPane.setSelectedIndex(returnResult);
        // The dialog's height is always the collapsed one here, whatever the state of
        // advancedExpanded.
        panel.add(tabbedPane);

        // 初始化对话框尺寸为标准高度
        initResult = init(initResult,
                RulerLayout.dialogWidth,
                RulerLayout.collapsedHeight + 0);
    }

    // ----------------------------------------------------------------
    // 标签页构建与切换逻辑
    // ----------------------------------------------------------------

    /**
     * 构建常规查找时的完整界面（查找、替换、定位）。
     * <p>
     * 根据功能权限禁用标签页，预先创建初始标签页所需的控件，
     * 并按高级选项是否展开确定对话框高度。
     * </p>
     * @param parent 父窗口
     * @param returnResult 初始激活的标签页索引
     */
    private void buildTabs(Frame parent, int returnResult) {
        // Uses the context's active view, which is fine because this path runs only when no
        // RangeChecker is given, so book came from the SheetView.
        SheetView sheetView = (SheetView) book.getActiveView();
        RangeHelper rangeHelper = new RangeHelper(sheetView.getSheet());

        // searchFlag is static, so each new dialog built this way overwrites the value seen by all
        // others.
        searchFlag = rangeHelper.drawMode;

        owner = parent;
        setTitle("\u67e5\u627e\u4e0e\u66ff\u6362"); // "查找与替换"

        // 初始化标签容器并设置边界
        tabbedPane = new ETabbedPane();
        tabbedPane.setBounds(0, 0, RulerLayout.dialogWidth,
                RulerLayout.collapsedHeight + 0);

        // 创建三个标签页对应的面板，并设置透明背景
        findPanel = new EPanel(null);
        findPanel.setOpaque(false);

        replacePanel = new EPanel(null);
        replacePanel.setOpaque(false);

        localizePanel = new EPanel(null);
        localizePanel.setOpaque(false);

        tabbedPane.add("\u67e5\u627e", findPanel); // "查找"
        tabbedPane.add("\u66ff\u6362", replacePanel); // "替换"
        tabbedPane.add("\u5b9a\u4f4d", localizePanel); // "定位"
        // 根据权限禁用不适合的标签页
        ActionManager actionManager = book.getActionManager();

        // The results of codes 51 and 52 decide whether tab 0 and tab 1 are enabled. A disabled
        // tab can still be the initial selection through returnResult.
        boolean f1 = actionManager.isEnabled3(51);
        boolean f2 = actionManager.isEnabled3(52);

        // 如果查找功能被禁用，禁用第一个标签页；替换同理
        if (!f1) {
            tabbedPane.setEnabledAt(0, false);
        }

        if (!f2) {
            tabbedPane.setEnabledAt(1, false);
        }

        panel.add(tabbedPane);

        // 构建初始面板内容
        switch (returnResult) {
            // Only the controls needed for the first tab are built now. The rest are created later
            // in stateChanged when their tab is chosen.
            case 0:
                controller.initFindControls();
                break;
            // The replace tab also needs the find controls, which matches the order that
            // stateChanged uses.
            case 1:
                controller.initFindControls();
                controller.initReplaceControls();
                break;
            case 2:
                controller.initLocateControls();
                break;
            // Any index other than 0, 1 or 2 builds only the find controls, although
            // setSelectedIndex below still receives that index.
            default:
                controller.initFindControls();
        }

        // 添加监听器
        tabbedPane.addChangeListener(this);
        tabbedPane.addFocusListener(this);

        // 上下文处于非常规模式时禁用定位标签页
        if (book != null && book.getMode() != 0) {
            // A book mode other than 0 disables the locate tab, and this runs after the initial
            // controls were built.
            tabbedPane.setEnabledAt(2, false);
        }

        // The change listener is already attached, so if this changes the selection, stateChanged
        // lays out the tab.
        tabbedPane.setSelectedIndex(returnResult);

        // 处于“定位”标签页或高级选项未展开时，使用标准高度
        if (!FindReplacePanel.advancedExpanded || returnResult == 2) {
            // The height is collapsed when the advanced options are closed or the locate tab opens
            // first. For example, with advancedExpanded true and returnResult 1, expandedHeight is
            // used. init gets the stored initResult and its return value is saved back for the
            // next dialog.
            initResult = init(initResult,
                    RulerLayout.dialogWidth,
                    RulerLayout.collapsedHeight + 0);
        } else {
            initResult = init(initResult,
                    RulerLayout.dialogWidth,
                    RulerLayout.expandedHeight + 0);
        }

        // 清除对象选择
        SheetShapeModel model = (SheetShapeModel) sheetView.getEditTarget().setCaretStyleA();
        // The shape model is reached through setCaretStyleA, and its selection is cleared so that
        // no drawing object stays selected while searching.
        model.setSelectedObject(null, true);
    }

    /**
     * 响应标签页切换事件。
     * <p>
     * 根据当前激活的标签索引，初始化对应的控件（若未初始化），
     * 并调用控制器布局相应标签页的控件。
     * </p>
     * @param evt 标签状态改变事件
     */
    @Override
    public void stateChanged(ChangeEvent evt) {
        // Each branch builds missing controls first, tested by a null field, and then lays the tab
        // out again on every switch.
        int index = tabbedPane.getSelectedIndex();

        if (index == 0) {                    // 查找标签
            if (controller.findCombo == null) {
                controller.initFindControls();
            }
            controller.layoutFindButtons(this, findPanel);
        } else if (index == 1) {             // 替换标签
            // The replace tab needs both the find and the replace controls, so each is checked on
            // its own.
            if (controller.findCombo == null) {
                controller.initFindControls();
            }
            if (controller.replaceCombo == null) {
                controller.initReplaceControls();
            }
            controller.layoutReplaceButtons(this, replacePanel);
        } else {                             // 定位标签
            if (controller.locateButton == null) {
                controller.initLocateControls();
            }
            controller.layoutLocatePanel(this, localizePanel);
        }
    }

    // ----------------------------------------------------------------
    // 对话框生命周期
    // ----------------------------------------------------------------

    /**
     * 对话框关闭时的清理工作。
     * <p>
     * 提交累积的替换编辑，保存最后的查找/替换文本，释放所有引用，
     * 并恢复“从单元格选取”时修改过的工作表绘制器和光标。
     * </p>
     */
    @Override
    protected void extraAction() {
        // 提交待处理的撤销操作
        SheetView sheetView = (SheetView) book.getActiveView();
        // The compound edit is ended and applied under the replace label before pendingUndo is set
        // to null. Without an active view nothing is applied, but the edit is still dropped.
        if (pendingUndo != null && sheetView != null) {
            pendingUndo.end();
            SheetFormulaUtil.applyToSheet(pendingUndo, sheetView.getSheet(), "\u66ff\u6362");
        }
        pendingUndo = null;

        // 保存最后使用的查找/替换文本，供下次默认使用
        try {
            // The texts are read before controller.dispose runs, because the combos belong to the
            // controller. Any exception here is ignored so the cleanup below still runs.
            if (controller.findCombo != null) {
                findText = controller.findCombo.editor.getText();
            }
            if (controller.replaceCombo != null) {
                replaceText = controller.replaceCombo.editor.getText();
            }
        } catch (Exception e) {
            // 忽略获取文本时可能出现的异常
        }

        target = null;

        // 清除所有面板引用
        findPanel = null;
        replacePanel = null;
        localizePanel = null;
        tabbedPane = null;

        // 释放控制器内部资源
        if (controller != null) {
            // After this, any listener that reaches controller fields would throw, so the dialog
            // is not usable after close.
            controller.dispose();
        }
        controller = null;

        owner = null;

        // 恢复工作表视图的绘制器和光标
        if (previousSheet != null) {
            // Only a view that the from-cell action took over is reset, to no painter and to
            // SheetUtil.defaultCursor.
            previousSheet.setPainter(null);
            previousSheet.setCursor(SheetUtil.defaultCursor);
        }
        previousSheet = null;

        AppContext2.window = null;
    }

    /**
     * 检查是否允许隐藏对话框。
     * <p>
     * 在父类检查通过且参数为 0 时，更新查找所针对的工作表；
     * 参数为 0 时还会清除结果列表模型中的选中项。
     * </p>
     * @param viewId 隐藏检查的类型
     * @return 父类检查的结果
     */
    @Override
    public boolean checkModalHidden(int viewId) {
        SheetView activeView = (SheetView) book.getActiveView();

        // The superclass decides whether hiding is allowed, and that result is returned unchanged.
        // For viewId 0, the sync needs canHide to be true, but clearing the result selection below
        // does not.
        boolean canHide = super.checkModalHidden(viewId);

        // 若允许隐藏且参数为 0，更新查找所针对的工作表
        if (canHide && viewId == 0 && controller != null) {
            SheetView sheetView = (SheetView) book.getActiveView();
            if (sheetView != null) {
                controller.setSheet(sheetView, sheetView.getSheet());
            }
        }

        // 清除结果列表中的选中项
        if (viewId == 0 && controller.resultTable != null) {
            ((ResultCollector) controller.resultTable.getModel()).clearSelection();
        }

        return canHide;
    }

    // ----------------------------------------------------------------
    // 查找目标同步
    // ----------------------------------------------------------------

    /**
     * 更新查找所针对的工作表。
     * <p>
     * 使用上下文中当前激活的视图和给定的工作表数据刷新控制器。
     * </p>
     * @param book 调用方提供的视图（未使用，始终取上下文中的激活视图）
     * @param sheet 当前工作表的数据模型
     */
    public void updateSearchSheet(SheetView book, SpreadsheetView sheet) {

        // The book parameter shadows the field, so this.book is used to get the active view, and
        // the argument is ignored.
        SheetView mySheetView = (SheetView) this.book.getActiveView();
        controller.setSheet(mySheetView, sheet);
    }

    /**
     * 刷新定位列表。
     */
    public void refreshLocateList() {
        if (controller != null) {
            controller.refreshLocateList();
        }
    }

    // ----------------------------------------------------------------
    // ActionListener：事件分发入口
    // ----------------------------------------------------------------

    /**
     * 处理对话框内部所有交互组件的事件。
     * <p>
     * 根据事件源将操作委托给控制器的相应方法，同时处理一些必须在对话框层面执行的逻辑，
     * 例如将修改标志置位、结束表格编辑状态，以及“从单元格选取”时暂时隐藏对话框
     * 以允许用户在工作表上操作。
     * </p>
     * @param evt 触发的事件对象
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // 前置检查：应用上下文必须有效
        if (book == null) {
            // A dialog with no context ignores every action.
            return;
        }

        // In range-checker mode a null active view is allowed, but branches that use sheetView
        // directly, such as fromCellButton, still need it.
        SheetView sheetView = (SheetView) book.getActiveView();
        // 常规查找（无区域检查器）时，必须有有效的工作表视图
        if (target == null && sheetView == null) {
            return;
        }

        // 若对象正在编辑，停止其编辑状态
        if (sheetView != null) {
            // Any text edit in the selected comment shape is stopped before the action is
            // dispatched, so no half-typed object text is left in place.
            CommentShape commentShape = sheetView.getSelectionMediator();
            if (commentShape != null) {
                ShapeView shapeView = commentShape.getView();
                if (shapeView != null) {
                    shapeView.stopEdit();
                }
            }
        }

        Object source = evt.getSource();

        // 查找框的动作事件：带区域检查器时置修改标志
        if (controller.findCombo != null && source == controller.findCombo.editor) {
            // In range-checker mode, pressing Enter in the find field only marks the criteria as
            // changed. In normal mode it does nothing here.
            if (target != null) {
                modified = true;
            }
        } else if (source == controller.advancedButton) {
            controller.toggleAdvanced(this);
        } else if (source == controller.findPrevButton) {
            // 查找上一个；常规查找时先结束表格编辑
            if (target == null && !prepareSheet(this, sheetView)) {
                // Actions that touch the sheet end cell editing first, but only in normal mode. If
                // editing cannot end, the action is dropped.
                return;
            }

            controller.doFindPrevious();
        } else if (source == controller.findNextButton) {
            // 查找下一个；常规查找时先结束表格编辑
            if (target == null && !prepareSheet(this, sheetView)) {
                return;
            }

            controller.doFindNext();
        } else if (source == controller.findAllButton) {
            // 高级选项已展开时先切换收起
            if (FindReplacePanel.advancedExpanded) {
                // When the advanced area is open it is collapsed before listing all results.
                controller.toggleAdvanced(this);
            }
            controller.performFind(this);
        } else if (source == controller.replaceButton) {
            // 替换
            if (target == null && !prepareSheet(this, sheetView)) {
                return;
            }

            controller.doReplaceAll();
        } else if (source == controller.replaceAllButton) { // 全部替换
            if (target == null && !prepareSheet(this, sheetView)) {
                return;
            }

            // The previous compound edit is closed and a new one is started before the replace
            // runs.
            pendingUndo.end();
            pendingUndo = new CompoundEdit();
            controller.doReplaceFromDialog(this);
        } else if (source == controller.specialCharButton) {
            controller.showFormatMenu();
        } else if (source == controller.formatButton) { // 格式
            controller.showFormatSubmenu();
        } else if (source == controller.noLimitFormatButton) { // 无格式
            controller.clearSearchState();
        } else if (source == controller.fromCellButton) {
            // 从单元格中选取：临时隐藏对话框，由控制器接管工作表的绘制
            setVisible(false);
            // The dialog hides and the controller becomes the sheet's painter, using predefined
            // cursor 11. previousSheet remembers the view so that extraAction can later reset its
            // painter and cursor.
            sheetView.setPainter(controller);
            sheetView.setCursor(Cursor
                    .getPredefinedCursor(11));
            previousSheet = sheetView;
            sheetView.requestFocus();
        } else if (source == controller.specialLocateButton) { // 特殊定位
            if (target == null && !prepareSheet(this, sheetView)) {
                return;
            }
            controller.openAdvancedDialog(this);
        } else if (source == controller.okButton) {
            if (target == null && !prepareSheet(this, sheetView)) {
                return;
            }

            controller.doLocate(this, sheetView);
        } else if (source == controller.orderCombo) {
            controller.updateOptionsText();
        } else if (source == controller.searchInCombo) {
            controller.updateOptionsText();
            controller.updateButtonStates();
        } else if (source == controller.sheetScopeCombo) {
            controller.updateOptionsText();
        } else if (source == controller.cellMatchBox || source == controller.caseSensitiveBox) {
            // Both the cell-match box and the case box mark the options as changed. The options
            // text is refreshed only in normal mode.
            modified = true;
            if (target == null) {
                controller.updateOptionsText();
            }
        } else if (source == controller.wholeWordBox) {
            modified = true;
        } else if (source == controller.halfWidthBox) { // 区分全角半角
            modified = true;
            // The box state is copied to a static field that all instances share.
            FindReplacePanel.halfWidthMatch = controller.halfWidthBox.isSelected();
            if (target == null) {
                controller.updateOptionsText();
            }
        } else if (source instanceof EMenuItem) { // 格式下拉菜单的选项
            // The order of the menu item picks the dialog. Every dialog gets the controller and
            // the static isFindMode, so the chosen format goes to the find or the replace criteria
            // depending on which field last had focus.
            int menuCode = ((EMenuItem) source).order;
            switch (menuCode) {
                case 0: {// 单元格格式
                    FormatSettings instance = controller.getStyle(book);
                    // The format index and number category are reset to -1 on the controller's
                    // style before the cell format dialog opens with that style.
                    instance.setFormatIndex(-1);
                    instance.setNumberCategory(-1);
                    controller.setStyle(book, instance);
                    new SheetFormatDialog(this,
                            sheetView.getSheet().getCellFormats(), controller, 3,
                            FindReplacePanel.isFindMode).show();
                    break;
                }
                case 1: // 字体
                    new FormatDialog(this, true, controller.copyFontSpec(), 13, controller, FindReplacePanel.isFindMode);
                    break;
                case 2: // "填充"
                    new BackgroundDialog(book, this,
                            true, sheetView.getSheet().getColorPalette(),
                            controller, FindReplacePanel.isFindMode ? 2 : 7).show();
                    break;
                case 3: // "框线"
                    new BorderDialog(this,
                            sheetView.getSheet(), true,
                            FindReplacePanel.isFindMode ? 2 : -2, controller.copyBorderSpec(),
                            controller).show();
                    break;
                default:
                    break;
            }

            // Focus returns to the field matching isFindMode, which focusGained keeps up to date.
            if (FindReplacePanel.isFindMode) {
                controller.findCombo.editor.requestFocus();
            } else {
                controller.replaceCombo.editor.requestFocus();
            }
        } else if (source instanceof CenteredHeaderRenderer) { // 结果表头按钮
            ((ResultCollector) controller.resultTable.getModel()).handleAction(4, controller.resultTable);
            controller.resultTable.repaint();
        }
    }

    // ----------------------------------------------------------------
    // ListSelectionListener 接口
    // ----------------------------------------------------------------

    /**
     * 处理列表选中项变化事件。
     * <p>
     * 带区域检查器时委托控制器更新选区，否则委托控制器定位到选中项。
     * </p>
     * @param evt 列表选择事件
     */
    @Override
    public void valueChanged(ListSelectionEvent evt) {
        // In range-checker mode a selection in the list updates the slide selection. Otherwise it
        // jumps to the chosen locate item.
        if (target != null) {
            controller.updateSlideSelection();
        } else {
            controller.selectLocateItem();
        }
    }

    // ----------------------------------------------------------------
    // FocusListener 接口
    // ----------------------------------------------------------------

    /**
     * 处理组件获得焦点事件。
     * <p>
     * 标签容器第一次获得焦点时，触发一次标签状态改变以构建当前标签页的控件，
     * 之后不再监听。输入框获得焦点时，记录当前模式（查找/替换）及对应文本。
     * </p>
     * @param evt 焦点事件
     */
    @Override
    public void focusGained(FocusEvent evt) {
        Object src = evt.getSource();

        // Runs stateChanged once for the tab that is showing, then removes the listener so that
        // later focus changes on the pane do nothing.
        if (src == tabbedPane) {
            stateChanged(new ChangeEvent(tabbedPane));
            tabbedPane.removeFocusListener(this);
        } else if (src == controller.findCombo.editor) {
            // isFindMode is the static switch that actionPerformed reads to route format choices
            // and focus, so the field focused last sets where formats apply.
            FindReplacePanel.isFindMode = true;
            FindReplacePanel.searchText = controller.findCombo.editor.getText();
            controller.updateButtonStates();
        } else if (controller.replaceCombo != null && src == controller.replaceCombo.editor) {
            FindReplacePanel.isFindMode = false;
            FindReplacePanel.defaultText = controller.replaceCombo.editor.getText();
            controller.updateButtonStates();
        }
    }

    /**
     * 处理组件失去焦点事件。
     * <p>
     * 输入框失去焦点时，将其编辑模式设为 128。
     * </p>
     * @param evt 焦点事件
     */
    @Override
    public void focusLost(FocusEvent evt) {
        Object src = evt.getSource();
        // Each combo is checked for null because the replace controls may not be built yet.
        if (controller.findCombo != null && src == controller.findCombo.editor) {
            controller.findCombo.editor.setMode(128);
        } else if (controller.replaceCombo != null && src == controller.replaceCombo.editor) {
            controller.replaceCombo.editor.setMode(128);
        }
    }

    // ----------------------------------------------------------------
    // ItemListener / DocumentListener：输入变化监听
    // ----------------------------------------------------------------

    /**
     * 处理组合框项目选择变化事件。
     * <p>
     * 查找下拉框选中某项后，更新查找文本并更新按钮状态。
     * </p>
     * @param evt 项目状态改变事件
     */
    @Override
    public void itemStateChanged(ItemEvent evt) {
        // The text is taken from the combo's editor rather than from the selected item, then the
        // button states are refreshed.
        if (evt.getSource() == controller.findCombo) {
            FindReplacePanel.searchText = controller.findCombo.editor.getText();
            controller.updateButtonStates();
        }
    }

    /**
     * 关闭对话框的便捷方法，直接调用 close()。
     */
    protected void closeDialog() {
        close();
    }

    /**
     * 文档删除事件：带区域检查器时置修改标志。
     * @param e 文档事件
     */
    @Override
    public void removeUpdate(DocumentEvent e) {
        // All three DocumentListener methods do the same thing: they set modified only in
        // range-checker mode and ignore the edit otherwise.
        if (target != null) {
            modified = true;
        }
    }

    // ----------------------------------------------------------------
    // DocumentListener 接口
    // ----------------------------------------------------------------

    /**
     * 文档属性变化事件：带区域检查器时置修改标志。
     * @param e 文档事件
     */
    @Override
    public void changedUpdate(DocumentEvent e) {
        if (target != null) {
            modified = true;
        }
    }

    /**
     * 文档插入事件：带区域检查器时置修改标志。
     *
     * @param e 文档事件
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        if (target != null) {
            modified = true;
        }
    }

    // ----------------------------------------------------------------
    // 对话框尺寸调整与布局
    // ----------------------------------------------------------------

    /**
     * 调整标签页面板大小并重新初始化对话框尺寸。
     *
     * @param width  新的宽度
     * @param height 新的高度
     */
    protected void resizeTabs(int width, int height) {
        tabbedPane.setBounds(0, 0, width, height);
        // init gets -2 in place of the stored initResult, and its return value is not kept.
        init(-2, width, height, true);
    }

    // ----------------------------------------------------------------
    // 编辑框文本变化
    // ----------------------------------------------------------------

    /**
     * 处理编辑框的文本修改事件。
     * <p>
     * 根据触发编辑的输入框（查找/替换）更新对应的全局文本变量。
     * 存在整词匹配选项时，查找文本先经 {@link #sanitizeInput(String)} 处理。
     * </p>
     *
     * @param evt 编辑事件
     */
    @Override
    public void caretUpdate(EditEvent evt) {
        Object source = evt.getSource();

        // 根据触发编辑的具体输入框更新对应的全局文本变量
        if (source == controller.findCombo.editor) {
            // The editor keeps the full text. Only the copy stored in searchText is cleaned, so
            // searching may use a shorter string than the one shown.
            String text = controller.findCombo.editor.getText();
            if (controller.wholeWordBox != null) {
                text = sanitizeInput(text);
            }
            FindReplacePanel.searchText = text;
        } else if (controller.replaceCombo != null && source == controller.replaceCombo.editor) {
            FindReplacePanel.defaultText = controller.replaceCombo.editor.getText();
        }

        // Runs after every caret update, including those from fields other than the two combos.
        controller.updateButtonStates();
    }

    /**
     * 处理查找文本。
     * <p>
     * 文本含有非 ASCII 字母数字字符时，取消并禁用“整词匹配”复选框，
     * 并在第一个换行符处截断文本；否则重新启用该复选框。
     * </p>
     * @param text 原始输入文本
     * @return 处理后的文本
     */
    private String sanitizeInput(String text) {
        // Empty text passes isAlphanumeric as true, so it goes to the branch below and enables the
        // box again. A string with any non-ASCII-alphanumeric character enters this loop.
        if (!isAlphanumeric(text) && !text.equals("")) {
            boolean invalidCharFound = true;
            for (int j = 0; j < text.length(); ++j) {
                char c = text.charAt(j);
                // invalidCharFound turns false at the first bad character, so the box is cleared
                // and disabled only once per call.
                if (!isAlnum(c) && invalidCharFound) {
                    // 若发现非字母数字字符，禁用整词匹配复选框
                    if (controller.wholeWordBox != null) {
                        controller.wholeWordBox.setSelected(false);
                        controller.wholeWordBox.setEnabled(false);
                    }
                    invalidCharFound = false;
                }
                // 遇到换行符时截断文本
                if (c != '\n' && c != '\r') continue;
                // A line break is itself a bad character, so the box is already disabled when the
                // cut happens. For example, "ab c\nd" disables the box at the space (index 2) and
                // returns "ab c" at index 4.
                text = text.substring(0, j);
                break;
            }
            return text;
        }
        // Only text made up entirely of a–z, A–Z and 0–9, or empty text, enables whole-word
        // matching again. It does not select the box.
        if (controller.wholeWordBox != null) {
            controller.wholeWordBox.setEnabled(true);
        }
        return text;
    }

    /**
     * 判断字符是否为 ASCII 字母或数字。
     * <p>
     * 中文等非 ASCII 字符均视为非字母数字字符。
     * </p>
     *
     * @param c 待检测的字符
     * @return true 表示字符为 ASCII 字母或数字
     */
    private boolean isAlnum(char c) {
        // 检查小写字母、大写字母和数字
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
            // Only the three ASCII ranges count, so letters such as é or any CJK character return
            // false.
            return true;
        }
        return false;
    }

    /**
     * 判断一个字符串是否全部由 ASCII 字母或数字组成。
     * @param s 待检查的字符串
     * @return true 表示全部为字母数字，false 表示包含其他字符
     */
    private boolean isAlphanumeric(String s) {
        int len = s.length();
        for (int i = 0; i < len; ++i) {
            if (!isAlnum(s.charAt(i))) {
                return false;
            }
        }
        // Returns true for the empty string, because the loop does not run.
        return true;
    }

    // ----------------------------------------------------------------
    // 对话框移动避免遮挡单元格
    // ----------------------------------------------------------------

    /**
     * 移动对话框，避免遮挡工作表当前选区。
     * <p>
     * 计算所有选区的包围矩形并换算为屏幕坐标，再交给 {@link #moveDialog(int, int, int, int)}。
     * 工作表处于输入法合成状态时不移动。
     * </p>
     * @param sheetView 当前工作表视图
     */
    public void positionNearSelection(SheetView sheetView) {
        // Each CellRange is folded into one bounding box, with p() and r() feeding the row bounds
        // and q() and s() feeding the column bounds.
        Vector doors = sheetView.getSelectedDoors();

        // The minima start from getColumnStart and getColumnCount and the maxima start from 0. For
        // example, ranges with (p,r,q,s) values of (2,5,1,3) and (4,9,0,2), with larger starting
        // values, give rows 2–9 and columns 0–3.
        int minRow = sheetView.getColumnStart();
        int minCol = sheetView.getColumnCount();
        int maxRow = 0;
        int maxCol = 0;

        // 计算所有选区的最小/最大行列
        for (Object object : doors) {
            CellRange r1 = (CellRange) object;
            int r = r1.p();
            if (minRow > r) minRow = r;
            r = r1.r();
            if (maxRow < r) maxRow = r;
            r = r1.q();
            if (minCol > r) minCol = r;
            r = r1.s();
            if (maxCol < r) maxCol = r;
        }

        // With an empty selection list the maxima stay at 0 and are raised to the minima, which
        // gives a single-cell box.
        if (maxRow < minRow) maxRow = minRow;
        if (maxCol < minCol) maxCol = minCol;

        // While the sheet is composing text, the dialog is left where it is.
        if (!sheetView.isComposing()) {
            // 获取表格在屏幕上的位置
            Point ZB = sheetView.getLocationOnScreen();
            int x = ZB.x;
            int y = ZB.y;

            // 将列转换为屏幕X坐标
            int px = sheetView.getRowScreenY(minCol) + x;
            // The right edge is the start of the last column plus its pixel size, shifted into
            // screen space by the view's screen origin.
            int width = sheetView.getRowScreenY(maxCol) + sheetView.getRowHeightPixels(maxCol) + x;

            // 将行转换为屏幕Y坐标
            int py = sheetView.getColumnScreenX(minRow) + y;
            int height = sheetView.getColumnScreenX(maxRow) + sheetView.getRowPixels(maxRow) + y;
            // A DPI-scaled margin of 32 is added only to the right and bottom edges before
            // moveDialog runs.
            moveDialog(px, py,
                    width + UIConstants.DPIAdjust(32), height + UIConstants.DPIAdjust(32));
        }
    }

    /**
     * 将对话框移开，避免遮挡指定区域。
     * <p>
     * 若目标区域与对话框重叠，依次评估向上、向下、向左、向右移动所需的距离，
     * 在不超出屏幕可用范围的前提下选取较短的一个方向移动对话框。
     * </p>
     * @param px 目标区域左边界
     * @param py 目标区域上边界
     * @param width 目标区域右边界
     * @param height 目标区域下边界
     */
    @Override
    public void moveDialog(int px, int py, int width, int height) {
        // 获取对话框当前屏幕区域
        int x = getX();
        int y = getY();
        int px1 = x + getWidth();
        int py1 = y + getHeight();

        // 如果目标区域与对话框不相交，则不需要移动
        if (x >= width || px1 <= px || y >= height || py1 <= py) {
            // If the dialog and the area do not overlap there is nothing to do. The four remaining
            // distances are how far the dialog must move to clear the area in each direction.
            return;
        }

        // 计算各方向上的移动距离
        int pw = width - x;      // 向右移动
        // Example: a dialog at (100,100) sized 300×200 and an area from (350,150) to (500,250)
        // give 400 to the right, 50 to the left, 150 up and 150 down.
        int ph = px1 - px;      // 向左移动
        int pw1 = py1 - py;     // 向上移动
        int ph1 = height - y;   // 向下移动

        // 获取屏幕边界
        int type = ScreenUtil.getScreen(this);
        // The screen that holds the dialog gives the bounds and insets used to reject moves down
        // or right that would pass the usable edge.
        Rectangle screenBounds = ScreenUtil.getBounds(type);
        Insets insets = ScreenUtil.getScreenInsets(type, this);
        int sx = screenBounds.x;
        int sy = screenBounds.y;
        int w = screenBounds.width;
        int h = screenBounds.height;

        // 寻找移动方向
        int evalValue = -1;
        // evalValue is -1 until a direction is picked, and evalType 0 means no move.
        int evalType = 0;

        // 检查向上移动
        if (y > pw1) {
            // Moving up is allowed only if the dialog's current top is greater than the distance
            // needed.
            evalValue = pw1;
            evalType = 1;
        }

        // 检查向下移动
        if (py1 + ph1 < sy + h - insets.bottom) {
            // Moving down replaces the current pick when that pick is below insets.top or longer
            // than the downward distance. In the example, 150 replaces -1.
            if (evalValue < insets.top || evalValue > ph1) {
                evalValue = ph1;
                evalType = 2;
            }
        }

        // 检查向左移动
        if (x > ph) {
            // Moving left wins when nothing is picked or when it is shorter. In the example, 50
            // replaces 150, and moving right (400) loses, so the dialog moves to (50,100).
            if (evalValue < 0 || evalValue > ph) {
                evalValue = ph;
                evalType = 3;
            }
        }

        // 检查向右移动
        if (px1 + pw < sx + w - insets.right) {
            if (evalValue < insets.left || evalValue > pw) {
                evalValue = pw;
                evalType = 4;
            }
        }

        // 根据移动类型计算偏移量
        int offsetX = 0;
        int offsetY = 0;
        // The chosen distance is turned into a signed offset. If no direction was possible, the
        // method returns and the dialog stays over the area.
        switch (evalType) {
            case 1: // 向上
                offsetY = -evalValue;
                break;
            case 2: // 向下
                offsetY = evalValue;
                break;
            case 3: // 向左
                offsetX = -evalValue;
                break;
            case 4: // 向右
                offsetX = evalValue;
                break;
            default:
                return; // 无需移动
        }

        // 执行移动
        if (offsetX != 0 || offsetY != 0) {
            setLocation(x + offsetX, y + offsetY);
        }
    }

    /**
     * 通过 Robot 移动鼠标指针，偏移量为对话框当前位置与给定位置之差。
     * <p>
     * UIConstants.OS 为 1 时不执行操作。
     * </p>
     *
     * @param dx 原 X 坐标
     * @param dy 原 Y 坐标
     */
    public void moveCursorBy(int dx, int dy) {
        if (UIConstants.OS == 1) {
            return;
        }

        // 计算鼠标指针偏移量
        int distX = getX() - dx;
        // The distance is the dialog's current position minus the given one. If the dialog moved
        // from (200,150) to (50,150), the pointer moves 150 to the left so that it stays over the
        // same spot of the dialog.
        int distY = getY() - dy;
        if (distX != 0 || distY != 0) {
            try {
                // Any Robot or pointer failure is ignored, and the pointer then stays where it
                // was.
                Robot robot = new Robot();
                Point point = MouseInfo.getPointerInfo().getLocation();
                robot.mouseMove((int) point.getX() + distX, (int) point.getY() + distY);
            } catch (Throwable t) {
                // 忽略任何异常（如环境不允许Robot操作）
            }
        }
    }

    // ----------------------------------------------------------------
    // 外部访问接口
    // ----------------------------------------------------------------

    /**
     * 程序化切换当前激活的标签页。
     * @param index 标签页索引（0=查找, 1=替换, 2=定位）
     */
    @Override
    public void selectTab(int index) {
        // When the selection changes, the registered change listener runs stateChanged, so the new
        // tab's controls are built and laid out.
        tabbedPane.setSelectedIndex(index);
    }

    /**
     * 获取内部控制器实例。
     * @return FindReplacePanel 实例
     */
    public FindReplacePanel getController() {
        return controller;
    }

    // ----------------------------------------------------------------
    // ObjectMediatorHub 接口的其他方法
    // ----------------------------------------------------------------

    /**
     * 设置应用上下文，并同步到控制器。
     * @param c 新的 AppContext2 实例
     */
    @Override
    public void setAppContext(emo.system.AppContext2 c) {
        this.book = c;
        // Both the dialog and the controller get the new context, because actionPerformed and the
        // buildTabs path read book directly.
        controller.setMainControl(c);
    }

    /**
     * 本对话框不提供，始终返回 null。
     * @param i 索引标识
     * @param type 对象类型
     * @return null
     */
    @Override
    public Object invoke(int i, Object type) {
        // These ObjectMediatorHub methods return fixed values, except setCallback, which passes
        // the handler on to the controller.
        return null;
    }

    /**
     * 始终返回 false。
     * @return false
     */
    @Override
    public boolean checkFlag(boolean flag) {
        return false;
    }

    /**
     * 将回调处理器转发给控制器。
     * @param cb 回调处理器
     */
    @Override
    public void setCallback(CallbackHandler cb) {
        controller.setCallbackHandler(cb);
    }

    /**
     * 始终返回 0。
     * @return 0
     */
    @Override
    public int getViewState() {
        return 0;
    }

    /**
     * 本对话框不提供，始终返回 null。
     * @return null
     */
    @Override
    public emo.interfaces.spreadsheet.CellInfo[][] getCellInfo() {
        return null;
    }
}
