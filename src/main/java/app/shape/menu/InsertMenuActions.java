/*
 * Carries out the insert-related menu commands on the shared mainControl: text boxes, pictures,
 * OLE objects, organization charts, scanned images, view-mode switches and hiding the main frame.
 * superPerform is the entry point; it maps a numeric menu index, refined by linkType, to one
 * action and returns true, or returns false for any index it does not list. insertEvermorePlug
 * builds solid object 15 and places it by the active view's app type. It then selects the object,
 * records its insertion as an undoable edit and opens it for editing. The frame-hiding helpers
 * hide the frame first and then queue a capture task on the Swing event thread.
 */
package app.shape.menu;

import app.border2.BorderResolver;
import app.comment2.JalsaLioChooser;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.draw.edit.ShapeEditHandler;
import app.draw.window.EditWindow;
import g.i.scaninsert.ScanImageDialog;
import app.ole.insert.OleInsertDialog;
import app.shape.edit.PictureInsertDialog;
import app.sheet.format.PictureInserter;
import app.sheet.view.SheetPane;
import app.view.target.ViewTarget;
import game.commonkit.ObjectRenderUtil;
import emo.commonkit.image.ImageUtils;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.ebeans.data.Methods;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.CallbackHandler;
import emo.system.MessageBox;

import java.awt.Frame;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;

public class InsertMenuActions extends Methods {

    public void insertEvermorePlug() {
        // The object of kind 15 is created before the view is known; its geometry is filled in
        // below once the app type is read.
        IShapeMediator receiver = mainControl.getShapeMediator();

        ISolidObject newObj = receiver.getSolidObject(15);

        ShapeView enhencedComponent;
        // A ShapeEditHandler needs the active text editor to resolve its view; any other mediator
        // returns its default view.
        if (receiver instanceof ShapeEditHandler) {
            TextEditor textEditor = EditorHelper.getActiveEditor(mainControl);

            enhencedComponent = receiver.getView(textEditor);
        } else {
            enhencedComponent = receiver.getView();
        }

        // For app type 0 the shape is tied to the active sheet view by book title, sheet ID and
        // sheet view ID.
        if (enhencedComponent.getAppType() == 0) {
            SpreadsheetView sview = mainControl.getDocumentManager().getCurrent().getActiveSheetView();
            newObj.getShapeByPointer().setBookName(sview.getDocument().getTitle());
            newObj.getShapeByPointer().setSheetID(sview.getSheetID());
            newObj.getShapeByPointer().setSheetViewID(sview.getSheetViewID());
        }

        // App type 2 uses a fixed 546.8 x 145.42 box centered on (480, 350), which gives start
        // (206.6, 277.29) and end (753.4, 422.71).
        if (enhencedComponent.getAppType() == 2) {
            float dis_x, dis_y;              //width,height
            dis_x = 546.8f;
            dis_y = 145.42f;
            newObj.setChangeContent(false);
            newObj.setStartEnd(480f - dis_x / 2, 350f - dis_y / 2, 480f + dis_x / 2, 350f + dis_y / 2);
            newObj.setChangeContent(true);
            CallbackHandler callback = mainControl.getCallbackHandler();
            // The pane code from query 43 decides whether the edit window from query 46 gets
            // selectAll and whether value 51 is set to 2; this happens only for codes 0, 1 and 3.
            int Pane = (Integer) callback.queryValue(43, null);
            if (Pane == 1 || Pane == 0 || Pane == 3) {
                EditWindow editWindow = (EditWindow) callback.queryValue(46, null);
                editWindow.selectAll(null);
                callback.setValue(51, 2);
            }
        } else {
            // Other app types center a 311.81 x 113.39 box on the viewport center, converted from
            // pixels by the view scale. With x = 0, width 800 and view scale 2, centerX = 400 / 2
            // = 200. The vertical axis divides by viewScale / whScale, so a WH scale of 1 gives
            // the same factor.
            float dis_x, dis_y;              //width,height
            dis_x = 311.81f;
            dis_y = 113.39f;
            java.awt.Rectangle rItem = receiver.getViewPortSize();
            float centerX = (float) ((rItem.x + rItem.width / 2) / enhencedComponent.getViewScale());
            float centerY = (float) ((rItem.y + rItem.height / 2) / (enhencedComponent.getViewScale() / enhencedComponent.getWHScale()));
            newObj.setChangeContent(false);
            newObj.setStartEnd(centerX - dis_x / 2, centerY - dis_y / 2, centerX + dis_x / 2, centerY + dis_y / 2);
            newObj.setChangeContent(true);
        }

        // Clearing the selection first leaves the new object as the only selected item.
        // addObject's result goes to fireUndoableEditUpdate, labelled with the object's name, so
        // the insertion can be undone.
        enhencedComponent.getMediator().deSelectAll();

        enhencedComponent.getMediator().select(newObj, false);
        enhencedComponent.getMediator().synchronizeState(newObj);
        String oname = ObjectRenderUtil.getObjectName(newObj);
        enhencedComponent.getMediator().fireUndoableEditUpdate(enhencedComponent.getMediator().addObject(newObj), oname);

        // Editing starts only after the object has been added and selected.
        enhencedComponent.beginEdit(newObj);
    }

