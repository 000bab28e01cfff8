package formula.eval;

import app.common.CellRange;
import app.sheet.formula.parse.token.ArcObject;
import app.sheet.formula.parse.token.Area3DToken;
import app.sheet.formula.parse.token.ExternalRefToken;
import app.sheet.formula.parse.token.FormulaToken;
import app.sheet.formula.parse.token.NameToken;
import app.sheet.calc.CellPos;
import app.sheet.calc.ModelCellPos;
import app.sheet.calc.ModelSpanPos;
import app.sheet.calc.SpanPos;
import app.sheet.calc.StyledSpanPos;
import app.sheet.fill.PrintNames;
import app.names.DefinedName;
import app.value.CellValue;
import app.layout.CellStyleHelper;
import game.commonkit.CellReferenceParser;
import emo.doors.ConfigStore;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.SheetContent;
import java.util.HashMap;

/**
 * 公式引用调整
 */
public final class CellDrawing {
    private int cachedCount;

    private static boolean initialized;
    private static boolean enabled;

    private static FormulaToken placeholder;

    private static HashMap cellMap = new HashMap();

    /**
     * 移动或复制工作表后, 公式中记录的引用索引和名称索引可能有误, 在此进行相应的修正.
     *
     * @param fromSheet 公式所在的电子表格
     * @param toSheet 结果要输出到的电子表格
     * @param fromModels 被移动或复制的工作表
     * @param toModels 与fromModels一一对应的新工作表
     * @param infixTokens 中缀形式的公式
     * @param invalidateBrokenRef 是否将只有一端在fromModels中的三维引用替换为占位符
     */
    public static void updateReferences(SpreadsheetView fromSheet, SpreadsheetView toSheet, SheetModel2[] fromModels, SheetModel2[] toModels, FormulaToken[] infixTokens,
        boolean invalidateBrokenRef) {
        if (infixTokens == null) {
            return;
        }
        int length = infixTokens.length;
        boolean containRef = false;
        // 17: 三维单元格引用, 18: 三维区域引用, 15: 外部名称引用, 107: 名称
        for (int i = 0; i < length; i++) {
            FormulaToken t = infixTokens[i];
            short type = t.getType();
            if (type == 17 && ((ArcObject) t).refIndex >= 0) {
                containRef = true;
                break;
            }
            if (type == 18 && ((Area3DToken) t).refIndex >= 0) {
                containRef = true;
                break;
            }
            if (type == 15 && ((ExternalRefToken) t).refIndex >= 0) {
                containRef = true;
                break;
            }
            if (type == 107) {
                containRef = true;
                break;
            }
        }
        if (!containRef) {
            return;
        }
        String toBook = fromSheet.getBookPath();
        String toSheetName = fromSheet.getBookName();
        String book = toSheet.getBookPath();
        String sheet = toSheet.getBookName();
        for (int i = 0; i < length; i++) {
            FormulaToken t = infixTokens[i];
            short type = t.getType();
            int nameIndex = -1;
            int refIndex = -1;
            if (type == 17) {
                refIndex = ((ArcObject) t).refIndex;
            } else if (type == 18) {
                refIndex = ((Area3DToken) t).refIndex;
            }
            else if (type == 15) {
                // The name index is stored as a short, so masking with 0xffff reads it as
                // unsigned; a stored -1 becomes 65535, not -1, and so it never counts as "no name"
                // in the check further down.
                nameIndex = (((ExternalRefToken) t).nameIndex) & 0xffff;
                refIndex = ((ExternalRefToken) t).refIndex;
            }
            else if (type == 107) {
                // 定义名称。先设定新的索引
                NameToken nft = (NameToken) t;
                // The name is looked up by its index in the source book. This has to happen before
                // nameIndex is overwritten below, since that index is only valid in fromSheet.
                String name = fromSheet.getNameByIndex(nft.nameIndex);
                // 目标电子表格中没有同名的定义名称时, 从源电子表格复制一个
                if (fromSheet != toSheet && toSheet.findDefinedName(-1, name) == null) {
                    DefinedName dname = (DefinedName) fromSheet.findDefinedName(-1, name);
                    if (dname != null && dname.getFormula() != null) {
                        // 克隆一个定义名称
                        DefinedName saveName = (DefinedName) dname.clone();
                        
                        // If the name's own formula holds this same token, recursing would come
                        // back to this name forever. In that case the clone is added without
                        // adjusting its references.
                        FormulaToken[] saveToken = saveName.getFormula().getItems();
                        boolean find = false;
                        for(int j=0; j<saveToken.length; j++){
                            FormulaToken st = saveToken[j];
                            if(st.equals(t)){
                                find = true;
                                break;
                            }
                        }
                        // 否则递归循环, 无须处理了
                        if(!find){
                            // 递归处理此定义名称的公式
                            updateReferences(fromSheet, toSheet, fromModels, toModels, saveName.getFormula().getItems(), invalidateBrokenRef);
                        }

                        // The clone is added only after its formula has been adjusted recursively.
                        // Its indices then point into toSheet when the name is registered there.
                        PrintNames print = PrintNames.getOrCreate(toSheet, true);
                        print.addName(saveName);
                    }
                }
                // 设置新的索引
                nameIndex = toSheet.getNameIndex(name);
                // 共享的记号先复制一份再修改
                if (nft.shared) {
                    nft = (NameToken)nft.clone();
                    nft.shared = false;
                    infixTokens[i] = nft;
                }
                nft.nameIndex = (short) nameIndex;
            }
            if (refIndex != -1) {
                String[] ss = fromSheet.getExternalRef(refIndex);
                boolean destroyed = false;
                if (ss != null) {
                    // Empty book and sheet parts mean the reference points into the book that
                    // holds the formula itself. Only this kind of reference is remapped to the
                    // moved or copied sheets.
                    if ((ss[0] == null && ss[1] == null) || (ss[0].length() == 0 && ss[1].length() == 0)) {
                        String newBook = toBook;
                        String newSheet = toSheetName;
                        // 判断此三维引用两端的表格是否在被移动或复制的表格中
                        int indexA = indexOfSheet(ss[2], fromModels);
                        int indexB = indexOfSheet(ss[3], fromModels);
                        // Both end sheets were moved or copied, so the reference now points into
                        // the destination book.
                        if (indexA != -1 && indexB != -1) {
                            newBook = book;
                            newSheet = sheet;
                        } else if (ss[2].length() == 0 && ss[3].length() == 0) {
                            newBook = "";
                            newSheet = "";
                        }
                        // Only one end of the sheet range lies among the moved sheets. When asked,
                        // the whole token is replaced by the placeholder and its index is not
                        // written back.
                        if (invalidateBrokenRef && indexA != indexB && (indexA == -1 || indexB == -1)) {
                            infixTokens[i] = placeholder;
                            destroyed = true;
                        } else {
                            String[] names = resolveAdjustedNames(fromSheet, fromModels, toModels, ss, indexA, indexB);
                            refIndex = toSheet.addExternalRef(newBook, newSheet, names[0], names[1]);
                        }
                    } else if (ss[0].equals(book) && ss[1].equals(sheet)) {
                        // 对目标电子表格自身的引用
                        refIndex = toSheet.addExternalRef("", "", ss[2], ss[3]);
                    } else {
                        refIndex = toSheet.copyExternalRef(fromSheet, refIndex);
                    }
                    // A token replaced by the placeholder keeps none of the new indices. The
                    // placeholder object is shared, so writing into it would change every formula
                    // that uses it.
                    if (!destroyed) {
                        if (type == 17) {
                            ((ArcObject) t).refIndex = refIndex;
                        }
                        else if (type == 18) {
                            Area3DToken atk = (Area3DToken) t;
                            atk.refIndex = refIndex;
                        }
                        else if (type == 15) {
                            ExternalRefToken srt = (ExternalRefToken) t;
                            srt.refIndex = refIndex;
                        }
                        // 更新名称索引
                        if (nameIndex != -1) {
                            String name = fromSheet.getNameByIndex(nameIndex);
                            nameIndex = toSheet.getNameIndex(name);
                            ExternalRefToken srt = (ExternalRefToken) t;
                            srt.nameIndex = (short) nameIndex;
                        }
                    }
                }
            }
        }
    }

