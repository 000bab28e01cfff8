/*
 * Builds the recent-files table for a RecentFileDialog and stores the table, model, column model
 * and checkbox array in the dialog's own fields. When cloud user properties exist, loadRecords
 * dates each recent path from a matching entry in the Recent folder, or from the file itself, and
 * starts a background loader on those rows. It then sorts the rows and trims them to the
 * configured limit; otherwise each row carries only the path. initTable must run after a model is
 * set, because it wraps dialog.tableModel. Releasing a mouse button or key on the table enables
 * the delete button for a valid row, and setAllChecked and deleteChecked work on the checkboxes
 * taken from the column-0 renderer.
 */
package app.recent;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.system.AppPaths;

import app.filedialog.CenteredHeaderRenderer;
import app.cloud.account.CloudAccount;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

class RecentFilePanel extends EPanel implements MouseListener, KeyListener {

    final RecentFileDialog dialog;

    /**
     * Running total of checkbox slots nulled across all deleteChecked calls, so that each call
     * nulls the slots just below those already cleared.
     */
    int removedCount = 0;

    RecentFilePanel(RecentFileDialog d) {
        super();
        dialog = d;
        setPreferredSize(new Dimension(UIConstants.DPIAdjust(500), UIConstants.DPIAdjust(253)));
        if (CloudAccount.getUserProperties() != null) {
            loadRecords();
        } else {
            // In this branch each row holds only the path in column 1, with no date, and no loader
            // thread is started.
            final String[] urls = d.fileManager.getRecentFileList().getRecentFiles(true);
            Object[][] data = null;

            // If the list is null, data stays null and the model is built from null.
            if (urls != null) {
                final int count = urls.length;
                data = new Object[count][d.columnNames.length];

                for (int i = 0; i < count; i++) {
                    data[i] = new Object[]{null, urls[i], null, null};
                }
            }

            d.tableModel = new RecentFileTableModel(data, d.columnNames);
        }

        initTable();
    }


    final void loadRecords() {
        final String[] paths = dialog.fileManager.getRecentFileList().getRecentFiles(true);
        // A null list gives zero rows, and the table model is then built from an empty array.
        final int len = paths != null ? paths.length : 0;
        final ArrayList rows = new ArrayList();
        // Although declared outside the loop, this is reassigned for every path by either the
        // match or the fallback branch, so no date carries over between paths.
        long lastModified = 0;
        if (paths != null) {
            for (int i = 0; i < len; i++) {
                String dir = null;
                String target = null;
                String targetName = null;
                // The Recent folder is listed again for every path, and a null listing goes
                // straight to the fallback date.
                String recentDirPath = AppPaths.getPath(4).concat(File.separator).concat("Recent");
                File recentDir = new File(recentDirPath);
                boolean found = false;
                String path = paths[i];
                File file = new File(path);
                File[] files = recentDir.listFiles();
                if (files != null) {
                    for (int j = 0, fl = files.length; j < fl; j++) {
                        dir = path;
                        int k = -1;

                        if (dir.toLowerCase().startsWith("ftp://")) {
                            k = dir.lastIndexOf("/");
                        } else {
                            if (dir.toLowerCase().startsWith("user_")) {
                                dir = dir.replaceAll("/", "\\\\");
                            }
                            k = dir.lastIndexOf(File.separator);
                        }
                        int k1 = 0;
                        int k2 = 0;
                        if (k > 0) {
                            dir = dir.substring(0, k);
                        }
                        target = paths[i];
                        k1 = target.lastIndexOf('\\');
                        k2 = target.lastIndexOf('/');
                        k = k1 >= k2 ? k1 : k2;
                        if (k >= 0) {
                            targetName = target.substring(k + 1);
                        } else {
                            targetName = target;
                        }
                        String file1 = files[j].getName();
                        k1 = file1.lastIndexOf('\\');
                        k2 = file1.lastIndexOf('/');
                        k = k1 >= k2 ? k1 : k2;
                        // A shortcut name drops its last extension before comparing, so
                        // "a.txt.lnk" matches the target "a.txt".
                        if (file1 != null && file1.endsWith(".lnk")) {
                            file1 = file1.substring(0, file1.lastIndexOf("."));
                        }
                        if (k >= 0) {
                            file1 = file1.substring(k + 1);
                        }
                        // The first matching entry supplies the date, taken from the shortcut
                        // rather than the target file.
                        if (file1.equals(targetName)) {
                            lastModified = files[j].lastModified();
                            found = true;
                            break;
                        }
                    }
                }

                if (!found) {
                    // File.lastModified returns 0 for a missing file, so such rows show the epoch
                    // date.
                    lastModified = file.lastModified();
                }

                rows.add(new Object[]{null, paths[i], new Date(lastModified), null});
            }
        }

        // The loader is started with the same list object before it is sorted and trimmed below.
        startLoadThread(rows);

        rows.sort(new RecentRowComparator(this));
        final int max = dialog.fileManager.getOptions().getRecentFileLimit();
        // Keeps only the first max rows after sorting, e.g. with 8 rows and a limit of 5 the last
        // 3 are dropped.
        while (rows.size() > max) {
            rows.remove(rows.size() - 1);
        }
        if (rows != null) {
            final Object[][] roundData = new Object[rows.size()][];

            for (int k = 0; k < rows.size(); k++) {
                roundData[k] = (Object[]) rows.get(k);
            }
            dialog.tableModel = new RecentFileTableModel(roundData, dialog.columnNames);
        }
    }

