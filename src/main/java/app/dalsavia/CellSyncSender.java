package app.dalsavia;

import sheet.edit.CompoundEdit;
import game.commonkit.SheetFormulaUtil;
import emo.doors.CellRange;
import emo.doors.DoorsUtil;
import app.doc.model.DocumentModel;
import emo.doors.WorkbookView;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.net.co.CollabChannel;
import emo.net.onlinediscussion.SUtility;
import emo.net.onlinediscussion.ShareClient;
import emo.net.onlinediscussion.ShareServer;
import emo.spreadsheet.CalcEvent;
import emo.spreadsheet.CellEditor2;
import emo.spreadsheet.SheetEventAdapter;

import java.util.Vector;

/**
 * Sends sheet edits to the shared-editing peers as encoded macro strings and
 * records them in the application's macro history.
 */
public class CellSyncSender extends SheetEventAdapter {

    public static long pendingIds[] = new long [128];

    private SpreadsheetView session;

    /** Cell budget used by {@link #exceedsBudget}. */
    private static final int WINDOW_LIMIT = 20;

    public static String macroPrefix;

    public static int prefixLength;

    static {
        macroPrefix = new StringBuilder(String.valueOf(String.valueOf('S')))
            .append('0').append('s').toString();
        prefixLength = macroPrefix.length();
    }

    public CellSyncSender(SpreadsheetView session) {
        this.session = session;
        session.addEntry(this);
    }

    @Override
    public int getLayoutMode() {
        return 101;
    }

    /**
     * Sends and records the edit described by the event.
     *
     * @param e	the event
     * @param sta the compound edit of the change
     */
    @Override
    public void applyStyle(CalcEvent e, CompoundEdit sta) {
        if (e.isEmpty()) {
            return;
        }
        SheetModel2[] cells = e.getCells();
        CellRange[] range = e.getRanges();
        Object values = e.getValue();
        int marker = e.getType();
        switch (marker) {
            case 3:
            case 5:
            case 7:
            case 9:
                sendFormatChange(cells, range, marker);
                break;
            case 10:
                sendBoolOption(cells, range, values);
                break;
            case 12:
                sendBoolOptionB(cells, range, values);
                break;
            case 13:
                sendCellPair(cells, range, values);
                break;
            case 15:
                sendCellPairB(cells, range, values);
                break;
            case 24:
                sendObjectRef(cells, range, values);
                break;
            case 27:
                sendArrayChange(cells, range, values);
                break;
            case 32:
                sendRangeMove(cells, range, e.getTargetCells(), e.getTargetRanges());
                break;
            default:
                break;
        }
    }

    private void sendFormatChange(SheetModel2[] cells, CellRange[] range, int fmt) {
        sendOne(String.valueOf('\u001f'), cells, range, String.valueOf(fmt), null);
        storeChange(String.valueOf('\u001f'), cells, range, String.valueOf(fmt), null);
    }

    private void sendBoolOption(SheetModel2[] cells, CellRange[] range, Object values) {
        boolean v = values instanceof Boolean ? ((Boolean) values).booleanValue() : false;
        sendOne(String.valueOf('\b'), cells, range, null, Boolean.valueOf(v));
        storeChange(String.valueOf('\b'), cells, range, null, Boolean.valueOf(v));
    }

    private void sendBoolOptionB(SheetModel2[] cells, CellRange[] range, Object values) {
        boolean v = values instanceof Boolean ? ((Boolean) values).booleanValue() : false;
        sendOne(String.valueOf('\t'), cells, range, null, Boolean.valueOf(v));
        storeChange(String.valueOf('\b'), cells, range, null, Boolean.valueOf(v));
    }

    private void sendCellPair(SheetModel2[] cells, CellRange[] range, Object values) {
        String payload = null;
        if (values instanceof int[]) {
            int[] arr = (int[]) values;
            String typeStr = new StringBuilder().append((char) arr[0]).toString();
            payload = new StringBuilder(String.valueOf(typeStr)).append(arr[1]).toString();
        }
        sendOne(String.valueOf('\u0006'), cells, range, payload, null);
    }

    private void sendCellPairB(SheetModel2[] cells, CellRange[] range, Object values) {
        String payload = null;
        if (values instanceof int[]) {
            int[] arr = (int[]) values;
            String typeStr = new StringBuilder().append((char) arr[0]).toString();
            payload = new StringBuilder(String.valueOf(typeStr)).append(arr[1]).toString();
        }
        sendOne(String.valueOf('\u0007'), cells, range, payload, null);
    }

