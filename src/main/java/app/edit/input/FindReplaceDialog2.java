/*
 * Builds and runs a non-modal dialog with three tabs (find, replace, locate) that works on the
 * active text editor through an EditController. Search settings are kept in static fields: the
 * patterns, the histories, the optionFlags bit set and the find and replace format attributes.
 * They therefore carry over from one dialog instance to the next, while the widgets belong to each
 * instance and are created the first time their tab is built. Button clicks, combo and checkbox
 * changes and menu items all go through actionPerformed, which updates the flags and patterns and
 * passes them to the controller to find, replace, highlight or locate. Text edits go through
 * caretUpdate, which hands focus and caret restoring to run() through invokeLater. Format
 * sub-dialogs report back through execute, and extraAction disposes the controller and drops
 * listeners and widget references when the dialog closes.
 */
package app.edit.input;

import app.attrs.AttributeSet2;
import app.chart.style2.CharacterStyle;
import app.chart.style2.DrawSource;
import app.contentcontrol.ContentControls;
import app.contentcontrol.ShapeElement;
import app.dialog.callback.DialogCallback;
import app.doc.util.EditEvent;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.CaretPainter;
import app.editor.input.DocumentPane;
import g.a9.view.DocumentPanel;
import app.editor.input.LockedTextHelper;
import app.editor.input.SelectionUtil;
import app.editor.input.WordUpdateThread;
import app.field.dialog.FieldTables;
import app.font.dialog.FontDialog;
import app.menu.toolbar.ToolbarMenuPlaceholder;
import app.paste.menu.tabs.TabStopDialog;
import app.search.result.FindDialog;
import app.search.result.SearchPanel;
import app.shape.draw.ShapeUtil;
import app.strings.find.FindReplaceDialog2Names;
import app.style.dialog.StyleSelectDialog;
import app.text.layout3.LayoutUtils;
import app.text.special.SpecialCodes;
import app.quaverio.format.FormatUtil;
import app.ui.shape.MarkManager;
import app.ui.typeset.ParagraphDialog;

import app.view.text.caret.CaretState;
import app.api.edit.listener.CellEditorInterface;
import app.doc.api.control.DocumentController;
import app.geom.render.LayoutNode;

import game.commonkit.CompareContext;
import game.commonkit.DlgUtility;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonMenu;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.EPopupMenu;
import emo.ebeans.ETabbedPane;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.MoreButton;
import emo.ebeans.ScreenUtil;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.DropTargetHandler;
import emo.system.ErrorLog;
import emo.system.ImageLoader;
import emo.system.MessageBox;

import ui.LayoutMetrics;
import ui.find.FindLayout;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Description: 查找替换对话框，提供查找、替换、定位等功能
 */
