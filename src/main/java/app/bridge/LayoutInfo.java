/*
 * Holds a layout's settings: start page, page offset, columns, two three-part values, two labels,
 * a count and a dirty flag. No setter validates or derives anything. The middle part of each
 * three-part value starts at 1, the others at 0.
 */
package app.bridge;

public class LayoutInfo implements app.api.text.ChartStyleLayout {

    private int startPage;
    private int pageOffset;
    private int columns;
    private int firstA;
    private int firstB = 1;
    private int firstC;
    private int secondA;
    private int secondB = 1;
    private int secondC;
    private String primaryLabel;
    private String secondaryLabel;
    private int count;
    /**
     * Changes only through setDirty(); none of the other setters mark the layout dirty.
     */
    private boolean dirty;

    @Override
    public int getStartPage() {
        return startPage;
    }

    @Override
    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void setDirty(boolean d) {
        this.dirty = d;
    }

    @Override
    public int getColumns() {
        return columns;
    }

    @Override
    public void setColumns(int columns) {
        this.columns = columns;
    }

    @Override
    public int getPageOffset() {
        return pageOffset;
    }

    @Override
    public void setPageOffset(int pageOffset) {
        this.pageOffset = pageOffset;
    }

    @Override
    public int[] getFirstRgb() {
        // A new array is built on every call, so changing it leaves the stored parts untouched;
        // the order is a, b, c as passed to setFirstRgb().
        return new int[] { firstA, firstB, firstC };
    }

    @Override
    public void setFirstRgb(int a, int b, int c) {
        this.firstA = a;
        this.firstB = b;
        this.firstC = c;
    }

    @Override
    public int[] getSecondRgb() {
        // Also a fresh array per call, ordered a, b, c as given to setSecondRgb().
        return new int[] { secondA, secondB, secondC };
    }

    @Override
    public void setSecondRgb(int a, int b, int c) {
        this.secondA = a;
        this.secondB = b;
        this.secondC = c;
    }

    @Override
    public String getPrimaryLabel() {
        return primaryLabel;
    }

    @Override
    public void setPrimaryLabel(String primaryLabel) {
        this.primaryLabel = primaryLabel;
    }

    @Override
    public String getSecondaryLabel() {
        return secondaryLabel;
    }

    @Override
    public void setSecondaryLabel(String secondaryLabel) {
        this.secondaryLabel = secondaryLabel;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void setCount(int count) {
        this.count = count;
    }

}
