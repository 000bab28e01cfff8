/*
 * Shows a certificate's field/value rows in a two-column table on the top half of the panel, and
 * the selected row's value in a read-only text area below it. Layout fills the text area with row
 * 0's value. After that, each selection change scrolls the table's vertical bar by one unit. It
 * also copies that row's value from data into the text area, with rows 3 and 6 split one name part
 * per line.
 */
package cert.ui;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EPanel;
import emo.ebeans.ETextArea;
import emo.ebeans.UIConstants;

import app.filedialog.CenteredHeaderRenderer;

import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

/**
 *
 * 数字证书--证书详细信息
 */
public class CertDetailPanel extends EPanel implements ListSelectionListener{

    private static final long serialVersionUID = 1L;

    private JTable table;	//证书表格
    private NonEditableTableModel tableModel;
    private ETextArea tf;
    /**
     * Row handled by the last selection event. It starts at 0, matching the text shown after
     * layout, so selecting row 0 first returns early.
     */
    private int lastRow;
    private String[][] data;
    private JScrollBar scroller;

    public CertDetailPanel(String[][] detail, int panelWidth, int panelHeight){
        super();
        data = detail;
        buildLayout(data, panelWidth, panelHeight);
    }

    /**
     * 构造面板布局
     * @param data
     * @param panelWidth
     * @param panelHeight
     */
    private void buildLayout(String[][] data, int panelWidth, int panelHeight){
        // 先来一个表格
        int h = panelHeight / 2 - LayoutMetrics.GAP * 2;
        // Each half gets half the panel height minus two gaps. For example, panelHeight 300 with
        // GAP 5 gives h = 140, the table at y 0, and the text area at y 145, 135 high.
        EBeanUtilities.added(createTable(data, panelWidth - LayoutMetrics.MARGIN * 2, h), this, LayoutMetrics.MARGIN, 0, panelWidth - LayoutMetrics.MARGIN * 2, h);
        int y = h + LayoutMetrics.GAP;

        tf = new ETextArea();
        // createTable must run first because it creates tableModel, which supplies row 0's value
        // as the starting text.
        Object temp = tableModel.getValueAt(0, 1);
        if (temp != null){
            tf.setText(temp.toString());
        }
        tf.setEditable(false);
        tf.setBackground(Color.WHITE);
        tf.setBorder(EBorder.TEXT_BORDER);
        EBeanUtilities.added(tf, this, LayoutMetrics.MARGIN, y, panelWidth - LayoutMetrics.MARGIN * 2, h - LayoutMetrics.GAP);
    }

    private JScrollPane createTable(String[][] data, int w, int h){
        String[] titles = new String[]{"域", "值"};
        tableModel = new NonEditableTableModel(data, titles);
        table = new JTable(tableModel);
        table.setRowHeight(UIConstants.DPIAdjust(16));
        table.getTableHeader().setFont(UIConstants.FONT);
        TableColumnModel tcm = table.getColumnModel();

        CenteredHeaderRenderer chr = new CenteredHeaderRenderer(false);
        chr.setHorizontalAlignment(SwingConstants.LEFT);
        for (int tt = 0; tt < titles.length; tt++) {
            tcm.getColumn(tt).setHeaderRenderer(chr);
        }
        // Minimum widths split w one third to two thirds with integer division, so w 301 gives 100
        // and 200; auto-resize is turned off below.
        tcm.getColumn(0).setMinWidth(w / 3);
        tcm.getColumn(1).setMinWidth(w / 3 * 2);
        table.setFont(new Font("Dialog", Font.PLAIN, UIConstants.DPIAdjust(12)));
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setAutoscrolls(false);
        table.setShowGrid(false);
        table.setBackground(UIConstants.WINDOW_BACKCOLOR);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setBounds(0, 0, w, h);
        table.setSelectionBackground(UIConstants.C2019_SELECTED);
        table.setSelectionForeground(UIConstants.SELECTED_FONTCOLOR);
        table.getSelectionModel().addListSelectionListener(this);

        table.setValueAt("RSA (1024 Bits)", 7, 1);

        JScrollPane jp = EBeanUtilities.getPane(table, 16);

        //获得滚动条
        scroller = jp.getVerticalScrollBar();
        table.setRowSelectionInterval(1, 0);
        return jp;
    }

    /**
     * 滚动条
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        Object object = e.getSource();
        if (object == table.getSelectionModel()){
            int current = table.getSelectedRow();

            // Skips events that leave the same row selected, so scrolling and text updates happen
            // once per row change.
            if (current == lastRow) return;

            // Rows 4 to 7 scroll down one unit height, capped at the bar's maximum; rows 0 to 3
            // scroll up, floored at 0. For example, a value of 10 with a unit of 20 becomes 0.
            if (current > 3 && current < 8){// 下
                int pos = scroller.getValue();

                pos = pos + LayoutMetrics.UNIT_HEIGHT;

                pos = pos > scroller.getMaximum() ? scroller.getMaximum() : pos;

                scroller.setValue(pos);
            }

            if (current >= 0 && current < 4){
                int pos = scroller.getValue();

                pos = pos - LayoutMetrics.UNIT_HEIGHT;

                pos = pos < 0 ? 0 : pos;

                scroller.setValue(pos);
            }


            lastRow = current;

            // The table has no sorter, so the selected view row is also the row index into data.
            String str = data[current][1];

            if (current == 3 || current == 6){	//Issuer and Subject
                str = formatDistinguishedName(str);
            }
            tf.setText(str);
        }


    }

    /**
     * Puts one comma-separated part per line. The first part gets E, the 2nd to 6th get CN, OU, O,
     * L and S, the last gets C, and middle parts past the sixth get no prefix. Spaces after commas
     * stay, so "a, b, c" gives "E  =  a", "CN =  b" and "C  =  c".
     */
    private String formatDistinguishedName(String str){

        String temp = "E  =  ";
        int from = 0, to;
        int count = 0;
        // from is at least 1 after each part, so the loop ends only through the break on the last
        // part.
        while(from != -1){
            to = str.indexOf(',', from);

            if (to == -1){
                temp += "C  = ";
                temp += str.substring(from, str.length());
                break;
            }

            // CN OU O C S L Email
            if(count == 1){
                temp += "CN = ";
            }else if (count == 2){
                temp += "OU = ";
            }else if(count == 3){
                temp += "O  = ";
            }else if (count == 4){
                temp += "L  = ";
            }else if (count == 5){
                temp += "S  = ";
            }


            temp += str.substring(from, to);
            temp += '\n';
            count ++;
            from = to + 1;
        }

        return temp;
    }
}
