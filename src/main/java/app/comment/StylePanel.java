/*
 * Builds the task-pane panel that shows the style at the caret, a filterable list of the
 * document's styles, and buttons to clear formatting or create a style. refresh() rebuilds every
 * child from the current editor, and clearComponents() detaches listeners and disposes items
 * before each rebuild or removal. Clicks on lists, buttons and the filter combo box, and the popup
 * menu items, all reach actionPerformed, which calls into the style manager, the style dialog and
 * the editor. Static helpers apply a style to the selection or to selected shapes, select runs on
 * the caret line that share the caret's format, and compare raw attribute arrays stored as triples
 * of one code short and two value shorts.
 */
package app.comment;

import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.barcode.ShapeLayoutUtil;
import app.border2.TableHelper;
import app.chart.style2.ShapeProperties;
import app.comment.nav.CommentSorter;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doc.util.edit.EditSession;
import app.editor.input.CaretPainter;
import app.editor.input.DocumentPane;
import g.a9.view.DocumentPanel;
import app.editor.input.DocumentViewUtils;
import app.editor.input.ObjectEditRules;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.format2.PictureObject;
import app.list.format.ListNumbering;
import app.macro.support.log.ActionLogger;
import app.shape.GroupShape2;
import app.style.dialog.StyleDialog;
import app.style.dialog.StyleDialogData;
import app.style2.AttrStyleManager;
import app.style2.RangeOps;
import app.style2.SprmUtil;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.text.layout3.TextFrame;
import app.quaverio.format.FormatUtil;
import app.ui.menu2.ShapeMenuHandler;
import app.doc.api.control.DocumentController;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import game.commonkit.ShapeObjectUtils;
import emo.doors.DoorData;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ETPButton;
import emo.ebeans.taskpane.ETPComboBox;
import emo.ebeans.taskpane.ETPList;
import emo.ebeans.taskpane.ICellRenderer;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.MessageBox;

import ui.LayoutMetrics;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import text.lookup.ShortPairTable;

/**
 * 样式 面板
 */
public class StylePanel extends JPanel implements ActionListener, ITaskPanel, ICellRenderer, MouseMotionListener, MouseListener {
    private ELabel selectedTextLabel;// “所选文字的样式”标签
    private ETitle headerTitle;// “所选文字的样式”标题
    private ETPList currentStyleList;// 当前文字的样式的列表
    private ETPButton clearFormatButton;// “清除格式”按钮
    private ETPButton newStyleButton;// “新建样式”按钮
    private ELabel applyHintLabel;// “请选择要应用的样式”标签
    private ETitle applyTitle;// “请选择要应用的样式”标题
    private ETPList styleList;// 可应用的样式的列表
    private ELabel showLabel;// “显示”标签
    private ETPComboBox filterComboBox;// “显示”组合框

    private JScrollPane currentScrollPane;// 当前文字的样式的列表的滚动框
    private JScrollPane styleScrollPane;// 可应用的样式的列表的滚动框

    /**
     * Row i of styleList shows styleItems[i]. When a filter yields more than 50 styles, only the
     * first 12 entries are built here and the rest stay null until the array is handed to
     * StyleListUpdater, so every reader checks entries for null.
     */
    private StyleItem styleItems[];// 列表中的样式
    private StyleItem currentItem;// 当前文字的样式
    /**
     * Holds a style id, not a row index. It is taken from the dialog data in refresh, from the
     * clicked item in actionPerformed, or from selectStyleByName, which sets -1 when the name is
     * unknown.
     */
    private int currentStyleId;// 应用于当前所选文字的样式id
    private DocumentController styleEditor;// 样式编辑器
    private StyleDialog styleDialog;// 样式对话框
    private DocumentModel documentModel;// wp文档
    private boolean readOnly;// 只读
    private TextEditor editor;// 编辑器

    /**
     * Each row is two text lines high minus a DPI-adjusted 6 pixels, and doLayout divides the free
     * height by this value to size the list in whole rows.
     */
    private int itemHeight = (2 * LayoutMetrics.lineHeight) - UIConstants.DPIAdjust(6);// 每个样式项的高度
    /**
     * Set by getPopupMenus to record which list opened the menu, before the menu item's action
     * reaches actionPerformed.
     */
    private boolean popupOnCurrentList;// 是否是当前的样式列表弹出菜单
    private StyleListUpdater loadingThread;// 当列表中的样式超过50个时，用于分批添加样式项的线程
    private AppContext2 appContext;// 本程序的环境

    /**
     * 格式刷时需要检查的属性代码
     */
    private static final int[] skipCodes = new int[]{106, 107, -304, -306, -305, -303, -301, -299,
            -279, -298, -297, -296, -295, 51, 62, -290, -293, -292, -288,};
    /**
     * 格式刷时视为格式冲突的属性代码
     */
    private static final int[] conflictCodes = {-329, -328, -327, -326, -325, -324, -323, -322,
            -321, -10, -54, 47, 48, 49, 50, 153, 154};

    /**
     * “显示”组合框中的选项
     */
    private static final String[] filterLabels = {"正在使用中的样式", "有效样式", "所有样式", "用户自定义的样式", "所有公式样式"};

    /**
     * @param appContext 本程序的环境
     */
    public StylePanel(AppContext2 appContext) {
        // A null layout manager means children keep only the bounds that doLayout assigns through
        // EBeanUtilities.setBounds.
        super(null);
        this.appContext = appContext;
        // appContext must be assigned before this call, because refresh reads the document panel,
        // the commands and the style info from it.
        refresh();
    }

    public void refresh() {
        // The old loader works on the list and item array that are about to be discarded, so it is
        // stopped first.
        if (loadingThread != null) {
            loadingThread.interrupt();
        }
        // Children are removed from the panel before clearComponents detaches listeners and
        // disposes items, so no removed component keeps sending events to this panel.
        removeAll();
        revalidate();
        clearComponents();

        // With no document panel the whole style block is skipped: styleItems stays null,
        // documentModel is left null by clearComponents, and styleList is created empty further
        // down.
        DocumentPanel docPanel = (DocumentPanel) appContext.getDocumentPanel();
        // -1 leaves no row of the applicable-style list highlighted unless the caret's style is
        // found among the items built below.
        int styleListSelectedIndex = -1;

        AttrStyleManager styleMgr = null;

        // 显示的组合框
        filterComboBox = new ETPComboBox(filterLabels);

        if (docPanel != null) {
            editor = docPanel.getCurrentEditor();
            documentModel = editor.getDocument();
            styleMgr = (AttrStyleManager) documentModel.getStyleManager();

            StyleDialogData data = FormatUtil.createStyleData(docPanel.getCurrentEditor());
            styleEditor = new ShapeMenuHandler(appContext);

            // 获取当前文字的样式
            currentStyleId = data.getStyle().getStyleId();

            // 要显示的样式
            String[] styleNames = {""};
            // The filter label last chosen is read back from the text service; when none is
            // stored, the valid-styles label is used, so a fresh panel shows valid styles.
            String item = EditorHelper.getTextService().getEditorFromHolder(appContext);
            if (item == null) {
                item = "有效样式";
            }

            // 遍历“显示”组合框中的样式名称，找到对应的选项
            for (int i = 0; i < filterLabels.length; i++) {
                if (item.equals(filterLabels[i])) {
                    switch (i) {
                        case 0:
                            styleNames = styleMgr.getInUseNames();
                            filterComboBox.setSelectedItem(0);
                            break;

                        case 1:
                            styleNames = styleMgr.getValidNames();// 有效样式
                            filterComboBox.setSelectedItem(1);
                            break;

                        case 2:
                            styleNames = styleMgr.getAllNames();
                            filterComboBox.setSelectedItem(2);
                            break;

                        case 3:
                            styleNames = styleMgr.getUserNames();
                            filterComboBox.setSelectedItem(3);
                            break;

                        case 4:
                            styleNames = styleMgr.getFormulaNames();
                            filterComboBox.setSelectedItem(4);
                            break;

                        default:
                            styleNames = styleMgr.getValidNames();
                            filterComboBox.setSelectedItem(1);
                            break;
                    }
                }
            }

            // Names become style ids through indexOfName, so each row's item is built from a style
            // id and actions later read the id back with getItemIndex.
            int[] styleIds = toStyleIds(styleNames, documentModel);
            styleItems = new StyleItem[styleIds.length];

            // Example: a filter with 120 styles builds 12 items now and leaves rows 12 to 119 null
            // for the loader; a filter with 40 styles builds all 40 and starts no thread.
            int count = styleIds.length;
            if (count > 50) {
                count = 12;
            }

            // The list is created here only when a document exists; otherwise the null check
            // further down creates it with the same arguments.
            styleList = new MouseAwareList(3, this, 0, itemHeight, 0, 1);

            // 先创建前面的样式项
            for (int i = 0; i < count; i++) {
                styleItems[i] = new StyleItem(appContext, documentModel, styleIds[i], true);
                TextFrame frame = (TextFrame) styleItems[i].getShape().getTextBox().getFrame();
                // Every StyleItem built in this class gets this same frame alignment call right
                // after construction, so new item-building code should repeat it.
                frame.setVAlign((short) 0);

                // 获得当前样式在整个列表中的索引
                if (styleIds[i] == currentStyleId) {
                    styleListSelectedIndex = i;
                }
            }

            // 如果超过50个，则开启线程分批添加其余的样式项
            if (styleIds.length > 50) {
                // The loader receives the same array and list, plus the number of items already
                // built, so it can continue from row count.
                loadingThread = new StyleListUpdater(appContext, documentModel, styleList, styleItems, styleIds, count);
                loadingThread.start();
            }
        }

        selectedTextLabel = new ELabel("所选文字的样式");
        add(selectedTextLabel);

        // 所选文字的样式的标题
        headerTitle = new ETitle(null);
        add(headerTitle);

        // 当前文字的样式的列表
        currentStyleList = new MouseAwareList(1, this, 0, itemHeight, 0, 16);

        // The current-style item is built even without a document; its frame is adjusted only when
        // both the item and the document exist.
        currentItem = new StyleItem(appContext, documentModel, currentStyleId, true);

        if (currentItem != null && documentModel != null) {
            TextFrame frame = (TextFrame) currentItem.getShape().getTextBox().getFrame();
            frame.setVAlign((short) 0);
        }

        // The current-style list always holds exactly one item, and later updates replace that
        // group through modifyGroup(0, ...).
        currentStyleList.addGroup(null, 1, new StyleItem[]{currentItem}, null);
        currentScrollPane = currentStyleList.getScrollPane();

        currentStyleList.addActionListener(this);
        currentStyleList.addMouseMotionListener(this);
        currentStyleList.addMouseListener(this);
        // -1 keeps the single current-style item shown without a highlight.
        currentStyleList.setCurrentIndex(-1);
        add(currentScrollPane);

        // “清除格式”按钮
        clearFormatButton = new ETPButton("清除格式", null, null);
        clearFormatButton.addActionListener(this);
        add(clearFormatButton);

        // “新建样式”按钮
        newStyleButton = new ETPButton("新建样式...", null, null);
        newStyleButton.addActionListener(this);
        add(newStyleButton);

        // “请选择要应用的样式”标签
        applyHintLabel = new ELabel("请选择要应用的样式");
        add(applyHintLabel);

        // “请选择要应用的样式”的标题
        applyTitle = new ETitle(null);
        add(applyTitle);

        // styleList is still null here only when there was no document panel, and it then gets an
        // empty group below.
        if (styleList == null) {
            styleList = new MouseAwareList(3, this, 0, itemHeight, 0, 1);
        }

        if (styleItems != null) {
            styleList.addGroup(null, styleItems.length, styleItems, null);
        } else {
            styleList.addGroup(null, 0, null, null);
        }

        styleList.addActionListener(this);
        styleList.setCurrentIndex(styleListSelectedIndex);
        styleList.addMouseMotionListener(this);
        styleList.addMouseListener(this);
        styleScrollPane = styleList.getScrollPane();
        add(styleScrollPane);

        // “显示”标签
        showLabel = new ELabel("显示: ");
        add(showLabel);

        filterComboBox.addActionListener(this);
        add(filterComboBox);

        // 刷新后应根据是否允许编辑来设置控件的可用性
        boolean state = EditorHelper.getTextService().isTextEnabled(appContext);
        TextEditor textEditor = EditorHelper.getActiveEditor(appContext);
        if (textEditor != null && textEditor.getShapeMediator() != null
                && textEditor.getShapeMediator().getView().isInkMark()) {
            state = false;
        }
        setControlsEnabled(state);

        this.repaint();

        // 选中所选对象的样式
        String styleName = appContext.getStyleInfo().styleName;

        selectStyleByName(styleName, styleMgr);
    }

