package nativeimpl;

import java.awt.Frame;

/**
 * Stands in for the native host's bridge to its COM add-ins (the add-in list and properties, their
 * connect and load calls, and the callbacks of the ribbons they add). No such host runs here: no
 * add-in is registered, so the list is empty, a property lookup finds nothing, a load or connect
 * call is not done (-1), a ribbon control gets no id (-1) and a callback runs nothing.
 */
public class COMAddInImpl {

    /** The answer of a call that the missing host could not do. */
    private static final int NOT_DONE = -1;

    private COMAddInImpl() {
    }

    /** The properties of the add-in registered under progId, or null when there is none. */
    public static Object[] GetComAddinProperty(String progId) {
        return null;
    }

    /** The add-ins registered with the host: none. */
    public static Object[] GetComAddinListProxy() {
        return new Object[0];
    }

    /** The properties of the add-in with the given guid, or null when there is none. */
    public static Object[] GetComAddinPropertyProxy(String guid) {
        return null;
    }

    /** Removes the add-in from the host's list; no host, so not done. */
    public static int DelCOMAddinProxy(Frame frame, String guid) {
        return NOT_DONE;
    }

    /** Connects (loads) the add-in; no host, so not done. */
    public static int LoadCOMAddinProxy(Frame frame, String guid) {
        return NOT_DONE;
    }

    /** Disconnects (unloads) the add-in; no host, so not done. */
    public static int UnLoadCOMAddinProxy(Frame frame, String guid) {
        return NOT_DONE;
    }

    /** Registers the add-in with the host; no host, so not done. */
    public static int AddCOMAddinProxy(Frame frame, String guid) {
        return NOT_DONE;
    }

    /** The id of the add-in control that runs the macro of the ribbon control; none (-1). */
    public static int RunMacroByRibbonControl(String id, String tag) {
        return NOT_DONE;
    }

    /** Runs the add-in's onLoad callback of the ribbon; no add-in is loaded, so nothing runs. */
    public static void COMAddInRibbonOnLoad(int ribbonId, String onLoad) {
        // no add-in holds the callback
    }

    /** Makes the add-in's control for a custom ribbon id; none is made (-1). */
    public static int COMAddInCreateRibbonControl(String idCustom, String tag) {
        return NOT_DONE;
    }

    /** The value the add-in's callback fn gives for the control, or null when no add-in answers. */
    public static Object COMAddInGetValueByType(int ribbonId, int controlId, String fn) {
        return null;
    }

    /** The image path the add-in's loadImage callback gives, or null when no add-in answers. */
    public static String COMAddInLoadImage(int ribbonId, String loadImage, String image) {
        return null;
    }

    /** Runs the add-in's onAction callback of a button; no add-in is loaded, so nothing runs. */
    public static void COMAddInRibbonOnClick(Frame frame, int addinId, int controlId, String function) {
        // no add-in holds the callback
    }

    /** Runs the add-in's onAction callback of a toggle button; nothing runs, as for a button. */
    public static void COMAddInToggleButtonOnClick(Frame frame, int addinId, int controlId, String function,
            boolean pressed) {
        // no add-in holds the callback
    }
}
