/*
 * Shows a seven-column table for the sort dialog. Columns 0–5 take widths saved by the dialog, or
 * DPI-scaled defaults when none are saved. Column 6 is a zero-width filler. doLayout resizes that
 * filler, or column 5, so the columns fill the viewport exactly. It works from the dialog's
 * resized flag and from this table's fitPending, atFullWidth and shrinkAmount fields. The
 * constructor also wires header and row mouse listeners back to the dialog, and selecting a row
 * turns the dialog's delete button on or off.
 */
package app.search;

import emo.sheet.data.SheetTableModel;
import emo.commonkit.font.FontCache;
import emo.ebeans.UIConstants;
import ui.LayoutMetrics;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class ColumnTable extends JTable {
    ButtonCellRenderer headerRenderer;
    SheetTableModel model;
    SortDialog owner;
    /**
     * State for doLayout. fitPending triggers a single filler adjustment and is then cleared.
     * atFullWidth records that the table once matched its viewport. shrinkAmount is taken off the
     * filler when fitting.
     */
    boolean fitPending;
    boolean atFullWidth;
    int shrinkAmount;

    public ColumnTable(SheetTableModel model, SortDialog dialog) {
        super(model);
        this.headerRenderer = new ButtonCellRenderer(this);
        this.model = model;
        this.owner = dialog;
        this.setSelectionBackground(UIConstants.C2022_SELECTED);
        this.setSelectionForeground(UIConstants.SELECTED_FONTCOLOR);
        this.setFont(FontCache.getFamilyFont("Dialog", 0, UIConstants.DPIAdjust(12)));
        this.setRowHeight(LayoutMetrics.rowHeight);
        this.setShowGrid(false);
        // Mode 0 turns JTable's automatic column resizing off, so the widths set below stay as
        // given and doLayout alone adjusts the spare space.
        this.setAutoResizeMode(0);
        TableColumnModel columnModel = this.getColumnModel();

        for (int i = 0; i < this.getColumnCount(); ++i) {
            columnModel.getColumn(i).setHeaderRenderer(this.headerRenderer);
        }

        columnModel.getColumn(6).setCellRenderer(new LabelCellRenderer());
        // When widths are saved, the array must hold at least six entries, one for each of columns
        // 0–5. Column 4 gets the truncating renderer on both paths.
        int[] columnWidths = dialog.getColumnWidths();
        if (columnWidths == null) {
            columnModel.getColumn(0).setWidth(UIConstants.DPIAdjust(75));
            columnModel.getColumn(0).setPreferredWidth(UIConstants.DPIAdjust(75));
            columnModel.getColumn(1).setWidth(UIConstants.DPIAdjust(75));
            columnModel.getColumn(1).setPreferredWidth(UIConstants.DPIAdjust(75));
            columnModel.getColumn(2).setWidth(UIConstants.DPIAdjust(60));
            columnModel.getColumn(2).setPreferredWidth(UIConstants.DPIAdjust(60));
            columnModel.getColumn(3).setWidth(UIConstants.DPIAdjust(65));
            columnModel.getColumn(3).setPreferredWidth(UIConstants.DPIAdjust(65));
            columnModel.getColumn(4).setWidth(UIConstants.DPIAdjust(90));
            columnModel.getColumn(4).setCellRenderer(new TruncatingCellRenderer());
            columnModel.getColumn(4).setPreferredWidth(UIConstants.DPIAdjust(90));
            columnModel.getColumn(5).setWidth(UIConstants.DPIAdjust(100));
            columnModel.getColumn(5).setPreferredWidth(UIConstants.DPIAdjust(100));
        } else {
            columnModel.getColumn(0).setWidth(columnWidths[0]);
            columnModel.getColumn(0).setPreferredWidth(columnWidths[0]);
            columnModel.getColumn(1).setWidth(columnWidths[1]);
            columnModel.getColumn(1).setPreferredWidth(columnWidths[1]);
            columnModel.getColumn(2).setWidth(columnWidths[2]);
            columnModel.getColumn(2).setPreferredWidth(columnWidths[2]);
            columnModel.getColumn(3).setWidth(columnWidths[3]);
            columnModel.getColumn(3).setPreferredWidth(columnWidths[3]);
            columnModel.getColumn(4).setWidth(columnWidths[4]);
            columnModel.getColumn(4).setPreferredWidth(columnWidths[4]);
            columnModel.getColumn(4).setCellRenderer(new TruncatingCellRenderer());
            columnModel.getColumn(5).setWidth(columnWidths[5]);
            columnModel.getColumn(5).setPreferredWidth(columnWidths[5]);
        }

        // column 6 is a filler that takes up the spare width of the viewport
        columnModel.getColumn(6).setWidth(0);
        columnModel.getColumn(6).setMinWidth(0);
        columnModel.getColumn(6).setMaxWidth(0);
        columnModel.getColumn(1).setMinWidth(UIConstants.DPIAdjust(24));
        columnModel.getColumn(4).setMinWidth(UIConstants.DPIAdjust(24));
        // The code uses fixed column positions 0–6 throughout, so reordering would make index 6
        // point at a real column instead of the filler.
        this.tableHeader.setReorderingAllowed(false);
        this.tableHeader.addMouseListener(new HeaderResizeListener(this, columnModel, dialog, model));
        this.addMouseListener(new WatchRowClickListener(this, dialog));
    }

    public void changeSelection(int row, int col, boolean toggle, boolean extend) {
        super.changeSelection(row, col, toggle, extend);
        // A row of -1 means nothing is selected, and in that case the delete button is disabled.
        this.owner.getDeleteButton().setEnabled(row != -1);
    }

    /**
     * Does not call the superclass layout. It only sets the filler's preferred, min and max
     * widths, or column 5's width, from the gap between the table width and the width of its
     * parent viewport.
     */
    public void doLayout() {
        TableColumnModel columnModel = this.getColumnModel();
        TableColumn lastColumn = columnModel.getColumn(6);
        int parentWidth = this.getParent().getWidth();
        int currentWidth = this.getWidth();
        int totalColumnWidth = columnModel.getTotalColumnWidth();
        int lastColumnWidth = lastColumn.getWidth();
        // The first branch runs only when no header drag is in progress. A column drag goes to the
        // else branch, which tracks the gap on every layout pass.
        if (this.tableHeader.getResizingColumn() == null) {
            int delta;
            // When the table already matches the viewport, nothing is adjusted and any pending
            // resize request from the dialog is dropped.
            if (currentWidth == parentWidth) {
                this.atFullWidth = true;
                this.owner.resized = false;
            } else if (this.fitPending) {
                // For example, a column total of 400 in a 450-wide viewport gives delta -50, so an
                // empty filler is fixed at 50. When the filler is already set and the columns
                // overflow, it collapses to 0.
                delta = totalColumnWidth - parentWidth;
                if (lastColumnWidth == 0) {
                    if (delta < 0) {
                        lastColumn.setPreferredWidth(-delta);
                        lastColumn.setMinWidth(-delta);
                        lastColumn.setMaxWidth(-delta);
                    }
                } else if (delta > 0) {
                    lastColumn.setWidth(0);
                    lastColumn.setMinWidth(0);
                    lastColumn.setMaxWidth(0);
                } else {
                    // When the filler is non-zero and the columns fit, the filler is reduced by
                    // shrinkAmount, and min and max are pinned to the same value.
                    lastColumn.setPreferredWidth(lastColumnWidth + -this.shrinkAmount);
                    lastColumn.setMinWidth(lastColumnWidth + -this.shrinkAmount);
                    lastColumn.setMaxWidth(lastColumnWidth + -this.shrinkAmount);
                }

                this.fitPending = false;
            } else if (this.owner.resized) {
                if (lastColumnWidth != 0) {
                    lastColumn.setWidth(0);
                    lastColumn.setMinWidth(0);
                    lastColumn.setMaxWidth(0);
                }

                if (currentWidth <= parentWidth || this.atFullWidth) {
                    delta = parentWidth - currentWidth;
                    columnModel.getColumn(5).setWidth(columnModel.getColumn(5).getPreferredWidth() + delta);
                    columnModel.getColumn(5).setPreferredWidth(columnModel.getColumn(5).getPreferredWidth() + delta);
                    this.setSize(columnModel.getTotalColumnWidth(), this.getHeight());
                    this.owner.resized = false;
                }
            }
        } else {
            int newWidth;
            // During a drag, for example, a 480-wide table in a 500-wide viewport with a 20-wide
            // filler widens the filler to 40.
            if (currentWidth < parentWidth) {
                newWidth = lastColumnWidth + (parentWidth - currentWidth);
                lastColumn.setPreferredWidth(newWidth);
                lastColumn.setMaxWidth(newWidth);
                lastColumn.setMinWidth(newWidth);
            } else if (currentWidth > parentWidth) {
                // newWidth first holds the table width without the filler. For example, width 520
                // with filler 50 gives 470. That fits 500, so the filler becomes 30. If it were
                // still wider than 500, the filler would collapse to 0.
                newWidth = currentWidth - lastColumnWidth;
                if (newWidth > parentWidth) {
                    if (lastColumnWidth != 0) {
                        lastColumn.setWidth(0);
                        lastColumn.setMinWidth(0);
                        lastColumn.setMaxWidth(0);
                    }
                } else {
                    newWidth = parentWidth - newWidth;
                    lastColumn.setWidth(newWidth);
                    lastColumn.setMinWidth(newWidth);
                    lastColumn.setMaxWidth(newWidth);
                }
            }
        }

    }
}
