/*
 * Browses a status-matrix file. The combo box lists matrix_ files, the list shows one action name
 * per entry, and selecting an entry shows that entry's status words and the names of their set
 * bits. The outer panel owns the combo box, the list and the parsed data; it creates a second
 * instance as its display panel, links it back through parent and forwards selections to it. That
 * inner instance's valueChanged then reads data, action and status from parent, so createList must
 * have run for the current file first.
 */
package test;

import emo.ebeans.EComboBox;
import emo.ebeans.EList;
import emo.ebeans.data.PluginUtility;
import emo.ebeans.data.ReadUtil;

import app.constants.Constants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 *  状态矩阵的展示界面：从 matrix_ 文件读取动作及其状态位数据，
 *  action_ 指定动作名称的来源，base_ 指定动作的起始编号，
 *  control_ 指定状态位名称的来源
 */
class ActionViewer$StatusMatrixPanel extends ActionViewer$AbstractPanel implements ActionListener {

    /**
     * panel is set only on the outer instance and parent only on the inner display instance;
     * valueChanged uses panel being null to tell them apart.
     */
    ActionViewer$StatusMatrixPanel panel;
    ActionViewer$StatusMatrixPanel parent;
    ActionViewer$ActionName action;
    /**
     * File contents as little-endian 16-bit words: word 0 is the entry count, bit 256 of word 1
     * says whether explicit action numbers follow, and its low byte is the number of status words
     * per entry minus one.
     */
    short[] data;
    ActionViewer$Constants status;

    @Override
    void initComponents() {
        EComboBox ecb = new EComboBox(ActionViewer.getAllData("matrix_"), 0);
        this.extraComponent = ecb;
        list = new EList(createList(0), 250, 300, true);
        displayPanel = this.panel = new ActionViewer$StatusMatrixPanel();
        panel.parent = this;
        ecb.addActionListener(this);
    }

    private String[] createList(int index) {
        String fileName = String.valueOf(((EComboBox) extraComponent).getSelectedItem());
        byte[] b = (byte[]) ReadUtil.readFile(fileName, 4);
        String[] names = null;
        if (b != null) {
            // An odd trailing byte is dropped; the bytes 0x34, 0x12 become the word 0x1234.
            int n = b.length >> 1;
            short[] data = this.data = new short[n];
            for (int i = 0, j = 0; i < n; i++, j += 2) {
                data[i] = (short) ((b[j] & 0xff) | (b[j + 1] << 8));
            }
            int type = data[0], start = data[1] & 256;   //start为0时动作按基数连续编号
            int base = 0, len = start == 0 ? 2 : 2 + type;  //数据的起始处
            names = new String[type];
            ActionViewer$Path path = new ActionViewer$Path(fileName);
            Object source = path.get("action_", true);
            action = source != null ? new ActionViewer$ActionName(source, ActionViewer.systemAction, null) : ActionViewer.systemAction;
            if (start == 0) {
                source = path.get("base_", true);
                if (source != null) {
                    base = PluginUtility.getValue(source, 0, -1);
                    // A missing or negative base leaves numbering at zero.
                    if (base < 0) {
                        base = 0;
                    }
                }
            }
            int index2 = 0;
            for (int i = 0; i < type; i++) {
                // With start 0, entry i is named after action base + i, so base 100 gives 100, 101
                // and so on; otherwise the number is read from the table after the two header
                // words.
                index2 = start == 0 ? i + base : data[i + 2];
                names[i] = action.getActionName(index2, true);
            }
            source = path.get("control_", true);
            // Without a control_ source the status bit names come from Constants, using the B_
            // prefix.
            source = source != null ? source : Constants.class;
            this.status = new ActionViewer$Constants(source, null, "B_", null, null, null, null);
            return names;
        }
        return new String[0];
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        if (obj == extraComponent) {
            // Switching files rebuilds the list and selects the first entry.
            list.setListData(createList(((EComboBox) extraComponent).getSelectedIndex()));
            list.setSelectedIndex(0);
        } else {
            int index = list.getSelectedIndex();
            if (index >= 0) {
                panel.valueChanged(index);
            }
        }
    }

    @Override
    void valueChanged(int index) {
        if (index < 0) {
            return;
        }
        if (panel != null) {
            panel.valueChanged(index);
        } else {
            short[] data = parent.data;
            Vector v = drawItems = new Vector();
            short value = data[index + 2];
            v.add("数值:  " + value + "  (0x" + ActionViewer.toHexString(value, 4) + ")");
            v.add("名称:  " + parent.action.getActionName(value, true));
            int type = data[1] & 0xff, n = data[0];
            // Rows start after the header, and also after the action numbers when bit 256 is set;
            // each row is type + 1 words, so with n = 10, explicit numbers and type 1, entry 3
            // begins at 2 + 10 + 3 * 2 = 18.
            int base = (data[1] & 256) == 0 ? 2 : 2 + n;
            base += index * (type + 1);
            for (int i = 0; i <= type; i++) {
                int value2 = data[base + i] & 0xffff;   //每个数据16位
                v.add("数据" + i + "  :   " + ActionViewer.toHexString(value2, 4));
                // Bit k of word i is status number i * 16 + k, so word 1 equal to 0x0005 lists
                // statuses 16 and 18.
                int start = i * 16;
                while (value2 != 0) {
                    if ((value2 & 1) != 0) {
                        String name = parent.status.name(start, null);
                        // Unnamed bits print as 位 followed by their number.
                        name = name != null ? name : "位" + start;
                        append(name);
                    }
                    start++;
                    value2 = value2 >>> 1;
                }
            }
            setPreferredSize();
            repaint();
        }
    }
}
