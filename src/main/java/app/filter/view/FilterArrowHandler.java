/*
 * Draws the small filter arrow button inside a sheet cell and turns mouse presses on it into
 * opening or closing the linked DropDownList popup. setBounds fixes the button's square.
 * paintArrow draws that square using the pressed flag, and hitTest converts a point with
 * SheetUtil.toPanePoint and tests it against the same square. handleMouseEvent uses pressed as the
 * shared open state and switches between openDropdown and closeDropdown. While the pointer is over
 * the button the cursor becomes the default arrow, and savedCursor holds the previous cursor until
 * the pointer leaves.
 */
package app.filter.view;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EShortcut;
import emo.ebeans.RUIConstants;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import app.sheet.view.SheetView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

import app.editor.input.DocumentPane;
import app.text.core.edit.ActionHandler;
import app.sheet.edit.SheetUtil;
import app.sheet.subtotal.AutoFilter;

/**
 * 处理自动筛选箭头按钮鼠标事件的类
 */
class FilterArrowHandler {

    /**
     * 保存鼠标 Cursor 图标的地方
     */
    Cursor savedCursor;

    /**
     * 关联的自动筛选的下拉列表
     */
    DropDownList filterContext;

    /**
     * 自动筛选箭头按钮的位置
     */
    int x, y;

    /**
     * 自动筛选箭头按钮的尺寸
     */
    int size;

    /**
     * 鼠标是否按下的标记，用于自动筛选箭头按钮的按下效果
     */
    boolean pressed;

    /**
     * 自动筛选箭头按钮的边界
     */
    Rectangle bounds = new Rectangle();

    /**
     * Sheet view consulted for the dirty check on presses, and in openDropdown for the editing
     * component and its cell editor.
     */
    emo.interfaces.spreadsheet.SheetView sheet;
    /**
     * Set only by the constructors; when false, paintArrow draws nothing at all.
     */
    private boolean showArrow;

    /**
     * 要比较的几何图形
     */
    ISolidObject[] shapes;


    /**
     * Delegates with showArrow set to true, so the arrow is painted.
     */
    protected FilterArrowHandler(emo.interfaces.spreadsheet.SheetView sheet, DropDownList filterContext) {
        this(sheet,filterContext, true);
    }

    protected FilterArrowHandler(emo.interfaces.spreadsheet.SheetView sheet, DropDownList filterContext, boolean showArrow) {
        this.sheet = sheet;
        this.filterContext = filterContext;
        this.showArrow = showArrow;
    }


    /**
     * 设置按钮的位置及尺寸
     */
    public void setBounds(int x, int y, int size) {
        this.x = x;
        this.y = y;
        this.size = size;
        // The bounds rectangle is one pixel wider than it is tall. hitTest reads x, y and size
        // inclusively, so for x = 100 and size = 10 it accepts pane x from 100 to 110, which is 11
        // pixels.
        this.bounds.setBounds(x, y, size + 1, size);
    }


    /**
     * 鼠标事件处理
     */
    public boolean onMouse(MouseEvent evt, int col, int row) {
        // Passes no AutoFilter list or vector. A close then goes through showSimple, and an open
        // shows the popup with the context's current checked flags.
        return handleMouseEvent(evt, col, row, null, null, filterContext.checked);
    }

    /**
     * 处理鼠标事件
     *
     * @param evt    鼠标事件
     * @param vlist  要点击的筛选单元格的第一列所在自动筛选对象集合
     * @param checks 包含筛选信息的标志数据
     */
    public boolean handleMouseEvent(MouseEvent evt, int col, int row, AutoFilter vlist, Vector vec, boolean checks[]) {
        // Stays true for every event except MOUSE_EXITED, including events this method ignores,
        // such as releases.
        boolean processed = true;
        // 1. 鼠标事件处理
        final int evtID = evt.getID();
        // Presses are ignored while the sheet reports itself dirty. Otherwise pressed works as a
        // toggle: a press on an already open button closes the popup instead of reopening it.
        if (evtID == MouseEvent.MOUSE_PRESSED && !this.sheet.isDirty()) {
            if (this.pressed) {
                // 2. 在此处进行弹出控件的关闭
                closeDropdown(false);
                // With an AutoFilter list the popup is hidden through showPopup, with its first
                // flag false and zero coordinates. Without a list, showSimple(false, false) is
                // used.
                if (vlist != null) { // 数据清单
                    this.filterContext.showPopup(false, false, 0, 0, vlist, vec, checks);
                } else {
                    this.filterContext.showSimple(false, false);
                }
            } else if (evt.getModifiers() == MouseEvent.BUTTON1_MASK &&
                EShortcut.checkState(this.filterContext.getSheet(),7)==0
                ) {
                // Opens only for a plain left press, with modifiers exactly BUTTON1_MASK and no
                // keyboard modifier held, and only when EShortcut.checkState(..., 7) returns 0.
                openDropdown(col, row, vlist, vec, checks);
            }
        } else if (evtID == MouseEvent.MOUSE_ENTERED || evtID == MouseEvent.MOUSE_MOVED) {
            // savedCursor is captured only on the first enter or move, so later moves do not
            // overwrite the original cursor with the default one.
            setDefaultCursor(this.filterContext.getSheet());
        } else if (evtID == MouseEvent.MOUSE_EXITED) {
            restoreCursor(this.filterContext.getSheet());
            processed = false;
        }

        return processed;
    }

