package app.editor.input;

import game.commonkit.ShapeObjectUtils;
import emo.ebeans.EAction;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.doc.attrs.StyleUtil;
import app.doc.model.fields.CharInfo;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.draw.shape.style.ShapeStyler;
import app.layout.flow.TextFrame;
import app.doc.layout.DocumentHelper2;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.fields.FieldManager;
import g.a9.e.fieldformat.FieldHandler;
import g.a9.e.fieldformat.TableEditUtil;
import app.barcode.ShapeLayoutUtil;
import app.editor.layout.CursorLayout;
import app.editor.layout.LayoutNode;
import app.text.layout3.LayoutUtils;
import app.style2.AttrStyleManager;
import g.a9.a.menu.ScrollViewport;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.model.text.caret.CaretState;
import app.model.text.caret.DocumentController;
import app.model.text.doc.DocumentModel;
import app.model.text.doc.TextRun;
import app.model.text.view.ViewNode;
import app.border2.BorderResolver;
import app.border2.CursorFinder;
import app.border2.TableHelper;
import app.table.history.log.ActionLogger;
import app.text.pieces.PieceLocator;
import app.text.segments.LayoutUtil;
import java.awt.event.ActionEvent;

/**
 * Keyboard action that moves or extends the caret and selection, nudges selected shapes, inserts
 * tabs, moves the selection between table cells and deletes ranges. It also implements
 * DocumentController and Runnable.
 */
public class AutoFormatAction extends EAction implements DocumentController, Runnable {
    /**
     * A one-element array, so the value can be changed in place after construction. moveCaret
     * passes activeFlags[0] as the affinity when it snaps a selection to run bounds.
     */
    protected boolean[] activeFlags = new boolean[]{true};

