/*
 * Button with a grid popup menu: picking cell (row, col) runs the action that menuKind selects in
 * performAction. Kind 294 writes a mode-4 border style carrying col and row into the active
 * editor, passes its scale to a ZoomDialog owner or applies the grid, then sets the sheet grid
 * size. Kinds 820 and 121 insert a col-by-row table, and kind 292 builds a column layout from the
 * caret cell's attributes and the selected row count. showPopup creates the menu lazily and, if
 * the menu closes during a mouse event with nothing chosen, applies the highlighted cell. Mouse,
 * key and focus handlers route events to the open popup, and static fields hold last-used rows,
 * columns and scale shared by all instances.
 */
package app.gridmenu;

import game.commonkit.SheetUtils;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import emo.system.ImageLoader;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.doc.util.CellUtil;
import app.attrs.CellFormat;
import app.drawing.style.ShapeStyle;
import app.editor.input.DocumentPane;
import app.format2.TableSpec;
import app.layout.page.ShapeNode;
import app.layout.select.SelectionInfo;
import app.view.layout.SheetContext;
import emo.file.print.DocumentHandle;
import app.view.text.caret.CaretState;
import app.doc.model.DocumentModel;
import app.doc.model.CellRef;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import app.columns.ColumnDialog;
import app.columns.ColumnModel;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

public class GridPopupButton extends EButtonMenu{
    /**
     * Initial grid dimensions. initSize overwrites them in both constructors.
     */
    int rows=2;//默认的模数
    int columns=3;
    private int targetType;
    /**
     * Static and shared by every instance, and -1 until the matching setter is called.
     */
    private static int savedRows=-1;
    private static int savedColumns=-1;
    private static float savedScale=-1.0f;
    AppContext2 context;
    /**
     * Chooses both the action in performAction and the popup size in showPopup.
     */
    int menuKind;
    /**
     * Set on entry to processMouseEvent and cleared at its normal end. showPopup reads it to
     * decide whether closing the menu should apply the highlighted cell.
     */
    boolean inMouseEvent;
    /** 选择是否已完成 */
    private boolean selectionMade;
    Component owner;
    boolean keyboardNav;
    /** 是否按下了 */
    boolean pressed;
    /**
     * When true, the next performAction call returns without acting and clears the flag, so
     * exactly one selection is swallowed.
     */
    boolean skipNextClick;
    private GridPopupMenu popup;
    private boolean focused;
    private DocumentHandle view;
    /**
     * Marks that Enter, Down or a Tab press happened, so a later Tab release can move focus to the
     * dialog's spinner.
     */
    private boolean tabPending;

    /**
     * 构造一个带菜单的按钮
     * @param type 菜单类型 0=缩放菜单 非0=表格插入/格式刷菜单
     * @param owner 拥有者
	 * @param iconID 按钮上的图标
     * @param command 标识
     */
    public GridPopupButton(AppContext2 control, int type, Component owner, int iconID, String command) {
        super(command, ImageLoader.getIcon(iconID),
                137, 0, 65672);
        this.exFlag |= 8;
        // Kind 294 is fixed here. initSize(4, 10) therefore reads counts from
        // DocumentValueController when the active view is a document panel, and otherwise uses 4
        // rows and 10 columns.
        targetType= type;
        this.owner= owner;
        context= control;
        menuKind= 294;
        // Must come after context and menuKind are assigned, because initSize reads both.
        initSize(4, 10);
        enableEvents(4L);
    }

    /**
     * @param context
     * @param txt
     * @param icon
     * @param menuKind 菜单种类
     * @param rows
     * @param cols
     */
    public GridPopupButton(AppContext2 context, String txt, Icon icon, int menuKind, int rows, int cols) {
        super(txt, icon, txt != null ? 105 : 73,
                201326624, 136);
        this.exFlag |= 8;
        this.context= context;
        // This constructor always uses targetType 1, so applyToTarget never casts owner to
        // ZoomDialog for it.
        this.targetType= 1;
        this.menuKind= menuKind;
        this.initSize(rows, cols);
    }

