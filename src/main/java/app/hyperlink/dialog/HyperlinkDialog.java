/*
 * Builds a dialog for inserting or editing a hyperlink, with mode toggles (existing file or web
 * page, place in this document, new document, mail address) that flip a CardLayout to the matching
 * card. The constructor lays out every card at absolute positions, fills the history lists and the
 * location tree and, for an existing HyperlinkData, pre-fills the card of its link type. Listeners
 * keep linkTarget, the link-kind fields, the display text (while autoFill holds) and the OK button
 * in step. OK or a tree double-click validates the active mode, rebuilds linkData in
 * prepareLinkData and delivers it according to openMode; callers then read the result getters.
 */
package app.hyperlink.dialog;

import game.commonkit.CellReferenceParser;
import app.jalsalio.JalsaLioData;
import game.commonkit.ShapeObjectUtils;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EListCellRenderer;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.EToggleButton;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import emo.system.MessageBox;

import app.view.text.caret.CaretState;
import app.doc.api.control.DocumentController;
import app.core.edit.model.EditCaretState;
import app.view.layout.ContentEditor;
import app.core.pages.ObjectData;
import app.view.layout.SheetContext;
import app.attrs.RowSpanElement;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.draw.ShapeUtil;
import emo.doors.CellRange;
import app.format2.ItemList;
import app.format2.SheetEntry;
import app.chart.style.ChartElement;
import app.chart.style.Item;
import sheet.edit.CompoundEdit;
import sheet.edit.UndoManager2;
import app.filedialog.FileFilter;
import app.filedialog.OpenFileDialog;
import app.savedialog.FileSaveDialog;
import app.dalsavia.AppState;
import app.shape.menu.FileDialogs;
import app.slide.layout.PresentationSlide;
import app.slides.show.jump.JumpActions;

import ui.LayoutMetrics;
import layout.dialog.BorderWidths;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * The dialog is its own listener for every control, so each handler tells sources apart by
 * comparing the event source with the fields, and run() serves as the deferred task that adds the
 * mail prefix.
 */
public class HyperlinkDialog extends EDialog implements ActionListener, EButtonGroupListener, KeyListener, ListSelectionListener, MouseListener, TreeSelectionListener, app.doc.model.TextEventListener, Runnable {

    /**
     * Width of the field column shared by every card; the lists, tree, preview and text fields are
     * all sized from it.
     */
    final int contentWidth = BorderWidths.baseWidth + BorderWidths.gapWidth;
    /**
     * Width left for a history list after the toggle strip beside it and that strip's two margins.
     */
    final int listWidth = contentWidth - (BorderWidths.toggleWidth + 2 * BorderWidths.margin) - 0;
    /**
     * Measured from the mail toggle's caption concatenated with BorderWidths.indent; the
     * constructor later raises it to at least BorderWidths.minToggleWidth before sizing the
     * toggles.
     */
    int labelWidth = getFontMetrics(UIConstants.FONT).stringWidth("邮件地址(M)" + BorderWidths.indent);
    /**
     * The left column must fit either the measured caption or the minimum toggle width, whichever
     * is wider, plus a margin on each side.
     */
    final int columnWidth = Math.max(labelWidth + 2 * BorderWidths.margin, BorderWidths.minToggleWidth + 2 * BorderWidths.margin);
    /**
     * Total width is the left column, two label gaps, the field column, the right-hand button
     * column and an indent; OK, Cancel and the hint button are right-aligned against it.
     */
    final int dialogWidth = columnWidth + 2 * LayoutMetrics.labelGap + contentWidth + BorderWidths.buttonWidth + BorderWidths.indent;
    /**
     * Four toggle rows plus top and bottom margins; both the left toggle panel and the card area
     * are laid out within this height.
     */
    final int panelHeight = 4 * BorderWidths.rowHeight + 2 * BorderWidths.margin;
    /**
     * Content height is the heading row, the top gap and the panel; the OK, Cancel and delete
     * buttons sit on its bottom edge.
     */
    final int dialogHeight = LayoutMetrics.rowGap + BorderWidths.topGap + panelHeight;

    private int actionIndex; // 当前/状态：表示用户选择的操作模式索引（0=原有的文件或网页、1=本文档中的位置、2=新建文档、3=邮件地址）

    private boolean editable;      // 位置文本框是否可编辑
    private boolean valid;         // 显示文字文本框的可编辑状态
    private boolean removeRequested; // 标记是否请求删除（删除操作的确认标志）
    private boolean rawText;         // 为真时显示文字中的换行符会被去除
    /**
     * Non-null only while the OpenFileDialog started by the browse button is showing; a second
     * browse press returns at once while it is set.
     */
    private OpenFileDialog fileChooser;
    /**
     * The same guard for the FileSaveDialog started by the change button on the new-document card.
     */
    private FileSaveDialog eioChooser;
    private static int lastPosition; // 对话框位置，由 init 返回并在下次打开时复用
    boolean autoFill = true; // 为真时显示文字随链接目标自动更新
    private CardLayout cardLayout; // 布局管理器：用于管理卡片，控制界面切换
    private CardLayout recentCardLayout; // 布局管理器：切换近期文件与插入链接列表
    private EToggleButton originalFileToggle; // 原有的文件或网页
    private EToggleButton insertPositionToggle; // 本文档中的位置
    private EToggleButton newDocumentToggle; // 新建文档
    private EToggleButton mailToggle; // 邮件地址
    ETextField displayField; // 要显示的文字
    private EButton hintButton; // 提示按钮
    private EButton deleteButton; // 删除链接按钮
    private EButtonGroup modeGroup; // 按钮组对象，用于实现单选按钮功能

    private EPanel cardPanel; // 卡片切换容器
    private EPanel fileCard, placeCard, emailCard, createCard; // 各功能卡片面板
    private ETextArea pathArea;
    private EButton changeButton;
    private ERadioButton editNowRadio;
    /**
     * Set by checkFileName from the resolved path and read by createLinkFile, so checkFileName
     * must run before createLinkFile.
     */
    private File targetFile;
    
    ETextField fileField;
    private EToggleButton recentToggle, insertLinkToggle; // 按钮组对象，用于实现《最近文件/插入的超链接》单选按钮功能
    private EButtonGroup recentGroup;
    private EPanel listCardPanel, recentPanel, insertedPanel, toggleHolder;
    private EList recentList;
    private ActionTarget insertedList;
    private EButton browseButton;
    private ETextField docNameField;
    private EButtonGroup createGroup;
    private ETextField mailField, subjectField;
    private EList mailHistoryList;
    private EPanel previewPanel;
    private SheetTree sheetTree;
    private ETextField positionField;
    /**
     * Full path of the new document as worked out by checkFileName; the same value is written back
     * into the document name field.
     */
    private String resolvedPath;
    private int selectedMode; // 最近选中的按钮组项索引

    private String targetAddress; // 提示对话框返回的提示文字
    private int openMode; // 对话框的打开模式，决定确定时如何应用超链接
    /**
     * Starts true, so closing by any route other than OK, the tree double-click, delete or a
     * successful location check reports a cancel.
     */
    private boolean cancelled = true; // 当前/状态：表示用户是否按下“取消”（Cancel）按钮标记
    private boolean okPressed; // 当前/状态：表示用户是否按下“确定”（OK）按钮标记

    private int linkType; // 描述：超链接的类型（如0=外部文件/网址、1=内部位置等）
    private int linkKind; // 描述：本文档中位置的类别
    private int linkSubKind; // 描述：单元格位置的子类别
    private int linkSub; // 描述：超链接的子类型标识（类型的进一步细分）
    private int pathKind; // 描述：超链接的类型/分类标识
    String linkTarget; // 描述：超链接指向的目标（可能是路径、URL 或内部引用）

    /**
     * These location fields are filled by the tree selection or copied from an edited link, and
     * prepareLinkData copies a subset of them into the new HyperlinkData depending on linkKind and
     * pathKind.
     */
    private int sheetIndex; // 描述：位置节点的索引
    private int cellIndex;
    private int columnIndex; // 描述：在超链接或选区处理中使用的整数索引/计数
    private int rowIndex;

    private String sheetName; // 描述：工作表/区域的名称
    private String subjectText; // 描述：参与超链接或选区处理的文本
    private String displayText; // 描述：超链接的显示文本

    private long rangeId; // 描述：区域标识
    private RowSpanElement rangeRef; // 描述：区域引用

    private HyperlinkData linkData; // 描述：当前编辑的超链接数据对象
    private DoorData editorContext; // 描述：编辑上下文，用于获取主控制器
    /**
     * When set, OK always hands the result to this controller; it is assigned only after the
     * seven-argument constructor has returned.
     */
    private DocumentController host; // 描述：宿主应用的主控制器
    /**
     * Created lazily by the first preview and reused afterwards by swapping its content editor.
     */
    private PreviewPanel previewImagePanel;

    /**
     * Create the dialog.
     */
    public HyperlinkDialog(Frame frame, boolean modal, int mode, HyperlinkData data, DoorData editor, String displayValue, boolean editable, DocumentController controller) {
        // The other constructor runs first with host still null, so getMainControl inside it
        // resolves through the editor data; the show() call below also covers openMode 1, which
        // the other constructor does not display.
        this(frame, modal, mode, data, editor, displayValue, editable);
        host = controller;
        show();
    }

