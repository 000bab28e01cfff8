/*
 * Builds custom ribbon tabs, groups and controls for a COM add-in from its customUI XML, and
 * refreshes them later on request. createUI parses the XML and passes the onLoad callback name to
 * COMAddInImpl. It then walks tab, group and control elements, creating UI objects through the
 * application's ribbon view and asking the add-in for dynamic values through callback attributes
 * such as getLabel or getVisible, each keyed by a native control id. Most created elements are
 * recorded in shared maps (element to control id, element to UI object, custom id to elements,
 * dynamicMenu to its items), and invalidate and invalidateControl use these maps to re-query
 * callbacks and update the existing objects. createUI must run before the refresh methods. delete
 * removes the tabs and nulls the maps, so no other method may be called after it.
 */
package vba.office.ribbon;

import emo.commonkit.image.CachedImageLoader;
import emo.commonkit.image.ImageOptions;
import emo.system.ErrorLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.sf.image4j.codec.ico.ICODecoder;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import vba.office.AbstractApplication;
import vba.office.CommandBars;
import vba.office.Utilities;

import nativeimpl.COMAddInImpl;

/**
 * Each instance handles one ribbon XML string and one ribbonId; the ribbonId is passed to the
 * native onLoad, value-query and image-load calls made through COMAddInImpl.
 */
public class RibbonAddin {

	private static final short clsid = 10096;
	private AbstractApplication app;
	private String xml;
	private int ribbonId;
	/**
	 * Name of the onLoad callback read from the customUI root, or null when the attribute is
	 * absent; it is handed as is to the native onLoad call.
	 */
	private String onLoadAttribute;
	/**
	 * Name of the root's loadImage callback; loadControlImage passes it, together with each static
	 * image attribute, to the native side to obtain an image file path.
	 */
	private String loadImageAttribute;
	/**
	 * True when the customUI root declares at least one namespace; getWrapNodeName then prefixes
	 * every XPath step with namespaceAlias.
	 */
	private boolean hasNamespace;
	/**
	 * Prefix that createUI binds to the root element's namespace URI, so the prefixed XPath steps
	 * can match namespaced elements.
	 */
	private String namespaceAlias = "yozoAlias";
	/**
	 * Absolute XPath strings built once in createUI, each extending the previous one; without a
	 * namespace, for example, tabNodePath is /customUI/ribbon/tabs/tab.
	 */
	private String customUINodePath;
    private String ribbonNodePath;
    private String commandsNodePath;
    private String tabsNodePath;
    private String tabNodePath;
    private String groupNodePath;
    /**
     * All tab elements found by tabNodePath; createUI returns false when the list is empty.
     */
    private List tabList;
    /**
     * Parsed ribbon XML; createTab runs its group query against this document.
     */
    private Document document;
    private CommandBars bars;
    /**
     * Every RibbonTab this instance appended, kept so that delete can reset and remove each one.
     */
    private ArrayList customTabList;
    /**
     * Custom id to an ArrayList of the elements carrying that id, filled by addNodeMap and read by
     * invalidateControl. Several elements may share one id, and elements without an id end up
     * under the null key.
     */
    private HashMap customNodeMap;
    /**
     * Element to its Integer native control id, which is -1 when none was requested; the refresh
     * code reads it back so callbacks are queried for the same control.
     */
    private HashMap allNodeList;
    /**
     * Element to the RibbonTab, RibbonGroup or RibbonControl created for it; updateControl skips
     * any element that is missing here.
     */
    private HashMap allControlList;
    /**
     * dynamicMenu element to a Vector of the button elements currently shown in it, so
     * updateDynamicMenu can drop their map entries before it rebuilds the items.
     */
    private HashMap allDynamicMenuList;
    /**
     * RibbonTab to a Boolean visibility computed from getVisible; it is used only during createUI,
     * which applies the values and then clears the map.
     */
    private HashMap tabMap;
    
	/**
	 * The cast requires paramApp to be an AbstractApplication. All maps start empty, and nothing
	 * is built until createUI runs.
	 */
	public RibbonAddin(Object paramApp, String ribbonXML, int ribbonId) {
		this.app= (AbstractApplication) paramApp;
		this.xml = ribbonXML;
		this.ribbonId = ribbonId;
		// CommandBars is fetched once here; it supplies the menu, action and icon ids given to
		// every control created later.
		this.bars = this.app.getCommandBars();
		this.hasNamespace = false;
		this.customTabList = new ArrayList(0);
		this.customNodeMap = new HashMap(0);
		this.allNodeList = new HashMap(0);
		this.allControlList = new HashMap(0);
		this.allDynamicMenuList = new HashMap(0);
		this.tabMap = new HashMap(0);
	}
	
	/**
	 * Returns true only when a customUI root contains a ribbon, a tabs element and at least one
	 * tab, and the tabs were created. Any exception, including an XML parse error thrown by
	 * parseXml, is logged and turned into false.
	 */
	public boolean createUI() {
		try{
			
			app.writeLog("RibbonAddin::createUI()");
			
			document = parseXml(xml);
			if(document == null) return false;
			
			Element rootElement = document.getRootElement();
			if(rootElement == null) return false;
            
            String rootElementName = rootElement.getName();
            // A root other than customUI is only logged here; control then falls through to the
            // final return false.
            if (rootElementName != null && !"customUI".equals(rootElementName)) {
            	
            	app.writeLog("RibbonAddin::createUI()::ignore <" + rootElementName +"> tag");
            	
            }
            if (rootElementName != null && "customUI".equals(rootElementName)) {

            	onLoadAttribute = rootElement.attributeValue("onLoad");
            	loadImageAttribute = rootElement.attributeValue("loadImage");
                
            	// Only namespaces declared on the root itself are counted. For example, a root
            	// carrying an xmlns attribute gives a size of 1, so hasNamespace becomes true.
            	int nodeSize = rootElement.declaredNamespaces().size();
            	hasNamespace = nodeSize > 0 ? true : false;
            	
                if (hasNamespace) {
                	
                	// XPath steps without a prefix match only elements in no namespace. The root's
                	// namespace URI is therefore registered on the root under the alias, so the
                	// prefixed paths built next can resolve it.
                	String uri = rootElement.getNamespaceURI();
                	rootElement.addNamespace(namespaceAlias, uri);
                	
                }
                
                // With a namespace, tabNodePath becomes
                // /alias:customUI/alias:ribbon/alias:tabs/alias:tab, where alias is the value of
                // namespaceAlias; without one it is /customUI/ribbon/tabs/tab.
                customUINodePath = getWrapNodeName("customUI");
                ribbonNodePath = 
                	customUINodePath + getWrapNodeName("ribbon");
                commandsNodePath = 
                	customUINodePath + getWrapNodeName("commands");
                tabsNodePath = 
                	ribbonNodePath + getWrapNodeName("tabs");
                tabNodePath = 
                	tabsNodePath + getWrapNodeName("tab");
                groupNodePath = 
                	tabNodePath + getWrapNodeName("group");
                
                // A commands element is only logged; nothing is built from it.
                Node commandsNode = document.selectSingleNode(commandsNodePath);
                if (commandsNode != null) {
                	
                	app.writeLog("RibbonAddin::createUI()::ignore <" + commandsNode.getName() +"> tag");
                	
                }
                // A missing ribbon or tabs element ends the build with false before any native
                // call is made.
                Node ribbon = document.selectSingleNode(ribbonNodePath);
                if (ribbon == null) return false;
                Node tabsNode = document.selectSingleNode(tabsNodePath);
                if (tabsNode == null) return false;
                
                tabList = document.selectNodes(tabNodePath);
                if(tabList == null) return false;
                nodeSize = tabList.size();
                if(nodeSize < 1 ) return false;
                
                app.writeLog("RibbonAddin::createUI()::COMAddInRibbonOnLoad(" + ribbonId + "," + onLoadAttribute + ")");
                
                // The onLoad callback name is handed to the native side once, after the XML checks
                // pass and before any tab or control is created.
                COMAddInImpl.COMAddInRibbonOnLoad(ribbonId, onLoadAttribute);
                
                app.writeLog("RibbonAddin::createUI()::COMAddInRibbonOnLoad()::end");
                
                // Tabs are built in document order. createTab appends each one hidden and records
                // the visibility it should have in tabMap.
                for(int i = 0; i < nodeSize; i++) {
					Element tabElement = (Element) tabList.get(i);
					if(tabElement == null) continue;
					createTab(tabElement);
				}
                
                app.writeLog("RibbonAddin::createUI()::tabMap=" + tabMap);
                
                // tabs were created hidden; apply their stored visibility now
                int tabSize = tabMap.size();
            	if (tabSize > 0) {
            		
            		Iterator iterator = tabMap.keySet().iterator();
            		while (iterator.hasNext()) {

            			RibbonTab tab = (RibbonTab) iterator.next();
            			tab.setVisible((Boolean) tabMap.get(tab));
                	
            		}
            		// tabMap serves only this startup pass; later changes to tab visibility come
            		// through updateControl.
            		tabMap.clear();
            	}
                return true;
                
			}
			return false;
			
		}catch(Exception e){
			ErrorLog.log(e);
			return false;
		}
	}
	
