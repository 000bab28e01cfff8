package app.editor.input;

import game.commonkit.ChartUtils;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import app.doc.border.BorderUtil;
import app.drawing.style.ShapeStyle;
import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.text.run.CharStyle;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.text.layout3.Anchor;
import app.text.layout3.LayoutUtils;
import app.editor.layout.PageLayout2;
import app.text.layout3.PageLayout3;
import app.barcode.ShapeLayoutUtil;
import app.style2.TextEditUtil;
import doc.edit.ShapeEditor;
import app.layout.page.ContainerNode;
import app.layout.page.ShapeNode;
import app.model.text.caret.CaretState;
import app.model.text.layout.LayoutContainer;
import app.model.text.layout.LayoutNode;
import app.model.text.run.CellRef;
import app.model.text.run.DocumentModel;
import app.model.text.run.TextRun;
import app.border2.TableHelper;
import app.render.HandleMetrics;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;

// Cursor placement, flag reset, and range checks and snapping over document text runs.
public final class DocumentViewUtils extends EditorHelper {

    public static boolean insertMode;

    public static boolean editLockFlag;

    public static boolean blockFlagN;

    public static boolean strictMode;

    public static boolean caretMoveFlag;

    public static boolean autoCorrectFlag;

    public static boolean autoSave;

    public static void applyStyleInRange(TextEditor editor, long start, long end, int op) {
        ArrayList tables = TableHelper.getTableList(editor.getDocument());
        int size = tables.size();
        for (int j = 0; j < size; ++j) {
            ShapeNode table = (ShapeNode) tables.get(j);
            if (table.getStartTime() < start || table.getEndTime() > end) continue;
            int n = table.getFlipCount();
            long[] runs = new long[2 * n];
            for (int k = 0; k < n; ++k) {
                ContainerNode cell = table.getChildNode(k);
                runs[2 * k] = cell.getStartTime();
                runs[2 * k + 1] = cell.getEndTime();
            }
            DocumentViewUtils.applyRangeOp(editor, table, runs, (byte) op);
        }
    }

    public static void setOverlayVisible(TextEditor editor, long start, long end, boolean on) {
        DocumentPane doc = (DocumentPane) editor;
        doc.getTabManager().getCurrentTab().applyRangeEffect(doc, start, end, on);
    }

    public static void applyCharInRange(TextEditor editor, long start, long end, char c) {
        DocumentViewUtils.applyCharToShapes(editor, start, end, c, true);
    }

    public static void applyCharToShapes(TextEditor editor, long start, long end, char c, boolean first) {
        ArrayList tables = TableHelper.getTableList(editor.getDocument());
        int size = tables.size();
        ShapeNode[] matched = new ShapeNode[size];
        int count = 0;
        for (int j = 0; j < size; ++j) {
            ShapeNode table = (ShapeNode) tables.get(j);
            if (table.getParent() != null || table.getStartTime() < start || table.getEndTime() > end) continue;
            matched[count++] = (ShapeNode) tables.get(j);
        }
        for (int j = 0; j < count; ++j) {
            DocumentViewUtils.applyCharToShape(editor, c, matched, j, first);
            first = false;
        }
    }

    private static void applyCharToShape(TextEditor editor, char c, ShapeNode[] shapes, int idx, boolean first) {
        DocumentPane doc = (DocumentPane) editor;
        doc.getTabManager().getCurrentTab().applyCharEffect(doc, c, shapes, idx, first);
    }

    public static boolean isBulletAt(DocumentModel doc, long position) {
        if (doc == null) {
            return false;
        }
        CellFormat fmt = doc.getFormat();
        TextRun run = doc.getRunAtOffset(position);
        int[] indices = run == null ? null : fmt.getPlaceholderIds(run.getCellRef());
        return fmt.getRecordValue(indices, fmt.countRecords(indices) - 1) == 2;
    }

    public static boolean isDefaultTextAt(DocumentModel doc, long position) {
        if (doc == null) {
            return true;
        }
        CellFormat fmt = doc.getFormat();
        TextRun run = doc.getRunAtOffset(position);
        int[] indices = fmt.getPlaceholderIds(run.getCellRef());
        int n = fmt.countRecords(indices);
        String fontName = doc.getViewport().getContext().getFontManager().getDefaultFont().getName();
        if (fontName.equals(fmt.getStringAt(indices, n - 1))) {
            return true;
        }
        return false;
    }

