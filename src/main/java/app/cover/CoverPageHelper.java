/*
 * Inserts, deletes and saves cover pages for the active text editor. insertCoverAt picks a caret
 * position from the selection and the mode, removes older cover content, inserts a break, and
 * picks a template path, which may instead switch the page orientation. It then pastes the
 * template through loadCoverTemplate and buildCoverClip and registers a mark of type 0xe over the
 * pasted span. deleteCoverPage removes the content of each mark of type 0xe, widened back to the
 * preceding form feed. importCoverPage copies the current objects or text into a clip item, pastes
 * it into a new .eio file under the CoverPage directory and saves it, and the static clipping flag
 * is true only while that copy runs.
 */
package app.cover;

import game.commonkit.ChartUtils;
import game.commonkit.DocumentFileKit;
import emo.doors.AttrTable;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.enative.ENativeMethods;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.attrs.AttributeSet2;
import app.attrs.BlockElement;
import app.attrs.CellFormat;
import app.attrs.CellHelper;
import app.barcode.ShapeEditor;
import app.barcode.ShapeLayoutUtil;
import app.comment.CommentBatch;
import app.comment.nav.CommentSorter;
import app.dalsavia.AppState;
import app.doc.layout.DocumentHelper2;
import app.editor.input.ClipSession;
import app.editor.input.DocumentPane;
import app.editor.input.DocumentViewUtils;
import app.editor.input.PageSetupPanel;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.fields.FieldManager;
import app.telriren.ListenerHub;
import app.list.format.CellFormatter;
import app.style2.AttrStyleManager;
import app.style2.ObjectNode;
import app.style2.RevisionTracker;
import app.style2.TextEditUtil;
import g.a9.view.DocumentPanel;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;
import app.text.layout3.Anchor;
import app.text.layout3.LayoutUtils;
import app.format2.PictureObject;
import app.chart.style2.PositionRegistry;
import app.about.TypedValueStore;
import app.shape.JalsaLioShape;
import app.shape.ShapeUtil;
import app.border2.PGTableUtil;
import app.border2.TableHelper;
import app.layout.page.ShapeNode;
import app.run.RunHelper;
import app.format.FormatUtil;
import app.render3.BarcodeData;
import emo.chart.control.ChartControl;
import app.view.text.caret.CaretState;
import app.text.layout3.LayoutElement;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

import java.awt.Cursor;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Holds only static members, and the one mutable field is the public clipping flag.
 */
public class CoverPageHelper {

    /**
     * Mode -1 places the cover at the start of the caret's line and is the only mode that first
     * removes an earlier cover mark, the one named "Cover-1".
     */
    public static void insertCover(AppContext2 context, String path, boolean inside, String name) {
        insertCoverAt(context, path, -1, inside, name);
    }