    public void resetDisplay() {
    }

    public void applyModeThree() {
        // The view mode is set before the current target is read. If no target exists, panel 1 is
        // shown instead of activating one.
        mainControl.getViewSwitcher().setViewMode(3);

        ViewTarget et = mainControl.getViewSwitcher().getCurrentTarget();
        if (et == null) {
            mainControl.panelManager.setPanelVisible(1, true);
            return;
        }
        et.activate();
    }

    public void setPanelShown(int i) {
    }

    public void applyModeTwo() {
        // Same sequence as applyModeThree, with view mode 2.
        mainControl.getViewSwitcher().setViewMode(2);

        ViewTarget et = mainControl.getViewSwitcher().getCurrentTarget();
        if (et == null) {
            mainControl.panelManager.setPanelVisible(1, true);
            return;
        }
        et.activate();
    }

    protected void onCommandText(String pic_path) {
    }

    public void onSelectionChanged(int pic_path) {
    }

    public void showPlatformHint() {
        // Shows one message key when UIConstants.OS is 1 and the other for every other OS value.
        if (UIConstants.OS == 1) {
            MessageBox.show("w11546");
        } else {
            MessageBox.show("w10602");
        }
    }

    @Override
    public Object doSpecial(int code, int linkType, Object arg) {
        // Only code 95 is handled: arg must be a String, and returning this marks the call as
        // handled, while null is returned for other codes.
        switch (code) {
            case 95: {
                onCommandText((String) arg);
                return this;
            }
        }
        return null;
    }

