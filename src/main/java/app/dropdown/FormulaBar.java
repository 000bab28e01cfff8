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
import app.filter.view.CellFormat;
import app.doc.util.TextEditor;
import g.a4.n.event.RangeListener;
import app.text.kit.api.CaretState;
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

/**
 * 编辑栏：名称框、取消/输入/插入函数按钮以及公式编辑区域。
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
    public MultiLineText editorField;
    private StringBuffer buffer = new StringBuffer();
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
            font = new Font(FontNames.defaultName, Font.PLAIN,
                    (styleType != 0) ? UIConstants.FONT
                            .getSize() : UIConstants.TITLE_FONT.getSize());
        } else {
            font = UIConstants.TITLE_FONT;
        }
        // Line height in unscaled units. It is used as the one-line editor height, the scroll step
        // and the collapse threshold.
        lineHeight = (int) (DlgUtility.scaledSize(font.getSize()) / UIConstants.DPIZoom);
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
        functionCombo.superSetEditable(true);/*设置可编辑状态*/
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
        editorField.getDocument().attach(editorField.getTextModel());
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
        editorScroll.getVerticalScrollBar().setBackground(ColorUtil.rgb(-1));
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
        insertMenuButton.setBorder(BorderFactory.createLineBorder(ColorUtil.rgb(-8882056)));
        insertMenuButton.setForeground(ColorUtil.rgb(-8882056));
        insertMenuButton.setBackground(ColorUtil.rgb(-1));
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
        editorScroll.getViewport().setViewPosition(new Point(0, editorField.getCaretState().getY()));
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
        if (appContext.getAppState().checkState(4) == 2) {
            return false;
        } else {
            return super.contains(x, y);
        }
    }

    /**
     * 取光标处的函数名并显示其帮助
     */
    private void showFunctionHelp() {

        CaretState carat = editorField.getCaretState();
        if (carat == null)
            return;
        int caretPos = (int) carat.getPosition();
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
                appContext.getCommandHandler().doSpecial(10, 280, 362, funcName);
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
            int i4 = getSheetView().getColumnHeader().getHeight();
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
        int i1 = getSheetView().getColumnHeader().getHeight();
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
        if (getSheetView() == null && visible)
            setCommand(0);
        if (getSheetView() == null || !visible) {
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
        if (!flag4 && editorField.getCaretState() != null)
            editorField.getCaretState().setActive(false);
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
            long l = editorField.getDocument().getLength(0L);
            editorField.removeRange(0L, l);
            editorField.insertText(0L, s, null);
            editorField.refresh();
            editorField.setEventsEnabled(true);
            // Setting text from outside leaves the caret inactive until the user focuses the
            // editor.
            editorField.getCaretState().setActive(false);
        }
    }
}
