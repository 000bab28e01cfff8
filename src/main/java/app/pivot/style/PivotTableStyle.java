/*
 * Describes a pivot-table style as twenty-five region styles plus four repeat counts, and composes
 * per-cell borders from them. Each region lives twice: as an int id, which toIntArray,
 * fromIntArray and getBytes carry, and as a transient CellStyle2 that rebuildBorders looks up by
 * id in the sheet's SheetFlags and that updateIds or refreshIds turns back into ids. The init
 * methods fill a subset of regions from seven-column colour tables chosen by a style number.
 * createBorders and createBordersWithOptions layer whichever regions are present onto a fresh
 * CellStyle2 for one cell of a small fixed grid, each later region applied on top of the earlier
 * ones. copy and the two clone paths duplicate the region styles, remapping linked indices when
 * the copy moves between views.
 */
package app.pivot.style;

import app.dalsavia.RecordStream;
import app.format2.CellStyle2;
import app.storage.BinaryCodec;
import app.storage.ByteWriter;
import emo.doors.Anchored;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.AttrTable;
import emo.doors.DoorsUtil;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.awt.Color;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Ids and CellStyle2 objects are kept in step only by explicit calls: loading ids does not touch
 * the objects, and setting objects does not touch the ids. Callers must run rebuildBorders or
 * updateIds to carry a change from one side to the other.
 */
public class PivotTableStyle implements DoorsObject, Anchored {
    /**
     * Compared with the fixed medium and dark name lists in createBordersWithOptions, and written
     * first by getBytes. It may be null when passed to the constructor or setName; both of those
     * places check for null.
     */
    private String                name;
    /**
     * Each region id starts at -1 and changes only through fromIntArray, updateIds or refreshIds.
     * rebuildBorders hands it to SheetFlags.getCellStyle unchanged, -1 included.
     */
    private int                wholeTableId         = -1;
    private int                headerRowId          = -1;
    private int                totalRowId         = -1;
    private int                firstColumnId          = -1;
    /**
     * Length of the first band in the row cycle. createBorders uses it as the cycle length
     * whenever firstColumn is set, and createBordersWithOptions adds it to secondCount for a
     * second remainder.
     */
    private int                firstCount         = 1;
    private int                lastColumnId          = -1;
    /**
     * Length of the second row band; it decides the cycle in createBorders only when firstColumn
     * is null and lastColumn is set.
     */
    private int                secondCount         = 1;
    private int                firstRowStripeId          = -1;
    /**
     * Width of the first column stripe in the column cycle middleCount plus lastCount.
     * createBordersWithOptions also compares the row remainder against it in its dark-name rule.
     */
    private int                middleCount         = 1;
    private int                secondRowStripeId          = -1;
    /**
     * Width of the second column stripe. Together with middleCount it forms the divisor col %
     * (middleCount + lastCount), which both border routines compute on every call, so both at zero
     * make them throw ArithmeticException.
     */
    private int                lastCount         = 1;
    private int                firstColumnStripeId  = -1;
    private int                headerRowDividerId             = -1;
    private int                totalRowDividerId  = -1;
    private int firstHeaderCellId          = -1;
    private int                lastHeaderCellId  = -1;
    private int              firstTotalCellId = -1;
    private int                lastTotalCellId  = -1;
    private int                topBorderId     = -1;
    private int             bottomBorderId    = -1;
    private int                leftBorderId         = -1;
    private int                rightBorderId      = -1;
    private int                innerRowBorderId = -1;
    private int                innerColumnBorderId = -1;
    private int                cornerCellId = -1;
    private int              centerCellId = -1;
    private int                edgeCellId    = -1;
    private int                bandEdgeId         = -1;
    private int                pivotLabelId        = -1;
    /**
     * Version number passed on by copyLocal and copyBetween but not by copy. It is not part of
     * toIntArray or getBytes.
     */
    private transient int stateVersion = 0;
    /**
     * Starts true, which makes rebuildBorders return at once. setNeedsRebuild(false) must come
     * first for the lookup to run, and the lookup sets the flag back to true.
     */
    private transient boolean needsRebuild = true;
    /**
     * Live region styles, null when the region is absent; every border routine tests for null
     * before use. Only the init methods, the setters, rebuildBorders and the copy paths write
     * these fields.
     */
    private transient CellStyle2 wholeTable;
    private transient CellStyle2 headerRow;
    private transient CellStyle2 totalRow;
    private transient CellStyle2 firstColumn;
    private transient CellStyle2 lastColumn;
    private transient CellStyle2 firstRowStripe;
    private transient CellStyle2 secondRowStripe;
    private transient CellStyle2 firstColumnStripe;
    private transient CellStyle2 headerRowDivider;
    private transient CellStyle2 totalRowDivider;
    private transient CellStyle2 firstHeaderCell;
    private transient CellStyle2 lastHeaderCell;
    private transient CellStyle2 firstTotalCell;
    private transient CellStyle2 lastTotalCell;

    /**
     * Edge and inner-line regions. Neither border routine reads them, but the init methods,
     * getCellByIndex, the copy paths and the id methods cover them.
     */
    private transient CellStyle2 topBorder;
    private transient CellStyle2 bottomBorder;
    private transient CellStyle2 leftBorder;
    private transient CellStyle2 rightBorder;
    private transient CellStyle2 innerRowBorder;
    private transient CellStyle2 innerColumnBorder;

    /**
     * Cell-level regions. cornerCell, bandEdge and pivotLabel take part in the border routines,
     * while centerCell and edgeCell are read only by their getters, hasCellOverrides,
     * getCellByIndex, the copy paths and the id methods.
     */
    private transient CellStyle2 cornerCell;
    private transient CellStyle2 centerCell;
    private transient CellStyle2 edgeCell;
    private transient CellStyle2 bandEdge;
    private transient CellStyle2 pivotLabel;

    /**
     * The placeholder name matches neither name list, so createBordersWithOptions treats such a
     * style as neither medium nor dark.
     */
    public PivotTableStyle(){
        name = "none";
    }

    /**
     * Only the name is set. Every id stays -1, every count 1 and every region null until an init
     * method, the setters, or fromIntArray followed by rebuildBorders fill them.
     */
    public PivotTableStyle(String name){
        this.name = name;
    }

    public String getName(){
        return name;
    }

    public void setName(String name){
        this.name = name;
    }

    /**
     * Packs the 25 ids and 4 counts into 29 ints, with each count placed right after the id it
     * follows in the field list. Index 4 is firstCount, 6 is secondCount, 8 is middleCount and 10
     * is lastCount. fromIntArray and getBytes rely on exactly this order.
     */
    public int[] toIntArray(){
        return new int[]{
                wholeTableId,headerRowId,totalRowId,
                firstColumnId,firstCount,lastColumnId,secondCount,
                firstRowStripeId,middleCount,secondRowStripeId,lastCount,
                firstColumnStripeId,headerRowDividerId,totalRowDividerId,
                firstHeaderCellId,lastHeaderCellId,firstTotalCellId,lastTotalCellId,
                topBorderId,bottomBorderId,leftBorderId,rightBorderId,
                innerRowBorderId, innerColumnBorderId,
                 cornerCellId,centerCellId,edgeCellId,bandEdgeId,pivotLabelId
        };
    }

    /**
     * Loads the 29 values back by position. A null array, or one shorter than 29, is ignored as a
     * whole, so nothing is half-set; entries past index 28 are dropped. Only the ints change: the
     * CellStyle2 objects stay as they were until rebuildBorders runs.
     */
    public void fromIntArray(int[] id){
        if (id == null || id.length < 29) {
            return;
        }

        // Positions must match toIntArray; moving one entry would shift every later id and count.
        wholeTableId = id[0];
        headerRowId = id[1];
        totalRowId = id[2];
        firstColumnId = id[3];
        firstCount = id[4];
        lastColumnId = id[5];
        secondCount = id[6];
        firstRowStripeId = id[7];
        middleCount = id[8];
        secondRowStripeId = id[9];
        lastCount = id[10];
        firstColumnStripeId = id[11];
        headerRowDividerId = id[12];
        totalRowDividerId = id[13];
        firstHeaderCellId = id[14];
        lastHeaderCellId = id[15];
        firstTotalCellId = id[16];
        lastTotalCellId = id[17];
        topBorderId = id[18];
        bottomBorderId = id[19];
        leftBorderId = id[20];
        rightBorderId = id[21];
        innerRowBorderId = id[22];
        innerColumnBorderId = id[23];
        cornerCellId = id[24];
        centerCellId = id[25];
        edgeCellId = id[26];
        bandEdgeId = id[27];
        pivotLabelId = id[28];
    }

    
    /**
     * Builds the border style of one cell in a grid whose outer edge is column 0 to 6 and row 0 to
     * 5. Regions are tried in a fixed order. Each region that applies first copies its attributes
     * and borders onto the result, then adds its outer sides where the cell meets that region's
     * edge and its inner lines elsewhere. Each region works on top of what earlier ones left, so
     * the order, wholeTable first and pivotLabel last, decides which lines survive.
     */
    public CellStyle2 createBorders(int col, int row, SpreadsheetView view){
        // A new style is built on each call and returned to the caller; the regions are its only
        // sources.
        CellStyle2 cs = new CellStyle2(view);
        
        
        if (wholeTable != null) {
            copyBorderState(cs, this.wholeTable);
            if (this.wholeTable.hasBorder()) {

                // The whole-table frame uses the grid's bounds. For col 0 and row 5, for example,
                // left and bottom count as edges, while right and top take the region's inner
                // lines if it has them.
                boolean edgeFlag = col == 0;
                boolean topFlag = row == 0;
                boolean rightFlag = col == 6;
                boolean bottomFlag = row == 5;
                applyBorderSide(cs, this.wholeTable, edgeFlag, topFlag, rightFlag, bottomFlag);
            }
        }

        // the second count only counts when no first column style is set
        int repeatCount = firstColumn != null ? firstCount : (lastColumn != null ? secondCount : 0);
        // Row position inside the band cycle; a zero cycle is replaced by 1, so the remainder is
        // 0. With firstColumn set and firstCount 3, row 4 gives 4 % 3 = 1.
        int index = row % (repeatCount == 0 ? 1 : repeatCount);

        // When firstColumn is set the cycle equals firstCount, so for a positive firstCount and a
        // non-negative row this test holds on every row. The band's top is index 0 and its bottom
        // is index firstCount - 1. With firstCount 2, rows 0, 2 and 4 get the top side, and rows
        // 1, 3 and 5 get the bottom side.
        if (firstColumn != null && index < firstCount) {
            copyBorderState(cs, this.firstColumn);
            if (this.firstColumn.hasBorder()) {
                boolean edgeFlag = col == 0;
                boolean topFlag = index == 0;
                boolean rightFlag = col == 6;
                boolean bottomFlag = index == repeatCount - 1;
                applyBorderSide(cs, this.firstColumn, edgeFlag, topFlag, rightFlag, bottomFlag);
            }
        }

        // With a positive firstCount this is reached when firstColumn is null, so the cycle is
        // secondCount. With firstCount 1 and secondCount 2, row 3 gives index 1, which is both the
        // band top (index == firstCount) and its bottom (index == 1), while even rows give index 0
        // and skip this region. A firstCount of 0 lets every row qualify here.
        if (lastColumn != null && index >= firstCount) {
            copyBorderState(cs, this.lastColumn);
            if (this.lastColumn.hasBorder()) {
                boolean edgeFlag = col == 0;
                boolean topFlag = index == firstCount;
                boolean rightFlag = col == 6;
                boolean bottomFlag = index == repeatCount - 1;
                applyBorderSide(cs, this.lastColumn, edgeFlag, topFlag, rightFlag, bottomFlag);
            }
        }

        // Column position in the stripe cycle of middleCount + lastCount columns. Unlike the row
        // cycle there is no guard, so a zero sum throws ArithmeticException here. With middleCount
        // 2 and lastCount 1, column 4 gives 4 % 3 = 1, which falls in the first stripe and is its
        // right edge (1 == middleCount - 1).
        int maxCols = middleCount + lastCount;
        int maxColIndex = col % maxCols;
        if (firstRowStripe != null && maxColIndex < middleCount) {
            copyBorderState(cs, this.firstRowStripe);
            if (this.firstRowStripe.hasBorder()) {
                boolean leftFlag = maxColIndex == 0;
                boolean topFlag = row == 0;
                boolean rightFlag = maxColIndex == middleCount - 1;
                boolean bottomFlag = row == 5;
                applyBorderSide(cs, this.firstRowStripe, leftFlag, topFlag, rightFlag, bottomFlag);
            }
        }

        // The second stripe covers remainders from middleCount up to the end of the cycle. With
        // middleCount 1 and lastCount 1, column 3 gives 1, so the cell is both the stripe's left
        // edge (1 == middleCount) and its right edge (1 == maxCols - 1).
        if (secondRowStripe != null && maxColIndex >= middleCount) {
            copyBorderState(cs, this.secondRowStripe);
            if (this.secondRowStripe.hasBorder()) {
                boolean leftFlag = maxColIndex == middleCount;
                boolean topFlag = row == 0;
                boolean rightFlag = maxColIndex == maxCols - 1;
                boolean bottomFlag = row == 5;
                applyBorderSide(cs, this.secondRowStripe, leftFlag, topFlag, rightFlag, bottomFlag);
            }
        }

        // Only row 0 takes this region, and top and bottom are forced to be edges. Its own top and
        // bottom sides apply, but its inner horizontal line never does.
        if (firstColumnStripe != null && row == 0) {
            copyBorderState(cs, this.firstColumnStripe);
            if (this.firstColumnStripe.hasBorder()) {
                boolean leftFlag = col == 0;
                boolean topFlag = true;
                boolean rightFlag = col == 6;
                boolean bottomFlag = true;
                applyBorderSide(cs, this.firstColumnStripe, leftFlag, topFlag, rightFlag, bottomFlag);
            }
        }

        // Only column 0 takes this region, with left and right forced to be edges, so inner
        // vertical lines never apply. Inner horizontal lines fill every top except row 0's and
        // every bottom except row 5's.
        if (headerRowDivider != null && col == 0) {
            copyBorderState(cs, this.headerRowDivider);
            if (this.headerRowDivider.hasBorder()) {
                boolean leftFlag = true;
                boolean topFlag = row == 0;
                boolean rightFlag = true;
                boolean bottomFlag = row == 5;
                applyBorderSide(cs, this.headerRowDivider, leftFlag, topFlag, rightFlag, bottomFlag);
            }
        }

        // One cell, (0, 0), with all four sides treated as edges, so the region's inner lines are
        // never used. It follows headerRowDivider, so at this cell it works on top of that region.
        if (totalRowDivider != null && col == 0 && row == 0) {
            copyBorderState(cs, this.totalRowDivider);
            if (this.totalRowDivider.hasBorder()) {
                boolean leftFlag = true;
                boolean topFlag = true;
                boolean rightFlag = true;
                boolean bottomFlag = true;
                applyBorderSide(cs, this.totalRowDivider, leftFlag, topFlag, rightFlag, bottomFlag);
            }
        }

        // Columns 1 and 4 are fixed targets whatever the counts are. Left and right are edges, and
        // inner horizontal lines fill the sides between rows 0 and 5.
        if (cornerCell != null && (col == 1 || col == 4)) {
            copyBorderState(cs, this.cornerCell);
            if (this.cornerCell.hasBorder()) {
                boolean leftFlag = true;
                boolean topFlag = row == 0;
                boolean rightFlag = true;
                boolean bottomFlag = row == 5;
                applyBorderSide(cs, this.cornerCell, leftFlag, topFlag, rightFlag, bottomFlag);
            }
        }

        // The last row, with outer left and right sides only at columns 0 and 6. The region's
        // inner vertical lines divide the other columns.
        if (bandEdge != null && row == 5) {
            copyBorderState(cs, this.bandEdge);
            if (this.bandEdge.hasBorder()) {
                boolean leftFlag = col == 0;
                boolean topFlag = true;
                boolean rightFlag = col == 6;
                boolean bottomFlag = true;
                applyBorderSide(cs, this.bandEdge, leftFlag, topFlag, rightFlag, bottomFlag);
            }
        }

        // Last column, applied after every other region, so at column 6 anything it copies or sets
        // is the final value.
        if (pivotLabel != null && col == 6) {
            copyBorderState(cs, this.pivotLabel);
            if (this.pivotLabel.hasBorder()) {
                boolean leftFlag = true;
                boolean topFlag = row == 0;
                boolean rightFlag = true;
                boolean bottomFlag = row == 5;
                applyBorderSide(cs, this.pivotLabel, leftFlag, topFlag, rightFlag, bottomFlag);
            }
        }

        return cs;
    }