    @Override
    public final boolean superPerform(int index, int action, EMenuItem mcb, int linkType, int option) {
        switch (index) {
            // In application type 1, command 23 runs before the object is inserted.
            case 103: {
                if (mainControl.getApplicationType() == 1) {
                    mainControl.getCommands().execute(23, null);
                }
                insertEvermorePlug();
                return true;
            }
            case 104: {
                // Index 104 acts only on an editable document. It stops editing and runs command
                // 23, then picks a box kind from linkType: 1→2, 2→4, 3→14, 4→17, 5→20, 6→21, 7→19.
                // linkType 0 instead starts interactive action {27, 2, 0} in action mode 1. The
                // index is reported as handled even when nothing ran.
                if (mainControl.getDocumentManager().getCurrent().isEditable(mainControl)) {
                    mainControl.stopEditing();
                    mainControl.getCommands().execute(23, null);
                    switch (linkType) {
                        case 3:
                            mainControl.getInsertBoxHandler().insertBox(mainControl, 14);
                            return true;
                        case 2:
                            mainControl.getInsertBoxHandler().insertBox(mainControl, 4);
                            return true;
                        case 0:
                            mainControl.setActionMode(1);
                            mainControl.startAction(new int[]{27, 2, 0});
                            return true;
                        case 1:
                            mainControl.getInsertBoxHandler().insertBox(mainControl, 2);
                            return true;
                        case 4:
                            mainControl.getInsertBoxHandler().insertBox(mainControl, 17);
                            return true;
                        case 5:
                            mainControl.getInsertBoxHandler().insertBox(mainControl, 20);
                            return true;
                        case 6:
                            mainControl.getInsertBoxHandler().insertBox(mainControl, 21);
                            return true;
                        case 7:
                            mainControl.getInsertBoxHandler().insertBox(mainControl, 19);
                            return true;
                    }
                }
                return true;
            }
            case 123: {
                if (!mainControl.locked && mainControl.getDocumentManager().getCurrent().isEditable(mainControl)) {
                    // linkType is shifted down by one, so menu choice 1 reaches insertAnalog as 0;
                    // nothing happens while mainControl is locked.
                    mainControl.insertAnalog(null, linkType - 1);
                }
                return true;
            }
            case 106: {
                // The editor is fetched before the linkType 3 branch so its caret can be reset
                // later. That branch opens edit state 16 and returns at once, leaving the state
                // open, if confirmAndRestore succeeds. Otherwise it ends the state and clears the
                // caret selection.
                TextEditor editor = EditorHelper.getActiveEditor(mainControl);
                if (linkType == 3) {
                    BorderResolver.resetSheetView(mainControl);
                    mainControl.getCommands().setSelectionMode(false);
                    mainControl.getCommands().setDrawShape(0);
                    mainControl.editState.begin(16);
                    if (BorderResolver.confirmAndRestore(EditorHelper.getActiveEditor(mainControl))) {
                        return true;
                    }
                    mainControl.editState.end();
                    if (editor != null) {
                        editor.getCaret().resetSelection();
                    }
                } else if (linkType == 0) {
                    editor.getFormatManager().getBorderHandler().apply(editor);
                }
                return true;
            }
            case 128: {
                mainControl.getCommands().doSpecial(11, index, -1, null);
                // The selected flag is cleared after the command so the menu item does not stay
                // checked.
                mainControl.getActionManager().setSelectedFlag(index, false);
                return true;
            }
            case 895: {
                new JalsaLioChooser(mainControl.getMainFrame(), true, mainControl, null, false).setVisible(true);
                return true;
            }
            case 111: {
                resetDisplay();
                return true;
            }
            case 112: {
                applyModeTwo();
                return true;
            }
            case 127: {
                applyModeThree();
                return true;
            }
            case 125: {
                if (linkType == 1) {
                    // linkType 1 embeds chosen picture files into cells for application type 0 and
                    // defers to command 13/-34 otherwise. linkType 3 calls the mediator's own
                    // insertEvermorePlug, not this class's.
                    if (mainControl.getApplicationType() == 0) {
                        Frame frame = mainControl.getMainFrame();

                        String fileNames[] = ImageUtils.chooseFilesInFrame(mainControl, frame, "插入图片", false);
                        PictureInserter.embedPicturesInCell(mainControl, fileNames);
                    } else {
                        mainControl.getCommands().perform(13, -34, -1, null, 0, 0);
                    }
                } else if (linkType == 0) {
                    setPanelShown(linkType);
                    mainControl.getActionManager().setSelectedFlag(125, false);
                } else if (linkType == 3) {
                    mainControl.getShapeMediator().insertEvermorePlug();
                }
                return true;
            }
            case 126: {
                mainControl.wizardWindow.setVisible(30, true);
                return true;
            }
            case 129: {
                // Auto shape 3840 and the selectButton flag are set before action mode 1 starts
                // action {15, linkType, -1}, so the action sees that state.
                mainControl.getSelectionState().setAutoShape(3840);
                mainControl.getSelectionState().selectButton = true;
                mainControl.setActionMode(1);
                mainControl.startAction(new int[]{15, linkType, -1});
                return true;
            }
            case 571: {
                // The OLE dialog opens only when UIConstants.OS is 0; the index is still consumed
                // on other systems.
                if (UIConstants.OS == 0) {
                    new OleInsertDialog(mainControl, mainControl.getMainFrame(), true);
                }
                return true;
            }
            case 1158: {
                new PictureInsertDialog(mainControl, mainControl.getMainFrame());

                return true;
            }
            case 655:
                new ScanImageDialog(mainControl, mainControl.getMainFrame(), true, null, linkType);
                return true;
            case 935: {
                // linkType is both the hide switch (non-zero hides) and the stored hideWindowMode,
                // which index 936 later reads to repeat the capture the same way.
                hideFrameLater(linkType != 0);
                mainControl.getActionManager().setState(935, linkType);
                mainControl.getOptions().hideWindowMode = linkType;
                return true;
            }
            case 936: {
                hideFrameLater(mainControl.getOptions().hideWindowMode != 0);
                return true;
            }
            case 667: {
                IShapeMediator mediator = mainControl.getShapeMediator();
                // An app type 3 view hands over to the mediator returned by call(3). A sheet (type
                // 0) that is locked or read-only shows a message and stops. After insertion on a
                // sheet, action 571 is set to -9 and actions 103 and 154 are enabled.
                if (mediator.getView().getAppType() == 3) {
                    mediator = (IShapeMediator) mediator.call(3, null);
                }
                if (mediator.getView().getAppType() == 0) {
                    SheetModel2 sheetModel = ((SheetPane) mainControl.getActiveView()).getSheetModel();

                    if (sheetModel.isLocked() || sheetModel.isReadOnly()) {
                        MessageBox.show("c10299");
                        return true;
                    }
                    mediator.insertOrganization();
                    mainControl.getActionManager().setState(571, -9);
                    mainControl.getActionManager().setEnabled3(103, true);
                    mainControl.getActionManager().setEnabled3(154, true);
                } else {
                    mediator.insertOrganization();
                }
                return true;
            }

        }

        return false;
    }

    // Hides the main frame if asked, then runs the follow-up task on the event thread.
    private void hideFrameLater(boolean doHide){
        // The frame is hidden before the task is queued, so the task runs on a later event-thread
        // turn after setVisible(false).
        if (doHide){
            mainControl.getMainFrame().setVisible(false);
        }

        SwingUtilities.invokeLater(new CaptureScreenTask(this, doHide));

    }

    /**
     * Same order as hideFrameLater, but the deferred task is CaptureAndSaveTask, not CaptureScreenTask.
     */
    public void hideFrameDeferred(final boolean doHide){
        if (doHide){
            mainControl.getMainFrame().setVisible(false);
        }

        SwingUtilities.invokeLater(new CaptureAndSaveTask(this, doHide));
    }

}
