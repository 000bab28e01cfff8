package app.math.edit;

import game.commonkit.DlgUtility;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.doors.Document2;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import app.dalsavia.AppState;
import text.lookup.ShortPairTable;
import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.DecodedText;
import app.text.run.CharStyle;
import app.text.run.FillStyle;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.doc.util.DocumentTypes;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.DocumentViewUtils;
import app.editor.input.LockedTextHelper;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.text.layout3.LayoutUtils;
import app.editor.layout.MathBox;
import app.text.layout3.TextEditKit;
import app.barcode.ShapeLayoutUtil;
import app.list.format.ListNumbering;
import app.editor.text.MathCellFormat;
import app.style2.TextEditUtil;
import app.glyph.unicode.MathCharMap;
import app.math.core.MathTextHelper;
import app.shape.edit.ShapeUtils;
import app.shape.ShapeObject;
import app.layout.select.SelectionInfo;
import app.view.text.caret.CaretState;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.LayoutNode;
import app.web.html.FastHTML;

import java.util.ArrayList;
import java.util.List;

/**
 * 数学编辑的杂项工具类。
 */
public class LayoutUtil {

    public static boolean checkProtected(TextEditor editor) {
        Document2 doc = editor.getDocument().getHostView().getDocument();

        AppState appState = doc.getAppState();
        if (!appState.isVisible()) {
            if (!doc.getSettings().getStyleSet().isStyleEnabled(doc.getSheetIndex(), 1)) {
                appState.setVisible(true);
                return false;
            }
        }
        return false;
    }

    /**
     * 插入对象占位符。
     *
     * @param editor  公式编辑控制器
     * @param index   公式样式索引
     * @param pos     插入公式的位置
     * @param texts   包含的文本
     * @param setAttr 不为null：这里设置属性，为null：设置到当前表位
     */
    public static void insertSlots(TextEditor editor, int index, long pos, Object[] texts, AttributeSet2 setAttr) {
        AttributeSet2 insertAttr;
        insertAttr = (AttributeSet2) editor.getCharacterAttributes(pos);
        MathTextHelper.resetStyleFlags(insertAttr);

        DocumentModel document = editor.getDocument();
        MathCellFormat format = (MathCellFormat) document.getEditor();

        ArrayList blockList = new ArrayList();
        int typeIdx = 0;
        long mark = pos;

        // 先插入模板标记字符
        if (index != -1) {
            AttributeSet2 tmplAttr = new AttributeSet2(insertAttr, document);
            format.setMathType(tmplAttr, 10002);
            format.setStructureType(tmplAttr, index);
            document.insertString(pos, String.valueOf((char) 18), tmplAttr);

            typeIdx = document.createPosition(pos, true);
            pos++;
        }

        // 插入占位符
        for (int i = 0; i < texts.length; i++) {
            pos = insertSlot(pos, insertAttr, document, format, blockList, typeIdx, texts[i], editor.mainControl);
        }

        if (blockList.size() > 0) {
            int[] blocks = new int[blockList.size()];
            for (int i = 0; i < blocks.length; i++) {
                blocks[i] = (Integer) blockList.get(i);
            }

            if (setAttr == null) {
                AttributeSet2 attrs = new AttributeSet2();
                format.setChildIndices(attrs, blocks);
                document.applyAttributes(mark, 1, attrs);
            } else {
                format.setChildIndices(setAttr, blocks);
            }
        }
    }

    /**
     * 插入一个参数部件：开始字符、内容与结束字符。
     *
     * @param pos       开始位置
     * @param baseAttr  属性基础
     * @param document  文档模型
     * @param format    格式存取控制
     * @param blockList 插入的部件开头位置表
     * @param typeIdx   所属公式的位置
     * @param mid       文本或者粘贴的内容
     * @param ctrl      应用程序上下文
     * @return 插入结束位置
     */
    static private long insertSlot(long pos, AttributeSet2 baseAttr, DocumentModel document, MathCellFormat format, ArrayList blockList, int typeIdx, Object mid, AppContext2 ctrl) {
        AttributeSet2 insertAttr = new AttributeSet2(baseAttr, document);

        // 设置扩展部件开始字符。
        format.setMathType(insertAttr, 10003);
        format.setParentIndex(insertAttr, typeIdx);
        long mark = pos;
        document.insertString(pos, String.valueOf((char) 19), insertAttr);

        blockList.add(document.createPosition(pos, true));

        long end = pos + 1;

        // 从剪贴板复制，或者直接在参数部件中输入文本内容
        if (mid != null) {
            if (mid instanceof ClipItem) {
                int entry = document.getLayoutCache().insert(end, true);
                document.insertClipItem(end, (ClipItem) mid);
                long clipEnd = document.getLayoutCache().getPosition(entry);
                document.getLayoutCache().removeMark(entry);
                end = clipEnd;
            } else {
                String text = (String) mid;

                if (text.length() > 0) {
                    AttributeSet2 tempAttr = new AttributeSet2(baseAttr, document);
                    format.setMathType(tempAttr, 10004);
                    format.setFlag58(tempAttr, false);

                    TextEditKit.suppressEvents = true;
                    document.insertString(end, text, tempAttr);
                    TextEditKit.suppressEvents = false;

                    MathTextHelper.applyCharClasses(end, document, text, ctrl);
                    end = end + text.length(); // 更新结束标记的位置
                }
            }
        }

        // 设置扩展部件结束字符。
        insertAttr = new AttributeSet2(baseAttr, document);
        format.setMathType(insertAttr, 10005);
        document.insertString(end, String.valueOf((char) 16), insertAttr);
        end++;

        int linkMark = document.createPosition(end, false);
        insertAttr = new AttributeSet2(baseAttr, document);
        format.setEndIndex(insertAttr, linkMark);

        boolean altered = document.isEventsEnabled();
        document.setEventsEnabled(false);
        document.applyAttributes(mark, 1, insertAttr);
        document.setEventsEnabled(altered);
        return end;
    }

    public static void applyTemplate(TextEditor editor, int type, int subType) {
        if (editor == null) {
            return;
        }

        if (checkProtected(editor)) {
            return;
        }

        if (!editor.isEnabled() || !editor.isWritable() || editor.hasFocusFlag()) {
            return;
        }

        if (!LockedTextHelper.canEditHere(editor)) {
            return;
        }
        if (editor.isFlagI()) {
            editor.lastEventTime(false);
        }

        if (!editor.isCaretHidden()) {
            editor.setCaretVisible(false);
        }

        SelectionUtil.applyFeature288(editor);
        SelectionUtil.applyFeature321(editor);
        DocumentViewUtils.clearEditingState(editor);
        DocumentViewUtils.resetAllFlags();

        SelectionInfo selection = editor.getCurrentSelectionInfo();

        if (selection != null) {
            selection.resetState();
        }

        if (editor.getShapeMediator().getView().isInkMark()) {
            editor.getShapeMediator().endInkMark();
        }

        editor.finishComposition();

        editor.refresh();
        DocumentModel document = editor.getDocument();

        long pos = ShapeLayoutUtil.findNearestPosition(document, editor.getSelectionStart());

        if (MathTextHelper.hasStyledItemAt(document, pos)) {
            if (type < 0) {
                return;
            }
            long end = editor.getSelectionEnd();

            if (pos != end) {
                editor.remove(pos, end - pos);
            }
        } // 不在公式项内
        else {
            pos = adjustSelection(editor, pos);
            if (pos == -1L) {
                return;
            }
        }

        MathCellFormat format = (MathCellFormat) document.getEditor();

        switch (type) {
            case 0: {
                applyDifferential(editor, subType, document, pos, format);
            }
            break;
            case 1: {
                applyPowerTemplate(editor, subType, document, pos, format);
            }
            break;
            case 2: {
                applyRootTemplate(editor, subType, document, pos, format);
            }
            break;
            case 3: {
                applyIntegral(editor, subType, document, pos, format);
            }
            break;
            case 4: {
                applyLargeOperator(editor, subType, document, pos, format);
            }
            break;
            case 5: {
                applyBrackets(editor, subType, document, pos, format);
            }
            break;
            case 6: {
                applyTrigFunction(editor, subType, document, pos, format);
            }
            break;
            case 7: {
                applyAccent(editor, subType, document, pos, format);
            }
            break;
            case 8: {
                applyLogFunction(editor, subType, document, pos, format);
            }
            break;
            case 9: {
                applyArrow(editor, subType, document, pos, format);
            }
            break;
            case 10: {
                applyMatrix(editor, subType, document, pos, format);
            }
            break;
            default:
                break;
        }

        editor.refreshCaret();
        editor.setEditName("公式模板");
        editor.endEdit();
    }

    /**
     * 插入特殊字符。
     *
     * @param editor 当前编辑器
     * @param ch     插入的特殊符号
     */
    public static void insertSymbol(TextEditor editor, char ch) {
        if (editor == null) {
            return;
        }
        DocumentModel document = editor.getDocument();

        long startPos = editor.getSelectionStart();
        long endPos = editor.getSelectionEnd();

        int markAt = document.getLayoutCache().insert(startPos, true);

        String font = document.getEditor().getFontName(editor.getInputAttributes());
        TextEditKit.insertStyledText(editor, font, String.valueOf(ch), startPos, endPos, false);
        MathTextHelper.applyCharClasses(startPos, document, String.valueOf(ch), editor.mainControl);
        editor.refreshCaret();
        long pos = document.getLayoutCache().getPosition(markAt);
        editor.getCaret().setPosition(pos);
        document.getLayoutCache().removeMark(markAt);

        editor.setEditName("插入符号");
    }

    /**
     * 根据选中的对象确定插入公式的位置。
     *
     * @param editor   公式编辑器
     * @param startPos 默认插入位置（当前文档选择起始位置）
     * @return 插入后公式开头位置，不能插入时为 -1
     */
    public static long adjustSelection(final TextEditor editor, long startPos) {

        IShapeMediator shapeCtrl = editor.getShapeMediator();
        final DocumentModel document = editor.getDocument();
        long endPos;
        startPos = ShapeLayoutUtil.findNearestPosition(document, startPos);
        endPos = editor.getSelectionEnd();
        ISolidObject[] objs = shapeCtrl.getSelectedObjectsAndComment(2);
        // 先处理对象状态
        if (shapeCtrl != null && objs != null) {
            if (shapeCtrl.getView() != null && shapeCtrl.getView().isNeedInsertLink()) {
                shapeCtrl.getView().setNeedInsertLink(false);
            }
            if (objs != null) {
                ISolidObject[] temp = ShapeUtils.expandObjects(objs[0]);
                if (temp != null) {
                    objs = temp;
                }

                if (!shapeCtrl.getView().isEditing()) // 在非编辑状态
                {
                    if (!(objs[0].getDataByPointer() instanceof TextContent) && objs[0].getObjectType() != 1 && objs[0].getObjectType() != 21) {
                        if (objs[0].getLayoutType() != 6) {
                            return -1L;
                        }
                        shapeCtrl.deSelectAll();
                        if (objs[0].getObjectType() != 1) {
                            startPos = ShapeLayoutUtil.getPositionOf(document, objs[0]);
                            endPos = startPos + 1;
                        }
                    } else if (objs[0].getLayoutType() == 6) {
                        long objPos = document.getPosition(objs[0].getPositionID());
                        shapeCtrl.deSelectAll();
                        editor.getCaret().setActive(true);
                        endPos = objPos;
                        startPos = objPos;
                    } else {
                        if (!(objs[0].getDataByPointer() instanceof TextContent)) {
                            return -1L;
                        }
                        if (objs[0].getContentLock() != 0) {
                            return -1L;
                        }
                        TextContent obj = (TextContent) objs[0].getDataByPointer();

                        long actStart = obj.getContentStart();
                        long actEnd = obj.getContentEnd();
                        if (actStart == -1L || actEnd == -1L) {
                            return -1L;
                        }
                        shapeCtrl.getView().beginEdit(objs[0]);
                        startPos = actStart;
                        endPos = actEnd;
                    }
                } else if (EditorHelper.getStyleIndex(ShapeLayoutUtil.getPositionOf(document, objs[0])) == 5) {
                    ISolidObject obj = ShapeLayoutUtil.getObjectAt(document, ShapeLayoutUtil.getPositionOf(document, objs[0]));
                    shapeCtrl.deSelect(objs[0]);

                    if (obj != null) {
                        obj.setSelected(shapeCtrl.getView(), true);
                        shapeCtrl.synchronizeState(obj);
                    }
                }
            }
        }

        // 有选取时先删除选取
        if (endPos > startPos) {
            editor.remove(startPos, endPos - startPos);
        }

        MathTextHelper.insertBreakAt(editor, startPos);
        return startPos + 1;
    }

