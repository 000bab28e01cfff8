/*
 * Packages one EVBA.run call, with its address, class name, method and argument, as a Runnable.
 * getResult returns the int that call produced, or 0 if run has not executed yet.
 */
package app.control;

import emo.enative.EVBA;

class NativeRunTask implements Runnable {
    private final String method;
    private final String className;
    private final long address;
    private final Object arg;
    private int result;

    final VbaProjectManager owner;

    NativeRunTask(VbaProjectManager owner, long address, String className, String method, Object arg) {
        this.owner = owner;
        this.address = address;
        this.className = className;
        this.method = method;
        this.arg = arg;
    }

    public void run() {
        result = EVBA.run(address, className, method, arg);
    }

    public int getResult() {
        return result;
    }
}