    /**
     * Create the dialog.
     */
    public HyperlinkDialog(Frame frame, boolean modal, int mode, HyperlinkData data, DoorData editorData, String documentText, boolean init) {
        // The last parameter decides whether the display-text field is enabled and editable; every
        // control is placed at an absolute position derived from the width and height fields.
        super(frame, modal);
        setTitle(data == null ? "插入超链接" : "编辑超链接");
        openMode = mode;
        linkData = data;
        displayText = documentText;
        editorContext = editorData;
        // Context kind 0 turns on rawText: line breaks are stripped from the shown display text,
        // and spaces are not trimmed when deciding autoFill.
        rawText = AppContext2.findContext(this).getKind() == 0;
        valid = true;

        // OK and Cancel share the bottom row, Cancel flush right and OK one button width plus a
        // gap to its left; OK stays disabled until a card holds a usable target.
        cancel = new EButton("取消");
        cancel.added(panel, dialogWidth - BorderWidths.buttonWidth, dialogHeight - LayoutMetrics.buttonHeight, BorderWidths.buttonWidth, this);
        ok = new EButton("确定");
        ok.added(panel, dialogWidth - 2 * BorderWidths.buttonWidth - LayoutMetrics.okGap, dialogHeight - LayoutMetrics.buttonHeight, BorderWidths.buttonWidth, this);
        ok.addActionListener(this);
        ok.setEnabled(false);
        ELabel linkTo = new ELabel("链接到:");
        linkTo.added(panel, BorderWidths.leftGap, 0);

        ELabel displayLabel = new ELabel("要显示的文字(T):", 'T');
        // Three pixels separate the label from the field that follows it.
        int labelWidthWithTextGap = displayLabel.getPreferredSize().width + 3;
        displayField = new ETextField("", contentWidth - labelWidthWithTextGap);
        displayField.added(panel, BorderWidths.minToggleWidth + 2 * BorderWidths.margin + LayoutMetrics.labelGap, 0, displayLabel, labelWidthWithTextGap, this);
        displayField.initEditor();
        displayField.setMode(-513);
        displayField.addKeyListener(this);
        displayField.setEnabled(init);
        displayField.setEditable(init);

        // Display text is filled automatically only when nothing meaningful was selected: null,
        // empty or a lone "\n", or text equal to the edited link's current display text. Selecting
        // "Report" before inserting a new link leaves autoFill false, so picking a target will not
        // overwrite "Report".
        if (documentText != null && documentText.length() > 0) {
            autoFill = documentText.length() == 1 && documentText.equals("\n");
            if (data != null && documentText.equals(data.getDisplayText())) {
                autoFill = true;
            }
        } else {
            autoFill = true;
        }

        // When the selection contains character code 8, the field shows a fixed placeholder and is
        // locked instead of showing the text.
        boolean hasLineBreak = false;
        if(documentText != null){
            hasLineBreak = documentText.contains(Character.toString((char)8));
        }
        if (hasLineBreak) {
            displayField.setText("<<在文档中选定的内容>>");
            displayField.setEnabled(false);
            displayField.setEditable(false);
        } else {
            // In rawText mode every carriage return and line feed is removed, so "a\r\nb" is shown
            // as "ab"; the OK handler later compares the field against this same stripped form.
            displayField.setText(!rawText ? documentText : documentText.replaceAll("\n\r|\n|\r|\r\n", ""));
        }
        // Copying every location field from the edited link lets prepareLinkData rebuild an
        // equivalent link when the user confirms without picking a new place.
        if (data != null) {
            targetAddress = data.getTargetAddress();
            linkTarget = data.getLinkTarget();
            editable = data.isEditable();
            valid = data.isValid();
            linkKind = data.getLinkKind();
            linkSubKind = data.getLinkSubKind();
            linkSub = data.getLinkSub();
            columnIndex = data.getColumnIndex();
            sheetName = data.getSheetName();
            subjectText = data.getSubjectText();
            rangeId = data.getRangeId();
            rangeRef = data.getRangeRef();
            pathKind = data.getPathKind();
            sheetIndex = data.getSheetIndex();
            rowIndex = data.getRowIndex();
            cellIndex = data.getCellIndex();
        }

        hintButton = new EButton("提示(P)...", 'p');
        hintButton.added(panel, dialogWidth - BorderWidths.buttonWidth, 0, BorderWidths.buttonWidth, this);
        hintButton.addActionListener(this);
        ETitle titleLabel = new ETitle("", contentWidth + LayoutMetrics.labelGap + BorderWidths.buttonWidth);
        titleLabel.added(panel, columnWidth + LayoutMetrics.labelGap, BorderWidths.titleTop);

        EPanel leftPanel = new EPanel(null);
        leftPanel.setBorder(EBorder.TEXT_BORDER);
        leftPanel.setOpaque(false);
        ImageIcon fileIcon = ImageLoader.getIcon(1581);
        ImageIcon placeIcon = ImageLoader.getIcon(1583);
        ImageIcon createIcon = ImageLoader.getIcon(1579);
        ImageIcon mailIcon = ImageLoader.getIcon(1580);

        getFontMetrics(UIConstants.FONT);
        // The toggle width becomes at least the minimum toggle width; the column width computed
        // during field initialisation already allows for this.
        labelWidth = Math.max(BorderWidths.minToggleWidth, labelWidth);

        originalFileToggle = new EToggleButton(" 原有的文件或网页(X)", fileIcon, false);
        originalFileToggle.setOpaque(false);
        originalFileToggle.added(leftPanel, BorderWidths.margin, BorderWidths.margin, labelWidth, BorderWidths.rowHeight, this);
        insertPositionToggle = new EToggleButton(" 本文档中的位置(A)", placeIcon, false);
        insertPositionToggle.setOpaque(false);
        insertPositionToggle.added(leftPanel, BorderWidths.margin, BorderWidths.margin + BorderWidths.rowHeight, labelWidth, BorderWidths.rowHeight, this);
        newDocumentToggle = new EToggleButton("新建文档(N)", createIcon, false);
        newDocumentToggle.setOpaque(false);
        mailToggle = new EToggleButton("邮件地址(M)", mailIcon, false);
        mailToggle.setOpaque(false);
        mailToggle.setPreferredSize(new Dimension(BorderWidths.minToggleWidth, BorderWidths.rowHeight));
        originalFileToggle.setType(false, 'x');
        insertPositionToggle.setType(false, 'a');
        newDocumentToggle.setType(false, 'N');
        mailToggle.setType(false, 'm');
        mailToggle.added(leftPanel, BorderWidths.margin, BorderWidths.margin + 2 * BorderWidths.rowHeight, labelWidth, BorderWidths.rowHeight, this);
        // The mode group reports to selected() on this dialog; its indexes 0 to 3 follow this
        // array order and are the same numbers used for actionIndex.
        modeGroup = new EButtonGroup(new EToggleButton[]{originalFileToggle, insertPositionToggle, newDocumentToggle, mailToggle}, this, ok, this);
        modeGroup.setMode(1);
        int leftPanelX = 0, leftPanelY = LayoutMetrics.rowGap + BorderWidths.topGap;
        EBeanUtilities.added(leftPanel, panel, leftPanelX, leftPanelY, columnWidth, panelHeight);
        // The names given to cardPanel.add ("exitingCard", "placeCard", "createCard", "emailCard")
        // are the keys selected() passes to cardLayout.show, so the two must stay identical.
        cardLayout = new CardLayout();
        cardPanel = new EPanel(cardLayout);
        cardPanel.setOpaque(false);
        fileCard = new EPanel(null);
        fileCard.setOpaque(false);
        placeCard = new EPanel(null);
        placeCard.setOpaque(false);
        createCard = new EPanel(null);
        createCard.setOpaque(false);
        emailCard = new EPanel(null);
        emailCard.setOpaque(false);

        //********************************
        //fileCard start;
        ELabel englishLabel = new ELabel("请键入文件名称或网页名称(E):", 'e');
        fileField = new ETextField("", contentWidth);
        fileField.initEditor();
        // cardX and cardY act as a layout cursor: each row advances cardY, and the browse column
        // moves cardX right by the field width plus a gap.
        int cardX = BorderWidths.indent, cardY = 0;
        englishLabel.added(fileCard, cardX, cardY);
        fileField.added(fileCard, cardX, cardY, englishLabel, -1, this);
        cardY += LayoutMetrics.rowGap + LayoutMetrics.fieldGap;
        fileField.getTextModel().addTextEventListener(this);
        fileField.addKeyListener(this);
        setDefaultFocus(fileField);
        ELabel recentLabel = new ELabel("或从列表中选取:");
        recentLabel.added(fileCard, cardX, cardY);
        cardX += (contentWidth + LayoutMetrics.labelGap);
        ELabel titleLabel2 = new ELabel("浏览");
        titleLabel2.added(fileCard, cardX, cardY);
        browseButton = new EButton("文件(F)...", 'F');
        cardY += LayoutMetrics.rowGap;
        browseButton.added(fileCard, cardX, cardY, BorderWidths.buttonWidth, this);
        browseButton.addActionListener(this);
        toggleHolder = new EPanel(null);
        toggleHolder.setBorder(EBorder.TEXT_BORDER);
        toggleHolder.setOpaque(false);
        toggleHolder.addKeyListener(this);
        ImageIcon recentFileIcon = ImageLoader.getIcon(1585);
        ImageIcon insertLinkIcon = ImageLoader.getIcon(433);
        insertLinkToggle = new EToggleButton("插入链 接(I)", insertLinkIcon, false, true);
        insertLinkToggle.setOpaque(false);
        recentToggle = new EToggleButton("近期文 件(C)", recentFileIcon, true, true);
        recentToggle.setOpaque(false);
        insertLinkToggle.setType(false, 'I');
        recentToggle.setType(false, 'c');

        // The list area takes the height left below the cursor after the button row and a gap. The
        // two side toggles split it, the lower one taking the odd pixel, so a height of 101 gives
        // 50 and 51.
        int listHeight = panelHeight - cardY - LayoutMetrics.buttonHeight - LayoutMetrics.rowGap;
        int halfListHeight = listHeight / 2;

        recentToggle.setPreferredSize(new Dimension(BorderWidths.toggleWidth, halfListHeight));
        insertLinkToggle.setPreferredSize(new Dimension(BorderWidths.toggleWidth, listHeight - halfListHeight));
        recentToggle.added(toggleHolder, BorderWidths.margin, BorderWidths.margin, BorderWidths.toggleWidth, halfListHeight, this);
        insertLinkToggle.added(toggleHolder, BorderWidths.margin, BorderWidths.margin + halfListHeight, BorderWidths.toggleWidth, listHeight - halfListHeight, this);
        recentGroup = new EButtonGroup(new EToggleButton[]{recentToggle, insertLinkToggle}, this, ok, this);
        recentGroup.setMode(1);
        recentToggle.addActionListener(this);
        insertLinkToggle.addActionListener(this);
        int listX = BorderWidths.indent;
        // Three DPI-adjusted pixels are added to the toggle strip's height.
        EBeanUtilities.added(toggleHolder, fileCard, listX, cardY, BorderWidths.toggleWidth + 2 * BorderWidths.margin,listHeight + UIConstants.DPIAdjust(3));
        listX += (BorderWidths.toggleWidth + 2 * BorderWidths.margin);
        recentPanel = new EPanel();
        insertedPanel = new EPanel();
        recentCardLayout = new CardLayout();
        listCardPanel = new EPanel(recentCardLayout);
        DefaultListModel recentListModel = new DefaultListModel();
        DefaultListModel insertedListModel = new DefaultListModel();
        recentList = new EList(recentListModel, listWidth, listHeight, true);
        recentList.putClientProperty("help", "近期文 件(C)");
        ListCellRenderer recentRenderer = recentList.getCellRenderer();
        if (recentRenderer instanceof EListCellRenderer) {
            ((EListCellRenderer)recentRenderer).putClientProperty("K_FP", "K_FP");
        }
        // A null array from AttrOps is treated as no recent files.
        String[] recentFiles = AttrOps.getRecentFiles(getMainControl());
        int recentFileCount = recentFiles == null ? 0 : recentFiles.length;
        for (int i = 0; i < recentFileCount; i++) {
            recentListModel.addElement(recentFiles[i]);
        }
        recentList.setFont(UIConstants.FONT);
        recentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        recentList.addListSelectionListener(this);
        insertedList = new ActionTarget(this, insertedListModel, listWidth, listHeight, true);
        insertedList.putClientProperty("help", "插入链 接(I)");
        ListCellRenderer insertedRenderer = insertedList.getCellRenderer();
        if (insertedRenderer instanceof EListCellRenderer){
            ((EListCellRenderer) insertedRenderer).putClientProperty("K_FP", "K_FP");
        }
        // Inserted links, like recent mail addresses below, are added last-first, so an array
        // {"a","b","c"} is listed as c, b, a.
        String[] insertedLinks = AttrOps.getInsertedLinks(getMainControl());
        if (insertedLinks.length > 0) {
            for (int i = insertedLinks.length - 1; i >= 0; i--) {
                insertedListModel.addElement(insertedLinks[i]);
            }
        }
        insertedList.setFont(UIConstants.FONT);
        insertedList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        insertedList.addListSelectionListener(this);
        recentList.added(recentPanel, 0, 0, null, 0, this);
        recentList.needHorScroll();
        insertedList.added(insertedPanel, 0, 0, null, 0, this);
        insertedList.needHorScroll();
        // These two card names are the keys used by every recentCardLayout.show call in the
        // constructor and in selected().
        listCardPanel.add(recentPanel, "recentCard");
        listCardPanel.add(insertedPanel, "InsertedCard");

        EBeanUtilities.added(listCardPanel, fileCard, listX, cardY, listWidth, listHeight);
        cardPanel.add(fileCard, "exitingCard");
        //fileCard end;
        //********************************
        //placeCard start
        ELabel placeLabel = new ELabel("请输入在文档中的位置(E):", 'e');
        cardX = BorderWidths.indent;
        cardY = 0;
        placeLabel.added(placeCard, cardX, cardY);
        positionField = new ETextField("", contentWidth);
        positionField.added(placeCard, cardX, cardY, placeLabel, -1, this);
        cardY += LayoutMetrics.rowGap + LayoutMetrics.fieldGap;
        // For a new link editable is still false here; an edited link or a tree selection changes
        // it later.
        positionField.setEditable(editable);
        positionField.getTextModel().addTextEventListener(this);
        ELabel treeLabel = new ELabel("或在这篇文档中选择位置(C):", 'c');
        treeLabel.added(placeCard, cardX, cardY);
        // Tree and preview each get half of the field width after the indent, but never less than
        // the tree label's width: a field width of 420 and an indent of 20 give 200 each.
        int layoutHalf = (contentWidth - BorderWidths.indent) / 2;
        int previewWidth = Math.max(treeLabel.getPreferredSize().width,layoutHalf);
        ELabel previewLabel = new ELabel("预览:");
        previewLabel.added(placeCard, cardX + previewWidth + BorderWidths.indent, cardY);

        int listCardY = cardY + LayoutMetrics.rowGap;
        previewPanel = new EPanel(null);
        previewPanel.setBorder(EBorder.TEXT_BORDER);
        previewPanel.setBackground(UIConstants.DOCK_BACKGORUND_COLOR_2);
        EBeanUtilities.added(previewPanel, placeCard, cardX + previewWidth + BorderWidths.indent, listCardY, previewWidth, listHeight);
        SheetNode root = SheetNode.create("");
        // With no slots in the editor data, a "subChartEditor" attribute on the app, when present,
        // supplies the context whose workbook the tree describes; getMainControl applies a similar
        // rule but also requires the app kind to differ from 0.
        AppContext2 ctx = editorData.getBinder().getApp();
        if (editorData.getSlotCount() == 0) {
            Object obj = ctx.getAttribute("subChartEditor");
            if (obj != null) {
                ctx = (AppContext2) obj;
            }
        }
        Document2 doc = ctx.getWorkbook().getDocument();
        // All three subtrees are built from the document; the view mode below decides which of
        // them are attached.
        SheetNode docNode = AttrOps.buildDocumentNode(doc);
        SheetNode sheetNode = AttrOps.buildSheetNode(doc);
        SheetNode rangeNode = AttrOps.buildRangeNode(doc, ctx.getSelectionIndex());
        // View modes 0, 1 and 2 attach only the document, sheet or range subtree respectively; any
        // other value attaches all three.
        int viewType = ctx.getViewMode();
        if (viewType ==  0) {
            root.add(docNode);
        } else if (viewType == 1) {
            root.add(sheetNode);
        } else if (viewType == 2) {
            root.add(rangeNode);
        } else {
            root.add(docNode);
            root.add(sheetNode);
            root.add(rangeNode);
        }

        sheetTree = new SheetTree(root, getMainControl());
        // Every non-leaf node is expanded in depth-first order unless the view mode is -1, in
        // which case the tree stays collapsed.
        if (viewType != -1) {
            Enumeration<?> nodes = root.depthFirstEnumeration();
            Object currentNode = null;
            while (nodes.hasMoreElements()) {
                currentNode = nodes.nextElement();
                if (!((SheetNode) currentNode).isLeaf()) {
                    TreePath currentPath = new TreePath(((SheetNode) currentNode).getPath());
                    sheetTree.expandPath(currentPath);
                }
            }
        }
        treeLabel.setLabelFor(sheetTree);
        // With the empty root hidden, row 0 is the first top-level subtree, and it starts
        // selected.
        sheetTree.setRootVisible(false);
        sheetTree.setSelectionRow(0);
        sheetTree.putClientProperty("JTree.lineStyle", "Angled");
        sheetTree.addMouseListener(this);
        sheetTree.addTreeSelectionListener(this);
        sheetTree.addKeyListener(this);
        JScrollPane lastSheetPane = EBeanUtilities.getPane(sheetTree, 16);
        lastSheetPane.setSize(22, 30);
        EBeanUtilities.added(lastSheetPane, placeCard, cardX, listCardY, previewWidth, listHeight);
        cardPanel.add(placeCard, "placeCard");
        //placeCard end;
        //**********************************
        //createCard start;
        ELabel newDocLabel = new ELabel("新建文档名称(D):", 'd');
        cardX = BorderWidths.indent;
        cardY = 0;
        newDocLabel.added(createCard, cardX, cardY);
        docNameField = new ETextField("", contentWidth);
        docNameField.initEditor();
        docNameField.added(createCard, cardX, cardY, newDocLabel, -1, this);
        cardY += LayoutMetrics.rowGap + LayoutMetrics.fieldGap;
        docNameField.getTextModel().addTextEventListener(this);
        ETitle titleLabel3 = new ETitle("完整路径:", contentWidth);
        titleLabel3.added(createCard, cardX, cardY);
        cardY += LayoutMetrics.rowGap;
        // The full-path area starts at getDefaultDirectory(), which always ends with a separator,
        // so checkFileName can append a bare file name to it.
        pathArea = new ETextArea(getDefaultDirectory(), createCard, cardX, cardY, contentWidth - LayoutMetrics.minButtonWidth, BorderWidths.textAreaHeight);
        cardX += (contentWidth - LayoutMetrics.minButtonWidth);
        pathArea.setupEditor();
        changeButton = new EButton("更改(C)...", 'C');
        changeButton.added(createCard, cardX, cardY, this);
        changeButton.addActionListener(this);
        cardY += BorderWidths.textAreaHeight + LayoutMetrics.textGap;
        cardX = BorderWidths.indent;
        ETitle editTimeLabel = new ETitle("编辑时间:", contentWidth);
        editTimeLabel.added(createCard, cardX, cardY);
        cardY += LayoutMetrics.rowGap;
        ERadioButton deferEdit = new ERadioButton("以后再编辑新文档(L)", false, 'l');
        deferEdit.added(createCard, cardX, cardY);
        cardY += LayoutMetrics.radioGap;
        editNowRadio = new ERadioButton("现在就编辑新文档(W)", true, 'w');
        editNowRadio.added(createCard, cardX, cardY);
        // The later/now radio pair; editNowRadio starts selected and is read both by the OK
        // handler and by createLinkFile.
        createGroup = new EButtonGroup(new ERadioButton[]{deferEdit, editNowRadio}, this, ok, this);
        cardPanel.add(createCard, "createCard");
        //createCard end;
        //*****************************
        //emailCard start;
        ELabel emailLabel = new ELabel("邮件地址(E):", 'E');
        cardX = BorderWidths.indent;
        cardY = 0;
        emailLabel.added(emailCard, cardX, cardY);
        mailField = new ETextField("", contentWidth);
        mailField.added(emailCard, cardX, cardY, emailLabel, -1, this);
        cardY += LayoutMetrics.rowGap + LayoutMetrics.fieldGap;
        mailField.getTextModel().addTextEventListener(this);
        ELabel subjectLabel = new ELabel("主题(S):", 's');
        subjectLabel.added(emailCard, cardX, cardY);
        subjectField = new ETextField("", contentWidth);
        subjectField.added(emailCard, cardX, cardY, subjectLabel, -1, this);
        cardY += LayoutMetrics.rowGap + LayoutMetrics.fieldGap;
        subjectField.getTextModel().addTextEventListener(this);
        ELabel historyLabel = new ELabel("最近用过的电子邮件地址(C):", 'c');
        DefaultListModel historyModel = new DefaultListModel();
        // The history list gets the height left under the address and subject rows, minus the
        // button row and two row gaps, one of them taken by its label.
        listHeight = panelHeight - cardY - LayoutMetrics.buttonHeight - 2 * LayoutMetrics.rowGap;
        mailHistoryList = new EList(historyModel, contentWidth, listHeight, true);
        String[] mailHistory = AttrOps.getRecentMails(getMainControl());
        if (mailHistory.length > 0) {
            for (int i = mailHistory.length - 1; i >= 0; i--) {
                historyModel.addElement(mailHistory[i]);
            }
        }
        mailHistoryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        mailHistoryList.addListSelectionListener(this);
        mailHistoryList.added(emailCard, cardX, cardY, historyLabel, -1, this);
        cardPanel.add(emailCard, "emailCard");
        //emailCard end;
        //****************************
        EBeanUtilities.added(cardPanel, panel, columnWidth + LayoutMetrics.labelGap, LayoutMetrics.rowGap + BorderWidths.topGap, contentWidth + LayoutMetrics.labelGap + BorderWidths.buttonWidth + BorderWidths.indent, panelHeight - LayoutMetrics.buttonHeight);
        if (data != null) {
            deleteButton = new EButton("删除链接(R)", 'R');
            FontMetrics buttonFm = getFontMetrics(deleteButton.getFont());
            int buttonTextWidth = buttonFm.stringWidth("删除链接(R)");
            // The delete button is widened only when its caption plus 12 pixels exceeds the
            // minimum button width; a 70-pixel caption against a 75-pixel minimum gives a width of
            // 82.
            if (buttonTextWidth + 12 > LayoutMetrics.minButtonWidth) {
                int buttonWidthNew = buttonTextWidth + 12;
                deleteButton.setPreferredSize(new Dimension(buttonWidthNew, LayoutMetrics.buttonHeight));
            }
            deleteButton.added(panel, columnWidth + LayoutMetrics.labelGap, dialogHeight - LayoutMetrics.buttonHeight, this);
            deleteButton.addActionListener(this);
            // Pre-fills the card that matches the edited link's type; types 0 and 2 both use the
            // file card.
            int buildType = data.getLinkType();
            String existingTarget = data.getLinkTarget();
            if (buildType == 0) {
                fileField.setText(existingTarget);
                setDefaultFocus(fileField);
                ok.setEnabled(true);
                modeGroup.setSelectIndex(0);
                recentGroup.setSelectIndex(1);
                recentCardLayout.show(listCardPanel, "InsertedCard");
            } else if (buildType == 1) {
                String docPath = "";
                SheetNode associatedNode = AttrOps.findNode(sheetTree, data);
                // A cell target "Name!Ref" whose name matches none of the active sheet's
                // getRanges() entries is replaced by the first entry's name plus "!R1C1" or "!A1",
                // so the field shows a target the tree can match; the clone keeps the edited link
                // unchanged while the node is looked up again. sheetNoPos > 0 requires at least
                // one character before "!".
                if (data.getLinkKind() == 0) {
                    docPath = data.getLinkTarget();
                    int sheetNoPos = docPath == null ? -1 : docPath.indexOf("!");
                    if (docPath != null && sheetNoPos > 0 && doc.getActiveSheet() != null) {
                        String targetSheetName = AttrOps.unquoteSheetName(docPath.substring(0, sheetNoPos));
                        SheetEntry[] ranges = doc.getActiveSheet().getRanges();
                        boolean matched = false;
                        for (int r = 0; r < ranges.length && !matched; r++) {
                            matched = targetSheetName.equals(ranges[r].getName());
                        }
                        if (!matched) {
                            docPath = ranges[0].getName().concat(doc.getActiveSheet().isR1C1Mode() ? "!R1C1" : "!A1");
                            displayField.setText(docPath);
                            HyperlinkData tmpData = (HyperlinkData) data.clone();
                            tmpData.setLinkTarget(docPath);
                            associatedNode = AttrOps.findNode(sheetTree, tmpData);
                        }
                    }
                    // When the workbook's reference style differs from the style the link was
                    // saved in, and the target parses in the saved style, the target is
                    // re-expressed through parseAtRangeDefault in the current style with single
                    // quotes removed.
                    if (data.getLinkSubKind() == 0 && ctx.getWorkbook().isR1C1Style() != data.isR1C1()
                            && CellReferenceParser.parseRangeStatic(docPath, doc.getActiveSheet().getActiveSheet(), 0, 0, data.isR1C1()) != null) {
                        docPath = CellReferenceParser.parseAtRangeDefault(linkTarget, doc.getActiveSheet().getActiveSheet(), 0, 0).toString().replaceAll("'", "");
                    }
                } else if (data.getLinkKind() == 1) {
                    docPath = data.getLinkTarget();
                    if (data.getLinkSub() == 0) {
                        docPath = "文档顶部";
                    }
                } else if (data.getLinkKind() == 3) {
                    docPath = "文档顶部";
                } else {
                    // For the remaining kinds with pathKind 0, each character with code 10 or 11
                    // becomes a space; a new string is built only when something was replaced.
                    docPath = data.getLinkTarget();
                    if (data.getPathKind() == 0 && docPath != null) {
                        boolean replaced = false;
                        char[] c = docPath.toCharArray();
                        for (int i = 0; i < c.length; ++i) {
                            if (c[i] == 11 || c[i] == 10) {
                                c[i] = ' ';
                                replaced = true;
                            }
                        }
                        docPath = replaced ? String.valueOf(c) : docPath;
                    }
                }
                // The selected row is scrolled into view inside the tree's scroll pane.
                Rectangle rect = sheetTree.getPathBounds(sheetTree.getSelectionPath());
                if (rect != null) {
                    lastSheetPane.scrollRectToVisible(rect);
                }
                positionField.setEditable(data.isEditable());
                // For kind 2 with pathKind 0 the node's own link text replaces the cleaned target
                // when a node was found.
                if (associatedNode != null && data.getLinkKind() == 2) {
                    if (data.getPathKind() == 0) {
                        docPath = associatedNode.getLinkText();
                    }
                }
                positionField.setText(docPath);
                setDefaultFocus(positionField);
                // selected() is called directly so the place card and OK state are refreshed; OK
                // is then set again from the node lookup, so that line must stay after the call.
                modeGroup.setSelectIndex(1);
                selected(modeGroup, 1);
                ok.setEnabled(associatedNode != null);
            } else if (buildType == 2) {
                fileField.setText(existingTarget);
                setDefaultFocus(fileField);
                ok.setEnabled(true);
                modeGroup.setSelectIndex(0);
            } else if (buildType == 3) {
                String linkTarget = existingTarget;
                int subjectPos = existingTarget.indexOf("?subject=");
                if (subjectPos > 0) {
                    mailField.setText(existingTarget.substring(0, subjectPos));
                    subjectField.setText(existingTarget.substring(subjectPos + 9));
                } else {
                    mailField.setText(existingTarget);
                }
                if (autoFill) {
                    displayField.setText(linkTarget);
                }
                setDefaultFocus(mailField);
                modeGroup.setSelectIndex(3);
                selected(modeGroup, 3);
                ok.setEnabled(true);
            }
        } else {
            modeGroup.setSelectIndex(0);
            recentGroup.setSelectIndex(1);
            recentCardLayout.show(listCardPanel, "InsertedCard");
        }
        // init returns the position kept in the static lastPosition for the next dialog; three
        // DPI-adjusted pixels are added to the height when UIConstants.OS is 1.
        lastPosition = init(lastPosition, dialogWidth, dialogHeight + (UIConstants.OS == 1 ? UIConstants.DPIAdjust(3) : 0));
        // openMode 1 is not shown here; the eight-argument constructor shows it.
        if (mode == 0 || mode == 2 || mode == 3) {
            show();
        }

    }