    /**
     * Mode -1 moves to line start, 1 to document start, 3 to run start, 4 to run end, and 5 to the
     * end of the area; any other value keeps the resolved position. Mode 5 also uses the reverse
     * range call when breaking, and the mode is stored in the new cover mark.
     */
    public static void insertCoverAt(AppContext2 context, String path, int mode, boolean inside, String name) {
        ISolidObject[] sel;

        // Finish any active chart edit first
        ChartControl chartEd = ChartUtils.getSelectedChart(context);
        // A chart being edited is committed before the document text changes under it.
        if (chartEd != null && chartEd.isReady()) {
            chartEd.commitState();
        }

        TextEditor te = EditorHelper.getActiveEditor(context);
        // Without an active editor nothing is changed, not even the cursor.
        if (te == null) return;

        te.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        te.beginEdit();
        te.finishComposition();

        CaretState caret = te.getCaret();
        DocumentModel model = te.getModel();
        long pos = caret.getDot();
        TextRun run = model.getLeafElement(pos);
        // The run under the caret is prepared over its full start and length before any position
        // logic reads the model.
        RunHelper.prepareRun(model, run, run.getStart(model), run.getLength(model));

        if (te.isComposing()) {
            te.setSuppressed(false);
        }

        IShapeMediator med = te.getShapeMediator();
        sel = med.getSelectedObjects();

        // JalsaLio adjustments
        if (sel != null && sel[0].isJalsaLio()) {
            if (sel[0].getObjectType() == 21) {
                pos = 0L;
            } else if (sel[0].getParentObject() instanceof JalsaLioShape) {
                pos = 0L;
            }
            te.getCaret().setPosition(pos);
        }

        // Inline / comment / chart position resolution
        long type = TextEditUtil.getTypeBits(pos);
        // Positions whose type bits compare at or above 0x5000000000000000L are object positions.
        // They become the text position of the first selected object, or of a comment at that
        // spot, or 0 when neither applies. A selected picture or barcode moves the caret to its
        // anchor but still leaves pos at 0.
        if (type >= 0x5000000000000000L) {
            ISolidObject[] sel1 = te.getShapeMediator().getSelectedObjects();
            if (sel1 != null && !SelectionUtil.isInsideJalsaLio(te, type)) {
                pos = ShapeLayoutUtil.getPositionOf(model, sel1[0]);
                te.getCaret().setPosition(pos);
                if (sel1[0].getDataByPointer() instanceof PictureObject
                        || sel1[0].getDataByPointer() instanceof BarcodeData) {
                    pos = 0L;
                }
            } else {
                ISolidObject comment = CommentSorter.findCommentAtPosition(model, pos);
                if (comment != null) {
                    pos = ShapeLayoutUtil.getPositionOf(model, comment);
                    te.getCaret().setPosition(pos);
                } else {
                    pos = 0L;
                }
            }
        }

        // Any type bits still set mean pos is not a plain offset, so it is replaced by the start
        // of the resolved selection.
        if (TextEditUtil.getTypeBits(pos) != 0L) {
            pos = SelectionUtil.resolveSelection(te, pos).getStartPosition(model);
            te.getCaret().setPosition(pos);
        }

        // Adjust position based on mode
        switch (mode) {
            case -1: // line start
                pos = model.getLineStart(pos);
                break;
            case 1: // beginning of document
                pos = 0L;
                break;
            case 3: // start of run
                pos = model.getLeafElement(pos).getStart(model);
                break;
            case 4: { // end of run
                long runEnd = model.getLeafElement(pos).getEnd(model);
                // At the last run of an area the insert goes one before its end. For example, a
                // run end of 120 with an area end of 120 gives 119, while a run end of 80 in that
                // area stays 80.
                pos = runEnd == model.getAreaEnd(runEnd) ? runEnd - 1L : runEnd;
                break;
            }
            case 5: // end of document
                pos = model.getAreaEnd(pos) - 1L;
                break;
            default:
                break;
        }

        PositionRegistry posIndex = model.getPositionRegistry();
        boolean extended = caret.isExtended();
        MarkManager markManager = (MarkManager) model.getHandler(0);
        // Handler 0 is cast to the mark manager, and marks of type 0xe are the cover marks that
        // deleteCoverPage also collects.
        ShapeElement[] coverMarks = markManager.getMarksOfType(0xe);

        // insertPos is the text insertion point. pos is kept apart because it later names where
        // page attributes go and can be forced to 0 on its own.
        long insertPos = pos;

        // Remove existing cover pages before inserting a new one
        if (coverMarks != null && mode == -1) {
            boolean lockWasSet = model.isLocked();
            int markCount = coverMarks.length;
            try {
                if (lockWasSet) {
                    model.setLocked(false);
                }
                for (int i = 0; i < markCount; i++) {
                    if (coverMarks[i].getName().equals("Cover" + mode)) {
                        long start = coverMarks[i].readStart(model);
                        long end = coverMarks[i].readEnd(model);
                        System.out.println("start:" + start + " end: " + end);
                        if (end > start && end >= 0L) {
                            // Removal runs from the document start to the mark's end, not just
                            // over the mark. A mark from 40 to 90 removes 90 characters from
                            // offset 0, and insertPos moves to 0 if it was larger.
                            if (start > 0L) {
                                start = 0L;
                            }
                            if (insertPos > start) {
                                insertPos = start;
                            }
                            te.removeContent(start, end - start, true, true, false);
                        }
                    }
                }
            } catch (Exception e) {
                // lock restored in finally
            } finally {
                model.setLocked(lockWasSet);
            }
        }

        // Determine if inline wrapping attribute should be set
        LayoutElement insertAnchor = LayoutUtils.findLeafAt2(te, pos, false);
        boolean inlineInsert = false;
        // An anchor leaf of type 0x42, or a last-time value of 0 or more, marks the insert as
        // inline. It also sends pos to 0, so resolveCoverFile changes page attributes at the
        // document start.
        if ((insertAnchor != null && insertAnchor.getType() == 0x42) || te.getLastTime() >= 0L) {
            inlineInsert = true;
            pos = 0L;
        }

        CommentBatch batchHolder = null;
        try {
            // If not at line start, insert a break first
            if (insertPos != model.getLineStart(insertPos)) {
                if (mode == 5) {
                    long[] info = new long[4];
                    info[0] = 1L;
                    info[2] = insertPos;
                    info[3] = insertPos;
                    insertPos = FormatUtil.applyRangeReverse(te, info, 3, 0, te.getStyleKey(), false);
                } else {
                    long[] info = new long[4];
                    info[0] = 1L;
                    info[2] = insertPos;
                    info[3] = insertPos;
                    FormatUtil.applyRange(te, info, 3, 0, te.getStyleKey());
                }
                caret.setPosition(insertPos);
                insertPos += 1L;
                pos += 1L;
            }

            // Deselect any selected shapes
            IShapeMediator med2 = te.getShapeMediator();
            if (med2 != null) {
                med2.deSelectAll();
            }

            caret.setPosition(insertPos);
            // A table that begins exactly at the insertion point gets its marks saved and its
            // position stored in a registry slot. The slot is read back after the inserts so the
            // marks can be reattached where the table then starts.
            ShapeNode tableNode = TableHelper.getTableAt(insertPos, model);
            int posIndex2 = 0;
            ArrayList tableMarks = null;

            // If inside a table node, save table mark references
            if (tableNode != null && tableNode.getStartOffset() == insertPos
                    && EditorHelper.isGroupG(te.getTypeCode()) && DocumentHelper2.hasComponentAt(0, model)) {
                tableMarks = markManager.getMarksAt(insertPos);
                posIndex2 = model.getPositionRegistry().addPosition(insertPos, true);
            }

            long afterInsert;
            if (mode == 5) {
                long[] info = new long[4];
                info[0] = 1L;
                info[2] = insertPos;
                info[3] = insertPos;
                insertPos = FormatUtil.applyRangeReverse(te, info, 3, 0, te.getStyleKey(), false);
                afterInsert = insertPos;
            } else {
                long[] info = new long[4];
                info[0] = 1L;
                info[2] = insertPos;
                info[3] = insertPos;
                // afterInsert is the position returned by the second break. The table check and
                // the extra newline below are keyed to it.
                afterInsert = FormatUtil.applyRange(te, info, 3, 0, te.getStyleKey());
            }

            // Resolve the cover template file
            String coverFile = resolveCoverFile(path, inside, name, model, pos, insertPos);

            // Refresh tables if needed
            if (PGTableUtil.hasTableSupport(context)) {
                PGTableUtil.refreshTables(te, false);
            }

            // Handle table after insert position
            ShapeNode nextTable = TableHelper.getTableAt(afterInsert + 1L, model);
            // When a table follows right after the break, a newline is inserted with the
            // "InsertCoverPage" marker set only for that call. The newline is then given format
            // ranges and an attribute set whose first value is -9.
            if (nextTable != null) {
                model.setMarker("InsertCoverPage", true);
                model.insertString(afterInsert, "\n", null);
                model.setMarker("InsertCoverPage", null);
                CellFormatter fmt = (CellFormatter) model.getHandler(6);
                long[] fmtRange = new long[4];
                fmtRange[0] = 1L;
                fmtRange[2] = afterInsert;
                fmtRange[3] = afterInsert;
                fmt.applyRanges(fmtRange, false);

                short[] tempValues = new short[3];
                tempValues[0] = -9;
                AttributeSet2 tempAttr = new AttributeSet2(tempValues);
                model.applyAttributes(afterInsert, 1L, tempAttr);
            }

            // Restore table marks
            if (tableMarks != null) {
                long tablePos = model.getPositionRegistry().getPosition(posIndex2);
                for (int j = 0; j < tableMarks.size(); j++) {
                    ShapeElement elem = (ShapeElement) tableMarks.get(j);
                    // Zero-length marks are moved to the table's current position before every
                    // saved mark is attached there.
                    if (elem.readStart(model) == elem.readEnd(model)) {
                        elem.moveTo(tablePos, model);
                    }
                    elem.attachTo(tablePos, model);
                }
            }
            posIndex.removePosition(posIndex2);

            // Apply inline wrapping style if needed
            if (inlineInsert) {
                AttributeSet2 wrapAttr = new AttributeSet2();
                ((AttrStyleManager) model.getStyleManager()).setCellAttr(wrapAttr, null);
                model.applyAttributes(insertPos, 1L, wrapAttr);
            }

            short[] borderValues = new short[3];
            borderValues[0] = -9;
            AttributeSet2 borderAttr = new AttributeSet2(borderValues);
            model.applyAttributes(insertPos, 1L, borderAttr);

            caret.setPosition(insertPos);
            // This slot tracks the character after the insertion point, so after the paste it
            // marks the end of the inserted template. The run lookup, the cover mark and the field
            // update all read it, and it is freed afterwards.
            int tempNodeIndex = posIndex.addPosition(insertPos + 1L, true);

            // Paste the cover template and get its paragraph attributes
            AttributeSet2 coverAttrs = loadCoverTemplate(te, coverFile, 1);
            int appMode = context.getOptions().getMode();
            // In application mode 1 the template path is stored under keys 0x13 (19) and 5 of the
            // root data. getCoverName reads that same pair, and deleteCoverPage clears it.
            if (appMode == 1) {
                CellHelper.setValue(model, model.getRootData(), 0x13, 5, coverFile);
            }

            // Apply style to the inserted run
            if (coverAttrs != null) {
                // The run just before the tracked end is the last pasted run, and it takes the
                // attributes copied from the template's final run.
                TextRun newRun = model.getLeafElement(posIndex.getPosition(tempNodeIndex) - 1L);
                model.applyAttributes(newRun.getStart(model), newRun.getLength(model), coverAttrs);
            }

            // Register cover page mark spanning from insertPos to end of temp node
            markManager.addCoverMark(insertPos, posIndex.getPosition(tempNodeIndex), mode);

            // Update fields for the cover text portion
            FieldManager fieldMgr = (FieldManager) model.getHandler(5);
            long endFieldPos = posIndex.getPosition(tempNodeIndex);
            int[] fieldTypes = new int[]{0x4c, 0x50};
            // Only fields of the two listed types inside the cover span are updated.
            fieldMgr.updateRange(insertPos, endFieldPos, fieldTypes);

            posIndex.removePosition(tempNodeIndex);

            te.refresh();
            if (batchHolder != null) {
                batchHolder.release();
            }
        } finally {
            if (batchHolder != null) {
                batchHolder.dispose(false);
            }
            // The caret and its extended state are restored to the insertion point even when an
            // insert step throws.
            caret.restore(insertPos, extended);
        }

        // Force layout update
        DocumentPanel docPanel = SelectionUtil.findDocumentPanel(te);
        if (docPanel != null) {
            // The panel is laid out again straight away so the new cover pages show before the
            // status message and the relayout request.
            docPanel.getLayout().layoutContainer(docPanel);
        }

        te.postStatus("插入封面");
        DocumentViewUtils.triggerRelayout(te);
        ChartUtils.bringChartEditorToFront(context);
    }

