/*
 * Builds and tears down print preview for spreadsheet documents by turning document object 22 into
 * a paged text model whose runs, indexed by sheet position, carry page formatting taken from each
 * sheet's PageSetup. Entry points such as showPreview, buildPreview and previewSelection first
 * call validateSelection, which fills the static selectedIndexes array with the sheets to print;
 * layoutPages and layoutPreviewPages then build a SheetPageLayout from those indexes and push each
 * sheet's margins, paper and orientation into its run through applyPageFormat. State shared across
 * calls lives in static fields here (selectedIndexes, previewDocument, previewWindow) and in the
 * SheetFormulaUtil printing and previewing flags. So a layout call only sees the right sheets
 * after a validation has run. setPreviewActive(false), exitPreview and resetPreviewState undo that
 * state, and the remaining methods cut, copy and paste per-sheet runs when sheets are inserted,
 * moved or pasted between views.
 */
package app.sheet.border;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.DocumentPane;
import g.a9.view.DocumentPanel;
import app.editor.input.DocumentViewUtils;
import app.editor.input.RulerView;
import app.editor.input.SelectionUtil;
import app.text.layout3.Anchor;
import app.editor.layout.PrintLayoutView;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import app.gridmenu.GridPopupButton;
import app.chart.interaction.CommentShape;
import app.chart.interaction.SheetShapeModel;
import app.sheet.edit.SheetUtil;
import app.menu.PageSetupCommand;
import app.print.sheet.RangeBounds;
import app.print.sheet.SheetPageLayout;
import sheet.render.CellPainter;
import app.sheet.view.SheetView;
import emo.file.print.DocumentHandle;
import app.api.editing.core.SheetContext;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.LayoutNode;
import game.commonkit.ChartUtils;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.file.print.PageSetup;
import emo.file.print.Precision;
import emo.file.print.PrintConstants2;
import emo.file.print.PrintController;
import emo.file.print.PrintSettings;
import emo.interfaces.spreadsheet.FormulaRefs;
import emo.interfaces.spreadsheet.SheetModel;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.net.onlinediscussion.RecsWindow;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import java.awt.EventQueue;
import java.awt.Window;
import java.util.Vector;

public class PrintJobUtil {
    /**
     * Package-visible window hosting the preview editor; in this class it is only read, removed
     * from and cleared when setPreviewActive(false) runs.
     */
    static Window previewWindow;
    /**
     * Editor created by showPreview and showPreviewOf; setPreviewActive(false) reads its saved
     * margins, unregisters its document and disposes it, nulling the field on the dispatch thread.
     */
    static TextEditor previewDocument;
    /**
     * Sheet indexes (sheet.getIndex values) chosen for printing, written by validateSelection and
     * setPageNumber and read by layoutPages, layoutPreviewPages, updatePreview and setPageNumber;
     * null after resetPreviewState or exitPreview, or when nothing qualified.
     */
    private static int[] selectedIndexes = null;

    /**
     * Passes isReady as true, so the preview pane is opened on the returned editor straight away.
     */
    public static TextEditor openPreview(PrintController printController, PrintSettings printSettings) {
        return showPreview(printController, printSettings, true);
    }

    /**
     * Works on the document manager's current document: it ends shape and chart editing on the
     * active view, clears page styling, clamps margins when paper is automatic, formats and lays
     * out one run per sheet, then creates and registers the editor. The document's selected flag
     * is held only for the try block and is cleared in finally even when layout throws. With
     * isReady false the caller must open the preview pane itself.
     */
    public static TextEditor showPreview(PrintController printController, PrintSettings settings, boolean isReady) {
        AppContext2 ctx = printController.getContext();
        Document2 doc = ctx.getDocumentManager().getCurrent();
        DoorData data = doc.getObject(22);
        data.setName("(预览)");
        data.setAlign(1);
        SheetView sheetView = (SheetView) ctx.getActiveView();
        if (sheetView != null) {
            // When the selection mediator holds an auto shape, the bean is removed, chart editing
            // stops and the chart style is reset before the document is laid out for preview.
            CommentShape popup = sheetView.getSelectionMediator();
            if (popup != null && popup.isHasAutoShape()) {
                popup.removeBean();
                popup.getView().stopChartEdit();
                ChartUtils.setChartStyle(ctx, 1, false, -1);
            }
            if (sheetView.getChartControl() != null) {
                ChartUtils.refreshSelectedCharts(popup, false);
            }
        }
        DocumentModel model = EditorHelper.getNavigationService().createModel(doc.getObject(22));
        model.setEditing(true);
        try {
            model.getDocument().setSelected(true);
            reflowPages(model);
            // getPrintMargins lowers every sheet's margins and returns the old ones; keeping them
            // as the settings' page objects is what lets setPreviewActive(false) put them back
            // later.
            if (printController.isAutoPaper()) {
                settings.setPageObjects(getPrintMargins(printController, settings, doc.getActiveSheet()));
            }
            applyShapeStyles(model, doc.getActiveSheet());
            setPreviewActive(ctx, true);
            CellPainter.setLocked(ctx, true);
            // Passing false keeps validateSelection from showing its message box during layout.
            layoutPages(model, doc.getActiveSheet(), false);
            model.setPrintSettings(settings);
            // The static field now points at the new editor; disposal happens only in
            // setPreviewActive(false).
            previewDocument = EditorHelper.getTextService().createEditor(ctx, model);
            EditorHelper.getTextService().registerDocument(model);
            PrintController.saveGlobalOptions(ctx);
        } finally {
            model.getDocument().setSelected(false);
        }
        // Runs after the finally block, so initialization sees the document with its selected flag
        // already cleared.
        previewDocument.initialize();
        if (isReady) {
            previewDocument.getPreviewPane().open(printController, settings);
        }
        return previewDocument;
    }

    /**
     * Follows the same steps as showPreview, but the document comes from the given sheet view
     * instead of the document manager; the view used for shape and chart cleanup is still the
     * context's active view.
     */
    public static TextEditor showPreviewOf(PrintController printController, PrintSettings settings, boolean isReady, SpreadsheetView sheetView) {
        AppContext2 ctx = printController.getContext();
        Document2 doc = sheetView.getDocument();
        DoorData data = doc.getObject(22);
        data.setName("(预览)");
        data.setAlign(1);
        SheetView sv = (SheetView) ctx.getActiveView();
        if (sv != null) {
            CommentShape popup = sv.getSelectionMediator();
            if (popup != null && popup.isHasAutoShape()) {
                popup.removeBean();
                popup.getView().stopChartEdit();
                ChartUtils.setChartStyle(ctx, 1, false, -1);
            }
            if (sv.getChartControl() != null) {
                ChartUtils.refreshSelectedCharts(popup, false);
            }
        }
        DocumentModel model = EditorHelper.getNavigationService().createModel(doc.getObject(22));
        model.setEditing(true);
        try {
            model.getDocument().setSelected(true);
            reflowPages(model);
            if (printController.isAutoPaper()) {
                settings.setPageObjects(getPrintMargins(printController, settings, doc.getActiveSheet()));
            }
            applyShapeStyles(model, doc.getActiveSheet());
            setPreviewActive(ctx, true);
            CellPainter.setLocked(ctx, true);
            layoutPages(model, doc.getActiveSheet(), false);
            model.setPrintSettings(settings);
            previewDocument = EditorHelper.getTextService().createEditor(ctx, model);
            EditorHelper.getTextService().registerDocument(model);
            PrintController.saveGlobalOptions(ctx);
        } finally {
            model.getDocument().setSelected(false);
        }
        previewDocument.initialize();
        if (isReady) {
            previewDocument.getPreviewPane().open(printController, settings);
        }
        return previewDocument;
    }

