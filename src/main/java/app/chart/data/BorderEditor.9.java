package app.chart.data;

import emo.chart.dialog.wizard.ChartHelper;
import game.commonkit.CommonKit;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.system.AppContext2;

import app.attr.AdjustAttr;
import app.attr.CountAttr;
import app.attr.SeriesRefAttr;
import app.sheet.subtotal.AutoFilter;

public class BorderEditor {

    /**
     * Updates the series references after the source range was resized.
     *
     * @param appContext   the appContext
     * @param doorData     the doors interface
     * @param sheet        the sheet index
     * @param adjusts      the series attributes
     * @param seriesInRows true if the series are laid out in rows; otherwise in columns
     * @param history      the state holding the old and new source ranges
     *
     * @return true if any series reference was changed
     */
    public static boolean shiftRanges(AppContext2 appContext, DoorData doorData, int sheet,
            Object[] adjusts, boolean seriesInRows, AutoFilter history) {

        // history must be non-null even when adjusts or doorData is null, because it is read in
        // this condition. adjusts must also be non-empty, since element 0 is read unconditionally.
        if (adjusts != null && doorData != null && history.getSavedRange() != null) {

            // References are read from the first series only and used as the template for every
            // check below.
            AdjustAttr adjustAttr = (AdjustAttr) adjusts[0];
            SeriesRefAttr refZAttr = ChartHelper.getRefAttr(adjustAttr, 16237, doorData, sheet);
            SeriesRefAttr refXAttr = ChartHelper.getRefAttr(adjustAttr, 16236, doorData, sheet);
            SeriesRefAttr refYAttr = ChartHelper.getRefAttr(adjustAttr, 16238, doorData, sheet);

            boolean changed = false;
            int row = 0;
            int col = 0;
            int rowCol = 0;
            // Only the dimension that changed is measured. When the rows match, the column width
            // difference goes to col and rowCol stays 0. When the columns match, the row height
            // difference goes to row and rowCol becomes 1. When neither matches, both stay 0 and
            // rowCol stays 0.
            if (history.getSavedRange().getStartRow() == history.getRange().getStartRow()
                    && history.getSavedRange().getEndRow() == history.getRange().getEndRow()) {
                // Column mode
                col = history.getRange().getEndColumn() - history.getRange().getStartColumn()
                        - (history.getSavedRange().getEndColumn() - history.getSavedRange().getStartColumn());
                rowCol = 0;
            } else if (history.getSavedRange().getStartColumn() == history.getRange().getStartColumn()
                    && history.getSavedRange().getEndColumn() == history.getRange().getEndColumn()) {
                // Rows mode
                row = history.getRange().getEndRow() - history.getRange().getStartRow()
                        - (history.getSavedRange().getEndRow() - history.getSavedRange().getStartRow());
                rowCol = 1;
            }

            CellRange z = history.getContentRange();
            CellRange zIndexed = history.getInnerRange();
            CellRange overlapZ = (CellRange) history.getView().getRanges().get(0);
            int appMode = history.getMode();
            // In modes 1 and 3 the overlap range comes from the inner range and not from the first
            // view range. The appMode != -1 test is already implied by the equality checks.
            if (appMode != -1 && (appMode == 1 || appMode == 3)) {
                overlapZ = zIndexed;
            }

            // the chart type is kept in the high word of the attribute
            boolean isCandle = CommonKit.getAttrValue(doorData, sheet, 196608, 16209) >> 16 == 8;

            if (seriesInRows) {
                // Row layout with the columns resized. This applies only when z holds exactly one
                // row per existing series and the old reference agrees with z in one of three
                // ways: the start moved by col while the overlap starts at z, the end moved by col
                // while the overlap ends at z, or the column bounds are unchanged.
                if (refYAttr != null && rowCol == 0 && !isCandle && z.getEndRow() - z.getStartRow() + 1 == adjusts.length
                        && (z.getStartColumn() + col == refYAttr.getSecondaryIndexes()[0]
                        && z.getEndColumn() == refYAttr.getExtraIndexes()[0]
                        && overlapZ.getStartColumn() == z.getStartColumn()
                        || z.getStartColumn() == refYAttr.getSecondaryIndexes()[0]
                        && refYAttr.getExtraIndexes()[0] + col == z.getEndColumn()
                        && overlapZ.getEndColumn() == z.getEndColumn()
                        || z.getStartColumn() == refYAttr.getSecondaryIndexes()[0]
                        && z.getEndColumn() == refYAttr.getExtraIndexes()[0])) {
                    // Every existing series is stretched across the new column span of z, and its
                    // own row bounds are kept.
                    for (int i = 0; i < adjusts.length; i++) {
                        AdjustAttr adjustAttr1 = (AdjustAttr) adjusts[i];
                        SeriesRefAttr refAttr = ChartHelper.getRefAttr(adjustAttr1, 16238, doorData, sheet);
                        int flag = ChartHelper.getFlags(adjustAttr1);

                        // With labels present, every series gets the same 16237 reference, which
                        // is the first row of the inner range.
                        if (history.hasLabels()) {
                            ChartHelper.setRefAttr(adjustAttr1, 16237, doorData, sheet,
                                    new SeriesRefAttr(appContext, doorData.getData().getTitle(),
                                            doorData.duplicate().size(), zIndexed.getStartRow(),
                                            zIndexed.getStartColumn(), zIndexed.getStartRow(),
                                            zIndexed.getEndColumn(), false));
                            // Each reference that is set also sets its bit in the flags. Without
                            // this, the new reference would be stored but not marked as present.
                            flag = CommonKit.updateBorderFlags(flag, true, 1);
                        }
                        ChartHelper.setRefAttr(adjustAttr1, 16238, doorData, sheet,
                                new SeriesRefAttr(appContext, doorData.getData().getTitle(),
                                        doorData.duplicate().size(), refAttr.getPrimaryIndexes()[0],
                                        z.getStartColumn(), refAttr.getTertiaryIndexes()[0], z.getEndColumn(), false));
                        flag = CommonKit.updateBorderFlags(flag, true, 2);

                        if (isCandle) {
                            SeriesRefAttr refStartDataAttr =
                                    ChartHelper.getRefAttr(adjustAttr1, 16239, doorData, sheet);
                            if (refStartDataAttr != null) {
                                ChartHelper.setRefAttr(adjustAttr1, 16239, doorData, sheet,
                                        new SeriesRefAttr(appContext, doorData.getData().getTitle(),
                                                doorData.duplicate().size(), refStartDataAttr.getPrimaryIndexes()[0],
                                                z.getStartColumn(), refStartDataAttr.getTertiaryIndexes()[0],
                                                z.getEndColumn(), false));
                                flag = CommonKit.updateBorderFlags(flag, true, 3);
                            }
                        }
                        // The accumulated flags are written once, after all references for this
                        // series are set.
                        ChartHelper.setFlags(adjustAttr1, flag);
                    }
                    changed = true;
                }

                // A candle chart in row layout is always rebuilt from z when refYAttr exists, even
                // if the earlier block already changed the series. Two handlers are attached
                // before the new series are generated.
                if (refYAttr != null && isCandle) {
                    BinderImpl.attachHandler(doorData, sheet, 196608, -1, -1, 16210, false);
                    BinderImpl.attachHandler(doorData, sheet, 196608, -1, -1, 16208, false);

                    // two rows make one series
                    int rows = z.getEndRow() - z.getStartRow() + 1;
                    // Rounds up so an odd row count still gets a group of its own; for example 5
                    // rows give 5/2 + 5%2 = 3 groups, and the last group has only one row.
                    int groupCount = rows / 2 + rows % 2;
                    for (int index = 0; index < groupCount; index++) {
                        AdjustAttr adjustAttr1 = new AdjustAttr();
                        int flag = ChartHelper.getFlags(adjustAttr1);

                        // The first column of each row pair supplies 16236 only when a 16236
                        // reference existed before. The data then starts one column to the right.
                        if (refXAttr != null) {
                            ChartHelper.setRefAttr(adjustAttr1, 16236, doorData, sheet,
                                    new SeriesRefAttr(appContext, doorData.getData().getTitle(),
                                            doorData.duplicate().size(), z.getStartRow() + 2 * index,
                                            z.getStartColumn(), z.getStartRow() + 2 * index, z.getStartColumn(),
                                            false));
                            flag = CommonKit.updateBorderFlags(flag, true, 0);
                        }
                        if (history.hasLabels()) {
                            ChartHelper.setRefAttr(adjustAttr1, 16237, doorData, sheet,
                                    new SeriesRefAttr(appContext, doorData.getData().getTitle(),
                                            doorData.duplicate().size(), zIndexed.getStartRow(),
                                            (refXAttr != null ? z.getStartColumn() + 1 : z.getStartColumn()),
                                            zIndexed.getStartRow(), z.getEndColumn(), false));
                            flag = CommonKit.updateBorderFlags(flag, true, 1);
                        }
                        ChartHelper.setRefAttr(adjustAttr1, 16238, doorData, sheet,
                                new SeriesRefAttr(appContext, doorData.getData().getTitle(),
                                        doorData.duplicate().size(), z.getStartRow() + 2 * index,
                                        (refXAttr != null ? z.getStartColumn() + 1 : z.getStartColumn()),
                                        z.getStartRow() + 2 * index, z.getEndColumn(), false));
                        flag = CommonKit.updateBorderFlags(flag, true, 2);

                        // The second row of a pair exists only when the row count allows it; in
                        // the last group of an odd row count this check fails and no 16239
                        // reference is written for that group.
                        if ((z.getStartRow() + 2 * index + 1) <= z.getEndRow()) {
                            ChartHelper.setRefAttr(adjustAttr1, 16239, doorData, sheet,
                                    new SeriesRefAttr(appContext, doorData.getData().getTitle(),
                                            doorData.duplicate().size(), z.getStartRow() + 2 * index + 1,
                                            z.getStartColumn(), z.getStartRow() + 2 * index + 1, z.getEndColumn(),
                                            false));
                            flag = CommonKit.updateBorderFlags(flag, true, 3);
                        }
                        ChartHelper.setFlags(adjustAttr1, flag);

                        // true here and false for the single added series below; the flag is
                        // passed through to generalFormatter as given.
                        BinderImpl.generalFormatter(doorData, sheet, adjustAttr1, true);
                    }
                    changed = true;
                }

                // Rows were added in row layout. The new height of z must equal the existing
                // series count plus row, and the old reference must already span all of z's
                // columns.
                if (refYAttr != null && rowCol != 0 && !isCandle
                        && z.getEndRow() - z.getStartRow() + 1 == adjusts.length + row
                        && refYAttr.getSecondaryIndexes()[0] == z.getStartColumn()
                        && refYAttr.getExtraIndexes()[0] == z.getEndColumn()) {
                    // rows were added: one new series for each
                    for (int i = 0; i < row; i++) {
                        AdjustAttr adjustAttr1 = new AdjustAttr();
                        int flag = ChartHelper.getFlags(adjustAttr1);

                        // Each new series takes one row of the overlap area, from its top, across
                        // the column span of the old reference.
                        ChartHelper.setRefAttr(adjustAttr1, 16238, doorData, sheet,
                                new SeriesRefAttr(appContext, doorData.getData().getTitle(),
                                        doorData.duplicate().size(), overlapZ.getStartRow() + i,
                                        refYAttr.getSecondaryIndexes()[0], overlapZ.getStartRow() + i,
                                        refYAttr.getExtraIndexes()[0], false));
                        ChartHelper.setFlags(adjustAttr1, CommonKit.updateBorderFlags(flag, true, 2));

                        BinderImpl.generalFormatter(doorData, sheet, adjustAttr1, false);
                    }

                    // Both lists are fetched after the new series exist, so the renumbering below
                    // covers the added series as well.
                    Object[] refZ = BinderImpl.fetchRefs(doorData, sheet, 720896);
                    Object[] notes = BinderImpl.fetchRefs(doorData, sheet, 655360);

                    // tempIndex counts only the series at or before the end of the area. That way
                    // the renumbered series continue right after the ones kept above it.
                    int tempIndex = 0;
                    // notes[i] is assumed to belong to refZ[i]. If notes is shorter than refZ,
                    // this loop throws ArrayIndexOutOfBoundsException.
                    for (int i = 0; i < refZ.length; i++) {
                        AdjustAttr item = (AdjustAttr) refZ[i];
                        CountAttr noteItem = (CountAttr) notes[i];
                        SeriesRefAttr refAttr = ChartHelper.getRefAttr(item, 16238, doorData, sheet);

                        if (history.hasLabels()) {
                            int flag = ChartHelper.getFlags(item);
                            ChartHelper.setRefAttr(item, 16237, doorData, sheet,
                                    new SeriesRefAttr(appContext, doorData.getData().getTitle(),
                                            doorData.duplicate().size(), zIndexed.getStartRow(),
                                            zIndexed.getStartColumn(), zIndexed.getStartRow(),
                                            zIndexed.getEndColumn(), false));
                            ChartHelper.setFlags(item, CommonKit.updateBorderFlags(flag, true, 1));
                        }

                        // Series above the resized area keep their index but still consume a slot
                        // in tempIndex. Series inside the area are renumbered sequentially after
                        // them. Series below it move down by the number of added rows. For
                        // example, with row = 2, a series at index 5 below the area becomes 7.
                        if (refAttr.getPrimaryIndexes()[0] < overlapZ.getStartRow()) {
                            item.setValue(item.getValue());
                            noteItem.setValue(noteItem.getValue());
                            tempIndex++;
                        }
                        else if (refAttr.getPrimaryIndexes()[0] > overlapZ.getEndRow()) {
                            item.setValue(item.getValue() + row);
                            noteItem.setValue(noteItem.getValue() + row);
                        }
                        else {
                            item.setValue(tempIndex);
                            noteItem.setValue(tempIndex);
                            tempIndex++;
                        }
                    }
                    // notes is released before refZ, in the reverse order of fetching. The
                    // attribute write below reads the CountAttr values after release, so it relies
                    // on notes still being usable at that point.
                    BinderImpl.releaseRefs(notes, 655360);
                    BinderImpl.releaseRefs(refZ, 720896);

                    // Writes each adjusted count back by position i. Because of this, notes must
                    // keep the same order and length as refZ.
                    for (int i = 0; i < notes.length; i++) {
                        CommonKit.setAttrIndexed(doorData, sheet, 655360, i, 16244, ((CountAttr) notes[i]).getValue());
                    }

                    // Returns immediately, skipping any later checks in this branch, because this
                    // case was fully handled here.
                    return true;
                }
            } else {
                // Column layout with the rows resized. The test mirrors the row-layout case: the
                // start moved by row while the overlap starts at z, the end moved by row while the
                // overlap ends at z, or the row bounds are unchanged.
                if (refYAttr != null && rowCol != 0
                        && (z.getStartRow() + row == refYAttr.getPrimaryIndexes()[0]
                        && z.getEndRow() == refYAttr.getTertiaryIndexes()[0]
                        && overlapZ.getStartRow() == z.getStartRow()
                        || z.getStartRow() == refYAttr.getPrimaryIndexes()[0]
                        && refYAttr.getTertiaryIndexes()[0] + row == z.getEndRow()
                        && overlapZ.getEndRow() == z.getEndRow()
                        || z.getStartRow() == refYAttr.getPrimaryIndexes()[0]
                        && z.getEndRow() == refYAttr.getTertiaryIndexes()[0])) {
                    for (int i = 0; i < adjusts.length; i++) {
                        AdjustAttr adjustAttr1 = (AdjustAttr) adjusts[i];
                        SeriesRefAttr refAttr = ChartHelper.getRefAttr(adjustAttr1, 16238, doorData, sheet);
                        int flag = ChartHelper.getFlags(adjustAttr1);

                        if (isCandle) {
                            // When refZAttr exists, the first column of z holds that reference and
                            // not data, so one column is left out of the count.
                            int columns = refZAttr == null
                                    ? z.getEndColumn() - z.getStartColumn() + 1
                                    : z.getEndColumn() - z.getStartColumn();
                            // Same rounding as the row case; for example 7 data columns give 4
                            // groups. When refZAttr exists, its first column is excluded from the
                            // count.
                            int groupCount = columns / 2 + columns % 2;
                            // 16236 is filled from the label row only when no series had one
                            // before and there is one series per column pair.
                            if (history.hasLabels() && refXAttr == null && adjusts.length == groupCount) {
                                ChartHelper.setRefAttr(adjustAttr1, 16236, doorData, sheet,
                                        new SeriesRefAttr(appContext, doorData.getData().getTitle(),
                                                doorData.duplicate().size(), zIndexed.getStartRow(),
                                                refAttr.getSecondaryIndexes()[0], zIndexed.getStartRow(),
                                                refAttr.getExtraIndexes()[0], false));
                                flag = CommonKit.updateBorderFlags(flag, true, 0);
                            }
                            // The shared refZAttr keeps its own columns and takes the new row
                            // bounds of z.
                            if (refZAttr != null) {
                                ChartHelper.setRefAttr(adjustAttr1, 16237, doorData, sheet,
                                        new SeriesRefAttr(appContext, doorData.getData().getTitle(),
                                                doorData.duplicate().size(), z.getStartRow(),
                                                refZAttr.getSecondaryIndexes()[0], z.getEndRow(),
                                                refZAttr.getExtraIndexes()[0], false));
                                flag = CommonKit.updateBorderFlags(flag, true, 1);
                            }
                            // The series data keeps its columns and is stretched over the new row
                            // bounds of z.
                            ChartHelper.setRefAttr(adjustAttr1, 16238, doorData, sheet,
                                    new SeriesRefAttr(appContext, doorData.getData().getTitle(),
                                            doorData.duplicate().size(), z.getStartRow(),
                                            refAttr.getSecondaryIndexes()[0], z.getEndRow(),
                                            refAttr.getExtraIndexes()[0], false));
                            flag = CommonKit.updateBorderFlags(flag, true, 2);
                            SeriesRefAttr refStartDataAttr = ChartHelper.getRefAttr(adjustAttr1, 16239, doorData, sheet);
                            if (refStartDataAttr != null) {
                                ChartHelper.setRefAttr(adjustAttr1, 16239, doorData, sheet,
                                        new SeriesRefAttr(appContext, doorData.getData().getTitle(),
                                                doorData.duplicate().size(), z.getStartRow(),
                                                refStartDataAttr.getSecondaryIndexes()[0], z.getEndRow(),
                                                refStartDataAttr.getExtraIndexes()[0], false));
                                flag = CommonKit.updateBorderFlags(flag, true, 3);
                            }
                        } else {
                            // Without candles, 16236 is filled only when there is one series per
                            // column of z.
                            if (history.hasLabels() && refXAttr == null
                                    && adjusts.length == z.getEndColumn() - z.getStartColumn() + 1) {
                                ChartHelper.setRefAttr(adjustAttr1, 16236, doorData, sheet,
                                        new SeriesRefAttr(appContext, doorData.getData().getTitle(),
                                                doorData.duplicate().size(), zIndexed.getStartRow(),
                                                refAttr.getSecondaryIndexes()[0], zIndexed.getStartRow(),
                                                refAttr.getExtraIndexes()[0], false));
                                flag = CommonKit.updateBorderFlags(flag, true, 0);
                            }
                            if (refZAttr != null) {
                                ChartHelper.setRefAttr(adjustAttr1, 16237, doorData, sheet,
                                        new SeriesRefAttr(appContext, doorData.getData().getTitle(),
                                                doorData.duplicate().size(), z.getStartRow(),
                                                refZAttr.getSecondaryIndexes()[0], z.getEndRow(),
                                                refZAttr.getExtraIndexes()[0], false));
                                flag = CommonKit.updateBorderFlags(flag, true, 1);
                            }
                            ChartHelper.setRefAttr(adjustAttr1, 16238, doorData, sheet,
                                    new SeriesRefAttr(appContext, doorData.getData().getTitle(),
                                            doorData.duplicate().size(), z.getStartRow(),
                                            refAttr.getSecondaryIndexes()[0], z.getEndRow(),
                                            refAttr.getExtraIndexes()[0], false));
                            flag = CommonKit.updateBorderFlags(flag, true, 2);
                        }
                        ChartHelper.setFlags(adjustAttr1, flag);
                    }
                    changed = true;
                }

                // Computed for every column-layout call, including non-candle charts, because
                // dataLength below reads the last series and needs adjusts to be non-empty.
                int columns = refZAttr == null
                        ? z.getEndColumn() - z.getStartColumn() + 1
                        : z.getEndColumn() - z.getStartColumn();
                int groupCount = columns / 2 + columns % 2;
                // Expected column count of the existing candle data. Each series covers two
                // columns, so 3 series with 16239 set on the last one give 3*2 + col. Without
                // 16239 on the last one its second column is missing, giving 3*2 - 1 + col.
                int dataLength = ChartHelper.getRefAttr((AdjustAttr) adjusts[adjusts.length - 1], 16239, doorData,
                        sheet) != null ? adjusts.length * 2 + col : adjusts.length * 2 - 1 + col;

                if (isCandle && refYAttr != null && rowCol == 0
                        && refYAttr.getPrimaryIndexes()[0] == z.getStartRow()
                        && refYAttr.getTertiaryIndexes()[0] == z.getEndRow() && dataLength == columns) {
                    BinderImpl.attachHandler(doorData, sheet, 196608, -1, -1, 16210, false);
                    BinderImpl.attachHandler(doorData, sheet, 196608, -1, -1, 16208, false);

                    // Data starts one column to the right when the first column is taken by the
                    // refZAttr reference. Pairs are then counted from that column.
                    int startColumnIndex = refZAttr == null ? z.getStartColumn() : z.getStartColumn() + 1;
                    for (int index = 0; index < groupCount; index++) {
                        AdjustAttr adjustAttr1 = new AdjustAttr();
                        int flag = ChartHelper.getFlags(adjustAttr1);

                        // In the rebuild, 16237 is the first column of z spanning all rows, and it
                        // is shared by every group.
                        if (refZAttr != null) {
                            ChartHelper.setRefAttr(adjustAttr1, 16237, doorData, sheet,
                                    new SeriesRefAttr(appContext, doorData.getData().getTitle(),
                                            doorData.duplicate().size(), z.getStartRow(), z.getStartColumn(),
                                            z.getEndRow(), z.getStartColumn(), false));
                            flag = CommonKit.updateBorderFlags(flag, true, 1);
                        }
                        if (history.hasLabels()) {
                            ChartHelper.setRefAttr(adjustAttr1, 16236, doorData, sheet,
                                    new SeriesRefAttr(appContext, doorData.getData().getTitle(),
                                            doorData.duplicate().size(), zIndexed.getStartRow(),
                                            startColumnIndex + 2 * index, zIndexed.getStartRow(),
                                            startColumnIndex + 2 * index, false));
                            flag = CommonKit.updateBorderFlags(flag, true, 0);
                        }
                        ChartHelper.setRefAttr(adjustAttr1, 16238, doorData, sheet,
                                new SeriesRefAttr(appContext, doorData.getData().getTitle(),
                                        doorData.duplicate().size(), z.getStartRow(), startColumnIndex + 2 * index,
                                        z.getEndRow(), startColumnIndex + 2 * index, false));
                        flag = CommonKit.updateBorderFlags(flag, true, 2);

                        // The second column of the last pair may fall outside z when the data
                        // column count is odd. In that case the series is left without a 16239
                        // reference.
                        if ((startColumnIndex + 2 * index + 1) <= z.getEndColumn()) {
                            ChartHelper.setRefAttr(adjustAttr1, 16239, doorData, sheet,
                                    new SeriesRefAttr(appContext, doorData.getData().getTitle(),
                                            doorData.duplicate().size(), z.getStartRow(),
                                            startColumnIndex + 2 * index + 1, z.getEndRow(),
                                            startColumnIndex + 2 * index + 1, false));
                            flag = CommonKit.updateBorderFlags(flag, true, 3);
                        }
                        ChartHelper.setFlags(adjustAttr1, flag);

                        BinderImpl.generalFormatter(doorData, sheet, adjustAttr1, true);
                    }
                    changed = true;
                }

                // Columns were added in column layout. The existing series count plus col must
                // equal the new width of z, and the old reference must cover the full row span of
                // z.
                if (refYAttr != null && rowCol == 0 && !isCandle
                        && refYAttr.getPrimaryIndexes()[0] == z.getStartRow()
                        && refYAttr.getTertiaryIndexes()[0] == z.getEndRow()
                        && adjusts.length + col == z.getEndColumn() - z.getStartColumn() + 1) {
                    // appMode 1 adds a single series at the end column and ignores col. Every
                    // other mode adds col series, starting at the first column of the area.
                    if (appMode == 1) {
                        AdjustAttr adjustAttr1 = new AdjustAttr();
                        int flag = ChartHelper.getFlags(adjustAttr1);

                        ChartHelper.setRefAttr(adjustAttr1, 16238, doorData, sheet,
                                new SeriesRefAttr(appContext, doorData.getData().getTitle(),
                                        doorData.duplicate().size(), refYAttr.getPrimaryIndexes()[0],
                                        overlapZ.getEndColumn(), refYAttr.getTertiaryIndexes()[0],
                                        overlapZ.getEndColumn(), false));
                        ChartHelper.setFlags(adjustAttr1, CommonKit.updateBorderFlags(flag, true, 2));

                        BinderImpl.generalFormatter(doorData, sheet, adjustAttr1, false);

                        Object[] refZ = BinderImpl.fetchRefs(doorData, sheet, 720896);
                        Object[] notes = BinderImpl.fetchRefs(doorData, sheet, 655360);

                        int index = 0;
                        for (int i = 0; i < refZ.length; i++) {
                            AdjustAttr item = (AdjustAttr) refZ[i];
                            CountAttr noteItem = (CountAttr) notes[i];
                            SeriesRefAttr refAttr = ChartHelper.getRefAttr(item, 16238, doorData, sheet);

                            if (history.hasLabels()) {
                                int itemFlag = ChartHelper.getFlags(item);
                                ChartHelper.setRefAttr(item, 16236, doorData, sheet,
                                        new SeriesRefAttr(appContext, doorData.getData().getTitle(),
                                                doorData.duplicate().size(), zIndexed.getStartRow(),
                                                refAttr.getSecondaryIndexes()[0], zIndexed.getStartRow(),
                                                refAttr.getExtraIndexes()[0], false));
                                ChartHelper.setFlags(item, CommonKit.updateBorderFlags(itemFlag, true, 0));
                            }

                            // In appMode 1, exactly one series is added at the end column of the
                            // area, and every series is renumbered 0, 1, 2 in fetch order, with no
                            // regard to position.
                            item.setValue(index);
                            noteItem.setValue(index);
                            index++;
                        }
                        BinderImpl.releaseRefs(notes, 655360);
                        BinderImpl.releaseRefs(refZ, 720896);

                        for (int i = 0; i < notes.length; i++) {
                            CommonKit.setAttrIndexed(doorData, sheet, 655360, i, 16244,
                                    ((CountAttr) notes[i]).getValue());
                        }
                    }
                    else {
                        // columns were added: one new series for each
                        for (int i = 0; i < col; i++) {
                            AdjustAttr adjustAttr1 = new AdjustAttr();
                            int flag = ChartHelper.getFlags(adjustAttr1);

                            // Each added series takes one column of the overlap area, starting at
                            // its left edge, over the row span of the old reference.
                            ChartHelper.setRefAttr(adjustAttr1, 16238, doorData, sheet,
                                    new SeriesRefAttr(appContext, doorData.getData().getTitle(),
                                            doorData.duplicate().size(), refYAttr.getPrimaryIndexes()[0],
                                            overlapZ.getStartColumn() + i, refYAttr.getTertiaryIndexes()[0],
                                            overlapZ.getStartColumn() + i, false));
                            ChartHelper.setFlags(adjustAttr1, CommonKit.updateBorderFlags(flag, true, 2));

                            BinderImpl.generalFormatter(doorData, sheet, adjustAttr1, false);
                        }

                        Object[] refZ = BinderImpl.fetchRefs(doorData, sheet, 720896);
                        Object[] notes = BinderImpl.fetchRefs(doorData, sheet, 655360);

                        int index = 0;
                        for (int i = 0; i < refZ.length; i++) {
                            AdjustAttr item = (AdjustAttr) refZ[i];
                            CountAttr noteItem = (CountAttr) notes[i];
                            SeriesRefAttr refAttr = ChartHelper.getRefAttr(item, 16238, doorData, sheet);

                            if (history.hasLabels()) {
                                int itemFlag = ChartHelper.getFlags(item);
                                ChartHelper.setRefAttr(item, 16236, doorData, sheet,
                                        new SeriesRefAttr(appContext, doorData.getData().getTitle(),
                                                doorData.duplicate().size(), zIndexed.getStartRow(),
                                                refAttr.getSecondaryIndexes()[0], zIndexed.getStartRow(),
                                                refAttr.getExtraIndexes()[0], false));
                                ChartHelper.setFlags(item, CommonKit.updateBorderFlags(itemFlag, true, 0));
                            }

                            // Column-wise counterpart of the row renumbering. Series left of the
                            // area keep their index, series inside it are renumbered from index,
                            // and series to the right shift by col.
                            if (refAttr.getSecondaryIndexes()[0] < overlapZ.getStartColumn()) {
                                item.setValue(item.getValue());
                                noteItem.setValue(noteItem.getValue());
                                index++;
                            }
                            else if (refAttr.getSecondaryIndexes()[0] > overlapZ.getEndColumn()) {
                                item.setValue(item.getValue() + col);
                                noteItem.setValue(noteItem.getValue() + col);
                            }
                            else {
                                item.setValue(index);
                                noteItem.setValue(index);
                                index++;
                            }
                        }
                        BinderImpl.releaseRefs(notes, 655360);
                        BinderImpl.releaseRefs(refZ, 720896);

                        for (int i = 0; i < notes.length; i++) {
                            CommonKit.setAttrIndexed(doorData, sheet, 655360, i, 16244,
                                    ((CountAttr) notes[i]).getValue());
                        }
                    }
                    changed = true;
                }
            }
            // Returns true if any block above changed or added a series.
            return changed;
        }

        return false;
    }

