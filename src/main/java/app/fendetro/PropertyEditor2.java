/*
 * Builds and drives the cell editor for one PropertyValue at a time. createEditor picks a
 * component from the property's vt code and remembers both the component and the value. The
 * component's listeners route back into commitEdit, which parses the entered text or chosen item
 * and writes it into the shared EProperty, either directly or through setLongValue and
 * applyChoice. Each write goes through PropertyValue.refreshFromNative. createEditor must run
 * first, because commitEdit reads current and may cast editor.
 */
package app.fendetro;

import game.commonkit.DocumentFileKit;
import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.enative.EClient;
import emo.enative.EProperty;
import emo.system.AppContext2;

import app.api.edit.listener.CellEditorInterface;
import app.filedialog.FileFilter;
import app.filedialog.OpenFileDialog;
import app.desktop.frame.DesktopContext;
import app.doc.util.EditEvent;
import app.shape.menu.FileDialogs;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JComponent;

/**
 * 属性编辑器<br>
 */
public class PropertyEditor2 implements ActionListener, CellEditorInterface {

    /**
     * 应用上下文
     */
    AppContext2 context;

    /**
     * 宿主组件
     */
    EditorHost host;

    /**
     * 编辑组件
     */
    java.awt.Component editor;

    /**
     * 当前编辑的属性
     */
    PropertyValue current;

    public PropertyEditor2(EditorHost host, AppContext2 context) {
        this.host = host;
        this.context = context;
    }

    /**
     * 创建指定属性的编辑组件
     */
    public java.awt.Component createEditor(PropertyValue value) {
        // current and editor are kept for the later commitEdit, setLongValue and typeCharacter
        // calls, so an instance edits one property at a time.
        current = value;
        EProperty property = value.property;
        short s = property.vt;
        JComponent component = null;
        if (s == 11) {
            // A nonzero index is normalized to 1 so the value equals the combo entry with index 1,
            // letting setSelectedItem find it; the combo lists index 1 first, then 0.
            if (value.index != 0) {
                value.index = 1;
            }
            component = createComboBox(value, property, new int[]{1, 0});
        } else if (property.ve != null) {
            // ve[0] holds the int codes that the property offers, and each code becomes one entry.
            component = createComboBox(value, property,
                    (int[]) property.ve[0]);
        } else if (s == 1027) {
            // The text field inside the panel only accepts a picture path, which commitEdit sets
            // after an EButton event for vt 1027.
            PropertyTextField textField = new PropertyTextField(value);
            component = new PropertyEditorPanel(this, textField);
        } else if ((s == 1024) || (s == -1)) {
            // Gets a panel with no text field; an EButton event for vt 1024 opens the FontDialog
            // in commitEdit.
            component = new PropertyEditorPanel(this, null);
        } else if ((s > 0) && ((s & 0x100) != 0)) {
            // Positive codes with bit 0x100 set, such as 259, get a wrapper whose text is
            // committed as hexadecimal.
            component = new PropertyFieldWrapper(this, value, context);
        } else if (s == 1025) {
            // 错误值不提供编辑组件
        } else {
            ETextField field = new ETextField();
            field.setMode(-129);
            field.setText(value.toString());
            field.addActionListener(this);
            // Only fields for dispID -518 also commit on every edit through caretUpdate; other
            // fields commit on action events.
            if (property.dispID == -518) {
                field.addEditListener(this);
            }
            component = field;
        }
        // editor stays null for vt 1025, so typeCharacter ignores it.
        editor = component;
        return component;
    }

    /**
     * 根据属性创建相应的组合框
     */
    private EComboBox createComboBox(PropertyValue value, EProperty property, int[] indexes) {
        int i = indexes.length;
        PropertyValue[] items = new PropertyValue[i];
        for (int j = 0; j < i; j++) {
            // The entries share the same EProperty and differ only by index, so
            // PropertyValue.equals can match the current value against them; text is cached from
            // toString before the combo shows it.
            items[j] = new PropertyValue();
            items[j].property = property;
            items[j].index = indexes[j];
            items[j].text = items[j].toString();
        }
        EComboBox box = new EComboBox(items, 0);
        box.setSelectedItem(value);
        box.addActionListener(this);
        return box;
    }

