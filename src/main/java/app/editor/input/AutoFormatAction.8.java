package app.editor.input;

import emo.commonkit.font.FontLayoutUtil;
import emo.ebeans.EAction;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.ActionManager;
import emo.system.AppContext2;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.api.text.caret.CaretState;
import app.api.text.caret.DocumentController;
import app.api.text.caret.GObject;
import app.api.text.layout.LayoutNode;
import app.api.text.model.DocumentModel;
import app.api.text.model.TextRun;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.doc.objects.BorderUtil;
import app.doc.objects.fields.CharInfo;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.doc.layout.DocumentHelper2;
import app.contentcontrol.ContentControls;
import app.editor.features.controls.NodeFormatter;
import app.contentcontrol.SelectionGuard;
import app.contentcontrol.ShapeElement;
import app.fields.FieldManager;
import g.a9.e.fieldformat.FieldHandler;
import g.a9.e.fieldformat.TableEditUtil;
import app.command.DocumentGuard;
import app.editor.features.links.LinkRemover;
import app.barcode.ShapeLayoutUtil;
import app.editor.layout.LayoutHost;
import app.text.layout3.LayoutUtils;
import app.comment.StylePanel2;
import g.a9.a.menu.ScrollViewport;
import app.fields.codes.FieldMarkers;
import app.fields.layout.LayoutUtil;
import app.format.macro.recording.ActionLogger;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;

public class AutoFormatAction extends EAction implements DocumentController, Runnable {
    private AppContext2 application;

    public static void removeAndSelectNeighbor(TextEditor editor) {
        if (editor == null) return;
        DocumentPanel panel = (DocumentPanel) EditorHelper.getParentDocView(editor);
        if (panel == null || panel.isSinglePane()) return;

        TextEditor pane1 = panel.getFirstPane();
        TextEditor pane2 = panel.getSecondPane();
        TextEditor neighbor = editor.equals(pane1) ? pane2 : pane1;
        CaretState cs = editor.getCaret();
        if (SelectionUtil.isInObjectText(editor, cs.getPosition())) {
            if (LinkRemover.getPending(editor) != null) {
                LinkRemover.remove(editor);
            }
            ((DocumentPane) editor).hideLayoutButton();
            ((DocumentPane) editor).hidePopups();
            editor.getShapeMediator().deSelectAll();
        } else if (EditorHelper.isObjectPosition(cs.getPosition())) {
            neighbor.setActiveObject(editor.getActiveObject());
        }

        DocumentModel neighborDoc = neighbor.getDocument();
        long neighborPos = neighbor.getCaret().getPosition();
        long neighborEnd = DocumentViewUtils.getEndPosition(neighborDoc, neighborPos);
        if (neighborPos >= neighborEnd) {
            neighborPos = neighborEnd - 1L;
            neighbor.getCaret().resetPosition(neighborPos);
        }

        updateSelectionAt(neighbor, neighborPos);
        TextEditor srcPanel = panel.getMainPane();
        SelectionUtil.updateSelectionState(neighbor);
        if (srcPanel.isRegionMode()) {
            srcPanel.setRegionMode(false);
        }
        EditorHelper.getNavigationService().activate(neighbor);
        DocumentViewUtils.cancelPendingOps(editor);
        neighbor.repaint();
    }

    public static void updateSelectionAt(TextEditor editor, long pos) {
        ISolidObject[] oldSelected = editor.getShapeMediator().getSelectedObjectsAndComment(0);
        long selectStart = pos;
        ISolidObject targetObj = null;
        if (EditorHelper.isObjectPosition(pos)) {
            targetObj = BorderUtil.getObjectAt(editor.getDocument(), pos);
            if (targetObj != null) {
                selectStart = ShapeLayoutUtil.getAnchorPosition(editor.getDocument(), targetObj);
            }
        }

        switch (SelectionUtil.getRegionType(selectStart)) {
            case 1:
            case 2:
                if (!editor.isRegionMode()) {
                    editor.beginUpdate();
                    editor.setRegionMode(true);
                    editor.endUpdate();
                }
                break;
            default:
                if (editor.isRegionMode()) {
                    editor.beginUpdate();
                    editor.setRegionMode(false);
                    editor.endUpdate();
                }
        }

        if (EditorHelper.isObjectPosition(pos)) {
            boolean oldNearFieldBoundary = oldSelected != null && oldSelected.length > 0;
            oldNearFieldBoundary = oldNearFieldBoundary && editor.getShapeMediator().getView().isEditing();
            if (oldNearFieldBoundary) {
                long selStart = editor.getSelectionStart();
                long selEnd = editor.getSelectionEnd();
                if (selEnd - selStart == 1L || oldSelected == null || oldSelected.length <= 0 || oldSelected[0] == null) {
                    // do nothing
                } else if (oldSelected[0].getObjectType() != 7) {
                    oldSelected[0].setSelected(editor.getShapeMediator().getView(), false);
                }
            } else if (targetObj != null) {
                targetObj.setSelected(editor.getShapeMediator().getView(), true);
                editor.getShapeMediator().getView().beginEdit(targetObj, true);
            }
        } else if (oldSelected != null && oldSelected.length > 0) {
            editor.getShapeMediator().stopAll();
            editor.getShapeMediator().deSelectAll();
        }
    }