    /**
     * Moves the caret by a word for key codes 37 and 39, which are the AWT left and right arrow
     * codes. Field, styled-piece and table-page boundaries are stepped over as a unit. When extend
     * is true the selection grows instead of collapsing. ScrollViewport.topMargin is set on entry
     * and cleared on exit, but an early return leaves it set.
     */
    private void moveCaret(TextEditor editor, int keyCode, boolean extend) {
        ScrollViewport.topMargin = true;
        DocumentModel model = editor.getModel();
        CaretState caret = editor.getCaret();
        long noBound = -1;
        // The starting position is first pushed out of a cell boundary. The direction depends on
        // whether the key is left.
        long pos = DocumentHelper2.snapOutOfCell(editor, caret.getOffset(), keyCode == 37);
        long orgPos = pos;
        int spaceCode = 32;
        // Extending mode is switched on before any early return. The table-field branches below
        // therefore leave it on.
        caret.setExtending(true);
        long curPos = editor.getCaret().getOffset();
        boolean rangeAdjust = false;

        if (keyCode == 37) {
            if (TableEditUtil.isTableEditAllowed(editor)) {
                FieldHandler fieldHandler = (FieldHandler) model.getHandler(24);
                CharInfo field = fieldHandler.getFieldAt(model, curPos);
                // The caret already sits at a field start, so left does nothing inside an editable
                // table.
                if (field != null && curPos == field.getStartPos(model)) {
                    return;
                }
                CharInfo field2 = fieldHandler.getFieldAt(model, curPos - 1);
                if (field2 != null) {
                    // Code 131 is the one field kind the caret can jump over to its start. Any
                    // other field moves the caret to the row edge instead.
                    if (field2.getCode() != 131) {
                        ActionTarget.moveToRowEdge(editor, false);
                    } else {
                        caret.setStart(field2.getStartPos(model));
                    }
                    return;
                }
            }
            long lineStart = ActionTarget.getLineStart(editor, caret.getAnchor());
            long startPos = pos;
            // step back over the spaces before the paragraph start
            for (pos = ActionTarget.getParagraphStart(editor, pos); pos > lineStart && model.charAt(pos - 1) == spaceCode; --pos) ;
            char prevChar = model.charAt(pos - 1);
            // Because of operator precedence this reads as (pos > lineStart && prevChar == '\n')
            // || prevChar == '\r'. A carriage return therefore steps back even at the line start.
            if (pos > lineStart && prevChar == '\n' || prevChar == '\r') {
                --pos;
            } else {
                FieldManager fieldMgr = (FieldManager) model.getHandler(5);
                // Fields are looked up only when pos is past the line start. Otherwise pos - 1
                // would belong to the previous line.
                CharInfo fieldInfo = pos <= lineStart ? null : fieldMgr.fieldNear(pos - 1, true);
                if (fieldInfo != null) {
                    long start = fieldInfo.getStartPos(model);
                    long content = fieldInfo.getContentStart(model);
                    long end = fieldInfo.getEndPos(model);
                    long prevPos = pos - 1;
                    // For a placeholder, a position anywhere in its content lands at the content
                    // start. For other fields, a position in the code part or at the first content
                    // character jumps to the field start.
                    if (fieldInfo.isPlaceholder()) {
                        if (prevPos >= content && prevPos < end) {
                            pos = content;
                        }
                    } else if (prevPos == content) {
                        pos = start;
                    } else if (prevPos == end - 1) {
                        // The field ends right after pos, so its content is empty or one
                        // character. In that case the whole field is skipped.
                        if (prevPos - 1 < content) {
                            pos = start;
                        } else {
                            pos = end - 1;
                        }
                    } else if (prevPos < content && prevPos > start) {
                        pos = start;
                    }
                }
                // Only when no field moved pos does the caret fall back to the start of the word.
                if (startPos == pos) {
                    pos = DocumentViewUtils.findWordStart(editor, pos);
                }
            }
            // A styled item just before pos means the move lands inside a piece. Affinity is later
            // forced to the start side.
            if (PieceLocator.hasStyledItemAt(model, pos - 1)) {
                if (PieceLocator.hasStyledItemAt(model, pos)) {
                    pos = PieceLocator.findPieceStart(model, pos);
                }
                rangeAdjust = true;
            }
            // The anchor > 1 check keeps anchor - 1 at offset 1 or more.
            if (caret.getAnchor() > 1 && PieceLocator.hasStyledItemAt(model, caret.getAnchor() - 1)) {
                pos = PieceLocator.findPieceStart(model, caret.getAnchor() - 1);
                extend = true;
                if (pos == caret.getOffset()) {
                    rangeAdjust = true;
                    extend = false;
                }
            }
        } else if (keyCode == 39) {
            if (TableEditUtil.isTableEditAllowed(editor)) {
                FieldHandler fieldHandler = (FieldHandler) model.getHandler(24);
                CharInfo field = null;
                CharInfo prevField;
                // With an existing selection the field is read at the caret. With no selection it
                // is read one character ahead, so right does nothing when the caret already sits
                // at a field end.
                if (editor.getSelectedRanges() != null) {
                    field = fieldHandler.getFieldAt(model, editor.getCaret().getOffset());
                } else {
                    prevField = fieldHandler.getFieldAt(model, curPos);
                    if (prevField != null && curPos == prevField.getEndPos(model)) {
                        return;
                    }
                    field = fieldHandler.getFieldAt(model, editor.getCaret().getOffset() + 1);
                }
                if (field != null) {
                    if (field.getCode() != 131) {
                        ActionTarget.moveToRowEdge(editor, true);
                    } else {
                        caret.setStart(field.getEndPos(model));
                    }
                    return;
                }
            }
            long lineEnd = ActionTarget.getLineEnd(editor, caret.getAnchor());
            // Already at the line end, so right moves nowhere.
            if (pos == lineEnd) {
                return;
            }
            pos = ActionTarget.getWordEnd(editor, pos);
            // The word end must not reach the line end, so the caret stays before the line break.
            if (pos == lineEnd) {
                --pos;
            }
            // The loop skips trailing spaces. It has no upper bound and relies on a non-space
            // character following.
            for (; model.charAt(pos) == spaceCode; ++pos) ;
            if (DocumentHelper2.isSupported(model)) {
                long lineStart = ActionTarget.getLineStart(editor, caret.getAnchor());
                FieldManager fieldMgr = (FieldManager) model.getHandler(5);
                CharInfo field = pos < lineStart ? null : fieldMgr.fieldAt(pos);
                if (field != null) {
                    boolean[] flags = new boolean[2];
                    // When a field sits at pos, the layout hit test is redone from the caret
                    // point. The result is then clamped so it does not land inside the field.
                    long hit = editor.getLayout().hitTestCaret(pos, caret.getIndex(),
                            flags, (byte) 1, caret.getPoint().x, caret.getPoint().y, caret.isInsertMode(), true);

                    FieldManager mgr = (FieldManager) editor.getModel().getHandler(5);
                    pos = mgr.clampSelection(editor, hit);
                }
            }
            // A styled item after pos extends the move to the end of that segment.
            if (PieceLocator.hasStyledItemAt(model, pos + 1)) {
                pos = LayoutUtil.findSegmentEndAfter(model, pos + 1);
                extend = true;
                if (pos == caret.getOffset()) {
                    rangeAdjust = true;
                }
            }
        }

        // The array holds anchor, target and current offset. normalizeRanges may rewrite all
        // three, and only index 1 is read back.
        long[] selRange = new long[]{caret.getAnchor(), pos, caret.getOffset()};
        ActionTarget.normalizeRanges(editor, selRange, caret.getSelectionFlags());
        pos = selRange[1];
        boolean affinityEnd = true;
        // At a paragraph start the affinity is always the start side. Otherwise it is the end side
        // unless pos is the end of its layout node.
        if (pos != DocumentViewUtils.getStartPosition(model, pos)) {
            LayoutNode node = LayoutUtils.findLayoutNode(editor, pos, true);
            if (node != null) {
                affinityEnd = pos != node.getRangeEnd(model);
            }
        } else {
            affinityEnd = false;
        }
        if (keyCode == 37) {
            pos = ShapeLayoutUtil.findNearestPosition(model, pos);
        }

        // Anchor and target both lie in a table but on different pages of it. The target is then
        // corrected by adjustTargetPosition.
        if (TableHelper.hasTableAt(model, caret.getAnchor()) && TableHelper.hasTableAt(model, pos) && TableHelper.findTableContaining(model, pos).getPageAt(caret.getAnchor(), model) != TableHelper.findTableContaining(model, pos).getPageAt(orgPos, model)) {
            pos = this.adjustTargetPosition(editor, caret.getAnchor(), pos, keyCode);
        }
        if (rangeAdjust) {
            affinityEnd = false;
        }
        if (extend) {
            caret.setCaretPosition(pos, affinityEnd);
            selRange = editor.getSelectedRanges();
            if (selRange != null && editor.getRangeCount() == 1) {
                // selRange[0] is the range count. Pair i sits at indices 2i and 2i+1. A range that
                // starts at the end of its run is flipped so the caret sits at the run start and
                // the anchor at the run end.
                for (int i = 1; i <= selRange[0]; ++i) {
                    long start = selRange[2 * i];
                    long end = selRange[2 * i + 1];
                    if (start != end) {
                        TextRun run = model.getRunAt(start);
                        long runStart = run.getStartOffset(model);
                        long runEnd = run.getEndOffset(model);
                        if (runStart == end) {
                            editor.getCaret().setAnchorOffset(runEnd);
                            caret.setCaretPosition(runStart, this.activeFlags[0]);
                            boolean up = true;
                            DocumentViewUtils.updateCursorSelection(editor, runEnd, runStart, up);
                        } else if (runStart < end) {
                            TextRun endRun = model.getRunAt(end);
                            editor.getCaret().setAnchorOffset(runEnd);
                            caret.setCaretPosition(endRun.getStartOffset(model), this.activeFlags[0]);
                        }
                    }
                }
            }
        } else {
            ViewNode node = editor.getLayout().getDocNode().getFocusNode();
            boolean adjustDir = keyCode == 39;
            // Layouts that define their own cursor offsets may shift pos. The direction flag is
            // true for right.
            if (node != null && node instanceof CursorLayout) {
                pos = ((CursorLayout) node).adjustOffset(pos, false, adjustDir);
            }
            ShapeNode shapeAtCur = TableHelper.findTableContaining(model, curPos);
            ShapeNode shapeAtPrev = TableHelper.findTableContaining(model, curPos - 1);
            if (shapeAtCur != null && keyCode == 37) {
                PageLayout curPage = shapeAtCur.getPageAt(curPos, model);
                if (curPage != null) {
                    PageLayout prevPage = curPage.getPrevious();
                    if (prevPage != null) {
                        TextRun curRun = model.getLeafAt(curPage.getStart());
                        TextRun prevRun = model.getLeafAt(prevPage.getStart());
                        String curText = curRun.getText();
                        String prevText = prevRun.getText();
                        // A left move that starts a page holding only "\r", after a page that does
                        // not, steps back one more offset. It also steps back when neither page
                        // holds "\r" and the caret was at the previous page's end. This keeps the
                        // caret off the page break.
                        if (curText.equals("\r") && !prevText.equals("\r")) {
                            --pos;
                        } else if (!curText.equals("\r") && !prevText.equals("\r") && curPos == prevPage.getEnd()) {
                            --pos;
                        }
                    }
                }
            }
            // Blank pages at or just before the caret are stepped over with one extra offset.
            if (shapeAtCur != null && keyCode == 37) {
                PageLayout curPage = shapeAtCur.getPageAt(curPos, model);
                PageLayout prevPage = shapeAtCur.getPageAt(curPos - 1, model);
                if (curPage != null && curPage.isBlank()) {
                    --pos;
                } else if (prevPage != null && prevPage.isBlank()) {
                    --pos;
                }
            } else if (shapeAtPrev != null && keyCode == 37) {
                PageLayout prevPage = shapeAtPrev.getPageAt(curPos - 1, model);
                if (prevPage != null && prevPage.isBlank()) {
                    --pos;
                }
            }

            caret.setFocus(pos, affinityEnd);
        }

        ScrollViewport.topMargin = false;
    }