    private void sendObjectRef(SheetModel2[] cells, CellRange[] range, Object values) {
        if (values instanceof app.format2.CellStyle2) {
            app.format2.CellStyle2 sa = (app.format2.CellStyle2) values;
            sendOne(String.valueOf('\n'), cells, range, null, sa);
            storeChange(String.valueOf('\n'), cells, range, null,
                session.getStyleRegistry().getStyle(sa));
        }
    }

    private void sendArrayChange(SheetModel2[] cells, CellRange[] range, Object values) {
        Object a = null;
        int length = -1;
        int b = 0;
        int eind = 0;
        if (values instanceof Object[]) {
            Object[] arrs = (Object[]) values;
            a = arrs[0];
            if (arrs[1] instanceof Integer) {
                length = ((Integer) arrs[1]).intValue();
            }
            if (arrs[2] instanceof int[]) {
                int[] fra = (int[]) arrs[2];
                b = fra[0];
                eind = fra[1];
            }
        }
        StringBuffer sb = new StringBuffer();
        if (length != -1) {
            sb.append(DoorsUtil.toCode(length));
        }
        sb.append((char) b);
        sb.append((char) eind);
        String payload = new String(sb);
        int n = cells.length;
        for (int i = 0; i < n; i++) {
            if (cells[i].isSkipped()) {
                continue;
            }
            Object entry = a;
            if (a instanceof SheetStorage) {
                entry = new Object[] {a, ((SheetStorage) a).getItems()};
            } else if (a instanceof SheetStorage[]) {
                entry = new Object[] {a, ((SheetStorage[]) a)[i].getItems()};
            }
            sendOne(String.valueOf('\u0001'), cells, range, payload, entry);
        }
        storeChange(String.valueOf('\u0001'), cells, range, payload, values);
    }

    private void sendRangeMove(SheetModel2[] cells, CellRange[] range, SheetModel2[] targetCells, CellRange[] targetRanges) {
        String payload = encodeCellPayload(null, targetCells, targetRanges, null);
        sendOne(String.valueOf('I'), cells, range, payload, null);
    }

    @Override
    public Object fetchValue(CalcEvent e, boolean isGlobal) {
        return null;
    }

    @Override
    public void markFlags(int[] pos, boolean[][] flags) {
    }

    @Override
    public void dispose() {
    }

    /**
     * Records a macro payload in the view's history. When a macro level is
     * active, the returned entry id is kept in {@link #pendingIds}.
     */
    public static void storeMacro(SpreadsheetView view, String payload, Object value) {
        int sheetIndex = view.getActiveSheetIndex();
        if (sheetIndex < 0) {
            return;
        }
        String macro = new StringBuilder(String.valueOf(macroPrefix)).append(payload).toString();
        AppState state = view.getAppState();
        int level = SheetFormulaUtil.get(view.getDocument().getApp()).getMacroDepth();
        if (level == 0) {
            state.putEntry(sheetIndex, macro, value);
            return;
        }
        pendingIds[level - 1] = state.putEntry(sheetIndex, macro, value);
    }

    private void storeMacroLocal(String payload, Object value) {
        int sheetIndex = session.getActiveSheetIndex();
        if (sheetIndex < 0) {
            return;
        }
        String macro = new StringBuilder(String.valueOf(macroPrefix)).append(payload).toString();
        AppState state = session.getAppState();
        int level = SheetFormulaUtil.get(session.getDocument().getApp()).getMacroDepth();
        if (level == 0) {
            state.putEntry(sheetIndex, macro, value);
            return;
        }
        pendingIds[level - 1] = state.putEntry(sheetIndex, macro, value);
    }

    public static void storeVectors(SpreadsheetView view, String tag, Vector indices, Vector ranges,
                                    String routeTag) {
        storeVectorsWith(view, tag, indices, ranges, routeTag, null);
    }

    public static void storeVectorsWith(SpreadsheetView view, String tag, Vector indices, Vector ranges,
                                        String routeTag, Object value) {
        String payload = encodeVectors(tag, indices, ranges, routeTag);
        if (payload != null) {
            storeMacro(view, payload, value);
        }
    }