    public static long measureSelectedLength(TextEditor editor, long start, long end) {
        return DocumentViewUtils.computeSelectedWidth(editor.getDocument(), start, end);
    }

    public static long computeSelectedWidth(DocumentModel doc, long start, long end) {
        long total = 0L;
        CellFormat fmt = doc.getFormat();
        CellCursor cur = doc.getCursorAt(start);
        CellCursor lastPage = cur;
        while (cur != null && cur.getOffset() < end) {
            TextRun run = cur.getRun();
            int[] indices = fmt.getPlaceholderIds(run.getCellRef());
            int n = fmt.countRecords(indices);
            String fontName = fmt.getStringAt(indices, n - 1);
            if (fmt.getRecordValue(indices, n - 1) == 1 && fontName != null && fontName.equals(doc.getViewport().getContext().getFontManager().getDefaultFont().getName())) {
                if (cur.getOffset() + run.getRunLength(doc) > end) {
                    if (cur.getOffset() < start) {
                        total += end - start;
                        break;
                    }
                    total += end - cur.getOffset();
                    break;
                }
                if (cur.getOffset() < start) {
                    total += cur.getEnd() - start;
                } else {
                    total += run.getRunLength(doc);
                }
            }
            cur = cur.getNext();
            lastPage = cur != null ? cur : lastPage;
        }
        CellCursor.release(lastPage);
        return total;
    }

    public static void moveCursorTo(TextEditor editor, long position) {
        DocumentViewUtils.moveCursorToPosition(editor, position, false);
    }

    public static void moveCursorToPosition(TextEditor editor, long position, boolean refresh) {
        int posType = SelectionUtil.getPositionType(position);
        if (editor == null || position < 0L || posType == 1 || posType == 2 || posType == 5) {
            return;
        }
        long textPos = -1L;
        long tablePos = -1L;
        long header2 = -1L;
        if (posType == 0) {
            header2 = position;
        } else if (posType == 3) {
            textPos = position;
        } else if (posType == 4) {
            tablePos = position;
        }
        LayoutContainer root = editor.getLayoutContext().getLayout().getLayoutContainer();
        if (root != null && root.canBeginEdit(header2, textPos, tablePos)) {
            editor.setCursor(Cursor.getPredefinedCursor(3));
            if (!AppContext2.hasPaneCursor) {
                editor.getHost().getPanel().setCursor(Cursor.getPredefinedCursor(3));
            }
            SelectionUtil.cursorBusy = true;
            root.beginEdit(header2, textPos, tablePos);
            editor.setCursor(Cursor.getDefaultCursor());
            editor.getHost().getPanel().setCursor(Cursor.getDefaultCursor());
            SelectionUtil.cursorBusy = false;
        }
        if (refresh) {
            editor.getCaretState().setPositionAndRefresh(position, editor.getCaretState().isActive());
        }
    }

    public static void moveCursorToCurrent(TextEditor editor) {
        DocumentViewUtils.moveCursorTo(editor, editor.getCaretState().getPosition());
    }

    public static void resetCursorFor(Component component) {
        if (component instanceof TextEditor) {
            DocumentViewUtils.moveCursorToLastPosition((TextEditor) component);
        }
    }

    public static void moveCursorToLastPosition(TextEditor editor) {
        if (EditorHelper.isGroupG(editor.getViewType())) {
            long lastEnd = editor.getDocument().getLineEnd(0L) - 1L;
            DocumentViewUtils.moveCursorTo(editor, lastEnd);
        }
    }

    public static void setCursorPosition(TextEditor editor, int x, int y) {
        DocumentViewUtils.setCursorPositionChecked(editor, x, y, false);
    }

