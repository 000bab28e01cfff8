package emo.macro.model;
import emo.system.ControlSystem;

import app.ide.editor.code.CodeView;
import app.ide.editor.code.MacroEditor;
import app.macro.props.PropertyTabbedPane;
import app.ide.editor.registry.TreeRegistry;
import app.desktop.ActiveDocument2;
import app.desktop.FrameLayout;
import app.ide.main.IdeManager;
import app.desktop.MainFrame;
import app.macro.run.MacroNodeHolder;
import app.macro.run.MacroState;
import app.sheet.picture.control.RefPictureManager;
import app.view.control.VbaConstants;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.file.print.PrintController;
import emo.file.print.PrintSettings;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.macro.modules.form.FormDesignController;
import emo.macro.modules.form.FormDesignView;
import emo.system.AppContext2;
import emo.system.ErrorLog;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;
import javax.swing.JEditorPane;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class BinderImpl extends MacroEventHub implements TreeSelectionListener, PropertyChangeListener, MacroController, MacroChangeListener2, VbaConstants {
    private boolean updating;
    public int lastIndex = -1;
    private StringBuffer macroBuffer = new StringBuffer();
    private String lastMessage = "";
    private PrintController printController;
    private final String wordprocessorName = "Wordprocessor";
    private final String presentationName = "Presentation";
    private MacroTreeNode rootNode;
    protected DefaultTreeModel treeModel;
    protected HashMap formsNodes;
    private HashMap spreadsheetNodes;
    private HashMap wordprocessorNodes;
    private HashMap presentationNodes;
    protected HashMap classNodes;
    protected HashMap moduleNodes;
    protected HashMap beanHolders;
    protected Document2 currentDocument;
    protected MacroBinding binding;
    private int selectedRow = -1;
    private TreePath lastPath;
    private static BeanHolder[] holders;
    private String currentName;
    private Document2 activeDocument;
    private static DoorData currentPart;
    private DoorData sourcePart;
    private DoorData targetPart;
    private Vector projects;
    protected HashMap projectMap;
    private static DocHandler docHandler;
    private static NodeLookup nodeLookup;
    private static BoundsStore boundsStore;
    protected Object selectedObject;
    private HashMap componentMap;
    private HashMap sheetNameMap = new HashMap();
    private HashMap nodeValueMap = new HashMap();
    protected Vector pendingFiles;
    protected Vector controllers;
    private static final int DEFAULT_MODE = 2;
    private static final int MODE_NONE = 0;
    private static final int MODE_ADD = 1;
    private static final int MODE_REMOVE = 2;
    private HashMap listenerMap = new HashMap();
    private TreeRegistry treeRegistry = new TreeRegistry();
    private PrintSettings printSettings;
    private HashMap undoHandlers;
    public String thisDocumentName = "ThisDocument";
    public String thisWorkbookName = "ThisWorkbook";
    private HashMap panelMap = new HashMap();

    // Renames the bean through reflection and refreshes the property pane
    private void renameObject(BeanHolder holder, String name) {
        try {
            Method method1 = holder.getBean().getClass().getMethod("setName",
                    new Class[]{String.class});
            // Only the NoSuchMethodException caught below ends the rename, so the "name" attribute
            // is stored only after setName succeeds on the bean.
            if (method1 != null) {
                AppContext2 app = holder.getOwner().getDocument().getApplication();
                method1.invoke(holder.getBean(), new Object[]{name});
                holder.getAttributes().set("name", name);
                // setText is optional: a bean without it throws here after the name is already
                // set, so the name change stays and only the text and refresh steps are skipped.
                method1 = holder.getBean().getClass().getMethod("setText",
                        new Class[]{String.class});
                if (method1 != null) {
                    method1.invoke(holder.getBean(), new Object[]{name});
                    holder.getAttributes().set("text", name);
                }
                app.refresh();
                MainFrame frame = IdeManager.getFrame(app, false);
                if (frame != null) {
                    PropertyTabbedPane rp = frame.getPropertyPane();
                    // The property pane builds its content lazily, so it is created here before it
                    // is validated and repainted.
                    if (rp.getContent() == null) {
                        rp.createContent();
                    }
                    frame.getPropertyPane().getContent().validate();
                    frame.getPropertyPane().getContent().repaint();
                }

            }
        } catch (Exception nsme) {
            return;
        }
    }

    /**
     * 关闭文档
     */
    @Override
    public void removeDocument(Document2 document) {
        // Documents that never got a project entry have no tree nodes to tear down.
        if (!projectMap.containsKey(document)) {
            return;
        }
        // The panel and watcher entries are dropped even for documents that canAddDocument
        // rejects, which return early below.
        panelMap.remove(document);
        IdeManager.getWatcher().remove(document);
        if (!canAddDocument(document)) {
            return;
        }
        AppContext2 app = document.getApplication();
        try {
            // The active document's panel 15 is hidden and the action is performed before the
            // reference is cleared, while the document can still be reached.
            if (activeDocument == document) {
                app.panels.setVisible(15, false);
                app.getActionManager().perform(5, 426, 0,
                        null, 0, 0);
                activeDocument = null;
            }
            if (currentDocument == document) {
                currentDocument = null;
            }
            if (binding != null && binding.getDocument() == document) {
                binding = null;
            }

            // Editors and undo listeners are released before the project's form refs, documents
            // and bean holders are disposed.
            IdeManager.closeDocument(document);
            detachUndoState(document);
            MacroProject item = (MacroProject) projectMap.get(document);

            Object[] objs = item.getFormRefs();
            for (int i = 0; i < objs.length; i++) {
                FormModelRef ref = (FormModelRef) objs[i];
                releaseObject(ref);
                removeGroup(ref);
                objs[i] = null;
            }

            objs = item.getDocuments();
            for (int i = 0; i < objs.length; i++) {
                releaseObject(objs[i]);
                ((MacroDocument) objs[i]).dispose();
                objs[i] = null;
            }

            objs = item.getBeanHolders();
            for (int i = 0; i < objs.length; i++) {
                BeanHolder holder = (BeanHolder) objs[i];
                // Event 2 is fired before dispose so listeners still see a live holder.
                fireIEvent(2, new Object[]{holder});
                holder.dispose();
                objs[i] = null;
            }
            objs = null;

            // Only nodes of type 23 carry a MacroAttribute whose editor window must be closed
            // here; other node types are skipped.
            if (moduleNodes.get(document) instanceof MacroTreeNode) {
                Enumeration mtns = ((MacroTreeNode) moduleNodes.get(document))
                        .depthFirstEnumeration();
                while (mtns.hasMoreElements()) {
                    MacroTreeNode node = (MacroTreeNode) mtns.nextElement();
                    Object obj = node.getUserObject();
                    if (node.getType() == 23) {
                        MacroEditor raf = ((MacroAttribute) obj)
                                .getEditor(false);
                        if (raf != null) {
                            raf.setVisible(false);
                            raf.dispose();
                            raf = null;
                        }
                    }
                }
            }

            // The selection is walked up to the nearest type-1 node or the root; bool stays true
            // only when the closed document's node was, or held, the selection, or when nothing
            // was selected.
            MacroTreeNode treenode = findNodeFor(document);
            boolean bool = true;
            MacroTreeNode node = getSelectedNode();
            if (node != null) {
                while (!node.isRoot()
                        && node.getType() != 1) {
                    node = (MacroTreeNode) node.getParent();
                }
                bool = (node == treenode);
            }
            // The sibling before the closed node is taken before the node is removed, because
            // afterwards it can no longer be found; it is read below when the active document
            // cannot be shown.
            removeFromSelectionPaths(treenode);
            node = (MacroTreeNode) this.rootNode.getChildBefore(treenode);

            // Child nodes and bean holders are disposed before the document node leaves the model,
            // while the maps still map this document to them.
            removeDocumentNodes(document, treenode);

            this.treeModel.removeNodeFromParent(treenode);
            treenode = null;
            projectMap.remove(document);

            // With no project left the undo map is dropped; attachUndoState creates it again for
            // the next document.
            if (projectMap.size() == 0) {
                undoHandlers = null;
                fireSIndexed(16777216);
            } else {
                // The active document is tried first, then the first document; a document that
                // canAddDocument rejects is replaced by the target of the node that stood before
                // the closed one.
                Document2 next = app.getDocumentManager().getActiveDocument();
                if (next == null) {
                    next = app.getDocumentManager().getFirstDocument();
                } else if (!canAddDocument(next)) {
                    Object target = ((MacroObjectBean) node.getUserObject())
                            .getTarget();
                    if (target instanceof Document2) {
                        next = (Document2) target;
                    }
                }
                // The selection moves only if the next document has a project, the frame is open,
                // and the closed document held the selection.
                if (projectMap.containsKey(next)
                        && IdeManager.getFrame(app, false) != null && bool) {

                    node = findNodeFor(next);
                    if (IdeManager.getFrame(app, false) != null) {
                        // The node for the active view is preferred so the editor in front stays
                        // in sync; otherwise the next document's node is selected.
                        MacroTreeNode father = findNodeForView(
                                FrameLayout.getActiveView());
                        if (father != null) {
                            selectNode(father);
                        } else {
                            IdeManager.getFrame(app,
                                    false).getTree().setSelectionPath(
                                    new TreePath(node.getPath()));
                        }
                    } else {
                        IdeManager.getFrame(app, false).getTree()
                                .setSelectionPath(new TreePath(node.getPath()));
                    }
                }
            }
            IdeManager.putProperty("Code Editor", null);
            IdeManager.release("Code Editor");
            listenerMap.remove(document);
            treeRegistry.remove(document);
            fireDocumentEvent(document, "remove");
            // The project entry was already removed above; this second removal has no effect.
            projectMap.remove(document);

            this.projects.remove(item);
            item.dispose();
            item = null;
        } catch (Exception e) {
            ErrorLog.log(e);
        }
    }

    private void releaseObject(Object obj) {
        // The cached selection is cleared so it does not keep a disposed object alive.
        if (obj == selectedObject) {
            selectedObject = null;
        }
        IdeManager.release(obj);
    }

    public void selectNode(MacroTreeNode node) {
        // In a form design view a form ref selects every path of its group at once; otherwise only
        // the node's own path is selected.
        if (node.getUserObject() != null
                && node.getUserObject() instanceof FormModelRef
                && FrameLayout.getActiveView() instanceof FormDesignView) {
            TreePath[] paths = getSelectionPaths((FormModelRef) node
                    .getUserObject());
            if (paths != null) {

                getTreeSelectionModel().setSelectionPaths(paths);
                FormDesignController.setGroupSelected(true);
                paths = null;
            } else {
                getTreeSelectionModel().setSelectionPath(
                        new TreePath(node.getPath()));
            }
        } else {
            getTreeSelectionModel().setSelectionPath(
                    new TreePath(node.getPath()));
            // The edit actions follow the active editor's text selection, so copy and cut are on
            // only while text is selected.
            ActiveDocument2 doc = FrameLayout.getActiveView();
            JEditorPane pane = null;
            if (doc instanceof CodeView) {
                pane = ((CodeView) doc).getEditorPane();
            } else if (doc instanceof MacroNodeHolder) {
                pane = ((MacroNodeHolder) doc).getEditorPane();
            } else if (doc instanceof MacroEditor) {
                pane = ((MacroEditor) doc).getEditorPane();
            }
            // The active view must be a CodeView, MacroNodeHolder or MacroEditor here, since pane
            // is dereferenced without a null check.
            if (pane.getSelectedText() != null) {
                FrameLayout.updateEditActions(IdeManager.getApplication(), pane,
                        true);
            } else {
                FrameLayout.updateEditActions(IdeManager.getApplication(), pane,
                        false);
            }
        }
    }

    private void attachUndoState(Document2 document) {
        MacroEventHandler handler = new MacroEventHandler();
        if (undoHandlers == null) {
            undoHandlers = new HashMap();
        }
        // One handler per document; adding a document again replaces the map entry, but the older
        // handler stays registered on the document.
        undoHandlers.put(document, handler); // 添加映射
        document.addListener(handler);

    }

    private void detachUndoState(Document2 document) {
        // Requires attachUndoState to have run at least once since the map was last cleared,
        // because undoHandlers is not null-checked.
        if (undoHandlers.containsKey(document)) {
            document.removeListener((MacroEventHandler) undoHandlers.get(document));
            undoHandlers.remove(document);
        }
    }

    // 删除文档的节点
    private void removeDocumentNodes(Document2 document, MacroTreeNode node) {
        // Each category node is disposed, detached from the document node and dropped from its
        // map, so a later lookup by document finds nothing.
        MacroTreeNode child = (MacroTreeNode) moduleNodes.get(document);
        if (child != null) {
            disposeNodeTree(child);
            node.remove(child);
            child = null;
            moduleNodes.remove(document);
        }

        child = (MacroTreeNode) formsNodes.get(document);
        if (child != null) {
            disposeNodeTree(child);
            node.remove(child);
            child = null;
            formsNodes.remove(document);
        }

        child = (MacroTreeNode) wordprocessorNodes.get(document);
        if (child != null) {
            disposeNodeTree(child);
            node.remove(child);
            child = null;
            wordprocessorNodes.remove(document);
        }

        child = (MacroTreeNode) presentationNodes.get(document);
        if (child != null) {
            disposeNodeTree(child);
            node.remove(child);
            child = null;
            presentationNodes.remove(document);
        }

        child = (MacroTreeNode) spreadsheetNodes.get(document);
        if (child != null) {
            disposeNodeTree(child);
            node.remove(child);
            child = null;
            spreadsheetNodes.remove(document);
        }

        child = (MacroTreeNode) classNodes.get(document);
        if (child != null) {
            disposeNodeTree(child);
            node.remove(child);
            child = null;
            classNodes.remove(document);
        }

        if (beanHolders.size() != 0) {
            Object objs[] = beanHolders.keySet().toArray();
            int i;
            String fid;
            fid = document.getId();
            for (i = 0; i < objs.length; i++) {
                // Bean holder keys that start with the document id belong to this document; for
                // example, id "D1" matches the key "D1:5", but also "D12:5".
                if (objs[i].toString().indexOf(fid) == 0) {
                    BeanHolder holder = (BeanHolder) beanHolders
                            .get(objs[i]);
                    fireIEvent(2,
                            new Object[]{holder});
                    holder.dispose();
                    holder = null;
                    beanHolders.remove(objs[i]);
                }
            }

            objs = null;
        }
        // The document node is cleared last, after its children have been removed.
        node.clear();

    }

    private void disposeNodeTree(MacroTreeNode parent) {
        Enumeration em = parent.depthFirstEnumeration();
        while (em.hasMoreElements()) {
            MacroTreeNode child = (MacroTreeNode) em.nextElement();
            Object obj = child.getUserObject();
            // Component beans are removed from the component map and their node component is
            // removed before the node is cleared, so no map entry keeps a dead bean.
            if (obj instanceof ComponentMacroBean) {
                if (componentMap != null && componentMap.size() > 0) {
                    componentMap.remove(((ComponentMacroBean) obj)
                            .getBean());
                }

                removeNodeComponent(((ComponentMacroBean) obj).application,
                        obj);
            }
            // A timer's owner is released before the timer is disposed.
            if (obj instanceof DelayTimer) {
                DelayTimer timer = (DelayTimer) obj;
                IdeManager.release(timer.getOwner());
                timer.dispose();
                timer = null;
            }
            child.clear();
            child = null;
            obj = null;
        }
        parent.clear();
        parent = null;
    }

    public MacroTreeNode findPresentationNode(Document2 document) {
        MacroTreeNode parent = findNodeFor(document);
        if (parent == null) {
            return null;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            MacroTreeNode node = (MacroTreeNode) parent.getChildAt(i);
            // The match is on the "Presentation" label; a child whose user object is a non-null
            // non-String throws ClassCastException here.
            if (node.getUserObject() != null
                    && ((String) node.getUserObject()).equals("Presentation")) {
                return node;
            }
        }

        return null;
    }

    /**
     * sheet对象寻找 sheet节点
     */
    @Override
    public MacroTreeNode findChildForPart(Document2 document, DoorData data) {
        MacroTreeNode parent = getSpreadsheetNode(document);
        if (parent == null) {
            return null;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            MacroTreeNode node = (MacroTreeNode) parent.getChildAt(i);
            if (node.getUserObject() != null
                    && ((MacroObjectBean) node.getUserObject())
                    .getTarget() == data) {
                return node;
            }
        }

        return null;
    }

    public MacroTreeNode findChildByIndex(Document2 document, int id) {
        MacroTreeNode parent = getSpreadsheetNode(document);
        if (parent == null) {
            return null;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            MacroTreeNode node = (MacroTreeNode) parent.getChildAt(i);
            if (node.getUserObject() != null
                    && ((MacroObjectBean) node.getUserObject())
                    .getIndex() == id) {
                return node;
            }
        }

        return null;
    }

    public MacroTreeNode findChildByObject(DoorData table, Object model) {
        // Finds the sheet node first, then the component child whose bean is the same object as
        // model.
        MacroTreeNode parent = findChildForPart(table.getDocument(), table);

        if (parent == null) {
            return null;
        }
        int len = parent.getChildCount();
        MacroTreeNode node;
        Object obj;
        for (int i = 0; i < len; i++) {
            node = (MacroTreeNode) parent.getChildAt(i);
            obj = node.getUserObject();
            if (obj != null && obj instanceof ComponentItem
                    && ((ComponentItem) obj).getBean() == model) {
                return node;
            }
        }

        node = null;
        parent = null;
        obj = null;
        return null;
    }

    public MacroTreeNode findChildByCode(AppContext2 app, int sysID,
                                         int childType) {
        // The search covers only the active document; sysID is the sheet's index.
        MacroTreeNode parent = findChildByIndex(app.getDocumentManager()
                .getActiveDocument(), sysID);
        if (parent == null) {
            return null;
        }
        int len = parent.getChildCount();
        MacroTreeNode node;
        Object obj;
        for (int i = 0; i < len; i++) {
            node = (MacroTreeNode) parent.getChildAt(i);
            obj = node.getUserObject();
            if (obj != null && obj instanceof ComponentItem
                    && ((ComponentItem) obj).getId() == childType) {
                return node;
            }
        }

        node = null;
        parent = null;
        obj = null;
        return null;
    }

    /**
     * 普通文档对象寻找 form节点
     */
    public MacroTreeNode findItemNode(DoorData intf, Object model) {
        if (intf == null) {
            return null;
        }
        MacroTreeNode parent = findFormNode(intf);
        if (parent == null) {
            return null;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            MacroTreeNode node = (MacroTreeNode) parent.getChildAt(i);
            // Children of a form node are assumed to hold BeanHolder user objects; any other user
            // object throws ClassCastException.
            if (model == ((BeanHolder) node.getUserObject()).getBean()) {
                return node;
            }
        }

        parent = null;
        return null;
    }

    public MacroTreeNode findItemByCode(Document2 document, int sysID,
                                        int childType) {
        MacroTreeNode parent = findFormNodeById(document, sysID);
        if (parent == null) {
            return null;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            MacroTreeNode node = (MacroTreeNode) parent.getChildAt(i);
            if (childType == ((BeanHolder) node.getUserObject()).getId()) {
                return node;
            }
        }

        return null;
    }

    public MacroTreeNode findItemByIndex(DoorData intf, int id) {
        MacroTreeNode parent = findFormNode(intf);
        if (parent == null) {
            return null;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            MacroTreeNode node = (MacroTreeNode) parent.getChildAt(i);
            if (id == ((BeanHolder) node.getUserObject()).getId()) {
                return node;
            }
        }

        return null;
    }

    public MacroTreeNode findFormNode(DoorData data) {
        if (data == null) {
            return null;
        }
        Document2 document;
        document = data.getDocument();

        MacroTreeNode parent = getWordprocessorNode(document);
        if (parent == null) {
            return null;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            MacroTreeNode node = (MacroTreeNode) parent.getChildAt(i);
            // Only type-5 children carry an Integer index; when none matches, the search falls
            // back to findChildByIndex2.
            if (node.getType() == 5
                    && data.getIndex() == ((Integer) node
                    .getUserObject()).intValue()) {
                return node;
            }
        }

        return findChildByIndex2(document, data.getIndex());
    }

    public MacroTreeNode findFormNodeById(Document2 document, int id) {
        MacroTreeNode parent = getWordprocessorNode(document);
        if (parent == null) {
            return null;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            MacroTreeNode node = (MacroTreeNode) parent.getChildAt(i);
            if (node.getType() == 5
                    && id == ((Integer) node
                    .getUserObject()).intValue()) {
                return node;
            }
        }

        return findChildByIndex2(document, id);
    }

    public MacroTreeNode findPresentationItem(DoorData intf) {
        if (intf == null) {
            return null;
        }
        Document2 document;
        document = intf.getDocument();
        MacroTreeNode parent = findPresentationNode(document);
        if (parent == null) {
            return null;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            MacroTreeNode node = (MacroTreeNode) parent.getChildAt(i);
            if (intf.getIndex() == ((Integer) node.getUserObject())
                    .intValue()) {
                return node;
            }
        }

        return findChildByIndex2(document, intf.getIndex());
    }

    public MacroTreeNode findPresentationChild(AppContext2 app, int pi) {
        MacroTreeNode node;
        Document2 document;
        document = app.getDocumentManager().getActiveDocument();
        MacroTreeNode parent = findPresentationNode(document);
        if (parent == null) {
            return null;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            node = (MacroTreeNode) parent.getChildAt(i);
            if (pi == ((Integer) node.getUserObject()).intValue()) {
                return node;
            }

        }

        return findChildByIndex2(document, pi);
    }

    public MacroTreeNode findPresentationChildById(Document2 document, int childid) {
        MacroTreeNode parent = findPresentationNode(document);
        if (parent == null) {
            return null;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            MacroTreeNode node = (MacroTreeNode) parent.getChildAt(i);
            if (childid == ((Integer) node.getUserObject()).intValue()) {
                return node;
            }

        }

        return findChildByIndex2(document, childid);
    }

    private MacroTreeNode findPresentationSlide(Document2 document, int slideid) {
        MacroTreeNode parent = findPresentationNode(document);
        if (parent == null) {
            return null;
        }
        // Slide ids store the page number in the thousands: slide id 3007 gives page 3.
        int pageno = slideid / 1000;
        for (int i = 0; i < parent.getChildCount(); i++) {
            MacroTreeNode node = (MacroTreeNode) parent.getChildAt(i);
            if (pageno == ((Integer) node.getUserObject()).intValue()) {
                return node;
            }

        }

        return findChildByIndex2(document, slideid);
    }

    public MacroTreeNode findPresentationObject(DoorData intf, Object model) {
        if (intf == null) {
            return null;
        }
        MacroTreeNode parent = findPresentationItem(intf);
        if (parent == null) {
            return null;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            MacroTreeNode node = (MacroTreeNode) parent.getChildAt(i);
            if (model == ((BeanHolder) node.getUserObject()).getBean()) {
                return node;
            }
        }

        return null;
    }

    public MacroTreeNode findSlideObject(Document2 document, int slideid, int objectid) {
        // The page is derived as in findPresentationSlide, so slide id 2015 looks under page 2.
        MacroTreeNode parent = findPresentationChildById(document, slideid / 1000);
        if (parent == null) {
            return null;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            MacroTreeNode node = (MacroTreeNode) parent.getChildAt(i);
            if (objectid == ((BeanHolder) node.getUserObject()).getId()) {
                return node;
            }
        }

        return null;
    }

    public MacroTreeNode findAnyObjectNode(DoorData part, Object model) {
        if (part == null) {
            return null;
        }
        // Form nodes are tried before presentation nodes.
        MacroTreeNode node = findItemNode(part, model);
        if (node == null) {
            node = findPresentationObject(part, model);
        }
        return node;
    }

    public MacroTreeNode findFormNodeForPart(Document2 document, DoorData part) {
        MacroTreeNode parent = getWordprocessorNode(document);
        if (parent == null) {
            return null;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            MacroTreeNode node = (MacroTreeNode) parent.getChildAt(i);
            if (node.getType() == 5
                    && node.getUserObject() != null
                    && ((Integer) node.getUserObject()).intValue() == part
                    .getIndex()) {
                return node;
            }
        }

        return findChildByIndex2(document, part.getIndex());
    }

    /**
     * 注册个新的节点列到SHEET标签下
     */
    @Override
    public void addSheet(Document2 document, SheetModel2 model) {
        if (!projectMap.containsKey(document)) {
            return;
        }
        MacroTreeNode parent = getSpreadsheetNode(document);
        MacroEventHandler undo = new MacroEventHandler();
        // The sheet gets a new handler each time it is added; an earlier handler on the model is
        // replaced.
        model.setListener(undo);
        MacroObjectBean ref = new MacroObjectBean(document
                .getApplication(), 3, model);
        String key = buildNodeLabel(ref, model);
        MacroTreeNode sheetNode = new MacroTreeNode(
                3, key, ref);
        // In batch mode the node goes before the last child instead of through the normal insert.
        if (document.getApplication().getMode().isBatch()) {
            insertBeforeLast(parent, sheetNode);
        } else {
            insertChild(parent, sheetNode);
        }
        RefPictureManager ctpm = (RefPictureManager) model
                .getAttribute(22);
        if (ctpm != null) {
            ctpm.refresh();
        }
    }

    @Override
    public void removeSheet(Document2 document, SheetModel2 model) {
        String key;
        try {
            if (!projectMap.containsKey(document)) {
                return;
            }
            MacroProject item = (MacroProject) projectMap
                    .get(model.getDocument());
            if (item == null) {
                return;
            }

            MacroTreeNode sheetNode = findChildForPart(document, model);
            if (sheetNode == null) {// 没有注册过节点
                return;
            }
            int len = sheetNode.getChildCount();
            // The children are copied first because the removal callbacks may change the sheet
            // node's child list.
            MacroTreeNode[] children = new MacroTreeNode[len];
            Object obj;
            int type;
            for (int i = 0; i < len; i++) {
                children[i] = (MacroTreeNode) sheetNode.getChildAt(i);
            }
            for (int i = 0; i < len; i++) {
                obj = children[i].getUserObject();
                if (obj instanceof BeanHolder) {
                    BeanHolder holder = (BeanHolder) obj;
                    item.removeBean(model.getIndex(), holder.getId());
                } else if (obj instanceof Integer) {
                    key = children[i].getKey();
                    type = children[i].getType();
                    // Type-5 children are removed as entries, type-7 children as items, both by
                    // key.
                    if (type == 5) {
                        onEntryRemoved(document, key);
                    } else if (type == 7) {
                        onItemRemoved(document, key);
                    }
                }
            }
            // The project entry for the sheet is removed only after all of its children are
            // released.
            item.removeEntry(3, model.getIndex());
            children = null;
            removeNodeAndRefocus(document, sheetNode);
            // The node has already left the tree, but its user object is still reachable through
            // the local reference, so the editor can be closed after the removal.
            MacroEditor raf = ((MacroObjectBean) sheetNode
                    .getUserObject()).getMacroAttribute().getEditor(false);
            if (raf != null) {
                raf.setVisible(false);
                raf.dispose();
                raf = null;
            }
            sheetNode = null;
        } catch (Exception e) {
            ErrorLog.log(e);
        }

    }

    /**
     * 更改名称
     */
    @Override
    public void updateNode(SheetModel2 model) {
        if (!projectMap.containsKey(model.getDocument())) {
            return;
        }
        MacroTreeNode sheetNode = findChildForPart(model.getDocument(), model);
        // Requires the sheet node to exist; a sheet never passed to addSheet gives a null node and
        // a NullPointerException.
        MacroObjectBean ref = (MacroObjectBean) sheetNode
                .getUserObject();
        refreshEditor(model.getDocument().getApplication());
        String key = buildNodeLabel(ref, model);
        renameNode(sheetNode, key);
        int c = sheetNode.getChildCount();
        Object obj;
        for (int i = 0; i < c; i++) {
            obj = ((DefaultMutableTreeNode) sheetNode.getChildAt(i))
                    .getUserObject();
            // Child beans get the new sheet name as their parent name so their qualified names
            // stay in step with the sheet.
            if (obj instanceof BeanHolder) {
                ((BeanHolder) obj).setParentName(model.getName());
            }
        }
        ref = null;
    }

    private void refreshEditor(AppContext2 app) {
        MainFrame frame = IdeManager.getFrame(app, false);
        if (frame != null
                && IdeManager.getSession(app).getCurrent() != null) {
            PropertyTabbedPane rp = frame.getPropertyPane();
            if (rp.getContent() == null) {
                rp.createContent();
            }
        }
    }

    /**
     * 构建树模型
     */
    private void buildTree(AppContext2 app) {
        ControlSystem tcs = app.controlSystem;
        MacroObjectBean ref = new MacroObjectBean(app, 16, tcs);
        rootNode = new MacroTreeNode(16, "工程组", ref);
        MacroTreeNode root = rootNode;
        for (int i = 0; i < projects.size(); i++) {
            MacroProject item = (MacroProject) projects.elementAt(i);
            // A rejected document stops the whole loop, so every later project is left out of the
            // tree as well.
            if (!canAddDocument(item.getDocument())) {
                break;
            }
            MacroTreeNode docNode = createDocumentNode(item);
            if (docNode != null) {
                root.add(docNode);
            }
        }
        // The library node always goes last, after the document nodes.
        root.add(createLibraryNode());
    }

    private MacroTreeNode createLibraryNode() {
        MacroTreeNode node = new MacroTreeNode(
                256, "Java 库", "fileSystem");
        MacroState state = new MacroState(
                IdeManager.getApplication(), node, rootNode);
        // The node is loaded before it is returned, so the caller receives the node the state
        // holds after loading.
        state.load();
        return state.getNode();
    }

}
