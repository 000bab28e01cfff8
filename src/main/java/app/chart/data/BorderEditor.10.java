package app.chart.data;

import app.format2.CellStyle2;
import app.attr.AdjustAttr;
import app.attr.SeriesRefAttr;
import emo.chart.dialog.wizard.ChartHelper;
import game.commonkit.CommonKit;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

/**
 * Helpers that adjust the series range references of a chart when its source cells move,
 * and copy cell link information from one chart to another.
 */
public class BorderEditor {

    public static boolean applyRangeChanges(AppContext2 appContext, DoorData doorData, int chartIndex, Object[] objects, CellRange[] rangeOld, CellRange[] rangeNew) {
		if(objects == null || doorData == null)
		{
			return false;
		}
		boolean update = false;
		boolean isFirst = false;
		AdjustAttr adjustAttr;
		SeriesRefAttr srcAttr;
		SeriesRefAttr temAttr;
		// Holds, per object, the value of a series that must be removed, or -1; removal waits
		// until after the loop so the series being walked are not changed underneath it.
		int[] recover = new int[objects.length];
		for(int i = 0; i < objects.length; i++)
		{
			adjustAttr = (AdjustAttr)objects[i];
			recover[i] = -1;
			srcAttr = ChartHelper.getSeriesRef(adjustAttr, 16238, doorData, chartIndex);
			if(srcAttr == null)
			{
				isFirst = false;
				continue;
			}
			// Only the first entry of the new ranges is tested; a null rangeNew or an empty array
			// throws here.
			int range = classifyOverlap(srcAttr, rangeNew[0], 0, false, false);
			if(range == 2)
			{
				isFirst = true;
				// Shifts the first start index of the reference by one when it matches case 2.
				srcAttr.getPrimaryIndexes()[0] = srcAttr.getPrimaryIndexes()[0] + 1;
			}
			else if(range == 4)
			{
				// Case 4 means the reference covers just one line at the start of the range, so
				// the whole series is queued for removal and none of its other references are
				// touched.
				recover[i] = adjustAttr.getValue();
				continue;
			}
			temAttr = ChartHelper.getSeriesRef(adjustAttr, 16237, doorData, chartIndex);
			int rInt = -1;
			if(temAttr != null)
			{
				rInt = classifyOverlap(temAttr, rangeNew[0], 0, false, false);
				if(rInt == 2)
				{
					update = true;						
					temAttr.getPrimaryIndexes()[0] = temAttr.getPrimaryIndexes()[0] + 1;
				}
			}
			temAttr = ChartHelper.getSeriesRef(adjustAttr, 16236, doorData, chartIndex);
			// A missing reference under key 16236 is created only after a case 2 shift of the main
			// reference; it points at the single cell just before the shifted start.
			if(temAttr == null && isFirst)
			{
				temAttr = new SeriesRefAttr(appContext, doorData.getBook().getModel(), doorData.getSheet().getId(),
						srcAttr.getPrimaryIndexes()[0] - 1, srcAttr.getSecondaryIndexes()[0], srcAttr.getPrimaryIndexes()[0] - 1,
						srcAttr.getSecondaryIndexes()[0], false);
				// Sets flag bit 0 on the series before storing the new reference.
				ChartHelper.setRefFlags(adjustAttr, CommonKit.setFlag(ChartHelper.getRefFlags(adjustAttr), true, 0));
				ChartHelper.setSeriesRef(adjustAttr, 16236,doorData, chartIndex, temAttr);
				update = true;
			}
			// isFirst is cleared at the end of every pass so a shift in one series never causes a
			// reference to be created in the next.
			isFirst = false;
		}
		for(int i : recover)
		{
			if(i != -1)
			{
				ChartHelper.removeSeries(doorData, chartIndex, i);
				update = true;
			}
		}
		return update;
    }
	