    private void storeChange(String marker, SheetModel2[] cells, CellRange[] range, String details,
                             Object values) {
        String encoded = encodeCellPayload(marker, cells, range, details);
        if (encoded != null) {
            storeMacroLocal(encoded, values);
        }
    }

    public static void storeIntsVectors(SpreadsheetView view, String tag, int[] pos, Vector ranges,
                                        String routeTag) {
        storeIntsVectorsWith(view, tag, pos, ranges, routeTag, null);
    }

    public static void storeIntsVectorsWith(SpreadsheetView view, String tag, int[] pos, Vector ranges,
                                            String routeTag, Object value) {
        String payload = encodeIntsVectors(tag, pos, ranges, routeTag);
        if (payload != null) {
            storeMacro(view, payload, value);
        }
    }

    public static void storeIntsGrid(SpreadsheetView view, String tag, int[] pos, int[][] grid,
                                     String routeTag) {
        storeIntsGridWith(view, tag, pos, grid, routeTag, null);
    }

    public static void storeIntsGridWith(SpreadsheetView view, String tag, int[] pos, int[][] grid,
                                         String routeTag, Object value) {
        String payload = encodeGrid(tag, pos, grid, routeTag);
        if (payload != null) {
            storeMacro(view, payload, value);
        }
    }

    /** Sets the second character of the pending entry at the current macro level to '1'. */
    public static void markPendingEntry(SpreadsheetView view) {
        int level = SheetFormulaUtil.get(view.getDocument().getApp()).getMacroDepth();
        if (pendingIds != null && level < pendingIds.length && pendingIds[level] > 0L) {
            AppState state = view.getAppState();
            state.setEditing(true);
            state.setChanged(true);
            String entry = state.getEntry(pendingIds[level]);
            if (entry == null || entry.length() < 2) {
                return;
            }
            String marked = new StringBuilder(String.valueOf(entry.substring(0, 1))).append('1')
                .append(entry.substring(2)).toString();
            state.setEntry(pendingIds[level], marked);
        }
    }

    /** Sets the second character of the pending entry below the current macro level to '0'. */
    public static void unmarkPendingEntry(CellEditor2 editor) {
        int level = SheetFormulaUtil.get(editor.getDocument().getApp()).getMacroDepth() - 1;
        if (pendingIds != null && level < pendingIds.length && pendingIds[level] > 0L) {
            AppState state = editor.getAppState();
            state.setEditing(true);
            state.setChanged(true);
            String entry = state.getEntry(pendingIds[level]);
            if (entry == null || entry.length() < 2) {
                return;
            }
            String unmarked = new StringBuilder(String.valueOf(entry.substring(0, 1))).append('0')
                .append(entry.substring(2)).toString();
            state.setEntry(pendingIds[level], unmarked);
        }
    }

    /** Sets the second character of the given history entry to '1'. */
    public static void markEntry(DocumentModel doc, long entryId) {
        AppState state = doc.getAppState();
        state.setEditing(true);
        state.setChanged(true);
        String entry = state.getEntry(entryId);
        if (entry != null && entry.length() >= 2) {
            state.setEntry(entryId,
                new StringBuilder(String.valueOf(entry.substring(0, 1))).append('1').append(entry.substring(2)).toString());
            return;
        }
    }

    /** Sets the second character of the given history entry to '0'. */
    public static void unmarkEntry(DocumentModel doc, long entryId) {
        AppState state = doc.getAppState();
        state.setEditing(true);
        state.setChanged(true);
        String entry = state.getEntry(entryId);
        if (entry != null && entry.length() >= 2) {
            state.setEntry(entryId,
                new StringBuilder(String.valueOf(entry.substring(0, 1))).append('0').append(entry.substring(2)).toString());
            return;
        }
    }

    /**
     * Parses a macro record into its index list, its grid rows (or null) and
     * the trailing text.
     */
    public static Object[] parseCellPayload(String sta) {
        int eind = prefixLength + 1;
        char ccp = sta.charAt(eind++);
        int[] pos = new int[ccp];
        for (int alg = 0; alg < ccp; alg++) {
            pos[alg] = DoorsUtil.decodePair(sta.charAt(eind++), sta.charAt(eind++));
        }
        char rowCount = sta.charAt(eind++);
        int[][] grid = rowCount > '\0' ? new int[rowCount][4] : null;
        for (int alg = 0; alg < rowCount; alg++) {
            grid[alg][0] = DoorsUtil.decodePair(sta.charAt(eind++), sta.charAt(eind++));
            grid[alg][1] = DoorsUtil.decodePair(sta.charAt(eind++), sta.charAt(eind++));
            grid[alg][2] = DoorsUtil.decodePair(sta.charAt(eind++), sta.charAt(eind++));
            grid[alg][3] = DoorsUtil.decodePair(sta.charAt(eind++), sta.charAt(eind++));
        }
        return new Object[] {pos, grid, sta.substring(eind)};
    }