    /**
     * 调整三维引用两端表格的名称. 两端都在或都不在被移动的表格中时, 在的一端使用对应新表格的名称;
     * 只有一端在时, 该端改用相邻的不在被移动表格中的表格名称.
     * 
     * @param fromSheet 公式所在的电子表格
     * @param fromModels 被移动或复制的工作表
     * @param toModels 与fromModels一一对应的新工作表
     * @param ss 三维引用的名称
     * @param indexA 第一个名称对应的表格索引
     * @param indexB 第二个名称对应的表格索引
     * @return 调整好的表格名称
     */
    private static String[] resolveAdjustedNames(SpreadsheetView fromSheet, SheetModel2[] fromModels, SheetModel2[] toModels, String[] ss, int indexA, int indexB) {
        String[] p = new String[] { ss[2], ss[3] };
        // Only one end was moved. That end is pulled back to the nearest unmoved sheet on its
        // side, so the range keeps spanning only sheets that stay.
        if (indexA != indexB && (indexA == -1 || indexB == -1)) {
            if (indexA != -1) {
                // B不在了
                p[0] = nextFreeName(fromSheet, fromModels, ss[2]);
            }
            else if (indexB != -1) {
                // A不在了
                p[1] = previousFreeName(fromSheet, fromModels, ss[3]);
            }
        }
        else {
            // Both ends were moved, or neither was. Each moved end takes the name of the sheet at
            // the same position in toModels, so the two arrays must line up one to one.
            if (indexA != -1) {
                p[0] = toModels[indexA].getName();
            }
            if (indexB != -1) {
                p[1] = toModels[indexB].getName();
            }
        }
        return p;
    }