    /**
     * Picks the margin cap from the default setting index: printerIndexOne uses scaleTwo,
     * printerIndexTwo uses scaleOneAndHalf and any other index uses scaleOne, each converted with
     * Precision.toDeviceHeight before clampMargins applies it. Without automatic paper it returns
     * null and changes nothing.
     */
    private static Object[] getPrintMargins(PrintController printController, PrintSettings printSettings, SpreadsheetView sheet) {
        if (!printController.isAutoPaper()) {
            return null;
        }
        int index = printSettings.getDefaultSettingIndex();
        if (index == PrintConstants2.printerIndexOne) {
            return clampMargins(sheet, Precision.toDeviceHeight(PrintConstants2.scaleTwo));
        }
        if (index == PrintConstants2.printerIndexTwo) {
            return clampMargins(sheet, Precision.toDeviceHeight(PrintConstants2.scaleOneAndHalf));
        }
        return clampMargins(sheet, Precision.toDeviceHeight(PrintConstants2.scaleOne));
    }

    // Limits each sheet's margins to maxMargin and returns the previous values
    private static Object[] clampMargins(SpreadsheetView sheet, double maxMargin) {
        // The returned array follows getSheets() order, which restoreMargins relies on when it
        // writes the values back by position; only margins larger than maxMargin change, so with a
        // left margin of 1.5 and a cap of 0.5 the sheet gets 0.5 and 1.5 is kept for restore.
        Vector sheets = sheet.getSheets();
        Object[] margins = new Object[sheets.size()];
        for (int i = 0; i < sheets.size(); i++) {
            PageSetup setup = ((SheetModel2) sheets.get(i)).getPageSetup();
            // Stored order is left, top, bottom, right; restoreMargins reads indexes 0 to 3 in
            // that same order.
            margins[i] = new double[]{setup.getLeftMargin(), setup.getTopMargin(), setup.getBottomMargin(), setup.getRightMargin()};
            if (maxMargin < setup.getLeftMargin()) {
                setup.setLeftMargin(maxMargin);
            }
            if (maxMargin < setup.getTopMargin()) {
                setup.setTopMargin(maxMargin);
            }
            if (maxMargin < setup.getBottomMargin()) {
                setup.setBottomMargin(maxMargin);
            }
            if (maxMargin < setup.getRightMargin()) {
                setup.setRightMargin(maxMargin);
            }
        }
        return margins;
    }

    /**
     * Writes back the margins saved by clampMargins by sheet position, skipping sheets without a
     * PageSetup and null entries. The margins array needs at least as many entries as there are
     * sheets.
     */
    private static void restoreMargins(SpreadsheetView sheetView, Object[] margins) {
        Vector sheets = sheetView.getSheets();
        for (int i = 0; i < sheets.size(); i++) {
            SheetModel2 sheet = (SheetModel2) sheets.get(i);
            PageSetup pageSetup = sheet.getPageSetup();
            if (pageSetup != null) {
                double[] mm = (double[]) margins[i];
                if (mm != null) {
                    pageSetup.setLeftMargin(mm[0]);
                    pageSetup.setTopMargin(mm[1]);
                    pageSetup.setBottomMargin(mm[2]);
                    pageSetup.setRightMargin(mm[3]);
                }
            }
            // This flag mask is set on every sheet, including those whose margins were skipped.
            sheet.setFlagsMask(1073741824L);
        }
    }

    /**
     * Returns null on success, the validateSelection result when no sheet can be printed, and
     * "error" after any exception, which also runs resetPreviewState. Validation runs here before
     * the printing flag is set, so sheets with no cells still fail it.
     */
    public static Object previewSelection(SpreadsheetView sheetView, SheetModel2 model, PrintSettings settings, boolean isReady) {
        try {
            AppContext2 context = sheetView.getAppContext();
            // Updating stays off for the preview; resetPreviewState or exitPreview turns it back
            // on.
            context.setUpdating(false);
            Object exception = validateSelection(sheetView, model, settings, true);
            if (exception == null) {
                SheetFormulaUtil.printing = true;
                DoorData door = sheetView.getDocument().getObject(22);
                if (context.getDocumentInfo().isRecordEnabled()) {
                    // When recording is enabled, object 22 is unregistered before a new model is
                    // created for it.
                    EditorHelper.getNavigationService().unregister(door);
                }
                DocumentModel docModel = EditorHelper.getNavigationService().createModel(door);
                docModel.setEditing(true);
                reflowPages(docModel);
                context.getViewManager().refreshState(true, isReady);
                restoreZoom(context);
                if (isReady) {
                    sheetView.setUpdated(true);
                }
                return null;
            }
            EditorHelper.setAutoSpacing(context, false);
            return exception;
        } catch (Exception exception2) {
            resetPreviewState(sheetView.getDocument().getObject(22));
            return "error";
        }
    }