    @Override
    public void doLayout() {

        // Lists and titles take the panel width minus four margins; for a 200 pixel panel with a 5
        // pixel margin that is 180. Labels start one margin in, lists and buttons one indent
        // further.
        int itemWidth = getWidth() - (LayoutMetrics.margin << 2);
        // 标签的左边距
        int nextX = LayoutMetrics.margin;
        // 列表和按钮的左边距
        int preX = LayoutMetrics.margin + LayoutMetrics.indent;

        // 所选文字的样式
        EBeanUtilities.setBounds(selectedTextLabel, this, nextX, 0, 0, 0);
        // 所选文字的样式的标题
        EBeanUtilities.setBounds(headerTitle, this, nextX, 0, itemWidth, LayoutMetrics.lineHeight);
        // 当前文字的样式列表
        EBeanUtilities.setBounds(currentScrollPane, this, preX,
                headerTitle.getY() + headerTitle.getHeight() + UIConstants.DPIAdjust(4), itemWidth, (2 * LayoutMetrics.lineHeight)
                        - UIConstants.DPIAdjust(2));

        // 清除格式
        EBeanUtilities.setBounds(clearFormatButton, this, preX,
                currentScrollPane.getY() + currentScrollPane.getHeight() + UIConstants.DPIAdjust(3),
                0, 0);

        // 新建样式
        EBeanUtilities
                .setBounds(
                        newStyleButton,
                        this,
                        preX + clearFormatButton.getWidth() + LayoutMetrics.buttonGap,
                        currentScrollPane.getY()
                                + currentScrollPane.getHeight()
                                + UIConstants.DPIAdjust(3),
                        0, 0);

        // 如果两个按钮的宽度过大而放不下，则把新建样式按钮放到下一行
        if (preX + clearFormatButton.getWidth() + LayoutMetrics.buttonGap + newStyleButton.getWidth() > getWidth()) {
            // The second button moves under the first when both no longer fit on one row. Example:
            // preX 15, clear button 80, gap 6 and new button 90 need 191 pixels, so in a 180 pixel
            // panel the new button drops below, and later rows follow its y.
            EBeanUtilities.setBounds(
                    newStyleButton,
                    this,
                    preX,
                    currentScrollPane.getY() + currentScrollPane
                            .getHeight()
                            + clearFormatButton.getHeight()
                            + UIConstants.DPIAdjust(7), 0, 0);
        }

        // “请选择要应用的样式”
        EBeanUtilities.setBounds(applyHintLabel, this, nextX,
                newStyleButton.getY() + newStyleButton.getHeight() + UIConstants.DPIAdjust(4), 0, 0);

        // “请选择要应用的样式”的标题
        EBeanUtilities.setBounds(applyTitle, this, nextX, applyHintLabel.getY(), itemWidth, LayoutMetrics.lineHeight);

        // “显示”标签
        EBeanUtilities.setBounds(showLabel, this, preX,
                getHeight() - (2 * LayoutMetrics.bottomGap) - LayoutMetrics.lineHeight - UIConstants.DPIAdjust(2) + 3,
                0, LayoutMetrics.lineHeight);

        // “显示”组合框
        EBeanUtilities.setBounds(
                filterComboBox,
                this,
                preX + showLabel.getWidth(),
                getHeight() - (2 * LayoutMetrics.bottomGap) - LayoutMetrics.lineHeight,
                itemWidth - showLabel.getWidth() - preX, LayoutMetrics.lineHeight
                        + UIConstants.DPIAdjust(2));

        // 计算样式列表的行数
        int rows = (showLabel.getY() - UIConstants.DPIAdjust(4) - (applyTitle.getY()
                + applyTitle.getHeight() + UIConstants.DPIAdjust(3))) / itemHeight;
        // 如果行数小于等于2行，则强制显示为3行
        if (rows <= 2) {
            // rows is the free height between applyTitle and showLabel divided by itemHeight,
            // truncated. With 70 free pixels and rows 30 high it is 2, so the list is forced to 3
            // rows (90 pixels) and the label and combo box move below the list, even past the
            // panel bottom.
            int height = 3 * itemHeight;
            // 可应用的样式的列表的滚动框
            EBeanUtilities.setBounds(styleScrollPane, this, preX, applyTitle.getY()
                    + applyTitle.getHeight() + UIConstants.DPIAdjust(3), itemWidth, height);

            EBeanUtilities.setBounds(showLabel, this, preX, styleScrollPane.getY()
                    + styleScrollPane.getHeight() + UIConstants.DPIAdjust(4), 0,
                    LayoutMetrics.lineHeight);

            EBeanUtilities.setBounds(filterComboBox, this, preX + showLabel.getWidth(),
                    styleScrollPane.getY() + styleScrollPane.getHeight()
                            + UIConstants.DPIAdjust(4), itemWidth - showLabel.getWidth()
                            - preX, LayoutMetrics.lineHeight + UIConstants.DPIAdjust(2));
        } else {
            // With room for three or more rows the list fills whole rows only, leaving the
            // truncated remainder empty above the label.
            int height = rows * itemHeight;
            EBeanUtilities.setBounds(styleScrollPane, this, preX, applyTitle.getY()
                    + applyTitle.getHeight() + UIConstants.DPIAdjust(3), itemWidth, height);
        }
    }

    // 实现接口方法

    public JComponent getComponent() {
        return this;
    }

    public int getMinHeight(int availableWidth) {
        int h = styleScrollPane.getY();

        if (h == 0) {
            h = UIConstants.DPIAdjust(112);
        }

        return h + (6 * LayoutMetrics.lineHeight) + UIConstants.DPIAdjust(4) + LayoutMetrics.lineHeight
                + UIConstants.DPIAdjust(8);
    }

    public ETPList getStyleList() {
        return styleList;
    }

    /**
     * 当控件面板将要被删除时调用此方法。
     */
    public void willBeRemoved() {

        // 隐藏提示
        EditorHelper.getDrawingService().hideTip();

        // appContext is nulled after the command state is reset, so refresh, actionPerformed and
        // the other handlers that dereference it must not run on this panel afterwards;
        // hasBeenAdded sets the same command state back to true.
        clearComponents();
        appContext.getCommands().setState(152, false);
        appContext = null;
    }

    private void clearComponents() {
        selectedTextLabel = null;
        headerTitle = null;

        // Each list is emptied, released and detached from all three listener kinds before being
        // dropped, so disposed items cannot call back into the panel.
        if (currentStyleList != null) {
            currentStyleList.removeAll();
            currentStyleList.clearReference();
            currentStyleList.removeActionListener(this);
            currentStyleList.removeMouseListener(this);
            currentStyleList.removeMouseMotionListener(this);
            currentStyleList = null;
        }

        if (currentItem != null) {
            currentItem.dispose();
            currentItem = null;
        }

        if (clearFormatButton != null) {
            clearFormatButton.removeActionListener(this);
            clearFormatButton = null;
        }

        if (newStyleButton != null) {
            newStyleButton.removeActionListener(this);
            newStyleButton = null;
        }

        applyHintLabel = null;
        applyTitle = null;

        if (styleList != null) {
            styleList.removeAll();
            styleList.clearReference();
            styleList.removeActionListener(this);
            styleList.removeMouseListener(this);
            styleList.removeMouseMotionListener(this);
            styleList = null;
        }

        showLabel = null;

        if (filterComboBox != null) {
            filterComboBox.removeActionListener(this);
            filterComboBox = null;
        }

        currentScrollPane = null;
        styleScrollPane = null;

        // Entries still null because the loader has not reached them are skipped; only built items
        // are disposed.
        if (styleItems != null) {
            for (int i = 0; i < styleItems.length; i++) {
                if (styleItems[i] != null) {
                    styleItems[i].dispose();
                    styleItems[i] = null;
                }
            }
            styleItems = null;
        }
        EBeanUtilities.clearComponent(this);

        styleEditor = null;
        styleDialog = null;
        documentModel = null;

        // The loader is stopped with clear() here, whereas refresh first calls interrupt(); both
        // paths end with the field set to null.
        if (loadingThread != null) {
            loadingThread.clear();
            loadingThread = null;
        }
    }

    public void hasBeenAdded() {
        appContext.getCommands().setState(152, true);
    }

    public Object checkInfo(int option_id, Object info) {
        return null;
    }

    // 实现接口ActionListener