    /**
     * 复制或移动公式后调整其中的引用; 调整后超出边界的引用以占位符代替.
     *
     * @param ss 要调整的公式
     * @param fromSheet 调整后公式所在的电子表格
     * @param toSheet 公式原来所在的电子表格
     * @param z 三维引用的第一个工作表位于此位置时保留原索引
     * @param munit 公式所在的工作表
     * @param fromX 原位置
     * @param fromY 原位置
     * @param toX 新位置
     * @param toY 新位置
     * @param sort 是否在调整后重新计算公式(数组公式除外)
     * @return 公式
     */
    public static Object adjustRange(SheetStorage ss, SpreadsheetView fromSheet, SpreadsheetView toSheet, int z, SheetModel2 munit, int fromX, int fromY, int toX, int toY,
            boolean sort) {
        // Size 3 returns the stored payload instead of a formula, and size 1 returns the storage
        // unchanged. Only other sizes carry tokens that can be adjusted.
        if (ss.getSize() == 3) {
            return ss.getPayload();
        }
        else if (ss.getSize() == 1) {
            return ss;
        }
        FormulaToken[] tk = ss.getItems();
        int tklength = tk.length;
        ConfigStore doorInfo = toSheet.getBinder().getConfigStore();
        // One scratch FillRangeInfo is loaded again for each token, so values read from it are
        // only valid until the next load.
        FillRangeInfo fill = getScratch(toSheet, toSheet.getBinder());

        for (int i = 0; i < tklength; i++) {
            FormulaToken t = tk[i];
            short type = t.getType();
            if (type != 3 && type != 4 && type != 17 && type != 18) {
                // Defined names only need their index moved from toSheet's name table to
                // fromSheet's, matched by name text. This is skipped when both are the same book.
                if (type == 107) {
                    NameToken nft = (NameToken) t;
                    int nameIndex = (nft.nameIndex) & 0xffff;
                    if (toSheet != fromSheet) {
                        nft.nameIndex = (short) fromSheet.getNameIndex(toSheet.getNameByIndex(nameIndex));
                    }
                }
            }
            else {
                fill.load(doorInfo, t);
                int rowStart = fill.getFirstRow();
                int rowStop = fill.getLastRow();
                int colStart = fill.getFirstColumn();
                int colStop = fill.getLastColumn();
                int refIndex = -1;
                // 重置三维表达式的索引
                if (type == 17 || type == 18) {
                    Object[] toRefs = toSheet.resolveExternalRef(fill.getRefIndex());
                    if (toRefs != null && toRefs[0] != null) {
                        SpreadsheetView book = (SpreadsheetView) toRefs[0];
                        int[] intValues = (int[]) toRefs[1];
                        int temp = book.getSheetPosition(intValues[0]);
                        int other = book.getSheetPosition(intValues[1]);
                        // When the first sheet of the reference is at position z, refIndex stays
                        // -1 and the token keeps its old index.
                        if (temp != z) {
                            // 从本电子表格获取对参考电子表格的引用
                            refIndex = fromSheet.addExternalRef(book.getBookPath(), book.getBookName(), book.getSheetAt(temp).getName(), book.getSheetAt(other).getName());
                        }
                    }
                    else {
                        refIndex = fromSheet.copyExternalRef(toSheet, fill.getRefIndex());
                    }
                    if (refIndex != -1) {
                        if (type == 17) {
                            ((ArcObject) t).refIndex = refIndex;
                        }
                        else {
                            ((Area3DToken) t).refIndex = refIndex;
                        }
                    }
                }

                // 单个单元格引用含绝对部分, 或区域引用全为绝对引用时不调整
                if ((rowStop != -1 || !fill.isFirstRowAbsolute() && !fill.isFirstColumnAbsolute())
                        && (rowStop == -1 || !fill.isFirstRowAbsolute() || !fill.isFirstColumnAbsolute() || !fill.isLastRowAbsolute() || !fill.isLastColumnAbsolute())) {
                    int newRow = toX - fromY + colStart;
                    int newCol = toY - fromX + rowStart;
                    // The limits are the last row and column index: rows 0 to 1048575 and columns
                    // 0 to 16383. A start outside them replaces the token with the placeholder.
                    if (newRow >= 0 && newRow <= 1048575 && newCol >= 0 && newCol <= 16383) {
                        FillRangeInfo.setFirstColumn(newCol, t);
                        FillRangeInfo.setFirstRow(newRow, t);
                        if (rowStop != -1) {
                            int w;
                            // A range that reached the last row or column is treated as open-ended
                            // and kept at the limit. Otherwise the end is moved and capped at the
                            // limit.
                            if (rowStop == 1048575) {
                                w = 16383;
                            }
                            else {
                                int tmp = toY - fromX + rowStop;
                                w = tmp > 16383 ? 16383 : tmp;
                            }
                            int h;
                            if (colStop == 16383) {
                                h = 1048575;
                            }
                            else {
                                int tmp = toX - fromY + colStop;
                                h = tmp > 1048575 ? 1048575 : tmp;
                            }
                            if (newRow >= 0 && newRow <= 1048575 && newCol >= 0 && newCol <= 16383) {
                                FillRangeInfo.setLastColumn(w, t);
                                FillRangeInfo.setLastRow(h, t);
                            }
                            else {
                                tk[i] = placeholder;
                            }
                        }
                    }
                    else {
                        tk[i] = placeholder;
                    }
                }
            }
        }
        // Recalculation is skipped for size-2 storage, which the comment below ties to array
        // formulas.
        if (sort && ss.getSize() != 2) {
            // 内部设置计算结果
            // 目前若为数组, 则计算会出现问题
            CellEvaluator.recalcCell(ss, munit, toX, toY);
        }
        return ss;
    }

