package emo.macro.model;

import app.desktop.FrameLayout;
import app.desktop.core.MacroSupport;
import app.desktop.MainFrame;
import app.desktop.storage.util.FileCopier;
import app.desktop.storage.util.MacroFileUtil;
import app.script.log.util.MacroLogUtil;
import app.editor.input.DocumentViewUtils;
import app.view.control.VbaConstants;
import game.commonkit.SheetUtils;
import emo.doors.Document2;
import emo.macro.modules.form.ComponentBounds;
import emo.macro.modules.form.Layer;
import emo.system.AppContext2;
import emo.system.ErrorLog;
import emo.system.MessageBox;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * 维护宏项目树（文档、模块、表单及可计算控件节点）的类
 */
public class BinderImpl extends MacroEventHub implements TreeSelectionListener, PropertyChangeListener, MacroController, MacroChangeListener2, VbaConstants {

	private boolean stateFlag;

	/** 标记项目树是否可用 */
	public static boolean enabled = true;
	
	public int selectedIndex = -1;
	/** 执行宏前清空的字符缓冲 */
	private StringBuffer logBuffer = new StringBuffer();
	/** 项目树中的节点数据 */
	private MacroTreeNode rootNode;
	/** 树形模型 */
	protected DefaultTreeModel treeModel;
	/** 选择模型 */
	private DefaultTreeSelectionModel selectionModel;

	/** 文档-表单节点映射表 */
	protected HashMap formNodes;
	
	/** 文档-模块节点映射表 */
	protected HashMap componentNodes;
	
	/** 存储文档节点的文档表 */
	protected HashMap docTable;
	
	/** 当前文档 */
	protected Document2 currentDoc;
	
	/** 当前宏对象 */
	protected MacroBinding currentItem;
	
	/** 上一个宏对象 */
	private MacroBinding previousItem;
	
	private static BeanHolder[] cachedBeans;
	
	private String currentMacroName;
	/**
	 * 当前活动文档
	 */
	private Document2 activeDoc;
	
	private Vector pendingNodes;
	
	/** 每个文档和宏表管理器的映射表 */
	protected HashMap documentStates;
	/**
	 * 用于维护宏绑定界面的显示尺寸
	 */
	private static BoundsStore boundsStore;

	/**
	 * 当前已获得焦点的对象，这个对象可以是文档、模块、新建的宏、录制宏或可计算控件实例等
	 */
	protected Object focusedObject;


	/**
	 * 新建宏
	 * 
	 * @param Document 文档对象
	 * @param macroName 宏名称
	 */
	@Override
	public MacroAttribute createForm(Document2 Document, String macroName) {
		DocumentController controller = (DocumentController) this.documentStates.get(Document);

		// The new form becomes current, and the item it replaces is kept as previousItem.
		MacroAttribute attribute = controller.createForm(macroName);
		this.previousItem = this.currentItem;
		this.currentItem = attribute;
		MacroTreeNode nodeItem = new MacroTreeNode(23, attribute.getName(), attribute);

		// 插入选择的文档的节点下面
		MacroTreeNode Docnode = (MacroTreeNode) docTable.get(Document);
		// Forms are added as the last child of the document node itself, not under a form folder
		// node.
		treeModel.insertNodeInto(nodeItem, Docnode, Docnode.getChildCount());

		super.fireSStarted(Document, attribute);

		// Each new text document gets its own undo manager. The manager is registered, listens to
		// edits, and is also stored under the "undo-manager" property for lookup from the
		// document.
		UndoRedoManager undoManager = new UndoRedoManager();
		MacroSupport.registerUndoManager(attribute, undoManager);
		attribute.getTextDocument().addUndoableEditListener(undoManager);
		attribute.getTextDocument().putProperty("undo-manager", undoManager);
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
		MacroAttribute attribute = controller.createNamedForm(macroDispName, macroRealName);
		this.previousItem = this.currentItem;
		this.currentItem = attribute;
		MacroTreeNode nodeItem = new MacroTreeNode(23, attribute.getName(), attribute);

		// 插入选择的文档的节点下面
		MacroTreeNode Docnode = (MacroTreeNode) docTable.get(Document);
		treeModel.insertNodeInto(nodeItem, Docnode, Docnode.getChildCount());

		super.fireSStarted(Document, attribute);

		UndoRedoManager undoManager = new UndoRedoManager();
		MacroSupport.registerUndoManager(attribute, undoManager);
		attribute.getTextDocument().addUndoableEditListener(undoManager);
		attribute.getTextDocument().putProperty("undo-manager", undoManager);
		return attribute;
	}

