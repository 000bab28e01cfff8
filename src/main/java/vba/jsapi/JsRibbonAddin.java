/*
 * Builds and keeps up to date the custom ribbon of one JavaScript plugin inside a word-processing,
 * spreadsheet or presentation host. createUI picks or creates the host by plugin type and reads
 * ribbon.xml from the plugin folder. parseRibbonXml then walks customUI/ribbon/tabs/tab/group and
 * appends host tabs, groups and controls, filing each XML element in shared maps by id, with its
 * callback context object and its host control. Callbacks named in the XML run in the plugin's
 * browser, one at a time through callFunction or batched by getControlProperties. invalidateImpl
 * and invalidateControlImpl apply the batched results as labels, visibility, enablement and
 * images. While isInit is true, tab visibility is held back until the first invalidateImpl applies
 * it.
 */
package vba.jsapi;

import emo.commonkit.image.ImageOptions;
import emo.commonkit.image.CachedImageLoader;
import emo.system.ErrorLog;
import emo.system.ExtensionManager;

import app.menu2.PopupMenuPanel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.sf.image4j.codec.ico.ICODecoder;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.cef.browser.CefBrowser;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

import vba.office.AbstractApplication;
import vba.office.AppParameters;
import vba.office.ApplicationFactory;
import vba.office.CommandBars;
import vba.office.Utilities;
import vba.office.ribbon.JsRibbonUI;
import vba.office.ribbon.RibbonControl;
import vba.office.ribbon.RibbonControls;
import vba.office.ribbon.RibbonGroup;
import vba.office.ribbon.RibbonTab;

/**
 * One instance per plugin. Many methods log through app, so they assume createUI has already set
 * it.
 */
public class JsRibbonAddin {
	private AbstractApplication app;
	/**
	 * Supplies plugin contexts (browser and response waiter), the network check and invoke, which
	 * runs a named JavaScript callback for callFunction.
	 */
	private JsPluginManager pluginManager; 
	// 插件名称
	public String pluginName;
	/**
	 * "wp", "ss" or "pg" (any letter case) selects the word, spreadsheet or presentation host in
	 * createUI. Any other value leaves app null, and createUI returns false.
	 */
	private String pluginType; 
	// 插件路径
	private String pluginUrl;
	// 自定义功能区XML路径
	private String ribbonUrl;
	// 参数处理区
	private StringBuffer buffer;
	// 插件初始化函数
	private String onLoadAttribute;
	/**
	 * Name of the customUI loadImage callback. loadControlImage calls it for static image names,
	 * and createButton copies it into property maps for the batched script.
	 */
	private String loadImageAttribute;
	// 自定义功能区XML名字空间
	private boolean hasNamespace;
	/**
	 * Prefix that parseRibbonXml binds to the root's namespace URI, so the XPath strings from
	 * getWrapNodeName can match namespaced elements.
	 */
	private String namespaceAlias = "ribbonAlias";
	// 自定义功能区XML内容路径
	private String customUINodePath;
	/**
	 * Absolute XPath strings set in parseRibbonXml. Without a namespace, tabNodePath is
	 * "/customUI/ribbon/tabs/tab" and groupNodePath adds "/group".
	 */
	private String ribbonNodePath;
	private String commandsNodePath;
	private String tabsNodePath;
	private String tabNodePath;
	private String groupNodePath;
	// 自定义Tab节点
	private List tabList; 
	/**
	 * Parsed ribbon.xml. createTab runs its group query against this whole document.
	 */
	private Document document;
	/**
	 * Host allocator of menu, action and icon ids. Each new control, action and loaded icon takes
	 * a fresh id from it.
	 */
	private CommandBars bars;
	// 自定义Tabs
	private ArrayList customTabList;
	/**
	 * Maps an id attribute to an ArrayList of every element created with that id, so one refresh
	 * result updates all of them. Elements without an id are filed under a null key.
	 */
	private HashMap customNodeMap;
	// 所有自定义控件
	private HashMap allNodeList;
	
	// 节点对应的控件
	private HashMap allControlList; 
	
	// 所有动态菜单
	private HashMap allDynamicMenuList; 
	// 调试关键字
	private final String JSDEBUG = "调试";
	private final String OPEN_JSDEBUG = "打开JS调试器";
	private final String DEV_TOOLS = "DEV Tools";
	// JS调试器
	private DevToolsDialog devToolsDialog;
	/**
	 * The plugin's browser, captured from its context at construction. Used only to open the
	 * developer tools dialog.
	 */
	private CefBrowser browser;
	/**
	 * Set to true whenever a callback is run with reentry flag 1. The code here only writes it.
	 */
	private boolean hasRepeatCall;
	/**
	 * Reentry flag values passed through callFunction to the plugin manager's invoke.
	 */
	public static final int NO_REENTER = 0;
	public static final int MULTI_REENTER = 1;
	/**
	 * One HashMap per distinct id, recorded only while isInit is true. Each map holds "id" and the
	 * callback names (getLabel, getVisible, getEnabled, getScreentip, getImage) plus image and
	 * loadImage. getControlProperties turns these into script.
	 */
	private ArrayList controlPropertyList;
	/**
	 * True from just before createUI parses until the first invalidateImpl finishes. While true,
	 * property maps are recorded, images are applied on refresh and tab visibility is buffered in
	 * tabMap.
	 */
	private boolean isInit = false;
	// 是否正在刷新功能区
	private boolean isInvalidating = false; 
	// 正在刷新的控件
	private Vector invalidatingControls;
	// Tab控件列表
	private HashMap tabMap; 
	// 刷新功能区加载
	public static final int INVALIDATE = 0; 
	// 只加载刷新控件
	public static final int INVALIDATE_CONTROL = 1; 
	/**
	 * The host extension manager when it is a PopupMenuPanel. Its initialized flag is set to false
	 * while tabs are built or refreshed, and set back to true in invalidateImpl's finally block.
	 */
	private PopupMenuPanel ribbonPanel; 
	/**
	 * Last full result array from a batched refresh. invalidateImpl compares new results with it,
	 * entry by entry, to apply only the changed ones.
	 */
	private JSONArray allControlProperties;
	
	/**
	 * Id passed to the last activateTab call that found a non-empty customNodeMap, whether or not
	 * a tab matched it.
	 */
	public String activateTabControlID;

	/**
	 * pluginUrl must not be null. pluginName must already be registered in
	 * pluginManager.getPlugins(), because its context's browser is read here.
	 */
	public JsRibbonAddin(JsPluginManager pluginManager, String pluginName, String pluginType, String pluginUrl) {
		this.pluginManager = pluginManager;
		this.pluginName = pluginName;
		this.pluginType = pluginType;
		// A trailing slash is added so relative names can be appended. For example "file:/demo"
		// becomes "file:/demo/", and the ribbon file "file:/demo/ribbon.xml".
		if (!pluginUrl.endsWith("/")) {
			pluginUrl += "/";
		}
		this.pluginUrl = pluginUrl; 
		this.ribbonUrl = pluginUrl + "ribbon.xml";
		this.hasNamespace = false;
		this.buffer = new StringBuffer();
		this.customTabList = new ArrayList(0);
		this.customNodeMap = new HashMap(0);
		this.allNodeList = new HashMap(0);
		this.allControlList = new HashMap(0);
		this.allDynamicMenuList = new HashMap(0);
		JsPluginManager.PluginContext pluginContext = (JsPluginManager.PluginContext)pluginManager.getPlugins()
			.get(pluginName);
		this.browser = pluginContext.getBrowser();
		this.hasRepeatCall = false;
		this.controlPropertyList = new ArrayList(0);
		this.invalidatingControls = new Vector(0);
		this.tabMap = new HashMap(0);
	}

	public AbstractApplication getApp() {
		return this.app;
	}

	/**
	 * Returns true only when the host exists and parseRibbonXml found at least one tab. Any
	 * exception is logged and gives false.
	 */
	public boolean createUI() {
		boolean isSuccessed = false;
		try {
			// For each type, an already running host is reused. Otherwise one is created, with COM
			// object creation switched off in the shared parameters.
			if ("wp".equalsIgnoreCase(this.pluginType)) {
				this.app = ApplicationFactory.getWordApp();
				if (this.app == null) {
					AppParameters parameters = AppParameters.getInstance();
					parameters.setCreateCOMObjEnabled(false);
					this.app = ApplicationFactory.createWord(parameters);
				}
			} else if ("ss".equalsIgnoreCase(this.pluginType)) {
				this.app = ApplicationFactory.getExcelApp();
				if (this.app == null) {
					AppParameters parameters = AppParameters.getInstance();
					parameters.setCreateCOMObjEnabled(false);
					this.app = ApplicationFactory.createExcel(parameters);
				}
			} else if ("pg".equalsIgnoreCase(this.pluginType)) {
				this.app = ApplicationFactory.getPPTApp(null);
				if (this.app == null) {
					AppParameters parameters = AppParameters.getInstance();
					parameters.setCreateCOMObjEnabled(false);
					this.app = ApplicationFactory.createPowerPoint(parameters);
				}
			}
			if (this.app == null) {
				return false;
			}
			// bars must be set before parsing, because every control creation draws its ids from
			// it.
			this.bars = this.app.getCommandBars();
			URL url = new URL(this.ribbonUrl);
			if (this.pluginManager.getJsPluginHandler().checkNetwork(url)) {
			}
			// Set before parsing so the create methods record property maps and parseRibbonXml
			// marks the ribbon panel uninitialized.
			this.isInit = true;
			isSuccessed = parseRibbonXml(url);
			if (isSuccessed) {
				this.app.writeLog("JsRibbonAddin::createUI()::controlPropertyList.size=" + this.controlPropertyList.size());
				this.app.writeLog("JsRibbonAddin::createUI()::controlPropertyList=" + this.controlPropertyList);
			}
			if (isSuccessed) {
				// The JsRibbonUI is registered in the host's add-in map under the plugin name,
				// replacing any earlier entry for that name.
				HashMap jsAddinMap = this.app.getJsAddinMap();
				JsRibbonUI jsRibbonUI = new JsRibbonUI(this.app, this.app, this);
				jsAddinMap.put(this.pluginName, jsRibbonUI);
				this.app.writeLog("JsRibbonAddin::createUI()::jsAddinMap=" + jsAddinMap);
				int devtoolsProperty = this.app.getJsapiDevtoolsProperty();
				this.app.writeLog("JsRibbonAddin::createUI()::devtoolsProperty=" + devtoolsProperty);
				// The debug group is added only when the host's devtools property is exactly 1,
				// and after the tabs exist, because it attaches to them.
				if (devtoolsProperty == 1) {
					addJsDevTool();
				}
				// The onLoad callback runs last, with the string "office.Application.ribbonUI" as
				// its argument, once the ribbon is built and registered.
				if (this.onLoadAttribute != null ) {
					callFunction(this.pluginName, this.onLoadAttribute, "office.Application.ribbonUI");
				}
			}
		} catch (Exception e) {
			ErrorLog.log(e);
			isSuccessed = false;
		}
		if (this.app != null) {
			this.app.writeLog("JsRibbonAddin::createUI()::ribbonUrl=" + this.ribbonUrl);
			this.app.writeLog("JsRibbonAddin::createUI()::isSuccessed=" + isSuccessed);
		}
		return isSuccessed;
	}

