package formula.eval;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.CellArea;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CellEditor2;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import app.value.CellValue;
import app.value.DecimalValue;
import app.value.LongValue;
import app.props.ErrorValue;
import app.data.func.FunctionTable;
import app.format2.IntList;
import sheet.formula.text.FormulaSupport;
import app.sheet.formula.text.token.ArrayToken;
import app.sheet.formula.text.token.AreaToken;
import app.sheet.formula.text.token.BlockRefToken;
import app.sheet.formula.text.token.FormulaToken;
import app.sheet.formula.text.token.NamedFuncToken;
import app.sheet.formula.text.token.RectObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * 公式 token 序列的生成与缓存，以及共享公式区域的合并判断等辅助方法。
 */
public final class CellDrawing {

    // ================================================================
    //  常量
    // ================================================================

    /** storage 上的标志位，见 {@link #markFlag} / {@link #applyFlag} */
    private static final int MARKER_THRESHOLD = 0x4000;
    /** token 缓存命中时，缓存条数达到此值则先减半 */
    private static final int CACHE_SIZE_LIMIT = 128;
    /** 命中位置低于此值且缓存条数不少于此值时，把命中的 token 再追加到尾部 */
    private static final int LRU_PROMOTION_THRESHOLD = 64;

    // ================================================================
    //  字段
    // ================================================================

    private ArrayList tokens = new ArrayList<>();
    private int cachedCount;
    private ArrayList stack = new ArrayList<>();
    private int leftCol;
    private ArrayList nodePool = new ArrayList<>();
    private FormulaToken[] recentTokens = new FormulaToken[128];
    private int bottomRow;
    private static boolean tableStylesScanned;
    private static HashMap cacheMap = new HashMap<>();
    private static HashMap cellMap = new HashMap<>();

    /** storage 已加密或带有 {@link #MARKER_THRESHOLD} 标志时，在 flags[2] 上置位 0x20。 */
    public static void markFlag(final byte[] flags, final SheetStorage tc) {
        if (tc.isEncrypted() || tc.hasFlag(MARKER_THRESHOLD)) {
            flags[2] |= 0x20;
        }
    }

    /** flags 含位 0x20 时，在 storage 上设置 {@link #MARKER_THRESHOLD} 标志。 */
    public static void applyFlag(final byte flags, final SheetStorage tc) {
        if ((flags & 0x20) != 0) {
            tc.setValid(true, MARKER_THRESHOLD);
        }
    }