    /** 根据情况，取得模数 */
    private void initSize(int r, int c) {
        CallbackHandler comp=context.getActiveView();//取得当前窗口
        // This branch is the only place view is set. Kind 294 actions and the targetType 1 grid
        // path both need it to be non-null.
        if(this.menuKind ==294 && comp instanceof DocumentHandle){
            view= (DocumentHandle) comp;
            int[] size=DocumentValueController.getRowColumnCounts(context);
            this.rows = size[0];this.columns = size[1];
        }else{
            // A negative count means unbounded, for example c = -1 gives columns =
            // Integer.MAX_VALUE.
            this.columns= c< 0 ? Integer.MAX_VALUE: c;
            this.rows= r< 0 ? Integer.MAX_VALUE: r;
        }
    }

    /** 选择了一个格子, 通知对象进行处理 */
    void applySelection(int row, int col) {
        // Marks the selection before the menu path is cleared, so that if closing reaches
        // showPopup(false) inside a mouse event the cell is not applied again. Note the swapped
        // argument order (col, row) below.
        selectionMade= true;
        EMenuSelectionManager.clearPath();
        this.performAction(col, row);
    }

    private void performAction(int col, int row) {
        if(skipNextClick){
            skipNextClick= false;
            return;
        }
        if(menuKind== 294){
            // Kind 294 needs a positive size and a document view captured by initSize, otherwise
            // nothing changes.
            if(col<=0|| row<=0|| this.view==null){
                return;
            }
            TextEditor target = EditorHelper.getActiveEditor(this.context);
            if(target == null){
                return;
            }
            SheetContext s = target.getSheetContext();
            if(s == null){
                return;
            }

            ShapeStyle pen = EditorHelper.getBorderService().getStyle(target).clone();
            // The (byte) casts keep only the low eight bits of col and row. The style is stored
            // back with setStyle before its scale is read.
            pen.setIndexAndExtra((byte) col, (byte) row);
            pen.setMode((byte) 4);
            EditorHelper.getBorderService().setStyle(target, pen);

            applyToTarget(row, col, pen.getScale());

            requestFocus();

            // The sheet grid size is set last, after the style and target have been updated.
            s.setGridSize(col, row);
        }else if(menuKind ==820){//插入表格
            // In part type 2 the size goes to the active view as {col, row} through query 260,
            // with none of the editor or positive-size checks below.
            if(context.partType == 2){
                Object[] obj= new Object[]{col, row};
                this.context.getActiveView().queryValue(260, obj);
                return;
            }
            TextEditor c= EditorHelper.getActiveEditor(this.context);
            if(c== null|| !c.isEnabled()){
                return;
            }
            if(col<=0|| row<=0){
                return;
            }
            c.getActionHandler().insertTable(c, new TableSpec(col, row),false);
        }else if(menuKind ==121){
            // In part type 2 the dialog editor inserts the table directly, again without the
            // positive-size check.
            if(context.partType == 2){// 对话框下
                this.context.getDialogEditor().insertTable(col, row, true);
                return;
            }
            TextEditor c= EditorHelper.getActiveEditor(this.context);
            if(c== null|| !c.isEnabled()){
                return;
            }
            if(col<=0|| row<=0){
                return;
            }
            c.getActionHandler().insertTableSpec(c, new TableSpec(col, row));
        }else if(menuKind == 292){
            TextEditor n= EditorHelper.getActiveEditor(this.context);
            if (n == null || !n.isEnabled()){
                return;
            }
            if (col<=0|| row<=0){
                return;
            }
            CaretState r = n.getCaret();
            DocumentModel mm= n.getModel();
            long offset = r.getDot();
            // Clamps the caret into its part, for example with area end 50 and dot 50 the offset
            // becomes 49, so getElementAt reads the last element.
            if (offset >= mm.getAreaEnd(r.getPartIndex())) {
                offset = mm.getAreaEnd(r.getPartIndex()) - 1;
            }
            CellRef cellRef = mm.getElementAt(offset).getParentCell();
            CellFormat rs= mm.getEditor();
            // The shadow flag needs the cell's nibble to equal 1, and is kept only if
            // SheetUtils.isNumeric also holds for the context.
            boolean shadow = rs.getNibble296(cellRef) == 1;
            short[] backAttr =rs.getBackAttributes(cellRef);
            short[] borderAttr=rs.getBorderAttributes(cellRef);
            float w1= rs.getLeftWidth(borderAttr);
            float w2= rs.getRightWidth(borderAttr);
            // With at least two columns, border side 0 halves the first width and side 1 halves
            // the second, for example w1 = 4 becomes 2.
            if (rs.getBorderSide(backAttr)==0&& rs.getColumnCount((CellRef)mm)>=2) {
                w1 /=2;
            }
            if (rs.getBorderSide(backAttr) ==1 && rs.getColumnCount((CellRef)mm)>=2) {
                w2 /=2;
            }
            if (shadow) {
                shadow = SheetUtils.isNumeric(this.context);
            }
            // 按选择类型决定合并方式
            int kMerge=0;
            // Selection types 4 and 7 map to merge mode 4, type 2 to 2, types 1, 3, 6 and 8 to 3,
            // and all others leave 0.
            int type1 = CellUtil.getSelection(n).getType();
            switch (type1) {
                case 4:
                case 7:
                    kMerge= 4;
                    break;
                case 2:
                    kMerge= 2;

                    break;
                case 3:
                case 8:
                case 1:
                case 6:
                    kMerge= 3;
                    break;
                default:
                    break;
            }
            // Of the chosen cell only row goes into the column model. col is used only in the
            // positive check above.
            ColumnModel oper=ColumnDialog.buildWidthsFromArray(w1,
                    rs.getTopMargin(backAttr), rs.getBottomMargin(backAttr), w2,
                    rs.getMeasureOf(backAttr),
                    rs.getRightIndent(backAttr), row, rs.getLineStyle(cellRef),
                    rs.getColumnGap((CellRef) mm), rs.getColumnSpacing(backAttr), rs.getLineWidth(cellRef),
                    rs.getLineColor(cellRef), shadow);
            oper.setMergeMode(kMerge);
            n.getActionHandler().applyColumns(n, oper);
        }
    }