	/**
	 * Appends one ribbon tab for a tab element, gets its label and visibility through callbacks,
	 * then builds groups under it. A tab with only idMso is skipped entirely. When a tab has both
	 * id and idMso, or neither, no native control id is requested, so controlId stays -1 and every
	 * callback yields an empty string.
	 */
	private void createTab(Element tabElement) {
		String strIdCustom        = tabElement.attributeValue("id");
		String strLabel           = tabElement.attributeValue("label");
		String strIdMso           = tabElement.attributeValue("idMso");
		String strInsertBeforeMSO = tabElement.attributeValue("insertBeforeMso");
		String strInsertAfterMSO  = tabElement.attributeValue("insertAfterMso");
		String strGetLabel        = tabElement.attributeValue("getLabel");
		String strGetVisible      = tabElement.attributeValue("getVisible");
		String tag                = tabElement.attributeValue("tag");
		
		// A missing tag is sent to the native side as an empty string.
		if (tag == null) tag = "";
		int controlId        = -1;
		boolean isVisible    = true;
		
		if (strIdCustom == null && strIdMso != null) {
			
			return;
			
		}
		if (strIdCustom != null && strIdMso == null){

			controlId = getRibbonControlId(strIdCustom, tag);
		
		}
		// A static label takes precedence; getLabel is queried only when the label attribute is
		// absent.
		if ((strLabel == null) && (strGetLabel != null))
	    {
			strLabel = getValueByType(controlId, strGetLabel);
	    }
	    if (strGetVisible != null)
	    {
	      // Only a case-insensitive "false" hides the tab; an empty or any other answer keeps it
	      // visible. For example, "FALSE" hides the tab, while "" and "0" do not.
	      isVisible = getValueByType(controlId, strGetVisible).equalsIgnoreCase("false") ? false : isVisible;
	    }
	    RibbonTabs tabs = app.getRibbonView().getTabs();
	    // The same 32512 value is passed for every custom tab. The label may be null when neither
	    // label nor getLabel yields one.
	    RibbonTab tab = tabs.appendTab(32512, strLabel);
	    if (tab != null) {
	    	
	    	// Recording the tab in both element maps lets invalidate refresh its label and
	    	// visibility later.
	    	customTabList.add(tab);
	    	allNodeList.put(tabElement, Integer.valueOf(controlId));
	    	allControlList.put(tabElement, tab);
	    	tabMap.put(tab, Boolean.valueOf(isVisible));
	    
	    }
	    // The tab stays hidden while its groups and controls are built; createUI applies the
	    // stored visibility after all tabs exist.
	    tab.setVisible(false);
	
	    // groupNodePath is evaluated from the document root, not from tabElement. The query
	    // therefore returns the same list, covering groups under every tab in the XML, for each
	    // tab element.
	    List groupList = document.selectNodes(groupNodePath);
	    if(groupList == null) return;
		int cntGroup = groupList.size();
		if(cntGroup <1) return;
		app.writeLog("RibbonAddin::createTab()::groupCount=" + cntGroup);
		for(int j = 0; j < cntGroup; j++){
			Element groupElement = (Element) groupList.get(j);
			if(groupElement == null) continue;
			createGroup(tab, groupElement);
		}
		return;
	}
	
	/**
	 * Appends a group to ribTab, then creates its child controls according to each child's element
	 * name. A group with only idMso is handed to createMsoGroup instead and gets no children and
	 * no tracking. Child element names that are not handled are logged and skipped.
	 */
	private void createGroup(RibbonTab ribTab, Element groupElement) {

		  String strIdCustom        = groupElement.attributeValue("id");
		  String strLabel           = groupElement.attributeValue("label");
		  String strIdMso           = groupElement.attributeValue("idMso");
		  String strGetLabel        = groupElement.attributeValue("getLabel");
		  String strGetVisible      = groupElement.attributeValue("getVisible");
		  String tag                 = groupElement.attributeValue("tag");
		  
		  if (tag == null) tag = "";
		  int controlId        = -1;
		  boolean isVisible    = true;
		  boolean isNormal =  false;
		  
		  if (strIdCustom == null && strIdMso != null) {
			  
		      isNormal = true;
		      // Visibility is always true here, because getVisible has not been evaluated for
		      // built-in groups.
		      createMsoGroup(ribTab, groupElement, isVisible);
		      return;
		      
		  }
		  if (strIdCustom != null && strIdMso == null) {

			  controlId = getRibbonControlId(strIdCustom, tag);
			  
		  }
		  if ((strLabel == null) && (strGetLabel != null))
		    {
		      strLabel = getValueByType(controlId, strGetLabel);
		    }
		  if (strGetVisible != null)
		    {
		      isVisible = getValueByType(controlId, strGetVisible).equalsIgnoreCase("false") ? false : isVisible;
		    }
		  RibbonGroups groups = ribTab.getGroups();
		  // Custom groups use the same 32512 value as tabs. A null result ends the group without
		  // building any children.
		  RibbonGroup group = groups.appendGroup(32512, strLabel);
		  if (group == null) return;
		  // isNormal is still false at this point, because the idMso-only case returned earlier,
		  // so every appended group is registered for refresh under its id.
		  if (isNormal == false) {
		    
			  addNodeMap("idCustom", strIdCustom, groupElement);
		      allNodeList.put(groupElement, Integer.valueOf(controlId));
		      allControlList.put(groupElement, group);
		      
		  }
		  group.setVisible(isVisible);
		  
		  // elements() returns only child elements, in document order, so text and comment nodes
		  // are skipped.
		  List btnList = groupElement.elements();
		  if (btnList == null) return;
		  int btnSize = btnList.size();
		  if (btnSize < 1) return;
		  RibbonControls controls = group.getControls();
		  app.writeLog("RibbonAddin::createGroup()::controlCount=" + btnSize);
		  for(int k = 0; k < btnSize; k++){
			Element btnElement = (Element) btnList.get(k);
			if(btnElement == null) continue;
			String btnName = btnElement.getName();
			if ("button".equals(btnName)) {

				// The last argument is the control type passed on to appendControl: 0 for plain
				// buttons and 2 for toggle buttons here, while createSplitButton passes its own
				// values.
				createButton(controls, btnElement, 0);
								
			}else if ("menu".equals(btnName)) {

				createMenu(controls, btnElement);
								
			}else if ("dynamicMenu".equals(btnName)) {

				createDynamicMenu(controls, btnElement);
								
			}else if ("splitButton".equals(btnName)) {

				createSplitButton(controls, btnElement);
								
			}else if ("toggleButton".equals(btnName)) {

				createToggleButton(controls, btnElement, 2);	
								
			}else if ("box".equals(btnName)) {
				
				createBox(controls, btnElement);
				
			}else if ("gallery".equals(btnName)) {

				createGallery(controls, btnElement);

			}else {
				
				app.writeLog("RibbonAddin::createGroup()::ignore <" + btnName +"> tag");
				
			}
		  }
		  return;
	}
	
	/**
	 * Registers the custom id and tag with the native side and returns the control id that later
	 * callback queries for this element must use. The value is returned without any check.
	 */
	private int getRibbonControlId(String strIdCustom, String tag)
	  {
		app.writeLog("RibbonAddin::getRibbonControlId()::COMAddInCreateRibbonControl(" + strIdCustom + "," + tag + ")");
		int controlId = COMAddInImpl.COMAddInCreateRibbonControl(strIdCustom, tag);
		app.writeLog("RibbonAddin::getRibbonControlId()::controlId=" + controlId);	
		return controlId;	
	  }
	
	/**
	 * Asks the add-in for the result of the callback named fn on the given control. A controlId of
	 * -1 returns an empty string without any native call, and a null result also becomes empty.
	 * For example, getValueByType(-1, "GetLabel") returns "", which callers treat as an empty
	 * label and as visible and enabled.
	 */
	private String getValueByType(int controlId, String fn)
	  {
		if (controlId == -1) return "";
		app.writeLog("RibbonAddin::getValueByType()::COMAddInGetValueByType(" + ribbonId + "," + controlId + "," + fn + ")");
		Object obj = COMAddInImpl.COMAddInGetValueByType(ribbonId, controlId, fn);
	    if (obj == null)
	    {
	      obj = "";
	    }
	    String value = obj.toString();
		app.writeLog("RibbonAddin::getValueByType()::valueByType=" + value);
	    return value;
	  }
	
	/**
	 * Adds a built-in group using the translated id. Names that translateGroupId does not know
	 * give -1, and then nothing is added.
	 */
	private void createMsoGroup(RibbonTab ribTab, Element paramElement, boolean isVisible)
	  {
	    String strIdMso = paramElement.attributeValue("idMso");
	    int msoGroupId = translateGroupId(strIdMso);
	    if (msoGroupId == -1) return;
	    RibbonGroups groups = ribTab.getGroups();
	    RibbonGroup group = groups.appendGroup(msoGroupId);
	    group.setVisible(isVisible);
	  }
	
	/**
	 * Maps an idMso group name to an id that depends on app.getAppType(). Only GroupFont combined
	 * with app type 0, 1 or 2 yields an id; every other name or type, including null, gives -1.
	 */
	private int translateGroupId(String strIdMso)
	  {
	    int id = -1;
	    int appType = app.getAppType();
	    if ("GroupFont".equals(strIdMso))
	    {
	      switch (appType)
	      {
	      case 0: 
	        id = 8202;
	        break;
	      case 1: 
	        id = 8199;
	        break;
	      case 2: 
	        id = 8249;
	        break;
	      }
	    }
	    else if ("".equals(strIdMso)) {
	      id = -1;
	    }
	    return id;
	  }
	
	/**
	 * Creates a button control, registers it for refresh and binds its onAction callback. Returns
	 * null for an idMso-only button or when appendControl fails; createSplitButton checks for that
	 * null. msoControlType is passed both to appendControl and to RibbonButtonAction.
	 */
	private RibbonControl createButton(RibbonControls controls, Element btnElement, int msoControlType)
	  {
	    String strIdCustom = btnElement.attributeValue("id");
	    String strLabel = btnElement.attributeValue("label");
	    String strIdMso = btnElement.attributeValue("idMso");
	    String strOnAction = btnElement.attributeValue("onAction");
	    String strImage = btnElement.attributeValue("image");
	    String strSize = btnElement.attributeValue("size");
	    String strKTip = btnElement.attributeValue("keytip");
	    String strDescription = btnElement.attributeValue("description");
	    String strImageMso = btnElement.attributeValue("imageMso");
	    String tag = btnElement.attributeValue("tag");
	    String strGetLabel = btnElement.attributeValue("getLabel");
	    String strGetVisible = btnElement.attributeValue("getVisible");
	    String strGetImage = btnElement.attributeValue("getImage");
	    String strGetEnabled = btnElement.attributeValue("getEnabled");
	    String strGetScreentip = btnElement.attributeValue("getScreentip");
	    if (tag == null) tag = "";
	    int controlId = -1;
	    boolean isVisible = true;
	    boolean isEnabled = true;
	    boolean isNormal = false;
	    boolean isGetImage = false;
	    if (strIdCustom == null && strIdMso != null) {
	      isNormal = true;
	      return null;
	    }
	    if (strIdCustom != null && strIdMso == null) {
	      controlId = getRibbonControlId(strIdCustom, tag);
	    }
	    if ((strLabel == null) && (strGetLabel != null))
	    {
	      strLabel = getValueByType(controlId, strGetLabel);
	    }
	    String valueByType;
	    if (strGetVisible != null)
	    {
	      valueByType = getValueByType(controlId, strGetVisible);
	      // The value is set outright here, but the rule matches the tab code: only "false", in
	      // any letter case, makes the control invisible.
	      isVisible = valueByType.equalsIgnoreCase("false") ? false : true;
	    }
	    if (strGetEnabled != null)
	    {
	      valueByType = getValueByType(controlId, strGetEnabled);
	      isEnabled = valueByType.equalsIgnoreCase("false") ? false : true;
	    }
	    String strRValue2;
	    if (strGetScreentip != null) {
	      strRValue2 = getValueByType(controlId, strGetScreentip);
	    }
	    // getImage is consulted only when neither image nor imageMso is given. isGetImage then
	    // tells loadControlImage that the value is already a file path.
	    if ((strImage == null) && (strImageMso == null) && (strGetImage != null)) {
	      strImage = getValueByType(controlId, strGetImage);
	      isGetImage = true;
	    }
	    app.writeLog("RibbonAddin::createButton()::id=" + strIdCustom);
	    app.writeLog("RibbonAddin::createButton()::label=" + strLabel);
	    // A fresh menu id is taken from CommandBars for each control.
	    RibbonControl control = controls.appendControl(bars.getMenuID(), msoControlType, strLabel);
	    if (control == null) return null;
	    if (!isNormal) {
	      addNodeMap("idCustom", strIdCustom, btnElement);
	      allNodeList.put(btnElement, Integer.valueOf(controlId));
	      allControlList.put(btnElement, control);
	    }
	    // Size comes from translateSize: "large" gives 1, and anything else, including a missing
	    // attribute, gives 0.
	    control.setSize(translateSize(strSize));
	    control.setVisible(isVisible);
	    control.setEnabled(isEnabled);
	    // The action holds the ribbonId, the native control id and the onAction callback name.
	    // Controls with controlId -1 still get an action object.
	    RibbonButtonAction act = new RibbonButtonAction(app, ribbonId, controlId, strOnAction, msoControlType);
	    control.setAction(bars.getActionID(), act);
	    control.setShowText(true);
	    // Image precedence works as follows. imageMso alone maps to a built-in icon. A non-empty
	    // image, static or from getImage, is loaded from a file only when imageMso is absent. When
	    // both image and imageMso are set, neither branch runs and the control gets no icon.
	    if ((strImage == null) && (strImageMso != null)) {
	      int msoImageId = translateImageId(strImageMso);
	      if (msoImageId != -1) control.setIcon(msoImageId);
	    }
	    else if ((strImage != null) && (!"".equals(strImage)) && (strImageMso == null)) {
	      loadControlImage(control, strImage, isGetImage);
	    }
	    return control;
	  }
	
