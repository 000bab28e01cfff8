package app.sheet.selection2;

import game.commonkit.CellPool;
import emo.ebeans.UIConstants;
import emo.interfaces.ss.ma.CellRange;
import emo.interfaces.ss.ma.RangeEditor;
import emo.interfaces.ss.ma.RangeHandler;
import emo.interfaces.ss.ma.SelectionInfo;
import emo.system.AppContext2;

import app.props.CellAddress;
import app.sheet.data.DistributionItem;
import app.sheet.input.SheetDataHandler;
import app.sheet.fill.PrintNames;
import app.outline.bar.OutlineController;
import app.outline.bar.OutlineModel;
import app.sheet.table.RangeFlagHelper;
import java.util.Vector;

/**
 * 单元格选区：对工作表中选定的一个或多个区域执行粘贴、移动、边框、分组、行高列宽等操作.
 */
public class CellSelection implements emo.interfaces.ss.ma.CellRange {

    private AppContext2 application;
    private WorksheetImpl host;
    private emo.interfaces.spreadsheet.SheetModel sheet;
    private emo.interfaces.spreadsheet.WorkbookModel sheetContext;
    private Vector ranges;
    private SheetClipboard helper;

    private boolean enabled = true;

    private boolean active = true;

    private boolean modified;

    private boolean dirty = false;

    private boolean flagAv = false;

    private boolean flagR = true;

    /**
     * 按 formatType 把选区内容放到 destToken 所指的位置 (0、1、2 三种方式).
     */
    @Override
    public void applyFormatOp(String destToken, int formatType) {
        CellAddress dest = PrintNames.parseRange(sheetContext, destToken);
        if (dest == null) return;

        int startRow = getStartRow();
        int startCol = getStartCol();
        // Source size comes from the overall bounds, e.g. rows 3 to 7 give 5 rows; only the start
        // cell of the destination is used.
        int sourceRows = getEndRow() - startRow + 1;
        int sourceCols = getEndCol() - startCol + 1;
        int destRow = dest.getStartRow();
        int destCol = dest.getStartCol();

        // A formatType other than 0, 1 or 2 does nothing.
        switch (formatType) {
            case 0:
                app.sheet.paste.CellPaster3.dragDropCells(startRow, startCol, sourceRows, sourceCols,
                        destRow, destCol, sheetContext, sheetContext);
                break;
            case 1:
                app.sheet.paste.CellDragDrop.dragCellRange(startRow, startCol, sourceRows, sourceCols,
                        destRow, destCol, sheetContext, sheetContext);
                break;
            case 2:
                app.sheet.paste.CellPaster.dropCellsCopy(startRow, startCol, sourceRows, sourceCols,
                        destRow, destCol, sheetContext, sheetContext);
                break;
            default:
                break;
        }
    }

    /**
     * 把源选区粘贴到当前选区.
     *
     * <p>source 为 null 时，临时把当前选区设为工作表选区，交给 getRangeListener() 粘贴后再恢复原选区.
     */
    @Override
    public boolean pasteSelection(Object source) {
        if (source instanceof emo.interfaces.ss.ma.CellRange) {
            CellRange sourceRange = (CellRange) source;
            emo.interfaces.spreadsheet.WorkbookModel sourceContext = sourceRange.getWorksheet().getWorkBook();
            emo.interfaces.spreadsheet.SheetModel sourceSheet = sourceRange.getWorksheet().getSheet();
            int[] sheetIds = new int[]{sourceSheet.getSheetId()};

            app.sheet.paste.ClipItemFactory.pasteItems(sourceContext, sourceSheet, sheetIds,
                    sourceRange.getRanges(),
                    app.sheet.paste.ClipItemFactory.createTarget(
                            application,
                            sheetContext.getBookIndex(),
                            sheet.getSheetId(),
                            getStartRow(), getStartCol(), countRows(), countColumns()),
                    (byte) -1, null, null);
            return true;
        } else if (source == null) {
            RangeHandler handler = getRangeListener();
            // The current sheet selection is copied before it is replaced, so it can be put back
            // after the paste; the ranges given to the handler become the sheet selection only for
            // the duration of this call.
            Vector savedRanges = (Vector) game.commonkit.SheetKit.copyCellValue(getWorksheet().getSheet().getSelectedRanges());
            getWorksheet().getSheet().getParent().setSelectedRanges(getRanges(), false);
            handler.paste(getRanges());
            application.getMainControl().getViewManager().refresh(1);
            // The saved selection is restored last, after the paste and the view refresh, so the
            // user's selection is unchanged once the call returns.
            getWorksheet().getSheet().getParent().setSelectedRanges(savedRanges, true);
            return true;
        }
        return false;
    }

