/*
 * Wraps one reflective method call so it can run on another thread and its outcome can be read
 * afterwards with getResult. The method is resolved once in the constructor. run invokes it,
 * stores the return value or a failure marker, and then signals the waiting side, through
 * EMenus.block2 on the given thread handle when UIConstants.OS is 0, or by notifying the lock
 * object when it is 1.
 */
package vba.office;

import emo.ebeans.UIConstants;
import emo.enative.EMenus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 通过反射执行指定实例上的方法，并保存其返回值。
 *
 */
public class RunMethod implements Runnable {

    private Object intance;// 调用方法所在的类的实例

    private String methodName;// 被调用的方法名

    private Class[] classTypes;// 被调用的方法的参数类型组成的数组

    private Object[] values;// 被调用的方法的参数值组成的数组

    private Object result;// 被调用的方法的返回值

    private Object lock;
    private long thread;
    private Method method;
    final AbstractApplication application;

    /**
     * 构造方法
     *
     * @param intance     调用方法所在的类的实例
     * @param methodName  想要执行的方法名称
     * @param classTypes  想要执行的方法参数类型组成的数组
     * @param values      想要执行的方法参数值组成的数组
     */
    public RunMethod(AbstractApplication application, Object intance, String methodName, Class[] classTypes,
                     Object[] values, long thread) {

        this.application = application;
        this.intance = intance;
        this.methodName = methodName;
        this.classTypes = classTypes;
        this.values = values;
        this.thread = thread;
        this.initMethodInfo();
    }

    private void initMethodInfo() {
        try {
            // getMethod finds only public methods, inherited ones included; if lookup fails,
            // method stays null, run hits a NullPointerException and the result becomes null.
            method = intance.getClass().getMethod(methodName, classTypes);
            // Until run completes, getResult returns the method's return type as a Class, not a
            // value.
            result = method.getReturnType();
        } catch (Exception e) {

        }
    }

    public void setLock(Object lock) {
        this.lock = lock;
    }

    @Override
    public void run() {
        Throwable throwable = null;
        try {
            // 执行方法
            result = method.invoke(intance, values);
        } catch (Exception e) {
            application.writeLog(methodName + "(" + application.getMethodStr(values) + ") invoke method error: ");
            application.writeLog(e);
            if (e instanceof InvocationTargetException) {
                throwable = ((InvocationTargetException) e).getTargetException();
                // A MacroRunException thrown by the target is kept as the result so the caller can
                // tell it apart. Any other failure gives null, the same as a void method or a null
                // return.
                if (throwable instanceof MacroRunException) {
                    result = throwable;
                    return;
                }

            }
            result = null;
            return;
        } finally {
            if (UIConstants.OS == 0) {
                if (thread != 0) {
                    EMenus.block2(thread, 1);
                }
            } else if (UIConstants.OS == 1) {
                if (lock != null)
                    synchronized (lock) {
                        lock.notifyAll();
                    }
            }
        }
    }

    public Object getResult() {
        return result;
    }
}
