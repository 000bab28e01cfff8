/*
 * Links a ribbon id to the RibbonAddin that the application keeps in its add-in map, and creates
 * the add-in from ribbon XML when the map has none for that id. Public operations go through
 * app.invoke to their Impl methods. Invalidation is forwarded to the add-in when one was found,
 * while the Mso and tab-activation Impl methods only write to the log.
 */
package vba.office.ribbon;

import java.util.HashMap;

import vba.office.AbstractApplication;

/**
 * the UI interface of Ribbon
 */
@SuppressWarnings("unused")
public class RibbonUI {

    private static final short clsid = 10121;
    private AbstractApplication app;
    private String xml;
    private int ribbonId;
    private RibbonAddin ribbonAddin;

    /**
     * This constructor only stores the id, so ribbonAddin stays null and invalidation does nothing
     * until createRibbonAddin(String) is called.
     */
    public RibbonUI(Object app, int ribbonId) {
        this.app = (AbstractApplication) app;
        this.ribbonId = ribbonId;
    }

    public RibbonUI(Object app, String xml, int ribbonId) {
        this.app = (AbstractApplication) app;
        this.xml = xml;
        this.ribbonId = ribbonId;
        createRibbonAddin();
    }

    /**
     * Looks up the add-in and creates it from the XML if it does not exist yet.
     */
    private void createRibbonAddin() {
        // The first lookup lets an existing add-in be reused, and the second one picks up the
        // add-in registered by createRibbonFromXML. If the map still lacks the id, ribbonAddin
        // keeps its previous value.
        getRibbonAddin();
        if (ribbonAddin == null) {
            app.createRibbonFromXML(xml, ribbonId);
            getRibbonAddin();
        }
    }

    public void createRibbonAddin(String xml) {
        app.writeLog("RibbonUI::createRibbonAddin()::this.xml=" + this.xml);
        // Only the first non-null XML is kept, so a later call cannot replace XML given earlier,
        // though it still retries the lookup and creation.
        if (this.xml == null) {
            this.xml = xml;
        }
        createRibbonAddin();
    }

    public void invalidate() {
        app.invoke(this, "invalidateImpl", null, null);
    }

    public void invalidateImpl() {
        app.writeLog("RibbonUI::invalidate");
        if (ribbonAddin != null) {
            ribbonAddin.invalidate();
        }
    }

    public void invalidateControl(String controlID) {
        app.invoke(this, "invalidateControlImpl", new Class[] { String.class },
                new Object[] { controlID });
    }

    public void invalidateControlImpl(String controlID) {
        app.writeLog("RibbonUI::invalidateControl(" + controlID + ")");
        if (ribbonAddin != null) {
            ribbonAddin.invalidateControl(controlID);
        }
    }

    /**
     * Fetches the add-in registered under this ribbon id, if any.
     */
    private void getRibbonAddin() {
        HashMap addins = app.getAddinMap();
        // Keys are the decimal string of the id, so ribbon id 7 looks up "7". A missing key leaves
        // ribbonAddin unchanged.
        String id = String.valueOf(ribbonId);
        if (addins.containsKey(id)) {
            ribbonAddin = (RibbonAddin) addins.get(id);
        }
    }

    public void invalidateControlMso(String controlID) {
        app.invoke(this, "invalidateControlMsoImpl",
                new Class[] { String.class }, new Object[] { controlID });
    }

    public void invalidateControlMsoImpl(String controlID) {
        app.writeLog("RibbonUI::invalidateControlMso(" + controlID + ")");
    }

    public void activateTab(String tabID) {
        app.invoke(this, "activateTabImpl", new Class[] { String.class },
                new Object[] { tabID });
    }

    public void activateTabImpl(String tabID) {
        app.writeLog("RibbonUI::activateTab(" + tabID + ")");
    }

    public void activateTabMso(String tabID) {
        app.invoke(this, "activateTabMsoImpl", new Class[] { String.class },
                new Object[] { tabID });
    }

    public void activateTabMsoImpl(String controlMso) {
        app.writeLog("RibbonUI::activateTabMso(" + controlMso + ")");
    }

    public void activateTabQ(String tabID, String controlID) {
        app.invoke(this, "activateTabQImpl", new Class[] { String.class,
                String.class }, new Object[] { tabID, controlID });
    }

    public void activateTabQImpl(String tabID, String controlID) {
        app.writeLog("RibbonUI::activateTabQ(" + tabID + "," + controlID + ")");
    }
}
