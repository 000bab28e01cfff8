/*
 * Routes the slide editor's menu commands for inserting media, symbols, tables and codes, editing
 * or opening hyperlinks and click actions, and cutting, copying and pasting, to the editor,
 * mediator and dialogs that carry them out. perform() and doSpecial() dispatch by menu id, and
 * execute() takes results back from dialogs that were given this object as their handler, choosing
 * the work by a type and command pair. Most paths cast mainControl's active view to
 * SlideEditorPanel and its mediator to EditMediator or ShapeController, so they expect the slide
 * editor to be the active view. Link edits change pointers on the selected shape and then fire an
 * undo edit that holds the old and new pointer.
 */
package app.doc.menu;

import game.commonkit.ChartUtils;
import game.commonkit.ClipArtDialogHelper;
import emo.commonkit.font.TextFontHelper;
import emo.commonkit.image.ImageUtils;

import app.about.AudioRecordDialog;
import app.autofill.EditorDialog;
import app.render3.BarcodeData;
import app.capture.export.ExportDialog;
import app.chart.data.ChartObject;
import app.chart.style.ChartElement;
import app.clipboard.ClipSession;
import app.clipboard.SelectionEvent;
import app.clipboard.ShapeCursor;
import app.clipboard.ShapeEditView;
import app.command2.ActionUndoEdit;
import app.command2.HyperlinkUndoEdit;
import app.datetime.DateTimeDialog;
import app.dialog.action.ActionSettingDialog;
import app.doc.api.control.DocumentController;
import doc.edit.ShapeEditor;
import app.doc.object.registry.EntryStore;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.field.dialog.FieldDialog;
import app.format2.TableSpec;
import app.hyperlink.LinkController;
import app.hyperlink.dialog.BorderState;
import app.hyperlink.dialog.ExternalLinks;
import app.hyperlink.dialog.HyperlinkDialog;
import app.imagecache.ChartSheet;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.macro.support.access.SlideDao;
import app.media.MediaInserter;
import app.paste.ClipCopier;
import app.paste.PasteHandler2;
import app.shape.draw.FileCatalog;
import app.shape.draw.SelectionUtil;
import app.shape.draw.ShapeUtil;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeToolbarState;
import app.shape.menu.InsertMenuActions;
import app.sheet.edit5.TableInsertHelper;
import app.slide.view.EditMediator;
import app.slide.view.SlideEditorPanel;
import app.slide.view.SlideSorterPanel;
import app.slide.view.SlideSorterPanel2;
import app.symbol.LabelIcon;
import app.symbol.SymbolDialog2;
import app.quaverio.core.FormatUtil;
import numbering.dialog.NumberingDialog;
import g.a9.d.autoabstract.AutoAbstractDialog;
import calendar.dialog.InsertTableDialog;
import app.transition.AnimationUtils;
import app.transition.PageRenderer;
import app.transition.SlideShowFrame;
import app.transition.WindowList;
import app.view.layout.SheetContext;
import emo.doors.DoorsConfig;
import emo.doors.Document2;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.plugin.IPlugins;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.MessageBox;

import java.awt.Cursor;
import java.util.List;
import java.util.Vector;

import javax.sound.sampled.AudioSystem;
import javax.swing.Icon;

/**
 * Inherits mainControl and the fallback doSpecial from InsertMenuActions, and implements the
 * DocumentController callbacks (perform, doSpecial, execute, onSelectionChanged, onCommandText)
 * through which menus and dialogs reach this class.
 */
public class DocumentCommands extends InsertMenuActions implements DocumentController {
    @Override
    public void onSelectionChanged(int arg) {
        TextEditor editor = EditorHelper.getActiveEditor(mainControl);
        if (editor != null) {
            editor.getActions().fireEvent(editor, 1023);
            editor.setCursor(Cursor.getDefaultCursor());
        } else {
            AppContext2 context = (AppContext2) mainControl;
            context.getActionManager().setSelectedFlag(288, false);
            ShapeUtil.pendingCount = 0;
            ClipSession.setState(0);
        }

        SlideEditorPanel panel = (SlideEditorPanel) mainControl.getActiveView();
        ISolidObject[] selection = panel.getDocument().getMediator().getSelectedObjects();
        // The placeholder test recurs in insertPicture and insertSectionBreak. It passes only when
        // exactly one object is selected, its data is a ChartSheet and it has no content yet. Only
        // then is the command code applied to that object instead of a new insertion.
        if (selection != null && selection.length == 1 && selection[0].getDataByPointer() instanceof ChartSheet && !selection[0].hasContent()) {
            panel.getInputHandler().applyToObject(selection[0], 131073);
        } else {
            panel.getInputHandler().insertObject(arg);
        }
    }

    /**
     * Does nothing when the document cannot be edited. An empty selected placeholder receives the
     * picture command directly; otherwise a file chooser opens.
     */
    public void insertPicture() {
        if (!mainControl.canEdit()) {
            return;
        } else {
            SlideEditorPanel panel = (SlideEditorPanel) mainControl.getActiveView();
            ISolidObject[] selection = panel.getDocument().getMediator().getSelectedObjects();
            if (selection != null && selection.length == 1 && selection[0].getDataByPointer() instanceof ChartSheet && !selection[0].hasContent()) {
                panel.getInputHandler().applyToObject(selection[0], 131074);
            } else {
                // A null path means the chooser was cancelled, and then nothing is inserted.
                String path = ImageUtils.chooseMediaFileInDialog(mainControl, 3);

                if (path != null) {
                    // The chosen file is copied into the media cache first, so the playability
                    // check and loadMedia both work on the cached copy and not on the user's
                    // original file.
                    String temp = MediaInserter.copyMediaToCache(path);
                    // The playability check applies only when UIConstants.OS equals 1; on any
                    // other value the cached file is loaded without it.
                    if (UIConstants.OS == 1 && !MediaInserter.isPlayableFile(temp)) {
                        MessageBox.show("w10406");
                        return;
                    }

                    EditMediator mediator = (EditMediator) mainControl.getMediator();
                    mediator.loadMedia(temp, false, true, null);
                }
            }
        }
    }

    /**
     * Unlike insertPicture, there is no placeholder check and no cache copy here: the chosen path
     * goes straight to loadMedia.
     */
    public void insertImageFromLibrary() {
        if (!mainControl.canEdit()) {
            return;
        }

        String path = ImageUtils.chooseMediaFileInDialog(mainControl, 4);

        if (path != null) {
            EditMediator mediator = (EditMediator) mainControl.getMediator();
            mediator.loadMedia(path, false, true, null);
        }
    }

    /**
     * Reached from perform with arg 3 (menu 130) or with any arg2 (menu 847). The arg only decides
     * the dialog title handed to loadMedia.
     */
    private void insertBackgroundMusic(int arg) {
        if (!mainControl.canEdit()) {
            return;
        } else {
            String filePath = ImageUtils.chooseMediaFileInDialog(mainControl, 1);

            if (filePath != null) {
                // If Java Sound reports no mixers, no audio device can play the file, so a warning
                // is shown and nothing is loaded.
                if (AudioSystem.getMixerInfo().length == 0) {
                    MessageBox.show("w10406");
                    return;
                } else {
                    // Outside OS value 1 the file is accepted without the playability test; on OS
                    // value 1 an unplayable file gets the same warning as a missing mixer.
                    if (UIConstants.OS != 1 || MediaInserter.isPlayableFile(filePath)) {
                        String title = null;
                        // For arg 3 the title stays null; every other arg passes the fixed title
                        // string.
                        if (arg != 3) {
                            title = "插入背景音乐";
                        }

                        EditMediator mediator = (EditMediator) mainControl.getMediator();
                        mediator.loadMedia(filePath, true, true, title);
                    } else {
                        MessageBox.show("w10406");
                        return;
                    }
                }
            }
        }
    }

