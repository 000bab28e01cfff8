/*
 * Static helpers that decide where a protected text document may be edited and that maintain the
 * marks recording who may edit where. Most checks branch on a mode number read through
 * EditorHelper.getCellAlignment, a few through getProtectMode, which reads a stored protect-mode
 * attribute next to an encoded lock text. Per-user locks are type-7 marks in the mark manager
 * (handler 0) whose names start with the owner followed by '^', and type-12 marks hold protected
 * ranges. The canEdit, editable and deletable checks combine the mode, these marks, field and
 * content-control handlers and per-run locked attributes, and show the protection warning when
 * they refuse. addLockMarks passes each requested range through splitLockRange, which merges with
 * or cuts into the user's existing marks before new marks are added.
 */
package app.editor.input;

import app.doc.attr.AttributeFormat;
import app.attrs.AttributeSet2;
import app.attrs.BitMaskUtil;
import app.doc.attr.view.ViewController;
import app.doc.shape.BorderUtil;
import app.fields.CharInfo;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.JalsaLioShape;
import sheet.edit.CompoundEdit;
import app.attrs.CellFormat;
import app.style2.CellLookup;
import app.style2.TextEditUtil;
import app.doc.layout.DocumentHelper2;
import app.comment.nav.CommentSorter;
import g.a9.e.fieldformat.FieldHandler;
import g.a9.e.fieldformat.TableEditUtil;
import app.editor.core.link.LinkRemover;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.barcode.ShapeEditor;
import app.barcode.ShapeLayoutUtil;
import app.comment.share.ProtectionPanel;
import app.view.ZoomView;
import app.editor.menu.MenuStateHelper;
import app.search.result.SearchPanel;
import app.search.result.SearchResultPanel;
import app.editor.view.table.PasteTableHelper;
import app.shape.draw.TextFormatUtils;
import app.view.text.caret.CaretState;
import app.text.core.edit.SelectionLayer;
import app.model.api.select.ShapeHandle;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.model.api.text.DocumentView;
import app.doc.model.TextRun;
import app.border2.TableHelper;
import app.office.color.BitFlags;
import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

/**
 * Every member is static, so the two flags below are shared by all editors running in the same
 * process.
 */
public class LockedTextHelper {
    /**
     * Written only by setMergePrev and read only by isMergePrev; no method here branches on it, so
     * its meaning is set by the code that calls those accessors.
     */
    private static boolean mergePrev;
    /**
     * Same pattern as mergePrev, through setHandledTab and isHandledTab; a value set while one
     * editor is active stays visible to every other editor.
     */
    private static boolean handledTab;

    /**
     * Switches the document to protection mode `mode`, stores cryptoXml as the encoded lock text
     * and moves the caret off places the new mode locks. When runLocks is non-null the caret is
     * first moved to an editable form field and the mode is overridden to 4, or to 3 for a
     * single-run document. A non-empty password replaces the selection and is covered by a text
     * mark. Any nonzero final mode ends with a refresh of the view, menus, status bar and form
     * handler.
     */
    public static void applyLock(TextEditor editor, int mode, String cryptoXml, boolean[] runLocks, String password) {
        if (editor == null)
            return;

        DocumentModel doc = editor.getModel();
        // Any open popup is dismissed for every positive mode, before the caret or selection is
        // touched.
        if (mode > 0 && editor.getPopupHelper().active)
            editor.getPopupHelper().dismiss();

        // Mode 2 starts from an empty state: both the shape selection and the text selection are
        // cleared.
        if (mode == 2)
        {
            editor.getShapeMediator().deSelectAll();
            editor.getCaret().resetSelection();
        }

        // Captured before any attribute, style or mark changes below, so it tells whether the
        // document held user lock marks under a nonzero mode on entry; the later caret placement
        // inside a lock mark depends on this earlier state.
        boolean wasCellProtection = isLockedDoc(doc);

        // Set once the caret has been put on a form field; it suppresses the later deselection and
        // caret resets that would otherwise undo that placement.
        boolean nextContentControl = false;
        if (runLocks != null)
        {
            // Starts from the nearest unlocked position going forward; the field handler (handler
            // 24) then picks the next editable field position from there.
            long caretPos = adjustCaretPos(editor, editor.getSelectionStart(), true);
            FieldHandler fieldPlugin = (FieldHandler) doc.getHandler(24);
            Vector listFields = fieldPlugin.listFields();
            if (listFields != null && listFields.size() > 0)
            {
                nextContentControl = true;

                if (editor.getShapeMediator() != null)
                    editor.getShapeMediator().deSelectAll();

                // The adjusted position is kept so that, when it is itself editable, the caret
                // stays on it instead of jumping to the next field; the timestamp is stamped with
                // the next-field position in both cases.
                long old_caret = caretPos;
                caretPos = TableEditUtil.nextEditablePos(editor, caretPos, true);

                // canEditSpan with length 0 tests the single position the caret started from.
                if (ActionTarget.canEditSpan(editor, old_caret, 0))
                {
                    editor.getCaret().setPosition(old_caret);
                    CharInfo fieldInfo = fieldPlugin.getFieldAt(doc, old_caret);
                    // A field of type 131 is selected over its whole extent, so the caret lands on
                    // it as a selection rather than as a point.
                    if (fieldInfo != null && fieldInfo.getFieldType() == 131)
                    {
                        TableEditUtil.selectField(editor, fieldInfo.getStart(doc),
                                fieldInfo.getEnd(doc));
                    }
                }
                else
                {
                    editor.getCaret().setPosition(caretPos);
                }

                editor.setTimeStamp(caretPos);
            }

            if (editor.isEditing())
                editor.getActionHandler().dispatch(editor, false);

            mode = 4;

            editor.getContext().getInputView().getHandler().setFeature(42);
            editor.getContext().getUndoState().refresh();

            // getCount(0L) serves as the run count throughout this class; a single-run document
            // falls to mode 3, the same collapse getProtectMode applies when reading mode 4 back.
            int charCount = doc.getCount(0L);

            if( charCount == 1)
            {
                mode = 3;
            }
        }
        else if(mode == 3)
        {
            // Mode 3 moves straight to the next editable field position; unlike the runLocks
            // branch it does not keep an editable starting caret.
            long caretPos = adjustCaretPos(editor, editor.getSelectionStart(), true);

            FieldHandler fieldPlugin = (FieldHandler) doc.getHandler(24);
            Vector listFields = fieldPlugin.listFields();
            if (listFields != null && listFields.size() > 0) {
                nextContentControl = true;

                if (editor.getShapeMediator() != null)
                    editor.getShapeMediator().deSelectAll();

                caretPos = TableEditUtil.nextEditablePos(editor, caretPos, true);

                // Here the field position itself is tested; a position that fails still receives
                // the caret, but hidden.
                if (ActionTarget.canEditSpan(editor, caretPos, 0)) {
                    editor.getCaret().setPosition(caretPos);
                    CharInfo fieldInfo = fieldPlugin.getFieldAt(doc, caretPos);

                    if (fieldInfo != null) {
                        int fieldType = fieldInfo.getFieldType();
                        // A field of type 131 is selected and type 133 opens the table-paste
                        // helper at that position; both hide the caret, as does the non-editable
                        // case, while other field types leave it visible.
                        if (fieldType == 131) {
                            editor.getCaret().setVisibleFlag(false);
                            TableEditUtil.selectField(editor, fieldInfo.getStart(doc), fieldInfo.getEnd(doc));
                        } else if (fieldType == 133) {
                            editor.getCaret().setVisibleFlag(false);
                            PasteTableHelper.openAt(editor, caretPos);
                        }
                    }
                } else {
                    editor.getCaret().setPosition(caretPos);
                    editor.getCaret().setVisibleFlag(false);
                }

                editor.setTimeStamp(caretPos);
            } else {
                // Without any form fields every run is set to locked, because applyRunFlags turns
                // a null array into an all-true one.
                applyRunFlags(doc, null);
                nextContentControl = false;
            }

            // A selected object that reports it may be selected under protection keeps the shape
            // selection and stops the caret from being reset to the start.
            boolean hasSelObj = false;
            ISolidObject[] selObjs = editor.getShapeMediator().getSelectedObjects();
            if (selObjs != null && selObjs.length > 0)
                hasSelObj = selObjs[0].isCanSelectInProtect();

            if (!hasSelObj)
                if (editor.getShapeMediator() != null && !nextContentControl)
                    editor.getShapeMediator().deSelectAll();

            if (editor.isEditing())
                editor.getActionHandler().dispatch(editor, false);

            LinkRemover.removeLinks(editor);

            // Only with no such object, no text selection and no field placement does the caret
            // fall back to position 0.
            if (!hasSelObj) {
                if (!editor.getSelectionState().hasSelection() && !nextContentControl)
                    editor.getCaret().setPosition(0L);
            }

            editor.getContext().getInputView().getHandler().setFeature(42);
            editor.getContext().getUndoState().refresh();
        }

        // Read before applyCellStyle runs, so docMode holds the value from entry; the mark refresh
        // checks at the end compare the old and the new mode through it.
        int docMode = EditorHelper.getCellAlignment(doc);
        // Modes 6 and 7 skip this step; their style is applied further down, and only when the
        // document held no user locks on entry.
        if (mode != 6 && mode != 7) {
            EditorHelper.applyCellStyle(doc, mode);
        }

        // Written for every mode, so a null cryptoXml clears any lock text stored before.
        writeLockText(doc, cryptoXml);
        // Mode 1 marks the document dirty, unlocks drawing and shows the ribbon again.
        if (mode == 1) {
            doc.setDirty(true);
            ShapeViewHelper.setDrawingLocked(editor, false);
            editor.getUiBridge().getRibbon().setRibbonVisible(true);
        } else if (mode == 4 && !nextContentControl) {
            if (editor.getShapeMediator() != null) {
                long mnPos = -1;
                ISolidObject[] objs = editor.getShapeMediator().getSelectedObjects();
                if (objs != null && objs.length == 1 && objs[0] != null && objs[0].getLayoutType() == 6) {
                    mnPos = SelectionUtil.getObjectPosition(doc, objs);
                }
                editor.getShapeMediator().deSelectAll();

                if (mnPos != -1 && EditorHelper.getStyleIndex(mnPos) == 0) {
                    editor.endEdit();
                    editor.getCaret().setPosition(mnPos);
                } else {
                    editor.endEdit();
                    editor.getCaret().setPosition(editor.getCaret().getDot());
                }

            } else {
                editor.endEdit();
                editor.getCaret().setPosition(editor.getCaret().getDot());
            }
        } else if (mode == 0 || mode == 6 || wasCellProtection || mode == 7
                || mode == 2) {
            long caretSts = editor.getSelectionStart();
            long caretEds = editor.getSelectionEnd();
            MarkManager markPlugin = (MarkManager) editor.getModel().getHandler(0);

            // The password replaces the selection inside one beginEdit/endEdit pair. The insertion
            // point is tracked as a line index before refreshControl runs, and its position is
            // re-read afterwards, so the caret lands right after the inserted text even if that
            // refresh shifts positions. Example: selection starting at 40 and a 6-character
            // password put the caret at 46 when nothing shifted.
            if (password != null && password.length() > 0) {
                editor.beginEdit();

                editor.remove(caretSts, caretEds - caretSts);

                long insertPos = doc.insertString(caretSts, password, (AttributeSet2) editor.getInputAttributes());

                markPlugin.addTextMark(insertPos, insertPos + password.length());

                int index = doc.getLines().track(insertPos, false);
                ContentControls.refreshControl(doc, insertPos);
                caretSts = doc.getLines().positionOf(index) + password.length();

                doc.getLines().untrack(index);

                editor.endEdit();

                editor.getCaret().setPosition(caretSts);
            }

            if (mode == 6 || wasCellProtection || mode == 7) {
                // Without user locks on entry the deferred style is applied now: 7 for mode 7 and
                // 6 for mode 6; a document that already held user locks keeps its style.
                if (!wasCellProtection)
                    EditorHelper.applyCellStyle(doc, mode == 7 ? 7 : 6);

                // With the selection-locked option on, the shape selection survives and the whole
                // type-7 mark under the caret is selected from start to end; with it off, the
                // caret goes to the mark start, or to the adjusted position when no type-7 mark is
                // there.
                boolean hasSelObj = editor.mainControl.getOptions().isSelectionLocked();

                if (editor.getShapeMediator() != null && !hasSelObj)
                    editor.getShapeMediator().deSelectAll();

                long caretPos = adjustCaretPos(editor, caretSts, true);
                ShapeElement mark = markPlugin.findTypedMarkAt(caretPos, 7);
                if (mark != null) {
                    editor.getCaret().setPosition(mark.getStartOffset(doc));
                    if (hasSelObj) {
                        editor.getCaret().setMark(mark.getEndOffset(doc));
                    }
                } else if (!hasSelObj) {
                    editor.getCaret().setPosition(caretPos);
                }
            }

            // A move between modes 0 and 2, in either direction, refreshes the marks with a flag
            // telling whether the new mode is 2; the next check does the same for type-7 marks
            // between modes 0 and 7. Example: docMode 0 and mode 2 call refreshMarks(true).
            if (mode != docMode && (mode == 0 && docMode == 2 || mode == 2 && docMode == 0)) {
                markPlugin.refreshMarks(mode == 2);
            }

            if (mode != docMode && (mode == 0 && docMode == 7 || mode == 7 && docMode == 0)) {
                markPlugin.refreshMarks(7, mode == 7);
            }
        }

        // Every nonzero mode refreshes the document view and UI, sets status bar item 170 to 1 and
        // tells the form handler about the new mode; mode 0 only sets the edit name.
        if (mode != 0) {
            if (!editor.getMainControl().initialized) {
                MenuStateHelper.setMenuFlag(editor.getMainControl(), false);
            }

            editor.setEditName("\u63d2\u5165\u9501\u5b9a\u6587\u672c");
            ((ViewController) editor.getView()).refreshDocument(editor.getModel());

            editor.getMainControl().getUiManager().refresh();
            editor.getMainControl().getStatusBar().setItemState(170, 1);

            editor.getFormHandler().onModeChanged(mode, editor);
        } else {
            editor.setEditName("\u63d2\u5165\u9501\u5b9a\u6587\u672c");
        }
    }