    /** 递归后序遍历表达式树，将每个节点的 token 追加到 tokens 列表。
     *
     * @param mode 节点的引用模式；为 3 时不再按参数位置重新计算
     */
    private void appendNodeTokens(final short exprType, final LinkedNode bi, final byte mode) {
        FormulaToken bl = bi.value;
        if (mode != bl.mode) {
            if (bl.interned) {
                // An interned token may be held by the cache and by other token lists, so changing
                // its mode in place would alter every holder; a private copy is made first.
                bl = (FormulaToken) bl.clone();
                bl.interned = false;
            }
            bl.mode = mode;
        }
        short type = bl.getType();
        // Types 800..802 are renumbered to 810..812 before the interning and function checks
        // below, so those checks see the shifted type.
        if (type >= 800 && type <= 802) { type += 10; bl.type = type; }
        // 无子节点的 token：直接（必要时经缓存）追加
        if (!bl.complex) {
            if (!FunctionTable.skipsInterning(type))
                bl = internToken(bl);
            tokens.add(bl);
            return;
        }

        // ---- 带参数的 token ----

        // 类型 300..1023 的函数按参数位置计算各参数的引用模式
        boolean isKnownFunc = (type >= 300 && type <= 1023);

        // 类型 792、602、799 在每个参数后插入跳转 token，最后回填各跳转位置
        boolean needsArrayFixup = false;
        IntList arrayPositions = null;
        if (type == 792) {
            needsArrayFixup = true;
            arrayPositions = new IntList(3);
        } else if (type == 602) {
            needsArrayFixup = true;
            arrayPositions = new IntList(30);
        } else if (type == 799) {
            needsArrayFixup = true;
            arrayPositions = new IntList(30);
        }

        ArrayToken savedArrayAR = null; // 类型 256 的跳转 token
        ArrayToken oneShotUsage = null; // 与函数同类型的跳转 token
        if (needsArrayFixup) {
            oneShotUsage = new ArrayToken(type, null);
            savedArrayAR = new ArrayToken((short) 256, null);
        }

        char firstChar = 0;
        if (isKnownFunc) {
            firstChar = FunctionArgs.firstChar(type);
        }

        // ---- 依次处理每个参数 ----
        int paramIdx = 0;
        LinkedNode child = bi.prev;
        while (child != null) {
            byte nodeMode = mode;
            if (isKnownFunc && mode != 3) {
                nodeMode = FormulaSupport.mergeRefFlag(exprType, type, firstChar, paramIdx, mode);
            }
            appendNodeTokens(exprType, child, nodeMode);

            if (needsArrayFixup) {
                ArrayToken uat;
                // The first argument, and for type 799 every even-indexed argument, is followed by
                // the token of the function's own type; all other arguments are followed by the
                // type 256 token.
                if (paramIdx == 0 || (type == 799 && paramIdx % 2 == 0)) {
                    uat = oneShotUsage;
                } else {
                    uat = savedArrayAR;
                }
                tokens.add(uat);
                // The recorded value is the list size after adding, i.e. the index just past the
                // jump token; the replacement code below subtracts 1 to reach the token itself.
                arrayPositions.add(tokens.size());
            }
            child = child.next;
            paramIdx++;
        }

        // ---- 回填跳转位置 ----
        if (needsArrayFixup) {
            int arrayCount = arrayPositions.size();
            short[] positions = new short[arrayCount];
            for (int i = 0; i < arrayCount; i++) {
                positions[i] = (short) arrayPositions.get(i);
            }
            // Both jump tokens share one positions array. With three arguments whose tokens end at
            // indexes 4, 9 and 12, the array is {5, 10, 13}. Positions are cast to short, so a
            // list past 32767 entries would wrap.
            oneShotUsage.setPositions(positions);
            savedArrayAR.setPositions(positions);
            // 缓存中已有相同 token 时，把已追加的对应位置换成缓存中的实例
            {
                // Interning happens only after the positions are filled in, because the equality
                // check used by the cache must see the final positions.
                ArrayToken canon = (ArrayToken) internToken(oneShotUsage);
                if (canon != oneShotUsage) {
                    tokens.set(arrayPositions.get(0) - 1, canon);
                }
            }
            {
                ArrayToken canon2 = (ArrayToken) internToken(savedArrayAR);
                if (canon2 != savedArrayAR) {
                    for (int i = 1; i < arrayCount; i++) {
                        // The same index rule as the append loop: for type 799 only odd indexes
                        // hold the type 256 token; for other types every index after 0 does.
                        if (type != 799 || (type == 799 && i % 2 != 0)) {
                            tokens.set(arrayPositions.get(i) - 1, canon2);
                        }
                    }
                }
            }

        }

        // ---- 函数本身的 token ----
        tokens.add(internToken(bl));
    }

    // ================================================================
    //  栈操作
    // ================================================================

    /** 为 token 分配节点并压栈。 */
    private void pushToken(FormulaToken e) {
        pushNode(allocNode(e));
    }

    /** 将节点压栈。 */
    private void pushNode(final LinkedNode node) {
        // The stack list is used as a fixed array with cachedCount as its top; set() needs the
        // slot to exist already, so it is padded first.
        ensureStackCapacity(cachedCount + 1);
        stack.set(cachedCount, node);
        cachedCount++;
    }

    /** 栈列表长度不足 capacity 时以 null 补足。 */
    private void ensureStackCapacity(int capacity) {
        int mod = stack.size();
        if (mod >= capacity) return;
        stack.ensureCapacity(capacity);
        // Adds capacity - mod + 1 entries, one more than needed, so the list always ends up longer
        // than capacity.
        for (int i = capacity - mod; i >= 0; i--)
            stack.add(null);
    }

