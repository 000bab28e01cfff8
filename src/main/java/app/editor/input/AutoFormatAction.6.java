package app.editor.input;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.doc.format.BorderUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.link.CommentManager;
import app.command.DocumentGuard;
import app.editor.common.layout.LayoutUpdater;
import app.barcode.ShapeLayoutUtil;
import app.style2.TextEditUtil;
import app.comment.StylePanel;
import app.bridge.DocumentActions;
import app.text.layout3.LayoutUtils;
import app.text.layout3.LineBreakLayout;
import app.support.macro.record.ActionLogger;
import app.support.text.BreakPolicy;
import app.support.text.PositionHelper;
import app.text.doc.edit.ActionHandler;
import app.text.doc.edit.CaretState;
import app.text.doc.edit.DocumentController;
import app.text.doc.model.CellRef;
import app.text.doc.model.DocumentModel;
import app.text.doc.model.TextRun;
import app.text.obj.model.ObjectList;
import app.text.obj.model.PositionObject;
import app.util.record.ChartStyleLayout;
import emo.ebeans.EAction;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import java.awt.event.ActionEvent;

/**
 * Editor action that runs the command selected by {@link #commandId}.
 */
public class AutoFormatAction extends EAction implements DocumentController, Runnable {

    private AppContext2 application;

    /**
     * The command ID that identifies which operation this instance performs.
     */
    protected int commandId;