    /**
     * Enters lock mode without touching the protection mode. The encrypted lock text is written
     * only when none is stored yet, so an existing value is not replaced here. The view and UI are
     * refreshed, status item 170 is set to 1, the open edit is ended, and the form handler is told
     * through canEdit whether editing stays allowed.
     */
    public static void beginLock(TextEditor editor, String encryptedRunLockText, boolean[] runLocks, boolean canEdit) {
        if (editor == null)
            return;

        DocumentModel doc = editor.getModel();

        String prevRunLockText = readLockText(doc);
        if (prevRunLockText == null)
            writeLockText(doc, encryptedRunLockText);

        if (!editor.getMainControl().initialized) {
            MenuStateHelper.setMenuFlag(editor.getMainControl(), false);
        }

        ((ViewController) editor.getView()).refreshDocument(editor.getModel());

        editor.getMainControl().getUiManager().refresh();
        editor.getMainControl().getStatusBar().setItemState(170, 1);

        editor.endEdit();

        editor.getFormHandler().onLockChanged(canEdit, editor);
    }

    /**
     * Sets each run's locked attribute from runFlags, indexed by run; a null array locks every run
     * of the document. Only runs whose current state differs are rewritten, each over its own
     * offset range, so a second call with the same flags changes nothing. Example: flags {true,
     * false} on runs that are already locked and unlocked leave both untouched. Indices without a
     * run are skipped.
     */
    public static void applyRunFlags(DocumentModel doc, boolean[] runFlags) {
        if (doc == null)
            return;
        CellFormat format = (CellFormat) doc.getEditor();
        if (runFlags == null) {
            runFlags = new boolean[doc.getCount(0L)];
            for (int i = 0; i < runFlags.length; i++) {
                runFlags[i] = true;
            }
        }
        for (int i = 0; i < runFlags.length; i++) {
            TextRun run = doc.getLeafElement(i);
            if (run != null && runFlags[i] != format.isLocked(run)) {
                AttributeSet2 set = new AttributeSet2();
                format.setLocked(set, runFlags[i]);
                long st = run.getStartOffset(doc);
                long ed = run.getEndPosition(doc);
                doc.applyRangeAttributes(st, ed, set);
            }
        }
    }

    /**
     * Leaves protection. The mode is read first because the cell-enabled flag is cleared, and the
     * form handler notified, before any mode test. Mode 5 stops right after that and keeps its
     * style and lock text. Other modes tear down their mode-specific UI, pause an active search
     * result list, apply cell style 0, clear the lock text and set status item 170 back to 0.
     */
    public static void releaseLock(TextEditor editor) {
        DocumentModel doc = editor.getModel();
        int cellAlignment = EditorHelper.getCellAlignment(doc);
        if (EditorHelper.isCellEnabled(editor.getModel())) {
            EditorHelper.setCellEnabled(doc, false);
            editor.getFormHandler().onLockChanged(false, editor);
        }

        if (cellAlignment == 5) {
            return;
        }

        // Modes 3 and 4 dispose the editor panel; mode 6 clears the shape selection instead.
        if (cellAlignment == 3 || cellAlignment == 4) {
            editor.disposePanel();
        } else if (cellAlignment == 6) {
            if (editor.getShapeMediator() != null)
                editor.getShapeMediator().deSelectAll();
        }

        // For modes 1, 2 and 6 the dirty flag is cleared and the ribbon hidden, unless the
        // document control asks to keep the document locked.
        if (cellAlignment == 1 || cellAlignment == 6 || cellAlignment == 2) {
            if (!editor.mainControl.getDocControl().isKeepLocked()) {
                doc.setDirty(false);
                editor.getUiBridge().getRibbon().setRibbonVisible(false);
            }
        }

        // Runs only while action 1136 is enabled and the callback handler is an EditorFrame whose
        // search panel holds result items.
        if (editor.mainControl.getActionManager().isEnabled3(1136)) {
            CallbackHandler callback = editor.mainControl.getCallbacks();
            if (callback instanceof EditorFrame) {
                SearchPanel panel = ((EditorFrame) callback).getSearchPanel();
                if (panel != null) {
                    SearchResultPanel resultPanel = panel.resultList;
                    if (resultPanel.getResultItems() != null) {
                        resultPanel.showPausedMessage();
                    }
                }
            }
        }

        EditorHelper.applyCellStyle(doc, 0);
        writeLockText(doc, null);
        ((ViewController) editor.getView()).refreshDocument(editor.getModel());
        editor.getMainControl().getUiManager().refresh();
        editor.getMainControl().getStatusBar().setItemState(170, 0);

        editor.getFormHandler().onModeChanged(0, editor);
    }

    /**
     * Stores lockText in encoded form as a document-wide attribute through setAllAttributes. The
     * same attribute set resets a nonzero edit restriction to 0 and, when lock info exists, sets
     * the lock flags to Integer.MIN_VALUE and nulls the lock info and extra, so one write also
     * discards those settings. A null lockText stays null through encodeText and clears the stored
     * text; a null document is ignored.
     */
    public static void writeLockText(DocumentModel doc, String lockText) {
        if (doc != null) {
            String value = encodeText(lockText);
            CellFormat format = (CellFormat) doc.getEditor();
            AttributeSet2 set = new AttributeSet2();
            format.setLockText(set, value);
            if (format.getEditRestriction((CellRef) doc) != 0) {
                format.setEditRestriction(set, 0);
            }

            if (format.getLockInfo((CellRef) doc) != null) {
                format.setLockFlags(set, Integer.MIN_VALUE);
                format.setLockInfo(set, null);
                format.setLockExtra(set, null);
            }

            doc.setAllAttributes(set);
        }
    }

    /**
     * Returns the stored lock text decoded to its plain form, or null for a null document or when
     * nothing is stored; beginLock relies on that null to decide whether to write.
     */
    public static String readLockText(DocumentModel doc) {
        if (doc != null) {
            String encodedText = doc.getEditor().getLockText((CellRef) doc);

            return decodeText(encodedText);
        }
        return null;
    }

    /**
     * Writes the raw protection mode as a document attribute. Values outside 0..6 and a null model
     * are ignored without any signal, so mode 7 cannot be stored through this method.
     */
    public static void setProtectMode(DocumentModel dm, int m) {
        if (dm == null || m < 0 || m > 6) {
            return;
        }

        AttributeFormat format = dm.getEditor();
        AttributeSet2 set = new AttributeSet2();
        format.setProtectMode(set, m);

        dm.setDocumentAttributes(set, false);
    }

    /**
     * Returns the stored mode with one adjustment: mode 4 on a document with exactly one run reads
     * back as 3, matching the switch applyLock makes for single-run documents. Example: stored 4
     * with getCount(0L) of 1 returns 3, with 2 runs it returns 4. A null document reads as 0.
     */
    public static int getProtectMode(DocumentModel doc) {
        if (doc == null) {
            return 0;
        }

        int cellAlignment = doc.getEditor().getProtectMode((CellRef) doc);
        if (cellAlignment == 4 && doc.getCount(0L) == 1) {
            cellAlignment = 3;
        }
        return cellAlignment;
    }

    /**
     * Checks the selection start and shows the protection warning when editing is refused.
     */
    public static boolean canEditHere(TextEditor editor) {
        return canEditSelection(editor, true);
    }

    /**
     * Uses the selection start as the position to test.
     */
    public static boolean canEditSelection(TextEditor editor, boolean notify) {
        return canEditAt(editor, editor.getSelectionStart(), notify);
    }

    /**
     * Decides whether text may be entered at position; a null editor is allowed. For editor type
     * 19 the check moves to the TextEditor the callback handler returns, at that editor's own
     * selection start, replacing the position argument. Modes 2, 3 and 6 refuse unless one of
     * their exceptions applies; mode 7 refuses inside type-12 marks unless review editing is on;
     * other modes allow. Refusals show the warning only when notify is set and a UI bridge exists.
     */
    public static boolean canEditAt(TextEditor editor, long position, boolean notify) {
        if (editor == null) {
            return true;
        }

        if(editor.getEditorType() == 19)
        {
            CallbackHandler callback = editor.getMainControl().getCallbackHandler();
            if(callback != null)
            {
                Object editor1 = callback.queryValue(0, null);
                if (editor1 != null && (editor1 instanceof TextEditor)) {
                    editor = (TextEditor) editor1;
                    position = editor.getSelectionStart();
                }
            }
        }

        DocumentModel doc = editor.getModel();
        int cellAlignment = EditorHelper.getCellAlignment(doc);
        // In mode 2 comments stay editable: a single selected chart-type object sitting at a
        // comment position passes, as does anything canEditComment accepts.
        if (cellAlignment == 2) {
            if (DocumentHelper2.hasComponentAt(3, doc)) {
                CommentSorter commentPlugin = (CommentSorter) doc.getHandler(3);
                IShapeMediator mediator = editor.getShapeMediator();
                ISolidObject[] objs = mediator == null ? null : mediator.getSelectedObjects();
                if (objs != null && objs.length == 1 && objs[0].isChartType()) {
                    long pos = SelectionUtil.getObjectPosition(doc, objs);
                    if (commentPlugin.isCommentAt(pos)) {
                        return true;
                    }
                }
                if (commentPlugin.canEditComment(editor)) {
                    return true;
                }
            }
        }

        if (cellAlignment == 2 || cellAlignment == 6 || cellAlignment == 3) {
            // In modes 2 and 6 a position inside one of the current user's lock marks is editable.
            if (cellAlignment == 6 || cellAlignment == 2) {
                if (LockedTextHelper.isInOwnLock(doc, position)) {
                    return true;
                }
            }

            // Mode 3 allows anything while the document has form fields. Without fields only
            // positions strictly inside a content control of the surrounding paragraph pass.
            // Example: a control with bounds 10 and 20 accepts 15 but rejects 10 and 20.
            if (cellAlignment == 3) {
                FieldHandler fieldPlugin = (FieldHandler) editor.getModel().getHandler(24);
                Vector fields = fieldPlugin.listFields();
                if (fields != null && fields.size() > 0) {
                    return true;
                } else {
                    // The search window runs from the block holding position to its paragraph end,
                    // so only controls in that paragraph are considered.
                    long begPos = editor.getModel().getBlockOf(position);
                    long endPos = editor.getModel().getParagraphEnd(position);
                    SdtController sdt = (SdtController) editor.getModel().getHandler(25);
                    app.contentcontrol.ShapeElement[] contentControls = sdt.getControlsIn(begPos, endPos, false);
                    if (contentControls != null) {
                        for (int i = 0; i < contentControls.length; i++) {
                            long sta = contentControls[i].getSizeAttr(doc);
                            long end = contentControls[i].getPosAttr(doc);
                            if (position > sta && end > position) {
                                return true;
                            }
                        }
                    }
                }
            }

            if (notify && editor.getUiBridge() != null) {
                editor.getUiBridge().showWarning("文档正处于保护状态，不支持编辑操作。如需修改文档内容，请先取消文档保护，使文档退出保护状态。");
            }
            return false;
        } else if (cellAlignment == 7 && isInProtectMark(doc, position)) {
            AppContext2 app = editor.getMainControl();

            if (app.getAppState().isReviewing() && app.getAppState().isReviewEditable())
                return true;

            if (notify && editor.getUiBridge() != null) {
                editor.getUiBridge().showWarning("文档正处于保护状态，不支持编辑操作。如需修改文档内容，请先取消文档保护，使文档退出保护状态。");
            }
            return false;
        } else if (cellAlignment == 6 && DocumentHelper2.hasComponentAt(0, doc)) {
            MarkManager markPlugin = (MarkManager) doc.getHandler(0);
            ShapeElement[] map_marks = markPlugin.getMarksOfType(7);
            if (map_marks == null || map_marks.length <= 0) {
                if (notify && editor.getUiBridge() != null) {
                    editor.getUiBridge().showWarning("文档正处于保护状态，不支持编辑操作。如需修改文档内容，请先取消文档保护，使文档退出保护状态。");
                }
                return false;
            }
        }

        return true;
    }