    // 返回下一个不在给定表格中的表格名称
    private static String nextFreeName(SpreadsheetView tl, SheetModel2[] models, String name) {
        // At least one sheet after name must exist outside models, or getSheet is asked past the
        // last sheet.
        do {
            name = tl.getSheet(tl.getSheetIndex(name) + 1).getName();
        }
        while (indexOfSheet(name, models) != -1);
        return name;
    }

    // 返回上一个不在给定表格中的表格名称
    private static String previousFreeName(SpreadsheetView tl, SheetModel2[] models, String name) {
        // At least one sheet before name must exist outside models, or the index drops below the
        // first sheet.
        do {
            name = tl.getSheet(tl.getSheetIndex(name) - 1).getName();
        }
        while (indexOfSheet(name, models) != -1);
        return name;
    }

    /**
     * 偏移公式中的引用信息。因为引用的列坐标值必须在0-16383之间，若偏移后的列坐标值大于16383或小于0，严格处理时使用占位符代替; 行坐标值同理。
     * 此方法将直接重新创建一个公式对象。
     * 
     * @param ss 要更新的公式
     * @param rowOffset 行偏移值，正值表示向下移，负值表示向上移
     * @param columnOffset 列偏移值，正值表示向右移，负值表示向左移
     * @param munit 公式所在的工作表
     * @param column 公式所在的列
     * @param row 公式所在的行
     * @param strict 是否严格处理。若为true则对超过边界的引用以占位符来表示
     * @param sheetRef 是否同时偏移三维引用
     * @return 更新后的公式
     */
    public static SheetStorage offsetReferences(SheetStorage ss, int rowOffset, int columnOffset, SheetModel2 munit, int column, int row, boolean strict, boolean sheetRef) {
        // 注意：这次不对名字进行处理
        FormulaToken[] tk;
        // Size 1 storage keeps only a count, so tokens are rebuilt from the sheet. Other storage
        // is copied, so the original ss is never changed.
        if (ss.getSize() == 1) {
            tk = loadFormulas(ss.getCount(), column, row, munit);
        } else {
            tk = ((CellValue) ss).copyTokens();
        }
        int tklength = tk.length;
        ConfigStore doorInfo = munit.getSpreadsheet().getBinder().getConfigStore();
        FillRangeInfo fill = getScratch(munit.getSpreadsheet(), munit.getParent().getBinder());
        for (int i = 0; i < tklength; i++) {
            FormulaToken t = tk[i];
            short type = t.getType();
            // 重新计算范围
            if (type == 17 || type == 3 || type == 18 || type == 4) {
                if (!sheetRef && (type == 18 || type == 17)) {
                    // 不调整三维表达式
                    continue;
                }
                fill.load(doorInfo, t);
                if (rowOffset != 0) {
                    int rowStart = fill.getFirstRow();
                    int rowStop = fill.getLastRow();
                    // 整列区域不能调整
                    if (!(rowStart == 0 && rowStop == 1048575)) {
                        if (rowStart != -1 && !fill.isFirstRowAbsolute()) {
                            // 非绝对
                            int tmp = rowStart + rowOffset;
                            if (type == 4) {
                                // 区域引用不小于0
                                tmp = (tmp < 0 ? 0 : tmp);
                            }
                            // In strict mode an out-of-range row replaces the token with the
                            // placeholder and skips any column change for it.
                            if (strict && (tmp < 0 || tmp > 1048575)) {
                                tk[i] = placeholder;
                                continue;
                            }
                            else {
                                // When not strict, the mask wraps the row into 20 bits. For
                                // example, -1 & 0xfffff gives 1048575, and 1048576 gives 0.
                                FillRangeInfo.setFirstRow(tmp & 0xfffff, t);
                            }
                        }
                        if (rowStop != -1 && !fill.isLastRowAbsolute()) {
                            int tmp = rowStop + rowOffset;
                            if (strict && (tmp < 0 || tmp > 1048575)) {
                                tk[i] = placeholder;
                                continue;
                            }
                            else {
                                FillRangeInfo.setLastRow(tmp & 0xfffff, t);
                            }
                        }
                    }
                }
                if (columnOffset != 0) {
                    // An absolute column is read as -1, so the range test and offset below treat
                    // it as fixed.
                    int colStart = fill.isFirstColumnAbsolute() ? -1 : fill.getFirstColumn();
                    int colStop = fill.isLastColumnAbsolute() ? -1 : fill.getLastColumn();
                    // 整行区域不能调整
                    if (colStart != 0 || colStop != 16383) {
                        if (colStart != -1 && !fill.isFirstColumnAbsolute()) {
                            // 非绝对
                            int tmp = colStart + columnOffset;
                            if (type == 4) {
                                // 区域引用不小于0
                                tmp = (tmp < 0 ? 0 : tmp);
                            }
                            if (strict && (tmp < 0 || tmp > 16383)) {
                                tk[i] = placeholder;
                                continue;
                            }
                            else {
                                // When not strict, the column wraps into 14 bits. For example, -1
                                // & 0x3fff gives 16383.
                                FillRangeInfo.setFirstColumn(tmp & 0x3fff, t);
                            }
                        }
                        if (colStop != -1 && !fill.isLastColumnAbsolute()) {
                            // 非绝对
                            int tmp = colStop + columnOffset;
                            if (strict && (tmp < 0 || tmp > 16383)) {
                                tk[i] = placeholder;
                                continue;
                            }
                            else {
                                FillRangeInfo.setLastColumn(tmp & 0x3fff, t);
                            }
                        }
                    }
                }
            }
        }
        // A new storage object is returned with the adjusted tokens. It copies over the encrypted
        // and compressed flags and the payload from ss.
        SheetStorage result = new CellValue();
        result.setEncrypted(ss.isEncrypted());
        result.setCompressed(ss.isCompressed());
        result.setItems(tk);
        CellStyleHelper.attachPayload(result, ss.getPayload());
        return result;

    }

