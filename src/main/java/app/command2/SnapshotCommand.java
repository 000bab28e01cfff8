/*
 * One of the three setup methods picks the mode, and redo and undo branch on it. Mode 0 removes
 * the item at snapshotId on redo and adds the item back on undo. Mode 1 inserts the item at index
 * on redo and removes that index on undo. Mode 2 writes text1 and ints1 on redo, and text2 and
 * ints2 on undo.
 */
package app.command2;

import sheet.edit.Command;
import app.format2.ItemList;
import app.chart.style.Item;
import app.imagecache.DocumentModel;

/**
 * ItemList的增加删除插入以及Item文本修改的Command
 *
 */
public final class SnapshotCommand extends Command {
    private int mode;
    String text1;
    String text2;
    int[] ints1;
    int[] ints2;

    int index;
    DocumentModel controller;
    Item sheet;
    ItemList view;
    int snapshotId;

    public SnapshotCommand(ItemList view) {
        this.view = view;
    }

    public void setupSnapshot(Item sheet) {
        mode = 0;
        this.sheet = sheet;
        // Example: a list holding 4 items gives snapshotId 4, so redo calls removeItem(4).
        this.snapshotId = view.getCount();
    }

    public void setupIndexed(Item sheet, int index) {
        mode = 1;
        this.sheet = sheet;
        this.index = index;
    }

    /**
     * txt1 and arr1 are what redo applies; txt2 and arr2 are what undo restores.
     */
    public void setupTextArrays(Item sheet, String txt1, int[] arr1,
                                String txt2, int[] arr2) {
        mode = 2;
        this.sheet = sheet;
        this.text1 = txt1;
        this.ints1 = arr1;
        this.text2 = txt2;
        this.ints2 = arr2;
    }

    @Override
    public boolean redo() {
        if (super.redo()) {
            if (mode == 0) {
                view.removeItem(snapshotId);
            } else if (mode == 1) {
                view.insertItem(sheet, index);
            } else if (mode == 2) {
                sheet.setName(text1);
                sheet.setIndexes(ints1);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean undo() {
        if (super.undo()) {
            if (mode == 0) {
                view.addItem(sheet);
            } else if (mode == 1) {
                view.removeItem(index);
            } else if (mode == 2) {
                sheet.setName(text2);
                sheet.setIndexes(ints2);
            }
            return true;
        }
        return false;
    }

    @Override
    public void release() {
        super.release();
        this.controller = null;
        this.sheet = null;
        this.view = null;
        this.ints1 = null;
    }
}
