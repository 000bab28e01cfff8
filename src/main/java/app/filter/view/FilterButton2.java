/*
 * Draws a small square drop-down button inside a sheet cell for a CellDropdown2 host, hit-tests
 * points against it and turns mouse events into opening or closing the host's list. setPosition
 * fixes the square that paint and contains both use. processMouseEvent sends presses to activate
 * or finishPress, and the shared pressed flag makes a second press close the list instead of
 * reopening it. activate may first commit, cancel or keep an unfinished cell edit, depending on
 * validation, before asking the host for the dropdown. Enter and move events save the view's
 * cursor and exit events restore it.
 */
package app.filter.view;

import app.chart.data.ChartObject;
import app.editor.input.DocumentPane;
import app.text.core.edit.ActionHandler;
import app.sheet.subtotal.AutoFilter;
import app.chart.interaction.CommentShape;
import app.sheet.view.SheetView;
import app.sheet.edit.SheetUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EShortcut;
import emo.ebeans.RUIConstants;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetInterface;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.util.Vector;

/**
 * 下拉按钮
 */
public class FilterButton2 {
    /**
     * Square in pane coordinates, set only through setPosition; size is both the width and the
     * height, and paint picks its arrow style from it.
     */
    int left, top, size;

    /**
     * Kept equal to left, top and size by setPosition; contains reads the separate fields, not
     * this rectangle.
     */
    Rectangle bounds = new Rectangle();
    CellDropdown2 host;
    SheetInterface sheet;
    /**
     * True from the start of activate until finishPress, or until validation keeps the editor
     * open; processMouseEvent reads it to decide whether a press closes the list or opens it.
     */
    boolean pressed;
    /**
     * When false, paint draws nothing, but contains still reports hits because it checks only
     * host.shown.
     */
    private boolean visible;

    /**
     * Creates a button that paints normally.
     */
    public FilterButton2(SheetInterface sheet, CellDropdown2 host) {
        this(sheet, host, true);
    }

    public FilterButton2(SheetInterface sheet, CellDropdown2 host, boolean visible) {
        this.sheet = sheet;
        this.host = host;
        this.visible = visible;
    }

    /**
     * Example: setPosition(100, 20, 16) makes contains accept pane x from 100 to 116 and y from 20
     * to 36, because both ends are inclusive.
     */
    public void setPosition(int left, int top, int size) {
        this.left = left;
        this.top = top;
        this.size = size;
        this.bounds.setBounds(left, top, size, size);
    }

    /**
     * Passes no filter and no items, so a press that closes the list goes through host.showList
     * rather than host.toggleDropdown.
     */
    public boolean handleMouse(MouseEvent e, int mx, int my) {
        return processMouseEvent(e, mx, my, null, null);
    }

    /**
     * Returns true for every event except MOUSE_EXITED, including IDs the switch ignores such as
     * releases, so the caller treats those as consumed.
     */
    public boolean processMouseEvent(MouseEvent e, int mx, int my, AutoFilter filter, Vector items) {
        boolean bused = true;
        switch (e.getID()) {
            case MouseEvent.MOUSE_PRESSED:
                // All presses are ignored while the sheet reports itself dirty, so the pressed
                // state cannot change then.
                if (!sheet.isDirty()) {
                    if (this.pressed) {
                        finishPress(false);
                        if (filter != null) {
                            host.toggleDropdown(false, false, 0, 0, filter, items);
                        } else
                            host.showList(false, false);
                    } else if (e.getModifiers() == InputEvent.BUTTON1_MASK && EShortcut.checkState(host.getSheet(), 7) == 0) {
                        // Opens only for a plain left press, where the modifier mask equals
                        // exactly BUTTON1_MASK so Shift or Ctrl does not count, and only when
                        // checkState with code 7 returns 0.
                        this.activate(mx, my, filter, items);
                    }
                }
                break;
            case MouseEvent.MOUSE_ENTERED:
            case MouseEvent.MOUSE_MOVED:
                showWaitCursor(host.getSheet());
                break;
            case MouseEvent.MOUSE_EXITED:
                restoreCursor(host.getSheet());
                // Exit is reported as unused so the caller can go on handling it.
                bused = false;
                break;
        }
        return bused;
    }

