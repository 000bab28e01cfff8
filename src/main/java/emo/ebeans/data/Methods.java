/*
 * Dispatches numbered method calls through a chain of handler objects. perform(methodId, ...)
 * tries handlers in this order: a preferred method number (only when managerFlag is 2), the plugin
 * manager from getMethodsManager, the instance resolved from getMethodsClass, this object's own
 * perform, superPerform, and finally the registered extraManager. doSpecial follows the same order
 * without the preferred step, and treats a non-null result as handled. Each delegate receives this
 * object's mainControl before it is called. Subclasses override the protected hooks, which by
 * default supply no handler.
 */
package emo.ebeans.data;

import emo.ebeans.EMenuItem;
import emo.system.AppContext2;

import java.util.Hashtable;

/**
 * this MethodsInstance的方法出口，提供给外部统一使用
 */
public abstract class Methods {

    public AppContext2 mainControl; //可以为null

    //当前管理器,用于递归处理
    private Methods extraManager;

    //转化过的表
    private Hashtable methodsTable;

    //是否查找时已经调用过其它管理器的getMethods(),只有manager的第一个调用
    protected byte managerFlag;

    /*
     * Interface method
     *
     */
    public final AppContext2 getIMainControl(){
        return mainControl;
    }

    /**
     * 注册另外一个管理器
     *
     */
    public final void registerManager(Methods other){
        // New managers are appended at the end of the linked chain, so a manager registered
        // earlier is asked before one registered later.
        if (extraManager != null)
            extraManager.registerManager(other);
        else
            extraManager = other;
    }

    /**
     * 执行方法(外部调用方法)
     */
    public boolean perform(int methodId, int mainId, int subId, EMenuItem bt, int p1, int p2){
        //找出与之有关的管理器,这样的需要提前
        if (managerFlag == 2){
            int index = getPreferredMethods(methodId);
            // The redirect happens only when the low five bits differ. For example, methodId 0x40
            // with preferred 0x41 differs by 1 and is redirected, but preferred 0x60 differs by
            // 0x20, masks to 0 and is skipped.
            if (index >= 0 && ((index - methodId) & 0x1F) != 0){
                if (perform(index, mainId, subId, bt, p1, p2))
                    return true;
            }
        }
        //获取插件的方法管理器,如果是自己则返回(避免死循环)
        Methods mc = getMethodsManager(methodId);
        // If the plugin manager is this object itself, the whole lookup stops here, so this
        // object's own perform, superPerform and extraManager are never tried.
        if (mc == this)
            return false;
        if (mc != null){
            // This overwrites the context on a delegate that may be cached and shared, so the
            // delegate always works with the caller's mainControl.
            mc.mainControl = this.mainControl;
            if (mc.perform(methodId, mainId, subId, bt, p1, p2))
                return true;
        }
        //获取方法管理器
        mc = getMethodsInstance(getMethodsClass(methodId));
        if (mc != null && mc != this){
            mc.mainControl = this.mainControl;
            if (mc.perform(methodId, mainId, subId, bt, p1, p2))
                return true;
        }
        //普通的处理内部逻辑
        if (perform(mainId, subId, bt, p1, p2))
            return true;
        //父管理器最后
        if (superPerform(mainId, subId, bt, p1, p2))
            return true;
        // The extra manager is asked last, and its answer is returned as is.
        mc = extraManager;
        if (mc != null && mc != this){
            mc.mainControl = this.mainControl;
            return mc.perform(methodId, mainId, subId, bt, p1, p2);
        }
        return false;
    }

