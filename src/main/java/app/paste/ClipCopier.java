/*
 * Builds clipboard items for copy and cut in a slide editor: text ranges, selected shapes, whole
 * slides, and slide layouts with their masters. copySelection is the entry point. It reads the
 * panel's view type, finds the active text editor or the selected objects, and routes to
 * buildRangeItem, copyObjects, buildSlideItem (through copyItems or copyLineRange) or
 * buildFormatItem. It then sets HTML delay-load flavors and adds the clip to the clipboard when
 * the static addClipFlag allows. The shape, slide and layout builders copy source records into the
 * clip's own data binder at the table index equal to the source's size, and give each copied
 * element a 7-int root row. A flag of 1 marks a cut, and the source is removed after the clip is
 * built.
 */
package app.paste;

import app.editor.input.clip.ClipHelper;
import emo.chart.control.ChartControl;
import game.commonkit.CellAttributes3;
import game.commonkit.DocumentFileKit;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.image.ImageSaver;
import emo.doors.AttrTable;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.doors.WorkbookDocument;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import app.chart.style.AssistantItem;
import app.chart.style.ClipAssistant;
import app.chart.style.ColorPalette;
import app.doc.border.BorderUtil;
import app.attrs.RowSpanElement;
import app.text.run.DoorShape;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextAutoFitter;
import app.shape.draw.TextFormatUtils;
import app.editor.input.ClipSession;
import app.editor.input.DocumentPane;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.barcode.ShapeLayoutUtil;
import app.style2.AttrStyleManager;
import app.style2.ObjectNode;
import app.style2.RangeOps;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.object.data.PropertyRecord;
import app.shape.edit.ShapeUtils;
import app.settings.common.FeatureSwitch;
import app.clip.paste.CellGrid;
import app.assistant.ItemAssistant;
import app.sheet.edit5.AttrApplier;
import app.slide.edit.SlideShapeUtil;
import app.imagecache.DocumentModel;
import app.slide.layout.GridKey;
import app.slide.model.layout.PageMaster;
import app.slide.layout.PresentationSlide;
import app.slide.layout.ShapeCollection;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.slide.view.EditMediator;
import app.slide.view.SlideEditorPanel;
import app.slide.view.SlideView2;
import app.view.text.caret.CaretState;
import app.attrs.TextDocument;
import app.doc.model.TextRun;
import app.dispatch.Handler2;
import app.view.layout.ContentEditor;
import sheet.edit.ActionList;
import app.sheet.paste.ClipItemFactory;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JComponent;

public final class ClipCopier
{
    /**
     * These match the flag values the copy methods test: 1 makes the item a cut (setCut(flag ==
     * 1)) and removes the source after copying, and 0 keeps it; copyObjects also treats -1
     * specially by clearing addClipFlag.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_CUT = 1;
    public static final int MODE_DEFAULT = 0;
    public static int clipType;
    /**
     * Read by copySelection after a builder returns: the clip goes to the application clipboard
     * only while this is true. copySelection sets it to true before dispatching; buildRangeItem
     * then sets it to !noAttrs and copyObjects to flag != -1, so a builder can keep its result off
     * the clipboard.
     */
    public static transient boolean addClipFlag = true;
    /**
     * Lazily created by getInstance and cleared by resetInstance, so every caller normally shares
     * one object and its busy flag.
     */
    private static ClipCopier instance;
    /**
     * True while copySelection is running; it is cleared on the outline early return and at the
     * normal end, and callers can also set it through setBusy.
     */
    private boolean busy;
    
    /**
     * Private so that instances come only from getInstance.
     */
    private ClipCopier() {
    }
    
    /**
     * The next getInstance call builds a fresh object, so a busy flag left set on the old one is
     * discarded.
     */
    public static void resetInstance() {
        ClipCopier.instance = null;
    }
    
    /**
     * Passes noAttrs as false, so the full copy path in buildRangeItem is used.
     */
    public ClipItem copyRange(final TextEditor editor, final long start, final long end, final int flag, final DocumentModel doc, final EditMediator em, final int caller) {
        return this.copyRangeOptions(editor, start, end, flag, doc, em, caller, false);
    }
    
    public ClipItem copyRangeOptions(final TextEditor editor, final long start, final long end, final int flag, final DocumentModel doc, final EditMediator em, final int caller, final boolean noAttrs) {
        return this.copyRangeFlags(editor, start, end, flag, doc, em, caller, false, false);
    }
    
    /**
     * Packs the two offsets into the start/end pair form that buildRangeItem reads, which is the
     * same shape getRangeArray produces for a single selection.
     */
    public ClipItem copyRangeFlags(final TextEditor editor, final long start, final long end, final int flag, final DocumentModel doc, final EditMediator em, final int caller, final boolean noAttrs, final boolean rtf) {
        final long[] range = { start, end };
        return this.buildRangeItem(editor, range, flag, doc, em, caller, noAttrs, rtf);
    }
    
    /**
     * Copies or cuts a text range from an editor on a slide. An outer ClipItem with a type 1
     * ClipAssistant is created, then ClipHelper produces the real copy (cut when flag is 1). If
     * that copy reports source object type 5 it is treated as a cell grid and returned directly
     * after palette and heights are attached. Otherwise it is wrapped in an AssistantItem, and the
     * outer item receives the plain text, a palette, and a rendered image. The caret and
     * paste-link permission are then restored. Null from ClipHelper yields null, so copySelection
     * adds nothing.
     */
    public ClipItem buildRangeItem(final TextEditor editor, final long[] range, final int flag, final DocumentModel doc, final EditMediator em, final int caller, final boolean noAttrs, final boolean rtf) {
        final AppContext2 mainControl = editor.getMainControl();
        final ClipItem item = mainControl.getClipBoard().createClipItem(mainControl);
        item.setSourceApplicationType(2);
        item.setSourceObjectType(2);
        final ClipAssistant assistant = new ClipAssistant(1);
        assistant.setType(1);
        // The document's last object stands in as the source slide for ids and palette; getSlideId
        // gives null when it is not a PresentationSlide.
        final SheetModel slide = doc.getLastObject();
        assistant.setSlideId(this.getSlideId(slide));
        assistant.setSourceId(slide.getId());
        item.setAssistant(assistant);
        final AssistantItem assis = new AssistantItem();
        final TextDocument tdoc = editor.getTextDocument();
        final DoorData dbAt = tdoc.getDocument();
        // The source table count is read before copying; it is later used as the index into the
        // clip's data binder where palettes and heights are stored.
        final int oldNumberTable = dbAt.size();
        item.setSourceBinderName(doc.getDocument().getBinder().getTitle());
        item.setSourceSheetID(doc.getDocument().size());
        editor.getActionHandler().checkEditable(editor, 0);
        editor.beginEdit();
        // The text is read before the copy or cut step, so the text flavor reflects the range as
        // it stood when the command began.
        String content = RangeOps.getPlainText(tdoc, range).toString();
        ClipItem md;
        // Three paths: flag 1 cuts the given range; noAttrs copies the given range; the default
        // copies with a null range, leaving ClipHelper to work from the editor's own state.
        if (flag == 1) {
            editor.beginEdit();
            md = ClipSession.ClipHelper.cut(editor, range);
            if (md == null) {
                return null;
            }
            editor.endEdit("\u526a\u5207");
        }
        else if (noAttrs) {
            // The property is set only for the duration of the copy call and reset to null right
            // after, so later copies do not see it.
            mainControl.putProperty("DoCopyPosition by CopyAction", Boolean.TRUE);
            md = ClipHelper.copy(editor, range);
            mainControl.putProperty("DoCopyPosition by CopyAction", null);
            if (md == null) {
                // On failure the selection is restored and null is returned before any flavor is
                // set on the outer item.
                SelectionUtil.restoreSelection(editor, false, null);
                return null;
            }
        }
        else {
            mainControl.putProperty("DoCopyPosition by CopyAction", Boolean.TRUE);
            md = ClipHelper.copy(editor, null);
            mainControl.putProperty("DoCopyPosition by CopyAction", null);
            if (md == null) {
                SelectionUtil.restoreSelection(editor, false, null);
                return null;
            }
        }
        // A cell-grid copy (source object type 5) carries its own data binder, so records go
        // there; for every other copy they go into the outer item's binder.
        final Document2 sourceDBT = (md.getSourceObjectType() == 5 ? md : item).getDataBinder();
        final DoorData binder = sourceDBT.getObject(oldNumberTable);
        editor.getActionHandler().updateView(editor, 15);
        BorderUtil.updateBorders(editor);
        FrameEdge.copySharedData(doc.getDocument().getBinder(), sourceDBT);
        // Grid branch: the slide palette and default row heights are copied into the grid copy's
        // binder and their indices recorded on the CellGrid. The inner item itself is returned, so
        // none of the text, image, caret or paste-link steps below run for it.
        if (md.getSourceObjectType() == 5) {
            final ColorPalette slidePalette = slide.getPalette();
            final int[] slideHeightDefault = slide.getDefaultHeights();
            final CellGrid grid = (CellGrid)md.getAssistant();
            if (slidePalette != null) {
                // Copied from source table 36 into the binder's table 36, then added as a new
                // object so its index can be stored on the grid.
                final ColorPalette sourcePalette = (ColorPalette)DoorsUtil.copyValue(slidePalette, dbAt, 36, binder, 36, 268435456);
                grid.setPaletteIndex(binder.addObject(36, sourcePalette));
            }
            // An empty heights array is skipped just like a null one, so no index is recorded on
            // the grid.
            if (slideHeightDefault != null && slideHeightDefault.length > 0) {
                grid.setHeightsIndex(binder.addObject(126, (int[])DoorsUtil.copyValue(slideHeightDefault, dbAt, 126, binder, 126, 268435456)));
            }
            ClipCopier.addClipFlag = !noAttrs;
            return md;
        }
        // Properties of the inner copy are lifted onto the outer item, and the inner copy is kept
        // as the single AssistantItem; addTextBoxImage later finds it again at item index 0.
        item.setCanPasteLink(md.canPasteLink());
        item.setCopyTextBox(md.getCopyTextBox());
        assis.setClipItem(md);
        item.setCopyDocText(md.getCopyDocText());
        content = item.removeLastEnter(content);
        item.setData(ClipItem.TEXT_DATAFLAVOR, content);
        assistant.addItem(assis);
        // Palette selection for callers other than 1: normally the slide palette. In view mode 3
        // it comes from the current shape collection, else from the page master, else from default
        // palette 0. The copy's index and the binder size are then stored on the assistant.
        if (caller != 1) {
            ColorPalette slidePalette2 = slide.getPalette();
            if (doc.getViewMode() == 3) {
                final ShapeCollection scol = doc.getCurrentCollection();
                if (scol != null) {
                    slidePalette2 = scol.getPalette();
                }
                else {
                    final PageMaster master = doc.getPageMaster();
                    if (master != null) {
                        slidePalette2 = master.getPalette();
                    }
                    else {
                        slidePalette2 = ColorPalette.getDefault(0);
                    }
                }
            }
            if (slidePalette2 != null) {
                final ColorPalette sourcePalette2 = (ColorPalette)DoorsUtil.copyValue(slidePalette2, dbAt, 36, binder, 36, 268435456);
                assistant.setPalette(binder.addObject(36, sourcePalette2), binder.size());
            }
        }
        // The edit object is captured before addTextBoxImage, because that method begins and stops
        // editing its own temporary shape; afterwards editing of the original object is resumed,
        // or focus is handed back by caller.
        final ISolidObject ob = em.getView().getEditObject();
        final ClipItem of = this.addTextBoxImage(em, item, doc);
        if (ob != null) {
            em.getView().beginEdit(ob);
        }
        else {
            doc.getViewport().restoreFocus(caller);
        }
        final CaretState tcaret = editor.getCaret();
        // A cut collapses the caret to range[0]; a copy reselects range[0] to range[1]. Only the
        // first start/end pair is used, even when getRangeArray returned several pairs.
        if (range != null && range.length > 0) {
            if (flag == 1) {
                tcaret.setPosition(range[0]);
                tcaret.moveDot(range[0]);
            }
            else if (flag == 0) {
                tcaret.setPosition(range[0]);
                tcaret.moveDot(range[1]);
            }
            editor.getActionHandler().updateView(editor, 15);
        }
        // The delay flag is cleared here; copySelection sets it back to true when it adds the HTML
        // delay-load flavor.
        of.setDelayFlag(false);
        of.setCut(flag == 1);
        // Paste-link is kept only for caller 1, caller 3, or caller 2 with attributes. For
        // example, copySelection's case 5 passes caller 5 and loses it, case 3 keeps it, and
        // caller 2 with noAttrs false keeps it unless the edited object has type 23. A cut always
        // loses it below.
        if (caller != 1 && caller != 3 && !(caller == 2 && !noAttrs)) {
            of.setCanPasteLink(false);
        }
        else if (caller == 2 && em.getView() != null && em.getView().getEditObject() != null && em.getView().getEditObject().getObjectType() == 23) {
            of.setCanPasteLink(false);
        }
        if (flag == 1) {
            of.setCanPasteLink(false);
        }
        ClipCopier.addClipFlag = !noAttrs;
        return of;
    }
    