	/**
	 * Resolves an image to a file and installs it as the control's icon. A getImage value is used
	 * directly as a path. A static image name is passed, with the loadImage callback name, to
	 * COMAddInLoadImage, which returns the path. A null path becomes "", and a path that does not
	 * exist leaves the control without an icon.
	 */
	private void loadControlImage(RibbonControl control, String paramString, boolean isGetImage)
	  {
	    app.writeLog("RibbonAddin::loadControlImage()::xmlImage=" + paramString);
	    app.writeLog("RibbonAddin::loadControlImage()::isGetImage=" + isGetImage);
	    
	    String imagePath = null;
	    if (isGetImage) {
	      imagePath = paramString;
	    }else {
	    	app.writeLog("RibbonAddin::loadControlImage()::COMAddInLoadImage(" + ribbonId + "," + loadImageAttribute + "," + paramString + ")");
	    	imagePath = COMAddInImpl.COMAddInLoadImage(ribbonId, loadImageAttribute, paramString);
		}
	    app.writeLog("RibbonAddin::loadControlImage()::imagePath=" + imagePath);
	    if (imagePath == null) imagePath = "";
	    File file = new File(imagePath);
	    if (file.exists()) {
	      String iconPath = checkImageFormat(file);
	      app.writeLog("RibbonAddin::loadControlImage()::iconPath=" + iconPath);
	      if (iconPath != null) {
	        // A new icon id is taken from CommandBars only when a usable file was produced.
	        int iconId = bars.getIconID();
	        control.setIcon(iconId, iconPath);
	      }
	      // checkImageFormat may have renamed the file, in which case nothing exists under the old
	      // path any more. The check avoids scheduling a file that is gone. For BMP and icon
	      // conversions the original is still there and is deleted when the JVM exits.
	      if (file.exists()) file.deleteOnExit();
	    }
	  }
	
	/**
	 * Maps a fixed set of imageMso names to built-in icon ids. Any other name, null included,
	 * yields -1, and callers then leave the icon unset.
	 */
	private int translateImageId(String strImageMso)
	  {
		app.writeLog("RibbonAddin::translateImageId(" + strImageMso + ")");
	    int id = -1;
	    if ("Bold".equals(strImageMso)) {
	      id = 182;
	    }else if ("Italic".equals(strImageMso)) {
	      id = 211;
	    }else if ("ServerConnection".equals(strImageMso)) {
	      id = 8508;
	    }else if ("Help".equals(strImageMso)) {
	      id = 4605;
	    }else if ("TableDesign".equals(strImageMso)) {
	      id = 5715;
	    }else if ("CreateReport".equals(strImageMso)) {
	      id = 8509;
	    }else if ("RecordsMoreRecordsMenu".equals(strImageMso)) {
	      id = 8510;
	    }else if ("FileSaveAs".equals(strImageMso)) {
	      id = 8511;
	    }else if ("".equals(strImageMso)) {
	      id = -1;
	    }
	    app.writeLog("RibbonAddin::translateImageId()::id=" + id);
	    return id;
	  }
	
	/**
	 * Appends a type-0 control whose text is the separator's title attribute. Separators get no
	 * native id and are not recorded in any map, so refreshes never touch them; updateDynamicMenu
	 * removes them only as part of its snapshot of old items.
	 */
	private void createMenuSeparator(RibbonControls controls, Element menuElement) {
		String strIdCustom = menuElement.attributeValue("id");
		String strTitle = menuElement.attributeValue("title");
		app.writeLog("RibbonAddin::createMenuSeparator()::id=" + strIdCustom);
	    app.writeLog("RibbonAddin::createMenuSeparator()::title=" + strTitle);
	    int val =  bars.getMenuID();
	    controls.appendControl(val, 0, strTitle);
	    return;
	}
	
	/**
	 * Builds a type-8 menu control from a menu element and fills it with buttons, separators and
	 * one more level of submenus through createMenu2. A menu with only idMso is skipped and no
	 * control is created. Other kinds of child element are logged and ignored.
	 */
	private void createMenu(RibbonControls controlsParent, Element muneElement) {
		
		String strIdCustom = muneElement.attributeValue("id");
		String strLabel = muneElement.attributeValue("label");
		String strIdMso = muneElement.attributeValue("idMso");
		String strSize = muneElement.attributeValue("size");
		String strImage = muneElement.attributeValue("image");
		String strImageMso = muneElement.attributeValue("imageMso");
		String tag = muneElement.attributeValue("tag");
		String strGetLabel = muneElement.attributeValue("getLabel");
		String strGetImage = muneElement.attributeValue("getImage");
		String strGetVisible = muneElement.attributeValue("getVisible");
		String strGetEnabled = muneElement.attributeValue("getEnabled");
		String valueByType = "";
	    if (tag == null) tag = "";
	    int controlId = -1;
	    boolean isVisible = true;
	    boolean isEnabled = true;
	    boolean isNormal = false;
	    boolean isGetImage = false;
	    if (strIdCustom == null && strIdMso != null) {
	      isNormal = true;
	      return;
	    }
	    if (strIdCustom != null && strIdMso == null) {
	      controlId = getRibbonControlId(strIdCustom, tag);
	    }
	    if ((strLabel == null) && (strGetLabel != null))
	    {
	    	strLabel = getValueByType(controlId, strGetLabel);
	    }
	    if (strGetVisible != null)
	    {
	    	valueByType = getValueByType(controlId, strGetVisible);
	    	isVisible = valueByType.equalsIgnoreCase("false") ? false : true;
	    }
	    if (strGetEnabled != null) {
	    	
	    	valueByType = getValueByType(controlId, strGetEnabled);
	    	isEnabled = valueByType.equalsIgnoreCase("false") ? false : true;
	    }
	    
	    if ((strImage == null) && (strImageMso == null) && (strGetImage != null)) {
	    	
	    	strImage = getValueByType(controlId, strGetImage);
	    	isGetImage = true;
	    
	    }
	    app.writeLog("RibbonAddin::createMenu()::id=" + strIdCustom);
	    app.writeLog("RibbonAddin::createMenu()::label=" + strLabel);
	    app.writeLog("RibbonAddin::createMenu()::size=" + strSize);
	    // Type 8 is also used for dynamic menus and galleries, so all three appear to the ribbon
	    // as the same control kind.
	    RibbonControl msoMenuButton = controlsParent.appendControl(bars.getMenuID(), 8, strLabel);
	    if (msoMenuButton == null) return;
	    if (!isNormal) {
	    	
	    	 addNodeMap("idCustom", strIdCustom, muneElement);
	    	 allNodeList.put(muneElement, Integer.valueOf(controlId));
	    	 allControlList.put(muneElement, msoMenuButton);
	    
	    }
	    msoMenuButton.setSize(translateSize(strSize));
	    msoMenuButton.setVisible(isVisible);
	    msoMenuButton.setEnabled(isEnabled);
	    msoMenuButton.setShowText(true);
	    
	    if ((strImage == null) && (strImageMso != null)) {
	      int msoId = translateImageId(strImageMso);
	      if (msoId != -1) msoMenuButton.setIcon(msoId);
	    
	    }else if ((strImage != null) && (!"".equals(strImage)) && (strImageMso == null)) {
	    	
	      loadControlImage(msoMenuButton, strImage, isGetImage);
	    
	    }
	    // hasContent is also true for whitespace-only text; in that case elements() below is empty
	    // and the loop adds nothing.
	    boolean hasContent = muneElement.hasContent();
	    if (!hasContent) return;
	    RibbonControls subControls = msoMenuButton.getControls();
	    List controlsList = muneElement.elements();
	    int size = controlsList.size();
	    app.writeLog("RibbonAddin::createMenu()::itemCount=" + size);
	    for (int i = 0; i < size; i++)
	    {
	      Element element = (Element) controlsList.get(i);
	      if (element == null) continue;
	      String elementName = element.getName();
	      if ("button".equals(elementName)) {
	        createButton(subControls, element, 0);
	      }else if ("menuSeparator".equals(elementName)) {
	    	  
	        createMenuSeparator(subControls, element);
	      
	      }else if ("menu".equals(elementName)) {
	        // createMenu2 handles only buttons and separators, so menus nest at most two levels
	        // below the group.
	        createMenu2(subControls, element);
	      }else {
	        app.writeLog("RibbonAddin::createMenu()::ignore <" + elementName +"> tag");
	      }
	    }
	    return;
	  }