    /**
     * A running previous load is only flagged through cancelLoad; it is not waited for before the
     * new thread starts.
     */
    private void startLoadThread(ArrayList rows) {
        if (dialog.loadThread != null) {
            if (dialog.loadThread.isAlive()) {
                dialog.cancelLoad = true;
            }
        }

        dialog.loadThread = new Thread(new RecentFileLoader(this, rows));

        dialog.loadThread.start();
    }


    /**
     * Each call builds a new table and replaces the panel's contents, so the dialog's table and
     * column model then refer to the new instance.
     */
    final void initTable() {
        dialog.table = new RecentFileTable(dialog, dialog.tableModel);
        CenteredHeaderRenderer renderer = new CenteredHeaderRenderer(false);
        for (int i = 0; i < dialog.columnNames.length; i++) {
            dialog.table.getColumnModel().getColumn(i).setHeaderRenderer(renderer);
        }
        dialog.table.getTableHeader().setFont(UIConstants.FONT);
        dialog.table.setSelectionBackground(UIConstants.C2019_SELECTED);
        dialog.table.setSelectionForeground(Color.WHITE);
        dialog.table.setCellSelectionEnabled(false);
        dialog.table.setRowSelectionAllowed(true);
        dialog.table.setColumnSelectionAllowed(false);

        dialog.table.setSize(UIConstants.DPIAdjust(270), UIConstants.DPIAdjust(253));
        dialog.table.setShowVerticalLines(false);
        dialog.table.setShowGrid(false);
        dialog.table.setGridColor(UIConstants.WINDOW_BACKCOLOR);
        dialog.table.setShowHorizontalLines(false);
        dialog.columnModel = dialog.table.getColumnModel();
        // setAllChecked and deleteChecked cast column 0's renderer to CheckBoxCellRenderer, so
        // that renderer must stay on column 0.
        dialog.columnModel.getColumn(1).setCellRenderer(new FileNameCellRenderer());
        dialog.columnModel.getColumn(0).setCellRenderer(new CheckBoxCellRenderer());
        dialog.table.getTableHeader().setReorderingAllowed(false);
        dialog.table.getTableHeader().setBackground(UIConstants.OBJECT_BACKCOLOR);
        dialog.table.addMouseListener(this);
        dialog.table.addKeyListener(this);
        dialog.table.setFont(new Font(getFont().getFontName(), Font.PLAIN, UIConstants.FONT.getSize()));
        dialog.table.setBackground(UIConstants.WINDOW_BACKCOLOR);
        // With single selection, getSelectedRow identifies the only row the delete button applies
        // to.
        dialog.table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        dialog.table.setRowHeight(UIConstants.DPIAdjust(23));
        dialog.table.getColumnModel().getColumn(0).setMinWidth(UIConstants.DPIAdjust(120));
        dialog.table.getColumnModel().getColumn(1).setMinWidth(UIConstants.DPIAdjust(180));
        dialog.table.getColumnModel().getColumn(0).setPreferredWidth(UIConstants.DPIAdjust(250));
        dialog.table.getColumnModel().getColumn(1).setPreferredWidth(UIConstants.DPIAdjust(250));

        removeAll();
        setLayout(new BorderLayout());
        JScrollPane pane = EBeanUtilities.getPane(dialog.table, 16);
        pane.getViewport().setBackground(Color.WHITE);
        add(pane, BorderLayout.CENTER);
    }

