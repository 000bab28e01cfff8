package ssimpl;

/**
 * Stands in for the native host's COM instance of the spreadsheets' macro object model (the COM
 * instance handles that outside programs take). No such host runs here: no instance is made
 * (handle 0, as on refusal), and a release has nothing to free.
 */
public class GlobalImpl {

    private GlobalImpl() {
    }

    /** Makes a COM instance for the frame and answers its handle; none is made here (0). */
    public static int createInstance(int bFlag, int aFlag, int wFlag, Object frame) {
        return 0;
    }

    /** Frees the instance of the handle; no instance was made, so nothing is freed. */
    public static void release(int handle) {
        // createInstance makes none
    }
}
