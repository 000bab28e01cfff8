/*
 * Handles project-menu commands: perform maps each action id to a handler or dialog and returns
 * false for any id it does not handle. The text commands add or remove a leading "//" on the
 * selected lines of the active code editor, and multi-line changes are wrapped in
 * beginEdit/endEdit. Zoom reads a percentage typed into a menu item, applies it to the active
 * form's layer and writes it back to the zoom display. Export, add-folder and add-jar choose a
 * file through a native or built-in dialog, and additions are first checked against the paths
 * already held by MacroState. Deletion sorts the selected tree nodes by node type, asks for
 * confirmation and passes the nodes to MacroState; the popup ids act on whichever component opened
 * the context menu.
 */
package app.macro.menu;

import game.commonkit.DocumentFileKit;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPopupMenu;
import emo.ebeans.UIConstants;
import emo.ebeans.data.Methods;
import emo.macro.model.FormModelRef;
import emo.macro.model.MacroController;
import emo.macro.model.MacroAttribute;
import emo.macro.model.BinderImpl;
import emo.macro.model.MacroTreeNode;
import emo.macro.modules.form.FormLayoutOptions;
import emo.macro.modules.form.FormRoot;
import emo.macro.modules.form.Layer;
import emo.macro.ob.ObjectBrowserFrame;
import emo.system.MessageBox;

import app.desktop.AppContext2;
import app.desktop.Config;
import app.desktop.FrameLayout;
import app.desktop.NestedPopup;
import app.filedialog.FileFilter;
import app.filedialog.OpenFileDialog;
import app.macro.editor.dialog.DictionaryDialog;
import app.macro.editor.dialog.ExpressionDialog;
import app.macro.editor.dialog.ExpressionDictionaryDialog;
import app.macro.editor.dialog.RenameClassDialog;
import app.macro.editor.dialog.RenameNodeDialog;
import app.macro.editor.dialog.ResourceDialog;
import app.macro.editor.grid.GridPane;
import app.macro.editor.grid.MacroGrid;
import app.script.engine.editor.CodeDocument;
import app.macro.editor.text.MacroTextField;
import app.macro.editor.text.TextUtilities;
import app.macro.run.MacroFolder;
import app.macro.run.MacroFormWindow;
import app.macro.run.MacroState;
import app.macro.util.EditorUtils;
import app.macro.util.StringUtils2;
import app.savedialog.FileSaveDialog;
import app.shape.menu.FileDialogs;

import java.awt.Component;
import java.io.File;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

public class ProjectMenuActions extends Methods {
    
    
    /**
     * The prefix is inserted at line starts and compared there on removal. uncommentLines reads
     * and removes a fixed 2 characters, so that length must match this prefix.
     */
    private static String commentPrefix = "//"; //$NON-NLS-1$
    
    /**
     * Comment selected lines
     * 
     */
    public void commentLines() {
        // With no active text component nothing happens. A read-only or disabled component gets a
        // beep and no change.
        JTextComponent component = EditorUtils.getActiveTextComponent();
        if (component != null) {
            if (!component.isEditable() || !component.isEnabled()) {
                component.getToolkit().beep();
                return;
            }
            Caret caret = component.getCaret();
            // The cast requires the active component's document to be a CodeDocument, because
            // beginEdit and endEdit are used on it.
            CodeDocument document = (CodeDocument) component.getDocument();
            try {
                if (caret.isSelectionVisible()) {
                    // The start is moved back to the beginning of its line, so the prefix goes in
                    // at column 0 even when the selection begins in the middle of a line.
                    int start = TextUtilities.lineStart(document, component.getSelectionStart());
                    int end = component.getSelectionEnd();
                    // Every insertion falls between beginEdit and endEdit, and endEdit is in the
                    // finally block so the edit is closed even when an insertion throws.
                    document.beginEdit();
                    try {
                        // A selection that ends exactly at a line start, such as two whole lines
                        // selected together with their final newline, would otherwise count the
                        // next line too. Moving end back by one keeps the count at 2 instead of 3.
                        if (end > 0 && TextUtilities.lineStart(document, end) == end) {
                            end--;
                        }
                        int insertOffset = start;
                        // The next line start is found after each insertion, so the two added
                        // characters are already in the offsets. Each of the counted lines gets
                        // exactly one prefix.
                        for (int i = TextUtilities.lineCount(document, start, end); i > 0; i--) {
                            document.insertString(insertOffset, commentPrefix, null);

                            insertOffset = TextUtilities.nextLineStart(document, insertOffset, 1);
                        }
                    } finally {
                        document.endEdit();
                    }
                } else {
                    // Without a visible selection, only the line that holds the selection start is
                    // commented.
                    int offset = TextUtilities.lineStart(document, component.getSelectionStart());
                    document.insertString(offset, commentPrefix, null);
                }
            } catch (BadLocationException ex) {
                // A bad offset gives a beep instead of an exception. Lines already changed before
                // the failure stay changed.
                component.getToolkit().beep();
            }
        }
    }