    /**
     * Variant of createBorders for a grid running from column 0 to 7 and row 0 to 4, where options
     * switches regions on and off. Index 0 gates firstColumnStripe and cornerCell, 1 gates both
     * row dividers, 2 the column stripes and 3 the row bands. All four are read on every call, so
     * the array needs at least four entries. The two flags gate pivotLabel and bandEdge, and the
     * style name can move the left edge and widen the band and stripe tests.
     */
    public CellStyle2 createBordersWithOptions(int col, int row, boolean[] options, SpreadsheetView wb, boolean displayPivotLabelBorder, boolean displayOutermostBorder) {
        CellStyle2 cs = new CellStyle2(wb);

        // Seven medium and seven dark names, used only to fill the lookup sets below. The variable
        // numbering 1 to 7 differs from the numbers inside the dark names.
        String PIVOTSTYLEMEDIUM1 = "PivotStyleMedium1"; 
        String PIVOTSTYLEMEDIUM2 = "PivotStyleMedium2"; 
        String PIVOTSTYLEMEDIUM3 = "PivotStyleMedium3"; 
        String PIVOTSTYLEMEDIUM4 = "PivotStyleMedium4"; 
        String PIVOTSTYLEMEDIUM5 = "PivotStyleMedium5"; 
        String PIVOTSTYLEMEDIUM6 = "PivotStyleMedium6"; 
        String PIVOTSTYLEMEDIUM7 = "PivotStyleMedium7"; 

        String PIVOTSTYLEDARK1 = "PivotStyleDark22"; 
        String PIVOTSTYLEDARK2 = "PivotStyleDark23"; 
        String PIVOTSTYLEDARK3 = "PivotStyleDark24"; 
        String PIVOTSTYLEDARK4 = "PivotStyleDark25"; 
        String PIVOTSTYLEDARK5 = "PivotStyleDark26"; 
        String PIVOTSTYLEDARK6 = "PivotStyleDark27"; 
        String PIVOTSTYLEDARK7 = "PivotStyleDark28"; 

        // Both flags stay false unless wholeTable exists and has a border, because they are only
        // computed inside that branch. The dark-only widening of the band and stripe tests depends
        // on this.
        boolean isMedium = false;
        boolean isDark = false;

        String[] lightStyleArray = new String[]{PIVOTSTYLEMEDIUM1, PIVOTSTYLEMEDIUM2, PIVOTSTYLEMEDIUM3, PIVOTSTYLEMEDIUM4, PIVOTSTYLEMEDIUM5,
                PIVOTSTYLEMEDIUM6, PIVOTSTYLEMEDIUM7};
        String[] darkStyleArray = new String[]{PIVOTSTYLEDARK1, PIVOTSTYLEDARK2, PIVOTSTYLEDARK3, PIVOTSTYLEDARK4, PIVOTSTYLEDARK5,
                PIVOTSTYLEDARK6, PIVOTSTYLEDARK7};
        // Both sets are built on every call; membership below is an exact, case-sensitive String
        // match.
        Set<String> medium = new HashSet(Arrays.asList(lightStyleArray));
        Set<String> dark = new HashSet(Arrays.asList(darkStyleArray));

        if(wholeTable != null){ 
            copyBorderState(cs,this.wholeTable);

            if (wholeTable.hasBorder()) { 
                boolean leftFlag;
                boolean topFlag;
                boolean rightFlag;
                boolean bottomFlag;

                isMedium = this.name != null && medium.contains(this.name);
                isDark = this.name != null && dark.contains(this.name);

                // A medium name moves the left edge to column 2 alone; otherwise columns 0 and 1
                // both count as left edges. For a medium name and col 0, leftFlag is false, so the
                // left side comes from the region's inner vertical line when it has one.
                leftFlag = isMedium ? (col == 2 ? true : false) : (col == 0 ? true : col == 1 ? true : false);
                topFlag = row == 0 ? true : false;
                // Bounds of this grid: the right edge is column 7 and the bottom is row 4, against
                // 6 and 5 in createBorders.
                rightFlag = col == 7 ? true : false;
                bottomFlag = row == 4 ? true : false;
                applyBorderSide(cs, this.wholeTable, leftFlag, topFlag, rightFlag, bottomFlag); 
            }
        }

        
        // Same band cycle as createBorders: firstCount when firstColumn is set, else secondCount
        // when lastColumn is set, else 0, replaced by 1 in the remainder.
        int firstColumnRepeatCount = firstColumn != null ? firstCount : (lastColumn != null ? secondCount : 0);
        int firstColumnIndex = row % (firstColumnRepeatCount == 0 ? 1 : firstColumnRepeatCount);

        // Row remainder over the full two-band cycle. It is computed even when options[3] is off,
        // so a firstCount + secondCount of zero throws ArithmeticException. With firstCount 1 and
        // secondCount 1, row 3 gives 3 % 2 = 1.
        int firstColumnRepeatCount2 = row % (firstCount + secondCount);

        

          
        // Row bands apply only with options[3] set; otherwise neither firstColumn nor lastColumn
        // affects the cell.
        if(options[3]){ 
            if(firstColumn != null && firstColumnIndex < firstCount){ 
                // The copy is limited to rows in the first part of the two-band cycle, but the
                // sides below are added for every row that passed the outer test. With firstCount
                // 1 and secondCount 1, row 1 has index 0 but remainder 1. It therefore gets
                // firstColumn's top and bottom sides without the copied attributes.
                if(firstColumnRepeatCount2 < firstCount) {
                    copyBorderState(cs, this.firstColumn);
                }
                if (this.firstColumn.hasBorder()) {
                    boolean leftFlag = col == 0;
                    boolean topFlag = firstColumnIndex == 0;
                    boolean rightFlag = col == 7;
                    boolean bottomFlag = firstColumnIndex == firstCount - 1;
                    applyBorderSide(cs, this.firstColumn, leftFlag, topFlag, rightFlag, bottomFlag); 
                }
            }

            // Besides the plain band test, a dark name adds every row whose two-band remainder
            // reaches middleCount. With a dark name, firstCount 1, secondCount 1 and middleCount
            // 1, row 1 gives remainder 1. That row is handled here as lastColumn after
            // firstColumn's sides have been added.
            if(lastColumn != null && (firstColumnIndex >= firstCount || (isDark && firstColumnRepeatCount2 >= middleCount)) ){ 
                copyBorderState(cs, this.lastColumn);
                if (this.lastColumn.hasBorder()) {
                    boolean leftFlag = col == 0;
                    boolean topFlag = firstColumnIndex == firstCount;
                    boolean rightFlag = col == 7;
                    boolean bottomFlag = firstColumnIndex == firstColumnRepeatCount - 1;
                    applyBorderSide(cs, this.lastColumn, leftFlag, topFlag, rightFlag, bottomFlag); 
                }
            }
        }

        
        // Column cycle for the stripes, mirroring the row rule: middleCount when firstRowStripe is
        // set, else lastCount when only secondRowStripe is set, else 0, replaced by 1 below.
        int firstRowRepeatCount = firstRowStripe != null ? middleCount : (secondRowStripe != null ? lastCount : 0);
        int firstRowIndex = col % (firstRowRepeatCount == 0 ? 1 : firstRowRepeatCount);
        
        // Column remainder over the full stripe cycle, computed whatever options[2] says; a zero
        // middleCount + lastCount throws ArithmeticException. With middleCount 2 and lastCount 1,
        // column 5 gives 2.
        int firstRowRepeatCount2 = col % (middleCount + lastCount);
        

        // Stripes apply only with options[2] set.
        if(options[2]){ 
            if(firstRowStripe != null && firstRowIndex < middleCount){ 
                // As with the row bands, the copy needs the full-cycle remainder to fall in the
                // first stripe, while the sides below follow the shorter firstRowIndex. Column 5
                // with middleCount 2 and lastCount 1 has firstRowIndex 1 but remainder 2. It gets
                // a right side without the copy.
                if(firstRowRepeatCount2 < middleCount) {
                    copyBorderState(cs, this.firstRowStripe);
                }
                // Column 7 gets no first-stripe sides, leaving that column to the earlier regions
                // and to pivotLabel.
                if (this.firstRowStripe.hasBorder() && col != 7) {
                    boolean leftFlag = firstRowIndex == 0;
                    boolean topFlag = row == 0;
                    boolean rightFlag = firstRowIndex == middleCount - 1;
                    boolean bottomFlag = row == 4;
                    applyBorderSide(cs, this.firstRowStripe, leftFlag, topFlag, rightFlag, bottomFlag); 
                }
            }
            
            // A dark name also sends columns whose full-cycle remainder reaches middleCount to the
            // second stripe. With a dark name, middleCount 2 and lastCount 1, column 5 gives
            // remainder 2 and is handled here after the first-stripe sides.
            if(secondRowStripe != null && (firstRowIndex >= middleCount || (isDark && firstRowRepeatCount2 >= middleCount) )){ 
                copyBorderState(cs, this.secondRowStripe);
                if (this.secondRowStripe.hasBorder()) {
                    boolean leftFlag = firstRowIndex == middleCount;
                    boolean topFlag = row == 0;
                    boolean rightFlag = firstRowIndex == firstRowRepeatCount - 1;
                    boolean bottomFlag = row == 4;
                    applyBorderSide(cs, this.secondRowStripe, leftFlag, topFlag, rightFlag, bottomFlag); 
                }
            }
        }

        // options[0] turns on both this row-0 region and cornerCell below. Top and bottom are
        // forced to be edges as in createBorders, with the right edge moved to column 7.
        if(options[0] && firstColumnStripe != null && row == 0){
            copyBorderState(cs,this.firstColumnStripe);
            if (this.firstColumnStripe.hasBorder()) {
                boolean leftFlag = col == 0;
                boolean topFlag = true;
                boolean rightFlag = col == 7;
                boolean bottomFlag = true;
                applyBorderSide(cs, this.firstColumnStripe, leftFlag, topFlag, rightFlag, bottomFlag); 
            }
        }
        // options[1] gates both dividers; this one covers column 0 from row 0 down to the bottom
        // row 4.
        if(options[1] && headerRowDivider != null && col == 0){ 
            copyBorderState(cs,this.headerRowDivider);
            if (headerRowDivider.hasBorder()) {
                boolean leftFlag = true;
                boolean topFlag = row == 0;
                boolean rightFlag = true;
                boolean bottomFlag = row == 4;
                applyBorderSide(cs, this.headerRowDivider, leftFlag, topFlag, rightFlag, bottomFlag); 
            }
        }

        // Same single cell (0, 0) as in createBorders. It shares options[1] with the divider
        // above, so the two are switched on and off together.
        if(options[1] && totalRowDivider != null && col == 0 && row == 0){ 
            copyBorderState(cs,this.totalRowDivider);
            if (totalRowDivider.hasBorder()) {
                boolean leftFlag = true;
                boolean topFlag = true;
                boolean rightFlag = true;
                boolean bottomFlag = true;
                applyBorderSide(cs, this.totalRowDivider, leftFlag, topFlag, rightFlag, bottomFlag); 
            }
        }

        // Fixed columns 1 and 4 again, with the bottom edge at row 4 in this grid.
        if(options[0] && cornerCell != null && (col == 1 || col == 4)){
            copyBorderState(cs,this.cornerCell);
            if (cornerCell.hasBorder()) {
                boolean leftFlag = true;
                boolean topFlag = row == 0;
                boolean rightFlag = true;
                boolean bottomFlag = row == 4;
                applyBorderSide(cs, this.cornerCell, leftFlag, topFlag, rightFlag, bottomFlag); 
            }
        }

        // bandEdge needs displayOutermostBorder as well as the last row 4; without it the bottom
        // row keeps only what earlier regions gave.
        if(bandEdge != null && row == 4 && displayOutermostBorder){
            copyBorderState(cs,this.bandEdge);
            if (bandEdge.hasBorder()) {
                boolean leftFlag = col == 0;
                boolean topFlag = true;
                boolean rightFlag = col == 7;
                boolean bottomFlag = true;
                applyBorderSide(cs, this.bandEdge, leftFlag, topFlag, rightFlag, bottomFlag); 
            }
        }

        // pivotLabel at column 7 needs displayPivotLabelBorder. It runs last, so when enabled it
        // has the final say for that column.
        if(pivotLabel != null && col == 7 && displayPivotLabelBorder){ 
            copyBorderState(cs,this.pivotLabel);
            if (pivotLabel.hasBorder()) {
                boolean leftFlag = true;
                boolean topFlag = row == 0;
                boolean rightFlag = true;
                boolean bottomFlag = row == 4;
                applyBorderSide(cs, this.pivotLabel, leftFlag, topFlag, rightFlag, bottomFlag); 
            }
        }

        return cs;
    }

