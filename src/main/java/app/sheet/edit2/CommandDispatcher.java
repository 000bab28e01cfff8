/*
 * Applies one encoded spreadsheet command to a host view, picking a private handler by the
 * character at CellSyncSender.OP_INDEX of the payload string. Most handlers run the payload
 * through CellSyncSender.parseCellPayload and read keys[0] as sheet indexes, keys[1] as inclusive
 * rectangles laid out {left, top, right, bottom}, and keys[2] as a short config string. They
 * decode that string with DoorsUtil.decodePair for two-char numbers or read single chars raw. The
 * result then goes to the host, a sheet or a helper class. Clipboard-based handlers wrap their
 * work in ClipItemFactory.setClipBusy(true) and setClipBusy(false). Three small converters at the
 * end turn index lists and rectangles into sheet arrays and CellRange collections.
 */
package app.sheet.edit2;

import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.ConfigStore;
import emo.doors.DoorsUtil;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetSelection;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.SheetCopier;
import emo.spreadsheet.SheetHelper;
import emo.spreadsheet.SheetImpl;
import emo.spreadsheet.WorkbookImpl;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import app.attrs.Searcher;
import app.dalsavia.CellSyncSender;
import app.format2.CellStyle2;
import app.hyperlink.dialog.BorderState;
import app.sheet.autofilter.AutoFilterContext;
import app.range.model.AutoFilterRange;
import app.sheet.calc.deps.DependencyUpdater;
import app.sheet.calc.eval.FormulaResolver;
import sheet.formula.text.token.FormulaToken;
import app.filter.dialog.ConditionState;
import app.sheet.data.filter.FilterEngine;
import app.sheet.input.SheetDataHandler;
import app.sheet.cells.FillTaskBase;
import app.sheet.format.SheetFormatAction;
import app.sheet.paste.CellClipboardOps;
import app.sheet.paste.CellDragDrop;
import app.sheet.edit2.ops.CellLinker;
import app.sheet.paste.CellPaster;
import app.sheet.paste.CellPaster2;
import app.sheet.paste.CellPaster3;
import app.sheet.paste.CellRegionHelper;
import app.sheet.paste.ClipItemFactory;
import app.sheet.paste.CopyCommandFactory;
import app.sheet.paste.ClipboardPaste;
import app.sheet.edit2.ops.RangeFiller;
import app.names.CellRangeObject;
import app.sheet.edit2.tools.FillLockHelper;
import app.sheet.fill.RangeHighlighter;
import app.sheet.edit2.tools.SequenceFiller;
import app.sheet.objects.ObjectPaster;
import app.sheet.border.BorderCommand;
import app.pivot.style2.BorderPainter;

import java.util.Vector;

/**
 * Has no fields, so all state touched by a command lives in the host view, its sheets and the
 * static helpers it calls.
 */
public final class CommandDispatcher {

    /**
     * The data argument's expected type depends on the op. The four int arguments matter only for
     * ops 21 and 23 and for 'G' and 'P', which read columnCount as a count or a skip flag. Any op
     * character without a case falls to default and the command is dropped.
     */
    public static void applyCommand(SpreadsheetView host, String payload, Object data, int startColumn, int startRow, int columnCount, int rowCount) {
        if (host == null) {
            return;
        }
        // Runs before the switch, so every command pays for this pass, including ones later
        // dropped by default. Each sheet in both the sheet list and the worksheet list gets its
        // style holder reapplied, and a null list counts as size zero.
        if (host.needsStyleRefresh()) {
            Vector list = host.getSheets();
            int size = list != null ? list.size() : 0;
            for (int i = 0; i < size; i++) {
                SheetModel2 sheet = (SheetModel2) list.get(i);
                Searcher.applyHolder(sheet, SheetUtils.getCellStyleHolder(sheet));
            }
            Vector refs = host.getWorkSheetList();
            int count = refs != null ? refs.size() : 0;
            for (int i = 0; i < count; i++) {
                SheetModel2 sheet = (SheetModel2) refs.get(i);
                Searcher.applyHolder(sheet, SheetUtils.getCellStyleHolder(sheet));
            }
        }
        // Codes 4, 5, 14, 16 to 19 and 24 to 29, like any printable character without a case, fall
        // to default.
        switch (payload.charAt(CellSyncSender.OP_INDEX)) {
            case (char) 0:
                writeCellValues(host, payload, data);
                return;
            case (char) 1:
                applyRangeFormat(host, payload, data);
                return;
            case (char) 2:
                fillCellStyles(host, payload, data);
                return;
            case (char) 3:
                applyRangeEffect(host, payload);
                return;
            case (char) 6:
                setRangeFlag(host, payload);
                return;
            case (char) 7:
                setRangeFlagAll(host, payload);
                return;
            case (char) 8:
                setRangesLocked(host, payload, data);
                return;
            case (char) 9:
                setRangesHidden(host, payload, data);
                return;
            case (char) 10:
                applyRangeStyle(host, payload, data);
                return;
            case (char) 11:
                applyRangeNumberFormat(host, payload, data);
                return;
            case (char) 12:
                setRangeValues(host, payload, data);
                return;
            case (char) 13:
                toggleRangeMerge(host, payload);
                return;
            case (char) 15:
                applyRangeLayout(host, payload, data);
                return;
            case (char) 20:
                refreshRanges(host, payload);
                return;
            case (char) 21:
                applyRangeRefresh(host, payload, startColumn, startRow, columnCount, rowCount);
                return;
            case (char) 22:
                setRangeLinks(host, payload);
                return;
            case (char) 23:
                setActiveCell(host, payload, startColumn, startRow);
                return;
            case (char) 30:
                setRangeBorders(host, payload);
                return;
            case (char) 31:
                setRangeBorderStyle(host, payload);
                return;
            case '(':
                setGridLines(host, payload);
                return;
            case ')':
                addGridRanges(host, payload);
                return;
            case '*':
                clearRangeText(host, payload);
                return;
            case '2':
                setDataRow(host, payload);
                return;
            case '3':
                linkCells(host, payload);
                return;
            case '4':
                setColumnWidths(host, payload);
                return;
            case '5':
                hideRows(host, payload);
                return;
            case '6':
                linkSharedCells(host, payload);
                return;
            case '7':
                attachListener(host, payload);
                return;
            case '8':
                applyFilter(host, payload, data);
                return;
            case '<':
                applyCellFormat(host, payload);
                return;
            case '=':
                applyTextFormat(host, payload);
                return;
            case '>':
                applyBorderStyle(host, payload);
                return;
            case '?':
                applyLineStyle(host, payload);
                return;
            case '@':
                applyRangeCopyFormat(host, payload);
                return;
            case 'F':
                pasteClip(host, payload);
                return;
            case 'G':
                setCellText(host, payload, startColumn, startRow, columnCount);
                return;
            case 'H':
                pasteSpecial(host, payload);
                return;
            case 'I':
                pasteClipFormatted(host, payload);
                return;
            case 'J':
                pasteClipValues(host, payload);
                return;
            case 'P':
                applyCellStyleSet(host, payload, columnCount);
                return;
            case 'Q':
                applyRangeBlocks(host, payload, data);
                return;
            case 'R':
                applyChartSetting(host, payload, data);
                return;
            case 'Z':
                pasteClipRange(host, payload);
                return;
            case '[':
                setCellFlag(host, payload);
                return;
            case '\\':
                setRowVisible(host, payload);
                return;
            case ']':
                applyCellAction(host, payload, data);
                return;
            case '^':
                applyImage(host, data);
                return;
            case '_':
                clearRanges(host, payload);
                return;
            case 'a':
                clearRangeContent(host, payload);
                return;
            case 'b':
                // Forwards the selection to whatever entry the host holds under key 30. When no
                // entry is registered the command has no effect.
                RangeHighlighter handler = (RangeHighlighter) host.findEntry(30);
                if (handler != null) {
                    handler.selectionReceived(host, payload, data);
                }
                return;
            default:
                return;
        }
    }