    private void applyToTarget(int row, int col, float scale) {
        // targetType 0 requires owner to be a ZoomDialog, otherwise the cast throws
        // ClassCastException.
        if(targetType==0){
            ZoomDialog zf= (ZoomDialog)owner;
            zf.selectZoom(row, col, scale);
        }else if(targetType==1 && view!=null){
            TextEditor c= EditorHelper.getActiveEditor(this.context);
            EditorHelper.getBorderService().applyGrid(c, col, row);
        }
    }

    /** 设定当前页的比例 */
    public static void setZoomFactor(AppContext2 ac, float factor) {
        DocumentHandle dc= EditorHelper.getDocumentPanel(ac);
        if(dc!= null){
            // The panel is activated before its current editor receives the new zoom.
            dc.activate();

            dc.getCurrentEditor().setZoom(factor);
        }
    }

    /** 取得上次使用的模式 */
    public static int getSavedRows() {
        return savedRows;
    }

    /** 取得上次使用的模式 */
    public static int getSavedColumns() {
        return savedColumns;
    }

    public static float getSavedScale() {
        return savedScale;
    }

    /** 设置上次模式 */
    public static void setSavedRows(int savedRows) {
        GridPopupButton.savedRows = savedRows;
    }

    /** 设置上次模式 */
    public static void setSavedColumns(int savedColumns) {
        GridPopupButton.savedColumns = savedColumns;
    }

    public static void setSavedScale(float savedScale) {
        GridPopupButton.savedScale = savedScale;
    }

