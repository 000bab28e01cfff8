package emo.macro.model;

import emo.doors.Document2;
import emo.system.AppContext2;

import app.desktop.code.editor.FormCodeEditor;
import app.propset.ViewBounds;

import java.util.HashMap;

/**
 * The code module of a macro form: the handlers of the form's events, with what the form
 * designer keeps beside them (its controls' property values and least sizes, the text it was
 * imported from) and the editor that shows the code.
 */
public class MacroDesktop extends MacroDocument {

    private final FormModelRef formRef;

    private String codeName;

    private HashMap beanProperties = new HashMap();

    private HashMap minSizes = new HashMap();

    private String sourceText;

    private transient FormCodeEditor editor;

    /** Whether the form's view has been made in the document's window. */
    public transient boolean created;

    /** Where and how large the form's view stands, as the document keeps it. */
    private ViewBounds viewBounds;

    /** The file that holds the form's designed layout. */
    private String path;

    /** The view the form is bound to; null until it is made. */
    private transient Object binding;

    public MacroDesktop(AppContext2 owner, String name, Document2 doc, FormModelRef form) {
        super(owner, name, doc);
        this.formRef = form;
        docKind = 17;
    }

    /**
     * Makes the module of a new form: it starts with the imported text, if any, and is marked to
     * be written.
     */
    public void initialize() {
        if (sourceText != null && getDocument().getLength() == 0) {
            reloadText(0, sourceText);
        }
        dirty = true;
    }

    public FormModelRef getFormRef() {
        return formRef;
    }

    public ViewBounds getBounds() {
        return viewBounds;
    }

    public void setViewBounds(ViewBounds bounds) {
        viewBounds = bounds;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * @return the file of the form's designed layout, from which its view is made
     */
    public String getFormData() {
        return path;
    }

    /**
     * Binds the form to its view; null lets it go, so that the view is made again when the form
     * is next shown.
     */
    public void setBinding(Object view) {
        binding = view;
        created = view != null;
    }

    public String getCodeName() {
        return codeName;
    }

    public void setCodeName(String codeName) {
        this.codeName = codeName;
    }

    public FormCodeEditor getEditor() {
        return editor;
    }

    public void setEditor(FormCodeEditor editor) {
        this.editor = editor;
    }

    /**
     * @return whether the module's code compiles
     */
    public boolean isCompiled() {
        try {
            return isCompiledOk();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @return the property values of the form's controls, by control
     */
    public HashMap getBeanProperties() {
        return beanProperties;
    }

    public void setBeanProperties(HashMap properties) {
        beanProperties = properties;
    }

    /**
     * @return the least sizes of the form's controls, by control
     */
    public HashMap getMinSizes() {
        return minSizes;
    }

    public void setMinSizes(HashMap sizes) {
        minSizes = sizes;
    }

    /**
     * @return the text the form was imported from, or its code when it was made here
     */
    public String getSourceText() {
        return sourceText != null ? sourceText : getText();
    }

    public void setSourceText(String text) {
        sourceText = text;
    }
}