    // Renders the copied text into a temporary text box and stores its image as the image flavor.
    private ClipItem addTextBoxImage(final EditMediator em, final ClipItem copy, final DocumentModel doc) {
        // Nothing is rendered when the item has no text flavor; the item is returned as is.
        if (copy.getData(ClipItem.TEXT_DATAFLAVOR) == null) {
            return copy;
        }
        final DoorData dAt = doc.getCurrentData();
        // A fresh editor of kind 14 over the current data hosts a new text element; wrapping it in
        // a TextContent lets the mediator build a solid object that can be laid out and rendered
        // like a real text box.
        final TextEditor drawEditor = EditorHelper.getNavigationService().createEditor(dAt, 14);
        final TextDocument docPaint = drawEditor.getTextDocument();
        final RowSpanElement tole = (RowSpanElement)TextEditUtil.createTextElement(14, docPaint);
        final TextContent drawContext = new TextContent(tole, null, dAt.getBinder().getOwner(), dAt, 14);
        ISolidObject so = em.getSolidObject(drawContext);
        so.setTextSize(null);
        so.setApplicationType(2);
        final ISolidObject cb = copy.getCopyTextBox();
        // The default box is half the slide width by 300; for a slide 960 wide that is 480 by 300.
        // The copied text box's size is used instead when both of its sides are positive.
        float w = doc.getSlideSize().width / 2;
        float h = 300.0f;
        if (cb != null && cb.getWidth() > 0.0f && cb.getHeight() > 0.0f) {
            w = cb.getWidth();
            h = cb.getHeight();
        }
        // Placed at 100,100 with fill and line switched off, so the rendered image shows only the
        // text.
        so.setBounds(100.0f, 100.0f, w, h);
        so.setFillAttLib(CellAttributes3.setFillVisible(so.getShareAttLib(), so.getFillAttRow(), so.getFillAttLib(), false));
        so.setLineOtherLib(CellAttributes3.setFillVisible(so.getShareAttLib(), so.getFillAttRow(), so.getLineOtherLib(), false));
        AttrApplier.applyShapeTextAttr(so, em.getView(), true);
        // When the source slide has a text style index of 0 or more, it is merged into the
        // temporary element's style and the style manager is updated, so the rendered text follows
        // the slide's text style.
        final int paragraphIndex = doc.getLastObject().getTextStyleIndex();
        if (paragraphIndex >= 0) {
            final int i = tole.getCachedAttr();
            final int j = doc.getStyleSheet().mergeAttribute(268435468, i, -7, paragraphIndex);
            tole.setStyleIndex(j, docPaint);
            ((AttrStyleManager)docPaint.getStyleManager()).update();
        }
        // The item to paste is chosen by assistant type: for a ClipAssistant it is the inner copy
        // stored at item 0 by buildRangeItem; for an ObjectNode it is the item itself. For a
        // CellGrid no text is pasted; the temporary shape is replaced by a grid shape built by
        // FrameEdge.pasteGrid.
        ClipItem textCopy = null;
        final Handler2 obj = copy.getAssistant();
        if (obj instanceof ClipAssistant) {
            final ClipAssistant assistant = (ClipAssistant)obj;
            final AssistantItem item = assistant.getItem(0);
            textCopy = item.getClipItem();
        }
        else if (obj instanceof ObjectNode) {
            textCopy = copy;
        }
        else if (obj instanceof CellGrid) {
            so = FrameEdge.pasteGrid(doc, copy, 1);
        }
        if (textCopy != null) {
            // Paste mode 1 is active only for this paste and reset to 0 after it. The temporary
            // shape is put into edit mode with a hidden caret first, so the paste lands in it
            // without a visible caret.
            ClipHelper.setPasteMode(1);
            em.getView().beginEdit(so);
            drawEditor.getCaret().setVisibleFlag(false);
            ClipSession.INSTANCE.paste(drawEditor, textCopy, null);
            ClipHelper.setPasteMode(0);
            final Handler2 objt = textCopy.getAssistant();
            FrameEdge.applyTextStyle(doc, drawContext, (objt instanceof ObjectNode) ? ((ObjectNode)objt).getStyleInfo() : null);
            drawContext.commit();
        }
        else if (!(obj instanceof CellGrid)) {
            // Any other assistant type pastes the whole item at the end of the temporary element,
            // using an empty range there.
            final long pos = tole.getEndOffset(docPaint);
            final long[] range = { pos, pos };
            ClipSession.INSTANCE.paste(drawEditor, copy, range);
            drawContext.commit();
        }
        // Text is fitted to the box before rendering. The PNG name is produced before the shape is
        // stopped, disposed and its entry in table 48 cleared, and that name becomes the image
        // flavor.
        TextAutoFitter.adjustTextSize(so, doc.getMediator().getView(), 0);
        final Image image = ObjectRenderUtil.createObjectsImage(new ISolidObject[] { so }, true);
        final String s = ImageSaver.saveAsPng(image);
        em.getView().stopEdit(so);
        drawContext.dispose();
        so.getCellObjectSheet().replaceObject(48, so.getDataPointer(), null);
        so.dispose();
        copy.setData(ClipItem.IMAGE_DATAFLAVOR, s);
        return copy;
    }
    
    /**
     * Only a PresentationSlide has a slide id; every other SheetModel gives null, which the
     * assistants store unchanged.
     */
    private String getSlideId(final SheetModel slide) {
        if (slide instanceof PresentationSlide) {
            return ((PresentationSlide)slide).getSlideId();
        }
        return null;
    }
    