	/**
	 * Returns true once the root is customUI and at least one tab element was found and walked.
	 * Any parse error, or a missing ribbon or tabs node, gives false.
	 */
	private boolean parseRibbonXml(URL url) {
		boolean isSuccessed = false;
		try {
			this.app.writeLog("JsRibbonAddin::parseRibbonXml(" + url + ")");
			SAXReader reader = createSAXReader();
			this.document = reader.read(url);
			if (this.document == null) {
				return isSuccessed;
			}
			Element root = this.document.getRootElement();
			if (root == null) {
				return isSuccessed;
			}
			String name = root.getName();
			// A root other than customUI is only logged; the method then falls through and returns
			// false.
			if (name != null && !"customUI".equals(name)) {
				this.app.writeLog("JsRibbonAddin::parseRibbonXml()::ignore <" + name + "> tag");
			}
			if (name != null && "customUI".equals(name)) {
				this.onLoadAttribute = root.attributeValue("onLoad");
				this.loadImageAttribute = root.attributeValue("loadImage");
				List nsList = root.declaredNamespaces();
				// Any namespace declared on the root switches every path to the alias form. The
				// root's own namespace URI is bound to the alias, so dom4j XPath can resolve the
				// prefixed steps.
				this.hasNamespace = nsList.size() > 0;
				if (this.hasNamespace) {
					String alias = root.getNamespaceURI();
					root.addNamespace(this.namespaceAlias, alias);
				}
				this.customUINodePath = getWrapNodeName("customUI");
				this.ribbonNodePath = this.customUINodePath + getWrapNodeName("ribbon");
				this.commandsNodePath = this.customUINodePath + getWrapNodeName("commands");
				this.tabsNodePath = this.ribbonNodePath + getWrapNodeName("tabs");
				this.tabNodePath = this.tabsNodePath + getWrapNodeName("tab");
				this.groupNodePath = this.tabNodePath + getWrapNodeName("group");
				// A commands section is only logged; none of its content is used.
				Node commandsNode = this.document.selectSingleNode(this.commandsNodePath);
				if (commandsNode != null) {
					this.app.writeLog("JsRibbonAddin::parseRibbonXml()::ignore <" + commandsNode.getName() + "> tag");
				}
				Node ribbonNode = this.document.selectSingleNode(this.ribbonNodePath);
				if (ribbonNode == null) {
					return isSuccessed;
				}
				Node tabsNode = this.document.selectSingleNode(this.tabsNodePath);
				if (tabsNode == null) {
					return isSuccessed;
				}
				this.tabList = this.document.selectNodes(this.tabNodePath);
				if (this.tabList == null || this.tabList.size() < 1) {
					return isSuccessed;
				}
				int count = this.tabList.size();
				// Only the initial build flags the panel; invalidateImpl's finally block sets
				// initialized back to true.
				if (this.isInit) {
					ExtensionManager manager = this.app.getMainControl().extensionManager;
					if (manager instanceof PopupMenuPanel) {
						this.ribbonPanel = (PopupMenuPanel)manager;
						this.ribbonPanel.initialized = false;
					}
				}
				// Tabs are built in document order, and each tab then builds its groups.
				for (int i = 0; i < count; i++) {
					Element tab = (Element)this.tabList.get(i);
					if (tab != null) {
						createTab(tab);
					}
				}
				isSuccessed = true;
			}
		} catch (Exception e) {
			ErrorLog.log(e);
			isSuccessed = false;
		}
		return isSuccessed;
	}

	/**
	 * Tabs carrying only idMso are skipped. The label attribute gives the text, and getLabel is
	 * not called here, so the text may be null until a refresh. The tab is always hidden after
	 * creation; its shown state comes later through tabMap in invalidateImpl. Only the first
	 * element with a given id adds a property map; later duplicates drop theirs.
	 */
	@SuppressWarnings("deprecation")
	private void createTab(Element tabElement) {
		String id = tabElement.attributeValue("id");
		String label = tabElement.attributeValue("label");
		String idMso = tabElement.attributeValue("idMso");
		String insertBeforeMso = tabElement.attributeValue("insertBeforeMso");
		String insertAfterMso = tabElement.attributeValue("insertAfterMso");
		String getLabel = tabElement.attributeValue("getLabel");
		String getVisible = tabElement.attributeValue("getVisible");
		String tag = tabElement.attributeValue("tag");
		if (tag == null) {
			tag = "";
		}
		boolean isVisible = true;
		JSONObject controlObject = new JSONObject();
		HashMap propertyMap = new HashMap(0);
		if ((id == null) && (idMso != null)) {
			return;
		}
		if ((id != null) && (idMso == null)) {
			controlObject.put("Id", id);
			controlObject.put("Context", null);
			controlObject.put("Tag", tag);
			if(this.isInit){
				propertyMap.put("id", id);
			}
		}
		if ((getLabel != null) && this.isInit) {
			propertyMap.put("getLabel", getLabel);
		}
		if ((getVisible != null) && this.isInit) {
			propertyMap.put("getVisible", getVisible);
		}
		// 32512 is passed as the tab's id together with the label; the same constant is used for
		// custom groups.
		RibbonTab tab = this.app.getRibbonView().getTabs().appendTab(32512, label);
		if (tab != null) {
			this.customTabList.add(tab);
			addNodeMap("idCustom", id, tabElement);
			this.allNodeList.put(tabElement, controlObject);
			this.allControlList.put(tabElement, tab); 
			if(this.isInit){
				// Property maps are kept unique by id, so one batched result per id drives every
				// element filed under it in customNodeMap.
				if(!hasControlProperty(id)){
					controlPropertyList.add(propertyMap);
				}else{
					propertyMap.clear();
					propertyMap = null;
				}
				
			}
		}
		tab.setVisible(false);

		// The query runs from the document root, so it returns the groups of every tab, not only
		// this one. With two tabs, each receives all groups in the document.
		List groupList = this.document.selectNodes(this.groupNodePath);
		if ((groupList == null) || (groupList.size() < 1)) {
			return;
		}
		int count = groupList.size();
		this.app.writeLog("JsRibbonAddin::createTab()::groupCount=" + count);
		for (int i = 0; i < count; i++) {
			Element group = (Element)groupList.get(i);
			if (group != null)
				createGroup(tab, group);
		}
	}

	/**
	 * A group with only idMso is delegated to createMsoGroup and not registered. isCustom is never
	 * set to true here, so every custom group is registered and, during init, recorded. The group
	 * is shown right away, and children are dispatched by element name; unknown names are logged
	 * and skipped.
	 */
	@SuppressWarnings("deprecation")
	private void createGroup(RibbonTab tab, Element groupElement) {
		String id = groupElement.attributeValue("id");
		String label = groupElement.attributeValue("label");
		String idMso = groupElement.attributeValue("idMso");
		String getLabel = groupElement.attributeValue("getLabel");
		String getVisible = groupElement.attributeValue("getVisible");
		String tag = groupElement.attributeValue("tag");
		if (tag == null) {
			tag = "";
		}
		boolean isVisible = true;
		JSONObject controlObject = new JSONObject();
		boolean isMso = false;
		boolean isCustom = false;
		HashMap propertyMap = new HashMap(0);
		if ((id == null) && (idMso != null)) {
			isMso = true;
			isCustom = false;
			createMsoGroup(tab, groupElement, isVisible);
			return;
		}
		if ((id != null) && (idMso == null)) {
			controlObject.put("Id", id);
			controlObject.put("Context", null);
			controlObject.put("Tag", tag);
			if(this.isInit){
				propertyMap.put("id", id);
			}
		}
		if ((getLabel != null) && this.isInit) {
			propertyMap.put("getLabel", getLabel);
		}
		if ((getVisible != null) && this.isInit) {
			propertyMap.put("getVisible", getVisible);
		}
		// Returns without registering when the host refuses the group, so nothing in the maps
		// points to a missing control.
		RibbonGroup group = tab.getGroups().appendGroup(32512, label);
		if (group == null) {
			return;
		}
		if (!isCustom) {
			addNodeMap("idCustom", id, groupElement);
			this.allNodeList.put(groupElement, controlObject);
			this.allControlList.put(groupElement, group); 
			if(this.isInit){
				if(!hasControlProperty(id)){
					controlPropertyList.add(propertyMap);
				}else{
					propertyMap.clear();
					propertyMap = null;
				}
				
			}
		}
		group.setVisible(isVisible);
		List itemList = groupElement.elements();
		if ((itemList == null) || (itemList.size() < 1)) {
			return;
		}
		RibbonControls controls = group.getControls();
		int count = itemList.size();
		this.app.writeLog("JsRibbonAddin::createGroup()::controlCount=" + count);
		for (int i = 0; i < count; i++) {
			Element control = (Element)itemList.get(i);
			if (control != null) {
				String name = control.getName();
				// Plain buttons use control type 0 and toggle buttons type 2. The same value also
				// reaches JsRibbonButtonAction for toggles.
				if ("button".equals(name)) {
					createButton(controls, control, 0);
				}else if ("menu".equals(name)) {
					createMenu(controls, control);
				}else if ("dynamicMenu".equals(name)) {
					createDynamicMenu(controls, control);
				}else if ("splitButton".equals(name)) {
					createSplitButton(controls, control);
				}else if ("box".equals(name)) {
					createBox(controls, control);
				}else if ("toggleButton".equals(name)) {
					createToggleButton(controls, control, 2);
				}else {
					this.app.writeLog("JsRibbonAddin::createGroup()::ignore <" + name + "> tag");
				}
			}
		}
	}

	/**
	 * Convenience overload with reentry flag 0 and isInit true.
	 */
	public String callFunction(String pluginName, String callbackName, Object callbackParam) {
		return callFunction(pluginName, callbackName, callbackParam, 0, true);
	}

	public String callFunction(String pluginName, String callbackName, Object callbackParam, int isRepeatCall) {
		return callFunction(pluginName, callbackName, callbackParam, isRepeatCall, true);
	}

