/*
 * Starts and stops a plugin manager that is loaded by class name through reflection. start makes a
 * new instance and calls its init, while stop asks the class's static getInstance for the instance
 * and calls its stop. Any exception in either is printed and logged rather than thrown.
 */
package emo.jsserver;

import emo.system.ErrorLog;

import java.lang.reflect.Method;

public class JsHttpServer {
    /**
     * Set only after init returns without an exception, so a failed start can be tried again; stop
     * leaves it unchanged.
     */
    public static boolean isLaunched = false;

    public static void start() {
        try {
            if (isLaunched) {
                return;
            }

            Class<?> jsPluginManager = Class.forName("vba.jsapi.JsPluginManager");
            Object jsPluginManagerInstance = jsPluginManager.newInstance();
            Method m = jsPluginManager.getDeclaredMethod("init");
            m.invoke(jsPluginManagerInstance);

            isLaunched = true;
        } catch (Exception e) {
            e.printStackTrace();

            ErrorLog.log("JsHttpServer.start: " + e.getMessage());
        }
    }

    public static void stop() {
        if (!isLaunched) {
            return;
        }

        try {
            Class<?> jsPluginManager = Class.forName("vba.jsapi.JsPluginManager");
            Object jsPluginManagerInstance = jsPluginManager.getMethod("getInstance").invoke(null);
            Method m = jsPluginManager.getDeclaredMethod("stop");
            m.invoke(jsPluginManagerInstance);
        } catch (Exception e) {
            e.printStackTrace();

            ErrorLog.log("JsHttpServer.stop: " + e.getMessage());
        }
    }
}