    public void actionPerformed(ActionEvent e) {
        // The source decides the branch: the applicable list, the filter combo box, the new-style
        // button or the clear-format button; anything else is treated as a popup menu item and
        // dispatched by its command text.
        Object source = e.getSource();
        String command = e.getActionCommand();

        DocumentPanel docPanel = (DocumentPanel) appContext.getDocumentPanel();

        if (docPanel == null) {
            return;
        }

        TextEditor editor = docPanel.getCurrentEditor();
        AttrStyleManager styleMgr = (AttrStyleManager) editor.getDocument().getStyleManager();

        // Plain clicks on the current-style list carry no command and do nothing; its popup menu
        // items carry text and fall through to the menu branch.
        if (source == currentStyleList && command == null) {
            return;
        }

        // 在单击样式列表中的样式后
        if (source == styleList) {
            if (styleItems == null || styleItems.length == 0) {
                return;
            }

            // 如果不允许执行该命令
            if (!(editor.getActionHandler().checkEditable(editor, 1023))) {
                return;
            }

            int selectedIndex = styleList.getCurrentIndex();
            if (selectedIndex == -1 || selectedIndex >= styleItems.length) {
                return;
            }

            // Rows beyond the loaded part of a long list can still be null, and clicking one does
            // nothing.
            StyleItem styleItem = styleItems[selectedIndex];
            if (styleItem == null) {
                return;
            }

            // 选中内容包含SmartArt对象时不应用样式
            int type = 0;
            type = appContext.getSelectionState().objectInfo.getContainJalsaLioType();
            // JalsaLio type codes above 1000 are reduced by 1100, so 1100 maps to 0 and is allowed
            // while 1101 maps to 1 and blocks; any positive result stops the command.
            if (type > 1000) {
                type -= 1100;
            }

            if (type > 0) {
                return;
            }

            // currentStyleId takes the clicked item's style id before the style is applied.
            currentStyleId = styleItem.getItemIndex();
            int styleId = styleItem.getItemIndex();
            String styleName;

            // Style id 10 is looked up as -1, so the applied and logged style comes from id -1,
            // while currentStyleId keeps 10.
            if (styleId == 10) {
                styleId = -1;
            }

            styleName = styleMgr.getStyleName(styleId);
            SelectionUtil.applyStyleNamed(editor, styleName, editor.getViewState(),
                    "应用样式");

            // 更新当前样式的列表中的样式
            if (currentItem != null) {
                currentItem.dispose();
                currentItem = null;
            }

            currentItem = new StyleItem(appContext, documentModel, currentStyleId, true);
            ((TextFrame) currentItem.getShape().getTextBox().getFrame()).setVAlign((short) 0);

            // 光标处的样式没有名称时，直接更新当前样式的列表
            int styleValue = styleMgr.getAttr307Index(editor.getDocument().getRunBefore(
                    findRunStart(editor, editor.getCaret().getEnd())));
            String currentStyleName;
            currentStyleName = styleMgr.getStyleName(styleValue);
            if (currentStyleName == null) {
                currentStyleList.modifyGroup(0, null, 1, new StyleItem[]{currentItem}, null);
            }

            currentStyleList.setCurrentIndex(-1);

            // 同步编辑对象中的样式名称
            if (editor.getEditObject() instanceof ObjectEditRules) {
                ((ObjectEditRules) editor.getEditObject()).selectByName(styleName, false);
            }

            appContext.getCommands().fire(153, -3, 100, null);

            editor.requestFocus();

            editor.getActionHandler().updateView(editor, 15);

            // 如果可以对文档中的内容进行编辑
            if (EditorHelper.isInputAllowed(editor)) {
                // 记录样式
                ActionLogger.logStyleChange(editor, styleId);
            }
        }

        // 单击显示组合框后
        else if (source == filterComboBox) {
            // The list is rebuilt for the chosen label first; the label is then passed to the
            // selection handler and the text service, which refresh and getFilteredStyleNames read
            // through getEditorFromHolder.
            String selectedItem = (String) filterComboBox.getSelectedItem();

            applyFilter(selectedItem);
            editor.getSelectionHandler().setSelectedStyle(editor, selectedItem);
            EditorHelper.getTextService().selectStyle(appContext, selectedItem);
            editor.requestFocus();
            editor.refresh();
        }

        // 单击新建样式按钮后
        else if (source == newStyleButton) {

            // 如果不允许执行该命令
            if (!(editor.getActionHandler().checkEditable(editor, 1023))) {
                return;
            }

            // isOK is read right after the StyleDialog is constructed, so the code relies on the
            // dialog having been closed by then.
            StyleDialogData data = FormatUtil.createStyleDataNew(editor, true);

            // 新建模式
            styleDialog = new StyleDialog(appContext, appContext.getFrame(), true, data,
                    true, styleEditor);

            if (styleDialog.isOK()) {
                ShapeProperties styleObject = styleDialog.getStyleObject();

                if (styleObject == null) {
                    return;
                }

                // 增加样式
                styleEditor.execute(styleObject, 6, 3);

                applyFilter((String) filterComboBox.getSelectedItem());
            }

            styleList.requestFocus();
            editor.refresh();
        }

        // 单击清除格式按钮后
        else if (source == clearFormatButton) {

            // 选中内容包含SmartArt对象时不清除格式
            int type = 0;
            type = appContext.getSelectionState().objectInfo.getContainJalsaLioType();
            if (type > 1000) {
                type -= 1100;
            }

            if (type > 0) {
                return;
            }

            editor.getActionHandler().clearFormat(editor);
            editor.requestFocus();
            editor.refresh();
        }

        else {
            // Both branches read the applicable list's row, so id is that row's style when the row
            // is loaded, and currentStyleId in every other case.
            int index;

            if (popupOnCurrentList) {
                index = styleList.getCurrentIndex();
            } else {
                index = styleList.getCurrentIndex();
            }

            int id;

            if (index < 0 || styleItems == null || styleItems.length == 0
                    || index >= styleItems.length || styleItems[index] == null) {
                id = currentStyleId;
            } else {
                id = styleItems[index].getItemIndex();
            }

            // 单击修改菜单
            if (command == "修改(M)...") {
                // The dialog opens prefilled with the style named by id. On OK the selection check
                // is repeated, the edited style is passed to the controller, the list is rebuilt
                // and the edited title is selected.
                StyleDialogData data = FormatUtil.createStyleData(editor);
                data.setStyle(FormatUtil.createStyleFromName(styleMgr.getStyleName(id), editor));

                // 修改模式
                styleDialog = new StyleDialog(appContext, appContext.getFrame(), true, data,
                        false, styleEditor);

                if (styleDialog.isOK()) {
                    if (styleList == null) {
                        return;
                    }

                    // 选中内容包含SmartArt对象时不修改样式
                    int types = 0;
                    types = appContext.getSelectionState().objectInfo.getContainJalsaLioType();
                    if (types > 1000) {
                        types -= 1100;
                    }

                    if (types > 0) {
                        return;
                    }

                    ShapeProperties styleObject = styleDialog.getStyleObject();
                    styleEditor.execute(styleObject, 6, 11);

                    applyFilter((String) filterComboBox.getSelectedItem());
                    selectStyleByName(styleObject.getTitle(), styleMgr);
                }

                // The highlight is cleared whether the dialog was accepted or cancelled.
                if (styleList != null) {
                    styleList.setCurrentIndex(-1);
                }

                editor.requestFocus();
                editor.refresh();
            }

            // 单击删除菜单
            else if (command == "删除(D)") {
                String shapeStyleName;
                shapeStyleName = styleMgr.getStyleName(id);

                // Answer 0 removes the style from the stored document data and commits; answers 0
                // and 1 both send the name to the controller; any other answer cancels without
                // change.
                int yes_no = MessageBox.ask("c60605", shapeStyleName, "");
                if (yes_no == 0 || yes_no == 1) {
                    if (yes_no == 0) {
                        // 从当前文档中删除
                        DoorData doorData = appContext.getDocumentHandler().getDoorData();
                        if (doorData != null) {
                            WpDocument document = new WpDocument(doorData);
                            try {
                                // endWrite sits in finally so the write lock is released even if
                                // removeStyle throws.
                                document.beginWrite();

                                // 真删除
                                document.getStyleManager().removeStyle(shapeStyleName, true);
                            } finally {
                                document.endWrite();
                            }
                            appContext.getDocumentHandler().commit();
                        }
                    }

                    // 更新
                    styleEditor.execute(shapeStyleName, 6, 4);
                    editor.refresh();
                }
            }

            // 单击更新以匹配选择菜单
            else if (command == "更新以匹配选择(U)") {

                // Redefines the style id from the formatting at the selection: it picks a source
                // range, reads attributes there, refuses a style that would be based on itself,
                // builds new style data and reapplies it.
                long startPos = 0, endPos = 0;
                ISolidObject[] selectedObjs = editor.getShapeMediator().getSelectedObjectsAndComment(2);
                int textSize = 0;
                // 判断是否有选中的对象
                if (null != selectedObjs)

                    textSize = 1;

                boolean isEdit = editor.getShapeMediator().getView().isEditing();
                boolean isInsertAutoNum = selectedObjs == null ? false
                        : EditorHelper.isSpecialMarker(ShapeLayoutUtil.getAutoNumPos(documentModel, selectedObjs[0]));
                // Objects are used as the source when some are selected and the view is not
                // editing, or is editing at a special auto-numbering marker.
                if (0 != textSize && (!isEdit || (isEdit && isInsertAutoNum))) {

                    ISolidObject obj_temp = null;
                    ISolidObject[] choosedObjs;
                    // 如果当前是单选组合图
                    if (selectedObjs.length == 1 && selectedObjs[0] != null && !selectedObjs[0].isGroup()
                            && selectedObjs[0].getObjectType() == 21) {
                        choosedObjs = selectedObjs[0].getObjects();
                    }
                    // 如果当前是组合图中的对象
                    else if (selectedObjs.length == 1 && selectedObjs[0] != null && selectedObjs[0].isComposite()) {
                        ISolidObject[] groupSelected = ((GroupShape2) selectedObjs[0])
                                .getSelectedObjects();
                        // 组合图中没有选中单个对象时，取整个组合图中的对象
                        if (groupSelected == null) {
                            choosedObjs = ShapeObjectUtils.flattenGroupArray(selectedObjs);
                        }
                        // 否则取组合图中选中的对象
                        else {
                            choosedObjs = groupSelected;
                        }
                    } else {
                        // 所选内容中的对象（包括组合图中的子对象）
                        choosedObjs = ShapeObjectUtils.flattenGroupArray(selectedObjs);
                    }
                    // The first chosen object holding TextContent supplies the range; when its
                    // start offset is below the fixed constant, the command ends without
                    // redefining anything.
                    int chooseLength = choosedObjs != null ? choosedObjs.length : 0;
                    for (int i = 0; i < chooseLength; i++) {
                        if (choosedObjs[i].getDataByPointer() instanceof TextContent) {
                            obj_temp = choosedObjs[i];
                            break;
                        }
                    }
                    if (null != obj_temp) {
                        TextContent content = (TextContent) obj_temp.getDataByPointer();
                        // 取文本框中内容的范围
                        startPos = content.getStartOffset();
                        endPos = content.getEndOffset();
                        if (startPos < 5764607523034234880L) {
                            return;
                        }
                    } else {
                        // 其他对象取所选范围
                        startPos = editor.getSelectionStart();
                        endPos = editor.getSelectionEnd();
                        // A collapsed selection is moved to the position findPosition gives from
                        // the leaf run's start, plus one; endPos repeats the same computation from
                        // the new startPos.
                        if (startPos == endPos) {
                            startPos = ShapeLayoutUtil.findPosition(documentModel,
                                    documentModel.getLeafElement(startPos).getStart(documentModel), false,
                                    false) + 1;
                            endPos = ShapeLayoutUtil.findPosition(documentModel,
                                    documentModel.getLeafElement(startPos).getStart(documentModel), false,
                                    false) + 1;
                        }
                    }
                } else {
                    // 取所选范围
                    startPos = editor.getSelectionStart();
                    endPos = editor.getSelectionEnd();
                }

                // 没有选中范围且不在段首时，取前一个位置的属性
                CellRef startRef;
                // With a collapsed selection not at position 0 and not at the start reported by
                // snapToShapeStart, attributes come from the character before the caret, as typed
                // text would inherit them.
                if (startPos != 0L && Math.abs(endPos - startPos) <= 0
                        && documentModel.getLeafElement(startPos).getStart(documentModel)
                        != DocumentViewUtils.snapToShapeStart(editor, startPos)) {
                    startRef = documentModel.getRunBefore(startPos - 1).getCellRef();
                } else {
                    startRef = documentModel.getRunBefore(startPos).getCellRef();
                }

                // Style types 0 and 2 follow the character-style path; every other type follows
                // the paragraph path.
                int nStyleType = 0;

                if (styleMgr.getStyleType(id) == 0
                        || styleMgr.getStyleType(id) == 2) {
                    nStyleType = 1;// 字符样式
                }

                // These codes are removed from the copied attribute set so they do not become part
                // of the redefined style.
                AttributeSet2 attr = SelectionUtil.getAttributeSet(documentModel, startRef);
                attr.removeAttribute(-282);
                attr.removeAttribute(-277);
                attr.removeAttribute(32732);
                attr.removeAttribute(16370);
                attr.removeAttribute(16040);
                attr.removeAttribute(-141);
                attr.removeAttribute(32733);
                attr.removeAttribute(51);
                attr.removeAttribute(62);

                // attrEnd holds the attributes of the leaf run containing startPos, used as the
                // paragraph-level source.
                CellRef endRef = documentModel.getLeafElement(startPos).getCellRef();
                AttributeSet2 attrEnd = SelectionUtil.getAttributeSet(documentModel, endRef);

                // The style's current kind and attribute 12 are read now and written back under
                // -271 and -12 at the end, so redefinition keeps them.
                int sprmByID = styleMgr.getStyleKind(styleMgr.getData(id));

                int gbk = styleMgr.getAttr12(new AttributeSet2(styleMgr.getData(id)));

                int nStyleIndex = styleMgr.getStyleIndex(attr);
                int nStyleIndexEnd = styleMgr.getStyleIndex(attrEnd);
                // 样式不能基于其自身更新
                int styleIdIndex = ShortPairTable.lookup(
                        styleMgr.getData(nStyleType != 0 ? nStyleIndex : nStyleIndexEnd),
                        -307);
                // Follows the -307 chain from the source style; reaching id means the style would
                // be based on itself, so w11021 is shown and nothing changes. Example: source
                // style 5 points to 3 and id is 3, so the command stops. The chain ends when
                // lookup returns Integer.MIN_VALUE.
                while (styleIdIndex != Integer.MIN_VALUE) {
                    if (styleIdIndex == id) {
                        MessageBox.show("w11021");
                        return;
                    }
                    styleIdIndex = ShortPairTable.lookup(styleMgr.getData(styleIdIndex), -307);
                }

                short[] styleRun = null;
                short[] upperStyle = null;

                // 字符样式
                if (nStyleType != 0) {
                    // For a character style, the source's own -307 link is dropped; when the run
                    // already uses this style, the style's current data is kept as styleRun and
                    // merged in below.
                    attrEnd.removeAttribute(-307);
                    if (nStyleIndex == id) {
                        attr.removeAttribute(-307);
                        styleRun = styleMgr.getData(nStyleIndex);
                    }

                    upperStyle = attr.getRawAttributes(documentModel);
                }

                // 段落样式
                else {
                    // For a paragraph style, numbering bits for id are set on attrEnd, and the
                    // paragraph attributes are merged with the run attributes into the new data.
                    ListNumbering.setNumberingBits(documentModel, id, attrEnd, null);
                    attr.removeAttribute(-307);
                    if (nStyleIndexEnd == id) {
                        attrEnd.removeAttribute(-307);
                        styleRun = styleMgr.getData(nStyleIndexEnd);
                    }
                    short[] savesprm = attrEnd.getRawAttributes(documentModel);
                    upperStyle = attr.getRawAttributes(documentModel);
                    upperStyle = SprmUtil.merge(savesprm, upperStyle);
                }

                if (styleRun != null) {
                    upperStyle = SprmUtil.merge(styleRun, upperStyle);

                }

                upperStyle = SprmUtil.setSprm(upperStyle, -271, sprmByID);
                upperStyle = SprmUtil.setSprm(upperStyle, -12, gbk);

                // The new data is stored under the style's name and immediately reapplied to the
                // selection through applyStyleToSelection.
                editor.beginUpdate();
                styleMgr.setDataByName(styleMgr.getStyleName(id), upperStyle);
                // 更新
                applyStyleToSelection(editor, styleMgr.getStyleName(id));
                editor.setEditName("重新定义样式");

                // 重新生成列表中的样式项
                for (int i = 0; i < styleItems.length; i++) {
                    styleItems[i] = new StyleItem(appContext, documentModel,
                            styleItems[i].getItemIndex(), true);
                    ((TextFrame) styleItems[i].getShape().getTextBox().getFrame()).setVAlign((short) 0);
                }
                styleList.modifyGroup(0, null, styleItems.length, styleItems, null);

                selectStyleByName(styleMgr.getStyleName(id), styleMgr);

                editor.requestFocus();
                editor.refresh();
                editor.refreshSelection();
            }
        }
    }