    /**
     * Non-interactive check that shows no warning. In mode 6 or a document with user locks, a
     * position carrying the 5764607523034234880L type bits is accepted outright and every other
     * position goes to ActionTarget.canEditPosition; in mode 7 only positions inside a type-12
     * mark are refused.
     */
    public static boolean isPositionEditable(DocumentModel doc, long position) {
        if (EditorHelper.getCellAlignment(doc) == 6
                || LockedTextHelper.isLockedDoc(doc)) {
            if (TextEditUtil.getTypeBits(position) != 5764607523034234880L) {
                return ActionTarget.canEditPosition(doc, position, false);
            } else {
                return true;
            }
        } else if (EditorHelper.getCellAlignment(doc) == 7) {
            if (LockedTextHelper.isInProtectMark(doc, position))
                return false;
        }
        return true;
    }

    /**
     * Range counterpart of isPositionEditable, also without warnings. Here a document with user
     * locks refuses a range whose start carries the 5764607523034234880L type bits; mode 6
     * consults canEditRangeDoc only when handler 0 is present and the start lacks those bits, and
     * mode 7 refuses any overlap with a type-12 mark.
     */
    public static boolean isRangeEditable(DocumentModel doc, long begPos, long endPos) {
        if (LockedTextHelper.isLockedDoc(doc)) {
            if (TextEditUtil.getTypeBits(begPos) == 5764607523034234880L) {
                return false;
            }
            return ActionTarget.canEditRangeDoc(doc, begPos, endPos);
        } else {
            int cellAlignment = EditorHelper.getCellAlignment(doc);
            if (cellAlignment == 6 && DocumentHelper2.hasComponentAt(0, doc)) {
                if (TextEditUtil.getTypeBits(begPos) != 5764607523034234880L) {
                    return ActionTarget.canEditRangeDoc(doc, begPos, endPos);
                }
            } else if (cellAlignment == 7) {
                if (LockedTextHelper.overlapsProtectMark(doc, begPos, endPos))
                    return false;
            }
            return true;
        }
    }

    /**
     * When a text-content object sits inside a mark, extends that mark owner's lock over the
     * object's own text range. For object type 28 the mark is looked up one position past the
     * object. Marks are added between view.beginEdit(2) and view.takeEdit(2), reusing the
     * surrounding mark's owner (its name before '^') and color, and the taken edit is appended to
     * compoundEdit when one is given.
     */
    public static void lockObjectText(ISolidObject solid, IShapeMediator mediator, CompoundEdit compoundEdit) {
        SolidContentInterface content = solid.getDataByPointer();
        if (content instanceof TextContent) {
            TextEditor te = mediator.getWord();
            if (te == null || !EditorHelper.isTextDocType(te.getEditorType()))
                return;

            DocumentModel doc = te.getModel();
            TextContent rangContent = (TextContent) content;

            long pos = ShapeLayoutUtil.getPositionOf(doc, solid);
            if (solid.getObjectType() == 28)
                pos++;
            ShapeElement lockMark = getMarkAt(te, pos);
            if (lockMark != null) {
                long beg = rangContent.getStartOffset();
                long end = rangContent.getEndOffset();

                MarkManager markManager = (MarkManager) doc.getHandler(0);
                ShapeElement[] map_lock_marks = markManager.getMarksOfType(7);
                int size = map_lock_marks == null ? -1 : map_lock_marks.length;
                boolean hasMark = false;
                if (size > 0 && map_lock_marks != null) {
                    for (int i = 0; i < size; i++) {
                        long st1 = map_lock_marks[i].getStartOffset(doc);
                        long ed1 = map_lock_marks[i].getEndOffset(doc);
                        // A type-7 mark counts only when it starts at or after beg and ends at or
                        // before end. Example: for content 100..120 a mark 105..110 counts and a
                        // mark 95..110 does not, and any counting mark blocks the addition.
                        if (beg > st1 || ed1 > end)
                            continue;
                        hasMark = true;
                    }
                }

                if (!hasMark) {
                    DocumentView view = te.getView();
                    view.beginEdit(2);
                    long[] ranges = new long[]{beg, end};
                    ArrayList readers = markManager.getMarkListOfType(7);
                    int color = getMarkColor(lockMark);
                    String owner = lockMark.getName();
                    owner = owner.substring(0, owner.indexOf('^'));
                    LockedTextHelper.addLockMarks(te, owner, ranges, readers, color);
                    if (compoundEdit != null) {
                        compoundEdit.addEdit(view.takeEdit(2));
                    }
                }
            }
        }
    }