    /**
     * Prepares a preview panel: every sheet's page setup is made visible and dirty,
     * SheetUtil.cache is cleared, the selection is validated, and a DocumentPanel over object 22
     * is built, configured and made the active target. Returns the panel on success, the
     * validation result on failure (after resetting the printing flag and input state), or "error"
     * after an exception.
     */
    public static Object buildPreview(SpreadsheetView sheetView, SheetModel2 activeSheet, PrintSettings settings, PageSetup activeSetup, boolean isReady) {
        try {
            Document2 doc = sheetView.getDocument();
            AppContext2 ctx = sheetView.getAppContext();
            ctx.setUpdating(false);
            // The flag is set before validateSelection, which then forces the cell sum to 1, so
            // any non-empty list of chosen sheets passes even when all of them have no cells.
            SheetFormulaUtil.printing = true;
            ctx.getInputState().setState(-1);
            if (sheetView.getSheets() != null) {
                int count = sheetView.getSheets().size();
                for (int i = 0; i < count; i++) {
                    PageSetup pageSetup = ((SheetModel2) sheetView.getSheets().elementAt(i)).getPageSetup();
                    pageSetup.setVisible(true);
                    pageSetup.setDirty(true);
                }
            }
            SheetUtil.cache.clear();
            Object exception = validateSelection(sheetView, activeSheet, settings, true);
            if (exception == null) {
                ctx.commands.setEnabled(23, false);
                DoorData door = doc.getObject(22);
                DocumentModel model = EditorHelper.getNavigationService().createModel(door);
                model.setEditing(true);
                reflowPages(model);
                door.setName("(预览)");
                door.setAlign(1);
                DocumentPanel panel = new DocumentPanel(door, ctx, null);
                DocumentPane pane = (DocumentPane) panel.getPane();
                // The active sheet and, through setPageNumber, every chosen sheet get an offset of
                // 1; setPageNumber reuses the selectedIndexes filled by the validation just above.
                activeSetup.setOffsetX(1);
                setPageNumber(sheetView, settings, 1);
                SprmUtil.setImeEnabled(ctx, !pane.isImeActive());
                SprmUtil.setPreviewFlag(ctx, true);
                DocumentViewUtils.refreshPane(pane);
                pane.setMouseEnabled(false);
                pane.setKeyEnabled(true);
                pane.setLayoutButtonVisible(true);
                ctx.getViewManager().setActiveTarget(panel);
                redrawPreview(doc, pane);
                // non-zero only when isReady is set
                if ((((isReady ? 1 : 0) << 16) ^ 20) >> 16 != 0) {
                    activatePreview(panel);
                } else {
                    getPreviewFor(panel);
                }
                int state = 1048576;
                SheetModel2 sheetModel = doc.getActiveSheet() == null ? null : doc.getActiveSheet().getActiveSheet();
                boolean isSelected = sheetModel == null ? false : sheetModel.isSelected();
                // Option 574 receives 1048576 when the active sheet is selected and its bitwise
                // complement -1048577 otherwise; a missing document view or active sheet counts as
                // not selected.
                ctx.getOptions().putMask(574, isSelected ? state : -1048577);
                RulerView rulerView = (RulerView) EditorHelper.getParentLayout(pane);
                if (rulerView != null) {
                    rulerView.setLayoutMode(1);
                }
                restoreZoom(ctx);
                if (isReady) {
                    sheetView.setUpdated(true);
                }
                return panel;
            }
            SheetFormulaUtil.printing = false;
            ctx.getInputState().setState(0);
            EditorHelper.setAutoSpacing(ctx, false);
            return exception;
        } catch (Exception exception2) {
            resetPreviewState(sheetView.getDocument().getObject(22));
            return "error";
        }
    }

    /**
     * Shared cleanup for the exception paths of previewSelection and buildPreview; exitPreview
     * repeats the same steps after it also resets the layout.
     */
    private static void resetPreviewState(DoorData data) {
        selectedIndexes = null;
        SheetFormulaUtil.printing = false;
        data.putObject(0, 8, null);
        SheetFormulaUtil.setPaused(false);
        data.getBinder().getContext().setUpdating(true);
        if (RecsWindow.instance != null) {
            RecsWindow.instance.setVisible(true);
        }
    }

    /**
     * Linear scan that returns on the first match; an empty array gives false and a null array
     * throws.
     */
    public static boolean contains(int target, int[] array) {
        for (int k = 0; k < array.length; k++) {
            if (array[k] == target) {
                return true;
            }
        }
        return false;
    }


    /**
     * Saves four page-setup values for each listed sheet, resets them (sheet count and scale value
     * to -1, unlocked, scale 100), lets a fresh SheetPageLayout count the pages, then writes the
     * saved values back in the same order. Null indexes give 0 without touching any sheet.
     */
    private static int countPages(SpreadsheetView sheetView, PrintSettings settings, int[] indexes) {
        if (indexes == null) {
            return 0;
        }
        int sheetNum = indexes.length;
        int[] sheetCount = new int[sheetNum];
        int[] sheetGroup = new int[sheetNum];
        boolean[] locks = new boolean[sheetNum];
        int[] pageScales = new int[sheetNum];
        for (int i = 0; i < sheetNum; i++) {
            PageSetup setup = sheetView.getSheetByIndex(indexes[i]).getPageSetup();
            sheetCount[i] = setup.getSheetCount();
            sheetGroup[i] = setup.getColorDepth();
            locks[i] = setup.isLocked();
            pageScales[i] = setup.getScale();
            setup.setSheetCount(-1);
            setup.setScaleValue(-1);
            setup.setLocked(false);
            setup.setScale(100);
        }
        PrintController printController = new PrintController(sheetView.getAppContext(), 0);
        int pages = new SheetPageLayout(printController, sheetView, true, false).getPageCount();
        for (int i = 0; i < sheetNum; i++) {
            SheetModel2 si = sheetView.getSheetByIndex(indexes[i]);
            // Besides restoring the saved values, every listed sheet's page setup is made visible.
            si.getPageSetup().setVisible(true);
            PageSetup setup = si.getPageSetup();
            setup.setSheetCount(sheetCount[i]);
            setup.setScaleValue(sheetGroup[i]);
            setup.setLocked(locks[i]);
            setup.setScale(pageScales[i]);
        }
        return pages;
    }

    /**
     * Public entry to validateSelection; isReady controls whether the warning box may be shown.
     */
    public static Object checkPreview(SpreadsheetView sheetView, SheetModel2 activeSheet, PrintSettings settings, boolean isReady) {
        return validateSelection(sheetView, activeSheet, settings, isReady);
    }