    public static void setCursorPositionChecked(TextEditor editor, int x, int y, boolean refresh) {
        LayoutContainer root = editor.getLayoutContext().getLayout().getLayoutContainer();
        if (root.canSetCursorAt(x, y)) {
            boolean isInk = editor.getShapeMediator().getView().isInkMark();
            if (!isInk) {
                editor.setCursor(Cursor.getPredefinedCursor(3));
            }
            editor.getHost().getPanel().setCursor(Cursor.getPredefinedCursor(3));
            SelectionUtil.cursorBusy = true;
            if (root.getKind() == 47) {
                ((PageLayout2) root).applyPointerAt(x, y, refresh);
            } else {
                root.setCursorAt(x, y);
            }
            if (!isInk) {
                editor.setCursor(Cursor.getDefaultCursor());
            }
            editor.getHost().getPanel().setCursor(Cursor.getDefaultCursor());
            SelectionUtil.cursorBusy = false;
        }
    }

    public static void setWaitCursor(TextEditor editor, boolean on) {
        if (on) {
            editor.setCursor(Cursor.getPredefinedCursor(3));
            editor.getHost().getPanel().setCursor(Cursor.getPredefinedCursor(3));
            SelectionUtil.cursorBusy = true;
        } else {
            editor.setCursor(Cursor.getDefaultCursor());
            editor.getHost().getPanel().setCursor(Cursor.getDefaultCursor());
            SelectionUtil.cursorBusy = false;
        }
    }

    public static TextRun findShapeAt(TextEditor editor, long position, boolean preferCell) {
        return DocumentViewUtils.findShapeAtDetailed(editor, position, preferCell, false, false);
    }

    public static TextRun findShapeAtDetailed(TextEditor editor, long position, boolean preferCell, boolean useHint, boolean hintDir) {
        DocumentModel doc = editor.getDocument();
        CaretState caret = editor.getCaretState();
        long cellId = TextEditUtil.toKindBits(position);
        IShapeMediator dispatcher = editor.getShapeMediator();
        if (cellId == 5764607523034234880L && EditorHelper.isGroupG(editor.getViewType())) {
            ISolidObject editObj = null;
            if (dispatcher.getView().getEditMode() == 1) {
                editObj = dispatcher.getView().getEditObject();
            }
            if (editObj != null) {
                cellId = TextEditUtil.toKindBits(ShapeLayoutUtil.getPositionOf(doc, editObj));
            }
        }
        // The kind bits decide whether the layout is looked up at the caret point or at the offset.
        boolean atPoint = cellId == 1152921504606846976L || cellId == 2305843009213693952L;
        boolean atCursor = cellId == 0L || cellId == 3458764513820540928L || cellId == 4611686018427387904L;
        TextRun result = null;
        LayoutNode root = null;
        try {
            if (atPoint) {
                root = LayoutUtils.getLayoutAtPoint(editor, caret.getPoint().x, caret.getPoint().y);
            } else if (EditorHelper.isGroupG(editor.getViewType()) && atCursor) {
                root = LayoutUtils.getLayoutAtOffset(editor, position, useHint ? hintDir : caret.isActive());
            }
            if (EditorHelper.isGroupG(editor.getViewType()) && atCursor || atPoint) {
                if (root != null) {
                    LayoutNode node = root.getFirstChild();
                    while (node != null) {
                        TextRun run = node.getTextRun();
                        if (run != null && position >= run.getRunStart(doc) && position < run.getRunEnd(doc)) {
                            result = run;
                            break;
                        }
                        node = node.getNextSibling();
                    }
                }
                if (result == null) {
                    result = root != null ? root.getTextRun() : null;
                }
            } else if (preferCell) {
                if (SelectionUtil.isSpecialRegion(editor.getViewType(), position)) {
                    ShapeEditor shapeItem = ChartUtils.getSingleSelectedChart(editor.mainControl);
                    result = dispatcher.getView().isEditing() && shapeItem == null ? editor.actionTable().getRun() : ((TextContent) BorderUtil.getBorderAt(doc, position).getDataByPointer()).getData();
                } else {
                    result = doc.getRunAt(position);
                }
            } else {
                result = doc.getRunAt(position);
            }
        }catch(Exception e){}
        return result;
    }

    public static boolean isPlainEditMode(TextEditor editor) {
        int align = EditorHelper.getCellAlignment(editor.getDocument());
        return align != 3 && align != 4;
    }

