package emo.macro.model;

import emo.doors.Document2;
import emo.doors.DoorData;
import emo.eiobeans.com.MacroComponentContainer;
import emo.file.print.PrintController;
import emo.file.print.PrintSettings;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.EventSetDescriptor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JLayeredPane;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import app.desktop.ActiveDocument2;
import app.macro.support.CacheKey;
import app.view.layout.SheetContext;
import app.doc.model.DocumentModel;
import office.shell.base.ShellAction;
import office.shell.event.api.BookListener;
import office.shell.event.api.EditListener;
import office.shell.event.api.FormListener;
import office.shell.event.api.InputListener;
import tools.macro.design.event.ModuleListener;
import office.shell.event.api.NodeListener;
import office.shell.event.api.PropertyListener;
import office.shell.event.api.SelectionListener;
import office.shell.event.api.UpdateListener;

/**
 * Central controller for the macro tree, documents, bindings and editor state; obtained through
 * MacroSystem.getController and read by the text beans as the source of document caches.
 */
public interface MacroController {

	void onInit();

	void onAttach();

	/**
	 * Binds a method of a sheet event set to a macro and returns the affected macro document;
	 * unbindSheetEvent is its counterpart.
	 */
	MacroDocument bindSheetEvent(SheetModel2 target, Object newMacro, EventSetDescriptor sheetEventSetDescriptor, Method method);

	MacroDocument unbindSheetEvent(SheetModel2 target, Object newMacro, EventSetDescriptor sheetEventSetDescriptor, Method method);

	/**
	 * Same pairing as the sheet methods, for door data instead of a sheet.
	 */
	MacroDocument bindDoorEvent(DoorData plotter, Object newMacro, EventSetDescriptor doorsEventSetDescriptor, Method method);

	MacroDocument unbindDoorEvent(DoorData plotter, Object newMacro, EventSetDescriptor doorsEventSetDescriptor, Method method);

	void addEditListener(EditListener listener);

	void refreshDocument(Document2 document);

	void removeDocument(Document2 docToRemove);

	/**
	 * Overloads differ: this takes only a document, the next one also a sheet.
	 */
	void addNode(Document2 currentBean);

	void updateNode(SheetModel2 activeSheet);

	void onComponentAdded(SheetModel2 sm, int index, MacroComponentContainer macroComponentContainer);

	void onObjectCreated(SheetModel2 s, ISolidObject object);

	void removeSheetObject(SheetModel2 sheet, ISolidObject so);

	void onWordObjectAdded(DocumentModel dm, ISolidObject object);

	void onWordObjectCreated(DocumentModel dm, ISolidObject object);

	void onObjectRemoved(DocumentModel dm, ISolidObject object);

	void addNode(Document2 d, SheetModel2 sheet);

	void syncChildren(Document2 d, SheetModel2 ao);

	void onNameChanged(Document2 d, String name, String title);

	void onTitleChanged(Document2 d, String name, String title);

	void addNodeForSheet(Document2 d, SheetModel2 activeSheet, String name);

	void onNamedItemAdded(Document2 d, String title);

	void onNamedValueChanged(Document2 d, String name);

	void addNodeWithSheet(Document2 d, SheetModel2 activeSheet, String beanName);

	void onEntryRemoved(Document2 cacheKey, String title);

	void onItemRemoved(Document2 d, String title);

	/**
	 * Reports a change in count with a position and the sizes before and after.
	 */
	void onCountChanged(int post, int oldSize, int newSize);

	/**
	 * Looks up the cache key of a named macro document in a document.
	 */
	CacheKey findCacheKey(Document2 doc, String macroBeanDocName);

	FormModelRef createUserForm(Document2 cm, String cname);

	FormModelRef getCurrentMacro();

	MacroTreeNode findTreeNode(ShellAction action);

	MacroTreeNode findNodeForInstance(FormModelRef fbean, Object bb);

	void renameNode(MacroDocument selectedBean, String oldName, String newName);

	void onDetach();

	MacroDocument addModule(Document2 doc, String code);

	/** Adds a class module of the given name to the document's project. */
	MacroDocument addClassModule(Document2 doc, String name);

	MacroDocument createForm(Document2 doc, String code);

	MacroDocument createNamedForm(Document2 doc, String caption, String className);

	void setCurrentName(String actname);

	/**
	 * Tells whether a drop at the given tree row is allowed.
	 */
	boolean canDrop(int row, boolean newBean, String code);

	boolean addGroupTo(FormModelRef parentNode, Document2 newDoc);

	boolean createModule(String newName, String parent, Document2 d);

	void removeGroup(FormModelRef macroBlock);

	void removeMacro(MacroDocument bean);

	void renameModule(MacroDocument bean, String newModuleName);

	void selectObject(Object object);

	void onObjectReplaced(Object oldValue, Object newValue);

	CacheKey getSheetCacheKey(SheetModel2 sheet, String title);

	MacroTreeNode findChildForPart(Document2 doc, DoorData key2);

	void writeRow(AppContext2 app, Object[] values);

	void renameActive(String newName);