    /**
     * Resolves the application context from the editor data when present, preferring a
     * "subChartEditor" attribute when the data has no slots and the app kind is not 0; otherwise
     * from the host controller or the context found for this window. extraAction clears
     * editorContext, so calls made after it take the second route.
     */
    final AppContext2 getMainControl() {
        if (editorContext != null) {
            if (editorContext.getSlotCount() == 0 && editorContext.getBinder().getApp().getKind() !=  0) {
                String subChart = "subChartEditor";
                Object object = editorContext.getBinder().getApp().getAttribute(subChart);
                if (object != null) {
                    return (AppContext2) object;
                }
            }

            return editorContext.getBinder().getApp();
        } else {
            return host != null ? host.getIMainControl() : AppContext2.findContext(this);
        }
    }

    /**
     * Passes the current linkData to the host with command 17 and argument 0; the delete button
     * uses the same command with argument 23 and no data.
     */
    private void sendLinkToHost() {
        host.execute(linkData, 17, 0);
    }

    /**
     * Previews the slide a jump action would reach, starting from the index given by getLayerCount
     * within getSlideCount slides.
     */
    private void refreshPreview() {

        AppContext2 ctx = getMainControl();
        SheetContext sd = (SheetContext) ctx.getViewManager().openView(this, 2, -1).queryView(46, null);
        if (sd == null) {
            return;
        }

        int count = sd.getSlideCount();
        int displayType = sd.getLayerCount();
        // linkTarget must be non-null; NAMES[0] moves one forward clamped to count-1, NAMES[1] one
        // back floored at 0, NAMES[2] goes to 0, NAMES[3] to count-1 and NAMES[4] to -1. With 5
        // slides at index 4, NAMES[0] stays at 4 and NAMES[1] moves to 3.
        String action = linkTarget;
        if (action.equals(JumpActions.NAMES[0])) {
            if (++displayType >= count) {
                displayType = count - 1;
            }
        } else if (action.equals(JumpActions.NAMES[1])) {
            if (displayType > 0) {
                --displayType;
            } else {
                displayType = 0;
            }
        } else if (action.equals(JumpActions.NAMES[2])) {
            displayType = 0;
        } else if (action.equals(JumpActions.NAMES[3])) {
            displayType = count - 1;
        } else if (action.equals(JumpActions.NAMES[4])) {
            displayType = -1;
        }

        // The preview panel is created on first use and afterwards only receives the new editor
        // before being laid out and scaled.
        PresentationSlide displayItem = sd.getSlide(displayType);
        if (displayItem != null) {
            ContentEditor editor = ShapeUtil.getEditorFactory();
            editor.setContentTarget(displayItem);
            editor.setContentObject(displayItem);
            if (previewImagePanel == null) {
                previewImagePanel = new PreviewPanel(this, editor);
                previewPanel.add(previewImagePanel);
            } else {
                previewImagePanel.setContentEditor(editor);
            }

            layoutPreview(sd);
            int imgWidth = previewImagePanel.getWidth();
            int imgHeight = previewImagePanel.getHeight();
            // The scale factors map the slide's display size onto the laid-out preview: a 160×120
            // preview of an 800×600 display gives 0.2 in both directions.
            float scaleX = (float)imgWidth / (float)sd.getDisplaySize().width;
            float scaleY = (float)imgHeight / (float)sd.getDisplaySize().height;
            previewImagePanel.setScaledSize(imgWidth, imgHeight, scaleX, scaleY);
            previewImagePanel.repaint();
        }

    }