    /**
     * Sums the cell areas of the selected ranges.
     *
     * @param selected	the ranges
     * @param splt	the divisor of the cell budget
     * @return	true as soon as the sum exceeds {@code WINDOW_LIMIT / splt}
     */
    public static boolean exceedsBudget(Vector selected, int splt) {
        int ccp = selected.size();
        int coord = 0;
        int size = WINDOW_LIMIT / splt;
        for (int alg = 0; alg < ccp; alg++) {
            CellRange tlsgrid = (CellRange) selected.get(alg);
            coord += tlsgrid.getWidth() * tlsgrid.getHeight();
            if (coord > size){
                return true;
            }
        }
        return (boolean) false;
    }

    /**
     * Checks the editor's paste ranges against the cell budget, divided by
     * the number of selected indices.
     */
    public static boolean exceedsBudgetFor(CellEditor2 e) {
        return exceedsBudget(e.getPasteInfoRanges(), e.getSelectedIndices().length);
    }

    public static void removeTag(int idx) {
        if (pendingIds != null && idx <= pendingIds.length - 1) {
            System.arraycopy(pendingIds, idx + 1, pendingIds, idx, pendingIds.length - idx - 1);
        }
    }

    /**
     * Read the command type character from a macro record.
     */
    public static char readTypeChar(String sta) {
        return sta.charAt(prefixLength);
    }

    /**
     * Parse the target index list a macro record carries at
     * {@code prefixLength + 1}.
     */
    public static int[] parseIntArray(String sta) {
        int eind = prefixLength + 1;
        char ccp = sta.charAt(eind++);
        int[] pos = new int[ccp];
        for (int alg = 0; alg < ccp; alg++) {
            pos[alg] = DoorsUtil.decodePair(sta.charAt(eind++), sta.charAt(eind++));
        }
        return pos;
    }

    /**
     * Parse the target range list that follows the index list inside a macro
     * record.
     */
    public static CellRange[] parseRanges(String sta) {
        int eind = prefixLength + 1;
        int length = sta.charAt(eind++) * 2;
        eind += length;
        char ccp = sta.charAt(eind++);
        CellRange[] pl = new CellRange[ccp];
        for (int alg = 0; alg < ccp; alg++) {
            int row = DoorsUtil.decodePair(sta.charAt(eind++), sta.charAt(eind++));
            int col = DoorsUtil.decodePair(sta.charAt(eind++), sta.charAt(eind++));
            int rowSpan = DoorsUtil.decodePair(sta.charAt(eind++), sta.charAt(eind++));
            int colSpan = DoorsUtil.decodePair(sta.charAt(eind++), sta.charAt(eind++));
            pl[alg] = new CellRange(row, col, rowSpan, colSpan);
        }
        return pl;
    }

    /**
     * True when the character at index 5 of the record is '0'.
     */
    public static boolean isEnabledFlagA(String sta) {
        return sta.charAt(5) == '0';
    }

    /**
     * True when the character at index 6 of the record is '0'.
     */
    public static boolean isEnabledFlagB(String sta) {
        return sta.charAt(6) == '0';
    }

    /**
     * Sends a tagged text and range list to the peers when the document is
     * shared.
     */
    public static void sendTagged(CellEditor2 chain, String tag, String data,
                                  Vector pl, String routeTag, Object marker) {
        int fileFmtID = chain.getDocument().getOpenMode();
        if (fileFmtID == 0 || tag == null) {
            return;
        }
        String payload = encodeRangeVector(tag, data, pl, routeTag);
        dispatchByFlags(chain, payload, marker, fileFmtID);
    }

    /**
     * Sends a tagged index and range list over the co-editing channel only,
     * with the given stamp.
     */
    public static void sendViaNet(SpreadsheetView chain, String tag, int[] pos, Vector selection,
                                  String routeTag, Object marker, int generationStamp) {
        int fileFmtID = chain.getDocument().getOpenMode();
        if (fileFmtID == 0 || tag == null) {
            return;
        }
        String an = macroPrefix.concat(tag);
        if ((fileFmtID & 4) != 0) {
            CollabChannel.send(chain.getDocument(), generationStamp,
                new Object[] {encodeIntsVectors(an, pos, selection, routeTag), marker}, 0);
        }
    }

