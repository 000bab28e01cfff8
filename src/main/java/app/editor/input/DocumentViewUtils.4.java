package app.editor.input;

import game.commonkit.DlgUtility;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import app.border2.BorderResolver;
import app.control.field.FieldRangeHelper;
import app.border2.TableHelper;
import app.control.record.support.ActionLogger;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.doc.border.BorderUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doc.layout.DocumentHelper2;
import app.comment.nav.CommentSorter;
import app.text.layout3.Anchor;
import app.text.layout3.LayoutElement;
import app.text.layout3.LayoutUtils;
import app.editor.pos.PositionKind;
import g.a9.a.menu.ScrollViewport;
import app.layout.page.ContainerNode;
import app.layout.page.ShapeNode;
import app.model.sheet.SheetContext;
import app.model.text.doc.DocumentModel;
import app.model.text.doc.TextRun;
import app.model.text.layout.LayoutNode;
import app.model.text.object.SmartArtData;
import app.shape.draw.ShapeUtil;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

public final class DocumentViewUtils extends EditorHelper {

    public static boolean isBlankChar(char c) {
        return c == ' ' || c == '\u2002' || c == '\u2003' || c == '\t' || c == '\u000b' || c == '\u3000';
    }

    public static boolean isCellSelected(TextEditor editor, long pos) {
        CommentSorter commentSorter = (CommentSorter) editor.getDocument().getHandler(3);
        if (commentSorter != null) {
            return commentSorter.hasCommentInRange(pos, pos);
        }
        return false;
    }

    public static void updateElrinor(AppContext2 appContext, ISolidObject shape) {
        if (appContext.getAppType() != 1 || shape == null || shape.getObjectType() != 28) {
            return;
        }

        SmartArtData userData = (SmartArtData) shape.getDataByPointer();
        int direction = userData.getDirection();
        float size = direction != 0 && direction != 4 ? shape.getWidth() : shape.getHeight();
        if (userData == null || size <= 0.0f) {
            return;
        }

        TextEditor editor = userData.getEditor();
        DocumentModel model = editor.getDocument();
        long start = userData.getStart();
        if (model.getRunCount(start) > 1) {
            shape.setElrinorAutofitType((byte) 3);
            return;
        }

        LayoutElement runLayout = LayoutUtils.findLine(editor, start, false);
        if (runLayout != null && runLayout.getColumnCount() > 1) {
            size /= (float) runLayout.getColumnCount();
        }

        long paraStart = BorderUtil.getAnchorPosition(model, shape);
        if (paraStart == -1) {
            return;
        }

        LayoutNode paraLayout = LayoutUtils.findLine(editor, paraStart, false).getLayout();
        if (paraLayout == null) {
            return;
        }

        if (paraLayout.getKind() == 2) {
            paraLayout = paraLayout.getParent() == null ? paraLayout : paraLayout.getParent();
        }

        CellFormat paraAttrs = model.getAttributes();
        int align = paraAttrs.getTextDirection(model.getParagraph(paraStart).getStyleIndex());

        float available;
        int lines;
        if (align == 0 || align == 4) {
            available = DlgUtility.toModelUnits(size - paraLayout.getTopInset() - paraLayout.getBottomInset()) - 1.0f;
            float lineHeight = paraLayout.getLineSize((byte) 1);
            lines = (int) (size / lineHeight);
            if (size % lineHeight > 0.0f) {
                lines++;
            }
        } else {
            available = DlgUtility.toModelUnits(size - paraLayout.getLeftInset() - paraLayout.getRightInset());
            float lineHeight = paraLayout.getLineSize((byte) 0);
            lines = (int) (size / lineHeight);
            if (size % lineHeight > 0.0f) {
                lines++;
            }
        }

        DocumentModel target = editor.getDocument();
        boolean saved = target.isUndoEnabled();
        target.setUndoEnabled(false);
        editor.beginEdit();

        AttributeSet2 paraUpdate = new AttributeSet2();
        paraAttrs.setWrapWidth(paraUpdate, available);
        paraAttrs.setWrapHeight(paraUpdate, available);
        model.setParagraphAttrs(start, userData.getEndMark().getOffset(model), paraUpdate);

        AttributeSet2 textUpdate = new AttributeSet2();
        paraAttrs.setLevel(textUpdate, 4);
        paraAttrs.setRatio(textUpdate, DlgUtility.toModelUnits(size));
        long end = userData.getStart();
        model.setTextAttrs(end, userData.getEnd() - end, textUpdate);

        editor.endEdit();
        target.setUndoEnabled(saved);
        shape.setElrinorLineNum((byte) (lines < 1 ? 1 : (lines > 10 ? 10 : lines)));
    }

