/*
 * Lets TimSort order row indices by passing each pair to FillHandler.compareRows along with the
 * direction flag fixed at construction.
 */
package app.sheet.fill;

import app.sheet.fill.IntCombiner;

class IndexComparator implements IntCombiner {
    private FillHandler sorter;
    private final boolean ascending;

    IndexComparator(FillHandler sorter, boolean ascending) {
        this.sorter = sorter;
        this.ascending = ascending;
    }

    @Override
    public int combine(int first, int second) {
        return this.sorter.compareRows(first, second, this.ascending);
    }
}
