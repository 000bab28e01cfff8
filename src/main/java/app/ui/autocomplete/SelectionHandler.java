/*
 * Draws and drives a strip of sheet tabs: four arrow buttons, a scrollable band of slanted tabs, a
 * splitter thumb and a trailing scroll bar, which takes whatever width zoomRatio leaves over. The
 * tab list (tabs), the selected set (selection, selectedIndices) and the active position
 * (activeIndex, found from the sheet id curIndex) are reloaded from the sheet model, and
 * refreshTabs copies the selection into each tab's selected flag before repainting. Mouse, wheel
 * and key handlers turn pixel offsets into tab positions with tabIndexAt and hitTest, then call
 * the selection methods, which push the new selection to the view. firstVisible is the scroll
 * start shared by layout, painting and hit testing, and setFirstVisible keeps it in step with the
 * view's sheet top row. An ETextField overlay renames the active tab between startEdit and
 * finishEdit, and repaint, validation, bounds and focus calls are routed by name through an async
 * invoker to their _T counterparts.
 */
package app.ui.autocomplete;

import app.border.ui.EdgeStroke;
import app.border.ui.EdgeStrokeFactory;
import app.chart.data.ChartObject;
import app.api.edit.listener.CellEditorInterface;
import app.fill2.ObjectTaskPane;
import emo.doors.CellRange;
import app.macro.support.params.AlignParams;
import app.render.HandleMetrics;
import app.sheet.edit.SheetUtil;
import app.formula.dialog.FunctionArgsDialog;
import app.sheet.paste.SheetDropHandler;
import app.chart.interaction.CommentShape;
import app.chart.interaction.SheetShapeModel;
import app.text.layout.LineBreaker;
import app.sheet.shape.text.TextCellEditor;
import app.ui.scroll.ExtendedScrollBar;
import app.ui.scroll.ScrollBar;
import app.sheet.view.SheetView;
import app.doc.util.EditEvent;
import emo.chart.control.ChartControl;
import game.commonkit.ColorUtil;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.Disposable;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ERange;
import emo.ebeans.ETextField;
import emo.ebeans.PaintGraphics;
import emo.ebeans.RUIConstants;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.ModelEvent;
import emo.interfaces.spreadsheet.SSAwtInvokeInterface;
import emo.interfaces.spreadsheet.SelectionListener;
import emo.interfaces.spreadsheet.SheetCollection;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CellEditor2;
import emo.system.ActionInfo;
import emo.system.AppContext2;
import emo.system.DndManager;
import emo.system.ImageLoader;
import emo.system.MessageBox;
import emo.system.ShapeContextMenu;
import emo.system.ShellMethods;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Registers with two selection sources in the constructor, the sheet model (cast to CellEditor2)
 * and its own CellSelection, and dispose removes both. It is also the key and edit listener of the
 * rename field, so keyPressed and caretUpdate only matter while editor is set.
 */