    /**
     * Entry point for copy and cut on a slide editor panel. It marks the copier busy and disables
     * action 25, then finds a text editor: the view's TextEditor, or a chart control's transform
     * editor while it is editing text at index 0 or above. For copies (flag other than 1) the
     * selection is expanded to child objects; a cut keeps the top-level objects.
     */
    public void copySelection(final int flag, final SlideEditorPanel panel) {
        this.busy = true;
        panel.getApp().getActionManager().setEnabled3(25, false);
        final int type = panel.getViewType();
        final IShapeMediator mediator = panel.getMediator();
        final SlideView2 view = (SlideView2)mediator.getView();
        final DocumentModel doc = panel.getDocument();
        ISolidObject[] selObjs = mediator.getSelectedObjects(2, 0);
        if (flag != 1) {
            selObjs = ShapeObjectUtils.getSelectedChildren(selObjs);
        }
        ClipItem clip = null;
        ClipCopier.addClipFlag = true;
        TextEditor editor = null;
        if (view != null) {
            final JComponent editObj = view.getEditor();
            if (editObj instanceof TextEditor) {
                editor = (TextEditor)editObj;
            }
            else if (editObj instanceof ChartControl) {
                final ChartControl ce = (ChartControl)editObj;
                if (ce.getEditingIndex() >= 0 && ce.isEditingText()) {
                    editor = ce.getTransform();
                }
            }
            else {
                editor = null;
            }
        }
        // Dispatch by view type: 0 copies the selected slide indexes; 2 copies text when an editor
        // exists, else shapes; 4 copies the slide list selection; 6 copies layouts; 3 copies note
        // text; 1 copies outline text or whole slides. Types 5, 7, 8 and 9 copy text for a
        // non-empty editor selection and otherwise copy shapes. Any other type yields no clip.
        switch (type) {
            case 0: {
                clip = this.copyArraySelection(flag, doc);
                break;
            }
            case 2: {
                // Unlike types 5, 7, 8 and 9, an active editor here goes to buildRangeItem without
                // testing for an empty selection.
                if (editor != null) {
                    final long[] range = this.getRangeArray(editor);
                    clip = this.buildRangeItem(editor, range, flag, doc, (EditMediator)mediator, type, false, false);
                    break;
                }
                clip = this.copyObjects(mediator, selObjs, flag, doc);
                break;
            }
            case 4: {
                clip = this.copyIndexedSelection(flag, doc);
                break;
            }
            case 6: {
                clip = this.copyFormatList(flag, doc);
                break;
            }
            case 3: {
                final TextEditor notePan = panel.getNotePanel().getNoteView().getTextEditor();
                // Dot differing from mark means a non-empty selection; otherwise the note view
                // yields no clip.
                if (notePan.getCaret().getDot() != notePan.getCaret().getMark()) {
                    final long[] range2 = this.getRangeArray(notePan);
                    clip = this.buildRangeItem(notePan, range2, flag, doc, (EditMediator)mediator, type, false, false);
                    break;
                }
                break;
            }
            case 1: {
                final TextEditor outlinePan = panel.getOutlineEditor();
                final TextDocument outlineDoc = outlinePan.getTextDocument();
                final AttrStyleManager outlineAsm = (AttrStyleManager)outlineDoc.getStyleManager();
                final long st = outlinePan.getSelectionStart();
                final long en = outlinePan.getSelectionEnd();
                // An empty outline selection returns early, so busy must be cleared here because
                // the reset at the end of the method is skipped.
                if (st == en) {
                    this.busy = false;
                    return;
                }
                // The slide index is found for the first selected position and for en - 1, the
                // last selected character, since en is exclusive.
                final int retM = TextFormatUtils.findParentIndexDefault(outlinePan.getDocument(), st);
                final long endPos = en - 1L;
                final int retE = TextFormatUtils.findParentIndexDefault(outlinePan.getDocument(), endPos);
                // Within one slide, text is copied as a range only when the selection is not the
                // slide's full outline span and does not run from a level 0 line into a deeper
                // one. For example, a selection starting on the title (level 0) and ending in
                // level 2 body text copies the whole slide, and so does a selection equal to the
                // span. A selection crossing slides always copies every slide from retM to retE.
                if (retM == retE) {
                    final TextRun run = outlineDoc.getLeafElement(st);
                    final TextRun endR = outlineDoc.getLeafElement(endPos);
                    final int level = outlineAsm.getListLevel(run);
                    final int endL = outlineAsm.getListLevel(endR);
                    final long[] span = new long[2];
                    TextFormatUtils.getOutlineRange(outlineDoc, retM, span);
                    if ((level != 0 || endL == 0) && (span[0] != st || span[1] != en)) {
                        final long[] range3 = this.getRangeArray(outlinePan);
                        clip = this.buildRangeItem(outlinePan, range3, flag, doc, (EditMediator)mediator, type, false, false);
                        break;
                    }
                    clip = this.copyLineRange(flag, new int[] { retM, retE }, doc, outlinePan);
                }
                else {
                    clip = this.copyLineRange(flag, new int[] { retM, retE }, doc, outlinePan);
                }
                break;
            }
            case 5:
            case 7:
            case 8:
            case 9: {
                if (editor != null) {
                    if (editor.getSelectionStart() != editor.getSelectionEnd()) {
                        final long[] range4 = this.getRangeArray(editor);
                        clip = this.buildRangeItem(editor, range4, flag, doc, (EditMediator)mediator, type, false, false);
                    }
                    break;
                }
                clip = this.copyObjects(mediator, selObjs, flag, doc);
                break;
            }
            default: {
                break;
            }
        }
        // A single selected layout object gets HTML delay-load mode 0, anything else mode 1; both
        // set the delay flag. The clip reaches the clipboard only if the builder left addClipFlag
        // true.
        if (clip != null) {
            final ISolidObject[] objs = panel.getMediator().getSelectedObjects();
            if (objs != null && objs.length == 1 && objs[0] != null && ShapeLayoutUtil.isLayoutObject(objs[0])) {
                clip.setDelayLoadFlavor(ClipItem.HTML_DATAFLAVOR, 0);
                clip.setDelayFlag(true);
            }
            else {
                clip.setDelayLoadFlavor(ClipItem.HTML_DATAFLAVOR, 1);
                clip.setDelayFlag(true);
            }
            if (ClipCopier.addClipFlag) {
                panel.getApp().getClipBoard().addClip(panel.getApp(), clip);
            }
        }
        this.busy = false;
    }
    