    @Override
    public Object processCommand(Object params, int cmd, int evt) {
        if (cmd == 60 && evt == 0) {
            TextEditor active = EditorHelper.getActiveEditor(application);
            if (active != null) {
                active.getCommandHandler().handleCommand(active, params);
            }
        }
        return null;
    }

    private int keyToDirection(int keyCode) {
        int dir = -1;
        switch (keyCode) {
            case 37: dir = 3; break;
            case 38: dir = 1; break;
            case 39: dir = 4; break;
            case 40: dir = 2; break;
        }
        return dir;
    }

    private void moveCursorByKey(TextEditor editor, int keyCode) {
        if (editor instanceof DocumentPane) {
            ((DocumentPane) editor).markPendingLayout();
        }
        boolean isImeInput = editor instanceof DocumentPane && ((DocumentPane) editor).isImeActive();
        IShapeMediator mediator = editor.getShapeMediator();
        CaretState cs = editor.getCaret();
        ISolidObject[] selected = mediator == null ? null : mediator.getSelectedObjects();
        // With objects selected and not being edited, the arrow keys move the objects
        if (selected != null && !mediator.getView().isEditing() && selected[0].getLayoutType() != 6) {
            if (isImeInput) {
                return;
            }
            if (application.getEditMode() != 4) {
                SelectionUtil.prepareNudge(editor);
            }
            int alignment = EditorHelper.getCellAlignment(editor.getDocument());
            if (alignment != 4 && SelectionUtil.canNudgeObjects(editor, alignment)) {
                mediator.nudgeObjects(keyToDirection(keyCode), false);
                return;
            }
            return;
        }
        if (selected != null && !mediator.getView().isEditing() && editor.getViewType() != 12) {
            editor.getShapeMediator().deSelectAll();
        }
        if (application != null) {
            LinkRemover.remove(editor);
        }
        editor.setKeyboardNavigation(true);
        cs.setNotifying(false);
        long oldPos = editor.getSelectionStart();
        TextRun oldRun = editor.getDocument().getParagraphAt(oldPos);
        switch (keyCode) {
            case 35:
                if (EditorHelper.isCellSelectionView(editor) && editor.isCellSelection()) {
                    DocumentViewUtils.moveCellSelection(editor, 2);
                    editor.setCellSelectionMoved(true);
                    break;
                }
                moveEnd(editor);
                break;
            case 36:
                if (EditorHelper.isCellSelectionView(editor) && editor.isCellSelection()) {
                    DocumentViewUtils.moveCellSelection(editor, -2);
                    editor.setCellSelectionMoved(true);
                    break;
                }
                moveHome(editor);
                break;
            case 37:
                if (EditorHelper.isCellSelectionView(editor) && editor.isCellSelection()) {
                    DocumentViewUtils.moveCellSelection(editor, -1);
                    editor.setCellSelectionMoved(true);
                    return;
                } else {
                    boolean specialRenderer = BorderResolver.hasBorderAt(editor, editor.getSelectionStart());
                    if (specialRenderer) {
                        long selStart = editor.getSelectionStart();
                        long containerEnd = SelectionUtil.getContainerStart(editor, selStart);
                        if (selStart != containerEnd) {
                            cs.setCaret(selStart - 1L);
                        }
                    } else {
                        moveLeft(editor);
                    }
                }
                break;
            case 38:
                if (EditorHelper.isCellSelectionView(editor) && editor.isCellSelection()) {
                    DocumentViewUtils.moveCellSelection(editor, -1);
                    editor.setCellSelectionMoved(true);
                    break;
                }
                moveUp(editor);
                break;
            case 39:
                if (EditorHelper.isCellSelectionView(editor) && editor.isCellSelection()) {
                    DocumentViewUtils.moveCellSelection(editor, 1);
                    editor.setCellSelectionMoved(true);
                    break;
                }
                moveRight(editor);
                break;
            case 40:
                if (EditorHelper.isCellSelectionView(editor) && editor.isCellSelection()) {
                    DocumentViewUtils.moveCellSelection(editor, 1);
                    editor.setCellSelectionMoved(true);
                    break;
                }
                moveDown(editor);
                break;
            default:
                break;
        }
        if (isImeInput) {
            updateSelectionRange((DocumentPane) editor, oldRun);
        }
        cs.setNotifying(true);
        ShapeNode tableNode = TableHelper.findTableContaining(editor.getDocument(), cs.getPosition());
        if (tableNode != null) {
            PageLayout pLayout = tableNode.getCellAt(cs.getPosition(), editor.getDocument());
            ShapeNode parentTable = (ShapeNode) tableNode.getParentNode();
            if (pLayout != null && parentTable != null && pLayout.isEndMarker()) {
                tableNode = parentTable;
            }
            int[] formatState = tableNode.getFormat().getStyleIndexes();
            ActionManager actionMgr = this.application.getActionManager();
            if (actionMgr != null && formatState != null) {
                int borderIdx = formatState[0];
                if (borderIdx == -1) {
                    borderIdx = 0;
                }
                actionMgr.resetProperty(-3);
                actionMgr.setSelectedState(1130, -1, false);
                actionMgr.setSelectedState(1130, borderIdx, true);
                StylePanel2.setPendingStyle(borderIdx);
                StylePanel2.refreshTaskPane(this.application);
            }
        }
        if (BorderResolver.hasBorderAt(editor, editor.getSelectionStart())) {
            long[] rangeVal = new long[]{editor.getSelectionStart(), editor.getSelectionEnd()};
            if (BorderResolver.fillBounds(editor, editor.getSelectionStart(), rangeVal)) {
                cs.setCaret(rangeVal[0]);
                cs.extendTo(rangeVal[1], true);
            }
        }
        if (TextEditUtil.getRegionMask(editor.getSelectionStart()) == 5764607523034234880L) {
            if (selected != null && selected.length == 1) {
                if (editor.getViewType() != 19) {
                    selected[0].setSelected(mediator.getView(), false);
                    ISolidObject shapeObj = BorderUtil.findObjectAt(this.application, editor.getSelectionStart());
                    if (shapeObj == null) {
                        GObject activeObj = editor.getActiveObject();
                        if (activeObj != null) {
                            shapeObj = activeObj.getSolidObject();
                        }
                    }
                    if (shapeObj != null) {
                        shapeObj.setSelected(mediator.getView(), true);
                        mediator.synchronizeState(shapeObj);
                    }
                }
            }
            SelectionUtil.updateSelectionState(editor);
        }
        if (EditorHelper.isRecording(editor)) {
            ActionLogger.logKey(editor, keyCode, 3);
        }
        DocumentViewUtils.afterCaretMove(editor);
    }