	MacroChangeListener2 asModel();

	DocHandler getGeneralSettings();

	NodeLookup getStyleSettings();

	BoundsStore getDataSettings();

	MacroTreeNode getRootNode();

	DefaultTreeModel getTreeModel();

	Document2 getActiveDocument();

	DefaultTreeSelectionModel getTreeSelectionModel();

	void addModuleListener(ModuleListener listener);

	void addBookListener(BookListener listener);

	void addNodeListener(NodeListener listener);

	void addPropertyListener(PropertyListener listener);

	void removePropertyListener(PropertyListener listener);

	void addSelectionListener(SelectionListener listener);

	void addFormListener(FormListener listener);

	void addUpdateListener(UpdateListener listener);

	void addSubNode(MacroObjectBean bean, String s);

	void removeSubNode(MacroObjectBean mb, String s);

	void applySelection(TreePath oldSelection, TreePath newSelection);

	void onSelectionPathsChanged(TreePath[] paths, TreePath[] newPaths);

	/**
	 * Stores the current binding; getBinding returns it.
	 */
	void setBinding(MacroBinding currentEvent);

	void selectDocument(Document2 newDoc);

	MacroBinding getBinding();

	MacroTreeNode getCurrentNode();

	void applyItems(Object[] currentNode, Object code);

	void notifyItems(Object[] arr, String title, Object key,Object oldKey, String caption);

	void updateItems(Object[] arr, Object[] newValues, String[] args);

	void checkItems(Object[] arr, Object[] newValues, String[] args);

	void applyItemsTo(String name, Object[] arr, Object[] newValues, String[] args);

	MacroTreeNode findCurrentNodeForInstance(Object bb);

	MacroTreeNode findNodeFor(Document2 doc);

	/**
	 * The node of the tree whose workspace (code view, design view or form window) is the given one,
	 * the deepest such node first; null when none is.
	 */
	MacroTreeNode findWorkspaceNode(ActiveDocument2 wks);

	MacroTreeNode getFormNode(FormModelRef bl);

	Vector getAllItems();

	void setModified(boolean modify);

	void setBoundsRect(Rectangle rect);

	Rectangle getBoundsRect();

	MacroDocument findBean(Document2 newDoc, String title);

	void notifyPropertyChanged(FormModelRef fbean, String prop, Object oldValue, Object newValue, String propertyString, boolean valueAdjusted);

	void bindElement(EventSetDescriptor currentEvent, Method currentMethod);

	void unbindElement(EventSetDescriptor currentEvent, Method currentMethod);

	void bindEvent(EventSetDescriptor currentEvent, Method currentMethod);

	void unbindEvent(EventSetDescriptor currentEvent, Method currentMethod);

	void setModuleTitle(String titlename);

	void setModuleIndexed(String name, int indexModule);

	void insertNamedAt(String oldName, String modName, int index);

	void setReadOnly(boolean b);

	boolean isReadOnly();

	void setCodeName(String value);

	/**
	 * Map of document to its DocumentController; MacroTextBean casts entries to that type and
	 * calls them without a null check, so every visible target needs an entry.
	 */
	HashMap getCacheMap();

	/** The same map of document to DocumentController. */
	HashMap getDocumentControllers();

	/** True when the document's macros may run. */
	boolean canRunMacro(Document2 doc);

	/** True when the document is the one in front among the open documents of its context. */
	boolean isDocumentActive(Document2 doc);

	/**
	 * True when a macro's messages are kept back unless its document is the active one
	 * (MacroDocument then returns the call's result without showing the message).
	 */
	boolean isSilent();

	/** Takes in the document's macro modules again after one of them compiled. */
	void updateScripts(Document2 doc);

	/** Marks whether the document's compiled macros are ready to run. */
	void setScriptReady(Document2 doc, boolean ready);

	/** Shows or hides the editor's tool panels: the project tree and the property panel. */
	void setToolsVisible(boolean visible);

	/** Keeps a module's view handle until the document's project exists; getViews hands them back. */
	void putView(Document2 doc, String moduleName, long handle);

	HashMap getViews(Document2 doc);

	MacroBean[] getMacroBeans();

	CacheKey findCacheKeyByName(String caption);

	void setTemplate(String value);

	String getTemplate();

	void setPendingName(String pendingName);

	void setDirtyState(boolean bl);

	boolean isDirtyState();

	boolean hasDocument(Document2 doc);

	String getPath();

	String getDocumentPath(Document2 doc);

	/**
	 * Running state; while true the text beans expose no event names and skip adding tree sub
	 * nodes.
	 */
	void setRunning(boolean run);

	boolean isRunning();

	boolean isDocumentLocked(Document2 doc);

	void setStatusText(String msg);

	String getStatusText();

	boolean isDocumentOpen(Document2 doc);

	void runMacro(MacroDocument textbean, String title, String caption);

	/**
	 * Type and index select one bean of a document; getNodeAt takes the same values in swapped
	 * order.
	 */
	BeanHolder getBeanAt(Document2 doc, int type, int index);

	MacroTreeNode getNodeAt(Document2 doc, int index, int type);