    /**
     * 把选区内容移动到 destToken 所指的位置.
     */
    @Override
    public void moveSelection(String destToken) {
        CellAddress dest = PrintNames.parseRange(sheetContext, destToken);
        if (dest == null) return;
        int startRow = getStartRow();
        int startCol = getStartCol();
        int sourceRows = getEndRow() - startRow + 1;
        int sourceCols = getEndCol() - startCol + 1;
        app.sheet.paste.CellPaster2.moveCellsRecorded(
                startRow, startCol, sourceRows, sourceCols,
                dest.getStartRow(), dest.getStartCol(),
                sheetContext, sheetContext, false);
    }

    /**
     * 判断 name 能否解析为区域.
     */
    @Override
    public boolean isNamedRange(String name) {
        return PrintNames.parseRange(sheetContext, name) != null;
    }

    @Override
    public boolean applyBorderPreset(int border) {
        emo.interfaces.spreadsheet.SheetModel[] sheets = new emo.interfaces.spreadsheet.SheetModel[]{sheet};
        emo.doors.CellArea[] areas = new emo.doors.CellArea[ranges.size()];
        ranges.toArray(areas);

        // Each border value 0 to 3 maps to a preset code; the preset is applied only if
        // checkPreset returns null, and any other value returns false without a change.
        if (border == 0) {
            if (sheetContext.checkPreset(sheets, areas, 9) != null) return false;
            sheetContext.applyPreset(sheets, areas, 9, null);
        } else if (border == 1) {
            if (sheetContext.checkPreset(sheets, areas, 7) != null) return false;
            sheetContext.applyPreset(sheets, areas, 7, null);
        } else if (border == 2) {
            if (sheetContext.checkPreset(sheets, areas, 3) != null) return false;
            sheetContext.applyPreset(sheets, areas, 3, null);
        } else if (border == 3) {
            if (sheetContext.checkPreset(sheets, areas, 5) != null) return false;
            sheetContext.applyPreset(sheets, areas, 5, null);
        } else {
            return false;
        }
        return true;
    }

    public void onReset() {
    }

    /**
     * 获取 RangeHandler 实例，首次调用时创建.
     */
    @Override
    public RangeHandler getRangeListener() {
        // The handler is created on the first call and reused afterwards, and it is bound to the
        // ranges vector held at that moment.
        if (helper == null) {
            helper = new SheetClipboard(host, ranges);
        }
        return helper;
    }

    /**
     * 本选区不提供单元格渲染对象，总是返回 null.
     */
    @Override
    public app.ui.render.RangeRenderer getCellAt(int row, int col) {
        return null;
    }

    /**
     * 返回作用于当前选区的新编辑对象.
     */
    @Override
    public RangeEditor getEditor() {
        return new SelectionRangeEditor(sheet, ranges);
    }

    /**
     * 应用格式设置：模式为 0 时连同六个开关一起应用，否则走另一组参数.
     */
    @Override
    public void applyFormatSettings(SelectionInfo s) {
        String fontName = s.getFontName();
        // A non-null font name switches the font call to its multi-target form.
        boolean useMultiTarget = (fontName != null);

        if (s.getMode() == 0) {
            boolean[] vals = {s.isBold(), s.isItalic(), s.isUnderline(), s.isStrikethrough(), s.isSuperscript(), s.isSubscript()};
            SheetDataHandler dh = new SheetDataHandler(sheetContext, sheet, ranges);
            dh.applyFont(useMultiTarget, fontName, s.getFontSize(), s.getFontStyle(), s.getFontColor(), vals,
                    s.getUnderlineStyle(), s.getUnderlineColor(), s.getScope(), s.getApplyTarget(), s.getEffect());
        } else {
            SheetDataHandler dh = new SheetDataHandler(sheetContext, sheet, ranges);
            dh.applyFontAttributes(useMultiTarget, fontName, s.getFontSize(), s.getFontStyle(), s.getFontColor(), s.getAttributes(), s.getEffect(),
                    s.getScope(), s.getApplyTarget());
        }
    }

