/*
 * Dialog for creating a self-signed certificate: it collects a certificate name and a password
 * typed twice, keeps the OK button enabled only while all three inputs are non-empty, and checks
 * them fully only when OK is pressed. A valid request has CertificateUtil write a .p12 keystore
 * named by the current time into the owner's certDirectory, then hands the password and the file
 * to the owner and closes. The user may then save a copy, picked through FileDialogs.chooseFiles
 * when UIConstants.OS is 1 or through FileSaveDialog otherwise, and the keystore bytes are copied
 * into it.
 */
package cert.ui;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPassword;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.filedialog.FileFilter;

import ui.LayoutMetrics;
import ui.dialog.DialogMetrics2;

import app.shape.menu.FileDialogs;
import app.savedialog.FileSaveDialog;
import app.cert.CertificateUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.RandomAccessFile;

/**
 * 创建自签名的数字证书的对话框
 */
public class SelfSignedCertDialog extends EDialog implements ActionListener {
    private static final long serialVersionUID = 1L;
    // 证书名称输入框
    private ETextField nameField;
    private EPassword passwordField;
    private EPassword confirmField;
    
    /**
     * Filled by validatePassword and then passed to both CertificateUtil and the owner.
     */
    private String password;

    /**
     * Supplies certDirectory for the new keystore and receives the password and the resulting
     * file.
     */
    private ActionTarget owner;
    
    private AppContext2 appContext;
    
    /** 证书名称中不允许出现的字符：分号、井号、逗号、加号、双引号 */
    public static char[] FORBIDDEN_CHARS = {';', '#', ',', '+', '"'};

    /**
     * 构造函数。
     * 
     * @param f
     *            父窗口
     * @param modal
     *            对话框模式类型。
     */
    public SelfSignedCertDialog(ActionTarget f, boolean modal, AppContext2 appContext) {
        super(f, modal);
        this.owner = f;
        this.appContext = appContext;
        buildUI();
    }

    /**
     * 创建元素并布局对话框
     */
    private void buildUI() {
        setTitle("创建数字证书");
        int dialogWidth = 400;
        // 计算面板信息
        String infoStr = "此程序创建的自行签名数字证书带有您键入的名称。这种类型的证书不检查您的身份。\n"
                    + "\n因为自行签名式数字证书可能是伪造的，所以不具有法律效应以及不能验证该证书的合法性。\n"
                    + "\n自行签名式数字证书只用于个人用途。如果需要一个经过鉴别的签名代码证书以签署商业性，您必须与颁发机构联系。";

        // Estimates the number of wrapped lines as the info text's pixel width over the usable
        // width, the dialog width minus a horizontal gap on each side, then adds two rows; both
        // the area height and the name field's y position derive from n.
        int n = (int) (((TextFontMetrics)FontCache.getFontMetrics(UIConstants.FONT)).stringWidth(infoStr) / (dialogWidth - LayoutMetrics.HORIZONTAL_GAP * 2) + 0.999) + 2;
        ETextArea pInfo = new ETextArea(infoStr, dialogWidth, LayoutMetrics.LINE_HEIGHT * n, true);
        pInfo.setLineWrap(true);
        pInfo.setEditable(false);
        pInfo.setSelectionColor(panel.getBackground());
        pInfo.setText(infoStr);
        pInfo.added(panel, 0, LayoutMetrics.VERTICAL_GAP, null, 0, null);

        // 证书名称
        int textFeildY = LayoutMetrics.VERTICAL_GAP + LayoutMetrics.LINE_HEIGHT * n;
        nameField = new ETextField("", dialogWidth);
        nameField.setLimit(1024);
        nameField.added(panel, 0, textFeildY, new ELabel("您的证书名称(Y):", 'Y'), -1, this);
        nameField.setUpdateListener(this);
        
        // Moves down two row heights plus a gap past the name field before placing the password
        // field.
        textFeildY = textFeildY + 2 * LayoutMetrics.ROW_HEIGHT + LayoutMetrics.VERTICAL_GAP;

        passwordField = new EPassword(DialogMetrics2.FIELD_WIDTH);
        // Both password fields accept at most 7 characters, matching the upper bound enforced in
        // validatePassword.
        passwordField.setLimit(7);
        passwordField.added(panel, 0, textFeildY, new ELabel("请输入证书密码(R):",'R'), -1, this);
        passwordField.grabFocus();
        passwordField.setUpdateListener(this);

        textFeildY = textFeildY + passwordField.getHeight() + LayoutMetrics.LINE_HEIGHT + LayoutMetrics.VERTICAL_GAP;

        confirmField = new EPassword(DialogMetrics2.FIELD_WIDTH);
        confirmField.setLimit(7);
        confirmField.added(panel, 0, textFeildY, new ELabel("请再次输入证书密码(A):",'A'), -1, this);
        confirmField.setUpdateListener(this);

        textFeildY = textFeildY + confirmField.getHeight() + LayoutMetrics.LINE_HEIGHT + LayoutMetrics.VERTICAL_GAP;

        // OK and Cancel share the final row; OK starts disabled and updateOkButton enables it once
        // all three fields hold text.
        ok = new EButton("新建(N)...", 'N', panel, dialogWidth - LayoutMetrics.HORIZONTAL_GAP - LayoutMetrics.BUTTON_WIDTH * 2, textFeildY, this);
        ok.setSize(LayoutMetrics.BUTTON_WIDTH, LayoutMetrics.BUTTON_HEIGHT);
        ok.setEnabled(false);
        ok.addActionListener(this);

        cancel = new EButton("取消", panel, dialogWidth - LayoutMetrics.BUTTON_WIDTH, textFeildY, this);
        cancel.setSize(LayoutMetrics.BUTTON_WIDTH, LayoutMetrics.BUTTON_HEIGHT);

        init(-1, dialogWidth, textFeildY + LayoutMetrics.BUTTON_HEIGHT + 3);
        // Requested last, so the name field rather than the password field has focus when the
        // dialog opens.
        nameField.requestFocus();
    }

