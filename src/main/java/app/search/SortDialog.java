/*
 * Non-modal, resizable window that lists watched cell ranges from a SheetDataManager's table model
 * in a ColumnTable. The add button opens an AddWatchDialog, which registers new ranges with the
 * same manager and fires a data change. The delete button removes the selected rows. Every model
 * change disables the delete button. Closing the window stores the column widths and the content
 * size in static fields, so the next instance in the same JVM opens at that size. Disposing
 * detaches the window from the manager.
 */
package app.search;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.doors.CellRange;
import emo.sheet.data.SheetDataManager;
import emo.sheet.data.SheetTableModel;
import app.sheet.view.SheetView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * 监视窗口
 */
public class SortDialog extends EDialog implements ActionListener, ComponentListener, WindowListener, TableModelListener {
    /**
     * 添加监视
     */
    private EButton addWatchButton;

    /**
     * 删除监视
     */
    private EButton deleteWatchButton;

    /**
     * Shared with AddWatchDialog through getWatchManager; holds the watched ranges behind the
     * table model.
     */
    private SheetDataManager watchManager;

    /**
     * Static so the value init returns survives between instances of this window.
     */
    private static int savedSize;

    /**
     * 表格所在的滚动面板
     */
    private JScrollPane scrollPane;

    /**
     * 监视表格
     */
    private ColumnTable watchTable;

    private SheetTableModel tableModel;

    //　该类的程序的最高管理者
    private AppContext2 app;

    /**
     * Column widths captured by close and handed out by getColumnWidths; static so a reopened
     * window can restore them.
     */
    private static int colWidth0, colWidth1, colWidth2, colWidth3, colWidth4, colWidth5;

    /**
     * Zero until close has run once; the constructor then falls back to the default 500 by 300
     * size.
     */
    private static int savedContentWidth, savedContentHeight;

    /**
     * Set on every resize of the window; nothing in this class resets it.
     */
    boolean resized;

    public SortDialog(AppContext2 aContextArg, SheetDataManager manarger) {
        super(aContextArg.getFrame(), false);
        this.setTitle("\u76d1\u89c6\u7a97\u53e3");
        watchManager = manarger;
        app = aContextArg;
        // A zero saved dimension means no window has been closed yet, so the DPI-adjusted default
        // is used for that dimension alone.
        savedSize = this.init(savedSize, savedContentWidth == 0 ? UIConstants.DPIAdjust(500) : savedContentWidth, savedContentHeight == 0 ? UIConstants.DPIAdjust(300) : savedContentHeight);
        this.setResizable(true);
        panel.setLayout(new BorderLayout());
        buildLayout();
        this.addComponentListener(this);
        this.addWindowListener(this);
        // The minimum equals the default size, so the window cannot be shrunk below its first-open
        // dimensions.
        this.setMinimumSize(new Dimension(UIConstants.DPIAdjust(500), UIConstants.DPIAdjust(300)));
        addDialog();
        // The constructor ends by showing the window, so creating an instance is enough to open
        // it.
        show();
    }