    public static void onStateChanged(boolean left) {
    }

    public static void setCursorEnabled(AppContext2 appContext, boolean enabled) {
        Panel[] panels = SelectionUtil.getPanels(appContext);
        if (panels == null) {
            return;
        }
        for (int i = 0; i < panels.length; ++i) {
            if (panels[i].isSingle()) {
                panels[i].getView().getCaretControl().getCaretView().setActive(enabled);
                panels[i].getView().setCursor(Cursor.getDefaultCursor());
            } else {
                panels[i].getFirstView().getCaretControl().getCaretView().setActive(enabled);
                panels[i].getSecondView().getCaretControl().getCaretView().setActive(enabled);
                panels[i].getFirstView().setCursor(Cursor.getDefaultCursor());
                panels[i].getSecondView().setCursor(Cursor.getDefaultCursor());
            }
        }
        TextEditor editor = EditorHelper.getActiveEditor(appContext);
        if (editor != null && EditorHelper.isSimpleView(editor.getViewType()) && editor.getCaretControl().getInputListener() != null) {
            editor.getCaretControl().getInputListener().update(editor.getCaretControl().getCaretView());
        }
    }

    public static long getStartPosition(DocumentModel doc, long pos) {
        int type = SelectionUtil.getPositionKind(pos);
        if (type == 1) {
            TextRun run = doc.getRun(pos);
            if (run != null) {
                return run.getStart(doc);
            }
        } else if (type == 2) {
            TextRun run = doc.getNestedRun(pos);
            if (run != null) {
                return run.getStart(doc);
            }
        }
        return doc.getLineStart(pos);
    }

    public static long getEndPosition(DocumentModel doc, long pos) {
        int type = SelectionUtil.getPositionKind(pos);
        if (type == 1) {
            TextRun run = doc.getRun(pos);
            if (run != null) {
                return run.getEnd(doc);
            }
        } else if (type == 2) {
            TextRun run = doc.getNestedRun(pos);
            if (run != null) {
                return run.getEnd(doc);
            }
        }
        return doc.getLineEnd(pos);
    }