    /**
     * Opens a modal recording dialog and loads the recorded file as media only when the dialog was
     * neither cancelled nor left unaccepted.
     */
    public void insertMedia() {
        if (!mainControl.canEdit()) {
            return;
        } else {
            AudioRecordDialog dialog = new AudioRecordDialog(mainControl.getFrame(), true);
            // Both is_cancel and isAccepted are checked, so a dialog closed without acceptance is
            // treated the same as an explicit cancel.
            if (dialog.is_cancel || !dialog.isAccepted()) {
                return;
            }

            String path = dialog.getFilePath();
            EditMediator mediator = (EditMediator) mainControl.getMediator();
            mediator.loadMedia(path, true, true, null);
        }
    }

    /**
     * All of the work is left to the modal ExportDialog, which gets the frame and the edit
     * mediator; this method reads nothing back from it.
     */
    public void insertFromTemplate() {
        if (!mainControl.canEdit()) {
            return;
        } else {
            EditMediator mediator = (EditMediator) mainControl.getMediator();
            ExportDialog dialog = new ExportDialog(mainControl.getFrame(), true, mediator, null);
        }
    }

    /**
     * Chooses between editing a hyperlink inside text and editing a shape's link or action. Only
     * the first selected root is looked at, resolved to a selected group member by
     * resolveSelectedObject.
     */
    public void editLinkOrAction() {
        ISolidObject[] selection = mainControl.getMediator().getSelectedObjects();
        ISolidObject orign;
        if (selection != null) {
            orign = selection[0];
            ISolidObject object = resolveSelectedObject(orign);
            if (object != null) {
                ShapeView view = mainControl.getMediator().getView();
                // Objects of type 3 are handled only when their data is a ChartObject. If the
                // chart's text is being edited, the hyperlink goes into that text; otherwise the
                // chart shape's own link or action is edited.
                if (object.getObjectType() == 3) {
                    if (object.getDataByPointer() == null || !(object.getDataByPointer() instanceof ChartObject)) {
                        return;
                    }

                    ShapeEditor editor = ChartUtils.findSelectedChart(mainControl, false, false);
                    if (editor != null && editor.isTextEditing()) {
                        TextEditor text2 = editor.getTransform();
                        text2.getActions().editHyperlink(text2, null);
                    } else {
                        editObjectLink(object);
                    }
                } else if (view.isEditing()) {
                    TextEditor editor = (TextEditor) mainControl.getMediator().getView().getEditor();
                    if (editor == null) {
                        return;
                    }

                    editor.getActions().editHyperlink(editor, null);
                } else {
                    editObjectLink(object);
                }
            }
        } else if (((SlideEditorPanel) mainControl.getActiveView()).getViewMode() == 1) {
            TextEditor editor = SelectionUtil.findDocumentFromView(mainControl);
            editor.getActions().editHyperlink(editor, null);
        }

    }

    /**
     * Decides whether a shape's click and hover actions are plain enough to edit through the
     * hyperlink dialog instead of the full action dialog. The hover item must be default. The
     * click item must either be default or be in state 1 and not fixed, not hidden and with an
     * index other than 4.
     */
    private boolean isSimpleLinkAction(ChartElement item, ChartElement item1) {
        boolean flag = false;
        if (item1.isDefault()) {
            if (item.isDefault()) {
                flag = true;
            } else if (item.getState() == 1 && !item.isFixed() && !item.isHidden() && item.getIndex() != 4) {
                flag = true;
            }
        }

        return flag;
    }