    /**
     * Produces HTML and bitmap flavors by pasting the clip into a throwaway read-only pane over a
     * new one-sheet workbook, then copying everything back out. When the paste selects no shapes,
     * text from 0 to the caret is selected so copyAll has content. Any exception is swallowed, so
     * the clip keeps whatever flavors it had already received.
     */
    private void addRenderedData(final AppContext2 app, final ClipItem clip) {
        try {
            final Document2 paneDoc = new WorkbookDocument(app);
            final WpDocument d = new WpDocument(paneDoc.createSheet(1));
            final DocumentPane pane = new DocumentPane(d, 0);
            pane.setEditable(false);
            pane.setViewMode(0);
            ClipSession.ClipHelper.setSilent(true);
            pane.getEditAction().paste(pane, clip, pane.getSelectionRanges());
            if (pane.getShapeMediator().getSelectedObjects() == null) {
                pane.select(0L, pane.getCaret().getDot());
            }
            ClipSession.ClipHelper.setSilent(true);
            final int oldTitleType = ClipHelper.getTitleType();
            boolean addBitmap = true;
            if (app.getActiveMediator() != null && app.getActiveMediator().getView() != null && app.getActiveMediator().getView().isEditing()) {
                final ISolidObject editingSO = (app.getActiveMediator() == null) ? null : app.getActiveMediator().getCurrentCanvas();
                // While editing JalsaLio outside simple mode, images are skipped and no bitmap is
                // added.
                if (editingSO != null && editingSO.isJalsaLio() && !app.getOptions().isSimpleMode()) {
                    ((WpDocument)pane.getDocument()).skipImage = true;
                    addBitmap = false;
                }
            }
            // When ClipHelper's title type is not -1, it is set for copyAll: 0 when no bitmap is
            // wanted, else 2 on OS 1 or 1 elsewhere. OS 1 with arch 0 also suppresses the bitmap.
            // Afterwards the title type is set back to 0.
            if (oldTitleType != -1) {
                final boolean titleTypeOption = UIConstants.OS == 1;
                if (titleTypeOption && UIConstants.OS_ARCH == 0) {
                    addBitmap = false;
                }
                ClipHelper.setTitleType(!addBitmap ? 0 : (titleTypeOption ? 2 : 1));
            }
            final ClipItem newCopy = ClipHelper.copyAll(pane);
            if (oldTitleType != -1) {
                ClipHelper.setTitleType(0);
            }
            // HTML is taken whenever the fresh copy supports it. The image is taken only under the
            // bitmap conditions above and only if the clip has no image yet, so an existing image
            // flavor is kept.
            if (newCopy.isDataFlavorSupported(ClipItem.HTML_DATAFLAVOR)) {
                clip.setData(ClipItem.HTML_DATAFLAVOR, newCopy.getData(ClipItem.HTML_DATAFLAVOR));
            }
            if (oldTitleType != -1 && addBitmap && newCopy.isDataFlavorSupported(ClipItem.IMAGE_DATAFLAVOR) && !clip.isDataFlavorSupported(ClipItem.IMAGE_DATAFLAVOR)) {
                clip.setData(ClipItem.IMAGE_DATAFLAVOR, newCopy.getData(ClipItem.IMAGE_DATAFLAVOR));
            }
            newCopy.dispose();
            pane.dispose();
            paneDoc.close();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Copies the selected shapes. It creates an item with a type 2 assistant, copies shared data
     * and the slide background, then gives each object an AssistantItem, a row copied from table
     * 49 and a root row. It then adds extras, palette, heights, shape data, links and borders, and
     * image or text flavors that depend on how many objects there are. A cut removes the selection
     * last. A null selection or null current data returns null.
     */
    public ClipItem copyObjects(final IShapeMediator mediator, final ISolidObject[] selObjs, final int flag, final DocumentModel doc) {
        if (selObjs == null) {
            return null;
        }
        final int type = doc.getViewport().getViewType();
        boolean hasPicture = false;
        final AppContext2 mainControl = mediator.getMainControl();
        final ClipItem copy = mainControl.getClipBoard().createClipItem(mainControl);
        final int arrLen = selObjs.length;
        final ClipAssistant assistant = new ClipAssistant(arrLen);
        assistant.setType(2);
        final SheetModel slide = doc.getLastObject();
        assistant.setSlideId(this.getSlideId(slide));
        assistant.setSourceId(slide.getId());
        final ArrayList<Handler2> list = new ArrayList<>();
        copy.setAssistant(assistant);
        copy.setSourceApplicationType(2);
        copy.setSourceObjectType(2);
        final Document2 sourceDBT = copy.getDataBinder();
        final DoorData dAt = doc.getCurrentData();
        if (dAt == null) {
            return null;
        }
        // The source table count serves twice: as the index of the binder inside the clip, and as
        // element 2 of each root row.
        final int oldNumberTable = dAt.size();
        copy.setSourceBinderName(dAt.getBinder().getTitle());
        final DoorData binder = sourceDBT.getObject(oldNumberTable);
        copy.setSourceSheetID(doc.getDocument().size());
        FrameEdge.copySharedData(doc.getDocument().getBinder(), sourceDBT);
        if (slide.getBackground() != null) {
            assistant.setBackgroundIndex(binder.addObject(84, slide.getBackground().clone()));
        }
        String path = null;
        // One root row per object: {1, doors object type, source table count, 49, new row in table
        // 49, -1, -1}. For example, the second object copied into row 3 of a source with 5 tables
        // gets {1, type, 5, 49, 3, -1, -1}; the same values go into that item's itemRoots.
        final int[][][] roots = new int[1][arrLen][7];
        final ISolidObject[] sourceObjs = new ISolidObject[arrLen];
        for (int j = 0; j < arrLen; ++j) {
            final ISolidObject so = selObjs[j];
            final AssistantItem assis = new AssistantItem();
            final int placeHolderType = so.getPlaceHolderType();
            final int columnNumber = so.getColumnNumber();
            final SolidContentInterface node = so.getDataByPointer();
            Handler2 tnode = null;
            // Picture-like objects are type 11, or placeholder 11 in view type 9, or placeholder 4
            // in view type 8. Each is rendered to a PNG whose name goes on its AssistantItem, plus
            // a BMP in the temp directory named by the current millisecond. path keeps only the
            // last BMP; it is used when a single type 11 object is copied.
            if (so.getObjectType() == 11 || (so.getPlaceHolderType() == 11 && type == 9) || (so.getPlaceHolderType() == 4 && type == 8)) {
                hasPicture = true;
                final Image image = ObjectRenderUtil.createObjectsImage(new ISolidObject[] { selObjs[j] }, true);
                final String imageName = ImageSaver.saveAsPng(image);
                path = String.valueOf(DocumentFileKit.getTempDir()) + System.currentTimeMillis() + ".bmp";
                ImageSaver.saveToFileName(image, path);
                assis.setImageName(imageName);
            }
            final int rootType;
            // Text shapes get a text node. For placeholder 12 on a linked current page's slide,
            // the node is built directly from the content and the item is marked linked; all other
            // text shapes go through createTextNode. Both paths copy the object row the same way.
            if (node instanceof TextContent) {
                final TextContent piNode = (TextContent)node;
                rootType = DoorsUtil.copyEntry(dAt, 49, columnNumber, binder, 49, -1, 268435456);
                if (placeHolderType == 12) {
                    final ShapeCollection sCol = (ShapeCollection)doc.getViewport().getSlidePane().getCurrentPage();
                    final PresentationSlide pslide = sCol.getOwnerNode();
                    if (pslide.isLinked()) {
                        assis.setLinked(pslide.isLinked());
                        tnode = piNode.getEditor().getDocument().createNode(sourceDBT, piNode.getContent());
                    }
                    else {
                        tnode = this.createTextNode(piNode, sourceDBT);
                    }
                }
                else {
                    tnode = this.createTextNode(piNode, sourceDBT);
                }
                if (tnode != null) {
                    list.add(tnode);
                }
            }
            else {
                rootType = DoorsUtil.copyEntry(dAt, 49, columnNumber, binder, 49, -1, 268435456);
                // A composite with children gets one child AssistantItem per child, with picture
                // names allowed (dataPos true), and each child's text node joins the list given to
                // the item as text object nodes.
                if (so.isComposite() && so.getObjects() != null && so.getObjects().length > 0) {
                    this.copyGroupChildren(sourceDBT, so, assis, true, copy);
                    final AssistantItem[] assisArr = assis.getChildren();
                    for (int g = 0; g < assisArr.length; ++g) {
                        final Handler2 tNode = assisArr[g].getNode();
                        if (tNode != null) {
                            list.add(tNode);
                        }
                    }
                }
            }
            final int[] itemRoots = new int[7];
            // The copied object is read back from the binder and given its new row as column
            // number. sourceObjs stays parallel to selObjs, so the later shape-data, link and
            // border copies pair each original with its copy by index.
            final ISolidObject cObj = (ISolidObject)binder.getValue(49, rootType);
            cObj.setColumnNumber(rootType);
            sourceObjs[j] = cObj;
            roots[0][j][0] = 1;
            itemRoots[0] = 1;
            roots[0][j][1] = ((DoorsObject)so).getDoorsObjectType();
            itemRoots[1] = ((DoorsObject)so).getDoorsObjectType();
            roots[0][j][2] = oldNumberTable;
            itemRoots[2] = oldNumberTable;
            roots[0][j][3] = 49;
            itemRoots[3] = 49;
            roots[0][j][4] = rootType;
            itemRoots[4] = rootType;
            roots[0][j][5] = -1;
            itemRoots[5] = -1;
            roots[0][j][6] = -1;
            itemRoots[6] = -1;
            assis.setPlaceHolderType(so.getPlaceHolderType());
            assis.setNode(tnode);
            assis.setRoots(itemRoots);
            assistant.addItem(assis);
        }
        // Extra per-object data is copied only for view types 2, 1, 0 and 5.
        if (type == 2 || type == 1 || type == 0 || type == 5) {
            ((EditMediator)mediator).copyObjectExtras(assistant, slide, selObjs, sourceObjs, binder);
        }
        final ColorPalette slidePalette = slide.getPalette();
        // titleType holds the binder index of the copied palette, and bgType that of the copied
        // heights; both stay -1 when absent and are handed to the ObjectNodes further down.
        int titleType = -1;
        if (slidePalette != null) {
            titleType = binder.addObject(36, (ColorPalette)DoorsUtil.copyValue(slidePalette, dAt, 36, binder, 36, 268435456));
            assistant.setPalette(titleType, binder.size());
        }
        final int[] slideHeightDefault = slide.getDefaultHeights();
        int bgType = -1;
        if (slideHeightDefault != null && slideHeightDefault.length > 0) {
            bgType = binder.addObject(126, (int[])DoorsUtil.copyValue(slideHeightDefault, dAt, 126, binder, 126, 268435456));
            assistant.setHeightsIndex(bgType);
        }
        // The copy object type starts as 4 and is switched to 3 below when any picture-like object
        // was seen.
        mainControl.getClipBoard().setCopyObjectType(copy, sourceObjs, 4);
        ShapeUtils.copyShapeData(selObjs, sourceObjs);
        dAt.getBinder().getObjectLinker().copyLinks(copy, dAt.getSharedData(), selObjs, sourceObjs);
        BorderUtil.copyBorders(selObjs, sourceObjs);
        mediator.getUndoEditKit().addObjects(sourceObjs, 0, true);
        copy.setRoots(roots);
        copy.setCut(flag == 1);
        // A single object gets image flavors by type. Type 3 renders its copy; when either side is
        // 1000 or more, the Image stays in memory with delay-load mode 1, and smaller ones go
        // through ClipItemFactory. A null render sets delay-load 0 for image and BMP. Type 11
        // reuses the PNG and BMP made in the loop.
        if (arrLen == 1) {
            copy.setDelayFlag(false);
            final int objectType = selObjs[0].getObjectType();
            if (objectType == 3) {
                mainControl.renderingClip = true;
                final Image image2 = ObjectRenderUtil.createObjectsImage(sourceObjs, true);
                mainControl.renderingClip = false;
                if (image2 != null) {
                    if (selObjs[0].getWidth() >= 1000.0f || selObjs[0].getHeight() >= 1000.0f) {
                        copy.setData(ClipItem.IMAGE_DATAFLAVOR, image2);
                        copy.setData(ClipItem.BMP_DATAFLAVOR, image2);
                        copy.setDelayLoadFlavor(ClipItem.IMAGE_DATAFLAVOR, 1);
                        copy.setDelayLoadFlavor(ClipItem.BMP_DATAFLAVOR, 1);
                        copy.setDelayLoadFlavor(ClipItem.PNG_DATAFLAVOR, 1);
                        copy.setDelayFlag(true);
                    }
                    else {
                        ClipItemFactory.addImageClip(image2, copy, sourceObjs[0].getObjectID(), -1);
                    }
                }
                if (image2 == null) {
                    copy.setDelayLoadFlavor(ClipItem.IMAGE_DATAFLAVOR, 0);
                    copy.setDelayLoadFlavor(ClipItem.BMP_DATAFLAVOR, 0);
                }
            }
            else if (objectType == 11) {
                final AssistantItem files = assistant.getItem(0);
                if (files.getImageName() != null) {
                    copy.setData(ClipItem.IMAGE_DATAFLAVOR, files.getImageName());
                    if (path != null) {
                        copy.setData(ClipItem.BMP_DATAFLAVOR, path);
                    }
                }
                if (files.getImageName() == null) {
                    copy.setDelayLoadFlavor(ClipItem.IMAGE_DATAFLAVOR, 0);
                    copy.setDelayLoadFlavor(ClipItem.BMP_DATAFLAVOR, 0);
                }
            }
            else {
                mainControl.renderingClip = true;
                Image image2;
                // large shapes are scaled so that the longer side becomes 2000
                if (selObjs[0].getWidth() * selObjs[0].getHeight() > 4000000.0f) {
                    // For example, 3000 by 1500 has area 4,500,000, over the limit; width is the
                    // longer side, so scale = 2000 / 3000 ≈ 0.667 and the image is about 2000 by
                    // 1000. A 1900 by 1900 shape (3,610,000) renders at full size.
                    float scale;
                    if (selObjs[0].getWidth() > selObjs[0].getHeight()) {
                        scale = 2000.0f / selObjs[0].getWidth();
                    }
                    else {
                        scale = 2000.0f / selObjs[0].getHeight();
                    }
                    image2 = ObjectRenderUtil.createFixedSizeImage(selObjs[0], scale, scale, true);
                }
                else {
                    image2 = ObjectRenderUtil.createObjectsImage(selObjs, true);
                }
                mainControl.renderingClip = false;
                // Either side at 1000 or more keeps the Image object in memory behind delay-load
                // flavors; smaller images are written to a PNG and a temp BMP file whose names
                // become the flavors.
                if (selObjs[0].getWidth() >= 1000.0f || selObjs[0].getHeight() >= 1000.0f) {
                    copy.setData(ClipItem.IMAGE_DATAFLAVOR, image2);
                    copy.setData(ClipItem.BMP_DATAFLAVOR, image2);
                    copy.setDelayLoadFlavor(ClipItem.IMAGE_DATAFLAVOR, 1);
                    copy.setDelayLoadFlavor(ClipItem.BMP_DATAFLAVOR, 1);
                    copy.setDelayLoadFlavor(ClipItem.PNG_DATAFLAVOR, 1);
                    copy.setDelayFlag(true);
                }
                else {
                    final String imageName2 = ImageSaver.saveAsPng(image2);
                    copy.setData(ClipItem.IMAGE_DATAFLAVOR, imageName2);
                    final String bmpName2 = String.valueOf(DocumentFileKit.getTempDir()) + System.currentTimeMillis() + ".bmp";
                    ImageSaver.saveToFileName(image2, bmpName2);
                    copy.setData(ClipItem.BMP_DATAFLAVOR, bmpName2);
                }
            }
            // On OS 1 a single object also gets a text flavor: its text with the trailing enter
            // removed for text shapes, or a single space for any other shape.
            if (UIConstants.OS == 1) {
                final ISolidObject tso = selObjs[0];
                if (tso.getDataByPointer() instanceof TextContent) {
                    final TextContent content = (TextContent)tso.getDataByPointer();
                    final String text = copy.removeLastEnter((content != null) ? content.getContentText() : " ");
                    copy.setData(ClipItem.TEXT_DATAFLAVOR, text);
                }
                else {
                    copy.setData(ClipItem.TEXT_DATAFLAVOR, " ");
                }
            }
        }
        else if (arrLen >= 2) {
            mainControl.renderingClip = true;
            final Image image2 = ObjectRenderUtil.createObjectsImage(selObjs, true);
            mainControl.renderingClip = false;
            copy.setData(ClipItem.IMAGE_DATAFLAVOR, image2);
            copy.setData(ClipItem.BMP_DATAFLAVOR, image2);
            copy.setDelayLoadFlavor(ClipItem.IMAGE_DATAFLAVOR, 1);
            copy.setDelayLoadFlavor(ClipItem.BMP_DATAFLAVOR, 1);
            copy.setDelayLoadFlavor(ClipItem.PNG_DATAFLAVOR, 1);
            copy.setDelayFlag(true);
        }
        if (hasPicture) {
            assistant.setType(5);
            mainControl.getClipBoard().setCopyObjectType(copy, null, 3);
        }
        // Text nodes collected from top-level shapes and group children are attached to the item.
        // When a palette was copied, every ObjectNode among them gets the palette index with the
        // source table count and the heights index, which may still be -1.
        if (list.size() > 0) {
            final Handler2[] xNodes = list.toArray(new Handler2[0]);
            copy.setTextObjectNodes(xNodes);
            if (titleType != -1) {
                for (int k = 0; k < xNodes.length; ++k) {
                    if (xNodes[k] instanceof ObjectNode) {
                        ((ObjectNode)xNodes[k]).setPalette(titleType, oldNumberTable);
                        ((ObjectNode)xNodes[k]).setHeightsIndex(bgType);
                    }
                }
            }
        }
        // A single free-table object cannot be pasted as a link.
        if (selObjs.length == 1) {
            final ISolidObject tempso = selObjs[0];
            if (tempso.isPGFreeTable()) {
                copy.setCanPasteLink(false);
            }
        }
        // A flag of -1 builds the item without letting copySelection add it to the clipboard.
        ClipCopier.addClipFlag = (flag != -1);
        // For a cut, objects are first removed from the effect pane while they are still selected,
        // then deleted, and the deletion is recorded as one undoable edit under the cut label.
        if (flag == 1) {
            if (doc.getViewport().hasEffectPane()) {
                doc.getViewport().getEffectPane().removeObjects(mediator.getSelectedObjects(), doc.getViewport());
            }
            final ActionList lst = mediator.deleteSelectObjects(true);
            doc.getMediator().fireUndoableEditUpdate(lst, "\u526a\u5207");
        }
        return copy;
    }
    
    /**
     * Only object types 14, 3 and 9 get a BMP file, named after the item's temp binder file plus
     * "_" and the object id when the id is 0 or more. For example, base "clip" with id 7 gives
     * "clip_7.bmp", and id -1 gives "clip.bmp".
     */
    private void addBmpData(final ISolidObject so, final ClipItem copy) {
        final int type = so.getObjectType();
        if (type == 14 || type == 3 || type == 9) {
            if (copy != null) {
                final Image image = ObjectRenderUtil.createObjectsImage(new ISolidObject[] { so }, true);
                if (image != null) {
                    final int objID = so.getObjectID();
                    String name = copy.getTempBinderFileName();
                    if (image != null) {
                        if (objID >= 0) {
                            name = String.valueOf(name) + "_" + Integer.toString(objID);
                        }
                        name = String.valueOf(name) + ".bmp";
                        ImageSaver.saveToFileName(image, name);
                        copy.setData(ClipItem.BMP_DATAFLAVOR, name);
                    }
                }
            }
        }
    }
    
    /**
     * Adds a reference in the object's shared attribute table for each of its attribute libraries:
     * fill, line, line-other, shadow, 3D, the object's own library and text.
     */
    private void copyAttributeLibs(final ISolidObject so) {
        final ISolidObject sop = so;
        final AttrTable attTable = so.getShareAttLib();
        attTable.addReference(268435479, so.getFillAttLib(), true);
        attTable.addReference(268435483, so.getLineAttLib(), true);
        attTable.addReference(268435479, so.getLineOtherLib(), true);
        attTable.addReference(268435481, so.getShadowAttLib(), true);
        attTable.addReference(268435480, so.getThreeDAttLib(), true);
        final int value = ((DoorsObject)sop).getAttrLib();
        attTable.addReference(268435471, value, true);
        attTable.addReference(268435474, so.getTextAttLib(), true);
    }
    
    /**
     * Gives a group one child AssistantItem per direct child, in child order, after setting the
     * child count. Text children get a node built in newDT. When dataPos is true, pictures (type
     * 11 with placeholder 11 or 4) get a PNG of their content image. Other children get empty
     * items so indexes still line up; nested groups are not descended into.
     */
    private void copyGroupChildren(final Document2 newDT, final ISolidObject so, final AssistantItem assis, final boolean dataPos, final ClipItem copy) {
        final ISolidObject[] soList = so.getObjects();
        assis.setChildCount(soList.length);
        for (int i = 0; i < soList.length; ++i) {
            final AssistantItem assi = new AssistantItem();
            final SolidContentInterface node = soList[i].getDataByPointer();
            if (node instanceof TextContent) {
                assi.setNode(this.createTextNode((TextContent)node, newDT));
            }
            else if (dataPos && soList[i].getObjectType() == 11 && (soList[i].getPlaceHolderType() == 11 || soList[i].getPlaceHolderType() == 4)) {
                assi.setImageName(ImageSaver.saveAsPng(((ContentEditor)node).getImage()));
            }
            assis.addChild(assi);
        }
    }
    
    /**
     * Null from getSelectedLayouts yields no clip. Each entry is cast to SlideLayout, and for a
     * cut the layouts are deleted only after the item holding their copies is built.
     */
    private ClipItem copyFormatList(final int flag, final DocumentModel doc) {
        final ArrayList ndList = doc.getSelectedLayouts();
        if (ndList == null) {
            return null;
        }
        final SlideLayout[] nlistarr = new SlideLayout[ndList.size()];
        for (int z = 0; z < ndList.size(); ++z) {
            nlistarr[z] = (SlideLayout)ndList.get(z);
        }
        final ClipItem copy = this.buildFormatItem(flag, doc, nlistarr);
        doc.getSystemContext().getClipBoard().setCopyObjectType(copy, null, 2);
        if (flag == 1) {
            doc.getViewport().getSlideSorter().deleteLayouts();
        }
        return copy;
    }
    
    /**
     * Builds an item for slide layouts. The assistant type is 6 when the first entry is a non-null
     * SlideLayout, else 4; fillFormatRoots uses this to choose the preview entry. Paste-link is
     * always off, and the source sheet id is the source table count.
     */
    public ClipItem buildFormatItem(final int flag, final DocumentModel doc, final SlideLayout[] ndList) {
        final DoorData dAt = doc.getDocument();
        final AppContext2 mainControl = doc.getSystemContext();
        final ClipItem copy = mainControl.getClipBoard().createClipItem(mainControl);
        copy.setCanPasteLink(false);
        final ClipAssistant assistant = new ClipAssistant();
        if (ndList != null && (ndList[0] instanceof SlideLayout || ndList[0] instanceof SlideLayout)) {
            assistant.setType(6);
        }
        else {
            assistant.setType(4);
        }
        final SheetModel slide = doc.getLastObject();
        if (slide != null) {
            assistant.setSlideId(this.getSlideId(slide));
            assistant.setSourceId(slide.getId());
        }
        copy.setAssistant(assistant);
        copy.setSourceApplicationType(2);
        copy.setSourceObjectType(2);
        copy.setCut(flag == 1);
        final Document2 sourceDBT = copy.getDataBinder();
        final int oldNumberTable = dAt.size();
        copy.setSourceBinderName(dAt.getBinder().getTitle());
        copy.setSourceSheetID(oldNumberTable);
        final DoorData binder = sourceDBT.getObject(oldNumberTable);
        FrameEdge.copySharedData(dAt.getBinder(), binder.getBinder());
        this.fillFormatRoots(copy, binder, assistant, ndList, doc, flag);
        return copy;
    }
    
    /**
     * Puts masters next to their layouts. With no master in the list, each layout is preceded by
     * its master unless the previous layout had the same master id: A(m1), B(m1), C(m2) gives [M1,
     * A, B, M2, C] (6 slots minus one). A(m1), B(m2), C(m1) gives [M1, A, M2, B, M1, C]. When
     * masters are present, each is followed by its layouts looked up by id: [M1 with ids {4, 5},
     * L9] gives [M1, L4, L5, L9].
     */
    public SlideLayout[] expandFormats(final SlideLayout[] ndList, final DocumentModel doc) {
        boolean isGroup = false;
        int ccount = ndList.length;
        final int alen = ndList.length;
        for (int i = 0; i < alen; ++i) {
            if (ndList[i].isMaster()) {
                ccount += ((ndList[i].getLayoutIds() != null) ? ndList[i].getLayoutIds().length : 0);
                isGroup = true;
            }
        }
        if (ccount == ndList.length && !isGroup) {
            final int[] sids = new int[ndList.length];
            for (int j = 0; j < ccount; ++j) {
                sids[j] = ndList[j].getMasterId();
            }
            final int alen2 = 2 * ndList.length;
            ccount = alen2;
            final SlideLayout[] dList = new SlideLayout[alen2];
            int cc = 0;
            for (int k = 0; k < ndList.length; ++k) {
                if (k == 0 || sids[k] != sids[k - 1]) {
                    dList[cc++] = doc.getGroupById(sids[k]);
                }
                else {
                    --ccount;
                }
                dList[cc++] = ndList[k];
            }
            final SlideLayout[] dnlist = new SlideLayout[ccount];
            for (int k = 0; k < ccount; ++k) {
                dnlist[k] = dList[k];
            }
            return dnlist;
        }
        final SlideLayout[] dList = new SlideLayout[ccount];
        int cc = 0;
        final int alen3 = ndList.length;
        for (int l = 0; l < alen3; ++l) {
            if (ndList[l].isMaster()) {
                dList[cc++] = ndList[l];
                if (ndList[l].getLayoutIds() != null) {
                    final int clen = ndList[l].getLayoutIds().length;
                    for (int m = 0; m < clen; ++m) {
                        dList[cc++] = doc.getFlatById(ndList[l].getLayoutIds()[m]);
                    }
                }
            }
            else {
                dList[cc++] = ndList[l];
            }
        }
        return dList;
    }
    
    /**
     * Copies the expanded layouts into the clip binder. A master goes to the next free row of
     * table 101 and is remembered; a later layout goes to table 106 and takes that master's id.
     * This relies on expandFormats placing each master before its layouts. A viewport is created
     * first when the document has none.
     */
    private void fillFormatRoots(final ClipItem copy, final DoorData binder, final ClipAssistant assistant, final SlideLayout[] snlist, final DocumentModel doc, final int flag) {
        final SlideLayout[] ndList = this.expandFormats(snlist, doc);
        final int alen = ndList.length;
        final DoorData dAt = doc.getDocument();
        final int oldNumberTable = dAt.size();
        if (doc.getViewport() == null) {
            final SlideEditorPanel panel = new SlideEditorPanel(doc, dAt.getBinder().getApp());
            doc.setViewport(panel);
        }
        copy.setSlideWidth(doc.getColumnIndex());
        copy.setSlideHeight(doc.getRowCount());
        final int[][][] roots = new int[1][alen][7];
        assistant.setItemCount(alen);
        int[] itemRoots = null;
        GridKey groupRef = null;
        for (int i = 0; i < alen; ++i) {
            final SlideLayout lt = ndList[i];
            final AssistantItem assis = new AssistantItem();
            itemRoots = new int[7];
            assis.setId(lt.getId());
            int rootType;
            SlideLayout cs;
            if (lt.isMaster()) {
                rootType = binder.getRowLength(101);
                DoorsUtil.copyEntry(dAt, 101, lt.getDataIndex(), binder, 101, rootType, 268435456);
                cs = (SlideLayout)binder.getEntry(101, rootType);
                cs.setDataIndex(rootType);
                cs.setModel(binder);
                groupRef = (GridKey)cs;
            }
            else {
                rootType = binder.getRowLength(106);
                DoorsUtil.copyEntry(dAt, 106, lt.getDataIndex(), binder, 106, rootType, 268435456);
                cs = (SlideLayout)binder.getEntry(106, rootType);
                cs.setDataIndex(rootType);
                cs.setModel(binder);
                if (groupRef != null) {
                    cs.setMasterId(groupRef.getId());
                }
            }
            cs.setDocument(doc);
            this.copyChildObjects(copy.getDataBinder(), lt, assistant, assis, copy);
            final ISolidObject[] selobjs = lt.getChildren();
            final ISolidObject[] newobjs = cs.getChildren();
            ShapeUtils.copyShapeData(selobjs, newobjs);
            dAt.getBinder().getObjectLinker().copyLinks(copy, dAt.getSharedData(), selobjs, newobjs);
            // Layout and slide roots start with 0, where shape roots start with 1; elements 2 and
            // 4 hold the source table count and the new row.
            roots[0][i][0] = 0;
            itemRoots[0] = 0;
            roots[0][i][1] = lt.getDoorsObjectType();
            itemRoots[1] = lt.getDoorsObjectType();
            roots[0][i][2] = oldNumberTable;
            itemRoots[2] = oldNumberTable;
            if (lt instanceof SlideLayout || lt instanceof SlideLayout) {
                roots[0][i][3] = 106;
                itemRoots[3] = 106;
            }
            else if (lt instanceof GridKey) {
                roots[0][i][3] = 101;
                itemRoots[3] = 101;
            }
            roots[0][i][4] = rootType;
            itemRoots[4] = rootType;
            roots[0][i][5] = -1;
            itemRoots[5] = -1;
            roots[0][i][6] = -1;
            itemRoots[6] = -1;
            assis.setRoots(itemRoots);
            assistant.addItem(assis);
            // Each source layout is registered with its copy on the document's mediator.
            doc.getMediator().registerCopy(lt, cs);
        }
        copy.setRoots(roots);
        // The preview comes from the first expanded entry for a type 4 assistant, otherwise from
        // the second. After expanding a plain layout selection that is the first selected layout,
        // since a master sits before it.
        SlideLayout bitem = null;
        if (assistant.getType() == 4) {
            bitem = ndList[0];
        }
        else {
            bitem = ndList[1];
        }
        // The preview Image is kept in memory as both image and BMP flavors behind delay-load mode
        // 1.
        final ContentEditor contentFac = ShapeUtil.getEditorFactory();
        contentFac.setContent(bitem);
        final Image image = contentFac.getImage();
        copy.setData(ClipItem.IMAGE_DATAFLAVOR, image);
        copy.setData(ClipItem.BMP_DATAFLAVOR, image);
        copy.setDelayLoadFlavor(ClipItem.IMAGE_DATAFLAVOR, 1);
        copy.setDelayLoadFlavor(ClipItem.BMP_DATAFLAVOR, 1);
        copy.setDelayFlag(true);
    }
    
    /**
     * Like copyGroupChildren, but for a layout's children: text children get nodes and composites
     * get their own child items, without picture names. A layout with null children leaves the
     * child count unset.
     */
    private void copyChildObjects(final Document2 newDT, final SlideLayout layout, final ClipAssistant assistant, final AssistantItem assis, final ClipItem copy) {
        final ISolidObject[] soList = layout.getChildren();
        if (soList == null) {
            return;
        }
        assis.setChildCount(soList.length);
        for (int i = 0; i < soList.length; ++i) {
            final AssistantItem assi = new AssistantItem();
            final SolidContentInterface snode = soList[i].getDataByPointer();
            if (snode instanceof TextContent) {
                assi.setNode(this.createTextNode((TextContent)snode, newDT));
            }
            else if (soList[i].isComposite()) {
                this.copyGroupChildren(newDT, soList[i], assi, false, copy);
            }
            assis.addChild(assi);
        }
    }
    
    /**
     * Copies the slides selected in the slide list, in the order the selection vector holds them.
     * A single slide may be pasted as a link only when copied, not cut; for a cut the slides are
     * deleted after the item is built.
     */
    private ClipItem copyIndexedSelection(final int flag, final DocumentModel doc) {
        final Vector v = doc.getViewport().getSlideList().getSelection();
        ClipItem copy = null;
        if (v != null && v.size() > 0) {
            final int len = v.size();
            final PresentationSlide[] slides = new PresentationSlide[len];
            for (int i = 0; i < len; ++i) {
                slides[i] = doc.getSlide((Integer)v.elementAt(i));
            }
            copy = this.copyItems(slides, doc, flag);
            if (len == 1) {
                copy.setCanPasteLink(flag != 1);
            }
            doc.getSystemContext().getClipBoard().setCopyObjectType(copy, null, 2);
            copy.setCut(flag == 1);
        }
        if (flag == 1) {
            doc.getViewport().getSlideSorter().deleteSlides(1);
        }
        return copy;
    }
    
    /**
     * Indexes are sorted in place so slides are copied in document order; for example {5, 2, 3}
     * copies slides 2, 3 and 5. Paste-link and the cut deletion follow the same rules as
     * copyIndexedSelection.
     */
    private ClipItem copyArraySelection(final int flag, final DocumentModel doc) {
        final int[] orders = doc.getSelectedIndexes();
        ClipItem copy = null;
        if (orders != null) {
            if (orders.length >= 1) {
                final int len = orders.length;
                if (len == 0) {
                    return null;
                }
                Arrays.sort(orders);
                final PresentationSlide[] slides = new PresentationSlide[len];
                for (int i = 0; i < len; ++i) {
                    slides[i] = doc.getSlide(orders[i]);
                }
                copy = this.copyItems(slides, doc, flag);
                if (len == 1) {
                    copy.setCanPasteLink(flag != 1);
                }
                doc.getSystemContext().getClipBoard().setCopyObjectType(copy, null, 2);
                copy.setCut(flag == 1);
                if (flag == 1) {
                    doc.getViewport().getSlideSorter().deleteSlides(1);
                }
            }
        }
        return copy;
    }
    
    /**
     * Passes tagSlides as false, so the item is not marked as an outline copy.
     */
    public ClipItem copyItems(final SheetModel[] slides, final DocumentModel doc, final int flag) {
        return this.buildSlideItem(slides, doc, flag, false);
    }
    
    /**
     * Copies whole slides. Each slide is created anew in table 104 at the next free row, keeps its
     * slide number, and gets child items for its shapes, a nested shape collection and its style
     * records. The masters and layouts used by the slides are gathered, deduplicated by master,
     * copied after them, and have their root rows appended after the slide rows. Null or empty
     * input, or null document data, returns null.
     */
    public ClipItem buildSlideItem(final SheetModel[] slides, final DocumentModel doc, final int flag, final boolean tagSlides) {
        if (slides == null || slides.length == 0) {
            return null;
        }
        final int len = slides.length;
        final AppContext2 mainControl = doc.getSystemContext();
        final ClipItem copy = mainControl.getClipBoard().createClipItem(mainControl);
        final ClipAssistant assistant = new ClipAssistant(len);
        SlideLayout[] formats = null;
        SheetModel slide = doc.getLastObject();
        // The source slide ids come from the document's last object, or from the first copied
        // slide when the feature switch is on.
        if (FeatureSwitch.useFirstSlide()) {
            slide = slides[0];
        }
        if (slide != null) {
            assistant.setSlideId(this.getSlideId(slide));
            assistant.setSourceId(slide.getId());
        }
        assistant.setType(3);
        copy.setSourceApplicationType(2);
        copy.setSourceObjectType(2);
        final DoorData dAt = doc.getDocument();
        if (dAt == null) {
            return null;
        }
        // A viewport is created up front only for flag -1; the format copy below creates one too
        // if it is still missing.
        if (doc.getViewport() == null && flag == -1) {
            final SlideEditorPanel panel = new SlideEditorPanel(doc, mainControl);
            doc.setViewport(panel);
        }
        final int oldNumberTable = dAt.size();
        copy.setSourceBinderName(dAt.getBinder().getTitle());
        copy.setSourceSheetID(oldNumberTable);
        final Document2 sourceDBT = copy.getDataBinder();
        final DoorData binder = sourceDBT.getObject(oldNumberTable);
        FrameEdge.copySharedData(dAt.getBinder(), sourceDBT);
        int[][][] roots = new int[1][len][7];
        int[] itemRoots = null;
        int rootType = -1;
        PresentationSlide firstSlide = null;
        for (int i = 0; i < len; ++i) {
            final AssistantItem assis = new AssistantItem();
            final PresentationSlide pslide = (PresentationSlide)slides[i];
            // The slide number becomes the item id and is set on the created copy, so a pasted
            // slide keeps it.
            final int idCount = pslide.getSlideNumber();
            // Formats accumulate across slides: collectFormats appends a master group only when
            // that master is not yet present.
            formats = this.collectFormats(pslide, assistant, doc, formats);
            assis.setId(idCount);
            assis.setSlideId(pslide.getId());
            itemRoots = new int[7];
            roots[0][i][0] = 0;
            itemRoots[0] = 0;
            roots[0][i][1] = pslide.getDoorsObjectType();
            itemRoots[1] = pslide.getDoorsObjectType();
            roots[0][i][2] = oldNumberTable;
            itemRoots[2] = oldNumberTable;
            final int dRef = pslide.getDataIndex();
            rootType = 104;
            final int newType = binder.getRowLength(rootType);
            final SheetModel slide2 = (SheetModel)DoorsUtil.createObject(dAt, rootType, dRef, binder, rootType, newType, 268435456);
            slide2.setDataIndex(newType);
            ((PresentationSlide)slide2).setSlideNumber(idCount);
            this.copyDocObjects(dAt, binder, pslide, assistant, assis, doc, copy);
            if (i == 0) {
                firstSlide = pslide;
            }
            final ISolidObject[] selobjs = pslide.getChildren();
            final ISolidObject[] newobjs = slide2.getChildren();
            ShapeUtils.copyShapeData(selobjs, newobjs);
            dAt.getBinder().getObjectLinker().copyLinks(copy, dAt.getSharedData(), selobjs, newobjs);
            roots[0][i][3] = rootType;
            itemRoots[3] = rootType;
            roots[0][i][4] = newType;
            itemRoots[4] = newType;
            roots[0][i][5] = -1;
            itemRoots[5] = -1;
            roots[0][i][6] = -1;
            itemRoots[6] = -1;
            assis.setRoots(itemRoots);
            assistant.addItem(assis);
            // The nested collection and style records are attached after the item is added to the
            // assistant; they change the same AssistantItem object.
            this.addNestedSlide(pslide, assistant, assis, binder, copy);
            this.copyStyles(pslide, assis, binder);
            doc.getMediator().registerCopy(pslide, slide2);
        }
        if (formats != null) {
            final int plen = formats.length;
            if (doc.getViewport() == null) {
                final SlideEditorPanel panel = new SlideEditorPanel(doc, dAt.getBinder().getApp());
                doc.setViewport(panel);
            }
            final int[][][] slroots = new int[1][plen][7];
            GridKey groupRef = null;
            for (int it = 0; it < plen; ++it) {
                final SlideLayout lt = formats[it];
                final AssistantItem assis2 = new AssistantItem();
                itemRoots = new int[7];
                assis2.setId(lt.getId());
                SlideLayout cs;
                if (lt.isMaster()) {
                    // Format rows in tables 101 and 106 are keyed by the layout's id rather than
                    // by the next free row as in fillFormatRoots.
                    rootType = lt.getId();
                    DoorsUtil.copyEntry(dAt, 101, lt.getDataIndex(), binder, 101, rootType, 268435456);
                    cs = (SlideLayout)binder.getEntry(101, rootType);
                    cs.setDataIndex(rootType);
                    cs.setModel(binder);
                    groupRef = (GridKey)cs;
                }
                else {
                    rootType = lt.getId();
                    DoorsUtil.copyEntry(dAt, 106, lt.getDataIndex(), binder, 106, rootType, 268435456);
                    cs = (SlideLayout)binder.getEntry(106, rootType);
                    cs.setDataIndex(rootType);
                    cs.setModel(binder);
                    // As in fillFormatRoots, a layout takes the id of the most recent master
                    // copied before it, which collectFormats supplies by listing each master ahead
                    // of its layouts.
                    if (groupRef != null) {
                        cs.setMasterId(groupRef.getId());
                    }
                }
                cs.setDocument(doc);
                this.copyChildObjects(copy.getDataBinder(), lt, assistant, assis2, copy);
                final ISolidObject[] selobjs2 = lt.getChildren();
                final ISolidObject[] newobjs2 = cs.getChildren();
                ShapeUtils.copyShapeData(selobjs2, newobjs2);
                dAt.getBinder().getObjectLinker().copyLinks(copy, dAt.getSharedData(), selobjs2, newobjs2);
                slroots[0][it][0] = 0;
                itemRoots[0] = 0;
                slroots[0][it][1] = lt.getDoorsObjectType();
                itemRoots[1] = lt.getDoorsObjectType();
                slroots[0][it][2] = oldNumberTable;
                itemRoots[2] = oldNumberTable;
                if (lt instanceof SlideLayout || lt instanceof SlideLayout) {
                    slroots[0][it][3] = 106;
                    itemRoots[3] = 106;
                }
                else if (lt instanceof GridKey) {
                    slroots[0][it][3] = 101;
                    itemRoots[3] = 101;
                }
                slroots[0][it][4] = rootType;
                itemRoots[4] = rootType;
                slroots[0][it][5] = -1;
                itemRoots[5] = -1;
                slroots[0][it][6] = -1;
                itemRoots[6] = -1;
                assis2.setRoots(itemRoots);
                assistant.addItem(assis2);
                doc.getMediator().registerCopy(lt, cs);
            }
            if (slroots != null) {
                // The final roots hold the slide rows first, then the format rows: 2 slides and 3
                // formats give 5 rows, with rows 0 and 1 for slides and rows 2 to 4 for formats.
                // This matches the order in which AssistantItems were added.
                final int[][][] troots = new int[1][roots[0].length + slroots[0].length][7];
                System.arraycopy(roots[0], 0, troots[0], 0, roots[0].length);
                System.arraycopy(slroots[0], 0, troots[0], roots[0].length, slroots[0].length);
                roots = troots;
            }
        }
        // Set only through copyLineRange, which copies slides from the outline view.
        if (tagSlides) {
            assistant.setOutlineCopy(true);
        }
        copy.setRoots(roots);
        copy.setAssistant(assistant);
        final ContentEditor contentFac = ShapeUtil.getEditorFactory();
        // The preview is rendered from the first source slide and kept in memory behind delay-load
        // image and BMP flavors.
        contentFac.setContent(firstSlide);
        final Image image = contentFac.getImage();
        copy.setData(ClipItem.IMAGE_DATAFLAVOR, image);
        copy.setData(ClipItem.BMP_DATAFLAVOR, image);
        copy.setDelayLoadFlavor(ClipItem.IMAGE_DATAFLAVOR, 1);
        copy.setDelayLoadFlavor(ClipItem.BMP_DATAFLAVOR, 1);
        copy.setDelayFlag(true);
        copy.setSlideWidth(doc.getColumnIndex());
        copy.setSlideHeight(doc.getRowCount());
        return copy;
    }
    
    /**
     * When the slide has a shape collection, that collection is created in table 105 at the next
     * free row. Its placeholders are copied and the result is attached to the slide's item as a
     * nested item. Root element 2 uses the collection's own sheet data size. No collection means
     * no nested item.
     */
    private void addNestedSlide(final PresentationSlide pslide, final ClipAssistant cassistant, final AssistantItem assis, final DoorData binder, final ClipItem copy) {
        final ShapeCollection scol = pslide.getShapeCollection();
        if (scol != null) {
            final DoorData dAt = scol.getSheetData();
            final AssistantItem snested = new AssistantItem();
            final int[] srroot = new int[7];
            srroot[0] = 0;
            srroot[1] = scol.getDoorsObjectType();
            srroot[2] = dAt.size();
            final int dRef = scol.getDataIndex();
            final int rtype = 105;
            final int newType = binder.getRowLength(rtype);
            final ShapeCollection scol2 = (ShapeCollection)DoorsUtil.createObject(dAt, rtype, dRef, binder, rtype, newType, 268435456);
            scol2.setDataIndex(newType);
            this.copyPlaceholders(dAt.getSharedData(), binder.getSharedData(), scol, cassistant, snested, copy);
            final ISolidObject[] selobjs = scol.getChildren();
            final ISolidObject[] newobjs = scol2.getChildren();
            ShapeUtils.copyShapeData(selobjs, newobjs);
            dAt.getBinder().getObjectLinker().copyLinks(copy, dAt.getSharedData(), selobjs, newobjs);
            srroot[3] = rtype;
            srroot[4] = newType;
            srroot[5] = -1;
            srroot[6] = -1;
            snested.setRoots(srroot);
            assis.setNestedItem(snested);
        }
    }
    
    /**
     * Copies the style property records cached for this slide. Nothing happens when the cache is
     * missing or holds nothing for the slide's id. Each record is cloned into the binder's table
     * at the same index it had in the source, and those indexes are stored on the item.
     */
    public void copyStyles(final PresentationSlide pSlide, final AssistantItem assis, final DoorData binder) {
        final DocumentModel doc = pSlide.getDocumentModel();
        final ItemAssistant ia = doc.getOrCreateCache(false);
        if (ia == null) {
            return;
        }
        final int pid = pSlide.getId();
        if (!ia.hasItems(pid)) {
            return;
        }
        final DoorData sourceDBT = doc.getDocument();
        final int tableType = ia.getTableType();
        final PropertyRecord[] cps = ia.getItems(pid);
        final int[] cpids = new int[cps.length];
        for (int i = 0; i < cps.length; ++i) {
            final int rootType = cps[i].getIndex();
            final PropertyRecord cp = (PropertyRecord)cps[i].clone(sourceDBT, tableType, binder, tableType, 268435456);
            binder.setObject(tableType, rootType, cp);
            cpids[i] = rootType;
        }
        assis.setPropertyIds(cpids);
    }
    
    /**
     * One child item per shape reference, even when the table 49 entry is not a solid object, so
     * child positions always match the reference list. Composites get group children without
     * pictures; text shapes get a node, except for placeholder 12.
     */
    private void copyPlaceholders(final DoorData dAt, final DoorData binder, final ShapeCollection scol, final ClipAssistant cassistant, final AssistantItem assis, final ClipItem copy) {
        final DoorShape[] sps = scol.getShapeRefs();
        int slen = 0;
        if (sps != null) {
            slen = sps.length;
        }
        assis.setChildCount(slen);
        for (int i = 0; i < slen; ++i) {
            final DoorShape sp = sps[i];
            final AssistantItem snested = new AssistantItem();
            final Object node = dAt.getObject(49, sp.getObjectIndex());
            if (node instanceof ISolidObject) {
                final ISolidObject so = (ISolidObject)node;
                snested.setPlaceHolderType(so.getPlaceHolderType());
                if (so.isComposite()) {
                    this.copyGroupChildren(binder.getBinder(), so, snested, false, copy);
                }
                else {
                    final SolidContentInterface ocon = so.getDataByPointer();
                    if (ocon instanceof TextContent) {
                        final TextContent pi = (TextContent)ocon;
                        if (so.getPlaceHolderType() != 12) {
                            snested.setNode(this.createTextNode(pi, binder.getBinder()));
                        }
                    }
                }
            }
            assis.addChild(snested);
        }
    }
    
    /**
     * Same per-shape pass as copyPlaceholders, but text is skipped according to
     * SlideShapeUtil.shouldSkipText. For layout type 4 the item also gets a title node, one node
     * per extra object, and a main text node from buildTextNode.
     */
    public void copyDocObjects(final DoorData dAt, final DoorData binder, final SheetModel pSlide, final ClipAssistant cassistant, final AssistantItem assis, final DocumentModel doc, final ClipItem copy) {
        final DoorShape[] sps = pSlide.getShapeRefs();
        int slen = 0;
        if (sps != null) {
            slen = sps.length;
        }
        final int play = pSlide.getLayoutType();
        assis.setChildCount(slen);
        for (int i = 0; i < slen; ++i) {
            final DoorShape sp = sps[i];
            final AssistantItem snested = new AssistantItem();
            final Object node = dAt.getObject(49, sp.getObjectIndex());
            if (node instanceof ISolidObject) {
                final ISolidObject so = (ISolidObject)node;
                snested.setPlaceHolderType(so.getPlaceHolderType());
                if (so.isComposite()) {
                    this.copyGroupChildren(binder.getBinder(), so, snested, false, copy);
                }
                else {
                    final SolidContentInterface ocon = so.getDataByPointer();
                    if (ocon instanceof TextContent) {
                        final TextContent pi = (TextContent)ocon;
                        if (!SlideShapeUtil.shouldSkipText(so)) {
                            snested.setNode(this.createTextNode(pi, binder.getBinder()));
                        }
                    }
                }
            }
            assis.addChild(snested);
        }
        if (play == 4) {
            assis.setTitleNode(this.createNodeForObject((PresentationSlide)pSlide, doc, binder.getBinder()));
            int recLen = 0;
            if (((PresentationSlide)pSlide).getExtraObjects() != null) {
                recLen = ((PresentationSlide)pSlide).getExtraObjects().length;
            }
            // Nodes are stored by position, so an extra object without type 10 text content leaves
            // a null at its index while the count still covers it.
            if (recLen > 0) {
                assis.initNodes(recLen);
                for (int in = 0; in < recLen; ++in) {
                    final Handler2 recNode = this.createNodeAt(in, (PresentationSlide)pSlide, binder.getBinder());
                    assis.setNodeAt(recNode, in);
                }
                assis.setNodeCount(recLen);
            }
            assis.setNode(this.buildTextNode(dAt, binder, assis, (PresentationSlide)pSlide, doc, binder.getBinder()));
        }
    }
    
    /**
     * The slide's edit element is copied into the binder's shared data under the same style index
     * and added to table 23, and that index is stored on the item. The returned node is built from
     * the original element by the slide text editor's document, so the document must have a
     * viewport.
     */
    private Handler2 buildTextNode(final DoorData dAt, final DoorData binder, final AssistantItem assis, final PresentationSlide pSlide, final DocumentModel doc, final Document2 newDT) {
        final RowSpanElement tole = pSlide.getEditObject();
        final TextDocument docNode = doc.getViewport().getSlideTextEditor().getDocument();
        final int srStyle = tole.getCachedAttr();
        final RowSpanElement savedTole = tole.copyTo(dAt.getSharedData(), srStyle, binder.getSharedData(), srStyle, 268435456, false);
        savedTole.setSharedData(binder.getSharedData());
        assis.setDataIndex(23, binder.getSharedData().addObject(23, savedTole));
        final Handler2 node = docNode.createNode(newDT, tole);
        return node;
    }
    
    /**
     * The node is built by the document of the content's own editor, using the data binder passed
     * in.
     */
    private Handler2 createTextNode(final TextContent tc, final Document2 newDT) {
        final TextEditor editor = tc.getEditor();
        return editor.getDocument().createNode(newDT, tc.getContent());
    }
    
    /**
     * With no title object, the node covers one position at the start of the slide's outline span
     * in the outline document. A title object whose content is not text yields null.
     */
    private Handler2 createNodeForObject(final PresentationSlide pSlide, final DocumentModel cdoc, final Document2 newDT) {
        Handler2 node = null;
        final ISolidObject so = pSlide.getTitleObject();
        if (so == null) {
            final TextDocument docNode = cdoc.getOutlineDocument();
            final int index = cdoc.getSlideIndex(pSlide);
            final long[] span = new long[2];
            TextFormatUtils.getOutlineRange(docNode, index, span);
            node = docNode.createRangeNode(span[0], 1L, newDT);
        }
        else {
            final SolidContentInterface ocon = so.getDataByPointer();
            if (ocon instanceof TextContent) {
                final TextContent tc = (TextContent)ocon;
                node = this.createTextNode(tc, newDT);
            }
        }
        return node;
    }
    
    /**
     * Only text content of type 10 yields a node; anything else at that index gives null.
     */
    private Handler2 createNodeAt(final int in, final PresentationSlide pslide, final Document2 newDT) {
        Handler2 node = null;
        final ISolidObject so = pslide.getExtraObjects()[in];
        if (so != null) {
            final SolidContentInterface ocon = so.getDataByPointer();
            if (ocon instanceof TextContent) {
                final TextContent tc = (TextContent)ocon;
                if (tc.getContentType() == 10) {
                    node = this.createTextNode(tc, newDT);
                }
            }
        }
        return node;
    }
    
    /**
     * Copies every slide between the two outline slide indexes inclusive, in either order: {4, 2}
     * gives 3 slides, 2, 3 and 4. The text flavor holds the outline text of those slides. A cut
     * removes the editor selection; when the selection starts below level 0 and ends exactly at a
     * run's end, the last character is kept. For example, 10 to 25 removes 15 characters (10 to
     * 24), and the caret moves to the start of the slides' outline range.
     */
    private ClipItem copyLineRange(final int flag, final int[] ranges, final DocumentModel doc, final TextEditor editor) {
        final int len = Math.abs(ranges[1] - ranges[0]) + 1;
        final PresentationSlide[] slides = new PresentationSlide[len];
        final int min = Math.min(ranges[0], ranges[1]);
        final int max = Math.max(ranges[0], ranges[1]);
        final TextDocument tocdoc = editor.getTextDocument();
        for (int i = 0; i < len; ++i) {
            slides[i] = doc.getSlide(min + i);
        }
        final ClipItem copy = this.buildSlideItem(slides, doc, flag, true);
        copy.setCanPasteLink(flag != 1);
        final long[] srange = AttrApplier.getSlideRange(tocdoc, min, max);
        if (srange != null) {
            final String text = RangeOps.getPlainText(tocdoc, new long[] { srange[0], srange[1] }).toString();
            copy.setData(ClipItem.TEXT_DATAFLAVOR, text);
        }
        copy.setCut(flag == 1);
        doc.getSystemContext().getClipBoard().setCopyObjectType(copy, null, 8);
        if (flag == 1) {
            final long st = editor.getSelectionStart();
            long en = editor.getSelectionEnd();
            if (st != en) {
                editor.beginEdit();
                final TextDocument doocu = editor.getTextDocument();
                if (doocu != null) {
                    final TextRun run = doocu.getLeafElement(st);
                    final int level = ((AttrStyleManager)doocu.getStyleManager()).getListLevel(run.getCellRef());
                    final TextRun endRun = doocu.getElementAt(en - 1L);
                    if (en > 0L && en == endRun.getEndOffset(doocu) && level > 0) {
                        en -= 1L;
                    }
                }
                editor.remove(st, en - st, true, true, false);
                editor.completeEdit();
                final CaretState caret = editor.getCaret();
                if (caret != null) {
                    caret.setPosition(srange[0]);
                    editor.refreshCaret();
                }
                editor.endEdit("\u526a\u5207");
            }
        }
        return copy;
    }
    
    /**
     * Creates the shared copier on first use or after resetInstance.
     */
    public static ClipCopier getInstance() {
        if (ClipCopier.instance == null) {
            ClipCopier.instance = new ClipCopier();
        }
        return ClipCopier.instance;
    }
    
    /**
     * Gathers the master of the slide's layout followed by that master's layouts, then appends the
     * group unless the master is already in the accumulated list. For example, two slides sharing
     * master 7 with two layouts give [M7, L, L] after the first call, and the second call returns
     * it unchanged. A slide whose layout has no master returns null.
     */
    public SlideLayout[] collectFormats(final PresentationSlide slide, final ClipAssistant assistant, final DocumentModel doc, SlideLayout[] formats) {
        final GridKey mm = slide.getLayout().getMaster();
        if (mm == null) {
            return null;
        }
        SlideLayout[] nformats = null;
        if (doc.getLayouts(mm.getId()) != null) {
            nformats = new SlideLayout[1 + doc.getLayouts(mm.getId()).length];
            nformats[0] = mm;
            for (int j = 0; j < doc.getLayouts(mm.getId()).length; ++j) {
                nformats[1 + j] = doc.getLayouts(mm.getId())[j];
            }
        }
        else {
            nformats = new SlideLayout[] { mm };
        }
        if (formats == null) {
            formats = nformats;
        }
        else if (!this.containsFormat(nformats[0], formats)) {
            final SlideLayout[] tlt = new SlideLayout[formats.length + nformats.length];
            System.arraycopy(formats, 0, tlt, 0, formats.length);
            System.arraycopy(nformats, 0, tlt, formats.length, nformats.length);
            formats = tlt;
        }
        return formats;
    }
    
    /**
     * Only master entries are compared, by id, so a layout sharing the id does not count as a
     * match.
     */
    public boolean containsFormat(final SlideLayout sub, final SlideLayout[] list) {
        for (int j = 0; j < list.length; ++j) {
            if (list[j].isMaster()) {
                if (list[j].getId() == sub.getId()) {
                    return true;
                }
            }
        }
        return false;
    }
    
    // ranges[0] holds the number of start/end pairs, which begin at index 2
    private long[] getRangeArray(final TextEditor editor) {
        final long[] ranges = editor.getSelectionRanges();
        if (ranges == null) {
            return new long[] { editor.getSelectionStart(), editor.getSelectionEnd() };
        }
        // For example, {2, x, 3, 7, 10, 12} gives {3, 7, 10, 12}, two start/end pairs; the value
        // at index 1 is skipped.
        final long[] retl = new long[(int)ranges[0] * 2];
        for (int i = 0; i < ranges[0] * 2L; ++i) {
            retl[i] = ranges[i + 2];
        }
        return retl;
    }
    
    /**
     * Other code can read this to tell whether copySelection is still running.
     */
    public boolean isBusy() {
        return this.busy;
    }
    
    public void setBusy(final boolean busy) {
        this.busy = busy;
    }
}
