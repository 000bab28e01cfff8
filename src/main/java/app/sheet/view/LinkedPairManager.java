/*
 * Keeps a pair of sheet views in step through one shared instance. link() finds the other view of
 * the window manager's pair and registers this manager as the canvas listener of both views;
 * unlink() clears both. Once setLinked(true) has recorded the offset between the two views'
 * top-left cells, moveBy carries a scroll of the first view over to the second. The scroll is
 * shifted by that offset and clamped to the grid bounds. syncSize and syncLocked copy zoom and
 * overlay state from the first view to the second, and swapIfSecond makes the given view the
 * first.
 */
package app.sheet.view;

import emo.system.ActionInfo;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

import app.sheet.drawing2.AttributeTable;

public class LinkedPairManager {
    /**
     * Created on the first getInstance call and then shared by every caller.
     */
    private static LinkedPairManager instance;
    private SheetView first;
    private SheetView second;
    private boolean linked;
    private int dx;
    private int dy;

    public static LinkedPairManager getInstance() {
        if (instance == null) {
            instance = new LinkedPairManager();
        }
        return instance;
    }

    private LinkedPairManager() {
    }

    public boolean link(SheetView view) {
        // second is filled in by resolvePeer; first is set only when a peer was found.
        if (resolvePeer(view.getAppContext())) {
            this.first = view;
            first.setCanvasListener(this);
            second.setCanvasListener(this);
            return true;
        }
        return false;
    }

    /**
     * Needs a prior successful link, since both views are dereferenced.
     */
    public void unlink() {
        first.setCanvasListener(null);
        second.setCanvasListener(null);
        second = null;
        first = null;
    }

    private boolean resolvePeer(AppContext2 ctx) {
        CallbackHandler handler = findPeerEdge(ctx);
        // The peer must be an EditSessionHandler whose panel is not null.
        if (handler != null && handler instanceof EditSessionHandler) {
            second = (SheetView)((EditSessionHandler)handler).getPanel();
            if (second != null) {
                return true;
            }
        }
        return false;
    }

    private CallbackHandler findPeerEdge(AppContext2 ctx) {
        ActionInfo current = ctx.getDocumentHolder();
        ActionInfo[] actions = ctx.getWindowManager().getPairs(0);
        // Of the window manager's pair, returns the handler of the entry that is not the current
        // document holder: actions[0] when current is actions[1], otherwise actions[1].
        if (actions != null && actions[0] != null && actions[1] != null) {
            if (current != actions[0] && current == actions[1]) {
                return actions[0].getHandler();
            }
            return actions[1].getHandler();
        }
        return null;
    }

    /**
     * Makes view the first of the pair and negates the offsets, which are measured as first minus
     * second.
     */
    public void swapIfSecond(SheetView view) {
        if (this.second == view) {
            SheetView tmp = this.first;
            this.first = this.second;
            this.second = tmp;
            dx = -dx;
            dy = -dy;
        }
    }

    public boolean isFirst(SheetView view) {
        if (view == this.first) {
            return true;
        }
        return false;
    }

    public void syncSize() {
        float zoom1 = this.first.getZoom();
        if (zoom1 != this.second.getZoom()) {
            this.second.setZoom(zoom1);
        }
    }

    public void syncLocked() {
        // Copies the first view's overlay state to the second, passing 1 or 0 together with the
        // second view's edit-target index.
        boolean locked = this.first.hasOverlay();
        if (locked != this.second.hasOverlay()) {
            this.second.applyZoomToSelection(new int[]{this.second.getEditTarget().getIndex()}, locked ? 1 : 0);
        }
    }

    public void moveBy(int sheetIndex, int dCol, int dRow) {
        if (!this.linked) {
            return;
        }
        if (dCol == 0 && dRow == 0) {
            return;
        }
        AttributeTable table = this.first.getViewState();
        int frozenFlag = table.getSplitFlags();
        // The caller's pane index is kept only when the split flags are nonzero with neither low
        // bit set; otherwise the first view's grid index is used.
        if (frozenFlag == 0 || (frozenFlag & 3) != 0) {
            sheetIndex = this.first.getGridIndex();
        }
        // The scrolled position is clamped, then shifted by the stored offset and clamped again;
        // e.g. top 10, dCol 5 and dx 3 give 15, then 12.
        int col = table.getTopRow(sheetIndex) + dCol;
        int row = table.getLeftColumn(sheetIndex) + dRow;
        if (col > 1048575) {
            col = 1048575;
        } else if (col < 0) {
            col = 0;
        }
        if (row > 16383) {
            row = 16383;
        } else if (row < 0) {
            row = 0;
        }
        col -= this.dx;
        row -= this.dy;
        if (col > 1048575) {
            col = 1048575;
        } else if (col < 0) {
            col = 0;
        }
        if (row > 16383) {
            row = 16383;
        } else if (row < 0) {
            row = 0;
        }
        this.second.selectCells(this.second.getGridIndex(), col, row);
    }

    public void setLinked(boolean linked) {
        this.linked = linked;
        AttributeTable table1 = this.first.getViewState();
        AttributeTable table2 = this.second.getViewState();
        // Offsets are recomputed only when linking is turned on; turning it off keeps the old
        // values.
        if (this.linked) {
            int col1 = this.getLeft(table1);
            int row1 = this.getTop(table1);
            int col2 = this.getLeft(table2);
            int row2 = this.getTop(table2);
            this.dx = col1 - col2;
            this.dy = row1 - row2;
        }
    }

    /**
     * Reads pane 2 when split flag 4 is set, otherwise pane 0.
     */
    private int getLeft(AttributeTable table) {
        int index = 0;
        if ((table.getSplitFlags() & 4) != 0) {
            index += 2;
        }
        return table.getTopRow(index);
    }

    /**
     * Reads pane 1 when split flag 8 is set, otherwise pane 0.
     */
    private int getTop(AttributeTable table) {
        int index = 0;
        if ((table.getSplitFlags() & 8) != 0) {
            ++index;
        }
        return table.getLeftColumn(index);
    }

    public boolean isLinked() {
        return this.linked;
    }
}
