/*
 * Wraps one named document field, held as a CellRange, and gives macro code its text, name,
 * hidden, print and read-only flags, range, selection, picture insertion and deletion. Each public
 * member passes its Impl method's name and parameter types to invoke. Getters return null or false
 * when the result has an unexpected type. Each Impl logs the call and runs checkRange, which
 * throws MacroRunException once the field no longer exists. The owning DocumentFields collection
 * is kept for the duplicate-name check when renaming.
 */
package vba.word;

import tools.graphics.shape.ShapeBase;
import app.core.range.CellRange;
import tools.word.model.Host;
import app.doc.util.TextEditor;
import app.bridge.DocumentActions;

import java.io.File;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

public class DocumentField extends OfficeBaseImpl {
    private static final short clsid = 0x0109;

    /**
     * This is the collection the field belongs to; it is used only to reject a new name that is
     * already taken.
     */
    private DocumentFields fields;

    private CellRange field;

    public DocumentField(Object parent, Object mObject, DocumentFields fields, CellRange field) {
        super(parent, mObject);
        this.fields = fields;
        this.field = field;
    }

    public String getText() {
        Object ret = invoke(this, "getTextImpl", null, null);
        if (ret instanceof String) {
            return (String) ret;
        } else {
            return null;
        }
    }

    public String getTextImpl() {
        writeLog("DocumentField::getText");

        checkRange();

        return field.getText();
    }

    public void setText(String text) {
        invoke(this, "setTextImpl", new Class[] { String.class }, new Object[] { text });
    }

    public void setTextImpl(String text) {
        writeLog("DocumentField::setText(" + text + ")");

        // Writing to a read-only field throws, while deleteImpl on a read-only field returns
        // silently.
        if (isReadOnly()) {
            throw new MacroRunException("公文域为只读状态，无法编辑");
        }
        checkRange();

        String before = getText();

        // null and "" are treated alike, so clearing a field that is already empty does nothing.
        if (("".equals(before) || before == null) && ("".equals(text) || text == null)) {
            return;
        }

        Range textRange = null;

        Range range = this.getRange();
        Document doc = range.getDocument();
        TextEditor editor = range.getMRange().getEditor();

        long insertPosition = 0;

        if (range != null) {
            // A single space is inserted at the field's start with the document-field input mode
            // switched off. The previous mode is restored at once, before the field text is
            // replaced.
            insertPosition = range.getMRange().getStart();

            textRange = doc.getRange(insertPosition, insertPosition);

            Application application = (Application) this.getApplication();
            boolean oldInputMode = application.getOptions().getInputModeForDocField();
            application.getOptions().setInputMode(false);
            if (textRange != null) {
                textRange.setText(" ");
            }
            application.getOptions().setInputMode(oldInputMode);

        }
        field.setText(text);
        // 删除设置文本前插入的占位空格
        if (textRange != null && textRange.getText().length() > 0) {

            // Which character is removed depends on whether the field had text. If it was empty,
            // the character just before textRange's end is cleared; otherwise the one character at
            // the saved start position is cleared.
            if ("".equals(before) || before == null) {
                DocumentActions.clearRangeAt(editor, textRange.getEnd() - 1, 1);
            } else {

                DocumentActions.clearRangeAt(editor, insertPosition, 1);
            }

        }

    }

    public void setName(String name) {
        invoke(this, "setNameImpl", new Class[] { String.class }, new Object[] { name });
    }

    public void setNameImpl(String name) {
        writeLog("DocumentField::setName(" + name + ")");

        checkRange();

        checkDocumentFieldName(name);

        // The same-name return comes before the exists test, so renaming a field to its current
        // name does nothing instead of raising a duplicate error.
        if (name.equals(getName())) {
            return;
        }
        if (fields.exists(name)) {
            throw new MacroRunException("公文域名称已存在，请重新命名");
        }

        field.setName(name);
    }

    public String getName() {
        Object ret = invoke(this, "getNameImpl", null, null);
        if (ret instanceof String) {
            return (String) ret;
        } else {
            return null;
        }
    }

    public String getNameImpl() {
        writeLog("DocumentField::getName");

        checkRange();

        return field.getName();
    }

    public boolean isHidden() {
        Object ret = invoke(this, "isHiddenImpl", null, null);
        if (ret instanceof Boolean) {
            return ((Boolean) ret).booleanValue();
        } else {
            return false;
        }
    }

    public boolean isHiddenImpl() {
        writeLog("DocumentField::isHidden");

        checkRange();

        return field.isHidden();
    }

    public void setHidden(boolean hidden) {
        invoke(this, "setHiddenImpl", new Class[] { boolean.class }, new Object[] { new Boolean(hidden) });
    }

    public void setHiddenImpl(boolean hidden) {
        writeLog("DocumentField::setHidden(" + hidden + ")");

        checkRange();

        field.setHidden(hidden);
    }

    public boolean isPrintOut() {
        Object ret = invoke(this, "isPrintOutImpl", null, null);
        if (ret instanceof Boolean) {
            return ((Boolean) ret).booleanValue();
        } else {
            return false;
        }
    }

    public boolean isPrintOutImpl() {
        writeLog("DocumentField::isPrintOut");

        checkRange();

        return field.isPrintOut();
    }

