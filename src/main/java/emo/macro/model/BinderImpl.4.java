package emo.macro.model;

import app.desktop.edit.undo.BoundsEdit;
import app.desktop.edit.undo.ReparentEdit;
import app.desktop.editor.code.CodeView;
import app.desktop.ActiveDocument2;
import app.desktop.frame.AppContext2;
import app.desktop.FrameLayout;
import app.macro.run.MacroFormWindow;
import app.desktop.util.StringUtils2;
import app.macro.support.CacheKey;
import app.macro.support.record.ActionLogger;
import app.view.control.VbaConstants;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.eiobeans.EIOOptionButton;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.MainControl;
import java.beans.EventSetDescriptor;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;
import javax.swing.JRadioButton;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class BinderImpl extends MacroEventHub
        implements
        TreeSelectionListener,
        PropertyChangeListener,
        MacroController,
        MacroChangeListener2,
        VbaConstants {

    private boolean initialized;
    public static boolean enabled = true;
    public int selectedIndex = -1;
    private StringBuffer logBuffer = new StringBuffer();
    private int counter;
    private String lastMessage = "";
    private MacroTreeNode rootNode;
    protected DefaultTreeModel treeModel;
    protected HashMap docTable;
    protected Document2 currentDoc;
    protected MacroBinding currentItem;
    private MacroBean[] macroBeans;
    private int pendingIndex = -1;
    private static BeanHolder[] cachedBeans;
    private String currentMacroName;
    private Document2 activeDoc;
    private Vector listeners;
    protected HashMap documentStates;
    private static ModelRegistry registry;
    private static ModelFactory factory;
    protected Object selectedObject;
    private HashMap nodeCache = new HashMap<>();
    private static final int TREE_DEPTH = 2;
    private static final int NODE_LEVEL = 2;
    private HashMap beanCache = new HashMap<>();

    @Override
    public void moveToParent(Object[] oldParents, Object newParent) {
        Object oldParent = null, newParent2 = null;
        FormModelRef form = (FormModelRef) currentItem;
        DocumentController controller = (DocumentController) documentStates
                .get(currentDoc);
        MacroTreeNode parentNode = null;
        MacroBean parentBean = null;
        // A form as the target leaves parentBean null, which marks the moved beans as top level.
        if (newParent instanceof FormModelRef) {
            parentNode = getFormNode(form);
        } else {
            parentNode = findCurrentNodeForInstance(newParent);
            parentBean = (MacroBean) parentNode.getUserObject();
        }

        // The undo edit is registered before any bean is moved.
        ReparentEdit edit = new ReparentEdit(
                form.getMainControl(), this, oldParents, newParent);
        UndoRedoManager undoManager = AppContext2.getUndoManager();
        undoManager.addEdit(edit);

        TreePath[] paths = new TreePath[oldParents.length];
        // For each moved bean, the parent bean, the controller mapping and the tree position are
        // updated together. The node is appended as the last child of the new parent.
        for (int i = 0; i < oldParents.length; i++) {
            MacroTreeNode node = findCurrentNodeForInstance(oldParents[i]);
            MacroBean b1 = (MacroBean) node.getUserObject();
            b1.setParentBean(parentBean);
            controller.reparentBean(form, b1);
            treeModel.removeNodeFromParent(node);
            treeModel.insertNodeInto(node, parentNode, parentNode.getChildCount());
            paths[i] = new TreePath(node.getPath());

            if (b1.getBeanInstance() instanceof EIOOptionButton ||
                    b1.getBeanInstance() instanceof JRadioButton) {
                HashMap map = form.getButtonGroups();
                String oldName = b1.getButtonGroupName();
                // The button is removed from the group map under its old name before the rename
                // and installed again under the new name afterwards.
                b1.removeButtonGroup(map);
                String oldChildName = "";
                if (oldName != null && !oldName.equals("")) {
                    // The group name has the form parent\child, and only the part after the first
                    // backslash is kept. For example, "Frame1\Group1" gives "Group1". A name with
                    // no backslash is kept whole, because indexOf returns -1 and the substring
                    // starts at 0.
                    oldChildName = oldName.substring(oldName.indexOf('\\') + 1);
                }
                String newName = "";
                // A button moved to the form itself has no parent bean, so its group name is
                // prefixed by a bare backslash, as in "\Group1".
                if (parentBean == null) {
                    newName = "\\" + oldChildName;
                } else {
                    newName = parentBean.getName() + "\\" + oldChildName;
                }
                b1.setButtonGroupName(newName);
                b1.installButtonGroup(map);
            }
        }
        super.fireUCustom(oldParents, newParent);

        // The moved nodes are selected only after listeners have been notified.
        AppContext2.getMacroFrame(form.getMainControl()).getTree().getSelectionModel().setSelectionPaths(paths);
    }

    public void updateProperty(Object[] macroObjBean,
                               String propertyName,
                               Object oldValues,
                               Object newValues,
                               String forCompilation,
                               boolean breakPoint) {

        // A "Name" change is handled as a rename of the first object only, using the old and new
        // values as strings.
        if (propertyName.equalsIgnoreCase("Name")) {
            renameBean(macroObjBean[0], (String) oldValues, (String) newValues);
            return;
        }
        DocumentController controller = (DocumentController) documentStates
                .get(currentDoc);
        FormModelRef form = (FormModelRef) currentItem;

        // This path clears the pending undo edits before applying the change, which applyProperty
        // does not do.
        AppContext2.getUndoManager().clearEditsAndUpdate();

        for (int i = 0; i < macroObjBean.length; i++) {
            MacroTreeNode node = findCurrentNodeForInstance(macroObjBean[i]);
            if (node != null) {
                MacroBean mb = (MacroBean) node.getUserObject();
                controller.updateBeanProperty(form, mb, propertyName, oldValues,
                        newValues, forCompilation);
            }
        }
        super.fireUActionInvoked((FormModelRef) currentItem,
                macroObjBean, propertyName, oldValues, newValues);
    }

    @Override
    public void applyProperty(java.lang.Object[] macroObjBean, java.lang.String propertyName, java.lang.Object oldValues, java.lang.Object newValues, java.lang.String forCompilation) {

        if (propertyName.equalsIgnoreCase("Name")) {
            renameBean(macroObjBean[0], (String) oldValues, (String) newValues);
            return;
        }

        DocumentController controller = (DocumentController) documentStates.get(currentDoc);
        FormModelRef form = (FormModelRef) currentItem;

        for (int i = 0; i < macroObjBean.length; i++) {
            MacroTreeNode node = findCurrentNodeForInstance(macroObjBean[i]);
            if (node != null) {
                MacroBean mb = (MacroBean) node.getUserObject();
                controller.updateBeanProperty(form, mb, propertyName, oldValues, newValues, forCompilation);
            }
        }
        super.fireUActionInvoked((FormModelRef) currentItem, macroObjBean, propertyName,
                oldValues, newValues);
        // Unlike updateProperty, this also fires event type 0 with the changed objects.
        super.fireIEvent(0, macroObjBean);
    }

    private void renameBean(Object fco, String oldName, String newName) {
        MacroTreeNode node = findCurrentNodeForInstance(fco);
        if (node == null) {
            return;
        }
        MacroBean macroBean = (MacroBean) node.getUserObject();
        // update the internal mapping table scheme
        DocumentController controller = (DocumentController) documentStates
                .get(getDoc());
        FormModelRef form = (FormModelRef) currentItem;
        controller.renameBean(form, macroBean, oldName, newName);

        // update appearance of the tree icon label
        node.setLabel(macroBean.getName());
        treeModel.nodeChanged(node);
    }

    @Override
    public void commandAdded(MainControl control, int pos, int elem, String cmd) {
        Document2 doc = control.getActiveFrame().getDocument();
        DocumentController controller = (DocumentController) documentStates.get(doc);
        controller.registerCommand(pos, elem, cmd);
        // The command map key is "S" + pos + "I" + elem. For example, pos 2 and elem 5 give
        // "S2I5".
        super.fireIEvent(1,
                new Object[]{controller.commandMap.get(new StringBuilder("S")
                        .append(pos).append("I").append(elem)
                        .toString())});
    }

    @Override
    public void resizeBeans(Object[] macroObjBean, Object[] properties, String[] forCompilation) {
        DocumentController controller = (DocumentController) documentStates.get(getDoc());
        FormModelRef form = (FormModelRef) currentItem;

        // A resize is recorded as one undoable bounds edit. properties and forCompilation must
        // have one entry for each object, in the same order.
        BoundsEdit edit = new BoundsEdit(
                controller.getDocument().getMainControl(), this, macroObjBean, properties, forCompilation);
        UndoRedoManager undoManager = AppContext2.getUndoManager();
        undoManager.addEdit(edit);

        for (int i = 0; i < macroObjBean.length; i++) {
            MacroTreeNode node = findCurrentNodeForInstance(macroObjBean[i]);
            MacroBean b = (MacroBean) node.getUserObject();
            controller.updateBeanProperty(form, b, "Bounds", null, properties[i], forCompilation[i]);
        }
        super.fireUAction(macroObjBean, "Bounds", null, properties, (FormModelRef) currentItem);
    }

    @Override
    public final void moveBeans(Object[] macroObjBean, Object[] properties, String[] forCompilation) {
        // Moves go through the generic property path and add no undo edit, unlike resizeBeans.
        updateBeansProperty("Bounds", macroObjBean, properties, forCompilation);
    }

    @Override
    public final void updateBeansProperty(String propertyName, Object[] macroObjBean,
                   Object[] properties, String[] forCompilation) {
        DocumentController controller = (DocumentController) documentStates.get(getDoc());
        FormModelRef form = (FormModelRef) currentItem;

        for (int i = 0; i < macroObjBean.length; i++) {
            // Each object must have a tree node, because a missing node is not skipped here.
            MacroTreeNode node = findCurrentNodeForInstance(macroObjBean[i]);
            MacroBean mb = (MacroBean) node.getUserObject();
            controller.updateBeanProperty(form, mb, propertyName, null,
                    properties[i], forCompilation[i]);
        }
        super.fireUAction(macroObjBean, propertyName, null, properties,
                (FormModelRef) currentItem);
    }

    @Override
    public void formPropertyChanged(FormModelRef fmr, String name, Object old, Object val,
                   String macroName, boolean breakpoint) {
        if (name.equalsIgnoreCase("Name")) {
            // Form names are trimmed before the rename is applied.
            renameFormModel(fmr, ((String) old).trim(), ((String) val).trim());
        }
        // Changes to size keep the pending undo edits, while every other property change clears
        // them.
        if (!name.equalsIgnoreCase("size")) {
            UndoRedoManager undoManager = AppContext2.getUndoManager();
            if (undoManager != null) {
                undoManager.clearEditsAndUpdate();
            }
        }
        // During a breakpoint the controller is not updated, but listeners are still told about
        // the change.
        if (!breakpoint) {
            DocumentController controller = (DocumentController) documentStates.get(getDoc());
            controller.updateFormProperty(fmr, name, old,
                    val, macroName);
        }
        super.firePropertyChanged(fmr, name, old, val);
    }

    private void renameFormModel(FormModelRef form, String oldName, String newName) {
        // update the internal mapping table scheme
        DocumentController controller = (DocumentController) documentStates.get(getDoc());
        controller.renameForm(
                form, oldName, newName);

        // update appearance of the tree icon label
        MacroTreeNode formNode = getFormNode(form);
        if (formNode == null) {
            return;
        }
        formNode.setLabel(form.getName());
        treeModel.nodeChanged(formNode);
    }

    @Override
    public void documentRenamed(MacroDocument macroDocument, String name, String newName) {
        DocumentController controller = (DocumentController) documentStates.get(getDoc());
        controller.renameDocument(macroDocument, name, newName);
        MacroTreeNode root = findMacroDocumentNode(macroDocument);
        if (root == null) {
            return;
        }

        root.setLabel(macroDocument.getName());
        treeModel.nodeChanged(root);
        FrameLayout.refreshNode(macroDocument.getMainControl(), root);

        // A running macro document also has the rename passed to the application's macro service.
        if (macroDocument.isRunning()) {
            Document2 doc = macroDocument.getDocument();
            doc.getMainControl().getApplication().getMacroService().documentRenamed(doc, name, newName);
        }
    }

    public final void renameAttribute(MacroAttribute attr, String oldDocName, String newDocName) {

        DocumentController controller = (DocumentController) documentStates.get(getDoc());

        controller.renameAttribute(attr, oldDocName, newDocName);
        Document2 doc = controller.getDocument();
        Object node = docTable.get(doc);
        // Only a document that is mapped to a tree node gets its attribute label refreshed.
        if (!(node instanceof MacroTreeNode)) {
            return;
        }

        MacroTreeNode treeNode = findFormNode((MacroTreeNode) node, attr.getName());
        if (treeNode == null) {
            return;
        }

        treeNode.setLabel(attr.getName());
        treeModel.nodeChanged(treeNode);
        FrameLayout.refreshNode(doc.getMainControl(), treeNode);
    }

    //-- Macro recording --
    @Override
    public void setMacroName(String name) {
        currentMacroName = name;
    }

    @Override
    public Object[] getMacroObjects(MainControl control, int pos) {
        // A negative position yields null instead of reaching the controller.
        if (pos < 0) {
            return null;
        }
        Document2 doc = control.getActiveFrame().getDocument();
        DocumentController controller = (DocumentController) documentStates.get(doc);
        return controller.getMacroObjects(pos);
    }

    @Override
    public void setCurrentDocument(Document2 doc) {
        currentDoc = doc;
    }

    @Override
    public void setCachedBean(BeanHolder node) {
        cachedBeans = new BeanHolder[]{node};
    }

    @Override
    public BeanHolder findBeanHolder(Document2 doc, int j, int k) {
        // The lookups are tried in a fixed order: child by code, slide object, then item. The
        // first match wins.
        MacroTreeNode node = findChildByCode(doc.getMainControl(), j, k);
        if (node != null) {
            return (BeanHolder) node.getUserObject();
        }
        node = findSlideObject(doc, j, k);
        if (node != null) {
            return (BeanHolder) node.getUserObject();
        }
        node = findItemByCode(doc, j, k);
        if (node != null) {
            return (BeanHolder) node.getUserObject();
        }
        return null;
    }

    @Override
    public MacroTreeNode findBeanNode(Document2 doc, int j, Object bean) {
        // A null document or a negative index gives null without searching.
        if (doc == null) {
            return null;
        }
        if (j < 0) {
            return null;
        }
        MacroTreeNode node = findObjectChild(doc, j, bean);
        if (node != null) {
            return node;
        }
        node = findPresentationChild(doc, j, bean);
        if (node != null) {
            return node;
        }
        node = findFormChild(doc, j, bean);
        if (node != null) {
            return node;
        }
        return null;
    }

    private MacroTreeNode findObjectChild(Document2 doc, int j, Object bean) {
        MacroTreeNode parent = findChildByIndex(doc, j);
        if (parent == null) {
            return null;
        }
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            MacroTreeNode node = (MacroTreeNode) parent.getChildAt(i);
            Object obj = node.getUserObject();
            // Nodes whose user object is not a ComponentItem are skipped, and the bean is matched
            // by identity, not by equals.
            if (obj != null && obj instanceof ComponentItem) {
                if (((ComponentItem) obj).getBean() == bean) {
                    return node;
                }
            }
        }
        return null;
    }

    private MacroTreeNode findPresentationChild(Document2 doc, int j, Object bean) {
        MacroTreeNode parent = findPresentationChildById(doc, j);
        if (parent == null) {
            return null;
        }
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            MacroTreeNode node = (MacroTreeNode) parent.getChildAt(i);
            if (((BeanHolder) node.getUserObject()).getBean() == bean) {
                return node;
            }
        }
        return null;
    }

    private MacroTreeNode findFormChild(Document2 doc, int j, Object bean) {
        MacroTreeNode parent = findFormNodeById(doc, j);
        if (parent == null) {
            return null;
        }
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            MacroTreeNode node = (MacroTreeNode) parent.getChildAt(i);
            if (((BeanHolder) node.getUserObject()).getBean() == bean) {
                return node;
            }
        }
        return null;
    }

    @Override
    public MacroTreeNode findNodeByCode(Document2 doc, int j, int k) {
        MacroTreeNode node = findChildByCode(doc.getMainControl(), j, k);
        if (node != null) {
            return node;
        }
        node = findSlideObject(doc, j, k);
        if (node != null) {
            return node;
        }
        node = findItemByCode(doc, j, k);
        if (node != null) {
            return node;
        }
        return null;
    }

    private boolean hasPresentationNode(BeanHolder aBean) {
        Document2 doc = getDoc();
        // The bean code carries the container index in its thousands. For example, code 3007 gives
        // index 3.
        int i = aBean.getCode() / 1000;
        Object bean = aBean.getBean();
        MacroTreeNode node = findPresentationChild(doc, i, bean);
        if (node == null) {
            return false;
        }
        return true;
    }

    @Override
    public MacroDocument bindSheetEvent(SheetModel2 obj,
                           Object bean,
                           EventSetDescriptor esd,
                           Method method) {
        if (obj == null) {
            return null;
        }
        MacroTreeNode node = findSheetObjectNode(obj, bean);
        BeanHolder aBean = (BeanHolder) node.getUserObject();
        DocumentController controller = (DocumentController) documentStates.get(obj.getDocument());
        cachedBeans = new BeanHolder[]{aBean};
        controller.bindEvent(obj.getIndex(), aBean, esd, method);
        return aBean.getMacroDocument();
    }

    @Override
    public MacroDocument unbindSheetEvent(SheetModel2 obj, Object bean,
                           EventSetDescriptor esd, Method method) {
        if (obj == null) {
            return null;
        }
        MacroTreeNode node = findSheetObjectNode(obj, bean);
        BeanHolder aBean = (BeanHolder) node.getUserObject();
        DocumentController controller = (DocumentController) documentStates.get(obj.getDocument());
        int i = obj.getIndex();
        // A bean that sits under a presentation node is bound by its own code rather than by the
        // sheet index.
        if (hasPresentationNode(aBean)) {
            i = ((ComponentMacroBean) aBean).getCode();
        }
        controller.unbindEvent(i, aBean, esd, method);
        return aBean.getMacroDocument();
    }

    @Override
    public MacroDocument bindObjectEvent(DoorData dd, Object bean,
                           EventSetDescriptor esd, Method method) {
        if (dd == null) {
            return null;
        }
        MacroTreeNode node = findAnyObjectNode(dd, bean);
        BeanHolder aBean = (BeanHolder) node.getUserObject();
        DocumentController controller = (DocumentController) documentStates.get(dd.getDocument());
        cachedBeans = new BeanHolder[]{aBean};
        int i = dd.getIndex();
        if (hasPresentationNode(aBean)) {
            i = ((ComponentMacroBean) aBean).getCode();
        }
        controller.bindEvent(i, aBean, esd, method);
        return aBean.getMacroDocument();
    }

    @Override
    public MacroDocument unbindObjectEvent(DoorData dd, Object bean,
                           EventSetDescriptor esd, Method method) {
        if (dd == null) {
            return null;
        }
        MacroTreeNode node = findAnyObjectNode(dd, bean);
        BeanHolder aBean = (BeanHolder) node.getUserObject();
        DocumentController controller = (DocumentController) documentStates.get(dd.getDocument());
        int i = dd.getIndex();
        if (hasPresentationNode(aBean)) {
            i = ((ComponentMacroBean) aBean).getCode();
        }
        controller.unbindEvent(i, aBean, esd, method);
        return aBean.getMacroDocument();
    }

    @Override
    public void bindEvent(EventSetDescriptor esd, Method method) {
        // cachedBeans is static and shared by all instances. While it is set, binding goes through
        // the document controller using pendingIndex, or the bean code for presentation beans.
        // Otherwise the event is bound on the current form through macroBeans[0].
        if (cachedBeans != null) {
            DocumentController controller = (DocumentController) documentStates.get(getDoc());
            BeanHolder aBean = cachedBeans[0];
            int i = pendingIndex;
            if (hasPresentationNode(aBean)) {
                i = ((ComponentMacroBean) aBean).getCode();
            }
            if (controller == null) {
                return;
            }
            controller.bindEvent(i, aBean, esd, method);
            MacroDocument doc = aBean.getMacroDocument();

            // give the macro document its own undo manager on first use
            if (AppContext2.findUndoManager(doc) == null) {
                UndoRedoManager undoManager = new UndoRedoManager();
                AppContext2.putUndoManager(doc, undoManager);
                doc.getTextDocument().addUndoableEditListener(undoManager);
                doc.getTextDocument().putProperty("undo-manager", undoManager);
            }
            return;
        }
        // The form path needs currentItem to be a FormModelRef and macroBeans to have at least one
        // entry.
        MacroBean mb = macroBeans[0];
        FormModelRef form = (FormModelRef) currentItem;
        int i = form.bindEvent(mb, esd, method);
        super.fireUNotified(getDoc(), form, i, form.getCodeView());
    }

    public void bindEventTo(Object bean,
                            EventSetDescriptor esd,
                            Method method) {
        if (cachedBeans != null) {
            DocumentController controller = (DocumentController) documentStates.get(getDoc());
            BeanHolder aBean = cachedBeans[0];
            int i = pendingIndex;
            if (hasPresentationNode(aBean)) {
                i = ((ComponentMacroBean) aBean).getCode();
            }
            controller.bindEvent(i, aBean, esd, method);
            return;
        }
        // Without a cached bean, only MacroBean nodes in the current form are bound, and other
        // user objects are ignored.
        MacroTreeNode node = findCurrentNodeForInstance(bean);
        Object obj = node.getUserObject();
        if (obj instanceof MacroBean) {
            MacroBean mb = (MacroBean) obj;
            FormModelRef form = (FormModelRef) currentItem;
            int i = form.bindEvent(mb, esd, method);
            super.fireUNotified(getDoc(), form, i, form.getCodeView());
        }
    }

    @Override
    public void unbindEvent(EventSetDescriptor esd, Method method) {
        if (cachedBeans != null) {
            DocumentController controller = (DocumentController) documentStates.get(getDoc());
            BeanHolder aBean = cachedBeans[0];
            int i = pendingIndex;
            if (hasPresentationNode(aBean)) {
                i = ((ComponentMacroBean) aBean).getCode();
            }
            controller.unbindEvent(i, aBean, esd, method);
            return;
        }
        MacroBean mb = macroBeans[0];
        FormModelRef form = (FormModelRef) currentItem;
        form.unbindEvent(mb, esd, method);
    }

    @Override
    public void bindDocumentEvent(Document2 doc, BeanHolder aBean,
                   EventSetDescriptor esd, Method method) {
        DocumentController controller = (DocumentController) documentStates.get(doc);
        controller.bindEvent(aBean.getCode(), aBean, esd, method);
        MacroDocument mdoc = aBean.getMacroDocument();
        if (AppContext2.findUndoManager(mdoc) == null) {
            UndoRedoManager undoManager = new UndoRedoManager();
            AppContext2.putUndoManager(mdoc, undoManager);
            mdoc.getTextDocument().addUndoableEditListener(undoManager);
            mdoc.getTextDocument().putProperty("undo-manager", undoManager);
        }
    }

    @Override
    public void bindDefaultEvent(Document2 doc, int index, int code) {
        DocumentController controller = (DocumentController) documentStates
                .get(doc);
        BeanHolder aBean = controller.findBeanHolder(
                index, code);
        // Nothing is bound when the controller has no holder for this index and code.
        if (aBean == null) {
            return;
        }

        Method method = StringUtils2.getDefaultMethod(aBean.getBean());
        MacroDocument mdoc = aBean.getMacroDocument();
        // The default event is bound only if its default method is not already a handler in the
        // macro document.
        if (!mdoc.isHandler(method)) {
            EventSetDescriptor esd = StringUtils2.getDefaultEventSet(aBean.getBean());
            controller.bindEvent(index, aBean, esd, method);
        }
    }

    @Override
    public void addMacro(MacroObjectBean mob, String macroName) {
        if (mob.type == 3) {
            SheetModel2 sheet = (SheetModel2) mob.getSource();
            // Sheet macros can still be added while the controller is busy if the name contains
            // "_Click". Document macros are not.
            DocumentController controller = (DocumentController) documentStates.get(sheet.getDocument());
            if (!controller.isBusy() ||
                    macroName.contains("_Click")) {
                // Mode 1 is set on the controller before each macro is added.
                controller.setMode(1);
                controller.addMacro(mob, macroName);
            }
        } else if (mob.type == 1) {
            Document2 doc = (Document2) mob.getSource();
            DocumentController controller = (DocumentController) documentStates.get(doc);
            if (!controller.isBusy()) {
                controller.setMode(1);
                controller.addMacro(mob, macroName);
            }
        }
    }

    @Override
    public void removeMacro(MacroObjectBean mob, String macroName) {
        if (mob.type == 3) {
            SheetModel2 sheet = (SheetModel2) mob.getSource();
            DocumentController controller = (DocumentController) getDocumentStates().get(sheet.getDocument());
            controller.removeMacro(mob, macroName);
        } else if (mob.type == 1) {
            Document2 doc = (Document2) mob.getSource();
            DocumentController controller = (DocumentController) getDocumentStates().get(doc);
            controller.removeMacro(mob, macroName);
        } else {
            // Sources other than sheets (type 3) and documents (type 1) remove the macro as a
            // command on the object itself.
            mob.removeCommand(macroName);
        }
    }

    @Override
    public MacroTreeNode findWorkspaceNode(ActiveDocument2 wks) {
        if (wks == null) {
            return null;
        }
        Object mob = null;
        ActiveDocument2 ewks = null;
        // Post-order visits the deepest nodes first, so a child that shares a workspace with its
        // parent is returned before the parent. Nodes without a user object are skipped.
        Enumeration postOrder = rootNode.postorderEnumeration();
        while (postOrder.hasMoreElements()) {
            MacroTreeNode node = (MacroTreeNode) (postOrder.nextElement());
            mob = node.getUserObject();
            if (node.getUserObject() == null) {
                continue;
            }

            switch (node.getNodeType()) {
                case 1:
                case 3:
                case 16:
                    ewks = ((MacroObjectBean) mob).getMacroDocument().getWorkspace(false);
                    break;
                case 9:
                    // Type 9 nodes compare against the code view when a code view is being
                    // searched for, and against the design view otherwise.
                    if (wks instanceof CodeView) {
                        ewks = ((FormModelRef) mob).getCodeView();
                    } else {
                        ewks = ((FormModelRef) mob).getDesignView();
                    }
                    break;
                case 11:
                    ewks = ((MacroDocument) mob).getWorkspace(false);
                    break;
                case 15:
                    ewks = ((BeanHolder) mob).getMacroDocument().getWorkspace(false);
                    break;
                case 23:
                    ewks = ((MacroAttribute) mob).getWorkspace(false);
                    break;
                case 261:
                    ewks = ((MacroFormWindow) mob).getWorkspace(false);
                    break;
                default:
                    break;
            }
            // Workspaces are matched by identity.
            if (ewks == wks) {
                return node;
            }
        }
        return null;
    }

    @Override
    public CacheKey findCacheKey(Document2 doc, String name) {
        MacroTreeNode node = findNodeFor(doc);
        MacroObjectBean mob = (MacroObjectBean) node.getUserObject();
        return mob.getMacroDocument().getCacheKey(name);
    }

    @Override
    public MacroBinding getCurrentItem() {
        return currentItem;
    }

    @Override
    public CacheKey findSheetCacheKey(SheetModel2 sheet, String name) {
        Document2 doc = sheet.getDocument();
        MacroTreeNode node = findChildForPart(doc, sheet);
        MacroObjectBean mob = (MacroObjectBean) node.getUserObject();
        MacroDocument mdoc = mob.getMacroDocument();
        // While the sheet's macro document is running, no cache key is returned.
        if (mdoc.isRunning()) {
            return null;
        }
        return mdoc.getCacheKey(name);
    }

    @Override
    public CacheKey findRootCacheKey(String name) {
        return ((MacroObjectBean) rootNode.getUserObject()).getMacroDocument().getCacheKey(name);
    }

    @Override
    public void bindFormEvent(EventSetDescriptor esd, Method method) {
        FormModelRef form = (FormModelRef) currentItem;
        int i = form.bindFormEvent(esd, method);
        super.fireUNotified(getDoc(), form, i, form.getCodeView());
    }

    @Override
    public void unbindFormEvent(EventSetDescriptor esd, Method method) {
        FormModelRef form = (FormModelRef) currentItem;
        form.unbindFormEvent(esd, method);
    }

    @Override
    public void recordCommand(String cmd) {
        enabled = true;
        // enabled has already been set to true, so an empty or null command, a missing macro name
        // or a missing controller still leaves recording enabled.
        if (cmd == null || cmd.equals("")) {
            return;
        }

        if (currentMacroName == null) {
            return;
        }

        DocumentController controller = (DocumentController) documentStates
                .get(activeDoc);

        if (controller == null) {
            return;
        }

        // selectedIndex is -1 while the command is appended and 1000 afterwards. The next
        // recordText call therefore starts a new buffer instead of merging with earlier text.
        selectedIndex = -1;
        controller.appendCode("RecordMacros", currentMacroName, cmd);
        selectedIndex = 1000;
        enabled = true;
    }

    @Override
    public void recordMove(int scnt, int code, int elem) {
        enabled = false;
        if (currentMacroName == null) {
            return;
        }
        DocumentController controller = (DocumentController) documentStates.get(activeDoc);

        String message = "";
        String dxCode = ActionLogger.getUnitName(code);

        // a repeated move in the same unit replaces the last recorded line with the summed count
        if (dxCode.equals(lastMessage) && elem == selectedIndex) {
            logBuffer.delete(0, logBuffer.length());
            // If the previous statement cannot be removed, the move is not recorded, and
            // lastMessage and selectedIndex keep their old values.
            if (!controller.removeLastStatement("RecordMacros",
                    currentMacroName)) {
                return;
            }

            counter += scnt;
            // Only element codes 1010 to 1013 produce a statement. For any other code, message
            // stays the empty string when it is appended.
            switch (elem) {
                case 1010:
                    message = "WpSelection.moveRight(" + counter + ", "
                            + dxCode + ");\n";
                    break;
                case 1011:
                    message = "WpSelection.moveLeft(" + counter + ", " + dxCode
                            + ");\n";
                    break;
                case 1012:
                    message = "WpSelection.moveUp(" + counter + ", " + dxCode
                            + ");\n";
                    break;
                case 1013:
                    message = "WpSelection.moveDown(" + counter + ", " + dxCode
                            + ");\n";
                    break;
            }
            controller.appendCode("RecordMacros",
                    currentMacroName, message);
        } else {
            // A new direction or unit starts a fresh run, so the count restarts at this step's
            // scnt.
            selectedIndex = elem;
            counter = scnt;
            switch (elem) {
                case 1010:
                    message = "WpSelection.moveRight(" + counter + ", "
                            + dxCode + ");\n";
                    break;
                case 1011:
                    message = "WpSelection.moveLeft(" + counter + ", " + dxCode
                            + ");\n";
                    break;
                case 1012:
                    message = "WpSelection.moveUp(" + counter + ", " + dxCode
                            + ");\n";
                    break;
                case 1013:
                    message = "WpSelection.moveDown(" + counter + ", " + dxCode
                            + ");\n";
                    break;
            }
            controller.appendCode("RecordMacros",
                    currentMacroName, message);
            counter = scnt;
        }

        lastMessage = dxCode;
        selectedIndex = elem;
        enabled = true;

    }

    @Override
    public void recordText(String text, String cmd, int elem) {
        enabled = false;
        if (currentMacroName == null) {
            return;
        }
        DocumentController controller = (DocumentController) documentStates
                .get(activeDoc);
        // A different element, or the value 1000 left by recordCommand, starts a new statement
        // with an emptied buffer. Repeating the same element instead removes the last recorded
        // line, so the accumulated text is written again as one statement.
        if (elem != selectedIndex
                || elem == 1000) {
            if (logBuffer == null) {
                logBuffer = new StringBuffer();
            } else {
                logBuffer.setLength(0);
            }
        } else if (!controller.removeLastStatement("RecordMacros",
                currentMacroName)) {
            return;
        }

        switch (elem) {
            case 1009: {
                // The enabled flag ends up true when the typed text contains a line break and
                // false otherwise, until the end of the method sets it true again.
                if (text.indexOf('\n') >= 0) {
                    enabled = true;
                } else {
                    enabled = false;
                }
                StringUtils2.escape(logBuffer);
                StringBuffer textBuffer = new StringBuffer(text);
                StringUtils2.escape(textBuffer);
                logBuffer.insert(logBuffer.length(),
                        textBuffer.toString());
                if (logBuffer.length() > 0) {
                    String temp = logBuffer.toString();
                    // a single control character is not recorded
                    if (temp.length() == 1
                            && Character.getType(temp.charAt(0)) == Character.CONTROL) {
                        selectedIndex = elem;
                        enabled = true;
                        return;
                    }
                    // The statement is cmd followed by the escaped text and a closing quote,
                    // parenthesis and semicolon, so cmd is expected to end with an opening
                    // parenthesis and quote.
                    String message = cmd.concat(temp).concat("\");\n");
                    controller.appendCode("RecordMacros",
                            currentMacroName, message);
                }
            }
        }
        selectedIndex = elem;
        enabled = true;
    }

}