    /**
     * 选中 formulaRef 所指的区域，并在该区域插入以 operator 开头的文本.
     */
    @Override
    public void insertFormulaText(char operator, int formulaLen, int sheetId,
                                  String sheetName, String formulaRef) {
        CellAddress refAddr = PrintNames.parseRange(sheetContext, formulaRef);
        if (refAddr == null) return;

        // The referenced range is selected first; the text is then inserted into a one-area vector
        // built from the same parsed address.
        selectRange(formulaRef);

        emo.doors.CellArea fastRange = new emo.doors.CellArea(refAddr.getStartRow(), refAddr.getStartCol(),
                refAddr.getEndRow(), refAddr.getEndCol());
        Vector fastVector = new Vector();
        fastVector.addElement(fastRange);

        SheetDataHandler dh = new SheetDataHandler(sheetContext, sheet, fastVector);
        dh.insertText(String.valueOf(operator), true, formulaLen, sheetId,
                sheetName != null, sheetName);
    }

    /**
     * 对当前工作表应用格式.
     */
    @Override
    public void applyFormatting(String fmt, double spacing,
                                String text, int decimals, double angle) {
        app.sheet.numfmt.NumberFormatter.apply(sheetContext, sheet, fmt, text, spacing, decimals, angle);
    }

    /**
     * 按 startToken、endToken 所解析到的位置插入引用.
     *
     * @return 两者都无法解析时为 false
     */
    @Override
    public boolean insertRefsBetween(String startToken, String endToken) {
        CellAddress rt = PrintNames.parseRange(sheetContext, startToken);
        CellAddress rtv = PrintNames.parseRange(sheetContext, endToken);
        // Returns false only when neither token parses; if at least one resolves, references are
        // inserted and the result is true.
        if (rt == null && rtv == null) {
            return false;
        }
        // Mode 0 is used when only the start token parses, and mode 1 when only the end token
        // parses; when both parse, the rectangle between the two start cells is used.
        if (rt != null && rtv == null) {
            int usePrevRow = rt.getStartRow();
            int usePrevCol = rt.getStartCol();
            app.sheet.edit2.RefCache.insertRefs(application, sheetContext.getBookIndex(),
                    sheet.getSheetId(), ranges, 0, usePrevRow, usePrevCol);
        } else if (rt == null && rtv != null) {
            int nextRow = rtv.getStartRow();
            int nextCol = rtv.getStartCol();
            app.sheet.edit2.RefCache.insertRefs(application, sheetContext.getBookIndex(),
                    sheet.getSheetId(), ranges, 1, nextRow, nextCol);
        } else if (rt != null && rtv != null) {
            app.sheet.edit2.RefCache.insertRefsRect(application, sheetContext.getBookIndex(),
                    sheet.getSheetId(), ranges, rt.getStartRow(), rt.getStartCol(), rtv.getStartRow(), rtv.getStartCol());
        }
        return true;
    }

    /**
     * 把金额分摊到 amountTokens 所指的各区域；divTokens 所指单元格的金额先从总额中扣除.
     */
    @Override
    public void distributeAmounts(String[] amountTokens, double amountOfRanges,
                                  double rA, String[] divTokens, double[] divAmounts) {
        int countRanges = (amountTokens != null) ? amountTokens.length : 0;
        if (countRanges == 0) {
            return;
        }

        Vector nRangeAt = new Vector();
        for (int i = 0; i < countRanges; i++) {
            CellAddress addr = PrintNames.parseRange(sheetContext, amountTokens[i]);
            // parseRange is not checked for null here, so every token must resolve to a range or
            // this line throws.
            nRangeAt.addElement(new emo.doors.CellArea(addr.getStartRow(), addr.getStartCol(), addr.getEndRow(), addr.getEndCol()));
        }
        Vector divItem = null;
        double np = 0.0;
        if (divTokens != null && divTokens.length != 0) {
            int nRow = divTokens.length;
            divItem = new Vector();
            for (int i = 0; i < nRow; i++) {
                CellAddress addr = PrintNames.parseRange(sheetContext, divTokens[i]);
                DistributionItem item = new DistributionItem(
                        addr.getStartRow(), addr.getStartCol(), divAmounts[i]);
                divItem.addElement(item);
                np += divAmounts[i];
            }
        }
        SheetDataHandler dh = new SheetDataHandler(sheetContext);
        // The amounts already fixed in divTokens are taken off the total first, e.g. a total of
        // 1000 with fixed amounts 200 and 50 leaves 750 to distribute.
        dh.distribute(sheet, nRangeAt, amountOfRanges - np, rA, divItem);
    }

