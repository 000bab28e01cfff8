/*
 * Builds the security settings panel of a dialog and keeps it in step with the session's document
 * security object. It reads the read-only, form-protection, content-lock and password state,
 * places password fields, check boxes and buttons at fixed positions, and writes changed values
 * back. buildLayout must run first, since it loads that state through createControls before any
 * control exists. validatePasswords runs the per-kind checks, which may demand the old password
 * and a retyped new one, and copies accepted text into the passwords array. saveSettings writes
 * whatever that array then holds, so typed text reaches the document only through a check that
 * accepted it. A modify or content password stored as empty, or a form password stored as null, is
 * shown as a shared placeholder string recognised by reference; the bits of lockFlags record
 * whether such a field has been edited, and until then the key and mouse handlers keep all of it
 * selected.
 */
package app.backup.settings;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.EPassword;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.doors.Document2;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import app.doc.model.DocumentModel;

import ui.LayoutMetrics;
import ui.dialog.DialogMetrics2;

import cert.ui.SignatureDialog;
import app.ui.security.SecurityControlDialog;

import java.awt.AWTEvent;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * 安全管理面板
 */
public class SecurityOptionsPanel extends EPanel implements MouseListener, KeyListener, MouseMotionListener,
        TextEventListener, ActionListener {

    /**
     * 数字签名按钮是否出现
     */
    boolean signingEnabled;

    /**
     * Slot numbers into passwordFields and passwords: each kind keeps its input field and its
     * current value at the same index, and the arrays built in createControls have four slots, for
     * indexes 0 to 3.
     */
    private static final int PASSWORD_OPEN = 0;

    private static final int PASSWORD_MODIFY = 1;

    private static final int PASSWORD_CONTENT = 2;

    private static final int PASSWORD_FORM = 3;

    private static final int PASSWORD_SHARE = 4;

    /**
     * Sixteen spaces shown in a field whose stored value came back empty (or null, for forms).
     * Every test uses == against this constant, so a user who types sixteen spaces produces a new
     * String object and is never mistaken for the placeholder.
     */
    private static final String PASSWORD_PLACEHOLDER = "                ";

    private static final String PASSWORD_EMPTY = "";

    // 各密码输入框的编辑状态旗标
    private int lockFlags;

    /**
     * Appended to the top title. createControls replaces a null from the store with the empty
     * string, so the title never shows the word null.
     */
    private String fileName;

    /**
     * One field per kind, indexed by the PASSWORD_ constants. The form slot stays null unless mode
     * is 3, which is why code touching it checks for null first.
     */
    private EPassword[] passwordFields;

    /**
     * Current value per kind. Null means no password, and the placeholder reference means the old
     * value can only be verified through the store. Any other string is a real stored value or
     * newly accepted text. The check methods overwrite these slots and saveSettings compares them
     * with the store.
     */
    private String[] passwords;

    private EDialog dialog;

    private ETitle securityTitle;

    private ETitle encryptTitle;

    private ETitle shareTitle;

    private ETitle contentTitle;

    private ECheckBox readOnlyBox;

    private ECheckBox protectBox;

    private EButton advancedButton;

    /**
     * Read from the store by createControls; saveSettings writes the check box back only when its
     * state differs from this baseline.
     */
    private boolean readOnlyDefault;

    /**
     * Baseline for protectBox in saveSettings; refreshEnabled also keeps the form password field
     * disabled while this is false.
     */
    private boolean formProtected;

    // 允许重试三次.错误数.
    private int retryCount = 1;

    /**
     * Only the value 3 builds the form-protection section, protectBox and the form password field.
     */
    private int mode;

    /**
     * When true and no content password is held, refreshEnabled disables the content field.
     * Clearing a content password while this is true also raises a prompt that can cancel the
     * removal.
     */
    private boolean contentLocked;

    /**
     * Gates whether createControls loads a form password at all; while false the form slot stays
     * null.
     */
    private boolean formEnabled;

    private Document2 docContext;

    private AppContext2 session;

    private EButton signButton;

    private EButton controlButton;

    /**
     * Supplied from outside through setPermissions. saveSettings writes slot 0 as the primary and
     * slot 1 as the secondary permission; any later slots are ignored.
     */
    private int[] permissions;

    /**
     * When true, buildLayout leaves out the file title and the signature and security-control
     * buttons, and signingEnabled stays false.
     */
    private boolean noSecurityMenu;

    public SecurityOptionsPanel(AppContext2 session, EDialog dialog, int mode, Document2 docContext) {
        this(session, dialog, mode, docContext, false);
    }
    public SecurityOptionsPanel(AppContext2 session, EDialog dialog, int mode,
            Document2 docContext, boolean noSecurityMenu) {
        // Only stores references. passwordFields and passwords are still null here, so buildLayout
        // must run before the validation, save or event methods are used.
        this.dialog = dialog;
        this.mode = mode;
        this.docContext = docContext;
        this.session = session;
        this.noSecurityMenu = noSecurityMenu;
    }


    /**
     * 建立面板布局.
     */
    public void buildLayout() {
        // With no layout manager, every control is placed at explicit coordinates; each row's y is
        // taken from the previous control's y plus a fixed offset.
        setLayout(null);
        // 创建控件
        createControls();

        // Section titles start at startX1, and the fields beneath them one indent further right at
        // startX2.
        int startX1 = 2 * LayoutMetrics.INDENT;
        int startX2 = startX1 + LayoutMetrics.INDENT;

        int stdWidth = ConfirmableDialog.baseWidth - LayoutMetrics.INDENT;
        FontMetrics tfm = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
        // All password labels get the widest of the three label texts plus two indents, so the
        // fields line up in one column. For example, text widths of 90, 96 and 96 with an indent
        // of 10 give a label width of 116.
        int labelWidth = (2 * LayoutMetrics.INDENT)
                + Math.max(tfm.stringWidth("内容主控密码(C):"),
                        Math.max(tfm.stringWidth("文件打开密码(O):"), tfm.stringWidth("文件修改密码(M):")));
        int lineWidth = DialogMetrics2.FIELD_WIDTH;
        int lineMaxWidth = labelWidth + lineWidth + 30;

        int startY = 0;
        if (!noSecurityMenu) {
            // 文档安全
            securityTitle = new ETitle("文件安全管理 " + fileName, stdWidth);
        }
        if (securityTitle != null) {
            securityTitle.added(this, LayoutMetrics.INDENT, startY);
        }

        // 加密选项
        startY = securityTitle != null ? securityTitle.getY() + LayoutMetrics.TITLE_OFFSET : 0;
        encryptTitle = new ETitle("此文件加密选项", lineMaxWidth);
        encryptTitle.added(this, startX1, startY);
        passwordFields[PASSWORD_OPEN] = new EPassword(lineWidth);
        // The same limit of 32 is applied to every password field created below.
        passwordFields[PASSWORD_OPEN].setLimit(32);
        passwordFields[PASSWORD_OPEN].added(this, startX2, encryptTitle.getY()
                + LayoutMetrics.TITLE_OFFSET, new ELabel("文件打开密码(O):", 'O'), labelWidth, dialog);
        passwordFields[PASSWORD_OPEN].setText(passwords[PASSWORD_OPEN]);
        // Bit 1 marks the open field as edited from the start. Only bits 2, 4 and 8, for the
        // modify, content and form fields, are ever tested.
        lockFlags |= 1;
        advancedButton = new EButton("高级(A)...", 'A');
        // Right-aligned on the same row as the open-password field, which is why its y is read
        // from that field.
        advancedButton.added(this, stdWidth - (LayoutMetrics.INDENT + LayoutMetrics.BUTTON_WIDTH),
                passwordFields[PASSWORD_OPEN].getY(), dialog);
        advancedButton.addActionListener(this);

        // 共享选项
        startY = passwordFields[PASSWORD_OPEN].getY() + LayoutMetrics.ROW_HEIGHT
                + LayoutMetrics.GROUP_GAP;
        shareTitle = new ETitle("此文件共享选项", lineMaxWidth);
        shareTitle.added(this, startX1, startY);
        startY = shareTitle.getY() + LayoutMetrics.TITLE_OFFSET;
        passwordFields[PASSWORD_MODIFY] = new EPassword(lineWidth);
        passwordFields[PASSWORD_MODIFY].setLimit(32);
        // 标签宽度定为所有标签中最大的.
        passwordFields[PASSWORD_MODIFY].added(this, startX2, startY, new ELabel("文件修改密码(M):", 'M'), labelWidth, dialog);
        passwordFields[PASSWORD_MODIFY].setText(passwords[PASSWORD_MODIFY]);
        startY = passwordFields[PASSWORD_MODIFY].getY() + LayoutMetrics.ROW_HEIGHT
                + LayoutMetrics.GROUP_GAP;
        // Starts in the stored read-only recommendation so that saveSettings can detect a change.
        readOnlyBox = new ECheckBox("建议以只读方式打开文件(E)", readOnlyDefault, 'E', dialog);
        readOnlyBox.added(this, startX2 - 2, startY);

        // 内容主控密码
        startY = readOnlyBox.getY() + LayoutMetrics.CHECKBOX_OFFSET;
        contentTitle = new ETitle("此文件内容保护选项", lineMaxWidth);
        contentTitle.added(this, startX1, startY);
        startY = contentTitle.getY() + LayoutMetrics.TITLE_OFFSET;
        passwordFields[PASSWORD_CONTENT] = new EPassword(lineWidth);
        passwordFields[PASSWORD_CONTENT].setLimit(32);
        passwordFields[PASSWORD_CONTENT].added(this, startX2, startY, new ELabel("内容主控密码(C):", 'C'), labelWidth, dialog);
        passwordFields[PASSWORD_CONTENT].setText(passwords[PASSWORD_CONTENT]);

        // 表单保护
        if (mode == 3) {
            startY = passwordFields[PASSWORD_CONTENT].getY() + LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GROUP_GAP;
            encryptTitle = new ETitle("此文件中表单模板保护选项", lineMaxWidth);
            encryptTitle.added(this, startX1, startY);

            // 表单
            startY = encryptTitle.getY() + LayoutMetrics.TITLE_OFFSET;
            // Starts in the stored protection state; its action listener enables or disables the
            // form password field as it is toggled.
            protectBox = new ECheckBox("启用保护(S)", formProtected, 'S', dialog);
            protectBox.added(this, startX1 + LayoutMetrics.INDENT - 2,
                    startY);
            protectBox.addActionListener(this);

            startY = protectBox.getY() + LayoutMetrics.CHECKBOX_OFFSET;
            passwordFields[PASSWORD_FORM] = new EPassword(lineWidth);
            passwordFields[PASSWORD_FORM].setLimit(32);
            // 表单保护
            passwordFields[PASSWORD_FORM].added(this, protectBox.getX() + LayoutMetrics.INDENT * 4, startY,
                    new ELabel("表单保护密码(P):", 'P'), labelWidth, dialog);
            passwordFields[PASSWORD_FORM].setText(passwords[PASSWORD_FORM]);
        }
        // 为密码输入框添加监听器.
        if (passwords[PASSWORD_CONTENT] != null) {
            passwordFields[PASSWORD_CONTENT].addMouseListener(this);
            passwordFields[PASSWORD_CONTENT].addMouseMotionListener(this);
            passwordFields[PASSWORD_CONTENT].addKeyListener(this);
            passwordFields[PASSWORD_CONTENT].getDocument().addTextEventListener(this);
        }

        if (passwords[PASSWORD_MODIFY] == PASSWORD_PLACEHOLDER) {
            passwordFields[PASSWORD_MODIFY].addMouseListener(this);
            passwordFields[PASSWORD_MODIFY].addMouseMotionListener(this);
            passwordFields[PASSWORD_MODIFY].addKeyListener(this);
            passwordFields[PASSWORD_MODIFY].getDocument().addTextEventListener(this);
        }

        // The null check on the field matters when formEnabled put the placeholder in the form
        // slot but mode is not 3, so no form field was built.
        if (passwords[PASSWORD_FORM] == PASSWORD_PLACEHOLDER
                && passwordFields[PASSWORD_FORM] != null) {
            passwordFields[PASSWORD_FORM].addMouseListener(this);
            passwordFields[PASSWORD_FORM].addMouseMotionListener(this);
            passwordFields[PASSWORD_FORM].addKeyListener(this);
            passwordFields[PASSWORD_FORM].getDocument().addTextEventListener(this);
        }

        // signingEnabled also tells clearReference to detach the password listeners. The two
        // buttons are stacked below the content field, both as wide as the longer of their
        // captions plus two indents.
        if (!noSecurityMenu) {
            signingEnabled = true;
            // 构造数字签名按钮和安全控制按钮
            int btnWidth = LayoutMetrics.INDENT * 2
                    + Math.max(tfm.stringWidth("数字签名(D)..."), tfm.stringWidth("安全控制(N)..."));
            signButton = new EButton("数字签名(D)...", 'D');
            signButton.added(this, LayoutMetrics.INDENT * 2, passwordFields[PASSWORD_CONTENT].getY() + passwordFields[PASSWORD_CONTENT].getHeight() + LayoutMetrics.BUTTON_GAP * 2, btnWidth, dialog);
            signButton.addActionListener(this);

            controlButton = new EButton("安全控制(N)...", 'N');
            controlButton.added(this, LayoutMetrics.INDENT * 2, signButton.getY() + signButton.getHeight() + LayoutMetrics.BUTTON_GAP * 2, btnWidth, dialog);
            controlButton.addActionListener(this);
        }
        // Runs last because it needs both the loaded state and the controls created above. The
        // content field is enabled only when it holds a value or the content is not locked, and
        // the store allows editing it.
        refreshEnabled();
    }

    /**
     * 修改控件状态
     */
    private void refreshEnabled() {
        // 内容保护密码框状态
        passwordFields[PASSWORD_CONTENT].setEnabled((passwords[PASSWORD_CONTENT] != null || !contentLocked)
                && session.getDocumentSecurity()
                .canEditContentPassword(session, docContext));

        // The form controls exist only when mode is 3. The form field also needs permission from
        // the store and protection switched on; with formProtected false it stays disabled until
        // protectBox is ticked, which actionPerformed handles.
        if (passwordFields[PASSWORD_FORM] != null) {
            protectBox.setEnabled(mode == 3);
            passwordFields[PASSWORD_FORM].setEnabled(mode == 3
                    && session.getDocumentSecurity().canEditFormPassword(session, docContext)
                    && formProtected);
        }
    }

    /**
     * 初始化密码数组并读取文档的安全设置.
     */
    private void createControls() {
        // Four slots, one for each PASSWORD_ index from 0 to 3.
        passwordFields = new EPassword[4];
        passwords = new String[4];
        // Each state flag is read once here and later serves as the baseline saveSettings compares
        // against.
        readOnlyDefault = session.getDocumentSecurity().isReadOnlyRecommended(session, docContext);
        formProtected = session.getDocumentSecurity().isFormProtected(session, docContext);
        contentLocked = session.getDocumentSecurity().isContentLocked(session, docContext);
        formEnabled = session.getDocumentSecurity().isFormEnabled(session, docContext);
        if ((fileName = session.getDocumentSecurity().getFileName(session, docContext)) == null) {
            fileName = PASSWORD_EMPTY;
        }
        // The open password is kept as returned, with null meaning none. Unlike the other kinds,
        // an empty string is not turned into the placeholder.
        passwords[PASSWORD_OPEN] = session.getDocumentSecurity().getOpenPassword(session, docContext);
        // 获得打开密码
        String result;
        if ((result = session.getDocumentSecurity().getOpenPassword(session, docContext)) != null) {
            passwords[PASSWORD_OPEN] = result;
        }
        // 获得修改密码
        if ((result = session.getDocumentSecurity().getModifyPassword(session, docContext)) != null) {
            // An empty stored modify password becomes the placeholder. A null leaves the slot
            // null, meaning no password, and buildLayout then adds no listeners to that field.
            passwords[PASSWORD_MODIFY] = (result.length() != 0 ? result
                    : PASSWORD_PLACEHOLDER);
        }
        // 获得内容主控密码
        if ((result = session.getDocumentSecurity().getContentPassword(session, docContext)) != null) {
            // Same rule as for the modify password: empty becomes the placeholder and null stays
            // null.
            passwords[PASSWORD_CONTENT] = (result.length() != 0 ? result
                    : PASSWORD_PLACEHOLDER);
        }
        // 获得表单保护密码
        if (formEnabled) {
            // The form rule differs: a null, not an empty string, becomes the placeholder, and the
            // slot is only filled when forms are enabled.
            if ((result = session.getDocumentSecurity().getFormPassword(session, docContext)) != null) {
                passwords[PASSWORD_FORM] = result;
            } else {
                passwords[PASSWORD_FORM] = PASSWORD_PLACEHOLDER;
            }
        }
    }

    /**
     * 保存对话框选项.
     */
    public void saveSettings() {
        boolean setting;
        String oldStr;
        // XOR is true only when the box state differs from the value read at load, so an untouched
        // option causes no write.
        setting = readOnlyBox.isSelected();
        if (setting ^ readOnlyDefault) { // 检验"≠"关系.
            session.getDocumentSecurity().setReadOnlyRecommended(session, docContext, setting);
        }
        
        // protectBox exists only in mode 3.
        if (protectBox != null) {
            setting = protectBox.isSelected();
            if (setting ^ formProtected) {
                session.getDocumentSecurity().setFormProtected(session, docContext, setting);
            }
        }

        // A null-aware inequality: it writes when exactly one side is null, or both are set and
        // differ. A cleared password (null slot) is written as the empty string. Example: stored
        // "abc" with a null slot makes the second clause true, so "" is written.
        oldStr = session.getDocumentSecurity().getOpenPassword(session, docContext);
        if ((passwords[PASSWORD_OPEN] != null && !passwords[PASSWORD_OPEN].equals(oldStr)) || (oldStr != null && !oldStr.equals(passwords[PASSWORD_OPEN]))) {
            session.getDocumentSecurity().setOpenPassword(session, docContext,
                    (passwords[PASSWORD_OPEN] != null ? passwords[PASSWORD_OPEN] : PASSWORD_EMPTY));
        }

        oldStr = session.getDocumentSecurity().getModifyPassword(session, docContext);
        // A slot that still holds the placeholder reference was never replaced by a check method,
        // so nothing is written and the stored value stays. Any real write is followed by
        // markChanged.
        if (passwords[PASSWORD_MODIFY] != PASSWORD_PLACEHOLDER
                && ((passwords[PASSWORD_MODIFY] != null && !passwords[PASSWORD_MODIFY]
                        .equals(oldStr)) || (oldStr != null && !oldStr
                        .equals(passwords[PASSWORD_MODIFY])))) {
            session.getDocumentSecurity().setModifyPassword(
                    session,
                    docContext,
                    (passwords[PASSWORD_MODIFY] != null ? passwords[PASSWORD_MODIFY]
                            : PASSWORD_EMPTY));
            session.getDocumentSecurity().markChanged(session);
        }

        oldStr = session.getDocumentSecurity().getContentPassword(session, docContext);
        // Same pattern as for the modify password: skipped while the slot still holds the
        // placeholder, otherwise null is written as the empty string.
        if (passwords[PASSWORD_CONTENT] != PASSWORD_PLACEHOLDER
                && ((passwords[PASSWORD_CONTENT] != null && !passwords[PASSWORD_CONTENT]
                        .equals(oldStr)) || (oldStr != null && !oldStr
                        .equals(passwords[PASSWORD_CONTENT])))) {
            session.getDocumentSecurity().setContentPassword(
                    session,
                    docContext,
                    (passwords[PASSWORD_CONTENT] != null ? passwords[PASSWORD_CONTENT]
                            : PASSWORD_EMPTY));
            session.getDocumentSecurity().markChanged(session);
        }
        
        oldStr = session.getDocumentSecurity().getFormPassword(session, docContext);
        // Unlike the other kinds, the form password is passed on as it is, so a null slot reaches
        // the store as null rather than as the empty string.
        if (passwords[PASSWORD_FORM] != PASSWORD_PLACEHOLDER
                && ((passwords[PASSWORD_FORM] != null && !passwords[PASSWORD_FORM]
                        .equals(oldStr)) || (oldStr != null && !oldStr
                        .equals(passwords[PASSWORD_FORM])))) {
            session.getDocumentSecurity().setFormPassword(session, docContext, passwords[PASSWORD_FORM]);
            session.getDocumentSecurity().markChanged(session);
        }

        // Each present slot is written unconditionally, with no comparison against the stored
        // permission.
        if (permissions != null) {
            if (permissions.length > 0) {
                session.getDocumentSecurity().setPrimaryPermission(session, docContext, permissions[0]);
                session.getDocumentSecurity().markChanged(session);
            }
            if (permissions.length > 1) {
                session.getDocumentSecurity().setSecondaryPermission(session, docContext, permissions[1]);
                session.getDocumentSecurity().markChanged(session);
            }
        }
    }

    /**
     * 获得区域编辑的权限配置.
     * 
     * @return 权限配置
     */
    public int[] getPermissions() {
        // Returns the held array itself, so a caller's changes to it affect what saveSettings
        // writes.
        return permissions;
    }

    /**
     * 设置区域编辑配置.
     */
    public void setPermissions(int[] perms) {
        // Keeps the caller's array by reference; null turns off the permission writes in
        // saveSettings.
        if (permissions != null) {
            permissions = null;
        }
        permissions = perms;
    }

    /**
     * 验证"文件打开密码"的有效性.
     * 
     * @return <code>true</code>,表示输入的密码有效; <code>false</code>,表示输入的密码无效.
     */
    private boolean checkOpenPassword() {
        // A disabled field counts as valid and leaves its slot untouched.
        if (!passwordFields[PASSWORD_OPEN].isEnabled()) {
            return true;
        }
        char[] pwd = passwordFields[PASSWORD_OPEN].getPassword();
        // An empty field becomes null so that it matches a null slot. The two-sided test below
        // then treats "no password" as equal in both directions.
        String text = (pwd.length > 0 ? new String(pwd) : null);
        // 比较检验密码
        if ((text != null && !text.equals(passwords[PASSWORD_OPEN]))
                || (passwords[PASSWORD_OPEN] != null && !passwords[PASSWORD_OPEN]
                        .equals(text))) {
            // 弹出确认对话框
            if (text != null && !confirmNewPassword(PASSWORD_OPEN)) {
                return false;
            }
            // Reached either after a successful confirmation or when the field was cleared.
            // Clearing needs no retyping, so the slot becomes null and saveSettings writes an
            // empty password.
            passwords[PASSWORD_OPEN] = text;
        }
        return true;
    }

    /**
     * 验证"文件修改密码"的有效性.
     * 
     * @return <code>true</code>,表示输入的密码有效; <code>false</code>,表示输入的密码无效.
     */
    private boolean checkModifyPassword() {
        if (!passwordFields[PASSWORD_MODIFY].isEnabled()) {
            return true;
        }
        // Example: an untouched placeholder field yields text equal in content to the placeholder,
        // so nothing happens. If the user edited it (bit 2 set) and typed sixteen spaces again,
        // the extra bit test still forces verification.
        char[] pwd = passwordFields[PASSWORD_MODIFY].getPassword();
        String text = (pwd.length > 0 ? new String(pwd) : null);
        // 比较检验密码
        if ((text != null && !text.equals(passwords[PASSWORD_MODIFY]))
                || (passwords[PASSWORD_MODIFY] != null && (!passwords[PASSWORD_MODIFY]
                        .equals(text) || (passwords[PASSWORD_MODIFY] == PASSWORD_PLACEHOLDER && (lockFlags & 2) != 0)))) {
            // For the placeholder, the old value can only be checked by the store. If the store
            // accepts the typed text as the current password, it is kept without confirmation;
            // otherwise the old password must be given before the new one is accepted.
            if (passwords[PASSWORD_MODIFY] == PASSWORD_PLACEHOLDER) {
                if (text != null && session.getDocumentSecurity().verifyModifyPassword(session, text)) {
                    passwords[PASSWORD_MODIFY] = text;
                    return true;

                }
                if (!promptOldPassword(PASSWORD_MODIFY)) {
                    return false;
                }
            }

            // 弹出确认对话框
            if (text != null && !confirmNewPassword(PASSWORD_MODIFY)) {
                return false;
            }
            // The slot now holds the accepted new text, or null for a cleared field; saveSettings
            // turns null into an empty password.
            passwords[PASSWORD_MODIFY] = text;
        }
        return true;
    }

    /**
     * 验证"内容主控密码"的有效性.
     * 
     * @return <code>true</code>,表示输入的密码有效; <code>false</code>,表示输入的密码无效.
     */
    private boolean checkContentPassword() {
        if (!passwordFields[PASSWORD_CONTENT].isEnabled()) {
            return true;
        }
        char[] pwd = passwordFields[PASSWORD_CONTENT].getPassword();
        String text = (pwd.length > 0 ? new String(pwd) : null);
        // 比较检验密码
        if ((text != null && !text.equals(passwords[PASSWORD_CONTENT]))
                || (passwords[PASSWORD_CONTENT] != null && (!passwords[PASSWORD_CONTENT]
                        .equals(text) || (passwords[PASSWORD_CONTENT] == PASSWORD_PLACEHOLDER && (lockFlags & 4) != 0)))) {

            // As for the modify password: typed text that the store verifies as the current
            // content password is accepted without further dialogs.
            if (passwords[PASSWORD_CONTENT] == PASSWORD_PLACEHOLDER
                    && text != null && session.getDocumentSecurity().verifyContentPassword(session, text)) {
                passwords[PASSWORD_CONTENT] = text;
                return true;
            }

            // A cleared field means removing the content password, which is handled separately
            // from setting a new one.
            if (text == null) { // 解锁
                // When content is locked, a nonzero prompt result cancels the removal. The field
                // gets its old value back, bit 4 is cleared so the restored placeholder counts as
                // unedited again, and focus returns with all text selected.
                if (contentLocked && MessageBox.prompt("c51043") != 0) {
                    passwordFields[PASSWORD_CONTENT].setText(passwords[PASSWORD_CONTENT]);
                    // 关闭输入域"内容主控密码"特定状态
                    lockFlags &= (~4);
                    passwordFields[PASSWORD_CONTENT].requestFocus();
                    passwordFields[PASSWORD_CONTENT].selectAll();
                    return false;
                }
                // Removing a password known only to the store needs the old one. On success the
                // field is emptied and disabled, so later validation passes it by the isEnabled
                // test.
                if (passwords[PASSWORD_CONTENT] == PASSWORD_PLACEHOLDER) {
                    if (!promptOldPassword(PASSWORD_CONTENT)) {
                        // promptOldPassword disables the field after the third wrong try; the
                        // restore runs only when the field is still enabled, for example after a
                        // cancel.
                        if (passwordFields[PASSWORD_CONTENT].isEnabled()) {
                            passwordFields[PASSWORD_CONTENT]
                                    .setText(passwords[PASSWORD_CONTENT]);
                            // 关闭输入域"内容主控密码"特定状态
                            lockFlags &= (~4);
                            passwordFields[PASSWORD_CONTENT].requestFocus();
                            passwordFields[PASSWORD_CONTENT].selectAll();
                        }
                        return false;
                    }
                    passwordFields[PASSWORD_CONTENT].setText(PASSWORD_EMPTY);
                    passwordFields[PASSWORD_CONTENT].setEnabled(false);
                }
                // A null slot makes saveSettings write an empty content password.
                passwords[PASSWORD_CONTENT] = text;
                return true;
            }
            // Setting a new content password over a placeholder also needs the old one first. The
            // caller then retypes the new text through confirmNewPassword.
            if (passwords[PASSWORD_CONTENT] == PASSWORD_PLACEHOLDER) {
                if (!promptOldPassword(PASSWORD_CONTENT)) {
                    if (passwordFields[PASSWORD_CONTENT].isEnabled()) {
                        passwordFields[PASSWORD_CONTENT].requestFocus();
                        passwordFields[PASSWORD_CONTENT].selectAll();
                    }
                    return false;
                }
            }
            // 弹出确认对话框
            if (text != null && !confirmNewPassword(PASSWORD_CONTENT)) {
                return false;
            }
            passwords[PASSWORD_CONTENT] = text;
        }
        return true;
    }

    private boolean checkFormPassword() {
        // The field is null outside mode 3; such fields and disabled fields pass without checks.
        if (passwordFields[PASSWORD_FORM] == null || !passwordFields[PASSWORD_FORM].isEnabled()) {
            return true;
        }
        char[] pwd = passwordFields[PASSWORD_FORM].getPassword();
        String text = (pwd.length > 0 ? new String(pwd) : null);
        // 比较检验密码
        if ((text != null && !text.equals(passwords[PASSWORD_FORM]))
                || (passwords[PASSWORD_FORM] != null && (!passwords[PASSWORD_FORM]
                        .equals(text) || (passwords[PASSWORD_FORM] == PASSWORD_PLACEHOLDER && (lockFlags & 8) != 0)))) {

            // Same flow as for the modify password: accept text the store verifies, otherwise
            // demand the old form password before confirming the new one.
            if (passwords[PASSWORD_FORM] == PASSWORD_PLACEHOLDER) {
                if (text != null && session.getDocumentSecurity().verifyFormPassword(session, text)) {
                    passwords[PASSWORD_FORM] = text;
                    return true;
                }

                if (!promptOldPassword(PASSWORD_FORM)) {
                    return false;
                }
            }
            if (text != null && !confirmNewPassword(PASSWORD_FORM)) {
                return false;
            }
            passwords[PASSWORD_FORM] = text;
        }
        return true;
    }

    /**
     * 验证文档各级密码的有效性.
     * 
     * @return <code>true</code>,表示输入的密码有效; <code>false</code>,表示输入的密码无效.
     */
    public boolean validatePasswords() {
 
        // 文档各级密码验证.
        if (checkOpenPassword() && checkModifyPassword()
                && checkContentPassword() && checkFormPassword()) {
            // && short-circuits in the order open, modify, content, form. The first failing check
            // stops later ones and their dialogs, while slots of kinds checked earlier keep any
            // updates.
            return true;
        } 
        return false;
    }

    /**
     * 检验文档密码内容是否正确.
     * 
     * @param passwordKey
     *            文档密码的键
     */
    private boolean promptOldPassword(int passwordKey) {
        // 输入错误的上限为3次.
        String oldPassword = passwords[passwordKey];
        // Only the modify, content and form kinds get a message; any other key leaves it null.
        String message = null;
        switch (passwordKey) {
        case PASSWORD_MODIFY: // 文件修改密码
            message = "请输入文件修改旧密码(O):";
            break;

        case PASSWORD_CONTENT: // 内容主控密码
            message = "请输入内容主控旧密码(O):";
            break;

        case PASSWORD_FORM: // 表单保护密码
            message = "请输入表单保护旧密码(O):";
            break;

        default:
            break;
        }

        String inputPwd;
        // Each pass shows a fresh input dialog and reads its result once it returns.
        for (;;) { // 循环直至密码输入正确或取消为止
            PasswordInputDialog dlg = new PasswordInputDialog(dialog, true, "密码验证", message,
                    "警告！输入三次错误后，将自动结束当前操作。", 'O');
            // 访问结果
            inputPwd = dlg.getResult();
            // Cancelling returns false without counting an attempt and without resetting
            // retryCount.
            if (inputPwd == null) {
                return false;
            }

            // A placeholder old value is checked through the store; any other old value is
            // compared with the in-memory string. The branch is chosen by reference identity.
            if ((oldPassword == PASSWORD_PLACEHOLDER && verifyOldPassword(
                    session, inputPwd, passwordKey))
                    || (oldPassword != PASSWORD_PLACEHOLDER && oldPassword
                    .equals(inputPwd))) {
                // Resetting the count gives the next prompt, of any kind, three full tries.
                retryCount = 1;
                return true;
            } // 检验一次正确性
            // retryCount is one field shared by all kinds and kept across calls. Starting at 1,
            // wrong tries raise it to 2 and then 3, with an error message each, and the third
            // wrong try breaks out. A count left at 2 by an earlier cancelled prompt allows only
            // two tries next time.
            if (retryCount >= 3) {
                break;
            }
            retryCount++;
            MessageBox.showMessage(dialog, "e10053");
        }
        // After the last wrong try the field is cleared and disabled. Later checks then skip it,
        // and saveSettings sees the unchanged placeholder slot and writes nothing.
        passwordFields[passwordKey].setText(PASSWORD_EMPTY); // 清空输入
        passwordFields[passwordKey].setEnabled(false); // 取消输入权限
        MessageBox.showMessage(dialog, "w11044");
        return false;
    }

    /**
     * 验证密码输入是否正确.
     * 
     * @param context
     *            应用程序上下文
     * @param inputPwd
     *            输入密码
     * @param passwordKey
     *            要验证的密码类型
     */
    private boolean verifyOldPassword(AppContext2 context, String inputPwd, int passwordKey) {
        // Dispatches to the store's verifier for the kind; the open kind and any unknown key yield
        // false.
        switch (passwordKey) {
        case PASSWORD_MODIFY: // 文件修改密码
            return context.getDocumentSecurity().verifyModifyPassword(context, inputPwd);

        case PASSWORD_CONTENT: // 内容主控密码
            return context.getDocumentSecurity().verifyContentPassword(context, inputPwd);

        case PASSWORD_FORM: // 表单保护密码
            return context.getDocumentSecurity().verifyFormPassword(context, inputPwd);

        default:
            break;
        }
        return false;
    }

    /**
     * 密码确认对话框.
     * @param passwordKey
     *            要验证的密码类型,可以为:<br>
     *            <code>PASSWORD_OPEN</code> <code>PASSWORD_MODIFY</code>
     *            <code>PASSWORD_CONTENT</code> <code>PASSWORD_FORM</code>
     */
    private boolean confirmNewPassword(int passwordKey) {
        String message = null;
        switch (passwordKey) {
        case PASSWORD_OPEN: // 文件打开密码
            message = "请再次输入文件打开密码(R):";
            break;

        case PASSWORD_MODIFY: // 文件修改密码
            message = "请再次输入文件修改密码(R):";
            break;

        case PASSWORD_CONTENT: // 内容主控密码
            message = "请再次输入内容主控密码(R):";
            break;

        case PASSWORD_FORM: // 表单保护密码
            message = "请再次输入表单保护密码(R):";
            break;

        default:
            break;
        }

        // Reads the field again rather than taking text from the caller; both come from the same
        // field, so they match what the check method compared.
        char[] pwd = passwordFields[passwordKey].getPassword();
        String prevPassword = (pwd.length > 0 ? new String(pwd) : null);

        PasswordInputDialog dlg = new PasswordInputDialog(dialog, true, "确认密码", message,
                "警告！密码若被遗忘或丢失，将无法恢复。建议将密码清单保存到安全位置。", 'R');
        // 获得验证密码
        String cmpPassword = dlg.getResult();
        // A cancelled confirmation returns focus to the field with its text selected, so the user
        // can retype or abandon the change.
        if (cmpPassword == null) {
            passwordFields[passwordKey].requestFocus();
            passwordFields[passwordKey].selectAll();
            return false;
        }
        // 比较两次密码.
        boolean isEqualPassword = cmpPassword.equals(prevPassword);

        // The comparison is exact and case-sensitive. The caller stores the new text only when
        // this returns true.
        if (isEqualPassword) {
            return true;
        }

        // On a mismatch the slot is left as it was, so the old value survives unless the user
        // retries.
        MessageBox.showMessage(dialog, "w10158");
        passwordFields[passwordKey].requestFocus();
        passwordFields[passwordKey].selectAll();
        return false;
    }

    /**
     * 占位密码输入框未被编辑时全选内容
     * @param e
     */
    private void selectEmptyField(AWTEvent e) {
        // Only the first matching branch runs. Each one selects all text of a placeholder field
        // whose edit bit is still clear, so the next keystroke replaces the whole placeholder
        // rather than inserting into it.
        Object object = e.getSource();
        if (passwords[PASSWORD_MODIFY] == PASSWORD_PLACEHOLDER
                && object == passwordFields[PASSWORD_MODIFY]
                && ((lockFlags & 2) == 0)) {
            passwordFields[PASSWORD_MODIFY].selectAll();
        } else if (passwords[PASSWORD_CONTENT] == PASSWORD_PLACEHOLDER
                && object == passwordFields[PASSWORD_CONTENT]
                && ((lockFlags & 4) == 0)) {
            passwordFields[PASSWORD_CONTENT].selectAll();
        } else if (passwords[PASSWORD_FORM] == PASSWORD_PLACEHOLDER
                && object == passwordFields[PASSWORD_FORM]
                && ((lockFlags & 8) == 0)) {
            passwordFields[PASSWORD_FORM].selectAll();
        }
    }

    /**
     * 在键入字符时调用
     * @param e
     */
    @Override
    public void keyTyped(KeyEvent e) {
        return;
    }

    /**
     * 在按键按下时调用
     * @param e
     */
    @Override
    public void keyPressed(KeyEvent e) {
        // While a placeholder field is unedited, arrow, Home and End keys are consumed so the
        // caret cannot move inside the placeholder and break the full selection.
        Object object = e.getSource();
        if (object == passwordFields[PASSWORD_MODIFY]) {
            if ((lockFlags & 2) == 0) {
                int keyCode = e.getKeyCode();
                if (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_RIGHT
                        || keyCode == KeyEvent.VK_HOME
                        || keyCode == KeyEvent.VK_END) {
                    e.consume();
                }
            }
        } else if (object == passwordFields[PASSWORD_CONTENT]) {
            if ((lockFlags & 4) == 0) {
                int keyCode = e.getKeyCode();
                if (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_RIGHT
                        || keyCode == KeyEvent.VK_HOME
                        || keyCode == KeyEvent.VK_END) {
                    e.consume();
                }
            }
        } else if (object == passwordFields[PASSWORD_FORM]
                && ((lockFlags & 8) == 0)) {
            int keyCode = e.getKeyCode();
            if (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_RIGHT
                    || keyCode == KeyEvent.VK_HOME || keyCode == KeyEvent.VK_END) {
                e.consume();
            }
        }
        // Runs after the key filtering, for every source, to restore the full selection.
        selectEmptyField(e);
    }

    /**
     * 在按键松开时调用
     * @param e
     */
    @Override
    public void keyReleased(KeyEvent e) {
        // Reapplies the full selection after each key release, in case the key moved or collapsed
        // it.
        selectEmptyField(e);
    }

    /**
     * 在鼠标单击后调用
     * @param e
     */
    @Override
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * 在鼠标按下后调用
     * @param e
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // A press would place the caret; selecting everything again keeps the placeholder whole.
        selectEmptyField(e);
    }

    /**
     * 在鼠标松开后调用
     * @param e
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        // The selection is reapplied on release as well, since the release can also leave a
        // collapsed caret.
        selectEmptyField(e);
    }

    /**
     * 在鼠标进入时调用
     * @param e
     */
    @Override
    public void mouseEntered(MouseEvent e) {
    }

    /**
     * 在鼠标退出时调用
     * @param e
     */
    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * 在鼠标拖动后调用
     * @param e
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        // Dragging would change the selection, so the full selection is restored on each drag
        // step.
        selectEmptyField(e);
    }

    /**
     * 在鼠标移动后调用
     * @param e
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        return;
    }

    /**
     * 未使用
     * @param e
     */
    @Override
    public void textInserted(TextEvent e) {
        return;
    }

    /**
     * 在编辑输入框内容后调用
     * @param e
     */
    @Override
    public void textChanged(TextEvent e) {
        // Set flags when text is edited in placeholder fields.
        DocumentModel document = e.getDocument();
        // The first edit of a placeholder field sets its bit, and only checkContentPassword clears
        // one again (bit 4). From then on the handlers stop forcing a selection and the check
        // methods treat the field as changed.
        if (document == passwordFields[PASSWORD_MODIFY].getDocument()
                && passwords[PASSWORD_MODIFY] == PASSWORD_PLACEHOLDER) {
            lockFlags |= 2;
        } else if (document == passwordFields[PASSWORD_CONTENT].getDocument()
                && passwords[PASSWORD_CONTENT] == PASSWORD_PLACEHOLDER) {
            lockFlags |= 4;
        } else if (passwordFields[PASSWORD_FORM] != null
                && document == passwordFields[PASSWORD_FORM].getDocument()
                && passwords[PASSWORD_FORM] == (PASSWORD_PLACEHOLDER)) {
            lockFlags |= 8;
        }
    }

    /**
     * 未使用
     * @param e
     */
    @Override
    public void textRemoved(TextEvent e) {
        return;
    }

    /**
     * 未使用
     * @param e
     */
    @Override
    public void textReplaced(TextEvent e) {
        return;
    }

    /**
     * Dispatches on the event source; every other source is ignored.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // Ticking protection enables the form field directly, without asking the store's
        // permission as refreshEnabled does.
        if (source == protectBox && passwordFields[PASSWORD_FORM] != null) {
            passwordFields[PASSWORD_FORM].setEnabled(protectBox.isSelected());
        } else if (source == signButton) {
            // Each button press opens a new dialog owned by this panel's dialog.
            new SignatureDialog(dialog, true, session).show();
        } else if (source == controlButton) {
            new SecurityControlDialog(dialog, session).setVisible(true);
        } else if (source == advancedButton) {
            new DelayTimer(dialog, session).setVisible(true);
        }
    }

    /**
     * Detaches this panel from its controls and drops references when the panel is discarded.
     */
    @Override
    public void clearReference() {
        // Listener removal and dropping the arrays happen only when signingEnabled is true. Fields
        // 1 and 2 (modify and content) are detached even if buildLayout added no listener to them.
        if (signingEnabled) {
            // 文本编辑相关方法及事件
            if (passwordFields[1].getDocument() != null) {
                passwordFields[1].getDocument().removeTextEventListener(this);
            }
            passwordFields[1].removeKeyListener(this);
            passwordFields[1].removeMouseListener(this);
            passwordFields[1].removeMouseMotionListener(this);

            if (passwordFields[1].getDocument() != null) {
                passwordFields[2].getDocument().removeTextEventListener(this);
            }
            passwordFields[2].removeKeyListener(this);
            passwordFields[2].removeMouseListener(this);
            passwordFields[2].removeMouseMotionListener(this);
            passwords = null;
            passwordFields = null;
        }
        // These references are dropped in every case, whether or not the security menu was built.
        permissions = null;
        advancedButton = null;
        dialog = null;
        securityTitle = null;
        encryptTitle = null;
        shareTitle = null;
        contentTitle = null;
        readOnlyBox = null;
    }
}
