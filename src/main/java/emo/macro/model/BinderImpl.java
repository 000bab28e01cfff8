/*
 * Keeps a Swing tree model of macro projects in step with the open documents: a supported document
 * gets a type 1 node whose group children hold its sheets, word-processor parts, presentation
 * slides, user forms, modules and class modules, with embedded controls under them. Document,
 * sheet and control events arrive through the listener methods, which look up the document's
 * DocumentController in documentStates, change it, and then insert, relabel or remove nodes
 * through treeModel so the tree views are notified. Lookups walk down from a document node by node
 * type and user object, while maps such as formNodes, componentNodes and docTable give direct
 * access to each document's group nodes. The same object records macros by appending generated
 * statements to the current macro in activeDoc's controller. It also forwards editor style, zoom
 * and bounds settings to NodeLookup, DocHandler and BoundsStore, which initHandlers creates in the
 * constructor before buildTree runs.
 */
package emo.macro.model;

import app.desktop.FrameLayout;
import static app.desktop.AppContext2.getMainFrame;
import static app.desktop.AppContext2.release;
import app.macro.edit.track.ChangeTracker;
import app.macro.run.MacroState;
import app.shape.draw.ShapeUtil;
import app.view.control.VbaConstants;
import app.view.layout.DrawObject;
import app.view.layout.SheetContext;
import app.doc.model.DocumentModel;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.eiobeans.com.MacroComponentContainer;
import emo.file.print.PrintController;
import emo.file.print.PrintSettings;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import app.desktop.script.ScriptPaths;
import app.macro.ide.core.MacroFileTypes;
import game.commonkit.ColorUtil;
import emo.system.AppContext2;
import java.awt.Color;
import java.awt.Font;
import java.net.URL;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import emo.system.ControlSystem;
import app.ide.editor.code.CodeView;
import app.script.engine.editor.MacroEditor;
import app.macro.props.PropertyTabbedPane;
import app.ide.editor.registry.TreeRegistry;
import app.desktop.ActiveDocument2;
import app.ide.main.IdeManager;
import app.desktop.MainFrame;
import app.macro.run.MacroNodeHolder;
import app.sheet.picture.control.RefPictureManager;
import emo.macro.modules.form.FormDesignController;
import emo.macro.modules.form.FormDesignView;
import emo.system.ErrorLog;
import java.lang.reflect.Method;
import javax.swing.JEditorPane;
import app.script.engine.compile.MacroPaths;
import app.script.log.util.MacroLogUtil;
import app.editor.input.DocumentViewUtils;
import game.commonkit.SheetUtils;
import emo.macro.modules.form.ComponentBounds;
import emo.macro.modules.form.Layer;
import emo.system.MessageBox;
import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.Set;
import java.util.Stack;
import app.desktop.edit.undo.BoundsEdit;
import app.desktop.edit.undo.ReparentEdit;
import app.macro.run.MacroFormWindow;
import app.macro.util.StringUtils2;
import app.macro.support.CacheKey;
import app.macro.support.MacroNotFoundException;
import app.macro.support.record.ActionLogger;
import emo.eiobeans.EIOOptionButton;

import java.beans.EventSetDescriptor;
import javax.swing.JRadioButton;
import app.core.desktop.AppRegistry;
import emo.eiobeans.IBean;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.io.InputStream;
import java.util.Iterator;
import javax.swing.JLayeredPane;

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
//   public void removeMacro(MacroDocument macroDoc)
//   public void addBeanAfter(Object first, Object second)
//   public void addEventHandler(FormModelRef formRef, String name, Object first, Object second, String label, boolean enabled)
//   public void registerEvent(EventSetDescriptor descriptor, Method method)
//   public HashMap getDocumentStates()
//   protected void registerComponent(JComponent component, String label)
//   by name only: attachUndoState, applySelection, findSelectableNode, createForm, isStillOpen,
//   isClosing, getOrCreateState, collectItems, getSelectionPaths,
//   canAddDocument, removeNodeComponent
/**
 * 维护宏项目树（文档、模块、表单及可计算控件节点）的类
 */
/**
 * 宏资源树绑定核心类
 * 管理宏、文档和UI组件之间的绑定关系
 */
