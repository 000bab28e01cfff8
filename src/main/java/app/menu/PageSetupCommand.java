/*
 * Handles the spreadsheet file menu: saving, versions, print area, print settings, scaling,
 * fit-to-page, margins, orientation and paper size. perform dispatches on the menu id. Page
 * options go through performPageOption to the static applyPageOption, which edits the PageSetup of
 * each selected sheet and then refreshes through CellFormatDialog.onPageApplied for the active
 * sheet. Setting and clearing the print area group their changes in a CompoundEdit, so each undoes
 * as one step. Those two commands also convert page breaks between plain break lists and
 * break-range lists. updateBorderLines uses computeAvailableWidth to place two tab stops in stored
 * text elements, based on the printable page width.
 */
package app.menu;

import app.shape.menu.FileDialogs;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.ebeans.EMenuItem;
import emo.file.print.PageSetup;
import emo.file.print.PrintSettings;
import emo.file.print.Precision;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.net.onlinediscussion.RecsWindow;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.cloud.account.CloudAccount;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.doc.util.EditorHelper;
import app.dalsavia.VersionDialog;
import app.numfmt.ArgSeparator;
import app.chart.interaction.EmbeddedShapeView;
import app.sheet.edit.AddressFormat;
import app.sheet.fill.PrintNames;
import app.sheet.border2.ListChangeUndo;
import app.sheet.border2.SheetStateCommand;
import app.print.sheet.SheetPageLayout;
import app.sheet.view.SheetView;
import app.sheet.border.CellFormatDialog;
import app.sheet.border.PrintJobUtil;
import app.style2.SprmUtil;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import sheet.edit.CompoundEdit;

import java.util.Vector;

/**
 * 文件页面设置菜单
 */

public class PageSetupCommand extends FileDialogs {

    /**
     * Opens the cell format dialog for the active view and its selected sheets. performPageOption
     * uses it for option id 0, which applyPageOption itself ignores.
     */
    private void applyDefaultLayout() {
        SpreadsheetView tp = mainControl.getAppContext().document.getActiveSheet();
        CellFormatDialog dialog = new CellFormatDialog(tp, tp.getSelectedIndices());
        dialog.showDialog(mainControl.getFrame(), false);
    }

    /**
     * 文件打印页面设置菜单
     */
    private void applyPageSettings() {
        Document2 doc = mainControl.getAppContext().document;
        // Runs only when a document is open and checkAction(8) allows it. Otherwise action 13 is
        // disabled in the else branch.
        if (doc != null && doc.checkAction(8, null)) { //打印权限

            if (RecsWindow.instance != null) {//打印前关闭手写内容界面
                RecsWindow.instance.dispose();
            }
            SpreadsheetView tp = doc.getActiveSheet();
            if (tp != null) {
                // A fresh PrintSettings is built on each call. Only the printer name, range text,
                // copies and collate flag carry over from the view's current settings; all other
                // fields keep the new object's initial state.
                PrintSettings prnSettings = new PrintSettings();

                //将当前视图中的打印设置信息赋予刚创建的信息
                PrintSettings sps = tp.getPrintSettings();

                if (sps != null) {

                    prnSettings.setPrinterName(sps.getPrinterName());
                    prnSettings.setRangeText(sps.getRangeText());
                    prnSettings.setCopies(sps.getCopies());
                    prnSettings.setCollate(sps.isCollate());
                    //重置当前视图中的打印设置信息为新建状态信息
                    tp.setPrintSettings(prnSettings);
                } else {
                    // When the view has no settings yet, the new object gets defaults but is not
                    // stored on the view. It is only passed to the print dialog below.
                    prnSettings.setDefaults(); //设置成默认
                }
                // Sets action 574 to state 1 when the environment's dirty counter is zero, and to
                // 0 otherwise.
                mainControl.getActionManager().setState(574, mainControl.getEnvironment().dirty == 0 ? 1 : 0);
                PrintJobUtil.showPrintDialog(tp, tp.getActiveSheet(), prnSettings, false);
            }
            // After the dialog call returns, action 13 is enabled or disabled according to
            // SheetFormulaUtil.isPrinting(). This happens even when there was no active sheet.
            mainControl.getActionManager().setEnabled3(13,
                    SheetFormulaUtil.isPrinting());
        } else {
            mainControl.getActionManager().setEnabled3(13, false);
        }
    }


    @Override
    public boolean prepareClose(Document2 doc) {
        // If a view is active and its text editor is editing an object of type 10, the edit is
        // stopped before the superclass close logic runs, so the typed content is committed first.
        // The cast requires the active view to be a SheetView.
        if (mainControl.getActiveView() != null) {
            EmbeddedShapeView embeddedShapeView = ((SheetView) mainControl.getActiveView()).getTextEditor();
            if (embeddedShapeView != null && embeddedShapeView.isEditing()
                    && embeddedShapeView.getEditObject() != null && embeddedShapeView.getEditObject().getObjectType() == 10) {

                embeddedShapeView.stopEdit();
            }
        }
        return super.prepareClose(doc);
    }