    /**
     * Uncomment selected lines
     * 
     */
    public void uncommentLines() {
        JTextComponent component = EditorUtils.getActiveTextComponent();
        if (component != null) {
            if (!component.isEditable() || !component.isEnabled()) {
                component.getToolkit().beep();
                return;
            }
            Caret caret = component.getCaret();
            CodeDocument document = (CodeDocument) component.getDocument();
            try {
                if (caret.isSelectionVisible()) {
                    int start = TextUtilities.lineStart(document, component.getSelectionStart());
                    int end = component.getSelectionEnd();
                    document.beginEdit();
                    try {
                        if (end > 0 && TextUtilities.lineStart(document, end) == end) {
                            end--;
                        }
                        int insertOffset = start;
                        for (int i = TextUtilities.lineCount(document, start, end); i > 0; i--) {
                            // A line shorter than 2 characters cannot start with the prefix. The
                            // length check also stops getText from reading into the next line.
                            if (TextUtilities.lineEnd(document, insertOffset) - insertOffset >= 2) {
                                // Only a line that starts exactly with "//" loses it, so an
                                // indented "  //x" stays as it is. A line without the prefix is
                                // skipped but still counted.
                                if (document.getText(insertOffset, 2).equals(commentPrefix)) {
                                    document.remove(insertOffset, 2);
                                }
                            }
                            // insertOffset is still the start of the current line after a removal,
                            // so nextLineStart moves on to the line that follows.
                            insertOffset = TextUtilities.nextLineStart(document, insertOffset, 1);
                        }
                    } finally {
                        document.endEdit();
                    }
                } else {
                    // Unlike the single-line branch of commentLines, this branch finds its line
                    // from the caret's dot rather than from the selection start.
                    int offset = caret.getDot();
                    offset = TextUtilities.lineStart(document, offset);
                    int endLineOffset = TextUtilities.lineEnd(document, offset);
                    if (endLineOffset - offset >= 2) {
                        if (document.getText(offset, 2).equals(commentPrefix)) {
                            document.remove(offset, 2);
                        }
                    }
                }
            } catch (BadLocationException ex) {
                component.getToolkit().beep();
            }
        }
    }
    
    /**
     * 缩放后引起notifyzoom。
     */
    public void applyZoom(Object prop) {
        MacroController controller = AppContext2.getController();
        FormModelRef model = (FormModelRef) controller.getActiveModel();
        Layer layout = model.getView().getLayer();
        // The current zoom is kept as the fallback value for any input that cannot be used.
        int originalScale = layout.getZoom();
        int realScale = originalScale;
        try {   
            // A prop that is not a String fails this cast and is handled by the catch block below,
            // which keeps the current zoom.
            String zoomView = (String)prop;
            //根据加减号操作，拿到缩放级别
            if(!zoomView.endsWith("%")){
                zoomView += "%";
            }
            // After normalisation the number is everything before the final "%". For example,
            // "+150" becomes "150%" and then "150%", while "80" becomes "80%".
            if(zoomView.charAt(0) == '+') {
                zoomView = zoomView.substring(1);
            }
            // If the text is not a number, a warning is shown and realScale stays at the original
            // zoom.
            if(StringUtils2.isNotNumber(zoomView.substring(0,zoomView.length()-1))) {
                MessageBox.showMessage(AppContext2.getMainFrame(mainControl),"w10491");
            } else {
                realScale = Integer.parseInt(zoomView.substring(0,zoomView.length()-1));
                // Only 25 to 200 inclusive is accepted. For example, "250" or "10" brings back the
                // original zoom with a warning, while "25" and "200" are applied.
                if(realScale > 200 || realScale < 25){
                    realScale = originalScale;
                    MessageBox.showMessage(AppContext2.getMainFrame(mainControl),"w10491");
                }
            }
        } catch(Exception e) {
            // Any exception during parsing also keeps the original zoom, but shows a different
            // message than the range check does.
            realScale = originalScale;
            MessageBox.showMessage(AppContext2.getMainFrame(mainControl),"w10829");
        }

        // This step runs even after invalid input, so in that case the original zoom is applied
        // again. The change is reported with a null old value, an Integer new value and a
        // description such as "setZoom(150)".
        FormModelRef refFormModel = layout.getRoot().getForm().getModel().getModelRef();
        String desc="setZoom(" + realScale + ")";
    
        // 表格中zoom值为Int类型
        controller.formPropertyChanged(refFormModel, "Zoom", null , new Integer(realScale), desc, false);
        layout.setZoom(realScale);
        notifyZoom(realScale);            
        
    }     
        