public class BinderImpl extends MacroEventHub implements
		TreeSelectionListener, PropertyChangeListener, MacroController,
		MacroChangeListener2, MacroRecorder, VbaConstants {

	/**
	 * Opaque values handed in through setEditorObject and setEditorTarget and returned unchanged
	 * by the matching getters; dispose sets both to null.
	 */
	private Object editorObject;
	private Object editorTarget;
	/**尺寸*/
	private Dimension panelSize;
	/**是否被修改*/
	private boolean modified;
	/**
	 * setDragPoint moves the previous start into dragEnd before storing the new point, so after
	 * calls with (10, 20) and then (30, 40) dragStart is (30, 40) and dragEnd is (10, 20).
	 */
	private Point dragStart;
	private Point dragEnd;

	/**
	 * Resource path of the class-module template; getTemplateStream opens the same path, written
	 * there as a literal.
	 */
	final String templatePath = "/g/a1/a/l/JavaClass.template";

	/*
	 *变量放在transient关键字类型前面是为了该对象需要做序列化处理的时候
	 *类中相应变量不会被写入到流中.在反序列化得到类的实例时,被transient修饰的变量将要初始化
	 */
	private transient String componentKind = "";

	protected static HashMap sharedTable = new HashMap();

	/**
	 * 启用标记
	 */
	public static boolean enabled = true;

	/**
	 * Recorder state holding the element code of the last recorded action: recordMove and
	 * recordText compare the next code with it to decide whether to replace the previous
	 * statement, recordCommand leaves it at 1000 so the following text starts a fresh buffer, and
	 * runMacro resets it to -1.
	 */
	public int selectedIndex = -1;

	/**
	 * Flag stored by setAutoRecord and reported back by isAutoRecord.
	 */
	private boolean autoRecord;

	/** 执行宏前清空的字符缓冲 */
	private StringBuffer logBuffer = new StringBuffer();

	/**
	 * Move count summed over consecutive recordMove calls with the same element and unit, written
	 * into the regenerated statement.
	 */
	private int counter;

	/**
	 * Unit name that ActionLogger gave for the last recorded move; recordMove merges a move with
	 * the previous one only when the unit is the same.
	 */
	private String lastMessage = "";

	/**
	 * Print controller stored by setPrintController and returned by getPrintController; the
	 * PrintSettings object lives separately in printHelper.
	 */
	private PrintController printSettings;

	/**
	 * Kind string passed to registerComponent for sheet controls; propertyChange compares
	 * componentKind with the same literal and maps it to lookup kind 0.
	 */
	private final String spreadsheetType="Spreadsheet";

	/**
	 * Kind passed to registerComponent for word-processor controls, mapped to lookup kind 1 in
	 * propertyChange.
	 */
	private final String wordprocessorLabel="Wordprocessor";
	/**
	 * Kind passed to registerComponent for presentation controls, mapped to lookup kind 2 in
	 * propertyChange.
	 */
	private final String presentationLabel="Presentation";

	/** 项目树中的节点数据 */
	private MacroTreeNode rootNode;

	/** 树形模型 */
	protected DefaultTreeModel treeModel;

	/** 选择模型 */
	private DefaultTreeSelectionModel selectionModel;

	private boolean updating;

	/**
	 * Path handed out by getSelectionPath; dispose sets it to null.
	 */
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
	
	/** 上一个宏对象 */
	private MacroBinding previousItem;
	
	/**
	 * Selected form controls; when a holder is not cached and this is non-null, bindEvent and
	 * unbindEvent act on element 0 through the current form, and canRename asks the controller to
	 * check the bean name rather than module and form names.
	 */
	private MacroBean[] macroBeans;
	
	private MacroBean[] macroBeanCopies;
	
	/**
	 * Index given to the controller when events of the cached holder are bound or unbound; it is
	 * replaced by the holder's own code when that holder sits under a presentation slide.
	 */
	private int pendingIndex = -1;
	
	private TreePath lastSelection;
	
	/**
	 * Static one-element cache of the control holder that event binding targets next;
	 * setCachedBean, bindSheetEvent and bindObjectEvent fill it, and while it is non-null
	 * bindEvent, bindEventTo and unbindEvent go to the controller instead of the current form.
	 */
	private static BeanHolder[] cachedBeans;
	
	/**
	 * Name of the macro that recording appends to; recordCommand, recordMove, recordText and
	 * recordStatement return without writing while it is null.
	 */
	private String currentMacroName;
	
	/**
	 * 当前活动文档
	 */
	private Document2 activeDoc;
	
	/**
	 * Static copy of the constructor's cell argument returned by getActiveSheet; each new instance
	 * and dispose overwrite it for every caller.
	 */
	private static DoorData activeSheet;

	/**
	 * The cell the binder was built with; the same object seeds the NodeLookup, DocHandler and
	 * BoundsStore that initHandlers creates.
	 */
	private DoorData cell;
	
	/**
	 * First element of the constructor's cell array, or null when that array was null or empty.
	 */
	private DoorData firstCell;

	/**
	 * Document controllers in the order they were created.
	 */
	private Vector pendingNodes;

	/**
	 * Document states keyed by document handle.
	 */
	protected HashMap documentStates;
	
	/**
	 * Static general settings such as auto-save, zoom and ruler; initHandlers replaces it on each
	 * construction, and getGeneralSettings builds a fresh DocHandler while it is null.
	 */
	private static DocHandler docHandler;


	/**
	 * Static style, font and colour settings; initHandlers replaces it, and getStyleSettings and
	 * getStyleSettingsFor return a new NodeLookup on settings group 10 while it is null.
	 */
	private static NodeLookup moduleRegistry;
	
	/**
	 * 用于维护宏绑定界面的显示尺寸
	 */
	private static BoundsStore boundsStore;

	/**
	 * 当前已获得焦点的对象，这个对象可以是文档、模块、新建的宏、录制宏或可计算控件实例等
	 */
	protected Object focusedObject;

	/**
	 * Tree nodes keyed by data object.
	 */
	private HashMap dataNodes;
	
	/**
	 * Keys made by loadNode from the document id followed by the tag, for example id "7" and tag 3
	 * give "73", each mapped to null.
	 */
	private HashMap cellNodes = new HashMap();

	/**
	 * Per-document answer for hasFormNode; setHasFormNode keeps the first value given for a
	 * document and ignores later ones, and a document without an entry reads as true.
	 */
	private HashMap formNodeIndex=new HashMap();

	/**
	 * registerNode appends the editor window of each removed control's module here, and
	 * getChildNodes hands the vector out.
	 */
	protected Vector childNodes;

	/**
	 * Saved macro tree paths.
	 */
	protected Vector editListeners;


	private static final int KIND_CELL = 2;
	private static final int KIND_DOCUMENT = 0;
	private static final int KIND_ROOT = 1;
	private static final int KIND_RANGE = 2;
	/**
	 * 脏文档集合
	 */
	private HashMap dirtyDocs = new HashMap();
	/**
	 * Receives the old and new document titles from onDocumentRenamed once the tree and modules
	 * carry the new title.
	 */
	private ChangeTracker changeTracker = new ChangeTracker();
	/**
	 * 记录当前的打印选项
	 */
	private PrintSettings printHelper;

	private HashMap lookupTable;
	
	/**
	 * Label given to word-processor binding nodes in addWordprocessorNodes when the controller
	 * reports the document as dirty.
	 */
	public String documentModuleName="ThisDocument";
	/**
	 * Name and label of the workbook node that addSpreadsheetNodes puts first under the
	 * spreadsheet root when the workbook module option is on.
	 */
	public String defaultDocName="ThisWorkbook";

	/**
	 * Per-document map from property name to a Long value, filled by setDocumentProperty and
	 * handed back whole by getDocumentProperties.
	 */
	private HashMap documentProperties=new HashMap();

	/** View handles of modules whose document has no project yet, by document, then module name. */
	private HashMap moduleViews = new HashMap();
	
	public BinderImpl(AppContext2 app,DoorData cell,DoorData[] cells, UndoRedoManager manager) {
		// All node maps are created before initHandlers and buildTree, because the tree-building
		// helpers fill them as they add each document's group nodes.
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

		// The settings handlers must exist before the tree is built; they are static, so this also
		// replaces them for any older instance.
		initHandlers(cell);

		activeSheet = cell;

		pendingNodes = new Vector();

		if(documentStates==null)
			documentStates = new HashMap();
		// The removal and tree-building handlers read the controllers as projectMap and projects.
		projectMap = documentStates;
		projects = pendingNodes;
		
		// Each cell yields one DocumentController: its document gets an undo listener through
		// attachUndoState, and the controller is stored both by document and at the same position
		// in pendingNodes, whose order buildTree follows when adding document nodes.
		if (cells != null && cells.length > 0) {
			// The first cell's document becomes currentDoc, which getDoc returns to the rename,
			// property and project methods.
			currentDoc = cells[0].getBinder();
			for (int i = 0; i < cells.length; i++) {
				DocumentController controller = new DocumentController(
						cells[i]);
				Document2 doc = controller.getDocument();
				attachUndoState(doc);
				documentStates.put(doc, controller);
				pendingNodes.add(i, controller);
			}
		}

		// buildTree creates rootNode, so the tree model below can only wrap it afterwards;
		// buildTree uses plain add, as no model exists yet.
		buildTree(app);

		treeModel = new DefaultTreeModel(rootNode);
		selectionModel = new DefaultTreeSelectionModel();
		// The selection listener only copies the lead path into leadPath.
		selectionModel.addTreeSelectionListener(this);

		// 给MacroState设置Model
		MacroState.setTreeModel(treeModel);
		MacroState.setSelectionModel(selectionModel);	
		

		if (cells != null && cells.length>0) {
			firstCell = cells[0];
		}
		
		// Controllers are initialised only after the tree and its models exist; the order follows
		// the HashMap's values, not the order of the cells.
		Object[] states = documentStates.values().toArray();
		
		for (int i = 0; i < states.length; i++) {
			((DocumentController)states[i]).init();
		}

	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {

		// Only the new lead path is kept; the rest of the selection change is ignored here.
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

		// moduleRegistry, docHandler and boundsStore are static fields, so the last BinderImpl
		// constructed decides the settings that every caller of the style and settings getters
		// sees.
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

		// The root's module always comes first in the result.
		MacroObjectBean beanObject = (MacroObjectBean)rootNode.getUserObject();

		names.addElement(beanObject.getModule());
		
		// depthFirstEnumeration visits children before their parent, so items under a document
		// node are gathered into re2 before the document node itself is reached.
		childNodes = rootNode.depthFirstEnumeration();

		while(childNodes.hasMoreElements()){
			node = (MacroTreeNode)childNodes.nextElement();
			
			// At a type 1 node its module is appended, then the items gathered since the previous
			// type 1 node, and the buffer starts over; for a document A whose module node holds M
			// the result gains A's module followed by M.
			if(node.getType()==1){
				names.addElement(((MacroObjectBean)node.getUserObject()).getModule());
				for(int i=0;i<re2.size();i++)
					names.addElement(re2.get(i));
				re2 = new Vector();
				
				// The flag makes the next check skip collectItems for the type 1 node itself,
				// whose module was just added.
				old = true;
			}
			if(old){
				old = false;
				continue;
			}
			// Objects gathered after the last type 1 node in visiting order stay in re2 and do not
			// reach the result.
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
		// Only the root's direct children are examined, matched by identity of the document in
		// their MacroObjectBean; children with a null or other user object are skipped, and nested
		// type 1 nodes, such as a workbook node under a spreadsheet root, are never found here.
		MacroTreeNode currentNode = null;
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
		// Each call creates a new user form with a null server id under the current document's
		// form root through createUserForm, rather than returning an existing one.
		if (currentDoc == null){
			return null;
		}
		
		return createUserForm(currentDoc, null);
	}

	/**
	 * create userform
	 */
	@Override
	public final void renameActive(String name) {
		// Without a current document nothing is created; otherwise createForm adds a class-module
		// attribute of the given name under the class-module root kept in docTable.
		if (currentDoc == null){
			return;
		}
		createForm(currentDoc, name);
	}

	@Override
	public void onDocumentRenamed(Document2 doc) {
		
		// Documents without a controller have no subtree to rename.
		if (!documentStates.containsKey(doc)){
			return;
		}

		// Documents the application does not support never get a tree node, so there is nothing to
		// update.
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

		// The project name comes from the controller, while the part in parentheses is the
		// document's current title.
		String newName = controller.macroInfo.getName();
		
		String documentName = doc.getTitle();
		String oldNodeName = node.getName();
		// The old title is read from between the first "(" and the first ")" of the node label; a
		// label "Project(Book1)" yields "Book1", which changeTracker receives at the end.
		String oldDocName = oldNodeName.substring(oldNodeName.indexOf("(")+1, oldNodeName.indexOf(")"));
		// The label is rebuilt as project name plus title in parentheses, and nodeChanged lets the
		// views repaint it.
		node.setName(newName+"("+documentName+")");// 替换原有节点名称
		treeModel.nodeChanged(node);
		
		Object obj = node.getUserObject();
		if (obj instanceof MacroObjectBean) {
			
			MacroObjectBean docBean = (MacroObjectBean)obj;

			// The module behind the document node takes the new title as its display name.
			docBean.getModule().setDisplayName(documentName);
		}

		// Every form, module, dialog and control module of the controller is told the new document
		// name, so their code and editors refer to the renamed document.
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
		
		// Dialogs are also rebuilt from their own name and the new title through updateDialog.
		Object[] dialogs = controller.getDialogs().values().toArray();
		
		for (int i = 0; i < dialogs.length; i++) {
			MacroAttribute dialog = (MacroAttribute)dialogs[i];
			dialog.setDocumentName(documentName);
			dialog.updateDialog(dialog.getDialogName(),doc.getTitle());
		}

		// 改变文档下的的工作表下的组件名称。
		Object[] comps = controller.getComponents();
		for (int i = 0; i < comps.length; i++) {
			BeanHolder compTreeItem = (BeanHolder)comps[i];
			MacroDocument macroObj;
			
			// Control entries with no holder or no owning module are skipped.
			if(compTreeItem==null )
				continue;
			else if(compTreeItem.getOwner()==null)
				continue;
			else
				macroObj = compTreeItem.getOwner();
			
			macroObj.setDocumentName(documentName);
		}

		// The document node is fetched again; it is the node found above unless the tree changed
		// in between.
		MacroTreeNode docNode = this.findNodeFor(doc);
		if (docNode == null){
			return;
		}
		
		MacroObjectBean obj2 = (MacroObjectBean) docNode.getUserObject();
		// Workbook and sheet nodes under the spreadsheet root carry their own modules, which get
		// the new name too; a document without a spreadsheet root skips this step.
		MacroTreeNode docnode = this.getSpreadsheetNode(doc);// 找到表格子节点
		if (docnode != null)
		{
			int childCount = docnode.getChildCount();
			for (int i = 0; i < childCount; i++) {
				if(((DefaultMutableTreeNode)docnode.getChildAt(i)).getUserObject() instanceof MacroObjectBean)
				{
					MacroObjectBean beans = (MacroObjectBean)((DefaultMutableTreeNode)docnode.getChildAt(i)).getUserObject();
					beans.getModule().setDocumentName(documentName);
				}
			}
		}
		
		obj2.getModule().setDocumentName(documentName);

	    // Listeners learn of the rename through the "rename" text event after the tree and the
	    // modules are updated.
	    this.fireDocumentText(doc, "rename");
		changeTracker.rename(oldDocName,documentName);
	    
	}

	@Override
	public void addNodeForSheet(Document2 doc, SheetModel2 so, String name) {
		if (!documentStates.containsKey(doc)){
			return;
		}

		// createNamed gives the part object for the name; its size() value becomes the new node's
		// Integer user object, the number later lookups compare against.
		DoorData items = doc.createNamed(name);
		
		MacroTreeNode parentItem = this.findChildForPart(doc, so);/* 找到sheetNode */

		// Type 5 is the node kind that findFormNode, findFormNodeById and findFormNodeForPart look
		// for.
		MacroTreeNode formitem = new MacroTreeNode(5, name,
				new Integer(items.size()));

		// When no sheet node matches, insertChild does nothing, so the name is not shown in the
		// tree.
		insertChild(parentItem, formitem);
	}

	@Override
	public void onNamedValueChanged(Document2 doc, String name) {
		if (!documentStates.containsKey(doc)){
			return;
		}

		// docNodes holds the word-processor root of each document, so the new type 5 node is
		// appended there; a document without that root gets no node.
		DoorData t = doc.createNamed(name);
		MacroTreeNode item = (MacroTreeNode) docNodes.get(doc);
		MacroTreeNode macroItem = new MacroTreeNode(5, name,
				new Integer(t.size()));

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

		DoorData items = doc.createNamed(oldName);

		// Only a type 5 node under the word-processor root, or an Integer node hung under a sheet,
		// can match; without one the rename is ignored.
		MacroTreeNode node = findFormNode(items);
		if (node == null){
			return;
		}
		// After relabelling, each control holder under the node learns the new sheet name.
		renameNode(node, newName);
		int childCount = node.getChildCount();
		for (int i = 0; i < childCount; i++) {
			Object obj = ((DefaultMutableTreeNode) node.getChildAt(i))
					.getUserObject();
			if (obj instanceof BeanHolder) {
				((BeanHolder) obj).setSheetName(newName);
			}
		}
	}

	private void renameNode(MacroTreeNode node, String newName) {

		// A null node is ignored, so callers can pass lookup results straight in.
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

		// The part object for the name supplies both the node lookup and the index used to remove
		// each control binding from the controller.
		DoorData t = doc.createNamed(name);
		MacroTreeNode formNode = findFormNode(t);

		if(formNode==null){
			return;
		}

		// Controls are unbound from the controller before the node goes, using the part's size()
		// value as the index and each holder's object id.
		int childCount = formNode.getChildCount();
		DocumentController controller = (DocumentController) documentStates
		.get(doc);
		for (int i = 0; i < childCount; i++) {
			Object obj = ((DefaultMutableTreeNode) formNode.getChildAt(i))
			.getUserObject();
			if (obj instanceof BeanHolder) {
				BeanHolder MacroTreeItem = (BeanHolder) obj;
				controller
				.removeBean(t.size(), MacroTreeItem.getObjectId());

			}
		}

		// Removing the node also moves the selection to a neighbour and brings the frame forward.
		this.removeNodeAndRefocus(doc, formNode);

	}

	/**
	 * 删除节点并刷新Macro tree
	 */
	private void removeNodeAndRefocus(Document2 doc, MacroTreeNode node) {

		// The property table is created first when the editor is open, so the later selection
		// change has a table to show.
		refreshEditor(doc.getContext());

		// While the document is closing and no longer open, the tree is left alone, as its whole
		// subtree is about to go.
		if (isClosing(doc)
				&& !isStillOpen(doc))
			return;

		// The previous sibling, or else the parent, must be taken before removal, since a detached
		// node has neither.
		DefaultMutableTreeNode sequentialNode = node.getPreviousSibling();
		if (sequentialNode == null)
			sequentialNode = (DefaultMutableTreeNode)node.getParent();

		// Removing through the model, not the node, notifies the tree views.
		treeModel.removeNodeFromParent(node);

		// The neighbour is selected so the tree keeps a selection after the deletion;
		// applySelection then sets the same path without scrolling.
		TreePath connectionList = new TreePath(sequentialNode.getPath());
		selectionModel.setSelectionPath(connectionList);

		applySelection(null, connectionList);

		FrameLayout.refresh(doc.getContext()); 

		// Saved paths that run through the removed node are dropped.
		removeFromSelectionPaths(node);

		Frame window = doc.getContext().getFrame();

		int state = window.getState();
		// A minimised frame is restored before toFront, so the user sees the updated tree.
		if (state == Frame.ICONIFIED) {
			window.setState(Frame.NORMAL);
		}
		
		window.toFront();
	}

	@Override
	public void onNamedItemAdded(Document2 doc, String name) {

		// Unlike the sheet variant, documentStates is not checked; findPresentationNode gives null
		// for an unknown document and insertChild then does nothing.
		DoorData t = doc.createNamed(name);
		MacroTreeNode item = findPresentationNode(doc);
		// Type 7 nodes hold the part's size() as their Integer, the number findPresentationItem
		// and findPresentationChildById compare.
		MacroTreeNode macroItem = new MacroTreeNode(7,
				name, new Integer(t.size()));

		insertChild(item, macroItem);

	}

	/**
	 * 在Macro tree中增加子节点,如工作表、窗体、模块节点、子节点
	 */
	private void insertChild(MacroTreeNode parent, MacroTreeNode child) {
		// A null parent or child is ignored, which lets callers pass lookup results straight
		// through.
		if (parent == null || child == null) {
			return;
		}
		// The child is appended after the existing children, through the model so views are
		// notified.
		treeModel.insertNodeInto(child, parent, parent.getChildCount());
	}

	private void insertBeforeLast(MacroTreeNode parent, MacroTreeNode child) {
		if (parent == null || child == null) {
			return;
		}
		
		// The index is one before the end so the last child stays last: with 4 children the new
		// node goes to index 3, with none it goes to 0.
		int size = parent.getChildCount();
		int index = size>0?size-1:size;
		treeModel.insertNodeInto(child, parent, index);
	}

	@Override
	public void addNodeWithSheet(Document2 doc, SheetModel2 so, String name) {

		// Same as addNodeForSheet but the new node is a type 7 presentation node, and
		// documentStates is not checked first.
		DoorData t = doc.createNamed(name);
		MacroTreeNode parent = findChildForPart(doc, so);
		MacroTreeNode item = new MacroTreeNode(7, name,
				new Integer(t.size()));

		insertChild(parent, item);

	}

	@Override
	public void onItemRemoved(Document2 doc, String name) {
		if (!documentStates.containsKey(doc)){
			return;
		}

		// The presentation node for the name is found through findPresentationItem, which also
		// searches Integer nodes hung under sheets.
		DoorData model = doc.createNamed(name);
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
				
				// The drawing object of the control's sheet gives the slide code; holders whose
				// sheet has no drawing object are skipped.
				DrawObject view = ShapeUtil.getDocumentFromSheet(MacroTreeItem.getSource().getOwner().getSheet()).getDrawObject();
				
				if(view==null)
					continue;
				
				// The key combines part and slide as size times 1000 plus slide code: size 3 and
				// code 7 give 3007, the same form of key onPresentationObjectAdded builds.
				int slideIndex2 = model.size()*1000+view.getObjectCode();
				
				// Each control binding is removed from the controller under that slide key before
				// the presentation node itself is removed.
				documentStateItem.removeBean(slideIndex2,MacroTreeItem.getObjectId());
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
		// Paths that run through the node are collected first and removed afterwards, so the
		// vector is not changed while it is being indexed.
		for (i = 0; i < editListeners.size(); i++) {
			TreePath copyPath1 = (TreePath) editListeners.get(i);
			// The walk follows getParent from the path's last node up to the root, so a saved path
			// to any descendant of the node matches too.
			for (MacroTreeNode copyNode = (MacroTreeNode) copyPath1.getLastPathComponent(); copyNode != null; copyNode = (MacroTreeNode) copyNode
					.getParent()) {
				if (copyNode == node) {
					copyPath.add(copyPath1);
					break;
				}
			}
		}

		for (i = 0; i < copyPath.size(); i++)
			editListeners.remove(copyPath.get(i));
	}

	/**
	 * 添加或者更新宏节点
	 */
	public void onValueEdited(DoorData taskPanel) {
		// The controller is found by the part's document; parts of documents without a controller
		// are ignored.
		DocumentController item = (DocumentController) getDocumentControllers().get(
				taskPanel.getBinder());

		Document2 doc = taskPanel.getBinder();

		if (item != null) {
			// The controller updates its bindings first, so the node helpers below read the new
			// binding map.
			item.update(taskPanel);

			// The part's size() value picks which node to refill: 12 adds field nodes to the
			// sheet's node, 200005 adds bean nodes to the word-processor part, and 400000123,
			// divided by 1000 to 400000, adds bean nodes to the slide.
			int id = taskPanel.size();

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

		// The part object fetched with the fixed code 600004 is pointed at the document and
		// becomes the new controller's data.
		DoorData pn = doc.getObject(600004);
		pn.setData(doc);

		DocumentController controller = new DocumentController(pn);

		// The controller is stored in order and by document before the node is built, because
		// addFieldNodes, addBeanNodes and addFormControls look it up in documentStates.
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

		// Sheet nodes are tried first, then word-processor parts, then presentation slides whose
		// number equals the index divided by 1000; when none exists the name counts as free.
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
		
		// Only direct children of type 15, the control nodes, are compared; nested nodes and other
		// kinds are ignored.
		for (Enumeration enum_ = formNode.children(); enum_.hasMoreElements();) {
			MacroTreeNode child = (MacroTreeNode) enum_.nextElement();
			if (child.getType() == 15) {
				
				// A control whose component is null or unnamed never blocks the name, and the
				// comparison is case-sensitive.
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

		// Keeping the same name is accepted before the controller is consulted.
		if (oldName != null && oldName.equals(newName)) {
			return true;
		}
		DocumentController context = (DocumentController) documentStates
				.get(doc);

		// Without selected form controls the check concerns the current item: a form must pass
		// both the form and the item check, while attributes and other items only need
		// canRenameItem.
		if (macroBeans == null) {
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

			// With form controls selected, the current item is taken as the form that owns them
			// and the controller checks the bean name.
			return (context.canRenameBean((FormModelRef)currentItem,oldName,newName) );
		}

	}

	@Override
	public void onComponentAdded(SheetModel2 sm, int objectID,
			MacroComponentContainer mcc) {

		Document2 doc = sm.getBinder();
		BeanHolder newTreeItem =  null;

		// The key joins document title, sheet index and object id, for example "Book1S2C17";
		// registerNode parks a removed control's holder under it, so adding the control again
		// reuses that holder and its module.
		if(componentMap.containsKey(doc.getTitle()+"S"+sm.getIndex()+"C"+objectID))
		{
			newTreeItem = (BeanHolder)componentMap.get(doc.getTitle()+"S"+sm.getIndex()+"C"+objectID);
		}
		else
		{
			// Otherwise a new ComponentItem wraps the container for this sheet and object id.
			newTreeItem = new ComponentItem(doc.getContext(), sm, objectID, mcc);
		}
		
		
		MacroTreeNode parentItem = this.findChildForPart(sm.getBinder(), sm);

		// The node goes under the sheet's node; when the sheet has no node the holder is not shown
		// and its parent name and container are not set.
		insertComponentNode(parentItem, newTreeItem, sm, mcc,false);

		JComponent jc = (JComponent)mcc.getComponent2();

		// The component is watched for property changes, so a rename in the sheet reaches the tree
		// label.
		this.registerComponent(jc, spreadsheetType);

	}
	
	private void insertComponentNode(MacroTreeNode parentItem,
			BeanHolder newTreeItem, DoorData so, MacroComponentContainer mcc,boolean slideItem) {
		
		if(parentItem==null)
			return;
		
		// The label comes from the document's controller, fetched through getOrCreateState, which
		// first adds the document to the tree when it is supported and not yet known.
		String value = getOrCreateState(so.getBinder().getObject(600004)).createComponentName(so, newTreeItem,slideItem);
		
		MacroTreeNode item = new MacroTreeNode(15,
				value, newTreeItem);

		// Appended through the model so views show it; type 15 marks control nodes for the lookups
		// and for isNameAvailable.
		treeModel.insertNodeInto(item, parentItem, parentItem.getChildCount());

		// The holder learns the label of its parent node and the container it belongs to.
		newTreeItem.setParentName(parentItem.getName());
		newTreeItem.setContainer(mcc);
		
	}

	
	@Override
	public void onObjectAdded(SheetModel2 o, ISolidObject ca){

		Document2 doc = o.getBinder();

		BeanHolder newTreeItem = null;
		
		if(ca==null||o==null)
			return;
		
		// The object's data pointer is the container of the embedded control.
		MacroComponentContainer mcc = (MacroComponentContainer) ca
		.getDataByPointer();

		
		// As in onComponentAdded, a holder parked under the same title, sheet index and object id
		// key is reused.
		if(componentMap.containsKey(doc.getTitle()+"S"+o.getIndex()+"C"+ca.getObjectID()))
		{
			newTreeItem = (BeanHolder)componentMap.get(doc.getTitle()+"S"+o.getIndex()+"C"+ca.getObjectID());
		}
		else{
			newTreeItem = new ComponentItem(o.getBinder().getContext(), o, ca.getObjectID(),
					mcc);
		}

		MacroTreeNode parentItem = this.findChildForPart(o.getBinder(), o);

		insertComponentNode(parentItem, newTreeItem, o, mcc,false);

		JComponent jc = (JComponent)mcc.getComponent2();

		
		this.registerComponent(jc, spreadsheetType);

	}

	@Override
	public void onObjectCreated(SheetModel2 sheet, ISolidObject ca){
		// Creation and addition of a sheet object are handled alike.
		onObjectAdded(sheet, ca);
	}
	
	@Override
	public void onWordObjectCreated(DocumentModel docModel, ISolidObject ca)
	{
		// Creation and addition of a word-processor object are handled alike.
		this.onWordObjectAdded(docModel, ca);
	}

	@Override
	public void onWordObjectAdded(DocumentModel docModel, ISolidObject ca)
	{
		if (docModel==null||ca==null)
		{
			return;
		}
		
		// The word-processor part that holds the object.
		DoorData mod = docModel.getDocument();
		
		BeanHolder newTreeItem = null;
		
		MacroComponentContainer mcc = (MacroComponentContainer) ca
		.getDataByPointer();
		
		// A new ComponentMacroBean is made each time; no parked holder is looked up for
		// word-processor objects.
		newTreeItem = new ComponentMacroBean(mod.getBinder().getContext(), mod, ca.getObjectID(), mcc);

		// The parent is the type 5 node of this part; if the part has none the new holder is
		// dropped.
		MacroTreeNode parentItem = findFormNodeForPart(mod.getBinder(), mod);

		if(parentItem==null)
			return;
		
		this.insertComponentNode(parentItem, newTreeItem, mod, mcc,false);

		JComponent jc = (JComponent)mcc.getComponent2();

		
		this.registerComponent(jc, this.wordprocessorLabel);
	}
	
	
	
	private void renameDataNode(DoorData so,Object dataObj, String oldName, String newName) {

		
		// The node is found under the part's node by the bean object itself; no node means nothing
		// to rename.
		MacroTreeNode item = findItemNode(so,dataObj);
		
		if(item==null)
			return;
		
		// Both the tree label and the holder's own name change, then the model repaints the node.
		item.setName(newName);
		((BeanHolder) item.getUserObject()).setName(newName);
		treeModel.nodeChanged(item);
		
	}
	
	@Override
	public void onObjectRemoved(DocumentModel docModel, ISolidObject ca)
	{
		if(docModel==null||ca==null)
			return;
		
		DoorData so = docModel.getDocument();
				
		// The node is found by object id under the part's node, and the part's size() value is
		// passed as the index for the parking key and for detaching the control.
		registerNode(findItemByIndex(so,ca.getObjectID()),so.size(),ca.getObjectID(),so);
	}
	
	public void removeNodeFor(DoorData so,BeanHolder beanHolder)
	{
		// Same removal path as onObjectRemoved, driven by a holder instead of a drawing object.
		registerNode(findItemByIndex(so, beanHolder.getObjectId()), so.size(),
				beanHolder.getObjectId(), so);
	}
	
	private void renameNodeFor(Object modelObj, String oldName,
			String newName) {

		// dataNodes maps model objects straight to their nodes; objects without an entry are
		// ignored.
		MacroTreeNode item = (MacroTreeNode)dataNodes.get(modelObj);
		if(item==null)
			return;
		
		item.setName(newName);
		((BeanHolder) item.getUserObject()).setName(newName);
		treeModel.nodeChanged(item);
	}

	@Override
	public void onPresentationObjectCreated(SheetContext model, int slideIndex, ISolidObject ca){
		// Creation and addition of a slide object are handled alike.
		this.onPresentationObjectAdded(model, slideIndex, ca);
	}
	
	@Override
	public void onPresentationObjectAdded(SheetContext model, int slideIndex, ISolidObject ca){
		if (model==null||ca==null)
		{
			return;
		}
		DoorData mod = model.getDocument();
		
		BeanHolder newTreeItem = null;

		// Slide keys combine part and slide as size times 1000 plus slide index: size 4 and slide
		// 2 give 4002.
		int slideIndex2 = mod.size()*1000+slideIndex;
		
		MacroComponentContainer mcc = (MacroComponentContainer) ca
		.getDataByPointer();
		
		// The holder carries that combined key, which hasPresentationNode later divides by 1000 to
		// reach the slide node again.
		newTreeItem = new ComponentMacroBean(mod.getBinder().getContext(),slideIndex2, mod.getBinder(), ca.getObjectID(), mcc);

		// The slide node is the type 7 node whose Integer equals the part's size().
		MacroTreeNode parentItem = findPresentationChildById(mod.getBinder(), mod.size());

		if(parentItem==null)
			return;
		
		// Passes true so the controller knows the control sits on a slide when it builds the
		// label.
		this.insertComponentNode(parentItem, newTreeItem, mod, mcc,true);

		JComponent jc = (JComponent)mcc.getComponent2();

		
		this.registerComponent(jc, presentationLabel);
	}

	@Override
	public void onPresentationObjectRemoved(SheetContext model, int slideIndex, ISolidObject ca){
		
		if(model==null||ca==null)
			return;
		
		DoorData so = model.getDocument();
		Document2 spreadsheet = so.getBinder();
		
		// Documents without a controller have nothing to detach.
		DocumentController documentItem = (DocumentController) documentStates
		.get(spreadsheet);
		if(documentItem==null)
			return;
		
		// The node is searched under the slide numbered by the key divided by 1000, so 4002 looks
		// under slide node 4, and is then matched on the object code.
		registerNode(findSlideObject(so.getBinder(),so.size()*1000+slideIndex,ca.getObjectID()),so.size()*1000+slideIndex,ca.getObjectID(),so);
		
	}
	

	@Override
	public void onControlRemoved(AppContext2 cd, int sheetIndex, int objectID){

		// The sheet is fetched by index from the application's book, and the node is looked for
		// under the sheet node of the application's current document with that index.
		DoorData sso = cd.getApp().getBook().getSheet(sheetIndex);

		registerNode(findChildByCode(cd,sheetIndex,objectID),sheetIndex,objectID,sso);
	}


	private void registerNode(MacroTreeNode item,int sheetIndex,int objectID,DoorData sso){
		// Without a node there is nothing to remove; this covers controls that never got a node.
		if (item == null)
			return;

		BeanHolder beanItem = (BeanHolder) item.getUserObject();

		Document2 document = sso.getBinder();
		
		// keep the holder so that a control added again under the same key reuses it
		componentMap.put(document.getTitle()+"S"+sheetIndex+"C"+objectID, beanItem);
		
		DocumentController controller = (DocumentController) documentStates
				.get(document);


		// The controller drops the control's bindings before listeners and the tree hear of the
		// removal.
		controller.detachControl(sheetIndex,objectID,sso);

		Object[] pool = new Object[]{beanItem};

		// Listeners receive the holder in an items event with code 2.
		fireItemsEvent(2,pool);

		// For option buttons the group, linked cell and sources are cleared; the object then
		// leaves the dialog's draw pane when a main frame exists.
		removeNodeComponent(document.getContext(), beanItem);
		MacroDocument module = beanItem.getOwner();
		
		// The owning module is refreshed and detached from undo before its window is kept in
		// childNodes.
		module.refreshModule();

		module.detachUndo();

		this.childNodes.add(module.getWindow());
		
		// The module's entry is removed by name, then updated with a null value.
		super.removeEntry(module.getName(), module);
		
		super.updateEntry(module.getName(), module, null);
		
		// Last, the node leaves the tree and a new selection is chosen.
		selectAfterRemoval(controller, item);
	}

	
	private void selectAfterRemoval(DocumentController controller, MacroTreeNode item) {
	    // The neighbour is taken before removal, because the detached node has no parent or
	    // siblings.
	    DefaultMutableTreeNode sequentialNode = item.getPreviousSibling();
	    if (sequentialNode == null)
	      sequentialNode = (DefaultMutableTreeNode)item.getParent(); 
	    this.treeModel.removeNodeFromParent(item);
	    // A protected project that is not unlocked gets no new selection.
	    if (!controller.getProject().isProtected() || controller.isUnlocked()) {
	      // The node whose window is the active editor is preferred; for a form its selected
	      // controls are reselected when there are any.
	      MacroTreeNode newItemToSelect = findWorkspaceNode(FrameLayout.getActiveDocument());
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
	        // Without such a node the removed node's neighbour is selected.
	        this.selectionModel.setSelectionPath(new TreePath(sequentialNode.getPath()));
	      } 
	    } 
	  }
	@Override
	public void onObjectDeleted(SheetModel2 so, ISolidObject ca){
		if(so==null || ca==null)
			return;
		
		Document2 document = so.getBinder();
		
		AppContext2 cd = document.getContext();
		
		// The sheet's index and the object's id feed the same removal path as onControlRemoved.
		int sheetIndex = so.getIndex();
		
		onControlRemoved(cd, sheetIndex, ca.getObjectID());
	}
	
	private String nextName(String oldName) {

		String numberStr = oldName;
		String constantStr = oldName;
		Integer number;
		String newName = "";
		int i;

		// Scanning stops at the first non-digit from the end; index 0 is never tested, so the
		// first character always stays in the prefix.
		i = oldName.length() - 1;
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

		// For "Label12" the prefix is "Label" and the number 12, giving "Label13"; for "Label" the
		// number part is empty, parsing fails and the result is "Label1".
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

	/**
	 * Spreadsheet root node of each document, filled by addSpreadsheetNodes and searched by
	 * findBeanNode(MacroDocument) and findFormChildNode.
	 */
	private HashMap nodesByDoc;

	/** 文档-表单节点映射表 */
	protected HashMap formNodes;

	/** 文档-模块节点映射表 */
	protected HashMap componentNodes;

	/** Removed component holders keyed by document name, sheet and object id. */
	protected HashMap componentMap;

	/**
	 * Presentation root node of each document, filled by addPresentationNodes and searched by
	 * findBeanNode(MacroDocument).
	 */
	private HashMap nodeByName;

	/** 存储文档节点的文档表 */
	protected HashMap docTable;
	

    public int lastIndex = -1;

    private StringBuffer macroBuffer = new StringBuffer();

    private PrintController printController;

    private final String wordprocessorName = "Wordprocessor";

    private final String presentationName = "Presentation";

    /**
     * This map and the five after it hold per-document group nodes that removeDocumentNodes
     * disposes and deletes when a document closes.
     */
    protected HashMap formsNodes;

    private HashMap spreadsheetNodes;

    private HashMap wordprocessorNodes;

    private HashMap presentationNodes;

    protected HashMap classNodes;

    protected HashMap moduleNodes;

    /**
     * Control holders keyed by strings that start with a document id; removeDocumentNodes destroys
     * those whose key begins with the closing document's id.
     */
    protected HashMap beanHolders;

    /**
     * Cleared by removeDocument when its document closes.
     */
    protected Document2 currentDocument;

    /**
     * Cleared by removeDocument when its target is the closing document.
     */
    protected MacroBinding binding;

    private int selectedRow = -1;

    private TreePath lastPath;

    private static BeanHolder[] holders;

    private String currentName;

    /**
     * When the closing document is this one, removeDocument hides a side panel and runs an
     * application command before clearing it.
     */
    private Document2 activeDocument;

    private static DoorData currentPart;

    private DoorData sourcePart;

    private DoorData targetPart;

    /**
     * Alias of pendingNodes set in the constructor; buildTree reads the controllers in this order
     * and removeDocument drops the closing one.
     */
    private Vector projects;

    /**
     * Alias of documentStates set in the constructor; removeDocument and the sheet handlers use
     * this name.
     */
    protected HashMap projectMap;

    private static NodeLookup nodeLookup;

    /**
     * Cleared by releaseObject when the object it holds is released.
     */
    protected Object selectedObject;

    private HashMap sheetNameMap = new HashMap();

    private HashMap nodeValueMap = new HashMap();

    protected Vector pendingFiles;

    protected Vector controllers;

    private static final int DEFAULT_MODE = 2;

    private static final int MODE_NONE = 0;

    private static final int MODE_ADD = 1;

    private static final int MODE_REMOVE = 2;

    /**
     * Per-document entries dropped by removeDocument along with those of treeRegistry.
     */
    private HashMap listenerMap = new HashMap();

    private TreeRegistry treeRegistry = new TreeRegistry();

    /**
     * Document to MacroEventHandler, made on demand by attachUndoState and set to null when the
     * last project closes.
     */
    private HashMap undoHandlers;

    public String thisDocumentName = "ThisDocument";

    public String thisWorkbookName = "ThisWorkbook";

    /**
     * Per-document entries removed first thing when a document closes, even for documents the tree
     * never shows.
     */
    private HashMap panelMap = new HashMap();

    // Renames the bean through reflection and refreshes the property pane
    private void renameObject(BeanHolder holder, String name) {
        try {
            // setName is invoked on the bean, then setText, and each succeeding call also updates
            // the matching attribute; Class.getMethod throws rather than returning null, so a bean
            // without setText stops at that lookup and skips the refresh.
            Method method1 = holder.getBean().getClass().getMethod("setName",
                    new Class[]{String.class});
            if (method1 != null) {
                // The application is taken from the holder's owning module before the bean
                // changes.
                AppContext2 app = holder.getOwner().getTarget().getApp();
                method1.invoke(holder.getBean(), new Object[]{name});
                holder.getAttributes().set("name", name);
                method1 = holder.getBean().getClass().getMethod("setText",
                        new Class[]{String.class});
                if (method1 != null) {
                    method1.invoke(holder.getBean(), new Object[]{name});
                    holder.getAttributes().set("text", name);
                }
                // After the bean changes, the application is refreshed and the property table,
                // created when missing, is revalidated and repainted.
                app.refresh();
                MainFrame frame = getMainFrame(app, false);
                if (frame != null) {
                    PropertyTabbedPane rp = frame.getEditorPane();
                    if (rp.getPropertyTable() == null) {
                        rp.createTables();
                    }
                    frame.getEditorPane().getPropertyTable().validate();
                    frame.getEditorPane().getPropertyTable().repaint();
                }

            }
        } catch (Exception nsme) {
            // Any failure in reflection or refresh ends the rename without a message.
            return;
        }
    }

    /**
     * 关闭文档
     */
    @Override
    public void removeDocument(Document2 document) {
        // Documents without a project are ignored.
        if (!projectMap.containsKey(document)) {
            return;
        }
        // These registrations are dropped even for unsupported documents, which have no tree
        // nodes.
        panelMap.remove(document);
        IdeManager.getWatcher().remove(document);
        if (!canAddDocument(document)) {
            return;
        }
        AppContext2 app = document.getApp();
        try {
            // When the closing document is the active one, a side panel is hidden and a command
            // run before the reference is cleared.
            if (activeDocument == document) {
                app.navPanel.showLeft(15, false);
                app.getCommands().perform(5, 426, 0,
                        null, 0, 0);
                activeDocument = null;
            }
            if (currentDocument == document) {
                currentDocument = null;
            }
            if (binding != null && binding.getTarget() == document) {
                binding = null;
            }

            // The IDE closes the document's editors and its undo listener is removed before its
            // objects are released.
            IdeManager.closeDocument(document);
            detachUndoState(document);
            DocumentController item = (DocumentController) projectMap.get(document);

            // Each form is released and removed as a group, which also takes its layer and control
            // nodes away.
            Object[] objs = item.getForms();
            for (int i = 0; i < objs.length; i++) {
                FormModelRef ref = (FormModelRef) objs[i];
                releaseObject(ref);
                removeGroup(ref);
                objs[i] = null;
            }

            // Modules are released, then disposed.
            objs = item.getModules();
            for (int i = 0; i < objs.length; i++) {
                releaseObject(objs[i]);
                ((MacroDocument) objs[i]).dispose();
                objs[i] = null;
            }

            // Each control holder is announced with items event code 2 and destroyed.
            objs = item.getComponents();
            for (int i = 0; i < objs.length; i++) {
                BeanHolder holder = (BeanHolder) objs[i];
                fireItemsEvent(2, new Object[]{holder});
                holder.destroy();
                objs[i] = null;
            }
            objs = null;

            // Editor windows of type 23 nodes under the module root are hidden and disposed.
            if (moduleNodes.get(document) instanceof MacroTreeNode) {
                Enumeration mtns = ((MacroTreeNode) moduleNodes.get(document))
                        .depthFirstEnumeration();
                while (mtns.hasMoreElements()) {
                    MacroTreeNode node = (MacroTreeNode) mtns.nextElement();
                    Object obj = node.getUserObject();
                    if (node.getType() == 23) {
                        MacroEditor raf = ((MacroAttribute) obj)
                                .getWindowOptional(false);
                        if (raf != null) {
                            raf.setVisible(false);
                            raf.dispose();
                            raf = null;
                        }
                    }
                }
            }

            // bool records whether the current selection lies inside the closing document: the
            // walk climbs to the nearest type 1 ancestor, and an empty selection counts as inside.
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
            // Saved paths into the document's subtree are dropped.
            removeFromSelectionPaths(treenode);
            // The root child before the document node is kept as a fallback when choosing the next
            // document.
            node = (MacroTreeNode) this.rootNode.getChildBefore(treenode);

            // Group nodes and holders are disposed and their map entries removed before the
            // document node leaves the model.
            removeDocumentNodes(document, treenode);

            this.treeModel.removeNodeFromParent(treenode);
            treenode = null;
            projectMap.remove(document);

            // With no project left the undo map is dropped and an index change with value 16777216
            // is fired.
            if (projectMap.size() == 0) {
                undoHandlers = null;
                fireIndexChanged(16777216);
            } else {
                // Otherwise the next document is the application's current one, or its first when
                // none is current; an unsupported current document is replaced by the document of
                // the node before the closed one.
                Document2 next = app.getDocumentManager().getCurrent();
                if (next == null) {
                    next = app.getDocumentManager().getFirstDocument();
                } else if (!canAddDocument(next)) {
                    Object target = ((MacroObjectBean) node.getUserObject())
                            .getTarget();
                    if (target instanceof Document2) {
                        next = (Document2) target;
                    }
                }
                // The selection moves only when the closed document held it, the next document has
                // a project and a main frame exists; the active editor's node is preferred, else
                // the next document's node.
                if (projectMap.containsKey(next)
                        && getMainFrame(app, false) != null && bool) {

                    node = findNodeFor(next);
                    if (getMainFrame(app, false) != null) {
                        MacroTreeNode father = findWorkspaceNode(
                                FrameLayout.getActiveDocument());
                        if (father != null) {
                            selectNode(father);
                        } else {
                            getMainFrame(app,
                                    false).getNavigator().setSelectionPath(
                                    new TreePath(node.getPath()));
                        }
                    } else {
                        getMainFrame(app, false).getNavigator()
                                .setSelectionPath(new TreePath(node.getPath()));
                    }
                }
            }
            // The code editor property is cleared and released, the remaining per-document
            // registrations dropped, and listeners told with a "remove" text event.
            IdeManager.putProperty("Code Editor", null);
            release("Code Editor");
            listenerMap.remove(document);
            treeRegistry.remove(document);
            fireDocumentText(document, "remove");
            projectMap.remove(document);

            // Finally the controller leaves the ordered list and is disposed; any exception along
            // the way is logged and ends the close there.
            this.projects.remove(item);
            item.dispose();
            item = null;
        } catch (Exception e) {
            ErrorLog.log(e);
        }
    }

    private void releaseObject(Object obj) {
        // The selected-object reference is dropped before the object is released, so it does not
        // outlive the release.
        if (obj == selectedObject) {
            selectedObject = null;
        }
        release(obj);
    }

    public void selectNode(MacroTreeNode node) {
        // For a form node while the form designer is active, the designer's selected controls are
        // selected in the tree and group selection is switched on; otherwise the node itself is
        // selected.
        if (node.getUserObject() != null
                && node.getUserObject() instanceof FormModelRef
                && FrameLayout.getActiveDocument() instanceof FormDesignView) {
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
            // The active editor may be a code view, a node holder or a macro editor; each gives
            // its editor pane.
            ActiveDocument2 doc = FrameLayout.getActiveDocument();
            JEditorPane pane = null;
            if (doc instanceof CodeView) {
                pane = ((CodeView) doc).getEditorPane();
            } else if (doc instanceof MacroNodeHolder) {
                pane = ((MacroNodeHolder) doc).getEditorPane();
            } else if (doc instanceof MacroEditor) {
                pane = ((MacroEditor) doc).getEditorPane();
            }
            // The edit actions are enabled or disabled according to whether the pane has selected
            // text.
            if (pane.getSelectedText() != null) {
                FrameLayout.updateEditActions(app.desktop.AppContext2.getAppContext(), pane,
                        true);
            } else {
                FrameLayout.updateEditActions(app.desktop.AppContext2.getAppContext(), pane,
                        false);
            }
        }
    }

    private void attachUndoState(Document2 document) {
        // Each call adds a new MacroEventHandler as listener on the document and replaces any
        // earlier map entry, so detachUndoState only removes the latest one.
        MacroEventHandler handler = new MacroEventHandler();
        if (undoHandlers == null) {
            undoHandlers = new HashMap();
        }
        undoHandlers.put(document, handler); // 添加映射
        document.addListener(handler);

    }

    private void detachUndoState(Document2 document) {
        // Documents without an entry are left untouched.
        if (undoHandlers.containsKey(document)) {
            document.removeListener((MacroEventHandler) undoHandlers.get(document));
            undoHandlers.remove(document);
        }
    }

    // 删除文档的节点
    private void removeDocumentNodes(Document2 document, MacroTreeNode node) {
        // Each group node known for the document is disposed with its subtree, cut from the
        // document node and its map entry removed, in the order module, forms, word processor,
        // presentation, spreadsheet, class.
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

        // Holders are matched by key prefix: with document id "D3", a key "D3S1C5" matches while
        // "XD3" does not.
        if (beanHolders.size() != 0) {
            Object objs[] = beanHolders.keySet().toArray();
            int i;
            String fid;
            fid = document.getId();
            for (i = 0; i < objs.length; i++) {
                if (objs[i].toString().indexOf(fid) == 0) {
                    BeanHolder holder = (BeanHolder) beanHolders
                            .get(objs[i]);
                    fireItemsEvent(2,
                            new Object[]{holder});
                    holder.destroy();
                    holder = null;
                    beanHolders.remove(objs[i]);
                }
            }

            objs = null;
        }
        node.clear();

    }

    private void disposeNodeTree(MacroTreeNode parent) {
        // Every node below the parent, and the parent itself, is visited children first.
        Enumeration em = parent.depthFirstEnumeration();
        while (em.hasMoreElements()) {
            MacroTreeNode child = (MacroTreeNode) em.nextElement();
            Object obj = child.getUserObject();
            // Component beans are dropped from componentMap and their objects removed from the
            // draw pane.
            if (obj instanceof ComponentMacroBean) {
                if (componentMap != null && componentMap.size() > 0) {
                    componentMap.remove(((ComponentMacroBean) obj)
                            .getBean());
                }

                removeNodeComponent(((ComponentMacroBean) obj).app,
                        obj);
            }
            // Timers release their owner and are disposed.
            if (obj instanceof DelayTimer) {
                DelayTimer timer = (DelayTimer) obj;
                release(timer.getOwner());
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
            // A document node's children are group nodes with String user objects; the one holding
            // "Presentation" is the presentation root.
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
        // Only direct children of the spreadsheet root are checked, matched by identity of the
        // target in their MacroObjectBean; this includes the workbook node when present.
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
            // Matched on the index held by each child's MacroObjectBean.
            if (node.getUserObject() != null
                    && ((MacroObjectBean) node.getUserObject())
                    .getIndex() == id) {
                return node;
            }
        }

        return null;
    }

    public MacroTreeNode findChildByObject(DoorData table, Object model) {
        // The part's own sheet node is found first, then a ComponentItem child wrapping exactly
        // the given bean.
        MacroTreeNode parent = findChildForPart(table.getBinder(), table);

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
        // The sheet node is looked up in the application's current document, not a given one; the
        // child must be a ComponentItem with the given object id.
        MacroTreeNode parent = findChildByIndex(app.getDocumentManager()
                .getCurrent(), sysID);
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
                    && ((ComponentItem) obj).getObjectId() == childType) {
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
        // A null part or a part without a node gives null; children are compared by the bean their
        // holder wraps.
        MacroTreeNode parent = findFormNode(intf);
        if (parent == null) {
            return null;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            MacroTreeNode node = (MacroTreeNode) parent.getChildAt(i);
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
            // Children of the word-processor part node are matched on the holder's code.
            if (childType == ((BeanHolder) node.getUserObject()).getCode()) {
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
            if (id == ((BeanHolder) node.getUserObject()).getCode()) {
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
        document = data.getBinder();

        // The word-processor root must exist; then only its type 5 children are compared with the
        // part's index.
        MacroTreeNode parent = getWordprocessorNode(document);
        if (parent == null) {
            return null;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            MacroTreeNode node = (MacroTreeNode) parent.getChildAt(i);
            if (node.getType() == 5
                    && data.getIndex() == ((Integer) node
                    .getUserObject()).intValue()) {
                return node;
            }
        }

        // If no direct child matches, Integer nodes hung under sheet nodes are searched, since
        // parts bound on a sheet are attached there.
        return findChildByIndex2(document, data.getIndex());
    }

    public MacroTreeNode findFormNodeById(Document2 document, int id) {
        // Same search as findFormNode, driven by a plain id.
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
        document = intf.getBinder();
        MacroTreeNode parent = findPresentationNode(document);
        if (parent == null) {
            return null;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            MacroTreeNode node = (MacroTreeNode) parent.getChildAt(i);
            // Every child of the presentation root is read as an Integer and compared with the
            // part's index.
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
        // The application's current document supplies the presentation root.
        document = app.getDocumentManager().getCurrent();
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
        // The slide key is divided by 1000 to get the slide node's number, so 4002 gives 4; the
        // fallback search under sheets uses the full key.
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
        // The slide node is found from the key divided by 1000, then the child whose holder code
        // equals the object id.
        MacroTreeNode parent = findPresentationChildById(document, slideid / 1000);
        if (parent == null) {
            return null;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            MacroTreeNode node = (MacroTreeNode) parent.getChildAt(i);
            if (objectid == ((BeanHolder) node.getUserObject()).getCode()) {
                return node;
            }
        }

        return null;
    }

    public MacroTreeNode findAnyObjectNode(DoorData part, Object model) {
        if (part == null) {
            return null;
        }
        // Word-processor controls are tried before presentation controls.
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
            // Unlike findFormNode, children with a null user object are skipped before the Integer
            // is read.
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
        // The sheet gets a fresh MacroEventHandler as its listener.
        MacroEventHandler undo = new MacroEventHandler();
        model.setListener(undo);
        // A type 3 node with a MacroObjectBean for the sheet, labelled as module name followed by
        // the sheet name in parentheses.
        MacroObjectBean ref = new MacroObjectBean(document
                .getApp(), 3, model);
        String key = buildNodeLabel(ref, model);
        MacroTreeNode sheetNode = new MacroTreeNode(
                3, key, ref);
        // In batch mode the node goes before the last child, so a trailing workbook node stays
        // last; otherwise it is appended.
        if (document.getApp().getMode().isBatch()) {
            insertBeforeLast(parent, sheetNode);
        } else {
            insertChild(parent, sheetNode);
        }
        // The sheet's picture manager, when it has one, is refreshed after the node exists.
        RefPictureManager ctpm = (RefPictureManager) model
                .getOperations(22);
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
            DocumentController item = (DocumentController) projectMap
                    .get(model.getBinder());
            if (item == null) {
                return;
            }

            MacroTreeNode sheetNode = findChildForPart(document, model);
            if (sheetNode == null) {// 没有注册过节点
                return;
            }
            int len = sheetNode.getChildCount();
            // Children are copied first because the nested removals below take nodes out of this
            // same sheet node and would shift the indexes.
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
                    // Control holders are unbound using the sheet index and the holder's code.
                    item.removeBean(model.getIndex(), holder.getCode());
                } else if (obj instanceof Integer) {
                    // Integer children are word-processor (type 5) or presentation (type 7) parts
                    // hung on the sheet; each is removed by its key through the matching handler.
                    key = children[i].getKey();
                    type = children[i].getType();
                    if (type == 5) {
                        onEntryRemoved(document, key);
                    } else if (type == 7) {
                        onItemRemoved(document, key);
                    }
                }
            }
            // The sheet's own entry is then removed from the controller with kind 3.
            item.removeEntry(3, model.getIndex());
            children = null;
            removeNodeAndRefocus(document, sheetNode);
            // The node's user object stays reachable after removal, so the sheet module's open
            // editor window is hidden and disposed last.
            MacroEditor raf = ((MacroObjectBean) sheetNode
                    .getUserObject()).getModule().getWindowOptional(false);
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
        if (!projectMap.containsKey(model.getBinder())) {
            return;
        }
        MacroTreeNode sheetNode = findChildForPart(model.getBinder(), model);
        MacroObjectBean ref = (MacroObjectBean) sheetNode
                .getUserObject();
        // The property table is prepared before the label changes.
        refreshEditor(model.getBinder().getApp());
        // The label is rebuilt as module name and sheet name, and each control holder learns the
        // new sheet name as its parent name.
        String key = buildNodeLabel(ref, model);
        renameNode(sheetNode, key);
        int c = sheetNode.getChildCount();
        Object obj;
        for (int i = 0; i < c; i++) {
            obj = ((DefaultMutableTreeNode) sheetNode.getChildAt(i))
                    .getUserObject();
            if (obj instanceof BeanHolder) {
                ((BeanHolder) obj).setParentName(model.getName());
            }
        }
        ref = null;
    }

    private void refreshEditor(AppContext2 app) {
        // Works only with a main frame and a current IDE session; the property tables are created
        // on first need.
        MainFrame frame = getMainFrame(app, false);
        if (frame != null
                && IdeManager.getSession(app).getCurrent() != null) {
            PropertyTabbedPane rp = frame.getEditorPane();
            if (rp.getPropertyTable() == null) {
                rp.createTables();
            }
        }
    }

    /**
     * 构建树模型
     */
    private void buildTree(AppContext2 app) {
        // The root holds a type 16 MacroObjectBean for the application's control system.
        ControlSystem tcs = app.controlSystem;
        MacroObjectBean ref = new MacroObjectBean(app, 16, tcs);
        rootNode = new MacroTreeNode(16, "工程组", ref);
        MacroTreeNode root = rootNode;
        // Document nodes are added in controller order; the loop stops at the first unsupported
        // document, so controllers after it get no node here.
        for (int i = 0; i < projects.size(); i++) {
            DocumentController item = (DocumentController) projects.elementAt(i);
            if (!canAddDocument(item.getDocument())) {
                break;
            }
            MacroTreeNode docNode = createDocumentNode(item);
            if (docNode != null) {
                root.add(docNode);
            }
        }
        // The library node is added last; documentAdded inserts before the last child so it stays
        // at the end.
        root.add(createLibraryNode());
    }

    private MacroTreeNode createLibraryNode() {
        MacroTreeNode node = new MacroTreeNode(
                256, "Java 库", "fileSystem");
        // The state loads the library contents, and the node it returns afterwards is the one
        // added to the root.
        MacroState state = new MacroState(
                app.desktop.AppContext2.getAppContext(), node, rootNode);
        state.load();
        return state.getNode();
    }

	private boolean stateFlag;

	/**
	 * 新建宏
	 * 
	 * @param Document 文档对象
	 * @param macroName 宏名称
	 */
	@Override
	public MacroAttribute createForm(Document2 Document, String macroName) {
		// The controller creates the attribute; previousItem keeps the old current item for the
		// value events that other methods fire.
		DocumentController controller = (DocumentController) this.documentStates.get(Document);

		MacroAttribute attribute = controller.createForm(macroName);
		this.previousItem = this.currentItem;
		this.currentItem = attribute;
		// Type 23 marks class-module attributes; the node goes under the class-module root kept in
		// docTable.
		MacroTreeNode nodeItem = new MacroTreeNode(23, attribute.getName(), attribute);

		// 插入选择的文档的节点下面
		MacroTreeNode Docnode = (MacroTreeNode) docTable.get(Document);
		treeModel.insertNodeInto(nodeItem, Docnode, Docnode.getChildCount());

		// Listeners hear of the new surface before the undo manager is attached.
		super.fireSurfaceStarted(Document, attribute);

		// Each attribute gets its own undo manager, registered with the application, listening to
		// its text and stored as the text's undo-manager property.
		UndoRedoManager undoManager = new UndoRedoManager();
		app.desktop.AppContext2.registerUndo(attribute, undoManager);
		attribute.getDocument().addUndoableEditListener(undoManager);
		attribute.getDocument().putProperty("undo-manager", undoManager);
		return attribute;
	}

	/**
	 * 新建带参数的命名宏。
	 * 
	 * @param Document
	 *            指定的文档。
	 * @param macroDispName
	 *            用于在对话框中显示的宏名称。
	 * @param macroRealName
	 *            为创建宏的真实名称。
	 * @return 创建成功的宏。
	 */
	@Override
	public MacroAttribute createNamedForm(Document2 Document, String macroDispName, String macroRealName){
		DocumentController controller = (DocumentController) this.documentStates.get(Document);
		// Same steps as createForm, except the controller gets a display name separate from the
		// real name.
		MacroAttribute attribute = controller.createNamedForm(macroDispName, macroRealName);
		this.previousItem = this.currentItem;
		this.currentItem = attribute;
		MacroTreeNode nodeItem = new MacroTreeNode(23, attribute.getName(), attribute);

		// 插入选择的文档的节点下面
		MacroTreeNode Docnode = (MacroTreeNode) docTable.get(Document);
		treeModel.insertNodeInto(nodeItem, Docnode, Docnode.getChildCount());

		super.fireSurfaceStarted(Document, attribute);

		UndoRedoManager undoManager = new UndoRedoManager();
		app.desktop.AppContext2.registerUndo(attribute, undoManager);
		attribute.getDocument().addUndoableEditListener(undoManager);
		attribute.getDocument().putProperty("undo-manager", undoManager);
		return attribute;
	}

	public final void fireRefresh(Document2 Document) {
		DocumentController controller = (DocumentController) this.documentStates.get(Document);
		// The document's action 600004 runs with a temporary door wrapping the controller.
		Document.getAction(600004).execute(2, 2, new MacroTempDoor(null, controller));
	}

	/**
	 * 录制宏事件
	 * 
	 * @param binding 宏对象
	 * @param macroName 宏名称
	 */
	@Override
	public void beginEdit(MacroDocument binding, String macroName, String window) {
		// The controller is keyed by the binding's owner here, whereas runMacro uses its target.
		DocumentController controller = (DocumentController) this.documentStates.get(binding.getOwner());
		// The log buffer is emptied so the new recording starts clean.
		if (this.logBuffer == null) {
			this.logBuffer = new StringBuffer();
		} else {
			this.logBuffer.setLength(0);
		}
		this.currentItem = binding;
		controller.prepareMacro(binding, macroName, window);
	}

	/**
	 * 执行宏
	 * 
	 * @param binding 宏对象
	 * @param macroName 宏名称
	 */
	@Override
	public void runMacro(MacroDocument binding, String macroName, String window) {
		Document2 Document = binding.getTarget();
		// The target becomes activeDoc, the document whose controller the later record calls write
		// into.
		this.activeDoc = Document;
		DocumentController controller = (DocumentController) this.documentStates.get(Document);
		if (this.logBuffer == null) {
			this.logBuffer = new StringBuffer();
		} else {
			this.logBuffer.setLength(0);
		}

		controller.prepareMacro(binding, macroName, window);
		this.currentItem = binding;

		// The recorder element is reset, and the macro becomes both the last and the current
		// macro, which lets the record methods write.
		selectedIndex = -1;
		setLastMacro(macroName);
		setCurrentMacro(macroName);
		setRunning(true);
		AppContext2 AppContext = Document.getApp();
		String title = AppContext.getFrame().getTitle();
		String fileSeparator = File.separator;
		String newFileSeparator = fileSeparator + File.separator;
		SheetUtils.replaceIgnoreCase(title, fileSeparator,
				newFileSeparator);
		// The macro log view is updated with the application's log target.
		MacroLogUtil.update(AppContext, AppContext.logTarget);
	}

	/**
	 * 编辑宏事件
	 * 
	 * @param binding 宏对象
	 * @param macroName 宏名称
	 */
	@Override
	public void editMacro(MacroDocument binding, String macroName) {
		// As in beginEdit, the controller is found by the binding's owner.
		DocumentController controller = (DocumentController) this.documentStates.get(binding.getOwner());
		if (this.logBuffer == null) {
			this.logBuffer = new StringBuffer();
		} else {
			this.logBuffer.setLength(0);
		}
		this.currentItem = binding;
		controller.editMacro(binding, macroName);
	}

	/**
	 * 返回当前项能否放置到项目树中指定的位置。
	 */
	@Override
	public boolean canDrop(int targetNodeKind, boolean isExpanded, String foucsName) {
		// A form is represented by its module; any other current item is taken as a module.
		MacroDocument macroBinding = null;
		if (this.currentItem instanceof FormModelRef) {
			macroBinding = ((FormModelRef) this.currentItem).getModule();
		} else
			macroBinding = (MacroDocument) currentItem;

		int nDrop = ((DocumentController) this.documentStates.get(this.currentDoc)).findDropIndex(
				macroBinding, targetNodeKind, isExpanded, foucsName);
		// A negative drop index from the controller means the item cannot go there.
		return (-1 < nDrop);
	}

	@Override
	public void setWindowBounds(Rectangle bounds) {
		boundsStore.setBounds(bounds);
	}

	@Override
	public Rectangle getWindowBounds() {
		return boundsStore.getBounds();
	}

	/**
	 * 返回所有文档中的所有的宏数据
	 */
	@Override
	public Vector getAllItems() {
		Vector vecItems = new Vector();
		// Items are gathered from every controller in map order, so documents appear in no fixed
		// order.
		Object[] scriptManagers = documentStates.values().toArray();
		for (int i = 0; i < scriptManagers.length; i++) {
			Object[] binds = ((DocumentController)scriptManagers[i]).getItems();
			for (int j = 0; j < binds.length; j++) {
				vecItems.add(binds[j]);
			}
		}

		return vecItems;
	}

	/**
	 * 返回项目树中当前文档的所有的宏数据，
	 * @param Document 文档对象
	 * @return 所有项目树中宏构成的向量
	 */
	@Override
	public Vector getItemsOf(Document2 Document) {
		MacroTreeNode nodeComponent = findNodeFor(Document);
		Vector rtn = new Vector();
		if (nodeComponent == null)
			return rtn;

		Object nodeObj = null;
		// Descendants come before their parents, so the modules of controls and forms appear
		// before the document's own module.
		for (Enumeration nodes = nodeComponent.depthFirstEnumeration(); nodes.hasMoreElements();) {
			nodeObj = ((MacroTreeNode) nodes.nextElement()).getUserObject();
			rtn = collectItems(rtn, nodeObj);
		}
		return rtn;
	}

	/**
	 * 根据节点，记入列表
	 * @param rtn
	 * @param nodeObj
	 * @return
	 */
	private Vector collectItems(Vector rtn, Object nodeObj) {
		// Modules are taken as they are, forms give their module, document and sheet beans give
		// theirs unless owned by the main binder, and control holders give their owning module;
		// other objects add nothing.
		if (nodeObj instanceof MacroDocument) {
			rtn.add(nodeObj);
		} else if (nodeObj instanceof FormModelRef) {
			rtn.add(((FormModelRef) nodeObj).getModule());
		} else if (nodeObj instanceof MacroObjectBean) {
			MacroObjectBean macroObjBean = (MacroObjectBean) nodeObj;
			if (macroObjBean.getModule().getOwner() != macroObjBean
					.getModule().getOwner().getAppContext().getDocumentManager().getMainBinder()) {
				rtn.add(macroObjBean.getModule());
			}
		} else if (nodeObj instanceof BeanHolder) {
			rtn.add(((BeanHolder) nodeObj).getOwner());
		}
		return rtn;
	}

	/**
	 * 设置当前选定的可计算控件的名称。
	 * @param newName 新名称。
	 */
	public void setCurrentName(String newName) {
		// The current form's module, or the current module, is renamed through the current
		// document's controller.
		DocumentController controller = (DocumentController) this.documentStates.get(this.currentDoc);

		MacroDocument binding = null;
		if (this.currentItem instanceof FormModelRef) {
			binding = ((FormModelRef) this.currentItem).getModule();
		} else {
			binding = (MacroDocument) currentItem;
		}
		controller.renameModule(binding, newName);
	}

	/**
	 * 创建新的可计算控件并附加到当前文档中的结点中。
	 */
	@Override
	public void addDefaultToCurrent() {
		addDefaultModule(this.getDoc());
	}

	/**
	 * 创建新的可计算控件并添加到指定文档。
	 * 
	 * @param doc
	 *            指定的文档。
	 * @param bindName
	 *            新的可计算控件名称。
	 * @return 返回创建成功的模块。
	 */
	@Override
	public MacroDocument addModule(Document2 doc, String bindName) {
		// The document's module root receives the node, and its controller creates the module.
		MacroTreeNode nodeDoc = (MacroTreeNode) componentNodes
				.get(doc);
		DocumentController controller = (DocumentController) documentStates
				.get(doc);
		MacroDocument newBinding = controller.createModule(bindName);
		this.currentItem = newBinding;
		// Type 11 marks module nodes.
		MacroTreeNode nodeItem = new MacroTreeNode(11,newBinding.getName(),
				newBinding);
		treeModel.insertNodeInto(nodeItem, nodeDoc, nodeDoc.getChildCount());

		super.fireQCreated(doc, newBinding);

		// The new module takes the focus; the value event reports the previous focus and the new
		// module.
		Object tmpItem = this.focusedObject;
		this.focusedObject = newBinding;

		// The application's item 16 is switched on once a module exists.
		FrameLayout.setItemEnabled(doc.getApp(), 16, true);
		super.fireValueEvent(doc, tmpItem, newBinding);

		UndoRedoManager undoManager = new UndoRedoManager();
		app.desktop.AppContext2.registerUndo(newBinding, undoManager);
		newBinding.getDocument().addUndoableEditListener(undoManager);
		newBinding.getDocument().putProperty("undo-manager", undoManager);

		return newBinding;
	}

	public void addDefaultModule(Document2 doc) {
		MacroTreeNode nodeDoc = (MacroTreeNode) componentNodes
				.get(doc);
		DocumentController controller = (DocumentController) documentStates
				.get(doc);
		// Same steps as addModule with a controller-chosen name, without enabling the item or
		// returning the module.
		MacroDocument newBinding = controller.createDefaultModule();
		this.currentItem = newBinding;
		MacroTreeNode nodeItem = new MacroTreeNode(11,newBinding.getName(),
				newBinding);
		treeModel.insertNodeInto(nodeItem, nodeDoc, nodeDoc.getChildCount());

		super.fireQCreated(doc, newBinding);

		Object tmpItem = this.focusedObject;
		this.focusedObject = newBinding;

		super.fireValueEvent(doc, tmpItem, newBinding);

		UndoRedoManager undoManager = new UndoRedoManager();
		app.desktop.AppContext2.registerUndo(newBinding, undoManager);
		newBinding.getDocument().addUndoableEditListener(undoManager);
		newBinding.getDocument().putProperty("undo-manager", undoManager);
	}

	/**
	 * 从指定文档中删除选定的可计算控件。
	 * 
	 * @param activeBinding
	 *            需要删除的可计算控件。
	 */
	@Override
	public void removeGroup(FormModelRef activeBinding) {
		Document2 doc = activeBinding.getTarget();
		DocumentController controller = (DocumentController) this.documentStates.get(doc);
		// The current item is cleared before the veto check, so a refused removal still leaves no
		// current item.
		if (this.currentItem == activeBinding) {
			this.currentItem = null;
		}
		if (!controller.canRemoveGroup(activeBinding)) {
			return;
		}
		// The controller drops the form, and its layer leaves the dialog's draw pane.
		controller.removeGroup(activeBinding);
		unsetLayer(activeBinding);
		MacroTreeNode rootNode = (MacroTreeNode) formNodes.get(doc);

		MacroTreeNode groupNode = null;
		MacroTreeNode nextNode = null;

		MacroTreeNode itemNode = null;
		Object itemObject = null;
		Enumeration nodes = null;
		MacroTreeNode vCNode = null;
		Vector vbList = null;
		// The form root's children are scanned from the end; only the node holding this form is
		// handled, then the loop stops.
		for (int i = rootNode.getChildCount(); i - 1 >= 0; i--) {
			groupNode = (MacroTreeNode) rootNode.getChildAt(i - 1);
			if (groupNode.getUserObject() != activeBinding) {
				continue;
			}
			// Each control's object leaves the draw pane and its bean is disposed; its node is
			// collected and cut from its parent after the walk.
			nodes = groupNode.depthFirstEnumeration();
			itemObject = null;
			vbList = new Vector();
			while (nodes.hasMoreElements()) {
				itemNode = (MacroTreeNode) nodes.nextElement();
				itemObject = itemNode.getUserObject();
				if (itemObject instanceof MacroBean) {
					MacroBean vcBinding = (MacroBean) itemObject;
					
					removeNodeComponent(doc.getApp(), vcBinding.getBeanInstance());
					vcBinding.dispose();
					vcBinding = null;
					vCNode = null;
					itemNode.detach();
					vbList.add(itemNode);
				}
			}
			// 将控件相关的节点从树结构中清除
			vCNode = null;
			for (int j = 0; j < vbList.size(); j++) {
				vCNode = (MacroTreeNode) vbList.get(j);
				((MacroTreeNode) vCNode.getParent()).remove(vCNode);
			}
			// The neighbour for the next selection is taken before the form node is removed.
			nextNode = (MacroTreeNode) groupNode.getPreviousSibling();
			if (nextNode == null) {
				nextNode = (MacroTreeNode) groupNode.getParent();
			}
			groupNode.detach();
			treeModel.removeNodeFromParent(groupNode);

			break;
		}

		itemObject = null;
		groupNode = null;
		nodes = null;
		vCNode = null;

		// The form itself leaves the draw pane, listeners are told, and the property panel is
		// refreshed.
		removeNodeComponent(doc.getApp(), activeBinding);

		super.fireQChanged(activeBinding.getOwner(), activeBinding);
		
		super.fireValueEvent(activeBinding.getTarget(), activeBinding, null);
	
		app.desktop.AppContext2.getMainFrame(doc.getApp()).getPropertyPanel().refresh();

		// With the editor frame closed and the controller inactive, no new selection is made.
		if (controller.getEditorFrame().isClosed()
				&& (!controller.isActive()))
			return;
		// Otherwise the node of the active editor is selected, with its form controls when it is a
		// form, else the removed node's neighbour.
		groupNode = findWorkspaceNode(
				FrameLayout.getActiveDocument());
		if (groupNode != null) {
			if (groupNode.getUserObject() != null && groupNode.getUserObject() instanceof FormModelRef) {
				TreePath[] paths = getSelectionPaths((FormModelRef) groupNode.getUserObject());
				if (paths != null) {
					selectionModel.setSelectionPaths(paths);
				}else{
					selectionModel.setSelectionPath(new TreePath(groupNode
							.getPath()));
				}
			}else{
				selectionModel.setSelectionPath(new TreePath(groupNode
					.getPath()));
			}
		} else if (nextNode != null) {
			selectionModel.setSelectionPath(new TreePath(nextNode.getPath()));
		}
	}

	@Override
	public void removeMacro(MacroDocument activeBinding) {
		Document2 doc = activeBinding.getTarget();
		AppContext2 appContext = doc.getApp();
		DocumentController controller = (DocumentController) this.documentStates.get(doc);
		if (this.currentItem == activeBinding) {
			this.currentItem = null;
		}
		// The controller may refuse; the tree is then left as it is.
		if (!controller.canRemoveModule(activeBinding)) {
			return;
		}

		controller.removeModule(activeBinding);

		// When the module's document is activeDoc, recording is on and the current document has no
		// RecordMacros module any more, a message is shown and the macro, running state and
		// recorder are switched off.
		if (getActiveDocument() == doc) {
			MacroDocument macroBinding = findBean(this.currentDoc, "RecordMacros");
			MacroController macContoller = app.desktop.AppContext2.getController();
			if (appContext.isRecording() && macroBinding == null) {
				MessageBox.showMessage(app.desktop.AppContext2
						.getMainFrame(appContext), "w11006");

				macContoller.setCurrentMacro(null);
				macContoller.setRunning(false);
				appContext.setRecording(false);
				appContext.getRecorder().setActive(false);
				DocumentViewUtils.onStateChanged(false);
			}
		}

		MacroTreeNode nextNode = null;
		
		// componentNodes 文档-》模块的图
		MacroTreeNode rootNode = (MacroTreeNode) componentNodes.get(doc);

		MacroTreeNode activeNode = null;
		// The module node is found among the module root's children by identity.
		for (int i = 0; i < rootNode.getChildCount(); i++) {
			activeNode = (MacroTreeNode) rootNode.getChildAt(i);
			if (activeNode.getUserObject() != activeBinding) {
				continue;
			}

			nextNode = (MacroTreeNode) activeNode.getPreviousSibling();
			if (nextNode == null) {
				nextNode = (MacroTreeNode) activeNode.getParent();
			}
			treeModel.removeNodeFromParent(activeNode);

			break;
		}

		activeNode = null;
		// A registered module's name is removed from the application's macro registry.
		if (activeBinding.isRegistered()) {
			appContext.getApplication().getMacroRegistry().unregister(doc, activeBinding.getName());
		}

		app.desktop.AppContext2.release(activeBinding);

		super.fireQMoved(activeBinding.getOwner(), activeBinding);

		super.fireValueEvent(activeBinding.getTarget(), activeBinding, null);

		// With the editor frame closed and the controller inactive, the selection is left alone.
		if (controller.getEditorFrame().isClosed()
				&& (!controller.isActive()))
			return;
		activeNode = findWorkspaceNode(
				FrameLayout.getActiveDocument());
		if (activeNode != null) {
			if (activeNode.getUserObject() != null && activeNode.getUserObject() instanceof FormModelRef) {
				TreePath[] paths = getSelectionPaths((FormModelRef) activeNode.getUserObject());
				if (paths != null) {
					selectionModel.setSelectionPaths(paths);
				}else{
					selectionModel.setSelectionPath(new TreePath(activeNode
							.getPath()));
				}
			}else{
				selectionModel.setSelectionPath(new TreePath(activeNode
						.getPath()));
			}
		} else if (nextNode != null) {
			selectionModel
					.setSelectionPath(new TreePath(nextNode.getPath()));
		}
	}

	/**
	 * 删除指定文档中的表单
	 * 
	 * @param Document 文档对象
	 * @param activeForm 删除的表单
	 */
	public final void removeForms(Document2 Document, MacroAttribute[] activeForm) {
		if (Document == null || activeForm == null)
			return;
		DocumentController controller = (DocumentController) this.documentStates.get(Document);
		// Forms are removed one by one; a form with no node under the class-module root ends the
		// whole loop.
		for (int i = 0; i < activeForm.length; i++) {
			// 循环选中的表单
			MacroTreeNode nodeDoc = (MacroTreeNode) docTable
					.get(Document);
			// 从文档中取得表单对象
			MacroTreeNode nodeForm = findFormNode(nodeDoc, activeForm[i].getName());
			if (nodeForm == null)
				return;

			controller.removeForm(activeForm[i]);
			// The neighbour is taken before the node is removed.
			MacroTreeNode preNode = (MacroTreeNode) nodeForm.getPreviousSibling();
			// 得到前一个节点
			if (preNode == null) {
				preNode = (MacroTreeNode) nodeForm.getParent();
			}
			// 在视图中删除表单对象
			treeModel.removeNodeFromParent(nodeForm);
			app.desktop.AppContext2.release(activeForm[i]);
			super.fireSurfaceEnded(Document, activeForm[i]);
			super.fireValueEvent(Document, activeForm[i], null);

			// The closed-editor test is made per form, so a closed, inactive editor stops the loop
			// after the first removal.
			if (controller.getEditorFrame().isClosed()
					&& (!controller.isActive()))
				return;
			nodeForm = findWorkspaceNode(
					FrameLayout.getActiveDocument());
			if (nodeForm != null) {
				if (nodeForm.getUserObject() != null && nodeForm.getUserObject() instanceof FormModelRef) {
					TreePath[] paths = getSelectionPaths((FormModelRef) nodeForm.getUserObject());
					if (paths != null) {
						selectionModel.setSelectionPaths(paths);
					}else{
						selectionModel.setSelectionPath(new TreePath(nodeForm
								.getPath()));
					}
				}else{
					selectionModel.setSelectionPath(new TreePath(nodeForm
							.getPath()));
				}
			} else if (preNode != null) {
				selectionModel.setSelectionPath(new TreePath(preNode
						.getPath()));
			}
		}
	}

	// 判断group node节点对应的用户对象里包含的控件是否包含有一个层
	// userObject对象是一个FormModelRef对象
			public TreePath[] getSelectionPaths(FormModelRef userObject){
				// The designer's current selection decides the answer: null when there is none or
				// it starts with a layer, else one path per selected control.
				ArrayList userList = ((FormModelRef)userObject).getDesigner().getSelection();
				if(userList != null){
					int childLength = userList.size();
					Object firstItem = userList.get(0);
					boolean containsLayer = false;
					if(firstItem instanceof Layer || (firstItem instanceof ComponentBounds && ((ComponentBounds) firstItem).getComponent() instanceof Layer)){
						containsLayer = true;
					}
					if(!containsLayer){
						TreePath[] paths = new TreePath[childLength];
						MacroTreeNode vectorNode = null;
						Object component = null;
						for (int i = 0; i < childLength; i++) {
							// Each selected entry is a ComponentBounds whose component is looked
							// up among the form's control nodes.
							component = ((ComponentBounds)userList.get(i)).getComponent();
							vectorNode = findNodeForInstance((FormModelRef)userObject, component);
							paths[i] = new TreePath(vectorNode.getPath());
						}
						return paths;
					}
				}
				return null;
			}

	/**
	 * 从当前结点下卖弄，找到宏结点为指定名称的结点
	 * 
	 * @param node 某文档下面的表单节点
	 * @param macroName 宏名
	 * @return 符合条件的表单结点
	 */
	private MacroTreeNode findFormNode(MacroTreeNode node, String macroName) {
		Object itemObject = null;
		MacroTreeNode itemNode = null;

		for (Enumeration nodes = node.depthFirstEnumeration(); nodes
				.hasMoreElements();) {
			itemNode = (MacroTreeNode) nodes.nextElement();
			itemObject = itemNode.getUserObject();
			// Only type 23 nodes are compared, and names match without regard to case.
			if (itemNode.getKind() == 23
					&& macroName.equalsIgnoreCase(((MacroAttribute) itemObject)
							.getName())) {
				return itemNode;
			}
		}

		itemNode = null;
		itemObject = null;
		return null;
	}

	/**
	 * 当另一个文档被装入时，将其加入项目树。
	 * 
	 * @param Document
	 */
	@Override
	public final void documentAdded(Document2 Document) {
		try {
			// Known documents and unsupported ones are ignored.
			if (documentStates != null && documentStates.containsKey(Document))
				return;
			
			if (!canAddDocument(Document))
				return;
			// The first document added becomes the current one.
			if (currentDoc == null)
				currentDoc = Document;

			// The static enabled flag is saved and turned off while the node is inserted.
			boolean tenable = enabled;          
			enabled = false;//新增文档时不要回应选择事件
			int childcount = rootNode.getChildCount();
			// The document node goes before the last root child, keeping the library node at the
			// end: with 3 children it is inserted at index 2.
			int index = (childcount > 0) ? (childcount - 1) : childcount;
			// 在 项目树中加入文档节点
			treeModel.insertNodeInto(createDocNode(Document), rootNode, index);
			// The undo listener is attached and the controller initialised only after the node is
			// in the tree.
			attachUndoState(Document);

			DocumentController controller = (DocumentController) this.documentStates.get(Document);
			controller.init();

			// Listeners receive an "insert" text event, then the tree selection follows the
			// application's current document.
			fireDocumentText(Document, "insert");

			selectCurrentNode(Document.getApp());
			
			enabled = tenable;//恢复
		} catch (Exception e) {
			ErrorLog.log(e);
		}
	}

	/**
	 * 由子类决断是否可以增加指定的文档。
	 */
	public boolean canAddDocument(Document2 doc) {
		return app.desktop.AppContext2.isSupported(doc);
	}

	/**
	 * 设置当前选择的文档节点
	 * @param appContext
	 */
	private void selectCurrentNode(AppContext2 appContext) {
		Document2 currentDoc = appContext.getDocumentManager().getCurrent();
        MainFrame mainFrame = app.desktop.AppContext2.getMainFrame(appContext,false);
		// The selection changes only when the application's current document has a project and a
		// main frame exists; the active editor's node wins over the document node.
		if (this.documentStates.containsKey(currentDoc) && mainFrame != null) {
			MacroTreeNode rootNode = findNodeFor(currentDoc);
			MacroTreeNode selectedNode=findWorkspaceNode(FrameLayout.getActiveDocument());
			if(selectedNode!=null){
				selectNode(selectedNode);
			}else { 
				mainFrame.getNavigator().setSelectionPath(new TreePath(rootNode.getPath())); 
			}
		}
	}

	/**
	 * 设置当前项的所在组，用来区别可计算控件的属性面板的视图图是表单的还是一般模块的
	 * @param bean 可计算控件
	 * @return 控件所在组
	 */
	public FormModelRef getGroupOf(MacroBean bean) {
		/** 找到控件所在的节点 */
		MacroTreeNode nodeBean = findBeanNode(bean);
		if (nodeBean == null)
			return null;
		/** 找到所在组的节点 */
		while (nodeBean != null && nodeBean.getUserObject() instanceof MacroBean) {
			// The walk climbs through control nodes and returns the first form found among their
			// ancestors.
			nodeBean = (MacroTreeNode) nodeBean.getParent();
			if (nodeBean.getUserObject() instanceof FormModelRef)
				return (FormModelRef) nodeBean.getUserObject();
		}
		return null;
	}

	/**
	 * 找到当前项的节点
	 * @param bean 按钮控件
	 * @return 按钮控件所在节点
	 */
	public MacroTreeNode findBeanNode(MacroBean bean) {
		// Works only while a form is the current item; the form's subtree is searched in preorder
		// for this exact bean.
		if (!(currentItem instanceof FormModelRef))
			return null;
		FormModelRef group = (FormModelRef) currentItem;
		MacroTreeNode rtn = getFormNode(group);

		Object nodeObj = null;
		for (Enumeration nodes = rtn.preorderEnumeration(); nodes
				.hasMoreElements();) {
			rtn = (MacroTreeNode) nodes.nextElement();
			nodeObj = rtn.getUserObject();
			if (nodeObj instanceof MacroBean
					&& ((MacroBean) nodeObj) == bean)
				return rtn;
		}
		return null;
	}

	@Override
	public MacroTreeNode findBeanNodeByName(FormModelRef activeBinding,
			String name) {
		// The form's subtree is searched in preorder for a control with exactly this name; the
		// form node itself never matches, as it holds no MacroBean.
		MacroTreeNode rtn = getFormNode(activeBinding);

		Object nodeObj = null;
		for (Enumeration nodes = rtn.preorderEnumeration(); nodes
				.hasMoreElements();) {
			rtn = (MacroTreeNode) nodes.nextElement();
			nodeObj = rtn.getUserObject();
			if (nodeObj instanceof MacroBean
					&& ((MacroBean) nodeObj).getName().equals(name))
				return rtn;
		}
		return null;
	}

	@Override
	public MacroTreeNode findNodeForInstance(FormModelRef group, Object obj) {
		// Controls are matched by the instance their bean wraps, not by the bean.
		MacroTreeNode rtn = getFormNode(group);

		Object nodeObj = null;
		for (Enumeration nodes = rtn.preorderEnumeration(); nodes
				.hasMoreElements();) {
			rtn = (MacroTreeNode) nodes.nextElement();
			nodeObj = rtn.getUserObject();
			if (nodeObj instanceof MacroBean && ((MacroBean) nodeObj).getBeanInstance() == obj)
				return rtn;
		}

		return null;
	}

	@Override
	public MacroTreeNode findCurrentNodeForInstance(Object obj) {
		// Same search as findNodeForInstance, on the current item's form; null when the current
		// item is not a form.
		if (!(currentItem instanceof FormModelRef))
			return null;
		FormModelRef group = (FormModelRef) currentItem;
		MacroTreeNode rtn = getFormNode(group);

		Object nodeObj = null;
		for (Enumeration nodes = rtn.preorderEnumeration(); nodes
				.hasMoreElements();) {
			rtn = (MacroTreeNode) nodes.nextElement();
			nodeObj = rtn.getUserObject();
			if (nodeObj instanceof MacroBean
					&& ((MacroBean) nodeObj).getBeanInstance() == obj)
				return rtn;
		}
		return null;
	}

	/**
	 * 重命名宏的名称
	 * @param binding 宏对象
	 * @param newName 改为新名称
	 */
	@Override
	public void renameModule(MacroDocument binding, String newName) {
		Document2 doc = binding.getTarget();
		MacroTreeNode lastNode = (MacroTreeNode) componentNodes.get(doc);
		
		DocumentController controller = (DocumentController) this.documentStates
				.get(binding.getOwner());
		// The controller renames the module; the tree label is not changed here.
		controller.renameModule(binding, newName);

		// When no tree node matches the active editor, the module root is shown instead.
		if (findWorkspaceNode(FrameLayout.getActiveDocument()) == null)
			FrameLayout.showNode(doc.getApp(), lastNode);
	}

	/**
	 * 返回正在使用的所有Document的集合。
	 * 
	 * @return Document集合
	 */
	public Set getDocuments() {
		// HashMap.keySet is a live view, so the set follows documents being added and removed.
		return documentStates.keySet();
	}

	private void buildBeanTree(MacroTreeNode group, FormModelRef binding) {
		Object[] beans = binding.beanMap.keySet().toArray();
		if (beans == null || beans.length == 0)
			return;

		HashMap nodeTable = new HashMap();
		Stack pendingBeans = new Stack();
		Stack processedBeans = new Stack();
		MacroBean bean = null;
		MacroTreeNode nodeBean = null;
		MacroTreeNode preNode = null;

		// len counts controls not yet placed in the tree.
		int len = beans.length;
		for (int i = 0; i < beans.length; i++) {
			bean = (MacroBean) beans[i];
			// Controls without a parent go straight under the form node, each at index 0, so they
			// end up in reverse of the key order.
			if (bean.getParentBeanName() == null) {
				nodeBean = new MacroTreeNode(14,
						bean.getName(), bean);
				treeModel.insertNodeInto(nodeBean, group, 0);
				nodeTable.put(bean.getName(), nodeBean);
				len--;
			} else {
				pendingBeans.push(bean);
			}
		}

		bean = null;
		nodeBean = null;

		// 逐层插入父控件已在树中的控件
		while (len > 0) {
			// Each pass places every pending control whose parent already has a node and carries
			// the rest to the next pass; for a frame F holding box B holding label L, F goes in
			// first, B in a pass, and L in the same or a later pass.
			while (!pendingBeans.empty()) {
				bean = (MacroBean) pendingBeans.pop();

				String parentName = bean.getParentBeanName();
				if (nodeTable.containsKey(parentName)) {
					preNode = (MacroTreeNode) nodeTable.get(parentName);
					nodeBean = new MacroTreeNode(14,
							bean.getName(), bean);

					treeModel.insertNodeInto(nodeBean, preNode, preNode
							.getChildCount());
					nodeTable.put(bean.getName(), nodeBean);

					len--;
				} else {
					processedBeans.push(bean);
				}
			}
			pendingBeans = processedBeans;
			processedBeans = new Stack();
		}
	}

	/**
	 * 将可计算控件组添加到指定文档并在项目树中选中。
	 * 
	 * @param source 需要添加的可计算控件组。
	 * @param doc 指定的文档，为空时使用当前文档。
	 * @return 添加成功的可计算控件组，名称已存在时返回null。
	 */
	public FormModelRef addGroup(FormModelRef source, Document2 doc) {
		// A null document means the current one.
		if (doc == null) {
			doc = getDoc();
		}
		source.setTarget(doc);
		DocumentController controller = (DocumentController) this.documentStates.get(doc);
		// A name already used in the document rejects the group with null.
		if (!controller.isNameFree(source.getName(), source.getName()))
			return null;
		FormModelRef binding = controller.addGroup(source);

		MacroTreeNode rootNode = (MacroTreeNode) formNodes.get(doc);

		// The form node gets its control subtree before it joins the tree, then the designer is
		// told its node.
		MacroTreeNode newNode = new MacroTreeNode(9, source.getName(), binding);
		buildBeanTree(newNode, binding);

		treeModel.insertNodeInto(newNode, rootNode, rootNode.getChildCount());
		binding.getDesigner().setTreeNode(newNode);
		super.fireFormCreated(doc, binding);
		// The new form node is selected in the navigator and the form gets its own undo manager.
		app.desktop.AppContext2.getMainFrame(doc.getApp()).getNavigator().setSelectionPath(
				new TreePath(newNode.getPath()));
		app.desktop.AppContext2.registerUndo(binding, new UndoRedoManager());
		return binding;
	}

	/**
	 * 将可计算控件组添加到指定文档。
	 * 
	 * @param source 需要添加的可计算控件组。
	 * @param doc 指定的文档。
	 * @return 是否添加成功。
	 */
	@Override
	public boolean addGroupTo(FormModelRef source, Document2 doc) {
		return (addGroup(source, doc) != null);
	}

	/**
	 * 创建新的可计算控件并添加到指定文档。
	 * 
	 * @param bindFile
	 *            新的可计算控件存储文件路径。
	 * @param bindName
	 *            新的可计算控件名称。
	 * @param doc
	 *            指定的文档。
	 * @return 是否保存成功。
	 */
	@Override
	public boolean createModule(String bindFile, String bindName, Document2 doc) {
		if (doc == null) {
			doc = getDoc();
		}
		// An empty or null name becomes "Module1".
		if (bindName == null || bindName.equals("")) {
			bindName = "Module1";
		}
		AppContext2 appContext = doc.getApp();
		DocumentController controller = (DocumentController) this.documentStates.get(doc);
		// The module is built from the given file before the name check and is discarded when the
		// name is taken.
		MacroDocument temp = new MacroDocument(appContext, bindName, doc, bindFile);

		if (!controller.isNameFree(temp.getName(), temp.getName()))
			return false;
		MacroDocument activeBinding = controller.addModule(temp);

		MacroTreeNode lastNode = (MacroTreeNode) componentNodes.get(doc);

		MacroTreeNode newNode = new MacroTreeNode(
				11, activeBinding.getName(),
				activeBinding);
		treeModel.insertNodeInto(newNode, lastNode, lastNode.getChildCount());
		super.fireQCreated(doc, activeBinding);
		app.desktop.AppContext2.getMainFrame(appContext).getNavigator().setSelectionPath(
				new TreePath(newNode.getPath()));

		// The value event reports previousItem and currentItem, which this method leaves as they
		// were.
		super.fireValueEvent(doc, previousItem, currentItem);

		UndoRedoManager undoManager = new UndoRedoManager();
		app.desktop.AppContext2.registerUndo(activeBinding, undoManager);
		activeBinding.getDocument().addUndoableEditListener(undoManager);
		activeBinding.getDocument().putProperty("undo-manager", undoManager);
		return true;
	}

	/**
	 * 从磁盘中外部文件中导入表单文件到当前文档
	 * 
	 * @param externalFile 表单文件外部路径
	 * @param currentDoc 指定的文档
	 * @return 是否导入成功
	 */
	public boolean importFormFile(File externalFile, Document2 currentDoc) {
		// A null document means the application's current document.
		if (currentDoc == null) {
			currentDoc = app.desktop.AppContext2.getAppContext().getDocumentManager().getCurrent();
		}
		File savedFile = null;
		try {
			// The form file goes into the folder of the document's macro project, made first
			// where it is missing.
			String storePath = MacroPaths.getDirectory(MacroPaths.getDocumentKey(currentDoc));
			// mkdirs creates any missing folders and does nothing when they exist.
			new File(storePath).mkdirs();
			String sourcePath = externalFile.getAbsolutePath();
			// The file name after the last separator is appended to the store path to give the
			// copy's destination.
			String fileName = sourcePath.substring(sourcePath
					.lastIndexOf(File.separatorChar) + 1);
			String destPath = storePath + fileName;
			savedFile = new File(destPath);
			if (!app.dalsavia.AppState.copyFile(externalFile, savedFile, 0, -1L)) {
				return false;
			}
			
			// The copied file is loaded as an attribute and added through addForm, whose result is
			// returned.
			return addForm(new MacroAttribute(currentDoc.getApp(), destPath, currentDoc), currentDoc);
		} catch (Exception e) {

		}
		// Any exception, like a failed copy, yields false.
		return false;
	}

	/**
	 * 添加表单文件到指定的文档。
	 * 
	 * @param binding
	 *            指定的表单。
	 * @param doc
	 *            指定的文档。
	 * @return 返回是否添加成功。
	 */
	public boolean addForm(MacroAttribute binding, Document2 doc) {
		if (doc == null) {
			doc = getDoc();
		}
		DocumentController controller = (DocumentController) this.documentStates
		.get(doc);
		// Names already in use are rejected without adding anything.
		if (!controller.isNameFree(binding.getName(), binding.getName()))
			return false;
		// The controller returns the attribute it keeps, which is the one shown in the tree.
		binding = controller.addForm(binding);
		// 从哈希表中获取表单
		MacroTreeNode rootNode = (MacroTreeNode) docTable.get(doc);

		// 生成新的表单节点
		MacroTreeNode newNode = new MacroTreeNode(23, binding.getName(),
				binding);
		treeModel.insertNodeInto(newNode, rootNode, rootNode.getChildCount());
		super.fireSurfaceStarted(doc, binding);
		app.desktop.AppContext2.getMainFrame(doc.getApp()).getNavigator().setSelectionPath(
				new TreePath(newNode.getPath()));

		// previousItem and currentItem are reported unchanged in the value event.
		super.fireValueEvent(doc, previousItem, currentItem);

		UndoRedoManager undoManager = new UndoRedoManager();
		app.desktop.AppContext2.registerUndo(binding, undoManager);
		binding.getDocument().addUndoableEditListener(undoManager);
		binding.getDocument().putProperty("undo-manager", undoManager);
		return true;
	}

    private boolean initialized;

    private Vector listeners;

    private static ModelRegistry registry;

    private static ModelFactory factory;

    private HashMap nodeCache = new HashMap<>();

    private static final int TREE_DEPTH = 2;

    private static final int NODE_LEVEL = 2;

    private HashMap beanCache = new HashMap<>();

    @Override
    public void moveToParent(Object[] oldParents, Object newParent) {
        Object oldParent = null, newParent2 = null;
        // Valid only while a form is the current item.
        FormModelRef form = (FormModelRef) currentItem;
        DocumentController controller = (DocumentController) documentStates
                .get(currentDoc);
        MacroTreeNode parentNode = null;
        MacroBean parentBean = null;
        // Moving to the form itself makes the controls top-level with a null parent bean;
        // otherwise the new parent's node and bean are looked up among the form's controls.
        if (newParent instanceof FormModelRef) {
            parentNode = getFormNode(form);
        } else {
            parentNode = findCurrentNodeForInstance(newParent);
            parentBean = (MacroBean) parentNode.getUserObject();
        }

        // The reparent edit is added to the undo manager before any control moves.
        ReparentEdit edit = new ReparentEdit(
                form.getOwner(), this, oldParents, newParent);
        UndoRedoManager undoManager = app.desktop.AppContext2.getUndoManager();
        undoManager.addEdit(edit);

        TreePath[] paths = new TreePath[oldParents.length];
        for (int i = 0; i < oldParents.length; i++) {
            // Each control gets its new parent bean, the controller records the change, and its
            // node moves to the end of the new parent's children.
            MacroTreeNode node = findCurrentNodeForInstance(oldParents[i]);
            MacroBean b1 = (MacroBean) node.getUserObject();
            b1.setParentBean(parentBean);
            controller.reparentBean(form, b1);
            treeModel.removeNodeFromParent(node);
            treeModel.insertNodeInto(node, parentNode, parentNode.getChildCount());
            // Paths are built after the move so they point to the new place.
            paths[i] = new TreePath(node.getPath());

            // Option and radio buttons keep their group name relative to the container:
            // "Frame1\Grp" moved into Frame2 becomes "Frame2\Grp" and moved to the form becomes
            // "\Grp"; the button leaves its old group before renaming and joins the new one after.
            if (b1.getBeanInstance() instanceof EIOOptionButton ||
                    b1.getBeanInstance() instanceof JRadioButton) {
                HashMap map = form.getButtonGroups();
                String oldName = b1.getButtonGroupName();
                b1.removeButtonGroup(map);
                String oldChildName = "";
                if (oldName != null && !oldName.equals("")) {
                    oldChildName = oldName.substring(oldName.indexOf('\\') + 1);
                }
                String newName = "";
                if (parentBean == null) {
                    newName = "\\" + oldChildName;
                } else {
                    newName = parentBean.getName() + "\\" + oldChildName;
                }
                b1.setButtonGroupName(newName);
                b1.installButtonGroup(map);
            }
        }
        // Listeners are told, then the moved controls are selected in the navigator.
        super.fireBeanCustom(oldParents, newParent);

        getMainFrame(form.getOwner()).getNavigator().getSelectionModel().setSelectionPaths(paths);
    }

    public void updateProperty(Object[] macroObjBean,
                               String propertyName,
                               Object oldValues,
                               Object newValues,
                               String forCompilation,
                               boolean breakPoint) {

        // A Name change renames the first control only; other properties go through the controller
        // for each control.
        if (propertyName.equalsIgnoreCase("Name")) {
            renameBean(macroObjBean[0], (String) oldValues, (String) newValues);
            return;
        }
        DocumentController controller = (DocumentController) documentStates
                .get(currentDoc);
        FormModelRef form = (FormModelRef) currentItem;

        // The undo history is cleared before the change.
        app.desktop.AppContext2.getUndoManager().clearEditsAndUpdate();

        // Controls without a node in the current form are skipped.
        for (int i = 0; i < macroObjBean.length; i++) {
            MacroTreeNode node = findCurrentNodeForInstance(macroObjBean[i]);
            if (node != null) {
                MacroBean mb = (MacroBean) node.getUserObject();
                controller.updateBeanProperty(form, mb, propertyName, oldValues,
                        newValues, forCompilation);
            }
        }
        super.fireBeanActionInvoked((FormModelRef) currentItem,
                macroObjBean, propertyName, oldValues, newValues);
    }

    @Override
    public void applyProperty(java.lang.Object[] macroObjBean, java.lang.String propertyName, java.lang.Object oldValues, java.lang.Object newValues, java.lang.String forCompilation) {

        // Same as updateProperty, but the undo history is kept and items event code 0 is fired
        // with the controls.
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
        super.fireBeanActionInvoked((FormModelRef) currentItem, macroObjBean, propertyName,
                oldValues, newValues);
        super.fireItemsEvent(0, macroObjBean);
    }

    private void renameBean(Object fco, String oldName, String newName) {
        // Controls outside the current form are ignored.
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
    public void commandAdded(AppContext2 control, int pos, int elem, String cmd) {
        // The command goes to the controller of the document in the active frame.
        Document2 doc = control.getActiveFrame().getDocument();
        DocumentController controller = (DocumentController) documentStates.get(doc);
        controller.registerCommand(pos, elem, cmd);
        // The stored command is looked up by "S", position, "I" and element, so position 3 and
        // element 5 give "S3I5", and is fired as items event code 1.
        super.fireItemsEvent(1,
                new Object[]{controller.commandMap.get(new StringBuilder("S")
                        .append(pos).append("I").append(elem)
                        .toString())});
    }

    @Override
    public void resizeBeans(Object[] macroObjBean, Object[] properties, String[] forCompilation) {
        DocumentController controller = (DocumentController) documentStates.get(getDoc());
        FormModelRef form = (FormModelRef) currentItem;

        // A bounds edit for undo is added before the controls change.
        BoundsEdit edit = new BoundsEdit(
                controller.getDocument().getApp(), this, macroObjBean, properties, forCompilation);
        UndoRedoManager undoManager = app.desktop.AppContext2.getUndoManager();
        undoManager.addEdit(edit);

        // Each control's new bounds and compilation text go to the controller, then one bean
        // action event covers all of them.
        for (int i = 0; i < macroObjBean.length; i++) {
            MacroTreeNode node = findCurrentNodeForInstance(macroObjBean[i]);
            MacroBean b = (MacroBean) node.getUserObject();
            controller.updateBeanProperty(form, b, "Bounds", null, properties[i], forCompilation[i]);
        }
        super.fireBeanAction(macroObjBean, "Bounds", null, properties, (FormModelRef) currentItem);
    }

    @Override
    public final void moveBeans(Object[] macroObjBean, Object[] properties, String[] forCompilation) {
        // Moves are applied as a plain Bounds update with no undo edit.
        updateBeansProperty("Bounds", macroObjBean, properties, forCompilation);
    }

    @Override
    public final void updateBeansProperty(String propertyName, Object[] macroObjBean,
                   Object[] properties, String[] forCompilation) {
        // Each control takes its own value and compilation text at the same array index; old
        // values are passed as null.
        DocumentController controller = (DocumentController) documentStates.get(getDoc());
        FormModelRef form = (FormModelRef) currentItem;

        for (int i = 0; i < macroObjBean.length; i++) {
            MacroTreeNode node = findCurrentNodeForInstance(macroObjBean[i]);
            MacroBean mb = (MacroBean) node.getUserObject();
            controller.updateBeanProperty(form, mb, propertyName, null,
                    properties[i], forCompilation[i]);
        }
        super.fireBeanAction(macroObjBean, propertyName, null, properties,
                (FormModelRef) currentItem);
    }

    @Override
    public void formPropertyChanged(FormModelRef fmr, String name, Object old, Object val,
                   String macroName, boolean breakpoint) {
        // Names are trimmed before the rename.
        if (name.equalsIgnoreCase("Name")) {
            renameFormModel(fmr, ((String) old).trim(), ((String) val).trim());
        }
        // Any change other than size clears the undo history.
        if (!name.equalsIgnoreCase("size")) {
            UndoRedoManager undoManager = app.desktop.AppContext2.getUndoManager();
            if (undoManager != null) {
                undoManager.clearEditsAndUpdate();
            }
        }
        // When breakpoint is true the controller is not updated, but listeners are still told.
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
        // A form without a node under the form root keeps only the controller change.
        if (formNode == null) {
            return;
        }
        formNode.setLabel(form.getName());
        treeModel.nodeChanged(formNode);
    }

    @Override
    public void documentRenamed(MacroDocument macroDocument, String name, String newName) {
        // The controller of the current document performs the rename, whichever document owns the
        // module.
        DocumentController controller = (DocumentController) documentStates.get(getDoc());
        controller.renameDocument(macroDocument, name, newName);
        // The node is found by the module's kind: form desktops, frame edges, text beans and plain
        // modules each use their own search.
        MacroTreeNode root = findNodeFor(macroDocument);
        if (root == null) {
            return;
        }

        root.setLabel(macroDocument.getName());
        treeModel.nodeChanged(root);
        FrameLayout.refreshNode(macroDocument.getOwner(), root);

        // A running module's macro service learns the new name as well.
        if (macroDocument.isRunning()) {
            Document2 doc = macroDocument.getTarget();
            doc.getApp().getApplication().getMacroService().documentRenamed(doc, name, newName);
        }
    }

    public final void renameAttribute(MacroAttribute attr, String oldDocName, String newDocName) {

        DocumentController controller = (DocumentController) documentStates.get(getDoc());

        controller.renameAttribute(attr, oldDocName, newDocName);
        Document2 doc = controller.getDocument();
        // The class-module root kept in docTable holds the attribute's node; without it only the
        // controller is updated.
        Object node = docTable.get(doc);
        if (!(node instanceof MacroTreeNode)) {
            return;
        }

        MacroTreeNode treeNode = findFormNode((MacroTreeNode) node, attr.getName());
        if (treeNode == null) {
            return;
        }

        treeNode.setLabel(attr.getName());
        treeModel.nodeChanged(treeNode);
        FrameLayout.refreshNode(doc.getApp(), treeNode);
    }

    @Override
    public Object[] getMacroObjects(AppContext2 control, int pos) {
        // Negative positions return null without consulting a controller.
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
        // Replaces any earlier cached holder, so the next event binding targets this one.
        cachedBeans = new BeanHolder[]{node};
    }

    @Override
    public BeanHolder findBeanHolder(Document2 doc, int j, int k) {
        // Sheet controls are tried first, then slide objects, then word-processor items; the first
        // holder found is returned.
        MacroTreeNode node = findChildByCode(doc.getApp(), j, k);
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
        if (doc == null) {
            return null;
        }
        // Negative indexes find nothing.
        if (j < 0) {
            return null;
        }
        // Same order as findBeanHolder, but matched by the bean object.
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
        // Children match when they are ComponentItem holders of this exact bean.
        MacroTreeNode parent = findChildByIndex(doc, j);
        if (parent == null) {
            return null;
        }
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            MacroTreeNode node = (MacroTreeNode) parent.getChildAt(i);
            Object obj = node.getUserObject();
            if (obj != null && obj instanceof ComponentItem) {
                if (((ComponentItem) obj).getBean() == bean) {
                    return node;
                }
            }
        }
        return null;
    }

    private MacroTreeNode findPresentationChild(Document2 doc, int j, Object bean) {
        // The slide node is the one whose Integer equals j itself, not j divided by 1000.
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
        // Same order as findBeanHolder, returning the node instead of its holder.
        MacroTreeNode node = findChildByCode(doc.getApp(), j, k);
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
        // The holder's code divided by 1000 names its slide: code 4002 looks under slide node 4 of
        // the current document for a child wrapping the same bean.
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
        // The control node is found under the sheet by bean identity; its holder is cached for
        // later binding calls.
        MacroTreeNode node = findChildByObject(obj, bean);
        BeanHolder aBean = (BeanHolder) node.getUserObject();
        DocumentController controller = (DocumentController) documentStates.get(obj.getBinder());
        cachedBeans = new BeanHolder[]{aBean};
        // The controller binds with the sheet index, and the holder's module, which holds the
        // handler code, is returned.
        controller.bindEvent(obj.getIndex(), aBean, esd, method);
        return aBean.getOwner();
    }

    @Override
    public MacroDocument unbindSheetEvent(SheetModel2 obj, Object bean,
                           EventSetDescriptor esd, Method method) {
        if (obj == null) {
            return null;
        }
        MacroTreeNode node = findChildByObject(obj, bean);
        BeanHolder aBean = (BeanHolder) node.getUserObject();
        DocumentController controller = (DocumentController) documentStates.get(obj.getBinder());
        // The sheet index is used unless the holder lies under a slide, in which case its own
        // combined code is used.
        int i = obj.getIndex();
        if (hasPresentationNode(aBean)) {
            i = ((ComponentMacroBean) aBean).getCode();
        }
        controller.unbindEvent(i, aBean, esd, method);
        return aBean.getOwner();
    }

    @Override
    public MacroDocument bindObjectEvent(DoorData dd, Object bean,
                           EventSetDescriptor esd, Method method) {
        if (dd == null) {
            return null;
        }
        // Word-processor nodes are searched before presentation nodes.
        MacroTreeNode node = findAnyObjectNode(dd, bean);
        BeanHolder aBean = (BeanHolder) node.getUserObject();
        DocumentController controller = (DocumentController) documentStates.get(dd.getBinder());
        cachedBeans = new BeanHolder[]{aBean};
        int i = dd.getIndex();
        if (hasPresentationNode(aBean)) {
            i = ((ComponentMacroBean) aBean).getCode();
        }
        controller.bindEvent(i, aBean, esd, method);
        return aBean.getOwner();
    }

    @Override
    public MacroDocument unbindObjectEvent(DoorData dd, Object bean,
                           EventSetDescriptor esd, Method method) {
        if (dd == null) {
            return null;
        }
        MacroTreeNode node = findAnyObjectNode(dd, bean);
        BeanHolder aBean = (BeanHolder) node.getUserObject();
        DocumentController controller = (DocumentController) documentStates.get(dd.getBinder());
        int i = dd.getIndex();
        if (hasPresentationNode(aBean)) {
            i = ((ComponentMacroBean) aBean).getCode();
        }
        controller.unbindEvent(i, aBean, esd, method);
        return aBean.getOwner();
    }

    @Override
    public void bindEvent(EventSetDescriptor esd, Method method) {
        // A cached holder takes priority over selected form controls.
        if (cachedBeans != null) {
            DocumentController controller = (DocumentController) documentStates.get(getDoc());
            BeanHolder aBean = cachedBeans[0];
            // pendingIndex is used unless the holder sits under a slide.
            int i = pendingIndex;
            if (hasPresentationNode(aBean)) {
                i = ((ComponentMacroBean) aBean).getCode();
            }
            if (controller == null) {
                return;
            }
            controller.bindEvent(i, aBean, esd, method);
            MacroDocument doc = aBean.getOwner();

            // give the macro document its own undo manager on first use
            if (AppContext2.findUndoManager(doc) == null) {
                UndoRedoManager undoManager = new UndoRedoManager();
                AppContext2.putUndoManager(doc, undoManager);
                doc.getDocument().addUndoableEditListener(undoManager);
                doc.getDocument().putProperty("undo-manager", undoManager);
            }
            return;
        }
        // Without a cached holder the first selected control binds through the current form, and
        // listeners get the index the form returns.
        MacroBean mb = macroBeans[0];
        FormModelRef form = (FormModelRef) currentItem;
        int i = form.bindEvent(mb, esd, method);
        super.fireBeanNotified(getDoc(), form, i, form.getCodeView());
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
        // Without a cached holder the control is found in the current form by its instance.
        MacroTreeNode node = findCurrentNodeForInstance(bean);
        Object obj = node.getUserObject();
        if (obj instanceof MacroBean) {
            MacroBean mb = (MacroBean) obj;
            FormModelRef form = (FormModelRef) currentItem;
            int i = form.bindEvent(mb, esd, method);
            super.fireBeanNotified(getDoc(), form, i, form.getCodeView());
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
        // Form controls unbind through the form without notifying listeners.
        MacroBean mb = macroBeans[0];
        FormModelRef form = (FormModelRef) currentItem;
        form.unbindEvent(mb, esd, method);
    }

    @Override
    public void bindDocumentEvent(Document2 doc, BeanHolder aBean,
                   EventSetDescriptor esd, Method method) {
        DocumentController controller = (DocumentController) documentStates.get(doc);
        // The holder's code serves as the index.
        controller.bindEvent(aBean.getCode(), aBean, esd, method);
        MacroDocument mdoc = aBean.getOwner();
        // The owning module gets an undo manager the first time, as in bindEvent.
        if (AppContext2.findUndoManager(mdoc) == null) {
            UndoRedoManager undoManager = new UndoRedoManager();
            AppContext2.putUndoManager(mdoc, undoManager);
            mdoc.getDocument().addUndoableEditListener(undoManager);
            mdoc.getDocument().putProperty("undo-manager", undoManager);
        }
    }

    @Override
    public void bindDefaultEvent(Document2 doc, int index, int code) {
        DocumentController controller = (DocumentController) documentStates
                .get(doc);
        // Controls unknown to the controller are ignored.
        BeanHolder aBean = controller.findBeanHolder(
                index, code);
        if (aBean == null) {
            return;
        }

        Method method = StringUtils2.getDefaultMethod(aBean.getBean());
        MacroDocument mdoc = aBean.getOwner();
        // The default event is bound only when the module has no handler for the default method
        // yet, so repeated calls do not bind it twice.
        if (!mdoc.isHandler(method)) {
            EventSetDescriptor esd = StringUtils2.getDefaultEventSet(aBean.getBean());
            controller.bindEvent(index, aBean, esd, method);
        }
    }

    @Override
    public void addMacro(MacroObjectBean mob, String macroName) {
        // Type 3 beans belong to sheets and type 1 to documents; other types are ignored.
        if (mob.type == 3) {
            SheetModel2 sheet = (SheetModel2) mob.getSource();
            DocumentController controller = (DocumentController) documentStates.get(sheet.getBinder());
            // A busy controller still accepts names containing "_Click" for sheets; documents need
            // an idle controller.
            if (!controller.isBusy() ||
                    macroName.contains("_Click")) {
                // Mode 1 is set before the macro is added.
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
        // Sheet and document beans remove through their controller; any other bean removes the
        // command itself.
        if (mob.type == 3) {
            SheetModel2 sheet = (SheetModel2) mob.getSource();
            DocumentController controller = (DocumentController) getDocumentControllers().get(sheet.getBinder());
            controller.removeMacro(mob, macroName);
        } else if (mob.type == 1) {
            Document2 doc = (Document2) mob.getSource();
            DocumentController controller = (DocumentController) getDocumentControllers().get(doc);
            controller.removeMacro(mob, macroName);
        } else {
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
        // Postorder visits descendants before ancestors, so a control or sheet node matching the
        // editor wins over its document node.
        Enumeration postOrder = rootNode.postorderEnumeration();
        while (postOrder.hasMoreElements()) {
            MacroTreeNode node = (MacroTreeNode) (postOrder.nextElement());
            mob = node.getUserObject();
            if (node.getUserObject() == null) {
                continue;
            }

            // Each node kind names its editor: document, sheet and root beans use their module's
            // window, forms the code or design view depending on the editor asked for, modules and
            // attributes their own window, controls their module's window, and type 261 nodes
            // their workspace.
            switch (node.getNodeType()) {
                case 1:
                case 3:
                case 16:
                    ewks = ((MacroObjectBean) mob).getModule().getWindowOptional(false);
                    break;
                case 9:
                    if (wks instanceof CodeView) {
                        ewks = ((FormModelRef) mob).getCodeView();
                    } else {
                        ewks = ((FormModelRef) mob).getDesignView();
                    }
                    break;
                case 11:
                    ewks = ((MacroDocument) mob).getWindowOptional(false);
                    break;
                case 15:
                    ewks = ((BeanHolder) mob).getOwner().getWindowOptional(false);
                    break;
                case 23:
                    ewks = ((MacroAttribute) mob).getWindowOptional(false);
                    break;
                case 261:
                    ewks = ((MacroFormWindow) mob).getWorkspace(false);
                    break;
                default:
                    break;
            }
            // The first node in postorder whose editor is the same object decides the answer.
            if (ewks == wks) {
                return node;
            }
        }
        return null;
    }

    @Override
    public CacheKey findCacheKey(Document2 doc, String name) {
        // The document node's module supplies the macro view for the name.
        MacroTreeNode node = findNodeFor(doc);
        MacroObjectBean mob = (MacroObjectBean) node.getUserObject();
        return mob.getModule().getMacroView(name);
    }

    @Override
    public MacroBinding getCurrentItem() {
        return currentItem;
    }

    @Override
    public CacheKey findSheetCacheKey(SheetModel2 sheet, String name) {
        Document2 doc = sheet.getBinder();
        MacroTreeNode node = findChildForPart(doc, sheet);
        MacroObjectBean mob = (MacroObjectBean) node.getUserObject();
        MacroDocument mdoc = mob.getModule();
        // A running module gives no view.
        if (mdoc.isRunning()) {
            return null;
        }
        return mdoc.getMacroView(name);
    }

    /**
     * MacroController's name of the sheet macro lookup (the sheet events ask it): the same answer
     * as findSheetCacheKey, which MacroChangeListener2 requires.
     */
    @Override
    public CacheKey getSheetCacheKey(SheetModel2 sheet, String title) {
        return findSheetCacheKey(sheet, title);
    }

    @Override
    public CacheKey findRootCacheKey(String name) {
        // The root module's view for the name.
        return ((MacroObjectBean) rootNode.getUserObject()).getModule().getMacroView(name);
    }

    @Override
    public void bindFormEvent(EventSetDescriptor esd, Method method) {
        FormModelRef form = (FormModelRef) currentItem;
        // Form-level events bind through the current form, and listeners get the index it returns.
        int i = form.bindFormEvent(esd, method);
        super.fireBeanNotified(getDoc(), form, i, form.getCodeView());
    }

    @Override
    public void unbindFormEvent(EventSetDescriptor esd, Method method) {
        FormModelRef form = (FormModelRef) currentItem;
        form.unbindFormEvent(esd, method);
    }

    @Override
    public void recordCommand(String cmd) {
        // An empty command, or no macro being recorded, ends here.
        enabled = true;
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

        // selectedIndex is -1 while writing and 1000 after, so recordText sees a new element and
        // starts a fresh text buffer.
        selectedIndex = -1;
        controller.appendCode("RecordMacros", currentMacroName, cmd);
        selectedIndex = 1000;
        enabled = true;
    }

    @Override
    public void recordMove(int scnt, int code, int elem) {
        // Listening is switched off while the statement is built.
        enabled = false;
        if (currentMacroName == null) {
            return;
        }
        DocumentController controller = (DocumentController) documentStates.get(activeDoc);

        String message = "";
        // The unit name for the code becomes the second argument of the generated call.
        String dxCode = ActionLogger.getUnitName(code);

        // a repeated move in the same unit replaces the last recorded line with the summed count
        if (dxCode.equals(lastMessage) && elem == selectedIndex) {
            // The text buffer is emptied and the last recorded statement removed; if the
            // controller cannot remove it the move is not recorded.
            logBuffer.delete(0, logBuffer.length());
            if (!controller.removeLastStatement("RecordMacros",
                    currentMacroName)) {
                return;
            }

            // Counts add up: moving right 2 then 3 in the same unit yields one line
            // WpSelection.moveRight(5, unit).
            counter += scnt;
            // Elements 1010 to 1013 choose right, left, up or down; any other element appends an
            // empty statement.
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
            // A new element or unit starts a new count and a new line.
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

        // Unit and element are stored for the next comparison.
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
        // A new element, or element 1000 left by recordCommand, starts a fresh buffer; repeating
        // the same element replaces the previous statement, and nothing is written if the
        // controller cannot remove it.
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
            // Only element 1009 generates text; any other element just updates the state.
            case 1009: {
                if (text.indexOf('\n') >= 0) {
                    enabled = true;
                } else {
                    enabled = false;
                }
                StringUtils2.escape(logBuffer);
                StringBuffer textBuffer = new StringBuffer(text);
                StringUtils2.escape(textBuffer);
                // The escaped new text is appended, so the buffer holds all text typed since the
                // element began.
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
                    // The command prefix and the text are closed with quote, parenthesis and
                    // semicolon: prefix WpSelection.insertAfter(" and text abc give
                    // WpSelection.insertAfter("abc");.
                    String message = cmd.concat(temp).concat("\");\n");
                    controller.appendCode("RecordMacros",
                            currentMacroName, message);
                }
            }
        }
        selectedIndex = elem;
        enabled = true;
    }

	/**
	 * Static map from document to Boolean read by isDocumentFlagged; dispose sets it to null for
	 * every instance.
	 */
	protected static HashMap documentFlags = new HashMap();  // <Document2, Boolean>

	/**
	 * 宏记录时状态索引
	 */
	public int _event = -1;

	/**
	 * 记录事件缓存字符串
	 */
	private StringBuffer recordBuffer = new StringBuffer();

	/**
	 * Name compared with a document text bean's name in renameObject to recognise the workbook
	 * bean.
	 */
	public String docKey = "ThisWorkbook";

	/**
	 * 记录执行宏方法和VBA语句
	 */
	@Override
	public void recordStatement(String name, int eventType) 
	{
		enabled = false;
		if(name == null || name.equals("")) return;
		if (currentMacroName == null)
			return;
		DocumentController doc = (DocumentController)documentStates.get(activeDoc);
		// Repeating the last event type, other than 1000, only checks that the macro still exists
		// before appending again.
		if (eventType == this._event && eventType != 1000) 
		{
			if (!doc.containsMacro("RecordMacros", currentMacroName))
				return;
		}
		else if (eventType == 1027 && this._event == 1009)
		{//退格时删除缓存中的最后一个字符
			// Backspace after typed text removes the buffer's last character, and a preceding
			// escape backslash with it; a buffer of one character is left as it is.
			int ss = recordBuffer.length() - 1;
			if (ss > 0)
			{
				recordBuffer = recordBuffer.deleteCharAt(ss);
				ss = recordBuffer.length() - 1;
				if (recordBuffer.charAt(ss) == '\\')
					recordBuffer = recordBuffer.deleteCharAt(ss);
			}
			// recordText is then called with empty text for element 1009.
			recordText("", "WpSelection.insertAfter(\"", 1009);
			return;
		}else
		{
			// Any other event type starts a new buffer.
			if (recordBuffer == null)
				recordBuffer = new StringBuffer();
			else
				recordBuffer.setLength(0);
		}
		
		enabled = true;
		_event = eventType;
		// The buffer is flushed and emptied before the statement is appended to the current macro.
		StringUtils2.flushBuffer(recordBuffer);
		recordBuffer.setLength(0);
		doc.appendCode("RecordMacros", currentMacroName, name);
		_event = eventType;
		enabled = true;
	}

	//判断事件类型是否是当前事件
	@Override
	public boolean isCurrentEvent(int eventType)
	{
		// Element 1000 never counts as current.
		if (eventType == _event && eventType != 1000)
			return true;
		else
			return false;
	}

	@Override
	public void setListening(boolean v)
	{
		// enabled is static, so this affects every instance.
		BinderImpl.enabled = v;
	}

	@Override
	public void setAutoRecord(boolean v)
	{
		autoRecord = v;
	}

	@Override
	public void startRecording(String name)
	{
		if (recordBuffer == null)
			recordBuffer = new StringBuffer();
		else
			recordBuffer.setLength(0);
		// Naming the macro lets the record methods write.
		currentMacroName = name;
	}

	@Override
	public boolean isAutoRecord()
	{
		return autoRecord;
	}

	@Override
	public HashMap getDocumentControllers() 
	{
		// The live map, not a copy; callers that change it change what the binder sees.
		return documentStates;
	}

	/** True when the document's macros may run (see the macro editor's hub). */
	public boolean canRunMacro(Document2 doc) {
		return app.desktop.AppContext2.canRunMacro(doc);
	}

	/** True when the document is the one in front among the open documents of its context. */
	public boolean isDocumentActive(Document2 doc) {
		// A null document, or one whose context has no document manager, is never active.
		AppContext2 context = doc != null ? doc.getApp() : null;
		return context != null && context.getDocumentManager() != null
				&& context.getDocumentManager().getCurrent() == doc;
	}

	/** Shows or hides the editor's tool panels: the project tree and the property panel. */
	public void setToolsVisible(boolean visible) {
		FrameLayout.setPanelVisible(0, visible);
		FrameLayout.setPanelVisible(1, visible);
	}

	/** Keeps the view handle of a module of the document until the document's project exists. */
	public void putView(Document2 doc, String moduleName, long handle) {
		// The inner map is created on first use; a second handle for the same module replaces the
		// first.
		HashMap views = (HashMap) moduleViews.get(doc);
		if (views == null) {
			views = new HashMap();
			moduleViews.put(doc, views);
		}
		views.put(moduleName, Long.valueOf(handle));
	}

	/** The view handles kept by putView for the document, by module name, or null when none. */
	public HashMap getViews(Document2 doc) {
		return (HashMap) moduleViews.get(doc);
	}

	public final HashMap getDocTable()
	{
		return docTable;
	}

	/**
	 * 提交宏框目选择节点事件信息
	 */
	@Override
	public void selectItem(MacroBinding source)
	{
		// A null source is ignored; otherwise the source's target becomes the current document and
		// listeners get the old and new items.
		if (source != null)
		{
			MacroBinding oldItem = null;
			if (currentItem != null)
				oldItem = currentItem;
			currentDoc = source.getTarget();
			currentItem = source;
			super.fireValueEvent(currentDoc, oldItem, currentItem);
		}
	}

	@Override
	public String getCode(AppContext2 desktop, int n, int m)
	{
		// Uses the controller of the workspace's active document.
		DocumentController documentController = (DocumentController)documentStates.get(desktop.getWorkspace().getActiveDocument());
		return documentController.getCode(n, m);
	}

	/**
	 * 设置工程名称，并更新对应的树节点
	 * 
	 * @param	name 工程名称
	 */
	@Override
	public void setProjectName(String name)
	{
		String projectName;
		Document2 doc = getDoc();
		DocumentController documentController = (DocumentController)documentStates.get(doc);
		documentController.setProjectName(name);
		MacroTreeNode docNode = findNodeFor(doc);
		if (docNode == null)
			return;
		// The default document keeps the plain label Normal while its project is called Normal;
		// any other label is name plus file name in parentheses.
		projectName = documentController.project.getName();
		if (doc.getFileName().equals("Normal.eit") && projectName.equals("Normal"))
			docNode.setLabel("Normal");
		else
			docNode.setLabel(name + "(" + doc.getFileName() + ")");
		treeModel.nodeChanged(docNode);

		// The main control's macro handler is told after the tree.
		doc.getManager().getMainControl().getMacroHandler().projectRenamed(doc, name);
	}

	@Override
	public String getProjectName()
	{
		return ((DocumentController)documentStates.get(getDoc())).project.getName();
	}

	@Override
	public void setProjectDescription(String name) 
	{
		Document2 doc = getDoc();
		((DocumentController)documentStates.get(doc)).setDescription(name);
		// The document is marked changed so the description is saved with it.
		doc.markChanged();
	}

	@Override
	public void setProjectLocked(boolean on) 
	{
		if (currentDoc == null)
			return;
		((DocumentController)documentStates.get(currentDoc)).setLocked(on);
	}

	@Override
	public boolean isCurrentProjectLocked() 
	{
		if (currentDoc == null)
			return false;
		return ((DocumentController)documentStates.get(currentDoc)).isLocked();
	}

	@Override
	public boolean isProjectLocked(Document2 doc)
	{
		if (doc == null)
			return false;
		return ((DocumentController)documentStates.get(doc)).isLocked();
	}

	@Override
	public void updateProject(Document2 doc, String desc) 
	{
		DocumentController dc = (DocumentController)documentStates.get(doc);
		// Failures while setting the description are ignored.
		try {
			dc.setDescription(desc);
		}catch (Exception ex) {
		}
	}

	@Override
	public String[] getMacroNames(Document2 doc)
	{
		DocumentController dc = (DocumentController)documentStates.get(doc);
		Vector vector = new Vector();
		MacroDocument[] mds = dc.getModules();
		Object[] keys;
		for (int i = 0; i < mds.length; i++)
		{
			// Each macro is listed with its module's name in front, for example Module1.Main.
			keys = ((MacroDocument)mds[i]).getMacroNames().toArray();
			for (int j = 0; j < keys.length; j++)
				vector.add(((MacroDocument)mds[i]).getName() + "." + keys[j]);
		}
		String[] result = new String[vector.size()];
		keys = vector.toArray();
		for (int i = 0; i < result.length; i++)
			result[i] = (String)keys[i];
		return result;
	}

	@Override
	public String getCurrentProjectDescription()
	{
		if (currentDoc == null) 
			return "";
		return ((DocumentController)documentStates.get(currentDoc)).project.getDescription();
	}

	@Override
	public String getProjectDescription(Document2 doc)
	{
		if (doc == null) 
			return "";
		return ((DocumentController)documentStates.get(doc)).project.getDescription();
	}

	@Override
	public void setProjectProtected(boolean beyond) 
	{
		DocumentController dc = (DocumentController)documentStates.get(getDoc());
		dc.setProtected(beyond);
	}

	@Override
	public boolean isCurrentProjectProtected() 
	{
		if (currentDoc == null) 
			return false;
		DocumentController dc = (DocumentController)documentStates.get(currentDoc);
		if (dc == null)
			return false;
		return dc.project.isProtected();
	}

	@Override
	public boolean isProjectProtected(Document2 doc)
	{
		if (doc == null) 
			return false;
		return ((DocumentController)documentStates.get(doc)).project.isProtected();
	}

	@Override
	public void setProjectHelpFile(String desc) 
	{
		DocumentController dc = (DocumentController)documentStates.get(getDoc());
		dc.setHelpFile(desc);
	}

	@Override
	public String getProjectHelpFile() 
	{
		return ((DocumentController)documentStates.get(getDoc())).project.getHelpFile();
	}

	@Override
	public MacroBean[] getMacroBeans()
	{
		return macroBeans;
	}

	@Override
	public void deleteSettings(HashMap v)
	{
		// Removed settings are announced with code 10 and the removed map.
		moduleRegistry.removeSettings(v);
		super.fireEntryDeleted(10, null, v);
	}

	@Override
	public void updateSettings(HashMap v)
	{
		moduleRegistry.updateSettings(v);
		super.fireEntryUpdated(6, "All settings!", null, v);
	}

	@Override
	public boolean hasFormNode(Document2 doc)
	{
		if (doc == null)
			return false;
		// A view mode of 2 always answers false, whatever was stored.
		if (doc.getManager().getSettings().getViewMode() == 2)
			return false;
		Object value = formNodeIndex.get(doc);
		return value == null ? true : ((Boolean)value).booleanValue();
	}

	@Override
	public void setHasFormNode(Document2 doc, boolean haveFormNode)
	{
		if (!formNodeIndex.containsKey(doc))
			formNodeIndex.put(doc, Boolean.valueOf(haveFormNode));
	}

	@Override
	public void renameSheet(Document2 doc, String oldName, String newName)
	{
		if (!documentStates.containsKey(doc))
			return;
		// Presentation parts are found by the old name's part object; each control holder takes
		// the new sheet name.
		MacroTreeNode docNode = findPresentationItem(doc.createNamed(oldName));
		if (docNode == null)
			return;
		renameNode(docNode, newName);
		int count = docNode.getChildCount();
		for (int i = 0; i < count; i++)
		{
			Object obj = ((DefaultMutableTreeNode)docNode.getChildAt(i)).getUserObject();
			if (obj instanceof BeanHolder)
				((BeanHolder)obj).setSheetName(newName);
		}
	}

	public static boolean isDocumentFlagged(Document2 doc)
	{
		// Documents with no entry are not flagged.
		Object obj = documentFlags.get(doc);
		boolean isFlaged = false;
		if (obj == null)
			isFlaged = false;
		else
			isFlaged = ((Boolean)obj).booleanValue();
		return isFlaged;
	}

	public void setLayoutBounds(Rectangle layoutBounds)
	{
		boundsStore.setBounds(layoutBounds);
	}

	@Override
	public Rectangle getLayoutBounds()
	{
		return boundsStore.getBounds();
	}

	@Override
	public void storeLayoutBounds(Rectangle bounds)
	{
		boundsStore.storeBounds(bounds);
	}

	//确定对应VBA对象是否有此名称的宏
	@Override
	public boolean hasMacro(Document2 doc, SheetModel2 cur, String macroName)
	{
		// True only when the sheet's node exists, holds a MacroObjectBean, and its module has an
		// editor for the macro name.
		MacroTreeNode docNode = findChildForPart(doc, cur);
		if (docNode == null || !(docNode.getUserObject() instanceof MacroObjectBean))
			return false;
		MacroObjectBean objBean = (MacroObjectBean)docNode.getUserObject();
		if (objBean.getModule().getEditor(macroName) == null)
			return false;
		return true;
	}

	public MacroTreeNode findNode(Document2 doc, int tag)
	{
		// A presentation part node is preferred; when none matches, the word-processor part node
		// is looked up.
		MacroTreeNode node = findPresentationChildById(doc, tag);
		if (node == null)
			node = findFormNodeById(doc, tag);
		else
			node = findPresentationChildById(doc, tag);
		return node;
	}

	/**
	 * 初始化指定节点下尚未初始化的子节点
	 */
	@Override
	public void loadNode(Document2 doc, int tag) 
	{
		if (doc == null || !documentStates.containsKey(doc))
			return;

		cellNodes.put(String.valueOf(doc.getId()) + tag, null);
		// Only type 5 and type 7 nodes are processed; for type 7 every uninitialised holder is
		// initialised before placeholder nodes are dropped.
		MacroTreeNode docNode = findNode(doc, tag);
		if (docNode == null)
			return;
		if (docNode.getType() == 5)
			removeUninitializedChildren(docNode);
		if (docNode.getType() == 7)
		{
			MacroTreeNode childNode;
			BeanHolder beanHolder;
			Enumeration children = docNode.children();
			while (children.hasMoreElements())
			{
				childNode = (MacroTreeNode)children.nextElement();
				beanHolder = (BeanHolder)childNode.getUserObject();
				if (!beanHolder.isInitialized())
				{
					beanHolder.initialize();
					int kind = beanHolder.getCode() % 1000;
				}
			}
			removeUninitializedChildren(docNode);
		}
	}

	private void removeUninitializedChildren(MacroTreeNode docNode)
	{
		MacroTreeNode childNode = null;
		Enumeration children = docNode.children();
		while (children.hasMoreElements())
		{
			childNode = (MacroTreeNode)children.nextElement();
			// Placeholders are recognised by their label, ignoring case.
			if (childNode.getLabel().equalsIgnoreCase("Not initialized!"))
				docNode.remove(childNode);
		}
	}

	@Override
	public void placeComponent(JLayeredPane pane, Component parent, int control)
	{
		// Ignored unless a form is current.
		if (!(currentItem instanceof FormModelRef))
			return;
		((FormModelRef)currentItem).placeComponent(pane, parent, control);
	}

	@Override
	public void setDocumentVisible(Document2 doc, boolean visible)
	{
	}

	@Override
	public Document2 getActiveDocument()
	{
		return activeDoc;
	}

	@Override
	public void setActiveDocument(Document2 doc)
	{
		activeDoc = doc;
	}

	@Override
	public Document2 getSelectedDocument()
	{
		Document2 result = null;
		MacroBinding instance = getCurrentItem();
		// With a current item its target is the answer; otherwise the selected path's node just
		// below the root is used.
		if (instance == null)
		{
			if (getTreeModel().getChildCount(rootNode) == 0)
				return null;
			DefaultTreeSelectionModel selectionModel = getTreeSelectionModel();
			if (selectionModel.getSelectionPath() != null)
			{
				MacroTreeNode node =
					(MacroTreeNode)selectionModel.getSelectionPath().getPathComponent(1);
				// Only a DelayTimer there yields a document; any other node gives null.
				if (!(node.getUserObject() instanceof DelayTimer))
					return null;
				result = ((DelayTimer)node.getUserObject()).getModule().getTarget();
			}
		}
		else
		{
			result = instance.getTarget();
		}
		return result;
	}

	/**
	 * 设置展示框大小
	 * 
	 * @param	newPanelBounds 框大小
	 */
	@Override
	public void setPanelBounds(Rectangle newPanelBounds) 
	{
		setLayoutBounds(newPanelBounds);
	}

	@Override
	public boolean containsDirtyDocument(Document2 doc)
	{
		// createDocumentNode stores FALSE for each document it builds, so this is true for any
		// document with a node, not only changed ones.
		return dirtyDocs.containsKey(doc);
	}

	/**
	 * 设置脏文档
	 * 
	 */
	@Override
	public void markDirty(Document2 doc) 
	{
		dirtyDocs.put(doc, Boolean.TRUE);
	}

	/**
	 * 获取文档是否有改动
	 * 
	 * @return	true：有改动；false：无
	 */
	@Override
	public boolean isDirty(Document2 doc)
	{
		// Reads the flag stored by createDocumentNode or markDirty.
		return ((Boolean)dirtyDocs.get(doc)).booleanValue();
	}

	public void refreshDocument(Document2 doc)
	{
		((DocumentController)documentStates.get(doc)).refresh(doc);
	}

	@Override
	public void setDocumentSelected(Document2 doc, boolean selected)
	{
		DocumentController dc = (DocumentController)documentStates.get(doc);
		if (dc != null)
			dc.setSelected(selected);
	}

	private DocumentController getOrCreateState(DoorData curDoorData)
	{
		if (documentStates == null)
			documentStates = new HashMap();
		DocumentController docController = null;
		// documentAdded adds the document's node and controller when missing and returns at once
		// for known documents; a controller is built here only if none exists afterwards, such as
		// for an unsupported document.
		documentAdded(curDoorData.getBinder());
		docController = (DocumentController)documentStates.get(curDoorData.getBinder());
		if (docController == null)
		{
			docController = new DocumentController(curDoorData);
			documentStates.put(curDoorData.getBinder(), docController);
		}
		return docController;
	}

	private MacroTreeNode findChildByIndex2(Document2 doc, int tag)
	{
		// Searches the Integer nodes hung one level below each sheet node; the part lookups fall
		// back to this.
		MacroTreeNode spreadNode = getSpreadsheetNode(doc);
		if (spreadNode == null)
			return null;
		MacroTreeNode sheetNode;
		MacroTreeNode result;
		for (int i = 0; i < spreadNode.getChildCount(); i++)
		{
			sheetNode = (MacroTreeNode)spreadNode.getChildAt(i);
			for (int j = 0; j < sheetNode.getChildCount(); j++)
			{
				result = (MacroTreeNode)sheetNode.getChildAt(j);
				Object cur = result.getUserObject();
				if (cur instanceof Integer)
					if (tag == ((Integer)cur).intValue())
						return result;
			}
		}
		return null;
	}

	private void attachToSheetNode(MacroTreeNode container, MacroTreeNode node, SheetModel2 sheet)
	{
		int count = container.getChildCount();
		int childCount;
		MacroTreeNode child;
		MacroTreeNode utilsNode;
		Object cur;
		for (int i = 0; i < count; i++)
		{
			child = (MacroTreeNode)container.getChildAt(i);
			// Only a container child whose label equals this literal is searched.
			if (!child.getLabel().equals("\u7535\u5b50\u8868\u683c"))
				continue;
			childCount = child.getChildCount();
			for (int j = 0; j < childCount; j++)
			{
				utilsNode = (MacroTreeNode)child.getChildAt(j);
				cur = utilsNode.getUserObject();
				// The node joins the sheet node whose MacroObjectBean holds this sheet; plain add
				// suffices because the caller runs while the document subtree is not yet in the
				// model.
				if (cur != null && cur instanceof MacroObjectBean && (SheetModel2)(
						(MacroObjectBean)cur).getSource() == sheet)
				{
					utilsNode.add(node);
					break;
				}
			}
		}
	}

	protected void registerComponent(JComponent comp, String kind)
	{
		// The kind is stored even for a null component, and one field serves all components, so
		// the last registration decides how every later name change is looked up.
		componentKind = kind;
		if (comp == null) return;
		comp.addPropertyChangeListener(this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Ancestor changes are ignored entirely.
		if (evt.getPropertyName().equalsIgnoreCase("ancestor"))
			return;
		if (evt.getPropertyName().equalsIgnoreCase("name"))
		{
			// The last registered kind picks the lookup: sheet controls, word-processor items or
			// presentation objects.
			int compType = 0;
			if (componentKind.equals("Spreadsheet"))
				compType = 0;
			else if (componentKind.equals("Wordprocessor"))
				compType = 1;
			else if (componentKind.equals("Presentation"))
				compType = 2;
			updateNodeName(app.desktop.AppContext2.getAppContext(),
				compType, evt.getSource(), (String)evt.getOldValue(), (String)evt.getNewValue());
		}
		// Every other property change, and a name change once handled, is announced as items event
		// code 0.
		fireItemsEvent(0, new Object[]{evt.getSource()});
	}

	private void updateNodeName(AppContext2 desktop, int nodeType, Object input, String oldText,
		String newText)
	{
		// Unchanged or blank names are ignored.
		if (oldText.equals(newText) || newText.trim().equals(""))
			return;
		// The part is fetched from the application's object store with code 15 and this binder.
		DoorData activeDoorData = (DoorData)desktop.getObjectStore().find(15, this);
		MacroTreeNode node = null;
		switch (nodeType)
		{
		case 0:
			node = findChildByObject(activeDoorData, input);
			break;
		case 1:
			node = findItemNode(activeDoorData, input);
			break;
		case 2:
			node = findPresentationObject(activeDoorData, input);
			break;
		default:
			break;
		}
		if (node == null)
			return;
		// The label and the holder's name both change, then the model repaints the node.
		node.setLabel(newText);
		((BeanHolder)node.getUserObject()).setName(newText);
		treeModel.nodeChanged(node);
	}

	@Override
	public final MacroTreeNode getLeadNode()
	{
		DefaultTreeSelectionModel tsm = getTreeSelectionModel();
		TreePath path = tsm.getLeadSelectionPath();
		return path != null ? (MacroTreeNode)path.getLastPathComponent() : null;
	}

	public static DoorData getActiveSheet() 
	{
		return activeSheet;
	}

	/**
	 * 更新选择的文档
	 */
	public void switchView(MacroBinding item) 
	{
		MacroBinding oldItem = currentItem;
		// The current document is cleared while the item changes; the notifier is reached only
		// when a MacroState instance exists.
		currentDoc = null;
		currentItem = item;

		MacroState abs = MacroState.getInstance();
		if(abs == null) return;
		abs.getNotifier().viewSwitched(oldItem, currentItem);
	}

	public InputStream getTemplateStream()
	{
		// Null when the resource is not on the class path.
		InputStream is = getClass().getResourceAsStream("/g/a1/a/l/JavaClass.template");
		return is;
	}

	@Override
	public boolean isModified()
	{
		return modified;
	}

	/**
	 * 设置代码编辑器是否被编辑
	 */
	@Override
	public void setModified(boolean isModified)
	{
		modified = isModified;
	}

	/**
	 * 设置拖动事件开始点
	 */
	@Override
	public void setDragPoint(int x, int y) 
	{
		dragEnd = dragStart;
		dragStart = new Point(x, y);
	}

	@Override
	public Point getDragStart()
	{
		return dragStart;
	}

	@Override
	public Point getDragEnd()
	{
		return dragEnd;
	}

	public TreePath getSelectionPath()
	{
		return lastSelectionPath;
	}

	/**
	 * @return the path from the root to the document's node, or null when the tree holds no node
	 *         for it
	 */
	public TreePath findPathFor(Document2 doc)
	{
		MacroTreeNode node = findNodeFor(doc);
		return node == null ? null : new TreePath(node.getPath());
	}

	/**
	 * Selects path in the macro tree; a given tree is also scrolled to show it.
	 */
	public void applySelection(JTree tree, TreePath path)
	{
		getTreeSelectionModel().setSelectionPath(path);
		if (tree != null)
			tree.scrollPathToVisible(path);
	}

	public void attachMacroBeans(MacroDesktop desktop)
	{
		if (desktop == null)
			return;
		FormModelRef ref = desktop.getFormRef();
		if (ref == null)
			return;
		// The document is found by climbing from the form node to its nearest type 1 ancestor.
		MacroTreeNode node = getFormNode(ref);
		while (node != null && node.getType() != 1)
			node = (MacroTreeNode)node.getParent();
		if (node == null)
			return;
		Document2 doc = ((MacroObjectBean)node.getUserObject()).getModule().getTarget();
		DocumentController dc = (DocumentController)getDocumentControllers().get(doc);
		// Pending beans are registered with the controller only when the form already has a node
		// for their instance; the rest stay pending.
		HashMap beansForAdding = AppRegistry.getPendingBeans();
		Iterator iter = beansForAdding.keySet().iterator();
		Vector deletedBeans = new Vector();
		while (iter.hasNext())
		{
			MacroBean bean = (MacroBean)iter.next();
			if (findNodeForInstance(ref, bean.getBeanInstance()) == null)
				continue;
			Object[] properties = (Object[])beansForAdding.get(bean);
			// Each pending entry holds four values, a name, two objects and a string, passed to
			// addBean in that order.
			dc.addBean(ref, bean,
				(String)properties[0], properties[1], properties[2], (String)properties[3]);
			deletedBeans.add(bean);
		}
		// Registered beans are removed after the iteration so the key set is not changed while
		// iterating, and the shortened map is stored back.
		for (int i = 0; i < deletedBeans.size(); i++)
			beansForAdding.remove(deletedBeans.get(i));
		AppRegistry.setPendingBeans(beansForAdding);
	}

	/**
	 * 更新打印设置
	 * @param settings 打印设置
	 */
	@Override
	public void setPrintSettings(PrintSettings settings)
	{
		this.printHelper = settings;
	}

	@Override
	public PrintSettings getPrintSettings()
	{
		return this.printHelper;
	}

	@Override
	public void setPrintController(PrintController printSettings)
	{
		this.printSettings = printSettings;
	}

	@Override
	public PrintController getPrintController()
	{
		return printSettings;
	}

	@Override
	public void setPanelSize(Dimension newPanelSize)
	{
		this.panelSize = newPanelSize;
	}

	@Override
	public Dimension getPanelSize()
	{
		return this.panelSize;
	}

	@Override
	public void setEditorObject(Object object)
	{
		editorObject = object;
	}

	@Override
	public Object getEditorObject()
	{
		return editorObject;
	}

	@Override
	public void setEditorTarget(Object target)
	{
		editorTarget = target;
	}

	@Override
	public Object getEditorTarget()
	{
		return editorTarget;
	}

	public MacroTreeNode getRootNode()
	{
		return rootNode;
	}

	public Vector getChildNodes()
	{
		return childNodes;
	}

	public Vector getExtraNodes()
	{
		return editListeners;
	}

	private void unsetLayer(FormModelRef ref)
	{
		// The form page's layer leaves the dialog's draw pane when a main frame exists.
		Layer layer = ref.getModel().getPage().getLayer();
		MainFrame mainFrame = getMainFrame(ref.getOwner(), false);
		if (mainFrame != null)
		{
			mainFrame.getDialog(false).getDrawPane().removeLayer(layer);
		}
	}

	private void removeNodeComponent(AppContext2 desktop, Object bean)
	{
		if (bean instanceof BeanHolder)
		{
			MacroComponentContainer beanWrapper = (MacroComponentContainer)((BeanHolder)bean).getContainer();
			// Only option buttons are unhooked: removed from their button group, linked cell
			// cleared when the component is also an IBean, control and row sources set to null.
			if (beanWrapper != null && beanWrapper.getComponent2() instanceof EIOOptionButton)
			{
				if (beanWrapper.getButtonGroup() != null)
				{
					beanWrapper.removeGroup((EIOOptionButton)beanWrapper.getComponent2());
				}
				if (beanWrapper.getComponent2() instanceof IBean)
					((IBean)beanWrapper.getComponent2()).setLinkedCell(null);
				beanWrapper.setControlSource(null);
				beanWrapper.setRowSource(null);
			}
		}
		// Any object, holder or not, then leaves the dialog's draw pane.
		MainFrame mainFrame = getMainFrame(desktop, false);
		if (mainFrame != null)
		{
			mainFrame.getDialog(false).getDrawPane().removeObject(bean);
		}
	}

	@Override
	public void renameObject(MacroTextBean bean, String newName)
	{
		// Blank names and a null bean are ignored.
		if (newName == null || newName.trim().length() == 0 || bean == null)
			return;
		int beanKind = bean.getMacroBean().getType();
		// Sheet beans are renamed and their node label rebuilt through updateNode.
		if (beanKind == 3)
		{
			Object o = bean.getMacroBean().getSource();
			if (o instanceof SheetModel2)
			{
				bean.setName(newName);
				updateNode((SheetModel2)o);
			}
		}
		else if (beanKind == 1 && docKey.equals(bean.getName()))
		{
			// The workbook bean's node under the spreadsheet root is relabelled; its label changes
			// without a nodeChanged call.
			MacroTreeNode spreadNode = getSpreadsheetNode(bean.getTarget());
			if (spreadNode == null) return;
			MacroTreeNode child;
			for (int i = 0; i < spreadNode.getChildCount(); i++)
			{
				child = (MacroTreeNode)spreadNode.getChildAt(i);
				if (child.getUserObject() == null)continue;
				if (((MacroObjectBean)child.getUserObject()).getSource() ==
						bean.getDocument())
				{
					child.setLabel(newName);
					bean.setName(newName);
					break;
				}
			}
		}
	}

	public String buildNodeLabel(MacroObjectBean macroObjectBean, SheetModel2 node)
	{
		// Module name and sheet name: module Sheet1 and sheet Data give "Sheet1 (Data)".
		return macroObjectBean.getModule().getName() + " ("
				+ node.getName()
				+ ")";
	}

	@Override
	public boolean setDocumentProperty(Document2 doc, String key, long value)
	{
		if (doc == null)
			return false;
		// Values are stored as Long in a per-document map created on first use; a null document
		// returns false.
		HashMap props = (HashMap)documentProperties.get(doc);
		if (props == null)
			props = new HashMap();
		props.put(key, Long.valueOf(value));
		documentProperties.put(doc, props);
		return true;
	}

	@Override
	public void removeDocumentProperties(Document2 doc)
	{
		documentProperties.remove(doc);
	}

	@Override
	public HashMap getDocumentProperties(Document2 doc)
	{
		return (HashMap)documentProperties.get(doc);
	}

	/**
	 * 销毁各个相关对象
	 */
	@Override
	public void dispose()
	{
		// Several cleared fields are static, such as documentFlags, cachedBeans, activeSheet and
		// the three settings handlers, so every instance sees them cleared.
		treeModel = null;
		selectionModel = null;
		dirtyDocs = null;
		documentFlags = null;
		editorObject = null;
		editorTarget = null;
		panelSize = null;
		dragStart = null;
		dragEnd = null;
		printSettings = null;
		lastSelectionPath = null;
		leadPath = null;
		currentDoc = null;
		pendingDoc = null;
		currentItem = null;
		previousItem = null;
		macroBeans = null;
		macroBeanCopies = null;
		cachedBeans = null;
		activeDoc = null;
		activeSheet = null;
		cell = null;
		firstCell = null;
		pendingNodes = null;
		docHandler = null;
		moduleRegistry = null;
		boundsStore = null;
		focusedObject = null;
		changeTracker = null;
		printHelper = null;
		StringUtils2.clearMap(documentStates);
		StringUtils2.clearMap(formNodes);
		StringUtils2.clearMap(nodeByName);
		StringUtils2.clearMap(nodesByDoc);
		StringUtils2.clearMap(docNodes);
		StringUtils2.clearMap(componentNodes);
		StringUtils2.clearMap(docTable);
		StringUtils2.clearMap(componentMap);
		StringUtils2.clearMap(dataNodes);
		StringUtils2.clearMap(cellNodes);
		StringUtils2.clearMap(formNodeIndex);
		StringUtils2.clearMap(dirtyDocs);
	}

	@Override
	public void onAttach()
	{
	}

	@Override
	public void onDetach()
	{
	}

	@Override
	public void setActive(boolean v)
	{
	}

	// ---- the document subtrees, the styles and the editor settings of the macro tree ----


    private MacroTreeNode createDocumentNode(DocumentController ctx) {
        Document2 doc = ctx.getDocument();
        String filename = doc.getFileName();
        MacroObjectBean bean = null;
        // A controller-supplied bean is reused; otherwise a type 1 bean for the document is made.
        if (ctx.bean != null) bean = ctx.bean;
        else bean = new MacroObjectBean(ctx.getDocument().getApp(), 1, ctx.getDocument());
        // A module with text gets its own undo manager.
        if (bean.getModule() != null && bean.getModule().getDocument() != null) {
            UndoRedoManager undoManager = new UndoRedoManager();
            app.desktop.AppContext2.registerUndo(bean.getModule(), undoManager);
            bean.getModule().getDocument().addUndoableEditListener(undoManager);
            bean.getModule().getDocument().putProperty("undo-manager", undoManager);
        }
        MacroTreeNode docNode;
        Object userO = null;
        String docName = null;
        docName = ctx.sourceInfo.getName();
        // The default document file whose project carries either of the two default names is
        // labelled Normal; every other document shows project name and file name, such as
        // VBAProject(Book1.eit).
        if (filename.equals("Normal.eit") && (docName.equals("工程") || docName.equals("Normal"))) {
            docName = "Normal";
            ctx.sourceInfo.setName(docName);
        } else {
            docName = ctx.sourceInfo.getName() + "(" + filename + ")";
        }
        docNode = new MacroTreeNode(1, docName, bean);
        // An activate macro is added for the document bean when its module has text.
        if (bean.getModule() != null && bean.getModule().getDocument() != null) addMacro(bean, "activate");

        // the default document gets no spreadsheet, word processor or presentation nodes
        if (doc != doc.getApp().getManager().getDefaultDocument()) {
            // A dirty controller adds only the group matching the document type 0, 1 or 2;
            // otherwise all three groups are added.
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
        // Forms, modules and class modules are added for every document, in that order after the
        // type groups.
        docNode.add(this.addFormNodes(docNode, ctx));
        docNode.add(this.addModuleNodes(docNode, ctx));
        docNode.add(this.addJavaClassNodes(ctx));
        // The document is recorded as not dirty.
        this.dirtyDocs.put(doc, Boolean.FALSE);
        return docNode;
    }

    private MacroTreeNode addSpreadsheetNodes(MacroTreeNode docNode, DocumentController ctx) {
        MacroTreeNode spreadsheetRoot = new MacroTreeNode(2, "电子表格", "Spreadsheet");
        // The root is recorded before any sheet is read, so findBeanNode can reach it even when
        // the document has no sheets.
        this.nodesByDoc.put(ctx.getDocument(), spreadsheetRoot);
        MacroTreeNode parent = spreadsheetRoot;
        Document2 doc = ctx.getDocument();
        // Without an active sheet object the root stays empty.
        if (doc.getActiveSheet() == null) return spreadsheetRoot;
        boolean sheetFlag = doc.getApp().getOptions().isWorkbookModuleEnabled();
        MacroTreeNode sheetNode;
        // The workbook node is added first, so later sheets can be inserted before it.
        if (sheetFlag) {
            MacroObjectBean objectBean = new MacroObjectBean(ctx.getDocument().getApp(), 1, ctx.getDocument());
            String str = this.defaultDocName;
            objectBean.setName(str);
            sheetNode = new MacroTreeNode(1, str, objectBean);
            parent.add(sheetNode);
        }
        SheetModel2 sheetModel;
        Vector sheetVector = doc.getActiveSheet().getSheets();
        sheetVector.trimToSize();
        Object[] sheetArr = sheetVector.toArray();
        if (sheetArr.length < 1) return spreadsheetRoot;
        for (int i = 0; i < sheetArr.length; i++) {
            sheetModel = (SheetModel2) sheetArr[i];
            // Each sheet gets a new MacroEventHandler as filter listener.
            sheetModel.addFilterListener(new MacroEventHandler());
            MacroObjectBean bean = null;
            // An existing sheet bean from the controller, keyed by sheet index, is reused.
            if (ctx.beanMap.containsKey(new Integer(sheetModel.getIndex()))) {
                bean = (MacroObjectBean) ctx.beanMap.get(ColorUtil.box(sheetModel.getIndex()));
            } else
                bean = new MacroObjectBean(sheetModel.getBinder().getApp(), 3, sheetModel);
            if (bean.getModule() != null && bean.getModule().getDocument() != null) {
                UndoRedoManager undoManager = new UndoRedoManager();
                app.desktop.AppContext2.registerUndo(bean.getModule(), undoManager);
                bean.getModule().getDocument().addUndoableEditListener(undoManager);
                bean.getModule().getDocument().putProperty("undo-manager", undoManager);
            }
            String name = this.buildNodeLabel(bean, sheetModel);
            MacroTreeNode child = new MacroTreeNode(3, name, bean);

            // The sheet's control nodes are added before it joins the tree.
            this.addFieldNodes(child);
            if (bean.getModule() != null && bean.getModule().getDocument() != null) addMacro(bean, "activate");
            // keep the workbook node as the last child
            if (sheetFlag)
                parent.insert(child, parent.getChildCount() - 1);
            else
                parent.add(child);
        }
        return spreadsheetRoot;
    }

    private void addFieldNodes(MacroTreeNode sheetNode) {
        MacroObjectBean macroObjectBean = (MacroObjectBean) sheetNode.getUserObject();
        SheetModel2 sheetModel = (SheetModel2) macroObjectBean.getTarget();
        DocumentController ctx = (DocumentController) this.documentStates.get(sheetModel.getBinder());
        // The controller's binding map for the sheet index holds its control holders; a sheet
        // without bindings gets no children.
        HashMap sheetMap = (HashMap) ctx.bindingMap.get(new Integer(sheetModel.getIndex()));
        if (sheetMap == null) return;
        Object[] sThings = sheetMap.values().toArray();
        for (int i = 0; i < sThings.length; i++) {
            BeanHolder bean = (BeanHolder) sThings[i];
            MacroTreeNode child = new MacroTreeNode(15, bean.getName(), bean);
            sheetNode.add(child);
            // Each holder remembers the key of the sheet node it hangs under.
            bean.setNodeKey(sheetNode.getNodeKey());
        }
    }

    private MacroTreeNode addWordprocessorNodes(MacroTreeNode docNode, DocumentController ctx) {
        MacroTreeNode wpRoot = new MacroTreeNode(4, "文字处理", "Wordprocessor");
        this.docNodes.put(ctx.getDocument(), wpRoot);
        Document2 doc = ctx.getDocument();
        // Each binding row holds an int array first and a name at position 2.
        Object[][] comProp = doc.getBindings();
        if (comProp == null) return wpRoot;
        for (int i = 0; i < comProp.length; i++) {
            Object[] property = (Object[]) comProp[i];
            // In the int array, position 1 is the binding type, 2 the component id, 3 the object
            // code, 4 a sheet id and 5 a sheet index.
            int[] binder = (int[]) property[0];
            int bindType = binder[1];
            int componentID = binder[2];
            int sheetID = binder[4];
            int sheetIndex = binder[5];
            // binding type 1 belongs to the word processor
            if (bindType == 1) {
                String macroName = (String) property[2];
                if (ctx.isDirty())
                    macroName = this.documentModuleName;
                MacroTreeNode wpNode = null;
                // A clean controller gets a type 5 node with the component id and its control
                // children; a dirty one gets a type 1 node with a new document bean.
                if (!ctx.isDirty()) {
                    wpNode = new MacroTreeNode(5, macroName, ColorUtil.box(componentID));
                    this.addBeanNodes(doc, wpNode);
                } else {
                    MacroObjectBean objectBean = new MacroObjectBean(ctx.getDocument().getApp(), 1, ctx.getDocument());
                    objectBean.setName(macroName);
                    wpNode = new MacroTreeNode(1, macroName, objectBean);

                }
                // Bindings with a sheet id and index of 0 or more hang under that sheet's node;
                // the rest go under the word-processor root.
                if (sheetID >= 0 && sheetIndex >= 0) {
                    this.attachToSheetNode(docNode, wpNode, doc.getObject(binder[3]));
                } else {
                    wpRoot.add(wpNode);
                }
            }
        }
        return wpRoot;
    }

    private void addBeanNodes(Document2 doc, MacroTreeNode parentNode) {
        // The parent's Integer user object is the key into the controller's binding map; no entry
        // means no children.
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

    private MacroTreeNode addFormNodes(MacroTreeNode docNode, DocumentController ctx) {
        MacroTreeNode formRoot = new MacroTreeNode(8, "用户窗体", "form");
        // The form root is recorded first, so createUserForm and addGroup can append to it later.
        this.formNodes.put(ctx.getDocument(), formRoot);
        Object[] formsAr = ctx.getForms();
        for (int i = 0; i < formsAr.length; i++) {
            FormModelRef form = (FormModelRef) formsAr[i];
            MacroTreeNode node = new MacroTreeNode(9, form.getName(), form);
            // Each form node receives its controls, is given to the designer, and gets an undo
            // manager.
            this.addFormControls(node, form);
            formRoot.add(node);
            form.getDesigner().setTreeNode(node);
            app.desktop.AppContext2.registerUndo(form, new UndoRedoManager());
        }
        return formRoot;
    }

    protected MacroTreeNode addJavaClassNodes(DocumentController ctx) {
        MacroTreeNode clsRoot = new MacroTreeNode(22, "类模块", "JavaClass");
        // The class-module root is recorded even when there are no classes, since createForm and
        // addForm append to it.
        this.docTable.put(ctx.getDocument(), clsRoot);
        Vector cls = ctx.sourceInfo.getClassNames();
        if (cls == null || cls.size() <= 0)
            return clsRoot;
        // The storage directory under the script base directory holds the project's class files;
        // str is the same path with forward slashes turned into the platform separator.
        String path = ScriptPaths.baseDir + ctx.sourceInfo.getStorageDir();
        String str = MacroAttribute.replace(path, "/", File.separator);
        // The temporary zip path is built from the unconverted path.
        path += File.separator + "tempFile.zip";
        TempZipDoor deCompileDoor = new TempZipDoor(ctx);
        // The controller's zip is extracted first; a failed extraction or an empty directory
        // leaves the root empty.
        boolean b = deCompileDoor.extract(new File(path));
        if (!b) return clsRoot;
        File file = new File(str);
        if (file.listFiles().length <= 0)
            return clsRoot;
        for (int i = 0; i < cls.size(); i++) {
            // Each class name is turned into an absolute file path and looked for anywhere below
            // the directory; missing files are skipped.
            String filePath = this.resolveClassFilePath(ctx, (String) cls.get(i));
            file = findFileInDirectory(str, filePath);
            if (file == null)
                continue;
            MacroAttribute module = new MacroAttribute(ctx.getDocument().getApp(), file, ctx.getDocument());
            // The attribute is registered with the controller under its name and gets an undo
            // manager.
            ctx.classModules.put(module.getName(), module);
            MacroTreeNode clsNode = new MacroTreeNode(23, module.getName(), module);
            clsRoot.add(clsNode);
            UndoRedoManager undoManager = new UndoRedoManager();
            app.desktop.AppContext2.registerUndo(module, undoManager);
            module.getDocument().addUndoableEditListener(undoManager);
            module.getDocument().putProperty("undo-manager", undoManager);
        }
        return clsRoot;
    }

    private String resolveClassFilePath(DocumentController ctx, String path) {
        String ch = "";
        // The macro file extension is appended: class a/B becomes base directory, storage
        // directory, separator, a/B and extension, with slashes converted.
        ch = MacroFileTypes.getExtension();
        path = ScriptPaths.baseDir + ctx.sourceInfo.getStorageDir() + File.separator + path + ch;

        path = MacroAttribute.replace(path, "/", File.separator);
        return path;
    }

    private File findFileInDirectory(String dir, String fn) {
        File file = null;
        // The first match in listing order wins; subdirectories are searched depth-first before
        // the remaining entries.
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
                    // Files are compared by their whole absolute path, so the path must be spelled
                    // exactly as resolveClassFilePath builds it.
                    if (fn.equals(f.getAbsolutePath()))
                        return f;
                }
            }
        }
        return file;
    }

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

    private void addFormControls(MacroTreeNode formNode, FormModelRef form) {
        MacroBean[] controlBeans;
        // The form's control ids map control names to ids; a form without controls gets no
        // children.
        HashMap sheetMap = form.getControlIds();
        Object[] sThings = sheetMap.keySet().toArray();
        if (sThings == null || sThings.length == 0) return;
        DocumentController st = (DocumentController) this.documentStates.get(form.getTarget());
        DoorData data = st.getDoorData();
        // The controller's door data and the form's section id give the stored value of each
        // control.
        int secID = st.getFormSectionId(form);
        controlBeans = new MacroBean[sThings.length];
        HashMap modifiedBeans = new HashMap();
        HashMap orderdBeans = new HashMap();
        HashMap macroNodeHashMap = new HashMap();
        for (int i = 0; i < sThings.length; i++) {
            if (sThings[i] == null) continue;
            // Controls without a stored value are left out of the tree.
            Object objTag = data.getValue(secID, (Integer) sheetMap.get(sThings[i]));
            if (objTag != null) {
                // Each control gets a bean, joins the form's button groups, and is registered with
                // both the form and the controller.
                controlBeans[i] = new MacroBean((String) sThings[i], objTag);
                controlBeans[i].installButtonGroup(form.getButtonGroups());
                form.controlMap.put(controlBeans[i], sheetMap.get(controlBeans[i].getName()));
                st.registerControl(form, controlBeans[i], (Integer) sheetMap.get(controlBeans[i].getName()));
                modifiedBeans.put(sThings[i], null);
            }
        }
        MacroTreeNode child = null;
        // attach controls level by level until every control has found its parent
        int cc = modifiedBeans.size();
        // At most as many passes as there are controls are made, each placing top-level controls
        // and controls whose parent was placed earlier.
        while (modifiedBeans.size() > 0 && cc > 0) {
            for (int i = 0; i < sThings.length; i++) {
                if (controlBeans[i] != null) {
                    // Top-level controls go directly under the form node.
                    if (controlBeans[i].getParentBeanName() == null && modifiedBeans.containsKey(sThings[i])) {
                        child = new MacroTreeNode(14, controlBeans[i].getName(), controlBeans[i]);
                        formNode.add(child);
                        modifiedBeans.remove(controlBeans[i].getName());
                        orderdBeans.put(sThings[i], controlBeans[i]);
                        macroNodeHashMap.put(sThings[i], child);
                    }
                    // A control whose parent is already placed is linked to that parent bean and
                    // its node hung under the parent's node.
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

    @Override
    public MacroTreeNode getFormNode(FormModelRef form) {
        MacroTreeNode targetNode = null;
        // The form is looked up under its target document; any failure, including no match, gives
        // null.
        try {
            targetNode = (MacroTreeNode) this.getUserFormNode(form.getTarget(), form);
        } catch (Exception e) {
            return null;
        }
        return targetNode;
    }

    public MacroTreeNode getSpreadsheetNode(Document2 doc) {
        int formsNodeIndex = -1;
        MacroTreeNode formsNode = null;
        // The spreadsheet root is the document node's child whose String user object is
        // "Spreadsheet"; documents without one give null.
        MacroTreeNode docNode = this.findNodeFor(doc);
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

    public MacroTreeNode getWordprocessorNode(Document2 doc) {
        // Unlike getSpreadsheetNode, documents without a controller give null before the tree is
        // searched.
        if (!this.documentStates.containsKey(doc))
            return null;
        MacroTreeNode targetNode;
        int formsNodeIndex = -1;
        MacroTreeNode formsNode = null;
        MacroTreeNode docNode = this.findNodeFor(doc);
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

    private MacroTreeNode addPresentationNodes(MacroTreeNode docNode, DocumentController ctx) {
        MacroTreeNode presentationRoot = new MacroTreeNode(6, "简报制作", "Presentation");
        // The root is recorded at once; only bindings of type 2 become type 7 nodes with their
        // control children.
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

                MacroTreeNode child = new MacroTreeNode(7, macroName, ColorUtil.box(componentID));
                this.addBeanNodes(doc, child);
                if (sheetID >= 0 && sheetIndex >= 0) {
                    this.attachToSheetNode(docNode, child, doc.getObject(binder[3]));
                } else {
                    presentationRoot.add(child);
                }
            }
        }
        return presentationRoot;
    }

    private MacroTreeNode addModuleNodes(MacroTreeNode docNode, DocumentController ctx) {
        MacroTreeNode moduleRoot = new MacroTreeNode(10, "模块", "Class");
        // The module root is recorded before modules are read, so addModule and createModule can
        // append to it.
        this.componentNodes.put(ctx.getDocument(), moduleRoot);
        Object[] modulesArray = ctx.getModules();
        if (modulesArray == null || modulesArray.length == 0) return moduleRoot;
        MacroDocument module;
        for (int i = 0; i < modulesArray.length; i++) {
            module = (MacroDocument) modulesArray[i];
            // Each module becomes a type 11 node, with an undo manager when it has text.
            moduleRoot.add(new MacroTreeNode(11, module.getName(), module));
            if (module.getDocument() != null) {
                UndoRedoManager undoManager = new UndoRedoManager();
                app.desktop.AppContext2.registerUndo(module, undoManager);
                module.getDocument().addUndoableEditListener(undoManager);
                module.getDocument().putProperty("undo-manager", undoManager);
            }
        }
        return moduleRoot;
    }

    public MacroTreeNode getUserFormNode(Document2 doc, FormModelRef form) throws MacroNotFoundException {
        MacroTreeNode target = null;
        MacroTreeNode formsNode = (MacroTreeNode) this.formNodes.get(doc);
        // A document without a form root gives null, whereas a missing form throws
        // MacroNotFoundException.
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

    public MacroTreeNode findBeanNode(MacroDocument documentBean) {
        Enumeration children;
        // The spreadsheet, word-processor and presentation roots of the module's target are
        // searched in that order for a type 15 node whose holder the module owns.
        children = ((MacroTreeNode) this.nodesByDoc.get(documentBean.getTarget())).postorderEnumeration();
        MacroTreeNode treeNode;
        treeNode = null;
        while (children.hasMoreElements()) {
            treeNode = (MacroTreeNode) children.nextElement();
            if (treeNode.getNodeType() == 15 && ((BeanHolder) treeNode.getUserObject()).getOwner() == documentBean)
                return treeNode;
        }
        children = ((MacroTreeNode) this.docNodes.get(documentBean.getTarget())).postorderEnumeration();
        while (children.hasMoreElements()) {
            treeNode = (MacroTreeNode) children.nextElement();
            if (treeNode.getNodeType() == 15 && ((BeanHolder) treeNode.getUserObject()).getOwner() == documentBean)
                return treeNode;
        }
        children = ((MacroTreeNode) this.nodeByName.get(documentBean.getTarget())).postorderEnumeration();
        while (children.hasMoreElements()) {
            treeNode = (MacroTreeNode) children.nextElement();
            if (treeNode.getNodeType() == 15 && ((BeanHolder) treeNode.getUserObject()).getOwner() == documentBean)
                return treeNode;
        }
        return null;
    }

    public MacroTreeNode findFormChildNode(MacroDocument textBean) {
        // A module without a target is the root's module.
        if (textBean.getTarget() == null)
            return this.rootNode;
        Enumeration children;
        // Document nodes are checked first, then the children of the spreadsheet root.
        children = this.rootNode.children();
        MacroTreeNode treeNode;
        treeNode = null;
        while (children.hasMoreElements()) {
            treeNode = (MacroTreeNode) children.nextElement();
            if (((MacroObjectBean) treeNode.getUserObject()).getModule() == textBean)
                return treeNode;
        }
        children = ((MacroTreeNode) this.nodesByDoc.get(textBean.getTarget())).children();
        while (children.hasMoreElements()) {
            treeNode = (MacroTreeNode) children.nextElement();
            if (((MacroObjectBean) treeNode.getUserObject()).getModule() == textBean)
                return treeNode;
        }
        return null;
    }

    public MacroTreeNode findNodeFor(MacroDocument obj) {
        // Form desktops map to their form node, frame edges to a control node, text beans to
        // document or sheet nodes, and any other module to its node under the module root; a
        // missing module gives null.
        if (obj instanceof MacroDesktop) {
            FormModelRef form = ((MacroDesktop) obj).getFormRef();
            return this.getFormNode(form);
        } else if (obj instanceof FrameEdge) {
            return this.findBeanNode(obj);
        } else if (obj instanceof MacroTextBean) {
            return this.findFormChildNode(obj);
        }
        try {
            return this.getModuleNode(obj.getTarget(), obj);
        } catch (Exception e) {
            return null;
        }
    }

    public MacroTreeNode getModuleNode(Document2 doc, MacroDocument module) throws MacroNotFoundException {
        MacroTreeNode target = null;
        // The document's module root is searched by identity; no match throws
        // MacroNotFoundException.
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

    public static NodeLookup getStyleSettingsFor(AppContext2 ctx) {
        // While no handler exists a fresh NodeLookup is built from settings group 10 on each call
        // and not kept.
        if (moduleRegistry == null) {
            return new NodeLookup(ctx.getManager().getSettings(10));
        } else
            return moduleRegistry;
    }

    @Override
    public DocHandler getGeneralSettings() {
        // While no handler exists a fresh DocHandler is built from settings group 10 on each call
        // and not kept.
        if (docHandler == null) {
            return new DocHandler(app.desktop.AppContext2.getAppContext().getManager().getSettings(10));
        } else
            return docHandler;
    }

    @Override
    public NodeLookup getStyleSettings() {
        if (moduleRegistry == null) {
            return new NodeLookup(app.desktop.AppContext2.getAppContext().getManager().getSettings(10));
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

    @Override
    public void setAutoSave(boolean autoSave) {
        // The old value is read first so listeners get both values.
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
        // The old font is read from the map before the change so the update event carries both.
        Font oldVal = (Font) moduleRegistry.fontMap.get(key);
        moduleRegistry.setFont(key, val);
        super.fireEntryUpdated(6, key, oldVal, val);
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
        super.fireEntryUpdated(10, key, oldVal, val);
    }

    @Override
    public void setDefaultColor(String key, Color val) {
        Color oldVal = moduleRegistry.getDefaultColor(key);
        moduleRegistry.setDefaultColor(key, val);
        super.fireEntryUpdated(7, key, oldVal, val);
    }

    @Override
    public void setStyleMap(HashMap styleMap) {
        moduleRegistry.setStyleMap(styleMap);
        super.fireEntryDeleted(7, null, styleMap);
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
        // Default style flag changes are announced through the entry-deleted event with old and
        // new values.
        boolean oldBold = moduleRegistry.isBoldDefault();
        moduleRegistry.setBoldDefault(aBold);
        super.fireEntryDeleted(11, oldBold, aBold);
    }

    @Override
    public boolean isItalicDefault() {
        return moduleRegistry.isItalicDefault();
    }

    @Override
    public void setItalicDefault(boolean italic) {
        boolean oldVal = moduleRegistry.isItalicDefault();
        moduleRegistry.setItalicDefault(italic);
        super.fireEntryDeleted(8, oldVal, italic);
    }

    @Override
    public int getFontSize() {
        return moduleRegistry.getFontSize();
    }

    @Override
    public void setFontSize(int size) {
        int oldSize = moduleRegistry.getFontSize();
        moduleRegistry.setFontSize(size);
        super.fireEntryDeleted(12, new Integer(oldSize), new Integer(size));
    }

    @Override
    public void setIndentSize(int spaces) {
        int oldSpaces = moduleRegistry.getIndentSize();
        moduleRegistry.setIndentSize(spaces);
        super.fireEntryDeleted(9, new Integer(oldSpaces), new Integer(spaces));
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
    public FormModelRef createUserForm(Document2 doc, String serverID) {
        // The document's form root receives the new form, which the controller creates from the
        // server id.
        MacroTreeNode parent = (MacroTreeNode) this.formNodes.get(doc);
        DocumentController st = (DocumentController) this.documentStates.get(doc);
        FormModelRef form = st.createForm(serverID);
        // The new form becomes the current item and, below, the focused object.
        this.currentItem = form;
        MacroTreeNode child = new MacroTreeNode(9, form.getName(), form);
        this.treeModel.insertNodeInto(child, parent, parent.getChildCount());
        super.fireFormCreated(doc, form);
        Object oldFocus = this.focusedObject;
        this.focusedObject = form;
        // The controller records Name and Title equal to the form name together with the code that
        // sets them.
        st.updateFormProperty(form, "Name", "", form.getName(), "setName(\"" + form.getName() + "\")");
        st.updateFormProperty(form, "Title", "", form.getName(), "setTitle(\"" + form.getName() + "\")");
        super.fireValueEvent(doc, oldFocus, form);
        super.firePropertyChanged(form, "name", null, form.getName());
        app.desktop.AppContext2.registerUndo(form, new UndoRedoManager());
        // Keyboard focus moves to the designer's view.
        form.getDesigner().getView().getComponent().requestFocus();
        return form;
    }

	// MacroController's names for the methods above that do the same work.

	public void renameNode(MacroDocument bean, String oldName, String newName) {
		documentRenamed(bean, oldName, newName);
	}


	/** True from runMacro until the run or the recording is stopped. */
	private boolean running;

	/** The name of the macro last run. */
	private String lastMacroName;

	public void setRunning(boolean run) {
		running = run;
	}

	public boolean isRunning() {
		return running;
	}

	/** The macro that recording writes to; null stops recording. */
	public void setCurrentMacro(String name) {
		currentMacroName = name;
	}

	public void setLastMacro(String name) {
		lastMacroName = name;
	}

	/** The module of the document with the given name, or null. */
	public MacroDocument findBean(Document2 doc, String name) {
		// Null when the document has no controller.
		DocumentController controller = (DocumentController) documentStates.get(doc);
		return controller != null ? controller.findNode(name) : null;
	}

	/** The current document, which follows the selected binding. */
	public Document2 getCurrentDocument() {
		return currentDoc;
	}

	public Document2 getDoc() {
		return getCurrentDocument();
	}

	/** The node of the tree's selection, or null when nothing is selected. */
	public MacroTreeNode getSelectedNode() {
		TreePath path = getTreeSelectionModel().getSelectionPath();
		return path != null ? (MacroTreeNode) path.getLastPathComponent() : null;
	}

	public boolean containsDocument(Document2 doc) {
		return documentStates.containsKey(doc);
	}

	/** The module of a tree node's object: the module itself, or that of its document, sheet, control or form. */
	private static MacroDocument moduleOf(Object object) {
		// Checks run in order: module, timer, element model, form; anything else gives null.
		if (object instanceof MacroDocument) {
			return (MacroDocument) object;
		}
		if (object instanceof DelayTimer) {
			return ((DelayTimer) object).getModule();
		}
		if (object instanceof ElementModelBase) {
			return ((ElementModelBase) object).getOwner();
		}
		if (object instanceof FormModelRef) {
			return ((FormModelRef) object).getModule();
		}
		return null;
	}

	public void save() {
		// Only the selected node's module is reset; with no selection nothing happens.
		MacroTreeNode node = getSelectedNode();
		MacroDocument module = node != null ? moduleOf(node.getUserObject()) : null;
		if (module != null) {
			module.resetModule();
		}
	}

	public void saveAll() {
		if (rootNode == null) {
			return;
		}
		java.util.HashSet saved = new java.util.HashSet();
		Enumeration nodes = rootNode.depthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			MacroDocument module = moduleOf(((MacroTreeNode) nodes.nextElement()).getUserObject());
			// A module shown under several nodes is written once.
			if (module != null && saved.add(module)) {
				module.resetModule();
			}
		}
	}

	public FormModelRef getActiveModel() {
		return currentItem instanceof FormModelRef ? (FormModelRef) currentItem : null;
	}

	public boolean importTextMacro(String text, String name, Document2 doc) {
		// Unknown documents and names already used by a module are rejected.
		if (doc == null || !documentStates.containsKey(doc) || findBean(doc, name) != null) {
			return false;
		}
		// addModule inserts the node and fires the creation events before the text is replaced.
		MacroDocument module = addModule(doc, name);
		javax.swing.text.Document code = module.getDocument();
		try {
			// The imported text replaces the code a new module starts with.
			code.remove(0, code.getLength());
		} catch (javax.swing.text.BadLocationException e) {
			return false;
		}
		// The text is loaded from offset 0 into the emptied module.
		module.reloadText(0, text);
		return true;
	}

	public MacroDocument bindDoorEvent(DoorData dd, Object bean, EventSetDescriptor esd, Method method) {
		return bindObjectEvent(dd, bean, esd, method);
	}

	public MacroDocument unbindDoorEvent(DoorData dd, Object bean, EventSetDescriptor esd, Method method) {
		return unbindObjectEvent(dd, bean, esd, method);
	}

	public void addNode(Document2 doc) {
		documentAdded(doc);
	}

	public void addNode(Document2 doc, SheetModel2 sheet) {
		addSheet(doc, sheet);
	}

	public void removeSheetObject(SheetModel2 sheet, ISolidObject so) {
		onObjectDeleted(sheet, so);
	}

	public void onSheetObjectAdded(SheetModel2 sheet, ISolidObject object) {
		onObjectAdded(sheet, object);
	}

	public CacheKey findCacheKeyByName(String name) {
		return findRootCacheKey(name);
	}

	public void addSubNode(MacroObjectBean bean, String macroName) {
		addMacro(bean, macroName);
	}

	public void removeSubNode(MacroObjectBean bean, String macroName) {
		removeMacro(bean, macroName);
	}

	public void setBinding(MacroBinding binding) {
		selectItem(binding);
	}

	public MacroBinding getBinding() {
		return getCurrentItem();
	}

	public void selectDocument(Document2 doc) {
		setCurrentDocument(doc);
	}

	public MacroTreeNode getCurrentNode() {
		return getLeadNode();
	}

	public void applyItems(Object[] items, Object newParent) {
		moveToParent(items, newParent);
	}

	public void notifyItems(Object[] items, String name, Object oldValue, Object newValue, String code) {
		applyProperty(items, name, oldValue, newValue, code);
	}

	public void applyItemsTo(String name, Object[] items, Object[] newValues, String[] code) {
		updateBeansProperty(name, items, newValues, code);
	}

	public void notifyPropertyChanged(FormModelRef form, String prop, Object oldValue, Object newValue, String code, boolean adjusted) {
		formPropertyChanged(form, prop, oldValue, newValue, code, adjusted);
	}

	public void bindElement(EventSetDescriptor esd, Method method) {
		bindFormEvent(esd, method);
	}

	public void unbindElement(EventSetDescriptor esd, Method method) {
		unbindFormEvent(esd, method);
	}

	public void setBoundsRect(Rectangle rect) {
		setLayoutBounds(rect);
	}

	public Rectangle getBoundsRect() {
		return getLayoutBounds();
	}

	/**
	 * The document controllers map itself, not a copy.
	 */
	public HashMap getCacheMap() {
		return getDocumentControllers();
	}

	public boolean isDocumentLocked(Document2 doc) {
		return isProjectLocked(doc);
	}

	public BeanHolder getBeanAt(Document2 doc, int type, int index) {
		return findBeanHolder(doc, type, index);
	}

	public MacroTreeNode getNodeAt(Document2 doc, int index, int type) {
		return findNodeByCode(doc, index, type);
	}

	public MacroTreeNode findNodeByValue(Document2 doc, int type, Object value) {
		return findBeanNode(doc, type, value);
	}

	public Object[] readRow(AppContext2 app, int row) {
		return getMacroObjects(app, row);
	}

	public String readCell(AppContext2 app, int row, int col) {
		return getCode(app, row, col);
	}

	public void writeCell(AppContext2 app, int row, int col, String value) {
		commandAdded(app, row, col, value);
	}

	public String[] listBeanNames(Document2 doc) {
		return getMacroNames(doc);
	}

	public void bindBeanEvent(Document2 doc, BeanHolder bean, EventSetDescriptor esd, Method method) {
		bindDocumentEvent(doc, bean, esd, method);
	}

	public boolean canRenameModule(Document2 doc, String oldName, String newName) {
		return canRename(doc, oldName, newName);
	}

	public void addToLayer(JLayeredPane pane, Component parent, int width) {
		placeComponent(pane, parent, width);
	}

	public void setExtraObject(Object o) {
		setEditorObject(o);
	}

	public Object getExtraObject() {
		return getEditorObject();
	}

	public void setExtraValue(Object value) {
		setEditorTarget(value);
	}

	public Object getExtraValue() {
		return getEditorTarget();
	}

	public void setPreferredViewSize(Dimension size) {
		setPanelSize(size);
	}

	public Dimension getPreferredViewSize() {
		return getPanelSize();
	}

	/**
	 * Stores the stamp under the event name and answers true for any non-null document.
	 */
	public boolean isStampValid(Document2 doc, String eventName, long stamp) {
		return setDocumentProperty(doc, eventName, stamp);
	}

	public void clearDocument(Document2 doc) {
		removeDocumentProperties(doc);
	}

	public HashMap getDocumentCache(Document2 doc) {
		return getDocumentProperties(doc);
	}

	public void attachTextBean(MacroTextBean bean, String name) {
		renameObject(bean, name);
	}

	public void setCodeName(MacroTextBean bean, String name) {
		renameObject(bean, name);
	}

}