    /**
     * Picks one of three editors from the shape's click and hover action items. With neither
     * present, the plain hyperlink dialog edits the shape's own link. With both present and not
     * simple, the action settings dialog replaces both actions. With both present and simple, the
     * hyperlink dialog edits the link, which is mirrored into the click item. If exactly one item
     * is present, none of the branches changes anything.
     */
    private void editObjectLink(ISolidObject object) {
        ChartElement clickItem = object.getActionClickByPointer();
        ChartElement hoverItem = object.getActionMoveByPointer();
        int clickPointer = -1;
        int movePointer = -1;
        // The old pointers are kept only when both items exist, and they become the undo state.
        // Otherwise both stay -1.
        if (clickItem == null || hoverItem == null) {
            clickPointer = -1;
            movePointer = -1;
        } else {
            clickPointer = object.getActionClickPointer();
            movePointer = object.getActionMovePointer();
        }

        if (clickItem != null || hoverItem != null) {
            boolean upd = true;
            if (clickItem == null || hoverItem == null) {
                upd = false;
            } else if (this.isSimpleLinkAction(clickItem, hoverItem)) {
                upd = false;
            }

            // Only the full action dialog is used here, because the actions are not simple.
            if (upd) {
                ActionSettingDialog dialog = new ActionSettingDialog(mainControl.getFrame(), true, object,
                        ((EditMediator) mainControl.getMediator()).getSlideDocument().getSlides());
                if (!dialog.isConfirmed()) {
                    return;
                }

                // Both new actions are written back before the pointers are read, since the
                // pointers are assigned when the items are stored on the object. The object's
                // hyperlink pointer is then taken from the new click action.
                ChartElement clickItemEnd = dialog.getClickAction();
                object.setActionClickByPointer(clickItemEnd);
                int ptr1 = object.getActionClickPointer();
                ChartElement moveItemEnd = dialog.getMoveAction();
                object.setActionMoveByPointer(moveItemEnd);
                int ptr2 = object.getActionMovePointer();
                int hyperLinkPointer = clickItemEnd.getHyperlinkPointer();
                object.setHyperLinkPointer(hyperLinkPointer);
                // The undo edit records the old and new click and move pointers. For example, with
                // old pointers 4 and 5 and new pointers 9 and 10, undo can restore 4 and 5.
                ActionUndoEdit actionUndo = new ActionUndoEdit(object, clickPointer, movePointer, ptr1, ptr2);
                mainControl.getMediator().fireUndoableEditUpdate(actionUndo, "动作设置");
            } else if (clickItem != null && hoverItem != null) {
                if (this.isSimpleLinkAction(clickItem, hoverItem)) {
                    // When ExternalLinks reports both read-only mode and disabled link editing,
                    // the dialog is not opened at all.
                    if (ExternalLinks.isReadOnlyMode() && ExternalLinks.isLinkEditDisabled()) {
                        return;
                    }

                    int ci = -1;
                    BorderState link = null;
                    // The link shown in the dialog is the shape's own hyperlink if it has one,
                    // otherwise the click action's hyperlink. ci holds the matching pointer for
                    // undo.
                    if (object.getHyperLinkByPointer() == null) {
                        link = clickItem.getHyperlink();
                        ci = clickItem.getHyperlinkPointer();
                    } else if (object.getHyperLinkByPointer() != null) {
                        link = (BorderState) object.getHyperLinkByPointer();
                        ci = object.getHyperLinkPointer();
                    }

                    // Opens the hyperlink dialog modally with the shape's cell sheet and a fixed
                    // caption for the selected content. A cancel leaves everything unchanged.
                    HyperlinkDialog hyperLink = new HyperlinkDialog(mainControl.getFrame(), true, 2, link,
                            object.getCellObjectSheet(), "<<在文档中选定的内容>>", false);
                    if (hyperLink.isCancelled()) {
                        return;
                    }

                    HyperlinkUndoEdit undoHyperlink;
                    int hu;
                    // Removing a link clears both the shape's hyperlink and the click item's
                    // state, link and target name, and records the old pointer ci with -1 as the
                    // new one.
                    if (hyperLink.isRemoved()) {
                        object.setHyperLinkByPointer(null);
                        clickItem.setState(0);
                        clickItem.setHyperlink(null);
                        clickItem.setTargetName("");
                        undoHyperlink = new HyperlinkUndoEdit(object, ci, -1);
                        mainControl.getMediator().fireUndoableEditUpdate(undoHyperlink, "删除超链接");
                    } else {
                        int hi = -1;
                        BorderState clickLinkData = hyperLink.getHyperlink();
                        // The new link is stored first, so that getHyperLinkPointer returns the
                        // pointer of the link just stored, and that pointer goes into the undo
                        // edit and into the click item.
                        object.setHyperLinkByPointer(clickLinkData);
                        hu = object.getHyperLinkPointer();
                        if (clickLinkData != null) {
                            undoHyperlink = new HyperlinkUndoEdit(object, ci, hu);
                            mainControl.getMediator().fireUndoableEditUpdate(undoHyperlink, "插入超链接");
                            int action;
                            // The click item's jump type is set from the link. A link of type 1 to
                            // target type 2 takes its jump type from the link type and copies the
                            // slide number when slide mode is 0. A target name equal to the fixed
                            // string gets jump type 4, and every other link gets jump type 11.
                            if (clickLinkData.getLinkType() == 1 && clickLinkData.getTargetType() == 2) {
                                hi = clickLinkData.getLinkType();
                                if (hi == 4) {
                                    action = 5;
                                    clickItem.setJumpType(action);
                                } else {
                                    action = hi;
                                    clickItem.setJumpType(action);
                                    if (clickLinkData.getSlideMode() == 0) {
                                        clickItem.setSlideNumber(clickLinkData.getSlideNumber());
                                    }
                                }
                            } else if (clickLinkData.getTargetName().equals("最近观看的幻灯片")) {
                                action = 4;
                                clickItem.setJumpType(action);
                            } else {
                                action = 11;
                                clickItem.setJumpType(action);
                            }

                            // The click item becomes active (state 1) and carries the link's
                            // target name and pointer. The object's action pointers are then set
                            // back to the values read on entry.
                            clickItem.setState(1);
                            clickItem.setTargetName(clickLinkData.getTargetName());
                            clickItem.setHyperlinkPointer(hu);
                            object.setActionClickPointer(clickPointer);
                            object.setActionMovePointer(movePointer);
                        }
                    }
                }

            }
        } else {
            // The read-only check repeats here because this branch, for shapes with no action
            // items, opens the hyperlink dialog on its own.
            if (ExternalLinks.isReadOnlyMode() && ExternalLinks.isLinkEditDisabled()) {
                return;
            }

            BorderState link = (BorderState) object.getHyperLinkByPointer();
            int ci = -1;
            if (link != null) {
                ci = object.getHyperLinkPointer();
            }

            HyperlinkDialog hyperLink = new HyperlinkDialog(mainControl.getFrame(), true, 2, link,
                    object.getCellObjectSheet(), "<<在文档中选定的内容>>", false);
            if (hyperLink.isCancelled()) {
                return;
            }

            HyperlinkUndoEdit undoHyperlink;
            if (hyperLink.isRemoved()) {
                object.setHyperLinkByPointer(null);
                undoHyperlink = new HyperlinkUndoEdit(object, ci, -1);
                mainControl.getMediator().fireUndoableEditUpdate(undoHyperlink, "删除超链接");
            } else {
                BorderState hi = hyperLink.getHyperlink();
                // The new link is bound to the shape's cell sheet before it is stored on the
                // object.
                LinkController.attachSheet(hi, object.getCellObjectSheet());
                object.setHyperLinkByPointer(hi);
                int hu = object.getHyperLinkPointer();
                undoHyperlink = new HyperlinkUndoEdit(object, ci, hu);
                mainControl.getMediator().fireUndoableEditUpdate(undoHyperlink, "插入超链接");
            }
        }

    }

    /**
     * For a group, a member chosen through the cursor's secondary object is returned first, then
     * the first member whose selected flag is set, and otherwise the group itself. A shape that is
     * not a group is returned unchanged.
     */
    private ISolidObject resolveSelectedObject(ISolidObject orign) {
        ISolidObject object = orign;
        if (orign.isGroup()) {
            ShapeController controller = (ShapeController) mainControl.getMediator();
            ShapeCursor cursor = controller.getEventHandler().getCursor();
            if (cursor != null) {
                ISolidObject selected = cursor.getSecondaryObject();
                if (selected != null) {
                    return selected;
                }
            }

            ISolidObject[] objs = object.getObjects();

            for (int k = 0; k < objs.length; ++k) {
                if (objs[k].isSelected()) {
                    return objs[k];
                }
            }

            return object;
        } else {
            return object;
        }
    }

    /**
     * Opens a linked slide deck in a show window from a link of the form
     * file.eio-sheet#page.suffix. The link must contain .eio- (matched case-insensitively) and a
     * '#' after position 0. For example, deck.eio-Intro#3.1 gives the catalog path deck.eio, the
     * file name deck.eio-Intro, the sheet name Intro and page 3, so the show starts at index 2.
     */
    public static void openLinkedFile(String link, AppContext2 context) {
        int index = -1;
        int fileTypeIndex = link.toLowerCase().indexOf(".eio-");
        // The three characters after the dot of the .eio- marker are reattached to the part before
        // the marker, which rebuilds the catalog path.
        String internalEioLink = link.substring(fileTypeIndex + 1, fileTypeIndex + 4);
        String eioLink0 = link.substring(0, fileTypeIndex);
        String eioLink = new StringBuilder(String.valueOf(eioLink0)).append(".").append(internalEioLink).toString();
        // Code 35 is the '#' character. The file name is everything before the first '#', and a
        // link with no '#', or one whose '#' is at position 0, only produces a message.
        int delNum = link.indexOf(35);
        if (delNum <= 0) {
            MessageBox.showMessage(context.frame, "w10130");
        } else {
            String fileName = link.substring(0, delNum);
            FileCatalog catalog = new FileCatalog(eioLink, context);
            SheetContext[] context1 = catalog.getSheets();
            // The sheet name runs from just past the marker's eio- up to the last '#'. It is
            // matched exactly against catalog sheets whose names contain no '#', and the last
            // match wins.
            String sheetName = link.substring(link.indexOf(new StringBuilder(String.valueOf(internalEioLink)).append("-").toString()) + 4, link.lastIndexOf(35));

            for (int j = 0; j <= context1.length - 1; ++j) {
                String string = context1[j].getSheetInfo().getName();
                if (string.indexOf(35) == -1 && sheetName.equals(string)) {
                    index = j;
                }
            }

            int pageNum = -1;
            String pageStr = link.substring(link.lastIndexOf(35) + 1, link.length());
            // Code 46 is '.'. Without a dot after the last '#', the method returns before any
            // window is looked for or opened.
            if (pageStr.indexOf(46) == -1) {
                return;
            }

            pageStr = pageStr.substring(0, pageStr.indexOf(46));

            try {
                // If the page text is not a number, the catalog is closed and pageNum stays -1.
                pageNum = Integer.parseInt(pageStr);
            } catch (NumberFormatException e) {
                if (catalog != null) {
                    catalog.close();
                }

                pageNum = -1;
            }

            WindowList windowList = SlideEditorPanel.getWindowList();
            int index2 = -1;
            int k;
            // Windows are matched by file name, ignoring case. The last match wins because the
            // loop does not stop early.
            if (windowList.count() != 0) {
                for (k = 0; k <= windowList.count() - 1; ++k) {
                    if (fileName.equalsIgnoreCase(windowList.nameAt(k))) {
                        index2 = k;
                    }
                }
            }

            // A show already open for the same file is only brought forward (raised to the front
            // on OS value 1), and the freshly opened catalog is closed instead of starting a
            // second show.
            if (index2 != -1) {
                SlideShowFrame window = windowList.entryAt(index2);
                window.requestFocus();
                if (UIConstants.OS == 1) {
                    window.toFront();
                }

                if (catalog != null) {
                    catalog.close();
                }

                return;
            }

            // A new show starts only when the sheet name was found. It becomes the active show
            // frame and starts at pageNum - 1, which turns the 1-based page in the link into a
            // start index.
            if (index != -1) {
                PageRenderer pR = new PageRenderer(context1[index], 0);
                SlideShowFrame window = (SlideShowFrame) pR.getShowFrame();
                SlideEditorPanel.activeShowFrame = window;
                window.setStartPage(pageNum - 1);
                window.setFileName(fileName);
                pR.start(true, catalog);
            }
        }

    }

