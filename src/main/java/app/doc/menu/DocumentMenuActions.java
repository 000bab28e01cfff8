/*
 * Routes view-menu commands and special requests to the slide editor panel that the main control
 * holds as its active handler. `perform` dispatches on the menu id and `doSpecial` dispatches on
 * its key, and both first pass the main control to `AnimationUtils.handleAnimationEvent`. The
 * handled commands cover the ruler, the display mode, grid and playback options, sequence-number
 * insertion or the header/footer dialog, cursor and toolbar state, zoom, fit, and panel mode
 * switches. Several paths cast the active handler to `SlideEditorPanel` without checking its type,
 * so they expect that panel to be active.
 */
package app.doc.menu;

import emo.ebeans.EMenuItem;
import emo.interfaces.graphics.ISolidObject;
import emo.system.CallbackHandler;

import app.doc.model.DocumentModel;
import app.shape.menu.ViewMenuActions;
import app.transition.AnimationUtils;
import app.doc.dialog.CheckBoxUtility;
import app.capture.export.ZoomController;
import app.ui.headerfooter.HeaderFooterDialog;
import app.imagecache.SlideUtils;
import app.doc.model.sheet.ISlideCollection;
import app.doc.model.sheet.PageSheetModel;
import app.slide.layout.ShapeCollection;
import app.doc.text.SlideEditHelper;
import app.slide.view.EditMediator;
import app.slide.view.RibbonController;
import app.slide.view.SlideEditorPanel;
import app.slide.view.SlideView2;
import app.draw.SelectionUtil;
import app.shape.draw.ShapeUtil;
import app.editor.input.InputUtil;
import app.style2.TextEditUtil;
import app.border2.CalcContext;
import app.chart.style.PlaySettings;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;

import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;

public class DocumentMenuActions extends ViewMenuActions {
    /**
     * Maps each status from 0 to 4 to a panel mode change, and other values do nothing. Statuses 0
     * and 4 both call `switchToModeIndexed(0, false, …)` and differ only in the last argument, 1
     * versus 0.
     */
    public void handleFocusCommand(int status) {
        SlideEditorPanel docs = (SlideEditorPanel) mainControl.
                getActiveHandler();
        if (status == 0) {
            docs.switchToModeIndexed(
                    0, false,
                    1);
        } else if (status == 1) {
            // The slide view is repainted only when both the mediator and its view exist, and this
            // happens before the panel switches to mode 3.
            if (mainControl.getMediator() != null && mainControl.getMediator().getView() != null) {
                SlideView2 view = (SlideView2) (mainControl.getMediator().getView());
                view.repaint();
            }
            docs.showMode(3);
            if (docs.getTextPanel() != null) {
                // A synthetic, non-temporary `FOCUS_GAINED` event is dispatched for the text panel
                // so that its focus listeners run as if it had been focused; nothing is sent when
                // the panel has no text panel.
                KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchEvent(new FocusEvent(docs.getTextPanel(),
                        FocusEvent.FOCUS_GAINED, false));
            }
        } else if (status == 2) {
            docs.exitEdit();
        } else if (status == 3) {
            docs.showMode(4);
        } else if (status == 4) {
            docs.switchToModeIndexed(
                    0, false,
                    0);
        }
    }

    public void showTableDialog(boolean flag) {
        // Clears option state 81 before the dialog opens.
        mainControl.getOptions().setState(81, false);
        mainControl.getOptions().setState(81, false);
        SlideEditorPanel slidePanel = (SlideEditorPanel) mainControl.getActiveHandler();
        app.imagecache.DocumentModel doc = slidePanel.getDocument();
        ISolidObject obj;

        //如果正在编辑的对象是占位符，需要先清空占位符内容
        obj = doc.getMediator().getEditObject();
        if (obj != null && ShapeUtil.isValidPlaceHolder(obj.getPlaceHolderType())) {
            SlideUtils.clearPlaceholder(obj);
        }

        // The dialog's `can` flag is true for a sheet collection whose page type is 2 or 3, or for
        // any `ShapeCollection`. For example, a sheet with page type 1 leaves it false.
        boolean can = false;
        int pageType;
        if (doc.getCurrentCollection().isSheetType()) {
            PageSheetModel pageSheet = (PageSheetModel) doc.getCurrentCollection();
            pageType = pageSheet.getPageType();
            if (pageType == 3 || pageType == 2) {
                can = true;
            }
        } else if (doc.getCurrentCollection() instanceof ShapeCollection) {
            can = true;
        }

        // The dialog also receives whether the document proxy has finished loading, and the layer
        // count of the document.
        boolean load = slidePanel.getDocumentProxy().isLoaded();

        HeaderFooterDialog dialog = new HeaderFooterDialog(mainControl.getParentFrame(), true,
                (EditMediator) mainControl.getMediator(),
                doc.getCurrentCollection(), doc.getLayerCount(),
                can, load);
    }