    @Override
    public boolean saveDocument(Document2 doc) {
        // Ends an embedded type-10 edit exactly as prepareClose does, so the text being typed is
        // part of what save writes.
        if (mainControl.getActiveView() != null) {
            EmbeddedShapeView embeddedShapeView = ((SheetView) mainControl.getActiveView()).getTextEditor();
            if (embeddedShapeView != null && embeddedShapeView.isEditing()
                    && embeddedShapeView.getEditObject() != null && embeddedShapeView.getEditObject().getObjectType() == 10) {

                embeddedShapeView.stopEdit();
            }
        }
        final boolean res = save(doc, 0);
        // All post-save steps run only when save succeeds. A failed save returns false with no
        // events fired.
        if (res) {

            // The AFTER_SAVE_BINDER key is true only while checkAction(512) and event 3859 run,
            // and is reset to null afterwards. Code reached through those two calls therefore sees
            // it set, and later code does not.
            mainControl.putKey("ApplicationEvent.AFTER_SAVE_BINDER", true);

            doc.checkAction(512, null);

            mainControl.fireEvent(3859, doc, null);
            mainControl.putKey("ApplicationEvent.AFTER_SAVE_BINDER", null);

            // Event 8192 is posted only when a cloud account key is present. Without one, the save
            // finishes after the local events.
            if (CloudAccount.getAccountKey() != null) {
                mainControl.postEvent(8192, null);

            }
        }
        return res;
    }