    /**
     * Fits the preview into the panel at the aspect ratio getColumnIndex / getRowCount, inside a
     * 2-pixel inset on every side, and centres it along the axis with slack.
     */
    private void layoutPreview(SheetContext sd) {
        float size = (float)sd.getColumnIndex();
        float rowCount = (float)sd.getRowCount();
        float rowSize = 1.0F * size / rowCount;
        int width = previewPanel.getWidth() - 4;
        int height = previewPanel.getHeight() - 4;
        float sw = (float)width / (float)height;
        // If the free area is relatively wider than the content, height is the limit; otherwise
        // width. An area of 200×150 with ratio 16/9 gives sw 1.33 < 1.78, so w = 200, h = 112 and
        // y = (150 − 112) / 2 + 2 = 21.
        boolean isWidthRatio = sw > rowSize;
        int w = 0;
        int h = 0;
        int x = 0;
        int y = 0;
        if (isWidthRatio) {
            w = (int)((float)height * rowSize);
            h = height;
            x = (width - w) / 2 + 2;
            y = 2;
        } else {
            w = width;
            h = (int)((float)width / rowSize);
            x = 2;
            y = (height - h) / 2 + 2;
        }

        previewImagePanel.setPreferredSize(new Dimension(w, h));
        previewImagePanel.setBounds(x, y, w, h);
    }

    /**
     * Handles the hint, list toggles, OK, delete, browse and change buttons. OK runs the active
     * mode's check and returns early on failure, leaving the dialog open with the user's input.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        AppContext2 mc = getMainControl();
        Object obj = e.getSource();
        // The hint text is fetched lazily from the edited link, falling back to its formatted
        // target, and the address dialog's result replaces it. Focus then returns to OK when
        // enabled, otherwise to the current mode's input, and to the tree when the position field
        // is read-only.
        if (obj == hintButton) {
            if (targetAddress == null && linkData != null) {
                targetAddress = linkData.getTargetAddress();
                if (targetAddress == null) {
                    targetAddress = linkData.getFormattedTarget(mc);
                }
            }
            AddressDialog dlg = new AddressDialog(this, true, targetAddress);
            dlg.show();
            targetAddress = dlg.getResult();
            if (ok.isEnabled()) {
                ok.grabFocus();
            } else {
                updateModeFromToggles();

                switch (actionIndex) {
                    case 0:
                        fileField.grabFocus();
                        break;
                    case 1:
                        if (positionField.isEditable()) {
                            positionField.grabFocus();
                        } else {
                            sheetTree.grabFocus();
                        }
                        break;
                    case 3:
                        mailField.grabFocus();
                        break;
                    case 2:
                        docNameField.grabFocus();
                }
            }
        } else if (obj == recentToggle) {
            recentList.requestFocus();
        } else if (obj == insertLinkToggle) {
            insertedList.requestFocus();
        } else if (obj == ok) {
            IShapeMediator shapeMediator = mc.getShapeMediator();
            ObjectMediatorHub fs = mc.getMediatorHub();

            // actionIndex must be refreshed from the toggles before the switch, because the checks
            // below may change it.
            updateModeFromToggles();

            // In rawText mode the field shows a stripped copy, so displayText keeps the original
            // line breaks unless the user changed the text: "a\nb" shown as "ab" and left alone
            // stays "a\nb".
            if (rawText) {
                if (!displayField.getText().equals(!rawText ? displayText : displayText.replaceAll("\n\r|\n|\r|\r\n", ""))) {
                    displayText = displayField.getText();
                }
            } else {
                displayText = displayField.getText();
            }

            // parseFieldText may reroute a file-card entry to location (1) or mail (3) before
            // linkType is set below.
            switch (actionIndex) {
                case 0:
                    if (!parseFieldText()) {
                        return;
                    }
                    break;
                case 1:
                    if (!validateInsertedRef()) {
                        displayField.setText("");
                        return;
                    }
                    break;
                case 2:
                    if (!validateNewDoc()) {
                        docNameField.selectAll();
                        docNameField.requestFocus();
                        return;
                    }
                    break;
                case 3:
                    applyMailto();
            }

            // Mode 0 leaves linkType as it was; prepareLinkData later turns a file target
            // beginning with "#" into type 1. "#intro" with no sheet of that name comes back with
            // actionIndex 0 and target "#intro", and prepareLinkData makes it a location link.
            if (actionIndex != 0) {
                linkType = actionIndex;
            }

            valid = displayField.isEditable();
            prepareLinkData();
            // A host, or openMode 1, receives linkData directly; openMode 0 writes it into the
            // spreadsheet selection and stays open if that fails; openMode 3 hands it to the shape
            // mediator; openMode 2 leaves it for the caller through getLinkData.
            if (host != null || openMode == 1) {
                sendLinkToHost();
            } else if (openMode == 0) {
                if (!insertHyperlink(fs)) {
                    return;
                }
            } else if (openMode == 3) {
                shapeMediator.processHyperlinkForDialog(getLinkData());
            }
            // When editing the new document now, the created document is looked up by its
            // formatted full path and attached to the view; attachLink is called whether or not it
            // was found.
            if (editNowRadio.isSelected() && actionIndex == 2) {
                linkData.setCreateOnOpen(true);
                String fullpath = linkData.getFormattedTarget(mc);
                Document2 doc = mc.getWorkbook().findDocument(fullpath);
                if (doc != null) {
                    mc.getSelectionHolder().setSelection(null);
                    mc.getViewManager().attachDocument(doc, null);
                }

                AttrOps.attachLink(linkData, doc);
            }

            // The result flags are set before close(), and the chart thread starts only after the
            // dialog has closed.
            cancelled = false;
            okPressed = true;
            close();
            startChartThread();
        } else if (obj == deleteButton) {
            // Without a host and outside openMode 1, deletion depends on openMode: 0 calls
            // removeCurrentSheet on the active sheet, 2 only raises the isDeleteRequested flag for
            // the caller, others send command 3/135 through the command target. cancelled is
            // cleared, but isOK stays false.
            if (openMode != 1 && host == null) {
                if (openMode == 0) {
                    mc.getWorkbook().getDocument().getActiveSheet().removeCurrentSheet();
                } else if (openMode == 2) {
                    removeRequested = true;
                } else {
                    mc.getCommandTarget().perform(3, 135, 0, null, 0, 0);
                }
            } else {
                host.execute(null, 17, 23);
            }

            cancelled = false;
            close();
        } else if (obj == browseButton) {
            // When UIConstants.OS is 1, a file list is requested with pattern and caption pairs
            // and its first entry is used; otherwise an OpenFileDialog with four filters is shown.
            File choose = null;
            if (UIConstants.OS == 1) {
                String desc = "所有文件";
                File[] files = FileDialogs.chooseFiles(this, getMainControl(), true, false, "链接到文件",
                        new String[]{"*.*", desc, "*.xls;*.xlsx", "Microsoft Excel 文件",
                                "*.doc;*.docx", "Microsoft Word 文件", "*.ppt;*.pptx;*.pps;*.ppsx",
                                "Microsoft PowerPoint 文件", "*.eio;*.eis;*.eid;*.eip", "云帆通用文件"});

                if (files != null && files.length > 0) {
                    choose = files[0];
                }
            } else {
                if (fileChooser != null) {
                    return;
                }

                fileChooser = new OpenFileDialog(mc, this);
                // setSingleSelect is static, so it applies to OpenFileDialog as a whole, not just
                // this instance.
                OpenFileDialog.setSingleSelect(false);
                FileFilter excelFilter = new FileFilter(new String[]{"xls", "xlsx"}, "Microsoft Excel 文件");
                fileChooser.addFilter(excelFilter);
                FileFilter wordFilter = new FileFilter(new String[]{"doc", "docx"}, "Microsoft Word 文件");
                fileChooser.addFilter(wordFilter);
                FileFilter pptFilter = new FileFilter(new String[]{"ppt", "pptx", "pps", "ppsx"}, "Microsoft PowerPoint 文件");
                fileChooser.addFilter(pptFilter);
                FileFilter eioFilter = new FileFilter(new String[]{"eio", " eis", "eid", "eip"}, "云帆通用文件");
                fileChooser.addFilter(eioFilter);
                fileChooser.setDialogTitle("链接到文件");
                fileChooser.setOkButtonText("确定");
                fileChooser.setOkTextAndMnemonic("确定", ' ');

                // The chooser opens where the current entry points, resolved against the
                // document's path, unless the entry is empty, starts with "#" or the field is
                // read-only, in which case it opens in the document's own directory; an entry
                // naming an existing file opens its parent folder.
                String currentPath = "";
                String target = fileField.getText().trim();
                if (fileField.isEditable() && !target.startsWith("#") && !target.equals("")) {
                    currentPath = AttrOps.resolvePath(0, mc.getWorkbook().getDocument().getFilePath(), target);
                }

                String path = "";
                String fileName = "";
                if (currentPath != null && currentPath.length() != 0) {
                    File file = new File(currentPath);
                    if (file.isDirectory()) {
                        path = currentPath;
                    } else if (file.isFile()) {
                        path = file.getParent();
                        fileName = file.getName();
                    }
                } else {
                    currentPath = mc.getWorkbook().getDocument().getFilePath();
                    if (currentPath != null) {
                        File file = new File(currentPath);
                        if (file.isFile()) {
                            path = file.getParent();
                        }
                    }
                }

                fileChooser.openPath(path);
                fileChooser.showWithoutRefresh();
                choose = fileChooser.getSelectedFile();
                fileChooser.releaseResources();
                fileChooser = null;
            }
            // The chosen file is stored relative to the document's path; OK is enabled unless the
            // result is exactly "#".
            if (choose != null) {
                String fullPath = choose.getPath();
                fileField.setEditable(true);
                String target = AttrOps.makeRelativePath(fullPath, mc.getWorkbook().getDocument().getFilePath());
                fileField.setText(target);
                linkTarget = target;
                if (autoFill) {
                    displayField.setText(target);
                }

                ok.setEnabled(!linkTarget.equals("#"));
                ok.requestFocus();
            }
        } else if (obj == changeButton) {
            if (this.eioChooser != null) {
                return;
            }

            // The suffix is everything after the first dot whenever the name has a dot, so
            // "a.b.eio" gives "b.eio"; an empty name defaults to "eio". It only decides whether
            // the filter is selected again.
            String fileSuffix = "";
            if (docNameField.getText() != null && !docNameField.getText().equals("")) {
                fileSuffix = docNameField.getText();
                if (fileSuffix.lastIndexOf('.') != -1) {
                    fileSuffix = fileSuffix.substring(fileSuffix.indexOf('.') + 1, fileSuffix.length());
                }
            } else {
                fileSuffix = "eio";
            }
            File choose = null;
            if (UIConstants.OS == 1) {
                File[] files = FileDialogs.chooseFiles(this, mc, false, false, linkData == null?"插入超链接":"编辑超链接", new String[]{"*.eio", "云帆Office 文件"});

                if (files != null && files.length > 0) {
                    choose = files[0];
                }
            } else {
                // The save dialog starts at the typed name resolved against the document's path,
                // or at the full-path area when no name has been typed.
                this.eioChooser = new FileSaveDialog(mc, this, 5);
                this.eioChooser.showAltButton("确定");
                FileFilter eioFilter = new FileFilter("eio", "云帆Office 文件");
                this.eioChooser.addFilter(eioFilter);
                this.eioChooser.selectFilter(eioFilter);
                this.eioChooser.disableNavButtons();
                if (fileSuffix.equalsIgnoreCase("eio")) {
                    this.eioChooser.selectFilter(eioFilter);
                }

                this.eioChooser.setDialogTitle("新建文档");
                if (docNameField.getText() != null && !docNameField.getText().equals("")) {
                    String fileName = docNameField.getText();
                    String filePath = AttrOps.resolvePath(0, mc.getWorkbook().getDocument().getFilePath(), fileName);
                    this.eioChooser.setPathFromFile(filePath);
                } else {
                    this.eioChooser.setPathFromFile(pathArea.getText());
                }

                this.eioChooser.show();
                choose = this.eioChooser.getSelectedFile();
                this.eioChooser.releaseResources();
                this.eioChooser = null;
            }
            // The name field receives the chosen full path and the path area its parent with
            // exactly one trailing separator; a parent ending in "." loses that dot, so
            // "/home/u/." becomes "/home/u/".
            if (choose != null) {
                String path = choose.getParent();
                String docname = choose.getPath();
                docNameField.setText(docname);
                if (path.endsWith(System.getProperty("file.separator"))) {
                    pathArea.setText(path);
                } else if (path.endsWith(".")) {
                    String newbie = path.substring(0, path.length() - 1);
                    pathArea.setText(newbie);
                } else {
                    pathArea.setText(path + System.getProperty("file.separator"));
                }

                if (autoFill) {
                    displayField.setText(docname);
                }

                docNameField.requestFocus();
                ok.setEnabled(true);
            }
        }

    }

    /**
     * Only when the host's context has kind 1, a "subChartEditor" attribute and an active text
     * editor does a new thread run BinderImpl with this dialog and that editor.
     */
    void startChartThread() {
        if (host != null) {
            AppContext2 mc = host.getIMainControl();
            if (mc != null && mc.getKind() == 1) {
                String subChart = "subChartEditor";
                Object object = mc.getAttribute(subChart);
                TextEditor an1 = EditorHelper.getActiveEditor(mc);
                if (object != null && an1 != null) {
                    new Thread(new BinderImpl(this, an1)).start();
                }
            }

        }
    }