    /* 缩放改变时，更新缩放的显示值 */
    public static void notifyZoom(int scale) {
        // Uses command id 93 and property 7, the same pair that perform uses to read the zoom text
        // from the menu item, so the display shows values such as "150%".
        Config.updateValue(93, 7, 0, Integer.toString(scale) + "%");  
    }
        
    
    /**
     * 导出jar包。
     */
    public void exportJar(){
        MacroState manager = MacroState.getInstance();

        int pf=UIConstants.OS;
        File chose = null;
        // The native dialog is used only when UIConstants.OS is 1 and native dialogs are not
        // disabled; otherwise the built-in save dialog is used. In both cases a null or empty
        // result counts as a cancel.
        if(UIConstants.OS == 1 && !DocumentFileKit.isNativeDialogDisabled())
        {
            File[] files = FileDialogs.showFileDialog(AppContext2.getMainFrame(mainControl), mainControl, 
                    1, false, "导出",
                    new String[]{"*.jar", "所有 jar 文件"}, null, true);
            chose = files != null && files.length > 0 ? files[0] : null;
        }
        else
        {            
            FileSaveDialog fileSaveDialog = new FileSaveDialog(mainControl, AppContext2.getMainFrame(mainControl), 10);
            FileFilter fileFilter = new FileFilter("jar", "所有 jar 文件"); //$NON-NLS-1$
            fileSaveDialog.setDialogTitle("导出"); //$NON-NLS-1$
            fileSaveDialog.disableNavButtons();
            fileSaveDialog.addFilter(fileFilter);
            fileSaveDialog.show();
            chose = fileSaveDialog.getSelectedFile();
        }

        // If the dialog was cancelled, nothing is exported.
        if (chose == null) {
            return;
        }

        // path
        String path = chose.getPath();
        // The suffix check is case-sensitive. "out" becomes "out.jar", and "out.JAR" becomes
        // "out.JAR.jar".
        if (!path.endsWith(".jar")) {
            path += ".jar";
        }
        manager.exportToJar(path);
        
    }
    
    /**
     * 添加文件夹。
     */
    public void addFolder(){
        File chose = null;
        int pf=UIConstants.OS;
        // The dialog is chosen under the same OS and native-dialog condition as in exportJar.
        if(UIConstants.OS == 1 && !DocumentFileKit.isNativeDialogDisabled()){
            File[] files = FileDialogs.showFileDialog(AppContext2.getMainFrame(mainControl), mainControl, 2, false, "添加",
                    null, null, false); 
            chose = files != null && files.length > 0 ? files[0] : null;
        }else{
            FileSaveDialog fileSaveDialog = new FileSaveDialog(mainControl, AppContext2.getMainFrame(mainControl), "", true);
            FileFilter eioFilter = new FileFilter("    ", "All EIO files");
            fileSaveDialog.addFilter(eioFilter);
            fileSaveDialog.enableDirectorySelection();
            fileSaveDialog.hideFileNameField();
            fileSaveDialog.setDialogTitle("添加"); //$NON-NLS-1$
            fileSaveDialog.show();
            chose = fileSaveDialog.getSelectedFile();
        }
        if (chose == null) {
            return;
        }
        // get path
        String path = chose.getPath();
        // A selection that is not an existing directory is ignored without any message.
        if(!chose.isDirectory()) {
            return;
        }
        
        // A folder that overlaps a registered path, as decided by isPathRegistered, gets a warning
        // and is not added.
        if(isPathRegistered(path)){
            MessageBox.showMessage(AppContext2.getMainFrame(mainControl), "W10570");//$NON-NLS-1$
            return;
        }
 
        // The check above uses getPath, but the absolute path is what gets registered.
        MacroState.getInstance().addSourceFolder(chose.getAbsolutePath());
    }
    