    protected void runTextCommand(ActionEvent evt, TextEditor editor) {
        DocumentModel doc = editor.getDocument();

        switch (commandId) {
            // Apply the "Heading 1" style
            case 49: {
                if (editor instanceof DocumentPane && !DocumentGuard.isEditable((DocumentPane) editor)) {
                    break;
                }
                if (!application.getPermissions().isEnabled(152)) {
                    return;
                }
                SelectionUtil.applyStyle(editor, "\u6807\u9898 1", editor.getApplyScope(), "\u6837\u5f0f");
                ((DocumentPane) editor).getImeSecondary().recordHeading(1);
                if (EditorHelper.isInputAllowed(editor)) {
                    ActionLogger.recordStyle(editor, doc.getStyles().findStyle("\u6807\u9898 1"));
                }
                break;
            }
            // Apply the "Heading 2" style
            case 50: {
                if (editor instanceof DocumentPane && !DocumentGuard.isEditable((DocumentPane) editor)) {
                    break;
                }
                if (!application.getPermissions().isEnabled(152)) {
                    return;
                }
                SelectionUtil.applyStyle(editor, "\u6807\u9898 2", editor.getApplyScope(), "\u6837\u5f0f");
                ((DocumentPane) editor).getImeSecondary().recordHeading(2);
                if (EditorHelper.isInputAllowed(editor)) {
                    ActionLogger.recordStyle(editor, doc.getStyles().findStyle("\u6807\u9898 2"));
                }
                break;
            }
            // Apply the "Heading 3" style
            case 51: {
                if (editor instanceof DocumentPane && !DocumentGuard.isEditable((DocumentPane) editor)) {
                    break;
                }
                if (!application.getPermissions().isEnabled(152)) {
                    return;
                }
                SelectionUtil.applyStyle(editor, "\u6807\u9898 3", editor.getApplyScope(), "\u6837\u5f0f");
                ((DocumentPane) editor).getImeSecondary().recordHeading(3);
                if (EditorHelper.isInputAllowed(editor)) {
                    ActionLogger.recordStyle(editor, doc.getStyles().findStyle("\u6807\u9898 3"));
                }
                break;
            }
            // U+00A9  COPYRIGHT SIGN
            case 67:
                if (editor instanceof DocumentPane && !DocumentGuard.isEditable((DocumentPane) editor)) {
                    break;
                }
                SelectionUtil.insertSymbol("\u00a9", editor, true, true);
                if (EditorHelper.isInputAllowed(editor)) {
                    ActionLogger.recordInsertSymbol(editor, "\u00a9");
                }
                break;
            // Insert endnote
            case 68:
                if (editor instanceof DocumentPane
                        && (!DocumentGuard.isEditable((DocumentPane) editor) || editor.getPopupHelper().visible)) {
                    break;
                }
                if (application.getPermissions().isEnabled(116)
                        && application.getPermissions().isEnabled(1155)
                        && application.getPermissions().isEnabled(1156)) {
                    // No note insertion while an equation is being edited
                    if (application.getSelectionInfo().selectEquation != -1
                            && editor.getShapeMediator().getView().getEditMode() == 2) {
                        editor.endEdit();
                        return;
                    }
                    if (editor.canEditRange(editor.getSelectionStart(),
                            editor.getSelectionEnd() - editor.getSelectionStart())) {
                        editor.beginEdit();
                        editor.commitInput();
                        editor.updateSelection();
                        if (editor.getEditMode() != 0 && editor.getEditMode() != 25) {
                            editor.endEdit();
                            editor.getActionHandler().switchMode(editor, 0);
                            editor.beginEdit();
                        }
                        jumpPastObject(editor);
                        long[] sel = editor.updateSelection();
                        long footEnd = sel[3];
                        long footStart = sel[2];
                        long markPos = footEnd;
                        if (footStart != footEnd) {
                            if (footEnd >= DocumentViewUtils.getEndPosition(doc, footStart)) {
                                long endPara;
                                markPos = endPara = DocumentViewUtils.getEndPosition(doc, footStart) - 1L;
                                long segEnd = doc.getSectionAt(footStart).getEnd(doc);
                                if (segEnd == endPara) {
                                    markPos = segEnd - 1L;
                                }
                            } else if (footEnd == doc.getParagraphAt(footEnd - 1L).getEnd(doc)) {
                                markPos = footEnd - 1L;
                            }
                        }
                        ObjectList objectList = PositionHelper.findObjectList(markPos, doc);
                        if (objectList != null) {
                            PositionObject object = objectList.getObjectAt(markPos, doc);
                            if (object != null && object.isTrailing()) {
                                markPos -= 1L;
                            }
                        }
                        // Capture current formatting to apply to the inserted mark
                        AttributeSet2 markAttributes = new AttributeSet2(editor.getCurrentAttributes(), doc);
                        LineBreakLayout.getInstance().adjustShape(markAttributes, doc);
                        if (TextEditUtil.getNoteId(markPos) == 0L) {
                            doc.insertNote(markPos, markAttributes, 1, String.valueOf('\u0002'), 0);
                            TextRun note = doc.getEndnoteAt(markPos);
                            long noteStart = note.getStart(doc);
                            long noteEnd = note.getLength(doc) + noteStart - 1L;
                            editor.endEdit();
                            editor.getCaret().setDot(noteEnd);
                            ITaskPanel panel = application.taskPanes.getPanel(256);
                            if (panel != null && panel instanceof StylePanel
                                    && EditorHelper.getTextService().isActive(application)) {
                                ((StylePanel) panel).refresh();
                            }
                            editor.setEditName("\u5c3e\u6ce8");
                            if (EditorHelper.isInputAllowed(editor)) {
                                ChartStyleLayout record = DocumentActions.getEndnoteRecord(editor, noteEnd);
                                record.setType(1);
                                int[] range = record.getEndnoteRange();
                                record.setEndnoteRange(range[0], range[1], 0);
                                ActionLogger.recordNote(editor, record);
                            }
                            break;
                        }
                        return;
                    }
                    break;
                }
                return;
            // U+20AC  EURO SIGN
            case 69:
                if (editor instanceof DocumentPane
                        && (!DocumentGuard.isEditable((DocumentPane) editor) || editor.getPopupHelper().visible)) {
                    break;
                }
                SelectionUtil.insertSymbol("\u20ac", editor, true, true);
                if (EditorHelper.isInputAllowed(editor)) {
                    ActionLogger.recordInsertSymbol(editor, "\u20ac");
                }
                break;
            // Insert footnote
            case 70:
                if (editor instanceof DocumentPane
                        && (!DocumentGuard.isEditable((DocumentPane) editor) || editor.getPopupHelper().visible)) {
                    break;
                }
                if (application.getPermissions().isEnabled(116)
                        && application.getPermissions().isEnabled(1155)
                        && application.getPermissions().isEnabled(1156)) {
                    // No note insertion while an equation is being edited
                    if (application.getSelectionInfo().selectEquation != -1
                            && editor.getShapeMediator().getView().getEditMode() == 2) {
                        editor.endEdit();
                        return;
                    }
                    if (editor.canEditRange(editor.getSelectionStart(),
                            editor.getSelectionEnd() - editor.getSelectionStart())) {
                        editor.beginEdit();
                        editor.commitInput();
                        editor.updateSelection();
                        if (editor.getEditMode() != 0 && editor.getEditMode() != 25) {
                            editor.endEdit();
                            editor.getActionHandler().switchMode(editor, 0);
                            editor.beginEdit();
                        }
                        jumpPastObject(editor);
                        long[] sel = editor.updateSelection();
                        long footEnd = sel[3];
                        long footStart = sel[2];
                        long markPos = footEnd;
                        if (footStart != footEnd) {
                            if (footEnd >= DocumentViewUtils.getEndPosition(doc, footStart)) {
                                long endPara;
                                markPos = endPara = DocumentViewUtils.getEndPosition(doc, footStart) - 1L;
                                long segEnd = doc.getSectionAt(footStart).getEnd(doc);
                                if (segEnd == endPara) {
                                    markPos = segEnd - 1L;
                                }
                            } else if (footEnd == doc.getParagraphAt(footEnd - 1L).getEnd(doc)) {
                                markPos = footEnd - 1L;
                            }
                        }
                        ObjectList objectList = PositionHelper.findObjectList(markPos, doc);
                        if (objectList != null) {
                            PositionObject object = objectList.getObjectAt(markPos, doc);
                            if (object != null && object.isTrailing()) {
                                markPos -= 1L;
                            }
                        }
                        // Capture current formatting to apply to the inserted mark
                        AttributeSet2 markAttributes = new AttributeSet2(editor.getCurrentAttributes(), doc);
                        LineBreakLayout.getInstance().adjustShape(markAttributes, doc);
                        if (TextEditUtil.getNoteId(markPos) == 0L) {
                            doc.insertNote(markPos, markAttributes, 0, String.valueOf('\u0002'), 0);
                            TextRun note = doc.getFootnoteAt(markPos);
                            long noteStart = note.getStart(doc);
                            long noteEnd = note.getLength(doc) + noteStart - 1L;
                            editor.endEdit();
                            editor.getCaret().setDot(noteEnd);
                            ITaskPanel panel = application.taskPanes.getPanel(256);
                            if (panel != null && panel instanceof StylePanel
                                    && EditorHelper.getTextService().isActive(application)) {
                                ((StylePanel) panel).refresh();
                            }
                            editor.setEditName("\u811a\u6ce8");
                            if (EditorHelper.isInputAllowed(editor)) {
                                ChartStyleLayout record = DocumentActions.getFootnoteRecord(editor, noteEnd);
                                record.setType(0);
                                int[] range = record.getFootnoteRange();
                                record.setFootnoteRange(range[0], range[1], 0);
                                ActionLogger.recordNote(editor, record);
                            }
                            break;
                        }
                        return;
                    }
                    break;
                }
                return;
            case 77: {
                CaretState caret = editor.getCaret();
                caret.setExtendMode(!caret.isExtendMode());
                break;
            }
            // U+00AE  REGISTERED SIGN
            case 82:
                if (editor instanceof DocumentPane
                        && (!DocumentGuard.isEditable((DocumentPane) editor) || editor.getPopupHelper().visible)) {
                    break;
                }
                SelectionUtil.insertSymbol("\u00ae", editor, true, true);
                if (EditorHelper.isInputAllowed(editor)) {
                    ActionLogger.recordInsertSymbol(editor, "\u00ae");
                }
                break;
            case 83:
                ((DocumentPanel) EditorHelper.getParentDocView(editor)).applyMode(0);
                editor.refreshView();
                break;
            // U+2122  TRADE MARK SIGN
            case 84:
                if (editor instanceof DocumentPane
                        && (!DocumentGuard.isEditable((DocumentPane) editor) || editor.getPopupHelper().visible)) {
                    break;
                }
                SelectionUtil.insertSymbol("\u2122", editor, true, true);
                if (EditorHelper.isInputAllowed(editor)) {
                    ActionLogger.recordInsertSymbol(editor, "\u2122");
                }
                break;
            case 116:
                if (application.getAppState() != 1 && application.getAppState() != 3) {
                    return;
                }
                if (application.getSearchContext().mode != 0) {
                    application.getSearchContext().setTarget(null);
                }
                EditorHelper.resetIndentIfNeeded(editor);
                SelectionUtil.resetSelection(editor, 0L, 0L, false);
                LayoutUtils.refresh(editor);
                break;
            default:
                break;
        }
    }