    /**
     * Unless the entry ends in ".eio" or ".EIO", the text from the first "-" on is dropped before
     * "-" and the suffix are appended: "book-1" with "2" gives "book-2", while "x.eio" gives
     * "x.eio-2". A null suffix leaves the field untouched.
     */
    private void appendSuffix(String suffix) {
        if (suffix != null) {
            String target = fileField.getText();
            if (!target.endsWith(".eio") && !target.endsWith(".EIO")) {
                target = target.substring(0, target.indexOf("-"));
            }

            fileField.setText(target + "-" + suffix);
        }
    }

    /**
     * Builds a fresh HyperlinkData from the dialog's fields; the object passed to the constructor
     * is replaced, not modified.
     */
    private void prepareLinkData() {
        AppContext2 context = getMainControl();
        // For openMode 3 the single selected object's click and move actions are reset to -1 when
        // it has either, unless the context kind is 2.
        if (openMode == 3) {
            IShapeMediator media = context.getShapeMediator();
            ISolidObject[] objs = media != null ? media.getSelectedObjects() : null;
            if (objs != null && objs.length == 1) {
                ChartElement hyperLinkByPointer = objs[0].getActionClickByPointer();
                ChartElement hyperLinkByPointer2 = objs[0].getActionMoveByPointer();
                int mode = context.getKind();
                if (mode != 2 && (hyperLinkByPointer != null || hyperLinkByPointer2 != null)) {
                    objs[0].setActionClickPointer(-1);
                    objs[0].setActionMovePointer(-1);
                }
            }
        }
        linkData = new HyperlinkData(context);
        linkData.setDoorData(editorContext);
        // setup receives linkType before the "#" adjustment below, while the kind fields are
        // copied only once linkType has become 1.
        linkData.setup(context, linkType, linkTarget);
        linkData.setDisplayText(displayText);
        linkData.setR1C1(context.getWorkbook().isR1C1Style());
        linkData.setEditable(editable);
        linkData.setValid(valid);
        linkData.setTargetAddress(targetAddress);
        if (linkType == 0 && linkTarget.startsWith("#")) {
            linkType = 1;
        }

        // linkKind decides what is copied: 0 the sub-kind; 1 the sub-type, column index and sheet
        // name, plus range id and reference for linkSub 1 or subject text for linkSub 2; 2 the
        // path kind and sheet index with a reference type; 3 the sub-type and column index.
        if (linkType == 1) {
            linkData.setLinkKind(linkKind);
            if (linkKind == 0) {
                linkData.setLinkSubKind(linkSubKind);
            } else if (linkKind == 1) {
                linkData.setLinkSub(linkSub);
                linkData.setColumnIndex(columnIndex);
                linkData.setSheetName(sheetName);
                if (linkSub == 1) {
                    linkData.setRangeId(rangeId);
                    linkData.setRangeRef(rangeRef);
                } else if (linkSub == 2) {
                    linkData.setSubjectText(subjectText);
                }
            } else if (linkKind == 2) {

                linkData.setPathKind(pathKind);
                linkData.setSheetIndex(sheetIndex);
                // pathKind 2 stores rowIndex as the reference type, pathKind 0 stores 7 together
                // with cellIndex, and pathKind 1 stores 6.
                if (pathKind == 2) {
                    linkData.setRefType(rowIndex);
                } else if (pathKind == 0){
                    linkData.setRefType(7);
                    linkData.setCellIndex(cellIndex);
                } else if (pathKind == 1){
                    linkData.setRefType(6);
                }
            } else if (linkKind == 3) {
                linkData.setLinkSub(linkSub);
                linkData.setColumnIndex(columnIndex);
            }
        }

        // A file target whose formatted form contains ":", starts with two separators, or on
        // Unix-like systems starts with one separator is passed to AttrOps.fixPath.
        if (linkType == 0) {
            String target = linkData.getFormattedTarget(context);
            if (target.indexOf(":") >= 0 || target.startsWith(new StringBuilder(String.valueOf(File.separator)).append(File.separator).toString()) || AttrOps.isUnixLike() && target.startsWith(File.separator)) {
                AttrOps.fixPath(getMainControl(), target);
            }
        }

    }

    /**
     * Writes linkData over every cell of the first selected range as one compound edit registered
     * under the name "插入超链接". Returns false without writing when the memory check for the range
     * reports a problem; rows 2 to 5 by columns 1 to 3 are checked as 4 by 3.
     */
    protected boolean insertHyperlink(ObjectMediatorHub fs) {
        CompoundEdit cedit = new CompoundEdit();
        SpreadsheetView sview = (SpreadsheetView) fs.invoke(23, null);
        CellRange range = (CellRange) sview.getActiveSheet().getSelectionList().elementAt(0);
        SheetModel2 sm = sview.getActiveSheet();
        int k1 = range.getStartRow();
        int c1 = range.getStartCol();
        int k2 = range.getEndRow();
        int c2 = range.getEndCol();
        if (SheetUtils.checkMemoryForSize(1, (k2 - k1 + 1), (c2 - c1 + 1), true) != null) {
            return false;
        }
        // The view's lock is lifted only for the write and restored in finally, even when writing
        // throws.
        boolean wasLocked = sview.isLocked();
        sview.setLocked(false);
        try {
            sm.writeHyperlink(k1, c1, k2, c2, linkData, cedit);
            cedit.end();
            SheetFormulaUtil.applyToSheet(cedit, sview, "插入超链接");
        } finally {
            sview.setLocked(wasLocked);
        }
        return true;
    }