	/**
	 * Follows the same steps as createMenu for a menu nested inside another menu, except that its
	 * children are limited to buttons and separators. A further menu element inside it is logged
	 * and ignored.
	 */
	private void createMenu2(RibbonControls controls, Element element)
	  {
	    String strIdCustom = element.attributeValue("id");
	    String strLabel = element.attributeValue("label");
	    String strIdMso = element.attributeValue("idMso");
	    String strSize = element.attributeValue("size");
	    String strImage = element.attributeValue("image");
	    String strImageMso = element.attributeValue("imageMso");
	    String tag = element.attributeValue("tag");
	    String strGetLabel = element.attributeValue("getLabel");
	    String strGetImage = element.attributeValue("getImage");
	    String strGetVisible = element.attributeValue("getVisible");
	    String strGetEnabled = element.attributeValue("getEnabled");
	    if (tag == null) tag = "";
	    int controlId = -1;
	    boolean isVisible = true;
	    boolean isEnabled = true;
	    boolean isNormal = false;
	    boolean isGetImage = false;
	    if (strIdCustom == null && strIdMso != null) {
	      isNormal = true;
	      return;
	    }
	    if (strIdCustom != null && strIdMso == null) {
	      controlId = getRibbonControlId(strIdCustom, tag);
	    }
	    
	    if ((strLabel == null) && (strGetLabel != null))
	    {
	      strLabel = getValueByType(controlId, strGetLabel);
	    }
	    String valueByType;
	    if (strGetVisible != null)
	    {
	      valueByType = getValueByType(controlId, strGetVisible);
	      isVisible = valueByType.equalsIgnoreCase("false") ? false : true;
	    }
	    if (strGetEnabled != null)
	    {
	      valueByType = getValueByType(controlId, strGetEnabled);
	      isEnabled = valueByType.equalsIgnoreCase("false") ? false : true;
	    }
	    if ((strImage == null) && (strImageMso == null) && (strGetImage != null)) {
	      strImage = getValueByType(controlId, strGetImage);
	      isGetImage = true;
	    }
	    app.writeLog("RibbonAddin::createMenu2()::id=" + strIdCustom);
	    app.writeLog("RibbonAddin::createMenu2()::label=" + strLabel);
	    app.writeLog("RibbonAddin::createMenu2()::size=" + strSize);
	    RibbonControl msoMenuButton = controls.appendControl(bars.getMenuID(), 8, strLabel);
	    if (msoMenuButton == null) return;
	    if (!isNormal) {
	      addNodeMap("idCustom", strIdCustom, element);
	      allNodeList.put(element, Integer.valueOf(controlId));
	      allControlList.put(element, msoMenuButton);
	    }
	    msoMenuButton.setSize(translateSize(strSize));
	    msoMenuButton.setVisible(isVisible);
	    msoMenuButton.setEnabled(isEnabled);
	    msoMenuButton.setShowText(true);
	    if ((strImage == null) && (strImageMso != null)) {
	      int msoId = translateImageId(strImageMso);
	      if (msoId != -1) msoMenuButton.setIcon(msoId);
	    }else if ((strImage != null) && (!"".equals(strImage)) && (strImageMso == null)) {
	      loadControlImage(msoMenuButton, strImage, isGetImage);
	    }
	    
	    if (!element.hasContent()) return;
	    RibbonControls subControls = msoMenuButton.getControls();
	    List subList = element.elements();
	    int subControlNum = subList.size();
	    app.writeLog("RibbonAddin::createMenu2()::itemCount=" + subControlNum);
	    for (int i = 0; i < subControlNum; i++)
	    {
	      Element child = (Element) subList.get(i);
	      if (child == null) continue;
	      String childName = child.getName();
	      if ("button".equals(childName)) {
	        createButton(subControls, child, 0);
	      }else if ("menuSeparator".equals(childName)) {
	      	createMenuSeparator(subControls, child);
	      }else {
	        app.writeLog("RibbonAddin::createMenu2()::ignore <" + childName +"> tag");
	      }
	    }
	    return;
	  }
	
	/**
	 * Creates a menu control whose items come from XML returned by the add-in's getContent
	 * callback, not from child elements. The returned string must parse into a document whose root
	 * is menu. Its button and separator children become items, and each button is also listed
	 * under this dynamicMenu element so updateDynamicMenu can replace them later.
	 */
	private void createDynamicMenu(RibbonControls controls, Element element) {
	    String strIdCustom = element.attributeValue("id");
	    String strLabel = element.attributeValue("label");
	    String strIdMso = element.attributeValue("idMso");
	    String strSize = element.attributeValue("size");
	    String strImage = element.attributeValue("image");
	    String strImageMso = element.attributeValue("imageMso");
	    String tag = element.attributeValue("tag");
	    String strGetLabel = element.attributeValue("getLabel");
	    String strGetImage = element.attributeValue("getImage");
	    String strGetVisible = element.attributeValue("getVisible");
	    String strGetEnabled = element.attributeValue("getEnabled");
	    String strGetContent = element.attributeValue("getContent");
	    String valueByType = "";
	    if (tag == null) tag = "";
	    int controlId = -1;
	    boolean isVisible = true;
	    boolean isEnabled = true;
	    boolean isNormal = false;
	    boolean isGetImage = false;
	    if (strIdCustom == null && strIdMso != null)
	    {
	      isNormal = true;
	      return;
	    }
	    if (strIdCustom != null && strIdMso == null) {
	      controlId = getRibbonControlId(strIdCustom, tag);
	    }
	    
	    if ((strLabel == null) && (strGetLabel != null))
	    {
	      strLabel = getValueByType(controlId, strGetLabel);
	    }
	    if ((strImage == null) && (strImageMso == null) && (strGetImage != null)) {
	      strImage = getValueByType(controlId, strGetImage);
	      isGetImage = true;
	    }
	    if (strGetVisible != null)
	    {
	      valueByType = getValueByType(controlId, strGetVisible);
	      isVisible = valueByType.equalsIgnoreCase("false") ? false : true;
	    }
	    if (strGetEnabled != null)
	    {
	      valueByType = getValueByType(controlId, strGetEnabled);
	      isEnabled = valueByType.equalsIgnoreCase("false") ? false : true;
	    }
	    if (strGetContent != null) {
	      // strGetContent is replaced by the callback's result, so from here on it holds XML text
	      // rather than a callback name. For example, a result of "<menu><button id="a"
	      // label="A"/></menu>" yields a single item labelled A.
	      strGetContent = getValueByType(controlId, strGetContent);
	    }
	    app.writeLog("RibbonAddin::createDynamicMenu()::id=" + strIdCustom);
	    app.writeLog("RibbonAddin::createDynamicMenu()::label=" + strLabel);
	    app.writeLog("RibbonAddin::createDynamicMenu()::getContent=" + strGetContent);
	    RibbonControl msoMenuButton = controls.appendControl(bars.getMenuID(), 8, strLabel);
	    if (msoMenuButton == null) return;
	    if (!isNormal) {
	      addNodeMap("idCustom", strIdCustom, element);
	      allNodeList.put(element, Integer.valueOf(controlId));
	      allControlList.put(element, msoMenuButton);
	    }
	    msoMenuButton.setSize(translateSize(strSize));
	    msoMenuButton.setVisible(isVisible);
	    msoMenuButton.setEnabled(isEnabled);
	    if ((strImage == null) && (strImageMso != null)) {
	      int msoId = translateImageId(strImageMso);
	      if (msoId != -1) msoMenuButton.setIcon(msoId);
	    }else if ((strImage != null) && (!"".equals(strImage)) && (strImageMso == null)) {
	      loadControlImage(msoMenuButton, strImage, isGetImage);
	    }
	    Element menuElement = null;
	    try {
	      // An empty callback result, which includes every query with controlId -1, leaves the
	      // menu without items. A parse failure is logged by the catch below and also leaves the
	      // menu empty.
	      if ("".equals(strGetContent)) return;
	      Document tempDocument = parseXml(strGetContent);
	      if (tempDocument == null) return;
	      menuElement = tempDocument.getRootElement();
	      if (menuElement == null) return;
	      String menuRootName = menuElement.getName();
	      app.writeLog("RibbonAddin::createDynamicMenu()::menuRootName=" + menuRootName);
	      if (menuRootName == null) return;
	      if (!"menu".equals(menuRootName)) {
	        app.writeLog("RibbonAddin::createDynamicMenu()::ignore <" + menuRootName +"> tag");
	        return;
	      }
	      if (!menuElement.hasContent()) return;
	    }catch (Exception e){
	      app.writeLog("RibbonAddin::createDynamicMenu()::Exception=" + e.getMessage());
	      ErrorLog.log(e);
	      return;
	    }
	    RibbonControls subControls = msoMenuButton.getControls();
	    List subList = menuElement.elements();
	    int subControlNum = subList.size();
	    app.writeLog("RibbonAddin::createDynamicMenu()::itemCount=" + subControlNum);
	    for (int i = 0; i < subControlNum; i++)
	    {
	      Element child = (Element) subList.get(i);
	      if (child == null) continue;
	      String childName = child.getName();
	      if ("button".equals(childName)) {
	        createButton(subControls, child, 0);
	        // The item is recorded under the dynamicMenu element from the ribbon XML, not under
	        // the parsed menu root, because updateDynamicMenu looks items up by that element.
	        addDynamicMenuMap(element, child);
	      }else if ("menuSeparator".equals(childName)) {
	        createMenuSeparator(subControls, child);
	      }else {
	        app.writeLog("RibbonAddin::createDynamicMenu()::ignore <" + childName +"> tag");
	      }
	    }
	    return;
	  }
	
	  /**
	   * Returns 1 only for the exact lowercase string "large"; "Large", "normal" and null all give
	   * 0.
	   */
	  private int translateSize(String paramString)
	  {
		  app.writeLog("RibbonAddin::translateSize(" + paramString + ")");
		  if ("large".equals(paramString)) return 1;
		  return 0;
	  }
	  
