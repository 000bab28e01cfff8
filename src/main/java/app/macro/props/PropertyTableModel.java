/*
 * Shows the properties of one or more selected beans as a two-column Swing table (name and value)
 * and writes edited values back. The constructor takes a list of PropertyDescriptor arrays and
 * uses the last one as the row set. getValueAt reads each row through the matching getter of every
 * array and shows a value only when all selected beans agree. setValueAt converts the text with
 * convertValue and checks names, sizes and ranges, showing a message key when a check fails. It
 * then sends forms and multi-selections through the MacroController, or calls the setter directly
 * and updates the matching control view found by the collect helpers. getPropertyEditor supplies a
 * cached PropertyEditor, whose initializer text becomes the recorded method call.
 */
package app.macro.props;

import emo.eiobeans.com.MacroComponentContainer;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetExtension;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.macro.model.BeanHolder;
import emo.macro.model.ComponentItem;
import emo.macro.model.FormModelRef;
import emo.macro.model.MacroController;
import emo.macro.model.BinderImpl;
import emo.macro.model.MacroTreeNode;
import emo.macro.modules.form.FormNames;
import emo.macro.modules.form.Layer;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.system.AppContext2;
import emo.system.ErrorLog;
import emo.system.MessageBox;

import app.about.PropertyInspectorDialog;
import app.desktop.MainFrame;
import app.font.chooser.CustomPropertyEditor;
import app.shape.GroupShape2;
import app.shape.ShapeObject;
import app.shape.draw.ShapeUtil;
import app.style2.CellLookup;
import app.macro.util.StringUtils2;
import app.view.control.ControlEditor;
import app.view.layout.DrawObject;
import app.view.layout.SheetContext;

import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.TreePath;

public class PropertyTableModel extends DefaultTableModel {

    /**
     * Row set for the table: the last array in descriptorSets, or null, which gives an empty
     * table. A row index is a position in this array.
     */
    protected final PropertyDescriptor[] descriptors;// 属性
    /**
     * One PropertyDescriptor array per entry, all indexed by the same row number. getValueAt reads
     * entry [row] of every array, so each array needs at least as many entries as descriptors.
     */
    protected final ArrayList descriptorSets;// 属性
    /**
     * Selected objects. setValueAt uses beans[0] alone for the Layer test and for the caption
     * class name, but invokes setters on every entry.
     */
    protected final Object[] beans;// 所选对象
    /**
     * Editors keyed by editor class, by property type, or by Object.class for the fallback. Each
     * cached instance is reused for every row that resolves to the same key, and setValueAt
     * changes its state with setAsText or setValue.
     */
    protected final Hashtable editorCache;// 编辑器缓存
    protected AppContext2 appContext;
    /**
     * Compared case-insensitively with the display name in convertValue, where these properties
     * reject negatives but skip the ±65535 cap. Also compared with the setter's property name in
     * setValueAt, to choose the message.
     */
    final static String[] numericPropertyNames = {"Delay", "ListRows",
            "MaxLength", "MaximumRowCount"};

    /**
     * A null appContext falls back to the global context. A non-null list must not be empty, since
     * get(size - 1) is read from it.
     */
    public PropertyTableModel(AppContext2 appContext, ArrayList descriptors,
                              Object[] beans) {
        super();
        this.appContext = appContext;
        if (appContext == null) {
            this.appContext = app.desktop.AppContext2.getAppContext();
        }
        if (descriptors == null) {
            this.descriptors = null;
        } else {
            this.descriptors = (PropertyDescriptor[]) descriptors
                    .get(descriptors.size() - 1);
        }
        this.beans = beans;
        this.descriptorSets = descriptors;
        editorCache = new Hashtable();
    }

    /**
     * Rows come only from descriptors. The data vector inherited from DefaultTableModel is not
     * used.
     */
    @Override
    public int getRowCount() {
        if (descriptors == null) {
            return 0;
        }
        return descriptors.length;
    }

    /**
     * Fixed layout: column 0 is the name and column 1 is the value.
     */
    @Override
    public int getColumnCount() {
        return 2;
    }

    /**
     * Returns the two Chinese headings (property name, property value); any other index gives
     * null.
     */
    @Override
    public String getColumnName(int col) {
        if (col == 0) {
            return "属性名";
        } else if (col == 1) {
            return "属性值";
        } else {
            return null;
        }
    }