    public static void resetFlags() {
        strictMode = false;
        caretMoveFlag = false;
        autoCorrectFlag = false;
        autoSave = false;
    }

    public static void resetNFlag() {
        blockFlagN = false;
    }

    public static void resetLFlag() {
        insertMode = false;
    }

    public static void resetMFlag() {
        editLockFlag = false;
    }

    public static void resetAllFlags() {
        DocumentViewUtils.resetFlags();
        DocumentViewUtils.resetNFlag();
        DocumentViewUtils.resetMFlag();
        DocumentViewUtils.resetLFlag();
    }

    public static boolean isAdjacentSpan(TextEditor editor, long start, long end) {
        boolean adjacent = false;
        DocumentModel doc = editor.getDocument();
        if (EditorHelper.isGroupG(editor.getViewType()) && editor.getEditMode() != 1) {
            if (start == end) {
                TextRun run = doc.getRunContaining(start);
                if (run.getRunEnd(doc) == start + 1L) {
                    adjacent = true;
                }
            } else {
                TextRun run = doc.getRunContaining(start);
                if (run.getRunEnd(doc) == end + 1L) {
                    adjacent = true;
                }
            }
        }
        return adjacent;
    }

    public static void removeEmptyRun(TextEditor editor) {
        DocumentModel doc = editor.getDocument();
        CellFormat fmt = doc.getFormat();
        long position = editor.getCaretState().getPosition();
        TextRun run = doc.getRunContaining(position);
        CellRef prev = run.getCellRef();
        int flag294 = fmt.getAttr307Index(prev);
        int flag44 = fmt.getAttr12(prev);
        if (flag294 != -1 && flag44 != -1 && flag294 != flag44) {
            if (flag44 == Integer.MIN_VALUE) {
                return;
            }
            doc.setRunValue(position, 1L, flag44);
            short[] values = new short[3];
            values[0] = -9;
            doc.applyAttributeSet(position, 1L, new AttributeSet2(values));
            editor.getCommandManager().flush();
        }
    }

    private static void clearRunStyle(DocumentModel doc, long position) {
        short[] values = new short[3];
        values[0] = -9;
        AttributeSet2 clear = new AttributeSet2(values);
        doc.applyAttributeSet(position, 1L, clear);
        doc.commitAttributeSet(position, 1L, clear);
    }

    public static boolean isRangeEditable(TextEditor editor, long start, long end) {
        if (start >= end) {
            return false;
        }
        return DocumentViewUtils.isRangeEditableInModel(editor.getDocument(), start, end);
    }

    public static boolean isRangeEditableInModel(DocumentModel doc, long start, long end) {
        if (start >= end) {
            return false;
        }
        CellFormat fmt = doc.getFormat();
        long pos = start;
        CharStyle layout = new CharStyle();
        fmt.fillFormat((CellRef) doc, layout);
        CellCursor cur = doc.getCursorAt(start);
        CellCursor lastPage = cur;
        if (cur == null) {
            CellCursor.release(cur);
            return false;
        }
        while (cur != null && pos < end) {
            TextRun run = cur.getRun();
            pos = cur.getEnd();
            if (!fmt.isBlockedBy(run, cur.formatIndex, layout, true)) {
                CellCursor.release(lastPage);
                return false;
            }
            cur = cur.getNext();
            lastPage = cur != null ? cur : lastPage;
        }
        CellCursor.release(lastPage);
        return true;
    }

    public static boolean isRangeEditableLoose(DocumentModel doc, long start, long end) {
        if (start >= end) {
            return false;
        }
        CellFormat fmt = doc.getFormat();
        long pos = start;
        CharStyle layout = new CharStyle();
        fmt.fillFormat((CellRef) doc, layout);
        CellCursor cur = doc.getCursorAt(start);
        CellCursor lastPage = cur;
        if (cur == null) {
            CellCursor.release(cur);
            return false;
        }
        while (cur != null && pos < end) {
            TextRun run = cur.getRun();
            pos = cur.getEnd();
            if (!fmt.isFlag294Pair(run, cur.formatIndex) && !fmt.isConflicting(run, cur.formatIndex, layout)) {
                CellCursor.release(lastPage);
                return false;
            }
            cur = cur.getNext();
            lastPage = cur != null ? cur : lastPage;
        }
        CellCursor.release(lastPage);
        return true;
    }