	/**
	 * Runs callbackName in the plugin through invoke, which writes its result into the shared
	 * buffer. The buffer is emptied after every call, so each call reads only its own output. A
	 * failed invoke returns "". One pair of enclosing double quotes is removed: a 7-character
	 * result "\"Print\"" becomes "Print", and "\"\"" becomes "". A single quote character alone is
	 * kept.
	 */
	public String callFunction(String pluginName, String callbackName, Object callbackParam, int isReEnter, boolean isInit) {
		this.app.writeLog("JsRibbonAddin::callFunction(" + pluginName + "," + callbackName + "," + callbackParam + "," + isReEnter + "," + isInit + ")");
		String value = "";
		boolean isSucceed = this.pluginManager.invoke(pluginName, callbackName, callbackParam, this.buffer, isReEnter, isInit);
		this.app.writeLog("JsRibbonAddin::callFunction()::ret=" + isSucceed);
		if ((isSucceed) && (this.buffer != null)) {
			value = this.buffer.toString();
		}
		if (value == null) {
			value = "";
		}
		// A null buffer is replaced, so later calls always have a buffer to pass to invoke.
		if (this.buffer != null) {
			this.buffer.delete(0, this.buffer.length());
		}else {
			this.buffer = new StringBuffer();
		}
		// Results of length 2 only become empty when both characters are quotes. Results of length
		// 1 or 0 are never stripped.
		if (value.length() == 2) {
			if ((value.startsWith("\"")) && (value.endsWith("\""))) {
				value = "";
			}
		}else if ((value.length() > 2) && (value.startsWith("\"")) && (value.endsWith("\""))) {
			value = value.substring(1, value.length() - 1);
		}
		this.app.writeLog("JsRibbonAddin::callFunction()::value=" + value);
		return value;
	}

	/**
	 * Adds a built-in group only when translateGroupId knows the idMso. Unknown names add nothing.
	 */
	private void createMsoGroup(RibbonTab tab, Element groupElement, boolean isVisible) {
		String idMso = groupElement.attributeValue("idMso");
		int id = translateGroupId(idMso);
		if (id != -1) {
			RibbonGroup msoGroup = tab.getGroups().appendGroup(id);
			msoGroup.setVisible(isVisible);
		}
	}

	/**
	 * Only "GroupFont" maps to an id, and only for app types 0, 1 and 2. Every other name or app
	 * type yields -1.
	 */
	private int translateGroupId(String idMso) {
		int id = -1;
		int appType = this.app.getAppType();
		if ("GroupFont".equals(idMso)) {
			switch (appType) {
			case 0:
				id = 8202;
				break;
			case 1:
				id = 8199;
				break;
			case 2:
				id = 8249;
			}
		}else if ("".equals(idMso)) {
			id = -1;
		}
		return id;
	}

	/**
	 * Convenience overload with reentry flag 0.
	 */
	private RibbonControl createButton(RibbonControls controls, Element control, int buttonType) {
		return createButton(controls, control, buttonType, 0);
	}

	/**
	 * Buttons run no callbacks while being built. The label attribute gives the first text, and
	 * visible and enabled start as true. During init, the callback names are stored in a property
	 * map so the batched refresh can fetch all results at once. Returns null for idMso-only
	 * elements or when the host refuses the control; otherwise returns the registered control.
	 */
	@SuppressWarnings("deprecation")
	private RibbonControl createButton(RibbonControls controls, Element control, int buttonType, int isRepeatCall) {
		String id = control.attributeValue("id");
		String label = control.attributeValue("label");
		String idMso = control.attributeValue("idMso");
		String onAction = control.attributeValue("onAction");
		String image = control.attributeValue("image");
		String size = control.attributeValue("size");
		String keytip = control.attributeValue("keytip");
		String description = control.attributeValue("description");
		String imageMso = control.attributeValue("imageMso");
		String tag = control.attributeValue("tag");

		String getLabel = control.attributeValue("getLabel");
		String getVisible = control.attributeValue("getVisible");
		String getImage = control.attributeValue("getImage");
		String getEnabled = control.attributeValue("getEnabled");
		String getScreentip = control.attributeValue("getScreentip");
		String getDescription = control.attributeValue("getDescription");
		String getSupertip = control.attributeValue("getSupertip");
		if (tag == null) {
			tag = "";
		}
		boolean isMso = false;
		boolean isVisible = true;
		boolean isEnabled = true;
		JSONObject controlObject = new JSONObject();
		boolean isCustom = false;
		HashMap propertyMap = new HashMap(0);
		if ((id == null) && (idMso != null)) {
			isMso = true;
			return null;
		}
		if ((id != null) && (idMso == null)) {
			controlObject.put("Id", id);
			controlObject.put("Context", null);
			controlObject.put("Tag", tag);
			if(this.isInit){
				propertyMap.put("id", id);
			}
		}
		if ((getLabel != null) && this.isInit) {
			propertyMap.put("getLabel", getLabel);
		}
		if ((getVisible != null) && this.isInit) {
			propertyMap.put("getVisible", getVisible);
		}
		if ((getEnabled != null) && this.isInit) {
			propertyMap.put("getEnabled", getEnabled);
		}
		if ((getScreentip != null) && this.isInit) {
			propertyMap.put("getScreentip", getScreentip);
		}
		// A static image is recorded only when non-empty. The loadImage name is attached only when
		// customUI declares a non-empty one, and getControlProperties needs both to emit an image
		// call.
		if (image != null && image.length() > 0 && this.isInit) {
			propertyMap.put("image", image);
			if (this.loadImageAttribute != null && this.loadImageAttribute.length() > 0) {
				propertyMap.put("loadImage", this.loadImageAttribute);
			}
		}
		if (getImage != null && getImage.length() > 0 && this.isInit) {
			propertyMap.put("getImage", getImage);
		}
		this.app.writeLog("JsRibbonAddin::createButton()::id=" + id);
		this.app.writeLog("JsRibbonAddin::createButton()::label=" + label);
		// Each control gets a fresh menu id from bars, so ids are never shared between controls.
		int menuID = this.bars.getMenuID();
		RibbonControl btn = controls.appendControl(menuID, buttonType, label);
		if (btn == null) {
			return null;
		}
		if (!isCustom) {
			addNodeMap("idCustom", id, control);
			this.allNodeList.put(control, controlObject);
			this.allControlList.put(control, btn); 
			if(this.isInit){
				if(!hasControlProperty(id)){
					controlPropertyList.add(propertyMap);
				}else{
					propertyMap.clear();
					propertyMap = null;
				}
				
			}
		}
		// translateSize returns 1 only for "large" and 0 otherwise.
		btn.setSize(translateSize(size));
		btn.setVisible(isVisible);
		btn.setEnabled(isEnabled);
		int actionId = this.bars.getActionID();
		// Action mode 1 carries the onAction callback name and this element's context object;
		// onAction may be null when the XML has none.
		JsRibbonButtonAction buttonAction = new JsRibbonButtonAction(this.app, this, onAction, controlObject, 1);
		btn.setAction(actionId, buttonAction);
		btn.setShowText(true);
		return btn;
	}

	private RibbonControl createToggleButton(RibbonControls controls, Element control, int buttonType) {
		return createToggleButton(controls, control, buttonType, 0);
	}

	/**
	 * Unlike createButton, runs its callbacks synchronously while building, and records no
	 * property map. So invalidateControl ignores toggle ids, and updateControl has no branch for
	 * toggleButton elements. Returns null for idMso-only elements or a refused control.
	 */
	@SuppressWarnings("deprecation")
	private RibbonControl createToggleButton(RibbonControls controls, Element control, int buttonType, int isRepeatCall) {
		String id = control.attributeValue("id");
		String label = control.attributeValue("label");
		String idMso = control.attributeValue("idMso");
		String onAction = control.attributeValue("onAction");
		String image = control.attributeValue("image");
		String size = control.attributeValue("size");
		String keytip = control.attributeValue("keytip");
		String description = control.attributeValue("description");
		String imageMso = control.attributeValue("imageMso");
		String tag = control.attributeValue("tag");
		String getLabel = control.attributeValue("getLabel");
		String getVisible = control.attributeValue("getVisible");
		String getImage = control.attributeValue("getImage");
		String getEnabled = control.attributeValue("getEnabled");
		String getScreentip = control.attributeValue("getScreentip");
		String getDescription = control.attributeValue("getDescription");
		String getSupertip = control.attributeValue("getSupertip");
		String getPressed = control.attributeValue("getPressed");
		this.app.writeLog("RibbonAddin::createToggleButton()::getPressed=" + getPressed);
		boolean isCustom = false;
		boolean isMso = false;
		if (tag == null) {
			tag = "";
		}
		boolean isVisible = true;
		boolean isEnabled = true;
		boolean isSelected = false;
		JSONObject controlObject = new JSONObject();
		boolean isGetImage = false;
		if ((id == null) && (idMso != null)) {
			isMso = true;
			return null;
		}
		if ((id != null) && (idMso == null)) {
			controlObject.put("Id", id);
			controlObject.put("Context", null);
			controlObject.put("Tag", tag);
		}
		// A static label attribute wins; getLabel is called only when label is absent.
		if ((label == null) && (getLabel != null)) {
			label = callFunction(this.pluginName, getLabel, controlObject, isRepeatCall);
			if (isRepeatCall == 1) {
				this.hasRepeatCall = true;
			}
		}
		if (getVisible != null) {
			String isVisibleResult = callFunction(this.pluginName, getVisible, controlObject, isRepeatCall);
			// Any result other than "false" (any case) counts as visible, including "" from a
			// failed call. Pressed, by contrast, needs the text "true".
			isVisible = isVisibleResult.equalsIgnoreCase("false") ? false : true;
			if (isRepeatCall == 1) {
				this.hasRepeatCall = true;
			}
		}
		if (getEnabled != null) {
			String isEnabledResult = callFunction(this.pluginName, getEnabled, controlObject, isRepeatCall);
			isEnabled = isEnabledResult.equalsIgnoreCase("false") ? false : true;
			if (isRepeatCall == 1) {
				this.hasRepeatCall = true;
			}
		}
		if (getPressed != null) {
			String isPressedResult = callFunction(this.pluginName, getPressed, controlObject, isRepeatCall);
			isSelected = isPressedResult.equalsIgnoreCase("true") ? true : false;
			if (isRepeatCall == 1) {
				this.hasRepeatCall = true;
			}
		}
		// The screentip result is discarded; the call still runs the callback.
		if (getScreentip != null) {
			callFunction(this.pluginName, getScreentip, controlObject, isRepeatCall);
			if (isRepeatCall == 1) {
				this.hasRepeatCall = true;
			}
		}
		// getImage is used only when neither image nor imageMso is given. isGetImage then tells
		// loadControlImage to treat the result as a path relative to pluginUrl.
		if ((image == null) && (imageMso == null) && (getImage != null)) {
			image = callFunction(this.pluginName, getImage, controlObject, isRepeatCall);
			isGetImage = true;
			if (isRepeatCall == 1) {
				this.hasRepeatCall = true;
			}
		}

		this.app.writeLog("RibbonAddin::createToggleButton()::id=" + id);
		this.app.writeLog("RibbonAddin::createToggleButton()::label=" + label);
		this.app.writeLog("RibbonAddin::createToggleButton()::isSelected=" + isSelected);
		int menuID = this.bars.getMenuID();
		RibbonControl btn = controls.appendControl(menuID, buttonType, label);
		if (btn == null) {
			return null;
		}
		if (!isCustom) {
			addNodeMap("idCustom", id, control);
			this.allNodeList.put(control, controlObject);
			this.allControlList.put(control, btn); 
		}
		btn.setSize(translateSize(size));
		btn.setVisible(isVisible);
		btn.setEnabled(isEnabled);
		int actionId = this.bars.getActionID();
		// The extra buttonType argument gives the action the toggle's control type.
		JsRibbonButtonAction buttonAction = new JsRibbonButtonAction(this.app, this, onAction, controlObject, 1, buttonType);
		btn.setAction(actionId, buttonAction);
		btn.setShowText(true);
		btn.setSelected(isSelected);
		// imageMso takes effect only without image, through the fixed translateImageId table. A
		// non-empty image takes effect only without imageMso, so giving both sets no icon.
		if ((image == null) && (imageMso != null)) {
			int iconId = translateImageId(imageMso);
			if (iconId != -1) {
				btn.setIcon(iconId);
			}
		}else if ((image != null) && (!"".equals(image)) && (imageMso == null)) {
			loadControlImage(btn, image, isGetImage, isRepeatCall);
		}
		return btn;
	}

