/*
 * Moves embedded objects of kind 91 between a document's text and clipboard data. insertObjectAt()
 * puts one object on its own line and records how to take it out again. copy() clones each object
 * found in a text range into the clip store, adds a rendered image when a clip item exists, and
 * leaves records on the filter. applyRange() later pairs those records with the object runs of a
 * pasted range and clones the objects back in. onRangeChanged() empties the slots of objects in a
 * range and hands them to a restore command. Each range walk steps run by run from start to start
 * + count - 1, and a run's object index of Integer.MIN_VALUE means the run holds no object.
 */
package undo;

import game.commonkit.ObjectRenderUtil;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetComponent;
import emo.system.link.ClipItem;
import app.text.table.CaptionConstants;
import app.chart.data.ChartObject;
import app.attrs.AttributeSet2;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.sheet.edit2.RefKeys;
import app.sheet.view.EmbeddedObjectEditor;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.model.ViewFilter;
import app.doc.layout.DefaultLayerSource;
import app.writer.crossref.CrossRefHandler;
import app.writer.layout.spacing.TextSpacingAdjuster;
import office.writer.input.clip.ClipHelper;
import app.style2.AttrStyleManager;
import app.style2.CellLookup;
import app.style2.ObjectNode;
import app.style2.WpDocument;

import java.awt.Image;
import java.util.ArrayList;

public class ObjectClipHandler extends DefaultLayerSource {
    /**
     * Document used by onRangeChanged() and clearRange(); the other methods work on the document
     * passed in.
     */
    private DocumentModel target;

    public ObjectClipHandler(DocumentModel doc) {
        this.target = doc;
    }

    @Override
    public int getLayerType() {
        return 20;
    }

    public void insertObjectAt(SheetComponent source, DocumentModel targetDoc, long pos) {
        AttributeSet2 attrs = new AttributeSet2();
        String ch = "\n";
        // When pos falls inside a run, a newline is inserted first so the object gets a line of
        // its own; pos then moves one past the offset insertString returns.
        if (targetDoc.getLeafElement(pos).getStart(targetDoc) != pos) {
            TextEditor editor = EditorHelper.getNavigationService().getEditor(targetDoc);
            TextSpacingAdjuster adjuster = (TextSpacingAdjuster) targetDoc.getHandler(21);
            adjuster.insertSpacing(editor, pos, ch, attrs);
            pos = 1 + targetDoc.insertString(pos, ch, attrs);
        }
        DoorData toSheet = targetDoc.getDocument();
        // The returned index ties the text attributes to the stored object and, when recording,
        // lets RemoveObjectCommand remove it on undo.
        int index = toSheet.addObject(91, source);
        if (targetDoc.isRecording()) {
            targetDoc.fireCommand(new RemoveObjectCommand(index, toSheet));
        }
        AttrStyleManager ls = (AttrStyleManager) targetDoc.getEditor();
        // attrs was still empty for the split newline above; only now does it get the object index
        // and order -48, so only the second newline carries the object.
        ls.setObjectIndex(attrs, index);
        ls.setOrder(attrs, -48);
        targetDoc.insertString(pos, String.valueOf('\n'), attrs);
    }

