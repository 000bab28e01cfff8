/*
 * Orders name definitions by their sort key so that NameManager2 can sort its list. compare casts
 * both arguments to SheetClipboard, so elements of any other type throw ClassCastException.
 */
package app.sheet.selection2;

import java.util.Comparator;

class NameComparator implements Comparator {
    final NameManager2 manager;

    NameComparator(NameManager2 manager) {
        this.manager = manager;
    }

    public int compareNames(emo.interfaces.spreadsheet.SheetClipboard first, emo.interfaces.spreadsheet.SheetClipboard second) {
        return first.getSortKey().compareTo(second.getSortKey());
    }

    @Override
    public int compare(Object first, Object second) {
        return this.compareNames((emo.interfaces.spreadsheet.SheetClipboard)first, (emo.interfaces.spreadsheet.SheetClipboard)second);
    }
}