	public final void fireRefresh(Document2 Document) {
		DocumentController controller = (DocumentController) this.documentStates.get(Document);
		// Action 600004 is run with a temporary door that wraps this document's controller.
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
		DocumentController controller = (DocumentController) this.documentStates.get(binding.getOwner());
		// The log buffer is created when missing and emptied otherwise, so each macro starts with
		// no earlier text.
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
		Document2 Document = binding.getOwner();
		this.activeDoc = Document;
		DocumentController controller = (DocumentController) this.documentStates.get(Document);
		if (this.logBuffer == null) {
			this.logBuffer = new StringBuffer();
		} else {
			this.logBuffer.setLength(0);
		}

		// The controller is prepared before currentItem changes, and the running state is set only
		// after that.
		controller.prepareMacro(binding, macroName, window);
		this.currentItem = binding;

		// selectedIndex goes back to -1, meaning no selection, for each run.
		selectedIndex = -1;
		setLastMacro(macroName);
		setCurrentMacro(macroName);
		setRunning(true);
		AppContext2 AppContext = Document.getAppContext();
		String title = AppContext.getFrame().getTitle();
		String fileSeparator = File.separator;
		String newFileSeparator = fileSeparator + File.separator;
		SheetUtils.replaceIgnoreCase(title, fileSeparator,
				newFileSeparator);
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
		// For a form, the drop check uses its module, and currentItem is expected to be a form or
		// a module.
		MacroDocument macroBinding = null;
		if (this.currentItem instanceof FormModelRef) {
			macroBinding = ((FormModelRef) this.currentItem).getModule();
		} else
			macroBinding = (MacroDocument) currentItem;

		// findDropIndex returns -1 when there is no legal position. Any index of 0 or more means
		// the drop is allowed.
		int nDrop = ((DocumentController) this.documentStates.get(this.currentDoc)).findDropIndex(
				macroBinding, targetNodeKind, isExpanded, foucsName);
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
		// With a depth-first walk, children are collected before their parent node. The same
		// module can appear more than once, once for each bean node it owns.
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
		// Plain modules are added as they are. Forms and control beans contribute their owning
		// module.
		if (nodeObj instanceof MacroDocument) {
			rtn.add(nodeObj);
		} else if (nodeObj instanceof FormModelRef) {
			rtn.add(((FormModelRef) nodeObj).getModule());
		} else if (nodeObj instanceof MacroObjectBean) {
			MacroObjectBean macroObjBean = (MacroObjectBean) nodeObj;
			// Control beans whose module belongs to the application's global document are left out
			// of the result.
			if (macroObjBean.getModule().getOwner() != macroObjBean
					.getModule().getOwner().getAppContext().getDocumentManager().getGlobalDocument()) {
				rtn.add(macroObjBean.getModule());
			}
		} else if (nodeObj instanceof BeanHolder) {
			rtn.add(((BeanHolder) nodeObj).getModule());
		}
		return rtn;
	}

