package app.api.model;

/**
 * How pages are fitted when printed: the first page number, whether the setting applies, the
 * scale in percent, and the number of pages wide and tall.
 */
public interface IFillStyle {

    int getPageOffset();

    void setPageOffset(int pageOffset);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    int getScale();

    void setScale(int scale);

    int getPagesWide();

    void setPagesWide(int pagesWide);

    int getPagesTall();

    void setPagesTall(int pagesTall);
}