    /**
     * 在编码后的字符串前加上类型标记和两字节长度
     */
    static byte[] packWithHeader(Document2 vk, String s) {
        // The layout is 0x00, 'm', then the encoded length as two bytes, high byte first, then the
        // bytes. For example, a length of 300 gives 0x01, 0x2C. Only the low 16 bits of the length
        // are kept.
        byte[] bts = StringEncoder.encode(vk, s);
        int len = bts.length;
        byte[] data = new byte[4 + len];
        data[0] = (byte) 0x00;
        data[1] = (byte) 'm';
        data[2] = (byte) (len >> 8);
        data[3] = (byte) len;
        System.arraycopy(bts, 0, data, 4, len);
        return data;
    }

    /**
     * Only the low 16 bits are written, high byte first. For example, 0x1234 gives {0x12, 0x34}.
     */
    static byte[] toShortBytes(int value) {
        byte[] data = new byte[2];
        data[0] = (byte) (value >> 8);
        data[1] = (byte) value;
        return data;
    }

    /**
     * Only the first token is checked. This returns -1 when it is not an external-name or 3D
     * reference. The formula must have at least one token.
     */
    public static int getFirstRefIndex(SheetStorage ss) {
        FormulaToken t = ss.getItems()[0];
        short type = t.getType();
        int refIndex = -1;
        if (type == 15) {
            refIndex = ((ExternalRefToken) t).refIndex;
        }
        else if (type == 17) {
            refIndex = ((ArcObject) t).refIndex;
        }
        else if (type == 18) {
            refIndex = ((Area3DToken) t).refIndex;
        }
        return refIndex;
    }