    /**
     * arg 1 edits, arg 2 opens and arg 7 removes a hyperlink; any other value does nothing. An
     * editor found in the view takes priority over the selected shape, so a link in text is
     * handled before the shape's own link.
     */
    public void openLinkOfSelection(int arg) {
        ISolidObject orign = null;
        ISolidObject selected = null;
        ISolidObject[] roots = this.mainControl.getMediator().getSelectedObjects();
        if (roots != null) {
            orign = roots[0];
            selected = this.resolveSelectedObject(orign);
        }

        TextEditor selectEditor = SelectionUtil.findDocumentFromView(this.mainControl);
        if (selectEditor != null) {
            switch (arg) {
                case 1:
                    selectEditor.getActions().editHyperlink(selectEditor, null);
                    break;
                case 2:
                    selectEditor.getActions().openHyperlink(selectEditor);
                    break;
                case 7:
                    selectEditor.getActions().removeHyperlink(selectEditor);
            }
        } else if (selected != null) {
            String path = null;
            Object link = null;
            Object ati = null;
            String atlink = null;
            switch (arg) {
                case 1:
                    this.editObjectLink(selected);
                    break;
                case 2:
                    ISolidObject object = selected;
                    ChartElement clickItem = object.getActionClickByPointer();
                    BorderState clickLink = (BorderState) object.getHyperLinkByPointer();
                    // The shape's own link is used unless it is missing or the view is editing.
                    // The fallback is the click action's link, which needs action type 1 and a
                    // link, also outside editing. Without either, nothing opens.
                    if (clickLink == null || this.mainControl.getMediator().getView().isEditing()) {
                        if (clickItem == null || clickItem.getActionType() != 1 || clickItem.getHyperlink() == null || this.mainControl.getMediator().getView().isEditing()) {
                            break;
                        }

                        clickLink = clickItem.getHyperlink();
                    }

                    String linkUrl = clickLink.getAddress(this.mainControl);
                    // Links without the .eio- marker are opened by ExternalLinks. Links with it
                    // follow the same steps as openLinkedFile, with the catalog path made from the
                    // part before the marker plus .eio.
                    if (linkUrl.toLowerCase().indexOf(".eio-") == -1) {
                        ExternalLinks.openLink(clickLink);
                    } else {
                        int index1 = -1;
                        index1 = linkUrl.indexOf(".eio-");
                        if (index1 >= 0) {
                            path = linkUrl.substring(0, index1);
                            path = new StringBuilder(String.valueOf(path)).append(".eio").toString();
                        } else {
                            index1 = linkUrl.indexOf(".eio-");
                            path = linkUrl.substring(0, index1);
                            path = new StringBuilder(String.valueOf(path)).append(".eio").toString();
                        }

                        // A link with no '#' shows a message and stops here, before any catalog is
                        // opened.
                        int delNum = linkUrl.indexOf(35);
                        if (delNum < 0) {
                            MessageBox.showMessage(this.mainControl.getFrame(), "w10071");
                            return;
                        }

                        String fileName = linkUrl.substring(0, delNum);
                        FileCatalog catalog = new FileCatalog(path, this.mainControl);
                        SheetContext[] contexts = catalog.getSheets();
                        int index2 = -1;
                        // The sheet name is the text from index1 + 4 up to the last '#', compared
                        // exactly with catalog sheet names that contain no '#'.
                        String sheetName = linkUrl.substring(index1 + 4, linkUrl.lastIndexOf(35));

                        for (int j = 0; j <= contexts.length - 1; ++j) {
                            String string = contexts[j].getSheetInfo().getName();
                            if (string.indexOf(35) == -1 && sheetName.equals(string)) {
                                index2 = j;
                            }
                        }

                        int pageNum = -1;
                        String pageStr = linkUrl.substring(linkUrl.lastIndexOf(35) + 1, linkUrl.length());
                        pageStr = pageStr.substring(0, pageStr.indexOf(46));

                        try {
                            pageNum = Integer.parseInt(pageStr);
                        } catch (NumberFormatException e) {
                            if (catalog != null) {
                                catalog.close();
                            }

                            pageNum = -1;
                        }

                        WindowList windowList = SlideEditorPanel.getWindowList();
                        int index3 = -1;
                        int k;
                        if (windowList.count() != 0) {
                            for (k = 0; k <= windowList.count() - 1; ++k) {
                                if (fileName.equalsIgnoreCase(windowList.nameAt(k))) {
                                    index3 = k;
                                }
                            }
                        }

                        // The same reuse rule as in openLinkedFile: an open show for this file is
                        // focused and the new catalog closed, otherwise a new show starts when the
                        // sheet matched.
                        if (index3 != -1) {
                            SlideShowFrame window = windowList.entryAt(index3);
                            window.requestFocus();
                            if (UIConstants.OS == 1) {
                                window.toFront();
                            }

                            if (catalog != null) {
                                catalog.close();
                            }
                        } else if (index2 != -1) {
                            PageRenderer pR = new PageRenderer(contexts[index2], 0);
                            SlideShowFrame window = (SlideShowFrame) pR.getShowFrame();
                            SlideEditorPanel.activeShowFrame = window;
                            window.setStartPage(pageNum - 1);
                            window.setFileName(fileName);
                            pR.start(true, catalog);
                        }
                    }
                    break;
                case 7:
                    ISolidObject object1 = selected;
                    ChartElement item0 = object1.getActionClickByPointer();
                    ChartElement item01 = object1.getActionMoveByPointer();
                    BorderState objectLink = (BorderState) object1.getHyperLinkByPointer();
                    // Removal goes ahead only outside text editing, and only when the shape has
                    // its own link or its click action is a type 1 action with a link.
                    if (objectLink != null && !this.mainControl.getMediator().getView().isEditing() || item0 != null && item0.getActionType() == 1 && item0.getHyperlink() != null && !this.mainControl.getMediator().getView().isEditing()) {
                        // With both a link and a click item present, the link is cleared with an
                        // undo entry and the click item is reset to state 0. Its action pointers
                        // are left as they are.
                        if (objectLink != null && item0 != null) {
                            int hi = object1.getHyperLinkPointer();
                            object1.setHyperLinkByPointer(null);
                            int hu = -1;
                            HyperlinkUndoEdit undoHyperlink = new HyperlinkUndoEdit(object1, hi, hu);
                            this.mainControl.getMediator().fireUndoableEditUpdate(undoHyperlink, "删除超链接");
                            object1.getActionClickByPointer().setState(0);
                        } else if (objectLink != null) {
                            int hi = object1.getHyperLinkPointer();
                            object1.setHyperLinkByPointer(null);
                            int hu = -1;
                            HyperlinkUndoEdit undoHyperlink = new HyperlinkUndoEdit(object1, hi, hu);
                            this.mainControl.getMediator().fireUndoableEditUpdate(undoHyperlink, "删除超链接");
                        } else if (item0 != null && item01 != null) {
                            int ptr1 = object1.getActionClickPointer();
                            int ptr2 = object1.getActionMovePointer();
                            int newPtr1 = -1;
                            int newPtr2 = -1;
                            object1.setActionClickPointer(newPtr1);
                            object1.setActionMovePointer(newPtr2);
                            ActionUndoEdit actionUndo = new ActionUndoEdit(object1, ptr1, ptr2, newPtr1, newPtr2);
                            this.mainControl.getMediator().fireUndoableEditUpdate(actionUndo, "动作设置");
                        }

                        // The link list is refreshed after any of the removals above.
                        SlideDao.refreshLinks();
                    }
            }
        }

    }