    /**
     * 添加数字证书
     * 
     * @param e
     *            事件源
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        // The three fields report edits through setUpdateListener; only events with ID -1 trigger
        // the button check, and other events from them are ignored.
        if (source == nameField || source == passwordField || source == confirmField) {
            // 输入内容更新时的事件
            if (e.getID() == -1) {
                updateOkButton();
            }
        } else if (source == ok) {
            int os = UIConstants.OS;

            String certName = nameField.getText();
            // 1. 验证输入名称和密码
            if (certName == null || certName.length() == 0) {
                MessageBox.showMessage(this, "w11554");
                nameField.requestFocus();
                return;
            }

            if (!hasNoForbiddenChars(certName)) {
                MessageBox.showMessage(this, "w11618");
                nameField.requestFocus();
                return;
            }

            // validatePassword also stores the entered password in the password field, which the
            // keystore creation below depends on, and it shows its own message on failure.
            if (!validatePassword())
                return;

            // 2. 创建证书
            String keyStorePath = owner.certDirectory + System.currentTimeMillis() + ".p12";
            File pkcs12File = new File(keyStorePath);
            CertificateUtil.createKeyStore(keyStorePath, certName, password);
            // The owner receives the password before the certificate file is added to it.
            owner.setPassword(password);
            owner.addCertificate(pkcs12File, false);
            
            // The dialog closes before the save prompt, so the certificate is created and
            // registered whether or not a copy is saved.
            close();
            // 询问是否需要将数字证书另存
            if (MessageBox.prompt("c51555") != 0) {
                return;
            }
            FileFilter filter = new FileFilter("p12", "数字证书文件");
            // The last directory used by FileDialogs is preferred, with the options' document
            // directory as fallback; fileDir only feeds the default name given to FileSaveDialog.
            String fileDir = FileDialogs.getLastDirectory();
            if(fileDir == null) {
                fileDir = appContext.getOptions().getDocumentDir();
            }
            File file = null;
            // With OS 1 the first file returned by chooseFiles is used, seeded with the
            // certificate name; a null or empty result leaves file null.
            if(UIConstants.OS == 1) {
                File file2[] = FileDialogs.chooseFiles(this.owner, appContext, 1, false, "保存数字证书", new String[]{"*.p12", "数字证书文件"}, null, true, certName);
                if( file2 != null && file2.length > 0) {
                    file = file2[0];                    
                }                
            } else {
                    String defaultFileName = fileDir + File.separator + certName + ".p12";

                    FileSaveDialog dlg2 = new FileSaveDialog(appContext, appContext.getMainFrame(), defaultFileName);
                    dlg2.setDialogTitle("保存数字证书");
                    dlg2.addFilter(filter);
                    dlg2.selectFilter(filter);
                    dlg2.show();
                    file = dlg2.getSelectedFile();                
            }

            // A cancelled or empty selection skips the copy; the keystore in certDirectory remains
            // either way.
            if(file == null) {
                return;
            }

            RandomAccessFile in = null;
            RandomAccessFile out = null;
            try {
                in = new RandomAccessFile(pkcs12File, "r");
                in.seek(0);

                out = new RandomAccessFile(file, "rw");
                // Truncates an existing target so no bytes of an older, longer file remain after
                // the copy.
                out.setLength(0);

                int b = -1;
                byte[] buf = new byte[512];
                // Copies in 512-byte blocks, writing only the count each read returned, until read
                // reports end of file with -1; any exception stops the copy without a message, and
                // finally closes whichever files were opened.
                while((b = in.read(buf)) != -1) {
                    out.write(buf, 0, b);
                }
            } catch(Exception e1) {

            } finally {
                try {
                    if(in != null) {
                        in.close();
                    }
                    if(out != null) {
                        out.close();
                    }
                } catch(Exception e1) { }
            }
        }
    }

    /**
     * 根据名称和密码等信息设置OK按钮的状态。
     */
    private void updateOkButton() {
        String pwd = new String(passwordField.getPassword());
        String cfm = new String(confirmField.getPassword());
        String certName = new String(nameField.getText());
        boolean ena = false;
        // Only presence is checked here; whether the passwords match and have a valid length is
        // left to validatePassword on OK.
        if (certName.length() > 0 && pwd.length() > 0 && cfm.length() > 0) {
            ena = true;
        }
        ok.setEnabled(ena);
    }

