/*
 * Reads a customUI XML file with dom4j and turns its ribbon markup into tabs, groups and buttons
 * on the application's ribbon view. createUI checks the file and root element, builds XPath
 * strings that depend on whether the root declares a namespace, then hands each tab to createTab.
 * createTab adds the tab and passes groups to createGroup, and createGroup builds button children
 * through createButton and logs other child elements as ignored. The XPath fields and hasNamespace
 * are set only in createUI and read by the later steps, so createUI must run first. Tabs created
 * in a run are collected in customTabList.
 */
package vba.office.ribbon;

import emo.doors.Document2;
import emo.system.ErrorLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

import vba.office.AbstractApplication;
import vba.office.CommandBars;

import nativeimpl.COMAddInImpl;

public class ParseCustomUI {
    private AbstractApplication app;
    private Document2 binder;
    private File path;
    private Document document;
    private CommandBars bars;
    /**
     * Raw list of tab nodes matched by the last createUI run.
     */
    private List tabList;
    /**
     * Absolute XPath strings built in createUI, each extending its parent; without a namespace,
     * tabNodePath is /customUI/ribbon/tabs/tab.
     */
    private String customUINodePath;
    private String ribbonNodePath;
    private String commandsNodePath;
    private String tabsNodePath;
    private String tabNodePath;
    private String groupNodePath;
    /**
     * Root callback attribute values captured in createUI; null when the attribute is absent.
     */
    private String onLoadAttribute;
    private String loadImageAttribute;
    /**
     * Set when the root declares any namespace; getWrapNodeName then prefixes every path step with
     * namespaceAlias.
     */
    private boolean hasNamespace;//是否有命名空间
    /**
     * Prefix bound to the root's namespace URI, because an unprefixed XPath 1.0 step matches only
     * elements in no namespace and would miss namespaced customUI markup.
     */
    private String namespaceAlias = "yozoAlias";
    /**
     * Tabs appended by createTab during this run, handed out by getCustomTabList.
     */
    private ArrayList customTabList;//记录这次产生的选项卡

    /**
     * The casts throw ClassCastException if the arguments are not an AbstractApplication and a
     * Document2; the CommandBars are fetched once and reused for menu, action and icon ids.
     */
    public ParseCustomUI(Object application, Object document, File path) {
        this.app = (AbstractApplication) application;
        this.binder = (Document2) document;
        this.path = path;
        bars = app.getCommandBars();
        hasNamespace = false;
        customTabList = new ArrayList(0);
    }

