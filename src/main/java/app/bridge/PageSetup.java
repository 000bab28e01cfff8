/*
 * Holds page-setup values for one document and derives layout numbers from them. Most members
 * simply store and return a field. The rest swap width and height to suit an orientation, map
 * paper names and sizes against the static tables in emo.file.print.PageSetup, and keep row height
 * in step with pages per row and column width in step with column count, recomputing one whenever
 * the other is set. Those derivations read the current size, margins, leftOffset, alignment,
 * sheetSide and sheetIndex, so those need setting first.
 */
package app.bridge;

import app.text.attrs.FontAttributes;
import app.api.model.ContentBounds;
import app.api.model.PageSetupModel;
import app.columns.ColumnDialog;
import app.columns.ColumnModel;
import app.doc.util.TextEditor;
import game.commonkit.DlgUtility;

/**
 * Concrete PageSetupModel implementation: stores page setup parameters and resolves
 * sheet-dependent column/row geometry on demand.
 */
public class PageSetup implements PageSetupModel {

    /**
     * Used only to fetch lower bounds from DocumentActions for row height and column width.
     */
    private TextEditor document;
    private int orientation;
    private int paperIndex;
    private float width;
    private float height;
    private float marginLeft;
    private float marginRight;
    private float marginTop;
    private float marginBottom;
    private float leftOffset;
    /**
     * Picks where leftOffset is taken from: 0 subtracts it from the row span, 1 from the column
     * span, and any other value from neither.
     */
    private int alignment;
    private int columns;
    private int rows;
    private boolean fitToPage;
    private boolean centered;
    private boolean reversed;
    private float scale;
    private float scaleY;
    private int copies;
    private int sortOrder;
    private int startPage;
    private boolean collate;
    private int pageCount;
    private double scaleFactor;
    private int printRange;
    private int zoomType;
    /**
     * Values 0 and 4 measure rows along width and columns along height; any other value swaps the
     * two axes.
     */
    private int sheetSide;
    /**
     * Divides the row span in the row calculations and is passed to ColumnDialog when set.
     */
    private int sheetIndex;
    private int pagesPerSheet;
    private int pagesPerRow;
    private float rowHeight;
    private int columnCount;
    private float columnWidth;
    private ContentBounds pageTemplate;
    private int copyIndex;
    private String[] pageNames;
    private FontAttributes lineStyle;
    private ColumnModel renderer;
    /**
     * choices and coordinates are parallel: entry i is a paper name and its width and height pair.
     */
    private String[] choices;
    private double[][] coordinates;
    private int tableIndex;
    private int currentPage;

    public PageSetup(TextEditor document) {
        this.document = document;
    }