    public void setDisplayMode(boolean mode) {
        // The toolbar host is told about the mode only when the view mode is 2; in other view
        // modes the call has no effect.
        if (mainControl.viewMode == 2)
            mainControl.getToolbarHost().setMode(mainControl, mode, mainControl.viewMode);
    }

    /**
     * 设置网格复选框
     */
    public void handleGridOption(int index, int selected) {
        // Index 0 opens the check box dialog, while indexes 1 and 2 switch auto-play and playback
        // controls on when `selected` is 1 and off otherwise. The zoom state is refreshed for
        // every index, including unknown ones.
        SlideEditorPanel slidePanel = (SlideEditorPanel) mainControl.getActiveHandler();
        if (index == 0) {
            new CheckBoxUtility(mainControl.getParentFrame(), true, slidePanel.getDocument());
        } else if (index == 1) {
            PlaySettings.setAutoPlay(selected == 1);
            slidePanel.repaint();
        } else if (index == 2) {
            PlaySettings.setShowControls(selected == 1);
            slidePanel.repaint();
        }
        RibbonController.updateZoomState(slidePanel.getDocument());
    }

    /**
     * Enables or disables the cursor of the active panel's input handler.
     */
    private void setToolbarVisible(boolean visible) {
        SlideEditorPanel panel = (SlideEditorPanel) mainControl.getActiveHandler();
        panel.getInputHandler().setCursorEnabled(visible);
    }

    public void setStatusBarVisible(boolean visible) {
        CallbackHandler handler = mainControl.getActiveHandler();
        // Does nothing unless the active handler is a `SlideEditorPanel`.
        if (handler instanceof SlideEditorPanel) {
            ((SlideEditorPanel) handler).setVisible(visible);
        }
    }

    @Override
    public boolean perform(int menuId, int key, EMenuItem menu, int value, int flags) {
        AnimationUtils.handleAnimationEvent(mainControl);

        switch (menuId) {

            // Sets the ruler on the panel and on the toolbar host from `flags`, yet returns false
            // even when it acted, unlike the other handled ids.
            case 76:
                if (mainControl.getActiveHandler() != null) {
                    ((SlideEditorPanel) mainControl.getActiveHandler()).getRuler().setVisible(flags != 0);
                    mainControl.getToolbarHost().setRulerVisible(flags != 0);
                }
                return false;
            case 78:
                setDisplayMode(flags != 0);
                return true;
            case 79:
            // Ids 79 and 80 share the grid handler, with `value` as the option index and `flags`
            // as the selection. Only for 80 is option state 80 cleared afterwards, and only while
            // the main control isn't busy.
            case 80:
                handleGridOption(value, flags);
                if (menuId == 80 && !mainControl.busy) {
                    mainControl.getOptions().setState(
                            80,
                            false);
                }
                return true;
            case 81:
                TextEditor edit = SelectionUtil.findTextEditor(mainControl);
                // Inserts a sequence number only when a text editor is found and the key isn't
                // 4173; otherwise the header/footer dialog opens.
                if (key != 4173 && edit != null) {
                    insertSequenceNumber();
                } else {
                    showTableDialog(flags != 0);
                }
                return true;
            case 82:
                // The display state is reset and then reapplied with -1 and the flag. When the
                // flag is set and option 59 isn't 33, toolbar 10 is also shown.
                mainControl.getDisplayState().reset();
                mainControl.getDisplayState().apply(-1, flags != 0);
                setToolbarVisible(flags != 0);
                if (flags != 0) {
                    boolean b = mainControl.getOptions().getInt(59) != 33;
                    if (b) {
                        mainControl.toolBars.setVisible(10, true);
                    }
                }
                return true;
            case 85:
                if (value == 0) {
                    // The zoom controller opens only for value 0, and its last argument is true
                    // when the command came without a menu item.
                    new ZoomController(mainControl, mainControl.getParentFrame(), true, (menu == null));
                }
                return true;
            case 788:
                if (value == 1) {
                    SlideEditorPanel pan = (SlideEditorPanel) mainControl.getActiveHandler();
                    // Fit mode is switched on before `fitZoom` runs, and any pending text edit in
                    // the panel is then committed.
                    pan.setFitMode(true);
                    pan.fitZoom();
                    SlideEditHelper.commitTextEdit(pan);
                }
                return true;
            case 889:
                ((SlideEditorPanel) mainControl.getActiveHandler()).showMode(12);
                return true;
        }
        return false;
    }