	  /**
	   * Builds a split button from exactly two child elements: a button or toggleButton first,
	   * then a menu. The head is created by createButton with type 10, or by createToggleButton
	   * with type 536870912. Its size is then overridden by the split element's own size, and the
	   * menu's items are added to the head's sub-controls. Any other shape creates nothing;
	   * children with other names are logged.
	   */
	  private void createSplitButton(RibbonControls controls, Element element)
	  {
	    String strIdCustom = element.attributeValue("id");
	    String strSize = element.attributeValue("size");
	    String tag = element.attributeValue("tag");
	    String strGetEnabled = element.attributeValue("getEnabled");
	    String strGetVisible = element.attributeValue("getVisible");
	    if (tag == null) tag = "";
	    app.writeLog("RibbonAddin::createSplitButton()::id=" + strIdCustom);
		app.writeLog("RibbonAddin::createSplitButton()::size=" + strSize);
		boolean hasContent = element.hasContent();
		if (!hasContent)     return;
		
	    List subList = element.elements();
	    int btnNum = subList.size();
	    app.writeLog("RibbonAddin::createSplitButton()::itemCount=" + btnNum);
	    // For example, a splitButton holding a button, a menu and a separator has three children
	    // and is dropped here without logging their names.
	    if (btnNum != 2) return;
	    Element btnElement = (Element) subList.get(0);
	    Element menuElement = (Element) subList.get(1);
	    if (("button".equals(btnElement.getName())) && ("menu".equals(menuElement.getName())))
	    {
	      RibbonControl splitButton = createButton(controls, btnElement, 10);
	      if (splitButton == null) return;
	      splitButton.setSize(translateSize(strSize));
	      RibbonControls moreControls = splitButton.getControls();
	      createSplitButtonMenu(moreControls, menuElement);
	      return;
	    }
	    if (("toggleButton".equals(btnElement.getName())) && ("menu".equals(menuElement.getName())))
	    {
	      RibbonControl toggleButton = createToggleButton(controls, btnElement, 536870912);
	      if (toggleButton == null) return;
	      toggleButton.setSize(translateSize(strSize));
	      RibbonControls moreControls = toggleButton.getControls();
	      createSplitButtonMenu(moreControls, menuElement);
	      return;
	    }
	    app.writeLog("RibbonAddin::createSplitButton()::ignore <" + btnElement.getName() + "> tag");
	    app.writeLog("RibbonAddin::createSplitButton()::ignore <" + menuElement.getName() + "> tag");
	  }
	  
	  /**
	   * Adds the menu's button and separator children directly to the head control's sub-controls.
	   * No control is created for the menu element itself, and other child kinds are skipped
	   * without a log entry.
	   */
	  private void createSplitButtonMenu(RibbonControls controls, Element element)
	  {
	    String strIdCustom = element.attributeValue("id");
	    String strLabel = element.attributeValue("label");
	    String tag = element.attributeValue("tag");
	    if (tag == null) tag = "";
	    
	    app.writeLog("RibbonAddin::createSplitButtonMenu()::id=" + strIdCustom);
	    app.writeLog("RibbonAddin::createSplitButtonMenu()::label=" + strLabel);
	    if (!element.hasContent()) return;
	    List subList = element.elements();
	    int subControlNum = subList.size();
	    app.writeLog("RibbonAddin::createSplitButtonMenu()::itemCount=" + subControlNum);
	    for (int i = 0; i < subControlNum; i++)
	    {
	      Element child = (Element) subList.get(i);
	      if (child == null) continue;
	      String childName = child.getName();
	      if ("button".equals(childName)) {
	        createButton(controls, child, 0);
	      }else if ("menuSeparator".equals(childName)) {
	    	createMenuSeparator(controls, child);
	      }
	    }
	    return;
	  }
	  
	  // builds one XPath step, prefixed with the alias when the document declares a namespace
	  private String getWrapNodeName(String paramString) {
		  if (hasNamespace) return "/" + namespaceAlias + ":" + paramString;
	      return  "/" + paramString;
	  }
	  
	  /**
	   * Parses an XML string with a SAX-based reader. The entity resolver answers every external
	   * entity or DTD reference with empty input, so nothing outside the string is read during
	   * parsing. Malformed input throws DocumentException to the caller: createUI turns it into
	   * false, while the dynamic menu code catches and logs it.
	   */
	  private Document parseXml(String text) throws DocumentException {
		  SAXReader reader = new SAXReader();
		  reader.setEntityResolver(new EntityResolver() {
			  public InputSource resolveEntity(String publicId, String systemId) {
				  return new InputSource(new StringReader(""));
			  }
		  });
		  return reader.read(new StringReader(text));
	  }
	  
	  /**
	   * Gives an image file an extension that matches its detected format, converting it where
	   * needed, and returns the new path or null. The image loader's type index decides the
	   * outcome. Indices 0, 1, 2 and 3 rename the file to .jpg, .jpeg, .gif and .png. Index 4
	   * writes a .jpg conversion beside the original, and 16 decodes an icon file and writes its
	   * first image as .png. Unknown indices return null. When the loader has no information,
	   * ImageIO is tried, and only a wbmp file is converted to .png.
	   */
	  private String checkImageFormat(File file) {
	    try
	    {
	      String fullPath = file.getPath();
	      ImageOptions info =  CachedImageLoader.getService().loadParams(fullPath);
	      if (info != null) {
	    	  int pictureType = info.getIndex();
	    	  
	    	  app.writeLog("RibbonAddin::checkImageFormat()::pictureType=" + pictureType);
	    	  
	          File imageFile = null;
	          // For example, a file at /tmp/img with index 0 is renamed to /tmp/img.jpg and that
	          // path is returned. The rename result is not checked, but a failed rename also fails
	          // the exists test below, which then returns null.
	          if (pictureType == 0) {
	        	  
	        	fullPath += ".jpg";
	        	imageFile = new File(fullPath);
	            file.renameTo(imageFile);
	            
	          }else if (pictureType == 1) {
	        	  
	            fullPath += ".jpeg";
	            imageFile = new File(fullPath);
	            file.renameTo(imageFile);
	            
	          }else if (pictureType == 3) {
	        	  
	            fullPath += ".png";
	            imageFile = new File(fullPath);
	            file.renameTo(imageFile);
	            
	          }else if (pictureType == 2) {
	        	  
	            fullPath += ".gif";
	            imageFile = new File(fullPath);
	            file.renameTo(imageFile);
	            
	          }else if (pictureType == 4) {
	        	  
	            String bmpPath = fullPath;
	            fullPath += ".jpg";
	            imageFile = new File(fullPath);
	            // In the BMP case the original file stays in place, so loadControlImage schedules
	            // it for deletion separately.
	            Utilities.bmpTojpg(bmpPath, fullPath);
	            
	          }else if (pictureType == 16) {
	        	  
	            List imageList = ICODecoder.read(file);
	            int width = -1;
	            if ((imageList != null) && (imageList.size() > 0)) {
	            	// width holds the number of decoded images, or -1 when the decoder returned
	            	// none; only the first image is written out.
	            	width = imageList.size();
	            }
	            if (width == -1) return null;
	            fullPath += ".png";
	            imageFile = new File(fullPath);
	            BufferedImage imageIcon = (BufferedImage) imageList.get(0);
	            if (imageIcon == null) return null;
	            ImageIO.write(imageIcon, "PNG", imageFile);
	            
	          }
	          // Each renamed or converted file that exists is scheduled for deletion when the JVM
	          // exits.
	          if ((imageFile == null) || (!imageFile.exists())) return null;
	          imageFile.deleteOnExit();
	          return fullPath;
	      }

	      // On this fallback path, the first ImageIO reader that accepts the stream determines the
	      // format name.
	      ImageInputStream stream = ImageIO.createImageInputStream(file);

	      Iterator iter = ImageIO.getImageReaders(stream);
	      if (!iter.hasNext()) return null;

	      ImageReader reader = (ImageReader) iter.next();

	      // The probe stream is closed here, and ImageIO.read below opens the file again on its
	      // own.
	      stream.close();

	      String formatName = reader.getFormatName();

	      if (formatName == null) return null;
	      // The format name is compared in lower case, so "WBMP" also matches. Any other format
	      // returns null and nothing is converted.
	      if (!"wbmp".equals(formatName.toLowerCase())) return null;
	      
	      fullPath = fullPath + ".png";
	      File fullFile = new File(fullPath);
	      
	      BufferedImage img = ImageIO.read(file);
	      
	      // If decoding returns null, no PNG is written, and the exists check below returns null.
	      if (img != null) {
	          ImageIO.write(img, "PNG", fullFile);
	      }  
	      if (!fullFile.exists()) return null;
	      fullFile.deleteOnExit();
	      return fullPath;
	        
	    }catch (Exception e) {
	    	
	    	// Any I/O or decoding failure is logged and yields null, which leaves the control
	    	// without an icon.
	    	app.writeLog("RibbonAddin::checkImageFormat()::Exception=" + e.getMessage());
	    	ErrorLog.log(e);
	    	
	    }
	    return null;
	  }
	  
	  /**
	   * Refreshes every tracked tab, group and control by running their callbacks again. The keys
	   * are copied into a separate list first, because updateControl can add to and remove from
	   * allNodeList while it runs when updateDynamicMenu replaces items; that would break an
	   * iterator over the live key set. Items created during this pass are not in the copy, so
	   * they are not refreshed a second time.
	   */
	  public void invalidate()
	  {
		  app.writeLog("RibbonAddin::invalidate()");
		  int size = allNodeList.size();
		  if (size <= 0) return;
		  Iterator iterator = allNodeList.keySet().iterator();
		  ArrayList updateList = new ArrayList(0);
		  while (iterator.hasNext()) {
			  Element element = (Element) iterator.next();
			  updateList.add(element);
		  }
		  size = updateList.size();
		  if (size > 0) {
			  updateControl(updateList);
		  }
	  }
	  
	  /**
	   * Refreshes only the elements registered under one custom id. An unknown id, or a call made
	   * before any control was registered, does nothing. The stored list itself is passed on, so
	   * all elements sharing that id are refreshed together.
	   */
	  public void invalidateControl(String id)
	  {
		  app.writeLog("RibbonAddin::invalidateControl(" + id + ")");
		  if (customNodeMap.size() <= 0) return;
		  boolean contain = customNodeMap.containsKey(id);
		  app.writeLog("RibbonAddin::invalidateControl()::contain=" + contain);
		  if (contain) {
			  ArrayList updateList = (ArrayList) customNodeMap.get(id);
			  if (updateList == null) return;
			  int size = updateList.size();
			  if (size > 0) updateControl(updateList);
		  }
	  }
	  