    /**
     * The true flag is passed on with every style change; arg 0 and 1 come from menus 90 and 91 in
     * perform.
     */
    public void setTextStyle(int arg) {
        SlideEditorPanel panel = (SlideEditorPanel) mainControl.getActiveView();
        panel.getInputHandler().setTextStyle(arg, true);
    }

    /**
     * Only display mode 0 is relaid out; any other mode returns without changes.
     */
    public void refreshLayout() {
        SlideEditorPanel panel = (SlideEditorPanel) mainControl.getActiveView();
        int style = panel.getDocument().getDisplayMode();
        if (style != 0) {
            return;
        }
        panel.getInputHandler().refreshLayout();
    }

    /**
     * With arg 0 the symbol dialog opens; any other arg inserts text directly. The dialog targets
     * the equation editor only when exactly one equation is selected and editable.
     */
    private void insertText(int arg, String text) {
        if (arg != 0) {
            // In edit mode 2 the text goes to the equation editor after mapping vertical
            // punctuation, using the first font scheme entry as its font.
            if (this.mainControl.getMediator().getView().getEditMode() == 2) {
                text = TextFontHelper.mapVerticalPunctuation(text, false);
                this.mainControl.getEquationEditor().onInsert(text, UIConstants.FONT_SCHEME[0]);
            } else {
                TextEditor editor = SelectionUtil.findDocumentFromView(this.mainControl);
                if (editor != null) {
                    editor.getActionHandler().insertSymbolText(editor, text);
                }
            }
        } else {
            if (this.mainControl.getSelectionState().selectSize == 1 && this.mainControl.getSelectionState().selectEquation != -1
                    && this.mainControl.getEquationEditor().isEditable()) {
                new SymbolDialog2(this.mainControl, this.mainControl.getFrame(), true, this.mainControl.getEquationEditor());
                return;
            }

            new SymbolDialog2(this.mainControl, this.mainControl.getFrame(), true, SelectionUtil.findDocumentFromView(this.mainControl));
        }

    }

    /**
     * Accepts either a String[] {text, fontName} or a Document2. A Document2 is ignored while a
     * single editable equation is selected.
     */
    private void insertDropped(Object val) {
        if (!(val instanceof String[])) {
            if (this.mainControl.getSelectionState().selectSize == 1 && this.mainControl.getSelectionState().selectEquation != -1
                    && this.mainControl.getEquationEditor().isEditable()) {
                return;
            }

            ISolidObject restore;
            SlideEditorPanel panel;
            ShapeEditView editView;
            if (val instanceof Document2) {
                // Special command 13/562 returns the objects to insert. They are inserted only
                // when it returns an ISolidObject[], the document has a last object and the edit
                // view exists, and the insert point is derived from the first object.
                Object result = this.mainControl.getCommandDispatcher().doSpecial(13, 562, 0, null);
                ISolidObject[] objs = null;
                if (result != null && result instanceof ISolidObject[]) {
                    objs = (ISolidObject[]) result;
                }

                if (objs != null) {
                    panel = (SlideEditorPanel) this.mainControl.getActiveView();
                    if (panel.getDocument().getLastObject() != null) {
                        restore = objs[0];
                        editView = (ShapeEditView) this.mainControl.getMediator().getView();
                        if (editView == null) {
                            return;
                        }

                        editView.getObjectInserter().insert(this.mainControl.getMediator().getBaseShape(),
                                SlideUtils.getInsertPoint(panel.getDocument(), restore), false, objs);
                        this.mainControl.repaintAll();
                    }
                }
            }
        } else {
            // Element 0 is the symbol text and element 1 its font. The menu 110 handler in perform
            // builds the array in that order from a LabelIcon.
            String[] acommand = (String[]) val;
            String text = acommand[0];
            String fontName = acommand[1];
            if (this.mainControl.getSelectionState().selectSize == 1 && this.mainControl.getSelectionState().selectEquation != -1
                    && this.mainControl.getEquationEditor().isEditable()) {
                this.mainControl.getEquationEditor().onInsert(text, fontName);
            } else {
                TextEditor editor = SelectionUtil.findDocumentFromView(this.mainControl);
                if (editor != null) {
                    editor.insertSymbol(text, fontName);
                }
            }
        }


    }

    public void showFormatDialog() {
        TextEditor editor = SelectionUtil.findDocumentFromView(this.mainControl);
        if (editor == null) {
            return;
        } else {
            // The dialog data starts as [1, current numbering format]. This object is passed in as
            // the handler for what the dialog applies.
            Vector data = new Vector(4);
            data.add(new Integer(1));
            data.add(NumberingDialog.getFormat(editor));
            NumberingDialog dialog = new NumberingDialog(this.mainControl.getFrame(), true, data, this);
        }
    }

    public void showPageSetup() {
        // Only two entries, both 0, are added; the 5 is just the Vector's starting capacity.
        Vector data = new Vector(5);
        data.add(0, new Integer(0));
        data.add(1, new Integer(0));
        FieldDialog dialog = new FieldDialog(this.mainControl.getFrame(), true, data, this);
    }

    /**
     * The barcode, alternate barcode and QR code dialogs are opened by the mediator with this
     * object as handler.
     */
    public void insertBarCode3() {
        this.mainControl.getMediator().showBarCodeDlg(this);
    }

    public void insertBarCodeAlt() {
        this.mainControl.getMediator().showBarCodeDlgGw(this);
    }

    public void insertQrCode2() {
        this.mainControl.getMediator().showQrCodeDlg(this);
    }

    /**
     * Shows the clip art dialog with 0 as its fourth argument when the resource file of type 1
     * exists, otherwise the unavailable notice. Unlike alignRight and alignCenter, no edit check
     * comes first.
     */
    public void alignLeft() {
        if (DoorsConfig.fileExistsForType(1, 0, null)) {
            ClipArtDialogHelper.showClipArtDialog(mainControl.getFrame(), mainControl.getActiveView(), mainControl.getDocumentManager().getClipArtPath(), 0, 2, false);
        } else {
            showUnavailable();
        }
    }