    private void updateSelectionRange(DocumentPane pane, TextRun oldRun) {
        long currentPos = pane.getSelectionStart();
        TextRun currentRun = pane.getDocument().getParagraphAt(currentPos);
        if (currentRun == oldRun) return;

        DocumentGuard guard = pane.getImeHandler();
        ArrayList tabPos = guard.getState();
        long firstTabPos = tabPos.size() == 0 ? 0 : ((Integer) tabPos.get(2)).intValue();
        int startType = EditorHelper.getPositionKind(currentPos);
        if (startType == 5 && firstTabPos == 5L) {
            return;
        }
        guard.reset();

        boolean handled = false;
        FieldManager fMgr = (FieldManager) pane.getDocument().getHandler(5);
        if (fMgr.hasLeftAlign(currentPos)) {
            handled = true;
            CharInfo fRef = fMgr.fieldAt(currentPos);
            if (fRef != null) {
                guard.setRange(fRef.getStart(pane.getDocument()), fRef.getEnd(pane.getDocument()));
            }
        }
        if (!handled) {
            guard.setRange(currentPos, currentPos);
        }
    }

    private void moveLeft(TextEditor editor) {
        DocumentModel doc = editor.getDocument();
        if (TableEditUtil.isInFormField(editor)) {
            CharInfo fieldRef = ((FieldHandler) doc.getHandler(24)).getFieldAt(doc, editor.getCaret().getPosition() - 1L);
            if (fieldRef == null || fieldRef.getType() != 131) {
                SelectionUtil.leaveField(editor, false);
                return;
            }
        }
        ScrollViewport.caretMoving = true;
        CaretState cs = editor.getCaret();
        long pos = cs.getPosition();
        long anchorPos = cs.getAnchor();
        boolean[] forward = new boolean[]{true, true};
        int cursorLevel = editor.getEditContext() != null ? editor.getEditContext().getKind() : -1;
        boolean specialLevel = cursorLevel == 6 || cursorLevel == 9 || cursorLevel == 8 || cursorLevel == 7 || cursorLevel == 2 || cursorLevel == 3 || cursorLevel == 4 || cursorLevel == 5 || cursorLevel == 10;
        if (editor.getHighlight() != null && !specialLevel) {
            pos = Math.min(pos, anchorPos);
        } else if (specialLevel) {
            long elemStart = DocumentViewUtils.getStartPosition(doc, pos > anchorPos ? anchorPos : pos);
            if (pos != anchorPos) {
                pos = Math.min(pos, anchorPos);
                if (pos <= elemStart) {
                    pos = elemStart;
                }
            }
            if (editor.getSelectionStart() < pos && editor.getRangeEnd() > pos) {
                pos = pos != anchorPos ? editor.getRangeStart() : editor.getSelectionStart();
            }
            if (anchorPos == editor.getRangeEnd()) {
                pos = editor.getRangeStart();
            }
        } else if (!FieldMarkers.isFieldMark(doc, pos + 1L)
                && (pos < 1L || doc.charAt(pos - 1L) != '\u000b'
                        && !FieldMarkers.isFieldMark(doc, pos - 1L))) {
            pos = editor.getTextView().nextPosition(pos, cs.isLineEndBias(), forward, (byte) 3, cs.getCaretPoint().x, cs.getCaretPoint().y, cs.getVisualState(), cs.getCaretLocation(), false);
        } else {
            pos = editor.getTextView().nextPosition(pos, true, forward, (byte) 3, cs.getCaretPoint().x, cs.getCaretPoint().y, cs.getVisualState(), cs.getCaretLocation(), false);
        }
        pos = FontLayoutUtil.adjustCaretOffset(pos, cs.getPosition(), editor, doc);
        Point2D.Float point = cs.getCaretLocation();
        editor.setCaretLocation(point.x, point.y);
        if (DocumentHelper2.isSupported(editor.getDocument())) {
            pos = ((FieldManager) editor.getDocument().getHandler(5)).getFieldBoundary(pos, true);
        }
        NodeFormatter contentCtrl = ContentControls.getFormStore(doc);
        if (SelectionUtil.isFormProtection(doc.getProtection()) && contentCtrl != null) {
            pos = SelectionGuard.adjustPosition(doc, pos, anchorPos, 2, contentCtrl);
        }
        if (doc.getStyleSheet().getFieldAttribute(doc.getLeafAt(pos).getAttributeId()) != null) {
            pos = doc.getElementStart(pos);
        }
        if (editor.getViewType() == 14 && BorderResolver.isBorderMode(editor)) {
            ShapeNode table = TableHelper.tableAt(pos, doc);
            PageLayout pLayout = table != null ? table.getCellAt(pos, doc) : null;
            pos -= pLayout != null && pLayout.isEndMarker() ? (long) 1 : 0;
        }
        if (pos >= 0) {
            LockedTextHelper.setAdjusting(true);
            pos = LockedTextHelper.skipLocked(editor, pos, false);
            cs.setMoving(true);
            cs.setListenersEnabled(false);
            cs.moveTo(pos, false);
            cs.setListenersEnabled(true);
            LockedTextHelper.setAdjusting(false);
        }
        if (pos >= 0) {
            SelectionUtil.scrollToPosition(editor, pos);
            TextRun run = doc.getRunAt(pos);
            if (doc.getStyleSheet().getTextFlow(run.getAttributeId()) == 0) {
                Rectangle rect = editor.getTextView().modelToView(pos, cs.isLineEndBias());
                if (rect != null) {
                    cs.setCaretPoint(new Point(rect.x, rect.y));
                }
            }
        }
        ScrollViewport.caretMoving = false;
    }