    /**
     * Adds one region's lines to target for a cell whose place in the region is given by the four
     * edge flags. A side on the region's edge takes the region's matching outer side when that
     * side is set. A side inside the region takes the inner vertical or horizontal line when set.
     * Sides that neither rule touches keep whatever target already held, such as the borders
     * copied by copyBorderState.
     */
    private void applyBorderSide(CellStyle2 target, CellStyle2 src, boolean leftEdge, boolean topEdge, boolean rightEdge, boolean bottomEdge) {
        // Each branch marks the side as set and copies colour, type and width together.
        if (src.leftSet && leftEdge) {
            target.leftSet = true;
            target.leftColor = src.leftColor;
            target.leftType = src.leftType;
            target.leftWidth = src.leftWidth;
        }
        if (src.topSet && topEdge) {
            target.topSet = true;
            target.topColor = src.topColor;
            target.topType = src.topType;
            target.topWidth = src.topWidth;
        }
        if (src.bottomSet && bottomEdge) {
            target.bottomSet = true;
            target.bottomColor = src.bottomColor;
            target.bottomType = src.bottomType;
            target.bottomWidth = src.bottomWidth;
        }
        if (src.rightSet && rightEdge) {
            target.rightSet = true;
            target.rightColor = src.rightColor;
            target.rightType = src.rightType;
            target.rightWidth = src.rightWidth;
        }
        // inner lines become the outer sides of cells that are not on the edge
        if (src.innerVerticalSet) {
            // The inner-line checks test the negated flags, so for any one side they never overlap
            // the outer-side checks above. For a middle cell with all four flags false, a region
            // with both inner lines set gives all four sides from those lines.
            if (!leftEdge) {
                target.leftSet = true;
                target.leftColor = src.innerVerticalColor;
                target.leftType = src.innerVerticalType;
                target.leftWidth = src.innerVerticalWidth;
            }
            if (!rightEdge) {
                target.rightSet = true;
                target.rightColor = src.innerVerticalColor;
                target.rightType = src.innerVerticalType;
                target.rightWidth = src.innerVerticalWidth;
            }
        }
        if (src.innerHorizontalSet) {
            if (!topEdge) {
                target.topSet = true;
                target.topColor = src.innerHorizontalColor;
                target.topType = src.innerHorizontalType;
                target.topWidth = src.innerHorizontalWidth;
            }
            if (!bottomEdge) {
                target.bottomSet = true;
                target.bottomColor = src.innerHorizontalColor;
                target.bottomType = src.innerHorizontalType;
                target.bottomWidth = src.innerHorizontalWidth;
            }
        }
    }

    /**
     * Copies the region's attributes and then its borders onto target, before applyBorderSide adds
     * the edge-specific lines. A null on either side makes the call do nothing.
     */
    private void copyBorderState(CellStyle2 target, CellStyle2 src) {
        if (target == null || src == null) {
            return;
        }
        target.copyAttributes(src);
        target.copyBorders(src);
    }

    public int getFirstCount() {
        return firstCount;
    }

    /**
     * Stored without checks; a value of 0 or below goes straight into the remainder arithmetic of
     * both border routines.
     */
    public void setFirstCount(int firstCount) {
        this.firstCount = firstCount;
    }

    public int getSecondCount() {
        return secondCount;
    }

    public void setSecondCount(int secondCount) {
        this.secondCount = secondCount;
    }

    public int getMiddleCount() {
        return middleCount;
    }

    /**
     * Stored without checks. middleCount and lastCount must not both be 0, or the stripe remainder
     * in either border routine divides by zero.
     */
    public void setMiddleCount(int middleCount) {
        this.middleCount = middleCount;
    }

    public int getLastCount() {
        return lastCount;
    }

    public void setLastCount(int lastCount) {
        this.lastCount = lastCount;
    }

    public CellStyle2 getWholeTable() {
        return wholeTable;
    }

    /**
     * Setters keep the passed object itself and leave the matching id alone. updateIds or
     * refreshIds is needed before toIntArray or getBytes reflect the change.
     */
    public void setWholeTable(CellStyle2 wholeTable) {
        this.wholeTable = wholeTable;
    }

    public CellStyle2 getHeaderRow() {
        return headerRow;
    }

    public void setHeaderRow(CellStyle2 headerRow) {
        this.headerRow = headerRow;
    }

    public CellStyle2 getTotalRow() {
        return totalRow;
    }

    public void setTotalRow(CellStyle2 totalRow) {
        this.totalRow = totalRow;
    }

    public CellStyle2 getFirstColumn() {
        return firstColumn;
    }

    public void setFirstColumn(CellStyle2 firstColumn) {
        this.firstColumn = firstColumn;
    }

    public CellStyle2 getLastColumn() {
        return lastColumn;
    }

    public void setLastColumn(CellStyle2 lastColumn) {
        this.lastColumn = lastColumn;
    }

    public CellStyle2 getFirstRowStripe() {
        return firstRowStripe;
    }

    public void setFirstRowStripe(CellStyle2 firstRowStripe) {
        this.firstRowStripe = firstRowStripe;
    }

    public CellStyle2 getSecondRowStripe() {
        return secondRowStripe;
    }

    public void setSecondRowStripe(CellStyle2 secondRowStripe) {
        this.secondRowStripe = secondRowStripe;
    }

    public CellStyle2 getFirstColumnStripe() {
        return firstColumnStripe;
    }

    public void setFirstColumnStripe(CellStyle2 firstColumnStripe) {
        this.firstColumnStripe = firstColumnStripe;
    }

    public CellStyle2 getHeaderRowDivider() {
        return headerRowDivider;
    }

    public void setHeaderRowDivider(CellStyle2 headerRowDivider) {
        this.headerRowDivider = headerRowDivider;
    }

    public CellStyle2 getTotalRowDivider() {
        return totalRowDivider;
    }

    public void setTotalRowDivider(CellStyle2 totalRowDivider) {
        this.totalRowDivider = totalRowDivider;
    }

    public CellStyle2 getFirstHeaderCell() {
        return firstHeaderCell;
    }

    public void setFirstHeaderCell(CellStyle2 firstHeaderCell) {
        this.firstHeaderCell = firstHeaderCell;
    }

    public CellStyle2 getLastHeaderCell() {
        return lastHeaderCell;
    }

    public void setLastHeaderCell(CellStyle2 lastHeaderCell) {
        this.lastHeaderCell = lastHeaderCell;
    }

    public CellStyle2 getFirstTotalCell() {
        return firstTotalCell;
    }

    public void setFirstTotalCell(CellStyle2 firstTotalCell) {
        this.firstTotalCell = firstTotalCell;
    }

    public CellStyle2 getLastTotalCell() {
        return lastTotalCell;
    }

    public void setLastTotalCell(CellStyle2 lastTotalCell) {
        this.lastTotalCell = lastTotalCell;
    }

    public CellStyle2 getTopBorder() {
        return topBorder;
    }

    public void setTopBorder(CellStyle2 topBorder) {
        this.topBorder = topBorder;
    }

    public CellStyle2 getBottomBorder() {
        return bottomBorder;
    }

    public void setBottomBorder(CellStyle2 bottomBorder) {
        this.bottomBorder = bottomBorder;
    }

    public CellStyle2 getLeftBorder() {
        return leftBorder;
    }

    public void setLeftBorder(CellStyle2 leftBorder) {
        this.leftBorder = leftBorder;
    }

    public CellStyle2 getRightBorder() {
        return rightBorder;
    }

    public void setRightBorder(CellStyle2 rightBorder) {
        this.rightBorder = rightBorder;
    }

    public CellStyle2 getInnerRowBorder() {
        return innerRowBorder;
    }

    public void setInnerRowBorder(CellStyle2 innerRowBorder) {
        this.innerRowBorder = innerRowBorder;
    }

    public CellStyle2 getInnerColumnBorder() {
        return innerColumnBorder;
    }

    public void setInnerColumnBorder(CellStyle2 innerColumnBorder) {
        this.innerColumnBorder = innerColumnBorder;
    }

    /**
     * True if any of the three cell override regions is present; bandEdge and pivotLabel are not
     * counted.
     */
    public boolean hasCellOverrides() {
        return cornerCell != null || centerCell != null || edgeCell != null;
    }

    public CellStyle2 getCornerCell() {
        return cornerCell;
    }

    public void setCornerCell(CellStyle2 cornerCell) {
        this.cornerCell = cornerCell;
    }

    public CellStyle2 getCenterCell() {
        return centerCell;
    }

    public void setCenterCell(CellStyle2 centerCell) {
        this.centerCell = centerCell;
    }

    public CellStyle2 getEdgeCell() {
        return edgeCell;
    }

    public void setEdgeCell(CellStyle2 edgeCell) {
        this.edgeCell = edgeCell;
    }

    public CellStyle2 getBandEdge() {
        return bandEdge;
    }

    public void setBandEdge(CellStyle2 bandEdge) {
        this.bandEdge = bandEdge;
    }

    public CellStyle2 getPivotLabel() {
        return pivotLabel;
    }

    public void setPivotLabel(CellStyle2 pivotLabel) {
        this.pivotLabel = pivotLabel;
    }

    /**
     * Reloads every region from the sheet's style table by its stored id. It returns at once while
     * needsRebuild is true, which is the starting state. It sets the flag to true before loading,
     * so each setNeedsRebuild(false) allows one reload. Counts, name and stateVersion are left
     * untouched.
     */
    public void rebuildBorders(SpreadsheetView SpreadsheetView) {
        if (needsRebuild) {
            return;
        }
        needsRebuild = true;

        // Each id, -1 included, goes to getCellStyle as it is. The result is assigned to the
        // region, so a lookup here overwrites a style that was set through a setter.
        SheetFlags flags = SpreadsheetView.getSheetFlags();
        this.wholeTable = flags.getCellStyle(wholeTableId);
        this.headerRow = flags.getCellStyle(headerRowId);
        this.totalRow = flags.getCellStyle(totalRowId);
        this.firstColumn = flags.getCellStyle(firstColumnId);
        this.lastColumn = flags.getCellStyle(lastColumnId);
        this.firstRowStripe = flags.getCellStyle(firstRowStripeId);
        this.secondRowStripe = flags.getCellStyle(secondRowStripeId);
        this.firstColumnStripe = flags.getCellStyle(firstColumnStripeId);
        this.headerRowDivider = flags.getCellStyle(headerRowDividerId);
        this.totalRowDivider = flags.getCellStyle(totalRowDividerId);
        this.firstHeaderCell = flags.getCellStyle(firstHeaderCellId);
        this.lastHeaderCell = flags.getCellStyle(lastHeaderCellId);
        this.firstTotalCell = flags.getCellStyle(firstTotalCellId);
        this.lastTotalCell = flags.getCellStyle(lastTotalCellId);
        this.topBorder = flags.getCellStyle(topBorderId);
        this.bottomBorder = flags.getCellStyle(bottomBorderId);
        this.leftBorder = flags.getCellStyle(leftBorderId);
        this.rightBorder = flags.getCellStyle(rightBorderId);
        this.innerRowBorder = flags.getCellStyle(innerRowBorderId);
        this.innerColumnBorder = flags.getCellStyle(innerColumnBorderId);
        this.cornerCell = flags.getCellStyle(cornerCellId);
        this.centerCell = flags.getCellStyle(centerCellId);
        this.edgeCell = flags.getCellStyle(edgeCellId);
        this.bandEdge = flags.getCellStyle(bandEdgeId);
        this.pivotLabel = flags.getCellStyle(pivotLabelId);
    }