    public static void movePageUp(TextEditor editor, Rectangle viewRect, boolean[] params, Runnable repaintTask, boolean selectStart, boolean extendSelection, int mode) {
        DocumentPane doc = (DocumentPane) editor;
        ScrollViewport.pageScrolled = true;
        DocumentModel document = doc.getDocument();
        CaretPainter caret = (CaretPainter) doc.getCaret();
        long cursorPos = caret.getPosition();

        long newPos;
        Anchor anchor;
        // Positions of these two kinds are moved page by page through the layout
        if (selectStart || extendSelection || PositionKind.kindOf(cursorPos) != 1152921504606846976L && PositionKind.kindOf(cursorPos) != 2305843009213693952L) {
            if (SelectionUtil.isPageMoving()) {
                return;
            }

            float ratio = doc.getZoom();
            doc.computeVisibleRect(viewRect);
            switch (mode) {
                case 1:
                    viewRect.height *= 2;
                    break;
                case 2:
                    viewRect.height = 100;
                    break;
                default:
                    break;
            }

            viewRect.y -= (int) ((float) viewRect.height * (1.0F + SelectionUtil.getPageOverlap()));
            if (viewRect.y < 0) {
                doc.scrollTo(new Point(0, 0));
                newPos = getStartPosition(doc.getDocument(), cursorPos);
                if (selectStart) {
                    if (PositionKind.kindOf(doc.getSelectedObjectPosition()) != 5764607523034234880L) {
                        caret.selectTo(newPos, false);
                        ShapeNode shape = TableHelper.findField(document, cursorPos);
                        if (shape != null && shape.getParagraph(cursorPos, document) != null) {
                            long right = shape.getParagraph(cursorPos, document).getEnd();
                            caret.setSelectionRange(new long[]{newPos, right});
                        }
                    }
                } else {
                    if (PositionKind.kindOf(doc.getSelectedObjectPosition()) == 5764607523034234880L) {
                        doc.getShapeMediator().deSelectAll();
                    }

                    if (EditorHelper.isSimpleView(doc.getViewType())) {
                        newPos = 0L;
                    }

                    if (EditorHelper.getCellAlignment(doc.getDocument()) != 3 || FormulaNode.isEditable(doc.getDocument()) && !extendSelection) {
                        caret.moveTo(newPos, false);
                        if (SelectionUtil.isCaretSynced(doc)) {
                            doc.getCaretControl().getCaretView().moveTo(newPos);
                            RulerView ruler = (RulerView) EditorHelper.getParentLayout(doc);
                            if (ruler != null) {
                                ruler.updatePosition(doc, newPos);
                            }
                        }
                    }
                }
            } else {
                viewRect.y += viewRect.height / 4;
                newPos = doc.getViewFactory().viewToModel(viewRect.x, viewRect.y, params, false);
                anchor = null;
                if (doc.getMainControl().getSettings().layoutMode == -1) {
                    anchor = LayoutUtils.anchorAt(doc, (float) viewRect.x / ratio, (float) viewRect.y / ratio);
                }

                if (PositionKind.kindOf(newPos) == 1152921504606846976L) {
                    anchor = LayoutUtils.getPageAnchor(doc, LayoutUtils.pageIndexAt((int) ((float) viewRect.x / ratio), (int) ((float) viewRect.y / ratio), doc) - 1, false);
                    newPos = anchor.getStart(document);
                }

                if (PositionKind.kindOf(newPos) == 2305843009213693952L) {
                    anchor = LayoutUtils.getPageAnchor(doc, LayoutUtils.pageIndexAt((int) ((float) viewRect.x / ratio), (int) ((float) (viewRect.y - viewRect.height / 4) / ratio), doc) - 1, false);
                    newPos = anchor.getEnd(document);
                }

                if (selectStart) {
                    if (PositionKind.kindOf(doc.getSelectedObjectPosition()) != 5764607523034234880L) {
                        caret.extendTo(newPos, false);
                    }
                } else {
                    if (PositionKind.kindOf(doc.getSelectedObjectPosition()) == 5764607523034234880L) {
                        doc.getShapeMediator().deSelectAll();
                    }

                    if (EditorHelper.getCellAlignment(doc.getDocument()) != 3 || FormulaNode.isEditable(doc.getDocument()) && !extendSelection) {
                        caret.setMark(newPos);
                        caret.setDot(newPos);
                        if (SelectionUtil.isCaretSynced(doc)) {
                            doc.getCaretControl().getCaretView().moveTo(newPos);
                            RulerView ruler = (RulerView) EditorHelper.getParentLayout(doc);
                            if (ruler != null) {
                                if (doc.getMainControl().getSettings().layoutMode == -1) {
                                    ruler.updateAnchor(doc, anchor);
                                } else {
                                    ruler.updatePosition(doc, newPos);
                                }
                            }
                        }
                    }
                }

                viewRect.y -= viewRect.height / 4;
                SelectionUtil.setPageMoving(true);
                SwingUtilities.invokeLater(repaintTask);
            }

            if (EditorHelper.isInputAllowed(doc)) {
                if (selectStart) {
                    ActionLogger.record(doc, 33, 1);
                } else {
                    ActionLogger.record(doc, 33, 3);
                }
            }

            moveCursorToCurrent(doc);
        } else {
            Point2D.Float magicPos = caret.getMagicPosition();
            long pagePos = LayoutUtils.moveByPage(doc, cursorPos, magicPos, true);
            if (pagePos == cursorPos) {
                return;
            }

            caret.setMagicPosition(magicPos.x, magicPos.y);
            caret.setDot(pagePos);
            if (SelectionUtil.isCaretSynced(doc)) {
                doc.getCaretControl().getCaretView().moveTo(pagePos);
                RulerView ruler = (RulerView) EditorHelper.getParentLayout(doc);
                if (ruler != null) {
                    ruler.updatePosition(doc, pagePos);
                }
            }

            if (EditorHelper.isInputAllowed(doc)) {
                ActionLogger.record(doc, 33, 3);
            }

            moveCursorToCurrent(doc);
        }

    }