    /**
     * Only the value column can be edited, and only for properties with a setter. Read-only
     * properties still appear in the table.
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        if (col != 1 || descriptors == null) {
            return false;
        }
        return descriptors[row].getWriteMethod() != null;
    }

    /**
     * Column 0 gives the display name. Column 1 gives the value shared by all selected beans, or
     * null when beans differ, return null, or reflection fails.
     */
    @Override
    public Object getValueAt(int row, int col) {
        if (descriptors == null) {
            return null;
        }
        if (row >= descriptors.length) {
            return null;
        }

        if (descriptors[row] == null) {
            return null;
        }
        Object value = null;
        if (col == 0) {
            // 属性名
            value = descriptors[row].getDisplayName();
        } else {
            // 属性值
            Method[] getters = new Method[descriptorSets.size()];
            // Builds getters[k] from descriptorSets.get(k)[row], so each candidate reader comes
            // from a different descriptor array for the same row.
            for (int i = 0; i < getters.length; i++) {
                PropertyDescriptor pd = ((PropertyDescriptor[]) descriptorSets.get(i))[row];
                getters[i] = pd.getReadMethod();
            }
            try {
                Object[] vs = new Object[beans.length];
                for (int j = 0; j < vs.length; j++) {
                    int k = 0;
                    // For bean j, the first getter whose declaring class has exactly the bean's
                    // class name is used, or one declared in JComponent or Component. A getter
                    // inherited from any other superclass is skipped. If none matches, vs[j] stays
                    // null.
                    for (k = 0; k < getters.length; k++) {
                        if ((!getters[k].getDeclaringClass().getName().equals(
                                beans[j].getClass().getName()))
                                && !getters[k].getDeclaringClass().getName()
                                .equals("javax.swing.JComponent")
                                && !getters[k].getDeclaringClass().getName()
                                .equals("java.awt.Component")) {
                            continue;
                        }
                        // Each parameter type gets an instance from its no-argument constructor; a
                        // plain getter has none, so the array is empty. A failure is logged and
                        // leaves that slot null.
                        Class paras[] = getters[k].getParameterTypes();
                        Object[] paraValues = new Object[paras.length];
                        try {
                            for (int d = 0; d < paras.length; d++) {
                                paraValues[d] = paras[d].newInstance();
                            }
                        } catch (Exception e) {
                            ErrorLog.log(e);
                        }
                        // Only the first matching getter is invoked for this bean; the break moves
                        // on to the next bean.
                        vs[j] = getters[k].invoke(beans[j], paraValues);
                        break;
                    }
                    // A null from any bean blanks the cell. Otherwise each value is compared with
                    // the one before it, so values 5, 5, 7 stop at j = 2 with null, while 5, 5, 5
                    // give 5.
                    if (vs[j] == null) {
                        value = null;
                        break;
                    } else {
                        if (j > 0) {
                            if (!vs[j].equals(vs[j - 1])) {
                                value = null;
                                break;
                            } else {
                                value = vs[j];
                            }
                        } else
                            value = vs[0];
                    }
                }
            } catch (Exception e) {
                // Any reflection error (access, invocation, bad cast) is logged and shows as an
                // empty cell rather than ending the table paint.
                value = null;
                ErrorLog.log(e);
            }
        }
        return value;
    }