    /**
     * No border or storage method here reads it; copyLocal and copyBetween pass it on to the new
     * object.
     */
    public void setStateVersion(int stateVersion) {
        this.stateVersion = stateVersion;
    }

    public int getStateVersion() {
        return stateVersion;
    }

    /**
     * Passing false arms the next rebuildBorders call, which runs once and sets the flag back to
     * true.
     */
    public void setNeedsRebuild(boolean needsRebuild) {
        this.needsRebuild = needsRebuild;
    }
    /**
     * 根据区域获取单元格风格
     */
    public CellStyle2 getCellByIndex(int areaId) {
        // Maps 0 to 24 onto the regions in field order, leaving the counts out, so these numbers
        // differ from toIntArray positions. Here 4 is lastColumn, while toIntArray[4] holds
        // firstCount. Any other number returns null, the same as an absent region.
        switch (areaId) {
            case 0:
                return wholeTable;
            case 1:
                return headerRow;
            case 2:
                return totalRow;
            case 3:
                return firstColumn;
            case 4:
                return lastColumn;
            case 5:
                return firstRowStripe;
            case 6:
                return secondRowStripe;
            case 7:
                return firstColumnStripe;
            case 8:
                return headerRowDivider;
            case 9:
                return totalRowDivider;
            case 10:
                return firstHeaderCell;
            case 11:
                return lastHeaderCell;
            case 12:
                return firstTotalCell;
            case 13:
                return lastTotalCell;
            case 14:
                return topBorder;
            case 15:
                return bottomBorder;
            case 16:
                return leftBorder;
            case 17:
                return rightBorder;
            case 18:
                return innerRowBorder;
            case 19:
                return innerColumnBorder;
            case 20:
                return cornerCell;
            case 21:
                return centerCell;
            case 22:
                return edgeCell;
            case 23:
                return bandEdge;
            case 24:
                return pivotLabel;
        }
        return null;
    }

    /**
     * Duplicates the name, the counts and clones of the present regions. In the copy the ids stay
     * -1, stateVersion stays 0 and needsRebuild stays true, so it needs updateIds before its ids
     * are saved. Unlike copyLocal, it drops stateVersion.
     */
    public PivotTableStyle copy(){
        PivotTableStyle obj = new PivotTableStyle(name);

        if(wholeTable != null){ 
            obj.wholeTable = (CellStyle2)wholeTable.clone();
        }
        if(headerRow != null){ 
            obj.headerRow = (CellStyle2) headerRow.clone();
        }
        if(totalRow != null){ 
            obj.totalRow = (CellStyle2) totalRow.clone();
        }
        if(firstColumn != null){ 
            obj.firstColumn = (CellStyle2) firstColumn.clone();
        }
        obj.firstCount = firstCount;
        if(lastColumn != null){ 
            obj.lastColumn = (CellStyle2) lastColumn.clone();
        }
        obj.secondCount = secondCount;
        if(firstRowStripe != null){ 
            obj.firstRowStripe = (CellStyle2) firstRowStripe.clone();
        }
        obj.middleCount = middleCount;
        if(secondRowStripe != null){ 
            obj.secondRowStripe = (CellStyle2) secondRowStripe.clone();
        }
        obj.lastCount = lastCount;
        if(firstColumnStripe != null){ 
            obj.firstColumnStripe = (CellStyle2) firstColumnStripe.clone();
        }
        if(headerRowDivider != null){ 
            obj.headerRowDivider = (CellStyle2) headerRowDivider.clone();
        }
        if(totalRowDivider != null){ 
            obj.totalRowDivider = (CellStyle2) totalRowDivider.clone();
        }
        if(firstHeaderCell != null){ 
            obj.firstHeaderCell = (CellStyle2) firstHeaderCell.clone();
        }
        if(lastHeaderCell != null){ 
            obj.lastHeaderCell = (CellStyle2) lastHeaderCell.clone();
        }
        if(firstTotalCell != null){ 
            obj.firstTotalCell = (CellStyle2) firstTotalCell.clone();
        }
        if(lastTotalCell != null){ 
            obj.lastTotalCell = (CellStyle2) lastTotalCell.clone();
        }
        if(topBorder != null){ 
            obj.topBorder = (CellStyle2) topBorder.clone();
        }
        if(bottomBorder != null){ 
            obj.bottomBorder = (CellStyle2) bottomBorder.clone();
        }
        if(leftBorder != null){ 
            obj.leftBorder = (CellStyle2) leftBorder.clone();
        }
        if(rightBorder != null){ 
            obj.rightBorder = (CellStyle2) rightBorder.clone();
        }
        if(innerRowBorder != null){ 
            obj.innerRowBorder = (CellStyle2) innerRowBorder.clone();
        }
        if(innerColumnBorder != null){ 
            obj.innerColumnBorder = (CellStyle2) innerColumnBorder.clone();
        }
        if(cornerCell != null){ 
            obj.cornerCell = (CellStyle2) cornerCell.clone();
        }
        if(centerCell != null){ 
            obj.centerCell = (CellStyle2) centerCell.clone();
        }
        if(edgeCell != null){ 
            obj.edgeCell = (CellStyle2) edgeCell.clone();
        }
        if(bandEdge != null){ 
            obj.bandEdge = (CellStyle2) bandEdge.clone();
        }
        if(pivotLabel != null){ 
            obj.pivotLabel = (CellStyle2) pivotLabel.clone();
        }

        return obj;
    }

     /**
      * Fills eleven regions for one of seven colour variants. style picks a column of
      * mediumColors, so it must be 0 to 6 or the lookup throws ArrayIndexOutOfBoundsException.
      * Regions it does not create, such as lastColumn, secondRowStripe or the inner-border pair,
      * keep their earlier objects.
      */
     public void initMediumStyle(int style, SpreadsheetView wb){
         int[][] mediumColors = new int[][]{
             
                 {14277081,14279154,16573654,15592941,16773836,14543863,14872538},
             
                 {8421504, 4485828,15564081,10855845,16760832,6003669,7384391},
            
                 {10921638,11847399,16305069,14408667,16770713,14543863,13033652},

         };
         // Each table entry goes to java.awt.Color(int), which reads it as packed RGB with full
         // opacity. The three rows give the three colours of the chosen variant.
         Color LightBlack = new Color(0);
         Color cBorderColor = new Color(mediumColors[0][style]);
         Color cFontBorderColor = new Color(mediumColors[1][style]);
         Color cFontColor = new Color(mediumColors[2][style]);

         wholeTable = new CellStyle2(wb);
         headerRow = new CellStyle2(wb);
         totalRow = new CellStyle2(wb);
         firstColumn = new CellStyle2(wb);
         
         firstRowStripe = new CellStyle2(wb);
         headerRowDivider = new CellStyle2(wb);
         
         topBorder = new CellStyle2(wb);
         bottomBorder = new CellStyle2(wb);
         
         cornerCell = new CellStyle2(wb);
         centerCell = new CellStyle2(wb);
         pivotLabel = new CellStyle2(wb);
         applyFill(wholeTable,LightBlack);

         // Side mask 16 sets only the inner vertical line, so wholeTable contributes lines between
         // columns but no outer frame.
         applyBorder(wholeTable,(byte) 16,cBorderColor);
         // Mask 9 is left (1) plus right (8).
         applyBorder(headerRow,(byte) 9,cFontBorderColor);
         applyBorder(totalRow,(byte) 9,cFontBorderColor);
         // Mask 63 sets all six lines, outer and inner. The background set next is separate from
         // the fill colour that applyFill writes.
         applyBorder(firstColumn,(byte) 63,cFontColor);
         firstColumn.setBackground(wb,cBorderColor);
         applyBorder(firstRowStripe,(byte) 9,cFontColor);
         firstRowStripe.setBackground(wb,cBorderColor);
         // headerRowDivider gets a fill that is also marked visible, then left and right lines.
         applyFillAndVisibility(headerRowDivider,LightBlack,true);
         applyBorder(headerRowDivider,(byte) 9,cFontBorderColor);
         applyFillAndVisibility(topBorder,LightBlack,true);
         applyFillAndVisibility(bottomBorder,cFontBorderColor,true);
         applyFillAndVisibility(cornerCell,LightBlack,true);
         applyFillAndVisibility(centerCell,cFontBorderColor,true);
         applyFillAndVisibility(pivotLabel,LightBlack,true);
         applyBorder(pivotLabel,(byte) 9,cFontBorderColor);
     }

    /**
     * Dark variant: six colour rows indexed by a style of 0 to 6, and twelve regions replaced.
     * headerRow and totalRow are not created here and keep any earlier objects.
     */
    public void initDarkStyle(int style, SpreadsheetView wb){
         int[][] darkColors = new int[][]{
                        
                 { 14277081,14543863,16573654,15592941,16773836,14279154,14872538},
                        
                 { 9211020,6003669,15564081,10855845,16760832,4485828,7384391},
                        
                 { 10921638 , 12441582 , 16305069 , 14408667 , 16770713 , 11847399 , 13033652},
                        
                 { 8421504 , 6003669 , 15564081 , 10855845 , 16760832 , 4485828 , 7384391},
                        
                 { 0 , 3110325 , 12998929 , 8092539 , 12553984 , 3167382 , 5538357},
                        
                 { 0 , 14543863 , 16573654 , 15592941 , 16773836 , 14279151 , 14872538},
         };

         Color LightBlack = new Color(0);

         Color LightWhite = new Color(16777215);
         
         Color cBorderColor = new Color(darkColors[0][style]);

         Color cFontBorderColor = new Color(darkColors[1][style]);
         Color cFontColor = new Color(darkColors[2][style]);
         
         Color i_wb_dk_ft = new Color(darkColors[3][style]);
         
         Color headerRowDividerTopColor = new Color(darkColors[4][style]);
         
         Color insideExteriorRow = new Color(darkColors[5][style]);
        

         wholeTable = new CellStyle2(wb);
         firstColumn = new CellStyle2(wb);
         firstRowStripe = new CellStyle2(wb);
         firstColumnStripe = new CellStyle2(wb);
         headerRowDivider = new CellStyle2(wb);
         topBorder = new CellStyle2(wb);
         bottomBorder = new CellStyle2(wb);
         innerRowBorder = new CellStyle2(wb);
         innerColumnBorder = new CellStyle2(wb);

         cornerCell = new CellStyle2(wb);
         centerCell = new CellStyle2(wb);
         
         pivotLabel = new CellStyle2(wb);

         applyFill(wholeTable,headerRowDividerTopColor);
         // Inner vertical lines only, as in the medium fill; the wholeTable fill colour comes from
         // the fifth colour row.
         applyBorder(wholeTable,(byte) 16,cBorderColor);

         // Mask 15 gives all four outer sides and no inner lines.
         applyBorder(firstColumn,(byte) 15,cFontBorderColor);
         applyBorder(firstRowStripe,(byte) 15,cFontColor);
         // Mask 4 is the bottom side alone.
         applyBorder(firstColumnStripe,(byte) 4,i_wb_dk_ft);

         
         applyFillAndVisibility(headerRowDivider,LightBlack,true);
         // Two calls on the same region: the first sets the four outer sides at width 1.5. The
         // second call's mask names only the inner vertical line, so it adds that line without
         // clearing the outer sides.
         applyBorderDetailed(headerRowDivider,(byte) 15,0, 1.5f,i_wb_dk_ft);
         applyBorderDetailed(headerRowDivider,(byte) 16,0, 1.5f,LightWhite);


         applyFillAndVisibility(topBorder,LightBlack,true);
         applyBorder(topBorder,(byte) 9,cFontColor);
         topBorder.setBackground(wb,cBorderColor);

         applyFillAndVisibility(bottomBorder,LightBlack,true);

         // Mask 1 sets only the left side.
         applyBorder(innerRowBorder,(byte) 1,cFontColor);
         // For style 0, innerColumnBorder stays a bare new style that this method gives no border.
         if(style > 0){
             applyBorder(innerColumnBorder,(byte) 1,insideExteriorRow);
         }
         applyFillAndVisibility(cornerCell,LightBlack,true);
         // Mask 8 is the right side alone.
         applyBorder(cornerCell,(byte) 8,LightWhite);
         cornerCell.setBackground(wb,cBorderColor);
         applyFillAndVisibility(centerCell,LightBlack,true);
         applyFillAndVisibility(pivotLabel,LightBlack,true);
         applyBorderDetailed(pivotLabel,(byte) 15,0,1.5f,cFontBorderColor);
    }