    /**
     * 编辑指定的字符
     */
    public void typeCharacter(char ch) {
        // Typing a character over a text field replaces its whole content with that character.
        if ((editor instanceof emo.ebeans.ETextField)) {
            emo.ebeans.ETextField field = (emo.ebeans.ETextField) editor;
            field.requestFocus();
            field.setText(String.valueOf(ch));
        }
    }

    /**
     * 事件处理
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        commitEdit(event.getSource(), false);
    }

    /**
     * 属性编辑后的值提交
     */
    public void commitEdit(Object source, boolean keepFocus) {
        EProperty property = current.property;
        short s = property.vt;
        // Combo choices apply at once; keepFocus false makes setLongValue send focus back to the
        // host afterwards.
        if ((source instanceof emo.ebeans.EComboBox)) {
            Object selected = ((emo.ebeans.EComboBox) source).getSelectedItem();
            if ((selected instanceof PropertyValue)) {
                applyChoice((PropertyValue) selected, !keepFocus);
            }
        } else if ((source instanceof emo.ebeans.EButton)) {
            if (s == 1027) {
                File file = null;
                // When UIConstants.OS is 1 and isLoginHidden is false, the FileDialogs chooser is
                // used and its first file is taken; otherwise an OpenFileDialog with an image
                // filter is shown.
                if ((UIConstants.OS == 1) && (!DocumentFileKit.isLoginHidden())) {
                    File[] files = FileDialogs.chooseFiles(host.dialogOwner, DesktopContext.getMainFrame(), true, false, null,
                            new String[]{"*.jpg;*.jpeg;*.bmp;*.png;*.gif", "所有图片", "*.*", "所有文件"});
                    if ((files != null) && (files.length > 0)) {
                        file = files[0];
                    }
                } else {
                    OpenFileDialog dialog = new OpenFileDialog(DesktopContext.getMainFrame(), host.dialogOwner, 0);
                    FileFilter filter = new FileFilter(new String[]{
                            "jpg", "jpeg", "bmp", "gif"}, "所有图片");
                    dialog.addFilter(filter);
                    dialog.selectFilter(filter);
                    dialog.show();
                    file = dialog.chooseFile();
                }
                // The path is stored only when the file exists and Toolkit returns an image; the
                // cast relies on createEditor having built a PropertyEditorPanel with a
                // PropertyTextField for vt 1027.
                if ((file != null) && (file.exists())
                        && (Toolkit.getDefaultToolkit().getImage(file.toString()) != null)) {
                    ((PropertyTextField) ((PropertyEditorPanel) editor).textField).setValue(file.getPath());
                }
            } else if (s == 1024) {
                // The FontDialog is modal, so setVisible returns only after it closes, with any
                // confirmed change already written.
                new FontDialog(host, current).setVisible(true);
                host.repaint();
            } else {
                EClient.setStatus(current.handle, (int) property.val);
            }
        } else if ((source instanceof PropertyFieldWrapper)) {
            // The wrapper hands over its inner text field, so the hex parsing below applies to it.
            commitEdit(((PropertyFieldWrapper) source).textField, keepFocus);
        } else if ((source instanceof ETextField)) {
            ETextField field = (ETextField) source;
            String text = field.getText();
            // Negative codes take the text as it is; for -2, a String from refreshFromNative means
            // the write was rejected with a message, so the field is cleared.
            if (s < 0) {
                property.obj = text;
                if ((s == -2) && ((current.refreshFromNative(property) instanceof String))) {
                    field.setText("");
                }
            } else if ((s & 0x100) != 0) {
                // 十六进制格式：&H...&
                int start = text.startsWith("&H") ? 2 : 0;
                // Example: "&H1F&" gives start 2, m drops from 5 to 4, and "1F" parses to 31.
                // "&H&" leaves nothing after the prefix and is ignored. Parse failures are dropped
                // without a message.
                int m = text.length();
                if (m > start) {
                    if (text.charAt(m - 1) == '&') {
                        m--;
                    }
                    if (m > start) {
                        try {
                            setLongValue(property,
                                    Long.parseLong(text.substring(start, m), 16), !keepFocus);
                        } catch (Throwable ignored) {
                        }
                    }
                }
            } else {
                switch (s) {
                    case 22:
                    case 19:
                    case 2:
                    case 3:
                    case 23:
                        try {
                            // Integer codes parse the text as decimal; invalid text leaves the
                            // value unchanged.
                            setLongValue(
                                    property, Long.parseLong(text), !keepFocus);
                        } catch (Throwable ignored) {
                        }
                        break;
                    case 5:
                    case 4:
                        try {
                            double d1 = Double.parseDouble(text);
                            // Writing only on a real change avoids a native round trip for the
                            // same number.
                            if (d1 != property.fVal) {
                                property.fVal = d1;
                                current.refreshFromNative(property);
                            }
                            if (!keepFocus) {
                                host.requestFocus();
                            }
                        } catch (Throwable ignored) {
                        }
                        break;
                    case 8:
                    case 7:
                        // Text equal to obj counts as unchanged, and so does empty text over a
                        // null obj.
                        if ((text != property.obj) && (
                                ((text
                                        .length() > 0)
                                        || (property.obj != null))) && (!text.equals(property.obj))) {
                            property.obj = text;
                            if ((current.refreshFromNative(property) instanceof String)) {
                                field.setText("");
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            // When focus stays, the field is reset to the text of the stored value, which shows
            // what refreshFromNative kept.
            if (keepFocus) {
                field.setText(current.toString());
            }
        }
    }

    /**
     * 设置参数
     */
    public void setLongValue(EProperty property, long value, boolean repaint) {
        if (property == null) {
            property = current.property;
        }
        // For codes with bit 0x100, only the low 32 bits are compared: val -1 against 4294967295
        // from "&HFFFFFFFF&" differs by -4294967296, whose int cast is 0, so nothing is written.
        long l = property.val - value;
        if ((property.vt & 0x100) != 0) {
            l = (int) l;
        }
        if (l != 0L) {
            property.val = value;
            current.refreshFromNative(property);
            // A wrapper editor is resynced with the new text and the host repainted; the main view
            // is repainted on every change.
            if ((editor instanceof PropertyFieldWrapper)) {
                ((PropertyFieldWrapper) editor).textField.setText(current.toString());
                host.repaint();
            }
            context.getMainView().repaint();
        }
        // With or without a change, repaint true sends focus back to the host.
        if (repaint) {
            host.requestFocus();
        }
    }

    /**
     * 设置指定的值
     */
    public void applyChoice(PropertyValue choice, boolean repaint) {
        EProperty property = choice.property;
        // Masking off 0x100 folds the hex codes onto plain ones, so 259 becomes 3 and 279 becomes
        // 23, and both commit through setLongValue.
        switch (property.vt & 0xFFFFFEFF) {
            case 22:
            case 19:
            case 2:
            case 3:
            case 23:
                setLongValue(property, choice.index, repaint);
                break;
            case 11:
                // In the two-entry combo, index 1 means true and is stored as 65535; index 0
                // stores 0.
                setLongValue(property, choice.index == 0 ? 0 : 65535, repaint);
                break;
            default:
                break;
        }
    }

    /**
     * 事件处理
     */
    @Override
    public void caretUpdate(EditEvent event) {
        // Reached only for fields registered as edit listeners in createEditor; each edit commits
        // with keepFocus false.
        if ((event.getComponent() instanceof emo.ebeans.ETextField)) {
            commitEdit(event.getComponent(), false);
        }
    }
}