	  /**
	   * Queries the callbacks again for each element and applies the results to its existing UI
	   * object, choosing a branch by element name. Buttons and menus get label, enabled and
	   * visible; groups and tabs get label and visible; toggleButton also gets its pressed state;
	   * dynamicMenu is delegated. Elements no longer in allControlList, such as dynamic items
	   * purged earlier in the same pass, are skipped.
	   */
	  private void updateControl(ArrayList updateList)
	  {
	    int size = updateList.size();
	    
	    app.writeLog("RibbonAddin::updateControl()::size=" + size);
	    
	    for (int i = 0; i < size; i++)
	    {
	      Element element = (Element) updateList.get(i);
	      
	      boolean contain = allControlList.containsKey(element);
	      if (!contain) continue;
	      Object control = allControlList.get(element);
	      String elementName = element.getName();
	      if ("button".equals(elementName))
	      {
	        String strIdCustom = element.attributeValue("id");
	        String strLabel = element.attributeValue("label");
	        String strGetLabel = element.attributeValue("getLabel");
	        String strGetVisible = element.attributeValue("getVisible");
	        String strGetImage = element.attributeValue("getImage");
	        String strGetEnabled = element.attributeValue("getEnabled");
	        String strGetScreentip = element.attributeValue("getScreentip");
	        String valueByType;
	        boolean isVisible = true;
	        boolean isEnabled = true;
	        int controlId = -1;
	        // Without a recorded id, controlId stays -1 and every callback yields "". A
	        // callback-only label therefore becomes empty, and the control shows as visible and
	        // enabled.
	        if (allNodeList.containsKey(element)) controlId = ((Integer)allNodeList.get(element)).intValue();
	        if (strIdCustom != null) app.writeLog("RibbonAddin::updateControl()::id=" + strIdCustom);
	        if ((strLabel == null) && (strGetLabel != null)) {
	          strLabel = getValueByType(controlId, strGetLabel);
	        }
	        if (strGetVisible != null)
	        {
	          valueByType = getValueByType(controlId, strGetVisible);
	          isVisible = valueByType.equalsIgnoreCase("false") ? false : true;
	        }
	        if (strGetEnabled != null)
	        {
	          valueByType = getValueByType(controlId, strGetEnabled);
	          isEnabled = valueByType.equalsIgnoreCase("false") ? false : true;
	        }
	        if (strGetScreentip != null) {
	          strGetScreentip = getValueByType(controlId, strGetScreentip);
	        }
	        RibbonControl rContol = (RibbonControl) control;
	        // A static label attribute is written back unchanged, so only callback-driven values
	        // actually change on refresh.
	        rContol.setText(strLabel);
	        rContol.setEnabled(isEnabled);
	        rContol.setVisible(isVisible);
	        continue;
	      }
	      if ("menu".equals(elementName))
	      {
	        String strIdCustom = element.attributeValue("id");
	        String strLabel = element.attributeValue("label");
	        String strGetLabel = element.attributeValue("getLabel");
	        String strGetVisible = element.attributeValue("getVisible");
	        String strGetImage = element.attributeValue("getImage");
	        String strGetEnabled = element.attributeValue("getEnabled");
	        String strGetScreentip = element.attributeValue("getScreentip");
	        String valueByType;
	        boolean isVisible = true;
	        boolean isEnabled = true;
	        int controlId = -1;
	        if (allNodeList.containsKey(element)) controlId = ((Integer)allNodeList.get(element)).intValue();
	        if (strIdCustom != null)
	        {
	          app.writeLog("RibbonAddin::updateControl()::id=" + strIdCustom);
	        }
	        if ((strLabel == null) && (strGetLabel != null))
	        {
	          strLabel = getValueByType(controlId, strGetLabel);
	        }
	        if (strGetVisible != null)
	        {
	          valueByType = getValueByType(controlId, strGetVisible);
	          isVisible = valueByType.equalsIgnoreCase("false") ? false : true;
	        }
	        if (strGetEnabled != null)
	        {
	          valueByType = getValueByType(controlId, strGetEnabled);
	          isEnabled = valueByType.equalsIgnoreCase("false") ? false : true;
	        }
	        if (strGetScreentip != null) {
	          strGetScreentip = getValueByType(controlId, strGetScreentip);
	        }
	        RibbonControl rContol = (RibbonControl) control;
	        rContol.setText(strLabel);
	        rContol.setEnabled(isEnabled);
	        rContol.setVisible(isVisible);
	        continue;
	      }
	      if ("group".equals(elementName))
	      {
	        String strIdCustom = element.attributeValue("id");
	        String strLabel = element.attributeValue("label");
	        String strGetLabel = element.attributeValue("getLabel");
	        String strGetVisible = element.attributeValue("getVisible");
	        String valueByType;
	        boolean isVisible = true;
	        int controlId = -1;
	        if (allNodeList.containsKey(element)) controlId = ((Integer)allNodeList.get(element)).intValue();
	        if (strIdCustom != null)
	        {
	          app.writeLog("RibbonAddin::updateControl()::id=" + strIdCustom);
	        }
	        if ((strLabel == null) && (strGetLabel != null))
	        {
	          strLabel = getValueByType(controlId, strGetLabel);
	        }
	        if (strGetVisible != null)
	        {
	          valueByType = getValueByType(controlId, strGetVisible);
	          isVisible = valueByType.equalsIgnoreCase("false") ? false : true;
	        }
	        RibbonGroup rGroup = (RibbonGroup) control;
	        rGroup.setText(strLabel);
	        rGroup.setVisible(isVisible);
	        continue;
	      }
	      if ("tab".equals(elementName))
	      {
	        String strIdCustom = element.attributeValue("id");
	        String strLabel = element.attributeValue("label");
	        String strGetLabel = element.attributeValue("getLabel");
	        String strGetVisible = element.attributeValue("getVisible");
	        String valueByType;
	        boolean isVisible = true;
	        int controlId = -1;
	        if (allNodeList.containsKey(element)) controlId = ((Integer)allNodeList.get(element)).intValue();
	        if (strIdCustom != null)
	        {
	          app.writeLog("RibbonAddin::updateControl()::id=" + strIdCustom);
	        }
	        if ((strLabel == null) && (strGetLabel != null))
	        {
	          strLabel = getValueByType(controlId, strGetLabel);
	        }
	        if (strGetVisible != null)
	        {
	          valueByType = getValueByType(controlId, strGetVisible);
	          isVisible = valueByType.equalsIgnoreCase("false") ? false : true;
	        }
	        // Tab visibility is applied immediately here, whereas in createUI tabs wait until all
	        // of them are built.
	        RibbonTab rTab = (RibbonTab) control;
	        rTab.setText(strLabel);
	        rTab.setVisible(isVisible);
	        continue;
	      }
	      if ("dynamicMenu".equals(elementName))
	      {
	        // Dynamic menus need their own path because their items are rebuilt, not merely
	        // relabelled.
	        updateDynamicMenu(element, (RibbonControl) control);
	        continue;
	      }
	      if ("toggleButton".equals(elementName))
	      {
	        String strIdCustom = element.attributeValue("id");
	        String strLabel = element.attributeValue("label");
	        String strGetLabel = element.attributeValue("getLabel");
	        String strGetVisible = element.attributeValue("getVisible");
	        String strGetImage = element.attributeValue("getImage");
	        String strGetEnabled = element.attributeValue("getEnabled");
	        String strGetScreentip = element.attributeValue("getScreentip");
	        String strGetPressed = element.attributeValue("getPressed");
	        String valueByType;
	        boolean isVisible = true;
	        boolean isEnabled = true;
	        boolean isSelected = false;
	        int controlId = -1;
	        if (allNodeList.containsKey(element)) controlId = ((Integer)allNodeList.get(element)).intValue();
	        if (strIdCustom != null)
	        {
	          app.writeLog("RibbonAddin::updateControl()::id=" + strIdCustom);
	          app.writeLog("RibbonAddin::updateControl()::getPressed=" + strGetPressed);
	        }
	        if ((strLabel == null) && (strGetLabel != null))
	        {
	          strLabel = getValueByType(controlId, strGetLabel);
	        }
	        if (strGetVisible != null)
	        {
	          valueByType = getValueByType(controlId, strGetVisible);
	          isVisible = valueByType.equalsIgnoreCase("false") ? false : true;
	        }
	        if (strGetEnabled != null)
	        {
	          valueByType = getValueByType(controlId, strGetEnabled);
	          isEnabled = valueByType.equalsIgnoreCase("false") ? false : true;
	        }
	        if (strGetScreentip != null)
	        {
	          strGetScreentip = getValueByType(controlId, strGetScreentip);
	        }
	        // Only a case-insensitive "true" from getPressed selects the toggle. Any other answer,
	        // or a missing getPressed attribute, clears the selection.
	        if ((strGetPressed != null) && 
	          ("true".equalsIgnoreCase(getValueByType(controlId, strGetPressed))))
	        {
	          isSelected = true;
	        }
	        app.writeLog("RibbonAddin::updateControl()::isSelected=" + isSelected);
	        RibbonControl rContol = (RibbonControl) control;
	        rContol.setText(strLabel);
	        rContol.setEnabled(isEnabled);
	        rContol.setVisible(isVisible);
	        rContol.setSelected(isSelected);
	        continue;
	      }
	      // Any other element kind that has an id is logged with a note and otherwise left
	      // unchanged; one without an id is skipped without a log entry.
	      String strIdCustom = element.attributeValue("id");
	      if (strIdCustom == null) continue;
	      app.writeLog("RibbonAddin::updateControl()::id=" + strIdCustom + "::对象暂时不支持菜单项数据动态装载更新");
	    }
	  }
	  