    /**
     * 添加Jar包。
     */
    public void addJar(){
        File chose = null;
        OpenFileDialog fileOpenDialog = null;
        int pf=UIConstants.OS;
        // Unlike exportJar and addFolder, this uses the native chooser whenever UIConstants.OS is
        // 1, without checking whether native dialogs are disabled.
        if(UIConstants.OS == 1){
            File[] files = FileDialogs.chooseFiles(mainControl, true, false, "添加",
                    new String[] { "*.jar", "所有 Jar 文件", "*.*", "所有文件" });
           chose = files != null && files.length > 0 ? files[0] : null; 
        }else{
            fileOpenDialog = new OpenFileDialog(mainControl, AppContext2.getMainFrame(mainControl), 7);
            FileFilter fileFilter = new FileFilter("jar", "所有 Jar 文件");
            fileOpenDialog.addFilter(fileFilter);
            fileOpenDialog.selectFilter(fileFilter);
            fileOpenDialog.setDialogTitle("添加");
            fileOpenDialog.show();
            chose = fileOpenDialog.getSelectedFile();
        }
       
        if (chose == null) {
            return;
        }
        // check path correct, that could be one kind: String.jar
        String path = chose.getPath();
        // The suffix test is lower-cased, so "lib.JAR" is accepted, and so is any name ending in
        // "jar" even without a dot.
        if (path.toLowerCase().endsWith("jar")) {
            if(isPathRegistered(path)) {
                MessageBox.showMessage(AppContext2.getMainFrame(mainControl), "W10570");//$NON-NLS-1$
                return;
            }
            else{
                MacroState.getInstance().addJar(path);
            }
            
            // A recent file is saved only for the built-in dialog and only after the jar was
            // added, because a registered path returns before this line.
            if(fileOpenDialog!=null){
                fileOpenDialog.saveRecentFile();
            }
        } else {
            MessageBox.showMessage(AppContext2.getMainFrame(mainControl), "W10563");//$NON-NLS-1$
        }
        
    }
    
    /**
     * path是否已注册，path:待判断路径。
     */
    private boolean isPathRegistered(String path) {
        // Returns true when the new path and a registered path contain one another as a prefix,
        // unless the two share a parent directory and have different last names. For example, with
        // "/a/lib" registered, "/a/lib2" is skipped because the parent "/a" is the same and the
        // names differ. "/a/lib/x.jar" is registered because its parent "/a/lib" differs from
        // "/a", and "/a/lib" itself is registered because its name is equal.
        MacroState ms = MacroState.getInstance();
        Vector vector = ms.getPaths();
        int initSize = vector.size();
        if (vector != null) {
            // 存在包含关系时，若所在目录不同或名称相同，则视为已注册
            for (int i = 0; i < initSize; i++) {
                String str = (String) vector.get(i);
                //如果存在包含关系
                if(path.startsWith(str) || str.startsWith(path)) {
                    if( path.substring(0, path.lastIndexOf(File.separatorChar)).equalsIgnoreCase(str.substring(0, str.lastIndexOf(File.separatorChar))) 
                            && !path.substring(path.lastIndexOf(File.separatorChar)+1).equalsIgnoreCase(str.substring(str.lastIndexOf(File.separatorChar)+1))) {
                        continue;
                    }
                    return true;
                }                
            }
        }
        return false;
    }
    
