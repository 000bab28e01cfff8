/*
 * Reads and applies bullet and numbering formatting, either for one text editor's selection or for
 * a set of selected shapes that hold text. The constructor used picks the mode: one takes an
 * editor and a style index, and the other takes shapes, sets multiSelect and looks up a document
 * for them. read returns the current state, built from the text shapes (including group children)
 * or from the editor's selection ranges. writeTo flushes pending shape edits, then routes the
 * value to applyStyle for shapes or applyToSheet for the editor, wrapped in update and edit
 * brackets under the undo name "项目符号和编号". A selected index of 0 removes the list, and higher
 * indices map to a level and a sequence in groups of seven.
 */
package app.capture.export;

import app.command2.EditCommandBase;
import app.command2.UndoManager2;
import app.sheet.edit5.ShapeTextOps;
import app.slide.view.SlideEditorPanel;
import app.chart.style2.BorderData;
import app.attrs.AttributeSet2;
import app.attrs.RowSpanElement;
import app.doc.format.BorderUtil;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doors.model.ClipUtils;
import app.shape.draw.SelectionUtil;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextAutoFitter;
import app.shape.draw.TextFormatUtils;
import app.macro.record.support.ActionLogger;
import app.doc.model.DocumentModel;
import app.editor.input.FormatController;
import app.editor.input.TextContent;
import app.dialog.numbering.BorderApplier;
import app.dialog.numbering.CellBinding;
import app.list.format.CellFormatter;
import app.style2.AttrStyleManager;
import app.text.style.AttrStyleManager2;
import game.commonkit.ShapeObjectUtils;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

import java.util.ArrayList;

/**
 * 符号和编号集成/应用器
 */
public class SymbolNumberApplier implements CellBinding {
    /**
     * Editor that receives the formatting in single mode; in shape mode it is the editor found for
     * the shapes. reset sets it to null.
     */
    private TextEditor sheet;
    private DocumentModel sheetInfo;
    /**
     * Style index handed to buildEditState when reading in single mode; it stays -1 only if the
     * shape constructor is used.
     */
    private int index = -1;
    /**
     * Selects the branch taken in read and writeTo; only the shape-array constructor sets it to
     * true.
     */
    private boolean multiSelect;
    private ISolidObject[] objects;
    private AppContext2 app;

    @Override
    public AppContext2 getStyle() { return app; }

    /**
     * The editor and its document are kept only when obj is a TextEditor; otherwise both stay
     * null, and writeTo then returns without doing anything in single mode.
     */
    public SymbolNumberApplier(AppContext2 app, Object obj, int idx) {
        this.app = app;
        this.index = idx;
        if (obj instanceof TextEditor) {
            this.sheet = (TextEditor) obj;
            this.sheetInfo = sheet.getDocument();
        }
    }

    public SymbolNumberApplier(AppContext2 app, ISolidObject[] objs) {
        this.app = app;
        this.objects = objs;
        this.multiSelect = true;
        // Prefers an editor found among the selected shapes and otherwise asks the navigation
        // service for one on the first shape's sheet, so objs must hold at least one element.
        TextEditor sel = SelectionUtil.findDocument(objs);
        if (sel != null) {
            this.sheet = sel;
            this.sheetInfo = sheet.getDocument();
        } else {
            this.sheet = EditorHelper.getNavigationService().getEditor(objs[0].getCellObjectSheet(), 14);
            this.sheetInfo = sheet.getDocument();
        }
    }

    @Override
    public void reset() { this.sheet = null; this.sheetInfo = null; this.objects = null; }

    @Override
    public TextEditor getFormat() { return sheet; }

    /**
     * Passing null makes read fall back to the editor's current selection ranges.
     */
    @Override
    public Object getValue() { return read(null); }

