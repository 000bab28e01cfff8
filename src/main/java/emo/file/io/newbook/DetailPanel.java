package emo.file.io.newbook;

import app.filedialog.FileTableModel;
import app.filedialog.ShellFileIcons;
import emo.ebeans.EPanel;
import game.commonkit.ColorUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Date;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The detail view of the new-document dialog: one row per template or folder, with its name (as
 * the icon views show it), size, type and modification date. Selecting a row previews it; a
 * double click hands it to the dialog as OK does.
 */
public class DetailPanel extends EPanel {

    private static final Object[] COLUMN_NAMES = { "名称", "大小", "类型", "修改时间", "" };

    /** The table of the rows; the dialog listens to its keys and selects its rows. */
    public JTable table;

    private final FileTableModel model;

    /**
     * @param dialog the dialog the panel stands in
     * @param names the names shown, one for each file
     * @param files the templates and folders listed
     */
    public DetailPanel(final NewDialog dialog, String[] names, File[] files) {
        super(new BorderLayout());
        model = new FileTableModel();
        int count = files == null ? 0 : files.length;
        Object[][] rows = new Object[count][];
        for (int i = 0; i < count; i++) {
            File file = files[i];
            boolean folder = file.isDirectory();
            String name = names != null && i < names.length ? names[i] : file.getName();
            rows[i] = new Object[] { name,
                    folder ? null : ColorUtil.valueOf(ShellFileIcons.bytesToKilobytes(file.length()).longValue()),
                    ShellFileIcons.getTypeName(file, file.getName(), folder, null), new Date(file.lastModified()),
                    folder ? new int[] { 15, 4, -1 } : new int[] { 16, 5, -1 } };
        }
        model.setDataVector(rows, COLUMN_NAMES);
        table = new JTable(model) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        // The last column holds the kind of each row and is not shown.
        table.removeColumn(table.getColumnModel().getColumn(4));
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setShowGrid(false);
        table.setFillsViewportHeight(true);
        table.setBackground(Color.white);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    dialog.preview();
                }
            }
        });
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && table.getSelectedRow() >= 0 && dialog.ok != null
                        && dialog.ok.isEnabled()) {
                    dialog.ok.doClick();
                }
            }
        });
        if (count > 0) {
            table.setRowSelectionInterval(0, 0);
        }
        JScrollPane scroll = new JScrollPane(table);
        scroll.getViewport().setBackground(Color.white);
        add(scroll, BorderLayout.CENTER);
    }

    /** The model of the rows. */
    public FileTableModel getTableModel() {
        return model;
    }

    /** The selected row, or -1 when none is. */
    public int getSelectedRow() {
        return table.getSelectedRow();
    }

    /** The row of the name, or -1 when no row has it. */
    public int getRowIndex(String name) {
        for (int i = 0, n = model.getRowCount(); i < n; i++) {
            if (name != null && name.equals(model.getValueAt(i, 0))) {
                return i;
            }
        }
        return -1;
    }
}
