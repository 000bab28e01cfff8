package app.editor.input;

import game.commonkit.ShapeObjectUtils;
import emo.doors.DoorData;
import emo.ebeans.EAction;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;
import app.model.text.api.DocumentController;
import app.model.text.core.DocumentModel;
import app.model.text.core.CellRef;
import app.model.text.core.TextRun;
import app.layout.page.ShapeNode;
import app.layout.page.PageLayout;
import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.doc.keys.record.EntryIndex;
import app.attrs.CellFormat;
import app.command.DocumentGuard;
import app.hyperlink.LinkController;
import app.fields.FieldManager;
import app.list.format.ListNumbering;
import app.list.format.CellFormatter;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.style2.RangeOps;
import app.border2.TableHelper;
import app.border2.BorderResolver;
import app.table.track.log.ActionLogger;
import app.shape.edit.ShapeController;
import app.shape.JalsaLioShape;
import app.layout4.CommandRunner;
import app.format2.PictureObject;
import app.graphic.data.BarcodeData;

/**
 * Editor action; the Enter key handling here applies table, shape, field,
 * content control and list formatting depending on the caret context.
 */
public class AutoFormatAction extends EAction implements DocumentController, Runnable {

    private int mode;

    /**
     * Main Enter-key formatting action.
     *
     * @param editor   the document pane
     * @param range    selection range; indices 2 and 3 hold start and end
     * @param newLine  passed on to the text insertion
     */
    public static void applyAutoFormat(TextEditor editor, long[] range, boolean newLine) {
        // Read-only editors and locked or guarded document panes ignore the action before any
        // state is touched.
        if (!editor.isEditable()) {
            return;
        }

        if (editor instanceof DocumentPane) {
            if (!DocumentGuard.canEdit((DocumentPane) editor)) {
                return;
            }
            if (editor.getState().locked) {
                return;
            }
        }
        editor.prepareEdit();
        editor.endComposition();
        DocumentModel doc = editor.getDocument();
        AppContext2 appCtx = editor.getAppContext();

        boolean mergeLists = true;

        long start = range[2];
        long end = range[3];

        if (TableHelper.hasTables(doc)) {
            if (BorderResolver.isInCell(editor.getDocument(), start, end)) {
                // inside table cell
                if (editor.getTableSelection() == null && isRepeatedRow(doc, start)) {
                    mergeLists = true;
                } else if (BorderResolver.handleCellEnter(editor, start)) {
                    // handled by the table cell logic
                    return;
                }
            }

            long[] tableInfo = editor.getTableSelection();
            // At a table start, with no table selection or one whose first value is 1, Enter
            // inserts a row and stops.
            if (TableHelper.isTableStart(start, doc) && (tableInfo == null || tableInfo[0] == 1L)) {
                BorderResolver.insertRow(editor);
                return;
            }
        }

        // ---- shape / text box ----------------------------------------
        IShapeMediator shapeCtrl = editor.getShapeMediator();
        ISolidObject[] child = ShapeObjectUtils.getSelectedChildren(shapeCtrl == null ? null : shapeCtrl.getSelectedObjects());

        if (child != null && 1 == child.length) {
            switch (child[0].getLayoutType()) {
                case 6:
                    // Only pictures and barcodes are deselected; after that the selection is read
                    // again so the rest of the method works on the caret position instead of the
                    // media.
                    if (child[0].getLayoutType() == 6 && (child[0].getDataByPointer() instanceof PictureObject || child[0].getDataByPointer() instanceof BarcodeData)) {
                        // deselect the media, fall through to normal text
                        if (shapeCtrl != null) {
                            shapeCtrl.deSelect(child[0]);
                        }
                        if (SelectionUtil.getPositionType(range[2]) == 5 && shapeCtrl.getEditObject() != null) {
                            shapeCtrl.getEditObject().setSelected(shapeCtrl.getView(), true);
                        }
                        editor.getCaret().moveTo(range[2]);
                        // range, start and end must be refreshed because the caret move changes
                        // the selection the later steps rely on.
                        range = editor.getSelection();
                        start = range[2];
                        end = range[3];
                        child = shapeCtrl.getSelectedObjects();
                    }
                    break;
                default:
                    // A single non-media object with text starts text editing in it instead of
                    // inserting a newline; JalsaLio text is selected whole, up to its end offset
                    // minus one.
                    if (!shapeCtrl.getView().isEditing() && child[0].getDataByPointer() instanceof TextContent) {
                        TextContent texts = (TextContent) child[0].getDataByPointer();
                        shapeCtrl.getView().beginEdit(child[0]);
                        TextEditor textPane = texts.getEditor();
                        long runPos = texts.getStartOffset();
                        if (runPos != -1L) {
                            if (child[0].isJalsaLio()) {
                                long pack = texts.getEndOffset();
                                textPane.getCaret().setMark(runPos, false);
                                textPane.getCaret().extendTo(pack - 1L, true);
                            } else {
                                textPane.getCaret().moveTo(runPos);
                            }
                        }
                        editor.getController().refresh(editor, 5);
                        if (EditorHelper.isRecording(editor)) {
                            ActionLogger.recordChange(editor);
                        }
                        return;
                    }
                    break;
            }
        }

        // Objects with link row 79 are handed to the door data callback, except for document type
        // 6 or locked text; the action ends either way.
        if (child != null && 1 == child.length && child[0].getLinkRow() == 79) {
            if (EditorHelper.getDocType(doc) != 6 && !LockedTextHelper.isLocked(doc)) {
                DoorData dd = doc.getDoorData();
                dd.getEditor().getCallback().handleObject(dd, child[0]);
            }
            return;
        }

        if (appCtx != null && appCtx.getInputState().index != -1) {
            LinkController linker = (LinkController) doc.getHandler(4);
            long linkRun = linker.findLinkStart(start, end);
            // With a collapsed caret inside a link, but not at its start, the action only
            // refreshes the caret and view.
            if (linkRun != -1L && start == end && linkRun != start) {
                editor.getController().fireCaretChange(editor);
                editor.getController().refresh(editor, 5);
                return;
            }
        }

        // The entry index check runs both here and after the formatting branch, so it applies
        // whether or not paragraph formatting was attempted.
        if (EntryIndex.isActive(appCtx) && DocumentViewUtils.insertMode) {
            memoryKeyInput(editor, appCtx);
            DocumentViewUtils.resetLFlag();
            return;
        }

        // ---- field formatting ----------------------------------------
        FieldManager field = (FieldManager) doc.getHandler(5);
        // A field at the caret is updated instead of getting a newline.
        if (field.isFieldAt(start)) {
            field.updateField(start);
            editor.getController().refresh(editor, 5);
            if (EditorHelper.isRecording(editor)) {
                ActionLogger.recordChange(editor);
            }
            return;
        }

        long s = start;
        long e = end;
        boolean alreadyExtended = false;

        long[] realPos = editor.getCaret().getObjectRange();
        int where = 0;
        if (realPos != null) {
            where = BorderResolver.getObjectKind(doc, null, realPos[0], realPos[1] - 1L);
            // Kind 4 widens the range to the layout found for the object; kind 3 only moves the
            // caret and ends the action.
            if (where == 4) {
                ShapeNode fb = BorderResolver.findShapeNode(doc, range);
                if (fb != null) {
                    PageLayout seball = fb.findLayout(realPos[0], doc);
                    if (seball != null) {
                        // start and end are overwritten here, so later content-control and
                        // insertion steps use the widened range with end one before the layout
                        // end.
                        s = realPos[0];
                        e = seball.getEnd();
                        start = s;
                        end = e - 1L;
                        alreadyExtended = true;
                    }
                }
            } else if (where == 3) {
                editor.getCaret().moveTo(s);
                return;
            }
        }

        // ---- shape canvas check --------------------------------------
        ShapeController ctrl = (ShapeController) appCtx.getShapeController();
        ISolidObject canvas = ctrl == null ? null : ctrl.getCurrentCanvas();
        boolean isSmart = canvas != null && canvas.isJalsaLio();
        int editMode = BorderResolver.getEditMode(editor);

        // JalsaLio never takes the whole-paragraph path; otherwise ListNumbering decides for the
        // range s to e.
        boolean processWholeParagraph = isSmart ? false : ListNumbering.canAutoFormat(doc, s, e);
        boolean autoFmt = doc.isAutoFormat();
        // Auto format is switched off while a JalsaLio canvas is current; the finally block
        // restores the saved value even when a branch returns early.
        if (isSmart) {
            doc.setAutoFormat(false);
        }
        try {
            if (processWholeParagraph && editMode != 16 && editMode != 17) {
                CellFormat format = doc.getCellFormat();
                boolean selLastInPara = false;
                TextRun firstRun = doc.getRunAt(s);
                long firstLen = firstRun.getLength(doc);
                long docEndPos = DocumentViewUtils.getEndPosition(doc, e);
                long earliest = firstRun.getStart(doc);
                TextRun lastRun = firstRun;

                // lastRun stays the first run unless the selection reaches beyond it; the lookup
                // is capped at docEndPos - 1 so it never asks for a run at or past the end.
                if (e >= s + firstLen && earliest + firstLen != e) {
                    // 查找最后一个文本块
                    lastRun = doc.getRunAt(Math.min(e, docEndPos - 1L));
                }
                // selLastInPara is only set for a non-empty selection that was not extended, spans
                // past the first run and stops before the document end.
                if (s != e && !alreadyExtended && e >= s + firstLen && e != docEndPos) {
                    long curLen = lastRun.getLength(doc);
                    long lastRealLength = lastRun.getStart(doc);
                    // 选择到末尾之前
                    if (e <= lastRealLength + curLen - 1L) {
                        // 当选择到段尾时需要格式化段尾分段符
                        selLastInPara = curLen == 1L;
                    }
                }

                CellRef cellRef = lastRun.getCellRef();
                int begin = format.getFirstIndex(cellRef);
                int endFormat = format.getLastIndex(cellRef);
                int attrIndex = ListNumbering.getListIndex(doc, begin);
                // The auto-format branch runs only when no list index is found or the format range
                // holds a single entry; otherwise the code goes on to insert a newline.
                if (attrIndex < 0 || begin == endFormat) {
                    if (TableHelper.isSelectionDeletable(doc, e)) {
                        // When the range was extended to a layout end, e points one past the last
                        // kept position, so one less is removed; e.g. s=10, e=20 extended removes
                        // 9 characters, otherwise 10.
                        doc.remove(s, e - s - (alreadyExtended ? 1 : 0));
                        editor.getCaret().moveTo(s);
                        e = s;
                    }
                    CellFormatter fmt = (CellFormatter) doc.getHandler(6);
                    long[] formatRange = new long[4];
                    formatRange[0] = 1L;
                    formatRange[2] = s;
                    // When the selection reaches a one-character last run of the paragraph, the
                    // range grows by one so the paragraph mark is formatted too; e.g. s=5, e=12
                    // becomes 5 to 13.
                    formatRange[3] = e + (selLastInPara ? 1 : 0);
                    if (format.getFormatCount(cellRef) > 0) {
                        fmt.applyFormat(editor, formatRange, true);
                        editor.markEdit("自动套用格式");
                    } else {
                        fmt.formatRange(formatRange, false);
                        editor.markEdit("自动套用格式");
                    }
                    editor.getController().refresh(editor, 5);
                    return;
                }
            }
            if (EntryIndex.isActive(appCtx) && DocumentViewUtils.insertMode) {
                memoryKeyInput(editor, appCtx);
                DocumentViewUtils.resetLFlag();
                return;
            }

            // ---- 表单 ------------------------------------------------
            SdtController ctrl2 = ContentControls.getFormStore(doc);
            ShapeElement span = ctrl2 == null ? null : ctrl2.getControlAt(start, true);
            // When the caret sits exactly at the start of an active control spanning the
            // selection, insertion moves to the control's end, except for types 3, 5 and 7.
            if (span != null && span.getStart(doc) == start) {
                long hit = span.getEnd(doc);
                int type = span.getType();
                if (hit == end && span.isActive() && type != 3 && type != 7 && type != 5) {
                    start = hit;
                }
            }

            // The newline is inserted at start, which may have been moved to a content control's
            // end, or to the layout start when the range was extended; mergeLists and !newLine go
            // in as flags.
            DocumentViewUtils.insertText(String.valueOf('\n'), editor, mergeLists, !newLine, start, end, newLine);

            if (isSmart) {
                ShapeView shapeView = ctrl.getView(editor);
                boolean shapeEdit = shapeView != null && shapeView.isEditing();
                if (shapeEdit) {
                    JalsaLioShape jalsaLio = (JalsaLioShape) canvas;
                    ISolidObject[] shapes = ctrl.getSelectedObjects();
                    if (shapes != null && shapes.length == 1 && shapes[0].getObjectType() == 22) {
                        // a single group-like selection: use its selected sub objects
                        shapes = shapes[0].getSelectedObjects();
                    }
                    CommandRunner runner = CommandRunner.getInstance(appCtx);
                    if (shapes != null) {
                        runner.selectNode(ctrl, jalsaLio, shapes[0]);
                    }
                }
            }
        } finally {
            // Restores the flag saved before the try, so a return inside the try still leaves the
            // document setting unchanged.
            if (isSmart) {
                doc.setAutoFormat(autoFmt);
            }
        }

        // These final steps run only after a newline was inserted; every other branch returns
        // earlier.
        CommandRunner.updateState(appCtx, 12, true);
        long curPos = editor.getCaret().getPosition();
        // In view mode 1 the paragraph style at the new caret position is cleared.
        if (editor.getViewMode() == 1) {
            RangeOps.clearParagraphStyleAt(doc, curPos);
        }
        editor.getController().refresh(editor, 5);
        if (EditorHelper.isRecording(editor)) {
            ActionLogger.recordInput(editor);
        }
    }

}
