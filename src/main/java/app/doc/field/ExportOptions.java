/*
 * Holds one set of export settings as plain mutable fields, each with a getter and a setter and no
 * checks. Nothing is derived from one field to another, so any limits on these values must be
 * enforced by callers. Fields that are never set keep Java defaults: null for name and path, zero
 * for the integers and false for enabled.
 */
package app.doc.field;

public class ExportOptions {
    private String name;
    private String path;
    /**
     * columns and rows are declared together but set and read independently; nothing ties one to
     * the other.
     */
    private int columns, rows;
    private int level;
    /**
     * suffix alone starts as an empty string rather than null, so getSuffix returns a non-null
     * value unless setSuffix was given null.
     */
    private String suffix = "";
    private boolean enabled;
    private int mode;
    private int offset;
    private int quality;
    private int bound;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getColumns() {
        return columns;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getRows() {
        return rows;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getQuality() {
        return quality;
    }

    public void setBound(int bound) {
        this.bound = bound;
    }

    public int getBound() {
        return bound;
    }
}
