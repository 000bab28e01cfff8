package app.ruler;

import app.doc.util.TextEditor;

/**
 * What a ruler shows: the page margins and the indents of the text, the tab and marker settings,
 * the zoom, and for a table the origins, insets and borders of the cells of the current row and
 * the heights of its rows and the widths of its columns, each with the margins beside its edges.
 * Lengths are in points; the ruler scales them by scale when zooming is on.
 */
public class RulerModel {

    /** The display settings of a ruler. */
    public static class Settings {
        private boolean guideHidden;

        /** Whether the guide line is left out while a marker is dragged. */
        public boolean isGuideHidden() {
            return guideHidden;
        }

        public void setGuideHidden(boolean hidden) {
            guideHidden = hidden;
        }
    }

    // ---- read directly by the ruler's nodes ----

    /** The scale of the view the ruler measures. */
    public float scale = 1;
    public float zoom = 1;
    /** The kind of text the ruler shows (2 and 3 are those whose markers are not drawn). */
    public int unit;
    public boolean readOnly;
    public boolean hideMarkers;
    public int markerStyle;
    /** Where the first row and the first column begin. */
    public float rowStart;
    public float columnStart;
    /** Two margins per row edge and per column edge: before it and after it. */
    public float[] rowMargins;
    public float[] columnMargins;
    /** Per cell of the current table row: its left edge, its left inset and left border. */
    public float[] origins;
    public float[] leftInsets;
    public float[] leftBorders;

    private final Settings settings = new Settings();
    private TextEditor editor;
    private float[] rowHeights;
    private float[] columnWidths;
    private boolean flipped;

    private boolean indentVisible = true;
    private boolean tabVisible = true;
    private byte leftMarker;
    private byte rightMarker;
    private int tabCount;
    private byte alignType;
    private int startOffset;
    private int measure;
    private float[] margins;
    private float[] indents;
    private float[] offsets = new float[4];
    private float endX;
    private float endY;
    private float offsetX;
    private float offsetY;
    private float scaleX = 1;
    private float scaleY = 1;
    private boolean preview;

    public Settings getSettings() {
        return settings;
    }

    /** The editor whose text the ruler measures. */
    public TextEditor getEditor() {
        return editor;
    }

    public void setEditor(TextEditor editor) {
        this.editor = editor;
    }

    // ---- rows, columns and cells of a table ----

    public int getRowCount() {
        return rowHeights == null ? 0 : rowHeights.length;
    }

    public float getRowHeight(int row) {
        return rowHeights[row];
    }

    public void setRowHeights(float[] heights) {
        rowHeights = heights;
    }

    public int getColumnCount() {
        return columnWidths == null ? 0 : columnWidths.length;
    }

    public float getColumnWidth(int column) {
        return columnWidths[column];
    }

    public void setColumnWidths(float[] widths) {
        columnWidths = widths;
    }

    /** The number of cells of the current table row. */
    public int getCellCount() {
        return origins == null ? 0 : origins.length;
    }

    /** Whether the cells run from right to left. */
    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    // ---- page and paragraph ----

    public void setIndentVisible(boolean visible) {
        indentVisible = visible;
    }


    public void setTabVisible(boolean visible) {
        tabVisible = visible;
    }


    public void setLeftMarker(byte marker) {
        leftMarker = marker;
    }


    public void setRightMarker(byte marker) {
        rightMarker = marker;
    }


    public void setTabCount(int count) {
        tabCount = count;
    }


    public void setAlignType(byte type) {
        alignType = type;
    }


    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setStartOffset(int offset) {
        startOffset = offset;
    }


    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    /** The measurement unit the ruler is marked in. */
    public void setMeasure(int measure) {
        this.measure = measure;
    }

    public int getMeasure() {
        return measure;
    }

    /** The page margins: the start, the width of the text, and their shifts. */
    public void setMargins(float[] margins) {
        this.margins = margins;
    }

    public float[] getMargins() {
        return margins;
    }

    /** The paragraph indents: the start, the end, and their shifts. */
    public void setIndents(float[] indents) {
        this.indents = indents;
    }

    public float[] getIndents() {
        return indents;
    }

    public void setEndX(float x) {
        endX = x;
    }


    public void setEndY(float y) {
        endY = y;
    }


    /** Where the page stands in the view: x, y, then the gaps between pages across and down. */
    public float[] getOffsets() {
        return offsets;
    }

    public void setOffsets(float[] offsets) {
        this.offsets = offsets;
    }

    public void setOffsetX(float x) {
        offsetX = x;
    }

    public void setOffsetY(float y) {
        offsetY = y;
    }

    public float getHorizontalOffset() {
        return offsetX;
    }

    public float getVerticalOffset() {
        return offsetY;
    }

    /** Where the horizontal ruler ends. */
    public float getHorizontalExtent() {
        return endX;
    }

    /** Where the vertical ruler ends. */
    public float getVerticalExtent() {
        return endY;
    }

    public void setScaleX(float scale) {
        scaleX = scale;
    }


    public void setScaleY(float scale) {
        scaleY = scale;
    }


    /** Whether the ruler shows the pages of a print preview. */
    public void setPreview(boolean preview) {
        this.preview = preview;
    }

}