	@SuppressWarnings("deprecation")
	private void loadControlImage(RibbonControl btn, String image, boolean isGetImage) {
		loadControlImage(btn, image, isGetImage, 0);
	}

	/**
	 * Resolves an icon URL in one of two ways. A getImage result is appended to pluginUrl, so
	 * "img/a.png" under "file:/demo/" becomes "file:/demo/img/a.png". A static image name is
	 * passed to the loadImage callback, which must return the full URL. The file is then
	 * downloaded, normalized by checkImageFormat and set as the icon. Errors are logged and leave
	 * the control without an icon.
	 */
	@SuppressWarnings("deprecation")
	private void loadControlImage(RibbonControl btn, String image, boolean isGetImage, int isRepeatCall) {
		try {
			this.app.writeLog("JsRibbonAddin::loadControlImage()::xmlImage=" + image);
			this.app.writeLog("JsRibbonAddin::loadControlImage()::isGetImage=" + isGetImage);
			this.app.writeLog("JsRibbonAddin::loadControlImage()::isRepeatCall=" + isRepeatCall);
			String imagePath = null;
			if (isGetImage) {
				imagePath = this.pluginUrl + image;
			}else {
				imagePath = callFunction(this.pluginName, this.loadImageAttribute, image, isRepeatCall);
				if (isRepeatCall == 1) {
					this.hasRepeatCall = true;
				}
			}
			this.app.writeLog("JsRibbonAddin::loadControlImage()::imagePath=" + imagePath);
			if ((imagePath != null) && (!"".equals(imagePath))) {
				URL url = new URL(imagePath);
				// URLs refused by the plugin handler's network check are skipped silently.
				if (!this.pluginManager.getJsPluginHandler().checkNetwork(url)) {
					return;
				}
				String tempFile = this.app.downloadFile(imagePath, null, null, null, true);
				this.app.writeLog("JsRibbonAddin::loadControlImage()::tempFile=" + tempFile);
				File file = new File(tempFile);
				if (file.exists()) {
					String iconPath = checkImageFormat(file);
					// Files checkImageFormat cannot identify are still used when the downloaded
					// name ends in .svg or .wmf; anything else gets no icon.
					if ((iconPath == null) && 
							((tempFile.endsWith(".svg")) || 
									(tempFile.endsWith(".wmf")))) {
						iconPath = tempFile;
					}
					this.app.writeLog("JsRibbonAddin::loadControlImage()::iconPath=" + iconPath);
					if (iconPath != null) {
						int id = this.bars.getIconID();
						btn.setIcon(id, iconPath);
					}
					// After a successful rename the original path no longer exists. For converted
					// formats the original stays and is scheduled for deletion on exit here.
					if (file.exists()) {
						file.deleteOnExit();
					}
				}
			}
		} catch (Exception e) {
			this.app.writeLog("JsRibbonAddin::loadControlImage()::Exception=" + e.getMessage());
			ErrorLog.log(e);
		}
	}

	/**
	 * Same download-and-set sequence as above, for a URL that is already complete. updateControl
	 * uses it for refreshed images.
	 */
	private void loadControlImage(RibbonControl btn, String imagePath) {
		try {
			this.app.writeLog("JsRibbonAddin::loadControlImage()::imagePath=" + imagePath);
			if ((imagePath != null) && (!"".equals(imagePath))) {
				URL url = new URL(imagePath);
				if (!this.pluginManager.getJsPluginHandler().checkNetwork(url)) {
					return;
				}
				String tempFile = this.app.downloadFile(imagePath, null, null, null, true);
				this.app.writeLog("JsRibbonAddin::loadControlImage()::tempFile=" + tempFile);
				File file = new File(tempFile);
				if (file.exists()) {
					String iconPath = checkImageFormat(file);
					if ((iconPath == null) && 
							((tempFile.endsWith(".svg")) || 
									(tempFile.endsWith(".wmf")))) {
						iconPath = tempFile;
					}
					this.app.writeLog("JsRibbonAddin::loadControlImage()::iconPath=" + iconPath);
					if (iconPath != null) {
						int id = this.bars.getIconID();
						btn.setIcon(id, iconPath);
					}
					if (file.exists()) {
						file.deleteOnExit();
					}
				}
			}
		} catch (Exception e) {
			this.app.writeLog("JsRibbonAddin::loadControlImage()::Exception=" + e.getMessage());
			ErrorLog.log(e);
		}
	}

	/**
	 * Fixed table from a few idMso image names to host icon ids. Any name not listed gives -1, and
	 * the caller then sets no icon.
	 */
	private int translateImageId(String idMso) {
		this.app.writeLog("JsRibbonAddin::translateImageId(" + idMso + ")");
		int id = -1;
		if ("Bold".equals(idMso)) {
			id = 182;
		}else if ("Italic".equals(idMso)) {
			id = 211;
		}else if ("ServerConnection".equals(idMso)) {
			id = 8508;
		}else if ("Help".equals(idMso)) {
			id = 4605;
		}else if ("TableDesign".equals(idMso)) {
			id = 5715;
		}else if ("CreateReport".equals(idMso)) {
			id = 8509;
		}else if ("RecordsMoreRecordsMenu".equals(idMso)) {
			id = 8510;
		}else if ("FileSaveAs".equals(idMso)) {
			id = 8511;
		}else if ("".equals(idMso)) {
			id = -1;
		}
		this.app.writeLog("JsRibbonAddin::translateImageId()::id=" + id);
		return id;
	}

	/**
	 * Appends a control with type 0, the type plain buttons use, with title as its text.
	 * Separators are not registered in any map, so refreshes never touch them.
	 */
	private void createMenuSeparator(RibbonControls controls, Element control) {
		String id = control.attributeValue("id");
		String title = control.attributeValue("title");
		this.app.writeLog("JsRibbonAddin::createMenuSeparator()::id=" + id);
		this.app.writeLog("JsRibbonAddin::createMenuSeparator()::title=" + title);
		int menuID = this.bars.getMenuID();
		RibbonControl btn = controls.appendControl(menuID, 0, title);
	}

	/**
	 * A menu runs its label, visibility, enablement and image callbacks synchronously with reentry
	 * flag 0, and records no property map. It is built as control type 8. Only button and
	 * menuSeparator children are added, inside the menu's own controls; nested menus and other
	 * tags are logged and skipped. Returns silently for idMso-only elements or a refused control.
	 */
	@SuppressWarnings("deprecation")
	private void createMenu(RibbonControls controls, Element control) {
		String id = control.attributeValue("id");
		String label = control.attributeValue("label");
		String idMso = control.attributeValue("idMso");
		String size = control.attributeValue("size");
		String image = control.attributeValue("image");
		String imageMso = control.attributeValue("imageMso");
		String tag = control.attributeValue("tag");
		String getLabel = control.attributeValue("getLabel");
		String getImage = control.attributeValue("getImage");
		String getVisible = control.attributeValue("getVisible");
		String getEnabled = control.attributeValue("getEnabled");
		if (tag == null) {
			tag = "";
		}
		boolean isMso = false;
		JSONObject controlObject = new JSONObject();
		boolean isVisible = true;
		boolean isEnabled = true;
		boolean isCustom = false;
		boolean isGetImage = false;
		if ((id == null) && (idMso != null)) {
			isMso = true;
			return;
		}
		if ((id != null) && (idMso == null)) {
			controlObject.put("Id", id);
			controlObject.put("Context", null);
			controlObject.put("Tag", tag);
		}
		if ((label == null) && (getLabel != null)) {
			label = callFunction(this.pluginName, getLabel, controlObject);
		}
		if (getVisible != null) {
			String isVisibleResult = callFunction(this.pluginName, getVisible, controlObject);
			isVisible = isVisibleResult.equalsIgnoreCase("false") ? false : true;
		}
		if (getEnabled != null) {
			String isEnabledResult = callFunction(this.pluginName, getEnabled, controlObject);
			isEnabled = isEnabledResult.equalsIgnoreCase("false") ? false : true;
		}
		if ((image == null) && (imageMso == null) && 
				(getImage != null)) {
			image = callFunction(this.pluginName, getImage, controlObject);
			isGetImage = true;
		}
		int menuID = this.bars.getMenuID();
		// The menu's own host control is created before its items, because the items are appended
		// into btn.getControls().
		RibbonControl btn = controls.appendControl(menuID, 8, label);
		if (btn == null) {
			return;
		}
		if (!isCustom) {
			addNodeMap("idCustom", id, control);
			this.allNodeList.put(control, controlObject);
			this.allControlList.put(control, btn); 
		}
		btn.setSize(translateSize(size));
		btn.setVisible(isVisible);
		btn.setEnabled(isEnabled);
		if ((image == null) && (imageMso != null)) {
			int iconId = translateImageId(imageMso);
			if (iconId != -1) {
				btn.setIcon(iconId);
			}
		}else if ((image != null) && (!"".equals(image)) && (imageMso == null)) {
			loadControlImage(btn, image, isGetImage);
		}
		// An empty menu element keeps its host control but gets no items.
		if (!control.hasContent()) {
			return;
		}
		RibbonControls itemControls = btn.getControls();
		List itemList = control.elements();
		int count = itemList.size();
		this.app.writeLog("JsRibbonAddin::createMenu()::itemCount=" + count);
		for (int i = 0; i < count; i++) {
			Element item = (Element)itemList.get(i);
			if (item != null) {
				String name = item.getName();
				if ("button".equals(name)) {
					createButton(itemControls, item, 0);
				}else if ("menuSeparator".equals(name)) {
					createMenuSeparator(itemControls, item);
				}else {
					this.app.writeLog("JsRibbonAddin::createMenu()::ignore <" + name + "> tag");
				}
			}
		}
	}