    /**
     * Fills or clears the series name and category references.
     *
     * @param appContext the appContext
     * @param doorData   the doors interface
     * @param sheet      the sheet index
     * @param adjusts    the series attributes
     * @param z          the source ranges
     * @param target     the target ranges
     * @param isClear    true if the references overlapping the target are cleared
     * @param merge      true to fill the category reference; otherwise the series name reference
     *
     * @return true if any series reference was changed
     */
    public static boolean fillRanges(AppContext2 appContext, DoorData doorData, int sheet,
            Object[] adjusts, CellRange[] z, CellRange[] target, boolean isClear, boolean merge) {

        // With null adjusts or doorData nothing is changed and false is returned.
        if (adjusts != null && doorData != null) {
            boolean changed = false;

            if (isClear) {
                // Clear mode looks only at target[0]. It checks the single row just above it and
                // removes a series' 16236 reference, or failing that its 16237 reference, when
                // classifyOverlap returns 2.
                for (int index = 0; index < adjusts.length; index++) {
                    AdjustAttr adjustAttr = (AdjustAttr) adjusts[index];
                    SeriesRefAttr refXAttr = ChartHelper.getRefAttr(adjustAttr, 16236, doorData, sheet);
                    SeriesRefAttr refYAttr = ChartHelper.getRefAttr(adjustAttr, 16237, doorData, sheet);

                    if (refXAttr != null) {
                        // The row above the target may be -1 when the target starts at row 0.
                        CellRange targetX = new CellRange(target[0].getStartRow() - 1, target[0].getStartColumn(),
                                target[0].getStartRow() - 1, target[0].getEndColumn());
                        for (int i = 0; i < refXAttr.getPrimaryIndexes().length; i++) {
                            // Once the reference is removed, the loop still continues over the
                            // remaining indexes of the old refXAttr, so changed can be set again;
                            // the outcome stays the same.
                            if (classifyOverlap(refXAttr, targetX, i, Boolean.valueOf(false), Boolean.valueOf(false)) == 2) {
                                ChartHelper.setFlags(adjustAttr,
                                        CommonKit.updateBorderFlags(ChartHelper.getFlags(adjustAttr), false, 0));
                                ChartHelper.setRefAttr(adjustAttr, 16236, doorData, sheet, null);
                                ChartHelper.clearLeft(doorData, adjustAttr, null);
                                changed = true;
                            }
                        }
                    }
                    else if (refYAttr != null) {
                        CellRange targetY = new CellRange(target[0].getStartRow() - 1, target[0].getStartColumn(),
                                target[0].getStartRow() - 1, target[0].getEndColumn());
                        for (int i = 0; i < refYAttr.getPrimaryIndexes().length; i++) {
                            if (classifyOverlap(refYAttr, targetY, i, Boolean.valueOf(false), Boolean.valueOf(false)) == 2) {
                                ChartHelper.setFlags(adjustAttr,
                                        CommonKit.updateBorderFlags(ChartHelper.getFlags(adjustAttr), false, 1));
                                ChartHelper.setRefAttr(adjustAttr, 16237, doorData, sheet, null);
                                ChartHelper.clearTop(doorData, adjustAttr, null);
                                changed = true;
                            }
                        }
                    }
                }
                return changed;
            }

            // Fill mode never overwrites a reference that already exists. It fills only a missing
            // one of the kind selected by merge.
            for (int index = 0; index < adjusts.length; index++) {
                AdjustAttr adjustAttr = (AdjustAttr) adjusts[index];
                SeriesRefAttr refXAttr = ChartHelper.getRefAttr(adjustAttr, 16236, doorData, sheet);
                SeriesRefAttr refYAttr = ChartHelper.getRefAttr(adjustAttr, 16237, doorData, sheet);

                if (refXAttr == null && !merge) {
                    // Each series gets the single cell of the target's first row at its own
                    // position, so series index 0 takes the first target column. If there are more
                    // series than target columns, the cells run past the target's end.
                    ChartHelper.setRefAttr(adjustAttr, 16236, doorData, sheet,
                            new SeriesRefAttr(appContext, doorData.getData().getTitle(),
                                    doorData.duplicate().size(), target[0].getStartRow(),
                                    target[0].getStartColumn() + index, target[0].getStartRow(),
                                    target[0].getStartColumn() + index, false));
                    ChartHelper.setFlags(adjustAttr,
                            CommonKit.updateBorderFlags(ChartHelper.getFlags(adjustAttr), true, 0));
                    changed = true;
                }
                else if (refYAttr == null && merge) {
                    // For merge, every missing 16237 gets the same target's first row across its
                    // full width.
                    ChartHelper.setRefAttr(adjustAttr, 16237, doorData, sheet,
                            new SeriesRefAttr(appContext, doorData.getData().getTitle(),
                                    doorData.duplicate().size(), target[0].getStartRow(),
                                    target[0].getStartColumn(), target[0].getStartRow(),
                                    target[0].getEndColumn(), false));
                    ChartHelper.setFlags(adjustAttr,
                            CommonKit.updateBorderFlags(ChartHelper.getFlags(adjustAttr), true, 1));
                    changed = true;
                }
            }
            return changed;
        }

        return false;
    }
}
