package app.editor.input;

import game.commonkit.ShapeObjectUtils;
import emo.commonkit.font.FontUtils;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doc.util.MathUtil;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.model.CellRef;
import app.doc.border.BorderUtil;
import app.attrs.CellFormat;
import app.attrs.AttributeSet2;
import app.attrs.DecodedText;
import app.barcode.ShapeEditor;
import app.barcode.ShapeLayoutUtil;
import app.chart.data.ChartObject;
import app.clipboard.HitTester;
import app.clipboard.ShapeCursor;
import app.comment.nav.CommentSorter;
import app.contentcontrol.ContentControls;
import app.contextmenu.CursorManager;
import app.crossref.CrossRefController;
import app.geom.render.Bounds;
import app.hyperlink.dialog.BorderState;
import app.macro.support.ActionLogger;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeUtils;
import app.style2.ObjectNode;
import app.style2.TextEditUtil;
import app.text.glyph.GlyphCache;
import app.text.layout3.Anchor;
import app.text.layout3.DrawObjectFactory;
import app.text.layout3.LayoutUtils;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import javax.swing.SwingUtilities;

/**
 * Static utility methods for selection, hit testing, indenting, and other
 * editor operations.
 */
public final class SelectionUtil extends EditorHelper {

    /**
     * Signal a text box drag. This method sets the drag status of offset X and
     * offset Y, and sets the cursor to row split cursor.
     */
    public static boolean dragTextBox(TextEditor editor, MouseEvent me) {
        DocumentPanel panel = (DocumentPanel) EditorHelper.getParentDocView(editor);
        if (panel == null) {
            return false;
        }

        // 加载过程没有结束时拖拽无效
        if (!panel.isReady()) {
            return false;
        }
        Point pt = me.getPoint();
        editor.getViewState().getMouseHandler().handlePress(pt);
        pt = SwingUtilities.convertPoint(editor, pt, panel.getEditorView());
        panel.getEditorView().setOffsetX(pt.x);
        panel.getEditorView().setOffsetY(pt.y);
        panel.getEditorView().setCaretLocation(pt.x, pt.y);
        editor.setCursor(CursorManager.getRowSplitCursor());
        return true;
    }

    /**
     * Returns the depth type of the paragraph at the first selected object,
     * or at the caret when nothing is selected.
     */
    public static int getSelectedParaType(TextEditor ed) {
        if (ed != null) {
            DocumentModel doc = ed.getDocModel();
            ISolidObject[] sels = ed.getShapeMediator().getSelectedObjects(0);
            long pos = 0;

            if (sels != null && sels.length > 0) {
                pos = ShapeLayoutUtil.getPositionOf(doc, sels[0]);
            } else {
                pos = ed.getCaretHolder().getCaretOffset();
            }

            TextRun run = doc.getRunAt(pos);
            CellFormat cellFmt = doc.getCellFormat();
            if (run != null) {
                int type = cellFmt.getDepth(run.getCellRef());
                return type;
            }
        }
        return 0;
    }

    /**
     * Records the current text selection range as bookmarks for the clip item,
     * or releases them when there is no text range to record.
     *
     * @param ed the editor
     * @param pasted whether content was actually pasted
     * @param clipData the clip item data
     */
    public static void updateSelectionRange(TextEditor ed, boolean pasted, ClipItem clipData) {
        CrossRefController ifcCross = (CrossRefController) ed.getDocModel().getHelperAt(16);
        long[] sel = clipData == null || pasted ? null : ed.getSelectionRange();
        ObjectNode assist = null;
        if (clipData != null && clipData.getAssistant() instanceof ObjectNode) {
            assist = (ObjectNode) clipData.getAssistant();
        }

        boolean need = sel != null && sel.length > 0 && sel[0] == 1L
                && sel[2] != sel[3];
        // 如果拷贝的是自选图形
        if (need && clipData.isCopyAutoShape()) {
            need = false;
        }
        if (!need) {
            ifcCross.releaseBookmarks();
            if (assist != null) {
                assist.setBookmarkRange(null);
            }
            return;
        }

        long start = sel[2], end = sel[3];
        ifcCross.setBookmarks(start, end);

        if (assist != null) {
            assist.setBookmarkRange(new int[] { ifcCross.getBookmarkStart(),
                    ifcCross.getBookmarkEnd() });
        }
        ifcCross.toggleSavedBookmarks(ifcCross.canSplitRange(start, end));

    }