	/**
	 * A box gets no host control of its own. Its button children are appended straight into the
	 * enclosing group's controls, and the box's own id is never registered. Other child tags are
	 * logged and skipped.
	 */
	private void createBox(RibbonControls controls, Element control) {
		String id = control.attributeValue("id");
		String idMso = control.attributeValue("idMso");
		String boxStyle = control.attributeValue("boxStyle");
		String visible = control.attributeValue("visible");
		String tag = control.attributeValue("tag");
		if (tag == null) {
			tag = "";
		}
		boolean isMso = false;
		JSONObject controlObject = new JSONObject();
		boolean isCustom = false;
		boolean isVisible = true;
		// Like the other builders, an element with only idMso is skipped entirely.
		if ((id == null) && (idMso != null)) {
			isMso = true;
			return;
		}
		if ((id != null) && (idMso == null)) {
			isCustom = true;
			controlObject.put("Id", id);
			controlObject.put("Context", null);
			controlObject.put("Tag", tag);
		}
		if (visible != null) {
			isVisible = visible.equalsIgnoreCase("false") ? false : true;
		}
		if (!control.hasContent()) {
			return;
		}
		List itemList = control.elements();
		int count = itemList.size();
		this.app.writeLog("JsRibbonAddin::createBox()::id=" + id);
		this.app.writeLog("JsRibbonAddin::createBox()::boxStyle=" + boxStyle);
		this.app.writeLog("JsRibbonAddin::createBox()::itemCount=" + count);
		for (int i = 0; i < count; i++) {
			Element item = (Element)itemList.get(i);
			if (item != null) {
				String name = item.getName();
				if ("button".equals(name)) {
					createButton(controls, item, 0);
				}else {
					this.app.writeLog("JsRibbonAddin::createBox()::ignore <" + name + "> tag");
				}
			}
		}
	}

	/**
	 * Built like createMenu, with type 8 and synchronous callbacks. The item list comes from the
	 * getContent callback, which must return XML whose root is <menu>. Each button created from it
	 * is filed under this element in allDynamicMenuList. Without a getContent attribute the string
	 * stays null, the reader throws, the error is logged and the menu stays empty.
	 */
	@SuppressWarnings("deprecation")
	private void createDynamicMenu(RibbonControls controls, Element control) {
		String id = control.attributeValue("id");
		String label = control.attributeValue("label");
		String idMso = control.attributeValue("idMso");
		String size = control.attributeValue("size");
		String image = control.attributeValue("image");
		String imageMso = control.attributeValue("imageMso");
		String tag = control.attributeValue("tag");
		String getLabel = control.attributeValue("getLabel");
		String getImage = control.attributeValue("getImage");
		String getVisible = control.attributeValue("getVisible");
		String getEnabled = control.attributeValue("getEnabled");
		String getContent = control.attributeValue("getContent");
		if (tag == null) {
			tag = "";
		}
		boolean isMso = false;
		JSONObject controlObject = new JSONObject();
		boolean isVisible = true;
		boolean isEnabled = true;
		boolean isCustom = false;
		boolean isGetImage = false;
		if ((id == null) && (idMso != null)) {
			isMso = true;
			return;
		}
		if ((id != null) && (idMso == null)) {
			controlObject.put("Id", id);
			controlObject.put("Context", null);
			controlObject.put("Tag", tag);
		}
		if ((label == null) && (getLabel != null)) {
			label = callFunction(this.pluginName, getLabel, controlObject);
		}
		if ((image == null) && (imageMso == null) && 
				(getImage != null)) {
			image = callFunction(this.pluginName, getImage, controlObject);
			isGetImage = true;
		}
		if (getVisible != null) {
			String isVisibleResult = callFunction(this.pluginName, getVisible, controlObject);
			isVisible = isVisibleResult.equalsIgnoreCase("false") ? false : true;
		}
		if (getEnabled != null) {
			String isEnabledResult = callFunction(this.pluginName, getEnabled, controlObject);
			isEnabled = isEnabledResult.equalsIgnoreCase("false") ? false : true;
		}
		// getContent is reused to hold the callback's returned XML text in place of the callback
		// name.
		if (getContent != null) {
			getContent = callFunction(this.pluginName, getContent, controlObject);
		}

		this.app.writeLog("JsRibbonAddin::createDynamicMenu()::id=" + id);
		this.app.writeLog("JsRibbonAddin::createDynamicMenu()::label=" + label);
		this.app.writeLog("JsRibbonAddin::createDynamicMenu()::getContent=" + getContent);
		int menuID = this.bars.getMenuID();
		RibbonControl btn = controls.appendControl(menuID, 8, label);
		if (btn == null) {
			return;
		}
		if (!isCustom) {
			addNodeMap("idCustom", id, control);
			this.allNodeList.put(control, controlObject);
			this.allControlList.put(control, btn); 
		}
		btn.setSize(translateSize(size));
		btn.setVisible(isVisible);
		btn.setEnabled(isEnabled);
		if ((image == null) && (imageMso != null)) {
			int curr_iconId = translateImageId(imageMso);
			if (curr_iconId != -1) {
				btn.setIcon(curr_iconId);
			}
		}else if ((image != null) && (!"".equals(image)) && (imageMso == null)) {
			loadControlImage(btn, image, isGetImage);
		}
		Element menuDocRoot = null;
		try {
			// Returns from inside the try block, so an empty result leaves the menu with no items
			// and does not reach the null check below.
			if ("".equals(getContent)) {
				return;
			}
			// Callback output is parsed with the same restricted reader as ribbon.xml.
			Document document = createSAXReader().read(new StringReader(getContent));
			if (document == null) {
				return;
			}
			menuDocRoot = document.getRootElement();
			if (menuDocRoot == null) {
				return;
			}
			String name = menuDocRoot.getName();
			this.app.writeLog("JsRibbonAddin::createDynamicMenu()::menuRootName=" + name);
			if (name == null) {
				return;
			}
			if (!"menu".equals(name)) {
				this.app.writeLog("JsRibbonAddin::createDynamicMenu()::ignore <" + name + "> tag");
				return;
			}
			if (!menuDocRoot.hasContent()) {
				return;
			}
		} catch (Exception e) {
			this.app.writeLog("JsRibbonAddin::createDynamicMenu()::Exception=" + e.getMessage());
			ErrorLog.log(e);
		}
		// 菜单内容解析失败
		if (menuDocRoot == null) {
			return;
		}
		RibbonControls itemControls = btn.getControls();
		List itemList = menuDocRoot.elements();
		int count = itemList.size();
		this.app.writeLog("JsRibbonAddin::createDynamicMenu()::itemCount=" + count);
		for (int i = 0; i < count; i++) {
			Element item = (Element)itemList.get(i);
			if (item != null) {
				String name = item.getName();
				if ("button".equals(name)) {
					createButton(itemControls, item, 0);
					addDynamicMenuMap(control, item);
				}else if ("menuSeparator".equals(name)) {
					createMenuSeparator(itemControls, item);
				}else {
					this.app.writeLog("JsRibbonAddin::createDynamicMenu()::ignore <" + name + "> tag");
				}
			}
		}
	}

	/**
	 * Only the exact string "large" maps to 1. null, "normal" or any other text maps to 0.
	 */
	private int translateSize(String size) {
		this.app.writeLog("JsRibbonAddin::translateSize(" + size + ")");
		if ("large".equals(size)) {
			return 1;
		}
		return 0;
	}

	/**
	 * Requires exactly two children, a button first and a menu second; any other shape creates
	 * nothing. The button is built as control type 10, and the menu's items go into that button's
	 * own controls. Attributes of the split button and of the inner menu element are not used.
	 */
	@SuppressWarnings("deprecation")
	private void createSplitButton(RibbonControls controls, Element control) {
		String id = control.attributeValue("id");
		String size = control.attributeValue("size");
		if (!control.hasContent()) {
			return;
		}
		List itemList = control.elements();
		if (itemList.size() != 2) {
			return;
		}
		Element button = (Element)itemList.get(0);
		Element menu = (Element)itemList.get(1);
		if (("button".equals(button.getName())) && ("menu".equals(menu.getName()))) {
			// The nested createButton registers the inner button and, during init, records its
			// property map, so the split part refreshes under the inner button's id.
			RibbonControl btn = createButton(controls, button, 10);
			if (btn == null) {
				return;
			}
			createSplitButtonMenu(btn.getControls(), menu);
		}
	}

	/**
	 * Adds only button and menuSeparator children; other tags are skipped without logging.
	 */
	private void createSplitButtonMenu(RibbonControls controls, Element control) {
		String id = control.attributeValue("id");
		if (!control.hasContent()) {
			return;
		}
		List itemList = control.elements();
		int count = itemList.size();
		for (int i = 0; i < count; i++) {
			Element item = (Element)itemList.get(i);
			if (item != null) {
				String name = item.getName();
				if ("button".equals(name)) {
					createButton(controls, item, 0);
				}else if ("menuSeparator".equals(name)) {
					createMenuSeparator(controls, item);
				}
			}
		}
	}

	/**
	 * Turns off external general entities, external parameter entities and external DTD loading.
	 * Both ribbon.xml and callback-returned menu XML are parsed without fetching outside
	 * resources.
	 */
	private SAXReader createSAXReader() throws Exception {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader;
	}

	/**
	 * With a namespace, "ribbon" becomes "/ribbonAlias:ribbon"; without one, it becomes "/ribbon".
	 * Callers concatenate the results into full paths.
	 */
	private String getWrapNodeName(String nodeName) {
		if (this.hasNamespace) {
			return "/" + this.namespaceAlias + ":" + nodeName;
		}
		return "/" + nodeName;
	}

