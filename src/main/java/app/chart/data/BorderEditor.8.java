package app.chart.data;

import emo.chart.dialog.wizard.ChartEditTask;
import emo.chart.dialog.wizard.ChartHelper;
import game.commonkit.CommonKit;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.system.AppContext2;
import app.attr.RangeRef;
import app.attr.AdjustAttr;
import app.attr.SeriesRefAttr;
import app.sheet.subtotal.AutoFilter;

/**
 * Adjusts chart series references after the range tracked by an AutoFilter grows or shifts. Every
 * method returns true only when it changed at least one series, and false on any precondition it
 * rejects.
 */
public class BorderEditor {

    /**
     * Extends the existing series in selectedWidths by the growth of the filter range. With toV2
     * the range grows by columns, otherwise by rows. The first parsed range of the chart formula
     * must match the content or inner range once the growth is added, or nothing is touched.
     */
    public static boolean resizeBorders(AppContext2 context,
                                         DoorData doorData, int index,
                                         CellRange[] saved,
                                         CellRange[] selectedRanges,
                                         Object[] selectedWidths, boolean toV2,
                                         AutoFilter autoFilter, ChartEditTask task) {
        // autoFilter itself is dereferenced here, so a null autoFilter throws instead of returning
        // false.
        if (selectedWidths == null || doorData == null || autoFilter.getSavedRange() == null) {
            return false;
        }
        // Element 0 supplies the reference series that the shape checks below are based on. An
        // empty array throws here.
        AdjustAttr adjustAttr = (AdjustAttr) selectedWidths[0];

        SeriesRefAttr values = ChartHelper.getRefAttr(adjustAttr, 16238, doorData, index);
        SeriesRefAttr x = ChartHelper.getRefAttr(adjustAttr,
                16237, doorData, index);
        // The result of this lookup is discarded, so only the call itself matters here.
        ChartHelper.getRefAttr(adjustAttr,
                16236, doorData, index);
        if (values == null) {
            return false;
        }
        Boolean changed = false;
        // A formula that already ends in a broken-reference marker is left alone instead of being
        // re-anchored.
        if (ChartHelper.getFormula().endsWith("#REF!")) {
            return false;
        }

        RangeRef[] ranges = autoFilter.getView().parseRanges(ChartHelper.getFormula());
        if (ranges != null && ranges.length > 0) {
            CellRange contentRange = autoFilter.getContentRange();
            CellRange innerRange = autoFilter.getInnerRange();
            int type = 0;
            int border = CommonKit.getAttribute(doorData, index, 196608,
                    16209);
            // the high 16 bits of the attribute hold the chart kind
            boolean widget = (border >> 16) == 8;



            // Column growth: addend is how many columns the end moved. For example, a saved end
            // column of 5 and a current end column of 7 give an addend of 2.
            if (toV2) {
                int addend = autoFilter.getRange().getEndCol() - autoFilter.getSavedRange().getEndCol();
                // The chart counts as covering the table only if its first range, widened by
                // addend, lands exactly on the content range or on the inner range.
                if ((ranges[0].startRow == contentRange.getStartRow() && ranges[0].startCol == contentRange.getStartCol()
                        && ranges[0].endRow == contentRange.getEndRow()
                        && ranges[0].endCol + addend == contentRange.getEndCol()) ||
                        (ranges[0].startRow == innerRange.getStartRow() && ranges[0].startCol == innerRange.getStartCol()
                                && ranges[0].endRow == innerRange.getEndRow()
                                && ranges[0].endCol + addend == innerRange.getEndCol())) {
                    CellRange inRange = innerRange;
                    // A zero or negative addend changes nothing and returns false through the
                    // unchanged flag.
                    if (addend > 0) {

                        for (int j = 0; j < selectedWidths.length; j++) {
                            AdjustAttr adjust = (AdjustAttr) selectedWidths[j];
                            SeriesRefAttr vRef = ChartHelper.getRefAttr(adjust, 16238, doorData, index);
                            SeriesRefAttr vextRef = ChartHelper.getRefAttr(adjust, 16239, doorData, index);
                            int temFlag = ChartHelper.getFlags(adjust);
                            // With a title row, the category reference becomes the inner range's
                            // first row, spanning every inner column.
                            if (autoFilter.getTitleRow()) {
                                SeriesRefAttr tempadd = new SeriesRefAttr(
                                        context,
                                        doorData.getData().getSheetId(),
                                        doorData.duplicate().size(),
                                        inRange.getStartRow(),
                                        inRange.getStartCol(),
                                        inRange.getStartRow(),
                                        inRange.getEndCol(), false);
                                ChartHelper.setRefAttr(adjust, 16237, doorData, index, tempadd);
                                temFlag = CommonKit.setFlagBit(temFlag, true, 1);
                            }
                            // The value reference keeps its first three indexes, and only its last
                            // index is pushed out by addend. The extension then follows the same
                            // rule as the column end.
                            SeriesRefAttr tempadd = new SeriesRefAttr(
                                    context,
                                    doorData.getData().getSheetId(),
                                    doorData.duplicate().size(),
                                    vRef.getPrimaryIndexes()[0],
                                    vRef.getSecondaryIndexes()[0],
                                    vRef.getTertiaryIndexes()[0],
                                    vRef.getExtraIndexes()[0] + addend, false);
                            ChartHelper.setRefAttr(adjust, 16238, doorData, index, tempadd);
                            int flag = CommonKit.setFlagBit(temFlag, true, 2);
                            // For the widget kind, the secondary value reference (16239) is
                            // stretched alongside the main one and flag bit 3 is set.
                            if (widget && vextRef != null) {
                                tempadd = new SeriesRefAttr(
                                        context,
                                        doorData.getData().getSheetId(),
                                        doorData.duplicate().size(),
                                        vextRef.getPrimaryIndexes()[0],
                                        vextRef.getSecondaryIndexes()[0],
                                        vextRef.getTertiaryIndexes()[0],
                                        vextRef.getExtraIndexes()[0] + addend, false);

                                ChartHelper.setRefAttr(adjust, 16239, doorData, index, tempadd);
                                flag = CommonKit.setFlagBit(flag, true, 3);
                            }
                            // Bits 1 to 3 are set only on the parts written above. Bits that were
                            // already set stay set.
                            ChartHelper.setFlags(adjust, flag);
                            changed = true;
                        }
                    }
                }else {return false;}
            } else {
                // Row growth: addend is how many rows the end moved. Only the start row and the
                // end row, plus addend, are compared here, so the columns may differ.
                int addend = autoFilter.getRange().getEndRow() - autoFilter.getSavedRange().getEndRow();
                if((ranges[0].startRow ==contentRange.getStartRow() && ranges[0].endRow + addend ==contentRange.getEndRow())
                        || (ranges[0].startRow ==innerRange.getStartRow() && ranges[0].endRow + addend ==innerRange.getEndRow())){
                    CellRange inRange;
                    // When the columns match the content range, the inner range is used and type
                    // becomes 1, which turns on the title rewrite below. Otherwise a block is
                    // built from the chart's columns, ending at the inner end row.
                    if (ranges[0].startCol == contentRange.getStartCol()
                            && ranges[0].endCol == contentRange.getEndCol()) {
                        inRange = innerRange;
                        type = 1;
                    } else {
                        inRange = new CellRange(ranges[0].startRow,
                                ranges[0].startCol,
                                innerRange.getEndRow(),
                                ranges[0].endCol);
                    }

                    if (addend > 0) {

                        for (int j = 0; j < selectedWidths.length; j++) {
                            AdjustAttr adjust = (AdjustAttr) selectedWidths[j];
                            SeriesRefAttr vRef = ChartHelper.getRefAttr(adjust, 16238, doorData, index);
                            SeriesRefAttr vextRef = ChartHelper.getRefAttr(adjust, 16239, doorData, index);
                            int temFlag = ChartHelper.getFlags(adjust);
                            // The category reference is taken from element 0, not from each
                            // series, and its third index is pushed down by addend.
                            if (x != null) {
                                SeriesRefAttr tempadd = new SeriesRefAttr(
                                        context,
                                        doorData.getData().getSheetId(),
                                        doorData.duplicate().size(),
                                        x.getPrimaryIndexes()[0],
                                        x.getSecondaryIndexes()[0],
                                        x.getTertiaryIndexes()[0] + addend,
                                        x.getExtraIndexes()[0], false);
                                ChartHelper.setRefAttr(adjust,
                                        16237,
                                        doorData, index, tempadd);
                                temFlag = CommonKit.setFlagBit(temFlag, true, 1);
                            }
                            // Titles are rebuilt only when the full content width was matched
                            // (type != 0). Each title sits on the inner start row over that
                            // series' own value columns.
                            if (type != 0 && autoFilter.getTitleRow()) {
                                SeriesRefAttr tempadd = new SeriesRefAttr(
                                        context,
                                        doorData.getData().getSheetId(),
                                        doorData.duplicate().size(),
                                        inRange.getStartRow(),
                                        vRef.getSecondaryIndexes()[0],
                                        inRange.getStartRow(),
                                        vRef.getExtraIndexes()[0], false);
                                ChartHelper.setRefAttr(adjust,
                                        16236,
                                        doorData, index, tempadd);
                                temFlag = CommonKit.setFlagBit(temFlag, true, 0);
                            }
                            // The value reference grows downward: its third index, the end row,
                            // moves by addend.
                            SeriesRefAttr tempaddval = new SeriesRefAttr(
                                    context,
                                    doorData.getData().getSheetId(),
                                    doorData.duplicate().size(),
                                    vRef.getPrimaryIndexes()[0],
                                    vRef.getSecondaryIndexes()[0],
                                    vRef.getTertiaryIndexes()[0] + addend,
                                    vRef.getExtraIndexes()[0], false);
                            ChartHelper.setRefAttr(adjust,
                                    16238,
                                    doorData, index, tempaddval);
                            int flag = CommonKit.setFlagBit(temFlag, true, 2);

                            if (widget && vextRef != null) {
                                SeriesRefAttr tempadd = new SeriesRefAttr(
                                        context,
                                        doorData.getData().getSheetId(),
                                        doorData.duplicate().size(),
                                        vextRef.getPrimaryIndexes()[0],
                                        vextRef.getSecondaryIndexes()[0],
                                        vextRef.getTertiaryIndexes()[0] + addend,
                                        vextRef.getExtraIndexes()[0], false);

                                ChartHelper.setRefAttr(adjust, 16239, doorData, index, tempadd);
                                flag = CommonKit.setFlagBit(flag, true, 3);
                            }
                            ChartHelper.setFlags(adjust, flag);
                            changed = true;
                        }
                    }
                }else {
                    return false;
                }
            }
            // Reached only when the shape matched. The result is true only if addend > 0 and at
            // least one series was processed.
            return changed;
        }else {
            return false;
        }
    }