    @Override
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        // Orientation 1 needs width <= height and 0 needs width >= height; a mismatched pair is
        // swapped, so width 842 and height 595 with orientation 1 become 595 by 842. Any other
        // orientation leaves the size untouched.
        if ((orientation == 1 && this.width > this.height)
                || (orientation == 0 && this.width < this.height)) {
            float temp = this.width;
            this.width = this.height;
            this.height = temp;
        }
    }

    @Override
    public int getOrientation() {
        return this.orientation;
    }

    @Override
    public void setPaperIndex(int paperIndex) {
        this.paperIndex = paperIndex;
    }

    @Override
    public void setPaperName(String paperName) {
        // With either list missing no lookup is possible, so the name is ignored.
        if (this.choices == null || this.coordinates == null) {
            return;
        }
        int[] paperIds = emo.file.print.PageSetup.paperIds;
        for (int i = 0; i < this.choices.length; i++) {
            // The first case-insensitive match wins, and it must also have a row in coordinates;
            // the paper id is taken from paperIds at the same index, or is -1 when that table is
            // shorter.
            if (paperName.equalsIgnoreCase(this.choices[i]) && i < this.coordinates.length) {
                this.setPaperIndex(i >= paperIds.length ? -1 : paperIds[i]);
                this.setWidth((float) this.coordinates[i][0]);
                this.setHeight((float) this.coordinates[i][1]);
                break;
            }
        }
    }

    @Override
    public String getPaperName() {
        String[] records = emo.file.print.PageSetup.paperNames;
        int[] ss = emo.file.print.PageSetup.paperIds;
        double[][] arrays = emo.file.print.PageSetup.paperSizes;
        // Gives an empty string when any static table is null or no id equals paperIndex.
        if (records == null || ss == null || arrays == null) {
            return "";
        }
        int maxReached = records.length;
        int max1Remaining = ss.length;
        int max1Reached = arrays.length;
        for (int i = 0; i < maxReached; i++) {
            // Only indices present in all three tables can match, and the first hit is returned.
            if (this.paperIndex == ss[i] && i < max1Remaining && i < max1Reached) {
                return records[i];
            }
        }
        return "";
    }

    @Override
    public int getPaperIndex() {
        return this.paperIndex;
    }

    @Override
    public int findPaperIdBySize(double width, double height) {
        double[][] fs = emo.file.print.PageSetup.paperSizes;
        if (fs == null) {
            return -1;
        }
        // Swaps so the shorter side is always compared with column 0 and the longer with column 1.
        if (width > height) {
            double tempVal = width;
            width = height;
            height = tempVal;
        }
        // Each side must differ by less than 0.1, rounded to two places by DlgUtility. The result
        // is a row index into paperSizes, not a paper id.
        double r = DlgUtility.round(0.1f, 2);
        int length = fs.length;
        for (int i = 0; i < length; i++) {
            if (Math.abs(fs[i][0] - width) < r && Math.abs(fs[i][1] - height) < r) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void setWidth(float width) {
        this.width = width;
    }

    @Override
    public float getWidth() {
        return this.width;
    }

    @Override
    public void setHeight(float height) {
        this.height = height;
    }

    @Override
    public float getHeight() {
        return this.height;
    }

    @Override
    public void setMarginLeft(float left) {
        this.marginLeft = left;
    }

    @Override
    public float getMarginLeft() {
        return this.marginLeft;
    }

    @Override
    public void setMarginRight(float right) {
        this.marginRight = right;
    }

    @Override
    public float getMarginRight() {
        return this.marginRight;
    }

    @Override
    public void setMarginTop(float top) {
        this.marginTop = top;
    }

    @Override
    public float getMarginTop() {
        return this.marginTop;
    }

    @Override
    public void setMarginBottom(float bottom) {
        this.marginBottom = bottom;
    }

    @Override
    public float getMarginBottom() {
        return this.marginBottom;
    }

    @Override
    public void setLeftOffset(float offset, int precision, int alignment) {
        // Rounds the offset to precision places via DlgUtility; setLeftOffsetRaw stores it
        // unrounded.
        this.leftOffset = DlgUtility.round(offset, precision);
        this.alignment = alignment;
    }

    @Override
    public void setLeftOffsetRaw(float offset, int alignment) {
        this.leftOffset = offset;
        this.alignment = alignment;
    }

    @Override
    public float getLeftOffset() {
        return this.leftOffset;
    }

    @Override
    public int getAlignment() {
        return this.alignment;
    }

    @Override
    public void setColumns(int columns) {
        this.columns = columns;
    }

    @Override
    public int getColumns() {
        return this.columns;
    }

    @Override
    public void setRows(int rows) {
        this.rows = rows;
    }

    @Override
    public int getRows() {
        return this.rows;
    }

    @Override
    public void setFitToPage(boolean fit) {
        this.fitToPage = fit;
    }

    @Override
    public boolean isFitToPage() {
        return this.fitToPage;
    }

    @Override
    public void setCentered(boolean centered) {
        this.centered = centered;
    }

    @Override
    public boolean isCentered() {
        return this.centered;
    }

    @Override
    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    @Override
    public boolean isReversed() {
        return this.reversed;
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public double getScale() {
        return this.scale;
    }

    @Override
    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    @Override
    public double getScaleY() {
        return this.scaleY;
    }

    @Override
    public void setCopies(int copies) {
        this.copies = copies;
    }

    @Override
    public int getCopies() {
        return this.copies;
    }

    @Override
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int getSortOrder() {
        return this.sortOrder;
    }

    @Override
    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    @Override
    public int getStartPage() {
        return this.startPage;
    }

    @Override
    public void setPrintOptions(boolean collate, int pageCount, double scaleFactor, int printRange, int zoomType) {
        this.collate = collate;
        this.pageCount = pageCount;
        this.scaleFactor = scaleFactor;
        this.printRange = printRange;
        this.zoomType = zoomType;
    }

    @Override
    public boolean isCollate() {
        return this.collate;
    }

    @Override
    public int getPageCount() {
        return this.pageCount;
    }

    @Override
    public double getScaleFactor() {
        return this.scaleFactor;
    }

    @Override
    public int getPrintRange() {
        return this.printRange;
    }

    @Override
    public int getZoomType() {
        return this.zoomType;
    }

    @Override
    public void setSheetSide(int side) {
        this.sheetSide = side;
    }

    @Override
    public int getSheetSide() {
        return this.sheetSide;
    }

    @Override
    public void setSheetIndex(int index) {
        this.sheetIndex = index;
        // Rebuilds the column model from the current size, margins, sheetSide, alignment and
        // leftOffset, handing the previous renderer in, so those must be set before the sheet
        // index.
        this.renderer = ColumnDialog.buildGapWidths(this.width, this.marginTop, this.marginBottom,
                this.height, this.marginLeft, this.marginRight, index, this.sheetSide, this.alignment,
                this.leftOffset, this.renderer);
    }

    @Override
    public int getSheetIndex() {
        return this.sheetIndex;
    }

    @Override
    public void setRenderer(ColumnModel renderer) {
        this.renderer = renderer;
    }

    @Override
    public ColumnModel getRenderer() {
        return this.renderer;
    }

    @Override
    public void setPagesPerSheet(int pagesPerSheet) {
        this.pagesPerSheet = pagesPerSheet;
    }

    @Override
    public int getPagesPerSheet() {
        return this.pagesPerSheet;
    }

    @Override
    public void setPagesPerRow(int pagesPerRow) {
        this.pagesPerRow = pagesPerRow;
        // rowHeight is the larger of DocumentActions.getPageWidthRatio and span / pagesPerRow /
        // sheetIndex. Here span is height (width when sheetSide is 0 or 4) minus the top and
        // bottom margins, and also minus leftOffset when alignment is 0. Example: sheetSide 0,
        // width 600, margins 50 and 50, alignment 1, 2 per row and sheetIndex 1 give 250, unless
        // the bound is larger. A zero divisor gives a non-finite float, not an exception.
        this.rowHeight = Math.max(DocumentActions.getPageWidthRatio(this.document),
                ((this.sheetSide != 0 && this.sheetSide != 4 ? this.height : this.width)
                        - (this.alignment == 0 ? this.leftOffset : 0.0F)
                        - this.marginTop - this.marginBottom) / pagesPerRow / this.sheetIndex);
    }

    @Override
    public int getPagesPerRow() {
        return this.pagesPerRow;
    }

    @Override
    public void setRowHeight(float height) {
        this.rowHeight = height;
        // Inverse of setPagesPerRow: span / height / sheetIndex, plus 0.0045 so a result just
        // under a whole number rounds up, then truncated and kept at least 1. Example: span 500,
        // height 250.5 and sheetIndex 1 give 1.9960 + 0.0045, which truncates to 2.
        this.pagesPerRow = Math.max(1, (int) (((this.sheetSide != 0 && this.sheetSide != 4
                ? this.height : this.width)
                - (this.alignment == 0 ? this.leftOffset : 0.0F)
                - this.marginTop - this.marginBottom) / height
                / this.sheetIndex + 0.0045));
    }

    @Override
    public float getRowHeight() {
        return this.rowHeight;
    }

    @Override
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        // columnWidth is the larger of DocumentActions.calcZoomRatio and span / columnCount. Here
        // span is width (height when sheetSide is 0 or 4) minus the left and right margins, and
        // also minus leftOffset when alignment is 1; the axes are the reverse of the row
        // calculation.
        this.columnWidth = Math.max(DocumentActions.calcZoomRatio(this.document,
                this.height, this.marginLeft, this.marginRight, this.alignment, this.leftOffset),
                ((this.sheetSide != 0 && this.sheetSide != 4 ? this.width : this.height)
                        - (this.alignment == 1 ? this.leftOffset : 0.0F)
                        - this.marginLeft - this.marginRight) / columnCount);
    }

    @Override
    public int getColumnCount() {
        return this.columnCount;
    }

    @Override
    public void setColumnWidth(float columnWidth) {
        this.columnWidth = columnWidth;
        // Inverse of setColumnCount with the same 0.0045 nudge and floor of 1; span 500 and width
        // 166.8 give 2.9976 + 0.0045, truncated to 3.
        this.columnCount = Math.max(1, (int) (((this.sheetSide != 0 && this.sheetSide != 4
                ? this.width : this.height)
                - (this.alignment == 1 ? this.leftOffset : 0.0F)
                - this.marginLeft - this.marginRight) / columnWidth + 0.0045));
    }

    @Override
    public float getColumnWidth() {
        return this.columnWidth;
    }

    @Override
    public void setPageTemplate(ContentBounds pageTemplate) {
        this.pageTemplate = pageTemplate;
    }

    @Override
    public ContentBounds getPageTemplate() {
        return this.pageTemplate;
    }

    @Override
    public void setCopyIndex(int index) {
        this.copyIndex = index;
    }

    @Override
    public int getCopyIndex() {
        return this.copyIndex;
    }

    @Override
    public void setPageNames(String[] pageNames) {
        this.pageNames = pageNames;
    }

    @Override
    public String[] getPageNames() {
        return this.pageNames;
    }

    @Override
    public void setLineStyle(FontAttributes lineStyle) {
        this.lineStyle = lineStyle;
    }

    @Override
    public FontAttributes getLineStyle() {
        return this.lineStyle;
    }

    @Override
    public String[] getChoices() {
        return this.choices;
    }

    @Override
    public void setChoices(String[] choices) {
        this.choices = choices;
    }

    @Override
    public double[][] getCoordinates() {
        return this.coordinates;
    }

    @Override
    public void setCoordinates(double[][] coordinates) {
        this.coordinates = coordinates;
    }

    @Override
    public void setTableIndex(int tableIndex) {
        this.tableIndex = tableIndex;
    }

    @Override
    public int getTableIndex() {
        return this.tableIndex;
    }

    @Override
    public int findIndexInTable(short[] pageTemplate) {
        // tableIndex is looked up by value, yielding its position in the array.
        return this.findIndex(this.tableIndex, pageTemplate);
    }

    /**
     * Returns the first slot equal to target cast to short; target 0 or below, a null array or no
     * match gives -1. The cast wraps values above 32767, so 65537 searches for 1.
     */
    private int findIndex(int target, short[] pageTemplate) {
        if (target <= 0) {
            return -1;
        }
        int idx = 0;
        int len = pageTemplate == null ? 0 : pageTemplate.length;
        while (idx < len && pageTemplate[idx] != (short) target) {
            idx++;
        }
        if (idx == len) {
            idx = -1;
        }
        return idx;
    }

    @Override
    public int getValueAt(int index, short[] pageTemplate) {
        // Index -1, a null array or an index past the end gives -1; other negative indices throw
        // ArrayIndexOutOfBoundsException.
        if (index == -1 || pageTemplate == null) {
            return -1;
        }
        short result = -1;
        int len = pageTemplate == null ? 0 : pageTemplate.length;
        if (len > index) {
            result = pageTemplate[index];
        }
        return result;
    }

    @Override
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    public int getCurrentPage() {
        return this.currentPage;
    }

    @Override
    public int findCurrentPageIndex(short[] pageTemplate) {
        // Same value search as findIndexInTable, keyed on currentPage.
        return this.findIndex(this.currentPage, pageTemplate);
    }
}