    public static void applyStyleToSelection(TextEditor ed, String style) {
        DocumentModel doc = ed.getDocument();
        AttrStyleManager styleManager = (AttrStyleManager) doc.getStyleManager();
        // indexOfName gives -1 for an unknown name; it is turned into Integer.MIN_VALUE, the same
        // value the toggle branch below passes to setStyleRange.
        int type = styleManager.indexOfName(style);
        // The array holds the range count at index 0 and, for i from 1 to that count, a start at
        // 2i and an end at 2i+1. Example: {2, x, 10, 15, 30, 42} gives ranges 10 to 15 and 30 to
        // 42.
        long[] posAndLen = ed.getSelections();

        if (type == -1) {
            type = Integer.MIN_VALUE;
        }

        // 判断是否有选中的对象
        ISolidObject[] content = ed.getShapeMediator().getSelectedObjectsAndComment(2);
        int result = 0;
        if (null != content) {
            result = 1;
        }
        boolean isEdit = ed.getShapeMediator().getView().isEditing();

        boolean isInsertAutoNum = content == null ? false
                : EditorHelper.isSpecialMarker(ShapeLayoutUtil.getAutoNumPos(doc, content[0]));
        // Selected objects get the style through applyToObjects: mode 2 for character styles
        // (setStyleRange) and mode 3 for paragraph styles (setRangeFlags).
        if (0 != result && (!isEdit || (isEdit && isInsertAutoNum))) {
            // 定义属性集，并为属性集设置样式
            AttributeSet2 attr = new AttributeSet2();
            styleManager.setStyleIndex(attr, type);
            int nStyleType = 0;
            if (styleManager.getStyleType(type) == 0 || styleManager.getStyleType(type) == 2) {
                nStyleType = 1;// 字符样式
            }

            // 为选中的对象应用属性
            applyToObjects(ed, content, attr, nStyleType != 0 ? 2 : 3);
        } else {
            int nStyleType = 0;
            if (styleManager.getStyleType(type) == 0 || styleManager.getStyleType(type) == 2) {
                nStyleType = 1;// 字符样式
            }

            short[] attrs;
            attrs = new short[3];
            // A single triple with code -9 and zero value shorts; it is applied over whole leaf
            // runs in the paragraph-style paths.
            attrs[0] = -9;

            AttributeSet2 attr = new AttributeSet2(attrs);

            if (posAndLen != null) {
                for (int i = 1; i <= (int) posAndLen[0]; i++) {

                    long start = posAndLen[2 * i];
                    long len = posAndLen[2 * i + 1];

                    TextRun run = doc.getLeafElement(start);
                    long findstart = run.getStart(doc), findend = run.getEnd(doc);

                    // 选中范围不是整段时
                    if ((start != findstart || (len != findend - 1 && len != findend))
                            && len <= findend) {
                        if (SelectionUtil.hasStyleInRange(doc, start,
                                len, type)) {
                            // When the range already has this style, it is cleared instead, so
                            // applying the same style twice undoes it.
                            doc.setStyleRange(start, len - start,
                                    Integer.MIN_VALUE);
                        } else {
                            doc.setStyleRange(start, len - start, type);
                        }
                        continue;
                    }

                    // A whole-run range gets a character style directly; a paragraph style first
                    // clears the character style, applies the -9 triple over the run, sets range
                    // flags, and clears superscript when a special mark is present.
                    if (nStyleType != 0) {
                        doc.setStyleRange(start, len - start, type);
                    } else {
                        doc.setStyleRange(start, len - start, Integer.MIN_VALUE);
                        doc.applyAttributes(findstart, findend - findstart, attr);
                        doc.setRangeFlags(start, len - start, type);
                        if (RangeOps.containsSpecialMark(doc, start, len)) {
                            AttributeSet2 attr1 = new AttributeSet2();
                            styleManager.setSuperscript(attr1, false);
                            doc.applyAttributes(start, len - start, attr1);
                        }
                    }
                }
            } else {

                // Without selections, a character style is set on the input attributes so newly
                // typed text gets it, and a paragraph style is applied to the caret's leaf run as
                // above.
                TextRun run = doc.getLeafElement(ed.getCaret().getEnd());
                long start, len;
                start = run.getStart(doc);
                len = run.getEnd(doc);

                if (nStyleType != 0) {
                    styleManager.setStyleIndex((AttributeSet2) ed.getInputAttributes(), type);
                } else {
                    doc.applyAttributes(start, len - start, attr);
                    doc.setRangeFlags(start, len - start, type);
                    if (RangeOps.containsSpecialMark(doc, start, len)) {
                        AttributeSet2 attr1 = new AttributeSet2();
                        styleManager.setSuperscript(attr1, false);
                        doc.applyAttributes(start, len - start, attr1);
                    }
                }
            }
        }
    }

    /**
     * 为选中的图形对象应用属性
     */
    private static void applyToObjects(TextEditor ed, ISolidObject[] objects, CellRef attr, int mode) {
        AppContext2 ac = ed.getMainControl();
        IShapeMediator mediator = ac.getMediator();
        int count = objects != null ? objects.length : 0;
        ISolidObject[] targets;
        // Targets are chosen the same way as in the update-to-match command: type 21 children, a
        // composite's selected members or all flattened members.
        if (count == 1 && objects[0] != null && !objects[0].isGroup() && objects[0].getObjectType() == 21) {
            targets = objects[0].getObjects();
        } else if (count == 1 && objects[0] != null && objects[0].isComposite()) {
            ISolidObject[] groupSelected = ((GroupShape2) objects[0]).getSelectedObjects();
            if (groupSelected == null) {
                targets = ShapeObjectUtils.flattenGroupArray(objects);
            } else {
                targets = groupSelected;
            }
        } else {
            targets = ShapeObjectUtils.flattenGroupArray(objects);
        }
        int targetCount = targets != null ? targets.length : 0;
        // A fresh EditSession is set on the document before any target is changed.
        EditSession session = EditSession.create(ed);
        ed.getDocument().setEditSession(session);
        TextContent[] contents = new TextContent[targetCount];
        boolean hasText = false;
        // Only text-holding targets are changed here; each layout is bracketed by beginUpdate and
        // endUpdate, and the shape view recalculates the text box afterwards.
        for (int i = 0; i < targetCount; i++) {
            SolidContentInterface data = targets[i].getDataByPointer();
            if (data instanceof TextContent) {
                contents[i] = (TextContent) data;
                if (contents[i].hasLayout()) {
                    contents[i].getLayout().beginUpdate();
                }
                applyToTextContent(contents[i], attr, mode);
                if (contents[i].hasLayout()) {
                    contents[i].getLayout().endUpdate();
                }
                mediator.getView().recalcTextBox(targets[i], 1);
                hasText = true;
            }
        }
        // 没有文本内容时，对对象本身应用属性
        if (!hasText && (ac.appType == 1 || ac.appType == 3)) {
            for (int i = 0; i < targetCount; i++) {
                applyToObject(ed, targets[i], mode, attr);
            }
            return;
        }
    }

