/*
 * Merges hard and soft page breaks into row and column break arrays, finds the last page that
 * holds printable content, and paints grey "第 N 页" labels over the visible page areas.
 * computePageBreaks caches the column and row arrays on the model and then either sets the result
 * page to 1 or runs jumpToLastPage, which searches backwards from the last page and may hand off
 * to findLastPageCell. drawPageNumbers numbers pages from the model's break groups when a sheet
 * name is set, and otherwise from the cached arrays. In both cases it skips pages outside the
 * visible index range and sizes each label from the page's pixel extent through widthScale and
 * heightScale. getPageIndex rebuilds both arrays with the getAll variants and leaves its answer in
 * the shared static pageCount.
 */
package app.print.pagebreak;

import app.bitset.RangeIterator;
import app.chart.interaction.SheetShapeModel;
import app.format2.CellStyle2;
import app.print.sheet.RangeBounds;
import app.sheet.cellrender.CellTextView;
import app.sheet.edit.CellSizeUtils;
import app.sheet.edit.SheetUtil;
import app.sheet.view.SheetView;
import game.commonkit.ColorUtil;
import game.commonkit.SheetUtils;
import emo.commonkit.font.FontUtils;
import emo.doors.DoorsConfig;
import emo.file.print.PageSetup;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Vector;

/**
 * 负责绘制页码及计算分页的类
 */
public class PageNumberPrinter {
	
	/**
	 * Written only by getPageIndex, which first sets it to the total page count and may then
	 * replace it with the last page that has content; being static, all callers share one value.
	 */
	private static int pageCount ;
	/**
	 * Mid grey with alpha 160 of 255, so labels are drawn partly transparent over the cell
	 * content.
	 */
	static Color pageNumberColor = new Color(150, 150, 150, 160);
    /**
     * Base font size for a page label: a page whose extent equals the reference size gets exactly
     * this size.
     */
    static int maxSize = 60;
    /**
     * Caps the scale factor in widthScale and heightScale, so a label is at most 60 × 2 = 120.
     */
    private static float scaleLimit = 2.0f;
	/**
	 * Extent at which widthScale reaches scale 1; the cap of 2 is reached at 1867.
	 */
	private static float refWidth = 933.5f;
	/**
	 * Extent at which heightScale reaches scale 1; the cap of 2 is reached at 1103.6.
	 */
	private static float refHeight = 551.8f;
	
	/**
	 * Draws a page number label on each visible page area.
	 * @param aBegin first visible index in the a direction
	 * @param bBegin first visible index in the b direction
	 * @param aEnd last visible index in the a direction
	 * @param bEnd last visible index in the b direction
	 * @param page page passed on to the cell bounds lookup
	 */
    public static void drawPageNumbers(SheetView view, Graphics g, int aBegin, int bBegin, int aEnd, int bEnd, int page) {
        // Colour and clip are saved here and restored after numbering, because drawPageLabel
        // changes the colour on the shared Graphics.
        Color oldColor = g.getColor();
        Shape oldClip = g.getClip();

        // The same model supplies the page setup, break groups and cached break arrays that the
        // two numbering paths use.
        SheetModel2 sheetModel = view.getEditTarget();
        String sheetName = sheetModel.getPageSetup().getSheetName();
				// 如果是sheet打印，如果是区域打印
					int[] borders = new int[]{aBegin, aEnd, bBegin, bEnd};
				// A non-empty sheet name selects numbering over the model's break groups.
				// Otherwise the cached arrays are used: cached rows become drawRangeNumbers'
				// bBreaks and cached columns its aBreaks.
				if (sheetName != null && sheetName.length()>0) {
						drawSheetNumbers(view, g, borders, page);
				} else {
						drawRangeNumbers(view, g,sheetModel.getCachedRows(),sheetModel.getCachedColumns(),
								new int[]{aBegin, aEnd, bBegin, bEnd}, page);
				}
        g.setColor(oldColor);
        g.setClip(oldClip);
    }
    
    public static void computePageBreaks(SheetModel2 sheetModel) {
			// Both arrays are stored on the model first, because jumpToLastPage reads them back
			// through the cached getters.
			sheetModel.setCachedColumns(getColumnBreaks(sheetModel));
			sheetModel.setCachedRows(getRowBreaks(sheetModel));
       // An unbroken sheet has one page, so the result page is set to 1 without any search.
       if (sheetModel.isUnbroken()
            ) {
            sheetModel.setResultPage( 1);
        } else {
            // Cached rows are passed as jumpToLastPage's aBreaks and cached columns as its
            // bBreaks.
            jumpToLastPage(sheetModel,sheetModel.getCachedRows(),sheetModel.getCachedColumns());
       }
    }
    /**
     * Maps a page's pixel width to a label size. Below the reference width the size is a third of
     * the width, capped at 60; width 150 gives min(50, 60) = 50. Above it, the size grows with the
     * width and stops at the cap; 1400 gives scale 1.4997 and (int) 89.98 = 89.
     */
    private static int widthScale(int width) {
		float scale = (width / refWidth );
		if (scale < 1)
			return Math.min(width / 3, maxSize);

		if (scale > scaleLimit) {
			scale = scaleLimit;
		}
		return (int)((float) maxSize * scale);
	}
    
    /**
     * Same mapping for height, but with no small-page branch: height 275.9 gives scale 0.5 and
     * size 30, and height 0 gives size 0.
     */
    private static int heightScale(int height) {
		float scale = height / refHeight;
		if (scale > scaleLimit) {
			scale = scaleLimit;
		}
		return (int)((float) maxSize * scale);
	}
    