    /**
     * Marks the button pressed first, clears any shape selection, settles an open in-cell edit,
     * starts editing, notifies the host's listener with its parent, row and column, and then opens
     * the dropdown at the mouse point.
     */
    protected void activate(int mx, int my, AutoFilter filter, Vector items) {
        pressed = true;
        SheetView sheetView = host.getSheet();
        if (sheetView == null) return;
        sheetView.deselectShape();
        if (sheetView.hasInstantBarOpen()) {
            Component container = sheet.getComponent();
            SheetView view = (SheetView) container.getParent();
            // When the editing component is not a DocumentPane, the edit is committed without
            // validation.
            if (!(container instanceof DocumentPane)) {
                view.commitEdit();
            } else {
                // The value is read before commitEdit so that, in the commit branch, the same
                // value can be written back through host.setCellValue.
                Object object = sheet.getCellSource().getValue();
                int result = DataValidation.validateCurrentCell(sheetView, object);
                // -1 keeps the cell editor open, 1 cancels the edit
                if (result == -1) {
                    DocumentPane dp = (DocumentPane) container;
                    ActionHandler hand = dp.getActionHandler();
                    if (hand != null) {
                        hand.handle(dp);
                    }
                    // Clears pressed because no list was opened, so the next press tries to open
                    // it again instead of closing it.
                    pressed = false;
                    return;
                } else if (result == 1) {
                    view.cancelEdit();
                    return;
                } else {
                    view.commitEdit();
                    host.setCellValue(object, null, null);
                }
            }
        }
        // Editing starts before the listener and the dropdown are called, so they see the sheet
        // already in editing mode.
        sheetView.startEditingWith(false);
        if (host.host != null) {
            host.host.onItemClick(host.parent, host.rowIndex, host.colIndex);
        }
        host.toggleDropdown(true, false, mx, my, filter, items);
    }

    /**
     * With keepthis true the focus stays where it is; otherwise it returns to the sheet view.
     * Either way pressed is cleared first, even when the host has no view.
     */
    public void finishPress(boolean keepthis) {
        pressed = false;
        SheetView sheetView = host.getSheet();
        if (sheetView == null) return;
        if (!keepthis) {
            sheetView.requestFocus();
        }
    }

    /**
     * Cursor the view had before the pointer came over the button; null means nothing is saved.
     */
    Cursor savedCursor;