    /**
     * Returns true only when the file parses, the root is customUI, ribbon and tabs exist and at
     * least one tab node is found; any exception is logged and yields false. Tabs appended before
     * a failure stay on the ribbon.
     */
    public boolean createUI() {

        try {
            app.writeLog("ParseCustomUI::createUI()");
            boolean dispatch = SwingUtilities.isEventDispatchThread();
            app.writeLog("ParseCustomUI::createUI()::isEventDispatchThread=" + dispatch);
            // A missing path or a directory fails before any parsing.
            if (path == null || !path.exists() || !path.isFile()) {
                return false;
            }

            SAXReader sax = new SAXReader();
            // external entities are never needed in customUI markup
            sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
            sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            document = sax.read(path);

            if (document == null) {
                return false;
            }

            Element rootElement = document.getRootElement();
            if (rootElement == null) {
                return false;
            }

            String rootNodeName = rootElement.getName();

            if (rootNodeName != null) {
                // A root with another name is logged and cleared, so the check below falls to the
                // else branch and returns false.
                if (!"customUI".equals(rootNodeName)) {
                    app.writeLog("ParseCustomUI::createUI()::ignore <" + rootNodeName + "> tag");
                    rootNodeName = null;
                }
            }

            if (rootNodeName != null && "customUI".equals(rootNodeName)) {
                onLoadAttribute = rootElement.attributeValue("onLoad");
                loadImageAttribute = rootElement.attributeValue("loadImage");

                // declaredNamespaces lists only namespaces declared on the root itself; any such
                // declaration maps the alias to the root's own URI, giving paths such as
                // /yozoAlias:customUI/yozoAlias:ribbon.
                List list = rootElement.declaredNamespaces();
                if (list.size() > 0) {
                    hasNamespace = true;
                    String uri = rootElement.getNamespaceURI();
                    rootElement.addNamespace(namespaceAlias, uri);
                }

                // Built after hasNamespace is settled, since getWrapNodeName reads it.
                customUINodePath = getWrapNodeName("customUI");
                ribbonNodePath = customUINodePath + getWrapNodeName("ribbon");
                commandsNodePath = customUINodePath + getWrapNodeName("commands");
                tabsNodePath = ribbonNodePath + getWrapNodeName("tabs");
                tabNodePath = tabsNodePath + getWrapNodeName("tab");
                groupNodePath = tabNodePath + getWrapNodeName("group");

                // A commands section is only logged; none of its content is applied.
                Node commandsNodes = document.selectSingleNode(commandsNodePath);
                if (commandsNodes != null) {
                    app.writeLog("ParseCustomUI::createUI()::ignore <" + commandsNodes.getName() + "> tag");
                }

                Node ribbonNode = document.selectSingleNode(ribbonNodePath);
                if (ribbonNode == null) {
                    return false;
                }

                Node tabsNodes = document.selectSingleNode(tabsNodePath);
                if (tabsNodes == null) {
                    return false;
                }
                // No matching tab means nothing to build and the method returns false.
                tabList = document.selectNodes(tabNodePath);
                if (tabList != null && tabList.size() >= 1) {
                    int tabCount = tabList.size();
                    for (int i = 0; i < tabCount; i++) {
                        Element tab = (Element) tabList.get(i);

                        if (tab != null) {
                            createTab(tab);
                        }
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }

        } catch (Exception e) {
            ErrorLog.log(e);
            return false;
        }

        return true;
    }

    /**
     * A tab with an id, or with neither id nor idMso, becomes a new custom tab with its label; a
     * tab with only idMso returns at once and changes nothing.
     */
    private void createTab(Element tab) {
        String id = tab.attributeValue("id");
        String label = tab.attributeValue("label");
        String idMso = tab.attributeValue("idMso");
        tab.attributeValue("insertBeforeMso");
        tab.attributeValue("insertAfterMso");
        String tag = tab.attributeValue("tag");

        boolean visible = true;
        if (tag == null) {
            tag = "";
        }

        RibbonTabs tabs = null;
        RibbonTab ribbonTab = null;
        // When id is present, idMso is ignored.
        if (id != null || (id == null && idMso == null)) {
            tabs = app.getRibbonView().getTabs();
            ribbonTab = tabs.appendTab(32512, label);
            if (ribbonTab != null) {
                customTabList.add(ribbonTab);
            }
        } else if (id == null && idMso != null) {
            return;
        }
        ribbonTab.setVisible(visible);

        List groupList = document.selectNodes(groupNodePath);
        if (groupList != null && groupList.size() >= 1) {
            int groupCount = groupList.size();
            app.writeLog("ParseCustomUI::createTab()::groupCount=" + groupCount);
            for (int i = 0; i < groupCount; i++) {
                Element group = (Element) groupList.get(i);

                if (group != null) {
                    createGroup(ribbonTab, group);
                }
            }
        }
    }

    /**
     * Uses the same id and idMso rule as createTab, except that an idMso-only group goes to
     * createMsoGroup. A custom group's direct child elements are then read in document order, and
     * only button elements produce controls.
     */
    private void createGroup(RibbonTab ribbonTab, Element group) {
        String id = group.attributeValue("id");
        String label = group.attributeValue("label");
        String idMso = group.attributeValue("idMso");
        String tag = group.attributeValue("tag");

        if (tag == null) {
            tag = "";
        }

        boolean visible = true;
        RibbonGroups groups = null;
        RibbonGroup ribbonGroup = null;
        if (id != null || (id == null && idMso == null)) {
            groups = ribbonTab.getGroups();
            ribbonGroup = groups.appendGroup(32512, label);
        } else if (id == null && idMso != null) {
            int ignore = 1;
            createMsoGroup(ribbonTab, group, visible);
            return;
        }

        // appendGroup may return null, in which case the group's children are skipped.
        if (ribbonGroup == null) {
            return;
        }

        ribbonGroup.setVisible(visible);

        List controlList = group.elements();
        if (controlList != null && controlList.size() >= 1) {
            RibbonControls controls = ribbonGroup.getControls();
            int controlCount = controlList.size();
            app.writeLog("ParseCustomUI::createGroup()::controlCount=" + controlCount);
            for (int i = 0; i < controlCount; i++) {
                Element control = (Element) controlList.get(i);
                if (control != null) {
                    String controlName = control.getName();
                    if ("button".equals(controlName)) {
                        // Group buttons are created with control type 0.
                        createButton(controls, control, 0);
                    } else if ("menu".equals(controlName)) {
                        app.writeLog("ParseCustomUI::createGroup()::ignore <" + controlName + "> tag");
                    } else if ("dynamicMenu".equals(controlName)) {
                        app.writeLog("ParseCustomUI::createGroup()::ignore <" + controlName + "> tag");
                    } else if ("splitButton".equals(controlName)) {
                        app.writeLog("ParseCustomUI::createGroup()::ignore <" + controlName + "> tag");
                    } else if ("separator".equals(controlName)) {
                        app.writeLog("ParseCustomUI::createGroup()::ignore <" + controlName + "> tag");
                    } else {
                        app.writeLog("ParseCustomUI::createGroup()::ignore <" + controlName + "> tag");
                    }
                }
            }
        }

    }

    /**
     * Adds a built-in group by translated id; an id of -1 (unknown name) adds nothing.
     */
    private void createMsoGroup(RibbonTab ribbonTab, Element group, boolean visible) {
        String idMso = group.attributeValue("idMso");
        int groupId = translateGroupId(idMso);
        if (groupId != -1) {
            RibbonGroups groups = ribbonTab.getGroups();
            RibbonGroup ribbonGroup = groups.appendGroup(groupId);
            ribbonGroup.setVisible(visible);
        }
    }

    /**
     * Only "GroupFont" is recognised, and its group id depends on the application type: with type
     * 1 it yields 8199. Other types and all other names yield -1.
     */
    private int translateGroupId(String id) {
        int ret = -1;
        int appType = app.getAppType();
        if ("GroupFont".equals(id)) {
            switch (appType) {
                case 0:
                    ret = 8202;
                    break;
                case 1:
                    ret = 8199;
                    break;
                case 2:
                    ret = 8249;
                    break;
            }
        } else if ("".equals(id)) {
            ret = -1;
        }
        return ret;
    }

    /**
     * Returns null for an idMso-only button or when appendControl fails. An id without idMso asks
     * COMAddInImpl for a control id, otherwise controlId stays -1. The action uses actionType 2
     * with the document, so a click runs the macro named by onAction. The icon comes from imageMso
     * alone or from a non-empty image path alone, and a button with both gets no icon.
     */
    private RibbonControl createButton(RibbonControls controls, Element control, int type) {
        String id = control.attributeValue("id");
        String label = control.attributeValue("label");
        String idMso = control.attributeValue("idMso");
        String onAction = control.attributeValue("onAction");
        String image = control.attributeValue("image");
        String size = control.attributeValue("size");
        control.attributeValue("keytip");
        control.attributeValue("description");
        String imageMso = control.attributeValue("imageMso");
        String tag = control.attributeValue("tag");

        if (tag == null) {
            tag = "";
        }

        boolean visible = true;
        boolean enabled = true;
        int addinId = -1;
        RibbonControl retButton = null;
        if (id == null && idMso != null) {
            int ignoreIdMso = 1;

            return null;
        }
        int controlId = -1;
        // A button with both id and idMso keeps controlId -1.
        if (id != null && idMso == null) {
            controlId = getRibbonControlId(id, tag);
        }
        app.writeLog("ParseCustomUI::createButton()::id=" + id);
        app.writeLog("ParseCustomUI::createButton()::label=" + label);
        retButton = controls.appendControl(bars.getMenuID(), type, label);

        if (retButton == null) {
            return null;
        }

        // Size maps to 1 for "large" and 0 otherwise.
        retButton.setSize(translateSize(size));
        retButton.setVisible(visible);
        retButton.setEnabled(enabled);

        // addinId stays -1 because this path runs a document macro rather than an add-in callback.
        RibbonButtonAction action = new RibbonButtonAction(app, addinId, controlId, onAction, type, 2, binder);
        retButton.setAction(bars.getActionID(), action);
        retButton.setShowText(true);
        if (image == null && imageMso != null) {
            int imageId = translateImageId(imageMso);
            // An unknown imageMso name gives -1 and leaves the default icon.
            if (imageId != -1) {
                retButton.setIcon(imageId);
            }
        } else if (image != null && !"".equals(image) && imageMso == null) {
            loadControlImage(retButton, image);
        }
        return retButton;
    }

    /**
     * The image attribute is used as a file path unchanged; java.io.File resolves a relative one
     * against the working directory, and a missing file leaves the control without an icon.
     */
    private void loadControlImage(RibbonControl control, String xmlImage) {

        app.writeLog("ParseCustomUI::loadControlImage()::xmlImage=" + xmlImage);
        String imagePath = null;
        imagePath = xmlImage;
        app.writeLog("ParseCustomUI::loadControlImage()::imagePath=" + imagePath);

        imagePath = imagePath == null ? "" : imagePath;
        File file = new File(imagePath);
        if (!file.exists()) {
            return;
        }

        control.setIcon(bars.getIconID(), imagePath);
    }

    /**
     * Fixed table from imageMso names to icon ids; "Italic" gives 211, and any unlisted name gives
     * -1.
     */
    private int translateImageId(String id) {
        app.writeLog("ParseCustomUI::translateImageId(" + id + ")");
        int retId = -1;
        if ("Bold".equals(id)) {
            retId = 182;
        } else if ("Italic".equals(id)) {
            retId = 211;
        } else if ("ServerConnection".equals(id)) {
            retId = 8508;
        } else if ("Help".equals(id)) {
            retId = 4605;
        } else if ("TableDesign".equals(id)) {
            retId = 5715;
        } else if ("CreateReport".equals(id)) {
            retId = 8509;
        } else if ("RecordsMoreRecordsMenu".equals(id)) {
            retId = 8510;
        } else if ("FileSaveAs".equals(id)) {
            retId = 8511;
        } else if ("Calculator".equals(id)) {
            retId = 5052;
        } else if ("AdpDiagramTableModesMenu".equals(id)) {
            retId = 6257;
        } else if ("V".equals(id)) {
            retId = 8430;
        } else if ("TableColumnsInsertRight".equals(id)) {
            retId = 8914;
        } else if ("TableColumnsInsertLeft".equals(id)) {
            retId = 8915;
        } else if ("".equals(id)) {
            retId = -1;
        }
        app.writeLog("ParseCustomUI::translateImageId()::id=" + retId);
        return retId;
    }

    /**
     * Appends a control of type -1 with an empty label; the id attribute is only logged.
     */
    private void createSeparator(RibbonControls controls, Element control) {
        String id = control.attributeValue("id");
        app.writeLog("ParseCustomUI::createSeparator()::id=" + id);
        controls.appendControl(bars.getMenuID(), -1, "");
    }

    /**
     * The match is exact and case-sensitive: "Large" or null gives 0.
     */
    private int translateSize(String size) {
        app.writeLog("ParseCustomUI::translateSize(" + size + ")");
        if ("large".equals(size)) {
            return 1;
        }
        return 0;
    }

    /**
     * With a namespace, "ribbon" becomes "/yozoAlias:ribbon"; without one it becomes "/ribbon".
     */
    private String getWrapNodeName(String nodeName) {
        if (hasNamespace) {
            return "/" + namespaceAlias + ":" + nodeName;
        } else {
            return "/" + nodeName;
        }

    }

    /**
     * Returns the field itself, so callers see tabs added by later runs.
     */
    public ArrayList getCustomTabList() {
        return customTabList;
    }

    /**
     * The control id comes from COMAddInImpl.RunMacroByRibbonControl for this id and tag and is
     * passed into the button's action.
     */
    private int getRibbonControlId(String id, String tag) {
        app.writeLog("ParseCustomUI::getRibbonControlId()::RunMacroByRibbonControl(" + id + "," + tag + ")");
        int temp = -1;
        temp = COMAddInImpl.RunMacroByRibbonControl(id, tag);
        app.writeLog("ParseCustomUI::getRibbonControlId()::controlId=" + temp);
        return temp;
    }

    /**
     * Null when no path was given or the file no longer exists.
     */
    public String getFilePath() {
        String retPath = null;

        if (path != null && path.exists()) {
            retPath = path.getPath();
        }
        return retPath;
    }
}