	/**
	 * Updates srcRaf in place, since the four lists are the arrays the reference returns, and
	 * reports whether any entry changed.
	 */
	private static boolean adjustSpans(SeriesRefAttr srcRaf, CellRange cRange, CellRange oriRange, String elementKey, int fixedDir, boolean isRedo)
	{
		boolean isChart = false;
		int[] leftList = srcRaf.getPrimaryIndexes(); 
		int[] rightList = srcRaf.getSecondaryIndexes();
		int[] collList = srcRaf.getTertiaryIndexes(); 
		int[] foot = srcRaf.getExtraIndexes();
		SeriesRefAttr oneRaf = srcRaf;
		for(int i = 0; i < srcRaf.getPrimaryIndexes().length; i++)
		{
			if("N".equals(elementKey))
			{
				int rIndex = classifyOverlap(oneRaf, oriRange, i, false, false);
				if(rIndex == 2)
				{
					// Case 2 shifts only the start index; cases 1 and 3 shift start and end
					// together so the span keeps its length.
					leftList[i] = leftList[i] + 1;
					isChart = true;
				}
				else if(rIndex >= 1 && rIndex <= 3)
				{
					leftList[i] = leftList[i] + 1;
					collList[i] = collList[i] + 1;
					isChart = true;
				}
				if(isRedo)
				{
					// On redo a case 4 match is shifted as a whole too.
					if(rIndex == 4)
					{
						leftList[i] = leftList[i] + 1;
						collList[i] = collList[i] + 1;
						isChart = true;
					}
				}
				
			}
			else if("E".equals(elementKey))
			{
				int rIndex  = -1;
				boolean testRows = true;
				// When both ranges end on the same row, the top-anchor test is dropped and only
				// column growth is applied below.
				if(cRange.getEndRow() == oriRange.getEndRow()) {
					rIndex = classifyOverlap(oneRaf, cRange, i, false, (fixedDir & 0x02) == 2);
					testRows = false;
				}
				else{
					rIndex = classifyOverlap(oneRaf, cRange, i, (fixedDir & 0x01) == 1, (fixedDir & 0x02) == 2);
				}
				if(testRows)
				{
					if(rIndex == 2)
					{
						if(oneRaf.getSecondaryIndexes()[i] == oneRaf.getExtraIndexes()[i])
						{
							// Grows the end by the row difference between the two ranges, but only
							// when the reference's secondary and extra indexes are equal.
							collList[i] = collList[i] + oriRange.getEndRow() - cRange.getEndRow();
							isChart = true;
						}
					}
				}
				else if(rIndex >= 3)
				{
					if(oneRaf.getPrimaryIndexes()[i] == oneRaf.getTertiaryIndexes()[i])
					{
						// Grows the extra index by the column difference, but only when primary
						// and tertiary indexes are equal.
						foot[i] = foot[i] + oriRange.getEndColumn() - cRange.getEndColumn();
						isChart = true;
					}
				}
			}
		}
		return isChart;
	}

	private static Object loadSegments(DoorData doorData, int chartIndex, AdjustAttr adjustAttr, boolean isFirst)
	{
		Object objOld = null;
		String[] oldFor = null;
		String tokenSeries = "&sxmk&";
		if(isFirst)
		{			
			// The first series reads key 32619 and falls back to 32759 when that is absent.
			oldFor = (String[])DoorsUtil.getObject(adjustAttr.getAttributes(), 32619, doorData);
			if(oldFor == null)
			{
				oldFor = (String[])DoorsUtil.getObject(adjustAttr.getAttributes(), 32759, doorData);
			}
		}
		else
		{
			oldFor = (String[])DoorsUtil.getObject(adjustAttr.getAttributes(), 32759, doorData);
		}			
		// a trailing separator token marks a list split into equally sized segments
		if(oldFor != null && oldFor.length > 0 && tokenSeries.equals(oldFor[oldFor.length-1]))
		{
			int offIndex = 0;
			for(int c = 0; c < oldFor.length; c++)
			{
				if(tokenSeries.equals(oldFor[c]))
				{
					// The first separator's position is the segment length; every segment is
					// assumed to have that length and be followed by a separator.
					offIndex = c;
					break;
				}
			}
			// E.g. 8 entries with the first separator at 3 give 8 / 4 = 2 segments of 3 items
			// each.
			String[][] onLists = new String[oldFor.length / (offIndex + 1)][offIndex];
			int idex = 0;
			int start = 0;
			// Stops once fewer than a full segment plus its separator remain.
			while(start + offIndex < oldFor.length ){
				System.arraycopy(oldFor, start, onLists[idex++], 0, offIndex  );
				start += offIndex + 1;
			}
			objOld = onLists;
		}
		else
		{
			objOld = removeBlankItems(doorData, chartIndex, adjustAttr, oldFor);
		}
		return objOld;
	}
	
