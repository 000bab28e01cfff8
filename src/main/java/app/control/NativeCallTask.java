/*
 * Wraps one native call as a Runnable. run passes the stored address and argument to
 * EvbaCallImpl.callFuncInWin32 and then copies the static EvbaCallImpl.result, which getResult
 * returns (null before run).
 */
package app.control;

import nativeimpl.EvbaCallImpl;

class NativeCallTask implements Runnable {
    private long funcAddress;
    private long arg;
    private Object result;

    final VbaProjectManager owner;

    public NativeCallTask(VbaProjectManager owner, long arg, long funcAddress) {
        this.owner = owner;
        this.funcAddress = funcAddress;
        this.arg = arg;
    }

    public void run() {
        EvbaCallImpl.callFuncInWin32(this.funcAddress, this.arg);
        this.result = EvbaCallImpl.result;
    }

    public Object getResult() {
        return result;
    }
}