    /** 从节点池取出下一个节点并重置为只含 token 的节点。 */
    private LinkedNode allocNode(FormulaToken e) {
        // Pool nodes are reused and leftCol only grows here; a node handed out earlier is
        // overwritten only after leftCol has been reset.
        ensurePoolCapacity(leftCol+1);
        LinkedNode li = (LinkedNode) nodePool.get(leftCol++);
        li.value = e;
        li.prev = null;
        li.next = null;
        return li;
    }

    /** 扩容 nodePool */
    private void ensurePoolCapacity(int capacity) {
        int mod = nodePool.size();
        if (mod >= capacity) return;
        nodePool.ensureCapacity(capacity);
        for (int i = capacity - mod; i >= 0; i--)
            nodePool.add(new LinkedNode());
    }

    // ================================================================
    //  token 缓存
    // ================================================================

    /** 将 recentTokens[offset..2*offset) 复制到数组开头。 */
    private void shiftRecentTokens(int offset) {
        // Keeps the newer half. With offset 64, entries 64..127 move to 0..63 and bottomRow
        // becomes 64.
        System.arraycopy(recentTokens, offset, recentTokens, 0, offset);
    }

    /** 查找已缓存的相同 token；不存在则缓存并返回自身 */
    private FormulaToken internToken(FormulaToken e) {
        // Tokens already marked as interned are returned as they are, with no search.
        if (e.interned) return e;
        // Searches from newest to oldest, so the most recent equal token is found first.
        for (int j = bottomRow - 1; j >= 0; j--) {
            FormulaToken e2 = recentTokens[j];
            if (e2.getType() == e.getType() && e2.equals(e)) {
                // An old hit in the lower half is appended again near the end so it stays after
                // the next halving, which drops the lower half. The original slot is left in
                // place, so duplicates can exist.
                if (j < LRU_PROMOTION_THRESHOLD && bottomRow >= LRU_PROMOTION_THRESHOLD) {
                    if (bottomRow >= CACHE_SIZE_LIMIT) {
                        // Halving before the append keeps bottomRow below the array length of 128.
                        bottomRow /= 2;
                        shiftRecentTokens(bottomRow);
                    }
                    recentTokens[bottomRow++] = e2;
                }
                return e2;
            }
        }
        // When full, the older half is dropped and the new token goes into the freed upper half.
        if (bottomRow >= recentTokens.length) {
            bottomRow /= 2;
            shiftRecentTokens(bottomRow);
        }
        // 标记 interned 并写入缓存
        e.interned = true;
        recentTokens[bottomRow++] = e;
        return e;
    }

    // ================================================================
    //  名称查找
    // ================================================================

    /**
     * 按 token 引用的名称，在对应工作表的 {@code TableStyleManager} 中查找。
     *
     * @param ti  名称 token；类型 24 时先转到其引用的工作表
     * @param tc  起始视图
     * @return 找到的结果；找不到时为 null
     */
    public static AutoFilter lookupDefinedName(NamedFuncToken ti, SpreadsheetView tc) {
        // nameIndex is masked to read it as an unsigned 16-bit value.
        String name = tc.getNameText(ti.nameIndex & 0xFFFF);

        if (ti.getType() == 24) {
            Object[] al = tc.getSheetRef(((BlockRefToken)ti).refIndex);
            // When the sheet reference is null, the lookup stays in the starting view.
            if (al != null) tc = (CellEditor2)al[0];
        }

        if (tc != null) {
            TableStyleManager styleMgr = (TableStyleManager) tc.getManager(10);
            if (styleMgr != null && name != null)
                return styleMgr.findCellByName(name);
        }
        return null;
    }