    @Override
    public boolean perform(int id, int code, EMenuItem theMenu, int param, int notify) {
        // The active view is fetched once for the cases below. Any shape edit in mode 1 is stopped
        // first, for every id, including ids this method does not handle.
        SpreadsheetView tp = mainControl.getAppContext().document.getActiveSheet();
        IShapeMediator mediator = mainControl.getShapeMediator();
        if (mediator != null) {
            ShapeView view = mediator.getView();
            if (view != null && view.getEditMode() == 1) {
                view.stopEdit();
            }
        }
        // Returns true for each handled id and false for any other id.
        switch (id) {
            case 6: // 保存
                // saveDocument's result is ignored here; the command counts as handled whether or
                // not the save succeeded.
                saveDocument(mainControl.getAppContext().document);

                return true;
            case 8:
                // The version dialog opens only if the sheet view commits its pending edit. If the
                // commit fails, the command is still reported as handled.
                if (mainControl.getActiveView() != null && ((SheetView) mainControl.getActiveView()).commitEdit()) {
                    new VersionDialog(mainControl, true);
                }
                return true;

            case 9:
            case 777:
            case 813:
            case 814:
            case 844:
                // These five menu ids share page-option handling. param and notify are passed on
                // as performPageOption's id and param. So the option applied comes from param, not
                // from the menu id: for example, menu 813 with param 18 runs the
                // fit-to-page-height option.
                performPageOption(param, notify, theMenu);
                return true;

            case 11: // 设置打印区域
            {
                // res collects the print-area text. If there is more than one selection, or none,
                // the references are joined. A single selection may instead be widened to a merged
                // block or taken from the name box.
                String res = "";
                Vector ranges = mainControl.getAppContext().document.getActiveSheet().getActiveSheet().getSelectionList();
                int size = ranges.size();
                if (size != 1) {
                    // Each range is formatted by getA1Reference or by AddressFormat, depending on
                    // SheetFormulaUtil.isEnabled(). With two ranges, res is the first reference,
                    // the argument separator, then the second; no separator follows the last. With
                    // zero ranges, res stays empty.
                    for (int i = 0; i < size; i++) {
                        if (!SheetFormulaUtil.isEnabled()) {
                            res += SheetUtils.getA1Reference(
                                    ((CellRange) ranges.get(i)).getStartRow(),
                                    ((CellRange) ranges.get(i)).getStartColumn(),
                                    ((CellRange) ranges.get(i)).getEndRow(),
                                    ((CellRange) ranges.get(i)).getEndColumn());

                        } else {
                            res += AddressFormat.format(
                                    ((CellRange) ranges.get(i)).getStartRow(),
                                    ((CellRange) ranges.get(i)).getStartColumn(),
                                    ((CellRange) ranges.get(i)).getEndRow(),
                                    ((CellRange) ranges.get(i)).getEndColumn());
                        }
                        if (i != size - 1) {
                            res += ArgSeparator.getSeparator();
                        }
                    }
                } else {
                    // For a single selection, looks up the merged ranges lying inside its rows and
                    // columns. block may be null or hold several ranges.
                    CellRange[] block = SheetUtils.getMergedRangesIn(
                            tp.getActiveSheet(), ((CellRange) ranges.get(0)).getStartRow(),
                            ((CellRange) ranges.get(0)).getStartColumn(),
                            ((CellRange) ranges.get(0)).getEndRow(),
                            ((CellRange) ranges.get(0)).getEndColumn());

                    // A single-cell selection always shows prompt w21012. Only answer 0 takes res
                    // from the name box, and that text is replaced by the merged block's text when
                    // exactly one non-null block was found. Any other answer leaves res empty.
                    if (((CellRange) ranges.get(0)).getStartRow() == ((CellRange) ranges
                            .get(0)).getEndRow()
                            && ((CellRange) ranges.get(0)).getStartColumn() == ((CellRange) ranges
                            .get(0)).getEndColumn()) {
                        if (MessageBox.prompt("w21012") == 0) {
                            res = mainControl.nameBox.getEditor().getText();
                            if (block != null && block.length == 1
                                    && block[0] != null) {
                                if (!SheetFormulaUtil.isEnabled()) {
                                    // getRangeText and AddressFormat.format here receive the
                                    // column before the row and use the last row and column. The
                                    // multi-range branch above passes the row first.
                                    res = SheetUtils.getRangeText(
                                            block[0].getStartColumn(),
                                            block[0].getStartRow(),
                                            block[0].getLastColumn(),
                                            block[0].getLastRow());
                                } else {
                                    res = AddressFormat.format(
                                            block[0].getStartColumn(),
                                            block[0].getStartRow(),
                                            block[0].getLastColumn(),
                                            block[0].getLastRow());
                                }
                            }
                        }
                    } else {
                        // A multi-cell selection prompts only when it exactly matches a single
                        // merged block, and then follows the same rules as the single-cell case.
                        // Otherwise the name box text is used directly, without a prompt.
                        if (block != null && block.length == 1
                                && block[0] != null
                                && block[0].isSameRange((CellRange) ranges.get(0))) {
                            if (MessageBox.prompt("w21012") == 0) {
                                res = mainControl.nameBox.getEditor().getText();
                                if (block != null && block.length == 1
                                        && block[0] != null) {
                                    if (!SheetFormulaUtil.isEnabled()) {
                                        res = SheetUtils.getRangeText(
                                                block[0].getStartColumn(),
                                                block[0].getStartRow(),
                                                block[0].getLastColumn(),
                                                block[0].getLastRow());
                                    } else {
                                        res = AddressFormat.format(
                                                block[0].getStartColumn(),
                                                block[0].getStartRow(),
                                                block[0].getLastColumn(),
                                                block[0].getLastRow());
                                    }
                                }
                            }
                        } else {
                            res = mainControl.nameBox.getEditor().getText();
                        }
                    }
                }

                // Converts manual page breaks into break ranges. Each horizontal break row h
                // becomes {h, 0, 1048575} and each vertical break column v becomes {v, 0, 16383};
                // the middle element stays 0 by array default. For example, a break at row 20
                // becomes {20, 0, 1048575}.
                Vector nrange = new Vector();
                Vector ncrange = new Vector();
                SheetModel2 model = tp.getActiveSheet();
                if (model != null) {
                    Vector hs = model.getHorizontalBreaks();
                    Vector vs = model.getVerticalBreaks();
                    int count = 0;
                    if (hs != null)
                        count = hs.size();
                    for (int i = 0; i < count; i++) {
                        int h = ((Integer) hs.elementAt(i)).intValue();
                        int[] h2 = new int[3];
                        h2[0] = h;
                        h2[2] = 1048575;
                        nrange.add(h2);
                    }
                    count = 0;
                    if (vs != null)
                        count = vs.size();
                    for (int i = 0; i < count; i++) {
                        int v = ((Integer) vs.elementAt(i)).intValue();
                        int[] v2 = new int[3];
                        v2[0] = v;
                        v2[2] = 16383;
                        ncrange.add(v2);
                    }
                    // The model's range lists are replaced only when at least one break exists.
                    // Both lists are set even if one of them is empty.
                    if (nrange.size() > 0 || ncrange.size() > 0) {
                        model.setRowBreakRanges(nrange);
                        model.setColumnBreakRanges(ncrange);
                    }
                }
                // The undo record and the print-area change are grouped in one CompoundEdit. It is
                // ended before being handed to applyToSheet under the label 设置打印区域. The break
                // conversion above runs before this compound edit is created.
                CompoundEdit compoundEdit = new CompoundEdit();
                compoundEdit.addEdit(new ListChangeUndo(tp));
                // An empty res, as when the prompt is declined, is the same value case 12 passes
                // to clear the print area.
                PrintNames.setPrintArea(tp, tp.getActiveSheet(), res, true);
                compoundEdit.end();
                SheetFormulaUtil.applyToSheet(compoundEdit, tp, "设置打印区域");
            }
            {
                return true;
            }

            case 12: // 取消打印区域
            {
                // sv and tp both come from the active sheet of the same document. The undo group
                // gets ListChangeUndo for sv and SheetStateCommand for tp, and both are added
                // before the model is changed.
                SpreadsheetView sv = mainControl.getAppContext().document
                        .getActiveSheet();
                CompoundEdit compoundEdit = new CompoundEdit();
                compoundEdit.addEdit(new ListChangeUndo(sv));
                compoundEdit.addEdit(new SheetStateCommand(tp, true));
                SheetModel2 model = tp.getActiveSheet();
                if (model != null) {
                    // Reverses the conversion made when the area was set. The first element of
                    // each break range goes back into the plain break lists; for example, {20, 0,
                    // 1048575} becomes 20.
                    Vector hs = model.getRowBreakRanges();
                    Vector vs = model.getColumnBreakRanges();
                    Vector nrange = new Vector();
                    Vector ncrange = new Vector();
                    int count = 0;
                    if (hs != null)
                        count = hs.size();
                    for (int i = 0; i < count; i++) {
                        int[] h = (int[]) hs.elementAt(i);
                        nrange.add(Integer.valueOf(h[0]));
                    }
                    count = 0;
                    if (vs != null)
                        count = vs.size();
                    for (int i = 0; i < count; i++) {
                        int[] v = (int[]) vs.elementAt(i);
                        ncrange.add(Integer.valueOf(v[0]));
                    }
                    // Whenever the model exists, the plain break lists are always replaced here,
                    // even with empty vectors. The range lists and both break caches are then
                    // cleared to null.
                    model.setHorizontalBreaks(nrange);
                    model.setVerticalBreaks(ncrange);
                    model.setRowBreakRanges(null);
                    model.setColumnBreakRanges(null);
                    model.setRowBreakCache(null);
                    model.setColumnBreakCache(null);
                }
                // Clearing means setting the print area to an empty string. The same undo label as
                // setting is used.
                PrintNames.setPrintArea(sv, sv.getActiveSheet(), "", true);
                compoundEdit.end();
                SheetFormulaUtil.applyToSheet(compoundEdit, sv, "设置打印区域");
            }
            {
                return true;
            }

            case 773: // 缩放比例
            {
                // Menu property 7 holds the scale text, such as "85%" or "85", and the trailing
                // percent sign is stripped before parsing. The text must be non-null, because
                // endsWith runs outside the try block.
                String tmp = (String) theMenu.getProperty(7);

                if (tmp.endsWith("%")) {
                    tmp = tmp.substring(0, tmp.length() - 1).trim();
                }

                int value = 0;
                // A parse failure, or any exception in this block, shows message w10327 with the
                // bounds 10 and 400 and clears property 114. The method still returns true.
                try {
                    value = Integer.parseInt(tmp);
                    // notify 38 steps the value up by one and 40 steps it down by one; any other
                    // value is used as typed. The valid range is 10 to 400 inclusive. "400%" with
                    // 38 becomes 401 and is rejected, and "10" with 40 becomes 9 and is rejected.
                    // Only the stepping cases rewrite the 773 label.
                    if (notify == 38) {
                        value++;
                        if (value <= 9 || value > 400) {
                            MessageBox.showMessage(mainControl.getFrame(), "w10327", "10" + " 和 "
                                    + "400", "");
                            theMenu.setProperty(114, null);
                            return true;
                        }

                        mainControl.getActionManager().setLabel(773, value + "%");
                    } else if (notify == 40) {
                        value--;
                        if (value <= 9 || value > 400) {
                            MessageBox.showMessage(mainControl.getFrame(), "w10327", "10" + " 和 "
                                    + "400", "");
                            theMenu.setProperty(114, null);
                            return true;
                        }

                        mainControl.getActionManager().setLabel(773, value + "%");
                    } else {
                        if (value <= 9 || value > 400) {
                            MessageBox.showMessage(mainControl.getFrame(), "w10327", "10" + " 和 "
                                    + "400", "");

                            theMenu.setProperty(114, null);
                            return true;
                        }
                    }

                    // A null selection changes no sheet, but the dialog refresh below still runs
                    // for the active sheet.
                    int len = 0;
                    if (tp.getSelectedIndices() != null) {
                        len = tp.getSelectedIndices().length;
                    }

                    for (int i = 0; i < len; i++) {
                        // Fit-to-page is turned off before the scale is set on every selected
                        // sheet, so the explicit percentage takes effect. Only the active sheet is
                        // passed to onPageApplied afterwards.
                        tp.getSheetByIndex(tp.getSelectedIndices()[i]).getPageSetup()
                                .setLocked(false);
                        tp.getSheetByIndex(tp.getSelectedIndices()[i]).getPageSetup()
                                .setScale(value);
                    }

                    // The dialog is never shown here. It is built only to call onPageApplied with
                    // the active sheet's page setup after all selected sheets were scaled.
                    CellFormatDialog dialog = new CellFormatDialog(tp, tp
                            .getSelectedIndices());
                    dialog.onPageApplied(tp.getActiveSheet(), tp.getActiveSheet().getPageSetup());
                } catch (Exception e) {

                    MessageBox.showMessage(mainControl.getFrame(), "w10327", "10" + " 和 "
                            + "400", "");
                    theMenu.setProperty(114, null);
                    return true;
                }
            }
            return true;
            case 870:
                // Applies preset param to the active sheet, then records param as action 870's
                // selected index so the menu shows the chosen preset.
                applyPresetLayout(mainControl.getAppContext().document
                        .getActiveSheet(), param);
                mainControl.getActionManager().setSelectedIndex(870, param);
                return true;
        }
        return false;
    }