    /**
     * 对整列或整行选区设置样式值 (大于 8 时不处理).
     */
    public void applyBorder(int style) {
        if (style > 8) {
            return;
        }
        OutlineController oc = (OutlineController)sheet.getAttachment(20);
        if (oc == null) {
            oc = new OutlineController(sheet);
        }
        emo.doors.CellArea ra = (emo.doors.CellArea)ranges.get(0);
        // A row count of 1048576 is taken to mean a whole-column selection, so the style goes to
        // the column headers; only the first area is inspected.
        if (ra.getRowCount() == 1048576) {
            int l = ra.getStartCol();
            int r = ra.getEndCol();
            emo.doors.CellArea a = new emo.doors.CellArea(ra.getStartRow(), l, ra.getEndRow(), r);
            oc.applyColumnLevel(a, style, true);

            for(int i = l; i <= r; ++i) {
                emo.interfaces.spreadsheet.HeaderInfo oldF = sheet.getColumnHeader(i);
                emo.interfaces.spreadsheet.HeaderInfo newF;
                // A column with no header yet gets a new header built with the style; an existing
                // header keeps its other settings and only the style changes.
                if (oldF == null) {
                    newF = CellPool.getBorderStyle(-1, 0, (byte)style, UIConstants.MENU_FONTCOLOR.getRGB());
                } else {
                    newF = oldF.withStyle((byte)style);
                }

                sheet.setColumnHeader(i, newF);
            }
        } else if (ra.getColumnCount() == 16384) {
            int t = ra.getStartRow();
            int b = ra.getEndRow();
            emo.doors.CellArea a = new emo.doors.CellArea(t, ra.getStartCol(), b, ra.getEndCol());
            oc.applyRowLevel(a, style, true);

            for(int i = t; i <= b; ++i) {
                emo.interfaces.spreadsheet.HeaderInfo oldF = sheet.getRowHeader(i);
                emo.interfaces.spreadsheet.HeaderInfo newF;
                // A row with no header yet gets a new header built with the style; an existing
                // header keeps its other settings and only the style changes.
                if (oldF == null) {
                    newF = CellPool.getBorderStyle(-1, 0, (byte)style, UIConstants.MENU_FONTCOLOR.getRGB());
                } else {
                    newF = oldF.withStyle((byte)style);
                }

                sheet.setRowHeader(i, newF);
            }
        }
    }

    /**
     * 获取第一个选区 (整列或整行) 首列或首行的样式值，没有时为 0.
     */
    public int getCellStyleIndex() {
        emo.interfaces.spreadsheet.HeaderInfo f = null;
        emo.doors.CellArea ra = (emo.doors.CellArea)ranges.get(0);
        // Only the first column or first row of the first area is read, so a selection whose
        // columns or rows have mixed styles reports the first one's value.
        if (ra.getRowCount() == 1048576) {
            f = this.sheet.getColumnHeader(ra.getStartCol());
        } else if (ra.getColumnCount() == 16384) {
            f = this.sheet.getRowHeader(ra.getStartRow());
        }
        return f != null ? f.getStyleIndex() : 0;
    }

    /**
     * 对单个选区建立分组.
     */
    @Override
    public void groupRange(boolean isRow) {
        // Grouping is done only for a single area; with several areas the call does nothing.
        if (this.ranges.size() == 1) {
            OutlineController c = (OutlineController)sheet.getAttachment(20);
            if (c == null) {
                c = new OutlineController(sheet);
            }
            c.group(this.ranges, isRow, false);
        }

    }

    /**
     * 取消单个选区的分组.
     */
    @Override
    public void toggleGroupRange(boolean isRow) {
        // Ungrouping is done only for a single area, and only when an outline controller is
        // already attached to the sheet.
        if (this.ranges.size() == 1) {
            OutlineController oc = (OutlineController)sheet.getAttachment(20);
            if (oc != null) {
                oc.ungroup((emo.doors.CellArea)this.ranges.get(0), isRow, false);
            }
        }
    }