    /**
     * 判断单列、至少 4 行的区域能否按同一公式向下延续。
     * <p>要求：各格值类型一致，公式只引用本行的单元格或同行区域，
     * 上方各格的公式与末格相同或只差行号，且最多允许一处不同。</p>
     */
    public static boolean canMergeRange(SheetModel2 sheet, CellRange range, int lastRow, int col) {
        if (range.getColumnCount() > 1 || range.getRowCount() < 4) return false;

        Object val1 = sheet.getCellValue(lastRow, col);
        Object val2 = sheet.getCellValue(lastRow - 1, col);
        if (!sameValueType(val1, val2)) return false;

        Object cell1 = sheet.getCellValue(range.getEndRow(), range.getEndColumn());
        // The end cell must hold a formula; constants or empty cells cannot be extended.
        if (!(cell1 instanceof SheetStorage)) return false;
        CellValue fe = (CellValue) cell1;

        // 共享公式先展开到本格再比较
        if (fe.getShareMode() == 1) {
            if (sheet.getSharedArea(fe.getCount()) == null) return false;
            // A clone is shifted so that the stored shared formula is not modified; its row and
            // column are then restored so that the same-row checks in collectMatchingTokens
            // compare against the cell's own position.
            CellValue clone = (CellValue) fe.clone();
            int savedRow = clone.row;
            short savedCol = clone.column;
            clone = (CellValue) createShiftedSelection(clone, sheet, range.getEndRow(), range.getEndColumn());
            // 恢复原来的行列位置
            clone.row = savedRow;
            clone.column = savedCol;
            fe = clone;
        }

        Vector v = collectMatchingTokens(sheet, fe);
        if (v == null) return false;

        // 被引用的各列在下一行与本行的值类型须一致
        int i2 = range.getEndRow() + 1;
        for (int i = 0; i < v.size(); i++) {
            FormulaToken fu = (FormulaToken) v.get(i);
            if (fu.getType() == 3) {
                AreaToken ai = (AreaToken) fu;
                Object jx1 = sheet.getCellValue(i2, ai.col);
                Object jx2 = sheet.getCellValue(i2 - 1, ai.col);
                // Columns that are empty both below and at the end row put no limit on the merge.
                if (jx1 != null || jx2 != null) {
                    if (!sameValueType(jx1, sheet.getCellValue(range.getEndRow(), ai.col)))
                        return false;
                    if (!isUniformColumn(sheet, range.getStartRow(), range.getEndRow(), ai.col))
                        return false;
                }
            } else if (fu.getType() == 4) {
                RectObject dx = (RectObject) fu;
                for (int col2 = dx.col1; col2 <= dx.col2; col2++) {
                    Object rx1 = sheet.getCellValue(i2, col2);
                    Object rx2 = sheet.getCellValue(i2 - 1, col2);
                    if (rx1 != null || rx2 != null) {
                        if (!sameValueType(rx1, rx2))
                            return false;
                        if (!isUniformColumn(sheet, range.getStartRow(), range.getEndRow(), col2))
                            return false;
                    }
                }
            }
        }

        // 向上逐格比较公式
        int si = range.getStartColumn();
        int sj = 0;
        int j1 = range.getStartRow();
        int es2 = 0;
        // Walks upward from the row above the end, comparing each cell's formula with the end
        // cell's.
        for (int ib = range.getEndRow() - 1; ib >= j1; ib--) {
            Object objVal = sheet.getCellValue(ib, si);
            if (!(objVal instanceof CellValue)) return false;
            CellValue x2 = (CellValue) objVal;

            CellArea se = null;
            if (x2.getShareMode() == 1) {
                se = sheet.getSharedArea(x2.getCount());
                if (se == null) return false;
                CellValue clone2 = (CellValue) x2.clone();
                int sr2 = clone2.row;
                short sc2 = clone2.column;
                clone2 = (CellValue) createShiftedSelection(clone2, sheet, ib, si);
                clone2.row = sr2;
                clone2.column = sc2;
                x2 = clone2;
                // 与末格同属一个共享区：跳到该共享区之上继续
                if (se.getBaseRow() == fe.row && se.getBaseColumn() == fe.column) {
                    int np = se.getFirstRow();
                    // Reaching the start row while in the shared block means all remaining rows
                    // match.
                    if (np <= j1) return true;
                    // The loop's ib-- runs after continue, so checking resumes at the row just
                    // above the block's first row.
                    ib = np;
                    continue;
                }
            }

            if (collectMatchingTokens(sheet, x2) == null) return false;

            if (fe.equals(x2) || sameTokens(fe.getItems(), x2.getItems(), true))
                continue;

            // 只允许一处不同；第一次出现时扫描范围向上多一行
            sj++;
            // One differing row is allowed; the scan then also covers one more row above the
            // start. Because es2 is set here, this extension happens only once.
            if (sj == 1 && es2 == 0) {
                j1 --;
                es2 = 1;
            } else if (sj > 1) {
                return false;
            }
        }
        return true;
    }