    /**
     * Despite the name, puts the BorderState argument on every rectangle of every listed sheet
     * through setRangeBorder, with a null last argument. Any argument that is neither a
     * BorderState nor null fails the cast with ClassCastException.
     */
    private static void fillCellStyles(SpreadsheetView host, String command, Object argument) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        int[] sheetIndexes = (int[]) keys[0];
        int[][] area = (int[][]) keys[1];
        for (int i = 0; i < sheetIndexes.length; i++) {
            SheetModel2 sheet = host.getSheetByIndex(sheetIndexes[i]);
            for (int j = 0; j < area.length; j++) {
                sheet.setRangeBorder(area[j][0], area[j][1], area[j][2], area[j][3], (BorderState) argument, null);
            }
        }
    }

    /**
     * Writes one value into every cell of every rectangle on every listed sheet. Each cell change
     * goes to the change tracker, and the optional style is applied per cell. Each rectangle is
     * then marked dirty and its dependent formulas are updated as a whole.
     */
    private static void writeCellValues(SpreadsheetView host, String command, Object argument) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        int[] sheetIndexes = (int[]) keys[0];
        int[][] area = (int[][]) keys[1];
        // The busy flag spans the whole write loop and is cleared only after the last sheet.
        ClipItemFactory.setClipBusy(true);
        CellStyle2 style = null;
        // A packed argument holds the value in pair[0], an optional CellStyle2 in pair[1] and
        // formula tokens in pair[2]. The tokens are loaded into the value first, and only then is
        // the argument replaced by the bare value.
        if (argument instanceof Object[]) {
            Object[] pair = (Object[]) argument;
            if (pair[0] instanceof SheetStorage) {
                ((SheetStorage) pair[0]).setItems((FormulaToken[]) pair[2]);
            }
            argument = pair[0];
            if (pair[1] instanceof CellStyle2) {
                style = (CellStyle2) pair[1];
            }
        }
        // Reuses the tracker the host holds under key 19 and otherwise builds a fresh one over the
        // host.
        TrackChanges trackChanges = (TrackChanges) host.findEntry(19);
        if (trackChanges == null) {
            trackChanges = new TrackChanges(host);
        }
        // Sheets are visited last to first, and within each rectangle cells go from bottom-right
        // to top-left. Indexes that resolve to no sheet are skipped.
        for (int i = sheetIndexes.length - 1; i >= 0; i--) {
            SheetModel2 sheet = host.getSheetByIndex(sheetIndexes[i]);
            if (sheet != null) {
                // Starts from whether the host treats the value as calculated, and is reset once
                // per sheet rather than per rectangle. Once a cell turns it false, no later row of
                // that sheet gets a height adjustment.
                boolean preserveStyle = host.isCalcValue(argument);
                for (int j = 0; j < area.length; j++) {
                    int left = area[j][0];
                    int top = area[j][1];
                    int right = area[j][2];
                    int bottom = area[j][3];
                    for (int row = bottom; row >= top; row--) {
                        for (int col = right; col >= left; col--) {
                            // The old value is read before the overwrite so the change record can
                            // carry both the old and the new value.
                            Object oldValue = sheet.getCellObject2(col, row);
                            sheet.setCellObject(col, row, argument);
                            // The tracker returns an int. When it is zero or more, it is stored as
                            // cell attribute 16249 on that cell; a negative result stores nothing.
                            int trackChange = trackChanges.recordCellEditAlt(new CellRangeObject("修订单元格", sheet.getIndex(), oldValue, argument, col, row, host));
                            if (trackChange >= 0) {
                                sheet.setCellAttributeRange(col, row, 16249, trackChange);
                            }
                            // Runs even when style is null, so every cell gets an applyCellStyle
                            // call.
                            sheet.applyCellStyle(col, row, style, null);
                            // Equivalent to keeping preserveStyle only while style is null or
                            // style.keepValue is false. For example, a style with keepValue true
                            // turns it false after the first cell written.
                            preserveStyle = preserveStyle && (style == null || (style != null && !style.keepValue));
                        }
                        if (preserveStyle) {
                            // Runs once per finished row while preserveStyle holds, passing the
                            // rectangle's left and top.
                            sheet.adjustRowHeight(left, top, null);
                        }
                    }
                    // Dirty marking with flag 2L and the dependency update both cover the whole
                    // rectangle once it is written, not each cell.
                    sheet.addDirtyRect(left, top, right, bottom, 2L);
                    DependencyUpdater.cellsChanged(host, sheet, left, top, right, bottom);
                }
                // Only a SheetStorage whose payload resolves to a SheetViewport triggers this.
                // Views and links for all rectangles are then refreshed once per sheet.
                if (argument instanceof SheetStorage
                        && FormulaResolver.resolve(((SheetStorage) argument).getPayload()) instanceof SheetViewport) {
                    sheet.refreshRangeView(toRectArray(area), null);
                    sheet.refreshRangeLinks(toRectArray(area), null);
                }
            }
        }
        ClipItemFactory.setClipBusy(false);
    }

    /**
     * The config needs at least four chars. Chars 0 and 1 decode to a style id in the host's flag
     * table, char 2 is the fill mode and char 3 the alignment, and each rectangle on each sheet
     * then goes to RangeFiller.fill.
     */
    private static void applyRangeFormat(SpreadsheetView host, String command, Object argument) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        int[] sheetIndexes = (int[]) keys[0];
        int[][] area = (int[][]) keys[1];
        String encoded = (String) keys[2];
        CellStyle2 style = host.getSheetFlags().getCellStyle(DoorsUtil.decodePair(encoded.charAt(0), encoded.charAt(1)));
        char mode = encoded.charAt(2);
        char align = encoded.charAt(3);
        // Here the packed argument is {value, tokens}, with the tokens at index 1, unlike the
        // three-slot form used by writeCellValues.
        if (argument instanceof Object[]) {
            Object[] pair = (Object[]) argument;
            if (pair[0] instanceof SheetStorage) {
                ((SheetStorage) pair[0]).setItems((FormulaToken[]) pair[1]);
            }
            argument = pair[0];
        }
        for (int i = 0; i < sheetIndexes.length; i++) {
            SheetModel2 sheet = host.getSheetByIndex(sheetIndexes[i]);
            for (int j = 0; j < area.length; j++) {
                RangeFiller.fill(host, sheet, argument, style, area[j][0], area[j][1], area[j][2], area[j][3], mode, align, true);
            }
        }
    }

    /**
     * The first config char picks the task, and the rest of the string is passed on as that task's
     * parameters. The raw index and rectangle arrays go to FillTaskBase.runTask without being
     * resolved to sheets here.
     */
    private static void applyRangeEffect(SpreadsheetView host, String command) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        String encodedKey = (String) keys[2];
        FillTaskBase.runTask(encodedKey.charAt(0), host, (int[]) keys[0], (int[][]) keys[1], encodedKey.substring(1));
    }

    /**
     * Config char 0 names the flag, and char 1 enables it only when it is '1'; any other char
     * disables it. Indexes that resolve to no sheet stay as null entries in the array handed to
     * the host.
     */
    private static void setRangeFlag(SpreadsheetView host, String command) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        int[] sheetIndexes = (int[]) keys[0];
        int[][] area = (int[][]) keys[1];
        String encoded = (String) keys[2];
        char flag = encoded.charAt(0);
        boolean enabled = encoded.charAt(1) == '1';
        host.setSheetsFlag(getCells(host, sheetIndexes), toRectArray(area), flag, enabled, null);
    }

    /**
     * Same config layout as setRangeFlag, but the sheet indexes are ignored and only the
     * rectangles, flag and state reach host.applyScale.
     */
    private static void setRangeFlagAll(SpreadsheetView host, String command) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        int[][] area = (int[][]) keys[1];
        String encodedKey = (String) keys[2];
        char flag = encodedKey.charAt(0);
        boolean enabled = encodedKey.charAt(1) == '1';
        host.applyScale(toRectArray(area), flag, enabled, null);
    }

    /**
     * Reads only the rectangles and passes them to host.setRowHeight; the sheet indexes and config
     * are unused.
     */
    private static void clearRanges(SpreadsheetView host, String command) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        int[][] area = (int[][]) keys[1];
        host.setRowHeight(toRectArray(area));
    }

    /**
     * The argument must be a Boolean. It goes with the resolved sheets and rectangles to
     * host.hideItems.
     */
    private static void setRangesLocked(SpreadsheetView host, String command, Object argument) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        int[] sheetIndexes = (int[]) keys[0];
        int[][] area = (int[][]) keys[1];
        host.hideItems(getCells(host, sheetIndexes), toRectArray(area), (Boolean) argument, null);
    }

    /**
     * Mirrors setRangesLocked but calls host.toggleItems. A non-Boolean argument fails the cast.
     */
    private static void setRangesHidden(SpreadsheetView host, String command, Object argument) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        int[] targetSheets = (int[]) keys[0];
        int[][] area = (int[][]) keys[1];
        host.toggleItems(getCells(host, targetSheets), toRectArray(area), (Boolean) argument, null);
    }

    /**
     * Reads only the rectangles and passes them to host.applyColumnWidth with two null extras.
     */
    private static void clearRangeContent(SpreadsheetView host, String command) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        int[][] area = (int[][]) keys[1];
        host.applyColumnWidth(toRectArray(area), null, null);
    }

    /**
     * The style comes from an Integer id looked up in the host's flag table, or is a CellStyle2
     * passed directly. Any other argument type makes the command a no-op.
     */
    private static void applyRangeStyle(SpreadsheetView host, String actionName, Object argument) {
        Object[] keys = CellSyncSender.parseCellPayload(actionName);
        int[] sheetIndexes = (int[]) keys[0];
        int[][] area = (int[][]) keys[1];
        String configText = (String) keys[2];
        CellStyle2 style;
        if (argument instanceof Integer) {
            style = host.getSheetFlags().getCellStyle(((Integer) argument).intValue());
        } else if (argument instanceof CellStyle2) {
            style = (CellStyle2) argument;
        } else {
            return;
        }
        // With an empty config, setRangeStyle runs per sheet and per rectangle, both walked last
        // to first, and the format-cells path is skipped.
        if (configText.length() <= 0) {
            for (int s = sheetIndexes.length - 1; s >= 0; s--) {
                SheetModel2 sheet = host.getSheetByIndex(sheetIndexes[s]);
                for (int i = area.length - 1; i >= 0; i--) {
                    sheet.setRangeStyle(area[i][0], area[i][1], area[i][2], area[i][3], style, null);
                }
            }
            return;
        }
        // Writes the decoded format type onto the style object obtained above before handing it
        // on, so that object carries the new formatType afterwards.
        style.formatType = DoorsUtil.decodePair(configText.charAt(0), configText.charAt(1));
        // Config chars 2 and 3 decode to the mode value handed to applyFormatCells together with
        // the flags true and false.
        int modes = DoorsUtil.decodePair(configText.charAt(2), configText.charAt(3));
        host.applyFormatCells(getCells(host, sheetIndexes), toRectArray(area), style, modes, true, false, null);
    }

    /**
     * Config chars 0 and 1 decode to the mode value. Char 2 equal to '0' turns clearSelection off,
     * and any other char leaves it on.
     */
    private static void applyRangeNumberFormat(SpreadsheetView host, String command, Object argument) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        int[] sheetIndexes = (int[]) keys[0];
        int[][] area = (int[][]) keys[1];
        String configText = (String) keys[2];
        int modes = DoorsUtil.decodePair(configText.charAt(0), configText.charAt(1));
        boolean clearSelection = true;
        if (configText.charAt(2) == '0') {
            clearSelection = false;
        }
        CellStyle2 style;
        // Resolves the style the same way as applyRangeStyle, and returns with no effect for
        // unsupported argument types.
        if (argument instanceof Integer) {
            style = host.getSheetFlags().getCellStyle(((Integer) argument).intValue());
        } else if (argument instanceof CellStyle2) {
            style = (CellStyle2) argument;
        } else {
            return;
        }
        host.applyFormatToCells(getCells(host, sheetIndexes), toRectArray(area), style, modes, clearSelection, null);
    }

    /**
     * The argument runs parallel to the rectangles: entry i styles rectangle i on all target
     * sheets. It holds either style ids (int[]) or CellStyle2 objects, and other types do nothing.
     * Config char 0 other than '0' also refits column widths from left to right on each sheet
     * after each rectangle. An array shorter than the rectangle list throws
     * ArrayIndexOutOfBoundsException.
     */
    private static void setRangeValues(SpreadsheetView host, String actionName, Object argument) {
        Object[] keys = CellSyncSender.parseCellPayload(actionName);
        int[] sheetIndexes = (int[]) keys[0];
        int[][] area = (int[][]) keys[1];
        String configText = (String) keys[2];
        SheetModel2[] targetSheets = getCells(host, sheetIndexes);
        boolean syncWidth = configText.charAt(0) != '0';
        if (argument instanceof int[]) {
            int[] styleIds = (int[]) argument;
            SheetFlags styleTable = host.getSheetFlags();
            for (int i = 0; i < area.length; i++) {
                int left = area[i][0];
                int top = area[i][1];
                int right = area[i][2];
                int bottom = area[i][3];
                // Each id is resolved through the host's flag table just before its rectangle is
                // applied.
                host.applyToRect(targetSheets, left, top, right, bottom, styleTable.getCellStyle(styleIds[i]), null);
                if (syncWidth) {
                    for (int s = targetSheets.length - 1; s >= 0; s--) {
                        targetSheets[s].adjustColumnWidth(left, right, null);
                    }
                }
            }
            return;
        }
        if (argument instanceof CellStyle2[]) {
            CellStyle2[] styles = (CellStyle2[]) argument;
            for (int i = 0; i < area.length; i++) {
                int left2 = area[i][0];
                int top2 = area[i][1];
                int right2 = area[i][2];
                int bottom2 = area[i][3];
                host.applyToRect(targetSheets, left2, top2, right2, bottom2, styles[i], null);
                if (syncWidth) {
                    for (int s = targetSheets.length - 1; s >= 0; s--) {
                        targetSheets[s].adjustColumnWidth(left2, right2, null);
                    }
                }
            }
        }
    }

    /**
     * Config char '0' routes to clearSelectionFormatsInRanges, and any other char routes to
     * clearFormatsFromCells with a null extra.
     */
    private static void toggleRangeMerge(SpreadsheetView host, String command) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        int[] targetSheets = (int[]) keys[0];
        int[][] area = (int[][]) keys[1];
        char flag = ((String) keys[2]).charAt(0);
        if (flag == '0') {
            SheetFormatAction.clearSelectionFormatsInRanges(host, getCells(host, targetSheets), toRectArray(area));
        } else {
            SheetFormatAction.clearFormatsFromCells(host, getCells(host, targetSheets), toRectArray(area), null);
        }
    }

    /**
     * The argument must be an int[], and only element 0 is used, as the border setting handed to a
     * fresh BorderCommand along with the rectangles in a Vector.
     */
    private static void applyRangeLayout(SpreadsheetView host, String command, Object argument) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        int[] targetSheets = (int[]) keys[0];
        int[][] area = (int[][]) keys[1];
        int[] layoutConfig = (int[]) argument;
        new BorderCommand().applyBorderToCells(host, getCells(host, targetSheets), toRectVector(area), layoutConfig[0], null, false, null);
    }

    /**
     * Turns each inclusive rectangle into origin plus size for host.clearCell. For example, {2, 3,
     * 4, 7} becomes column 2, row 3, width 3, height 5. Sheets and rectangles are walked last to
     * first, and missing sheets are skipped.
     */
    private static void refreshRanges(SpreadsheetView host, String command) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        int[] sheetIndexes = (int[]) keys[0];
        int[][] area = (int[][]) keys[1];
        for (int s = sheetIndexes.length - 1; s >= 0; s--) {
            SheetModel2 sheet = host.getSheetByIndex(sheetIndexes[s]);
            if (sheet != null) {
                for (int r = area.length - 1; r >= 0; r--) {
                    host.clearCell(sheet, area[r][0], area[r][1], (area[r][2] - area[r][0]) + 1, (area[r][3] - area[r][1]) + 1, null);
                }
            }
        }
    }

    /**
     * A positive columnCount replaces the payload rectangles with a single rectangle built by
     * makeRect from the explicit coordinates. Each rectangle then goes through canEditCellChecked
     * with true on every listed sheet.
     */
    private static void applyRangeRefresh(SpreadsheetView host, String command, int column, int row, int columnCount, int rowCount) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        int[] targetSheets = (int[]) keys[0];
        // For example, column 2, row 1, 3 columns and 4 rows give the single rectangle {2, 1, 4,
        // 4}.
        int[][] targetAreas = columnCount > 0 ? makeRect(column, row, columnCount, rowCount) : (int[][]) keys[1];
        for (int s = targetSheets.length - 1; s >= 0; s--) {
            SheetModel2 sheet = host.getSheetByIndex(targetSheets[s]);
            if (sheet != null) {
                for (int r = targetAreas.length - 1; r >= 0; r--) {
                    host.canEditCellChecked(sheet, targetAreas[r][0], targetAreas[r][1], targetAreas[r][2], targetAreas[r][3], true, null);
                }
            }
        }
    }

    /**
     * Converts the rectangles to a CellRange array by way of a Vector, then asks the host to clear
     * attributes on them across the resolved sheets.
     */
    private static void setRangeLinks(SpreadsheetView host, String command) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        int[] targetSheets = (int[]) keys[0];
        Vector rectList = toRectVector((int[][]) keys[1]);
        CellRange[] ranges = new CellRange[rectList.size()];
        rectList.toArray(ranges);
        host.clearCellAttributes(getCells(host, targetSheets), ranges, null);
    }

    /**
     * The numeric value of each payload char is used directly as the coordinate. When column is
     * negative the row argument is ignored, and the host is never null when reached through
     * applyCommand.
     */
    private static void setActiveCell(SpreadsheetView host, String command, int column, int row) {
        // without explicit coordinates the cell is taken from the payload
        if (column < 0) {
            column = command.charAt(13);
            row = command.charAt(14);
        }
        if (host != null) {
            host.selectCell(host.getActiveSheet(), column, row);
        }
    }

    /**
     * Parses the whole config string as a decimal number of sides with Integer.parseInt, so
     * non-numeric text throws NumberFormatException. Replace mode is read from char 2 only when
     * the string is longer than two chars. For example, "15" gives sides 15 and replace mode
     * false.
     */
    private static final void setRangeBorders(SpreadsheetView host, String command) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        int[] sheetIndexes = (int[]) keys[0];
        int[][] area = (int[][]) keys[1];
        String encodedConfig = (String) keys[2];
        int sides = Integer.parseInt(encodedConfig);
        boolean replaceMode = encodedConfig.length() > 2 ? encodedConfig.charAt(2) == '1' : false;
        CellRange[] ranges = new CellRange[area.length];
        for (int k = 0; k < area.length; k++) {
            int left = area[k][0];
            int top = area[k][1];
            int right = area[k][2];
            int bottom = area[k][3];
            ranges[k] = new CellRange(left, top, right, bottom);
        }
        host.applyToCells(getCells(host, sheetIndexes), ranges, sides, replaceMode, null);
    }

    /**
     * Config chars 0 and 1 are two '1'/not-'1' flags that are folded into one clear mode for
     * host.clearCells.
     */
    private static void setRangeBorderStyle(SpreadsheetView host, String command) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        int[] targetSheets = (int[]) keys[0];
        int[][] area = (int[][]) keys[1];
        String encodedConfig = (String) keys[2];
        boolean applyAction = encodedConfig.charAt(0) == '1';
        boolean removeAll = encodedConfig.charAt(1) == '1';
        CellRange[] ranges = new CellRange[area.length];
        for (int k = 0; k < area.length; k++) {
            int left = area[k][0];
            int top = area[k][1];
            int right = area[k][2];
            int bottom = area[k][3];
            ranges[k] = new CellRange(left, top, right, bottom);
        }
        // the two flag bits select one of four clear modes
        int removeFlags = (applyAction ? 1 : 0) << 1 | (removeAll ? 1 : 0);
        // For example, char 0 '1' and char 1 '0' give (1 << 1) | 0 = 2, which maps to 9. Each of
        // the four combinations maps to one of 5, 3, 9 or 7.
        if (removeFlags == 0) {
            removeFlags = 5;
        } else if (removeFlags == 1) {
            removeFlags = 3;
        } else if (removeFlags == 2) {
            removeFlags = 9;
        } else if (removeFlags == 3) {
            removeFlags = 7;
        }
        host.clearCells(getCells(host, targetSheets), ranges, removeFlags, null);
    }

    /**
     * Despite the name, calls mergeRange on each rectangle using the object the sheet returns for
     * key 2, or a new MergeRegionManager when that is null. The config's first char '1' becomes
     * the show flag.
     */
    private static void setGridLines(SpreadsheetView host, String command) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        int[] sheetIndexes = (int[]) keys[0];
        int[][] area = (int[][]) keys[1];
        boolean show = ((String) keys[2]).charAt(0) == '1';
        for (int s = sheetIndexes.length - 1; s >= 0; s--) {
            SheetModel2 sheet = host.getSheetByIndex(sheetIndexes[s]);
            if (sheet != null) {
                MergeRegionManager merges = (MergeRegionManager) sheet.getOperations(2);
                if (merges == null) {
                    merges = new MergeRegionManager(sheet);
                }
                for (int i = area.length - 1; i >= 0; i--) {
                    merges.mergeRange(area[i][0], area[i][1], area[i][2], area[i][3], show, false, null);
                }
            }
        }
    }

    /**
     * Removes merges one rectangle at a time, wrapping each rectangle in its own one-element
     * array. The merge manager is looked up again for every rectangle.
     */
    private static void addGridRanges(SpreadsheetView host, String command) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        int[] targetSheets = (int[]) keys[0];
        int[][] area = (int[][]) keys[1];
        for (int s = targetSheets.length - 1; s >= 0; s--) {
            SheetModel2 sheet = host.getSheetByIndex(targetSheets[s]);
            if (sheet != null) {
                for (int r = area.length - 1; r >= 0; r--) {
                    CellRange range = new CellRange(area[r][0], area[r][1], area[r][2], area[r][3]);
                    MergeRegionManager merges = (MergeRegionManager) sheet.getOperations(2);
                    if (merges == null) {
                        merges = new MergeRegionManager(sheet);
                    }
                    merges.tryRemoveMerges(new CellRange[]{range}, false, null);
                }
            }
        }
    }

    /**
     * Converts each inclusive rectangle to origin plus width and height for fillRangeCells. Sheets
     * and rectangles are walked in reverse, and missing sheets are skipped.
     */
    private static void clearRangeText(SpreadsheetView host, String command) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        int[] sheetIndexes = (int[]) keys[0];
        int[][] area = (int[][]) keys[1];
        for (int s = sheetIndexes.length - 1; s >= 0; s--) {
            SheetModel2 sheet = host.getSheetByIndex(sheetIndexes[s]);
            if (sheet != null) {
                for (int a = area.length - 1; a >= 0; a--) {
                    sheet.fillRangeCells(area[a][0], area[a][1], (area[a][2] - area[a][0]) + 1, (area[a][3] - area[a][1]) + 1, null);
                }
            }
        }
    }

    /**
     * Reads the raw payload after OP_INDEX instead of parsing it. One char gives the sheet type
     * byte, one decoded pair gives the reference sheet index, and every following pair is decoded
     * and inserted.
     */
    private static void setDataRow(SpreadsheetView host, String command) {
        int index = CellSyncSender.OP_INDEX + 1;
        byte sheetType = (byte) command.charAt(index++);
        int pivotId = host.getSheetIdByIndex(DoorsUtil.decodePair(command.charAt(index++), command.charAt(index++)));
        // Any odd trailing char is dropped by the integer division. For example, 6 chars left
        // after the header give 3 inserts.
        int count = (command.length() - index) / 2;
        for (int j = 0; j < count; j++) {
            host.insertSheet(pivotId, DoorsUtil.decodePair(command.charAt(index++), command.charAt(index++)), sheetType);
        }
        // Reports change kind 3 with the sheet count after all inserts.
        host.notifyChanged(3, host.getSheets().size());
    }

    /**
     * The source and target sheet indexes are the raw char values at payload positions 11 and 12.
     * The copy runs only when both resolve.
     */
    private static void linkCells(SpreadsheetView host, String command) {
        SheetModel2 source = host.getSheetByIndex(command.charAt(11));
        SheetModel2 target = host.getSheetByIndex(command.charAt(12));
        if (source != null && target != null) {
            CopyCommandFactory.copyBetween(source, target);
        }
    }

    /**
     * Config chars 0 and 1 decode to one value and char 2 is passed raw, together with the sheet
     * indexes, to host.buildSheetKey.
     */
    private static void setColumnWidths(SpreadsheetView host, String command) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        int[] sheetIndexes = (int[]) keys[0];
        String encoded = (String) keys[2];
        host.buildSheetKey(DoorsUtil.decodePair(encoded.charAt(0), encoded.charAt(1)), encoded.charAt(2), sheetIndexes);
    }

    /**
     * Treats the parsed index list as sheet ids and removes those sheets from the host.
     */
    private static void hideRows(SpreadsheetView host, String command) {
        host.removeSheetsByIds((int[]) CellSyncSender.parseCellPayload(command)[0]);
    }

    /**
     * Same raw layout as linkCells, with positions 11 and 12 as sheet indexes, but links the two
     * sheets through CellLinker.
     */
    private static void linkSharedCells(SpreadsheetView host, String command) {
        SheetModel2 source = host.getSheetByIndex(command.charAt(11));
        SheetModel2 target = host.getSheetByIndex(command.charAt(12));
        if (source != null && target != null) {
            CellLinker.link(source, target);
        }
    }

    /**
     * Char 11 of the payload is the sheet index. The sheet must be a SheetImpl or the cast throws,
     * and it is given a fresh SheetHelper.
     */
    private static void attachListener(SpreadsheetView host, String command) {
        SheetImpl sheet = (SheetImpl) host.getSheetByIndex(command.charAt(11));
        if (sheet != null) {
            sheet.setHelper(new SheetHelper(sheet));
        }
    }

    /**
     * The argument is a book name String, and that book's sheet holder, cast to WorkbookImpl, is
     * the copy source; the host itself, also cast to WorkbookImpl, is the destination. Config
     * chars 0 and 1 decode to the selector, char 2 is a raw sheet index in the source book and
     * char 3 is the operation.
     */
    private static void applyFilter(SpreadsheetView host, String command, Object argument) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        int[] targetSheets = (int[]) keys[0];
        String encodedConfig = (String) keys[2];
        int length = targetSheets.length;
        Vector targetList = new Vector(length);
        for (int i = 0; i < length; i++) {
            // Unresolved indexes are kept as null entries, so the target array has the same length
            // as the index list.
            targetList.add(host.getSheetByIndex(targetSheets[i]));
        }
        WorkbookImpl sourceContext = (WorkbookImpl) host.getDocument().getApp().getDocumentManager().findBinder((String) argument).getSheetsHolder();
        int selector = DoorsUtil.decodePair(encodedConfig.charAt(0), encodedConfig.charAt(1));
        SheetModel2 fallbackSheet = sourceContext.getSheetByIndex(encodedConfig.charAt(2));
        char operation = encodedConfig.charAt(3);
        SheetModel2[] targets = new SheetModel2[targetList.size()];
        targetList.toArray(targets);
        SheetCopier.performCopy((WorkbookImpl) host, targets, sourceContext, sourceContext.indexOfSheet(fallbackSheet), operation, false, selector);
    }

    /**
     * For each listed sheet that exists and each rectangle, builds a clip item the size of the
     * rectangle. Its origin is the raw values of config chars 0 and 1, and it is pasted into the
     * rectangle with CellClipboardOps mode 0. The active sheet's name serves as the book name for
     * both ends.
     */
    private static void applyCellFormat(SpreadsheetView host, String command) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        int[] sheetIndexes = (int[]) keys[0];
        int[][] area = (int[][]) keys[1];
        String encoded = (String) keys[2];
        char rightColumn = encoded.charAt(0);
        char bottomRow = encoded.charAt(1);
        String defaultBook = host.getActiveSheet().getSheetName();
        AppContext2 context = host.getDocument().getApp();
        ClipItemFactory.setClipBusy(true);
        for (int i = 0; i < sheetIndexes.length; i++) {
            if (host.getSheetByIndex(sheetIndexes[i]) != null) {
                for (int a = 0; a < area.length; a++) {
                    int left = area[a][0];
                    int top = area[a][1];
                    int width = (area[a][2] - left) + 1;
                    int height = (area[a][3] - top) + 1;
                    ClipItem source = ClipItemFactory.createClipItem(context, defaultBook, sheetIndexes[i], rightColumn, bottomRow, width, height);
                    CellClipboardOps.pasteItem(source, ClipItemFactory.createSheetDocument(context, defaultBook, sheetIndexes[i], left, top, width, height), (byte) 0, null);
                }
            }
        }
        ClipItemFactory.setClipBusy(false);
    }

    /**
     * Follows the applyCellFormat pattern, but first copies any text found in the target region to
     * the source position, then pastes with CellPaster.
     */
    private static void applyTextFormat(SpreadsheetView host, String command) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        int[] sheetIndexes = (int[]) keys[0];
        int[][] area = (int[][]) keys[1];
        String encoded = (String) keys[2];
        char rightColumn = encoded.charAt(0);
        char bottomRow = encoded.charAt(1);
        String defaultBook = host.getActiveSheet().getSheetName();
        AppContext2 context = host.getDocument().getApp();
        ClipItemFactory.setClipBusy(true);
        for (int i = 0; i < sheetIndexes.length; i++) {
            if (host.getSheetByIndex(sheetIndexes[i]) != null) {
                for (int a = 0; a < area.length; a++) {
                    int left = area[a][0];
                    int top = area[a][1];
                    int width = (area[a][2] - left) + 1;
                    int height = (area[a][3] - top) + 1;
                    String text = CellRegionHelper.getRegionText(context, defaultBook, sheetIndexes[i], left, top, width, height);
                    if (text != null) {
                        // The offsets are source minus target. For example, source column 10 and
                        // row 5 against target left 2 and top 1 give offsets 8 and 4.
                        CellRegionHelper.fillRegionText(rightColumn - left, bottomRow - top, width, height, width, height, text, defaultBook, host.getSheetByIndex(sheetIndexes[i]), false);
                    }
                    ClipItem source = ClipItemFactory.createClipItem(context, defaultBook, sheetIndexes[i], rightColumn, bottomRow, width, height);
                    CellPaster.paste(source, ClipItemFactory.createSheetDocument(context, defaultBook, sheetIndexes[i], left, top, width, height), null);
                }
            }
        }
        ClipItemFactory.setClipBusy(false);
    }

    /**
     * Follows the same source-to-rectangle pattern without checking that the sheet exists, and
     * pastes through CellPaster3 with false, false and 2.
     */
    private static void applyBorderStyle(SpreadsheetView host, String command) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        int[] sheetIndexes = (int[]) keys[0];
        int[][] area = (int[][]) keys[1];
        String encoded = (String) keys[2];
        char rightColumn = encoded.charAt(0);
        char bottomRow = encoded.charAt(1);
        String defaultBook = host.getActiveSheet().getSheetName();
        AppContext2 context = host.getDocument().getApp();
        ClipItemFactory.setClipBusy(true);
        for (int i = 0; i < sheetIndexes.length; i++) {
            for (int a = 0; a < area.length; a++) {
                int left = area[a][0];
                int top = area[a][1];
                int width = (area[a][2] - left) + 1;
                int height = (area[a][3] - top) + 1;
                ClipItem source = ClipItemFactory.createClipItem(context, defaultBook, sheetIndexes[i], rightColumn, bottomRow, width, height);
                CellPaster3.paste(source, ClipItemFactory.createSheetDocument(context, defaultBook, sheetIndexes[i], left, top, width, height), false, false, 2, null);
            }
        }
        ClipItemFactory.setClipBusy(false);
    }

    /**
     * Follows the same source-to-rectangle pattern as the other clipboard handlers, but moves the
     * cells through CellDragDrop.copyCells with three false flags.
     */
    private static void applyLineStyle(SpreadsheetView host, String command) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        int[] sheetIndexes = (int[]) keys[0];
        int[][] area = (int[][]) keys[1];
        String encoded = (String) keys[2];
        char rightColumn = encoded.charAt(0);
        char bottomRow = encoded.charAt(1);
        String defaultBook = host.getActiveSheet().getSheetName();
        AppContext2 context = host.getDocument().getApp();
        ClipItemFactory.setClipBusy(true);
        for (int i = 0; i < sheetIndexes.length; i++) {
            for (int a = 0; a < area.length; a++) {
                int left = area[a][0];
                int top = area[a][1];
                int width = (area[a][2] - left) + 1;
                int height = (area[a][3] - top) + 1;
                ClipItem source = ClipItemFactory.createClipItem(context, defaultBook, sheetIndexes[i], rightColumn, bottomRow, width, height);
                CellDragDrop.copyCells(source, ClipItemFactory.createSheetDocument(context, defaultBook, sheetIndexes[i], left, top, width, height), false, false, false, null);
            }
        }
        ClipItemFactory.setClipBusy(false);
    }

    /**
     * Both ends are built as sheet documents. The source uses the current listed sheet, while the
     * target is always on the first listed sheet, sheetIndexes[0].
     */
    private static void applyRangeCopyFormat(SpreadsheetView host, String command) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        int[] sheetIndexes = (int[]) keys[0];
        int[][] area = (int[][]) keys[1];
        String encoded = (String) keys[2];
        char rightColumn = encoded.charAt(0);
        char bottomRow = encoded.charAt(1);
        String defaultBook = host.getActiveSheet().getSheetName();
        AppContext2 context = host.getDocument().getApp();
        ClipItemFactory.setClipBusy(true);
        for (int i = 0; i < sheetIndexes.length; i++) {
            for (int a = 0; a < area.length; a++) {
                int left = area[a][0];
                int top = area[a][1];
                int width = (area[a][2] - left) + 1;
                int height = (area[a][3] - top) + 1;
                CellPaster2.pasteWithUndo(ClipItemFactory.createSheetDocument(context, defaultBook, sheetIndexes[i], rightColumn, bottomRow, width, height),
                        ClipItemFactory.createSheetDocument(context, defaultBook, sheetIndexes[0], left, top, width, height));
            }
        }
        ClipItemFactory.setClipBusy(false);
    }

    /**
     * The first listed index is the target sheet, but the whole index list is also handed on. When
     * the clip item can't be built, the command returns before the busy flag is touched.
     */
    private static void pasteClip(SpreadsheetView host, String command) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        int[] sheetIndexes = (int[]) keys[0];
        SheetModel2 targetSheet = host.getSheetByIndex(sheetIndexes[0]);
        int[][] rectData = (int[][]) keys[1];
        Vector clipRanges = new Vector(rectData.length);
        for (int i = 0; i < rectData.length; i++) {
            clipRanges.add(new CellRange(rectData[i][0], rectData[i][1], rectData[i][2], rectData[i][3]));
        }
        ClipItem source = readClipItem(host, (String) keys[2]);
        if (source == null) {
            return;
        }
        ClipItemFactory.setClipBusy(true);
        ClipItemFactory.pasteClipItems(host, targetSheet, sheetIndexes, clipRanges, source);
        ClipItemFactory.setClipBusy(false);
    }

    /**
     * Pastes the clip item as objects through ObjectPaster with a null first argument and false,
     * without setting the busy flag.
     */
    private static void pasteClipValues(SpreadsheetView host, String command) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        SheetModel2 targetSheet = host.getSheetByIndex(((int[]) keys[0])[0]);
        int[][] area = (int[][]) keys[1];
        Vector targetRanges = new Vector(area.length);
        for (int i = 0; i < area.length; i++) {
            targetRanges.add(new CellRange(area[i][0], area[i][1], area[i][2], area[i][3]));
        }
        ClipItem source = readClipItem(host, (String) keys[2]);
        if (source == null) {
            return;
        }
        ObjectPaster.pasteObjects(null, host, targetSheet, targetRanges, source, false);
    }

    /**
     * Same flow as pasteClip, with the suppressed flag raised around the paste. Both flags are
     * cleared in the order they were set.
     */
    private static void pasteClipFormatted(SpreadsheetView host, String command) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        int[] sheetIndexes = (int[]) keys[0];
        SheetModel2 targetSheet = host.getSheetByIndex(sheetIndexes[0]);
        int[][] area = (int[][]) keys[1];
        Vector targetRanges = new Vector(area.length);
        for (int i = 0; i < area.length; i++) {
            targetRanges.add(new CellRange(area[i][0], area[i][1], area[i][2], area[i][3]));
        }
        ClipItem source = readClipItem(host, (String) keys[2]);
        if (source == null) {
            return;
        }
        ClipItemFactory.setClipSuppressed(true);
        ClipItemFactory.setClipBusy(true);
        ClipItemFactory.pasteClipItems(host, targetSheet, sheetIndexes, targetRanges, source);
        ClipItemFactory.setClipSuppressed(false);
        ClipItemFactory.setClipBusy(false);
    }

    /**
     * The config string is the text that gets parsed and pasted. A count of zero or less pastes at
     * the first rectangle's top-left, and a positive count uses the explicit column and row.
     */
    private static void setCellText(SpreadsheetView host, String command, int column, int row, int count) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        SheetModel2 targetSheet = host.getSheetByIndex(((int[]) keys[0])[0]);
        if (targetSheet == null) {
            return;
        }
        int[][] area = (int[][]) keys[1];
        ClipItemFactory.setClipBusy(true);
        if (count <= 0) {
            ClipboardPaste.parseAndPaste(targetSheet, area[0][0], area[0][1], (String) keys[2], "", null);
        } else {
            ClipboardPaste.parseAndPaste(targetSheet, column, row, (String) keys[2], "", null);
        }
        ClipItemFactory.setClipBusy(false);
    }

    /**
     * Config layout: chars 0 and 1 decode to the source sheet index, 2 is the column, 3 the row, 4
     * the count, 5 the wrap mode, 6 and 7 paste options, and 8 and 9 are flags that mean true when
     * they are '0'.
     */
    private static final void pasteSpecial(SpreadsheetView host, String command) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        int[] sheetIndexes = (int[]) keys[0];
        SheetModel2 targetSheet = host.getSheetByIndex(sheetIndexes[0]);
        int[][] area = (int[][]) keys[1];
        Vector targetRanges = new Vector(area.length);
        for (int i = 0; i < area.length; i++) {
            targetRanges.add(new CellRange(area[i][0], area[i][1], area[i][2], area[i][3]));
        }
        String config = (String) keys[2];
        ClipItem source = null;
        int position = 0;
        int sourceSheetIndex = DoorsUtil.decodePair(config.charAt(position++), config.charAt(position++));
        char rightColumn = config.charAt(position++);
        char bottomRow = config.charAt(position++);
        char countChar = config.charAt(position++);
        // a zero count stands for 1048576
        int count = countChar <= '\0' ? 1048576 : (int) countChar;
        char wrapMode = config.charAt(position++);
        String defaultBook = host.getDocument().getApp().getDocumentManager().getDefaultBookName();
        // The source exists only when the document manager's default book has a sheet holder
        // containing the source sheet. Otherwise the command ends after the config is read, with
        // no busy toggle.
        if (host.getDocument().getApp().getDocumentManager().findBinder(defaultBook).getSheetsHolder() != null
                && host.getDocument().getApp().getDocumentManager().findBinder(defaultBook).getSheetsHolder().getSheetAt(sourceSheetIndex) != null) {
            source = ClipItemFactory.createClipItem(host.getDocument().getApp(), defaultBook, sourceSheetIndex, rightColumn, bottomRow, count, wrapMode);
        }
        char option1 = config.charAt(position++);
        char option2 = config.charAt(position++);
        boolean formatMode = config.charAt(position++) == '0';
        boolean validationMode = config.charAt(position++) == '0';
        if (source == null) {
            return;
        }
        ClipItemFactory.setClipBusy(true);
        // Hands the options and flags to pasteClipItemsWith with mode byte 0 and false.
        ClipItemFactory.pasteClipItemsWith(host, targetSheet, sheetIndexes, targetRanges, option1, option2, formatMode, validationMode, (byte) 0, source, false);
        ClipItemFactory.setClipBusy(false);
    }

    /**
     * A positive adjust drops the whole command. Otherwise only the first rectangle is used,
     * converted to origin plus width and height.
     */
    private static void applyCellStyleSet(SpreadsheetView host, String command, int adjust) {
        if (adjust > 0) {
            return;
        }
        Object[] keys = CellSyncSender.parseCellPayload(command);
        SheetModel2 targetSheet = host.getSheetByIndex(((int[]) keys[0])[0]);
        if (targetSheet == null) {
            return;
        }
        int[][] area = (int[][]) keys[1];
        int left = area[0][0];
        int top = area[0][1];
        int width = (area[0][2] - left) + 1;
        int height = (area[0][3] - top) + 1;
        String opts = (String) keys[2];
        // Nine config chars in order. Chars 0, 2, 4 and 6 are passed raw. Chars 1, 3, 5, 7 and 8
        // are flags that mean true when they are '0', so '1' turns each one off.
        char direction = opts.charAt(0);
        boolean loop = opts.charAt(1) == '0';
        char source = opts.charAt(2);
        boolean preview = opts.charAt(3) == '0';
        char format = opts.charAt(4);
        boolean styles = opts.charAt(5) == '0';
        char start = opts.charAt(6);
        boolean backup = opts.charAt(7) == '0';
        boolean commit = opts.charAt(8) == '0';
        new SequenceFiller().fillSequence(targetSheet, left, top, width, height, direction, loop, source, preview, format, styles, start, backup, commit);
    }

    /**
     * Config chars 0 and 1 decode to the subtype and chars 2 and 3 to the flags. A packed argument
     * {value, tokens} is unpacked as in applyRangeFormat before RangeHelper.applyBlocks runs over
     * the resolved sheets and rectangles.
     */
    private static void applyRangeBlocks(SpreadsheetView host, String command, Object argument) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        int[] sheetIndexes = (int[]) keys[0];
        int[][] area = (int[][]) keys[1];
        String encoded = (String) keys[2];
        int subType = DoorsUtil.decodePair(encoded.charAt(0), encoded.charAt(1));
        int flags = DoorsUtil.decodePair(encoded.charAt(2), encoded.charAt(3));
        if (argument instanceof Object[]) {
            Object[] pair = (Object[]) argument;
            if (pair[0] instanceof SheetStorage) {
                ((SheetStorage) pair[0]).setItems((FormulaToken[]) pair[1]);
            }
            argument = pair[0];
        }
        Vector target = toRectVector(area);
        CellRange[] rects = new CellRange[target.size()];
        target.toArray(rects);
        RangeHelper.applyBlocks(host, getCells(host, sheetIndexes), rects, argument, subType, flags, null, null);
    }

    /**
     * Has two forms. An int[] argument sets a filter range from the array alone. An Object[]
     * argument applies text criteria to the first listed sheet, and any other type does nothing
     * once that sheet exists.
     */
    private static void applyChartSetting(SpreadsheetView host, String command, Object argument) {
        if (argument instanceof int[]) {
            // Layout: [0] is the source sheet index, [1] the target sheet index, [2] to [7] the
            // range values, [8] the row count, then the rows, then the column count and the
            // columns.
            int[] config = (int[]) argument;
            SheetModel2 targetSheet = host.getSheetByIndex(config[1]);
            // Reuses the FilterEngine held by the filter of the sheet's key-5 context, creating
            // and storing one when it is missing. Without a context or filter, a fresh engine is
            // used and not stored.
            AutoFilterContext rangeContext = (AutoFilterContext) targetSheet.getOperations(5);
            SheetSelection controller = rangeContext != null ? rangeContext.getFilter() : null;
            FilterEngine fillerTarget;
            if (controller == null) {
                fillerTarget = new FilterEngine();
            } else {
                fillerTarget = controller.getRangeStyle();
                if (fillerTarget == null) {
                    fillerTarget = new FilterEngine();
                    controller.setRangeStyle(fillerTarget);
                }
            }
            fillerTarget.bindSheet(host.getSheetByIndex(config[0]), targetSheet);
            // index 8 holds the row count, followed by the rows, then the column count and columns
            int i = 9;
            int[] hiddenRows = null;
            if (config[8] > 0) {
                hiddenRows = new int[config[8]];
                System.arraycopy(config, i, hiddenRows, 0, hiddenRows.length);
                i += hiddenRows.length;
            }
            int[] hiddenColumns = null;
            if (config[i] > 0) {
                hiddenColumns = new int[config[i]];
                System.arraycopy(config, i + 1, hiddenColumns, 0, hiddenColumns.length);
            }
            fillerTarget.applyFilterRange(config[2], config[3], config[4], config[5], config[6], config[7], hiddenRows, hiddenColumns);
            return;
        }
        int[] sheetIndexes = (int[]) CellSyncSender.parseCellPayload(command)[0];
        SheetModel2 targetSheet2 = host.getSheetByIndex(sheetIndexes[0]);
        if (targetSheet2 == null) {
            return;
        }
        // Expects three Strings and two Booleans in that order. They go to applyCriteria with a
        // trailing true.
        if (argument instanceof Object[]) {
            Object[] params = (Object[]) argument;
            new FilterEngine().applyCriteria(targetSheet2, (String) params[0], (String) params[1], (String) params[2], (Boolean) params[3], (Boolean) params[4], true);
        }
    }

    /**
     * The busy flag is set only once the clip item exists. When keys[1] is not a rectangle array,
     * nothing is pasted but the flag is still raised and cleared.
     */
    private static void pasteClipRange(SpreadsheetView host, String command) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        int[] sheetIndexes = (int[]) keys[0];
        ClipItem source = readClipItem(host, (String) keys[2]);
        if (source == null) {
            return;
        }
        ClipItemFactory.setClipBusy(true);
        if (keys[1] instanceof int[][]) {
            int[][] area = (int[][]) keys[1];
            Vector targetRanges = new Vector(area.length);
            for (int i = 0; i < area.length; i++) {
                targetRanges.add(new CellRange(area[i][0], area[i][1], area[i][2], area[i][3]));
            }
            ClipItemFactory.pasteClipItemsTo(host, host.getSheetByIndex(sheetIndexes[0]), source, targetRanges, (byte) 0);
        }
        ClipItemFactory.setClipBusy(false);
    }

    /**
     * Targets the first listed sheet when keys[0] is an int[] and the active sheet otherwise.
     * Config chars 2 and 3 form one int, char 2 in the high 16 bits; for example, 1 and 5 give
     * 65541.
     */
    private static void setCellFlag(SpreadsheetView host, String command) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        SheetModel2 targetSheet = host.getSheetByIndex(keys[0] instanceof int[] ? ((int[]) keys[0])[0] : host.getActiveSheet().getIndex());
        String config = (String) keys[2];
        BorderPainter.refreshPage(targetSheet, config.charAt(2) << 16 | config.charAt(3));
    }

    /**
     * Reads the raw payload after OP_INDEX: a decoded pair gives the sheet index, then one char
     * chooses lock when non-zero and unlock when zero, both called with false.
     */
    private static void setRowVisible(SpreadsheetView host, String command) {
        int i = CellSyncSender.OP_INDEX + 1;
        SheetModel2 targetSheet = host.getSheetByIndex(DoorsUtil.decodePair(command.charAt(i++), command.charAt(i++)));
        if (command.charAt(i++) != '\0') {
            FillLockHelper.lock(targetSheet, false);
        } else {
            FillLockHelper.unlock(targetSheet, false);
        }
    }

    /**
     * Targets the sheet the same way as setCellFlag. Non-array arguments are ignored, and an
     * Object[] is read at indexes 0 to 4, 12 and 13.
     */
    private static void applyCellAction(SpreadsheetView host, String command, Object argument) {
        Object[] keys = CellSyncSender.parseCellPayload(command);
        SheetModel2 targetSheet = host.getSheetByIndex(keys[0] instanceof int[] ? ((int[]) keys[0])[0] : host.getActiveSheet().getIndex());
        if (argument instanceof Object[]) {
            AutoFilterContext rangeContext = (AutoFilterContext) targetSheet.getOperations(5);
            Object[] config = (Object[]) argument;
            // A range in slot 0 is saved into property 210/9 as a one-element int array and set on
            // the key-5 context, creating a context when none exists.
            if (config[0] instanceof AutoFilterRange) {
                targetSheet.setProperty(210, 9, new int[]{((AutoFilterRange) config[0]).save(targetSheet.getDoors())});
                if (rangeContext == null) {
                    rangeContext = new AutoFilterContext(targetSheet);
                }
                rangeContext.setRange((AutoFilterRange) config[0]);
            }
            // Clears the existing filter only when a filter is present, slot 0 is null, slot 3
            // equals 7 and slot 4 is null.
            if (rangeContext != null && rangeContext.getFilter() != null && config[0] == null && ((Integer) config[3]).intValue() == 7 && config[4] == null) {
                new FilterEngine().clearFilter(targetSheet);
            }
            ConditionState controller = ((AutoFilterRange) config[0]).getConditionState();
            if (controller == null) {
                controller = new ConditionState();
            }
            // The same slot-3-equals-7 with null-slot-4 test chooses between applying the range's
            // condition and setting a condition from slots 1 to 3, 12 and 13, where slot 13 is an
            // int[][] or null.
            if (((Integer) config[3]).intValue() == 7 && config[4] == null) {
                controller.applyCondition(targetSheet, (AutoFilterRange) config[0], false, true, null);
            } else {
                int[][] indexes = config[13] == null ? null : (int[][]) config[13];
                controller.setCondition(targetSheet, (Integer) config[1], (Integer) config[2], (Integer) config[3], indexes, config[12], true);
            }
        }
    }

    /**
     * Ignores the payload and hands the argument to a new SheetDataHandler for restoring, with
     * true.
     */
    private static void applyImage(SpreadsheetView host, Object argument) {
        new SheetDataHandler(host).restorePasteCommand(argument, true);
    }

    /**
     * Builds one inclusive rectangle from an origin and size. For example, column 3, row 10, 2
     * columns and 5 rows give {3, 10, 4, 14}.
     */
    private static int[][] makeRect(int column, int row, int columnCount, int rowCount) {
        int[][] rect = {new int[]{column, row, (column + columnCount) - 1, (row + rowCount) - 1}};
        return rect;
    }

    /**
     * Shares the six-char layout of pasteSpecial's config: chars 0 and 1 give the sheet index,
     * then column, row, count and extent. Returns null for a null config or when the default
     * book's sheet holder is missing or lacks that sheet.
     */
    private static final ClipItem readClipItem(SpreadsheetView host, String config) {
        int i = 0;
        if (config == null) {
            return null;
        }
        int sourceSheetIndex = DoorsUtil.decodePair(config.charAt(i++), config.charAt(i++));
        char column = config.charAt(i++);
        char row = config.charAt(i++);
        char countChar = config.charAt(i++);
        // a zero count stands for 1048576
        int count = countChar <= '\0' ? 1048576 : (int) countChar;
        char extent = config.charAt(i++);
        AppContext2 context = host.getDocument().getApp();
        ConfigStore store = context.getDocumentManager();
        String defaultBook = store.getDefaultBookName();
        if (store.findBinder(defaultBook).getSheetsHolder() != null && store.findBinder(defaultBook).getSheetsHolder().getSheetAt(sourceSheetIndex) != null) {
            return ClipItemFactory.createClipItem(context, defaultBook, sourceSheetIndex, column, row, count, extent);
        }
        return null;
    }

    /**
     * Keeps the order and length of the index list and leaves null where an index resolves to no
     * sheet. A null list gives an empty array.
     */
    private static SheetModel2[] getCells(SpreadsheetView host, int[] sheetIndexes) {
        int size = 0;
        if (sheetIndexes != null) {
            size = sheetIndexes.length;
        }
        SheetModel2[] targetSheets = new SheetModel2[size];
        for (int s = 0; s < size; s++) {
            targetSheets[s] = host.getSheetByIndex(sheetIndexes[s]);
        }
        return targetSheets;
    }

    /**
     * Keeps the rectangle order, and a null input gives null rather than an empty Vector.
     */
    private static Vector toRectVector(int[][] area) {
        if (area == null) {
            return null;
        }
        int size = area.length;
        Vector rectList = new Vector(size);
        for (int i = 0; i < size; i++) {
            rectList.add(new CellRange(area[i][0], area[i][1], area[i][2], area[i][3]));
        }
        return rectList;
    }

    /**
     * Array twin of toRectVector, with the same order and the same null-for-null rule.
     */
    private static CellRange[] toRectArray(int[][] area) {
        if (area == null) {
            return null;
        }
        int size = area.length;
        CellRange[] rectArr = new CellRange[size];
        for (int i = 0; i < size; i++) {
            rectArr[i] = new CellRange(area[i][0], area[i][1], area[i][2], area[i][3]);
        }
        return rectArr;
    }
}
