package emo.system.browser;

/**
 * A Java object that a page's script calls through its browser view: the call comes as the text
 * after "invoke".
 */
public interface JSScriptObject {

    void invoke(String data);
}