    /**
     * Saves only when nothing is saved yet, so repeated MOUSE_MOVED events do not overwrite the
     * original with the default cursor set below.
     */
    void showWaitCursor(SheetView view) {
        if (savedCursor == null)
            savedCursor = view.getCursor();
        view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Clearing the saved cursor lets the next enter save a fresh one. An exit with no earlier
     * enter passes null, which in AWT makes the view use its parent's cursor.
     */
    void restoreCursor(SheetView view) {
        view.setCursor(savedCursor);
        savedCursor = null;
    }

    /**
     * Filled by clearSelection and read back by selectObjects, so the same objects can be
     * reselected after being deselected.
     */
    ISolidObject[] selectedObjects;

    /**
     * Stops shape editing, deselects each selected object and, for objects of type 3 whose content
     * is a ChartObject, resets the chart editor's selected index to -1, then repaints.
     */
    private void clearSelection(SheetView sheetView) {
        CommentShape ss = sheetView.getSelectionMediator();
        if (ss != null) {
            ss.stopEditingView();
            ShapeView shapeView = ss.getView();
            selectedObjects = ss.getSelectedObjects();
            if (selectedObjects != null) {
                int size = selectedObjects.length;
                for (int i = 0; i < size; i++) {
                    selectedObjects[i].setSelected(shapeView, false);
                    if (selectedObjects[i].getObjectType() == 3) {
                        SolidContentInterface content = selectedObjects[i].getDataByPointer();
                        if (content instanceof ChartObject) {
                            ((ChartObject) content).getChartEditor().setSelectedIndex(-1);
                        }
                    }
                }
            }
            ss.repaintViews();
        }
    }

    /**
     * Selects the saved objects again; for objects of type 3 it also marks the mediator as having
     * a selected object and syncs its state with that object.
     */
    private void selectObjects() {
        SheetView sheetView = host.getSheet();
        ShapeView shapeView = sheetView.getSelectionMediator().getView();
        if (selectedObjects != null) {
            int size = selectedObjects.length;
            for (int i = 0; i < size; i++) {
                selectedObjects[i].setSelected(shapeView, true);
                if (selectedObjects[i].getObjectType() == 3 && sheetView != null) {
                    sheetView.getSelectionMediator().setObjectSelected(true);
                    sheetView.getSelectionMediator().synchronizeState(selectedObjects[i]);
                }
            }
        }
        if (sheetView != null)
            sheetView.getSelectionMediator().repaintViews();
    }

    /**
     * Example for size 16: drawRect covers a 17-pixel outline, and the gradient fills the 15 by 15
     * inside from left+1, top+1, running from the top colour to the bottom colour. The arrow style
     * depends on host.active.
     */
    void paint(Graphics g) {

        if (size > 1 && visible) {
            g.setColor(RUIConstants.SS_FILTER_BORDER_COLOR);
            g.drawRect(left, top, size, size);
            Color col1, col2;
            col1 = RUIConstants.SS_FILTER_FILLTOP_COLOR;
            col2 = RUIConstants.SS_FILTER_FILLBOTTOM_COLOR;
            ((Graphics2D) g).setPaint(new GradientPaint(left + 1, top + 1, col1,
                    left + 1, top + size - 1, col2));
            g.fillRect(left + 1, top + 1, size - 1, size - 1);
            if (host.active) {
                paintDropArrow(g);
            } else
                paintArrow(g);
        }
    }

    /**
     * Draws a funnel sized to one of several size bands (over 15, 14–15, 12–13, 10–11, 7–9;
     * nothing at 6 or less). Beside it, host.selectedRow picks a mark: -1 a small triangle, 0 a
     * line with its head at the top, 1 a line with its head at the bottom, and any other value
     * only the funnel.
     */
    private void paintDropArrow(Graphics g) {
        g.setColor(new Color(127, 129, 132));
        // The offset grows with scaling. At a scale where DPIAdjust(6) is 6, xx is left+6; if
        // DPIAdjust(6) were 9, xx would be left+9.
        int xx = left + 6 + UIConstants.DPIAdjust(6) - 6;
        int yy = top + 4 + UIConstants.DPIAdjust(6) - 6;
        Graphics2D g2d = (Graphics2D) g;
        if (size > 15) {
            // Path points relative to (xx, yy) are (0,0), (9,0), (6,3), (6,8), (3,8), (3,3): a
            // 9-wide top narrowing into a 3-wide stem down to 8, each scaled by DPIAdjust.
            GeneralPath p = new GeneralPath();
            p.moveTo(xx, yy);
            p.lineTo(xx + UIConstants.DPIAdjust(9), yy);
            p.lineTo(xx + UIConstants.DPIAdjust(6), yy + UIConstants.DPIAdjust(3));
            p.lineTo(xx + UIConstants.DPIAdjust(6), yy + UIConstants.DPIAdjust(8));
            p.lineTo(xx + UIConstants.DPIAdjust(3), yy + UIConstants.DPIAdjust(8));
            p.lineTo(xx + UIConstants.DPIAdjust(3), yy + UIConstants.DPIAdjust(3));
            p.closePath();
            g2d.fill(p);
            if (host.selectedRow == -1) {
                int xxx = left + UIConstants.DPIAdjust(3);
                int yyy = top + UIConstants.DPIAdjust(10);
                GeneralPath p1 = new GeneralPath();
                p1.moveTo(xxx, yyy);
                p1.lineTo(xxx + UIConstants.DPIAdjust(6), yyy);
                p1.lineTo(xxx + UIConstants.DPIAdjust(3), yyy + UIConstants.DPIAdjust(3));
                p1.closePath();
                g2d.fill(p1);
            } else if (host.selectedRow == 0) {
                int xxx = left + UIConstants.DPIAdjust(4);
                int yyy = top + UIConstants.DPIAdjust(5);
                g.drawLine(xxx, yyy, xxx + UIConstants.DPIAdjust(1), yyy + UIConstants.DPIAdjust(1));
                g.drawLine(xxx, yyy, xxx - UIConstants.DPIAdjust(1), yyy + UIConstants.DPIAdjust(1));
                g.drawLine(xxx, yyy, xxx, yyy + UIConstants.DPIAdjust(7));
            } else if (host.selectedRow == 1) {
                // This branch uses fixed offsets for the start point and scales only the arrow
                // lengths.
                int xxx = left + 4;
                int yyy = top + 5;
                g.drawLine(xxx, yyy + UIConstants.DPIAdjust(7), xxx + UIConstants.DPIAdjust(1), yyy + UIConstants.DPIAdjust(6));
                g.drawLine(xxx, yyy + UIConstants.DPIAdjust(7), xxx - UIConstants.DPIAdjust(1), yyy + UIConstants.DPIAdjust(6));
                g.drawLine(xxx, yyy, xxx, yyy + UIConstants.DPIAdjust(7));
            }
        } else if (size > 13) {
            int xxx = left + 5;
            int yyy = top + 4;
            g.drawLine(xxx, yyy, xxx + 7, yyy);
            g.drawLine(xxx + 1, yyy + 1, xxx + 6, yyy + 1);
            g.drawLine(xxx + 2, yyy + 2, xxx + 5, yyy + 2);
            g.drawLine(xxx + 3, yyy + 3, xxx + 4, yyy + 3);
            g.drawLine(xxx + 3, yyy + 4, xxx + 4, yyy + 4);
            g.drawLine(xxx + 3, yyy + 5, xxx + 4, yyy + 5);
            g.drawLine(xxx + 3, yyy + 6, xxx + 4, yyy + 6);
            if (host.selectedRow == -1) {
                int xxx1 = left + 3;
                int yyy1 = top + 10;
                g.drawLine(xxx1, yyy1, xxx1 + 4, yyy1);
                g.drawLine(xxx1 + 1, yyy1 + 1, xxx1 + 3, yyy1 + 1);
                g.drawLine(xxx1 + 2, yyy1 + 2, xxx1 + 2, yyy1 + 2);
            } else if (host.selectedRow == 0) {
                int xxx1 = left + 4;
                int yyy1 = top + 5;
                g.drawLine(xxx1, yyy1, xxx1 + 1, yyy1 + 1);
                g.drawLine(xxx1, yyy1, xxx1 - 1, yyy1 + 1);
                g.drawLine(xxx1, yyy1, xxx1, yyy1 + 6);
            } else if (host.selectedRow == 1) {
                int xxx1 = left + 4;
                int yyy1 = top + 5;
                g.drawLine(xxx1, yyy1 + 6, xxx1 + 1, yyy1 + 5);
                g.drawLine(xxx1, yyy1 + 6, xxx1 - 1, yyy1 + 5);
                g.drawLine(xxx1, yyy1, xxx1, yyy1 + 6);
            }
        } else if (size > 11) {
            int xxx = left + 4 + UIConstants.DPIAdjust(8) - 8;
            int yyy = top + 3 + UIConstants.DPIAdjust(8) - 8;
            g.drawLine(xxx, yyy, xxx + 6, yyy);
            g.drawLine(xxx + 1, yyy + 1, xxx + 5, yyy + 1);
            g.drawLine(xxx + 2, yyy + 2, xxx + 4, yyy + 2);
            g.drawLine(xxx + 3, yyy + 3, xxx + 3, yyy + 3);
            g.drawLine(xxx + 3, yyy + 4, xxx + 3, yyy + 4);
            g.drawLine(xxx + 3, yyy + 5, xxx + 3, yyy + 5);
            g.drawLine(xxx + 3, yyy + 6, xxx + 3, yyy + 6);
            if (host.selectedRow == -1) {
                int xxx1 = left + 2 + UIConstants.DPIAdjust(8) - 8;
                int yyy1 = top + 8 + UIConstants.DPIAdjust(8) - 8;
                g.drawLine(xxx1, yyy1, xxx1 + 3, yyy1);
                g.drawLine(xxx1 + 1, yyy1 + 1, xxx1 + 2, yyy1 + 1);
            } else if (host.selectedRow == 0) {
                int xxx1 = left + 3;
                int yyy1 = top + 4;
                g.drawLine(xxx1, yyy1, xxx1 + 1, yyy1 + 1);
                g.drawLine(xxx1, yyy1, xxx1 - 1, yyy1 + 1);
                g.drawLine(xxx1, yyy1, xxx1, yyy1 + 6);
            } else if (host.selectedRow == 1) {
                int xxx1 = left + 3;
                int yyy1 = top + 4;
                g.drawLine(xxx1, yyy1 + 6, xxx1 + 1, yyy1 + 5);
                g.drawLine(xxx1, yyy1 + 6, xxx1 - 1, yyy1 + 5);
                g.drawLine(xxx1, yyy1, xxx1, yyy1 + 6);
            }
        } else if (size > 9) {
            int xxx = left + 3 + UIConstants.DPIAdjust(8) - 8;
            int yyy = top + 2 + UIConstants.DPIAdjust(8) - 8;
            g.drawLine(xxx, yyy, xxx + 5, yyy);
            g.drawLine(xxx + 1, yyy + 1, xxx + 4, yyy + 1);
            g.drawLine(xxx + 2, yyy + 2, xxx + 3, yyy + 2);
            g.drawLine(xxx + 3, yyy + 3, xxx + 3, yyy + 3);
            if (host.selectedRow == -1) {
                int xxx1 = left + 2 + UIConstants.DPIAdjust(8) - 8;
                int yyy1 = top + 8 + UIConstants.DPIAdjust(8) - 8;
                g.drawLine(xxx1, yyy1, xxx1 + 3, yyy1);
                g.drawLine(xxx1 + 1, yyy1 + 1, xxx1 + 2, yyy1 + 1);
            } else if (host.selectedRow == 0) {
                int xxx1 = left + 2;
                int yyy1 = top + 3;
                g.drawLine(xxx1, yyy1, xxx1 + 1, yyy1 + 1);
                g.drawLine(xxx1, yyy1, xxx1 - 1, yyy1 + 1);
                g.drawLine(xxx1, yyy1, xxx1, yyy1 + 3);
            } else if (host.selectedRow == 1) {
                int xxx1 = left + 2;
                int yyy1 = top + 3;
                g.drawLine(xxx1, yyy1 + 3, xxx1 + 1, yyy1 + 2);
                g.drawLine(xxx1, yyy1 + 3, xxx1 - 1, yyy1 + 2);
                g.drawLine(xxx1, yyy1, xxx1, yyy1 + 3);
            }
        } else if (size > 6) {
            int xxx = left + 4 + UIConstants.DPIAdjust(8) - 8;
            int yyy = top + 2 + UIConstants.DPIAdjust(8) - 8;
            g.drawLine(xxx, yyy, xxx + 2, yyy);
            g.drawLine(xxx + 1, yyy + 1, xxx + 1, yyy + 1);
            int xxx1 = left + 3 + UIConstants.DPIAdjust(8) - 8;
            int yyy1 = top + 5 + UIConstants.DPIAdjust(8) - 8;
            g.drawLine(xxx1, yyy1, xxx1, yyy1);
        }
    }

    /**
     * Example with no scaling and size 12: the size is below 14, so strsize is 3. With selectedRow
     * -1, drawArrow gets top+(12-3)/2+1 = top+5 and left+6, the middle of the button. Sizes below
     * DPIAdjust(5) draw nothing.
     */
    private void paintArrow(Graphics g) {
        if (size < UIConstants.DPIAdjust(5)) {
            return;
        }
        int strsize = 4;
        if (size < UIConstants.DPIAdjust(8))
            strsize = 1;
        else if (size < UIConstants.DPIAdjust(11))
            strsize = 2;
        else if (size < UIConstants.DPIAdjust(14))
            strsize = 3;
        // A null colour is passed to drawArrow when disableEIOLAF is set; otherwise the colour
        // just set here is passed.
        g.setColor(UIConstants.C2019_TPLIST_ARROW);
        if (host.selectedRow == -1) {
            EBeanUtilities.drawArrow(g, top + (size - UIConstants.DPIAdjust(strsize)) / 2 + 1, left + (size / 2),
                    UIConstants.DPIAdjust(strsize), 0, UIConstants.disableEIOLAF ? null : g.getColor());
        } else {
            // With a sort mark, the arrow moves to a third of the width, is one step smaller, and
            // leaves room for the mark at two thirds.
            EBeanUtilities.drawArrow(g, top + (size - strsize) / 2 + 3, left + size / 3,
                    UIConstants.DPIAdjust(strsize - 1), 0, UIConstants.disableEIOLAF ? null : g.getColor());
            int xxx = left + (2 * size / 3);
            int yyy = top + 3;
            if (host.selectedRow == 0) {
                g.drawLine(xxx, yyy, xxx + UIConstants.DPIAdjust(1), yyy + UIConstants.DPIAdjust(1));
                g.drawLine(xxx, yyy, xxx - UIConstants.DPIAdjust(1), yyy + UIConstants.DPIAdjust(1));
                // The line runs from top+3 down by half the button size, with its head at the top.
                g.drawLine(xxx, yyy, xxx, yyy + (size / 2));
            } else if (host.selectedRow == 1) {
                g.drawLine(xxx, yyy + (size / 2), xxx + 1, yyy + (size / 2) - UIConstants.DPIAdjust(1));
                g.drawLine(xxx, yyy + (size / 2), xxx - UIConstants.DPIAdjust(1), yyy + (size / 2) - UIConstants.DPIAdjust(1));
                g.drawLine(xxx, yyy, xxx, yyy + (size / 2));
            }
        }
    }

    /**
     * Takes panel coordinates, converts them with SheetUtil.toPanePoint, and tests the inclusive
     * square, which matches the size+1 pixel outline that paint draws. It returns false whenever
     * the host is not shown.
     */
    public boolean contains(int x, int y) {
        if (!host.shown)
            return false;
        Point p = SheetUtil.toPanePoint(host.getSheet(), x, y);
        if (p.x >= left && p.x <= left + size &&
                p.y >= top && p.y <= top + size)
            return true;
        return false;
    }
}
