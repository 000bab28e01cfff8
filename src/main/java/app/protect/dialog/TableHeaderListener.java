/*
 * Handles mouse and key input for a region dialog's table and its header. Releasing the mouse
 * after a column resize stretches the last column to fill the viewport's visible width. A
 * double-click on a resize border fits that column to its widest text, and a double-click on the
 * table calls editSelected. Enter calls editSelected, Delete calls deleteSelected, and Tab moves
 * focus to the dialog's new button. outerPanel supplies the scroll pane and the button, while
 * owner carries out edits and deletes.
 */
package app.protect.dialog;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.UIConstants;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

class TableHeaderListener extends MouseAdapter implements KeyListener
{
    private RegionDialog owner;
    private JTableHeader header;//表的列头
    private DefaultTableModel tableModel;//表的模型
    private JTable table;//表
    final RegionDialog outerPanel;//RegionDialog

    public TableHeaderListener(final RegionDialog panel, RegionDialog rd
            , JTableHeader h, DefaultTableModel tm, JTable t)
    {
        super();
        outerPanel = panel;

        owner = rd;
        header = h;
        tableModel = tm;
        table = t;
    }
    
    //列头的宽度调整后，重新计算最后列宽，使得最后列与视口宽相同
    public void mouseReleased(MouseEvent e)
    {
        // Acts only while the header shows the east-west resize cursor, which is the case when a
        // column border has just been dragged.
        if (header.getCursor().getType() == Cursor.E_RESIZE_CURSOR)
        {   
            // The loop counts down from the second-to-last index, so every column except the last
            // is summed. With 3 columns it adds column 1 and then column 0.
            int a = 0;
            TableColumnModel colModel = table.getColumnModel();
            //累计除最后一列以外的列宽
            for (int i = colModel.getColumnCount() - 1; i-- > 0;)
            {
                a += colModel.getColumn(i).getPreferredWidth();
            }
            //视口的可见宽度
            int b = outerPanel.tableScroll.getViewport().getVisibleRect().width;
            //最后一列的宽度设置为视口宽减去其余列宽
            colModel.getColumn(colModel.
                    getColumnCount() - 1).setPreferredWidth(b - a);
        }
        //刷新列头视图
        header.revalidate();
    }

    public void mousePressed(MouseEvent e)
    {
        //双击
        if (e.getClickCount() >= 2)
        {
            // A double-click on the header acts only at a resize border. A double-click from any
            // other source edits the selected row.
            if ( (e.getSource() instanceof JTableHeader))
            {
                //如果是调整大小的光标,表示这是改变列宽
                if (header.getCursor().getType() == Cursor.E_RESIZE_CURSOR)
                {
                    Point point = e.getPoint();
                    // Moving the point 3 pixels left makes columnAtPoint pick the column whose
                    // right border was clicked, rather than the column beyond it.
                    point.x -= 3;
                    int col = header.columnAtPoint(point);//当前列
                    int w = measureColumnWidth(col);//最大宽度
                    table.getColumnModel().getColumn(col).setWidth(w);
                    table.getColumnModel().getColumn(col).setPreferredWidth(w);
                }
            }
            else
            {
                owner.editSelected();
            }
        }
        header.repaint();
    }

    //测量宽度
    private int measureColumnWidth(int col)
    {
        // Starts from the header text width plus 10, then takes the widest non-null cell text plus
        // 5. A header 40 wide and a widest cell 60 wide give 65.
        int w = EBeanUtilities.getTextWidth(tableModel.getColumnName(col),
                UIConstants.FONT, 500, 0) + 10;
        for (int i = tableModel.getRowCount(); i-- > 0;)
        {
            Object obj = tableModel.getValueAt(i, col);
            if (obj == null)
            {
                continue;
            }
            w = Math.max(w, EBeanUtilities.getTextWidth(obj, UIConstants.FONT,
                    500, 0) + 5);
        }
        return w;
    }

    /**
     * Enter and the delete character both repaint the table after acting. Tab only moves focus and
     * returns.
     */
    public void keyPressed(KeyEvent e)
    {
        //"Enter"键
        if (e.getKeyChar() == '\n')
        {
            owner.editSelected();
            table.repaint();
        }
        //"DEL"键
        else if (e.getKeyChar() == '\u007F')
        {
            owner.deleteSelected();
            table.repaint();
        }
        else if (e.getKeyChar() == '\t')
        {
            outerPanel.newButton.grabFocus();
            return;
        }
    }

    public void keyTyped(KeyEvent e)
    {}

    public void keyReleased(KeyEvent e)
    {}
}