public class FindReplaceDialog2 extends EDialog implements ChangeListener, ListSelectionListener,
        DocumentController, FocusListener, ActionListener, CellEditorInterface,
        WindowListener, Runnable, DialogCallback {
    /**
     * 返回当前主控件对象
     * @return
     */
    @Override
    public AppContext2 getIMainControl() {
        // The constructor assigns mainControl before it calls createController, which reads it
        // through this method; after extraAction it returns null.
        return mainControl;
    }

    /**
     * Taken from the editor in the constructor and set to null in extraAction.
     */
    private AppContext2 mainControl;

    /**
     * Static, so the id that init returns is fed back into the next dialog's init call.
     */
    private static int windowId;                         // 查找对话框id标识符
    /** 查找对话框的选项卡 */
    public ETabbedPane tabPane;

    private EPanel findPanel;                   // "查找"页面板对象
    private EPanel replacePanel;                // "替换"页面板对象
    private EPanel locatePanel;                 // "定位"页面板对象

    private EComboBox findCombo;                // 查找页查找区域的文本输入组合框
    private EComboBox replaceCombo;             // 替换页替换区域的文本输入组合框
    private EComboBox scopeCombo;               // 查找页搜索范围的组合框
    private EComboBox sectionCombo;             // "定位"页sectionCombo组合框
    private EComboBox styleCombo;               // "定位"页styleCombo组合框
    private EComboBox pageCombo;                // "定位"页pageCombo组合框
    private EComboBox objectCombo;              // "定位"页objectCombo组合框

    ETextField findField;                // 查找页查找区域的文本输入域
    ETextField replaceField;             // 替换页替换区域的文本输入域
    private ETextField sectionField;            // "定位"页sectionField输入域
    private ETextField styleField;              // "定位"页styleField输入域
    private ETextField pageField;               // "定位"页pageField输入域
    private ETextField objectField;             // "定位"页objectField输入域

    private ELabel findLabel;                   // 查找页查找区域的文本输入标签
    private ELabel replaceLabel;                // 替换页替换区域的文本输入标签
    private ELabel scopeLabel;                  // 查找页搜索范围的标签
    private ELabel optionsLabel;                // 查找页"选项:"标签
    private ELabel findFormatLabel;             // 查找页"格式:"标签
    private ELabel replaceFormatLabel;          // 替换页"格式:"标签
    private ELabel findOptionsValue;            // 查找页显示查找选项的标签
    private ELabel findFormatValue;             // 查找页显示查找格式的标签
    private ELabel replaceFormatValue;          // 替换页显示替换格式的标签
    private ELabel locateTargetLabel;           // "定位"页locateTargetLabel文本标签
    private ELabel locateLabel1;                // "定位"页locateLabel1文本标签
    private ELabel locateLabel2;                // "定位"页locateLabel2文本标签
    private ELabel locateLabel3;                // "定位"页locateLabel3文本标签
    private ELabel locateLabel4;                // "定位"页locateLabel4文本标签
    private ELabel locateLabel5;                // "定位"页locateLabel5文本标签

    ETextArea findResultArea;            // 查找结果提示文本框

    private MoreButton moreButton;              // “高级”按钮对象
    private EButton highlightButton;            // “阅读突出显示”按钮对象
    private EButton findInButton;               // “在以下项中查找”按钮对象
    private EButton findNextButton;             // “查找下一个”按钮对象
    private EButton findPrevButton;             // “查找上一个”按钮对象
    protected EButton replaceButton;            // “替换”按钮对象
    protected EButton replaceAllButton;         // “全部替换”按钮对象
    private EButton formatButton;               // “格式”按钮对象
    private EButton specialCharButton;          // “特殊字符”按钮对象
    private EButton noFormatButton;             // “不限定格式”按钮对象
    private EButton prevLocateButton;           // “定位”页prevLocateButton按钮对象
    private EButton nextLocateButton;           // “定位”页nextLocateButton按钮对象

    private ECheckBox matchCaseBox;             // 区分大小写
    private ECheckBox wholeWordBox;             // 整个单词匹配
    private ECheckBox wildcardBox;              // 使用通配符
    private ECheckBox fullHalfBox;              // 区分全/半角

    private ETitle optionsTitle;                // 搜索选项的标题
    private ETitle findTitle;                   // 查找标题
    private ETitle replaceTitle;                // 替换标题

    private EList sectionList;                  // “定位”页的定位目标列表框对象
    private ETextField locateInput;             // “定位”页的文本输入域
    private ETextArea helpArea;                 // “定位”页helpArea对象

    private EButtonMenu specialMenu;            // “特殊字符”菜单
    private EButtonMenu specialMenuAlt;         // 使用通配符时的“特殊字符”菜单
    /**
     * The three item arrays are filled by createFormatMenu: escapeItems for the find field without
     * wildcards, wordItems for the find field with wildcards, and textItems for the replace field
     * in both modes.
     */
    private EMenuItem[] escapeItems;
    private EMenuItem[] wordItems;
    private EMenuItem[] textItems;

    private FindMenuListener menuListener;      // 特殊字符菜单的监听器

    private int dialogHeight;                   // 对话框高度

    /**
     * Static bit set that every controller search, replace and locate call receives. Checkboxes,
     * the scope combo, the format code, doFind and prepareController set and clear single bits in
     * it, so its state persists between dialog instances.
     */
    private static int optionFlags = 8520192;   // 选项标志

    private static boolean advancedMode = false;            // 是否处于高级模式
    private static int scopeIndex;                          // 搜索范围索引
    private static int findHighlightMode = 2;               // 查找高亮显示模式(2:没有约束,1:高亮显示,0:非高亮显示)
    private static int replaceHighlightMode = 2;            // 替换高亮显示模式(2:没有约束,1:高亮显示,0:非高亮显示)
    static boolean findFocused = true;                      // 焦点是否在查找框
    private static boolean summaryShown = false;            // 查找选项摘要是否已显示
    private static boolean findFormatActive = false;        // 查找格式是否已选择
    private static boolean replaceFormatActive = false;     // 替换格式是否已选择
    private static boolean matchCaseOn = false;             // 区分大小写是否开启
    private static boolean wholeWordOn = false;             // 整词匹配是否开启
    private static boolean wildcardOn = false;              // 使用通配符是否开启
    private static boolean fullHalfOn = true;               // 区分全角半角是否开启

    private static String findStyleText = "";                // 查找的字体格式描述
    private static String findExtraText = "";                // 查找的段落格式描述
    private static String replaceFormatText = "";            // 替换的字体格式描述
    private static String replaceExtraText = "";             // 替换的段落格式描述
    /**
     * Kept in step with findField by caretUpdate and the findCombo action, and read by all find
     * and replace actions and by the static prepareController.
     */
    static String findPattern = "";                         // 查找的内容
    static String replacePattern = "";                      // 替换的内容
    private static String findStyleName = "";                // 查找的样式名
    private static String replaceStyleName = "";             // 替换的样式名

    /**
     * Shared by every dialog instance as the backing data of the find and replace combos;
     * addHistory keeps the newest entry first with no repeats.
     */
    public static Vector findHistory;               // 查找输入框的历史记录
    public static Vector replaceHistory;            // 替换输入框的历史记录

    private Vector sectionItems;              // "定位"页sectionCombo列表对象
    private Vector styleItems;                // "定位"页styleCombo列表对象(审阅者)
    private Vector pageItems;                 // "定位"页pageCombo列表对象(域)
    private Vector objectItems;               // "定位"页objectCombo列表对象

    private static final String NORMAL = /*"常规(L)"*/ "\u5e38\u89c4(L)";    // 常规按钮的文本
    private static final String ADVANCED = /*"高级(D)"*/ "\u9ad8\u7ea7(D)";  // 高级按钮的文本
    private static String advancedLabel = ADVANCED;     // “高级”按钮的文本
    private static char advancedMnemonic = 'D';         // “高级”按钮的热键
    private static CharacterStyle findCharStyle;             // 查找字体
    private static CharacterStyle replaceCharStyle;          // 替换字体
    private static DrawSource findDrawSource;                // 查找段落
    private static DrawSource replaceDrawSource;             // 替换段落
    private static short[] findShortValues;                    // 查找的制表位值
    private static short[] replaceShortValues;                 // 替换的制表位值
    private static AttributeSet2 findAttrs;               // 查找的属性集合
    private static AttributeSet2 replaceAttrs;            // 替换的属性集合
    private static AttributeSet2 findAttrsExtra;          // 查找的字体属性集合
    private static AttributeSet2 replaceAttrsExtra;       // 替换的字体属性集合
    /**
     * Controller used by the static prepareController when no dialog is involved. initStatics
     * drops the reference when a dialog is built, and disposeController disposes it.
     */
    private static EditController sharedController;                 // 共享控制器
    private int tabIndex;                             // 选项卡索引
    /**
     * doFind, doReplace, doReplaceAll, doFindAll and doLocate set it to 0; locateNext and
     * locatePrev set it to 2. It is readable and writable through the static accessors.
     */
    private static int searchState = 2;               // 查找状态
    /**
     * Index of the selected entry in the locate list. Values 3, 4, 7 and 11 each use their own
     * combo; any other value uses the free-text locateInput.
     */
    private static int locateSection;                 // 定位目标索引

    /**
     * Set from locateInput, or from a reviewer name that is not in the reviewer list, and passed
     * to the controller's locate calls.
     */
    private static String findText = "";               // 定位输入域的文本
    private static String savedLocateText = "";         // 保存定位输入域的文本

    /**
     * Set from the section, reviewer, field or object combo; the first "any" entry of a combo is
     * mapped to an empty string before use.
     */
    private static String replaceText = "";             // 定位组合框的文本
    /**
     * Both icons are registered with a MediaTracker in the constructor, which waits for them
     * before the dialog is built.
     */
    private Image advancedIcon = ImageLoader.getImage3(1085);        // 展开图标
    private Image normalIcon = ImageLoader.getImage3(1133);          // 收缩图标
    private Image currentIcon = advancedIcon;                       // 当前图标

    protected EditController controller;                // 控制器

    private boolean wholeWordAllowed;               // 能否进行整词匹配
    private int docKind;                            // 文档类型
    private int contentWidth = FindLayout.WIDTH + FindLayout.INSET + 0;              // 对话框的宽度
    private final int buttonY = FindLayout.OPTIONS_Y - LayoutMetrics.BUTTON_HEIGHT - LayoutMetrics.V_GAP;   // 按钮的垂直位置

    private int labelWidth;                         // 标签宽度
    private FontMetrics fontMetrics = getFontMetrics(UIConstants.FONT);       // 字体尺寸对象
    /**
     * True when the document's MarkManager holds a mark of type 16. It enables the second
     * highlight-menu item and keeps highlightButton usable.
     */
    private boolean hasSpecialMark;                 // 文档中是否有阅读突出显示标记

    /**
     * Ranges from -1 to 6. It is chosen from the caption of a find-in menu item and turned into
     * scope bits by setScopeFlags just before doLocate searches.
     */
    private int targetKind = -1;                  // 查找目标区域的类型
    /**
     * Set to false while reloadLocateLists swaps combo models, so caretUpdate ignores the text
     * events those swaps cause.
     */
    private boolean listenersActive = true;         // 事件监听开关
    /**
     * Static and package-visible: the selection range of the find or replace field, stored by
     * focusLost.
     */
    static long savedStart;
    static long savedEnd;

    /**
     * Makes layoutLocateTab load the region and reviewer lists the first time it runs; after that
     * it stays false.
     */
    private boolean needsReload = true;
    private boolean pendingInit = true;

    /**
     * Set at the end of the constructor and set to null in extraAction.
     */
    public static FindReplaceDialog2 instance;

    /**
     * The menu a find dialog has open (format, highlight, find-in or special characters), null
     * while none is open. Static, so it reads the same through instance whether a dialog is open
     * or not.
     */
    public static EPopupMenu popup;

    /** Keeps popup on the menu of the dialog that is showing and clears it when that one closes. */
    private static final PopupMenuListener POPUP_TRACKER = new PopupMenuListener() {
        // Records the menu that is about to show, so a newer menu replaces an older reference.
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            popup = (EPopupMenu) e.getSource();
        }

        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            // The reference is cleared only when the closing menu is the one recorded, so a menu
            // that opened in the meantime stays recorded.
            if (popup == e.getSource()) {
                popup = null;
            }
        }

        public void popupMenuCanceled(PopupMenuEvent e) {
        }
    };

    /**
     * -1 adds the locate tab in buildTabs. A value of 1 or more disables the format and
     * special-character buttons in buildFormatButtons and refreshFromController.
     */
    protected int locateMode = -1;
    /**
     * createController resets this to modeFind; modeFind and modeReplace are public static bytes
     * and can be reassigned from outside.
     */
    protected byte savedMode = FindReplaceDialog2.modeFind; // 当前所处的模式
    public static byte modeFind = 0;          // 针对查找的模式
    public static byte modeReplace = 1;       // 针对替换的模式
    public boolean readOnly;                   // 是否只读文档
    private boolean lockedDoc;                 // 是限制编辑的文档
    private boolean imeActive;
    private TextEditor document;
    /**
     * Step code read by run(): 1 after a tab switch, 2 or 3 after the find or replace text
     * changes, and 4 or 5 for the follow-up pass that places the caret.
     */
    private int pendingAction;
    /**
     * Caret offset of the edited field, captured in caretUpdate and restored in run() steps 4 and
     * 5.
     */
    private long pendingCaret;
    private int punctuationMode = 1;           // 为2时使用全角逗号分隔

    /**
     * 构造方法
     * @param editor
     * @param frame
     * @param tab
     */
    public FindReplaceDialog2(TextEditor editor, Frame frame, int tab) {
        // Delegates with mode -1, which keeps the locate tab.
        this(editor, frame, tab, -1);
    }

    /**
     * 构造方法
     * @param editor
     * @param frame
     * @param tab
     * @param mode
     */
    public FindReplaceDialog2(TextEditor editor, Frame frame, int tab, int mode) {
        // Delegates with visible true, so the dialog is shown at the end of construction.
        this(editor, frame, tab, mode, true);
    }

    /**
     * 构造方法
     * @param editor
     * @param frame
     * @param tab
     * @param mode
     * @param visible
     */
    public FindReplaceDialog2(TextEditor editor, Frame frame, int tab, int mode, boolean visible) {
        // The false argument makes the dialog non-modal, so the user can keep editing the document
        // while it is open.
        super(frame, false);
        // The MediaTracker blocks until both icons have loaded, so MoreButton receives complete
        // images; an interruption is logged and construction carries on.
        MediaTracker tracker = new MediaTracker(ShapeUtil.getSharedLabel());
        tracker.addImage(normalIcon, 0);
        tracker.addImage(advancedIcon, 1);
        this.mainControl = editor.getMainControl();
        try {
            tracker.waitForAll();
        } catch (InterruptedException ex) {
            ErrorLog.log("WP235035", ex);
        }

        // Must run before createController and buildTabs, because widget building reads the shared
        // histories and attribute sets that this call creates.
        this.initStatics();
        this.locateMode = mode;
        this.document = editor;
        this.controller = createController();
        this.controller.setKeepSelection(false);
        this.controller.setTextBoxOwned(true);
        // Opening straight on the locate tab first prepares the editor for locating through
        // EditUtil.
        if (tab == 2) {
            EditUtil.prepareLocate(editor);
        }

        this.needsReload = true;
        this.readOnly = EditUtil.isReadOnly(editor);
        // A read-only document cannot use find or replace (buildTabs disables those tabs when
        // readOnly is set), so a request for tab 0 or 1 opens the locate tab instead.
        if (tab < 2 && this.readOnly) {
            tab = 2;
        }

        this.lockedDoc = EditUtil.isEditLocked(editor);
        // buildTabs lays out the selected tab and computes dialogHeight. init below uses that
        // height, so the order of these calls matters.
        this.buildTabs(tab);
        this.panel.add(this.tabPane);
        // Pulls the current selection into the find field and sets the button and tab states
        // before the window is sized and shown.
        this.refreshFields();
        windowId = this.init(windowId, this.contentWidth + FindLayout.INSET, this.dialogHeight + 0);
        this.setTitle("\u67e5\u627e\u4e0e\u66ff\u6362");
        this.dialogFlag |= 4;
        this.addDialog();
        DropTargetHandler.register(this);
        // Published before show so that code reacting to the showing window can already reach this
        // dialog.
        instance = this;
        if (visible) {
            this.show();
            // While the dialog is shown over a DocumentPanel, the panel's own search field stops
            // taking focus.
            CallbackHandler handler = this.mainControl.getActivePanel();
            if (handler instanceof DocumentPanel) {
                SearchPanel panel = ((DocumentPanel) handler).getSearchPanel();
                if (panel != null) {
                    panel.searchField.setFocusable(false);
                }
            }
        }

        // Moves the dialog when it would cover the caret line; see showAtDocumentPosition.
        if (editor != null) {
            this.showAtDocumentPosition(editor);
        }
    }

    /**
     * Creates the shared attribute sets, histories and locate vectors only when missing, so values
     * from earlier dialogs survive a new instance; the shared controller reference is dropped.
     */
    private void initStatics() {
        sharedController = null;
        if (findAttrs == null) {
            findAttrs = new AttributeSet2();
        }

        if (replaceAttrs == null) {
            replaceAttrs = new AttributeSet2();
        }

        if (findAttrsExtra == null) {
            findAttrsExtra = new AttributeSet2();
        }

        if (replaceAttrsExtra == null) {
            replaceAttrsExtra = new AttributeSet2();
        }

        if (findHistory == null) {
            findHistory = new Vector();
        }

        if (replaceHistory == null) {
            replaceHistory = new Vector();
        }

        if (sectionItems == null) {
            sectionItems = new Vector();
        }

        if (styleItems == null) {
            styleItems = new Vector();
        }

        if (pageItems == null) {
            pageItems = new Vector();
        }

        if (objectItems == null) {
            objectItems = new Vector();
        }

    }

    /**
     * Protected, so a subclass can return its own controller; the constructor calls it once,
     * before any tab is built.
     */
    protected EditController createController() {
        savedMode = modeFind;
        return new EditController(this.getIMainControl(), this);
    }

    /**
     * 构建选项卡
     * @param tab
     */
    private void buildTabs(int tab) {
        // The tab titles added here are the keys for the later indexOfTab lookups. The locate tab
        // exists only when locateMode is -1.
        tabPane = new ETabbedPane();
        findPanel = new EPanel();
        replacePanel = new EPanel();
        tabPane.add("\u67e5\u627e", findPanel);
        tabPane.add("\u66ff\u6362", replacePanel);
        if (locateMode == -1) {
            locatePanel = new EPanel();
            tabPane.add("\u5b9a\u4f4d", locatePanel);
        }

        // In an edit-locked document only the requested tab stays enabled. For example, tab 1
        // disables the find and locate tabs.
        if (lockedDoc) {
            if (tab == 0) {
                tabPane.setEnabledAt(tabPane.indexOfTab("\u66ff\u6362"), false);
                tabPane.setEnabledAt(tabPane.indexOfTab("\u5b9a\u4f4d"), false);
            } else if (tab == 1) {
                tabPane.setEnabledAt(tabPane.indexOfTab("\u67e5\u627e"), false);
                tabPane.setEnabledAt(tabPane.indexOfTab("\u5b9a\u4f4d"), false);
            } else if (tab == 2) {
                tabPane.setEnabledAt(tabPane.indexOfTab("\u67e5\u627e"), false);
                tabPane.setEnabledAt(tabPane.indexOfTab("\u66ff\u6362"), false);
            }
        } else {
            tabPane.setEnabledAt(tabPane.indexOfTab("\u67e5\u627e"), !readOnly);
            tabPane.setEnabledAt(tabPane.indexOfTab("\u66ff\u6362"), !readOnly);
        }

        this.tabIndex = tab;
        // The caret's locating flag is true only while the locate tab is active; stateChanged and
        // refreshFromController keep it in step afterwards.
        CaretState caret = document.getCaret();
        this.buildPanels(tab);
        if (this.tabIndex == 0) {
            caret.setLocating(false);
            this.layoutFindTab();
        } else if (this.tabIndex == 1) {
            caret.setLocating(false);
            this.layoutReplaceTab();
        } else if (this.tabIndex == 2) {
            caret.setLocating(true);
            this.layoutLocateTab();
        }

        this.tabPane.setSelectedIndex(this.tabIndex);
        // Listeners are added after setSelectedIndex, so the initial selection does not fire
        // stateChanged and the tab is not laid out a second time.
        this.registerListeners();
    }

    /**
     * 构建面板
     * @param index
     */
    private void buildPanels(int index) {
        // Shared label column: the wider of the two field captions plus two gaps. The find and
        // replace combos and the options rows all align on it.
        this.labelWidth = 2 * LayoutMetrics.H_GAP + Math.max(this.fontMetrics.stringWidth(" \u67e5\u627e\u5185\u5bb9(N):"), this.fontMetrics.stringWidth(" \u66ff\u6362\u5185\u5bb9(I):"));
        // The find-row widgets are created once, while both panels are still empty and the target
        // is not the locate tab. The find combo, the prev/next buttons and moreButton are reused
        // on the replace tab, where layoutReplaceTab re-adds them to replacePanel.
        if (this.findPanel.getComponentCount() == 0 && this.replacePanel.getComponentCount() == 0 && index != 2) {
            // The combo is built on the shared findHistory vector, so earlier searches appear in
            // the drop-down.
            this.findCombo = new EComboBox(findHistory, FindLayout.WIDTH - this.labelWidth - FindLayout.LEFT);
            this.findCombo.setEditable(true);
            this.findField = (ETextField)this.findCombo.getEditor().getEditorComponent();
            this.findField.setFindDialog(true);
            this.findLabel = new ELabel(" \u67e5\u627e\u5185\u5bb9(N):", 'N');
            int strLength = FindLayout.LABEL_GAP + this.fontMetrics.stringWidth("\u9009\u9879:");
            this.optionsLabel = new ELabel("\u9009\u9879:");
            // Right-aligned against labelWidth (x = labelWidth - strLength) on row 1, directly
            // below the find combo.
            this.optionsLabel.setBounds(this.labelWidth - strLength, FindLayout.TOP + LayoutMetrics.ROW_HEIGHT, strLength, LayoutMetrics.ROW_HEIGHT);
            this.findOptionsValue = new ELabel("");
            this.findOptionsValue.setBounds(this.labelWidth + FindLayout.LEFT, FindLayout.TOP + LayoutMetrics.ROW_HEIGHT, FindLayout.WIDTH - this.labelWidth - FindLayout.LEFT, LayoutMetrics.ROW_HEIGHT);
            strLength = FindLayout.LABEL_GAP + this.fontMetrics.stringWidth("\u683c\u5f0f:");
            this.findFormatLabel = new ELabel("\u683c\u5f0f:");
            // The format row starts on row 2; updateOptionsLabel and updateFormatLabel move it up
            // to row 1 when no options summary is shown.
            this.findFormatLabel.setBounds(this.labelWidth - strLength, FindLayout.TOP + 2 * LayoutMetrics.ROW_HEIGHT, strLength, LayoutMetrics.ROW_HEIGHT);
            this.findFormatValue = new ELabel("");
            this.findFormatValue.setBounds(this.labelWidth + FindLayout.LEFT, FindLayout.TOP + 2 * LayoutMetrics.ROW_HEIGHT, FindLayout.WIDTH - this.labelWidth - FindLayout.LEFT, LayoutMetrics.ROW_HEIGHT);
            this.findPrevButton = new EButton("\u67e5\u627e\u4e0a\u4e00\u4e2a(P)", 'P');
            this.findPrevButton.addActionListener(this);
            this.findNextButton = new EButton("\u67e5\u627e\u4e0b\u4e00\u4e2a(F)", 'F');
            this.findNextButton.addActionListener(this);
            // This dialog handles combo actions, focus changes and text changes of the find field;
            // extraAction removes the focus and text listeners again.
            this.findCombo.addActionListener(this);
            this.findField.addFocusListener(this);
            this.findField.addTextListener(this);
            this.findInButton = new EButton("\u5728\u4ee5\u4e0b\u9879\u4e2d\u67e5\u627e(I)", 'I');
            this.findInButton.addActionListener(this);
            this.highlightButton = new EButton("\u9605\u8bfb\u7a81\u51fa\u663e\u793a(R)", 'R');
            this.highlightButton.addActionListener(this);
            this.moreButton = new MoreButton(advancedLabel, this.currentIcon, advancedMnemonic);
            this.moreButton.addActionListener(this);
        }

        // The result area is created only for the find tab. An advanced mode carried over from an
        // earlier dialog switches the more-button icon to its collapse form.
        if (index == 0 && this.findPanel.getComponentCount() == 0) {
            this.findResultArea = new ETextArea("", this.findPanel, 0, 0, 0, 0);
            if (advancedMode) {
                this.currentIcon = this.normalIcon;
            }
        } else if (index == 1 && this.replacePanel.getComponentCount() == 0) {
            // Opening the replace tab resets the controller's search before the replace widgets
            // are created.
            this.controller.resetSearch();
            this.replaceCombo = new EComboBox(replaceHistory, FindLayout.WIDTH - this.labelWidth - FindLayout.LEFT);
            this.replaceCombo.setEditable(true);
            this.replaceField = (ETextField)this.replaceCombo.getEditor().getEditorComponent();
            this.replaceField.setFindDialog(true);
            this.replaceLabel = new ELabel(" \u66ff\u6362\u5185\u5bb9(I):", 'I');
            this.replaceFormatLabel = new ELabel("\u683c\u5f0f:");
            this.replaceFormatValue = new ELabel("");
            int strLength = FindLayout.LABEL_GAP + this.fontMetrics.stringWidth("\u683c\u5f0f:");
            this.replaceFormatLabel.setBounds(this.labelWidth - strLength, FindLayout.TOP + 4 * LayoutMetrics.ROW_HEIGHT, strLength, LayoutMetrics.ROW_HEIGHT);
            this.replaceFormatValue.setBounds(this.labelWidth + FindLayout.LEFT, FindLayout.TOP + 4 * LayoutMetrics.ROW_HEIGHT, FindLayout.WIDTH - this.labelWidth - FindLayout.LEFT, LayoutMetrics.ROW_HEIGHT);
            this.replaceButton = new EButton("\u66ff\u6362(R)", 'R');
            this.replaceAllButton = new EButton("\u5168\u90e8\u66ff\u6362(A)", 'A');
            this.replaceButton.addActionListener(this);
            this.replaceAllButton.addActionListener(this);
            this.replaceCombo.addActionListener(this);
            this.replaceField.addFocusListener(this);
            this.replaceField.addTextListener(this);
        } else if (index == 2 && this.locatePanel.getComponentCount() == 0) {
            // The first value label follows the current locateSection; the other four use fixed
            // indices 3, 4, 7 and 11, matching the combos they label.
            this.locateTargetLabel = new ELabel("\u5b9a\u4f4d\u76ee\u6807(O):", 'O');
            this.locateLabel1 = new ELabel(FindReplaceDialog2Names.LOCATE[locateSection], 'E');
            this.locateLabel2 = new ELabel(FindReplaceDialog2Names.LOCATE[3], 'E');
            this.locateLabel3 = new ELabel(FindReplaceDialog2Names.LOCATE[4], 'E');
            this.locateLabel4 = new ELabel(FindReplaceDialog2Names.LOCATE[7], 'E');
            this.locateLabel5 = new ELabel(FindReplaceDialog2Names.LOCATE[11], 'E');
            this.sectionList = new EList(FindReplaceDialog2Names.LOCATE_LIST, FindLayout.LIST_WIDTH, FindLayout.LIST_HEIGHT, true);
            this.locateInput = new ETextField("", FindLayout.FIELD_WIDTH);
            this.locateInput.setFindDialog(true);
            this.helpArea = new ETextArea("\u8f93\u5165 + \u548c - \u53ef\u5c06\u76f8\u5173\u5185\u5bb9\u79fb\u81f3\u5f53\u524d\u4f4d\u7f6e\u3002\n\u4f8b\u5982: +4 \u5c06\u524d\u79fb\u56db\u9879\u3002", this.locatePanel, FindLayout.FIELD_X, FindLayout.TOP + LayoutMetrics.ROW_HEIGHT + LayoutMetrics.HINT_GAP, FindLayout.FIELD_WIDTH, FindLayout.HINT_HEIGHT);
            // Section entries come from the document. The other combos wrap vectors that the load
            // methods fill later. A DefaultComboBoxModel built from a Vector keeps that same
            // vector, so entries added afterwards show up in the combo.
            this.sectionItems = EditUtil.getLocateItems(this.document);
            this.sectionCombo = new EComboBox(new DefaultComboBoxModel(this.sectionItems), FindLayout.FIELD_WIDTH);
            this.styleCombo = new EComboBox(new DefaultComboBoxModel(this.styleItems), FindLayout.FIELD_WIDTH);
            this.pageCombo = new EComboBox(new DefaultComboBoxModel(this.pageItems), FindLayout.FIELD_WIDTH);
            this.objectCombo = new EComboBox(new DefaultComboBoxModel(this.objectItems), FindLayout.FIELD_WIDTH);
            this.sectionCombo.setEditable(true);
            this.styleCombo.setEditable(true);
            this.pageCombo.setEditable(true);
            this.objectCombo.setEditable(true);
            this.sectionField = (ETextField)this.sectionCombo.getEditor().getEditorComponent();
            this.sectionField.setFindDialog(true);
            this.styleField = (ETextField)this.styleCombo.getEditor().getEditorComponent();
            this.styleField.setFindDialog(true);
            this.pageField = (ETextField)this.pageCombo.getEditor().getEditorComponent();
            this.pageField.setFindDialog(true);
            this.objectField = (ETextField)this.objectCombo.getEditor().getEditorComponent();
            this.objectField.setFindDialog(true);
            this.prevLocateButton = new EButton("\u524d\u4e00\u5904(S)", 'S');
            this.nextLocateButton = new EButton("\u4e0b\u4e00\u5904(T)", 'T');
            this.prevLocateButton.addActionListener(this);
            this.nextLocateButton.addActionListener(this);
            this.sectionList.addListSelectionListener(this);
            this.sectionField.addTextListener(this);
            this.styleField.addTextListener(this);
            this.pageField.addTextListener(this);
            this.objectField.addTextListener(this);
            this.locateInput.addTextListener(this);
            this.sectionCombo.addActionListener(this);
            this.styleCombo.addActionListener(this);
            this.pageCombo.addActionListener(this);
            this.objectCombo.addActionListener(this);
        }

        // cancel is inherited from EDialog and is created the first time any tab is built.
        if (cancel == null) {
            cancel = new EButton("\u53d6\u6d88");
        }

    }

    /**
     * Creates the advanced-mode widgets on first use. The checkboxes start from the static option
     * states, so choices made in an earlier dialog persist.
     */
    private void buildFormatButtons() {
        if (this.formatButton == null) {
            this.formatButton = new EButton("\u683c\u5f0f(O)", 'O');
            this.formatButton.addActionListener(this);
        }

        if (this.specialCharButton == null) {
            this.specialCharButton = new EButton("\u7279\u6b8a\u5b57\u7b26(E)", 'E');
            this.specialCharButton.addActionListener(this);
        }

        if (this.noFormatButton == null) {
            this.noFormatButton = new EButton("\u4e0d\u9650\u5b9a\u683c\u5f0f(G)", 'G');
            this.noFormatButton.addActionListener(this);
        }

        if (this.optionsTitle == null) {
            this.optionsTitle = new ETitle("\u641c\u7d22\u9009\u9879", FindLayout.WIDTH);
        }

        if (this.findTitle == null) {
            this.findTitle = new ETitle("\u67e5\u627e", FindLayout.WIDTH);
        }

        if (this.replaceTitle == null) {
            this.replaceTitle = new ETitle("\u66ff\u6362", FindLayout.WIDTH);
        }

        if (this.scopeCombo == null) {
            this.scopeCombo = new EComboBox(FindReplaceDialog2Names.SCOPE, FindLayout.SCOPE_WIDTH);
            this.scopeCombo.addActionListener(this);
        }

        if (this.scopeLabel == null) {
            this.scopeLabel = new ELabel("\u641c\u7d22\u8303\u56f4(S):", 'S');
        }

        if (this.matchCaseBox == null) {
            this.matchCaseBox = new ECheckBox(" \u533a\u5206\u5927\u5c0f\u5199(H)", matchCaseOn, 'H', this);
            this.matchCaseBox.addActionListener(this);
        }

        if (this.fullHalfBox == null) {
            this.fullHalfBox = new ECheckBox(" \u533a\u5206\u5168/\u534a\u89d2(M)", fullHalfOn, 'M', this);
            this.fullHalfBox.addActionListener(this);
        }

        if (this.wholeWordBox == null) {
            this.wholeWordBox = new ECheckBox(" \u6574\u4e2a\u5355\u8bcd\u5339\u914d(Y)", wholeWordOn, 'Y', this);
            this.wholeWordBox.addActionListener(this);
        }

        if (this.wildcardBox == null) {
            this.wildcardBox = new ECheckBox(" \u4f7f\u7528\u901a\u914d\u7b26(U)", wildcardOn, 'U', this);
            this.wildcardBox.addActionListener(this);
        }

        // Format and special-character entry is only possible while locateMode is below 1.
        this.formatButton.setEnabled(this.locateMode < 1);
        this.specialCharButton.setEnabled(this.locateMode < 1);
    }

    /**
     * 注册监听器
     */
    private void registerListeners() {
        this.addWindowListener(this);
        this.tabPane.addChangeListener(this);
        this.tabPane.addFocusListener(this);
    }

    /**
     * 布置查找页和替换页的公共部分
     * @param panel
     * @return
     */
    private int layoutFindPanel(EPanel panel) {
        // Lays the shared find rows and the cancel button onto the given panel. It returns
        // findWidth, the room the caller keeps for the prev/next buttons left of cancel: twice the
        // wider of BUTTON_WIDTH and (find-next caption width + 2 gaps), plus one gap each. For
        // example, BUTTON_WIDTH 80, caption 70 and gap 6 give max(80, 82) + 6 = 88, and 88 × 2 =
        // 176.
        panel.setSize(FindLayout.WIDTH - FindLayout.INSET, 0);
        this.findCombo.added(panel, FindLayout.LEFT, FindLayout.TOP, this.findLabel, this.labelWidth, this);
        panel.add(this.optionsLabel);
        panel.add(this.findOptionsValue);
        panel.add(this.findFormatLabel);
        panel.add(this.findFormatValue);
        cancel.added(panel, FindLayout.WIDTH - LayoutMetrics.BUTTON_WIDTH, this.buttonY, this);
        int findWidth = (Math.max(LayoutMetrics.BUTTON_WIDTH, 2 * LayoutMetrics.BUTTON_GAP + this.fontMetrics.stringWidth("\u67e5\u627e\u4e0b\u4e00\u4e2a(F)")) + LayoutMetrics.BUTTON_GAP) * 2;
        // Advanced mode uses the taller height and adds the option rows. dialogHeight then sizes
        // both the tab pane and the dialog panel.
        if (advancedMode) {
            this.dialogHeight = FindLayout.ADVANCED_HEIGHT + LayoutMetrics.V_GAP;
            this.buildFormatButtons();
            this.layoutOptions(panel);
        } else {
            this.dialogHeight = FindLayout.NORMAL_HEIGHT + LayoutMetrics.V_GAP;
        }

        this.tabPane.setBounds(0, 0, this.contentWidth + FindLayout.INSET, this.dialogHeight);
        this.setPanel(this.contentWidth + FindLayout.INSET, this.dialogHeight, true);
        // The format row is visible only while a find format is active.
        this.findFormatLabel.setVisible(findFormatActive);
        this.updateOptionsLabel();
        if (findFormatActive) {
            this.updateFormatLabel();
        }

        return findWidth;
    }

    /**
     * 高级选项组布置
     * @param panel
     */
    private void layoutOptions(EPanel panel) {
        // Match case, whole word and wildcard are stacked in the left column; full/half width sits
        // at CHECK_X on the first check row.
        this.matchCaseBox.added(panel, 2 * FindLayout.LEFT, FindLayout.CHECK_Y);
        this.wholeWordBox.added(panel, 2 * FindLayout.LEFT, FindLayout.CHECK_Y + LayoutMetrics.CHECK_HEIGHT);
        this.wildcardBox.added(panel, 2 * FindLayout.LEFT, FindLayout.CHECK_Y + 2 * LayoutMetrics.CHECK_HEIGHT);
        this.fullHalfBox.added(panel, FindLayout.CHECK_X, FindLayout.CHECK_Y);
        // Each button is max(BUTTON_WIDTH, caption + 2 gaps) wide, and startPos moves right by
        // that width plus a gap for the next button. The button row lies one row below the bottom
        // of the wildcard box.
        int strLength = Math.max(LayoutMetrics.BUTTON_WIDTH, 2 * LayoutMetrics.H_GAP + this.fontMetrics.stringWidth("\u683c\u5f0f(O)"));
        int startPos = strLength + LayoutMetrics.BUTTON_GAP;
        int startY = this.wildcardBox.getY() + LayoutMetrics.CHECK_HEIGHT;
        int startButtonY = startY + LayoutMetrics.ROW_HEIGHT;
        this.formatButton.added(panel, FindLayout.FORMAT_X, startButtonY, strLength, this);
        strLength = Math.max(LayoutMetrics.BUTTON_WIDTH, 2 * LayoutMetrics.H_GAP + this.fontMetrics.stringWidth("\u7279\u6b8a\u5b57\u7b26(E)"));
        this.specialCharButton.added(panel, FindLayout.FORMAT_X + startPos, startButtonY, strLength, this);
        startPos += strLength + LayoutMetrics.BUTTON_GAP;
        strLength = Math.max(LayoutMetrics.BUTTON_WIDTH, 2 * LayoutMetrics.H_GAP + this.fontMetrics.stringWidth("\u4e0d\u9650\u5b9a\u683c\u5f0f(G)"));
        this.noFormatButton.added(panel, FindLayout.FORMAT_X + startPos, startButtonY, strLength, this);
        this.optionsTitle.added(panel, FindLayout.LEFT, FindLayout.OPTIONS_Y);
        this.scopeCombo.added(panel, FindLayout.LEFT + LayoutMetrics.H_GAP, FindLayout.OPTIONS_Y + LayoutMetrics.ROW_HEIGHT, this.scopeLabel, this.labelWidth - FindLayout.LEFT, this);
        // Restores the static scope choice, which persists between dialogs.
        this.scopeCombo.setSelectedIndex(scopeIndex);
        if (this.tabIndex == 0) {
            this.scopeCombo.setEnabled(true);
            this.findTitle.added(panel, FindLayout.LEFT, startY);
        } else if (this.tabIndex == 1) {
            this.replaceTitle.added(panel, FindLayout.LEFT, startY);
        }

        // Wildcards disable the other three options; whole word additionally needs
        // wholeWordAllowed, which checkMatchWord sets from the pattern.
        this.matchCaseBox.setEnabled(!wildcardOn);
        this.fullHalfBox.setEnabled(!wildcardOn);
        this.wholeWordBox.setEnabled(!wildcardOn && this.wholeWordAllowed);
        this.noFormatButton.setEnabled(findFormatActive);
        // The separate FindDialog's settings can only turn boxes on here. When it reports
        // wildcards, only the wildcard box is selected.
        if (!FindDialog.isWildcard()) {
            if (FindDialog.isCaseSensitive()) {
                this.matchCaseBox.setSelected(true);
            }

            if (FindDialog.isWholeWord()) {
                this.wholeWordBox.setSelected(true);
            }
        } else {
            this.wildcardBox.setSelected(true);
        }

    }

    /**
     * 布置查找选项卡
     */
    private void layoutFindTab() {
        // Buttons are placed right to left from cancel: each x is WIDTH - BUTTON_WIDTH minus the
        // running width of everything already placed to its right (startPosx).
        int findWidth = this.layoutFindPanel(this.findPanel);
        int strLength = Math.max(LayoutMetrics.BUTTON_WIDTH, 2 * LayoutMetrics.BUTTON_GAP + this.fontMetrics.stringWidth("\u67e5\u627e\u4e0b\u4e00\u4e2a(F)"));
        int tmpLength = Math.max(2 * LayoutMetrics.BUTTON_GAP + this.fontMetrics.stringWidth("\u67e5\u627e\u4e0a\u4e00\u4e2a(P)"), LayoutMetrics.BUTTON_WIDTH);
        this.findPanel.setSize(this.panel.getWidth() - FindLayout.INSET, 0);
        this.findPrevButton.added(this.findPanel, FindLayout.WIDTH - LayoutMetrics.BUTTON_WIDTH - findWidth, this.buttonY, tmpLength, this);
        this.findNextButton.added(this.findPanel, FindLayout.WIDTH - LayoutMetrics.BUTTON_WIDTH - strLength - LayoutMetrics.BUTTON_GAP, this.buttonY, strLength, this);
        strLength = Math.max(LayoutMetrics.BUTTON_WIDTH, 2 * LayoutMetrics.H_GAP + this.fontMetrics.stringWidth("\u5728\u4ee5\u4e0b\u9879\u4e2d\u67e5\u627e(I)"));
        int startPosx = findWidth + (strLength + LayoutMetrics.BUTTON_GAP);
        this.findInButton.added(this.findPanel, FindLayout.WIDTH - LayoutMetrics.BUTTON_WIDTH - startPosx, this.buttonY, strLength, this);
        strLength = Math.max(LayoutMetrics.BUTTON_WIDTH, 2 * LayoutMetrics.H_GAP + this.fontMetrics.stringWidth("\u9605\u8bfb\u7a81\u51fa\u663e\u793a(R)"));
        startPosx += strLength + LayoutMetrics.BUTTON_GAP;
        this.highlightButton.added(this.findPanel, FindLayout.WIDTH - LayoutMetrics.BUTTON_WIDTH - startPosx, this.buttonY, strLength, this);
        strLength = Math.max(LayoutMetrics.BUTTON_WIDTH, 2 * LayoutMetrics.H_GAP + this.fontMetrics.stringWidth(advancedLabel));
        startPosx += strLength + LayoutMetrics.BUTTON_GAP;
        // The result area starts at the smaller of H_GAP and the space left of the more button,
        // and sits above the button row.
        tmpLength = Math.min(LayoutMetrics.H_GAP, FindLayout.WIDTH - LayoutMetrics.H_GAP - startPosx);
        EBeanUtilities.added(this.findResultArea, this.findPanel, tmpLength, this.buttonY - LayoutMetrics.AREA_GAP - 2 * LayoutMetrics.V_GAP, FindLayout.WIDTH - tmpLength, 2 * LayoutMetrics.ROW_HEIGHT);
        this.moreButton.added(this.findPanel, FindLayout.WIDTH - LayoutMetrics.BUTTON_WIDTH - startPosx, this.buttonY, strLength, this);
        this.setButton(this.findNextButton, cancel);
    }

    /**
     * 布置替换选项卡
     */
    private void layoutReplaceTab() {
        // Moves the shared find widgets onto replacePanel, then adds the replace row on row 3 and
        // places replace-all, replace and more from right to left, as layoutFindTab does.
        int replaceWidth = this.layoutFindPanel(this.replacePanel);
        int strLength = Math.max(2 * LayoutMetrics.BUTTON_GAP + this.fontMetrics.stringWidth("\u67e5\u627e\u4e0b\u4e00\u4e2a(F)"), LayoutMetrics.BUTTON_WIDTH);
        int tmpLength = Math.max(2 * LayoutMetrics.BUTTON_GAP + this.fontMetrics.stringWidth("\u67e5\u627e\u4e0a\u4e00\u4e2a(P)"), LayoutMetrics.BUTTON_WIDTH);
        this.findPrevButton.added(this.replacePanel, FindLayout.WIDTH - LayoutMetrics.BUTTON_WIDTH - replaceWidth, this.buttonY, tmpLength, this);
        this.findNextButton.added(this.replacePanel, FindLayout.WIDTH - LayoutMetrics.BUTTON_WIDTH - strLength - LayoutMetrics.BUTTON_GAP, this.buttonY, strLength, this);
        this.replaceCombo.added(this.replacePanel, FindLayout.LEFT, 3 * LayoutMetrics.ROW_HEIGHT + LayoutMetrics.V_GAP, this.replaceLabel, this.labelWidth, this);
        this.replacePanel.add(this.replaceFormatLabel);
        this.replacePanel.add(this.replaceFormatValue);
        strLength = Math.max(LayoutMetrics.BUTTON_WIDTH, 2 * LayoutMetrics.BUTTON_GAP + this.fontMetrics.stringWidth("\u5168\u90e8\u66ff\u6362(A)"));
        int startPosx = FindLayout.WIDTH - LayoutMetrics.BUTTON_WIDTH;
        tmpLength = replaceWidth + (strLength + LayoutMetrics.BUTTON_GAP);
        this.replaceAllButton.added(this.replacePanel, startPosx - tmpLength, this.buttonY, strLength, this);
        strLength = Math.max(LayoutMetrics.BUTTON_WIDTH, 2 * LayoutMetrics.BUTTON_GAP + this.fontMetrics.stringWidth("\u66ff\u6362(R)"));
        tmpLength += strLength + LayoutMetrics.BUTTON_GAP;
        this.replaceButton.added(this.replacePanel, startPosx - tmpLength, this.buttonY, strLength, this);
        strLength = Math.max(LayoutMetrics.BUTTON_WIDTH, 2 * LayoutMetrics.BUTTON_GAP + this.fontMetrics.stringWidth(advancedLabel));
        tmpLength += strLength + LayoutMetrics.BUTTON_GAP;
        this.moreButton.added(this.replacePanel, startPosx - tmpLength, this.buttonY, strLength, this);
        // Refilled from the static replacePattern, so the text survives tab switches and new
        // dialog instances.
        this.replaceField.setText(replacePattern);
        this.replaceFormatLabel.setVisible(replaceFormatActive);
        if (replaceFormatActive) {
            this.updateReplaceFormatLabel();
        }

        this.setButton(this.findNextButton, cancel);
    }

    /**
     * 布置定位选项卡
     */
    private void layoutLocateTab() {
        // The field and reviewer lists are loaded once per dialog; after that, reloadLocateLists
        // refreshes the section and reviewer lists when the window is activated.
        if (this.needsReload) {
            this.sectionItems = EditUtil.getLocateItems(this.document);
            this.loadRegionOptions();
            this.loadAuthorOptions();
            this.needsReload = false;
        }

        this.dialogHeight = FindLayout.NORMAL_HEIGHT;
        this.tabPane.setBounds(0, 0, this.contentWidth + FindLayout.INSET, this.dialogHeight);
        this.setPanel(this.contentWidth + FindLayout.INSET, FindLayout.NORMAL_HEIGHT, true);
        // The free input and the four combos all go to the same spot; setLocateSection then shows
        // only the one that fits locateSection.
        this.sectionList.added(this.locatePanel, 2 * FindLayout.LEFT, LayoutMetrics.V_GAP, this.locateTargetLabel, -1, this);
        this.sectionList.ensureIndexIsVisible(locateSection);
        this.sectionList.setSelectedIndex(locateSection);
        int strLengthPrev = Math.max(LayoutMetrics.BUTTON_WIDTH, 2 * LayoutMetrics.H_GAP + this.fontMetrics.stringWidth("\u524d\u4e00\u5904(S)"));
        int strLengthNext = Math.max(LayoutMetrics.BUTTON_WIDTH, 2 * LayoutMetrics.H_GAP + this.fontMetrics.stringWidth("\u4e0b\u4e00\u5904(T)"));
        this.prevLocateButton.added(this.locatePanel, FindLayout.WIDTH - LayoutMetrics.BUTTON_WIDTH - strLengthPrev - strLengthNext - 2 * LayoutMetrics.BUTTON_GAP, this.buttonY, this);
        this.nextLocateButton.added(this.locatePanel, FindLayout.WIDTH - LayoutMetrics.BUTTON_WIDTH - strLengthNext - LayoutMetrics.BUTTON_GAP, this.buttonY, this);
        cancel.added(this.locatePanel, FindLayout.WIDTH - LayoutMetrics.BUTTON_WIDTH, this.buttonY, this);
        this.locateInput.added(this.locatePanel, FindLayout.FIELD_X, LayoutMetrics.V_GAP, this.locateLabel1, -1, this);
        this.sectionCombo.added(this.locatePanel, FindLayout.FIELD_X, LayoutMetrics.V_GAP, this.locateLabel2, -1, this);
        this.styleCombo.added(this.locatePanel, FindLayout.FIELD_X, LayoutMetrics.V_GAP, this.locateLabel3, -1, this);
        this.pageCombo.added(this.locatePanel, FindLayout.FIELD_X, LayoutMetrics.V_GAP, this.locateLabel4, -1, this);
        this.objectCombo.added(this.locatePanel, FindLayout.FIELD_X, LayoutMetrics.V_GAP, this.locateLabel5, -1, this);
        this.setLocateSection(locateSection);
        this.setButton(this.nextLocateButton, cancel);
    }

    /**
     * 创建格式、阅读突出显示和查找范围的菜单，菜单项的序号对应actionPerformed中的处理
     * @param labels
     * @param kind
     * @return
     */
    private EButtonMenu createMenu(String[] labels, int kind) {
        // Builds a menu whose item order numbers are base + i: kind 1 gives 0 and up (format
        // dialogs), kind 2 gives 5 and 6 (find all, clear), and kind 3 gives 7 and up (find-in
        // targets). actionPerformed dispatches on these numbers. labels holds caption and mnemonic
        // pairs, so a four-element array yields two items.
        EButtonMenu menu = new EButtonMenu(3853);
        menu.exFlag |= 0x400008;
        menu.getPopupMenu().addPopupMenuListener(POPUP_TRACKER);
        int count = labels.length / 2;
        int base = -1;
        if (kind == 1) {
            base = 0;
        } else if (kind == 2) {
            base = 5;
        } else if (kind == 3) {
            base = 7;
        }
        for (int i = 0; i < count; i++) {
            EMenuItem item = EMenuItem.create(labels[2 * i], labels[2 * i + 1].charAt(0), base + i, this);
            menu.add(item);
            // In the highlight menu, find-all needs a pattern or an active find format, and the
            // clear item needs an existing mark.
            if (kind == 2 && i == 0 && findPattern.equals("") && !findFormatActive) {
                item.setEnabled(false);
            }
            if (kind == 2 && i == 1) {
                item.setEnabled(hasSpecialMark);
            }
        }
        return menu;
    }

    /**
     * 创建特殊字符菜单
     * @param labels
     * @param wildcard
     * @return
     */
    private EButtonMenu createFormatMenu(String[] labels, boolean wildcard) {
        // Chooses the command set from the wildcard state and the focused field: wildcard codes
        // for the find field with wildcards, find codes for the find field without, and replace
        // codes for the replace field in either mode. Items go to FindMenuListener rather than to
        // this dialog, and commands must hold at least count entries.
        EButtonMenu menu = new EButtonMenu(12045);
        menu.exFlag |= 0x400008;
        menu.getPopupMenu().addPopupMenuListener(POPUP_TRACKER);
        int count = labels.length / 2;
        // A single FindMenuListener serves all special-character menus of this dialog until
        // extraAction drops it.
        if (menuListener == null) {
            menuListener = new FindMenuListener(this);
        }
        if (wildcard) {
            if (findFocused) {
                if (wordItems == null) {
                    wordItems = new EMenuItem[count];
                }
                String[] commands = SpecialCodes.WILDCARD_CODES;
                for (int i = 0; i < count; i++) {
                    wordItems[i] = new EMenuItem(labels[2 * i], labels[2 * i + 1].charAt(0));
                    wordItems[i].setActionCommand(commands[i]);
                    wordItems[i].addActionListener(menuListener);
                    menu.add(wordItems[i]);
                }
                return menu;
            }
            if (textItems == null) {
                textItems = new EMenuItem[count];
            }
            String[] commands = SpecialCodes.REPLACE_CODES;
            for (int i = 0; i < count; i++) {
                textItems[i] = new EMenuItem(labels[2 * i], labels[2 * i + 1].charAt(0));
                textItems[i].setActionCommand(commands[i]);
                textItems[i].addActionListener(menuListener);
                menu.add(textItems[i]);
            }
            return menu;
        }
        if (findFocused) {
            if (escapeItems == null) {
                escapeItems = new EMenuItem[count];
            }
            String[] commands = SpecialCodes.FIND_CODES;
            for (int i = 0; i < count; i++) {
                escapeItems[i] = new EMenuItem(labels[2 * i], labels[2 * i + 1].charAt(0));
                escapeItems[i].setActionCommand(commands[i]);
                escapeItems[i].addActionListener(menuListener);
                menu.add(escapeItems[i]);
            }
            return menu;
        }
        if (textItems == null) {
            textItems = new EMenuItem[count];
        }
        String[] commands = SpecialCodes.REPLACE_CODES;
        for (int i = 0; i < count; i++) {
            textItems[i] = new EMenuItem(labels[2 * i], labels[2 * i + 1].charAt(0));
            textItems[i].setActionCommand(commands[i]);
            textItems[i].addActionListener(menuListener);
            menu.add(textItems[i]);
        }
        return menu;
    }

    /**
     * 根据文档的选择内容刷新查找内容和各控件状态
     */
    private void refreshFields() {
        // docKind is later compared with 0 to 7 to decide which buttons and tabs are usable.
        docKind = EditorHelper.getCellAlignment(controller.getModel());
        if (findFormatActive) {
            updateFormatLabel();
        } else if (replaceFormatActive) {
            updateReplaceFormatLabel();
        }
        // This sets hasSpecialMark only to true; setFindButtonsEnabled recomputes it in both
        // directions.
        if (((MarkManager) document.getDocument().getHandler(0)).getMark(16) != null) {
            hasSpecialMark = true;
        }
        long selStart = controller.getSelStart();
        long selEnd = controller.getSelEnd();
        // Pattern precedence: the controller's last search text, then the current selection if
        // isWordText accepts it. For example, a selected "ab c" fails on the space and the earlier
        // pattern stays.
        if (controller.getLastFindText() != null) {
            findPattern = controller.getLastFindText();
        }
        if (selStart != selEnd) {
            String selected = controller.getSelectedText();
            if (isWordText(selected)) {
                findPattern = selected;
            }
            checkMatchWord(findPattern);
            if (findField != null) {
                findField.setText(findPattern);
            }
            // With a selection the scope becomes 0, without one it becomes 2, unless the user has
            // scope 1 selected; see applyLocateMode.
            applyLocateMode(0);
        } else {
            checkMatchWord(findPattern);
            if (findField != null) {
                findField.setText(findPattern);
            }
            applyLocateMode(2);
        }
        if (findField != null) {
            findField.setText(findPattern);
        }
        if (scopeCombo != null) {
            scopeCombo.setSelectedIndex(scopeIndex);
        }
        focusField();
        updateTabState();
    }

    /**
     * Runs on window activation. It re-targets the controller at the currently active editor, sets
     * the caret's locating flag for the current tab, refreshes the locate lists on the locate tab,
     * and then recomputes read-only state, tab state and replace buttons.
     */
    protected void refreshFromController() {
        if (controller != null) {
            controller.setDocument(document = EditorHelper.getActiveEditor(mainControl));
            CaretState caret = document.getCaret();
            if (tabIndex == 2) {
                caret.setLocating(true);
                reloadLocateLists();
            } else {
                caret.setLocating(false);
            }
        }
        readOnly = EditUtil.isReadOnly(document);
        updateTabState();
        controller.resetSearch();
        if (replaceButton != null) {
            updateReplaceButton();
        }
        if (replaceAllButton != null && replaceAllButton.isEnabled()) {
            updateReplaceAllButton();
        }
        if (findResultArea != null) {
            findResultArea.setText("");
        }
        // Format and special-character buttons follow locateMode, as in buildFormatButtons.
        if (locateMode > 0) {
            if (formatButton != null && formatButton.isEnabled()) {
                formatButton.setEnabled(false);
            }
            if (specialCharButton != null && specialCharButton.isEnabled()) {
                specialCharButton.setEnabled(false);
            }
        } else {
            if (formatButton != null && !formatButton.isEnabled()) {
                formatButton.setEnabled(true);
            }
            if (specialCharButton != null && !specialCharButton.isEnabled()) {
                specialCharButton.setEnabled(true);
            }
        }
    }

    /**
     * Replace is editable when docKind is outside {2, 6, 7}, when it is inside that set and the
     * selection can be modified, or when docKind is 2 and the selection kind is 6. It also needs a
     * non-empty pattern or an active find format.
     */
    protected void updateReplaceButton() {
        if (replaceButton == null) {
            return;
        }
        boolean editable = (docKind == 2 || docKind == 6 || docKind == 7)
                && SelectionUtil.canModifySelection(document, docKind)
                || docKind == 2 && controller.getSelectionKind() == 6
                || docKind != 2 && docKind != 6 && docKind != 7;
        replaceButton.setEnabled((findPattern == null || findPattern.length() != 0 || findFormatActive) && editable);
    }

    /**
     * Replace-all checks editability at the caret dot rather than over the selection.
     */
    protected void updateReplaceAllButton() {
        boolean replaceable = false;
        if (document != null) {
            long offset = document.getCaret().getDot();
            replaceable = LockedTextHelper.canEditAt(document, offset, false);
        }
        replaceAllButton.setEnabled((findPattern == null || findPattern.length() != 0 || findFormatActive)
                && (docKind != 2 && docKind != 6 && docKind != 7 || replaceable
                || docKind == 2 && controller.getSelectionKind() == 6));
    }

    /**
     * Listeners are paused while the section and reviewer combo models are swapped, so the
     * resulting text events do not change the locate button state.
     */
    private void reloadLocateLists() {
        listenersActive = false;
        sectionItems = EditUtil.getLocateItems(document);
        if (sectionCombo != null) {
            sectionCombo.setModel(new DefaultComboBoxModel<>(sectionItems));
        }
        loadAuthorOptions();
        if (styleCombo != null) {
            styleCombo.setModel(new DefaultComboBoxModel<>(styleItems));
        }
        listenersActive = true;
    }

    /**
     * 根据文档状态更新选项卡和按钮的可用状态
     */
    private void updateTabState() {
        // Applies document constraints: a read-only document forces the locate tab, and an
        // input-only DocumentPane moves the replace tab to find and disables the replace tab at
        // the end.
        if (readOnly && tabIndex < 2) {
            tabIndex = 2;
            tabPane.setSelectedIndex(tabIndex);
        }
        imeActive = document instanceof DocumentPane && ((DocumentPane) document).isInputOnly();
        if (imeActive && tabIndex == 1) {
            tabIndex = 0;
            tabPane.setSelectedIndex(tabIndex);
        }
        // docKind 3 disables the more button, the find buttons and the other tabs. On the locate
        // tab the list is cut to its first four entries, and a section beyond index 3 falls back
        // to 0.
        if (docKind == 3) {
            if (moreButton != null) {
                moreButton.setEnabled(false);
            }
            setFindButtonsEnabled(false);
            if (tabIndex == 0) {
                tabPane.setEnabledAt(1, false);
                if (locateMode == -1) {
                    tabPane.setEnabledAt(2, false);
                }
            } else if (tabIndex == 1) {
                tabPane.setEnabledAt(0, false);
                if (locateMode == -1) {
                    tabPane.setEnabledAt(2, false);
                }
            } else if (tabIndex == 2) {
                tabPane.setEnabledAt(0, false);
                tabPane.setEnabledAt(1, false);
                String[] items = new String[4];
                System.arraycopy(FindReplaceDialog2Names.LOCATE_LIST, 0, items, 0, 4);
                if (sectionList != null) {
                    sectionList.setListData(items);
                    if (locateSection > 3) {
                        locateSection = 0;
                    }
                    sectionList.setSelectedIndex(locateSection);
                }
            }
        } else {
            if (moreButton != null) {
                moreButton.setEnabled(true);
            }
            // Without a pattern and without a find format there is nothing to search, so the find
            // buttons are disabled.
            if (findPattern.length() == 0 && !findFormatActive) {
                setFindButtonsEnabled(false);
            } else {
                if (findNextButton != null) {
                    findNextButton.setEnabled(true);
                }
                if (findPrevButton != null) {
                    findPrevButton.setEnabled(true);
                }
                if (replaceButton != null) {
                    boolean editable = (docKind == 2 || docKind == 6 || docKind == 7)
                            && SelectionUtil.canModifySelection(document, docKind)
                            || docKind == 2 && controller.getSelectionKind() == 6
                            || docKind != 2 && docKind != 6 && docKind != 7;
                    replaceButton.setEnabled(editable);
                }
                if (replaceAllButton != null) {
                    boolean replaceable = false;
                    if (document != null) {
                        long offset = document.getCaret().getDot();
                        replaceable = LockedTextHelper.canEditAt(document, offset, false);
                    }
                    replaceAllButton.setEnabled(docKind != 2 && docKind != 6 && docKind != 7 || replaceable
                            || docKind == 2 && controller.getSelectionKind() == 6);
                }
            }
            // The other tabs follow lockedDoc. On the locate tab, find and replace also need a
            // writable document, and the full locate list comes back.
            if (tabIndex == 0) {
                tabPane.setEnabledAt(1, !lockedDoc);
                if (locateMode == -1) {
                    tabPane.setEnabledAt(2, !lockedDoc);
                }
            } else if (tabIndex == 1) {
                tabPane.setEnabledAt(0, !lockedDoc);
                if (locateMode == -1) {
                    tabPane.setEnabledAt(2, !lockedDoc);
                }
            } else if (tabIndex == 2) {
                tabPane.setEnabledAt(0, !readOnly && !lockedDoc);
                tabPane.setEnabledAt(1, !readOnly && !lockedDoc);
                if (sectionList != null) {
                    sectionList.setListData(FindReplaceDialog2Names.LOCATE_LIST);
                    sectionList.setSelectedIndex(locateSection);
                }
            }
        }
        if (imeActive) {
            tabPane.setEnabledAt(1, false);
        }
    }

    /**
     * 设置当前选项卡的输入焦点
     */
    private void focusField() {
        // On the replace tab an empty find field takes focus; otherwise whichever field
        // findFocused last recorded takes focus.
        if (tabIndex == 0) {
            findField.requestFocus();
            findField.selectAll();
        } else if (tabIndex == 1) {
            if (findField.getText().equals("")) {
                findField.requestFocus();
            } else if (!findFocused) {
                replaceField.requestFocus();
                replaceField.selectAll();
            } else {
                findField.requestFocus();
                findField.selectAll();
            }
        } else if (tabIndex == 2) {
            if (locateSection == 3) {
                sectionField.requestFocus();
            } else if (locateSection == 4) {
                styleField.requestFocus();
            } else if (locateSection == 7) {
                pageField.requestFocus();
            } else if (locateSection == 11) {
                objectField.requestFocus();
            } else {
                locateInput.requestFocus();
            }
        }
    }

    /**
     * 根据定位目标显示相应的输入控件
     * @param section
     */
    private void setLocateSection(int section) {
        // Section 3 shows the section combo with the goto caption and prev disabled; 4, 7 and 11
        // show the reviewer, field and object combos with the help text; any other section shows
        // the free input, refilled with the text saved by locateNext.
        boolean showInput = false;
        boolean showSection = false;
        boolean showStyle = false;
        boolean showPage = false;
        boolean prevEnabled = false;
        boolean gotoMode = false;
        boolean showHelp = false;
        boolean showObject = false;
        if (section == 3) {
            gotoMode = true;
            showSection = true;
        } else if (section == 4) {
            prevEnabled = true;
            showStyle = true;
            showHelp = true;
        } else if (section == 7) {
            showPage = true;
            prevEnabled = true;
            showHelp = true;
        } else if (section == 11) {
            showObject = true;
            prevEnabled = true;
            showHelp = true;
        } else {
            locateInput.setText(savedLocateText);
            prevEnabled = true;
            showHelp = true;
            showInput = true;
            locateLabel1.setText(FindReplaceDialog2Names.LOCATE[locateSection]);
        }
        prevLocateButton.setEnabled(prevEnabled);
        // The next button's caption tells locateNext whether it runs in goto mode.
        String label = gotoMode ? "\u5b9a\u4f4d(T)" : "\u4e0b\u4e00\u5904(T)";
        nextLocateButton.setText(label);
        helpArea.setVisible(showHelp);
        locateInput.setVisible(showInput);
        if (showSection) {
            sectionCombo.setVisible(true);
            // An empty section list clears the field and the selection; otherwise the first
            // section is preselected.
            if (sectionItems.isEmpty()) {
                sectionField.setText("");
                sectionCombo.setSelectedIndex(-1);
            } else {
                sectionField.setText((String) sectionItems.elementAt(0));
            }
            styleCombo.setVisible(false);
            pageCombo.setVisible(false);
            objectCombo.setVisible(false);
        } else if (showStyle) {
            styleCombo.setVisible(true);
            // Needs at least one entry; loadAuthorOptions always puts the "any reviewer" entry
            // first. pageItems likewise starts with the entry from loadRegionOptions.
            styleField.setText((String) styleItems.elementAt(0));
            sectionCombo.setVisible(false);
            pageCombo.setVisible(false);
            objectCombo.setVisible(false);
        } else if (showPage) {
            pageCombo.setVisible(true);
            pageField.setText((String) pageItems.elementAt(0));
            sectionCombo.setVisible(false);
            styleCombo.setVisible(false);
            objectCombo.setVisible(false);
        } else if (showObject) {
            objectCombo.setVisible(true);
            // The object list is loaded on demand the first time the object section is shown.
            if (objectItems.isEmpty()) {
                loadObjectOptions();
            }
            objectField.setText((String) objectItems.elementAt(0));
            sectionCombo.setVisible(false);
            styleCombo.setVisible(false);
            pageCombo.setVisible(false);
        } else {
            objectCombo.setVisible(false);
            sectionCombo.setVisible(false);
            styleCombo.setVisible(false);
            pageCombo.setVisible(false);
        }
    }

    /**
     * Switching to a free-text section clears the input and relabels it for the new section.
     */
    private void resetLocateInput(int section) {
        if (section != 3 && section != 4 && section != 7 && section != 11) {
            locateInput.setText("");
            locateLabel1.setText(FindReplaceDialog2Names.LOCATE[locateSection]);
        }
    }

    /**
     * Refreshes hasSpecialMark first, so highlightButton stays usable while marks exist even when
     * the other buttons are disabled.
     */
    private void setFindButtonsEnabled(boolean enabled) {
        hasSpecialMark = ((MarkManager) document.getDocument().getHandler(0)).getMark(16) != null;
        if (findNextButton != null) {
            findNextButton.setEnabled(enabled);
        }
        if (findPrevButton != null) {
            findPrevButton.setEnabled(enabled);
        }
        if (highlightButton != null) {
            highlightButton.setEnabled(enabled || hasSpecialMark);
        }
        if (findInButton != null) {
            findInButton.setEnabled(enabled);
        }
        if (replaceButton != null) {
            replaceButton.setEnabled(enabled);
        }
        if (replaceAllButton != null) {
            replaceAllButton.setEnabled(enabled);
        }
    }

    /**
     * With a pattern or a find format, the find buttons follow docKind != 3 and the replace
     * buttons are decided by the two helpers below.
     */
    final void updateButtonsState() {
        if (findPattern.length() == 0 && !findFormatActive) {
            setFindButtonsEnabled(false);
        } else {
            if (findNextButton != null) {
                findNextButton.setEnabled(docKind != 3);
            }
            if (findPrevButton != null) {
                findPrevButton.setEnabled(docKind != 3);
            }
            if (highlightButton != null) {
                highlightButton.setEnabled(docKind != 3);
            }
            if (findInButton != null) {
                findInButton.setEnabled(docKind != 3);
            }
            if (replaceButton != null) {
                updateReplaceButtonState();
            }
            if (replaceAllButton != null) {
                updateReplaceAllButtonState();
            }
        }
    }

    /**
     * Replace is enabled for doc kinds 0, 1 and 4, for kind 2 when the element at the caret is of
     * kind 6, or for kinds 2, 6 and 7 when the selection can be modified. In all cases the
     * selection start must either have no content control, or one that is not flagged and not
     * edit-blocked over the selection.
     */
    protected void updateReplaceButtonState() {
        if (replaceButton == null) {
            return;
        }
        ShapeElement shape = ContentControls.getControlAtPosition(document.getDocument(), controller.getSelStart());
        replaceButton.setEnabled((docKind == 0 || docKind == 1 || docKind == 4
                || docKind == 2 && controller.getKindAt(EditUtil.getElement(controller.getModel(), EditUtil.getCaretPosition(document))) == 6
                || (docKind == 2 || docKind == 6 || docKind == 7) && SelectionUtil.canModifySelection(document, docKind))
                && (shape == null || !shape.isFlag1() && !ContentControls.isEditBlocked(document,
                        document.getSelectionStart(), document.getSelectionEnd(), 3)));
    }

    /**
     * Replace-all is enabled when the caret dot is editable, for doc kinds 0 and 1, or for kind 4
     * when the element at the caret is of kind 6.
     */
    protected void updateReplaceAllButtonState() {
        boolean replaceable = false;
        if (document != null) {
            long offset = document.getCaret().getDot();
            replaceable = LockedTextHelper.canEditAt(document, offset, false);
        }
        replaceAllButton.setEnabled(replaceable || docKind == 0 || docKind == 1
                || docKind == 4 && controller.getKindAt(EditUtil.getElement(controller.getModel(), EditUtil.getCaretPosition(document))) == 6);
    }

    /**
     * 加载文档的所有审阅用户
     */
    public void loadAuthorOptions() {
        // Rebuilds the reviewer list: the "any" entry, which readLocateTextTarget maps to an empty
        // target, followed by the document's reviewers in the order returned.
        this.styleItems.removeAllElements();
        this.styleItems.add("\u4efb\u610f\u5ba1\u9605\u8005");
        String[] authors = EditUtil.getReviewers(this.controller.getModel());
        if (authors != null && authors.length > 0) {
            int len = authors.length;

            for (int i = 0; i < len; ++i) {
                this.styleItems.add(authors[i]);
            }
        }

    }

    /**
     * Appends the "any" entry and then the non-null field codes, sorted with CompareContext. It
     * appends without clearing, so needsReload keeps it to one run per dialog.
     */
    private void loadRegionOptions() {
        this.pageItems.addElement("\u4efb\u610f\u57df");
        Vector localTempVector = new Vector();

        for (int i = 0; i < FieldTables.codes.length; ++i) {
            if (FieldTables.codes[i] != null) {
                localTempVector.addElement(FieldTables.codes[i]);
            }
        }

        String[] regions = new String[localTempVector.size()];
        localTempVector.copyInto(regions);
        CompareContext.sort(regions);

        for (int i = 0; i < regions.length; ++i) {
            this.pageItems.addElement(regions[i]);
        }

    }

    /**
     * 加载对象列表
     */
    private void loadObjectOptions() {
        // On OS 0 the list is filled once: the "any" entry, then every second name of the pairs
        // array (indices 1, 3, 5, …). A six-element array therefore adds three names. On other
        // systems one empty entry is appended, so objectField can still read element 0.
        if (UIConstants.OS == 0) {
            if (this.objectItems.isEmpty()) {
                this.objectItems.addElement("\u4efb\u610f\u5bf9\u8c61");
                String[] objects = DlgUtility.getObjectNames();
                if (objects != null) {
                    int length = objects.length;

                    for (int i = 0; i < length / 2; ++i) {
                        this.objectItems.addElement(objects[2 * i + 1]);
                    }

                }
            }
        } else {
            this.objectItems.addElement("");
        }
    }

    /**
     * 添加历史记录
     * @param history
     * @param value
     */
    private void addHistory(Vector history, String value) {
        // Removes the most recent equal entry (searching from the end, stopping at the first
        // match) and inserts the value at the front. For example, [b, a, c] plus a gives [a, b,
        // c].
        int size = history.size();
        if (size != 0) {
            for (int i = size - 1; i > -1; --i) {
                if (value.equals((String)history.get(i))) {
                    history.removeElementAt(i);
                    break;
                }
            }
        }

        history.insertElementAt(value, 0);
    }

    /**
     * A single character passes if its code is above 15 and it is neither the ASCII space (32) nor
     * the ideographic space (12288). A longer string passes only if every character, with
     * surrogate pairs taken as one code point, is a letter or digit; "a b" fails at the space.
     */
    private boolean isWordText(String input) {
        int size = input.length();
        if (size == 1 && input.charAt(0) > 15 && input.charAt(0) != 32 && input.charAt(0) != 12288) {
            return true;
        } else {
            for (int i = 0; i < size; ++i) {
                if (i + 1 < size && SelectionUtil.isSurrogatePair(input.charAt(i), input.charAt(i + 1))) {
                    if (!Character.isLetterOrDigit(Character.toCodePoint(input.charAt(i), input.charAt(i + 1)))) {
                        return false;
                    }

                    ++i;
                } else if (!Character.isLetterOrDigit(input.charAt(i))) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * The two bits of mask 48 hold the scope field (-49 is ~48): index 0 stores 0, 1 stores 16 and
     * 2 stores 32. doFind reads this field back as (flags & 48) >> 4.
     */
    private void setMatchModeFlags(int index) {
        if (index == 0) {
            optionFlags &= -49;
        } else if (index == 1) {
            optionFlags &= -49;
            optionFlags |= 16;
        } else if (index == 2) {
            optionFlags &= -49;
            optionFlags |= 32;
        }

        this.updateOptionsLabel();
    }

    /**
     * The summary is hidden only when the scope is 2 and all four options are off. Parts are
     * joined as "scope, case, word, width" and cleanSeparators drops empty slots: with case on,
     * word off and width on, "S, case, , width" becomes "S, case, width".
     */
    private void updateOptionsLabel() {
        String tempStr = "";
        summaryShown = scopeIndex != 2 || matchCaseOn || wholeWordOn || wildcardOn || fullHalfOn;
        if (summaryShown) {
            String optionsText;
            if (wildcardOn) {
                optionsText = wildcardOn ? "\u4f7f\u7528\u901a\u914d\u7b26" : "";
            } else {
                String caseText = matchCaseOn ? "\u533a\u5206\u5927\u5c0f\u5199" : "";
                String wordText = wholeWordOn ? "\u5355\u8bcd\u5339\u914d" : "";
                String widthText = fullHalfOn ? "\u533a\u5206\u5168/\u534a\u89d2" : "";
                if (this.punctuationMode == 2) {
                    optionsText = caseText + "\uff0c " + wordText + "\uff0c " + widthText;
                } else {
                    optionsText = caseText + ", " + wordText + ", " + widthText;
                }
            }

            String scopeText = FindReplaceDialog2Names.SCOPE_TEXT[scopeIndex];
            String summary;
            if (this.punctuationMode == 2) {
                summary = scopeText + "\uff0c " + optionsText;
            } else {
                summary = scopeText + ", " + optionsText;
            }

            tempStr = this.cleanSeparators(summary);
        }

        // The format row moves to row 2 below the summary, or to row 1 when there is none.
        int strLength = FindLayout.LABEL_GAP + this.fontMetrics.stringWidth("\u683c\u5f0f:");
        if (this.findFormatLabel != null) {
            this.findFormatLabel.setBounds(this.labelWidth - strLength, summaryShown ? FindLayout.TOP + 2 * LayoutMetrics.ROW_HEIGHT : FindLayout.TOP + LayoutMetrics.ROW_HEIGHT, strLength, LayoutMetrics.ROW_HEIGHT);
        }

        if (this.findFormatValue != null) {
            this.findFormatValue.setBounds(this.labelWidth + FindLayout.LEFT, summaryShown ? FindLayout.TOP + 2 * LayoutMetrics.ROW_HEIGHT : FindLayout.TOP + LayoutMetrics.ROW_HEIGHT, FindLayout.WIDTH - this.labelWidth - FindLayout.LEFT, LayoutMetrics.ROW_HEIGHT);
        }

        if (this.optionsLabel != null) {
            this.optionsLabel.setVisible(summaryShown);
        }

        if (this.findOptionsValue != null) {
            this.findOptionsValue.setText(tempStr);
        }

        if (this.findResultArea != null) {
            this.findResultArea.setText("");
        }

    }

    /**
     * findFormatActive is recomputed from five sources. The else-if chain sets only the bit of the
     * first non-empty source (4096, 8192, 16384 or 32768); resetOptions clears them. Bit 1024
     * follows the active state, and -1025 is ~1024.
     */
    private void updateFormatLabel() {
        String formatText = "";
        findFormatActive = findHighlightMode != 2 || !findStyleText.equals("") || findDrawSource != null || findShortValues != null || !findStyleName.equals("");
        if (!findStyleText.equals("")) {
            optionFlags |= 4096;
        } else if (findDrawSource != null) {
            optionFlags |= 8192;
        } else if (findShortValues != null) {
            optionFlags |= 16384;
        } else if (!findStyleName.equals("")) {
            optionFlags |= 32768;
        }

        if (findFormatActive) {
            optionFlags |= 1024;
            String styleStr = this.styleText(findStyleName);
            String highlightStr = this.highlightText(findHighlightMode);
            String tabsStr = EditUtil.getTabsText(this.document.getDocument(), findShortValues);
            String summary;
            if (this.punctuationMode == 2) {
                // Joined as "style, highlight, tabs, paragraph, font"; empty parts are removed by
                // cleanSeparators.
                summary = styleStr + "\uff0c " + highlightStr + "\uff0c " + tabsStr + "\uff0c " + findExtraText + "\uff0c " + findStyleText;
            } else {
                summary = styleStr + ", " + highlightStr + ", " + tabsStr + ", " + findExtraText + ", " + findStyleText;
            }

            formatText = this.cleanSeparators(summary);
        } else {
            optionFlags &= -1025;
        }

        int strLength = FindLayout.LABEL_GAP + this.fontMetrics.stringWidth("\u683c\u5f0f:");
        if (this.findFormatLabel != null) {
            this.findFormatLabel.setBounds(this.labelWidth - strLength, summaryShown ? FindLayout.TOP + 2 * LayoutMetrics.ROW_HEIGHT : FindLayout.TOP + LayoutMetrics.ROW_HEIGHT, strLength, LayoutMetrics.ROW_HEIGHT);
            this.findFormatLabel.setVisible(findFormatActive);
        }

        if (this.findFormatValue != null) {
            this.findFormatValue.setBounds(this.labelWidth + FindLayout.LEFT, summaryShown ? FindLayout.TOP + 2 * LayoutMetrics.ROW_HEIGHT : FindLayout.TOP + LayoutMetrics.ROW_HEIGHT, FindLayout.WIDTH - this.labelWidth - FindLayout.LEFT, LayoutMetrics.ROW_HEIGHT);
            this.findFormatValue.setText(formatText);
        }

    }

    /**
     * The replace counterpart: the source bits are 262144, 524288, 1048576 and 2097152, and the
     * active bit is 2048. Unlike the find row, its position does not depend on the summary.
     */
    private void updateReplaceFormatLabel() {
        String formatText = "";
        replaceFormatActive = replaceHighlightMode != 2 || !replaceFormatText.equals("") || replaceDrawSource != null || replaceShortValues != null || !replaceStyleName.equals("");
        if (!replaceFormatText.equals("")) {
            optionFlags |= 262144;
        } else if (replaceDrawSource != null) {
            optionFlags |= 524288;
        } else if (replaceShortValues != null) {
            optionFlags |= 1048576;
        } else if (!replaceStyleName.equals("")) {
            optionFlags |= 2097152;
        }

        if (replaceFormatActive) {
            optionFlags |= 2048;
            String styleStr = this.styleText(replaceStyleName);
            String highlightStr = this.highlightText(replaceHighlightMode);
            String tabsStr = EditUtil.getTabsText(this.document.getDocument(), replaceShortValues);
            String summary;
            if (this.punctuationMode == 2) {
                summary = styleStr + "\uff0c " + highlightStr + "\uff0c " + tabsStr + "\uff0c " + replaceExtraText + "\uff0c " + replaceFormatText;
            } else {
                summary = styleStr + ", " + highlightStr + ", " + tabsStr + ", " + replaceExtraText + ", " + replaceFormatText;
            }

            formatText = this.cleanSeparators(summary);
        } else {
            optionFlags &= -2049;
        }

        if (this.replaceFormatValue != null) {
            this.replaceFormatValue.setText(formatText);
        }

        if (this.replaceFormatLabel != null) {
            this.replaceFormatLabel.setVisible(replaceFormatActive);
        }

    }

    private String styleText(String styleStr) {
        return styleStr != null && !styleStr.equals("") ? "\u6837\u5f0f: " + styleStr : "";
    }

    /**
     * Mode 2 means no highlight constraint and contributes an empty part to the summary.
     */
    private String highlightText(int mode) {
        if (mode == 1) {
            return "\u9ad8\u4eae\u663e\u793a";
        } else {
            return mode == 0 ? "\u975e\u9ad8\u4eae\u663e\u793a" : "";
        }
    }

    /**
     * Opens the font dialog for whichever field last had focus. The label refresh right after the
     * constructor picks up what the dialog stored through execute type 1 or setFindState.
     */
    private void openFindDialog() {
        if (findFocused) {
            new FontDialog(this, true, findCharStyle, 3, this, findFocused);
            this.updateFormatLabel();
            this.findField.requestFocus();
            this.findField.selectAll();
        } else {
            new FontDialog(this, true, replaceCharStyle, 3, this, findFocused);
            this.updateReplaceFormatLabel();
            this.replaceField.requestFocus();
            this.replaceField.selectAll();
        }

        if (this.findResultArea != null) {
            this.findResultArea.setText("");
        }

    }

    private void openParagraphDialog() {
        if (findFocused) {
            new ParagraphDialog(this, true, findDrawSource, 2, 0, this);
            this.updateFormatLabel();
            this.findField.requestFocus();
            this.findField.selectAll();
        } else {
            new ParagraphDialog(this, true, replaceDrawSource, 2, 1, this);
            this.updateReplaceFormatLabel();
            this.replaceField.requestFocus();
            this.replaceField.selectAll();
        }

        if (this.findResultArea != null) {
            this.findResultArea.setText("");
        }

    }

    /**
     * Slots 0 to 2 of the tab list are overwritten before the dialog opens: a false flag, 0 for
     * find or 1 for replace, and that side's current tab values. The dialog's result comes back
     * through execute type 9, which reads element 5.
     */
    private void openFindOptionsDialog() {
        List list = FormatUtil.getTabList(this.document);
        list.set(0, Boolean.FALSE);
        list.set(1, findFocused ? 0 : 1);
        list.set(2, findFocused ? findShortValues : replaceShortValues);
        new TabStopDialog(this.mainControl, this, true, list, this);
        if (findFocused) {
            this.updateFormatLabel();
            this.findField.requestFocus();
            this.findField.selectAll();
        } else {
            this.updateReplaceFormatLabel();
            this.replaceField.requestFocus();
            this.replaceField.selectAll();
        }

        if (this.findResultArea != null) {
            this.findResultArea.setText("");
        }

    }

    /**
     * The style chosen in the dialog comes back through execute type 55 with subType 0.
     */
    private void openStyleDialog() {
        new StyleSelectDialog(this, true, EditUtil.getStyles(this.controller.getModel()),
                findFocused ? findStyleName : replaceStyleName, findFocused, this);
        if (findFocused) {
            this.updateFormatLabel();
            this.findField.requestFocus();
            this.findField.selectAll();
        } else {
            this.updateReplaceFormatLabel();
            this.replaceField.requestFocus();
            this.replaceField.selectAll();
        }

        if (this.findResultArea != null) {
            this.findResultArea.setText("");
        }

    }

    /**
     * The highlight mode cycles 2 → 1 → 0 → 2. For find, mask 196608 (65536 + 131072) is cleared
     * first, then mode 1 sets 65536, mode 0 sets nothing and mode 2 sets 131072. Replace uses mask
     * 12582912 with 4194304 and 8388608 in the same way.
     */
    private void cycleMatchMode() {
        if (findFocused) {
            if (findHighlightMode == 2) {
                findHighlightMode = 1;
                optionFlags &= -196609;
                optionFlags |= 65536;
            } else if (findHighlightMode == 1) {
                findHighlightMode = 0;
                optionFlags &= -196609;
            } else if (findHighlightMode == 0) {
                findHighlightMode = 2;
                optionFlags &= -196609;
                optionFlags |= 131072;
            }

            this.updateFormatLabel();
            this.findField.requestFocus();
            this.findField.selectAll();
        } else {
            if (replaceHighlightMode == 2) {
                replaceHighlightMode = 1;
                optionFlags &= -12582913;
                optionFlags |= 4194304;
            } else if (replaceHighlightMode == 1) {
                replaceHighlightMode = 0;
                optionFlags &= -12582913;
            } else if (replaceHighlightMode == 0) {
                replaceHighlightMode = 2;
                optionFlags &= -12582913;
                optionFlags |= 8388608;
            }

            this.updateReplaceFormatLabel();
            this.replaceField.requestFocus();
            this.replaceField.selectAll();
        }

        if (this.findResultArea != null) {
            this.findResultArea.setText("");
        }

    }

    /**
     * Painting is turned off during the replace and back on at the end. Bit 536870912 marks a
     * replace call. checkSpecialInput returns true for invalid input after showing a message, so
     * both patterns must return false before anything changes.
     */
    private void doReplace() {
        if (this.document != null) {
            this.document.getDocument().getPainter().setEnabled(false);
        }

        optionFlags |= 536870912;
        if (!this.checkSpecialInput(true)) {
            if (!this.checkSpecialInput(false)) {
                this.addHistory(findHistory, findPattern);
                this.addHistory(replaceHistory, replacePattern);
                searchState = 0;
                long selStart = this.controller.getSelStart();
                long selEnd = this.controller.getSelEnd();
                ShapeElement shape = ContentControls.getControlAtPosition(this.document.getDocument(),
                        selStart);
                // A selection that starts in a flagged or edit-blocked content control is not
                // replaced. With an empty selection a forward find runs to move on, and the
                // replace button is disabled.
                if (shape != null && (shape.isFlag1() ||
                        ContentControls.isEditBlocked(this.document,
                                this.document.getSelectionStart(),
                                this.document.getSelectionEnd(), 3))) {
                    if (selStart == selEnd) {
                        this.doFind(false);
                    }

                    this.replaceButton.setEnabled(false);
                } else {
                    // A false result from replaceFirst returns focus to the find field with its
                    // text selected.
                    if (!this.controller.replaceFirst(optionFlags, findPattern, findAttrsExtra,
                            findAttrs, replacePattern, replaceAttrsExtra, replaceAttrs)) {
                        this.findField.requestFocus();
                        this.findField.selectAll();
                    }

                    if (this.document != null) {
                        this.releaseDocument(this.document);
                        this.showAtDocumentPosition(this.document);
                        ToolbarMenuPlaceholder.refreshDocument(this.mainControl);
                        this.document.getDocument().getPainter().setEnabled(true);
                        this.document.getDocument().getPainter().repaintAll();
                    }

                }
            }
        }
    }

    /**
     * Same checks and painter handling as doReplace, but it replaces every match and leaves the
     * caret where replaceEvery put it.
     */
    private void doReplaceAll() {
        if (this.document != null) {
            this.document.getDocument().getPainter().setEnabled(false);
        }

        optionFlags |= 536870912;
        searchState = 0;
        if (!this.checkSpecialInput(true)) {
            if (!this.checkSpecialInput(false)) {
                this.addHistory(findHistory, findPattern);
                this.addHistory(replaceHistory, replacePattern);
                if (!this.controller.replaceEvery(optionFlags, findPattern, findAttrsExtra,
                        findAttrs, replacePattern, replaceAttrsExtra, replaceAttrs)) {
                    this.findField.requestFocus();
                    this.findField.selectAll();
                }

                if (this.document != null) {
                    this.releaseDocument(this.document);
                    ToolbarMenuPlaceholder.refreshDocument(this.mainControl);
                    this.document.getDocument().getPainter().setEnabled(true);
                    this.document.getDocument().getPainter().repaintAll();
                }

                // After the first replace-all, the cancel button's caption switches to its second
                // caption.
                if (cancel.getText().equals("\u53d6\u6d88")) {
                    cancel.setText("\u5173\u95ed");
                }

            }
        }
    }

    /**
     * Scans the pattern for the escape character '^' (94). With wildcards in the find field, a
     * trailing '^', or one followed by a full-width digit or a listed code, gives message w10893.
     * A following character that isValidFlagChar rejects gives warning w11876, naming the field
     * caption cut at '(' (40). Each '^' skips two characters: "a^t" passes, while "a^z" warns and
     * returns true.
     */
    private boolean checkSpecialInput(boolean isFind) {
        int start = 0;
        String text = isFind ? findPattern : replacePattern;
        String fieldName = isFind ? " \u67e5\u627e\u5185\u5bb9(N):" : " \u66ff\u6362\u5185\u5bb9(I):";
        fieldName = fieldName.trim();
        int strLength = fieldName.indexOf(40);
        if (strLength != -1) {
            fieldName = fieldName.substring(0, strLength);
        }

        strLength = text.length();

        int tmpStrLength;
        while (start < strLength) {
            tmpStrLength = text.indexOf(94, start);
            if (tmpStrLength == -1) {
                return false;
            }

            if (isFind && wildcardOn && tmpStrLength + 1 == strLength) {
                MessageBox.showMessage("w10893", "^", "");
                return true;
            }

            if (tmpStrLength + 1 < strLength) {
                char tmpChar = text.charAt(tmpStrLength + 1);
                if (isFind && wildcardOn && this.isFullWidthDigitOrFlag(tmpChar)) {
                    MessageBox.showMessage("w10893", text.substring(tmpStrLength, tmpStrLength + 2), "");
                    return true;
                }

                if (!this.isValidFlagChar(tmpChar, isFind)) {
                    MessageBox.warnWithArgs("w11876", text.substring(tmpStrLength, tmpStrLength + 2), fieldName,
                            true);
                    return true;
                }
            }

            start = tmpStrLength + 2;
        }

        return false;
    }

    /**
     * Digits pass in both fields. The first list of codes passes in both, the second (for example
     * '?' 63 and '#' 35) only in the find field (f true), and 'c' (99) and '&' (38) only in the
     * replace field. Anything else is rejected.
     */
    private boolean isValidFlagChar(char c, boolean f) {
        if (c >= '0' && c <= '9') {
            return true;
        } else if (c != 112 && c != 116 && c != 94 && c != 37 && c != 118 && c != 110 && c != 105
                && c != 43 && c != 61 && c != 108 && c != 109 && c != 115) {
            if (c != 63 && c != 35 && c != 36 && c != 101 && c != 100 && c != 102 && c != 103
                    && c != 98 && c != 119 && c != 117 && c != 111) {
                if (c != 99 && c != 38) {
                    return false;
                } else {
                    return !f;
                }
            } else {
                return f;
            }
        } else {
            return true;
        }
    }

    /**
     * True for 'p', the find-only codes, 'c', '&', and full-width digits U+FF10 to U+FF19.
     */
    private boolean isFullWidthDigitOrFlag(char c) {
        if (c != 112 && c != 63 && c != 35 && c != 36 && c != 101 && c != 100 && c != 102
                && c != 103 && c != 98 && c != 119 && c != 117 && c != 111 && c != 99 && c != 38) {
            return c >= '\uff10' && c <= '\uff19';
        } else {
            return true;
        }
    }

    /**
     * Takes the caret rectangle at the selection start, using the view point when the editor has
     * one, and converts it to screen coordinates. The dialog moves only when it contains a point
     * 3/4 of a zoomed line height below the caret.
     */
    private void showAtDocumentPosition(TextEditor editor) {
        if (editor != null) {
            long off = editor.getSelectionStart();
            int strLength = 0;
            int tmpStrLength = 0;
            Point tmpPoint = editor.getViewPoint();
            Rectangle caretRect;
            if (tmpPoint != null) {
                Point2D.Float tempFloat = new Point2D.Float((float)tmpPoint.x, (float)tmpPoint.y);
                caretRect = editor.getEditorUI().getBoundsAt(off, false, tempFloat);
            } else {
                caretRect = editor.modelToView(off, false);
            }

            strLength = caretRect.x;
            tmpStrLength = caretRect.y;
            Point pt = new Point(strLength, tmpStrLength);
            SwingUtilities.convertPointToScreen(pt, editor);
            float print = EditorHelper.getBorderService().getZoom(editor);
            LayoutNode layoutNode;
            if (tmpPoint != null) {
                layoutNode = LayoutUtils.getLineAt(editor, off, tmpPoint.x, tmpPoint.y, false, print);
            } else {
                layoutNode = LayoutUtils.getLineAtOffset(editor, off, false);
            }

            Rectangle dialogRect = new Rectangle(this.getBounds());

            if (layoutNode != null && dialogRect.contains(pt.x, pt.y + layoutNode
                    .getHeight() * print * 3.0F / 4.0F)) {
                // When the caret is below the dialog top, the dialog's bottom is moved to the
                // caret: y becomes pt.y - height (y 100, height 300, caret 250 gives -50).
                // Otherwise the dialog moves down one zoomed line height.
                if (pt.y > dialogRect.y) {
                    dialogRect.y -= dialogRect.height - (pt.y - dialogRect.y);
                } else {
                    dialogRect.y = (int)(dialogRect.y + layoutNode.getHeight() * print);
                }

                Rectangle screenRect = ScreenUtil.getBounds(
                        ScreenUtil.getScreen(this));
                // A result off the top or bottom of the screen instead places the dialog just
                // below the caret line; if that also runs off the bottom, the dialog is left where
                // it was.
                if (dialogRect.y <= 0 || dialogRect.y >= screenRect.height - dialogRect.height) {
                    if (pt.y + (int)(layoutNode.getHeight() * print) >= screenRect.height - dialogRect.height) {
                        return;
                    }

                    this.setLocation(dialogRect.x, pt.y + (int)(layoutNode.getHeight() * print));
                } else {
                    this.setLocation(dialogRect.x, dialogRect.y);
                }

                this.show();
            }
        }
    }

    private void releaseDocument(TextEditor document) {
        if (document != null) {
            document.clearHighlight();
            document.setDragging(false);
            document.refreshCaret();
        }
    }

    /**
     * The replace bit follows the tab. A backward search flips the 2-bit direction field (to 1, or
     * from 1 to 0), and oldFlags is restored after the call, so the change lasts for this search
     * only.
     */
    private void doFind(boolean backward) {
        if (!this.checkSpecialInput(true)) {
            if (this.tabIndex == 1) {
                optionFlags |= 536870912;
            } else {
                optionFlags &= -536870913;
            }

            int oldFlags = optionFlags;
            if (backward) {
                if ((optionFlags & 48) >> 4 != 1) {
                    optionFlags &= -49;
                    optionFlags |= 16;
                } else {
                    optionFlags &= -49;
                }
            }

            searchState = 0;
            this.addHistory(findHistory, findPattern);
            if (this.findResultArea != null) {
                this.findResultArea.setText("");
            }

            // The controller call returns whether a match was found; on failure the find field is
            // refocused and selected.
            boolean isFind = this.controller.replaceRange(optionFlags, findPattern, findAttrsExtra,
                    findAttrs);
            optionFlags = oldFlags;
            if (!isFind) {
                this.findField.requestFocus();
                this.findField.selectAll();
            }

            if (this.document != null) {
                this.releaseDocument(this.document);
                this.showAtDocumentPosition(this.document);
                ToolbarMenuPlaceholder.refreshDocument(this.mainControl);
            }

        }
    }

    private void showFormatMenu() {
        EButtonMenu menu = this.createMenu(FindReplaceDialog2Names.FORMAT_MENU, 2);
        menu.show(this.highlightButton, 0, 0);
    }

    private void showStyleMenu() {
        EButtonMenu menu = this.createMenu(this.controller.buildMenuLabels(), 3);
        menu.show(this.findInButton, 0, 0);
    }

    /**
     * Clears the replace bit, collects every match, hides the result area and starts a
     * HighlightStatusUpdater thread.
     */
    private void doFindAll() {
        optionFlags &= -536870913;
        searchState = 0;
        if (!this.checkSpecialInput(true)) {
            this.addHistory(findHistory, findPattern);
            Object ranges = this.controller.collectRangesWith(optionFlags, findPattern,
                    findAttrsExtra, findAttrs, false);
            if (ranges != null) {
                this.findField.requestFocus();
                this.findField.selectAll();
            }

            this.findResultArea.setVisible(false);
            Thread statusThread = new Thread(new HighlightStatusUpdater(this));
            statusThread.start();
            if (this.document != null) {
                this.releaseDocument(this.document);
                ToolbarMenuPlaceholder.refreshDocument(this.mainControl);
            }

        }
    }

    private void clearDocumentState(TextEditor editor) {
        doClear(editor);
        if (this.findResultArea != null) {
            this.findResultArea.setText("");
        }

    }

    /**
     * Acts only in view mode 1, removing every mark of type 16 and repainting.
     */
    public static void doClear(TextEditor editor) {
        if (editor != null && editor.getMainControl().viewMode == 1) {
            ((MarkManager)editor.getDocument().getHandler(0)).removeMarksOfType(16, true);
            editor.repaint();
        }
    }

    /**
     * Applies the find-in target as scope bits before collecting matches. It then scrolls to
     * ranges[2] when the editor reports selection ranges, otherwise to the selection start.
     */
    private void doLocate() {
        optionFlags &= -536870913;
        searchState = 0;
        if (!this.checkSpecialInput(true)) {
            this.addHistory(findHistory, findPattern);
            this.setScopeFlags(targetKind);
            Object options = this.controller.collectRanges(optionFlags, findPattern, findAttrsExtra,
                    findAttrs);
            if (options != null) {
                this.findField.requestFocus();
                this.findField.selectAll();
            }

            this.findResultArea.setVisible(false);
            Thread locateStatusUpdater = new Thread(new FindStatusUpdater(this));
            locateStatusUpdater.start();
            if (this.document != null) {
                long[] ranges = this.document.getSelectionRanges();
                long pos = 0L;
                if (ranges != null) {
                    pos = ranges[2];
                } else {
                    pos = this.document.getSelectionStart();
                }

                if (this.document.modelToView(pos, false) != null) {
                    this.document.scrollRectToVisible(this.document.modelToView(pos, false));
                }

                this.releaseDocument(this.document);
                ToolbarMenuPlaceholder.refreshDocument(this.mainControl);
            }

        }
    }

    /**
     * 0xf1ffffff clears bits 25 to 27 (mask 0x0E000000). Kind k from 0 to 6 then stores k + 1 in
     * that field (kind 0 sets 1 << 25 = 33554432, kind 6 sets 7 << 25), and -1 leaves 0.
     */
    private void setScopeFlags(int kind) {
        if (kind == -1) {
            optionFlags &= 0xf1ffffff;
        } else if (kind == 0) {
            optionFlags &= 0xf1ffffff;
            optionFlags |= 33554432;
        } else if (kind == 1) {
            optionFlags &= 0xf1ffffff;
            optionFlags |= 67108864;
        } else if (kind == 2) {
            optionFlags &= 0xf1ffffff;
            optionFlags |= 100663296;
        } else if (kind == 3) {
            optionFlags &= 0xf1ffffff;
            optionFlags |= 134217728;
        } else if (kind == 4) {
            optionFlags &= 0xf1ffffff;
            optionFlags |= 167772160;
        } else if (kind == 5) {
            optionFlags &= 0xf1ffffff;
            optionFlags |= 201326592;
        } else if (kind == 6) {
            optionFlags &= 0xf1ffffff;
            optionFlags |= 234881024;
        }

    }

    /**
     * Clears every format source of the focused side, together with its flag bits, and resets its
     * highlight field to mode 2 (131072 for find, 8388608 for replace). It also updates the
     * labels, which resetSearchState does not touch.
     */
    private void resetOptions() {
        if (findFocused) {
            findFormatActive = false;
            optionFlags &= -1025;
            findCharStyle = null;
            findAttrsExtra = new AttributeSet2();
            optionFlags &= -4097;
            findDrawSource = null;
            findAttrs = new AttributeSet2();
            optionFlags &= -8193;
            findStyleName = "";
            optionFlags &= -32769;
            findShortValues = null;
            optionFlags &= -16385;
            findHighlightMode = 2;
            optionFlags &= -196609;
            optionFlags |= 131072;
            this.findFormatLabel.setVisible(findFormatActive);
            findStyleText = "";
            findExtraText = "";
            this.findFormatValue.setText("");
            this.updateButtonsState();
        } else {
            replaceFormatActive = false;
            optionFlags &= -2049;
            replaceStyleName = "";
            optionFlags &= -2097153;
            replaceShortValues = null;
            optionFlags &= -1048577;
            replaceCharStyle = null;
            replaceAttrsExtra = new AttributeSet2();
            optionFlags &= -262145;
            replaceDrawSource = null;
            replaceAttrs = new AttributeSet2();
            optionFlags &= -524289;
            replaceHighlightMode = 2;
            optionFlags &= -12582913;
            optionFlags |= 8388608;
            this.replaceFormatLabel.setVisible(replaceFormatActive);
            replaceFormatText = "";
            replaceExtraText = "";
            this.replaceFormatValue.setText("");
        }

        this.noFormatButton.setEnabled(false);
    }

    /**
     * Reads the target, hands it to the controller and marks the locate state. In goto mode it
     * returns focus to the active input and keeps the typed text for setLocateSection to restore.
     */
    private void locateNext() {
        this.readLocateTextTarget();
        this.controller.validateInput(null, locateSection, replaceText, findText, this);
        searchState = 2;
        if (this.nextLocateButton.getText().equals("\u5b9a\u4f4d(T)")) {
            if (locateSection == 3) {
                this.sectionField.requestFocus();
            } else if (locateSection == 7) {
                this.pageField.requestFocus();
            } else if (locateSection == 11) {
                this.objectField.requestFocus();
            } else {
                this.locateInput.requestFocus();
                this.locateInput.selectAll();
            }

            savedLocateText = findText;
        }
    }

    /**
     * Maps the visible input to replaceText and findText. A reviewer name outside the list becomes
     * free text in findText, and the "any" entries become empty strings. For sections 3, 7 and 11,
     * text not in the list returns early with replaceText holding the typed text.
     */
    private void readLocateTextTarget() {
        if (locateSection == 4) {
            replaceText = this.styleField.getText().trim();
            if (!this.styleItems.contains(replaceText)) {
                findText = replaceText;
                replaceText = "";
            } else if (replaceText.equals("\u4efb\u610f\u5ba1\u9605\u8005")) {
                replaceText = "";
            }
        } else if (locateSection == 7) {
            replaceText = this.pageField.getText().trim();
            if (!this.pageItems.contains(replaceText)) {
                return;
            }

            if (replaceText.equals("\u4efb\u610f\u57df")) {
                replaceText = "";
            }
        } else if (locateSection == 3) {
            replaceText = this.sectionField.getText().trim();
            if (!this.sectionItems.contains(replaceText)) {
                return;
            }

            if (replaceText == null) {
                replaceText = "";
            }
        } else if (locateSection == 11) {
            replaceText = this.objectField.getText().trim();
            if (!this.objectItems.contains(replaceText)) {
                return;
            }

            if (replaceText.equals("\u4efb\u610f\u5bf9\u8c61")) {
                replaceText = "";
            }
        } else {
            findText = this.locateInput.getText().trim();
        }

    }

    /**
     * Same target reading as locateNext, but the values go to controller.showError and no focus
     * changes follow.
     */
    private void locatePrev() {
        this.readLocateTextTarget();
        this.controller.showError(null, locateSection, replaceText, findText, this);
        searchState = 2;
    }

    /**
     * The static advancedMode is flipped after resizing, so a later dialog opens in the same mode.
     * Option widgets are built and laid out only on the find or replace tab.
     */
    private void toggleAdvanced() {
        if (advancedMode) {
            advancedLabel = ADVANCED;
            this.currentIcon = this.advancedIcon;
            advancedMnemonic = 'D';
            this.dialogHeight = FindLayout.NORMAL_HEIGHT;
        } else {
            advancedLabel = NORMAL;
            advancedMnemonic = 'L';
            this.currentIcon = this.normalIcon;
            if (this.tabIndex == 0) {
                this.buildFormatButtons();
                this.layoutOptions(this.findPanel);
            } else if (this.tabIndex == 1) {
                this.buildFormatButtons();
                this.layoutOptions(this.replacePanel);
            }

            this.dialogHeight = FindLayout.ADVANCED_HEIGHT;
        }

        this.tabPane.setBounds(0, 0, this.contentWidth + FindLayout.INSET, this.dialogHeight);
        this.setPanel(this.contentWidth + FindLayout.INSET, this.dialogHeight, true);
        advancedMode = !advancedMode;
        this.moreButton.setText(advancedLabel);
        this.moreButton.setIcon(this.currentIcon);
        this.moreButton.setMnemonic(advancedMnemonic);
    }

    /**
     * Every option box is deselected on both paths. Turning wildcards on sets bit 8, clears the
     * case (1) and whole-word (4) bits, and clears the matching static states.
     */
    private void toggleWildcard() {
        wildcardOn = this.wildcardBox.isSelected();
        this.matchCaseBox.setSelected(false);
        this.wholeWordBox.setSelected(false);
        this.fullHalfBox.setSelected(false);
        if (wildcardOn) {
            optionFlags |= 8;
            matchCaseOn = false;
            wholeWordOn = false;
            fullHalfOn = false;
            optionFlags &= -2;
            optionFlags &= -5;
        } else {
            optionFlags &= -9;
        }

        this.matchCaseBox.setEnabled(!wildcardOn);
        this.wholeWordBox.setEnabled(!wildcardOn && this.wholeWordAllowed);
        this.fullHalfBox.setEnabled(!wildcardOn);
        this.updateOptionsLabel();
    }

    /**
     * The find field gets the wildcard or the plain menu; the replace field gets the replace menu
     * in both modes.
     */
    private void showSpecialMenu() {
        if (findFocused) {
            if (wildcardOn) {
                this.specialMenuAlt = this.createFormatMenu(FindReplaceDialog2Names.SPECIAL_ALT, wildcardOn);
                this.specialMenuAlt.show(this.specialCharButton, 0, 0);
            } else {
                this.specialMenu = this.createFormatMenu(FindReplaceDialog2Names.SPECIAL, wildcardOn);
                this.specialMenu.show(this.specialCharButton, 0, 0);
            }
        } else {
            this.specialMenu = this.createFormatMenu(FindReplaceDialog2Names.REPLACE_SPECIAL, wildcardOn);
            this.specialMenu.show(this.specialCharButton, 0, 0);
        }

    }

    /**
     * 选项卡状态改变事件监听方法
     * @param e
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        // buildPanels creates any widgets the new tab lacks before it is laid out. The locate tab
        // also freezes the caret. Step 1 is scheduled so run() sets focus after the tab switch has
        // finished.
        if (e.getSource().equals(this.tabPane)) {
            if (this.findResultArea != null) {
                this.findResultArea.setText("");
            }

            this.tabIndex = this.tabPane.getSelectedIndex();
            this.buildPanels(this.tabIndex);
            if (this.document == null) {
                return;
            }

            CaretState caret = this.document.getCaret();
            if (this.tabIndex == 0) {
                caret.setLocating(false);
                this.document.setCaretMode(((CaretPainter)caret).getSelectionMode());
                caret.setFrozen(false);
                this.layoutFindTab();
                if (this.scopeCombo != null) {
                    this.scopeCombo.setEnabled(true);
                }
            } else if (this.tabIndex == 1) {
                caret.setLocating(false);
                this.document.setCaretMode(((CaretPainter)caret).getSelectionMode());
                caret.setFrozen(false);
                this.layoutReplaceTab();
                if (this.scopeCombo != null) {
                    this.scopeCombo.setEnabled(true);
                }

                this.updateButtonsState();
            } else {
                caret.setLocating(true);
                caret.setFrozen(true);
                this.layoutLocateTab();
            }

            this.pendingAction = 1;
            SwingUtilities.invokeLater(this);
        }

    }

    /**
     * 列表选项改变事件监听方法
     * @param e
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Ignores an empty selection and re-selection of the current section; the object list is
        // loaded before section 11 is shown.
        if (e.getSource().equals(this.sectionList)) {
            int index = this.sectionList.getSelectedIndex();
            if (index != -1 && index != locateSection) {
                if (index == 11) {
                    this.loadObjectOptions();
                }

                locateSection = index;
                this.setLocateSection(locateSection);
                this.resetLocateInput(locateSection);
            }
        }

    }

    /**
     * 按钮点击事件监听方法
     * @param e
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        if (obj.equals(this.moreButton)) {
            this.toggleAdvanced();
        } else if (obj.equals(this.replaceButton)) {
            // Both replace buttons are disabled and nothing is replaced when the editor refuses an
            // edit at the current position.
            if (!LockedTextHelper.canEditHere(this.document)) {
                this.replaceButton.setEnabled(false);
                this.replaceAllButton.setEnabled(false);
                return;
            }

            this.doReplace();
        } else if (obj.equals(this.replaceAllButton)) {
            if (!LockedTextHelper.canEditHere(this.document)) {
                this.replaceButton.setEnabled(false);
                this.replaceAllButton.setEnabled(false);
                return;
            }

            this.doReplaceAll();
        } else if (obj.equals(this.findNextButton)) {
            this.doFind(false);
            this.updateButtonsState();
        } else if (obj.equals(this.findPrevButton)) {
            this.doFind(true);
            this.updateButtonsState();
        } else if (obj.equals(this.prevLocateButton)) {
            this.locatePrev();
        } else if (obj.equals(this.nextLocateButton)) {
            this.locateNext();
        } else if (obj.equals(this.noFormatButton)) {
            this.resetOptions();
            if (this.findResultArea != null) {
                this.findResultArea.setText("");
            }
        } else if (obj.equals(this.findCombo)) {
            // A null combo selection is stored as an empty pattern, so later length checks cannot
            // fail.
            findPattern = (String)this.findCombo.getSelectedItem();
            if (findPattern == null) {
                findPattern = "";
            }

            this.findCombo.editor.selectAll();
            this.updateButtonsState();
        } else if (obj.equals(this.replaceCombo)) {
            replacePattern = (String)this.replaceCombo.getSelectedItem();
            if (replacePattern == null) {
                replacePattern = "";
            }

            this.replaceCombo.editor.selectAll();
        } else if (obj.equals(this.scopeCombo)) {
            // Flags change only when the scope really changes.
            if (this.scopeCombo.getSelectedIndex() != scopeIndex) {
                scopeIndex = this.scopeCombo.getSelectedIndex();
                this.setMatchModeFlags(scopeIndex);
            }
        } else if (obj.equals(this.sectionCombo)) {
            // Choosing a section switches to goto mode.
            this.prevLocateButton.setEnabled(false);
            this.nextLocateButton.setText("\u5b9a\u4f4d(T)");
            ToolbarMenuPlaceholder.refreshDocument(this.mainControl);
            this.sectionCombo.editor.selectAll();
        } else if (obj.equals(this.styleCombo)) {
            this.prevLocateButton.setEnabled(true);
            this.nextLocateButton.setText("\u4e0b\u4e00\u5904(T)");
            ToolbarMenuPlaceholder.refreshDocument(this.mainControl);
            this.styleCombo.editor.selectAll();
        } else if (obj.equals(this.pageCombo)) {
            // The chosen field or object decides the button mode through updateLocateButtons; "+4"
            // would switch to goto mode.
            replaceText = (String)this.pageCombo.getSelectedItem();
            this.prevLocateButton.setEnabled(true);
            this.nextLocateButton.setText("\u4e0b\u4e00\u5904(T)");
            ToolbarMenuPlaceholder.refreshDocument(this.mainControl);
            this.pageCombo.editor.selectAll();
            this.updateLocateButtons(replaceText);
        } else if (obj.equals(this.objectCombo)) {
            replaceText = (String)this.objectCombo.getSelectedItem();
            this.prevLocateButton.setEnabled(true);
            this.nextLocateButton.setText("\u4e0b\u4e00\u5904(T)");
            ToolbarMenuPlaceholder.refreshDocument(this.mainControl);
            this.objectCombo.editor.selectAll();
            this.updateLocateButtons(replaceText);
        } else if (obj.equals(this.matchCaseBox)) {
            matchCaseOn = this.matchCaseBox.isSelected();
            if (matchCaseOn) {
                optionFlags |= 1;
            } else {
                optionFlags &= -2;
            }

            this.updateOptionsLabel();
        } else if (obj.equals(this.fullHalfBox)) {
            fullHalfOn = this.fullHalfBox.isSelected();
            if (fullHalfOn) {
                optionFlags |= 512;
            } else {
                optionFlags &= -513;
            }

            this.updateOptionsLabel();
        } else if (obj.equals(this.wholeWordBox)) {
            wholeWordOn = this.wholeWordBox.isSelected();
            if (wholeWordOn) {
                optionFlags |= 4;
            } else {
                optionFlags &= -5;
            }

            this.updateOptionsLabel();
        } else if (obj.equals(this.wildcardBox)) {
            this.toggleWildcard();
        } else if (obj.equals(this.formatButton)) {
            EButtonMenu formatMenu = this.createMenu(FindReplaceDialog2Names.FORMAT, 1);
            formatMenu.show(this.formatButton, 0, 0);
        } else if (obj.equals(this.specialCharButton)) {
            this.showSpecialMenu();
        } else if (obj.equals(this.highlightButton)) {
            // Re-reads the active editor and recomputes hasSpecialMark before the menu is built,
            // because createMenu uses it to enable the clear item.
            this.hasSpecialMark = false;
            this.document = EditorHelper.getActiveEditor(this.mainControl);
            if (((MarkManager)this.document.getDocument().getHandler(0)).getMark(16) != null) {
                this.hasSpecialMark = true;
            }

            this.showFormatMenu();
        } else if (obj.equals(this.findInButton)) {
            if (this.findResultArea != null) {
                this.findResultArea.setText("");
            }

            this.showStyleMenu();
        } else if (obj instanceof EMenuItem) {
            // The order values come from createMenu: 0 to 4 are format dialogs, 5 is find all, 6
            // is clear, and higher values are find-in targets.
            int kind = ((EMenuItem)obj).order;
            if (kind == 0) {
                this.openFindDialog();
            } else if (kind == 1) {
                this.openParagraphDialog();
            } else if (kind == 2) {
                this.openFindOptionsDialog();
            } else if (kind == 3) {
                this.openStyleDialog();
            } else if (kind == 4) {
                this.cycleMatchMode();
            } else if (kind == 5) {
                this.doFindAll();
            } else if (kind == 6) {
                this.clearDocumentState(this.document);
                if (findPattern.equals("")) {
                    cancel.requestFocus();
                }
            } else {
                // The caption chooses targetKind -1 to 6; an unknown caption keeps the previous
                // target.
                String label = ((EMenuItem)obj).getText();
                if (label.equals("\u5f53\u524d\u6240\u9009\u5185\u5bb9(S)")) {
                    this.targetKind = -1;
                } else if (label.equals("\u4e3b\u6587\u6863(M)")) {
                    this.targetKind = 0;
                } else if (label.equals("\u9875\u7709\u548c\u9875\u811a(H)")) {
                    this.targetKind = 1;
                } else if (label.equals("\u811a\u6ce8(F)")) {
                    this.targetKind = 2;
                } else if (label.equals("\u5c3e\u6ce8(E)")) {
                    this.targetKind = 3;
                } else if (label.equals("\u6279\u6ce8(C)")) {
                    this.targetKind = 4;
                } else if (label.equals("\u4e3b\u6587\u6863\u4e2d\u7684\u6587\u672c\u6846(T)")) {
                    this.targetKind = 5;
                } else if (label.equals("\u9875\u7709\u548c\u9875\u811a\u4e2d\u7684\u6587\u672c\u6846(B)")) {
                    this.targetKind = 6;
                }

                this.doLocate();
            }

            this.updateButtonsState();
        }

        // Every button click re-registers that button and cancel through setButton.
        if (obj instanceof EButton) {
            this.setButton((EButton)obj, cancel);
        }

    }

    /**
     * 焦点获取事件监听方法
     * @param e
     */
    @Override
    public void focusGained(FocusEvent e) {
        // findFocused records the last focused field and decides where format and
        // special-character input goes. noFormatButton follows that field's format state. The tab
        // pane forwards its first focus to focusField and then stops listening.
        Object activeItem = e.getSource();
        if (activeItem.equals(this.findField)) {
            findFocused = true;
            if (this.noFormatButton != null) {
                this.noFormatButton.setEnabled(findFormatActive);
            }
        } else if (activeItem.equals(this.replaceField)) {
            findFocused = false;
            if (this.noFormatButton != null) {
                this.noFormatButton.setEnabled(replaceFormatActive);
            }
        } else if (activeItem.equals(this.tabPane)) {
            this.focusField();
            this.tabPane.removeFocusListener(this);
        }

        this.setButton(this.findNextButton, cancel);
    }

    /**
     * 失去焦点事件监听方法
     * @param event
     */
    @Override
    public void focusLost(FocusEvent event) {
        // Stores the selection of the field that findFocused currently names.
        if (findFocused) {
            savedStart = this.findField.getSelectionStart();
            savedEnd = this.findField.getSelectionEnd();
        } else {
            savedStart = this.replaceField.getSelectionStart();
            savedEnd = this.replaceField.getSelectionEnd();
        }

    }

    /**
     * Replaces the private-use characters U+F0A3, U+F052 and U+F053 with '0', '1' and '0', and
     * writes the result back to the field whenever one is present.
     */
    private String normalizeFieldText(ETextField field) {
        String val = field.getText();
        if (val.indexOf(61603) != -1) {
            val = val.replaceAll(String.valueOf('\uf0a3'), "0");
            field.setText(val);
        }

        if (val.indexOf(61522) != -1) {
            val = val.replaceAll(String.valueOf('\uf052'), "1");
            field.setText(val);
        }

        if (val.indexOf(61523) != -1) {
            val = val.replaceAll(String.valueOf('\uf053'), "0");
            field.setText(val);
        }

        return val;
    }

    /**
     * 文本改变监听方法
     * @param event
     */
    @Override
    public void caretUpdate(EditEvent event) {
        // Only runs while listenersActive is true. A changed find text is normalised, checked for
        // whole-word use (which can cut it at a line break) and stored; the buttons and summary
        // are refreshed, and run() is scheduled to refocus and restore the caret. Replace text
        // follows the same path without the checks.
        TextEditor source = event.getEditor();
        if (this.listenersActive) {
            if (source.equals(this.findField)) {
                if (!this.normalizeFieldText(this.findField).equals(findPattern)) {
                    findPattern = this.normalizeFieldText(this.findField);
                    findPattern = this.checkMatchWord(findPattern);
                    this.pendingCaret = this.findField.getSelectionStart();
                    this.updateButtonsState();
                    this.updateOptionsLabel();
                    this.pendingAction = 2;
                    SwingUtilities.invokeLater(this);
                }
            } else if (source.equals(this.replaceField)) {
                if (!this.normalizeFieldText(this.replaceField).equals(replacePattern)) {
                    replacePattern = this.normalizeFieldText(this.replaceField);
                    this.pendingCaret = this.replaceField.getSelectionStart();
                    this.pendingAction = 3;
                    SwingUtilities.invokeLater(this);
                }
            } else if (source.equals(this.locateInput) && this.locateInput.isVisible()) {
                // An empty locate input means "next" mode with prev enabled; any text switches to
                // goto mode.
                findText = this.locateInput.getText().trim();
                if (findText.length() == 0) {
                    this.prevLocateButton.setEnabled(true);
                    this.nextLocateButton.setText("\u4e0b\u4e00\u5904(T)");
                } else {
                    this.prevLocateButton.setEnabled(false);
                    this.nextLocateButton.setText("\u5b9a\u4f4d(T)");
                }
            } else if (source.equals(this.styleField)) {
                this.updateLocateButtons(this.styleField.getText().trim());
            } else if (source.equals(this.pageField)) {
                this.updateLocateButtons(this.pageField.getText().trim());
            } else if (source.equals(this.objectField)) {
                this.updateLocateButtons(this.objectField.getText().trim());
            }
        }

    }

    /**
     * Text starting with a digit, '+' (43) or '-' (45) selects goto mode with prev disabled; any
     * other text, or none, selects next mode. For example, "+4" gives goto and "abc" gives next.
     */
    public void updateLocateButtons(String target) {
        int length = target.length();
        if (length == 0) {
            this.prevLocateButton.setEnabled(true);
            this.nextLocateButton.setText("\u4e0b\u4e00\u5904(T)");
        } else if (length >= 1) {
            char ch = target.charAt(0);
            if (!Character.isDigit(ch) && ch != 43 && ch != 45) {
                this.prevLocateButton.setEnabled(true);
                this.nextLocateButton.setText("\u4e0b\u4e00\u5904(T)");
            } else {
                this.prevLocateButton.setEnabled(false);
                this.nextLocateButton.setText("\u5b9a\u4f4d(T)");
            }

        }
    }

    public static int getLocateIndex() {
        return locateSection;
    }

    public static void setLocateIndex(int section) {
        locateSection = section;
    }

    public static int getSearchState() {
        return searchState;
    }

    public static void setSearchState(int state) {
        searchState = state;
    }

    public static String getReplaceText() {
        return replaceText;
    }

    public static void setReplaceText(String text) {
        replaceText = text;
    }

    public static String getFindText() {
        return findText;
    }

    /**
     * Selecting the tab fires stateChanged, which builds and lays out the tab.
     */
    public void setDialogMode(int mode) {
        this.tabIndex = mode;
        this.tabPane.setSelectedIndex(this.tabIndex);
    }

    /**
     * Static search without a dialog, for application kind 1 only. Mode 0 stores scope field 0 and
     * mode 1 stores 1; other modes keep the current field. The shared controller is created
     * lazily, pointed at the editor, reset and locked, and then one search runs with the static
     * pattern and attributes.
     */
    public static void prepareController(TextEditor editor, int mode) {
        if (editor.getMainControl().getAppKind() != 1) {
            return;
        }
        if (sharedController == null) {
            sharedController = new EditController(editor.getMainControl(), null);
        }

        if (mode == 0) {
            optionFlags &= -49;
        } else if (mode == 1) {
            optionFlags &= -49;
            optionFlags |= 16;
        }

        sharedController.setDocument(editor);
        sharedController.resetSearch();
        sharedController.setLocked(true);
        if (findAttrsExtra == null) {
            findAttrsExtra = new AttributeSet2();
        }

        if (findAttrs == null) {
            findAttrs = new AttributeSet2();
        }

        // Word-type editors start the shared word update timer before the search.
        if (EditorHelper.isWordKind(editor.getEditorType())) {
            WordUpdateThread updateThread = WordUpdateThread.getInstance();
            if (updateThread != null) {
                updateThread.startTimer();
            }
        }

        sharedController.replaceRange(optionFlags, findPattern, findAttrsExtra, findAttrs);
    }

    /**
     * Trims the text, strips leading and trailing separators, and removes every
     * space-plus-separator pair, so empty slots collapse. For example, "S, , width" loses " ," at
     * index 2 and becomes "S, width".
     */
    private String cleanSeparators(String input) {
        String resuString = input.trim();
        int tmpInt;
        if (this.punctuationMode == 2) {
            while (resuString.startsWith("\uff0c")) {
                resuString = resuString.substring(1).trim();
            }

            while (resuString.endsWith("\uff0c")) {
                resuString = resuString.substring(0, resuString.length() - 1).trim();
            }

            tmpInt = resuString.indexOf(" \uff0c");

            while (tmpInt >= 0) {
                resuString = resuString.substring(0, tmpInt) + resuString.substring(tmpInt + 2,
                        resuString.length());
                tmpInt = resuString.indexOf(" \uff0c");
            }

            return resuString;
        } else {
            while (resuString.startsWith(",")) {
                resuString = resuString.substring(1).trim();
            }

            while (resuString.endsWith(",")) {
                resuString = resuString.substring(0, resuString.length() - 1).trim();
            }

            tmpInt = resuString.indexOf(" ,");

            while (tmpInt >= 0) {
                resuString = resuString.substring(0, tmpInt) + resuString.substring(tmpInt + 2,
                        resuString.length());
                tmpInt = resuString.indexOf(" ,");
            }

            return resuString;
        }
    }

    /**
     * Any character outside ASCII letters and digits disables whole-word matching (bit 4, static
     * state and checkbox), and the first CR (13) or LF (10) cuts the pattern: "foo\nbar" becomes
     * "foo". Empty or ASCII-alphanumeric text allows whole word again, unless wildcards are on.
     */
    private String checkMatchWord(String val) {
        if (!this.isAsciiWord(val) && !val.equals("")) {
            boolean firstNonWord = true;

            for (int i = 0; i < val.length(); ++i) {
                char ch = val.charAt(i);
                if (!this.isAsciiAlnum(ch) && firstNonWord) {
                    wholeWordOn = false;
                    optionFlags &= -5;
                    this.wholeWordAllowed = false;
                    if (this.wholeWordBox != null) {
                        this.wholeWordBox.setSelected(wholeWordOn);
                        this.wholeWordBox.setEnabled(false);
                    }

                    firstNonWord = false;
                }

                if (ch == 10 || ch == 13) {
                    val = val.substring(0, i);
                    return val;
                }
            }

            return val;
        } else {
            this.wholeWordAllowed = true;
            if (this.wholeWordBox != null) {
                this.wholeWordBox.setEnabled(!wildcardOn);
            }

            return val;
        }
    }

    private boolean isAsciiWord(String val) {
        int size = val.length();

        for (int i = 0; i < size; ++i) {
            if (!this.isAsciiAlnum(val.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    private boolean isAsciiAlnum(char ch) {
        return ch >= 97 && ch <= 122 || ch >= 65 && ch <= 90 || ch >= 48 && ch <= 57;
    }

    /**
     * Clears the caret's locating flag before disposing the controller. It then removes this
     * dialog as a listener from the fields and menu items and sets the widget references to null.
     * After this, instance and getIMainControl both return null.
     */
    @Override
    protected void extraAction() {
        if (controller != null) {
            if (document != null) {
                CaretState caret = document.getCaret();
                if (caret != null) {
                    caret.setLocating(false);
                }
            }
            controller.dispose();
            controller = null;
        }
        removeWindowListener(this);
        if (menuListener != null && escapeItems != null) {
            for (int i = 0; i < escapeItems.length; i++) {
                escapeItems[i].removeActionListener(menuListener);
                escapeItems[i] = null;
            }
        }
        if (menuListener != null && wordItems != null) {
            for (int i = 0; i < wordItems.length; i++) {
                wordItems[i].removeActionListener(menuListener);
                wordItems[i] = null;
            }
        }
        menuListener = null;
        if (findResultArea != null) {
            findResultArea = null;
        }
        if (tabPane != null) {
            tabPane.removeFocusListener(this);
            tabPane = null;
        }
        findPanel = null;
        replacePanel = null;
        locatePanel = null;
        findCombo = null;
        replaceCombo = null;
        findLabel = null;
        replaceLabel = null;
        optionsLabel = null;
        findOptionsValue = null;
        findFormatLabel = null;
        replaceFormatLabel = null;
        findFormatValue = null;
        replaceFormatValue = null;
        locateTargetLabel = null;
        locateLabel1 = null;
        locateLabel2 = null;
        locateLabel3 = null;
        locateLabel4 = null;
        locateLabel5 = null;
        sectionList = null;
        if (locateInput != null) {
            locateInput.removeTextListener(this);
            locateInput = null;
        }
        helpArea = null;
        sectionCombo = null;
        styleCombo = null;
        pageCombo = null;
        objectCombo = null;
        moreButton = null;
        replaceButton = null;
        replaceAllButton = null;
        findNextButton = null;
        findPrevButton = null;
        prevLocateButton = null;
        nextLocateButton = null;
        formatButton = null;
        specialCharButton = null;
        noFormatButton = null;
        highlightButton = null;
        findInButton = null;
        optionsTitle = null;
        findTitle = null;
        replaceTitle = null;
        scopeCombo = null;
        scopeLabel = null;
        matchCaseBox = null;
        wholeWordBox = null;
        fullHalfBox = null;
        wildcardBox = null;
        if (findField != null) {
            findField.removeFocusListener(this);
            findField.removeTextListener(this);
            findField = null;
        }
        if (replaceField != null) {
            replaceField.removeFocusListener(this);
            replaceField.removeTextListener(this);
            replaceField = null;
        }
        if (sectionField != null) {
            sectionField.removeTextListener(this);
            sectionField = null;
        }
        if (styleField != null) {
            styleField.removeTextListener(this);
            styleField = null;
        }
        if (pageField != null) {
            pageField.removeTextListener(this);
            pageField = null;
        }
        if (objectField != null) {
            objectField.removeTextListener(this);
            objectField = null;
        }
        specialMenu = null;
        specialMenuAlt = null;
        normalIcon = null;
        advancedIcon = null;
        currentIcon = null;
        objectItems = null;
        pageItems = null;
        styleItems = null;
        sectionItems = null;
        instance = null;
        mainControl = null;
    }

    /**
     * 格式对话框返回结果的处理
     * @param value
     * @param type
     * @param subType
     * @return
     */
    @Override
    public Object execute(Object value, int type, int subType) {
        // Callback for the format sub-dialogs, writing to the find or replace side according to
        // findFocused: type 1 is font, 2 paragraph, 9 tab list (element 5), and 55 style, where
        // subType 10 resolves a style name and is the only case that returns a value.
        if (type == 1) {
            if (findFocused) {
                findCharStyle = (CharacterStyle) value;
                findStyleText = EditUtil.getFontText(controller.getModel(), findAttrsExtra, findCharStyle);
                // The old set goes to getFontText first and is replaced afterwards; swapping the
                // two lines would hand getFontText the new set.
                findAttrsExtra = EditUtil.getLastAttributes();
            } else {
                replaceCharStyle = (CharacterStyle) value;
                replaceFormatText = EditUtil.getFontText(controller.getModel(), replaceAttrsExtra, replaceCharStyle);
                replaceAttrsExtra = EditUtil.getLastAttributes();
            }
        } else if (type == 2) {
            if (findFocused) {
                findDrawSource = (DrawSource) value;
                findAttrs = EditUtil.applyParagraph(controller.getModel(), findAttrs, findDrawSource);
                findExtraText = EditUtil.getParagraphText(mainControl, findDrawSource);
            } else {
                replaceDrawSource = (DrawSource) value;
                replaceAttrs = EditUtil.applyParagraph(controller.getModel(), replaceAttrs, replaceDrawSource);
                replaceExtraText = EditUtil.getParagraphText(mainControl, replaceDrawSource);
            }
        } else if (type == 9) {
            if (findFocused) {
                findShortValues = (short[]) ((List) value).get(5);
                findAttrs = EditUtil.applyTabs(controller.getModel(), findAttrs, findShortValues);
            } else {
                replaceShortValues = (short[]) ((List) value).get(5);
                replaceAttrs = EditUtil.applyTabs(controller.getModel(), replaceAttrs, replaceShortValues);
            }
        } else if (type == 55) {
            if (subType == 0) {
                if (findFocused) {
                    findStyleName = (String) value;
                    EditUtil.applyStyle(controller.getModel(), findAttrsExtra, findAttrs, findStyleName);
                } else {
                    replaceStyleName = (String) value;
                    EditUtil.applyStyle(controller.getModel(), replaceAttrsExtra, replaceAttrs, replaceStyleName);
                }
            } else if (subType == 10) {
                return FormatUtil.resolveStyle((String) value, document);
            }
        }
        return null;
    }

    /**
     * Static entry for font results. It stores the style, its text and its attributes and
     * recomputes the active state; flag bits and labels wait for the next updateFormatLabel or
     * updateReplaceFormatLabel.
     */
    public static void setFindState(CharacterStyle style, boolean isFind, AttributeSet2 attrs,
                                    String optStr) {
        if (isFind) {
            findCharStyle = style;
            findStyleText = optStr;
            findAttrsExtra = attrs;
            findFormatActive = findHighlightMode != 2 || !findStyleText.equals("") || findDrawSource != null
                    || findShortValues != null || !findStyleName.equals("");
        } else {
            replaceCharStyle = style;
            replaceFormatText = optStr;
            replaceAttrsExtra = attrs;
            replaceFormatActive = replaceHighlightMode != 2 || !replaceFormatText.equals("")
                    || replaceDrawSource != null || replaceShortValues != null || !replaceStyleName
                    .equals("");
        }

    }

    /**
     * Despite its name, it stores paragraph results for either side, as setFindState does for
     * fonts.
     */
    public static void setReplaceState(DrawSource style, boolean isFind, AttributeSet2 attrs,
                                       String optStr) {
        if (isFind) {
            findDrawSource = style;
            findExtraText = optStr;
            findAttrs = attrs;
            findFormatActive = findHighlightMode != 2 || !findStyleText.equals("") || findDrawSource != null
                    || findShortValues != null || !findStyleName.equals("");
        } else {
            replaceDrawSource = style;
            replaceExtraText = optStr;
            replaceAttrs = attrs;
            replaceFormatActive = replaceHighlightMode != 2 || !replaceFormatText.equals("")
                    || replaceDrawSource != null || replaceShortValues != null || !replaceStyleName
                    .equals("");
        }

    }

    /**
     * Static version of resetOptions: the same state and bit changes, with no widgets touched.
     */
    public static void resetSearchState(boolean isFind) {
        if (isFind) {
            findFormatActive = false;
            optionFlags &= -1025;
            findCharStyle = null;
            findAttrsExtra = new AttributeSet2();
            optionFlags &= -4097;
            findDrawSource = null;
            findAttrs = new AttributeSet2();
            optionFlags &= -8193;
            findStyleName = "";
            optionFlags &= -32769;
            findShortValues = null;
            optionFlags &= -16385;
            findHighlightMode = 2;
            optionFlags &= -196609;
            optionFlags |= 131072;
            findStyleText = "";
            findExtraText = "";
        } else {
            replaceFormatActive = false;
            optionFlags &= -2049;
            replaceStyleName = "";
            optionFlags &= -2097153;
            replaceShortValues = null;
            optionFlags &= -1048577;
            replaceCharStyle = null;
            replaceAttrsExtra = new AttributeSet2();
            optionFlags &= -262145;
            replaceDrawSource = null;
            replaceAttrs = new AttributeSet2();
            optionFlags &= -524289;
            replaceHighlightMode = 2;
            optionFlags &= -12582913;
            optionFlags |= 8388608;
            replaceFormatText = "";
            replaceExtraText = "";
        }

    }

    /**
     * Runnable接口实现方法
     */
    @Override
    public void run() {
        // Steps 2 and 3 request focus and schedule step 4 or 5, so the caret is placed one event
        // cycle later as an empty selection at pendingCaret. Smaller values set focus for the
        // current tab; unlike focusField, the replace tab here ignores findFocused.
        if (this.pendingAction > 1) {
            if (this.pendingAction == 2) {
                this.findField.requestFocus();
                this.pendingAction = 4;
                SwingUtilities.invokeLater(this);
            } else if (this.pendingAction == 3) {
                this.replaceField.requestFocus();
                this.pendingAction = 5;
                SwingUtilities.invokeLater(this);
            } else if (this.pendingAction == 4) {
                this.findField.setSelection(this.pendingCaret, this.pendingCaret);
            } else if (this.pendingAction == 5) {
                this.replaceField.setSelection(this.pendingCaret, this.pendingCaret);
            }

        } else {
            this.tabIndex = this.tabPane.getSelectedIndex();
            if (this.tabIndex == 0) {
                this.findField.requestFocus();
                this.findField.selectAll();
            } else if (this.tabIndex == 1) {
                if (this.findField.getText().equals("")) {
                    this.findField.requestFocus();
                } else {
                    this.replaceField.requestFocus();
                    this.replaceField.selectAll();
                }
            } else if (locateSection == 3) {
                this.sectionField.requestFocus();
            } else if (locateSection == 4) {
                this.styleField.requestFocus();
            } else if (locateSection == 7) {
                this.pageField.requestFocus();
            } else if (locateSection == 11) {
                this.objectField.requestFocus();
            } else {
                this.locateInput.requestFocus();
            }

        }
    }

    /**
     * A user-chosen scope 1 is kept; any other scope is replaced by mode before the flags are
     * rewritten.
     */
    private void applyLocateMode(int mode) {
        if (scopeIndex != 1) {
            scopeIndex = mode;
        }

        this.setMatchModeFlags(scopeIndex);
    }

    /**
     * Pairs with prepareController; once the reference is null, the next prepareController call
     * builds a new controller.
     */
    public static void disposeController() {
        if (sharedController != null) {
            sharedController.dispose();
            sharedController = null;
        }

    }

    /**
     * 设置查找内容
     * @param pattern
     */
    @Override
    public void setFindContent(String pattern) {
        // Updates both the static pattern and, when the find widgets exist, the visible field.
        findPattern = pattern;
        if (this.findField != null) {
            this.findField.setText(findPattern);
        }

    }

    /**
     * 设置替换内容
     * @param pattern
     */
    @Override
    public void setReplaceContent(String pattern) {
        replacePattern = pattern;
        if (this.replaceField != null) {
            this.replaceField.setText(replacePattern);
        }

    }

    /**
     * 关闭对话框
     */
    @Override
    public void close() {
        super.close();
    }

    /**
     * 窗口监听器的接口实现方法
     * @param windowevent
     */
    @Override
    public void windowOpened(WindowEvent windowevent) {
    }

    @Override
    public void windowClosing(WindowEvent windowevent) {
    }

    @Override
    public void windowClosed(WindowEvent windowevent) {
    }

    @Override
    public void windowIconified(WindowEvent windowevent) {
    }

    @Override
    public void windowDeiconified(WindowEvent windowevent) {
    }

    /**
     * Refreshes only when focus comes from another window, re-targeting the dialog at the editor
     * that is now active, and then clears Dialogs2.activeDialog.
     */
    @Override
    public void windowActivated(WindowEvent windowevent) {
        if (windowevent.getOppositeWindow() != null) {
            this.refreshFromController();
            Dialogs2.activeDialog = null;
        }

    }

    @Override
    public void windowDeactivated(WindowEvent windowevent) {
    }
}