    /**
     * Sends a tagged index list and range list to the peers when the
     * document is shared.
     */
    public static void sendPlainVectors(SpreadsheetView chain, String tag, int[] pos,
                                        Vector selection, String routeTag, Object marker) {
        int fileFmtID = chain.getDocument().getOpenMode();
        if (fileFmtID == 0 || tag == null) {
            return;
        }
        String payload = encodeIntsVectors(tag, pos, selection, routeTag);
        dispatchByFlags(chain, payload, marker, fileFmtID);
    }

    /**
     * Encodes the edit of the given cells and ranges and sends it to the
     * peers.
     */
    private void sendOne(String tag, SheetModel2[] cells, CellRange[] range, String routeTag,
                         Object marker) {
        if (tag == null) {
            return;
        }
        String payload = encodeCellPayload(tag, cells, range, routeTag);
        dispatchMacro(payload, marker);
    }

    /**
     * Sends a tagged index list and grid rows to the peers when the document
     * is shared.
     */
    public static void sendGridRoute(SpreadsheetView chain, String tag, int[] op,
                                     int[][] oid, String regionGroup, Object traversal) {
        int fileFmtID = chain.getDocument().getOpenMode();
        if (fileFmtID == 0 || tag == null) {
            return;
        }
        String payload = encodeGrid(tag, op, oid, regionGroup);
        dispatchByFlags(chain, payload, traversal, fileFmtID);
    }

    /**
     * Sends a prefixed payload by the open mode: bit 4 uses the co-editing
     * channel, bit 2 the share client, otherwise the share server.
     */
    public static void dispatchByFlags(SpreadsheetView chain, String payload, Object marker,
                                       int fileFmtID) {
        String an = new StringBuilder(String.valueOf(macroPrefix)).append(payload).toString();
        if ((fileFmtID & 4) != 0) {
            CollabChannel.send(chain.getDocument(), 0, new Object[] {an, marker}, 0);
        } else if ((fileFmtID & 2) != 0) {
            ShareClient.instance(chain.getDocument().getApp()).sentMacro(chain.getName(), an, marker);
        } else {
            ShareServer.instance(chain.getDocument().getApp()).deliverToAll(chain.getName(), an, marker);
        }
    }

    /**
     * Sends a prefixed payload by the open mode of this sender's view.
     */
    private void dispatchMacro(String payload, Object marker) {
        String an = new StringBuilder(String.valueOf(macroPrefix)).append(payload).toString();
        int fileFmtID = session.getDocument().getOpenMode();
        if ((fileFmtID & 4) != 0) {
            CollabChannel.send(session.getDocument(), 0, new Object[] {an, marker}, 0);
        } else if ((fileFmtID & 2) != 0) {
            ShareClient.instance(session.getDocument().getApp()).sentMacro(session.getName(), an, marker);
        } else {
            ShareServer.instance(session.getDocument().getApp()).deliverToAll(session.getName(), an, marker);
        }
    }

