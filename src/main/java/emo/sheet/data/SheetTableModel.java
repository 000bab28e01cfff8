package emo.sheet.data;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * The table of the watch window: one row per watched cell (book, sheet, name, cell, value,
 * formula), each row a Vector of its column values, under the column names.
 */
public class SheetTableModel extends DefaultTableModel {

    public SheetTableModel(Vector rows, Vector columnNames) {
        super(rows, columnNames);
    }
}