    /**
     * Clears the border at the matching span for every series whose value reference is in mode 1.
     */
    public static boolean clearBorders(AppContext2 context, DoorData doorData,
                                        int index,
                                        Object[] oldAttrs) {
        if (oldAttrs == null || doorData == null) {
            return false;
        }
        boolean changed = false;
        AdjustAttr adjustAttr;
        SeriesRefAttr vRef;
        SeriesRefAttr vextRef;
        SeriesRefAttr extraRef = null;
        // spans is read by the same position as oldAttrs, so it must have at least oldAttrs.length
        // entries.
        int spans[] = ChartUtil.getSpanIndexes(doorData, index);
        int[] border = new int[oldAttrs.length];
        for (int i = 0; i < oldAttrs.length; i++) {
            adjustAttr = (AdjustAttr) oldAttrs[i];
            // A series with no value reference would throw here. Every entry is assumed to have
            // one.
            vRef = ChartHelper.getRefAttr(adjustAttr, 16238, doorData, index);
            if (vRef.getMode() == 1) {
                border[i] = 1;
            } else {
                border[i] = 0;
            }
        }
        // All modes are collected before any clearing, so the clearing cannot affect the mode
        // checks.
        for (int k = 0; k < border.length; k++) {
            if (border[k] == 1) {
                ChartHelper.clearBorder(doorData, index, spans[k]);

                changed = true;
            }
        }
        return changed;
    }