    /**
     * 隐藏或显示选区的分组明细.
     */
    @Override
    public void applyGroupVisibility(boolean hide) {
        OutlineController headsController = (OutlineController)sheet.getAttachment(20);
        if (headsController == null) return;
        if (hide) {
            headsController.hideDetail(ranges, false);
        } else {
            headsController.showDetail(ranges, false);
        }
    }

    /**
     * 按分组方向检查选区的行或列状态；没有分组时为 true.
     */
    public boolean allAllowed() {
        OutlineController c = (OutlineController)sheet.getAttachment(20);
        if (c == null) {
            return true;
        } else if (c.isRowOutline()) {
            return this.allRowsLocked();
        } else if (c.isColumnOutline()) {
            return this.allRowsHidden();
        }
        return true;
    }

    /**
     * 对至多一个选区自动建立分级显示.
     */
    @Override
    public void groupVector() {
        // A null or single-area selection goes on to auto outline; with more than one area nothing
        // happens.
        if (this.ranges == null || this.ranges.size() > 1) {
            return;
        }
        OutlineController oc = (OutlineController)sheet.getAttachment(20);
        if (oc == null) {
            oc = new OutlineController(sheet);
        }
        oc.autoOutline(this.ranges);
    }

    /**
     * 清除选区的分级显示并通知工作表.
     */
    @Override
    public void groupVectorSelection() {
        OutlineController oc = (OutlineController)sheet.getAttachment(20);
        if (oc != null) {
            oc.clearOutline(this.ranges);
        }
        // The sheet is notified even when no outline controller is attached, so listeners are
        // updated either way.
        sheet.fireChange(33554432L);
    }

    /**
     * 设置分级显示的方向与展开状态并通知工作表.
     */
    @Override
    public void toggleOutline(boolean byRow, boolean expand) {
        OutlineModel outline = new OutlineModel(sheet.getOutlineData(), true);
        outline.apply(byRow, expand);
        sheet.fireChange(274877906944L);
    }

    @Override
    public void fillSeries() {
        PrintNames.fillSeries(this.sheet, this.ranges);
    }

    @Override
    public boolean applyNamesCells(String[] names) {
        return PrintNames.defineNames(this.sheetContext, this.sheet, names, this.ranges, null);
    }

    /**
     * 用四个可选的 Boolean 开关处理选区；非 Boolean 的参数按 false 处理.
     */
    public void applyFlags(Object first, Object second, Object third, Object fourth) {
        boolean[] flags = new boolean[4];
        if (first instanceof Boolean) {
            flags[0] = (Boolean)first;
        }
        if (second instanceof Boolean) {
            flags[1] = (Boolean)second;
        }
        if (third instanceof Boolean) {
            // The third argument goes into flags[3] and the fourth into flags[2]; the slot order
            // is the one RangeFlagHelper.apply reads, so swapping these changes which switch each
            // argument controls.
            flags[3] = (Boolean)third;
        }
        if (fourth instanceof Boolean) {
            flags[2] = (Boolean)fourth;
        }
        int[][] indexes = null;
        String[][][] texts = null;
        Object[] data = RangeFlagHelper.collect(this.sheet, this.ranges, false);
        if (data != null) {
            if (data[0] instanceof int[][]) {
                indexes = (int[][])data[0];
            }

            if (data[1] instanceof String[][][]) {
                texts = (String[][][])data[1];
            }
        }
        RangeFlagHelper.apply(indexes, texts, this.sheet, flags, false);
    }

    /**
     * 取与选区对应的名称的值，没有名称时为 null.
     */
    public Object getSelectionValue() {
        PrintNames names = PrintNames.of(sheet.getParent());
        String s = names.findName(sheet, getStartRow(), getStartCol(), getEndRow(), getEndCol());
        if (s != null) {
            return names.getNameValue(sheet, s);
        }
        return null;
    }

