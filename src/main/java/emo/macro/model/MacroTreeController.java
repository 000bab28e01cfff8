package emo.macro.model;

import emo.system.AppContext2;
import app.desktop.script.ScriptPaths;
import app.view.control.VbaConstants;
import game.commonkit.ColorUtil;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.SystemContext;
import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;

public class MacroTreeController extends MacroEventHub implements TreeSelectionListener, PropertyChangeListener, MacroController, MacroChangeListener2, VbaConstants {
    private boolean modified;
    private MacroTreeNode rootNode;
    protected DefaultTreeModel treeModel;
    private DefaultTreeSelectionModel selectionModel;
    protected HashMap formNodes;
    private HashMap nodeByName;
    private HashMap nodesByDoc;
    private HashMap docNodes;
    protected HashMap componentNodes;
    protected HashMap docTable;
    protected MacroBinding currentItem;
    private Vector pendingNodes;
    protected HashMap documentStates;
    private static DocHandler docHandler;
    private static NodeLookup moduleRegistry;
    private static BoundsStore boundsStore;
    protected Object focusedObject;
    private HashMap dirtyDocs = new HashMap();
    public String documentModuleName = "ThisDocument";
    public String defaultDocName = "ThisWorkbook";
    private HashMap documentProperties = new HashMap();

    /**
     * Builds the whole subtree for one document: the document node, then its content groups, then
     * forms, modules and class modules, in that order. When the controller is dirty, only the
     * group matching getDocumentType is built (0 spreadsheet, 1 word processor, 2 presentation).
     * Otherwise all three groups are built. The default document gets none of the three groups at
     * all.
     */
    private MacroTreeNode createDocumentNode(DocumentController ctx) {
        Document2 doc = ctx.getDocument();
        String filename = doc.getFileName();
        MacroObjectBean bean = null;
        // Reuse the bean the controller already holds so the document node and the controller
        // share one object. A new bean is made only when none exists.
        if (ctx.bean != null) bean = ctx.bean;
        else bean = new MacroObjectBean(ctx.getDocument().getSystem(), 1, ctx.getDocument());
        // Undo wiring is done only for beans that have a module with a text document. The same
        // manager is registered with the application and also stored on the text document under
        // "undo-manager".
        if (bean.getModule() != null && bean.getModule().getTextDocument() != null) {
            UndoRedoManager undoManager = new UndoRedoManager();
            AppContext2.registerUndo(bean.getModule(), undoManager);
            bean.getModule().getTextDocument().addUndoableEditListener(undoManager);
            bean.getModule().getTextDocument().putProperty("undo-manager", undoManager);
        }
        MacroTreeNode docNode;
        Object userO = null;
        String docName = null;
        docName = ctx.sourceInfo.getName();
        // The Normal.eit template is shown under the plain name "Normal", and that name is written
        // back to sourceInfo. Every other document is labelled "name(filename)", for example
        // "Book1(a.eit)".
        if (filename.equals("Normal.eit") && (docName.equals("工程") || docName.equals("Normal"))) {
            docName = "Normal";
            ctx.sourceInfo.setName(docName);
        } else {
            docName = ctx.sourceInfo.getName() + "(" + filename + ")";
        }
        docNode = new MacroTreeNode(1, docName, bean);
        if (bean.getModule() != null && bean.getModule().getTextDocument() != null) notifyEditor(bean, "activate");

        // the default document gets no spreadsheet, word processor or presentation nodes
        if (doc != doc.getSystem().getManager().getDefaultDocument()) {
            if (ctx.isDirty()) {
                int docType = ctx.getDocumentType(doc);
                if (docType == 0) {
                    docNode.add(this.addSpreadsheetNodes(docNode, ctx));
                } else if (docType == 1) {
                    docNode.add(this.addWordprocessorNodes(docNode, ctx));
                } else if (docType == 2) {
                    docNode.add(this.addPresentationNodes(docNode, ctx));
                }
            } else {
                docNode.add(this.addSpreadsheetNodes(docNode, ctx));
                docNode.add(this.addWordprocessorNodes(docNode, ctx));
                docNode.add(this.addPresentationNodes(docNode, ctx));
            }
        }
        docNode.add(this.addFormNodes(docNode, ctx));
        docNode.add(this.addModuleNodes(docNode, ctx));
        docNode.add(this.addJavaClassNodes(ctx));
        // After a rebuild the document starts out as not dirty in dirtyDocs.
        this.dirtyDocs.put(doc, Boolean.FALSE);
        return docNode;
    }

