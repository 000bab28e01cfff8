/*
 * Routes view, print, page-setup and panel commands from menu ids to the active text editor's
 * action handler and to dialogs. perform switches on a menu id, after first committing any
 * selected chart that reports ready, and returns true when it handled the id. execute routes
 * callback codes, and doSpecial handles page-view and calculation requests and returns this for
 * the types it knows. Each path looks up the active editor from mainControl at call time, so
 * mainControl must be set, as the host constructor does, before any of these methods run.
 */
package app.ui.menu2;

import game.commonkit.ChartUtils;
import game.commonkit.ReflectUtil;
import emo.ebeans.EMenuItem;
import emo.file.print.PrintJobDialog;
import emo.interfaces.spreadsheet.SpreadsheetView;

import emo.system.AppContext2;
import emo.system.CallbackHandler;

import page.format.PageFormatDialog;
import app.border2.CalcContext;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.draw.ShapeUtil;
import app.export.util.ExportState;
import app.export.util.ExportUtil;
import app.format.page.FormatUtil;
import app.headerfooter.GridDialog;
import app.gridmenu.DocumentValueController;
import app.shape.menu.ViewMenuActions;
import app.editor.input.RulerView;
import g.a9.view.DocumentPanel;
import app.editor.input.FormatController;
import app.editor.input.PageSetupPanel;
import app.editor.input.SelectionUtil;
import app.search.result.SearchPanel;
import app.doc.api.control.DocumentController;
import doc.chart.EditableChart;

import app.print.sheet2.PrintPreview2;

import java.util.List;