    /**
     * Adds new series when the filter range grows and the chart formula has exactly two ranges.
     * The range's start and end are compared with the saved range to work out the orientation.
     */
    public static boolean addBorderLines(AppContext2 context, DoorData doorData,
                                          int index,
                                          Object[] selectedWidths, boolean addV2,
                                          AutoFilter autoFilter,
                                          ChartEditTask task) {
        if (selectedWidths == null || doorData == null) {
            return false;
        }
        boolean changed = false;
        int seriesno = 0;
        int orientation = -1; //0:add column(vertical),1:add row(horizontal)
        AdjustAttr adjustAttr = (AdjustAttr) selectedWidths[0];
        SeriesRefAttr cref = ChartHelper.getRefAttr(adjustAttr, 16237, doorData, index);
        // Only the presence of these references on element 0 is used below. That presence decides
        // whether category, title or value parts are given to new series.
        SeriesRefAttr lref = ChartHelper.getRefAttr(adjustAttr, 16236, doorData, index);

        if (ChartHelper.getFormula().endsWith("#REF!")) {
            return false;
        }
        RangeRef[] ranges = autoFilter.getView().parseRanges(ChartHelper.getFormula());
        // This local is never read later.
        CellRange savedRange = (CellRange) autoFilter.getView().getSelectedRanges().get(0);
        int offset = 0;
        // If the rows are unchanged, the growth is in width: offset is the change in column span
        // and the orientation is 0. For example, span 4 growing to span 6 gives an offset of 2. If
        // the columns are unchanged instead, the same is done with rows. If neither holds,
        // orientation stays -1 and offset stays 0, so nothing is added.
        if (autoFilter.getSavedRange().getStartRow() == autoFilter.getRange().getStartRow() &&
                autoFilter.getSavedRange().getEndRow() == autoFilter.getRange().getEndRow()) {
            offset = autoFilter.getRange().getEndCol() - autoFilter.getRange().getStartCol() -
                    (autoFilter.getSavedRange().getEndCol() - autoFilter.getSavedRange().getStartCol());
            orientation = 0;
        } else if (autoFilter.getSavedRange().getStartCol() == autoFilter.getRange().getStartCol() &&
                autoFilter.getSavedRange().getEndCol() == autoFilter.getRange().getEndCol()) {
            offset = autoFilter.getRange().getEndRow() - autoFilter.getRange().getStartRow() -
                    (autoFilter.getSavedRange().getEndRow() - autoFilter.getSavedRange().getStartRow());
            orientation = 1;
        }
        boolean bSingle = false;
        if (addV2) {
            if (offset > 0) {
                int start = 0;
                // Both shape checks need a row-wise change and two ranges spanning from the
                // range's start row to its end row. The first accepts a single-row header, and the
                // second accepts a header covering exactly the range's columns.
                if (orientation != 0 && ranges.length == 2 && ranges[0].startRow == ranges[0].endRow && ranges[0].startRow ==
                        autoFilter.getRange().getStartRow() &&
                        ranges[1].endRow == autoFilter.getRange().getEndRow()) {
                    bSingle = true;
                    // One series per row of the range. The loop below starts at j = 1, which skips
                    // the header row at start.
                    seriesno = autoFilter.getRange().getEndRow() - autoFilter.getRange().getStartRow() + 1;
                    start = autoFilter.getRange().getStartRow();
                }
                if (orientation != 0 && ranges.length == 2 &&
                        ranges[0].startCol == autoFilter.getRange().getStartCol() &&
                        ranges[0].endCol == autoFilter.getRange().getEndCol() &&
                        ranges[0].startRow == autoFilter.getRange().getStartRow() &&
                        ranges[1].endRow == autoFilter.getRange().getEndRow()) {
                    bSingle = true;
                    seriesno = autoFilter.getRange().getEndRow() - autoFilter.getRange().getStartRow() + 1;
                    start = autoFilter.getRange().getStartRow();
                }

                if (bSingle) {
                    // Attributes 16210 and 16208 are switched off before the new series are
                    // committed.
                    ChartUtil.setCellAttribute(doorData, index, 196608,
                            -1, -1, 16210, false);
                    ChartUtil.setCellAttribute(doorData, index, 196608,
                            -1, -1, 16208, false);

                    for (int j = 1; j < seriesno; j++) {
                        AdjustAttr adjust = new AdjustAttr();
                        int flag = ChartHelper.getFlags(adjust);
                        if (cref != null) {
                            // Every new series shares the header row as its category when the
                            // first series had a category.
                            SeriesRefAttr tempadd = new SeriesRefAttr(
                                    context,
                                    doorData.getData().getSheetId(),
                                    doorData.duplicate().size(),
                                    start,
                                    ranges[0].startCol,
                                    start,
                                    ranges[0].endCol, false);
                            ChartHelper.setRefAttr(adjust,
                                    16237,
                                    doorData, index, tempadd);
                            flag = CommonKit.setFlagBit(flag, true, 1);
                        }
                        // Note the condition: row values are written only when the first series
                        // had no title reference. Bit 2 is set on every series regardless.
                        if (lref == null) {
                            SeriesRefAttr tempaddval = new SeriesRefAttr(
                                    context,
                                    doorData.getData().getSheetId(),
                                    doorData.duplicate().size(),
                                    start + j,
                                    ranges[0].startCol,
                                    start + j,
                                    ranges[0].endCol, false);
                            ChartHelper.setRefAttr(adjust,
                                    16238,
                                    doorData, index, tempaddval);
                        }
                        flag = CommonKit.setFlagBit(flag, true, 2);
                        ChartHelper.setFlags(adjust, flag);
                        ChartUtil.commitWidths(doorData, index, adjust, true);
                        changed = true;
                    }
                }
            }
        } else {
            if (offset > 0) {
                int start = 0;
                // Column-wise: the two ranges must span the range's full rows, from its start
                // column to its end column. There is one series per column, starting at the first
                // column.
                if (orientation == 0 && ranges.length == 2 &&
                        ranges[0].startRow ==
                                autoFilter.getRange().getStartRow() &&
                        ranges[0].endRow == autoFilter.getRange().getEndRow() &&
                        ranges[0].startCol == autoFilter.getRange().getStartCol() &&
                        ranges[1].endCol == autoFilter.getRange().getEndCol()) {
                    bSingle = true;
                    seriesno = autoFilter.getRange().getEndCol() - autoFilter.getRange().getStartCol() + 1;
                    start = autoFilter.getRange().getStartCol();
                }
                // Row-wise change: one series per column of the first range, starting at its first
                // column.
                if (orientation != 0 && ranges.length == 2 &&
                        ranges[0].startRow == autoFilter.getRange().getStartRow() &&
                        ranges[1].endRow == autoFilter.getRange().getEndRow()) {
                    bSingle = true;
                    seriesno = ranges[0].endCol - ranges[0].startCol + 1;
                    start = ranges[0].startCol;
                }
                if (bSingle) {
                    ChartUtil.setCellAttribute(doorData, index, 196608,
                            -1, -1, 16210, false);
                    ChartUtil.setCellAttribute(doorData, index, 196608,
                            -1, -1, 16208, false);

                    for (int j = 0; j < seriesno; j++) {
                        AdjustAttr adjust = new AdjustAttr();
                        int flag = ChartHelper.getFlags(adjust);
                        if (cref != null) {
                            ChartHelper.setRefAttr(adjust,
                                    16237,
                                    doorData, index, cref);
                            flag = CommonKit.setFlagBit(flag, true, 1);
                        }
                        // With a title, each series takes its column's cell on the range's first
                        // row as the title, and the rows below it down to the range end as values.
                        // Without a title, no value reference is written here.
                        if (lref != null) {
                            SeriesRefAttr tempadd = new SeriesRefAttr(
                                    context,
                                    doorData.getData().getSheetId(),
                                    doorData.duplicate().size(),
                                    autoFilter.getRange().getStartRow(),
                                    start + j,
                                    autoFilter.getRange().getStartRow(),
                                    start + j, false);
                            ChartHelper.setRefAttr(adjust,
                                    16236,
                                    doorData, index, tempadd);
                            flag = CommonKit.setFlagBit(flag, true, 0);

                            SeriesRefAttr tempaddval = new SeriesRefAttr(
                                    context,
                                    doorData.getData().getSheetId(),
                                    doorData.duplicate().size(),
                                    autoFilter.getRange().getStartRow() + 1,
                                    start + j,
                                    autoFilter.getRange().getEndRow(),
                                    start + j, false);
                            ChartHelper.setRefAttr(adjust,
                                    16238,
                                    doorData, index, tempaddval);
                        }
                        flag = CommonKit.setFlagBit(flag, true, 2);
                        ChartHelper.setFlags(adjust, flag);
                        ChartUtil.commitWidths(doorData, index, adjust, true);
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Adds series for the rows (toV2) or columns (otherwise) that the filter range gained, and
     * re-anchors the existing series. It uses task's result text, not ChartHelper's formula. It
     * refreshes borders and returns true whenever the shape matches, even if nothing was added.
     */
    public static boolean moveBorders(AppContext2 context, DoorData doorData,
                                       int index,
                                       CellRange[] saved,
                                       CellRange[] selectedRanges,
                                       Object[] selectedWidths, boolean toV2,
                                       AutoFilter autoFilter,
                                       ChartEditTask task) {
        if (selectedWidths == null || doorData == null || autoFilter.getSavedRange() == null) {
            return false;
        }
        AdjustAttr adjustAttr = (AdjustAttr) selectedWidths[0];

        SeriesRefAttr catref = ChartHelper.getRefAttr(adjustAttr,
                16237, doorData, index);
        SeriesRefAttr valref = ChartHelper.getRefAttr(adjustAttr,
                16238, doorData, index);
        SeriesRefAttr titleref = ChartHelper.getRefAttr(adjustAttr,
                16236, doorData, index);
        if (valref == null) {
            return false;
        }

        if (task.getResultText().endsWith("#REF!")) {
            return false;
        }
        RangeRef[] ranges = autoFilter.getView().parseRanges(task.getResultText());

        if (ranges != null && ranges.length > 0) {


            int type = 0;
            int l_widget = CommonKit.getAttribute(doorData, index, 196608,
                    16209);
            // the high 16 bits of the attribute hold the chart kind
            boolean widget = (l_widget >> 16) == 8;


            if (toV2) {
                int addend = autoFilter.getRange().getEndRow() - autoFilter.getSavedRange().getEndRow();
                SeriesRefAttr tempadd;
                CellRange inRange;
                CellRange contentRange = autoFilter.getContentRange();
                CellRange innerRange = autoFilter.getInnerRange();

                // The first range, with its end row extended by addend, must equal the content
                // range or the inner range exactly.
                if ((ranges[0].startRow ==contentRange.getStartRow() && ranges[0].startCol ==contentRange.getStartCol()
                        && ranges[0].endRow + addend ==contentRange.getEndRow() && ranges[0].endCol ==contentRange.getEndCol())
                        || (ranges[0].startRow ==innerRange.getStartRow() && ranges[0].startCol ==innerRange.getStartCol()
                        && ranges[0].endRow + addend ==innerRange.getEndRow() && ranges[0].endCol ==innerRange.getEndCol())) {

                    inRange = autoFilter.getInnerRange();

                    // Existing series keep their title. Unless the chart is the widget kind, they
                    // get a header-row category that begins right after the title's last column
                    // when there is a title.
                    for (int i = 0; i < selectedWidths.length; i++) {
                        AdjustAttr adjust = (AdjustAttr) selectedWidths[i];
                        int temFlag = ChartHelper.getFlags(adjust);
                        if (titleref != null) {
                            ChartHelper.setRefAttr(adjust,
                                    16236,
                                    doorData, index, titleref);
                            temFlag = CommonKit.setFlagBit(temFlag, true, 0);
                        }
                        if (autoFilter.getTitleRow() && !widget) {
                            tempadd = new SeriesRefAttr(
                                    context,
                                    doorData.getData().getSheetId(),
                                    doorData.duplicate().size(),
                                    inRange.getStartRow(),
                                    titleref == null ? inRange.getStartCol() : titleref.getExtraIndexes()[0] + 1,
                                    inRange.getStartRow(),
                                    inRange.getEndCol(), false);
                            ChartHelper.setRefAttr(adjust,
                                    16237,
                                    doorData, index, tempadd);
                            temFlag = CommonKit.setFlagBit(temFlag, true, 1);
                        }
                        ChartHelper.setFlags(adjust, temFlag);
                    }

                    // The widget kind pairs rows, so each new series takes two rows. Rounding up
                    // means 3 added rows give 2 series: 3/2 + 3%2 = 2.
                    int delta = 0;
                    if (widget) {
                        delta = addend / 2 + addend % 2;
                    } else {
                        delta = addend;
                    }
                    for (int i = 0; i < delta; i++) {
                        AdjustAttr adjust = new AdjustAttr();
                        int pos;
                        if (widget) {
                            // New rows are taken from just past the saved end. The widget kind
                            // steps by 2, so with a saved end of 10 the series fall at rows 11 and
                            // 13.
                            pos = autoFilter.getSavedRange().getEndRow() + 1 + 2 * i;
                        } else {
                            pos = autoFilter.getSavedRange().getEndRow() + 1 + i;
                        }

                        int flag = ChartHelper.getFlags(adjust);
                        if (titleref != null) {
                            tempadd = new SeriesRefAttr(
                                    context,
                                    doorData.getData().getSheetId(),
                                    doorData.duplicate().size(),
                                    pos,
                                    titleref.getSecondaryIndexes()[0],
                                    pos,
                                    titleref.getExtraIndexes()[0], false);
                            ChartHelper.setRefAttr(adjust,
                                    16236,
                                    doorData, index, tempadd);
                            flag = CommonKit.setFlagBit(flag, true, 0);
                        }
                        tempadd = new SeriesRefAttr(
                                context,
                                doorData.getData().getSheetId(),
                                doorData.duplicate().size(),
                                pos,
                                titleref == null ? inRange.getStartCol() : titleref.getExtraIndexes()[0] + 1,
                                pos,
                                inRange.getEndCol(), false);
                        ChartHelper.setRefAttr(adjust,
                                16238,
                                doorData, index, tempadd);
                        flag = CommonKit.setFlagBit(flag, true, 2);

                        // The widget partner row is used only while it stays inside the inner
                        // range. An odd leftover row gets no 16239 reference.
                        int up = pos + 1;
                        if (widget && up <= inRange.getEndRow()) {
                            tempadd = new SeriesRefAttr(
                                    context,
                                    doorData.getData().getSheetId(),
                                    doorData.duplicate().size(),
                                    up,
                                    titleref == null ? inRange.getStartCol() : titleref.getExtraIndexes()[0] + 1,
                                    up,
                                    inRange.getEndCol(), false);
                            ChartHelper.setRefAttr(adjust,
                                    16239,
                                    doorData, index, tempadd);
                            flag = CommonKit.setFlagBit(flag, true, 3);
                        }
                        ChartHelper.setFlags(adjust, flag);
                        ChartUtil.commitWidths(doorData, index, adjust, true);
                    }

                    // Borders are refreshed only after every new series has been committed.
                    CommonKit.refreshBorders(doorData, index);
                    return true;
                }else {return false;}
            } else {
                // Column growth: the same matching as above, but on the end column.
                int addend = autoFilter.getRange().getEndCol() - autoFilter.getSavedRange().getEndCol();

                SeriesRefAttr tempadd;
                CellRange contentRange = autoFilter.getContentRange();
                CellRange innerRange = autoFilter.getInnerRange();
                if ((ranges[0].startRow ==contentRange.getStartRow() && ranges[0].startCol ==contentRange.getStartCol()
                        && ranges[0].endRow ==contentRange.getEndRow() && ranges[0].endCol + addend ==contentRange.getEndCol()) ||
                        (ranges[0].startRow ==innerRange.getStartRow() && ranges[0].startCol ==innerRange.getStartCol()
                                && ranges[0].endRow ==innerRange.getEndRow() && ranges[0].endCol + addend ==innerRange.getEndCol())) {
                    CellRange inRange = autoFilter.getInnerRange();
                    for (int i = 0; i < selectedWidths.length; i++) {
                        AdjustAttr adjust = (AdjustAttr) selectedWidths[i];
                        int temFlag = ChartHelper.getFlags(adjust);
                        if (catref != null) {
                            ChartHelper.setRefAttr(adjust,
                                    16237,
                                    doorData, index, catref);
                            temFlag = CommonKit.setFlagBit(temFlag, true, 1);
                        }
                        if (autoFilter.getTitleRow()) {
                            // The title becomes the header-row cell above the first column of this
                            // series' existing values.
                            tempadd = ChartHelper.getRefAttr(adjust, 16238, doorData, index);
                            tempadd = new SeriesRefAttr(
                                    context,
                                    doorData.getData().getSheetId(),
                                    doorData.duplicate().size(),
                                    inRange.getStartRow(),
                                    tempadd.getSecondaryIndexes()[0],
                                    inRange.getStartRow(),
                                    tempadd.getSecondaryIndexes()[0], false);
                            ChartHelper.setRefAttr(adjust,
                                    16236,
                                    doorData, index, tempadd);
                            temFlag = CommonKit.setFlagBit(temFlag, true, 0);
                        }
                        ChartHelper.setFlags(adjust, temFlag);
                    }
                    int delta = 0;
                    if (widget) {
                        delta = addend / 2 + addend % 2;
                    } else {
                        delta = addend;
                    }
                    for (int i = 0; i < delta; i++) {
                        AdjustAttr adjust = new AdjustAttr();
                        int flag = ChartHelper.getFlags(adjust);
                        if (catref != null) {
                            ChartHelper.setRefAttr(adjust,
                                    16237,
                                    doorData, index, catref);
                            flag = CommonKit.setFlagBit(flag, true, 1);
                        }

                        int pos;
                        if (widget) {
                            // New columns are taken from just past the saved end column, with a
                            // step of 2 for the widget kind.
                            pos = autoFilter.getSavedRange().getEndCol() + 1 + 2 * i;
                        } else {
                            pos = autoFilter.getSavedRange().getEndCol() + 1 + i;
                        }
                        // With a title row, the first inner row holds the title and the values
                        // start one row below it. Without one, the values cover the whole inner
                        // height.
                        if (autoFilter.getTitleRow()) {
                            tempadd = new SeriesRefAttr(
                                    context,
                                    doorData.getData().getSheetId(),
                                    doorData.duplicate().size(),
                                    inRange.getStartRow(),
                                    pos,
                                    inRange.getStartRow(),
                                    pos, false);
                            ChartHelper.setRefAttr(adjust,
                                    16236, doorData, index, tempadd);
                            flag = CommonKit.setFlagBit(flag, true, 0);
                            tempadd = new SeriesRefAttr(
                                    context,
                                    doorData.getData().getSheetId(),
                                    doorData.duplicate().size(),
                                    inRange.getStartRow() + 1,
                                    pos,
                                    inRange.getEndRow(),
                                    pos, false);
                            ChartHelper.setRefAttr(adjust,
                                    16238, doorData, index, tempadd);
                            flag = CommonKit.setFlagBit(flag, true, 2);

                            int up = pos + 1;
                            // The partner column is added only if it lies within the inner range's
                            // end column.
                            if (widget && (up <= inRange.getEndCol())) {
                                tempadd = new SeriesRefAttr(
                                        context,
                                        doorData.getData().getSheetId(),
                                        doorData.duplicate().size(),
                                        inRange.getStartRow() + 1,
                                        up,
                                        inRange.getEndRow(),
                                        up, false);
                                ChartHelper.setRefAttr(adjust,
                                        16239, doorData, index, tempadd);
                                flag = CommonKit.setFlagBit(flag, true, 3);
                            }
                        } else {
                            tempadd = new SeriesRefAttr(
                                    context,
                                    doorData.getData().getSheetId(),
                                    doorData.duplicate().size(),
                                    inRange.getStartRow(),
                                    pos,
                                    inRange.getEndRow(),
                                    pos, false);
                            ChartHelper.setRefAttr(adjust,
                                    16238, doorData, index, tempadd);
                            flag = CommonKit.setFlagBit(flag, true, 2);
                            int up = pos + 1;
                            if (widget && (up <= inRange.getEndCol())) {
                                tempadd = new SeriesRefAttr(
                                        context,
                                        doorData.getData().getSheetId(),
                                        doorData.duplicate().size(),
                                        inRange.getStartRow(),
                                        up,
                                        inRange.getEndRow(),
                                        up, false);
                                ChartHelper.setRefAttr(adjust,
                                        16239, doorData, index, tempadd);
                                flag = CommonKit.setFlagBit(flag, true, 3);
                            }
                        }
                        ChartHelper.setFlags(adjust, flag);
                        ChartUtil.commitWidths(doorData, index, adjust, true);
                    }
                    CommonKit.refreshBorders(doorData, index);
                    return true;
                }else {
                    return false;
                }
            }



        }else {
            return false;
        }
    }

}