    /**
     * Returns the template path to use. Outside the "Regular" folder a template with
     * the given name is looked up in the sibling folder; if none exists, the page
     * setup at start is changed instead.
     */
    private static String resolveCoverFile(String path, boolean inside, String name,
                                            DocumentModel model, long start, long pos) {
        // houseForm is the page orientation read from the dash pattern of the run at pos. Document
        // modes 3 and 4 force it to 1.
        TextRun run = model.getLeafElement(pos);
        AttributeSet2 attrs = new AttributeSet2();
        CellFormat fmt = model.getStyleManager();
        short[] pattern = fmt.getDashPattern(run);
        int houseForm = fmt.getPageOrientation(pattern);

        byte insertMode = (byte) fmt.getDocumentMode((CellRef) model);
        boolean isSpecialMode = insertMode == 3 || insertMode == 4;
        if (isSpecialMode) {
            houseForm = 1;
        }

        // == binds tighter than ^, so this is inside XOR (houseForm == 0). The search runs when,
        // for example, inside is true with houseForm 1, or inside is false with houseForm 0.
        if (inside ^ houseForm == 0) {
            String coverFileDir = path.substring(0, path.lastIndexOf(File.separator));
            boolean search = true;

            // A template in a "Regular" folder is returned as given. Built_in and Built_horPage
            // swap with each other, and any other folder is searched as it is.
            if (coverFileDir.endsWith("Regular")) {
                search = false;
            } else if (coverFileDir.endsWith("Built_in")) {
                coverFileDir = coverFileDir.replace("Built_in", "Built_horPage");
            } else if (coverFileDir.endsWith("Built_horPage")) {
                coverFileDir = coverFileDir.replace("Built_horPage", "Built_in");
            }

            if (search) {
                File[] files = new File(coverFileDir).listFiles();
                boolean noFile = true;
                if (files != null) {
                    // The first listed file whose name starts with name wins. listFiles gives no
                    // set order, so between several matches the choice is not fixed.
                    for (int fi = 0; fi < files.length; fi++) {
                        if (files[fi].getName().startsWith(name)) {
                            path = files[fi].getAbsolutePath();
                            noFile = false;
                            break;
                        }
                    }
                }

                // With no matching template, the same path is kept and the orientation at start is
                // flipped: 0 becomes 1 and 1 becomes 0. The four margins are carried onto the
                // flipped pattern, and page width and height are copied onto the outline pattern,
                // before both are applied to one character.
                if (noFile) {
                    short[] mirrorValues = new short[pattern.length];
                    float marginTop = fmt.getTopMargin(pattern);
                    float marginBottom = fmt.getBottomMargin(pattern);
                    float marginLeft = fmt.getLeftMargin(pattern);
                    float marginRight = fmt.getRightMargin(pattern);
                    int inverted = (houseForm + 1) % 2;
                    mirrorValues = fmt.setPageOrientation(pattern, inverted);
                    mirrorValues = fmt.setTopMargin(mirrorValues, marginTop);
                    mirrorValues = fmt.setMarginBottom(mirrorValues, marginBottom);
                    mirrorValues = fmt.setLeftMargin(mirrorValues, marginLeft);
                    mirrorValues = fmt.setRightMargin(mirrorValues, marginRight);

                    short[] outlinePattern = fmt.getOutlinePattern(run);
                    short[] outlineValues = new short[outlinePattern.length];
                    System.arraycopy(outlinePattern, 0, outlineValues, 0, outlinePattern.length);
                    float bottom = fmt.getPageHeight(outlinePattern);
                    outlineValues = fmt.setPageHeight(fmt.setPageWidth(outlineValues,
                            fmt.getPageWidth(outlinePattern)), bottom);

                    fmt.setDashPattern(attrs, mirrorValues);
                    fmt.setOutlinePattern(attrs, outlineValues);
                    model.applyAttributes(start, 1L, attrs);
                }
                return path;
            }
        }

        return path;
    }