	// 2: same rows, columns inside; 4: same columns, one row at the start row;
	// 3: same columns, rows inside; 1: fully inside; -1: otherwise
	private static int classifyOverlap(SeriesRefAttr oneRaf, CellRange rCellRange, int index, Boolean anchorTop, Boolean anchorBottom)
	{
		int cID = oneRaf.getPrimaryIndexes()[index];
		int pID = oneRaf.getTertiaryIndexes()[index];
		int tRow  = oneRaf.getSecondaryIndexes()[index];
		int eRow  = oneRaf.getExtraIndexes()[index];
		int cRow = rCellRange.getStartRow();
		int pRow = rCellRange.getEndRow();
		int trow = rCellRange.getStartColumn();
		int erow = rCellRange.getEndColumn();
		// anchorTop moves the compared start row down by one and anchorBottom moves the end row up
		// by one, so an edge row of the range is left out of the match.
		if(anchorTop == true)
		{
			cRow = cRow + 1;
		}
		if(anchorBottom == true)
		{
			pRow = pRow - 1;
		}
		// Here the primary/tertiary pair is compared against rows and the secondary/extra pair
		// against columns, e.g. a reference at rows 5-5, columns 2-4 inside range rows 5-5,
		// columns 1-6 gives 2.
		if(cID == cRow && pID == pRow && tRow >= trow && eRow <= erow)
		{
			return 2;
		}
		else if(tRow == trow && eRow == erow && cID == cRow && pID == cRow)
		{
			return 4;
		}
		else if(tRow == trow && eRow == erow && cID >= cRow && pID <= pRow)
		{
			return 3;
		}
		else if(cID >= cRow && pID <= pRow && tRow >= trow && eRow <= erow)
		{
			return 1;
		}
		return -1;
	}

	/**
	 * Returns 1 when the ranges are equal, 2 when the new range starts one row above the old one
	 * and is otherwise the same, and -1 in every other case.
	 */
	public static int compareRanges( CellRange oldRange, CellRange newRange)
	{
		int foRow = oldRange.getStartRow();
		int LTRow = oldRange.getEndRow();
		int forCol = oldRange.getStartColumn();
		int LTCol = oldRange.getEndColumn();
		
		int last1Row = newRange.getStartRow();
		int last1TRow = newRange.getEndRow();
		int last1Col = newRange.getStartColumn();
		int last1TCol = newRange.getEndColumn();
		if(foRow == last1Row && LTRow == last1TRow && forCol == last1Col && LTCol == last1TCol )
		{
			return 1;
		}
		else if((foRow-1) == last1Row && LTRow == last1TRow && forCol == last1Col && LTCol == last1TCol )
		{
			return 2;
		}
		return -1;
	}

	private static Document2 resolveChartEditor(DoorData data, String editKey, int chartIndex, String depth) {
		Document2 editType;
		editType = data.getBook().getAppContext().getDocuments().getDocument(editKey);
		// When no depth is given, it is read from the chart itself.
		if(depth == null)
		{
			depth = CommonKit.getChartString(data, chartIndex, 196608, 16698);
		}
		// A non-empty depth switches the lookup to the sub chart editor's documents, if that
		// context is set; otherwise the main context's document is kept.
		if(depth != null  && ! "".equals(depth))
		{
			Object obj = data.getBook().getAppContext().getProperty("subChartEditor");
			if(obj != null)
			{
				AppContext2 edit = (AppContext2) obj;
				editType = edit.getDocuments().getDocument(editKey);
			}
		}
		return editType;
	}