    /**
     * 对文本框中的内容应用属性
     */
    public static void applyToTextContent(TextContent content, CellRef attr, int mode) {
        DocumentModel doc = content.getDocument();
        long start = content.getStartOffset();
        long end = content.getEndOffset();
        // Content starting below the fixed constant only has its layout updated and gets no
        // attributes.
        if (start < 5764607523034234880L) {
            content.updateLayout(doc);
            return;
        }
        // Mode 0 sets, 1 applies, 2 sets the style range and 3 sets range flags from the style
        // index in attr; other modes only update the layout.
        if (mode == 0) {
            doc.setAttrs(start, end - start, attr);
        } else if (mode == 1) {
            doc.applyAttributes(start, end - start, attr);
        } else if (mode == 2) {
            doc.setStyleRange(start, end - start, doc.getStyleManager().getStyleIndex(attr));
        } else if (mode == 3) {
            doc.setRangeFlags(start, end - start, doc.getStyleManager().getStyleIndex(attr));
        }
        content.updateLayout(doc);
    }

    /**
     * 对对象所在的位置应用属性
     */
    private static void applyToObject(TextEditor ed, ISolidObject object, int mode, CellRef attr) {
        if (object == null) {
            return;
        }
        // The object's position comes from getAutoNumPos; modes 0 to 2 act on that one position,
        // while mode 3 widens to the whole leaf run containing it.
        long pos = ShapeLayoutUtil.getAutoNumPos(ed.getDocument(), object);
        DocumentModel doc = ed.getDocument();
        if (mode == 0) {
            doc.setAttrs(pos, 1L, attr);
        } else if (mode == 1) {
            doc.applyAttributes(pos, 1L, attr);
        } else if (mode == 2) {
            doc.setStyleRange(pos, 1L, doc.getStyleManager().getStyleIndex(attr));
        } else if (mode == 3) {
            int styleIndex = doc.getStyleManager().getStyleIndex(attr);
            TextRun run = doc.getLeafElement(pos);
            long start = run.getStart(doc);
            doc.setRangeFlags(start, run.getEnd(doc) - start, styleIndex);
        }
    }

    /**
     * 在列表中选中指定名称的样式，并更新当前样式的列表
     */
    public void selectStyleByName(String styleName, CellFormat styleMgr) {
        // Needs both lists to exist, so it must run while the components are built; null arguments
        // return at once.
        if (styleName == null || styleMgr == null) {
            return;
        }

        int index = styleMgr.indexOfName(styleName);

        // An unknown name sets currentStyleId to -1 and clears the highlight, but leaves the
        // current-style item as it was.
        if (index < 0) {
            currentStyleId = (short) -1;
            styleList.setCurrentIndex(-1);
            return;
        }

        currentStyleId = index;
        styleList.setCurrentIndex(-1);

        // When the item array is null, the current-style item is not rebuilt either.
        if (styleItems == null) {
            return;
        }

        // The first loaded row whose item has this style id is highlighted; rows not yet loaded
        // are skipped.
        for (int i = 0; i < styleItems.length; i++) {
            if (styleItems[i] != null && styleItems[i].getItemIndex() == index) {
                styleList.setCurrentIndex(i);
                break;
            }
        }

        // 更新当前样式的列表中的样式
        if (currentItem != null) {
            currentItem.dispose();
            currentItem = null;
        }

        currentItem = new StyleItem(appContext, documentModel, index, true);
        ((TextFrame) currentItem.getShape().getTextBox().getFrame()).setVAlign((short) 0);

        currentStyleList.modifyGroup(0, null, 1, new StyleItem[]{currentItem}, null);
        currentStyleList.setCurrentIndex(-1);
    }

    /**
     * The result has the same length and order as styleNames, holding whatever indexOfName returns
     * for each name.
     */
    private int[] toStyleIds(String[] styleNames, DocumentModel doc) {
        AttrStyleManager sm = (AttrStyleManager) doc.getStyleManager();
        int[] styleIds = new int[styleNames.length];
        for (int i = 0; i < styleIds.length; i++) {
            styleIds[i] = sm.indexOfName(styleNames[i]);
        }
        return styleIds;
    }

    private void setStyleItems(String[] styleNames) {
        // Any running loader is stopped and the old items disposed before the array is replaced,
        // so the loader never writes into a new array.
        if (loadingThread != null) {
            loadingThread.clear();
            loadingThread = null;
        }
        int[] styleIds = toStyleIds(styleNames, documentModel);

        if (styleItems != null) {
            for (int i = 0; i < styleItems.length; i++) {
                if (styleItems[i] != null) {
                    styleItems[i].dispose();
                    styleItems[i] = null;
                }
            }
            styleItems = null;
        }

        styleItems = new StyleItem[styleIds.length];
        int count = styleIds.length;
        // Same split as refresh: above 50 styles, 12 items are built now and the loader gets the
        // rest.
        if (count > 50) {
            count = 12;
        }

        // 先创建前面的样式项
        for (int i = 0; i < count; i++) {
            styleItems[i] = new StyleItem(appContext, documentModel, styleIds[i], true);
            ((TextFrame) styleItems[i].getShape().getTextBox().getFrame()).setVAlign((short) 0);
        }

        // 如果超过50个，则开启线程分批添加其余的样式项
        if (styleIds.length > 50) {
            // An empty rectangle at the origin scrolls the list to the top before the loader
            // starts.
            styleList.scrollRectToVisible(new Rectangle());
            loadingThread = new StyleListUpdater(appContext, documentModel, styleList, styleItems,
                    styleIds, count);
            loadingThread.start();
        }

        // The group is replaced last, so the list sees the new array, including its null entries
        // still to be loaded.
        styleList.modifyGroup(0, null, styleItems.length, styleItems, null);
    }

    public void reloadFilter() {
        applyFilter((String) filterComboBox.getSelectedItem());
    }

    public void onFilterChanged() {
        String name = (String) filterComboBox.getSelectedItem();

        // The list is rebuilt unless the selected item is the very string object filterLabels[2],
        // the all-styles label.
        if (name != filterLabels[2]) {
            applyFilter(name);
        }
    }

    public void applyFilter(String name) {

        // This local array shadows the field with the same five labels, so a label is matched here
        // exactly as in refresh.
        String[] filterLabels = {"正在使用中的样式", "有效样式", "所有样式", "用户自定义的样式", "所有公式样式"};

        // 遍历"显示"组合框中的样式名称，找到对应的选项
        for (int i = 0; i < filterLabels.length; i++) {
            if (name.equals(filterLabels[i])) {

                // documentModel is re-read from the current editor on each match, so the rebuilt
                // items belong to the active document; with no document panel nothing changes.
                DocumentPanel docPanel = (DocumentPanel) appContext.getDocumentPanel();

                if (docPanel == null) {
                    return;
                }
                documentModel = docPanel.getCurrentEditor().getDocument();

                switch (i) {
                    case 0:
                        setStyleItems(documentModel.getStyleManager().getInUseNames());
                        break;

                    case 1:
                        setStyleItems(documentModel.getStyleManager().getValidNames());
                        break;

                    case 2:
                        setStyleItems(documentModel.getStyleManager().getAllNames());
                        break;

                    case 3:
                        setStyleItems(documentModel.getStyleManager().getUserNames());
                        break;

                    case 4:
                        setStyleItems(documentModel.getStyleManager().getFormulaNames());
                        break;

                    case 5:
                        setStyleItems(documentModel.getStyleManager().getTypeZeroOrTwoNames());
                        break;

                    case 6:
                        setStyleItems(documentModel.getStyleManager().getTypeOneOrThreeNames());
                        break;

                    default:
                        break;
                }
            }
        }
    }

    // 实现接口ICellRenderer

    public Component getCellRenderer(Component source, Object cellValue, int index,
                                     boolean isSelected, boolean cellHasFocus) {
        // Each cell value is a StyleItem component, which serves as its own renderer.
        return (Component) cellValue;
    }

    public Object getCellToolTip(Component source, Object cellValue, int index) {
        return null;
    }

    public boolean hasPopupMenu(Component source, Object cellValue, int index) {
        return true;
    }

    public Component[] getPopupMenus(Component source, Object cellValue, int index) {

        // The applicable list gets no menu when it is empty; the current-style list always gets
        // one.
        if (source != currentStyleList) {
            if (styleItems == null || styleItems.length == 0) {
                return null;
            }
        }

        DocumentPanel docPanel = (DocumentPanel) appContext.getDocumentPanel();

        if (docPanel == null) {
            return null;
        }

        TextEditor editor = docPanel.getCurrentEditor();
        AttrStyleManager styleMgr = (AttrStyleManager) editor.getDocument().getStyleManager();

        int id = 0;

        // id is a row index for the applicable list but a style id for the current-style list, and
        // the code below reads it accordingly.
        if (source == styleList) {
            id = styleList.getCurrentIndex();
            popupOnCurrentList = false;
        } else if (source == currentStyleList) {
            id = currentStyleId;
            popupOnCurrentList = true;
        } else {
            popupOnCurrentList = false;
            return null;
        }

        if ((source != currentStyleList && id >= styleItems.length) || id < 0) {
            return null;
        }

        // All three items use this panel as listener, and actionPerformed tells them apart by
        // their text.
        EMenuItem mi1 = EMenuItem.create("修改(M)...", 'M', 1, this);
        EMenuItem mi2 = EMenuItem.create("删除(D)", 'D', 2, this);
        EMenuItem mi3 = EMenuItem.create("更新以匹配选择(U)", 'U', 3, this);

        int styleCode;

        if (source == currentStyleList) {
            styleCode = styleMgr.getStyleKind(styleMgr.getData(currentStyleId));

        } else {
            styleCode = styleMgr.getStyleKind(styleMgr.getData(styleItems[id].getItemIndex()));
        }

        // Delete stays enabled only for style kind 0xFFE; kind 65 or an active input method also
        // disables modify and update, and kinds 400 to 407 disable update.
        if (styleCode != 0xFFE) {
            mi2.setEnabled(false);
            TextEditor editor2 = editor;
            boolean isIME = false;

            if (editor2 != null && editor2 instanceof DocumentPane) {
                isIME = ((DocumentPane) editor2).isImeActive();
            }

            if (styleCode == 65 || isIME) {
                mi1.setEnabled(false);
                mi3.setEnabled(false);
            }

            if (styleCode >= 400 && styleCode <= 407) {
                mi3.setEnabled(false);
            }
        }

        // readOnly is refreshed by setControlsEnabled, so a read-only document disables every menu
        // item.
        if (readOnly) {
            mi1.setEnabled(false);
            mi2.setEnabled(false);
            mi3.setEnabled(false);
        }

        return new Component[]{mi1, mi2, mi3};
    }