    /**
     * Opens the cover template, pastes its content into the editor and returns
     * the paragraph attributes for the inserted cover.
     */
    private static AttributeSet2 loadCoverTemplate(TextEditor editor, String coverPath, int mode) {
        // Only the first field name of the opened template is used as the root name. With no
        // names, nothing is pasted and null is returned.
        Document2 coverDoc = AppState.openDocument(editor.appContext, coverPath, false);
        String[] coverNames = ListenerHub.getFieldNames(coverDoc);
        AttributeSet2 attrs = null;
        if (coverNames != null && coverNames.length > 0) {
            attrs = buildCoverClip(editor, coverDoc, coverNames[0], mode);
        }
        // The configuration refresh runs only when the template document was opened.
        if (coverDoc != null) {
            coverDoc = null;
            editor.appContext.getConfig().refresh();
        }
        return attrs;
    }

    /**
     * Copies the content of the named template root into the editor and returns
     * attributes taken from the template's last paragraph.
     */
    private static AttributeSet2 buildCoverClip(TextEditor editor, Document2 coverDoc,
                                                String rootName, int mode) {
        DoorData coverRoot = null;
        if (coverDoc != null) {
            // A missing document or root name yields null, so insertCoverAt skips applying run
            // attributes.
            coverRoot = coverDoc.findRoot(rootName, 1);
        }
        if (coverRoot == null) {
            return null;
        }

        DocumentModel coverModel = ListenerHub.openDocument(coverRoot);
        AttrStyleManager styleMgr = (AttrStyleManager) coverModel.getStyleManager();
        // A template whose layout type is not 0 is set to 0 before its content is copied.
        if (styleMgr.getLayoutType((CellRef) coverModel) != 0) {
            AttributeSet2 attrs = new AttributeSet2();
            styleMgr.setLayoutType(attrs, 0);
            coverModel.setDocumentAttributes(attrs, false);
        }

        // Set tracking based on mode
        if (mode == 2) {
            RevisionTracker.setTrackingFor(coverModel, true);
        } else if (mode == 3) {
            RevisionTracker.setTrackingFor(coverModel, false);
        }

        ClipItem clipItem = coverDoc.getOwner().getClipBoard().createClipItem(coverDoc.getOwner());
        long docStart = 0L;
        long docEnd = coverModel.getAreaEnd(0L);
        // The template's whole area, from 0 to its end, is copied into a clip item from the
        // owner's clipboard.
        coverModel.pasteClip(docStart, docEnd, clipItem);

        // An empty target document takes over the template's attribute table entry
        DocumentModel targetModel = editor.getModel();
        // Only a target whose area ends at 1 takes the template's attribute table entry. The entry
        // is combined across both documents and replaces the target's attributes before the paste.
        if (hasSinglePage(targetModel)) {
            int combined = AttrTable.combineAttributes(coverModel.getDocument(), targetModel.getDocument(), 268435467,
                    coverModel.getIndex(), coverModel.getRootData().size());
            AttributeSet2 tblAttrs = new AttributeSet2(targetModel.getDocument().getAttributes(268435467, combined));
            targetModel.replaceAttributes(tblAttrs);
        }

        // The paste happens after the attribute takeover, so the pasted text is placed under the
        // replaced attributes.
        ClipSession.ClipHelper.pasteItem(editor, clipItem, null);
        editor.refresh();

        // Determine the attributes to return based on the cover model's last run
        TextRun lastRun = coverModel.getLeafElement(coverModel.getAreaEnd(0L));
        AttributeSet2 resultAttrs = null;
        if (lastRun != null) {
            // Style index, alignment, dash pattern, hidden flag, offset and the later metrics are
            // copied from the template's last run. The lock flag is set only when the target run
            // is not locked, and writing mode is forced to 0.
            resultAttrs = new AttributeSet2();
            DocumentModel updatedTarget = editor.getModel();
            TextRun updatedRun = updatedTarget.getLeafElement(updatedTarget.getAreaEnd(0L));
            CellFormat srcFmt = coverModel.getStyleManager();
            CellFormat dstFmt = updatedTarget.getStyleManager();

            dstFmt.setStyleIndex(resultAttrs, srcFmt.getStyleIndex(lastRun));
            dstFmt.setFontAlignment(resultAttrs, srcFmt.getFontAlignment(lastRun));
            dstFmt.setDashPattern(resultAttrs, srcFmt.getDashPattern(lastRun));

            boolean locked = dstFmt.isAttrLocked(updatedRun);
            if (!locked) {
                dstFmt.setAttrLocked(resultAttrs, true);
            }

            dstFmt.setHidden(resultAttrs, srcFmt.isHidden(lastRun));
            dstFmt.setOffset(resultAttrs, srcFmt.getOffset(lastRun));

            // Font name, family, style and variant come from the template only where the target's
            // last run has no value of its own.
            Object fontName = dstFmt.getFontName(updatedRun);
            if (fontName == null) {
                dstFmt.setFontName(resultAttrs, srcFmt.getFontName(lastRun));
            }
            Object fontFamily = dstFmt.getFontFamily(updatedRun);
            if (fontFamily == null) {
                dstFmt.setFontFamily(resultAttrs, srcFmt.getFontFamily(lastRun));
            }
            Object fontStyle = dstFmt.getFontStyle(updatedRun);
            if (fontStyle == null) {
                dstFmt.setFontStyle(resultAttrs, srcFmt.getFontStyle(lastRun));
            }
            Object fontVariant = dstFmt.getFontVariant(updatedRun);
            if (fontVariant == null) {
                dstFmt.setFontVariant(resultAttrs, srcFmt.getFontVariant(lastRun));
            }

            dstFmt.setChildRecord(resultAttrs, srcFmt.getChildRecord(lastRun));

            // Underline, scale and skew are copied only when the target's last run is not
            // underlined.
            boolean underlined = dstFmt.isUnderlined(updatedRun);
            if (!underlined) {
                dstFmt.setUnderlined(resultAttrs, srcFmt.isUnderlined(lastRun));
                dstFmt.setScaleX(resultAttrs, srcFmt.getScaleX(lastRun));
                dstFmt.setScaleY(resultAttrs, srcFmt.getScaleY(lastRun));
                dstFmt.setSkewX(resultAttrs, srcFmt.getSkewX(lastRun));
                dstFmt.setSkewY(resultAttrs, srcFmt.getSkewY(lastRun));
            }

            dstFmt.setShadowList(resultAttrs, srcFmt.getShadowList(lastRun));
            dstFmt.setDescentRatio(resultAttrs, srcFmt.getDescentRatio(lastRun));
            dstFmt.setLeadingRatio(resultAttrs, srcFmt.getLeadingRatio(lastRun));
            dstFmt.setAutoKerning(resultAttrs, srcFmt.isAutoKerning(lastRun));
            dstFmt.setCompression(resultAttrs, srcFmt.getCompression(lastRun));
            dstFmt.setStretch(resultAttrs, srcFmt.getStretch(lastRun));
            dstFmt.setWeight(resultAttrs, srcFmt.getWeight(lastRun));
            dstFmt.setGlyphIndex(resultAttrs, srcFmt.getGlyphIndex(lastRun));
            dstFmt.setGlyphCount(resultAttrs, srcFmt.getGlyphCount(lastRun));
            dstFmt.setWritingMode(resultAttrs, 0);
        }

        return resultAttrs;
    }