    @Override
    public Object read(long[] ranges) {
        // Shape mode keeps each shape whose data is TextContent, plus the TextContent children of
        // composite shapes; other shapes and null entries are skipped.
        if (multiSelect) {
            int count = objects.length;
            ArrayList temp = new ArrayList();
            for (int c = 0; c < count; c++) {
                ISolidObject obj = objects[c];
                if (obj == null) continue;
                if (obj.getDataByPointer() instanceof TextContent) {
                    temp.add(obj);
                } else if (obj.isComposite()) {
                    ISolidObject[] sub = obj.getSelectedObjects();
                    // A group's own selected children are used first; the whole group is flattened
                    // only when it reports none.
                    if (sub == null) {
                        sub = ShapeObjectUtils.flattenGroupArray(new ISolidObject[]{obj});
                    }
                    if (sub != null) {
                        for (int j = 0; j < sub.length; j++) {
                            if (sub[j] != null && sub[j].getDataByPointer() instanceof TextContent) {
                                temp.add(sub[j]);
                            }
                        }
                    }
                }
            }
            int sz = temp.size();
            // With no text shapes left, an empty BorderData is returned so the caller still
            // receives a value of the usual type.
            if (sz == 0) return createEmptyResult();
            ISolidObject[] objs = new ISolidObject[sz];
            // The raw list is copied into a typed array because buildRunEdit takes ISolidObject[].
            for (int c = 0; c < sz; c++) objs[c] = (ISolidObject) temp.get(c);
            return TextFormatUtils.buildRunEdit(app, objs);
        } else {
            // Null ranges mean the editor's current selection is read.
            if (ranges == null) {
                ranges = sheet.getSelectionRanges();
            }
            return TextFormatUtils.buildEditState(app, sheet, ranges, index);
        }
    }

    private Object createEmptyResult() {
        // Empty result: mode 2 with the empty flag set.
        BorderData bd = new BorderData();
        bd.setMode(2);
        bd.setEmpty(true);
        return bd;
    }

    @Override
    public void write(Object value) { writeTo(value, null); }

    @Override
    public void writeTo(Object value, long[] ranges) {
        // A null value applies nothing, and pending edits are not flushed either.
        if (value == null) return;
        // Pending shape edits are flushed first so the formatting applies to up-to-date content.
        ShapeUtil.flushEdits(app);
        if (multiSelect) {
            applyStyle(objects, value);
        } else {
            if (sheet == null) return;
            FormatController fc = (FormatController) sheet.getController();
            // The change bracket is opened only outside in-place editing and is closed at the end
            // under the same condition.
            if (!app.inPlaceEditing) fc.beginChange(sheet, 0);
            sheet.beginUpdate();
            // With app type 2 during in-place editing, the change is recorded as a compound edit
            // in the presentation's undo manager and the last command is renamed, instead of using
            // the editor's beginEdit and endEdit.
            if (app.getAppType() == 2 && app.inPlaceEditing) {
                app.imagecache.DocumentModel tshc = (app.imagecache.DocumentModel) ShapeUtil.getPresentation(sheetInfo);
                UndoManager2 un = tshc.getViewport().getController();
                if (tshc != null && un != null) {
                    un.addEdit(tshc.getCompoundEdit(sheet));
                    applyToSheet(sheet, value, ranges);
                    un.setEditName(un.getLastCommand(), "项目符号和编号");
                }
            } else {
                // beginEdit and endEdit group the formatting change into one undo step named for
                // bullets and numbering.
                sheet.beginEdit();
                applyToSheet(sheet, value, ranges);
                sheet.endEdit("项目符号和编号");
            }
            sheet.endUpdate();
            if (!app.inPlaceEditing) fc.endChange(sheet, 15);
        }
    }