    /** 处理菜单的显示与隐藏 */
    @Override
    protected void showPopup(boolean show) {
        // Keeps a local reference because popup is cleared before the old menu is used.
        GridPopupMenu mp= popup;
        if(!show){
            popup= null;
            if(mp!= null){
                // A mouse-driven close without a prior choice applies the highlighted cell,
                // converting zero-based indices: selectedRow 0 and selectedColumn 2 become row 1
                // and column 3.
                if(inMouseEvent&&!selectionMade){
                    this.performAction(mp.selectedColumn+1, mp.selectedRow+1);
                }
                mp.invoker= null;
            }
        }else if(mp==null){
            // Initial popup size by kind: 121 and 820 get 4 by 5, 292 gets 1 by 4, and every other
            // kind gets 2 by 3.
            int r= 2, c= 3;
            switch(menuKind){
                case 121:
                case 820:
                    r= 4;c= 5;
                    break;
                case 292:
                    r= 1;c= 4;
                    break;
            }
            mp= popup= new GridPopupMenu(this, r, c, this);
            this.getPopupMenu().add(mp);
        }// 菜单中的选择已完成, 标志置为假
        // Cleared on every show or hide, so each opening of the menu starts without a completed
        // selection.
        selectionMade= false;
        setPopupCursor(Cursor.getDefaultCursor());
    }

    /** 对于不关注的事件, 传递给下级菜单 */
    @Override
    public void processMouseMotionEvent(MouseEvent e) {
        // Motion is handled by the button first and then forwarded to the open popup, converted
        // into the popup's coordinates.
        super.processMouseMotionEvent(e);
        if(popup!= null){
            Point pp= e.getPoint();
            SwingUtilities.convertPointToScreen(pp, this);
            Point pop = popup.getLocation();
            Point bot= new Point(pop);
            bot.x += popup.getWidth();
            bot.y += popup.getHeight();
            SwingUtilities.convertPointToScreen(pop, popup);
            SwingUtilities.convertPointToScreen(bot, popup);
            MouseEvent me= SwingUtilities.convertMouseEvent(this, e, popup);
            popup.processMouseMotionEvent(me);
        }
    }