    /**
     * Light variant: eleven regions replaced, with three colour rows indexed by a style of 0 to 6.
     * No wholeTable is created here. On a fresh object, the border routines therefore skip the
     * whole-table frame, and createBordersWithOptions never flags the name as medium or dark.
     */
    public void initLightStyle(int style, SpreadsheetView wb){
         int[][] lightColors = new int[][]{
                
                 { 10921638 , 10207974 , 16035972 , 13224393 , 16767334 , 9349595 , 11128974},
                
                 { 14277081 , 14543863 , 16573654 , 15592941 , 16773836 , 14279154 , 14872538},
                
                 { 8421504 , 6003669 , 15564081 , 10855845 , 16760832 , 4485828 , 7384391},
         };

         Color LightBlack = new Color(0);
         Color lightBorderColor = new Color(lightColors[0][style]);
         Color mediumBorderColor = new Color(lightColors[1][style]);
         Color darkFontColor = new Color(lightColors[2][style]);

         // Two fixed colours that do not depend on style.
         Color cHeaderRowColor = new Color(12566463);
         Color cWhiteColor = new Color(14277081);

         headerRow = new CellStyle2(wb);
         totalRow = new CellStyle2(wb);
         firstColumn = new CellStyle2(wb);
         firstRowStripe = new CellStyle2(wb);
         headerRowDivider = new CellStyle2(wb);
         firstHeaderCell = new CellStyle2(wb);
         
         topBorder = new CellStyle2(wb);
         bottomBorder = new CellStyle2(wb);
         cornerCell = new CellStyle2(wb);
         centerCell = new CellStyle2(wb);
         
         pivotLabel = new CellStyle2(wb);
         // Mask 8 gives headerRow, and totalRow below, only a right side.
         applyBorder(headerRow,(byte) 8,lightBorderColor);
         headerRow.setBackground(wb,mediumBorderColor);
         
         applyBorder(totalRow,(byte) 8,lightBorderColor);
         totalRow.setBackground(wb,mediumBorderColor);
         
         // Mask 6 is top (2) plus bottom (4).
         applyBorder(firstColumn,(byte) 6,cHeaderRowColor);
         firstColumn.setBackground(wb,cWhiteColor);
         
         // firstRowStripe gets a background only.
         firstRowStripe.setBackground(wb,cWhiteColor);

         
         applyFillAndVisibility(headerRowDivider,LightBlack,true);
         applyBorder(headerRowDivider,(byte) 8,lightBorderColor);
         headerRowDivider.setBackground(wb,mediumBorderColor);
         firstHeaderCell.setBackground(wb,cWhiteColor);
         applyFillAndVisibility(topBorder,LightBlack,true);
         applyBorder(topBorder,(byte) 9,darkFontColor);
         applyFillAndVisibility(bottomBorder,LightBlack,true);
         applyFillAndVisibility(cornerCell,LightBlack,true);
         applyBorder(cornerCell,(byte) 8,lightBorderColor);
         applyFillAndVisibility(centerCell,LightBlack,true);
         applyFillAndVisibility(pivotLabel,LightBlack,true);
         applyBorder(pivotLabel,(byte) 1,lightBorderColor);
         pivotLabel.setBackground(wb,mediumBorderColor);
     }


    /**
     * Three colour rows indexed by a style of 0 to 6, and ten regions; most of the fills are made
     * visible only for style 0.
     */
    public void initPivotStyleOne(int style, SpreadsheetView wb){
         int[][] firstColors = new int[][]{
                 { 0 , 3110325 , 12998929 , 8092539 , 12553984 , 3167382 , 5538357},
                
                 { 8421504 , 6003669 , 15564081 , 10855845 , 16760832 , 4485828 , 7384391},
                
                 { 14277081 , 14543863 , 16573654 , 15592941 , 16773836 , 14279154 , 14872538},
         };

         Color borderColor = new Color(firstColors[0][style]);
         Color fontBorderColor = new Color(firstColors[1][style]);
         Color fontColor = new Color(firstColors[2][style]);
         // A fixed colour used for the firstRowStripe lines whatever the style is.
         Color Green = new Color(8421504);

         wholeTable = new CellStyle2(wb);
         headerRow = new CellStyle2(wb);
         firstColumn = new CellStyle2(wb);
         firstRowStripe = new CellStyle2(wb);
         firstColumnStripe = new CellStyle2(wb);
         headerRowDivider = new CellStyle2(wb);
         firstHeaderCell = new CellStyle2(wb);
         topBorder = new CellStyle2(wb);
         bottomBorder = new CellStyle2(wb);
         pivotLabel = new CellStyle2(wb);

         // Mask 47 is 32 + 8 + 4 + 2 + 1: the four outer sides and the inner horizontal line, but
         // no inner vertical line.
         applyBorder(wholeTable,(byte) 47,fontBorderColor);
         firstColumn.setBackground(wb,fontColor);
         applyBorder(firstRowStripe,(byte) 9,Green);
         firstRowStripe.setBackground(wb,fontColor);
         applyBorder(firstColumnStripe,(byte) 8,fontBorderColor);
         applyBorder(headerRowDivider,(byte) 8,fontBorderColor);
         // For style 0 the fill is made visible and mask 6 adds top and bottom. Other styles pass
         // mask 0, so applyBorderDetailed changes nothing.
         applyFillAndVisibility(firstHeaderCell,borderColor,style == 0);
         applyBorder(firstHeaderCell,(style == 0 ? (byte) 6 : (byte) 0),fontBorderColor);
         // Non-zero styles set the same fill colour on each region without making it visible.
         // Style 0 marks the regions visible, except wholeTable, whose visibility applyFill leaves
         // as it was.
         if(style > 0){
             applyFillAndVisibility(wholeTable,borderColor,false);
             applyFillAndVisibility(headerRow,borderColor,false);
             applyFillAndVisibility(firstColumnStripe,borderColor,false);
             applyFillAndVisibility(headerRowDivider,borderColor,false);
             applyFillAndVisibility(topBorder,borderColor,false);
             applyFillAndVisibility(bottomBorder,borderColor,false);
             applyFillAndVisibility(pivotLabel,borderColor,false);
         }else{
             applyFill(wholeTable,borderColor);
             applyFillAndVisibility(firstColumnStripe,borderColor,true);
             applyFillAndVisibility(headerRowDivider,borderColor,true);
             applyFillAndVisibility(headerRow,borderColor,true);
             applyFillAndVisibility(topBorder,borderColor,true);
             applyFillAndVisibility(bottomBorder,borderColor,true);
             applyFillAndVisibility(pivotLabel,borderColor,true);
         }
         // Left side only, added after the fills in both branches.
         applyBorder(pivotLabel,(byte) 1,fontBorderColor);
     }

     /**
      * Five colour rows indexed by a style of 0 to 6, and thirteen regions. They include
      * totalRowDivider and rightBorder, which most of the other fills do not create.
      */
     public void initPivotStyleTwo(int style, SpreadsheetView wb){
         int[][] secondColors = new int[][]{
                        
                 { 14277081,14543863,16573654,15592941,16773836,14279154,14872538},
                        
                 { 8421504 , 3110325 , 12998929 , 8092539 , 12553984 , 3167382 , 5538357},
                        
                 { 10921638 , 10207974 , 16035972 , 13224393 , 16767334 , 9349595 , 11128974},
                        
                 { 14277081 , 6003669 , 15564081 , 10855845 , 16760832 , 4485828 , 7384391},
                        
                 { 14277081 , 12441582 , 16305069 , 14408667 , 16770713 , 11847399 , 13033652},
         };

         Color LightBlack = new Color(0);
         Color LightWhite = new Color(16777215);
         Color cFirstColor = new Color(secondColors[0][style]);
         Color cSecondColor = new Color(secondColors[1][style]);
         Color cThirdColor = new Color(secondColors[2][style]);
         Color cFourthColor = new Color(secondColors[3][style]);
         Color cFifthColor = new Color(secondColors[4][style]);
         // Always column 0 of the first row, whatever style is; it is used for bottomBorder's
         // background.
         Color cFirstColor1 = new Color(secondColors[0][0]);

         wholeTable = new CellStyle2(wb);
         headerRow = new CellStyle2(wb);
         totalRow = new CellStyle2(wb);
         firstColumn = new CellStyle2(wb);
         firstRowStripe = new CellStyle2(wb);
         headerRowDivider = new CellStyle2(wb);
         totalRowDivider = new CellStyle2(wb);
         topBorder = new CellStyle2(wb);
         bottomBorder = new CellStyle2(wb);
         rightBorder = new CellStyle2(wb);
         cornerCell = new CellStyle2(wb);
         centerCell = new CellStyle2(wb);
         pivotLabel = new CellStyle2(wb);

         applyFill(wholeTable,LightBlack);
         applyBorder(wholeTable,(byte) 16,cFirstColor);
         applyBorder(headerRow,(byte) 9,cFirstColor);
         applyBorder(totalRow,(byte) 9,cFirstColor);
         applyBorder(firstColumn,(byte) 6,cSecondColor);
         // Mask 25 is 16 + 8 + 1: left, right and the inner vertical line.
         applyBorder(firstRowStripe,(byte) 25,cSecondColor);
         applyFill(headerRowDivider,LightWhite);
         applyBorder(headerRowDivider,(byte) 16,cSecondColor);
         headerRowDivider.setBackground(wb,cSecondColor);
         applyFillAndVisibility(totalRowDivider,LightWhite,true);
         applyFillAndVisibility(topBorder,LightWhite,true);
         topBorder.setBackground(wb,cThirdColor);
         applyFillAndVisibility(bottomBorder,LightBlack,true);
         bottomBorder.setBackground(wb,cFirstColor1);
         applyBorder(rightBorder,(byte) 8,cFifthColor);
         applyFill(cornerCell,LightWhite);
         // cornerCell gets its right side in one colour and its inner vertical line in another,
         // from two separate calls.
         applyBorder(cornerCell,(byte) 8,cFirstColor);
         applyBorder(cornerCell,(byte) 16,cFourthColor);
         cornerCell.setBackground(wb,cThirdColor);

         applyBorder(centerCell,(byte) 8,cFourthColor);
         centerCell.setBackground(wb,cFirstColor);
         applyFillAndVisibility(pivotLabel,LightBlack,true);
         // Border type 6 here rather than 0, at width 0.75, on the left side only; the type goes
         // straight to setBorderType.
         applyBorderDetailed(pivotLabel,(byte) 1,6,0.75f,cSecondColor);
     }

     /**
      * Four colour rows indexed by a style of 0 to 6, and twelve regions. Several lines use width
      * 1.5 through applyBorderDetailed, and style 0 swaps in fixed colours in a few places.
      */
     public void initPivotStyleThree(int style, SpreadsheetView wb){
         int[][] thirdColors = new int[][]{
                        
                 { 14277081,14543863,16573654,15592941,16773836,14279154,14872538},
                        
                 { 12566463 , 10207974 , 16035972 , 13224393 , 16767334 , 9349595 , 11128974},
                        
                 { 8421504 , 3110325 , 12998929 , 8092539 , 12553984 , 3167382 , 5538357},
                        
                 { 8421504 , 6003669 , 15564081 , 10855845 , 16760832 , 3167382 , 7384391},
         };
         Color lightBlack = new Color(0);
         Color lightWhite = new Color(16777215);
         Color cFirstColor = new Color(thirdColors[0][style]);
         Color cSecondColor = new Color(thirdColors[1][style]);
         Color cThirdColor = new Color(thirdColors[2][style]);
         Color cFourthColor = new Color(thirdColors[3][style]);

         wholeTable = new CellStyle2(wb);
         headerRow = new CellStyle2(wb);
         totalRow = new CellStyle2(wb);
         firstColumn = new CellStyle2(wb);
         firstRowStripe = new CellStyle2(wb);
         headerRowDivider = new CellStyle2(wb);
         firstHeaderCell = new CellStyle2(wb);
         topBorder = new CellStyle2(wb);
         bottomBorder = new CellStyle2(wb);
         cornerCell = new CellStyle2(wb);
         centerCell = new CellStyle2(wb);
         pivotLabel = new CellStyle2(wb);

         applyFill(wholeTable,lightBlack);
         headerRow.setBackground(wb,cFirstColor);
         totalRow.setBackground(wb,cFirstColor);
         // Top and bottom lines at width 1.5; style 0 uses a fixed colour instead of the table's
         // second row.
         applyBorderDetailed(firstColumn,(byte) 6,0,1.5f,((style == 0) ? new Color(12566463) : cSecondColor));
         applyBorder(firstRowStripe,(byte) 25,cSecondColor);
         applyFillAndVisibility(headerRowDivider,lightWhite,true);
         applyBorderDetailed(headerRowDivider,(byte) 1,0,1.5f,cThirdColor);
         headerRowDivider.setBackground(wb,cFourthColor);
         applyFillAndVisibility(firstHeaderCell,lightBlack,true);
         applyBorderDetailed(firstHeaderCell,(byte) 15,0,1.5f,cSecondColor);

         applyFillAndVisibility(topBorder,lightBlack,true);
         topBorder.setBackground(wb,cSecondColor);
         applyFillAndVisibility(bottomBorder,lightBlack,true);

         applyFillAndVisibility(cornerCell,lightBlack,true);
         cornerCell.setBackground(wb,cFirstColor);
         applyFillAndVisibility(centerCell,lightBlack,true);

         applyFillAndVisibility(pivotLabel,lightBlack,true);
         // pivotLabel gets a left side at width 0.75 and a right side at width 1.5 in the same
         // colour. That colour is fixed for style 0 and comes from the third row otherwise.
         applyBorder(pivotLabel,(byte) 1,((style == 0) ? lightBlack : cThirdColor));
         applyBorderDetailed(pivotLabel,(byte) 8,0,1.5f,((style == 0) ? lightBlack : cThirdColor));
     }

