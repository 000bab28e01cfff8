/*
 * Adapts one internal document frame to the MacroWindow interface, so macro code can move and size
 * a spreadsheet window, read and set its title, toggle what its active sheet shows, and query or
 * change the selection. Window calls go either to the wrapped frame or to the window manager taken
 * from the menu's application context. Sheet display calls go to the frame document's active
 * sheet, while cell and coordinate queries go to the application's active SheetView. Navigation
 * methods wrap neighbouring frames in fresh SheetWindow instances. setPosition and setState share
 * the moved flag, so a repositioned window gets one extra layout pass on a later state change.
 */
package app.control;

import emo.doors.CellRange;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.ss.ma.CellEntryList;
import emo.interfaces.ss.ma.SheetEntry;
import emo.interfaces.ss.ma.MRange;
import emo.interfaces.ss.ma.SheetCollection;
import emo.system.ActionInfo;
import emo.system.AppContext2;
import emo.system.DocWindowManager;

import tools.word.model.DocumentBody;
import app.api.macro.MacroWindow;
import app.api.frame.Menu;
import app.ui.view.SeekViewHost;
import app.api.macro.WindowFormat;
import app.api.macro.WindowSettings;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.ui.menu2.DocumentCommandHandler;
import g.a9.view.DocumentPanel;
import emo.file.print.DocumentHandle;
import app.sheet.drawing2.AttributeTable;
import app.sheet.selection2.CellAdapter;
import app.sheet.selection2.CellCollection;
import app.sheet.selection2.CellSelection;
import app.sheet.selection2.WorksheetImpl;
import app.sheet.view.FloatingObject;
import app.sheet.view.SheetView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.beans.PropertyVetoException;
import java.util.Vector;

public class SheetWindow implements MacroWindow {
    /**
     * Window manager from the menu's application context; it handles layout modes, hiding, closing
     * and focus queries.
     */
    private DocWindowManager system;
    ActionInfo frame;
    /**
     * Supplies the frame list that getIndex searches and is handed on to every wrapper built by
     * navigation.
     */
    private WindowManager manager;
    private Menu menu;
    private WindowSettings settings;
    private ViewModeController menuItem;
    /**
     * Cached CellAdapter from getScrollModel, bound to the sheet that was active on the first
     * call.
     */
    private SheetEntry selectionModel;
    private CellEntryList scrollModel;
    /**
     * Set only when the frame's view is a DocumentHandle of app type 1 at construction, otherwise
     * null; getSettings and getFormat pass it on as is.
     */
    private DocumentHandle handle;
    /**
     * Set by setPosition and cleared by the next setState after that call applies layout mode 2.
     */
    private boolean moved;
    private String name;

    /**
     * mainControl must also be an AppContext2, or the cast below throws ClassCastException. The
     * handle is captured once here, whereas getDocumentView reads the view again on every call.
     */
    public SheetWindow(Menu mainControl, ActionInfo frame, WindowManager manager) {
        this.menu = mainControl;
        this.frame = frame;
        this.manager = manager;
        this.system = ((AppContext2) mainControl).getWindowManager();
        Object view = frame.getView();
        if (view instanceof DocumentHandle) {
            DocumentHandle documentHandle = (DocumentHandle) view;
            // only views of type 1 get a handle
            if (documentHandle.getAppType() == 1) {
                this.handle = documentHandle;
            }
        }
    }

    @Override
    public void setSize(int width, int height) {
        // A negative width or height drops the whole call; zero is accepted.
        if (width < 0 || height < 0) return;

        int left = this.frame.getX();
        int top = this.frame.getY();
        // Width has a floor of 151 but height has none: setSize(100, 300) sets bounds 151 by 300,
        // and setSize(400, 300) keeps 400.
        int tw = width <= 151 ? 151 : width;
        // The layout switches to mode 0, and any pending move pass runs, before the new bounds are
        // applied.
        this.setState(0);
        this.frame.setBounds(left, top, tw, height);
    }

    @Override
    public void setPosition(int top, int left) {
        // Parameters arrive as top, left but setBounds takes left, top. A negative value in either
        // drops the call.
        if (top < 0 || left < 0) return;
        this.setState(0);
        // Set after setState(0) has already run, so the extra mode-2 pass happens on the following
        // setState. For example, setPosition then setSize applies modes 2 and then 0.
        this.moved = true;
        this.frame.setBounds(left, top, frame.getWidth(), frame.getHeight());
    }