    /**
     * Numbers pages over the model's row and column break groups. Group k's pages continue the
     * count from all earlier groups, and only pages overlapping the visible a and b ranges get a
     * label.
     */
    private static void drawSheetNumbers(SheetView view,Graphics g,int[] borders,int page){ 
        int aStart = borders[0];
        int aEnd = borders[1];
        int bStart = borders[2];
        int bEnd = borders[3];
        SheetModel2 sheetModel = view.getEditTarget();
        Vector aBreaks = sheetModel.getRowBreakGroups();
        Vector bBreaks = sheetModel.getColumnBreakGroups();
        // Both group lists are needed to pair a-breaks with b-breaks, so nothing is drawn if
        // either is missing.
        if(aBreaks == null || bBreaks == null)
        	return;
        PageSetup printSetup = view.getEditTarget().getPageSetup();
        // The smooth flag picks the numbering order: a-major when set, b-major otherwise.
        boolean isSmooth = printSetup.isSmoothFlag();
        int cc0 = 0;
        String sheetName = printSetup.getSheetName();
        String sheetLabel = printSetup.getSheetLabel();
        String sheetNote = printSetup.getSheetNote();
        SheetFlags flags = sheetModel.getFlagsHolder().getFlags();
        SheetShapeModel model = (SheetShapeModel)sheetModel.getShapeModel();
        int[] shapeBounds = model.getSelectionBounds();
        boolean hasDrawobject = !((sheetName == null || sheetName.length() == 0)
                && (sheetLabel == null || sheetLabel.length() == 0)
                && (sheetNote == null || sheetNote.length() == 0)
                && printSetup.getResolution() != 1);
        SheetUtil.hasMergedRowBorder(sheetModel);
        
        // Groups are paired by index only when both lists have the same size; otherwise
        // maxBreakPage stays 0 and the loop draws nothing.
        int maxBreakPage = 0;
        if(aBreaks.size() == bBreaks.size())
        maxBreakPage = aBreaks.size();
        Rectangle rect = new Rectangle(0, 0, 0, 0);
        for (int k = 0; k < maxBreakPage; k++) {
            Vector aBreak = (Vector) aBreaks.elementAt(k);
            Vector bBreak = (Vector) bBreaks.elementAt(k);
            // Each group is a Vector of Integer break positions, copied into an array so
            // neighbouring entries can be indexed as band bounds.
            Integer[] aTemp = new Integer[aBreak.size()];
            aBreak.copyInto(aTemp);
            Integer[] bTemp = new Integer[bBreak.size()];
            bBreak.copyInto(bTemp);
        // 前面各组已占用的页数
        int cCount = cc0;
        // n break positions bound n − 1 bands, so a group of length 1 or less contributes no
        // pages.
        int aCount = aTemp.length - 1;
        int bCount = bTemp.length - 1;
        cc0 +=  aCount * bCount;
        if (isSmooth) {
            for (int i = 0; i < aCount; i++) {
                // Skips an a-band that lies entirely before aStart or entirely after aEnd; a band
                // touching a visible index still gets drawn.
                if (aTemp[i] > aEnd || aTemp[i + 1] < aStart) {
                    continue;
                }
                // Break ends are exclusive, hence the −1 when measuring the pixel width of the
                // a-band.
                int scaledWidth = view.computeWidthRange(aTemp[i], aTemp[i + 1]-1);
                for (int j = 0; j < bCount; j++) {
                    if (bTemp[j + 1] < bStart || bTemp[j] > bEnd) {
                        continue;
                    }
                    int scaledHeight = view.sumRowHeights(bTemp[j], bTemp[j + 1]-1);
                    // The smaller of the two sizes is used, so the label fits the page in both
                    // directions.
                    int scale = Math.min(heightScale(scaledHeight), widthScale(scaledWidth));
                    // The rectangle is reused and zeroed before each lookup; fillCellRect's
                    // returned x and y serve as the origin the label is offset from.
                    rect.x = 0;
                    rect.y = 0;
						        rect.height = 0;
						        rect.width = 0;
                    rect = view.fillCellRect(rect, page, aTemp[i],bTemp[j], false);
                    // A-major number: with cCount 0 and bCount 2, the page at i = 1, j = 0 is 1 ×
                    // 2 + 0 + 1 = 3. The centre adds half of scaledHeight to x and half of
                    // scaledWidth to y.
                    drawPageLabel(g, (cCount + i * bCount + j + 1), scale, rect.x + scaledHeight / 2, rect.y + scaledWidth / 2, view);
                }
            }
        } else {
        	// B-major order: the b-band is the outer loop, so its pixel height is computed once
        	// per band rather than once per page.
        	for (int j = 0; j < bCount; j++) {
                if (bTemp[j + 1] < bStart || bTemp[j] > bEnd) {
                    continue;
                }
                int scaledHeight = view.sumRowHeights(bTemp[j], bTemp[j + 1]-1);
                for (int i = 0; i < aCount; i++) {
                    if (aTemp[i] > aEnd || aTemp[i + 1] < aStart) {
                        continue;
                    }
                    int scaledWidth = view.computeWidthRange(aTemp[i], aTemp[i + 1]-1);
                    int scale = Math.min(heightScale(scaledHeight), widthScale(scaledWidth));
                    rect.x = 0;
                    rect.y = 0;
						        rect.height = 0;
						        rect.width = 0;
                    rect = view.fillCellRect(rect, page,aTemp[i], bTemp[j], false);
                    // B-major number: with aCount 3, the page at j = 0, i = 1 is 0 × 3 + 1 + 1 =
                    // 2.
                    drawPageLabel(g, (cCount + j * aCount + i + 1), scale, rect.x + scaledHeight / 2, rect.y + scaledWidth / 2, view);
                }
            }
        }
        }
    }
    