    // ================================================================
    //  公共工具方法
    // ================================================================

    /** 收集公式中只引用公式所在行的单元格/区域 token；含其他引用或特定类型时返回 null */
    private static Vector collectMatchingTokens(SheetModel2 sheet, CellValue expr) {
        // Shared cells are checked using the block's stored formula, whose row is the base cell's
        // row.
        if (expr.getShareMode() == 1) {
            CellArea cr = sheet.getSharedArea(expr.getCount());
            if (cr == null) return null;
            expr = (CellValue) cr.getFormula();
        }
        FormulaToken[] tokens = expr.getItems();
        Vector v = new Vector<>();
        for (int i = 0; i < tokens.length; i++) {
            FormulaToken t = tokens[i];
            switch (t.getType()) {
            case 15:
            case 17:
            case 18:
            case 23:
            case 24:
            case 107:
                // Formulas containing any of these token types never qualify.
                return null;
            case 3:
                if (((AreaToken) t).row != expr.row) return null;
                v.add(t);
                break;
            case 4:
                RectObject dt = (RectObject) t;
                if (dt.row1 != dt.row2 || dt.row1 != expr.row) return null;
                v.add(t);
                break;
            default:
                break;
            }
        }
        // An empty result is returned as null, so a formula with no same-row reference also fails.
        return v.isEmpty() ? null : v;
    }

    /** 判断两格公式是否相同（sn 为 true 时只允许行不同，否则只允许列不同）。 */
    public static boolean isSameFormula(CellValue ti1, CellValue ti2, SheetModel2 sheet, boolean sn) {
        if (ti1.getShareMode() == 1 || ti2.getShareMode() == 1) {
            if (ti1.getCount() == ti2.getCount()) {
                // Two cells in the same shared block count as the same formula when they differ
                // along the compared direction; otherwise the token comparison below decides.
                if ((sn && ti1.row != ti2.row)
                    || (!sn && ti1.column != ti2.column))
                    return true;
            } else if (ti1.getShareMode() == 0) {
                // ti1 是否为 ti2 所在共享区的基准格
                CellArea s = sheet.getSharedArea(ti2.getCount());
                if (s != null && s.getBaseRow() == ti1.row && s.getBaseColumn() == ti1.column)
                    return true;
            } else if (ti2.getShareMode() == 0) {
                // ti2 是否为 ti1 所在共享区的基准格
                CellArea s = sheet.getSharedArea(ti1.getCount());
                if (s != null && s.getBaseRow() == ti2.row && s.getBaseColumn() == ti2.column)
                    return true;
            }
        }

        return sameTokens(getFormulaArray(ti1, sheet),
                             getFormulaArray(ti2, sheet), sn);
    }

    /**
     * 逐 token 比对。引用 token 在 sn 为 true 时须行不同、列相同，
     * 为 false 时须行相同、列不同；其他 token 须相等。
     */
    private static boolean sameTokens(FormulaToken[] f1, FormulaToken[] f2, boolean sn) {
        int l = f1.length;
        if (l != f2.length) return false;
        for (int i = 0; i < l; i++) {
            FormulaToken t1 = f1[i];
            FormulaToken t2 = f2[i];
            int t = t1.getType();
            if (t == 3 && t2.getType() == 3) {
                AreaToken a1 = (AreaToken) t1;
                AreaToken a2 = (AreaToken) t2;
                // Row mode: references must move to a different row and keep their column. Column
                // mode: the reverse.
                if ((sn && (a1.row == a2.row || a1.col != a2.col))
                    || (!sn && (a1.row != a2.row || a1.col == a2.col)))
                    return false;
            } else if (t == 4 && t2.getType() == 4) {
                RectObject d1 = (RectObject) t1;
                RectObject d2 = (RectObject) t2;
                if ((sn && (d1.row1 == d2.row1
                        || d1.col1 != d2.col1
                        || d1.col2 != d2.col2))
                    || (!sn && (d1.row1 != d2.row1
                        || d1.col1 == d2.col1
                        || d1.col2 == d2.col2)))
                    return false;
            } else if (!t1.equals(t2)) {
                return false;
            }
        }
        return true;
    }

