package app.api.text;

/**
 * Layout settings of a part of a text document as the object model hands them on
 * (app.bridge.LayoutInfo): the first page number and page offset, the number of columns, two
 * colour triples, two labels and a count, with a flag that callers set when they change them.
 */
public interface ChartStyleLayout {

    int getStartPage();

    void setStartPage(int startPage);

    /** Whether the settings were marked changed; the setters leave this flag alone. */
    boolean isDirty();

    void setDirty(boolean dirty);

    int getColumns();

    void setColumns(int columns);

    int getPageOffset();

    void setPageOffset(int pageOffset);

    /** The first colour triple, as a new array of three values. */
    int[] getFirstRgb();

    void setFirstRgb(int a, int b, int c);

    /** The second colour triple, as a new array of three values. */
    int[] getSecondRgb();

    void setSecondRgb(int a, int b, int c);

    String getPrimaryLabel();

    void setPrimaryLabel(String primaryLabel);

    String getSecondaryLabel();

    void setSecondaryLabel(String secondaryLabel);

    int getCount();

    void setCount(int count);
}