    /**
     * Maps a target position across table pages, based on how the owners of anchor and position
     * relate. With relations 1 and 3 it goes to the end of the position's page run. With relation
     * 4 it goes to a page end; code 38, the AWT up arrow, stops one offset earlier. Other
     * relations return position unchanged.
     */
    private long adjustTargetPosition(TextEditor editor, long anchor, long position, int keyCode) {
        DocumentModel model = editor.getModel();
        int relation = BorderResolver.compareRangeOwners(model, null, anchor, position);
        ShapeNode anchorNode = TableHelper.findTableContaining(model, anchor);
        ShapeNode posNode = TableHelper.findTableContaining(model, position);

        switch (relation) {
            case 1:
            case 3:
                PageLayout targetPage = posNode.getPageRunAt(position, model);
                position = targetPage.getEnd();
                break;
            case 2:
            default:
                break;
            case 4:
                if (keyCode == 38) {
                    PageLayout endPage = anchorNode.getPageRunAt(position, model);
                    position = endPage.getEnd() - 1;
                } else {
                    PageLayout endPage = anchorNode.getPageAt(position, model);
                    position = endPage.getEnd();
                }
        }
        return position;
    }

    /**
     * Moves the selected shapes by direction. It returns true only if a nudge happened.
     */
    private boolean nudgeSelection(int direction, ActionEvent event, TextEditor editor) {
        IShapeMediator mediator = editor.getShapeMediator();
        if (mediator != null) {

            ISolidObject[] shapes = mediator.getSelectedObjects();
            // shapes[0] is read without a length check, so an empty array would throw here. Layout
            // type 6 and a single shape in text editing are left to text handling.
            if (shapes == null) {
                return false;
            } else if (shapes[0].getLayoutType() == 6) {
                return false;
            } else if (shapes[0].isGroup()) {
                // For a group, only a selection that resolves to a single child group is nudged.
                ISolidObject[] shapeChildren = ShapeObjectUtils.getSelectedChildren(shapes);
                if (shapeChildren.length == 1 && shapeChildren[0].isGroup()) {
                    mediator.nudgeObjects(direction, event.getModifiers());
                    return true;
                } else {
                    return false;
                }
            } else if (shapes.length == 1 && shapes[0].isEditing()) {
                return false;
            } else {
                mediator.nudgeObjects(direction, event.getModifiers());
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Inserts a tab only where BorderResolver allows it. With a selection spanning owners of
     * relation 1, 2 or 3, the selection collapses to its start instead of inserting.
     */
    protected void insertTab(TextEditor editor) {
        if (editor.getSelectedRanges() == null) {
            if (BorderResolver.canInsertTab(editor.getModel(), editor.getCursorPos())) {
                ActionTarget.insertText("\t", editor, true);
                editor.setStatusText("插入制表符");
                if (EditorHelper.isInputAllowed(editor)) {
                    ActionLogger.logTableEdit(editor);
                }

            }
        } else {
            long[] selRange = editor.getCaret().getSelectedRange();
            // Fallback when the caret reports no range: the span from cursor position to cursor
            // end.
            if (selRange == null) {
                selRange = new long[]{editor.getCursorPos(), editor.getCursorEnd()};
            }

            int protection2 = BorderResolver.compareRangeOwners(editor.getModel(), null, selRange[0], selRange[1]);
            if (protection2 == 2 || protection2 == 1 || protection2 == 3) {
                editor.getCaret().setStart(selRange[0]);
                if (EditorHelper.isInputAllowed(editor)) {
                    ActionLogger.logTableEdit(editor);
                }
                return;
            }

            if (protection2 == 0 || protection2 == 4) {
                ActionTarget.insertText("\t", editor, true);
                editor.setStatusText("插入制表符");
                if (EditorHelper.isInputAllowed(editor)) {
                    ActionLogger.logTableEdit(editor);
                }
            }
        }
    }

    /**
     * Moves the selection to the next cell in the table. When already at the last cell, a row is
     * appended first, if row insertion is enabled and the shape has a format.
     */
    protected void moveSelectionDown(TextEditor editor, ShapeNode shape, PageLayout page) {
        ContainerNode pageBox = (ContainerNode)page.getContent();
        long selStart = page.getEnd();
        DocumentModel docModel = editor.getModel();
        boolean freeFormat = DocumentViewUtils.isFeatureEnabled(editor.getView());
        SdtController protection = ContentControls.getFormStore(docModel);
        // In protected forms without free formatting, a visible control on a full current page
        // blocks the move. So does a cursor already one before the table end.
        if (protection != null && !freeFormat) {
            ShapeElement[] fields = protection.getControlsIn(shape.getStart(), shape.getEnd(), false);
            if (fields != null) {
                for(int i = 0; i < fields.length; ++i) {
                    ShapeElement field = fields[i];
                    if (field != null && field.isVisible()) {
                        PageLayout fieldPage = shape.getPageAt(field.getPosAttr(docModel), docModel);
                        if (fieldPage != null && page == fieldPage && pageBox.isFull() || editor.getCursorEnd() == shape.getEnd() - 1L) {
                            return;
                        }
                    }
                }
            }
        }

        // at the last cell: append a new row first
        if (selStart + 1L == shape.getEnd() || page.isBlank() && pageBox.isFull()) {
            if (!BorderResolver.rowInsertEnabled || shape.getFormat().isEmpty()) {
                return;
            }

            TextFrame node = (TextFrame) CursorFinder.makeCursorNode(shape, editor);
            ViewNode cursorNode = CursorFinder.findCursorRow(node, selStart);
            // A zero-height cursor row means there is nothing to move into.
            if (cursorNode != null && cursorNode.getHeight() <= 0.0F) {
                return;
            }

            if (!editor.getEditHandler().canRun(editor, 0)) {
                return;
            }

            editor.getEditHandler().setEditing(editor, false);
            if (docModel.getDocType() == 14) {
                ISolidObject shapeObj = TableHelper.getSelectedFreeTableFromEvent(editor.getView());
                if (shapeObj != null) {
                    ShapeStyler.applyShapeStyle(shapeObj, shape, shape.getFormat().getRenderFlags(), false);
                }
            }

            // Changes are committed before notifying, so the new row is in place when targetPage
            // is looked up below.
            editor.getModel().commitChanges();
            editor.setStatusText("插入行");
            editor.getEditHandler().notifyChange(editor, 15);
        }

        PageLayout targetPage;
        if (page.isBlank() && !pageBox.isFull()) {
            PageLayout rowPage = shape.getPageRunAt(selStart, docModel);
            PageLayout visiblePage = rowPage.getChild(0);
            if (visiblePage.isVisible()) {
                targetPage = shape.getPageAt(visiblePage.getTextStart(), editor.getModel());
            } else {
                targetPage = visiblePage;
            }
        } else {
            targetPage = shape.getPageAt(selStart, editor.getModel());
        }

        if (targetPage == null) {
            return;
        }

        // Blank pages are skipped forward by one offset.
        if (targetPage.isBlank()) {
            targetPage = shape.getPageAt(selStart + 1L, editor.getModel());
        }

        editor.getCaret().setExtending(true);
        this.updateSelection(editor, targetPage, selStart);
        // A two-character page starting with char 20 is an empty cell. The caret collapses before
        // or after the marker depending on marker kind.
        if (docModel.charAt(targetPage.getStart()) == 20 && targetPage.getEnd() - targetPage.getStart() == 2L) {
            AttrStyleManager attrMgr = (AttrStyleManager)docModel.getCellFormat();
            if (attrMgr.getMarkerKind(docModel.getLeafAt(targetPage.getStart())) == 2) {
                editor.setSelection(targetPage.getStart(), targetPage.getStart());
            } else {
                editor.setSelection(targetPage.getStart() + 1L, targetPage.getStart() + 1L);
            }
        } else {
            AttrStyleManager attrMgr = (AttrStyleManager)docModel.getCellFormat();
            // Marker kinds 1 and 2 are excluded from the selection. The final offset, the cell end
            // mark, is never selected.
            if (targetPage.getEnd() - targetPage.getStart() >= 2L && attrMgr.getMarkerKind(docModel.getLeafAt(targetPage.getEnd() - 2L)) == 2) {
                editor.setSelection(targetPage.getStart(), targetPage.getEnd() - 2L);
            } else if (targetPage.getEnd() - targetPage.getStart() >= 2L && attrMgr.getMarkerKind(docModel.getLeafAt(targetPage.getStart())) == 1) {
                editor.setSelection(targetPage.getStart() + 1L, targetPage.getEnd() - 1L);
            } else {
                editor.setSelection(targetPage.getStart(), targetPage.getEnd() - 1L);
            }
        }

        if (EditorHelper.isInputAllowed(editor)) {
            ActionLogger.logCursorMove(editor);
        }
    }

    /**
     * Moves the selection to the previous cell. It does nothing at the first cell of the table. A
     * blank page before it is skipped by looking two offsets back.
     */
    protected void moveSelectionUp(TextEditor editor, ShapeNode shape, PageLayout page) {
        long selStart = page.getStart();
        if (selStart == shape.getStart()) {
            return;
        }

        PageLayout targetPage = shape.getPageAt(selStart - 1L, editor.getModel());
        if (targetPage.isBlank()) {
            targetPage = shape.getPageAt(selStart - 2L, editor.getModel());
        }

        editor.getCaret().setExtending(true);
        this.updateSelection(editor, targetPage, selStart);
        AttrStyleManager attrMgr = (AttrStyleManager)editor.getModel().getCellFormat();
        if (attrMgr.getMarkerKind(editor.getModel().getLeafAt(targetPage.getStart())) == 1) {
            editor.getCaret().setStart(targetPage.getStart() + 1L);
            editor.getCaret().setEnd(targetPage.getEnd() - 1L);
        } else if (targetPage.getEnd() - targetPage.getStart() >= 2L && attrMgr.getMarkerKind(editor.getModel().getLeafAt(targetPage.getEnd() - 2L)) == 2) {
            editor.getCaret().setStart(targetPage.getStart());
            editor.getCaret().setEnd(targetPage.getEnd() - 2L);
        } else {
            editor.getCaret().setStart(targetPage.getStart());
            editor.getCaret().setEnd(targetPage.getEnd() - 1L);
        }

        if (EditorHelper.isInputAllowed(editor)) {
            ActionLogger.logCursorMove(editor);
        }
    }

    /**
     * Deletes from start to end with both ends clamped. Run attributes that the removal would drop
     * are re-inserted at the join afterwards. It does nothing when the root is read-only.
     */
    public static void deleteRange(TextEditor editor, long start, long end) {
        if (editor.getModel().getSelectionInfo().getRoot().isReadOnly()) {
            return;
        }

        editor.beginUpdate();
        editor.suspendRendering();
        long from = ActionTarget.clampToLimit(editor, start, start);
        long to = ActionTarget.clampToLimit(editor, from, end);
        DocumentModel model = editor.getModel();
        CellFormat format = model.getCellFormat();
        AttributeSet2 storedAttrs = null;
        AttributeSet2 nullMarker = null;
        AttributeSet2 boundaryAttrs = null;
        TextRun rightRun = model.getRunAt(from);
        TextRun leftRun = model.getLeafAt(from);
        long rightEnd = rightRun.getEndOffset(model);
        long rightStart = rightRun.getStartOffset(model);
        TextRun rangeRun = model.getRunAt(to);
        // remember the attributes that the removal would lose, to restore them afterwards
        if (to == from + 1L && rangeRun.getEndOffset(model) == to) {
            int level = format.getVisibleRank(rightRun);
            if (rightStart == to && (rightEnd != from || level >= 0) && rightRun.getStyleId() != rangeRun.getStyleId()) {
                int prop = format.getOrder(rightRun.getAttrs());
                // Order values -48 and 1 mark attributes that are not preserved.
                if (prop != -48 && prop != 1) {
                    storedAttrs = new AttributeSet2(rightRun.getAttrs().toShortArray(model));
                    int attrId = format.getAttrIndex(storedAttrs);
                    nullMarker = new AttributeSet2();
                    format.setAttrIndex(nullMarker, attrId);
                }
            }

            if (rightStart == to) {
                int checkProp = format.getOrder(rightRun.getAttrs());
                int checkLevel = format.getOrder(rangeRun.getAttrs());
                if (checkProp != -48 && checkProp != 1 && checkLevel != -48 && checkLevel != 1 && leftRun.getStyleId() != model.getLeafAt(rightStart - 1L).getStyleId() && rightRun.getLength(model) > 1L) {
                    short[] combined = StyleUtil.mergeAttributes(leftRun.getAttrs().toShortArray(model), model.getLeafAt(rightStart - 1L).getAttrs().toShortArray(model), format);
                    // A merge result of exactly three shorts starting with -58 means the
                    // attributes already combine. Only otherwise is the left run's set kept.
                    if (combined == null || combined.length != 3 || combined[0] != -58) {
                        boundaryAttrs = new AttributeSet2(leftRun.getAttrs().toShortArray(model));
                    }
                }
            }
        } else if (rightEnd < from && rightStart < to) {
            int prop = format.getOrder(rightRun.getAttrs());
            if (prop != -48 && prop != 1) {
                storedAttrs = new AttributeSet2(rightRun.getAttrs().toShortArray(model));
                int attrId = format.getAttrIndex(storedAttrs);
                nullMarker = new AttributeSet2();
                format.setAttrIndex(nullMarker, attrId);
            }
        }

        // Read before the removal, since afterwards the cell start may be gone.
        boolean wasProtected = !model.isProtected() ? false : DocumentViewUtils.isCellStartAt(editor, from - 1L);
        editor.removeRangeCore(from, to - from, true, false, false);
        int tabIdx = model.getTabs().findIndex(from, false);
        ContentControls.refreshControl(model, from);
        long foundPos = model.getTabs().getOffsetOf(tabIdx);
        // The tab entry at from is looked up and removed after the text removal. Its offset is
        // where the restored attributes go.
        model.getTabs().removeEntry(tabIdx);
        if (storedAttrs != null && nullMarker != null) {
            short[] nullShorts = new short[3];
            nullShorts[0] = -9;
            AttributeSet2 nullAttrs = new AttributeSet2(nullShorts);
            // The three inserts happen at the same position, so they end up in reverse order of
            // the calls: storedAttrs, then nullMarker, then the -9 terminator.
            long insertPos = model.isProtected() && !wasProtected ? foundPos : foundPos - 1L;
            model.insertAttributes(insertPos, 1L, nullAttrs);
            model.insertAttributes(insertPos, 1L, nullMarker);
            model.insertAttributes(insertPos, 1L, storedAttrs);
        }

        if (boundaryAttrs != null) {
            TextRun targetRun = model.getRunAt(foundPos);
            short[] nullShorts = new short[3];
            nullShorts[0] = -9;
            AttributeSet2 nullAttrs = new AttributeSet2(nullShorts);
            long insertStart = targetRun.getStartOffset(model);
            model.insertAttributesBefore(insertStart - 1L, 1L, nullAttrs);
            model.insertAttributesBefore(insertStart - 1L, 1L, boundaryAttrs);
        }

        editor.endUpdate();
        editor.setStatusText("清除");
    }
}