    @Override
    public void setState(int state) {
        // Only 0, 1 and 2 pass through; 5 or -1 becomes 0.
        if (state < 0 || state > 2) {
            state = 0;
        }
        if (this.moved) {
            this.system.applyLayoutMode(2);
            this.moved = false;
        }
        this.system.applyLayoutMode(state);
    }

    @Override
    public boolean activate() {
        this.frame.setActive(true);
        // Reporting isSelected after setActive tells the caller whether activation actually took
        // effect.
        boolean flag = this.frame.isSelected();
        return flag;
    }

    @Override
    public void setSelectable(boolean selectable) {
        // The flag is inverted: setSelectable(false) asks the manager to hide the frame.
        this.system.setWindowHidden(this.frame, !selectable);
    }

    @Override
    public boolean isVisible() {
        return this.frame.isVisible();
    }

    @Override
    public void close() {
        // Closing is requested through the window manager rather than done on the frame itself.
        this.system.tryCloseWindow(this.frame);
    }

    @Override
    public String getTitle() {
        return this.frame.getDocTitle();
    }

    @Override
    public void setTitle(String title) {
        this.frame.setDocTitle(title);
    }

    @Override
    public Document2 getDocument() {
        return this.frame.getDocument();
    }

    @Override
    public DocumentBody getDocumentView() {
        // Same app-type-1 test as the constructor, applied to the frame's current view; null for
        // any other view.
        Object view = this.frame.getView();
        if (view instanceof DocumentHandle) {
            DocumentHandle handle = (DocumentHandle) view;
            if(handle.getAppType() == 1) {
                return handle.getDocumentBody();
            }
        }
        return null;
    }

    @Override
    public SheetCollection getSheet() {
        Document2 doc = this.frame.getDocument();
        // The row store is returned only for an existing document whose getVersion is 0; otherwise
        // the result is null.
        if (doc != null && doc.getVersion() == 0) {
            return doc.getRowStore();
        }
        return null;
    }

    @Override
    public SeekViewHost getMenu() {
        if (this.menuItem == null) {
            return new ViewModeController(this.menu, getDocumentView());
        }
        return null;
    }

    @Override
    public WindowSettings getSettings() {
        // Built once from handle and reused on later calls, even if handle is null.
        if (this.settings == null) {
            this.settings = new CommandBindingProvider(handle);
        }
        return this.settings;
    }

    @Override
    public WindowFormat getFormat() {
        // Null when no window has focus; otherwise a new CommandBinding on each call.
        if (this.system.getFocusedWindow() == null) {
            return null;
        }
        return new CommandBinding(handle, handle.getDocumentBody());
    }

    @Override
    public MacroWindow getActiveWindow() {
        // This frame is activated before the selected frame is read, so the returned wrapper is
        // built around whichever frame is selected after activation.
        activate();
        AppContext2 appContext = frame.document.getApp();
        ActionInfo active = appContext.getSelectedFrame();
        return new SheetWindow(appContext, active, this.manager);
    }

    @Override
    public MacroWindow getPreviousWindow() {
        // Order comes from the document's application window manager. Stepping back wraps around:
        // with three frames, the frame at 0 yields the one at 2. If this frame is absent, the
        // result is null.
        ActionInfo[] windows = this.getDocument().getApp().getWindowManager().tileOrder;
        for (int i = 0; i < windows.length; i++) {
            if (windows[i] == this.frame) {
                int index = i - 1;
                if (index < 0) {
                    index = windows.length - 1;
                }
                return new SheetWindow(this.menu, windows[index], this.manager);
            }
        }
        return null;
    }

    @Override
    public MacroWindow getNextWindow() {
        // Stepping forward wraps from last to first: with three frames, index 2 yields 0. A lone
        // frame yields a wrapper around itself.
        ActionInfo[] windows = this.getDocument().getApp().getWindowManager().tileOrder;
        for (int i = 0; i < windows.length; i++) {
            if (windows[i] == this.frame) {
                int index = i + 1;
                if (index > windows.length - 1) {
                    index = 0;
                }
                return new SheetWindow(this.menu, windows[index], this.manager);
            }
        }
        return null;
    }

    @Override
    public SheetEntry getScrollModel() {
        // Created once; later calls return the same adapter even after another sheet becomes
        // active.
        if (this.selectionModel == null) {
            this.selectionModel = new CellAdapter(this.frame.document.getActiveSheet().getActiveSheet(), this.frame);
        }
        return this.selectionModel;
    }

