/*
 * Shows a dialog that manages recently used files, with a table of records and buttons to delete a
 * record or cancel. RecentFilePanel fills the table, and RecentFileLoader fills it from a
 * background thread; both write their results into this dialog's package-visible fields
 * (tableModel, table, columnModel, checkBoxes, loadThread, cancelLoad). The panel's mouse and key
 * handlers set selectedRow and enable the delete button. actionPerformed reads selectedRow when a
 * record is deleted.
 */
package app.recent;

import emo.commonkit.font.FontCache;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.cloud.account.CloudAccount;
import app.file.list.columns.FileColumns;
import ui.LayoutMetrics;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

public class RecentFileDialog extends EDialog implements ActionListener {
    
    EButton deleteButton;
    
    private final int width = UIConstants.DPIAdjust(500);
    private final int height = UIConstants.DPIAdjust(280);

    /**
     * Stays null until RecentFilePanel.setAllChecked takes the array from the column 0 renderer.
     */
    ECheckBox[] checkBoxes;

    /**
     * Replaced whenever records are reloaded, so it can differ from the model held by an older
     * table.
     */
    RecentFileTableModel tableModel;
    JTable table;
    TableColumnModel columnModel;
    
    RecentFilePanel recentPanel;

    String[] columnNames = FileColumns.NAMES;
    
    AppContext2 fileManager;

    /**
     * Written by RecentFilePanel's mouse and key handlers and read when the delete button fires.
     */
    int selectedRow;
    
    Thread loadThread;
    
    // set to ask a running loader thread to stop
    boolean cancelLoad = false;
    
    /**
     * With modal set to true, show() blocks until the dialog is closed, so the constructor returns
     * only then.
     */
    public RecentFileDialog(Frame parent, boolean modal, AppContext2 fs) {
        super(parent, modal);
        this.fileManager = fs;
        initComponents();
        init(-1, width, height);
        initFocus();
        show();
    }
    
    public RecentFileDialog(EDialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        init(-1, width, height);
        initFocus();
        show();
    }

    /**
     * The record panel is built before the buttons because the buttons' y position is taken from
     * the panel's position and height.
     */
    private void initComponents() {
        FontMetrics fm = FontCache.getFontMetrics(UIConstants.FONT);

        panel.setOpaque(false);
        setTitle("最近使用文件记录管理");

        int panelWidth = width;
        int panelHeight = UIConstants.DPIAdjust(253);
        recentPanel = new RecentFilePanel(this);
        recentPanel.setOpaque(false);
        recentPanel.setPreferredSize(new Dimension(panelWidth, panelHeight));
        recentPanel.added(panel, 0, 0);
        
        int btnY =  recentPanel.getY() + recentPanel.getHeight() + UIConstants.DPIAdjust(3);
        cancel = new EButton("取消", panel, panelWidth - LayoutMetrics.BUTTON_RIGHT_OFFSET, btnY, this);
        cancel.addActionListener(this);
        // The delete button sits to the left of cancel with its right edge 10 scaled pixels short
        // of cancel's x, since its width is the text width plus 10 while its x is cancel's x minus
        // the text width minus 20.
        deleteButton = new EButton("删除记录(D)", 'D', panel, cancel.getX() - fm.stringWidth("删除记录(D)") - UIConstants.DPIAdjust(20), btnY, this);
        deleteButton.setSize(new Dimension(fm.stringWidth("删除记录(D)") + UIConstants.DPIAdjust(10), LayoutMetrics.BUTTON_HEIGHT));
        deleteButton.addActionListener(this);
    }

    private void initFocus() {
        cancel.requestFocus();
        // The delete button stays disabled until a row is selected in the table.
        deleteButton.setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source.equals(deleteButton)) {
            // Rows are captured before any removal; column 3 holds a cloud file id for rows from
            // the cloud list and null for local rows.
            final Object[][] rows = ((RecentFileTableModel) table.getModel()).getData();
            String fileId = (String) rows[selectedRow][3];
            if (fileId != null) {
                String urlStr = CloudAccount.serviceUrl + "staticA/fileservice.do?jsonParams=";
                String params = "{method:\"removeFileAccess\",params:{fileId:\"" + fileId + "\"},token:\"\"}";
                try {
                    // URL encoding as UTF-8 lets the braces, quotes and non-ASCII ids travel
                    // inside the jsonParams query value.
                    params = URLEncoder.encode(params, "utf-8");
                } catch (UnsupportedEncodingException e1) {
                }
                urlStr = urlStr.concat(params);
                // The removal request runs on its own thread so the dialog does not wait on the
                // network.
                new Thread(new RemoveFileAccessTask(this, urlStr, rows)).start();
            } else {
                // Local rows are removed from the recent file list by their column 1 value, which
                // holds the path.
                fileManager.getRecentFileList().removeRecentFile((String) table.getModel().getValueAt(selectedRow, 1));
            }

            tableModel.removeRow(selectedRow);

            ((RecentFileTableModel) table.getModel()).removeFromData(rows, selectedRow);

            deleteButton.setEnabled(false);

            // When a cloud user is signed in, the table is rebuilt through loadRecords, which
            // starts a fresh background load.
            if (CloudAccount.getUserProperties() != null) {
                recentPanel.loadRecords();
            }

            repaint();
        } else if (source.equals(cancel)) {
            close();
        }
    }

    /**
     * Enables the delete button when at least one check box is selected, and disables it when none
     * are or checkBoxes is null; null slots are skipped, and the state is changed only when it
     * differs.
     */
    public void updateDeleteButton() {
        boolean selected = false;
        if (checkBoxes != null) {
            for (int i = 0; i < checkBoxes.length; i++) {
                if (checkBoxes[i] != null && checkBoxes[i].isSelected()) {
                    selected = true;
                    break;
                }
            }
        }

        if (selected) {
            if (!deleteButton.isEnabled()) {
                deleteButton.setEnabled(true);
            }
        } else {
            if (deleteButton.isEnabled()) {
                deleteButton.setEnabled(false);
            }
        }
    }
}