    public void alignRight() {
        if (!this.mainControl.canEdit()) {
            return;
        }

        if (DoorsConfig.fileExistsForType(1, 0, null)) {
            ClipArtDialogHelper.showClipArtDialog(mainControl.getFrame(), mainControl.getActiveView(), mainControl.getDocumentManager().getClipArtPath(), 2, 2, false);
        } else {
            // When the resource is missing, the message key depends on whether UIConstants.OS
            // equals 1.
            if (UIConstants.OS != 1) {
                MessageBox.show("w10602");
            } else {
                MessageBox.show("w11546");
            }
        }
    }

    /**
     * Same as alignRight except that the clip art dialog gets 1 where alignRight passes 2.
     */
    public void alignCenter() {
        if (!this.mainControl.canEdit()) {
            return;
        } else {
            if (DoorsConfig.fileExistsForType(1, 0, null)) {
                ClipArtDialogHelper.showClipArtDialog(mainControl.getFrame(), mainControl.getActiveView(), mainControl.getDocumentManager().getClipArtPath(), 1, 2, false);
            } else {
                if (UIConstants.OS != 1) {
                    MessageBox.show("w10602");
                } else {
                    MessageBox.show("w11546");
                }
            }
        }
    }

    /**
     * In view mode 2 an empty presentation first gets a slide, so the command has a slide to act
     * on.
     */
    public void showObjectDialog() {
        SlideEditorPanel panel = (SlideEditorPanel) mainControl.getActiveView();
        int mode = panel.getViewMode();
        if (panel.getDocument().getSlideCount() < 1 && mode == 2) {
            panel.addSlide();
        }

        ShapeView view = panel.getMediator().getView();
        TextEditor editor = null;
        // Outside text editing, and in modes other than 1 and 3, command 81 is dispatched: with
        // last argument 1 for modes 2, 5, 6 and 0, and 0 for modes 7, 8 and 9. Other modes do
        // nothing. Text editing, or mode 1 or 3, opens the date and time dialog for the editor's
        // format instead.
        if ((!view.isEditing() || view.getEditor() == null || !(view.getEditor() instanceof TextEditor)) && mode != 1 && mode != 3) {
            if (mode == 2 || mode == 5 || mode == 6 || mode == 0) {
                mainControl.getCommandDispatcher().perform(2, 81, -1, null, 0, 1);
            } else if (mode == 7 || mode == 8 || mode == 9) {
                mainControl.getCommandDispatcher().perform(2, 81, -1, null, 0, 0);
            }
        } else {
            editor = SelectionUtil.findDocumentFromView(mainControl);
            DateTimeDialog dialog = new DateTimeDialog(mainControl.getFrame(), true, FormatUtil.getDateTimeFormat(editor), this);
        }

    }

    /**
     * The abstract dialog opens only when there is an editor and the item list is not null.
     */
    public void showListDialog() {
        TextEditor editor = SelectionUtil.findDocumentFromView(this.mainControl);
        if (editor == null) {
            return;
        } else {
            List aal = FormatUtil.getAbstractItems(editor);
            if (aal != null) {
                AutoAbstractDialog dialog = new AutoAbstractDialog(this.mainControl, this.mainControl.getFrame(), true, aal, this);
            }
        }
    }

    public void showSearchDialog() {
        EditorDialog dialog = new EditorDialog(this.mainControl, this.mainControl.getFrame(), true, 2);
        // Flag 95 matches the menu id that perform routes here, so the menu's selected mark is
        // cleared once the dialog has been created.
        this.mainControl.getActionManager().setSelectedFlag(95, false);
    }

    @Override
    public void onCommandText(String text) {
        TextEditor editor = SelectionUtil.findDocumentFromView(this.mainControl);
        if (editor == null) {
            return;
        } else {
            editor.getActions().applyCommandText(editor, text, true);
        }
    }

    /**
     * A locked panel blocks insertion. The 2 by 2 TableSpec is the dialog's starting value and is
     * filled in by it, so the counts are read from d after the dialog reports it was applied.
     */
    public void insertTable() {
        SlideEditorPanel panel = (SlideEditorPanel) this.mainControl.getActiveView();
        if (panel.isLocked()) {
            return;
        } else {
            TableSpec d = new TableSpec(2, 2);

            final InsertTableDialog dialog = new InsertTableDialog(mainControl.getFrame(), true, "插入表格", d);

            boolean i = dialog.isApplied();
            if (i) {
                int colCount = d.getColumnCount();
                int rowCount = d.getRowCount();
                // The insertion is recorded first, then the table is inserted, and only then is a
                // registered listener told the same column and row counts.
                SlideDao.recordInsertTable(colCount, rowCount, false);
                TableInsertHelper.insertTable(panel, colCount, rowCount);
                if (panel.hasTableListener()) {
                    panel.getTableListener().tableInserted(panel, colCount, rowCount);
                }
            }
        }
    }

    /**
     * Only app type 2 handles section breaks. An empty selected placeholder takes the command
     * itself; otherwise the mediator inserts the break.
     */
    public void insertSectionBreak() {
        if (this.mainControl.getAppType() != 2) {
            return;
        } else {
            SlideEditorPanel panel = (SlideEditorPanel) this.mainControl.getActiveView();
            ISolidObject[] selection = panel.getDocument().getMediator().getSelectedObjects();
            if (selection != null && selection.length == 1 && selection[0].getDataByPointer() instanceof ChartSheet && !selection[0].hasContent()) {
                panel.getInputHandler().applyToObject(selection[0], 65538);
            } else {
                EditMediator mediator = (EditMediator) this.mainControl.getMediator();
                mediator.insertSectionBreak();
            }

        }
    }

