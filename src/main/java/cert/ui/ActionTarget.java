package cert.ui;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.UIConstants;

import app.cert.CertificateUtil;

import ui.LayoutMetrics;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * 数字证书管理对话框: the key stores (.p12) kept in the certificate directory, one table row a
 * certificate (issued to, issued by, valid until). A store is opened with the password last set.
 */
public class ActionTarget extends EDialog {

    private static final long serialVersionUID = 1L;

    /** The directory the key stores are kept in, ending with the separator. */
    String certDirectory;

    /** The password the next key store is opened with. */
    private String password;

    private final List<File> storeFiles = new ArrayList<File>();
    private final NonEditableTableModel model;
    private final JTable table;

    /**
     * @param parent 父窗口
     * @param modal true为模态对话框
     * @param certDirectory the directory the key stores are kept in
     */
    public ActionTarget(Frame parent, boolean modal, String certDirectory) {
        super(parent, modal);
        this.certDirectory = certDirectory.endsWith(File.separator) ? certDirectory
                : certDirectory + File.separator;
        new File(this.certDirectory).mkdirs();
        setTitle("数字证书");
        int w = UIConstants.DPIAdjust(408);
        int h = UIConstants.DPIAdjust(300);
        model = new NonEditableTableModel(new Object[0][], new Object[] {"颁发给", "颁发者", "截止日期"});
        table = new JTable(model);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setDefaultRenderer(Object.class, new TruncatingCellRenderer(this));
        int tableHeight = h - LayoutMetrics.UNIT_HEIGHT - LayoutMetrics.GAP * 2;
        EBeanUtilities.added(new JScrollPane(table), panel, 0, 0, w, tableHeight);
        cancel = new EButton("关闭", panel, w - LayoutMetrics.UNIT_WIDTH, h - LayoutMetrics.UNIT_HEIGHT - LayoutMetrics.GAP, this);
        cancel.setSize(LayoutMetrics.UNIT_WIDTH, LayoutMetrics.UNIT_HEIGHT);
        File[] stores = new File(this.certDirectory).listFiles((dir, name) -> name.toLowerCase().endsWith(".p12"));
        if (stores != null) {
            for (File store : stores) {
                addCertificate(store, false);
            }
        }
        init(-1, w, h);
    }

    /**
     * Sets the password the next key store is opened with.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Opens the key store with the password set and lists its certificate, selected.
     * @param file the .p12 key store
     * @param copy whether to copy the store into the certificate directory first
     * @return false when the store cannot be copied or opened (wrong password, not a key store)
     */
    public boolean addCertificate(File file, boolean copy) {
        File store = file;
        if (copy) {
            store = new File(certDirectory + file.getName());
            try {
                Files.copy(file.toPath(), store.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                return false;
            }
        }
        Object[] loaded = CertificateUtil.loadKeyStore(store, password == null ? null : password.toCharArray());
        if (loaded == null || !(loaded[0] instanceof X509Certificate)) {
            return false;
        }
        X509Certificate cert = (X509Certificate) loaded[0];
        int row = storeFiles.indexOf(store);
        Object[] values = {commonName(cert.getSubjectX500Principal().getName()),
                commonName(cert.getIssuerX500Principal().getName()),
                new SimpleDateFormat("yyyy/M/d").format(cert.getNotAfter())};
        if (row < 0) {
            storeFiles.add(store);
            model.addRow(values);
            row = storeFiles.size() - 1;
        } else {
            for (int c = 0; c < values.length; c++) {
                model.setValueAt(values[c], row, c);
            }
        }
        table.getSelectionModel().setSelectionInterval(row, row);
        return true;
    }

    /**
     * The CN of a distinguished name, or the whole name when it has none.
     */
    private static String commonName(String dn) {
        for (String part : dn.split(",")) {
            String p = part.trim();
            if (p.startsWith("CN=")) {
                return p.substring(3);
            }
        }
        return dn;
    }
}