	/**
	 * 设置当前选定的可计算控件的名称。
	 * @param newName 新名称。
	 */
	public void setMacroName(String newName) {
		DocumentController controller = (DocumentController) this.documentStates.get(this.currentDoc);

		MacroDocument binding = null;
		if (this.currentItem instanceof FormModelRef) {
			binding = ((FormModelRef) this.currentItem).getModule();
		} else {
			binding = (MacroDocument) currentItem;
		}
		controller.renameItem(binding, newName);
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
		MacroTreeNode nodeDoc = (MacroTreeNode) componentNodes
				.get(doc);
		DocumentController controller = (DocumentController) documentStates
				.get(doc);
		MacroDocument newBinding = controller.createModule(bindName);
		this.currentItem = newBinding;
		MacroTreeNode nodeItem = new MacroTreeNode(11,newBinding.getName(),
				newBinding);
		// New modules go last under the document's module folder node, taken from componentNodes.
		treeModel.insertNodeInto(nodeItem, nodeDoc, nodeDoc.getChildCount());

		super.fireQCreated(doc, newBinding);

		// The focus moves to the new module. The previous focus holder is passed to listeners so
		// they can update both.
		Object tmpItem = this.focusedObject;
		this.focusedObject = newBinding;

		// Item 16 of the frame layout is enabled once a module exists.
		FrameLayout.setItemEnabled(doc.getAppContext(), 16, true);
		super.fireNEvent(doc, tmpItem, newBinding);

		UndoRedoManager undoManager = new UndoRedoManager();
		MacroSupport.registerUndoManager(newBinding, undoManager);
		newBinding.getTextDocument().addUndoableEditListener(undoManager);
		newBinding.getTextDocument().putProperty("undo-manager", undoManager);

		return newBinding;
	}
	
	public void addDefaultModule(Document2 doc) {
		MacroTreeNode nodeDoc = (MacroTreeNode) componentNodes
				.get(doc);
		DocumentController controller = (DocumentController) documentStates
				.get(doc);
		MacroDocument newBinding = controller.createDefaultModule();
		this.currentItem = newBinding;
		MacroTreeNode nodeItem = new MacroTreeNode(11,newBinding.getName(),
				newBinding);
		treeModel.insertNodeInto(nodeItem, nodeDoc, nodeDoc.getChildCount());

		super.fireQCreated(doc, newBinding);

		Object tmpItem = this.focusedObject;
		this.focusedObject = newBinding;

		super.fireNEvent(doc, tmpItem, newBinding);

		UndoRedoManager undoManager = new UndoRedoManager();
		MacroSupport.registerUndoManager(newBinding, undoManager);
		newBinding.getTextDocument().addUndoableEditListener(undoManager);
		newBinding.getTextDocument().putProperty("undo-manager", undoManager);
	}