    @Override
    public int[][] copy(DocumentModel doc, long start, long count, ViewFilter filter) {
        int kind = 91;
        DoorData sheet = doc.getDocument();
        // With no kind 91 entries in the document there is nothing to copy.
        if (CellLookup.getValueCount(sheet, 91) == 0) {
            return null;
        }
        long pos = start;
        // end is inclusive: start 10 with count 3 gives end 12, and a count of 0 or less covers
        // only the run at start.
        long end = pos + (count > 0 ? count - 1 : 0);
        AttrStyleManager ls = (AttrStyleManager) doc.getEditor();
        int kind2 = doc.getDocument().size();
        // The clip store is keyed by the document size, the same key applyRange() uses to read the
        // clones back.
        DoorData sheet2 = filter.getClipData().getStore(kind2);
        ArrayList datas = null;
        while (pos <= end) {
            TextRun run = doc.getLeafElement(pos);
            pos = run.getEnd(doc);
            int i = ls.getObjectIndex(run);
            if (i != Integer.MIN_VALUE) {
                DoorsObject obj = (DoorsObject) sheet.getEntry(91, i);
                if (obj != null) {
                    int index;
                    DoorsObject obj2 = obj.clone(sheet, 91, sheet2, 91, kind2);
                    // The clone keeps its source index when that slot is free in the clip store;
                    // otherwise it is appended at a new index.
                    if (sheet2.getEntry(91, i) == null) {
                        index = sheet2.replaceItem(91, i, obj2);
                    } else {
                        index = sheet2.addObject(91, obj2);
                    }
                    // Flag 9 is set only when count is 1.
                    if (count == 1) {
                        filter.setFlag(9, true);
                    }
                    ClipItem clip = ClipHelper.getClipItem();
                    if (clip != null) {
                        EmbeddedObjectEditor editor = (EmbeddedObjectEditor) obj2;
                        ISolidObject solid = editor.isEditing() ? editor.findSelectedObject() : null;
                        // Unless the object is being edited with a type 3 object selected, a
                        // temporary solid is built through the shape mediator, sized to the object
                        // and drawn to an image with chart type -1. Its data and shape entries are
                        // then removed from the active sheet and the solid is disposed, so the
                        // render leaves nothing behind.
                        if (solid == null || solid.getObjectType() != 3) {
                            TextEditor textEditor = EditorHelper.getNavigationService().getEditor(doc);
                            if (textEditor != null) {
                                IShapeMediator mediator = textEditor.getShapeMediator();
                                solid = mediator.getSolidObject(editor);
                                solid.setFillAttLib(solid.getFillInfo().resolveFillLib(solid.getShareAttLib(), solid.getFillAttRow(), solid.getFillAttLib(), false));
                                solid.setSize(editor.getObjectWidth(true), editor.getObjectHeight(true));
                                RefKeys.ClipItemFactory.addImage(ObjectRenderUtil.createObjectsImage(new ISolidObject[]{solid}, true), clip, -1, editor.getObjectName());
                                mediator.getActiveCellSheet().removeItem(48, solid.getDataPointer());
                                mediator.getActiveCellSheet().removeItem(26, solid.getShapePointer());
                                solid.dispose();
                                solid = null;
                            }
                        } else {
                            // A selected type 3 object is drawn as it is, and its chart type goes
                            // with the image when its data is a chart.
                            Image img = ObjectRenderUtil.createObjectsImage(new ISolidObject[]{solid}, true);
                            if (img != null) {
                                int chartType = 0;
                                if (solid.getDataByPointer() instanceof ChartObject) {
                                    chartType = ((ChartObject) solid.getDataByPointer()).getChartType();
                                }
                                RefKeys.ClipItemFactory.addImage(img, clip, chartType, editor.getObjectName());
                            }
                        }
                    }
                    if (datas == null) {
                        datas = new ArrayList();
                    }
                    // Each copied object adds a group of three values ending with its clip store
                    // index; the groups become the filter's records, and the method itself always
                    // returns null.
                    datas.add(Integer.valueOf(4653056));
                    datas.add(Integer.valueOf(kind));
                    datas.add(Integer.valueOf(index));
                }
            }
        }
        if (datas == null) {
            return null;
        }
        filter.setRecords(ObjectNode.buildRecords(datas, kind2, 1));
        return null;
    }