    /** 对于不关注的事件, 传递给下级菜单 */
    @Override
    public void processMouseEvent(MouseEvent e) {
        keyboardNav= false;
        inMouseEvent= true;
        // A popup trigger drops the popup reference and leaves the rest to the superclass.
        if(EBeanUtilities.isPopupTrigger(e)){
            if(popup==null){
                super.processMouseEvent(e);
            }else{
                popup= null;
                super.processMouseEvent(e);
            }
            return;
        }
        if(!isEnabled()){
            super.processMouseEvent(e);
            return;
        }
        // Only non-zero part types run the selection checks. When BorderResolver is disabled the
        // event is consumed but still reaches the superclass.
        if(this.context.partType!=0) {
            if(!BorderResolver.enabled){
                e.consume();
            }
            TextEditor c= EditorHelper.getActiveEditor(this.context);
            if(c != null){
                SelectionInfo sn= c.getCurrentSelectionInfo();
                // -1 表示绘图对象选择, -2 表示没有选择
                int tt = sn != null ? sn.getType() : c.getDrawingSelection() != null ? -1 : -2;
                // Because && binds tighter than ||, this holds when tt is not 28, 0, -2 or 32, and
                // either the part type is 1 or 3, or the view type is 14 with tt not 4, 5 or -1.
                if(tt != 28 && tt != 0
                        && tt != -2 && tt != 32
                        && ( this.context.partType == 1
                        || this.context.partType == 3
                        || c.getViewType() == 14
                        && tt != 4
                        && tt != 5
                        && tt != -1)){
                    // Applies only to kind 820. The bounds are moved to the origin so the release
                    // point, given in the button's own coordinates, can be tested against them.
                    if((e.getModifiers()& 0x10)!=0 && e.getID()== MouseEvent.MOUSE_RELEASED &&
                            this.menuKind == 820) {// 左键松开
                        Rectangle r= getBounds();
                        r.setLocation(0, 0);
                        if(r.contains(e.getPoint())) {
                            // Updates are disabled before the action runs. The locked-table branch
                            // turns them back on before its early return.
                            BorderResolver.setUpdatesEnabled(false);
                            if(tt == -1){
                                long[] ss= c.getDrawingSelection();
                                // A drawing selection whose first entry is 1, spanning one unit,
                                // whose text ends in a line break and whose end matches the area
                                // end runs a special command. Any other drawing selection is
                                // removed.
                                if(ss[0]==1&& ss[3]-ss[2]==1&&(c.getSelectedText().endsWith("\n")||c.getSelectedText().endsWith("\r"))
                                        &&c.getModel().getAreaEnd(ss[3]-1)==ss[3]){
                                    this.context.getCommands().doSpecial(6, 191, -1, c);
                                }else{
                                    c.getTabManager().getEditActions().removeSelection(c);
                                }
                            }else if(tt==2 || tt==29){
                                // Cell and column selections are cleared, and then an event is
                                // posted to the editor's secondary input handler.
                                c.getActionHandler().clearCells(c, true);
                                ((DocumentPane)c).getImeSecondary().postEvent(46, 0, 3);
                            }else if(tt==3){
                                c.getActionHandler().clearColumns(c,true);
                                ((DocumentPane)c).getImeSecondary().postEvent(46, 0, 1);
                            }else if(tt==4 || tt==5 || tt==33){
                                c.getTabManager().getEditActions().removeSelection(c);
                            }
                            else if(tt==9 || tt==8 || tt==10 || tt==6 || tt==1 || tt==7){
                                this.context.getCommands().doSpecial(6, 196,
                                        -1, c);
                            } else if(tt == 30){
                                // For type 30 the table just before the caret's paragraph start is
                                // looked up. If its layout is locked a message is shown and
                                // nothing is removed.
                                ShapeNode r2= TableHelper.getTableAt(
                                        EditorHelper.findParagraphStart(c.getModel(), c.getCaret().getDot(), -2) - 1, c.getModel());
                                if(r2 != null && r2.getLayoutState().isLocked()){
                                    MessageBox.show("w11070");
                                    BorderResolver.setUpdatesEnabled(true);
                                    return;
                                }
                                // Only when confirmAndRestore returns false does the special
                                // command run and the model fire a change.
                                if(!BorderResolver.confirmAndRestore(c)){
                                    this.context.getCommands().doSpecial(6, 194, -1, null);
                                    c.getModel().fireChanged();
                                }
                            } else if(tt == 31){
                                c.getTabManager().getEditActions().removeRows(c);
                            }
                        }
                    }
                    // For kind 820 presses and releases are consumed whenever the selection
                    // condition holds, even outside the button.
                    if(this.menuKind == 820 &&
                            (e.getID()== MouseEvent.MOUSE_PRESSED ||e.getID()== MouseEvent.MOUSE_RELEASED)){
                        e.consume();// 插入表格按钮不再处理按下与松开
                    }
                }
            }
        }
        super.processMouseEvent(e);
        if(popup!= null){
            Point pp= e.getPoint();
            SwingUtilities.convertPointToScreen(pp, this);
            Point pop= popup.getLocation();
            SwingUtilities.convertPointToScreen(pop, popup);
            // The pressed and focused flags change here only while a popup is open.
            if(e.getID()== MouseEvent.MOUSE_PRESSED){
                pressed = true;
                focused = true;
            } else if(e.getID()== MouseEvent.MOUSE_RELEASED){
                pressed = false;
            }
        }
        inMouseEvent= false;
    }

    /**设置鼠标*/
    void setPopupCursor(Cursor cursor){
        // The cursor changes only on the current editor of a document panel. Other views are left
        // alone.
        if(context != null){
            CallbackHandler comp=context.getActiveView();
            if(comp instanceof DocumentHandle){
                ((DocumentHandle) comp).getCurrentEditor().setCursor(cursor);
            }
        }
    }