    public void setPrintOut(boolean printout) {

        invoke(this, "setPrintOutImpl", new Class[] { boolean.class }, new Object[] { new Boolean(printout) });
    }

    public void setPrintOutImpl(boolean printout) {
        writeLog("DocumentField::setPrintOut(" + printout + ")");

        checkRange();

        field.setPrintOut(printout);
    }

    public boolean isReadOnly() {

        Object ret = invoke(this, "isReadOnlyImpl", null, null);
        if (ret instanceof Boolean) {
            return ((Boolean) ret).booleanValue();
        } else {
            return false;
        }
    }

    public boolean isReadOnlyImpl() {
        writeLog("DocumentField::isReadOnly");

        checkRange();

        return field.isReadOnly();
    }

    public void setReadOnly(boolean readonly) {
        invoke(this, "setReadOnlyImpl", new Class[] { boolean.class }, new Object[] { new Boolean(readonly) });
    }

    public void setReadOnlyImpl(boolean readonly) {
        writeLog("DocumentField::setReadOnly(" + readonly + ")");

        checkRange();
        Range range = this.getRange();
        if (range != null) {
            // A field needs text before its read-only state can change in either direction.
            // Editable is always set to the opposite of readonly. If there is no range, nothing
            // changes and no error is raised.
            if (range.getText().length() == 0) {
                throw new MacroRunException("公文域内存在内容后才能设置只读");
            }
            field.setReadOnly(readonly);
            field.setEditable(!readonly);
        }

    }

    public Range getRange() {
        Object ret = invoke(this, "getRangeImpl", null, null);
        if (ret instanceof Range) {
            return (Range) ret;
        } else {
            return null;
        }
    }

    public Range getRangeImpl() {
        writeLog("DocumentField::getTextRange");

        checkRange();

        Host range = field.getRange();

        // Returns null when the field has no underlying range; setReadOnlyImpl and selectImpl
        // check for that case.
        if (range == null) {
            return null;
        } else {
            return new Range(getApplication(), this, range);
        }
    }

    public void select() {
        invoke(this, "selectImpl", null, null);
    }

    public void selectImpl() {
        writeLog("DocumentField::select");

        checkRange();

        Range range = this.getRange();
        if (range != null) {
            range.select();
        }
    }

    private void checkDocumentFieldName(String name) {
        // Rejects null, empty and whitespace-only names.
        if (name == null || name.trim().equals("") || name.equals("")) {
            throw new MacroRunException("参数不能为空: name");
        }
        char oneChar = ' ';
        for (int i = 0; i < name.length(); i++) {
            oneChar = name.charAt(i);
            // The listed ASCII punctuation is rejected. Other characters, such as '-', '_', '.',
            // ',', ':' and Chinese text, are allowed, so "正文-1" passes and "正文#1" throws.
            if (oneChar == '=' || oneChar == '!' || oneChar == '@' || oneChar == '#' || oneChar == '$'
                    || oneChar == '%' || oneChar == '^' || oneChar == '&' || oneChar == '*' || oneChar == '('
                    || oneChar == ')' || oneChar == '+' || oneChar == '|' || oneChar == '\\' || oneChar == '~'
                    || oneChar == '`' || oneChar == '{' || oneChar == '}' || oneChar == '[' || oneChar == ']'
                    || oneChar == ';' || oneChar == '\'' || oneChar == '"' || oneChar == '<' || oneChar == '>'
                    || oneChar == '/' || oneChar == '?') {
                throw new MacroRunException("公文域名称中含有非法字符");
            }
        }
    }

    public Shape insertPicture(String fileName) {
        Object ret = invoke(this, "insertPictureImpl", new Class[] { String.class }, new Object[] { fileName });
        if (ret instanceof Shape) {
            return (Shape) ret;
        } else {
            return null;
        }
    }

    public Shape insertPictureImpl(String fileName) {
        writeLog("DocumentField::insertPicture(" + fileName + ")");

        checkRange();

        Shape ret = null;

        try {
            // Utilities.download turns fileName into a local path, and that path is then checked
            // for existence.
            String localFile = Utilities.download(fileName);
            File file = new File(localFile);
            if (!file.exists()) {
                throw new MacroRunException("文件不存在: " + fileName);
            }

            Range range = this.getRange();
            ShapeBase pic = range.getMRange().insertPicture(localFile, -1.0f, -1.0f);
            if (pic != null) {
                ret = new Shape((Application) this.getApplication(), this, pic);
            }
        } catch (Exception e) {
            writeLog(e);
        }

        return ret;
    }

    public void delete() {
        invoke(this, "deleteImpl", null, null);
    }

    public void deleteImpl() {
        writeLog("DocumentField::delete");

        checkRange();

        // Deleting a read-only field is skipped without any exception.
        if (isReadOnly()) { // 只读状态的公文域，它的内容不允许被删除
            return;
        }
        field.delete();

    }

    private void checkRange() {
        if (!field.exists()) {
            throw new MacroRunException("对象不存在: " + getName());
        }
    }

    /**
     * Package-private access to the underlying CellRange; DocumentEx passes it to the shape
     * controller when it inserts a barcode.
     */
    CellRange getMDocumentField() {
        return field;
    }
}