    /**
     * Returns true if the document's end offset is 1.
     */
    private static boolean hasSinglePage(DocumentModel model) {
        // buildCoverClip uses this check to decide whether the target takes the template's
        // attribute table entry.
        long end = model.getAreaEnd(0L);
        return end == 1L;
    }

    /**
     * Removes each cover mark's content and keeps the caret and object selection in step. The
     * editor must be a DocumentPane, because it is cast when popups are hidden.
     */
    public static void deleteCoverPage(TextEditor editor) {
        editor.beginEdit();
        editor.finishComposition();
        CommentBatch batch = null;

        try {
            DocumentModel model = editor.getModel();
            PositionRegistry posReg = model.getPositionRegistry();
            CaretState caret = editor.getCaret();
            long pos = caret.getDot();
            long selType = TextEditUtil.getTypeBits(pos);
            long endPos = -1L;
            boolean resetCaret = false;

            // For block positions with type bits 0x3000000000000000L or 0x4000000000000000L,
            // endPos is the block offset of the node at the start or at the end. It is later
            // tested against each cover span.
            if (selType == 0x4000000000000000L || selType == 0x3000000000000000L) {
                endPos = ((BlockElement) (selType == 0x3000000000000000L
                        ? model.getNodeAtStart(pos)
                        : model.getNodeAtEnd(pos))).getBlockOffset(model);
            }

            IShapeMediator med = editor.getShapeMediator();
            ISolidObject[] selection = med.getSelectedObjects();
            med.deSelectAll();

            // The extended state doubles as the flag passed when positions are registered and when
            // the caret is restored or mapped to view.
            boolean noLayoutRequest = caret.isExtended();
            ShapeElement[] coverMarks = ((MarkManager) model.getHandler(0)).getMarksOfType(0xe);
            boolean done = false;

            if (coverMarks != null && coverMarks.length > 0) {
                long markStart = 0L;
                // The caret position is kept in a registry slot so it follows the removals. The
                // slot is re-added each pass because a caret inside a mark is reset to 0 first.
                int savedIdx = posReg.addPosition(pos, noLayoutRequest);
                boolean wasLocked = model.isLocked();

                try {
                    int count = coverMarks.length;
                    for (int i = 0; i < count; i++) {
                        markStart = coverMarks[i].readStart(model);
                        long markEnd = coverMarks[i].readEnd(model);

                        if (pos > markStart && pos < markEnd) {
                            pos = 0L;
                        }
                        if (endPos > markStart && endPos < markEnd) {
                            resetCaret = true;
                        }

                        posReg.removePosition(savedIdx);
                        savedIdx = posReg.addPosition(pos, noLayoutRequest);

                        // Extend the range back to the preceding page break
                        if (markStart != 0L) {
                            // The start walks back until it reaches a form feed or offset 0, and
                            // the form feed is included in the removal. For example, a mark from
                            // 50 to 200 with a form feed at 47 removes 153 characters from 47.
                            while (markStart != 0L && model.getCharAt(markStart) != '\f') {
                                markStart--;
                            }
                        }

                        if (wasLocked) {
                            model.setLocked(false);
                        }

                        editor.removeContent(markStart, markEnd - markStart, true, true, false);

                        int appMode = editor.getContext().getOptions().getMode();
                        if (appMode == 1) {
                            CellHelper.setValue(model, model.getRootData(), 0x13, 5, null);
                        }
                    }
                } finally {
                    // The lock is lifted inside each pass but put back only once, after all marks
                    // are handled or one throws.
                    model.setLocked(wasLocked);
                }
                done = true;

                pos = posReg.getPosition(savedIdx);
                // markStart here belongs to the last mark handled. It becomes the caret position
                // when an object selection is gone after deletion, or when a block end lay inside
                // a removed span.
                if (selType >= 0x5000000000000000L) {
                    if (editor.getShapeMediator().getSelectedObjects() == null) {
                        pos = markStart;
                    }
                } else if ((selType == 0x4000000000000000L || selType == 0x3000000000000000L) && resetCaret) {
                    pos = markStart;
                }

                boolean reselect = true;
                // Earlier selected objects are selected again. The caret is restored only when
                // there was no such selection, since selecting clears reselect.
                if (selection != null && selection.length > 0) {
                    for (int j = 0; j < selection.length; j++) {
                        med.select(selection[j], false);
                        if (reselect) {
                            reselect = false;
                        }
                    }
                }

                if (reselect) {
                    caret.restore(pos, noLayoutRequest);
                }

                posReg.removePosition(savedIdx);
                ((DocumentPane) editor).hideLayoutButton();
                ((DocumentPane) editor).hidePopups();
                ChartUtils.bringChartEditorToFront(editor.getContext());
            }

            editor.postStatus("删除封面");
            editor.refresh();
            // Scrolling happens only when marks were removed and the position maps to a visible
            // rectangle.
            if (editor.modelToView(pos, noLayoutRequest) != null && done) {
                editor.scrollRectToVisible(editor.modelToView(pos, noLayoutRequest));
            }
        } finally {
            if (batch != null) {
                batch.dispose(false);
                batch.release();
            }
        }
        // The view update runs even when no cover mark existed.
        editor.getActionHandler().updateView(editor, 0xf);
    }