    @Override
    public void setValueAt(Object oValue, int row, int col) {
        // While the editor pane reports isChanged, every edit is dropped before any check runs.
        MainFrame frame = app.desktop.AppContext2.getMainFrame(appContext);
        PropertyTabbedPane propertyPane = frame.getEditorPane();
        if (propertyPane.isChanged()) {
            return;
        }
        if (col != 1)// 只第二列才能编辑
            return;
        // With no descriptors there is no setter to call, so the edit ends here.
        if (descriptors == null || row > descriptors.length)
            return;
        // The old value is read through getValueAt, so with several beans it is null unless all
        // agree. The editor is fetched now because it builds the initializer text after
        // conversion.
        Object oOldValue = getValueAt(row, col);
        PropertyEditor editor = getPropertyEditor(row);

        // Edits that change nothing end here: both values null, or equal in either direction.
        if (oOldValue == null && oValue == null) {
            return;
        }
        if (oOldValue != null && oOldValue.equals(oValue)) {
            return;
        }
        if (oValue != null && oValue.equals(oOldValue)) {
            return;
        }
        // Reached with a non-null oValue when the old value is null, because both-null returned
        // above. Clearing a blank or mixed cell to "" is treated as no change.
        if (oOldValue == null && oValue.equals("")) {
            return;
        }
        // The table is needed so that every failure path can return focus to its editor component
        // and redraw it.
        EditableTable target = propertyPane.getPropertyTable();
        try {
            // convertValue signals a non-number or an out-of-range number with
            // IndexOutOfBoundsException. The message is then chosen from the setter name minus its
            // first three characters. For example, setFormWidth gives FormWidth, which matches
            // formWidth on a Layer and shows w11007.
            oValue = convertValue(oValue, row);
        } catch (Exception e) {
            if (e instanceof IndexOutOfBoundsException) {
                String writeName = descriptors[row].getWriteMethod().getName();
                String writeProperty = writeName.substring(3);
                if (beans[0] instanceof Layer
                        && writeProperty.equalsIgnoreCase("formWidth")) {
                    MessageBox.showMessage(frame, "w11007");
                } else if (beans[0] instanceof Layer
                        && writeProperty.equalsIgnoreCase("formHeight")) {
                    MessageBox.showMessage(frame, "w10490");
                } else if (beans[0] instanceof Layer
                        && writeProperty.equalsIgnoreCase("zoom")) {
                    MessageBox.showMessage(frame, "w10491");
                } else if (writeProperty.equalsIgnoreCase("height")
                        || writeProperty.equalsIgnoreCase("width")) {
                    // For height and width, the message depends on whether the table is bound to a
                    // BeanHolder. The same split appears in the parse and range checks further
                    // down.
                    if (target.getBeanHolder() != null) {
                        MessageBox.showMessage(frame, "w10886");
                    } else {
                        MessageBox.showMessage(frame, "w10544");
                    }
                } else if (containsIgnoreCase(numericPropertyNames,
                        writeProperty)) {
                    MessageBox.show("w10829");
                } else {
                    MessageBox.show("w10853");
                }
            } else if (e.getMessage().equals("输入内容已超出范围")) {
                MessageBox.show("w10829");
            } else {
                MessageBox.show("w10829");
            }
            // The edit is abandoned: focus goes back to the cell editor and the table is redrawn,
            // so the user can correct the text.
            if (target.getEditorComponent() != null) {
                target.getEditorComponent().requestFocus();
            }
            target.validate();
            target.repaint();
            return;
        }
        // Checked again after conversion, because text such as "+5" becomes Integer 5, which may
        // equal the old Integer 5.
        if (oValue.equals(oOldValue)) {
            return;
        }

        // Booleans, Strings and custom editors take the text form. Other objects, such as Color,
        // go to setValue. If setAsText fails, the editor is reset to the old text so it still
        // holds a value it can render.
        if ((oValue != null && oValue.getClass().isPrimitive())
                || (oValue instanceof Boolean) || (oValue instanceof String)
                || editor instanceof CustomPropertyEditor) {
            // 注意Color不是基本类型,直接走下一个分支就行
            try {
                editor.setAsText(String.valueOf(oValue));
            } catch (Exception e) {
                if (oOldValue != null)
                    editor.setAsText(String.valueOf(oOldValue));
            }
        } else {
            editor.setValue(oValue);
        }

        // The setter drives both the recorded call text and the property name. For setCaption,
        // substring(3) gives "Caption", which is passed to FormNames.toFieldName.
        Method setFunc = descriptors[row].getWriteMethod();
        String writeFunName = setFunc.getName();
        String propertyName = FormNames.toFieldName(writeFunName.substring(3));
        // The editor's Java initializer for the value it now holds is copied into a String through
        // StringUtils2.fromChars, using a 1024-char work buffer.
        char[] chars = editor.getJavaInitializationString().toCharArray();

        String initialValue = StringUtils2.fromChars(chars, 0, chars.length,
                new char[1024]);
        // For string values, the text between the outer quotes is passed through
        // StringUtils2.escape and then quoted again, so methodInfo carries a quoted literal.
        if (oValue instanceof String) {// 处理字符串中包含的特殊字符
            if (initialValue.startsWith("\"") && initialValue.endsWith("\"")) {
                String pureString = initialValue.substring(initialValue
                        .indexOf("\"") + 1, initialValue.lastIndexOf("\""));
                StringBuffer sb = new StringBuffer(pureString);
                StringUtils2.escape(sb);
                String encodeStr = sb.toString();

                initialValue = "\"" + encodeStr + "\"";
            }
        }
        // For icon, the initializer is wrapped in an ImageIcon constructor call, so the recorded
        // call builds an icon from the editor's value.
        if (propertyName.equalsIgnoreCase("icon")) {
            initialValue = "new javax.swing.ImageIcon(" + initialValue + ")";
        }
        // The text of the setter call, for example setCaption("OK"), handed to the controller
        // together with the old and new values.
        String methodInfo = writeFunName + "(" + initialValue + ")";

        // Controller and document come from the global context rather than from appContext.
        MacroController controller = app.desktop.AppContext2.getController();
        Document2 doc = app.desktop.AppContext2.getController().getDoc();
        // 设置窗口
        if (beans[0] instanceof Layer) {
            // 控件名不能重名
            try {
                // In the form branch, a name that equals the old one ends the edit before any
                // validation.
                if (propertyName.equalsIgnoreCase("name")
                        && oOldValue != null && oValue != null
                        && oOldValue.equals(oValue)) {
                    return;
                }
                // A new form name must pass FormNames.isValidName and be at most 64 characters.
                // Each failure shows its message, refocuses, redraws and returns without applying
                // anything.
                if (propertyName.equalsIgnoreCase("name")) {
                    if (!FormNames.isValidName((String) oValue)) {
                        MessageBox.showMessage(frame, "w10545");
                        if (target.getEditorComponent() != null) {
                            target.getEditorComponent().requestFocus();
                        }
                        target.validate();
                        target.repaint();
                        return;
                    } else if (((String) oValue).length() > 64) {
                        MessageBox.showMessage(frame, "w10876");
                        if (target.getEditorComponent() != null) {
                            target.getEditorComponent().requestFocus();
                        }
                        target.validate();
                        target.repaint();
                        return;
                    }
                }
                // canRename gets the old and new names as text, so a null old name is passed as
                // "null".
                if (propertyName.equalsIgnoreCase("name")) {
                    if (!controller.canRename(doc, String.valueOf(oOldValue),
                            String.valueOf(oValue))) {
                        MessageBox.showMessage(frame, "w10552");
                        if (target.getEditorComponent() != null) {
                            target.getEditorComponent().requestFocus();
                        }
                        target.validate();
                        target.repaint();
                        return;
                    } else if (((String) oValue).length() > 64) {
                        MessageBox.showMessage(frame, "w10876");
                        if (target.getEditorComponent() != null) {
                            target.getEditorComponent().requestFocus();
                        }
                        target.validate();
                        target.repaint();
                        return;
                    }
                }
                // formHeight accepts 30 to 2000 after an optional leading '+', and the recorded
                // call becomes setSize(leftPos, height). For example, 300 with getLeftPos 120
                // gives "setSize(120,300)".
                if (propertyName.equalsIgnoreCase("formHeight")) {
                    String sss = oValue.toString();
                    if (sss.charAt(0) == '+') {
                        sss = sss.substring(1);
                    }
                    int value = Integer.parseInt(sss);
                    if (value < 30 || value > 2000) {
                        MessageBox.showMessage(frame, "w10490");
                        if (target.getEditorComponent() != null) {
                            target.getEditorComponent().requestFocus();
                        }
                        target.validate();
                        target.repaint();
                        return;
                    }
                    int lPos = ((Layer) beans[0]).getLeftPos();
                    methodInfo = "setSize(" + lPos + "," + value + ")";
                }
                // formWidth accepts 100 to 2000 and records setSize(width, topPos), using the
                // Layer's getTopPos.
                if (propertyName.equalsIgnoreCase("formWidth")) {
                    String sss = oValue.toString();
                    if (sss.charAt(0) == '+') {
                        sss = sss.substring(1);
                    }
                    int value = Integer.parseInt(sss);
                    if (value < 100 || value > 2000) {
                        MessageBox.showMessage(frame, "w11007");
                        if (target.getEditorComponent() != null) {
                            target.getEditorComponent().requestFocus();
                        }
                        target.validate();
                        target.repaint();
                        return;
                    }
                    int tPos = ((Layer) beans[0]).getTopPos();
                    methodInfo = "setSize(" + value + "," + tPos + ")";
                } else if (propertyName.equalsIgnoreCase("zoom")) {
                    String sss = oValue.toString();
                    if (sss.charAt(0) == '+') {
                        sss = sss.substring(1);
                    }
                    int value = Integer.parseInt(sss);
                    if (value > 200 || value < 25) {
                        MessageBox.showMessage(frame, "w10491");
                        if (target.getEditorComponent() != null) {
                            target.getEditorComponent().requestFocus();
                        }
                        target.validate();
                        target.repaint();
                        return;
                    }

                }
            } catch (Exception e) {
                // Any exception in these checks, such as NumberFormatException from parseInt or a
                // failed String cast, ends the edit with no message.
                return;
            }

            // The form change goes through the controller rather than a direct setter call. The
            // property name gets an upper-case first letter, so formWidth is sent as FormWidth,
            // along with old and new values, methodInfo and false.
            FormModelRef modelRef = ((Layer) beans[0]).getRoot().getModel()
                    .getFormModel().getFormRef();
            propertyName = propertyName.substring(0, 1).toUpperCase()
                    + propertyName.substring(1, propertyName.length());
            controller.formPropertyChanged(modelRef, propertyName, oOldValue,
                    oValue, methodInfo, false);
        } else {
            // mnemonicChar keeps only the first character, and only if it is an ASCII letter or
            // digit; otherwise it becomes "". The call text is rebuilt to match, so "ab" records
            // ("a") and "#" records ("").
            if (propertyName.equalsIgnoreCase("mnemonicChar")) {
                String value = (String) oValue;
                if (value != null && value.length() > 0) {
                    char c = value.charAt(0);
                    if (c >= 48 && c <= 57 || c >= 97 && c <= 122
                            || c >= 65 && c <= 90) {// 0-9,a-z,A-Z
                        oValue = String.valueOf(c);
                    } else {
                        oValue = "";
                    }
                    methodInfo = writeFunName + "(\"" + oValue + "\")";
                }
            }

            // Control names follow the same rules as form names: FormNames.isValidName, at most 64
            // characters, then canRename against the old name.
            if (propertyName.equalsIgnoreCase("name")) {
                if (!FormNames.isValidName((String) oValue)) {
                    MessageBox.showMessage(frame, "w10545");
                    if (target.getEditorComponent() != null) {
                        target.getEditorComponent().requestFocus();
                    }
                    target.validate();
                    target.repaint();
                    return;
                } else if (((String) oValue).length() > 64) {
                    MessageBox.showMessage(frame, "w10876");
                    if (target.getEditorComponent() != null) {
                        target.getEditorComponent().requestFocus();
                    }
                    target.validate();
                    target.repaint();
                    return;
                }
            }

            if (propertyName.equalsIgnoreCase("name")) {
                if (!controller.canRename(doc, String.valueOf(oOldValue),
                        String.valueOf(oValue))) {
                    MessageBox.showMessage(frame, "w10552");
                    if (target.getEditorComponent() != null) {
                        target.getEditorComponent().requestFocus();
                    }
                    target.validate();
                    target.repaint();
                    return;
                } else if (((String) oValue).length() > 64) {
                    MessageBox.showMessage(frame, "w10876");
                    if (target.getEditorComponent() != null) {
                        target.getEditorComponent().requestFocus();
                    }
                    target.validate();
                    target.repaint();
                    return;
                }
            }
            // Position and size are parsed again after an optional leading '+'. A parse failure
            // shows a message that depends on whether a BeanHolder is bound, then refocuses and
            // returns.
            if (propertyName.equalsIgnoreCase("top")
                    || propertyName.equalsIgnoreCase("left")
                    || propertyName.equalsIgnoreCase("height")
                    || propertyName.equalsIgnoreCase("width")) {
                String sss = oValue.toString();
                int value;
                if (sss.charAt(0) == '+') {
                    sss = sss.substring(1);
                }
                try {
                    value = Integer.parseInt(sss);
                } catch (Exception e) {
                    if (propertyName.equalsIgnoreCase("height")
                            || propertyName.equalsIgnoreCase("width")) {
                        PropertyTabbedPane editPane = frame.getEditorPane();
                        EditableTable at = editPane.getPropertyTable();
                        if (at.getBeanHolder() != null) {
                            MessageBox.showMessage(frame, "w10886");
                        } else {
                            MessageBox.showMessage(frame, "w10544");
                        }
                    } else {
                        MessageBox.showMessage(frame, "w10853");
                    }
                    if (target.getEditorComponent() != null) {
                        target.getEditorComponent().requestFocus();
                    }
                    target.validate();
                    target.repaint();
                    return;
                }
                // Range limits for height and width. With a BeanHolder, values from 1 to 49993
                // pass; without one, values from 0 to 63355 pass. Out-of-range values are rejected
                // with the holder-specific message.
                if (propertyName.equalsIgnoreCase("height")
                        || propertyName.equalsIgnoreCase("width")) {

                    PropertyTabbedPane editPane = frame.getEditorPane();
                    EditableTable at = editPane.getPropertyTable();
                    if (at.getBeanHolder() != null) {
                        if (value < 1 || value >= 49994 || value >= 49994) {
                            MessageBox.showMessage(frame, "w10886");
                            if (target.getEditorComponent() != null) {
                                target.getEditorComponent().requestFocus();
                            }
                            target.validate();
                            target.repaint();
                            return;
                        }
                    } else {
                        if (value < 0 || value >= 63356 || value >= 65536) {
                            MessageBox.showMessage(frame, "w10544");
                            if (target.getEditorComponent() != null) {
                                target.getEditorComponent().requestFocus();
                            }
                            target.validate();
                            target.repaint();
                            return;
                        }
                    }
                }
            }
            // A bound BeanHolder means a single control whose setter is called directly. Without
            // one, the change is handed to the controller for all selected beans.
            BeanHolder holder = target.getBeanHolder();
            if (holder != null) {
                if (propertyName.equalsIgnoreCase("name")) {
                    // Name uniqueness for a bound control is checked with isNameAvailable, using
                    // the holder's code as the scope.
                    if (!controller.isNameAvailable(doc, holder
                            .getCode(), (String) oValue)) {
                        MessageBox.showMessage(frame, "w10552");
                        if (target.getEditorComponent() != null) {
                            target.getEditorComponent().requestFocus();
                        }
                        target.validate();
                        target.repaint();
                        return;
                    } else if (((String) oValue).length() > 64) {
                        MessageBox.showMessage(frame, "w10876");
                        if (target.getEditorComponent() != null) {
                            target.getEditorComponent().requestFocus();
                        }
                        target.validate();
                        target.repaint();
                        return;
                    }
                }
                if (setFunc != null)// 只读属性不在表格中编辑
                {
                    // The setter is invoked on every selected bean. A failure on one bean is
                    // logged and the loop goes on to the next. For icon, the text is first turned
                    // into an ImageIcon built from that string.
                    for (int i = 0; i < beans.length; i++) {
                        try {
                            if (propertyName.equals("icon")
                                    && oValue != null) {
                                oValue = new ImageIcon(oValue
                                        .toString());
                            }
                            setFunc.invoke(beans[i], oValue);
                        } catch (Exception e) {
                            ErrorLog.log(e);
                        }
                    }
                    // The document that owns the holder is marked changed, so the edit counts as
                    // unsaved.
                    Document2 recordDoc = holder.getOwner()
                            .getTarget();
                    if (recordDoc != null)
                        recordDoc.setChanged(true);
                }

                // 位置或大小改变后，找到对应的控件视图并同步属性
                if (propertyName.equalsIgnoreCase("width")
                        || propertyName.equalsIgnoreCase("height")
                        || propertyName.equalsIgnoreCase("left")
                        || propertyName.equalsIgnoreCase("top")) {
                    // Refreshes the shared property grid, so rows that depend on the new position
                    // or size show current values.
                    appContext.getInspector();
                    PropertyInspectorDialog.getPropertyGrid()
                            .getPropertyModel().refresh();
                    // Finds the control view that matches holder.getObjectId(). Each search
                    // compares object IDs and uses getDataByPointer on the matching shape as the
                    // container.
                    ControlEditor shape = null;
                    if (holder instanceof ComponentItem) {
                        // Sheet controls: the view comes from the sheet's extension. If there is
                        // no extension, or findViewOf finds nothing, all shapes of the sheet model
                        // are scanned instead.
                        SheetModel2 sheetmodel = controller
                                .getDoc().getSheetModel(holder.getCode());
                        SheetExtension exist = (SheetExtension) sheetmodel
                                .getOperations(22);

                        if (exist != null)
                            shape = exist.getViewOf(holder
                                    .getObjectId());

                        if (exist == null || exist.findViewOf(holder.getObjectId()) == null) {
                            if (sheetmodel.getShapeModel() != null) {
                                shape = null;
                                Vector allComps = collectAllObjects(sheetmodel);
                                if (allComps != null) {
                                    for (int i = 0; i < allComps.size(); i++) {
                                        ShapeObject temp = (ShapeObject) allComps
                                                .get(i);
                                        if (temp.getObjectID() == holder.getObjectId()) {
                                            shape = (MacroComponentContainer) temp
                                                    .getDataByPointer();
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                    } else {
                        // A code that names a form node is searched in a copy of that document
                        // entry's door data, through getChildObjects.
                        int indexHolder = holder.getCode();
                        if (((BinderImpl) controller)
                                .findFormNodeById(controller.getDoc(),
                                        indexHolder) != null) {
                            shape = null;
                            Vector vector = this
                                    .getChildObjects(controller.getDoc()
                                            .getDoorDataAt(holder.getCode()).copy());
                            for (int j = 0; j < vector.size(); j++) {
                                ShapeObject st = (ShapeObject) vector.get(j);
                                if (st.getObjectID() == holder
                                        .getObjectId()) {
                                    shape = (MacroComponentContainer) st
                                            .getDataByPointer();
                                    break;
                                }
                            }
                        } else {
                            // 组合索引: 千位以上为工作表, 余数为层
                            int sheetIdx = indexHolder / 1000;
                            // For example, code 2003 gives sheet 2 and layer 3. Three places are
                            // searched in order: the object at that index, its next object, then
                            // the object in that layer, stopping at the first match.
                            int layer = indexHolder % 1000;

                            SheetContext context = ShapeUtil
                                    .getDocumentFromSheet(controller.getDoc()
                                            .getDoorDataAt(sheetIdx));
                            if (context != null) {
                                shape = null;
                                DrawObject align = context
                                        .getObjectByIndex(layer);

                                Vector cps = collectShapeObjects(align);
                                if (cps != null) {

                                    for (int i = 0; i < cps.size(); i++) {
                                        ShapeObject temp = (ShapeObject) cps
                                                .get(i);

                                        if (temp.getObjectID() == holder
                                                .getObjectId()) {
                                            shape = (MacroComponentContainer) temp
                                                    .getDataByPointer();
                                            break;
                                        }
                                    }
                                }
                                if (shape == null
                                        && (cps = collectShapeObjects(align
                                        .getNextObject())) != null) {
                                    for (int i = 0; i < cps.size(); i++) {
                                        ShapeObject temp = (ShapeObject) cps
                                                .get(i);

                                        if (temp.getObjectID() == holder
                                                .getObjectId()) {
                                            shape = (MacroComponentContainer) temp
                                                    .getDataByPointer();
                                            break;
                                        }
                                    }
                                }
                                if (shape == null
                                        && (cps = collectShapeObjects(context
                                        .getObjectInLayer(layer))) != null) {

                                    for (int i = 0; i < cps.size(); i++) {
                                        ShapeObject temp = (ShapeObject) cps
                                                .get(i);

                                        if (temp.getObjectID() == holder
                                                .getObjectId()) {
                                            shape = (MacroComponentContainer) temp
                                                    .getDataByPointer();
                                            break;
                                        }
                                    }
                                }

                            }
                        }
                    }

                    // The view's property map gets the new value. Each of the four names then
                    // drives one setter on the view: width setRowCount, height setColumnCount, top
                    // setZoomLevel, left setScrollPosition. Each uses the Integer produced by
                    // convertValue.
                    shape.getProperties().put(propertyName, oValue);
                    if (propertyName.equalsIgnoreCase("width"))
                        shape.setRowCount(((Integer) oValue).intValue());
                    else if (propertyName.equalsIgnoreCase("height"))
                        shape.setColumnCount(((Integer) oValue).intValue());
                    else if (propertyName.equalsIgnoreCase("top"))
                        shape.setZoomLevel(((Integer) oValue).intValue());
                    else if (propertyName.equalsIgnoreCase("left"))
                        shape.setScrollPosition(((Integer) oValue)
                                .intValue());

                    // Listeners on the view receive the name with the old and new values.
                    shape.fireEvent(propertyName, oOldValue, oValue);
                }
            } else {// 多选情况
                // Multi-selection: the controller applies the change to every bean in beans, using
                // the capitalised name and the recorded call text.
                propertyName = propertyName.substring(0, 1).toUpperCase()
                        + propertyName.substring(1, propertyName.length());
                controller.applyProperty(beans, propertyName, oOldValue,
                        oValue, methodInfo);
            }
        }

        // The inspector caption is updated only when exactly one navigator node is selected, its
        // user object is a BeanHolder, and the name changed.
        TreePath[] selected = frame.getNavigator().getSelectionPaths();
        if (selected != null && selected.length == 1) {
            TreePath lead = frame.getNavigator().getLeadSelectionPath();
            MacroTreeNode node = (MacroTreeNode) lead.getLastPathComponent();
            Object userObject = node.getUserObject();
            if (userObject != null && userObject instanceof BeanHolder) {
                // 改名字
                if (propertyName.equalsIgnoreCase("name")) {
                    try {
                        // Class.toString gives "class a.b.Panel", and the text after the last dot
                        // gives the simple name. For example, new name ok1 gives the caption
                        // "ok1(Panel)". Any failure leaves the caption as it was.
                        String fullCompName = beans[0].getClass().toString();
                        int lastDot = fullCompName.lastIndexOf('.');
                        String compName = fullCompName.substring(lastDot + 1,
                                fullCompName.length());
                        String caption = String.valueOf(oValue) + "(" + compName
                                + ")";

                        appContext.getInspector().setCaption(caption);
                    } catch (Exception e) {
                    }

                }
            }

        }
        // Every path that gets this far ends with a redraw, so the edited cell shows the applied
        // value.
        target.validate();
        target.repaint();
        return;
    }

    // 递归收集组合图形中的控件: 类型8为控件, 类型22为组合图形
    private Vector collectChildren(GroupShape2 obj1, Vector collection) {
        // One accumulator is shared across the recursion. The vector passed in is extended and
        // returned, or created when the first control is found, so callers must keep the return
        // value. Nested groups are flattened depth-first in child order, and null children are
        // skipped.
        Vector vector = collection;
        ISolidObject[] childrenGroup = obj1.getDirectChild();
        if (childrenGroup == null) {
            return vector;
        }
        for (int i = 0; i < childrenGroup.length; i++) {
            if (childrenGroup[i] != null
                    && childrenGroup[i].getObjectType() == 8) {
                if (vector == null) {
                    vector = new Vector();
                }
                vector.add(childrenGroup[i]);
            } else if (childrenGroup[i] != null
                    && childrenGroup[i].getObjectType() == 22) {
                vector = this.collectChildren((GroupShape2) childrenGroup[i],
                        vector);
            }
        }
        return vector;
    }

    /**
     * Returns null when there is no object, no children, or no control among them. Children are
     * filtered by the same type rule as collectChildren, and groups are flattened.
     */
    private Vector collectShapeObjects(DrawObject align) {
        ISolidObject[] comps = null;
        Vector vector = null;
        if (align == null) {
            return vector;
        }
        comps = align.getChildren();
        if (comps == null || comps.length <= 0) {
            return vector;
        }
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] != null
                    && comps[i].getObjectType() == 8) {
                if (vector == null) {
                    vector = new Vector();
                }
                vector.add(comps[i]);
            } else if (comps[i] != null
                    && comps[i].getObjectType() == 22) {
                vector = this.collectChildren((GroupShape2) comps[i], vector);
            }
        }
        return vector;
    }

    /**
     * Reads the order array and the count from the cell data, then fetches objects in that order.
     * For example, orders {4, 1} with count 2 fetches object 4, then object 1. Returns null when
     * either value is missing or the count is not positive, but an empty vector when no fetched
     * object is a control.
     */
    public Vector getChildObjects(DoorData cells2) {
        int leader;
        int rootCount;
        Vector vector = null;
        ShapeObject trd;
        // 77: 对象顺序号数组, 78: 对象数量, 49: 按顺序号取图形对象
        int[] orders = (int[]) CellLookup.getValueAt(cells2, 77, 1);
        if (orders == null)
            return vector;

        if (CellLookup.getValueAt(cells2, 78, 1) == null)
            return vector;
        rootCount = (Integer) CellLookup.getValueAt(cells2, 78, 1);
        if (rootCount <= 0)
            return vector;
        vector = new Vector();
        for (int index = 0; index < rootCount; ++index) {
            leader = orders[index];
            trd = (ShapeObject) CellLookup.getValueAt(cells2, 49, leader);
            if (trd != null && trd.getObjectType() == 8) {
                vector.add(trd);
            } else if (trd != null
                    && trd.getObjectType() == 22) {
                vector = this.collectChildren((GroupShape2) trd, vector);
            }
        }
        return vector;
    }

    /**
     * Scans all objects from the sheet's shape model with the same control and group rule. Returns
     * null for a missing model, an empty result or no controls.
     */
    private Vector collectAllObjects(SheetModel2 model) {
        ISolidObject[] comps = null;
        Vector vector = null;
        if (model == null || model.getShapeModel() == null) {
            return vector;
        }
        comps = model.getShapeModel().getAllObjects(false);
        if (comps == null || comps.length <= 0) {
            return vector;
        }
        for (int i = 0; i < comps.length; i++) {

            if (comps[i] != null
                    && comps[i].getObjectType() == 8) {
                if (vector == null) {
                    vector = new Vector();
                }
                vector.add(comps[i]);
            } else if (comps[i] != null
                    && comps[i].getObjectType() == 22) {
                vector = this.collectChildren((GroupShape2) comps[i], vector);
            }
        }
        return vector;
    }

    /**
     * 把字符串转换为相应的基本类型或对象
     */
    private Object convertValue(Object oValue, int row) throws Exception {
        // Chooses the conversion by comparing the property type's getName, ignoring case. Types
        // that match none of the three branches return the value unchanged.
        String TypeName = getPropertyType2(row).getName();
        try {
            if (TypeName.equalsIgnoreCase("int")
                    || TypeName.equalsIgnoreCase("Integer")) {
                // An optional leading '+' is dropped. An empty string throws
                // StringIndexOutOfBoundsException at charAt(0), and that subclass of
                // IndexOutOfBoundsException takes the same message path in setValueAt as a
                // non-number.
                String sss = oValue.toString();
                if (sss.charAt(0) == '+') {
                    sss = sss.substring(1);
                }
                if (StringUtils2.isNotNumber(sss))
                    throw new IndexOutOfBoundsException();

                Integer i = new Integer(sss);
                String s_displayName = getDisplayName2(row);
                // Properties in numericPropertyNames reject only negatives, using the message text
                // that setValueAt matches. All others must lie within -65535 to 65535, so 70000
                // fails for Left but passes for MaxLength.
                if (containsIgnoreCase(numericPropertyNames, s_displayName)) {
                    if (i.intValue() < 0) {
                        throw new Exception("输入内容已超出范围");
                    }
                } else {
                    if (i.intValue() > 65535 || i.intValue() < -65535) {
                        throw new IndexOutOfBoundsException();
                    }
                }
                return new Integer(sss);
            }
            if (TypeName.equalsIgnoreCase("double")
                    || TypeName.equalsIgnoreCase("Double")) {
                // Rebuilds the number from its parts, keeping the leading zeros of the fraction,
                // which Integer parsing would drop. For example, "3.05" gives whole part 3, zeros
                // "0" and fraction 5, so the result is "3.05". Plain "7" becomes "7.0".
                String sss = oValue.toString();
                String out;
                if (sss.indexOf(".") >= 0) {
                    out = sss.substring(0, sss.indexOf("."));
                    Integer wInt = new Integer(out);
                    sss = sss.substring(sss.indexOf(".") + 1);
                    String ss = "";
                    for (int i = 0; i < sss.length(); ++i) {
                        char c = sss.charAt(i);
                        if (c == '0' || c == '０') {
                            ss = ss + "0";
                        } else {
                            break;
                        }
                    }
                    Integer fInt = new Integer(sss);
                    out = wInt.toString() + "." + ss + fInt.toString();
                } else {
                    Integer inter = new Integer(sss);
                    out = inter.toString() + ".0";
                }
                return new Double(out);
            }
            if (TypeName.equalsIgnoreCase("float")
                    || TypeName.equalsIgnoreCase("Float")) {
                // Text without a dot gets ".0f" appended, so "2" becomes "2.0f", which Float
                // accepts because of its trailing type suffix.
                String sss = oValue.toString();
                if (sss.indexOf(".") < 0) {
                    sss += ".0f";
                }
                return new Float(sss);
            }
        } catch (Exception e) {
            // Errors are passed on unchanged, so setValueAt can tell IndexOutOfBoundsException
            // apart from other exceptions.
            throw e;
        }
        return oValue;
    }

    /**
     * Linear search that ignores case. A null str never matches, since equalsIgnoreCase(null) is
     * false.
     */
    private boolean containsIgnoreCase(String[] names, String str) {
        for (int i = 0; i < names.length; ++i) {
            if (names[i].equalsIgnoreCase(str))
                return true;
        }
        return false;
    }

    /**
     * Unlike getDisplayName2, this has no null or range guard, so callers must pass a valid row.
     */
    public Class getPropertyType2(int row) {
        return descriptors[row].getPropertyType();
    }

    /**
     * Same guards as column 0 of getValueAt: a missing table, an out-of-range row or an empty slot
     * each give null.
     */
    public String getDisplayName2(int row) {
        if (descriptors == null) {
            return null;
        }
        if (row >= descriptors.length) {
            return null;
        }

        if (descriptors[row] == null) {
            return null;
        }
        return descriptors[row].getDisplayName();
    }

    /**
     * Lookup order: the descriptor's own editor class, then an editor registered for the property
     * type, then the Object.class editor. A class that fails to instantiate gives null and is not
     * cached, so it is tried again on the next call. Editors found are cached, so rows with the
     * same key share one instance.
     */
    public PropertyEditor getPropertyEditor(int row) {
        PropertyEditor editor = null;
        Class clazz = descriptors[row].getPropertyEditorClass();
        if (clazz != null) {
            editor = (PropertyEditor) editorCache.get(clazz);
            if (editor == null) {
                try {
                    editor = (PropertyEditor) clazz.newInstance();
                } catch (Exception ex) {
                }
                if (editor != null) {
                    editorCache.put(clazz, editor);
                }
            }
        } else {
            Class type = getPropertyType2(row);
            if (type != null) {
                editor = (PropertyEditor) editorCache.get(type);
                if (editor == null) {
                    // 找默认的编辑器
                    editor = PropertyEditorManager.findEditor(type);
                    if (editor != null) {
                        editorCache.put(type, editor);
                    }
                }
                if (editor == null) {
                    // 还去默认的编辑器
                    editor = (PropertyEditor) editorCache.get(Object.class);
                    if (editor == null) {
                        editor = PropertyEditorManager.findEditor(Object.class);
                        if (editor != null) {
                            editorCache.put(Object.class, editor);
                        }
                    }
                }
            }
        }
        return editor;
    }

}