    private void buildLayout() {
        EPanel topPanel = new EPanel(new FlowLayout(FlowLayout.LEFT, 3, 6));
        EPanel centerPanel = new EPanel(new BorderLayout());
        panel.add(topPanel, BorderLayout.NORTH);
        panel.add(centerPanel, BorderLayout.CENTER);

        addWatchButton = new EButton("\u6dfb\u52a0\u76d1\u89c6...");
        addWatchButton.setToolTipText("\u6dfb\u52a0\u76d1\u89c6...");
        addWatchButton.addActionListener(this);
        topPanel.add(addWatchButton);

        deleteWatchButton = new EButton("\u5220\u9664\u76d1\u89c6");
        deleteWatchButton.setToolTipText("\u5220\u9664\u76d1\u89c6");
        deleteWatchButton.setEnabled(false);
        deleteWatchButton.addActionListener(this);
        topPanel.add(deleteWatchButton);

        // The listener is attached before the table is built, so changes fired by either dialog
        // reach tableChanged.
        tableModel = watchManager.getTableModel();
        tableModel.addTableModelListener(this);

        // create the watch table
        watchTable = new ColumnTable(tableModel, this);
        scrollPane = EBeanUtilities.getPane(watchTable, 16);
        centerPanel.add(scrollPane);
    }

    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();
        if (source == addWatchButton) {
            // Passes this window so the new dialog can reach the watch manager, table model and
            // application context.
            new AddWatchDialog(app.getFrame(), true, this).show();
        } else if (source == deleteWatchButton) {
            int[] rows = watchTable.getSelectedRows();
            // With no selected rows the click does nothing; otherwise the rows are removed, the
            // table is refreshed and focus returns to the workspace.
            if (rows.length > 0) {
                watchManager.removeIndices(rows);
                tableModel.fireTableDataChanged();
                this.deleteWatchButton.setEnabled(false);
                app.workspace.requestFocus();
            }
        }
    }

    /**
     * Position the monitor window near the current selected cell
     *
     * @param view the sheet view
     */
    public void moveNear(SheetView view) {
        if (view == null) {
            return;
        }
        Vector doors = view.getSelectedDoors();
        // The loop widens these bounds to cover every selected range, taking the smallest first
        // and largest last row and column.
        int c1 = view.getColumnStart(), c3 = 0, nc1, nc2;
        int r1 = view.getColumnCount(), r2 = 0, nr1, nr2;
        // Calculate the smallest and largest row and column indexes
        // for narrowing/widening
        for (CellRange range : (Vector<CellRange>) doors) {
            nc1 = range.getFirstColumn();
            if (c1 > nc1) {
                c1 = nc1;
            }
            nc2 = range.getLastColumn();
            if (c3 < nc2) {
                c3 = nc2;
            }
            nr1 = range.getFirstRow();
            if (r1 > nr1) {
                r1 = nr1;
            }
            nr2 = range.getLastRow();
            if (r2 < nr2) {
                r2 = nr2;
            }
        }
        // Keeps the end column and end row from lying before the start, as when there are no
        // selected ranges.
        if (c3 < c1) {
            c3 = c1;
        }
        if (r2 < r1) {
            r2 = r1;
        }
        // Convert the range into pixel coordinates
        if (!view.isComposing()) {
            Point point = view.getLocationOnScreen();
            int px = point.x, py = point.y;
            int rowTop = view.getRowScreenY(r1) + px;
            int rowBottom = view.getRowScreenY(r2) + view.getRowHeightPixels(r2) + px;
            int colLeft = view.getColumnScreenX(c1) + py;
            int colRight = view.getColumnScreenX(c3) + view.getRowPixels(c3) + py;

            // Positioning is skipped while the view reports it is composing; otherwise the dialog
            // is moved relative to the selection's screen rectangle.
            moveDialog(rowTop, colLeft, rowBottom, colRight);
        }
    }

    //退出窗口
    public void dispose() {
        super.dispose();
        // Clearing the manager's reference after the window is disposed lets a new watch window be
        // created later.
        watchManager.setDialog(null);
        app.getActionManager().setSelectedFlag(846, false);
    }


    protected SheetDataManager getWatchManager() {
        return watchManager;
    }

    protected SheetTableModel getTableModel() {
        return tableModel;
    }


    protected EButton getDeleteButton() {
        return deleteWatchButton;
    }

    protected AppContext2 getApp() {
        return app;
    }


    protected ColumnTable getWatchTable() {
        return watchTable;
    }

    public void componentResized(ComponentEvent evt) {
        // Re-laying out the table lets its columns follow the new window width.
        resized = true;
        watchTable.doLayout();
    }


    public void componentMoved(ComponentEvent evt) {
    }


    public void componentShown(ComponentEvent evt) {
    }

    public void componentHidden(ComponentEvent evt) {
    }

    public void close() {
        colWidth0 = watchTable.getColumnModel().getColumn(0).getWidth();
        colWidth1 = watchTable.getColumnModel().getColumn(1).getWidth();
        colWidth2 = watchTable.getColumnModel().getColumn(2).getWidth();
        colWidth3 = watchTable.getColumnModel().getColumn(3).getWidth();
        colWidth4 = watchTable.getColumnModel().getColumn(4).getWidth();
        // The last column takes whatever table width remains; a table 600 wide with five columns
        // of 100 gives it 100.
        colWidth5 = watchTable.getWidth() - colWidth0 - colWidth1 - colWidth2 - colWidth3 - colWidth4;
        // Content size is stored with small DPI-adjusted amounts subtracted before it is fed back
        // to init on the next open.
        savedContentWidth = this.getContentPane().getWidth() - UIConstants.DPIAdjust(6);
        savedContentHeight = this.getContentPane().getHeight() - UIConstants.DPIAdjust(2);
        super.close();
    }

    public int[] getColumnWidths() {
        // Null while colWidth0 is 0, as it is before any close has stored widths.
        if (colWidth0 == 0)
            return null;
        return new int[]{colWidth0, colWidth1, colWidth2, colWidth3, colWidth4, colWidth5};
    }


    public void windowOpened(WindowEvent evt) {
    }

    public void windowClosing(WindowEvent evt) {
        // The close button goes through close, so widths and size are saved before the window goes
        // away.
        close();
    }


    public void windowClosed(WindowEvent evt) {
    }


    public void windowIconified(WindowEvent evt) {
    }


    public void windowDeiconified(WindowEvent evt) {
    }


    public void windowActivated(WindowEvent evt) {
    }


    public void windowDeactivated(WindowEvent evt) {
    }


    public void tableChanged(TableModelEvent evt) {
        // Any model change, including adds and deletes, may shift row indices, so the delete
        // button is disabled until something enables it again.
        this.deleteWatchButton.setEnabled(false);
    }
}
