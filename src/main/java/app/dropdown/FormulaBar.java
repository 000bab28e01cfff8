package app.dropdown;

import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import game.commonkit.SheetFormulaUtil;
import emo.commonkit.font.FontNames;
import emo.doors.Disposable;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SSAwtInvokeInterface;
import emo.interfaces.spreadsheet.SheetCommands;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import app.numfmt.ArgSeparator;
import formula.eval.FormulaFormatter;
import app.filter.view.AutoCompletePopup;
import app.attrs.CellFormat;
import app.doc.util.TextEditor;
import g.a4.n.event.RangeListener;
import app.view.text.caret.CaretState;
import app.text.kit.api.CellEditorInterface;
import app.ui3.ToolbarDirections;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartEditUtil;
import game.commonkit.ChartServices;
import game.commonkit.CompareContext;
import game.commonkit.ShapeObjectUtils;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import app.chart.data.ChartObject;
import app.doc.util.EditorHelper;
import app.view.control.ControlEditor;
import app.format2.DataSeries;
import app.graphics.GraphicObject;
import app.format2.PictureObject;
import app.sheet.paste.ClipItemFactory;
import app.sheet.fill.PrintNames;
import app.sheet.subtotal.AutoFilter;
import app.sheet.filter.DrawServer;
import app.sheet.edit.ProtectionHandler;
import app.sheet.edit.SheetUtil;
import app.text.layout.CellEditor2;
import app.chart.interaction.CommentShape;
import app.sheet.pivot.table.PivotTableManager;
import app.sheet.view.SheetView;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import java.awt.event.ActionEvent;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import emo.commonkit.font.FontUtils;
import emo.doors.ConfigStore;
import emo.interfaces.spreadsheet.ObjectView;
import app.hyperlink.dialog.WrappedObject;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.border2.CalcContext;
import app.sheet.dialog.function.FormulaHelpDialog;
import app.formula.dialog.FunctionArgsDialog;
import app.sheet.edit.ArgStateHolder;
import formula.eval.FormulaFillUtil;
import app.sheet.formula.text.BorderWidths;
import app.sheet.border2.ListTableView;
import g.a4.n.event.RangeEvent;
import app.sheet.drawing2.AttributeTable;
import app.doc.model.CellRef;
import sheet.edit.CompoundEdit;
import sheet.edit.UndoManager2;
import java.awt.KeyboardFocusManager;
import java.util.HashMap;
import app.attrs.RowSpanElement;
import app.format.presets.FormatConstants;
import app.numfmt.CellTextUtil;
import app.layout.BorderMatcher;
import app.sheet.edit.AddressFormat;
import app.sheet.edit2.MergeRegionManager;
import app.sheet.edit.MergeUtil;
import app.sheet.calc.RecalcController;
import formula.eval.CellEvaluator;
import sheet.formula.text.FormulaUtil;
import app.sheet.range.RangeHelper;
import emo.spreadsheet.AttributeStore;
import emo.system.MessageBox;
import emo.ebeans.EComboBox;
import emo.system.ComponentHelper;
import app.formula.dialog.FunctionDialog;
import app.value.CellValue;
import app.attrs.TextDocument;
import java.awt.Cursor;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import emo.ebeans.InstantBar;
import emo.ebeans.ScreenUtil;
import emo.system.CallbackHandler;
import emo.system.ErrorLog;
import emo.system.ShapeContextMenu;
import app.doc.util.EditEvent;
import app.media.MediaObject;
import app.sheet.drawing.RangeEditor;
import app.sheet.drawing.ValidationRule;
import app.sheet.edit2.DoorStateCache;
import app.filter.view.DataValidation;
import java.awt.Rectangle;
import javax.swing.plaf.basic.BasicComboBoxUI;
import app.calc.func.FunctionNames;
import app.text.table.FunctionLabels;
import app.sheet.subtotal.TableStyleManager;
import game.commonkit.CellReferenceParser;
import emo.doors.Document2;
import java.util.ArrayList;
import app.common.text.ReferenceLabels;
import app.doc.model.DocumentModel;
import app.sheet.selection.RangeSelector;
import app.attrs.AttributeSet2;
import app.text.attr.TextFormat;
import ui.LayoutMetrics;
import java.awt.event.KeyEvent;
import java.util.LinkedList;
import javax.swing.SwingUtilities;
import emo.doors.NumericDoorRange;
import emo.ebeans.PaintGraphics;
import app.command.parse.FormulaParser;
import formula.eval.CellDrawing;
import app.clipboard.SelectionEvent;
import app.filter.view.FunctionTipWindow;
import app.names.DefinedName;
import app.chart.interaction.EmbeddedShapeView;
import app.shape.select.SelectionMediator;
import java.awt.Graphics;

/**
 * 编辑栏：名称框、取消/输入/插入函数按钮以及公式编辑区域。
 *
 * Formula bar panel that shows the name box, the function list and the formula text for the
 * current selection. It recomputes that display state in setCommand and pushes it to the widgets
 * in refreshPanel.
 *
 * The formula bar panel of the spreadsheet: the in-cell editing text field,
 * the function-name dropdown and the autocomplete popups.
 *
 * 公式栏面板：公式输入、函数补全列表及参数提示。
 */
