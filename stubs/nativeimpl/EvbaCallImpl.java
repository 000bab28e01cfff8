package nativeimpl;

/**
 * Stands in for the host bridge that calls a compiled macro function inside the native macro
 * engine and leaves its answer in result. No such engine runs here: a call runs nothing and
 * result is null.
 */
public class EvbaCallImpl {

    /** The answer of the last call; null, as no function ran. */
    public static Object result;

    private EvbaCallImpl() {
    }

    /** Calls the function at func with the argument block at args; no engine, so nothing runs. */
    public static void callFuncInWin32(long func, long args) {
        result = null;
    }
}