    /**
     * Single-group form of drawSheetNumbers over the cached break arrays. Numbering starts at 1,
     * with no offset from earlier groups.
     */
    private static void drawRangeNumbers(SheetView view, Graphics g,
			int[] bBreaks, int[] aBreaks, int[] borders, int page) {
        int aBegin = borders[0];
        int aEnd = borders[1];
        int bBegin = borders[2];
        int bEnd = borders[3];
		// Returns without drawing if either cached array is absent.
		if (bBreaks == null || aBreaks == null)
			return;
       PageSetup printSetup = view.getEditTarget().getPageSetup();
       boolean isSmooth = printSetup.isSmoothFlag();
       // An array of n break positions gives n − 1 bands; for example, columns [0, 10, 20] give 2
       // bands.
       int bCount = bBreaks.length - 1;
       int aCount = aBreaks.length - 1;
       
       String sheetName = printSetup.getSheetName();
       String sheetLabel = printSetup.getSheetLabel();
       String sheetNote = printSetup.getSheetNote();
       
       SheetModel2 sheetModel = view.getEditTarget();
       SheetFlags flags = sheetModel.getFlagsHolder().getFlags();
       SheetShapeModel model = (SheetShapeModel)sheetModel.getShapeModel();
       int[] shapeBounds = model.getSelectionBounds();
       boolean hasDrawobject = !((sheetName == null || sheetName.length() == 0)
               && (sheetLabel == null || sheetLabel.length() == 0)
               && (sheetNote == null || sheetNote.length() == 0)
               && printSetup.getResolution() != 1);
       SheetUtil.hasMergedRowBorder(sheetModel);
       
		Rectangle rect = new Rectangle(0, 0, 0, 0);
		// Smooth order numbers down the b-bands inside each a-band.
		if (isSmooth) {
			for (int i = 0; i < aCount; i++) {
				if (aBreaks[i] > aEnd || aBreaks[i + 1] < aBegin) {
					continue;
				}
                int scaledWidth = view.computeWidthRange(aBreaks[i], aBreaks[i + 1]-1);
				for (int j = 0; j < bCount; j++) {
					if (bBreaks[j + 1] < bBegin || bBreaks[j] > bEnd) {
						continue;
					}
					int scaledHeight = view.sumRowHeights(bBreaks[j], bBreaks[j + 1]-1);
					int scale = Math.min(heightScale(scaledHeight), widthScale(scaledWidth));
					rect.x = 0;
		            rect.y = 0;
			        rect.height = 0;
			        rect.width = 0;
					rect = view.fillCellRect(rect, page, aBreaks[i],
							bBreaks[j], false);
					// With bCount 3, the page at i = 1, j = 2 is numbered 1 × 3 + 2 + 1 = 6.
					drawPageLabel(g, (i * bCount + j + 1), scale, rect.x + scaledHeight / 2,
							rect.y + scaledWidth / 2,  view);
                }
            }
        } else {
			// Non-smooth order numbers across the a-bands inside each b-band.
			for (int j = 0; j < bCount; j++) {
				if (bBreaks[j + 1] < bBegin || bBreaks[j] > bEnd) {
					continue;
				}
				int scaledHeight = view.sumRowHeights(bBreaks[j], bBreaks[j + 1]-1);
				for (int i = 0; i < aCount; i++) {
					if (aBreaks[i] > aEnd || aBreaks[i + 1] < aBegin) {
						continue;
					}
					int scaledWidth = view.computeWidthRange(aBreaks[i], aBreaks[i + 1]-1);
					int scale = Math.min(heightScale(scaledHeight), widthScale(scaledWidth));
                  rect.x = 0;
                  rect.y = 0;
			      rect.height = 0;
			      rect.width = 0;
                  rect = view.fillCellRect(rect, page, aBreaks[i], bBreaks[j],
                       false);
                  // With aCount 2, the page at j = 1, i = 0 is numbered 1 × 2 + 0 + 1 = 3.
                  drawPageLabel(g, (j * aCount + i + 1), scale, rect.x + scaledHeight / 2,
                        rect.y + scaledWidth / 2, view);
                }
			}
       }
        
    }

    
    /**
     * Sets the model's result page to the last page that has printable content. Here aBreaks are
     * rows and bBreaks are columns, as passed by computePageBreaks. It returns without setting
     * anything if either array is null.
     */
    private static void jumpToLastPage(SheetModel2 sheetModel
         , int[] aBreaks, int[] bBreaks
    		) {
    	
        if (bBreaks == null || aBreaks == null)
            return;
        int bCount = bBreaks.length - 1;
        int aCount = aBreaks.length - 1;
        int mode = 0;

        PageSetup printSetup = sheetModel.getPageSetup();
        boolean isSmooth = printSetup.isSmoothFlag();
        String sheetName = printSetup.getSheetName();
        String sheetLabel = printSetup.getSheetLabel();
        String sheetNote = printSetup.getSheetNote();

        SheetFlags flags = sheetModel.getFlagsHolder().getFlags();

        int[] shapeBounds = ((SheetShapeModel)sheetModel.getShapeModel()).getPrintBounds();
        // plainSheet holds only when name, label and note are all empty and the resolution is not
        // 1.
        boolean plainSheet = (sheetName == null || sheetName.length() == 0)
                && (sheetLabel == null || sheetLabel.length() == 0)
                && (sheetNote == null || sheetNote.length() == 0)
                && printSetup.getResolution() != 1;
        // For other sheets the last page is the total: aCount 3 and bCount 2 give 1 × 3 + 2 + 1 =
        // 6.
        if (!plainSheet) {
            sheetModel.setResultPage((bCount - 1) * aCount + (aCount - 1) + 1);
            return;
        }

        int aBegin = 0;
        // Both bounds are one less than the end values the flags holder reports over the whole
        // break span. A negative value skips the search and falls through to the total page count
        // at the end.
        int aBug = sheetModel.getFlagsHolder().getRowEnd(sheetModel, aBreaks[0], aBreaks[aCount]) - 1;
        int bBegin = 0;
        int bBug = sheetModel.getFlagsHolder().getColumnEnd(sheetModel, bBreaks[0], bBreaks[bCount]) - 1;
        // The bounds are widened to the shape print bounds, so a page holding only a shape can
        // still count as the last page.
        if(aBug>=0 && bBug>=0){
        	if(shapeBounds[0] > aBug){
                aBug = shapeBounds[0];
            }
            if(shapeBounds[1] > bBug){
                bBug = shapeBounds[1];
            }
            
            if (isSmooth) {

                // Computed once and passed to every getCellBoundsEx call in the loop below.
                boolean bHasMergedRowBorder = SheetUtil.hasMergedRowBorder(sheetModel);
                // 从最后一页向前查找第一个有内容的页
                for (int j = bCount - 1; j >= 0; j--) {
                    // Pages are tried from the last j-band backwards, skipping bands outside
                    // 0..aBug; the first page that qualifies wins.
                    if (bBreaks[j] > aBug || bBreaks[j + 1] < aBegin) {
                        continue;
                    }
                    
                    for (int i = aCount - 1; i >= 0; i--) {
                        if (aBreaks[i + 1] < bBegin) {
                            continue;
                        }
                        
                        // With aCount 3, the page at j = 1, i = 2 is numbered 1 × 3 + 2 + 1 = 6.
                        int nPage = j * aCount + i + 1;

                        // Only pages in the last j-band are checked for content; in earlier bands
                        // the first page reached is taken at once. plainSheet is true here,
                        // because the method returned earlier otherwise.
                        if (plainSheet && j == (bCount - 1)) {
                            // A page counts as used when the shape bounds reach its i and j break
                            // starts.
                            boolean isReleased = shapeBounds[1] >= aBreaks[i] && shapeBounds[0] >= bBreaks[j];
                            if (!isReleased) {
                                // 区域内有未隐藏且有值或有格式的单元格
                                RangeIterator cells = sheetModel.iterateCells(bBreaks[j], aBreaks[i],
                                        bBreaks[j + 1] - 1, aBreaks[i + 1] - 1);
                                // A cell makes the page used when its row and column are both
                                // visible and it has a value or a style with a printable format.
                                while (cells.hasNext()) {
                                    CellData cell = (CellData) cells.next();
                                    CellStyle2 style = flags.getStyle(cell.getStyleIndex());
                                    if (!(sheetModel.isColumnHidden(cells.getColumn())
                                            || sheetModel.isRowHidden(cells.getRow())
                                            || cell.getValue() == null
                                                    && (style == null || !style.hasPrintableFormat(sheetModel.getFlagsHolder())))) {
                                        isReleased = true;
                                        break;
                                    }
                                }
                            }
                            // Content that overflows into the page also counts. For each k in the
                            // j-band, the farthest column reached in that row is compared with the
                            // page's i-band start.
                            if (!isReleased) {
                                for (int k = bBreaks[j]; k < bBreaks[j + 1]; k++) {
                                    // Column boundary minus one, so −1 means nothing is recorded
                                    // for row k and the row is skipped.
                                    int mReal = RangeBounds.getColumnBoundary(sheetModel, k) - 1;
                                    if (mReal >= 0) {
                                        int mBorder = mReal;
                                        // A cell with an override takes its bounds from
                                        // getCellBoundsEx. Otherwise the column from
                                        // findNextDataColumn supplies the bounds, but only when it
                                        // lies before mReal.
                                        if (sheetModel.hasCellOverride(k, mReal) != null) {
                                            mBorder = (int) SheetUtil.getCellBoundsEx(sheetModel, flags,
                                                    sheetModel.getCellObject(k, mReal), null, mReal, k,
                                                    sheetModel.getEdgeFlag(), null, bHasMergedRowBorder) - 1;
                                        } else {
                                            int m2 = SheetUtil.findNextDataColumn(sheetModel,
                                                    flags, null, k, mReal, -1, - 1);
                                            if (m2 >= 0 && m2 < mReal) {
                                                mBorder = (int) SheetUtil.getCellBoundsEx(sheetModel, flags,
                                                        sheetModel.getCellObject(k, m2), null, m2, k,
                                                        sheetModel.getEdgeFlag(), null, bHasMergedRowBorder) - 1;
                                            }
                                        }

                                        // The farther of the boundary and the cell's painted
                                        // extent decides whether the row reaches into band i.
                                        if (mReal < mBorder) {
                                            mReal = mBorder;
                                        }
                                        
                                        if (mReal >= aBreaks[i]) {
                                            isReleased = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            // An empty last-band page is skipped, and the search moves to the
                            // previous i-band.
                            if (!isReleased) {
                                continue;
                            }
                        }

                        sheetModel.setResultPage( nPage);
                        return;
                    }
                }
                // Reached when no page qualified; setResultPage is not called, so the model keeps
                // the result page it had.
                return;
            }
            // Non-smooth pages are searched by findLastPageCell. plainSheet (true here) is passed
            // as hasDrawobject, and the widened aBug and bBug as aEnd and bEnd.
            new PageNumberPrinter().findLastPageCell(sheetModel, bCount, aCount, aBegin,
                    bBegin, aBug, bBug,
                    plainSheet, bBreaks, aBreaks, shapeBounds, mode);
            return;
        }
        // Total page count: aCount 2 and bCount 4 give 1 × 4 + 3 + 1 = 8.
        sheetModel.setResultPage((aCount - 1) * bCount + (bCount - 1) + 1);
    }

    /**
     * Non-smooth counterpart of the search in jumpToLastPage. The i-bands of aBreaks form the
     * outer loop, so pages are numbered i × bCount + j + 1. The first page found from the end sets
     * the model's result page.
     */
    public void findLastPageCell(final SheetModel2 sheetModel, final int bCount,
            final int aCount, final int aBegin, final int bBegin, final int aEnd,
            final int bEnd, final boolean hasDrawobject, final int[] bBreaks, final int[] aBreaks, final int[] shapeBounds,
            final int mode) {

        boolean bHasMergedRowBorder = SheetUtil.hasMergedRowBorder(sheetModel);
        SheetFlags flags = sheetModel.getFlagsHolder().getFlags();
        int[] ret = new int[2];
        for (int i = aCount - 1; i >= 0; i--) {
            // Skips i-bands that end before bBegin; bBegin is 0 from the only shown caller.
            if (aBreaks[i + 1] < bBegin) {
                continue;
            }
            // Last used column in this i-band, minus one; it is compared with each j-band start
            // below.
            int k = sheetModel.getLastColumnInRange(aBreaks[i], aBreaks[i + 1] - 1,
                                    true) - 1;

            for (int j = bCount - 1; j >= 0; j--) {
                // Skips j-bands beyond aEnd or ending before aBegin.
                if (bBreaks[j] > aEnd || bBreaks[j + 1] < aBegin) {
                    continue;
                }

                // With bCount 3, the page at i = 1, j = 2 is 1 × 3 + 2 + 1 = 6.
                int nPage = i * bCount + j + 1;
                // Only the last i-band gets content checks when hasDrawobject is set; every other
                // reached page is accepted directly at the end.
                if (hasDrawobject && (i == (aCount - 1))) {
                	// Quick tests first: the last used column reaches this j-band, or a drawing
                	// object intersects the page rectangle. Either one accepts the page.
                	boolean isReleased = k >= bBreaks[j];
				    boolean condition2=CellSizeUtils.intersectsDrawObject(sheetModel, bBreaks[j], bBreaks[j + 1]-1,
				       	aBreaks[i], aBreaks[i + 1]-1, false);
					if( isReleased || condition2 ){
                        sheetModel.setResultPage( nPage);
                        return;
                    }
                    // Reached only when both quick tests failed, so the overflow scan below
                    // decides.
                    if (!isReleased) {
                    	for (int k2 = bBreaks[j]; k2 < bBreaks[j + 1]; k2++) {
                            // Same overflow test as in jumpToLastPage, but the farthest column of
                            // row k2 comes from findLastColumnOf.
                            int mReal = sheetModel.findLastColumnOf(k2) - 1;
                            if (mReal >= 0) {
                                int mBorder = mReal;
                                if (sheetModel.hasCellOverride(k2, mReal) != null) {
                                    mBorder = (int) SheetUtil
                                            .getCellBoundsEx(sheetModel, flags,
                                                    sheetModel.getCellObject(k2, mReal),
                                                    null, mReal, k2,
                                                    sheetModel.getEdgeFlag(),
                                                    null, bHasMergedRowBorder) - 1;
                                } else {
                                    int m2 = SheetUtil.findNextDataColumn(sheetModel, flags,null, k2, mReal, -1, -1);
                                    if (m2 >= 0 && m2 < mReal) {
                                        mBorder = (int) SheetUtil
                                                .getCellBoundsEx(sheetModel, flags,
                                                        sheetModel.getCellObject(k2, m2),
                                                        null, m2, k2,
                                                        sheetModel.getEdgeFlag(),
                                                        null, bHasMergedRowBorder) -1;

                                    }
                                }

                                if (mReal < mBorder) {
                                    mReal = mBorder;
                                }
                                if (mReal >= aBreaks[i]) {
                                    isReleased = true;
                                    break;
                                }
                            }
                        }
                    }
                    // condition2 is false on this path, so only overflow content keeps the page;
                    // otherwise the previous j-band is tried.
                    if (!condition2 && !isReleased) {
                        continue;
                    }
                }

                // Reached for pages outside the content check, or for last-band pages that passed
                // it.
                sheetModel.setResultPage( nPage);
                return;
            }
        }
    }
    
    // draw page labels according to a scaling factor
    private static void drawPageLabel(Graphics g, int pageNumber, int size,
			int x, int y, SheetView view) {
		g.setColor(pageNumberColor); // 设置页码颜色
		// The font is rebuilt for each label because the size changes with each page's extent.
		Font font = SheetUtils.createFont(DoorsConfig.fontName, Font.PLAIN, size);
		g.setFont(font);
		// Builds the label 第, space, number, space, 页; page 12 gives "第 12 页".
		char[] pageLabel = ("第" + ' ' + Integer.toString(pageNumber) + ' '
				+ '页').toCharArray();
		// The whole character array, index 0 to its length, goes through FontUtils.processChars
		// before measuring, so width is measured on the processed text.
		FontUtils.processChars(pageLabel, 0, pageLabel.length, 0);
		String text = new String(pageLabel);
		FontMetrics metrics = SheetUtils.getFontMetrics(font);
		int wid = metrics.stringWidth(text);
		// In a mirrored view x is reflected across the view width: width 800 and x 100 give 701.
		if (view.isMirrored()) {
			// 镜像视图下水平翻转 x 坐标
			x = view.getWidth() + 1 - x;
		}
		// Centres the text on (x, y). The baseline is y − height/2 + ascent; with height 20 and
		// ascent 16, the baseline is y + 6.
		g.drawString(text, x - wid / 2, y - metrics.getHeight() / 2
				+ metrics.getAscent());
	}
    
	/** Returns the sorted break positions from the start row to the end row, including the soft breaks in between. */
    private static int[] getRowBreaks(SheetModel2 sheetModel) {
        // Sorted row break positions from the start row to the end row, with soft breaks merged
        // between the hard ones.
        PageSetup printSetup = sheetModel.getPageSetup();
        int startRow = sheetModel.getStartRow();
        int endRow = sheetModel.getEndRow();

        Vector hardBreaks = sheetModel.getHorizontalBreaks();
        // With a locked setup and a sheet count other than −1, hard row breaks are ignored and
        // only soft breaks remain.
        if (printSetup.isLocked() && printSetup.getSheetCount() != -1) {
            hardBreaks = new Vector();
        }
        Vector softBreaks = sheetModel.getAutoHorizontalBreaks();

        int aCount = 0;
        int bCount = 0;
        
        if (hardBreaks != null)
            aCount = hardBreaks.size();
        if (softBreaks != null)
            bCount = softBreaks.size();

        int n = 0;
        ArrayList list = new ArrayList(aCount + bCount);
        // The start row is always the first entry, even when no later break qualifies.
        list.add(Integer.valueOf(startRow));
        
        // fast forward to any soft breaks that might follow the starting row
        while (n < bCount && ((Integer)softBreaks.get(n)).intValue() <= startRow)
            ++n;
        
        // nPrev drops a hard break equal to the one just before it.
        int nPrev = -1;
        
        for (int k = 0; k <= aCount; k++) {
            // special handling for final item
            int m;
            Integer boxed = null;
            // After the last hard break, endRow acts as a final item, so the list always closes at
            // the end row unless that is at or before the start row.
            if (k == aCount) {
                m = endRow;
            } else {
                boxed = (Integer) hardBreaks.get(k);
                m = boxed.intValue();
            }

            if (m == nPrev) {
                continue;
            }
            
            nPrev = m;

            // Breaks at or before the start row bound no page and are skipped.
            if (m <= startRow) {
                continue;
            }
            
            // A break at or past endRow is clamped to endRow, and setting k past aCount ends the
            // loop. Start 0, end 100, hard [30], soft [20, 50, 80] give [0, 20, 30, 50, 80, 100].
            if (m >= endRow) {
                boxed = ColorUtil.box(m = endRow);
                k = aCount + 1;
            }

            // Insert soft breaks
            while (n < bCount) {
                Integer softBreak = (Integer) softBreaks.get(n);
                int n2 = softBreak.intValue();
                // Soft breaks below the current hard break go in before it; the first one at or
                // beyond it waits for the next hard break.
                if (n2 >= m) {
                    break;
                }
                list.add(softBreak);
                ++n;
            }
            
            list.add(boxed);
        }
        
        list.trimToSize();
        // A null comparator sorts the Integers by natural order.
        list.sort(null);
        
        int[] allBreaks = new int[list.size()];
        for (int i = 0; i < allBreaks.length; i++) {
            allBreaks[i] = ((Integer)list.get(i)).intValue();
        }
        
        return allBreaks;
    }

	/**
	 * Returns the row breaks, from the start row to the end row, merged with
	 * the soft breaks in between.
	 */
    public static int[] getAllRowBreaks(SheetModel2 sheetModel) {

        // Unlike getRowBreaks, the result is not sorted; it follows whichever merge branch runs
        // below.
        PageSetup printSetup = sheetModel.getPageSetup();
        int startRow = sheetModel.getStartRow();
        int endRow = sheetModel.getEndRow();
        Vector hardBreaks = sheetModel.getHorizontalBreaks();
        Vector softBreaks = sheetModel.getAutoHorizontalBreaks();

        int aCount = 0;
        int bCount = 0;
        
        // Same lock rule as getRowBreaks: hard breaks are dropped when the setup is locked with a
        // sheet count other than −1.
        if (printSetup.isLocked() && printSetup.getSheetCount() != -1) {
            hardBreaks = new Vector();
        }

        if (hardBreaks != null)
            aCount = hardBreaks.size();
        if (softBreaks != null)
            bCount = softBreaks.size();

        int[] breaks = new int[aCount + bCount + 2];
        int[] resultBreaks;
        
        // With no breaks at all, the result is just [startRow, endRow].
        if (aCount + bCount == 0) {
            breaks[0] = startRow;
            breaks[1] = endRow;
            return breaks;
        }

        // aList brackets the hard breaks with the start and end rows so one loop handles all of
        // them.
        Vector aList = new Vector(aCount + 2);
        
        aList.add(ColorUtil.box(startRow));
        for (int k = 0; k < aCount; k++) {
            aList.add((Integer) hardBreaks.get(k));
        }
        aList.add(ColorUtil.box(endRow));

        // aList also holds the start and end row
        int n = aCount + 2;
        int bIndex = 0;
        int v = -1;

        // The bitwise | evaluates all three checks. This branch runs when the model has row spans
        // or spans, or when startRow is not −1.
        if (sheetModel.hasRowSpans() | sheetModel.hasSpans() | startRow != -1) {

            ArrayList list = new ArrayList(n + bCount);
            for (int k = 0; k < n; k++) {
                Integer boxed = (Integer) aList.get(k);
                int a = boxed.intValue();
                // A value equal to the previous entry is skipped, so repeated hard breaks produce
                // one entry.
                if (a == v) {
                    continue;
                }

                v = a;

                if (a >= startRow) {
                    // Anything at or past endRow is replaced by the final endRow entry, and
                    // setting k to n ends the loop after this entry.
                    if (a >= endRow) {
                        a = endRow;
                        k = n;
                        boxed = (Integer) aList.get(k - 1);
                    }

                    // Insert soft breaks
                    Integer softBreak = null;
                    // Soft breaks strictly between startRow and a are inserted; insertion stops at
                    // the first soft break outside that range.
                    while (bIndex < bCount) {
                        softBreak = (Integer) softBreaks.get(bIndex);
                        int n2 = softBreak.intValue();
                        if (n2 >= a || n2 <= startRow) {
                            break;
                        }
                        list.add(softBreak);
                        ++bIndex;
                    }
                    // When the stopping soft break equals the entry being added, bIndex moves past
                    // it so the position is not added twice.
                    if (boxed.equals(softBreak)) {
                        ++bIndex;
                    }
                    list.add(boxed);
                }
            }

            list.trimToSize();
            resultBreaks = new int[list.size()];
            for (int m = 0; m < resultBreaks.length; m++) {
                resultBreaks[m] = ((Integer) list.get(m)).intValue();
            }
            return resultBreaks;
        }

        // Plain merge of the bracketed hard list with the soft list, both read in ascending order;
        // duplicates within aList are skipped.
        int breakIndex = 0;
        resultBreaks = new int[n + bCount];

        for (int i = 0; i < n; i++) {
            int a = ((Integer) aList.get(i)).intValue();

            if (a == v) {
                continue;
            }
            v = a;
            while (bIndex < bCount) {
                int b = ((Integer) softBreaks.get(bIndex))
                        .intValue();
                if (b >= a) {
                    break;
                } else {
                    resultBreaks[breakIndex++] = b;
                    ++bIndex;
                }
            }
            resultBreaks[breakIndex++] = a;
        }

        // Soft breaks after the last aList entry are appended at the end.
        for (int i = bIndex; i < bCount; ++i) {
            int b = ((Integer) softBreaks.get(i)).intValue();
            resultBreaks[breakIndex++] = b;
        }

        return resultBreaks;

    }
    
    /* Returns the break positions from the start column to the end column, without consecutive duplicates */
    private static int[] getColumnBreaks(SheetModel2 sheetModel) {
        // Column break positions from the start column to the end column, with soft breaks merged
        // between the hard ones and equal neighbours removed.
        PageSetup printSetup = sheetModel.getPageSetup();

        Vector hardBreaks = sheetModel.getVerticalBreaks();
        // The lock test for columns checks getColorDepth instead of the sheet count used for rows.
        if (printSetup.isLocked() && printSetup.getColorDepth() != -1) {
            hardBreaks = new Vector();
        }
        Vector softBreaks = sheetModel.getAutoVerticalBreaks();

        int aCount = 0;
        int bCount = 0;
        if (hardBreaks != null)
            aCount = hardBreaks.size();
        if (softBreaks != null)
            bCount = softBreaks.size();

        int startColumn = sheetModel.getStartColumn();
        int endColumn = sheetModel.getEndColumn();
        
        int bIndex = 0;
        ArrayList list = new ArrayList(aCount + bCount);
        // The start column is always the first entry.
        list.add(Integer.valueOf(startColumn));
        
        // fast forward to any soft breaks that might follow the starting column
        while (bIndex < bCount && ((Integer)softBreaks.get(bIndex)).intValue() <= startColumn)
            ++bIndex;
        
        int nPrev = -1;
        for (int k = 0; k <= aCount; k++) {
            // special handling for final item
            int nBreak;
            Integer boxed = null;
            if (k == aCount) {
                nBreak = endColumn;
            } else {
                boxed = (Integer) hardBreaks.get(k);
                nBreak = boxed.intValue();
            }

            if (nBreak == nPrev) {
                continue;
            }

            nPrev = nBreak;

            if (nBreak <= startColumn) {
                continue;
            }

            // A break at or past endColumn is clamped to it and ends the loop, just as in
            // getRowBreaks.
            if (nBreak >= endColumn) {
                boxed = ColorUtil.box(nBreak = endColumn);
                k = aCount + 1;
            }
            
            // Soft breaks below the current hard break go in first, which keeps the list ascending
            // without a sort.
            while (bIndex < bCount) {
                Integer softBreak = (Integer) softBreaks.get(bIndex);
                int bBreak = softBreak.intValue();
                if (bBreak >= nBreak) {
                    break;
                }
                list.add(softBreak);
                ++bIndex;
            }
            
            list.add(boxed);
        }
        list.trimToSize();
        int[] breaks = new int[list.size()];
        for (int k = 0; k < breaks.length; k++) {
            breaks[k] = ((Integer) list.get(k)).intValue();
        }

        // drop consecutive duplicates
        int u = breaks.length;
        // Removes only adjacent equal values: [0, 10, 10, 25] becomes [0, 10, 25], with u counting
        // down from 4 to 3.
        ArrayList uniqueList = new ArrayList();
        uniqueList.add(Integer.valueOf(breaks[0]));
        for (int k = 1; k < breaks.length; k++) {
            if (breaks[k] == breaks[k - 1]) {
                u--;
            } else {
                uniqueList.add(Integer.valueOf(breaks[k]));
            }
        }
        int[] unique = new int[u];
        for (int k = 0; k < u; k++) {
            unique[k] = ((Integer) uniqueList.get(k)).intValue();
        }
        return unique;
    }

	/**
	 * Returns the column breaks, from the start column to the end column,
	 * merged with the soft breaks in between.
	 */
    public static int[] getAllColumnBreaks(SheetModel2 sheetModel) {
        // Column form of getAllRowBreaks: same two merge branches, bounded by the start and end
        // columns.
        PageSetup printSetup = sheetModel.getPageSetup();

        Vector hardBreaks = sheetModel.getVerticalBreaks();
        Vector softBreaks = sheetModel.getAutoVerticalBreaks();

        int aCount = 0;
        int bCount = 0;
        // Same column lock rule as getColumnBreaks, based on getColorDepth.
        if (printSetup.isLocked() && printSetup.getColorDepth() != -1) {
            hardBreaks = new Vector();
        }

        if (hardBreaks != null)
            aCount = hardBreaks.size();
        if (softBreaks != null)
            bCount = softBreaks.size();
        int[] breaks = new int[aCount + bCount + 2];

        int startColumn = sheetModel.getStartColumn();
        int endColumn = sheetModel.getEndColumn();
        
        // With no breaks at all, the result is just [startColumn, endColumn].
        if (aCount + bCount == 0) {
            breaks[0] = startColumn;
            breaks[1] = endColumn;

            return breaks;
        }

        Vector aList = new Vector(aCount + 2);
        
        aList.add(ColorUtil.box(startColumn));
        for (int k = 0; k < aCount; k++) {
            aList.add((Integer) hardBreaks.get(k));
        }
        aList.add(ColorUtil.box(endColumn));

        // aList also holds the start and end column
        int n = aCount + 2;
        int bIndex = 0;
        int v = -1;

        // The same span test as in getAllRowBreaks, here combined with startColumn != −1.
        if (sheetModel.hasRowSpans() | sheetModel.hasSpans() | startColumn != -1) {
            ArrayList list = new ArrayList(n + bCount);
            for (int k = 0; k < n; k++) {
                Integer boxed = (Integer) aList.get(k);
                int a = boxed.intValue();
                if (a == v) {
                    continue;
                }
                v = a;
                if (a >= startColumn) {
                    if (a >= endColumn) {
                        a = endColumn;
                        k = n;
                        boxed = (Integer) aList.get(k - 1);
                    }

                    // Insert soft breaks
                    Integer softBreak = null;
                    while (bIndex < bCount) {
                        softBreak = (Integer) softBreaks.get(bIndex);
                        int n2 = softBreak.intValue();
                        if (n2 >= a || n2 <= startColumn) {
                            break;
                        }
                        list.add(softBreak);
                        ++bIndex;
                    }
                    // Skips a soft break equal to the entry being added, so it is not inserted
                    // twice.
                    if (boxed.equals(softBreak)) {
                        ++bIndex;
                    }
                    list.add(boxed);
                }
            }
            list.trimToSize();
            int[] resultBreaks = new int[list.size()];
            for (int m = 0; m < resultBreaks.length; m++) {
                resultBreaks[m] = ((Integer) list.get(m)).intValue();
            }
            return resultBreaks;
        }

        // Plain merge path, used only when there are no spans and startColumn is −1.
        int[] resultBreaks = new int[n + bCount];
        int breakIndex = 0;

        for (int i = 0; i < n; i++) {
            int a = ((Integer) aList.get(i)).intValue();
            if (a == v) {
                continue;
            }
            v = a;
            while (bIndex < bCount) {
                int b = ((Integer) softBreaks.get(bIndex)).intValue();
                if (b >= a) {
                    break;
                } else {
                    resultBreaks[breakIndex++] = b;
                    ++bIndex;
                }
            }
            resultBreaks[breakIndex++] = a;
        }
        // Soft breaks beyond the last aList entry are appended.
        for (int i = bIndex; i < bCount; ++i) {
            int b = ((Integer) softBreaks.get(i)).intValue();
            resultBreaks[breakIndex++] = b;
        }

        return resultBreaks;
    }

    /**
     * 获取最后一个有内容的页的页码
     * @param sheetModel
     * @return
     */
    public static int getPageIndex(SheetModel2 sheetModel) {
    	// Row and column breaks are rebuilt here rather than read from the cache, so the result
    	// follows the current model.
    	int[] aBreaks = getAllRowBreaks(sheetModel);
   	 	int[] bBreaks = getAllColumnBreaks(sheetModel);
   	 	int aCount = aBreaks.length;
   	 	int bCount = bBreaks.length;
   	 	
   	  // An empty break array gives 0 without touching pageCount.
   	  if (aCount == 0 || bCount == 0){
         return 0;
     }

   	// Start from the total: rows [0, 40, 80] and columns [0, 10] give 2 × 1 = 2 pages. This value
   	// is returned when the sheet is not plain or no page qualifies.
   	pageCount = (aCount - 1) * (bCount - 1);
        boolean isSmooth = false;
        
        PageSetup printSetup = sheetModel.getPageSetup();
        String sheetName = printSetup.getSheetName();
        String sheetLabel = printSetup.getSheetLabel();
        String sheetNote = printSetup.getSheetNote();
        
        SheetFlags flags = sheetModel.getFlagsHolder().getFlags();

        // Only a sheet with no name, label or note and a resolution other than 1 gets the content
        // search; other sheets report the total.
        if((sheetName == null || sheetName.length() == 0)
            && (sheetLabel == null || sheetLabel.length() == 0)
            && (sheetNote == null || sheetNote.length() == 0)
            && printSetup.getResolution() != 1)
        {
            isSmooth = sheetModel.getPageSetup().isSmoothFlag();
            
            // One CellTextView and one merged-border flag are shared by every getCellBoundsEx call
            // below.
            CellTextView textView = new CellTextView();
            boolean bHasMergedRowBorder = SheetUtil.hasMergedRowBorder(sheetModel);
            
            if (isSmooth) {
        
                // Smooth: only the last row band i is examined, and its pages are tried from the
                // last column band back.
                int i = aCount - 2;
                int n2 = 0;
                int maxBug = 0;

                // For each row in the band, bug is one past the farthest column that the row's
                // last non-empty cell, its painted extent or the column boundary reaches. maxBug
                // keeps the largest of these over the band.
                for (int m = aBreaks[i]; m <= aBreaks[i + 1] - 1; m++) {
                        int oldRow = sheetModel.findLastNonEmptyColumn(m);
                        if(oldRow == -1){
                            continue;
                        }
						// The bounds value is narrowed to short before the −1.
						int bug1 = (short) (int) SheetUtil.getCellBoundsEx(
								sheetModel, flags, sheetModel.getCellObject(m,
										oldRow), null, oldRow, m,
								false, textView, bHasMergedRowBorder) - 1;
                        int bug = Math.max(bug1, oldRow) + 1;
                        bug = Math.max(RangeBounds.getColumnBoundary(sheetModel,m), bug);
                    if (maxBug < bug) {
                        maxBug = bug;
                    }  
                }
            
                for (int j = bCount - 2; j >= 0; j--) {
                        int[] shapeBounds2 = ((SheetShapeModel)sheetModel.getShapeModel()).getSelectionBounds();
                        // A column band counts when the content reaches its start or the selection
                        // bounds reach both band starts.
                        if (maxBug - 1 >= bBreaks[j] || (shapeBounds2[0] >= aBreaks[i] && shapeBounds2[1] >= bBreaks[j])) {
                            // Row band i, column band j: i = 1 with 3 column breaks and j = 1
                            // gives 1 × 2 + 1 + 1 = 4.
                            pageCount = i * (bCount - 1) + j + 1;
                            return pageCount;
                    }
                }
                
            }
        
            else {
                // Non-smooth: only the last column band j is examined, and its pages are tried
                // from the last row band back.
                int j = bCount - 2;
                int maxBug2 = 0;
                // Starts from the largest row boundary over the band's columns.
                for (int m = bBreaks[j]; m <= bBreaks[j + 1] -1; m++) {
                    maxBug2 = Math.max(RangeBounds.getRowBoundary(sheetModel,m), maxBug2);
                }
                // Every row before the last row break whose content reaches column band j raises
                // maxBug2 to one past that row.
                for (int m = 0; m <= aBreaks[aCount - 1] - 1; m++) {
                      int mBug = RangeBounds.getColumnBoundary(sheetModel,m) - 1;
                      int k = sheetModel.findLastNonEmptyColumn(m);
                      if(k >= 0){
						k = (short) (int) SheetUtil.getCellBoundsEx(sheetModel,
								flags, sheetModel.getCellObject(m, k), null, k, m,
								false, textView, bHasMergedRowBorder) - 1;
                      }
                      
                      if (Math.max(k, mBug) >= bBreaks[j]) {
                          maxBug2 = Math.max(m + 1, maxBug2);
                      }
                }
                for (int i = aCount - 2; i >= 0; i--) {
                    int[] shapeBounds2 = ((SheetShapeModel)sheetModel.getShapeModel()).getSelectionBounds();
                    // A row band counts when maxBug2 − 1 reaches its start or the selection bounds
                    // reach both band starts.
                    if (maxBug2 - 1 >= aBreaks[i] || (shapeBounds2[1] >= bBreaks[j] && shapeBounds2[0] >= aBreaks[i])) {
                        // Column band j, row band i: j = 1 with 3 row breaks and i = 0 gives 1 × 2
                        // + 0 + 1 = 3.
                        pageCount = j
                                * (aCount - 1) + i + 1;
                        return pageCount;
                    }
                }
            }
        
        }
        // Holds the total count when no band qualified or the sheet is not plain.
        return pageCount;
    }
    
}
