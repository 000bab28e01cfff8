package app.api.control;

import app.columns.ColumnModel;

/**
 * The text columns of a section or shape: their count, widths and gaps, equal widths, the separator
 * line, right-to-left order, the layout mode, and the column model they come from.
 */
public interface ColumnLayout {

    int getColumnCount();

    void setColumnCount(int count);

    float getColumnWidth(int index);

    void setColumnWidth(int index, float width);

    void setColumnGap(int index, float gap);

    float getColumnGap(int index);

    boolean isEqualWidth();

    boolean isSeparator();

    void setSeparator(boolean flag);

    void setRightToLeft(boolean rtl);

    void setLayoutMode(int mode);

    int getLayoutMode();

    void setEqualWidth(boolean equal);

    boolean isWordLayout();

    ColumnModel getModel();
}