    /**
     * 设置选区内所有行的行高.
     */
    @Override
    public void setRowHeight(double height) {
        for (int i = 0, size = this.ranges.size(); i < size; i++) {
            emo.doors.CellArea r = (emo.doors.CellArea) this.ranges.get(i);
            int starRole = r.getStartRow();
            for (int k = r.getEndRow(); k >= starRole; k--) {
                // Rows run from the last to the first, and every row in every area is given the
                // same converted height.
                sheet.setRowHeight(k, game.commonkit.UnitConverter.convert(3, (float) height), true, null);
            }
        }
    }

    /**
     * 对选区各行区域调用工作表的行区域处理.
     */
    @Override
    public void clearCells() {
        emo.doors.CellArea[] areas = new emo.doors.CellArea[this.ranges.size()];
        this.ranges.toArray(areas);
        sheet.clearRowAreas(areas, null);
    }

    /**
     * 把选区内所有行恢复为默认行高.
     */
    public void resetRowFormat() {
        int head = sheet.getDefaultRowHeight();
        for (int i = 0, size = this.ranges.size(); i < size; i++) {
            emo.doors.CellArea r = (emo.doors.CellArea) this.ranges.get(i);
            int starRole = r.getStartRow();
            for (int k = r.getEndRow(); k >= starRole; k--) {
                sheet.setRowHeight(k, head, true, null);
            }
        }
    }