    //----------------------------------------------------
    // repaint() 绘制边框
    @Override
    public void paint(Graphics g){
        // Menu-type buttons keep the default look. Other buttons draw a rounded background, drawn
        // twice with two colors when selected.
        if(targetType == 1){
            super.paint(g);
            return;
        }
        int w= getWidth();
        int h= getHeight();
        UI2019 ui= UI2019.get(g,true);
        Icon icon= null;
        int ica = 0;
        // With the popup visible the icon moves by one pixel, from (2,2) to (3,3).
        if(isPopupMenuVisible()){
            ica = 1;
        }
        if(getModel().isSelected()){
            ui.rect(0, 0, w, h, UIConstants.DPIAdjust(4), 0, UIConstants.C2022_TOGGLE_ROLLOVER, 0);
            ui.rect(0, 0, w, h, UIConstants.DPIAdjust(4), 0, UIConstants.C2019_SELECTED, 1);
        }else{
            ui.rect(0, 0, w, h, UIConstants.DPIAdjust(4), 0, UIConstants.C2019_PANEL, 0);
        }
        icon= isEnabled() ? getIcon() : getDisabledIcon();
        icon.paintIcon(this, g, 2+ica, 2+ica);
    }

    /** 对于不关注的事件, 传递给下级菜单 */
    @Override
    protected void processKeyEvent(KeyEvent e) {
        int id= e.getID();
        int keyCode= e.getKeyCode();
        keyboardNav= false;
        // While the popup is open, key presses go to it, except Alt, which clears the menu path
        // and focuses a ZoomDialog owner, and plain F1, which the button handles itself.
        if(popup != null && id== KeyEvent.KEY_PRESSED){
            // 如已处于弹出状态，则通知子菜单，处理按键
            if(keyCode == KeyEvent.VK_ALT){
                setPath(-2);
                if(owner instanceof ZoomDialog) {
                    ZoomDialog zd= (ZoomDialog) owner;
                    zd.requestFocus();
                }
                return;
            }
            if(keyCode==KeyEvent.VK_F1){
                if(e.getModifiers()==0){// 在子菜单时，按F1不向下递
                    super.processKeyEvent(e);
                    return;
                }
            }
            popup.processKeyEvent(e);
            return;
        }
        // 回车或下箭头弹出或关闭菜单
        if(keyCode== KeyEvent.VK_ENTER || keyCode== KeyEvent.VK_DOWN){
            keyboardNav= true;
            if(id==KeyEvent.KEY_PRESSED){
                setPath(isPopupMenuVisible() ? -2 : 1);
            }
            tabPending=true;
            e.consume();
            if(id==KeyEvent.KEY_RELEASED && !isPopupMenuVisible() && !(owner instanceof ZoomDialog)){
                transferFocus();// 转交给其他对象
            }
            return;
        }
        if(keyCode== KeyEvent.VK_TAB){
            if(!isPopupMenuVisible()){
                // With the menu hidden, a Tab press arms tabPending, and the following release
                // moves focus to a ZoomDialog owner's spinner and disarms it.
                if(id==KeyEvent.KEY_RELEASED && tabPending){
                    if(owner instanceof ZoomDialog){
                        ((ZoomDialog)owner).zoomSpinner.requestFocus();
                        tabPending= false;
                    }
                } else {
                    tabPending= true;
                }
            }
            return;
        }
        // Escape closes a ZoomDialog owner. Keys not handled above are not passed to the
        // superclass.
        if(keyCode == KeyEvent.VK_ESCAPE) if(owner instanceof ZoomDialog){
            ZoomDialog zd= (ZoomDialog) owner;
            zd.close();
        }
    }

    /** 焦点变化时重绘 */
    @Override
    protected void processFocusEvent(FocusEvent e) {
        super.processFocusEvent(e);
        // The focused flag follows focus gain and loss, and each change triggers a repaint.
        if(e.getID()== FocusEvent.FOCUS_GAINED){
            this.focused= true;
            repaint();
        }
        if(e.getID()== FocusEvent.FOCUS_LOST){
            this.focused= false;
            repaint();
        }
    }

    /** 所在窗口不可见时不启用 */
    @Override
    public void setEnabled(boolean enabled){
        // In a standalone context, enabling is ignored while the frame exists but is hidden.
        // Disabling always goes through.
        if(context.isStandalone() && enabled){
            Frame frame= context.getFrame();
            if(frame != null && !frame.isVisible()){
                return;
            }
        }
        super.setEnabled(enabled);
    }

}