    /**
     * 供外部调用，设置控件的可用性
     */
    public void setControlsEnabled(boolean flag) {

        // A null label means the components are not built, so nothing is changed.
        if (selectedTextLabel != null) {
            boolean isIME = false;

            if (editor != null && editor instanceof DocumentPane) {
                isIME = ((DocumentPane) editor).isImeActive();
            }

            selectedTextLabel.setEnabled(flag);
            headerTitle.setEnabled(flag);
            currentStyleList.setEnabled(flag);
            // Clear format also needs command 37 to be enabled, and new style needs an inactive
            // input method and a writable document.
            boolean state = flag && appContext.getCommands().isEnabled(37);
            clearFormatButton.setEnabled(state);

            readOnly = EditorHelper.isReadOnly(documentModel);
            newStyleButton.setEnabled(!isIME && flag && !readOnly);

            applyHintLabel.setEnabled(flag);
            applyTitle.setEnabled(flag);
            styleList.setEnabled(flag);
            showLabel.setEnabled(flag);
            filterComboBox.setEnabled(flag);
            currentScrollPane.setEnabled(flag);
            styleScrollPane.setEnabled(flag);
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // MouseMotionListener接口方法
    // ///////////////////////////////////////////////////////////////////////////////

    public void mouseDragged(MouseEvent e) {

    }

    public void mouseMoved(MouseEvent e) {
        // Shows a tooltip with the style name and its description for the row under the mouse, or
        // for the current style when hovering the current-style list.
        if (e.getSource() == styleList || e.getSource() == currentStyleList) {
            if (documentModel == null) {
                return;
            }

            if (!EditorHelper.getTextService().isTextEnabled(appContext)) {
                return;
            }

            AttrStyleManager styleMgr = (AttrStyleManager) documentModel.getStyleManager();

            int index;

            if (popupOnCurrentList) {
                index = styleList.getCurrentIndex();
            } else {
                index = styleList.getCurrentIndex();
            }

            // Hovering a missing or unloaded row of the applicable list closes both dialog
            // factories instead of showing a tip.
            if (e.getSource() == styleList) {
                if (index < 0 || styleItems == null || styleItems.length == 0
                        || index >= styleItems.length || styleItems[index] == null) {
                    EditorHelper.getDialogFactory().dismiss();
                    EditorHelper.getDialogFactoryAlt().dismiss();
                    return;
                }
            }

            int id;

            if (index < 0 || styleItems == null || styleItems.length == 0
                    || index >= styleItems.length || styleItems[index] == null) {
                id = currentStyleId;
            } else {
                id = styleItems[index].getItemIndex();
            }

            String styleName = styleMgr.getStyleName(id);

            // When a tip with the same title is already showing, nothing is redrawn.
            if (EditorHelper.getDrawingService().isShowing()) {
                if (styleName != null && styleName.equals(EditorHelper.getDrawingService().getTitle())) {
                    return;
                }
            }

            String tip = styleName;
            ArrayList attr = null;

            // 名称过长时用省略号代替
            if (tip != null) {
                // Long names are cut to 64 characters: a 70 character name keeps its first 61
                // characters plus three dots.
                if (tip.length() > 64) {
                    tip = tip.substring(0, 61) + "...";
                }

                // 样式名称
                attr = new ArrayList();
                attr.add(tip + ":");
                // 样式参数
                short[] css = SprmUtil.copySprms(styleMgr.getDataByName(styleName));

                AttributeSet2 attribute = new AttributeSet2(css);
                short[] codes2 = styleMgr.getData(styleMgr.getStyleIndex(attribute));

                if (css != null) {
                    SprmUtil.applyStyleSprms(attribute, styleMgr, true, codes2);
                    SprmUtil.appendStyleDescription(attr, attribute.getRawAttributes(documentModel),
                            styleMgr.getStyleType(styleMgr.indexOfName(styleName)), documentModel);
                }
            }

            // The tip is shown only when neither list has its popup menu open; otherwise both
            // dialog factories are closed.
            if ((tip != null) && (tip.length() > 0) && !styleList.isShowPopupMenu()
                    && !currentStyleList.isShowPopupMenu()) {
                if (e.getSource() == styleList) {
                    EditorHelper.getDrawingService().showListTip(styleName, attr,
                            styleList, e.getPoint(), 1000);
                } else {
                    EditorHelper.getDrawingService().showListTip(styleName, attr,
                            currentStyleList, e.getPoint(), 1000);
                }
            } else {
                EditorHelper.getDialogFactory().dismiss();
                EditorHelper.getDialogFactoryAlt().dismiss();
            }
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // MouseListener接口方法
    // ///////////////////////////////////////////////////////////////////////////////

    public void mouseClicked(MouseEvent e) {

    }

    public void mousePressed(MouseEvent e) {
        // Pressing a mouse button hides the tip so it does not cover a click or a popup menu.
        EditorHelper.getDrawingService().hideTip();
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
        if (e.getSource() == styleList || e.getSource() == currentStyleList) {

            EditorHelper.getDrawingService().hideTip();
        }

        EditorHelper.getDialogFactory().dismiss();
        EditorHelper.getDialogFactoryAlt().dismiss();
    }

    /**
     * Clears a single picture selection, picks the position whose format is to be matched and
     * selects matching runs on that line.
     */
    public static void prepareSelection(TextEditor ed) {

        if (ed == null) {
            return;
        }

        IShapeMediator shapeMediator = ed.getMainControl().getMediator();
        if (shapeMediator != null) {
            ISolidObject[] objs = shapeMediator.getSelectedObjects();
            if (objs != null && objs.length == 1
                    && objs[0].getDataByPointer() instanceof PictureObject) {
                shapeMediator.deSelectAll();
            }
        }

        // With selections, the lower caret end is used; without them, findRunStart picks the
        // character before the caret.
        long pos = -1L;
        if (ed.getSelections() != null)
            pos = Math.min(ed.getCaret().getStart(), ed.getCaret().getEnd());
        else
            pos = findRunStart(ed, ed.getCaret().getEnd());

        applyStyleRange(ed, pos);
    }

    /**
     * 在光标所在行中选中与指定位置格式相同的内容
     *
     * @param ed 编辑器
     * @param backItem 位置
     */
    public static void applyStyleRange(TextEditor ed, long backItem) {
        if (ed == null) {
            return;
        }

        WpDocument doc = (WpDocument) ed.getDocument();
        AttrStyleManager styleManager = (AttrStyleManager) doc.getStyleManager();
        // endRun is the run before the position and startRun the leaf run at it; their style
        // indices choose the runs to select.
        TextRun endRun = doc.findRunBefore(backItem);
        TextRun startRun = doc.getLeafElement(backItem);

        int bextID = styleManager.getStyleIndex(startRun);
        int backID = styleManager.getStyleIndex(endRun);

        long lineEnd = doc.getLineEnd(backItem);
        // Scanning starts at TextEditUtil.highBits(backItem) and stops at the line end, so only
        // the line holding the position is searched.
        long startItem = TextEditUtil.highBits(backItem);

        boolean containTable = TableHelper.hasTableInRange(doc,
                doc.getLineStart(backItem), lineEnd);

        // 前一个run含有需检查的属性代码，且没有其他阻碍时，逐个比较同样式run中的格式
        if (!hasNoSkipCode(doc, endRun) && !hasBlockingStyle(ed, endRun)) {
            // First strategy: the run before holds a skip code other than 51 and nothing blocks.
            // Sub-runs of runs sharing startRun's style are selected when they have the same
            // subtype and no codes, or pass isSameStyleRun.
            ed.getCaret().clearPending();
            int runType = endRun.getSubType();
            CellCursor cursor = doc.createCursor(startItem);
            CellCursor temp = cursor;
            CellCursor tempAgain = null;

            while (cursor != null && (cursor.getPosition() < lineEnd)) {

                TextRun run = cursor.getRun();
                if (run != null && styleManager.getStyleIndex(run) == bextID) {
                    // The previous sub-cursor is released before a new one is obtained, and temp
                    // tracks the last non-null outer cursor so both can be released after the
                    // loop.
                    CellCursor.release(tempAgain);
                    CellCursor runTemp = doc.obtainCursor(cursor.getPosition());
                    tempAgain = runTemp;
                    while (runTemp != null && (runTemp.getPosition() < cursor.getLimit())) {
                        TextRun runTempSub = runTemp.getRun();
                        if (runTempSub != null
                                && (runTempSub.getSubType() == runType
                                && (runTempSub.getCodes() == null || runTempSub.getCodes().length == 0)
                                || isSameStyleRun(doc, endRun, runTempSub, startRun, run))) {
                            applyToRange(containTable, ed, runTemp.getPosition(), runTemp.getLimit());
                        }
                        runTemp = runTemp.next();
                        if (runTemp != null) {
                            tempAgain = runTemp;
                        }
                    }
                }
                cursor = cursor.next();
                if (cursor != null) {
                    temp = cursor;
                }
            }

            CellCursor.release(tempAgain);
            CellCursor.release(temp);
            return;
        }

        // Second strategy: the run before carries a -307 style. Runs with its style are selected
        // whole, and in other runs only sub-runs with that style and no format flag are selected.
        if (hasFlagStyle(doc, endRun) && !hasBlockingStyle(ed, endRun)) {
            ed.getCaret().clearPending();
            CellCursor cursor = doc.createCursor(startItem);
            CellCursor temp = cursor;
            CellCursor tempAgain = null;

            while (cursor != null && (cursor.getPosition() < lineEnd)) {

                TextRun run = cursor.getRun();
                if (run != null && styleManager.getStyleIndex(run) == backID) {
                    applyToRange(containTable, ed, cursor.getPosition(),
                            cursor.getLimit());
                } else {
                    CellCursor.release(tempAgain);
                    CellCursor runTemp = doc.obtainCursor(cursor.getPosition());
                    tempAgain = runTemp;
                    while (runTemp != null && (runTemp.getPosition() < cursor.getLimit())) {
                        TextRun runTempSub = runTemp.getRun();
                        if (runTempSub != null && styleManager.getStyleIndex(runTempSub) == backID) {
                            boolean hasFormatFlag = hasFormatFlag(runTempSub);
                            if (!hasFormatFlag) {
                                applyToRange(containTable, ed, runTemp
                                        .getPosition(), runTemp.getLimit());
                            }

                        }
                        runTemp = runTemp.next();
                        if (runTemp != null) {
                            tempAgain = runTemp;
                        }
                    }
                }
                cursor = cursor.next();
                if (cursor != null) {
                    temp = cursor;
                }
            }

            CellCursor.release(tempAgain);
            CellCursor.release(temp);
        } else if (hasNoConflictCode(doc, startRun) && hasFlagStyle(doc, startRun)) {
            ed.getCaret().clearPending();
            CellCursor cursor = doc.createCursor(startItem);
            CellCursor temp = cursor;
            CellCursor tempAgain = null;

            while (cursor != null && (cursor.getPosition() < lineEnd)) {

                TextRun run = cursor.getRun();
                if (run != null && styleManager.getStyleIndex(run) == bextID) {
                    applyToRange(containTable, ed, cursor.getPosition(), cursor.getLimit());
                } else {
                    CellCursor.release(tempAgain);
                    CellCursor runTemp = doc.obtainCursor(cursor.getPosition());
                    tempAgain = runTemp;
                    while (runTemp != null && (runTemp.getPosition() < cursor.getLimit())) {
                        TextRun runTempSub = runTemp.getRun();
                        if (runTempSub != null && styleManager.getStyleIndex(runTempSub) == bextID) {
                            applyToRange(containTable, ed, runTemp.getPosition(), runTemp.getLimit());
                        }
                        runTemp = runTemp.next();
                        if (runTemp != null) {
                            tempAgain = runTemp;
                        }
                    }
                }
                cursor = cursor.next();
                if (cursor != null) {
                    temp = cursor;
                }
            }

            CellCursor.release(tempAgain);
            CellCursor.release(temp);
        } else {
            // Fallback: runs that share startRun's style and pass isSameFormat against it are
            // selected.
            ed.getCaret().clearPending();
            CellCursor cursor = doc.createCursor(startItem);
            CellCursor temp = cursor;

            while (cursor != null && (cursor.getPosition() < lineEnd)) {

                TextRun run = cursor.getRun();
                if (run != null && styleManager.getStyleIndex(run) == bextID
                        && isSameFormat(doc, startRun, run)) {
                    applyToRange(containTable, ed, cursor.getPosition(), cursor.getLimit());
                }

                cursor = cursor.next();
                if (cursor != null) {
                    temp = cursor;
                }
            }

            CellCursor.release(temp);
        }
    }

    private static void applyToRange(boolean isTable, TextEditor ed,
                                     long start, long limit) {
        // In a line with a table, a limit at a table end boundary is pulled back by one, so 200
        // becomes 199 and the selection stops before the boundary.
        if (isTable
                && (TableHelper.isEndBoundary(limit, ed.getDocument()) || TableHelper
                .isTableEnd(limit - 1, ed.getDocument()))) {
            limit -= 1;
        }

        // Empty ranges are skipped, and the caret's sticky flag is off only during the selectRange
        // call.
        if (start != limit) {
            ((CaretPainter) ed.getCaret()).setStickyFlag(false);

            ed.getCaret().selectRange(start, limit, true);

            ((CaretPainter) ed.getCaret()).setStickyFlag(true);
        }
    }

    /**
     * 根据给定的位置找到用于取格式的位置
     *
     * @param e
     * @param pos
     * @return
     */
    public static long findRunStart(TextEditor e, long pos) {

        WpDocument doc = (WpDocument) e.getDocument();
        TextRun run = doc.getLeafElement(pos);
        long startPos = run.getStart(doc);

        // The position itself is the default; it moves back one so the format comes from the
        // character before the caret.
        long endPos = pos;

        // 位置处有选中对象时，按正在编辑的对象处理
        if (SelectionUtil.isObjectSelectedAt(e, pos)) {
            // Inside a selected object the editing object's text content is used; the position
            // moves back only when past that content's end-run start plus the offset derived from
            // its positions, and past the leaf run start.
            CommentSorter acs = (CommentSorter) ((WpDocument) doc)
                    .getHandler(3);
            ISolidObject shape = acs.findEditingObject(e);
            if (shape == null) {
                return pos;
            }
            TextContent tc = (TextContent) shape.getDataByPointer();
            long len = tc.getPositions().indexOf(7) + 2;
            if (pos > tc.getEndRun().getStart(doc) + len && pos > startPos) {
                endPos = pos - 1;
            }
        } else {
            // Example: position 57 in a leaf run starting at 50, past the paragraph start, gives
            // 56; at 50 it stays 50.
            if (pos > DocumentViewUtils.getStartPosition(doc, pos)
                    && pos != startPos) {
                endPos = pos - 1L;
            }
        }

        endPos = ShapeLayoutUtil.findNearestPosition(doc, endPos);
        // A result outside the document range returns the original position.
        if (!isValidPosition(doc, endPos)) {
            return pos;
        }

        return endPos;
    }

    /**
     * 判断pos是否在有效范围内
     *
     * @param doc
     * @param pos 位置
     * @return
     */
    public static boolean isValidPosition(DocumentModel doc, long pos) {

        // The range is half-open: the start counts as valid, the end position does not.
        if (pos >= 0L && pos < DocumentViewUtils.getEndPosition(doc, pos)
                && pos >= DocumentViewUtils.getStartPosition(doc, pos)) {
            return true;
        }

        return false;
    }

    /**
     * 没有选中范围时，判断该位置是否有阻碍格式比较的属性
     *
     * @param ed
     * @param pos
     * @return
     */
    private static boolean hasBlockingStyle(TextEditor ed, CellRef pos) {
        // Blocking checks run only without selections; any selection returns false.
        long p = ed.getSelections() == null ? 0L : -1L;
        AttrStyleManager manger = (AttrStyleManager) ed.getDocument().getStyleManager();
        if (p == 0) {
            if (manger.hasTextIndex(pos)) {
                return true;
            }
            if (manger.isFlag277(pos)) {
                return true;
            }
            if (manger.getAttr282(pos) > 0) {
                return true;
            }

            if (manger.getImageStyle(pos) != null) {
                return true;
            }

            if (manger.isFlagB(pos)) {
                return true;
            }

            if (manger.isFlagD(pos)) {
                return true;
            }

            if (manger.getPinyinElement(pos) != null) {
                return true;
            }

            if (manger.isFlagC(pos)) {
                return true;
            }

            if (manger.getFlags16040(pos) > 0) {
                return true;
            }

            if (manger.getLayoutBits(pos) > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断该位置是否不含skipCodes中的代码（代码51除外）
     *
     * @param pos
     * @return
     */
    private final static boolean hasNoSkipCode(DocumentModel doc, CellRef pos) {

        short[] cd = pos.getRawAttributes(doc);
        // Empty attributes or code -294 count as free of skip codes; among the skip codes only 51
        // is tolerated.
        if (cd == null || cd.length == 0) {
            return true;
        }

        if (SprmUtil.contains(cd, -294)) {
            return true;
        }

        for (int i = 0; i < skipCodes.length; i++) {
            if (SprmUtil.contains(cd, skipCodes[i])) {
                if (skipCodes[i] != 51) {
                    return false;
                }
                ShortPairTable.lookup(cd, 51);
            }
        }

        return true;
    }

    /**
     * 判断该位置是否不含conflictCodes中的代码
     *
     * @param doc
     * @param pos
     * @return
     */
    private final static boolean hasNoConflictCode(DocumentModel doc,
                                                   CellRef pos) {

        short[] cd = pos.getRawAttributes(doc);
        // Empty attributes or code -294 count as conflict-free; any code in conflictCodes returns
        // false.
        if (cd == null || cd.length == 0) {
            return true;
        }

        if (SprmUtil.contains(cd, -294)) {
            return true;
        }

        for (int i = 0; i < conflictCodes.length; i++) {
            if (SprmUtil.contains(cd, conflictCodes[i])) {
                return false;
            }
        }

        return true;
    }

    private static boolean hasFlagStyle(DocumentModel doc, CellRef pos) {

        // true only when non-empty attributes contain -307.
        short[] cd = pos.getRawAttributes(doc);
        if (cd == null || cd.length == 0) {
            return false;
        }

        if (SprmUtil.contains(cd, -307)) {
            return true;
        }

        return false;
    }

    /**
     * 判断两个位置的run是否有相同的格式
     *
     * @param doc
     * @param pos1start 第一个位置
     * @param pos2start 第二个位置
     * @param pos1end 第一个位置的后备run
     * @param pos2end 第二个位置的后备run
     * @return 格式相同时返回true
     */
    public final static boolean isSameStyleRun(DocumentModel doc,
                                               CellRef pos1start, CellRef pos2start, CellRef pos1end,
                                               CellRef pos2end) {

        // Each run's codes are first reduced to those differing from its style, so attributes the
        // style already gives do not count as differences.
        AttrStyleManager sm = (AttrStyleManager) doc.getStyleManager();
        short[] cd1 = filterStyleCodes(doc, pos1start, pos1end);
        short[] cd2 = filterStyleCodes(doc, pos2start, pos2end);

        if (cd1 == null || cd2 == null) {
            return false;
        }

        // 两位置处于不同的样式中，属不同格式
        if (ShortPairTable.lookup(cd1, -307) != ShortPairTable.lookup(
                cd2, -307)) {
            return false;
        }

        if (hasFormatFlag(pos2start)) {
            return false;
        }

        // Codes are read at every third index of the filtered triples.
        for (int i = 0; i < cd2.length; i = i + 3) {
            if (cd2[i] == -282 || cd2[i] == -277
                    || cd2[i] == -141) {
                return false;
            }
        }

        // An empty difference means matching formats; otherwise any differing skip code rejects
        // the pair, except 51, whose secondary arrays are compared instead.
        short[] cd1_2 = mergeStyleCodes(cd1, cd2);
        if (cd1_2 == null || cd1_2.length == 0) {
            return true;
        }

        for (int i = 0; i < skipCodes.length; i++) {
            if (SprmUtil.contains(cd1_2, skipCodes[i])) {
                if (skipCodes[i] == 51) {
                    short[] code1 = sm.getSecondaryArrayFrom(pos1start, pos1end);
                    short[] code2 = sm.getSecondaryArrayFrom(pos2start, pos2end);
                    if (code1 != null && !code1.equals(code2)) {
                        return false;
                    } else if (code1 == null && code2 != null) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }

        return true;
    }

    private static boolean hasFormatFlag(CellRef pos) {

        // Reads getCodes rather than the raw attributes and returns true when any triple's code is
        // one of the five format-flag codes.
        short[] cd = pos.getCodes();
        if (cd == null) {
            return false;
        }

        for (int i = 0; i < cd.length; i = i + 3) {
            if (cd[i] == 32733 || cd[i] == 16043
                    || cd[i] == 16370 || cd[i] == 32732
                    || cd[i] == 32728) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断两个run的格式是否相同
     *
     * @param doc
     * @param pos1end 第一个run
     * @param pos2end 第二个run
     * @return
     */
    public final static boolean isSameFormat(DocumentModel doc, CellRef pos1end,
                                             CellRef pos2end) {

        // Unlike isSameStyleRun, any differing -307 or conflict code rejects the pair, and a
        // difference in other codes is ignored.
        short[] cd1 = filterStyleCodesOf(doc, pos1end);
        short[] cd2 = filterStyleCodesOf(doc, pos2end);
        if (cd1 == null || cd2 == null) {
            return false;
        }

        short[] cd1_2 = mergeStyleCodes(cd1, cd2);
        if (cd1_2 == null || cd1_2.length == 0) {
            return true;
        }

        if (SprmUtil.contains(cd1_2, -307)) {
            return false;
        }

        for (int i = 0; i < conflictCodes.length; i++) {
            if (SprmUtil.contains(cd1_2, conflictCodes[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * 过滤与样式中值相同的代码
     *
     * @param doc
     * @param pos1
     * @param pos2
     * @return
     */
    private static short[] filterStyleCodes(DocumentModel doc, CellRef pos1,
                                            CellRef pos2) {
        // Without a style at pos1, pos2's style is used; with neither, or with empty attributes,
        // the raw array is returned unfiltered.
        AttrStyleManager sm = (AttrStyleManager) doc.getStyleManager();
        short[] cano = pos1.getRawAttributes(doc);
        if (cano == null || cano.length <= 0) {
            return cano;
        }

        int index = sm.getStyleIndex(pos1);
        if (index < 0) {
            index = sm.getStyleIndex(pos2);
            if (index < 0) {
                return cano;
            }
        }

        short[] backStyle = sm.getData(index);

        // codes collects the first short of each triple, so an array of 9 shorts gives 3 codes.
        int[] codes = new int[cano.length / 3];
        for (int i = 0, k = 0; i < cano.length; i++, i++, i++) {
            codes[k++] = cano[i];
        }

        ArrayList list = new ArrayList();

        short[] total = sm.mergeAttributes(SprmUtil.copySprms(backStyle), pos1);
        for (int i = 0; i < codes.length; i++) {
            int size = SprmUtil.getSprmSize(codes[i]);
            int lowSame = sm.getAttrValue(backStyle, codes[i]);
            int lowDiff = sm.getAttrValue(total, codes[i]);
            // For codes narrower than 8 bits only the low bits are compared: with size 3 the mask
            // is 7, so 13 and 5 both become 5 and the code is removed.
            if (size < 8 && size > 0) {
                lowSame = lowSame & ((1 << size) - 1);
                lowDiff = lowDiff & ((1 << size) - 1);
            }

            // -12 is always kept; every other code whose value matches between the style and the
            // style merged with the run is removed.
            if (codes[i] != -12 && lowSame == lowDiff) {
                list.add(new Integer(codes[i]));
            }
        }

        int size = list.size();
        for (int i = 0; i < size; i++) {
            cano = SprmUtil.remove(cano, ((Integer) list.get(i)).intValue());
        }

        return cano;
    }

    /**
     * 过滤与样式中值相同的代码
     *
     * @param doc
     * @param cellCursor
     * @return
     */
    private static short[] filterStyleCodesOf(DocumentModel doc,
                                              CellRef cellCursor) {

        // Same filtering as filterStyleCodes, but with no second run to fall back on when this run
        // has no style.
        AttrStyleManager sm = (AttrStyleManager) doc.getStyleManager();

        short[] cano = cellCursor.getRawAttributes(doc);
        if (cano == null || cano.length <= 0) {
            return cano;
        }

        int index = sm.getStyleIndex(cellCursor);
        if (index < 0) {
            return cano;
        }
        short[] backStyle = sm.getData(index);

        int[] codes = new int[cano.length / 3];
        for (int i = 0, k = 0; i < cano.length; i++, i++, i++) {
            codes[k++] = cano[i];
        }

        ArrayList list = new ArrayList();

        short[] total = sm.mergeAttributes(SprmUtil.copySprms(backStyle),
                cellCursor);
        for (int i = 0; i < codes.length; i++) {
            int size = SprmUtil.getSprmSize(codes[i]);
            int lowSame = sm.getAttrValue(backStyle, codes[i]);
            int lowDiff = sm.getAttrValue(total, codes[i]);
            if (size < 8 && size > 0) {
                lowSame = lowSame & ((1 << size) - 1);
                lowDiff = lowDiff & ((1 << size) - 1);
            }

            if (codes[i] != -12 && lowSame == lowDiff) {
                list.add(new Integer(codes[i]));
            }
        }

        int size = list.size();
        for (int i = 0; i < size; i++) {
            cano = SprmUtil.remove(cano, ((Integer) list.get(i)).intValue());
        }

        return cano;
    }

    /**
     * 求两个数组中值不同的代码，得到一个新的数组
     *
     * @param cd1
     * @param cd2
     * @return
     */
    public static short[] mergeStyleCodes(short[] cd1, short[] cd2) {

        // Returns null for a null first array and the first array itself when the second is null
        // or empty.
        if (cd1 == null) {
            return null;
        }

        if (cd2 == null || cd2.length == 0) {
            return cd1;
        }

        int code1, code2, code2value, code1value;

        ArrayList list = new ArrayList();
        short[] cd1_2;

        for (int i = 0; i < cd1.length; i = i + 3) {
            code1 = cd1[i];
            code1value = ShortPairTable.combineValue(cd1[i + 1], cd1[i + 2]);
            // Codes whose values differ are listed; -327 and -326 are compared after a right shift
            // by one, so 6 and 7 both give 3 and are not listed, and a missing value counts as 0.
            code2value = ShortPairTable.lookup(cd2, code1);
            if (code1value != code2value) {
                if (code1 == -327 || code1 == -326) // 只比较去掉最低位后的值
                {
                    if ((code1value >> 1) == (code2value != Integer.MIN_VALUE ? code2value >> 1
                            : 0)) {
                        // 样式一样不必记录
                    } else {
                        list.add(new Integer(code1));
                    }
                }
                // 两者都不小于0时才记录
                else if (code1 == -10) {
                    // -10 is listed only when both values are non-negative; a missing value reads
                    // as Integer.MIN_VALUE and so is skipped.
                    if (code1value < 0 || code2value < 0) {
                        continue;
                    }

                    list.add(new Integer(code1));
                } else {
                    list.add(new Integer(code1));
                }
            }
        }

        // Codes only in cd2, or differing there, are added unless the first pass already listed
        // them.
        for (int i = 0; i < cd2.length; i = i + 3) {
            code2 = cd2[i];
            code2value = ShortPairTable.combineValue(cd2[i + 1], cd2[i + 2]);
            code1value = ShortPairTable.lookup(cd1, code2);
            if (code1value != code2value) {
                int code;
                boolean isUnion = false;
                for (int j = 0, size = list.size(); j < size; j++) {
                    code = ((Integer) list.get(j)).intValue();
                    if (code == code2) {
                        isUnion = true;
                    }
                }

                if (!isUnion) {
                    if (code2 == -327 || code2 == -326) // 只比较去掉最低位后的值
                    {
                        if ((code1value != Integer.MIN_VALUE ? code1value >> 1 : 0) == (code2value >> 1)) {
                            // 样式一样不必记录
                        } else {
                            list.add(new Integer(code2));
                        }
                    }
                    // 两者都不小于0时才记录
                    else if (code2 == -10) {
                        if (code1value < 0 || code2value < 0) {
                            continue;
                        }

                        list.add(new Integer(code2));
                    } else {
                        list.add(new Integer(code2));
                    }
                }
            }
        }

        cd1_2 = new short[list.size() * 3];
        int code;
        for (int i = 0, size = list.size(); i < size; i++) {
            code = ((Integer) list.get(i)).intValue();
            cd1_2[i * 3] = (short) code;
            code1value = ShortPairTable.lookup(cd1, code);
            // Each listed code takes its value from cd1, or the code's default when cd1 lacks it.
            code1value = code1value == Integer.MIN_VALUE ? SprmUtil.defaultValue(
                    code, 0)
                    : code1value;
            SprmUtil.putSprmValue(cd1_2, i * 3 + 1, code1value);
        }

        if (cd1_2.length > 0) {
            // 按代码从小到大排序
            short[] cd1_3 = new short[cd1_2.length];
            for (int i = 0; i < cd1_3.length; i++) {
                cd1_3[i] = (short) 0x8000;
            }
            for (int i = 0; i < cd1_2.length; i = i + 3) {
                code = cd1_2[i];
                for (int j = 0; j < cd1_3.length; j = j + 3) {
                    if (cd1_3[j] == (short) 0x8000) {
                        cd1_3[j] = (short) code;
                        cd1_3[j + 1] = cd1_2[i + 1];
                        cd1_3[j + 2] = cd1_2[i + 2];
                        break;
                    } else {
                        if (code < cd1_3[j]) {
                            System.arraycopy(cd1_3, j, cd1_3, j + 3, cd1_3.length
                                    - (j + 3));
                            cd1_3[j] = (short) code;
                            cd1_3[j + 1] = cd1_2[i + 1];
                            cd1_3[j + 2] = cd1_2[i + 2];
                            break;
                        }
                    }
                }

            }

            return cd1_3;
        }

        return cd1_2;
    }

    /**
     * 供外部直接使用的修改样式的方法
     *
     * @param ed
     * @param styleId
     * @param documentController
     */
    public static void editStyle(TextEditor ed, int styleId,
                                 DocumentController documentController) {

        // Opens the style dialog in modify mode for styleId, applies the result through the action
        // handler, then reloads the style panel at task slot 256 if it is shown.
        AttrStyleManager styleManager = (AttrStyleManager) ed.getDocument().getStyleManager();

        StyleDialogData data = FormatUtil.createStyleData(ed);
        data.setStyle(FormatUtil.createStyleCopy(styleManager.getStyleName(styleId), ed, true));

        // 修改模式
        StyleDialog styleDialog = new StyleDialog(ed.mainControl, ed.mainControl.getFrame(), true,
                data, false, documentController);

        if (styleDialog.isOK()) {
            ShapeProperties styleObject = styleDialog.getStyleObject();
            ed.getActionHandler().applyStyleObject(ed, styleObject);
            StylePanel stylePanel = null;

            if (ed.mainControl != null) {
                ITaskPanel tp = ed.mainControl.navPanel.getTaskPanel(256);

                if (tp != null && tp instanceof StylePanel) {
                    stylePanel = (StylePanel) tp;
                    stylePanel.reloadFilter();
                    String styleName = styleObject.getTitle();
                    stylePanel.selectStyleByName(styleName, styleManager);
                }
            }
        }

        ed.requestFocus();
        ed.refresh();
    }

    /**
     * 供外部直接使用的删除样式的方法
     *
     * @param ed
     * @param styleId
     */
    public static void deleteStyle(TextEditor ed, int styleId) {

        // Uses the same answers as the panel's delete menu: 0 also removes the style from the
        // stored document data, and 0 or 1 delete it through the action handler.
        AttrStyleManager styleManager = (AttrStyleManager) ed.getDocument().getStyleManager();

        String shapeStyleName;
        shapeStyleName = styleManager.getStyleName(styleId);

        int yes_no = MessageBox.ask("c60605", shapeStyleName, "");
        if (yes_no == 0 || yes_no == 1) {
            if (yes_no == 0) {
                // 从当前文档中删除
                DoorData ddd = ed.mainControl.getDocumentHandler().getDoorData();
                if (ddd != null) {
                    WpDocument wpDocument = new WpDocument(ddd);
                    try {
                        wpDocument.beginWrite();

                        // 真删除
                        wpDocument.getStyleManager().removeStyle(shapeStyleName, true);
                    } finally {
                        wpDocument.endWrite();
                    }
                    ed.mainControl.getDocumentHandler().commit();
                }
            }
            ed.getActionHandler().deleteStyleByName(ed, shapeStyleName);

            ed.refresh();
        }
    }

    public static String[] getFilteredStyleNames(AppContext2 appContext2) {

        // Picks the same name list as refresh for the stored filter label; an unknown or missing
        // label gives the valid styles.
        DocumentModel doc = ((DocumentPanel) appContext2.getDocumentPanel()).getCurrentEditor().getDocument();

        String item = EditorHelper.getTextService().getEditorFromHolder(appContext2);
        if (item == null) {
            item = "有效样式";
        }

        // 遍历"显示"组合框中的样式名称，找到对应的选项
        int indexOfFilter = -1;
        for (int i = 0; i < filterLabels.length; i++) {
            if (item.equals(filterLabels[i])) {
                indexOfFilter = i;
                break;
            }
        }

        String[] strs = {""};
        AttrStyleManager asm = (AttrStyleManager) doc.getStyleManager();
        switch (indexOfFilter) {
            case 0:
                strs = asm.getInUseNames();
                break;

            case 1:
                strs = asm.getValidNames();
                break;

            case 2:
                strs = asm.getAllNames();
                break;

            case 3:
                strs = asm.getUserNames();
                break;

            case 4:
                strs = asm.getFormulaNames();
                break;

            default:
                strs = asm.getValidNames();
                break;
        }
        return strs;
    }

    public static void refreshIfVisible(final AppContext2 ac) {
        if (ac == null) {
            return;
        }

        // The panel is reloaded only when slot 256 holds a StylePanel and text editing is enabled.
        ITaskPanel taskPanel = ac.navPanel.getTaskPanel(256);
        if (taskPanel != null && taskPanel instanceof StylePanel) {
            if (EditorHelper.getTextService().isTextEnabled(ac)) {
                ((StylePanel) taskPanel).reloadFilter();
            }
        }
    }

    public static void refreshLater(final AppContext2 ac) {
        // Runs the refresh directly on the event dispatch thread; elsewhere it posts a
        // Big5FontNameComparator built with ac through invokeLater.
        if (SwingUtilities.isEventDispatchThread()) {
            refreshIfVisible(ac);
        } else {
            SwingUtilities.invokeLater(new Big5FontNameComparator(ac));
        }
    }
}