    /**
     * Applies the chosen style to the whole text of every selected shape, including text children
     * of groups. First it opens an undo step, then it either clears the stored format (index 0) or
     * builds, registers and applies a numbering format. It finishes by naming or closing the edit
     * and refreshing the shapes.
     */
    private void applyStyle(ISolidObject[] objs, Object styleObj) {
        if (styleObj == null) return;
        int celltype = objs[0].getCellObjectSheet().getAppType();
        IShapeMediator drawAgent = app.getShapeMediator();
        BorderData newStyle = null;
        if (styleObj instanceof BorderData) {
            newStyle = (BorderData) styleObj;
        }
        
        int index = newStyle.getSelectedIndex();
        // An index of -1 returns before any undo step is opened.
        if (index == -1) return;

        // Without an active editor, an EditCommandBase over the shapes is added to the undo
        // history; with one, that editor's edit is opened.
        if (EditorHelper.getActiveEditor(app) == null) {
            if (celltype == 2) {
                app.imagecache.DocumentModel tshc = (app.imagecache.DocumentModel) ShapeUtil.getPresentation(sheetInfo);
                tshc.getViewport().getController().addEdit(new EditCommandBase(tshc, objs));
            } else {
                EditorHelper.getNavigationService().getEditor(objs[0].getCellObjectSheet(), 12).addEdit(new EditCommandBase(null, objs), null);
            }
        } else {
            EditorHelper.getActiveEditor(app).beginEdit();
        }
        
        if (index == 0) {
            // The stored first or second format is cleared once, from the first text found, not
            // once per shape.
            boolean uniqueBundle = true;
            for (int i = 0; i < objs.length; i++) {
                SolidContentInterface data = objs[i].getDataByPointer();
                if (data instanceof TextContent) {
                    TextContent tcd = (TextContent) data;
                    DocumentModel bd = tcd.getEditor().getDocument();
                    if (uniqueBundle) {
                        CellFormatter rowfc = (CellFormatter) bd.getHandler(6);
                        // Position 0 clears the first stored format and position 1 clears the
                        // second; any other position clears neither.
                        if (newStyle.getPosition() == 0) rowfc.setFmtFirst(null);
                        if (newStyle.getPosition() == 1) rowfc.setFmtSecond(null);
                        uniqueBundle = false;
                    }
                    // The whole content span is refreshed, then relaid out, refitted and reclipped
                    // so each shape's size matches its text after the bullets are gone.
                    RowSpanElement range = tcd.getContent();
                    CellFormatter.refreshRange(bd, range.getStartPosition(bd), range.getEndPosition(bd));
                    tcd.activeEditor().relayout();
                    TextAutoFitter.adjustTextSize(objs[i], drawAgent.getView(), 2);
                    ClipUtils.refreshClip(objs[i]);
                } else if (objs[i].isComposite()) {
                    ISolidObject[] sub = objs[i].getSelectedObjects();
                    if (sub == null) sub = ShapeObjectUtils.flattenGroupArray(new ISolidObject[]{objs[i]});
                    int subLen = (sub != null ? sub.length : 0);
                    for (int c = 0; c < subLen; c++) {
                        SolidContentInterface subData = sub[c].getDataByPointer();
                        if (subData instanceof TextContent) {
                            TextContent tcd = (TextContent) subData;
                            DocumentModel bd = tcd.getEditor().getDocument();
                            if (uniqueBundle) {
                                CellFormatter rowfc = (CellFormatter) bd.getHandler(6);
                                if (newStyle.getPosition() == 0) rowfc.setFmtFirst(null);
                                if (newStyle.getPosition() == 1) rowfc.setFmtSecond(null);
                                uniqueBundle = false;
                            }
                            RowSpanElement range = tcd.getContent();
                            CellFormatter.refreshRange(bd, range.getStartPosition(bd), range.getEndPosition(bd));
                            tcd.activeEditor().relayout();
                            TextAutoFitter.adjustTextSize(sub[c], drawAgent.getView(), 2);
                            ClipUtils.refreshClip(sub[c]);
                        }
                    }
                }
            }
            // App type 2 names the last undo command and updates the shapes; other types close the
            // edit on sheet under the same name.
            if (celltype == 2) {
                app.imagecache.DocumentModel tshc = (app.imagecache.DocumentModel) ShapeUtil.getPresentation(sheetInfo);
                UndoManager2 un = tshc.getViewport().getController();
                un.setEditName(un.getLastCommand(), "项目符号和编号");
                ShapeTextOps.updateShapes(objs);
            } else {
                sheet.endEdit("项目符号和编号");
            }
        } else {
            // seven numbering styles per level
            int level = 1 + (index - 1) / 7;
            // For example, index 9 gives level 1 + 8/7 = 2 and sequence 2, and index 14 gives
            // level 2 with sequence 7, because a remainder of 0 maps to the last style.
            int sequence = (index % 7) == 0 ? 7 : (index % 7);
            boolean isHang = newStyle.isHanging();
            int pos = newStyle.getPosition();
            boolean useHanging = newStyle.useHanging();
            // A number indent of -1 is treated as 0, so it never forces needRemove below.
            byte numberIndent = (newStyle.getNumberIndent() == -1) ? 0 : newStyle.getNumberIndent();
            boolean needRemove = useHanging;
            
            ParagraphStub nps = new ParagraphStub();
            int styleCount = 1;
            int indentWidth = newStyle.getIndentWidth();
            Paragraph[] bds = new Paragraph[styleCount];
            AttrStyleManager currCsa = (AttrStyleManager) sheetInfo.getEditor();
            Paragraph format = newStyle.getParagraph();
            // The dialog's paragraph is cloned, so resetting the dirty flag and binding styles
            // change the copy and leave the BorderData's own paragraph untouched.
            Paragraph obs = format != null ? (Paragraph) format.clone() : format;
            obs.setDirty(false);
            BorderUtil.bindStyles(currCsa, obs);
            
            // Level 1 uses the paragraph alone. Level 2 first builds the full level formats when
            // needRemove holds and position is 0, then overwrites element 0 with the paragraph.
            if (level == 1) {
                bds[0] = obs;
            } else if (level == 2) {
                if (numberIndent > 0 && isHang) needRemove = true;
                if (needRemove && pos == 0) {
                    bds = BorderApplier.buildLevelFormats(app, currCsa, level, sequence, true);
                }
                bds[0] = obs;
            }
            
            // While a macro is recorded, the numbering is logged with the 1–7 sequence, computed
            // the same way as sequence above.
            if (app.isRecording()) {
                int mc = index % 7;
                int c = mc == 0 ? 7 : mc;
                ActionLogger.logNumbering(sheet, obs, needRemove, indentWidth, (byte) level, c);
            }
            
            nps.setLowNibble((byte) 4);
            // Flag bit 6 is set because exactly one style format is passed.
            nps.setFlagBit6(styleCount == 1);
            nps.setStartIndex(0);
            TextEditor tc = SelectionUtil.findDocument(objs);
            
            boolean b = false;
            // For app type 2, a single shape not already in text editing is put into text editing,
            // and b records this so editing is begun again on that shape at the end.
            if (celltype == 2) {
                app.imagecache.DocumentModel bd = (app.imagecache.DocumentModel) ShapeUtil.getPresentation(sheetInfo);
                if (objs.length == 1 && !bd.getViewport().isTextEditing()) {
                    b = TextFormatUtils.beginTextEditing(objs[0], bd);
                }
                // The format is stored as the first format for level 1 and as the second for any
                // other level.
                CellFormatter rowfc = (CellFormatter) bd.getDocumentState().getHandler(6);
                if (level == 1) {
                    rowfc.setFmtFirst(bds[0]);
                } else {
                    rowfc.setFmtSecond(bds[0]);
                }
            } else {
                CellFormatter af = (CellFormatter) tc.getDocument().getHandler(6);
                if (level == 1) {
                    af.setFmtFirst(bds[0]);
                } else {
                    af.setFmtSecond(bds[0]);
                }
            }
            
            // The style is registered once in the document, and the returned number is reused for
            // every shape's applyRange call.
            int stylenum = CellFormatter.addStyleToSheet(sheetInfo, nps, bds);
            
            // Each text is formatted over its whole span, from its start to its end position, then
            // relaid out, refitted and reclipped.
            for (int i = 0; i < objs.length; i++) {
                SolidContentInterface data = objs[i].getDataByPointer();
                if (data instanceof TextContent) {
                    TextContent tcd = (TextContent) data;
                    TextEditor px = tcd.getEditor();
                    DocumentModel bd = px.getDocument();
                    RowSpanElement span = tcd.getContent();
                    long pos1 = span.getStartPosition(bd);
                    long pos2 = span.getEndPosition(bd);
                    CellFormatter af = (CellFormatter) bd.getHandler(6);
                    af.applyRange(px, pos1, pos2, nps, bds, stylenum);
                    tcd.activeEditor().relayout();
                    TextAutoFitter.adjustTextSize(objs[i], drawAgent.getView(), 2);
                    ClipUtils.refreshClip(objs[i]);
                } else if (objs[i].isComposite()) {
                    ISolidObject[] sub = objs[i].getSelectedObjects();
                    if (sub == null) sub = ShapeObjectUtils.flattenGroupArray(new ISolidObject[]{objs[i]});
                    int subLen = (sub != null ? sub.length : 0);
                    for (int c = 0; c < subLen; c++) {
                        SolidContentInterface subData = sub[c].getDataByPointer();
                        if (subData instanceof TextContent) {
                            TextContent tcd = (TextContent) subData;
                            TextEditor px = tcd.getEditor();
                            DocumentModel bd = px.getDocument();
                            RowSpanElement span = tcd.getContent();
                            long pos1 = span.getStartPosition(bd);
                            long pos2 = span.getEndPosition(bd);
                            CellFormatter af = (CellFormatter) bd.getHandler(6);
                            af.applyRange(px, pos1, pos2, nps, bds, stylenum);
                            tcd.activeEditor().relayout();
                            TextAutoFitter.adjustTextSize(sub[c], drawAgent.getView(), 2);
                            ClipUtils.refreshClip(sub[c]);
                        }
                    }
                }
            }
            
            // App type 2 only renames the last undo command; other types close the edit opened on
            // the editor found for the shapes.
            if (celltype == 2) {
                app.imagecache.DocumentModel tshc = (app.imagecache.DocumentModel) ShapeUtil.getPresentation(sheetInfo);
                UndoManager2 un = tshc.getViewport().getController();
                un.setEditName(un.getLastCommand(), "项目符号和编号");
            } else {
                tc.endEdit("项目符号和编号");
            }
            ShapeTextOps.updateShapes(objs);
            
            CallbackHandler vsa = app.getMainView();
            // Only a slide editor panel's editor view is refreshed, and only when one exists.
            if (vsa instanceof SlideEditorPanel) {
                SlideEditorPanel pnl = (SlideEditorPanel) vsa;
                if (pnl.getEditorView() != null) pnl.getEditorView().refresh();
            }
            
            if (b) {
                app.imagecache.DocumentModel bd = (app.imagecache.DocumentModel) ShapeUtil.getPresentation(sheetInfo);
                IShapeMediator pv = bd.getMediator();
                pv.getView().beginEdit(objs[0]);
            }
            return;
        }
    }