    /**
     * Called by the button groups. For the mode group it shows the card, focuses its input,
     * enables OK only for a usable entry and mirrors the entry into the display text while
     * autoFill holds; for the list group it switches lists and copies a selected entry into an
     * empty file field.
     */
    @Override
    public void selected(EButtonGroup group, int item) {
        selectedMode = item; // 记录用户选中的项索引
        if (group == modeGroup) {
            if (item ==  0) { // 判断哪个模式选项被选中
                cardLayout.show(cardPanel, "exitingCard");
                String text = fileField.getText();
                fileField.requestFocus();
                // A file entry counts only when it is non-blank and not a lone "#".
                if (text == null || text.trim().length() == 0 || text.equals("#")) {
                    ok.setEnabled(false);
                } else {
                    ok.setEnabled(true);
                }

                // Returning to the file card always switches its side list to inserted links.
                recentGroup.setSelectIndex(1);
                recentCardLayout.show(listCardPanel, "InsertedCard");
                if (autoFill) {
                    displayField.setText(text);
                }
            } else if (item == 1) {
                cardLayout.show(cardPanel, "placeCard");
                String text = positionField.getText();
                positionField.requestFocus();
                // The position text is not trimmed, so a few spaces still enable OK.
                if (text == null || text.length() == 0) {
                    ok.setEnabled(false);
                } else {
                    ok.setEnabled(true);
                }

                if (autoFill) {
                    displayField.setText(text);
                }
            } else if (item == 2) {
                cardLayout.show(cardPanel, "createCard");
                String text = docNameField.getText();
                docNameField.requestFocus();
                if (text == null) {
                    ok.setEnabled(false);
                } else {
                    text = text.trim();
                    // A new-document name must be non-empty after trimming and must not start with
                    // a dot, so ".eio" keeps OK disabled.
                    ok.setEnabled(text.length() > 0 && text.charAt(0) !=  '.');
                }

                if (autoFill) {
                    displayField.setText(text);
                }
            } else if (item == 3) {
                cardLayout.show(cardPanel, "emailCard");
                String text = mailField.getText();
                mailField.requestFocus();
                if (text == null || text.trim().length() == 0) {
                    ok.setEnabled(false);
                } else {
                    ok.setEnabled(true);
                }

                // The display shows "address?subject=subject" once a subject has been typed.
                if (autoFill) {
                    text = mailField.getText();
                    String subject = subjectField.getText();
                    if (subject.length() > 0) {
                        displayField.setText(text + "?subject=" + subject);
                    } else {
                        displayField.setText(text);
                    }
                }
            }
        } else if (group == recentGroup) {
            // An existing file entry is never overwritten here; a list selection is copied only
            // into an empty field.
            if (item == 0) {
                recentCardLayout.show(listCardPanel, "recentCard");
                Object selection = recentList.getSelectedValue();
                if (selection == null && fileField.getText().equals("")) {
                    ok.setEnabled(false);
                    return;
                }

                if (selection != null && fileField.getText().equals("")) {
                    if (autoFill) {
                        displayField.setText(selection.toString());
                    }

                    fileField.setText(selection.toString());
                    ok.setEnabled(true);
                }
            } else if (item == 1) {
                recentCardLayout.show(listCardPanel, "InsertedCard");
                Object selection = insertedList.getSelectedValue();
                if (selection == null && fileField.getText().equals("")) {
                    ok.setEnabled(false);
                    return;
                }

                if (selection != null && fileField.getText().equals("")) {
                    if (autoFill) {
                        displayField.setText(selection.toString());
                    }

                    fileField.setText(selection.toString());
                    ok.setEnabled(true);
                }
            }
        }

    }

    /**
     * Returns a directory that always ends with a separator: the active document's folder when its
     * path has a separator beyond position 0, else the configured document directory, else
     * user.dir, else "C:" plus the separator.
     */
    private String getDefaultDirectory() {
        String directory = getMainControl().getWorkbook().getDocument().getFilePath();
        if (directory != null && directory.length() > 0) {
            int i = directory.lastIndexOf(File.separator);
            if (i > 0) {
                return directory.substring(0, i + 1);
            }
        }

        directory = getMainControl().getOptions().getDocumentDir();
        if (directory != null && directory.length() > 0) {
            if (!directory.endsWith(File.separator)) {
                directory = directory.concat(File.separator);
            }
        } else {
            directory = System.getProperty("user.dir");
            String separator = System.getProperty("file.separator");
            if (directory == null || directory.equals("")) {
                directory = new StringBuilder("C:").append(separator).toString();
            }

            if (!directory.endsWith(separator)) {
                directory = new StringBuilder(String.valueOf(directory)).append(separator).toString();
            }
        }

        return directory;
    }

    /**
     * Turns the typed name into a full ".eio" path, writes it back to the name field and decides
     * whether the new document can be used, creating it through createLinkFile when needed;
     * "report" with path area "/home/u/" becomes "/home/u/report.eio".
     */
    private boolean checkFileName() {
        String path = pathArea.getText();
        String filename = docNameField.getText();
        int blankSpaceNum = 0;
        // Leading spaces are cut here and trim() removes the rest, so "  a b " becomes "a b".
        if (filename.indexOf(' ') != -1 && filename.startsWith(" ")) {
            for (int i = 0; i < filename.length(); i++) {
                if (filename.charAt(i) !=  ' ') {
                    blankSpaceNum = i;
                    break;
                }
            }
        }

        if (blankSpaceNum != 0) {
            filename = filename.substring(blankSpaceNum, filename.length());
        }

        filename = filename.trim();
        // The ".eio" check ignores case, so "A.EIO" is kept as it is.
        if (!filename.toLowerCase().endsWith(".eio")) {
            filename = new StringBuilder(String.valueOf(filename)).append(".eio").toString();
        }

        // After '/' becomes the platform separator, a name containing a separator is resolved
        // against the document's path, while a plain name is appended to the path area.
        filename = filename.replace('/', File.separatorChar);
        if (filename.indexOf(System.getProperty("file.separator")) < 0) {
            resolvedPath = new StringBuilder(String.valueOf(path)).append(filename).toString();
        } else {
            resolvedPath = AttrOps.resolvePath(0, getMainControl().getWorkbook().getDocument().getFilePath(), filename);
        }

        docNameField.setText(resolvedPath);
        // The display follows the path while autoFill holds, and displayText takes the path only
        // when it was blank.
        if (autoFill || displayText.trim().length() == 0) {
            if (displayText.trim().length() == 0) {
                displayText = resolvedPath;
            }

            displayField.setText(resolvedPath);
        }

        // An existing file needs confirmation (choice 0) and is then refused when any document
        // open in any AppContext2 instance has the same path or AppState reports it locked;
        // otherwise it is accepted without creating anything when getFullPath returns a non-empty
        // string, and created when it does not.
        targetFile = new File(resolvedPath);
        if (targetFile.exists()) {
            int choice = MessageBox.showConfirm(this, "w50041", resolvedPath, "");
            if (choice == 0) {
                path = targetFile.getPath();
                boolean isOpened = false;
                getMainControl();
                Vector ctxs = AppContext2.instances;
                int i;
                int i2;
                if (ctxs != null && ctxs.size() > 0) {
                    for (i = 0; i < ctxs.size(); ++i) {
                        Vector docs = ((AppContext2) ctxs.get(i)).getWorkbook()
                                .getDocuments();
                        for (i2 = 0; i2 < docs.size(); ++i2) {
                            if (path.equals(((Document2) docs.get(i2)).getPath())) {
                                isOpened = true;
                                break;
                            }
                        }
                    }
                }

                if (!isOpened && AppState.isLocked(new File(path))) {
                    isOpened = true;
                }

                if (!isOpened) {
                    int length = 0;
                    length = getMainControl().getWorkbook().getFullPath(path).length();
                    if (length > 0) {
                        return true;
                    }

                    return createLinkFile();
                }

                MessageBox.show("e10138");
            }

            return false;
        } else {
            // For a new file the base name before the last dot must be non-empty, must not start
            // with a dot and must contain none of \ / : * ? " < > |; the path must be absolute and
            // the name at most 215 characters, and a relative path fails without a message.
            String name = targetFile.getName();
            int extIndex = name.lastIndexOf(".");
            if (extIndex <= 0) {
                MessageBox.show("e10138");
                return false;
            } else {
                name = name.substring(0, extIndex);
                if (name.charAt(0) !=  '.' && name.indexOf('\\') < 0 && name.indexOf('/') < 0 && name.indexOf(':') < 0 && name.indexOf('*') < 0 && name.indexOf('?') < 0 && name.indexOf('\"') < 0 && name.indexOf('<') < 0 && name.indexOf('>') < 0 && name.indexOf('|') < 0) {
                    if (!targetFile.isAbsolute()) {
                        return false;
                    } else if (targetFile.getName().length() > 215) {
                        MessageBox.show("w10761");
                        return false;
                    } else {
                        return createLinkFile();
                    }
                } else {
                    MessageBox.show("e10138");
                    return false;
                }
            }
        }
    }

    /**
     * True when every character is an ASCII space or an ideographic space (U+3000); an empty
     * string counts as blank.
     */
    private boolean isBlank(String str) {
        for (int i = 0; i < str.length(); ++i) {
            char chr = str.charAt(i);
            if (chr != '　' && chr != ' ') {
                return false;
            }
        }

        return true;
    }

    /**
     * Reads the file-card entry and classifies it, possibly changing actionIndex and the location
     * fields; every path returns true, so the OK handler always continues.
     */
    private boolean parseFieldText() {
        linkTarget = fileField.getText().trim();
        String path = getMainControl().getWorkbook().getDocument().getFilePath();
        // A leading "#" means a place in a document unless, for linkType 0, a file of that name
        // exists relative to the document's path.
        if (linkTarget.startsWith("#")) {
            boolean exists = false;
            if (linkType ==  0) {
                String pathname = AttrOps.resolvePath(0, path, linkTarget);
                File file = new File(pathname);
                if (file.exists()) {
                    exists = true;
                    if (autoFill) {
                        displayText = linkTarget;
                    }
                }
            }

            // The "#" is dropped and the rest becomes a cell location, sub-kind 0 when it contains
            // "!" and 1 otherwise; "#Sheet2!B3" becomes target "Sheet2!B3" with actionIndex 1.
            if (!exists) {
                String tmp = linkTarget;
                linkTarget = "";
                if (tmp.length() > 1) {
                    linkTarget = tmp.substring(1);
                }

                linkKind = 0;
                actionIndex = 1;
                linkSubKind = linkTarget.indexOf('!') >= 0 ? 0 : 1;
                // A name without "!" that is not a known sheet becomes a kind 1, sub-type 2 link:
                // subjectText gets the bare name, the target keeps its "#", and actionIndex
                // returns to 0 so linkType is not updated until prepareLinkData switches it. A new
                // link takes editorContext.size() as its column index.
                if (linkSubKind == 1) {
                    SpreadsheetView sview = getMainControl().getWorkbook().getDocument().getActiveSheet();
                    if (sview != null && AttrOps.isKnownSheet(linkTarget, sview.getSheetNames())) {
                        return true;
                    }

                    subjectText = linkTarget;
                    linkTarget = tmp;
                    linkKind = 1;
                    if (linkData == null) {
                        columnIndex = editorContext.size();
                    }

                    linkSub = 2;
                    actionIndex = 0;
                    return true;
                }

                return true;
            } else {
                return true;
            }
        } else {
            if (autoFill) {
                displayText = linkTarget;
            }

            String lcase = linkTarget.toLowerCase();
            // A "mailto:" prefix in any case is removed and the entry becomes a mail link; an
            // entry with character code 64 and no path separator or "/" is also taken as mail but
            // kept unchanged; anything else is made relative to the document's path for linkType
            // 0.
            if (lcase.startsWith("mailto:")) {
                actionIndex = 3;
                linkTarget = linkTarget.substring(7);
            } else if (lcase.indexOf(64) >= 0 && lcase.indexOf(File.separatorChar) < 0 && lcase.indexOf('/') < 0) {
                actionIndex = 3;
                return true;
            } else {
                if (linkType ==  0) {
                    linkTarget = AttrOps.makeRelativePath(linkTarget, path);
                }

                return true;
            }
        }
        return true;
    }

