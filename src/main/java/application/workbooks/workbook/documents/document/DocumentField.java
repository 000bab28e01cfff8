/*
 * Wraps one document field (a CellRange) inside a document or shape text. It lets macros read and
 * change the field's text, name and hidden, print and read-only flags, select it, insert a picture
 * after it or delete it. Each public method starts by calling checkRange, which throws once the
 * field no longer exists. Name changes are checked for forbidden characters and for clashes
 * through the owning DocumentFields collection. setText writes a space at the field's start before
 * setting the new value and afterwards clears one character.
 */
package application.workbooks.workbook.documents.document;

import application.IApplication;
import application.OfficeBaseImpl;
import vba.office.MacroRunException;
import application.util.Utilities;
import application.workbooks.workbook.documents.Document;
import application.workbooks.workbook.shapes.Shape;
import application.workbooks.workbook.shapes.ShapeText;

import app.bridge.DocumentActions;
import app.doc.util.TextEditor;
import app.core.model.CellRange;
import tools.word.model.Host;

import java.io.File;
import java.io.IOException;

public class DocumentField extends OfficeBaseImpl {
    /**
     * Owning collection, used only to check for name clashes in setName.
     */
    private DocumentFields fields;
    /**
     * Field being wrapped; every accessor reads or writes it directly.
     */
    private CellRange field;

    /**
     * 公文域构造器
     * @param application 上下文
     * @param parentObject 父对象
     * @param fields 公文域集合
     * @param field 公文域
     */
    public DocumentField(IApplication application, Object parentObject, DocumentFields fields, CellRange field) {
        super(application, parentObject);

        this.fields = fields;
        this.field = field;
    }

    /**
     * 查询获取公文域内容
     * @return 内容
     */
    public String getText() {
        writeDebugLog("DocumentField::getText");
        checkRange();
        return field.getText();
    }

    /**
     * 设置公文域内容
     * @param value 公文域内容
     */
    public void setText(String value) {
        writeDebugLog("DocumentField::setText(" + value + ")");
        checkRange();

        String text = getText();
        // Nothing happens when both the current text and the new text are null or empty.
        if ((!"".equals(text) && text != null) || (!"".equals(value) && value != null)) {
            TextRange oldText = null;
            TextRange textRange = getTextRange();
            Document document = textRange.getDocument();
            TextEditor textEditor = textRange.getMTextRange().getEditor();
            long begin = 0;
            if (textRange != null) {
                begin = textRange.getMTextRange().getStart();
                // A range starting at the field's start position; a single space is written into
                // it before the field text is set.
                oldText = document.getRange(begin);

                IApplication application = getApplication();
                // The doc-field input-mode option is switched off only while the space is written
                // and then restored to its saved value, so it is unchanged afterwards.
                boolean done = application.getOptions().getInputModeForDocField();
                application.getOptions().setInputModeForDocField(false);
                oldText.setText(" ");
                application.getOptions().setInputModeForDocField(done);
            }

            field.setText(value);
            // One character is then cleared: at the field start when the field had text before,
            // otherwise the last character of the range that got the space.
            if (oldText != null && oldText.getLength() > 0) {
                if (!"".equals(text) && text != null) {
                    DocumentActions.clearRangeAt(textEditor, begin, 1);
                } else {
                    DocumentActions.clearRangeAt(textEditor, oldText.getEnd() - 1, 1);
                }
            }
        }
    }

    /**
     * 设置公文域名称
     * @param value 公文域名称
     */
    public void setName(String value) {
        writeDebugLog("DocumentField::setName(" + value + ")");
        checkRange();
        checkDocumentFieldName(value);
        String oldName = getName();
        // Renaming to the current name returns early, so existField does not reject it as a
        // duplicate.
        if (value.equals(oldName)) return;

        if (fields.existField(value)) {
            throw new MacroRunException("公文域名称已存在，请重新命名");
        }

        field.setName(value);
    }

    /**
     * 查询获取公文域状态名称
     * @return 公文域名称
     */
    public String getName() {
        writeDebugLog("DocumentField::getName");
        checkRange();
        return field.getName();
    }

    /**
     * 查询公文域的隐藏状态
     * @return true : 隐藏，false : 显示
     */
    public boolean isHidden() {
        writeDebugLog("DocumentField::isHidden");
        checkRange();
        return field.isHidden();
    }