    /**
     * The spreadsheet group is registered in nodesByDoc before any early return, so findBeanNode
     * finds a group node even for a document with no workbook or no sheets.
     */
    private MacroTreeNode addSpreadsheetNodes(MacroTreeNode docNode, DocumentController ctx) {
        MacroTreeNode spreadsheetRoot = new MacroTreeNode(2, "电子表格", "Spreadsheet");
        this.nodesByDoc.put(ctx.getDocument(), spreadsheetRoot);
        MacroTreeNode parent = spreadsheetRoot;
        Document2 doc = ctx.getDocument();
        if (doc.getWorkbook() == null) return spreadsheetRoot;
        // When the workbook module option is on, a workbook node named defaultDocName is added
        // first. Each sheet is then inserted just before it, so the workbook node stays the last
        // child.
        boolean sheetFlag = doc.getSystem().getOptions().isWorkbookModuleEnabled();
        MacroTreeNode sheetNode;
        if (sheetFlag) {
            MacroObjectBean objectBean = new MacroObjectBean(ctx.getDocument().getSystem(), 1, ctx.getDocument());
            String str = this.defaultDocName;
            objectBean.setName(str);
            sheetNode = new MacroTreeNode(1, str, objectBean);
            parent.add(sheetNode);
        }
        SheetModel2 sheetModel;
        Vector sheetVector = doc.getWorkbook().getSheets();
        // The sheet vector is copied to an array so that the loop works on a snapshot of the
        // sheets.
        sheetVector.trimToSize();
        Object[] sheetArr = sheetVector.toArray();
        if (sheetArr.length < 1) return spreadsheetRoot;
        for (int i = 0; i < sheetArr.length; i++) {
            sheetModel = (SheetModel2) sheetArr[i];
            // Every sheet gets a new MacroEventHandler on each rebuild.
            sheetModel.addMacroListener(new MacroEventHandler());
            MacroObjectBean bean = null;
            // A bean stored for this sheet id in beanMap is reused. Otherwise a new type-3 bean is
            // made for the sheet.
            if (ctx.beanMap.containsKey(new Integer(sheetModel.getId()))) {
                bean = (MacroObjectBean) ctx.beanMap.get(ColorUtil.toInteger(sheetModel.getId()));
            } else
                bean = new MacroObjectBean(sheetModel.getDocument().getSystem(), 3, sheetModel);
            if (bean.getModule() != null && bean.getModule().getTextDocument() != null) {
                UndoRedoManager undoManager = new UndoRedoManager();
                AppContext2.registerUndo(bean.getModule(), undoManager);
                bean.getModule().getTextDocument().addUndoableEditListener(undoManager);
                bean.getModule().getTextDocument().putProperty("undo-manager", undoManager);
            }
            String name = this.buildNodeLabel(bean, sheetModel);
            MacroTreeNode child = new MacroTreeNode(3, name, bean);

            // Field nodes are added under the sheet node before the sheet node is placed in the
            // group.
            this.addFieldNodes(child);
            if (bean.getModule() != null && bean.getModule().getTextDocument() != null) notifyEditor(bean, "activate");
            // keep the workbook node as the last child
            if (sheetFlag)
                parent.insert(child, parent.getChildCount() - 1);
            else
                parent.add(child);
        }
        return spreadsheetRoot;
    }

    /**
     * Adds one type-15 child for each binding of this sheet. The lookup uses the sheet id in the
     * owning controller's bindingMap. Each holder is then given the sheet node's key so it can be
     * traced back to the node. Nothing is added when the sheet has no binding map.
     */
    private void addFieldNodes(MacroTreeNode sheetNode) {
        MacroObjectBean macroObjectBean = (MacroObjectBean) sheetNode.getUserObject();
        SheetModel2 sheetModel = (SheetModel2) macroObjectBean.getTarget();
        DocumentController ctx = (DocumentController) this.documentStates.get(sheetModel.getDocument());
        HashMap sheetMap = (HashMap) ctx.bindingMap.get(new Integer(sheetModel.getId()));
        if (sheetMap == null) return;
        Object[] sThings = sheetMap.values().toArray();
        for (int i = 0; i < sThings.length; i++) {
            BeanHolder bean = (BeanHolder) sThings[i];
            MacroTreeNode child = new MacroTreeNode(15, bean.getName(), bean);
            sheetNode.add(child);
            bean.setNodeKey(sheetNode.getNodeKey());
        }
    }