	public static void copyCellLinks(DoorData doorData0, int chartIndex0, DoorData doorData1, int chartIndex1) {
		int sheetIndex0 = CommonKit.getChartInt(doorData0 ,chartIndex0, 196608, 16697);
		// -1 means the chart has no source sheet, so there is nothing to copy.
		if (sheetIndex0 == -1)
			return;
		SpreadsheetView view0 = doorData0.getBook().getSheetView(sheetIndex0);
		
		int count0 = CommonKit.getSeriesCount(doorData0, chartIndex0);	
		for(int i = 0; i < count0; i ++){
			int[] indexOx = BinderImpl.getSeriesIndexes(doorData0, chartIndex0, i, false);
			if(indexOx == null || indexOx.length == 0)
				continue;
			int direction = CommonKit.getInt(doorData0, chartIndex0,
					655360, indexOx[0],
					-180);
			// Direction 1 writes into item 1 of the target, any other value into item 3.
			boolean isVertical = direction == 1;

			final CellStyle2 dataSeriesCell = getCellRangeInChart(doorData0,
					chartIndex0, view0, indexOx[0]);

			// copy values
			if (dataSeriesCell != null) {
				String seriesRange;
				int seriesType;

				seriesRange = dataSeriesCell.rangeText;
				seriesType = dataSeriesCell.rangeType;

				if (isVertical) {
					CommonKit.setNestedInt(doorData1, chartIndex1,
							131072, 1, 25,
							-260,
							seriesType);

					// The range text is written into the style info already stored in the target
					// and the returned value is stored back, so the type set just above is kept.
					CommonKit.setInt(
							doorData1,
							chartIndex1,
							131072,
							1,
							25,
							CommonKit.setInfoString(
									doorData1,
									268435485,
									CommonKit.getInt(doorData1, chartIndex1,
											131072, 1,
											25),
									124,
									seriesRange));
				} else {
					CommonKit.setNestedInt(doorData1, chartIndex1,
							131072, 3, 25,
							-260,
							seriesType);

					CommonKit.setInt(
							doorData1,
							chartIndex1,
							131072,
							3,
							25,
							CommonKit.setInfoString(
									doorData1,
									268435485,
									CommonKit.getInt(doorData1, chartIndex1,
											131072, 3,
											25),
									124,
									seriesRange));
				}

			}
		}
		
		int[] indexOx0 = BinderImpl.getExtraSeriesIndexes(doorData0, chartIndex0);
		// Series with no extra indexes stop here; the series copied in the first loop remain.
		if (indexOx0 == null) {
			return;
		}
		for (int j = 0, length = indexOx0.length; j < length; j++) {
			int rangeStyleInfo = CommonKit.getInt(doorData0, chartIndex0, 655360, indexOx0[j], 25);
			int rangeStyle = CommonKit.getInfoInt(doorData0, 268435485,
					rangeStyleInfo, -260);

			// Only entries with no positive range style get the link copied, but every entry has
			// key -175 reset to 0 below.
			if(rangeStyle <= 0) {
				final CellStyle2 phaseCell = getCellRangeInChart(doorData0,
						chartIndex0, view0, indexOx0[j]);
				if (phaseCell == null)
					continue;
				String pseudoRef0;
				int pseudoType;

				pseudoRef0 = phaseCell.rangeText;
				pseudoType = phaseCell.rangeType;


				CommonKit.setNestedInt(
						doorData1,
						chartIndex1,
						655360,
						indexOx0[j],
						25,
						-260,
						pseudoType);
				
				int styleRange = CommonKit.getInt(doorData1, chartIndex1,
						655360, indexOx0[j],
						25);
				
				rangeStyleInfo = CommonKit.setInfoString(doorData1,
						268435485, styleRange,
						124, pseudoRef0);
				
				CommonKit.setInt(
						doorData1,
						chartIndex1,
						655360,
						indexOx0[j],
						25, rangeStyleInfo);			
			}
			CommonKit.setInt(
					doorData1,
					chartIndex1,
					655360,
					indexOx0[j],
					-175, 0);
			

		}	
	}

