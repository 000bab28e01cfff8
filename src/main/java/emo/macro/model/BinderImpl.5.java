package emo.macro.model;

import app.core.desktop.AppRegistry;
import app.desktop.MainFrame;
import app.core.edit.history.ChangeTracker;
import app.macro.run.MacroState;
import app.core.util.StringUtils2;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.eiobeans.EIOOptionButton;
import emo.eiobeans.IBean;
import emo.eiobeans.com.MacroComponentContainer;
import emo.file.print.PrintController;
import emo.file.print.PrintSettings;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.macro.modules.form.Layer;
import emo.system.AppContext2;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * 宏资源树绑定核心类
 * 管理宏、文档和UI组件之间的绑定关系
 */
public class BinderImpl extends MacroEventHub implements TreeSelectionListener, PropertyChangeListener, MacroController, MacroRecorder, app.view.control.VbaConstants
{
	private Object editorObject;
	private Object editorTarget;
	/**尺寸*/
	private Dimension panelSize;
	/**是否被修改*/
	private boolean modified;
	/**拖动点*/
	private Point dragStart, dragEnd;
	/*
	 *变量放在transient关键字类型前面是为了该对象需要做序列化处理的时候
	 *类中相应变量不会被写入到流中.在反序列化得到类的实例时,被transient修饰的变量将要初始化
	 */
	private transient String componentKind = "";

	protected static HashMap documentFlags = new HashMap();  // <Document2, Boolean>
	/**
	 * 监听可用标识
	 */
	public static boolean enabled = true;
	/**
	 * 宏记录时状态索引
	 */
	public int _event = -1;
	private boolean autoRecord;
	/**
	 * 记录事件缓存字符串
	 */
	private StringBuffer recordBuffer = new StringBuffer();
	private PrintController printSettings;
	private MacroTreeNode rootNode;  // 宏树的根节点
	protected DefaultTreeModel treeModel;
	private DefaultTreeSelectionModel selectionModel;
	protected HashMap formNodes;
	private HashMap nodeByName;
	private HashMap nodesByDoc;
	private HashMap docNodes;
	protected HashMap componentNodes;
	protected HashMap docTable;
	protected HashMap componentMap;
	private TreePath lastSelectionPath;
	private TreePath leadPath;

	protected Document2 currentDoc;
	private Document2 pendingDoc;
	protected MacroBinding currentItem;
	private MacroBinding previousItem;

	private MacroBean[] macroBeans;
	private MacroBean[] macroBeanCopies;
	private static BeanHolder[] cachedBeans;
	private String currentMacroName;
	private Document2 activeDoc;
	private static DoorData activeSheet;
	private DoorData cell;
	private DoorData firstCell;

	private Vector pendingNodes;
	protected HashMap documentStates;  // <Document2, DocumentController>
	private static DocHandler docHandler;
	private static NodeLookup moduleRegistry;
	private static BoundsStore boundsStore;
	protected Object focusedObject;
	private HashMap dataNodes;
	private HashMap cellNodes = new HashMap();
	private HashMap formNodeIndex = new HashMap();
	protected Vector childNodes;
	protected Vector editListeners;
	private static final int KIND_CELL = 2;
	private static final int KIND_ROOT = 1;
	/**
	 * 脏文档集合
	 */
	private HashMap dirtyDocs = new HashMap();
	private ChangeTracker changeTracker = new ChangeTracker();
	