public class FormulaBar extends EPanel implements ActionListener, RangeListener,
    FocusListener, ItemListener, MouseListener,
    CellEditorInterface, KeyListener,
    SheetCommands, Disposable, SSAwtInvokeInterface
    {
    private int maxHeight;
    private int collapsedHeight;
    private int lineHeight;
    private String currentFunction;
    private long lastUpdateStamp;
    private long lastFlushStamp;
    private boolean disposed;
    private String[] argumentValues;
    private PopupController functionPopup;
    private CompletionPopup completionPopup;
    private AutoCompletePopup completionPopup2;
    private String cachedText;
    private int command;
    private int reservedValue;
    private boolean realTimeUpdateText;
    private String lastText;
    private FormulaFormatter formatter;
    private String[] suggestions;
    private int openParenIndex;
    private int closeParenIndex;
    private Color backgroundColor;
    private int lastTextLength;
    public boolean active;
    private boolean composing;
    private boolean ready = true;
    /**
     * 编辑区是否展开为多行
     */
    private boolean autoShow;
    /**
     * 默认高度
     */
    private int baseHeight = UIConstants.DPIAdjust(40);
    private JScrollPane editorScroll;
    private int startPos;
    private int endPos;
    private String lastDisplayText;
    private String previousFn;
    /**
     * 图标：用于切换编辑栏大小
     */
    private Icon collapseIcon;
    /**
     * 图标：用于切换编辑栏大小
     */
    private Icon icon;
    private EMenuItem insertMenuButton;
    private String cachedFormula;
    private DragHandle leftPanel;
    /**
     * 名称框宽度
     */
    private int caretPosition;
    private DragHandle dropdownModel;
    private int expandedHeight;
    private CellFormat cellFormat;
    private boolean callFlag;
    private String displayText = "";
    private String hintText = "";
    public TextEditor textEditor;
    private boolean funcFlag;
    /**
     * 名称框
     */
    CustomComboBox functionCombo;
    int minWidth;/*名称框最小宽度：8个中文字符+左右间隙*/
    ComboEditor editorComponent;
	/** The edit field of the formula bar */
	public MultiLineText editorField;
	/** Temporary storage */
	private StringBuffer buffer = new StringBuffer();
	/** The function list box */
	public FunctionListBox cellEditor2;
    ToolbarButton eventHub;
    JPanel nameArea;
    JPanel buttonArea;
    private WhiteIconButton cancelButton;
    WhiteIconButton acceptButton;
    private WhiteIconButton enterButton;
    boolean allowInput = true;
    boolean pendingFlag;
    boolean shown = true;
    boolean dirty;
    private Component focusComponent;
    boolean enabledFlag;
    boolean active2 = true;
    AppContext2 appContext;
    private LineBorder bottomBorder = new LineBorder(UIConstants.TOOLBAR_BOTTOM_COLOR);
    private boolean dirtyFlag;
    private String[] argInfo;
    private boolean caretMovedLeft;
    private boolean caretMovedRight = false;

    public FormulaBar(AppContext2 ment) {
        /*把应用程序的上下文对象暂存在这*/
        appContext = ment;
        int styleType = 0;
        Font font;
        if (styleType != 0) {
            font = new Font(UIConstants.FONT_NAME, Font.PLAIN,
                    (styleType != 0) ? UIConstants.FONT
                            .getSize() : UIConstants.TITLE_FONT.getSize());
        } else {
            font = UIConstants.TITLE_FONT;
        }
        // Line height in unscaled units. It is used as the one-line editor height, the scroll step
        // and the collapse threshold.
        lineHeight = (int) (DlgUtility.fontSizeToPixels(font.getSize()) / UIConstants.DPIZoom);
        eventHub = new ToolbarButton(this);
        eventHub.addMouseListener(this);
        eventHub.setFont(font);
        eventHub.setOpaque(true);
        EBeanUtilities.setToolTip(eventHub, "函数");

        cellEditor2 = new FunctionListBox(this, font, 1);
        cellEditor2.setListEnabled(false);
        JLabel funcBox = (JLabel) cellEditor2.getView();
        funcBox.setHorizontalAlignment(SwingConstants.CENTER);
        editorComponent = new ComboEditor(this);
        functionCombo = new CustomComboBox(this, this);

        functionCombo.setDebugGraphicsOptions(-1);
        functionCombo.setEditor(editorComponent);/*设置编辑器*/
        functionCombo.setEditable(true);/*设置可编辑状态*/
        functionCombo.setFont(font);
        functionCombo.addItemListener(this);
        functionCombo.addActionListener(this);
        EBeanUtilities.setToolTip(functionCombo, "名称框");
        functionCombo.setBorder(null);
        leftPanel = new DragHandle(ment, true);
        dropdownModel = new DragHandle(ment, false);
        buttonArea = new GradientPanel(this, 0);
        buttonArea.setRequestFocusEnabled(false);
        cancelButton = new WhiteIconButton(ImageLoader.getScaledIcon(49, 0));
        EBeanUtilities.setToolTip(cancelButton, "取消");
        cancelButton.addActionListener(this);
        cancelButton.setVisible(false);
        cancelButton.setOpaque(false);
        acceptButton = new WhiteIconButton(ImageLoader.getScaledIcon(57, 0));
        EBeanUtilities.setToolTip(acceptButton, "输入");
        acceptButton.addActionListener(this);
        acceptButton.setVisible(false);
        acceptButton.setOpaque(false);
        enterButton = new WhiteIconButton(ImageLoader.getScaledIcon(439, 0));
        EBeanUtilities.setToolTip(enterButton, "插入函数");
        enterButton.addActionListener(this);
        enterButton.setOpaque(false);
        nameArea = new GradientPanel(this, 1);
        editorField = new MultiLineText(ment);
        // Disabled so that Tab reaches the editor instead of moving focus away.
        editorField.setFocusTraversalKeysEnabled(false);
        editorField.setWrapping(true);
        editorField.getDocument().attach(editorField.getModel());
        editorField.setAutoUpdate(false);
        editorField.setBorder(null);
        editorField.setFont(font);
        editorField.setBackground(UIConstants.WINDOW_BACKCOLOR);
        if (styleType == 0) {
            editorField.setFontValue(UIConstants.FONT);
        }

        /*添加编辑监听器*/
        editorField.setEditorListener(new EditorListener(this));
        editorField.setHost(this);
        /*添加鼠标监听接口*/
        editorField.addMouseListener(this);
        editorField.getEditorState().setMode(EditorListener.DEFAULT_MODE);
        /*添加焦点监听接口*/
        editorField.addFocusListener(this);
        editorScroll = EBeanUtilities.getPane(editorField, 5);
        editorScroll.setBorder(null);
        editorScroll.setVerticalScrollBar(new CustomScrollBar(1));
        // One scroll click moves the multi-line editor by one text line.
        editorScroll.getVerticalScrollBar().setUnitIncrement(lineHeight);
        editorScroll.getVerticalScrollBar().setBackground(ColorUtil.getColor(-1));
        EBeanUtilities.added(editorScroll, nameArea,
                ToolbarDirections.LEFT, UIConstants.DPIAdjust(4),
                ToolbarDirections.BUTTON_SIZE,
                ToolbarDirections.BOTTOM_PAD);
        collapseIcon = ImageLoader.getScaledIcon(2517, 0);
        icon = ImageLoader.getScaledIcon(3028, 0);
        int lineHeight1 = collapseIcon.getIconWidth();
        int editorHeight = collapseIcon.getIconHeight();
        int flags = 0;
        if (appContext.newLayout)
            flags |= 0x40000000;
        insertMenuButton = new EMenuItem("", icon, 0, flags);
        insertMenuButton.setBorder(BorderFactory.createLineBorder(ColorUtil.getColor(-8882056)));
        insertMenuButton.setForeground(ColorUtil.getColor(-8882056));
        insertMenuButton.setBackground(ColorUtil.getColor(-1));
        insertMenuButton.setFocusPainted(false);
        insertMenuButton.setPreferredSize(new Dimension(lineHeight1, editorHeight));
        insertMenuButton.addActionListener(this);
        nameArea.add(insertMenuButton);

        autoShow = appContext.getSheetSettings().isExpanded();
        int savedWidth = appContext.getSheetSettings().getSavedWidth();
        FontMetrics fontMetrics = functionCombo.getFontMetrics(font);
        Insets fieldInsets = functionCombo.getInsets();
        // Minimum name box width: the width of eight "一" characters plus the combo insets,
        // FIELD_GAP and a GAP on each side.
        minWidth = fontMetrics.stringWidth("一") * 8
                + fieldInsets.left + ToolbarDirections.FIELD_GAP
                + fieldInsets.right + ToolbarDirections.GAP * 2;
        // A saved width greater than 0 wins; otherwise the box starts at its minimum width.
        caretPosition = (savedWidth > 0) ? savedWidth : minWidth;
        int i3 = appContext.getSheetSettings().getSavedHeight();
        if (i3 > 0) {
            expandedHeight = i3;
            // With flag true, the saved height is only applied. Nothing is written back to the
            // settings and no relayout happens here, because layout runs just below.
            setPanelHeight(i3, true);
        } else {
            // Default expanded height used when none was saved, so the first expand has a size.
            expandedHeight = UIConstants.DPIAdjust(47);
        }
        layoutChildren();
        doLayout();
    }

    @Override
    public void doLayout() {
        if (appContext.newLayout) {
            maxHeight = getExpandedHeight();
            // In the new layout, the expanded height never exceeds maxHeight once maxHeight has
            // been computed. While maxHeight is still 0 it is left as is.
            expandedHeight = (maxHeight > 0 && expandedHeight > maxHeight) ? maxHeight : expandedHeight;
            nameArea.setBounds(caretPosition + ToolbarDirections.RIGHT_PAD, ToolbarDirections.TOP, getWidth()
                    - caretPosition - ToolbarDirections.RIGHT_EDGE, UIConstants.DPIAdjust(autoShow ? expandedHeight + 9 : 24));
            editorScroll.setBounds(ToolbarDirections.LEFT, ToolbarDirections.GAP, nameArea.getWidth()
                    - ToolbarDirections.CLEAR_SIZE, UIConstants
                    .DPIAdjust(autoShow ? expandedHeight : (int) (lineHeight / UIConstants.DPIZoom)));
            functionCombo.setBounds(ToolbarDirections.EDGE, ToolbarDirections.TOP, caretPosition,
                    ToolbarDirections.ROW_HEIGHT);
            buttonArea.setBounds(functionCombo.getWidth() + leftPanel.getWidth(),
                    ToolbarDirections.TOP, ToolbarDirections.MODE_SIZE, ToolbarDirections.ROW_HEIGHT);
            leftPanel.setBounds(functionCombo.getWidth() + ToolbarDirections.GAP, ToolbarDirections.TOP, ToolbarDirections.CLEAR_SIZE, ToolbarDirections.ROW_HEIGHT);
            dropdownModel.setBounds(caretPosition
                    + ToolbarDirections.RIGHT_PAD, UIConstants
                    .DPIAdjust(autoShow ? expandedHeight + 16 : 31), getWidth() - caretPosition
                    - ToolbarDirections.RIGHT_EDGE, UIConstants.DPIAdjust(9));
            setPreferredSize(new Dimension(1, baseHeight
                    + UIConstants.DPIAdjust(autoShow ? expandedHeight - (int) (lineHeight / UIConstants.DPIZoom) : 0)));
            if (autoShow) editorField.setSize(editorScroll.getWidth() - ToolbarDirections.WIDE_W, editorField.getHeight());
            else editorField.setSize(editorScroll.getWidth(), editorField.getHeight());
            insertMenuButton.setBounds(nameArea.getWidth() - ToolbarDirections.TOGGLE_X,
                    ToolbarDirections.BUTTON_SIZE, ToolbarDirections.ICON_SIZE, ToolbarDirections.ICON_SIZE);
        } else {
            collapsedHeight = getCollapsedHeight();
            // In the old layout, an expanded height equal to maxHeight is replaced by
            // collapsedHeight when that value is positive.
            expandedHeight = (collapsedHeight > 0 && expandedHeight == maxHeight) ? collapsedHeight : expandedHeight;
            int i = caretPosition + buttonArea.getWidth() + leftPanel.getWidth();//名称框+按钮区+拖拽区的宽度
            nameArea.setBounds(i, 0, getWidth() - i - 1, UIConstants.DPIAdjust(autoShow ? expandedHeight + 9 : 17));
            int index = nameArea.getWidth() - ToolbarDirections.FIELD_GAP;
            editorScroll.setBounds(0, 1, index, UIConstants.DPIAdjust(autoShow ? expandedHeight : (lineHeight)));
            insertMenuButton.setBounds(index, 1, ToolbarDirections.FIELD_GAP, ToolbarDirections.FIELD_GAP);
            functionCombo.setBounds(0, 0, caretPosition, ToolbarDirections.WIDE_W);
            buttonArea.setBounds(functionCombo.getWidth() + leftPanel.getWidth(), 0,
                    ToolbarDirections.MODE_SIZE, ToolbarDirections.ROW_HEIGHT);
            leftPanel.setBounds(functionCombo.getWidth() + ToolbarDirections.GAP, 0, ToolbarDirections.CLEAR_SIZE, ToolbarDirections.ROW_HEIGHT);
            dropdownModel.setBounds(i, UIConstants.DPIAdjust(autoShow ? expandedHeight : 17), getWidth()
                    - i - 1, ToolbarDirections.EDGE);
            setPreferredSize(new Dimension(1, baseHeight
                    + UIConstants.DPIAdjust(autoShow ? expandedHeight - 35 : -20)));
        }
        // Keeps the caret line in view after every relayout, for example after collapsing to one
        // line.
        editorScroll.getViewport().setViewPosition(new Point(0, editorField.getCaret().getCaretY()));
    }

    @Override
    public void layoutChildren() {

        if (appContext.newLayout) {
            EBeanUtilities.added(cancelButton, buttonArea,
                    ToolbarDirections.CANCEL_X, ToolbarDirections.BUTTON_SIZE,
                    ToolbarDirections.ICON_SIZE, ToolbarDirections.ICON_SIZE);
            EBeanUtilities.added(acceptButton, buttonArea,
                    ToolbarDirections.CLEAR_SIZE, ToolbarDirections.BUTTON_SIZE,
                    ToolbarDirections.ICON_SIZE, ToolbarDirections.ICON_SIZE);
            EBeanUtilities.added(enterButton, buttonArea,
                    ToolbarDirections.ENTER_X,
                    ToolbarDirections.BUTTON_SIZE,
                    ToolbarDirections.ICON_SIZE, ToolbarDirections.ICON_SIZE);
            EBeanUtilities.added(functionCombo, this, ToolbarDirections.EDGE,
                    ToolbarDirections.TOP, caretPosition,
                    ToolbarDirections.ROW_HEIGHT);
            EBeanUtilities.added(leftPanel, this, functionCombo.getWidth() + ToolbarDirections.GAP,
                    ToolbarDirections.TOP, ToolbarDirections.CLEAR_SIZE, ToolbarDirections.ROW_HEIGHT);
            EBeanUtilities.added(dropdownModel, this, functionCombo.getWidth()
                            + ToolbarDirections.RIGHT_PAD, UIConstants.DPIAdjust(32),
                    ToolbarDirections.RIGHT_EDGE,
                    UIConstants.DPIAdjust(32));
            EBeanUtilities.added(buttonArea, this, functionCombo.getWidth() +
                    leftPanel.getWidth(), ToolbarDirections.TOP, ToolbarDirections.MODE_SIZE, ToolbarDirections.ROW_HEIGHT);
            EBeanUtilities.added(nameArea, this, functionCombo.getWidth()
                            + ToolbarDirections.RIGHT_PAD,
                    ToolbarDirections.TOP, ToolbarDirections.BUTTON_SIZE, ToolbarDirections.ROW_HEIGHT);
            setPreferredSize(new Dimension(1, baseHeight
                    + UIConstants.DPIAdjust(autoShow ? expandedHeight - (int) (lineHeight / UIConstants.DPIZoom) : 0)));
            setBorder(null);
        }
        else {
            EBeanUtilities.added(cancelButton, buttonArea, ToolbarDirections.CANCEL_X,
                    ToolbarDirections.BUTTON_SIZE,
                    ToolbarDirections.ICON_SIZE, ToolbarDirections.BAR_HEIGHT);
            EBeanUtilities.added(acceptButton, buttonArea,
                    ToolbarDirections.CLEAR_SIZE, ToolbarDirections.BUTTON_SIZE,
                    ToolbarDirections.ICON_SIZE, ToolbarDirections.BAR_HEIGHT);
            EBeanUtilities.added(enterButton, buttonArea,
                    ToolbarDirections.ENTER_X,
                    ToolbarDirections.BUTTON_SIZE,
                    ToolbarDirections.ICON_SIZE, ToolbarDirections.BAR_HEIGHT);
            EBeanUtilities.added(functionCombo, this, 0, 0, caretPosition, ToolbarDirections.WIDE_W);
            int i = functionCombo.getWidth() + leftPanel.getWidth();
            EBeanUtilities.added(leftPanel, this, functionCombo.getWidth() + ToolbarDirections.GAP,
                    ToolbarDirections.TOP, ToolbarDirections.CLEAR_SIZE, ToolbarDirections.ROW_HEIGHT);
            EBeanUtilities.added(dropdownModel, this, i, 0, ToolbarDirections.BUTTON_SIZE, UIConstants.DPIAdjust(32));
            EBeanUtilities.added(buttonArea, this, i, 0,
                    ToolbarDirections.MODE_SIZE, ToolbarDirections.BUTTON_HEIGHT);
            i += buttonArea.getWidth();
            EBeanUtilities.added(nameArea, this, i, 0, ToolbarDirections.BUTTON_SIZE,
                    ToolbarDirections.BUTTON_HEIGHT);
            setPreferredSize(new Dimension(ToolbarDirections.BUTTON_SIZE, baseHeight + UIConstants.DPIAdjust(autoShow ? expandedHeight - 35 : -20)));
            setBorder(bottomBorder);
        }
    }

    @Override
    public AppContext2 getContext() {
        return appContext;
    }

    /*
     * 判断某个点是否在此控件内*/
    @Override
    public boolean contains(int x, int y) {
        // In that application state the bar reports no point inside it, so mouse events pass
        // through.
        if (appContext.componentHelper.checkState(4) == 2) {
            return false;
        } else {
            return super.contains(x, y);
        }
    }

    /**
     * 取光标处的函数名并显示其帮助
     */
    private void showFunctionHelp() {

        CaretState carat = editorField.getCaret();
        if (carat == null)
            return;
        int caretPos = (int) carat.getDot();
        int length = editorField.getText().length();
        String funcName = "";
        String text = ArgSeparator.normalize(editorField.getText());
        // Walks left from the caret and prepends each character until an operator symbol or the
        // start of the text. Together with the loop below, this collects the run of non-operator
        // characters around the caret. For example, with "=SUM(A1" and the caret just after "SU",
        // it yields "SUM" when the operator set stops at '=' and '('.
        for (int i2 = caretPos; i2 > 0; i2--) {
            char c = text.substring(i2 - 1, i2).charAt(0);
            if (isOperatorSymbol(c))
                break;
            funcName = c + funcName;
        }
        // Walks right from the caret and appends characters until an operator symbol or the end,
        // completing the token that the backward scan began.
        for (int i2 = caretPos; i2 < length; i2++) {
            char c = text.substring(i2, i2 + 1).charAt(0);
            if (isOperatorSymbol(c))
                break;
            funcName = funcName + c;
        }
        // Whitespace-only or empty tokens are ignored, so clicking between operators shows no
        // help.
        if (funcName.trim().length() > 0) {
            if (appContext.isEnabledFor(false)) {
                appContext.getCommands().doSpecial(10, 280, 362, funcName);
            }
            if (appContext.isEnabledFor(true)) {
                EBeanUtilities.setHelpMessage("function/" + funcName, "function/" + funcName);
            }
        }
    }

    /**
     * 拖拽调整名称框宽度（horizontal为true）或编辑区高度
     */
    void handleMouseDrag(MouseEvent event, int i2, boolean horizontal) {
        int y = event.getY();
        if (horizontal) {
            // i2 is the x where the drag started, so the width changes by the mouse offset from
            // that point.
            int i3 = caretPosition - i2 + event.getX();

            // Clamps the new name box width. It is never below minWidth. In the new layout it is
            // at most the width minus RIGHT_EDGE; otherwise it is at most the width minus
            // DPIAdjust(121), so the buttons and editor keep room.
            int i = (i3 <= minWidth) ? minWidth : ((appContext.newLayout) ? ((i3 > getWidth()
                    - ToolbarDirections.RIGHT_EDGE) ? getWidth() - ToolbarDirections.RIGHT_EDGE : i3)
                    : ((i3 > getWidth() - (UIConstants.DPIAdjust(80 + 41)) ? (getWidth() - (UIConstants.DPIAdjust(80 + 41)))
                            : i3)));
            // Skips the store and relayout when the clamped width is unchanged.
            if (i != caretPosition) {
                setNameWidth(i);
            }
        } else {
            int i4 = getEditState().getColumnHeader().getHeight();
            y += (autoShow ? expandedHeight : UIConstants.DPIAdjust((int) (lineHeight / UIConstants.DPIZoom)));
            // Snaps the dragged height down to a multiple of 16. For example, y = 45 gives 32 and
            // y = 15 gives 0, which the next line then raises to lineHeight.
            int i3 = y - y % 16;
            i3 = (i3 < lineHeight) ? lineHeight : i3;
            // Space kept free below the bar: 100 plus the remainder of (parent height + 1 - 100)
            // modulo 16. For example, a parent height of 500 gives 401 % 16 = 1, so the reserve is
            // 101.
            int i5 = (getParent().getHeight() + 1 - 100) % 16 + 100;
            // The height limits must be recomputed from the current parent size before the clamp
            // below uses them.
            updateHeights(i5);
            // Caps the height so that at least the reserve i5 stays below the bar. The old layout
            // also allows the column header height on top of that cap.
            if (appContext.newLayout)
                setPanelHeight((i3 < getParent().getHeight() - i5) ?
                        i3 : getParent().getHeight() - i5, false);
            else
                setPanelHeight((i3 < getParent().getHeight() - i5) ?
                        i3 : getParent().getHeight() - i5 + i4, false);
        }
    }

    private void updateHeights(int i) {
        int i1 = getEditState().getColumnHeader().getHeight();
        if (appContext.newLayout) {
            // The limits are measured from the grandparent of nameArea, so they are only valid
            // once the bar is placed in its container.
            maxHeight = nameArea.getParent().getParent().getHeight() - i;
            collapsedHeight = nameArea.getParent().getParent().getHeight() - i + i1 + ToolbarDirections.CLEAR_SIZE;
        } else {
            maxHeight = nameArea.getParent().getParent().getHeight() - i - ToolbarDirections.CLEAR_SIZE;
            collapsedHeight = nameArea.getParent().getParent().getHeight() - i + i1;
        }
    }

    private int getExpandedHeight() {
        return maxHeight;
    }

    private int getCollapsedHeight() {
        return collapsedHeight;
    }

    /**
     * Non-positive widths are ignored. A valid width is persisted and triggers a relayout.
     */
    public void setNameWidth(int i) {
        if (i <= 0) {
            return;
        }
        caretPosition = i;
        appContext.getSheetSettings().setSavedWidth(caretPosition);
        revalidate();
        repaint();
    }

    private void setPanelHeight(int i, boolean flag1) {
        if (i <= 0)
            return;
        if (!flag1) {
            // The editor counts as expanded only when taller than one line. On collapse,
            // expandedHeight keeps its old value, so the next expand restores the previous size.
            autoShow = i > lineHeight;
            expandedHeight = autoShow ? i : expandedHeight;
            // The height and the expanded state are persisted, so a later FormulaBar built from
            // the same settings starts in this state.
            appContext.getSheetSettings().setSavedHeight(expandedHeight);
            appContext.getSheetSettings().setExpanded(autoShow);
        }
        // The toggle icon always shows the action opposite to the current state. A vertical scroll
        // bar appears only when expanded.
        insertMenuButton.setIcon(autoShow ? collapseIcon : icon);
        editorScroll.setVerticalScrollBarPolicy(autoShow ? JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED : JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        if (appContext.newLayout) {
            Dimension perfSize = new Dimension(1, baseHeight + UIConstants.DPIAdjust(autoShow ? expandedHeight - (int) (lineHeight / UIConstants.DPIZoom) : 0));
            setPreferredSize(perfSize);
        } else
            setPreferredSize(new Dimension(1, baseHeight +
                    UIConstants.DPIAdjust(autoShow ? expandedHeight - 35 : -20)));
        // When applying a saved state, layout is left to the caller.
        if (!flag1) {
            doLayout();
            revalidate();
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Any open name box list is closed whenever the visibility changes.
        functionCombo.setPopupVisible(false);
        editorField.setVisible(visible);
        // Without a sheet view there is nothing to name, so the command resets and the name box
        // list is emptied. The list is also emptied whenever the bar is hidden.
        if (getEditState() == null && visible)
            setCommand(0);
        if (getEditState() == null || !visible) {
            functionCombo.removeAllItems();
        }
    }

    public void setButtonFlags(int i) {
        // Bit 4 shows the cancel button and bit 8 shows the accept button. The other bits are
        // ignored here.
        cancelButton.setVisible((i & 4) != 0);
        acceptButton.setVisible((i & 8) != 0);
    }

    @Override
    public void applyState(int i) {
        // Bit 2 enables the name box and its list. Each control is touched only when its state
        // actually differs.
        boolean flag1 = (i & 2) != 0;
        if (functionCombo.isEnabled() != flag1)
            functionCombo.setEnabled(flag1);
        if (cellEditor2.isListEnabled() != flag1)
            cellEditor2.setListEnabled(flag1);
        boolean flag2 = (i & 8) != 0;
        // Accept and cancel are toggled together, and only while accept is visible.
        if (acceptButton.isVisible() && acceptButton.isEnabled() != flag2) {
            acceptButton.setEnabled(flag2);
            cancelButton.setEnabled(flag2);
        }
        boolean flag3 = (i & 0x10) != 0;
        if (appContext.getPrefs().getPref(106) != flag3)
            appContext.getPrefs().setPref(106, flag3);
        boolean flag4 = (i & 0x20) != 0;
        // Bit 0x20 enables editing. The insert-function and toggle buttons follow the editor's
        // state.
        if (editorField.isEnabled() != flag4) {
            editorField.setEnabled(flag4);
            enterButton.setEnabled(flag4);
            insertMenuButton.setEnabled(flag4);
        }
        // A disabled editor must not show an active caret.
        if (!flag4 && editorField.getCaret() != null)
            editorField.getCaret().setActive(false);
    }

    @Override
    public boolean canUndo() {
        return autoShow;
    }

    @Override
    public void insertText(String s) {
        // Leaves the list box untouched when it already holds the same text, avoiding a needless
        // clear and reset.
        if (s != null && !s.equals(cellEditor2.getText())) {
            cellEditor2.clear();
            cellEditor2.setText(s);
        }
    }

    @Override
    public void setName2(final String s) {
        // The target method is looked up by name, so renaming setFormulaEditorText_T breaks this
        // call without any compile error.
        SheetFormulaUtil.invokeMethodAsync(this, "setFormulaEditorText_T",
                new Class[] { String.class }, new Object[] { s }, true, -1, true);
    }

    /***
     * 设置编辑栏的文本
     */
    public void setFormulaEditorText_T(String s) {
        // Updates only a visible editor, and only when the text differs, so repeated identical
        // updates do no work.
        if (editorField.isVisible() && s != null && !s.equals(editorField.getText())) {
            // A single trailing carriage return is dropped so that it does not leave an empty last
            // line.
            if (s.endsWith("\r")) {
                s = s.substring(0, s.length() - 1);
            }
            // Multi-line content keeps the size toggle usable.
            if (s.indexOf('\n') != -1 || s.indexOf('\r') != -1) {
                insertMenuButton.setEnabled(true);
            }
            // Editor events stay off during the remove and insert, so listeners never see the
            // intermediate empty text. They are switched back on afterwards.
            editorField.setEventsEnabled(false);
            long l = editorField.getDocument().getAreaLength(0L);
            editorField.remove(0L, l);
            editorField.insertString(0L, s, null);
            editorField.refresh();
            editorField.setEventsEnabled(true);
            // Setting text from outside leaves the caret inactive until the user focuses the
            // editor.
            editorField.getCaret().setActive(false);
        }
    }

	private BarController controller;

	private boolean modified;

	private String pendingText;

	private GraphicObject graphicObject;

	private int argCount;

	private Color textColor;

	private int spacing;

	public boolean autoResize;

	private boolean locked;

	private int argTotal;

	private int anchorRow;

    private String formulaPrefix = "";

	boolean enabled = true;

	boolean busy;

	boolean autoEnabled = true;

	@Override
	public void setCommand(int i) {
		// Every call first resets the four display fields, so anything not set again below reaches
		// refreshPanel as 0 or "". argTotal starts at 50 and anchorRow at 0, and both are built up
		// with bit ORs.
		SheetView SV = getEditState();
		/** Record the status */
		anchorRow = 0;
		currentFunction = "";
		formulaPrefix = "";
		argTotal = 50;

		// Only commands 0, 1 and 2 recompute the display from the sheet selection. Every other
		// command falls through to the short path at the end.
		if (SV != null && (i == 0 || i == 1 || i == 2)) {
			SheetModel2 sheet = SV.getEditTarget();
			//行列选择属性和类型
			byte rowLimitType = SheetUtils.getRowLimitType(sheet.getSelectionType());
			int r = sheet.getActiveRow();
			int c = sheet.getActiveColumn();
			CellRange range = SheetUtil.findMergedRange(sheet, r, c);
			/** 当前范围单元格内容，包括合并的单元格 */
			Object obj;
			// For a merged range, the content comes from its top-left cell, not from the active
			// cell.
			if (range != null)
				obj = sheet.getCellObject(range.getStartRow(), range.getStartColumn());
			else
				obj = sheet.getCellObject(r, c);
			boolean dataViewBoolean = sheet != null ? sheet.isDataViewMode() : false;
			CommentShape msm = SV.getSelectionMediator();
			if (SV.getAppContext().isActive()) {
				if (obj instanceof ChartObject || obj instanceof PictureObject) {
				} else {
					// Bits 4 and 8 are added to the button flags only while the editor context is
					// active and the cell does not hold a chart or picture.
					argTotal |= 4 | 8;
				}
			}

			boolean iscell = false;
			if(SV.getSelectionModel() != null){
				iscell = SV.getSelectionModel().isRangeSelecting();
			}

			// While another editor is active, the name box and formula text are taken as they are
			// from the widgets. refreshPanel is then called and the method returns early, so the
			// selection and type-7 checks below are skipped.
			if (appContext.getEditInfo().activeEditor != null) {
				currentFunction = cellEditor2.getText();
				if(SV.getAppContext().isActive()){
					//选中图像
					if (obj instanceof ChartObject) {
						ChartControl cc = ((ChartObject) obj).getChartEditor();
						if (cc != null) {
							int fillMode = cc.getFillMode();
							int handleSize = cc.getHandleSize();
							currentFunction = ChartEditUtil.getElementName(cc, fillMode, handleSize);
						}
					}
				}
				formulaPrefix = editorField.getText();

				refreshPanel(obj, SV);
				return;
			}
			if(SV.getAppContext().isActive() && sheet != null){
				//普通公式编辑模式
				if(SV.getAppContext().isFormulaInput()){
					populateFunctionList();
					// This reads item 0 right after populateFunctionList fills the list. If that
					// method returned early because busy was set, the list may be empty and
					// getItemAt(0) would then be null.
					eventHub.setText(functionCombo.getItemAt(0).toString());
					currentFunction = cellEditor2.getText();
					anchorRow |= 0x10;
					// Row-limit types 0x0 and 0xa also add bits 2 and 0x20. The same two types
					// decide the base value of anchorRow in the plain-cell branch further down.
					anchorRow |= (rowLimitType == 0x0 ||
							rowLimitType == 0xa)
							? 2 |0x20:
							0;
				}else{
					setBold(false);
					SpreadsheetView bookView = sheet.getSpreadsheetView();
					this.updateDisplayText(SV, bookView, sheet, obj, r, c, i);
				}
				formulaPrefix = editorField.getText();
				//如果不是图像
				if (!(obj instanceof ChartObject || obj instanceof PictureObject)) {
					anchorRow |= 0x4 | 0x8 | 0x20;
					// An empty formula text adds flag 0x10 in addition to the 0x4, 0x8 and 0x20
					// flags set for non-image cells.
					if (formulaPrefix == null || formulaPrefix.length() == 0) {
						anchorRow |= 0x10;
					}
				}
			}else if (appContext.getOptions().isEnabled(360)){
				ISolidObject[] objs = null;
				if (msm != null) {
					objs = msm.getSelectedObjects();
				}
				setBold(false);
				updateSelectionText(msm, objs, dataViewBoolean, iscell);
			}else{
				ISolidObject[] objs = null;
				// Unlike the feature-360 branch, this one calls msm without a null check, so a
				// selection mediator is required here.
				if ((objs = msm.getSelectedObjects()) != null && objs.length > 0) {
					setBold(false);
					updateSelectionText(msm, objs, dataViewBoolean, iscell);
				} else {
					if(dataViewBoolean){
						setBold(false);
						ChartControl visibleChartEditor = ChartAccess.findChartEditor(appContext, true);
						ISolidObject[] shapeObjects = null;
						if (visibleChartEditor != null) {
							shapeObjects = visibleChartEditor.getMediator().getSelectedObjects();
						}
						ChartControl activeChartEditor = SV.getChartControl();
						ISolidObject[] selectedObjects = null;
						boolean selectedObject = false;
						if (activeChartEditor != null) {
							selectedObjects = activeChartEditor.getMediator().getSelectedObjects();
							if (selectedObjects != null && selectedObjects.length == 1
									&& selectedObjects[0].getObjectType() == 3
									&& activeChartEditor.getMediator().isObjectSelect()) {
								selectedObject = true;
							}
						}
						// A chart editor in fill mode (fill mode 0 or more) takes priority over a
						// single selected chart object, which in turn takes priority over a single
						// shape in the visible editor.
						if (visibleChartEditor != null && visibleChartEditor.getFillMode() >= 0) {
							currentFunction = cellEditor2.getText();
						} else if(selectedObject) {
							currentFunction = ShapeObjectUtils.getDisplayText(
									selectedObjects[0]);
						} else if(shapeObjects != null && shapeObjects.length == 1){
							currentFunction = ShapeObjectUtils.getDisplayText(
									shapeObjects[0]);
						} else {
							currentFunction = "";
						}
						if (cellEditor2.isPopupShowing()) {
							cellEditor2.hidePopup();
						}
					} else {
						//选中表格
						if (msm.getCurrentBean() != null) {
							currentFunction = "";
						} else if(iscell){
							anchorRow |= 0x20;
							currentFunction = cellEditor2.getText();
							formulaPrefix = editorField.getText();
						} else {
							if (i != 1) {
								setBold(i == 2);
							}
							// This is a plain assignment, not an OR, so any flags set earlier in
							// this call are dropped before the protection and pivot checks add
							// 0x20 or 0x30.
							anchorRow = (rowLimitType == 0x0 ||
									rowLimitType == 0xa)
									? 2
									: 0;
							SpreadsheetView JS = SV.getSheet();
							/** 获取表格的保护 */
							ProtectionHandler PM =
								(ProtectionHandler) sheet.getOperations(0);

							if (obj instanceof DataSeries) {
								anchorRow |= 0x00000020;
							}
							else if (obj instanceof ChartObject || obj instanceof PictureObject
									|| obj instanceof ControlEditor) {
							} else if((JS != null
									&& PM != null
									&& PM.isLocked(
											r,
											c,
											r, c))
									|| PivotTableManager.findPivotTable(sheet, r, c) != null) {
								// Locked cells and pivot-table cells get 0x20 only. Ordinary
								// editable cells get 0x30, which also includes 0x10.
								anchorRow |= 0x00000020;
							} else {
								anchorRow |= 0x00000030;
							}
							this.updateDisplayText(SV, sheet.getSpreadsheetView(), sheet, obj, r, c, i);
						}
					}
				}
			}
			ISolidObject[] selected = appContext.getSelectionMediator().getSelectedObjects();

			// Only the first selected object is checked. A type-7 object being edited replaces
			// every flag with 0x2.
			if(selected != null && selected[0] != null ){
				if(selected[0].getObjectType() == 7
						&& selected[0].isEditing()){
					anchorRow = 0x2;
				}
			}
			refreshPanel(obj, SV);
			return;
		}
		/** 取得当前的文本编辑器 */
		TextEditor te = EditorHelper.getActiveEditor(appContext);
		if (i == 17) {
			currentFunction = cellEditor2.getText();
			formulaPrefix = editorField.getText();
		} else if(i == 243) {
			if(SV != null  && SV.hasInstantBarOpen()) {
				return;
			}

		} else if (te != null && BorderResolver.hasItemAtCursor(te)) {
			anchorRow |= 0x00000010;
		}
		// The non-selection path: command 17 copies the current widget text, command 243 does
		// nothing while an instant bar is open, and a text editor with an item at the cursor sets
		// flag 0x10.
		refreshPanel(null, SV);
	}

	/**
	 * 刷新底部显示。
	 */
	private void refreshPanel(Object obj, SheetView SV) {
		/** 控件状态的修改 */
		setButtonFlags(argTotal);
		/** 状态显示 */
		applyState(anchorRow);
		/** 名字框显示 */
		insertText(currentFunction);
		/** 文字 */
		setName2(formulaPrefix);
	}

	/**
	 * 将私用区(0xF000以上)的字符还原为对应的低位字符
	 */
	private String stripPrivateUseOffset(String sourceStr) {
		// This reuses the shared buffer, so the method is not reentrant. Code points above 0xF000
		// are shifted down by 0xF000; for example, U+F041 becomes U+0041.
		buffer.setLength(0);
		int StringLength = sourceStr.length();
		for (int i = 0; i < StringLength; i++) {
			// The index moves one char at a time, so for a surrogate pair the low surrogate is
			// visited again. Each value is cast to char, so supplementary code points are
			// truncated.
			int ch = sourceStr.codePointAt(i);
			if (ch > 0xf000)
				ch -= 0xf000;
			buffer.append((char) ch);
		}
		sourceStr = buffer.toString();
		return sourceStr;
	}

	/**
	 * 更新公式文本和名字框显示
	 */
	private void updateDisplayText(SheetView SV, SpreadsheetView ssm, SheetModel2 sheet, Object obj, int r, int c, int i) {
		// 保护的表格中隐藏公式的单元格不显示公式
		if (sheet.isShapeSelected() && sheet.getCellStyle(r, c).formulaHidden
				&& obj instanceof SheetStorage) {
			formulaPrefix = "";
		} else {
			formulaPrefix = SheetView.getFormulaText(ssm, sheet, r, c, obj, sheet.getCellStyle(r, c), false);
		}

		Vector vector = SV.getSelectedDoors();
		/** 取已经存在的表格的所有合并范围 */
		Vector list = sheet.getMergedRanges();
		int size1 = list == null ? 0 : list.size();
		if (vector != null) {
			int cellrangesize = vector.size();
			// An empty selection list leaves currentFunction as set by the caller, and no
			// reference text is built.
			if (cellrangesize <= 0)
				return;
			CellRange cr = (CellRange) vector
					.get(cellrangesize - 1);
			/** 是否是单个合并的标志 */
			boolean flag = false;
			//多个选择范围时，取包含当前单元格的最后一个范围
			if (cellrangesize > 1) {
				CellRange cr1 = null;
				// The list is scanned from the end so that, with several selections, the most
				// recently added range that contains the active cell wins. If none contains it,
				// the last range is kept.
				for (int k = cellrangesize - 1; k >= 0; k--) {
					cr1 = (CellRange) vector.get(k);
					if (cr1 != null && cr1.contains(r, c)) {
						cr = cr1;
						break;
					}
				}
			}
			if (cr == null)
				return;

			int rStart = cr.getStartRow(), cStart = cr.getStartColumn(), rEnd = cr.getEndRow(),
					cEnd = cr.getEndColumn();
			// With several ranges, the code only checks whether the chosen range is exactly a
			// merged range. Names and filters are looked up only for a single selection.
			if (cellrangesize != 1) {
				for (int k = 0; k < size1; k++) {
					CellRange crtmp = (CellRange) list.get(k);
					if (crtmp.getStartRow() == rStart
							&& crtmp.getStartColumn() == cStart
							&& crtmp.getEndRow() == rEnd
							&& crtmp.getEndColumn() == cEnd) {
						flag = true;
						break;
					}
				}
			} else {
				//如果是只是简单的一个选择范围
				PrintNames names = PrintNames.find(ssm);
				/** 设置范围名 */
				currentFunction =
					i == 1 ? null : ((names != null) ? names.nameAt(
								sheet, rStart, cStart, rEnd, cEnd)
								: null);
				if (currentFunction == null) {
					for (int k = 0; k < size1; k++) {
						/** 选择的每个合并后的单元格 */
						CellRange crtmp = (CellRange) list.get(k);
						// 如果找到标志相同。就赋值
						if (crtmp.getStartRow() == rStart
								&& crtmp.getStartColumn() == cStart
								&& crtmp.getEndRow() == rEnd
								&& crtmp.getEndColumn() == cEnd) {
							// When the selection is exactly one merged range, the name is looked
							// up for its top-left cell only.
							currentFunction = i == 1 ? null
									: (names != null) ? names
											.nameAt(sheet, rStart, cStart,
													rStart, cStart)
											: null;
							flag = true;
							break;
						}
					}
					DrawServer styleRightTipHandler = (DrawServer) ssm
							.findEntry(10);
					if (styleRightTipHandler != null) {
						AutoFilter[] filters = styleRightTipHandler
								.findFilters(sheet, rStart, cStart, rEnd, cEnd);
						// A filter name replaces the display only when exactly one filter covers a
						// range identical to the selection.
						if (filters != null && filters.length == 1
								&& filters[0].getRange().isSameRange((cr))) {
							currentFunction = filters[0].getText();
						}
					}
				}
			}
			// 如果没有查到任何名称，显示单元格引用
			if (currentFunction == null
					|| currentFunction.length() == 0) {
				boolean isSSOpen = SheetFormulaUtil.ssEnabled;
				StringBuffer sb = new StringBuffer();
				if (flag) {
					// A merged range is shown as a single-cell reference to its top-left cell,
					// size 1 by 1. Otherwise the size is the inclusive span; for example, rows 2
					// to 4 and columns 1 to 3 give 3 by 3.
					currentFunction = SheetUtils.buildRefText(sb,
							0, 0, cStart, rStart, 1, 1,
							isSSOpen, isSSOpen,
							SheetFormulaUtil.ssEnabled);
				} else {
					currentFunction = SheetUtils.buildRefText(sb,
							0, 0, cStart, rStart, cEnd
									- cStart + 1, rEnd
									- rStart + 1, isSSOpen,
							isSSOpen,
							SheetFormulaUtil.ssEnabled);
				}
			}
		}
	}

	private void updateSelectionText(CommentShape msm, ISolidObject[] objs,
			boolean dataViewBoolean, boolean iscell) {
		// A null object array comes from the feature-360 path when there is no mediator or no
		// selection. In that case only the chart-focus case sets a name.
		if (objs == null) {
			setBold(false);
			if (!dataViewBoolean && !iscell
					&& msm.getCurrentBean() == null) {
				anchorRow |= 0x00000002;
			}

			if (dataViewBoolean) {
				Object dataView = ChartServices
						.findSelectedChart(appContext, false, false);
				if (dataView != null && ChartAccess.isChartFocused(appContext)) {
					ChartControl cc = ChartAccess.getChartView(appContext);
					if (cc != null) {
						IShapeMediator sm = cc.getMediator();
						if (sm != null) {
							objs = sm.getSelectedObjects();
							if (objs != null && objs.length == 1) {
								currentFunction = ShapeObjectUtils
										.getDisplayText(objs[0]);
							}
						}
					}
				}
			}
		} else if (!appContext.getViewManager().isSpreadsheetFocused(appContext)) {
			if (objs.length == 1) {
				ISolidObject obj = objs[0];
				if (obj != null) {
					//非编辑模式下
					if (msm.getView().getEditMode() == 0) {
						if (!iscell) {
							anchorRow |= 0x00000002;
						}
						currentFunction = ShapeObjectUtils.getDisplayText(obj);
					} else {
						currentFunction = ShapeObjectUtils.getDisplayText(obj);
					}
				}
			}
		} else {
			if (objs.length > 0) {
				insertMenuButton.setEnabled(true);
				ISolidObject shape = null;
				// This loop leaves shape as the last element of objs, so only the last selected
				// object decides the branch below.
				for (int i = 0; i < objs.length; i++) {
					shape = objs[i];
				}
				if (shape != null) {
					if (shape.getObjectType() == 3) {
						// A type-3 object with no pointer data leaves the display unchanged.
						if ((shape).getDataByPointer() == null)
							return;
						ChartControl dataView = (ChartControl) ChartServices
							.findSelectedChart(appContext, false, false);
						if (dataView != null
								&& dataView.getFillMode() >= 0) {
							int fillMode = dataView.getFillMode();
							int handleSize = dataView.getHandleSize();
							String name = ChartEditUtil.getElementName(dataView, fillMode, handleSize);
							currentFunction = name;
							return;
						}
						boolean isAnchorDraw = ChartAccess.isChartFocused(appContext);
						if (isAnchorDraw) {
							if (dataView != null) {
								IShapeMediator sm = dataView.getMediator();
								if (sm != null) {
									objs = sm.getSelectedObjects();
									if (objs != null && objs.length == 1) {
										anchorRow |= 0x00000002;
										currentFunction = ShapeObjectUtils
											.getDisplayText(objs[0]);
									}
								}
							}
						}
						else if (dataView != null && dataView.getFillMode() == -2) {
							currentFunction = "";
						}
						else {
							currentFunction = ShapeObjectUtils
							.getDisplayText(shape);
							anchorRow |= 0x00000002;
						}
					}
					else {
						//非编辑模式下
						if (msm.getView().getEditMode() == 0) {
							if (!iscell) {
								anchorRow |= 0x00000002;
							}
							// 选中多个时显示选择范围的引用
							if (objs.length > 1) {
								SheetView SV = getEditState();
								boolean isSSOpen = SheetFormulaUtil.ssEnabled;
								StringBuffer sb = new StringBuffer();
								Vector CRS = SV.getSelectedDoors();
								// Each pass overwrites currentFunction, so the last selected
								// range's reference is what gets shown. Any null range ends the
								// method.
								for (int i = 0; i < CRS.size(); i++) {
									CellRange CR = (CellRange) CRS.get(i);
									if (CR == null)
										return;
									int rStart = CR.getStartRow();
									int cStart = CR.getStartColumn();
									int rEnd = CR.getEndRow();
									int cEnd = CR.getEndColumn();
									int rowSize = rEnd - rStart + 1;
									int cSize = cEnd - cStart + 1;
									currentFunction = SheetUtils.buildRefText(sb, 0, 0, cStart, rStart, cSize, rowSize, isSSOpen, isSSOpen, SheetFormulaUtil.ssEnabled);
								}
							} else {
								currentFunction = ShapeObjectUtils.getDisplayText(shape);
							}
						} else {
							TextEditor te = EditorHelper.getActiveEditor(appContext);
							if (te != null && TableHelper.hasTables(te.getDocument())) {
								te.getController().getTableHandler().updateNameBox(te, te.getCaretPosition());
							} else {
								currentFunction = ShapeObjectUtils.getDisplayText(shape);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 设置输入框的工作状态
	 */
	public void setPanelVisible(boolean paramBoolean) {
		SheetView SV = getEditState();
		/** 保护判断 */
		if (SV != null) {
			SpreadsheetView JS = SV.getSheet();
			if (JS != null) {
				ProtectionHandler PM = (ProtectionHandler) JS.getActiveSheet()
						.getOperations(0);
				if (PM != null
						&& PM.isLocked(SV.getColumnStart(), SV.getColumnCount(),
								SV.getColumnStart(), SV.getColumnCount())) {
					return;
				}
			}
		}

		if (!paramBoolean && editorField.getAutoComplete() != null) {
			editorField.getAutoComplete().setPopupVisible(false);
		}

		acceptButton.setVisible(paramBoolean);
		cancelButton.setVisible(paramBoolean);
		functionCombo.setEnabled(paramBoolean);
		setBold(false);
	}

	public void clearState() {
	}

	@Override
	public void undo() {}

	public void onComponentFocus(Component comp) {}

	public void toggleExpanded() {
		autoShow = !autoShow;
		appContext.getViewManager().setBarExpanded(autoShow);
		insertMenuButton.setIcon(autoShow ? collapseIcon : icon);
		editorScroll.setVerticalScrollBarPolicy(autoShow ? JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED : JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		// The ribbon and classic layouts use different height offsets: ribbon adds 0 when
		// collapsed, and classic subtracts 20.
		if (appContext.ribbonStyle)
			setPreferredSize(new Dimension(1, baseHeight + UIConstants.DPIAdjust(autoShow ? expandedHeight - 15 : 0)));
		else
			setPreferredSize(new Dimension(1, baseHeight + UIConstants.DPIAdjust(autoShow ? expandedHeight - 35 : -20)));
		doLayout();
		editorField.revalidate();
		revalidate();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();
		if (obj == insertMenuButton) {
			toggleExpanded();
		} else if (obj == enterButton) {
			SheetView SV = getEditState();
			int c = SV.getColumnStart();
			int r = SV.getColumnCount();
			ProtectionHandler pm = (ProtectionHandler) SV.getEditTarget().getOperations(0);
			// The enter button is ignored on locked cells or non-editable pivot cells before redo
			// runs.
			if (pm != null && pm.checkLocked(c, r, c, r, 0, true, false)) {
				return;
			}
			if(!PivotTableManager.checkEditable(SV.getSheet(), c, r)){
				return;
			}
			redo();
		} else if (obj == cancelButton) {
			/** 图表工具条取消操作 */
			if (appContext.getCellEditorManager().isActive()) {
				appContext.getCellEditorManager().notifyAction(getEditState(), 1);
			}
			cancel();
		} else if (obj == acceptButton) {
			SheetView SV = getEditState();
			/** 图表工具条确定操作 */
			if (appContext.getCellEditorManager().isActive()) {
				appContext.getCellEditorManager().notifyAction(SV, -1);
			}
			if (SV != null) {
				if (SV.isEditing())
					SV.getInputHandler().finishEdit();
				SV.requestFocus();
			}
		}
	}

	@Override
	public void cancel() {
		SheetView SV = getEditState();
		if (SV != null) {
			CellEditorInterface ed = appContext.getCellEditorManager().getCurrentEditor();
			if (ed instanceof CellEditor2) {
				TextEditor te = ((CellEditor2) ed).getView();
				if (te != null) {
					te.setEditable(true);
				}
			}
			/** 取消编辑状态设置 */
			if (SV.hasInstantBarOpen()) {
				SV.closeInstantBar();
			} else {
                ClipItemFactory.closeClipItems(appContext);
                ClipItemFactory.refreshClipItems(appContext, true);
				// When a main chart editor is registered, the saved selection is restored instead
				// of the edit being stopped.
				if (appContext != null
						&& appContext
								.getAttribute("mainChartEditor") != null) {
					CellRange[] crs = SV.getController().getSavedRanges();
					SV.getInputHandler().restoreSelections(crs);
				}
				else {
					SV.getInputHandler().finishEdit();
				}
			}
			// The display is recomputed as a plain cell selection (command 0) before focus returns
			// to the sheet.
			setCommand(0);
			SV.grabFocus();
		}
	}

	public void refreshIfEditing() {
		SheetView SV = getEditState();
		if (SV != null && SV.isEditing()) {
			setCommand(0);
		}
	}

	@Override
	public void clearSelection() {
		cellEditor2.reset();
	}

	private void populateFunctionList() {
		// The busy flag guards against reentry. It stays set after filling so that the next
		// setBold call rebuilds the list of names.
		if (busy)
			return;
		enabled = false;
		busy = true;
		functionCombo.removeAllItems();
		DoorData dd = appContext.getResourceManager().getDoorData(0);
		// Slots 2 to 11 of row 17 in the resource data supply the ten functions shown in the list.
		for (int i = 2; i < 12; i++) {
			functionCombo.addItem(dd.getValue(17, i));
		}
		// Only app types other than 0 get the extra "RANGE" item.
		if (appContext.getAppType() != 0)
			functionCombo.addItem("RANGE");
		functionCombo.addItem("\u66f4\u591a\u51fd\u6570...");
		functionCombo.setSelectedIndex(-1);
		functionCombo.setEditor(editorComponent);
		functionCombo.firePropertyChange("editor", false, true);
		enabled = true;
	}

	@Override
	public void setBold(boolean flag) {
		// Despite the name, this method rebuilds the name list. enabled is held at flag during the
		// rebuild and is always true again on return.
		enabled = flag;
		SheetView SV = getEditState();
		if (SV == null) {
			enabled = true;
			return;
		}
		int count = functionCombo.getItemCount();
		// The list is rebuilt after the function list was shown (busy), when asked (flag), or when
		// it is empty. Names are fetched again only for flag or an empty list, and otherwise the
		// cached argumentValues are reused.
		if (busy || flag || count == 0) {
			functionCombo.removeAllItems();
			if (appContext.getActiveType() == appContext.sheetType) {
				PrintNames pn = PrintNames.find(SV.getSheet());
				if (flag || count == 0) {
					argumentValues = pn != null ? pn
							.getNames(SV.getEditTarget()) : null;
					CompareContext.sort(argumentValues);
				}
				int len;
				if (argumentValues != null) {
					len = argumentValues.length;
					String[] opts = new String[len];
					for (int i = 0; i < argumentValues.length; i++) {
						// Each name is clipped to 160 pixels in the UI font for display, so combo
						// items can differ from the stored names.
						String value = EBeanUtilities.clipFileName(argumentValues[i], UIConstants.FONT,
								160.0F, '\0');
						opts[i] = value;
					}
					DefaultComboBoxModel mdl = new DefaultComboBoxModel<>(opts);
					functionCombo.setModel(mdl);
				}
			}
		}
		if (busy) {
			busy = false;
			functionCombo.setEditor(editorComponent);
			functionCombo.firePropertyChange("editor", false, true);
		}
		enabled = true;
	}

	private String cellName;

	private IntList fontMetricsCache;

	private String nameFilter = "";

	private String formulaFilter = "";

	public FunctionArgsDialog cellEditor;

	/** Set while a cell is being edited from the formula bar */
	private boolean editing;

	/**
	 * Shows the content of the given cell in the edit field.
	 * 
	 * @param row
	 *            the row
	 * @param col
	 *            the column
	 * @param formulaText
	 *            the text; only whether it is <code>null</code> is used
	 */
	@Override
	public void setCellText(int row, int col, String formulaText) {
		SheetView sheetView = getEditState();
		if (sheetView != null) {
			SpreadsheetView view = sheetView.getSheet();
			SheetModel2 model = sheetView.getEditTarget();
			Object cellValue = model.getCellValue(row, col);
			CellStyle2 cellStyle = model.getCellStyle(row, col);
			String cellText = "";
			boolean isFormula = formulaText == null;
			if (sheetView.hasInstantBarOpen() && getActions() != null) {
				cellText = this.getActions().getText().trim();
			} else {
				cellText = SheetView.formatDisplayText(view, model, row, col, cellValue, cellStyle, isFormula);
			}
			// A single trailing carriage return is removed so the edit field shows one line per
			// cell value.
			if (cellText != null && cellText.length() != 0 && cellText.charAt(cellText.length() - 1) == '\r') {
				cellText = cellText.substring(0, cellText.length() - 1);
			}
			ISolidObject[] selectedObjects = sheetView.getSelectionMediator().getSelectedObjects();
			// With no selected drawing objects the cell text is shown; with more than one the
			// field is emptied; with exactly one it keeps its current text.
			if (selectedObjects == null) {
				this.editorField.setText(cellText);
				// 如果单元格正处于编辑状态时，不需要setSelectionRange,否则会退出编辑状态
				if (!sheetView.hasInstantBarOpen() && this.editorField.isVisible()) {
					this.editorField.select(0L, 0L);
				}
			} else if (selectedObjects.length > 1) {
				this.editorField.setText("");
			}
			this.editorField.setEnabled(true);
		}
	}

	/**
	 * Removes the specified text from the function list.
	 * 
	 * @param text
	 *            the text to remove
	 */
	@Override
	public void deleteText(String text) {
		cellEditor2.removeText(text);
	}

	/**
	 * Set new string into the input field.
	 * 
	 * @param path
	 *            the new input value
	 */
	@Override
	public void setPath(String path) {
		editorField.setText(path);
	}

	/**
	 * 根据传入的文本设置其在公式面板的显示
	 * 
	 * @param text
	 */
	public void setTextSilently(String text, boolean notify) {
		// The field named disposed is used here as a flag for the duration of setText and is
		// always reset to false afterwards.
		disposed = notify;
		editorField.setText(text);
		disposed = false;
	}

	/**
	 * 替换文本
	 */
	@Override
	public void replaceText(String text, String stylePath) {
		// Symbol-font text is converted by stripPrivateUseOffset before display.
		if (FontUtils.isSymbolFont(stylePath)) {
			text = stripPrivateUseOffset(text);
		}
		editorField.setText(text);
	}

	@Override
	public boolean canRedo() {
		return editorField.isFocusOwner();
	}

	/**
	 * Returns the current selection.
	 * 
	 * @return the selection start position
	 */
	@Override
	public long getSelectionStart() {
		return editorField.getSelectionStart();
	}

	/**
	 * Returns the current selection.
	 * 
	 * @return the selection end position
	 */
	@Override
	public long getSelectionEnd() {
		return editorField.getSelectionEnd();
	}

	/**
	 * Selects the specified text area.
	 * 
	 * @param selectionStart
	 *            the start of the selection
	 * @param selectionEnd
	 *            the end of the selection
	 */
	@Override
	public void setSelectionRange(long selectionStart, long selectionEnd) {
		editorField.select(selectionStart, selectionEnd);
	}

	/**
	 * Returns the popup visibility state.
	 * 
	 * @return true if popup is visible
	 */
	@Override
	public boolean isPopupVisible() {
		return cellEditor2.isPopupShowing();
	}

	/** Hides the popup. */
	@Override
	public void hidePopup() {
		cellEditor2.hidePopup();
	}

	private boolean isOperatorPair(char first, char second) {
	    
		// True when the first character starts a formula and the second is an operator, separator,
		// parenthesis, space or full-width counterpart; '@' and '＠' match whatever the first
		// character is.
		if (SheetUtil.isFormulaPrefix(first) &&
		        (second == '+' || second == '-' || second == '=' ||
		        second == '*' || second == '^' || second == '/' ||
		        second == '&' || second == ArgSeparator.getSeparator() ||
		        second == '<' || second == '>' || second == '(' ||
		        second == '!' || second == '.' || second == ':' ||
		        second == ' ' || second == '＋' || second == '－' ||
		        second == '＝' || second == '＊' || second == '＾' ||
		        second == '／' || second == '＆' || second == '，' ||
		        second == '＜' || second == '＞' || second == '（' ||
		        second == '！' || second == '．' || second == '：' ||
		        second == '\ue5b5'
		        ) || second == '@' || second == '＠'
		        ) {
			return true;
		}
		return false;
	}

	private boolean isOperatorSymbol(char ch) {
		if (ch == '`' || ch == '~' || ch == '!' || ch == '@' || ch == '＠' || ch == '#' || ch == '$' || ch == '%'
				|| ch == '^' || ch == '&' || ch == '*' || ch == '(' || ch == ')' || ch == '_' || ch == '-' || ch == '+'
				|| ch == '=' || ch == '|' || ch == '\\' || ch == '{' || ch == '[' || ch == '}' || ch == ']' || ch == ':'
				|| ch == ';' || ch == '"' || ch == '\'' || ch == '<' || ch == ArgSeparator.getSeparator() || ch == '>' || ch == '?'
				|| ch == '/') {
			return true;
		}
		return false;
	}

	@Override
	public void commit() {
		nameFilter = "";
		formulaFilter = "";
		editing = false;
		cellName = "";
		closeFunctionPopup();
		suggestions = null;
	}

	/**
	 * 设置单元格是否可编辑
	 * 
	 * @param editable
	 *            true：可编辑
	 *            false：不可编辑
	 */
	@Override
	public void setEditable(boolean editable) {
		if (cellFormat != null) {
			cellFormat.setActive(editable);
			composing = false;
			cellFormat.setCellVisible(false);
		}
	}

	/**
	 * 关闭函数弹出窗口
	 */
	public void closeFunctionPopup() {
		if (completionPopup != null) {
			completionPopup.hidePopup();
		}
	}

	/**
	 * 关闭提示弹出窗口
	 */
	public void closeTipPopup() {
		if (functionPopup != null) {
			functionPopup.hide();
		}
	}

	/**
	 * 恢复默认视图
	 */
	@Override
	public void resetView() {
		closeFunctionPopup();
		closeTipPopup();
		hideCompletionList();
	}

	@Override
	public boolean isEditing() {
		return editing;
	}

	@Override
	public void setEditing(boolean editing) {
		this.editing = editing;
	}

	/**
	 * Inserts the selected range reference into the formula being edited.
	 */
	@Override
	public void rangeChanged(AppContext2 app, RangeEvent event) {
		SheetView sheetView = getEditState();
		if (sheetView == null)
			return;
		AttributeTable table = (AttributeTable) sheetView.getEditTarget().getTableAt(sheetView.getActiveSheet());
		int activeIndex = table.getActiveIndex();
		// References are inserted only while the grid being edited is the table's active grid.
		if (sheetView.getGridIndex() != activeIndex) {
			return;
		}
		String content = editorField.getText();
		long linPos = 0L;
		int offset = 0;
		int mode = event.getMode();
		TextEditor editor = null;
		Component component = null;
		component = sheetView.getActiveEditor() == null ? null : sheetView.getActiveEditor().getEditorComponent();
		if (component != null && component instanceof TextEditor) {
			editor = (TextEditor) component;
		}
		// Without a text editor in the active cell there is nowhere to put the reference, so
		// nothing changes.
		if (editor == null) {
			return;
		}
		setFormulaPrefix(event.getText());
		linPos = ((CellEditor2) sheetView.getActiveEditor()).currentOffset();
		offset = (int) editorField.getSelectionEnd();
		((CellEditor2) sheetView.getActiveEditor()).getEditor().getTextDocument().getAttributes().clearRange(linPos,
				linPos + offset);
		CellRef cellRef = editor.getCellRef();
		editing = true;
		if (mode == RangeEvent.initialMode) {
			long lePos = linPos + event.getOffset();
			long rePos = lePos + event.getLength();
			int leftIndex = (int) (lePos - linPos);
			int rightIndex = (int) (rePos - linPos);
			leftIndex = leftIndex < 0 ? 0 : leftIndex;
			// The right index is clamped to the last character so substring never runs past the
			// text; an empty field yields -1, which the next check turns into an early return.
			rightIndex = (rightIndex >= content.length()) ? content.length() - 1 : rightIndex;
			if (rightIndex == -1) {
				return;
			}
			// Index of the first '!' inside the referenced span, or -1 when there is none; lePos
			// then moves just past the sheet prefix, or stays put when -1 (the +1 cancels it).
			// Example: span "Sheet2!A1" with length 9 gives exclamIndex 6, so lePos moves 7 right
			// and rePos keeps only "A1".
			int exclamIndex = content.substring(leftIndex, rightIndex).indexOf('!');
			lePos = lePos + exclamIndex + 1;
			rePos = lePos + event.getLength() - exclamIndex - 1;
			String replacement = event.getText();
			exclamIndex = replacement.indexOf('!');
			// Only the part after the sheet prefix is written back, because the prefix already in
			// the text was skipped above.
			if (exclamIndex != -1) {
				replacement = replacement.substring(exclamIndex + 1);
			}
			((UndoManager2) editor.getUndoManager()).clear();
			editor.beginEdit();
			editor.replaceRange(replacement, lePos, rePos, cellRef);
			content = editor.getText();
			editor.getCaret().setPosition(content.length() + linPos);
			clearCell();
		} else if (mode == RangeEvent.defaultMode) {
			if (event.getText().equals("")) {
				editing = false;
				return;
			}
			String formulaBefore = null;
			String formulaAfter = null;
			formulaBefore = nameFilter;
			formulaAfter = formulaFilter;
			if (cellEditor != null) {
				formulaBefore = cellEditor.buildFormulaBefore();
				formulaAfter = cellEditor.buildFormulaAfter();
			}
			if (formulaBefore == null || formulaBefore.length() == 0) {
				formulaBefore = "=";
			}
			// 如果最后面不是符号，则补符号
			if (!isDelimiterChar(formulaBefore.charAt(formulaBefore.length() - 1))) {
				formulaBefore = formulaBefore
						+ (ArgSeparator.getSeparator() + event.getText());
			} else {
				formulaBefore = formulaBefore + event.getText();
			}
			// The edit-field caret is later placed at this offset, just after the inserted
			// reference.
			offset = formulaBefore.length();
			// 如果最前面不是符号，则补符号
			String tail;
			// formulaAfter is dereferenced in the else branch, so this path expects
			// nameFilter/formulaFilter or the dialog to give a non-null tail.
			if (formulaAfter != null && formulaAfter.length() != 0 && !isDelimiterChar(formulaAfter.charAt(0))) {
				tail = ArgSeparator.getSeparator() + formulaAfter.trim();
			} else {
				tail = formulaAfter.trim();
			}
			content = formulaBefore + tail;
			long contentLength = editor.getText().length() + linPos;
			((UndoManager2) editor.getUndoManager()).clear();
			editor.beginEdit();
			editor.replaceRange(content, linPos, contentLength, cellRef);
			if (formulaAfter != null) {
				// When only the closing parenthesis follows, the caret goes just before it;
				// otherwise it goes before the whole trimmed tail.
				if (formulaAfter.trim().equals(")")) {
					editor.getCaret().setPosition(linPos + editor.getText().trim().length() - 1L);
				} else {
					editor.getCaret().setPosition(linPos + editor.getText().trim().length()
							- formulaAfter.trim().length());
				}
			}
			clearCell();
			sheetView.updateEditorBounds();
			sheetView.restoreFocusState();
		}
		if (content.endsWith("\r")) {
			content = content.substring(0, content.length() - 1);
		}
		editorField.setText(content);
		sheetView.updateEditorBounds();
		if (app.getActiveView().hasSelection()) {
			app.getCellStatus().showStatus(sheetView.getSheet().getActiveSheet(), "选取");
		}
		editor.repaint();
		editorField.getCaret().setPosition(offset);
		editing = false;
	}

	/**
	 * Sets new formula prefix.
	 * 
	 * @param prefix
	 *            prefix to set
	 */
	@Override
	public void setFormulaPrefix(String prefix) {
		formulaPrefix = prefix;
	}

	/**
	 * Returns the formula prefix.
	 * 
	 * @return the formula prefix
	 */
	public String getFormulaSource() {
		return formulaPrefix;
	}

	/**
	 * Puts the given text at the top of the recently used entries.
	 * 
	 * @param text
	 *            the text to add
	 */
	@Override
	public void addRecentEntry(String text) {
		if (SheetUtils.equalsNormalized(text, "RANGE")) {
			return;
		}
		ConfigStore store = appContext.getDocumentManager();
		// Slot 2 of this config group holds the most recent entry and slots 3 to 11 the older
		// ones; "RANGE" and a repeat of the newest entry leave the list unchanged.
		String oldText = store.getData(0, 0x11, 2).toString();
		if (SheetUtils.equalsNormalized(text, oldText)) {
			return;
		}
		// Each older entry shifts down one slot; the loop stops once the slot that held the new
		// text has been overwritten, so the text is never stored twice. If it was not present, the
		// entry in slot 11 drops off.
		for (int i = 3; i < 12; ++i) {
			String label = store.getData(0, 0x11, i).toString();
			store.setData(0, 0x11, i, oldText);
			oldText = label;
			if (!SheetUtils.equalsNormalized(text, oldText))
				continue;
			break;
		}
		store.setData(0, 0x11, 2, text);
	}

	/**
	 * Opens the function arguments dialog for the given function name.
	 * 
	 * @param text
	 */
	@Override
	public void setDisplayText(String text) {
		if (ArgStateHolder.getState() == null) {
			return;
		}
		SheetModel2 model = null;
		int rowIndex = 0;
		int columnIndex = 0;
		Object cellValue = null;
		SheetView sheetView = getEditState();
		Component component = null;
		if (sheetView != null) {
			SpreadsheetView view = sheetView.getSheet();
			model = view.getActiveSheet();
			rowIndex = model.getActiveRow();
			columnIndex = model.getActiveColumn();
			cellValue = model.getCellValue(rowIndex, columnIndex);
			if (cellValue instanceof WrappedObject) {
				cellValue = ((WrappedObject) cellValue).getValue();
			}
			component = appContext.getActiveView().getFocusComponent();
		} else {
			CalcContext.setup(appContext.getDocument(), appContext.getView());
			component = CalcContext.current();
		}
		cellEditor = null;
		String getSource = "";
		int[] sel = new int[2];
		if (component != null && component instanceof TextEditor) {
			getSource = ((TextEditor) component).getText();
			sel[0] = (int) ((TextEditor) component).getSelectionStart();
			sel[1] = (int) ((TextEditor) component).getSelectionEnd();
			if (model != null) {
				sel = adjustSelectionForFunction(model, getSource, sel);
			}
			if (text.length() > 0 && !text.equals("=")) {
				cellEditor = new FunctionArgsDialog(appContext, appContext.getOwnerFrame(), text, null);
			} else {
				new FormulaHelpDialog(appContext, appContext.getOwnerFrame(), true);
			}
		} else if (cellValue instanceof SheetStorage) {
			getSource = FormulaFormatter.toText((SheetStorage) cellValue, model, rowIndex, columnIndex);
			if (getSource == null) {
				return;
			}
			// A leading '{' means an array formula; both the opening and closing brace are
			// removed. An empty formatted string would throw here.
			if (getSource.charAt(0) == '{') {
				getSource = getSource.substring(1, getSource.length() - 1);
			}
			String[] value = BorderWidths.splitFunctionArguments(getSource, null,
					getSource.length() - 1, false, model, false);
			// When the text does not split into a known function, the selection is placed after
			// the whole formula, so the new function is appended.
			if (value == null || SheetUtils.getCodeForName(value[0]) == -1) {
				sel[0] = getSource.length();
				sel[1] = getSource.length() + 1;
				cellEditor = new FunctionArgsDialog(appContext, appContext.getOwnerFrame(), text, null);
			} else {
				String[] nameValues = getNamesList();
				// args has one slot per name; for the aggregate functions slot 0 stays null and
				// names shift up one, dropping the last name.
				String[] args = new String[nameValues.length];
				if (text.length() > 0 && !text.equals("=")) {
					value[0] = text;
				}
				if (isAggregateFunction(text)) {
					int len = 0;
					for (int i = 0; i < value.length; ++i) {
						len += value[i].length();
					}
					for (int j = 0; j < nameValues.length - 1; ++j) {
						args[j + 1] = nameValues[j];
					}
				}
				sel[0] = getSource.length();
				sel[1] = getSource.length() + 1;
				eventHub.setText(value[0]);
				cellEditor = new FunctionArgsDialog(appContext, appContext.getOwnerFrame(), value[0], args,
						sel, getSource);
			}
		} else if (text.length() > 0 && !text.equals("=")) {
			cellEditor = new FunctionArgsDialog(appContext, appContext.getOwnerFrame(), text, null);
		}
		// After a dialog is built, the formula is rebuilt from its arguments and written into the
		// source before the dialog is shown.
		if (cellEditor != null && !text.equals("=")) {
			setEditable(true);
			String funcName = cellEditor.getFuncName();
			eventHub.setText(funcName);
			EBeanUtilities.setHelpMessage("function/" + funcName, "function/" + funcName);
			cellEditor.setSourceInfo(sel, getSource);
			String newSource = cellEditor.buildFormula();
			applyChange(sel, newSource, getSource, false);
			if (getEditState() != null) {
				getEditState().onSheetEvent(getEditState(), -1);
			}
			if (cellEditor != null) {
				cellEditor.show();
			}
		}
	}

	private int[] adjustSelectionForFunction(SheetModel2 model, String source, int[] selection) {
		int[] sel = selection;
		String[] value = BorderWidths.splitFunctionArguments(source, null, selection[0], true, model,
				false);
		int len = 0;
		if (value != null) {
			// The last element of value is the start offset of the function call; a selection at
			// or past the end of the function name leaves the selection as given.
			if (selection[0] >= Integer.parseInt(value[value.length - 1]) + value[0].length()) {
				return sel;
			}
			for (int i = 0; i < value.length - 1; ++i) {
				len += value[i].length();
			}
			// The selection is widened to cover the whole call: start at the call and span the
			// summed argument lengths, plus value.length - 4 separators unless the call starts
			// right after the leading '='. sel is the same array as selection, so the caller's
			// array changes too.
			sel[0] = Integer.parseInt(value[value.length - 1]);
			sel[1] = sel[0] + len;
			if (sel[0] != 1) {
				sel[1] += value.length - 4;
			}
			return sel;
		}
		return sel;
	}

	private boolean isAggregateFunction(String functionName) {
		if (!("SUM".equals(functionName) || "AVERAGE".equals(functionName) || "COUNTA".equals(functionName)
				|| "MAX".equals(functionName) || "MIN".equals(functionName) || "COUNT".equals(functionName))) {
			return false;
		}
		return true;
	}

	/**
	 * Applies the given function to the current selection.
	 * 
	 * @param name
	 *            函数名称
	 */
	@Override
	public void setTitle(String name) {
		setFont(name, true);
	}

	@Override
	public void setFont(String funcName, boolean notify) {
		applyStyle(funcName, notify, null);
	}

	/**
	 * 应用填充
	 * 
	 * @param functionName
	 *            函数名
	 * @param selected
	 *            whether a new compound edit is created when none is given
	 * @param compound
	 *            复合操作
	 */
	@Override
	public void applyStyle(String functionName, boolean selected, CompoundEdit compound) {
		SheetView sheetView = getEditState();
		if (sheetView == null || !allowInput) {
			return;
		}
		EBeanUtilities.setHelpMessage("function/" + functionName, //$NON-NLS-1$
				"function/" + functionName); //$NON-NLS-1$
		SpreadsheetView view = sheetView.getSheet();
		SheetModel2 model = sheetView.getEditTarget();
		if (sheetView.hasInstantBarOpen()) {
			refreshIfEditing();
		} else {
			boolean isCl = false;
			// A compound edit is created only when selected is true and none was passed; a
			// passed-in one is left for the caller to finish, so no new undo step is named here.
			if (compound == null) {
				if (selected) {
					compound = new CompoundEdit();
				}
			} else {
				isCl = true;
			}
			Vector oldRange = model.getRanges();
			int oldCol = model.getActiveColumn();
			int oldRow = model.getActiveRow();
			Object obj = FormulaFillUtil.autoFill(model, functionName, compound);
			// An Object[] result means autoFill already wrote the formulas; a HashMap means a
			// single cell must be put into edit mode with the suggested function.
			if (obj instanceof Object[]) {
				if (compound != null && !compound.isEmpty() && !isCl) {
					compound.start();
					String name = "";
					if (functionName.equals("SUM")) { //$NON-NLS-1$
						name = "自动求和";
					} else if (functionName.equals("AVERAGE")) {
						name = "平均值";
					} else if (functionName.equals("COUNT")) { //$NON-NLS-1$
						name = "计数";
					} else if (functionName.equals("COUNTA")) { //$NON-NLS-1$
						name = "计数值";
					} else if (functionName.equals("MAX")) { //$NON-NLS-1$
						name = "最大值";
					} else if (functionName.equals("MIN")) {
						name = "最小值";
					}
					SheetFormulaUtil.applyToSheet(compound, view, name);
					// The newest undo item is reused to remember the previous selection and active
					// cell, so undo restores them.
					CompoundEdit lastEdit = (CompoundEdit) SheetFormulaUtil.getCurrentUndoManager(appContext).findUndoItem();
					((ListTableView) lastEdit).applyRanges(oldRange, model.getRanges());
					((ListTableView) lastEdit).setCurrentCell(oldRow, oldCol);
				}
				appContext.actionManager.setState(0);
			} else if (obj instanceof HashMap) {
				HashMap values = (HashMap) obj;
				Vector dashedRange = (Vector) values.get("dashedRange"); //$NON-NLS-1$
				if (dashedRange != null) {
					for (int i = 0; i < dashedRange.size(); ++i) {
						CellRange ref = (CellRange) dashedRange.get(i);
						sheetView.getInputHandler().addRange(ref.getStartRow(), ref.getStartColumn(),
								ref.getEndRow(), ref.getEndColumn(), true);
					}
				}
				int editRow = ((Integer) values.get("editRow")).intValue(); //$NON-NLS-1$
				int editCol = ((Integer) values.get("editCol")).intValue(); //$NON-NLS-1$
				String fName = (String) values.get("fName"); //$NON-NLS-1$
				String address = (String) values.get("address"); //$NON-NLS-1$
				CellRange oldSelRef = (CellRange) values.get("lastRange"); //$NON-NLS-1$
				// active is false only during getEditorAt, which opens the editor for the target
				// cell.
				active = false;
				TextEditor editor = getEditorAt(editRow, editCol);
				active = true;
				// If no editor could be opened the dashed ranges are cleared and nothing is
				// inserted.
				if (editor == null) {
					clearCell();
					return;
				}
				if (cellEditor2.isPopupShowing()) {
					cellEditor2.hidePopup();
					if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != sheetView) {
						sheetView.requestFocusInWindow();
					}
				}
				if (oldSelRef != null) {
					Vector temp = new Vector();
					temp.add(oldSelRef);
					sheetView.getEditTarget().applySelections(temp, true);
				}
				ObjectView objView = appContext.getCellStatus().getActiveEditor();
				if (objView != null && objView instanceof CellEditor2) {
					StringBuilder funcStr = new StringBuilder();
					funcStr.append(fName);
					// The cell gets function name, address and ")", with the address selected in
					// both fields so the next range pick replaces it; the filters record the text
					// before and after it for later range events.
					funcStr.append(address);
					funcStr.append(")"); //$NON-NLS-1$
					long editPos = ((CellEditor2) objView).currentOffset();
					((CellEditor2) objView).replaceTextAtEnd(funcStr.toString());
					nameFilter = fName;
					formulaFilter = ")";
					editorField.select(fName.length(), funcStr.length() - 1);
					editor.select(editPos + editorField.getSelectionStart(),
							editPos + editorField.getSelectionEnd());
				}
				clearCell();
			}
		}
	}

    private boolean popupVisible;

    private int selectedIndex;

    ComboEditor comboEditor;

    ToolbarButton toolbarButton;

    boolean updating;

    boolean quickCalcEnabled = true;

    boolean refreshPending;

    private Component lastFocused;

    boolean firstShow = true;

    @Override
    public void applyFunctionToRange(String function, boolean horizontal, boolean hasHeaderRow, boolean hasHeaderColumn) {
        SheetView editState = getEditState();
        if (editState != null && quickCalcEnabled) {
            // While the instant bar is open, the bar is only refreshed and the sheet is not
            // changed.
            if (editState.hasInstantBarOpen()) {
                refreshIfEditing();
                return;
            }
            SpreadsheetView sheet = editState.getSheet();
            SheetModel2 model = sheet.getActiveSheet();
            if (model == null) {
                return;
            }
            Vector selectedDoors = editState.getSelectedDoors();
            // Only a single selected range is handled. A selection of two or more ranges returns
            // without doing anything.
            if (selectedDoors != null && selectedDoors.size() <= 1) {
                boolean valuesOnly = sheet.isValueOnlyMode();
                boolean autoRepaint = sheet.isAutoRepaint();
                sheet.setAutoRepaint(false);
                String prefix = subtotalPrefix(function);
                CellRange cellRange = (CellRange) selectedDoors.get(0);
                int target = horizontal ? cellRange.getEndColumn() : cellRange.getEndRow();
                int lastIndex = horizontal ? cellRange.getEndRow() : cellRange.getEndColumn();
                int firstIndex = horizontal ? cellRange.getStartRow() : cellRange.getStartColumn();
                int hasContent = 0;
                if (horizontal) {
                    // the totals go into the next visible column
                    target++;
                    // Hidden columns are skipped, so the totals land in the first visible column
                    // after the selection. For example, if columns 5 and 6 are hidden and the
                    // range ends at column 4, the target is column 7.
                    for (; model.isColumnHidden(target); target++) {}
                    new CellRange(firstIndex, target, lastIndex, target);
                    for (int index = firstIndex; index <= lastIndex; index++) {
                        Object cellValue = model.getCellValue(index, target);
                        // Only empty cells, numbers, text, formulas (SheetStorage) and
                        // RowSpanElement values may be overwritten; any other value aborts before
                        // anything is written. Auto-repaint is restored on every early return
                        // because the try/finally has not started yet.
                        if (cellValue != null && !(cellValue instanceof Number) && !(cellValue instanceof RowSpanElement)
                                && !(cellValue instanceof SheetStorage) && !(cellValue instanceof String)) {
                            MessageBox.show("w11326");
                            sheet.setAutoRepaint(autoRepaint);
                            return;
                        }
                        if (cellValue != null) {
                            hasContent = 1;
                        }
                    }
                } else {
                    // the totals go into the next visible row
                    target++;
                    // Hidden rows are skipped in the same way, so the totals land in the first
                    // visible row below the selection.
                    for (; model.isRowHidden(target); target++) {}
                    new CellRange(target, firstIndex, target, lastIndex);
                    for (int index = firstIndex; index <= lastIndex; index++) {
                        Object cellValue = model.getCellValue(target, index);
                        if (cellValue != null && !(cellValue instanceof Number) && !(cellValue instanceof RowSpanElement)
                                && !(cellValue instanceof SheetStorage) && !(cellValue instanceof String)) {
                            MessageBox.show("w11326");
                            sheet.setAutoRepaint(autoRepaint);
                            return;
                        }
                        if (cellValue != null) {
                            hasContent = 1;
                        }
                    }
                }
                if (!valuesOnly) {
                    CellRange targetRange;
                    if (horizontal) {
                        targetRange = new CellRange(cellRange.getStartRow(), target, cellRange.getEndRow(), target);
                    } else {
                        targetRange = new CellRange(target, cellRange.getStartColumn(), target, cellRange.getEndColumn());
                    }
                    // the target line must not cut through a merged region
                    CellRange[] mergedRanges = MergeUtil.getMergedRanges(model);
                    int allowed = 1;
                    if (mergedRanges != null) {
                        for (int index = 0; index < mergedRanges.length; index++) {
                            if (mergedRanges[index] != null && targetRange.intersects(mergedRanges[index])
                                    && !targetRange.contains(mergedRanges[index])) {
                                allowed = 0;
                                break;
                            }
                        }
                    }
                    if (allowed == 0) {
                        MessageBox.show("w10203");
                        sheet.setAutoRepaint(autoRepaint);
                        return;
                    }
                    // Existing content in the target line needs confirmation; a dialog result of 2
                    // cancels the operation.
                    if (hasContent != 0 && MessageBox.show("w20121") == 2) {
                        sheet.setAutoRepaint(autoRepaint);
                        return;
                    }
                }
                try {
                    CompoundEdit compoundEdit = new CompoundEdit();
                    int firstRow = cellRange.getFirstRow();
                    int firstColumn = cellRange.getFirstColumn();
                    int lastRow = cellRange.getLastRow();
                    int lastColumn = cellRange.getLastColumn();
                    if (!horizontal) {
                        int targetRow = target;
                        if (hasHeaderRow) {
                            // With a header row, that row is left out of the summed range. The
                            // label check below uses the same flag, so the first column of the
                            // total row can hold a label instead of a formula.
                            firstRow++;
                        }
                        MergeRegionManager mergeManager = (MergeRegionManager) model.getHelper(2);
                        if (mergeManager == null) {
                            mergeManager = new MergeRegionManager(model);
                        }
                        // The whole target row is unmerged inside the same compound edit, so one
                        // undo restores both the merges and the values.
                        mergeManager.unmergeRange(targetRow, firstColumn, targetRow, lastColumn, true, compoundEdit);
                        int formatIndex = model.resolveIndex(firstRow, firstColumn);
                        StringBuffer buffer = new StringBuffer();
                        int column = firstColumn;
                        while (column <= lastColumn) {
                            String totalRef = null;
                            String ref;
                            if ("QA_SUBTOTAL".equals(function)) {
                                // QA_SUBTOTAL builds a running range. It is anchored absolutely at
                                // the first data cell and ends at this column's last row, so each
                                // total covers the block from the top-left corner to its own
                                // column.
                                ref = SheetUtils.buildRefText(buffer, 0, 0, firstColumn, firstRow, 1, 1, true, true, SheetFormulaUtil.refStyle)
                                        + ":" + SheetUtils.buildRefText(buffer, column, target, column, lastRow, 1, 1, false, false, SheetFormulaUtil.refStyle);
                            } else if ("QA_SUBTOTAL_PERCENTAGE".equals(function)) {
                                ref = editState.formatRef(firstRow, column, lastRow, column);
                                if (SheetFormulaUtil.isEnabled()) {
                                    // The percentage divides this line's sum by the sum of the
                                    // whole block. The denominator range is built in the notation
                                    // the sheet uses at the moment.
                                    totalRef = SheetUtils.getStructuredReference(firstRow, firstColumn, lastRow, lastColumn, target, column, model, true);
                                } else {
                                    totalRef = AddressFormat.formatRangeA1(firstRow, firstColumn, lastRow, lastColumn);
                                }
                            } else {
                                ref = SheetUtils.getStructuredReference(firstRow, column, lastRow, column, targetRow, column, model, true);
                            }
                            Object value;
                            try {
                                // On a range wider than one column with a header column, the first
                                // total cell gets a text label instead of a formula.
                                if (firstColumn != lastColumn && column == firstColumn && hasHeaderColumn) {
                                    value = functionLabel(function);
                                } else if ("QA_SUBTOTAL_PERCENTAGE".equals(function)) {
                                    value = FormulaUtil.evaluateRange(prefix + ref + ")/" + "SUM" + '(' + totalRef + ")", model, target, column);
                                } else {
                                    value = FormulaUtil.evaluateRange(prefix + ref + ")", model, target, column);
                                }
                            } catch (Exception e) {
                                value = null;
                            }
                            // In values-only mode the formula is evaluated and only its result is
                            // stored. In that case the cell shows a number that no longer follows
                            // the source data.
                            if (valuesOnly) {
                                if (value instanceof SheetStorage) {
                                    CellEvaluator.evaluate((SheetStorage) value, model, lastRow, column);
                                    model.setCellWithUndo(targetRow, column, ((SheetStorage) value).getPayload(), compoundEdit);
                                } else {
                                    model.setCellWithUndo(targetRow, column, value, compoundEdit);
                                }
                            } else {
                                model.setCellWithUndo(targetRow, column, value, compoundEdit);
                            }
                            CellStyle2 style = new CellStyle2(model);
                            int cellFormatIndex = model.resolveIndex(targetRow, column);
                            if (cellFormatIndex != -1) {
                                CellStyle2 existing = model.getSheet().getSheetFlags().getCellStyleFlag(cellFormatIndex, true);
                                if (existing != null) {
                                    style.copyFrom(existing);
                                }
                            }
                            // Percentage totals are forced to 0.00% and COUNTA totals to General,
                            // because a count or a ratio should not inherit the currency or date
                            // format of the data. Other functions take their number format from
                            // the data through pickNumberFormat.
                            if (value instanceof SheetStorage) {
                                if ("QA_SUBTOTAL_PERCENTAGE".equals(function)) {
                                    style.formatSet = true;
                                    style.formatType = 6;
                                    style.formatPattern = "0.00%";
                                } else if ("COUNTA".equals(function)) {
                                    style.formatSet = true;
                                    style.formatType = 0;
                                    style.formatPattern = "General";
                                } else {
                                    int sourceFormatIndex;
                                    if (valuesOnly) {
                                        sourceFormatIndex = model.resolveIndex(firstRow, column);
                                    } else {
                                        sourceFormatIndex = formatIndex;
                                    }
                                    CellStyle2 picked = pickNumberFormat(model, targetRow, column,
                                            model.getSheet().getSheetFlags().getStyle(sourceFormatIndex));
                                    if (picked != null) {
                                        style.formatSet = picked.formatSet;
                                        style.formatType = picked.formatType;
                                        style.formatPattern = picked.formatPattern;
                                    }
                                }
                            } else if (value instanceof String && cellFormatIndex <= -1 && targetRow >= 3) {
                                int matchIndex = BorderMatcher.findStyleIndex(model, targetRow <= 5 ? 0 : targetRow - 5, targetRow - 1, column, column, value);
                                formatIndex = ((AttributeStore) model.getSheet().getSheetFlags()).copyAlignment(matchIndex);
                                CellStyle2 existing = model.getSheet().getSheetFlags().getStyle(formatIndex);
                                if (existing != null) {
                                    style.copyFrom(existing);
                                }
                            }
                            style.setModified(true);
                            model.setCellStyle(targetRow, column, style, false, compoundEdit);
                            column++;
                        }
                        if (!valuesOnly) {
                            // Marks the new formulas for recalculation. Values-only results are
                            // constants, so they are not marked.
                            RecalcController.applyRectFlag(sheet, model, targetRow, firstColumn, targetRow, lastColumn, true);
                        }
                        RangeHelper.refreshRange(sheet, model, targetRow, firstColumn, 1, lastColumn - firstColumn + 1, true);
                    } else {
                        int targetColumn = target;
                        if (hasHeaderColumn) {
                            firstColumn++;
                        }
                        MergeRegionManager mergeManager = (MergeRegionManager) model.getHelper(2);
                        if (mergeManager == null) {
                            mergeManager = new MergeRegionManager(model);
                        }
                        mergeManager.unmergeRange(firstRow, targetColumn, lastRow, targetColumn, true, compoundEdit);
                        StringBuffer buffer = new StringBuffer();
                        int formatIndex = model.resolveIndex(firstRow, firstColumn);
                        int row = firstRow;
                        while (row <= lastRow) {
                            String totalRef = null;
                            String ref;
                            if (function.equals("QA_SUBTOTAL")) {
                                // Running QA_SUBTOTAL range for a row, anchored absolutely at the
                                // first data cell.
                                ref = SheetUtils.buildRefText(buffer, 0, 0, firstColumn, firstRow, 1, 1, true, true, SheetFormulaUtil.refStyle)
                                        + ":" + SheetUtils.buildRefText(buffer, target, row, lastColumn, row, 1, 1, false, false, SheetFormulaUtil.refStyle);
                            } else if (function.equals("QA_SUBTOTAL_PERCENTAGE")) {
                                ref = editState.formatRef(row, firstColumn, row, lastColumn);
                                if (SheetFormulaUtil.isEnabled()) {
                                    totalRef = SheetUtils.getStructuredReference(firstRow, firstColumn, lastRow, lastColumn, row, target, model, true);
                                } else {
                                    totalRef = AddressFormat.formatRangeA1(firstRow, firstColumn, lastRow, lastColumn);
                                }
                            } else {
                                ref = editState.formatRef(row, firstColumn, row, lastColumn);
                            }
                            Object value;
                            try {
                                if (firstRow != lastRow && row == firstRow && hasHeaderRow) {
                                    value = functionLabel(function);
                                } else if (function.equals("QA_SUBTOTAL_PERCENTAGE")) {
                                    value = FormulaUtil.evaluateRange(prefix + ref + ")/" + "SUM" + '(' + totalRef + ")", model, row, target);
                                } else {
                                    value = FormulaUtil.evaluateRange(prefix + ref + ")", model, row, target);
                                }
                            } catch (Exception e) {
                                value = null;
                            }
                            if (valuesOnly) {
                                if (value instanceof SheetStorage) {
                                    // The values-only formula is evaluated at this row before its
                                    // result is stored.
                                    CellEvaluator.evaluate((SheetStorage) value, model, row, lastColumn);
                                    model.setCellWithUndo(row, targetColumn, ((SheetStorage) value).getPayload(), compoundEdit);
                                } else {
                                    model.setCellWithUndo(row, targetColumn, value, compoundEdit);
                                }
                            } else {
                                model.setCellWithUndo(row, targetColumn, value, compoundEdit);
                            }
                            CellStyle2 style = new CellStyle2(model);
                            int cellFormatIndex = model.resolveIndex(row, targetColumn);
                            if (cellFormatIndex != -1) {
                                CellStyle2 existing = model.getSheet().getSheetFlags().getCellStyleFlag(cellFormatIndex, true);
                                if (existing != null) {
                                    style.copyFrom(existing);
                                }
                            }
                            if (value instanceof SheetStorage) {
                                if ("QA_SUBTOTAL_PERCENTAGE".equals(function)) {
                                    style.formatSet = true;
                                    style.formatType = 6;
                                    style.formatPattern = "0.00%";
                                } else if ("COUNTA".equals(function)) {
                                    style.formatSet = true;
                                    style.formatType = 0;
                                    style.formatPattern = "General";
                                } else {
                                    int sourceFormatIndex;
                                    if (valuesOnly) {
                                        sourceFormatIndex = model.resolveIndex(row, firstColumn);
                                    } else {
                                        sourceFormatIndex = formatIndex;
                                    }
                                    CellStyle2 picked = pickNumberFormat(model, row, targetColumn,
                                            model.getSheet().getSheetFlags().getStyle(sourceFormatIndex));
                                    if (picked != null) {
                                        style.formatSet = picked.formatSet;
                                        style.formatType = picked.formatType;
                                        style.formatPattern = picked.formatPattern;
                                    }
                                }
                            } else if (value instanceof String && cellFormatIndex <= -1 && targetColumn >= 3) {
                                // Label alignment is looked up in up to five cells to the left on
                                // the same row.
                                int matchIndex = BorderMatcher.findStyleIndex(model, row, row, targetColumn <= 5 ? 0 : targetColumn - 5, targetColumn - 1, value);
                                formatIndex = ((AttributeStore) model.getSheet().getSheetFlags()).copyAlignment(matchIndex);
                                CellStyle2 existing = model.getSheet().getSheetFlags().getCellStyleFlag(formatIndex, true);
                                if (existing != null) {
                                    style.copyFrom(existing);
                                }
                            }
                            style.setModified(true);
                            model.setCellStyle(row, targetColumn, style, false, compoundEdit);
                            row++;
                        }
                        if (!valuesOnly) {
                            RecalcController.applyRect(sheet, model, firstRow, targetColumn, lastRow, targetColumn);
                        }
                        RangeHelper.refreshRange(sheet, model, firstRow, targetColumn, lastRow - firstRow + 1, 1, true);
                    }
                    // The compound edit is closed before the document is notified and the edit is
                    // registered under the undo name "添加总计公式", so the whole operation undoes as
                    // one step.
                    compoundEdit.end();
                    editState.getSheetDocument().notifyChange(33554432L);
                    if (compoundEdit != null) {
                        SheetFormulaUtil.applyToSheet(compoundEdit, sheet, "添加总计公式");
                    }
                    appContext.statusBar.setState(0);
                } finally {
                    sheet.setAutoRepaint(autoRepaint);
                }
                return;
            }
            return;
        }
    }

    /**
     * QA_SUBTOTAL and the percentage variant are both built on SUM. Any other name is used as the
     * function itself; for example, "AVERAGE" becomes "=AVERAGE(".
     */
    private String subtotalPrefix(String fn) {
        if ("QA_SUBTOTAL_PERCENTAGE".equals(fn)) {
            return "=SUM(";
        }
        if ("QA_SUBTOTAL".equals(fn)) {
            return "=SUM(";
        }
        return "=" + fn + "(";
    }

    /**
     * Header labels for the known functions. Any other function name returns null, which leaves
     * the header cell empty.
     */
    private String functionLabel(String fn) {
        if (fn.equals("SUM")) {
            return "求和";
        }
        if (fn.equals("AVERAGE")) {
            return "平均值";
        }
        if (fn.equals("COUNTA")) {
            return "计数";
        }
        if (fn.equals("QA_SUBTOTAL_PERCENTAGE")) {
            return "汇总百分比";
        }
        if (fn.equals("QA_SUBTOTAL")) {
            return "汇总";
        }
        return null;
    }

    /**
     * Decides which number format a new total cell gets: the cell's current style or the style of
     * the summed data (targetFmt). Returns null when there is no source style; callers then keep
     * the copied style unchanged.
     */
    private CellStyle2 pickNumberFormat(SheetModel2 sheetModel, int row, int col, CellStyle2 targetFmt) {
        if (targetFmt == null) {
            return null;
        }
        CellStyle2 original = sheetModel.getCellStyle(row, col);
        if (original == null) {
            return targetFmt;
        }
        int originalType = original.formatType;
        // Type 11 is resolved from the pattern text so both switches compare concrete types. For
        // example, a type-11 cell whose pattern parses to 6 is handled as a percentage cell.
        if (originalType == 11) {
            originalType = CellTextUtil.getFormatType(original.formatPattern);
        }
        int targetType = targetFmt.formatType;
        if (targetType == 11) {
            targetType = CellTextUtil.getFormatType(targetFmt.formatPattern);
        }
        // The first switch keeps the cell's own format when it is a specific, non-default choice;
        // for the listed stock patterns (accounting, 0.00%, # ?/?, 0.00E+00) and unknown types it
        // falls through, so the source format can win in the second switch. A target cell in
        // General (type 0) always takes the source format.
        switch (originalType) {
            case 0:
                return targetFmt;
            case 1:
                return original;
            case 2:
                return original;
            case 3:
                if (original.formatPattern.equals("_ [$¥-804]* #,##0.00_ ;_ [$¥-804]* -#,##0.00_ ;_ [$¥-804]* \"-\"??_ ;_ @_ ")) {
                    break;
                } else {
                    return original;
                }
            case 4:
                if (original.formatPattern.equals(FormatConstants.ACCOUNTING_PATTERNS[0])) {
                    break;
                } else {
                    return original;
                }
            case 5:
                return original;
            case 6:
                if (original.formatPattern.equals("0.00%")) {
                    break;
                } else {
                    return original;
                }
            case 7:
                if (original.formatPattern.equals("# ?/?")) {
                    break;
                } else {
                    return original;
                }
            case 8:
                if (original.formatPattern.equals("0.00E+00")) {
                    break;
                } else {
                    return original;
                }
            case 10:
                return original;
            case 11:
                return original;
            default:
                break;
        }
        // Reached only when the cell's format is one of the stock patterns or an unlisted type. A
        // source of the same type keeps the cell's own format; any other known source type
        // replaces it. An unknown source type returns null, which leaves the style's format fields
        // untouched.
        switch (targetType) {
            case 0:
                return original;
            case 1:
                if (originalType == 0) {
                    return targetFmt;
                }
                return original;
            case 2:
                return targetFmt;
            case 3:
                if (originalType == 3) {
                    return original;
                }
                return targetFmt;
            case 4:
                if (originalType == 4) {
                    return original;
                }
                return targetFmt;
            case 5:
                return targetFmt;
            case 6:
                if (originalType == 6) {
                    return original;
                }
                return targetFmt;
            case 7:
                if (originalType == 7) {
                    return original;
                }
                return targetFmt;
            case 8:
                if (originalType == 8) {
                    return original;
                }
                return targetFmt;
            case 9:
                return targetFmt;
            case 10:
                return targetFmt;
            case 11:
                return targetFmt;
            default:
                return null;
        }
    }

    private int layoutMode;

    private int barHeight;

    private String[] functionNames;

    private String[] functionDescriptions;

    private int selectedFunction;

    private String tipText;

    private Icon functionIcon;

    private FormulaBarHelper helper;

    private String formulaSuffix = "";

    FormulaBarButtons buttonPanel;

    boolean pendingUpdate;

    private LineBorder toolbarBorder = new LineBorder(UIConstants.TOOLBAR_BOTTOM_COLOR);

    private boolean initialized;

    private boolean parsingSignature = false;

    /**
     * Looks above and then left of the active cell for a run of numeric cells.
     * @return the range reference and the array literal of that run, both empty when none is found
     */
    @Override
    public String[] getAutoSumRange() {
        SheetView view = getEditState();
        StringBuilder builder = new StringBuilder();
        String[] result = {"", ""};
        int row = view.getColumnStart();
        int col = view.getColumnCount();
        int topRow = view.getRangeStartRow(view.getActiveRange()) >= view.getColumnStart() ? 0
                : view.getRangeStartRow(view.getActiveRange());
        int leftCol = view.getRangeStartColumn(view.getActiveRange()) >= view.getColumnCount() ? 0
                : view.getRangeStartColumn(view.getActiveRange());
        Object scanned = null;
        Object above = row > 0 ? view.getCellValue(row - 1, col) : null;
        Object left = col > 0 ? view.getCellValue(row, col - 1) : null;
        boolean numberAbove = false;
        boolean numberLeft = false;
        for (int r = row - 1; r >= topRow; r--) {
            scanned = view.getCellValue(r, col);
            if (scanned instanceof Long || scanned instanceof Double || scanned instanceof CellValue) {
                numberAbove = true;
                break;
            }
        }
        for (int c = col - 1; c >= leftCol; c--) {
            scanned = view.getCellValue(row, c);
            if (scanned instanceof Long || scanned instanceof Double || scanned instanceof CellValue) {
                numberLeft = true;
                break;
            }
        }
        if (numberAbove) {
            builder.setLength(0);
            builder.append("{");
            if (above instanceof Long || above instanceof Double || above instanceof CellValue
                    || !(left instanceof Double) && !(left instanceof Long) && !(left instanceof CellValue)) {
                int r = row - 1;
                // skip the non-numeric cells right above the active cell
                for (; r >= 0; r--) {
                    Object value = view.getCellValue(r, col);
                    if (value instanceof Long || value instanceof Double || value instanceof CellValue) {
                        break;
                    }
                }
                // then walk up to the start of the numeric run
                for (; r >= 0; r--) {
                    Object value = view.getCellValue(r, col);
                    if (!(value instanceof Long) && !(value instanceof Double) && !(value instanceof CellValue)) {
                        break;
                    }
                }
                for (int i = r + 1; i <= row - 1; i++) {
                    Object value = view.getCellValue(i, col);
                    if (!(value instanceof Long) && !(value instanceof Double) && !(value instanceof CellValue)) {
                        if (value == null) {
                            builder.append("0");
                        } else {
                            builder.append("\"");
                            builder.append(value.toString());
                            builder.append("\"");
                        }
                    } else {
                        builder.append(value.toString());
                    }
                    if (i == row - 1) {
                        builder.append("}");
                    } else {
                        builder.append(";");
                    }
                }
                result[1] = builder.toString();
                int firstCol = col;
                int lastCol = col;
                for (int i = r + 1; i <= row - 1; i++) {
                    if (view.getDocument().getActiveSheet().isMergedCell(i, col)) {
                        CellRange merged = view.getMergedRange(i, col);
                        if (merged.getStartColumn() < firstCol) {
                            firstCol = merged.getStartColumn();
                        }
                        if (merged.getEndColumn() > lastCol) {
                            lastCol = merged.getEndColumn();
                        }
                    }
                }
                result[0] = view.buildRangeReference(r + 1, firstCol, row - 1, lastCol, row, col);
                return result;
            }
        } else {
            if (numberLeft) {
                int c = col - 1;
                builder.setLength(0);
                builder.append("{");
                // skip the non-numeric cells right left of the active cell
                for (; c >= 0; c--) {
                    Object value = view.getCellValue(row, c);
                    if (value instanceof Long || value instanceof Double || value instanceof CellValue) {
                        break;
                    }
                }
                // then walk left to the start of the numeric run
                for (; c >= 0; c--) {
                    Object value = view.getCellValue(row, c);
                    if (!(value instanceof Long) && !(value instanceof Double) && !(value instanceof CellValue)) {
                        break;
                    }
                }
                for (int i = c + 1; i <= col - 1; i++) {
                    Object value = view.getCellValue(row, i);
                    if (!(value instanceof Long) && !(value instanceof Double) && !(value instanceof CellValue)) {
                        if (value == null) {
                            builder.append("0");
                        } else {
                            builder.append("\"");
                            builder.append(value.toString());
                            builder.append("\"");
                        }
                    } else {
                        builder.append(value.toString());
                    }
                    if (i == col - 1) {
                        builder.append("}");
                    } else {
                        builder.append(";");
                    }
                }
                result[1] = builder.toString();
                int firstRow = row;
                int lastRow = row;
                for (int i = c + 1; i <= col - 1; i++) {
                    if (view.getDocument().getActiveSheet().isMergedCell(row, i)) {
                        CellRange merged = view.getMergedRange(row, i);
                        if (merged.getStartRow() < firstRow) {
                            firstRow = merged.getStartRow();
                        }
                        if (merged.getEndRow() > lastRow) {
                            lastRow = merged.getEndRow();
                        }
                    }
                }
                result[0] = view.buildRangeReference(firstRow, c + 1, lastRow, col - 1, row, col);
                return result;
            }
            result[0] = "";
            result[1] = "";
        }
        return result;
    }

    @Override
    public void redo() {
        if (completionPopup != null && completionPopup.isShowing()) {
            completionPopup.hidePopup();
        }

        if (ArgStateHolder.getCurrent() != null) {
            Component sp = null;
            SheetView sheetView = getEditState();

            SheetModel2 sheet;
            boolean isFromEditor;
            int col, row;
            Object cell;

            if (sheetView != null) {
                sheet = sheetView.getEditTarget();
                row = sheet.getActiveRow();
                col = sheet.getActiveColumn();

                //获得当前光标所在单元格
                cell = sheet.getCellObject(row, col);

                //获得显示界面组件
                sp = appContext.getMainView().getFocusedComponent();
                isFromEditor = false;
            } else {
                //获得对话框内的单元格区域
                CalcContext ctx = CalcContext.of(appContext.getDocumentManager(), appContext.getDocumentType());

                sheet = ctx.getSheetModel();
                row = ctx.getRow();
                col = ctx.getColumn();
                cell = ctx.getCell(row, col);
                isFromEditor = true;
            }

            Object value = cell instanceof WrappedObject ? ((WrappedObject) cell).getValue() : cell;

            //如果显示界面组件有焦点
            if (!isFromEditor && sp != null && sp instanceof TextEditor) {
                String localValue = ((TextEditor) sp).getText();
                if (localValue != null && localValue.length() != 0) {
                    showSignatureHint(sheet, localValue, (int) ((TextEditor) sp).getCaret().getDot());
                } else {
                    new FunctionDialog(appContext, appContext.getFrame(), true);
                }
            }
            //如果界面上单元格，其内有公式，则解析公式
            else if (value instanceof SheetStorage) {
                String str = FormulaFormatter.toText((SheetStorage) value, sheet, row, col);
                showSignatureHint(sheet, str, str.length() - 1);
            }
            else {
                if (cellEditor2.isPopupShowing()) {
                    cellEditor2.hidePopup();
                }
                //显示函数对话框
                new FunctionDialog(appContext, appContext.getFrame(), true);
            }
        }
    }

    /**
     * Shows the arguments dialog for the function of a formula.
     * @param sheet the sheet used to parse the formula
     * @param form the formula
     * @param pos the position of the caret, which determines the function of the formula that is shown
     */
    private void showSignatureHint(SheetModel2 sheet, String form, int pos) {
        if (cellEditor != null) {
            cellEditor.show();
            return;
        }

        // an array formula {=...}: drop the braces and move the caret along
        if (form.charAt(0) == '{') {
            if (pos == form.length() - 1)
                pos = pos - 2;
            else if (pos > 0)
                pos--;
            form = form.substring(1, form.length() - 1);
        }

        parsingSignature = true;
        String[] parts = BorderWidths.splitFunctionArguments(form, null, pos, false, sheet, true);
        if (parts == null) {
            parts = BorderWidths.splitFunctionArguments(form, null, pos - 1, false, sheet, true);
        }
        if (parts == null) {
            parts = BorderWidths.splitFunctionArguments(form, null, pos + 1, false, sheet, true);
        }
        parsingSignature = false;

        if (parts != null && SheetUtils.indexOfFunction(parts[0]) != -1) {
            int totalLength = 0;
            for (int i = 0; i < parts.length; i++) {
                totalLength += parts[i].length();
            }
            String[] args = new String[parts.length - 2];
            String name = args[0] = parts[0];
            String signature = name + "(";
            for (int i = 2; i < parts.length - 1; i++) {
                args[i - 1] = parts[i];
                signature = signature + parts[i];
                if (i != parts.length - 2) {
                    signature = signature + ArgSeparator.getSeparator();
                }
            }
            signature = signature + ")";
            eventHub.setText(args[0]);
            cellEditor = new FunctionArgsDialog(appContext, appContext.getFrame(), args[0], args);

            // find the occurrence of the call that holds the caret
            int length = signature.length();
            int from = 0;
            int start;
            while (true) {
                start = form.indexOf(signature, from);
                if (start < 0) {
                    start = 1;
                    break;
                }
                if (start < pos && pos <= start + length) {
                    break;
                }
                from = start + length;
            }
            int[] range = {start, start + length};
            cellEditor.setRange(range, form);
            applyChange(range, signature, form, false);
            setArgumentsMode(true);
            cellEditor.show();
            return;
        }

        if (form != null && (SheetUtil.isFormulaPrefix(form.charAt(0)) || "\r".equals(form))) {
            new FunctionDialog(appContext, appContext.getFrame(), true);
        }
    }

    /**
     * Applies a function signature to the formula bar and the edited cell.
     * <p>The text of <code>formula</code> from index[0] to index[1] is replaced by <code>signature</code>.</p>
     *
     * @param index     start and end index of the text to replace
     * @param signature text to insert into the formula
     * @param formula   the text in which to insert the signature
     * @param ok        true to give editing back to the cell editor
     */
    @Override
    public void applyChange(int[] index, String signature, String formula, boolean ok) {
        if (formula == null)
            return;

        TextEditor fld = getActions();
        if (fld != null)
            fld.setEditable(false);

        int start = index[0];
        int end;

        if (formula.length() < index[1])
            end = formula.length();
        else
            end = index[1];

        // there is some text before the formula. append this and the signature and complete with the contents behind the formula
        try {
            if (start != 0 && !isOperatorPair('=', formula.substring(start - 1, start).charAt(0)))
                formulaPrefix = formula.substring(0, start) + "+" + signature;
            else
                formulaPrefix = formula.substring(0, start) + signature;

            formulaSuffix = formula.substring(end);

            if (formulaPrefix.length() == 0 || !isOperatorPair(formulaPrefix.charAt(0), formulaPrefix.charAt(0)))
                formulaPrefix = "=" + formulaPrefix;
        } catch (Exception e) {
        }

        int closing = formulaPrefix.lastIndexOf(')');
        int pos = closing == -1 ? formulaPrefix.length() : closing;

        if (pos != formulaPrefix.length()) {
            formulaSuffix = formulaPrefix.substring(pos) + formulaSuffix;
            formulaPrefix = formulaPrefix.substring(0, pos);
        }

        String cellFormula = formulaPrefix.concat(formulaSuffix);

        if (caretMovedLeft && !signature.trim().equals(formula.trim())) {
            cellFormula = "=" + signature;
        }

        if (fld != null) {
            SheetView sheetView = getEditState();
            if (sheetView != null) {
                CellEditor2 tableEditor = (CellEditor2) sheetView.getActiveEditor();
                tableEditor.setFormulaText(cellFormula);

                editorField.setText(cellFormula);
                editorField.getCaret().setPosition(pos);
                appContext.getMainView().refresh(true, true, sheetView.getViewComponent());
                sheetView.updateEditor();

                if (ok) {
                    fld.setEditable(true);
                    sheetView.requestEditorFocus();
                    if (sheetView.isEditing()) {
                        appContext.getMainView().refresh(true, true, sheetView.getViewComponent());
                    }
                }
            }
        }

        if (appContext.getDocumentType() == 0)
            appContext.getMainView().updateSheet(getEditState().getDocument().getActiveSheet(), 1);
    }

    /**
     * Returns the bar's own input field, the one the formula is typed into.
     */
    public MultiLineText getEditor() {
        return editorField;
    }

    /**
     * Whether the bar is active: the flag the function insertion clears while it opens the
     * target cell's editor and sets again after.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Returns the text editor of the active cell.
     * @return the TextEditor component, or null if no cell can be edited
     */
    @Override
    public TextEditor getActions() {
        return getEditorAt(-1, -1);
    }

    /**
     * Returns the TextEditor in the given cell, starting to edit it when needed.
     * @param row the row number, negative for the active cell
     * @param column the column number, negative for the active cell
     * @return the TextEditor component, or null if no cell can be edited
     */
    public TextEditor getEditorAt(int row, int column) {
        SheetView sheetView = getEditState();
        if (sheetView == null)
            return null;

        SheetModel2 sheet = sheetView.getEditTarget();
        if (row < 0) {
            row = sheet.getActiveRow();
        }
        if (column < 0) {
            column = sheet.getActiveColumn();
        }
        //give control to the actual editor
        if (!sheetView.isEditing()) {
            sheetView.startEditing(row, column, new MouseEvent(editorField, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 0, 0, 2, true));

            Object o = appContext.getCellStatus().getActiveEditor();
            if (o instanceof CellEditor2) {
                CellEditor2 editor = (CellEditor2) o;
                if (editor != null) {
                    TextEditor fld = editor.getView();
                    String text = fld.getText();
                    long off = ((CellEditor2) sheetView.getActiveEditor()).currentOffset();
                    fld.select(off, text.length() - 1 + off);
                    return fld;
                }
            }
        }

        if (!(appContext.getCellStatus().getActiveEditor() instanceof CellEditor2))
            return null;

        CellEditor2 tableEditor = (CellEditor2) appContext.getCellStatus().getActiveEditor();
        if (tableEditor != null) {
            return tableEditor.getView();
        }
        return null;
    }

    public boolean isDelimiterChar(char ch) {
        if (ch == '`' || ch == '~' || ch == '!' || ch == '@' || ch == '#' || ch == '$' || ch == '%' || ch == '\n' || ch == '^'
                || ch == '&' || ch == '*' || ch == '(' || ch == ')' || ch == '_' || ch == '-' || ch == '+' || ch == '='
                || ch == '|' || ch == '\\' || ch == '{' || ch == '[' || ch == '}' || ch == ']' || ch == ':' || ch == ';'
                || ch == '"' || ch == '\'' || ch == '<' || ch == ArgSeparator.getSeparator() || ch == '>' || ch == '.'
                || ch == '?' || ch == ' ' || ch == '\t' || ch == '\'' || ch == '/' || ch == '\uff40' || ch == '\uff5e'
                || ch == '\uff01' || ch == '\uff20' || ch == '\uff03' || ch == '\uffe5' || ch == '\uff05' || ch == '\uff3e'
                || ch == '\uff06' || ch == '\uff0a' || ch == '\uff08' || ch == '\uff09' || ch == '\uff3f' || ch == '\uff0d'
                || ch == '\uff0b' || ch == '\uff1d' || ch == '\uff5c' || ch == '\uff3c' || ch == '\uff5b' || ch == '\uff3b'
                || ch == '\uff5d' || ch == '\uff3d' || ch == '\uff1a' || ch == '\uff1b' || ch == '\uff02' || ch == '\uff07'
                || ch == '\uff1c' || ch == '\uff0c' || ch == '\uff1e' || ch == '\uff0e' || ch == '\uff1f' || ch == '\ue5c1'
                || ch == '\'' || ch == '\uff0f' || ch == ' ')
            return true;
        return false;
    }

    public boolean isOperatorChar(char ch) {
        if (ch == '`' || ch == '~' || ch == '!' || ch == '@' || ch == '#' || ch == '$' || ch == '%' || ch == '\n' || ch == '^'
                || ch == '&' || ch == '*' || ch == '(' || ch == ')' || ch == '_' || ch == '-' || ch == '+' || ch == '='
                || ch == '|' || ch == '\\' || ch == '{' || ch == '[' || ch == '}' || ch == ']' || ch == ':' || ch == ';'
                || ch == '\'' || ch == '<' || ch == ArgSeparator.getSeparator() || ch == '>' || ch == '?' || ch == ' '
                || ch == '\t' || ch == '\'' || ch == '/' || ch == '\uff40' || ch == '\uff5e' || ch == '\uff01'
                || ch == '\uff20' || ch == '\uff03' || ch == '\uffe5' || ch == '\uff05' || ch == '\uff3e' || ch == '\uff06'
                || ch == '\uff0a' || ch == '\uff08' || ch == '\uff09' || ch == '\uff3f' || ch == '\uff0d' || ch == '\uff0b'
                || ch == '\uff1d' || ch == '\uff5c' || ch == '\uff3c' || ch == '\uff5b' || ch == '\uff3b' || ch == '\uff5d'
                || ch == '\uff3d' || ch == '\uff1a' || ch == '\uff1b' || ch == '\uff07' || ch == '\uff1c' || ch == '\uff0c'
                || ch == '\uff1e' || ch == '\uff1f' || ch == '\ue5c1' || ch == '\'' || ch == '\uff0f' || ch == ' ')
            return true;
        return false;
    }

    @Override
    public void focusGained(FocusEvent e) {
        if (cellEditor2 == null)
            return;
        if (getEditState().getPreferences().isBracketSyncEnabled()) {
            setCursorVisible(true);
            CellEditor2 tableEditor = (CellEditor2) getEditState().getActiveEditor();
            TextEditor fld = tableEditor.getView();

            TextEditor source = (TextEditor) e.getSource();
            MultiLineText multiEdit = appContext.formulaBar.getFormatter();
            if (source == multiEdit) {
                TextDocument tdSource = multiEdit.getTextDocument();
                tdSource.validate();
                long startSource = tdSource.getAreaStart(0L);

                long targetOffset = tableEditor.currentOffset();
                ((FormulaBar) appContext.formulaBar).highlightBrackets(getEditState(), multiEdit.getText(), (int) multiEdit.getSelectionStart(), multiEdit, startSource, true, fld, targetOffset);
            }
        }
        if (e.getSource() == cellEditor2.getTextComponent()) {
            String s = cellEditor2.getText();
            setBold(false);
            cellEditor2.setText(s);
            if (cellEditor2.isFrameEnabled() && getEditState() != null) {
                if (getEditState().isReadOnly()) {
                    cellEditor2.setFrameState(2);
                } else {
                    cellEditor2.setFrameState(0);
                }
            }
            cellEditor2.refresh();
        }
    }

    @Override
    public void setPasteEnabled(boolean flag) {
        appContext.getCellStatus().setStatusText(flag ? "改写" : "");
        int i = (int) editorField.getSelectionStart();
        int j = (int) editorField.getSelectionEnd();
        if (flag && i == j && editorField.getText().length() > i) {
            editorField.getCaret().setPosition(i + 1);
            editorField.getCaret().moveDot(i);
        }
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (getEditState() == null || editorField == null || cellEditor2 == null)
            return;
        if (getEditState().getPreferences().isBracketSyncEnabled()) {
            editorField.remove(0L, editorField.getTextDocument().getAreaEnd(0L));
            editorField.insertString(0L, cachedFormula, null);
            setCursorVisible(false);
        }
        else if (cachedFormula.length() > 0 && SheetUtil.isFormulaPrefix(cachedFormula.charAt(0))) {
            editorField.remove(0L, editorField.getTextDocument().getAreaEnd(0L));
            editorField.insertString(0L, cachedFormula, null);
        }
        Object fld = e.getSource();

        if (fld == editorField) {
            setPasteEnabled(false);
        }
        else if (cellEditor2.isPopupShowing() && fld == cellEditor2.getTextComponent()) {
            cellEditor2.getTextComponent().setSelection(0L, 0L);
            cellEditor2.setFrameState(1);
        }
    }

    /**
     * Called when an item is selected from the function list or the name box combo box.
     * @param e the ItemEvent
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() != ItemEvent.SELECTED)
            return;
        if (e.getItem() != null && enabled && active2) {
            if (busy) {
                if (SheetUtils.equalsNormalized(e.getItem().toString(), "更多函数...")) {
                    functionCombo.setPopupVisible(false);
                    if (ArgStateHolder.getCurrent() != null) {
                        new FunctionDialog(appContext, appContext.getFrame(), true);
                    }
                    functionCombo.setSelectedIndex(-1);
                } else
                    setDisplayText(e.getItem().toString());
            } else if (getEditState() != null && appContext.getViewMode() != 4) {
                int index = ((EComboBox) e.getSource()).getSelectedIndex();

                cellEditor2.setText(argumentValues[index]);
                applyInput(getEditState(), cellEditor2.getText());
            }
        }
        if (!active2)
            if (busy)
                eventHub.setText(e.getItem().toString());
            else
                cellEditor2.setText(e.getItem().toString());

        if (cellEditor2.isActive()) {
            if (cellEditor2.isPopupShowing())
                cellEditor2.refresh();
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        if (appContext.getViewMode() != 4) {
            if ((ComponentHelper.dialogState & 0x20) == 0) {
                if (e.getSource() == editorField)
                    editorField.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                else if (e.getSource() == cellEditor2.getTextComponent()) {
                    cellEditor2.getTextComponent().setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                }
            }
        }
        EBeanUtilities.setToolTip(editorField, "\u0000编辑" + "\u680f");
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    private boolean busy2;

    boolean adjusting;

    @Override
    public void mousePressed(MouseEvent e) {
        SheetView editState = this.getEditState();
        if (editState == null) {
            return;
        }
        if (editState.getSelectionModel() != null && !editState.getSelectionModel().isActive()) {
            return;
        }
        Object eventSource = e.getSource();
        if (this.editorField.isEnabled() && eventSource == this.editorField && this.appContext.getMode() != 4) {
            if (!this.editorField.isFocusOwner()) {
                this.setPasteEnabled(false);
            }
            if (editState == null || !this.allowInput) {
                return;
            }
            SpreadsheetView spreadsheetView = editState.getSheet();
            SheetModel2 sheetModel = editState.getEditTarget();
            int row = sheetModel.getActiveRow();
            int col = sheetModel.getActiveColumn();
            Object cellValue = editState.getCellValue(row, col);
            ProtectionHandler protectionHandler = (ProtectionHandler) spreadsheetView.getActiveSheet().getOperations(0);
            if (DoorStateCache.checkDoorOpening(spreadsheetView, row, col) != 1 && (protectionHandler != null && protectionHandler.checkArea(row, col, row, col) || cellValue instanceof MediaObject || cellValue instanceof PictureObject || cellValue instanceof ControlEditor || cellValue instanceof DataSeries)) {
                if (sheetModel.isShapeSelected() && sheetModel.getCellStyle(row, col).locked
                        && (protectionHandler != null ? protectionHandler.findRangesAt(sheetModel, row, col, true) : null) == null) {
                    MessageBox.show("w11392");
                }
                editState.grabFocus();
                return;
            }
            if (!editState.hasInstantBarOpen()) {
                MouseEvent mouseEvent = new MouseEvent(this.editorField, 501, System.currentTimeMillis(), 0, 0, 0, 2, false);
                boolean enableTracking = editState.getAppContext().isTracking();
                editState.getAppContext().setTracking(true);
                if (!editState.startEditing(row, col, mouseEvent)) {
                    editState.getAppContext().setTracking(enableTracking);
                }
                this.attach(null);
                if (this.editorField.getText() != null) {
                    CaretState caretState = ((TextEditor) eventSource).getCaret();
                    int textLength = this.editorField.getText().length();
                    if (caretState != null && caretState.getDot() > textLength) {
                        caretState.setPosition(textLength);
                    }
                }
            } else {
                editState.getAppContext().setTracking(true);
            }
            focusComponent = editState.getActiveEditor() == null ? null : editState.getActiveEditor().getComponent();
            if (focusComponent == null || !(focusComponent instanceof TextEditor)) {
                return;
            }
            editState.getAppContext().setEditMode(sheetModel, 1);
            this.cellEditor2.setAlignment(1);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        Object source = e.getSource();
        if (EBeanUtilities.isPopupTrigger(e) && source == this.editorField && this.editorField.isEnabled()) {
            if (EBeanUtilities.isPopupTrigger(e) && source == this.editorField) {
                ShapeContextMenu popupMenu = new ShapeContextMenu(this.appContext);
                int contextMenuY = e.getY();
                if (this.appContext.hasMenuOffset()) {
                    contextMenuY += UIConstants.DPIAdjust(30);
                }
                popupMenu.showAt(14, this.editorField, e.getX(), contextMenuY);
                if (this.getEditState().getAppContext().popupEnabled) {
                    InstantBar instantBar = this.getEditState().showInstantBar(1, popupMenu);
                    if (instantBar != null) {
                        instantBar.show(e, e.getX(), e.getY());
                    }
                }
                return;
            }
        } else if (this.cellEditor2.canSwitch() && !this.cellEditor2.isSwitching() && source == this.cellEditor2.getView() && EBeanUtilities.isLeftButton(e)) {
            if (this.appContext.getViewState().isBusy()) {
                return;
            }
            this.cellEditor2.prepareSwitch();
            SheetView editState = this.getEditState();
            if (editState != null && editState.isMirrored()) {
                this.cellEditor2.setAlignment(2);
                editState.transferFocus();
            } else {
                this.cellEditor2.setAlignment(0);
            }
            ((BasicComboBoxUI) this.functionCombo.getUI()).addEditor();
            this.cellEditor2.finishSwitch();
            this.functionCombo.revalidate();
        } else if (this.eventHub.isEnabled() && source == this.eventHub) {
            String menuItem = this.eventHub.getText();
            if (SheetUtils.equalsNormalized(menuItem, "\u66f4\u591a\u51fd\u6570...")) {
                this.functionCombo.setPopupVisible(false);
                if (ArgStateHolder.getInstance() != null) {
                    new FunctionDialog(this.appContext, this.appContext.getFrame(), true);
                }
            } else {
                this.setDisplayText(menuItem);
            }
        }
        if (source == this.editorField) {
            SheetView editState = this.getEditState();
            if (editState == null || !this.allowInput || !editState.hasInstantBarOpen()) {
                return;
            }
            this.setStatus(null);
            Component focusComponent = editState.getActiveEditor().getComponent();
            if (editState.getActiveEditor() instanceof CellEditor2) {
                long editorOffset = ((CellEditor2) editState.getActiveEditor()).currentOffset();
                if (focusComponent != null && focusComponent instanceof TextEditor) {
                    try {
                        TextEditor textEditor = (TextEditor) focusComponent;
                        textEditor.getCaret().setVisibleFlag(false);
                        long caretPos = (int) this.editorField.getCaret().getDot() + editorOffset;
                        long editorSelStart = (int) this.editorField.getSelectionStart() + editorOffset;
                        long editorSelEnd = (int) this.editorField.getSelectionEnd() + editorOffset;
                        if (textEditor.getCaret().getDot() != caretPos || textEditor.getSelectionStart() != editorSelStart || textEditor.getSelectionEnd() != editorSelEnd) {
                            textEditor.getCaret().setPosition(caretPos);
                            textEditor.select(editorSelStart, editorSelEnd);
                            if (editorSelStart != editorSelEnd && editState.getAppContext().popupEnabled && !EBeanUtilities.isPopupTrigger(e) && editState.getAppContext().getOptions().isMiniToolbarEnabled()) {
                                editState.showInstantBar(0, null).show(e, 5, this.editorField.getCaret() != null ? this.editorField.getCaret().getCaretHeight() * 3 / 4 * -1 : 10);
                            }
                        }
                    }
                    catch (Exception exception) {
                    }
                }
            }
            editState.restoreFocusState();
        }
    }

    @Override
    public void clearCell() {
        this.setCursorVisible(false);
    }

    public void setCursorVisible(boolean focused) {
        if (this.active) {
            SheetView editState = this.getEditState();
            if (editState != null) {
                editState.commitEdit(focused);
            }
        }
    }

    @Override
    public void attach(EditEvent e) {
        if (this.disposed) {
            return;
        }
        if (!this.cellEditor2.isActive()) {
            this.undo();
        }
        if (this.busy2) {
            return;
        }
        if (this.getEditState() != null && this.editorField.isEnabled()) {
            this.editing = !this.editing;
            if (this.getEditState() != null && this.getEditState().getActiveEditor() != null && this.getEditState().getActiveEditor() instanceof CellEditor2) {
                if (this.editorField.getCaret() == null) {
                    this.editing = !this.editing;
                    return;
                }
                TextEditor textComp = ((CellEditor2) this.getEditState().getActiveEditor()).getView();
                String barText = textComp.getText();
                String text = barText.substring(0, barText.length() - 1);
                char firstChar = '\u0000';
                char prevChar = '\u0000';
                int offset0 = 0;
                int localOffset0 = (int) this.editorField.getCaret().getDot();
                int localSelectionEnd = -1;
                if (this.editorField.selectedText() != "" && text != null) {
                    localOffset0 = (int) this.editorField.getSelectionStart();
                    localSelectionEnd = (int) this.editorField.getSelectionEnd();
                }
                if (localOffset0 <= 0 && localSelectionEnd < localOffset0) {
                    localSelectionEnd = localOffset0;
                }
                if (text.length() >= localOffset0 && localOffset0 >= 0) {
                    if (text.length() > 0) {
                        firstChar = text.charAt(0);
                    }
                    if (localOffset0 >= 1) {
                        prevChar = text.charAt(localOffset0 - 1);
                    } else {
                        prevChar = firstChar;
                    }
                    if (firstChar == '=' && this.completionPopup != null && text.length() == 1) {
                        this.closeFunctionPopup();
                    }
                }
                SheetView editState = this.getEditState();
                boolean formulaStart = SheetUtil.isFormulaPrefix(firstChar);
                if (firstChar == '@' && text.length() <= 1) {
                    formulaStart = false;
                }
                if (this.editing) {
                    boolean prevComposing = editState.getAppContext().isFormulaInput();
                    boolean operatorPair = this.isOperatorPair(firstChar, prevChar) && prevChar != '@' && prevChar != '\uff20';
                    if (text.length() >= localOffset0 && localOffset0 >= 0) {
                        this.nameFilter = text.substring(0, localOffset0);
                        if (localSelectionEnd != -1 && text.length() >= localSelectionEnd) {
                            this.formulaFilter = text.substring(localSelectionEnd);
                        } else {
                            this.formulaFilter = text.substring(localOffset0);
                        }
                    }
                    CallbackHandler[] sheetViews = this.appContext.getWindowManager().getViews(this.appContext, 0);
                    if (sheetViews != null) {
                        for (int k = 0; k < sheetViews.length; k++) {
                            Object queryData = sheetViews[k].queryValue(3, null);
                            if (queryData instanceof SheetView) {
                                ((SheetView) queryData).getRangeHighlighter().clear();
                            }
                        }
                    }
                    if (formulaStart && operatorPair && this.editorField.isFocusOwner()) {
                        this.setCursorVisible(true);
                    }
                    editState.getAppContext().updateFormulaMode(formulaStart, operatorPair, editState.getAppContext());
                    if (prevComposing != formulaStart) {
                        if (formulaStart) {
                            if (e != null) {
                                this.clearCell();
                            }
                        } else {
                            editState.commitEdit();
                        }
                    }
                }
                boolean selectListed = false;
                boolean dataValidationShown = false;
                SheetModel2 model = editState.getSheet().getActiveSheet();
                RangeEditor dataValidation = (RangeEditor) model.getOperations(6);
                int row = model.getActiveRow();
                int col = model.getActiveColumn();
                if (dataValidation != null && dataValidation.findRangeAt(row, col) != null) {
                    ValidationRule dataValidationCell = dataValidation.getCellAt(row, col);
                    int lastResult = DataValidation.getLastResult();
                    if (dataValidationCell.getAllow() == 3) {
                        dataValidationShown = this.showCompletionList(text, dataValidation.suggestCompletions(row, col, text), lastResult);
                    }
                    DataValidation.setLastResult(-2);
                }
                if (text.length() > 0 && !dataValidationShown) {
                    selectListed = this.showFunctionHints(text);
                }
                if (!dataValidationShown && !selectListed && formulaStart) {
                    CellEditor2 editor = (CellEditor2) editState.getAppContext().getCellEditor();
                    TextEditor textEditor = editor.getView();
                    textEditor.setEditorBounds(editor.getEditorBounds());
                    if (e != null) {
                        this.showSuggestions(editState, text, (int) e.getOffset(), textEditor, editor);
                        if (editState.getAppContext().getViewState().isEditingInBar()) {
                            long cellOffset = editor.currentOffset();
                            this.highlightBrackets(editState, this.editorField.getText(), (int) e.getOffset(), this.editorField, this.editorField.getView().getOffset(0L), false, textEditor, cellOffset);
                        } else {
                            long xOffset = this.editorField.getView().getOffset(0L);
                            this.highlightBrackets(editState, text, (int) e.getOffset(), textEditor, editor.currentOffset(), false, this.editorField, xOffset);
                        }
                        if (this.appContext.getOptions().isFormulaAutoComplete() && this.cellEditor == null && (int) e.getOffset() <= text.length()) {
                            int caretPos = (int) e.getOffset();
                            if (text != null && (int) textComp.getSelectionStart() == (int) textComp.getSelectionEnd() && this.autoEnabled) {
                                if (caretPos == (int) textComp.getSelectionStart() && !text.equals(this.cellName)) {
                                    this.cellName = text;
                                    this.updatePopup(editState, text, caretPos, textEditor, editor);
                                }
                            } else {
                                this.closeFunctionPopup();
                            }
                        }
                    }
                } else {
                    editState.cancelEdit();
                    this.setEditable(true);
                    this.closeFunctionPopup();
                }
                if (!SheetFormulaUtil.suspended) {
                    this.setCommand(0);
                }
            }
            this.editing = !this.editing;
            if (this.functionPopup != null && this.getEditState().getActiveEditor() == null) {
                this.functionPopup.dispose();
            }
        }
        if (this.busy && !this.appContext.popupEnabled && this.appContext.checkActive(true)) {
            this.showFunctionHelp();
        }
    }

    public boolean showFunctionHints(String text) {
        if (!this.appContext.getOptions().isAutoCompleteEnabled()) {
            return false;
        }
        SheetView editState = this.getEditState();
        String[] results = SheetUtil.getColumnEntries(editState.getEditTarget(), editState.getColumnStart(), editState.getColumnCount(), text);
        if (results.length > 1) {
            if (editState.hasInstantBarOpen()) {
                this.lastText = text;
                CellEditor2 edit2 = (CellEditor2) this.getEditState().getActiveEditor();
                this.lastUpdateStamp = edit2.currentOffset();
                this.lastFlushStamp = edit2.getView().getText().length() + this.lastUpdateStamp - 1L;
            }
            if (this.functionPopup == null) {
                this.functionPopup = new PopupController(this);
            }
            this.functionPopup.setItems(editState, results);
            this.functionPopup.updatePosition(false);
            return true;
        }
        if (this.functionPopup != null) {
            this.functionPopup.hide();
        }
        return false;
    }

    public boolean showCompletionList(String currentText, Vector completions, int lastResult) {
        SheetView editState = this.getEditState();
        if (lastResult == 3) {
            if (this.completionPopup2 != null) {
                this.completionPopup2.hidePopup();
            }
            return false;
        }
        if (completions.size() > 1 || completions.size() == 1 && ((String) completions.get(0)).indexOf(currentText) != 0) {
            if (editState.hasInstantBarOpen()) {
                this.lastText = currentText;
                CellEditor2 edit2 = (CellEditor2) this.getEditState().getActiveEditor();
                this.lastUpdateStamp = edit2.currentOffset();
                this.lastFlushStamp = edit2.getView().getText().length() + this.lastUpdateStamp - 1L;
            }
            if (this.completionPopup2 == null) {
                this.completionPopup2 = new AutoCompletePopup(this);
            }
            String[] tagStrings = (String[]) completions.toArray(new String[completions.size()]);
            this.completionPopup2.setSuggestions(currentText, editState, tagStrings);
            this.completionPopup2.showPopup(false);
            return true;
        }
        if (this.completionPopup2 != null) {
            this.completionPopup2.hidePopup();
        }
        return false;
    }

    public void hideCompletionList() {
        if (this.completionPopup2 != null) {
            this.completionPopup2.hidePopup();
        }
    }

    public void commitTextAndRecord(String text) {
        SheetView editState = this.getEditState();
        if (editState.hasInstantBarOpen() && text != null) {
            CellEditor2 edit2 = (CellEditor2) this.getEditState().getActiveEditor();
            TextEditor textComp2 = edit2.getView();
            long caretStart = textComp2.getCaret().getDot();
            textComp2.getEditKit().attach(textComp2);
            if (text.endsWith("\r")) {
                text = text.substring(0, text.length() - 1);
            }
            try {
                CellRef ref = textComp2.getInputAttributes();
                textComp2.beginEdit();
                textComp2.replaceRange(text, this.lastUpdateStamp, this.lastFlushStamp, ref);
                textComp2.endEdit("\u952e\u5165");
                if (text.endsWith("\r")) {
                    text = text.substring(0, text.length() - 1);
                }
                if (!editState.getAppContext().isTracking()) {
                    this.setTextSilently(text, true);
                }
                textComp2.updateLayout();
                textComp2.repaint();
                editState.updateEditorBounds();
            }
            catch (Exception e) {
                ErrorLog.log("SS036030", e);
            }
            if (this.lastText.length() == text.length()) {
                textComp2.getCaret().setPosition(caretStart);
            } else {
                textComp2.select(this.lastUpdateStamp + this.lastText.length(), this.lastUpdateStamp + text.length());
            }
            if (editState.getRowPixels(editState.getEditRow()) <= 0 || editState.getRowHeightPixels(editState.getEditRow2()) <= 0) {
                int start = (int) textComp2.getSelectionStart();
                int end2 = (int) textComp2.getSelectionEnd();
                if (start == end2) {
                    CaretState caretState = editState.getAppContext().focusEditor.getTextComponent().getCaretState();
                    if (caretState != null) {
                        caretState.setPosition(start);
                    }
                } else {
                    editState.getAppContext().focusEditor.select(start, end2);
                }
            }
        }
    }

    public void commitText(String text) {
        SheetView editState = this.getEditState();
        if (editState.hasInstantBarOpen() && text != null) {
            CellEditor2 edit2 = (CellEditor2) this.getEditState().getActiveEditor();
            TextEditor textComp2 = edit2.getView();
            long caretStart = textComp2.getCaret().getDot();
            textComp2.getEditKit().attach(textComp2);
            if (text.endsWith("\r")) {
                text = text.substring(0, text.length() - 1);
            }
            try {
                textComp2.beginEdit();
                CellRef ref = textComp2.getInputAttributes();
                textComp2.replaceRange(text, this.lastUpdateStamp, this.lastFlushStamp, ref);
                textComp2.endEdit("\u952e\u5165");
                if (text.endsWith("\r")) {
                    text = text.substring(0, text.length() - 1);
                }
                if (!editState.getAppContext().isTracking()) {
                    this.setTextSilently(text, true);
                }
                textComp2.updateLayout();
                textComp2.repaint();
                editState.updateEditorBounds();
            }
            catch (Exception e) {
                ErrorLog.log("SS036030", e);
            }
            if (this.lastText.length() == text.length()) {
                textComp2.getCaret().setPosition(caretStart);
            } else {
                textComp2.select(this.lastUpdateStamp + this.lastText.length(), this.lastUpdateStamp + text.length());
            }
            if (editState.getRowPixels(editState.getEditRow()) <= 0 || editState.getRowHeightPixels(editState.getEditRow2()) <= 0) {
                int start = (int) textComp2.getSelectionStart();
                int end2 = (int) textComp2.getSelectionEnd();
                if (start == end2) {
                    CaretState caretState = editState.getAppContext().focusEditor.getTextComponent().getCaretState();
                    if (caretState != null) {
                        caretState.setPosition(start);
                    }
                } else {
                    editState.getAppContext().focusEditor.select(start, end2);
                }
            }
        }
    }

    @Override
    public AutoCompletePopup getFilterModel() {
        return this.completionPopup2;
    }

    @Override
    public void setBusy(boolean value) {
        this.autoEnabled = value;
    }

    @Override
    public String[] getRecentFiles() {
        return this.suggestions;
    }

    @Override
    public void clearHistory() {
        this.suggestions = null;
    }

    @Override
    public CompletionPopup getPrintSettings() {
        return this.completionPopup;
    }

    /**
     * Whether the character is accepted; when {@link SheetFormulaUtil#isEnabled()} holds,
     * r, R, c and C are accepted as well.
     */
    private boolean isInputChar(char ch) {
        if (SheetFormulaUtil.isEnabled()) {
            return this.isOperatorChar(ch) || ch == 'r' || ch == 'R' || ch == 'c' || ch == 'C';
        }
        return this.isOperatorChar(ch);
    }

    /**
     * Compute the screen position for the autocomplete popup, ensuring it stays
     * within the screen bounds and aligns with the cursor position in the editor.
     *
     * @param editState  the SheetView context
     * @param offset     the current caret position
     * @param textComp   the active TextEditor
     * @param editor     the CellEditor2
     * @return the computed screen Point (never null)
     */
    private Point computePopupLocation(SheetView editState, int offset, TextEditor textComp, CellEditor2 editor) {
        if (this.completionPopup == null) {
            return new Point(0, 0);
        }
        int i = 0;
        int scrolledYOffset = 0;
        int popupWidth = this.completionPopup.getPopupWidth();
        int popupHeight = this.completionPopup.getPopupHeight();
        Rectangle r2 = null;
        int dstX;
        int dstY;
        if (this.appContext.getViewState().isEditingInBar()) {
            int mergeOffsetX = this.editorField.positionToPoint(offset + 1, false).x;
            Point posRec = this.editorField.getLocationOnScreen();
            dstX = posRec.x + mergeOffsetX;
            dstY = posRec.y + this.editorField.getHeight() + ToolbarDirections.popupGap;
        } else if (editState.getEditingSheet() != editState.getEditTarget() && this.composing && !this.cellFormat.isFloating()) {
            Point posRec = editState.getLocationOnScreen();
            int mergeOffsetX = textComp.positionToPoint(editor.currentOffset() + offset + 1L, false).x;
            dstX = posRec.x + this.getCellView(editState).x() + mergeOffsetX;
            dstY = posRec.y + this.getCellView(editState).y();
        } else {
            Point posRec = editState.getLocationOnScreen();
            int mergeOffsetX = textComp.positionToPoint(editor.currentOffset() + offset + 1L, false).x;
            SheetModel2 model = editState.getEditTarget();
            int actRow = model.getActiveRow();
            int actCol = model.getActiveColumn();
            Vector regions = editState.getEditTarget().getMergedRanges();
            int sheetIdx = ((AttributeTable) editState.getEditTarget().getAttributeTable(editState.getActiveSheet())).getIndex();
            if (regions != null && regions.size() != 0) {
                for (int k = regions.size() - 1; k >= 0; k--) {
                    CellRange region = (CellRange) regions.get(k);
                    if (region.contains(actRow, actCol)) {
                        r2 = editState.computeCellRect(sheetIdx, region.getStartRow(), region.getStartColumn(), true)
                                .union(editState.computeCellRect(sheetIdx, region.getEndRow(), region.getEndColumn(), true));
                        break;
                    }
                }
            }
            if (r2 == null) {
                if (editState.getPaneBounds(sheetIdx).intersects(textComp.getBounds())) {
                    r2 = textComp.getBounds();
                } else {
                    r2 = editState.computeCellRect(sheetIdx, actRow, actCol, true);
                }
            }
            r2.y = r2.y < 0 ? 0 : r2.y;
            r2.x = r2.x < 0 ? 0 : r2.x;
            dstX = posRec.x + r2.x + mergeOffsetX;
            dstY = posRec.y + r2.y + r2.height + ToolbarDirections.popupGap;
        }
        int gc = ScreenUtil.getScreen(editState);
        Rectangle[] bounds = ScreenUtil.getAllScreenBounds();
        Rectangle r = (Rectangle) bounds[gc].clone();
        Insets posInsets = ScreenUtil.getScreenInsets(gc, editState);
        for (i = 0; i < bounds.length; ++i) {
            if (!bounds[i].contains(dstX, dstY)) continue;
            if (i != gc) {
                r = (Rectangle) bounds[i].clone();
                posInsets = ScreenUtil.getScreenInsets(i, editState);
            }
            break;
        }
        r.setSize(r.width - posInsets.left - posInsets.right, r.height - posInsets.top - posInsets.bottom);
        if (this.composing) {
            dstY += this.getCellView(editState).getHeight();
        }
        if (dstY + popupHeight > r.y + r.height) {
            dstY = r.y + r.height - popupHeight;
        }
        if (dstY < r.y) {
            dstY = r.y;
        }
        if (dstX + popupWidth > r.x + r.width) {
            dstX = r.x + r.width - popupWidth;
        }
        if (dstX < r.x) {
            dstX = r.x;
        }
        return new Point(dstX, dstY);
    }

    private ArgumentHintPopup argumentHintPopup;

    private int minNameWidth;

    FormulaEditPane editPane;

    FormulaButtons buttons;

    FormulaInputField inputField;

    private boolean completing;

    private boolean selecting = false;

    /**
     * Returns a two-element Vector: [Boolean found, String[] values]. found is false, with null
     * values, when no argument state, type table or matching type exists, or when a range argument
     * cannot give labels.
     */
    private Vector fetchValueAndTypeList(SheetView sheetView, String text, int caret, String funcName, int argIndex) {
        Vector vector = new Vector<>();
        if (ArgStateHolder.getInstance() == null) {
            vector.add(0, Boolean.valueOf(false));
            vector.add(1, null);
            return vector;
        }
        ArgStateHolder holder = new ArgStateHolder();
        String[][] valueRows = holder.getValueRows(appContext, funcName + "_Value");
        if (valueRows != null) {
            String[][] typeRows = holder.getTypeRows(appContext, funcName + "_Type");
            // argIndex is one-based; any index outside the type table gives no suggestions.
            if (typeRows != null && argIndex >= 1 && argIndex <= typeRows.length) {
                String type = typeRows[argIndex - 1][0];
                for (int i = 0; i < valueRows.length; i++) {
                    String[] row = valueRows[i];
                    if (type.equals(row[0])) {
                        String[] values;
                        // labels 123 and 136 take labels from the fourth split argument (123 by
                        // row, 136 by column); label 138 takes column labels from the third; any
                        // other type lists the fixed values in its row after the type name.
                        if (!type.equals(FunctionLabels.labels[123]) && !type.equals(FunctionLabels.labels[136])) {
                            if (type.equals(FunctionLabels.labels[138])) {
                                String[] rangeLabels = buildRangeLabels(
                                        BorderWidths.splitFunctionArguments(text, null, caret, false, sheetView.getEditTarget(), false)[2], false);
                                if (rangeLabels == null) {
                                    vector.add(0, Boolean.valueOf(false));
                                    vector.add(1, null);
                                    return vector;
                                }
                                values = new String[rangeLabels.length];
                                for (int j = 0; j < rangeLabels.length; j++) {
                                    // Each entry is numbered from 1, e.g. "2 - Sales_value" for
                                    // the second label.
                                    values[j] = String.valueOf(j + 1).concat(" - ").concat(rangeLabels[j]).concat("_value");
                                }
                            } else {
                                values = new String[row.length - 1];
                                for (int j = 1; j < row.length; j++) {
                                    values[j - 1] = row[j].concat("_value");
                                }
                            }
                        } else {
                            boolean byRow = type.equals(FunctionLabels.labels[123]);
                            String[] rangeLabels = buildRangeLabels(
                                    BorderWidths.splitFunctionArguments(text, null, caret, false, sheetView.getEditTarget(), false)[3], byRow);
                            if (rangeLabels == null) {
                                vector.add(0, Boolean.valueOf(false));
                                vector.add(1, null);
                                return vector;
                            }
                            values = new String[rangeLabels.length];
                            for (int j = 0; j < rangeLabels.length; j++) {
                                values[j] = String.valueOf(j + 1).concat(" - ").concat(rangeLabels[j]).concat("_value");
                            }
                        }
                        vector.add(0, Boolean.valueOf(true));
                        vector.add(1, values);
                        return vector;
                    }
                }
            }
        }
        vector.add(0, Boolean.valueOf(false));
        vector.add(1, null);
        return vector;
    }

    private String[] buildRangeLabels(String s, boolean byRow) {
        // One trailing line break is dropped before parsing, so an argument ending in "\r" or "\n"
        // still parses as a range.
        if (s.endsWith("\r") || s.endsWith("\n")) {
            s = s.substring(0, s.length() - 1);
        }
        CellRange[] ranges = FormulaUtil.evaluateNumberArray(s, getEditState().getEditTarget());
        // When the text is not a range list, it is parsed again as one reference; a null result is
        // caught by the check below.
        if (ranges == null) {
            ranges = new CellRange[]{CellReferenceParser.parseFormula(s, getEditState().getEditTarget())};
        }
        if (ranges == null || ranges.length == 0 || ranges[0] == null) {
            return null;
        }
        // Only a single rectangular range can supply labels; a list of several ranges gives no
        // suggestions.
        if (ranges.length != 1) {
            return null;
        }
        CellRange range = ranges[0];
        short kind = range.getKind();
        ConfigStore store = appContext.getDocumentManager();
        SheetModel2 sheet = store.getCurrent().getActiveSheet().getActiveSheet();
        // Kinds 3, 4 and 23 read from the active sheet; any kind not listed returns null.
        switch (kind) {
            case 3:
            case 4:
            case 23:
                break;
            case 17:
            case 18:
            case 24:
            case 107: {
                // the range points into another book or sheet
                Document2 document = store.findBinder(new StringBuilder(String.valueOf(range.bookName)).append(range.sheetName).toString());
                if (document != null && document.getActiveSheet() != null) {
                    // If the other book is not open, the active sheet stays in use.
                    sheet = document.getActiveSheet().getSheetByIndex(range.sheetIndex);
                }
                break;
            }
            default:
                return null;
        }
        if (sheet == null) {
            return null;
        }
        // When endRow is -1 the range is a single cell, so the start row is used as both first and
        // last row; otherwise the ends are ordered so a range typed bottom-up (A5:A1) gives
        // firstRow 1 and lastRow 5.
        int firstRow = range.endRow != -1 ? Math.min(range.startRow, range.endRow) : range.startRow;
        int firstCol = range.endColumn != -1 ? Math.min(range.startColumn, range.endColumn) : range.startColumn;
        int lastRow = range.endRow != -1 ? Math.max(range.startRow, range.endRow) : range.startRow;
        int lastCol = range.endColumn != -1 ? Math.max(range.startColumn, range.endColumn) : range.startColumn;
        // the first line holds headers only if numbers and non-numbers are mixed next to it
        boolean hasNumber = false;
        boolean hasText = false;
        String[] labels;
        if (byRow) {
            int count = lastRow - firstRow + 1;
            labels = new String[count];
            Object[] values = new Object[count];
            if (count > 1) {
                for (int row = firstRow; row <= lastRow; row++) {
                    Object value = sheet.getCellValue(row, firstCol);
                    values[row - firstRow] = value;
                    // Once both a number and a non-number have been seen, the neighbour lookups
                    // stop, but every value in the line is still collected for the labels below.
                    if (!hasNumber || !hasText) {
                        Object next = sheet.getCellValue(row, firstCol + 1);
                        if (value != null && next != null) {
                            // A cell counts as numeric if it is a Number itself or a SheetStorage
                            // whose payload is a Number; a pair where either side is non-numeric
                            // sets hasText.
                            boolean valueIsNumber = value instanceof Number
                                    || (value instanceof SheetStorage && ((SheetStorage) value).getPayload() instanceof Number);
                            boolean nextIsNumber = next instanceof Number
                                    || (next instanceof SheetStorage && ((SheetStorage) next).getPayload() instanceof Number);
                            hasNumber = hasNumber || valueIsNumber || nextIsNumber;
                            hasText = hasText || !valueIsNumber || !nextIsNumber;
                        }
                    }
                }
            }
            // Header text is used only when the line mixes numbers and non-numbers; an empty
            // header cell falls back to a one-based row label, so startRow 4 gives "行 5".
            if (hasNumber && hasText) {
                for (int i = 0; i < count; i++) {
                    if (values[i] != null) {
                        labels[i] = SheetUtils.getCellDisplayText(sheet, i + firstRow, firstCol);
                    } else {
                        labels[i] = "行 ".concat(String.valueOf(i + firstRow + 1));
                    }
                }
                return labels;
            }
            // A range of one row, or one with no mix, always gets plain row labels.
            for (int i = 0; i < count; i++) {
                labels[i] = "行 ".concat(String.valueOf(i + firstRow + 1));
            }
            return labels;
        }
        // Column mode mirrors the row branch, but compares each cell in the first row with the
        // cell directly below it.
        int count = lastCol - firstCol + 1;
        labels = new String[count];
        Object[] values = new Object[count];
        if (count > 1) {
            for (int col = firstCol; col <= lastCol; col++) {
                Object value = sheet.getCellValue(firstRow, col);
                values[col - firstCol] = value;
                if (!hasNumber || !hasText) {
                    Object next = sheet.getCellValue(firstRow + 1, col);
                    if (value != null && next != null) {
                        boolean valueIsNumber = value instanceof Number
                                || (value instanceof SheetStorage && ((SheetStorage) value).getPayload() instanceof Number);
                        boolean nextIsNumber = next instanceof Number
                                || (next instanceof SheetStorage && ((SheetStorage) next).getPayload() instanceof Number);
                        hasNumber = hasNumber || valueIsNumber || nextIsNumber;
                        hasText = hasText || !valueIsNumber || !nextIsNumber;
                    }
                }
            }
        }
        if (hasNumber && hasText) {
            for (int i = 0; i < count; i++) {
                if (values[i] != null) {
                    labels[i] = SheetUtils.getCellDisplayText(sheet, firstRow, i + firstCol);
                } else {
                    // Blank header cells are labelled by column name; getColumnName builds it in
                    // a buffer shared through SheetUtils.
                    labels[i] = "列 ".concat(SheetUtils.getColumnName(SheetUtils.sharedBuffer, i + firstCol));
                }
            }
            return labels;
        }
        for (int i = 0; i < count; i++) {
            labels[i] = "列 ".concat(SheetUtils.getColumnName(SheetUtils.sharedBuffer, i + firstCol));
        }
        return labels;
    }

    /**
     * Shows the completion popup and returns true when there are suggestions; in every other case
     * it closes the function popup, clears suggestions and returns false.
     */
    private boolean updatePopup(SheetView sheetView, String text, int caret, TextEditor textEditor, CellEditor2 cellEditor) {
        int pos = caret - 1;
        if (pos >= 0 && pos < text.length()) {
            char ch = text.charAt(pos);
            // Walks back over non-input characters to the last typed character, stopping at index
            // 0.
            while (!isInputChar(ch) && pos > 0) {
                pos--;
                ch = text.charAt(pos);
            }
            // After '@' no popup is shown.
            if (ch == '@') {
                closeFunctionPopup();
                suggestions = null;
                return false;
            }
            String[] currentArgInfo = argInfo;
            // Argument value suggestions are tried first, unless the last character is a
            // full-width comma.
            if (currentArgInfo != null && ch != '\uff0c') {
                int argIndex = Integer.valueOf(currentArgInfo[0]);
                Vector valueList = fetchValueAndTypeList(sheetView, text, caret, currentArgInfo[2], argIndex);
                if ((Boolean) valueList.get(0)) {
                    this.cachedText = text;
                    // fontMetricsCache stores two ints per argument index, at 2*i and 2*i+1, which
                    // become the replace range minNameWidth..endPos.
                    minNameWidth = fontMetricsCache.get(argIndex * 2);
                    this.endPos = fontMetricsCache.get(argIndex * 2 + 1);
                    suggestions = (String[]) valueList.get(1);
                    if (suggestions.length > 0) {
                        if (completionPopup == null) {
                            completionPopup = new CompletionPopup(this);
                        }
                        completionPopup.setItems(sheetView, suggestions);
                        Point point = computePopupLocation(sheetView, pos, textEditor, cellEditor);
                        completionPopup.showPopup(point.x, point.y, false);
                        return true;
                    }
                }
            }
            // While the formula input is active, the name completion below is skipped.
            if (sheetView.getFormulaInput().isActive()) {
                if (completionPopup != null && completionPopup.isShowing()) {
                    completionPopup.hidePopup();
                }
                suggestions = null;
                return false;
            }
            int start = caret - 1;
            char ch2 = text.charAt(start);
            boolean insideIndex = isInsideArrayIndex(sheetView.getEditTarget().getSpreadsheetView(), text, start);
            // Scans back to the operator that starts the current name; inside a table index such
            // as "T[[" the '[' characters are stepped over as well.
            while ((!isOperatorChar(ch2) && start > 0) || (insideIndex && ch2 == '[')) {
                start--;
                ch2 = text.charAt(start);
            }
            // Completion needs at least one character between the operator and the caret; the
            // prefix is text[start+1, caret).
            if (start < caret - 1) {
                this.cachedText = text;
                minNameWidth = start + 1;
                this.endPos = caret;
                String prefix = text.substring(start + 1, caret);
                Vector names = collectCompletionNames(sheetView, prefix);
                int matchMode = (Integer) names.get(0);
                String[] candidates = (String[]) names.get(1);
                ArrayList list = new ArrayList<>();
                if (candidates != null) {
                    for (int i = 0; i < candidates.length; i++) {
                        // Mode -1 keeps candidates starting with the upper-cased prefix, which are
                        // matched case-sensitively, and drops DISPIMG_function; mode 0 keeps all;
                        // mode 1 matches the prefix ignoring case.
                        if (matchMode == -1) {
                            if (candidates[i].indexOf(prefix.toUpperCase()) == 0 && !candidates[i].equals("DISPIMG_function")) {
                                list.add(candidates[i]);
                            }
                        } else if (matchMode == 0) {
                            list.add(candidates[i]);
                        } else if (matchMode == 1 && candidates[i].toUpperCase().indexOf(prefix.toUpperCase()) == 0) {
                            list.add(candidates[i]);
                        }
                    }
                }
                if (list.size() > 0) {
                    if (completionPopup == null) {
                        completionPopup = new CompletionPopup(this);
                    }
                    // The suggestions array is reused when its length already matches the list.
                    if (suggestions == null || suggestions.length != list.size()) {
                        suggestions = new String[list.size()];
                    }
                    list.toArray(suggestions);
                    // Mode 0 keeps header order, followed by the special names.
                    if (matchMode != 0) {
                        CompareContext.sort(suggestions);
                    }
                    completionPopup.setItems(sheetView, suggestions);
                    Point point = computePopupLocation(sheetView, start, textEditor, cellEditor);
                    completionPopup.showPopup(point.x, point.y, false);
                    return true;
                }
            }
            closeFunctionPopup();
            suggestions = null;
            return false;
        }
        closeFunctionPopup();
        suggestions = null;
        return false;
    }

    /**
     * Returns [Integer matchMode, String[] candidates]. Each candidate carries a kind suffix:
     * _function, _list, _name, _title or _#.
     */
    private Vector collectCompletionNames(SheetView sheetView, String s) {
        Vector vector = new Vector<>();
        int length = FunctionNames.FUNCTION_NAMES.length;
        TableStyleManager tables = (TableStyleManager) sheetView.getEditTarget().getSpreadsheetView().findEntry(10);
        Object[] nameRows = null;
        int nameCount = 0;
        PrintNames printNames = PrintNames.find(sheetView.getEditTarget().getSpreadsheetView());
        if (printNames != null) {
            Vector[] rows = printNames.collectNameRowsFor(sheetView.getEditTarget());
            if (rows != null) {
                nameRows = rows[0].toArray();
                nameCount = nameRows != null ? nameRows.length : 0;
            }
        }
        if (tables != null) {
            // With tables present and no '[' typed, table names are added and matching ignores
            // case (mode 1).
            if (!s.endsWith("[")) {
                AutoFilter[] allCells = tables.getAllCells();
                if (allCells != null && allCells.length != 0) {
                    String[] array = new String[length + allCells.length + nameCount];
                    for (int i = 0; i < length; i++) {
                        array[i] = FunctionNames.FUNCTION_NAMES[i].concat("_function");
                    }
                    for (int i = 0; i < allCells.length; i++) {
                        array[length + i] = allCells[i].getText().concat("_list");
                    }
                    for (int i = 0; i < nameCount; i++) {
                        String name = ((String[]) nameRows[i])[0];
                        array[length + allCells.length + i] = name.concat("_name");
                    }
                    vector.add(0, Integer.valueOf(1));
                    vector.add(1, array);
                    return vector;
                }
                String[] array = new String[length + nameCount];
                for (int i = 0; i < length; i++) {
                    array[i] = FunctionNames.FUNCTION_NAMES[i].concat("_function");
                }
                for (int i = 0; i < nameCount; i++) {
                    array[length + i] = ((String[]) nameRows[i])[0].concat("_name");
                }
                vector.add(0, Integer.valueOf(-1));
                vector.add(1, array);
                return vector;
            }
            // The text before the first '[' must name a table; otherwise there are no candidates.
            AutoFilter table = tables.findCellByName(s.substring(0, s.indexOf("[")));
            if (table == null) {
                vector.add(0, Integer.valueOf(-1));
                vector.add(1, null);
                return vector;
            }
            // Only a run of '[' after the table name lists its headers and the special names.
            if (s.substring(s.indexOf("["), s.length()).matches("\\[++")) {
                String[] headerTexts = table.getHeaderTexts();
                String[] array = new String[headerTexts.length + FunctionNames.SPECIAL_NAMES.length + nameCount];
                for (int i = 0; i < headerTexts.length; i++) {
                    array[i] = headerTexts[i].concat("_title");
                }
                int special = 0;
                for (int i = headerTexts.length; i < headerTexts.length + FunctionNames.SPECIAL_NAMES.length; i++) {
                    array[i] = FunctionNames.SPECIAL_NAMES[special].concat("_#");
                    special++;
                }
                for (int i = 0; i < nameCount; i++) {
                    String name = ((String[]) nameRows[i])[0];
                    array[headerTexts.length + FunctionNames.SPECIAL_NAMES.length + i] = name.concat("_name");
                }
                vector.add(0, Integer.valueOf(0));
                vector.add(1, array);
                return vector;
            }
        }
        String[] array = new String[length + nameCount];
        for (int i = 0; i < length; i++) {
            array[i] = FunctionNames.FUNCTION_NAMES[i].concat("_function");
        }
        for (int i = 0; i < nameCount; i++) {
            array[length + i] = ((String[]) nameRows[i])[0].concat("_name");
        }
        vector.add(0, Integer.valueOf(-1));
        vector.add(1, array);
        return vector;
    }

    /**
     * True only when s ends in '[', the name before the brackets is a known table and only '['
     * characters follow it.
     */
    private boolean isInsideArrayIndex(SpreadsheetView spreadsheetView, String s, int n) {
        if (s.endsWith("[")) {
            TableStyleManager tableStyleManager = (TableStyleManager) spreadsheetView.findEntry(10);
            if (tableStyleManager == null) {
                return false;
            }
            char ch = s.charAt(n);
            while ((!isInputChar(ch) || ch == '[') && n > 0) {
                n--;
                ch = s.charAt(n);
            }
            String substring = s.substring(n, s.length());
            // Index 0 of the substring is the character the scan stopped on, so the name is taken
            // from index 1.
            if (tableStyleManager.findCellByName(substring.substring(1, substring.indexOf("["))) == null) {
                return false;
            }
            if (substring.substring(substring.indexOf("["), substring.length()).matches("\\[++")) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public void relocatePopups(SheetView sheetView) {
        // Only one popup is moved per call, in the order argument hint, second completion popup,
        // then the function list.
        if (sheetView.isShowing() && sheetView.getActiveEditor() instanceof CellEditor2) {
            if (argumentHintPopup != null && argumentHintPopup.isShowing()) {
                argumentHintPopup.relocate(true);
                return;
            }
            if (completionPopup2 != null && completionPopup2.isShowing()) {
                completionPopup2.relocate(true);
                return;
            }
            if (completionPopup != null && completionPopup.isShowing()) {
                CellEditor2 editor = (CellEditor2) sheetView.getActiveEditor();
                TextEditor textEditor = editor.getView();
                String text = textEditor.getText();
                int pos = (int) textEditor.getCaret().getDot() - 1;
                // If the caret is at the start or past the text, the list is closed instead of
                // moved.
                if (pos < 0 || pos >= text.length()) {
                    closeFunctionPopup();
                    suggestions = null;
                    return;
                }
                char ch = text.charAt(pos);
                while (!isDelimiterChar(ch) && pos > 0) {
                    pos--;
                    ch = text.charAt(pos);
                }
                Point point = computePopupLocation(sheetView, pos, textEditor, editor);
                completionPopup.showPopup(point.x, point.y, true);
            }
            return;
        }
    }

	private Color background;

	NameBox nameBox;

	ToolPanel toolPanel;

	@Override
	public void selectCell(SheetView view) {
		FunctionTipWindow tip = getCellView(view);
		String text = this.editorField.getText();
		int caret = (int)this.editorField.getCaret().getDot();
		int length = text.length();
		// The caret is clamped to the text length, so the substring calls below cannot overrun.
		if (caret > length) {
			caret = length;
		}

		// The tip is hidden when the text before the caret is empty or just "=", or when the caret
		// sits at the end directly after a closing ')'.
		if (text != null && caret >= 1 && ("".equalsIgnoreCase(text.substring(0, caret)) || "=".equalsIgnoreCase(text.substring(0, caret)) || caret == length && text.charAt(caret - 1) == ')')) {
			tip.setDisplayed(false);
			tip.setActive(false);
		} else {
			if (this.getSelectionModel() != null) {
				tip.setVisible(false);
			}

			if (tip != null && tip.isVisible() && this.isShowing()) {
				ObjectView editorView = view.getAppContext().getView();
				if (editorView != null && editorView instanceof CellEditor2) {
					TextEditor cellText = ((CellEditor2)view.getActiveEditor()).getView();
					--caret;
					if (caret < 0 || caret >= text.length()) {
						return;
					}

					// Element 0 of fontMetricsCache is the text offset the argument hint was
					// computed from. The tip is aligned to that character, not to the caret.
					int start = this.fontMetricsCache.get(0);
					Rectangle bounds = new Rectangle(0, 0, 0, 0);
					int tipX = 0;
					int tipY = 0;
					Point location;
					// Placement order: an anchored tip uses fixed offsets, inline editing uses the
					// formula field, and editing a different sheet also uses fixed offsets. Only
					// in-cell editing on the same sheet follows the cell.
					if (this.getCellView(view).isAnchored()) {
						location = view.getLocationOnScreen();
						tipX = location.x + this.getCellView(view).getOffsetX();
						tipY = location.y + this.getCellView(view).getOffsetY();
					} else {
						if (this.appContext.getOptions().isInlineEditing()) {
							location = this.editorField.getLocationOnScreen();
							int caretX = this.editorField.getPointAt(start, false).x;
							bounds.x = 0;
							bounds.y = 0;
							bounds.width = this.editorField.getWidth();
							bounds.height = this.editorField.getHeight();
							tipX = location.x + bounds.x + caretX;
							tipY = location.y + bounds.y + bounds.height + LayoutMetrics.GAP;
						} else if (view.getEditingSheet() != view.getEditTarget()) {
							location = view.getLocationOnScreen();
							tipX = location.x + this.getCellView(view).getOffsetX();
							tipY = location.y + this.getCellView(view).getOffsetY();
						} else {
							location = view.getLocationOnScreen();
							int caretX = cellText.getPointAt(((CellEditor2)view.getActiveEditor()).currentOffset() + start, false).x;
							bounds.width = cellText.getWidth();
							bounds.height = cellText.getHeight();
							int gridIndex = view.getGridIndex();
							int row = view.getEditTarget().getActiveRow();
							int column = view.getEditTarget().getActiveColumn();
							if (view.getPaneBounds(gridIndex).intersects(cellText.getBounds())) {
								bounds.x = cellText.getX();
								bounds.y = cellText.getY();
							} else {
								Rectangle cellRect = null;
								Vector ranges = view.getEditTarget().getSelectionList();
								if (ranges != null && ranges.size() != 0) {
									// Ranges are searched from last to first, so the most recently
									// added range containing the cursor supplies the cell
									// rectangle.
									for(int i = ranges.size() - 1; i >= 0; --i) {
										CellRange range = (CellRange)ranges.get(i);
										if (range.contains(row, column)) {
											cellRect = view.computeCellRect(gridIndex, range.getStartRow(), range.getStartColumn(), true).union(view.computeCellRect(gridIndex, range.getEndRow(), range.getEndColumn(), true));
											break;
										}
									}
								}

								if (cellRect == null) {
									cellRect = view.computeCellRect(gridIndex, row, column, true);
								}

								// In a mirrored view, x is flipped to measure from the right edge.
								if (view.isMirrored()) {
									cellRect.x = view.getWidth() - cellRect.x - cellRect.width;
								}

								bounds.x = cellRect.x;
								bounds.y = cellRect.y;
							}

							int maxX = view.getViewportOffset(0, gridIndex);
							int maxY = view.getViewportOffset(1, gridIndex);
							// The tip is first pulled left and up to fit inside the viewport, then
							// clamped at 0. When the viewport is too small, the top-left edge
							// wins.
							if (bounds.x + caretX > maxX) {
								bounds.x = maxX - caretX;
							}

							if (bounds.x < 0) {
								bounds.x = 0;
							}

							if (bounds.y + bounds.height + LayoutMetrics.GAP > maxY) {
								bounds.y = maxY - bounds.height - LayoutMetrics.GAP;
							}

							if (bounds.y < 0) {
								bounds.y = 0;
							}

							tipX = location.x + bounds.x + caretX;
							tipY = location.y + bounds.y + bounds.height + LayoutMetrics.GAP;
						}
					}

					int screen = ScreenUtil.getScreen(view);
					Rectangle screenBounds = (Rectangle)ScreenUtil.getAllScreenBounds()[screen].clone();
					Insets insets = ScreenUtil.getScreenInsets(screen, view);
					// Insets shrink the usable size but not the origin, so screenBounds keeps its
					// original x and y.
					screenBounds.setSize(screenBounds.width - insets.left - insets.right, screenBounds.height - insets.top - insets.bottom);
					// The right edge is clamped before the left, so a tip wider than the screen
					// ends up aligned to the left edge.
					if (tipX + tip.getWidth() > screenBounds.x + screenBounds.width) {
						tipX = screenBounds.x + screenBounds.width - tip.getWidth();
					}

					if (tipX < screenBounds.x) {
						tipX = screenBounds.x;
					}

					tip.setLocation(tipX, tipY);
				}
			}
		}

	}

	@Override
	public boolean isDirty() {
		// Popups are checked in a fixed priority: the function popup, then completionPopup, then
		// completionPopup2. handleKey uses the same order, so keys go to the popup reported as
		// dirty.
		if (this.functionPopup != null && this.functionPopup.isShowing()) {
			return true;
		} else if (this.completionPopup != null && this.completionPopup.isShowing()) {
			return true;
		} else {
			return this.completionPopup2 != null && this.completionPopup2.isShowing();
		}
	}

	@Override
	public void handleKey(KeyEvent event) {
		if (this.functionPopup != null && this.functionPopup.isShowing()) {
			this.functionPopup.handleKeyEvent(event);
		} else if (this.completionPopup != null && this.completionPopup.isShowing()) {
			this.completionPopup.handleKey(event);
		} else if (this.completionPopup2 != null && this.completionPopup2.isShowing()) {
			this.completionPopup2.handleKeyEvent(event);
		}

	}

	@Override
	public void beginBatch() {
		SheetView view = this.getEditState();
		if (view != null && this.editorField.isEnabled()) {
			if (this.editorField.getCaret() == null) {
				return;
			}

			if (view.getActiveEditor() != null && view.getActiveEditor() instanceof CellEditor2) {
				TextEditor cellText = ((CellEditor2)view.getActiveEditor()).getView();
				String text = cellText.getText();
				// The cell text carries one trailing terminator character, which is dropped before
				// inspection. An empty string here would make substring throw.
				text = text.substring(0, text.length() - 1);
				char first = 0;
				int caret = (int)cellText.getCaret().getDot();
				if (text.length() >= caret && caret >= 0 && text.length() > 0) {
					first = text.charAt(0);
				}

				// Assist is flipped only when the text starts with '='. Disabling closes the popup
				// before clearing the flag, and enabling sets the flag before toggle runs, since
				// toggle reads it.
				if (first == '=') {
					if (this.appContext.getFormulaAssist().isAssistOn()) {
						this.toggle(false);
						this.appContext.getFormulaAssist().setAssistOn(false);
					} else {
						this.appContext.getFormulaAssist().setAssistOn(true);
						this.toggle(true);
					}
				}
			}
		}

	}

	@Override
	public void refreshAll() {
		if (this.completionPopup != null) {
			SheetView view = this.getEditState();
			String selected = this.completionPopup.getSelectedName();
			int clearAfter = 0;
			String newText;
			int caret;
			// 选中项的后缀标明其类别
			if (selected.endsWith("_function")) {
				// For a function entry, the suffix is stripped and only the prefix up to
				// minNameWidth is kept, so the typed fragment is replaced rather than extended.
				String name = selected.substring(0, selected.length() - 9);
				if (!name.equals("TRUE") && !name.equals("FALSE") && (this.cachedText.length() <= this.endPos || this.cachedText.charAt(this.endPos) != '(')) {
					String call = name.concat("()");
					newText = this.cachedText.substring(0, this.minNameWidth).concat(call);
					// 光标置于括号之间
					caret = newText.length() - 1;
				} else {
					newText = this.cachedText.substring(0, this.minNameWidth).concat(name);
					caret = newText.length();
				}
			} else if (selected.endsWith("_list")) {
				clearAfter = 1;
				String name = selected.substring(0, selected.length() - 5);
				newText = this.cachedText.substring(0, this.minNameWidth).concat(name);
				caret = newText.length();
			} else if (!selected.endsWith("_title") && !selected.endsWith("_#")) {
				if (selected.endsWith("_value")) {
					String entry = selected.substring(0, selected.length() - 6);
					// A value entry has the form "value - description" plus the 6-character
					// "_value" suffix. Only the part before " - " is inserted.
					String value = entry.substring(0, entry.indexOf(" - "));
					newText = this.cachedText.substring(0, this.minNameWidth).concat(value);
					caret = newText.length();
				} else if (selected.endsWith("_name")) {
					clearAfter = 1;
					String name = selected.substring(0, selected.length() - 5);
					newText = this.cachedText.substring(0, this.minNameWidth).concat(name);
					caret = newText.length();
				} else {
					newText = this.cachedText.substring(0, this.minNameWidth).concat(selected);
					caret = newText.length();
				}
			} else {
				if (selected.endsWith("_title")) {
					selected = selected.substring(0, selected.length() - 6);
				} else if (selected.endsWith("_#")) {
					selected = selected.substring(0, selected.length() - 2);
				}

				// The label at index 4 collapses to a bare "@". Any other label containing '@'
				// gets a quote inserted directly before it.
				if (selected.equals(ReferenceLabels.LABELS[4])) {
					selected = "@";
				} else if (selected.indexOf("@") != -1) {
					int at = selected.indexOf("@");
					selected = (new StringBuffer(selected)).insert(at, "'").toString();
				}

				// Title and "#" entries are appended to the whole cachedText, not to the prefix.
				// The typed fragment stays in place.
				newText = this.cachedText.concat(selected);
				caret = newText.length();
			}

			// The text after endPos is kept, so a completion in the middle of a formula preserves
			// whatever follows the replaced fragment.
			String fullText = newText.concat(this.cachedText.substring(this.endPos));
			// The busy flag is raised around the editor update, so the insert and caret move
			// happen as one change before it is lowered.
			this.setBusy(true);
			((CellEditor2)view.getActiveEditor()).insertText(fullText);
			((CellEditor2)view.getActiveEditor()).setCaretOffset(caret);
			this.setBusy(false);
			// Only "_list" and "_name" entries set clearAfter, so only they trigger clearCell
			// after insertion.
			if (clearAfter != 0) {
				this.clearCell();
			}
		}

	}

	@Override
	public boolean toggle(boolean enabled) {
		if (enabled) {
			SheetView view = this.getEditState();
			if (view != null && this.editorField.isEnabled()) {
				if (this.editorField.getCaret() == null) {
					return false;
				} else if (view.getActiveEditor() == null) {
					return false;
				} else if (view.getActiveEditor() instanceof CellEditor2) {
					CellEditor2 editor = (CellEditor2)view.getActiveEditor();
					TextEditor cellText = editor.getView();
					String text = cellText.getText();
					// The trailing terminator is removed, as in beginBatch, so caret offsets line
					// up with the visible text.
					text = text.substring(0, text.length() - 1);
					char first = 0;
					char previous = 0;
					int caret = (int)cellText.getCaret().getDot();
					if (text.length() >= caret && caret >= 0) {
						if (text.length() > 0) {
							first = text.charAt(0);
						}

						if (caret >= 1) {
							previous = text.charAt(caret - 1);
						} else {
							// When the caret is at offset 0, the first character stands in for the
							// preceding one.
							previous = first;
						}
					}

					boolean formulaStart = SheetUtil.isFormulaPrefix(first);
					// Suggestions are suppressed right after '@', including its full-width form
					// '＠'.
					view.getAppContext().setSuggesting(formulaStart, this.isOperatorPair(first, previous) && previous != '@' && previous != '＠', this.appContext);
					if (formulaStart && this.suggestions != null) {
						return this.updatePopup(view, text, caret, cellText, editor);
					}
				}
			}
		} else {
			this.closeFunctionPopup();
			this.suggestions = null;
		}

		return false;
	}

	private void showSuggestions(SheetView view, String text, int caret, TextEditor cellText, CellEditor2 editor) {
		if (this.fontMetricsCache == null) {
			this.fontMetricsCache = new IntList();
		}

		this.argInfo = BorderWidths.getArgumentHint(text, this.fontMetricsCache, caret, view.getEditTarget());
		// The same hiding rules as in selectCell apply here, along with a null argument hint. The
		// composing flag is reset only if a tip exists.
		if (this.argInfo == null || this.editorField.getText().substring(0, caret).equalsIgnoreCase("") || this.editorField.getText().substring(0, caret).equalsIgnoreCase("=") || this.editorField.getText().charAt(caret - 1) == ')' && caret == this.editorField.getText().length()) {
			if (this.cellFormat != null) {
				this.cellFormat.setDisplayed(false);
				this.composing = false;
			}

		} else if (view != null && view.isShowing() && this.cellEditor == null) {
			SheetModel2 model = view.getEditTarget();
			int row = model.getActiveRow();
			int column = model.getActiveColumn();
			int caretX = 0;
			Rectangle bounds = new Rectangle(0, 0, 0, 0);
			Point location;
			int tipX;
			int tipY;
			if (this.getCellView(view).isAnchored()) {
				location = view.getLocationOnScreen();
				tipX = location.x + this.getCellView(view).getOffsetX();
				tipY = location.y + this.getCellView(view).getOffsetY();
			} else {
				int index = caret - 1;
				if (index < 0 || index >= text.length()) {
					return;
				}

				int start = this.fontMetricsCache.get(0);
				if (this.appContext.getOptions().isInlineEditing()) {
					caretX = this.editorField.getPointAt(start, false).x;
					location = this.editorField.getLocationOnScreen();
					bounds.x = 0;
					bounds.y = 0;
					bounds.width = this.editorField.getWidth();
					bounds.height = this.editorField.getHeight();
				} else {
					location = view.getLocationOnScreen();
					caretX = cellText.getPointAt(editor.currentOffset() + start, false).x;
					int gridIndex = view.getGridIndex();
					bounds.width = cellText.getWidth();
					bounds.height = cellText.getHeight();
					if (view.getPaneBounds(gridIndex).intersects(cellText.getBounds())) {
						bounds.x = cellText.getX();
						bounds.y = cellText.getY();
					} else {
						Rectangle cellRect = null;
						Vector ranges = view.getEditTarget().getSelectionList();
						if (ranges != null && ranges.size() != 0) {
							for(int i = ranges.size() - 1; i >= 0; --i) {
								CellRange range = (CellRange)ranges.get(i);
								if (range.contains(row, column)) {
									cellRect = view.computeCellRect(gridIndex, range.getStartRow(), range.getStartColumn(), true).union(view.computeCellRect(gridIndex, range.getEndRow(), range.getEndColumn(), true));
									break;
								}
							}
						}

						if (cellRect == null) {
							cellRect = view.computeCellRect(gridIndex, row, column, true);
						}

						if (view.isMirrored()) {
							cellRect.x = view.getWidth() - cellRect.x - cellRect.width;
						}

						// Negative cell coordinates are clamped to 0. The cell's height and width
						// replace the editor size only when they exceed the view margins.
						bounds.x = cellRect.x < 0 ? 0 : cellRect.x;
						bounds.y = cellRect.y < 0 ? 0 : cellRect.y;
						if (cellRect.height > view.getBottomMargin()) {
							bounds.height = cellRect.height;
						}

						if (cellRect.width > view.getRightMargin()) {
							bounds.width = cellRect.width;
						}
					}

					int maxX = view.getViewportOffset(0, gridIndex);
					int maxY = view.getViewportOffset(1, gridIndex);
					if (bounds.x + caretX > maxX) {
						bounds.x = maxX - caretX;
					}

					if (bounds.x < 0) {
						bounds.x = 0;
					}

					if (bounds.y + bounds.height + LayoutMetrics.GAP > maxY) {
						bounds.y = maxY - bounds.height - LayoutMetrics.GAP;
					}

					if (bounds.y < 0) {
						bounds.y = 0;
					}
				}

				tipX = location.x + bounds.x + caretX;
				tipY = location.y + bounds.y + bounds.height + LayoutMetrics.GAP;
			}

			int screen = ScreenUtil.getScreen(view);
			Rectangle screenBounds = (Rectangle)ScreenUtil.getAllScreenBounds()[screen].clone();
			Insets insets = ScreenUtil.getScreenInsets(screen, view);
			screenBounds.setSize(screenBounds.width - insets.left - insets.right, screenBounds.height - insets.top - insets.bottom);
			if (tipX + this.getCellView(view).getWidth() > screenBounds.x + screenBounds.width) {
				tipX = screenBounds.x + screenBounds.width - this.getCellView(view).getWidth();
			}

			if (tipX < screenBounds.x) {
				tipX = screenBounds.x;
			}

			// The tip may use up to two thirds of the usable screen width in both directions. For
			// example, 1920 gives 1280.
			int extent = screenBounds.width * 2 / 3;
			this.getCellView(view).setMaximumExtent(extent, extent);
			this.getCellView(view).setContent(null);
			this.getCellView(view).populate(view, this.argInfo, this.fontMetricsCache, 2);
			this.getCellView(view).showAt(tipX, tipY, screenBounds);
			location.x = tipX;
			location.y = tipY;
			// The final screen position is converted back to view coordinates, since setScreenX
			// and setScreenY store view-relative values.
			SwingUtilities.convertPointFromScreen(location, view);
			this.getCellView(view).setScreenX(location.x);
			this.getCellView(view).setScreenY(location.y);
			this.composing = true;
		}

	}

	public void highlightBrackets(SheetView view, String text, int caret, TextEditor target, long offset, boolean flag, TextEditor source, long sourceOffset) {
		if (!this.getContext().getOptions().isAutoCompleteEnabled()) {
		} else if (caret - 1 >= text.length()) {
		} else {
			String sourceText = source.getText();
			// A trailing "\r" is stripped before comparing, so the source text must match the
			// caret text exactly. Otherwise nothing is coloured.
			if (sourceText.endsWith("\r")) {
				sourceText = sourceText.substring(0, sourceText.length() - 1);
			}

			if (!sourceText.equals(text)) {
			} else if (target.getSelectionStart() - target.getSelectionEnd() != 0L) {
			} else {
				DocumentModel document = target.getDocument();
				TextFormat format = document.getEditor();
				LinkedList[] references = FormulaUtil.parseReferenceTokens(text, view.getEditTarget(), view.getEditTarget().getActiveRow(), view.getEditTarget().getActiveColumn());
				LinkedList tokens = null;
				if (references != null) {
					tokens = references[1];
				}

				if (tokens != null && tokens.size() > 0) {
					int size = tokens.size();
					if (target == this.editorField) {
						// 引用按其序号着色
						AttributeSet2 attributes = new AttributeSet2();
						document.applyAttributes(offset, text.length(), attributes);

						for(int i = 0; i < size; ++i) {
							int[] token = (int[])tokens.get(i);
							// Only tokens whose kind code is 250 or 215 are coloured. A positive
							// colour index wraps over the 7-entry palette, so index 9 uses entry
							// 2; other tokens are coloured black.
							if (token[0] == 250 || token[0] == 215) {
								if (token[2] > 0) {
									format.setColorValue(attributes, RangeSelector.PALETTE[token[2] % 7]);
									document.applyAttributes(token[1] + offset, 1L, attributes);
								} else {
									format.setColorValue(attributes, Color.BLACK);
									document.applyAttributes(token[1] + offset, 1L, attributes);
								}
							}
						}
					}

					AttributeSet2 plain = new AttributeSet2();
					format.setAttributeArray(plain, format.buildAttributes(0, format.mergeColors(null, format.resetColors(null, new short[0]))));
					if (target == this.editorField) {
						format.setEmphasis(plain, false);
						document.applyAttributes(offset, text.length(), plain);
					}

					// The previously highlighted brackets are repainted with the stored
					// background, and then the stored bracket state is reset.
					if (this.background != null) {
						if (this.openParenIndex != 0 && this.openParenIndex < text.length() && text.charAt(this.openParenIndex) == '(') {
							format.setColorValue(plain, this.background);
							document.applyAttributes(offset + this.openParenIndex, 1L, plain);
						}

						if (this.closeParenIndex != 0 && this.closeParenIndex < text.length()) {
							if (text.charAt(this.closeParenIndex) == ')') {
								format.setColorValue(plain, this.background);
								document.applyAttributes(offset + this.closeParenIndex, 1L, plain);
							} else if (text.length() != this.lastTextLength && this.lastTextLength != -1) {
								// 文本长度变化后重新定位右括号
								this.closeParenIndex = this.closeParenIndex - this.lastTextLength + text.length();
								if (this.closeParenIndex > 0 && this.closeParenIndex < text.length() && text.charAt(this.closeParenIndex) == ')') {
									format.setColorValue(plain, this.background);
									document.applyAttributes(offset + this.closeParenIndex, 1L, plain);
								}
							}
						}

						this.closeParenIndex = 0;
						this.openParenIndex = 0;
						this.lastTextLength = -1;
					}

					if (caret <= 1) {
						target.clearHighlight();
					} else {
						int depth = 0;
						int opened = 0;

						int open;
						// The scan runs backward from before the caret and stops at index 1, so
						// index 0 is never examined. It breaks at the first unmatched '('.
						for(open = caret - 1; open > 0; --open) {
							if (text.charAt(open) == '(') {
								opened += 1;
								depth -= 1;
							}

							if (text.charAt(open) == ')') {
								depth += 1;
								opened -= 1;
							}

							if (depth < 0) {
								break;
							}
						}

						// If no unmatched '(' is found before the caret, any highlight is cleared.
						if (opened <= 0) {
							target.clearHighlight();
						} else {
							int nesting = 1;

							// The forward scan starts with nesting 1 and stops at the ')' that
							// balances the opening bracket.
							for(int close = caret; close < text.length(); ++close) {
								if (text.charAt(close) == '(') {
									++nesting;
								} else if (text.charAt(close) == ')') {
									--nesting;
									if (nesting == 0) {
										break;
									}
								}
							}

							int[] match = null;

							for(int[] token : (LinkedList<int[]>)tokens) {
								if (token[1] == open) {
									match = token;
									break;
								}
							}

							Color color;
							if (match != null && match[2] > 0) {
								color = RangeSelector.PALETTE[match[2] % 7];
							} else {
								color = Color.BLACK;
							}

							// Black, or a missing palette entry, is replaced by blue.
							if (color == null || color.equals(Color.BLACK)) {
								color = Color.BLUE;
							}

							this.openParenIndex = open;
							this.lastTextLength = text.length();
							target.clearHighlight();
							// autoResize is set only when the source editor is not the formula
							// field.
							if (source != this.editorField) {
								this.autoResize = true;
							} else {
								this.autoResize = false;
							}
						}
					}
				}
			}
		}
	}

    private int row;

    private int col;

    private String lasttitle;

    private EMenuItem abbrPanel;

    private String lastfname;

    private DragHandle insertButton;

    private DragHandle optionDropdown;

    private FunctionTipWindow assistPanel;

    private boolean visible;

    private WhiteIconButton toggleButton;

    private boolean sync;

    private boolean fromview = false;

    // Resets the text to plain black and marks the two bracket positions.
    private void highlightRange(TextEditor formatter, long start, int form, int len2) {
        if (formatter == this.editorField) {
            return;
        }
        int length = formatter.getText().length();

        DocumentModel model = formatter.getDocument();
        CellFormat dAttrManager = model.getEditor();
        AttributeSet2 set = new AttributeSet2();
        short[] select = dAttrManager.setStyleAttr(0, dAttrManager.clearColorAttrs(null, dAttrManager.clearFontAttrs(null, new short[0])));

        dAttrManager.setBold(set, false);
        dAttrManager.setAttributes(set, select);
        dAttrManager.setColor(set, Color.BLACK);

        // All text is reset to non-bold black first, then the set is switched to bold so only the
        // two marked positions differ.
        model.applyAttributes(start, length, set);
        dAttrManager.setBold(set, true);

        // A position of 0 means "no mark", so a bracket at the very first character is never
        // emboldened.
        if (form != 0)
            model.applyAttributes(form + start, 1L, set);
        if (len2 != 0)
            model.applyAttributes(len2 + start, 1L, set);
        formatter.refresh();

    }

    @Override
    public void moveTo(int start, int end) {
        app.sheet.view.SheetView contView = this.getEditState();
        if (contView.getActiveEditor() != null && contView.getActiveEditor() instanceof CellEditor2) {
            CellEditor2 ebarText1 = (CellEditor2)contView.getActiveEditor();
            TextEditor formatter = ebarText1.getView();
            long currentRangePtr = ebarText1.currentOffset();
            // Set for the whole caret and selection update and cleared after it.
            this.busy2 = true;
            String str6;
            if (this.editorField.getCaret() != null) {
                if (start == end) {
                    this.editorField.getCaret().setPosition(start);
                } else {
                    this.editorField.select(start, end);
                }

                str6 = formatter.getText();
                // Drops the last character of the cell editor's text before it is compared with
                // formula-bar caret positions; an empty text here would throw.
                str6 = str6.substring(0, str6.length() - 1);

                int dotPosStart = (int)this.editorField.getCaret().getDot();
                int composeIndexEnd = -1;
                // Compared by reference, so only the exact empty-string constant counts as "no
                // composition"; while text is being composed the selection bounds stand in for the
                // caret.
                if (this.editorField.getCompositionText() != "") {
                    if (str6 != null) {
                        dotPosStart = (int)this.editorField.getSelectionStart();
                        composeIndexEnd = (int)this.editorField.getSelectionEnd();
                    }
                }

                // When the caret sits at or before the start and no end was set, the end is pinned
                // to the caret so both filters split at the same point.
                if (dotPosStart <= 0 && composeIndexEnd < dotPosStart) {
                    composeIndexEnd = dotPosStart;
                }

                // Guards the substring calls below: the caret must lie within the trimmed text, so
                // a caret past the end skips the filter and tip update.
                if (str6.length() >= dotPosStart && dotPosStart >= 0) {
                    char first = 0;
                    char cursor;
                    if (str6.length() > 0) {
                        first = str6.charAt(0);
                    }

                    // The character just before the caret decides whether a function tip applies;
                    // at position 0 the first character is used instead.
                    if (dotPosStart >= 1) {
                        cursor = str6.charAt(dotPosStart - 1);
                    } else {
                        cursor = first;
                    }

                    // Text before the caret feeds getFormulaText and text after the selection end
                    // feeds getDisplayText; for "=SUM(A1)" with the caret at 4, these are "=SUM"
                    // and "(A1)".
                    this.nameFilter = str6.substring(0, dotPosStart);
                    if (composeIndexEnd != -1 && str6.length() >= composeIndexEnd) {
                        this.formulaFilter = str6.substring(composeIndexEnd);
                    } else {
                        this.formulaFilter = str6.substring(dotPosStart);
                    }

                    boolean formulaStart = SheetUtil.isFormulaPrefix(first);
                    // Both the ASCII and the full-width at sign suppress the tip.
                    boolean showTip = this.isOperatorPair(first, cursor) && cursor != '@' && cursor != '＠';
                    contView.getAppContext().updateFormulaState(formulaStart, showTip, contView.getAppContext());
                }
            }

            // Formula-bar offsets are relative; the cell editor's own offset is added so the caret
            // lands at the same place in the in-cell text.
            if (start == end) {
                formatter.getCaret().setPosition(currentRangePtr + start);
            } else {
                formatter.select(currentRangePtr + start, currentRangePtr + end);
            }

            this.busy2 = false;
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        app.sheet.view.SheetView view = this.getEditState();
        if (view != null) {
            String str5;
            // Enter passes the trimmed name-box text on, after clearing the box and putting the
            // text back.
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                str5 = this.cellEditor2.getText().trim();
                this.cellEditor2.clear();
                this.functionCombo.setPopupVisible(false);
                this.cellEditor2.setText(str5);
                this.applyInput(view, str5);
            } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                this.cellEditor2.clear();
                this.functionCombo.setPopupVisible(false);
                this.setCommand(0);
                view.requestFocus();
            } else if (e.getKeyCode() == KeyEvent.VK_TAB) {
                // Tab is consumed only while the name box has a selection.
                if (this.cellEditor2.hasSelection()) {
                    e.consume();
                }
            } else if (this.functionCombo.isPopupVisible()) {
                this.consumeKey(e);
            }

        }
    }

    private void applyInput(app.sheet.view.SheetView crlView, String fxName) {
        if (fxName.length() == 0) {
            this.setCommand(0);
            crlView.grabFocus();
            return;
        }
        // Full-width input is folded to half-width before any reference parsing so both forms
        // resolve the same way.
        fxName = SheetUtils.toHalfWidth(fxName);
        // Outside the default mode, a '!' past the first character is rejected before any parsing.
        if (appContext.getMode() != appContext.defaultMode && fxName.indexOf('!') > 0) {
            showInvalidInput(crlView);
            return;
        }
        SpreadsheetView sheet = crlView.getSheet();
        SheetModel2 model = sheet.getActiveSheet();
        // Only one trailing line break is removed; "\r\n" keeps its "\r".
        if (fxName.endsWith("\r") || fxName.endsWith("\n")) {
            fxName = fxName.substring(0, fxName.length() - 1);
        }

        // Tried first as a formula body; if that yields no ranges, the text is parsed as a plain
        // reference.
        CellRange[] rv = FormulaParser.parseReferences("=".concat(fxName), model);
        if (rv == null) {
            rv = new CellRange[]{CellReferenceParser.parseFormula(fxName, model)};
        }

        if (rv != null && rv.length != 0 && rv[0] != null) {
            ConfigStore range1 = crlView.getAppContext().getDocumentManager();
            if (rv.length != 1) {
                // All ranges must lie on one sheet.
                int mark = -100;
                int length = rv.length;
                // Walks the ranges from last to first; any failure stops the whole input with a
                // message.
                while (length-- > 0) {
                    CellRange range2 = rv[length];
                    short pmquery = range2.getType();
                    // Types 107 and 15 are names and must exist in the name table of the sheet
                    // they point to.
                    if (pmquery == 107 || pmquery == 15) {
                        PrintNames pm = PrintNames.find(sheet);
                        if (pm == null || pm.findName(sheet.getSheetByIndex(range2.getSheetIndex(range1)), range2.text) == null) {
                            showInvalidInput(crlView);
                            return;
                        }
                    }
                    if (range2.getSheetIndex(range1) == -100) {
                        showInvalidInput(crlView);
                        return;
                    }
                    if (mark == -100) {
                        mark = range2.getSheetIndex(range1);
                        continue;
                    }
                    if (mark != range2.getSheetIndex(range1)) {
                        showInvalidInput(crlView);
                        return;
                    }
                }
            } else {
                CellRange range2 = rv[0];
                short pmquery = range2.getType();
                if (pmquery == 107 || pmquery == 15) {
                    PrintNames pm = PrintNames.find(sheet);
                    // Type 107 is looked up in the workbook model, type 15 in its own sheet.
                    DefinedName name = pm != null ? pm.findName(pmquery == 107 ? model : sheet.getSheetByIndex(range2.getSheetIndex(range1)), range2.text) : null;
                    boolean found = false;
                    if (name != null) {
                        // A negative sheet index marks a workbook-level name, which is checked
                        // against the combo's function names; note the loop bound is the combo
                        // item count, so functionNames must hold at least that many entries.
                        if (name.getSize() < 0) {
                            for (int i = 0; i < this.functionCombo.getItemCount(); ++i) {
                                if (this.functionNames[i].equalsIgnoreCase(range2.text)) {
                                    found = true;
                                    break;
                                }
                            }
                        } else {
                            String[] names = pm != null ? pm.getNames(sheet.getSheetByIndex(name.getSize())) : null;
                            if (names != null && names.length > 0) {
                                for (int i = 0; i < names.length; ++i) {
                                    if (names[i].equalsIgnoreCase(range2.text)) {
                                        found = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Mode 2 only looks for a drawing object with this name; a match wins over a
                    // defined name.
                    if (this.trySelectObject(crlView, fxName, 2)) {
                        return;
                    }

                    // A name that did not resolve, or is not listed, is treated as new: on a
                    // protected sheet nothing happens and focus returns to the grid.
                    if (name == null || !found) {
                        if (model.isShapeSelected()) {
                            this.setCommand(0);
                            crlView.requestFocus();
                            return;
                        }

                        // Unknown name: define it for the current selection.
                        if (!this.trySelectObject(crlView, fxName, 1) && this.appContext.getActionManager().isEnabled3(107)) {
                            PrintNames.setSink(new CompoundEdit());
                            PrintNames.setNameFormula(model, fxName);
                            RecalcController.refresh(crlView.getSheet());
                            this.appContext.getActionManager().setEnabled3(108, true);
                            this.appContext.getActionManager().setEnabled3(109, true);
                            PrintNames.setSink(null);
                        }

                        // Command 2 is set whether or not a name was actually created.
                        this.setCommand(2);
                        crlView.requestFocus();
                        return;
                    }
                }
            }

            int protect = model.getFlags();
            // A protected sheet blocks selection unless flag bit 1 or bit 2 is set.
            if (model.isShapeSelected() && (protect & 1) == 0 && (protect & 2) == 0) {
                this.setCommand(0);
                crlView.requestFocus();
                return;
            }

            CellDrawing.applySelection(sheet, model, rv, crlView);
            this.getEditState().getInstantBarHost().hideBar();
            if (this.appContext.getActionManager().isSelected(360)) {
                crlView.getAppContext().getCanvas().setSelectObjectMode();
                crlView.getTextEditor().requestFocusInWindow();
            }
            return;
        }

        // Text that is not a reference falls back to selecting an object by name in any mode.
        if (this.trySelectObject(crlView, fxName, 0)) {
            return;
        }

        showInvalidInput(crlView);
    }

    private boolean trySelectObject(app.sheet.view.SheetView view, String name, int mode) {
        if (view == null) {
            return false;
        } else if (name == null) {
            return false;
        } else {
            SpreadsheetView sheet = view.getSheet();
            SheetModel2 model = sheet.getActiveSheet();
            // Object selection on a protected sheet needs flag bit 8192.
            if (model.isShapeSelected() && (model.getFlags() & 8192) == 0) {
                return false;
            } else {
                SelectionMediator selection = view.getSelectionMediator();
                boolean hasSelection = selection != null && selection.getSelectedObjects() != null;
                // Mode 1 skips the object search and only renames; the search also needs no
                // settings and an unfrozen sheet.
                if (mode != 1 && sheet.getSettings().getCount() == 0 && !sheet.isFrozen()) {
                    ISolidObject[] objects = (ISolidObject[])model.getShapeModel().call(1, null);
                    if (objects != null) {
                        int i = objects.length;
                        // Objects are searched from last to first, so the last matching object in
                        // the array is chosen; type 10 is skipped.
                        while (i-- > 0) {
                            ISolidObject obj = objects[i];
                            if (obj != null && obj.getObjectType() != 10) {
                                int index = this.findObjectIndex(obj, name);
                                // -2 means neither the object nor its children match, so the
                                // search goes on.
                                if (index == -2) {
                                    continue;
                                }

                                // A match without permission still returns true, so the caller
                                // shows no second message.
                                if (!this.appContext.getPermissions().canEdit(this.appContext)) {
                                    showInvalidInput(view);
                                    return true;
                                }

                                if (index != -1) {
                                    obj = obj.getObjects()[index];
                                }

                                selection.select(obj, true);
                                selection.setObjectSelected(obj.getObjectType() == 3);
                                view.setActiveCell(view.getGridIndex(), obj.getStartRow(), obj.getStartColumn());
                                SheetFormulaUtil.repaintAll(view.getAppContext());
                                return true;
                            }
                        }
                    }
                }

                // Mode 2 never renames; otherwise the first selected child takes the typed name
                // and stops being a default name.
                if (mode != 2 && hasSelection) {
                    ISolidObject[] children = ShapeObjectUtils.getSelectedChildren(selection.getSelectedObjects());
                    if (children != null && children.length != 0) {
                        children[0].setName(name);
                        children[0].setIsDefaultName(false);
                        ((EmbeddedShapeView)selection.getView()).grabFocus();
                        selection.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(selection.getView(), children[0]));
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }
    }

    // Returns the index of the matching child, -1 if the object itself matches, -2 if nothing matches.
    private int findObjectIndex(ISolidObject obj, String name) {
        ISolidObject[] children = obj.getObjects();
        if (children != null) {
            int index = 0;

            for (int i = children.length; index < i; ++index) {
                if (SheetUtils.equalsNormalized(ShapeObjectUtils.getDisplayText(children[index]), name)) {
                    return index;
                }
            }
        }

        return SheetUtils.equalsNormalized(ShapeObjectUtils.getDisplayText(obj), name) ? -1 : -2;
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    public static void showInvalidInput(app.sheet.view.SheetView crlView) {
        MessageBox.show("w10225");
        crlView.grabFocus();
    }

    public static void addRangeFromEntry(Vector rangeset, CellRange range2) {
        int s_rw = range2.startRow;
        int s_cs = range2.startColumn;
        int e_rw = range2.endRow;
        int e_cs = range2.endColumn;
        // An end of -1 means a single row or column, so the range collapses to the start cell.
        if (e_rw == -1) {
            e_rw = s_rw;
        }
        if (e_cs == -1) {
            e_cs = s_cs;
        }

        rangeset.add(new NumericDoorRange(s_rw, s_cs, e_rw, e_cs));
    }

    @Override
    public void paint(Graphics g) {
        if (this.appContext.previewMode) {
            g.setColor(PaintGraphics.formulaBack);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            this.paintChildren(g);
            this.paintBorder(g);
        } else {
            // The border is rebuilt only when the toolbar colour constant has changed since it was
            // created, such as after a theme change.
            if (!this.bottomBorder.getLineColor().equals(UIConstants.TOOLBAR_BOTTOM_COLOR)) {
                this.bottomBorder = new LineBorder(UIConstants.TOOLBAR_BOTTOM_COLOR);
                this.setBorder(this.bottomBorder);
            }

            EBeanUtilities.drawPanelBackground(g, this, 2);
            this.paintChildren(g);
            this.paintBorder(g);
        }
    }

    @Override
    public boolean consumeKey(KeyEvent event) {
        // While the function popup is open, keys go to it and false is returned so the caller does
        // not handle them again.
        if (this.functionCombo != null && this.functionCombo.isPopupVisible()) {
            this.functionCombo.processKeyEvent(event);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public app.sheet.view.SheetView getEditState() {
        app.sheet.view.SheetView view = (app.sheet.view.SheetView)this.appContext.getCurrentView();
        // Returns null when there is no current view; callers like keyPressed check for this.
        return view != null ? view : null;
    }

    @Override
    public FunctionTipWindow getCellView(app.sheet.view.SheetView view) {
        // Created once for the first view passed and reused for later calls, even if a different
        // view is passed.
        if (this.assistPanel == null) {
            this.assistPanel = new FunctionTipWindow(view);
        }

        return this.assistPanel;
    }

    @Override
    public boolean isPasteEnabled() {
        return this.visible;
    }

    @Override
    public void setVisibleFlag(boolean value) {
        this.visible = value;
    }

    @Override
    public int getRowIndex() {
        return this.row;
    }

    @Override
    public int getColumnIndex() {
        return this.col;
    }

    @Override
    public String getSheetName() {
        return this.lasttitle;
    }

    @Override
    public String getFileName() {
        return this.lastfname;
    }

    @Override
    public String getTitle() {
        return this.assistPanel != null && this.assistPanel.isShowing() ? this.assistPanel.getText() : null;
    }

    @Override
    public Point getPoint() {
        return this.assistPanel != null && this.assistPanel.isShowing() ? this.assistPanel.getLocation() : null;
    }

    @Override
    public FunctionArgsDialog getSelectionModel() {
        return this.cellEditor;
    }

    @Override
    public void clearArgsDialog() {
        this.cellEditor = null;
    }

    @Override
    public String getFormulaText() {
        return this.nameFilter;
    }

    @Override
    public String getDisplayText() {
        return this.formulaFilter;
    }

    @Override
    public void setSheetName(String fname) {
        this.lasttitle = fname;
    }

    @Override
    public void setFileName(String fname) {
        this.lastfname = fname;
    }

    @Override
    public void dispose() {
        // Hides command 791 and clears all parts; the field is detached from listeners and this
        // panel before its reference is dropped.
        this.appContext.getActionManager().setCommandVisible(791, false);
        this.lasttitle = null;
        this.lastfname = null;
        if (this.assistPanel != null) {
            this.assistPanel.close();
            this.assistPanel = null;
            this.visible = false;
        }

        this.nameFilter = null;
        this.formulaFilter = null;
        if (this.functionCombo != null) {
            this.functionCombo.reset();
            this.functionCombo = null;
        }

        if (this.editorComponent != null) {
            this.editorComponent.release();
            this.editorComponent = null;
        }

        if (this.editorField != null) {
            this.editorField.setOwner(this);
            this.editorField.removeMouseListener(this);
            this.editorField.clearReference();
            this.remove(this.editorField);
            this.editorField.setActive(false);
            this.editorField = null;
        }

        if (this.completionPopup != null) {
            this.completionPopup.dispose();
            this.completionPopup = null;
        }

        this.cellEditor2 = null;
        this.eventHub = null;
        this.buttonArea = null;
        this.insertButton = null;
        this.optionDropdown = null;
        this.abbrPanel = null;
        this.cancelButton = null;
        this.acceptButton = null;
        this.toggleButton = null;
        this.focusComponent = null;
        this.bottomBorder = null;
    }

    @Override
    public MultiLineText getFormatter() {
        return this.editorField;
    }

    @Override
    public EComboBox getCombo() {
        return this.functionCombo;
    }

    @Override
    public void setLocked(boolean bl) {
        this.sync = bl;
    }

    @Override
    public boolean isLocked() {
        return this.sync;
    }

    public boolean isFromView() {
        return this.fromview;
    }

    @Override
    public void repaint_T(long tm, int x, int y, int width, int height) {
        super.repaint(tm, x, y, width, height);
    }

    /**
     * Each layout, paint and focus call is sent through an asynchronous invoke to its _T twin,
     * which runs the real Swing method, so callers on any thread stay off the component.
     */
    @Override
    public void repaint(long tm, int x, int y, int width, int height) {
        SheetFormulaUtil.invokeMethodAsync(this, "repaint_T", new Class[]{Long.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}, new Object[]{tm, x, y, width, height}, true, -1, true);
    }

    @Override
    public void validate_T() {
        super.validate();
    }

    @Override
    public void validate() {
        SheetFormulaUtil.invokeMethodAsync(this, "validate_T", null, null, true, -1, true);
    }

    @Override
    public void revalidate_T() {
        super.revalidate();
    }

    @Override
    public void revalidate() {
        SheetFormulaUtil.invokeMethodAsync(this, "revalidate_T", null, null, true, -1, true);
    }

    @Override
    public void setBounds_T(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        SheetFormulaUtil.invokeMethodAsync(this, "setBounds_T", new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}, new Object[]{x, y, width, height}, true, -1, true);
    }

    @Override
    public void requestFocus_T() {
        super.requestFocus();
    }

    @Override
    public void requestFocus() {
        SheetFormulaUtil.invokeMethodAsync(this, "requestFocus_T", null, null, true, -1, true);
    }

    @Override
    public boolean requestFocusInWindow_T() {
        return super.requestFocusInWindow();
    }

    @Override
    public boolean requestFocusInWindow() {
        // Unlike the others, this waits for the result, because the caller needs the boolean.
        return (Boolean) SheetFormulaUtil.invokeMethod(this, "requestFocusInWindow_T", null, null, true, -1, true);
    }

    @Override
    public FunctionListBox getGrid() {
        return this.cellEditor2;
    }
}