    /**
     * 删除所选。
     */
    public void removeSelected(){
        MacroState manage = MacroState.getInstance();
        DefaultTreeSelectionModel model = manage.getSelectionModel();
        DefaultTreeModel treeModel = manage.getTreeModel();
        // If there is no selection model or tree model, nothing is removed.
        if(model == null || treeModel == null) {
            return;
        }
        
        TreePath[] path = model.getSelectionPaths();
        // 记录下宏中选中的Form
        Vector macroForms = new Vector();
        //当选中多个时候，区分类型
        
        MacroTreeNode[] selectedNodes = new MacroTreeNode[path.length];
        int nodesLength = path.length;
        for(int i = 0; i < nodesLength; i++) {
            // Every selected node is collected in order. MacroFormWindow user objects are also
            // gathered separately, and their number is the count shown in the multi-selection
            // confirmation.
            selectedNodes[i] = (MacroTreeNode)path[i].getLastPathComponent();
            if(selectedNodes[i].getUserObject() instanceof MacroFormWindow) {
                macroForms.add(selectedNodes[i].getUserObject());
            }
        }
        int checkLength = macroForms.size();
         
        //单选场合:
        if(nodesLength == 1) {
            // For a single selection, a folder (type 260, holding a MacroFolder) or a class (261,
            // holding a MacroFormWindow) is removed only after confirmation with its name shown,
            // and any nonzero answer cancels. Types 262 and 263 are removed without asking, and
            // any other type does nothing.
            if(selectedNodes[0].getNodeType() == 260) {
                //如果选定的是文件夹的话，则要询问是否删除该文件夹
                String name = ((MacroFolder)selectedNodes[0].getUserObject()).getName();
                 
                if(MessageBox.showConfirm(AppContext2.getMainFrame(mainControl),"Q50573", name, "") != 0) {
                    return;
                }
                manage.removePackages(selectedNodes);
            } else if(selectedNodes[0].getNodeType() == 261) { //Class 文件
                String name = ((MacroFormWindow)selectedNodes[0].getUserObject()).getFilePath();
                if(MessageBox.showConfirm(AppContext2.getMainFrame(mainControl), "Q50573", name, "") != 0) {
                    return;
                }
                manage.removeClasses(selectedNodes, true);
                // The frame layout is refreshed after classes are removed; it is not refreshed for
                // folder or resource removal.
                FrameLayout.refresh(mainControl);
            } else if(selectedNodes[0].getNodeType() == 262 || selectedNodes[0].getNodeType() == 263){
                manage.removeResources(selectedNodes, true);
            }
        } else {
            // In a multiple selection, any folder among the nodes cancels the whole deletion, and
            // nothing is removed.
            if(filterByType(selectedNodes,260) != null) {
                return;
            }
            // Class nodes are confirmed as a group. The form count is placed between the two words
            // of the message, so 3 forms give "这3个文件". If no MacroFormWindow was collected, the
            // method returns here, so resource nodes in the same selection are not removed either.
            if(filterByType(selectedNodes,261) != null) {
                
                MacroTreeNode[] nodes = filterByType(selectedNodes,261);
                MacroFormWindow[] formWindows = new MacroFormWindow[checkLength];
                if(formWindows.length < 1) {
                    return;
                }

                for(int j = 0; j < formWindows.length; j++) {
                    formWindows[j] = (MacroFormWindow)macroForms.get(j);
                }
                
                String[] words = new String[]{"这","个文件"};
                String msg = new MessageFormat("{0}" + formWindows.length + "{1}").format(words);
                if(MessageBox.showConfirm(AppContext2.getMainFrame(mainControl), "Q50573",msg, "") != 0) {
                    return;
                }
                manage.removeClasses(nodes,true);
            }
            // Resource nodes of types 262 and 263 are merged and removed without confirmation.
            // mergeNodes returns null when there are none.
            MacroTreeNode[] resourceNodes = filterByType(selectedNodes,262);
            MacroTreeNode[] treeNodes = filterByType(selectedNodes,263);
            MacroTreeNode[] deleteNodes = mergeNodes(resourceNodes,treeNodes);
            manage.removeResources(deleteNodes,true);
        }
    }
    
