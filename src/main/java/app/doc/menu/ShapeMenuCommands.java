/*
 * Runs the numbered menu and toolbar commands of the slide editor and its running slide show.
 * perform maps each command number to a helper that acts on the current selection, the active
 * SlideEditorPanel, charts, tables or the clipboard. Helpers reach the application through the
 * inherited mainControl and through the static SlideEditorPanel.slideShow, whose null or non-null
 * value decides whether a command targets the show or the editing panel. Pen and board commands
 * keep their mode, colors and grid flag in static ShapeContextMenu fields and then push the new
 * mode to the show. perform returns true for a handled command and false otherwise.
 */
package app.doc.menu;

import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartEditUtil;
import emo.chart.control.ChartEffectController;
import emo.chart.control.ChartHelper;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ChartUtils;
import game.commonkit.ShapeObjectUtils;
import emo.ebeans.ColorIcon;
import emo.ebeans.EMenuItem;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.plugin.IPlugins;
import emo.system.AppContext2;
import emo.system.ShapeContextMenu;
import emo.system.link.ClipItem;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.draw.SelectionUtil;
import app.shape.draw.ShapeUtil;
import app.doors.model.ClipUtils;
import app.shape.menu.ShapeMenuActions;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeToolbarState;
import app.layout4.CommandRunner;
import app.layout4.LayoutRules;
import app.fill2.ObjectTaskPane;
import app.fill2.UiState;
import app.clipboard.ShapeEditView;
import app.transition.PageRenderer;
import app.transition.SlideShowFrame;
import app.imagecache.DocumentModel;
import app.slide.view.EditMediator;
import app.slide.view.SlideEditor;
import app.slide.view.SlideEditorPanel;
import app.slide.view.ShapeMouseHandler;
import app.slide.view.SlideSorterPanel;
import app.slide.view.SlideSorterPanel2;
import app.slide.layout.SheetModel;
import app.paste.ClipCopier;
import app.paste.PasteHandler2;
import app.sheet.edit5.TableActions;
import sheet.edit.CompoundEdit;
import app.media.MediaObject;
import app.media.CdMediaObject;
import app.capture.export.CdPlayDialog;
import app.player.view.PlaybackOptionsDialog;
import app.macro.support.ViewFactory;
import app.macro.support.dao.SlideDao;
import app.border2.TableHelper;
import app.layout.page.ShapeNode;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class ShapeMenuCommands extends ShapeMenuActions {

    /**
     * Does no setup of its own, because every method reads its state through mainControl at call
     * time.
     */
    public ShapeMenuCommands() {
    }

    /**
     * 对象属性
     */
    public void openObjectProperties(){
        // Both casts and index 0 are unchecked, so the active panel must be a SlideEditorPanel and
        // the selection must hold at least one object.
        SlideEditorPanel panel = (SlideEditorPanel)mainControl.getActivePanel();
        ISolidObject selected = mainControl.getMediator().getSelectedObjects()[0];
        // dataId comes from the model's last object, not from the selected one. The view receives
        // the panel's document target, that index, and the selected object's ID and display text.
        int dataId = ((DocumentModel)mainControl.getMediator().getModel()).getLastObject().getIndex();
        ViewFactory.showViewWithOptions(mainControl,mainControl.getFrame(),true,panel.getDocumentProxy().getTarget(),dataId,selected.getObjectID(),selected.getShowText());
    }

    /**
     * This method and applySecondaryEdit look up the text editor from the current view and do
     * nothing when the lookup returns null. Otherwise they hand the editor to its own action
     * handler.
     */
    public void applyPrimaryEdit() {
        TextEditor editor = SelectionUtil.findDocumentFromView(mainControl);
        if (editor != null) {
            editor.getActionHandler().applyPrimary(editor);
        }
    }

    public void applySecondaryEdit() {
        TextEditor editor = SelectionUtil.findDocumentFromView(mainControl);
        if (editor != null) {
            editor.getActionHandler().applySecondary(editor);
        }
    }

    /**
     * The four emptyAction methods and emptyActionP have no body. perform still routes command -7
     * with arg0 5, 6, 7, 8 or 11 here, so those requests report handled without any effect.
     */
    public void emptyActionK(){
    }

    public void emptyActionL(){
    }

    public void emptyActionM(){
    }

    public void emptyActionN(){
    }

    /**
     * 打开播放设置对话框
     */
    @Override
    public void ignoreCommandV() {
        // Opens the playback options dialog for the first selected object without checking that a
        // selection exists. The main mediator must be an EditMediator for the cast to succeed.
        ISolidObject selected = mainControl.getMediator().getSelectedObjects()[0];
        EditMediator mediator = (EditMediator)mainControl.getMediator();
        PlaybackOptionsDialog dialog = new PlaybackOptionsDialog(mainControl.getFrame(),true,selected,mediator);
        dialog.show();
    }

    /**
     * 播放所选媒体对象
     */
    @Override
    public void ignoreCommandU() {
        // Acts only on a single selection. Types 6 and 33 play directly, while a type 22 selection
        // plays only when exactly one of its selected children has type 6. Any other type does
        // nothing.
        ISolidObject[] ids = mainControl.getMediator().getSelectedObjects();
        if(ids==null||ids.length!=1)
            return;
        if(ids[0].getObjectType()==6||ids[0].getObjectType()==33){
            ISolidObject iso = ids[0];
            // Playback is skipped when the media data has a null or zero-length file path.
            if (!hasNonEmptyText(iso)) return;
            // Type 6 plays through the edit mediator. Type 33 plays through the controller's mark
            // state, which must be a ShapeMouseHandler for the cast to succeed.
            if(iso.getObjectType()==6){
                EditMediator mediator = (EditMediator)mainControl.getMediator();
                mediator.playMediaObject(iso);
            }else{
                ShapeMouseHandler mhd = (ShapeMouseHandler) ((ShapeController)mainControl.getMediator()).getMarkState();
                mhd.playObject(iso);
            }
        }
        else if(ids[0].getObjectType()==22){
            // getSelectedChildren must return exactly one object. Zero, several or a null result
            // ends the command quietly.
            ISolidObject[] ido = ShapeObjectUtils.getSelectedChildren(ids);
            if(ido==null||ido.length!=1)
                return;
            if(ido[0].getObjectType()==6){
                ISolidObject iso= ido[0];
                if (!hasNonEmptyText(iso)) return;
                // A nested type 6 child plays through the mouse handler, not through the edit
                // mediator used at the top level.
                ShapeMouseHandler mhd = (ShapeMouseHandler) ((ShapeController)mainControl.getMediator()).getMarkState();
                mhd.playObject(iso);
            }
        }

    }

    /**
     * 播放所选媒体对象
     */
    @Override
    public void ignoreCommandW() {
        // Mirrors ignoreCommandU with types 5 and 12. A top-level 5 plays through the edit
        // mediator and a 12 through the mouse handler. Under a type 22 selection, exactly one
        // selected child of type 5 or 12 plays through the mouse handler.
        ISolidObject[] ids = mainControl.getMediator().getSelectedObjects();
        if(ids==null||ids.length!=1)
            return;
        if(ids[0].getObjectType()==5||ids[0].getObjectType()==12){
            ISolidObject iso = ids[0];
            if (!hasNonEmptyText(iso)) return;
            if(iso.getObjectType()==5){
                EditMediator mediator = (EditMediator)mainControl.getMediator();
                mediator.playMediaObject(iso);
            }else{
                ShapeMouseHandler mhd = (ShapeMouseHandler) ((ShapeController)mainControl.getMediator()).getMarkState();
                mhd.playObject(iso);
            }
        }
        else if(ids[0].getObjectType()==22){
            ISolidObject[] ido = ShapeObjectUtils.getSelectedChildren(ids);
            if(ido==null||ido.length!=1)
                return;
            if(ido[0].getObjectType()==5||ido[0].getObjectType()==12){
                ISolidObject iso= ido[0];
                if (!hasNonEmptyText(iso)) return;
                ShapeMouseHandler mhd = (ShapeMouseHandler) ((ShapeController)mainControl.getMediator()).getMarkState();
                mhd.playObject(iso);
            }
        }

    }

    /**
     * 校验媒体路径
     */
    private boolean hasNonEmptyText(ISolidObject iso) {
        // The object's data must be a MediaObject or the cast throws. The result is false for a
        // null or zero-length path and true for any other path.
        MediaObject mo = (MediaObject)iso.getDataByPointer();
        if (mo.getFilePath()==null||mo.getFilePath().equals("")) {
            return false;
        }
        return true;
    }

    /**
     * 打开媒体播放设置
     */
    @Override
    public void ignoreCommandX() {
        // Index 0 is read without a null or length check. Type 5 opens the playback options
        // dialog. Type 12 constructs a CdPlayDialog over the object's data cast to CdMediaObject,
        // with a null third argument. Other types do nothing.
        ISolidObject[] ids = mainControl.getMediator().getSelectedObjects();
        if(ids[0].getObjectType()==5){
            ISolidObject iiso = ids[0];
            EditMediator mediator = (EditMediator)mainControl.getMediator();
            new PlaybackOptionsDialog(mainControl.getFrame(),true,iiso,mediator).show();
        }
        else if(ids[0].getObjectType()==12){
            new CdPlayDialog(mainControl.getFrame(),true,null,(CdMediaObject) ids[0].getDataByPointer());
        }
    }

    public void emptyActionP(){
    }

    /**
     * 切换页面视图
     */
    public void toggleViewMode() {
        // Chooses between two target modes. When the document's view mode is 9 the panel shows
        // mode 0, and for any other value it shows mode 5. revalidate then lays the panel out
        // again for the new mode.
        SlideEditorPanel panel = (SlideEditorPanel) mainControl.getActivePanel();
        if (panel.getDocument().getViewMode() == 9) {
            panel.showMode(0);
        } else {
            panel.showMode(5);
        }
        panel.revalidate();
    }

    /**
     * 插入所选对象
     */
    @Override
    public void ignoreCommandC() {
        // Inserts the first selected object through the panel's SlideEditor for types 5, 6, 13 and
        // 14. Type 0 is inserted only when it has no content, and any other type is ignored.
        SlideEditorPanel panel = (SlideEditorPanel)mainControl.getActivePanel();
        SlideEditor inputHandler = panel.getInputHandler();
        //判断类型
        ISolidObject selected = mainControl.getMediator().getSelectedObjects()[0];
        int objtype = selected.getObjectType();
        // For type 0 with content, the branch falls out without inserting, which gives the same
        // result as an unknown type.
        if(objtype==0){
            if(!selected.hasContent()){
                inputHandler.insertObject(selected);
                return;
            }
        }else if(objtype == 5 || objtype == 6){
            inputHandler.insertObject(selected);
        }else if(objtype==13){
            inputHandler.insertObject(selected);
        }else if(objtype==14){
            inputHandler.insertObject(selected);
        }
    }

    /**
     * 组合对象 进入嵌套
     */
    @Override
    public void ignoreCommandD() {
        // Enters editing of a nested object only when exactly one child of the selection is
        // selected. The view must be a ShapeEditView, and beginEdit gets false as its second
        // argument.
        ISolidObject[] ids = ShapeObjectUtils.getSelectedChildren(mainControl.getMediator().getSelectedObjects());
        if(ids==null||ids.length!=1)
            return;
        ShapeEditView viewObj = (ShapeEditView) mainControl.getMediator().getView();
        viewObj.beginEdit(ids[0],false);
    }

    /**
     * Uses the same lookup and null guard as applyPrimaryEdit. removePreviewHandler below is its
     * counterpart and calls stopPreview.
     */
    public void addPreviewHandler() {
        TextEditor editor = SelectionUtil.findDocumentFromView(mainControl);
        if (editor != null) {
            editor.getActionHandler().startPreview(editor);
        }
    }

    public void removePreviewHandler() {
        TextEditor editor = SelectionUtil.findDocumentFromView(mainControl);
        if (editor != null) {
            editor.getActionHandler().stopPreview(editor);
        }
    }

    /**
     * Passes the current mediator to ClipUtils, which decides what to restyle.
     */
    public void refreshClipStyle(){
        ClipUtils.refreshStyle(mainControl.getMediator());
    }

    public void checkSpecialOpen(){
        // checkSpecialOpen, showSlideSorter, openSpecialPanel and applyChartWide act only while a
        // slide show exists and otherwise return without effect.
        if(SlideEditorPanel.slideShow!=null)
            SlideEditorPanel.slideShow.isSpecialOpen();
    }

    public void renderView(){
        // During a show this fetches the show's shared cache. Otherwise it renders the active
        // panel's page, and it skips rendering when no panel is active.
        if(SlideEditorPanel.slideShow!=null){
            SlideEditorPanel.slideShow.getSharedCache();
        }else{
            SlideEditorPanel panel = (SlideEditorPanel) mainControl.getActivePanel();
            if(panel!=null)
                panel.getPageRenderer().render();
        }
    }

    public void commitChanges(){
        // Commits to the show when one exists, otherwise to the active panel. Nothing happens when
        // neither exists.
        if(SlideEditorPanel.slideShow!=null)
            SlideEditorPanel.slideShow.commitEdit();
        else{
            SlideEditorPanel panel = (SlideEditorPanel) mainControl.getActivePanel();
            if(panel!=null)
                panel.commitEdit();
        }
    }

    public void showSlideSorter(){
        if(SlideEditorPanel.slideShow!=null)
            SlideEditorPanel.slideShow.showSlideSorter();
    }

    public void openSpecialPanel(){
        if(SlideEditorPanel.slideShow!=null)
            SlideEditorPanel.slideShow.openSpecialPanel();
    }

    public void applyChartWide(){
        if(SlideEditorPanel.slideShow!=null)
            SlideEditorPanel.slideShow.isChartWide();
    }

    /**
     * 复制当前页内容到剪贴板
     */
    private void copyCurrentSheet() {
        // Copies only while the active panel is page editing and its renderer reports a selected
        // sheet. Each failed condition returns before anything reaches the clipboard.
        SlideEditorPanel panel = (SlideEditorPanel) mainControl.getActivePanel();
        if (panel == null || !panel.isPageEditing()) {
            return;
        }
        DocumentModel document = panel.getDocument();
        SheetModel chartSheet = panel.getPageRenderer().getSelectedSheet();
        if (chartSheet == null) {
            return;
        }
        // createClip takes an array, so the single selected sheet is wrapped in a one-element
        // array. The third argument is 0.
        SheetModel[] chartSheets = new SheetModel[1];
        chartSheets[0] = chartSheet;
        ClipItem clipItem = ClipCopier.getInstance().createClip(chartSheets,document,0);
        // The clip is marked link-pasteable, typed with 2, marked as a copy rather than a cut, and
        // flagged as delayed. All of these are set before addClip hands it to the system
        // clipboard.
        clipItem.setCanPasteLink(true);
        AppContext2 appContext = document.getSystemContext();
        appContext.getClipBoard().setCopyObjectType(clipItem, null, 2);
        clipItem.setCut(false);
        clipItem.setDelayFlag(true);
        appContext.getClipBoard().addClip(appContext, clipItem);
    }

    /**
     * Leaves page editing without copying the renderer's page back to the panel and without
     * marking it modified. Compare applyPageEdit.
     */
    private void closePageEdit(){
        SlideEditorPanel panel = (SlideEditorPanel) mainControl.getActivePanel();
        PageRenderer renderer = null;
        if (panel == null || !panel.isPageEditing()) {
            return;
        }
        renderer = panel.getPageRenderer();
        renderer.exitEdit();
    }

    /**
     * Commits page editing in order. It copies the renderer's page to the panel, exits editing,
     * refreshes if a refresh is pending, marks the panel modified, and then queues a later
     * refresh.
     */
    private void applyPageEdit() {
        SlideEditorPanel panel = (SlideEditorPanel) mainControl.getActivePanel();
        PageRenderer renderer = null;
        if (panel == null || !panel.isPageEditing()) {
            return;
        }
        renderer = panel.getPageRenderer();
        // The renderer's current page is read before exitEdit, so the panel receives the page that
        // was being edited.
        panel.setCurrentPage(renderer.getCurrentPage());
        renderer.exitEdit();
        // A full refresh runs only when mainControl has its pending refresh flag set.
        if (mainControl.refreshPending) {
            mainControl.refreshAll(true);
        }
        // The RefreshTask for this object and panel is posted with invokeLater, so it runs on the
        // event thread after the current event has finished.
        panel.setModified(true);
        SwingUtilities.invokeLater(new RefreshTask(this, panel));
    }

    public void closeSlideShow(){
        // With a show, closes it and then clears its playing flag. Without one, leaves page
        // editing if the active panel is page editing. That branch dereferences the panel
        // directly.
        if(SlideEditorPanel.slideShow!=null){
            SlideEditorPanel.slideShow.close();
            SlideEditorPanel.slideShow.setPlaying(false);
        }
        else {
            SlideEditorPanel panel = (SlideEditorPanel) mainControl.getActivePanel();
            PageRenderer renderer = null;
            if (panel.isPageEditing()) {
                renderer = panel.getPageRenderer();
                renderer.exitEdit();
            }
        }
    }

    /**
     * 放映当前页面
     */
    private void playCurrentPage(EMenuItem menuItem){
        // Acts only during a show. A paused controller is resumed. Otherwise a running controller
        // is stopped, the menu item's window is hidden, and a delayed ActionHandler is scheduled.
        if(SlideEditorPanel.slideShow!=null){
            PageRenderer pageRenderer = SlideEditorPanel.slideShow.getController();
            if(pageRenderer!=null&&pageRenderer.isPaused()){
                pageRenderer.resume();
            }else{
                if (pageRenderer!=null&&!pageRenderer.isStopped()) {
                    pageRenderer.stop();
                }
                // The window that owns the menu item is hidden unless that window is the
                // SlideShowFrame itself.
                if (!(SwingUtilities.getWindowAncestor(menuItem) instanceof SlideShowFrame))
                {
                    SwingUtilities.getWindowAncestor(menuItem).setVisible(false);
                }
                // A 50 ms Swing timer with setRepeats(false) fires the ActionHandler once, on the
                // event thread, after the current event.
                javax.swing.Timer timer = new javax.swing.Timer(50, new ActionHandler(this));
                timer.setRepeats(false);
                timer.start();
            }
        }
    }

    /**
     * Only some cases use categoryId, source, arg0 and arg1. A case that matches returns true even
     * when a guard such as a missing slide show makes it do nothing. Default and case 554 with
     * arg0 outside 1 to 4 return false.
     */
    @Override
    public boolean perform(int cmd, int categoryId, EMenuItem source, int arg0, int arg1) {
        switch (cmd) {
        case 557:
            showSlideSorter();
            break;
        case -100:
            // -- 重做
            redoLastView();
            break;
        case -46:
            // -- 白板
            if (SlideEditorPanel.slideShow != null) {
                // A value of 0 for -46 means the white board is off. The board is then shown in
                // white with gridVisible set, -46 is marked 1 and -45 is marked 0, so only one
                // board is selected. Any other value hides the board and refreshes, and leaves
                // both states unchanged.
                if (mainControl.getActionManager().getValue(-46, -1) == 0) {
                    ShapeContextMenu.gridVisible = true;
                    SlideEditorPanel.slideShow.showBoard();
                    SlideEditorPanel.slideShow.setBoardColor(Color.white);
                    mainControl.getActionManager().setState(-46, 1);
                    mainControl.getActionManager().setState(-45, 0);
                }else{
                    SlideEditorPanel.slideShow.hideBoard();
                    SlideEditorPanel.slideShow.refresh(false);
                }
            }
            break;
        case -45:
            // -- 黑板
            if (SlideEditorPanel.slideShow != null) {
                // Same as -46 with a black board and the roles of -45 and -46 swapped.
                if (mainControl.getActionManager().getValue(-45, -1) == 0) {
                    ShapeContextMenu.gridVisible = true;
                    SlideEditorPanel.slideShow.showBoard();
                    SlideEditorPanel.slideShow.setBoardColor(Color.black);
                    mainControl.getActionManager().setState(-45, 1);
                    mainControl.getActionManager().setState(-46, 0);
                }else{
                    SlideEditorPanel.slideShow.hideBoard();
                    SlideEditorPanel.slideShow.refresh(false);
                }
            }
            break;
        case -24:
            TextEditor teitor = null;
            ISolidObject object=null;
            // teitor starts as the active editor. When a free table is selected and not being
            // edited, teitor becomes the table's sheet editor and table holds its table node.
            // Otherwise table stays null.
            teitor = EditorHelper.getActiveEditor(mainControl);
            object = TableHelper.getSelectedFreeTable(((SlideEditorPanel)mainControl.getActivePanel()).getDocument());
            ShapeNode table=null;
            if (object != null&&!object.isEditing()) {
                table = TableHelper.getTableOfObject(object);
                teitor=TableHelper.getSheetFromObject(object);
            }
            // The selected index of -24 picks the action, and each action needs its own enabled
            // check. 0 opens the insert-table dialog, 1 to 4 insert cells with that mode, and 6
            // and 7 remove cells with modes 0 and 2. For example, value 3 with 194 enabled calls
            // insertCells with 3, while 5 or a disabled check does nothing.
            int tale = mainControl.getActionManager().getValue(cmd, -1);
            if(tale == 0&&mainControl.getActionManager().isEnabled3(820)){
                TableAdapterActions tablecom = (TableAdapterActions)mainControl.getActionRegistry().getMethods(3);
                tablecom.showInsertTableDialog();
            }else if(tale == 1&&mainControl.getActionManager().isEnabled3(192)){
                // The cell branches cast the editor's action handler to TableActions, so teitor
                // must be non-null there.
                TableActions tableCom = (TableActions)teitor.getActionHandler();
                tableCom.insertCells(mainControl, object, table, teitor, 1);
            }else if(tale == 2&&mainControl.getActionManager().isEnabled3(193)){
                TableActions tableCom = (TableActions)teitor.getActionHandler();
                tableCom.insertCells(mainControl, object, table, teitor, 2);
            }else if(tale == 3&&mainControl.getActionManager().isEnabled3(194)){
                TableActions tableCom = (TableActions)teitor.getActionHandler();
                tableCom.insertCells(mainControl, object, table, teitor, 3);
            }else if(tale == 4&&mainControl.getActionManager().isEnabled3(195)){
                TableActions tableCom = (TableActions)teitor.getActionHandler();
                tableCom.insertCells(mainControl, object, table, teitor, 4);
            }else if(tale == 6&&mainControl.getActionManager().isEnabled3(209)){
                TableActions tableCom = (TableActions)teitor.getActionHandler();
                tableCom.removeCells(object , table, teitor, 0);
            }else if(tale == 7&&mainControl.getActionManager().isEnabled3(211)){
                TableActions tableCom = (TableActions)teitor.getActionHandler();
                tableCom.removeCells(object , table, teitor, 2);
            }
            break;
        case -17:
            if (SlideEditorPanel.slideShow != null) {
                // Clears all ink only while a show is running.
                SlideEditorPanel.slideShow.eraseAll();
            }
            break;
        case -16:
            // -- 直线工具
            startLineTool();
            break;
        // The menu index is remapped to a pen mode: 1 becomes 5, 2 becomes 1, and other values
        // pass through. Choosing the mode that is already active turns it off. For example, arg0 2
        // while fillMode is 1 sets mode 0.
        case -96:
            // -- 选择了绘制模式
            if (arg0 == 1) {
            	arg0 = 5;
            } else if (arg0 == 2) {
            	arg0 = 1;
            }
            if (SlideEditorPanel.slideShow != null) {
            	if(arg0 == ShapeContextMenu.fillMode)
            		arg0 = 0;
            	ShapeContextMenu.fillMode = arg0;
            	SlideEditorPanel.slideShow.setPenMode(arg0);
            	SlideEditorPanel.slideShow.updatePenMode(arg0);
                // The refresh is skipped while ShapeContextMenu.gridVisible is true.
                if (SlideEditorPanel.slideShow != null && !ShapeContextMenu.gridVisible) {
                    SlideEditorPanel.slideShow.refresh(false);
                }
            	PageRenderer pageRenderer = SlideEditorPanel.slideShow.getController();
            	 // Focus moves to the show only when its controller exists and has no active
            	 // editor, so an open editor keeps focus.
            	 if (pageRenderer != null && pageRenderer.getActiveEditor() == null) {
                     SlideEditorPanel.slideShow.requestFocus();
                 }
            }
            break;
        case -18:
            // -- 笔颜色
            ISolidObject iso = null;
            // The new color comes from the source item's icon and is used only if that icon is a
            // ColorIcon. The unused iso local has no effect.
            Icon object1 = source.getIcon();
            if (SlideEditorPanel.slideShow != null) {
                if (object1 instanceof ColorIcon) {
                    Color cl = ((ColorIcon) object1).color;
                    // Mode 6 first clears the selected flag of -98. When mode 4 is active, the
                    // color goes to highlightColor and the mode stays 4. Any other mode stores
                    // defaultColor and switches to mode 3, so a color picked in mode 0 yields mode
                    // 3.
                    if (ShapeContextMenu.fillMode == 6) {
                        mainControl.getActionManager().setSelectedFlag(-98, false);
                    }
                    //如果上次是荧光笔就使用荧光笔格式
                    if (ShapeContextMenu.fillMode == 4) {
                        ShapeContextMenu.highlightColor = cl;
                        ShapeContextMenu.fillMode = 4;
                    } else {
                        ShapeContextMenu.defaultColor = cl;
                        ShapeContextMenu.fillMode = 3;
                    }
                }
                SlideEditorPanel.slideShow.setPenMode(ShapeContextMenu.fillMode);
            }
            // showLabels is set whether or not a show exists. It becomes true when the low six
            // bits of arg0 equal 40: 40 and 104 (64+40) give true, and 41 gives false.
            ShapeContextMenu.showLabels = (arg0 & 63) == 40;
            if (SlideEditorPanel.slideShow != null && !ShapeContextMenu.gridVisible) {
                SlideEditorPanel.slideShow.refresh(false);
            }
            break;
        case -8:
            // -- 提交对当前幻灯片的更改
            commitChanges();
            break;
        case -98:
            // The selected flag of -98 follows arg1. The show's mode then toggles: mode 6 without
            // ink becomes 0, and anything else becomes 6. For example, mode 6 with ink stays 6 and
            // mode 3 becomes 6. When the mode is 6 the controller must exist, because hasInk is
            // called on it without a check.
            mainControl.getActionManager().setSelectedFlag(cmd, arg1 != 0);
            if (SlideEditorPanel.slideShow != null) {
                int mode = ShapeContextMenu.fillMode;
                boolean flag = mode == 6;
                if (flag && SlideEditorPanel.slideShow.getController().hasInk()) {
                    flag = false;
                }
                if (flag) {
                    mode = 0;
                } else {
                    mode = 6;
                }

               ShapeContextMenu.fillMode = mode;
                SlideEditorPanel.slideShow.setPenMode(mode);
                SlideEditorPanel.slideShow.updatePenMode(mode);
                // The show's toolbar is reset and collapsed only when it is shown and gridVisible
                // is false.
                if (SlideEditorPanel.slideShow.toolbarShown && !ShapeContextMenu.gridVisible) {
                    SlideEditorPanel.slideShow.getToolbar().reset();
                    SlideEditorPanel.slideShow.getToolbar().setExpanded(false);
                }
            }
            break;
        // Commands -97, -93 and -92 forward to the SlideEditor of the active panel, which must be
        // a SlideEditorPanel.
        case -97:
            // -- 隐藏对象
            ((SlideEditorPanel) mainControl.getActivePanel()).getInputHandler().hideSelection();
            break;
        case -93:
            ((SlideEditorPanel) mainControl.getActivePanel()).getInputHandler().insertMaster();
            break;
        case -92:
            ((SlideEditorPanel) mainControl.getActivePanel()).getInputHandler().deleteMaster();
            break;
        case -7:
            // arg0 selects a sub-command. Values without a branch, such as 9 or 13, do nothing yet
            // still return true.
            if (arg0 == 5) {
                emptyActionK();
            } else if (arg0 == 6) {
            	emptyActionL();
            } else if (arg0 == 7) {
            	emptyActionM();
            } else if (arg0 == 8) {
            	emptyActionN();
            } else if (arg0 == 11) {
            	emptyActionP();
            }
            else if (arg0 == 12) {
            	//页面视图切换
            	toggleViewMode();
            }
            else if(arg0==16) {
                openSpecialPanel();
            }else if(arg0==17){
                showSlideSorter();
            }else if(arg0==18){
                applyChartWide();
            }
            else if(arg0==19){
                closeSlideShow();
            }
            break;
        case 553:
            // Opens the object properties view for every arg0 except 1.
            if(arg0!=1){
                openObjectProperties();
            }
            break;
        case 554:
            if(arg0==1)
            {
                ClipUtils.applySlideStyle(mainControl);
            }
            else if(arg0==2){
                ClipUtils.applyPlainStyle(mainControl);
            }else if(arg0==3){
                addPreviewHandler();
            }
            else if(arg0==4){
                removePreviewHandler();
            }
            else
                return false;
            break;
        // -84 commits page editing, -83 leaves it without committing, and -85 copies the selected
        // sheet. All three return early unless the active panel is page editing.
        case -84:
            applyPageEdit();
            break;
        case -83:
            closePageEdit();
            break;
        case -85:
            copyCurrentSheet();
            break;
        case -71:
            // Only arg0 0, 1 or 2 act. The chart layout is updated before the task pane opens, so
            // the pane reflects the updated chart.
            if(arg0 ==0 || arg0 ==1 || arg0 ==2){
                ChartUtils.updateChartLayout(mainControl, true);
                openTaskPanel();
            }
            break;
        case -70:
            // The selected chart is cast to ChartControl and used without a null check, so a chart
            // must be selected. Its stroke width is set to 1 and the task pane opens. The element
            // name is then shown with a layout built from the chart's origin x and model, and
            // finally the chart repaints and the effect state is updated.
            ChartControl focusChart = (ChartControl) ChartUtils
                .findSelectedChart(mainControl, false, false);
            focusChart.setStrokeWidth(1);
            openTaskPanel();
            ChartEditUtil.showElementName(mainControl, focusChart,
                ChartEditUtil.createLayout(focusChart, focusChart.getOriginX(), focusChart.getChartModel()));
            focusChart.repaint();
            ChartEffectController.getInstance(mainControl).updateChartState(ChartAccess.getChartViewWith(mainControl, true, false));
            break;
        case -69:
            ChartUtils.updateChartLayout(mainControl, true);
            openTaskPanel();
            break;
        // All these chart command numbers share applyChartFormat, which receives arg0 and
        // categoryId. The case label itself is not passed on.
        case 792:
        case 794:
        case 795:
        case 796:
        case 804:
        case 812:
        case -4:
            applyChartFormat(arg0, categoryId);
            break;
        case -48:
            ChartAccess.refreshAfterEdit((ChartControl) ChartUtils.findSelectedChart(mainControl, false, false));
            break;
        case -47:
            ChartUtils.updateChartLayout(mainControl, true);
            ChartControl chart = (ChartControl) ChartUtils.findSelectedChart(mainControl, false, false);
            openTaskPanel();
            break;
        // -90 and -91 both run a cut and then a paste. Each has its own permission check, so the
        // paste still runs when the cut returns early.
        case -90:
            cutSelection();
            pasteSelection();
            break;
        case -91:
            cutSelection();
            pasteSelection();
            break;
        case -5:
            // -- 填充模式
            int fmode = arg0;
            // Repeating the active mode turns it off (0) unless the controller exists and has ink.
            // For example, arg0 4 while mode is 4 gives 0 with no controller, and stays 4 when the
            // controller has ink. The -98 flag is then cleared before the mode is applied.
            if (SlideEditorPanel.slideShow != null) {
                // -- 切换到用户所需的填充模式
                if (fmode == ShapeContextMenu.fillMode && (SlideEditorPanel.slideShow.getController() == null || !SlideEditorPanel.slideShow.getController().hasInk())) {
                    fmode = 0;
                }
                mainControl.getActionManager().setSelectedFlag(-98, false);
                ShapeContextMenu.fillMode = fmode;
                SlideEditorPanel.slideShow.setPenMode(fmode);
                SlideEditorPanel.slideShow.updatePenMode(fmode);
                // Mode 2 selects index 0 of -96, and modes 3, 4 and 7 clear the selection of -96
                // with -1. Other modes leave it as it is.
                if (ShapeContextMenu.fillMode == 2) {
                    mainControl.getActionManager().setSelectedIndex(-96, 0);
                } else if (ShapeContextMenu.fillMode == 3 || ShapeContextMenu.fillMode == 4
                    || ShapeContextMenu.fillMode == 7) {
                    mainControl.getActionManager().setSelectedIndex(-96, -1);
                }
                if (SlideEditorPanel.slideShow.toolbarShown && !ShapeContextMenu.gridVisible) {
                    SlideEditorPanel.slideShow.getToolbar().reset();
                    SlideEditorPanel.slideShow.getToolbar().setExpanded(false);
                }
                PageRenderer pageRenderer = SlideEditorPanel.slideShow.getController();
                if (pageRenderer != null && pageRenderer.getActiveEditor() == null) {
                    SlideEditorPanel.slideShow.requestFocus();
                }
            }
            break;
        case -10:
            undoLastView();
            break;
        case -9:
            renderView();
            break;
        case 797:
        case 805:
        case 806:
        case 807:
        case 808:
        case 809:
        case 810:
        case 815:
            // arg0 picks the wizard. 1 opens the simple wizard and 2 the full one, with no layout
            // update for 2. 3 calls openChartWizardAt(-1), 5 to 9 call it with 1 to 5, and 10 with
            // 0. 4 and other values do nothing.
            if (arg0 == 1) {
                ChartUtils.updateChartLayout(mainControl, true);
                openChartWizardSimple();
            } else if (arg0 == 2) {
                    openChartWizard();
            } else if (arg0 == 3) {
                ChartUtils.updateChartLayout(mainControl, true);
                openChartWizardAt(-1);
            }else if (arg0 == 5) {
                ChartUtils.updateChartLayout(mainControl, true);
                openChartWizardAt(1);
            }else if (arg0 == 6) {
                ChartUtils.updateChartLayout(mainControl, true);
                openChartWizardAt(2);
            }else if (arg0 == 7) {
                ChartUtils.updateChartLayout(mainControl, true);
                openChartWizardAt(3);
            }else if (arg0 == 8) {
                ChartUtils.updateChartLayout(mainControl, true);
                openChartWizardAt(4);
            }else if (arg0 == 9) {
                ChartUtils.updateChartLayout(mainControl, true);
                openChartWizardAt(5);
            }else if (arg0==10) {
                ChartUtils.updateChartLayout(mainControl, true);
                openChartWizardAt(0);
            }
            break;
        case 816:
            // The layout is updated before the default chart template is saved, so the save sees
            // the current layout.
            ChartUtils.updateChartLayout(mainControl,true);
            ChartHelper.saveChartTemplateDefault(mainControl);
            break;
        case 817:
            // Sets flag 64 in mainControl.flagSet before refreshing the effect state of the
            // selected chart.
            mainControl.flagSet.set(64, true);
            ChartControl curchart = (ChartControl) ChartUtils.findSelectedChart(mainControl, false, false);
            ChartEffectController.getInstance(mainControl).updateChartState(curchart);
            break;
        case 823:
        	// Passes the menu item on so playCurrentPage can find and hide the window that owns
        	// it.
        	playCurrentPage(source);
        	break;
        default:
            return false;
        }

        return true;

    }

    /**
     * 打开对象任务窗格
     */
    private void openTaskPanel() {
        // Panel 67 is shown when it does not exist yet, and an existing ObjectTaskPane is
        // reloaded. UI state row index 2 is set first in both cases.
        ITaskPanel panel = mainControl.getTaskPaneManager().getTaskPanel(67);
        if (panel == null && !(panel instanceof ObjectTaskPane)) {
            UiState.setRowIndex(2);
            // Shows panel 67 on the left side only when no panel is registered under that number.
            mainControl.getTaskPaneManager().showLeft(67, true);
        } else if (panel instanceof ObjectTaskPane) {
            UiState.setRowIndex(2);
            ((ObjectTaskPane) panel).reload();
        }
    }

    /**
     * 开始或结束文本编辑
     */
    @Override
    public void editText(boolean flag) {
        // flag true starts editing the single selected solid. flag false stops editing, resets the
        // view options and restores focus to the mediator.
        if (flag) {
            IShapeMediator sme = mainControl.getMediator();
            ShapeView vie = sme.getView();
            // Nothing is edited when getSingleSelectedSolid returns null.
            ISolidObject solidObject = ObjectRenderUtil.getSingleSelectedSolid(vie.getMediator().getSelectedObjects());
            if (solidObject != null) {

                //特殊格式处理
                if (LayoutRules.startTextEdit(solidObject, mainControl, sme, null)) {
                    // A true result from LayoutRules means it has taken over the start of editing.
                    // The method returns without beginning editing or recording an undo.
                    return;
                }
                // 尚无数据的对象，记录添加文本的撤销
                boolean newAdd = false;
                CompoundEdit undo = null;
                // Only a type 7 object that has no data yet gets an undo. The compound edit
                // combines a state edit and a solid-object edit with code 9, and both are built
                // before beginEdit runs.
                if (solidObject.getObjectType() == 7
                        && solidObject.getDataByPointer() == null) {
                    newAdd = true;
                    ISolidObject[] olds = new ISolidObject[] { solidObject };
                    undo = sme.getStateUndoEdit(olds, olds);
                    undo.add(sme.getSolidObjectUndoEdit(olds, 9));
                }

                // 开始文本编辑
                vie.beginEdit(solidObject);
                // 打开编辑区
                JComponent editor = vie.getEditor();
                // Only a TextEditor component is activated through its action handler. Any other
                // editor is left as beginEdit set it up.
                if(editor != null && editor instanceof TextEditor){
                    TextEditor tb = (TextEditor) editor;
                    tb.getActionHandler().activate(tb);
                }

                if (newAdd) {
                    // JalsaLio node type 4 fires event 12 before the add-text undo is appended.
                    if (solidObject.getJalsaLio_NodeType() == 4) {
                        CommandRunner.fireEvent(mainControl, 12, true);
                    }
                    // The add-text edit is appended after editing has begun. end() then closes the
                    // compound edit, and it is published to undo listeners under its label.
                    undo.add(sme.getAddTextUndo(solidObject));
                    undo.end();
                    sme.fireUndoableEditUpdate(undo, "添加文本");
                }
            }
        } else {
            // Stops editing first, so the view options reset and focus restore act on a view that
            // is no longer editing.
            mainControl.getMediator().getView().stopEdit();
            ShapeUtil.resetViewOptions(mainControl);
            mainControl.getMediator().restoreFocus();
        }
    }

    /**
     * 剪切选区
     */
    public void cutSelection() {
        // 剪切选择到剪贴板
        if (!mainControl.canPerform(3856, null, null)) {
            return;
        }

        // if there is a math edit box
        if (mainControl.getSelectionState().selectSize == 1
                && mainControl.getSelectionState().selectEquation != -1
                && mainControl.getEquationEditor().isEditable()) {
            // With one selection, an equation selected and an editable equation editor, the cut
            // goes to selectItem. The method then returns without touching the clipboard.
            mainControl.getEquationEditor().selectItem(mainControl);
            return;
        }
        //插件对象处于编辑状态时交给插件处理
        SlideEditorPanel panel = (SlideEditorPanel) mainControl.getActivePanel();
        ISolidObject selected[] = panel.getMediator().getSelectedObjects();
        // Plugin data counts only when its content type is above 10000 (20 * 500) and it is in
        // editing. For example, type 10001 gets doAction(21) and type 10000 falls through to the
        // normal cut.
        if (selected != null && selected.length == 1 && selected[0].getDataByPointer() != null && selected[0].getDataByPointer().getContentType() > 20 * 500 && selected[0].getDataByPointer().isEditing()) {
            ((IPlugins) selected[0].getDataByPointer()).doAction(21);
            return;
        }
        // The panel's selection is cut through ClipCopier with mode 0. Action 22 is then enabled,
        // and the selection state is updated for the panel's view.
        ClipCopier.getInstance().cut(0, panel);
        mainControl.getActionManager().setEnabled3(22, true);
        selectPageObjects(panel);
        // In network editing with a live connection, the cut is also reported through SlideDao.
        if (mainControl.isNetworkEdit() && mainControl.isConnected()) {
            SlideDao.notifyCut(mainControl);
        }

        if (!mainControl.canPerform(3849, null, null)) {
            return;
        }
    }

    /**
     * 页面对象选择
     */
    private void selectPageObjects(SlideEditorPanel panel) {
        // Called after a cut, and picks its behavior from the panel's view type. Types 0 and 6
        // read the slide list from the normal or the outline panel. Type 4 reselects the current
        // item of the text panel, and any other type does nothing.
        int cmd = panel.getViewType();
        switch (cmd) {
            case 0:
            case 6: {
                PageRenderer pageRenderer = null;
                SlideSorterPanel2 slideList = null;
                if (cmd == 0) {
                    slideList = panel.getNormalPanel().getEditor();
                } else if (cmd == 6) {
                    slideList = panel.getOutlinePanel().getSideView();
                }
                if (slideList != null) {
                    // With at least one slide listed as selected, the selection becomes {16384}
                    // and action 38 is enabled. With none, the selection is cleared. Both paths
                    // use a fresh ShapeToolbarState keyed by document ID.
                    ShapeToolbarState shapeState = new ShapeToolbarState(panel.getDocument().getDocumentId());
                    if (slideList.getSelectionList().size() >= 1) {
                        panel.getApp().getSelectionState().setSelectedObject(new int[] { 16384 }, shapeState);
                        panel.getApp().getActionManager().setEnabled3(38, true);
                    } else {
                        panel.getApp().getSelectionState().setSelectedObject(null, shapeState);
                    }
                }
                break;
            }
            case 4:
                SlideSorterPanel sorter = panel.getTextPanel();
                if (sorter != null) {
                    sorter.selectCurrent();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 粘贴剪贴板内容
     */
    public void pasteSelection() {

        // 将剪贴板复制到光标位置
        if (!mainControl.canPerform(3847, null, null)) {
            return;
        }
        // if there is a math edit box
        if (mainControl.getSelectionState().selectSize == 1
                && mainControl.getSelectionState().selectEquation != -1
                && mainControl.getEquationEditor().isEditable()) {
            // With one selection, an equation selected and an editable equation editor, removeItem
            // runs instead of a paste.
            mainControl.getEquationEditor().removeItem(mainControl);
            return;
        }
        //插件对象处于编辑状态时交给插件处理
        ISolidObject selected[] = ((SlideEditorPanel) mainControl.getActivePanel()).getMediator().getSelectedObjects();
        // Uses the same plugin test as cutSelection: content type above 10000 and editing gets
        // doAction(22).
        if (selected != null && selected.length == 1 && selected[0].getDataByPointer() != null && selected[0].getDataByPointer().getContentType() > 20 * 500 && selected[0].getDataByPointer().isEditing()) {
            ((IPlugins) selected[0].getDataByPointer()).doAction(22);
            return;
        }
        // The undo name is set on the shared handler before paste, so the undo step created by the
        // paste carries that label.
        PasteHandler2.getInstance().setUndoName("粘贴");
        PasteHandler2.getInstance().paste(mainControl, -1, -1, -1);
        if (mainControl.isNetworkEdit() && mainControl.isConnected()) {
            SlideDao.notifyPaste(mainControl);
        }
    }

    /**
     * 撤销
     */
    public void undoLastView() {
        // Undo here and redo below reach only the show's controller, which must exist while a show
        // runs. In normal editing both do nothing.
        if (SlideEditorPanel.slideShow != null) {
            SlideEditorPanel.slideShow.getController().undo();
        }

    }

    /**
     * 重做
     */
    public void redoLastView() {
        if (SlideEditorPanel.slideShow != null) {
            SlideEditorPanel.slideShow.getController().redo();
        }
    }
}