    private void moveRight(TextEditor editor) {
        WpDocument doc = (WpDocument) editor.getDocument();
        if (TableEditUtil.isInFormField(editor)) {
            FieldHandler handler = (FieldHandler) doc.getHandler(24);
            CharInfo fieldRef = editor.getHighlight() != null ? handler.getFieldAt(doc, editor.getCaret().getPosition()) : handler.getFieldAt(doc, editor.getCaret().getPosition() + 1L);
            if (fieldRef == null || fieldRef.getType() != 131) {
                SelectionUtil.leaveField(editor, true);
                return;
            }
        }
        ScrollViewport.caretMoving = true;
        CaretState cs = editor.getCaret();
        long oldPos = cs.getPosition();
        long anchorPos = cs.getAnchor();
        boolean[] forward = new boolean[]{false, true};
        int cursorLevel = editor.getEditContext() != null ? editor.getEditContext().getKind() : -1;
        boolean specialLevel = cursorLevel == 6 || cursorLevel == 9 || cursorLevel == 8 || cursorLevel == 7 || cursorLevel == 2 || cursorLevel == 3 || cursorLevel == 4 || cursorLevel == 5 || cursorLevel == 10;
        long newPos = oldPos;
        if (oldPos != anchorPos && !specialLevel) {
            newPos = Math.max(oldPos, anchorPos);
        } else {
            long elemStart = oldPos > anchorPos ? anchorPos : oldPos;
            long elemReverseStart = DocumentViewUtils.getStartPosition(doc, elemStart);
            long elemEnd = DocumentViewUtils.getEndPosition(doc, elemStart);
            if (oldPos != anchorPos) {
                newPos = Math.max(oldPos, anchorPos);
                if (newPos >= elemEnd) {
                    newPos = elemEnd - 1L;
                }
            }
            if (oldPos < anchorPos && specialLevel) {
                newPos = anchorPos - 1L;
            }
            if (oldPos >= elemReverseStart + 1L) {
                long prevElemEnd = DocumentViewUtils.getEndPosition(doc, oldPos - 1L);
                if (elemEnd != prevElemEnd) {
                    prevElemEnd = DocumentViewUtils.getEndPosition(doc, oldPos - 1L);
                }
            }
            newPos = editor.getTextView().nextPosition(newPos, cs.isLineEndBias(), forward, (byte) 1, cs.getCaretPoint().x, cs.getCaretPoint().y, cs.getVisualState(), cs.getCaretLocation(), false);
        }
        newPos = FontLayoutUtil.adjustCaretOffset(newPos, oldPos, editor, doc);
        Point2D.Float point = cs.getCaretLocation();
        editor.setCaretLocation(point.x, point.y);
        if (DocumentHelper2.isSupported(doc) && ((FieldManager) doc.getHandler(5)).getFieldBoundary(oldPos, false) != oldPos) {
            newPos = ((FieldManager) doc.getHandler(5)).getFieldBoundary(newPos, false);
        }
        NodeFormatter contentCtrl = ContentControls.getFormStore(doc);
        if (SelectionUtil.isFormProtection(doc.getProtection()) && contentCtrl != null) {
            newPos = SelectionGuard.adjustPosition(doc, newPos, anchorPos, 1, contentCtrl);
        }
        if (newPos == DocumentViewUtils.getEndPosition(doc, editor.getSelectionStart())) {
            --newPos;
        }
        if (newPos < DocumentViewUtils.getEndPosition(doc, editor.getSelectionStart()) && newPos != doc.getElementStart(newPos) && doc.getStyleSheet().getFieldAttribute(doc.getLeafAt(newPos).getAttributeId()) != null) {
            newPos = doc.getElementEnd(newPos);
        }
        if (editor.getViewType() == 14 && BorderResolver.isBorderMode(editor)) {
            ShapeNode table = TableHelper.tableAt(newPos, doc);
            PageLayout pLayout = table != null ? table.getCellAt(newPos, doc) : null;
            if (newPos == DocumentViewUtils.getEndPosition(doc, newPos) - 1L) {
                newPos -= pLayout != null && pLayout.isEndMarker() ? (long) 1 : 0;
            } else {
                newPos += pLayout != null && pLayout.isEndMarker() ? (long) 1 : 0;
            }
        }
        if (newPos >= 0) {
            LockedTextHelper.setAdjusting(true);
            long beforeClamp = newPos;
            newPos = LockedTextHelper.skipLocked(editor, newPos, true);
            if (beforeClamp != newPos && (EditorHelper.getCellAlignment(doc) == 6 || LockedTextHelper.hasLockedText(doc))) {
                cs.recomputeBias(newPos);
                forward[0] = cs.isLineEndBias();
            }
            LayoutNode comp = editor.getTextView().getRootNode().getParent();
            if (comp != null && comp instanceof LayoutHost) {
                newPos = ((LayoutHost) comp).adjustOffset(newPos, false, true);
            }
            for (TextRun run = doc.getLeafAt(newPos); run != null && doc.getStyleSheet().isHidden(run); run = doc.getLeafAt(newPos)) {
                ++newPos;
            }
            cs.setBiasLocked(false);
            boolean align = !SelectionUtil.isLineEnd(LayoutUtils.findNodeAt(editor, newPos, false), doc, newPos) && (cs.hasBiasHint() || newPos != DocumentViewUtils.getEndPosition(doc, newPos) - 1L) ? forward[0] : false;
            ShapeElement control = ContentControls.getControlAt(doc, newPos);
            if (control != null && control.getType() == 3 && FieldMarkers.isFieldMark(doc, newPos + 2L)) {
                long endOfRecord = FieldMarkers.getFieldEnd(doc, newPos + 2L);
                if (newPos < endOfRecord && FieldMarkers.getFieldEnd(doc, newPos) == 0L) {
                    newPos = endOfRecord + 1L;
                    align = false;
                } else {
                    newPos = LayoutUtil.findFieldBoundary(doc, newPos) + 1L;
                }
            }
            LayoutNode nLayout = LayoutUtils.findNodeAt(editor, newPos, cs.isLineEndBias());
            if (nLayout != null) {
                int targetLevel = 1;
                boolean found = false;
                LayoutNode toNode = nLayout.getChildAt(newPos);
                // Walk up the layout tree looking for a node of kind 41
                if (EditorHelper.isLayoutView(editor.getViewType()) && toNode != null && toNode.getKind() != 41) {
                    while (targetLevel != 0) {
                        toNode = toNode.getParent();
                        if (toNode == null) {
                            targetLevel = 0;
                            continue;
                        }
                        if (toNode.getKind() == 41) {
                            found = true;
                            targetLevel = 0;
                        }
                    }
                }
                if (found || EditorHelper.isLayoutView(editor.getViewType()) && toNode != null && toNode.getKind() == 41) {
                    CellFormat cellStyle = doc.getStyleSheet();
                    TextRun trun = doc.getLeafAt(newPos);
                    if (cellStyle.isProtected(trun)) {
                        CellCursor rowRef = doc.getCursorAt(newPos);
                        CellCursor cc = rowRef;
                        while (rowRef != null) {
                            if (!cellStyle.isProtected(rowRef.getRun())) {
                                newPos = rowRef.getOffset();
                                break;
                            }
                            rowRef = rowRef.next();
                            cc = rowRef != null ? rowRef : cc;
                        }
                        CellCursor.release(cc);
                    }
                }
            }
            cs.setMoving(true);
            cs.setListenersEnabled(false);
            cs.moveTo(newPos, align);
            cs.setListenersEnabled(true);
            cs.setBiasLocked(true);
            LockedTextHelper.setAdjusting(false);
        }
        if (newPos >= 0) {
            SelectionUtil.scrollToPosition(editor, newPos);
            if (forward[1]) {
                Rectangle rect = editor.getTextView().modelToView(newPos, cs.isLineEndBias());
                if (rect != null) {
                    cs.setCaretPoint(new Point(rect.x, rect.y));
                }
            }
        }
        ScrollViewport.caretMoving = false;
    }

}