    static byte[] copyPrefix(byte[] bufarray, int bufoffset) {
        int formulaLength = ByteReader.readLength(bufarray, bufoffset);
        // 取得此公式
        byte[] formulaArray = new byte[formulaLength];
        System.arraycopy(bufarray, bufoffset, formulaArray, 0, formulaArray.length);
        return formulaArray;
    }

    /**
     * 将与名称所指区域相符的单元格引用和区域引用替换为名称
     */
    public static SheetStorage relinkFormulas(SpreadsheetView lt, SheetStorage ss, SheetClipboard[] munits,
    		int[] moveX) {
    	// Returns null when the storage holds no tokens or when no reference matched a name. The
    	// caller gets ss back only if a token was replaced.
    	if(ss.getSize() == 3) {
            return null;
        }
        boolean pure = false;
        FormulaToken[] tk = ss.getItems();
        int tklength = tk.length;
        for(int i=0; i<tklength; i++){
            FormulaToken t = tk[i];
            switch (t.getType()) {
            case 3:
            case 4: {
            	CellRange ar = CellReferenceParser.cloneWithContext(t, null);
                int firstRow = ar.firstRow;
                // A lastRow or lastColumn of -1 marks a single cell, so the first value is used to
                // form a one-cell area.
                int lastRow = ar.lastRow != -1 ? ar.lastRow : firstRow;
                int firstCol = ar.firstColumn;
                int lastCol = ar.lastColumn != -1 ? ar.lastColumn : firstCol;
                int findIndex = PrintNames.indexOfNameAt(lt, firstRow, firstCol, lastRow, lastCol, munits);
                if(findIndex != -1){
                	// moveX maps the position found in munits to the name index written into the
                	// token.
                	tk[i] = new NameToken((short)moveX[findIndex]);
                    pure = true;
                }
                break;
            }
            default:
                break;
            }
        }
        return pure ? ss : null;
    }
    
    private static void removeReference(SpreadsheetView tl, short refType, FormulaToken arcToken){
        removeReferenceChecked(tl, refType, arcToken, false);
    }