    /**
     * Applies a received macro record to the active sheet, starting at the
     * first range of the record.
     */
    public static void applyCellFormula(WorkbookView aye, int sheetIdx,
            CellData[][] alg, String sta) {
        aye.getApp().getDocument().refresh(null, aye);
        CellEditor2 aye2 = (CellEditor2) aye.getActiveSheet();
        CellRange anchor = parseRanges(sta)[0];
        int bottom = anchor.getRow();
        int topwindow = anchor.getCol();
        int x = anchor.getWidth();
        int y = anchor.getHeight();
        char action = readTypeChar(sta);

        if (action == '\0') {
            String text = null;
            if (alg != null && alg[0][0] != null) {
                text = SUtility.getStringOfACell(aye2.getSheetById(sheetIdx), bottom, topwindow, alg[0][0]);
            }
            CellWriter.write(aye2, sta, text, bottom, topwindow, x, y);
        } else if (action == '\u0001') {
            char[] sar = sta.toCharArray();
            sar[prefixLength] = '\u0014';
            CellWriter.write(aye2, new String(sar), null, bottom, topwindow, x, y);
        } else if (action == '\u001e') {
            char[] sar = sta.toCharArray();
            sar[prefixLength] = '\u001f';
            CellWriter.write(aye2, new String(sar), null, bottom, topwindow, x, y);
        } else if (action == '\u001f') {
            char[] sar = sta.toCharArray();
            sar[prefixLength] = '\u001e';
            CellWriter.write(aye2, new String(sar), null, bottom, topwindow, x, y);
        } else if (action == '(') {
            char[] p = sta.toCharArray();
            p[prefixLength] = '*';
            CellWriter.write(aye2, new String(p), null, bottom, topwindow, x, y);
            fillCells(aye2, sheetIdx, alg, bottom, topwindow);
        } else if (action == '*') {
            char[] sar = sta.toCharArray();
            char[] var = new char[sar.length + 1];
            System.arraycopy(sar, 0, var, 0, sar.length);
            var[sar.length] = '1';
            var[prefixLength] = '(';
            CellWriter.write(aye2, new String(var), null, bottom, topwindow, x, y);
        } else {
            fillCells(aye2, sheetIdx, alg, bottom, topwindow);
        }

    }

    /**
     * Writes the cell data into the sheet starting at the given row and
     * column.
     *
     * @param aye2 the editor
     * @param sheetIdx the sheet
     * @param alg the cell data, row by row
     * @param y the first row
     * @param x the first column
     */
    private static void fillCells(CellEditor2 aye2, int sheetIdx, CellData[][] alg, int y,
                                  int x) {
        int bottom = alg == null ? 0 : alg.length;
        if (bottom == 0) {
            return;
        }
        int topwindow = alg[0] == null ? 0 : alg[0].length;
        SheetModel2 aye3 = aye2.getSheetById(sheetIdx);
        for (int fm = 0; fm < bottom; fm++) {
            for (int cell = 0; cell < topwindow; cell++) {
                aye3.setCellObject(fm + y, cell + x, alg[fm][cell]);
            }
        }
        aye3.markDirty(4194304L);
    }

    // --- Payload encoders ---

    private static String encodeVectors(String tag, Vector fmt, Vector pl, String routeTag) {
        int csize = fmt.size();
        String ymin = new StringBuilder(String.valueOf(tag)).append((char) csize).toString();
        for (int minx = 0; minx < csize; minx++) {
            ymin = new StringBuilder(String.valueOf(ymin)).append(DoorsUtil.toCode(((Integer) fmt.get(minx)).intValue())).toString();
        }
        int rsize = pl.size();
        String macro = new StringBuilder(String.valueOf(ymin)).append((char) rsize).toString();
        for (int minx = 0; minx < rsize; minx++) {
            CellRange val = (CellRange) pl.get(minx);
            String gu_resize = new StringBuilder(String.valueOf(macro)).append(DoorsUtil.toCode(val.getRow())).toString();
            gu_resize = new StringBuilder(String.valueOf(gu_resize)).append(DoorsUtil.toCode(val.getCol())).toString();
            gu_resize = new StringBuilder(String.valueOf(gu_resize)).append(DoorsUtil.toCode(val.getRowCount())).toString();
            macro = new StringBuilder(String.valueOf(gu_resize)).append(DoorsUtil.toCode(val.getColumnCount())).toString();
        }
        if (routeTag != null) {
            macro = new StringBuilder(String.valueOf(macro)).append(routeTag).toString();
        }
        return macro;
    }

    private static String encodeRangeVector(String tag, String data, Vector pl, String routeTag) {
        int length = data.length();
        if (length == 0) {
            return null;
        }
        String payload = new StringBuilder(String.valueOf(tag)).append((char) length).toString();
        payload = new StringBuilder(String.valueOf(payload)).append(data).toString();
        int rsize = pl.size();
        payload = new StringBuilder(String.valueOf(payload)).append((char) rsize).toString();
        for (int minx = 0; minx < rsize; minx++) {
            CellRange val = (CellRange) pl.get(minx);
            String gu_resize = new StringBuilder(String.valueOf(payload)).append(DoorsUtil.toCode(val.getRow())).toString();
            gu_resize = new StringBuilder(String.valueOf(gu_resize)).append(DoorsUtil.toCode(val.getCol())).toString();
            gu_resize = new StringBuilder(String.valueOf(gu_resize)).append(DoorsUtil.toCode(val.getRowCount())).toString();
            payload = new StringBuilder(String.valueOf(gu_resize)).append(DoorsUtil.toCode(val.getColumnCount())).toString();
        }
        if (routeTag != null) {
            payload = new StringBuilder(String.valueOf(payload)).append(routeTag).toString();
        }
        return payload;
    }