    /*
     * Internal method
     * 实现这个接口,增加特别的处理方法
     *
     */
    public final Object doSpecial(int methodId, int mainId, int subId, Object arg){
        //找出与之有关的管理器,如果是自己则返回(避免死循环)
        Methods mc = getMethodsManager(methodId);
        if (mc == this)
            return null;
        if (mc != null){
            mc.mainControl = this.mainControl;
            Object obj = mc.doSpecial(methodId, mainId, subId, arg);
            if (obj != null)
                return obj;
        }
        mc = getMethodsInstance(getMethodsClass(methodId));
        if (mc != null && mc != this){
            mc.mainControl = this.mainControl;
            Object obj = mc.doSpecial(methodId, mainId, subId, arg);
            if (obj != null)
                return obj;
        }
        // A null result means not handled, so a handler cannot return null as a real answer.
        Object obj = doSpecial(mainId, subId, arg);
        if (obj != null)
            return obj;
        mc = extraManager;
        if (mc != null && mc != this){
            mc.mainControl = this.mainControl;
            return mc.doSpecial(methodId, mainId, subId, arg);
        }
        return null;
    }

    /*
     * 获取方法管理器,由等于一个方法名号的管理器处理
     *
     */
    public final Methods getMethods(int methodId){
        //获取插件的方法管理器
        Methods mc = getMethodsManager(methodId);
        if (mc == this)
            mc = null;
        if (mc != null){
            mc.mainControl = this.mainControl;
            // Setting the flag to 1 makes the plugin manager's own getMethods return null, not
            // itself, when nothing deeper is found. The flag stays set after the call.
            mc.managerFlag = 1;
            Methods find;
            if ((find = mc.getMethods(methodId)) != null)
                return find;
        }
        //获取方法管理器
        mc = getMethodsInstance(getMethodsClass(methodId));
        if (mc == this)
            mc = null;
        if (mc != null){
            mc.mainControl = this.mainControl;
            Methods find;
            if ((find = mc.getMethods(methodId)) != null)
                return find;
        }
        // Only a manager whose flag is still 0 returns itself as the fallback.
        return managerFlag != 0 ? null : this; //自己没实现,返回子类统一处理
    }

    /********************  Methods  ********************/

    /*
     * 内部处理(参数接口)
     *
     */
    public boolean perform(int mainId, int subId, EMenuItem bt, int p1, int p2){
        return false;
    }

    /*
     * 执行父的方法处理
     */
    public boolean superPerform(int mainId, int p1, EMenuItem bt, int p2, int p3){
        return false;
    }

    /*
     * 特别的处理方法
     *
     */
    public Object doSpecial(int mainId, int subId, Object arg){
        return null;
    }

    /*
     * 获取这个方法的管理器,可以是类名、Class或Methods对象
     *
     */
    protected Object getMethodsClass(int methodId){
        return null;
    }

    /*
     * 获取该方法管理器指定的方法
     *
     */
    protected int getPreferredMethods(int methodId){
        return -1; //无效的管理方法号
    }

    /*
     * 用于在某处以插件方式添加内部的处理, 返回值一定需要有methodId参数的功能
     *
     */
    protected Methods getMethodsManager(int methodId){
        return null;
    }

    /*
     * 根据得到的管理器名或类名,转化相应的代理对象
     *
     */
    protected Methods getMethodsInstance(Object methodsClass){
        // A value that is neither a name nor a Class is returned if it is already a Methods
        // object; anything else, including null, gives null.
        if (!(methodsClass instanceof String || methodsClass instanceof Class)){
            //直接的方法处理类
            return methodsClass instanceof Methods ? (Methods )methodsClass : null;
        }
        Methods mc = null;
        if (methodsTable != null){
            mc = (Methods) methodsTable.get(methodsClass);
            if (mc != null)
                return mc;
        }
        try{
            // This needs a public no-argument constructor. Any failure is caught and returns null,
            // and nothing is cached, so the load is tried again on the next call.
            Class mainClass = methodsClass instanceof Class ? (Class )methodsClass : Class.forName((String) methodsClass, true, getClass().getClassLoader());
            mc = (Methods) mainClass.newInstance();
            if (methodsTable == null)
                methodsTable = new Hashtable();
            // The cache is keyed by the exact String or Class object, so the same class given once
            // as a name and once as a Class yields two instances.
            methodsTable.put(methodsClass, mc);
            mc.mainControl = this.mainControl;
            return mc;
        }catch (Throwable thr){
            //无法创建时返回null
        }
        return null;
    }

}