    /**
     * Checks a location typed or picked on the place card; only kind 0 cell targets are examined,
     * other kinds pass straight through.
     */
    private boolean validateInsertedRef() {
        if (linkTarget == null) {
            linkTarget = positionField.getText();
        }

        if (linkKind == 0) {
            SpreadsheetView sview = getMainControl().getWorkbook().getDocument()
                    .getActiveSheet();
            if (sview == null) {
                MessageBox.show("w10071");
                return false;
            } else {
                // The field text overrides any target set by the tree. A known sheet name is
                // accepted as it is; otherwise the text must parse as a range and contain "!".
                linkTarget = positionField.getText();
                String[] sheets = sview.getSheetNames();
                if (!AttrOps.isKnownSheet(linkTarget, sheets)) {
                    SheetModel2 sheetModel2 = sview.getActiveSheet();
                    CellRange cr = CellReferenceParser.parseAtRangeDefault(linkTarget, sheetModel2, 0, 0);
                    if (cr == null) {
                        MessageBox.show("w10071");
                        positionField.requestFocus();
                        return false;
                    } else {
                        int l = linkTarget.lastIndexOf('!');
                        if (l == -1) {
                            MessageBox.show("w10071");
                            positionField.requestFocus();
                            return false;
                        } else {
                            String sheetName = linkTarget.substring(0, l);
                            sheetName = AttrOps.unquoteSheetName(sheetName);
                            SheetModel2 sm = sview.findSheetModel(sheetName);
                            // The named sheet must exist, be visible and have getMaxRow between 1
                            // and 99999; reference types 107 and 15 are refused.
                            if (sm != null && sm.getMaxRow() > 0 && sm.getMaxRow() < 100000 && !sm.isHidden()) {
                                short type = cr.getType();
                                if (type ==  107 || type ==  15) {
                                    MessageBox.show("w10071");
                                    positionField.requestFocus();
                                    return false;
                                }

                                // The target is rebuilt as the typed sheet prefix including "!"
                                // plus getRefText for the parsed rectangle in the workbook's
                                // current style, so every accepted reference comes out in one
                                // form.
                                String range = linkTarget.substring(0, l + 1);
                                int col1 = cr.startColumn;
                                int col2 = cr.endColumn;
                                int row1 = cr.startRow;
                                int row2 = cr.endRow;
                                String tref = SheetUtils.getRefText(0, 0, col1, row1, col2 - col1 + 1, row2 - row1 + 1, getMainControl().getWorkbook().isR1C1Style(), getMainControl().getWorkbook().isR1C1Style());
                                tref = range.concat(tref);
                                linkTarget = tref;
                                if (autoFill) {
                                    if (!linkTarget.equals(displayText)) {
                                        displayText = linkTarget;
                                    }
                                }
                            } else {
                                MessageBox.show("w10071");
                                // Only this failure also sets cancelled back to true.
                                cancelled = true;
                                return false;
                            }
                        }
                    }
                }
            }
        }

        // The condition holds only for an empty display text; text made of spaces is kept.
        if (displayText.trim().length() == 0 && displayText.length() == 0) {
            displayText = linkTarget;
        }

        editable = positionField.isEditable();
        cancelled = false;
        return true;
    }

    /**
     * checkFileName runs first and rewrites the name field with the full path; the target is then
     * that path relative to the document, set even when the check failed.
     */
    private boolean validateNewDoc() {
        boolean res = checkFileName();
        if (docNameField != null) {
            linkTarget = AttrOps.makeRelativePath(docNameField.getText(), getMainControl().getWorkbook().getDocument().getFilePath());
        } else {
            linkTarget = "";
        }

        return res;
    }

    private void applyMailto() {
        String text = mailField.getText();
        String lcase = text.toLowerCase();
        if (lcase.length() > 0 && !lcase.startsWith("mailto:")) {
            text = "mailto:".concat(text);
            if (autoFill) {
                displayText = text;
                String subject = subjectField.getText();
                if (subject.length() > 0) {
                    displayText = displayText + "?subject=" + subject;
                }
            }
        }

        String subject = subjectField.getText();
        if (subject.length() == 0) {
            linkTarget = text;
        } else {
            linkTarget = text + "?subject=" + subject;
        }

        if (displayText.trim().length() == 0) {
            displayText = linkTarget;
        }

        AttrOps.saveMailLink(getMainControl(), linkTarget);
    }

    /**
     * Each selected toggle overwrites actionIndex in turn, so the last selected one wins and none
     * selected leaves the previous value.
     */
    private void updateModeFromToggles() {
        if (originalFileToggle.isSelected()) {
            actionIndex = 0;
        }

        if (insertPositionToggle.isSelected()) {
            actionIndex = 1;
        }

        if (newDocumentToggle.isSelected()) {
            actionIndex = 2;
        }

        if (mailToggle.isSelected()) {
            actionIndex = 3;
        }

    }

    /**
     * Creates the new document of the current context kind at targetFile. When it is to be edited
     * now in new-document mode, saving, registering and showing are skipped here and the OK
     * handler looks it up by path; any exception shows an error and returns false.
     */
    private boolean createLinkFile() {
        try {
            AppState creator = new AppState(getMainControl());
            int mode = getMainControl().getKind();
            Document2 document = creator.createDocument(targetFile, mode, true);
            if (!editNowRadio.isSelected() || actionIndex != 2) {
                creator.finishSave();
                getMainControl().getWorkbook().register(document);
                document.show();
            }

            return true;
        } catch (Exception e) {
            MessageBox.show("e10138");
            return false;
        }
    }