    /**
     * Each entry of getBindings is an array: [0] is an int binder, and [2] is the display name.
     * The binder holds the type at [1], the component id at [2], the sheet used for lookup at [3],
     * and sheet id and index at [4] and [5]. Only entries of type 1 are used here.
     */
    private MacroTreeNode addWordprocessorNodes(MacroTreeNode docNode, DocumentController ctx) {
        MacroTreeNode wpRoot = new MacroTreeNode(4, "文字处理", "Wordprocessor");
        this.docNodes.put(ctx.getDocument(), wpRoot);
        Document2 doc = ctx.getDocument();
        Object[][] comProp = doc.getBindings();
        if (comProp == null) return wpRoot;
        for (int i = 0; i < comProp.length; i++) {
            Object[] property = (Object[]) comProp[i];
            int[] binder = (int[]) property[0];
            int bindType = binder[1];
            int componentID = binder[2];
            int sheetID = binder[4];
            int sheetIndex = binder[5];
            // binding type 1 belongs to the word processor
            if (bindType == 1) {
                String macroName = (String) property[2];
                // A dirty controller shows every type-1 binding under documentModuleName as a
                // document-style node (type 1) with its own bean. A clean controller shows a
                // type-5 node keyed by the component id, with that component's bean nodes under
                // it.
                if (ctx.isDirty())
                    macroName = this.documentModuleName;
                MacroTreeNode wpNode = null;
                if (!ctx.isDirty()) {
                    wpNode = new MacroTreeNode(5, macroName, ColorUtil.toInteger(componentID));
                    this.addBeanNodes(doc, wpNode);
                } else {
                    MacroObjectBean objectBean = new MacroObjectBean(ctx.getDocument().getSystem(), 1, ctx.getDocument());
                    objectBean.setName(macroName);
                    wpNode = new MacroTreeNode(1, macroName, objectBean);

                }
                // A binding tied to a sheet needs both sheet id and index to be 0 or more. It is
                // hung under that sheet's node instead of under the word processor group.
                if (sheetID >= 0 && sheetIndex >= 0) {
                    this.attachToSheetNode(docNode, wpNode, doc.getSheet(binder[3]));
                } else {
                    wpRoot.add(wpNode);
                }
            }
        }
        return wpRoot;
    }

    /**
     * The parent node's user object must be the Integer component id. It is the key into the
     * owning controller's bindingMap. With no beans for that id, the node stays without children.
     */
    private void addBeanNodes(Document2 doc, MacroTreeNode parentNode) {
        Integer targetID = (Integer) parentNode.getUserObject();
        DocumentController st = (DocumentController) this.documentStates.get(doc);
        HashMap beans = (HashMap) st.bindingMap.get(targetID);
        if (beans == null) return;
        Object[] objs = beans.values().toArray();
        for (int i = 0; i < objs.length; i++) {
            BeanHolder beanHolderbean = (BeanHolder) objs[i];
            MacroTreeNode child = new MacroTreeNode(15, beanHolderbean.getName(), beanHolderbean);
            parentNode.add(child);
            beanHolderbean.setNodeKey(parentNode.getNodeKey());
        }
    }

    /**
     * Each form node is linked back into its designer, and each form gets its own undo manager.
     * Controls are attached before the form node joins the group.
     */
    private MacroTreeNode addFormNodes(MacroTreeNode docNode, DocumentController ctx) {
        MacroTreeNode formRoot = new MacroTreeNode(8, "用户窗体", "form");
        this.formNodes.put(ctx.getDocument(), formRoot);
        Object[] formsAr = ctx.getForms();
        for (int i = 0; i < formsAr.length; i++) {
            FormModelRef form = (FormModelRef) formsAr[i];
            MacroTreeNode node = new MacroTreeNode(9, form.getName(), form);
            this.addFormControls(node, form);
            formRoot.add(node);
            form.getDesigner().setTreeNode(node);
            AppContext2.registerUndo(form, new UndoRedoManager());
        }
        return formRoot;
    }