    /**
     * True only while importCoverPage copies the editor range into its clip item, and reset in a
     * finally block.
     */
    public static boolean clipping = false;

    /**
     * Nothing happens when the file is missing. Otherwise the preview cache image, if it exists,
     * is removed through the native call before the file itself.
     */
    public static void deleteCoverFile(AppContext2 context, String imagePath) {
        File coverFile = new File(imagePath);
        if (coverFile.exists()) {
            File cacheFile = AppState.getPreviewFile(context, coverFile);
            if (cacheFile != null && cacheFile.exists()) {
                ENativeMethods.deleteImageByImg(cacheFile.getAbsolutePath());
            }
            coverFile.delete();
        }
    }

    public static void showCoverDialog(AppContext2 context) {
        NewCoverDialog dialog = new NewCoverDialog(context, true);
        // The import runs only when the dialog reports OK, using its name and category.
        if (dialog.isOK()) {
            importCoverPage(context, dialog.getCoverName(), dialog.getCategoryIndex());
        }
    }

    public static void importCoverPage(AppContext2 context, String coverName, int category) {
        if (coverName == null) return;

        TextEditor editor = EditorHelper.getActiveEditor(context);
        ISolidObject[] selected = ((ShapeEditor) editor.getShapeMediator()).getSelectedObjects();

        // With no selected objects, the import needs selection data whose first entry is at most
        // 1.
        if (selected == null && (editor.getSelectionData() == null
                || editor.getSelectionData()[0] > 1L)) {
            return;
        }

        long[] range = null;
        if (selected != null) {
            // Range layout: [0] and [1] are the first index and one past the last in the layout
            // cache, with -1 meaning unset. [2] counts the objects still to fit, and [3] and [4]
            // are the anchor bounds found on the first object.
            range = new long[5];
            range[0] = -1L;
            range[1] = -1L;
            range[2] = selected.length;

            for (int i = 0; i < selected.length; i++) {
                if (selected[i] == null) {
                    continue;
                }

                if (ShapeUtil.isGraphicObjectType(selected[i])) {
                    range = expandCoverRange(editor, range, selected[i]);
                } else if (selected[i].getDataByPointer() instanceof TextContent) {
                    if (!((TextContent) selected[i].getDataByPointer()).isEditing()) {
                        range = expandCoverRange(editor, range, selected[i]);
                    }
                } else if (selected[i].getDataByPointer() instanceof PictureObject) {
                    if (!((PictureObject) selected[i].getDataByPointer()).isEditing()) {
                        range = expandCoverRange(editor, range, selected[i]);
                    }
                } else if (selected[i].getObjectType() == 22) {
                    if (!selected[i].isEditing()) {
                        range = expandCoverRange(editor, range, selected[i]);
                    }
                } else if (selected[i].isOrganization() || selected[i].getNodeType() != 0) {
                    JalsaLioShape artShape = null;
                    if (selected[i] instanceof JalsaLioShape) {
                        artShape = (JalsaLioShape) selected[i];
                    } else if (selected[i].getParentObject() instanceof JalsaLioShape) {
                        artShape = (JalsaLioShape) selected[i].getParentObject();
                    }
                    if (artShape != null) {
                        range = expandCoverRange(editor, range, artShape);
                    }
                }

                // A negative count means an object fell outside the first anchor, so the loop
                // stops and keeps the range built so far.
                if (range[2] < 0L) {
                    break;
                }
            }
        }

        // When no object gave a start index, the plain text selection is copied instead.
        if (range == null || range[0] < 0L) {
            range = new long[2];
            range[0] = editor.getSelectionStart();
            range[1] = editor.getSelectionEnd();
        }

        ClipItem clip = context.getClipBoard().createClipItem(context);

        try {
            clipping = true;
            // pasteClip here takes a start and a length, and copies that range of the editor model
            // into the clip.
            editor.getModel().pasteClip(range[0], range[1] - range[0], clip);
        } finally {
            clipping = false;
        }

        AppState appState = new AppState(context);
        String subDir = "";

        // Category 1 and 2 pick their own folder, and every other value uses the suffix folder.
        if (category == 1) {
            subDir = ActionTarget.parser;
        } else if (category == 2) {
            subDir = ActionTarget.secondaryFolder;
        } else {
            subDir = ActionTarget.suffix;
        }

        File coverDir = new File(getCoverPageDir(context) + File.separator + subDir);
        if (!coverDir.exists() && !coverDir.isDirectory()) {
            DocumentFileKit.ensureDirectory(coverDir.getAbsolutePath());
        }

        File coverFile = new File(coverDir + File.separator + coverName + ".eio");
        coverFile.exists();

        // Normal.eit in the install directory is prepared before the new cover file is opened.
        AppState.prepareTemplate(context.getDocumentManager().getInstallDir() + File.separator + "Normal.eit");

        Document2 newDoc = appState.openFile(coverFile, 1);
        // Each failed lookup returns early. The clip has already been built by then, and nothing
        // is saved.
        if (newDoc == null) return;
        newDoc.setCellData(600001, 1, 16, true);

        DoorData rootData = DocumentFileKit.findDefaultDocument(newDoc);
        if (rootData == null) return;

        DocumentModel docModel = EditorHelper.getNavigationService().getDocument(rootData);
        if (docModel == null) return;

        TextEditor newEditor = EditorHelper.getNavigationService().getEditor(docModel);
        if (newEditor == null) return;

        // The clip's assistant node, when present, has its flags cleared before the clip is pasted
        // into the new document.
        ObjectNode attrs = (ObjectNode) clip.getAssistant();
        if (attrs != null) {
            attrs.setFlagTAll(false);
        }

        ClipSession.ClipHelper.pasteItem(newEditor, clip, null);

        Vector<TypedValueStore> settingsList = new Vector<>();
        PageSetupPanel panel = new PageSetupPanel(newEditor, null);
        panel.loadCurrentRange();

        TypedValueStore settings = panel.getSettings();
        // Category 2 writes 0 to setting 0x11d and others write 1, before the panel settings are
        // applied to the new editor.
        settings.setBoolean(2, true);

        if (category == 2) {
            settings.setInt(0x11d, 0);
        } else {
            settings.setInt(0x11d, 1);
        }

        double marginTop = settings.getDouble(0x201);
        double marginBottom = settings.getDouble(0x200);
        settings.setDouble(0x201, marginTop);
        settings.setDouble(0x200, marginBottom);

        settingsList.add(settings);
        newEditor.getActionHandler().applyPanels(newEditor, settingsList);

        try {
            // The file is saved with an empty string argument, and a save failure does not stop
            // the close.
            appState.saveDocument(coverFile, newDoc, "", 1, 1, false);
        } catch (Exception e) {
            // Save failed silently
        }

        // suppressRecent is raised only around the close call and lowered again afterwards.
        AppState.suppressRecent = true;
        newDoc.close();
        AppState.suppressRecent = false;
    }