     /**
      * Four colour rows indexed by a style of 0 to 6, and thirteen regions; this is the only fill
      * here that creates edgeCell. Many colours switch to fixed ones or to another row when style
      * is 0.
      */
     public void initPivotStyleFour(int style, SpreadsheetView wb){
         int[][] fourthColors = new int[][]{
                        
                 { 14277081,12441582,16305069,14408667,16770713,11847399,13033652},
                        
                 { 15921906 , 14543863,16573654,15592941,16773836,14279154,14872538},
                        
                 { 10921638 , 10207974 , 16035972 , 13224393 , 16767334 , 9349595 , 11128974},
                        
                 { 14277081 , 14543863 , 16573654 , 15592941 , 16773836 , 14279154 , 14872538},

         };
         Color lightBlack = new Color(0);
         Color lightWhite = new Color(16777215);
         Color lightGray = new Color(8421504);
         Color lightGray2 = new Color(12566463);
         Color cFirstColor = new Color(fourthColors[0][style]);
         Color cSecondColor = new Color(fourthColors[1][style]);
         Color cThirdColor = new Color(fourthColors[2][style]);
         Color cFourthColor = new Color(fourthColors[3][style]);

         wholeTable = new CellStyle2(wb);
         headerRow = new CellStyle2(wb);
         totalRow = new CellStyle2(wb);
         firstColumn = new CellStyle2(wb);
         firstRowStripe = new CellStyle2(wb);
         headerRowDivider = new CellStyle2(wb);
         firstHeaderCell = new CellStyle2(wb);
         topBorder = new CellStyle2(wb);
         bottomBorder = new CellStyle2(wb);
         cornerCell = new CellStyle2(wb);
         centerCell = new CellStyle2(wb);
         edgeCell = new CellStyle2(wb);
         pivotLabel = new CellStyle2(wb);


         applyFill(wholeTable,lightBlack);
         // Mask 38 is 32 + 4 + 2: top, bottom and the inner horizontal line.
         applyBorder(wholeTable,(byte) 38,cFirstColor);
         wholeTable.setBackground(wb,cSecondColor);
         applyBorder(headerRow,(byte) 9,lightBlack);
         applyBorder(totalRow,(byte) 9,lightBlack);
         applyBorder(firstColumn,(byte) 6,((style == 0)?lightGray2:cFirstColor));
         firstColumn.setBackground(wb,cFourthColor);
         applyBorder(firstRowStripe,(byte) 9,((style == 0)?lightGray2:cFirstColor));
         firstRowStripe.setBackground(wb,((style == 0)?cFirstColor:cSecondColor));

         applyFill(headerRowDivider,lightWhite);
         headerRowDivider.setBackground(wb,lightBlack);
         applyBorder(headerRowDivider,(byte) 38,lightBlack);
         applyFill(firstHeaderCell,lightBlack);
         // Mask 7 is left, top and bottom, without the right side.
         applyBorder(firstHeaderCell,(byte) 7,cThirdColor);
         firstHeaderCell.setBackground(wb,((style == 0)?lightGray2:cFirstColor));

         applyFillAndVisibility(topBorder,lightBlack,true);
         applyBorder(topBorder,(byte) 8,((style == 0)?lightGray2:cFirstColor));
         applyFillAndVisibility(bottomBorder,lightGray,true);
         applyFillAndVisibility(cornerCell,lightBlack,true);
         applyFillAndVisibility(centerCell,lightGray,true);
         applyFillAndVisibility(edgeCell,lightBlack,true);
         applyFill(pivotLabel,lightWhite);
         // Mask 47 again: the four outer sides and the inner horizontal line.
         applyBorder(pivotLabel,(byte) 47,lightBlack);
         pivotLabel.setBackground(wb,lightBlack);
     }

     /**
      * Three colour rows indexed by a style of 0 to 6, and ten regions. lastColumn and
      * secondRowStripe are among them, and here they get backgrounds only.
      */
     public void initPivotStyleFive(int style, SpreadsheetView wb){
         int[][] fifthColors = new int[][]{
                        
                 { 8421504 , 3110325 , 12998929 , 8092539 , 12553984 , 3167382 , 5538357},
                        
                 { 14277081 , 14543863 , 16573654 , 15592941 , 16773836 , 14279154 , 14872538},
                        
                 { 12566463 , 12441582 , 16305069 , 14408667 , 16770713 , 11847399 , 13033652},
         };
         Color LightWhite = new Color(16777215);
         Color LightBlack = new Color(0);
         Color cFirstColor = new Color(fifthColors[0][style]);
         Color cSecondColor = new Color(fifthColors[1][style]);
         Color cThirdColor = new Color(fifthColors[2][style]);

         wholeTable = new CellStyle2(wb);
         headerRow = new CellStyle2(wb);
         lastColumn = new CellStyle2(wb);
         secondRowStripe = new CellStyle2(wb);
         firstColumnStripe = new CellStyle2(wb);
         headerRowDivider = new CellStyle2(wb);
         topBorder = new CellStyle2(wb);
         bottomBorder = new CellStyle2(wb);
         cornerCell = new CellStyle2(wb);
         pivotLabel = new CellStyle2(wb);

         applyFill(wholeTable,cFirstColor);
         // Mask 32 is the inner horizontal line alone.
         applyBorder(wholeTable,(byte) 32,LightWhite);
         wholeTable.setBackground(wb,cSecondColor);
         applyFillAndVisibility(headerRow,cFirstColor,true);
         headerRow.setBackground(wb,cThirdColor);
         lastColumn.setBackground(wb,cThirdColor);
         secondRowStripe.setBackground(wb,cThirdColor);
         applyFillAndVisibility(firstColumnStripe,cFirstColor,true);
         firstColumnStripe.setBackground(wb,cThirdColor);

         applyFillAndVisibility(headerRowDivider,cFirstColor,true);
         applyBorder(headerRowDivider,(byte) 8,LightWhite);
         applyFillAndVisibility(topBorder,LightBlack,true);
         applyFillAndVisibility(bottomBorder,LightBlack,true);
         applyFillAndVisibility(cornerCell,LightBlack,true);
         applyFillAndVisibility(pivotLabel,cFirstColor,true);
     }

     /**
      * Five colour rows indexed by a style of 0 to 6, and ten regions. It creates lastColumn and
      * secondRowStripe instead of firstColumn and firstRowStripe.
      */
     public void initPivotStyleSix(int style, SpreadsheetView wb){
         int[][] sixthColors = new int[][]{

                 { 14277081 , 14543863 , 16573654 , 15592941 , 16773836 , 14279154 , 14872538},

                 { 12566463 , 12441582 , 16305069 , 14408667 , 16770713 , 11847399 , 13033652},

                 { 8421504 , 2051704 , 8600588 , 5395026 , 8413184 , 2111332 , 3626531},

                 { 16777215 , 6003669 , 15564081 , 10855845 , 16760832 , 4485828 , 7384391},

                 { 10921638 , 10207974 , 16035972 , 13224393 , 16767334 , 9349595 , 11128974},
         };
         Color lightBlack = new Color(0);
         Color lightWhite = new Color(16777215);
         Color cFirstColor = new Color(sixthColors[0][style]);
         Color cSecondColor = new Color(sixthColors[1][style]);
         Color cThirdColor = new Color(sixthColors[2][style]);
         Color cFourthColor = new Color(sixthColors[3][style]);
         Color cFifthColor = new Color(sixthColors[4][style]);

         wholeTable = new CellStyle2(wb);
         headerRow = new CellStyle2(wb);
         totalRow = new CellStyle2(wb);
         lastColumn = new CellStyle2(wb);
         secondRowStripe = new CellStyle2(wb);
         headerRowDivider = new CellStyle2(wb);
         topBorder = new CellStyle2(wb);
         cornerCell = new CellStyle2(wb);
         centerCell = new CellStyle2(wb);
         pivotLabel = new CellStyle2(wb);

         applyFill(wholeTable,lightBlack);
         applyBorder(wholeTable,(byte) 16,cFirstColor);
         wholeTable.setBackground(wb,cSecondColor);
         applyFillAndVisibility(headerRow,lightWhite,true);
         applyBorder(headerRow,(byte) 16,cThirdColor);
         headerRow.setBackground(wb,cThirdColor);
         // totalRow gets a fill without being made visible, unlike headerRow above.
         applyFill(totalRow,lightWhite);
         applyBorder(totalRow,(byte) 16,cSecondColor);
         totalRow.setBackground(wb,cThirdColor);
         applyBorder(lastColumn,(byte) 6,cFirstColor);
         secondRowStripe.setBackground(wb,cFifthColor);
         applyFillAndVisibility(headerRowDivider,lightWhite,true);
         // Two calls: the inner vertical line in one colour, then the right side in another.
         applyBorder(headerRowDivider,(byte) 16,cThirdColor);
         applyBorder(headerRowDivider,(byte) 8,cFourthColor);
         headerRowDivider.setBackground(wb,cThirdColor);
         applyFillAndVisibility(topBorder,lightBlack,true);
         applyBorder(topBorder,(byte) 8,cFirstColor);
         applyFillAndVisibility(cornerCell,lightBlack,true);
         applyBorder(cornerCell,(byte) 9,cFifthColor);
         cornerCell.setBackground(wb,cFirstColor);
         applyFillAndVisibility(centerCell,lightBlack,true);
         applyFillAndVisibility(pivotLabel,lightWhite,true);
         pivotLabel.setBackground(wb,cThirdColor);
     }

     /**
      * Five colour rows indexed by a style of 0 to 6, and thirteen regions, including both
      * inner-border regions. Most lines here are drawn at width 1.5.
      */
     public void initPivotStyleSeven(int style, SpreadsheetView wb){
         int[][] seventhColors = new int[][]{

                 { 14277081 , 14543863 , 16573654 , 15592941 , 16773836 , 14279154 , 14872538},

                 { 9211020 , 10207974 , 16035972 , 13224393 , 16767334 , 9349595 , 11128974},

                 { 12566463 , 12441582 , 16305069 , 14408667 , 16770713 , 11847399 , 13033652},

                 { 8421504 , 14543863 , 16573654 , 15592941 , 16773836 , 14279154 , 14872538},

                 { 12566463 , 12441582 , 16573654 , 14408667 , 16773836 , 11847399 , 14872538},
         };
         Color lightBlack = new Color(0);
         Color lightWhite = new Color(16777215);
         Color lightGray = new Color(8421504);
         // Fixed colours shared by every style.
         Color darkGray = new Color(4210752);
         Color cFirstColor = new Color(seventhColors[0][style]);
         Color cSecondColor = new Color(seventhColors[1][style]);
         Color cThirdColor = new Color(seventhColors[2][style]);
         Color cFourthColor = new Color(seventhColors[3][style]);
         Color cFifthColor = new Color(seventhColors[4][style]);

         wholeTable = new CellStyle2(wb);
         headerRow = new CellStyle2(wb);
         totalRow = new CellStyle2(wb);
         firstColumn = new CellStyle2(wb);
         lastColumn = new CellStyle2(wb);
         secondRowStripe = new CellStyle2(wb);
         headerRowDivider = new CellStyle2(wb);
         topBorder = new CellStyle2(wb);
         innerRowBorder = new CellStyle2(wb);
         innerColumnBorder = new CellStyle2(wb);
         cornerCell = new CellStyle2(wb);
         centerCell = new CellStyle2(wb);
         pivotLabel = new CellStyle2(wb);

         applyFill(wholeTable,lightBlack);
         applyBorderDetailed(wholeTable,(byte) 15,0,1.5f,lightGray);
         wholeTable.setBackground(wb,((style == 0)?cFirstColor:cFourthColor));
         // Mask 11 is left, top and right; mask 13 below is left, bottom and right.
         applyBorderDetailed(headerRow,(byte) 11,0,1.5f,lightGray);
         applyBorderDetailed(totalRow,(byte) 13,0,1.5f,lightGray);
         applyBorder(firstColumn,(byte) 6,cSecondColor);
         applyBorder(lastColumn,(byte) 6,cSecondColor);
         applyBorder(secondRowStripe,(byte) 9,cThirdColor);
         applyFillAndVisibility(headerRowDivider,lightWhite,true);
         headerRowDivider.setBackground(wb,darkGray);
         applyFillAndVisibility(topBorder,lightBlack,true);
         topBorder.setBackground(wb,cThirdColor);
         applyBorderDetailed(innerRowBorder,(byte) 1,0,1.5f,cFifthColor);
         applyBorderDetailed(innerColumnBorder,(byte) 1,0,1.5f,cThirdColor);
         applyFillAndVisibility(cornerCell,lightBlack,true);
         applyBorderDetailed(cornerCell,(byte) 8,0,1.5f,cFirstColor);
         cornerCell.setBackground(wb,cThirdColor);
         applyFillAndVisibility(centerCell,lightBlack,true);
         applyFillAndVisibility(pivotLabel,lightWhite,true);
         pivotLabel.setBackground(wb,darkGray);
     }