    /**
     * 判断编辑器当前的模式是否属于文本对象编辑类模式。
     *
     * @param editor 当前编辑器
     * @return true 表示文本对象编辑类模式
     */
    public static boolean isTextObjectType(TextEditor editor) {
        int type = editor.getEditorMode();
        if (type == 13
                || type == 12
                || type == 14
                || type == 19
                || type == 7
                || type == 9
                || type == 10
                || type == 11) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the object of type 7 hit at the given point.
     *
     * @param editor the document text editor
     * @param pt the point to hit-test
     * @return the hit object if it is of type 7, or null
     */
    public static ISolidObject findObjectAt(TextEditor editor, Point pt) {
        IShapeMediator mediator = editor.getShapeMediator();
        ShapeView view = mediator.getView();

        ShapeCursor cursor = ShapeCursor.create(null, -1, null);
        ISolidObject obj = HitTester.hitTest(mediator, 1.0, 1.0,
                view.getViewLocation(), false, false, false, cursor, pt).getResult();

        if (obj != null && obj.getObjectType() == 7) {
            return obj;
        }
        return null;
    }

    /**
     * Determines whether every character in the array is accepted by
     * isWhitespaceChar.
     *
     * @param buf the array of characters to check
     * @return false for a null array or when any character is not accepted;
     * otherwise, true.
     */
    public static boolean isAllValidChars(char[] buf) {
        if (buf == null) {
            return false;
        }
        for (char ch : buf) {
            if (!isWhitespaceChar(ch)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Filters selected objects for text editing.
     *
     * @param sels the selected objects array
     * @return the filtered objects array
     */
    public static ISolidObject[] filterSelectedObjects(ISolidObject[] sels) {
        sels = ShapeObjectUtils.getSelectedChildren(sels);
        if (sels != null && sels.length == 1 && sels[0].getObjectType() == 22) {
            sels = ShapeObjectUtils.flattenGroupArray(sels);
        } else if (sels != null && sels.length > 1) {
            sels = ShapeObjectUtils.flattenGroupArray(sels);
        }
        return sels;
    }

    /**
     * Returns the document position of the first selected object.
     *
     * @param doc the document model
     * @param sels the selected objects array
     * @return the position in the document
     */
    public static long getObjectPosition(DocumentModel doc, ISolidObject[] sels) {
        ISolidObject obj = sels[0];
        long pos = ShapeLayoutUtil.getPositionOf(doc, obj);
        return pos;
    }

    /**
     * Returns whether the given code is one of the special codes 3 or 4.
     *
     * @param code the code to check
     * @return true if the code is a special code
     */
    public static boolean isSpecialCharCode(long code) {
        if (code == 3 || code == 4) {
            return true;
        }
        return false;
    }

    /**
     * Determines whether the selected objects represent an editable text selection.
     *
     * @param sels the selected objects array
     * @return true if the selection is editable text
     */
    public static boolean isEditableTextSelection(ISolidObject[] sels) {
        if (sels == null) {
            return false;
        }

        SolidContentInterface data = sels[0].getDataByPointer();

        if (sels.length == 1 && data instanceof TextContent
                && !((TextContent) data).isEditing()) {
            return true;
        } else if (sels.length > 1) {
            return true;
        }

        return false;
    }

    /**
     * Checks the editor's selection through {@link ShapeLayoutUtil#isSelectedInView}.
     *
     * @param editor the document text editor
     */
    public static boolean isSelectionLocked(TextEditor editor) {
        return ShapeLayoutUtil.isSelectedInView(editor);
    }

    /**
     * Checks the editor's document through {@link ShapeLayoutUtil#hasSelectedObject}.
     *
     * @param editor the document text editor
     */
    public static boolean isDocumentProtected(final TextEditor editor) {
        return ShapeLayoutUtil.hasSelectedObject(editor.getDocModel());
    }

    /**
     * Returns the first selected object, or null when the shape view is being
     * edited or nothing is selected.
     *
     * @param ed the document text editor
     * @return the first selected object
     */
    public static ISolidObject getFirstSelectedObject(TextEditor ed) {
        DocumentPane editor = (DocumentPane) ed;
        ShapeEditor mediator = editor.getShapeMediator();
        if (mediator == null) {
            return null;
        }
        if (mediator.getView().isEditing()) {
            return null;
        }
        ISolidObject[] sels = mediator.getSelectedObjectsAndComment(0);
        if (sels == null) {
            return null;
        }
        if (sels.length == 0) {
            return null;
        }
        ISolidObject obj = sels[0];
        return obj;
    }

    /**
     * Applies the left and right scales to the whole paragraph at the given
     * offset.
     *
     * @param dot the offset inside the paragraph
     * @param leftScale the scale applied to the left end
     * @param rightScale the scale applied to the right end
     */
    public static void applyIndent(TextEditor editor, long dot, int leftScale,
            int rightScale) {
        editor.beginUpdate();
        DocumentModel doc = editor.getDocModel();
        TextRun run = doc.getRunAt(dot);
        long len = run.getEndOffset(doc) - run.getStartOffset(doc);
        CellFormat cellFmt = doc.getCellFormat();
        AttributeSet2 attrs = new AttributeSet2();
        EditorHelper.applyScale(cellFmt, attrs, leftScale, rightScale);
        doc.applyAttributeSet(run.getStartOffset(doc), len, attrs);

        editor.endUpdate();
    }

    /**
     * Returns text box width and height in point.
     *
     * @param editor the document text editor
     * @param docPos referencing location for multiple text box control
     * @param fromSides composing position from up-down or left-right
     * @return array of float values. The first value is width in point and the
     * second value is height in point.
     */
    public static float[] getTextBoxSize(TextEditor editor, long docPos, boolean fromSides) {
        float[] sizes = { Float.MAX_VALUE, Float.MAX_VALUE };
        if (docPos < 0) {
            return sizes;
        }
        DocumentModel doc = editor.getDocModel();
        CellFormat cellFmt = doc.getCellFormat();
        boolean changed = false;
        int kind = cellFmt.getKind();
        if (kind == 13) {
            changed = true;
            cellFmt.setKind(0);
        }
        long editFlags = TextEditUtil.positionFlags(docPos);
        TextRun run = DocumentViewUtils.findShapeAt(editor, docPos, true);
        if (run == null) {
            run = doc.getRunAt(docPos);
            if (run == null) {
                return sizes;
            }
        }
        int type = cellFmt.getRunDepth(editFlags == 5764607523034234880L ? doc.getRunAt(docPos) : run);
        boolean isVertical = type == 0 || type == 4;

        boolean isTextbox = false;
        if (editFlags == 1152921504606846976L
                || editFlags == 2305843009213693952L) {
            isTextbox = true;
        }

        short[] pattern = cellFmt.getOutlinePattern(run);
        short[] dashPattern = cellFmt.getDashPattern(run);
        float width = cellFmt.getPercent30(pattern);
        float height = cellFmt.getTop(pattern);

        float leftMar = cellFmt.getPercent45(dashPattern);
        float rightMar = cellFmt.getPercent44(dashPattern);
        float topMar = cellFmt.getPercent47(dashPattern);
        float btmMar = cellFmt.getPercent46(dashPattern);

        int colNum = cellFmt.getLineCount(run);
        if (!isTextbox && colNum > 1) {
            int index = LayoutUtils.computeIndexInGroup(editor, docPos, fromSides);
            sizes[0] = MathUtil.toPoints(cellFmt.getTabStops2(run)[index]);
            sizes[1] = MathUtil.toPoints(height - topMar - btmMar);
        } else {
            sizes[0] = MathUtil.toPoints(width - leftMar - rightMar);
            sizes[1] = MathUtil.toPoints(height - topMar - btmMar);
        }
        if (changed) {
            cellFmt.setKind(kind);
        }
        return sizes;
    }

    /**
     * Returns the text block at the caret; inside a text box or auto shape the
     * block is looked up from the caret's point location.
     */
    public static TextRun getSelectedTextBlock(TextEditor ed) {
        long caretPos = ed.getCaretHolder().getCaretOffset();
        long type = TextEditUtil.positionFlags(caretPos);
        if (type == 1152921504606846976L
                || type == 2305843009213693952L) {
            CaretPainter caret = (CaretPainter) ed
                    .getCaretHolder();
            Anchor node = LayoutUtils.findNodeAtPoint(ed,
                    (int) caret.getPointLocation().getX(), (int) caret
                            .getPointLocation().getY());
            if (node != null) {
                return node.getRun();
            }
        }
        DocumentModel doc = ed.getDocModel();
        return doc.getRunAt(caretPos);
    }

    /**
     * Increase/Decrease the left indent of the selected objects, or of the text
     * selection inside a single text object being edited.
     *
     * @param isIncrease true if increase indent, false if decrease indent
     */
    public static void adjustIndent(final TextEditor editor, boolean isIncrease) {
        if (editor.getAppContext() == null) {
            return;
        }
        editor.finishPending();
        editor.beginUpdate();
        long pos = 0;
        DocumentModel doc = editor.getDocModel();
        IShapeMediator shape = editor.getAppContext().getMediator();
        if (shape == null) {
            return;
        }
        // 如果图形处于编辑状态，对图形编辑区域进行缩进处理
        ISolidObject[] objs = editor.getShapeMediator()
                .getSelectedObjectsAndComment(2);
        if (objs != null) {
            long[] range = new long[4];
            TextContent[] contents = new TextContent[objs.length];
            for (int i = 0; i < objs.length; i++) {
                SolidContentInterface data = objs[i].getDataByPointer();
                if (objs.length == 1 && data instanceof TextContent
                        && objs[i].getLayoutType() != 6) {
                    contents[i] = (TextContent) data;
                    long start = contents[i].getSelectionStart();
                    long end = contents[i].getSelectionEnd();
                    if (start == -1 || end == -1) {
                        return;
                    }
                    // 缩进操作
                    range[0] = 1;
                    range[1] = 0;
                    range[2] = start;
                    range[3] = end;
                    if (isIncrease) {
                        editor.getActionHandler().adjustRangeIndent(editor,
                                range, false, false);
                    } else {
                        editor.getActionHandler().adjustRangeOutdent(editor,
                                range, false, false);
                    }

                    contents[i].commitLayout();
                    // 更新视图
                    shape.getView().recalcTextBox(
                            contents[i].getSolidObject(), 1);
                } else {
                    pos = ShapeLayoutUtil.getPositionOf(doc, objs[i]);
                    range[0] = 1;
                    range[1] = 0;
                    range[2] = pos;
                    range[3] = pos;
                    if (isIncrease) {
                        editor.getActionHandler()
                                .adjustRangeIndent(editor, range, false, false);
                    } else {
                        editor.getActionHandler().adjustRangeOutdent(editor,
                                range, false, false);
                    }

                }
            }
        }
        editor.endUpdate();
        editor.refreshView();
        if (isIncrease) {
            // Increase document indent
            editor.setStatusText("增加缩进量");
            if (isInputAllowed(editor))
                ActionLogger.logIncreaseIndent(editor);
        } else {
            // Decrease document indent
            editor.setStatusText("减少缩进量");
            if (isInputAllowed(editor))
                ActionLogger.logDecreaseIndent(editor);
        }
    }

    /**
     * 根据应用程序上下文和视图控制器获取文档模型。
     *
     * @param context 应用程序上下文
     * @param ctrl 文档视图控制器
     * @return 对应的 DocumentModel
     */
    public static DocumentModel getDocumentFromView(AppContext2 context, ShapeController ctrl) {
        if (context.viewMode != 1) {
            ISolidObject[] sels = ctrl.getSelectedObjectsAndComment(0);
            return app.shape.draw.SelectionUtil.findDocument(sels).getDocModel();
        }
        return EditorHelper.getActiveEditor(context).getDocModel();
    }

    /**
     * Returns the start and end of the word containing the position, limited to
     * the current line, or the position itself twice when no word is found.
     *
     * @param editor the document text editor
     * @param position document caret's position
     */
    public static long[] getParagraphBounds(TextEditor editor, long position) {
        DocumentModel doc = editor.getDocModel();

        TextRun beforeRun = doc.getRunBefore(position);
        TextRun afterRun = doc.getRunAfter(position);
        if (beforeRun != null || afterRun != null) {
            return new long[] { position, position };
        }
        // 找不到格子时，直接用光标定位的位置来表示选择区，这样只是光标停留，而不会产生选择区
        TextRun number = doc.getContainingRun(position);
        if (number == null) {
            return new long[] { position, position };
        }

        // 光标所在的行段
        long lineStart = doc.getLineStart(position);
        long lineEnd = doc.getLineEnd(position);
        long cellStart = number.getStartOffset(doc);
        long cellEnd = Math.min(number.getEndOffset(doc), lineEnd);
        DecodedText text = doc.getTextSegment(cellStart, cellEnd - cellStart);
        if (text == null || text.getLength() <= 0) {
            return new long[] { position, position };
        }

        GlyphCache gc = FontUtils.getGlyphCache();
        gc.begin();
        long wordStart = cellStart;
        long wordEnd = cellStart;
        try {
            int tag = (int) (position - cellStart);
            gc.setSource(text, 0);
            wordStart = cellStart + gc.offsetBefore(tag);
            gc.setSource(text, tag);
            wordEnd = cellStart + gc.offsetAfter(tag);
        } catch (Exception e2) {
            // 断点计算失败时以格子起点为准
        } finally {
            gc.end();
        }

        wordStart = Math.max(lineStart, wordStart);
        wordEnd = Math.max(lineStart, wordEnd);
        // 处理段尾处的自动选择问题
        if (wordStart + 1 == position) {
            char c = doc.charAt(wordStart);
            if (c == '\n' || c == '\u000F'
                    || c == '\u000E' || c == '\r'
                    || c == '\u000B' || c == '\u000C') {
                wordStart = position;
            }
        }
        wordStart = wordStart - 1 < 0 ? 0 : wordStart;
        if (wordEnd + 1 == position) {
            char c = doc.charAt(wordEnd);
            if (c == '\n' || c == '\u000F'
                    || c == '\u000E' || c == '\r'
                    || c == '\u000B' || c == '\u000C') {
                wordEnd = position;
            }
        }
        wordEnd = wordEnd - 1 < 0 ? 0 : wordEnd;

        return new long[] { wordStart, wordEnd };
    }

    /**
     * Returns 0 or 1 according to the kind of runs found in the word at the
     * position, or -1 when none is found.
     *
     * @param editor the document text editor
     * @param position the position to hit test
     * @param pt the point
     * @return return type
     */
    public static int getTextHitType(TextEditor editor, long position, Point pt) {
        DocumentModel doc = editor.getDocModel();
        if (TextEditUtil.positionFlags(position) != 0) {
            return -1;
        }
        if (!hitTestCell(editor, position, pt)) {
            return -1;
        }
        long[] ranges = getParagraphBounds(editor, position);
        long start = ranges[0];
        long end = ranges[1];
        if (start < 0 || end < 0 || start > end) {
            return -1;
        }
        if (doc.charAt(position) == '\r') {
            return -1;
        }
        TextRun textBox = doc.getRunBefore(position);
        if (doc.getRunAfter(position) == null) {
            TextRun[] arr = TextEditUtil.getRunsBetween(doc, start,
                    end - start);
            if ((arr != null) && (arr.length > 0)) {
                return 0;
            }
        } else {
            TextRun[] arr = TextEditUtil.getRunsBetween(doc, start, end - start
                    + 1);
            if (arr != null && arr.length > 0) {
                return 0;
            }
        }
        if (textBox == null) {
            TextRun[] arr = TextEditUtil.getRunsInRange(doc, start,
                    end - start);
            if ((arr != null) && (arr.length > 0)) {
                return 1;
            }
        } else {
            TextRun[] arr = TextEditUtil.getRunsInRange(doc, start, end - start
                    + 1);
            if (arr != null && arr.length > 0) {
                return 1;
            }
        }
        return -1;
    }

    /**
     * 判断当前选择区是否只有一个字符，且该字符处为浮动对象。
     */
    public static boolean isSingleSelectionInRange(TextEditor editor) {
        DocumentModel doc = editor.getDocModel();
        CellFormat cellFmt = doc.getCellFormat();
        long[] range = editor.getCurrentSelection();
        if (range[0] == 1L && (range[3] - range[2] == 1)) {
            TextRun run = doc.getRunForOffset(range[2]);
            if (cellFmt.hasTextIndex(run)) {
                if (ShapeLayoutUtil.isFloatingAt(doc, cellFmt.getTextIndex(run.getCellRef()))) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public static boolean isSingleCharInRange(TextEditor editor, long start, long end) {
        DocumentModel doc = editor.getDocModel();
        CellFormat cellFmt = doc.getCellFormat();
        if (end - start == 1) {
            TextRun run = doc.getRunForOffset(start);
            if (cellFmt.hasTextIndex(run)) {
                if (ShapeLayoutUtil.isFloatingAt(doc, cellFmt.getTextIndex(run.getCellRef()))) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    // 比例变化时重新调整正在编辑的对象的视图
    public static void resizeEditingObject(TextEditor editor, ISolidObject obj, double scale) {
        if (obj == null) {
            return;
        }
        if (obj.getDataByPointer() instanceof TextContent) {
            TextContent tc = (TextContent) obj.getDataByPointer();
            if (tc == null || !tc.isEditing()) {
                return;
            }
            java.awt.Rectangle b = new java.awt.Rectangle();
            b = LayoutUtils.getFloatBounds(obj.getX(), obj.getY(), b, editor);
            double zoom = editor.getZoomFactor();
            tc.rescaleView((int) (b.getX() + obj.getX() * zoom), (int) (b.getY() + obj.getY() * zoom), scale, zoom);
        } else if (obj.getDataByPointer() instanceof ChartObject) {
            ChartObject chart = (ChartObject) obj.getDataByPointer();
            if (chart == null || !chart.isEditing()) {
                return;
            }
            java.awt.Rectangle b = new java.awt.Rectangle();
            b = LayoutUtils.getFloatBounds(obj.getX(), obj.getY(), b, editor);
            float zoom = editor.getZoomFactor();
            float x = (float) ((b.getX() + obj.getX()) * zoom);
            float y = (float) ((b.getY() + obj.getY()) * zoom);
            if (editor.getAppContext().viewMode == 1 && editor != null) {
                DocumentModel doc = editor.getDocModel();
                long pos = ShapeLayoutUtil.getPositionOf(doc, obj);
                if (getStyleIndex(pos) == 5) {
                    ShapeView view = ((ShapeEditor) editor.getShapeMediator()).getView();
                    Point2D orgLoc = view.getViewLocation();
                    double wScaleFactor = view.getViewScale();
                    double hScaleFactor = view.getWHScale();
                    double w = wScaleFactor / hScaleFactor;
                    ShapeUtils.transformBounds(obj, wScaleFactor, w, orgLoc);

                    ISolidObject textBox = BorderUtil.findBorderObject(doc, pos);
                    if (textBox != null) {
                        Bounds clipRect = DrawObjectFactory.defaultInstance();
                        clipRect = ((TextContent) textBox.getDataByPointer()).getTextLayout().getBoundsIn(clipRect);
                        Point2D org = new Point2D.Float();
                        org.setLocation(clipRect.getX() * wScaleFactor, clipRect.getY() * wScaleFactor);
                        Rectangle2D bounds = ShapeUtils.transformBounds(obj, wScaleFactor, w, org);
                        x = (float) bounds.getX();
                        y = (float) bounds.getY();
                    }
                }
            }
            chart.resetSize(x, y, obj.getWidth() * zoom, obj.getHeight() * zoom, zoom);
        }
    }

    /**
     * 判断对象是否可操作。
     */
    public static boolean isHitOnTextContent(TextEditor editor, long pos, Point pt) {
        if (pos < 0) {
            return false;
        }
        if (editor.getAppContext() != null && editor.getAppContext().getViewSettings().mode == -1) {
            if (!isAutoSpacing(editor.getAppContext())) {
                return false;
            }
        }

        pos = adjustPositionForClick(editor, pos, pt);
        DocumentModel doc = editor.getDocModel();
        TextRun run = doc.getRunForOffset(pos);
        CellRef cellRef = run.getCellRef();
        // 判断边框形式，这样二者都可采用大部分统一的代码
        BorderState imageStyle = doc.getCellFormat().getImageStyle(cellRef);
        if (!hitTestWithBounds(editor, pos, pt, imageStyle != null)) {
            return false;
        }
        if (imageStyle != null) {
            return true;
        }
        if (imageStyle != null) {
            return true;
        }
        return false;

    }

    /**
     * 判断编辑区域是否可编辑。
     *
     * @param pos 文档位置偏移
     * @param pt 鼠标点击坐标
     * @return true 可编辑
     */
    public static boolean isHitEditable(TextEditor editor, long pos, Point pt) {
        if (pos < 0) {
            return false;
        }
        if (editor.getAppContext() != null && editor.getAppContext().getViewSettings().mode == -1) {
            if (!isAutoSpacing(editor.getAppContext())) {
                return false;
            }
        }
        pos = adjustPositionForClick(editor, pos, pt);
        DocumentModel doc = editor.getDocModel();
        TextRun run = DocumentViewUtils.findShapeAt(editor, pos, true);
        if (run == null) {
            return false;
        }
        if (!hitTestCell(editor, pos, pt)) {
            return false;
        }
        int idx = ContentControls.findControlIndex(doc, pos);
        if (idx >= 0) {
            return true;
        }
        return false;

    }

    public static boolean isHitSelectable(TextEditor editor, long pos, Point pt) {
        if (editor == null || pos < 0) {
            return false;
        }
        if (editor.getAppContext().getViewSettings().mode == -1) {
            if (!isAutoSpacing(editor.getAppContext())) {
                return false;
            }
        }
        pos = adjustPositionForClick(editor, pos, pt);
        DocumentModel doc = editor.getDocModel();
        TextRun run = DocumentViewUtils.findShapeAt(editor, pos, true);
        if (run == null) {
            return false;
        }
        if (!hitTestAt(editor, pos, pt)) {
            return false;
        }
        if (LockedTextHelper.isLockedAt(doc, pos)) {
            return false;
        }

        return true;
    }

    /**
     * 判断点击位置是否落在可编辑区域。
     */
    public static boolean isHitEditableArea(TextEditor editor, long pos, Point pt) {
        if (editor == null || pos < 0) {
            return false;
        }
        if (editor.getAppContext().getViewSettings().mode == -1) {
            if (!isAutoSpacing(editor.getAppContext())) {
                return false;
            }
        }
        pos = adjustPositionForClick(editor, pos, pt);
        TextRun run = DocumentViewUtils.findShapeAt(editor, pos, true);

        if (run == null) {
            return false;
        }
        if (!hitTestAt(editor, pos, pt)) {
            return false;
        }

        return isLockedForEdit(editor, pos);
    }

    /**
     * 判断从 pos 开始、长度为 len 的范围是否可删除。
     */
    public static boolean canDeleteRange(TextEditor editor, long pos, long len) {
        long[] range = PageSetupPanel.getJalsaLioRange(editor, pos, pos);
        if (range != null) {
            pos = range[0];
            len = 1;
        }
        return canEditRange(editor.getDocModel(), pos, pos + len);
    }

    /**
     * 判断范围是否可编辑。
     *
     * @param doc 文档模型
     * @param from 起始位置
     * @param to 结束位置
     */
    public static boolean canEditRange(DocumentModel doc, long from, long to) {
        return LockedTextHelper.isRangeEditable(doc, from,to);
    }

    public static boolean isRangeLockedByAnnotation(TextEditor editor, long position, long len) {
        DocumentModel doc = editor.getDocModel();
        if (isInMarkerRange(doc, len)) {
            ISolidObject comment = CommentSorter.findCommentAtPosition(doc, len);
            if (comment != null) {
                position = len = editor.getDocModel().toTextOffset(comment.getWpCommentEnd());
            }
        }
        long[] range = PageSetupPanel.getJalsaLioRange(editor, position, position);
        if (range != null) {
            position = range[0];
            len = range[1];
        }
        MarkManager markMgr = (MarkManager) doc.getHelperAt(0);
        ShapeElement[] elements = markMgr.getMarksOfType(7);

        if (elements != null && elements.length > 0) {
            for (int i = 0; i < elements.length; i++) {
                if (markMgr.overlapsStrict(position, len, elements[i])) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

}