    @Override
    public Object doSpecial(int code, int index, Object obj) {
        // Only code 13 is handled: it runs applyPageSettings and returns this instance. Any other
        // code returns null.
        switch (code) {

            case 13:
                applyPageSettings();
                return this;
        }

        return null;

    }

    @Override
    public void performPageOption(int id, int param, EMenuItem theMenu) {
        // Option 0 opens the full format dialog. Every other option goes to the static
        // applyPageOption, which returns at once for 0.
        if (id == 0) { // AUTO
            applyDefaultLayout();
        } else {
            applyPageOption(mainControl, id, param, theMenu);
        }
    }

    public static void applyPageOption(AppContext2 mainControl, int id,
                                       int param, EMenuItem theMenu) {
        if (id == 0) // AUTO
            return;
        // One dialog instance is created before the loop and shared by all iterations. It is
        // either shown for the dialog options or used afterwards to refresh.
        SpreadsheetView tp = mainControl.getAppContext().document.getActiveSheet();
        CellFormatDialog dialog = new CellFormatDialog(tp, tp.getSelectedIndices());
        // update stays true unless a dialog-showing option (17, 6 or 24) runs. In that case the
        // loop stops after the first selected sheet and onPageApplied is skipped.
        boolean update = true;

        int len = 0;
        if (tp.getSelectedIndices() != null) {
            len = tp.getSelectedIndices().length;
        }

        // Applies the option to every selected sheet's PageSetup in turn. A null selection leaves
        // len at 0, so no sheet is touched.
        for (int i = 0; i < len; i++) {
            SheetModel2 sheetModel = tp.getSheetByIndex(tp.getSelectedIndices()[i]);
            PageSetup pageSetup = sheetModel.getPageSetup();

            switch (id) {
                case 21:
                    // For the grid and halftone options, param 1 turns the flag on and any other
                    // value turns it off.
                    if (param == 1) {
                        pageSetup.setShowGrid(true);
                    } else {
                        pageSetup.setShowGrid(false);
                    }
                    break;

                case 22:
                    if (param == 1) {
                        pageSetup.setHalftone(true);
                    } else {
                        pageSetup.setHalftone(false);
                    }
                    break;

                case 18: // 按页高调整
                    // Menu property 7 holds "自动" or a page count, optionally followed by " 页". For
                    // example, "3 页" is cut at the last " 页" and parses to 3.
                    final String text = (String) theMenu
                            .getProperty(7);
                    // For "自动": if getColorDepth is -1, fitting is unlocked and action 773 is
                    // flagged selected. Otherwise only the sheet count is reset to -1 and 773 is
                    // unflagged. Either way, property 7 of item 19 under action 813 becomes "自动".
                    if (text.equals("自动")) {
                        if (pageSetup.getColorDepth() == -1) {
                            pageSetup.setLocked(false);
                            mainControl
                                    .getActionManager().setSelectedFlag(
                                    773,
                                    true);
                        } else {
                            pageSetup.setSheetCount(-1);
                            mainControl
                                    .getActionManager().setSelectedFlag(
                                    773,
                                    false);
                        }
                        mainControl.getActionManager().setProperty(
                                813, 7,
                                19,
                                "自动");
                    } else {
                        try {
                            final int hCount = Integer
                                    .parseInt(text.endsWith(" 页") ? text
                                            .substring(
                                                    0,
                                                    text
                                                            .lastIndexOf(" 页"))
                                            .trim() : text.trim());

                            // Only counts 1 to 9 are applied. The count is stored with
                            // setSheetCount. If fitting was unlocked, setScaleValue(-1) runs and
                            // fitting is locked. The fitted scale is then stored as a truncated
                            // percentage, so 0.857 becomes 85.
                            if (hCount > 0 && hCount < 10) {
                                pageSetup.setSheetCount(hCount);

                                if (!pageSetup.isLocked()) {
                                    pageSetup.setScaleValue(-1);
                                    pageSetup.setLocked(true);
                                }

                                SheetPageLayout layout = new SheetPageLayout();
                                float scale = layout.computeFitScale(
                                        pageSetup, sheetModel);
                                pageSetup.setScale((int) (scale * 100));

                                mainControl
                                        .getActionManager()
                                        .setSelectedFlag(
                                                773,
                                                false);
                            } else {
                                // An out-of-range count restores item 18's label from the stored
                                // sheet count. For example, "12 页" with a stored 2 restores 2
                                // followed by pageLabel(2); a stored count of 0 or less shows
                                // "自动".
                                int height = pageSetup.getSheetCount();

                                mainControl.getActionManager().setProperty(
                                        813,
                                        7,
                                        18,
                                        (height > 0 ? height
                                                + CellFormatDialog
                                                .pageLabel(height)
                                                : "自动"));
                            }
                        } catch (Exception e) {
                            // Unparsable text, or any exception in the branch above, restores the
                            // label in the same way, so the menu never keeps invalid input.
                            int height = pageSetup.getSheetCount();

                            mainControl.getActionManager().setProperty(
                                    813,
                                    7,
                                    18,
                                    (height > 0 ? height
                                            + CellFormatDialog.pageLabel(height) : "自动"));
                        }
                    }
                    break;

                case 19: // 按页宽调整
                    final String text2 = (String) theMenu
                            .getProperty(7);
                    // Mirrors the height case with getSheetCount and getColorDepth swapped. The
                    // width count is stored with setScaleValue, and out-of-range input restores
                    // item 19's label from getColorDepth. Here "自动" sets item 18's label, while
                    // the height case sets item 19's.
                    if (text2.equals("自动")) {
                        if (pageSetup.getSheetCount() == -1) {
                            pageSetup.setLocked(false);

                            mainControl
                                    .getActionManager().setSelectedFlag(
                                    773,
                                    true);
                        } else {
                            pageSetup.setScaleValue(-1);

                            mainControl
                                    .getActionManager().setSelectedFlag(
                                    773,
                                    false);
                        }
                        mainControl.getActionManager()
                                .setProperty(
                                        813,
                                        7,
                                        18,
                                        "自动");
                    } else {
                        try {
                            final int wCount = Integer
                                    .parseInt(text2.endsWith(" 页") ? text2
                                            .substring(
                                                    0,
                                                    text2
                                                            .lastIndexOf(" 页"))
                                            .trim() : text2.trim());

                            // Applies the same 1 to 9 range. The other count is reset to -1 only
                            // when fitting was unlocked, and the scale is then recomputed with
                            // computeFitScale.
                            if (wCount > 0 && wCount < 10) {
                                pageSetup.setScaleValue(wCount);

                                if (!pageSetup.isLocked()) {
                                    pageSetup.setSheetCount(-1);
                                    pageSetup.setLocked(true);
                                }
                                SheetPageLayout layout = new SheetPageLayout();
                                float scale = layout.computeFitScale(
                                        pageSetup, sheetModel);
                                pageSetup.setScale((int) (scale * 100));
                                mainControl
                                        .getActionManager()
                                        .setSelectedFlag(
                                                773,
                                                false);
                            } else {
                                int len1 = pageSetup.getColorDepth();
                                mainControl.getActionManager().setProperty(
                                        813,
                                        7,
                                        19,
                                        (len1 > 0 ? len1
                                                + CellFormatDialog
                                                .pageLabel(len1) : "自动"));
                            }
                        } catch (Exception e) {
                            int len1 = pageSetup.getColorDepth();
                            mainControl.getActionManager().setProperty(
                                    813,
                                    7,
                                    19,
                                    (len1 > 0 ? len1
                                            + CellFormatDialog.pageLabel(len1)
                                            : "自动"));
                        }
                    }
                    break;

                case 17: // 页设置
                    // Option 17 opens page options when the sheet is in page layout mode, and
                    // sheet options otherwise. Options 6 and 24 always open page options.
                    if (sheetModel.isPageLayout()) {
                        dialog
                                .showPageOptions(
                                        mainControl.getFrame(),
                                        true, false);
                    } else {
                        dialog
                                .showSheetOptions(
                                        mainControl.getFrame(),
                                        true, false);
                    }
                    update = false;
                    break;
                case 6:
                case 24:
                    dialog
                            .showPageOptions(
                                    mainControl.getFrame(),
                                    true, false);
                    update = false;
                    break;

                case 23: // 所有边距
                    // Every preset margin, including left and right, is converted with
                    // Precision.toDeviceHeight. Option 23 uses 1.91 for top and bottom, 0.64 for
                    // the sides and 0.76 for inner and outer; option 11 differs only in its 1.78
                    // sides.
                    pageSetup.setTopMargin(Precision.toDeviceHeight(1.91));
                    pageSetup.setBottomMargin(Precision.toDeviceHeight(1.91));
                    pageSetup.setLeftMargin(Precision.toDeviceHeight(0.64));
                    pageSetup.setRightMargin(Precision.toDeviceHeight(0.64));

                    pageSetup.setInnerMargin(Precision.toDeviceHeight(0.76));
                    pageSetup.setOuterMargin(Precision.toDeviceHeight(0.76));
                    break;

                case 11: // 所有边距
                    pageSetup.setTopMargin(Precision.toDeviceHeight(1.91));
                    pageSetup.setBottomMargin(Precision.toDeviceHeight(1.91));
                    pageSetup.setLeftMargin(Precision.toDeviceHeight(1.78));
                    pageSetup.setRightMargin(Precision.toDeviceHeight(1.78));

                    pageSetup.setInnerMargin(Precision.toDeviceHeight(0.76));
                    pageSetup.setOuterMargin(Precision.toDeviceHeight(0.76));
                    break;

                case 12: // 所有边距
                    // Option 12 uses 2.54 on all four sides and 1.27 for inner and outer.
                    pageSetup.setTopMargin(Precision.toDeviceHeight(2.54));
                    pageSetup.setBottomMargin(Precision.toDeviceHeight(2.54));
                    pageSetup.setLeftMargin(Precision.toDeviceHeight(2.54));
                    pageSetup.setRightMargin(Precision.toDeviceHeight(2.54));

                    pageSetup.setInnerMargin(Precision.toDeviceHeight(1.27));
                    pageSetup.setOuterMargin(Precision.toDeviceHeight(1.27));
                    break;

                case 1: // 自定义

                    // Option 1 restores six stored margins in the order top, bottom, left, right,
                    // inner, outer. The array must hold at least six values.
                    double[] values = pageSetup.getStoredMargins();
                    pageSetup.setTopMargin(values[0]);
                    pageSetup.setBottomMargin(values[1]);
                    pageSetup.setLeftMargin(values[2]);
                    pageSetup.setRightMargin(values[3]);

                    pageSetup.setInnerMargin(values[4]);
                    pageSetup.setOuterMargin(values[5]);
                    break;

                case 14: // 纵向
                    // Width and height are swapped only when the orientation actually changes, so
                    // repeating the command changes nothing. A page 210 wide and 297 high becomes
                    // 297 by 210 when switched to landscape.
                    if (pageSetup.isLandscape()) {
                        double tmp = pageSetup.getHeight();
                        pageSetup.setHeight(pageSetup.getWidth());
                        pageSetup.setWidth(tmp);

                        pageSetup.setLandscape(false);
                    }
                    break;

                case 13: // 横向
                    if (!pageSetup.isLandscape()) {
                        double tmp = pageSetup.getHeight();
                        pageSetup.setHeight(pageSetup.getWidth());
                        pageSetup.setWidth(tmp);

                        pageSetup.setLandscape(true);
                    }
                    break;

                default: // 纸张大小
                    // Ids from 1000 up select paper index id - 1000; for example, id 1003 uses
                    // entry 3. A paperSizes entry is read as width then height in portrait and is
                    // swapped in landscape. If paperIds is null, the paper id becomes -1 but the
                    // size is still applied. Unmatched ids below 1000 change nothing.
                    if (id >= 1000) {
                        int index = id - 1000;
                        pageSetup.setPaperSizeId(PageSetup.paperIds != null ? PageSetup.paperIds[index] : -1);

                        if (pageSetup.isLandscape()) {
                            pageSetup
                                    .setWidth(PageSetup.paperSizes[index][1]);
                            pageSetup
                                    .setHeight(PageSetup.paperSizes[index][0]);
                        } else {
                            pageSetup
                                    .setWidth(PageSetup.paperSizes[index][0]);
                            pageSetup
                                    .setHeight(PageSetup.paperSizes[index][1]);
                        }
                    }
                    break;

            }
            // Ends the loop after a dialog option, so the dialog opens only once.
            if (!update) break;
        }
        // After in-place edits, only the active sheet's page setup is passed to onPageApplied. The
        // view is marked modified in every case, dialog options included.
        if (update) {
            dialog.onPageApplied(tp.getActiveSheet(), tp.getActiveSheet()
                    .getPageSetup());
        }
        tp.setModified(true);
    }

