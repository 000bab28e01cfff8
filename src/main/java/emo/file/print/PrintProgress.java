package emo.file.print;

/**
 * Shows which page a print run is printing.
 */
public interface PrintProgress {

    void setPage(int page);
}