	/**
	 * Returns a path with a file extension the icon setter can use, or null. When the image loader
	 * recognizes the file, its index chooses the step. Indexes 0, 1, 2 and 3 rename the file by
	 * adding .jpg, .jpeg, .gif and .png. Index 4 converts it with Utilities.bmpTojpg into a new
	 * .jpg. Index 16 decodes it with ICODecoder and writes the first image as .png. Any other
	 * index returns null. The result file is scheduled for deletion on exit.
	 */
	private String checkImageFormat(File imageFile) {
		try {
			String imageFilePath = imageFile.getPath();
			ImageOptions options = CachedImageLoader.getService()
				.loadParams(imageFilePath);
			if (options != null) {
				int pictureType = options.getIndex();
				this.app.writeLog("JsRibbonAddin::checkImageFormat()::pictureType=" + pictureType);
				String iconPath = null;
				File newIconFile = null;
				// The check at the end relies on newIconFile existing; a failed rename or
				// conversion returns null.
				if (pictureType == 0) {
					iconPath = imageFilePath + ".jpg";
					newIconFile = new File(iconPath);
					imageFile.renameTo(newIconFile);
				}else if (pictureType == 1) {
					iconPath = imageFilePath + ".jpeg";
					newIconFile = new File(iconPath);
					imageFile.renameTo(newIconFile);
				}else if (pictureType == 3) {
					iconPath = imageFilePath + ".png";
					newIconFile = new File(iconPath);
					imageFile.renameTo(newIconFile);
				}else if (pictureType == 2) {
					iconPath = imageFilePath + ".gif";
					newIconFile = new File(iconPath);
					imageFile.renameTo(newIconFile);
				}else if (pictureType == 4) {
					String bmpFilePath = imageFilePath;
					iconPath = imageFilePath + ".jpg";
					newIconFile = new File(iconPath);
					Utilities.bmpTojpg(bmpFilePath, iconPath);
				}else if (pictureType == 16) {
					// An icon file with no images, or a null first image, yields null.
					List images = ICODecoder.read(imageFile);
					int length = -1;
					if (images != null && images.size() > 0) {
						length = images.size();
					}
					if (length == -1) {
						return null;
					}
					iconPath = imageFilePath + ".png";
					newIconFile = new File(iconPath);
					BufferedImage image = (BufferedImage)images.get(0);
					if (image == null) {
						return null;
					}
					ImageIO.write(image, "PNG", newIconFile);
				}
				if ((newIconFile != null) && (newIconFile.exists())) {
					newIconFile.deleteOnExit();
					return iconPath;
				}
			}else {
				ImageInputStream inputStream = ImageIO.createImageInputStream(imageFile);
				Iterator readers = ImageIO.getImageReaders(inputStream);
				if (readers.hasNext()) {
					ImageReader reader = (ImageReader)readers.next();
					inputStream.close();
					String formatName = reader.getFormatName();
					if (formatName == null) {
						return null;
					}
					if ("wbmp".equals(formatName.toLowerCase())) {
						String iconPath = imageFilePath + ".png";
						File newIconFile = new File(iconPath);
						BufferedImage image = ImageIO.read(imageFile);
						if (image != null) {
							ImageIO.write(image, "PNG", newIconFile);
						}
						if (!newIconFile.exists()) {
							return null;
						}
						newIconFile.deleteOnExit();
						return iconPath;
					}
				}
			}
			return null;
		} catch (Exception e) {
			this.app.writeLog("JsRibbonAddin::checkImageFormat()::Exception");
			ErrorLog.log(e);
		}
		return null;
	}

	/**
	 * Starts a full batched refresh of every recorded property map. Callback results arrive as a
	 * JSON string, and invalidateImpl applies it.
	 */
	public void invalidate() {
		this.app.writeLog("JsRibbonAddin::invalidate()");
		if (this.isInvalidating) {
			return;
		}
		try {
			// The flag is cleared only in invalidateImpl's finally block, so an early return here
			// leaves later invalidate calls ignored until invalidateImpl runs.
			this.isInvalidating = true;
			if (this.customNodeMap.size() <= 0) {
				return;
			}
			if (this.controlPropertyList.size() <= 0) {
				return;
			}
			getControlProperties(this.controlPropertyList, INVALIDATE);
		} catch (Exception e) {
			this.app.writeLog("JsRibbonAddin::invalidate()::Exception=" + e.getMessage());
			ErrorLog.log(e);
		}
	}