    public static void updateBorderLines(SheetModel2 model) {
        // Store 22 holds two groups of text elements under keys 102 and 103, three per sheet, at
        // index order * 3 + 0 to 2. The sheet at position 2 uses elements 6, 7 and 8, visited from
        // 8 down to 6.
        DoorData data = model.getSheet().getDataStore().getData(22);
        DocumentModel docModel = EditorHelper.getNavigationService().getDocument(data);
        CellFormat cellFormat = docModel.getEditor();
        int order = model.getSheet().indexOfSheet(model);
        // props stays null, so each tab stop list starts empty and holds only the two stops merged
        // below.
        short[] props = null;
        RowSpanElement textAttr = null;
        long start = 0;
        long end = 0;
        float width = 0f;
        AttributeSet2 attrs = null;
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                textAttr = (RowSpanElement) data.getValue(102, order * 3 + 2);
            } else if (i == 1) {
                textAttr = (RowSpanElement) data.getValue(102, order * 3 + 1);
            } else {
                textAttr = (RowSpanElement) data.getValue(102, order * 3 + 0);
            }
            // The element's start and end offsets in the document model bound the text that
            // receives the new attributes; the length passed is end - start.
            start = textAttr.getStartOffset(docModel);
            end = textAttr.getEndOffset(docModel);
            attrs = new AttributeSet2();