    /**
     * Returns the text after the last platform separator; with none, lastIndexOf gives -1 and the
     * whole string is returned.
     */
    private String baseName(String s) {
        int k = s.lastIndexOf(File.separator);
        return s.substring(k + 1);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }


    @Override
    public void mouseReleased(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e)) {
            Object source = e.getSource();
            if (source.equals(dialog.table)) {
                // getSelectedRow returns -1 when no row is selected, and that case disables the
                // button.
                dialog.selectedRow = dialog.table.getSelectedRow();
                if (dialog.selectedRow >= 0
                        && dialog.selectedRow < dialog.table.getRowCount()) {
                    dialog.deleteButton.setEnabled(true);
                }
                if (dialog.selectedRow == -1) {
                    dialog.deleteButton.setEnabled(false);
                }
            }
            // Repaints after any left release, even one from a source other than the table.
            dialog.table.repaint();
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    /**
     * Unlike the mouse handler, a key release only enables the delete button and never disables
     * it.
     */
    public void keyReleased(KeyEvent e) {
        Object source = e.getSource();
        if (source.equals(dialog.table)) {
            dialog.selectedRow = dialog.table.getSelectedRow();
            if (dialog.selectedRow >= 0
                    && dialog.selectedRow < dialog.table.getRowCount()) {
                dialog.deleteButton.setEnabled(true);
            }
        }
        dialog.table.repaint();
    }

    public void keyTyped(KeyEvent e) {
    }

    // 1 selects all, 2 clears all, 3 inverts the selection
    public void setAllChecked(int selectAll) {
        // The checkbox array is fetched lazily from the column-0 renderer on first use and then
        // kept in the dialog.
        if (dialog.checkBoxes == null) {
            CheckBoxCellRenderer c = (CheckBoxCellRenderer) dialog.table.getColumnModel().getColumn(0).getCellRenderer();
            dialog.checkBoxes = c.getCheckBoxes();
        }

        if (dialog.checkBoxes != null) {
            // Slots nulled by deleteChecked are skipped, and any other selectAll value changes
            // nothing but still repaints.
            for (int i = 0; i < dialog.checkBoxes.length; i++) {
                if (dialog.checkBoxes[i] != null) {
                    if (selectAll == 1) {
                        dialog.checkBoxes[i].setSelected(true);
                    } else if (selectAll == 2) {
                        dialog.checkBoxes[i].setSelected(false);
                    } else if (selectAll == 3) {
                        dialog.checkBoxes[i].setSelected(!dialog.checkBoxes[i].isSelected());
                    }
                }
            }
            repaint();
        }
    }

    public void deleteChecked() {
        // Does nothing until setAllChecked has cached the checkbox array in the dialog.
        if (dialog.checkBoxes != null) {
            int cnt = 0;
            // Each removal shifts the later model rows up by one, so checkbox i maps to row i -
            // cnt, e.g. with boxes 1 and 3 checked, row 1 goes first (cnt becomes 1) and box 3
            // then maps to row 2.
            for (int i = 0; i < dialog.checkBoxes.length; i++) {
                if (dialog.checkBoxes[i] != null && dialog.checkBoxes[i].isSelected()) {
                    // The recent-list entry is removed by the value in column 3 of the model row
                    // before that row leaves the model.
                    dialog.fileManager.getRecentFileList().removeRecentFile((String) dialog.table.getModel().getValueAt(i - cnt, 3));
                    dialog.tableModel.removeRow(i - cnt);
                    cnt++;
                    // The checkbox itself is unchecked rather than moved, so the array keeps its
                    // original length and positions.
                    dialog.checkBoxes[i].setSelected(false);
                }
            }

            for (int i = 0; i < cnt; i++) {
                // Nulls cnt slots just below those cleared earlier, e.g. with length 10,
                // removedCount 0 and cnt 2, slots 9 and 8 become null, and a later single deletion
                // nulls slot 7.
                dialog.checkBoxes[dialog.checkBoxes.length - removedCount - 1 - i] = null;
            }
            if (cnt > 0) {
                removedCount += cnt;
                CheckBoxCellRenderer cr = (CheckBoxCellRenderer) dialog.table.getColumnModel().getColumn(0).getCellRenderer();
                // Hands the updated array back to the renderer so that it paints from the same
                // array the dialog holds.
                cr.setCheckBoxes(dialog.checkBoxes);
                repaint();
            }
        }
    }
}