    /**
     * Applies the chosen style to an editor's selection or to the given ranges. Index 0 clears the
     * stored format and removes the list from the selection. Other indices set the level on
     * newStyle, store the paragraph as the first or second format, and pass the formats to
     * applyStyleOrSelection.
     */
    public void applyToSheet(TextEditor textEditor, Object styleObj, long[] ranges) {
        if (styleObj == null) return;
        DocumentModel shc = textEditor.getDocument();
        BorderData newStyle = null;
        if (styleObj instanceof BorderData) {
            newStyle = (BorderData) styleObj;
        }
        int index = newStyle.getSelectedIndex();
        if (index == -1) return;
        // Zero-based level: index 8 gives 7/7 = 1, so level becomes 2.
        int levelNow = (index - 1) / 7;
        CellFormatter fc = (CellFormatter) shc.getHandler(6);
        if (index == 0) {
            if (newStyle.getPosition() == 0) fc.setFmtFirst(null);
            if (newStyle.getPosition() == 1) fc.setFmtSecond(null);
            CellFormatter.removeSelectionList(textEditor);
            return;
        } else {
            int level = 1 + levelNow;
            newStyle.setLevel(level);
            int sequence = (index % 7) == 0 ? 7 : (index % 7);
            boolean isHang = newStyle.isHanging();
            int pos = newStyle.getPosition();
            boolean useHanging = newStyle.useHanging();
            byte numberIndent = (newStyle.getNumberIndent() == -1) ? 0 : newStyle.getNumberIndent();
            boolean needRemove = useHanging;
            int listStyle = newStyle.getListStyle();
            
            ParagraphStub nps = new ParagraphStub();
            int stylenum = 1;
            Paragraph[] bds = new Paragraph[stylenum];
            if (listStyle > -1) {
                bds[0] = (Paragraph) AttrStyleManager2.getAttr(shc.getAttrTable(), 53, listStyle);
            }
            int indentWidth = newStyle.getIndentWidth();
            bds = new Paragraph[stylenum];
            AttrStyleManager currCsa = (AttrStyleManager) shc.getEditor();
            // Unlike applyStyle, the paragraph is not cloned, so setDirty and bindStyles act on
            // the object held by newStyle.
            Paragraph obs = newStyle.getParagraph();
            obs.setDirty(false);
            BorderUtil.bindStyles(currCsa, obs);
            
            if (level == 1) {
                bds[0] = obs;
                fc.setFmtFirst(bds[0]);
            } else if (level == 2) {
                if (numberIndent > 0 && isHang) needRemove = true;
                // Full level formats are built only when needRemove holds and position is 0;
                // element 0 is then replaced by the dialog's paragraph.
                if (needRemove && pos == 0) {
                    bds = BorderApplier.buildLevelFormats(app, currCsa, level, sequence, true);
                }
                bds[0] = obs;
                fc.setFmtSecond(bds[0]);
            }
            
            if (app.isRecording()) {
                int mc2 = index % 7;
                int c = mc2 == 0 ? 7 : mc2;
                ActionLogger.logNumbering(textEditor, obs, needRemove, indentWidth, (byte) level, c);
            }
            
            nps.setLowNibble((byte) 4);
            nps.setFlagBit6(stylenum == 1);
            // needRemove, the style and the ranges all go to applyStyleOrSelection, which applies
            // the format to the editor.
            CellFormatter.applyStyleOrSelection(textEditor, nps, bds, needRemove, 2, newStyle, ranges);
            return;
        }
    }

    /**
     * Fills one attribute set from the style manager for either first-line or other formatting and
     * applies it over each listed range. rangse[0] holds the pair count, and pair c sits at
     * indices 2c (start) and 2c+1 (end). For example, {2, x, 5, 9, 20, 30} formats 4 characters
     * from 5 and 10 characters from 20.
     */
    public static void clearRanges(DocumentModel shc, long[] rangse, boolean isFirstLine) {
        AttrStyleManager currCsa = (AttrStyleManager) shc.getEditor();
        AttributeSet2 styleAttr = new AttributeSet2();
        currCsa.fillAttributes(styleAttr, isFirstLine);
        for (int c = 1; c <= rangse[0]; c++) {
            long start = rangse[2 * c];
            shc.applyAttributes(start, rangse[2 * c + 1] - start, styleAttr);
        }
    }
}