public class SelectionHandler extends JComponent implements ActionListener, CellEditorInterface,
        KeyListener, SelectionListener, Disposable, SheetCollection, SSAwtInvokeInterface {
    /**
     * View that owns the strip; selection changes made here reach it through setSelectedIndexes or
     * setSelection, and it also stores the scroll start that setFirstVisible compares against.
     */
    protected SheetView sheetPanel;
    /**
     * Model of the sheet list; tab positions and sheet ids are converted through indexOfSheetById
     * and getActiveSheetIdFor.
     */
    private SpreadsheetView sheetModel;
    private CellSelection selection;
    private boolean ignoreSelection;
    /**
     * prevIndex and curIndex hold sheet ids, not tab positions. curIndex starts as the edit
     * target's id, and when the two differ the old sheet's activation state is set to 2 and the
     * new one's to 1.
     */
    private int prevIndex;
    private int curIndex;
    /**
     * Tab positions last accepted by setSelectedIndices outside reference mode; addTabToSelection,
     * selectTabAt and extendSelectionTo build their new selections on top of it.
     */
    private int[] selectedIndices;
    private ScrollThumb scrollArea;
    /**
     * Pixels left for tabs once the four arrow buttons, each tabHeight wide, are taken from the
     * tab area. It is 0 before the first doLayout and -1 while arrows are hidden; scrollToTab
     * gives up when it is negative and paint draws only children when it is not positive.
     */
    private int visibleWidth;
    /**
     * Share of the bar width, splitter included, given to the tab area; the rest goes to
     * tailPanel. dragSplit and setZoom change it and doLayout applies it.
     */
    private double zoomRatio = 0.5;
    private boolean repaintEnabled;
    private boolean arrowsVisible;
    private int tabCount;
    /**
     * Position in tabs of the active sheet, recomputed from curIndex at the end of
     * onSelectionChanged; hit testing, painting and the next/previous selectors all measure from
     * it.
     */
    int activeIndex;
    private CellRange[] tabs;
    /**
     * Tab position under the pointer during a drag, where paint draws the drop marker; -1 means
     * none, and handleDispatch compares it with activeIndex when asked about a drop.
     */
    private int hoverIndex;
    /**
     * Bit flags read throughout: 1 is set when a press arms a drag, 2 while a drag is in progress,
     * 4 for copy rather than move (isCopyDrag, the Ctrl key), and 8 is set together with 2 by
     * handleDispatch. updateCursor and getCursor treat bit 2 or 8 as dragging.
     */
    public int mouseState;
    /**
     * Cursor kind last applied: 0 default, 1 move, 2 copy; updateCursor calls setCursor only when
     * this changes.
     */
    private int cursorState;
    /**
     * The four drag cursors are loaded on first use by updateCursor and reused afterwards.
     */
    private Cursor copySheetCursor;
    private Cursor moveSheetCursor;
    private Cursor copySheetsCursor;
    private Cursor moveSheetsCursor;
    /**
     * Rename field, non-null only between startEdit and finishEdit; many handlers refuse to act,
     * or first try to finish the rename, while it is set.
     */
    protected ETextField editor;
    /**
     * Position of the leftmost tab drawn in the band; tabOffset, tabIndexAt, hitTest and paint all
     * count widths from it.
     */
    private int firstVisible;
    /**
     * Six-point outline buffers reused by every paintTab call, allocated on the first paint.
     */
    private int[] polyX;
    private int[] polyY;
    private ScrollBar tailPanel;
    protected Font tabFont;
    /**
     * Taken from the current sheet in doLayout; when set, x positions are mirrored against the
     * component width and the arrow buttons swap roles.
     */
    private boolean rightToLeft;
    private ArrowButton[] arrowButtons;
    /**
     * Layout record for the arrow buttons: bit 1 means they have been added, and doLayout compares
     * it with 3 (left to right) or 7 (right to left) to decide whether to re-add and reposition
     * them; bits 8 and 16 are added for right to left and for a too-narrow area.
     */
    private int buttonState;
    /**
     * Last text copied into the tab title by caretUpdate, so caret events with unchanged text skip
     * the relayout.
     */
    private String lastEdit;
    /**
     * Title before renaming started; Escape writes it back into editingTab.
     */
    private String editOriginal;
    private CellRange editingTab;
    /**
     * 500 ms timer started when a press on a tab arms a drag; if it fires before drag mode has
     * begun, actionPerformed enters drag mode with the marker on the active tab.
     */
    private Timer hoverTimer;
    /**
     * While running, each tick calls autoScroll; setFirstVisible and autoScroll stop it once the
     * strip cannot scroll further.
     */
    Timer scrollTimer;
    /**
     * Direction for autoScroll: 2 moves the strip back one tab, 1 forward one tab; the wheel
     * handler sets it.
     */
    byte scrollDirection;
    /**
     * One-pixel on, one-pixel off dash used to underline selected tabs other than the active one.
     */
    BasicStroke dashStroke;
    /**
     * bodyStart and arrowEdge are x offsets recorded by paint for the insert tab and the overflow
     * tab and read by hitTest, so hit tests match the most recent paint.
     */
    private int bodyStart;
    private int arrowEdge;
    /**
     * Pseudo-tabs with id -1 that never enter tabs: blankTab sizes the insert tab and ellipsisTab
     * the overflow tab, both through tabWidth.
     */
    private CellRange blankTab;
    /**
     * True when the tabs do not all fit; paint, scrollToTab and autoScroll then keep room for the
     * ellipsis tab, and hitTest reports that area as -3.
     */
    private boolean leftOverflow;
    private CellRange ellipsisTab;
    /**
     * Icon drawn in the insert tab; paintTab also uses its width as that tab's width.
     */
    private Image arrowImage;
    private EdgeStroke strokeFactory;
    /**
     * Last tab-list dialog opened by showTabMenu.
     */
    private AutoCompleteDialog contextMenu;

    public SelectionHandler(SheetView view) {
        // Turns on delivery of mouse and mouse-wheel events (AWT's MOUSE_EVENT_MASK and
        // MOUSE_WHEEL_EVENT_MASK), so processMouseEvent and processMouseWheelEvent receive them
        // without any listener being added.
        enableEvents(131088L);
        tabFont = SheetUtils.getCachedFont(UIConstants.FONT_NAME, Font.PLAIN, UIConstants.DPIAdjust(13));
        dashStroke = new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10.0F,
        		new float[]{1.0F, 1.0F}, 0.0F);
        sheetPanel = view;
        repaintEnabled = true;
        arrowsVisible = true;
        // actionPerformed treats element 0 as jump-to-first and element 3 as jump-to-last,
        // swapping roles right to left; doLayout places the buttons in this order.
        arrowButtons = new ArrowButton[]{
                new ArrowButton(this, view, 11),
                new ArrowButton(this, view, 3),
                new ArrowButton(this, view, 2),
                new ArrowButton(this, view, 10)
        };
        scrollArea = new ScrollThumb(view);
        tailPanel = new ExtendedScrollBar(view, 0, 4);
        // The scroll start begins from the view's stored value, which setFirstVisible later keeps
        // in step.
        firstVisible = view.getSheetTopRow();
        add(scrollArea);
        add(tailPanel);
        sheetModel = view.getSheet();
        // The selection is built on the model and the active sheet, and both it and the model
        // report changes back to onSelectionChanged.
        selection = new CellSelection(sheetModel, view.getActiveSheet());
        ((CellEditor2) sheetModel).addSelectionListener(this);
        selection.addSelectionListener(this);
        // Snapshot of the sheet list; refreshTabs reloads it, so positions are valid only until
        // the next refresh.
        tabs = sheetModel.getRanges();
        tabCount = tabs.length;
        // curIndex is a sheet id; activeIndex is found by looking that id up in the model.
        curIndex = view.getEditTarget().getIndex();
        activeIndex = sheetModel.indexOfSheetById(curIndex);
        selection.setCells(sheetModel.getSelectedIndices());
        selectedIndices = sheetModel.getSelectedIndices();
        blankTab = new CellRange(-1, "  ");
        ellipsisTab = new CellRange(-1, "...");
        arrowImage = ImageLoader.getImage3(2143);
        strokeFactory = EdgeStrokeFactory.create(0, 1.5F);
    }

    @Override
    public String getName() {
        return ".S04";
    }

    public ScrollBar getTailPanel() {
        return tailPanel;
    }

    @Override
    public CellSelection getSelection() {
        return selection;
    }

    /**
     * Updates curIndex and activeIndex from model and selection events, refreshes the tab flags
     * and, unless a click has set ignoreSelection, flips the activation states of the old and new
     * sheets. Events arriving while the view is editing are dropped entirely.
     */
    @Override
    public void onSelectionChanged(ModelEvent event) {
        if (sheetPanel.isEditing()) {
            return;
        }

        switch (event.getType()) {
            // Type 0: the current id moves to prevIndex and the selection's resolved id becomes
            // current.
            case 0:
                prevIndex = curIndex;
                curIndex = selection.getResolved();
                break;
            // Type 4: repairs curIndex when it no longer resolves to a tab or is 0, then makes
            // that tab the only selection and activates it.
            case 4: {
                ActionInfo[] actions = sheetPanel.getAppContext().getEditState().getActions(-1);
                // Leaves the current sheet untouched when the edit state holds two actions on the
                // same spreadsheet and document while another view is active; the array then needs
                // at least two entries.
                if (actions != null && actions[0].getView().getSpreadsheet() == actions[1].getView().getSpreadsheet()
                        && actions[0].getView().getSpreadsheet().getDocument() == actions[1].getView().getSpreadsheet().getDocument()
                        && sheetPanel.getAppContext().getActiveView() != sheetPanel) {
                    break;
                }
                boolean advance = false;
                // The first pass does not advance, so activeIndex itself is tried first; later
                // passes step forward and wrap with the modulo. With three tabs and activeIndex 2,
                // positions 2, 0 and 1 are tried in turn until the type-0 id there resolves and is
                // not 0.
                while (sheetModel.indexOfSheetById(curIndex) == -1 || curIndex == 0) {
                    if (advance) {
                        ++activeIndex;
                    }

                    advance = true;
                    activeIndex %= tabCount;
                    curIndex = sheetModel.getSheetIdByType((byte) 0, activeIndex);
                }

                activeIndex = sheetModel.indexOfSheetById(curIndex);
                setSelectedIndices(new int[]{activeIndex});
                activateTab(activeIndex);
                break;
            }
            // Type 9: steps past hidden sheets, falls back to the id of the first type-0 sheet
            // when curIndex is -1, then selects, activates and scrolls to that tab.
            case 9: {
                while (curIndex != -1 && sheetModel.getSheetById(curIndex).isHidden()) {
                    activeIndex = activeIndex % tabCount + 1;
                    curIndex = sheetModel.getSheetIdByType((byte) 0, activeIndex);
                }

                curIndex = curIndex == -1 ? sheetModel.getSheetIdByType((byte) 0, 0) : curIndex;
                activeIndex = sheetModel.indexOfSheetById(curIndex);
                int[] indices = {activeIndex};
                selection.setCells(indices);
                activateTab(activeIndex);
                scrollToTab(activeIndex);
                break;
            }
            default:
                break;
        }

        // Recomputed after every event type, so activeIndex always matches curIndex on return.
        activeIndex = sheetModel.indexOfSheetById(curIndex);
        refreshTabs();
        // ignoreSelection is set by a plain left click and cleared on release, and the release
        // handler then performs this state flip itself.
        if (prevIndex != curIndex && !ignoreSelection) {
            sheetPanel.getSheet().getSheetById(prevIndex).setActivationState(2);
            sheetPanel.getSheet().getSheetById(curIndex).setActivationState(1);
            prevIndex = curIndex;
        }

    }

    /**
     * Reloads tabs and clears every selected flag before setting it for each id in the selection,
     * so no flag outlives a deselection. Ids outside 0..tabCount-1 are skipped, and a selected tab
     * without a colour gets the window background so paintTab draws it highlighted.
     */
    public void refreshTabs() {
        tabs = sheetModel.getRanges();
        int[] indexes = selection.getCellIds();
        tabCount = tabs.length;
        // Keeps firstVisible inside a list that may have shrunk; with an empty list it becomes -1.
        if (firstVisible >= tabCount) {
            firstVisible = tabCount - 1;
        }

        for (int idx = 0; idx < tabCount; ++idx) {
            tabs[idx].setSelected(false);
        }

        for (int idx = indexes.length - 1; idx >= 0; --idx) {
            if (indexes[idx] >= 0 && indexes[idx] < tabCount) {
                tabs[indexes[idx]].setSelected(true);
                if (tabs[indexes[idx]].getTabColor() == null) {
                    tabs[indexes[idx]].setTabColor(UIConstants.WINDOW_BACKCOLOR);
                }
            }
        }

        repaintTabArea();
    }

    /**
     * Counts non-hidden tabs at positions below index; with tabs 0 and 2 hidden, index 4 gives 2.
     */
    public int countVisibleBefore(int index) {
        int count = 0;

        for (int k = 0; k < index; ++k) {
            if (!tabs[k].isHidden()) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Repaints only the tab band, which starts after the four button squares (4 * tabHeight) or,
     * right to left, ends before them; nothing is requested until doLayout has produced a positive
     * visibleWidth.
     */
    private void repaintTabArea() {
        if (visibleWidth > 0) {
            repaint(rightToLeft ? getWidth() - visibleWidth - 4 * HandleMetrics.tabHeight : 4 * HandleMetrics.tabHeight, 0, visibleWidth, HandleMetrics.tabHeight);
        }
    }

    /**
     * Moves the split between the tab area and tailPanel as the splitter is dragged. barWidth is
     * the current tab-area share and fullWidth the whole bar implied by zoomRatio; the event x,
     * negated right to left, is added to barWidth and the new ratio is that sum over fullWidth.
     * Example: width 1000, tail 500, ratio 0.5 gives barWidth 500 and fullWidth 1000; x = 100
     * makes splitX 600 and the ratio 0.6.
     */
    void dragSplit(MouseEvent event) {
        double barWidth = getWidth() - tailPanel.getWidth();
        double fullWidth = barWidth / zoomRatio;
        double splitX = barWidth + (rightToLeft ? -event.getX() : event.getX());
        // Clamps the split between the splitter's own width and the full bar.
        if (splitX <= HandleMetrics.splitterWidth) {
            splitX = HandleMetrics.splitterWidth;
        } else if (splitX > (int) fullWidth) {
            splitX = fullWidth;
        }

        double ratio = zoomRatio;
        // A zero fullWidth would divide by zero, so the ratio is then kept and setZoom is not
        // called.
        if (fullWidth > 0.0) {
            ratio = splitX / fullWidth;
        }

        if (ratio != zoomRatio) {
            setZoom(ratio);
        }

    }

    /**
     * Hidden tabs measure 0, and loops elsewhere take a positive width to mean a drawn tab; a
     * shown tab is its title width in tabFont plus textPadding.
     */
    public int tabWidth(CellRange tab) {
        return tab.isHidden() ? 0 : EBeanUtilities.getTextWidth(tab.getTitle(), tabFont, 0, 0) + HandleMetrics.textPadding;
    }

    /**
     * Titles of non-hidden tabs in tab order, compacted into an array of exactly that length.
     */
    public String[] getVisibleTabTitles() {
        String[] titles = new String[tabCount];
        int count = 0;

        for (int k = 0; k < tabCount; ++k) {
            if (!tabs[k].isHidden()) {
                titles[count] = tabs[k].getTitle();
                count++;
            }
        }

        String[] result = new String[count];
        System.arraycopy(titles, 0, result, 0, count);
        return result;
    }

    public void selectActiveTab() {
        reselectActiveTab();
    }

    /**
     * Selects every non-hidden tab, pushes the list to the view, refreshes the flags and records a
     * select-all macro step.
     */
    public void selectVisibleTabs() {
        int count = 0;
        int[] indices = new int[tabCount];

        for (int k = 0; k < tabCount; ++k) {
            if (!tabs[k].isHidden()) {
                indices[count++] = k;
            }
        }

        int[] result = new int[count];
        System.arraycopy(indices, 0, result, 0, count);
        sheetPanel.setSelectedIndexes(result);
        refreshTabs();
        sheetPanel.getAppContext().getSelectionState().resetButton();
        AlignParams.recordSelectAll(sheetPanel.getAppContext());
    }

    /**
     * Reference-mode Shift-click: selects every position from activeIndex to index inclusive,
     * hidden ones included, and keeps earlier selections outside that span. range carries the
     * smaller and larger sheet id of the two ends. Example: activeIndex 2, index 5 and
     * selectedIndices {0, 3} give {2, 3, 4, 5, 0}.
     */
    private void extendSelectionTo(int index) {
        int[] range = new int[2];
        SheetModel2 sheet = sheetModel.getSheetByIndex(index);
        // A sheet that reports itself not selectable stops the extension before anything changes.
        if (sheet != null && sheet.isNotSelectable()) {
            return;
        }

        int sheetId = sheetModel.getActiveSheetIdFor(index);
        int activeId = sheetModel.getActiveSheetIdFor(activeIndex);
        range[0] = Math.min(sheetId, activeId);
        range[1] = Math.max(sheetId, activeId);
        int[] indices = new int[tabCount];
        int from;
        int to;
        if (index > activeIndex) {
            from = activeIndex;
            to = index;
        } else {
            from = index;
            to = activeIndex;
        }

        int count = 0;
        for (int k = from; k <= to; k++) {
            indices[count] = k;
            count++;
        }

        int rangeCount = count;

        // keep the previously selected tabs that lie outside the new range
        for (int k = selectedIndices.length - 1; k >= 0; --k) {
            boolean absent = true;

            for (int n = 0; n < rangeCount; ++n) {
                if (selectedIndices[k] == indices[n]) {
                    absent = false;
                    break;
                }
            }

            if (absent) {
                indices[count] = selectedIndices[k];
                count++;
            }
        }

        // indices was sized for every tab, so it is trimmed unless the selection covers them all.
        if (count != tabCount) {
            int[] all = indices;
            indices = new int[count];
            System.arraycopy(all, 0, indices, 0, count);
        }

        sheetPanel.setSelection(indices, range);
        refreshTabs();
    }

    /**
     * Normal-mode Shift-click: replaces the selection with the span between activeIndex and index,
     * skipping hidden tabs, then scrolls the clicked tab into view. Example: activeIndex 4, index
     * 1 and tab 2 hidden give {1, 3, 4}.
     */
    public void selectRangeTo(int index) {
        int from;
        int to;
        if (index > activeIndex) {
            from = activeIndex;
            to = index;
        } else {
            from = index;
            to = activeIndex;
        }

        int[] indices = new int[to - from + 1];
        Vector sheets = sheetPanel.getSheet().getSheets();
        int count = 0;

        for (int k = from; k <= to; ++k) {
            if (!((SheetModel2) sheets.get(k)).isHidden()) {
                indices[count] = k;
                count++;
            }
        }

        if (count < indices.length) {
            int[] trimmed = new int[count];
            System.arraycopy(indices, 0, trimmed, 0, count);
            indices = trimmed;
        }

        sheetPanel.setSelectedIndexes(indices);
        scrollToTab(index);
        refreshTabs();
    }

    public int[] getSelectedIndices() {
        return selectedIndices;
    }

    /**
     * Ctrl-click: removes index from the selection if present, keeping the order of the rest,
     * otherwise appends it. Example: {0, 2, 5} toggled at 2 gives {0, 5}; toggled at 3 it gives
     * {0, 2, 5, 3}.
     */
    public void toggleSelection(int index) {
        boolean found = false;
        int[] current = selection.getCellIds();
        int length = current.length;

        int pos;
        for (pos = 0; pos < length; ++pos) {
            if (index == current[pos]) {
                found = true;
                break;
            }
        }

        int[] updated;
        if (found) {
            // pos still points at the match because the search loop broke there.
            updated = new int[length - 1];
            System.arraycopy(current, 0, updated, 0, pos);
            System.arraycopy(current, pos + 1, updated, pos, length - pos - 1);
        } else {
            updated = new int[length + 1];
            System.arraycopy(current, 0, updated, 0, length);
            updated[length] = index;
        }

        sheetPanel.setSelectedIndexes(updated);
        scrollToTab(index);
        refreshTabs();
        AlignParams.recordSelectSheets(sheetPanel.getAppContext(), updated);
    }

    /**
     * Sets the selection and activates focus, falling back to the first entry when focus is not in
     * indices; indices must not be empty.
     */
    public void selectAndFocus(int[] indices, int focus) {
        setSelectedIndices(indices);
        boolean found = false;

        for (int k = 0; k < indices.length; ++k) {
            if (indices[k] == focus) {
                found = true;
                break;
            }
        }

        if (!found) {
            focus = indices[0];
        }

        selection.activateCell(focus);
        refreshTabs();
    }


   /**
    * True when no non-hidden tab is unselected, which also holds for an empty list; switchToTab
    * and the next/previous selectors use it to collapse a full selection.
    */
   public boolean isAllFlagged() {
        for (int k = 0; k < tabCount; ++k) {
            if (!tabs[k].isSelected() && !tabs[k].isHidden()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Stops as soon as a second selected tab is seen; the result picks between single and plural
     * drag cursors and context menus.
     */
    public boolean hasMultipleFlagged() {
        int count = 0;

        for (int k = 0; k < tabCount; ++k) {
            if (tabs[k].isSelected() && ++count >= 2) {
                return true;
            }
        }

        return false;
    }

    private void reselectActiveTab() {
        int[] indices = new int[]{activeIndex};
        sheetPanel.setSelectedIndexes(indices);
        refreshTabs();
    }

    /**
     * Exact, case-sensitive match on the first tab with that title; the strip scrolls before
     * activation so the tab is in view when repainted. No match changes nothing.
     */
    public void selectTabByName(String name) {
        for (int k = 0; k < tabCount; ++k) {
            if (name.equals(tabs[k].getTitle())) {
                scrollToTab(k);
                activateTab(k);
                return;
            }
        }

    }

    @Override
    public void activateTab(int index) {
        switchToTab(index, true, true, true);
    }

    /**
     * Answers from the selection's ids rather than the tabs' selected flags, so it is current even
     * before refreshTabs runs.
     */
    private boolean isTabSelected(int index) {
        int[] current = selection.getCellIds();

        for (int k = current.length - 1; k >= 0; --k) {
            if (index == current[k]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Finds the smallest forward scroll that brings index into view, or scrolls back to make it
     * first. From firstVisible it adds tab widths up to index; whenever the sum passes the budget
     * (visibleWidth less endMargin and, with overflow, the ellipsis tab), the leftmost tab is
     * dropped and the sum restarts. Example: budget 300, tabs of 120 from first 0, index 3: at tab
     * 2 the sum reaches 360, so first becomes 1 and the walk goes on.
     */
    public void scrollToTab(int index) {
        // With arrows hidden visibleWidth is -1 and the strip does not scroll.
        if (visibleWidth < 0) {
            return;
        }

        int first = firstVisible;
        if (index < first) {
            first = index;
        } else if (sheetPanel != null && arrowsVisible) {
            if (first < 0) {
                first = 0;
            }

            int width = tabWidth(tabs[first]) + HandleMetrics.tabGap - 2;
            int current = first;
            while (current < index) {
                int next = nextVisibleTab(current);
                // Stops when the next visible tab lies beyond index, runs off the list, or does
                // not exist, since nextVisibleTab then returns its own argument.
                if (next > index || next >= tabCount || next == current) {
                    break;
                }

                width += tabWidth(tabs[next]) + HandleMetrics.tabGap;
                current = next;
                if (width > visibleWidth - HandleMetrics.endMargin - (leftOverflow ? tabWidth(ellipsisTab) + HandleMetrics.tabGap : 0)) {
                    current = first = nextVisibleTab(first);
                    width = tabWidth(tabs[current]) + 2 * HandleMetrics.tabGap - 2;
                }
            }
        }

        setFirstVisible(first);
    }


    /**
     * Makes index the active tab. Returns false only when checkEdit is set, the active sheet is
     * not in reference mode and the view refuses to commit its cell edit; nothing changes then.
     * Otherwise shape and chart editing stop, the selection is collapsed or kept, the document is
     * marked changed, floating bars close and focus moves.
     */
    public boolean switchToTab(int index, boolean resetIfAllSelected, boolean focus, boolean checkEdit) {
        SheetView view = sheetPanel;
        AppContext2 context = view != null ? view.getAppContext() : null;

        if (view != null) {
            if (!sheetModel.getActiveSheet().isReferenceMode() && !SheetFormulaUtil.readOnly && checkEdit && !view.commitEdit()) {
                return false;
            }

            // Shape selection is cleared unless the options say to keep it across sheet switches.
            if (!context.getOptions().keepsShapeSelection(context)) {
                CommentShape mediator = view.getSelectionMediator();
                if (mediator != null) {
                    mediator.deSelectAll();
                }
            }

            view.getTextEditor().stopChartEdit();
            view.getTextEditor().stopEdit();
        }

        if (view.getChartControl() != null) {
            view.getChartControl().stopEdit();
        }

        SheetModel2 sheet = view.getSheet().getSheetByIndex(index);
        if (sheet != null) {
            // The multi-selection is kept when index is already in it, unless resetIfAllSelected
            // is set and every visible tab is selected. Example: selection {1, 3} and index 3 keep
            // {1, 3}; with all visible tabs selected and reset true it becomes {3}. A macro step
            // is written only while recording with a recorder present.
            if (isTabSelected(index) && (!resetIfAllSelected || !isAllFlagged())) {
                if (context.isRecording() && context.hasMacroRecorder()) {
                    AlignParams.recordActivateSheet(view.getAppContext(), index);
                }
            } else {
                int[] indices = new int[]{index};
                view.setSelectedIndexes(indices);
                if (context.isRecording() && context.hasMacroRecorder()) {
                    AlignParams.recordSelectSheets(view.getAppContext(), new int[]{index});
                }
            }

            selection.activateCell(index);
            view.getSheet().getDocument().setChanged(true);
            view.updateFormatPasteState();
            view.repaint();
        }

        // In ribbon style an open instant bar is closed unless pinned, and the mediator's own
        // instant bar is closed as well.
        if (context.ribbonStyle && view.showInstantBar(-1, null) != null) {
            if (!view.getInstantBarHost().isPinned()) {
                view.closeInstantBar();
            }

            if (view.getSelectionMediator().getInstantBar() != null) {
                view.getSelectionMediator().getInstantBar().close();
            }
        }

        if (focus) {
            // Focus goes to the text editor when the new sheet has selected shapes or view mode is
            // 1, otherwise to the view after deactivating the instant-bar host.
            if (sheet != null && ((SheetShapeModel) sheet.getShapeModel()).hasSelection() || context.getViewMode() == 1) {
                view.getTextEditor().requestFocus();
            } else {
                view.getInstantBarHost().setActive(false);
                view.requestFocus();
            }
        }

        return true;
    }

    public void setFocusIndex(int index) {
        selection.setFocus(index);
    }

    /**
     * Shift with Alt and the wheel backwards: moves to the nearest earlier visible tab. If every
     * visible tab is selected the selection collapses to it; otherwise it is added to the
     * selection and activated. normalMode false uses selectTabAt instead. Nothing happens on the
     * first tab, or when the cell edit cannot be committed outside reference mode.
     */
    public void selectPreviousTab(boolean normalMode) {
        if (activeIndex == 0) {
            return;
        }
        if (!sheetPanel.getAppContext().isReferenceMode() && !sheetPanel.commitEdit()) {
            return;
        }
        if (isAllFlagged()) {
            // target stays at activeIndex when no earlier tab is visible, so the selection then
            // collapses onto the current tab.
            int target = activeIndex;

            for (int k = activeIndex; k >= 1; --k) {
                if (!tabs[k - 1].isHidden()) {
                    target = k - 1;
                    break;
                }
            }

            if (normalMode) {
                int[] indices = new int[]{target};
                sheetPanel.setSelectedIndexes(indices);
                scrollToTab(indices[0]);
                selection.activateCell(indices[0]);
            } else {
                selectTabAt(target);
            }

            return;
        }

        for (int k = activeIndex; k >= 1; --k) {
            if (!tabs[k - 1].isHidden()) {
                if (normalMode) {
                    if (!isTabSelected(k - 1)) {
                        int[] current = selection.getCellIds();
                        int length = current.length;
                        int[] extended = new int[length + 1];
                        System.arraycopy(current, 0, extended, 0, length);
                        extended[length] = k - 1;
                        // The target sheet's stored ranges are handed to the view before the
                        // enlarged index list.
                        sheetPanel.setSelectionRanges(sheetModel.getSheetByIndex(k - 1).getDoorsData());
                        sheetPanel.setSelectedIndexes(extended);
                    }

                    scrollToTab(k - 1);
                    activateTab(k - 1);
                } else {
                    selectTabAt(k - 1);
                }

                return;
            }
        }
    }

    /**
     * Mirror of selectPreviousTab towards later tabs, stopping at the last position. In normal
     * mode this path activates through selection.activateCell rather than activateTab, so the
     * edit-stopping and focus steps of switchToTab do not run here.
     */
    public void selectNextTab(boolean normalMode) {
        if (activeIndex == tabCount - 1) {
            return;
        }
        if (!sheetPanel.getAppContext().isReferenceMode() && !sheetPanel.commitEdit()) {
            return;
        }
        if (isAllFlagged()) {
            int target = activeIndex;

            for (int k = activeIndex + 1; k < tabCount; ++k) {
                if (!tabs[k].isHidden()) {
                    target = k;
                    break;
                }
            }

            if (normalMode) {
                int[] indices = new int[]{target};
                sheetPanel.setSelectedIndexes(indices);
                scrollToTab(indices[0]);
                selection.activateCell(indices[0]);
            } else {
                selectTabAt(target);
            }

            return;
        }

        for (int k = activeIndex + 1; k < tabCount; ++k) {
            if (!tabs[k].isHidden()) {
                if (normalMode) {
                    if (!isTabSelected(k)) {
                        int[] current = selection.getCellIds();
                        int length = current.length;
                        int[] extended = new int[length + 1];
                        System.arraycopy(current, 0, extended, 0, length);
                        extended[length] = k;
                        sheetPanel.setSelectionRanges(sheetModel.getSheetByIndex(k).getDoorsData());
                        sheetPanel.setSelectedIndexes(extended);
                    }

                    scrollToTab(k);
                    selection.activateCell(k);
                } else {
                    selectTabAt(k);
                }

                return;
            }
        }
    }

    /**
     * Alt and the wheel forwards: goes to the next visible tab. Normal mode switches with reset,
     * so a full selection collapses to the new tab; otherwise the tab is added with selectTabAt,
     * stepping one further past a non-selectable sheet and clamping to the last position.
     */
    public void selectNextVisible(boolean normalMode) {
        for (int k = activeIndex + 1; k < tabCount; ++k) {
            if (!tabs[k].isHidden()) {
                int target = k;
                if (normalMode) {
                    switchToTab(target, true, true, true);
                    scrollToTab(target);
                } else {
                    SheetModel2 sheet = sheetModel.getSheetByIndex(target);
                    if (sheet != null && sheet.isNotSelectable()) {
                        ++target;
                    }

                    selectTabAt(target >= tabCount ? tabCount - 1 : target);
                }

                return;
            }
        }

    }

    /**
     * Backward counterpart of selectNextVisible; outside normal mode a non-selectable sheet is
     * skipped by stepping one back, clamped at 0.
     */
    public void selectPreviousVisible(boolean normalMode) {
        for (int k = activeIndex; k > 0; --k) {
            if (!tabs[k - 1].isHidden()) {
                int target = k - 1;
                if (normalMode) {
                    switchToTab(target, true, true, true);
                    scrollToTab(target);
                } else {
                    SheetModel2 sheet = sheetModel.getSheetByIndex(target);
                    if (sheet != null && sheet.isNotSelectable()) {
                        --target;
                    }

                    selectTabAt(target < 0 ? 0 : target);
                }

                return;
            }
        }

    }

    /**
     * Adds a sheet, given as its model, to the selection and activates it. Refused when an edit
     * component is active with flag bit 1 set, or when the sheet is not selectable.
     */
    public void addTabToSelection(SheetModel2 sheet) {
        if (sheetPanel.getAppContext().getEditState().activeComponent != null
                && (sheetPanel.getAppContext().getEditState().stateFlags & 1) != 0) {
            return;
        }
        if (sheet != null && sheet.isNotSelectable()) {
            return;
        }
        // When the active component is an ERange inside a FunctionArgsDialog, bit 8 is set on the
        // edit-state flags before the sheet is added.
        if (sheetPanel.getAppContext().getEditState().activeComponent instanceof ERange) {
            Component parent = ((ERange) sheetPanel.getAppContext().getEditState().activeComponent).getParent();
            while (parent != null && !(parent instanceof FunctionArgsDialog)) {
                parent = parent.getParent();
            }

            if (parent instanceof FunctionArgsDialog) {
                sheetPanel.getAppContext().getEditState().stateFlags |= 8;
            }
        }

        int sheetId = sheet.getIndex();
        int index;
        // Maps the sheet id to its position and walks back over hidden tabs to the nearest visible
        // one at or before it; a negative result means none, and nothing is added.
        for (index = sheetModel.indexOfSheetById(sheetId); index >= 0 && tabs[index].isHidden(); --index) {
        }

        if (index < 0) {
            return;
        }

        boolean absent = true;
        int length = selectedIndices.length;

        for (int k = length - 1; k >= 0; --k) {
            if (selectedIndices[k] == index) {
                absent = false;
                break;
            }
        }

        int[] indices;
        // Appends the position if new; an existing one leaves a plain copy, so the call still
        // activates and refreshes.
        if (absent) {
            indices = new int[length + 1];
            System.arraycopy(selectedIndices, 0, indices, 0, length);
            indices[length] = index;
        } else {
            indices = new int[length];
            System.arraycopy(selectedIndices, 0, indices, 0, length);
        }

        // The range pair names the same sheet id at both ends, covering just that sheet.
        int[] range = new int[]{sheetId, sheetId};
        scrollToTab(index);
        selection.activateCell(index);
        sheetPanel.setSelection(indices, range);
        refreshTabs();
    }

    /**
     * Same flow as addTabToSelection with three differences: a null or unselectable sheet does
     * nothing, the FunctionArgsDialog flag is set only when the sheet is not the active one, and
     * the result reaches the view through setSelectionSilently.
     */
    public void addTabToSelectionChecked(SheetModel2 sheet) {
        if (sheetPanel.getAppContext().getEditState().activeComponent != null
                && (sheetPanel.getAppContext().getEditState().stateFlags & 1) != 0) {
            return;
        }
        if (sheet != null && !sheet.isNotSelectable()) {
            if (sheetModel == null) {
                return;
            }

            if (sheet.getIndex() != sheetModel.getActiveId()
                    && sheetPanel.getAppContext().getEditState().activeComponent instanceof ERange) {
                Component parent = ((ERange) sheetPanel.getAppContext().getEditState().activeComponent).getParent();
                while (parent != null && !(parent instanceof FunctionArgsDialog)) {
                    parent = parent.getParent();
                }

                if (parent instanceof FunctionArgsDialog) {
                    sheetPanel.getAppContext().getEditState().stateFlags |= 8;
                }
            }

            int sheetId = sheet.getIndex();
            int index;
            for (index = sheetModel.indexOfSheetById(sheetId); index >= 0 && tabs[index].isHidden(); --index) {
            }

            if (index < 0) {
                return;
            }

            boolean absent = true;
            int length = selectedIndices.length;

            for (int k = length - 1; k >= 0; --k) {
                if (selectedIndices[k] == index) {
                    absent = false;
                    break;
                }
            }

            int[] indices;
            if (absent) {
                indices = new int[length + 1];
                System.arraycopy(selectedIndices, 0, indices, 0, length);
                indices[length] = index;
            } else {
                indices = new int[length];
                System.arraycopy(selectedIndices, 0, indices, 0, length);
            }

            int[] range = new int[]{sheetId, sheetId};
            scrollToTab(index);
            selection.activateCell(index);
            sheetPanel.setSelectionSilently(indices, range);
            refreshTabs();
        }
    }

    /**
     * Adds a tab position to the selection and activates it, as the selectors do outside normal
     * mode. The selectable check uses the position as given, before the walk back over hidden
     * tabs, and the range pair uses the id the model reports for the final position.
     */
    private void selectTabAt(int index) {
        if (sheetPanel.getAppContext().getEditState().activeComponent != null
                && (sheetPanel.getAppContext().getEditState().stateFlags & 1) != 0) {
            return;
        }
        if (sheetPanel.getAppContext().getEditState().activeComponent instanceof ERange) {
            Component parent = ((ERange) sheetPanel.getAppContext().getEditState().activeComponent).getParent();
            while (parent != null && !(parent instanceof FunctionArgsDialog)) {
                parent = parent.getParent();
            }

            if (parent instanceof FunctionArgsDialog) {
                sheetPanel.getAppContext().getEditState().stateFlags |= 8;
            }
        }

        SheetModel2 sheet = sheetModel.getSheetByIndex(index);
        if (sheet != null && sheet.isNotSelectable()) {
            return;
        }

        for (; index >= 0 && tabs[index].isHidden(); --index) {
        }

        if (index < 0) {
            return;
        }

        boolean absent = true;
        int length = selectedIndices.length;

        for (int k = length - 1; k >= 0; --k) {
            if (selectedIndices[k] == index) {
                absent = false;
                break;
            }
        }

        int[] indices;
        if (absent) {
            indices = new int[length + 1];
            System.arraycopy(selectedIndices, 0, indices, 0, length);
            indices[length] = index;
        } else {
            indices = new int[length];
            System.arraycopy(selectedIndices, 0, indices, 0, length);
        }

        int sheetId = sheetModel.getActiveSheetIdFor(index);
        int[] range = new int[]{sheetId, sheetId};
        scrollToTab(index);
        selection.activateCell(index);
        sheetPanel.setSelection(indices, range);
        refreshTabs();
    }

    public void setRepaintEnabled(boolean enabled) {
        repaintEnabled = enabled;
    }

    public void setArrowsEnabled(boolean enabled) {
        arrowsVisible = enabled;
    }

    /**
     * Starts renaming the active tab only when the document's lock state is 0,
     * SheetUtil.isReservedName accepts the current title and no rename field exists yet; the view
     * is then told a sheet name is being edited.
     */
    public void beginRename() {
        if (sheetModel.getDocument().getLockState() != 0) {
            return;
        }
        CellRange tab = tabs[activeIndex];
        if (!SheetUtil.isReservedName(tab.getTitle())) {
            return;
        }
        if (editor == null) {
            startEdit(tab);
            sheetPanel.setSheetNameEditing(true);
        }
    }

    /**
     * Recording is switched off around the model call and restored before a single reapply-move
     * macro step is written, so that step is the only one this call records.
     */
    public void reapplyMove() {
        AppContext2 context = sheetPanel.getAppContext();
        boolean recording = context.isRecording();
        if (recording) {
            context.setRecording(false);
        }

        sheetModel.reapplyMove();
        if (recording) {
            context.setRecording(true);
            AlignParams.recordReapplyMove(context);
        }

    }

    /**
     * Same recording pattern as reapplyMove; copy chooses between a copy-sheet and a move-sheet
     * macro step, both built from the sheet's record.
     */
    @Override
    public void moveSheetTo(SheetModel2 sheet, boolean copy) {
        AppContext2 context = sheetPanel.getAppContext();
        boolean recording = context.isRecording();
        if (recording) {
            context.setRecording(false);
        }

        sheetModel.moveCell(sheet, sheetPanel.getActiveSheet(), copy);
        if (recording) {
            context.setRecording(true);
            if (copy) {
                AlignParams.recordCopySheet(context, sheet.getRecord());
            } else {
                AlignParams.recordMoveSheet(context, sheet.getRecord());
            }
        }

    }

    /**
     * After the model moves to the named sheet, its selection is pushed to the view and the first
     * entry activated; the model must report at least one selected index.
     */
    public void addSheetNamed(String name) {
        sheetModel.moveToSheetByName(name);
        int[] indices = sheetModel.getSelectedIndices();
        sheetPanel.setSelectedIndexes(indices);
        selection.activateCell(indices[0]);
    }

    /**
     * Stops with a message when isBusy; otherwise the model call and the selection sync run with
     * context events off, and events are back on before the add-sheet macro step is recorded.
     */
    @Override
    public void addSheet() {
        if (isBusy()) {
            return;
        }
        AppContext2 context = sheetPanel.getAppContext();
        context.setEventsEnabled(false);
        sheetModel.getCurrentShape();
        int[] indices = sheetModel.getSelectedIndices();
        sheetPanel.setSelectedIndexes(indices);
        selection.activateCell(indices[0]);
        context.setEventsEnabled(true);
        AlignParams.recordAddSheet(context);
    }

    /**
     * The parameter shadows the field, which is therefore reached as this.sheetModel; a click on
     * the insert tab calls this with null. Events stay off from the model call until the view's
     * selection and active tab match the model.
     */
    @Override
    public void deleteSheet(SheetModel2 sheetModel) {
        AppContext2 appContext = sheetPanel.getAppContext();
        appContext.setEventsEnabled(false);
        this.sheetModel.addShape(sheetModel);
        int[] selectedIndexes = this.sheetModel.getSelectedIndices();
        sheetPanel.setSelectedIndexes(selectedIndexes);
        selection.activateCell(selectedIndexes[0]);
        appContext.setEventsEnabled(true);
        AlignParams.recordDeleteSheet(appContext);
    }

    /**
     * Resyncs selection and scroll position only when deleteSheets returns null; any other result
     * leaves the strip as it was.
     */
    public void removeCurrentSheet() {
        if (sheetModel.deleteSheets() == null) {
            AppContext2 context = sheetPanel.getAppContext();
            context.setEventsEnabled(false);
            int[] indices = sheetModel.getSelectedIndices();
            sheetPanel.setSelectedIndexes(indices);
            scrollToTab(activeIndex);
            selection.activateCell(indices[0]);
            context.setEventsEnabled(true);
        }
    }

    /**
     * Single-sheet form of removeCurrentSheet, with the same null-result rule.
     */
    @Override
    public void removeSheet(SheetModel2 sheetModel) {
        if (this.sheetModel.removeSheets(new SheetModel2[]{sheetModel}) == null) {
            AppContext2 context = sheetPanel.getAppContext();
            context.setEventsEnabled(false);
            int[] indices = this.sheetModel.getSelectedIndices();
            sheetPanel.setSelectedIndexes(indices);
            scrollToTab(activeIndex);
            selection.activateCell(indices[0]);
            context.setEventsEnabled(true);
        }
    }

    /**
     * Shows a message and reports busy whenever the model's supportsUndo returns true, in which
     * case addSheet does nothing.
     */
    private boolean isBusy() {
        if (sheetModel.supportsUndo()) {
            MessageBox.show("w20228");
            return true;
        }
        return false;
    }

    /**
     * Lays out the four arrow buttons, the tab band, the splitter thumb and tailPanel for the
     * current width, sets visibleWidth and leftOverflow, and enables the arrows by scroll
     * position. Nothing happens while curIndex names no sheet.
     */
    @Override
    public void doLayout() {
        SheetModel2 sheet = sheetModel.getSheetById(curIndex);
        if (sheet == null) {
            return;
        }

        rightToLeft = sheet.isRightToLeft();
        // A hidden first tab would draw nothing, so the scroll start moves to the next visible
        // tab.
        if (tabCount != 0 && firstVisible > -1 && tabs[firstVisible].isHidden()) {
            firstVisible = nextVisibleTab(firstVisible);
        }

        // Tab-area share: zoomRatio normally, the whole width when repainting is off but arrows
        // show, nothing when arrows are hidden; only the first case reserves the splitter.
        // Example: width 800, ratio 0.5 and a 6-pixel splitter give (int) 400.5 - 6 = 394.
        double ratio = repaintEnabled && arrowsVisible ? zoomRatio : arrowsVisible ? 1 : 0;
        int splitter = repaintEnabled && arrowsVisible ? HandleMetrics.splitterWidth : 0;
        int width = getWidth();
        int tabAreaWidth = (int) (width * ratio + 0.5) - splitter;
        int count = arrowButtons.length;
        if (arrowsVisible) {
            int buttonsWidth = 4 * HandleMetrics.tabHeight;
            visibleWidth = tabAreaWidth - buttonsWidth;
            int used = 0;
            int lastShown = 0;

            // Finds lastShown, the last position whose running width of visible tabs stays under
            // visibleWidth less endMargin.
            for (int k = firstVisible; k < tabCount; ++k) {
                CellRange tab = tabs[k];
                if (!tab.isHidden()) {
                    used += tabWidth(tab) + HandleMetrics.tabGap;
                }

                if (used >= visibleWidth - HandleMetrics.endMargin) {
                    break;
                }

                lastShown = k;
            }

            // atStart means nothing visible lies before firstVisible, atEnd that the last visible
            // tab fits. Back arrows 0 and 1 are enabled only off the start, forward arrows 2 and 3
            // only off the end, and leftOverflow is false only when both hold.
            boolean atStart = firstVisible == nextVisibleTab(-1);
            boolean atEnd = lastShown == previousVisibleTab(tabCount);
            if (atStart && atEnd) {
                leftOverflow = false;

                for (int k = 0; k < count; ++k) {
                    arrowButtons[k].setEnabled(false);
                }
            } else if (atStart && !atEnd) {
                leftOverflow = true;
                arrowButtons[0].setEnabled(false);
                arrowButtons[1].setEnabled(false);
                arrowButtons[2].setEnabled(true);
                arrowButtons[3].setEnabled(true);
            } else if (!atStart && atEnd) {
                leftOverflow = true;
                arrowButtons[0].setEnabled(true);
                arrowButtons[1].setEnabled(true);
                arrowButtons[2].setEnabled(false);
                arrowButtons[3].setEnabled(false);
            } else {
                leftOverflow = true;

                for (int k = 0; k < count; ++k) {
                    arrowButtons[k].setEnabled(true);
                }
            }

            int state = rightToLeft ? 7 : 3;
            // Buttons are re-added only when bit 1 of buttonState was clear, and repositioned when
            // the direction changed or the area is narrower than the buttons.
            if (buttonState != state || tabAreaWidth < buttonsWidth) {
                for (int k = 0; k < count; ++k) {
                    ArrowButton button = arrowButtons[k];
                    if ((buttonState & 1) == 0) {
                        add(button);
                    }

                    // Left to right button k sits at k * tabHeight; right to left at width -
                    // (count - k) * tabHeight. Example: width 800, tabHeight 20, four buttons,
                    // right to left: k = 0 at 720 and k = 3 at 780.
                    button.setBounds(rightToLeft ? width - (count - k) * HandleMetrics.tabHeight : k * HandleMetrics.tabHeight, 1, HandleMetrics.tabHeight, HandleMetrics.tabHeight);
                }

                buttonState = state | (rightToLeft ? 8 : 0) | (tabAreaWidth < buttonsWidth ? 16 : 0);
            }
        } else {
            // Arrows hidden: visibleWidth -1 stops tab painting and scrolling, and the buttons are
            // removed if they had been added.
            visibleWidth = -1;
            if ((buttonState & 1) != 0) {
                buttonState = 0;

                for (int k = 0; k < count; ++k) {
                    remove(arrowButtons[k]);
                }
            }
        }

        if (repaintEnabled) {
            // The splitter sits right after the tab area and tailPanel takes the rest, mirrored
            // right to left; with repainting off both get empty bounds.
            scrollArea.setBounds(rightToLeft ? width - tabAreaWidth - splitter : tabAreaWidth, 0, splitter, HandleMetrics.tabHeight);
            tailPanel.setBounds(rightToLeft ? 0 : tabAreaWidth + splitter, 0, width - tabAreaWidth - splitter, HandleMetrics.tabHeight);
        } else {
            scrollArea.setBounds(0, 0, 0, 0);
            tailPanel.setBounds(0, 0, 0, 0);
        }

        refreshTabs();
    }

    /**
     * Returns the first visible position after index, or index itself when there is none, so
     * callers detect the end by comparing with the argument. nextVisibleTab(-1) gives the first
     * visible tab.
     */
    protected int nextVisibleTab(int index) {
        for (int k = index + 1; k < tabCount; ++k) {
            if (!tabs[k].isHidden()) {
                return k;
            }
        }

        return index;
    }

    /**
     * Returns the nearest visible position before index, or -1. Positions at or beyond tabCount
     * are passed over rather than read, so tabCount or tabCount + 1 yields the last visible tab.
     */
    private int previousVisibleTab(int index) {
        for (int k = index - 1; k >= 0; --k) {
            if (k < tabCount && !tabs[k].isHidden()) {
                return k;
            }
        }

        return -1;
    }

    /**
     * Reports no hit, so the strip gets no mouse events, when the component helper's state 4
     * equals 2 or while the view's selection handler reports a sheet drag.
     */
    @Override
    public boolean contains(int x, int y) {
        if (sheetPanel != null && sheetPanel.getAppContext().componentHelper.checkState(4) != 2) {
            if (sheetPanel != null && sheetPanel.getSelectionHandler() != null && sheetPanel.getSelectionHandler().isSheetDrag()) {
                return false;
            }
            return super.contains(x, y);
        }
        return false;
    }

    /**
     * Alt alone switches sheets: to the next or previous visible tab, or with Shift through
     * selectNextTab and selectPreviousTab. With no modifier the strip scrolls one tab through
     * autoScroll, and any other combination goes to the view in its coordinates. Zero rotation or
     * scroll amount does nothing, and Alt switching is ignored while renaming.
     */
    @Override
    public void processMouseWheelEvent(MouseWheelEvent event) {
        super.processMouseWheelEvent(event);
        int scrollAmount = event.getScrollAmount();
        int wheelRotation = event.getWheelRotation();
        if (wheelRotation == 0) {
            return;
        }
        int direction = wheelRotation < 0 ? -1 : 1;
        boolean shiftDown = event.isShiftDown();
        boolean altDown = event.isAltDown();
        // Bit 2 of getModifiers is InputEvent.CTRL_MASK.
        boolean ctrlDown = (2 & event.getModifiers()) != 0;
        if (scrollAmount != 0) {
            if (altDown && !ctrlDown) {
                if (editor != null) {
                    return;
                }

                boolean normalMode = !sheetModel.getActiveSheet().isReferenceMode();
                if (direction == 1) {
                    if (shiftDown) {
                        selectNextTab(normalMode);
                        return;
                    }
                    selectNextVisible(normalMode);
                } else {
                    if (shiftDown) {
                        selectPreviousTab(normalMode);
                        return;
                    }
                    selectPreviousVisible(normalMode);
                }
            } else if (!altDown && !ctrlDown && !shiftDown) {
                if (direction == -1) {
                    scrollDirection = 2;
                } else if (direction == 1) {
                    scrollDirection = 1;
                }

                autoScroll();
            } else {
                sheetPanel.dispatchEvent(SwingUtilities.convertMouseEvent(this, event, sheetPanel));
            }
        }
    }

    /**
     * Press entry taking a point that the right-to-left branch measures against sheetPanel's
     * width. It ignores the press while another is armed or a rename cannot be committed, then
     * scrolls to the tab under the point and sets bits 1 and 2 together, so a drag starts without
     * waiting for hoverTimer.
     */
    public void onMousePressed(Point point) {
        int state = mouseState;
        int offset = (rightToLeft ? getWidth() - (sheetPanel.getWidth() - point.x) - 1 : point.x) - 4 * HandleMetrics.tabHeight;
        if ((state & 3) != 0 || editor != null && !finishEdit(false)) {
            return;
        }

        boolean referenceMode = sheetModel.getActiveSheet().isReferenceMode();
        boolean tipShown = sheetPanel != null && sheetPanel.hasCellTip();
        if (!referenceMode && !sheetPanel.commitEdit()) {
            return;
        }
        if (tipShown) {
            sheetPanel.refreshCellTip();
        }

        int index = tabIndexAt(offset);
        if (!isEnabled() || index == -1) {
            return;
        }

        if (index == -2) {
            return;
        }

        scrollToTab(index);
        mouseState = state | 1 | 2;
        hoverIndex = -1;
    }

    /**
     * Follows a pressed pointer. Before drag mode (bit 2), staying on the active tab only records
     * it, while reaching another tab stops hoverTimer, takes focus and starts drag mode. In drag
     * mode each new tab under the pointer moves the marker, scrolls one tab forward when the
     * marker would lie past the band, and updates the cursor while bit 8 is set.
     */
    public void onMouseDragged(Point point) {
        if ((mouseState & 3) == 0) {
            return;
        }
        int index = tabIndexAt((rightToLeft ? getWidth() - (sheetPanel.getWidth() - point.x) - 1 : point.x) - 4 * HandleMetrics.tabHeight);
        if (index == -1) {
            return;
        }
        if ((mouseState & 2) == 0) {
            if (index == activeIndex) {
                hoverIndex = index;
                return;
            }

            if (hoverTimer != null) {
                hoverTimer.stop();
            }

            requestFocus();
            mouseState |= 2;
            hoverIndex = -1;
        }

        if (index != hoverIndex) {
            hoverIndex = index;
            if (tabOffset(index) > visibleWidth) {
                setFirstVisible(nextVisibleTab(firstVisible));
            }

            repaintTabArea();
            if ((mouseState & 8) != 0) {
                updateCursor();
            }
        }
    }

    /**
     * Ends a press: bit 8 survives unless reset, and if a drag was in progress the band is
     * repainted and the view's editors cleared; focus and cursor are reset only with reset true
     * and bit 8 set.
     */
    public void finishPress(boolean reset) {
        int state = mouseState;
        int dragFlag = state & 8;
        if (hoverTimer != null) {
            hoverTimer.stop();
        }

        mouseState = reset ? 0 : dragFlag;
        if ((state & 2) != 0) {
            if (reset && dragFlag != 0) {
                transferFocus();
                updateCursor();
            }

            repaintTabArea();
            sheetPanel.clearEditors();
        }

    }

    /**
     * Answers drag-and-drop queries; only the low byte of action selects the case, and returning
     * this or null is the answer. The codes carry no names here, so each case is known only by
     * what it checks.
     */
    public Object handleDispatch(int action, Object data, Object extra) {
        switch ((byte) action) {
            case 3:
                // Returns this unless data is a SheetDropHandler and either bit 0x80 of the press
                // modifiers is set or the sheet is unprotected.
                if (!(data instanceof SheetDropHandler)) {
                    return this;
                }
                if ((DndManager.pressModifiers & 0x80) == 0 && sheetPanel.getSheet().isProtected()) {
                    return this;
                }
                return null;
            case 9:
                return getCursor();
            case 10: {
                boolean ctrlDown = (DndManager.pressModifiers & 0x80) != 0;
                JComponent active = DndManager.getActiveComponent();
                JComponent drop = DndManager.getDropComponent();
                int distance = hoverIndex - activeIndex;
                // With bit 0x80 set, returns this only when the hover equals activeIndex; without
                // it, when the hover is the active tab or the next one and the active and drop
                // components are the same. Example: active 2, hover 3, same component, no bit:
                // distance 1, so this.
                if (ctrlDown && distance == 0 || !ctrlDown && distance >= 0 && distance <= 1 && active == drop) {
                    return this;
                }
                return null;
            }
            case 14:
                // Sets bits 2 and 8, clears the marker and returns the drag cursor, or null for a
                // protected sheet.
                mouseState |= 0xa;
                hoverIndex = -1;
                updateCursor();
                return sheetPanel.getSheet().isProtected() ? null : getCursor();
            case 15:
                if ((mouseState & 1) == 0) {
                    return this;
                }
                if ((DndManager.pressModifiers & 0x400) == 0) {
                    return this;
                }
                return null;
            case 16:
                // The copy flag comes from bit 0x80 of the bits above 16 in action, which the byte
                // cast in the switch ignores.
                if ((action >> 16 & 0x80) != 0) {
                    mouseState |= 4;
                } else {
                    mouseState &= ~4;
                }

                updateCursor();
                return null;
            case 17:
                // Clears the drop marker if one is shown.
                if (hoverIndex >= 0) {
                    hoverIndex = -1;
                    repaintTabArea();
                }

                return null;
            default:
                return null;
        }
    }

    public boolean isCopyDrag() {
        return (mouseState & 4) != 0;
    }

    /**
     * Handles MOUSE_PRESSED (501), MOUSE_RELEASED (502) and MOUSE_ENTERED (504) after the
     * superclass has notified listeners. A press inside the band is hit-tested and routed to the
     * insert tab, the overflow tab, the context menu, renaming or a selection method; a release
     * ends a drag and applies any deferred activation change.
     */
    @Override
    public void processMouseEvent(MouseEvent event) {
        super.processMouseEvent(event);
        int state = mouseState;
        int modifiersEx = event.getModifiersEx();
        if (event.getID() == 501) {
            // Any press on the strip resets an active view mode, even one outside the band.
            if (sheetPanel.isModeActive()) {
                sheetPanel.resetMode();
            }

            int offset = (rightToLeft ? getWidth() - event.getX() - 1 : event.getX()) - 4 * HandleMetrics.tabHeight;
            // offset is measured from the end of the button squares, so presses on the buttons or
            // past the band stop here.
            if (offset < 0 || offset > visibleWidth) {
                return;
            }
            // A press is ignored while another is still armed, or when a rename in progress is
            // rejected by finishEdit.
            if ((state & 3) != 0 || editor != null && !finishEdit(false)) {
                return;
            }

            boolean referenceMode = sheetModel.getActiveSheet().isReferenceMode();
            // modifiersEx bit 0x400 is BUTTON1_DOWN_MASK, the left button.
            if (UIConstants.OS == 1 && (modifiersEx & 0x400) != 0) {
                ShellMethods.postICEvent(this, 2);
            }

            boolean tipShown = sheetPanel.hasCellTip();
            if (tipShown) {
                sheetPanel.refreshCellTip();
            }

            int index = hitTest(offset, event.getY());
            if (!isEnabled() || index == -1) {
                return;
            }

            if (index == -2) {
                // The insert tab acts only on a non-popup click with the document unlocked, no
                // cell input, no active edit component, insertion allowed and no cell tip;
                // afterwards the task panel registered under 67 is refreshed if it is an
                // ObjectTaskPane.
                if (!EBeanUtilities.isPopupTrigger(event) && sheetModel.getDocument().getLockState() == 0
                        && !sheetModel.getActiveSheet().isInputActive() && sheetPanel.getAppContext().getEditState().activeComponent == null
                        && sheetPanel.getAppContext().getOptions().isInsertAllowed() && !sheetPanel.hasCellTip()) {
                    deleteSheet(null);
                    ITaskPanel panel = sheetPanel.getAppContext().getTaskPaneManager().getTaskPanel(67);
                    if (panel instanceof ObjectTaskPane) {
                        ((ObjectTaskPane) panel).refresh();
                    }

                    return;
                }
                return;
            }

            // The overflow tab opens the tab-list dialog on a non-popup click.
            if (index == -3) {
                if (EBeanUtilities.isPopupTrigger(event)) {
                    return;
                }

                showTabMenu(event.getX(), event.getY());
                return;
            }

            int active = activeIndex;
            boolean mirrored = rightToLeft;
            // Popup trigger: reference mode only moves the selection; otherwise the clicked tab
            // becomes active without collapsing a multi-selection, and on an odd click count the
            // context menu opens with 9 or 8 chosen by whether several tabs are selected. The menu
            // is skipped if activation changed the view's mirroring.
            if (EBeanUtilities.isPopupTrigger(event)) {
                if (referenceMode) {
                    if (index != active) {
                        selectTabAt(index);
                    }

                    return;
                }

                if (index != active) {
                    switchToTab(index, false, true, true);
                }

                if ((event.getClickCount() & 1) != 0) {
                    sheetPanel.commitEdit();
                    sheetPanel.getTextEditor().stopEdit();
                    if (mirrored == sheetPanel.isMirrored()) {
                        IShapeMediator mediator = sheetPanel.getSelectionMediator();
                        if (sheetPanel.getChartControl() != null) {
                            mediator = sheetPanel.getChartControl().getMediator();
                        }

                        if (mediator != null) {
                            ISolidObject[] selectedObjects = mediator.getSelectedObjects();
                            // With exactly one selected object of type 3 whose data is a
                            // ChartObject, the chart's inner selection is cleared and the mediator
                            // resynchronised to that object before the menu appears.
                            if (selectedObjects != null && selectedObjects.length == 1 && selectedObjects[0].getObjectType() == 3
                                    && selectedObjects[0].getDataByPointer() instanceof ChartObject) {
                                mediator.setObjectSelected(true);
                                ChartControl control = ((ChartObject) selectedObjects[0].getDataByPointer()).getChartEditor();
                                control.setStrokeWidth(-1);
                                control.getMediator().deSelectAll();
                                control.setStrokeWidth(-1);
                                mediator.synchronizeState(selectedObjects[0]);
                            }

                            if (sheetPanel.getChartControl() != null && selectedObjects == null) {
                                mediator.deSelectAll();
                            }
                        }

                        new ShapeContextMenu(sheetPanel.getAppContext()).showAt(hasMultipleFlagged() ? 9 : 8, this, event.getX(), event.getY());
                        if (sheetPanel.getAppContext().lookup("mainChartEditor") != null) {
                            sheetPanel.getAppContext().getCommands().setCommandState(43, 4);
                        }
                    }
                }

                return;
            }

            // Left button: an even click count renames, an odd one selects or arms a drag.
            if ((modifiersEx & 0x400) != 0) {
                boolean ctrlDown = (modifiersEx & 0x80) != 0;
                boolean startDrag = false;
                int first = firstVisible;
                if (ctrlDown && tipShown) {
                    return;
                }

                // A double-click on a protected sheet only shows the message; on the active tab
                // outside reference mode it scrolls the tab into view and starts renaming.
                if ((event.getClickCount() & 1) == 0) {
                    if (sheetPanel.getSheet().isProtected()) {
                        MessageBox.show("w11414");
                    } else if (!referenceMode && index == active) {
                        scrollToTab(index);
                        beginRename();
                    }
                } else if (index == active) {
                    // A press on the active tab arms a drag, and focus goes to the text editor
                    // when the sheet has selected shapes, view mode is 1 or action 360 is
                    // selected; otherwise to the view, after re-selecting the tab in reference
                    // mode.
                    startDrag = true;
                    boolean textFocus;
                    if (!((SheetShapeModel) sheetPanel.getEditTarget().getShapeModel()).hasSelection()) {
                        int viewMode = sheetPanel.getAppContext().getViewMode();
                        sheetPanel.getAppContext();
                        textFocus = viewMode == 1 || sheetPanel.getAppContext().getActionManager().isSelected(360);
                    } else {
                        textFocus = true;
                    }

                    if (!textFocus) {
                        if (referenceMode) {
                            selectTabAt(index);
                        }

                        sheetPanel.requestFocusInWindow();
                    } else {
                        sheetPanel.getTextEditor().requestFocus();
                    }
                } else if (ctrlDown) {
                    // Ctrl-click toggles the tab only outside reference mode.
                    if (!referenceMode) {
                        sheetPanel.getAppContext().getActionManager().fire(360);
                        toggleSelection(index);
                    }
                } else if ((modifiersEx & 0x40) != 0) {
                    // modifiersEx 0x40 is SHIFT_DOWN_MASK: reference mode extends from the active
                    // tab, normal mode selects the span.
                    if (referenceMode) {
                        extendSelectionTo(index);
                    } else {
                        sheetPanel.getAppContext().getActionManager().fire(360);
                        selectRangeTo(index);
                    }
                } else if (!referenceMode) {
                    // Plain click in normal mode: ignoreSelection keeps onSelectionChanged from
                    // flipping activation states, which the release branch does instead, and the
                    // drag is armed as for the active tab.
                    startDrag = true;
                    ignoreSelection = true;
                    activateTab(index);
                    scrollToTab(index);
                    ITaskPanel panel = sheetPanel.getAppContext().getTaskPaneManager().getTaskPanel(67);
                    if (panel instanceof ObjectTaskPane) {
                        ((ObjectTaskPane) panel).refresh();
                    }

                    AppContext2 context = null;
                    if (sheetPanel != null) {
                        context = sheetPanel.getAppContext();
                    }

                    ActionInfo[] actions = null;
                    if (context != null && context.getEditState() != null) {
                        actions = context.getEditState().getActions(-1);
                    }

                    // Flag 48 of the first edit-state action is set to whether neither action's
                    // document is locked; it is only touched when both actions and their views
                    // exist.
                    if (actions != null && actions.length == 2 && actions[0] != null && actions[0].view != null
                            && actions[1] != null && actions[1].view != null) {
                        SpreadsheetView firstView = actions[0].view.getSpreadsheet();
                        SpreadsheetView secondView = actions[1].view.getSpreadsheet();
                        if (firstView != null && secondView != null) {
                            actions[0].setFlag(48, !firstView.getDocument().isLocked() && !secondView.getDocument().isLocked());
                        }
                    }
                } else {
                    // In reference mode the tab is added through selectTabAt and an active
                    // TextCellEditor's status text is updated.
                    selectTabAt(index);
                    if (sheetPanel.getAppContext().getActiveEditor() instanceof TextCellEditor) {
                        ((TextCellEditor) sheetPanel.getAppContext().getActiveEditor()).getView().setStatusText("\u952e\u5165");
                    }
                }

                // The drag is armed only when the click did not scroll the strip, the sheet is not
                // in reference mode and the mirroring did not change; Ctrl adds copy bit 4 to
                // press bit 1. On an unprotected sheet hoverTimer then turns a press held for 500
                // ms into a drag.
                if (startDrag && first == firstVisible && !referenceMode && mirrored == sheetPanel.isMirrored()) {
                    mouseState = state | (ctrlDown ? 5 : 1);
                    if (!sheetPanel.getSheet().isProtected()) {
                        if (hoverTimer == null) {
                            hoverTimer = new Timer(500, this);
                        }

                        hoverTimer.start();
                    }
                }
            }
        } else if (event.getID() == 502) {
            // 0x1c00 is BUTTON1, BUTTON2 and BUTTON3_DOWN_MASK together, so cleanup waits until no
            // button is held.
            if ((modifiersEx & 0x1c00) == 0) {
                if (hoverTimer != null) {
                    hoverTimer.stop();
                }

                mouseState = 0;
                if ((state & 2) != 0) {
                    transferFocus();
                    updateCursor();
                    repaintTabArea();
                    sheetPanel.clearEditors();
                }
            }

            // Deferred activation change from a plain click: when the sheet id changed, the old
            // sheet gets state 2 and the edit target state 1, but only where
            // SheetUtils.getRowLimitType gives 0 for the new id; prevIndex and ignoreSelection are
            // reset either way.
            if (curIndex != prevIndex) {
                if (SheetUtils.getRowLimitType(curIndex) == 0) {
                    sheetPanel.getSheet().getSheetById(prevIndex).setActivationState(2);
                    sheetPanel.getEditTarget().setActivationState(1);
                }

                prevIndex = curIndex;
                ignoreSelection = false;
            }
        } else if (event.getID() == 504) {
            // Entering the strip resets the cursor to the default.
            setCursor(Cursor.getDefaultCursor());
        }

    }

    /**
     * Opens the tab-list dialog at x, y with the visible titles and the active title, under the
     * same guards as the insert tab: unlocked document, no cell input, no active edit component,
     * insertion allowed and no cell tip.
     */
    public void showTabMenu(int x, int y) {
        if (sheetModel.getDocument().getLockState() == 0 && !sheetModel.getActiveSheet().isInputActive()
                && sheetPanel.getAppContext().getEditState().activeComponent == null
                && sheetPanel.getAppContext().getOptions().isInsertAllowed() && !sheetPanel.hasCellTip()) {
            DefaultListModel model = new DefaultListModel<>();

            for (int k = 0; k < tabCount; ++k) {
                if (!tabs[k].isHidden()) {
                    model.addElement(tabs[k].getTitle());
                }
            }

            contextMenu = new AutoCompleteDialog(sheetPanel.getAppContext().getMainFrame(), sheetPanel.getAppContext(), model, this, tabs[activeIndex].getTitle());
            contextMenu.showAt(x, y);
        }
    }

    public int getHoverIndex() {
        return hoverIndex;
    }

    /**
     * Cancels a drag from outside: only with bit 2 set, clearing every bit, giving up focus and
     * restoring the cursor; the band is not repainted here.
     */
    public void endDragState() {
        if ((mouseState & 2) != 0) {
            if (hoverTimer != null) {
                hoverTimer.stop();
            }

            mouseState = 0;
            transferFocus();
            updateCursor();
        }
    }

    /**
     * Does nothing when the document's lock state is not 0. super.processKeyEvent is not called,
     * so key listeners and key bindings on this component receive no events.
     */
    @Override
    protected void processKeyEvent(KeyEvent event) {
        if (sheetModel.getDocument().getLockState() != 0) {
            return;
        }
        // the Ctrl key switches the drag cursor between move and copy
        if (event.getKeyCode() == 17) {
            int id = event.getID();
            // 402 is KEY_RELEASED and 401 KEY_PRESSED; 17 is VK_CONTROL.
            if (id == 402) {
                mouseState &= ~4;
                updateCursor();
            } else if (id == 401) {
                mouseState |= 4;
                updateCursor();
            }
        }
    }

    /**
     * Outside a drag (bits 2 and 8 clear) the frame's cursor is reported; during a drag the cursor
     * chosen by updateCursor applies.
     */
    @Override
    public Cursor getCursor() {
        if ((mouseState & 0xa) == 0) {
            Frame frame = EBeanUtilities.getFrame(this);
            if (frame != null) {
                return frame.getCursor();
            }
        }
        return super.getCursor();
    }

    /**
     * While bit 2 or 8 is set, picks the copy or move cursor, plural when several tabs are
     * selected; otherwise null, which restores the inherited cursor. The cursor is replaced only
     * when the kind changes, so a switch between single and plural within one kind keeps the old
     * one.
     */
    private void updateCursor() {
        Cursor cursor = null;
        int state = 0;
        if ((mouseState & 0xa) != 0) {
            if ((mouseState & 4) != 0) {
                state = 2;
                if (hasMultipleFlagged()) {
                    if (copySheetsCursor == null) {
                        copySheetsCursor = ImageLoader.getCursor(2130, SheetUtil.cursorOffset, "copy sheets", 0);
                    }

                    cursor = copySheetsCursor;
                } else {
                    if (copySheetCursor == null) {
                        copySheetCursor = ImageLoader.getCursor(1053, SheetUtil.cursorOffset, "copy sheet", 0);
                    }

                    cursor = copySheetCursor;
                }
            } else {
                state = 1;
                if (hasMultipleFlagged()) {
                    if (moveSheetsCursor == null) {
                        moveSheetsCursor = ImageLoader.getCursor(2129, SheetUtil.cursorOffset, "move sheets", 0);
                    }

                    cursor = moveSheetsCursor;
                } else {
                    if (moveSheetCursor == null) {
                        moveSheetCursor = ImageLoader.getCursor(1058, SheetUtil.cursorOffset, "move sheet", 0);
                    }

                    cursor = moveSheetCursor;
                }
            }
        }

        if (state != cursorState) {
            cursorState = state;
            setCursor(cursor);
        }

    }

    /**
     * x of the tab at index from the band start: tabSlant plus the width and gap of each visible
     * tab from firstVisible up to it. Example: tabSlant 8, gap 10 and two visible tabs of 50 give
     * 8 + 60 + 60 = 128. tabOffset(tabCount) is the full width from firstVisible.
     */
    private int tabOffset(int index) {
        int offset = HandleMetrics.tabSlant;

        for (int k = firstVisible; k < index; ++k) {
            int width = tabWidth(tabs[k]);
            if (width > 0) {
                offset += width + HandleMetrics.tabGap;
            }
        }

        return offset;
    }

    /**
     * Maps a band x to a tab position for pressing and dragging. A point more than 4 pixels left
     * of the band scrolls back one tab and returns the new first tab. Otherwise widths are
     * subtracted until x turns negative and the last visible tab passed wins; a point past every
     * tab gives one beyond the last visible position. Example: first 0, widths 50, gap 10, x 75:
     * tab 0 leaves 15, tab 1 leaves -45, so 1.
     */
    private int tabIndexAt(int x) {
        int index = firstVisible;
        if (x < -4 && index > 0) {
            setFirstVisible(previousVisibleTab(index));
            return firstVisible;
        }
        for (int k = index; k < tabCount && x >= 0; ++k) {
            int width = tabWidth(tabs[k]);
            if (width > 0) {
                index = k;
                x -= width + HandleMetrics.tabGap;
            }
        }

        if (x >= 0) {
            index = previousVisibleTab(tabCount) + 1;
        }

        return index;
    }

    // returns a tab index, -1 for nothing, -2 for the insert tab and -3 for the overflow tab
    private int hitTest(int x, int y) {
        // First region: the insert tab painted at bodyStart. Slanted sides have a run of half the
        // height, so a point in the left gap belongs to the tab on its left when offset - tabInset
        // < (tabHeight - y) / 2, and to the insert tab when offset >= y / 2.
        int blankWidth = tabWidth(blankTab);
        if (x > bodyStart && x < bodyStart + blankWidth + 2 * HandleMetrics.tabGap) {
            int offset = x - bodyStart;
            if (offset < HandleMetrics.tabGap) {
                if (tabCount != 0 && offset - HandleMetrics.tabInset < (HandleMetrics.tabHeight - y) / 2) {
                    // That left neighbour is the overflow tab when tabs overflow, else the last
                    // tab whose sheet is not hidden.
                    if (leftOverflow) {
                        return -3;
                    }
                    int last;
                    for (last = tabCount - 1; sheetModel.getSheetById(sheetModel.getActiveSheetIdFor(last)).isHidden(); --last) {
                    }

                    return last;
                }
                if (offset >= y / 2) {
                    return -2;
                }
                return -1;
            }
            if (offset > blankWidth + HandleMetrics.tabGap) {
                offset -= blankWidth + HandleMetrics.tabGap;
                if (tabCount != 0 && offset - HandleMetrics.tabInset < (HandleMetrics.tabHeight - y) / 2) {
                    return -2;
                }

                if (offset >= y / 2) {
                    return -1;
                }
            }

            if (offset - (blankWidth + HandleMetrics.tabGap) <= 0) {
                return -2;
            }
            return -1;
        }
        // Between the arrows and the insert tab lies the overflow tab, present only with
        // leftOverflow.
        if (leftOverflow && x > arrowEdge && x < bodyStart + HandleMetrics.tabGap) {
            return -3;
        }
        for (int k = firstVisible; k < tabCount; ++k) {
            int width = tabWidth(tabs[k]);
            if (width > 0) {
                // In the gap before tab k the point lies under k's left slant or the previous
                // tab's right slant. For the active tab and position 1 k's own slant is tested
                // first, for the others the previous tab's; paint draws tabs right to left with
                // the active one last, so this follows the edge drawn on top.
                if (x < HandleMetrics.tabGap) {
                    int previous = previousVisibleTab(k);
                    if (k != 1 && k != activeIndex) {
                        if (previous != -1 && x - HandleMetrics.tabInset < (HandleMetrics.tabHeight - y) / 2) {
                            return previous;
                        }

                        if (x >= y / 2) {
                            return k;
                        }
                    } else {
                        if (x >= y / 2) {
                            return k;
                        }

                        if (previous != -1 && x - HandleMetrics.tabInset < (HandleMetrics.tabHeight - y) / 2) {
                            return previous;
                        }
                    }

                    return -1;
                }

                x -= width + HandleMetrics.tabGap;
                if (x <= 0) {
                    return k;
                }
            }
        }

        // Past the last tab, a point under its right slant still belongs to the last visible tab.
        if (x <= HandleMetrics.tabGap && x - HandleMetrics.tabInset < (HandleMetrics.tabHeight - y) / 2) {
            return previousVisibleTab(tabCount + 1);
        }
        return -1;
    }

    /**
     * Draws one tab as a six-point outline: top-left, a point on the left slant, bottom-left,
     * bottom-right, a point on the right slant and top-right, with y 0 at the top edge. index -2
     * is the insert tab and -3 the overflow tab, while x -1 draws only the right edge of the tab
     * before firstVisible at the band start. Ribbon style hands over to paintTabAlt once the
     * outline is computed.
     */
    private void paintTab(Graphics graphics, int index, int x, CellRange tab, Color lineColor) {
        boolean active;
        boolean leftEdge;
        boolean rightEdge;

        if (index == -2) {
            active = false;
            leftEdge = false;
            rightEdge = true;
        } else if (index == -3) {
            active = false;
            leftEdge = false;
            rightEdge = false;
        } else {
            // A non-active tab's left slant is shortened (slantWidth in, slantHeight down) unless
            // it is the first visible tab, and its right slant is shortened when the next visible
            // tab is the active one; the active tab keeps both slants full.
            active = index == activeIndex;
            leftEdge = active || previousVisibleTab(index) == -1;
            rightEdge = active || nextVisibleTab(index) != activeIndex;
        }

        boolean highlighted = active || tab.isSelected();
        int left = (x < 0 ? 0 : x) + 4 * HandleMetrics.tabHeight;
        int[] xs = polyX;
        if (xs == null) {
            xs = polyX = new int[6];
        }

        int[] ys = polyY;
        if (ys == null) {
            ys = polyY = new int[6];
        }

        int slantEnd;
        int right;
        if (x >= 0) {
            slantEnd = left + HandleMetrics.tabSlant;
            xs[0] = left;
            ys[0] = active ? 0 : 1;
            xs[1] = left + (leftEdge ? 0 : HandleMetrics.slantWidth);
            ys[1] = leftEdge ? 1 : HandleMetrics.slantHeight + 1;
            xs[2] = slantEnd;
            ys[2] = HandleMetrics.tabHeight - 1;
            // The insert tab is as wide as its icon; other tabs use tabWidth plus inset and gap.
            right = left + (index == -2 ? arrowImage.getWidth(this) : tabWidth(tab)) + (HandleMetrics.tabInset + HandleMetrics.tabGap);
            xs[3] = right;
            ys[3] = HandleMetrics.tabHeight - 1;
            xs[4] = right + (rightEdge ? HandleMetrics.tabSlant : HandleMetrics.tabSlant - HandleMetrics.slantWidth);
            ys[4] = rightEdge ? 1 : HandleMetrics.slantHeight + 1;
            xs[5] = right + HandleMetrics.tabSlant;
            ys[5] = active ? 0 : 1;
        } else {
            slantEnd = 4 * HandleMetrics.tabHeight;
            xs[0] = slantEnd;
            ys[0] = active ? 0 : 1;
            xs[1] = slantEnd;
            ys[1] = HandleMetrics.tabHeight - 1;
            xs[2] = slantEnd;
            ys[2] = HandleMetrics.tabHeight - 1;
            right = HandleMetrics.tabInset + 4 * HandleMetrics.tabHeight;
            xs[3] = right;
            ys[3] = HandleMetrics.tabHeight - 1;
            xs[4] = right + (rightEdge ? HandleMetrics.tabSlant : HandleMetrics.tabSlant - HandleMetrics.slantWidth);
            ys[4] = rightEdge ? 1 : HandleMetrics.slantHeight + 1;
            xs[5] = right + HandleMetrics.tabSlant;
            ys[5] = active ? 0 : 1;
        }

        int width = getWidth();
        int direction = 1;
        // Right to left every point is mirrored to width - x - 1, and direction flips the sign of
        // the small offsets used below.
        if (rightToLeft) {
            direction = -1;

            for (int k = 0; k < 6; ++k) {
                xs[k] = width - xs[k] - 1;
            }
        }

        if (sheetPanel.getAppContext().ribbonStyle) {
            paintTabAlt(graphics, index, x, tab, active, lineColor, xs, ys, left, right, width);
            return;
        }

        // Fill: uncoloured tabs use the object background, and coloured tabs show their colour
        // only when not highlighted.
        Color fill = tab.getTabColor();
        if (fill == null) {
            fill = UIConstants.OBJECT_BACKCOLOR;
        } else if (highlighted) {
            fill = UIConstants.WINDOW_BACKCOLOR;
        }

        graphics.setColor(fill);
        graphics.fillPolygon(xs, ys, 6);
        graphics.setColor(tab.getTabColor());
        // Three lines in the tab colour form a strip along the bottom edge.
        graphics.drawLine(xs[2] + 3 * direction, ys[3] - 2 * direction, xs[3] - 6 * direction, ys[3] - 2 * direction);
        graphics.drawLine(xs[2] + 3 * direction, ys[3] - 1 * direction, xs[3] - 6 * direction, ys[3] - 1 * direction);
        graphics.drawLine(xs[2] + 3 * direction, ys[3], xs[3] - 6 * direction, ys[3]);
        graphics.setColor(UIConstants.OBJECT_FONTCOLOR);
        if (index != -2 || sheetPanel.getAppContext().getOptions().isInsertTabVisible()) {
            graphics.drawLine(xs[1], ys[1], xs[2], ys[2]);
            graphics.drawLine(xs[3], ys[3], xs[4], ys[4]);
        }

        // Highlighted tabs use the window font colour; an unhighlighted tab without its own text
        // colour gets white text on a dark fill, where 2.5R + 5G + B is at most 515. Example: blue
        // (0, 0, 255) scores 255 and gets white; yellow (255, 255, 0) scores 1912.5 and does not.
        if (highlighted) {
            graphics.setColor(UIConstants.WINDOW_FONTCOLOR);
        } else if (tab.getTextColor() == null && fill != null
                && 2.5 * fill.getRed() + 5 * fill.getGreen() + fill.getBlue() <= 515.0) {
            graphics.setColor(Color.WHITE);
        } else {
            graphics.setColor(tab.getTextColor());
        }

        // The active tab's title is skipped while renaming, because the field covers it, and the
        // edge-only call with x -1 draws no text.
        if (x >= 0 && (index != activeIndex || editor == null)) {
            int fontHeight = EBeanUtilities.getFontHeight(tabFont, 0);
            if (index == -2) {
                if (sheetPanel.getAppContext().getOptions().isInsertTabVisible()) {
                    Image image = arrowImage;
                    if (!sheetPanel.getAppContext().getOptions().isInsertAllowed() || sheetPanel.isProtectedView()) {
                        image = ((ImageIcon) EBeanUtilities.createDisabledImage(this, new ImageIcon(arrowImage))).getImage();
                    }

                    graphics.drawImage(image, rightToLeft ? width - right + HandleMetrics.tabInset : left + HandleMetrics.tabGap + 2,
                            HandleMetrics.tabHeight - fontHeight >> 1, arrowImage.getWidth(this), arrowImage.getHeight(this), this);
                }
            } else {
                EBeanUtilities.paintText(graphics, tab.getTitle(), rightToLeft ? width - right + HandleMetrics.tabInset : left + HandleMetrics.tabGap + 2,
                        HandleMetrics.tabHeight - fontHeight >> 1, tabFont, 0);
            }
        }

        // The bottom line runs in lineColor between the slant ends; for the insert tab only while
        // the option shows it.
        graphics.setColor(lineColor);
        if (index != -2 || sheetPanel.getAppContext().getOptions().isInsertTabVisible()) {
            if (rightToLeft) {
                graphics.drawLine(width - slantEnd, HandleMetrics.tabHeight - 1, width - right, HandleMetrics.tabHeight - 1);
            } else {
                graphics.drawLine(slantEnd, HandleMetrics.tabHeight - 1, right, HandleMetrics.tabHeight - 1);
            }
        }

        // A solid underline marks the active tab and a dotted one other selected tabs; the tab
        // being renamed gets none, and the previous stroke is put back after the dotted line.
        if (highlighted && tab != editingTab && x >= 0) {
            graphics.setColor(UIConstants.WINDOW_FONTCOLOR);
            if (active) {
                graphics.drawLine(xs[2] + 5 * direction, ys[3] - 2, xs[3] - 3 * direction, ys[3] - 2);
            } else {
                Graphics2D graphics2d = (Graphics2D) graphics;
                BasicStroke stroke = (BasicStroke) graphics2d.getStroke();
                graphics2d.setStroke(dashStroke);
                graphics2d.drawLine(xs[2] + 5 * direction, ys[3] - 2, xs[3] - 3 * direction, ys[3] - 2);
                graphics2d.setStroke(stroke);
            }
        }
    }

    /**
     * Ribbon-style drawing on the outline from paintTab. Selected tabs are filled with their
     * colour at alpha 100, or white, the active one as a gradient from white; unselected coloured
     * tabs get a solid fill. Separators use the ribbon line colour, and selected tabs get a bottom
     * line in strokeFactory's first stroke.
     */
    private void paintTabAlt(Graphics graphics, int index, int x, CellRange tab, boolean active, Color lineColor, int[] xs, int[] ys, int left, int right, int width) {
        Color color = tab.getTabColor();
        if (tab.isSelected()) {
            if (color != null) {
                graphics.setColor(ColorUtil.getColor(color.getRed(), color.getGreen(), color.getBlue(), 100));
            } else {
                graphics.setColor(Color.white);
            }

            if (active) {
                EBeanUtilities.drawHorizontalGradient(graphics, xs[2] - 2, 0, xs[3] - xs[2] + 6, HandleMetrics.tabHeight, Color.white, graphics.getColor());
            } else {
                graphics.fillRect(xs[2] - 2, 1, xs[3] - xs[2] + 6, HandleMetrics.tabHeight - 1);
            }
        } else if (color != null) {
            graphics.setColor(color);
            graphics.fillRect(xs[2] - 1, 2, xs[3] - xs[2] + 3, HandleMetrics.tabHeight - 2);
        }

        graphics.setColor(RUIConstants.SS_SHEETTABBAR_LINE_COLOR);
        if (active) {
            graphics.drawLine(xs[2] - 3, ys[2], xs[2] - 3, ys[4]);
            graphics.drawLine(xs[3] + 3, ys[3], xs[3] + 3, ys[4] - 1);
        } else if (index != -2 || sheetPanel.getAppContext().getOptions().isInsertTabVisible()) {
            graphics.drawLine(xs[3] + 3, ys[3] - 2, xs[3] + 3, ys[4] + 2);
        }

        if (tab.isSelected()) {
            graphics.setColor(RUIConstants.SS_SHEETTABBAR_SELECT_LINE_COLOR);
            Stroke stroke = ((Graphics2D) graphics).getStroke();
            ((Graphics2D) graphics).setStroke(strokeFactory.getStrokes()[0]);
            graphics.drawLine(xs[2] - 3, ys[3], xs[3] + 3, ys[3]);
            ((Graphics2D) graphics).setStroke(stroke);
        }

        int fontHeight = EBeanUtilities.getFontHeight(tabFont, 0);
        // Text colour precedence: active, then selected, then the tab's own text colour, then
        // white on a dark fill by the same 515 test as paintTab, then the header colour.
        if (active) {
            graphics.setColor(RUIConstants.SS_SHEETTABBAR_SELECT_FONT_COLOR);
        } else if (tab.isSelected()) {
            graphics.setColor(PaintGraphics.headFore);
        } else if (tab.getTextColor() != null) {
            graphics.setColor(tab.getTextColor());
        } else if (tab.getTextColor() == null && color != null
                && 2.5 * color.getRed() + 5 * color.getGreen() + color.getBlue() <= 515.0) {
            graphics.setColor(Color.WHITE);
        } else {
            graphics.setColor(PaintGraphics.headFore);
        }

        if (index == -2 && sheetPanel.getAppContext().getOptions().isInsertTabVisible()) {
            Image image = arrowImage;
            if (!sheetPanel.getAppContext().getOptions().isInsertAllowed() || sheetPanel.isProtectedView()) {
                image = ((ImageIcon) EBeanUtilities.createDisabledImage(this, new ImageIcon(arrowImage))).getImage();
            }

            graphics.drawImage(image, rightToLeft ? width - right + HandleMetrics.tabInset : left + HandleMetrics.tabGap + 2, HandleMetrics.tabHeight - fontHeight >> 1,
                    arrowImage.getWidth(this), arrowImage.getHeight(this), this);
        } else if (x > -1 && (index != activeIndex || editor == null)) {
            // The title sits half the spare height down, two pixels lower when UIConstants.OS is
            // 1.
            int space = HandleMetrics.tabHeight - fontHeight;
            EBeanUtilities.paintText(graphics, tab.getTitle(), rightToLeft ? width - right + HandleMetrics.tabInset : left + HandleMetrics.tabGap + 2,
                    UIConstants.OS == 1 ? (space >> 1) + 2 : space >> 1, tabFont, 0);
        }

    }

    /**
     * Paints the tab band when the clip touches it, otherwise, or before layout, only the
     * children. Tabs are measured forward from firstVisible to find how many fit, then painted
     * backward from the right so each tab covers its right neighbour, the active tab last,
     * followed by the drop marker.
     */
    @Override
    public void paint(Graphics graphics) {
        if (visibleWidth <= 0) {
            paintChildren(graphics);
            return;
        }
        Rectangle clipBounds = graphics.getClipBounds();
        int areaStart = rightToLeft ? getWidth() - 4 * HandleMetrics.tabHeight - visibleWidth : 4 * HandleMetrics.tabHeight;
        if (clipBounds.x < areaStart + visibleWidth && clipBounds.x + clipBounds.width > areaStart) {
            graphics.setColor(sheetPanel.getAppContext().ribbonStyle ? PaintGraphics.sheetTabBack : UIConstants.OBJECT_BACKCOLOR);
            // The fill covers the whole component, buttons included, which is why children are
            // repainted at the end when the clip reaches past the band.
            graphics.fillRect(0, 1, getWidth(), getHeight());
            Color lineColor = UIConstants.OBJECT_DARKER_BACKCOLOR;
            graphics.setColor(sheetPanel.getAppContext().ribbonStyle ? RUIConstants.SS_SHEETTABBAR_LINE_COLOR : lineColor);
            if (rightToLeft) {
                graphics.drawLine(getWidth() - visibleWidth - 4 * HandleMetrics.tabHeight, 0, getWidth(), 0);
            } else {
                graphics.drawLine(0, 0, visibleWidth + 4 * HandleMetrics.tabHeight, 0);
            }

            int x = 0;
            int activeX = -1;
            int lastShown = 0;
            // A -1 scroll start, possible after refreshTabs on an empty list, is reset to 0.
            if (firstVisible < 0) {
                firstVisible = 0;
            }

            // Same budget as scrollToTab and autoScroll: band width less endMargin and, with
            // overflow, room for the ellipsis tab.
            int available = visibleWidth - HandleMetrics.endMargin - (leftOverflow ? tabWidth(ellipsisTab) + HandleMetrics.tabGap : 0);

            for (int k = firstVisible; k < tabCount; ++k) {
                CellRange tab = tabs[k];
                // Hidden tabs add nothing; the loop stops at the first tab that would cross the
                // budget, leaving x as the width of the tabs that fit.
                if (!tab.isHidden() && x + tabWidth(tab) + HandleMetrics.tabGap < available) {
                    x += tabWidth(tab) + HandleMetrics.tabGap;
                } else if (x + tabWidth(tab) + HandleMetrics.tabGap >= available) {
                    break;
                }

                lastShown = k;
            }

            // The insert tab goes right after the tabs, after the ellipsis tab when overflowing;
            // bodyStart and arrowEdge record those offsets for hitTest.
            if (leftOverflow) {
                x += tabWidth(ellipsisTab) + HandleMetrics.tabGap;
            }

            paintTab(graphics, -2, x, blankTab, lineColor);
            bodyStart = x;
            if (leftOverflow) {
                x -= tabWidth(ellipsisTab) + HandleMetrics.tabGap;
                arrowEdge = x;
                paintTab(graphics, -3, x, ellipsisTab, lineColor);
            }

            // paint from right to left so that overlapping edges stack correctly; the active tab goes last
            for (int k = lastShown; k >= firstVisible; --k) {
                CellRange tab = tabs[k];
                if (!tab.isHidden()) {
                    x -= tabWidth(tab) + HandleMetrics.tabGap;
                    if (k == activeIndex) {
                        activeX = x;
                    } else {
                        paintTab(graphics, k, x, tab, lineColor);
                    }
                }
            }

            // The visible tab before firstVisible is drawn with x -1, showing only its right edge
            // at the band start.
            int previous = previousVisibleTab(firstVisible);
            if (previous != -1) {
                paintTab(graphics, previous, -1, tabs[previous], lineColor);
            }

            if (activeX >= 0) {
                paintTab(graphics, activeIndex, activeX, tabs[activeIndex], lineColor);
            }

            // Drop marker: four rows narrowing from 7 pixels to 1 form a small triangle near the
            // hovered tab's left slant, drawn only in drag mode, on an unprotected sheet and
            // inside the band.
            if ((mouseState & 2) > 0 && hoverIndex >= firstVisible && !sheetPanel.getSheet().isProtected()) {
                int markerOffset = tabOffset(hoverIndex) - (HandleMetrics.slantWidth - 2);
                if (markerOffset < visibleWidth) {
                    int markerX = markerOffset + 4 * HandleMetrics.tabHeight;
                    if (rightToLeft) {
                        markerX = getWidth() - markerX - 1;
                    }

                    graphics.setColor(UIConstants.WINDOW_FONTCOLOR);

                    for (int k = 1; k < 5; ++k) {
                        graphics.drawLine(markerX + 4 - k, k, markerX - 4 + k, k);
                    }
                }
            }

            // Children are painted when the rename field exists or the clip reaches past the band,
            // where the fill has covered the buttons or tail panel.
            if (editor != null || clipBounds.x < areaStart || clipBounds.x + clipBounds.width >= areaStart + visibleWidth) {
                paintChildren(graphics);
            }
            return;
        }
        paintChildren(graphics);
    }

    /**
     * Applies a new scroll start only when it differs from the view's stored top row and lies in
     * 0..tabCount-1; the view is updated, the layout revalidated and the band repainted. Otherwise
     * a running scrollTimer is stopped.
     */
    private void setFirstVisible(int firstVisible) {
        if (sheetPanel.getSheetTopRow() != firstVisible && firstVisible < tabCount && firstVisible >= 0) {
            sheetPanel.setSheetTopRow(firstVisible);
            this.firstVisible = firstVisible;
            revalidate();
            repaintTabArea();
        } else if (scrollTimer != null && scrollTimer.isRunning()) {
            scrollTimer.stop();
        }

    }

    /**
     * Chooses the scroll start that shows index as the rightmost tab, walking back while widths
     * still fit the budget. Example: budget 250, visible tabs 7, 8 and 9 of width 100 with gap 10:
     * tab 9 leaves 140, tab 8 leaves 30, tab 7 would go negative, so 8 becomes first.
     */
    private void scrollBackFrom(int index) {
        int available = visibleWidth - HandleMetrics.endMargin - (leftOverflow ? tabWidth(ellipsisTab) + HandleMetrics.tabGap : 0);
        int first = index;

        for (int k = index; k >= 0; --k) {
            int width = tabWidth(tabs[k]);
            if (width > 0) {
                available -= width + HandleMetrics.tabGap;
                if (available < 0) {
                    break;
                }

                first = k;
            }
        }

        setFirstVisible(first);
    }

    /** Scrolls the strip so that it starts at the first visible tab (the first-tab arrow's command). */
    public void showFirst() {
        setFirstVisible(nextVisibleTab(-1));
    }

    /** Scrolls the strip so that the last visible tab shows at its right end (the last-tab arrow's command). */
    public void showLast() {
        scrollBackFrom(previousVisibleTab(tabCount));
    }

    /**
     * One scroll step: back one visible tab, or forward one when the tabs from firstVisible on are
     * wider than the budget; when nothing is left to scroll forward, a running scrollTimer is
     * stopped.
     */
    final void autoScroll() {
        if (scrollDirection == 2) {
            setFirstVisible(previousVisibleTab(firstVisible));
        } else if (scrollDirection == 1) {
            if (tabOffset(tabCount) > visibleWidth - HandleMetrics.endMargin - (leftOverflow ? tabWidth(ellipsisTab) + HandleMetrics.tabGap : 0)) {
                setFirstVisible(nextVisibleTab(firstVisible));
            } else if (scrollTimer != null && scrollTimer.isRunning()) {
                scrollTimer.stop();
            }
        }

    }

    /**
     * Serves three sources: scrollTimer ticks scroll one step, hoverTimer turns a held press into
     * a drag with the marker on the active tab, and the arrow buttons jump to the first or last
     * tab.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == scrollTimer) {
            autoScroll();
            return;
        }
        if (source == hoverTimer) {
            hoverTimer.stop();
            if ((mouseState & 2) == 0) {
                mouseState |= 2;
                hoverIndex = activeIndex;
                requestFocus();
                updateCursor();
                repaintTabArea();
            }
            return;
        }
        for (int k = 0; k < 4; ++k) {
            if (arrowButtons[k] == source) {
                if (rightToLeft) {
                    // Right to left k ^= 3 swaps roles 0 and 3, and 1 and 2, to match the mirrored
                    // strip; only roles 0 and 3 act here.
                    k ^= 3;
                }

                if (k == 0) {
                    setFirstVisible(nextVisibleTab(-1));
                } else if (k == 3) {
                    scrollBackFrom(previousVisibleTab(tabCount));
                }
                return;
            }
        }

    }

    @Override
    public void keyReleased(KeyEvent event) {
    }

    @Override
    public void keyTyped(KeyEvent event) {
    }

    /**
     * Keys of the rename field: Escape (27) puts the old title back before cancelling, because
     * finishEdit clears editingTab; Enter (10) and Tab (9) try to commit and consume the key, and
     * a rejected name leaves the field open.
     */
    @Override
    public void keyPressed(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == 27) {
            editingTab.setTitle(editOriginal);
            sheetPanel.requestFocus();
            finishEdit(true);
        } else if (keyCode == 10 || keyCode == 9) {
            finishEdit(false);
            event.consume();
        }

    }

    /**
     * Creates the rename field sized to the title text, single-line plain text without border,
     * with this class as its key and edit listener. The field is added before beginEdit, and its
     * text is set and fully selected so typing replaces the title; caretUpdate then places it over
     * the tab.
     */
    void startEdit(CellRange tab) {
        String title = editOriginal = tab.getTitle();
        ETextField field = editor = new ETextField(title, EBeanUtilities.getTextWidth(title, tabFont, 0, 0));
        field.setBounds(0, -1, field.getWidth(), HandleMetrics.tabHeight - 1);
        field.setLineWrap(false);
        field.setSingleLine(true);
        field.setPlainText(true);
        field.setBackground(UIConstants.WINDOW_BACKCOLOR);
        field.setBorder(null);
        field.setLimit(-31);
        field.addKeyListener(this);
        field.addEditListener(this);
        field.setFont(tabFont);
        editingTab = tab;
        add(field);
        field.beginEdit();
        field.setText(title);
        field.selectAll();
        field.requestFocus();
        // With focus traversal keys off, Tab reaches keyPressed instead of moving focus.
        field.setFocusTraversalKeysEnabled(false);
        field.putClientProperty("editArea", "normalView");
    }

    /**
     * Returns true when there is no field or it was closed. Without cancel the name is offered to
     * SheetUtils.setSheetName; a non-null result keeps the field open with its text selected and
     * returns false, which callers treat as a refusal. Closing removes listeners and field, clears
     * the rename state and hands focus back to the view's editor.
     */
    boolean finishEdit(boolean cancel) {
        ETextField field = editor;
        if (field != null) {
            if (!cancel && SheetUtils.setSheetName(sheetPanel.getSheet().getDocument(), field.getText()) != null) {
                field.selectAll();
                return false;
            }

            field.endEdit();
            if (field instanceof ETextField) {
                ((ETextField) field).clearReference();
            }

            editor = null;
            field.removeKeyListener(this);
            field.removeEditListener(this);
            remove(field);
            repaintTabArea();
            lastEdit = null;
            editOriginal = null;
            editingTab = null;
            sheetPanel.setSheetNameEditing(false);
            sheetPanel.focusEditor();
        }

        return true;
    }

    public boolean isEditing() {
        return editor != null;
    }

    /**
     * Live rename: each changed text becomes the tab title at once, the strip scrolls forward
     * while the growing tab would pass the band end, and the field moves over the tab. Example:
     * visibleWidth 300, offset plus inset 250, new width 80: 330 passes 300, so firstVisible
     * advances until it fits or reaches the active tab.
     */
    @Override
    public void caretUpdate(EditEvent event) {
        ETextField field = editor;
        if (editingTab != null && field != null) {
            String text = trimSurrogates(field.getText());
            if (lastEdit == null || !lastEdit.equals(text)) {
                lastEdit = text;
                editingTab.setTitle(text);
                int offset = tabOffset(activeIndex) + HandleMetrics.tabInset;
                int width = tabWidth(editingTab);
                for (; offset + width > visibleWidth && activeIndex > firstVisible; offset = tabOffset(activeIndex) + HandleMetrics.tabInset) {
                    setFirstVisible(nextVisibleTab(firstVisible));
                }

                // Right to left the field's x is mirrored and moved back by the tab width, so the
                // field still starts at the tab's text.
                int fieldX = offset + 4 * HandleMetrics.tabHeight;
                if (rightToLeft) {
                    fieldX = getWidth() - fieldX - width;
                }

                field.setBounds(fieldX + 2, -1, field.getWidth(), HandleMetrics.tabHeight - 1);
                repaintTabArea();
            }
        }

    }

    /**
     * Returns the text unchanged when empty or free of surrogates; otherwise scans it backwards
     * over surrogate characters and, if the text changed, writes the result back into the field.
     */
    private String trimSurrogates(String text) {
        if (text == null || text.length() <= 0) {
            return text;
        } else if (!LineBreaker.hasSurrogates(text)) {
            return text;
        } else {
            String original = text;
            char[] chars = text.toCharArray();
            boolean highSeen = false;
            boolean lowSeen = false;

            for (int k = chars.length - 1; k >= 0; --k) {
                char c = chars[k];
                if (Character.isHighSurrogate(c)) {
                    if (highSeen) {
                        text = text.substring(0, k) + text.substring(k + 1, text.length() - 2);
                    }

                    highSeen = true;
                    lowSeen = false;
                }

                if (Character.isLowSurrogate(c)) {
                    if (lowSeen) {
                        text = text.substring(0, k) + text.substring(k + 1, text.length() - 2);
                    }

                    lowSeen = true;
                    highSeen = false;
                }

                // A high surrogate in the last position has no low half after it and is cut off.
                if (k == chars.length - 1 && Character.isHighSurrogate(c)) {
                    text = text.substring(0, k);
                }
            }

            if (!text.equals(original)) {
                editor.setText(text);
            }

            return text;
        }
    }

    /**
     * Non-positive ratios are ignored; the ratio is also stored on the sheet collection, and
     * layout and paint are redone.
     */
    public void setZoom(double ratio) {
        if (ratio <= 0.0D) {
            return;
        }

        zoomRatio = ratio;
        sheetPanel.getSheet().setTabRatio(zoomRatio);
        revalidate();
        repaint();
    }

    public Component getEditor() {
        return editor;
    }

    /**
     * PageDown (34) puts the caret at the end and PageUp (33) at the start, or both select
     * everything when selectAll is set; other keys do nothing, and the result is true in every
     * case.
     */
    public boolean moveEditCaret(int keyCode, boolean selectAll) {
        if (editor == null) {
            return true;
        }
        int length = editor.getText().length();
        if (keyCode == 34) {
            if (selectAll) {
                editor.selectAll();
            } else {
                editor.selectRange(length, length);
            }
        } else if (keyCode == 33) {
            if (selectAll) {
                editor.selectAll();
            } else {
                editor.selectRange(0L, 0L);
            }
        }

        return true;
    }

    public ScrollThumb getScrollArea() {
        return scrollArea;
    }

    /**
     * null or empty arrays are ignored. In reference mode only the selection changes and
     * selectedIndices keeps the last normal-mode value, which the adders then extend.
     */
    @Override
    public void setSelectedIndices(int[] indices) {
        if (indices != null && indices.length != 0) {
            if (!sheetModel.getActiveSheet().isReferenceMode()) {
                selectedIndices = indices;
            }

            selection.setCells(indices);
        }
    }

    /**
     * Commits a pending rename; false means the name was rejected and the field stays open.
     */
    @Override
    public boolean commitEdit() {
        return finishEdit(false);
    }

    /**
     * Stops hoverTimer, unregisters from model and selection, removes children, releases
     * selection, rename field and tail panel, then drops references. The listeners are removed
     * before sheetModel and selection are nulled, since both are needed to do so; nothing here
     * works afterwards.
     */
    @Override
    public void dispose() {
        lastEdit = null;
        editOriginal = null;
        editingTab = null;
        if (hoverTimer != null) {
            hoverTimer.stop();
            hoverTimer = null;
        }

        tabFont = null;
        copySheetCursor = null;
        moveSheetCursor = null;
        ((CellEditor2) sheetModel).removeSelectionListener(this);
        sheetModel = null;
        selection.removeSheetListener(this);
        removeAll();
        selection.release();
        selection = null;
        selectedIndices = null;
        sheetPanel = null;
        arrowButtons = null;
        scrollArea = null;
        tabs = null;
        blankTab = null;
        ellipsisTab = null;
        arrowImage = null;
        if (editor != null) {
            editor.dispose();
            editor = null;
        }

        polyX = null;
        polyY = null;
        tailPanel.release();
        tailPanel = null;
        contextMenu = null;
    }

    /**
     * The _T methods call the superclass directly; the public overrides below pass their _T
     * method's name, parameter types and boxed arguments to SheetFormulaUtil, so names and
     * signatures must stay in step.
     */
    @Override
    public void repaint_T(long time, int x, int y, int width, int height) {
        super.repaint(time, x, y, width, height);
    }

    /**
     * The Class array lists the primitive types of repaint_T's parameters, since the method is
     * looked up by name and signature.
     */
    @Override
    public void repaint(long time, int x, int y, int width, int height) {
        SheetFormulaUtil.invokeMethodAsync(this, "repaint_T", new Class[]{Long.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE},
                new Object[]{time, x, y, width, height}, true, -1, true);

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

    /**
     * Uses invokeMethod rather than the async form, because its Boolean result is unboxed and
     * returned.
     */
    @Override
    public boolean requestFocusInWindow() {
        return (Boolean) SheetFormulaUtil.invokeMethod(this, "requestFocusInWindow_T", null, null, true, -1, true);
    }
}
