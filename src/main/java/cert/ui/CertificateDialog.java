/*
 * Builds a dialog for one certificate with two tabs, general info and a detail table, and an OK
 * button at the bottom right. The two constructors differ only in the parent window type; both
 * call layoutContent.
 */
package cert.ui;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ETabbedPane;
import emo.ebeans.UIConstants;

import app.cert.model.Certificate2;

import ui.LayoutMetrics;

import java.awt.Dialog;
import java.awt.Frame;

/**
 *
 * 证书显示的对话框
 */
public class CertificateDialog extends EDialog {

    private static final long serialVersionUID = 1L;

    /**
     *
     *
     * @param parent 父对话框
     * @param modal true为模态对话框
     * @param certInfo 证书信息对象
     */
    public CertificateDialog(Dialog parent, boolean modal, Certificate2 certInfo){
        super(parent, modal);
        layoutContent(certInfo);
    }

    /**
     *
     * @param parent   父窗口
     * @param modal   true为模态对话框
     * @param certInfo 证书信息对象
     */
    public CertificateDialog(Frame parent, boolean modal, Certificate2 certInfo){
        super(parent, modal);
        layoutContent(certInfo);
    }

    private void layoutContent(Certificate2 certInfo){
        setTitle("证书");
        int w = UIConstants.DPIAdjust(408);
        // Height is the scaled base size minus three unit rows. panelHeight then removes the
        // button row and two gaps, and the tab pane fills the rest.
        int h = UIConstants.DPIAdjust(486) - LayoutMetrics.UNIT_HEIGHT * 3;

        ETabbedPane tab = new ETabbedPane();

        int panelHeight = h - LayoutMetrics.UNIT_HEIGHT - LayoutMetrics.GAP * 2;

        //first
        String tabName = "常规";
        int panelw = w - 0;
        int panelh = panelHeight - LayoutMetrics.GAP;
        tab.addTab(tabName, new CertificateInfoPanel(certInfo,  panelw , panelh, tab.getBackground()));

        //second cert2 details
        tabName = "详细信息";
        panelh = panelHeight - LayoutMetrics.GAP;
        // Both tabs get the same panel width; each tab's height is one gap less than the tab
        // pane's.
        tab.addTab(tabName, new CertDetailPanel(certInfo.getDetails(), panelw, panelh));

        EBeanUtilities.added(tab, panel, 0, 0, panelw, panelHeight);

        // The button is unit-sized, flush with the right edge and one gap above the bottom.
        cancel = new EButton("确定", panel, w - LayoutMetrics.UNIT_WIDTH, h - LayoutMetrics.UNIT_HEIGHT - LayoutMetrics.GAP, this);
        cancel.setSize(LayoutMetrics.UNIT_WIDTH, LayoutMetrics.UNIT_HEIGHT);

        init(-1, w, h);
    }

}