    /**
     * 判断选区内各行是否都是默认行高.
     *
     * @return 行高一致时为是否等于默认行高；行高不一致时为 {@code null}
     */
    public Object isDefaultRowFormat() {
        int head = -1;
        for (int i = 0, size = this.ranges.size(); i < size; i++) {
            emo.doors.CellArea r = (emo.doors.CellArea) this.ranges.get(i);
            int starRole = r.getStartRow();
            for (int k = r.getEndRow(); k >= starRole; k--) {
                // The first row visited sets the reference height; any later row with a different
                // height ends the loop with null straight away.
                if (head < 0) {
                    head = sheet.getRowHeight(k);
                } else if (head != sheet.getRowHeight(k)) {
                    return null;
                }
            }
        }
        // If the selection is empty, head stays -1 and the result is FALSE unless the default
        // height is also -1.
        return head == sheet.getDefaultRowHeight() ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * 统计选区覆盖的行数，多个选区重叠的行只计一次.
     */
    @Override
    public int countRows() {
        int start0 = getStartRow();
        int end0 = getEndRow();
        int rs = this.ranges.size();
        // With a single area there is no overlap to remove, so the row count is taken directly
        // from its bounds, e.g. rows 4 to 9 give 6.
        if (rs == 1) {
            return end0 - start0 + 1;
        }
        // 先标记各选区覆盖的行，再统计
        boolean[] mark = new boolean[end0 + 1];
        for (int i = 0; i < rs; i++) {
            emo.doors.CellArea r = (emo.doors.CellArea) this.ranges.get(i);
            int t = r.getStartRow();
            int b = r.getEndRow();
            for (int k = t; k <= b; k++) {
                mark[k] = true;
            }
        }
        int c = 0;
        for (int k = start0; k <= end0; k++) {
            if (mark[k]) {
                c++;
            }
        }
        return c;
    }

    /**
     * 是否不止一个选区.
     */
    @Override
    public boolean hasMultipleRanges() {
        // An empty selection also counts as multiple here, because only exactly one area returns
        // false.
        return this.ranges.size() != 1;
    }

    /**
     * 把每个区域拆成单独的选区对象.
     */
    @Override
    public emo.interfaces.ss.ma.CellRange[] splitIntoCells() {
        int size = this.ranges.size();
        CellSelection[] result = new CellSelection[size];
        for (int i = 0; i < size; i++) {
            emo.doors.CellArea r = (emo.doors.CellArea) this.ranges.get(i);
            Vector sub = new Vector();
            sub.add(r);
            // Each new selection holds just one area, in the same order as the areas of this
            // selection.
            result[i] = new CellSelection(this.host, sub);
        }
        return result;
    }

    /**
     * 设置选区内所有列的列宽.
     */
    @Override
    public void scaleColumnWidth(double c) {
        for (int i = 0, size = this.ranges.size(); i < size; i++) {
            emo.doors.CellArea r = (emo.doors.CellArea) this.ranges.get(i);
            int j = r.getStartCol();
            for (int k = r.getEndCol(); k >= j; k--) {
                sheet.setColumnWidth(k, game.commonkit.UnitConverter.convert(3, (float) c), true, null);
            }
        }
    }

    /**
     * 按比例 s 计算列宽并设置到选区的所有列.
     */
    public void scaleLayout(float s) {
        int[] f = app.sheet.edit.SheetUtil.adjustForVersion(game.commonkit.SheetKit.getUnitMetrics(sheet.getParent()), sheet.getParent());
        // Width is linear in the scale, e.g. f = {10, 5} and s = 2 give 10 * 2 + 5 = 25.
        int width = (int) (f[0] * s + f[1]);
        emo.doors.CellArea[] areas = new emo.doors.CellArea[this.ranges.size()];
        this.ranges.toArray(areas);
        if (areas != null) {
            // Widths are reset before the new width is set, so the columns start from the defaults
            // and every column ends up at the same width.
            sheet.resetColumnWidths(areas, false, null);
            sheet.setColumnWidths(areas, width, true, null);
        }
    }

    /**
     * 选区首列到末列列宽一致时返回其格式化值，否则为 null.
     */
    public Object getColumnStyle() {
        int start0 = getStartCol();
        int end0 = getEndCol();
        int i1 = sheet.getColumnWidth(start0);
        // Only columns between the overall first and last column are compared, including any
        // columns that lie between separate areas.
        for (int i = start0 + 1; i <= end0; i++) {
            if (i1 != sheet.getColumnWidth(i)) {
                return null;
            }
        }
        return game.commonkit.SheetKit.formatColumnWidth(sheet.getParent(), i1);
    }

    /**
     * 对选区各列区域调用工作表的列区域处理.
     */
    @Override
    public void clearColumnCells() {
        emo.doors.CellArea[] areas = new emo.doors.CellArea[this.ranges.size()];
        this.ranges.toArray(areas);
        sheet.clearColumnAreas(areas, null);
    }

    /**
     * 把选区内所有列恢复为默认列宽.
     */
    public void resetColumnFormat() {
        int head = sheet.getDefaultColumnWidth();
        for (int i = 0, size = this.ranges.size(); i < size; i++) {
            emo.doors.CellArea r = (emo.doors.CellArea) this.ranges.get(i);
            int j = r.getStartCol();
            for (int k = r.getEndCol(); k >= j; k--) {
                sheet.setColumnWidth(k, head, true, null);
            }
        }
    }

    /**
     * 判断选区内各列是否都是默认列宽.
     *
     * @return 列宽一致时为是否等于默认列宽；列宽不一致时为 {@code null}
     */
    public Object isDefaultColumnFormat() {
        int head = -1;
        for (int i = 0, size = this.ranges.size(); i < size; i++) {
            emo.doors.CellArea r = (emo.doors.CellArea) this.ranges.get(i);
            int j = r.getStartCol();
            for (int k = r.getEndCol(); k >= j; k--) {
                // The first column visited sets the reference width; any later column with a
                // different width ends the loop with null straight away.
                if (head < 0) {
                    head = sheet.getColumnWidth(k);
                } else if (head != sheet.getColumnWidth(k)) {
                    return null;
                }
            }
        }
        return head == sheet.getDefaultColumnWidth() ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * 设置选区内所有列的隐藏状态，期间暂时关闭工作簿的撤销记录.
     */
    @Override
    public void setRowHidden(boolean hidden) {
        // The previous undo setting is kept and restored in the finally block, so an exception
        // while hiding columns never leaves undo recording switched off.
        boolean suppressRefresh = sheetContext.isUndoEnabled();
        sheetContext.setUndoEnabled(false);
        try {
            for (int i = 0, n = this.ranges.size(); i < n; i++) {
                emo.doors.CellArea r = (emo.doors.CellArea) this.ranges.get(i);
                int first = r.getStartCol();
                for (int last2 = r.getEndCol(); last2 >= first; last2--) {
                    sheet.setColumnHidden(last2, hidden, null);
                }
            }
        } finally {
            sheetContext.setUndoEnabled(suppressRefresh);
        }
    }

    /**
     * 选区内所有列是否都已隐藏.
     */
    @Override
    public boolean allRowsHidden() {
        for (int i = 0, n = this.ranges.size(); i < n; i++) {
            emo.doors.CellArea r = (emo.doors.CellArea) this.ranges.get(i);
            int first = r.getStartCol();
            int last2 = r.getEndCol();
            for (int k = first; k <= last2; k++) {
                if (!sheet.isColumnHidden(k)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 统计选区覆盖的列数，多个选区重叠的列只计一次.
     */
    @Override
    public int countColumns() {
        int start0 = getStartCol();
        int end0 = getEndCol();
        int rs = this.ranges.size();
        // With a single area there is no overlap to remove, so the column count is taken directly
        // from its bounds, e.g. columns 2 to 5 give 4.
        if (rs == 1) {
            return end0 - start0 + 1;
        }
        // 先标记各选区覆盖的列，再统计
        boolean[] mark = new boolean[end0 + 1];
        for (int i = 0; i < rs; i++) {
            emo.doors.CellArea r = (emo.doors.CellArea) this.ranges.get(i);
            int l = r.getStartCol();
            int rg = r.getEndCol();
            for (int k = l; k <= rg; k++) {
                mark[k] = true;
            }
        }
        int c = 0;
        for (int k = start0; k <= end0; k++) {
            if (mark[k]) {
                c++;
            }
        }
        return c;
    }

    /**
     * 选区内所有行是否都处于该状态.
     */
    @Override
    public boolean allRowsLocked() {
        for (int i = 0, n = this.ranges.size(); i < n; i++) {
            emo.doors.CellArea r = (emo.doors.CellArea) this.ranges.get(i);
            int first = r.getStartRow();
            int last2 = r.getEndRow();
            for (int k = first; k <= last2; k++) {
                if (!sheet.isRowLocked(k)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 设置选区内所有行的状态，期间暂时关闭工作簿的撤销记录.
     */
    @Override
    public void setRowLocked(boolean locked) {
        // The previous undo setting is kept and restored in the finally block, so an exception
        // while setting rows never leaves undo recording switched off.
        boolean suppressRefresh = sheetContext.isUndoEnabled();
        sheetContext.setUndoEnabled(false);
        try {
            for (int i = 0, n = this.ranges.size(); i < n; i++) {
                emo.doors.CellArea r = (emo.doors.CellArea) this.ranges.get(i);
                int first = r.getStartRow();
                for (int last2 = r.getEndRow(); last2 >= first; last2--) {
                    sheet.setRowLocked(last2, locked, null);
                }
            }
        } finally {
            sheetContext.setUndoEnabled(suppressRefresh);
        }
    }

    /**
     * 判断 token (可带前导 '=') 所指的单元格是否在第一个选区内.
     */
    @Override
    public boolean isFormulaRef(String token) {
        if (token == null) return false;
        String token2 = null;
        String token3 = null;
        // The token has already been checked for null above, so only the empty case can stop the
        // method here.
        if (token == null || token.length() <= 0) {
            return false;
        }
        char c = token.charAt(0);
        if (c == '=') {
            // A lone "=" has nothing after it to parse, so it is rejected before the prefix is
            // removed.
            if (token.length() < 2) {
                return false;
            }
            token = token.substring(1, token.length());
        }
        CellAddress ra = (CellAddress) application.getParser()
                .checkObject(38, token);
        if (ra != null) {
            // Only the top-left cell of the parsed reference is tested, and only against the first
            // area.
            emo.doors.CellArea a = new emo.doors.CellArea(ra.getStartRow(), ra.getStartCol(),
                    ra.getStartRow(), ra.getStartCol());
            return ((emo.doors.CellArea) ranges.get(0)).contains(a);
        }
        return false;
    }

    @Override
    public void applyNamedBorder(int id) {
        getFormatAction().applyNamedBorder(this.sheetContext,
                new emo.interfaces.spreadsheet.SheetModel[]{sheet}, this.ranges, id, null);
    }

    @Override
    public void applyPercentFormat() {
        getFormatAction().applyPercentFormat(this.sheetContext, new emo.interfaces.spreadsheet.SheetModel[]{sheet}, this.ranges);
    }

    @Override
    public void applyThousandsFormat() {
        getFormatAction().applyThousandsFormat(this.sheetContext, new emo.interfaces.spreadsheet.SheetModel[]{sheet}, this.ranges);
    }

    @Override
    public void applyAutoDecimal() {
        getFormatAction().applyAutoDecimal(this.sheetContext, new emo.interfaces.spreadsheet.SheetModel[]{sheet}, this.ranges, null);
    }
}