public class DocumentCommandHandler extends ViewMenuActions implements
        DocumentController {

    /**
     * 构造方法
     */
    public DocumentCommandHandler() {
    }

    /**
     * 构造方法
     */
    public DocumentCommandHandler(AppContext2 host) {
        // The host goes into the mainControl field inherited from the superclass; the no-argument
        // constructor leaves it unset.
        this.mainControl = host;
    }

    /**
     * Translates a view type into a page layout code and applies it to the sub editor first and
     * then to the active editor; nothing happens when there is no active editor or it has no
     * action handler.
     */
    public void setPageView(int type) {

        TextEditor activeEditor = EditorHelper.getActiveEditor(mainControl);

        // Types 0 to 2 map to themselves and 3 maps to 25; any other type keeps the default 0, so
        // for example type 7 sets layout 0.
        int t = 0;
        switch (type) {
        case 0:
            t = 0;
            break;
        case 1:
            t = 1;
            break;
        case 2:
            t = 2;
            break;
        case 3:
            t = 25;
            break;
        }

        if (activeEditor != null) {
            if (activeEditor.getActionHandler() != null) {
                // The sub editor is reached only inside the active-editor checks, so it stays
                // unchanged whenever the active editor is missing.
                TextEditor oppositeEditor = EditorHelper
                        .getSubEditor(mainControl);
                if (oppositeEditor != null) {
                    oppositeEditor.getActionHandler().setPageLayout(
                            oppositeEditor, t);
                }
                activeEditor.getActionHandler().setPageLayout(activeEditor, t);
            }
        }
    }

    /**
     * Passes the flag straight to the editor's action handler as its visible flag; editor is
     * dereferenced, so it must not be null.
     */
    public void setDocumentFlag(TextEditor editor, boolean on) {
        editor.getActionHandler().setVisibleFlag(editor, on);
    }

    /**
     * Sets layout flag 1 on the host's layout manager to the requested visibility.
     */
    public void setTaskPaneVisible(boolean on) {
        mainControl.getLayoutManager().setLayoutFlag(mainControl, on,
                1);
    }

    /**
     * Shows or hides the search panel in the host's panel container. Auto layout is set first in
     * every case; the panel work happens only when the callback handler is a DocumentPanel, which
     * holds the single SearchPanel, created on first use and stored back so later calls reuse it.
     */
    public void toggleSidePanel(TextEditor editor, boolean on) {
        mainControl.getLayoutManager().setAutoLayout(on);

        CallbackHandler handler = mainControl.getCallbackHandler();

        if (handler instanceof DocumentPanel) {
            SearchPanel panel = ((DocumentPanel) handler).getSearchPanel();

            if (panel == null) {
                panel = new SearchPanel(mainControl);
                ((DocumentPanel) handler).setSearchPanel(panel);
            }

            // 17 is the argument passed to panelHost.add alongside the panel when it is shown.
            int r = 17;

            if (on) {
                mainControl.panelHost.add(panel, r);
                // A panel that was closed is reset to its idle state on reopening: empty field, no
                // matches, search button and hint shown, stop, count, navigation and message
                // labels hidden, result list cleared, so results from the last search do not
                // reappear.
                if (panel.closed) {
                    panel.searchField.setText("");
                    panel.closed = false;
                    panel.matches = null;
                    panel.searchActive = false;
                    panel.searchButton.setVisible(true);
                    panel.stopButton.setVisible(false);
                    panel.hintLabel.setVisible(true);
                    panel.countLabel.setVisible(false);
                    panel.noMatchLabel.setVisible(false);
                    panel.pausedLabel.setVisible(false);
                    panel.prevButton.setVisible(false);
                    panel.nextButton.setVisible(false);
                    panel.resultList.clear();
                }

                mainControl.panelHost.revalidate();
            } else {
                // When hiding, the panel is removed and the container relaid out, then the
                // editor's selection is cleared and focus returned to the editor.
                mainControl.panelHost.remove(panel);
                mainControl.panelHost.revalidate();
                editor.clearSelection();
                editor.grabFocus();
            }
        }
    }

    /**
     * Picks one of three print paths from the view mode: mode 2 while picture export is active
     * exports pages, mode -1 opens a spreadsheet print dialog for the selected ranges, and any
     * other mode hands msg to the editor's action handler.
     */
    public void printDocument(TextEditor editor, int msg) {

        AppContext2 control = mainControl;
        if (control.getViewState().mode == 2
                && ShapeUtil.inPictureExport) {
            // color is true exactly when the export state's flag value is nonzero.
            boolean color = false;
            if (ExportState
                    .getFlagValue() != 0) {
                color = true;
            }
            // The reflectively created object receives the owner frame, the export file name, the
            // start and end pages from ExportUtil and the color flag; the pages are then exported
            // from the editor.
            Object instance = ReflectUtil.newInstanceWithArgs(
                    "g.z.i.b", control
                            .getOwnerFrame(), true, ExportUtil
                            .getFileName(), ExportUtil.getStartPage(),
                    ExportUtil.getEndPage(), color);
            ExportUtil.exportPages(editor);
        } else if (control.getViewState().mode == -1) {

            SpreadsheetView sheetView = mainControl.getSheetApp()
                    .getSheetDocument().getSpreadsheetView();
            // Without a parent RulerView layout the spreadsheet print dialog is skipped; otherwise
            // computeRange turns the selected ranges and the active range into the points passed
            // to the dialog, which is shown over the owner frame.
            RulerView dfc = (RulerView) EditorHelper
                    .getParentLayout(editor);
            if (dfc != null) {
                int[] points = dfc.computeRange(sheetView.getSelectedRanges(), sheetView
                        .getActiveRangeFor(null));
                PrintJobDialog dlg = (PrintJobDialog) ReflectUtil
                        .newInstanceWithArgs("g.a4.f.b.h",
                                sheetView, points);
                dlg.show(mainControl.getOwnerFrame(), true);
            }
        } else { // 其他模式

            editor.getActionHandler().runAction(editor, msg);
        }
    }

    /**
     * Creates a DocumentValueController over the owner frame, passing this handler back to it.
     */
    public void openPageSetupDialog(TextEditor editor) {
        new DocumentValueController(
                mainControl.getOwnerFrame(), true, this);
    }

    /**
     * Opens a GridDialog seeded with the editor's page panel data, passing this handler and the
     * constant 1.
     */
    public void openExportDialog(TextEditor editor) {

        new GridDialog(this.mainControl
                .getOwnerFrame(), true, PageSetupPanel
                .getPanelData(editor), this,
                1);
    }

    public void setDocumentState(TextEditor editor, boolean selected) {
        editor.getActionHandler().setRevisionState(editor, selected);
    }

    /**
     * Routes callback messages to the active editor's action handler: major 49 with minor 0 or 1,
     * major 59 with minor 0, and major 53 with minor 0; every other pair is ignored and the result
     * is always null. The editor is dereferenced only inside a matching branch.
     */
    @Override
    public Object execute(Object message, int major, int minor) {

        TextEditor activeEditor = EditorHelper.getActiveEditor(mainControl);

        if (major == 49) {
            if (minor == 0) {
                activeEditor.getActionHandler().onCallbackA(activeEditor,
                        message);
            } else if (minor == 1) {
                activeEditor.getActionHandler().onCallbackB(activeEditor,
                        message);
            }
        }

        // A major of 49 also reaches the else branch here, but the 53 test then fails, so each
        // call runs at most one callback.
        if (major == 59) {
            if (minor == 0) {
                activeEditor.getActionHandler().onCallbackC(activeEditor);
            }
        } else {
            if (major == 53 && minor == 0) {
                activeEditor.getActionHandler().onCallbackD(activeEditor,
                        message);
            }
        }
        return null;
    }

    @Override
    public boolean perform(int menuId, int msg, EMenuItem item, int arg4, int arg5) {

        // The state of a selected, ready chart is committed before dispatch, for every menu id
        // including those not handled below.
        EditableChart chartControl = ChartUtils
                .findSelectedChart(mainControl, false, false);
        if (chartControl != null && chartControl.isReady()) {
            chartControl.commitState();
        }

        TextEditor editor = EditorHelper.getActiveEditor(mainControl);

        // Most cases dereference editor without a null check and so need an active editor; 76 and
        // 760 check for one first.
        switch (menuId) {
        case 64:
            editor.getActionHandler().toggleView(editor);
            return true;
        // Case 76 applies the tool flag to the active and sub editors, each if present, then
        // returns false, unlike the other handled ids.
        case 76:
            if (editor != null) {
                editor.getActionHandler().setTool(editor, arg5 != 0);
            }
            TextEditor topEditor = EditorHelper.getSubEditor(mainControl);
            if (topEditor != null) {
                topEditor.getActionHandler().setTool(topEditor, arg5 != 0);
            }
            return false;
        case 77:
            // The document flag and the action manager's selected flag for id 77 are both taken
            // from arg5, so the two stay in step.
            setDocumentFlag(editor, arg5 != 0);
            mainControl.getActionManager().setSelectedFlag(77,
                    arg5 != 0);
            return true;
        case 78:
            setTaskPaneVisible(arg5 != 0);
            return true;
        case 79:
            openExportDialog(editor);
            return true;
        case 80:
            setDocumentState(editor, arg5 != 0);
            return true;
        case 81:
            // An open popup is hidden before printing. The print message is arg4 when positive,
            // otherwise arg5: arg4 0 and arg5 3 prints with 3. In negative view modes the selected
            // flag for 81 is cleared afterwards.
            if (editor.getPopupHelper().shown) {
                editor.getPopupHelper().hide();
            }
            printDocument(editor, arg4 > 0 ? arg4 : arg5);
            if (mainControl.getViewState().mode < 0) {
                mainControl.getActionManager().setSelectedFlag(81,
                        false);
            }
            return true;
        case 82: {
            // Document state -1 and the editor guide follow arg5; menu bar item 10 is made visible
            // only when turning on, and turning off leaves it as it was.
            boolean on = (arg5 != 0);
            mainControl.getDocumentState().setState(-1, on);
            editor.getActionHandler().setGuide(editor, on);
            if (on) {
                mainControl.menuBar.setVisible(10, true);
            }
            return true;
        }
        case 84: {
            // Grid visibility is applied with the editor's current layout mode; in picture-export
            // mode 2 the print preview is refreshed to match.
            editor.getActionHandler().setGridVisible(editor,
                    SelectionUtil.getEditOptions(editor).getLayoutMode(), arg5 != 0);

            if (mainControl.getViewState().mode == 2
                    && ShapeUtil.inPictureExport) {
                PrintPreview2.updateView(editor);
            }
            return true;
        }
        case 85:
            // arg4 of 1 applies style A with that same value 1; any other arg4 opens the page
            // setup dialog.
            if (arg4 == 1) {
                editor.getActionHandler().setStyleA(editor, arg4);
            } else {
                openPageSetupDialog(editor);
            }
            return true;
        // 487 and 955 return true without doing anything beyond the chart commit above.
        case 487:
            return true;
        case 488:
            // Element 4 of the format list is forced to false before the list seeds the
            // PageFormatDialog, so the list must hold at least five elements.
            List list = FormatUtil.getFormatList(editor);
            list.set(4, false);
            new PageFormatDialog(mainControl
                    .getOwnerFrame(), true, list, this);
            return true;
        case 489:
            editor.getActionHandler().setLayer(editor, arg4);
            return true;
        case 490:
            editor.getActionHandler().resetLayer(editor);
            return true;
        case 491:
            if (arg4 == 1) {
                editor.getActionHandler().applyMode1(editor);
            } else if (arg4 == 2) {
                editor.getActionHandler().applyMode2(editor);
            } else if (arg4 == 4) {
                editor.getActionHandler().applyMode4(editor);
            } else if (arg4 == 5) {
                editor.getActionHandler().applyMode5(editor);
            }
            return true;

        case 492: {
            // flag starts as arg5 == 0. With arg4 1 that value is stored as the selected state of
            // this id and then inverted for the editor: arg5 0 stores true and sets wrap mode
            // false. With any other arg4 the editor gets arg5 == 0 directly.
            boolean flag = (arg5 == 0);
            if (arg4 == 1) {
                mainControl.getActionManager().setSelectedState(menuId,
                        0, flag);
                flag = !flag;
            }
            editor.getActionHandler().setWrapMode(editor, flag);
            return true;
        }

        case 493:
            editor.getActionHandler().toggleWrap(editor);
            return true;

        case 494:
            editor.getActionHandler().setMerged(editor, arg4 == 0);
            return true;

        case 760:

            // arg4 1 unlocks the editor and any other value locks it; both steps are skipped when
            // there is no active editor.
            if (arg4 == 1) {
                if (editor != null) {
                    editor.getActionHandler().setLocked(editor, false);
                }
                return true;
            }
            if (editor != null) {
                editor.getActionHandler().setLocked(editor, true);
            }
            return true;

        // 892 and 963 select layer 2, 893 and 961 select layer 1; 962 and 964 instead set format
        // level 1 and 2 through the FormatController cast, which the action handler must support.
        case 892:
            editor.getActionHandler().setLayer(editor, 2);
            return true;
        case 893:
            editor.getActionHandler().setLayer(editor, 1);
            return true;
        case 955:
            return true;
        case 961:
            editor.getActionHandler().setLayer(editor, 1);
            return true;
        case 962:
            ((FormatController) editor.getActionHandler()).setFormatLevel(
                    editor, 1, true);
            return true;
        case 963:
            editor.getActionHandler().setLayer(editor, 2);
            return true;
        case 964:
            ((FormatController) editor.getActionHandler()).setFormatLevel(
                    editor, 2, true);
            return true;

        case 1063: {
            // Order 10 from the menu item becomes 0 before sorting, and other orders pass through;
            // item must not be null for this id.
            int order = item.order;
            if (order == 10) {
                order = 0;
            }
            editor.getActionHandler().setSortOrder(editor, order);
            return true;
        }

        case 1136:
            toggleSidePanel(editor, arg5 != 0);
            return true;
        case 1164:
            // Flips the visibility of panel 4112 from its current state.
            mainControl.panelHost.setPanelVisible(
                    4112, !mainControl.panelHost
                            .isPanelVisible(4112));
            return true;
        }
        // Unlisted ids return false.
        return false;
    }

    /**
     * Types 57, 58 and 660 apply msg as the page view type. Type 75 runs a calculation at the
     * selection start only when an editor is active, the document state is set and the selection
     * is not empty. Both return this; any other type returns null.
     */
    @Override
    public Object doSpecial(int type, int msg, Object arg2) {

        Object r = null;
        switch (type) {
        case 57:
        case 58:
        case 660:
            setPageView(msg);
            r = this;
            break;

        case 75:
            TextEditor editor = EditorHelper.getActiveEditor(mainControl);
            if (editor != null && mainControl.getDocumentState().isStateSet()
                    && !SelectionUtil.isEmptySelection(editor
                            .getSelectionState())) {
                CalcContext.applyCalcAt(editor, editor
                        .getSelectionStart());
            }
            r = this;
            break;
        }

        return r;
    }

}