	  /**
	   * Refreshes a dynamicMenu's own properties, then replaces its items with those from a fresh
	   * getContent result. The steps run in a fixed order: drop the old item elements from the
	   * maps, take a snapshot of the current child controls, append the new items, and only then
	   * delete the snapshot. Because of this order, new items never end up in the delete list.
	   */
	  private void updateDynamicMenu(Element menuElement, RibbonControl control) {

	    String strIdCustom = menuElement.attributeValue("id");
	    String strLabel = menuElement.attributeValue("label");
	    String strGetLabel = menuElement.attributeValue("getLabel");
	    String strGetImage = menuElement.attributeValue("getImage");
	    String strGetVisible = menuElement.attributeValue("getVisible");
	    String strGetEnabled = menuElement.attributeValue("getEnabled");
	    String strGetScreentip = menuElement.attributeValue("getScreentip");
	    String strGetContent = menuElement.attributeValue("getContent");
	    String valueByType;
	    boolean isVisible = true;
	    boolean isEnabled = true;
	    int controlId = -1;
	    app.writeLog("RibbonAddin::updateDynamicMenu()::id=" + strIdCustom);
	    if (allNodeList.containsKey(menuElement)) controlId = ((Integer)allNodeList.get(menuElement)).intValue();
	    if ((strLabel == null) && (strGetLabel != null)) {
	      strLabel = getValueByType(controlId, strGetLabel);
	    }
	    app.writeLog("RibbonAddin::updateDynamicMenu()::label=" + strLabel);
	    if (strGetVisible != null)
	    {
	      valueByType = getValueByType(controlId, strGetVisible);
	      isVisible = valueByType.equalsIgnoreCase("false") ? false : true;
	    }
	    if (strGetEnabled != null)
	    {
	      valueByType = getValueByType(controlId, strGetEnabled);
	      isEnabled = valueByType.equalsIgnoreCase("false") ? false : true;
	    }
	    if (strGetScreentip != null) {
	      strGetScreentip = getValueByType(controlId, strGetScreentip);
	    }
	    if (strGetContent != null) {
	      strGetContent = getValueByType(controlId, strGetContent);
	    }
	    app.writeLog("RibbonAddin::updateDynamicMenu()::getContent=" + strGetContent);
	    
	    control.setText(strLabel);
	    control.setVisible(isVisible);
	    control.setEnabled(isEnabled);
	    boolean treeMenuGroupBool = allDynamicMenuList.containsKey(menuElement);
	    app.writeLog("RibbonAddin::updateDynamicMenu()::allDynamicMenuList.contain=" + treeMenuGroupBool);
	    if (treeMenuGroupBool) {
	      Vector treeMenuGroup = (Vector) allDynamicMenuList.get(menuElement);
	      if ((treeMenuGroup != null) && (treeMenuGroup.size() > 0))
	      {
	        int groupLen = treeMenuGroup.size();
	        app.writeLog("RibbonAddin::updateDynamicMenu()::subNodeList.size=" + groupLen);
	        for (int h = 0; h < groupLen; h++) {
	          Element subNode = (Element) treeMenuGroup.get(h);
	          String strIdCustom2 = subNode.attributeValue("id");
	          if (strIdCustom2 != null) {
	            if (customNodeMap.containsKey(strIdCustom2)) {
	              // The whole id entry is removed, so any other element that shared this id also
	              // stops being reachable through invalidateControl.
	              customNodeMap.remove(strIdCustom2);
	              app.writeLog("RibbonAddin::updateDynamicMenu()::customNodeMap.remove=" + strIdCustom2);
	            }
	            if (allNodeList.containsKey(subNode))
	            {
	              allNodeList.remove(subNode);
	              app.writeLog("RibbonAddin::updateDynamicMenu()::allNodeList.remove(subNode)");
	            }
	            if (allControlList.containsKey(subNode))
	            {
	              allControlList.remove(subNode);
	              app.writeLog("RibbonAddin::updateDynamicMenu()::allControlList.remove(subNode)");
	            }
	          }
	        }
	      }
	      allDynamicMenuList.remove(menuElement);
	    }
	    RibbonControls controls = control.getControls();
	    // The snapshot must be taken before new items are appended, because the delete loop at the
	    // end works only on this array.
	    RibbonControl[] itemControls = controls.getAllControls();
	    app.writeLog("RibbonAddin::updateDynamicMenu()::itemControls.old.count=" + itemControls.length);
	    
	    Element menuElement2 = null;
	    try {
	      // Each early return below leaves the old items displayed, since the delete loop is never
	      // reached, while their map entries have already been removed.
	      if ("".equals(strGetContent)) return;
	      Document tempDocument = parseXml(strGetContent);
	      if (tempDocument == null) return;
	      menuElement2 = tempDocument.getRootElement();
	      if (menuElement2 == null) return;
	      String menuRootName = menuElement2.getName();
	      app.writeLog("RibbonAddin::updateDynamicMenu()::menuRootName=" + menuRootName);
	      if (menuRootName == null) return;
	      if (!"menu".equals(menuRootName)) {
	        app.writeLog("RibbonAddin::updateDynamicMenu()::ignore <" + menuRootName +"> tag");
	        return;
	      }
	      if (!menuElement2.hasContent()) return;
	    }catch (Exception e){
	      app.writeLog("RibbonAddin::updateDynamicMenu()::Exception=" + e.getMessage());
	      ErrorLog.log(e);
	      return;
	    }
	    List subList = menuElement2.elements();
	    int subControlNum = subList.size();
	    app.writeLog("RibbonAddin::updateDynamicMenu()::itemCount=" + subControlNum);
	    for (int i = 0; i < subControlNum; i++)
	    {
	      Element child = (Element) subList.get(i);
	      if (child == null) continue;
	      String childName = child.getName();
	      if ("button".equals(childName)) {
	        createButton(controls, child, 0);
	        // Each new button is registered by createButton and listed again under the same
	        // dynamicMenu element, ready for the next replacement.
	        addDynamicMenuMap(menuElement, child);
	      }else if ("menuSeparator".equals(childName)) {
	        createMenuSeparator(controls, child);
	      }else {
	        app.writeLog("RibbonAddin::updateDynamicMenu()::ignore <" + childName +"> tag");
	      }
	    }
	    
	    // Only controls that existed before this call are deleted; the logged counts before and
	    // after show the menu's size change.
	    for (int i = 0; i < itemControls.length; i++)
	    {
	      if (itemControls[i] == null) continue;
	      app.writeLog("RibbonAddin::updateDynamicMenu()::RibbonControl.delete=" + itemControls[i].getText());
	      itemControls[i].delete();
	    }
	    
	    RibbonControl[] itemControls2 = control.getControls().getAllControls();
	    app.writeLog("RibbonAddin::updateDynamicMenu()::itemControls.new.count=" + itemControls2.length);
	  }


	  
	  /**
	   * Appends domNode to the list kept for id in customNodeMap, creating the list on first use.
	   * Only the getType "idCustom" records anything. For example, two buttons with id "b1"
	   * produce one entry, "b1" mapped to [first, second], and invalidateControl("b1") refreshes
	   * both of them.
	   */
	  private void addNodeMap(String getType, String id, Element domNode)
	  {
	    if ("idCustom".equals(getType)) {
	    	
	      boolean contain = customNodeMap.containsKey(id);
	      if (!contain) {
	    	  
	        ArrayList alist = new ArrayList(0);
	        alist.add(domNode);
	        customNodeMap.put(id, alist);
	      
	      }else {
	    	  
	        ArrayList alist = (ArrayList) customNodeMap.get(id);
	        if (alist != null) {
	        	
	          alist.add(domNode);
	        
	        }else {
	        	
	          // A key that maps to null is replaced with a fresh one-element list.
	          ArrayList nalist = new ArrayList(0);
	          nalist.add(domNode);
	          customNodeMap.remove(id);
	          customNodeMap.put(id, nalist);
	        }
	      }
	    }
	    else if ("idMso".equals(getType)) {
	      // built-in (idMso) nodes are not tracked
	    }
	  }
	  
	  /**
	   * Adds treeMenuItem to the Vector kept for the dynamicMenu element treeMenuGroup, creating
	   * the Vector or replacing a null one as addNodeMap does, then logs the item ids of every
	   * dynamicMenu.
	   */
	  private void addDynamicMenuMap(Element treeMenuGroup, Element treeMenuItem)
	  {
	    Vector vlist = null;
	    boolean treeMenu = allDynamicMenuList.containsKey(treeMenuGroup);
	    if (!treeMenu) {
	      vlist = new Vector(0);
	      vlist.add(treeMenuItem);
	      allDynamicMenuList.put(treeMenuGroup, vlist);
	    }else {

	      vlist = (Vector) allDynamicMenuList.get(treeMenuGroup);
	      if (vlist != null)
	      {
	        vlist.add(treeMenuItem);
	      }else {
	    	  
	        Vector nvlist = new Vector(0);
	        nvlist.add(treeMenuItem);
	        allDynamicMenuList.remove(treeMenuGroup);
	        allDynamicMenuList.put(treeMenuGroup, nvlist);
	      
	      }
	    }
	    
	    // Each log line lists ids as a string ending in a comma, with "null" for items lacking an
	    // id, for example [dm1]={a,b,}.
	    Iterator iterator = allDynamicMenuList.keySet().iterator();
	    while (iterator.hasNext())
	    {
	      Element cTreeMenuGroup = (Element) iterator.next();
	      
	      String cGroupId = cTreeMenuGroup.attributeValue("id");
	      cGroupId = cGroupId == null ? "null" : cGroupId;
	      Vector cTreeMenuItem = (Vector) allDynamicMenuList.get(cTreeMenuGroup);
	      String cTreeMenuItems = "";
	      if (cTreeMenuItem != null) {
	    	  
	        for (int i = 0; i < cTreeMenuItem.size(); i++) {
	        	
	          Element cElement = (Element) cTreeMenuItem.get(i);
	          String cId = cElement.attributeValue("id");
	          cId = cId == null ? "null" : cId;
	          cTreeMenuItems = cTreeMenuItems + cId + ",";
	        
	        }
	      
	      }
	      app.writeLog("RibbonAddin::addDynamicMenuMap()::allDynamicMenuList::[" + cGroupId + "]={" + cTreeMenuItems + "}");
	    }
	  }
	  
	  /**
	   * Removes this add-in's tabs from the ribbon and releases all tracking maps. The maps are
	   * set to null afterwards, so invalidate, invalidateControl or a second delete on the same
	   * instance would throw NullPointerException; the instance must be discarded after this call.
	   */
	  public void delete()
	  {
		  app.writeLog("RibbonAddin::delete()");
		  int length = customTabList.size();
		  if (length > 0) {
		      for (int i = 0; i < length; i++)
		      {
		        RibbonTab t = (RibbonTab) customTabList.get(i);
		        t.reset();
		        t.delete();
		      }
	      
		  }
		  customTabList.clear();
		  customNodeMap.clear();
		  allControlList.clear();
		  allNodeList.clear();
		  allDynamicMenuList.clear();
		  customTabList = null;
		  customNodeMap = null;
		  allControlList = null;
		  allNodeList = null;
		  allDynamicMenuList = null;
	  }
	  
