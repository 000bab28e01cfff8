package app.list.format;

import app.attrs.BitMaskUtil;
import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.attrs.Searcher;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.base.editor.undo.EditRecord;
import app.text.run.CharStyle;
import app.text.run.FlagUtil;
import app.base.list.BorderUtil;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import app.chart.style2.BorderData;
import app.common.dialog.BulletDefaults;
import app.chart.style2.CharacterStyle;
import app.common.dialog.ListDialogState;
import app.core.doc.caret.Caret;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.core.doc.model.TextFragment;
import app.doc.model.TextRun;
import app.geom.render.LayoutNode;
import app.view.layout.SheetContext;
import app.frame.ShapeEditorLookup;
import app.shape.draw.ShapeUtil;
import text.lookup.ShortPairTable;
import app.util.text.SelectionModes;
import app.border2.TableHelper;
import app.wp.control.ParagraphBounds;
import app.wp.control.SelectionUtil;
import app.editor.input.TextContent;
import app.wp.control.WpEditor;
import app.dialog.numbering.BorderApplier;
import app.dialog.numbering.BorderDialogHelper;
import app.dialog.numbering.FontProvider;
import app.doc.layout.DocumentHelper2;
import emo.commonkit.font.FontUtils;
import app.barcode.ShapeLayoutUtil;
import app.text.layout3.LayoutUtils;
import app.text.layout3.TextFrame;
import app.style2.AttrStyleManager;
import app.style2.Dispatch;
import app.editor.input.DocumentPane;
import app.style2.SprmUtil;
import app.style2.TextEditUtil;
import game.commonkit.DlgUtility;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.image.ImageUtils;
import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.AppPaths;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.ImageIcon;

public class ListNumbering {
    public static final int MODE_NONE = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;
    public static final int MODE_OUTLINE = 3;

    private static ArrayList levelPairs = null;

    private static Hashtable iconCache = new Hashtable<>();

    public static void resetState(DocumentModel doc) {
        if (DocumentHelper2.isLocked(doc)) {
            doc.getHandler(6);
        }
    }

    public static void setLevelPairs(ArrayList pairs) {
        levelPairs = pairs;
    }

    public static void clearLevelPairs() {
        levelPairs = null;
    }

    public static int findLevelValue(int level) {
        if (levelPairs == null) {
            return Integer.MIN_VALUE;
        }
        int count = levelPairs.size() / 2;
        for (int i = 0; i < count; i++) {
            if (((Integer) levelPairs.get(i * 2)).intValue() == level) {
                return (Integer) levelPairs.get(i * 2 + 1);
            }
        }
        return Integer.MIN_VALUE;
    }

    public static void resolveLinkedStyles(DocumentModel doc) {
        DoorData door = doc.getDocument();
        CellFormat attr = doc.getEditor();
        int count = Dispatch.size(door, 52);
        for (int i = 0; i < count; i++) {
            Object obj = Dispatch.get(door, 52, i);
            if (obj == null)
                continue;
            ParagraphStub stub = (ParagraphStub) obj;
            if (stub.getLowNibble() != 0)
                continue;
            int levelCount = stub.isFlagBit6() ? 1 : 9;
            for (int n = 0; n < levelCount; n++) {
                Paragraph style = (Paragraph) Dispatch.get(door, 53 + n, i);
                if (style.getStyleName() != null) {
                    style.setStyleIndex(attr.indexOfName(style.getStyleName()));
                    style.setStyleName(null);
                }
            }
        }
    }

    public static int[] getFormatRangeIndexes(DocumentModel doc, long pos, long len) {
        if (!DocumentHelper2.isListModel(6, doc)) {
            return null;
        }
        CellFormatter formatter = (CellFormatter) doc.getHandler(6);
        if (formatter.updating || formatter.suspended || (!doc.isRecording() && formatter.requiresUndo)) {
            return null;
        }
        long[] range = new long[4];
        range[0] = 1L;
        range[2] = pos;
        range[3] = pos + len;
        return collectIndexesArray(doc, range);
    }

    public static ArrayList getPendingRanges(DocumentModel doc, long pos, long len) {
        if (!DocumentHelper2.isListModel(6, doc)) {
            return null;
        }
        CellFormatter formatter = (CellFormatter) doc.getHandler(6);
        formatter.collectPending(pos, len);
        return formatter.pendingRanges;
    }

    public static void setUpdating(DocumentModel doc, boolean updating) {
        if (!DocumentHelper2.isListModel(6, doc)) {
            return;
        }
        ((CellFormatter) doc.getHandler(6)).updating = updating;
    }

    public static boolean setActiveFlag(DocumentModel doc, boolean active) {
        if (!DocumentHelper2.isListModel(6, doc)) {
            return false;
        }
        CellFormatter formatter = (CellFormatter) doc.getHandler(6);
        if (formatter.active != active) {
            formatter.active = active;
            return true;
        } else {
            return false;
        }
    }

    public static void queueListUpdate(DocumentModel doc, CellFormatter formatter, long[] list, ArrayList indexes,
            boolean redo, boolean auto) {
        if (indexes != null && formatter != null && doc.isRecording()) {
            doc.fireCommand(new BorderUndo(formatter, list, indexes, redo ? (byte) 1 : (byte) 2, auto, true));
        }
    }

    public static void queueStyleChange(DocumentModel doc, CellFormatter formatter, boolean useSelection) {
        if (formatter != null && doc.isRecording()) {
            doc.fireCommand(new BorderUndo(formatter, useSelection ? (byte) 1 : (byte) 2));
        }
    }