    public static boolean isRangeMergeable(TextEditor editor, long start, long end) {
        if (start >= end) {
            return false;
        }
        DocumentModel doc = editor.getDocument();
        CellFormat fmt = doc.getFormat();
        long pos = start;
        CharStyle layout = new CharStyle();
        fmt.fillFormat((CellRef) doc, layout);
        while (pos < end) {
            TextRun run = doc.getRunAtOffset(pos);
            TextRun itemStart = doc.getRunContaining(pos);
            if (fmt.isBlockedBy(run.getCellRef(), itemStart.getCellRef(), layout, true)) {
                pos = doc.getNextOffset(pos);
                continue;
            }
            if (DocumentViewUtils.isAllPunctuation(doc, pos, pos + 1L)) {
                ++pos;
                continue;
            }
            return false;
        }
        return true;
    }

    public static boolean isAtShapeStart(TextEditor editor, long position) {
        DocumentModel doc = editor.getDocument();
        TextRun run = doc.getRunAt(position);
        if (position == run.getRunStart(doc)) {
            return true;
        }
        if (DocumentViewUtils.isRangeEditable(editor, run.getRunEnd(doc), position)) {
            return true;
        }
        return false;
    }

    public static long findEditStart(DocumentModel doc, long pos) {
        TextRun run = doc.getRunContaining(pos);
        if (pos < run.getRunStart(doc)) {
            return pos;
        }
        long end = run.getRunEnd(doc);
        CellFormat fmt = doc.getFormat();
        CharStyle layout = new CharStyle();
        fmt.fillFormat((CellRef) doc, layout);
        while (pos < end) {
            TextRun cur = doc.getRunAtOffset(pos);
            if (!fmt.isBlockedBy(cur.getCellRef(), run.getCellRef(), layout, true)) {
                return pos;
            }
            pos = doc.getNextOffset(pos);
        }
        return pos;
    }

    public static long snapToShapeStart(TextEditor editor, long position) {
        DocumentModel doc = editor.getDocument();
        TextRun run = doc.getRunContaining(position);
        long start = run.getRunStart(doc);
        if (position == start) {
            return position;
        }
        if (DocumentViewUtils.isRangeEditable(editor, start, position)) {
            return start;
        }
        return position;
    }

    public static long snapToMergeStart(TextEditor editor, long position) {
        DocumentModel doc = editor.getDocument();
        TextRun run = doc.getRunContaining(position);
        long start = run.getRunStart(doc);
        if (position == start) {
            return position;
        }
        if (DocumentViewUtils.isRangeMergeable(editor, start, position)) {
            return start;
        }
        return position;
    }

    public static long snapToWordStart(TextEditor editor, long position) {
        DocumentModel doc = editor.getDocument();
        TextRun run = doc.getRunContaining(position);
        long start = run.getRunStart(doc);
        if (position == start) {
            return position;
        }
        long candidate = DocumentViewUtils.findWordBoundary(editor, start, position);
        if (candidate == -2L || doc.getCharAt(candidate) == '\u0007') {
            return position;
        }
        return candidate;
    }

    public static long findWordBoundary(TextEditor editor, long start, long end) {
        if (start >= end) {
            return -2L;
        }
        DocumentModel doc = editor.getDocument();
        CellFormat fmt = doc.getFormat();
        long pos = end;
        CharStyle layout = new CharStyle();
        fmt.fillFormat((CellRef) doc, layout);
        TextRun run = doc.getRunContaining(pos);
        while (pos > start) {
            char ch = doc.getCharAt(pos - 1L);
            TextRun cur = doc.getRunAtOffset(pos - 1L);
            if (!fmt.isBlockedBy(cur, run, layout, true)) {
                if (ch == '\u000f' || ch == '\u000e') {
                    return pos;
                }
                return -2L;
            }
            pos = doc.getPrevOffset(pos - 1L);
        }
        return start;
    }

