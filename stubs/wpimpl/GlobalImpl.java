package wpimpl;

/**
 * Stands in for the host bridge of the text documents' macro object model (the COM instance
 * handles that outside programs take, and running a document's macro by name in the native
 * macro engine). No such host runs here: no instance is made (handle 0, as on refusal), a release
 * has nothing to free, and a macro run by name runs nothing.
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

    /** Runs the macro name of the document opened at openTime, with args; no engine, so none runs. */
    public static void JavaRunVBA(int openTime, String name, Object[] args) {
        // no macro engine runs here
    }
}