    /**
     * 检查证书密码。
     * 
     * @return 如果用户密码和确认密码一致，且长度在6到7之间，则返回true，否则返回false。
     */
    private boolean validatePassword() {
        // Sets the password field as a side effect; actionPerformed passes this value on once
        // every check passes.
        password = new String(passwordField.getPassword());
        if (password == null || password.length() == 0) {
            MessageBox.showMessage(this, "w11556");
            return false;
        }

        String cn = new String(confirmField.getPassword());
        if (!password.equals(cn)) {
            MessageBox.showMessage(this, "w11558");
            return false;
        }

        if (password.length() != cn.length()) {
            MessageBox.showMessage(this, "w11558");
            return false;
        }

        // Accepted lengths are 6 or 7 characters: a matching 5-character pair shows w11557, while
        // an eighth character cannot be typed because both fields are limited to 7.
        if (password.length() < 6 || password.length() > 7 || cn.length() < 6 || cn.length() > 7) {
            MessageBox.showMessage(this, "w11557");
            return false;
        }

        return true;
    }

    /**
     * 判断证书名称是否不含指定的特殊字符：分号、井号、逗号、加号、双引号
     * 
     * @param name
     *            原始字符
     * @return 含有以上特殊字符，返回false不接受；不含有以上特殊字符，返回true接受
     */
    private boolean hasNoForbiddenChars(String name) {
        // Scans the forbidden list from its end and stops at the first character present; "a;b"
        // returns false at ';', while "abc" checks all five and returns true.
        for (int i = FORBIDDEN_CHARS.length - 1; i >= 0; i--) {
            if (name.indexOf(FORBIDDEN_CHARS[i]) >= 0)
                return false;
        }
        return true;
    }

    /**
     * 检查路径
     * 
     * @param path
     *            路径
     */
    private boolean checkSavePath(String path) {
        // 唯一的“.”位于开头时无效
        if (path.trim().lastIndexOf('.') == 0) {
            // A trimmed path whose only or last dot is its first character, such as ".p12", is
            // rejected with e10860.
            MessageBox.showMessage(this, "e10860");
            return false;
        }

        // Checks run in a fixed order and the first matching one decides: a leading separator is
        // rejected with w10291, a leading double backslash is accepted, and * or ? rejects without
        // a message.
        if (path.startsWith(File.separator)) {
            MessageBox.showMessage(this, "w10291", path, "");
            return false;
        } else if (path.startsWith("\\\\")) {
            return true;
        } else if (path.indexOf("*") >= 0 || path.indexOf("?") >= 0) {
            // 路径中含有 * 或 ? 时不接受
        } else if (path.indexOf("<") >= 0 || path.indexOf(">") >= 0 || path.indexOf(File.separator) >= 0 || path.indexOf("|") >= 0 || path.indexOf("/") >= 0) {
            // Any of < > | / or the separator rejects the path; a drive root such as "C:" followed
            // by the separator, with the colon at index 1, gets e40043, and anything else gets a
            // path message with an OS-specific sample path.
            if (path.endsWith(":" + File.separator) && path.lastIndexOf(':') == 1) {
                MessageBox.showMessage(this, "e40043");
            } else
                MessageBox.showPathMessage(this, "c10278", path, UIConstants.OS == 1 ? "/usr/local/filename" : "D:\\location\\filename", true);
            return false;
        } else if (!path.equals(".") && !path.equals(File.separator)) {

            // Remaining paths other than "." and the bare separator are accepted unless they end
            // in a colon, where "C:" gets e40043 and any longer form the path message.
            if (path.endsWith(":")) {
                if (path.lastIndexOf(':') == 1) {
                    MessageBox.showMessage(this, "e40043");
                } else
                    MessageBox.showPathMessage(this, "c10278", path, UIConstants.OS == 1 ? "/usr/local/filename" : "D:\\location\\filename", true);
                return false;
            }

            return true;
        }
        // Reached by paths containing * or ? and by ".".
        return false;
    }
}