    public static void movePageDown(TextEditor editor, Rectangle viewRect, boolean[] params, Runnable repaintTask, boolean selectEnd, boolean extendSelection, int mode) {
        DocumentPane doc = (DocumentPane) editor;
        ScrollViewport.pageScrolled = true;
        DocumentModel document = doc.getDocument();
        CaretPainter caret = (CaretPainter) doc.getCaret();
        long cursorPos = caret.getPosition();
        long origPos = cursorPos;
        RulerView ruler = (RulerView) EditorHelper.getParentLayout(doc);
        long newPos;
        Anchor anchor;
        // Positions of these two kinds are moved page by page through the layout
        if (selectEnd || extendSelection || PositionKind.kindOf(cursorPos) != 1152921504606846976L && PositionKind.kindOf(cursorPos) != 2305843009213693952L) {
            if (SelectionUtil.isPageMoving()) {
                return;
            }

            float ratio = doc.getZoom();
            long endPos = getEndPosition(document, cursorPos);
            doc.computeVisibleRect(viewRect);
            int height = viewRect.height;
            switch (mode) {
                case 1:
                    height = viewRect.height * 2;
                    break;
                case 2:
                    height = 100;
                    break;
                default:
                    break;
            }

            viewRect.y += (int) ((float) height * (1.0F + SelectionUtil.getPageOverlap()));
            if (viewRect.y > doc.getHeight() - viewRect.height) {
                Point scrollPoint = new Point(0, doc.getHeight() - viewRect.height);
                int paneType = doc.getViewType();
                if (paneType == 1 || paneType == 2) {
                    Rectangle caretBound = doc.modelToView(endPos, true);
                    if (caretBound != null) {
                        Rectangle visibleRect = doc.getVisibleRect();
                        if (caretBound.y + caretBound.height < visibleRect.height + visibleRect.y || caretBound.y + caretBound.height > visibleRect.y) {
                            scrollPoint = null;
                        }
                    }
                }

                if (scrollPoint != null) {
                    doc.scrollTo(scrollPoint);
                }

                newPos = getEndPosition(document, cursorPos);
                if (selectEnd) {
                    if (PositionKind.kindOf(doc.getSelectedObjectPosition()) != 5764607523034234880L) {
                        caret.selectTo(newPos, false);
                        ShapeNode orig = TableHelper.findField(document, origPos);
                        if (orig != null && orig.getParagraph(origPos, document) != null) {
                            long left = orig.getParagraph(origPos, document).getStart();
                            caret.setSelectionRange(new long[]{left, newPos});
                        }
                    }
                } else {
                    if (PositionKind.kindOf(doc.getSelectedObjectPosition()) == 5764607523034234880L) {
                        doc.getShapeMediator().deSelectAll();
                    }

                    if (EditorHelper.getCellAlignment(doc.getDocument()) != 3 && !extendSelection) {
                        if (SelectionUtil.isCaretSynced(doc)) {
                            if (doc.getMainControl().getSettings().layoutMode == -1) {
                                anchor = LayoutUtils.getPageAnchor(doc, LayoutUtils.pageIndexAt((int) ((float) viewRect.x / ratio), (int) ((float) doc.getHeight() / ratio), doc) - 1, false);
                                long pagePos = anchor == null ? newPos : anchor.getEnd(document) - 1L;
                                if (ruler != null) {
                                    ruler.updateAnchor(doc, anchor);
                                }

                                newPos = pagePos;
                            } else if (ruler != null) {
                                ruler.updatePosition(doc, newPos);
                            }

                            doc.getCaretControl().getCaretView().moveTo(newPos);
                            caret.moveTo(newPos, false);
                        } else {
                            caret.moveTo(newPos, false);
                        }
                    }
                }
            } else {
                viewRect.y += viewRect.height / 4;
                newPos = doc.getViewFactory().viewToModel(viewRect.x, viewRect.y, params, false);
                anchor = null;
                if (doc.getMainControl().getSettings().layoutMode == -1) {
                    anchor = LayoutUtils.anchorAt(doc, (float) viewRect.x / ratio, (float) viewRect.y / ratio);
                }

                if (PositionKind.kindOf(newPos) == 1152921504606846976L) {
                    Anchor visibleTop = LayoutUtils.getPageAnchor(doc, LayoutUtils.pageIndexAt((int) ((float) viewRect.x / ratio), (int) ((float) viewRect.y / ratio), doc) - 1, false);
                    anchor = visibleTop;
                    if (visibleTop == null) {
                        newPos = endPos - 1L;
                    } else {
                        newPos = visibleTop.getStart(document);
                    }
                }

                if (PositionKind.kindOf(newPos) == 2305843009213693952L) {
                    Anchor topShape = LayoutUtils.getPageAnchor(doc, LayoutUtils.pageIndexAt((int) ((float) viewRect.x / ratio), (int) ((float) (viewRect.y - viewRect.height / 4) / ratio), doc) - 1, false);
                    anchor = topShape;
                    newPos = topShape.getEnd(document);
                }

                if (selectEnd) {
                    if (PositionKind.kindOf(doc.getSelectedObjectPosition()) != 5764607523034234880L) {
                        caret.selectTo(newPos, false);
                        ShapeNode shape = TableHelper.findField(document, origPos);
                        if (shape != null && shape.getParagraph(origPos, document) != null) {
                            long start = shape.getParagraph(origPos, document).getStart();
                            caret.setSelectionRange(new long[]{start, newPos});
                        }
                    }
                } else {
                    if (PositionKind.kindOf(doc.getSelectedObjectPosition()) == 5764607523034234880L) {
                        doc.getShapeMediator().deSelectAll();
                    }

                    if (EditorHelper.getCellAlignment(doc.getDocument()) != 3 && !extendSelection) {
                        caret.setMark(newPos);
                        caret.setDot(newPos);
                        if (SelectionUtil.isCaretSynced(doc)) {
                            doc.getCaretControl().getCaretView().moveTo(newPos);
                            if (ruler != null) {
                                if (doc.getMainControl().getSettings().layoutMode == -1) {
                                    ruler.updateAnchor(doc, anchor);
                                } else {
                                    ruler.updatePosition(doc, newPos);
                                }
                            }
                        }
                    }
                }

                viewRect.y -= viewRect.height / 4;
                SelectionUtil.setPageMoving(true);
                SwingUtilities.invokeLater(repaintTask);
            }

            if (EditorHelper.isInputAllowed(doc)) {
                if (selectEnd) {
                    ActionLogger.record(doc, 34, 1);
                } else {
                    ActionLogger.record(doc, 34, 3);
                }
            }

            moveCursorToCurrent(doc);
        } else {
            Point2D.Float magicPos = caret.getMagicPosition();
            long pagePos = LayoutUtils.moveByPage(doc, cursorPos, magicPos, false);
            if (pagePos == cursorPos) {
                return;
            }

            caret.setMagicPosition(magicPos.x, magicPos.y);
            caret.setDot(pagePos);
            if (SelectionUtil.isCaretSynced(doc)) {
                doc.getCaretControl().getCaretView().moveTo(pagePos);
                if (ruler != null) {
                    ruler.updatePosition(doc, pagePos);
                }
            }

            if (EditorHelper.isInputAllowed(doc)) {
                ActionLogger.record(doc, 34, 3);
            }

            moveCursorToCurrent(doc);
        }

    }