    /**
     * Applies the extension of lockObjectText to each direct child of a JalsaLioShape that holds
     * text content, using the mark found at the shape's own position. The position is not shifted
     * and no undo edit is collected.
     */
    public static void lockJalsaLioText(ISolidObject solid, IShapeMediator mediator) {
        if (solid instanceof JalsaLioShape) {
            TextEditor te = mediator.getWord();
            if (te == null || !EditorHelper.isTextDocType(te.getEditorType()))
                return;

            ISolidObject[] children = solid.getDirectChild();
            if (children != null && children.length > 0) {
                DocumentModel doc = te.getModel();
                long pos = ShapeLayoutUtil.getPositionOf(doc, solid);
                ShapeElement lock_mark = getMarkAt(te, pos);
                if (lock_mark != null) {
                    MarkManager markManager = (MarkManager) doc.getHandler(0);
                    // Extends the JalsaLio's lock to child texts not yet covered by a lock mark.
                    for (int ai = 0; ai < children.length; ai++) {
                        SolidContentInterface content = children[ai].getDataByPointer();
                        if (content instanceof TextContent) {
                            TextContent rangContent = (TextContent) content;
                            long beg = rangContent.getStartOffset();
                            long end = rangContent.getEndOffset();

                            // The mark list is re-read for each child, so marks added for an
                            // earlier child are seen when later children are tested.
                            ShapeElement[] map_lock_marks = markManager.getMarksOfType(7);
                            int size = map_lock_marks == null ? -1 : map_lock_marks.length;
                            boolean hasMark = false;
                            if (size > 0 && map_lock_marks != null) {
                                for (int i = 0; i < size; i++) {
                                    long st1 = map_lock_marks[i].getStartOffset(doc);
                                    long ed1 = map_lock_marks[i].getEndOffset(doc);
                                    if (beg > st1 || ed1 > end)
                                        continue;
                                    hasMark = true;
                                }
                            }

                            if (!hasMark) {
                                long[] ranges = new long[]{beg, end};
                                ArrayList readers = markManager.getMarkListOfType(7);
                                int color = getMarkColor(lock_mark);
                                String owner = lock_mark.getName();
                                owner = owner.substring(0, owner.indexOf('^'));
                                LockedTextHelper.addLockMarks(te, owner, ranges, readers, color);
                            }
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Gate for modes 2 and 6: refuses with the warning when ActionTarget does not allow the
     * current mode for this editor, and in mode 2 also when the caret dot lies in a marker range.
     * Other modes pass.
     */
    public static boolean checkEditable(TextEditor te) {
        DocumentModel doc = te.getModel();
        int cellAlignment = EditorHelper.getCellAlignment(doc);
        if (!ActionTarget.isAllowedMode(te, cellAlignment) && (cellAlignment == 2 || cellAlignment == 6)) {
            if (te.getUiBridge() != null) {
                te.getUiBridge().showWarning("文档正处于保护状态，不支持编辑操作。如需修改文档内容，请先取消文档保护，使文档退出保护状态。");
            }
            return false;
        }

        if (cellAlignment == 2
                && EditorHelper.isRangeInMarker(doc, te.getCaret().getDot())) {
            if (te.getUiBridge() != null) {
                te.getUiBridge().showWarning("文档正处于保护状态，不支持编辑操作。如需修改文档内容，请先取消文档保护，使文档退出保护状态。");
            }
            return false;
        }

        return true;
    }

    /**
     * Removes a user's lock marks that lie fully inside another mark of the same user, in modes 6
     * and 2 only. Candidates are type-7 marks with '^' in the name, read from the document's
     * object store under layout type 63. Example: marks 0..10 and 2..5 of one user leave only
     * 0..10.
     */
    public static void mergeLockMarks(DocumentModel doc) {
        int docMode = getProtectMode(doc);
        if (docMode != 6 && docMode != 2)
            return;
        int layoutType = 63;
        int markCount = CellLookup.getValueCount(doc.getDocument(), layoutType);
        if (markCount <= 0)
            return;

        DoorData doors = doc.getDocument();
        MarkManager markPlugin = (MarkManager) doc.getHandler(0);
        ArrayList<ShapeElement> marks = new ArrayList<>();
        for (int i = 0; i < markCount; ++i) {
            ShapeElement mark = (ShapeElement) CellLookup.getObject(doors, layoutType, i);
            if (mark.getType() == 7 && mark.getName().indexOf('^') != -1)
                marks.add(mark);
        }

        int countlocks = marks.size();
        if (countlocks <= 0)
            return;
        ShapeElement[] lockmarks = marks.toArray(new ShapeElement[countlocks]);

        // Each pair is compared once; a removed mark is nulled in the array so later passes skip
        // it.
        for (int ii = 0; ii < countlocks; ii++) {
            if (lockmarks[ii] == null)
                continue;

            long firstBeg = lockmarks[ii].getStartOffset(doc);
            long firstEnd = lockmarks[ii].getEndOffset(doc);
            String firstUser = lockmarks[ii].getName();
            firstUser = firstUser.substring(0, firstUser.indexOf('^'));

            for (int jj = ii + 1; jj < countlocks; jj++) {
                if (lockmarks[jj] == null)
                    continue;

                long otherBeg = lockmarks[jj].getStartOffset(doc);
                long otherEnd = lockmarks[jj].getEndOffset(doc);
                String otherUser = lockmarks[jj].getName();
                otherUser = otherUser.substring(0, otherUser.indexOf('^'));

                boolean first_contain_second = false;
                if (firstBeg <= otherBeg && firstEnd >= otherEnd && firstUser.equals(otherUser)) {
                    markPlugin.removeMarkObject(lockmarks[jj]);
                    lockmarks[jj] = null;
                    first_contain_second = true;
                }

                // Tested only when the first mark did not already contain the second, so two marks
                // with identical bounds keep the earlier one.
                if (!first_contain_second && otherBeg <= firstBeg && otherEnd >= firstEnd && firstUser.equals(otherUser)) {
                    markPlugin.removeMarkObject(lockmarks[ii]);
                    lockmarks[ii] = null;
                }
            }
        }
    }

    /**
     * Range check used by canEditTextRange for caret edits. Mode 1 and a null editor allow
     * everything. A document with user locks refuses a start carrying the 5764607523034234880L
     * type bits and otherwise asks canEditRangeFlag. In mode 2 a comment passes when
     * canEditComment and canDeleteAt both agree; every other mode 2 or mode 3 range is refused
     * with the warning. The mode 6 and mode 7 tests need handler 0.
     */
    private static boolean canEditRange(TextEditor objCtrl, long st, long length) {
        if (objCtrl == null)
            return true;

        DocumentModel objDoc = objCtrl.getModel();
        int cellAlignment = EditorHelper.getCellAlignment(objDoc);
        if (cellAlignment == 1)
            return true;

        if (LockedTextHelper.isLockedDoc(objDoc)) {
            if (TextEditUtil.getTypeBits(st) == 5764607523034234880L)
                return false;
            return ActionTarget.canEditRangeFlag(objCtrl, st, length);
        } else if (cellAlignment == 2 && DocumentHelper2.hasComponentAt(3, objDoc)) {
            CommentSorter cmtPlugin = (CommentSorter) objDoc.getHandler(3);
            if (cmtPlugin.canEditComment(objCtrl) && ActionTarget.canDeleteAt(objCtrl, st))
                return true;
        }
        if (cellAlignment == 2 || cellAlignment == 3) {
            if (objCtrl.getUiBridge() != null) {
                objCtrl.getUiBridge().showWarning("文档正处于保护状态，不支持编辑操作。如需修改文档内容，请先取消文档保护，使文档退出保护状态。");
            }
            return false;
        }
        if (cellAlignment == 6 && DocumentHelper2.hasComponentAt(0, objDoc)) {
            if (TextEditUtil.getTypeBits(st) == 5764607523034234880L) {
                return false;
            }
            return ActionTarget.canEditRangeFlag(objCtrl, st, length);
        } else if (cellAlignment == 7 && DocumentHelper2.hasComponentAt(0, objDoc)) {
            // The protected range tested is st..st+length.
            if (LockedTextHelper.overlapsProtectMark(objDoc, st, st + length))
                return false;
        }
        return true;
    }

    /**
     * Non-caret entry point: the start is first checked with canEditAt, which warns, then the mode
     * rules of canEditTextRange apply.
     */
    public static boolean canEditText(TextEditor objCtrl, long st, long length) {
        return canEditTextRange(objCtrl, st, length, false);
    }

    /**
     * Editor types that are neither text documents nor a ZoomView are allowed without checks. The
     * first gate is canEditRange for caret edits and canEditAt with warning otherwise, and the
     * mode checks after it can still refuse. Any exception thrown inside is caught and the range
     * is then allowed.
     */
    public static boolean canEditTextRange(TextEditor objCtrl, long st, long length, boolean isCaret) {
        if (!EditorHelper.isTextDocType(objCtrl.getEditorType())
                && !(objCtrl instanceof ZoomView))
            return true;

        try {
            if (isCaret) {
                if (!canEditRange(objCtrl, st, length)) {
                    return false;
                }
            } else {
                if (!canEditAt(objCtrl, st, true)) {
                    return false;
                }
            }

            DocumentModel objDoc = objCtrl.getModel();
            int cellAlignment = EditorHelper.getCellAlignment(objDoc);
            // With user locks in mode 2 or 6, a mode-2 position inside a marker range passes;
            // otherwise canEditRangeFlag decides and a refusal shows the warning.
            if (LockedTextHelper.isLockedDoc(objDoc) && (cellAlignment == 6 || cellAlignment == 2)) {
                if (cellAlignment == 2 && (EditorHelper.isRangeInMarker(objDoc, st)))
                    return true;

                boolean isAllow = ActionTarget.canEditRangeFlag(objCtrl, st, length);
                if (!isAllow) {
                    objCtrl.getUiBridge().showWarning("文档正处于保护状态，不支持编辑操作。如需修改文档内容，请先取消文档保护，使文档退出保护状态。");
                    return false;
                }
                return isAllow;
            } else if (cellAlignment == 6
                    && DocumentHelper2.hasComponentAt(0, objDoc)) {
                if (TextEditUtil.getTypeBits(st) != 5764607523034234880L) {
                    return ActionTarget.canEditRangeFlag(objCtrl, st, length);
                }
            } else if (cellAlignment == 7) {
                if (LockedTextHelper.overlapsProtectMark(objDoc, st, st + length)) {
                    AppContext2 app = objCtrl.getMainControl();

                    if (app.getAppState().isReviewing() && app.getAppState().isReviewEditable())
                        return true;
                    else
                        return false;
                }
            } else if (cellAlignment == 3 && DocumentHelper2.hasComponentAt(0, objDoc)) {
                if (TextEditUtil.getTypeBits(st) != 5764607523034234880L) {
                    return ActionTarget.canEditSpan(objCtrl, st, length);
                }
            }

            // For a special layout the start moves to the position of the active shape's object,
            // so the run lookups below work on that object's position.
            CellFormat format = (CellFormat) objDoc.getEditor();
            boolean isSpecial = ActionTarget.isSpecialLayout(objCtrl.getEditorType(), st);
            if (isSpecial) {
                ShapeHandle shape = objCtrl.getActiveShape();
                if (shape != null) {
                    ISolidObject solid = shape.getSolidObject();
                    st = SelectionUtil.getObjectPosition(objDoc, new ISolidObject[]{solid});
                }
            }

            // Mode 4 walks the runs from the one holding st to the one holding st+length, or just
            // st's run when length is 0. The first locked run decides: with handler 0 a start
            // carrying the 5764607523034234880L type bits is refused and other starts go to
            // canEditSpan; without handler 0 the range is refused. Both refusals warn. Example: a
            // two-run span whose second run is locked is decided by that second run.
            if (cellAlignment == 4) {
                int beg = objDoc.getRunIndex(st);
                int end = beg;
                if (length > 0L) {
                    end = objDoc.getRunIndex(st + length);
                }
                for (int i = beg; i <= end; i++) {
                    TextRun run = objDoc.getLeafElement(i);
                    if (format.isLocked(run.getCellRef())) {
                        if (DocumentHelper2.hasComponentAt(0, objDoc)) {
                            if (TextEditUtil.getTypeBits(st) == 5764607523034234880L) {
                                objCtrl.getUiBridge().showWarning("文档正处于保护状态，不支持编辑操作。如需修改文档内容，请先取消文档保护，使文档退出保护状态。");
                                return false;
                            }
                            return ActionTarget.canEditSpan(objCtrl, st, length);
                        } else {
                            objCtrl.getUiBridge().showWarning("文档正处于保护状态，不支持编辑操作。如需修改文档内容，请先取消文档保护，使文档退出保护状态。");
                            return false;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return true;
    }

    /**
     * Checks without notification.
     */
    public static boolean isDeletable(TextEditor objCtrl, long st) {
        return isDeletableAt(objCtrl, st, false);
    }

    /**
     * Decides whether the character at st may be deleted. A position equal to its paragraph end is
     * first moved back one, so deleting at a paragraph end tests the last character before it. Own
     * lock marks win in modes 2 and 6; mode 3 refuses; mode 4 or a document with user locks
     * refuses the 3458764513820540928L and 4611686018427387904L type bits and any locked run;
     * other modes except 6 allow. Exceptions count as deletable.
     */
    public static boolean isDeletableAt(TextEditor objCtrl, long st, boolean notofy) {
        try {
            DocumentModel objDoc = objCtrl.getModel();
            if (st == objDoc.getParagraphEnd(ActionTarget.getParagraph(objCtrl, st))) {
                st--;
            }
            int cellAlignment = EditorHelper.getCellAlignment(objDoc);
            if (cellAlignment == 6 || cellAlignment == 2) {
                if (LockedTextHelper.isInOwnLock(objDoc, st)) {
                    return true;
                }
            }
            CellFormat format = (CellFormat) objDoc.getEditor();
            if (cellAlignment == 3) {
                return false;
            }
            if (cellAlignment == 4 || LockedTextHelper.isLockedDoc(objDoc)) {
                if (TextEditUtil.getTypeBits(st) == 3458764513820540928L
                        || TextEditUtil.getTypeBits(st) == 4611686018427387904L) {
                    return false;
                }
                TextRun run = objDoc.getLeafElement(st);
                if (format.isLocked(run.getCellRef())) {
                    return false;
                }
                return true;
            }
            if (cellAlignment != 6) {
                return true;
            }
            // In mode 6 a position carrying the 5764607523034234880L type bits is judged by the
            // object there: object type 23 is refused, any other object is checked at its own
            // position, and no object means deletable.
            if (TextEditUtil.getTypeBits(st) == 5764607523034234880L) {
                ISolidObject solid = BorderUtil.getObjectAt(objDoc, st);
                if (solid != null) {
                    if (solid.getObjectType() == 23) {
                        return false;
                    }
                    long now_st = ShapeLayoutUtil.getPositionOf(objDoc, solid);
                    return ActionTarget.isEditableAt(objCtrl, now_st, notofy);
                }
                return true;
            }
            return ActionTarget.isEditableAt(objCtrl, st, notofy);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * True when the document holds at least one type-7 mark, whoever owns it; a null editor gives
     * false.
     */
    public static boolean hasLockMarks(TextEditor te) {
        if (te == null)
            return false;

        DocumentModel doc = te.getModel();
        MarkManager markManager = (MarkManager) doc.getHandler(0);
        ShapeElement[] marks = markManager.getMarksOfType(7);
        if (marks != null && marks.length > 0) {
            return true;
        }

        return false;
    }

    /**
     * Moves min off locked runs so the caret can rest on editable text. Mode 6 and documents with
     * user locks return min unchanged, and so do modes 0, 1 and 2. Mode 3 without a selection
     * keeps min when it lies inside a content control of its paragraph (bounds inclusive); failing
     * that it returns 0 when there are no form fields, and keeps min on an editable field span.
     * Mode 4 first snaps positions carrying either of the two listed type bits to the start of
     * their run.
     */
    public static long adjustCaretPos(TextEditor te, long min, boolean isForword) {
        DocumentModel doc = te.getModel();
        int cellAlignment = EditorHelper.getCellAlignment(doc);
        boolean isLockedDoc = LockedTextHelper.isLockedDoc(doc);
        // Everything below runs only for documents that are neither in mode 6 nor holding user
        // locks.
        if (cellAlignment != 6 && !isLockedDoc) {
            if (cellAlignment == 3) {
                if (!te.getSelectionState().hasSelection()) {
                    FieldHandler fieldPlugin = (FieldHandler) te.getModel().getHandler(24);
                    Vector fields = fieldPlugin.listFields();
                    long begPos = te.getModel().getBlockOf(min);
                    long endPos = te.getModel().getParagraphEnd(min);
                    SdtController sdt = (SdtController) te.getModel().getHandler(25);
                    app.contentcontrol.ShapeElement[] contentControls = sdt.getControlsIn(begPos, endPos, false);
                    if (contentControls != null) {
                        for (int i = 0; i < contentControls.length; i++) {
                            long sta = contentControls[i].getSizeAttr(doc);
                            long end = contentControls[i].getPosAttr(doc);
                            if (sta <= min && end >= min) {
                                return min;
                            }
                        }
                    }
                    if (fields == null || fields.size() <= 0) {
                        return 0L;
                    }
                    if (ActionTarget.canEditSpan(te, min, 0L)) {
                        return min;
                    }
                }
            } else {
                if (!isLockedDoc && (cellAlignment == 0 || cellAlignment == 1
                        || cellAlignment == 2)) {
                    return min;
                }
                if (cellAlignment == 4
                        && (TextEditUtil.getTypeBits(min) == 3458764513820540928L
                        || TextEditUtil.getTypeBits(min) == 4611686018427387904L)) {
                    TextRun run = doc.getLeafElement(doc.getRunIndex(min));
                    if (run != null) {
                        min = run.getStartOffset(doc);
                    } else {
                        min = 0L;
                    }
                }
            }
            // Run-lock scan reached by mode 3 when its own tests did not return and by every
            // remaining mode other than 0, 1 and 2; an unlocked run or no run at min keeps min.
            CellFormat format = (CellFormat) doc.getEditor();
            TextRun run = doc.getLeafElement(min);
            if (run == null)
                return min;
            int index = doc.getRunIndex(min);
            if (format.isLocked(run.getCellRef())) {
                // When form fields exist the field handler decides instead of the run scan: an
                // editable span keeps min, otherwise the shape selection is cleared and the next
                // editable field position is returned.
                FieldHandler fieldPlugin2 = (FieldHandler) te.getModel().getHandler(24);
                Vector fields2 = fieldPlugin2.listFields();
                if (fields2 != null && fields2.size() > 0) {
                    if (ActionTarget.canEditSpan(te, min, 0L)) {
                        return min;
                    } else {
                        if (te.getShapeMediator() != null)
                            te.getShapeMediator().deSelectAll();
                        return TableEditUtil.nextEditablePos(te, min, isForword);
                    }
                }

                // Forward search: the first unlocked run after the current one, else, wrapping,
                // the first unlocked run from the document start, gives its start offset; with no
                // unlocked run min is kept. Selection mode is switched off before moving. Example:
                // runs 0..5 unlocked, 5..9 locked and 9..14 unlocked with min 6 return 9.
                if (isForword) {
                    te.getCaret().setSelectionMode(false);

                    int runCount = doc.getCount(0L);
                    for (int i = index + 1; i < runCount; i++) {
                        TextRun aft_run = doc.getLeafElement(i);
                        if (aft_run == null)
                            continue;
                        if (!format.isLocked(aft_run.getCellRef())) {
                            return aft_run.getStartOffset(doc);
                        }
                    }

                    for (int i = 0; i < index; i++) {
                        TextRun bf_run = doc.getLeafElement(i);
                        if (bf_run == null)
                            continue;
                        if (!format.isLocked(bf_run.getCellRef())) {
                            return bf_run.getStartOffset(doc);
                        }
                    }

                    return min;
                } else {
                    // Backward search starts at the current run and walks down, then wraps from
                    // the last run; it returns one before the found run's end offset, or 0 when
                    // that end is 0. With the runs above and min 6 it returns 4.
                    for (int i = index; i >= 0; i--) {
                        TextRun bf_run = doc.getLeafElement(i);
                        if (bf_run == null)
                            continue;
                        if (!format.isLocked(bf_run.getCellRef())) {
                            long lastPos = bf_run.getEndOffset(doc);
                            return lastPos == 0 ? 0 : lastPos - 1;
                        }
                    }

                    int runCount = doc.getCount(0L) - 1;
                    for (int i = runCount; i > index; i--) {
                        TextRun aft_run = doc.getLeafElement(i);
                        if (aft_run == null)
                            continue;
                        if (!format.isLocked(aft_run.getCellRef())) {
                            long lastPos = aft_run.getEndOffset(doc);
                            return lastPos == 0 ? 0 : lastPos - 1;
                        }
                    }

                    return min;
                }
            }
            return min;
        }
        return min;
    }

    /**
     * Maps a position to its run index. A position carrying the 5764607523034234880L type bits is
     * resolved to the solid object there, climbed to its top-level parent, and that parent's
     * position is used; when no object is found or its position is negative, the raw position is
     * used.
     */
    private static int getRunIndexAt(TextEditor te, long pos) {
        DocumentModel doc = te.getModel();
        if (TextEditUtil.getTypeBits(pos) == 5764607523034234880L) {
            ISolidObject solid = TextFormatUtils.findSolidObjectAt(doc.getDocument(), pos);
            while (solid != null && (solid.getParentObject() != null))
                solid = (ISolidObject) solid.getParentObject();
            long objPos = solid != null ? doc.getPosition(solid.getPositionID()) : -1L;
            if (objPos >= 0L)
                return doc.getRunIndex(objPos);
        }

        return doc.getRunIndex(pos);
    }

    /**
     * Clamps a selection in mode 4 so it stops before the first locked run it crosses; other modes
     * return po untouched. po[0] is left as is and po[1] is rewritten in the same array that is
     * returned. On the first locked run, unless po[0] is a field position, po[1] becomes that
     * run's end when po[0] > po[1], else one before the run's start, kept unchanged when that
     * would be negative. Example: po {2, 20} with a locked run starting at 5 becomes {2, 4}.
     */
    public static long[] clipRange(TextEditor te, long[] po) {
        DocumentModel doc = te.getModel();
        int cellAlignment = EditorHelper.getCellAlignment(doc);
        LockedTextHelper.isLockedDoc(doc);
        if (cellAlignment == 4) {
            CellFormat format = (CellFormat) doc.getEditor();
            int ruincounta = getRunIndexAt(te, po[0]);
            int ruincountb = getRunIndexAt(te, po[1]);
            if (ruincounta <= ruincountb) {
                for (int i = ruincounta; i <= ruincountb; i++) {
                    TextRun run = doc.getLeafElement(i);
                    if (run != null && format.isLocked(run.getCellRef()) && (!TableEditUtil.isFieldPos(doc, po[0]))) {
                        if (po[0] > po[1]) {
                            po[1] = run.getEndOffset(doc);
                            break;
                        }

                        if (run.getStartOffset(doc) - 1 >= 0) {
                            po[1] = run.getStartOffset(doc) - 1;
                        }
                        break;
                    }
                }
            } else {
                // When po[0]'s run lies after po[1]'s, the scan walks from po[0]'s run down to
                // po[1]'s with the same clamp.
                for (int i = ruincounta; i >= ruincountb; i--) {
                    TextRun run = doc.getLeafElement(i);
                    if (format.isLocked(run.getCellRef())) {
                        if ((!TableEditUtil.isFieldPos(doc, po[0]))) {
                            if (po[0] > po[1]) {
                                po[1] = run.getEndOffset(doc);
                                break;
                            }

                            if (run.getStartOffset(doc) - 1 >= 0) {
                                po[1] = run.getStartOffset(doc) - 1;
                            }
                            break;
                        }
                    }
                }
            }
        }
        return po;
    }

    /**
     * Widens the selection layer to the whole type-7 mark containing the lower of st and et, so
     * the argument order does not matter; with no such mark nothing changes.
     */
    public static void selectLockMark(TextEditor po, long st, long et, SelectionLayer sel) {
        long sta = st <= et ? st : et;
        DocumentModel doc = po.getModel();
        MarkManager markManager = (MarkManager) po.getModel()
                .getHandler(0);
        ShapeElement llmark = markManager.findTypedMarkAt(sta, 7);

        if (llmark != null) {
            st = llmark.getStartOffset(doc);
            et = llmark.getEndOffset(doc);
            sel.updateSelection(true, st, et, false, false);
        }
    }

    public static void setMergePrev(boolean isMergePrev) {
        mergePrev = isMergePrev;
    }

    public static boolean isMergePrev() {
        return mergePrev;
    }

    public static void setHandledTab(boolean isHandledTab) {
        handledTab = isHandledTab;
    }

    public static boolean isHandledTab() {
        return handledTab;
    }

    /**
     * Classifies keys for protected navigation. Type 9 refuses the four arrows outright. Otherwise
     * arrows, Page Up, Page Down and Insert are accepted for every type, F10, End and Home only
     * for type 1, C only for type 2, and every other key is refused. Example: type 9 with Page
     * Down gives true, type 9 with Left gives false.
     */
    public static boolean isNavigationKey(int type, int key) {
        if (type == 9) {
            if (key == KeyEvent.VK_LEFT || key == KeyEvent.VK_RIGHT || key == KeyEvent.VK_UP || key == KeyEvent.VK_DOWN) {
                return false;
            }
        }

        if (key != KeyEvent.VK_LEFT && key != KeyEvent.VK_RIGHT && key != KeyEvent.VK_UP && key != KeyEvent.VK_DOWN && key != KeyEvent.VK_PAGE_UP && key != KeyEvent.VK_PAGE_DOWN && key != KeyEvent.VK_INSERT) {
            if (type == 1 && (key == KeyEvent.VK_F10 || key == KeyEvent.VK_END || key == KeyEvent.VK_HOME)) {
                return true;
            }
            if (type == 2 && key == KeyEvent.VK_C) {
                return true;
            }
            return false;
        }

        return true;
    }

    /**
     * Types other than 0, 1 and 2 accept only C with type 9. For types 0 to 2, Page Up, Page Down,
     * Insert, the context-menu key, Escape and F10 pass; arrows, Home, End, Tab, Backspace, Delete
     * and Enter pass only while the caret is in a form field or a content control; any other key
     * is refused.
     */
    public static boolean isAllowedKey(TextEditor te, int type, int code) {
        if (type != 0 && type != 1 && type != 2) {
            if (type == 9 && code == KeyEvent.VK_C) {
                return true;
            }
        } else {
            if (code == KeyEvent.VK_PAGE_UP || code == KeyEvent.VK_PAGE_DOWN
                    || code == KeyEvent.VK_INSERT || code == KeyEvent.VK_CONTEXT_MENU
                    || code == KeyEvent.VK_ESCAPE) {
                return true;
            }
            if (code == KeyEvent.VK_LEFT || code == KeyEvent.VK_RIGHT
                    || code == KeyEvent.VK_UP || code == KeyEvent.VK_DOWN
                    || code == KeyEvent.VK_HOME || code == KeyEvent.VK_END
                    || code == KeyEvent.VK_TAB || code == KeyEvent.VK_BACK_SPACE
                    || code == KeyEvent.VK_DELETE || code == KeyEvent.VK_ENTER) {
                if (TableEditUtil.isInField(te)) {
                    return true;
                }
                if (ContentControls.isCaretInControl(te)) {
                    return true;
                }
            } else if (code == KeyEvent.VK_F10) {
                return true;
            }
        }
        return false;
    }

    // Reverses the text and shifts letters by 4 and digits by 3.
    private static String encodeText(String str) {
        // Example: "aZ9" becomes "2De". Null stays null, and characters other than ASCII letters
        // and digits keep their value, so only their order changes.
        if (str == null)
            return null;
        char[] chars = new char[str.length()];
        // j walks the input forward while i fills the output from the back, which reverses the
        // text in one pass.
        for (int i = chars.length - 1, j = 0; i >= 0; i--, j++) {
            chars[i] = encodeChar(str.charAt(j));
        }

        return new String(chars);
    }

    /**
     * The shift wraps within each alphabet: an upper-case letter pushed past 'Z' lands between
     * 'Z'+1 and '^' and drops by 26 ('W' becomes 'A'), a lower-case one past 'z' drops by 26 ('y'
     * becomes 'c'), and digits wrap by 10 ('8' becomes '1'). The upper-case test cannot catch
     * lower case, since 'a'+4 is already above '^'.
     */
    private static char encodeChar(char ch) {
        if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
            ch += 4;
            if ((ch > 'Z' && ch <= '^') || ch > 'z')
                ch -= 26;
        } else if (ch >= '0' && ch <= '9') {
            ch += 3;
            if (ch > '9')
                ch -= 10;
        }
        return ch;
    }

    // Inverse of encodeText.
    private static String decodeText(String str) {
        // Reads the input from its end while filling the output from the front, which undoes the
        // reversal; "2De" decodes back to "aZ9".
        if (str == null)
            return null;
        char[] chars = new char[str.length()];
        for (int i = 0, j = chars.length - 1; i < chars.length; i++, j--) {
            chars[i] = decodeChar(str.charAt(j));
        }

        return new String(chars);
    }

    /**
     * Letters 'a'..'d' and 'A'..'D' are lifted by 26 before the shift of 4 so they wrap to the end
     * of the alphabet ('D' gives 'Z', 'c' gives 'y'); a digit that drops below '0' after
     * subtracting 3 wraps by 10 ('1' gives '8').
     */
    private static char decodeChar(char ch) {
        if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
            if ((ch >= 'a' && ch <= 'd') || (ch >= 'A' && ch <= 'D')) {
                ch += 26;
            }
            ch -= 4;
        } else if (ch >= '0' && ch <= '9') {
            ch -= 3;
            if (ch < '0')
                ch += 10;
        }
        return ch;
    }

    /**
     * Returns 0 when the BitFlags checksum of str equals model and -1 otherwise.
     */
    public static int checkFlags(String str, int model) {
        return BitFlags.checksum(str) == model ? 0 : -1;
    }

    /**
     * Decides whether typing may happen at the input handler's caret. Mode 3 without user locks
     * allows. Otherwise typing is refused when neither mode 6 nor user locks apply, when the caret
     * carries any nonzero type bits, or when ActionTarget reports a caret lock for the current
     * insert mode; in mode 7 such a case still passes when the selection is editable there.
     */
    public static boolean canTypeAtCaret(TextEditor te) {
        long pos = te.getContext().getInputView().getHandler().readCaret(false);
        boolean isLockedDoc = LockedTextHelper.isLockedDoc(te.getModel());
        if (LockedTextHelper.getProtectMode(te.getModel()) == 3 && !isLockedDoc) {
            return true;
        }
        if (LockedTextHelper.getProtectMode(te.getModel()) != 6 && !isLockedDoc
                || TextEditUtil.getTypeBits(pos) != 0L
                || ActionTarget.hasCaretLock(te, pos, te.getContext().getInputView().isInsertMode())) {
            if (LockedTextHelper.getProtectMode(te.getModel()) == 7
                    && ActionTarget.isSelectionEditable(te, pos, te.getContext().getInputView().isInsertMode())) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * True when the document is protected and at least one type-7 mark carries a '^' in its name,
     * the owner^color form that hasMarkText and getMarkColor parse.
     */
    public static boolean isLockedDoc(DocumentModel doc) {
        if (getProtectMode(doc) == 0)
            return false;
        MarkManager markManager = (MarkManager) doc.getHandler(0);
        ShapeElement[] from_marks = markManager.getMarksOfType(7);
        if (from_marks == null || from_marks.length == 0) {
            return false;
        }
        int from_len = from_marks.length;

        for (int i = 0; i < from_len; i++) {
            if (from_marks[i] == null)
                continue;

            String markText = from_marks[i].getName();
            if (markText.indexOf("^") != -1)
                return true;
        }

        return false;
    }

    /**
     * True for any nonzero mode as getProtectMode reports it; null gives false.
     */
    public static boolean isProtected(DocumentModel dm) {
        if (dm == null) {
            return false;
        }

        int cm = getProtectMode(dm);
        if (cm != 0) {
            return true;
        }

        return false;
    }

    /**
     * Reads the raw stored mode instead of getProtectMode; only mode 1 counts, and null gives
     * false.
     */
    public static boolean isReadOnlyMode(DocumentModel dm) {
        if (dm == null) {
            return false;
        }

        return dm.getEditor().getProtectMode((CellRef) dm) == 1;
    }

    /**
     * Maps a lock index to one of 16 palette colors, cycling with index % 16, and -1 to the fixed
     * color (128, 128, 0); the result is the packed ARGB value from Color.getRGB. Example: index
     * 17 gives the same color as index 1. Any other negative index leaves a negative remainder
     * that matches no case, so 0 is returned.
     */
    public static int getLockColor(int index) {
        if (index == -1) {
            return new Color(128, 128, 0).getRGB();
        }

        switch (index % 16) {
            case 0:
                return new Color(0xFF, 0x99, 0xCC).getRGB();
            case 1:
                return new Color(0xFF, 0xCC, 0x99).getRGB();
            case 2:
                return new Color(0xFF, 0xFF, 0x99).getRGB();
            case 3:
                return new Color(0xCC, 0xFF, 0xCC).getRGB();
            case 4:
                return new Color(0xCC, 0xFF, 0xFF).getRGB();
            case 5:
                return new Color(0x99, 0xCC, 0xFF).getRGB();
            case 6:
                return new Color(0xCC, 0x99, 0xFF).getRGB();
            case 7:
                return new Color(0xFF, 0x0, 0xFF).getRGB();
            case 8:
                return new Color(0xFF, 0xCC, 0x00).getRGB();
            case 9:
                return new Color(0xFF, 0xFF, 0x00).getRGB();

            case 10:
                return new Color(0x00, 0xFF, 0x00).getRGB();
            case 11:
                return new Color(0x00, 0xFF, 0xFF).getRGB();
            case 12:
                return new Color(0x00, 0xCC, 0xFF).getRGB();
            case 13:
                return new Color(0x99, 0xCC, 0x00).getRGB();
            case 14:
                return new Color(0x33, 0xCC, 0xCC).getRGB();
            case 15:
                return new Color(0x66, 0x66, 0x99).getRGB();
        }

        return 0;
    }

    /**
     * Reads the color stored in a mark name between the first '^' and the first ';'. Example: a
     * name "u1^255;x" yields 255. A null mark gives 1, and a name lacking either separator or
     * holding a non-numeric value gives the RGB value of Color.LIGHT_GRAY.
     */
    public static int getMarkColor(ShapeElement mark) {
        if (mark == null) {
            return 1;
        }
        String markText = mark.getName();
        int st = markText.indexOf("^");
        int next = markText.indexOf(";");
        if (st >= 0 && next >= 0) {
            String colorText = markText.substring(st + 1, next);
            try {
                return Integer.valueOf(colorText);
            } catch (Exception e) {
            }
        }

        return Color.LIGHT_GRAY.getRGB();
    }

    /**
     * Selects every lock mark the current user owns that starts in the same block as the caret.
     * The ranges are added with the caret in batch mode; the previous batch setting is restored
     * and the selection refreshed once at the end.
     */
    public static void selectBlockLocks(AppContext2 app) {
        TextEditor te = EditorHelper.getActiveEditor(app);
        DocumentModel doc = te.getModel();
        CaretState caret = te.getCaret();
        boolean isPrev = caret.isBatchMode();
        caret.setBatchMode(true);
        long beg = doc.getBlockOf(caret.getDot());
        caret.resetSelection();

        MarkManager markManager = (MarkManager) te.getModel().getHandler(0);
        ShapeElement[] lockmarks = markManager.getMarksOfType(7);
        if (lockmarks != null && lockmarks.length > 0) {
            for (int i = 0; i < lockmarks.length; i++) {
                if (lockmarks[i] == null)
                    continue;
                if (!isOwnMark(doc, lockmarks[i]))
                    continue;

                long st = lockmarks[i].getStartOffset(doc);
                long et = lockmarks[i].getEndOffset(doc);
                if (doc.getBlockOf(st) == beg) {
                    te.getCaret().selectRange(st, et, true);
                }
            }
        }

        caret.setBatchMode(isPrev);
        te.refreshSelection();
    }

    /**
     * Works like selectBlockLocks but keeps only marks whose owner, the name before '^', equals
     * user. Because isOwnMark still applies, a mark of another owner is selected only when that
     * owner name starts with the everyone prefix.
     */
    public static void selectUserLocks(AppContext2 app, String user) {
        TextEditor te = EditorHelper.getActiveEditor(app);
        DocumentModel doc = te.getModel();
        CaretState caret = te.getCaret();
        boolean isPrev = caret.isBatchMode();
        caret.setBatchMode(true);
        long beg = doc.getBlockOf(caret.getDot());
        caret.resetSelection();

        MarkManager markManager = (MarkManager) te.getModel().getHandler(0);
        ShapeElement[] lockmarks = markManager.getMarksOfType(7);
        if (lockmarks != null && lockmarks.length > 0) {
            for (int i = 0; i < lockmarks.length; i++) {
                String markText = lockmarks[i].getName();
                String markUser = markText.substring(0, markText.indexOf('^'));
                if (lockmarks[i] == null)
                    continue;
                if (!isOwnMark(doc, lockmarks[i]))
                    continue;
                if (!markUser.equals(user))
                    continue;

                long st = lockmarks[i].getStartOffset(doc);
                long et = lockmarks[i].getEndOffset(doc);
                if (doc.getBlockOf(st) == beg) {
                    te.getCaret().selectRange(st, et, true);
                }
            }
        }

        caret.setBatchMode(isPrev);
        te.refreshSelection();
    }

    /**
     * Inside a marker range the position first moves to the end of the comment found there, so a
     * comment is judged at its end. Among the marks at that position, type-7 marks are tested in
     * order: one ending exactly here with a negative end bias makes the answer false at once, and
     * one owned by the current user makes it true.
     */
    public static boolean isInOwnLock(DocumentModel doc, long position) {
        if (EditorHelper.isRangeInMarker(doc, position)) {
            ISolidObject solid = CommentSorter.findCommentAtPosition(doc, position);
            if (solid != null)
                position = doc.getPosition(solid.getWpCommentEnd());
        }

        MarkManager markManager = (MarkManager) doc.getHandler(0);
        // getMarksInRange(position, position) collects marks of every type at that single
        // position; only type 7 is considered below.
        ShapeElement[] marks = markManager.getMarksInRange(position, position);
        if (marks != null) {
            int length = marks.length;
            for (int i = 0; i < length; i++) {
                if (marks[i].getType() == 7) {
                    if (position == marks[i].readEnd(doc) && marks[i].getEndBias() < 0) {
                        return false;
                    }

                    if (LockedTextHelper.isOwnMark(doc, marks[i])) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Treats a mark as the current user's when the document is unprotected, the mark is null, its
     * name has no '^', or the owner part starts with the fixed everyone prefix that lockRanges and
     * addUserLock substitute for an empty name; otherwise the owner must equal the user name in
     * the application options.
     */
    public static boolean isOwnMark(DocumentModel doc, ShapeElement mark) {
        if (mark == null || getProtectMode(doc) == 0)
            return true;

        String text = mark.getName();
        int index = text.indexOf("^");
        if (index == -1)
            return true;
        String markUser = text.substring(0, index);
        if (markUser.startsWith("每个人"))
            return true;

        return doc.getAppContext().getOptions().getUserName().equals(markUser);
    }

    /**
     * Only the everyone prefix counts here; null marks and names without '^' give false, unlike in
     * isOwnMark.
     */
    public static boolean isEveryoneMark(DocumentModel doc, ShapeElement mark) {
        if (mark == null)
            return false;

        String text = mark.getName();
        int index = text.indexOf("^");
        if (index == -1)
            return false;
        String markUser = text.substring(0, index);
        if (markUser.startsWith("每个人"))
            return true;

        return false;
    }

    /**
     * Adds type-7 marks for each start/end pair in range, named after pwd and colored with color,
     * and returns whether any mark was added. Pairs holding -1, pairs already in oldList for this
     * user, and pairs already marked exactly as pwd^color are skipped. A pair starting at a
     * comment ends the whole call, leaving later pairs and the selection adjustment undone. Each
     * remaining pair goes through splitLockRange, and every non -1 pair it returns becomes a new
     * mark.
     */
    public static boolean addLockMarks(TextEditor objCtrl, String pwd, long[] range,
                            ArrayList oldList, int color) {
        boolean res = false;
        if (range == null || range.length == 0) {
            return res;
        }

        DocumentModel doc = objCtrl.getModel();
        MarkManager markManager = (MarkManager) doc.getHandler(0);
        int len = range.length;
        for (int i = 0; i < len; i += 2) {
            long st = range[i];
            long et = range[i + 1];
            if (st == -1 || et == -1) {
                continue;
            }

            if (containsMark(doc, oldList, pwd, st, et)) {
                continue;
            }

            if (hasMarkText(doc, pwd + "^" + color, st, et)) {
                continue;
            }

            if (((CommentSorter) doc.getHandler(3)).isCommentAt(st)) {
                return res;
            }
            long[] selectRangs = splitLockRange(doc, st, et, pwd);
            // splitLockRange returns four slots, so only j 0 and 1 address complete pairs; the
            // guard skips larger j.
            for (int j = 0; j < selectRangs.length; j++) {
                if (2 * j >= selectRangs.length || 2 * j + 1 >= selectRangs.length) {
                    continue;
                }
                long stt = selectRangs[2 * j];
                long ett = selectRangs[2 * j + 1];
                if (stt == -1 || ett == -1) {
                    continue;
                }
                markManager.addLockMark(pwd, stt, ett, color);
                res = true;
            }
        }

        // getSelectionRanges()[0] holds the range count. With a single range, when the mark ending
        // one before the paragraph end of range[1] starts exactly at range[0], the selection is
        // set to that mark's bounds; a layout marker at the paragraph end prevents this.
        boolean is_allSelect = objCtrl.getSelectionRanges()[0] == 1;
        if (is_allSelect) {
            long blockEnd = doc.getParagraphEnd(range[1]);
            boolean isWpComment = ActionTarget.isLayoutMarker(blockEnd);
            ShapeElement endLockMark = markManager.findMarkAt(blockEnd - 1);
            CaretState caret = objCtrl.getCaret();
            if (!isWpComment && endLockMark != null) {
                long sta = endLockMark.getStartOffset(doc);
                long end = endLockMark.getEndOffset(doc);
                if (blockEnd - 1 == end && sta == range[0]) {
                    caret.setSelectionStart(sta, false);
                    caret.setSelectionEnd(end, false);
                }
            }
        }

        return res;
    }

    /**
     * Removes the user's type-7 marks covering rs[0]..rs[1]. With exactly one selected object the
     * bounds change: an object of type 7 uses its text content range when that range starts after
     * rs[0] or ends at or before rs[1]; other objects use the caret dot when it is in a text box,
     * else the object's position. Marks are removed by name.
     */
    public static boolean removeLockMarks(TextEditor objCtrl, String lockpwd, long[] rs) {
        MarkManager markManager = (MarkManager) objCtrl.getModel().getHandler(0);
        ShapeElement[] marks = markManager.getMarksOfType(7);
        if (marks == null || marks.length == 0) {
            return false;
        }

        boolean isremove = false;
        int len = marks.length;
        long sta = rs[0];
        long end = rs[1];
        DocumentModel doc = objCtrl.getModel();
        ShapeEditor mediator = (ShapeEditor) objCtrl.getShapeMediator();
        ISolidObject[] objs = mediator.getSelectedObjects();
        int obj_len = objs == null ? -1 : objs.length;

        if (obj_len > 0 && obj_len == 1) {
            if (objs[0].getObjectType() == 7) {
                TextContent wordObj = (TextContent) objs[0].getDataByPointer();
                long rang_sta = wordObj.getStartOffset();
                long rang_end = wordObj.getEndOffset();
                if (rang_sta > sta || end >= rang_end) {
                    sta = rang_sta;
                    end = rang_end;
                }
            } else {
                if (EditorHelper.isInTextBox(objCtrl.getCaret().getDot())) {
                    sta = objCtrl.getCaret().getDot();
                    end = objCtrl.getCaret().getDot();
                } else {
                    long pos = doc.getPosition(objs[0].getPositionID());
                    sta = pos;
                    end = pos;
                }
            }
        }

        for (int i = 0; i < len; i++) {
            String markText = marks[i].getName();
            long mark_st = marks[i].getStartOffset(doc);
            long mark_end = marks[i].getEndOffset(doc);

            // A mark qualifies when its name starts with lockpwd and it spans from at or before
            // the start to at or after the end, or to exactly one before the end. Example: start
            // 10 and end 21 remove a mark 5..20 as well as one 5..25.
            boolean is_add = markText.startsWith(lockpwd) && ((mark_st <= sta && mark_end >= end) || mark_st <= sta && mark_end == end - 1);
            if (is_add) {
                markManager.removeMark(markText);
                isremove = true;
            }
        }

        return isremove;
    }

    /**
     * Removes type-7 marks whose name starts with lockpwd. With a null object selection every such
     * mark goes. Otherwise a mark is removed only when it starts at a layout marker or spans
     * exactly from the lowest to the highest position of the selected objects; those bounds are
     * set only for two or more objects, so with fewer they stay 0 and only a 0..0 mark matches
     * that test.
     */
    public static boolean removeUserMarks(TextEditor objCtrl, String lockpwd) {
        DocumentModel doc = objCtrl.getModel();
        MarkManager markManager = (MarkManager) doc.getHandler(0);
        ShapeElement[] marks = markManager.getMarksOfType(7);
        if (marks == null || marks.length == 0) {
            return false;
        }

        ShapeEditor mediator = (ShapeEditor) objCtrl.getShapeMediator();
        ISolidObject[] objs = mediator.getSelectedObjects();

        long st = 0, end = 0;
        if (objs != null && objs.length >= 2) {
            long[] st_end = new long[objs.length];
            for (int i = 0; i < objs.length; i++) {
                st_end[i] = doc.getPosition(objs[i].getPositionID());
            }
            Arrays.sort(st_end);
            st = st_end[0];
            end = st_end[st_end.length - 1];
        }

        boolean isremove = false;
        int len = marks.length;

        for (int i = 0; i < len; i++) {
            long sta = marks[i].getStartOffset(doc);
            long eend = marks[i].getEndOffset(doc);
            if (objs != null && !ActionTarget.isLayoutMarker(sta) && !(sta == st && eend == end)) {
                continue;
            }

            String markText = marks[i].getName();
            boolean is_del = markText.startsWith(lockpwd);
            if (is_del) {
                markManager.removeMark(markText);
                isremove = true;
            }
        }

        return isremove;
    }

    /**
     * True when oldList holds a mark whose name starts with lockpwd and whose bounds equal st and
     * end exactly; a null list gives false.
     */
    public static boolean containsMark(DocumentModel doc, ArrayList oldList,
                             String lockpwd, long st, long end) {
        if (oldList == null) {
            return false;
        }

        int size = oldList.size();
        for (int i = 0; i < size; i++) {
            ShapeElement mark = (ShapeElement) oldList.get(i);
            if (mark == null || !mark.getName().startsWith(lockpwd))
                continue;
            if (mark.getStartOffset(doc) == st && mark.getEndOffset(doc) == end)
                return true;
        }

        return false;
    }

    /**
     * Compares user, which addLockMarks builds as owner^color, with the name part before the first
     * ';' of the first type-7 mark whose bounds equal sta and eend. Only that first exact-bounds
     * mark decides; later marks with the same bounds are not compared.
     */
    public static boolean hasMarkText(DocumentModel doc, String user, long sta, long eend) {
        MarkManager markManager = (MarkManager) doc.getHandler(0);
        ShapeElement[] marks = markManager.getMarksOfType(7);
        if (marks == null || marks.length <= 0) {
            return false;
        }

        String marktext = "";
        for (int i = 0; i < marks.length; i++) {
            if (marks[i] == null)
                continue;
            if (marks[i].getStartOffset(doc) == sta && marks[i].getEndOffset(doc) == eend) {
                marktext = marks[i].getName();
                int index = marktext.indexOf(";");
                if (index != -1) {
                    marktext = marktext.substring(0, index);
                }
                return user.equals(marktext);
            }
        }

        return false;
    }

    /**
     * Same test as isInOwnLock.
     */
    public static boolean isLockedAt(DocumentModel doc, long pos) {
        return isInOwnLock(doc, pos);
    }

    /**
     * True while ProtectionPanel reports itself active.
     */
    public static boolean isProtectionPanelActive(AppContext2 app) {
        if (ProtectionPanel.isActive())
            return true;
        return false;
    }

    /**
     * Reads the protect-forced document attribute; a null document gives false.
     */
    public static boolean isProtectForced(DocumentModel doc) {
        if (doc == null) {
            return false;
        }

        return doc.getEditor().isProtectForced((CellRef) doc);
    }

    /**
     * Writes the protect-forced document attribute; a null document is ignored.
     */
    public static void setProtectForced(DocumentModel doc, boolean force) {
        if (doc == null) {
            return;
        }

        AttributeFormat format = doc.getEditor();
        AttributeSet2 set = new AttributeSet2();
        format.setProtectForced(set, force);

        doc.setDocumentAttributes(set, false);
    }

    public static ArrayList getLockRanges(DocumentModel doc) {
        return getMarkRanges(doc, false);
    }

    public static ArrayList getProtectRanges(DocumentModel doc) {
        return getMarkRanges(doc, true);
    }

    /**
     * Returns a flat list of Long start and end offsets, two per mark, for type-12 marks when
     * isAll is set and type-7 marks otherwise, keeping only marks isOwnMark accepts; a mark whose
     * name has no '^' passes that test. Example: own marks 3..8 and 12..20 give [3, 8, 12, 20].
     */
    public static ArrayList getMarkRanges(DocumentModel doc, boolean isAll) {
        ArrayList result = new ArrayList();
        MarkManager markManager = (MarkManager) doc.getHandler(0);
        // Type 12 holds protected ranges and type 7 lock marks, matching hasProtectMark and
        // hasLockMarks.
        int mtype = isAll ? 12 : 7;
        ShapeElement[] marks = markManager.getMarksOfType(mtype);
        if (marks == null || marks.length <= 0) {
            return result;
        }

        for (int i = 0; i < marks.length; i++) {
            if (marks[i] == null)
                continue;
            if (!isOwnMark(doc, marks[i]))
                continue;

            long st = marks[i].getStartOffset(doc);
            long end = marks[i].getEndOffset(doc);
            result.add(Long.valueOf(st));
            result.add(Long.valueOf(end));
        }
        return result;
    }

    /**
     * Locks range for lockpwd in one step: an empty name becomes the everyone prefix, pending
     * input is cleared, and nothing happens unless the action handler allows edit 1023. The marks
     * get the color for index -1, then applyLock switches to mode 6 with res as the lock text, and
     * the view is updated.
     */
    public static void lockRanges(TextEditor te, String lockpwd, long[] range,
                          String res) {
        if (lockpwd.equals("")) {
            lockpwd = "每个人";
        }

        DocumentViewUtils.clearPendingInput(te);

        if (!te.getActionHandler().checkEditable(te, 1023)) {
            return;
        }

        addLockMarks(te, lockpwd, range, null, getLockColor(-1));
        applyLock(te, 6, res, null, null);
        te.getActionHandler().updateView(te, 15);
    }

    /**
     * Like lockRanges but only adds the marks: it neither checks editability nor changes the
     * protection mode.
     */
    public static void addUserLock(TextEditor te, String user, long[] range) {
        if (user.equals("")) {
            user = "每个人";
        }

        DocumentViewUtils.clearPendingInput(te);

        addLockMarks(te, user, range, null, getLockColor(-1));

        te.getActionHandler().updateView(te, 15);
    }

    /**
     * Adds type-12 marks and switches to mode 7 with pwd as the lock text, all between one
     * beginEdit and endEdit.
     */
    public static void protectRanges(TextEditor te, long[] range, String pwd) {
        te.beginEdit();
        addProtectMarks(te, range);
        applyLock(te, 7, pwd, null, null);
        te.endEdit();
    }

    /**
     * Adds a type-12 mark for each pair that has no exact-bounds protect mark yet. The result
     * becomes true as soon as one pair is processed, even when every pair already had a mark, and
     * pairs holding -1 are not skipped here.
     */
    public static boolean addProtectMarks(TextEditor objCtrl, long[] range) {
        boolean res = false;
        if (range == null || range.length == 0) {
            return res;
        }

        DocumentModel doc = objCtrl.getModel();
        MarkManager markManager = (MarkManager) doc.getHandler(0);
        int len = range.length;
        for (int i = 0; i < len; i += 2) {
            long st = range[i];
            long et = range[i + 1];

            if (!hasProtectMark(doc, st, et)) {
                markManager.addProtectMark(st, et);
            }
            res = true;
        }

        return res;
    }

    /**
     * Exact-bounds test against type-12 marks; a null mark list gives false.
     */
    private static boolean hasProtectMark(DocumentModel doc, long beg, long end) {
        MarkManager markManager = (MarkManager) doc.getHandler(0);
        ShapeElement[] marks = markManager.getMarksOfType(12);
        if (marks != null) {
            int len = marks.length;
            for (int i = 0; i < len; i++) {
                long st = marks[i].getStartOffset(doc);
                long et = end;
                et = marks[i].getEndOffset(doc);
                if (st == beg && end == et) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * A position at the end of a type-12 mark with negative end bias counts as outside it; any
     * other position the typed lookup finds a mark at counts as inside.
     */
    public static boolean isInProtectMark(DocumentModel doc, long pos) {
        MarkManager markManager = (MarkManager) doc.getHandler(0);
        ShapeElement mark = markManager.findTypedMarkAt(pos, 12);
        if (mark == null)
            return false;

        if (pos == mark.readEnd(doc) && mark.getEndBias() < 0) {
            return false;
        }

        return true;
    }

    /**
     * True when markManager.overlaps reports any type-12 mark overlapping st..end; no marks gives
     * false.
     */
    public static boolean overlapsProtectMark(DocumentModel doc, long st, long end) {
        MarkManager markManager = (MarkManager) doc.getHandler(0);
        ShapeElement[] marks = markManager.getMarksOfType(12);
        if (marks == null || marks.length <= 0) {
            return false;
        }

        for (int i = 0; i < marks.length; i++) {
            if (markManager.overlaps(st, end, marks[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * When end falls in a marker range, both ends collapse to the end of the comment found there
     * before testing, so a comment is judged at its end; then any type-7 mark the manager reports
     * as touching the range makes the answer true.
     */
    public static boolean touchesLockMark(DocumentModel doc, long st, long end) {
        if (EditorHelper.isRangeInMarker(doc, end)) {
            ISolidObject solid = CommentSorter.findCommentAtPosition(doc, end);
            if (solid != null)
                st = end = doc.getPosition(solid.getWpCommentEnd());
        }

        MarkManager markManager = (MarkManager) doc.getHandler(0);
        ShapeElement[] marks = markManager.getMarksOfType(7);
        if (marks == null || marks.length <= 0)
            return false;

        for (int i = 0; i < marks.length; i++) {
            if (markManager.touches(st, end, marks[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Works out the range or ranges to mark when lockUser locks st..end, and removes the existing
     * marks that the new lock merges with or cuts into. The result has four slots forming two
     * start/end pairs, with -1 for an unused pair; addLockMarks adds whichever pairs are set.
     * Which rules apply depends on the active editor's object selection.
     */
    public static long[] splitLockRange(DocumentModel doc, long st, long end,
                            String lockUser) {
        // Defaults to the requested range alone, with the second pair unused.
        long[] result = new long[]{st, end, -1, -1};

        MarkManager markManager = (MarkManager) doc.getHandler(0);
        ShapeElement[] lock_marks = markManager.getMarksOfType(7);

        ArrayList lock_list = new ArrayList();
        ArrayList select_mark = new ArrayList();
        ArrayList sta_pswd = new ArrayList();
        ArrayList end_pswd = new ArrayList();

        boolean is_split = false;
        if (lock_marks != null) {
            // The user's mark starts and ends are gathered into two lists so the join and
            // adjacency tests below become contains checks.
            for (int i = 0; i < lock_marks.length; i++) {
                String text = lock_marks[i].getName();
                String user = text.substring(0, text.indexOf('^'));
                if (user.equals(lockUser)) {
                    select_mark.add(lock_marks[i]);
                }
            }

            if (select_mark != null) {
                for (int i = 0; i < select_mark.size(); i++) {
                    long markst = ((ShapeElement) select_mark.get(i)).getStartOffset(doc);
                    long markend = ((ShapeElement) select_mark.get(i)).getEndOffset(doc);
                    sta_pswd.add(Long.valueOf(markst));
                    end_pswd.add(Long.valueOf(markend));
                }
            }

            ShapeEditor mediator = (ShapeEditor) EditorHelper.getActiveEditor(
                    doc.getAppContext()).getShapeMediator();
            ISolidObject[] objs = mediator.getSelectedObjects();
            int objlen = objs == null ? -1 : objs.length;
            if (objlen == 1)
            {
                SolidContentInterface wordart = objs[0].getDataByPointer();
                if (wordart instanceof TextContent) {
                    long wldsta = ((TextContent) wordart).getStartOffset();
                    long wldend = ((TextContent) wordart).getEndOffset();
                    // When one of the user's marks starts at the object's text start and one ends
                    // one before its text end, the mark found at both ends is removed when it is a
                    // single mark, and no range is returned, so locking an already locked text
                    // object releases it.
                    if (end_pswd.contains(wldend - 1)
                            && sta_pswd.contains(wldsta)) {
                        ShapeElement beg = markManager.findMarkAt(wldsta);
                        ShapeElement lst = markManager
                                .findMarkAt(wldend - 1);
                        if (beg != null && lst != null && beg.equals(lst)) {
                            markManager.removeMarkObject(beg);
                        }
                        result[0] = -1;
                        result[1] = -1;
                        return result;
                    }
                } else {
                    // With one non-text object selected: when st is the end of one user mark and
                    // end the start of another, the two are queued for removal and the result
                    // spans from the first's start to the second's end, joining them across the
                    // new range.
                    if (end_pswd.contains(st) && sta_pswd.contains(end)) {
                        is_split = true;
                        ShapeElement strhead = markManager
                                .findMarkAt(st);
                        ShapeElement strend = markManager
                                .findMarkAt(end + 1L);
                        if (strhead != null && strend != null
                                && !strend.equals(strhead)) {
                            lock_list.add(strhead);
                            lock_list.add(strend);
                            result[0] = strhead.getStartOffset(doc);
                            result[1] = strend.getEndOffset(doc);
                        }
                    }

                    // Each following case removes one mark found at or next to st and returns at
                    // once with a single pair built from that mark and the new bounds: end
                    // starting a mark, end+1 starting a mark, st ending but not starting a mark,
                    // or st-1 ending a mark.
                    if (!end_pswd.contains(st) && sta_pswd.contains(end)) {
                        ShapeElement frontHead = markManager
                                .findMarkAt(st);
                        if (frontHead != null) {
                            result[0] = st + 1L;
                            result[1] = frontHead.getEndOffset(doc);
                        }
                        markManager.removeMarkObject(frontHead);
                        return result;
                    }

                    if (!end_pswd.contains(st)
                            && sta_pswd.contains(end + 1L)) {
                        ShapeElement endHead = markManager
                                .findMarkAt(st + 1);
                        if (endHead != null) {
                            result[0] = st;
                            result[1] = endHead.getEndOffset(doc);
                        }
                        markManager.removeMarkObject(endHead);
                        return result;
                    }

                    if (end_pswd.contains(st) && !sta_pswd.contains(st)) {
                        ShapeElement end_Marks = markManager
                                .findMarkAt(st);
                        if (end_Marks != null) {
                            result[0] = end_Marks.getStartOffset(doc);
                            result[1] = st - 1L;
                            markManager.removeMarkObject(end_Marks);
                        }
                        return result;
                    }

                    if (end_pswd.contains(st - 1L)) {
                        ShapeElement end_Marks1 = markManager
                                .findMarkAt(st - 1L);
                        if (end_Marks1 != null) {
                            result[0] = end_Marks1.getStartOffset(doc);
                            result[1] = st;
                            markManager.removeMarkObject(end_Marks1);
                        }
                        return result;
                    }
                }
            } else {
                // With no or several selected objects, a gap lying exactly between two of the
                // user's marks (st an end, end a start) merges both marks and the new range into
                // one pair.
                if (end_pswd.contains(st) && sta_pswd.contains(end)) {
                    ShapeElement sta_mark = markManager.findMarkAt(st);
                    ShapeElement end_mark = markManager.findMarkAt(end);
                    if (sta_mark != null && end_mark != null) {
                        result[0] = sta_mark.getStartOffset(doc);
                        result[1] = end_mark.getEndOffset(doc);
                        markManager.removeMarkObject(sta_mark);
                        markManager.removeMarkObject(end_mark);
                    }
                    return result;
                }
            }
        }

        // General case, skipped after the join above: each of the user's marks is compared with
        // the new range and queued for removal when they meet. Example with a mark 10..30: locking
        // 5..40 gives 5..40, 5..20 gives 5..30, 10..20 gives 20..30, 15..30 gives 10..15, and
        // 15..20 gives the pairs 10..15 and 20..30, cutting a hole.
        if (lock_marks != null && lock_marks.length > 0 && is_split == false) {
            for (int i = 0; i < lock_marks.length; i++) {
                long sta = lock_marks[i].getStartOffset(doc);
                long eend = lock_marks[i].getEndOffset(doc);
                String text = lock_marks[i].getName();
                String user = text.substring(0, text.indexOf('^'));
                if (user.equals(lockUser)) {
                    if (st <= sta && end <= eend && end >= sta) {
                        if (st == sta) {
                            result[0] = end;
                            result[1] = eend;
                            lock_list.add(lock_marks[i]);
                            // Growing end here, and st in the next case, lets a later mark of the
                            // same user be compared against the merged span, so neighbours on both
                            // sides chain into one range.
                            end = eend;
                        } else {
                            result[0] = st;
                            result[1] = eend;
                            lock_list.add(lock_marks[i]);
                            end = eend;
                        }

                    } else if (st >= sta && st <= eend && end >= eend) {
                        if (end == eend)
                        {
                            result[1] = st;
                            result[0] = sta;
                            lock_list.add(lock_marks[i]);
                            st = sta;
                        } else {
                            result[1] = end;
                            result[0] = sta;
                            lock_list.add(lock_marks[i]);
                            st = sta;
                        }
                    } else if (st < sta && end > eend) {
                        result[0] = st;
                        result[1] = end;
                        lock_list.add(lock_marks[i]);
                    } else if (st > sta && end < eend) {
                        result[0] = sta;
                        result[1] = st;
                        result[2] = end;
                        result[3] = eend;
                        lock_list.add(lock_marks[i]);
                    }
                }
            }
        }
        // Queued marks are removed only after the scan, so every offset read above came from marks
        // still in place.
        if (lock_list.size() > 0) {
            for (int i = 0; i < lock_list.size(); i++) {
                markManager.removeMarkObject((ShapeElement) lock_list.get(i));
            }
        }

        return result;
    }

    /**
     * Adds lock marks for lockpwd over range, or removes the user's marks when range is null; a
     * name with a comma after its first character is ignored. Changes sit after one beginEdit, and
     * only when at least one pair qualified are the edit named and ended and the editor repainted.
     * A pair qualifies unless its start carries the 3458764513820540928L or 4611686018427387904L
     * type bits or sits at a comment.
     */
    public static void applyUserLock(TextEditor te, String lockpwd, long[] range) {
        if (lockpwd.indexOf(",") > 0)
            return;

        DocumentModel doc = te.getModel();
        MarkManager markManager = (MarkManager) doc.getHandler(0);
        ArrayList oldList = markManager.getMarkListOfType(7);
        te.beginEdit();
        boolean canEdit = false;
        if (range != null) {
            for (int i = 0; i < range.length; i += 2) {
                long pos1 = BitMaskUtil.getTypeBits(range[i]);
                if (pos1 != 3458764513820540928L && pos1 != 4611686018427387904L
                        && !((CommentSorter) doc.getHandler(3)).isCommentAt(range[i])) {
                    canEdit = true;
                    boolean isadd;
                    if (range != null) {
                        // Each qualifying pair passes the whole range array with color 0;
                        // re-reading oldList after a successful add lets containsMark skip pairs
                        // whose marks an earlier pass already added with the same bounds.
                        isadd = addLockMarks(te, lockpwd, range, oldList, 0);
                    } else {
                        isadd = removeUserMarks(te, lockpwd);
                    }

                    if (isadd)
                        oldList = markManager.getMarkListOfType(7);
                }
            }
        } else if (removeUserMarks(te, lockpwd)) {
            markManager.getMarkListOfType(7);
        }

        if (canEdit) {
            te.setEditName("插入锁定文本");
            te.endEdit();
            te.repaint();
        }
    }

    /**
     * Returns true for every position outside mode 6. In mode 6 the answer is whether any type-7
     * mark, of any owner, contains po with both bounds inclusive; no marks gives false.
     */
    public static boolean isInAnyLock(TextEditor te, long po) {
        DocumentModel doc = te.getModel();
        int mode = getProtectMode(doc);
        if (mode != 6)
            return true;

        MarkManager markManager = (MarkManager) doc.getHandler(0);
        ShapeElement[] from_marks = markManager.getMarksOfType(7);
        int length = from_marks == null ? -1 : from_marks.length;
        if (from_marks == null || length < 0) {
            return false;
        }

        for (int i = 0; i < length; i++) {
            long der_stpos = from_marks[i].getStartOffset(doc);
            long der_endpos = from_marks[i].getEndOffset(doc);
            if (der_stpos <= po && po <= der_endpos) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns whatever mark findMarkAt reports at the caret dot, of any type; null for a null
     * editor or when no mark is there.
     */
    public static ShapeElement getMarkAtCaret(TextEditor te) {
        if (te == null)
            return null;
        DocumentModel doc = te.getModel();
        long curpos = te.getCaret().getDot();
        MarkManager markManager = (MarkManager) doc.getHandler(0);
        ShapeElement marks = markManager
                .findMarkAt(curpos);
        if (marks != null) {
            return marks;
        }

        return null;
    }

    /**
     * Same lookup as getMarkAtCaret at an explicit position.
     */
    public static ShapeElement getMarkAt(TextEditor te, long pos) {
        if (te == null)
            return null;

        DocumentModel doc = te.getModel();
        MarkManager markManager = (MarkManager) doc.getHandler(0);
        ShapeElement marks = markManager
                .findMarkAt(pos);
        if (marks != null) {
            return marks;
        }

        return null;
    }

    /**
     * True when the mark at the caret spans a range that TableHelper.isInTable places in a table;
     * no mark or a null editor gives false.
     */
    public static boolean isCaretMarkInTable(TextEditor te) {
        if (te == null)
            return false;

        DocumentModel doc = te.getModel();
        ShapeElement nowHeadMark = getMarkAtCaret(te);
        boolean result = false;
        if (nowHeadMark != null) {
            long sta = nowHeadMark.getStartOffset(doc);
            long end = nowHeadMark.getEndOffset(doc);
            result = TableHelper.isInTable(sta, end, doc);
        }

        return result;
    }

    /**
     * True when some type-7 mark has exactly range[0]..range[1] as bounds and its owner equals
     * user. An empty range with a null object selection is rejected first; an empty array of
     * selected objects does not count as no selection.
     */
    public static boolean isUserLockRange(DocumentModel doc, long[] range, String user) {
        if (doc == null) {
            return false;
        }

        ShapeEditor mediator = (ShapeEditor) EditorHelper.getActiveEditor(doc.getAppContext()).getShapeMediator();
        ISolidObject[] objs = mediator.getSelectedObjects();
        int objlen = objs == null ? -1 : objs.length;

        if (range[0] == range[1] && objlen < 0) {
            return false;
        }

        MarkManager markManager = (MarkManager) doc.getHandler(0);
        ShapeElement[] lock_marks = markManager.getMarksOfType(7);
        int leng = lock_marks == null ? -1 : lock_marks.length;

        if (lock_marks != null && leng >= 0) {
            for (int i = 0; i < leng; i++) {
                long sta = lock_marks[i].getStartOffset(doc);
                long eend = lock_marks[i].getEndOffset(doc);

                String markText = lock_marks[i].getName();
                int index = markText.indexOf("^");
                if (index >= 0) {
                    // The owner part is trimmed here, unlike the other owner comparisons in this
                    // class.
                    String marklock = markText.substring(0, index).trim();
                    if (range[0] == sta && range[1] == eend
                            && marklock.equals(user)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Widens every selected range to whole runs before asking ActionTarget.canEditRanges under the
     * current mode. rs[0] holds the range count and the pairs start at index 2, and the copy keeps
     * that layout. Each start moves to its run's start; each end moves to the end of the run
     * holding end-1 when the range leaves its first run, else to that first run's end. Example:
     * selection 7..12 over runs 5..9 and 9..15 becomes 5..15.
     */
    public static boolean canEditSelectedRuns(TextEditor objCtrl) {
        if (objCtrl == null)
            return false;

        DocumentModel doc = objCtrl.getModel();
        long[] rs = objCtrl.getSelectionRanges();
        long[] newRangs = rs.clone();
        int len = (int) rs[0];

        for (int i = 1; i <= len; i++) {
            long st = rs[2 * i], et = rs[2 * i + 1];
            TextRun run = doc.getLeafElement(st);
            long run_st = run.getStartOffset(doc);
            long run_et = run.getEndOffset(doc);

            if (run_et < et) {
                et = doc.getLeafElement(et - 1).getEndOffset(doc);
            } else {
                et = run_et;
            }

            newRangs[i * 2] = run_st;
            newRangs[i * 2 + 1] = et;
        }

        return ActionTarget.canEditRanges(objCtrl, getProtectMode(doc), newRangs);
    }

    public static boolean isCaretInControl(TextEditor objCtrl) {
        if (objCtrl == null)
            return false;

        DocumentModel doc = objCtrl.getModel();
        long pos = objCtrl.getCaret().getDot();
        SdtController sdt = ContentControls.getFormStore(doc);
        MarkManager markManager = (MarkManager) doc.getHandler(0);
        if (sdt != null && markManager != null) {
            ShapeElement mark = markManager.findMarkAt(pos);
            app.contentcontrol.ShapeElement control = sdt.getControlAt(pos, false);
            if (mark != null && control != null) {
                mark.getStartOffset(doc);
            }
            return false;
        }
        return false;
    }

    /**
     * Returns true for every range in modes 0 and 1. Modes 2 and 6 need one type-7 mark, of any
     * owner, containing min..max with inclusive bounds; with no such mark, or in any other mode,
     * the answer is false.
     */
    public static boolean isRangeInLock(TextEditor objCtrl, long min, long max) {
        if (objCtrl == null)
            return false;

        DocumentModel doc = objCtrl.getModel();
        int mode = getProtectMode(doc);
        if (mode == 0 || mode == 1) {
            return true;
        }

        if (mode == 6 || mode == 2) {
            MarkManager markManager = (MarkManager) doc.getHandler(0);
            ShapeElement[] from_marks = markManager.getMarksOfType(7);

            int length = from_marks == null ? -1 : from_marks.length;
            if (length > 0 && from_marks != null) {
                for (int i = 0; i < length; i++) {
                    long der_stpos = from_marks[i].getStartOffset(doc);
                    long der_endpos = from_marks[i].getEndOffset(doc);
                    if (der_stpos <= min && max <= der_endpos) {
                        return true;
                    }
                }
                return false;
            }
        }

        return false;
    }
}
