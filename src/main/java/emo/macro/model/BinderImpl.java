package emo.macro.model;

import app.macro.desktop.DesktopSupport;
import app.desktop.FrameLayout;
import app.macro.edit.track.ChangeTracker;
import app.macro.run.MacroState;
import app.shape.draw.ShapeUtil;
import app.view.control.VbaConstants;
import app.view.layout.DrawObject;
import app.view.layout.SheetContext;
import app.view.text.model.DocumentModel;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.eiobeans.com.MacroComponentContainer;
import emo.file.print.PrintController;
import emo.file.print.PrintSettings;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

// BinderImpl is written in seven pieces. This piece holds the fields, the constructor
// and the handlers that keep the macro tree in step with documents, sheets, forms and components.
// Members used here but declared in other pieces:
//   public MacroTreeNode findPresentationNode(Document2 doc)
//   public MacroTreeNode findChildForPart(Document2 doc, DoorData data)
//   public MacroTreeNode findChildByIndex(Document2 doc, int index)
//   public MacroTreeNode findChildByCode(AppContext2 app, int code, int subcode)
//   public MacroTreeNode findItemNode(DoorData data, Object obj)
//   public MacroTreeNode findItemByIndex(DoorData data, int index)
//   public MacroTreeNode findFormNode(DoorData data)
//   public MacroTreeNode findFormNodeById(Document2 doc, int id)
//   public MacroTreeNode findPresentationItem(DoorData data)
//   public MacroTreeNode findPresentationChildById(Document2 doc, int id)
//   private MacroTreeNode findPresentationSlide(Document2 doc, int index)
//   public MacroTreeNode findSlideObject(Document2 doc, int index, int objectId)
//   public MacroTreeNode findFormNodeForPart(Document2 doc, DoorData data)
//   private void refreshEditor(AppContext2 app)
//   private void buildTree(AppContext2 app)
//   private MacroTreeNode createDocumentNode(DocumentController controller)
//   public FormModelRef createUserForm(Document2 doc, String name)
//   public void removeMacro(MacroDocument macroDoc)
//   public void addBeanAfter(Object first, Object second)
//   public void addEventHandler(FormModelRef formRef, String name, Object first, Object second, String label, boolean enabled)
//   public void registerEvent(EventSetDescriptor descriptor, Method method)
//   public HashMap getDocumentStates()
//   protected void registerComponent(JComponent component, String label)
//   by name only: addBeanNodes, attachUndoState, applySelection, findSelectableNode, createForm, isStillOpen,
//   isClosing, addFieldNodes, getSpreadsheetNode, getOrCreateState, collectItems, getSelectionPaths,
//   canAddDocument, removeNodeComponent
public class BinderImpl extends MacroEventHub implements
		TreeSelectionListener, PropertyChangeListener, MacroController,
		MacroChangeListener2, VbaConstants {

	private Object editorObject;
	private Object editorTarget;
	private Dimension panelSize;
	private boolean modified;
	private Point dragStart;
	private Point dragEnd;

	final String templatePath = "/g/a1/a/l/JavaClass.template";

	private transient String componentKind = "";

	protected static HashMap sharedTable = new HashMap();

	/**
	 * 启用标记
	 */
	public static boolean enabled = true;

	public int selectedIndex = -1;

	private boolean autoRecord;

	private StringBuffer logBuffer=new StringBuffer();

	private int counter;

	private String lastMessage = "";

	private PrintController printSettings;

	private final String spreadsheetType="Spreadsheet";

	private final String wordprocessorLabel="Wordprocessor";
	private final String presentationLabel="Presentation";

	private MacroTreeNode rootNode;

	protected DefaultTreeModel treeModel;

	private DefaultTreeSelectionModel selectionModel;

	private boolean updating;

	private TreePath lastSelectionPath;

	/** Lead tree path tracked by listener. */
	private TreePath leadPath;

	/**
	 * 当前活动文档
	 */
	protected Document2 currentDoc;

	private Document2 pendingDoc;
	
	/**
	 * 当前选取的宏对象
	 */
	protected MacroBinding currentItem;
	
	private MacroBinding previousItem;
	
	private MacroBean[] macroBeans;
	
	private MacroBean[] macroBeanCopies;
	
	private int pendingIndex = -1;
	
	private TreePath lastSelection;
	
	private static BeanHolder[] cachedBeans;
	
	private String currentMacroName;
	
	private Document2 activeDoc;
	
	private static DoorData activeSheet;

	private DoorData cell;
	
	private DoorData firstCell;

	/**
	 * Document controllers in the order they were created.
	 */
	private Vector pendingNodes;

	/**
	 * Document states keyed by document handle.
	 */
	protected HashMap documentStates;
	
	private static DocHandler docHandler;


	private static NodeLookup moduleRegistry;
	
	private static BoundsStore boundsStore;

	protected Object focusedObject;

	/**
	 * Tree nodes keyed by data object.
	 */
	private HashMap dataNodes;
	
	private HashMap cellNodes = new HashMap();

	private HashMap formNodeIndex=new HashMap();

	protected Vector childNodes;

	/**
	 * Saved macro tree paths.
	 */
	protected Vector editListeners;


	private static final int KIND_CELL = 2;
	private static final int KIND_DOCUMENT = 0;
	private static final int KIND_ROOT = 1;
	private static final int KIND_RANGE = 2;
	private HashMap dirtyDocs = new HashMap();
	private ChangeTracker changeTracker = new ChangeTracker();
	private PrintSettings printHelper;

	private HashMap lookupTable;
	
	public String documentModuleName="ThisDocument";
	public String defaultDocName="ThisWorkbook";

	private HashMap documentProperties=new HashMap();
	
	/**
	 * Builds one DocumentController per entry of cells, in order, and stores it both in
	 * documentStates keyed by its document and in pendingNodes at the same index. The first cell's
	 * document becomes currentDoc. The tree is built before the tree model is created, because the
	 * model wraps rootNode as it stands then. Every controller's init runs only after the
	 * selection model is registered with MacroState.
	 */
	public BinderImpl(AppContext2 app,DoorData cell,DoorData[] cells, UndoRedoManager manager) {
		componentNodes = new HashMap();
		nodesByDoc = new HashMap();
		formNodes = new HashMap();
		docNodes = new HashMap();
		nodeByName = new HashMap();
		docTable = new HashMap();
		this.cell = cell;
		
		componentMap = new HashMap();

		childNodes = new Vector();

		editListeners = new Vector();

		// initHandlers replaces the static NodeLookup, DocHandler and BoundsStore, so a second
		// BinderImpl rebinds them for every instance.
		initHandlers(cell);

		activeSheet = cell;

		pendingNodes = new Vector();

		// The field has no initializer, so this check always creates the map here.
		if(documentStates==null)
			documentStates = new HashMap();
		
		if (cells != null && cells.length > 0) {
			currentDoc = cells[0].getData();
			for (int i = 0; i < cells.length; i++) {
				DocumentController controller = new DocumentController(
						cells[i]);
				Document2 doc = controller.getDocument();
				// The undo state is attached before the controller is stored, so later lookups in
				// documentStates find a document that is already prepared.
				attachUndoState(doc);
				documentStates.put(doc, controller);
				pendingNodes.add(i, controller);
			}
		}

		buildTree(app);

		treeModel = new DefaultTreeModel(rootNode);
		selectionModel = new DefaultTreeSelectionModel();
		selectionModel.addTreeSelectionListener(this);

		// 给MacroState设置Model
		MacroState.setTreeModel(treeModel);
		MacroState.setSelectionModel(selectionModel);	
		

		if (cells != null && cells.length>0) {
			firstCell = cells[0];
		}
		
		// The values are copied to an array first, because init may add to or remove from
		// documentStates while the loop runs.
		Object[] states = documentStates.values().toArray();
		
		for (int i = 0; i < states.length; i++) {
			((DocumentController)states[i]).init();
		}

	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {

		// Only the new lead path is recorded. Selection changes that keep the same lead leave
		// leadPath as it was.
		leadPath = e.getNewLeadSelectionPath();

	}

	@Override
	public DefaultTreeModel getTreeModel() {
		return treeModel;
	}

	/**
	 * 根据Data初始化DocHandler,NodeLookup,BoundsStore对象
	 */
	private void initHandlers(DoorData data) {

		moduleRegistry = new NodeLookup(data);

		docHandler = new DocHandler(data);

		boundsStore = new BoundsStore(data);
	}

	/**
	 * Lists the root's macro document, then for each document node its macro
	 * document followed by the items collected before it in depth-first order.
	 */
	public Vector collectNames(){
		MacroTreeNode node = null;
		Vector names = new Vector();
		Vector re2 = new Vector();
		boolean old = false;
		Enumeration childNodes;

		// The root's own macro document always comes first, ahead of everything the depth-first
		// walk finds.
		MacroObjectBean beanObject = (MacroObjectBean)rootNode.getUserObject();

		names.addElement(beanObject.getMacroDocument());
		
		// In a depth-first walk, children come before their parent. Items gathered in re2
		// therefore belong to the next type-1 node reached, and they are written right after that
		// node's macro document.
		childNodes = rootNode.depthFirstEnumeration();

		while(childNodes.hasMoreElements()){
			node = (MacroTreeNode)childNodes.nextElement();
			
			if(node.getType()==1){
				names.addElement(((MacroObjectBean)node.getUserObject()).getMacroDocument());
				for(int i=0;i<re2.size();i++)
					names.addElement(re2.get(i));
				re2 = new Vector();
				
				// A type-1 node is skipped once, so its own user object is never fed to
				// collectItems.
				old = true;
			}
			if(old){
				old = false;
				continue;
			}
			re2 = collectItems(re2,node.getUserObject());
		}
		
		
		return names;

	}

	/**
	 * 根据文档参数得到所在树节点
	 * 
	 * @param doc
	 *            the document
	 * @return the document's node, or null
	 */
	@Override
	public MacroTreeNode findNodeFor(Document2 doc) {
		MacroTreeNode currentNode = null;
		// Only the direct children of the root are searched, and the document is matched by
		// identity, not by equals. Children whose user object is not a MacroObjectBean are
		// skipped.
		for (int i = 0; i < rootNode.getChildCount(); i++) {
			currentNode = (MacroTreeNode) rootNode.getChildAt(i);
			if (currentNode.getUserObject() == null)
				continue;
			if (!(currentNode.getUserObject() instanceof MacroObjectBean))
				continue;
			Document2 document = ((MacroObjectBean) currentNode.getUserObject())
					.getDocument();
			if (document == doc) {
				return currentNode;
			}
		}
		return null;
	}

	/**
	 * Returns the form model of the current document, or null when there is none.
	 */
	@Override
	public FormModelRef getCurrentMacro() {
		if (currentDoc == null){
			return null;
		}
		
		// A null name is passed for a lookup. The result is whatever createUserForm returns for
		// the current document.
		return createUserForm(currentDoc, null);
	}

	/**
	 * create userform
	 */
	@Override
	public final void renameActive(String name) {
		if (currentDoc == null){
			return;
		}
		createForm(currentDoc, name);
	}

	@Override
	public void onDocumentRenamed(Document2 doc) {
		
		// Renaming updates the node text, every form, module, dialog and component of the
		// controller, and the spreadsheet child nodes. Only then is the rename sent to listeners
		// and the change tracker.
		if (!documentStates.containsKey(doc)){
			return;
		}

		if(!canAddDocument(doc)){
			return;
		}

		MacroTreeNode node = findNodeFor(doc);

		if (node == null){
			return;
		}

		DocumentController controller = (DocumentController) documentStates
				.get(doc);
		if (controller == null){
			return;
		}

		String newName = controller.macroInfo.getName();
		
		String documentName = doc.getName();
		String oldNodeName = node.getName();
		// The old document name is taken from between the first "(" and the first ")" of the node
		// text. For "Project(Book1)" this gives "Book1". A node name without both brackets throws
		// here.
		String oldDocName = oldNodeName.substring(oldNodeName.indexOf("(")+1, oldNodeName.indexOf(")"));
		// The node text is rebuilt as macro name plus document name in brackets, which is the form
		// the substring above expects next time.
		node.setName(newName+"("+documentName+")");// 替换原有节点名称
		treeModel.nodeChanged(node);
		
		Object obj = node.getUserObject();
		if (obj instanceof MacroObjectBean) {
			
			MacroObjectBean docBean = (MacroObjectBean)obj;

			docBean.getMacroDocument().setDisplayName(documentName);
		}

		Object[] forms = controller.getForms();

		for (int i = 0; i < forms.length; i++) {
			FormModelRef form = (FormModelRef) forms[i];

			form.setDocumentName(documentName);

		}
		Object[] modules = controller.getModules();
		
		for (int i = 0; i < modules.length; i++) {
			MacroDocument module = (MacroDocument) modules[i];
			
			module.setDocumentName(documentName);
			
		}
		
		Object[] dialogs = controller.getDialogs().values().toArray();
		
		for (int i = 0; i < dialogs.length; i++) {
			MacroAttribute dialog = (MacroAttribute)dialogs[i];
			dialog.setDocumentName(documentName);
			// The dialog is given the document's current name again, after setDocumentName, so
			// both hold the same value.
			dialog.updateDialog(dialog.getDialogName(),doc.getName());
		}

		// 改变文档下的的工作表下的组件名称。
		Object[] comps = controller.getComponents();
		for (int i = 0; i < comps.length; i++) {
			BeanHolder compTreeItem = (BeanHolder)comps[i];
			MacroDocument macroObj;
			
			// Holders with no macro document are skipped, since there is nothing to rename.
			if(compTreeItem==null )
				continue;
			else if(compTreeItem.getMacroDocument()==null)
				continue;
			else
				macroObj = compTreeItem.getMacroDocument();
			
			macroObj.setDocumentName(documentName);
		}

		// The node is looked up again after the bulk updates. If it has gone, no rename event is
		// sent.
		MacroTreeNode docNode = this.findNodeFor(doc);
		if (docNode == null){
			return;
		}
		
		MacroObjectBean obj2 = (MacroObjectBean) docNode.getUserObject();
		MacroTreeNode docnode = this.getSpreadsheetNode(doc);// 找到表格子节点
		if (docnode != null)
		{
			int childCount = docnode.getChildCount();
			for (int i = 0; i < childCount; i++) {
				if(((DefaultMutableTreeNode)docnode.getChildAt(i)).getUserObject() instanceof MacroObjectBean)
				{
					MacroObjectBean beans = (MacroObjectBean)((DefaultMutableTreeNode)docnode.getChildAt(i)).getUserObject();
					beans.getMacroDocument().setDocumentName(documentName);
				}
			}
		}
		
		obj2.getMacroDocument().setDocumentName(documentName);

	    this.notifyChange(doc, "rename");
		// The change tracker receives the name parsed from the old node text, not doc's previous
		// name field.
		changeTracker.rename(oldDocName,documentName);
	    
	}

	@Override
	public void addNodeForSheet(Document2 doc, SheetModel2 so, String name) {
		if (!documentStates.containsKey(doc)){
			return;
		}

		DoorData items = doc.findPart(name);
		
		MacroTreeNode parentItem = this.findChildForPart(doc, so);/* 找到sheetNode */

		// Type 5 marks a sheet-level item node. Its user object is the part id, boxed.
		MacroTreeNode formitem = new MacroTreeNode(5, name,
				new Integer(items.getId()));

		insertChild(parentItem, formitem);
	}

	@Override
	public void onNamedValueChanged(Document2 doc, String name) {
		if (!documentStates.containsKey(doc)){
			return;
		}

		DoorData t = doc.findPart(name);
		// The parent is looked up in docNodes by document. If no node is found, insertChild does
		// nothing.
		MacroTreeNode item = (MacroTreeNode) docNodes.get(doc);
		MacroTreeNode macroItem = new MacroTreeNode(5, name,
				new Integer(t.getId()));

		insertChild(item, macroItem);

	}

	/**
	 * when a sheet is renamed
	 */
	@Override
	public void onNameChanged(Document2 doc, String oldName, String newName) {

		if (!documentStates.containsKey(doc)){
			return;
		}

		// The part is looked up under its old name, so this must run before the part is known only
		// by its new name.
		DoorData items = doc.findPart(oldName);

		MacroTreeNode node = findFormNode(items);
		if (node == null){
			return;
		}
		renameNode(node, newName);
		int childCount = node.getChildCount();
		// Component holders under the sheet node carry their own copy of the sheet name, so each
		// one is updated to match.
		for (int i = 0; i < childCount; i++) {
			Object obj = ((DefaultMutableTreeNode) node.getChildAt(i))
					.getUserObject();
			if (obj instanceof BeanHolder) {
				((BeanHolder) obj).setSheetName(newName);
			}
		}
	}

	private void renameNode(MacroTreeNode node, String newName) {

		if(node==null){
			return;
		}
		
		node.setName(newName);
		treeModel.nodeChanged(node);
	}

	@Override
	public void onEntryRemoved(Document2 doc, String name) {
		if (!documentStates.containsKey(doc)){
			return;
		}

		DoorData t = doc.findPart(name);
		MacroTreeNode formNode = findFormNode(t);

		if(formNode==null){
			return;
		}

		int childCount = formNode.getChildCount();
		DocumentController controller = (DocumentController) documentStates
		.get(doc);
		// Every component of the form is detached from the controller before the node itself is
		// removed.
		for (int i = 0; i < childCount; i++) {
			Object obj = ((DefaultMutableTreeNode) formNode.getChildAt(i))
			.getUserObject();
			if (obj instanceof BeanHolder) {
				BeanHolder MacroTreeItem = (BeanHolder) obj;
				controller
				.removeComponent(t.getId(), MacroTreeItem.getObjectId());

			}
		}

		this.removeNodeAndRefocus(doc, formNode);

	}

	/**
	 * 删除节点并刷新Macro tree
	 */
	private void removeNodeAndRefocus(Document2 doc, MacroTreeNode node) {

		refreshEditor(doc.getContext());

		// While a document is closing and no longer open, the tree is not touched. Only the editor
		// refresh above runs.
		if (isClosing(doc)
				&& !isStillOpen(doc))
			return;

		// The node to select next is the previous sibling, or else the parent. It is taken before
		// removal, while the links still exist.
		DefaultMutableTreeNode sequentialNode = node.getPreviousSibling();
		if (sequentialNode == null)
			sequentialNode = (DefaultMutableTreeNode)node.getParent();

		treeModel.removeNodeFromParent(node);

		TreePath connectionList = new TreePath(sequentialNode.getPath());
		selectionModel.setSelectionPath(connectionList);

		applySelection(null, connectionList);

		FrameLayout.refresh(doc.getContext()); 

		removeFromSelectionPaths(node);

		Frame window = doc.getContext().getFrame();

		// An iconified frame is restored before it is brought to the front.
		int state = window.getState();
		if (state == Frame.ICONIFIED) {
			window.setState(Frame.NORMAL);
		}
		
		window.toFront();
	}

	@Override
	public void onNamedItemAdded(Document2 doc, String name) {

		DoorData t = doc.findPart(name);
		MacroTreeNode item = findPresentationNode(doc);
		MacroTreeNode macroItem = new MacroTreeNode(7,
				name, new Integer(t.getId()));

		insertChild(item, macroItem);

	}

	/**
	 * 在Macro tree中增加子节点,如工作表、窗体、模块节点、子节点
	 */
	private void insertChild(MacroTreeNode parent, MacroTreeNode child) {
		if (parent == null || child == null) {
			return;
		}
		// Appends at the end. A null parent or child is ignored without error.
		treeModel.insertNodeInto(child, parent, parent.getChildCount());
	}

	private void insertBeforeLast(MacroTreeNode parent, MacroTreeNode child) {
		if (parent == null || child == null) {
			return;
		}
		
		int size = parent.getChildCount();
		// Inserts just before the last child. On an empty parent it inserts at 0: with three
		// children the index is 2, with none it is 0.
		int index = size>0?size-1:size;
		treeModel.insertNodeInto(child, parent, index);
	}

	@Override
	public void addNodeWithSheet(Document2 doc, SheetModel2 so, String name) {

		DoorData t = doc.findPart(name);
		MacroTreeNode parent = findChildForPart(doc, so);
		MacroTreeNode item = new MacroTreeNode(7, name,
				new Integer(t.getId()));

		insertChild(parent, item);

	}

	@Override
	public void onItemRemoved(Document2 doc, String name) {
		if (!documentStates.containsKey(doc)){
			return;
		}

		DoorData model = doc.findPart(name);
		MacroTreeNode presentItem = findPresentationItem(model);
		if (presentItem == null)
			return;
		
		DocumentController documentStateItem = (DocumentController) 
			documentStates.get(doc);
		int slideCnt = presentItem.getChildCount();
		for (int slideIndex = 0; slideIndex < slideCnt; slideIndex++) {
			Object obj = ((DefaultMutableTreeNode) presentItem
					.getChildAt(slideIndex)).getUserObject();
			if (obj instanceof BeanHolder) {
				BeanHolder MacroTreeItem = (BeanHolder) obj;
				
				DrawObject view = ShapeUtil.getDocumentFromSheet(MacroTreeItem.getSource().getOwner().getSheet()).getDrawObject();
				
				if(view==null)
					continue;
				
				// The key for a slide component is the part id times 1000 plus the object code.
				// Part 400 with code 3 gives 400003.
				int slideIndex2 = model.getId()*1000+view.getObjectCode();
				
				documentStateItem.removeComponent(slideIndex2,MacroTreeItem.getObjectId());
			}
		}
		this.removeNodeAndRefocus(doc, presentItem);
	}

	/**
	 * 从选择路径列表中删除节点
	 */
	private void removeFromSelectionPaths(MacroTreeNode node) {
		int i;
		Vector copyPath = new Vector();
		for (i = 0; i < editListeners.size(); i++) {
			TreePath copyPath1 = (TreePath) editListeners.get(i);
			// Each saved path is walked from its leaf up to the root. A path is dropped if the
			// removed node is on it anywhere.
			for (MacroTreeNode copyNode = (MacroTreeNode) copyPath1.getLastPathComponent(); copyNode != null; copyNode = (MacroTreeNode) copyNode
					.getParent()) {
				if (copyNode == node) {
					copyPath.add(copyPath1);
					break;
				}
			}
		}

		// Matches are gathered first and removed afterwards, so the vector is not changed while it
		// is being walked.
		for (i = 0; i < copyPath.size(); i++)
			editListeners.remove(copyPath.get(i));
	}

	/**
	 * 添加或者更新宏节点
	 */
	public void onValueEdited(DoorData taskPanel) {
		DocumentController item = (DocumentController) getDocumentStates().get(
				taskPanel.getData());

		Document2 doc = taskPanel.getData();

		if (item != null) {
			item.update(taskPanel);

			int id = taskPanel.getId();

			// sheet ids, form ids and slide ids lie in separate ranges
			if (id >= 1 && id <= 65536) {
				addFieldNodes(findChildForPart(doc, (SheetModel2) taskPanel));
			} else if (id >= 200000 && id <= 265536) {
				this.addBeanNodes(doc, findFormNodeForPart(doc, taskPanel));
			} else if (id / 1000 >= 400000 && id / 1000 <= 465536) {
				this.addBeanNodes(doc, findPresentationChildById(doc, id));
			}

		}
	}

	private MacroTreeNode createDocNode(Document2 doc) {

		// Part 600004 is given its document before a controller is built from it. The new
		// controller is then listed in both pendingNodes and documentStates.
		DoorData pn = doc.getPart(600004);
		pn.setData(doc);

		DocumentController controller = new DocumentController(pn);

		pendingNodes.add(controller);
		
		documentStates.put(doc, controller);

		return createDocumentNode(controller);

	}

	/**
	 * Checks that no control under the node of the given index already has the name.
	 */
	@Override
	public boolean isNameAvailable(Document2  doc, int index, String name) {

		Document2 doc2 = doc;

		// The index is tried as a sheet index first, then as a form id, then as a slide. If no
		// node matches, the name counts as free.
		MacroTreeNode formNode = this.findChildByIndex(doc2, index);
		
		if (formNode==null)
		{
			formNode = findFormNodeById(doc2, index);
		}
		
		if (formNode==null)
		{
			formNode = this.findPresentationSlide(doc2, index);
		}

		if (formNode == null)
			return true;
		
		for (Enumeration enum_ = formNode.children(); enum_.hasMoreElements();) {
			MacroTreeNode child = (MacroTreeNode) enum_.nextElement();
			// Only type-15 nodes, which are component nodes, are compared. A component with a null
			// name never blocks the name.
			if (child.getType() == 15) {
				
				JComponent o = (JComponent)((BeanHolder)child.getUserObject()).getComponent();
			// 遍历控件 节点
				if (o != null && (o == null || o.getName() != null)
						&& o.getName().equals(name)){
					return false;
				}
			}
		}
		return true;

	}

	/**
	 * Checks whether the selected item may be renamed from oldName to newName.
	 */
	@Override
	public boolean canRename(Document2 doc, String oldName, String newName) {

		// Keeping the same name is always allowed. The controller looked up below must exist for
		// the other branches.
		if (oldName != null && oldName.equals(newName)) {
			return true;
		}
		DocumentController context = (DocumentController) documentStates
				.get(doc);

		if (macroBeans == null) {
			// A form must pass both the form check and the item check. With macroBeans set, the
			// bean check alone decides.
			if (currentItem instanceof FormModelRef) {
				if (context.canRenameForm(oldName,newName)
						&& context.canRenameItem(oldName,newName))
					return true;
				
				return false;
			} else if (currentItem instanceof MacroAttribute) {

				return context.canRenameItem(oldName,newName);
			}

			return context.canRenameItem(oldName,newName);

		} else {

			return (context.canRenameBean((FormModelRef)currentItem,oldName,newName) );
		}

	}

	@Override
	public void onComponentAdded(SheetModel2 sm, int objectID,
			MacroComponentContainer mcc) {

		Document2 doc = sm.getData();
		BeanHolder newTreeItem =  null;

		// The key is the document name, then "S", the sheet id, "C" and the object id. For Book1,
		// sheet 2 and object 7 this gives "Book1S2C7". A holder saved by registerNode under that
		// key is reused, not rebuilt.
		if(componentMap.containsKey(doc.getName()+"S"+sm.getId()+"C"+objectID))
		{
			newTreeItem = (BeanHolder)componentMap.get(doc.getName()+"S"+sm.getId()+"C"+objectID);
		}
		else
		{
			newTreeItem = new ComponentItem(doc.getContext(), sm, objectID, mcc);
		}
		
		
		MacroTreeNode parentItem = this.findChildForPart(sm.getData(), sm);

		insertComponentNode(parentItem, newTreeItem, sm, mcc,false);

		JComponent jc = (JComponent)mcc.getComponent();

		this.registerComponent(jc, spreadsheetType);

	}
	
	private void insertComponentNode(MacroTreeNode parentItem,
			BeanHolder newTreeItem, DoorData so, MacroComponentContainer mcc,boolean slideItem) {
		
		if(parentItem==null)
			return;
		
		// The node name comes from the document state of part 600004. slideItem tells it that the
		// parent is a slide.
		String value = getOrCreateState(so.getData().getPart(600004)).createComponentName(so, newTreeItem,slideItem);
		
		MacroTreeNode item = new MacroTreeNode(15,
				value, newTreeItem);

		treeModel.insertNodeInto(item, parentItem, parentItem.getChildCount());

		// The parent name is recorded after insertion, from the node the component was actually
		// placed under.
		newTreeItem.setParentName(parentItem.getName());
		newTreeItem.setContainer(mcc);
		
	}

	
	@Override
	public void onObjectAdded(SheetModel2 o, ISolidObject ca){

		Document2 doc = o.getData();

		BeanHolder newTreeItem = null;
		
		if(ca==null||o==null)
			return;
		
		MacroComponentContainer mcc = (MacroComponentContainer) ca
		.getDataByPointer();

		
		if(componentMap.containsKey(doc.getName()+"S"+o.getId()+"C"+ca.getObjectID()))
		{
			newTreeItem = (BeanHolder)componentMap.get(doc.getName()+"S"+o.getId()+"C"+ca.getObjectID());
		}
		else{
			newTreeItem = new ComponentItem(o.getData().getContext(), o, ca.getObjectID(),
					mcc);
		}

		MacroTreeNode parentItem = this.findChildForPart(o.getData(), o);

		insertComponentNode(parentItem, newTreeItem, o, mcc,false);

		JComponent jc = (JComponent)mcc.getComponent();

		
		this.registerComponent(jc, spreadsheetType);

	}

	@Override
	public void onObjectCreated(SheetModel2 sheet, ISolidObject ca){
		onObjectAdded(sheet, ca);
	}
	
	@Override
	public void onWordObjectCreated(DocumentModel docModel, ISolidObject ca)
	{
		this.onWordObjectAdded(docModel, ca);
	}

	@Override
	public void onWordObjectAdded(DocumentModel docModel, ISolidObject ca)
	{
		if (docModel==null||ca==null)
		{
			return;
		}
		
		DoorData mod = docModel.getDoorData();
		
		BeanHolder newTreeItem = null;
		
		MacroComponentContainer mcc = (MacroComponentContainer) ca
		.getDataByPointer();
		
		newTreeItem = new ComponentMacroBean(mod.getData().getContext(), mod, ca.getObjectID(), mcc);

		MacroTreeNode parentItem = findFormNodeForPart(mod.getData(), mod);

		if(parentItem==null)
			return;
		
		this.insertComponentNode(parentItem, newTreeItem, mod, mcc,false);

		JComponent jc = (JComponent)mcc.getComponent();

		
		this.registerComponent(jc, this.wordprocessorLabel);
	}
	
	
	
	private void renameDataNode(DoorData so,Object dataObj, String oldName, String newName) {

		
		MacroTreeNode item = findItemNode(so,dataObj);
		
		if(item==null)
			return;
		
		item.setName(newName);
		((BeanHolder) item.getUserObject()).setName(newName);
		treeModel.nodeChanged(item);
		
	}
	
	@Override
	public void onObjectRemoved(DocumentModel docModel, ISolidObject ca)
	{
		if(docModel==null||ca==null)
			return;
		
		DoorData so = docModel.getDoorData();
				
		registerNode(findItemByIndex(so,ca.getObjectID()),so.getId(),ca.getObjectID(),so);
	}
	
	public void removeNodeFor(DoorData so,BeanHolder beanHolder)
	{
		registerNode(findItemByIndex(so, beanHolder.getObjectId()), so.getId(),
				beanHolder.getObjectId(), so);
	}
	
	private void renameNodeFor(Object modelObj, String oldName,
			String newName) {

		MacroTreeNode item = (MacroTreeNode)dataNodes.get(modelObj);
		if(item==null)
			return;
		
		item.setName(newName);
		((BeanHolder) item.getUserObject()).setName(newName);
		treeModel.nodeChanged(item);
	}

	@Override
	public void onPresentationObjectCreated(SheetContext model, int slideIndex, ISolidObject ca){
		this.onPresentationObjectAdded(model, slideIndex, ca);
	}
	
	@Override
	public void onPresentationObjectAdded(SheetContext model, int slideIndex, ISolidObject ca){
		if (model==null||ca==null)
		{
			return;
		}
		DoorData mod = model.getRefSet();
		
		BeanHolder newTreeItem = null;

		// This uses the same slide key as onItemRemoved: the part id times 1000 plus the slide
		// index.
		int slideIndex2 = mod.getId()*1000+slideIndex;
		
		MacroComponentContainer mcc = (MacroComponentContainer) ca
		.getDataByPointer();
		
		newTreeItem = new ComponentMacroBean(mod.getData().getContext(),slideIndex2, mod.getData(), ca.getObjectID(), mcc);

		MacroTreeNode parentItem = findPresentationChildById(mod.getData(), mod.getId());

		if(parentItem==null)
			return;
		
		this.insertComponentNode(parentItem, newTreeItem, mod, mcc,true);

		JComponent jc = (JComponent)mcc.getComponent();

		
		this.registerComponent(jc, presentationLabel);
	}

	@Override
	public void onPresentationObjectRemoved(SheetContext model, int slideIndex, ISolidObject ca){
		
		if(model==null||ca==null)
			return;
		
		DoorData so = model.getRefSet();
		Document2 spreadsheet = so.getData();
		
		DocumentController documentItem = (DocumentController) documentStates
		.get(spreadsheet);
		if(documentItem==null)
			return;
		
		// The removal passes the slide key as the sheet index, so the key in componentMap matches
		// the one used when the item is added.
		registerNode(findSlideObject(so.getData(),so.getId()*1000+slideIndex,ca.getObjectID()),so.getId()*1000+slideIndex,ca.getObjectID(),so);
		
	}
	

	@Override
	public void onControlRemoved(AppContext2 cd, int sheetIndex, int objectID){

		DoorData sso = cd.getControl().getBook().getSheet(sheetIndex);

		registerNode(findChildByCode(cd,sheetIndex,objectID),sheetIndex,objectID,sso);
	}


	private void registerNode(MacroTreeNode item,int sheetIndex,int objectID,DoorData sso){
		// A null item means no node was found, and nothing is removed.
		if (item == null)
			return;

		BeanHolder beanItem = (BeanHolder) item.getUserObject();

		Document2 document = sso.getData();
		
		// keep the holder so that a control added again under the same key reuses it
		componentMap.put(document.getName()+"S"+sheetIndex+"C"+objectID, beanItem);
		
		DocumentController controller = (DocumentController) documentStates
				.get(document);


		// The controller must exist for the document. Detaching happens before listeners hear
		// event 2, and before the node and editor window go.
		controller.detachControl(sheetIndex,objectID,sso);

		Object[] pool = new Object[]{beanItem};

		fireEvent(2,pool);

		removeNodeComponent(document.getContext(), beanItem);
		MacroDocument module = beanItem.getMacroDocument();
		
		DesktopSupport.closeMacro(module);

		module.detachUndo();

		// The module window is kept in childNodes after its editor is closed.
		this.childNodes.add(module.getWindow());
		
		// The entry is removed, then updated with null, so listeners see the module leave under
		// its name.
		super.removeEntry(module.getName(), module);
		
		super.updateEntry(module.getName(), module, null);
		
		selectAfterRemoval(controller, item);
	}

	
	private void selectAfterRemoval(DocumentController controller, MacroTreeNode item) {
	    // The fallback node is taken before removal. It is used only when no selectable node is
	    // found for the active document.
	    DefaultMutableTreeNode sequentialNode = item.getPreviousSibling();
	    if (sequentialNode == null)
	      sequentialNode = (DefaultMutableTreeNode)item.getParent(); 
	    this.treeModel.removeNodeFromParent(item);
	    // Selection is moved only when the project is unprotected or has been unlocked. Otherwise,
	    // nothing is selected after removal.
	    if (!controller.getProject().isProtected() || controller.isUnlocked()) {
	      MacroTreeNode newItemToSelect = findSelectableNode(FrameLayout.getActiveDocument());
	      if (newItemToSelect != null) {
	        if (newItemToSelect
	          .getUserObject() != null && newItemToSelect
	          .getUserObject() instanceof FormModelRef) {
	          TreePath[] paths = getSelectionPaths((FormModelRef)newItemToSelect.getUserObject());
	          if (paths != null) {
	            this.selectionModel.setSelectionPaths(paths);
	          } else {
	            this.selectionModel.setSelectionPath(new TreePath(newItemToSelect.getPath()));
	          } 
	        } else {
	          this.selectionModel.setSelectionPath(new TreePath(newItemToSelect.getPath()));
	        } 
	      } else if (sequentialNode != null) {
	        this.selectionModel.setSelectionPath(new TreePath(sequentialNode.getPath()));
	      } 
	    } 
	  }
	@Override
	public void onObjectDeleted(SheetModel2 so, ISolidObject ca){
		if(so==null || ca==null)
			return;
		
		Document2 document = so.getData();
		
		AppContext2 cd = document.getContext();
		
		int sheetIndex = so.getId();
		
		onControlRemoved(cd, sheetIndex, ca.getObjectID());
	}
	
	private String nextName(String oldName) {

		String numberStr = oldName;
		String constantStr = oldName;
		Integer number;
		String newName = "";
		int i;

		i = oldName.length() - 1;
		// The loop scans trailing digits from the end, but stops before index 0, so the first
		// character is never counted as a digit.
		while (i > 0) {
			char c = oldName.charAt(i);
			if (!(c >= '0' && c <= '9')) {
				break;
			}

			i--;

		}

		// get the name before the number
		constantStr = (i + 1 > oldName.length() - 1) ? oldName : oldName
				.substring(0, i + 1);

		// get the number as string
		numberStr = (i + 1 > oldName.length() - 1) ? "" : oldName
				.substring(i + 1);

		// "Label3" gives "Label4". A name with no trailing digits gets "1" appended, so "Label"
		// gives "Label1". A run of digits too long for an int also falls back to adding "1".
		try {
			number = Integer.parseInt(numberStr);
			
			newName = constantStr + (new Integer(number.intValue() + 1).toString());
		} catch (Exception e) {
			newName = constantStr + "1";
		}
		return newName;

	}
	
	/**
	 * 文档节点集合
	 */
	private HashMap docNodes;

	private HashMap nodesByDoc;

	protected HashMap formNodes;

	protected HashMap componentNodes;

	/** Removed component holders keyed by document name, sheet and object id. */
	protected HashMap componentMap;

	private HashMap nodeByName;

	protected HashMap docTable;
	
}
