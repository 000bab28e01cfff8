/*
 * Holds one import's source name, page HTML, two-column table rows and a boolean flags array. It
 * converts to and from a four-element Object[] ordered as name, HTML, flattened rows, flags.
 * toObjectArray joins each row's first two cells with separator, and the Object[] constructor
 * splits each string back on it.
 */
package app.datasource.dialog2;

import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

import emo.doors.Anchored;
import emo.interfaces.spreadsheet.SpreadsheetView;

public class ImportState implements Anchored {

    private String sourceName;
    private String htmlContent;
    private String[][] table;
    private boolean[] flags;
    // joins the two cells of a table row when the rows are stored flat
    private String separator = "--";
    public JWebBrowser browser;

    public ImportState(SpreadsheetView workbook, String sourceName, JWebBrowser browser, String[][] table, boolean[] flags) {
        setSourceName(sourceName);
        this.browser = browser;
        // The HTML is read from the browser once, at construction time.
        this.htmlContent = browser.getHTMLContent();
        setHtmlContent(htmlContent);
        setTable(table);
        setFlags(flags);
    }

    /**
     * Field initializers run before this body, so separator is already set. Cells must not contain
     * "--": the row {"a--b", "c"} flattens to "a--b--c" and splits back into three cells.
     */
    public ImportState(Object[] data) {
        String[] flatRows = (String[]) data[2];
        String[][] parsed = new String[flatRows.length][];
        for (int i = 0; i < parsed.length; i++) {
            parsed[i] = flatRows[i].split(separator);
        }
        setSourceName((String) data[0]);
        setHtmlContent((String) data[1]);
        setTable(parsed);
        setFlags((boolean[]) data[3]);
    }

    public Object[] toObjectArray() {
        String[] flatRows = new String[table.length];
        for (int i = 0; i < flatRows.length; i++) {
            // Only the first two cells of each row are kept, so every row needs at least two.
            flatRows[i] = table[i][0] + separator + table[i][1];
        }
        return new Object[]{sourceName, htmlContent, flatRows, flags};
    }

    public void setSourceName(String name) {
        this.sourceName = name;
    }

    public String getSourceName() {
        return this.sourceName;
    }

    public void setHtmlContent(String html) {
        this.htmlContent = html;
    }

    public String getHtmlContent() {
        return this.htmlContent;
    }

    public void setTable(String[][] table) {
        this.table = table;
    }

    public String[][] getTable() {
        return this.table;
    }

    public void setFlags(boolean[] flags) {
        this.flags = flags;
    }

    public boolean[] getFlags() {
        return this.flags;
    }

    @Override
    public Object clone() {
        try {
            // The flags are copied into a new array, so the clone's flags are independent, while
            // the table and strings stay shared with the original.
            final ImportState other = (ImportState) super.clone();
            final int flagsLen = this.flags.length;
            boolean[] cloneFlags = new boolean[flagsLen];
            for (int i = flagsLen - 1; i >= 0; i--) {
                cloneFlags[i] = this.flags[i];
            }
            other.flags = cloneFlags;
            return other;
        } catch (CloneNotSupportedException ex) {
            // If cloning is refused, the same instance is returned instead of a copy.
            return this;
        }
    }
}