    private static boolean isAllPunctuation(DocumentModel doc, long start, long end) {
        if (start >= end) {
            return false;
        }
        long pos = start;
        while (pos < end) {
            String s = doc.getText(pos, 1L).toString();
            char ch = s.charAt(0);
            if (ch != '\u000e' && ch != '\u000f') {
                return false;
            }
            ++pos;
        }
        return true;
    }

    public static long snapToShapeBoundary(TextEditor editor, long position) {
        DocumentModel doc = editor.getDocument();
        TextRun run = doc.getRunAt(position);
        long start = run.getRunStart(doc);
        if (position == start) {
            return position;
        }
        if (DocumentViewUtils.isRangeEditable(editor, start, position)) {
            return start;
        }
        return position;
    }

    public static void applyCachedColor(DocumentPane doc, AppContext2 ctx, short colorIndex) {
        if (!SelectionUtil.isSupportedType(doc.getViewType())) {
            return;
        }
        int maxStrokeWidth = 100;
        ShapeStyle draw = EditorHelper.getBorderService().getShapeStyle(doc);
        if (draw == null) {
            return;
        }
        int type = draw.getType();
        if (type != 0 && type != 1 && type != 2) {
            return;
        }
        short validIndex = colorIndex;
        if (colorIndex != -1) {
            ctx.getColorState().setColorIndex(validIndex);
        }
    }

    public static Integer readColorIndex(AppContext2 ctx, ShapeStyle target) {
        TextEditor editor = EditorHelper.getActiveEditor(ctx);
        if (editor instanceof DocumentPane && EditorHelper.isGroupG(editor.getViewType()) || editor == null) {
            int colorIndex = ctx.getColorState().getColorIndex();
            if (colorIndex >= 0) {
                target.setScale((short) colorIndex);
            }
            return colorIndex;
        }
        return -1;
    }

    public static Rectangle computeVisibleArea(TextEditor editor, long position, Point2D.Float offset) {
        Rectangle rect;
        float scale = EditorHelper.getBorderService().getScaleFor(editor);
        if (SelectionUtil.isSpecialRegion(editor.getViewType(), position)) {
            rect = SelectionUtil.getPointerRect(editor, offset);
            if (rect == null) {
                return null;
            }
        } else {
            rect = editor.getVisibleRect();
            if (rect == null) {
                return null;
            }
            rect.x = (int) ((float) rect.x / scale);
            rect.y = (int) ((float) rect.y / scale);
            rect.width = (int) ((float) rect.width / scale);
            rect.height = (int) ((float) rect.height / scale);
        }
        return rect;
    }

    public static Rectangle computeClipRect(TextEditor editor, Rectangle visible, long position, boolean unscaled, Point2D.Float offset, boolean flag) {
        float scale = EditorHelper.getBorderService().getScaleFor(editor);
        Anchor bodyAnchor = LayoutUtils.getAnchorAt(editor, position);
        CaretState carat = editor.getCaretState();
        if (SelectionUtil.isSpecialRegion(editor.getViewType(), position) && PageLayout3.getInstance().findItemAtPosition(bodyAnchor, position, carat.isExtending()) == null) {
            if (unscaled) {
                visible = SelectionUtil.getPointerRectOffset(editor, offset);
            } else {
                visible = SelectionUtil.getPointerRect(editor, offset);
            }
        } else {
            if (visible == null) {
                visible = new Rectangle();
            }
            editor.computeVisibleRect(visible);
            if (!unscaled) {
                visible.x = (int) ((float) visible.x / scale);
                visible.y = (int) ((float) visible.y / scale);
                visible.width = (int) ((float) visible.width / scale);
                visible.height = (int) ((float) visible.height / scale);
            }
            if (editor.getViewType() == 7) {
                int parentHeight = editor.getParent().getHeight();
                int y = editor.getY();
                if (y + visible.height > parentHeight - HandleMetrics.bottomMargin) {
                    visible.height = parentHeight - y - HandleMetrics.bottomMargin;
                    if (visible.height < 0) {
                        visible.height = 0;
                    }
                }
            }
        }
        return visible;
    }

}