    private static void removeReferenceChecked(SpreadsheetView tl, short refType, FormulaToken arcToken, boolean verify){
        int rFirstRow = -1;
        short rFirstCol = -1;
        int rLastRow = -1;
        short rLastCol = -1;
        int refIndex = -1;
        if(refType == 17){
        	ArcObject arc = (ArcObject)arcToken;
            rFirstRow = rLastRow = arc.row;
            rFirstCol = rLastCol = arc.column;
            refIndex = arc.refIndex;
        }else if(refType == 18){
            Area3DToken area = (Area3DToken)arcToken;
            rFirstRow = area.firstRow;
            rFirstCol = area.firstColumn;
            rLastRow = area.lastRow;
            rLastCol = area.lastColumn;
            refIndex = area.refIndex;
        }
        if(refIndex == -1){
            return;
        }
        String tlName = tl.getBookKey();
        // When verify is set, the area is removed only if addDoor accepts the key made from the
        // book key and coordinates, recorded in cellMap.
        if(!verify || addDoor(tlName, refIndex, rFirstRow, rFirstCol, rLastRow, rLastCol, cellMap)){
            tl.removeRefArea(refIndex, rFirstRow, rFirstCol, rLastRow, rLastCol);
        }
    }

    /**
     * 给定的公式是否通过三维引用或名称引用了给定电子表格中的某个工作表. 名称会递归检查.
     *
     * @param tl 包含给定公式的电子表格
     * @param mUnit 与给定公式相关联的工作表
     * @param infixs 给定的中缀公式
     * @param atWorkbook 被检查的电子表格
     * @param atWorkSheet 被检查的工作表索引; definedName为true时为三维引用的索引
     * @param definedName 是否直接以三维引用的索引进行比较
     * @return 是否引用过给定结构
     */
    public static boolean refersTo(SpreadsheetView tl, SheetModel2 mUnit, FormulaToken[] infixs, SpreadsheetView atWorkbook, int[] atWorkSheet, boolean definedName) {
        FormulaToken t;
        int tsize = infixs.length;
        for (int i = 0; i < tsize; i++) {
            t = infixs[i];
            short type = t.getType();
            switch (type) {
            case 15:
            	{
            		ExternalRefToken srt = (ExternalRefToken)t;
            		Object[] book = tl.resolveExternalRef(srt.refIndex);
            		if(book != null && book[0] != null){
            			SpreadsheetView otl = (SpreadsheetView)book[0];
            			// 获取被引用的工作表
                        int[] insi = (int[])book[1];
                        String diffName = tl.getNameByIndex(srt.nameIndex & 0xffff);
                        SheetStorage raw = otl.getNameFormula(otl.getSheet(insi[0]), diffName);
                        // 2048标记正在检查的名称, 防止循环引用时无限递归
                        if(raw != null && !raw.hasFlag(2048)){
                        	raw.setValid(true, 2048);
                        	if(refersTo(otl, mUnit, raw.getItems(), atWorkbook, atWorkSheet, definedName)){
                        		return true;
                        	}
                        	raw.setValid(false, 2048);
                        }
            		}
            		
            	}
            	break;
            case 107:
            	{
            		SpreadsheetView otl = tl;
            		String name = otl.getNameByIndex(((NameToken)t).nameIndex & 0xffff);
            		SheetStorage raw = otl.getNameFormula(mUnit, name);
                    if(raw != null && !raw.hasFlag(2048)){
                    	raw.setValid(true, 2048);
                    	if(refersTo(tl, mUnit, raw.getItems(), atWorkbook, atWorkSheet, definedName)){
                    		return true;
                    	}
                    	raw.setValid(false, 2048);
                    }
            	}
            	break;
            case 17:
            case 18:
            	{
                	int trefIndex = CellReferenceParser.cloneWithContext(t, null).refIndex;
                	// With definedName set, atWorkSheet holds external-reference indices, which
                	// are compared directly without resolving the book.
                	if(definedName){
                		for(int j=atWorkSheet.length-1; j>=0; j--){
                			if(trefIndex == atWorkSheet[j]){
                				return true;
                			}
                		}
                	}
                	else{
                		Object[] book = tl.resolveExternalRef(trefIndex);
                    	if(book != null && book[0] != null){
                    		SpreadsheetView otl = (SpreadsheetView)book[0];
                    		if(atWorkbook == otl){
                                int[] insi = (int[])book[1]; 
                                int uIndex = insi[0];
                                int oIndex = insi[1];
                                if(uIndex != -1 && oIndex != -1){
                                    // For a range over several sheets, a sheet counts when its
                                    // position lies between the two ends, inclusive. For example,
                                    // ends 1 and 3 match sheet 2.
                                    if(uIndex != oIndex){
                                    	// 引用跨越多个工作表时, 检查给定工作表是否在其范围内
                                    	for(int j=atWorkSheet.length-1; j>=0; j--){
                                    		int oI = atWorkSheet[j];
                                    		if(uIndex <= oI && oI <= oIndex){
                                    			return true;
                                    		}
                                    	}
                                    }
                                    else{
                                    	for(int j=atWorkSheet.length-1; j>=0; j--){
                                    		if(uIndex == atWorkSheet[j]){
                                    			return true;
                                    		}
                                    	}
                                    }
                                }
                    		}
                    	}
                	}
            	}
            	break;
            default:
                break;
            }
        }
        return false;
    }