	  /**
	   * A box creates no control of its own: its button, menu and gallery children are appended
	   * straight into the enclosing group's controls. A custom id still triggers a native control
	   * id request, and a box with only idMso is skipped together with its children.
	   */
	  private void createBox(RibbonControls controls, Element element)
	  {
	    String strIdCustom = element.attributeValue("id");
	    String strIdMso = element.attributeValue("idMso");
	    String strBoxStyle = element.attributeValue("boxStyle");
	    String strVisible = element.attributeValue("visible");
	    String tag = element.attributeValue("tag");
	    if (tag == null) tag = "";
	    int controlId = -1;
	    int isVisible = 1;
	    boolean isNormal = false;
	    if (strIdCustom == null && strIdMso != null) {
	      isNormal = true;
	      return;
	    }
	    if (strIdCustom != null && strIdMso == null) {
	      controlId = getRibbonControlId(strIdCustom, tag);
	    }
	    if (strVisible != null) {
	      isVisible = strVisible.equalsIgnoreCase("false") ? 0 : 1;
	    }
	    boolean hasContent = element.hasContent();
	    if (!hasContent) return;
	    List subList = element.elements();
	    int btnNum = subList.size();
	    app.writeLog("JsRibbonAddin::createBox()::id=" + strIdCustom);
	    app.writeLog("JsRibbonAddin::createBox()::boxStyle=" + strBoxStyle);
	    app.writeLog("JsRibbonAddin::createBox()::itemCount=" + btnNum);
	    for (int i = 0; i < btnNum; i++)
	    {
	      Element child = (Element) subList.get(i);
	      if (child == null) continue;
	      String childName = child.getName();
	      if ("button".equals(childName)) {
	        createButton(controls, child, 0);
	      }else if ("menu".equals(childName)) {
	        createMenu(controls, child);
	      }else if ("gallery".equals(childName)) {
	        createGallery(controls, child);
	      }else {
	        app.writeLog("JsRibbonAddin::createBox()::ignore <" + childName + "> tag");
	      }
	    }
	  }
	  
	  /**
	   * Builds a gallery as a type-8 control, like a menu, with button and separator children. The
	   * same label, visibility, enabled and image rules as in createButton apply, and a gallery
	   * with only idMso is skipped.
	   */
	  private void createGallery(RibbonControls controlsParent, Element galleryElement)
	  {
	    String strIdCustom = galleryElement.attributeValue("id");
	    String strLabel = galleryElement.attributeValue("label");
	    String strIdMso = galleryElement.attributeValue("idMso");
	    String strSize = galleryElement.attributeValue("size");
	    String strSuperTip = galleryElement.attributeValue("supertip");
	    String strImage = galleryElement.attributeValue("image");
	    String strImageMso = galleryElement.attributeValue("imageMso");
	    String tag = galleryElement.attributeValue("tag");
	    String strGetLabel = galleryElement.attributeValue("getLabel");
	    String strGetImage = galleryElement.attributeValue("getImage");
	    String strGetVisible = galleryElement.attributeValue("getVisible");
	    String strGetEnabled = galleryElement.attributeValue("getEnabled");
	    String valueByType = "";
	    if (tag == null) tag = "";
	    int controlId = -1;
	    boolean isVisible = true;
	    boolean isEnabled = true;
	    boolean isNormal = false;
	    boolean isGetImage = false;
	    if (strIdCustom == null && strIdMso != null) {
	      
	    	isNormal = true;
	    	return;
	    
	    }
	    
	    if (strIdCustom != null && strIdMso == null) {
	      controlId = getRibbonControlId(strIdCustom, tag);
	    }
	    if ((strLabel == null) && (strGetLabel != null))
	    {
	      strLabel = getValueByType(controlId, strGetLabel);
	    }
	    String v;
	    if (strGetVisible != null)
	    {
	      v = getValueByType(controlId, strGetVisible);
	      isVisible = v.equalsIgnoreCase("false") ? false : true;
	    }
	    if (strGetEnabled != null)
	    {
	      v = getValueByType(controlId, strGetEnabled);
	      isEnabled = v.equalsIgnoreCase("false") ? false : true;
	    }
	    if ((strImage == null) && (strImageMso == null) && (strGetImage != null))
	    {
	      strImage = getValueByType(controlId, strGetImage);
	      isGetImage = true;
	    }
	    app.writeLog("RibbonAddin::createGallery()::id=" + strIdCustom);
	    app.writeLog("RibbonAddin::createGallery()::label=" + strLabel);
	    app.writeLog("RibbonAddin::createGallery()::size=" + strSize);
	    RibbonControl gallery = controlsParent.appendControl(bars.getMenuID(), 8, strLabel);
	    if (gallery == null) return;
	    if (!isNormal) {
	      addNodeMap("idCustom", strIdCustom, galleryElement);
	      allNodeList.put(galleryElement, Integer.valueOf(controlId));
	      allControlList.put(galleryElement, gallery);
	    }
	    gallery.setSize(translateSize(strSize));
	    gallery.setVisible(isVisible);
	    gallery.setEnabled(isEnabled);
	    gallery.setShowText(true);
	    if ((strImage == null) && (strImageMso != null)) {
	      int msoId = translateImageId(strImageMso);
	      if (msoId != -1) gallery.setIcon(msoId);
	    }else if ((strImage != null) && (!"".equals(strImage)) && (strImageMso == null)) {
	      loadControlImage(gallery, strImage, isGetImage);
	    }
	    
	    boolean hasContent = galleryElement.hasContent();
	    if (!hasContent) return;
	    RibbonControls subControls = gallery.getControls();
	    List subList = galleryElement.elements();
	    int subControlNum = subList.size();
	    app.writeLog("RibbonAddin::createGallery()::itemCount=" + subControlNum);
	    for (int i = 0; i < subControlNum; i++)
	    {
	      Element child = (Element) subList.get(i);
	      if (child == null) continue;
	      String childName = child.getName();
	      if ("button".equals(childName)) {
	        createButton(subControls, child, 0);
	      }else if ("menuSeparator".equals(childName)) {
	    	  createMenuSeparator(subControls, child);
	      }else {
	    	  app.writeLog("RibbonAddin::createGallery()::ignore <" + childName + "> tag");
	      }
	    }
	    return;
	  }
	  
	  /**
	   * Creates a toggle control of the given type, binds its onAction as createButton does, and
	   * sets its initial pressed state from getPressed. Returns null for an idMso-only element or
	   * a failed append; createSplitButton checks for that null.
	   */
	  private RibbonControl createToggleButton(RibbonControls controls, Element element, int msoControlType)
	  {
	    String strIdCustom = element.attributeValue("id");
	    String strLabel = element.attributeValue("label");
	    String strIdMso = element.attributeValue("idMso");
	    String strOnAction = element.attributeValue("onAction");
	    String strImage = element.attributeValue("image");
	    String strSize = element.attributeValue("size");
	    String strKTip = element.attributeValue("keytip");
	    String strDescription = element.attributeValue("description");
	    String strImageMso = element.attributeValue("imageMso");
	    String tag = element.attributeValue("tag");
	    String strGetLabel = element.attributeValue("getLabel");
	    String strGetVisible = element.attributeValue("getVisible");
	    String strGetImage = element.attributeValue("getImage");
	    String strGetEnabled = element.attributeValue("getEnabled");
	    String strGetScreentip = element.attributeValue("getScreentip");
	    String strGetDescription = element.attributeValue("getDescription");
	    String strGetSupertip = element.attributeValue("getSupertip");
	    String strGetPressed = element.attributeValue("getPressed");
	    
	    app.writeLog("RibbonAddin::createToggleButton()::getPressed=" + strGetPressed);
	    if (tag == null) tag = "";
	    int controlId = -1;
	    boolean isVisible = true;
	    boolean isEnabled = true;
	    boolean isNormal = false;
	    boolean isSelected = false;
	    boolean isGetImage = false;
	    if (strIdCustom == null && strIdMso != null)
	    {
	      isNormal = true;
	      return null;
	    }
	    if (strIdCustom != null && strIdMso == null) {
	      controlId = getRibbonControlId(strIdCustom, tag);
	    }
	    if ((strLabel == null) && (strGetLabel != null))
	    {
	      strLabel = getValueByType(controlId, strGetLabel);
	    }
	    String valueByType;
	    if (strGetVisible != null)
	    {
	      valueByType = getValueByType(controlId, strGetVisible);
	      isVisible = valueByType.equalsIgnoreCase("false") ? false : true;
	    }
	    if (strGetEnabled != null)
	    {
	      valueByType = getValueByType(controlId, strGetEnabled);
	      isEnabled = valueByType.equalsIgnoreCase("false") ? false : true;
	    }
	    if (strGetPressed != null)
	    {
	      valueByType = getValueByType(controlId, strGetPressed);
	      // Only "true", in any letter case, starts the toggle in the pressed state.
	      isSelected = valueByType.equalsIgnoreCase("true") ? true : false;
	    }
	    String strRValue1;
	    if (strGetScreentip != null) {
	      strRValue1 = getValueByType(controlId, strGetScreentip);
	    }
	    if ((strImage == null) && (strImageMso == null) && (strGetImage != null))
	    {
	      strImage = getValueByType(controlId, strGetImage);
	      isGetImage = true;
	    }
	    app.writeLog("RibbonAddin::createToggleButton()::id=" + strIdCustom);
	    app.writeLog("RibbonAddin::createToggleButton()::label=" + strLabel);
	    app.writeLog("RibbonAddin::createToggleButton()::isSelected=" + isSelected);
	    RibbonControl control = controls.appendControl(bars.getMenuID(), msoControlType, strLabel);
	    if (control == null) return null;
	    if (!isNormal) {
	      addNodeMap("idCustom", strIdCustom, element);
	      allNodeList.put(element, Integer.valueOf(controlId));
	      allControlList.put(element, control);
	    }
	    control.setSize(translateSize(strSize));
	    control.setVisible(isVisible);
	    control.setEnabled(isEnabled);
	    // The action also receives msoControlType, so a toggle created as a split-button head
	    // passes the split type rather than 2.
	    RibbonButtonAction act = new RibbonButtonAction(app, ribbonId, controlId, strOnAction, msoControlType);
	    control.setAction(bars.getActionID(), act);
	    control.setShowText(true);
	    control.setSelected(isSelected);
	    if ((strImage == null) && (strImageMso != null)) {
	      int msoId = translateImageId(strImageMso);
	      if (msoId != -1) control.setIcon(msoId);
	    }else if ((strImage != null) && (!"".equals(strImage)) && (strImageMso == null)) {
	    	
	      loadControlImage(control, strImage, isGetImage);
	    
	    }
	    return control;
	  }
	  
	  private void test() {
		    try{
		    	ribbonId = 0;
		    	File file = new File("C:\\my_tools\\COM加载项\\Ribbon.xml");
		    	byte[] bytes = new byte[(int) file.length()];
		    	
		    	FileInputStream in = new FileInputStream(file);
		    	in.read(bytes);
		    	xml = new String(bytes,"UTF-8");
		    	int index = xml.trim().indexOf("<?xml");
		    	xml = xml.substring(index);
		    	in.close();
		    }catch(Exception e){
		    	e.printStackTrace();
		    }
	  }
	
}
