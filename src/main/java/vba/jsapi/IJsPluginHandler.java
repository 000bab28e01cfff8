/*
 * Declares bulk loading of JavaScript plugins through a manager and a JCEF handler, and
 * destruction of one plugin context.
 */
package vba.jsapi;

import java.util.Map;

public interface IJsPluginHandler
{

    public boolean loadAll(JsPluginManager manager, String cls, final boolean autorun, final boolean init, IJCefHandler handler,Map dispatchIdEx);

    public boolean destroy(IJCefHandler handler, JsPluginManager.PluginContext ctx);

}