    /**
     * 设置公文域的隐藏状态
     * @param value 是否隐藏
     */
    public void setHidden(boolean value) {
        writeDebugLog("DocumentField::setHidden(" + value + ")");
        checkRange();
        field.setHidden(value);
    }

    /**
     * 获取公文域的打印状态
     * @return true : 打印，false : 不打印
     */
    public boolean isPrint() {
        writeDebugLog("DocumentField::isPrint");
        checkRange();
        return field.isPrint();
    }

    /**
     * 设置公文域的打印状态
     * @param value 是否打印
     */
    public void setPrint(boolean value) {
        writeDebugLog("DocumentField::setPrint(" + value + ")");
        checkRange();
        field.setPrint(value);
    }

    /**
     * 查询公文域的内容是否可编辑
     * @return true : 不可编辑，false : 可编辑
     */
    public boolean isOnlyRead() {
        writeDebugLog("DocumentField::isOnlyRead");
        checkRange();
        return field.isReadOnly();
    }

    /**
     * 设置公文域的内容是否只读
     * @param value 是否只读
     */
    public void setOnlyRead(boolean value) {
        writeDebugLog("DocumentField::setOnlyRead(" + value + ")");
        checkRange();
        TextRange textRange = getTextRange();
        if (textRange != null) {
            // An empty field range is rejected; when the field has no text range at all, nothing
            // is changed.
            if (textRange.getLength() == 0) {
                throw new MacroRunException("公文域内存在内容后才能设置只读");
            }

            // Read-only and editable are always set as opposites.
            field.setReadOnly(value);
            field.setEditable(!value);
        }
    }

    /**
     * 查询获取公文域所在文本范围
     * @return 文本范围
     */
    public TextRange getTextRange() {
        writeDebugLog("DocumentField::getTextRange");
        checkRange();
        Host text = field.getTextRange();
        if (text == null) return null;
        // The parent decides the wrapper: a Document, or otherwise a ShapeText, where any other
        // parent type fails the cast.
        if (getParent() instanceof Document) {
            return new application.workbooks.workbook.documents.document.TextRange(text, (Document)getParent());
        }
        return new application.workbooks.workbook.documents.document.TextRange(text, (ShapeText)getParent());
    }

    /**
     * 选中公文域
     */
    public void select() {
        writeDebugLog("DocumentField::select");
        checkRange();
        TextRange textRange = getTextRange();
        if (textRange != null) {
            textRange.select();
        }
    }

    private void checkDocumentFieldName(String name) {
        // Rejects null, empty and whitespace-only names, e.g. "  ".
        if (name == null || name.trim().equals("") || name.equals("")) {
            throw new MacroRunException("参数不能为空: name");
        }
        //公文域合法命名校验
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Rejects any listed symbol anywhere in the name, e.g. "a#b" fails while "a_b" and
            // "a-b" pass.
            if (c == '=' || c == '!' || c == '@' || c == '#' ||
                    c == '$' || c == '%' || c == '^' || c == '&' ||
                    c == '*' || c == '(' || c == ')' || c == '+' ||
                    c == '|' || c == '\\' || c == '~' || c == '`' ||
                    c == '{' || c == '}' || c == '[' || c == ']' ||
                    c == ';' || c == '\'' || c == '"' || c == '<' ||
                    c == '>' || c == '/' || c == '?') {
                throw new MacroRunException("公文域名称中含有非法字符");
            }
        }
    }

    /**
     * 公文域中插入图片（文件路径的形式）
     * @param path 图片文件路径
     * @return 图片
     */
    public Shape insertPicture(String path) {
        writeDebugLog("DocumentField::insertPicture(" + path + ")");
        checkRange();
        Shape shape = null;
        try {
            // The path goes through Utilities.download, and the file at the path it returns must
            // exist or a MacroRunException is thrown.
            String newPath = Utilities.download(path);
            if (!new File(newPath).exists()) {
                throw new MacroRunException("文件不存在: " + path);
            }
            // The picture goes after the field's text range.
            shape = getTextRange().insertPictureAfter(newPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return shape;
    }

    /**
     * 文档域内容删除，只读时不删除
     */
    public void delete() {
        writeDebugLog("DocumentField::delete");
        checkRange();
        // A read-only field is left untouched and no error is raised.
        if (isOnlyRead()) return;
        field.delete();
    }

    private void checkRange() {
        // Throws with the field's name when the field no longer exists.
        if (!field.exists()) {
            throw new MacroRunException("对象不存在: " + field.getName());
        }
    }
}
