/*
 * Declares how a JCEF plugin is loaded from a home path and later destroyed.
 */
package vba.jsapi;

public interface IJCefHandler
{

    public JsPluginManager.PluginContext load(String cls, String homePath);

    public boolean destroy(JsPluginManager.PluginContext pi);
}