    /**
     * 重命名对话框的出现。
     */
    public void showRenameDialog(){
        //显示重命名类的对话框
        TreePath path = ((BinderImpl)AppContext2.getController()).getTreeSelectionModel().getLeadSelectionPath();
        // The lead selection path decides the target. Its node's user object must be a
        // MacroAttribute.
        MacroTreeNode node = (MacroTreeNode) path.getLastPathComponent();
        MacroAttribute attr = (MacroAttribute) node.getUserObject();
        String name = attr.getName();
        // The class name is the text between the last separator and the last dot, so
        // "/src/Foo.java" gives "Foo".
        String className = name.substring(name.lastIndexOf(File.separator)+1,name.lastIndexOf("."));
        RenameClassDialog dialog = new RenameClassDialog(mainControl, AppContext2.getMainFrame(mainControl), true, className, attr);
    }

    /** 合并两组结点 */
    private MacroTreeNode[] mergeNodes(MacroTreeNode[] packageNode,MacroTreeNode[] classNode){
        // Package nodes come first and class nodes after them, each in the order given. If both
        // inputs are null or empty, the result is null rather than an empty array.
        Vector vector = new Vector();
        if(packageNode != null) {
            for(int i = 0; i < packageNode.length; i++) {
                vector.add(packageNode[i]);
            }
        }
        if(classNode != null) {
            for(int i = 0; i < classNode.length; i++) {
                vector.add(classNode[i]);
            }
        }
        MacroTreeNode[] nodes = new MacroTreeNode[vector.size()];
        for(int i = 0; i < vector.size(); i++) {
            nodes[i] = (MacroTreeNode) vector.get(i);
        }
        if(nodes.length <= 0) {
            return null;
        }
        return nodes;
    }
    
    /** 获得同类型的树结点 */
    private MacroTreeNode[] filterByType(MacroTreeNode[] nodes,int type){
        // Matching nodes keep their selection order. Because the result is null instead of an
        // empty array when nothing matches, callers can test for null to learn whether a type is
        // present.
        Vector vector = new Vector();
        for(int i = 0;i < nodes.length;i ++){
            if(nodes[i].getNodeType() == type){
                vector.add(nodes[i]);
            }
        }
        MacroTreeNode[] node = new MacroTreeNode[vector.size()];
        for(int i = 0; i < vector.size(); i++) {
            node[i] = (MacroTreeNode) vector.get(i);
        }
        if(node.length <= 0) {
            return null;
        }
        return node;
    }
    