	MacroTreeNode findNodeByValue(Document2 source, int type, Object value);

	void loadRange(AppContext2 app, int startRow, int startCol);

	void onSheetObjectAdded(SheetModel2 sheet, ISolidObject object);

	Object[] readRow(AppContext2 app, int row);

	void editMacro(MacroDocument doc, String macroBeanDocName);

	/**
	 * Checks whether a name is still free for the given type within a document.
	 */
	boolean isNameAvailable(Document2 doc, int type, String name);

	String[] listBeanNames(Document2 doc);

	void selectBean(Document2 doc, String macroBeanDocName);

	void writeCell(AppContext2 ct, int row, int col, String value);

	String readCell(AppContext2 ct, int row, int col);

	Vector getItemsOf(Document2 id);

	void setSelection(Document2 id, int type, int index);

	void bindBeanEvent(Document2 id, BeanHolder event, EventSetDescriptor eventSet, Method currentMethod);

	void removeBean(BeanHolder bean);

	String[] getNames(Object doc);

	boolean canRenameModule(Document2 doc, String oldName, String newName);

	void onPresentationObjectCreated(SheetContext rw, int type, ISolidObject object);

	void onPresentationObjectRemoved(SheetContext rw, int type, ISolidObject row);

	void onPresentationObjectAdded(SheetContext ao, int i,ISolidObject object);

	void setWindowBounds(Rectangle bounds);

	Rectangle getWindowBounds();

	void setPreviewBounds(Rectangle rc);

	/**
	 * Begins an edit that renames the selected bean from the old to the new name.
	 */
	void beginEdit(MacroDocument selectedBean, String oldName,String newName);

	void setDocumentIndex(Document2 doc, int index);

	MacroTreeNode findBeanNodeByName(FormModelRef selectedFbean, String name);

	/**
	 * Adds the component to the layered pane at the given width.
	 */
	void addToLayer(JLayeredPane createLayeredPane, Component mainTabbedPane, int width);

	void setDocumentEnabled(Document2 d, boolean enabled);

	Document2 getSelectedDocument();

	void setActiveDocument(Document2 d);

	Document2 getLastDocument();

	void setLastDocument(Document2 d);

	boolean isDocumentEditable(Document2 d);

	boolean isDocumentVisible(Document2 doc);

	void setDocumentModified(Document2 d, boolean flag);

	void addInputListener(InputListener listener);

	void setDocumentSaved(Document2 doc, boolean save);

	boolean canRenameSheet(Document2 d, SheetModel2 ao, String name);

	/**
	 * Returns whether the refresh took place.
	 */
	boolean refresh();

	void setActive(boolean value);

	void setViewSize(int width, int height);

	Point getViewOrigin();

	Point getViewPosition();

	/**
	 * Checks an index before it is used to access items.
	 */
	boolean isIndexValid(int index);

	void setPrintSettings(PrintSettings settings);

	PrintSettings getPrintSettings();

	void setPrintController(PrintController pc);

	PrintController getPrintController();

	void setExtraObject(Object o);

	Object getExtraObject();

	void setExtraValue(Object value);

	Object getExtraValue();

	void setPreferredViewSize(Dimension size);

	Dimension getPreferredViewSize();

	void setBatchMode(boolean bl);

	void onUpdate();

	/**
	 * Checks an event stamp against the target document so stale event calls can be rejected.
	 */
	boolean isStampValid(Document2 target, String eventName, long adjustedStamp);

	void clearDocument(Document2 doc);

	/**
	 * Returns the cache of one document, as opposed to getCacheMap which covers all documents.
	 */
	HashMap getDocumentCache(Document2 newDoc);

	/**
	 * Attaches a text bean under the given title.
	 */
	void attachTextBean(MacroTextBean macroTextBean, String title);

	/** Callers' names: getDoc and getCurrentDocument give the current document. */
	Document2 getDoc();

	Document2 getCurrentDocument();

	MacroTreeNode getSelectedNode();

	boolean containsDocument(Document2 doc);

	boolean canRename(Document2 doc, String oldName, String newName);

	void setCurrentMacro(String name);

	/** Renames a document or sheet module to the code name read from its source. */
	void setCodeName(MacroTextBean bean, String name);

	Rectangle getLayoutBounds();

	void setLayoutBounds(Rectangle bounds);

	/** The cache key of a macro of the global (root) project by its name; null when there is none. */
	CacheKey findRootCacheKey(String name);

	void formPropertyChanged(FormModelRef form, String name, Object oldValue, Object newValue, String code, boolean adjusted);

	void applyProperty(Object[] beans, String name, Object oldValue, Object newValue, String code);

	/** Writes the code of the selected node's module to its script file. */
	void save();

	/** Writes the code of every module in the tree to its script file. */
	void saveAll();

	/** The form being designed, or null while the selection is no form. */
	FormModelRef getActiveModel();

	/**
	 * Adds a module of the name to the document, holding the text; false when the document has
	 * a module of that name already or takes no modules.
	 */
	boolean importTextMacro(String text, String name, Document2 doc);
}