            cellFormat.setDefaultTabWidth(attrs, new float[]{Float.MIN_VALUE});
            // The available width is measured at the element's start. The first stop, of type 1,
            // sits at half that width and the second, of type 2, at the full width. A width of 500
            // gives stops at 250 and 500.
            width = computeAvailableWidth(docModel, start, model);
            // 居中与右对齐的制表位
            cellFormat.setTabStops(attrs, SprmUtil.merge(SprmUtil.merge(props,
                    SprmUtil.createTabStop(width / 2f, 1, 0)),
                    SprmUtil.createTabStop(width, 2, 0)));
            cellFormat.setApplyLevel(attrs, 1);
            docModel.applyAttributes(start, end - start, attrs);
        }

        // Repeats the same steps for the three elements under key 103, in the same 2, 1, 0 order.
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                textAttr = (RowSpanElement) data.getValue(
                        103, order * 3 + 2);
            } else if (i == 1) {
                textAttr = (RowSpanElement) data.getValue(
                        103, order * 3 + 1);
            } else {
                textAttr = (RowSpanElement) data.getValue(
                        103, order * 3 + 0);
            }
            start = textAttr.getStartOffset(docModel);
            end = textAttr.getEndOffset(docModel);
            attrs = new AttributeSet2();

            cellFormat.setDefaultTabWidth(attrs, new float[]{Float.MIN_VALUE});
            width = computeAvailableWidth(docModel, start, model);
            cellFormat.setTabStops(attrs, SprmUtil.merge(SprmUtil.merge(props,
                    SprmUtil.createTabStop(width / 2f, 1, 0)),
                    SprmUtil.createTabStop(width, 2, 0)));
            cellFormat.setApplyLevel(attrs, 1);
            docModel.applyAttributes(start, end - start, attrs);
        }
    }

    private static float computeAvailableWidth(DocumentModel docModel, long offset,
                                               SheetModel2 model) {
        // With a PageSetup, the width is the page width minus the left and right margins, minus
        // the gutter unless binding mode is 1. A width of 600 with margins of 50 and 50, a gutter
        // of 20 and mode 0 gives 480; mode 1 gives 500.
        CellFormat format = docModel.getEditor();

        float width = 0f;
        // The run at offset is used only in the fallback branch, where the page width and margins
        // come from its section instead.
        TextRun run = docModel.getLeafElement(offset);
        PageSetup pageSetup = model.getPageSetup();
        if (pageSetup != null) {
            width = (float) ((float) pageSetup.getWidth() - (double) (pageSetup.getLeftMargin()
                    + pageSetup.getRightMargin() + (pageSetup.getBindingMode() == 1 ? 0
                    : pageSetup.getGutter())));
        } else {
            width = format
                    .getPageWidth(format.getSection(run));
            short[] margins = format
                    .getSectionAttributes(run);
            width = (float) (width
                    - (format.getLeftMargin(margins) + format
                    .getRightMargin(margins)));
        }
        return width;
    }

    public static void applyPresetLayout(SpreadsheetView view, int id) {

        // Only the active sheet's page setup changes, even though the dialog is built with the
        // whole selection.
        SheetModel2 model = view.getActiveSheet();

        PageSetup pageSetup = model.getPageSetup();

        CellFormatDialog dialog = new CellFormatDialog(view, view.getSelectedIndices());

        // Preset 0 resets both counts to -1 and unlocks fitting. Preset 1 sets both counts to 1.
        // Preset 2 sets the sheet count to 1 and the scale value to -1, and preset 3 does the
        // reverse. Presets 1 to 3 lock fitting. Each preset resets the scale to 100, and any other
        // id only refreshes.
        if (id == 0) {
            pageSetup.setScaleValue(-1);
            pageSetup.setSheetCount(-1);
            pageSetup.setLocked(false);
            pageSetup.setScale(100);
        } else if (id == 1) {
            pageSetup.setSheetCount(1);
            pageSetup.setScaleValue(1);
            pageSetup.setLocked(true);
            pageSetup.setScale(100);
        } else if (id == 2) {
            pageSetup.setSheetCount(1);
            pageSetup.setScaleValue(-1);
            pageSetup.setLocked(true);
            pageSetup.setScale(100);
        } else if (id == 3) {
            pageSetup.setScaleValue(1);
            pageSetup.setSheetCount(-1);
            pageSetup.setLocked(true);
            pageSetup.setScale(100);
        }

        // Refreshes from the changed page setup and marks the view modified, for any id.
        dialog.onPageApplied(model, pageSetup);

        view.setModified(true);
    }

}