    /**
     * Fills selectedIndexes, marks each chosen sheet and sums their cell counts. It returns null
     * when the active sheet's resolution is 1 and a chosen sheet has comments, "w10134" when
     * nothing printable remains, and otherwise the result of SheetUtils.checkMemory. Example:
     * three chosen sheets with 10, 0 and 5 cells give sum 15 and checkMemory(60, false).
     */
    private static Object validateSelection(SpreadsheetView sheetView, SheetModel2 activeSheet, PrintSettings settings, boolean isReady) {
        if (settings != null) {
            SheetFormulaUtil.setPaused(settings.isBatchMode());
        }
        // With print-selection set, only selected sheets or sheets with drawable content qualify;
        // otherwise the selection provider decides.
        if (settings == null || !settings.isPrintSelection()) {
            selectedIndexes = sheetView.getSelectionProvider(null).getPrintIndexes(sheetView);
        } else {
            selectedIndexes = getSelectedIndexes(sheetView);
        }
        int validCount = 0;
        int count = 0;
        int sum = 0;
        if (selectedIndexes != null && selectedIndexes.length > 0) {
            count = selectedIndexes.length;
            for (int k = 0; k < count; k++) {
                SheetModel2 sheet = sheetView.getSheetByIndex(selectedIndexes[k]);
                if (!sheet.isMarked()) {
                    sheet.setMarked(true);
                }
                sum += sheet.getCellCount();
                validCount++;
            }
        }
        if (SheetFormulaUtil.printing) {
            sum = 1;
        }
        // A total of zero cells fails the check even when sheets were chosen, unless the printing
        // flag forced the sum to 1 above.
        if (sum <= 0) {
            validCount = 0;
        }
        if (validCount <= 0) {
            if (activeSheet.getPageSetup().getResolution() == 1) {
                // count is 0 when selectedIndexes was null or empty, so the comments exception
                // only applies when sheets were chosen but their cells summed to zero.
                for (int k = 0; k < count; k++) {
                    SheetModel2 sheet2 = sheetView.getSheetByIndex(selectedIndexes[k]);
                    if (((SheetShapeModel) sheet2.getShapeModel()).hasComments()) {
                        return null;
                    }
                }
            }
            // On failure the active sheet is still marked, just as the chosen sheets were.
            SheetModel2 sheetModel2 = sheetView.getActiveSheet();
            if (sheetModel2 != null && !sheetModel2.isMarked()) {
                sheetModel2.setMarked(true);
            }
            // The message box only appears for interactive calls on documents that are not
            // loaded-only; the key is returned in every failing case.
            if (isReady && !sheetView.getAppContext().getDocumentInfo().isLoadedOnly()) {
                MessageBox.show("w10134");
            }
            SheetFormulaUtil.printing = false;
            return "w10134";
        }
        // The shift asks checkMemory about four times the cell count.
        return SheetUtils.checkMemory(sum << 2, false);
    }

    /**
     * Skips hidden sheets and keeps selected ones. Unselected sheets are kept when RangeBounds
     * returns draw bounds, which are then stored as column indexes in the page setup, or when
     * resolution is 1 and the sheet has comments. Returns null when no sheet qualifies; with 4
     * sheets and 2 qualifying, the result has length 2.
     */
    public static int[] getSelectedIndexes(SpreadsheetView spreadsheetView) {
        Vector sheets = spreadsheetView.getSheets();
        int size = sheets.size();
        int[] pageIndexes = new int[size];
        int count = 0;
        for (int k = 0; k < size; k++) {
            SheetModel2 sheet = (SheetModel2) sheets.elementAt(k);
            if (!sheet.isHidden()) {
                if (sheet.isSelected()) {
                    pageIndexes[count++] = sheet.getIndex();
                } else {
                    int[] drawBounds = RangeBounds.getDrawBounds(sheet);
                    if (drawBounds != null) {
                        sheet.getPageSetup().setColumnIndexes(drawBounds);
                        pageIndexes[count++] = sheet.getIndex();
                    } else if (sheet.getPageSetup().getResolution() == 1 && ((SheetShapeModel) sheet.getShapeModel()).hasComments()) {
                        pageIndexes[count++] = sheet.getIndex();
                    }
                }
            }
        }
        if (count == 0) {
            return null;
        }
        // When every sheet qualifies, the full-size array is returned without copying.
        if (count != size) {
            int[] validIndexes = new int[count];
            System.arraycopy(pageIndexes, 0, validIndexes, 0, count);
            pageIndexes = validIndexes;
        }
        return pageIndexes;
    }

    /**
     * A saved row count of -1 makes the zoom factor 0.5; any other value applies the saved scale.
     */
    private static void restoreZoom(AppContext2 ctx) {
        int rows = GridPopupButton.getSavedRows();
        float scale = GridPopupButton.getSavedScale();
        if (rows == -1) {
            GridPopupButton.setZoomFactor(ctx, 0.5f);
        } else {
            GridPopupButton.setZoomFactor(ctx, scale);
        }
    }

    /**
     * With true this only sets the previewing flag and the painter lock. With false it restores
     * the margins stored by showPreview, detaches the sheet model's owner unless printing is in
     * progress, removes the editor from previewWindow, unregisters its document and disposes both
     * components.
     */
    public static void setPreviewActive(AppContext2 ctx, boolean state) {
        SheetFormulaUtil.previewing = state;
        CellPainter.setLocked(ctx, state);
        if (!state && previewDocument != null) {
            Object[] pageObjects = previewDocument.getPreviewPane().getSettings().getPageObjects();
            if (previewDocument.getPreviewPane().getController().isAutoPaper() && pageObjects != null) {
                restoreMargins(ctx.getDocumentManager().getCurrent().getActiveSheet(), pageObjects);
            }
            // While printing is still set, the sheet model keeps its owner.
            if (!SheetFormulaUtil.printing) {
                DocumentModel docModel = previewDocument.getDocument();
                SheetModel sheetModel = docModel.getSheetModel();
                if (sheetModel != null) {
                    sheetModel.setOwner(null);
                }
            }
            if (previewWindow != null && previewDocument != null) {
                previewWindow.remove(previewDocument);
            }
            if (previewDocument != null) {
                DoorData preDoor = null;
                if (previewDocument.getDocument() != null) {
                    preDoor = previewDocument.getDocument().getDocument();
                }
                // preDoor stays null when the editor has no document, and unregister is still
                // called with it.
                EditorHelper.getNavigationService().unregister(preDoor);
            }
            // Swing components are disposed directly only on the event dispatch thread; from any
            // other thread the work is posted with invokeLater through DialogCleanup.
            if (EventQueue.isDispatchThread()) {
                if (previewDocument != null) {
                    previewDocument.dispose();
                    previewDocument = null;
                }
                if (previewWindow != null) {
                    previewWindow.dispose();
                    previewWindow = null;
                    return;
                }
                return;
            }
            EventQueue.invokeLater(new DialogCleanup());
        }
    }

    /**
     * Refreshes the editor behind the given handler, reapplies per-sheet run formatting and lays
     * pages out again through layoutPages, which builds its own print controller from the sheet
     * view's context. The document is unlocked and the active sheet's border lines are updated
     * last.
     */
    public static void refreshPreviewView(Document2 doc, CallbackHandler handler) {
        SpreadsheetView sheetView = doc.getActiveSheet();
        TextEditor editor = ((DocumentHandle) handler).getCurrentEditor();
        editor.refresh();
        applyShapeStyles(editor.getDocument(), sheetView);
        layoutPages(editor.getDocument(), sheetView, false);
        editor.getDocument().getDocument().setLocked(false);
        PageSetupCommand.updateBorderLines(sheetView.getActiveSheet());
    }

    /**
     * Same steps as refreshPreviewView, but layoutPreviewPages takes its print controller and
     * parent layout from this editor instead of the sheet view's active editor.
     */
    public static void redrawPreview(Document2 doc, TextEditor textEditor) {
        DocumentModel model = textEditor.getDocument();
        SpreadsheetView sheetView = doc.getActiveSheet();
        textEditor.refresh();
        applyShapeStyles(model, sheetView);
        layoutPreviewPages(textEditor, sheetView, false);
        model.getDocument().setLocked(false);
        PageSetupCommand.updateBorderLines(sheetView.getActiveSheet());
    }