	/**
	 * jsonResult is a Java-escaped JSON array, one object per property map, keyed by callback name
	 * and holding that callback's result. On first use the whole array is applied. Later calls
	 * keep only entries whose text differs from the stored array at the same index, and return
	 * when nothing changed. For example, with stored [a, b] and new [a, b'], only b' is applied,
	 * and the full new array is stored. This relies on the new array keeping the old order and at
	 * least the old length.
	 */
	@SuppressWarnings("deprecation")
	public void invalidateImpl(String jsonResult) {
		try {
			this.app.writeLog("JsRibbonAddin::invalidateImpl()");
			JSONArray result = JSONArray.fromObject(StringEscapeUtils.unescapeJava(jsonResult));
			if (result == null) {
				return;
			}
			if (this.allControlProperties == null) {
				this.allControlProperties = result;
			}else {
				JSONArray oldArray = this.allControlProperties;
				JSONArray newArray = new JSONArray();
				for (int i = 0; i < oldArray.size(); i++) {
					JSONObject oldJson = (JSONObject)oldArray.get(i);
					JSONObject newJson = (JSONObject)result.get(i);
					if (!oldJson.toString().equals(newJson.toString())) {
						newArray.add(newJson);
					}
				}
				if (newArray.size() > 0) {
					this.allControlProperties = result;
					result = newArray;
				}else{
					return;
				}
			}
			// The panel is marked uninitialized while controls change; the finally block sets it
			// back to true and calls handleRequest(11, 4, null).
			if (this.ribbonPanel != null) {
				this.ribbonPanel.initialized = false;
			}
			for (int i = 0; i < result.size(); i++) {
				JSONObject jsonObject = (JSONObject)result.get(i);
				this.app.writeLog("JsRibbonAddin::invalidateImpl()::jsonObject=" + jsonObject);
				if (jsonObject.containsKey("id")) {
					String id = jsonObject.getString("id");
					this.app.writeLog("JsRibbonAddin::invalidateImpl()::jsonObject.id=" + id);
					if (id != null && !"".equals(id)) {
						boolean contain = this.customNodeMap.containsKey(id);
						this.app.writeLog("JsRibbonAddin::invalidateImpl()::contain=" + contain);
						if (contain) {
							ArrayList customNodeList = (ArrayList)this.customNodeMap.get(id);
							if (customNodeList != null && customNodeList.size() > 0) {
								// One result updates every element that shares its id.
								updateControl(customNodeList, jsonObject);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			this.app.writeLog("JsRibbonAddin::invalidateImpl()::Exception=" + e.getMessage());
			ErrorLog.log(e);
		} finally {
			this.app.writeLog("JsRibbonAddin::invalidateImpl()::isInit=" + this.isInit);
			// The first refresh after createUI applies the buffered tab visibility and ends the
			// init pass. After this, refreshes stop reloading images, and tab visibility is set
			// directly.
			if (this.isInit) {
				this.app.writeLog("JsRibbonAddin::invalidateImpl()::tabMap=" + this.tabMap);
				if (this.tabMap.size() > 0) {
					Iterator iterator = this.tabMap.keySet().iterator();
					while (iterator.hasNext()) {
						RibbonTab tab = (RibbonTab)iterator.next();
						tab.setVisible(((Boolean)this.tabMap.get(tab)).booleanValue());
					}
					this.tabMap.clear();
				}
				this.isInit = false;
			}
			if (this.ribbonPanel != null) {
				this.ribbonPanel.initialized = true;
				this.ribbonPanel.handleRequest(11, 4, null);
			}
			this.isInvalidating = false;
		}
	}

	/**
	 * Starts a refresh of one control. The id is added to invalidatingControls, so repeated
	 * requests are ignored until invalidateControlImpl removes it. Only ids with a recorded
	 * property map are sent, so toggle buttons, menus and ids seen only in later duplicates are
	 * never refreshed here. On early returns the id stays in invalidatingControls.
	 */
	public void invalidateControl(String id) {
		this.app.writeLog("JsRibbonAddin::invalidateControl(" + id + ")");
		if (id == null || id.length() <= 0) {
			return;
		}
		if (this.invalidatingControls.contains(id)) {
			return;
		}
		try {
			this.invalidatingControls.add(id);
			this.app.writeLog("JsRibbonAddin::invalidateControl()::invalidatingControls=" + this.invalidatingControls);
			if (this.customNodeMap.size() <= 0) {
				return;
			}
			if (this.controlPropertyList.size() <= 0) {
				return;
			}
			if (!hasControlProperty(id)) {
				return;
			}
			ArrayList propertyList = getControlPropertyList(id);
			this.app.writeLog("JsRibbonAddin::invalidateControl()::propertyList=" + propertyList);
			// getControlPropertyList stops at the first match, so size 1 means the id was found.
			if (propertyList.size() != 1) {
				return;
			}
			getControlProperties(propertyList, INVALIDATE_CONTROL);
		} catch (Exception e) {
			this.app.writeLog("JsRibbonAddin::invalidateControl()::Exception=" + e.getMessage());
			ErrorLog.log(e);
		}
	}

	/**
	 * Expects an array of exactly one result object. Its id is read before any update, so the
	 * finally block can remove it from invalidatingControls. Input that fails to parse, or has the
	 * wrong size, leaves the id pending.
	 */
	public void invalidateControlImpl(String jsonResult) {
		this.app.writeLog("JsRibbonAddin::invalidateControlImpl(" + jsonResult+")");
		String invalidateId = null;
		try {
			JSONArray result = JSONArray.fromObject(StringEscapeUtils.unescapeJava(jsonResult));
			if (result == null) {
				return;
			}
			if (result.size() != 1) {
				return;
			}
			for (int i = 0; i < result.size(); i++) {
				JSONObject jsonObject = (JSONObject)result.get(i);
				this.app.writeLog("JsRibbonAddin::invalidateControlImpl()::jsonObject=" + jsonObject);
				if (jsonObject.containsKey("id")) {
					invalidateId = jsonObject.getString("id");
					this.app.writeLog("JsRibbonAddin::invalidateControlImpl()::jsonObject.id=" + invalidateId);
					if (invalidateId != null && !"".equals(invalidateId)) {
						boolean contain = this.customNodeMap.containsKey(invalidateId);
						this.app.writeLog("JsRibbonAddin::invalidateControlImpl()::contain=" + contain);
						if (contain) {
							ArrayList customNodeList = (ArrayList)this.customNodeMap.get(invalidateId);
							if (customNodeList != null && customNodeList.size() > 0) {
								updateControl(customNodeList, jsonObject);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			this.app.writeLog("JsRibbonAddin::invalidateControlImpl()::Exception=" + e.getMessage());
			ErrorLog.log(e);
		} finally {
			if (invalidateId != null && invalidateId.length() > 0 && this.invalidatingControls.contains(invalidateId)) {
				this.invalidatingControls.remove(invalidateId);
			}
		}
	}

	/**
	 * Applies one result object to every element filed under its id. Keys are callback names
	 * holding callback results: "getLabel" holds the label text, "getVisible" and "getEnabled"
	 * hold booleans, "image" holds the loadImage result URL and "getImage" holds a path under
	 * pluginUrl. Without getLabel, each element's static label attribute is restored. A bad
	 * getVisible value keeps true. Images are applied only during init.
	 */
	@SuppressWarnings("deprecation")
	private void updateControl(ArrayList customNodeList, JSONObject jsonObject) {
		try {
			int count = customNodeList.size();
			this.app.writeLog("JsRibbonAddin::updateControl()::size=" + count);
			if (count <= 0) {
				return;
			}
			String id = null;
			Object control = null;
			String imageMso = null;
			String label = null;
			String image = null;
			String getLabel = null;
			String getImage = null;
			boolean isVisible = true;
			boolean isEnabled = true;
			if (jsonObject.containsKey("getLabel")) {
				getLabel = jsonObject.getString("getLabel");
			}
			if (jsonObject.containsKey("getVisible")) {
				try {
					isVisible = jsonObject.getBoolean("getVisible");
				} catch (Exception e) {
					this.app.writeLog("JsRibbonAddin::updateControl()::getVisible::Exception=" + e.getMessage());
				}
			}
			if (jsonObject.containsKey("getEnabled")) {
				isEnabled = jsonObject.getBoolean("getEnabled");
			}
			if (jsonObject.containsKey("image")) {
				image = jsonObject.getString("image");
			}
			if (jsonObject.containsKey("getImage")) {
				getImage = jsonObject.getString("getImage");
			}
			for (int i = 0; i < count; i++) {
				Element controlNode = (Element)customNodeList.get(i);
				// Elements with no host control in allControlList, such as boxes or idMso-only
				// elements, are skipped.
				if (this.allControlList.containsKey(controlNode)) {
					control = this.allControlList.get(controlNode);
					String nodeName = controlNode.getName();
					id = controlNode.attributeValue("id");
					label = controlNode.attributeValue("label");
					imageMso = controlNode.attributeValue("imageMso");
					this.app.writeLog("JsRibbonAddin::updateControl()::controlNode.id=" + id);
					this.app.writeLog("JsRibbonAddin::updateControl()::controlNode.label=" + label);
					this.app.writeLog("JsRibbonAddin::updateControl()::getLabel=" + getLabel);
					if (getLabel != null && getLabel.length() > 0) {
						label = getLabel;
					}
					if (getImage != null && getImage.length() > 0) {
						image = this.pluginUrl + getImage;
					}
					// Buttons and menus share this branch because both are RibbonControl
					// instances.
					if ("button".equals(nodeName) || "menu".equals(nodeName)) {
						RibbonControl button = (RibbonControl)control;
						button.setText(label);
						button.setEnabled(isEnabled);
						button.setVisible(isVisible);
						if (this.isInit) {
							if ((image == null) && (imageMso != null)) {
								int iconId = translateImageId(imageMso);
								if (iconId != -1) {
									button.setIcon(iconId);
								}
							}else if ((image != null) && (!"".equals(image)) && (imageMso == null)) {
								loadControlImage(button, image);
							}
						}
					}else if ("group".equals(nodeName)) {
						RibbonGroup group = (RibbonGroup)control;
						group.setText(label);
						group.setVisible(isVisible);
					}else if ("tab".equals(nodeName)) {
						RibbonTab tab = (RibbonTab)control;
						tab.setText(label);
						// During init the visibility is buffered in tabMap; invalidateImpl applies
						// it after all updates.
						if(this.isInit){
							this.tabMap.put(tab, isVisible);
						}else{
							tab.setVisible(isVisible);
						}
					}else if (id != null) {
						this.app.writeLog("JsRibbonAddin::updateControl()::controlNode.id=" + id + "::" + "对象暂时不支持菜单项数据动态装载更新");
					}
				}
			}
		} catch (Exception e) {
			this.app.writeLog("JsRibbonAddin::updateControl()::Exception=" + e.getMessage());
			ErrorLog.log(e);
		}
	}

	@SuppressWarnings("deprecation")
	private void updateDynamicMenu(Element dynamicMenuNode, RibbonControl menu) {
		String id = dynamicMenuNode.attributeValue("id");
		String label = dynamicMenuNode.attributeValue("label");
		String getLabel = dynamicMenuNode.attributeValue("getLabel");
		String getVisible = dynamicMenuNode.attributeValue("getVisible");
		String getImage = dynamicMenuNode.attributeValue("getImage");
		String getEnabled = dynamicMenuNode.attributeValue("getEnabled");
		String getScreentip = dynamicMenuNode.attributeValue("getScreentip");
		String getContent = dynamicMenuNode.attributeValue("getContent");
		boolean isVisible = true;
		boolean isEnabled = true;
		JSONObject controlObject = null;
		this.app.writeLog("JsRibbonAddin::updateDynamicMenu()::id=" + id);
		if (this.allNodeList.containsKey(dynamicMenuNode)) {
			controlObject = (JSONObject)this.allNodeList.get(dynamicMenuNode);
		}
		this.app.writeLog("JsRibbonAddin::updateDynamicMenu()::controlObject=" + controlObject);
		if ((label == null) && (getLabel != null)) {
			label = callFunction(this.pluginName, getLabel, controlObject, 1);
			this.hasRepeatCall = true;
		}
		this.app.writeLog("RibbonAddin::updateDynamicMenu()::label=" + label);
		if (getVisible != null) {
			String isVisibleResult = callFunction(this.pluginName, getVisible, controlObject, 1);
			isVisible = isVisibleResult.equalsIgnoreCase("false") ? false : true;
			this.hasRepeatCall = true;
		}
		if (getEnabled != null) {
			String isEnabledResult = callFunction(this.pluginName, getEnabled, controlObject, 1);
			isEnabled = isEnabledResult.equalsIgnoreCase("false") ? false : true;
			this.hasRepeatCall = true;
		}
		if (getScreentip != null) {
			callFunction(this.pluginName, getScreentip, controlObject, 1);
			this.hasRepeatCall = true;
		}
		if (getContent != null) {
			getContent = callFunction(this.pluginName, getContent, controlObject, 1);
			this.hasRepeatCall = true;
		}
		this.app.writeLog("JsRibbonAddin::updateDynamicMenu()::getContent=" + getContent);
		menu.setText(label);
		menu.setVisible(isVisible);
		menu.setEnabled(isEnabled);
		
		boolean contain = this.allDynamicMenuList.containsKey(dynamicMenuNode);
		this.app.writeLog("JsRibbonAddin::updateDynamicMenu()::allDynamicMenuList.contain=" + contain);
		if (contain) {
			Vector subNodeList = (Vector)this.allDynamicMenuList.get(dynamicMenuNode);
			if (subNodeList != null && subNodeList.size() > 0) {
				int size = subNodeList.size();
				this.app.writeLog("JsRibbonAddin::updateDynamicMenu()::subNodeList.size=" + size);
				for (int i = 0; i < size; i++) {
					Element subNode = (Element)subNodeList.get(i);
					String subID = subNode.attributeValue("id");
					if (subID != null) {
						if (this.customNodeMap.containsKey(subID)) {
							this.customNodeMap.remove(subID);
							this.app.writeLog("JsRibbonAddin::updateDynamicMenu()::customNodeMap.remove=" + subID);
						}
						if (this.allNodeList.containsKey(subNode)) {
							this.allNodeList.remove(subNode);
							this.app.writeLog("JsRibbonAddin::updateDynamicMenu()::allNodeList.remove(subNode)");
						}
						if (this.allControlList.containsKey(subNode)) {
							this.allControlList.remove(subNode);
							this.app.writeLog("JsRibbonAddin::updateDynamicMenu()::allControlList.remove(subNode)");
						}
					}
				}
			}
			this.allDynamicMenuList.remove(dynamicMenuNode);
		}
		
		RibbonControls itemControls = menu.getControls();
		RibbonControl[] itemControlArray = itemControls.getAllControls();
		this.app.writeLog("JsRibbonAddin::updateDynamicMenu()::itemControls.old.count=" + itemControlArray.length);
		Element menuDocRoot = null;
		try {
			if ("".equals(getContent)) {
				return;
			}
			Document document = createSAXReader().read(new StringReader(getContent));
			if (document == null) {
				return;
			}
			menuDocRoot = document.getRootElement();
			if (menuDocRoot == null) {
				return;
			}
			String name = menuDocRoot.getName();
			this.app.writeLog("JsRibbonAddin::updateDynamicMenu()::menuRootName=" + name);
			if (name == null) {
				return;
			}
			if (!"menu".equals(name)) {
				this.app.writeLog("JsRibbonAddin::updateDynamicMenu()::ignore <" + name + "> tag");
				return;
			}
			if (!menuDocRoot.hasContent()) {
				return;
			}
		} catch (Exception e) {
			this.app.writeLog("JsRibbonAddin::updateDynamicMenu()::Exception=" + e.getMessage());
			ErrorLog.log(e);
		}
		// 菜单内容解析失败
		if (menuDocRoot == null) {
			return;
		}
		List itemList = menuDocRoot.elements();
		int count = itemList.size();
		this.app.writeLog("JsRibbonAddin::updateDynamicMenu()::itemCount=" + count);
		for (int i = 0; i < count; i++) {
			Element item = (Element)itemList.get(i);
			if (item != null) {
				String name = item.getName();
				if ("button".equals(name)) {
					createButton(itemControls, item, 0, 1);
					addDynamicMenuMap(dynamicMenuNode, item);
				}else if ("menuSeparator".equals(name)) {
					createMenuSeparator(itemControls, item);
				}else {
					this.app.writeLog("JsRibbonAddin::updateDynamicMenu()::ignore <" + name + "> tag");
				}
			}
		}
		for (int i = 0; i < itemControlArray.length; i++) {
			if (itemControlArray[i] != null) {
				this.app.writeLog("JsRibbonAddin::updateDynamicMenu()::RibbonControl.delete=" + itemControlArray[i].getText());
				itemControlArray[i].delete();
			}

		}
		itemControlArray = menu.getControls().getAllControls();
		this.app.writeLog("JsRibbonAddin::updateDynamicMenu()::itemControls.new.count=" + itemControlArray.length);
	}

	/**
	 * Appends node to the list for id, creating the list on first use. Two buttons with id "save"
	 * give a two-element list, and both follow one result. A null list already stored for the key
	 * is replaced with a fresh one.
	 */
	@SuppressWarnings("deprecation")
	private void addNodeMap(String nodeType, String id, Element node) {
		if ("idCustom".equals(nodeType)) {
			if (!this.customNodeMap.containsKey(id)) {
				ArrayList customNodeList = new ArrayList(0);
				customNodeList.add(node);
				this.customNodeMap.put(id, customNodeList);
			}else {
				ArrayList customNodeList = (ArrayList)this.customNodeMap.get(id);
				if (customNodeList != null) {
					customNodeList.add(node);
				}else {
					ArrayList newList = new ArrayList(0);
					newList.add(node);
					this.customNodeMap.remove(id);
					this.customNodeMap.put(id, newList);
				}
			}
		}else if ("idMso".equals(nodeType)) {
		}
	}

	/**
	 * Files node under its dynamic menu, creating the Vector on first use. Then logs the whole
	 * map, one line per menu, such as "[dm1]={b1,b2,}", with "null" for missing ids.
	 */
	@SuppressWarnings("deprecation")
	private void addDynamicMenuMap(Element dynamicMenu, Element node) {
		Vector subNodeList = null;
		if (!this.allDynamicMenuList.containsKey(dynamicMenu)) {
			subNodeList = new Vector(0);
			subNodeList.add(node);
			this.allDynamicMenuList.put(dynamicMenu, subNodeList);
		}else {
			subNodeList = (Vector)this.allDynamicMenuList.get(dynamicMenu);
			if (subNodeList != null) {
				subNodeList.add(node);
			}else {
				Vector newList = new Vector(0);
				newList.add(node);
				this.allDynamicMenuList.remove(dynamicMenu);
				this.allDynamicMenuList.put(dynamicMenu, newList);
			}
		}
		Element menuNode = null;
		Vector menuSubNodeList = null;
		Iterator iterator = this.allDynamicMenuList.keySet().iterator();
		while (iterator.hasNext()) {
			menuNode = (Element)iterator.next();
			String dynamicMenuID = menuNode.attributeValue("id");
			if (dynamicMenuID == null) {
				dynamicMenuID = "null";
			}
			menuSubNodeList = (Vector)this.allDynamicMenuList.get(menuNode);
			String subNodeIDS = "";
			if (menuSubNodeList != null) {
				for (int j = 0; j < menuSubNodeList.size(); j++) {
					Element subNode = (Element)menuSubNodeList.get(j);
					String subID = subNode.attributeValue("id");
					if (subID == null) {
						subID = "null";
					}
					subID = subID + ",";
					subNodeIDS = subNodeIDS + subID;
				}
			}
			this.app.writeLog("JsRibbonAddin::addDynamicMenuMap()::allDynamicMenuList::[" + dynamicMenuID + "]={" + subNodeIDS + "}");
		}
	}

	/**
	 * Resets and deletes every custom tab, then clears and nulls the maps. After this, methods
	 * that read those maps fail, so no other method should be called on the instance.
	 */
	public void delete() {
		this.app.writeLog("JsRibbonAddin::delete()");
		int count = this.customTabList.size();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				RibbonTab tab = (RibbonTab)this.customTabList.get(i);
				tab.reset();
				tab.delete();
			}
		}
		this.customTabList.clear();
		this.customNodeMap.clear();
		this.allControlList.clear();
		this.allNodeList.clear();
		this.allDynamicMenuList.clear();
		this.customTabList = null;
		this.customNodeMap = null;
		this.allControlList = null;
		this.allNodeList = null;
		this.allDynamicMenuList = null;
	}

	/**
	 * Adds a group and a button that opens the JS debugger to every custom tab. The button's
	 * action uses mode 2 with no callback or context. If the host refuses a group or button, the
	 * method returns and skips the remaining tabs.
	 */
	private void addJsDevTool() {
		this.app.writeLog("JsRibbonAddin::addJsDevTool()::customTabList.size=" + this.customTabList.size());
		if (this.customTabList.size() < 1) {
			return;
		}
		for (int i = 0; i < this.customTabList.size(); i++) {
			RibbonTab tab = (RibbonTab)this.customTabList.get(i);
			if (tab != null) {
				this.app.writeLog("JsRibbonAddin::addJsDevTool()::tab=" + tab.getText());
				RibbonGroup group = tab.getGroups().appendGroup(32512, "调试");
				if (group == null) {
					return;
				}
				RibbonControls controls = group.getControls();
				int menuID = this.bars.getMenuID();
				RibbonControl btn = controls.appendControl(menuID, 0, "打开JS调试器");
				if (btn == null) {
					return;
				}
				btn.setSize(0);
				btn.setVisible(true);
				btn.setEnabled(true);
				int actionId = this.bars.getActionID();
				JsRibbonButtonAction buttonAction = new JsRibbonButtonAction(this.app, this, null, null, 2);
				btn.setAction(actionId, buttonAction);
				btn.setShowText(true);
				this.app.writeLog("JsRibbonAddin::addJsDevTool()::end");
			}
		}
	}

	/**
	 * Created once, on first request, with the plugin browser. Returns null while no browser is
	 * available.
	 */
	public DevToolsDialog getDevToolsDialog() {
		if (this.devToolsDialog == null) {
			this.app.writeLog("JsRibbonAddin::getDevToolsDialog()::pluginName=" + this.pluginName);
			this.app.writeLog("JsRibbonAddin::getDevToolsDialog()::browser=" + this.browser);
			if (this.browser != null) {
				this.devToolsDialog = new DevToolsDialog("DEV Tools", this.browser);
			}
		}
		return this.devToolsDialog;
	}

	public CefBrowser getBrowser() {
		return this.browser;
	}

	/**
	 * Selects the host tab of the first element filed under id, when that control is a RibbonTab;
	 * other control kinds are ignored. Returns before recording the id when no custom elements
	 * exist.
	 */
	public void activateTab(String id) {
		this.app.writeLog("JsRibbonAddin::activateTab(" + id + ")");
		if (this.customNodeMap.size() <= 0) {
			return;
		}
		boolean contain = this.customNodeMap.containsKey(id);
		this.app.writeLog("JsRibbonAddin::activateTab()::contain=" + contain);
		if (contain) {
			ArrayList customNodeList = (ArrayList)this.customNodeMap.get(id);
			if (customNodeList != null && customNodeList.size() > 0) {
				Element customNode = (Element)customNodeList.get(0);
				if (!this.allControlList.containsKey(customNode)) {
					return;
				}
				Object control = this.allControlList.get(customNode);
				if (control instanceof RibbonTab) {
					RibbonTab tab = (RibbonTab)control;
					tab.select();
					this.app.writeLog("JsRibbonAddin::activateTab()::label=" + tab.getText());
				}
			}
		}
		this.activateTabControlID = id;
	}

	/**
	 * Linear scan of controlPropertyList for a map whose "id" equals the argument. id must not be
	 * null.
	 */
	private boolean hasControlProperty(String id) {
		boolean result = false;
		int size = this.controlPropertyList.size();
		HashMap propertyMap = null;
		for (int i = 0; i < size; i++) {
			propertyMap = (HashMap)this.controlPropertyList.get(i);
			if (propertyMap.containsKey("id")) {
				if (id.equals(propertyMap.get("id"))) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Returns a list with the first matching map, or an empty list.
	 */
	private ArrayList getControlPropertyList(String id) {
		ArrayList resultList = new ArrayList(0);
		int size = this.controlPropertyList.size();
		HashMap propertyMap = null;
		for (int i = 0; i < size; i++) {
			propertyMap = (HashMap)this.controlPropertyList.get(i);
			if (propertyMap.containsKey("id")) {
				if (id.equals(propertyMap.get("id"))) {
					resultList.add(propertyMap);
					break;
				}
			}
		}
		return resultList;
	}

	/**
	 * Builds one JavaScript function that fills an object per property map, runs every named
	 * callback with that object and returns JSON.stringify of the array. The plugin's response
	 * waiter runs it with mode 1, this addin and the refresh flag. The map {id:"b1",
	 * getLabel:"lbl"} yields btn.getLabel = lbl(btn), and a throwing callback yields false. Keys
	 * are not quoted or escaped in the script text.
	 */
	public void getControlProperties(ArrayList controlPropertyList, int isRepeatCall) {
		try {
			String functionBody = "(function(){var btnArr = new Array();var res = new Array();";
			HashMap hashMap = null;
			String id = "";
			String image = "";
			String loadImage = "";
			for (int i = 0; i < controlPropertyList.size(); i++) {
				hashMap = (HashMap)controlPropertyList.get(i);
				id = (String)hashMap.get("id");
				functionBody = functionBody + "var btn = new Object();btn.Id = \"" + id + "\";";
				image = (String)hashMap.get("image");
				loadImage = (String)hashMap.get("loadImage");
				// Static images call loadImage with the image name, not with btn, and store the
				// result under "image" for updateControl.
				if (image != null && loadImage != null) {
					String tempScript = "btn.image = (()=>{try{return " + loadImage + "(\"" + image + "\");}catch(e){return false}})();";
					functionBody = functionBody + tempScript;
				}
				Set keySet = hashMap.entrySet();
				Iterator iterator = keySet.iterator();
				String key = null;
				String value = null;
				while (iterator.hasNext()) {
					Map.Entry keyValue = (Map.Entry)iterator.next();
					key = (String)keyValue.getKey();
					if (key.equals("id") || key.equals("image") || key.equals("loadImage")) {
						continue;
					}
					value = (String)keyValue.getValue();
					String tempScript = "btn." + key + " = (()=>{try{return " + value + "(btn);}catch(e){return false}})();";
					functionBody = functionBody + tempScript;
				}
				// Both Id and id are set. Callbacks see Id, while invalidateImpl matches results
				// by the lowercase id.
				functionBody = functionBody + "btn.id = \"" + id + "\";";
				functionBody = functionBody + "res.push(btn);";
			}
			functionBody = functionBody + "return JSON.stringify(res);})";
			Map plugins = this.pluginManager.getPlugins();
			if (plugins.containsKey(this.pluginName)) {
				// The outer wrapper returns the error message text in place of JSON when the
				// generated function itself throws.
				functionBody = "(()=>{try{return " + functionBody + "();}catch(err){return err.message;}})()";
				JsPluginManager.PluginContext pluginContext = (JsPluginManager.PluginContext)plugins
					.get(this.pluginName);
				CefBrowser browser = pluginContext.getBrowser();
				pluginContext.getJsResponseWaiter().execute(browser, functionBody, 1, this, isRepeatCall);
			}
		} catch (Exception e) {
			this.app.writeLog("JsRibbonAddin::getControlProperties()::Exception=" + e.getMessage());
			ErrorLog.log(e);
		}
	}
}