	/**
	 * 记录当前的打印选项
	 */
	private PrintSettings printHelper;
	public String docKey = "ThisWorkbook";
	private HashMap documentProperties = new HashMap();
	/**
	 * 记录执行宏方法和VBA语句
	 */
	@Override
	public void recordStatement(String name, int eventType) 
	{
		// Listening is switched off before the early returns, so an empty name or no recording in
		// progress leaves enabled false until a later call or setListening(true) restores it.
		enabled = false;
		if(name == null || name.equals("")) return;
		if (currentMacroName == null)
			return;
		// Assumes activeDoc already has a controller in documentStates; a missing entry throws
		// NullPointerException on the first branch that reads doc.
		DocumentController doc = (DocumentController)documentStates.get(activeDoc);
		// A repeat of the previous event type is written again only if the macro already exists in
		// the RecordMacros module; event 1000 is never treated as a repeat.
		if (eventType == this._event && eventType != 1000) 
		{
			if (!doc.containsMacro("RecordMacros", currentMacroName))
				return;
		}
		else if (eventType == 1027 && this._event == 1009)
		{//退格时删除缓存中的最后一个字符
			// ss is the index of the last character; with a length of 0 or 1 nothing is removed,
			// so a single buffered character is never trimmed here.
			int ss = recordBuffer.length() - 1;
			if (ss > 0)
			{
				recordBuffer = recordBuffer.deleteCharAt(ss);
				// After one character is dropped, a trailing backslash is dropped too, so an
				// escape pair such as \" disappears as a unit and no dangling backslash is left.
				ss = recordBuffer.length() - 1;
				if (recordBuffer.charAt(ss) == '\\')
					recordBuffer = recordBuffer.deleteCharAt(ss);
			}
			appendStatement("", "WpSelection.insertAfter(\"", 1009);
			return;
		}else
		{
			if (recordBuffer == null)
				recordBuffer = new StringBuffer();
			else
				recordBuffer.setLength(0);
		}
		
		enabled = true;
		_event = eventType;
		// The buffered text is flushed before the statement is appended, and the buffer is emptied
		// again afterwards, so buffered characters are written at most once.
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
		// Event 1000 never counts as the current event, matching the repeat test in
		// recordStatement.
		if (eventType == _event && eventType != 1000)
			return true;
		else
			return false;
	}
	@Override
	public void setListening(boolean v)
	{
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
		// Restarting reuses the buffer and discards any unflushed text from an earlier recording.
		if (recordBuffer == null)
			recordBuffer = new StringBuffer();
		else
			recordBuffer.setLength(0);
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
		return documentStates;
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
		if (source != null)
		{
			MacroBinding oldItem = null;
			if (currentItem != null)
				oldItem = currentItem;
			// currentDoc follows the selected binding, so the project getters that read currentDoc
			// refer to the document of the last selection.
			currentDoc = source.getDocument();
			currentItem = source;
			// Listeners receive the previous item, which is null on the first selection.
			super.fireNEvent(currentDoc, oldItem, currentItem);
		}
	}
	@Override
	public String getCode(AppContext2 desktop, int n, int m)
	{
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
		// The label uses the name read back from the project after setName, while the handler
		// below is given the requested name.
		projectName = documentController.project.getName();
		// The Normal template project keeps the bare label "Normal"; every other project is
		// labelled as name(fileName), for example "VBAProject(Book1.eit)".
		if (doc.getFileName().equals("Normal.eit") && projectName.equals("Normal"))
			docNode.setLabel("Normal");
		else
			docNode.setLabel(name + "(" + doc.getFileName() + ")");
		treeModel.nodeChanged(docNode);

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
		try {
			// Exceptions from update are swallowed, so a failed update leaves no trace for the
			// caller.
			dc.update(desc);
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
		moduleRegistry.removeSettings(v);
		super.firePDeleted(10, null, v);
	}
	@Override
	public void updateSettings(HashMap v)
	{
		moduleRegistry.updateSettings(v);
		super.firePUpdated(6, "All settings!", null, v);
	}
	@Override
	public boolean hasFormNode(Document2 doc)
	{
		if (doc == null)
			return false;
		// View mode 2 never shows a form node, whatever was stored for the document.
		if (doc.getManager().getSettings().getViewMode() == 2)
			return false;
		Object value = formNodeIndex.get(doc);
		// A document with no stored entry defaults to showing the form node.
		return value == null ? true : ((Boolean)value).booleanValue();
	}
	@Override
	public void setHasFormNode(Document2 doc, boolean haveFormNode)
	{
		// Only the first value stored for a document is kept; later calls cannot change it.
		if (!formNodeIndex.containsKey(doc))
			formNodeIndex.put(doc, Boolean.valueOf(haveFormNode));
	}
	@Override
	public void renameSheet(Document2 doc, String oldName, String newName)
	{
		if (!documentStates.containsKey(doc))
			return;
		MacroTreeNode docNode = findPresentationItem(doc.getSheet(oldName));
		if (docNode == null)
			return;
		renameNode(docNode, newName);
		// Child holders carry the sheet name as well, so they are renamed together with the node.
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
		Object obj = documentFlags.get(doc);
		boolean isFlaged = false;
		// Documents that were never flagged count as not flagged.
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
		MacroTreeNode docNode = findChildForPart(doc, cur);
		if (docNode == null || !(docNode.getUserObject() instanceof MacroObjectBean))
			return false;
		MacroObjectBean objBean = (MacroObjectBean)docNode.getUserObject();
		if (objBean.getModule().findMacro(macroName) == null)
			return false;
		return true;
	}
	public MacroTreeNode findNode(Document2 doc, int tag)
	{
		// When the presentation lookup succeeds it is run a second time with the same arguments;
		// otherwise the form lookup is used.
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

		// The key joins the document id and tag without a separator, so id 1 with tag 23 and id 12
		// with tag 3 both give "123".
		cellNodes.put(String.valueOf(doc.getId()) + tag, null);
		MacroTreeNode docNode = findNode(doc, tag);
		if (docNode == null)
			return;
		// Type 5 nodes only lose their placeholders; type 7 nodes first initialize each holder,
		// then lose their placeholders.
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
					// kind is the last three decimal digits of the id, for example 7005 gives 5;
					// it is not used afterwards.
					int kind = beanHolder.getId() % 1000;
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
			// Placeholders are recognised only by the label "Not initialized!", ignoring case.
			if (childNode.getLabel().equalsIgnoreCase("Not initialized!"))
				docNode.remove(childNode);
		}
	}
	@Override
	public void placeComponent(JLayeredPane pane, Component parent, int control)
	{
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
		MacroBinding instance = getSelectedBinding();
		if (instance == null)
		{
			// With nothing bound and an empty tree there is no document to report.
			if (getTreeModel().getChildCount(rootNode) == 0)
				return null;
			DefaultTreeSelectionModel selectionModel = getTreeSelectionModel();
			if (selectionModel.getSelectionPath() != null)
			{
				// Path component 1 is the top-level node under the root, which holds the
				// document's module.
				MacroTreeNode node =
					(MacroTreeNode)selectionModel.getSelectionPath().getPathComponent(1);
				if (!(node.getUserObject() instanceof DelayTimer))
					return null;
				result = ((DelayTimer)node.getUserObject()).getModule().getDocument();
			}
		}
		else
		{
			result = instance.getDocument();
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
		// Throws NullPointerException for a document never passed to markDirty; check
		// containsDirtyDocument first.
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
		// documentAdded runs on every call, also when a controller already exists for the
		// document.
		documentAdded(curDoorData.getDocument());
		docController = (DocumentController)documentStates.get(curDoorData.getDocument());
		if (docController == null)
		{
			docController = new DocumentController(curDoorData);
			documentStates.put(curDoorData.getDocument(), docController);
		}
		return docController;
	}
	private MacroTreeNode findChildByIndex2(Document2 doc, int tag)
	{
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
			// Only children labelled by this exact string are searched; the sheet match is by
			// identity.
			if (!child.getLabel().equals("\u7535\u5b50\u8868\u683c"))
				continue;
			childCount = child.getChildCount();
			for (int j = 0; j < childCount; j++)
			{
				utilsNode = (MacroTreeNode)child.getChildAt(j);
				cur = utilsNode.getUserObject();
				if (cur != null && cur instanceof MacroObjectBean && (SheetModel2)(
						(MacroObjectBean)cur).getSource() == sheet)
				{
					utilsNode.add(node);
					// The break ends only the inner loop, so a later container child with the same
					// label can receive the same node again.
					break;
				}
			}
		}
	}
	protected void registerComponent(JComponent comp, String kind)
	{
		// The kind is recorded before the null check, so a null component still changes how later
		// name events are classified.
		componentKind = kind;
		if (comp == null) return;
		comp.addPropertyChangeListener(this);
	}
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Ancestor changes are ignored entirely; every other property, including name, ends in an
		// I-event for the source.
		if (evt.getPropertyName().equalsIgnoreCase("ancestor"))
			return;
		if (evt.getPropertyName().equalsIgnoreCase("name"))
		{
			int compType = 0;
			// An unknown kind falls back to type 0, the spreadsheet lookup.
			if (componentKind.equals("Spreadsheet"))
				compType = 0;
			else if (componentKind.equals("Wordprocessor"))
				compType = 1;
			else if (componentKind.equals("Presentation"))
				compType = 2;
			updateNodeName(AppRegistry.getCurrent(),
				compType, evt.getSource(), (String)evt.getOldValue(), (String)evt.getNewValue());
		}
		fireIEvent(0, new Object[]{evt.getSource()});
	}
	private void updateNodeName(AppContext2 desktop, int nodeType, Object input, String oldText,
		String newText)
	{
		// Unchanged names and blank new names are ignored; a null old or new value throws
		// NullPointerException here.
		if (oldText.equals(newText) || newText.trim().equals(""))
			return;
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
		// currentDoc is cleared rather than taken from the item, so project getters that need
		// currentDoc return their defaults until the next selectItem.
		currentDoc = null;
		currentItem = item;

		MacroState abs = MacroState.getInstance();
		// Without a running MacroState the switch is recorded locally but not announced.
		if(abs == null) return;
		abs.getNotifier().viewSwitched(oldItem, currentItem);
	}
	public InputStream getTemplateStream()
	{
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
		// The previous start point becomes the end point, so the two points are the last two
		// positions passed in.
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
	public HashMap getDocumentStates()
	{
		return documentStates;
	}
	public void attachMacroBeans(MacroDesktop desktop)
	{
		if (desktop == null)
			return;
		FormModelRef ref = desktop.getFormRef();
		if (ref == null)
			return;
		MacroTreeNode node = getFormNode(ref);
		// Walks upward to the nearest type 1 ancestor, whose bean gives the owning document.
		while (node != null && node.getType() != 1)
			node = (MacroTreeNode)node.getParent();
		if (node == null)
			return;
		Document2 doc = ((MacroObjectBean)node.getUserObject()).getModule().getDocument();
		DocumentController dc = (DocumentController)getDocumentControllers().get(doc);
		HashMap beansForAdding = AppRegistry.getPendingBeans();
		Iterator iter = beansForAdding.keySet().iterator();
		Vector deletedBeans = new Vector();
		while (iter.hasNext())
		{
			MacroBean bean = (MacroBean)iter.next();
			// Only pending beans that already have a node under this form are added; the rest stay
			// pending for a later call.
			if (findNodeForInstance(ref, bean.getBeanInstance()) == null)
				continue;
			Object[] properties = (Object[])beansForAdding.get(bean);
			dc.addBean(ref, bean,
				(String)properties[0], properties[1], properties[2], (String)properties[3]);
			deletedBeans.add(bean);
		}
		// Removal happens after iteration, because removing through the map during keySet
		// iteration would throw ConcurrentModificationException.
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
		Layer layer = ref.getModel().getPage().getLayer();
		MainFrame mainFrame = AppRegistry.getFrame(ref.getApp(), false);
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
			if (beanWrapper != null && beanWrapper.getBean() instanceof EIOOptionButton)
			{
				if (beanWrapper.getGroup() != null)
				{
					beanWrapper.removeGroup((EIOOptionButton)beanWrapper.getBean());
				}
				if (beanWrapper.getBean() instanceof IBean)
					((IBean)beanWrapper.getBean()).setLinkedCell(null);
				beanWrapper.setControlSource(null);
				beanWrapper.setRowSource(null);
			}
		}
		MainFrame mainFrame = AppRegistry.getFrame(desktop, false);
		if (mainFrame != null)
		{
			mainFrame.getDialog(false).getDrawPane().removeObject(bean);
		}
	}
	@Override
	public void renameObject(MacroTextBean bean, String newName)
	{
		if (newName == null || newName.trim().length() == 0 || bean == null)
			return;
		int beanKind = bean.getMacroBean().getType();
		// Type 3 beans rename a sheet; type 1 beans are renamed only when their current name
		// equals docKey.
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
			MacroTreeNode spreadNode = getSpreadsheetNode(bean.getDocument());
			if (spreadNode == null) return;
			MacroTreeNode child;
			for (int i = 0; i < spreadNode.getChildCount(); i++)
			{
				child = (MacroTreeNode)spreadNode.getChildAt(i);
				if (child.getUserObject() == null)continue;
				// Children are assumed to hold MacroObjectBean; the document node is matched by
				// identity of its source.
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
		return macroObjectBean.getModule().getName() + " ("
				+ node.getName()
				+ ")";
	}
	@Override
	public boolean setDocumentProperty(Document2 doc, String key, long value)
	{
		if (doc == null)
			return false;
		HashMap props = (HashMap)documentProperties.get(doc);
		// Properties accumulate per document; setting a key again replaces its value.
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
		treeModel = null;
		selectionModel = null;
		dirtyDocs = null;
		// documentFlags is static, so disposing one binder clears the flags for every instance;
		// later static lookups then throw NullPointerException.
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
		// The static caches and helpers are also cleared for all instances, and the static
		// layout-bounds methods fail once boundsStore is null.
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
		// Maps are cleared rather than nulled, but dirtyDocs was already set to null above, so the
		// last call receives null.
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
}