    /**
     * The storage directory's tempFile.zip is extracted, and each listed class name is then looked
     * up among the extracted files. The group stays empty if there are no class names, if
     * extraction fails, or if the directory has no files. Names with no matching file are skipped.
     */
    protected MacroTreeNode addJavaClassNodes(DocumentController ctx) {
        MacroTreeNode clsRoot = new MacroTreeNode(22, "类模块", "JavaClass");
        this.docTable.put(ctx.getDocument(), clsRoot);
        Vector cls = ctx.sourceInfo.getClassNames();
        if (cls == null || cls.size() <= 0)
            return clsRoot;
        // str is the directory that gets searched. path gets the zip name added so it points to
        // the archive.
        String path = ScriptPaths.baseDir + ctx.sourceInfo.getStorageDir();
        String str = MacroAttribute.replace(path, "/", File.separator);
        path += File.separator + "tempFile.zip";
        TempZipDoor deCompileDoor = new TempZipDoor(ctx);
        boolean b = deCompileDoor.extract(new File(path));
        if (!b) return clsRoot;
        File file = new File(str);
        if (file.listFiles().length <= 0)
            return clsRoot;
        for (int i = 0; i < cls.size(); i++) {
            String filePath = this.resolveClassFilePath(ctx, (String) cls.get(i));
            file = findFileInDirectory(str, filePath);
            if (file == null)
                continue;
            MacroAttribute module = new MacroAttribute(ctx.getDocument().getSystem(), file, ctx.getDocument());
            ctx.classModules.put(module.getName(), module);
            MacroTreeNode clsNode = new MacroTreeNode(23, module.getName(), module);
            clsRoot.add(clsNode);
            UndoRedoManager undoManager = new UndoRedoManager();
            AppContext2.registerUndo(module, undoManager);
            module.getTextDocument().addUndoableEditListener(undoManager);
            module.getTextDocument().putProperty("undo-manager", undoManager);
        }
        return clsRoot;
    }

    /**
     * Builds the absolute path used to match a class file: baseDir + storage dir + separator +
     * class name + source suffix. All "/" are then turned into the platform separator. For
     * example, on Windows baseDir "C:/s/", dir "p" and name "A" give "C:\s\p\A" followed by the
     * suffix.
     */
    private String resolveClassFilePath(DocumentController ctx, String path) {
        String ch = "";
        ch = ScriptPaths.getSourceSuffix();
        path = ScriptPaths.baseDir + ctx.sourceInfo.getStorageDir() + File.separator + path + ch;

        path = MacroAttribute.replace(path, "/", File.separator);
        return path;
    }

