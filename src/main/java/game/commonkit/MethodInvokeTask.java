/*
 * Wraps a reflective call to a public method on target so that another thread can run it and the
 * caller can read the outcome. The method is looked up once at construction. run invokes it and
 * then releases the waiting side in every case, through EMenus.block2 when UIConstants.OS is 0 or
 * through notifyAll on the lock from setLock when it is 1.
 */
package game.commonkit;

import emo.ebeans.UIConstants;
import emo.enative.EMenus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import vba.office.MacroRunException;

public class MethodInvokeTask implements Runnable {
	private Object target;

	private String methodName;

	private Class[] paramTypes;

	private Object[] args;

	private Object result;

	private long blockHandle;

	private Object lock;

	private Method method;

	public MethodInvokeTask(Object target, String methodName, Class[] paramTypes, Object[] args, long blockHandle) {
		this.target = target;
		this.methodName = methodName;
		this.paramTypes = paramTypes;
		this.args = args;
		this.blockHandle = blockHandle;
		resolveMethod();
	}

	private void resolveMethod() {
		try {
			this.method = this.target.getClass().getMethod(this.methodName, this.paramTypes);
			// Until run completes, getResult returns this Class of the return type rather than a
			// value.
			this.result = this.method.getReturnType();
		} catch (Exception localException) {
		}
	}

	public void setLock(Object lock) {
		this.lock = lock;
	}

	@Override
	public void run() {
		try {
			this.result = this.method.invoke(this.target, this.args);
		} catch (Exception ex) {
			if ((ex instanceof InvocationTargetException)) {
				Throwable cause = ((InvocationTargetException) ex).getTargetException();
				// A MacroRunException from the target propagates out of run; any other failure,
				// including a lookup that left method null, leaves the result null.
				if ((cause instanceof MacroRunException)) {
					throw ((MacroRunException) cause);
				}
			}
			this.result = null;
		} finally {
			if (UIConstants.OS == 0) {
				if (this.blockHandle != 0L)
					EMenus.block2(this.blockHandle, 1);
			} else if ((UIConstants.OS == 1) && (this.lock != null)) {
				synchronized (this.lock) {
					this.lock.notifyAll();
				}
			}
		}
	}

	public Object getResult() {
		return this.result;
	}
}