    public static boolean isListParagraph(CellRef prop, DocumentModel doc) {
        int level = getListLevel(prop, doc);
        if (level == -1) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean hasSpecialMark(CellRef prop, DocumentModel doc) {
        short[] data = prop.getRawAttributes(doc);
        if (data != null && data.length > 0) {
            for (int i = 0; i < data.length; i += 3) {
                if (data[i] == -394) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public static int getListLevel(CellRef prop, DocumentModel doc) {
        AttributeSet2 attrs = new AttributeSet2(prop, doc);
        short[] data = attrs.getRawAttributes(doc);
        return computeListLevel(data, doc);
    }

    public static int computeListLevel(short[] data, DocumentModel doc) {
        boolean shapeText = isShapeTextType(doc.getDocType());
        boolean wordDoc = isWordDocType(doc.getDocType());
        if (data != null && data.length > 0) {
            int styleIndex = -1;
            for (int i = 0; i < data.length; i += 3) {
                if (data[i] == -9 || data[i] == -313) {
                    return 0;
                }
                if (data[i] == -10) {
                    return ShortPairTable.combineValue(data[i + 1], data[i + 2]) >= 0 ? 1 : 0;
                }
                if (data[i] == 32735 || data[i] == 16372) {
                    if (ShortPairTable.combineValue(data[i + 1], data[i + 2]) >= 0) {
                        return 1;
                    }
                } else if (data[i] == -307) {
                    int num = ShortPairTable.combineValue(data[i + 1], data[i + 2]);
                    if (shapeText && num >= 0) {
                        return 1;
                    }
                    styleIndex = ShortPairTable.lookup(data, -307);
                }
            }
            // Fall back to the paragraph style's own list index.
            if (wordDoc && styleIndex != Integer.MIN_VALUE && styleIndex >= 0) {
                short[] styleData = doc.getEditor().getData(styleIndex);
                if (styleData != null && styleData.length > 0) {
                    for (int i = 0; i < styleData.length; i += 3) {
                        if (styleData[i] == -10) {
                            return ShortPairTable.combineValue(styleData[i + 1], styleData[i + 2]) >= 0 ? 1 : -1;
                        }
                    }
                    return -1;
                }
                return -1;
            }
            return -1;
        }
        return -1;
    }

    public static void refreshStyleGroup(RowSpanElement element, DocumentModel doc) {
        if (element != null && BorderUtil.isRefreshEnabled() && DocumentHelper2.isLocked(doc)) {
            BorderUtil.setRefreshEnabled(false);
            CellFormatter formatter = (CellFormatter) doc.getHandler(6);
            try {
                formatter.refreshMode = 0;
                TextRun run = (TextRun) element.getContainer().findRun(element.getStartOffset(doc), 0);
                if (run != null) {
                    formatter.renumberParagraph(run.getStart(doc));
                }
            } finally {
                formatter.refreshMode = -1;
            }
        }
    }

    public static void applyFormatFlags(DocumentModel doc, boolean[] enableList, int bulletOption) {
        if (BorderUtil.isRefreshEnabled() && DocumentHelper2.isLocked(doc)) {
            boolean numberingMode = isNumberingMode(doc.getDocType());
            int scope = BorderUtil.getRefreshScope(doc, !numberingMode);
            if (scope == 0)
                return;
            BorderUtil.setRefreshEnabled(false);
            CellFormatter formatter = (CellFormatter) doc.getHandler(6);
            try {
                formatter.refreshMode = bulletOption;
                if (formatter.refreshMode == 1) {
                    formatter.fullRefreshDone = true;
                } else if (formatter.fullRefreshDone) {
                    return;
                }
                if (!formatter.shapeTextMode) {
                    if (enableList == null) {
                        enableList = new boolean[7];
                        for (int k = 0; k < 7; k++) {
                            enableList[k] = true;
                        }
                    }
                    if (enableList.length < 7) {
                        boolean[] temp = new boolean[7];
                        System.arraycopy(enableList, 0, temp, 0, enableList.length);
                        for (int i = enableList.length; i < 7; i++) {
                            temp[i] = true;
                        }
                        enableList = temp;
                    }
                    if (enableList[0]) {
                        formatter.renumberParagraph(0L);
                    }
                    if (enableList[2]) {
                        formatter.renumberParagraph(1152921504606846976L);
                    }
                    if (doc.getAreaLength(3458764513820540928L) > 0L && enableList[1]) {
                        formatter.renumberParagraph(3458764513820540928L);
                    }
                    if (doc.getAreaLength(4611686018427387904L) > 0L && enableList[4]) {
                        formatter.renumberParagraph(4611686018427387904L);
                    }
                    if (enableList[5]) {
                        TextContent tc = ShapeLayoutUtil.findTextContent(doc, false, 0L);
                        if (tc != null) {
                            formatter.renumberParagraph(tc.getContent().getStart(doc));
                        }
                    }
                    if (enableList[3]) {
                        TextContent tc = ShapeLayoutUtil.findTextContent(doc, true, 0L);
                        if (tc != null) {
                            formatter.renumberParagraph(tc.getContent().getStart(doc));
                        }
                    }
                    if (enableList[6]) {
                        TextContent tc = ShapeLayoutUtil.findTextContent(doc, false, 1152921504606846976L);
                        if (tc != null) {
                            formatter.renumberParagraph(tc.getContent().getStart(doc));
                            return;
                        }
                        TextContent other = ShapeLayoutUtil.findTextContent(doc, false, 2305843009213693952L);
                        if (other != null) {
                            formatter.renumberParagraph(other.getContent().getStart(doc));
                        }
                    }
                    return;
                }
                if (scope == 2) {
                    formatter.renumberParagraph(0L);
                }
                TextContent[] array = ShapeLayoutUtil.getTextContents(doc);
                if (array == null || array[0] == null) {
                    return;
                }
                DocumentModel shapeDoc = array[0].getEditor().getDocument();
                int shapeScope = BorderUtil.getRefreshScope(shapeDoc, !numberingMode);
                if (shapeScope == 0)
                    return;
                formatter = (CellFormatter) shapeDoc.getHandler(6);
                if (shapeScope == 2) {
                    formatter.refreshMode = bulletOption;
                    for (int i = 0; i < array.length; i++) {
                        if (array[i].getEditor().getEditorType() != 10) {
                            formatter.renumberParagraph(array[i].getContent().getStart(shapeDoc));
                        }
                    }
                    return;
                }
            } finally {
                formatter.refreshMode = -1;
            }
        }
    }

    public static void applyFormat(DocumentModel doc, int bulletOption) {
        applyFormatFlags(doc, null, bulletOption);
    }

    public static AttrStyleManager getCurrentView() {
        TextEditor view = SelectionUtil.getActiveEditor();
        if (view != null) {
            return (AttrStyleManager) view.getDocument().getEditor();
        } else {
            return null;
        }
    }

    public static AttrStyleManager getViewForType(AppContext2 app, int type) {
        TextEditor view = null;
        if (type != 1 && type != 4 && type != 3) {
            if (type != 2 && type != 5) {
                Component comp = app.getMainFrame().getFocusedView();
                if (comp instanceof TextEditor) {
                    view = (TextEditor) comp;
                }
            } else {
                view = ShapeEditorLookup.getEditor(app);
            }
        } else {
            view = EditorHelper.getHeaderEditor(app);
        }
        if (view != null) {
            return (AttrStyleManager) view.getDocument().getEditor();
        } else {
            return null;
        }
    }

    protected static boolean isHighFlag(long pos) {
        if (pos >= 5764607523034234880L) {
            return true;
        } else {
            return false;
        }
    }

    public static int getParentIndex(DocumentModel doc, int index) {
        if (index >= 0) {
            Object obj = Dispatch.get(doc.getDocument(), 52, index);
            if (obj == null)
                return -1;
            return ((ParagraphStub) obj).getParentIndex();
        }
        return -1;
    }

    public static Paragraph getLevelStyle(DocumentModel doc, int index, byte level) {
        if (doc == null) {
            throw new NullPointerException("参数错误：model不能为空。");
        }
        if (index < 0 || level < 0) {
            return null;
        }
        Object obj = Dispatch.get(doc.getDocument(), 52, index);
        if (obj == null) {
            return null;
        }
        int levelCount = ((ParagraphStub) obj).isFlagBit6() ? 1 : 9;
        if (level < 0 || level > levelCount - 1) {
            return null;
        }
        Object styleObj = Dispatch.get(doc.getDocument(), 53 + level, index);
        if (styleObj == null) {
            return null;
        }
        return (Paragraph) styleObj;
    }

    protected static void setLevelStyles(DocumentModel doc, int index, ParagraphStub stub, Paragraph[] styles) {
        DoorData door = doc.getDocument();
        Dispatch.set(doc, door, 52, index, stub);
        if (styles == null) {
            for (int i = 0; i < 9; i++) {
                Dispatch.set(doc, door, 53 + i, index, null);
            }
            return;
        }
        int levelCount = stub.isFlagBit6() ? 1 : 9;
        if (levelCount == 9 && styles.length < 9) {
            stub.setFlagBit6(true);
            levelCount = 1;
        }
        for (int i = 0; i < levelCount; i++) {
            Dispatch.set(doc, door, 53 + i, index, styles[i]);
        }
        for (int i = levelCount; i < 9; i++) {
            Dispatch.set(doc, door, 53 + i, index, null);
        }
    }

    public static void setLevelStyle(DocumentModel doc, int index, Paragraph style, byte level) {
        Dispatch.set(doc, doc.getDocument(), 53 + level, index, style);
    }

    public static String getLevelLabel(DocumentModel doc, int index, byte level, boolean plainText) {
        if (doc == null || index < 0) {
            return "";
        }
        Object obj = Dispatch.get(doc.getDocument(), 52, index);
        if (obj == null) {
            return "";
        }
        int levelCount = ((ParagraphStub) obj).isFlagBit6() ? 1 : 9;
        if (level < 0 || level > levelCount - 1) {
            return "";
        }
        byte stubType = ((ParagraphStub) obj).getLowNibble();
        // 2: outline, 1: numbering, 0: bullets
        int linkedType = 2;
        if (stubType != 0) {
            Object first = Dispatch.get(doc.getDocument(), 53, index);
            if (first == null) {
                return "";
            }
            linkedType = ((Paragraph) first).getKind() == 23 ? 0 : 1;
        }
        Object styleObj = Dispatch.get(doc.getDocument(), 53 + level, index);
        if (styleObj == null) {
            return "";
        }
        Paragraph style = (Paragraph) styleObj;
        StringBuffer sbuf = new StringBuffer();
        String prefix = ": ";
        String separator = " + ";
        sbuf.append(linkedType == 2 ? "多级符号" : linkedType == 1 ? "编号" : "项目符号");
        sbuf.append(separator);
        sbuf.append("级别 ".trim());
        sbuf.append(prefix);
        sbuf.append(level + 1);
        sbuf.append(style.describe(doc.getAppContext(), level, linkedType, plainText));
        return sbuf.toString();
    }

    public static ArrayList buildRangeIndexes(DocumentModel doc, long pos, long len, ArrayList indexes) {
        long[] range = new long[4];
        range[0] = 1L;
        range[2] = pos;
        range[3] = len;
        return buildIndexList(doc, range, indexes);
    }

    protected static ArrayList buildIndexList(DocumentModel doc, long[] range, ArrayList indexes) {
        ArrayList result = new ArrayList<>();
        if (indexes != null) {
            int count = indexes.size();
            for (int i = 0; i < count; i++) {
                result.add((Integer) indexes.get(i));
            }
        }
        collectListIndexes(doc, result, range);
        return result;
    }

    public static void collectListIndexes(DocumentModel doc, ArrayList indexes, long[] list) {
        if (indexes == null) {
            return;
        }
        CellFormat formatter = doc.getEditor();
        for (int k = 1; k <= (int) list[0]; k++) {
            long begin = list[2 * k];
            long max = Math.min(doc.getAreaEnd(begin), list[2 * k + 1]);
            long limit = max == begin ? begin + 1L : max;
            CellCursor prop = begin < 0L ? null : doc.paragraphCursor(begin);
            CellCursor last = prop;
            while (prop != null) {
                TextRun run = prop.getRun();
                if (run == null || prop.getStart() >= limit) {
                    break;
                }
                boolean valid = true;
                if (isListBreak(doc, run.getRawAttributes(doc))) {
                    valid = false;
                }
                if (valid && run.getLength(doc) == 1L && TableHelper.isSectionBreak(run.getStart(doc), doc)) {
                    valid = false;
                }
                int index = valid ? formatter.getListIndex(run) : -1;
                if (EditorHelper.isValidGroup(doc, index)) {
                    EditorHelper.addUnique(indexes, index);
                    EditorHelper.addUnique(indexes,
                            ((ParagraphStub) Dispatch.get(doc.getDocument(), 52, index)).getParentIndex());
                }
                prop = prop.next();
                last = prop != null ? prop : last;
            }
            CellCursor.release(last);
        }
    }

    protected static int[] collectIndexArray(DocumentModel doc, long[] range) {
        CellFormat formatter = doc.getEditor();
        ArrayList list = new ArrayList<>();
        for (int k = 1; k <= (int) range[0]; k++) {
            long begin = range[2 * k];
            long max = Math.min(doc.getAreaEnd(begin), range[2 * k + 1]);
            long limit = max == begin ? begin + 1L : max;
            CellCursor prop = begin < 0L ? null : doc.paragraphCursor(begin);
            CellCursor last = prop;
            while (prop != null) {
                TextRun run = prop.getRun();
                if (run == null || prop.getStart() >= limit) {
                    break;
                }
                boolean invalid = formatter.isListRemoved(run);
                int index = invalid ? -1 : formatter.getListIndex(run);
                if (!invalid && EditorHelper.isValidGroup(doc, index)) {
                    EditorHelper.addUnique(list, index);
                }
                prop = prop.next();
                last = prop != null ? prop : last;
            }
            CellCursor.release(last);
        }
        int[] indexes = new int[list.size()];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = (Integer) list.get(i);
        }
        return indexes;
    }

    protected static int[] collectIndexesArray(DocumentModel doc, long[] range) {
        ArrayList list = buildIndexList(doc, range, null);
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (Integer) list.get(i);
        }
        return result;
    }

    public static boolean hasListInRange(DocumentModel doc, long start, long len) {
        long[] range = new long[4];
        range[0] = 1L;
        range[2] = start;
        range[3] = len;
        int[] result = collectIndexesArray(doc, range);
        if (result != null && result.length > 0) {
            return true;
        } else {
            return false;
        }
    }

    protected static int[] getRangeIndexesEnd(DocumentModel doc, long start, long len) {
        long[] range = new long[4];
        range[0] = 1L;
        range[2] = start;
        range[3] = start + len;
        return collectIndexesArray(doc, range);
    }

    public static int getSelectionLevel(TextEditor editor) {
        DocumentModel doc = editor.getDocument();
        if (!DocumentHelper2.isLocked(doc)) {
            return 0;
        }
        boolean numberingMode = isNumberingMode(doc.getDocType());
        ISolidObject[] list = ShapeObjectUtils.getSelectedChildren(editor.getShapeMediator().getSelectedObjects(2));
        boolean containsObject = SelectionUtil.containsShapes(list);
        if (containsObject && list.length == 1 && list[0].getLayoutType() == 6) {
            containsObject = false;
        }
        int level;
        if (containsObject) {
            level = getSelectionLevelInternal(editor, list, numberingMode);
        } else {
            level = getSelectionRangeTypes(editor, editor.getSelectionRanges(), numberingMode, true)[0];
        }
        return level;
    }

    public static boolean isListSelected(TextEditor editor) {
        int type = getSelectionType(editor);
        if (type != 2 && type != 3) {
            return false;
        }
        return true;
    }

    protected static int getSelectionType(TextEditor editor) {
        DocumentModel doc = editor.getDocument();
        if (!DocumentHelper2.isLocked(doc)) {
            return 0;
        }
        ISolidObject[] list = ShapeObjectUtils.getSelectedChildren(editor.getShapeMediator().getSelectedObjects(2));
        boolean containsObject = SelectionUtil.containsShapes(list);
        if (containsObject && list.length == 1 && list[0].getLayoutType() == 6) {
            containsObject = false;
        }
        if (containsObject) {
            return 0;
        }
        long[] range = editor.getSelectionRanges();
        TextRun run = doc.getParagraphElement(range[2]);
        if ((run == null ? -1 : doc.getEditor().getListIndex(run)) >= 0
                && doc.getEditor().getListLevel(run) >= 0) {
            return getSelectionRangeTypes(editor, range, isNumberingMode(doc.getDocType()), true)[1];
        }
        return 0;
    }

    protected static int[] getSelectionRangeTypes(TextEditor editor, long[] range, boolean numberingMode,
            boolean showError) {
        DocumentModel doc = editor.getDocument();
        if (!DocumentHelper2.isLocked(doc)) {
            return new int[2];
        }
        BorderData bdata = BorderDialogHelper.resolveListInfo(editor, range, numberingMode, 0, -1);
        if (bdata.isMixed()) {
            return new int[] { -1, -1 };
        }
        int index = bdata.getListIndex();
        byte level = bdata.getLevel();
        if (bdata.isValid() && BorderUtil.isValidLevel(doc, index, level)) {
            return getListTypes(doc, index, level);
        }
        return new int[2];
    }

    public static int[] getListTypes(DocumentModel doc, int index, byte level) {
        Object obj = Dispatch.get(doc.getDocument(), 52, index);
        if (obj == null)
            return new int[2];
        int[] types = new int[2];
        ParagraphStub stub = (ParagraphStub) obj;
        if (stub.getLowNibble() == 0) {
            types[1] = 3;
            types[0] = 3;
        } else {
            Object styleObj = Dispatch.get(doc.getDocument(), 53 + level, index);
            if (styleObj != null) {
                types[0] = types[1] = ((Paragraph) styleObj).getKind() == 23 ? 1 : 2;
            }
        }
        int parentIndex = stub.getParentIndex();
        if (parentIndex == index) {
            parentIndex = -1;
            stub.setParentIndex(-1);
        }
        if (parentIndex < 0) {
            return types;
        }
        while (parentIndex >= 0) {
            stub = (ParagraphStub) Dispatch.get(doc.getDocument(), 52, parentIndex);
            index = parentIndex;
            parentIndex = stub.getParentIndex();
            if (index == parentIndex) {
                break;
            }
        }
        if (stub.getLowNibble() == 0) {
            types[1] = 3;
            return types;
        }
        Object styleObj = Dispatch.get(doc.getDocument(), 53 + level, index);
        if (styleObj != null) {
            types[1] = ((Paragraph) styleObj).getKind() == 23 ? 1 : 2;
        }
        return types;
    }

    protected static int getSelectionLevelInternal(TextEditor editor, ISolidObject[] list, boolean numberingMode) {
        if (!DocumentHelper2.isLocked(editor.getDocument())) {
            return 0;
        }
        return getSelectionRangeTypes(editor, collectRangeFromObjects(editor, list, numberingMode), false, false)[0];
    }

    public static long[] collectRangeFromObjects(TextEditor editor, ISolidObject[] list, boolean attach) {
        int count = list.length;
        TextContent[] content = new TextContent[count];
        ArrayList ranges = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            SolidContentInterface dataByPointer = list[i].getDataByPointer();
            if (dataByPointer instanceof TextContent) {
                content[i] = (TextContent) dataByPointer;
                if (attach) {
                    DocumentModel doc = content[i].attachDocument();
                    ranges.add(Long.valueOf(content[i].getContent().getStart(doc)));
                    ranges.add(Long.valueOf(content[i].getContent().getEnd(doc)));
                    content[i].detachDocument(doc);
                } else {
                    ranges.add(Long.valueOf(content[i].getStartOffset()));
                    ranges.add(Long.valueOf(content[i].getEndOffset()));
                }
            }
        }
        int size = ranges.size();
        long[] range = new long[size + 2];
        range[0] = size / 2;
        for (int i = 0; i < size; i++) {
            range[i + 2] = (Long) ranges.get(i);
        }
        return range;
    }

    public static long[] removeDuplicateRanges(long[] range) {
        int count = (int) range[0];
        boolean[] state = new boolean[count];
        int redundantCount = 0;
        for (int i = 1; i <= count; i++) {
            long pos = range[i * 2];
            long end = range[i * 2 + 1];
            if (!state[i - 1]) {
                for (int j = i + 1; j <= count; j++) {
                    if (!state[j - 1] && pos == range[j * 2] && end == range[j * 2 + 1]) {
                        state[j - 1] = true;
                        redundantCount++;
                    }
                }
            }
        }
        if (redundantCount > 0) {
            long[] range2 = new long[2 + 2 * (count - redundantCount)];
            range2[0] = range[0] - redundantCount;
            range2[1] = range[1];
            int index = 1;
            for (int i = 1; i <= count; i++) {
                if (state[i - 1])
                    continue;
                range2[index * 2] = range[i * 2];
                range2[index * 2 + 1] = range[i * 2 + 1];
                index++;
            }
            return range2;
        } else {
            return range;
        }
    }

    protected static boolean isRangeEnded(DocumentModel doc, long pos, long len) {
        long newLimit = pos + len;
        TextRun run = doc.getParagraphElement(pos);
        if (run == null) {
            return false;
        }
        if (run.getEnd(doc) <= newLimit) {
            return true;
        } else {
            return false;
        }
    }

    protected static int indexOf(int num, int[] list) {
        int count = list.length;
        for (int i = 0; i < count; i++) {
            if (num == list[i]) {
                return i;
            }
        }
        return -1;
    }

    protected static int findMatchingBullet(DocumentModel doc, int target, int[] subList, int[] levels) {
        int count = subList.length;
        for (int i = 0; i < count; i++) {
            if (target == subList[i]) {
                return i;
            }
        }
        for (int i = 0; i < count; i++) {
            if (levels[i] >= 0 && target == levels[i]) {
                return i;
            } else {
                int parentIndex = getParentIndex(doc, target);
                if (parentIndex >= 0 && parentIndex == subList[i]) {
                    return i;
                } else if (levels[i] >= 0 && parentIndex == levels[i]) {
                    return i;
                }
            }
        }
        return -1;
    }

    protected static int findMatchingStyle(DocumentModel doc, int target, int[] subList, ParagraphStub[] list) {
        int count = subList.length;
        for (int i = 0; i < count; i++) {
            if (target == subList[i]) {
                return i;
            }
        }

        ParagraphStub stub = null;
        int j = 0;
        for (int i = 0; i < count; i++) {
            if (list[i] != null && list[i].getParentIndex() >= 0 && target == list[i].getParentIndex()) {
                return i;
            }

            if (j == 0 && target >= 0) {
                j = 1;
                Object obj = Dispatch.get(doc.getDocument(), 52, target);
                if (obj != null) {
                    stub = (ParagraphStub) obj;
                }
            }
            if (stub != null) {
                if (stub.getParentIndex() >= 0 && stub.getParentIndex() == subList[i]) {
                    return i;
                } else if (list[i] != null && list[i].getParentIndex() >= 0
                        && stub.getParentIndex() == list[i].getParentIndex()) {
                    return i;
                }
            }
        }

        return -1;
    }

    protected static boolean matchesIndex(DocumentModel doc, int index, int target, int backup) {
        if (index == target) {
            return true;
        } else if (backup >= 0 && index == backup) {
            return true;
        } else {
            int parentIndex = getParentIndex(doc, index);
            if (parentIndex >= 0 && parentIndex == target) {
                return true;
            } else if (backup >= 0 && parentIndex == backup) {
                return true;
            } else {
                return false;
            }
        }
    }

    protected static int matchIndexLevel(DocumentModel doc, int index, ParagraphStub stub2, int targetIndex) {
        if (index == targetIndex) {
            return 1;
        }
        int backupIndex = stub2.getParentIndex();
        if (backupIndex >= 0) {
            if (index == backupIndex) {
                return 1;
            }
        }
        ParagraphStub stub = null;
        if (index >= 0) {
            Object obj = Dispatch.get(doc.getDocument(), 52, index);
            if (obj != null)
                stub = (ParagraphStub) obj;
        }
        if (stub != null) {
            int parentIndex = stub.getParentIndex();
            if (parentIndex >= 0 && parentIndex == targetIndex) {
                return 1;
            }
            if (backupIndex >= 0 && parentIndex == backupIndex)
                return 1;
        }
        return 0;
    }

    protected static boolean isAncestor(DocumentModel doc, int index, int selection) {
        if (index < 0)
            return false;
        if (index == selection)
            return true;
        ParagraphStub stub = null;
        do {
            if (selection >= 0) {
                Object obj = Dispatch.get(doc.getDocument(), 52, selection);
                if (obj != null)
                    stub = (ParagraphStub) obj;
            }
            if (stub == null) {
                return false;
            }
            selection = stub.getParentIndex();
            if (selection >= 0 && index == selection) {
                return true;
            }
        } while (selection >= 0);
        return false;
    }

    public static boolean isSameList(DocumentModel doc, TextRun prop, TextRun other) {
        if (doc == null || prop == null || other == null) {
            return false;
        }
        int selection = doc.getEditor().getListId(other);
        if (selection < 0) {
            return false;
        }
        int index = doc.getEditor().getListId(prop);
        if (index < 0) {
            return false;
        }
        return matchesIndex(doc, index, selection, getParentIndex(doc, selection));
    }

    public static boolean hasBullets(Paragraph[] arr) {
        if (arr != null) {
            for (Paragraph style : arr) {
                if (style.getSequence() >= 0) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public static void collectParagraphIndexes(DocumentModel doc, ArrayList indexes, short[] styles,
            short[] oldFormat) {
        if (indexes == null) {
            return;
        }
        CellFormat formatter = doc.getEditor();

        AttributeSet2 attrs = new AttributeSet2(styles);
        int index = formatter.getListIndex(attrs);
        byte level = (index < 0) ? -1 : formatter.getListLevel(attrs);
        if (index >= 0 && level >= 0) {
            EditorHelper.addUnique(indexes, index);
        }
        AttributeSet2 oldAttrs = new AttributeSet2(oldFormat);
        int oldIndex = formatter.getListIndex(oldAttrs);
        byte oldLevel = (oldIndex < 0) ? -1 : formatter.getListLevel(oldAttrs);
        if (oldIndex >= 0 && oldLevel >= 0) {
            EditorHelper.addUnique(indexes, oldIndex);
        }
    }

    public static void addParagraphIndex(DocumentModel doc, int index, ArrayList indexes) {
        addParagraphIndexWithStop(doc, index, -1, indexes);
    }

    protected static void addParagraphIndexWithStop(DocumentModel doc, int index, int stop, ArrayList indexes) {
        if (index == -1)
            return;
        CellFormat formatter = doc.getEditor();

        AttributeSet2 attrs = new AttributeSet2(formatter.getData(index));
        int selectedIndex = formatter.getListIndex(attrs);
        byte selectedLevel = (selectedIndex < 0) ? -1 : formatter.getListLevel(attrs);
        if (selectedIndex < 0 || selectedLevel < 0 || selectedIndex == stop)
            return;

        if (indexes != null) {
            EditorHelper.addUnique(indexes, selectedIndex);
        }

        if (doc.isRecording()) {
            doc.fireCommand(new BorderUndo(doc, index, selectedIndex, selectedLevel, stop));
        }

        Object obj = Dispatch.get(doc.getDocument(), 53 + selectedLevel, selectedIndex);
        if (obj != null) {
            ((Paragraph) obj).setSequence(-1);
        }
    }

    protected static void removeListFromParagraph(DocumentModel doc, int sprmIndex, int selectedIndex, byte level) {
        if (sprmIndex == -1)
            return;
        if (BorderUtil.isValidLevel(doc, selectedIndex, level)) {
            addParagraphIndexWithStop(doc, sprmIndex, -1, null);
            Object obj = Dispatch.get(doc.getDocument(), 53 + level, selectedIndex);
            if (obj != null) {
                ((Paragraph) obj).setSequence(sprmIndex);
            }

            CellFormat formatter = doc.getEditor();

            AttributeSet2 attrs = new AttributeSet2();
            formatter.setListId(attrs, selectedIndex);
            formatter.setListLevel(attrs, level);
            formatter.updateStyleAttrs(sprmIndex, attrs, null);
        }
    }

    public static void setNumberingBits(DocumentModel doc, int tempIndex, AttributeSet2 attrs, ArrayList indexes) {
        if (tempIndex == -1)
            return;
        attrs.removeAttribute(32735);
        if (SprmUtil.contains(attrs, 16372)) {
            attrs.removeAttribute(16372);
            attrs.removeAttribute(16373);
            attrs.removeAttribute(16374);
            attrs.removeAttribute(16375);
            attrs.removeAttribute(16376);
            attrs.removeAttribute(16377);
            attrs.removeAttribute(16378);
            attrs.removeAttribute(16379);
            attrs.removeAttribute(16380);
        }
        if (SprmUtil.contains(attrs, 16747)) {
            attrs.removeAttribute(16747);
            attrs.removeAttribute(16748);
            attrs.removeAttribute(16749);
            attrs.removeAttribute(16750);
            attrs.removeAttribute(16751);
            attrs.removeAttribute(16752);
            attrs.removeAttribute(16753);
            attrs.removeAttribute(16754);
            attrs.removeAttribute(16755);
        }
        CellFormat formatter = doc.getEditor();
        boolean noList = formatter.isListRemoved(attrs);
        int sprmIndex = noList ? -1 : formatter.getListIndex(attrs);
        byte level = (sprmIndex < 0) ? -1 : formatter.getListLevel(attrs);
        if (indexes != null) {
            indexes.add(Integer.valueOf(sprmIndex));
        }
        addParagraphIndexWithStop(doc, tempIndex, -1, null);
        if (!noList && BorderUtil.isValidLevel(doc, sprmIndex, level)) {
            Object obj = Dispatch.get(doc.getDocument(), 53 + level, sprmIndex);
            if (obj != null) {
                formatter.setListId(attrs, sprmIndex);
                formatter.setListLevel(attrs, level);
                ((Paragraph) obj).setSequence(tempIndex);
            }
        }
    }

    public static void clearNumberingBits(DocumentModel doc, int index, AttributeSet2 attrs) {
        if (index == -1)
            return;
        attrs.removeAttribute(32735);
        if (SprmUtil.contains(attrs, 16372)) {
            attrs.removeAttribute(16372);
            attrs.removeAttribute(16373);
            attrs.removeAttribute(16374);
            attrs.removeAttribute(16375);
            attrs.removeAttribute(16376);
            attrs.removeAttribute(16377);
            attrs.removeAttribute(16378);
            attrs.removeAttribute(16379);
            attrs.removeAttribute(16380);
        }
        if (SprmUtil.contains(attrs, 16747)) {
            attrs.removeAttribute(16747);
            attrs.removeAttribute(16748);
            attrs.removeAttribute(16749);
            attrs.removeAttribute(16750);
            attrs.removeAttribute(16751);
            attrs.removeAttribute(16752);
            attrs.removeAttribute(16753);
            attrs.removeAttribute(16754);
            attrs.removeAttribute(16755);
        }
        CellFormat formatter = doc.getEditor();
        boolean noList = formatter.isListRemoved(attrs);
        int sprmIndex = noList ? -1 : formatter.getListIndex(attrs);
        byte level = (sprmIndex < 0) ? -1 : formatter.getListLevel(attrs);
        if (!noList && BorderUtil.isValidLevel(doc, sprmIndex, level)) {
            addParagraphIndexWithStop(doc, index, -1, null);
            Object obj = Dispatch.get(doc.getDocument(), 53 + level, sprmIndex);
            if (obj != null) {
                formatter.setListId(attrs, sprmIndex);
                formatter.setListLevel(attrs, level);
                ((Paragraph) obj).setSequence(index);
            }
        } else {
            attrs.removeAttribute(-10);
            attrs.removeAttribute(-54);
        }
    }

    protected static AttributeSet2 createDefaultStyleSet() {
        AttributeSet2 list = new AttributeSet2();
        int[] sprms = { -10, -54, 16372, 16373, 16374, 16375, 16376, 16377, 16378, 16379, 16380, 16747, 16748, 16749,
                16750, 16751, 16752, 16753, 16754, 16755, 32735 };
        Arrays.sort(sprms);
        short[] baseData = list.getRawAttributes(null);
        short[] data = new short[baseData.length + sprms.length * 3];
        System.arraycopy(baseData, 0, data, 0, baseData.length);
        for (int i = 0; i < sprms.length; i++) {
            data[baseData.length + i * 3] = (short) sprms[i];
            SprmUtil.putValue(data, baseData.length + 1 + i * 3, Integer.MIN_VALUE);
        }
        list.setAttrs(data);
        return list;
    }

    public static AttributeSet2 createBasicStyleSet() {
        AttributeSet2 list = new AttributeSet2();
        int[] sprms = { -10, -54 };
        Arrays.sort(sprms);
        short[] baseData = list.getRawAttributes(null);
        short[] data = new short[baseData.length + sprms.length * 3];
        System.arraycopy(baseData, 0, data, 0, baseData.length);
        for (int i = 0; i < sprms.length; i++) {
            data[baseData.length + i * 3] = (short) sprms[i];
            SprmUtil.putValue(data, baseData.length + 1 + i * 3, Integer.MIN_VALUE);
        }
        list.setAttrs(data);
        return list;
    }

    public static void applyParagraphStyle(DocumentModel doc, ListDialogState style, AttributeSet2 attrs, int index,
            AttributeSet2 attrs2) {
        CellFormat formatter = doc.getEditor();
        if (!style.hasChanges()) {
            return;
        }
        BorderData link = style.getBorderData();
        int level = (link == null) ? -1 : link.getStyleKind();
        if (level != -1) {
            int index2 = link.getListIndex();
            if (level > 0) {
                int listType = 1 + (level - 1) / 7;
                boolean singleStyle = listType == 1 || listType == 2;
                Paragraph style2 = null;
                Paragraph[] styles = null;
                if (singleStyle) {
                    style2 = link.getLevelStyle();
                    if (style2 == null) {
                        return;
                    }
                } else {
                    styles = link.getLevelStyles();
                    if (styles == null) {
                        return;
                    }
                }
                String str = style.getStyleName();
                CellFormatter handler = (CellFormatter) doc.getHandler(6);
                int levelCount = 9;
                Paragraph[] styleOld = null;
                ParagraphStub stub;
                if (EditorHelper.isValidGroup(doc, index2)) {
                    stub = (ParagraphStub) ((ParagraphStub) Dispatch.get(doc.getDocument(), 52, index2)).clone();
                    stub.setListId(0);
                    stub.setParentIndex(-1);
                    stub.setShared(false);
                    levelCount = stub.isFlagBit6() ? 1 : 9;
                    styleOld = new Paragraph[levelCount];
                    for (int i = 0; i < levelCount; i++) {
                        styleOld[i] = (Paragraph) Dispatch.get(doc.getDocument(), 53 + i, index2);
                    }
                } else {
                    stub = new ParagraphStub();
                }
                byte oldLevel = link.getLevel() == -1 ? (byte) 0 : link.getLevel();
                Paragraph[] newStyles = new Paragraph[!singleStyle ? 9 : levelCount];
                if (!singleStyle) {
                    for (int i = 0; i < 9; i++) {
                        newStyles[i] = (Paragraph) styles[i].clone();
                        newStyles[i].setTemporary(false);
                        BorderUtil.resolveFont(formatter, newStyles[i]);
                        String styleName = newStyles[i].getStyleName();
                        if (styleName != null && !styleName.equals("")) {
                            newStyles[i].setSequence(formatter.indexOfName(styleName));
                            newStyles[i].setStyleName(null);
                        }
                    }
                    if (str != null && !str.equals("")) {
                        newStyles[oldLevel].setSequence(index);
                    }
                } else {
                    addParagraphIndexWithStop(doc, index, -1, null);
                    Paragraph copy = (Paragraph) style2.clone();
                    copy.setTemporary(false);
                    BorderUtil.resolveFont(formatter, copy);
                    if (str != null && !str.equals("")) {
                        copy.setSequence(index);
                        copy.setStyleName(null);
                    }
                    int mode = DlgUtility.round(link.getIndent());
                    newStyles = BorderApplier.buildLevels(doc.getEditor(), listType, copy, mode,
                            handler.shapeTextMode);
                }
                if (doc.isRecording()) {
                    doc.fireCommand(new BorderUndo(handler, listType));
                }
                int temp = handler.addGroup(stub, newStyles);
                if (!singleStyle && styleOld != null) {
                    handler.applyLevelsWithOld(newStyles, styleOld, temp, true);
                } else {
                    handler.applyLevels(newStyles, temp, true);
                }
                formatter.setListId(attrs, temp);
                formatter.setListLevel(attrs, oldLevel);
                if (attrs2 != null) {
                    formatter.setListId(attrs2, temp);
                    formatter.setListLevel(attrs2, oldLevel);
                }
            } else {
                addParagraphIndexWithStop(doc, index, -1, null);
                formatter.setListId(attrs, -1);
                formatter.setListLevel(attrs, (byte) -1);
                if (attrs2 != null) {
                    formatter.setListId(attrs2, -1);
                    formatter.setListLevel(attrs2, (byte) -1);
                }
            }
        } else {
            link.getListIndex();
            byte oldLevel = link.getLevel() == -1 ? (byte) 0 : link.getLevel();
            ParagraphStub stub = (link.getStub() == null) ? null : (ParagraphStub) link.getStub().clone();
            Paragraph[] styles = link.getLevelStyles();
            if (stub != null && styles != null) {
                int count = styles.length;
                Paragraph[] existStyles = new Paragraph[count];
                for (int i = 0; i < count; i++) {
                    existStyles[i] = (Paragraph) styles[i].clone();
                }
                CellFormatter formatter2 = (CellFormatter) doc.getHandler(6);
                stub.setListId(0);
                int tempIndex = formatter2.addGroup(stub, existStyles);
                if (tempIndex >= 0) {
                    formatter.setListId(attrs, tempIndex);
                    formatter.setListLevel(attrs, oldLevel);
                    if (attrs2 != null) {
                        formatter.setListId(attrs2, tempIndex);
                        formatter.setListLevel(attrs2, oldLevel);
                    }
                }
            }
        }
    }

    public static void applyStyleFormat(DocumentModel doc, int index, int selectionIndex, AttributeSet2 attrs,
            ParagraphStub stub, Paragraph[] styles) {
        if (stub == null || styles == null) {
            return;
        }

        CellFormat formatter = doc.getEditor();
        if (selectionIndex < 0) {
            addParagraphIndexWithStop(doc, index, -1, null);
            formatter.setListId(attrs, -1);
            formatter.setListLevel(attrs, (byte) -1);
            return;
        }

        byte selectionLevel = formatter.getListLevel(attrs);
        ParagraphStub copy = (ParagraphStub) stub.clone();
        int count = styles.length;
        Paragraph[] existStyles = new Paragraph[count];
        for (int i = 0; i < count; i++) {
            existStyles[i] = (Paragraph) styles[i].clone();
        }

        CellFormatter formatter2 = (CellFormatter) doc.getHandler(6);
        copy.setListId(0);
        int tempIndex = formatter2.addGroup(copy, existStyles);
        if (tempIndex >= 0) {
            formatter.setListId(attrs, tempIndex);
            formatter.setListLevel(attrs, selectionLevel);
        }
    }

    protected static float[] removeFloatTabStop(float[] source, float removeTab) {
        if (removeTab == -1.0F || source == null || source.length <= 0) {
            return null;
        }
        int len = source.length;
        if (len == 1) {
            if (Math.abs(removeTab - source[0]) < 1.0F) {
                source = null;
            }
            return source;
        }
        int temp = -1;
        for (int i = 0; i < len; i++) {
            if (Math.abs(removeTab - source[i]) < 1.0F) {
                temp = i;
                break;
            }
        }

        if (temp <= -1) {
            return source;
        }

        float[] newTabs = new float[len - 1];
        for (int i = 0; i < temp; i++) {
            newTabs[i] = source[i];
        }

        for (int i = temp; i < len - 1; i++) {
            newTabs[i] = source[i + 1];
        }

        source = newTabs;
        return source;
    }

    public static CharacterStyle readParagraphAttributes(CellFormat formatter, AttributeSet2 attrs) {
        CharacterStyle crstyle = new CharacterStyle(true);

        if (SprmUtil.contains(attrs, 106)) {
            crstyle.setAsciiFont(formatter.getFontName(attrs));
            crstyle.setAsciiFontSet(true);
        }

        if (SprmUtil.contains(attrs, 107)) {
            crstyle.setEastAsiaFont(formatter.getAsianFontName(attrs));
            crstyle.setEastAsiaFontSet(true);
        }

        if (SprmUtil.contains(attrs, 108)) {
            crstyle.setComplexFont(formatter.getComplexFontName(attrs));
            crstyle.setComplexFontSet(true);
        }

        if (SprmUtil.contains(attrs, -306) || SprmUtil.contains(attrs, -305)) {
            int flags = 0;
            if (formatter.isBold(attrs)) {
                flags |= 1;
            }
            if (formatter.isItalic(attrs)) {
                flags |= 2;
            }
            crstyle.setFontStyle((byte) flags);
            crstyle.setFontStyleSet(true);
        }

        if (SprmUtil.contains(attrs, -284) || SprmUtil.contains(attrs, -283)) {
            int flags = 0;
            if (formatter.isAttr284(attrs)) {
                flags |= 1;
            }
            if (formatter.isAttr283(attrs)) {
                flags |= 2;
            }
            crstyle.setComplexFontStyle((byte) flags);
            crstyle.setComplexFontStyleSet(true);
        }

        if (SprmUtil.contains(attrs, -304)) {
            crstyle.setFontSize(formatter.getFontSize(attrs));
            crstyle.setFontSizeSet(true);
        }

        if (SprmUtil.contains(attrs, -302)) {
            crstyle.setComplexFontSize(formatter.getAttr302(attrs));
            crstyle.setComplexFontSizeSet(true);
        }

        if (SprmUtil.contains(attrs, -303)) {
            crstyle.setForeground(formatter.getColor303(attrs));
            crstyle.setForegroundAuto(false);
            crstyle.setForegroundSet(true);
        }

        if (SprmUtil.contains(attrs, -7)) {
            int type = formatter.getUnderlineType(attrs);
            int underline = type >= 0 && type < 12 ? type : -1;
            crstyle.setUnderline(underline, underline >= 0 ? formatter.getColor299(attrs) : null);
            crstyle.setUnderlineSet(true);
        }

        if (SprmUtil.contains(attrs, -301)) {
            crstyle.setScale(formatter.getScale(attrs));
            crstyle.setScaleSet(true);
        }

        if (SprmUtil.contains(attrs, -299)) {
            crstyle.setHighlight(formatter.getHighlight(attrs));
            crstyle.setAutoHighlight(false);
            crstyle.setHighlightSet(true);
        }

        if (SprmUtil.contains(attrs, -266)) {
            int type = formatter.getEmphasisType(attrs);
            int emphasis = type >= 0 && type < 12 ? type : -1;
            crstyle.setEmphasis(emphasis, emphasis >= 0 ? formatter.getEmphasisColor(attrs) : null);
            crstyle.setEmphasisSet(true);
        }

        if (SprmUtil.contains(attrs, -279)) {
            crstyle.setSpacing(formatter.getSpacing(attrs));
            crstyle.setSpacingSet(true);
        }

        if (SprmUtil.contains(attrs, -298)) {
            int state = formatter.getAttr298(attrs);
            if (state == 0) {
                crstyle.setStrikeThrough((byte) 0);
                crstyle.setDoubleStrike((byte) 0);
            } else if (state == 1) {
                crstyle.setStrikeThrough((byte) 2);
                crstyle.setDoubleStrike((byte) 0);
            } else if (state == 2) {
                crstyle.setStrikeThrough((byte) 0);
                crstyle.setDoubleStrike((byte) 2);
            }
            crstyle.setStrikeThroughSet(true);
            crstyle.setDoubleStrikeSet(true);
        }

        if (SprmUtil.contains(attrs, -297)) {
            int state = formatter.getAttr297(attrs);
            if (state == 0) {
                crstyle.setSuperScript((byte) 0);
                crstyle.setSubScript((byte) 0);
            } else if (state == 1) {
                crstyle.setSuperScript((byte) 2);
                crstyle.setSubScript((byte) 0);
            } else if (state == 2) {
                crstyle.setSuperScript((byte) 0);
                crstyle.setSubScript((byte) 2);
            }
            crstyle.setSuperScriptSet(true);
            crstyle.setSubScriptSet(true);
        }

        if (SprmUtil.contains(attrs, -296)) {
            int state = formatter.getNibble296(attrs);
            if (state == 0) {
                crstyle.setFontShadow((byte) 0);
                crstyle.setOutline((byte) 0);
                crstyle.setEmboss((byte) 0);
                crstyle.setEngrave((byte) 0);
            } else if (state == 1) {
                crstyle.setFontShadow((byte) 2);
                crstyle.setOutline((byte) 0);
                crstyle.setEmboss((byte) 0);
                crstyle.setEngrave((byte) 0);
            } else if (state == 8) {
                crstyle.setFontShadow((byte) 0);
                crstyle.setOutline((byte) 0);
                crstyle.setEmboss((byte) 2);
                crstyle.setEngrave((byte) 0);
            } else if (state == 4) {
                crstyle.setFontShadow((byte) 0);
                crstyle.setOutline((byte) 0);
                crstyle.setEmboss((byte) 0);
                crstyle.setEngrave((byte) 2);
            }
            crstyle.setFontShadowSet(true);
            crstyle.setOutlineSet(true);
            crstyle.setEmbossSet(true);
            crstyle.setEngraveSet(true);
        }

        if (SprmUtil.contains(attrs, -295)) {
            int state = formatter.getAttr295(attrs);
            if (state == 0) {
                crstyle.setSmallcaps((byte) 0);
                crstyle.setAllcaps((byte) 0);
            } else if (state == 1) {
                crstyle.setSmallcaps((byte) 2);
                crstyle.setAllcaps((byte) 0);
            } else if (state == 2) {
                crstyle.setSmallcaps((byte) 0);
                crstyle.setAllcaps((byte) 2);
            }
            crstyle.setSmallcapsSet(true);
            crstyle.setAllcapsSet(true);
        }

        if (SprmUtil.contains(attrs, -294)) {
            crstyle.setVanish(formatter.isHidden(attrs) ? (byte) 2 : (byte) 0);
            crstyle.setVanishSet(true);
        }

        if (SprmUtil.contains(attrs, -293)) {
            crstyle.setRaiseType(formatter.getRaiseType(attrs));
            crstyle.setRaiseValue(formatter.getRaiseValue(attrs));
            crstyle.setRaiseTypeSet(true);
            crstyle.setRaiseValueSet(true);
        }

        if (SprmUtil.contains(attrs, -292)) {
            crstyle.setKerning(formatter.isKerning(attrs));
            crstyle.setKerningSize(formatter.getKerningSize(attrs));
            crstyle.setKerningSet(true);
            crstyle.setKerningSizeSet(true);
        }

        if (SprmUtil.contains(attrs, -290)) {
            crstyle.setCharBorder(formatter.getCharBorder(attrs));
            crstyle.setCharBorderSet(true);
        }

        if (SprmUtil.contains(attrs, -288)) {
            crstyle.setCharShading(formatter.getCharShading(attrs));
            crstyle.setCharShadingSet(true);
        }

        if (SprmUtil.contains(attrs, -289)) {
            crstyle.setCombined(formatter.isCombined(attrs) ? 2 : 0);
            crstyle.setCombinedSet(true);
        }

        return crstyle;
    }

    public static boolean isSameMultiLevelList(TextEditor editor, long[] range) {
        if (range == null) {
            return false;
        }
        DocumentModel doc = editor.getDocument();
        CellFormat formatter = doc.getEditor();
        TextRun prop = doc.getParagraphElement(range[2]);
        if (prop == null) {
            return false;
        }

        int index = formatter.getListIndex(prop);
        if (index < 0) {
            return false;
        }

        for (int k = 1; k <= (int) range[0]; k++) {
            long begin = range[k * 2];
            long max = Math.min(doc.getAreaEnd(begin), range[k * 2 + 1]);
            boolean include = TableHelper.isSectionBreak(max - 1L, doc);
            long limit = max == begin ? begin + 1L : max;
            CellCursor tab = (begin < 0L) ? null : doc.paragraphCursor(begin);
            CellCursor last = tab;
            while (tab != null) {
                TextRun run = tab.getRun();
                long utimate;
                if (run == null || (utimate = tab.getStart()) >= limit)
                    break;
                tab = tab.next();
                last = (tab != null) ? tab : last;
                if (utimate == limit - 1L && include)
                    continue;
                int runIndex = formatter.getListIndex(run);
                if (index != runIndex || runIndex < 0) {
                    CellCursor.release(last);
                    return false;
                }
            }
            CellCursor.release(last);
        }

        Object obj = Dispatch.get(doc.getDocument(), 52, index);
        if (obj == null) {
            return false;
        }
        return !((ParagraphStub) obj).isFlagBit6();
    }

    public static Object getListText(DocumentModel doc, int index) {
        if (index < 0) {
            return "";
        }

        CellFormat formatter = doc.getEditor();

        AttributeSet2 attrs = new AttributeSet2(formatter.getData(index));
        int selectionIndex = formatter.getListIndex(attrs);
        byte level = (selectionIndex < 0) ? -1 : formatter.getListLevel(attrs);
        if (!BorderUtil.isValidLevel(doc, selectionIndex, level)) {
            return "";
        }
        return getLabelObject(doc, selectionIndex, level, formatter.getLevelPositions(attrs, level));
    }

    public static int getListIndex(DocumentModel doc, int index) {
        if (index < 0) {
            return -1;
        }

        CellFormat formatter = doc.getEditor();

        AttributeSet2 attrs = new AttributeSet2(formatter.getData(index));
        int sprmIndex = formatter.getListIndex(attrs);
        byte level = (sprmIndex < 0) ? -1 : formatter.getListLevel(attrs);
        if (sprmIndex >= 0 && level >= 0) {
            return sprmIndex;
        }
        return -1;
    }

    protected static int findListIndexForStyles(DocumentModel doc, Paragraph[] styles) {
        CellFormat formatter = doc.getEditor();
        int size = styles.length;
        int[] bulletInts = new int[size];
        for (int i = 0; i < size; i++) {
            bulletInts[i] = styles[i].getSequence();
        }

        for (int i = 0; i < size; i++) {
            if (bulletInts[i] >= 0) {
                AttributeSet2 attrs = new AttributeSet2(formatter.getData(bulletInts[i]));
                int sprmIndex = formatter.getListIndex(attrs);
                byte level = (sprmIndex < 0) ? -1 : formatter.getListLevel(attrs);
                if (sprmIndex >= 0 && level >= 0) {
                    ParagraphStub stub = (ParagraphStub) Dispatch.get(doc.getDocument(), 52, sprmIndex);
                    if (stub != null) {
                        if ((stub.isFlagBit6() ? 1 : 9) != size) {
                            return -1;
                        }
                        Paragraph style = (Paragraph) Dispatch.get(doc.getDocument(), 53 + i, sprmIndex);
                        if (style != null) {
                            return (style.getSequence() == bulletInts[i]) ? sprmIndex : -1;
                        }
                        return -1;
                    }
                    return -1;
                }
            }
        }
        return -1;
    }

    protected static void resetStyle(ParagraphStub stub, Paragraph style, byte level) {
        if (stub != null) {
            stub.setFlagBit6(true);
            stub.setLowNibble((byte) 4);
        }

        if (style != null) {
            style.setAlignment((byte) 0);
            style.setAlignPositionValue(0.0F);
            style.setIndentValue(0.0F);
            style.setTabOffsetValue(0.0F);
            style.setSequence(-1);
            style.setLegal(false);
            style.setRestart(true);
            style.setRestartLevel((byte) 0);
            replaceLevelChar(style, level, (byte) 0);
        }
    }

    protected static void replaceLevelChar(Paragraph style, byte oldLevel, byte level) {
        byte[] indexArray = style.getRawBytes();
        char[] buffer = style.getText();
        if (indexArray == null || indexArray[0] == 0 || buffer == null || buffer.length == 0) {
            return;
        }
        int offset = -1;
        int end = -1;
        int start = -1;
        int i = 0;
        while (i < 9) {
            if (indexArray[i] <= 0 || offset != -1 || buffer[indexArray[i] - 1] != oldLevel) {
                i++;
                continue;
            }
            offset = (i == 0) ? 0 : indexArray[i] - 1;
            start = indexArray[i] - offset;
            if (i + 1 < 9 && indexArray[i + 1] > 0) {
                end = indexArray[i + 1] - 1;
            }
            break;
        }

        byte[] tempIndexes = new byte[9];
        if (offset == -1) {
            style.setRawBytes(tempIndexes);
            style.setText(null);
            return;
        }

        int limit = end == -1 ? buffer.length : end;
        char[] tempNumChars = new char[limit - offset];
        System.arraycopy(buffer, offset, tempNumChars, 0, limit - offset);
        tempIndexes[0] = (byte) start;
        tempNumChars[tempIndexes[0] - 1] = (char) level;
        style.setRawBytes(tempIndexes);
        style.setText(tempNumChars);
    }

    public static boolean isListItem(DocumentModel doc, CellFormat formatter, TextRun prop) {
        return EditorHelper.isValidGroup(doc, prop == null ? -1 : formatter.getListIndex(prop));
    }

    public static boolean hasListIndex(DocumentModel doc, int index) {
        if (index < 0) {
            return false;
        }

        CellFormat formatter = doc.getEditor();

        AttributeSet2 attrs = new AttributeSet2(formatter.getData(index));
        int sprmIndex = formatter.getListIndex(attrs);
        byte level = (sprmIndex < 0) ? -1 : formatter.getListLevel(attrs);
        if (sprmIndex >= 0 && level >= 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isNumberedFlag(TextEditor editor, DocumentModel doc, CellFormat formatter, TextRun prop) {
        if (doc == null || formatter == null || prop == null) {
            return false;
        }

        int index = formatter.getListIndex(prop);
        if (index < 0)
            return false;

        byte level = formatter.getListLevel(prop);
        boolean ret = false;
        if (DocumentHelper2.isLocked(doc)) {
            ret = shouldShowLabel(doc, prop, editor, null, index, level, true);
        }
        if (!ret)
            return false;

        Paragraph style = getLevelStyle(doc, index, level);
        if (style == null) {
            return false;
        }

        if (style.getKind() != 23) {
            return true;
        } else {
            return false;
        }
    }

    public static Float getCustomIndent(DocumentModel doc, TextRun prop) {
        CellFormat formatter = doc.getEditor();
        int index = formatter.getListIndex(prop);
        byte level = (index < 0) ? -1 : formatter.getListLevel(prop);
        if (BorderUtil.isValidLevel(doc, index, level)) {
            Paragraph style = getLevelStyle(doc, index, level);
            if (style == null) {
                return null;
            }
            if (style.getLowBits() == 0 && !style.isFlagBit2()) {
                float result = style.getTabOffsetValue();
                float[] tabs = formatter.getTabStops(prop);
                if (tabs != null) {
                    for (int i = 0; i < tabs.length; i++) {
                        if (Math.abs(result - tabs[i]) < 1.0F) {
                            return null;
                        }
                    }
                }
                return new Float(result);
            }
        }
        return null;
    }

    public static float getMinIndent(DocumentModel doc, int index, byte level) {
        Paragraph style = getLevelStyle(doc, index, level);
        if (style == null) {
            return 0.0F;
        }
        return Math.min(style.getAlignPositionValue(), style.getIndentValue());
    }

    public static float getIndentDiff(DocumentModel doc, int index, byte level) {
        Paragraph style = getLevelStyle(doc, index, level);
        if (style == null) {
            return 0.0F;
        }
        return style.getAlignPositionValue() - style.getIndentValue();
    }

    protected static float getLeftIndent(DocumentModel doc, CellFormat formatter, TextRun prop) {
        float result = formatter.getMeasure(prop);
        if (result != 0.0F && formatter.hasFlagBit(prop)) {
            result *= FlagUtil.getCharUnit(doc, prop.getStart(doc));
        }
        return result;
    }

    protected static float getRightIndent(DocumentModel doc, CellFormat formatter, TextRun prop) {
        float result = formatter.getHangingIndent(prop);
        if (result > 0.0F) {
            if (result != 0.0F && formatter.isHangingInChars(prop)) {
                result *= LayoutUtils.getLineUnit(doc, prop.getStart(doc));
            }
        } else {
            result = 0.0F;
        }

        return result;
    }

    protected static float getIndentFor(DocumentModel doc, CellFormat formatter, TextRun prop, boolean withHanging) {
        return computeIndent(doc, formatter, prop, prop.getStart(doc), withHanging);
    }

    protected static float computeIndent(DocumentModel doc, CellFormat formatter, CellRef prop, long start,
            boolean withHanging) {
        float result = formatter.getMeasure(prop);

        if (result != 0.0F && formatter.hasFlagBit(prop)) {
            result *= FlagUtil.getCharUnit(doc, start);
        }

        if (withHanging) {
            float hanging = formatter.getHangingIndent(prop);
            if (hanging > 0.0F) {
                if (hanging != 0.0F && formatter.isHangingInChars(prop)) {
                    hanging *= LayoutUtils.getLineUnit(doc, start);
                }
            } else {
                hanging = 0.0F;
            }

            return DlgUtility.roundUnit(hanging + result);
        }

        return DlgUtility.roundUnit(result);
    }

    public static AttributeSet2 getParagraphAttrs(DocumentModel doc, int index, byte level, TextRun run) {
        return getParagraphAttrsForItem(doc, run, getLevelStyle(doc, index, level));
    }

    public static AttributeSet2 getParagraphAttrsForItem(DocumentModel doc, TextRun run, Paragraph defaultStyle) {
        boolean numberingMode = isNumberingMode(doc.getDocType());

        TextRun prop;
        if (numberingMode) {
            prop = doc.getLeafElement(run.getStart(doc));
        } else {
            prop = doc.getLeafElement(run.getEnd(doc) - 1L);
        }
        return buildMergedAttributes(doc, prop, defaultStyle, numberingMode);
    }

    public static AttributeSet2 buildListAttributes(DocumentModel doc, CellRef prop, Paragraph defaultStyle,
            int styleIndex) {
        CellFormat formatter = doc.getEditor();
        AttributeSet2 attrs = new AttributeSet2(formatter.getAttrsAt(formatter.getStyleAttrIndex(styleIndex)));
        formatter.setHidden(attrs, false);
        formatter.setUnderline(attrs, 0);
        formatter.setStrike(attrs, false);
        formatter.setCharBorder(attrs, null);
        if (defaultStyle.getKind() == 23) {
            formatter.setBold(attrs, 0);
        }
        if (SprmUtil.hasSprm(prop, 106, doc)) {
            formatter.setFontName(attrs, formatter.getFontName(prop));
        }
        if (SprmUtil.hasSprm(prop, 107, doc)) {
            formatter.setAsianFontName(attrs, formatter.getAsianFontName(prop));
        }
        short[] styleAttrs = defaultStyle != null ? defaultStyle.getExtraData() : null;
        if (styleAttrs != null && styleAttrs.length > 0) {
            boolean hasAscii = SprmUtil.contains(styleAttrs, 106);
            boolean hasEastAsia = SprmUtil.contains(styleAttrs, 107);
            boolean hasComplex = SprmUtil.contains(styleAttrs, 108);
            if (hasAscii || hasEastAsia || hasComplex) {
                AttributeSet2 styleSet = new AttributeSet2(styleAttrs);
                if (hasAscii) {
                    formatter.setFontName(attrs, formatter.getFontName(styleSet));
                }
                if (hasEastAsia) {
                    formatter.setAsianFontName(attrs, formatter.getAsianFontName(styleSet));
                }
                if (hasComplex) {
                    formatter.setComplexFontName(attrs, formatter.getComplexFontName(styleSet));
                }
            }
        }
        return attrs;
    }

    public static AttributeSet2 buildMergedAttributes(DocumentModel doc, CellRef prop, Paragraph defaultStyle,
            boolean ignoreIndent) {
        return mergeStyleAttributes(doc, buildBaseAttributes(doc, prop, ignoreIndent), defaultStyle);
    }

    public static AttributeSet2 buildBaseAttributes(DocumentModel doc, CellRef prop, boolean ignoreIndent) {
        CellFormat formatter = doc.getEditor();

        AttributeSet2 attrs = TextEditUtil.getParagraphAttrs(doc, prop);
        formatter.setHidden(attrs, false);
        formatter.setUnderline(attrs, 0);
        formatter.setUnderlineColor(attrs, null);
        formatter.setStrike(attrs, false);
        formatter.setCharBorder(attrs, null);
        if (ignoreIndent) {
            formatter.setSpacing(attrs, 0);
            formatter.setRaise(attrs, 0);
        }

        return attrs;
    }

    public static AttributeSet2 mergeStyleAttributes(DocumentModel doc, AttributeSet2 sprmAttrs, Paragraph style) {
        CellFormat formatter = doc.getEditor();
        boolean resetFontStyle = style != null ? style.getKind() == 23 : true;
        if (resetFontStyle) {
            formatter.setBold(sprmAttrs, 0);
            formatter.setItalic(sprmAttrs, 0);
        }

        short[] styleAttrs = style != null ? style.getExtraData() : null;
        if (styleAttrs != null) {
            short[] sprms = sprmAttrs.getRawAttributes(doc);
            if (isShapeTextType(doc.getDocType()) && SprmUtil.contains(styleAttrs, -303)) {
                sprms = SprmUtil.remove(sprms, -7);
            }
            sprmAttrs = new AttributeSet2(SprmUtil.merge(sprms, styleAttrs));
        }

        return sprmAttrs;
    }

    public static Image loadImage(String uri, boolean network) {
        if (uri == null) {
            return null;
        }

        ImageIcon icon = loadIcon(uri, network);
        if (icon != null) {
            Image image = icon.getImage();
            if (image.getWidth(null) > 0 && image.getHeight(null) > 0) {
                return image;
            }
        }
        return null;
    }

    public static ImageIcon loadIcon(String imgName, boolean network) {
        if (imgName == null) {
            return null;
        }

        ImageIcon result = (ImageIcon) iconCache.get(imgName);
        if (result != null) {
            return result;
        }

        String path = imgName.replace(File.separatorChar, '/');
        if (path.indexOf('\\') != -1) {
            path = path.replace('\\', '/');
        }

        if (!network) {
            path = AppPaths.getBasePath().replace(File.separatorChar, '/') + path;
        }

        boolean mask = path.indexOf('|') != -1;

        if (network) {
            BufferedImage image;
            if (mask) {
                image = ImageUtils.loadImageFor(path, false, null, false);
            } else {
                image = ImageUtils.loadImageFor(path, false, null, false);
            }
            result = image != null ? new ImageIcon(image) : new ImageIcon(path);
        } else if (mask) {
            result = new ImageIcon(ImageUtils.loadImageFor(path, false, null, false));
        } else {
            result = new ImageIcon(path);
        }

        iconCache.put(imgName, result);
        return result;
    }

    public static String getListPrefix(TextEditor editor, TextRun prop, CharStyle charStyle) {
        DocumentModel doc = editor.getDocument();
        CellFormat formatter = doc.getEditor();
        if (formatter.isListRemoved(prop))
            return null;

        int index = formatter.getListId(prop);
        byte level = formatter.getListLevel(prop);
        boolean ret = false;
        if (DocumentHelper2.isLocked(doc)) {
            ret = shouldShowLabel(doc, prop, editor, charStyle, index, level, false);
        }
        if (!ret) {
            return null;
        }

        int[] arrPosition = formatter.getLevelPositions(prop, level);
        formatter.getLevelStarts(prop, level);

        Object txt = getLabelObject(doc, index, level, arrPosition);

        if (txt != null) {
            String str = "";
            if (txt instanceof String) {
                str = (String) txt;
            }

            byte align = getLevelStyle(doc, index, level).getLowBits();
            if (align == 0) {
                str = str.concat("\t");
            } else if (align == 1) {
                str = str.concat(" ");
            }
            return str;
        }
        return null;
    }

    public static Object getLabelObject(DocumentModel doc, int index, byte level, int[] arrPosition) {
        return buildLabel(doc, index, level, arrPosition, false, null);
    }

    public static Object getLabelObjectWithIndexes(DocumentModel doc, int index, byte level, int[] arrPosition,
            int[] matchIndex) {
        return buildLabel(doc, index, level, arrPosition, false, matchIndex);
    }

    public static Object buildLabel(DocumentModel doc, int index, byte level, int[] arrPosition, boolean isTabText,
            int[] matchIndex) {
        ParagraphStub stub = (ParagraphStub) Dispatch.get(doc.getDocument(), 52, index);
        if (stub == null) {
            return null;
        }
        int levelCount = stub.isFlagBit6() ? 1 : 9;
        if (level < 0 || level > levelCount - 1) {
            return null;
        }

        Paragraph[] arr = new Paragraph[levelCount];
        for (int i = 0; i < levelCount; i++) {
            arr[i] = (Paragraph) Dispatch.get(doc.getDocument(), 53 + i, index);
        }

        byte alignment = arr[level].getLowBits();
        Image picture = arr[level].getImage();
        if (picture != null) {
            return picture;
        }

        if (arr[level].isWrapped()) {
            Image loaded = loadImage(arr[level].getPicturePath(), arr[level].isAutoPicture());
            if (isTabText) {
                String str1 = " ";
                if (alignment == 0) {
                    str1 = str1.concat("\t");
                } else if (alignment == 1) {
                    str1 = str1.concat(" ");
                }
                return str1;
            }

            if (loaded != null) {
                return loaded;
            }
            return String.valueOf(arr[level].getText());
        }

        if (arrPosition == null) {
            arrPosition = new int[9];
        }

        String str = buildNumberString(arr, level, arrPosition, false, matchIndex);
        if (isTabText) {
            if (alignment == 0) {
                str = str.concat("\t");
            } else if (alignment == 1) {
                str = str.concat(" ");
            }
        }

        return str;
    }

    private static String buildNumberString(Paragraph[] arr, byte level, int[] arrPosition, boolean oneText,
            int[] matchIndex) {
        byte[] bArray = arr[level].getRawBytes();
        char[] buffer = arr[level].getText();
        if (bArray != null && bArray[0] >= 1 && buffer != null && buffer.length != 0) {
            char ref = buffer[bArray[0] - 1];
            if (ref > arr.length - 1) {
                return String.valueOf(buffer);
            }

            boolean legal = arr[level].isLegal();

            StringBuffer sbuf = new StringBuffer();
            if (!oneText) {
                sbuf.append(buffer, 0, bArray[0] - 1);
            }

            byte type = arr[ref].getKind();
            if (type != 127) {
                if (legal && type != 22) {
                    type = 0;
                }
                FontProvider.appendNumber(
                        (matchIndex != null && matchIndex[ref] != -1 ? matchIndex[ref] : arr[ref].getStartNumber())
                                + arrPosition[ref],
                        type, sbuf);
            }

            byte start = bArray[0];
            for (int i = 1; i < level + 1 && bArray[i] > 0; i++) {
                sbuf.append(buffer, bArray[i - 1], bArray[i] - bArray[i - 1] - 1);
                char levelRef = buffer[bArray[i] - 1];
                byte levelType = arr[levelRef].getKind();
                if (levelType != 127) {
                    if (legal && levelType != 22) {
                        levelType = 0;
                    }
                    FontProvider.appendNumber((matchIndex != null && matchIndex[levelRef] != -1 ? matchIndex[levelRef]
                            : arr[levelRef].getStartNumber()) + arrPosition[levelRef], levelType, sbuf);
                }
                start = bArray[i];
            }

            if (!oneText && start < buffer.length) {
                sbuf.append(buffer, start, buffer.length - start);
            }

            return sbuf.toString();
        }
        return String.valueOf(buffer);
    }

    public static void replaceMarkerChar(Paragraph style, byte oldLevel, byte level) {
        byte[] indexArray = style.getRawBytes();
        char[] buffer = style.getText();
        if (buffer == null || buffer.length == 0 || indexArray == null) {
            return;
        }

        int startIndex = indexArray[0] - 1;
        if (startIndex < 0) {
            return;
        }

        if (buffer[startIndex] == oldLevel) {
            buffer[startIndex] = (char) level;
            style.setText(buffer);
        }
    }

    public static char shiftDigit(char c, boolean alternateCulture) {
        return (char) (alternateCulture ? c - '0' : c + '0');
    }

    public static String getListLabel(DocumentModel doc, CellFormat formatter, TextRun prop, int captionMode) {
        int index = formatter.getListIndex(prop);
        byte level = (index < 0) ? -1 : formatter.getListLevel(prop);
        if (index < 0 || level < 0) {
            return captionMode == 1 ? "0" : "";
        }

        int levelCount = ((ParagraphStub) Dispatch.get(doc.getDocument(), 52, index)).isFlagBit6() ? 1 : 9;
        if (level > levelCount - 1) {
            return captionMode == 1 ? "0" : "";
        }

        Paragraph[] arr = new Paragraph[levelCount];
        for (int i = 0; i < levelCount; i++) {
            arr[i] = (Paragraph) Dispatch.get(doc.getDocument(), 53 + i, index);
        }

        if (arr[level].getKind() == 23) {
            if (captionMode == 1) {
                return "0";
            }
            if (captionMode == 3) {
                return "";
            }
        }

        if (arr[level].isWrapped() && captionMode == 2) {
            return String.valueOf(getPictureBulletChar());
        }

        int[] arrPosition = formatter.getLevelPositions(prop, level);
        if (arrPosition == null) {
            arrPosition = new int[9];
        }
        int[] matchIndex = formatter.getLevelStarts(prop, level);

        if (captionMode != 1 && captionMode != 3) {
            return buildNumberString(arr, level, arrPosition, false, matchIndex);
        }
        return buildNumberString(arr, level, arrPosition, true, matchIndex);
    }

    public static String getListLabelWithOptions(DocumentModel doc, CellFormat formatter, TextRun prop,
            int captionMode, long referenceTo, boolean applyDisplayFilter) {
        if (captionMode != 5 && captionMode != 4 && captionMode != 6) {
            return getListLabel(doc, formatter, prop, captionMode);
        }

        int index = formatter.getListIndex(prop);
        byte level = (index < 0) ? -1 : formatter.getListLevel(prop);
        if (index < 0 || level < 0) {
            return "";
        }

        ParagraphStub stub = (ParagraphStub) Dispatch.get(doc.getDocument(), 52, index);
        int levelCount = stub.isFlagBit6() ? 1 : 9;
        if (level > levelCount - 1) {
            return "";
        }

        Paragraph[] arr = new Paragraph[levelCount];
        for (int i = 0; i < levelCount; i++) {
            arr[i] = (Paragraph) Dispatch.get(doc.getDocument(), 53 + i, index);
        }

        if (arr[level].isWrapped() && captionMode == 5) {
            return String.valueOf(getPictureBulletChar());
        }

        int[] arrPosition = formatter.getLevelPositions(prop, level);
        if (arrPosition == null) {
            arrPosition = new int[9];
        }
        int[] matchIndex = formatter.getLevelStarts(prop, level);

        if (captionMode == 4) {
            return buildLabelWithFlags(doc, formatter, prop, index, stub.getParentIndex(), arr, level, arrPosition,
                    referenceTo, applyDisplayFilter);
        }
        if (captionMode == 6) {
            return buildLabelWithFlags(doc, formatter, prop, index, stub.getParentIndex(), arr, level, arrPosition,
                    -1L, applyDisplayFilter);
        }
        return stripTrailingDot(applyDisplayFilter ? buildPlainLabel(arr, level, arrPosition)
                : buildNumberString(arr, level, arrPosition, false, matchIndex));
    }

    private static String stripTrailingDot(String str) {
        int num = str.length();
        if (num > 0 && str.charAt(num - 1) == '.') {
            return num == 1 ? "0" : str.substring(0, num - 1);
        }
        return str;
    }

    private static String buildPlainLabel(Paragraph[] arr, byte level, int[] arrPosition) {
        byte[] bArray = arr[level].getRawBytes();
        char[] buffer = arr[level].getText();
        if (bArray != null && bArray[0] >= 1 && buffer.length != 0) {
            boolean legal = arr[level].isLegal();

            StringBuffer sbuf = new StringBuffer();
            int readyId = 0;
            for (int i = 0; i < buffer.length; i++) {
                if (readyId < 9 && bArray[readyId] - 1 == i) {
                    char ref = buffer[i];
                    byte type = arr[ref].getKind();
                    if (type != 127) {
                        if (legal && type != 22) {
                            type = 0;
                        }
                        FontProvider.appendNumber(arr[ref].getStartNumber() + arrPosition[ref], type, sbuf);
                    }
                    readyId++;
                } else if (FontUtils.isPunctuation(buffer[i])) {
                    sbuf.append(buffer[i]);
                }
            }

            return sbuf.toString();
        }
        return String.valueOf(buffer);
    }

    private static String buildLabelWithFlags(DocumentModel doc, CellFormat formatter, TextRun prop, int index,
            int parentIndex, Paragraph[] arr, byte level, int[] arrPosition, long referenceTo,
            boolean applyDisplayFilter) {
        byte[] flags = computeLabelFlags(doc, formatter, prop, index, parentIndex, arr, level, arrPosition,
                referenceTo);

        boolean isStandardParagraph = arr[level].getKind() != 23;

        StringBuffer sbuf = new StringBuffer();
        for (byte i = 0; i < level + 1; i++) {
            if (flags[i] == 1) {
                appendLevelText(arr, i, sbuf, arrPosition, isStandardParagraph, applyDisplayFilter);
            }
        }
        return stripTrailingDot(sbuf.toString());
    }

    private static byte[] computeLabelFlags(DocumentModel doc, CellFormat formatter, TextRun prop, int index,
            int parentIndex, Paragraph[] arr, byte level, int[] arrPosition, long referenceTo) {
        byte[] flags = markLevelDependencies(arr, level, new byte[level + 1]);
        boolean isStandardParagraph = arr[level].getKind() != 23;
        byte nextVisibleLevel = findNextSetIndex(flags, 0);
        boolean noReference = referenceTo == -1L;
        int showIndex = 0;
        if (nextVisibleLevel >= 0) {
            TextRun tempProp = null;
            if (!noReference) {
                tempProp = findItemForLevel(doc, referenceTo, index, true);
            }
            if (tempProp != null) {
                byte anaLevel = formatter.getListLevel(tempProp);
                int[] anaPosition = formatter.getLevelPositions(tempProp, anaLevel);
                // Levels shared with the referenced item are not repeated.
                for (int k = 0; k < Math.min(level, anaLevel) + 1 && (anaPosition[k] == arrPosition[k] && k != level); k++) {
                    flags[k] = -1;
                    showIndex = k + 1;
                }
                nextVisibleLevel = findNextSetIndex(flags, showIndex);
                if (nextVisibleLevel < 0) {
                    return flags;
                }
            }

            byte[] markers = computeMarkers(doc, formatter, prop, index, parentIndex, nextVisibleLevel, noReference);
            if (flags[nextVisibleLevel] != -1) {
                if (markers[nextVisibleLevel] == 1) {
                    if (arr[nextVisibleLevel].getKind() == 23) {
                        flags[nextVisibleLevel] = 1;
                    } else if (isStandardParagraph) {
                        flags = markLevelDependencies(arr, nextVisibleLevel, flags);
                    }
                } else {
                    flags[nextVisibleLevel] = nextVisibleLevel == level ? (byte) 1 : (byte) -1;
                }
            }
            byte next;
            while ((next = findNextSetIndex(flags, showIndex)) >= 0) {
                if (markers[next] == 1 && flags[next] != -1) {
                    if (arr[next].getKind() == 23) {
                        flags[next] = 1;
                        continue;
                    }
                    if (isStandardParagraph) {
                        flags = markLevelDependencies(arr, next, flags);
                    }
                    continue;
                }
                flags[next] = -1;
            }
            return flags;
        }
        return flags;
    }

    private static byte findNextSetIndex(byte[] flags, int fromIndex) {
        if (flags == null)
            return -1;
        for (int i = fromIndex; i < flags.length; i++) {
            if (flags[i] != 0) {
                return i == fromIndex ? (byte) -1 : (byte) (i - 1);
            }
        }
        return -1;
    }

    private static void appendLevelText(Paragraph[] arr, byte level, StringBuffer sbuf, int[] arrPosition,
            boolean isStandardParagraph, boolean applyDisplayFilter) {
        byte[] bArray = arr[level].getRawBytes();
        char[] buffer = arr[level].getText();
        if (bArray != null && bArray[0] >= 1 && buffer.length != 0) {
            boolean legal = arr[level].isLegal();

            if (!applyDisplayFilter) {
                sbuf.append(buffer, 0, bArray[0] - 1);
                char ref = buffer[bArray[0] - 1];
                byte type = arr[ref].getKind();
                if (type != 127) {
                    if (isStandardParagraph) {
                        if (legal && type != 22) {
                            type = 0;
                        }
                        FontProvider.appendNumber(arr[ref].getStartNumber() + arrPosition[ref], type, sbuf);
                    } else {
                        sbuf.append(ref == '\0' ? "0" : " ");
                    }
                }

                byte start = bArray[0];
                for (int i = 1; i < level + 1 && bArray[i] > 0; i++) {
                    sbuf.append(buffer, bArray[i - 1], bArray[i] - bArray[i - 1] - 1);
                    char levelRef = buffer[bArray[i] - 1];
                    if (isStandardParagraph) {
                        byte levelType = arr[levelRef].getKind();
                        if (levelType != 127) {
                            if (legal && levelType != 22) {
                                levelType = 0;
                            }
                            FontProvider.appendNumber(arr[levelRef].getStartNumber() + arrPosition[levelRef], levelType,
                                    sbuf);
                        }
                    } else {
                        sbuf.append(levelRef == '\0' ? "0" : " ");
                    }
                    start = bArray[i];
                }

                if (start < buffer.length) {
                    sbuf.append(buffer, start, buffer.length - start);
                }
                return;
            }
            int readyId = 0;
            for (int i = 0; i < buffer.length; i++) {
                if (readyId < 9 && bArray[readyId] - 1 == i) {
                    char ref = buffer[i];
                    byte type = arr[ref].getKind();
                    if (isStandardParagraph) {
                        if (type != 127) {
                            if (legal && type != 22) {
                                type = 0;
                            }
                            FontProvider.appendNumber(arr[ref].getStartNumber() + arrPosition[ref], type, sbuf);
                        }
                    } else {
                        sbuf.append(ref == '\0' ? "0" : " ");
                    }
                    readyId++;
                } else if (FontUtils.isPunctuation(buffer[i])) {
                    sbuf.append(buffer[i]);
                }
            }
            return;
        }
        sbuf.append(buffer);
    }

    private static byte[] markLevelDependencies(Paragraph[] arr, byte level, byte[] flags) {
        byte[] bArray = arr[level].getRawBytes();
        char[] buffer = arr[level].getText();
        flags[level] = 1;
        if (bArray != null && bArray[0] > 0 && buffer.length > 0) {
            for (int i = 0; i < level + 1 && bArray[i] > 0; i++) {
                char ref = buffer[bArray[i] - 1];
                if (ref != level) {
                    flags[ref] = -1;
                }
            }
            return flags;
        }
        return flags;
    }

    public static boolean isListBreak(DocumentModel doc, short[] sprms) {
        int val = doc.getEditor().getAttrValue(sprms, -311);
        if (val != 1 && val != -48) {
            return false;
        } else {
            return true;
        }
    }

    protected static int getBreakType(DocumentModel doc, TextRun prop, long pos, long length) {
        if (prop != null && length - pos <= 1L) {
            if (isListBreak(doc, prop.getRawAttributes(doc))) {
                return 0;
            }
            return 1;
        }
        return 1;
    }

    private static boolean isBoundaryPosition(DocumentModel doc, TextRun prop) {
        if (prop == null) {
            return false;
        }

        if (isListBreak(doc, prop.getRawAttributes(doc))) {
            return true;
        }

        long runStart = prop.getStart(doc);
        long end = prop.getEnd(doc);
        if (end - runStart == 1L) {
            if (doc.getText(runStart, 1L).charAt(0) == '\f') {
                return true;
            }
            if (TableHelper.isSectionBreak(runStart, doc)) {
                return true;
            }
        }

        if (isPureListRange(doc, runStart, end)) {
            return true;
        }

        if (!doc.getEditor().isShapeText() && EditorHelper.getStyleIndex(runStart) != 5) {
            return false;
        }

        return false;
    }

    protected static int computeBreak(DocumentModel doc, TextRun prop, long current, long utmat,
            boolean stopAtEachLine, TextRun next, int preferred, int[] others, int type) {
        if (prop == null) {
            return 1;
        }
        long count = utmat - current;

        if (isListBreak(doc, prop.getRawAttributes(doc))) {
            return 0;
        }

        if (count == 1L && TableHelper.isSectionBreak(current, doc)) {
            return 0;
        }

        AttrStyleManager atrr = (AttrStyleManager) doc.getEditor();
        long textCount = count == 1L ? 0 : -1;
        CellCursor tab = (current < 0L) ? null : doc.obtainCursor(current);
        CellCursor last = tab;
        boolean isHide = EditorHelper.getStyleIndex(current) == 5;
        boolean pure = true;
        if (stopAtEachLine && !pure) {
            stopAtEachLine = false;
        }

        boolean showBlank = false;
        boolean showCR = false;
        boolean showTabOnly = false;
        if (others != null) {
            showBlank = others[0] == 6;
            showCR = others[2] == 6;
            showTabOnly = others[4] == 6;
        }

        while (tab != null && tab.getStart() < utmat) {
            TextRun run = tab.getRun();
            tab = tab.next();
            last = (tab != null) ? tab : last;
            char[] buffer = ((TextFragment) run).getChars();
            if (textCount == 0L) {
                for (int i = 0; i < buffer.length; i++) {
                    if (buffer[i] != '\f') {
                        textCount += 1L;
                        break;
                    }
                }
                if (textCount == 0L) {
                    CellCursor.release(last);
                    return 0;
                }
            } else if (buffer.length == 1 && buffer[0] == '\b') {
                continue;
            }
            char endChar = buffer[buffer.length - 1];
            boolean lineEnd = stopAtEachLine && (endChar == '\r' || endChar == '\n');
            if (!pure && !lineEnd) {
                continue;
            }

            int[] modeArr = atrr.getBreakMarks(run);
            if (modeArr != null && modeArr.length != 0 && !atrr.isShapeText()) {
                if (!pure && !lineEnd) {
                    continue;
                }
                int mode = modeArr != null && modeArr.length != 0
                        ? checkBreakKind(doc, atrr, modeArr, type, showBlank, showCR, showTabOnly)
                        : 0;
                if (mode == 2) {
                    if (lineEnd) {
                        CellCursor.release(last);
                        return 3;
                    }
                    continue;
                }
                if (mode == 0) {
                    if (lineEnd && !atrr.isShapeText()) {
                        boolean showEnd = false;
                        if (next != null && preferred == -2) {
                            preferred = computeBreak(doc, next, next.getStart(doc), current, stopAtEachLine, null, -2,
                                    others, type);
                            if (preferred == 2) {
                                showEnd = true;
                            }
                            if (!showEnd) {
                                pure = false;
                            }
                            continue;
                        }
                    }
                    pure = false;
                }
                continue;
            }
            boolean nextPure = false;
            if (lineEnd && !atrr.isShapeText()) {
                if (next != null && preferred == -2) {
                    preferred = computeBreak(doc, next, next.getStart(doc), current, stopAtEachLine, null, -2, others,
                            type);
                }
                if (preferred == 2) {
                    nextPure = true;
                }
            }
            if (!nextPure) {
                pure = false;
                continue;
            }
            if (pure) {
                CellCursor.release(last);
                return 4;
            }
        }

        CellCursor.release(last);
        if (pure) {
            return 2;
        }
        if (textCount == 0L) {
            return 0;
        }
        return 1;
    }

    protected static int checkBreakKind(DocumentModel doc, CellFormat formatter, int[] modeArr, int type,
            boolean hasEndLine, boolean hasEndCol, boolean hasEndRow) {
        for (int j = modeArr.length - 3; j >= 0; j -= 4) {
            int mark = modeArr[j];
            if (mark == 1) {
                if (hasEndLine || type == 2 || type == 3) {
                    return 2;
                }
            } else if (mark == 2) {
                if (hasEndCol || type == 0 || type == 1) {
                    return 2;
                }
            } else if (mark != 12) {
                return 0;
            }
        }
        return 0;
    }

    public static boolean isWholeParagraph(DocumentModel doc, long pos, long len) {
        TextRun run = doc.getParagraphElement(pos);
        if (run == null) {
            return false;
        }

        if (run.getStart(doc) != pos)
            return false;

        CellFormat formatter = doc.getEditor();
        long runLength = run.getLength(doc);
        if (pos == len) {
            if (formatter.getListIndex(run) < 0)
                return false;
            if (pos == ParagraphBounds.getParagraphStart(doc, pos) && Searcher.isInTable(doc, pos))
                return false;

            if (runLength == 1L) {
                return true;
            }
            CellCursor tab = (pos < 0L) ? null : doc.obtainCursor(pos);
            CellCursor last = tab;
            if (tab != null && tab.getRun() != null) {
                tab.getRun();
                boolean hasNotSpace = false;
                while (true) {
                    TextRun runTab = (tab != null) ? tab.getRun() : null;
                    if (runTab == null || run != tab.getParent()) {
                        break;
                    }

                    if (!hasNotSpace) {
                        char[] buffer = ((TextFragment) runTab).getChars();
                        for (int i = 0; i < buffer.length; i++) {
                            if (buffer[i] != '\r' && buffer[i] != '\n' && buffer[i] != '\f' && buffer[i] != '\u000e'
                                    && buffer[i] != '\u000f' && !isSpace(buffer[i])) {
                                hasNotSpace = true;
                                break;
                            }
                        }
                    }
                    tab = tab.next();
                    last = (tab != null) ? tab : last;
                }
                CellCursor.release(last);
                return !hasNotSpace;
            }
            CellCursor.release(tab);
            return false;
        }
        long endRun = ParagraphBounds.getParagraphEnd(doc, len);
        TextRun tempRun = (len < pos + runLength) ? run : doc.getParagraphElement(Math.min(len, endRun - 1L));
        if (((tempRun == null) ? -1 : formatter.getListIndex(tempRun)) < 0 && formatter.getListIndex(run) < 0)
            return false;

        if (run == tempRun && pos != len)
            return true;
        if (len >= pos + runLength) {
            if (len == endRun)
                return true;
            long tempLength = tempRun.getLength(doc);
            if (len <= tempRun.getStart(doc) + tempLength - 1L)
                return true;
        }
        return false;
    }

    private static final boolean isPureListRange(DocumentModel doc, long start, long end) {
        CellFormat formatter = doc.getEditor();
        CellCursor tab = (start < 0L) ? null : doc.obtainCursor(start);
        CellCursor last = tab;
        boolean stopAtLineEnd = EditorHelper.getStyleIndex(start) != 5;

        int[] others = ((DocumentPane) doc).getListSettings().getBreakOptions();
        boolean showBlank = false;
        boolean showCR = false;
        boolean showTabOnly = false;
        if (others != null) {
            showBlank = others[0] == 6;
            showCR = others[2] == 6;
            showTabOnly = others[4] == 6;
        }

        int viewMode = doc.getViewMode();
        boolean result = true;
        while (tab != null && tab.getStart() < end) {
            TextRun run = tab.getRun();
            char[] buffer = ((TextFragment) run).getChars();
            char endChar = buffer[buffer.length - 1];
            boolean lineEnd = stopAtLineEnd && (endChar == '\r' || endChar == '\n');

            int[] modeArr = formatter.getBreakMarks(run);
            if (modeArr != null && modeArr.length != 0) {
                for (int j = modeArr.length - 3; j >= 0; j -= 4) {
                    int mark = modeArr[j];
                    if ((!showBlank && viewMode != 2 && viewMode != 3) || mark != 1) {
                        if ((!showCR && viewMode != 0 && viewMode != 1) || mark != 2) {
                            if (!showTabOnly || mark != 12) {
                                CellCursor.release(last);
                                return false;
                            }
                        } else if (start == tab.getStart() && end == tab.getEnd()) {
                            CellCursor.release(last);
                            return true;
                        }
                    } else if (lineEnd) {
                        CellCursor.release(last);
                        return true;
                    }
                }
                tab = tab.next();
                last = (tab != null) ? tab : last;
                continue;
            }
            result = false;
            tab = tab.next();
            last = (tab != null) ? tab : last;
        }

        CellCursor.release(last);
        return result;
    }

    private static byte[] computeMarkers(DocumentModel doc, CellFormat formatter, TextRun prop, int anaIndex,
            int anaParentIndex, byte nextVisible, boolean isBlockEnd) {
        byte[] flags = new byte[nextVisible + 1];

        long start = prop.getStart(doc);
        long areaBase = BitMaskUtil.getTypeBits(start);
        long current = start;
        long lineStart = doc.getAreaStart(start);
        if (current == areaBase) {
            return flags;
        }
        long utmat = current - 1L;
        if (flags[0] == 0 && lineStart <= utmat) {
            TextRun run = prop;
            int[] others = ((DocumentPane) doc).getListSettings().getBreakOptions();
            int viewMode = doc.getViewMode();
            CellCursor tab = (utmat < 0L) ? null : doc.paragraphCursor(utmat);
            CellCursor last = tab;
            while (tab != null && flags[0] == 0) {
                TextRun next = tab.getRun();
                long nextStart;
                if (next == null || (nextStart = tab.getStart()) < lineStart) {
                    break;
                }
                long runStart = run.getStart(doc);
                run = next;
                tab = tab.previous();
                last = (tab != null) ? tab : last;
                if (computeBreak(doc, next, nextStart, runStart, true, tab == null ? null : tab.getRun(), -2, others,
                        viewMode) != 1) {
                    continue;
                }

                int textIndex = formatter.getListIndex(next);
                byte textLevel = (textIndex < 0) ? -1 : formatter.getListLevel(next);
                if (textLevel > -1 && nextVisible >= textLevel && flags[textLevel] == 0
                        && matchesIndex(doc, textIndex, anaIndex, anaParentIndex)) {
                    flags[textLevel] = 1;
                }
            }

            CellCursor.release(last);
            return flags;
        }
        return flags;
    }

    private static TextRun findItemForLevel(DocumentModel doc, long pos, int listIndex, boolean isPrevious) {
        CellCursor tab = (pos < 0L) ? null : doc.paragraphCursor(pos);
        CellCursor last = tab;
        if (tab == null) {
            CellCursor.release(last);
            return null;
        }

        CellFormat formatter = doc.getEditor();
        while (tab != null) {
            TextRun run = tab.getRun();
            if (run == null) {
                break;
            }
            tab = isPrevious ? tab.previous() : tab.next();
            last = (tab != null) ? tab : last;
            if (listIndex == formatter.getListIndex(run)) {
                CellCursor.release(last);
                return run;
            }
        }

        CellCursor.release(last);
        return null;
    }

    protected static TextRun findNextItem(DocumentModel doc, long pos, int skipIndex, int anaIndex, int aIndex) {
        CellCursor tab = (pos < 0L) ? null : doc.paragraphCursor(pos);
        CellCursor last = tab;
        if (tab == null) {
            return null;
        }

        TextRun found = null;
        CellFormat formatter = doc.getEditor();
        while (tab != null) {
            TextRun run = tab.getRun();
            if (run == null) {
                break;
            }
            tab = tab.previous();
            last = (tab != null) ? tab : last;
            int index = formatter.getListIndex(run);
            if (skipIndex == index) {
                found = run;
                break;
            }
            if (aIndex == -1) {
                break;
            }
            if (index == aIndex) {
                found = run;
                break;
            }
        }

        CellCursor.release(last);
        return found;
    }

    protected static TextRun findItemAt(DocumentModel doc, long pos, int listIndex, int level, int altIndex) {
        CellCursor tab = (pos < 0L) ? null : doc.paragraphCursor(pos);
        CellCursor last = tab;
        if (tab == null) {
            return null;
        }

        TextRun kept = null;
        CellFormat formatter = doc.getEditor();
        if (tab != null) {
            TextRun run = tab.getRun();
            if (run != null) {
                CellCursor previous = tab.previous();
                last = (previous != null) ? previous : last;
                if (matchesIndex(doc, formatter.getListIndex(run), listIndex, altIndex)
                        && (level < 0 || level == formatter.getListLevel(run))) {
                    kept = run;
                }
            }
        }

        CellCursor.release(last);
        return kept;
    }

    public static boolean isNumberingMode(int docType) {
        if (!isShapeTextType(docType) && !isSheetTextType(docType)) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isShapeTextType(int docType) {
        if (docType != 10 && docType != 9 && docType != 8 && docType != 11 && docType != 14) {
            return false;
        } else {
            return true;
        }
    }

    protected static boolean isSheetTextType(int docType) {
        if (docType == 12) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isWordDocType(int docType) {
        if (docType > 5 && docType != 13) {
            return false;
        } else {
            return true;
        }
    }

    private static boolean canShowLabel(DocumentModel doc, TextRun prop, TextEditor edit, CharStyle style) {
        if (isShapeTextType(doc.getDocType())) {
            if (TableHelper.isSectionBreak(prop.getStart(doc), doc)) {
                return false;
            }
            if (!edit.isListVisible()) {
                return false;
            }
            return true;
        }
        return !isBoundaryPosition(doc, prop);
    }

    public static boolean shouldShowLabel(DocumentModel doc, TextRun prop, TextEditor editor, CharStyle charStyle,
            int index, byte level, boolean ignoreHidden) {
        boolean valid = BorderUtil.isValidLevel(doc, index, level);
        if (!valid) {
            return valid;
        }
        boolean show = canShowLabel(doc, prop, editor, charStyle);
        if (show && isWordDocType(doc.getDocType())) {
            boolean hidden = false;
            Paragraph style = getLevelStyle(doc, index, level);
            short[] sprms = style != null ? style.getExtraData() : null;
            if (sprms != null && sprms.length > 0 && SprmUtil.contains(sprms, -294)) {
                hidden = doc.getEditor().getAttrValue(sprms, -294) == 1;
            }
            if (hidden && !ignoreHidden) {
                if (charStyle != null && charStyle.trigger.kind == 27) {
                    show = false;
                } else if (charStyle != null) {
                    show = editor.getMainControl().getOptions().isAutoNumbering((DocumentPane) doc)
                            || editor.isAutoFormatting() || charStyle.forced;
                } else {
                    show = editor.getMainControl().getOptions().isAutoNumbering((DocumentPane) doc)
                            || editor.isAutoFormatting();
                }
            }
            if (charStyle != null && charStyle.trigger.kind == 27 && style != null && style.getKind() == 23) {
                show = false;
            }
        }
        return show;
    }

    private static char getPictureBulletChar() {
        return BulletDefaults.bulletChar;
    }

    public static void applyBullet(TextEditor editor, long pos, long len, String picPath, int type, short[] sprms,
            boolean isImageFile, float indent) {
        DocumentModel doc = editor.getDocument();
        CellFormat formatter = doc.getEditor();

        Paragraph style = BorderApplier.createBulletStyle(editor.getMainControl(), formatter, 1, picPath, type, sprms,
                isImageFile, indent);
        if (isImageFile) {
            ShapeSelectionCommand.applyState(editor, pos, len, style);
        } else {
            applyListStyle(editor, pos, len, style);
            doc.putUserData("AUTOFORMAT_LIST_WPS", null);
        }
    }

    public static void applyNumbering(TextEditor editor, long pos, long len, String bulletText, String suffix,
            int type, int startPosition, short[] sprms, boolean isUsedPunc, float indent) {
        DocumentModel doc = editor.getDocument();
        CellFormat formatter = doc.getEditor();
        Paragraph style = BorderApplier.createNumberStyle(editor.getMainControl(), formatter, 2, bulletText, suffix,
                type, startPosition, sprms, isUsedPunc, indent);

        if (!isUsedPunc) {
            boolean hasSeparateSecond = false;
            boolean hasSeparate = false;
            char[] suffixChars = suffix.toCharArray();
            int suffixLength = suffixChars.length;
            for (int i = 0; i < suffixLength; i++) {
                if (suffixChars[i] == '、') {
                    hasSeparateSecond = true;
                } else if (suffixChars[i] == '．') {
                    hasSeparate = true;
                }
            }

            if (!hasSeparateSecond && hasSeparate && (type == 39 || type == 38 || type == 30 || type == 31)) {
                hasSeparateSecond = true;
            }

            if (hasSeparateSecond) {
                style.setLowBits((byte) 2);
                style.setSuffixModeSet(true);
            }

            applyListStyle(editor, pos, len, style);
            doc.putUserData("AUTOFORMAT_LIST_WPS", null);
            return;
        }
        ShapeSelectionCommand.applyState(editor, pos, len, style);
    }

    protected static void applyListStyle(TextEditor editor, long pos, long len, Paragraph style) {
        DocumentModel doc = editor.getDocument();
        int startIndex = 0;
        CellFormat formatter = doc.getEditor();
        int order = (style.getKind() == 23) ? 1 : 2;

        long runEnd = doc.getAreaEnd(pos);
        long end = Math.min(pos + len, runEnd);
        Paragraph[] oldstyles = null;
        byte tempLevel = 0;
        ArrayList lists = new ArrayList<>();
        if (end < runEnd) {
            TextRun prop = doc.getParagraphElement(end);
            if (prop == null) {
                return;
            }

            long listRunEnd = prop.getEnd(doc);
            if (listRunEnd < runEnd) {
                TextRun nextProp = doc.getParagraphElement(Math.max(listRunEnd, prop.getStart(doc) + prop.getLength(doc)));
                int index2 = formatter.getListIndex(nextProp);
                int[] oldPositions = null;
                if (index2 >= 0) {
                    tempLevel = formatter.getListLevel(nextProp);
                    oldPositions = formatter.getLevelPositions(nextProp, tempLevel);
                }

                if (oldPositions != null && BorderUtil.isValidLevel(doc, index2, tempLevel)) {
                    findContinuableList(doc, index2, tempLevel, order, lists, style, oldPositions[tempLevel], false);
                }
            }
        }

        if (lists.size() == 0) {
            long before = pos - 1L;
            if (before >= doc.getAreaStart(pos)) {
                TextRun prevProp = doc.getParagraphElement(before);
                int index2 = formatter.getListIndex(prevProp);
                int[] oldPositions = null;
                if (index2 >= 0) {
                    tempLevel = formatter.getListLevel(prevProp);
                    oldPositions = formatter.getLevelPositions(prevProp, tempLevel);
                }

                if (oldPositions != null && BorderUtil.isValidLevel(doc, index2, tempLevel)) {
                    findContinuableList(doc, index2, tempLevel, order, lists, style, oldPositions[tempLevel], true);
                }
            }
        }

        float oldLeftIndent = 0.0F;
        boolean layout = false;
        boolean useDirectTitleLevel = doc.getUserData("AUTOFORMAT_LIST_WPS") != null;
        ParagraphStub oldstub;
        if (lists.size() > 0) {
            layout = true;
            oldstub = (ParagraphStub) lists.get(0);
            oldstyles = (Paragraph[]) lists.get(1);
        } else {
            oldstub = new ParagraphStub();
            tempLevel = 0;
            oldLeftIndent = getIndentFor(doc, formatter, doc.getParagraphElement(pos), !useDirectTitleLevel);
        }

        int levelCount = 9;
        CellFormatter handler = (CellFormatter) doc.getHandler(6);
        Paragraph[] styles = new Paragraph[levelCount];
        if (order == 1) {
            if (layout && startIndex == 0) {
                for (int i = 0; i < levelCount; i++) {
                    styles[i] = (Paragraph) oldstyles[i].clone();
                }
            } else {
                styles = BorderApplier.buildLevels(formatter, order, style, style.getIndent(),
                        handler.shapeTextMode);
                if (oldLeftIndent != 0.0F) {
                    int shift = Math.round(oldLeftIndent);
                    for (int j = 0; j < styles.length; j++) {
                        styles[j].setIndent(styles[j].getIndent() + shift);
                        styles[j].setAlignPosition(styles[j].getAlignPosition() + shift);
                        styles[j].setTabOffset(styles[j].getTabOffset() + shift);
                    }
                }
            }
        } else if (order == 2) {
            if (layout) {
                for (int i = 0; i < levelCount; i++) {
                    styles[i] = (Paragraph) oldstyles[i].clone();
                }
            } else {
                styles = BorderApplier.buildLevels(formatter, order, style, style.getIndent(),
                        handler.shapeTextMode);
                if (oldLeftIndent != 0.0F) {
                    int shift = Math.round(oldLeftIndent);
                    for (int j = 0; j < styles.length; j++) {
                        styles[j].setIndent(styles[j].getIndent() + shift);
                        styles[j].setAlignPosition(styles[j].getAlignPosition() + shift);
                        styles[j].setTabOffset(styles[j].getTabOffset() + shift);
                    }
                }
            }
        }

        oldstub.setFlagBit6(styles.length != 9);
        oldstub.setLowNibble((byte) 4);
        if (order == 1) {
            handler.setLastBullet(style);
        } else {
            handler.setLastNumber(style);
        }

        if (handler instanceof ListStyleHandler) {
            ((ListStyleHandler) handler).applyListAt(editor, pos, len, oldstub, styles, tempLevel, layout, startIndex);
        } else {
            handler.applyList(pos, len, oldstub, styles, layout, startIndex);
        }
    }

    private static void findContinuableList(DocumentModel doc, int index, byte level, int order, ArrayList lists,
            Paragraph style, int oldPosition, boolean isBefore) {
        Object obj = Dispatch.get(doc.getDocument(), 52, index);
        if (obj == null) {
            return;
        }
        ParagraphStub oldstub = (ParagraphStub) obj;
        int oldLevelCount = oldstub.isFlagBit6() ? 1 : 9;
        if (level >= 0 && level <= oldLevelCount - 1) {
            if (Dispatch.get(doc.getDocument(), 53 + level, index) == null) {
                return;
            }
            Paragraph[] oldStyles = new Paragraph[oldLevelCount];
            for (int j = 0; j < oldLevelCount; j++) {
                oldStyles[j] = (Paragraph) Dispatch.get(doc.getDocument(), 53 + j, index);
            }
            int oldListType = oldstub.getLowNibble() == 0 ? 3 : oldStyles[0].getKind() == 23 ? 1 : 2;
            if (oldListType != order) {
                return;
            }
            if (Paragraph.sameContent(oldStyles[level], style, false)) {
                int oldAfterPosition = oldPosition + oldStyles[level].getStartNumber();
                int currentAddRank = style.getStartNumber() - oldAfterPosition;
                if ((!isBefore && currentAddRank <= 1) || (isBefore && currentAddRank <= 2
                        && (currentAddRank > 0 || (currentAddRank == 0 && oldPosition > 0)))) {
                    lists.add(oldstub);
                    lists.add(oldStyles);
                }
            }
        }
    }

    public static boolean changeSelectionLevel(TextEditor editor, boolean increase) {
        IShapeMediator mediator = editor.getShapeMediator();
        ISolidObject[] objects = ShapeObjectUtils
                .getSelectedChildren(mediator == null ? null : mediator.getSelectedObjects(2));
        boolean containsObject = SelectionUtil.containsShapes(objects);
        if (containsObject && objects.length == 1 && objects[0].getLayoutType() == 6) {
            containsObject = false;
        }
        if (containsObject) {
            return false;
        }
        long[] range = editor.getSelectionRanges();
        if (range == null) {
            return false;
        }
        long[] ranges = range.clone();
        int mode = SelectionModes.getSelectionMode(editor);
        if (mode == 3 || mode == 8 || mode == 9) {
            SelectionModes.normalizeRanges(editor, ranges);
            ranges = removeDuplicateRanges(ranges);
        }
        if (!isSameMultiLevelList(editor, ranges)) {
            return false;
        }
        ((CellFormatter) editor.getDocument().getHandler(6)).changeLevels(editor, ranges, increase);
        return true;
    }

    public static boolean changeRangeLevel(TextEditor editor, boolean increase, long[] range) {
        if (range == null) {
            return false;
        }
        long[] ranges = range.clone();
        int mode = SelectionModes.getSelectionMode(editor);
        if (mode == 3 || mode == 8 || mode == 9) {
            SelectionModes.normalizeRanges(editor, ranges);
            ranges = removeDuplicateRanges(ranges);
        }
        if (!isSameMultiLevelList(editor, ranges)) {
            return false;
        }
        ((CellFormatter) editor.getDocument().getHandler(6)).changeLevels(editor, ranges, increase);
        return true;
    }

    public static void markAllDirty(DocumentModel doc) {
        DoorData door = doc.getDocument();
        int count = Dispatch.size(door, 52);
        for (int i = 0; i < count; i++) {
            Object obj = Dispatch.get(door, 52, i);
            if (obj != null) {
                ((ParagraphStub) obj).setDirty(true);
            }
        }
    }

    protected static void applyToTextContent(TextEditor editor, TextContent content, CellFormatter formatter,
            ParagraphStub stub, Paragraph[] styles, int listIndex) {
        long start = content.getStartOffset();
        long end = content.getEndOffset();
        if (start != -1L && end != -1L) {
            DocumentModel doc = content.attachDocument();
            formatter.applyToRange(content.getEditor(), start, end, stub, styles, listIndex);
            content.detachDocument(doc);
        }
    }

    protected static void removeFromTextContent(TextContent content) {
        TextEditor editor = content.getEditor();
        long start = content.getStartOffset();
        long end = content.getEndOffset();
        if (start != -1L && end != -1L) {
            editor.beginEdit();
            DocumentModel doc = content.attachDocument();
            CellFormatter.removeList(doc, start, end);
            content.detachDocument(doc);
        }
    }

    protected static void applyToShapes(TextEditor editor, ISolidObject[] objects, ParagraphStub stub,
            Paragraph[] styles, boolean keepSelection, int listIndex) {
        DocumentModel doc = editor.getDocument();
        CellFormatter formatter = (CellFormatter) doc.getHandler(6);
        stub.setListId(0);
        int index = formatter.addListChecked(stub, styles, true);
        if (!formatter.shapeTextMode) {
            ShapeView view = editor.getShapeMediator().getView();
            EditRecord record = EditRecord.create(editor);
            editor.getUndoManager().addRecord(record);
            formatter.applyLevels(styles, index, false);
            boolean searching = true;
            for (int i = 0; i < objects.length && searching; i++) {
                SolidContentInterface dataByPointer = objects[i].getDataByPointer();
                if (dataByPointer instanceof TextContent) {
                    TextContent content = (TextContent) dataByPointer;
                    long start = content.getStartOffset();
                    long end = content.getEndOffset();
                    if (start != -1L && end != -1L) {
                        editor.beginEdit();
                        if (!((WpEditor) editor).isEditingShape()) {
                            view.beginEdit(objects[i]);
                            Caret caret = editor.getCaret();
                            caret.setDot(start);
                            caret.moveDot(end);
                        }
                        formatter.applyToRange(editor, start, end, stub, styles, index);
                        editor.endEdit();
                        view.recalcTextBox(objects[i], 1);
                        searching = false;
                    }
                }
            }
            AppContext2 app = doc.getAppContext();
            if (app.getAttribute("BNchangestyle") != null) {
                app.getEventBus().post(153, -3, 100, null);
                if (app.getAppType() == 1 && ((AttrStyleManager) doc.getEditor()).isBodyLevel((CellRef) doc)) {
                    app.getEventBus().post(153, -3, 2000, null);
                }
            }
            app.putProperty("BNchangestyle", null);
            editor.repaint();
        }
    }

    protected static void removeFromShapes(TextEditor editor, ISolidObject[] objects) {
        if (!isNumberingMode(editor.getDocument().getDocType())) {
            DocumentModel doc = editor.getDocument();
            ShapeView view = editor.getShapeMediator().getView();
            EditRecord record = EditRecord.create(editor);
            editor.getUndoManager().addRecord(record);
            boolean searching = true;
            for (int i = 0; i < objects.length && searching; i++) {
                SolidContentInterface dataByPointer = objects[i].getDataByPointer();
                if (dataByPointer instanceof TextContent) {
                    editor.beginEdit();
                    TextContent content = (TextContent) dataByPointer;
                    long start = content.getStartOffset();
                    long end = content.getEndOffset();
                    if (start != -1L && end != -1L) {
                        editor.beginEdit();
                        CellFormatter.removeList(doc, start, end);
                        editor.endEdit();
                        view.recalcTextBox(objects[0], 1);
                        searching = false;
                    }
                }
            }
            editor.repaint();
        }
    }

    public static ArrayList detectAutoList(DocumentModel doc, TextRun prop, boolean allowMultiLevel, String text,
            boolean checkBullet, boolean checkNumber) {
        AttrStyleManager manager = (AttrStyleManager) doc.getEditor();
        CellCursor tab = doc.obtainCursor(prop.getStart(doc));
        CellCursor last = tab;
        tab.getRun();
        while (true) {
            TextRun run = (tab != null) ? tab.getRun() : null;
            if (run == null || prop != tab.getParent()) {
                break;
            }
            if (!isListableRun(doc, manager, run)) {
                CellCursor.release(last);
                return null;
            }
            tab = tab.next();
            last = (tab != null) ? tab : last;
        }
        CellCursor.release(last);

        int skipped = 0;
        int length = text.length();
        char[] chars = text.toCharArray();
        for (char ch = text.charAt(0); ch == '\u0007'; ch = text.charAt(skipped)) {
            if (++skipped >= length) {
                return null;
            }
        }
        int markStart = skipped;
        for (int i = markStart; i < length && isSpace(chars[i]); i++) {
            markStart++;
        }
        if (length - markStart < 3) {
            return null;
        }
        if (chars[markStart] != '*' && chars[markStart] != '-' && chars[markStart] != '>') {
            checkBullet = false;
        } else {
            checkNumber = false;
        }

        byte format = -1;
        String bracket = "";
        String mark = null;
        String suffix = "";
        int startAt = 1;
        int markLength = 1;
        if (checkBullet) {
            if (chars[markStart] == '*') {
                mark = "\uf06c";
            } else if (chars[markStart] == '-') {
                if (chars[markStart + 1] == '-') {
                    mark = "\uf06e";
                    suffix = "\uf06e";
                } else {
                    mark = "-";
                }
            } else if (chars[markStart] == '>') {
                mark = "\uf0d8";
            }
            format = 23;
            char following = chars[markStart + markLength + suffix.length()];
            if (mark == null || !isSpace(following)) {
                return null;
            }
        }
        ArrayList levels = null;
        if (checkNumber) {
            int bracketLength = 0;
            if (isOpenBracket(chars[markStart]) && length > 3) {
                bracket = String.valueOf(chars[markStart]);
                bracketLength++;
            }
            int numberStart = markStart + bracketLength;
            int numberLength = 0;
            int separatorPos = -1;
            int charKind = -1;
            int runStart = -1;
            int score = 0;
            int i = numberStart;
            while (true) {
                if (i < length) {
                    if (chars[i] >= '0' && chars[i] <= '9') {
                        if (runStart == -1) {
                            runStart = i;
                        }
                        charKind = charKind < 2 ? 1 : 3;
                        if (charKind < 2) {
                            if (separatorPos != -1) {
                                separatorPos = -1;
                                numberLength++;
                            }
                            numberLength++;
                            i++;
                            continue;
                        }
                    } else if (chars[i] >= '\uff10' && chars[i] <= '\uff19' || chars[i] >= 'a' && chars[i] <= 'z'
                            || chars[i] >= 'A' && chars[i] <= 'Z') {
                        if (runStart == -1) {
                            runStart = i;
                        }
                        charKind = 2;
                        if (separatorPos == -1) {
                            numberLength++;
                            i++;
                            continue;
                        }
                        runStart = -1;
                        score = 0;
                    } else if (numberLength > 0 && isNumberSeparator(chars[i])) {
                        if (separatorPos <= 0 && charKind < 2) {
                            if (runStart == -1) {
                                return null;
                            }
                            runStart = -1;
                            separatorPos = i;
                            score += 2;
                            i++;
                            continue;
                        }
                        runStart = -1;
                    }
                }
                if (runStart != -1) {
                    score++;
                } else {
                    score--;
                }
                boolean multiLevel = score > 2;
                markLength = Math.max(numberLength, 1);
                if (numberStart + markLength >= length) {
                    return null;
                }
                mark = String.valueOf(chars, numberStart, markLength);
                if (multiLevel) {
                    if (allowMultiLevel) {
                        levels = parseMultiLevelNumber(mark);
                        if (levels == null || levels.size() < 2) {
                            return null;
                        }
                        levels.add(0, bracket);
                        format = (Byte) levels.get(1);
                        startAt = (Integer) levels.get(2);
                    }
                } else {
                    int[] parsed = FontProvider.parseNumberFormat(mark);
                    if (parsed == null || parsed[0] == -1 || parsed[1] == -1) {
                        return null;
                    }
                    format = (byte) parsed[0];
                    startAt = parsed[1];
                }
                boolean accepted = false;
                char c1 = chars[numberStart + markLength];
                char c2 = numberStart + markLength + 1 >= length ? 'a' : chars[numberStart + markLength + 1];
                boolean arabic = format == 22 || format == 0;
                if (isSpace(c1)) {
                    int blank = arabic ? (c1 == ' ' ? 1 : 2) : 0;
                    if (arabic && isSpace(c2)) {
                        blank += c2 == ' ' ? 1 : 2;
                    }
                    accepted = blank > 1;
                } else {
                    char separator = c1 != '\u3002' ? c1 : '\uff0e';
                    suffix = String.valueOf(separator);
                    if (isNumberSeparator(separator)) {
                        if (c2 >= '0' && c2 <= '9' || c2 >= '\uff10' && c2 <= '\uff19') {
                            return null;
                        }
                        int blank = c2 == ' ' ? 1 : (c2 != '\t' && c2 != '\u3000' ? 0 : 2);
                        if (blank != 0) {
                            char c4 = numberStart + markLength + 2 >= length ? 'a'
                                    : chars[numberStart + markLength + 2];
                            blank += c4 == ' ' ? 1 : (c4 != '\t' && c4 != '\u3000' ? 0 : 2);
                        }
                        accepted = !(blank <= 1 && (startAt >= 2 || blank <= 0 && !isLetterLike(c2)));
                    }
                }
                if (accepted && (startAt >= 1 || format == 0)) {
                    break;
                }
                return null;
            }
        }
        if (checkBullet || checkNumber) {
            if (levels != null && !suffix.equals("")) {
                levels.add(Character.valueOf(suffix.charAt(0)));
            }
            int textStart = markStart + bracket.length() + markLength + suffix.length();
            int blankCount = 0;
            for (int i = textStart; i < length && isSpace(chars[i]); i++) {
                blankCount++;
            }
            if (length - blankCount - textStart != 0) {
                ArrayList result = new ArrayList<>();
                result.add(Byte.valueOf(format));
                result.add(Integer.valueOf(startAt));
                result.add(bracket);
                result.add(mark);
                result.add(suffix);
                result.add(Integer.valueOf(skipped));
                result.add(Integer.valueOf(markStart));
                result.add(Integer.valueOf(blankCount));
                result.add(levels);
                return result;
            }
            return null;
        }
        return null;
    }

    private static ArrayList parseMultiLevelNumber(String text) {
        if (text != null && text.length() != 0) {
            ArrayList list = new ArrayList<>();
            char[] chars = text.toCharArray();
            int partStart = 0;
            int partEnd = 0;
            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
                if (isNumberSeparator(c)) {
                    partEnd = i;
                    int[] parsed = FontProvider.parseNumberFormat(new String(chars, partStart, partEnd - partStart));
                    if (parsed == null || parsed[0] == -1 || parsed[1] == -1) {
                        return null;
                    }
                    list.add(Byte.valueOf((byte) parsed[0]));
                    list.add(Integer.valueOf(parsed[1]));
                    list.add(Character.valueOf(c));
                    partStart = i + 1;
                }
            }
            if (partStart > partEnd && partEnd < chars.length) {
                int[] parsed = FontProvider.parseNumberFormat(new String(chars, partStart, chars.length - partStart));
                if (parsed == null || parsed[0] == -1 || parsed[1] == -1) {
                    return null;
                }
                list.add(Byte.valueOf((byte) parsed[0]));
                list.add(Integer.valueOf(parsed[1]));
            }
            return list;
        }
        return null;
    }

    private static boolean isOpenBracket(char c) {
        if (c != '(' && c != '\uff08' && c != '\u300a') {
            return false;
        }
        return true;
    }

    private static boolean isNumberSeparator(char c) {
        switch (c) {
            case ')':
            case '-':
            case '.':
            case '>':
            case '\u3001':
            case '\u3002':
            case '\u300b':
            case '\uff09':
            case '\uff0c':
            case '\uff0e':
                return true;
            default:
                return false;
        }
    }

    private static boolean isSpace(char c) {
        if (c != ' ' && c != '\u3000' && c != '\t') {
            return false;
        }
        return true;
    }

    private static boolean isLetterLike(char c) {
        if (c < '\u1000') {
            if (c < 'A') {
                return false;
            }
            if (c < '\u00c0') {
                if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z') {
                    return true;
                }
                return false;
            }
            if (c < '\u0100') {
                if (c >= '\u00c0' && c <= '\u00ff') {
                    if (c != '\u00d7' && c != '\u00f7') {
                        return true;
                    }
                    return false;
                }
                return false;
            }
            if (c < '\u0200') {
                if (c >= '\u0100' && c <= '\u01ff') {
                    return true;
                }
                return false;
            }
            if (c < '\u0300') {
                if (c != '\u0251' && c != '\u0259' && c != '\u0261') {
                    return false;
                }
                return true;
            }
            if (c < '\u0400') {
                if (c >= '\u0300' && c <= '\u0323') {
                    return false;
                }
                if (c != '\u0386' && c != '\u0388' && c != '\u0389' && c != '\u038a' && c != '\u038c'
                        && (c < '\u038e' || c > '\u03ce' || c == '\u03a2')) {
                    return false;
                }
                return true;
            }
            if (c < '\u0500') {
                if (c >= '\u0401' && c <= '\u0481' && c != '\u040d' && c != '\u0450' && c != '\u045d'
                        || c >= '\u0490' && c <= '\u04cc') {
                    return true;
                }
                return false;
            }
            if (c < '\u0600') {
                if (c >= '\u05d0' && c <= '\u05ea' || c >= '\u05f0' && c <= '\u05f4') {
                    return true;
                }
                return false;
            }
            if (c < '\u0700') {
                if (c >= '\u0622' && c <= '\u063a' || c >= '\u0641' && c <= '\u0655'
                        || c >= '\u0670' && c <= '\u06fe') {
                    return true;
                }
                return false;
            }
        }
        if (c < '\u2000') {
            return false;
        }
        if (c < '\u3000') {
            if (c < '\u2400') {
                if (c != '\u2030' && c != '\u203b' && (c < '\u2160' || c > '\u216b')) {
                    return false;
                }
                return true;
            }
            if (c < '\u2500') {
                if (c >= '\u2460' && c <= '\u2469' || c >= '\u2474' && c <= '\u249d') {
                    return true;
                }
                return false;
            }
            if (c < '\u2600') {
                if (c >= '\u25a0' && c <= '\u25a1' || c >= '\u25b2' && c <= '\u25b3'
                        || c >= '\u25c6' && c <= '\u25c7' || c >= '\u25ce' && c <= '\u25cf'
                        || c >= '\u25e2' && c <= '\u25e5' || c == '\u25cb') {
                    return true;
                }
                return false;
            }
            if (c >= '\u2605' && c <= '\u2606') {
                return true;
            }
            return false;
        }
        if (c < '\u3100') {
            if (c < '\u3040' && c != '\u3004' && c != '\u3006' && c != '\u3007' && c != '\u3009' && c != '\u300b') {
                return false;
            }
            return true;
        }
        if (c < '\ufb00') {
            return true;
        }
        if (c < '\uffff') {
            if (c >= '\uff10' && c <= '\uff19' || c >= '\uff21' && c <= '\uff3a' || c >= '\uff41' && c <= '\uff5a') {
                return true;
            }
            return false;
        }
        return true;
    }

    private static boolean isListableRun(DocumentModel doc, AttrStyleManager manager, CellRef prop) {
        short[] direct = prop.getDirectAttributes();
        return isListableAttrs(manager, prop.getRawAttributes(doc), direct);
    }

    protected static boolean isListableAttrs(AttrStyleManager manager, short[] sprms, short[] oldsprms) {
        if (manager.isHiddenAttrs(sprms)) {
            return false;
        }
        if (oldsprms != null && oldsprms.length > 2) {
            if (SprmUtil.contains(oldsprms, 16370) && manager.getAttrValue(oldsprms, 16370) != 0) {
                return false;
            }
            if (SprmUtil.contains(oldsprms, 16043) && (manager.getSprmBits(oldsprms, 16043, 4) & 1) == 1) {
                return false;
            }
        }
        return true;
    }

    public static int createBuiltinList(DocumentModel doc, int styleIndex) {
        int depth = 0;
        int kind = -1;
        int listId = -1;
        if (styleIndex != 49 && styleIndex != 58 && styleIndex != 59 && styleIndex != 60 && styleIndex != 61) {
            if (styleIndex == 48 || styleIndex == 54 || styleIndex == 55 || styleIndex == 56 || styleIndex == 57) {
                kind = 0;
                if (styleIndex >= 54) {
                    depth += styleIndex - 54 + 1;
                    listId = 268435331 - depth + 1;
                } else {
                    listId = 268435337;
                }
            }
        } else {
            kind = 1;
            if (styleIndex >= 58) {
                depth += styleIndex - 58 + 1;
                listId = 268435327 - depth + 1;
            } else {
                listId = 268435336;
            }
        }
        if (kind < 0) {
            return -1;
        }
        Paragraph style = new Paragraph();
        if (kind == 0) {
            style.setKind((byte) 23);
            style.setRawBytes(new byte[9]);
            style.setText(new char[] { BulletDefaults.bulletChars[0] });
            style.setBulletFont(BulletDefaults.bulletFonts[0]);
            BorderUtil.resolveFont(doc.getEditor(), style);
        } else {
            style.setKind((byte) 0);
            BorderApplier.setNumberText(style, "0.".toCharArray(), true);
        }
        style.setSequence(styleIndex);
        float indent = 21.0F;
        float hanging = 18.0F;
        style.setAlignPositionValue(indent * depth);
        style.setIndentValue(indent * depth + hanging);
        style.setTabOffsetValue(style.getIndentValue());
        ParagraphStub stub = new ParagraphStub();
        stub.setListId(listId);
        stub.setFlagBit6(true);
        stub.setLowNibble((byte) 4);
        doc.getHandler(6);
        DoorData door = doc.getDocument();
        int index = Dispatch.size(door, 52);
        int existing = CellFormatter.findList(door, stub);
        if (existing != -1) {
            index = existing;
        }
        setLevelStyles(doc, index, stub, new Paragraph[] { style });
        return index;
    }

    public static final void setLevelPositions(TextRun run, int[] positions, int level) {
        if (level >= 0 && level <= 8) {
            short[] sprms = run.getAttrs();
            if (positions != null) {
                if (sprms == null) {
                    short[] data = new short[0];
                    for (int i = 0; i < level + 1; i++) {
                        data = SprmUtil.setSprm(data, 16372 + i, positions[i]);
                    }
                    run.setAttrs(data);
                    return;
                }
                short[] data = sprms.clone();
                for (int i = 0; i < level + 1; i++) {
                    data = SprmUtil.setSprm(data, 16372 + i, positions[i]);
                }
                if (data.length > 3) {
                    for (int i = level + 1; i < 9; i++) {
                        data = SprmUtil.remove(data, 16372 + i);
                    }
                }
                run.setAttrs(data);
                return;
            }
            if (sprms == null) {
                return;
            }
            short[] data = sprms.clone();
            if (data.length > 0) {
                for (int i = 0; i < 9; i++) {
                    data = SprmUtil.remove(data, 16372 + i);
                }
            }
            run.setAttrs(data);
        }
    }

    public static final void setLevelStarts(TextRun run, int[] starts, int level) {
        if (level >= 0 && level <= 8) {
            short[] sprms = run.getAttrs();
            if (starts != null) {
                if (sprms == null) {
                    short[] data = new short[0];
                    for (int i = 0; i < 9; i++) {
                        if (starts[i] != -1) {
                            data = SprmUtil.setSprm(data, 16747 + i, starts[i]);
                        }
                    }
                    run.setAttrs(data);
                    return;
                }
                short[] data = sprms.clone();
                for (int i = 0; i < 9; i++) {
                    if (starts[i] != -1) {
                        data = SprmUtil.setSprm(data, 16747 + i, starts[i]);
                    } else {
                        data = SprmUtil.remove(data, 16747 + i);
                    }
                }
                run.setAttrs(data);
                return;
            }
            if (sprms == null) {
                return;
            }
            short[] data = sprms.clone();
            if (data.length > 0) {
                for (int i = 0; i < 9; i++) {
                    data = SprmUtil.remove(data, 16747 + i);
                }
            }
            run.setAttrs(data);
        }
    }

    protected static void applyPendingAttrs(DocumentModel doc, ArrayList list) {
        AttributeSet2 attrs = list != null && list.size() > 0 ? (AttributeSet2) list.get(3) : null;
        if (attrs != null) {
            long start = (Long) list.get(0);
            doc.setParagraphAttributes(start, (Long) list.get(1) - start, attrs);
            list.clear();
        }
    }

    public static void applyOutlineList(TextEditor editor, long pos, long len, ArrayList list, short[] sprms,
            float indent) {
        DocumentModel doc = editor.getDocument();
        CellFormat formatter = doc.getEditor();
        Paragraph[] styles = BorderApplier.createOutlineStyles(3, list, sprms, indent);
        int startIndex = 0;
        byte topLevel = (byte) (list.size() / 3 - 1);
        int order = 3;
        long runEnd = doc.getAreaEnd(pos);
        long end = Math.min(pos + len, runEnd);
        ArrayList lists = new ArrayList<>();
        if (end < runEnd) {
            TextRun prop = doc.getParagraphElement(end);
            if (prop == null) {
                return;
            }
            long listRunEnd = prop.getEnd(doc);
            if (listRunEnd < runEnd) {
                TextRun nextProp = doc.getParagraphElement(Math.max(listRunEnd, prop.getStart(doc) + prop.getLength(doc)));
                int index = formatter.getListIndex(nextProp);
                byte level = -1;
                int[] positions = null;
                if (index >= 0) {
                    level = formatter.getListLevel(nextProp);
                    positions = formatter.getLevelPositions(nextProp, level);
                }
                if (positions != null && BorderUtil.isValidLevel(doc, index, level)) {
                    findContinuableOutline(doc, index, level, order, lists, styles, positions, false);
                }
            }
        }
        if (lists.size() == 0) {
            long before = pos - 1L;
            if (before >= doc.getAreaStart(pos)) {
                TextRun prevProp = doc.getParagraphElement(before);
                int index = formatter.getListIndex(prevProp);
                byte level = -1;
                int[] positions = null;
                if (index >= 0) {
                    level = formatter.getListLevel(prevProp);
                    positions = formatter.getLevelPositions(prevProp, level);
                }
                if (positions != null && BorderUtil.isValidLevel(doc, index, level)) {
                    findContinuableOutline(doc, index, level, order, lists, styles, positions, true);
                }
            }
        }
        float leftIndent = 0.0F;
        boolean layout = false;
        boolean useDirectTitleLevel = doc.getUserData("AUTOFORMAT_LIST_WPS") != null;
        ParagraphStub stub;
        if (lists.size() > 0) {
            layout = true;
            stub = (ParagraphStub) lists.get(0);
            styles = (Paragraph[]) lists.get(1);
        } else {
            stub = new ParagraphStub();
            leftIndent = getIndentFor(doc, formatter, doc.getParagraphElement(pos), !useDirectTitleLevel);
        }
        int levelCount = 9;
        Paragraph[] newStyles = new Paragraph[levelCount];
        for (int i = 0; i < levelCount; i++) {
            newStyles[i] = (Paragraph) styles[i].clone();
        }
        if (!layout && leftIndent != 0.0F) {
            int step = Math.round(leftIndent / topLevel);
            for (int i = 1; i < newStyles.length; i++) {
                int shift = step * i;
                newStyles[i].setIndent(newStyles[i].getIndent() + shift);
                newStyles[i].setAlignPosition(newStyles[i].getAlignPosition() + shift);
                newStyles[i].setTabOffset(newStyles[i].getTabOffset() + shift);
            }
        }
        stub.setFlagBit6(newStyles.length != 9);
        stub.setLowNibble((byte) 0);
        CellFormatter handler = (CellFormatter) doc.getHandler(6);
        handler.setLastOutline(styles);
        if (handler instanceof ListStyleHandler) {
            ((ListStyleHandler) handler).applyListAt(editor, pos, len, stub, newStyles, topLevel, layout, startIndex);
        }
    }

    private static void findContinuableOutline(DocumentModel doc, int index, byte level, int order, ArrayList lists,
            Paragraph[] styles, int[] positions, boolean isBefore) {
        Object obj = Dispatch.get(doc.getDocument(), 52, index);
        if (obj == null) {
            return;
        }
        ParagraphStub oldstub = (ParagraphStub) obj;
        int oldLevelCount = oldstub.isFlagBit6() ? 1 : 9;
        if (level >= 0 && level <= oldLevelCount - 1) {
            if (Dispatch.get(doc.getDocument(), 53 + level, index) == null) {
                return;
            }
            Paragraph[] oldStyles = new Paragraph[oldLevelCount];
            for (int j = 0; j < oldLevelCount; j++) {
                oldStyles[j] = (Paragraph) Dispatch.get(doc.getDocument(), 53 + j, index);
            }
            int oldListType = oldstub.getLowNibble() == 0 ? 3 : oldStyles[0].getKind() == 23 ? 1 : 2;
            if (oldListType != order) {
                return;
            }
            if (Paragraph.sameContent(oldStyles[level], styles[level], false)) {
                int oldAfterPosition = positions[level] + oldStyles[level].getStartNumber();
                int currentAddRank = styles[level].getStartNumber() - oldAfterPosition;
                if ((!isBefore && currentAddRank <= 1) || (isBefore && currentAddRank <= 2
                        && (currentAddRank > 0 || (currentAddRank == 0 && positions[level] > 0)))) {
                    lists.add(oldstub);
                    lists.add(oldStyles);
                }
            }
        }
    }

    public static float getLeadingBlankWidth(TextEditor editor, DocumentModel doc, TextRun prop, float firstIndent) {
        long runBegin = prop.getStart(doc);
        CellCursor tab = (runBegin < 0L) ? null : doc.obtainCursor(runBegin);
        CellCursor last = tab;
        if (tab != null && tab.getRun() != null) {
            tab.getRun();
            int blankCount = 0;
            AttrStyleManager atrr = (AttrStyleManager) doc.getEditor();
            boolean hasText = atrr.getListIndex(prop) < 0;
            if (!hasText) {
                return firstIndent;
            }
            boolean hasContent = false;
            long begin = runBegin;
            while (true) {
                TextRun run = (tab != null) ? tab.getRun() : null;
                if (run == null || prop != tab.getParent()) {
                    break;
                }
                if (hasText || !hasContent) {
                    short[] sprms = run.getRawAttributes(doc);
                    short[] oldsprms = run.getAttrs();
                    int outlineBits = -1;
                    if (SprmUtil.contains(oldsprms, 16043)) {
                        outlineBits = atrr.getSprmBits(oldsprms, 16043, 4);
                    }
                    if (hasText && (outlineBits != -1 && (outlineBits & 1) == 1
                            || !isListableAttrs(atrr, sprms, oldsprms))) {
                        blankCount = 0;
                        hasText = false;
                    }
                    char[] buffer = !hasText && hasContent ? null : ((TextFragment) run).getChars();
                    int leading = 0;
                    if (hasText) {
                        for (int i = 0; i < buffer.length; i++) {
                            if (buffer[i] != ' ' && buffer[i] != '\u3000' && buffer[i] != '\t') {
                                hasText = false;
                                break;
                            }
                            leading++;
                            blankCount++;
                        }
                    }
                    if (!hasContent && leading != buffer.length) {
                        if (buffer[leading] == '\b') {
                            ISolidObject obj = ShapeLayoutUtil.getObjectAt(doc, begin);
                            if (obj != null && obj.getLayoutType() == 6) {
                                hasContent = true;
                            }
                        } else {
                            hasContent = buffer[leading] != '\r' && buffer[leading] != '\n' && buffer[leading] != '\f'
                                    && (outlineBits == -1 || (outlineBits & 2) != 2);
                        }
                    }
                }
                begin += run.getLength(doc);
                tab = tab.next();
            }
            if (blankCount > 0) {
                float width = LayoutUtils.measureSpanInFrame(editor, runBegin, runBegin + blankCount, false);
                if (width > 0.0F) {
                    if (firstIndent > 0.0F && firstIndent > width) {
                        width += firstIndent;
                    }
                    firstIndent = width;
                }
            }
            CellCursor.release(last);
            return firstIndent;
        }
        return firstIndent;
    }

    public static byte computeLevelFromIndent(float totalIndent, float leftIndent, Paragraph[] arrStyles) {
        if (totalIndent != leftIndent && !(totalIndent < 0.0F)) {
            float tempIndent = totalIndent - leftIndent;
            float step = 21.0F;
            byte left = -1;
            float leftValue = tempIndent % step;
            if (arrStyles != null && arrStyles.length > 1) {
                byte level = -1;
                if (tempIndent > 0.0F && leftIndent == 0.0F) {
                    level = (byte) (int) (tempIndent / step);
                }
                byte matched = -1;
                int j = 1;
                while (j < arrStyles.length) {
                    float numFrom = Math.min(arrStyles[j].getAlignPositionValue(), arrStyles[j].getIndentValue());
                    if (tempIndent >= numFrom && numFrom > 0.0F) {
                        matched = (byte) j;
                        j++;
                        continue;
                    }
                    if (matched > 0 && leftValue > 1.0F) {
                        matched++;
                    }
                    break;
                }
                if (matched != -1) {
                    left = (byte) Math.max(matched, Math.min(j, level));
                    leftValue = 0.0F;
                }
            }
            if (left == -1) {
                left = (byte) (int) (tempIndent / step);
            }
            if (leftValue >= step / 2.0F) {
                left = (byte) (int) (left
                        + (left == 0 ? (leftValue * 2.0F / step + 1.0F) / 2.0F : Math.round(leftValue) > 0 ? 1 : 0));
            }
            return left > 8 ? (byte) 8 : left < 0 ? (byte) 0 : left;
        }
        return 0;
    }

    public static boolean isSingleColumnLayout(LayoutNode node) {
        DocumentModel doc = node.getDocument();
        SheetContext sdata = ShapeUtil.getSheetContext(doc);
        int type = doc.getDocType();
        if (sdata == null && type == 14) {
            sdata = ShapeUtil.getDefaultSheetContext();
        }

        if (sdata.getLayout() == null) {
            return false;
        }

        int model = ShapeUtil.getLayoutMode(sdata.getLayout());
        if (type == 11) {
            if (model != 3) {
                return false;
            }
        } else {
            if (type != 8) {
                for (LayoutNode parent = node.getParent().getParent(); parent != null; parent = parent.getParent()) {
                    if (parent.getNodeType() == 18) {
                        if (!((TextFrame) parent).isSingleColumn()) {
                            return false;
                        }
                        return true;
                    }
                }
                return true;
            }
            if (model != 1) {
                return false;
            }
        }

        return true;
    }

    public static long getHeaderFooterStart(DocumentModel doc, long pos) {
        int scanMode = BitMaskUtil.getTypeBits(pos) == 1152921504606846976L ? 102 : 103;
        int section = doc.getSectionIndex(pos);
        for (int i = section * 3; i < section * 3 + 3; i++) {
            TextRun prop = doc.getTypedElement(pos, scanMode, i);
            if (prop != null) {
                return prop.getStart(doc);
            }
        }
        return -1L;
    }

    public static long getHeaderFooterEnd(DocumentModel doc, long pos) {
        int scanMode = BitMaskUtil.getTypeBits(pos) == 1152921504606846976L ? 102 : 103;
        int section = doc.getSectionIndex(pos);
        for (int i = section * 3 + 2; i >= section * 3; i--) {
            TextRun prop = doc.getTypedElement(pos, scanMode, i);
            if (prop != null) {
                return prop.getEnd(doc);
            }
        }
        return -1L;
    }

    public static long[] findNextHeaderFooterRange(DocumentModel doc, long pos) {
        boolean inHeader = BitMaskUtil.getTypeBits(pos) == 1152921504606846976L;
        int section = doc.getSectionIndex(pos);
        int sectionCount = doc.getSectionCount();
        long[] rangePair = { -1L, -1L };
        if (inHeader) {
            AttrStyleManager formatter = (AttrStyleManager) doc.getEditor();
            boolean separateFirst = formatter.hasSeparateFirst((CellRef) doc);
            for (int i = section * 3 + 2; i >= section * 3; i--) {
                TextRun prop = doc.getTypedElement(pos, 103, i);
                if (prop != null) {
                    boolean linked = formatter.isLinkedToPrevious(doc.getSection(pos));
                    if (i != section * 3 + 2 || linked) {
                        if (rangePair[0] == -1L) {
                            rangePair[0] = prop.getStart(doc);
                        } else {
                            rangePair[0] = Math.min(prop.getStart(doc), rangePair[0]);
                        }
                        if (rangePair[1] == -1L) {
                            rangePair[1] = prop.getEnd(doc);
                        }
                        if (i == section * 3 + 1 && !separateFirst) {
                            break;
                        }
                    }
                }
            }
            if (rangePair[1] != -1L) {
                return rangePair;
            }
        }
        do {
            if (section + 1 >= sectionCount) {
                return null;
            }
            section++;
            for (int i = section * 3 + 2; i >= section * 3; i--) {
                TextRun prop = doc.getTypedElement(pos, 102, i);
                if (prop != null) {
                    if (rangePair[0] == -1L) {
                        rangePair[0] = prop.getStart(doc);
                    } else {
                        rangePair[0] = Math.min(prop.getStart(doc), rangePair[0]);
                    }
                    if (rangePair[1] == -1L) {
                        rangePair[1] = prop.getEnd(doc);
                    }
                }
            }
            if (rangePair[1] != -1L) {
                return rangePair;
            }
            for (int i = section * 3 + 2; i >= section * 3; i--) {
                TextRun prop = doc.getTypedElement(pos, 103, i);
                if (prop != null) {
                    if (rangePair[0] == -1L) {
                        rangePair[0] = prop.getStart(doc);
                    } else {
                        rangePair[0] = Math.min(prop.getStart(doc), rangePair[0]);
                    }
                    if (rangePair[1] == -1L) {
                        rangePair[1] = prop.getEnd(doc);
                    }
                }
            }
        } while (rangePair[1] == -1L);
        return rangePair;
    }

    public static long[] findPreviousHeaderFooterRange(DocumentModel doc, long pos) {
        boolean inFooter = BitMaskUtil.getTypeBits(pos) == 2305843009213693952L;
        int section = doc.getSectionIndex(pos);
        long[] rangePair = { -1L, -1L };
        if (inFooter) {
            for (int i = section * 3 + 2; i >= section * 3; i--) {
                TextRun prop = doc.getTypedElement(pos, 102, i);
                if (prop != null) {
                    if (rangePair[0] == -1L) {
                        rangePair[0] = prop.getStart(doc);
                    } else {
                        rangePair[0] = Math.min(prop.getStart(doc), rangePair[0]);
                    }
                    if (rangePair[1] == -1L) {
                        rangePair[1] = prop.getEnd(doc);
                    }
                }
            }
            if (rangePair[1] != -1L) {
                return rangePair;
            }
        }
        do {
            if (section <= 0) {
                return null;
            }
            section--;
            for (int i = section * 3 + 2; i >= section * 3; i--) {
                TextRun prop = doc.getTypedElement(pos, 103, i);
                if (prop != null) {
                    if (rangePair[0] == -1L) {
                        rangePair[0] = prop.getStart(doc);
                    } else {
                        rangePair[0] = Math.min(prop.getStart(doc), rangePair[0]);
                    }
                    if (rangePair[1] == -1L) {
                        rangePair[1] = prop.getEnd(doc);
                    }
                }
            }
            if (rangePair[1] != -1L) {
                return rangePair;
            }
            for (int i = section * 3 + 2; i >= section * 3; i--) {
                TextRun prop = doc.getTypedElement(pos, 102, i);
                if (prop != null) {
                    if (rangePair[0] == -1L) {
                        rangePair[0] = prop.getStart(doc);
                    } else {
                        rangePair[0] = Math.min(prop.getStart(doc), rangePair[0]);
                    }
                    if (rangePair[1] == -1L) {
                        rangePair[1] = prop.getEnd(doc);
                    }
                }
            }
        } while (rangePair[1] == -1L);
        return rangePair;
    }

    public static void convertListsToText(DocumentModel doc, long pos) {
        CellCursor tab = doc.paragraphCursor(doc.getAreaEnd(pos) - 1L);
        CellCursor last = tab;
        while (tab != null && tab.getStart() >= pos) {
            Object[] params = buildListTextInfo(doc, tab.getRun());
            if (params == null) {
                tab = tab.previous();
                last = (tab != null) ? tab : last;
                continue;
            }

            String str = (String) params[0];
            long begin = tab.getStart();
            AttributeSet2 labelAttrs = (AttributeSet2) params[1];
            AttributeSet2 paraAttrs = (AttributeSet2) params[2];
            doc.insertString(begin, str, labelAttrs);
            doc.setParagraphAttributes(begin, 1L, paraAttrs);
            tab = tab.previous();
            last = (tab != null) ? tab : last;
        }

        CellCursor.release(last);
    }

    public static Object[] buildListTextInfo(DocumentModel doc, TextRun prop) {
        CellFormat formatter = doc.getEditor();
        int index = formatter.getListIndex(prop);
        if (index < 0) {
            return null;
        }
        byte level = (index < 0) ? -1 : formatter.getListLevel(prop);

        ParagraphStub stub = (ParagraphStub) Dispatch.get(doc.getDocument(), 52, index);
        if (stub == null) {
            return null;
        }
        int levelCount = stub.isFlagBit6() ? 1 : 9;
        if (level >= 0 && level <= levelCount - 1) {
            int[] arrPosition = formatter.getLevelPositions(prop, level);
            int[] matchIndex = null;
            Paragraph[] arr = new Paragraph[levelCount];
            for (int i = 0; i < levelCount; i++) {
                arr[i] = (Paragraph) Dispatch.get(doc.getDocument(), 53 + i, index);
            }

            byte alignment = arr[level].getLowBits();

            if (arrPosition == null) {
                arrPosition = new int[9];
            }

            String str = buildNumberString(arr, level, arrPosition, false, matchIndex);
            if (alignment == 0) {
                str = str.concat("\t");
            } else if (alignment == 1) {
                str = str.concat(" ");
            }

            AttributeSet2 labelAttrs = getParagraphAttrs(doc, index, level, prop);
            AttributeSet2 paraAttrs = new AttributeSet2();
            formatter.setLeftIndent(paraAttrs, formatter.getMeasure(prop));
            formatter.setRightIndent(paraAttrs, formatter.getRightIndent(prop));
            formatter.setFirstLineIndent(paraAttrs, formatter.getSignedIndent(prop));
            formatter.setListId(paraAttrs, Integer.MIN_VALUE);
            formatter.setListLevel(paraAttrs, (byte) -1);

            Object[] params = new Object[5];
            params[0] = str;
            params[1] = labelAttrs;
            params[2] = paraAttrs;
            return params;
        }
        return null;
    }

    public static void clearListFormat(DocumentModel doc, long pos, CellFormat formatter, boolean resetIndent) {
        TextRun prop = doc.getParagraphElement(pos);
        AttributeSet2 attrs = new AttributeSet2();
        formatter.setListId(attrs, -1);
        if (resetIndent) {
            formatter.setLeftIndent(attrs, -2.1474831E09F);
            formatter.setFirstLineIndent(attrs, -2.1474831E09F);
        }

        int styleRef = SprmUtil.getInt(prop.getAttrs(), 16362);
        if (styleRef >= 0) {
            SprmUtil.set(attrs, 16362, formatter.internAttrs(SprmUtil.remove(SprmUtil.remove(
                    doc.getDocument().getBinder().getSharedAttrs().getAttrs(268435469, styleRef), -10), -54),
                    268435469));
        }

        doc.setParagraphAttributes(pos, 1L, attrs);
    }
}