    public static void ensureCaretVisible(TextEditor editor, Point caretPos) {
        if (editor.getViewType() != 12 && editor.getViewType() != 7) {
            Rectangle visibleRect = editor.getVisibleRect();
            if (caretPos.y < visibleRect.y) {
                int delta = caretPos.y - visibleRect.y;
                delta = Math.min(delta, -40);
                scrollVertically(editor, delta);
                return;
            }

            if (caretPos.y - (visibleRect.y + visibleRect.height) >= 0) {
                int delta = caretPos.y - (visibleRect.y + visibleRect.height);
                if (delta < 40) {
                    delta = 40;
                }

                scrollVertically(editor, delta);
            }

            if (caretPos.x < visibleRect.x && caretPos.x >= 0) {
                int newLeft = caretPos.x;
                if (editor.getViewType() != 1 && editor.getViewType() != 2) {
                    if (newLeft < 40) {
                        newLeft = 40;
                    }

                    int max = editor.getWidth() - editor.getVisibleRect().width;
                    if (newLeft > max) {
                        newLeft = max;
                    }
                }

                editor.scrollTo(new Point(newLeft, -1));
            } else if (caretPos.x > visibleRect.x + visibleRect.width) {
                int newLeft = caretPos.x;
                int max = editor.getWidth() - visibleRect.width - 40;
                if (newLeft > max) {
                    newLeft = max;
                }

                editor.scrollTo(new Point(newLeft, -1));
            }
        }
    }