     /**
      * Four colour rows indexed by a style of 0 to 6, and eleven regions; cornerCell gets a right
      * side only for style 0.
      */
     public void initPivotStyleEight(int style, SpreadsheetView wb){
         int[][] eighthColors = new int[][]{

                 { 14277081 , 14543863 , 16573654 , 15592941 , 16773836 , 14279154 , 14872538},

                 { 9211020 , 6003668 , 15564081 , 10855845 , 16760832 , 4485828 , 7384391},

                 { 10921638 , 10207974 , 16035972 , 13224393 , 16767334 , 9349595 , 11128974},

                 { 8421504 , 3110325 , 12998929 , 8092539 , 12553984 , 3167382 , 5538357},
         };
         Color lightBlack = new Color(0);
         Color lightWhite = new Color(16777215);
         Color lightGray = new Color(12566463);
         Color cFirstColor = new Color(eighthColors[0][style]);
         Color cSecondColor = new Color(eighthColors[1][style]);
         Color cThirdColor = new Color(eighthColors[2][style]);
         Color cFourthColor = new Color(eighthColors[3][style]);

         wholeTable = new CellStyle2(wb);
         headerRow = new CellStyle2(wb);
         firstColumn = new CellStyle2(wb);
         firstRowStripe = new CellStyle2(wb);
         headerRowDivider = new CellStyle2(wb);
         firstHeaderCell = new CellStyle2(wb);
         topBorder = new CellStyle2(wb);
         rightBorder = new CellStyle2(wb);
         cornerCell = new CellStyle2(wb);
         centerCell = new CellStyle2(wb);
         pivotLabel = new CellStyle2(wb);

         applyFill(wholeTable,cFirstColor);
         wholeTable.setBackground(wb,cSecondColor);
         applyFillAndVisibility(headerRow,lightWhite,true);
         // Top and bottom lines, in a fixed colour for style 0.
         applyBorder(firstColumn,(byte) 6,((style == 0)?lightGray:cThirdColor));
         applyBorder(firstRowStripe,(byte) 9,cThirdColor);
         applyFillAndVisibility(headerRowDivider,lightWhite,true);
         headerRowDivider.setBackground(wb,lightBlack);
         applyBorder(firstHeaderCell,(byte) 15,cThirdColor);
         firstHeaderCell.setBackground(wb,cFourthColor);
         applyFillAndVisibility(topBorder,lightWhite,true);
         applyBorder(rightBorder,(byte) 8,cThirdColor);
         applyFillAndVisibility(cornerCell,lightWhite,true);
         if(style == 0){
             applyBorder(cornerCell,(byte) 8,new Color(14543863));
         }
         cornerCell.setBackground(wb,cFourthColor);
         applyFillAndVisibility(centerCell,lightWhite,true);
         applyFillAndVisibility(pivotLabel,lightWhite,true);
         pivotLabel.setBackground(wb,lightBlack);
     }

     /**
      * Four colour rows indexed by a style of 0 to 6, and twelve regions. topBorder's fill is
      * visible only for style 0, and bottomBorder's fill colour also depends on style.
      */
     public void initPivotStyleNine(int style, SpreadsheetView wb){
         int[][] ninthColors = new int[][]{

                 { 14277081 , 14543863 , 16573654 , 15592941 , 16773836 , 14279154 , 14872538},

                 { 8421504 , 6003669 , 15564081 , 10855845 , 16760832 , 4485828 , 7384391},

                 { 9211020 , 10207974 , 16035972 , 13224393 , 16767334 , 9349595 , 11128974},

                 { 8421504 , 3110325 , 12998929 , 8092539 , 12553984 , 3167382 , 5538357},
         };
         Color lightBlack = new Color(0);
         Color lightWhite = new Color(16777215);
         Color cFirstColor = new Color(ninthColors[0][style]);
         Color cSecondColor = new Color(ninthColors[1][style]);
         Color cThirdColor = new Color(ninthColors[2][style]);
         Color cFourthColor = new Color(ninthColors[3][style]);

         wholeTable = new CellStyle2(wb);
         headerRow = new CellStyle2(wb);
         lastColumn = new CellStyle2(wb);
         secondRowStripe = new CellStyle2(wb);
         firstColumnStripe = new CellStyle2(wb);
         headerRowDivider = new CellStyle2(wb);
         totalRowDivider = new CellStyle2(wb);
         topBorder = new CellStyle2(wb);
         bottomBorder = new CellStyle2(wb);
         cornerCell = new CellStyle2(wb);
         centerCell = new CellStyle2(wb);
         pivotLabel = new CellStyle2(wb);

         applyFill(wholeTable,cFirstColor);
         applyBorder(wholeTable,(byte) 32,lightWhite);
         wholeTable.setBackground(wb,cSecondColor);
         // headerRow's background comes from the second row for style 0 and from the fourth row
         // otherwise.
         headerRow.setBackground(wb,((style == 0)?cSecondColor:cFourthColor));
         lastColumn.setBackground(wb,cThirdColor);
         secondRowStripe.setBackground(wb,cThirdColor);
         firstColumnStripe.setBackground(wb,cFourthColor);
         applyBorderDetailed(headerRowDivider,(byte) 8,0,1.5f,lightWhite);
         headerRowDivider.setBackground(wb,cFourthColor);
         applyFillAndVisibility(totalRowDivider,lightWhite,true);
         applyFillAndVisibility(topBorder,cFirstColor,style == 0);
         applyFillAndVisibility(bottomBorder,((style != 0)?lightWhite:lightBlack),true);
         applyFillAndVisibility(cornerCell,lightWhite,true);
         applyFillAndVisibility(centerCell,lightWhite,true);
         applyFillAndVisibility(pivotLabel,lightWhite,true);
         applyBorderDetailed(pivotLabel,(byte) 1,0,1.5f,lightWhite);
     }

    /**
     * Shorthand for applyBorderDetailed with border type 0 and width 0.75.
     */
    private void applyBorder(CellStyle2 cs, byte sides, Color color) {
        applyBorderDetailed(cs, sides, 0, 0.75F, color);
    }

    // sides: 1 left, 2 top, 4 bottom, 8 right, 0x10 inner vertical, 0x20 inner horizontal
    private void applyBorderDetailed(CellStyle2 cs, byte sides, int type, float width, Color color) {
        if ((sides & 1) != 0) {
            cs.setBorderType(1, type);
            cs.leftColor = color;
            cs.leftWidth = width;
        }
        if ((sides & 2) != 0) {
            cs.setBorderType(2, type);
            cs.topColor = color;
            cs.topWidth = width;
        }
        if ((sides & 4) != 0) {
            cs.setBorderType(3, type);
            cs.bottomColor = color;
            cs.bottomWidth = width;
        }
        if ((sides & 8) != 0) {
            cs.setBorderType(4, type);
            cs.rightColor = color;
            cs.rightWidth = width;
        }
        if ((sides & 0x10) != 0) {
            cs.setBorderType(5, type);
            cs.innerVerticalColor = color;
            cs.innerVerticalWidth = width;
        }
        if ((sides & 0x20) != 0) {
            cs.setBorderType(6, type);
            cs.innerHorizontalColor = color;
            cs.innerHorizontalWidth = width;
        }
    }

    /**
     * Sets the fill colour without touching visibility; passing false never hides a region that
     * was already visible.
     */
    private void applyFill(CellStyle2 cs, Color color) {
        applyFillAndVisibility(cs, color, false);
    }

    /**
     * A null colour skips the fill but still lets visibility be turned on. Visibility is only ever
     * switched on here, never off.
     */
    private void applyFillAndVisibility(CellStyle2 cs, Color color, boolean visible) {
        if (color != null) {
            cs.colorSet = true;
            cs.colorApplied = true;
            cs.color = color;
        }
        if (visible) {
            cs.setVisible(true);
        }
    }

    @Override
    public Object clone() {
        return null;
    }

    @Override
    public void apply(DoorData data, int i, int i1) {}

    @Override
    public void blend(DoorData data, int i, DoorData target, int i1, int i2, int i3) {}

    /**
     * Type code shared with getInternalType.
     */
    @Override
    public int getDoorsObjectType() {
        return 6619136;
    }

    @Override
    public int getInternalType() {
        return 6619136;
    }

    @Override
    public long getLongValue(int i) {
        return 0L;
    }

    /**
     * Serialises the name, when present, followed by 29 four-byte ints (116 bytes) in the same
     * order as toIntArray. The ints come from the id and count fields, not from the CellStyle2
     * objects. The bytes therefore reflect the last fromIntArray, updateIds or refreshIds.
     */
    @Override
    public byte[] getBytes(DoorData data, int i) {
        ByteWriter writer = new ByteWriter();
        if (name != null) {
            writer.write(BinaryCodec.encodeString(name));
        }
        int[] ids = new int[]{
                wholeTableId,headerRowId,totalRowId,
                firstColumnId,firstCount,lastColumnId,secondCount,
                firstRowStripeId,middleCount,secondRowStripeId,lastCount,
                firstColumnStripeId,headerRowDividerId,totalRowDividerId,
                firstHeaderCellId,lastHeaderCellId,firstTotalCellId,lastTotalCellId,
                topBorderId,bottomBorderId,leftBorderId,rightBorderId,
                innerRowBorderId, innerColumnBorderId,
                cornerCellId,centerCellId,edgeCellId,bandEdgeId,pivotLabelId
        };
        // A fresh four-byte buffer for each value, each written through BinaryCodec.writeInt at
        // offset 0.
        for (int index = 0; index < 29; index++) {
            byte[] bytes = new byte[4];
            BinaryCodec.writeInt(bytes, 0, ids[index]);
            writer.write(bytes);
        }
        return writer.toByteArray();
    }

    @Override
    public void adjustBeforeSave(DoorData data, int i, int i1) {}

    @Override
    public void adjustAfterSave(DoorData data, int i, int i1) {}

    @Override
    public void adjustAfterOpen(DoorData data, int i, int i1) {}

    @Override
    public long writeSegment(RecordStream stream, long position, DoorData data, int i, int i1) throws IOException {
        return 0L;
    }

    @Override
    public long writeSegmentHeader(RecordStream stream, DoorData data, int i, int i1) throws IOException {
        return 0L;
    }

    @Override
    public long getSentinel() {
        return 0L;
    }

    @Override
    public void setTimestamp(long position) {}

    @Override
    public long getCountOf(int i, int i1, int i2, int i3, long position) {
        return 0L;
    }