    /**
     * Acts only while the model has exactly one run and returns false otherwise. For each sheet
     * position i it formats leaf run i from that sheet's page setup, then calls applyStyle with
     * the counter as first argument (0 for the first sheet, 1 for the second, and so on).
     */
    private static boolean applyShapeStyles(DocumentModel model, SpreadsheetView sheetView) {
        Vector sheets = sheetView.getSheets();
        int runIndex = 0;
        if (model.getRunCount() != 1) {
            return false;
        }
        int size = sheets.size();
        for (int i = 0; i < size; i++) {
            applyPageFormat((SheetModel2) sheets.get(i), model, model.getLeafElement(i));
            model.applyStyle(runIndex++, new AttributeSet2(), 3, 0);
        }
        return true;
    }

    /**
     * No-op when object 265537 is missing or run pageIndex does not exist. pasteItems uses the
     * same empty-attribute applyStyle call with 3 and 0 at run ends before fetching a run that was
     * missing.
     */
    public static void insertPageBreak(int pageIndex, SpreadsheetView sheetView) {
        DoorData doorData = sheetView.getDocument().findObject(265537);
        if (doorData != null) {
            DocumentModel model = EditorHelper.getNavigationService().createModel(doorData);
            model.setEditing(true);
            if (model.getLeafElement(pageIndex) == null) {
                return;
            }
            model.applyStyle(model.getLeafElement(pageIndex).getStart(model), new AttributeSet2(), 3, 0);
        }
    }

    /**
     * Clears the style over the run's full range, from its start to its end; a missing object or
     * run leaves the model untouched.
     */
    public static void resizeItem(int itemIndex, SpreadsheetView sheetView) {
        DoorData doorData = sheetView.getDocument().findObject(265537);
        if (doorData != null) {
            DocumentModel model = EditorHelper.getNavigationService().createModel(doorData);
            model.setEditing(true);
            TextRun item = model.getLeafElement(itemIndex);
            if (item == null) {
                return;
            }
            long start = item.getStart(model);
            model.clearStyleRange(start, item.getEnd(model) - start);
        }
    }

    /**
     * Copies run start into a clip item and pastes it at the start of run end, so the original run
     * stays; run end must exist, since its start is read without a check.
     */
    public static void moveItem(int start, int end, SpreadsheetView sheetView) {
        DoorData doorData = sheetView.getDocument().findObject(265537);
        if (doorData != null) {
            DocumentModel model = EditorHelper.getNavigationService().createModel(doorData);
            model.setEditing(true);
            TextRun lhs = model.getLeafElement(start);
            if (lhs == null) {
                return;
            }
            long a = lhs.getStart(model);
            long b = lhs.getEnd(model);
            ClipItem clip = sheetView.getAppContext().getClipBoard().createClipItem(sheetView.getAppContext());
            model.copyRange(a, b - a, clip);
            model.pasteClip(model.getLeafElement(end).getStart(model), clip);
        }
    }

    /**
     * Handles three cases. With both views the same, source runs are cut and all pasted at one
     * run. With different views and a source object, each run is cut from the source and pasted at
     * the matching target run. With only a target object, a page break is inserted for each
     * target. Null source or target arrays do nothing.
     */
    public static void pasteItems(SheetModel2[] sources, Document2 sourceDoc, SpreadsheetView sourceSheet, SheetModel2[] targets, Document2 targetDoc, SpreadsheetView targetSheet, int fallbackIndex) {
        if (sources != null && targets != null) {
            int n = sources.length;
            DoorData sourceData = sourceDoc.findObject(265537);
            if (sourceSheet == targetSheet) {
                if (sourceData == null) {
                    return;
                }
                DocumentModel srcModel = EditorHelper.getNavigationService().createModel(sourceData);
                srcModel.setEditing(true);
                int[] a = new int[n];
                ClipItem[] clips = new ClipItem[n];
                // cut all moved runs first, then paste them at the target run
                for (int i = n - 1; i >= 0; i--) {
                    int ti = targetSheet.indexOfSheet(targets[i]);
                    int ai = sourceSheet.indexOfSheet(sources[i]);
                    // Worked numbers: with n = 2, a source at position 5 and a target at 2, ai is
                    // greater than ti and becomes 3.
                    if (ai > ti) {
                        ai -= n;
                    }
                    a[i] = ai;
                    clips[i] = sourceDoc.getActiveSheet().getAppContext().getClipBoard().createClipItem(sourceDoc.getContext());
                    TextRun runA = srcModel.getLeafElement(ai);
                    // When run ai is missing, the run count is grown: with 3 runs and 5 sheets, t
                    // is 4 and k takes 2 and 3, so two empty-attribute calls are made at run ends
                    // before the run is fetched again.
                    if (runA == null) {
                        int r = srcModel.getRunCount();
                        int t = sourceSheet.getSheets().size() - 1;
                        for (int k = r - 1; k < t; k++) {
                            srcModel.applyStyle(srcModel.getLeafElement(k).getEnd(srcModel), new AttributeSet2(), 3, 0);
                        }
                        runA = srcModel.getLeafElement(ai);
                    }
                    srcModel.cutRange(runA.getStart(srcModel), runA.getLength(srcModel), clips[i]);
                }
                // A negative fallbackIndex means the last run after the cuts.
                if (fallbackIndex < 0) {
                    fallbackIndex = srcModel.getRunCount() - 1;
                }
                // The paste offset is computed once, so every clip is pasted at the same offset in
                // order from clips[0] to clips[n-1].
                long start = srcModel.getLeafElement(fallbackIndex).getStart(srcModel);
                for (int i = 0; i < n; i++) {
                    srcModel.pasteClip(start, clips[i]);
                }
                return;
            }
            DoorData targetData = targetDoc.findObject(265537);
            Object src = null;
            if (sourceData != null) {
                // b is 1 when the target document lacks object 265537; object 22 is then used
                // instead and gets per-sheet runs through applyShapeStyles before any paste.
                int b = targetData == null ? 1 : 0;
                if (b != 0) {
                    targetData = targetDoc.getObject(22);
                    applyShapeStyles(EditorHelper.getNavigationService().createModel(targetData), targetSheet);
                }
                DocumentModel dest = EditorHelper.getNavigationService().createModel(targetData);
                DocumentModel srcModel = EditorHelper.getNavigationService().createModel(sourceData);
                dest.setEditing(true);
                AppContext2 ctx = sourceSheet != null ? sourceSheet.getAppContext() : sourceDoc.getActiveSheet().getAppContext();
                for (int i = n - 1; i >= 0; i--) {
                    int ti = targetSheet.indexOfSheet(targets[i]);
                    int ai = sourceSheet.indexOfSheet(sources[i]);
                    TextRun runA = srcModel.getLeafElement(ai);
                    if (runA == null) {
                        int r = srcModel.getRunCount();
                        int t = sourceSheet.getSheets().size() - 1;
                        for (int k = r - 1; k < t; k++) {
                            srcModel.applyStyle(srcModel.getLeafElement(k).getEnd(srcModel), new AttributeSet2(), 3, 0);
                        }
                        runA = srcModel.getLeafElement(ai);
                    }
                    long startA = runA.getStart(srcModel);
                    long endA = runA.getEnd(srcModel);
                    long destStart = dest.getLeafElement(ti).getStart(dest);
                    ClipItem clip = ctx.getClipBoard().createClipItem(ctx);
                    srcModel.cutRange(startA, endA - startA, clip);
                    // Only on that substitute target is each destination run's style cleared
                    // before the clip lands at its start.
                    if (b != 0) {
                        dest.clearStyleRange(destStart, dest.getLeafElement(ti).getEnd(dest) - destStart);
                    }
                    dest.pasteClip(destStart, clip);
                }
                return;
            }
            // Reached only when the source document has no object 265537.
            if (targetData != null) {
                for (int i = n - 1; i >= 0; i--) {
                    insertPageBreak(targetSheet.indexOfSheet(targets[i]), targetSheet);
                }
                return;
            }
        }
    }

