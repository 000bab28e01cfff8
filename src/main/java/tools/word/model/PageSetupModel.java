package tools.word.model;

/**
 * The page setup of a section of a text document: its margins and page size (in points), whether
 * its first page and its even pages have headers and footers of their own, and its line
 * numbering.
 */
public interface PageSetupModel {

    float getLeftMargin();

    float getTopMargin();

    float getPageHeight();

    float getHeaderMargin();

    float getFooterMargin();

    boolean isDifferentFirstPage();

    void setDifferentFirstPage(boolean different);

    boolean isDifferentOddEven();

    void setDifferentOddEven(boolean different);

    boolean isLineNumbering();

    void setLineNumbering(boolean numbering);

    int getLineNumberStart();

    void setLineNumberStart(int start);

    /**
     * @return the distance of the line numbers from the text, in points
     */
    double getLineNumberDistance();

    void setLineNumberDistance(double distance);

    /**
     * @return every how many lines a number is shown
     */
    int getLineNumberCountBy();

    void setLineNumberCountBy(int countBy);

    /**
     * @return when the numbering starts again: 0 each page, 1 each section, 2 never
     */
    int getLineNumberRestart();

    void setLineNumberRestart(int restart);
}