    @Override
    public CellEntryList getScrollBarModel() {
        if (this.scrollModel == null) {
            this.scrollModel = new CellCollection(this.frame.document.getActiveSheet(), this.frame);
        }
        return this.scrollModel;
    }

    @Override
    public void setShowRuler(boolean visible) {
        this.frame.document.getActiveSheet().setRulerShown(visible);
    }

    @Override
    public boolean isShowHeaders() {
        // Mode 1 alone means hidden; 0 or any other value reports shown. The grid, border and
        // formula getters follow the same rule.
        int m = this.frame.document.getActiveSheet().getHeadersMode();
        if (m == 1) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void setShowGrid(boolean visible) {
        this.frame.document.getActiveSheet().setGridShown(visible);
    }

    @Override
    public boolean isShowGrid() {
        int m = this.frame.document.getActiveSheet().getGridMode();
        if (m == 1) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void setShowBorders(boolean visible) {
        this.frame.document.getActiveSheet().setBordersShown(visible);
    }

    @Override
    public boolean isShowBorders() {
        int m = this.frame.document.getActiveSheet().getBordersMode();
        if (m == 1) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void setShowTabs(boolean visible) {
        this.frame.document.getActiveSheet().setTabsShown(visible);
    }

    @Override
    public boolean isShowTabs() {
        // Tabs, page breaks and notes are read as booleans directly, with no mode mapping.
        return this.frame.document.getActiveSheet().isTabsShown();
    }

    @Override
    public void setShowPageBreaks(boolean visible) {
        this.frame.document.getActiveSheet().setPageBreaksShown(visible);
    }

    @Override
    public boolean isShowPageBreaks() {
        return this.frame.document.getActiveSheet().isPageBreaksShown();
    }

    @Override
    public void setShowFormulas(boolean visible) {
        this.frame.document.getActiveSheet().setFormulasShown(visible);
    }

    @Override
    public boolean isShowFormulas() {
        int m = this.frame.document.getActiveSheet().getFormulasMode();
        if (m == 1) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void setShowNotes(boolean visible) {
        this.frame.document.getActiveSheet().setNotesShown(visible);
    }

    @Override
    public boolean isShowNotes() {
        return this.frame.document.getActiveSheet().isNotesShown();
    }

    @Override
    public void setResizable(boolean resizable) {
        this.frame.setResizable(resizable);
    }

    @Override
    public boolean isResizable() {
        return this.frame.isResizable();
    }

    @Override
    public void selectCell(int col, int row, boolean extend) {
        // Uses the application's active view, not necessarily this frame's view; a non-SheetView
        // active view throws ClassCastException.
        FloatingObject helper = ((SheetView) this.frame.document.getApp().getActiveView()).getSelectionHelper();
        // on a protected sheet the selection can only be cleared
        if ((this.frame.getDocument().getActiveSheet().getActiveSheet().getProtection() & 0xc) != 0) {
            // Mask 0xc tests bits 4 and 8, and either one counts. A non-extending call clears the
            // selection, while an extending call on a protected sheet does nothing.
            if (!extend) {
                helper.clearSelection();
            }
            return;
        }
        // On an unprotected sheet only an extending call reaches the helper; a non-extending call
        // changes nothing.
        if (extend) {
            helper.select(col, row);
        }
    }

    @Override
    public boolean isProtected() {
        // Same 0xc mask as selectCell: protection 4, 8 or 12 gives true, 3 gives false.
        if ((this.frame.getDocument().getActiveSheet().getActiveSheet().getProtection() & 0xc) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public void setBackgroundColor(Color color) {
        this.frame.getDocument().getActiveSheet().setBackground(color);
    }

    @Override
    public Color getBackgroundColor() {
        return this.frame.getDocument().getActiveSheet().getBackground();
    }

    @Override
    public int getHeight() {
        return this.frame.getHeight();
    }

    @Override
    public void setHeight(int height) {
        // A maximized frame is restored first so the new height applies to normal bounds. A vetoed
        // restore is printed, and the resize still goes ahead.
        if (this.frame.isMaximum()) {
            try {
                this.frame.setMaximum(false);
            } catch (PropertyVetoException ex) {
                ex.printStackTrace();
            }
        }
        Dimension size = this.frame.getSize();
        // Keeps the current width. Unlike setSize, no minimum applies and setState is not called.
        this.frame.setSize(size.width, height);
    }

    @Override
    public int getWidth() {
        return this.frame.getWidth();
    }

    @Override
    public void setWidth(int width) {
        if (this.frame.isMaximum()) {
            try {
                this.frame.setMaximum(false);
            } catch (PropertyVetoException ex) {
                ex.printStackTrace();
            }
        }
        Dimension size = this.frame.getSize();
        // Keeps the current height; no 151 floor here.
        this.frame.setSize(width, size.height);
    }

    @Override
    public int getLeft() {
        return this.frame.getX();
    }

    @Override
    public void setLeft(int left) {
        if (this.frame.isMaximum()) {
            try {
                this.frame.setMaximum(false);
            } catch (PropertyVetoException ex) {
                ex.printStackTrace();
            }
        }
        Point point = this.frame.getLocation();
        // Keeps the current y. The moved flag is untouched, unlike setPosition.
        this.frame.setLocation(left, point.y);
    }

    @Override
    public int getTop() {
        return this.frame.getY();
    }

    @Override
    public void setTop(int top) {
        if (this.frame.isMaximum()) {
            try {
                this.frame.setMaximum(false);
            } catch (PropertyVetoException ex) {
                ex.printStackTrace();
            }
        }
        Point point = this.frame.getLocation();
        // Keeps the current x. A negative top is not rejected here.
        this.frame.setLocation(point.x, top);
    }

    @Override
    public int getIndex() {
        // The manager's active window always reports 0. Others report their position in getFrames,
        // or -1 if absent, so a non-active frame at position 0 also reports 0.
        if (this.system.activeWindow == this.frame) return 0;
        ActionInfo[] infos = this.manager.getFrames();
        for (int i = 0; i < infos.length; i++) {
            if (infos[i] == this.frame) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void setName(String name) {
        this.name = name;
        // Each call registers another listener carrying this wrapper and the given name.
        MacroActivateListener listener = new MacroActivateListener(this, name);
        this.frame.addInternalFrameListener(listener);
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public int pointsToScreenX(int points) {
        int screenX = 0;
        SheetView sheetView = null;
        // With no active view the result is 0.
        sheetView = ((SheetView)((AppContext2)this.menu).getActiveView());
        if (sheetView == null) {
            return 0;
        }
        SheetModel2 sheetModel = sheetView.getEditTarget();
        int gridIndex = sheetView.getGridIndex();
        Point origin = sheetView.getLocationOnScreen();
        int lineWidth = sheetView.getRowHeader().getHeaderSize();
        int columnIndex = sheetView.getRowPadding(gridIndex);
        int columnLocation = sheetView.computeRowScreenY(gridIndex, columnIndex, false);

        // Panes 1 and 3 take the split branch. Other panes compute origin.x + header size -
        // columnLocation + points; for example 100 + 30 - 0 + 50 = 180.
        if (gridIndex == 1
                || gridIndex == 3) {
            // Width summed from index 0 to one before the attribute table's split column, then
            // added to noScrolledCols.
            int scrollColCount = sheetView.sumRowHeights(0, sheetView.getAttributeTable().getSplitColumn() - 1);
            int noScrolledCols = 0 - points - sheetModel.getColumnsWidth(0, columnIndex - 1, sheetModel.resolveSheet(sheetView.getActiveSheet()));
            screenX = scrollColCount + noScrolledCols;
        } else {
            screenX = origin.x + lineWidth - columnLocation + points;
        }
        ((AppContext2)this.menu).getLogger().log("MAWindow::pointsToScreenPixelsX()::screenX=" + screenX, 2);
        return screenX;
    }

    @Override
    public int pointsToScreenY(int points) {
        int screenY = 0;
        SheetView sheetView = null;
        sheetView = ((SheetView)((AppContext2)this.menu).getActiveView());
        if (sheetView == null) {
            return 0;
        }
        SheetModel2 sheetModel = sheetView.getEditTarget();
        int gridIndex = sheetView.getGridIndex();
        Point origin = sheetView.getLocationOnScreen();
        int lineWidth = sheetView.getColumnHeader().getHeaderSize();  //offset of column labels
        int rowIndex = sheetView.getPaneStartRow(gridIndex);
        int yA = sheetView.computeColumnScreenX(gridIndex, rowIndex, false);

        // Panes 2 and 3 take the split branch. Others compute origin.y + header size - yA +
        // points; for example 200 + 20 - 0 + 10 = 230.
        if (gridIndex == 2
                || gridIndex == 3) {
            // Sum from index 0 to one before the split row, combined with noScrolledRows.
            int scrollRowCount = sheetView.computeWidthRange(0, sheetView.getAttributeTable().getSplitRow() - 1);
            int noScrolledRows = origin.y - points - sheetModel.getRowsHeight(0, rowIndex - 1, sheetModel.resolveSheet(sheetView.getActiveSheet()));
            screenY = scrollRowCount + noScrolledRows;
        } else {
            screenY = origin.y + lineWidth - yA + points;
        }
        ((AppContext2)this.menu).getLogger().log("MAWindow::pointsToScreenPixelsY()::screenY=" + screenY, 2);
        return screenY;
    }

    @Override
    public ActionInfo getInternalFrame() {
        return this.frame;
    }

    @Override
    public MRange getSelection() {
        SheetView sheetView = null;
        sheetView = ((SheetView)((AppContext2)this.menu).getActiveView());
        if (sheetView == null) {
            return null;
        }
        // With no active view the result is null. Ends are start plus span: first column 2 with
        // span 3 gives end column 5.
        AttributeTable attributes = sheetView.getAttributeTable();
        int startColumnIndex = attributes.getFirstColumn();
        int startRowIndex = attributes.getFirstRow();
        int endColumnIndex = startColumnIndex + attributes.getColumnSpan();
        int endRowIndex = startRowIndex + attributes.getRowSpan();

        // All four indexes go through the view's conversion methods with true before they become
        // the CellRange corners.
        int x = sheetView.computeRowScreenY(sheetView.getGridIndex(), startColumnIndex, true);
        int x1 = sheetView.computeRowScreenY(sheetView.getGridIndex(), endColumnIndex, true);
        int y = sheetView.computeColumnScreenX(sheetView.getGridIndex(),startRowIndex, true);
        int y1 = sheetView.computeColumnScreenX(sheetView.getGridIndex(),endRowIndex, true);

        Vector<CellRange> ranges =
                new Vector<CellRange>();

        ranges.add(new CellRange(x, y, x1, y1));

        // A single range is wrapped as a CellSelection on the row store's current sheet, which
        // must be a WorksheetImpl.
        SheetCollection sheetCollection = this.frame.document.getRowStore();
        CellSelection selection =
                new CellSelection((WorksheetImpl)sheetCollection.getCurrentSheet(), ranges);
        return selection;
    }

    @Override
    public int getActiveRow(boolean logical) {
        int row = -1;
        SheetView sheetView = null;
        sheetView = ((SheetView)((AppContext2)this.menu).getActiveView());
        if (sheetView == null) {
            return -1;
        }
        // Returns the raw view value, converted through computeColumnScreenX only when logical is
        // true; -1 without an active view.
        row = sheetView.getColumnStart();
        if(logical) row = sheetView.computeColumnScreenX(sheetView.getGridIndex(), row, false);
        return row;
    }

    @Override
    public int getActiveColumn(boolean logical) {
        int column = -1;
        SheetView sheetView = null;
        sheetView = ((SheetView)((AppContext2)this.menu).getActiveView());
        if (sheetView == null) {
            return -1;
        }
        // Same pattern as getActiveRow, converted through computeRowScreenY.
        column = sheetView.getColumnCount();
        if(logical) column = sheetView.computeRowScreenY(sheetView.getGridIndex(), column, false);
        return column;
    }

    @Override
    public void setActiveRow(int row) {
        SheetView sheetView = null;
        sheetView = ((SheetView)((AppContext2)this.menu).getActiveView());
        if (sheetView == null) {
            return;
        }
        AttributeTable attrTable = sheetView.getAttributeTable();
        // Written straight to the attribute table with no range check here.
        attrTable.setRow(row);
    }

    @Override
    public void setActiveColumn(int column) {
        SheetView sheetView = null;
        sheetView = ((SheetView)((AppContext2)this.menu).getActiveView());
        if (sheetView == null) {
            return;
        }
        AttributeTable attrTable = sheetView.getAttributeTable();
        attrTable.setColumn(column);
    }

    @Override
    public boolean isActive() {
        return this.frame.isSelected();
    }

    @Override
    public boolean isLocked(TextEditor shape) {
        DocumentPanel view = (DocumentPanel) EditorHelper.getParentDocView(shape);
        // A shape with no parent document view counts as unlocked.
        if(view == null) return false;
        return !view.isEditable();
    }

    @Override
    public void setLocked(TextEditor shape, boolean locked) {
        DocumentPanel view = (DocumentPanel) EditorHelper.getParentDocView(shape);
        if(view == null) return;
        // Editable is set before applyLock runs; unlocking only makes the view editable again.
        view.setEditable(!locked);
        if(locked) view.applyLock();
    }

    @Override
    public long getLockMask(TextEditor shape) {
        DocumentPanel view = (DocumentPanel) EditorHelper.getParentDocView(shape);
        // Zero when the shape has no parent document view.
        if(view == null) return 0;
        return view.getLockMask();
    }

    @Override
    public void setZoom(TextEditor shape, long zoom) {
        // A locked shape is released first, so it ends up unlocked even when the zoom step is
        // skipped.
        if(isLocked(shape)) {
            DocumentPanel view = (DocumentPanel) EditorHelper.getParentDocView(shape);
            if(view != null) view.releaseLock();
        }
        // 0 and 100 leave the zoom unchanged. Other values scale by percent: 150 gives 1.5f and 50
        // gives 0.5f.
        if(zoom == 0 || zoom == 100) return;
        float factor = zoom / 100f;
        shape.getEditKit().applyZoom(shape, true, factor);
    }

    @Override
    public int getZIndex() {
        // One-based: z order 0 reports 1.
        return this.frame.getZOrder() + 1;
    }

    @Override
    public int getHeaderWidth() {
        SheetView sheetView = (SheetView)this.frame.document.getApp().getActiveView();
        // Protection bit 8 selects pane 1's padding, otherwise pane 0's: protection 12 uses pane
        // 1, and 4 uses pane 0.
        if((this.frame.getDocument().getActiveSheet().getActiveSheet().getProtection() & 8) != 0)
            return sheetView.getRowPadding(1);

        return sheetView.getRowPadding(0);
    }

    @Override
    public void setHeaderWidth(int width) {
        SheetView sheetView = (SheetView)this.frame.document.getApp().getActiveView();
        // Scrolls the same pane that getHeaderWidth reads. The pane keeps its current start row,
        // and width is passed as the other coordinate.
        if((this.frame.getDocument().getActiveSheet().getActiveSheet().getProtection() & 8) != 0)
            sheetView.scrollTo(1, sheetView.getPaneStartRow(1), width);
        else
            sheetView.scrollTo(0, sheetView.getPaneStartRow(0), width);
    }

    @Override
    public int getHeaderHeight() {
        SheetView sheetView = (SheetView)this.frame.document.getApp().getActiveView();
        // Protection bit 4 selects pane 2's start row, otherwise pane 0's.
        if((this.frame.getDocument().getActiveSheet().getActiveSheet().getProtection() & 4) != 0)
            return sheetView.getPaneStartRow(2);

        return sheetView.getPaneStartRow(0);
    }

    @Override
    public void setHeaderHeight(int height) {
        SheetView sheetView = (SheetView)this.frame.document.getApp().getActiveView();
        // Height is passed as the row argument, and the chosen pane keeps its current padding.
        if((this.frame.getDocument().getActiveSheet().getActiveSheet().getProtection() & 4) != 0)
            sheetView.scrollTo(2, height, sheetView.getRowPadding(2));
        else
            sheetView.scrollTo(0, height, sheetView.getRowPadding(0));
    }

    @Override
    public void addComponentListener(ComponentListener listener) {
        // Listeners attach to the frame itself and are removed from it the same way.
        this.frame.addComponentListener(listener);
    }

    @Override
    public void removeComponentListener(ComponentListener listener) {
        this.frame.removeComponentListener(listener);
    }

    @Override
    public void addFocusListener(FocusListener listener) {
        this.frame.addFocusListener(listener);
    }

    @Override
    public void removeFocusListener(FocusListener listener) {
        this.frame.removeFocusListener(listener);
    }

    @Override
    public boolean isPrintPreview() {
        // Read from application-wide view state, so every frame of the application reports the
        // same value.
        return this.frame.document.getApp().getViewState().isPrintPreview();
    }

    @Override
    public void setPrintMode(boolean value) {
        AppContext2 appContext = this.frame.document.getApp();
        // A new handler is built on each call. The side panel is toggled on the document view's
        // editor view first, then action 1136's selected flag is set to the same value.
        DocumentCommandHandler handler = new DocumentCommandHandler(appContext);
        handler.toggleSidePanel(getDocumentView().getEditorView(), value);
        appContext.getActionManager().setSelectedFlag(1136, value);
    }
}