    @Override
    public boolean perform(int menu, int command, EMenuItem src, int arg2, int arg3) {
        CallbackHandler owner = mainControl.getActiveView();
        if (owner != null && owner instanceof SlideEditorPanel) {
            SlideEditorPanel panel = (SlideEditorPanel) owner;
            if (panel != null && panel.isLocked()) {
                return true;
            }
        }

        // The animation handler runs for every command that passes the lock check, before the
        // switch.
        AnimationUtils.handleAnimationEvent(mainControl);

        switch (menu) {
            case 89:
                SlideEditorPanel panel2 = (SlideEditorPanel) mainControl.getActiveView();
                panel2.getInputHandler().insertSlide();
                return true;
            case 90:
                int state = mainControl.getActionManager().getStateIndex(menu, -1);
                // The menu's state index picks the action. In state 0, arg2 0 sets text style 0,
                // values from 100 up pass to applyLayout unchanged, and smaller values are shifted
                // down by one: arg2 5 gives layout 4, while arg2 120 gives layout 120. State 1
                // resets the layout.
                switch (state) {
                    case 0:
                        if (arg2 == 0) {
                            this.setTextStyle(0);
                        } else if (arg2 >= 100) {
                            panel2 = (SlideEditorPanel) mainControl.getActiveView();
                            panel2.getInputHandler().applyLayout(arg2);
                        } else {
                            panel2 = (SlideEditorPanel) mainControl.getActiveView();
                            panel2.getInputHandler().applyLayout(arg2 - 1);
                        }
                        break;
                    case 1:
                        panel2 = (SlideEditorPanel) mainControl.getActiveView();
                        panel2.getInputHandler().resetLayout();
                }

                return true;
            case 91:
                state = mainControl.getActionManager().getStateIndex(menu, -1);
                switch (state) {
                    case 0:
                        this.setTextStyle(1);
                        break;
                    // State 1 of menu 91 cuts the selection and pastes it straight back in.
                    case 1:
                        this.cutSelection();
                        this.pasteClipboard();
                }

                return true;
            case 92:
                this.showFormatDialog();
                return true;
            case 94:
                this.showObjectDialog();
                return true;
            case 95:
                this.showSearchDialog();
                return true;
            case 96:
                this.showListDialog();
                return true;
            case 97:
            case 99:
                this.onCommandText(EMenuItem.actionEvent.getActionCommand());
                return true;
            case 101:
                this.showPageSetup();
                return true;
            // arg2 0 opens the symbol dialog. Otherwise the menu item's LabelIcon supplies the
            // text, and a non-empty value turns the insert into a font-specific symbol insert
            // through insertDropped.
            case 110:
                if (arg2 == 0) {
                    this.insertText(arg2, "");
                } else {
                    Icon icon = src.getIcon();
                    if (icon != null && icon instanceof LabelIcon) {
                        String atlink = ((LabelIcon) icon).getValue();
                        String link = ((LabelIcon) icon).getText();
                        if (atlink != null && atlink.length() > 0) {
                            String[] attachToCommand = new String[]{link, atlink};
                            this.insertDropped(attachToCommand);
                        } else {
                            this.insertText(arg2, link);
                        }
                    }
                }

                return true;
            case 113:
                if (arg2 == 0) {
                    this.insertBarCode3();
                } else if (arg2 == 1) {
                    this.insertBarCodeAlt();
                }

                return true;
            case 114:
                this.refreshLayout();
                return true;
            case 120:
                this.insertSectionBreak();
                return true;
            case 121:
                panel2 = (SlideEditorPanel) mainControl.getActiveView();
                panel2.getInputHandler().duplicateSlide();
                return true;
            case 124:
                this.alignLeft();
                return true;
            case 130:
                // Only arg2 1 (picture) and 3 (background music, untitled) act; other values are
                // ignored but still report the menu as handled.
                if (arg2 == 1) {
                    this.insertPicture();
                } else if (arg2 == 3) {
                    this.insertBackgroundMusic(arg2);
                }

                return true;
            case 131:
                this.alignCenter();
                return true;
            case 132:
                this.insertFromTemplate();
                return true;
            case 133:
                this.insertMedia();
                return true;
            case 134:
                this.openLinkOfSelection(2);
                return true;
            case 135:
                this.openLinkOfSelection(7);
                return true;
            // arg2 0 edits a link or action; any other value goes to openLinkOfSelection, where
            // only 1, 2 and 7 do anything.
            case 136:
                if (arg2 == 0) {
                    this.editLinkOrAction();
                } else {
                    this.openLinkOfSelection(arg2);
                }

                return true;
            case 291:
                panel2 = (SlideEditorPanel) mainControl.getActiveView();
                TextEditor editor = panel2.getEditorView();
                if (editor != null) {
                    // Event 1022 is fired on the text editor before toolbar 37 is shown for a
                    // nonzero arg3 and hidden for 0.
                    editor.getActions().fireEvent(editor, 1022);
                }

                this.mainControl.toolBars.setVisible(37, arg3 != 0);
                // With arg3 1 and a model that is not document type 9, a selected free table
                // switches action state 510 to 1 and puts the drawing hint in the status bar. Any
                // other arg3 runs panel action 53 instead.
                if (arg3 == 1) {
                    DocumentModel selectedModel = (DocumentModel) ShapeUtil.findModel(editor.getDocument());
                    if (selectedModel != null && selectedModel.getDocumentType() != 9) {
                        ISolidObject selectedObject = ShapeUtil.findShape(selectedModel);
                        if (selectedObject != null && selectedObject.isPGFreeTable()) {
                            AppContext2 context = (AppContext2) mainControl;
                            context.getActionManager().setState(510, 1);
                            panel2.getStatusBar().setMessage("单击并拖动可创建表格并绘制行、列和边框。");
                            panel2.getStatusBar().setTip("");
                        }
                    }
                } else {
                    panel2.handleAction(53, null);
                }

                return true;
            case 652:
                this.showPropertiesDialog();
                return true;
            case 692:
                this.insertImageFromLibrary();
                return true;
            case 847:
                this.insertBackgroundMusic(arg2);
                return true;
            case 1118:
                this.insertQrCode2();
                return true;
            default:
                return false;
        }
    }

    @Override
    public Object doSpecial(int menu, int command, Object val) {
        AnimationUtils.handleAnimationEvent(mainControl);
        switch (menu) {
            case 110:
                this.insertDropped(val);
                return this;
            case 125:
                this.onFormatChanged(val);
                return this;
            case 130:
                this.onStyleChanged(val);
                return this;
            case 191:
                if (val == null) {
                    this.insertTable();
                }

                return this;
            default:
                return super.doSpecial(menu, command, val);
        }
    }

    @Override
    public Object execute(Object obj, int type, int command) {
        TextEditor editor = SelectionUtil.findDocumentFromView(this.mainControl);

        if (type == 11) {
            if (command == 0) {
                // The list holds [protect mode, object style, key]; protect mode 0 is passed on as
                // true.
                List mxInfo = (List) obj;
                int oleStyle = (Integer) mxInfo.get(1);
                int protectMode = (Integer) mxInfo.get(0);
                String oleKey = (String) mxInfo.get(2);
                editor.getActions().insertObject(editor, editor.getSelectionStart(), editor.getSelectionEnd(), oleStyle, oleKey, protectMode == 0 ? true : false);
            } else if (command == 33) {
                // Returns the available object types as strings, one for each entry listed by
                // EntryStore.
                Vector clsids = EntryStore.listObjectTypes(this.mainControl, false);
                int clsidCount = clsids.size();
                String[] names = new String[clsidCount];

                for (int i = 0; i < clsidCount; ++i) {
                    names[i] = clsids.get(i).toString();
                }

                return names;
            } else if (command == 34) {
                return null;
            }
        } else if (type == 27) {
            if (command == 5) {
                editor.getActions().applyDateTime(editor, obj);
            }
        } else if (type == 22) {
            if (command == 0) {
                editor.getActions().applyField(editor, obj);
            }
        } else if (type == 14) {
            if (command == 0) {
                editor.getActions().applyNumbering(editor, obj);
            } else if (command == 1) {
                editor.getActions().removeNumbering(editor, obj);
            }
        } else if (type == 61) {
            if (command == 0) {
                this.mainControl.getMediator().insertBarCode(obj);
            } else {
                ISolidObject object;
                if (command == 44) {
                    this.mainControl.getMediator().formatAutoShape();
                } else if (command == 47) {
                    // The list holds [existing object or null, barcode data, page width, page
                    // height]. The barcode is rebuilt from the data, and a result larger than the
                    // page is rejected.
                    List chartResult = (List) obj;
                    object = (ISolidObject) chartResult.get(0);
                    Vector data = (Vector) chartResult.get(1);
                    int pageWidth = (Integer) chartResult.get(2);
                    int pageHeight = (Integer) chartResult.get(3);
                    if (object != null) {
                        BarcodeData barcode = (BarcodeData) object.getDataByPointer();
                        barcode.loadFromVector(data);
                        barcode.encodeAndLayout();
                        // The limit is rows × columns ≤ pageWidth × (pageHeight − 2). With width
                        // 10 and height 12 the limit is 100, so a 12 × 9 grid (108) returns a
                        // non-null Object as the rejection signal and the object is not resized.
                        if (barcode.getRows() * barcode.getColumns() > pageWidth * (pageHeight - 2)) {
                            return new Object();
                        }

                        // A barcode that fits resizes the shape to its image and fires a state
                        // change so the view treats the shape as freshly selected.
                        object.setSize(barcode.getImageWidth(), barcode.getImageHeight());
                        IShapeMediator shapeMediator = this.mainControl.getMediator();
                        shapeMediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingleFlagged(shapeMediator.getView(), object, true));
                    } else {
                        // With no existing object, the barcode is built only to check whether its
                        // layout fits; nothing is inserted here.
                        BarcodeData barcode = new BarcodeData();
                        barcode.loadFromVector(data);
                        barcode.calculateLayout();
                        if (barcode.getRows() * barcode.getColumns() > pageWidth * (pageHeight - 2)) {
                            return new Object();
                        }
                    }
                }
            }
        } else if (type == 50) {
            if (command == 0) {
                editor.getActions().applyAutoAbstract(editor, obj);
            }
        } else if (type == 132) {
            if (command == 0) {
                this.mainControl.getMediator().insertQrCode(obj);
            } else if (command == 44) {
                this.mainControl.getMediator().formatAutoShape();
            }
        }