    /** Number、DecimalValue 或 LongValue 视为数值 */
    public static boolean isNumericValue(Object val) {
        return (val instanceof Number) || (val instanceof DecimalValue) || (val instanceof LongValue);
    }

    /** 两值属于同一已知类型时返回 true；第一个值类型未知时返回 false */
    public static boolean sameValueType(Object val1, Object val2) {
        int t1 = valueKind(val1);
        // A value of unknown kind (including null) matches nothing, not even another unknown
        // value.
        if (t1 == -1) return false;
        int t2 = valueKind(val2);
        return t1 == t2;
    }

    /** 值类型编号：数值 0，字符串 1，SheetStorage 2，ErrorValue 3，其他 -1 */
    private static int valueKind(Object val) {
        if (isNumericValue(val)) return 0;
        if (val instanceof String) return 1;
        if (val instanceof SheetStorage) return 2;
        if (val instanceof ErrorValue) return 3;
        return -1;
    }

    /**
     * 同列中 lastRow、lastRow+1、lastRow+2 与 si 四格：lastRow 有已知类型时，
     * 其余三格中至少两格与之同类型；否则其余三格须同为一种已知类型。
     */
    public static boolean isUniformColumn(SheetModel2 sheet, int lastRow, int si, int col) {
        int t0 = valueKind(sheet.getCellValue(lastRow, col));
        int t1 = valueKind(sheet.getCellValue(lastRow+1, col));
        int t2 = valueKind(sheet.getCellValue(lastRow+2, col));
        int ts = valueKind(sheet.getCellValue(si, col));
        if (t0 != -1) {
            // Any two of the other three cells agreeing with lastRow are enough.
            if ((t0 == t1 && t0 == t2) || (t0 == t1 && t0 == ts) || (t0 == t2 && t0 == ts))
                return true;
        } else if (t1 != -1 && t1 == t2 && t1 == ts) {
            return true;
        }
        return false;
    }

    /** 类型为 469、470、501、506、507、525、528 之一时返回 true。 */
    public static boolean isSpecialRecord(Short type) {
        // The Short argument is unboxed, so a null type throws NullPointerException.
        switch (type) {
            case 469:
            case 470:
            case 501:
            case 506:
            case 507:
            case 525:
            case 528:
                return true;
            default:
                return false;
        }
    }

    // ================================================================
    //  区域记录
    // ================================================================

    /**
     * 把区域并入 map 中 key 对应的 CellRange[] 的 sheetIdx 项，数组不够长时扩容。
     *
     * @return 区域已被原有记录包含时为 false，否则为 true
     */
    private static boolean addDoor(String tblFile, int sheetIdx,
                                   int row1, int col1, int row2, int col2,
                                   HashMap map) {
        Object val = map.get(tblFile);
        if (val instanceof CellRange[]) {
            CellRange[] arr = (CellRange[]) val;
            if (sheetIdx < arr.length) {
                CellRange existing = arr[sheetIdx];
                if (existing == null) {
                    arr[sheetIdx] = new CellRange(row1, col1, row2, col2);
                } else {
                    // A range already inside the recorded one changes nothing and is reported as
                    // false.
                    if (existing.contains(row1, col1, row2, col2))
                        return false;
                    arr[sheetIdx] = existing.union(row1, col1, row2, col2);
                }
                map.put(tblFile, arr);
            } else {
                CellRange crNew = new CellRange(row1, col1, row2, col2);
                CellRange[] arrNew = new CellRange[sheetIdx + 1];
                // Growing the array keeps the existing entries; slots between the old length and
                // sheetIdx stay null.
                System.arraycopy(arr, 0, arrNew, 0, arr.length);
                arrNew[sheetIdx] = crNew;
                map.put(tblFile, arrNew);
            }
        } else {
            CellRange[] arrNew = new CellRange[sheetIdx + 1];
            arrNew[sheetIdx] = new CellRange(row1, col1, row2, col2);
            map.put(tblFile, arrNew);
        }
        return true;
    }

    /** 清空两个静态映射 */
    public static void clearCaches() {
        cellMap.clear();
        cacheMap.clear();
    }

}