    /**
     * Builds or widens the index range kept in info for importCoverPage. A position that cannot be
     * fitted sets [2] to -1, which ends the caller's loop.
     */
    private static long[] expandCoverRange(TextEditor editor, long[] info, ISolidObject object) {
        long[] result = info;

        // On the first call the object's cache index becomes [0], with [1] one past it. The anchor
        // at that index then gives the bounds [3] and [4] that later objects must fall within.
        if (result[0] == -1L && result[1] == -1L) {
            result[0] = editor.getModel().getLayoutCache().indexOf(object.getPositionID());
            result[1] = result[0] + 1L;

            // An object not in the index table takes its range from its JalsaLio parent, with the
            // range reset to unset first.
            if (result[0] < 0L) {
                Object parent = object.getParentObject();
                if (parent instanceof JalsaLioShape) {
                    result[1] = -1L;
                    result[0] = -1L;
                    result = expandCoverRange(editor, result, (JalsaLioShape) parent);
                }
            }

            if (result[0] >= 0L) {
                DocumentModel model = editor.getModel();
                Anchor rsel = LayoutUtils.getFirstAt(editor, result[0]);
                result[3] = rsel.getStart(model);
                result[4] = rsel.getEnd(model);
            }
        } else {
            // oldLen is the remaining count from [2]. An object missing from the cache is measured
            // through its JalsaLio parent when it has one.
            int oldLen = (int) result[2];
            long pos = editor.getModel().getLayoutCache().indexOf(object.getPositionID());

            if (pos < 0L) {
                Object parent = object.getParentObject();
                if (parent instanceof JalsaLioShape) {
                    return expandCoverRange(editor, result, (JalsaLioShape) parent);
                }
            }

            if (pos >= result[3] && pos <= result[4]) {
                // Example with [0]=10, [1]=11 and [2]=3: position 12 lies in 11..13, so [2]
                // becomes 3-12+11=2 and [1] becomes 13. Position 9 instead meets the second test,
                // giving [2]=3-10+9=2 and [0]=9. Any other in-bounds position only lowers [2] by
                // one.
                if (pos >= result[1] && pos <= (result[1] - 1L) + oldLen) {
                    result[2] = oldLen - pos + result[1];
                    result[1] = pos + 1L;
                } else if (pos <= result[0] && pos + oldLen >= result[0]) {
                    result[2] = oldLen - result[0] + pos;
                    result[0] = pos;
                } else {
                    result[2] -= 1L;
                }
            } else {
                result[2] = -1L;
            }
        }

        return result;
    }

    public static String getCoverPageDir(AppContext2 ctx) {
        // Cover templates live in a CoverPage folder under the directory returned for -1.
        return ctx.getDocumentManager().getDirectory(-1) + File.separator + "CoverPage";
    }

    public static String getCoverName(TextEditor editor) {
        DocumentModel model = editor.getModel();
        // Reads the template path that insertCoverAt stores under 0x13 and 5 in application mode
        // 1, and returns null once deleteCoverPage has cleared it.
        return (String) ((AttrStyleManager) model.getStyleManager()).getAttributeValue(model.getRootData(), 19, 5);
    }
}