    @Override
    public int getAttrType() {
        return 0;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    /**
     * Picks the copy path by view identity. The same SpreadsheetView object on both sides gives a
     * plain clone of each region; different views remap linked indices into the target document.
     */
    @Override
    public DoorsObject clone(DoorData source, int i, DoorData target, int i1, int i2) {
        SpreadsheetView sourceView = source.getBinder().getView();
        SpreadsheetView targetView = target.getBinder().getView();
        if (sourceView == targetView) {
            return copyLocal();
        }
        return copyBetween(sourceView, targetView);
    }

    /**
     * Copies every region through copyStyleBetween, plus the name, counts and stateVersion. Ids
     * are not copied and stay -1 until updateIds runs on the new object.
     */
    public DoorsObject copyBetween(SpreadsheetView from, SpreadsheetView to) {
        PivotTableStyle obj = new PivotTableStyle(name);
        obj.wholeTable = copyStyleBetween(wholeTable, from, to);
        obj.headerRow = copyStyleBetween(headerRow, from, to);
        obj.totalRow = copyStyleBetween(totalRow, from, to);
        obj.firstColumn = copyStyleBetween(firstColumn, from, to);
        obj.lastColumn = copyStyleBetween(lastColumn, from, to);
        obj.firstRowStripe = copyStyleBetween(firstRowStripe, from, to);
        obj.secondRowStripe = copyStyleBetween(secondRowStripe, from, to);
        obj.firstColumnStripe = copyStyleBetween(firstColumnStripe, from, to);
        obj.headerRowDivider = copyStyleBetween(headerRowDivider, from, to);
        obj.totalRowDivider = copyStyleBetween(totalRowDivider, from, to);
        obj.firstHeaderCell = copyStyleBetween(firstHeaderCell, from, to);
        obj.lastHeaderCell = copyStyleBetween(lastHeaderCell, from, to);
        obj.firstTotalCell = copyStyleBetween(firstTotalCell, from, to);
        obj.lastTotalCell = copyStyleBetween(lastTotalCell, from, to);
        obj.topBorder = copyStyleBetween(topBorder, from, to);
        obj.bottomBorder = copyStyleBetween(bottomBorder, from, to);
        obj.leftBorder = copyStyleBetween(leftBorder, from, to);
        obj.rightBorder = copyStyleBetween(rightBorder, from, to);
        obj.innerRowBorder = copyStyleBetween(innerRowBorder, from, to);
        obj.innerColumnBorder = copyStyleBetween(innerColumnBorder, from, to);
        obj.cornerCell = copyStyleBetween(cornerCell, from, to);
        obj.centerCell = copyStyleBetween(centerCell, from, to);
        obj.edgeCell = copyStyleBetween(edgeCell, from, to);
        obj.bandEdge = copyStyleBetween(bandEdge, from, to);
        obj.pivotLabel = copyStyleBetween(pivotLabel, from, to);
        obj.firstCount = firstCount;
        obj.secondCount = secondCount;
        obj.middleCount = middleCount;
        obj.lastCount = lastCount;
        obj.stateVersion = stateVersion;
        return obj;
    }

    // a linked index refers to the source document and is remapped into the target one
    private CellStyle2 copyStyleBetween(CellStyle2 style, SpreadsheetView from, SpreadsheetView to) {
        // A missing region stays missing in the copy.
        if (style == null) {
            return null;
        }
        CellStyle2 copy = (CellStyle2) style.clone();
        // Styles without a linked index need nothing from either document, so the clone is
        // returned as it is.
        if (!style.hasLinkedIndex) {
            return copy;
        }
        // AttrTable.copyAttr is given both documents' range caches and the source index. The index
        // it returns replaces linkedIndex, so the copy points into the target document.
        int index = AttrTable.copyAttr(from.getDocument().getRangeCache(), to.getDocument().getRangeCache(), 268435479, style.linkedIndex, 0);
        copy.hasLinkedIndex = true;
        copy.linkedIndex = index;
        return copy;
    }

    /**
     * Same-view copy: clones each present region and carries over the name, counts and
     * stateVersion, leaving the ids at -1.
     */
    private DoorsObject copyLocal() {
        PivotTableStyle obj = new PivotTableStyle(name);
        obj.wholeTable = cloneStyle(wholeTable);
        obj.headerRow = cloneStyle(headerRow);
        obj.totalRow = cloneStyle(totalRow);
        obj.firstColumn = cloneStyle(firstColumn);
        obj.lastColumn = cloneStyle(lastColumn);
        obj.firstRowStripe = cloneStyle(firstRowStripe);
        obj.secondRowStripe = cloneStyle(secondRowStripe);
        obj.firstColumnStripe = cloneStyle(firstColumnStripe);
        obj.headerRowDivider = cloneStyle(headerRowDivider);
        obj.totalRowDivider = cloneStyle(totalRowDivider);
        obj.firstHeaderCell = cloneStyle(firstHeaderCell);
        obj.lastHeaderCell = cloneStyle(lastHeaderCell);
        obj.firstTotalCell = cloneStyle(firstTotalCell);
        obj.lastTotalCell = cloneStyle(lastTotalCell);
        obj.topBorder = cloneStyle(topBorder);
        obj.bottomBorder = cloneStyle(bottomBorder);
        obj.leftBorder = cloneStyle(leftBorder);
        obj.rightBorder = cloneStyle(rightBorder);
        obj.innerRowBorder = cloneStyle(innerRowBorder);
        obj.innerColumnBorder = cloneStyle(innerColumnBorder);
        obj.cornerCell = cloneStyle(cornerCell);
        obj.centerCell = cloneStyle(centerCell);
        obj.edgeCell = cloneStyle(edgeCell);
        obj.bandEdge = cloneStyle(bandEdge);
        obj.pivotLabel = cloneStyle(pivotLabel);
        obj.firstCount = firstCount;
        obj.secondCount = secondCount;
        obj.middleCount = middleCount;
        obj.lastCount = lastCount;
        obj.stateVersion = stateVersion;
        return obj;
    }

    /**
     * Null stays null; otherwise the result is the region's own clone.
     */
    private CellStyle2 cloneStyle(CellStyle2 style) {
        return style == null ? null : (CellStyle2) style.clone();
    }

    /**
     * For each present region, stores the id that flags.countStyle returns for it, and, when
     * counts is given, adds one at that id. Null regions keep their previous id, including one set
     * earlier by fromIntArray. Two regions that resolve to the same id add two to that slot.
     */
    public void updateIds(int[] counts, SpreadsheetView view) {
        boolean hasCounts = counts != null;
        SheetFlags flags = view.getSheetFlags();
        if (wholeTable != null) {
            wholeTableId = flags.countStyle(wholeTable);
            // Only an id below counts.length is tallied; a larger id is still stored in the field
            // but not counted.
            if (hasCounts && counts.length > wholeTableId) {
                counts[wholeTableId]++;
            }
        }
        if (headerRow != null) {
            headerRowId = flags.countStyle(headerRow);
            if (hasCounts && counts.length > headerRowId) {
                counts[headerRowId]++;
            }
        }
        if (totalRow != null) {
            totalRowId = flags.countStyle(totalRow);
            if (hasCounts && counts.length > totalRowId) {
                counts[totalRowId]++;
            }
        }
        if (firstColumn != null) {
            firstColumnId = flags.countStyle(firstColumn);
            if (hasCounts && counts.length > firstColumnId) {
                counts[firstColumnId]++;
            }
        }
        if (lastColumn != null) {
            lastColumnId = flags.countStyle(lastColumn);
            if (hasCounts && counts.length > lastColumnId) {
                counts[lastColumnId]++;
            }
        }
        if (firstRowStripe != null) {
            firstRowStripeId = flags.countStyle(firstRowStripe);
            if (hasCounts && counts.length > firstRowStripeId) {
                counts[firstRowStripeId]++;
            }
        }
        if (secondRowStripe != null) {
            secondRowStripeId = flags.countStyle(secondRowStripe);
            if (hasCounts && counts.length > secondRowStripeId) {
                counts[secondRowStripeId]++;
            }
        }
        if (firstColumnStripe != null) {
            firstColumnStripeId = flags.countStyle(firstColumnStripe);
            if (hasCounts && counts.length > firstColumnStripeId) {
                counts[firstColumnStripeId]++;
            }
        }
        if (headerRowDivider != null) {
            headerRowDividerId = flags.countStyle(headerRowDivider);
            if (hasCounts && counts.length > headerRowDividerId) {
                counts[headerRowDividerId]++;
            }
        }
        if (totalRowDivider != null) {
            totalRowDividerId = flags.countStyle(totalRowDivider);
            if (hasCounts && counts.length > totalRowDividerId) {
                counts[totalRowDividerId]++;
            }
        }
        if (firstHeaderCell != null) {
            firstHeaderCellId = flags.countStyle(firstHeaderCell);
            if (hasCounts && counts.length > firstHeaderCellId) {
                counts[firstHeaderCellId]++;
            }
        }
        if (lastHeaderCell != null) {
            lastHeaderCellId = flags.countStyle(lastHeaderCell);
            if (hasCounts && counts.length > lastHeaderCellId) {
                counts[lastHeaderCellId]++;
            }
        }
        if (firstTotalCell != null) {
            firstTotalCellId = flags.countStyle(firstTotalCell);
            if (hasCounts && counts.length > firstTotalCellId) {
                counts[firstTotalCellId]++;
            }
        }
        if (lastTotalCell != null) {
            lastTotalCellId = flags.countStyle(lastTotalCell);
            if (hasCounts && counts.length > lastTotalCellId) {
                counts[lastTotalCellId]++;
            }
        }
        if (topBorder != null) {
            topBorderId = flags.countStyle(topBorder);
            if (hasCounts && counts.length > topBorderId) {
                counts[topBorderId]++;
            }
        }
        if (bottomBorder != null) {
            bottomBorderId = flags.countStyle(bottomBorder);
            if (hasCounts && counts.length > bottomBorderId) {
                counts[bottomBorderId]++;
            }
        }
        if (leftBorder != null) {
            leftBorderId = flags.countStyle(leftBorder);
            if (hasCounts && counts.length > leftBorderId) {
                counts[leftBorderId]++;
            }
        }
        if (rightBorder != null) {
            rightBorderId = flags.countStyle(rightBorder);
            if (hasCounts && counts.length > rightBorderId) {
                counts[rightBorderId]++;
            }
        }
        if (innerRowBorder != null) {
            innerRowBorderId = flags.countStyle(innerRowBorder);
            if (hasCounts && counts.length > innerRowBorderId) {
                counts[innerRowBorderId]++;
            }
        }
        if (innerColumnBorder != null) {
            innerColumnBorderId = flags.countStyle(innerColumnBorder);
            if (hasCounts && counts.length > innerColumnBorderId) {
                counts[innerColumnBorderId]++;
            }
        }
        if (cornerCell != null) {
            cornerCellId = flags.countStyle(cornerCell);
            if (hasCounts && counts.length > cornerCellId) {
                counts[cornerCellId]++;
            }
        }
        if (centerCell != null) {
            centerCellId = flags.countStyle(centerCell);
            if (hasCounts && counts.length > centerCellId) {
                counts[centerCellId]++;
            }
        }
        if (edgeCell != null) {
            edgeCellId = flags.countStyle(edgeCell);
            if (hasCounts && counts.length > edgeCellId) {
                counts[edgeCellId]++;
            }
        }
        if (bandEdge != null) {
            bandEdgeId = flags.countStyle(bandEdge);
            if (hasCounts && counts.length > bandEdgeId) {
                counts[bandEdgeId]++;
            }
        }
        if (pivotLabel != null) {
            pivotLabelId = flags.countStyle(pivotLabel);
            if (hasCounts && counts.length > pivotLabelId) {
                counts[pivotLabelId]++;
            }
        }
    }

    /**
     * Performs the same per-region steps as updateIds: it stores the id from countStyle, then
     * counts it when counts is long enough.
     */
    public void refreshIds(int[] counts, SpreadsheetView view) {
        boolean hasCounts = counts != null;
        SheetFlags flags = view.getSheetFlags();
        if (wholeTable != null) {
            wholeTableId = flags.countStyle(wholeTable);
            if (hasCounts && counts.length > wholeTableId) {
                counts[wholeTableId]++;
            }
        }
        if (headerRow != null) {
            headerRowId = flags.countStyle(headerRow);
            if (hasCounts && counts.length > headerRowId) {
                counts[headerRowId]++;
            }
        }
        if (totalRow != null) {
            totalRowId = flags.countStyle(totalRow);
            if (hasCounts && counts.length > totalRowId) {
                counts[totalRowId]++;
            }
        }
        if (firstColumn != null) {
            firstColumnId = flags.countStyle(firstColumn);
            if (hasCounts && counts.length > firstColumnId) {
                counts[firstColumnId]++;
            }
        }
        if (lastColumn != null) {
            lastColumnId = flags.countStyle(lastColumn);
            if (hasCounts && counts.length > lastColumnId) {
                counts[lastColumnId]++;
            }
        }
        if (firstRowStripe != null) {
            firstRowStripeId = flags.countStyle(firstRowStripe);
            if (hasCounts && counts.length > firstRowStripeId) {
                counts[firstRowStripeId]++;
            }
        }
        if (secondRowStripe != null) {
            secondRowStripeId = flags.countStyle(secondRowStripe);
            if (hasCounts && counts.length > secondRowStripeId) {
                counts[secondRowStripeId]++;
            }
        }
        if (firstColumnStripe != null) {
            firstColumnStripeId = flags.countStyle(firstColumnStripe);
            if (hasCounts && counts.length > firstColumnStripeId) {
                counts[firstColumnStripeId]++;
            }
        }
        if (headerRowDivider != null) {
            headerRowDividerId = flags.countStyle(headerRowDivider);
            if (hasCounts && counts.length > headerRowDividerId) {
                counts[headerRowDividerId]++;
            }
        }
        if (totalRowDivider != null) {
            totalRowDividerId = flags.countStyle(totalRowDivider);
            if (hasCounts && counts.length > totalRowDividerId) {
                counts[totalRowDividerId]++;
            }
        }
        if (firstHeaderCell != null) {
            firstHeaderCellId = flags.countStyle(firstHeaderCell);
            if (hasCounts && counts.length > firstHeaderCellId) {
                counts[firstHeaderCellId]++;
            }
        }
        if (lastHeaderCell != null) {
            lastHeaderCellId = flags.countStyle(lastHeaderCell);
            if (hasCounts && counts.length > lastHeaderCellId) {
                counts[lastHeaderCellId]++;
            }
        }
        if (firstTotalCell != null) {
            firstTotalCellId = flags.countStyle(firstTotalCell);
            if (hasCounts && counts.length > firstTotalCellId) {
                counts[firstTotalCellId]++;
            }
        }
        if (lastTotalCell != null) {
            lastTotalCellId = flags.countStyle(lastTotalCell);
            if (hasCounts && counts.length > lastTotalCellId) {
                counts[lastTotalCellId]++;
            }
        }
        if (topBorder != null) {
            topBorderId = flags.countStyle(topBorder);
            if (hasCounts && counts.length > topBorderId) {
                counts[topBorderId]++;
            }
        }
        if (bottomBorder != null) {
            bottomBorderId = flags.countStyle(bottomBorder);
            if (hasCounts && counts.length > bottomBorderId) {
                counts[bottomBorderId]++;
            }
        }
        if (leftBorder != null) {
            leftBorderId = flags.countStyle(leftBorder);
            if (hasCounts && counts.length > leftBorderId) {
                counts[leftBorderId]++;
            }
        }
        if (rightBorder != null) {
            rightBorderId = flags.countStyle(rightBorder);
            if (hasCounts && counts.length > rightBorderId) {
                counts[rightBorderId]++;
            }
        }
        if (innerRowBorder != null) {
            innerRowBorderId = flags.countStyle(innerRowBorder);
            if (hasCounts && counts.length > innerRowBorderId) {
                counts[innerRowBorderId]++;
            }
        }
        if (innerColumnBorder != null) {
            innerColumnBorderId = flags.countStyle(innerColumnBorder);
            if (hasCounts && counts.length > innerColumnBorderId) {
                counts[innerColumnBorderId]++;
            }
        }
        if (cornerCell != null) {
            cornerCellId = flags.countStyle(cornerCell);
            if (hasCounts && counts.length > cornerCellId) {
                counts[cornerCellId]++;
            }
        }
        if (centerCell != null) {
            centerCellId = flags.countStyle(centerCell);
            if (hasCounts && counts.length > centerCellId) {
                counts[centerCellId]++;
            }
        }
        if (edgeCell != null) {
            edgeCellId = flags.countStyle(edgeCell);
            if (hasCounts && counts.length > edgeCellId) {
                counts[edgeCellId]++;
            }
        }
        if (bandEdge != null) {
            bandEdgeId = flags.countStyle(bandEdge);
            if (hasCounts && counts.length > bandEdgeId) {
                counts[bandEdgeId]++;
            }
        }
        if (pivotLabel != null) {
            pivotLabelId = flags.countStyle(pivotLabel);
            if (hasCounts && counts.length > pivotLabelId) {
                counts[pivotLabelId]++;
            }
        }
    }
}