    @Override
    public Object doSpecial(int k, int arg, Object obj) {

        AnimationUtils.handleAnimationEvent(mainControl);

        // Returns this for keys 59 and 75, and null for any other key.
        switch (k) {

            case 59:
                handleFocusCommand(arg);
                return this;
            case 75:
                TextEditor edit = (TextEditor) EditorHelper.getActiveEditor(mainControl);
                // The cell is adjusted only when an active editor exists, the display state's tool
                // is enabled, and the current run isn't an empty selection.
                if (edit != null && mainControl.getDisplayState().isEnabledTool()) {
                    if (!InputUtil.isEmptySelection(edit.getCurrentRun())) {
                        CalcContext.adjustCell(edit, edit.getSelectionStart());
                    }
                }
                return this;
        }

        return null;
    }

    /**
     * 插入序列号
     */
    public void insertSequenceNumber() {
        // Replaces the editor's selection with a page-number string, using the editor's input
        // attributes as the font.
        TextEditor te = SelectionUtil.findTextEditor(mainControl);
        app.imagecache.DocumentModel doc = ((SlideEditorPanel) mainControl.getActiveHandler()).getDocument();

        boolean flag = false;
        int type = doc.getLayoutType();

        // Layout types 5, 7 and 8 insert the fixed `<#>` marker; other types build a label from
        // the current collection.
        if (type == 5 ||
                type == 7 || type == 8) {
            flag = true;
        }
        String numStr = null;

        if (flag) {
            numStr = "<#>";
        } else {
            ISlideCollection pageCol = doc.getCurrentCollection();
            if (pageCol != null) {
                numStr = SlideUtils.buildLabel(doc, pageCol);
            }
        }

        // 将选择内容替换为页码
        DocumentModel destDoc = te.getDocument();
        CellFormat cellFormat = destDoc.getEditor();
        long start = te.getSelectionStart();
        long end = te.getSelectionEnd();
        AttributeSet2 fontAttr = (AttributeSet2) te.getInputAttributes();
        cellFormat.setIndexE(fontAttr, 3);

        // Returns before any edit begins when the selected range can't be edited.
        if (!te.canEdit(start, (end - start)))
            return;

        te.beginEdit();

        te.beginEdit();

        // When the selection reaches the end of the line, one character fewer is replaced. For
        // example, with start 10, end 15 and a line end of 14, 4 characters are replaced rather
        // than 5.
        if (end >= TextEditUtil.getLineEnd(destDoc, start)) {
            destDoc.insertWithAttrs(start, end - start - 1, numStr, fontAttr);
        } else {
            destDoc.insertWithAttrs(start, end - start, numStr, fontAttr);
        }

        te.endEdit();
        // The caret is placed just after the inserted text; for example, inserting `<#>` at offset
        // 10 leaves it at 13.
        te.getCaret().setPosition(start + numStr.length());
        te.setEditName("插入编号");
    }
}