    private static String encodeGrid(String tag, int[] fmt, int[][] oid, String routeTag) {
        int csize = fmt.length;
        if (csize == 0) {
            return null;
        }
        String payload = new StringBuilder(String.valueOf(tag)).append((char) csize).toString();
        for (int minx = 0; minx < csize; minx++) {
            payload = new StringBuilder(String.valueOf(payload)).append(DoorsUtil.toCode(fmt[minx])).toString();
        }
        int rsize = oid != null ? oid.length : 0;
        payload = new StringBuilder(String.valueOf(payload)).append((char) rsize).toString();
        for (int minx = 0; minx < rsize; minx++) {
            payload = new StringBuilder(String.valueOf(payload)).append(DoorsUtil.toCode(oid[minx][0])).toString();
            payload = new StringBuilder(String.valueOf(payload)).append(DoorsUtil.toCode(oid[minx][1])).toString();
            payload = new StringBuilder(String.valueOf(payload)).append(DoorsUtil.toCode(oid[minx][2])).toString();
            payload = new StringBuilder(String.valueOf(payload)).append(DoorsUtil.toCode(oid[minx][3])).toString();
        }
        if (routeTag != null) {
            payload = new StringBuilder(String.valueOf(payload)).append(routeTag).toString();
        }
        return payload;
    }

    private static String encodeIntsVectors(String tag, int[] fmt, Vector pl, String routeTag) {
        int csize = fmt.length;
        if (csize == 0) {
            return null;
        }
        int otag = (tag != null ? tag.length() : 0) + (routeTag != null ? routeTag.length() : 0);
        int rsize = pl != null ? pl.size() : 0;
        StringBuffer rgn3 = new StringBuffer(otag + csize + rsize * 4 + 2);
        rgn3.append(tag);
        rgn3.append((char) csize);
        for (int minx = 0; minx < csize; minx++) {
            rgn3.append(DoorsUtil.toCode(fmt[minx]));
        }
        rgn3.append((char) rsize);
        for (int minx = 0; minx < rsize; minx++) {
            CellRange val = (CellRange) pl.get(minx);
            rgn3.append(DoorsUtil.toCode(val.getRow()));
            rgn3.append(DoorsUtil.toCode(val.getCol()));
            rgn3.append(DoorsUtil.toCode(val.getRowCount()));
            rgn3.append(DoorsUtil.toCode(val.getColumnCount()));
        }
        if (routeTag != null) {
            rgn3.append(routeTag);
        }
        return rgn3.toString();
    }

    /** Encoder for the cell-based sends. Produces:
     *  {@code prefix + count:char + cellKeys + rangeCount:char + ranges + suffix}.
     *
     *  @param prefix prefix marker string
     *  @param matches cells whose keys are encoded (may be {@code null})
     *  @param pl range list (may be {@code null})
     *  @param suffix optional payload placed after the ranges */
    private String encodeCellPayload(String prefix, SheetModel2[] matches,
                                     CellRange[] pl, String suffix) {
        int length = matches != null ? matches.length : 0;
        if (length == 0) {
            return null;
        }

        int plen = (prefix != null ? prefix.length() : 0)
            + (suffix != null ? suffix.length() : 0);

        // Compute capacity up-front to avoid incremental buffer growth.
        int pLen = pl != null ? pl.length : 0;
        StringBuffer sb = new StringBuffer(plen + length + pLen * 4 + 2);

        sb.append(prefix);
        sb.append((char) length);
        for (int i = 0; i < length; i++) {
            sb.append(DoorsUtil.toCode(matches[i].getKey()));
        }
        sb.append((char) pLen);
        for (int i = 0; i < pLen; i++) {
            CellRange fc = pl[i];
            sb.append(DoorsUtil.toCode(fc.getRow()));
            sb.append(DoorsUtil.toCode(fc.getCol()));
            sb.append(DoorsUtil.toCode(fc.getRowCount()));
            sb.append(DoorsUtil.toCode(fc.getColumnCount()));
        }
        if (suffix != null) {
            sb.append(suffix);
        }
        return sb.toString();
    }

}