    /**
     * 根据引用类型创建对应的引用位置对象; 引用的工作表与csi相同时使用不带工作表的形式.
     */
    static CellPos createRefFormula(SheetModel2 ssi, SheetModel2 csi, CellRange ctoken, int type) {
    	CellPos refFormula = null;
        switch(type){
           case 3 : {
        	   
               int firstRow = ctoken.firstRow;
               int firstCol = ctoken.firstColumn;
               // The form without a sheet is used only when the referenced sheet is the formula's
               // own sheet csi.
               if(ssi == csi){
            	   refFormula = new CellPos(firstRow, firstCol);
               }else{
            	   refFormula = new ModelCellPos((SheetContent)ssi, firstRow, firstCol);
               }
               break;
           }
           case 4 : {
        	   
               int firstRow = ctoken.firstRow;
               int firstCol = ctoken.firstColumn;
               int lastRow = ctoken.lastRow;
               int lastCol = ctoken.lastColumn;

               if(ssi == csi){
            	   refFormula = new SpanPos(firstRow, firstCol, lastRow, lastCol);
               }else{
            	   refFormula = new ModelSpanPos((SheetContent)ssi, firstRow, firstCol, lastRow, lastCol);
               }
               break;
           }
           case 17 :
           case 18 : {
        	   
               int firstRow = ctoken.firstRow;
               int firstCol = ctoken.firstColumn;
               int lastRow = ctoken.lastRow;
               int lastCol = ctoken.lastColumn;

               int refIndex = ctoken.refIndex;
               // 获取被引用的表
               Object[] book = ssi.getSpreadsheet().resolveExternalRef(refIndex);
               if(book == null || book[0] == null) return null;
               
               SpreadsheetView refSheetView = (SpreadsheetView)book[0];
               int[] insi = (int[])book[1];
               int uIndex = insi[0];
               int oIndex = insi[1];

               if(uIndex != -1 && oIndex != -1 ) {
            	   
                   if(uIndex != oIndex){
                       // A reference over several sheets on a locked sheet returns null, and the
                       // caller gets no position object.
                       if(ssi.isLocked()){
                	   // 若有该标记, 则不处理
                       return null;
                       }
                       // A 3D single cell has no end coordinates of its own, so the start is
                       // copied to make a one-cell area.
                       if(type == 17){
                           lastRow = firstRow;
                           lastCol = firstCol;
                       }
                       refFormula = new StyledSpanPos(refSheetView, uIndex, oIndex, firstRow, firstCol, lastRow, lastCol);
                   }
                   else{
                	   SheetModel2 atSheet = refSheetView.getSheet(uIndex);
                	   if(atSheet == null) return null;
                       if(type == 17){
                           if(atSheet == csi){
                        	   refFormula = new CellPos(firstRow,firstCol);
                           }else{
                        	   refFormula = new ModelCellPos((SheetContent)atSheet, firstRow,firstCol);
                           }
                       }
                       else{
                           if(atSheet == csi){
                        	   refFormula =new SpanPos(firstRow, firstCol, lastRow, lastCol);
                           }else{
                        	   refFormula = new ModelSpanPos((SheetContent)atSheet, firstRow, firstCol, lastRow, lastCol);
                           }
                       }
                   }
               }
               
               break;
           }
           default:
               break;
        }
        return refFormula;
    }
}