    protected void runParagraphCommand(ActionEvent evt, TextEditor editor) {
        DocumentModel doc = editor.getDocument();
        CellFormat cellFormat = doc.getStyles();

        switch (commandId) {
            // Insert column break
            case 10: {
                if (editor instanceof DocumentPane
                        && (!DocumentGuard.isEditable((DocumentPane) editor) || editor.getPopupHelper().visible)) {
                    break;
                }
                if (!application.getPermissions().isEnabled(105)
                        && !PositionHelper.isEditable(editor.getSelectionStart(), doc)) {
                    return;
                }
                editor.beginEdit();
                if (BreakPolicy.isBreakBlocked(editor, editor.getSelectionStart())) {
                    editor.endEdit();
                    return;
                }
                if (TextEditUtil.getNoteId(editor.getCaret().getMark()) != 0L) {
                    editor.endEdit();
                    return;
                }
                editor.commitInput();
                long[] selection = editor.getSelection();
                if (BreakPolicy.isInFrame(editor)) {
                    long framePos = editor.getFrameManager().getActiveFrame().getColumnBreakPosition(editor, true);
                    if (framePos < DocumentViewUtils.getStartPosition(doc, editor.getSelectionStart())) {
                        return;
                    }
                    editor.endEdit();
                    editor.getCaret().moveDot(framePos, false);
                    editor.setEditName("\u63d2\u5165\u5206\u680f\u7b26");
                    DocumentViewUtils.finishColumnBreak(editor);
                    if (EditorHelper.isInputAllowed(editor)) {
                        ActionLogger.recordBreak(editor, 1, 0);
                    }
                    break;
                }
                long breakPos;
                if (selection != null) {
                    if (selection[0] > 1L) {
                        return;
                    }
                    IShapeMediator mediator = editor.getShapeMediator();
                    if (mediator != null && mediator.getSelectedObjects() != null) {
                        ISolidObject[] selectedObjects = mediator.getSelectedObjects();
                        if (selectedObjects != null && selectedObjects.length == 1) {
                            byte layoutType = selectedObjects[0].getLayoutType();
                            int objectType = selectedObjects[0].getObjectType();
                            if (layoutType != 5) {
                                if (objectType == 1 || objectType == 7) {
                                    editor.endEdit();
                                    return;
                                }
                                long objectPos = doc.getObjectPosition(selectedObjects[0].getPositionID());
                                if (SelectionUtil.getLayoutType(objectPos) != 5) {
                                    ((DocumentPane) editor).clearObjectFocus();
                                    ((DocumentPane) editor).clearObjectSelection();
                                }
                                editor.removeRange(objectPos, 1L);
                                mediator.deSelectAll();
                                editor.getCaret().setCaretVisible(true);
                            }
                        }
                    }
                    long selStart = editor.getSelectionStart();
                    editor.removeRange(selStart, editor.getSelectionEnd() - selStart);
                    if (!isParagraphStart(editor, selStart)
                            && !SelectionUtil.isBreakChar(editor.getText(selStart - 1L, 1L).charAt(0))) {
                        editor.insertText(selStart, String.valueOf('\r'), editor.getCurrentAttributes());
                        breakPos = selStart + 1L;
                    } else {
                        breakPos = selStart;
                    }
                } else {
                    breakPos = editor.getCaret().getDot();
                    if (editor.getShapeMediator() != null && editor.getShapeMediator().getSelectedObjects() != null) {
                        return;
                    }
                    if (!isParagraphStart(editor, breakPos)
                            && !SelectionUtil.isBreakChar(editor.getText(breakPos - 1L, 1L).charAt(0))) {
                        SelectionUtil.insertText(String.valueOf('\r'), editor, false);
                        breakPos += 1L;
                    }
                }
                if (!editor.canEditRange(breakPos, 1L)) {
                    return;
                }
                doc.insertBreak(breakPos, editor.getCurrentAttributes(), 1, -1);
                // Track the break position while the layout is updated
                int trackId = doc.getPositionTracker().track(breakPos, false);
                LayoutUpdater.updateAfterBreak(doc, breakPos);
                long trackedPos = doc.getPositionTracker().getPosition(trackId);
                doc.getPositionTracker().release(trackId);
                editor.endEdit();
                editor.getCaret().moveDot(trackedPos + 1L, false);
                editor.setEditName("\u63d2\u5165\u5206\u680f\u7b26");
                DocumentViewUtils.finishColumnBreak(editor);
                if (EditorHelper.isInputAllowed(editor)) {
                    ActionLogger.recordBreak(editor, 1, 0);
                }
                break;
            }
            case 35:
                handleArrowKey(editor, 35, true);
                break;
            case 36:
                handleArrowKey(editor, 36, true);
                break;
            case 37:
                if (nudgeSelection(3, evt, editor)) {
                    return;
                }
                handleArrowKey(editor, 37, true);
                break;
            case 38:
                if (nudgeSelection(1, evt, editor)) {
                    return;
                }
                handleArrowKey(editor, 38, true);
                break;
            case 39:
                if (nudgeSelection(4, evt, editor)) {
                    return;
                }
                handleArrowKey(editor, 39, true);
                break;
            case 40:
                if (nudgeSelection(2, evt, editor)) {
                    return;
                }
                handleArrowKey(editor, 40, true);
                break;
            case 44:
                editor.getActionHandler().stepFontSize(editor, false);
                break;
            // U+2500  BOX DRAWINGS LIGHT HORIZONTAL
            case 45:
                if (editor instanceof DocumentPane
                        && (!DocumentGuard.isEditable((DocumentPane) editor) || editor.getPopupHelper().visible)) {
                    break;
                }
                SelectionUtil.insertSymbol("\u2500", editor, true, true);
                if (EditorHelper.isInputAllowed(editor)) {
                    ActionLogger.recordInsertSymbol(editor, "\u2500");
                }
                break;
            case 46:
                editor.getActionHandler().stepFontSize(editor, true);
                break;
            case 61:
                if (application.getPermissions().isEnabled(514)) {
                    if (editor != null && editor instanceof DocumentPane) {
                        ((DocumentPane) editor).setInputFlag(true);
                    }
                    if (application.getSelectionInfo().selectSize > 0) {
                        int verticalAlign = editor.getDocument().getStyles()
                                .getVerticalAlign(editor.getCurrentAttributes());
                        editor.getActionHandler().applyFontEffect(editor, 5, verticalAlign != 1);
                    }
                }
                break;
            // Copy the formatting of the selection
            case 67: {
                editor.beginEdit();
                BorderUtil.copyFormat(editor, editor.getSelection(), false);
                if (editor.getFormatPainter().getMode() > 0) {
                    editor.getFormatPainter().setMode(0);
                }
                IShapeMediator mediator = editor.getShapeMediator();
                ISolidObject[] objects = mediator == null ? null : mediator.getSelectedObjects();
                if (mediator != null) {
                    if (objects != null && objects.length == 1 && objects[0] != null && mediator.getView() != null
                            && mediator.getView().isEditing()) {
                        if (SelectionUtil.getLayoutType(
                                ShapeLayoutUtil.getPositionOf(editor.getDocument(), objects[0])) == 5) {
                            mediator.copyFormatInfo();
                        }
                    } else {
                        mediator.copyFormatInfo();
                    }
                }
                editor.endEdit();
                if (EditorHelper.isInputAllowed(editor)) {
                    ActionLogger.recordFormatPainter(editor);
                }
                break;
            }
            // Change the case of the selection based on its first letter
            case 75: {
                if (editor.getSelection() == null) {
                    return;
                }
                long selStart = editor.getSelectionStart();
                long selEnd = editor.getSelectionEnd();
                String str = editor.getDocument().getText(selStart, selEnd - selStart).toString();
                int caseNumber = -1;
                int size = str.length();
                for (int index = 0; index < size; index++) {
                    char tmp = str.charAt(index);
                    if (tmp >= 'a' && tmp <= 'z') {
                        caseNumber = 2;
                        break;
                    }
                    if (tmp >= 'A' && tmp <= 'Z') {
                        caseNumber = 1;
                        break;
                    }
                }
                // No alphabetic character found
                if (caseNumber == -1) {
                    return;
                }
                editor.getActionHandler().changeCase(caseNumber, editor, editor.getShapeMediator());
                ((DocumentPane) editor).getImeSecondary().record(10, caseNumber);
                break;
            }
            // Apply the body text style
            case 78: {
                SelectionUtil.applyStyle(editor, "\u6b63\u6587", editor.getApplyScope(), "\u6837\u5f0f");
                if (EditorHelper.isInputAllowed(editor)) {
                    ActionLogger.recordStyle(editor, cellFormat.findStyle("\u6b63\u6587"));
                }
                break;
            }
            case 81: {
                editor.beginEdit();
                AttributeSet2 t = new AttributeSet2();
                cellFormat.setHidden(t, !cellFormat.isHidden2((CellRef) doc));
                doc.applyDocumentAttributes(t);
                editor.endEdit();
                break;
            }
            // Hanging indent
            case 84: {
                if (!application.getPermissions().isEnabled(139)) {
                    return;
                }
                editor.commitInput();
                editor.beginEdit();
                AttributeSet2 attribute = new AttributeSet2();
                long selectionStart = editor.getSelectionStart();
                long selectionEnd = editor.getSelectionEnd();
                CellRef paragraphProperty = doc.getParagraphAt(selectionStart).getAttributes();
                float lineSpacing = cellFormat.getLineSpacing(doc.getSectionAt(selectionStart).getAttributes());
                float measure = cellFormat.getMeasure(paragraphProperty);
                int signmeasure = cellFormat.getDirection(paragraphProperty);
                float absMeasure = cellFormat.getAbsMeasure(paragraphProperty);
                float totalPts = cellFormat.getAbsMeasure(paragraphProperty);
                if (signmeasure == 2) {
                    if (totalPts > lineSpacing) {
                        cellFormat.setDirection(attribute, 2);
                        cellFormat.setSignedMeasure(attribute, totalPts - lineSpacing);
                        cellFormat.setMeasure(attribute, measure);
                    } else if (totalPts == lineSpacing) {
                        cellFormat.setDirection(attribute, 0);
                        cellFormat.setSignedMeasure(attribute, 0.0F);
                        cellFormat.setMeasure(attribute, measure);
                    } else {
                        float signMeasure = measure + totalPts > lineSpacing ? lineSpacing - totalPts : measure;
                        float measurement = measure + totalPts > lineSpacing ? measure - signMeasure : 0.0F;
                        cellFormat.setDirection(attribute, 1);
                        cellFormat.setSignedMeasure(attribute, signMeasure);
                        cellFormat.setMeasure(attribute, measurement);
                    }
                } else {
                    float signMeasure = measure - lineSpacing >= 0.0F
                            ? absMeasure + lineSpacing
                            : absMeasure + measure;
                    float measurement = measure - lineSpacing >= 0.0F
                            ? measure - lineSpacing
                            : 0.0F;
                    cellFormat.setDirection(attribute, 1);
                    cellFormat.setSignedMeasure(attribute, signMeasure);
                    cellFormat.setMeasure(attribute, measurement);
                }
                ActionHandler handler = editor.getActionHandler();
                long[] range = new long[4];
                range[0] = 1L;
                range[2] = selectionStart;
                range[3] = selectionEnd;
                handler.applyParagraphAttributes(editor, range, attribute);
                editor.setEditName("\u60ac\u6302\u7f29\u8fdb");
                editor.endEdit();
                DocumentViewUtils.redefineStyleIfSimple(editor, attribute);
                if (EditorHelper.isInputAllowed(editor)) {
                    ActionLogger.recordHangingIndent(editor);
                }
                break;
            }
            // Paste the copied formatting
            case 86: {
                editor.beginEdit();
                IShapeMediator mediator = editor.getShapeMediator();
                ISolidObject[] objects = mediator == null ? null : mediator.getSelectedObjects();
                if (objects != null
                        && (!mediator.getView().isEditing()
                        || objects.length == 1 && BorderUtil.isFormatTarget(objects[0]))) {
                    mediator.pasteFormatInfo();
                } else {
                    SelectionUtil.pasteFormat(editor, editor.getSelection(), true);
                    if (editor.getFormatPainter().getMode() == 1) {
                        editor.getFormatPainter().setMode(0);
                    } else if (objects != null && objects.length == 1 && editor.getFormatPainter().getMode() == 2
                            && objects[0].isChartType()) {
                        editor.getFormatPainter().setMode(0);
                    }
                }
                editor.endEdit();
                if (EditorHelper.isInputAllowed(editor)) {
                    ActionLogger.recordFormatPainter(editor);
                }
                break;
            }
            case 118: {
                CommentManager footNoteMgr = (CommentManager) doc.getManager(1);
                if (footNoteMgr != null
                        && footNoteMgr.getRangeState(editor.getSelectionStart(), editor.getSelectionEnd()) == 2) {
                    editor.getActionHandler().showRangeDialog(editor);
                }
                break;
            }
            case 120:
                editor.getActionHandler().updateFields(editor, editor.getSelectionStart(), editor.getSelectionEnd());
                break;
            case 122:
                editor.getActionHandler().moveToField(editor, editor.getSelectionStart(), editor.getSelectionEnd(),
                        false);
                break;
            default:
                break;
        }
    }
}