        return null;
    }

    /**
     * Any text editing is stopped and everything is deselected before the properties dialog is
     * shown. The result is true whether or not a panel exists.
     */
    private boolean showPropertiesDialog() {
        SlideEditorPanel panel = null;
        panel = (SlideEditorPanel) mainControl.getActiveView();
        if (panel != null) {
            ShapeView view = panel.getMediator().getView();
            if (view != null && view.isEditing()) {
                view.stopEdit();
                panel.getMediator().deSelectAll();
            }

            SlideUtils.createPropertiesDialog(panel).show();
        }

        return true;
    }

    private void onStyleChanged(Object style) {
    }

    private void onFormatChanged(Object format) {
    }

    public void cutSelection() {
        // Permission check 0xf10 gates the whole cut.
        if (!mainControl.canPerform(0xf10, null, null)) {
            return;
        }

        // The selection is cleared and the panel is switched to view mode 6 before copying. Mode 6
        // is one of the two modes in which applyStyleSelection updates the sorter selection state.
        SlideEditorPanel panel = (SlideEditorPanel) mainControl.getActiveView();
        if (panel.getMediator().getSelectedObjects() != null) {
            panel.getMediator().deSelectAll();
        }

        panel.setViewMode(6);
        ClipCopier.getInstance().copySelection(0, panel);
        // Action 22 is enabled once the clipboard has content, and the selection state is then
        // brought in line with the panel.
        mainControl.getActionManager().setEnabled3(22, true);
        applyStyleSelection(panel);
        if (mainControl.hasMacroRecorder() && mainControl.isRecording()) {
            SlideDao.recordCopy(mainControl);
        }

        if (!mainControl.canPerform(0xf09, null, null)) {
            return;
        }
    }

    public void copySelection() {
        if (!mainControl.canPerform(0xf10, null, null)) {
            return;
        }

        // With a single editable equation selected, the equation editor handles the copy and
        // nothing else runs.
        if (mainControl.getSelectionState().selectSize == 1 && mainControl.getSelectionState().selectEquation != -1
                && mainControl.getEquationEditor().isEditable()) {
            mainControl.getEquationEditor().hasItem(mainControl);
            return;
        }

        SlideEditorPanel panel = (SlideEditorPanel) mainControl.getActiveView();
        ISolidObject[] selectedObjects = panel.getMediator().getSelectedObjects();
        // A single selected plugin object (content type above 10000) that is being edited copies
        // through its own action 21; pasteClipboard uses action 22 the same way.
        if (selectedObjects != null && selectedObjects.length == 1 && selectedObjects[0].getDataByPointer() != null && selectedObjects[0].getDataByPointer().getContentType() > 10000
                && selectedObjects[0].getDataByPointer().isEditing()) {
            ((IPlugins) selectedObjects[0].getDataByPointer()).doAction(21);
            return;
        }

        ClipCopier.getInstance().copySelection(0, panel);
        mainControl.getActionManager().setEnabled3(22, true);
        applyStyleSelection(panel);
        if (mainControl.hasMacroRecorder() && mainControl.isRecording()) {
            SlideDao.recordCopy(mainControl);
        }

        if (!mainControl.canPerform(0xf09, null, null)) {
            return;
        }
    }

    /**
     * Modes 0 and 6 take the sorter from the normal panel or the outline side view. One or more
     * selected items there mark the selection with id 16384 and enable action 38, and none clears
     * it. Mode 4 only refreshes the text panel, and other modes change nothing.
     */
    private void applyStyleSelection(SlideEditorPanel panel) {
        int editMode = panel.getViewMode();

        if (editMode != 0 && editMode != 6) {
            if (editMode == 4) {
                SlideSorterPanel sorterPanel = panel.getTextPanel();
                if (sorterPanel != null) {
                    sorterPanel.refreshSelection();
                }
            }
        } else {
            SlideSorterPanel2 sorterPanel2 = null;
            if (editMode == 0) {
                sorterPanel2 = panel.getNormalPanel().getEditor();
            } else {
                sorterPanel2 = panel.getOutlinePanel().getSideView();
            }

            if (sorterPanel2 != null) {
                int[] ids = null;
                ShapeToolbarState selectState = new ShapeToolbarState(panel.getDocument().getMediator());
                if (sorterPanel2.getSelectedItems().size() >= 1) {
                    ids = new int[]{16384};
                    panel.getApp().getSelectionState().setSelectedObject(ids, selectState);
                    panel.getApp().getActionManager().setEnabled3(38, true);
                } else {
                    panel.getApp().getSelectionState().setSelectedObject(null, selectState);
                }
            }
        }

    }

    public void pasteClipboard() {
        // Permission check 0xf07 gates the paste, followed by the same equation and plugin routing
        // as copySelection.
        if (!mainControl.canPerform(0xf07, null, null)) {
            return;
        }

        if (mainControl.getSelectionState().selectSize == 1 && mainControl.getSelectionState().selectEquation != -1
                && mainControl.getEquationEditor().isEditable()) {
            mainControl.getEquationEditor().removeItem(mainControl);
            return;
        }

        SlideEditorPanel panel = (SlideEditorPanel) mainControl.getActiveView();
        ISolidObject[] selectedObjected = panel.getMediator().getSelectedObjects();
        if (selectedObjected != null && selectedObjected.length == 1 && selectedObjected[0].getDataByPointer() != null && selectedObjected[0].getDataByPointer().getContentType() > 10000
                && selectedObjected[0].getDataByPointer().isEditing()) {
            ((IPlugins) selectedObjected[0].getDataByPointer()).doAction(22);
        } else {
            // The undo name is set before the paste, so the paste's undo entry is recorded under
            // it; all three -1 arguments go to PasteHandler2 unchanged.
            PasteHandler2.getInstance().setUndoName("粘贴");
            PasteHandler2.getInstance().paste(mainControl, -1, -1, -1);
            if (mainControl.hasMacroRecorder() && mainControl.isRecording()) {
                SlideDao.recordPaste(mainControl);
            }
        }
    }
}