    public static void revealRectangle(TextEditor editor, Rectangle target) {
        if (editor.getViewType() != 12 && editor.getViewType() != 7) {
            Component parent = editor.getParent();

            while (parent != null) {
                if (parent instanceof ScrollViewport) {
                    ScrollViewport view = (ScrollViewport) parent;
                    view.setViewPosition(target.getLocation());
                    return;
                }

                parent = parent.getParent();
            }
        }
    }

    public static void scrollVertically(TextEditor editor, int delta) {
        for (Component parent = editor.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof ScrollViewport) {
                if (EditorHelper.isDisabledType(editor)) {
                    scrollToCaret(editor, editor.getCaret().getPosition());
                    return;
                }

                ScrollViewport scrollPane = (ScrollViewport) parent;
                Point viewPos = scrollPane.getViewPosition();
                int newY = viewPos.y + delta;
                if (newY <= 0) {
                    newY = 0;
                } else {
                    int maxY = editor.getHeight() - scrollPane.getHeight();
                    if (newY > maxY) {
                        newY = maxY;
                    }
                }

                if (viewPos.y != newY) {
                    viewPos.y = newY;
                    scrollPane.setViewPosition(viewPos);
                }

                return;
            }
        }

    }

    public static void selectPosition(TextEditor editor, long pos) {
        if (DocumentHelper2.hasComment(editor.getDocument(), pos)) {
            CommentSorter commentSorter = (CommentSorter) editor.getDocument().getHandler(3);
            commentSorter.select(pos, pos + 1L, true);
        }

    }

    public static void clearEditingState(TextEditor editor) {
        if (BorderResolver.isEditing(editor.getMainControl())) {
            if (EditorHelper.isTableView(editor.getViewType())) {
                SheetContext ctx = ShapeUtil.getSheetContext(editor.getDocument());
                if (ctx != null && ctx.getListener() != null) {
                    ctx.getListener().fire(53, (Object) null);
                }
            }

            BorderResolver.setEditing(editor, false);
        }
    }

    public static boolean isWithinSingleField(TextEditor editor, long start, long end) {
        DocumentModel doc = editor.getDocument();
        ShapeNode field = TableHelper.findFieldAt(start == end ? start : end - 1L, doc);
        return field != null && start >= field.getStart() && end <= field.getEnd();
    }

    public static void applyToRanges(TextEditor editor, long[] ranges, int opType) {
        if (ranges != null) {
            DocumentModel doc = editor.getDocument();

            for(int i = 1; i <= ranges[0]; ++i) {
                long start = ranges[i * 2];
                long end = ranges[i * 2 + 1];
                ShapeNode field = FieldRangeHelper.findEnclosingField(doc, start, end);
                if (field != null && field.getStart() <= start && field.getEnd() >= end) {
                    ContainerNode paragraph = field.getParagraph(start, doc);
                    if (paragraph.getStart() <= start && paragraph.getEnd() >= end) {
                        applyRangeOp(editor, field, new long[]{start, end}, (byte)opType);
                    } else {
                        long[] subRanges = new long[field.getParagraphCount() * 2];
                        int index = 0;

                        while(paragraph != null) {
                            subRanges[index++] = paragraph.getStart();
                            subRanges[index++] = paragraph.getEnd();
                            if (paragraph.getEnd() >= field.getEnd()) {
                                break;
                            }

                            paragraph = field.getParagraph(paragraph.getEnd(), doc);
                            if (paragraph == null || paragraph.getEnd() > end) {
                                break;
                            }
                        }

                        long[] realRanges = new long[index];

                        for(int j = 0; j < realRanges.length; ++j) {
                            realRanges[j] = subRanges[j];
                        }

                        applyRangeOp(editor, field, realRanges, (byte)opType);
                    }
                }
            }

        }
    }

    private static void applyRangeOp(TextEditor editor, ShapeNode field, long[] ranges, byte opType) {
        DocumentPane docPanel = (DocumentPane)editor;
        docPanel.getFieldControl().getFieldHandler().applyToField(docPanel, field, ranges, opType);
    }

}