    /**
     * Looks up the document by name and the sheet by index, writes all six margins, then calls
     * saveMargins after every value is set.
     */
    public static void setMargins(AppContext2 ctx, String documentName, int sheetIndex, float left, float top, float right, float bottom, float innerMargin, float outerMargin) {
        PageSetup setup = ctx.getDocumentManager().getDocumentByName(documentName).getSheetView().getSheetAt(sheetIndex).getPageSetup();
        setup.setLeftMargin(left);
        setup.setTopMargin(top);
        setup.setRightMargin(right);
        setup.setBottomMargin(bottom);
        setup.setInnerMargin(innerMargin);
        setup.setOuterMargin(outerMargin);
        setup.saveMargins();
    }

    public static void doNothing(AppContext2 ctx, String name, int index, double d, double e) {
    }

    /**
     * Records the ruler's sheet index before layout so restoreState can return to it. Returns null
     * after a successful layout, also when there is no active editor, and otherwise the error
     * object from layoutPages, in which case the editor is left alone.
     */
    public static Object tryPreview(SpreadsheetView spreadsheetView) {
        DocumentModel model = EditorHelper.getNavigationService().createModel(spreadsheetView.getDocument().getObject(22));
        model.setEditing(true);
        SheetModel sheetInfo = model.getSheetModel();
        int savedSheet = sheetInfo != null ? sheetInfo.getSheetIndex() : 0;
        Object result = layoutPages(model, spreadsheetView, true);
        if (result == null) {
            TextEditor textEditor = EditorHelper.getActiveEditor(spreadsheetView.getAppContext());
            if (textEditor != null) {
                EditorHelper.getTextService().attachEditor(textEditor);
                EditorHelper.getTextService().activateEditor(textEditor);
                RulerView rulerView = (RulerView) EditorHelper.getParentLayout(textEditor);
                if (rulerView != null) {
                    rulerView.restoreState(textEditor, savedSheet);
                }
                textEditor.updateLayout();
                return null;
            }
        }
        return result;
    }

    /**
     * Lays pages out for this editor. When isReady is set, display mode 1 is used if
     * RulerView.verbose is set and mode 2 otherwise. Then the editor is attached and activated,
     * and, with auto spacing on and a first anchor under layout node 10, the view scrolls to that
     * anchor. Returns null on success or the layout error.
     */
    public static Object refreshAllPages(TextEditor textEditor, SpreadsheetView spreadsheetView, boolean isReady) {
        DocumentModel docModel = textEditor.getDocument();
        docModel.setEditing(true);
        Object result = layoutPreviewPages(textEditor, spreadsheetView, true);
        if (result == null) {
            if (isReady) {
                if (RulerView.verbose) {
                    textEditor.getEditorUI().setDisplayMode(textEditor, 1);
                } else {
                    textEditor.getEditorUI().setDisplayMode(textEditor, 2);
                }
            }
            TextEditor textEditor2 = textEditor;
            if (textEditor2 != null) {
                EditorHelper.getTextService().attachEditor(textEditor2);
                EditorHelper.getTextService().activateEditor(textEditor2);
                DocumentModel docModel2 = textEditor2.getDocument();
                LayoutNode layoutNode = (LayoutNode) EditorHelper.getNavigationService().findLayoutNode(docModel, 10);
                if (layoutNode != null) {
                    Anchor anchorPos = (Anchor) layoutNode.getFirst();
                    RulerView rulerView = (RulerView) EditorHelper.getParentLayout(textEditor2);
                    if (EditorHelper.isAutoSpacing(textEditor2.getMainControl()) && anchorPos != null) {
                        rulerView.moveToAnchor(textEditor2, anchorPos);
                        textEditor2.getScrollPane().setScrollOffset(anchorPos.getPosition(docModel2), false);
                        textEditor2.updateLayout();
                        textEditor2.repaint();
                    }
                }
                return null;
            }
        }
        return result;
    }