    @Override
    public boolean perform(int aId, int hint, EMenuItem item, int selFrameID, int frameCount){
        boolean returnValue = true;
        // Every handled id returns true, including 102, which does nothing. Any other id returns
        // false.
        switch (aId){
            case 36:
                ObjectBrowserFrame obFrame = AppContext2.getObjectBrowser();
                FrameLayout.bringToFront(obFrame);
                obFrame.setSearchComboxFocus();
                break;
            case 90:
                this.commentLines();
                break;
            case 91:
                this.uncommentLines();
                break;
            case 92:
                // A selFrameID of 0 means the currently active frame type is used. Values 2 to 5
                // first run save, save all, new class or the resource dialog, while 1 runs none of
                // them. applyFrameType is then called with the resolved id in every case.
                if( selFrameID == 0 ){
                    selFrameID = FrameLayout.activeFrameType;
                }
                if(selFrameID != 1){
                    if(selFrameID == 2){
                        AppContext2.getController().save();
                    }else if(selFrameID == 3){
                        AppContext2.getController().saveAll();
                    }else if(selFrameID == 4){
                        MacroActions.addNewClass();
                    }else if(selFrameID == 5){
                        new ResourceDialog(mainControl, AppContext2.getMainFrame(mainControl), true, 0);
                    }
                }
                FrameLayout.applyFrameType(selFrameID);
                break;
            case 93: //缩放命令
                // The zoom text comes from property 7 of the menu item, the same property that
                // notifyZoom updates.
                this.applyZoom(item.getProperty(7));//显示相应缩放数值
                break;
            case 97:  //删除文件命令
                this.removeSelected();
                break;
            case 100:
                AppContext2.getViewManager(mainControl).showOverridePart();
                break;
            case 101:
                AppContext2.getViewManager(mainControl).showHiddenPart();
                break;
            case 102:
                break;
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
                {
                    // Ids 103 to 111 act only when the item sits in an EPopupMenu. The target is
                    // the component that opened the popup, or the invoker of that component when
                    // it is a NestedPopup. Otherwise nothing happens, but true is still returned.
                    Component comp = item;
                    Component tmpComp = null;
                    EPopupMenu popupMenu = null;
                    if(comp.getParent() instanceof EPopupMenu){
                        popupMenu = (EPopupMenu)comp.getParent();
                        tmpComp = popupMenu.getInvoker();
                        if( tmpComp instanceof NestedPopup){
                            tmpComp = ((NestedPopup) tmpComp).getInvoker();
                        }
                        switch (aId){
                            case 103:
                            // Ids 103 and 110 both open the expression dialog for the grid that
                            // invoked the popup.
                            case 110:
                                if(tmpComp instanceof MacroGrid){
                                    MacroGrid grid = (MacroGrid) tmpComp;
                                    new ExpressionDialog(mainControl, AppContext2.getMainFrame(mainControl) , true, grid);
                                }
                                break;
                            case 104:
                                // Id 104 hides the selection whenever the invoker's parent is a
                                // GridPane. Id 111 removes the selection only when the invoker is
                                // also a MacroGrid.
                                if(tmpComp.getParent() instanceof GridPane){
                                    ((GridPane) tmpComp.getParent()).hideSelection();
                                }
                                break;
                            case 105:
                                if(tmpComp instanceof FormRoot){
                                    // Each of the three arrange commands sets a mode on the form's
                                    // layout options and then calls apply, so the change takes
                                    // effect right away.
                                    FormLayoutOptions option = ((FormRoot) tmpComp).getOptions();
                                    option.arrangeHorizontally();
                                    option.apply();
                                }
                                break;
                            case 106:
                                if(tmpComp instanceof FormRoot){
                                    FormLayoutOptions option = ((FormRoot) tmpComp).getOptions();
                                    option.arrangeVertically();
                                    option.apply();
                                }
                                break;
                            case 107:
                                if(tmpComp instanceof FormRoot){
                                    FormLayoutOptions option = ((FormRoot) tmpComp).getOptions();
                                    option.arrangeAutomatically();
                                    option.apply();
                                }
                                break;
                            case 108:
                                if(tmpComp instanceof MacroTextField){
                                    MacroTextField textField = (MacroTextField) tmpComp;
                                    // Ids 108 and 109 insert a field or a function into the macro
                                    // text field that opened the popup.
                                    textField.insertField();
                                }
                                break;
                            case 109:
                                if(tmpComp instanceof MacroTextField){
                                    MacroTextField textField = (MacroTextField) tmpComp;
                                    textField.insertFunction();
                                }
                                break;
                            case 111:
                                if(tmpComp instanceof MacroGrid){
                                    tmpComp = (MacroGrid) tmpComp;
                                    if(tmpComp.getParent() instanceof GridPane){
                                        ((GridPane) tmpComp.getParent()).removeSelection();
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            case 112:      //导出Jar宏
                this.exportJar();
                break;
            case 113:
                ChartModel.showDialog(mainControl);
                break;
            case 114:   //添加文件夹
                this.addFolder();
                break;
            case 115:         //添加Jar命令
                this.addJar();
                break;
            case 116:   //文件重命名
                BinderImpl controller = (BinderImpl) AppContext2.getController();
                MacroTreeNode node = controller.getSelectedNode();
                int type = node.getNodeType();
                // Node types below 261, such as folders (260), are not renamed. The id still
                // counts as handled.
                if(type < 261) {
                    return true;
                } else {
                    new RenameNodeDialog(mainControl,AppContext2.getMainFrame(mainControl), true, node);
                }
                break;
            case 117:
                new ExpressionDictionaryDialog(mainControl, AppContext2.getMainFrame(mainControl), true, 1);
                break;
            case 118:
                new DictionaryDialog(AppContext2.getMainFrame(mainControl), true, 1);
                break;
            case 119:
                new DictionaryDialog(AppContext2.getMainFrame(mainControl), true, 2);
                break;
            case 120:     //新建资源
                // The project tree view is refreshed after a new resource is created.
                MacroState.getInstance().createResource();
                FrameLayout.refresh(mainControl);
                break;
            default:
                returnValue = false;
                break;
        }
        return returnValue;
    }
    
}