    @Override
    public void applyRange(DocumentModel doc, long start, long count, ViewFilter filter) {
        // Without records from copy() there is nothing to paste.
        int[][] info = filter.getRecords();
        if (info == null) {
            return;
        }
        DoorData sheet = doc.getDocument();
        // A store with exactly two slots is left unchanged, and so is a store whose duplicate's
        // size fails the range test below.
        if (sheet.getSlotCount() == 2) {
            return;
        }
        int docType = sheet.duplicate().size();
        if (docType > 65536 && (docType < 465537 || docType > 475536)) {
            long pos = start;
            long end = pos + (count > 0 ? count - 1 : 0);
            AttrStyleManager ls = (AttrStyleManager) doc.getEditor();
            int kind = doc.getDocument().size();
            DoorData sheet2 = filter.getClipData().getStore(kind);
            AttrTable table = doc.getAttrTable();
            // A caption is only possible for a one-position paste whose top filter, reached by
            // following parents, allows captions.
            boolean isSingleObject = count == 1;
            if (isSingleObject) {
                ViewFilter view = filter;
                while (view != null && view.getParent() != null) {
                    view = view.getParent();
                }
                isSingleObject = view.allowsCaption();
            }
            int index = 0;
            TextEditor textEditor = EditorHelper.getNavigationService().getEditor(doc);
            while (pos <= end) {
                TextRun run = doc.getLeafElement(pos);
                pos = run.getEnd(doc);
                if (ls.getObjectIndex(run) != Integer.MIN_VALUE) {
                    // Records are used in order, one per object run, and index advances even when
                    // a record cannot be resolved, so the n-th object run always pairs with the
                    // n-th record.
                    int type = info[index][0];
                    DoorsObject obj = (DoorsObject) filter.resolve(info[index][2], type, info[index][3], info[index][4]);
                    index++;
                    if (obj != null) {
                        int nIndex = sheet.addObject(91, obj.clone(sheet2, 91, sheet, 91, kind));
                        // The run's cell reference gets order -48 set to the new index, linking
                        // the text to the cloned object.
                        run.setPosition(table.setAttribute(268435469, run.getCellRef(), -48, nIndex), doc);
                        // Besides the single-object check, start must lie outside the range
                        // bounded by these two constants; the label then depends on whether the
                        // object's grid index is zero or more.
                        if (isSingleObject && (start < 1152921504606846976L || start >= 5764607523034234880L)) {
                            boolean isGrid = ((EmbeddedObjectEditor) obj).getGridIndex() >= 0;
                            CrossRefHandler crossHandler = (CrossRefHandler) doc.getHandler(17);
                            crossHandler.insertSeqCaption(CaptionConstants.CAPTION_LABELS[isGrid ? 0 : 1], textEditor, start);
                        }
                    } else {
                        // An unresolved record has the object attribute reset over the run's whole
                        // span.
                        long pos2 = run.getStart(doc);
                        clearRange(pos2, pos - pos2);
                    }
                }
            }
            // One RangeEditCommand covers the whole pasted range when recording.
            if (doc.isRecording()) {
                doc.fireCommand(new RangeEditCommand(doc, start, count));
            }
        }
    }

    @Override
    public void onRangeChanged(long start, long count) {
        int kind = 91;
        DoorData sheet = this.target.getDocument();
        if (CellLookup.getValueCount(sheet, 91) == 0) {
            return;
        }
        long pos = start;
        long end = pos + (count > 0 ? count - 1 : 0);
        AttrStyleManager ls = (AttrStyleManager) this.target.getEditor();
        ArrayList objs = new ArrayList();
        ArrayList idxs = new ArrayList();
        while (pos <= end) {
            TextRun run = this.target.getLeafElement(pos);
            pos = run.getEnd(this.target);
            int i = ls.getObjectIndex(run);
            // Each object and its index go into matching positions of the two lists before the
            // slot is emptied, so RestoreObjectsCommand gets both the object and its old index.
            if (i != Integer.MIN_VALUE) {
                if (objs != null) {
                    objs.add(sheet.getEntry(91, i));
                    idxs.add(Integer.valueOf(i));
                }
                sheet.replaceItem(91, i, null);
            }
        }
        // Fired even when no object was found, and without checking whether the document is
        // recording.
        this.target.fireCommand(new RestoreObjectsCommand(objs, idxs, sheet));
    }

    private void clearRange(long offs, long length) {
        new AttributeSet2();
        AttributeSet2 attrs = new AttributeSet2();
        // Applies order Integer.MIN_VALUE over the given span of the target document.
        this.target.getEditor().setOrder(attrs, Integer.MIN_VALUE);
        ((WpDocument) this.target).applyAttributes(offs, length, attrs);
    }
}
