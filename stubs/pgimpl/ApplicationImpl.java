package pgimpl;

/**
 * Stands in for the native host's COM application object of the presentations' macro object model
 * (the OLE commands an outside container sends, and the add-in notifications of connection and
 * startup). No such host runs here: no OLE command is the host's (QueryOLECMD answers false, so
 * the program handles the action itself), and a notification has nobody to tell.
 */
public class ApplicationImpl {

    private ApplicationImpl() {
    }

    /** True when the host takes the OLE action for the instance globalInfo; no host, so false. */
    public static boolean QueryOLECMD(int globalInfo, int oleAction) {
        return false;
    }

    /** Runs the OLE action in the host; QueryOLECMD takes none, so nothing runs. */
    public static void PowerPointOLEExec(int globalInfo, int oleAction) {
        // no host takes OLE actions here
    }

    /** Tells the host's add-ins that the program connected; no host, so nobody is told. */
    public static void NotifyComOnConnection(int pointer) {
        // no host add-ins here
    }

    /** Tells the host's add-ins that the program's startup is complete; no host, so nobody is told. */
    public static void NotifyComOnStartupComplete(int pointer) {
        // no host add-ins here
    }
}