    /**
     * Depth-first search under dir. It compares each file's absolute path with fn exactly, and the
     * first match wins. It returns null when nothing matches.
     */
    private File findFileInDirectory(String dir, String fn) {
        File file = null;
        File[] fs = new File(dir).listFiles();
        File f;
        int length = fs.length;
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                f = fs[i];
                file = null;
                if (f.isDirectory()) {
                    if ((file = findFileRecursive(f, fn)) != null)
                        return file;
                } else {
                    if (fn.equals(f.getAbsolutePath()))
                        return f;
                }
            }
        }
        return file;
    }

    /**
     * Recursive step of findFileInDirectory, using the same exact absolute-path match.
     */
    private File findFileRecursive(File f, String fn) {
        File file = null;
        File[] fs = f.listFiles();
        for (int i = 0; i < fs.length; i++) {
            file = fs[i];
            if (file.isDirectory()) {
                if ((file = findFileRecursive(file, fn)) != null)
                    return file;
            } else {
                if (fn.equals(file.getAbsolutePath()))
                    return file;
            }
        }
        return null;
    }

    /**
     * Makes a bean for every control id whose object exists in the form's section of the door
     * data. Each bean is registered with the form and with the controller. Unresolved ids leave a
     * null slot in controlBeans and are skipped later.
     */
    private void addFormControls(MacroTreeNode formNode, FormModelRef form) {
        MacroBean[] controlBeans;
        HashMap sheetMap = form.getControlIds();
        Object[] sThings = sheetMap.keySet().toArray();
        if (sThings == null || sThings.length == 0) return;
        DocumentController st = (DocumentController) this.documentStates.get(form.getOwnerDocument());
        DoorData data = st.getDoorData();
        int secID = st.getFormSectionId(form);
        controlBeans = new MacroBean[sThings.length];
        HashMap modifiedBeans = new HashMap();
        HashMap orderdBeans = new HashMap();
        HashMap macroNodeHashMap = new HashMap();
        for (int i = 0; i < sThings.length; i++) {
            if (sThings[i] == null) continue;
            Object objTag = data.getObject(secID, (Integer) sheetMap.get(sThings[i]));
            if (objTag != null) {
                controlBeans[i] = new MacroBean((String) sThings[i], objTag);
                controlBeans[i].installButtonGroup(form.getButtonGroup());
                form.controlMap.put(controlBeans[i], sheetMap.get(controlBeans[i].getName()));
                st.registerControl(form, controlBeans[i], (Integer) sheetMap.get(controlBeans[i].getName()));
                modifiedBeans.put(sThings[i], null);
            }
        }
        MacroTreeNode child = null;
        // attach controls level by level until every control has found its parent
        int cc = modifiedBeans.size();
        while (modifiedBeans.size() > 0 && cc > 0) {
            for (int i = 0; i < sThings.length; i++) {
                if (controlBeans[i] != null) {
                    // modifiedBeans holds the controls not yet attached. Removing a control from
                    // it stops it from being added twice.
                    if (controlBeans[i].getParentBeanName() == null && modifiedBeans.containsKey(sThings[i])) {
                        child = new MacroTreeNode(14, controlBeans[i].getName(), controlBeans[i]);
                        formNode.add(child);
                        modifiedBeans.remove(controlBeans[i].getName());
                        orderdBeans.put(sThings[i], controlBeans[i]);
                        macroNodeHashMap.put(sThings[i], child);
                    }
                    if (orderdBeans.containsKey(controlBeans[i].getParentBeanName()) && modifiedBeans.containsKey(controlBeans[i].getName())) {
                        controlBeans[i].setParentBean((MacroBean) orderdBeans.get(controlBeans[i].getParentBeanName()));
                        child = new MacroTreeNode(14, controlBeans[i].getName(), controlBeans[i]);
                        ((MacroTreeNode) macroNodeHashMap.get(controlBeans[i].getParentBeanName())).add(child);
                        modifiedBeans.remove(controlBeans[i].getName());
                        orderdBeans.put(controlBeans[i].getName(), controlBeans[i]);
                        macroNodeHashMap.put(controlBeans[i].getName(), child);
                    }
                }
            }
            --cc;
        }
    }

    /**
     * Turns the not-found exception into null, so callers cannot tell a missing form apart from a
     * missing forms group.
     */
    @Override
    public MacroTreeNode getFormNode(FormModelRef form) {
        MacroTreeNode targetNode = null;
        try {
            targetNode = (MacroTreeNode) this.getUserFormNode(form.getOwnerDocument(), form);
        } catch (Exception e) {
            return null;
        }
        return targetNode;
    }

    /**
     * Finds the group by its "Spreadsheet" tag on the document node's children. It returns null
     * when the document node or the group is missing.
     */
    public MacroTreeNode getSpreadsheetNode(Document2 doc) {
        int formsNodeIndex = -1;
        MacroTreeNode formsNode = null;
        MacroTreeNode docNode = this.findDocumentNode(doc);
        if (docNode == null)
            return null;
        for (int i = 0; i < docNode.getChildCount(); i++) {
            formsNode = (MacroTreeNode) docNode.getChildAt(i);
            if (formsNode.getUserObject() != null && ((String) formsNode.getUserObject()).equals("Spreadsheet")) {
                formsNodeIndex = i;
                break;
            }
        }
        if (formsNodeIndex == -1) return null;
        formsNode = (MacroTreeNode) docNode.getChildAt(formsNodeIndex);
        return formsNode;
    }

    /**
     * Returns null for a document that has no controller, before it searches the tree.
     */
    public MacroTreeNode getWordprocessorNode(Document2 doc) {
        if (!this.documentStates.containsKey(doc))
            return null;
        MacroTreeNode targetNode;
        int formsNodeIndex = -1;
        MacroTreeNode formsNode = null;
        MacroTreeNode docNode = this.findDocumentNode(doc);
        if (docNode == null)
            return null;
        for (int i = 0; i < docNode.getChildCount(); i++) {
            formsNode = (MacroTreeNode) docNode.getChildAt(i);
            if (formsNode.getUserObject() != null && ((String) formsNode.getUserObject()).equals("Wordprocessor")) {
                formsNodeIndex = i;
                break;
            }
        }
        if (formsNodeIndex == -1) return null;
        targetNode = (MacroTreeNode) docNode.getChildAt(formsNodeIndex);
        return targetNode;
    }

    /**
     * Same binding layout as the word processor pass, but only type 2 is used. These nodes always
     * keep the component id as their user object.
     */
    private MacroTreeNode addPresentationNodes(MacroTreeNode docNode, DocumentController ctx) {
        MacroTreeNode presentationRoot = new MacroTreeNode(6, "简报制作", "Presentation");
        this.nodeByName.put(ctx.getDocument(), presentationRoot);
        Document2 doc = ctx.getDocument();
        Object[][] comProp = doc.getBindings();
        if (comProp == null) return presentationRoot;
        for (int i = 0; i < comProp.length; i++) {
            Object[] property = (Object[]) comProp[i];
            int[] binder = (int[]) property[0];
            int bindType = binder[1];
            int componentID = binder[2];
            int sheetID = binder[4];
            int sheetIndex = binder[5];
            // binding type 2 belongs to the presentation
            if (bindType == 2) {
                String macroName = (String) property[2];

                MacroTreeNode child = new MacroTreeNode(7, macroName, ColorUtil.toInteger(componentID));
                this.addBeanNodes(doc, child);
                if (sheetID >= 0 && sheetIndex >= 0) {
                    this.attachToSheetNode(docNode, child, doc.getSheet(binder[3]));
                } else {
                    presentationRoot.add(child);
                }
            }
        }
        return presentationRoot;
    }

    /**
     * Modules with no text document are shown in the tree but get no undo manager.
     */
    private MacroTreeNode addModuleNodes(MacroTreeNode docNode, DocumentController ctx) {
        MacroTreeNode moduleRoot = new MacroTreeNode(10, "模块", "Class");
        this.componentNodes.put(ctx.getDocument(), moduleRoot);
        Object[] modulesArray = ctx.getModules();
        if (modulesArray == null || modulesArray.length == 0) return moduleRoot;
        MacroDocument module;
        for (int i = 0; i < modulesArray.length; i++) {
            module = (MacroDocument) modulesArray[i];
            moduleRoot.add(new MacroTreeNode(11, module.getName(), module));
            if (module.getTextDocument() != null) {
                UndoRedoManager undoManager = new UndoRedoManager();
                AppContext2.registerUndo(module, undoManager);
                module.getTextDocument().addUndoableEditListener(undoManager);
                module.getTextDocument().putProperty("undo-manager", undoManager);
            }
        }
        return moduleRoot;
    }

    /**
     * Returns null when the document has no forms group. It throws when the group exists but has
     * no node for this form. The match is by identity.
     */
    public MacroTreeNode getUserFormNode(Document2 doc, FormModelRef form) throws MacroNotFoundException {
        MacroTreeNode target = null;
        MacroTreeNode formsNode = (MacroTreeNode) this.formNodes.get(doc);
        if (formsNode == null) return null;
        for (int i = 0; i < formsNode.getChildCount(); i++) {
            target = (MacroTreeNode) formsNode.getChildAt(i);
            if (target.getUserObject() != null && (FormModelRef) target.getUserObject() == form)
                return target;
        }
        throw new MacroNotFoundException("Not found User form " + form.getName());
    }

    public MacroTreeNode getFormsNode(Document2 doc) {
        return (MacroTreeNode) this.formNodes.get(doc);
    }

    /**
     * Searches the spreadsheet, word processor and presentation groups of the owner document in
     * that order. It looks only at type-15 binding nodes whose module is this bean, by identity.
     */
    public MacroTreeNode findBeanNode(MacroDocument documentBean) {
        Enumeration children;
        children = ((MacroTreeNode) this.nodesByDoc.get(documentBean.getOwnerDocument())).postorderEnumeration();
        MacroTreeNode treeNode;
        treeNode = null;
        while (children.hasMoreElements()) {
            treeNode = (MacroTreeNode) children.nextElement();
            if (treeNode.getNodeType() == 15 && ((BeanHolder) treeNode.getUserObject()).getModule() == documentBean)
                return treeNode;
        }
        children = ((MacroTreeNode) this.docNodes.get(documentBean.getOwnerDocument())).postorderEnumeration();
        while (children.hasMoreElements()) {
            treeNode = (MacroTreeNode) children.nextElement();
            if (treeNode.getNodeType() == 15 && ((BeanHolder) treeNode.getUserObject()).getModule() == documentBean)
                return treeNode;
        }
        children = ((MacroTreeNode) this.nodeByName.get(documentBean.getOwnerDocument())).postorderEnumeration();
        while (children.hasMoreElements()) {
            treeNode = (MacroTreeNode) children.nextElement();
            if (treeNode.getNodeType() == 15 && ((BeanHolder) treeNode.getUserObject()).getModule() == documentBean)
                return treeNode;
        }
        return null;
    }

    /**
     * A bean with no owner document maps to the root node. Otherwise the root's children and then
     * the spreadsheet group's direct children are checked, by identity of their module.
     */
    public MacroTreeNode findFormChildNode(MacroDocument textBean) {
        if (textBean.getOwnerDocument() == null)
            return this.rootNode;
        Enumeration children;
        children = this.rootNode.children();
        MacroTreeNode treeNode;
        treeNode = null;
        while (children.hasMoreElements()) {
            treeNode = (MacroTreeNode) children.nextElement();
            if (((MacroObjectBean) treeNode.getUserObject()).getModule() == textBean)
                return treeNode;
        }
        children = ((MacroTreeNode) this.nodesByDoc.get(textBean.getOwnerDocument())).children();
        while (children.hasMoreElements()) {
            treeNode = (MacroTreeNode) children.nextElement();
            if (((MacroObjectBean) treeNode.getUserObject()).getModule() == textBean)
                return treeNode;
        }
        return null;
    }

    /**
     * The lookup depends on the runtime type. Any other type is searched among the document's
     * modules, and null is returned if it is not found.
     */
    public MacroTreeNode findNodeFor(MacroDocument obj) {
        if (obj instanceof MacroDesktop) {
            FormModelRef form = ((MacroDesktop) obj).getForm();
            return this.getFormNode(form);
        } else if (obj instanceof FrameEdge) {
            return this.findBeanNode(obj);
        } else if (obj instanceof MacroTextBean) {
            return this.findFormChildNode(obj);
        }
        try {
            return this.getModuleNode(obj.getOwnerDocument(), obj);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Throws when the module is not a direct child of the document's module group.
     */
    public MacroTreeNode getModuleNode(Document2 doc, MacroDocument module) throws MacroNotFoundException {
        MacroTreeNode target = null;
        MacroTreeNode modulesNode = (MacroTreeNode) this.componentNodes.get(doc);
        for (int i = 0; i < modulesNode.getChildCount(); i++) {
            target = (MacroTreeNode) modulesNode.getChildAt(i);
            if (target.getUserObject() != null && (MacroDocument) target.getUserObject() == module)
                return target;
        }
        throw new MacroNotFoundException("Not found User form " + module.getName());
    }

    @Override
    public DefaultTreeSelectionModel getTreeSelectionModel() {
        return this.selectionModel;
    }

    /**
     * When no shared instance exists, a new one is built from settings group 10 on each call and
     * never stored.
     */
    public static NodeLookup getStyleSettingsFor(SystemContext ctx) {
        if (moduleRegistry == null) {
            return new NodeLookup(ctx.getManager().getSettings(10));
        } else
            return moduleRegistry;
    }

    @Override
    public DocHandler getGeneralSettings() {
        if (docHandler == null) {
            return new DocHandler(AppContext2.current().getManager().getSettings(10));
        } else
            return docHandler;
    }

    @Override
    public NodeLookup getStyleSettings() {
        if (moduleRegistry == null) {
            return new NodeLookup(AppContext2.current().getManager().getSettings(10));
        } else
            return moduleRegistry;
    }

    @Override
    public BoundsStore getDataSettings() {
        return boundsStore;
    }

    @Override
    public MacroChangeListener2 asModel() {
        return this;
    }

    @Override
    public boolean isAutoSave() {
        return docHandler.isAutoSave();
    }

    /**
     * Each setter reads the old value first so listeners get both old and new values. The number
     * passed identifies which setting changed.
     */
    @Override
    public void setAutoSave(boolean autoSave) {
        boolean oldSave = docHandler.isAutoSave();
        docHandler.setAutoSave(autoSave);
        super.fireGeneralChange(1, oldSave, autoSave);
    }

    @Override
    public int getZoomLevel() {
        return docHandler.getZoomLevel();
    }

    @Override
    public void setZoomLevel(int zoomLevel) {
        int oldZoom = docHandler.getZoomLevel();
        docHandler.setZoomLevel(zoomLevel);
        super.fireGeneralChange(2, new Integer(oldZoom), new Integer(zoomLevel));
    }

    @Override
    public int getZoomFactor() {
        return docHandler.getZoomFactor();
    }

    @Override
    public void setZoomFactor(int zoomFactor) {
        int theOldZoom = docHandler.getZoomFactor();
        docHandler.setZoomFactor(zoomFactor);
        super.fireGeneralChange(3, new Integer(theOldZoom), new Integer(zoomFactor));
    }

    @Override
    public boolean isRulerVisible() {
        return docHandler.isRulerVisible();
    }

    @Override
    public void setRulerVisible(boolean ruler) {
        boolean oldRuler = docHandler.isRulerVisible();
        docHandler.setRulerVisible(ruler);
        super.fireGeneralChange(4, oldRuler, ruler);
    }

    @Override
    public HashMap getStyleMap() {
        return moduleRegistry.getStyleMap();
    }

    @Override
    public void putStyleValue(String name, String value) {
        moduleRegistry.putStyleValue(name, value);
    }

    @Override
    public void removeStyle(String name) {
        moduleRegistry.removeStyle(name);
    }

    @Override
    public Font getFont(String key) {
        return (Font) moduleRegistry.fontMap.get(key);
    }

    @Override
    public HashMap getFontMap() {
        return moduleRegistry.fontMap;
    }

    @Override
    public void setFont(String key, Font val) {
        Font oldVal = (Font) moduleRegistry.fontMap.get(key);
        moduleRegistry.setFont(key, val);
        super.fireStyleEntryChange(6, key, oldVal, val);
    }

    @Override
    public Color getColor(String key) {
        return moduleRegistry.getColor(key);
    }

    @Override
    public HashMap getColorMap() {
        return moduleRegistry.colorMap;
    }

    @Override
    public Color getDefaultColor(String key) {
        return moduleRegistry.getDefaultColor(key);
    }

    @Override
    public boolean isSheetHidden(String key) {
        return boundsStore.isSheetHidden(key);
    }

    @Override
    public Object[] getSheetNames() {
        return boundsStore.getSheetNames();
    }

    @Override
    public void removeSheet(String key) {
        boundsStore.removeSheet(key);
    }

    @Override
    public void setColor(String key, Color val) {
        Color oldVal = (Color) moduleRegistry.colorMap.get(key);
        moduleRegistry.setColor(key, val);
        super.fireStyleEntryChange(10, key, oldVal, val);
    }

    @Override
    public void setDefaultColor(String key, Color val) {
        Color oldVal = moduleRegistry.getDefaultColor(key);
        moduleRegistry.setDefaultColor(key, val);
        super.fireStyleEntryChange(7, key, oldVal, val);
    }

    @Override
    public void setStyleMap(HashMap styleMap) {
        moduleRegistry.setStyleMap(styleMap);
        super.fireStyleChange(7, null, styleMap);
    }

    @Override
    public HashMap getStyleNames() {
        return moduleRegistry.styleNames;
    }

    @Override
    public boolean isBoldDefault() {
        return moduleRegistry.isBoldDefault();
    }

    @Override
    public void setBoldDefault(boolean aBold) {
        boolean oldBold = moduleRegistry.isBoldDefault();
        moduleRegistry.setBoldDefault(aBold);
        super.fireStyleChange(11, oldBold, aBold);
    }

    @Override
    public boolean isItalicDefault() {
        return moduleRegistry.isItalicDefault();
    }

    @Override
    public void setItalicDefault(boolean italic) {
        boolean oldVal = moduleRegistry.isItalicDefault();
        moduleRegistry.setItalicDefault(italic);
        super.fireStyleChange(8, oldVal, italic);
    }

    @Override
    public int getFontSize() {
        return moduleRegistry.getFontSize();
    }

    @Override
    public void setFontSize(int size) {
        int oldSize = moduleRegistry.getFontSize();
        moduleRegistry.setFontSize(size);
        super.fireStyleChange(12, new Integer(oldSize), new Integer(size));
    }

    @Override
    public void setIndentSize(int spaces) {
        int oldSpaces = moduleRegistry.getIndentSize();
        moduleRegistry.setIndentSize(spaces);
        super.fireStyleChange(9, new Integer(oldSpaces), new Integer(spaces));
    }

    @Override
    public int getIndentSize() {
        return moduleRegistry.getIndentSize();
    }

    @Override
    public boolean isUrlAllowed() {
        return boundsStore.isUrlAllowed();
    }

    @Override
    public void setUrlAllowed(boolean allowed) {
        boundsStore.setUrlAllowed(allowed);
    }

    @Override
    public HashMap getResourceMap() {
        return boundsStore.getResourceMap();
    }

    @Override
    public boolean putResource(String name, URL url) {
        return boundsStore.putResource(name, url);
    }

    @Override
    public void addResource(URL url) {
        boundsStore.addResource(url);
    }

    @Override
    public MacroTreeNode getRootNode() {
        return rootNode;
    }

    /**
     * Order matters here. The node goes in through the tree model so that tree listeners are told.
     * Form-added is fired before focus moves, and the initial Name and Title are recorded as a
     * setName/setTitle script with the form's name. Focus then moves to the designer view.
     */
    @Override
    public FormModelRef createUserForm(Document2 doc, String serverID) {
        MacroTreeNode parent = (MacroTreeNode) this.formNodes.get(doc);
        DocumentController st = (DocumentController) this.documentStates.get(doc);
        FormModelRef form = st.createForm(serverID);
        this.currentItem = form;
        MacroTreeNode child = new MacroTreeNode(9, form.getName(), form);
        this.treeModel.insertNodeInto(child, parent, parent.getChildCount());
        super.fireFormAdded(doc, form);
        Object oldFocus = this.focusedObject;
        this.focusedObject = form;
        st.recordChange(form, "Name", "", form.getName(), "setName(\"" + form.getName() + "\")");
        st.recordChange(form, "Title", "", form.getName(), "setTitle(\"" + form.getName() + "\")");
        super.fireFocusChanged(doc, oldFocus, form);
        super.fireBeanPropertyChange(form, "name", null, form.getName());
        AppContext2.registerUndo(form, new UndoRedoManager());
        form.getDesigner().getView().getComponent().requestFocus();
        return form;
    }

}