    /**
     * Copies the run's dash, outline and shadow arrays with arraycopy so the setters below work on
     * copies rather than on the arrays the getters returned. Each setter returns the array to
     * keep, which is why results are reassigned. Orientation is written as 0 for landscape and 1
     * otherwise. One attribute set with page-break and binding values is appended as a style; a
     * second with the three arrays, auto-fit and quality is applied over the run's whole range.
     */
    private static void applyPageFormat(SheetModel2 sheetModel, DocumentModel model, TextRun run) {
        PageSetup setup = sheetModel.getPageSetup();
        // The sheet's display mode is set to 1 before any of its page values are read.
        sheetModel.setDisplayMode(1);
        CellFormat format = model.getEditor();
        CellRef cellRef = run.getCellRef();
        short[] pattern = format.getDashPattern(cellRef);
        short[] epatt = format.getOutlinePattern(cellRef);
        short[] shadows = format.getShadowList(cellRef);
        short[] spatt = new short[pattern.length];
        short[] epatterns = new short[epatt.length];
        short[] shadowsn = new short[shadows.length];
        System.arraycopy(pattern, 0, spatt, 0, spatt.length);
        System.arraycopy(epatt, 0, epatterns, 0, epatterns.length);
        System.arraycopy(shadows, 0, shadowsn, 0, shadowsn.length);
        spatt = format.setTopMargin(spatt, (float) setup.getLeftBound());
        spatt = format.setPercent46(spatt, (float) setup.getTopBound());
        spatt = format.setLeftMargin(spatt, (float) setup.getBottomBound());
        spatt = format.setRightMargin(spatt, (float) setup.getRightBound());
        spatt = format.setValue39(spatt, setup.isLandscape() ? 0 : 1);
        epatterns = format.setValue31(epatterns, setup.getPaperId());
        epatterns = format.setPageWidth(epatterns, (float) setup.getWidth());
        epatterns = format.setPageHeight(epatterns, (float) setup.getHeight());
        spatt = format.setHeaderDistance(spatt, (float) setup.getInnerBound());
        spatt = format.setFooterDistance(spatt, (float) setup.getOuterBound());
        spatt = format.setGutter(spatt, (float) setup.getGutter());
        AttributeSet2 attrs = new AttributeSet2();
        format.setHidden(attrs, setup.isPageBreak());
        format.setValue42(attrs, setup.getBindingMode());
        model.appendStyle(attrs);
        AttributeSet2 attrs2 = new AttributeSet2();
        format.setLocked2(attrs2, setup.isAutoFit());
        shadowsn = format.setValue36(shadowsn, 0);
        format.setDashPattern(attrs2, spatt);
        format.setOutlinePattern(attrs2, epatterns);
        format.setShadowList(attrs2, shadowsn);
        format.setWidth2(attrs2, setup.getQuality());
        model.applyRangeStyle(run.getStart(model), run.getEnd(model) - run.getStart(model), attrs2);
    }

    /**
     * beginBatch and the endBatch in finally bracket every exit, including the early error
     * returns. validateSelection is called without the message box and its result is returned as
     * is. When the layout has pages, styles are cleared, the active editor's parent layout gets
     * start offset 0 once, at the first non-null page, and each page is bound to its sheet's run
     * and formatted. The layout source is only replaced when pages exist.
     */
    private static Object layoutPages(DocumentModel model, SpreadsheetView spreadsheetView, boolean isReady) {
        try {
            model.beginBatch();
            PrintController printController = new PrintController(spreadsheetView.getAppContext(), 0);
            PrintSettings settings = printController.getSettingsFor(0);
            model.setPrintSettings(settings);
            Object error = validateSelection(spreadsheetView, spreadsheetView.getActiveSheet(), settings, false);
            if (error != null) {
                return error;
            }
            if (selectedIndexes == null) {
                return "w10134";
            }
            SheetPageLayout pageLayout = new SheetPageLayout(printController, spreadsheetView, selectedIndexes);
            FormulaRefs[] sheetItems = pageLayout.getPages();
            if (sheetItems != null && sheetItems.length > 0) {
                reflowPages(model);
                long nextOffset = 0;
                boolean assigned = false;
                for (int i = 0; i < sheetItems.length; i++) {
                    FormulaRefs item = sheetItems[i];
                    if (item != null) {
                        if (!assigned) {
                            TextEditor textEditor = EditorHelper.getActiveEditor(spreadsheetView.getAppContext());
                            if (textEditor != null) {
                                SheetContext parentLayout = EditorHelper.getParentLayout(textEditor);
                                if (parentLayout != null) {
                                    parentLayout.setStartOffset(nextOffset);
                                    assigned = true;
                                }
                            }
                        }
                        SheetModel2 sheetModel = item.getSheet();
                        // The run is found by the sheet's position in the view, matching the order
                        // applyShapeStyles used when it created one run per sheet.
                        TextRun run = model.getLeafElement(spreadsheetView.indexOfSheet(sheetModel));
                        item.setContext(run);
                        applyPageFormat(sheetModel, model, run);
                    }
                }
                model.setLayoutSource(pageLayout);
            }
            return null;
        } finally {
            model.endBatch();
        }
    }

    /**
     * Same algorithm as layoutPages, except the print controller is built from the editor's main
     * control and the parent layout is looked up once, before the loop, from the given editor.
     */
    private static Object layoutPreviewPages(TextEditor editor, SpreadsheetView sheetView, boolean b) {
        DocumentModel model = editor.getDocument();
        try {
            model.beginBatch();
            PrintController printController = new PrintController(editor.getMainControl(), 0);
            PrintSettings settings = printController.getSettingsFor(0);
            model.setPrintSettings(settings);
            SheetModel2 sheetModel = sheetView.getActiveSheet();
            Object error = validateSelection(sheetView, sheetModel, settings, false);
            if (error != null) {
                return error;
            }
            if (selectedIndexes == null) {
                return "w10134";
            }
            SheetPageLayout pageLayout = new SheetPageLayout(printController, sheetView, selectedIndexes);
            FormulaRefs[] sheetItems = pageLayout.getPages();
            if (sheetItems != null && sheetItems.length > 0) {
                reflowPages(model);
                long nextOffset = 0;
                boolean assigned = false;
                SheetContext parentLayout = EditorHelper.getParentLayout(editor);
                for (int i = 0; i < sheetItems.length; i++) {
                    FormulaRefs item = sheetItems[i];
                    if (item != null) {
                        if (!assigned && editor != null) {
                            if (parentLayout != null) {
                                parentLayout.setStartOffset(nextOffset);
                                assigned = true;
                            }
                        }
                        SheetModel2 sheetModel2 = item.getSheet();
                        TextRun run = model.getLeafElement(sheetView.indexOfSheet(sheetModel2));
                        item.setContext(run);
                        applyPageFormat(sheetModel2, model, run);
                    }
                }
                model.setLayoutSource(pageLayout);
            }
            return null;
        } finally {
            model.endBatch();
        }
    }

    /**
     * Recomputes the page layout from the current selectedIndexes without validating, so a
     * validation or setPageNumber call must have filled them first. The ruler's shared flag is
     * true whenever the pages array is non-null, even if empty. Each page run is formatted from
     * activeModel's page setup, and the layout source is set even when there are no pages.
     */
    public static void updatePreview(DocumentModel model, SheetModel2 activeModel) {
        try {
            // The casts require a WpDocument whose pane sits in a DocumentPanel with a RulerView
            // as sheet context.
            DocumentPane pane = (DocumentPane) ((WpDocument) model).getPane();
            DocumentPanel panel = (DocumentPanel) SelectionUtil.getPanelOf(pane);
            RulerView ruler = (RulerView) panel.getSheetContext();
            SpreadsheetView sheetView = activeModel.getSheet();
            model.beginBatch();
            PrintController printController = new PrintController(sheetView.getAppContext(), 0);
            PrintSettings settings = printController.getSettingsFor(0);
            model.setPrintSettings(settings);
            SheetPageLayout pageLayout = new SheetPageLayout(printController, sheetView, selectedIndexes);
            FormulaRefs[] sheetItems = pageLayout.getPages();
            if (sheetItems == null) {
                ruler.setSharedFlag(false);
            } else {
                ruler.setSharedFlag(true);
            }
            if (sheetItems != null && sheetItems.length > 0) {
                for (int i = 0; i < sheetItems.length; i++) {
                    FormulaRefs item = sheetItems[i];
                    if (item != null) {
                        TextRun run = model.getLeafElement(sheetView.indexOfSheet(item.getSheet()));
                        item.setContext(run);
                        applyPageFormat(activeModel, model, run);
                    }
                }
            }
            model.setLayoutSource(pageLayout);
            PageSetupCommand.updateBorderLines(activeModel);
        } finally {
            model.endBatch();
        }
    }