    /**
     * 打开自动筛选的下拉列表框
     */
    protected void openDropdown(int col, int row, AutoFilter vlist, Vector vec, boolean checks[]) {
        // pressed is set before the null check, so the handler counts as open even when there is
        // no sheet view.
        this.pressed = true;
        app.sheet.view.SheetView sv = this.filterContext.getSheet();
        if (sv == null) {
            return;
        }
        sv.deselectShape();
        // Any pending in-cell edit has to be settled before the popup opens. A plain editor is
        // committed directly, while a DocumentPane editor is validated first.
        if (sv.hasInstantBarOpen()) {
            Component view = sheet.getComponent();
            SheetView container = (SheetView) view.getParent();
            if (!(view instanceof DocumentPane)) {
                container.commitEdit();
            } else {
                Object message = sheet.getCellEditor().getEditingValue();
                // 校验结果：-1 不通过，1 保持编辑，其余提交
                int level = DataValidation.validateCurrentCell(sv, message);
                // Validation failure hands the pane to its ActionHandler and clears pressed, and
                // no popup is shown. A result of 1 resumes editing and also returns without a
                // popup.
                if (level == -1) {
                    ActionHandler actionHandler = ((DocumentPane) view).getActionHandler();
                    if (actionHandler != null) {
                        actionHandler.handle((DocumentPane) view);
                    }
                    this.pressed = false;
                    return;
                } else if (level == 1) {
                    container.resumeEditing();
                    return;
                } else {
                    // Any other result commits the edit and passes the edited value to commitValue
                    // with a null row and column.
                    container.commitEdit();
                    this.filterContext.commitValue(message, null, null);
                }
            }
        }
        // Editing starts with false before showPopup opens the list at the clicked column and row.
        sv.startEditingWith(false);
        // 打开筛选列表
        this.filterContext.showPopup(true, false, col, row, vlist, vec, checks);
    }

    /**
     * 关闭自动筛选的下拉列表框
     */
    protected void closeDropdown(boolean focus) {
        // pressed is cleared before the null check, so the next press always goes to openDropdown.
        this.pressed = false;
        app.sheet.view.SheetView view = this.filterContext.getSheet();
        if (view == null) {
            return;
        }
        // Only when focus is false does the sheet view take keyboard focus back.
        if (!focus) {
            view.requestFocus();
        }
    }

    void setDefaultCursor(app.sheet.view.SheetView view) {
        if (this.savedCursor == null) {
            this.savedCursor = view.getCursor();
        }
        view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Puts back whatever setDefaultCursor saved and clears it, so the next enter captures the
     * cursor again.
     */
    void restoreCursor(app.sheet.view.SheetView view) {
        view.setCursor(this.savedCursor);
        this.savedCursor = null;
    }


    /**
     * 绘制筛选箭头
     *
     * @param g
     */
    void paintArrow(Graphics g) {
        // 尺寸不大于一个像素或不显示箭头时不绘制
        if (this.size <= 1 || !this.showArrow) {
            return;
        }

        // pending 状态下绘制箭头按钮
        if (this.filterContext.pending) {
            // Pending state draws a blue arrow button, with pressed choosing the pushed look. The
            // caller's colour is saved and restored.
            Color col = g.getColor();
            // 绘制箭头按钮
            g.setColor(Color.BLUE);
            EBeanUtilities.drawArrowButton((Graphics2D) g, this.x, this.y, this.size, this.size, 0x08006000, true, this.pressed, this.pressed);
            // 恢复颜色
            g.setColor(col);

        } else {

            // Non-pending state draws a bordered box with a vertical gradient fill and a small
            // arrow on top.
            g.setColor(RUIConstants.SS_FILTER_BORDER_COLOR);
            this.y -= 2;
            g.drawRect(this.x, this.y, this.size, this.size);
            // 底色;
            Graphics2D g2D = (Graphics2D) g;
            g2D.setPaint(new GradientPaint(this.x + 1, this.y + 1, RUIConstants.SS_FILTER_FILLTOP_COLOR, this.x + 1, this.y + this.size - 1, RUIConstants.SS_FILTER_FILLBOTTOM_COLOR));
            g.fillRect(this.x + 1, this.y + 1, this.size - 1, this.size - 1);

            // Boxes smaller than DPIAdjust(5) get only the frame and fill.
            if (this.size < UIConstants.DPIAdjust(5)) { // 小于 5 没法画箭头
                return;
            }
            // The arrow size steps with the box size: under 8 gives 1, under 11 gives 2, under 14
            // gives 3, and anything else gives 4, all DPI-adjusted. At a scale of 1, a box of 12
            // gets an arrow of 3.
            int size = UIConstants.DPIAdjust(4);
            if (this.size < UIConstants.DPIAdjust(8)) {
                size = UIConstants.DPIAdjust(1);
            } else if (this.size < UIConstants.DPIAdjust(11)) {
                size = UIConstants.DPIAdjust(2);
            } else if (this.size < UIConstants.DPIAdjust(14)) {
                size = UIConstants.DPIAdjust(3);

            }
            g.setColor(UIConstants.C2019_TPLIST_ARROW);
            // Centres the arrow. With size 12 and arrow 3, it passes y + 5 and x + 6.
            EBeanUtilities.drawArrow(g, this.y + (this.size - size) / 2 + 1, this.x + this.size / 2, size, 0, UIConstants.disableEIOLAF ? null : g.getColor());
        }
    }

    /**
     * 是否在箭头按钮上
     *
     * @return true ：在；false：不在
     */
    public boolean hitTest(int x, int y) {
        // A disabled context never reports a hit.
        if (!this.filterContext.enabled) {
            return false;
        }
        // The point is first converted to pane coordinates, then tested inclusively on all four
        // edges.
        Point pt = SheetUtil.toPanePoint(this.filterContext.getSheet(), x, y);

        if ((pt.x >= this.x) && (pt.x <= this.x + this.size) && (pt.y >= this.y) && (pt.y <= this.y + this.size)) {
            return true;
        }
        return false;
    }

}
