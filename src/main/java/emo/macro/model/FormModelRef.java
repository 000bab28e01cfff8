package emo.macro.model;

import app.desktop.code.editor.FormCodeEditor;

import emo.doors.Document2;
import emo.macro.modules.form.TitledForm;
import emo.system.AppContext2;

import java.beans.EventSetDescriptor;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * A macro form (user form) of a document: its controls, their values and event handlers, its
 * option groups, the code module that holds its handlers (its desktop) and the window that shows
 * it.
 */
public class FormModelRef extends MacroBinding {

    private static final long serialVersionUID = 1L;

    /**
     * The code module of the form, which holds its event handlers.
     */
    MacroDesktop codeModule;

    /**
     * The form's controls, each with the id it is stored under in the document.
     */
    final HashMap controlMap = new HashMap();

    /**
     * The controls by MacroBean, as the project tree builds them.
     */
    final HashMap beanMap = new HashMap();

    private HashMap controlIds = new HashMap();

    private HashMap buttonGroups = new HashMap();

    private HashMap controlValues = new HashMap();

    private HashMap components = new HashMap();

    private HashMap events = new HashMap();

    private HashMap beanComponents = new HashMap();

    private HashMap actions = new HashMap();

    private String headText;

    private String codeName;

    private String documentName;

    private transient TitledForm form;

    public FormModelRef() {
    }

    public FormModelRef(String name, Document2 doc) {
        this.name = name;
        this.target = doc;
    }

    /**
     * A copy of another form: the same controls, values, handlers and code.
     */
    public FormModelRef(FormModelRef ref) {
        this.name = ref.name;
        this.target = ref.target;
        this.owner = ref.owner;
        this.codeModule = ref.codeModule;
        this.controlIds = new HashMap(ref.controlIds);
        this.controlValues = new HashMap(ref.controlValues);
        this.components = new HashMap(ref.components);
        this.events = new HashMap(ref.events);
        this.beanComponents = new HashMap(ref.beanComponents);
        this.actions = new HashMap(ref.actions);
        this.headText = ref.headText;
        this.codeName = ref.codeName;
        this.documentName = ref.documentName;
    }

    /**
     * @return the code module of the form
     */
    public MacroDesktop getModule() {
        return codeModule;
    }

    public void setDesktop(MacroDesktop desktop) {
        codeModule = desktop;
        if (desktop != null && owner == null) {
            owner = desktop.getOwner();
        }
    }

    public String getCodeName() {
        return codeName;
    }

    public void setCodeName(String codeName) {
        this.codeName = codeName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
        if (form != null) {
            form.setDocumentName(documentName);
        }
    }

    public TitledForm getForm() {
        return form;
    }

    public void setForm(TitledForm form) {
        this.form = form;
    }

    public Object getFormModel() {
        return form.getFormModel();
    }

    public Object getDesigner() {
        return form.getDesignView();
    }

    public Object getView() {
        return form.getView();
    }

    public Object getModel() {
        return form.getModel();
    }

    public Object getDesignView() {
        return form.getDesignView();
    }

    /**
     * @return the editor that shows the form's code
     */
    public FormCodeEditor getCodeView() {
        return codeModule == null ? null : codeModule.getEditor();
    }

    public javax.swing.AbstractButton getCodeButton() {
        return form.getCodeButton();
    }

    public javax.swing.AbstractButton getObjectButton() {
        return form.getObjectButton();
    }

    /**
     * @return the option of exporting the form as its code text only
     */
    public javax.swing.AbstractButton getTextOnlyOption() {
        return form.getTextOnlyOption();
    }

    /**
     * @return the ids the controls are stored under, by control name
     */
    public HashMap getControlIds() {
        return controlIds;
    }

    /**
     * @return the option groups of the form's buttons, by group name
     */
    public HashMap getButtonGroups() {
        return buttonGroups;
    }

    public HashMap getControlValues() {
        return controlValues;
    }

    public void setControlValues(HashMap values) {
        controlValues = values;
    }

    public HashMap getComponents() {
        return components;
    }

    public void setComponents(HashMap components) {
        this.components = components;
    }

    /**
     * @return the bound handlers: handler name to the event set it answers
     */
    public HashMap getEvents() {
        return events;
    }

    public void setEvents(HashMap events) {
        this.events = events;
    }

    public HashMap getBeanComponents() {
        return beanComponents;
    }

    public void setBeanComponents(HashMap beanComponents) {
        this.beanComponents = beanComponents;
    }

    public HashMap getActions() {
        return actions;
    }

    public void setActions(HashMap actions) {
        this.actions = actions;
    }

    public String getHeadText() {
        return headText;
    }

    public void setHeadText(String text) {
        headText = text;
    }

    /**
     * Binds an event of a control to its handler "control_event" in the form's code, writing the
     * handler where it is missing.
     * @return the handler's index in the code, for the code view to show it
     */
    public int bindEvent(MacroBean bean, EventSetDescriptor esd, Method method) {
        return bind(bean.getName() + "_" + method.getName(), esd, method);
    }

    public void unbindEvent(MacroBean bean, EventSetDescriptor esd, Method method) {
        events.remove(bean.getName() + "_" + method.getName());
    }

    /**
     * Binds an event of the form itself to its handler "UserForm_event".
     */
    public int bindFormEvent(EventSetDescriptor esd, Method method) {
        return bind("UserForm_" + method.getName(), esd, method);
    }

    public void unbindFormEvent(EventSetDescriptor esd, Method method) {
        events.remove("UserForm_" + method.getName());
    }

    private int bind(String handler, EventSetDescriptor esd, Method method) {
        events.put(handler, esd.getName());
        codeModule.bindHandler(method, handler);
        return codeModule.indexOf2(handler);
    }
}