    /**
     * The editor returned by getPreviewFor must exist, since it is used without a null check.
     */
    public static void activatePreview(CallbackHandler callbackHandler) {
        TextEditor editor = getPreviewFor(callbackHandler);
        editor.getEditorUI().setPreviewVisible(editor, true);
    }

    public static TextEditor getPreviewFor(CallbackHandler callbackHandler) {
        return EditorHelper.getTextService().findEditor(callbackHandler);
    }

    /**
     * No-op when there is no active target. Applies the parent layout's current mode to object
     * 22's model and clears page styles inside a batch, with the selected flag set only for that
     * block. It then clears the same shared state as resetPreviewState and removes the layout
     * source.
     */
    public static void exitPreview(SpreadsheetView sheetView) {
        AppContext2 ctx = sheetView.getAppContext();
        ctx.getOptions().setState(78, true);
        DocumentHandle handle = ctx.getViewManager().getActiveTarget();
        if (handle == null) {
            return;
        }
        SheetContext parentLayout = handle.getSheetContext();
        DoorData data = sheetView.getDocument().getObject(22);
        DocumentModel model = EditorHelper.getNavigationService().createModel(data);
        model.getDocument().setSelected(true);
        try {
            parentLayout.applyLayout(ctx, model, parentLayout.getLayoutMode());
            model.beginBatch();
            reflowPages(model);
        } finally {
            model.endBatch();
            model.getDocument().setSelected(false);
        }
        model.setEditing(true);
        selectedIndexes = null;
        SheetFormulaUtil.printing = false;
        data.putObject(0, 8, null);
        SheetFormulaUtil.setPaused(false);
        model.setLayoutSource(null);
        data.getBinder().getActiveSheet().getAppContext().setUpdating(true);
        if (RecsWindow.instance != null) {
            RecsWindow.instance.setVisible(true);
        }
    }

    /**
     * Acts only when the active target is a DocumentHandle: option 81 is turned off and the host's
     * input state goes back to -1.
     */
    public static void resetPreviewFlag(AppContext2 ctx) {
        DocumentPanel panel = ctx.getViewManager().getActiveTarget();
        if (!(panel instanceof DocumentHandle)) {
            return;
        }
        ctx.getOptions().setState(81, false);
        ((DocumentHandle) panel).getHost().getInputState().setState(-1);
    }

    /**
     * Turns the outlined attribute off from offset 0 to one before the end of area 0, then clears
     * each run's style over its length minus one, leaving its last position alone. Example: a run
     * from 10 to 20 is cleared from 10 with length 9. The selected flag is cleared in finally.
     */
    private static void reflowPages(DocumentModel docModel) {
        try {
            docModel.getDocument().setSelected(true);
            int runCount = docModel.getRunCount();
            AttributeSet2 attrs = new AttributeSet2();
            docModel.getEditor().setOutlined2(attrs, false);
            docModel.applyRangeStyle(0, docModel.getAreaEnd(0) - 1, attrs);
            for (int p = 0; p < runCount; p++) {
                TextRun run = docModel.getLeafElement(p);
                long start = run.getStart(docModel);
                long end = (run.getEnd(docModel) - start) - 1;
                docModel.clearStyleRange(start, end);
            }
        } finally {
            docModel.getDocument().setSelected(false);
        }
    }

    /**
     * Fills selectedIndexes lazily with the same rule as validateSelection, without marking sheets
     * or checking cells, then sets offsetX to pageOffset on every chosen sheet. An already filled
     * array is reused as is.
     */
    public static void setPageNumber(SpreadsheetView sheetView, PrintSettings settings, int pageOffset) {
        if (selectedIndexes == null) {
            if (settings == null || !settings.isPrintSelection()) {
                selectedIndexes = sheetView.getSelectionProvider(null).getPrintIndexes(sheetView);
            } else {
                selectedIndexes = getSelectedIndexes(sheetView);
            }
        }
        int startNo = 0;
        if (selectedIndexes != null && (startNo = selectedIndexes.length) > 0) {
            for (int i = 0; i < startNo; i++) {
                sheetView.getSheetByIndex(selectedIndexes[i]).getPageSetup().setOffsetX(pageOffset);
            }
        }
    }

    /**
     * Null arguments return at once, and so does any layout error. After layout the editor is
     * attached and activated, and with auto spacing on the view scrolls to the root layout's
     * anchor. In non-verbose mode the viewport moves to the editor position scaled by zoom: x 100,
     * y 40 and zoom 1.5 give 150 and 60, followed by display mode 2. Verbose mode uses mode 1. The
     * editor is marked changed either way.
     */
    public static void updateZoomedView(SpreadsheetView sheetView, TextEditor textEditor, AppContext2 ctx) {
        if (textEditor == null || sheetView == null) {
            return;
        }
        DocumentModel navigationService = EditorHelper.getNavigationService().createModel(sheetView.getDocument().getObject(22));
        navigationService.setEditing(true);
        if (layoutPreviewPages(textEditor, sheetView, false) != null) {
            return;
        }
        EditorHelper.getTextService().attachEditor(textEditor);
        EditorHelper.getTextService().activateEditor(textEditor);
        PrintLayoutView layout = (PrintLayoutView) textEditor.getLayoutHolder().getRootView().getLayout();
        Anchor anchor = (Anchor) layout.getAnchor();
        RulerView rulerView = (RulerView) EditorHelper.getParentLayout(textEditor);
        float zoom = EditorHelper.getBorderService().getZoom(textEditor);
        DocumentModel documentModel = textEditor.getDocument();
        if (EditorHelper.isAutoSpacing(ctx)) {
            rulerView.moveToAnchor(textEditor, anchor);
            textEditor.getScrollPane().setScrollOffset(anchor.getPosition(documentModel), false);
            textEditor.updateLayout();
            textEditor.repaint();
        }
        if (!RulerView.verbose) {
            textEditor.moveViewport((int) (((float) textEditor.getX()) * zoom), (int) (((float) textEditor.getY()) * zoom));
            textEditor.getEditorUI().setDisplayMode(textEditor, 2);
        } else {
            textEditor.getEditorUI().setDisplayMode(textEditor, 1);
        }
        textEditor.setChanged(true);
    }
}