	public static void applyStoredLinks(DoorData doorData0, int chartIndex0, DoorData doorData1, int chartIndex1) {
		int seriesNum = CommonKit.getSeriesCount(doorData0, chartIndex0);
		for(int i = 0; i < seriesNum; i ++){
			int[] indexOx = BinderImpl.getSeriesIndexes(doorData0, chartIndex0, i, false);
			if(indexOx == null || indexOx.length == 0)
				continue;
			int direction = CommonKit.getInt(doorData0, chartIndex0,
					655360, indexOx[0],
					-180);
			boolean isVertical = direction == 1;
			// Only target series whose flag 4 is set take the stored link.
			boolean isLinkSeries = isVertical ? CommonKit.hasFlag(CommonKit.getInt(
					doorData1, chartIndex1, 131072,
					1, -190), 4)
					: CommonKit.hasFlag(CommonKit.getInt(doorData1, chartIndex1,
							131072, 3,
										-190),
										4);
			if (!isLinkSeries) {
				continue;
			}

			String[] recordRefs = (String[]) DoorsUtil.getObject(
					BinderImpl.getSeriesAttr(doorData1, chartIndex1, 
							BinderImpl.getOrientedSeriesIndexes(doorData1, chartIndex1,
									isVertical)[0]).getAttributes(), 32620,
					doorData1);
			// A missing or too short record ends the whole method, not only this series.
			if(recordRefs == null)
				return;

			// the last two entries hold the segment id and the range text
			if(recordRefs.length <= 2)
				return;
			// Integer.valueOf throws NumberFormatException if that entry is not a whole number.
			int seriesId = Integer.valueOf(recordRefs[recordRefs.length - 2]);
			String seriesDataRef = recordRefs[recordRefs.length - 1];

			if (isVertical) {
				CommonKit.setNestedInt(
						doorData1,
						chartIndex1,
						131072,
						1,
						25,
						-260,
						seriesId);

				CommonKit.setInt(
						doorData1,
						chartIndex1,
						131072,
						1,
						25,
						CommonKit.setInfoString(
								doorData1,
								268435485,
								CommonKit.getInt(doorData1, chartIndex1,
										131072, 1,
										25),
								124,
								seriesDataRef));

			} else {
				CommonKit.setNestedInt(
						doorData1,
						chartIndex1,
						131072,
						3,
						25,
						-260,
						seriesId);

				CommonKit.setInt(
						doorData1,
						chartIndex1,
						131072,
						3,
						25,
						CommonKit.setInfoString(
								doorData1,
								268435485,
								CommonKit.getInt(doorData1, chartIndex1,
										131072, 3,
										25),
								124,
								seriesDataRef));
			}
		}
	}

    private static boolean isValidSheetIndex(DoorData data, int sheet) {
        // -1 counts as valid and means no sheet.
        return sheet == -1 || data.getBook().getSheetView(sheet) != null;
    }

    private static boolean isSupportedType(int type) {
        switch (type) {
            case 3:
            case 6:
            case 7:
                return true;
            default:
                return false;
        }
    }

    private static boolean isNameDefined(DoorData data, String name, int chartIndex) {
        if (name == null)
            return false;
        // An empty name counts as defined only for a standalone book with no chart index.
        if ("".equals(name))
            return data.getBook().isStandalone() && chartIndex == -1;
        return true;
    }

    private static int minVisibleIndex(DoorData data, int chartIndex, int[] indices) {
        // Stays Integer.MAX_VALUE when every index is hidden or the array is empty.
        int result = Integer.MAX_VALUE;

        for (int i = 0, k = indices.length; i < k; i++) {
            AdjustAttr hidden = BinderImpl.getSeriesAttr(data, chartIndex, indices[i]);

            boolean remove = hidden != null;
            if (remove) {
                int colIndex = DoorsUtil.getInt(hidden.getAttributes(), 16240);
                // An entry counts as hidden when its value is set and bit 1 is clear, or when it
                // is a plain label range.
                remove = colIndex != Integer.MAX_VALUE && (colIndex >> 1 & 1) == 0;
                remove = remove || isPlainLabelRange(data, chartIndex, indices[i]);
            }

            if (!remove) {
                result = Math.min(result, indices[i]);
            }
        }
        return result;
    }

    /**
     * Leaves each block's maximum in its first slot and keeps the other slots; the last block may
     * be shorter than blockSize.
     */
    public static void maxInBlocks(double[] arr, int blockSize) {
        // A block size of 1 changes nothing; zero or less would never advance the loop.
        if (blockSize == 1)
            return;

        int length = arr.length;
        for (int base = 0; base < length; base += blockSize) {
            double max = arr[base];

            for (int i = base; i < base + blockSize && i < length; i++)
                max = Math.max(max, arr[i]);

            arr[base] = max;
        }
    }

    public static boolean isValidDateSerials(double[] selections) {
        if (selections == null || selections.length == 0)
            return true;

        for (double selection : selections) {
            if (selection < 0D || selection > 2.958465999999E06)
                return false;
        }

        return true;
    }

    public static void initialize() {
    }
}
