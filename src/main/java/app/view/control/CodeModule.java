package app.view.control;

import app.macro.support.ActionTarget;
import app.macro.support.CacheKey;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.text.Document;

/**
 * A macro code module: the script text of a document, sheet or form, its procedures and the event
 * handlers bound to its controls. The module keeps its text in a Swing document while it is open,
 * and as saved text with a map of saved offsets while it is not.
 */
public interface CodeModule {

    /** Sets the name the module is shown under. */
    void setLabel(String newName);

    void setSourceName(String newLabel);

    void setModuleName(String newLabel);

    String getModuleName();

    int getModuleIndex();

    /** Appends an empty procedure of the given name to the module. */
    void setProcedure(String tempName);

    /** @return the live code document, or null while the module is not open */
    Document getDocument();

    void refreshModule();

    void resetModule();

    void updateView();

    int getLineCount(String funcName) throws Exception;

    boolean isCompiledOk() throws Exception;

    boolean hasErrors() throws Exception;

    void clearErrors();

    Vector getProcedures();

    String[] getNames();

    String[] getNamesWithPrefix(String name);

    Vector getVariablesList();

    boolean isProcedure(String pName);

    boolean isDefined(String message);

    Object evaluate(String funcName) throws Exception;

    Object invoke(String funcName, Object[] objs) throws Exception;

    Object getProperty(Object property, String message) throws Exception;

    ActionTarget[] getMembers();

    boolean hasMember(String handlerName);

    /** @return the generated code blocks of the module, by key */
    HashMap getMap();

    void setMap(HashMap comment);

    /** @return the saved offsets (Integers) by key, used while there is no document */
    HashMap getLocalsMap();

    /** @return the saved offsets, rebuilt from the live positions */
    HashMap getGlobalsMap();

    /** @return the live positions (javax.swing.text.Position) by key */
    HashMap getCache();

    void setCache(HashMap n1);

    void setHeaders(HashMap offsets);

    int indexOf2(String method);

    String getCode();

    String getText();

    String[] getLines();

    /** @return the module's whole text */
    String getHeader();

    void setHeader(String code);

    CacheKey getEditor(String n);

    CacheKey getMacroView(String message);

    void setEditorTitle(String editName);

    void setFormName(String formName);

    void setCaretPosition2(int nd);

    boolean isHandler(Method method);

    void bindHandler(Method method, String handlerName);

    void attachElement(DoorsElement bean, Method method);
}