    /**
     * Holds the data built at the last confirm; before that, the object given to the constructor.
     */
    public HyperlinkData getLinkData() {
        return linkData;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * True only after OK or a tree double-click has completed delivery.
     */
    @Override
    public boolean isOK() {
        return okPressed;
    }

    /**
     * Set only by the delete button in openMode 2 without a host.
     */
    public boolean isDeleteRequested() {
        return removeRequested;
    }

    /**
     * Detaches the listeners the constructor registered and drops editorContext, after which
     * getMainControl resolves through the host or the window's context.
     */
    @Override
    public void extraAction() {
        displayField.removeKeyListener(this);
        toggleHolder.removeKeyListener(this);
        sheetTree.removeKeyListener(this);
        sheetTree.removeTreeSelectionListener(this);
        sheetTree.removeMouseListener(this);
        mailField.getTextModel().removeTextEventListener(this);
        subjectField.getTextModel().removeTextEventListener(this);
        docNameField.getTextModel().removeTextEventListener(this);
        positionField.getTextModel().removeTextEventListener(this);
        fileField.getTextModel().removeTextEventListener(this);
        recentList.removeListSelectionListener(this);
        insertedList.removeListSelectionListener(this);
        mailHistoryList.removeListSelectionListener(this);
        modeGroup.removeEButtonGroupListener(this);
        recentGroup.removeEButtonGroupListener(this);
        createGroup.removeEButtonGroupListener(this);
        ok.removeActionListener(this);
        hintButton.removeActionListener(this);
        newDocumentToggle.removeActionListener(this);
        browseButton.removeActionListener(this);
        recentToggle.removeActionListener(this);
        insertLinkToggle.removeActionListener(this);
        changeButton.removeActionListener(this);
        if (deleteButton != null) {
            deleteButton.removeActionListener(this);
        }

        setButton(null, null);
        editorContext = null;
    }

    /**
     * Key code 27 on the tree clears the target and display text and closes without changing
     * cancelled. Alt with key code 67 focuses the recent list and selects its first item when the
     * last group selection had index 0; selectedMode records indexes from all three groups.
     */
    @Override
    public void keyPressed(KeyEvent key) {
        if (key.getSource() == sheetTree && key.getKeyCode() == 27) {
            linkTarget = null;
            displayText = null;
            close();
        }

        int keyCode = key.getKeyCode();
        boolean flag = key.isAltDown();
        if (keyCode == 67 && flag && selectedMode== 0) {
            recentList.requestFocus();
            recentList.setSelectedIndex(0);
        }

    }

    /**
     * autoFill resumes only when the display field is empty again, spaces counting as empty
     * outside rawText mode, so typing "x" stops it and deleting back to "" restores it.
     */
    @Override
    public void keyReleased(KeyEvent key) {
        if (key.getSource() == displayField) {
            String text = displayField.getText();
            if (!rawText) {
                text = text.trim();
            }

            autoFill = text.length() == 0;
        }

    }

    /**
     * Both display-field key handlers apply the same empty-field rule for autoFill.
     */
    @Override
    public void keyTyped(KeyEvent key) {
        Object obj = key.getSource();
        if (obj == displayField) {
            String text = displayField.getText();
            if (!rawText) {
                text = text.trim();
            }

            autoFill = text.length() == 0;
        } else if (obj == fileField) {
            char ch = key.getKeyChar();
            if (ch == '.' && fileField.getText().concat(".").equals("www.")) {
                fileField.setText("http://www");
                if (displayField.isEditable() && fileField.getText().equals(displayField.getText())) {
                    displayField.setText("http://www");
                }
            }
        }

    }

    // 列表选中项改变时同步链接目标与显示文字
    @Override
    public void valueChanged(ListSelectionEvent ent) {
        Object obj = ent.getSource(); // 获取事件源对象
        if (obj == recentList) { // 如果事件来源是最近文件列表
            Object value = recentList.getSelectedValue(); // 获取选中的文件路径
            if (value == null) { // 如果没有选中任何文件
                return; // 直接返回
            }

            String text = value.toString(); // 将选中的路径转换为字符串
            String path = getMainControl().getWorkbook().getDocument().getFilePath(); // 获取当前工作簿的路径
            String target = AttrOps.makeRelativePath(text, path); // 生成相对路径
            fileField.setEditable(true); // 设置文件路径文本框可编辑
            if (autoFill) { // 如果启用了自动填充
                displayField.setText(target); // 将显示字段设置为目标路径
            }

            fileField.setText(target); // 设置文件路径文本框的新路径
            linkTarget = target; // 更新链接目标路径
            ok.setEnabled(true); // 启用确定按钮
        } else if (obj == insertedList) { // 如果是插入链接列表
            Object value = insertedList.getSelectedValue(); // 获取选中的插入项
            if (value == null) { // 如果没有选中任何插入项
                return; // 直接返回
            }

            String text = value.toString(); // 将选中的插入项转换为字符串
            String path = getMainControl().getWorkbook().getDocument().getFilePath(); // 获取当前工作簿的路径
            String target = AttrOps.makeRelativePath(text, path); // 生成相对路径
            fileField.setEditable(true); // 设置文件路径文本框可编辑
            if (autoFill) { // 如果启用了自动填充
                displayField.setText(target); // 将显示字段设置为目标路径
            }

            fileField.setText(target); // 设置文件路径文本框的新路径
            linkTarget = target; // 更新链接目标路径
            ok.setEnabled(true); // 启用确定按钮
        } else if (obj == mailHistoryList) { // 如果是邮件历史列表
            String text = String.valueOf(mailHistoryList.getSelectedValue()); // 获取选中的邮件地址
            int idx = text.indexOf("?subject="); // 查找邮件地址中的主题部分
            if (idx > 0) { // 如果存在主题
                mailField.setText(text.substring(0, idx)); // 设置邮件地址到文本框
                subjectField.setText(text.substring(idx + "?subject=".length())); // 设置主题到文本框
            } else { // 如果不存在主题
                mailField.setText(text); // 设置完整的邮件地址到邮件文本框
                subjectField.setText(""); // 清空主题文本框
            }

            if (autoFill) { // 如果启用了自动填充
                displayField.setText(text); // 将显示字段设置为邮件地址
            }

            ok.setEnabled(true); // 启用确定按钮
        }

    }

    /**
     * Maps a tree selection onto the location fields; a cleared selection falls back to the old
     * lead path and is reselected, so a row stays selected.
     */
    @Override
    public void valueChanged(TreeSelectionEvent ent) {
        Object obj = ent.getSource();
        int idx;
        if (obj == sheetTree) {
            TreePath cur = ent.getNewLeadSelectionPath();
            if (cur == null) {
                cur = ent.getOldLeadSelectionPath();
            }

            sheetTree.setSelectionPath(cur);
            if (cur != null) {
                // Any earlier preview is cleared before the new node is examined.
                if (previewImagePanel != null) {
                    previewImagePanel.setContentEditor(null);
                    previewPanel.repaint();
                }

                SheetNode node = (SheetNode) cur.getLastPathComponent();
                String text = node.getLinkText();
                int type = node.getNodeType();
                // Node types with bit 0x100 are linkable; the low four bits give linkKind and bits
                // 0xf0 the sub-type, so 0x110 is kind 0 with sub-type 0x10. Other or negative
                // types disable OK and clear the position field.
                if (type >= 0 && (type & 0x100) != 0) {
                    idx = type & 0xf;
                    // idx2 用于判断子类型
                    int idx2 = type & 0xf0;
                    linkKind = idx;
                    ok.setEnabled(true);
                    if (idx == 0) {
                        linkTarget = text;
                        // Sub-type 0x10 appends "!R1C1" or "!A1" in the workbook's style and
                        // leaves the field editable; 0x20 keeps the bare name read-only.
                        if (idx2 == 0x10) {
                            linkSubKind = 0;
                            positionField.setEditable(true);
                            if (getMainControl().getWorkbook().isR1C1Style()) {
                                linkTarget = new StringBuilder(String.valueOf(text)).append("!R1C1").toString();
                            } else {
                                linkTarget = new StringBuilder(String.valueOf(text)).append("!A1").toString();
                            }
                        } else if (idx2 == 0x20) {
                            linkSubKind = 1;
                            positionField.setEditable(false);
                        }

                        positionField.setText(linkTarget);
                        if (autoFill) {
                            displayField.setText(positionField.getText());
                        }
                        return;
                    } else if (idx == 1) {
                        // The sheet name comes from the nearest ancestor whose node type is 1;
                        // sub-type 0x20 adds range id and reference, and 0x30 the subject text.
                        linkTarget = text;
                        columnIndex = node.getIndex();
                        for (SheetNode parent = (SheetNode) node.getParent(); parent != null; parent = (SheetNode) parent.getParent()) {
                            if (parent.getNodeType() == 1) {
                                sheetName = parent.getLinkText();
                                break;
                            }
                        }

                        if (autoFill) {
                            displayField.setText(text);
                        }

                        positionField.setEditable(false);
                        positionField.setText(text);
                        linkSub = 0;
                        if (idx2 == 0x20) {
                            linkSub = 1;
                            rangeId = node.getRangeId();
                            rangeRef = node.getRangeRef();
                            return;
                        }
                        if (idx2 == 0x30) {
                            linkSub = 2;
                            subjectText = text;
                        }
                        return;
                    } else if (idx == 2) {
                        // Character codes 10 and 11 become spaces before the text is used.
                        if (text != null) {
                            boolean replaced = false;
                            char[] c = text.toCharArray();
                            for (int i = 0; i < c.length; ++i) {
                                if (c[i] == 11 || c[i] == 10) {
                                    replaced = true;
                                    c[i] = ' ';
                                }
                            }
                            text = replaced ? String.valueOf(c) : text;
                        }

                        linkTarget = text;
                        if (autoFill) {
                            displayField.setText(text);
                        }

                        positionField.setEditable(false);
                        positionField.setText(text);
                        sheetIndex = node.getIndex();
                        // pathKind 0 previews the object at the node's cell index in the view
                        // opened for sheetIndex.
                        if (idx2 == 0x10) {
                            pathKind = 0;
                            cellIndex = node.getCellIndex();
                            SheetContext sd = (SheetContext) getMainControl().getViewManager().openView(null, 2, sheetIndex).queryView(46, null);
                            if (sd == null) {
                                return;
                            }

                            ObjectData data = sd.getObjectByIndex(cellIndex);
                            if (data != null) {
                                ContentEditor editor = ShapeUtil.getEditorFactory();
                                editor.setContentObject(data);
                                if (previewImagePanel == null) {
                                    previewImagePanel = new PreviewPanel(this, editor);
                                    previewPanel.add(previewImagePanel);
                                } else {
                                    previewImagePanel.setContentEditor(editor);
                                }

                                layoutPreview(sd);
                                int imgWidth = previewImagePanel.getWidth();
                                int imgHeight = previewImagePanel.getHeight();
                                float scaleX = (float) imgWidth / (float) sd.getDisplaySize().width;
                                float scaleY = (float) imgHeight / (float) sd.getDisplaySize().height;
                                previewImagePanel.setScaledSize(imgWidth, imgHeight, scaleX, scaleY);
                                previewImagePanel.repaint();
                            }
                            return;
                        } else if (idx2 == 0x20) {
                            pathKind = 1;
                            SheetContext sd = (SheetContext) getMainControl().getViewManager().openView(null, 2, sheetIndex).queryView(46, null);
                            if (sd == null) {
                                return;
                            }

                            // pathKind 1 finds the item whose key equals the target and uses its
                            // first slide id as cellIndex; an item without ids ends with no
                            // preview, and no match keeps the previous cellIndex.
                            ItemList pagemngr = sd.getItemList();
                            if (pagemngr == null) {
                                return;
                            }

                            // 有页面管理器
                            if (pagemngr != null && pagemngr.getCount() > 0) {
                                Item[] pages = pagemngr.getItems();
                                if (pages == null) {
                                    return;
                                }

                                for (int i = 0; i < pages.length; ++i) {
                                    if (linkTarget.equals(pages[i].getKey())) {
                                        int[] pids = pages[i].getSlideIds();
                                        if (pids != null && pids.length !=  0) {
                                            cellIndex = pids[0];
                                            break;
                                        }
                                        return;
                                    }
                                }
                            }

                            ObjectData data = sd.getObjectByIndex(cellIndex);
                            if (data != null) {
                                ContentEditor editor = ShapeUtil.getEditorFactory();
                                editor.setContentObject(data);
                                if (previewImagePanel == null) {
                                    previewImagePanel = new PreviewPanel(this, editor);
                                    previewPanel.add(previewImagePanel);
                                } else {
                                    previewImagePanel.setContentEditor(editor);
                                }

                                layoutPreview(sd);
                                int imgWidth = previewImagePanel.getWidth();
                                int imgHeight = previewImagePanel.getHeight();
                                float scaleX = (float) imgWidth / (float) sd.getDisplaySize().width;
                                float scaleY = (float) imgHeight / (float) sd.getDisplaySize().height;
                                previewImagePanel.setScaledSize(imgWidth, imgHeight, scaleX, scaleY);
                                previewImagePanel.repaint();
                            }
                        } else if (idx2 == 0x30) {
                            // pathKind 2 previews through refreshPreview, which reads linkTarget
                            // as a jump action name.
                            pathKind = 2;
                            rowIndex = node.getRowIndex();
                            refreshPreview();
                        }

                    } else if (idx == 3) {
                        // Kind 3 always targets the top of the document with sub-type 0.
                        String docPath = "文档顶部";
                        linkTarget = docPath;
                        columnIndex = node.getIndex();
                        if (autoFill) {
                            displayField.setText(docPath);
                        }

                        positionField.setEditable(false);
                        positionField.setText(docPath);
                        linkSub = 0;
                        return;
                    }
                    // 不可用类型
                } else {
                    ok.setEnabled(false);
                    positionField.setText("");
                    positionField.setEditable(false);
                }
            }

        }
    }

    @Override
    public void mouseClicked(MouseEvent me) {
    }

    @Override
    public void mouseEntered(MouseEvent me) {
    }

    @Override
    public void mouseExited(MouseEvent me) {
    }

    /**
     * A double-click on a tree row while OK is enabled acts as OK but skips the per-mode checks.
     */
    @Override
    public void mousePressed(MouseEvent mse) {
        if (mse.getSource() == sheetTree && mse.getClickCount() ==  2 && ok.isEnabled()) {
            TreePath tpath = sheetTree.getPathForLocation(mse.getX(), mse.getY());
            if (tpath == null) {
                return;
            }

            updateModeFromToggles();
            if (actionIndex == 1) {
                TreePath path = sheetTree.getSelectionPath();
                Object obj = path.getLastPathComponent();
                if (obj instanceof SheetNode) {
                    int type = ((SheetNode) obj).getNodeType();
                    // In place mode, node types up to 15 are refused; every type carrying bit
                    // 0x100 is above that.
                    if (type <= 15) {
                        return;
                    }
                }
            }

            linkType = actionIndex;
            valid = displayField.isEditable();
            editable = positionField.isEditable();
            // The field text is taken unless rawText is on and it holds a line break; hasLineBreak
            // also clears autoFill in that case.
            if (!rawText || !hasLineBreak(displayField.getText())) {
                displayText = displayField.getText();
            }

            if (displayText.trim().length() == 0) {
                displayText = linkTarget;
            }

            prepareLinkData();
            AppContext2 mc = getMainControl();
            // Unlike OK, the host field is not consulted here: openMode 0 writes into the
            // spreadsheet, 1 goes to the host, 3 to a shape, and 2 leaves the data for the caller.
            if (openMode == 0) {
                ObjectMediatorHub fs = mc.getMediatorHub();
                if (!insertHyperlink(fs)) {
                    return;
                }
            } else if (openMode == 1) {
                sendLinkToHost();
            } else if (openMode == 3) {
                IShapeMediator media = mc.getShapeMediator();
                ISolidObject[] objs = media.getSelectedObjects();
                if (objs != null && objs.length == 1 && objs[0].getDataByPointer() instanceof JalsaLioData && media.getView().isEditing()) {
                    objs = ((JalsaLioData) objs[0].getDataByPointer()).getContent().getMediator().getSelectedObjects();
                }

                objs = ShapeObjectUtils.getSelectedChildren(objs);
                // Needs at least one selected child. Inside JalsaLio editing, the selection comes
                // from the element's own mediator.
                objs[0].setHyperLinkByPointer(getLinkData());
            }

            cancelled = false;
            okPressed = true;
            close();
            startChartThread();
        }

    }

    @Override
    public void mouseReleased(MouseEvent me) {
    }

    /**
     * Text changes run the shared update with changed set, which allows the automatic "mailto:"
     * prefix.
     */
    @Override
    public void onTextChanged(app.doc.model.TextEvent evt) {
        updateFromEditor(evt, true);
    }

    /**
     * Shared by change and selection events; the focus owner decides which input the text belongs
     * to, because events from every listened field arrive here.
     */
    private void updateFromEditor(app.doc.model.TextEvent evt, boolean changed) {
        // Reads from offset 0 up to one before the area length.
        String text = evt.getDocument().getString(0L, evt.getDocument().getAreaLength(0L) - 1L);
        Component comp = getFocusOwner();
        // In the subject field, with autoFill, the address may get its "mailto:" prefix at once
        // and the display becomes "address?subject=text".
        if (comp == subjectField) {
            if (autoFill) {
                String mail = mailField.getText();
                String lcase = mail.toLowerCase();
                if (changed && lcase.length() > 0 && !lcase.startsWith("mailto:")) {
                    mail = "mailto:".concat(mail);
                    mailField.setText(mail);
                }

                if (text.length() > 0) {
                    displayField.setText(mail + "?subject=" + text);
                } else {
                    displayField.setText(mail);
                }
            }
        } else {
            if (autoFill) {
                displayField.setText(text);
            }

            String trimmed = text == null ? "" : text.trim();
            // Outside the tree and the position field an entry must be non-blank and, in mode 0,
            // not a lone "#"; for those two, any non-empty text enables OK, spaces included.
            if (comp != sheetTree && comp != positionField) {
                if (trimmed.length() != 0 && !isBlank(trimmed) && (actionIndex !=  0 || !trimmed.equals("#"))) {
                    ok.setEnabled(true);
                } else {
                    ok.setEnabled(false);
                }
            } else {
                ok.setEnabled(text.length() > 0);
            }

            if (comp == mailField) {
                if (autoFill) {
                    String subject = subjectField.getText();
                    if (subject.length() > 0) {
                        displayField.setText(trimmed + "?subject=" + subject);
                    }
                }

                String lcase = trimmed.toLowerCase();
                // For the address field the prefix is inserted later by run() through invokeLater,
                // after the current text event has been handled.
                if (changed && lcase.length() > 0 && !lcase.startsWith("mailto:")) {
                    SwingUtilities.invokeLater(this);
                }
            }
        }
    }

    /**
     * Inserts "mailto:" before an address that lacks it, clears the edit state when it is an
     * UndoManager2 and moves the caret to the end with notification and refresh off; "a@b" becomes
     * "mailto:a@b" with the caret at 10.
     */
    @Override
    public void run() {
        String text = mailField.getText();
        String lcase = text.toLowerCase();
        if (lcase.length() > 0 && !lcase.startsWith("mailto:")) {
            String tmp = "mailto:".concat(text);
            mailField.insertText(0L, "mailto:", null);
            CaretState caret = mailField.getEditState();
            if (caret instanceof UndoManager2) {
                ((UndoManager2) caret).clear();
            }

            EditCaretState armor = mailField.getCaretState();
            armor.setNotifying(false);
            armor.setRefreshing(false);
            armor.setCaretPosition(tmp.length());
            armor.setNotifying(true);
            armor.setRefreshing(true);
            if (autoFill) {
                String subject = subjectField.getText();
                if (subject.length() > 0) {
                    displayField.setText(tmp + "?subject=" + subject);
                }
            }
        }

    }

    /**
     * Besides testing for "\n" or "\r", clears autoFill in rawText mode when one is found; null
     * counts as no line break.
     */
    private boolean hasLineBreak(String text) {
        if (text == null) {
            return false;
        } else {
            boolean contain = text.contains("\n") || text.contains("\r");
            if (contain) {
                if (rawText) {
                    autoFill = false;
                }

                return contain;
            } else {
                return contain;
            }
        }
    }

    /**
     * Selection events reuse the change logic with changed false, so no prefix is added.
     */
    @Override
    public void onTextSelected(app.doc.model.TextEvent evt) {
        updateFromEditor(evt, false);
    }

    /**
     * Insert and remove events are ignored; only change and selection events update the dialog.
     */
    @Override
    public void onTextInserted(app.doc.model.TextEvent evt) {
    }

    @Override
    public void onTextRemoved(app.doc.model.TextEvent evt) {
    }
}