	/**
	 * 从指定文档中删除选定的可计算控件。
	 * 
	 * @param activeBinding
	 *            需要删除的可计算控件。
	 */
	@Override
	public void removeGroup(FormModelRef activeBinding) {
		Document2 doc = activeBinding.getOwner();
		DocumentController controller = (DocumentController) this.documentStates.get(doc);
		// currentItem is cleared even when the controller refuses the removal below.
		if (this.currentItem == activeBinding) {
			this.currentItem = null;
		}
		if (!controller.canRemoveGroup(activeBinding)) {
			return;
		}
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
		// Children are scanned from last to first. The matching group node is removed and the loop
		// stops at the first match.
		for (int i = rootNode.getChildCount(); i - 1 >= 0; i--) {
			groupNode = (MacroTreeNode) rootNode.getChildAt(i - 1);
			if (groupNode.getUserObject() != activeBinding) {
				continue;
			}
			// Control nodes are only collected during the depth-first walk. They are removed from
			// their parents after the enumeration ends, so the tree does not change while it is
			// being walked.
			nodes = groupNode.depthFirstEnumeration();
			itemObject = null;
			vbList = new Vector();
			while (nodes.hasMoreElements()) {
				itemNode = (MacroTreeNode) nodes.nextElement();
				itemObject = itemNode.getUserObject();
				if (itemObject instanceof MacroBean) {
					MacroBean vcBinding = (MacroBean) itemObject;
					
					// Each control's instance is unhooked from the view and the control is
					// disposed before its node goes.
					removeNodeComponent(doc.getAppContext(), vcBinding.getBeanInstance());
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
			// The fallback selection is the previous sibling. If there is none, the parent is
			// used, so that a node that still exists receives the selection.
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

		removeNodeComponent(doc.getAppContext(), activeBinding);

		super.fireQChanged(activeBinding.getOwner(), activeBinding);
		
		super.fireNEvent(activeBinding.getOwner(), activeBinding, null);
	
		MacroSupport.getMacroView(doc.getAppContext()).getPropertiesPanel().refresh();

		// When the editor frame is closed and the controller is inactive, the tree selection is
		// not restored.
		if (controller.getEditorFrame().isClosed()
				&& (!controller.isActive()))
			return;
		// The current frame selection takes priority over the fallback node. For a form, every
		// selected control is selected in the tree when possible.
		groupNode = findNodeForSelection(
				FrameLayout.getCurrentSelection());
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
		Document2 doc = activeBinding.getOwner();
		AppContext2 appContext = doc.getAppContext();
		DocumentController controller = (DocumentController) this.documentStates.get(doc);
		// currentItem is cleared before canRemoveModule, so a refused removal still drops the
		// current item.
		if (this.currentItem == activeBinding) {
			this.currentItem = null;
		}
		if (!controller.canRemoveModule(activeBinding)) {
			return;
		}

		controller.removeModule(activeBinding);

		// Removing a module while its document is recording stops the recording if no
		// "RecordMacros" module is left in the current document.
		if (getRecordingDocument() == doc) {
			MacroDocument macroBinding = findBean(this.currentDoc, "RecordMacros");
			MacroController macContoller = MacroSupport.getMacroController();
			if (appContext.isRecording() && macroBinding == null) {
				MessageBox.showWarning(MacroSupport
						.getMacroView(appContext), "w11006");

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
		// Only the first child that holds this binding is removed. The previous sibling, or else
		// the parent, is kept as the fallback selection.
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
		// A registered module is unregistered by name before its resources are released.
		if (activeBinding.isRegistered()) {
			appContext.getApplication().getMacroRegistry().unregister(doc, activeBinding.getName());
		}

		MacroSupport.release(activeBinding);

		super.fireQMoved(activeBinding.getOwner(), activeBinding);

		super.fireNEvent(activeBinding.getOwner(), activeBinding, null);

		if (controller.getEditorFrame().isClosed()
				&& (!controller.isActive()))
			return;
		activeNode = findNodeForSelection(
				FrameLayout.getCurrentSelection());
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
		// A null document or array does nothing.
		if (Document == null || activeForm == null)
			return;
		DocumentController controller = (DocumentController) this.documentStates.get(Document);
		for (int i = 0; i < activeForm.length; i++) {
			// 循环选中的表单
			MacroTreeNode nodeDoc = (MacroTreeNode) docTable
					.get(Document);
			// 从文档中取得表单对象
			MacroTreeNode nodeForm = findFormNode(nodeDoc, activeForm[i].getName());
			// If one form has no tree node, the whole loop stops and the later forms in the array
			// are not removed.
			if (nodeForm == null)
				return;

			controller.removeForm(activeForm[i]);
			MacroTreeNode preNode = (MacroTreeNode) nodeForm.getPreviousSibling();
			// 得到前一个节点
			if (preNode == null) {
				preNode = (MacroTreeNode) nodeForm.getParent();
			}
			// 在视图中删除表单对象
			treeModel.removeNodeFromParent(nodeForm);
			MacroSupport.release(activeForm[i]);
			super.fireSEnded(Document, activeForm[i]);
			super.fireNEvent(Document, activeForm[i], null);

			// The same early exit as above, checked after each form, also ends the loop.
			if (controller.getEditorFrame().isClosed()
					&& (!controller.isActive()))
				return;
			nodeForm = findNodeForSelection(
					FrameLayout.getCurrentSelection());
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
				// Returns one tree path per selected control, or null when there is no selection
				// or when the first selected item is a Layer or wraps one. On null, callers select
				// the group node itself.
				ArrayList userList = ((FormModelRef)userObject).getDesigner().getSelection();
				if(userList != null){
					int childLength = userList.size();
					// Only the first element decides whether the selection is treated as
					// containing a layer.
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
							// Every element is cast to ComponentBounds here, and each one needs a
							// matching control node in the form's subtree.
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
			// Only form nodes (kind 23) match, and names are compared without regard to case.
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
			if (documentStates != null && documentStates.containsKey(Document))
				return;
			
			if (!canAddDocument(Document))
				return;
			if (currentDoc == null)
				currentDoc = Document;

			// Selection events are switched off while the document node is inserted, then set back
			// to their earlier value instead of forced to true.
			boolean tenable = enabled;          
			enabled = false;//新增文档时不要回应选择事件
			int childcount = rootNode.getChildCount();
			// With children present, the new document goes before the last root child. For
			// example, 3 children give index 2, which keeps the last child last. An empty root
			// gets index 0.
			int index = (childcount > 0) ? (childcount - 1) : childcount;
			// 在 项目树中加入文档节点
			treeModel.insertNodeInto(createDocNode(Document), rootNode, index);
			// attachUndoState runs before the controller lookup below, and that lookup expects the
			// document to have an entry in documentStates.
			attachUndoState(Document);

			DocumentController controller = (DocumentController) this.documentStates.get(Document);
			controller.init();

			notifyDocument(Document, "insert");

			selectCurrentNode(Document.getAppContext());
			
			enabled = tenable;//恢复
		} catch (Exception e) {
			ErrorLog.log(e);
		}
	}

	/**
	 * 由子类决断是否可以增加指定的文档。
	 */
	public boolean canAddDocument(Document2 doc) {
		return MacroSupport.isSupported(doc);
	}
	
	/**
	 * 设置当前选择的文档节点
	 * @param appContext
	 */
	private void selectCurrentNode(AppContext2 appContext) {
		Document2 currentDoc = appContext.getDocumentManager().getActiveDocument();
        MainFrame mainFrame = MacroSupport.getMainFrame(appContext,false);
		if (this.documentStates.containsKey(currentDoc) && mainFrame != null) {
			MacroTreeNode rootNode = findNodeFor(currentDoc);
			MacroTreeNode selectedNode=findNodeForSelection(FrameLayout.getCurrentSelection());
			if(selectedNode!=null){
				selectNode(selectedNode);
			}else { 
				mainFrame.getProjectTree().setSelectionPath(new TreePath(rootNode.getPath())); 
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
		// getGroupOf walks upward from the control's node through nested controls and returns the
		// first form ancestor. It returns null when currentItem is not a form or the control is
		// not in it.
		if (nodeBean == null)
			return null;
		/** 找到所在组的节点 */
		while (nodeBean != null && nodeBean.getUserObject() instanceof MacroBean) {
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
		// Only the form held in currentItem is searched, using identity and not the name.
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
		// Unlike the current-item lookups, this one searches the given form and matches the
		// control by exact, case-sensitive name.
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
		MacroTreeNode rtn = getFormNode(group);

		Object nodeObj = null;
		for (Enumeration nodes = rtn.preorderEnumeration(); nodes
				.hasMoreElements();) {
			rtn = (MacroTreeNode) nodes.nextElement();
			nodeObj = rtn.getUserObject();
			// The match is on identity with the runtime instance that the control wraps.
			if (nodeObj instanceof MacroBean && ((MacroBean) nodeObj).getBeanInstance() == obj)
				return rtn;
		}

		return null;
	}

	@Override
	public MacroTreeNode findCurrentNodeForInstance(Object obj) {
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
		Document2 doc = binding.getOwner();
		MacroTreeNode lastNode = (MacroTreeNode) componentNodes.get(doc);
		
		DocumentController controller = (DocumentController) this.documentStates
				.get(binding.getOwner());
		controller.renameModule(binding, newName);

		// If the frame selection has no node, the document's module folder is shown instead.
		if (findNodeForSelection(FrameLayout.getCurrentSelection()) == null)
			FrameLayout.showNode(doc.getAppContext(), lastNode);
	}
	
	/**
	 * 返回正在使用的所有Document的集合。
	 * 
	 * @return Document集合
	 */
	public Set getDocuments() {
		return documentStates.keySet();
	}
	
	/**
	 * Builds the control subtree of a form node from binding.beanMap. Controls with no parent name
	 * go directly under the group node. Every other control goes under the node of its named
	 * parent, so a parent must be in the tree before any of its children.
	 */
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

		// len counts the controls not yet placed in the tree. Each root placed, and each child
		// attached later, lowers it by one.
		int len = beans.length;
		for (int i = 0; i < beans.length; i++) {
			bean = (MacroBean) beans[i];
			if (bean.getParentBeanName() == null) {
				nodeBean = new MacroTreeNode(14,
						bean.getName(), bean);
				// Roots are inserted at index 0, so they end up in the reverse of the key-array
				// order.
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
			// The controls left over become the next pass's input, and a fresh stack collects what
			// that pass still cannot place.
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
		if (doc == null) {
			doc = getDoc();
		}
		source.setOwner(doc);
		DocumentController controller = (DocumentController) this.documentStates.get(doc);
		// The name is checked against itself. A taken name returns null and nothing is added to
		// the tree, but the owner was already set to doc above.
		if (!controller.isGroupNameFree(source.getName(), source.getName()))
			return null;
		FormModelRef binding = controller.addGroup(source);

		MacroTreeNode rootNode = (MacroTreeNode) formNodes.get(doc);

		// The control subtree is built before the group node is inserted, so the tree model is
		// given one complete subtree.
		MacroTreeNode newNode = new MacroTreeNode(9, source.getName(), binding);
		buildBeanTree(newNode, binding);

		treeModel.insertNodeInto(newNode, rootNode, rootNode.getChildCount());
		binding.getDesigner().setTreeNode(newNode);
		super.fireGroupCreated(doc, binding);
		MacroSupport.getMacroView(doc.getAppContext()).getProjectTree().setSelectionPath(
				new TreePath(newNode.getPath()));
		// Unlike modules, groups get an undo manager that is not attached to any text document.
		MacroSupport.registerUndoManager(binding, new UndoRedoManager());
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
		// A null or empty name falls back to "Module1". A clash with an existing name still
		// returns false before anything is added.
		if (bindName == null || bindName.equals("")) {
			bindName = "Module1";
		}
		AppContext2 appContext = doc.getAppContext();
		DocumentController controller = (DocumentController) this.documentStates.get(doc);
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
		MacroSupport.getMacroView(appContext).getProjectTree().setSelectionPath(
				new TreePath(newNode.getPath()));

		super.fireNEvent(doc, previousItem, currentItem);

		UndoRedoManager undoManager = new UndoRedoManager();
		MacroSupport.registerUndoManager(activeBinding, undoManager);
		activeBinding.getTextDocument().addUndoableEditListener(undoManager);
		activeBinding.getTextDocument().putProperty("undo-manager", undoManager);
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
		if (currentDoc == null) {
			currentDoc = MacroSupport.getCurrentContext().getDocumentManager().getActiveDocument();
		}
		File savedFile = null;
		try {
			MacroFileUtil.ensureMacroFolder(currentDoc);
			String sourcePath = externalFile.getAbsolutePath();
			String storePath = MacroFileUtil.toDirectoryPath(MacroFileUtil.getMacroFolder(currentDoc));
			String fileName = sourcePath.substring(sourcePath
					.lastIndexOf(File.separatorChar) + 1);
			String destPath = storePath + fileName;
			savedFile = new File(destPath);
			FileCopier.copy(externalFile, savedFile);
			
			// Any failure while creating the folder, copying or adding the form is absorbed, and
			// the result is false.
			return addForm(new MacroAttribute(currentDoc.getAppContext(), savedFile, this.currentDoc), currentDoc);
		} catch (Exception e) {

		}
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
		// A name already in use returns false before the controller or the tree is changed.
		if (!controller.isNameFree(binding.getName(), binding.getName()))
			return false;
		binding = controller.addForm(binding);
		// 从哈希表中获取表单
		MacroTreeNode rootNode = (MacroTreeNode) docTable.get(doc);

		// 生成新的表单节点
		MacroTreeNode newNode = new MacroTreeNode(23, binding.getName(),
				binding);
		treeModel.insertNodeInto(newNode, rootNode, rootNode.getChildCount());
		super.fireSStarted(doc, binding);
		MacroSupport.getMacroView(doc.getAppContext()).getProjectTree().setSelectionPath(
				new TreePath(newNode.getPath()));

		// The listeners receive previousItem and currentItem as they are, because this method does
		// not update them.
		super.fireNEvent(doc, previousItem, currentItem);

		UndoRedoManager undoManager = new UndoRedoManager();
		MacroSupport.registerUndoManager(binding, undoManager);
		binding.getTextDocument().addUndoableEditListener(undoManager);
		binding.getTextDocument().putProperty("undo-manager", undoManager);
		return true;
	}
	

}