    /**
     * 微分、改变量与常数等分式条目。
     */
    private static void applyDifferential(TextEditor editor, int subType, DocumentModel document, long pos, MathCellFormat format) {
        String[] params = {"", ""};
        AttributeSet2 attrs = new AttributeSet2();
        switch (subType) {
            case 0:
                insertSlots(editor, 0, pos, params, attrs);
                format.setFractionType(attrs, 0);
                document.applyAttributes(pos, 1, attrs);
                break;
            case 1:
                insertSlots(editor, 0, pos, params, attrs);
                format.setFractionType(attrs, 1);
                document.applyAttributes(pos, 1, attrs);
                break;
            case 2:
                insertSlots(editor, 0, pos, params, attrs);
                format.setFractionType(attrs, 2);
                document.applyAttributes(pos, 1, attrs);
                break;
            case 3: {
                insertSlots(editor, 1, pos, new String[]{""}, null);
                TextRun textRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(textRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setArgumentSize(tempAttrs, -1);
                document.applyAttributes(startPos, 1, tempAttrs);
                insertSlots(editor, 0, startPos + 1, new String[]{"", ""}, attrs);
                format.setFractionType(attrs, 0);
                document.applyAttributes(startPos + 1, 1, attrs);
                break;
            }
            case 4:
                insertSlots(editor, 0, pos, new String[]{"dy", "dx"}, attrs);
                format.setFractionType(attrs, 0);
                document.applyAttributes(pos, 1, attrs);
                break;
            case 5:
                insertSlots(editor, 0, pos, new String[]{"\u0394y", "\u0394x"}, attrs);
                format.setFractionType(attrs, 0);
                document.applyAttributes(pos, 1, attrs);
                break;
            case 6:
                insertSlots(editor, 0, pos, new String[]{"\u2202y", "\u2202x"}, attrs);
                format.setFractionType(attrs, 0);
                document.applyAttributes(pos, 1, attrs);
                break;
            case 7:
                insertSlots(editor, 0, pos, new String[]{"\u03b4y", "\u03b4x"}, attrs);
                format.setFractionType(attrs, 0);
                document.applyAttributes(pos, 1, attrs);
                break;
            case 8:
                insertSlots(editor, 0, pos, new String[]{"\u03c0", "2"}, attrs);
                format.setFractionType(attrs, 0);
                document.applyAttributes(pos, 1, attrs);
                break;
            default:
                return;
        }
    }

    /**
     * 幂（上下标）条目。
     */
    private static void applyPowerTemplate(TextEditor editor, int subType, DocumentModel document, long pos, MathCellFormat format) {
        switch (subType) {
            case 0: {
                insertSlots(editor, 2, pos, new String[]{"", ""}, null);
                TextRun textRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(textRun.getCellRef());
                if (indexes.length > 1) {
                    long startPos = document.getPosition(indexes[indexes.length - 1]);
                    AttributeSet2 attrs = new AttributeSet2();
                    format.setArgumentRole(attrs, 1);
                    format.setArgumentSize(attrs, -1);
                    document.applyAttributes(startPos, 1, attrs);
                }
                break;
            }
            case 1: {
                insertSlots(editor, 3, pos, new String[]{"", ""}, null);
                TextRun textRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(textRun.getCellRef());
                if (indexes.length > 1) {
                    long startPos = document.getPosition(indexes[indexes.length - 1]);
                    AttributeSet2 attrs = new AttributeSet2();
                    format.setArgumentRole(attrs, 2);
                    format.setArgumentSize(attrs, -1);
                    document.applyAttributes(startPos, 1, attrs);
                }
                break;
            }
            case 2: {
                insertSlots(editor, 4, pos, new String[]{"", "", ""}, null);
                TextRun textRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(textRun.getCellRef());
                if (indexes.length > 1) {
                    long startPos = document.getPosition(indexes[1]);
                    AttributeSet2 attrs = new AttributeSet2();
                    format.setArgumentRole(attrs, 2);
                    format.setArgumentSize(attrs, -1);
                    document.applyAttributes(startPos, 1, attrs);
                }
                if (indexes.length > 2) {
                    long startPos = document.getPosition(indexes[2]);
                    AttributeSet2 attrs = new AttributeSet2();
                    format.setArgumentRole(attrs, 1);
                    format.setArgumentSize(attrs, -1);
                    document.applyAttributes(startPos, 1, attrs);
                }
                break;
            }
            case 3: {
                insertSlots(editor, 5, pos, new String[]{"", "", ""}, null);
                TextRun textRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(textRun.getCellRef());
                if (indexes.length > 1) {
                    long startPos = document.getPosition(indexes[0]);
                    AttributeSet2 attrs = new AttributeSet2();
                    format.setArgumentRole(attrs, 2);
                    format.setArgumentSize(attrs, -1);
                    document.applyAttributes(startPos, 1, attrs);
                }
                if (indexes.length > 2) {
                    long startPos = document.getPosition(indexes[1]);
                    AttributeSet2 attrs = new AttributeSet2();
                    format.setArgumentRole(attrs, 1);
                    format.setArgumentSize(attrs, -1);
                    document.applyAttributes(startPos, 1, attrs);
                }
                break;
            }
            case 4: {
                insertSlots(editor, 3, pos, new String[]{"x", ""}, null);
                TextRun textRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(textRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                if (indexes.length > 1) {
                    AttributeSet2 attrs = new AttributeSet2();
                    format.setArgumentRole(attrs, 2);
                    format.setArgumentSize(attrs, -1);
                    document.applyAttributes(startPos, 1, attrs);
                }
                insertSlots(editor, 2, startPos + 1, new String[]{"y", "2"}, null);
                TextRun innerRun = document.getLeafElement(startPos + 1);
                int[] innerIndexes = format.getChildIndices(innerRun.getCellRef());
                if (innerIndexes.length > 1) {
                    long innerPos = document.getPosition(innerIndexes[innerIndexes.length - 1]);
                    AttributeSet2 attrs = new AttributeSet2();
                    format.setArgumentRole(attrs, 1);
                    format.setArgumentSize(attrs, -1);
                    document.applyAttributes(innerPos, 1, attrs);
                }
                break;
            }
            case 5: {
                insertSlots(editor, 2, pos, new String[]{"e", "-i\u03c9t"}, null);
                TextRun textRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(textRun.getCellRef());
                if (indexes.length > 1) {
                    long startPos = document.getPosition(indexes[indexes.length - 1]);
                    AttributeSet2 attrs = new AttributeSet2();
                    format.setArgumentRole(attrs, 1);
                    format.setArgumentSize(attrs, -1);
                    document.applyAttributes(startPos, 1, attrs);
                }
                break;
            }
            case 6: {
                insertSlots(editor, 2, pos, new String[]{"x", "2"}, null);
                TextRun textRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(textRun.getCellRef());
                if (indexes.length > 1) {
                    long startPos = document.getPosition(indexes[indexes.length - 1]);
                    AttributeSet2 attrs = new AttributeSet2();
                    format.setArgumentRole(attrs, 1);
                    format.setArgumentSize(attrs, -1);
                    document.applyAttributes(startPos, 1, attrs);
                }
                break;
            }
            case 7: {
                insertSlots(editor, 5, pos, new String[]{"1", "n", "Y"}, null);
                TextRun textRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(textRun.getCellRef());
                if (indexes.length > 1) {
                    long startPos = document.getPosition(indexes[0]);
                    AttributeSet2 attrs = new AttributeSet2();
                    format.setArgumentRole(attrs, 2);
                    format.setArgumentSize(attrs, -1);
                    document.applyAttributes(startPos, 1, attrs);
                }
                if (indexes.length > 2) {
                    long startPos = document.getPosition(indexes[1]);
                    AttributeSet2 attrs = new AttributeSet2();
                    format.setArgumentRole(attrs, 1);
                    format.setArgumentSize(attrs, -1);
                    document.applyAttributes(startPos, 1, attrs);
                }
                break;
            }
            default:
                return;
        }
    }

    /**
     * 根式条目。
     */
    private static void applyRootTemplate(TextEditor editor, int subType, DocumentModel document, long pos, MathCellFormat format) {
        switch (subType) {
            case 0: {
                insertSlots(editor, 6, pos, new String[]{"", ""}, null);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setDegreeHidden(tempAttrs, true);
                document.applyAttributes(pos, 1, tempAttrs);
                break;
            }
            case 1: {
                insertSlots(editor, 6, pos, new String[]{"", ""}, null);
                TextRun temp = document.getLeafElement(pos);
                long startPos = document.getPosition(format.getChildIndices(temp.getCellRef())[0]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setArgumentRole(tempAttrs, 4);
                format.setArgumentSize(tempAttrs, -2);
                document.applyAttributes(startPos, 1, tempAttrs);
                break;
            }
            case 2: {
                insertSlots(editor, 6, pos, new String[]{"2", ""}, null);
                TextRun temp = document.getLeafElement(pos);
                long startPos = document.getPosition(format.getChildIndices(temp.getCellRef())[0]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setArgumentRole(tempAttrs, 4);
                format.setArgumentSize(tempAttrs, -2);
                document.applyAttributes(startPos, 1, tempAttrs);
                break;
            }
            case 3: {
                insertSlots(editor, 6, pos, new String[]{"3", ""}, null);
                TextRun temp = document.getLeafElement(pos);
                long startPos = document.getPosition(format.getChildIndices(temp.getCellRef())[0]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setArgumentRole(tempAttrs, 4);
                format.setArgumentSize(tempAttrs, -2);
                document.applyAttributes(startPos, 1, tempAttrs);
                break;
            }
            case 4:
                break;
            case 5: {
                insertSlots(editor, 6, pos, new String[]{""}, null);
                TextRun temp = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(temp.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setDegreeHidden(tempAttrs, true);
                document.applyAttributes(startPos, 1, tempAttrs);

                insertSlots(editor, 2, startPos + 1, new String[]{"a", "2"}, null);
                TextRun firstRun = document.getLeafElement(startPos + 1);
                int[] firstIndexes = format.getChildIndices(firstRun.getCellRef());
                long firstEnd = document.getPosition(firstIndexes[firstIndexes.length - 1]);
                if (firstIndexes.length > 1) {
                    AttributeSet2 attrs = new AttributeSet2();
                    format.setArgumentRole(attrs, 1);
                    format.setArgumentSize(attrs, -1);
                    document.applyAttributes(firstEnd, 1, attrs);
                }

                long newStart = document.getPosition(format.getEndIndex(document.getLeafElement(firstEnd)));
                document.insertString(newStart - 1, "+", (AttributeSet2) editor.getCharacterAttributes(startPos));
                insertSlots(editor, 2, newStart, new String[]{"b", "2"}, null);
                TextRun secondRun = document.getLeafElement(newStart);
                int[] secondIndexes = format.getChildIndices(secondRun.getCellRef());
                long secondEnd = document.getPosition(secondIndexes[secondIndexes.length - 1]);
                if (secondIndexes.length > 1) {
                    AttributeSet2 attrs = new AttributeSet2();
                    format.setArgumentRole(attrs, 1);
                    format.setArgumentSize(attrs, -1);
                    document.applyAttributes(secondEnd, 1, attrs);
                }
                break;
            }
            default:
                return;
        }
    }

    /**
     * 积分条目。
     */
    private static void applyIntegral(TextEditor editor, int subType, DocumentModel document, long pos, MathCellFormat format) {
        AttributeSet2 attrs = new AttributeSet2();
        switch (subType) {
            case 0: {
                insertSlots(editor, 7, pos, new String[]{""}, attrs);
                format.setLimitLocation(attrs, 0);
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setSubscriptHidden(tempAttrs, true);
                format.setSuperscriptHidden(tempAttrs, true);
                document.applyAttributes(startPos, 1, tempAttrs);
                break;
            }
            case 1: {
                insertSlots(editor, 7, pos, new String[]{"", "", ""}, attrs);
                format.setLimitLocation(attrs, 1);
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                if (indexes.length > 1) {
                    long startPos = document.getPosition(indexes[0]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 2);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                if (indexes.length > 2) {
                    long startPos = document.getPosition(indexes[1]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 1);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                break;
            }
            case 2: {
                insertSlots(editor, 7, pos, new String[]{"", "", ""}, attrs);
                format.setLimitLocation(attrs, 0);
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                if (indexes.length > 1) {
                    long startPos = document.getPosition(indexes[0]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 2);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                if (indexes.length > 2) {
                    long startPos = document.getPosition(indexes[1]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 1);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                break;
            }
            case 3: {
                insertSlots(editor, 7, pos, new String[]{""}, attrs);
                format.setLimitLocation(attrs, 0);
                format.setNaryChar(attrs, '\u222c');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setSubscriptHidden(tempAttrs, true);
                format.setSuperscriptHidden(tempAttrs, true);
                document.applyAttributes(startPos, 1, tempAttrs);
                break;
            }
            case 4: {
                insertSlots(editor, 7, pos, new String[]{"", "", ""}, attrs);
                format.setLimitLocation(attrs, 1);
                format.setNaryChar(attrs, '\u222c');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                if (indexes.length > 1) {
                    long startPos = document.getPosition(indexes[0]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 2);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                if (indexes.length > 2) {
                    long startPos = document.getPosition(indexes[1]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 1);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                break;
            }
            case 5: {
                insertSlots(editor, 7, pos, new String[]{"", "", ""}, attrs);
                format.setLimitLocation(attrs, 0);
                format.setNaryChar(attrs, '\u222c');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                if (indexes.length > 1) {
                    long startPos = document.getPosition(indexes[0]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 2);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                if (indexes.length > 2) {
                    long startPos = document.getPosition(indexes[1]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 1);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                break;
            }
            case 6: {
                insertSlots(editor, 7, pos, new String[]{""}, attrs);
                format.setLimitLocation(attrs, 0);
                format.setNaryChar(attrs, '\u222d');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setSubscriptHidden(tempAttrs, true);
                format.setSuperscriptHidden(tempAttrs, true);
                document.applyAttributes(startPos, 1, tempAttrs);
                break;
            }
            case 7: {
                insertSlots(editor, 7, pos, new String[]{"", "", ""}, attrs);
                format.setLimitLocation(attrs, 1);
                format.setNaryChar(attrs, '\u222d');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                if (indexes.length > 1) {
                    long startPos = document.getPosition(indexes[0]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 2);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                if (indexes.length > 2) {
                    long startPos = document.getPosition(indexes[1]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 1);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                break;
            }
            case 8: {
                insertSlots(editor, 7, pos, new String[]{"", "", ""}, attrs);
                format.setLimitLocation(attrs, 0);
                format.setNaryChar(attrs, '\u222d');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                if (indexes.length > 1) {
                    long startPos = document.getPosition(indexes[0]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 2);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                if (indexes.length > 2) {
                    long startPos = document.getPosition(indexes[1]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 1);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                break;
            }
            case 9: {
                insertSlots(editor, 7, pos, new String[]{""}, attrs);
                format.setLimitLocation(attrs, 0);
                format.setNaryChar(attrs, '\u222e');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setSubscriptHidden(tempAttrs, true);
                format.setSuperscriptHidden(tempAttrs, true);
                document.applyAttributes(startPos, 1, tempAttrs);
                break;
            }
            case 10: {
                insertSlots(editor, 7, pos, new String[]{"", "", ""}, attrs);
                format.setLimitLocation(attrs, 1);
                format.setNaryChar(attrs, '\u222e');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                if (indexes.length > 1) {
                    long startPos = document.getPosition(indexes[0]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 2);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                if (indexes.length > 2) {
                    long startPos = document.getPosition(indexes[1]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 1);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                break;
            }
            case 11: {
                insertSlots(editor, 7, pos, new String[]{"", "", ""}, attrs);
                format.setLimitLocation(attrs, 0);
                format.setNaryChar(attrs, '\u222e');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                if (indexes.length > 1) {
                    long startPos = document.getPosition(indexes[0]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 2);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                if (indexes.length > 2) {
                    long startPos = document.getPosition(indexes[1]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 1);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                break;
            }
            case 12: {
                insertSlots(editor, 7, pos, new String[]{""}, attrs);
                format.setLimitLocation(attrs, 0);
                format.setNaryChar(attrs, '\u222f');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setSubscriptHidden(tempAttrs, true);
                format.setSuperscriptHidden(tempAttrs, true);
                document.applyAttributes(startPos, 1, tempAttrs);
                break;
            }
            case 13: {
                insertSlots(editor, 7, pos, new String[]{"", "", ""}, attrs);
                format.setLimitLocation(attrs, 1);
                format.setNaryChar(attrs, '\u222f');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                if (indexes.length > 1) {
                    long startPos = document.getPosition(indexes[0]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 2);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                if (indexes.length > 2) {
                    long startPos = document.getPosition(indexes[1]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 1);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                break;
            }
            case 14: {
                insertSlots(editor, 7, pos, new String[]{"", "", ""}, attrs);
                format.setLimitLocation(attrs, 0);
                format.setNaryChar(attrs, '\u222f');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                if (indexes.length > 1) {
                    long startPos = document.getPosition(indexes[0]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 2);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                if (indexes.length > 2) {
                    long startPos = document.getPosition(indexes[1]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 1);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                break;
            }
            case 15: {
                insertSlots(editor, 7, pos, new String[]{""}, attrs);
                format.setLimitLocation(attrs, 0);
                format.setNaryChar(attrs, '\u2230');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setSubscriptHidden(tempAttrs, true);
                format.setSuperscriptHidden(tempAttrs, true);
                document.applyAttributes(startPos, 1, tempAttrs);
                break;
            }
            case 16: {
                insertSlots(editor, 7, pos, new String[]{"", "", ""}, attrs);
                format.setLimitLocation(attrs, 1);
                format.setNaryChar(attrs, '\u2230');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                if (indexes.length > 1) {
                    long startPos = document.getPosition(indexes[0]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 2);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                if (indexes.length > 2) {
                    long startPos = document.getPosition(indexes[1]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 1);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                break;
            }
            case 17: {
                insertSlots(editor, 7, pos, new String[]{"", "", ""}, attrs);
                format.setLimitLocation(attrs, 0);
                format.setNaryChar(attrs, '\u2230');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                if (indexes.length > 1) {
                    long startPos = document.getPosition(indexes[0]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 2);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                if (indexes.length > 2) {
                    long startPos = document.getPosition(indexes[1]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 1);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                break;
            }
            case 18:
                insertSlots(editor, 18, pos, new String[]{"dx"}, null);
                break;
            case 19:
                insertSlots(editor, 18, pos, new String[]{"dy"}, null);
                break;
            case 20:
                insertSlots(editor, 18, pos, new String[]{"d\u03b8"}, null);
                break;
            default:
                return;
        }
    }

    /**
     * 求和、累乘等大型运算符条目。
     */
    private static void applyLargeOperator(TextEditor editor, int subType, DocumentModel document, long pos, MathCellFormat format) {
        AttributeSet2 attrs = new AttributeSet2();
        switch (subType) {
            case 0: {
                insertSlots(editor, 7, pos, new String[]{""}, attrs);
                format.setNaryChar(attrs, '\u2211');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setSubscriptHidden(tempAttrs, true);
                format.setSuperscriptHidden(tempAttrs, true);
                document.applyAttributes(startPos, 1, tempAttrs);
                break;
            }
            case 1: {
                insertSlots(editor, 7, pos, new String[]{"", "", ""}, attrs);
                format.setNaryChar(attrs, '\u2211');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                if (indexes.length > 1) {
                    long startPos = document.getPosition(indexes[0]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 2);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                if (indexes.length > 2) {
                    long startPos = document.getPosition(indexes[1]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 1);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                break;
            }
            case 2: {
                insertSlots(editor, 7, pos, new String[]{"", "", ""}, attrs);
                format.setLimitLocation(attrs, 1);
                format.setNaryChar(attrs, '\u2211');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                if (indexes.length > 1) {
                    long startPos = document.getPosition(indexes[0]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 2);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                if (indexes.length > 2) {
                    long startPos = document.getPosition(indexes[1]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 1);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                break;
            }
            case 3: {
                insertSlots(editor, 7, pos, new String[]{"", ""}, attrs);
                format.setNaryChar(attrs, '\u2211');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setSuperscriptHidden(tempAttrs, true);
                document.applyAttributes(startPos, 1, tempAttrs);
                if (indexes.length > 1) {
                    long lowerPos = document.getPosition(indexes[0]);
                    AttributeSet2 lowerAttrs = new AttributeSet2();
                    format.setArgumentRole(lowerAttrs, 2);
                    format.setArgumentSize(lowerAttrs, -1);
                    document.applyAttributes(lowerPos, 1, lowerAttrs);
                }
                break;
            }
            case 4: {
                insertSlots(editor, 7, pos, new String[]{"", ""}, attrs);
                format.setLimitLocation(attrs, 1);
                format.setNaryChar(attrs, '\u2211');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setSuperscriptHidden(tempAttrs, true);
                document.applyAttributes(startPos, 1, tempAttrs);
                if (indexes.length > 1) {
                    long lowerPos = document.getPosition(indexes[0]);
                    AttributeSet2 lowerAttrs = new AttributeSet2();
                    format.setArgumentRole(lowerAttrs, 2);
                    format.setArgumentSize(lowerAttrs, -1);
                    document.applyAttributes(lowerPos, 1, lowerAttrs);
                }
                break;
            }
            case 5: {
                insertSlots(editor, 7, pos, new String[]{""}, attrs);
                format.setNaryChar(attrs, '\u220f');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setSubscriptHidden(tempAttrs, true);
                format.setSuperscriptHidden(tempAttrs, true);
                document.applyAttributes(startPos, 1, tempAttrs);
                break;
            }
            case 6: {
                insertSlots(editor, 7, pos, new String[]{"", "", ""}, attrs);
                format.setNaryChar(attrs, '\u220f');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                if (indexes.length > 1) {
                    long startPos = document.getPosition(indexes[0]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 2);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                if (indexes.length > 2) {
                    long startPos = document.getPosition(indexes[1]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 1);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                break;
            }
            case 7: {
                insertSlots(editor, 7, pos, new String[]{"", "", ""}, attrs);
                format.setLimitLocation(attrs, 1);
                format.setNaryChar(attrs, '\u220f');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                if (indexes.length > 1) {
                    long startPos = document.getPosition(indexes[0]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 2);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                if (indexes.length > 2) {
                    long startPos = document.getPosition(indexes[1]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 1);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                break;
            }
            case 8: {
                insertSlots(editor, 7, pos, new String[]{"", ""}, attrs);
                format.setNaryChar(attrs, '\u220f');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setSuperscriptHidden(tempAttrs, true);
                document.applyAttributes(startPos, 1, tempAttrs);
                if (indexes.length > 1) {
                    long lowerPos = document.getPosition(indexes[0]);
                    AttributeSet2 lowerAttrs = new AttributeSet2();
                    format.setArgumentRole(lowerAttrs, 2);
                    format.setArgumentSize(lowerAttrs, -1);
                    document.applyAttributes(lowerPos, 1, lowerAttrs);
                }
                break;
            }
            case 9: {
                insertSlots(editor, 7, pos, new String[]{"", ""}, attrs);
                format.setLimitLocation(attrs, 1);
                format.setNaryChar(attrs, '\u220f');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setSuperscriptHidden(tempAttrs, true);
                document.applyAttributes(startPos, 1, tempAttrs);
                if (indexes.length > 1) {
                    long lowerPos = document.getPosition(indexes[0]);
                    AttributeSet2 lowerAttrs = new AttributeSet2();
                    format.setArgumentRole(lowerAttrs, 2);
                    format.setArgumentSize(lowerAttrs, -1);
                    document.applyAttributes(lowerPos, 1, lowerAttrs);
                }
                break;
            }
            case 10: {
                insertSlots(editor, 7, pos, new String[]{""}, attrs);
                format.setNaryChar(attrs, '\u2210');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setSubscriptHidden(tempAttrs, true);
                format.setSuperscriptHidden(tempAttrs, true);
                document.applyAttributes(startPos, 1, tempAttrs);
                break;
            }
            case 11: {
                insertSlots(editor, 7, pos, new String[]{"", "", ""}, attrs);
                format.setNaryChar(attrs, '\u2210');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                if (indexes.length > 1) {
                    long startPos = document.getPosition(indexes[0]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 2);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                if (indexes.length > 2) {
                    long startPos = document.getPosition(indexes[1]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 1);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                break;
            }
            case 12: {
                insertSlots(editor, 7, pos, new String[]{"", "", ""}, attrs);
                format.setLimitLocation(attrs, 1);
                format.setNaryChar(attrs, '\u2210');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                if (indexes.length > 1) {
                    long startPos = document.getPosition(indexes[0]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 2);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                if (indexes.length > 2) {
                    long startPos = document.getPosition(indexes[1]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 1);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                break;
            }
            case 13: {
                insertSlots(editor, 7, pos, new String[]{"", ""}, attrs);
                format.setNaryChar(attrs, '\u2210');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setSuperscriptHidden(tempAttrs, true);
                document.applyAttributes(startPos, 1, tempAttrs);
                if (indexes.length > 1) {
                    long lowerPos = document.getPosition(indexes[0]);
                    AttributeSet2 lowerAttrs = new AttributeSet2();
                    format.setArgumentRole(lowerAttrs, 2);
                    format.setArgumentSize(lowerAttrs, -1);
                    document.applyAttributes(lowerPos, 1, lowerAttrs);
                }
                break;
            }
            case 14: {
                insertSlots(editor, 7, pos, new String[]{"", ""}, attrs);
                format.setLimitLocation(attrs, 1);
                format.setNaryChar(attrs, '\u2210');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setSuperscriptHidden(tempAttrs, true);
                document.applyAttributes(startPos, 1, tempAttrs);
                if (indexes.length > 1) {
                    long lowerPos = document.getPosition(indexes[0]);
                    AttributeSet2 lowerAttrs = new AttributeSet2();
                    format.setArgumentRole(lowerAttrs, 2);
                    format.setArgumentSize(lowerAttrs, -1);
                    document.applyAttributes(lowerPos, 1, lowerAttrs);
                }
                break;
            }
            case 15: {
                insertSlots(editor, 7, pos, new String[]{""}, attrs);
                format.setNaryChar(attrs, '\u22c3');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setSubscriptHidden(tempAttrs, true);
                format.setSuperscriptHidden(tempAttrs, true);
                document.applyAttributes(startPos, 1, tempAttrs);
                break;
            }
            case 16: {
                insertSlots(editor, 7, pos, new String[]{"", "", ""}, attrs);
                format.setNaryChar(attrs, '\u22c3');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                if (indexes.length > 1) {
                    long startPos = document.getPosition(indexes[0]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 2);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                if (indexes.length > 2) {
                    long startPos = document.getPosition(indexes[1]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 1);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                break;
            }
            case 17: {
                insertSlots(editor, 7, pos, new String[]{"", "", ""}, attrs);
                format.setLimitLocation(attrs, 1);
                format.setNaryChar(attrs, '\u22c3');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                if (indexes.length > 1) {
                    long startPos = document.getPosition(indexes[0]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 2);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                if (indexes.length > 2) {
                    long startPos = document.getPosition(indexes[1]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 1);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                break;
            }
            case 18: {
                insertSlots(editor, 7, pos, new String[]{"", ""}, attrs);
                format.setNaryChar(attrs, '\u22c3');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setSuperscriptHidden(tempAttrs, true);
                document.applyAttributes(startPos, 1, tempAttrs);
                if (indexes.length > 1) {
                    long lowerPos = document.getPosition(indexes[0]);
                    AttributeSet2 lowerAttrs = new AttributeSet2();
                    format.setArgumentRole(lowerAttrs, 2);
                    format.setArgumentSize(lowerAttrs, -1);
                    document.applyAttributes(lowerPos, 1, lowerAttrs);
                }
                break;
            }
            case 19: {
                insertSlots(editor, 7, pos, new String[]{"", ""}, attrs);
                format.setLimitLocation(attrs, 1);
                format.setNaryChar(attrs, '\u22c3');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setSuperscriptHidden(tempAttrs, true);
                document.applyAttributes(startPos, 1, tempAttrs);
                if (indexes.length > 1) {
                    long lowerPos = document.getPosition(indexes[0]);
                    AttributeSet2 lowerAttrs = new AttributeSet2();
                    format.setArgumentRole(lowerAttrs, 2);
                    format.setArgumentSize(lowerAttrs, -1);
                    document.applyAttributes(lowerPos, 1, lowerAttrs);
                }
                break;
            }
            case 20: {
                insertSlots(editor, 7, pos, new String[]{""}, attrs);
                format.setNaryChar(attrs, '\u2229');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setSubscriptHidden(tempAttrs, true);
                format.setSuperscriptHidden(tempAttrs, true);
                document.applyAttributes(startPos, 1, tempAttrs);
                break;
            }
            case 21: {
                insertSlots(editor, 7, pos, new String[]{"", "", ""}, attrs);
                format.setNaryChar(attrs, '\u2229');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                if (indexes.length > 1) {
                    long startPos = document.getPosition(indexes[0]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 2);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                if (indexes.length > 2) {
                    long startPos = document.getPosition(indexes[1]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 1);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                break;
            }
            case 22: {
                insertSlots(editor, 7, pos, new String[]{"", "", ""}, attrs);
                format.setLimitLocation(attrs, 1);
                format.setNaryChar(attrs, '\u2229');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                if (indexes.length > 1) {
                    long startPos = document.getPosition(indexes[0]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 2);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                if (indexes.length > 2) {
                    long startPos = document.getPosition(indexes[1]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 1);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                break;
            }
            case 23: {
                insertSlots(editor, 7, pos, new String[]{"", ""}, attrs);
                format.setNaryChar(attrs, '\u2229');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setSuperscriptHidden(tempAttrs, true);
                document.applyAttributes(startPos, 1, tempAttrs);
                if (indexes.length > 1) {
                    long lowerPos = document.getPosition(indexes[0]);
                    AttributeSet2 lowerAttrs = new AttributeSet2();
                    format.setArgumentRole(lowerAttrs, 2);
                    format.setArgumentSize(lowerAttrs, -1);
                    document.applyAttributes(lowerPos, 1, lowerAttrs);
                }
                break;
            }
            case 24: {
                insertSlots(editor, 7, pos, new String[]{"", ""}, attrs);
                format.setLimitLocation(attrs, 1);
                format.setNaryChar(attrs, '\u2229');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setSuperscriptHidden(tempAttrs, true);
                document.applyAttributes(startPos, 1, tempAttrs);
                if (indexes.length > 1) {
                    long lowerPos = document.getPosition(indexes[0]);
                    AttributeSet2 lowerAttrs = new AttributeSet2();
                    format.setArgumentRole(lowerAttrs, 2);
                    format.setArgumentSize(lowerAttrs, -1);
                    document.applyAttributes(lowerPos, 1, lowerAttrs);
                }
                break;
            }
            case 25: {
                insertSlots(editor, 7, pos, new String[]{""}, attrs);
                format.setNaryChar(attrs, '\u22c1');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setSubscriptHidden(tempAttrs, true);
                format.setSuperscriptHidden(tempAttrs, true);
                document.applyAttributes(startPos, 1, tempAttrs);
                break;
            }
            case 26: {
                insertSlots(editor, 7, pos, new String[]{"", "", ""}, attrs);
                format.setNaryChar(attrs, '\u22c1');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                if (indexes.length > 1) {
                    long startPos = document.getPosition(indexes[0]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 2);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                if (indexes.length > 2) {
                    long startPos = document.getPosition(indexes[1]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 1);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                break;
            }
            case 27: {
                insertSlots(editor, 7, pos, new String[]{"", "", ""}, attrs);
                format.setLimitLocation(attrs, 1);
                format.setNaryChar(attrs, '\u22c1');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                if (indexes.length > 1) {
                    long startPos = document.getPosition(indexes[0]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 2);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                if (indexes.length > 2) {
                    long startPos = document.getPosition(indexes[1]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 1);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                break;
            }
            case 28: {
                insertSlots(editor, 7, pos, new String[]{"", ""}, attrs);
                format.setNaryChar(attrs, '\u22c1');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setSuperscriptHidden(tempAttrs, true);
                document.applyAttributes(startPos, 1, tempAttrs);
                if (indexes.length > 1) {
                    long lowerPos = document.getPosition(indexes[0]);
                    AttributeSet2 lowerAttrs = new AttributeSet2();
                    format.setArgumentRole(lowerAttrs, 2);
                    format.setArgumentSize(lowerAttrs, -1);
                    document.applyAttributes(lowerPos, 1, lowerAttrs);
                }
                break;
            }
            case 29: {
                insertSlots(editor, 7, pos, new String[]{"", ""}, attrs);
                format.setLimitLocation(attrs, 1);
                format.setNaryChar(attrs, '\u22c1');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setSuperscriptHidden(tempAttrs, true);
                document.applyAttributes(startPos, 1, tempAttrs);
                if (indexes.length > 1) {
                    long lowerPos = document.getPosition(indexes[0]);
                    AttributeSet2 lowerAttrs = new AttributeSet2();
                    format.setArgumentRole(lowerAttrs, 2);
                    format.setArgumentSize(lowerAttrs, -1);
                    document.applyAttributes(lowerPos, 1, lowerAttrs);
                }
                break;
            }
            case 30: {
                insertSlots(editor, 7, pos, new String[]{""}, attrs);
                format.setNaryChar(attrs, '\u22c0');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setSubscriptHidden(tempAttrs, true);
                format.setSuperscriptHidden(tempAttrs, true);
                document.applyAttributes(startPos, 1, tempAttrs);
                break;
            }
            case 31: {
                insertSlots(editor, 7, pos, new String[]{"", "", ""}, attrs);
                format.setNaryChar(attrs, '\u22c0');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                if (indexes.length > 1) {
                    long startPos = document.getPosition(indexes[0]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 2);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                if (indexes.length > 2) {
                    long startPos = document.getPosition(indexes[1]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 1);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                break;
            }
            case 32: {
                insertSlots(editor, 7, pos, new String[]{"", "", ""}, attrs);
                format.setLimitLocation(attrs, 1);
                format.setNaryChar(attrs, '\u22c0');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                if (indexes.length > 1) {
                    long startPos = document.getPosition(indexes[0]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 2);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                if (indexes.length > 2) {
                    long startPos = document.getPosition(indexes[1]);
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 1);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(startPos, 1, tempAttrs);
                }
                break;
            }
            case 33: {
                insertSlots(editor, 7, pos, new String[]{"", ""}, attrs);
                format.setNaryChar(attrs, '\u22c0');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setSuperscriptHidden(tempAttrs, true);
                document.applyAttributes(startPos, 1, tempAttrs);
                if (indexes.length > 1) {
                    long lowerPos = document.getPosition(indexes[0]);
                    AttributeSet2 lowerAttrs = new AttributeSet2();
                    format.setArgumentRole(lowerAttrs, 2);
                    format.setArgumentSize(lowerAttrs, -1);
                    document.applyAttributes(lowerPos, 1, lowerAttrs);
                }
                break;
            }
            case 34: {
                insertSlots(editor, 7, pos, new String[]{"", ""}, attrs);
                format.setLimitLocation(attrs, 1);
                format.setNaryChar(attrs, '\u22c0');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setSuperscriptHidden(tempAttrs, true);
                document.applyAttributes(startPos, 1, tempAttrs);
                if (indexes.length > 1) {
                    long lowerPos = document.getPosition(indexes[0]);
                    AttributeSet2 lowerAttrs = new AttributeSet2();
                    format.setArgumentRole(lowerAttrs, 2);
                    format.setArgumentSize(lowerAttrs, -1);
                    document.applyAttributes(lowerPos, 1, lowerAttrs);
                }
                break;
            }
            default:
                return;
        }
    }

    /**
     * 括号条目。
     */
    private static void applyBrackets(TextEditor editor, int subType, DocumentModel document, long pos, MathCellFormat format) {
        String[] params = {""};
        AttributeSet2 attrs = new AttributeSet2();

        switch (subType) {
            case 0:
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                document.applyAttributes(pos, 1, attrs);
                break;
            case 1:
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '[');
                format.setEndChar(attrs, ']');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 2:
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '{');
                format.setEndChar(attrs, '}');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 3:
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '\u2329');
                format.setEndChar(attrs, '\u232a');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 4:
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '\u230a');
                format.setEndChar(attrs, '\u230b');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 5:
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '\u2308');
                format.setEndChar(attrs, '\u2309');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 6:
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '|');
                format.setEndChar(attrs, '|');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 7:
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '\u2016');
                format.setEndChar(attrs, '\u2016');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 8:
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '[');
                format.setEndChar(attrs, '[');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 9:
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, ']');
                format.setEndChar(attrs, ']');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 10:
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, ']');
                format.setEndChar(attrs, '[');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 11:
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '\u27e6');
                format.setEndChar(attrs, '\u27e7');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 12:
                insertSlots(editor, 8, pos, new String[]{"", ""}, attrs);
                format.setGrow(attrs, true);
                document.applyAttributes(pos, 1, attrs);
                break;
            case 13:
                insertSlots(editor, 8, pos, new String[]{"", ""}, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '{');
                format.setEndChar(attrs, '}');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 14:
                insertSlots(editor, 8, pos, new String[]{"", ""}, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '\u2329');
                format.setEndChar(attrs, '\u232a');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 15:
                insertSlots(editor, 8, pos, new String[]{"", "", ""}, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '\u2329');
                format.setEndChar(attrs, '\u232a');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 16:
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                format.setEndChar(attrs, '\0');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 17:
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '\0');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 18:
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '[');
                format.setEndChar(attrs, '\0');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 19:
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '\0');
                format.setEndChar(attrs, ']');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 20:
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '{');
                format.setEndChar(attrs, '\0');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 21:
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '\0');
                format.setEndChar(attrs, '}');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 22:
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '\u2329');
                format.setEndChar(attrs, '\0');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 23:
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '\0');
                format.setEndChar(attrs, '\u232a');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 24:
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '\u230a');
                format.setEndChar(attrs, '\0');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 25:
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '\0');
                format.setEndChar(attrs, '\u230b');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 26:
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '\u2308');
                format.setEndChar(attrs, '\0');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 27:
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '\0');
                format.setEndChar(attrs, '\u2309');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 28:
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '|');
                format.setEndChar(attrs, '\0');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 29:
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '\0');
                format.setEndChar(attrs, '|');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 30:
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '\u2016');
                format.setEndChar(attrs, '\0');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 31:
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '\0');
                format.setEndChar(attrs, '\u2016');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 32:
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '\u27e6');
                format.setEndChar(attrs, '\0');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 33:
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '\0');
                format.setEndChar(attrs, '\u27e7');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 34: {
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '{');
                format.setEndChar(attrs, '\0');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                insertSlots(editor, 9, document.getPosition(indexes[indexes.length - 1]) + 1, new String[]{"", ""}, attrs);
                break;
            }
            case 35: {
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '{');
                format.setEndChar(attrs, '\0');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                insertSlots(editor, 9, document.getPosition(indexes[indexes.length - 1]) + 1, new String[]{"", "", ""}, attrs);
                break;
            }
            case 36:
                insertSlots(editor, 0, pos, new String[]{"", ""}, attrs);
                format.setFractionType(attrs, 3);
                document.applyAttributes(pos, 1, attrs);
                break;
            case 37: {
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                insertSlots(editor, 0, startPos + 1, new String[]{"", ""}, attrs);
                format.setFractionType(attrs, 3);
                document.applyAttributes(startPos + 1, 1, attrs);
                break;
            }
            case 38:
                break;
            case 39: {
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                insertSlots(editor, 0, startPos + 1, new String[]{"n", "k"}, attrs);
                format.setFractionType(attrs, 3);
                document.applyAttributes(startPos + 1, 1, attrs);
                break;
            }
            case 40: {
                insertSlots(editor, 8, pos, params, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '\u2329');
                format.setEndChar(attrs, '\u232a');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                insertSlots(editor, 0, startPos + 1, new String[]{"n", "k"}, attrs);
                format.setFractionType(attrs, 3);
                document.applyAttributes(startPos + 1, 1, attrs);
                break;
            }
            default:
                return;
        }
    }

    /**
     * 三角函数及反函数条目。
     */
    private static void applyTrigFunction(TextEditor editor, int subType, DocumentModel document, long pos, MathCellFormat format) {
        switch (subType) {
            case 0:
                insertSlots(editor, 10, pos, new String[]{"sin", ""}, null);
                break;
            case 1:
                insertSlots(editor, 10, pos, new String[]{"cos", ""}, null);
                break;
            case 2:
                insertSlots(editor, 10, pos, new String[]{"tan", ""}, null);
                break;
            case 3:
                insertSlots(editor, 10, pos, new String[]{"csc", ""}, null);
                break;
            case 4:
                insertSlots(editor, 10, pos, new String[]{"sec", ""}, null);
                break;
            case 5:
                insertSlots(editor, 10, pos, new String[]{"cot", ""}, null);
                break;
            case 6:
                insertInverseFunction(editor, document, pos, format, "sin");
                break;
            case 7:
                insertInverseFunction(editor, document, pos, format, "cos");
                break;
            case 8:
                insertInverseFunction(editor, document, pos, format, "tan");
                break;
            case 9:
                insertInverseFunction(editor, document, pos, format, "csc");
                break;
            case 10:
                insertInverseFunction(editor, document, pos, format, "sec");
                break;
            case 11:
                insertInverseFunction(editor, document, pos, format, "cot");
                break;
            case 12:
                insertSlots(editor, 10, pos, new String[]{"sinh", ""}, null);
                break;
            case 13:
                insertSlots(editor, 10, pos, new String[]{"cosh", ""}, null);
                break;
            case 14:
                insertSlots(editor, 10, pos, new String[]{"tanh", ""}, null);
                break;
            case 15:
                insertSlots(editor, 10, pos, new String[]{"csch", ""}, null);
                break;
            case 16:
                insertSlots(editor, 10, pos, new String[]{"sech", ""}, null);
                break;
            case 17:
                insertSlots(editor, 10, pos, new String[]{"coth", ""}, null);
                break;
            case 18:
                insertInverseFunction(editor, document, pos, format, "sinh");
                break;
            case 19:
                insertInverseFunction(editor, document, pos, format, "cosh");
                break;
            case 20:
                insertInverseFunction(editor, document, pos, format, "tanh");
                break;
            case 21:
                insertInverseFunction(editor, document, pos, format, "csch");
                break;
            case 22:
                insertInverseFunction(editor, document, pos, format, "sech");
                break;
            case 23:
                insertInverseFunction(editor, document, pos, format, "coth");
                break;
            case 24:
                insertSlots(editor, 10, pos, new String[]{"sin", "\u03b8"}, null);
                break;
            case 25:
                insertSlots(editor, 10, pos, new String[]{"cos", "2x"}, null);
                break;
            case 26: {
                insertSlots(editor, 10, pos, new String[]{"tan", "\u03b8"}, null);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                // 改成 sin 和 cos 之比
                long startPos = document.getPosition(format.getEndIndex(document.getLeafElement(document.getPosition(indexes[indexes.length - 1]))));
                document.insertString(startPos - 1, "=", (AttributeSet2) editor.getCharacterAttributes(pos));
                String[] params = {"", ""};
                AttributeSet2 attrs = new AttributeSet2();
                insertSlots(editor, 0, startPos, params, attrs);
                format.setFractionType(attrs, 0);
                document.applyAttributes(startPos, 1, attrs);
                TextRun fracRun = document.getLeafElement(startPos);
                int[] fracIndexes = format.getChildIndices(fracRun.getCellRef());
                insertSlots(editor, 10, document.getPosition(fracIndexes[0]) + 1, new String[]{"sin", "\u03b8"}, null);
                insertSlots(editor, 10, document.getPosition(fracIndexes[fracIndexes.length - 1]) + 1, new String[]{"cos", "\u03b8"}, null);
                break;
            }
            default:
                return;
        }
    }

    /**
     * 插入带 -1 上标的函数名（反函数）。
     */
    private static void insertInverseFunction(TextEditor editor, DocumentModel document, long pos, MathCellFormat format, String func) {
        insertSlots(editor, 10, pos, new String[]{"", ""}, null);
        TextRun tempRun = document.getLeafElement(pos);
        long startPos = document.getPosition(format.getChildIndices(tempRun.getCellRef())[0]);
        insertSlots(editor, 2, startPos + 1, new String[]{func, "-1"}, null);
        TextRun innerRun = document.getLeafElement(startPos + 1);
        int[] indexes = format.getChildIndices(innerRun.getCellRef());
        if (indexes.length > 1) {
            long endPos = document.getPosition(indexes[indexes.length - 1]);
            AttributeSet2 attrs = new AttributeSet2();
            format.setArgumentRole(attrs, 1);
            format.setArgumentSize(attrs, -1);
            document.applyAttributes(endPos, 1, attrs);
        }
    }

    /**
     * 重音符号、上下括线与方框等条目。
     */
    private static void applyAccent(TextEditor editor, int subType, DocumentModel document, long pos, MathCellFormat format) {
        String[] params = {""};
        AttributeSet2 attrs = new AttributeSet2();
        switch (subType) {
            case 0:
                insertSlots(editor, 11, pos, params, attrs);
                format.setAccentChar(attrs, '\u0307');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 1:
                insertSlots(editor, 11, pos, params, attrs);
                format.setAccentChar(attrs, '\u0308');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 2:
                insertSlots(editor, 11, pos, params, attrs);
                format.setAccentChar(attrs, '\u20db');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 3:
                insertSlots(editor, 11, pos, params, attrs);
                break;
            case 4:
                insertSlots(editor, 11, pos, params, attrs);
                format.setAccentChar(attrs, '\u030c');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 5:
                insertSlots(editor, 11, pos, params, attrs);
                format.setAccentChar(attrs, '\u0301');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 6:
                insertSlots(editor, 11, pos, params, attrs);
                format.setAccentChar(attrs, '\u0300');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 7:
                insertSlots(editor, 11, pos, params, attrs);
                format.setAccentChar(attrs, '\u0306');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 8:
                insertSlots(editor, 11, pos, params, attrs);
                format.setAccentChar(attrs, '\u0303');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 9:
                insertSlots(editor, 11, pos, params, attrs);
                format.setAccentChar(attrs, '\u0305');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 10:
                insertSlots(editor, 11, pos, params, attrs);
                format.setAccentChar(attrs, '\u033f');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 11:
                insertSlots(editor, 12, pos, params, attrs);
                format.setChar(attrs, '\u23de');
                format.setPosition(attrs, 0);
                document.applyAttributes(pos, 1, attrs);
                break;
            case 12:
                insertSlots(editor, 12, pos, params, attrs);
                break;
            case 13: {
                insertSlots(editor, 13, pos, new String[]{"", ""}, null);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setArgumentRole(tempAttrs, 3);
                format.setArgumentSize(tempAttrs, -1);
                document.applyAttributes(startPos, 1, tempAttrs);
                String[] innerParams = {""};
                long firstPos = document.getPosition(indexes[0]);
                insertSlots(editor, 12, firstPos + 1, innerParams, attrs);
                format.setChar(attrs, '\u23de');
                format.setPosition(attrs, 0);
                format.setVertJc(attrs, 1);
                document.applyAttributes(firstPos + 1, 1, attrs);
                break;
            }
            case 14: {
                insertSlots(editor, 14, pos, new String[]{"", ""}, null);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 tempAttrs = new AttributeSet2();
                format.setArgumentRole(tempAttrs, 3);
                format.setArgumentSize(tempAttrs, -1);
                document.applyAttributes(startPos, 1, tempAttrs);
                String[] innerParams = {""};
                insertSlots(editor, 12, document.getPosition(indexes[0]) + 1, innerParams, attrs);
                break;
            }
            case 15:
                insertSlots(editor, 11, pos, params, attrs);
                format.setAccentChar(attrs, '\u20d6');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 16:
                insertSlots(editor, 11, pos, params, attrs);
                format.setAccentChar(attrs, '\u20d7');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 17:
                insertSlots(editor, 11, pos, params, attrs);
                format.setAccentChar(attrs, '\u20e1');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 18:
                insertSlots(editor, 11, pos, params, attrs);
                format.setAccentChar(attrs, '\u20d0');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 19:
                insertSlots(editor, 11, pos, params, attrs);
                format.setAccentChar(attrs, '\u20d1');
                document.applyAttributes(pos, 1, attrs);
                break;
            case 20:
                insertSlots(editor, 15, pos, params, null);
                break;
            case 21: {
                insertSlots(editor, 15, pos, params, null);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                insertSlots(editor, 2, startPos + 1, new String[]{"a", "2"}, null);
                TextRun firstRun = document.getLeafElement(startPos + 1);
                int[] firstIndexes = format.getChildIndices(firstRun.getCellRef());
                long firstEnd = document.getPosition(firstIndexes[firstIndexes.length - 1]);
                if (firstIndexes.length > 1) {
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 1);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(firstEnd, 1, tempAttrs);
                }
                long secondStart = document.getPosition(format.getEndIndex(document.getLeafElement(firstEnd)));
                AttributeSet2 baseAttrs = (AttributeSet2) editor.getCharacterAttributes(pos);
                document.insertString(secondStart - 1, "=", baseAttrs);
                insertSlots(editor, 2, secondStart, new String[]{"b", "2"}, null);
                TextRun secondRun = document.getLeafElement(secondStart);
                int[] secondIndexes = format.getChildIndices(secondRun.getCellRef());
                long secondEnd = document.getPosition(secondIndexes[secondIndexes.length - 1]);
                if (secondIndexes.length > 1) {
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 1);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(secondEnd, 1, tempAttrs);
                }
                long thirdStart = document.getPosition(format.getEndIndex(document.getLeafElement(secondEnd)));
                document.insertString(thirdStart - 1, "+", baseAttrs);
                insertSlots(editor, 2, thirdStart, new String[]{"c", "2"}, null);
                TextRun thirdRun = document.getLeafElement(thirdStart);
                int[] thirdIndexes = format.getChildIndices(thirdRun.getCellRef());
                long thirdEnd = document.getPosition(thirdIndexes[thirdIndexes.length - 1]);
                if (thirdIndexes.length > 1) {
                    AttributeSet2 tempAttrs = new AttributeSet2();
                    format.setArgumentRole(tempAttrs, 1);
                    format.setArgumentSize(tempAttrs, -1);
                    document.applyAttributes(thirdEnd, 1, tempAttrs);
                }
                break;
            }
            case 22:
                insertSlots(editor, 16, pos, params, null);
                format.setPosition(attrs, 0);
                document.applyAttributes(pos, 1, attrs);
                break;
            case 23:
                insertSlots(editor, 16, pos, params, attrs);
                break;
            case 24:
                insertSlots(editor, 16, pos, new String[]{"A"}, null);
                format.setPosition(attrs, 0);
                document.applyAttributes(pos, 1, attrs);
                break;
            case 25:
                insertSlots(editor, 16, pos, new String[]{"ABC"}, null);
                format.setPosition(attrs, 0);
                document.applyAttributes(pos, 1, attrs);
                break;
            case 26:
                insertSlots(editor, 16, pos, new String[]{"x\u2295y"}, null);
                format.setPosition(attrs, 0);
                document.applyAttributes(pos, 1, attrs);
                break;
            default:
                return;
        }
    }

    /**
     * 对数与极限条目。
     */
    private static void applyLogFunction(TextEditor editor, int subType, DocumentModel document, long pos, MathCellFormat format) {
        switch (subType) {
            case 0: {
                insertSlots(editor, 10, pos, new String[]{"", ""}, null);
                TextRun tempRun = document.getLeafElement(pos);
                long startPos = document.getPosition(format.getChildIndices(tempRun.getCellRef())[0]);
                insertSlots(editor, 3, startPos + 1, new String[]{"log", ""}, null);
                TextRun innerRun = document.getLeafElement(startPos + 1);
                int[] indexes = format.getChildIndices(innerRun.getCellRef());
                if (indexes.length > 1) {
                    long endPos = document.getPosition(indexes[indexes.length - 1]);
                    AttributeSet2 attrs = new AttributeSet2();
                    format.setArgumentRole(attrs, 2);
                    format.setArgumentSize(attrs, -1);
                    document.applyAttributes(endPos, 1, attrs);
                }
                break;
            }
            case 1:
                insertSlots(editor, 10, pos, new String[]{"log", ""}, null);
                break;
            case 2: {
                insertSlots(editor, 10, pos, new String[]{"", ""}, null);
                TextRun tempRun = document.getLeafElement(pos);
                long startPos = document.getPosition(format.getChildIndices(tempRun.getCellRef())[0]);
                insertSlots(editor, 14, startPos + 1, new String[]{"lim", ""}, null);
                TextRun innerRun = document.getLeafElement(startPos + 1);
                int[] indexes = format.getChildIndices(innerRun.getCellRef());
                long endPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 attrs = new AttributeSet2();
                format.setArgumentRole(attrs, 3);
                format.setArgumentSize(attrs, -1);
                document.applyAttributes(endPos, 1, attrs);
                break;
            }
            case 3: {
                insertSlots(editor, 10, pos, new String[]{"", ""}, null);
                TextRun tempRun = document.getLeafElement(pos);
                long startPos = document.getPosition(format.getChildIndices(tempRun.getCellRef())[0]);
                insertSlots(editor, 14, startPos + 1, new String[]{"min", ""}, null);
                TextRun innerRun = document.getLeafElement(startPos + 1);
                int[] indexes = format.getChildIndices(innerRun.getCellRef());
                long endPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 attrs = new AttributeSet2();
                format.setArgumentRole(attrs, 3);
                format.setArgumentSize(attrs, -1);
                document.applyAttributes(endPos, 1, attrs);
                break;
            }
            case 4: {
                insertSlots(editor, 10, pos, new String[]{"", ""}, null);
                TextRun tempRun = document.getLeafElement(pos);
                long startPos = document.getPosition(format.getChildIndices(tempRun.getCellRef())[0]);
                insertSlots(editor, 14, startPos + 1, new String[]{"max", ""}, null);
                TextRun innerRun = document.getLeafElement(startPos + 1);
                int[] indexes = format.getChildIndices(innerRun.getCellRef());
                long endPos = document.getPosition(indexes[indexes.length - 1]);
                AttributeSet2 attrs = new AttributeSet2();
                format.setArgumentRole(attrs, 3);
                format.setArgumentSize(attrs, -1);
                document.applyAttributes(endPos, 1, attrs);
                break;
            }
            case 5:
                insertSlots(editor, 10, pos, new String[]{"ln", ""}, null);
                break;
            case 6:
            case 7:
                break;
            default:
                return;
        }
    }

    /**
     * 运算符与箭头条目。
     */
    private static void applyArrow(TextEditor editor, int subType, DocumentModel document, long pos, MathCellFormat format) {
        switch (subType) {
            case 0:
                insertSlots(editor, 19, pos, new String[]{"\u2236="}, null);
                break;
            case 1:
                insertSlots(editor, 19, pos, new String[]{"=="}, null);
                break;
            case 2:
                insertSlots(editor, 19, pos, new String[]{"+="}, null);
                break;
            case 3:
                insertSlots(editor, 19, pos, new String[]{"-="}, null);
                break;
            case 4:
                document.insertString(pos, "\u225d", (AttributeSet2) editor.getCharacterAttributes(pos));
                break;
            case 5:
                document.insertString(pos, "\u225e", (AttributeSet2) editor.getCharacterAttributes(pos));
                break;
            case 6:
                document.insertString(pos, "\u225c", (AttributeSet2) editor.getCharacterAttributes(pos));
                break;
            case 7:
                insertArrowItem(editor, document, pos, format, new String[]{""}, '\u2190', true);
                break;
            case 8:
                insertArrowItem(editor, document, pos, format, new String[]{""}, '\u2192', true);
                break;
            case 9:
                insertArrowItem(editor, document, pos, format, new String[]{""}, '\u2190', false);
                break;
            case 10:
                insertArrowItem(editor, document, pos, format, new String[]{""}, '\u2192', false);
                break;
            case 11:
                insertArrowItem(editor, document, pos, format, new String[]{""}, '\u21d0', true);
                break;
            case 12:
                insertArrowItem(editor, document, pos, format, new String[]{""}, '\u21d2', true);
                break;
            case 13:
                insertArrowItem(editor, document, pos, format, new String[]{""}, '\u21d0', false);
                break;
            case 14:
                insertArrowItem(editor, document, pos, format, new String[]{""}, '\u21d2', false);
                break;
            case 15:
                insertArrowItem(editor, document, pos, format, new String[]{""}, '\u2194', true);
                break;
            case 16:
                insertArrowItem(editor, document, pos, format, new String[]{""}, '\u2194', true);
                break;
            case 17:
                insertArrowItem(editor, document, pos, format, new String[]{""}, '\u21d4', false);
                break;
            case 18:
                insertArrowItem(editor, document, pos, format, new String[]{""}, '\u21d4', false);
                break;
            case 19:
                insertArrowItem(editor, document, pos, format, new String[]{"yields"}, '\u2192', false);
                break;
            case 20:
                insertArrowItem(editor, document, pos, format, new String[]{"\u2206"}, '\u2192', false);
                break;
            default:
                return;
        }
    }

    /**
     * 插入带箭头的运算符条目。
     */
    private static void insertArrowItem(TextEditor editor, DocumentModel document, long pos, MathCellFormat format, String[] params, char arrow, boolean resetIndent) {
        insertSlots(editor, 19, pos, params, null);
        TextRun tempRun = document.getLeafElement(pos);
        int[] indexes = format.getChildIndices(tempRun.getCellRef());
        long startPos = document.getPosition(indexes[indexes.length - 1]);
        AttributeSet2 attrs = new AttributeSet2();
        insertSlots(editor, 12, startPos + 1, params, attrs);
        format.setChar(attrs, arrow);
        if (resetIndent) {
            format.setPosition(attrs, 0);
        }
        document.applyAttributes(startPos + 1, 1, attrs);
        TextRun arrowRun = document.getLeafElement(startPos + 1);
        int[] arrowIndexes = format.getChildIndices(arrowRun.getCellRef());
        long endPos = document.getPosition(arrowIndexes[arrowIndexes.length - 1]);
        AttributeSet2 tempAttrs = new AttributeSet2();
        format.setArgumentSize(tempAttrs, -1);
        document.applyAttributes(endPos, 1, tempAttrs);
    }

    /**
     * 矩阵条目。
     */
    private static void applyMatrix(TextEditor editor, int subType, DocumentModel document, long pos, MathCellFormat format) {
        AttributeSet2 attrs = new AttributeSet2();
        switch (subType) {
            case 0:
                insertSlots(editor, 17, pos, new String[]{"", ""}, attrs);
                format.setRowCount(attrs, 1);
                format.setColCount(attrs, 2);
                document.applyAttributes(pos, 1, attrs);
                break;
            case 1:
                insertSlots(editor, 17, pos, new String[]{"", ""}, attrs);
                format.setRowCount(attrs, 2);
                format.setColCount(attrs, 1);
                document.applyAttributes(pos, 1, attrs);
                break;
            case 2:
                insertSlots(editor, 17, pos, new String[]{"", "", ""}, attrs);
                format.setRowCount(attrs, 1);
                format.setColCount(attrs, 3);
                document.applyAttributes(pos, 1, attrs);
                break;
            case 3:
                insertSlots(editor, 17, pos, new String[]{"", "", ""}, attrs);
                format.setRowCount(attrs, 3);
                format.setColCount(attrs, 1);
                document.applyAttributes(pos, 1, attrs);
                break;
            case 4:
                insertSlots(editor, 17, pos, new String[]{"", "", "", ""}, attrs);
                format.setRowCount(attrs, 2);
                format.setColCount(attrs, 2);
                document.applyAttributes(pos, 1, attrs);
                break;
            case 5:
                insertSlots(editor, 17, pos, new String[]{"", "", "", "", "", ""}, attrs);
                format.setRowCount(attrs, 2);
                format.setColCount(attrs, 3);
                document.applyAttributes(pos, 1, attrs);
                break;
            case 6:
                insertSlots(editor, 17, pos, new String[]{"", "", "", "", "", ""}, attrs);
                format.setRowCount(attrs, 3);
                format.setColCount(attrs, 2);
                document.applyAttributes(pos, 1, attrs);
                break;
            case 7:
                insertSlots(editor, 17, pos, new String[]{"", "", "", "", "", "", "", "", ""}, attrs);
                format.setRowCount(attrs, 3);
                format.setColCount(attrs, 3);
                document.applyAttributes(pos, 1, attrs);
                break;
            case 8:
                document.insertString(pos, "\u22ef", (AttributeSet2) editor.getCharacterAttributes(pos));
                break;
            case 9:
                document.insertString(pos, "\u2026", (AttributeSet2) editor.getCharacterAttributes(pos));
                break;
            case 10:
                document.insertString(pos, "\u22ee", (AttributeSet2) editor.getCharacterAttributes(pos));
                break;
            case 11:
                document.insertString(pos, "\u22f1", (AttributeSet2) editor.getCharacterAttributes(pos));
                break;
            case 12:
                insertSlots(editor, 17, pos, new String[]{"1", "0", "0", "1"}, attrs);
                format.setRowCount(attrs, 2);
                format.setColCount(attrs, 2);
                document.applyAttributes(pos, 1, attrs);
                break;
            case 13:
                insertSlots(editor, 17, pos, new String[]{"1", "", "", "1"}, attrs);
                format.setRowCount(attrs, 2);
                format.setColCount(attrs, 2);
                format.setPlaceholderHidden(attrs, true);
                document.applyAttributes(pos, 1, attrs);
                break;
            case 14:
                insertSlots(editor, 17, pos, new String[]{"1", "0", "0", "0", "1", "0", "0", "0", "1"}, attrs);
                format.setRowCount(attrs, 3);
                format.setColCount(attrs, 3);
                document.applyAttributes(pos, 1, attrs);
                break;
            case 15:
                insertSlots(editor, 17, pos, new String[]{"1", "", "", "", "1", "", "", "", "1"}, attrs);
                format.setRowCount(attrs, 3);
                format.setColCount(attrs, 3);
                format.setPlaceholderHidden(attrs, true);
                document.applyAttributes(pos, 1, attrs);
                break;
            case 16: {
                insertSlots(editor, 8, pos, new String[]{""}, attrs);
                format.setGrow(attrs, true);
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                // 插入矩阵
                insertSlots(editor, 17, startPos + 1, new String[]{"", "", "", ""}, attrs);
                format.setRowCount(attrs, 2);
                format.setColCount(attrs, 2);
                document.applyAttributes(startPos + 1, 1, attrs);
                break;
            }
            case 17: {
                insertSlots(editor, 8, pos, new String[]{""}, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '[');
                format.setEndChar(attrs, ']');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                insertSlots(editor, 17, startPos + 1, new String[]{"", "", "", ""}, attrs);
                format.setRowCount(attrs, 2);
                format.setColCount(attrs, 2);
                document.applyAttributes(startPos + 1, 1, attrs);
                break;
            }
            case 18: {
                insertSlots(editor, 8, pos, new String[]{""}, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '|');
                format.setEndChar(attrs, '|');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                insertSlots(editor, 17, startPos + 1, new String[]{"", "", "", ""}, attrs);
                format.setRowCount(attrs, 2);
                format.setColCount(attrs, 2);
                document.applyAttributes(startPos + 1, 1, attrs);
                break;
            }
            case 19: {
                insertSlots(editor, 8, pos, new String[]{""}, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '\u2016');
                format.setEndChar(attrs, '\u2016');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                insertSlots(editor, 17, startPos + 1, new String[]{"", "", "", ""}, attrs);
                format.setRowCount(attrs, 2);
                format.setColCount(attrs, 2);
                document.applyAttributes(startPos + 1, 1, attrs);
                break;
            }
            case 20: {
                insertSlots(editor, 8, pos, new String[]{""}, attrs);
                format.setGrow(attrs, true);
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                insertSlots(editor, 17, startPos + 1, new String[]{"", "\u22ef", "", "\u22ee", "\u22f1", "\u22ee", "", "\u22ef", ""},
                        attrs);
                format.setRowCount(attrs, 3);
                format.setColCount(attrs, 3);
                document.applyAttributes(startPos + 1, 1, attrs);
                break;
            }
            case 21: {
                insertSlots(editor, 8, pos, new String[]{""}, attrs);
                format.setGrow(attrs, true);
                format.setBegChar(attrs, '[');
                format.setEndChar(attrs, ']');
                document.applyAttributes(pos, 1, attrs);
                TextRun tempRun = document.getLeafElement(pos);
                int[] indexes = format.getChildIndices(tempRun.getCellRef());
                long startPos = document.getPosition(indexes[indexes.length - 1]);
                insertSlots(editor, 17, startPos + 1, new String[]{"", "\u22ef", "", "\u22ee", "\u22f1", "\u22ee", "", "\u22ef", ""},
                        attrs);
                format.setRowCount(attrs, 3);
                format.setColCount(attrs, 3);
                document.applyAttributes(startPos + 1, 1, attrs);
                break;
            }
            default:
                return;
        }
    }

    /**
     * 根据所在公式结构的嵌套层次计算缩放后的字号。
     *
     * @param startPos 起始偏移量
     * @return 缩放后的字号
     */
    public static float getScriptScale(DocumentModel document, float scaleeSize, long startPos) {
        if (isPrimeChar(document.getCharAt(startPos))) {
            return scaleeSize;
        }
        MathCellFormat format = (MathCellFormat) document.getEditor();

        long end = MathTextHelper.findSegmentEnd(document, startPos);
        TextRun tempRun = document.getLeafElement(end);

        if (startPos == end) {
            startPos = MathTextHelper.findEnclosingMarker(document, startPos);
        }
        if (startPos == -1L) {
            return scaleeSize;
        }

        int level = format.getStructureType(tempRun);

        if (startPos == end && level == 0 && format.getFractionType(tempRun) == 0 && !format.hasBreakFlag(document.getLeafElement(MathTextHelper.findPieceStart(document, end)))) {
            return scaleeSize * 0.67F;
        }

        int depth = MathTextHelper.countSegments(document, startPos);
        long parentPos;
        long segEnd;
        if (!MathTextHelper.hasLinkBefore(document, startPos)) {
            parentPos = MathTextHelper.findEnclosingMarker(document, startPos);
            if (parentPos == -1L) {
                return scaleeSize;
            }
            segEnd = MathTextHelper.findSegmentEnd(document, parentPos);
        } else {
            parentPos = MathTextHelper.findPrevLink(document, startPos);
            segEnd = MathTextHelper.findSegmentEnd(document, startPos);
        }
        TextRun block = document.getLeafElement(segEnd);
        int segLevel = format.getStructureType(block);
        int depthFlag = format.getArgumentRole(document.getLeafElement(parentPos));
        float scale = 1.0F;
        int degree = 0;

        for (int k = 1; k <= depth; k++) {
            if (!MathTextHelper.hasLinkBefore(document, startPos) && k == depth) {
                if (degree == -1) {
                    scale = 0.67F;
                } else if (degree <= -2) {
                    scale = 0.5F;
                }
                return scaleeSize * scale;
            }

            switch (segLevel) {
                case 0: {
                    boolean recover = format.getFractionType(block) == 0 || format.getFractionType(block) == 3;
                    if (document.getLeafElement(MathTextHelper.findSegmentEnd(document, segEnd - 1)) != null && format.getStructureType(document.getLeafElement(MathTextHelper.findSegmentEnd(document, segEnd - 1))) == 1) {
                        if (!isBoundaryItem(document, startPos)) {
                            if (recover) {
                                degree -= 2;
                            }
                            break;
                        }
                        degree--;
                        break;
                    }
                    if (!isBoundaryItem(document, startPos) && recover) {
                        degree--;
                    }
                    if (format.getFractionType(document.getLeafElement(segEnd)) == 3) {
                        degree--;
                    }
                    break;
                }
                case 2:
                case 3:
                case 4:
                case 5:
                    if (depthFlag != 1 && depthFlag != 2) {
                        break;
                    }
                    degree--;
                    break;
                case 6:
                    if (depthFlag == 4) {
                        degree -= 2;
                    }
                    break;
                case 7:
                    if (depthFlag != 1 && depthFlag != 2) {
                        break;
                    }
                    degree--;
                    break;
                case 12: {
                    long marker = MathTextHelper.findEnclosingMarker(document, segEnd);
                    if (marker != -1L) {
                        int outerLevel = format.getStructureType(document.getLeafElement(MathTextHelper.findSegmentEnd(document, marker)));
                        if (outerLevel != 13 && outerLevel != 14 && outerLevel != 2 && outerLevel != 3 && outerLevel != 4 && outerLevel != 1) {
                            degree--;
                            break;
                        }
                        if (outerLevel == 1) {
                            degree++;
                        }
                    }
                    break;
                }
                case 13:
                case 14:
                    if (depthFlag == 3) {
                        degree--;
                    }
                    break;
                default:
                    break;
            }

            // 从当前结构向外层上升
            long[] range = MathTextHelper.findMarkerSpan(document, segEnd);
            if (range == null || startPos == segEnd || range[1] < MathTextHelper.findPieceStart(document, segEnd)) {
                break;
            }
            long search = MathTextHelper.findEnclosingMarker(document, segEnd);
            if (search == -1L) {
                break;
            }
            long cursor = MathTextHelper.findSegmentEnd(document, search);
            TextRun cursorRun = document.getLeafElement(cursor);
            segLevel = format.getStructureType(cursorRun);
            depthFlag = format.getArgumentRole(document.getLeafElement(MathTextHelper.findEnclosingMarker(document, segEnd)));
            segEnd = cursor;
            block = cursorRun;
        }
        if (degree == -1) {
            scale = 0.67F;
        } else if (degree <= -2) { // 分子分母缩放
            scale = 0.5F;
        }
        return scaleeSize * scale;
    }

    public static boolean isBoundaryItem(DocumentModel document, long start) {
        TextRun run = document.getLeafElement(MathTextHelper.findPieceStart(document, start));
        return ((MathCellFormat) document.getEditor()).hasBreakFlag(run);
    }

    public static long findParentStart(DocumentModel document, long pos) {
        return document.getPosition(((MathCellFormat) document.getEditor()).getEndIndex(document.getLeafElement(MathTextHelper.findPieceStart(document, pos)).getCellRef()));
    }

    /**
     * 是否为数学运算符。这用在绘制和间距调整上。
     */
    public static boolean isMathOperatorChar(int i) {
        if (i != 9021 && i != 45 && i != 9023 && i != 177 && i != 215 && i != 247 && i != 8733 && i != 8230
                && i != 10731 && i != 9651 && i != 8260 && i != 10719 && (8592 > i || i > 8627)
                && (8630 > i || i > 8631) && (8634 > i || i > 8681) && (8692 > i || i > 8703) && (8712 > i || i > 8717)
                && (8722 > i || i > 8729) && (8224 > i || i > 8226) && (8739 > i || i > 8746) && (8756 > i || i > 8766)
                && (8768 > i || i > 8867) && (8869 > i || i > 8893) && (8900 > i || i > 8959) && (8965 > i || i > 8966)
                && (8994 > i || i > 8995) && (42 > i || i > 43) && (60 > i || i > 62) && (9136 > i || i > 9137)
                && (9674 > i || i > 9675) && (10193 > i || i > 10213) && (10224 > i || i > 10239)
                && (10496 > i || i > 10623) && (10678 > i || i > 10681) && (10688 > i || i > 10689)
                && (10692 > i || i > 10696) && (10702 > i || i > 10711) && (10721 > i || i > 10726)
                && (10740 > i || i > 10743) && (10746 > i || i > 10747) && (10750 > i || i > 10751)
                && (10786 > i || i > 10799) && (10800 > i || i > 10976) && (10978 > i || i > 10992)
                && (10994 > i || i > 11003) && (11005 > i || i > 11006) && i != 183 || i == 8943) {
            return false;
        }
        return true;
    }

    /**
     * 是否为不可见的函数应用标记。
     */
    public static boolean isFunctionApplication(int ch) {
        if (ch == 8289) {
            return true;
        }
        return false;
    }

    public static boolean isPrimeChar(char ch) {
        if (ch != '\'' && ch != '\u2032') {
            return false;
        }
        return true;
    }

    /**
     * 是否为中断的特殊字符。这用在绘制上。
     */
    public static boolean isLineBreakChar(char ch) {
        if (ch != '\n' && ch != '\u000b' && ch != '\f' && ch != '\u000f' && ch != '\r') {
            return false;
        }
        return true;
    }

    /**
     * 按公式字体（Cambria Math）及缩放获取字符宽度；字符为 0 时取文本宽度。
     */
    public static float measureCharWidth(DocumentModel document, CharStyle charStyle, ShapeStyle shapeStyle, TextRun textRun, char ch, long start) {
        MathCellFormat format = (MathCellFormat) document.getEditor();
        TextRun tempRun = document.getLeafElement(start);
        CellRef markRef = tempRun.getCellRef();
        CellRef markRef2 = textRun.getCellRef();

        CompositeFont mathFontSet = FontCache.deriveNormalFamily(FontCache.getZoomedCellFont(markRef, markRef2, format, shapeStyle.isRef), "Cambria Math");

        float fontSize = mathFontSet.getSize();
        float scaledSize = getScriptScale(document, fontSize, start);
        if (scaledSize != fontSize) {
            mathFontSet = FontCache.scale(mathFontSet, scaledSize / fontSize);
        }

        CompositeFontMetrics metrics = FontCache.getCompositeFontMetrics(mathFontSet);
        FillStyle fillStyle = format.resolveStyle(charStyle.effects, markRef, markRef2, tempRun.getAttrs());
        boolean isHTML = !DocumentTypes.isGroupF(document.getDocType()) && charStyle.effects.category == 23;
        boolean isVector = ((MathCellFormat) document.getEditor()).isSpecialFor(tempRun, charStyle);
        AttributeSet2 vectorAttr = null;

        if (!isHTML && !isVector) {
            if (ch == '\0') {
                return metrics.romanHeight(fillStyle);
            }
            return metrics.roman.charWidth(ch);
        }
        if (isHTML) {
            vectorAttr = new AttributeSet2(format.getData(format.findStyleIndex(153)));
        } else if (isVector) {
            vectorAttr = new AttributeSet2(format.getData(format.findStyleIndex(16042)));
        }

        CompositeFontMetrics vectorMetrics = FontCache.getCompositeFontMetrics(FontCache.scale(mathFontSet, getScriptScale(document, format.getFontSize(vectorAttr, vectorAttr) * DlgUtility.POINT_TO_PIXEL, start) / mathFontSet.getSize()));
        if (ch == '\0') {
            return vectorMetrics.romanHeight(fillStyle);
        }
        return vectorMetrics.roman.charWidth(ch);
    }

    /**
     * 按公式字体（Cambria Math）获取文本宽度，不做缩放。
     */
    public static float measureCharAdvance(DocumentModel document, CharStyle charStyle, ShapeStyle shapeStyle, TextRun textRun, char ch, long start) {
        MathCellFormat format = (MathCellFormat) document.getEditor();
        TextRun tempRun = document.getLeafElement(start);
        CellRef markRef = tempRun.getCellRef();
        CellRef markRef2 = textRun.getCellRef();
        return FontCache.getCompositeFontMetrics(FontCache.deriveNormalFamily(FontCache.getZoomedCellFont(markRef, markRef2, format, shapeStyle.isRef), "Cambria Math")).romanHeight(format.resolveStyle(charStyle.effects, markRef, markRef2, tempRun.getAttrs()));
    }

    /**
     * 是否为积分符号。
     */
    static public boolean isIntegralChar(char ch) {
        switch (ch) {
            case '\u222b':
            case '\u222c':
            case '\u222d':
            case '\u222e':
            case '\u222f':
            case '\u2230':
                return true;
            default:
                return false;
        }
    }

    /**
     * 按行距设置计算间距。
     *
     * @param baseSize  基准高度
     * @param layerFlag 行距设置
     * @param height    固定行距值
     */
    static public float getSpacing(float baseSize, int layerFlag, int height) {
        float spacing = 0.0F;
        switch (layerFlag) {
            case 0:
                spacing = baseSize * 1.0F;
                break;
            case 1:
                spacing = baseSize * 1.5F;
                break;
            case 2:
                spacing = baseSize * 2.0F;
                break;
            case 3:
                spacing = height / 20;
                break;
            case 4:
                spacing = baseSize * height / 2.0F;
                break;
            default:
                break;
        }
        return spacing;
    }

    /**
     * 是否是大字号。
     */
    public static boolean isLargeSize(float size) {
        if (size > 32.0F) {
            return true;
        }
        return false;
    }

    /**
     * 选择指定的文字区域，公式内的端点扩展到整个公式项。
     */
    public static void selectRange(final TextEditor editor, long start, long end) {
        DocumentModel document = editor.getDocument();

        if (start > end) {
            if (MathTextHelper.hasStyledItemAt(document, start)) {
                start = findParentStart(document, start);
                editor.getCaret().setMark(start);
            }

            if (MathTextHelper.hasStyledItemAt(document, end)) {
                end = MathTextHelper.findPieceStart(document, end);
                editor.getCaret().setPosition(end);
            }

            editor.getCursorController().extendSelection(true, end, start, false, false);
        } else {
            boolean last = false;
            if (document != null) {
                last = end + 1 == document.getLeafElement(end).getRunEnd(document);
            }

            if (MathTextHelper.hasStyledItemAt(document, end) || last) {
                end = findParentStart(document, end);

                if (last) {
                    end = end + 1;
                }

                editor.getCaret().setPosition(end);
            }

            if (MathTextHelper.hasStyledItemAt(document, start)) {
                start = MathTextHelper.findPieceStart(document, start);
                editor.getCaret().setMark(start);
            }
            editor.getCursorController().extendSelection(true, start, end, true, false);
        }
    }

    public static void moveCursor(TextEditor editor, long start, long end, final int keyCode) {
        CaretState cs = editor.getCaret();
        DocumentModel document = editor.getDocument();

        if (keyCode == 37) {
            long offset = MathTextHelper.findPieceStart(document, start);
            cs.setMark(offset);

            editor.getCursorController().extendSelection(true, offset, end, false, false);
        } else if (keyCode == 39) {
            long offset = findParentStart(document, start);
            cs.setMark(offset);

            editor.getCursorController().extendSelection(true, end, offset, false, false);
        }
    }

    /**
     * 寻找下一个操作符号的偏移。
     */
    static public long findNextOperator(DocumentModel document, DecodedText decodedText, final int direction,
                                        long tempBeginIndex) {
        if (decodedText.status < 0) {
            return -1L;
        }
        final char[] buffer = decodedText.getChars();

        long offset = -1L;
        long start = decodedText.baseOffset;

        int i = (int) (tempBeginIndex - start);

        if (direction < 0 || i < 0) {
            return offset;
        }

        for (; i < buffer.length; i++) {
            if (isMathOperatorChar(buffer[i]) || buffer[i] == '/') {
                offset = start + i;

                char ch = document.getCharAt(offset - 1);
                // 如果上一个字符还是操作符号，那么就不可以。
                if (ch != '(' && ch != '\u3016' && !isMathOperatorChar(ch)) {
                    if (direction == 1) {
                        offset += 1;
                    }
                    return offset;
                }
                offset = -1L;
            }
        }
        return offset;
    }

    public static boolean containsMarker(DocumentModel document, long start, long end) {
        MathCellFormat format = (MathCellFormat) document.getEditor();
        if (start == end) {
            return false;
        }

        CellCursor cursor = document.createCursor(start);
        CellCursor oldCursor = cursor;
        while (cursor != null && cursor.getEndPosition() < end) {
            if (format.getMathType(cursor.getIndex()) == 10001) {
                CellCursor.release(oldCursor);
                return true;
            }

            cursor = cursor.next();
            oldCursor = cursor != null ? cursor : oldCursor;
        }

        CellCursor.release(oldCursor);
        return false;
    }

    /**
     * 是否为可伸缩的括号字符。
     */
    public static boolean isBracketChar(char ch) {
        if (ch != '(' && ch != '{' && ch != ')' && ch != '}' && ch != '\u27e6' && ch != '\u27e7') {
            return false;
        }
        return true;
    }

    /**
     * 是否为双竖线。
     */
    public static boolean isDoubleBarChar(char ch) {
        if (ch != '\u2016' && ch != '\u2225') {
            return false;
        }
        return true;
    }

    public static char toPlainLetter(char src) {
        char[] interstice = {'\u2145', '\u2146', '\u2147', '\u2148', '\u2149'};
        char[] dest = {'D', 'd', 'e', 'i', 'j'};

        for (int i = 0; i < interstice.length; i++) {
            if (src == interstice[i]) {
                src = dest[i];
                break;
            }
        }
        return src;
    }

    /**
     * 是否为拉丁字母或加号。
     */
    public static boolean isLatinLetter(char ch) {
        if (ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z' || ch == '+') {
            return true;
        }
        return false;
    }

    /**
     * 针对方阵，计算是否会有"空格"的参数。
     */
    static public int getSpacingPenalty(TextRun textRun, String string) {
        boolean height = false;
        boolean depth = false;

        short[] attrs = textRun.getAttrs();

        final int end = (attrs == null ? 0 : attrs.length);

        for (int i = 0; i < end; i += 3) {
            short value = attrs[i];
            if (value == 16744 && ShortPairTable.combineValue(attrs[i + 1], attrs[i + 2]) > 0) {
                height = true;
            } else if (value == 16742 && ShortPairTable.combineValue(attrs[i + 1], attrs[i + 2]) > 0) {
                depth = true;
            } else if (height && depth) {
                break;
            }
        }

        if (height) {
            boolean penalty = FastHTML.matchesFormat(string);
            if (!depth && !penalty) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * 获取堆叠结构中节点对应的制表位偏移。
     */
    public static float getStackedOffset(ParaStyle paragraph, LayoutNode node) {
        float offset = paragraph.firstIndent - paragraph.bottom - paragraph.right;

        if (paragraph.layoutMode > 1) {
            LayoutNode parent;
            for (parent = node.getParent(); parent != null && parent.getIndex() != 5; parent = parent.getParent()) {
            }
            if (parent != null && parent.getIndex() == 5) {
                LayoutNode af = parent.getParent();

                if (af != null) {
                    af = af.getFirst();
                } else {
                    offset = paragraph.tabPositions[0];
                }

                if (af == null) {
                    return offset;
                }

                TextRun anchor = af.getAnchorInfo();
                byte operatorIndex = 0;

                while (af != null) {
                    if (af == parent) {
                        return paragraph.tabPositions[operatorIndex];
                    }
                    operatorIndex++;
                    af = af.getPrevious();

                    if (af != null && af.getAnchorInfo() != anchor) {
                        operatorIndex = 0;
                        anchor = af.getAnchorInfo();
                    }
                }
                return offset;
            }
            return offset;
        }
        return offset;
    }

    public static long adjustEndOffset(final DocumentModel document, long start, long end) {
        Boolean sthhObject = false;

        char ch = document.getCharAt(start - 1);

        if (start > end && (isMathOperatorChar(ch) || ch == '/')) {
            start = start - 1;
        }
        return start;
    }

    public static void moveCaretTo(TextEditor editor, long offset, final boolean isTextRun) {
        moveCaretToIndex(editor, offset, isTextRun, 0);
    }

    public static void moveCaretToIndex(final TextEditor editor, long offset, final boolean isTextRun, final int index) {
        moveCaretInternal(editor, offset, isTextRun, false, false, index);
    }

    public static void moveCaretInternal(final TextEditor editor, long offset, boolean isTextRun, final boolean b, final boolean c, final int index) {
        DocumentModel document = editor.getDocument();

        AttributeSet2 attrs = new AttributeSet2();
        MathCellFormat format = (MathCellFormat) document.getEditor();
        long start = MathTextHelper.findPieceStart(document, offset);
        long end = findParentStart(document, offset);

        if (format.getMathType(document.getLeafElement(end).getCellRef()) == 10001) {
            MathTextHelper.fixBreakMarkers(document, end);
        }

        if (index != 1 && start > 1 && document.getCharAt(start - 1) == '\u000b') {
            isTextRun = false;
        }

        LayoutNode node = LayoutUtils.findAt(editor, start, isTextRun);

        long parentStart = 0L;
        long parentEnd = 0L;

        if (document.getCharAt(end - 2) == '\u000b' || document.getCharAt(end) == '\u000b') {
            if (index == 1) {
                node = LayoutUtils.findAt(editor, end, true);
            }

            if (document.getCharAt(end - 2) == '\u000b') {
                end = end - 1;
            }

            if (document.getCharAt(end + 1) == '\n') {
                end = end + 1;
            }
        }

        if (node != null) {
            parentStart = node.getStartOffset(document);
            parentEnd = node.getEndOffset(document);
        }

        long runStartOffset = document.getLeafElement(start).getRunStart(document);
        long runEndOffset = document.getLeafElement(end).getRunEnd(document);

        boolean isVisible = (runStartOffset == start || parentStart == start) && (runEndOffset == end + 1 || parentEnd == end + 1);

        TextRun listRun = document.getLeafElement(start);
        if (listRun != null && ListNumbering.isListItem(document, format, listRun) && document.getCharAt(start - 1) != '\u000b') {
            isVisible = false;
        }

        if (b) {
            isVisible = c;
        }

        if ((ShapeObject) ShapeLayoutUtil.getObjectAt(document, runStartOffset) != null) {
            isVisible = c;
        }
        format.setBreakFlag(attrs, isVisible);

        document.applyAttributes(start, 1, attrs);
    }

    public static long clampToNodeEnd(final DocumentModel document, final LayoutNode node, final long start, long end,
                                      int direction, final boolean startIsInside) {
        final long mathStart = ((MathBox) node).getMathStart();
        if (mathStart > 0L) {
            if (end > 0L && startIsInside) {
                int leftLevel = countNestedStarts(document, end, start);
                int rightLevel = countNestedStarts(document, mathStart, start);
                if (leftLevel == rightLevel) {
                    if (direction != 1) {
                        direction = 0;
                    }
                    char ch0 = document.getCharAt(end - direction);
                    if (!isOperatorSign(document.getCharAt(mathStart - direction)) || isOperatorSign(ch0)) {
                        end = mathStart;
                    }
                }
                // 嵌套层次更深
                else if (leftLevel > rightLevel) {
                    end = mathStart;
                }
            } else {
                end = mathStart;
            }
        }
        return end;
    }

    /**
     * 是否为加减等符号。
     */
    static public boolean isOperatorSign(char ch) {
        switch (ch) {
            case '+':
            case '-':
            case '/':
            case '\u00b1':
            case '\u2212':
            case '\u2213':
                return true;
            default:
                return false;
        }
    }

    /**
     * 查找操作符之前的断点。
     */
    static public long findBreakBeforeSign(DocumentModel document, final long start, long lPointIndex, final int direction) {
        long end = lPointIndex;

        if (!isOperatorSign(document.getCharAt(lPointIndex)) || direction < 0) {
            return end;
        }
        long len = lPointIndex - start;

        if (direction == 1) {
            len = len - 1;
        }
        if (start >= lPointIndex) {
            return end;
        }
        char[] buffer = document.getString(start, len).toCharArray();

        for (int i = buffer.length - 1; i > 0; i--) {
            char ch = buffer[i];
            if ((isMathOperatorChar(ch) && !isOperatorSign(ch)) || ch == '/') {
                end = start + i;
                if (direction == 1) {
                    end = end + 1;
                }
                return end;
            }
        }
        return end;
    }

    public static float computeKernAdjust(char ch, float lineLen, float leftMargin, boolean isSingleLarge) {
        if (ch == '\0') {
            return 0.0F;
        }
        float implicitVector = leftMargin * 0.3F;

        int length = 1;
        if (leftMargin > 0.0F) {
            length = (int) ((lineLen + leftMargin * 0.2F) / (leftMargin * 1.1F));
        }

        if (length > 1 && isBracketChar(ch)) {
            if (isSingleLarge) {
                if (length < 3) {
                    implicitVector = leftMargin * 0.45F;
                } else {
                    implicitVector = leftMargin * 0.7F;
                }
            } else if (length < 3) {
                implicitVector = leftMargin * 0.5F;
            } else {
                implicitVector = leftMargin * 0.75F;
            }
        }

        if (isDoubleBarChar(ch)) {
            implicitVector = leftMargin * 0.5F;
        }
        return implicitVector;
    }

    /**
     * 统计包含指定位置的公式结构层数。
     */
    public static int countNestedStarts(DocumentModel document, final long start, final long end) {
        int count = 0;
        MathCellFormat format = (MathCellFormat) document.getEditor();
        long tempI;

        for (long i = start; i >= end; i = tempI - 1) {
            tempI = MathTextHelper.findSegmentEnd(document, i);
            if (tempI < 0L) {
                break;
            }

            long j = MathTextHelper.findSegmentBoundary(document, tempI);

            if (format.getStructureType(document.getLeafElement(tempI)) > 0 && tempI <= start && j > start) {
                count++;
            }
        }
        return count;
    }

    public static List collectAlignmentPoints(DocumentModel document, final long start, final long end) {
        List list = new ArrayList<>();
        MathCellFormat format = (MathCellFormat) document.getEditor();
        long j = 0L;
        long tempI;

        for (long i = start; i >= end; i = tempI - 1) {
            tempI = MathTextHelper.findSegmentEnd(document, i);
            if (tempI < 0L) {
                break;
            }

            if (format.getStructureType(document.getLeafElement(tempI)) == 8) {
                long tempII = MathTextHelper.findSegmentBoundary(document, tempI);

                if (j != 0L && j != tempII) {
                    return list;
                }
                j = tempII;
                list.add(Long.valueOf(tempI));
            }
        }
        return list;
    }

    public static long findEnclosingStart(DocumentModel document, final long start) {
        MathCellFormat format = (MathCellFormat) document.getEditor();

        long result = -1L;
        long low = TextEditUtil.highBits(start);

        long tempI;
        for (long i = start; i > low; i = tempI - 1) {
            tempI = MathTextHelper.findSegmentEnd(document, i);
            if (tempI < 0L) {
                break;
            }

            if (format.getStructureType(document.getLeafElement(tempI)) == 8 && MathTextHelper.findSegmentBoundary(document, tempI) > start && tempI < start) {
                result = tempI;
            }
        }
        return result;
    }

    /**
     * 识别是否为对齐的单元序列。
     */
    public static boolean isAlignedCells(DocumentModel document, LayoutNode node, long start) {
        LayoutNode first = node == null ? null : node.getFirst();
        LayoutNode current = first == null ? null : first.getPrevious();

        if (current != null && current.getIndex() == 86) {
            return true;
        }

        MathCellFormat format = (MathCellFormat) document.getEditor();
        long j = MathTextHelper.findSegmentBoundary(document, start);
        long offset = j;
        int count = 0;

        while (start < offset) {
            long endI = MathTextHelper.findSegmentEnd(document, offset);
            long jEnd = MathTextHelper.findSegmentBoundary(document, offset);

            if (format.getStructureType(document.getLeafElement(endI)) == 8 && jEnd - j < 2L) {
                j = jEnd;
                count++;
            }
            offset = MathTextHelper.findPrevLink(document, endI);

            if (offset >= endI) {
                break;
            }
        }

        if (count > 1) {
            return true;
        }
        return false;
    }

    public static int toMathCodePoint(int ch, int style, int kind) {
        if (ch >= 48 && ch <= 57) {
            int index = ch - 48;
            if (style == 0 && (kind == 1 || kind == 3)) {
                return MathCharMap.digitPlainA[index];
            }
            if (style == 2) {
                return MathCharMap.digitDoubleStruck[index];
            }
            if (style == 4) {
                if (kind != 0 && kind != 4) {
                    return MathCharMap.digitFamilyA[index];
                }
                return MathCharMap.digitFamilyB[index];
            }
            if (style == 5) {
                return MathCharMap.digitFamilySans[index];
            }
        } else if (ch >= 65 && ch <= 90 || ch >= 97 && ch <= 122) {
            int index = ch - 65;
            if (index >= 26) {
                index -= 6;
            }
            if (style == 0) {
                if (kind == 1) {
                    return MathCharMap.latinItalic[index];
                }
                if (kind == 2) {
                    return MathCharMap.latinScript[index];
                }
                if (kind == 3) {
                    return MathCharMap.latinFraktur[index];
                }
            } else {
                if (style == 1) {
                    if (kind != 0 && kind != 4) {
                        return MathCharMap.latinBoldA[index];
                    }
                    return MathCharMap.latinBoldB[index];
                }
                if (style == 2) {
                    return MathCharMap.latinDoubleStruck[index];
                }
                if (style == 3) {
                    if (kind != 0 && kind != 4) {
                        return MathCharMap.latinSansA[index];
                    }
                    return MathCharMap.latinSansB[index];
                }
                if (style == 4) {
                    if (kind == 0) {
                        return MathCharMap.latinMonoA[index];
                    }
                    if (kind == 1) {
                        return MathCharMap.latinMonoB[index];
                    }
                    if (kind == 2) {
                        return MathCharMap.latinMonoC[index];
                    }
                    if (kind == 3) {
                        return MathCharMap.latinMonoD[index];
                    }
                } else if (style == 5) {
                    return MathCharMap.latinExtra[index];
                }
            }
        } else if (ch >= 913 && ch <= 65535) {
            int index = ch - 913;
            if (ch >= 945) {
                index = ch - 919;
            }
            switch (ch) {
                case 977:
                    index = 53;
                    break;
                case 981:
                    index = 55;
                    break;
                case 982:
                    index = 57;
                    break;
                case 1008:
                    index = 54;
                    break;
                case 1009:
                    index = 56;
                    break;
                case 1013:
                    index = 52;
                    break;
                case 8706:
                    index = 51;
                    break;
                case 8711:
                    index = 25;
                    break;
                default:
                    break;
            }
            if (index > MathCharMap.greekTable.length) {
                return ch;
            }
            if (style == 0) {
                if (kind == 1) {
                    return MathCharMap.greekPlainA[index];
                }
                if (kind == 2) {
                    return MathCharMap.greekPlainB[index];
                }
                if (kind == 3) {
                    return MathCharMap.greekPlainC[index];
                }
            } else if (style == 4) {
                if (kind == 1) {
                    return MathCharMap.greekBoldA[index];
                }
                if (kind == 3) {
                    return MathCharMap.greekBoldB[index];
                }
            }
        }
        // 无点的 i 与 j
        if (style == 0 && kind == 2) {
            if (ch == 305) {
                return 120484;
            }
            if (ch == 567) {
                return 120485;
            }
        }
        if (ch == 45) {
            return 8722;
        }
        if (ch == 42) {
            return 8727;
        }
        return ch;
    }
}
